package com.intellij.platform.execution.frontend.split.debugger

import com.intellij.openapi.editor.EditorFactory
import com.intellij.openapi.project.Project
import com.intellij.platform.execution.frontend.split.debugger.breakpoint.ThinClientBreakpointProperties
import com.intellij.platform.execution.frontend.split.debugger.breakpoint.ThinClientCustomBreakpointType
import com.intellij.platform.execution.frontend.split.debugger.breakpoint.ThinClientLineBreakpointType
import com.intellij.xdebugger.XDebuggerManager
import com.intellij.xdebugger.XDebuggerUtil
import com.intellij.xdebugger.breakpoints.XBreakpointType
import com.intellij.xdebugger.breakpoints.XLineBreakpoint
import com.intellij.xdebugger.evaluation.EvaluationMode
import com.jetbrains.codeWithMe.model.BreakpointConditionInfo
import com.jetbrains.codeWithMe.model.BreakpointTypeModelBase
import com.jetbrains.codeWithMe.model.CanPutAtArgs
import com.jetbrains.codeWithMe.model.CodeWithMeExpressionModel
import com.jetbrains.codeWithMe.model.LineBreakpointTypeModel
import com.jetbrains.codeWithMe.model.codeWithMeBreakpointsModel
import com.jetbrains.rd.ide.model.IconModel
import com.jetbrains.rd.ide.model.RdFileId
import com.jetbrains.rd.platform.getRdProjectId
import com.jetbrains.rdclient.client.frontendProjectSession
import com.jetbrains.rdclient.client.protocolModel
import com.jetbrains.rdclient.document.FrontendDocumentHost
import com.jetbrains.rdclient.document.getEditorSynchronizer
import com.jetbrains.thinclient.fs.ThinClientVirtualFileManager
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.io.File
import java.util.concurrent.TimeUnit
import javax.swing.ImageIcon
import kotlin.test.assertEquals
import kotlin.test.assertNotNull
import kotlin.test.assertNull
import kotlin.test.assertTrue

/** Breakpoint types published by the back end, and line breakpoints placed on back-end files. */
class ThinClientBreakpointsTest {
  @TempDir
  lateinit var dir: File

  @Test
  fun `back-end types become local types, a line breakpoint takes the type the back end picks, its condition editor is shared`() {
    val project = Project(dir.path)
    val model = project.frontendProjectSession.protocolModel.codeWithMeBreakpointsModel
    val javaException = BreakpointTypeModelBase("java-exception", "Java Exception Breakpoints")
    // The Java line type brings its own enabled icon, while the Kotlin one leaves the icon unset
    // and turns suspend-thread support on.
    model.breakpointTypes.add(LineBreakpointTypeModel("java-line", "Java Line Breakpoints", enabledIcon = IconModel("java-enabled")))
    model.breakpointTypes.add(LineBreakpointTypeModel("kotlin-line", "Kotlin Line Breakpoints", isSuspendThreadSupported = true))
    // This type is kept in a variable so the same instance can be removed at the end.
    model.breakpointTypes.add(javaException)

    // Only instances of the two thin-client type classes are kept, so other registered types do
    // not enter the comparisons.
    fun types() = XBreakpointType.EXTENSION_POINT_NAME.point.extensionList.filter { it is ThinClientLineBreakpointType || it is ThinClientCustomBreakpointType }
    // Ids come back in the order the models were added, with line and exception types together.
    assertEquals(listOf("java-line", "kotlin-line", "java-exception"), types().map { it.id })
    // Destructuring takes the first two line types by order: java-line, then kotlin-line.
    val (javaLine, kotlinLine) = types().filterIsInstance<ThinClientLineBreakpointType>()
    // Each back-end line type gets its own class, not only its own instance.
    assertTrue(javaLine.javaClass != kotlinLine.javaClass)
    assertEquals("java-enabled", (javaLine.enabledIcon as ImageIcon).description)
    // Without an icon model, the enabled icon falls back to one described as breakpoint.enabled.
    assertEquals("breakpoint.enabled", (kotlinLine.enabledIcon as ImageIcon).description)
    assertTrue(kotlinLine.isSuspendThreadSupported)

    val asked = mutableListOf<CanPutAtArgs>()
    model.getCanPutAtTypes.set { asked += it; if (it.line == 4) listOf("kotlin-line") else emptyList() }
    // The virtual file stands for back-end file id 9, so every question sent carries RdFileId(9).
    val file = ThinClientVirtualFileManager.getInstance().getVirtualFile(RdFileId(9))
    // Each toggle is awaited for up to five seconds, so both calls have reached the stub before
    // the check.
    XDebuggerUtil.getInstance().toggleLineBreakpoint(project, file, 4).blockingGet(5, TimeUnit.SECONDS)
    XDebuggerUtil.getInstance().toggleLineBreakpoint(project, file, 20).blockingGet(5, TimeUnit.SECONDS)
    assertEquals(listOf(CanPutAtArgs(RdFileId(9), 4), CanPutAtArgs(RdFileId(9), 20)), asked)
    @Suppress("UNCHECKED_CAST")
    val breakpoint = XDebuggerManager.getInstance(project).breakpointManager.allBreakpoints.single() as XLineBreakpoint<ThinClientBreakpointProperties>
    assertEquals("kotlin-line" to 4, breakpoint.type.id to breakpoint.line)

    val provider = breakpoint.type.getEditorsProvider(breakpoint, project)!!
    // The typed text retries > 3 becomes the expression that the condition info must carry, in
    // mode EXPRESSION.
    val typed = provider.createExpression(project, EditorFactory.getInstance().createDocument("retries > 3"), null, EvaluationMode.EXPRESSION)
    val document = provider.createDocument(project, typed, breakpoint.sourcePosition, EvaluationMode.EXPRESSION)
    // The condition document must carry exactly one extension, and it must be the condition info.
    val info = FrontendDocumentHost.getInstance(project.frontendProjectSession.appSession).getExtensions(document).single() as BreakpointConditionInfo
    // The expected info holds the project id, the expression with a null second field and mode
    // EXPRESSION, the number 1, and the breakpoint's position as a model.
    assertEquals(BreakpointConditionInfo(project.getRdProjectId(), CodeWithMeExpressionModel("retries > 3", null, "EXPRESSION"), 1,
                                         breakpoint.sourcePosition!!.toModel()), info)
    // An editor on the condition document gets a synchronizer, while one on a plain document does
    // not.
    assertNotNull(EditorFactory.getInstance().createEditor(document).getEditorSynchronizer())
    assertNull(EditorFactory.getInstance().createEditor(EditorFactory.getInstance().createDocument("x")).getEditorSynchronizer())

    // Removing the same instance drops the exception type and leaves both line types in their
    // order.
    model.breakpointTypes.remove(javaException)
    assertEquals(listOf("java-line", "kotlin-line"), types().map { it.id })
  }
}
