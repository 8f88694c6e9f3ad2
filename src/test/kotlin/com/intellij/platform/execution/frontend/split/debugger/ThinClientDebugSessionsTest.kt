/*
 * Tests debug sessions that live on the back end, with the test itself answering calls and filling
 * the maps of the debugger protocol model. Helpers build a thin-client run configuration with a
 * remote id, register it with the run manager, and start it through the runner chosen for the
 * debug tool window. The cases are a start the back end accepts, one it refuses, a session the
 * back end starts on its own, and one that names a known configuration. A local session is
 * expected to appear when a key is added to the sessions map and to stop when the key is removed.
 */
package com.intellij.platform.execution.frontend.split.debugger

import com.intellij.execution.RunManager
import com.intellij.execution.RunnerAndConfigurationSettings
import com.intellij.execution.executors.DefaultDebugExecutor
import com.intellij.execution.runners.AsyncProgramRunner
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.execution.runners.ProgramRunner
import com.intellij.openapi.project.Project
import com.intellij.openapi.wm.ToolWindowId
import com.intellij.platform.execution.frontend.split.configurations.ThinClientRunConfiguration
import com.intellij.xdebugger.XDebuggerManager
import com.intellij.xdebugger.impl.XDebugSessionImpl
import com.jetbrains.codeWithMe.model.BeControl
import com.jetbrains.codeWithMe.model.ClientStartDebuggerSessionResult
import com.jetbrains.codeWithMe.model.CodeWithMeDebuggerModel
import com.jetbrains.codeWithMe.model.CodeWithMeDebuggerSessionModel
import com.jetbrains.codeWithMe.model.DebuggerSessionCommand
import com.jetbrains.codeWithMe.model.SessionTabModel
import com.jetbrains.codeWithMe.model.StartCommandArg
import com.jetbrains.codeWithMe.model.codeWithMeDebuggerModel
import com.jetbrains.rd.ide.model.IconModel
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.RdFault
import com.jetbrains.rdclient.client.frontendProjectSession
import com.jetbrains.rdclient.client.protocolModel
import com.jetbrains.thinclient.services.ThinClientPermissionHost
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.io.File
import java.util.concurrent.TimeUnit
import javax.swing.ImageIcon
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertFalse
import kotlin.test.assertNull
import kotlin.test.assertSame
import kotlin.test.assertTrue

/** Debug sessions of the back end, the test playing the back end on the protocol model. */
class ThinClientDebugSessionsTest {
  @TempDir
  lateinit var dir: File

  /**
   * This is a shortcut to the debugger model on the project's protocol session, whose calls and
   * maps the tests answer and fill.
   */
  private fun backendModel(project: Project): CodeWithMeDebuggerModel = project.frontendProjectSession.protocolModel.codeWithMeDebuggerModel

  /**
   * Wraps a new thin-client configuration in settings and appends it to the project's run
   * settings. The last test relies on this to match a back-end session to it.
   */
  private fun remoteConfiguration(project: Project, name: String, remoteId: String): RunnerAndConfigurationSettings {
    val configuration = ThinClientRunConfiguration(project, name, remoteId)
    return RunnerAndConfigurationSettings { configuration }.also { RunManager.getInstance(project).allSettings += it }
  }

  /**
   * Asks for the runner under the debug tool window id and starts it with the default debug
   * executor. The cast means an async runner is expected, and callers await the result.
   */
  private fun debug(project: Project, settings: RunnerAndConfigurationSettings) =
    (ProgramRunner.getRunner(ToolWindowId.DEBUG, settings.configuration) as AsyncProgramRunner<*>)
      .execute(ExecutionEnvironment(DefaultDebugExecutor.getDebugExecutorInstance(), project, settings.configuration, settings, null))

  @Test
  fun `debugging a back-end configuration sends the start command and shows the session the back end publishes`() {
    val project = Project(dir.path)
    val settings = remoteConfiguration(project, "Server", "remote-7")
    val model = backendModel(project)
    val commands = mutableListOf<StartCommandArg>()
    // The stub records the argument, publishes session 1 carrying the command and configuration
    // ids from that argument, and then reports success.
    model.startCommand.set { arg ->
      commands += arg
      model.sessions[1] = CodeWithMeDebuggerSessionModel("Server (back end)", "global-1", arg.commandId, arg.configurationId)
      ClientStartDebuggerSessionResult(true)
    }

    // The thin-client runner is found for debug, but asking under Run gets no runner.
    assertTrue(ProgramRunner.getRunner(ToolWindowId.DEBUG, settings.configuration) is ThinClientDebugRunner)
    assertNull(ProgramRunner.getRunner("Run", settings.configuration))
    // The descriptor is awaited for up to five seconds, and the non-null assertion fails the test
    // if none comes.
    val descriptor = debug(project, settings).blockingGet(5, TimeUnit.SECONDS)!!

    // The start argument must carry remote-7 and command id 1. Its initial session data is
    // compared with itself, so any value passes.
    assertEquals(StartCommandArg("remote-7", 1, commands.single().initialSessionData), commands.single())
    val session = XDebuggerManager.getInstance(project).getDebugSessions().single() as XDebugSessionImpl
    // The local session takes the configuration's name, Server, not the name the back end
    // published.
    assertEquals("Server", session.sessionName)
    assertSame(session.debugProcess.processHandler, descriptor.processHandler)
    // While the session runs, its published token global-1 is the one returned.
    assertEquals("global-1", ThinClientDebugProcess.obtainToken())

    val sent = mutableListOf<DebuggerSessionCommand>()
    // Listening for commands on the session checks that nothing is sent back when the back end
    // removes it.
    model.sessions.getValue(1).command.advise(Lifetime.Eternal) { sent += it }
    // Removing the key must stop the session and terminate its process, send no command, and clear
    // the token.
    model.sessions.remove(1)
    assertTrue(session.isStopped)
    assertTrue(descriptor.processHandler.isProcessTerminated)
    assertEquals(emptyList(), sent)
    assertNull(ThinClientDebugProcess.obtainToken())
  }

