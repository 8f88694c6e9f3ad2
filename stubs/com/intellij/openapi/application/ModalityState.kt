// Stand-in for the host IDE's modality states: only the members this code calls. There are no modal dialogs, so a
// modality state adds nothing to a coroutine context.
package com.intellij.openapi.application

import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

class ModalityState private constructor() {
  companion object {
    @JvmStatic
    fun defaultModalityState(): ModalityState = ModalityState()
  }
}

fun ModalityState.asContextElement(): CoroutineContext = EmptyCoroutineContext
