// Stand-in for the host IDE's read-then-write actions: only the members this code calls.
package com.intellij.openapi.application

/** What the read part answers: a value, or a write action to run. */
class ReadResult<T> internal constructor(internal val compute: () -> T)

/** The read part's scope. */
class ReadAndWriteScope {
  fun <T> value(value: T): ReadResult<T> = ReadResult { value }

  fun <T> writeAction(action: () -> T): ReadResult<T> = ReadResult(action)
}

/** Reads (and then writes) inline: read and write actions run inline here. */
suspend fun <T> readAndWriteAction(action: ReadAndWriteScope.() -> ReadResult<T>): T = ReadAndWriteScope().action().compute()
