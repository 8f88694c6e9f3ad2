// Stand-in for the host IDE's protocol glue: only the members this code calls.
// Calls as promises, user data as properties.
package com.jetbrains.rd.platform.util

import com.intellij.openapi.util.Key
import com.intellij.openapi.util.UserDataHolder
import com.jetbrains.rd.framework.IRdTask
import com.jetbrains.rd.framework.RdTaskResult
import com.jetbrains.rd.util.lifetime.Lifetime
import org.jetbrains.concurrency.AsyncPromise
import org.jetbrains.concurrency.Promise
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/** A promise of the call's answer: its value, or the fault as error; it is cancelled with [lifetime]. */
fun <T> IRdTask<T>.toAsyncPromise(lifetime: Lifetime = Lifetime.Eternal): AsyncPromise<T> {
  val promise = AsyncPromise<T>()
  result.advise(lifetime) {
    when (it) {
      is RdTaskResult.Success -> promise.setResult(it.value)
      is RdTaskResult.Fault -> promise.setError(it.error)
      is RdTaskResult.Cancelled -> promise.setError(java.util.concurrent.CancellationException("Task was cancelled"))
    }
  }
  lifetime.onTerminationIfAlive { promise.setError(java.util.concurrent.CancellationException("Lifetime ended")) }
  return promise
}

fun <T> IRdTask<T>.toPromise(lifetime: Lifetime): Promise<T> = toAsyncPromise(lifetime)

/** A property kept in the holder's user data under a key named after the property. */
fun <R : UserDataHolder, T> userData(): ReadWriteProperty<R, T?> = object : ReadWriteProperty<R, T?> {
  private var key: Key<T>? = null

  private fun key(property: KProperty<*>): Key<T> = key ?: Key.create<T>(property.name).also { key = it }

  override fun getValue(thisRef: R, property: KProperty<*>): T? = thisRef.getUserData(key(property))

  override fun setValue(thisRef: R, property: KProperty<*>, value: T?) = thisRef.putUserData(key(property), value)
}
