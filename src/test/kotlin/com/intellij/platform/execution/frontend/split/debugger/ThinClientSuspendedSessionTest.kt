/*
 * Mirrors a back-end debugger session on the front end and drives it through the platform debugger
 * API, as the debugger UI would. Each test publishes the session model under key 5 and sets a
 * suspend context whose stack holds the shared frame and value models. It then reads frames,
 * values, children and evaluation results through the mirrored XDebugSession. Handlers installed
 * on the models answer the front end's requests, and test-side listeners record the commands and
 * arguments that reach the back end. With JUnit's default per-method lifecycle, each test gets
 * fresh models, so handlers set in one test do not carry into another.
 */
package com.intellij.platform.execution.frontend.split.debugger

import com.intellij.openapi.editor.EditorFactory
import com.intellij.openapi.project.Project
import com.intellij.ui.ColoredTextContainer
import com.intellij.ui.SimpleTextAttributes
import com.intellij.xdebugger.XDebugSession
import com.intellij.xdebugger.XDebuggerManager
import com.intellij.xdebugger.evaluation.EvaluationMode
import com.intellij.xdebugger.evaluation.XDebuggerEvaluator
import com.intellij.xdebugger.frame.XExecutionStack
import com.intellij.xdebugger.frame.XFullValueEvaluator
import com.intellij.xdebugger.frame.XStackFrame
import com.intellij.xdebugger.frame.XValue
import com.intellij.xdebugger.frame.XValueMarkerProvider
import com.intellij.xdebugger.frame.XValueModifier
import com.intellij.xdebugger.impl.ui.tree.nodes.XValueNodeImpl
import com.jetbrains.codeWithMe.model.CodeWithMeChildrenListLive
import com.jetbrains.codeWithMe.model.CodeWithMeDebuggerSessionModel
import com.jetbrains.codeWithMe.model.CodeWithMeEvaluateArg
import com.jetbrains.codeWithMe.model.CodeWithMeExecutionStackModel
import com.jetbrains.codeWithMe.model.CodeWithMeSourcePositionModel
import com.jetbrains.codeWithMe.model.CodeWithMeStackFrameModel
import com.jetbrains.codeWithMe.model.CodeWithMeSuspendContextModel
import com.jetbrains.codeWithMe.model.CodeWithMeValueGroupModel
import com.jetbrains.codeWithMe.model.CodeWithMeValueModel
import com.jetbrains.codeWithMe.model.CodeWithMeValuePropertiesLive
import com.jetbrains.codeWithMe.model.CodeWithMeValuePropertiesModel
import com.jetbrains.codeWithMe.model.ColoredTextModel
import com.jetbrains.codeWithMe.model.ColoredTextPartModel
import com.jetbrains.codeWithMe.model.DebuggerSessionCommand
import com.jetbrains.codeWithMe.model.FramePresentationModel
import com.jetbrains.codeWithMe.model.FullValueEvaluator
import com.jetbrains.codeWithMe.model.FullValueEvaluatorResult
import com.jetbrains.codeWithMe.model.GetExpressionInfoAtOffsetArg
import com.jetbrains.codeWithMe.model.ValueChildrenBatch
import com.jetbrains.codeWithMe.model.codeWithMeDebuggerModel
import com.jetbrains.rd.ide.model.RdFileId
import com.jetbrains.rd.ide.model.RdTextRange
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.RdFault
import com.jetbrains.rdclient.client.frontendProjectSession
import com.jetbrains.rdclient.client.protocolModel
import com.jetbrains.thinclient.fs.ThinClientVirtualFile
import com.jetbrains.thinclient.services.ThinClientPermissionHost
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.io.File
import java.util.concurrent.TimeUnit
import javax.swing.Icon
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertNull
import kotlin.test.assertTrue

/** A back-end session suspended at a breakpoint, browsed and evaluated the way the debugger UI does. */
class ThinClientSuspendedSessionTest {
  @TempDir
  lateinit var dir: File

