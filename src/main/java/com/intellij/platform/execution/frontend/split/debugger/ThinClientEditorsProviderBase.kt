/*
 * Base for debugger editor providers whose documents live on the thin client. createDocument tags
 * each new document with user data, namely source position, kind, initial expression and project
 * id, which ThinClientDebuggerWatchesProvider later reads, and then schedules binding to the
 * frontend document host. createExpression turns the edited text back into a ThinExpression tied
 * to that document's id. Subclasses differ only by Kind and by extra data added in
 * putAdditionalInfo.
 */
package com.intellij.platform.execution.frontend.split.debugger

import com.intellij.lang.Language
import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.EditorFactory
import com.intellij.openapi.fileTypes.FileType
import com.intellij.openapi.project.Project
import com.intellij.util.getApplication
import com.intellij.xdebugger.XExpression
import com.intellij.xdebugger.XSourcePosition
import com.intellij.xdebugger.evaluation.EvaluationMode
import com.intellij.xdebugger.evaluation.XDebuggerEditorsProvider
import com.jetbrains.rd.ide.model.RdProjectId
import com.jetbrains.rd.platform.getRdProjectId
import com.jetbrains.rd.platform.util.userData
import com.jetbrains.rd.util.Boxed
import com.jetbrains.rdclient.client.getFrontendProjectSession
import com.jetbrains.rdclient.document.FrontendDocumentHost
import com.jetbrains.rdclient.document.getDocumentId
import com.jetbrains.thinclient.fs.ThinClientFileType

internal abstract class ThinClientEditorsProviderBase(
  private val kind: Kind,
) : XDebuggerEditorsProvider() {

  /**
   * Called after the standard user data is set and before binding is scheduled, so data added here
   * is already on the document when it is bound.
   */
  protected open fun putAdditionalInfo(document: Document) {}

  override fun getFileType(): FileType {
    return ThinClientFileType
  }

  override fun createExpression(
    project: Project,
    document: Document,
    language: Language?,
    mode: EvaluationMode,
  ): XExpression {
    return ThinExpression(document.text, language, mode).apply {
      this.isNew = true
      // Ties the expression to the editor document its text came from.
      this.sandboxDocumentId = document.getDocumentId(project)
    }
  }

  override fun createDocument(
    project: Project,
    expression: XExpression,
    sourcePosition: XSourcePosition?,
    mode: EvaluationMode,
  ): Document {
    return EditorFactory.getInstance().createDocument(expression.expression).apply {
      // Boxing separates a stored null position from no position stored at all, which the watches
      // provider relies on.
      this.sourcePosition = Boxed(sourcePosition)
      this.providerKind = kind
      // Other XExpression types are rebuilt from their text, so the stored value is always a
      // ThinExpression.
      this.initialExpression = expression as? ThinExpression ?: ThinExpression.createDefault(expression.expression)
      this.debuggerRdProjectId = project.getRdProjectId()

      putAdditionalInfo(this)

      // Binding is deferred until after this block has set all user data and the document has been
      // returned to the caller.
      getApplication().invokeLater {
        FrontendDocumentHost.getInstance(project.getFrontendProjectSession().appSession).bindDocument(this)
      }
    }
  }

  companion object {
    /**
     * Properties backed by the document's user data; each reads null until createDocument sets it.
     */
    var Document.sourcePosition: Boxed<XSourcePosition>? by userData()
    var Document.providerKind: Kind? by userData()
    var Document.initialExpression: ThinExpression? by userData()
    var Document.debuggerRdProjectId: RdProjectId? by userData()
  }

  enum class Kind { Watch, BreakpointCondition }
}
