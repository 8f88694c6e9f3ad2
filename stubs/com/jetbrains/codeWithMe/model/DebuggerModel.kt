// Stand-in for the host IDE's protocol model of the remote debugger: only the members this code calls. Plain
// in-process model objects: the side that plays the back end publishes sessions, stacks, values and breakpoint types
// here, answers the calls (RdCall.set) and fires the signals.
package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.framework.impl.RdCall
import com.jetbrains.rd.ide.model.ComputeChildrenEmptyArg
import com.jetbrains.rd.ide.model.ComputeFramesArg
import com.jetbrains.rd.ide.model.ColorModel
import com.jetbrains.rd.ide.model.DocumentExtension
import com.jetbrains.rd.ide.model.IconModel
import com.jetbrains.rd.ide.model.RdDocumentId
import com.jetbrains.rd.ide.model.RdFileId
import com.jetbrains.rd.ide.model.RdProjectId
import com.jetbrains.rd.ide.model.RdTextRange
import com.jetbrains.rd.ide.model.SourcePositionBase
import com.jetbrains.rd.ide.model.ValueEntityModelBase
import com.jetbrains.rd.ide.model.ValuePropertiesModelBase
import com.jetbrains.rd.util.reactive.OptProperty
import com.jetbrains.rd.util.reactive.Property
import com.jetbrains.rd.util.reactive.Signal
import com.jetbrains.rd.util.reactive.ViewableList
import com.jetbrains.rd.util.reactive.ViewableMap

class CodeWithMeDebuggerModel {
  val startCommand = RdCall<StartCommandArg, ClientStartDebuggerSessionResult>()
  /** Back-end sessions by their id. */
  val sessions = ViewableMap<Int, CodeWithMeDebuggerSessionModel>()
  val lightSuspendContext = Property<LightSuspendContextModel?>(null)
  val isMouseHoverPopupsEnabled = Property(true)
  val getAvailableLineBreakpoints = RdCall<GetLineBreakpointsArgs, List<IconModel>>()
}

data class InitialSessionData(val breakpointsMuted: Boolean)
data class StartCommandArg(val configurationId: String, val commandId: Int, val initialSessionData: InitialSessionData)
data class ClientStartDebuggerSessionResult(val success: Boolean)
data class LightSuspendContextModel(val onBreakpoint: Boolean, val currentFile: RdFileId?, val currentLine: Int?)
data class GetLineBreakpointsArgs(val textControlId: String, val line: Int)

/** A control the back end draws (a tab's content or an action group). */
class BeControl(val id: String)

data class SessionTabModel(val tabId: String, val beTab: BeControl)

class AdditionalSessionTabsModel {
  val tabs = ViewableList<SessionTabModel>()
  val selectedTab = Property<String?>(null)
}

enum class DebuggerSessionCommand { Resume, Pause, StepOver, StepInto, StepOut, Stop }

class CodeWithMeDebuggerSessionModel(
  val sessionName: String,
  val globalSessionId: String,
  /** The id of the start command that asked for the session; 0 for a session the back end started on its own. */
  val startCommandId: Int = 0,
  val uniqueID: String? = null,
  val sessionIcon: IconModel? = null,
) {
  val additionalSessionTabs = AdditionalSessionTabsModel()
  /** Set while the back end is suspended, null while it runs. */
  val suspendContext = Property<CodeWithMeSuspendContextModel?>(null)
  /** Commands the front end sends: resume, pause, steps and stop. */
  val command = Signal<DebuggerSessionCommand>()
}

class CodeWithMeSuspendContextModel(val activeStack: CodeWithMeExecutionStackModel?, val stacks: List<CodeWithMeExecutionStackModel>)

class CodeWithMeExecutionStackModel(val displayName: String, val topFrame: CodeWithMeStackFrameModel?) {
  val computeFrames = RdCall<ComputeFramesArg, List<CodeWithMeStackFrameModel>>()
}

data class ColoredTextPartModel(val text: String, val bold: Boolean = false, val foreground: ColorModel? = null)
class ColoredTextModel(val parts: List<ColoredTextPartModel>)
class FramePresentationModel(val fragments: ColoredTextModel, val backgroundColor: ColorModel? = null,
                             val tooltipText: String? = null, val icon: IconModel? = null)

data class CodeWithMeSourcePositionModel(val fileId: RdFileId, val filePath: String, val line: Int, val offset: Int) : SourcePositionBase()

class CodeWithMeStackFrameModel(val presentation: FramePresentationModel, val sourcePosition: SourcePositionBase?) {
  val computeLocals = RdCall<Unit, List<ValueEntityModelBase>>()
  val evaluateExpression = RdCall<CodeWithMeEvaluateArg, ValueEntityModelBase>()
  val getExpressionInfoAtOffset = RdCall<GetExpressionInfoAtOffsetArg, RdTextRange?>()
}

