package com.intellij.httpClient.http.request

import com.intellij.openapi.actionSystem.DataKey
import javax.swing.JComponent

/** Data the editor panel above a request file gives its actions: the links to anchor their popups at. */
object HttpClientDataKeys {
  /**
   * The names given to DataKey.create identify the keys, so each must differ from every other data
   * key's name.
   */
  @JvmField
  val ADD_REQUEST_TOOLBAR_HYPERLINK_LABEL: DataKey<JComponent> = DataKey.create("http.client.add.request.toolbar.link")

  @JvmField
  val EXAMPLES_TOOLBAR_HYPERLINK_LABEL: DataKey<JComponent> = DataKey.create("http.client.examples.toolbar.link")
}
