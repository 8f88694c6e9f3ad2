// Stand-in for the host IDE's threading annotations: only the members this code calls.
package com.intellij.util.concurrency.annotations

@Retention(AnnotationRetention.BINARY)
annotation class RequiresBackgroundThread

@Retention(AnnotationRetention.BINARY)
annotation class RequiresReadLock
