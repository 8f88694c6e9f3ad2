/*
 * Tests two paths from the back end to local UI. External build system task events are routed
 * through the project's external system host. A run console's tabs and contents come from a
 * back-end layout model. The first test fires events both before and after a subscriber exists,
 * and expects early events to be held for their task id and delivered once a subscriber for that
 * id arrives. The second lets the wrapper fill a layout UI and checks names, components, actions,
 * closability and grid places.
 */
package com.intellij.platform.execution.frontend.split.debugger

import com.intellij.execution.impl.ConsoleViewImpl
import com.intellij.execution.ui.layout.PlaceInGrid
import com.intellij.execution.ui.layout.impl.RunnerLayoutUiImpl
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.platform.execution.frontend.split.ThinClientExternalSystemHost
import com.intellij.platform.execution.frontend.split.console.ThinClientConsoleViewWrapper
import com.jetbrains.codeWithMe.model.BeControl
import com.jetbrains.codeWithMe.model.RunnerLayoutContentModel
import com.jetbrains.codeWithMe.model.RunnerLayoutUiModel
import com.jetbrains.codeWithMe.model.TabDefaultsModel
import com.jetbrains.rd.ide.model.CWMExternalSystemModel
import com.jetbrains.rd.ide.model.ExternalSystemTaskIdModel
import com.jetbrains.rd.ide.model.OnEndArgs
import com.jetbrains.rd.ide.model.OnTaskOutputArgs
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rdclient.client.frontendProjectSession
import com.jetbrains.rdclient.client.protocolModel
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.io.File
import javax.swing.JPanel
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue

/** Tasks of an external build system run by the back end, and a run console laid out by the back end. */
class ThinClientExternalSystemAndConsoleTest {
  @TempDir
  lateinit var dir: File

  @Test
  fun `task events wait for their subscriber, then reach it as they come, and a task is cancelled on the back end`() {
    val project = Project(dir.path)
    val model = project.frontendProjectSession.protocolModel.getOrCreateExtension(CWMExternalSystemModel::class.java)
    val host = project.service<ThinClientExternalSystemHost>()
    val task = ExternalSystemTaskIdModel(11)
    // Two events fire before any subscriber exists, one for task 11 and one for task 12.
    model.onTaskOutput.fire(OnTaskOutputArgs(task, "> Task :compileKotlin", true))
    model.onTaskOutput.fire(OnTaskOutputArgs(ExternalSystemTaskIdModel(12), "> Task :test", true))

    val output = mutableListOf<String>()
    val console = LifetimeDefinition()
    // The subscriber for id 11, living on the console lifetime, gets the earlier event for 11
    // first and then new ones. Task 12's event never reaches it.
    host.onTaskOutput.adviseWithId(console, 11) { output += it.text }
    model.onTaskOutput.fire(OnTaskOutputArgs(task, "BUILD SUCCESSFUL", true))
    assertEquals(listOf("> Task :compileKotlin", "BUILD SUCCESSFUL"), output)

    // The console lifetime ends before the end event fires, so that event has no live subscriber
    // when it arrives.
    console.terminate()
    model.onEnd.fire(OnEndArgs(task))
    val ended = mutableListOf<Long>()
    // A later subscriber for id 11 still receives the end event that fired before it subscribed.
    host.onEnd.adviseWithId(Lifetime.Eternal, 11) { ended += it.id.id }
    assertEquals(listOf(11L), ended)

    val stopped = mutableListOf<Long>()
    model.stopTask.advise(Lifetime.Eternal) { stopped += it }
    // Cancelling task 11 on the host sends the id 11 to the back end's stop call.
    host.cancelTask(11)
    assertEquals(listOf(11L), stopped)
  }

  @Test
  fun `the console wrapper builds its tabs and contents from the back end's layout`() {
    // There are four contents: the console, threads with a component and actions, memory with an
    // unknown grid place and a tab index that has no defaults, and one with no component.
    val layout = RunnerLayoutUiModel(
      listOf(TabDefaultsModel(0, "Console"), TabDefaultsModel(1, "Threads")),
      listOf(RunnerLayoutContentModel("ConsoleContent", "Output", tabIndex = 0, placeInGrid = "center"),
             RunnerLayoutContentModel("Threads", "Threads & Variables", component = BeControl("threads-view"),
                                      actions = BeControl("threads-toolbar"), closable = true, tabIndex = 1, placeInGrid = "left"),
             RunnerLayoutContentModel("Memory", "Memory", component = BeControl("memory-view"), tabIndex = 2, placeInGrid = "nowhere"),
             RunnerLayoutContentModel("Empty", "No component")),
      moveToGridActionEnabled = false)
    val console = ConsoleViewImpl(Project(dir.path), true)
    val ui = RunnerLayoutUiImpl()
    ThinClientConsoleViewWrapper(console, layout, Lifetime.Eternal).buildUi(ui)

    assertEquals("Threads", ui.defaults.getTabText(1))
    // Only three contents appear, because the one without a component is left out. ConsoleContent
    // takes the local console's component.
    assertEquals(listOf("Output", "Threads & Variables", "Memory"), ui.contents.map { it.displayName })
    val (output, threads, memory) = ui.contents.toList()
    assertEquals(console.component, output.component)
    // A back-end control becomes a panel named after it.
    assertEquals("threads-view", (threads.component as JPanel).name)
    // Actions are present only where the model gives them.
    assertTrue(threads.actions != null && memory.actions == null)
    assertTrue(threads.isCloseable)
    assertFalse(output.isCloseable)
    // The place holds the tab index, the grid place and a flag, and threads keeps its left place
    // on tab 1.
    assertEquals(listOf<Any>(1, PlaceInGrid.left, false), ui.getPlace(threads).toList())
    // The unknown place nowhere falls back to center, and tab index 2 is kept even though it has
    // no defaults.
    assertEquals(listOf<Any>(2, PlaceInGrid.center, false), ui.getPlace(memory).toList())
    // The move-to-grid option is carried over from the layout model as false.
    assertFalse(ui.options.isMoveToGridActionEnabled)
  }
}
