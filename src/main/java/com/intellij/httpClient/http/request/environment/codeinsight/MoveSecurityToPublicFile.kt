package com.intellij.httpClient.http.request.environment.codeinsight

import com.intellij.codeInsight.FileModificationService
import com.intellij.codeInsight.intention.preview.IntentionPreviewInfo
import com.intellij.codeInspection.LocalQuickFixAndIntentionActionOnPsiElement
import com.intellij.codeInspection.util.IntentionFamilyName
import com.intellij.codeInspection.util.IntentionName
import com.intellij.httpClient.execution.RestClientBundle
import com.intellij.httpClient.http.request.HttpClientCoroutinesService
import com.intellij.httpClient.http.request.environment.EnvironmentFileModificator
import com.intellij.httpClient.http.request.environment.HttpRequestEnvironmentFileNames
import com.intellij.httpClient.http.request.environment.HttpRequestIndex
import com.intellij.json.JsonElementTypes
import com.intellij.json.JsonFileType
import com.intellij.json.psi.JsonProperty
import com.intellij.openapi.application.readAction
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.SmartPsiElementPointer
import com.intellij.psi.createSmartPointer
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.psi.util.elementType
import com.intellij.psi.util.siblings
import com.intellij.psi.util.startOffset
import kotlinx.coroutines.launch

/**
 * Quick fix that moves a JSON property into an environment file: the current file, an env file in
 * the current directory, or one the user picks from the indexed public files.
 */
internal class MoveSecurityToPublicFile(element: PsiElement) : LocalQuickFixAndIntentionActionOnPsiElement(element) {

  /**
   * Returns false because the move runs later in a coroutine and may show a popup, so invoke
   * itself is not wrapped in a write action.
   */
  override fun startInWriteAction(): Boolean = false
  override fun getText(): @IntentionName String = RestClientBundle.message("http.client.move.security.config.quick.fix")

  override fun invoke(project: Project, file: PsiFile, editor: Editor?, startElement: PsiElement, endElement: PsiElement) {
    // The editor anchors the choice popup, so without one the fix does nothing.
    if (editor == null) {
      return
    }

    if (FileModificationService.getInstance().prepareFileForWrite(file).not()) {
      return
    }

    // The cast assumes startElement is a JsonProperty, and the smart pointer lets the coroutine
    // find the property again after the PSI may have changed.
    val securityProperty = (startElement as JsonProperty).createSmartPointer()

    // Work continues asynchronously in the project scope, so invoke returns before the property is
    // moved.
    HttpClientCoroutinesService.scope(project).launch {
      invokeInner(securityProperty, file, editor)
    }
  }

  private suspend fun invokeInner(
    securityProperty: SmartPsiElementPointer<JsonProperty>,
    file: PsiFile,
    editor: Editor,
  ) {
    // Dereferences inside a read action, and a stale pointer or a property with no environment
    // name ends the fix silently.
    val foundFiles = readAction {
      val securityProperty = securityProperty.dereference() ?: return@readAction null

      findPublicFiles(securityProperty, file)
    } ?: return

    val (allFiles, fileInCurrentDir, envName) = foundFiles

    // With no indexed public file, the property's environment is targeted in the current file
    // itself.
    if (allFiles.isEmpty()) {
      EnvironmentFileModificator(envName, file).movePropertyToEnv(securityProperty)

      return
    }
    // One indexed file plus an env file in the current directory skips the popup and uses the
    // directory file, even though it is not taken from allFiles.
    if (allFiles.size == 1 && fileInCurrentDir != null) {
      EnvironmentFileModificator(envName, fileInCurrentDir).movePropertyToEnv(securityProperty)

      return
    }

    // Example: two indexed files open a popup whose last flag is true only when the current
    // directory has no env file; dismissing the popup returns null and aborts.
    val chosenFile = chooseFileWithPopup(
                       file,
                       allFiles,
                       RestClientBundle.message("http.client.move.choose.public.file.popup.title"),
                       RestClientBundle.message("http.client.create.new.item"),
                       fileInCurrentDir == null,
                     ) {
                       it.showInBestPositionFor(editor)
                     } ?: return

    val publicFile = chosenFile.file

    // Without a chosen file the property goes to an environment file created next to the current one
    val targetFile = if (publicFile == null) file else readAction { file.manager.findFile(publicFile) } ?: return

    EnvironmentFileModificator(envName, targetFile).movePropertyToEnv(securityProperty)
  }

  /**
   * Called from the read action in invokeInner and returns null when no environment name can be
   * derived from the property.
   */
  private fun findPublicFiles(
    securityProperty: JsonProperty,
    file: PsiFile,
  ): FoundFilesDescriptor? {
    val envName = getEnvNameForSecurityProperty(securityProperty) ?: return null

    // Indexed environment files for envName are narrowed to those whose name is in ENV_FILE_NAMES.
    val targetFiles = HttpRequestIndex.getEnvironmentFiles(file.project, envName, file)
      .filter { it.name in HttpRequestEnvironmentFileNames.ENV_FILE_NAMES }

    // Takes the first name, in ENV_FILE_NAMES order, that exists in the current file's directory,
    // or null if the file has no directory.
    val fileInCurrentDir = HttpRequestEnvironmentFileNames.ENV_FILE_NAMES.firstNotNullOfOrNull { file.containingDirectory?.findFile(it) }

    return FoundFilesDescriptor(targetFiles, fileInCurrentDir, envName)
  }

  /**
   * Carries the three lookups out of the read action as one value.
   */
  private data class FoundFilesDescriptor(
    val allFiles: List<VirtualFile>,
    val fileInCurrentDir: PsiFile?,
    val envName: String,
  )

  override fun getFamilyName(): @IntentionFamilyName String = RestClientBundle.message("http.client.move.security.config.quick.fix")

  /**
   * Edits the preview copy directly by deleting the property and the nearest preceding comma, then
   * shows the before and after text of both files.
   */
  override fun generatePreview(project: Project, editor: Editor, file: PsiFile): IntentionPreviewInfo {
    /**
     * Finds the leaf at the start offset and climbs strictly up to the enclosing JsonProperty, and
     * both lookups assert non-null.
     */
    val psiElement = file.findElementAt(startElement.startOffset)!!
    val parentProperty = PsiTreeUtil.getParentOfType(psiElement, JsonProperty::class.java, true)!!

    /**
     * Property and file text are captured before deletion so the diffs can show the original.
     */
    val originText = file.text
    val propertyText = parentProperty.text
    val envName = getEnvNameForSecurityProperty(parentProperty)

    val comma = parentProperty
      .siblings(forward = false)
      .find { it.elementType == JsonElementTypes.COMMA }

    comma?.delete()
    parentProperty.delete()

    val originFileCustomDiff = IntentionPreviewInfo.CustomDiff(
      JsonFileType.INSTANCE,
      file.name,
      originText,
      file.text,
    )
    /**
     * The target side always shows a file named http-client.env.json with an empty envName object
     * gaining the property, whichever file the real fix would choose.
     */
    val targetFileCustomDiff = IntentionPreviewInfo.CustomDiff(
      JsonFileType.INSTANCE,
      "http-client.env.json",
      """
        {
          "$envName": {
          }
        }
      """.trimIndent(),
      """
        |{
        |  "$envName": {
        |    $propertyText
        |  }
        |}
      """.trimMargin(),
    )
    return IntentionPreviewInfo.MultiFileDiff(listOf(
      originFileCustomDiff,
      targetFileCustomDiff,
    ))
  }
}
