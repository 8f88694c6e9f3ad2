/*
 * Per-session frontend service that connects the debugger protocol model to local debugger UI.
 * When the model's extension is created, ProtocolListener calls bindModel. Without the Lux flags,
 * bindModel mirrors each backend debug session into a local XDebugSession; with them, it only
 * reacts to suspend-context and hover-popup changes. Sessions started through a command are
 * skipped by putting their ids in pendingCommandIds: getNextStartCommandId adds an id before the
 * start, and markCommandIdCompleted removes it afterwards. startSessionAndHandle starts a local
 * session, then handleSessionModel adds the backend's extra tabs and syncs settings.
 */
package com.intellij.platform.execution.frontend.split.debugger

import com.intellij.concurrency.ConcurrentCollectionFactory
import com.intellij.execution.RunnerAndConfigurationSettings
import com.intellij.execution.executors.DefaultDebugExecutor
import com.intellij.execution.impl.RunManagerImpl
import com.intellij.execution.runners.ExecutionEnvironmentBuilder
import com.intellij.ide.impl.ProjectUtil
import com.intellij.openapi.Disposable
import com.intellij.openapi.client.ClientProjectSession
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.editor.impl.EditorMouseHoverPopupControl
import com.intellij.openapi.project.Project
import com.intellij.openapi.rd.createNestedDisposable
import com.intellij.openapi.util.registry.Registry
import com.intellij.openapi.wm.ToolWindowManager
import com.intellij.platform.execution.frontend.split.configurations.ThinClientRunConfigurationsHost
import com.intellij.ui.content.ContentManagerListener
import com.intellij.xdebugger.XDebugProcess
import com.intellij.xdebugger.XDebugProcessStarter
import com.intellij.xdebugger.XDebugSession
import com.intellij.xdebugger.XDebuggerManager
import com.intellij.xdebugger.impl.XDebugSessionImpl
import com.intellij.xdebugger.impl.evaluate.ValueLookupManagerController
import com.intellij.xdebugger.impl.settings.XDebuggerSettingManagerImpl
import com.jetbrains.codeWithMe.model.CodeWithMeDebuggerModel
import com.jetbrains.codeWithMe.model.CodeWithMeDebuggerSessionModel
import com.jetbrains.codeWithMe.model.codeWithMeDebuggerModel
import com.jetbrains.rd.platform.codeWithMe.debugger.CommonDebuggerHost
import com.jetbrains.rd.protocol.SolutionExtListener
import com.jetbrains.rd.ui.icons.fromModel
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.adviseNotNull
import com.jetbrains.rdclient.client.frontendProjectSession
import com.jetbrains.rdclient.client.protocolModel
import com.jetbrains.thinclient.features.FeatureFlags
import com.jetbrains.thinclient.toolWindow.createToolWindowContent
import java.util.concurrent.atomic.AtomicInteger

/**
 * Starts client debug-sessions and
 * dispatches the debug-sessions comming from remote backend.
 * Also, dispatches the events related to general-purpose features of Debugger UI.
 */
internal class ThinClientDebuggerHost(private val session: ClientProjectSession): CommonDebuggerHost(), Disposable {

  companion object {
    private val logger = logger<ThinClientDebuggerHost>()

    /**
     * True only when both the feature flag and the registry key are on; bindModel uses it to
     * choose between its two binding paths.
     */
    fun useLuxDebugger(): Boolean {
      return FeatureFlags.luxDebugSessionTabs() && Registry.`is`("rdct.lux.debugger.toolwindow")
    }

    @Deprecated("Use an overload with client project session")
    fun getInstance(project: Project): ThinClientDebuggerHost {
      // Resolves the project's frontend session and delegates to the session-based overload.
      return getInstance(project.frontendProjectSession)
    }

    fun getInstance(session: ClientProjectSession): ThinClientDebuggerHost {
      // Throws IllegalStateException when the session has no such service, so callers never
      // receive null.
      return session.getService(ThinClientDebuggerHost::class.java)
             ?: error("Can't find service for $session")
    }
  }

  /**
   * Starts at 0, so the first id handed out is 1.
   */
  private val lastCommandId = AtomicInteger(0)
  /**
   * Ids that are handed out but not yet completed; bindModel checks this set to skip sessions
   * whose start command already handles them.
   */
  private val pendingCommandIds = ConcurrentCollectionFactory.createConcurrentSet<Int>()

  private val project: Project
    get() = session.project

  private fun bindModel() {
    if (!useLuxDebugger()) {
      // The subscription is deferred through the tool window manager; view calls the lambda once
      // per session entry, and sessionLifetime ends when that entry is removed or the service
      // lifetime ends.
      ToolWindowManager.getInstance(project).invokeLater {
        debuggerModel.sessions.view(serviceLifetime) { sessionLifetime, sessionId, sessionModel ->
          if (!(sessionModel.startCommandId in pendingCommandIds)) {// ignore command-driven session - it handled without this advice
            startSessionAndHandle(sessionLifetime, sessionModel)
          }
        }
      }
      // Returning here keeps the Lux listeners from also being attached.
      return
    }

    adviseWithLuxDebugger(project)
  }

  /**
   * Binds the debugger model of the client project session when the relevant ext is created.
   */
  internal class ProtocolListener : SolutionExtListener<CodeWithMeDebuggerModel> {
    override fun extensionCreated(lifetime: Lifetime, session: ClientProjectSession, model: CodeWithMeDebuggerModel) {
      getInstance(session).bindModel()
    }
  }

