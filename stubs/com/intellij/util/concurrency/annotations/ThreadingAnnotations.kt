// Stand-in for the host IDE's threading annotations: only the members this code calls.
package com.intellij.util.concurrency.annotations

@Retention(AnnotationRetention.BINARY)
annotation class RequiresBackgroundThread

@Retention(AnnotationRetention.BINARY)
annotation class RequiresReadLock(val generateAssertion: Boolean = true)

@Retention(AnnotationRetention.BINARY)
annotation class RequiresEdt

@Retention(AnnotationRetention.BINARY)
annotation class RequiresWriteLock(val generateAssertion: Boolean = true)
