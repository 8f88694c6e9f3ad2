package com.intellij.httpClient.http.request.microservices.endpoints

import kotlinx.coroutines.flow.FlowCollector

// Maps each console visibility change event to its new visibility.
class EmbeddedHttpClientEditorMapNotNullCollector<T>(
    private val collector: FlowCollector<Boolean>,
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        // The cast assumes the upstream flow was already filtered to visibility events. Any other
        // value throws a ClassCastException here.
        val transformed: Boolean = (value as HttpClientTabUpdate.ConsoleVisibilityChanged).isConsoleVisible
        collector.emit(transformed)
    }
}
