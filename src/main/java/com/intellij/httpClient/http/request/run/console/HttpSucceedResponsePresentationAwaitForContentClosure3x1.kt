/*
 * A suspending function object that, when invoked, disposes the Disposable it was built with
 * through Disposer and ignores the scope.
 */
package com.intellij.httpClient.http.request.run.console

import com.intellij.openapi.Disposable
import com.intellij.openapi.util.Disposer

import kotlinx.coroutines.CoroutineScope

internal class HttpSucceedResponsePresentationAwaitForContentClosure3x1(private val disposable: Disposable) : suspend (CoroutineScope) -> Unit {

  override suspend fun invoke(scope: CoroutineScope) = Disposer.dispose(disposable)
}
