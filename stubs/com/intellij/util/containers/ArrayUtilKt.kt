// Stand-in for the host IDE's collection helpers: only the members this code calls.
package com.intellij.util.containers

fun <T> Collection<T>.toArray(empty: Array<T>): Array<T> = (this as java.util.Collection<T>).toArray(empty)

fun <T : Any> sequenceOfNotNull(element: T?): Sequence<T> = if (element == null) emptySequence() else sequenceOf(element)
