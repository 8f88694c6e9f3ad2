/*
 * Forwards changes of the rdct.lux.debugger.toolwindow registry flag to the backend by firing the
 * new boolean on the remote registry model of the backend protocol.
 */
package com.intellij.platform.execution.frontend.split.debugger

import com.intellij.ide.impl.ProjectUtil
import com.intellij.openapi.util.registry.RegistryValue
import com.intellij.openapi.util.registry.RegistryValueListener
import com.jetbrains.codeWithMe.model.BooleanRegistryValueModel
import com.jetbrains.codeWithMe.model.remoteRegistryModel
import com.jetbrains.rdclient.services.IdeBackend

class DebuggerRegistryListener : RegistryValueListener {
    override fun afterValueChanged(value: RegistryValue) {
        // Every other registry key is ignored; the listener reacts to this single key.
        if (value.key != "rdct.lux.debugger.toolwindow") {
            return
        }

        val openProjects = ProjectUtil.getActiveProject()
        // The active project is preferred, otherwise the first open one; with no project at all,
        // requireNotNull throws IllegalArgumentException.
        val project = openProjects ?: ProjectUtil.getOpenProjects().firstOrNull()
        requireNotNull(project)

        val remoteRegistryModel = IdeBackend.getInstance(project).protocol.remoteRegistryModel
        remoteRegistryModel.setBooleanValue.fire(BooleanRegistryValueModel(
                "rdct.lux.debugger.toolwindow",
                value.asBoolean()))
    }
}
