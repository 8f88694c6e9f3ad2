/*
 * Edits the file path, request and environment of a configuration through three text fields. Reset
 * copies the settings into the fields, and apply writes them back. The request field shows the
 * identifier, or "#index" for a single request that has none. On apply, "#3" or "3" becomes index
 * 3 with an empty identifier, other text becomes the identifier, and empty text means ALL_IN_FILE.
 */
package com.intellij.httpClient.http.request.run.config

import com.intellij.execution.configurations.RunConfiguration
import com.intellij.openapi.options.SettingsEditor
import com.intellij.openapi.project.Project
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.JTextField
import java.awt.GridLayout

/**
 * Edits the file, the request (identifier or 1-based index) and the environment of a run configuration.
 */
class HttpRequestRunConfigurationEditor(private val project: Project) : SettingsEditor<RunConfiguration>() {
  private val filePath = JTextField()
  private val identifier = JTextField()
  private val environment = JTextField()

  override fun resetEditorFrom(s: RunConfiguration) {
    val settings = (s as HttpRequestRunConfiguration).settings
    filePath.text = settings.filePath.orEmpty()
    // For example, SINGLE_REQUEST with an empty identifier and index 2 shows "#2"; ALL_IN_FILE
    // with no identifier shows an empty field.
    identifier.text = settings.identifier.ifEmpty { if (settings.runType == HttpRequestRunType.SINGLE_REQUEST) "#${settings.index}" else "" }
    environment.text = settings.environment.orEmpty()
  }

  override fun applyEditorTo(s: RunConfiguration) {
    val settings = (s as HttpRequestRunConfiguration).settings
    settings.filePath = filePath.text
    settings.environment = environment.text
    val id = identifier.text.trim()
    // Both "#2" and "2" parse to 2; a name that is not a number parses to null.
    val index = id.removePrefix("#").toIntOrNull()
    settings.runType = if (id.isEmpty()) HttpRequestRunType.ALL_IN_FILE else HttpRequestRunType.SINGLE_REQUEST
    settings.identifier = if (index == null) id else ""
    // When a name is entered, the previous index is kept unchanged.
    if (index != null) settings.index = index
  }

  /**
   * Three rows, each a label beside its field.
   */
  override fun createEditor(): JComponent = JPanel(GridLayout(3, 2)).apply {
    add(JLabel("File:"))
    add(filePath)
    add(JLabel("Request:"))
    add(identifier)
    add(JLabel("Environment:"))
    add(environment)
  }
}
