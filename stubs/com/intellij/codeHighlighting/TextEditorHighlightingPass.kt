// Stand-in for the host IDE's highlighting passes: only the members this code calls. The registrar collects the
// factories of the registered `highlightingPassFactory` extensions and makes the passes of a file open in an editor.
package com.intellij.codeHighlighting

import com.intellij.openapi.components.Service
import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile
import java.util.concurrent.CopyOnWriteArrayList

abstract class TextEditorHighlightingPass(project: Project, document: Document) {
  abstract fun doCollectInformation(progress: ProgressIndicator)

  abstract fun doApplyInformationToEditor()

  fun collectInformation(progress: ProgressIndicator) = doCollectInformation(progress)

  fun applyInformationToEditor() = doApplyInformationToEditor()
}

interface TextEditorHighlightingPassFactory {
  fun createHighlightingPass(file: PsiFile, editor: Editor): TextEditorHighlightingPass?
}

interface TextEditorHighlightingPassFactoryRegistrar {
  fun registerHighlightingPassFactory(registrar: TextEditorHighlightingPassRegistrar, project: Project)
}

@Service(Service.Level.PROJECT)
class TextEditorHighlightingPassRegistrar(project: Project) {
  private val factories = CopyOnWriteArrayList<TextEditorHighlightingPassFactory>()

  init {
    ExtensionPointName<TextEditorHighlightingPassFactoryRegistrar>("com.intellij.highlightingPassFactory").extensionList
      .forEach { it.registerHighlightingPassFactory(this, project) }
  }

  /**
   * The ordering arguments and forced id are ignored, unlike the IDE, which orders passes by them;
   * the id returned is the factory count.
   */
  fun registerTextEditorHighlightingPass(factory: TextEditorHighlightingPassFactory, runAfterCompletionOf: IntArray?,
                                         runAfterOfStartingOf: IntArray?, runIntentionsPassAfter: Boolean, forcedPassId: Int): Int {
    factories += factory
    return factories.size
  }

  /** The passes the registered factories make for [file] in [editor]. */
  fun instantiatePasses(file: PsiFile, editor: Editor): List<TextEditorHighlightingPass> =
    factories.mapNotNull { it.createHighlightingPass(file, editor) }

  companion object {
    @JvmStatic
    fun getInstance(project: Project): TextEditorHighlightingPassRegistrar = project.getService(TextEditorHighlightingPassRegistrar::class.java)
  }
}