  private fun adviseWithLuxDebugger(project: Project) {
    ValueLookupManagerController.getInstance(project).startListening()

    // Focus only happens when the context is on a breakpoint and the show-on-breakpoint setting is
    // on; the registry value only decides whether the frame may come to the front, e.g.
    // onBreakpoint true, setting true, registry false gives focusProjectWindow(project, false).
    debuggerModel.lightSuspendContext.adviseNotNull(serviceLifetime) { context ->
      var isShowDebuggerOnBreakpoint = context.onBreakpoint
      if (!isShowDebuggerOnBreakpoint) return@adviseNotNull
      isShowDebuggerOnBreakpoint = XDebuggerSettingManagerImpl.getInstanceImpl().generalSettings.isShowDebuggerOnBreakpoint
      if (!isShowDebuggerOnBreakpoint) return@adviseNotNull
      isShowDebuggerOnBreakpoint = Registry.`is`("debugger.mayBringFrameToFrontOnBreakpoint")
      ProjectUtil.focusProjectWindow(project, isShowDebuggerOnBreakpoint)
    }

    // Follows the model flag by turning editor hover popups on or off for the project on each
    // change.
    debuggerModel.isMouseHoverPopupsEnabled.change.advise(serviceLifetime) { isEnabled ->
      if (isEnabled) {
        EditorMouseHoverPopupControl.enablePopups(project)
      } else {
        EditorMouseHoverPopupControl.disablePopups(project)
      }
    }
  }

  private fun startSessionAndHandle(sessionLifetime: Lifetime, sessionModel: CodeWithMeDebuggerSessionModel) {
    val runConfigurationsFeature = ThinClientRunConfigurationsHost.getInstance(project)

    // Picks the first local configuration whose remote unique id equals the model's uniqueID; null
    // means no match, so the session starts without an execution environment.
    val runnerAndConfigurationSettings = RunManagerImpl.getInstanceImpl(project).allSettings.firstOrNull {
      runConfigurationsFeature.getRemoteUniqueId(it) == sessionModel.uniqueID
    }

    val session = if (runnerAndConfigurationSettings == null ) {
      startSessionWithoutEnvironment(sessionLifetime, sessionModel)
    } else {
      startSessionWithEnvironment(sessionLifetime, sessionModel, runnerAndConfigurationSettings)
    }

    handleSessionModel(session, sessionModel)
  }

  private fun startSessionWithEnvironment(sessionLifetime: Lifetime, sessionModel: CodeWithMeDebuggerSessionModel, runnerSettings: RunnerAndConfigurationSettings): XDebugSession {
    val manager = XDebuggerManager.getInstance(project)
    // Builds a debug-executor environment whose run profile is the matched configuration.
    val builder = ExecutionEnvironmentBuilder(project, DefaultDebugExecutor.getDebugExecutorInstance()).also {
      it.runProfile(runnerSettings.configuration)
    }
    val starter = SessionWithEnvironmentStarter(sessionLifetime, sessionModel)
    // Once started, the tab is shown and the process handler is told to start; the cast assumes
    // the manager returns an XDebugSessionImpl.
    return manager.startSession(builder.build(), starter).also {
      (it as XDebugSessionImpl).showSessionTab()
      it.debugProcess.processHandler.startNotify()
    }
  }

  private fun startSessionWithoutEnvironment(sessionLifetime: Lifetime, sessionModel: CodeWithMeDebuggerSessionModel): XDebugSession {
    val debuggerManager = XDebuggerManager.getInstance(project)
    val sessionIcon = sessionModel.sessionIcon?.fromModel()
    val starter = SessionWithoutEnvironmentStarter(sessionLifetime, sessionModel)
    // The tab uses the model's name and icon; the icon is null when the model carries none.
    return debuggerManager.startSessionAndShowTab(sessionModel.sessionName, sessionIcon, null, false, starter)
  }

  fun handleSessionModel(session: XDebugSession, sessionModel: CodeWithMeDebuggerSessionModel) {
    // Expects the debug process to be a ThinClientDebugProcess, and throws ClassCastException
    // otherwise.
    val process = (session.debugProcess as ThinClientDebugProcess)
    val ui = process.sessionTabUi
    if (ui == null) {
      // The backend tabs are not added in this case, but settings are still synced below.
      logger.error("sessionTabUi is null, failed to synchronize additional content")

    } else {
      // The nested disposable removes the selection listener when the service lifetime ends.
      ui.addListener(SessionTabSelectionListener(sessionModel), serviceLifetime.createNestedDisposable())

      // each additional backend tab is shown as a content of the session tab while its lifetime is alive
      sessionModel.additionalSessionTabs.tabs.view(serviceLifetime) { tabLifetime, _, tabInfo ->
        val contentManager = ui.contentManager
        val contentFactory = contentManager.factory
        val content = contentFactory.createToolWindowContent(project, tabInfo.beTab, tabLifetime)
        contentManager.addContent(content)
        // Passing true to removeContent also disposes the content when the tab's lifetime ends.
        tabLifetime.onTermination {
          contentManager.removeContent(content, true)
        }
      }
    }

    syncSessionSettingsWithModel(session, sessionModel, false)
  }

  /**
   * Read from the session's protocol model on each access, not cached.
   */
  override val debuggerModel: CodeWithMeDebuggerModel
    get () = session.protocolModel.codeWithMeDebuggerModel

  fun getNextStartCommandId(): Int {
    // The id is added to the pending set before it is returned; e.g. the first call returns 1 and
    // pendingCommandIds then holds 1.
    val id = lastCommandId.incrementAndGet()
    pendingCommandIds += id
    return id
  }

  fun markCommandIdCompleted(commandId: Int) {
    // Removing an id that is not pending leaves the set unchanged.
    pendingCommandIds -= commandId
  }
}
