/*
 * Attaches breakpoint-condition data to frontend documents that were opened as breakpoint
 * condition editors. getExtensions reads values stored on the document (provider kind, source
 * position, initial expression, project id) and the breakpoint id. It packs them into a single
 * BreakpointConditionInfo, and if any required value is missing it returns an empty list instead.
 */
package com.intellij.platform.execution.frontend.split.debugger

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.diagnostic.thisLogger
import com.intellij.openapi.editor.Document
import com.intellij.platform.execution.frontend.split.debugger.ThinClientEditorsProviderBase.Companion.debuggerRdProjectId
import com.intellij.platform.execution.frontend.split.debugger.ThinClientEditorsProviderBase.Companion.initialExpression
import com.intellij.platform.execution.frontend.split.debugger.ThinClientEditorsProviderBase.Companion.providerKind
import com.intellij.platform.execution.frontend.split.debugger.ThinClientEditorsProviderBase.Companion.sourcePosition
import com.jetbrains.codeWithMe.model.BreakpointConditionInfo
import com.jetbrains.rd.ide.model.DocumentExtension
import com.jetbrains.rdclient.document.FrontendDocumentExtensionsProvider

internal class ThinClientBreakpointConditionProvider : FrontendDocumentExtensionsProvider {
  override fun getExtensions(document: Document): List<DocumentExtension> {
    // Documents from other editor kinds get no extension, so this provider does nothing for them.
    if (document.providerKind != ThinClientEditorsProviderBase.Kind.BreakpointCondition) return emptyList()
    val sourcePosition = document.sourcePosition ?: return emptyList()
    // A holder whose value is null is accepted and sends a null position model; only a missing
    // holder stops the method.
    val sourcePositionModel = sourcePosition.value?.toModel()
    val breakpointId = ThinClientBreakpointConditionEditorsProvider.getBreakpointId(document)
    if (breakpointId == null) {
      logger.error("Breakpoint id is null, can't create document extension for breakpoint condition")
      return emptyList()
    }
    // Without a stored expression, the document's current text becomes the default expression.
    val initialExpression = document.initialExpression ?: ThinExpression.createDefault(document.text)
    val rdProjectId = document.debuggerRdProjectId
    if (rdProjectId == null) {
      thisLogger().error("rdProjectId is not set for document: $document")
      return emptyList()
    }
    return listOf(
      BreakpointConditionInfo(
        rdProjectId,
        initialExpression.toCodeWithMeExpressionModel(),
        breakpointId,
        sourcePositionModel
      )
    )
  }

  companion object {
    private val logger: Logger = logger<ThinClientBreakpointConditionProvider>()
  }
}
