/*
 * Checks that, with both lux switches on, a debugger session the back end publishes in the
 * protocol model produces no local debug session. It also checks that the run-to-cursor service
 * takes its inlay visibility and execution position from the back end's light suspend context. The
 * test sets both switches first, then writes the model, then queries the manager and the service.
 */
package com.intellij.platform.execution.frontend.split.debugger

import com.intellij.openapi.project.Project
import com.intellij.openapi.util.registry.Registry
import com.intellij.xdebugger.XDebuggerManager
import com.intellij.xdebugger.impl.DefaultRunToCursorService
import com.jetbrains.codeWithMe.model.CodeWithMeDebuggerSessionModel
import com.jetbrains.codeWithMe.model.LightSuspendContextModel
import com.jetbrains.codeWithMe.model.codeWithMeDebuggerModel
import com.jetbrains.rd.ide.model.RdFileId
import com.jetbrains.rdclient.client.frontendProjectSession
import com.jetbrains.rdclient.client.protocolModel
import com.jetbrains.thinclient.fs.ThinClientVirtualFileManager
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.io.File
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue

/** The lux mode, where the back end draws the debugger's tool window itself. */
class ThinClientLuxModeTest {
  /**
   * JUnit fills this with a fresh temporary directory for each test, and its path becomes the
   * project's base path.
   */
  @TempDir
  lateinit var dir: File

  @Test
  fun `in lux mode back-end sessions are not mirrored and run to cursor follows the back end's suspend position`() {
    val project = Project(dir.path)
    // Lux mode is switched on both through this system property and through the registry key
    // below.
    System.setProperty("thinclient.lux.debug.session.tabs", "true")
    Registry.get("rdct.lux.debugger.toolwindow").setValue(true)
    val model = project.frontendProjectSession.protocolModel.codeWithMeDebuggerModel
    // A session entry under key 1 is published; a mirrored session would show up in
    // getDebugSessions, so the count of 0 shows it was not mirrored.
    model.sessions[1] = CodeWithMeDebuggerSessionModel("App", "global-1")
    assertEquals(0, XDebuggerManager.getInstance(project).getDebugSessions().size)

    val runToCursor = project.getService(DefaultRunToCursorService::class.java)
    // The file with id 2 is the same one the suspend context names below, so the position checks
    // compare against it.
    val file = ThinClientVirtualFileManager.getInstance().getVirtualFile(RdFileId(2))
    // No light suspend context has been set yet, so no inlay is shown.
    assertFalse(runToCursor.shouldShowInlay())
    model.lightSuspendContext.set(LightSuspendContextModel(onBreakpoint = true, currentFile = RdFileId(2), currentLine = 17))
    assertTrue(runToCursor.shouldShowInlay())
    assertTrue(runToCursor.isAtExecution(file, 17))
    assertFalse(runToCursor.isAtExecution(file, 18))
    assertFalse(runToCursor.isAtExecution(ThinClientVirtualFileManager.getInstance().getVirtualFile(RdFileId(3)), 17))
  }
}
