package com.intellij.httpClient.http.request.run.console

import com.intellij.codeInsight.hint.HintManager
import com.intellij.execution.filters.Filter
import com.intellij.execution.filters.HyperlinkInfo
import com.intellij.httpClient.execution.HttpClientExecutorBundle
import com.intellij.httpClient.execution.RestClientBundle
import com.intellij.httpClient.http.request.environment.HttpRequestIndex
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.intellij.psi.PsiManager
import com.intellij.openapi.components.Service
import com.intellij.openapi.project.Project

/** Turns the `> file` lines of response files in the console into links to the files. */
class HttpResponseFileFilter(private val project: Project) : Filter {
  override fun applyFilter(line: String, entireLength: Int): Filter.Result? = null
}

/** Turns the file names of errors in the console into links to the places in the files. */
@Service(Service.Level.PROJECT)
class HttpRequestErrorFileFilter(private val project: Project) : Filter {
  override fun applyFilter(line: String, entireLength: Int): Filter.Result? = null

  companion object {
    @JvmStatic
    fun getInstance(project: Project): HttpRequestErrorFileFilter = project.getService(HttpRequestErrorFileFilter::class.java)
  }
}

/**
 * Offers fixes for errors in the console: "Unresolved variable: name" becomes a link that adds the variable to an
 * environment of the request file in the selected editor, chosen in a popup.
 */
class HttpRequestErrorFixFilter : Filter {
  /** The unresolved variable that a console line names. */
  data class VariablePosition(val variableName: String)

  override fun applyFilter(line: String, entireLength: Int): Filter.Result? {
    /**
     * A line without the prefix gets no link.
     */
    val start = line.indexOf(UNRESOLVED_PREFIX).takeIf { it >= 0 } ?: return null
    /**
     * The name runs from the prefix to the next whitespace; a prefix with nothing after it gives
     * no link.
     */
    val name = line.substring(start + UNRESOLVED_PREFIX.length).takeWhile { !it.isWhitespace() }.ifEmpty { return null }
    /**
     * entireLength counts the console text through the end of this line, so the line begins at
     * entireLength minus its length; e.g. 120 and 20 give 100.
     */
    val lineStart = entireLength - line.length
    /**
     * The link covers the prefix and the name, from the prefix's offset in the whole text.
     */
    return Filter.Result(lineStart + start, lineStart + start + UNRESOLVED_PREFIX.length + name.length,
                         AddToEnvironmentLink(VariablePosition(name)))
  }

  private class AddToEnvironmentLink(private val position: VariablePosition) : HyperlinkInfo {
    override fun navigate(project: Project) {
      val editors = FileEditorManager.getInstance(project)
      // Nothing happens without a selected file that has PSI and a selected text editor, because
      // the popup and the hint are placed in that editor.
      val file = editors.selectedFiles.firstOrNull()?.let { PsiManager.getInstance(project).findFile(it) } ?: return
      val editor = editors.selectedTextEditor ?: return
      // Environments are sorted, so the popup lists them in a stable order.
      val environments = HttpRequestIndex.getAllEnvironments(project, file).sorted()
      // With no environment to add the variable to, an error hint names the variable instead of an
      // empty popup.
      if (environments.isEmpty()) {
        HintManager.getInstance().showErrorHint(editor, RestClientBundle.message("http.client.no.environments.error", position.variableName))
        return
      }
      val title = RestClientBundle.message("http.client.add.to.env.popup.title", position.variableName)
      JBPopupFactory.getInstance()
        .createListPopup(HttpRequestErrorFixFilterAddToExistingEnvConsoleClickActionExecuteClosure(environments, project, position, file, editor, title))
        .showInBestPositionFor(editor)
    }
  }

  private companion object {
    /**
     * Formatted with an empty argument, so it holds the message text around the name; the matching
     * in applyFilter relies on the name coming last in the message.
     */
    val UNRESOLVED_PREFIX: String = HttpClientExecutorBundle.message("http.client.unresolved.variable.error", "")
  }
}
