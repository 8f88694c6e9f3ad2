package com.intellij.httpClient.actions.generation

/** How a choice in the editor ended: the template finished (not broken off), and whether its completion was canceled. */
data class ChoosingResult(val templateSuccessful: Boolean, val completionCanceled: Boolean)