  /**
   * An int value "42" that can be marked; the marker test relies on canMarkValue being true.
   */
  private val count = CodeWithMeValueModel("count", CodeWithMeValuePropertiesModel("int", "42", false, canMarkValue = true))
  /**
   * Carries no properties model here; the children test installs live properties, children and a
   * full value evaluator on it.
   */
  private val items = CodeWithMeValueModel("items")
  /**
   * A value group listed first among the locals; its children are installed by the children test.
   */
  private val statics = CodeWithMeValueGroupModel("Static members", comment = "of Main")
  private val topFrameModel = CodeWithMeStackFrameModel(
    FramePresentationModel(ColoredTextModel(listOf(ColoredTextPartModel("main", bold = true), ColoredTextPartModel(", Main.kt:12"))),
                           tooltipText = "Main.main"),
    CodeWithMeSourcePositionModel(RdFileId(3), "Main.kt", 11, 0)).apply {
    // Locals come back as group, count, items, and the tests reach them by index 0, 1 and 2.
    computeLocals.set { listOf(statics, count, items) }
  }
  /**
   * The caller frame has no source position.
   */
  private val callerModel = CodeWithMeStackFrameModel(FramePresentationModel(ColoredTextModel(listOf(ColoredTextPartModel("run")))), null)
  /**
   * The stack's top frame is topFrameModel, which is the frame the session reports as current.
   */
  private val stackModel = CodeWithMeExecutionStackModel("main thread", topFrameModel).apply {
    // Drops the first firstFrameIndex frames: with index 1 only callerModel remains, which is why
    // the stack test sees just "run".
    computeFrames.set { listOf(topFrameModel, callerModel).drop(it.firstFrameIndex) }
  }

  /** A session the back end started and suspended in [topFrameModel]. */
  private fun suspendedSession(): Pair<XDebugSession, CodeWithMeDebuggerSessionModel> {
    // Each call builds a new project on the temporary directory, so sessions from earlier calls
    // are not visible here.
    val project = Project(dir.path)
    val sessionModel = CodeWithMeDebuggerSessionModel("App", "global-5")
    // The entry is published before it is suspended; the suspend context below is set on the
    // already-published model.
    project.frontendProjectSession.protocolModel.codeWithMeDebuggerModel.sessions[5] = sessionModel
    sessionModel.suspendContext.set(CodeWithMeSuspendContextModel(stackModel, listOf(stackModel)))
    // single() fails unless exactly one mirrored session exists, which confirms that this mode
    // mirrors back-end sessions.
    return XDebuggerManager.getInstance(project).getDebugSessions().single() to sessionModel
  }

  /**
   * Expands the node and reads its children right away, so it relies on the children being filled
   * by the time computeChildren returns.
   */
  private fun children(node: XValueNodeImpl): List<XValueNodeImpl> = node.also { it.computeChildren() }.children

  @Test
  fun `the suspended session shows the stack, its frames and the frame's locals and groups`() {
    val (session, sessionModel) = suspendedSession()
    assertTrue(session.isSuspended)
    val frame = session.currentStackFrame!!
    val position = frame.sourcePosition!!
    assertEquals(RdFileId(3), (position.file as ThinClientVirtualFile).fileId)
    assertEquals(11, position.line)

    val text = StringBuilder()
    var tooltip: String? = null
    frame.customizePresentation(object : ColoredTextContainer {
      // Each fragment is followed by its style number, so bold "main" gives "main1" and plain ",
      // Main.kt:12" gives ", Main.kt:120".
      override fun append(fragment: String, attributes: SimpleTextAttributes) { text.append(fragment).append(attributes.style) }
      override fun setIcon(icon: Icon?) {}
      override fun setToolTipText(text: String?) { tooltip = text }
    })
    assertEquals("main1, Main.kt:120", text.toString())
    assertEquals("Main.main", tooltip)

    val stack = session.suspendContext!!.activeExecutionStack!!
    assertEquals("main thread", stack.displayName)
    val frames = mutableListOf<XStackFrame>()
    // Starting at frame index 1 skips the top frame, which the session already holds as the
    // current frame.
    stack.computeStackFrames(1, object : XExecutionStack.XStackFrameContainer {
      override fun addStackFrames(stackFrames: List<XStackFrame>, last: Boolean) { frames += stackFrames }
      override fun errorOccurred(errorMessage: String) = error(errorMessage)
    })
    // The one remaining frame's equality object equals its presentation text "run".
    assertEquals(listOf<Any?>("run"), frames.map { it.equalityObject })

    // A root node built on the frame lists the frame's locals in the order the model returns them.
    val locals = children(XValueNodeImpl(null, null, frame))
    assertEquals(listOf("Static members", "count", "items"), locals.map { it.name })
    val countNode = locals[1].also { it.computePresentation() }
    // Type and raw value come straight from count's properties model.
    assertEquals("int" to "42", countNode.type to countNode.rawValue)

    val resumed = mutableListOf<DebuggerSessionCommand>()
    // Records every command the front end sends for this session, in order.
    sessionModel.command.advise(Lifetime.Eternal) { resumed += it }
    // Resume only sends the command; the session counts as suspended until the back end clears the
    // suspend context.
    session.resume()
    assertEquals(listOf(DebuggerSessionCommand.Resume), resumed)
    sessionModel.suspendContext.set(null)
    assertFalse(session.isSuspended)
    // Stop appends a Stop command after Resume and leaves the process handler terminated.
    session.stop()
    assertEquals(listOf(DebuggerSessionCommand.Resume, DebuggerSessionCommand.Stop), resumed)
    assertTrue(session.debugProcess.processHandler.isProcessTerminated)
  }

