/*
 * Adds a link panel above the editors of request files. The provider picks the files, and each
 * panel wires its links to actions, firing them with a data context it builds itself. For the
 * environment link, a closure launched in the background receives the panel, and the popup reads
 * the environments stored on the panel. Choosing one updates the file's selected environment and
 * the link text. The what's-new link follows a property tied to the panel's lifetime.
 */
package com.intellij.httpClient.http.request.notification

import com.intellij.httpClient.actions.HttpRequestOpenCollectionAction
import com.intellij.httpClient.execution.RestClientBundle
import com.intellij.httpClient.http.request.HttpClientDataKeys
import com.intellij.httpClient.http.request.HttpRequestFileType
import com.intellij.httpClient.http.request.HttpRequestFileUtils
import com.intellij.httpClient.http.request.environment.HttpClientEnvironmentsProvider
import com.intellij.httpClient.http.request.environment.HttpClientSelectedEnvironments
import com.intellij.httpClient.http.request.httpClientScope
import com.intellij.openapi.Disposable
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.DataKey
import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.openapi.fileEditor.TextEditor
import com.intellij.openapi.fileTypes.FileTypeRegistry
import com.intellij.openapi.project.DumbAware
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.intellij.openapi.ui.popup.PopupStep
import com.intellij.openapi.ui.popup.util.BaseListPopupStep
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiManager
import com.intellij.ui.EditorNotificationProvider
import com.intellij.ui.HyperlinkLabel
import java.awt.FlowLayout
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent
import java.util.function.Function
import javax.swing.JComponent
import javax.swing.JPanel
import kotlinx.coroutines.launch

/** Set in the data context of the actions the editor panel above a request file performs. */
@JvmField
val HTTP_CLIENT_IS_TOOLBAR_V2: DataKey<Boolean> = DataKey.create("http.client.is.toolbar.v2")

/** The environments of a file, read in the background for the environment chooser, and its key on the panel. */
internal class HttpClientNotificationPanelV2SlowData(val environments: HttpClientEnvironmentsProvider.EnvironmentsSearchResult) {
  // Key under which the loaded environments are stored as a client property of the panel.
  object Cache
}

/** Puts [HttpClientNotificationPanelV2] above the editors of request files that are not the client's own. */
class HttpClientNotificationPanelV2Provider : EditorNotificationProvider {
  /**
   * Returning null means the file gets no panel. The check runs once per file, before any editor
   * is involved.
   */
  override fun collectNotificationData(project: Project, file: VirtualFile): Function<in FileEditor, out JComponent?>? {
    if (!FileTypeRegistry.getInstance().isFileOfType(file, HttpRequestFileType.INSTANCE) ||
        HttpRequestFileUtils.isHttpRequestSystemFile(project, file.path)) return null
    // Each file editor gets its own panel, so two editors of one file have separate panels.
    return Function { HttpClientNotificationPanelV2(project, file, it) }
  }
}

/**
 * The panel above a request file: the environment its requests run in, "Add request", the examples collection and,
 * while it is new, the what's-new page.
 */
