// Stand-in for the host IDE's completion insertion context: only the members this code calls.
package com.intellij.codeInsight.completion

import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile

class InsertionContext(val project: Project, val file: PsiFile, val editor: Editor, val startOffset: Int, val tailOffset: Int) {
  val document: Document get() = editor.document
}
