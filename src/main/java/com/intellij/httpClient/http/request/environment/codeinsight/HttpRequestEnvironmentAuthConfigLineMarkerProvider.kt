/*
 * Puts a gutter icon on the name of each auth configuration found under `Security.Auth` in an
 * environment file, and runs token acquisition when the icon is clicked. getLineMarkerInfo accepts
 * a leaf only when its string literal names an object-valued property in that position. The click
 * handler getToken works out the environment name from the tree. It then either invokes
 * AcquireTokenForConfigAction directly, or, when storage already holds data for that
 * configuration, offers two variants in a popup. acquireTokenForCurrentEnv may first ask for a
 * private environment file, then builds a composite environment, runs the auth flow and reports
 * the result. chooseFileWithPopup turns the popup's callbacks into a suspending result through a
 * CompletableDeferred.
 */
package com.intellij.httpClient.http.request.environment.codeinsight

import com.intellij.codeInsight.daemon.LineMarkerInfo
import com.intellij.codeInsight.daemon.LineMarkerProvider
import com.intellij.httpClient.RestClientIcons
import com.intellij.httpClient.execution.RestClientBundle
import com.intellij.httpClient.http.request.authentication.showAuthToolWindow
import com.intellij.httpClient.http.request.authentication.showHintAboutAuthFlowResult
import com.intellij.httpClient.http.request.authentication.startAuthFlow
import com.intellij.httpClient.http.request.environment.HttpClientEnvironmentsProvider
import com.intellij.httpClient.http.request.environment.HttpRequestEnvironmentInputFilter
import com.intellij.httpClient.http.request.environment.HttpRequestIndex
import com.intellij.httpClient.http.request.environment.auth.HttpAuthAwareEnvironment
import com.intellij.httpClient.http.request.environment.auth.HttpClientEnvironmentAuthStorage
import com.intellij.httpClient.http.request.environment.impl.HttpRequestEnvironmentDistDetailsServiceImpl
import com.intellij.ide.DataManager
import com.intellij.json.JsonUtil
import com.intellij.json.psi.JsonFile
import com.intellij.json.psi.JsonObject
import com.intellij.json.psi.JsonProperty
import com.intellij.json.psi.JsonStringLiteral
import com.intellij.openapi.actionSystem.ActionPlaces
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.actionSystem.ex.ActionUtil
import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.readAction
import com.intellij.openapi.application.smartReadAction
import com.intellij.openapi.editor.markup.GutterIconRenderer
import com.intellij.openapi.project.BaseProjectDirectories
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.popup.JBPopup
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.intellij.openapi.ui.popup.JBPopupListener
import com.intellij.openapi.ui.popup.LightweightWindowEvent
import com.intellij.openapi.ui.popup.PopupStep
import com.intellij.openapi.ui.popup.util.BaseListPopupStep
import com.intellij.openapi.util.NlsContexts
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.findPsiFile
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager
import com.intellij.psi.search.GlobalSearchScopes
import com.intellij.psi.search.GlobalSearchScopesCore
import com.intellij.ui.awt.RelativePoint
import com.intellij.util.concurrency.annotations.RequiresReadLock
import java.awt.event.MouseEvent
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * A gutter icon on the name of each auth configuration in `Security.Auth` of a public environment file; a click
 * acquires the configuration's token, or offers to refresh a stored one.
 */
class HttpRequestEnvironmentAuthConfigLineMarkerProvider : LineMarkerProvider {
  override fun getLineMarkerInfo(element: PsiElement): LineMarkerInfo<*>? {
    // Only leaves get a marker, so each configuration name yields one icon instead of one for
    // every enclosing element. Files not named in ENV_FILE_NAMES are rejected before any tree
    // walking.
    if (element.firstChild != null || element.containingFile?.name !in HttpRequestEnvironmentInputFilter.ENV_FILE_NAMES) return null
    val authProperty = getAuthConfigurationProperty(element)?.takeIf { isAuthProperty(it) } ?: return null
    // The tooltip lambda runs only when the tooltip is shown. The ::getToken reference is the
    // click handler.
    return LineMarkerInfo(element, element.textRange, RestClientIcons.Request,
                          { RestClientBundle.message("http.client.auth.acquire.token.tooltip", authProperty.name) },
                          ::getToken, GutterIconRenderer.Alignment.LEFT)
  }
}

/**
 * Walks from a configuration property to its Auth JsonObject, then to the "Auth" property, and two
 * more levels to the candidate Security property. The configuration's own value must be an object.
 */
internal fun isAuthProperty(property: JsonProperty): Boolean {
  if (property.value !is JsonObject) return false
  val authProperty = property.parent?.parent as? JsonProperty ?: return false
  if (authProperty.name != "Auth") return false
  val securityProperty = authProperty.parent?.parent as? JsonProperty ?: return false
  return isSecurityProperty(securityProperty)
}