class HttpClientNotificationPanelV2(private val project: Project, private val file: VirtualFile, private val fileEditor: FileEditor)
  : JPanel(FlowLayout(FlowLayout.LEFT)), Disposable {
  val environmentChooser: EnvironmentChooserAction = EnvironmentChooserAction()
  private val environmentLink = HyperlinkLabel(environmentChooser.text())
  private val addRequestLink = HyperlinkLabel(RestClientBundle.message("action.HTTPClient.AddRequest.text"))
  private val examplesLink = HyperlinkLabel(RestClientBundle.message("action.HTTPClient.OpenCollection.text"))
  private val whatsNewLink = HyperlinkLabel(RestClientBundle.message("http.client.whats.new.title"))

  init {
    // The panel is disposed with the editor. Because the panel is the parent disposable, the
    // what's-new message bus subscription ends with it.
    Disposer.register(fileEditor, this)
    onClick(environmentLink) { environmentChooser.actionPerformed(event()) }
    onClick(addRequestLink) { ActionManager.getInstance().getAction("HTTPClient.AddRequest").actionPerformed(event()) }
    onClick(examplesLink) { ActionManager.getInstance().getAction("HTTPClient.OpenCollection").actionPerformed(event()) }
    onClick(whatsNewLink) { HttpRequestOpenCollectionAction.openWhatsNewFile(project) }
    val whatsNewNeeded = HttpClientNotificationWhatsNewService.whatsNewNeededPropertyFactory.create(this)
    // The link takes the current status at once and then follows each later change.
    whatsNewLink.isVisible = whatsNewNeeded.get()
    whatsNewNeeded.afterChange { whatsNewLink.isVisible = it }
    // The order of adding sets the left-to-right order under the left-aligned FlowLayout.
    listOf(environmentLink, addRequestLink, examplesLink, whatsNewLink).forEach { add(it) }
  }

  private fun onClick(link: JComponent, action: () -> Unit) = link.addMouseListener(object : MouseAdapter() {
    override fun mouseClicked(e: MouseEvent) = action()
  })

  /**
   * A fresh context is built on each click. It answers the project, the editor when the file
   * editor is a text editor, the toolbar flag and the two link labels. Any other key gives null.
   */
  private fun event(): AnActionEvent = AnActionEvent(DataContext {
    when (it) {
      CommonDataKeys.PROJECT.name -> project
      CommonDataKeys.EDITOR.name -> (fileEditor as? TextEditor)?.editor
      HTTP_CLIENT_IS_TOOLBAR_V2.name -> true
      HttpClientDataKeys.ADD_REQUEST_TOOLBAR_HYPERLINK_LABEL.name -> addRequestLink
      HttpClientDataKeys.EXAMPLES_TOOLBAR_HYPERLINK_LABEL.name -> examplesLink
      else -> null
    }
  }, "HttpClient.NotificationPanel", null)

  override fun dispose() {}

  /** Lists "No environment" and the file's environments; the chosen one is selected for the file's next runs. */
  inner class EnvironmentChooserAction : AnAction(), DumbAware {
    private val noEnvironment = RestClientBundle.message("http.client.notification.panel.no.environment")

    /**
     * The file's selected environment name, or the no-environment label when none is set.
     */
    internal fun text(): String = HttpClientSelectedEnvironments.getInstance(project).get(file) ?: noEnvironment

    override fun update(e: AnActionEvent) {
      e.presentation.text = text()
    }

    override fun actionPerformed(e: AnActionEvent) {
      // Nothing happens when the file has no PSI file.
      val psiFile = PsiManager.getInstance(project).findFile(file) ?: return
      // The work is launched in the client's coroutine scope rather than run in the click handler.
      // The closure gets the panel, the PSI file and showPopup as its callback.
      httpClientScope(project).launch(block = HttpClientNotificationPanelV2EnvironmentChooserActionShowPopupAsyncClosure(this@HttpClientNotificationPanelV2, psiFile) { showPopup() })
    }

    private fun showPopup() {
      // The environments must already be stored on the panel under the Cache key before this runs,
      // or the cast fails.
      val data = getClientProperty(HttpClientNotificationPanelV2SlowData.Cache) as HttpClientNotificationPanelV2SlowData
      val step = object : BaseListPopupStep<String>(RestClientBundle.message("rest.client.request.execute.environment.popup.header"),
                                                    listOf(noEnvironment) + data.environments.asListOfNames()) {
        override fun onChosen(selectedValue: String, finalChoice: Boolean): PopupStep<*>? = doFinalStep {
          // Choosing the no-environment entry stores null and clears the selection. The link text
          // is then read back from the stored value.
          HttpClientSelectedEnvironments.getInstance(project).set(file, selectedValue.takeIf { it != noEnvironment })
          environmentLink.text = text()
        }
      }
      // The popup opens directly below the environment link.
      JBPopupFactory.getInstance().createListPopup(step).showUnderneathOf(environmentLink)
    }
  }
}
