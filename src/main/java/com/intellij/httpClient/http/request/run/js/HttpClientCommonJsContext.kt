package com.intellij.httpClient.http.request.run.js

import com.intellij.httpClient.http.request.run.js.rhino.CancellationAwareContext
import com.intellij.util.ConcurrencyUtil
import java.io.Closeable
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.atomic.AtomicInteger
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.Job
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.withContext
import org.mozilla.javascript.Context

/**
 * A script engine context bound to the one thread of [executor]: everything that uses [context] runs in
 * [asCoroutineContext]. Closing it stops the thread and frees its place among the running script executors.
 */
class HttpClientCommonJsContext<T>(val context: T, private val executor: ThreadPoolExecutor)
  : AbstractCoroutineContextElement(Key), Closeable {
  /**
   * A Rhino context belongs to the thread that entered it, so all work with [context] must run on
   * this executor's one thread.
   */
  private val dispatcher = executor.asCoroutineDispatcher()

  /**
   * The dispatcher puts code on the thread; this element lets it find the context, as [jsContext]
   * does.
   */
  fun asCoroutineContext(): CoroutineContext = dispatcher + this

  override fun close() {
    // Queued tasks still run; the token is given back at once.
    executor.shutdown()
    tokensForExecutor.release()
  }

  companion object Key : CoroutineContext.Key<HttpClientCommonJsContext<*>> {
    /** How many script executors may run at once; each holds one token until it is closed. */
    val tokensForExecutor: Semaphore = Semaphore(8)

    /**
     * Only numbers the executor threads.
     */
    val count: AtomicInteger = AtomicInteger()

    /** A Rhino context that stops the script when [job] is cancelled. */
    suspend fun create(job: Job): HttpClientCommonJsContext<Context> = create {
      CancellationAwareContext.Factory(job).enterContext().apply { languageVersion = Context.VERSION_ES6 }
    }

    /** Makes the context with [factory] on a new executor thread. */
    suspend fun <T : Any> create(factory: () -> T): HttpClientCommonJsContext<T> {
      // Suspends while 8 executors are open. The token stays held until [close] or the failure
      // below.
      tokensForExecutor.acquire()
      val executor = ConcurrencyUtil.newSingleThreadExecutor("HTTP Client JS Executor ${count.getAndIncrement()}")
      try {
        // The context is made on the new thread, the one it will be used on.
        return withContext(executor.asCoroutineDispatcher(), HttpClientCommonJsContextCompanionCreateClosure2(factory, executor))
      }
      catch (e: Throwable) {
        // On failure, the thread and the token are given back; on success the returned context
        // owns them until [close].
        executor.shutdown()
        tokensForExecutor.release()
        throw e
      }
    }
  }
}

/** The Rhino context of the [HttpClientCommonJsContext] the caller runs in. */
suspend fun jsContext(): Context = currentCoroutineContext()[HttpClientCommonJsContext]!!.context as Context
