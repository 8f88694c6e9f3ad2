// Stand-in for the host IDE's observable properties: only the members this code calls.
package com.intellij.openapi.observable.properties

import java.util.concurrent.CopyOnWriteArrayList
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/** A value whose listeners hear each change. */
open class AtomicProperty<T>(initial: T) : ReadWriteProperty<Any?, T> {
  @Volatile private var value: T = initial
  private val listeners = CopyOnWriteArrayList<(T) -> Unit>()

  fun get(): T = value

  fun set(newValue: T) {
    value = newValue
    listeners.forEach { it(newValue) }
  }

  fun afterChange(listener: (T) -> Unit) {
    listeners += listener
  }

  override fun getValue(thisRef: Any?, property: KProperty<*>): T = get()

  override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) = set(value)
}

class AtomicBooleanProperty(initial: Boolean) : AtomicProperty<Boolean>(initial)
