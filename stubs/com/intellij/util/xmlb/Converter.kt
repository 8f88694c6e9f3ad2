// Stand-in for the host IDE's value converters of persisted state: only the members this code calls.
package com.intellij.util.xmlb

abstract class Converter<T> {
  abstract fun fromString(value: String): T?

  abstract fun toString(value: T): String?
}
