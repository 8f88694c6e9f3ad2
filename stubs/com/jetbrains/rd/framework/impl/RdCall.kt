// Stand-in for the host IDE's protocol library (calls with results and faults): only the members this code calls.
// The side that plays the other end sets the handler; a handler that throws answers with a fault. A call whose
// lifetime ends before its answer is cancelled.
package com.jetbrains.rd.framework.impl

import com.jetbrains.rd.framework.IRdTask
import com.jetbrains.rd.framework.RdTaskResult
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.OptProperty
import com.jetbrains.rd.util.reactive.RdFault
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

class RdTask<T> : IRdTask<T> {
  override val result = OptProperty<RdTaskResult<T>>()

  fun set(value: T) = result.set(RdTaskResult.Success(value))

  fun fault(reason: String) = result.set(RdTaskResult.Fault(RdFault(reason)))

  fun cancel() = result.set(RdTaskResult.Cancelled())
}

class RdCall<TReq, TRes> {
  private var handler: ((Lifetime, TReq) -> RdTask<TRes>)? = null

  fun isBound(): Boolean = handler != null

  /** Answers each request with [handler]'s result. */
  fun set(handler: (TReq) -> TRes) {
    this.handler = { _, request ->
      RdTask<TRes>().apply {
        try {
          set(handler(request))
        }
        catch (e: RdFault) {
          result.set(RdTaskResult.Fault(e))
        }
        catch (e: Exception) {
          result.set(RdTaskResult.Fault(RdFault(e.message ?: e.toString(), e)))
        }
      }
    }
  }

  fun start(lifetime: Lifetime, request: TReq): IRdTask<TRes> {
    val task = handler?.invoke(lifetime, request) ?: RdTask<TRes>().apply { fault("No handler for the call") }
    lifetime.onTerminationIfAlive { if (task.result.valueOrNull == null) task.cancel() }
    return task
  }

  fun start(request: TReq): IRdTask<TRes> = start(Lifetime.Eternal, request)

  suspend fun startSuspending(request: TReq): TRes = suspendCoroutine { continuation ->
    start(request).result.advise(Lifetime.Eternal) {
      when (it) {
        is RdTaskResult.Success -> continuation.resume(it.value)
        is RdTaskResult.Fault -> continuation.resumeWithException(it.error)
        is RdTaskResult.Cancelled -> continuation.resumeWithException(java.util.concurrent.CancellationException())
      }
    }
  }
}