/**
 * The match requires an object value and the exact, case-sensitive name "Security".
 */
internal fun isSecurityProperty(securityProperty: JsonProperty): Boolean {
  if (securityProperty.value !is JsonObject) return false
  if (securityProperty.name != "Security") return false
  // "Security" must sit directly inside an environment object of the top-level object
  val file = securityProperty.parent?.parent?.parent?.parent
  if (file !is JsonFile) return false
  return true
}

/**
 * A leaf inside a string value fails here, because that property's value is the literal itself,
 * not an object. Only a name literal whose property holds an object passes.
 */
internal fun getAuthConfigurationProperty(element: PsiElement): JsonProperty? {
  val idProp = element.parent as? JsonStringLiteral ?: return null
  return (idProp.parent as? JsonProperty)?.takeIf { it.value is JsonObject }
}

/**
 * Returns null when the six-level chain doesn't end in a property, for example when this is called
 * on a property that isAuthProperty would reject.
 */
internal fun getEnvNameForAuthProperty(authConfigProperty: JsonProperty): String? {
  // walks up: Auth object -> "Auth" -> Security object -> "Security" -> environment object -> environment property
  val configProp = authConfigProperty.parent?.parent?.parent?.parent?.parent?.parent as? JsonProperty ?: return null
  return configProp.name
}

/**
 * Two levels up from Security sits the environment property, whose name is the environment.
 */
internal fun getEnvNameForSecurityProperty(securityProperty: JsonProperty): String? {
  val configProp = securityProperty.parent?.parent as? JsonProperty ?: return null
  return configProp.name
}

/**
 * Returns silently when the clicked element is not an object-valued property nested under a named
 * environment.
 */
internal fun getToken(e: MouseEvent, element: PsiElement) {
  val idProp = getAuthConfigurationProperty(element) ?: return
  val env = getEnvNameForAuthProperty(idProp) ?: return

  // The data context is taken at the click point, so the actions see the data of the clicked
  // component.
  val dataContext = DataManager.getInstance().getDataContext(e.component, e.x, e.y)
  val project = element.project
  // Storage is keyed by environment file, environment name and configuration name. If anything is
  // stored, the user picks between the true-flag and false-flag variants of the action.
  if (HttpClientEnvironmentAuthStorage.getInstance(project)
      .hasSomething(element.containingFile.virtualFile, env, idProp.name)
  ) {
    val popup = JBPopupFactory.getInstance()
      .createActionGroupPopup(
        RestClientBundle.message("http.client.auth.acquire.action.popup.title"),
        DefaultActionGroup().apply {
          add(AcquireTokenForConfigAction(element, true))
          add(AcquireTokenForConfigAction(element, false))
        },
        dataContext,
        JBPopupFactory.ActionSelectionAid.SPEEDSEARCH,
        true,
        ActionPlaces.getPopupPlace("ICON_NAVIGATION")
      )
    popup.show(RelativePoint(e))
  }
  else {
    // With nothing stored, the true-flag variant runs at once and no popup is shown.
    ActionUtil.invokeAction(
      AcquireTokenForConfigAction(element, true),
      dataContext,
      "ICON_NAVIGATION",
      e,
      null
    )
  }
}

internal suspend fun acquireTokenForCurrentEnv(
  e: AnActionEvent,
  currentFile: PsiFile,
  env: String,
  id: String,
  refresh: Boolean,
  requiredVarNames: Set<String>
) {
  // A private file is looked for only when required variables are given. Otherwise
  // FileChooseResult(null) means the composite is built without one.
  val chosenPrivateFile = if (requiredVarNames.isNotEmpty()) {
    // smartReadAction waits until indexing is done, which HttpRequestIndex needs.
    val envFileList = smartReadAction(currentFile.project) {
      val currentFileDir = currentFile.containingDirectory ?: return@smartReadAction emptyList<VirtualFile>()
      // Every scope here is non-recursive. For a file in a/b, files are searched in a, in a/b and
      // in each direct child such as a/b/x, but not in a/b/x/y.
      var searchScope = GlobalSearchScopesCore.directoryScope(currentFileDir, false)
      val parentDir = currentFileDir.parentDirectory
      if (parentDir != null) {
        searchScope = searchScope.uniteWith(GlobalSearchScopesCore.directoryScope(parentDir, false))
      }
      val subDirs = currentFileDir.subdirectories.map { it.virtualFile }
      if (subDirs.isNotEmpty()) {
        searchScope = searchScope.uniteWith(GlobalSearchScopes.directoriesScope(currentFile.project, false, *subDirs.toTypedArray()))
      }

      // Keeps only private environment files that define at least one required variable for this
      // environment.
      HttpRequestIndex.getEnvironmentFiles(env, searchScope)
        .filter { it.name in HttpRequestEnvironmentInputFilter.ENV_PRIVATE_FILE_NAMES }
        .filter { containsRequiredVariables(it, currentFile.manager, env, requiredVarNames) }
    }
    // A popup closed without a choice returns null, which aborts the whole acquisition.
    chooseFileWithPopup(currentFile, envFileList,
                        RestClientBundle.message("http.client.auth.private.file.chooser.popup.title", env),
                        RestClientBundle.message("http.client.auth.private.file.chooser.without.option"),
                        popupShower = {
                          it.showInBestPositionFor(e.dataContext)
                        }) ?: return
  }
  else {
    FileChooseResult(null)
  }
  // PSI lookups and composite creation run under a read lock. A composite that is not auth-aware
  // ends the flow without any message.
  val composite = readAction {
    val privateFile = chosenPrivateFile.file?.findPsiFile(currentFile.project)
    HttpRequestEnvironmentDistDetailsServiceImpl.createComposite(
      currentFile.project,
      env,
      HttpClientEnvironmentsProvider.EnvironmentDescriptor(env, currentFile, privateFile, false)
    )
  } as? HttpAuthAwareEnvironment ?: return
  val (result, logs) = startAuthFlow(currentFile.project, composite, id, refresh, false)
  // The hint needs an editor from the event, while the tool window is shown in every case.
  e.getData(CommonDataKeys.EDITOR)?.let { showHintAboutAuthFlowResult(it, result) }

  showAuthToolWindow(currentFile.project, id, result, logs)
}

