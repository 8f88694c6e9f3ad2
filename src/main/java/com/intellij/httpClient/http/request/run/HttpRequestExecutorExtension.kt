/*
 * Both executors share one implementation that differs only in label, icon, executor and debugger
 * id. The run extension is a single instance with no debugger. A debug extension is built on each
 * call from the debugger's id. execute stores that id in the configuration's settings and then
 * starts it.
 */
package com.intellij.httpClient.http.request.run

import com.intellij.execution.Executor
import com.intellij.execution.ProgramRunnerUtil
import com.intellij.execution.RunManager
import com.intellij.execution.executors.DefaultDebugExecutor
import com.intellij.execution.executors.DefaultRunExecutor
import com.intellij.httpClient.execution.RestClientBundle
import com.intellij.httpClient.http.request.debug.HttpRequestDebugger
import com.intellij.httpClient.http.request.run.config.HttpRequestRunConfiguration
import com.intellij.icons.AllIcons
import javax.swing.Icon

/**
 * How a request is run from the editor: with the Run executor, or with the Debug executor and one debugger.
 */
interface HttpRequestExecutorExtension {
  /**
   * The label of the action that runs the request.
   */
  val actionName: String

  /**
   * The icon of that action.
   */
  val icon: Icon?

  /** Starts [configuration] the way the host starts a run configuration. */
  fun execute(configuration: HttpRequestRunConfiguration)
}

object HttpRequestExecutorExtensionFactory {
  /**
   * Built once. Its null debugger clears any debugger id that an earlier debug run left in the
   * same settings.
   */
  private val RUN: HttpRequestExecutorExtension =
    ExecutorExtension(RestClientBundle.message("rest.client.request.run.action.name"), AllIcons.Actions.Execute,
                      DefaultRunExecutor.getRunExecutorInstance(), null)

  @JvmStatic
  fun getRunExtension(): HttpRequestExecutorExtension = RUN

  /**
   * A new extension on each call.
   */
  @JvmStatic
  fun getDebugExtension(debugger: HttpRequestDebugger): HttpRequestExecutorExtension =
    ExecutorExtension(RestClientBundle.message("rest.client.request.debug.action.name"), AllIcons.Actions.StartDebugger,
                      DefaultDebugExecutor.getDebugExecutorInstance(), debugger.id)

  private class ExecutorExtension(override val actionName: String,
                                  override val icon: Icon?,
                                  private val executor: Executor,
                                  private val debugger: String?) : HttpRequestExecutorExtension {
    override fun execute(configuration: HttpRequestRunConfiguration) {
      // This changes the caller's settings in place and must happen before the configuration is
      // wrapped and started, so the run sees the id.
      configuration.settings.debugger = debugger
      ProgramRunnerUtil.executeConfiguration(RunManager.getInstance(configuration.project).createConfiguration(configuration), executor)
    }
  }
}
