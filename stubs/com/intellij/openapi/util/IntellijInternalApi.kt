// Stand-in for the host IDE's marker of its internal API: only the members this code calls.
package com.intellij.openapi.util

@Retention(AnnotationRetention.BINARY)
annotation class IntellijInternalApi
