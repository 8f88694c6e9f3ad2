/*
 * Wraps a downstream FlowCollector and forwards matching values unchanged; every other value is
 * dropped without reaching the downstream collector.
 */
package com.intellij.httpClient.http.request.microservices.endpoints

import kotlinx.coroutines.flow.FlowCollector

// Passes on only console visibility change events.
class EmbeddedHttpClientEditorFilterIsInstanceCollector<T>(
    private val collector: FlowCollector<Any?>,
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        if (value is HttpClientTabUpdate.ConsoleVisibilityChanged) {
            collector.emit(value)
        }
    }
}