/**
 * Returns null only when the popup is closed without a choice. An empty file list completes at
 * once with FileChooseResult(null) and shows no popup. withEmptyValue adds a first entry that has
 * no file and is labelled with emptyValue.
 */
internal suspend fun chooseFileWithPopup(
  currentFile: PsiFile,
  files: List<VirtualFile>,
  @NlsContexts.PopupTitle title: String,
  @NlsContexts.ListItem emptyValue: String,
  withEmptyValue: Boolean = true,
  popupShower: (JBPopup) -> Unit,
): FileChooseResult? {
  val deferredPrivateFile = CompletableDeferred<FileChooseResult?>()
  if (files.isNotEmpty()) {
    // The popup is created and shown on the EDT, while the caller stays suspended on the deferred.
    withContext(Dispatchers.EDT) {
      val popup = JBPopupFactory.getInstance().createListPopup(
        object : BaseListPopupStep<FileChooseResult>(title,
                                                     buildList {
                                                       if (withEmptyValue) add(FileChooseResult(null))
                                                       files.forEach { add(FileChooseResult(it)) }
                                                     }) {
          override fun getTextFor(value: FileChooseResult?): String {
            return value?.file?.let { getPresentableFileUrl(currentFile.project, it) } ?: emptyValue
          }

          override fun onChosen(selectedValue: FileChooseResult?, finalChoice: Boolean): PopupStep<*>? {
            // onClosed may fire after this. Completing an already completed CompletableDeferred
            // has no effect, so the chosen value is kept.
            deferredPrivateFile.complete(selectedValue)
            return FINAL_CHOICE
          }
        }
      )
      popup.addListener(object : JBPopupListener {
        override fun onClosed(event: LightweightWindowEvent) {
          // a popup closed without a choice yields no file
          if (!event.isOk) deferredPrivateFile.complete(null)
        }
      })
      popupShower(popup)
    }
  }
  else {
    deferredPrivateFile.complete(FileChooseResult(null))
  }
  // Suspends until an entry is chosen or the popup is closed.
  return deferredPrivateFile.await()
}

/**
 * Resolves PSI, so the caller must hold a read lock. It returns true when any one of the required
 * names is a property of the environment object, not only when all of them are.
 */
@RequiresReadLock
private fun containsRequiredVariables(file: VirtualFile, manager: PsiManager, env: String, requiredVarNames: Set<String>): Boolean {
  val jsonFile = manager.findFile(file) as? JsonFile ?: return false
  val topLevel = JsonUtil.getTopLevelObject(jsonFile) ?: return false
  val envObject = topLevel.findProperty(env)?.value as JsonObject? ?: return false
  return requiredVarNames.any { envObject.findProperty(it) != null }
}

/**
 * Strips the first base directory that prefixes the file's URL. For example, base /work/proj and
 * file /work/proj/env/x.json give "/env/x.json", keeping the leading separator. If no base
 * matches, the full presentable URL is returned.
 */
internal fun getPresentableFileUrl(project: Project, file: VirtualFile): String {
  for (baseDirectory in BaseProjectDirectories.getBaseDirectories(project)) {
    if (file.presentableUrl.startsWith(baseDirectory.presentableUrl)) {
      return file.presentableUrl.removePrefix(baseDirectory.presentableUrl)
    }
  }
  return file.presentableUrl
}
