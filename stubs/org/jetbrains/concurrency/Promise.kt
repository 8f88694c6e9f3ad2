// Stand-in for the host IDE's promises: only the members this code calls. A promise is set once, with a result or an
// error, and hands it to every handler, those added before and after.
package org.jetbrains.concurrency

import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit
import java.util.function.Consumer

interface Promise<out T> {
  fun <R> then(done: (T) -> R?): Promise<R>
  fun onSuccess(handler: Consumer<in T>): Promise<T>
  fun onError(handler: Consumer<in Throwable>): Promise<T>
  fun blockingGet(timeout: Int, unit: TimeUnit): T?
}

open class AsyncPromise<T> : Promise<T> {
  private val future = CompletableFuture<T>()

  val isDone: Boolean get() = future.isDone

  fun setResult(result: T?) {
    @Suppress("UNCHECKED_CAST")
    future.complete(result as T)
  }

  fun setError(error: Throwable): Boolean = future.completeExceptionally(error)

  fun setError(message: String): Boolean = setError(RuntimeException(message))

  override fun <R> then(done: (T) -> R?): Promise<R> {
    val next = AsyncPromise<R>()
    future.whenComplete { value, error ->
      if (error != null) next.setError(unwrap(error))
      else try { next.setResult(done(value)) } catch (e: Throwable) { next.setError(e) }
    }
    return next
  }

  override fun onSuccess(handler: Consumer<in T>): Promise<T> = apply { future.thenAccept(handler) }

  override fun onError(handler: Consumer<in Throwable>): Promise<T> =
    apply { future.whenComplete { _, error -> if (error != null) handler.accept(unwrap(error)) } }

  override fun blockingGet(timeout: Int, unit: TimeUnit): T? =
    try { future.get(timeout.toLong(), unit) } catch (e: java.util.concurrent.ExecutionException) { throw unwrap(e) }

  private fun unwrap(error: Throwable): Throwable =
    if ((error is java.util.concurrent.CompletionException || error is java.util.concurrent.ExecutionException) && error.cause != null) error.cause!! else error
}
