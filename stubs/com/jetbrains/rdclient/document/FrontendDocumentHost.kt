// Stand-in for the host IDE's documents shared with the back end: only the members this code calls. Binding a
// document gives it an id and collects the extensions that the registered frontendDocumentExtensionsProvider
// extensions attach to it, which is what the back end receives; an editor is bound when a registered
// frontendTextControlBindingPolicy says so.
package com.jetbrains.rdclient.document

import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project
import com.intellij.util.ThreeState
import com.jetbrains.rd.ide.model.DocumentExtension
import com.jetbrains.rd.ide.model.RdDocumentId
import com.jetbrains.rdclient.editors.FrontendTextControlBindingPolicy
import java.util.WeakHashMap
import java.util.concurrent.atomic.AtomicInteger

interface FrontendDocumentExtensionsProvider {
  fun getExtensions(document: Document): List<DocumentExtension>
}

class FrontendDocumentHost private constructor() {
  private val ids = WeakHashMap<Document, RdDocumentId>()
  private val extensions = WeakHashMap<Document, List<DocumentExtension>>()

  fun bindDocument(document: Document) = synchronized(this) {
    ids.getOrPut(document) { RdDocumentId(NEXT_ID.incrementAndGet()) }
    extensions[document] = PROVIDERS.extensionList.flatMap { it.getExtensions(document) }
  }

  fun getDocumentId(document: Document): RdDocumentId? = synchronized(this) { ids[document] }

  /** The extensions sent with a bound document. */
  fun getExtensions(document: Document): List<DocumentExtension> = synchronized(this) { extensions[document].orEmpty() }

  companion object {
    private val PROVIDERS = ExtensionPointName<FrontendDocumentExtensionsProvider>("com.intellij.frontendDocumentExtensionsProvider")
    private val NEXT_ID = AtomicInteger()
    private val INSTANCE = FrontendDocumentHost()

    /**
     * The session is ignored: every session shares one host here, while the IDE keeps one per
     * client session.
     */
    @JvmStatic
    fun getInstance(session: ClientAppSession): FrontendDocumentHost = INSTANCE
  }
}

fun Document.getDocumentId(project: Project): RdDocumentId? = FrontendDocumentHost.getInstance(ClientAppSession()).getDocumentId(this)

class EditorSynchronizer(val textControlId: String)

private val BINDING_POLICIES = ExtensionPointName<FrontendTextControlBindingPolicy>("com.intellij.frontendTextControlBindingPolicy")

fun Editor.getEditorSynchronizer(): EditorSynchronizer? =
  if (BINDING_POLICIES.extensionList.any { it.shouldBind(this) == ThreeState.YES }) EditorSynchronizer("editor-${System.identityHashCode(this)}")
  else null
