/*
 * A Flow that, when collected, collects the wrapped flow through
 * EmbeddedHttpClientEditorFilterIsInstanceCollector, which filters what the given collector
 * receives.
 */
package com.intellij.httpClient.http.request.microservices.endpoints

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class EmbeddedHttpClientEditorSpecialInlinedFilterIsInstanceClosure(
    private val flow: Flow<Any?>,
) : Flow<Any?> {
    override suspend fun collect(collector: FlowCollector<Any?>) {
        flow.collect(EmbeddedHttpClientEditorFilterIsInstanceCollector<Any?>(collector))
    }
}