  @Test
  fun `a start the back end refuses gives its reason, and without run access nothing is started`() {
    val project = Project(dir.path)
    val settings = remoteConfiguration(project, "Server", "remote-8")
    // The start call fails with an RdFault that carries the message expected below.
    backendModel(project).startCommand.set { throw RdFault("Configuration remote-8 is gone") }

    // The failure reaches the caller as a RuntimeException with the back end's message, and no
    // session is left behind.
    val error = assertFailsWith<RuntimeException> { debug(project, settings).blockingGet(5, TimeUnit.SECONDS) }
    assertEquals("Configuration remote-8 is gone", error.message)
    assertEquals(0, XDebuggerManager.getInstance(project).getDebugSessions().size)

    // With run access off, no debug runner is offered. The host is obtained without a project, so
    // the finally block turns access back on even if the assertion fails.
    ThinClientPermissionHost.getInstance().runAccess = false
    try {
      assertNull(ProgramRunner.getRunner(ToolWindowId.DEBUG, settings.configuration))
    }
    finally {
      ThinClientPermissionHost.getInstance().runAccess = true
    }
  }

  @Test
  fun `a session the back end starts is mirrored with its name, icon and extra tabs`() {
    val project = Project(dir.path)
    val model = backendModel(project)
    // This session was started by the back end itself, with no command or configuration, and
    // carries the icon model attach.
    val sessionModel = CodeWithMeDebuggerSessionModel("Attached JVM", "global-2", sessionIcon = IconModel("attach"))
    model.sessions[2] = sessionModel

    val session = XDebuggerManager.getInstance(project).getDebugSessions().single() as XDebugSessionImpl
    assertEquals("Attached JVM", session.sessionName)
    assertEquals("attach", (session.icon as ImageIcon).description)
    // Back-end tabs are added as contents of the session tab's layout.
    val contents = session.sessionTab.ui.contentManager
    val memoryTab = SessionTabModel("memory", BeControl("Memory"))
    sessionModel.additionalSessionTabs.tabs.add(SessionTabModel("threads", BeControl("Threads")))
    sessionModel.additionalSessionTabs.tabs.add(memoryTab)
    // Display names come from the controls, not from the tab ids, in the order the tabs were
    // added.
    assertEquals(listOf("Threads", "Memory"), contents.contents.map { it.displayName })

    // Selecting the second content sends its id, memory, back through selectedTab.
    contents.setSelectedContent(contents.contents[1])
    assertEquals("memory", sessionModel.additionalSessionTabs.selectedTab.value)
    // Removing the tab model removes only its own content.
    sessionModel.additionalSessionTabs.tabs.remove(memoryTab)
    assertEquals(listOf("Threads"), contents.contents.map { it.displayName })

    // Removing the key stops the session, and no session remains.
    model.sessions.remove(2)
    assertTrue(session.isStopped)
    assertEquals(0, XDebuggerManager.getInstance(project).getDebugSessions().size)
  }

  @Test
  fun `a back-end session of a known configuration runs in that configuration's environment`() {
    val project = Project(dir.path)
    remoteConfiguration(project, "Worker", "remote-9")
    val model = backendModel(project)
    // The uniqueID remote-9 matches the Worker configuration registered above.
    model.sessions[3] = CodeWithMeDebuggerSessionModel("Worker (back end)", "global-3", uniqueID = "remote-9")

    val session = XDebuggerManager.getInstance(project).getDebugSessions().single()
    // The session takes the configuration's name, Worker, instead of the published name.
    assertEquals("Worker", session.sessionName)
    // The process has already reported its start and the session is running, although no start
    // command was sent.
    assertTrue(session.debugProcess.processHandler.isStartNotified)
    assertFalse(session.isStopped)
  }
}
