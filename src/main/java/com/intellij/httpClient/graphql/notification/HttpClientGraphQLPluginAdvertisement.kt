/*
 * Shows an informational editor banner on HTTP request files that contain a GRAPHQL request while
 * the plugin with id com.intellij.lang.jsgraphql is not enabled. collectNotificationData runs the
 * cheap checks first: the two flags, then the file type. Only then does it load the PSI, scan the
 * request blocks and look up the plugin. It returns a factory, and that factory builds an
 * InstallGraphQLNotification for each editor. The panel offers either install or enable, depending
 * on whether a descriptor was found. Its dismiss action sets doNotShowAgain and refreshes every
 * notification, so later runs of collectNotificationData return null.
 */
package com.intellij.httpClient.graphql.notification

import com.intellij.httpClient.execution.RestClientBundle
import com.intellij.httpClient.http.request.HttpRequestFileType
import com.intellij.httpClient.http.request.HttpRequestPsiFile
import com.intellij.httpClient.http.request.HttpRequestPsiUtils
import com.intellij.ide.IdeBundle
import com.intellij.ide.plugins.IdeaPluginDescriptor
import com.intellij.ide.plugins.PluginManagerConfigurable
import com.intellij.ide.plugins.PluginManagerCore
import com.intellij.openapi.extensions.PluginId
import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.openapi.fileTypes.FileTypeRegistry
import com.intellij.openapi.project.DumbAware
import com.intellij.openapi.project.Project
import com.intellij.openapi.updateSettings.impl.pluginsAdvertisement.PluginsAdvertiser
import com.intellij.openapi.util.Weighted
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiManager
import com.intellij.ui.EditorNotificationPanel
import com.intellij.ui.EditorNotificationProvider
import com.intellij.ui.EditorNotifications
import java.util.function.Function
import javax.swing.JComponent

class HttpClientGraphQLPluginAdvertisement : EditorNotificationProvider, DumbAware {
  override fun collectNotificationData(project: Project, file: VirtualFile): Function<in FileEditor, out JComponent>? {
    if (!promoteGraphQLPlugin) return null
    if (doNotShowAgain) return null
    if (!FileTypeRegistry.getInstance().isFileOfType(file, HttpRequestFileType.INSTANCE)) return null

    val psiFile = PsiManager.getInstance(project).findFile(file) ?: return null
    if (psiFile !is HttpRequestPsiFile) return null

    val requestBlocks = HttpRequestPsiUtils.getRequestBlocks(psiFile)
    // The match is exact and case-sensitive, so only blocks whose method text is "GRAPHQL" count;
    // a file with only GET or POST blocks gets no banner.
    val hasGraphQL = requestBlocks.any { it.request.httpMethod == "GRAPHQL" }

    if (!hasGraphQL) return null
    val pluginId = PluginId.getId("com.intellij.lang.jsgraphql")
    // A null descriptor means the plugin is not installed, and it later selects the install branch
    // of the panel.
    val descriptor = PluginManagerCore.getPlugin(pluginId)

    // Only an installed and enabled plugin stops the banner; a disabled one (false) or a missing
    // one (null) both go on to the panel.
    if (descriptor?.isEnabled == true) return null

    // The panel is built lazily for each FileEditor, reusing the descriptor and pluginId captured
    // by this call.
    return Function { fileEditor -> InstallGraphQLNotification(fileEditor, project, descriptor, pluginId) }
  }

  private class InstallGraphQLNotification(fileEditor: FileEditor,
                                           project: Project,
                                           descriptor: IdeaPluginDescriptor?,
                                           pluginId: PluginId) : EditorNotificationPanel(fileEditor, Status.Info), Weighted {
    init {
      if (descriptor == null) {
        text = RestClientBundle.message("http.client.graphql.plugin.promote.install.label.text")
        createActionLabel(RestClientBundle.message("http.client.graphql.plugin.promote.install.action.text")) {
          // Once installation finishes, all notifications are recomputed, so
          // collectNotificationData sees the enabled plugin and drops the banner.
          PluginsAdvertiser.installAndEnable(project, setOf(pluginId)) {
            EditorNotifications.getInstance(project).updateAllNotifications()
          }
        }
      } else {
        text = RestClientBundle.message("http.client.graphql.plugin.promote.enable.label.text")
        createActionLabel(RestClientBundle.message("http.client.graphql.plugin.promote.enable.action.text")) {
          PluginManagerConfigurable.showPluginConfigurableAndEnable(project, setOf(descriptor))
        }
      }

      createActionLabel(IdeBundle.message("action.Anonymous.text.do.not.show.again")) {
        // The flag must be set before the refresh, because the refresh reruns
        // collectNotificationData, which then returns null at its second check for every open
        // editor.
        doNotShowAgain = true
        EditorNotifications.getInstance(project).updateAllNotifications()
      }
    }

    /**
     * A fixed weight that orders this panel among other weighted editor notifications.
     */
    override fun getWeight(): Double = 10.0
  }
}
