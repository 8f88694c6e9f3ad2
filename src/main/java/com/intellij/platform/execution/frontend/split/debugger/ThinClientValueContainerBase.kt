/*
 * Fetches debugger child values from a remote model over an RD call and feeds them into a node of
 * the debugger tree. Both public entry points move to the UI thread with the default modality and
 * check that the node, lifetime and call are still usable. They then start the call and route its
 * task result through handleResult. A successful list goes to addChildrenWithGroups, which wraps
 * each model as a named value or a group. The live variant also subscribes to later batches and to
 * a too-many-children signal that asks the remote side for the next page.
 */
package com.intellij.platform.execution.frontend.split.debugger

import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.diagnostic.Logger
import com.intellij.util.ModalityUiUtil
import com.intellij.xdebugger.XDebugSession
import com.intellij.xdebugger.frame.XCompositeNode
import com.intellij.xdebugger.frame.XValueChildrenList
import com.jetbrains.codeWithMe.model.CodeWithMeChildrenListLive
import com.jetbrains.codeWithMe.model.CodeWithMeValueGroupModel
import com.jetbrains.codeWithMe.model.CodeWithMeValueModel
import com.jetbrains.rd.framework.RdTaskResult
import com.jetbrains.rd.framework.impl.RdCall
import com.jetbrains.rd.ide.model.ValueEntityModelBase
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.isNotAlive
import com.jetbrains.rd.util.reactive.IViewableList

object ThinClientValueContainerBase {
  fun <T: Any?> computeChildrenLive(
    call: RdCall<T, CodeWithMeChildrenListLive>,
    arg: T,
    session: XDebugSession,
    lifetime: Lifetime,
    node: XCompositeNode,
    logger: Logger
  ) {
    // Runs the body on the UI thread, at once if already there, so the checks and the node updates
    // happen under the default modality.
    ModalityUiUtil.invokeLaterIfNeeded(ModalityState.defaultModalityState()) {
      // Skips the request when the node was discarded, the lifetime ended or the call is not
      // bound, so no result reaches a dead node.
      if (!node.isObsolete && !lifetime.isNotAlive && call.isBound()) {
        call.start(lifetime, arg).result.advise(lifetime) { result ->
          handleResult(result, node) { live ->
            live.children.advise(lifetime) { event ->
              if (event is IViewableList.Event.Add) {
                // Each Add event carries one batch of children, and every batch is appended to the
                // node as its own list.
                addChildrenWithGroups(event.newValue.list, session, lifetime, node, logger)
              }
              else {
                throw IllegalArgumentException("Only Add event is allowed for live children list, received event: $event")
              }
            }
            // The node gets the remaining count with a callback. When more children are requested,
            // the callback fires getNextChildren unless the lifetime has ended, and the next batch
            // arrives through the Add handler above.
            live.tooManyChildren.advise(lifetime) { remaining ->
              node.tooManyChildren(remaining) {
                if (!lifetime.isNotAlive) {
                  live.getNextChildren.fire(Unit)
                }
              }
            }
          }
        }
      }
    }
  }

  fun <T: Any?> computeChildren(
    call: RdCall<T, List<ValueEntityModelBase>>,
    arg: T,
    session: XDebugSession,
    lifetime: Lifetime,
    node: XCompositeNode,
    logger: Logger
  ) {
    ModalityUiUtil.invokeLaterIfNeeded(ModalityState.defaultModalityState()) {
      if (!node.isObsolete && !lifetime.isNotAlive && call.isBound()) {
        call.start(lifetime, arg).result.advise(lifetime) { result ->
          handleResult(result, node) { fields ->
            addChildrenWithGroups(fields, session, lifetime, node, logger)
          }
        }
      }
    }
  }

  /**
   * Maps a task result onto the node: success passes the value to block, while a fault or
   * cancellation shows an error message instead of children. The cast to Unit makes when an
   * expression, so the compiler requires all three result kinds to be covered.
   */
  private fun <R : Any> handleResult(
    result: RdTaskResult<R>,
    node: XCompositeNode,
    block: (R) -> Unit) {
    when (result) {
      is RdTaskResult.Success -> block.invoke(result.value)
      is RdTaskResult.Fault -> node.setErrorMessage(result.error.reasonMessage)
      is RdTaskResult.Cancelled -> node.setErrorMessage("Task was cancelled")
    } as Unit
  }

  private fun addChildrenWithGroups(
    fields: List<ValueEntityModelBase>,
    session: XDebugSession,
    lifetime: Lifetime,
    node: XCompositeNode,
    logger: Logger
  ) {
    if (!node.isObsolete) {
      val list = XValueChildrenList()
      // Becomes true at the first plain value and decides where the groups after it go. For
      // example, with fields [groupA, value1, groupB], groupA goes to topGroups, value1 to the
      // plain list and groupB to bottomGroups.
      var wasTopGroup = false
      for (field in fields) {
        if (field is CodeWithMeValueModel) {
          wasTopGroup = true
          list.add(ThinClientNamedValue(lifetime, session, field))
        }
        else if (field is CodeWithMeValueGroupModel) {
          val group = ThinClientValueGroup(lifetime, session, field)
          // groups that come before any value go to the top, the rest to the bottom
          if (wasTopGroup) {
            list.bottomGroups.add(group)
          }
          else {
            list.topGroups.add(group)
          }
        }
        else {
          // Unknown model types are logged and dropped rather than failing the whole batch.
          logger.error("Unknown type of model: ${field::class.java}")
        }
      }
      // The whole batch is added at once with the last flag set.
      node.addChildren(list, true)
    }
  }
}
