// Stand-in for the host IDE's Alt+Enter menu: only the members this code calls. The contributors are the registered
// `intentionMenuContributor` extensions.
package com.intellij.codeInsight.daemon.impl

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.editor.Editor
import com.intellij.psi.PsiFile

interface IntentionMenuContributor {
  fun collectActions(hostEditor: Editor, hostFile: PsiFile, intentions: ShowIntentionsPass.IntentionsInfo, passIdToShowIntentionsFor: Int, offset: Int)
}

class ShowIntentionsPass {
  class IntentionsInfo {
    val guttersToShow: MutableList<AnAction> = mutableListOf()
  }
}