  @Test
  fun `a value's properties, live children with load more, and full value come from the back end`() {
    val (session, _) = suspendedSession()
    // A single live list is shared: the back-end handler returns it and the test appends batches
    // to it.
    val live = CodeWithMeChildrenListLive()
    // The raw value "size = 3" shown on the node comes from this live properties value.
    items.computeObjectPropertiesLive.set { CodeWithMeValuePropertiesLive().apply { value.set(CodeWithMeValuePropertiesModel("List", "size = 3", true)) } }
    items.fullValueEvaluator.set(FullValueEvaluator("Show all", false).apply { startEvaluation.set { FullValueEvaluatorResult("[1, 2, 3]", null) } })
    // The first request for children delivers a batch holding only "[0]".
    items.computeChildrenLive.set { live.apply { children.add(ValueChildrenBatch(listOf(CodeWithMeValueModel("[0]")))) } }
    // Each request for the next children appends a batch with "[1]" and "[2]".
    live.getNextChildren.advise(Lifetime.Eternal) { live.children.add(ValueChildrenBatch(listOf(CodeWithMeValueModel("[1]"), CodeWithMeValueModel("[2]")))) }
    statics.computeChildren.set { listOf(CodeWithMeValueModel("VERSION")) }

    val locals = children(XValueNodeImpl(null, null, session.currentStackFrame!!))
    // Expanding the group at index 0 yields its one child, "VERSION".
    assertEquals(listOf("VERSION"), children(locals[0]).map { it.name })
    val itemsNode = locals[2].also { it.computePresentation() }
    assertEquals("size = 3", itemsNode.rawValue)
    assertTrue(itemsNode.hasChildren())

    // The link text and the full value both come from the back end's evaluator model.
    val evaluator = itemsNode.fullValueEvaluator!!
    assertEquals("Show all", evaluator.linkText)
    var fullValue: String? = null
    evaluator.startEvaluation(object : XFullValueEvaluator.XFullValueEvaluationCallback {
      override fun evaluated(value: String) { fullValue = value }
      override fun errorOccurred(errorMessage: String) = error(errorMessage)
    })
    assertEquals("[1, 2, 3]", fullValue)

    assertEquals(listOf("[0]"), children(itemsNode).map { it.name })
    // Once tooManyChildren fires, the node offers a loadMore action; running it requests the next
    // batch, which is appended after "[0]".
    live.tooManyChildren.fire(2)
    itemsNode.loadMore!!.run()
    assertEquals(listOf("[0]", "[1]", "[2]"), itemsNode.children.map { it.name })
  }

