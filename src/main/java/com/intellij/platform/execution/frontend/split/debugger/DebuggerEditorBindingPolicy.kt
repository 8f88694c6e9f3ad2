/*
 * Tells frontend text-control binding whether an editor must be bound: documents carrying a
 * provider kind from ThinClientEditorsProviderBase are forced to bind, and all others get UNSURE,
 * so this policy leaves them undecided.
 */
package com.intellij.platform.execution.frontend.split.debugger

import com.intellij.openapi.editor.Editor
import com.intellij.platform.execution.frontend.split.debugger.ThinClientEditorsProviderBase.Companion.providerKind
import com.intellij.util.ThreeState
import com.jetbrains.rdclient.editors.FrontendTextControlBindingPolicy

/**
 * Forces binding of editors whose document has a provider kind in [ThinClientEditorsProviderBase].
 */
class DebuggerEditorBindingPolicy : FrontendTextControlBindingPolicy {
    override fun shouldBind(editor: Editor): ThreeState {
        val document = editor.document
        if (document.providerKind != null) {
            return ThreeState.YES
        }
        return ThreeState.UNSURE
    }
}
