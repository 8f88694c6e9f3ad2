package com.intellij.platform.execution.frontend.split.debugger

import com.intellij.lang.Language
import com.intellij.xdebugger.XDebugSession
import com.intellij.xdebugger.XExpression
import com.intellij.xdebugger.evaluation.EvaluationMode
import com.jetbrains.codeWithMe.model.CodeWithMeEvaluateArg
import com.jetbrains.codeWithMe.model.CodeWithMeExpressionModel
import com.jetbrains.rd.ide.model.RdDocumentId
import com.jetbrains.thinclient.fs.ThinClientVirtualFile

/**
 * An expression typed on the front end and evaluated by the back end. It is new until it has been evaluated once; an
 * expression typed in an editor names that editor's document, which the back end holds too.
 */
internal class ThinExpression(
  private val text: String,
  private val language: Language?,
  private val mode: EvaluationMode,
) : XExpression {
  var isNew: Boolean = false
  /**
   * Id of the editor document the expression was typed in, which the back end holds too. It is
   * null when there is no such editor.
   */
  var sandboxDocumentId: RdDocumentId? = null

  override fun getExpression(): String = text

  override fun getLanguage(): Language? = language

  override fun getCustomInfo(): String? = null

  override fun getMode(): EvaluationMode = mode

  /**
   * The language goes by its id, or null when unknown, and the mode by its enum name, such as
   * "EXPRESSION".
   */
  fun toCodeWithMeExpressionModel(): CodeWithMeExpressionModel = CodeWithMeExpressionModel(text, language?.id, mode.name)

  /** The request to evaluate this expression where [session] stands, when that is a back-end file. */
  fun toCodeWithMeEvaluateArg(session: XDebugSession): CodeWithMeEvaluateArg {
    // A position outside a back-end file is sent as null.
    val position = session.currentPosition?.takeIf { it.file is ThinClientVirtualFile }
    return CodeWithMeEvaluateArg(toCodeWithMeExpressionModel(), isNew, sandboxDocumentId, position?.toModel())
  }

  companion object {
    /**
     * No language, and single-expression mode.
     */
    fun createDefault(text: String): ThinExpression = ThinExpression(text, null, EvaluationMode.EXPRESSION)
  }
}
