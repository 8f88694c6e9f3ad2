package com.intellij.platform.execution.frontend.split.debugger

import com.intellij.execution.process.ProcessHandler
import com.intellij.execution.ui.RunnerLayoutUi
import com.intellij.xdebugger.XDebugProcess
import com.intellij.xdebugger.XDebugSession
import com.intellij.xdebugger.breakpoints.XBreakpointHandler
import com.intellij.xdebugger.evaluation.XDebuggerEditorsProvider
import com.intellij.xdebugger.frame.XExecutionStack
import com.intellij.xdebugger.frame.XSuspendContext
import com.intellij.xdebugger.frame.XValueMarkerProvider
import com.intellij.xdebugger.ui.XDebugTabLayouter
import com.jetbrains.codeWithMe.model.CodeWithMeDebuggerSessionModel
import com.jetbrains.codeWithMe.model.CodeWithMeSuspendContextModel
import com.jetbrains.codeWithMe.model.DebuggerSessionCommand
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicBoolean

/**
 * The local debug process of a session that runs on the back end: the session shows the stacks of the back end's
 * suspend context, and resume, pause, steps and stop are sent to the back end as commands of the session model.
 */
internal class ThinClientDebugProcess(
  session: XDebugSession,
  private val lifetime: Lifetime,
  val sessionModel: CodeWithMeDebuggerSessionModel,
) : XDebugProcess(session) {

  companion object {
    /**
     * In start order, so the last entry is the newest live session. Copy-on-write lets obtainToken
     * read it without locking while sessions start and end.
     */
    private val liveProcesses = CopyOnWriteArrayList<ThinClientDebugProcess>()

    /**
     * The token of the latest live back-end session (its global id), or null when no such session runs; actions
     * forwarded to the back end carry debugger state only while there is one.
     */
    fun obtainToken(): Any? = liveProcesses.lastOrNull()?.sessionModel?.globalSessionId
  }

  /** The layout of the session's tab, known once the tab is built. */
  var sessionTabUi: RunnerLayoutUi? = null
    private set

  private val editorsProvider = object : ThinClientEditorsProviderBase(Kind.Watch) {}
  /**
   * Handed to BreakPointsHandlerKeeper in init. Copy-on-write so getBreakpointHandlers copies a
   * consistent snapshot.
   */
  private val breakpointHandlers = CopyOnWriteArrayList<ThinClientBreakpointHandler>()
  private val processHandler = ThinClientProcessHandler()
  /**
   * Lifetime of the current suspend context. It is null while running and is ended when the back
   * end resumes or reports a new context.
   */
  private var suspendLifetime: LifetimeDefinition? = null
  /**
   * Guards the Stop command so that it is fired at most once.
   */
  private val stopSent = AtomicBoolean()

  init {
    liveProcesses += this
    // When the back-end session ends, the session leaves the live list, the open suspend context's
    // stacks are released, and the handler reports exit code 0.
    lifetime.onTermination {
      liveProcesses -= this
      suspendLifetime?.terminate()
      processHandler.terminated()
    }
    BreakPointsHandlerKeeper.keepBreakpointHandlers(breakpointHandlers, lifetime)
  }

  override fun sessionInitialized() {
    // Each update first ends the previous context's lifetime, so the stacks of an old stop do not
    // outlive it. A null context means the back end runs again.
    sessionModel.suspendContext.advise(lifetime) { context ->
      suspendLifetime?.terminate()
      if (context == null) {
        suspendLifetime = null
        session.sessionResumed()
      }
      else {
        // Nested in the session lifetime, so it also ends when the whole session ends.
        val contextLifetime = lifetime.createNested().also { suspendLifetime = it }
        session.positionReached(ThinClientSuspendContext(contextLifetime, context))
      }
    }
  }

  override fun getEditorsProvider(): XDebuggerEditorsProvider = editorsProvider

  override fun getBreakpointHandlers(): Array<XBreakpointHandler<*>> = breakpointHandlers.toTypedArray()

  override fun getProcessHandler(): ProcessHandler = processHandler

  override fun createValueMarkerProvider(): XValueMarkerProvider<*, *> = ThinClientValueMarker(lifetime)

  override fun createTabLayouter(): XDebugTabLayouter = object : XDebugTabLayouter() {
    override fun registerAdditionalContent(ui: RunnerLayoutUi) {
      // sessionTabUi stays null until the tab is built.
      sessionTabUi = ui
    }
  }

  /**
   * Resume and the steps only send a command. The new position arrives later through
   * suspendContext.
   */
  override fun resume(context: XSuspendContext) = send(DebuggerSessionCommand.Resume)

  override fun startPausing() = send(DebuggerSessionCommand.Pause)

  override fun startStepOver(context: XSuspendContext) = send(DebuggerSessionCommand.StepOver)

  override fun startStepInto(context: XSuspendContext) = send(DebuggerSessionCommand.StepInto)

  override fun startStepOut(context: XSuspendContext) = send(DebuggerSessionCommand.StepOut)

  override fun stop() {
    // Removed at once, so obtainToken stops returning this session before the back end has ended
    // it.
    liveProcesses -= this
    stopBackend()
  }

  /** The back end is asked to stop once, whether the session or its process handler is stopped first. */
  private fun stopBackend() {
    // compareAndSet keeps this single even when stop and the handler's destroy run together.
    if (stopSent.compareAndSet(false, true)) send(DebuggerSessionCommand.Stop)
  }

  /** A command for a session the back end has already ended goes nowhere. */
  private fun send(command: DebuggerSessionCommand) {
    if (lifetime.isAlive) sessionModel.command.fire(command)
  }

  private inner class ThinClientSuspendContext(lifetime: Lifetime, model: CodeWithMeSuspendContextModel) : XSuspendContext() {
    /**
     * Stacks share the context lifetime, so they are released when this stop is left.
     */
    private val stacks = model.stacks.map { ThinClientExecutionStack(lifetime, session, it) }
    /**
     * Matched by identity, so the active stack is the same object as its list entry. Otherwise it
     * is wrapped on its own, and null means there is no active stack.
     */
    private val activeStack = stacks.firstOrNull { it.executionStackModel === model.activeStack }
                              ?: model.activeStack?.let { ThinClientExecutionStack(lifetime, session, it) }

    override fun getActiveExecutionStack(): XExecutionStack? = activeStack

    override fun getExecutionStacks(): Array<XExecutionStack> = stacks.toTypedArray()
  }

  /** Stands for the back end's process: destroying it stops the back-end session; it ends with the session. */
  private inner class ThinClientProcessHandler : ProcessHandler() {
    override fun destroyProcessImpl() {
      stopBackend()
      // Reports exit code 0 at once, without waiting for the back end.
      notifyProcessTerminated(0)
    }

    /**
     * Detaching also stops the back-end session, exactly like destroying.
     */
    override fun detachProcessImpl() = destroyProcessImpl()

    /**
     * Stopping defaults to destroy, never to detach.
     */
    override fun detachIsDefault(): Boolean = false

    fun terminated() = notifyProcessTerminated(0)
  }
}
