/*
 * Supplies document extensions for watch editors: documents tagged as Watch by
 * ThinClientEditorsProviderBase.createDocument have the user data stored there packed into one
 * DebuggerWatchesInfo holding project id, expression and source position. Other documents, or
 * those missing the position box or project id, get an empty list.
 */
package com.intellij.platform.execution.frontend.split.debugger

import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.editor.Document
import com.intellij.platform.execution.frontend.split.debugger.ThinClientEditorsProviderBase.Companion.debuggerRdProjectId
import com.intellij.platform.execution.frontend.split.debugger.ThinClientEditorsProviderBase.Companion.initialExpression
import com.intellij.platform.execution.frontend.split.debugger.ThinClientEditorsProviderBase.Companion.providerKind
import com.intellij.platform.execution.frontend.split.debugger.ThinClientEditorsProviderBase.Companion.sourcePosition
import com.intellij.platform.execution.frontend.split.debugger.ThinClientEditorsProviderBase.Kind
import com.jetbrains.codeWithMe.model.DebuggerWatchesInfo
import com.jetbrains.rd.ide.model.DocumentExtension
import com.jetbrains.rdclient.document.FrontendDocumentExtensionsProvider

internal class ThinClientDebuggerWatchesProvider : FrontendDocumentExtensionsProvider {
  override fun getExtensions(document: Document): List<DocumentExtension> {
    if (document.providerKind != Kind.Watch) return emptyList()

    // A missing box means no position was ever stored and yields nothing, while a box holding null
    // still yields info with a null position.
    val boxedSourcePosition = document.sourcePosition ?: return emptyList()
    val sourcePosition = boxedSourcePosition.value?.toModel()
    // Without a stored expression, one is built from the document's current text.
    val initialExpression = document.initialExpression ?: ThinExpression.createDefault(document.text)
    // A missing project id is logged as an error instead of thrown, and no extension is produced.
    val rdProjectId = document.debuggerRdProjectId ?: run {
      logger<ThinClientDebuggerWatchesProvider>().error("rdProjectId is not set for document: $document")
      return emptyList()
    }

    return listOf(DebuggerWatchesInfo(rdProjectId, initialExpression.toCodeWithMeExpressionModel(), sourcePosition))
  }
}
