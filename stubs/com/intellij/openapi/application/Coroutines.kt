// Stand-in for the host IDE's coroutine helpers: only the members this code calls.
// Read actions run inline; the event dispatch thread is one daemon thread.
package com.intellij.openapi.application

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.asCoroutineDispatcher
import java.util.concurrent.Executors

suspend fun <T> readAction(action: () -> T): T = action()

suspend fun <T> smartReadAction(project: com.intellij.openapi.project.Project, action: () -> T): T = action()

suspend fun <T> writeAction(action: () -> T): T = action()

fun <T> runReadAction(action: () -> T): T = action()

private val edtDispatcher: CoroutineDispatcher by lazy {
  Executors.newSingleThreadExecutor { Thread(it, "EDT").apply { isDaemon = true } }.asCoroutineDispatcher()
}

@Suppress("UnusedReceiverParameter")
val Dispatchers.EDT: CoroutineDispatcher get() = edtDispatcher

suspend fun <T> writeIntentReadAction(action: () -> T): T = action()
