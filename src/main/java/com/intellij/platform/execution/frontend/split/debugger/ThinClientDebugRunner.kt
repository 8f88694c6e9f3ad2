/*
 * Starts a debug session from a thin client by asking the backend to launch it, then building the
 * local debugger UI when the backend's session appears. execute sends a start command tagged with
 * a fresh command id and watches the model's sessions collection for a session carrying that id.
 * The returned promise gets a value from one of three paths: a failed start, an error, or the
 * matching session arriving. Each path goes through setExecutionResult, which also marks the
 * command id completed. A lifetime nested in the debugger host owns both the command call and the
 * sessions subscription.
 */
package com.intellij.platform.execution.frontend.split.debugger

import com.intellij.execution.configurations.RunConfiguration
import com.intellij.execution.configurations.RunProfile
import com.intellij.execution.configurations.RunProfileState
import com.intellij.execution.configurations.RunnerSettings
import com.intellij.execution.impl.RunManagerImpl
import com.intellij.execution.runners.AsyncProgramRunner
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.execution.runners.ExecutionEnvironmentBuilder
import com.intellij.execution.ui.RunContentDescriptor
import com.intellij.ide.DataManager
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.rd.defineNestedLifetime
import com.intellij.openapi.wm.ToolWindowId
import com.intellij.platform.execution.frontend.split.configurations.ThinClientExternalRunConfiguration
import com.intellij.platform.execution.frontend.split.configurations.ThinClientRunConfiguration
import com.intellij.platform.execution.frontend.split.configurations.ThinClientRunConfigurationsHost
import com.intellij.util.concurrency.ThreadingAssertions
import com.intellij.xdebugger.XDebugProcess
import com.intellij.xdebugger.XDebugProcessStarter
import com.intellij.xdebugger.XDebugSession
import com.intellij.xdebugger.XDebuggerManager
import com.intellij.xdebugger.impl.ui.XDebugSessionData
import com.jetbrains.codeWithMe.model.CodeWithMeDebuggerSessionModel
import com.jetbrains.codeWithMe.model.InitialSessionData
import com.jetbrains.codeWithMe.model.StartCommandArg
import com.jetbrains.rd.platform.util.toPromise
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.RdFault
import com.jetbrains.thinclient.services.ThinClientPermissionHost
import org.jetbrains.concurrency.AsyncPromise
import org.jetbrains.concurrency.Promise

class ThinClientDebugRunner : AsyncProgramRunner<RunnerSettings>() {
  companion object {
    private val logger: Logger = Logger.getInstance(ThinClientDebugRunner::class.java)
  }

  override fun getRunnerId(): String {
    return "ThinClientDebugRunner"
  }

  /**
   * Accepts only the Debug executor, only when the client has run access, and only the two
   * thin-client configuration types.
   */
  override fun canRun(executorId: String, profile: RunProfile): Boolean {
    if (executorId != ToolWindowId.DEBUG) return false

    if (profile !is RunConfiguration) return false
    if (!ThinClientPermissionHost.getInstance().hasRunAccess()) return false

    if (profile is ThinClientRunConfiguration) return true
    return profile is ThinClientExternalRunConfiguration
  }

