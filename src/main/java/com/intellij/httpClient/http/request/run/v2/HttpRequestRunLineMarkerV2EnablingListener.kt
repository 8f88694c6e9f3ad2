/*
 * A project service that restarts code analysis when the pair from currentEnablingState changes: a
 * registry flag forcing V2 and whether HTTP request debugging is enabled. It stores the pair at
 * creation. It checks again on every registry value change and on every debugger extension added
 * or removed. Only when the pair differs from the stored one does it store the new pair and launch
 * a DaemonCodeAnalyzer restart in the service's coroutine scope.
 */
package com.intellij.httpClient.http.request.run.v2

import com.intellij.codeInsight.daemon.DaemonCodeAnalyzer
import com.intellij.httpClient.http.request.debug.HttpRequestDebugger
import com.intellij.httpClient.http.request.debug.HttpRequestDebuggerUtils
import com.intellij.openapi.Disposable
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.extensions.ExtensionPointListener
import com.intellij.openapi.extensions.PluginDescriptor
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.registry.Registry
import com.intellij.openapi.util.registry.RegistryManager
import com.intellij.openapi.util.registry.RegistryValue
import com.intellij.openapi.util.registry.RegistryValueListener
import com.intellij.util.application
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Service(Service.Level.PROJECT)
class HttpRequestRunLineMarkerV2EnablingListener(internal val project: Project, private val scope: CoroutineScope) : Disposable {
  /**
   * A data class, so != compares both flags by value.
   */
  data class EnablingState(
    val forced: Boolean,
    val debuggers: Boolean,
  )

  @Volatile
  private var previousEnablingState: EnablingState

  init {
    previousEnablingState = currentEnablingState()

    // The connection is tied to this service and ends on disposal; any registry key change, not
    // only the forced flag, triggers the comparison.
    application.messageBus.connect(this).subscribe(RegistryManager.TOPIC, object : RegistryValueListener {
      override fun afterValueChanged(value: RegistryValue) {
        val enablingState = currentEnablingState()
        if (previousEnablingState != enablingState) {
          previousEnablingState = enablingState
          // The restart is launched in the scope rather than run inside the listener callback.
          scope.launch {
            DaemonCodeAnalyzer.getInstance(project).restart()
          }
        }
      }
    })

    // Adding or removing a debugger extension can change whether debugging is enabled, so both
    // events trigger the same check, which is unregistered when this service is disposed.
    HttpRequestDebugger.EP_NAME.addExtensionPointListener(object : ExtensionPointListener<HttpRequestDebugger> {
      override fun extensionAdded(extension: HttpRequestDebugger, pluginDescriptor: PluginDescriptor) {
        checkState()
      }

      override fun extensionRemoved(extension: HttpRequestDebugger, pluginDescriptor: PluginDescriptor) {
        checkState()
      }
    }, this)
  }

  private fun checkState() {
    val enablingState = currentEnablingState()
    if (previousEnablingState != enablingState) {
      previousEnablingState = enablingState
      scope.launch {
        DaemonCodeAnalyzer.getInstance(project).restart()
      }
    }
  }

  override fun dispose() {
  }

  companion object {
    /**
     * Fetching the service creates it on first use, which runs init and subscribes the listeners;
     * later calls return the same instance and do nothing more.
     */
    fun listenFor(project: Project) {
      project.service<HttpRequestRunLineMarkerV2EnablingListener>()
    }

    fun currentEnablingState(): EnablingState {
      return EnablingState(
        forced = isV2RunLineMarkerForced(),
        debuggers = HttpRequestDebuggerUtils.isDebugEnabled()
      )
    }

    /**
     * This is true only when the boolean registry key is enabled.
     */
    fun isV2RunLineMarkerForced() = Registry.`is`("http.client.run.line.marker.force.v2")
  }
}
