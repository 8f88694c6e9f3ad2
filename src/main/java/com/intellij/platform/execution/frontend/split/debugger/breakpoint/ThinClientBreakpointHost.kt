/*
 * Keeps the client's breakpoint types and line breakpoints in step with a backend breakpoint model
 * reached over the rd protocol. When a project session starts, the session listener calls
 * bindWithModel and then starts watching temporary line breakpoints. Each new temporary breakpoint
 * is sent to the backend, which answers with the type ids allowed on that line; a real line
 * breakpoint replaces it when any type matches, and the temporary one is removed either way.
 * Separately, the protocol listener registers a breakpoint type extension for each backend type
 * model, with line types drawn in order from a fixed list. File ids are mapped to client virtual
 * files and back.
 */
package com.intellij.platform.execution.frontend.split.debugger.breakpoint

import com.intellij.openapi.Disposable
import com.intellij.openapi.client.ClientProjectSession
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.rd.createNestedDisposable
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.xdebugger.XDebuggerManager
import com.intellij.xdebugger.XDebuggerUtil
import com.intellij.xdebugger.breakpoints.XBreakpoint
import com.intellij.xdebugger.breakpoints.XBreakpointListener
import com.intellij.xdebugger.breakpoints.XBreakpointManager
import com.intellij.xdebugger.breakpoints.XBreakpointProperties
import com.intellij.xdebugger.breakpoints.XBreakpointType
import com.intellij.xdebugger.breakpoints.XLineBreakpoint
import com.intellij.xdebugger.breakpoints.XLineBreakpointType
import com.intellij.xdebugger.impl.XDebuggerUtilImpl
import com.intellij.xdebugger.impl.breakpoints.XBreakpointManagerImpl
import com.intellij.xdebugger.impl.breakpoints.XLineBreakpointImpl
import com.jetbrains.codeWithMe.model.BreakpointTypeModelBase
import com.jetbrains.codeWithMe.model.CWMLineBreakpointModel
import com.jetbrains.codeWithMe.model.CanPutAtArgs
import com.jetbrains.codeWithMe.model.CodeWithMeBreakpointsModel
import com.jetbrains.codeWithMe.model.LineBreakpointTypeModel
import com.jetbrains.codeWithMe.model.codeWithMeBreakpointsModel
import com.jetbrains.rd.framework.RdTaskResult
import com.jetbrains.rd.ide.model.RdFileId
import com.jetbrains.rd.platform.codeWithMe.debugger.CommonBreakpointHost
import com.jetbrains.rd.protocol.SolutionExtListener
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdclient.client.frontendProjectSession
import com.jetbrains.rdclient.client.protocolModel
import com.jetbrains.rdclient.connection.ClientSessionListener
import com.jetbrains.thinclient.features.FeatureFlags
import com.jetbrains.thinclient.fs.ThinClientVirtualFile
import com.jetbrains.thinclient.fs.ThinClientVirtualFileManager

/**
 * Project-level service, so each project gets its own host, its own type counter and its own
 * listeners.
 */
@Service(Service.Level.PROJECT)
class ThinClientBreakpointHost(project: Project) : CommonBreakpointHost(project), Disposable {
  companion object {
    private val logger = Logger.getInstance(ThinClientBreakpointHost::class.java)
    fun getInstance(project: Project): ThinClientBreakpointHost {
      return project.service()
    }
  }

  private fun getCanPutAtTypesAsync(
    fileId: RdFileId,
    line: Int,
    block: (List<XLineBreakpointType<*>>) -> Unit,
  ) {
    // The answer arrives later through advise on serviceLifetime, so block runs after this method
    // returns; any non-success result, such as a failure or a cancellation, yields an empty list.
    model.getCanPutAtTypes.start(serviceLifetime, CanPutAtArgs(fileId, line)).result.advise(serviceLifetime) {
      if (it !is RdTaskResult.Success) {
        block(emptyList())
        return@advise
      }

      // A set, so each registered type is checked against the backend ids by lookup rather than by
      // list scan.
      val typeIds = it.value.toSet()

      // keep only the registered thin client line types whose ids the backend accepts
      val availableTypes = XBreakpointType.EXTENSION_POINT_NAME.point.extensionList
        .filterIsInstance<ThinClientLineBreakpointType>()
        .filter { type -> typeIds.contains(type.id) }

      block(availableTypes)
    }
  }

  class MySessionListener : ClientSessionListener {
    override fun projectSessionInitialized(lifetime: Lifetime, session: ClientProjectSession) {
      if (FeatureFlags.current.isDisabled()) {
        return
      }

      // Binding comes before listening, so the model is bound before any temporary breakpoint is
      // checked.
      val host = getInstance(session.project)
      host.bindWithModel()
      host.listenBreakpointRequests()
    }
  }

