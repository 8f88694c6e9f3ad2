/*
 * Shows a modal dialog where the user picks a Postman collection file and, optionally, an
 * environment file, then hands both to ConvertPostmanCollectionService on OK. createCenterPanel,
 * run from init(), builds both browse fields and fills their histories from the candidate list. It
 * preselects the collection as the passed file, else the first match, and the environment via
 * findMostSuitableEnv. doValidate checks the kinds of the chosen files, and the environment choice
 * counts only while its checkbox is ticked.
 */
package com.intellij.httpClient.postman.converter

import com.intellij.httpClient.execution.RestClientBundle
import com.intellij.httpClient.postman.converter.action.ConvertPostmanCollectionService
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.ui.components.JBCheckBox
import com.intellij.ui.dsl.builder.Align
import com.intellij.ui.dsl.builder.Cell
import com.intellij.ui.dsl.builder.panel
import com.intellij.ui.layout.selected

import javax.swing.JButton
import javax.swing.JComponent

internal class PostmanConvertDialog(
  private val project: Project,
  projectPostmanFiles: List<PostmanFile>,
  private val collectionVirtualFile: VirtualFile? = null,
) : DialogWrapper(project) {
  private lateinit var postmanFilePathField: HttpClientPostmanComponentBrowseButton
  private lateinit var postmanEnvFilePathField: HttpClientPostmanComponentBrowseButton
  private lateinit var envCheckbox: Cell<JBCheckBox>
  /**
   * Without supplied files, falls back to one entry built from the project file and base path, or
   * to none if either is null.
   */
  private val possibleCollectionFiles = projectPostmanFiles.ifEmpty {
    val rootDir = project.projectFile
    val view = project.basePath
    if (rootDir != null && view != null) listOf(PostmanFile(rootDir, view, project)) else emptyList()
  }

  init {
    setOKButtonText(RestClientBundle.message("http.client.postman.converter.convert.dialog.button.text"))
    title = RestClientBundle.message("http.client.postman.converter.convert.dialog.title")
    // init() calls createCenterPanel, which assigns the lateinit fields that the other overrides
    // read.
    init()
  }

  override fun doOKAction() {
    // An environment is passed only when the checkbox is ticked and a path is chosen; otherwise
    // conversion runs with null.
    val environmentFile = if (envCheckbox.component.isSelected) {
      postmanEnvFilePathField.selectedPath?.virtualFile
    }
    else {
      null
    }
    postmanFilePathField.selectedPath?.virtualFile?.let {
      project.service<ConvertPostmanCollectionService>().convert(it, environmentFile)
    }
    // The dialog closes even if no collection path resolved and nothing was converted.
    super.doOKAction()
  }

  override fun createCenterPanel(): JComponent {
    return panel {
      row {
        label(RestClientBundle.message("http.client.postman.converter.convert.dialog.label.text"))
      }
      row {
        postmanFilePathField = HttpClientPostmanComponentBrowseButton(project, true)
        val history = possibleCollectionFiles.filter { project.isPostmanCollectionFile(it.virtualFile) }
        val selectedPath = collectionVirtualFile?.run {
          PostmanFile(this, this.path.toView(project.basePath), project)
        } ?: history.firstOrNull()

        if (selectedPath != null) postmanFilePathField.selectedPath = selectedPath
        postmanFilePathField.history = history
        cell(postmanFilePathField).align(Align.FILL)
      }
      row {
        envCheckbox = checkBox(RestClientBundle.message("http.client.postman.converter.convert.dialog.checkbox.text"))
      }
      row {
        postmanEnvFilePathField = HttpClientPostmanComponentBrowseButton(project, false)
        val history = possibleCollectionFiles.filter { project.isPostmanEnvironmentFile(it.virtualFile) }
        // Must follow the collection row, because findMostSuitableEnv reads the
        // postmanFilePathField.selectedPath set there.
        val suitableEnv = findMostSuitableEnv(collectionVirtualFile, history)

        if (suitableEnv != null) postmanEnvFilePathField.selectedPath = suitableEnv
        postmanEnvFilePathField.history = history
        cell(postmanEnvFilePathField).align(Align.FILL)
      }.enabledIf(envCheckbox.component.selected)
    }.withPreferredWidth(600).withMinimumWidth(20)
  }

  /**
   * Picks in order: an environment whose name starts with the collection name, then one in the
   * selected collection's directory, then the first candidate, else null. For example,
   * Shop.postman_collection.json gives the prefix Shop, which matches
   * Shop.postman_environment.json; a name without .postman_collection keeps the whole name as the
   * prefix.
   */
  private fun findMostSuitableEnv(
    collectionVirtualFile: VirtualFile?,
    history: List<PostmanFile>,
  ): PostmanFile? {
    collectionVirtualFile?.let { collectionFile ->
      val collectionName = collectionFile.name.substringBefore(".postman_collection")
      val collectionFileEnv = history.find { it.virtualFile.name.startsWith(collectionName) }
      if (collectionFileEnv != null) {
        return collectionFileEnv
      }
    }
    postmanFilePathField.selectedPath?.let { selectedPath ->
      val directory = selectedPath.virtualFile.parent
      history.find { it.virtualFile.parent == directory }?.let { return it }
    }
    return history.firstOrNull()
  }

  override fun doValidate(): ValidationInfo? {
    // With no collection chosen there is nothing to report, and the base validation is skipped.
    val selectedPath = postmanFilePathField.selectedPath ?: return null
    val virtualFile = selectedPath.virtualFile

    if (!project.isPostmanFile(virtualFile)) {
      return ValidationInfo(RestClientBundle.message(
        "http.client.postman.converter.convert.dialog.validation.error.invalid.collection.file.text", virtualFile))
    }
    // An invalid environment blocks OK only while the checkbox is ticked.
    if (envCheckbox.component.isSelected) {
      postmanEnvFilePathField.selectedPath?.virtualFile?.let {
        if (!project.isPostmanEnvironmentFile(it)) {
          return ValidationInfo(RestClientBundle.message(
            "http.client.postman.converter.convert.dialog.validation.error.invalid.environment.file.text", it))
        }
      }
    }

    return super.doValidate()
  }

  override fun getHelpId(): String {
    return "https://plugins.jetbrains.com/plugin/22438-import-from-postman-collections/getting-started#exporting-collections-from-postman"
  }

  override fun setHelpTooltip(helpButton: JButton) {
    helpButton.toolTipText = RestClientBundle.message("http.client.postman.converter.dialog.help.tooltip")
  }
}
