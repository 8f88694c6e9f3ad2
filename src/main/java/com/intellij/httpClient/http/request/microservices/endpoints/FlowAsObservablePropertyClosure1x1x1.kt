/*
 * A suspending function that takes a CoroutineScope and ignores it; each call fires one change
 * event on the owner with the captured state.
 */
package com.intellij.httpClient.http.request.microservices.endpoints

import kotlinx.coroutines.CoroutineScope

// Notifies the property's listeners about the given state.
internal class FlowAsObservablePropertyClosure1x1x1(
    private val owner: FlowAsObservableProperty<*>,
    private val state: Any?,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope): Unit {
        owner.fireChangeEvent(state)
    }
}