  @Test
  fun `set value and mark object go to the back end, and their faults come back as errors`() {
    val (session, _) = suspendedSession()
    val countNode = children(XValueNodeImpl(null, null, session.currentStackFrame!!))[1].also { it.computePresentation() }
    // The node's container is cast to XValue to reach its modifier and the marker provider.
    val value = countNode.valueContainer as XValue
    val assigned = mutableListOf<String>()
    // "-1" raises an RdFault; any other text is recorded and the handler returns null.
    count.setValue.set { if (it == "-1") throw RdFault("count must not be negative") else { assigned += it; null } }

    val provider = session.debugProcess.editorsProvider
    val project = session.project
    // Builds an expression from a fresh document holding the given text, as an expression-mode
    // editor would.
    fun expression(text: String) = provider.createExpression(project, EditorFactory.getInstance().createDocument(text), null, EvaluationMode.EXPRESSION)
    val outcomes = mutableListOf<String>()
    val callback = object : XValueModifier.XModificationCallback {
      override fun valueModified() { outcomes += "modified" }
      override fun errorOccurred(errorMessage: String) { outcomes += errorMessage }
    }
    value.modifier!!.setValue(expression("43"), callback)
    value.modifier!!.setValue(expression("-1"), callback)
    assertEquals(listOf("43"), assigned)
    // The fault's message reaches the callback through errorOccurred, and the failed assignment is
    // not recorded.
    assertEquals(listOf("modified", "count must not be negative"), outcomes)

    val marks = mutableListOf<String>()
    // markValue records its argument; unmarkValue records its argument and returns null.
    count.markValue.set { marks += "mark $it" }
    count.unmarkValue.set { marks += "unmark $it"; null }
    @Suppress("UNCHECKED_CAST")
    val markers = session.debugProcess.createValueMarkerProvider() as XValueMarkerProvider<XValue, Int>
    assertTrue(markers.canMark(value))
    // The mark resolves to marker 0 within five seconds; the time bound makes a promise that never
    // completes fail the test instead of hanging it.
    assertEquals(0, markers.markValueAsync(value).blockingGet(5, TimeUnit.SECONDS))
    assertEquals(0, markers.getMarker(value))
    // Unmarking with marker 0 removes it, so getMarker then answers null.
    markers.unmarkValueAsync(value, 0).blockingGet(5, TimeUnit.SECONDS)
    assertNull(markers.getMarker(value))
    // The back end receives the same marker 0 for both the mark and the unmark.
    assertEquals(listOf("mark 0", "unmark 0"), marks)
  }

  @Test
  fun `an expression is evaluated by the back end in the frame, and a fault shows as an error`() {
    val (session, _) = suspendedSession()
    val requests = mutableListOf<CodeWithMeEvaluateArg>()
    // Records every request; "missing" raises an RdFault, and any other expression yields an int
    // "84".
    topFrameModel.evaluateExpression.set {
      requests += it
      if (it.expression.expression == "missing") throw RdFault("Cannot find local variable 'missing'")
      CodeWithMeValueModel("result", CodeWithMeValuePropertiesModel("int", "84", false))
    }
    // The evaluator belongs to the top frame, so requests carry that frame's position.
    val evaluator = session.currentStackFrame!!.evaluator!!
    val results = mutableListOf<String>()
    val callback = object : XDebuggerEvaluator.XEvaluationCallback {
      override fun evaluated(result: XValue) {
        val node = XValueNodeImpl(null, "result", result).also { it.computePresentation() }
        results += node.rawValue!!
      }
      override fun errorOccurred(errorMessage: String) { results += errorMessage }
    }
    evaluator.evaluate("count * 2", callback, null)
    evaluator.evaluate("missing", callback, null)
    // Results arrive in call order: the value's raw text, then the fault message.
    assertEquals(listOf("84", "Cannot find local variable 'missing'"), results)
    assertEquals("count * 2", requests[0].expression.expression)
    assertEquals(11, requests[0].sourcePosition!!.line)

    // Without write access the evaluation is refused on the front end; the finally block restores
    // access on the shared permission host even if evaluate throws.
    ThinClientPermissionHost.getInstance().writeAccess = false
    try {
      evaluator.evaluate("count", callback, null)
    }
    finally {
      ThinClientPermissionHost.getInstance().writeAccess = true
    }
    // Still two requests: the third evaluation never reached the back end.
    assertEquals(2, requests.size)
    assertEquals("Evaluation is not allowed without write access", results.last())

    val provider = session.debugProcess.editorsProvider
    val typed = provider.createExpression(session.project, EditorFactory.getInstance().createDocument("count * 2"), null, EvaluationMode.EXPRESSION)
    // The document is created for the current position, as the evaluation editor would create it.
    val document = provider.createDocument(session.project, typed, session.currentPosition, EvaluationMode.EXPRESSION)
    // The handler returns the range 0 to 5 only for offsets below 5 and null otherwise.
    topFrameModel.getExpressionInfoAtOffset.set { arg: GetExpressionInfoAtOffsetArg -> RdTextRange(0, 5).takeIf { arg.offset < 5 } }
    // Offset 2 falls below 5 and gets the range 0 to 5; offset 7 gets null, and the async result
    // is null too.
    val info = evaluator.getExpressionInfoAtOffsetAsync(session.project, document, 2, false).blockingGet(5, TimeUnit.SECONDS)
    assertEquals(0 to 5, info!!.textRange.startOffset to info.textRange.endOffset)
    assertNull(evaluator.getExpressionInfoAtOffsetAsync(session.project, document, 7, false).blockingGet(5, TimeUnit.SECONDS))
  }
}
