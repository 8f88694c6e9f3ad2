// Stand-in for the host IDE's completion: only the members this code calls. No completion popup is shown here.
package com.intellij.codeInsight.completion

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project

enum class CompletionType { BASIC, SMART }

class CodeCompletionHandlerBase private constructor(val completionType: CompletionType) {
  fun invokeCompletion(project: Project, editor: Editor) {}

  companion object {
    @JvmStatic
    fun createHandler(completionType: CompletionType): CodeCompletionHandlerBase = CodeCompletionHandlerBase(completionType)
  }
}
