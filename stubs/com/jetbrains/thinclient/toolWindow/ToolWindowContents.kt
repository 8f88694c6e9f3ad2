// Stand-in for the host IDE's tool-window contents drawn by the back end: only the members this code calls.
package com.jetbrains.thinclient.toolWindow

import com.intellij.openapi.project.Project
import com.intellij.ui.content.Content
import com.intellij.ui.content.ContentFactory
import com.jetbrains.codeWithMe.model.BeControl
import com.jetbrains.rd.ui.bindable.getView
import com.jetbrains.rd.util.lifetime.Lifetime
import java.util.WeakHashMap

private val BE_MODELS = WeakHashMap<Content, BeControl>()

/** A content showing the back-end control [beTab]. */
fun ContentFactory.createToolWindowContent(project: Project, beTab: BeControl, lifetime: Lifetime): Content =
  createContent(beTab.getView(lifetime), beTab.id, false).also { synchronized(BE_MODELS) { BE_MODELS[it] = beTab } }

fun Content.getBeModel(): BeControl? = synchronized(BE_MODELS) { BE_MODELS[this] }
