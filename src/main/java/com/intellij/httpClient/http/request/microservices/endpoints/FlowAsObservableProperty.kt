/*
 * Bridges a coroutine Flow to an ObservableProperty. A coroutine in the given scope collects the
 * flow and switches to the EDT for each value. The value is volatile, so get can read it from any
 * thread.
 */
package com.intellij.httpClient.http.request.microservices.endpoints

import com.intellij.openapi.application.EDT
import com.intellij.openapi.observable.properties.ObservableProperty
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.concurrent.CopyOnWriteArrayList

/** A property that takes each value of [flow], collected in [scope], and tells its listeners on the UI thread. */
internal class FlowAsObservableProperty<T>(initial: T, flow: Flow<T>, scope: CoroutineScope) : ObservableProperty<T> {
  @Volatile
  private var value: T = initial
  /**
   * A copy-on-write list lets listeners be added while a notification is running.
   */
  private val listeners = CopyOnWriteArrayList<(T) -> Unit>()

  init {
    scope.launch {
      flow.collect { state -> withContext(Dispatchers.EDT, FlowAsObservablePropertyClosure1x1x1(this@FlowAsObservableProperty, state)) }
    }
  }

  override fun get(): T = value

  override fun afterChange(listener: (T) -> Unit) {
    listeners += listener
  }

  @Suppress("UNCHECKED_CAST")
  fun fireChangeEvent(state: Any?) {
    // The value is stored before any listener runs, so a listener that calls get sees the new
    // value.
    value = state as T
    listeners.forEach { it(value) }
  }
}
