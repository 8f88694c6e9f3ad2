/*
 * A combo box and a "..." button share one DefaultComboBoxModel. The combo box lists the history,
 * and any file set through selectedPath, including one picked by browsing, is added to the model
 * so it can be shown. Setting history rebuilds the model around the current selection.
 */
package com.intellij.httpClient.postman.converter

import com.intellij.httpClient.execution.RestClientBundle
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VfsUtil
import java.awt.BorderLayout
import javax.swing.DefaultComboBoxModel
import javax.swing.JButton
import javax.swing.JComboBox
import javax.swing.JFileChooser
import javax.swing.JPanel

/**
 * A choice of Postman files: the history to pick from, and a button to browse for another file.
 */
internal class HttpClientPostmanComponentBrowseButton(private val project: Project, private val collection: Boolean) :
  JPanel(BorderLayout()) {
  /**
   * The single state behind selectedPath, history and the combo box.
   */
  private val model = DefaultComboBoxModel<PostmanFile>()

  var selectedPath: PostmanFile?
    get() = model.selectedItem as PostmanFile?
    set(value) {
      // getIndexOf compares with equals, so an equal PostmanFile (same file, view and project) is
      // not added twice.
      if (value != null && model.getIndexOf(value) < 0) model.addElement(value)
      model.selectedItem = value
    }

  /**
   * Setting the history keeps the selected file, listed first.
   */
  var history: List<PostmanFile> = emptyList()
    set(value) {
      field = value
      // Read before removeAllElements, which also clears the model's selection.
      val selected = selectedPath
      model.removeAllElements()
      (listOfNotNull(selected) + value).distinct().forEach { model.addElement(it) }
      model.selectedItem = selected
    }

  init {
    add(JComboBox(model), BorderLayout.CENTER)
    add(JButton("...").apply { addActionListener { browse() } }, BorderLayout.EAST)
  }

  private fun browse() {
    // A null basePath opens the chooser in the user's default directory.
    val chooser = JFileChooser(project.basePath)
    chooser.dialogTitle = RestClientBundle.message(
      if (collection) "http.client.postman.converter.choose.collection.title" else "http.client.postman.converter.choose.environment.title")
    // Cancelling leaves the selection as it was.
    if (chooser.showOpenDialog(this) != JFileChooser.APPROVE_OPTION) return
    // refresh = true lets a file not yet in the VFS be found; if it still is not, nothing changes.
    val file = VfsUtil.findFileByIoFile(chooser.selectedFile, true) ?: return
    // Goes through the setter, so the file is added to the model and selected.
    selectedPath = PostmanFile(file, file.path.toView(project.basePath), project)
  }
}