  private fun listenBreakpointRequests() {
    // Exactly one TemporaryLineBreakpointType must be registered; with none or with several, an
    // error is logged and no listener is added at all.
    val type = XBreakpointType.EXTENSION_POINT_NAME.point.extensionList.filterIsInstance<TemporaryLineBreakpointType>().let {
      if (it.isEmpty()) {
        logger.error("Failed to find TemporaryLineBreakpointType")
        return
      }
      if (it.size > 1) {
        logger.error("Multiple TemporaryLineBreakpointType was registered")
        return
      }
      it.single()
    }
    val listener = object : XBreakpointListener<XLineBreakpoint<*>> {
      override fun breakpointAdded(breakpoint: XLineBreakpoint<*>) {
        // A breakpoint with no source position, or one in a file that is not a client virtual
        // file, is left in place unchanged.
        val position = breakpoint.sourcePosition ?: return
        val fileId = findFileId(position.file) ?: return
        // replace the temporary breakpoint with a real one if the backend allows a type on this line
        getCanPutAtTypesAsync(fileId, position.line) { types ->
          val isValidBreakpoint = types.isNotEmpty()
          if (isValidBreakpoint) {
            XDebuggerUtilImpl.toggleAndReturnLineBreakpoint(project, types, position, true, false, null, true)
          }
          // Runs on success and on rejection alike, so the temporary breakpoint never outlives the
          // backend's answer.
          XDebuggerUtil.getInstance().removeBreakpoint(project, breakpoint)
        }
      }
    }

    XDebuggerManager.getInstance(project).breakpointManager.addBreakpointListener(type, listener)
  }

  /**
   * Returns null when the list is used up: with two entries, a third line type model takes id 2,
   * getOrNull returns null and an error is logged.
   */
  private fun pickNextBreakpointType(typeModel: LineBreakpointTypeModel): ThinClientLineBreakpointType? {
    // The first line type model gets index 0 of breakpointTypesList, the second index 1. The counter
    // is never decremented, so types removed from the model do not free their slots.
    val id = lastUsedBreakpointTypeId++
    return BreakpointTypesCollection.breakpointTypesList.getOrNull(id)?.invoke(project, typeModel) ?: run {
      logger.error("No available line breakpoint types, required type id: $id")
      null
    }
  }

  /**
   * Resolved again on every access through the frontend session, not cached in a field.
   */
  override val model
    get() = project.frontendProjectSession.protocolModel.codeWithMeBreakpointsModel

  class MyProtocolListener : SolutionExtListener<CodeWithMeBreakpointsModel> {
    override fun extensionCreated(lifetime: Lifetime, session: ClientProjectSession, model: CodeWithMeBreakpointsModel) {
      if (FeatureFlags.current.isDisabled()) {
        return
      }

      // The lambda runs for each type model in the backend collection; only line type models draw
      // from the shared counter.
      model.breakpointTypes.view(lifetime) { itemLifetime, _, breakpointType ->
        val brType = if (breakpointType is LineBreakpointTypeModel) {
          getInstance(session.project).pickNextBreakpointType(breakpointType)
        }
        else {
          ThinClientCustomBreakpointType(breakpointType)
        }

        if (brType == null) {
          logger.error("Failed to create a breakpoint type, skip sync of $breakpointType")
          return@view
        }

        // The extension is disposed when that item's lifetime ends, so a type removed on the
        // backend is unregistered here.
        XBreakpointType.EXTENSION_POINT_NAME.point.registerExtension(brType, itemLifetime.createNestedDisposable())
      }
    }
  }

  /**
   * Shared across every extensionCreated call for this project; only pickNextBreakpointType reads
   * and advances it.
   */
  private var lastUsedBreakpointTypeId = 0

  fun<P : XBreakpointProperties<*>> XLineBreakpointType<P>.addLineBreakpointImpl(breakpointManager: XBreakpointManager, file: VirtualFile, model: CWMLineBreakpointModel) : XLineBreakpoint<P> {
    // The manager must be an XBreakpointManagerImpl, otherwise this cast throws
    // ClassCastException.
    val breakpointImpl = breakpointManager as XBreakpointManagerImpl
    val props = this.createBreakpointProperties(file, model.line)
    val breakpoint = breakpointImpl.addLineBreakpoint(this, file.url, model.line, props, false, false)

    // The UI is refreshed only when the file's document is already loaded; getCachedDocument does
    // not load it.
    val document = FileDocumentManager.getInstance().getCachedDocument(file)
    if (document != null) {
      (breakpoint as XLineBreakpointImpl<*>).updateUI()
    }

    return breakpoint
  }

  override fun beforeBreakpointAdd(breakpoint: XBreakpoint<*>) {}

  override fun doIgnoreBreakpoint(breakpoint: XBreakpoint<*>): Boolean {
    // True only for temporary line breakpoints, which the listener in listenBreakpointRequests
    // replaces.
    return breakpoint.type is TemporaryLineBreakpointType
  }

  override fun findFile(fileId: RdFileId): VirtualFile {
    return ThinClientVirtualFileManager.getInstance().getVirtualFile(fileId)
  }

  override fun findFileId(file: VirtualFile): RdFileId? {
    // Returns null for any file outside the client file system, which makes breakpointAdded return
    // early.
    return if (file is ThinClientVirtualFile) file.fileId
    else null
  }
}
