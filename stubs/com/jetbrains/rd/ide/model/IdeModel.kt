// Stand-in for the host IDE's protocol model (shared ide types): only the members this code calls. Plain in-process
// model objects: the side that plays the back end fills them, fires their signals and answers their calls.
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.util.reactive.Signal

data class RdFileId(val id: Int)
data class RdDocumentId(val id: Int)
data class RdProjectId(val value: String)
data class RdTextRange(val startOffset: Int, val endOffset: Int)
data class IconModel(val id: String)
data class ColorModel(val rgb: Int)

/** A position in a back-end file. */
abstract class SourcePositionBase

/** A value or a group of values in the back end's variables tree. */
abstract class ValueEntityModelBase

abstract class ValuePropertiesModelBase

class ComputeChildrenEmptyArg
data class ComputeFramesArg(val firstFrameIndex: Int)

/** Extra data that a document sent to the back end carries. */
abstract class DocumentExtension

/** What an action forwarded to the back end knows of the front end's state when it was invoked. */
abstract class ActionTimestampModel
data class BreakpointLineTimestampModel(val line: Int) : ActionTimestampModel()
data class DebuggerLineNumberTimestampModel(val line: Int) : ActionTimestampModel()
data class DebuggerTreeSelectedNodesTimestampModel(val paths: List<List<String>>) : ActionTimestampModel()
data class DebuggerTreeTimestampModel(val globalSessionId: String) : ActionTimestampModel()
data class GutterActiveLineTimestampModel(val line: Int) : ActionTimestampModel()

data class PinToTopInfo(val parentTag: String, val memberName: String)

class CodeWithMePinToTopModel {
  val addPinToTopInfo = Signal<PinToTopInfo>()
  val removePinToTopInfo = Signal<PinToTopInfo>()
}

data class ExternalSystemTaskIdModel(val id: Long)

interface ExternalSystemIdHolder {
  val id: ExternalSystemTaskIdModel
}

data class OnTaskOutputArgs(override val id: ExternalSystemTaskIdModel, val text: String, val stdOut: Boolean) : ExternalSystemIdHolder
data class OnStatusChangeArgs(override val id: ExternalSystemTaskIdModel, val status: String) : ExternalSystemIdHolder
data class OnStatusChangeArgs2(override val id: ExternalSystemTaskIdModel, val status: String) : ExternalSystemIdHolder
data class OnFailureArgs(override val id: ExternalSystemTaskIdModel, val message: String) : ExternalSystemIdHolder
data class OnEndArgs(override val id: ExternalSystemTaskIdModel) : ExternalSystemIdHolder

class CWMExternalSystemModel {
  val onTaskOutput = Signal<OnTaskOutputArgs>()
  val onStatusChange = Signal<OnStatusChangeArgs>()
  val onStatusChangeBuild = Signal<OnStatusChangeArgs2>()
  val onFailure = Signal<OnFailureArgs>()
  val onEnd = Signal<OnEndArgs>()
  val stopTask = Signal<Long>()
}
