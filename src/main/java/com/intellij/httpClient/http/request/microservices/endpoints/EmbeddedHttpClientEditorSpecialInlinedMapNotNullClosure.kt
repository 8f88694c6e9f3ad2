/*
 * A Flow of Booleans that collects the wrapped flow through
 * EmbeddedHttpClientEditorMapNotNullCollector; that collector casts each value, so any other
 * upstream value throws ClassCastException.
 */
package com.intellij.httpClient.http.request.microservices.endpoints

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class EmbeddedHttpClientEditorSpecialInlinedMapNotNullClosure(
    private val flow: Flow<Any?>,
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        flow.collect(EmbeddedHttpClientEditorMapNotNullCollector<Any?>(collector))
    }
}
