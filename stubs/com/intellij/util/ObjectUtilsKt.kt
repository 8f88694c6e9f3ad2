// Stand-in for the host IDE's object utilities: only the members this code calls.

@file:JvmName("ObjectUtilsKt")

package com.intellij.util

inline fun <reified T> Any?.asSafely(): T? = this as? T