data class GetExpressionInfoAtOffsetArg(val documentId: RdDocumentId, val offset: Int, val sideEffectsAllowed: Boolean)

data class CodeWithMeExpressionModel(val expression: String, val language: String?, val mode: String)
data class CodeWithMeEvaluateArg(val expression: CodeWithMeExpressionModel, val isNew: Boolean,
                                 val sandboxDocumentId: RdDocumentId?, val sourcePosition: CodeWithMeSourcePositionModel?)

class CodeWithMeValuePropertiesModel(
  val type: String?,
  val value: String,
  val hasChildren: Boolean,
  val icon: IconModel? = null,
  val valueMarker: Int? = null,
  val canMarkValue: Boolean = false,
) : ValuePropertiesModelBase()

class CodeWithMeValuePropertiesLive {
  val value = Property<ValuePropertiesModelBase?>(null)
}

/** A batch of children of a value. */
class ValueChildrenBatch(val list: List<ValueEntityModelBase>)

class CodeWithMeChildrenListLive {
  val children = ViewableList<ValueChildrenBatch>()
  /** The number of children not sent yet. */
  val tooManyChildren = Signal<Int>()
  val getNextChildren = Signal<Unit>()
}

class FullValueEvaluatorResult(val result: String?, val errorMessage: String?)

class FullValueEvaluator(val name: String, val isShowValuePopup: Boolean) {
  val startEvaluation = RdCall<Unit, FullValueEvaluatorResult>()
}

class CWMInlineDebuggerDataCallback {
  val computed = RdCall<SourcePositionBase, Unit>()
}

class CodeWithMeValueModel(
  val name: String,
  val properties: ValuePropertiesModelBase? = null,
  val tag: String? = null,
  val customMemberName: String? = null,
  val customParentTag: String? = null,
  val isPinned: Boolean? = null,
  val canNavigateToSource: Boolean = false,
  val canBePinned: Boolean = false,
) : ValueEntityModelBase() {
  val computeObjectPropertiesLive = RdCall<Unit, CodeWithMeValuePropertiesLive>()
  val computeChildrenLive = RdCall<ComputeChildrenEmptyArg, CodeWithMeChildrenListLive>()
  val computeSourcePosition = RdCall<Unit, SourcePositionBase?>()
  val computeTypeSourcePosition = RdCall<Unit, SourcePositionBase?>()
  val calculateEvaluationExpression = RdCall<Unit, String?>()
  val markValue = RdCall<Int, Unit>()
  val unmarkValue = RdCall<Int, Unit?>()
  val setValue = RdCall<String, Unit?>()
  val getInitialValueEditorText = RdCall<Unit, String?>()
  val fullValueEvaluator = OptProperty<FullValueEvaluator>()
  val inlineDebuggerDataCallback = Property<CWMInlineDebuggerDataCallback?>(null)
  val canNavigateToTypeSource = OptProperty<Boolean>()
}

class CodeWithMeValueGroupModel(
  val name: String,
  val icon: IconModel? = null,
  val isAutoExpand: Boolean = false,
  val isRestoreExpansion: Boolean = false,
  val separator: String = "",
  val comment: String? = null,
) : ValueEntityModelBase() {
  val computeChildren = RdCall<ComputeChildrenEmptyArg, List<ValueEntityModelBase>>()
}

data class DebuggerWatchesInfo(val projectId: RdProjectId, val expression: CodeWithMeExpressionModel,
                               val sourcePosition: CodeWithMeSourcePositionModel?) : DocumentExtension()

data class BreakpointConditionInfo(val projectId: RdProjectId, val expression: CodeWithMeExpressionModel, val breakpointId: Int,
                                   val sourcePosition: CodeWithMeSourcePositionModel?) : DocumentExtension()

data class BooleanRegistryValueModel(val key: String, val value: Boolean)

class RemoteRegistryModel {
  val setBooleanValue = Signal<BooleanRegistryValueModel>()
}

/** A run process of the back end. */
class BackendRunProcessModel

class TabDefaultsModel(val index: Int, val label: String, val icon: IconModel? = null)

class RunnerLayoutContentModel(
  val id: String,
  val displayName: String,
  val component: BeControl? = null,
  val actions: BeControl? = null,
  val icon: IconModel? = null,
  val closable: Boolean = false,
  val tabIndex: Int = -1,
  val placeInGrid: String = "",
  val defaultIsMinimized: Boolean = false,
)

class RunnerLayoutUiModel(val defaultTabs: List<TabDefaultsModel>, val contents: List<RunnerLayoutContentModel>,
                          val moveToGridActionEnabled: Boolean)
