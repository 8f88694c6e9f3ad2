// Stand-in for the host IDE's state sent with actions forwarded to the back end: only the members this code calls.
package com.jetbrains.rdclient.actions.cwm

import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.extensions.ExtensionPointName
import com.jetbrains.rd.ide.model.ActionTimestampModel

interface ActionTimestampModelProvider {
  fun createTimestampModel(actionId: String, dataContext: DataContext): ActionTimestampModel?

  companion object {
    private val EP = ExtensionPointName<ActionTimestampModelProvider>("com.intellij.actionTimestampModelProvider")

    /** What the host sends with action [actionId]: the models that the registered providers give. */
    @JvmStatic
    fun collect(actionId: String, dataContext: DataContext): List<ActionTimestampModel> =
      EP.extensionList.mapNotNull { it.createTimestampModel(actionId, dataContext) }
  }
}