  override fun execute(environment: ExecutionEnvironment, state: RunProfileState): Promise<RunContentDescriptor?> {
    val executeResult = AsyncPromise<RunContentDescriptor?>()
    val isLuxDebugger = ThinClientDebuggerHost.useLuxDebugger()
    // In lux mode the promise resolves to null at once; the sessions handler below then returns
    // for every session, since it checks isDone.
    if (isLuxDebugger){
      executeResult.setResult(null)
    }
    val debuggerHost = ThinClientDebuggerHost.getInstance(environment.project)
    val debuggerModel = debuggerHost.debuggerModel
    // Both lookups throw IllegalStateException when missing, before any command is sent.
    val runnerAndConfigurationSettings = environment.runnerAndConfigurationSettings ?: error("No settings for runner")
    val configurationsHost = ThinClientRunConfigurationsHost.getInstance(environment.project)
    val configurationId = configurationsHost.getRemoteUniqueId(runnerAndConfigurationSettings) ?: error("No unique id for run configuration")

    // We expect a session to begin with this.
    val commandId = debuggerHost.getNextStartCommandId()

    // Terminating this lifetime cancels the pending start call and stops the sessions
    // subscription.
    val handlerLifetime = debuggerHost.defineNestedLifetime()
    val sourceData = createSessionData(environment.contentToReuse)
    // A successful start carries no descriptor; the descriptor comes only from the sessions
    // handler.
    val sessionAsync = debuggerModel.startCommand.start(handlerLifetime, StartCommandArg(configurationId, commandId, sourceData)).toPromise(handlerLifetime)

    sessionAsync.onSuccess { clientStartDebuggerSessionResult ->
      // If the backend didn't start any session, cancel.
      if (!clientStartDebuggerSessionResult.success) {
        // A start that reports success=false ends with a null descriptor, and the subscription is
        // dropped.
        setExecutionResult(isLuxDebugger, executeResult, debuggerHost, commandId) {
          it.setResult(null)
        }
        handlerLifetime.terminate()
      }
    }.onError { e ->
      setExecutionResult(isLuxDebugger, executeResult, debuggerHost, commandId) {
        // The error text prefers the RdFault reason, then the exception message, then an empty
        // string.
        val rdFault = e as? RdFault
        it.setError(rdFault?.reasonMessage ?: e.message ?: "")
      }
      handlerLifetime.terminate()
    }

    // Runs on the EDT for each session in the model, including ones already present, with a
    // lifetime tied to that session.
    debuggerModel.sessions.view(handlerLifetime,handler =  { lifetime, _, sessionModel  ->
      ThreadingAssertions.assertEventDispatchThread()
      // Not our session, leave it.
      if (sessionModel.startCommandId != commandId) return@view

      if (executeResult.isDone) return@view

      val sessionEnvironmentBuilder = ExecutionEnvironmentBuilder(environment)
      RunManagerImpl.getInstanceImpl(environment.project)
        .allSettings
        .firstOrNull { settings ->
          return@firstOrNull configurationsHost.getRemoteUniqueId(settings) == sessionModel.uniqueID
        }?.let {
          // Switches the environment to the local settings whose remote id matches the session's
          // uniqueID; with no match, the original run profile stays.
          sessionEnvironmentBuilder.runProfile(it.configuration)
        }

      val sessionEnvironment = sessionEnvironmentBuilder.build()
      val runContentDescriptor = startDebugSession(sessionEnvironment, lifetime, sessionModel, debuggerHost)

      setExecutionResult(isLuxDebugger, executeResult, debuggerHost, commandId) {
        // The promise is not done here because of the isDone check above, so logger.error in
        // setExecutionResult is not reached on this path.
        it.setResult(runContentDescriptor)
      }

      // When the session is over, terminate the commands lifetime - it's not needed anymore.
      lifetime.onTermination {
        // The nested lifetime ends only once the matched session ends, so the command handler
        // lives as long as the session.
        handlerLifetime.terminate(true)
      }
    })
    return executeResult
  }

  /**
   * Carries the muted-breakpoints flag from the descriptor being reused to the backend; with no
   * reused content or no session data, it sends false.
   */
  private fun createSessionData(contentToReuse: RunContentDescriptor?) : InitialSessionData {
    var breakpointsMuted = false
    val component = contentToReuse?.component
    if (component != null) {
      val dataContext = DataManager.getInstance().getDataContext(component)
      val sessionData = XDebugSessionData.DATA_KEY.getData(dataContext)
      if (sessionData != null) {
        breakpointsMuted = sessionData.isBreakpointsMuted
      }
    }
    return InitialSessionData(breakpointsMuted)
  }

  /**
   * In lux mode block is skipped and the promise is left untouched. In either mode the command id
   * is marked completed, so each path reports completion.
   */
  private fun setExecutionResult(isLuxDebugger: Boolean, executeResult: AsyncPromise<RunContentDescriptor?>, debuggerHost: ThinClientDebuggerHost, commandId: Int, block: (executeResult: AsyncPromise<RunContentDescriptor?>) -> Unit){
    if (!isLuxDebugger) {
      if(executeResult.isDone){
        // The error is logged, but block still runs on the already finished promise.
        logger.error("Trying to set an already set promise")
      }
      block(executeResult)
    }
    debuggerHost.markCommandIdCompleted(commandId)
  }

  private fun startDebugSession(
    environment: ExecutionEnvironment,
    sessionLifetime: Lifetime,
    sessionModel: CodeWithMeDebuggerSessionModel,
    debuggerHost: ThinClientDebuggerHost
  ): RunContentDescriptor {
    // The session's debug process comes from ThinClientDebugStarter, bound to the session's
    // lifetime and model.
    val session = XDebuggerManager.getInstance(environment.project)
      .startSession(environment, ThinClientDebugStarter(sessionLifetime, sessionModel))
    // Links the new XDebugSession with its backend model in the host.
    debuggerHost.handleSessionModel(session, sessionModel)
    return session.runContentDescriptor
  }
}
