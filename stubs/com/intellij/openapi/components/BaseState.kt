// Stand-in for the host IDE's persistent state components: only the members this code calls. State is kept in memory.
package com.intellij.openapi.components

import kotlin.properties.ReadOnlyProperty
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

abstract class BaseState {
  protected fun <T> list(): ReadOnlyProperty<BaseState, MutableList<T>> {
    val list = mutableListOf<T>()
    return ReadOnlyProperty { _, _ -> list }
  }

  protected fun string(): ReadWriteProperty<BaseState, String?> = value(null)

  protected fun <T : Enum<T>> enum(defaultValue: T): ReadWriteProperty<BaseState, T> = value(defaultValue)

  private fun <T> value(initial: T): ReadWriteProperty<BaseState, T> = object : ReadWriteProperty<BaseState, T> {
    private var value = initial

    override fun getValue(thisRef: BaseState, property: KProperty<*>): T = value

    // Only stores the value, while the IDE's BaseState also counts each change as a modification.
    override fun setValue(thisRef: BaseState, property: KProperty<*>, value: T) {
      this.value = value
    }
  }
}

abstract class SimplePersistentStateComponent<T : BaseState>(initialState: T) {
  val state: T = initialState
}
