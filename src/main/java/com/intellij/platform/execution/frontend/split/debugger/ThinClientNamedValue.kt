/*
 * Adapts a remote debugger value model to the local XNamedValue API, so the client's debugger tree
 * can show, expand, navigate, pin and edit values computed on the other side. Rendering uses the
 * properties already in the model, or requests them through a live task and renders when they
 * arrive. Children, source positions, inline data and evaluation expressions are each started as
 * remote tasks bound to this instance's lifetime, so their subscriptions end with it. Requests
 * that must touch the UI are scheduled through invokeLaterIfNeeded in the default modality state.
 */
package com.intellij.platform.execution.frontend.split.debugger

import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.diagnostic.logger
import com.intellij.util.ModalityUiUtil
import com.intellij.util.ThreeState
import com.intellij.xdebugger.XDebugSession
import com.intellij.xdebugger.XExpression
import com.intellij.xdebugger.evaluation.EvaluationMode
import com.intellij.xdebugger.frame.XCompositeNode
import com.intellij.xdebugger.frame.XInlineDebuggerDataCallback
import com.intellij.xdebugger.frame.XNamedValue
import com.intellij.xdebugger.frame.XNavigatable
import com.intellij.xdebugger.frame.XValueModifier
import com.intellij.xdebugger.frame.XValueNode
import com.intellij.xdebugger.frame.XValuePlace
import com.intellij.xdebugger.impl.pinned.items.PinToTopMemberValue
import com.intellij.xdebugger.impl.pinned.items.PinToTopParentValue
import com.jetbrains.codeWithMe.model.CWMInlineDebuggerDataCallback
import com.jetbrains.codeWithMe.model.CodeWithMeValueModel
import com.jetbrains.codeWithMe.model.CodeWithMeValuePropertiesModel
import com.jetbrains.rd.framework.RdTaskResult
import com.jetbrains.rd.ide.model.ComputeChildrenEmptyArg
import com.jetbrains.rd.platform.util.toAsyncPromise
import com.jetbrains.rd.ui.icons.fromModel
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdclient.debugger.computePresentation
import org.jetbrains.concurrency.Promise

internal class ThinClientNamedValue(val lifetime: Lifetime, val session: XDebugSession, val model: CodeWithMeValueModel) :
  XNamedValue(model.name), PinToTopMemberValue, PinToTopParentValue {

  companion object {
    private val logger = logger<ThinClientNamedValue>()
  }

  /**
   * marker and canMark are set only inside computePresentation, from valueMarker and canMarkValue.
   * Until properties are known they stay null and false.
   */
  var marker : Int? = null
  var canMark : Boolean = false

  override val customMemberName: String? = model.customMemberName
  override val customParentTag: String? = model.customParentTag
  override val isPinned: Boolean? = model.isPinned
  override val tag: String? = model.tag

  override fun computePresentation(node: XValueNode, place: XValuePlace) {
    // When the model already carries properties, the node is rendered at once. Otherwise rendering
    // waits for the remote task.
    when (val properties = model.properties) {
      is CodeWithMeValuePropertiesModel -> {
        marker = properties.valueMarker
        canMark = properties.canMarkValue
        computePresentation(node, properties.icon?.fromModel(), properties)
      }
      else -> {
        // Properties are not available yet: request them and render once they arrive
        ModalityUiUtil.invokeLaterIfNeeded(ModalityState.defaultModalityState()) {
          model.computeObjectPropertiesLive.start(lifetime, Unit).result.advise(lifetime) { propertiesResult ->
            when (propertiesResult) {
              is RdTaskResult.Success -> {
                // The success value is itself a live property, so each properties value it emits
                // updates the marker fields and renders the node again.
                propertiesResult.value.value.advise(lifetime) { properties ->
                  val propertiesModel = properties as CodeWithMeValuePropertiesModel
                  marker = propertiesModel.valueMarker
                  canMark = propertiesModel.canMarkValue
                  computePresentation(node, propertiesModel.icon?.fromModel(), properties)
                  // The full value evaluator is attached only on this deferred path, wrapping each
                  // evaluator the model pushes.
                  model.fullValueEvaluator.advise(lifetime) {
                    node.setFullValueEvaluator(ThinClientFullValueEvaluator(it, this))
                  }
                }
              }
              is RdTaskResult.Fault -> {}
              is RdTaskResult.Cancelled -> {}
            }
          }
        }
      }
    }
  }

  /**
   * Delegates to the shared live-children helper, passing an empty argument because a value's
   * children need no parameters.
   */
  override fun computeChildren(node: XCompositeNode) = ThinClientValueContainerBase.computeChildrenLive(model.computeChildrenLive, ComputeChildrenEmptyArg(), session, lifetime, node, logger)

  /**
   * Returns YES at once, while the callback is installed on the model later. Each position the
   * remote side computes is converted and forwarded to the caller's callback.
   */
  override fun computeInlineDebuggerData(callback: XInlineDebuggerDataCallback): ThreeState {
    ModalityUiUtil.invokeLaterIfNeeded(ModalityState.defaultModalityState()) {
      model.inlineDebuggerDataCallback.set(CWMInlineDebuggerDataCallback().apply {
        computed.set { positionModel ->
          callback.computed(positionModel.fromModel())
        }
      })
    }
    return ThreeState.YES
  }

  override fun computeSourcePosition(navigatable: XNavigatable) {
    ModalityUiUtil.invokeLaterIfNeeded(ModalityState.defaultModalityState()) {
      model.computeSourcePosition.start(lifetime, Unit).result.advise(lifetime) { result ->
        val value = if(result is RdTaskResult.Success) result.value?.fromModel() else null
        navigatable.setSourcePosition(value)
      }
    }
  }

  override fun computeTypeSourcePosition(navigatable: XNavigatable) {
    ModalityUiUtil.invokeLaterIfNeeded(ModalityState.defaultModalityState()) {
      model.computeTypeSourcePosition.start(lifetime, Unit).result.advise(lifetime) { result ->
        val value = if (result is RdTaskResult.Success) result.value?.fromModel() else null
        navigatable.setSourcePosition(value)
      }
    }
  }

  override fun getModifier(): XValueModifier {
    // A new modifier is created on each call and shares this value's lifetime.
    return ThinClientValueModifier(lifetime, this)
  }

  /**
   * The property may hold no value, and unset counts as false.
   */
  override fun canNavigateToTypeSource() = model.canNavigateToTypeSource.valueOrNull == true

  override fun canNavigateToSource() = model.canNavigateToSource

  /**
   * A null remote expression resolves to null. Otherwise it is wrapped in expression mode and
   * marked as new.
   */
  override fun calculateEvaluationExpression(): Promise<XExpression> {
    return model.calculateEvaluationExpression.start(lifetime, Unit).toAsyncPromise(lifetime).then {
      if (it == null) null
      else ThinExpression(it, null, EvaluationMode.EXPRESSION).apply { isNew = true }
    }
  }

  override fun canBePinned(): Boolean = model.canBePinned
}
