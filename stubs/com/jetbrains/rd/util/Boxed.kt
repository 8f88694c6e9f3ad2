// Stand-in for the host IDE's protocol library (a value in a box): only the members this code calls.
package com.jetbrains.rd.util

data class Boxed<out T>(val value: T?)
