// Stand-in for the host IDE's observable properties: only the members this code calls.
package com.intellij.openapi.observable.properties

interface ObservableProperty<T> {
  fun get(): T

  fun afterChange(listener: (T) -> Unit)
}
