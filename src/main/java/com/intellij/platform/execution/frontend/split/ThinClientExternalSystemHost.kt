/*
 * Project-level service that lets frontend code follow backend external-system tasks by id without
 * losing events fired before it subscribes. When a model extension is created for a client
 * session, the service wraps five of the model's async signals in CollectingSignal instances. Each
 * wrapper buffers events per id while that id has no live subscriber, then replays them and
 * forwards live events once one subscribes. cancelTask sends a stop request back through the same
 * model. The model must be bound before the signal properties or cancelTask are used, because they
 * are lateinit.
 */
package com.intellij.platform.execution.frontend.split

import com.intellij.openapi.client.ClientProjectSession
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Key
import com.intellij.util.application
import com.jetbrains.codeWithMe.model.BackendRunProcessModel
import com.jetbrains.rd.ide.model.CWMExternalSystemModel
import com.jetbrains.rd.ide.model.ExternalSystemIdHolder
import com.jetbrains.rd.ide.model.OnEndArgs
import com.jetbrains.rd.ide.model.OnFailureArgs
import com.jetbrains.rd.ide.model.OnStatusChangeArgs
import com.jetbrains.rd.ide.model.OnStatusChangeArgs2
import com.jetbrains.rd.ide.model.OnTaskOutputArgs
import com.jetbrains.rd.platform.util.idea.LifetimedService
import com.jetbrains.rd.protocol.SolutionExtListener
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.IAsyncSignal

@Service(Service.Level.PROJECT)
internal class ThinClientExternalSystemHost(val project: Project) : LifetimedService() {

  companion object {

    val MODEL_ID_KEY: Key<Long> = Key.create<Long>("thin.client.external.system.original.id")
    val PROCESS_MODEL: Key<BackendRunProcessModel> = Key.create<BackendRunProcessModel>("thin.client.external.system.process.model")

    private val logger = logger<ThinClientExternalSystemHost>()

  }

  class Listener : SolutionExtListener<CWMExternalSystemModel> {
    override fun extensionCreated(lifetime: Lifetime, session: ClientProjectSession, model: CWMExternalSystemModel) {
      // Routes each created model to this project's service. A later call rebinds the model and
      // replaces all five wrappers.
      session.project.service<ThinClientExternalSystemHost>().bindWithModel(model)
    }
  }

  private lateinit var externalSystemModel: CWMExternalSystemModel

  private fun bindWithModel(model: CWMExternalSystemModel) {
    externalSystemModel = model
    onTaskOutput = CollectingSignal(externalSystemModel.onTaskOutput)
    onStatusChange = CollectingSignal(externalSystemModel.onStatusChange)
    onStatusChangeBuild = CollectingSignal(externalSystemModel.onStatusChangeBuild)
    onFailure = CollectingSignal(externalSystemModel.onFailure)
    onEnd = CollectingSignal(externalSystemModel.onEnd)
  }

  /**
   * Inner, so the buffering subscription in init can use the host's serviceLifetime.
   */
  inner class CollectingSignal<T : ExternalSystemIdHolder>(private val signal: IAsyncSignal<T>) {

    private val collectedEvents = mutableMapOf<Long, MutableList<T>>()

    // number of active subscribers per id; events for such ids are not collected
    private var counter = mutableMapOf<Long, Int>()

    init {
      signal.advise(serviceLifetime) { event ->
        val clientSideId = event.id.id
        // An id with a live subscriber gets its events from that subscriber's own advise, so they
        // are not buffered here.
        if ((counter[clientSideId] ?: 0) != 0) return@advise
        collectedEvents.getOrPut(clientSideId) { mutableListOf() }.add(event)
      }
    }

    /**
     * Passes to [handler] the events already collected for [id] and, while [lifetime] is alive,
     * the events fired with [id] from now on.
     */
    fun adviseWithId(lifetime: Lifetime, id: Long, handler: (T) -> Unit) {
      // The subscription is deferred to a later UI-thread task, so events arriving before then are
      // still buffered and replayed below.
      application.invokeLater {
        val events = collectedEvents.getOrPut(id) { mutableListOf() }
        events.forEach(handler)
        // The list is emptied but kept in the map, so a later subscriber to the same id does not
        // get these events again.
        events.clear() // release refs

        counter[id] = (counter[id] ?: 0) + 1
        signal.advise(lifetime) { event ->
          if (event.id.id == id) handler(event)
        }

        lifetime.onTermination {
          // When the count returns to zero, the init subscription resumes buffering events for
          // this id.
          counter[id] = (counter[id] ?: 0) - 1
        }
      }
    }
  }

  fun cancelTask(originalId: Long) {
    // Throws UninitializedPropertyAccessException if no model has been bound yet.
    externalSystemModel.stopTask.fire(originalId)
  }

  lateinit var onTaskOutput: CollectingSignal<OnTaskOutputArgs>
  lateinit var onStatusChange: CollectingSignal<OnStatusChangeArgs>
  lateinit var onStatusChangeBuild: CollectingSignal<OnStatusChangeArgs2>
  lateinit var onFailure: CollectingSignal<OnFailureArgs>
  lateinit var onEnd: CollectingSignal<OnEndArgs>

}
