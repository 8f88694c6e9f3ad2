/*
 * Tests drive the front end's protocol models the way the back end would, then check the local
 * state that follows. Pin events fired on the pin model must change what the project's pin manager
 * reports, and registry changes must be forwarded only for one key. The action state collector
 * must return data only while the debugger model holds a session. In the last test the order
 * matters: the session is added, the tree is swapped, and the session is removed, with each step
 * checked against the same data context.
 */
package com.intellij.platform.execution.frontend.split.debugger

import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.registry.Registry
import com.intellij.xdebugger.XDebuggerManager
import com.intellij.xdebugger.impl.XDebugSessionImpl
import com.intellij.xdebugger.impl.XDebuggerUtilImpl
import com.intellij.xdebugger.impl.breakpoints.XLineBreakpointManager
import com.intellij.xdebugger.impl.pinned.items.PinnedItemInfo
import com.intellij.xdebugger.impl.pinned.items.XDebuggerPinToTopManager
import com.intellij.xdebugger.impl.ui.tree.XDebuggerTree
import com.intellij.xdebugger.impl.ui.tree.nodes.XValueNodeImpl
import com.jetbrains.codeWithMe.model.BooleanRegistryValueModel
import com.jetbrains.codeWithMe.model.CodeWithMeDebuggerSessionModel
import com.jetbrains.codeWithMe.model.codeWithMeDebuggerModel
import com.jetbrains.codeWithMe.model.remoteRegistryModel
import com.jetbrains.rd.ide.model.BreakpointLineTimestampModel
import com.jetbrains.rd.ide.model.CodeWithMePinToTopModel
import com.jetbrains.rd.ide.model.DebuggerLineNumberTimestampModel
import com.jetbrains.rd.ide.model.DebuggerTreeSelectedNodesTimestampModel
import com.jetbrains.rd.ide.model.DebuggerTreeTimestampModel
import com.jetbrains.rd.ide.model.PinToTopInfo
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdclient.actions.cwm.ActionTimestampModelProvider
import com.jetbrains.rdclient.client.frontendProjectSession
import com.jetbrains.rdclient.client.protocolModel
import com.jetbrains.rdclient.services.IdeBackend
import com.intellij.xdebugger.frame.XValueContainer
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.io.File
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue

/** Debugger state shared with the back end: pinned members, the lux registry value, and the state sent with actions. */
class ThinClientBackendStateTest {
  /**
   * JUnit injects a fresh temporary directory for each test, and every test uses its path as the
   * project location.
   */
  @TempDir
  lateinit var dir: File

  @Test
  fun `members the back end pins are pinned here and unpinned again`() {
    val project = Project(dir.path)
    val model = project.frontendProjectSession.protocolModel.getOrCreateExtension(CodeWithMePinToTopModel::class.java)
    // The expected item has the same type name and member as the fired info, so the lookup matches
    // only if both fields are carried over unchanged.
    val pinned = PinnedItemInfo("java.util.ArrayList", "size")
    model.addPinToTopInfo.fire(PinToTopInfo("java.util.ArrayList", "size"))
    // This is checked right after the fire with no waiting, so the pin is expected to be applied
    // synchronously.
    assertTrue(XDebuggerPinToTopManager.getInstance(project).isItemPinned(pinned))
    // The remove event carries a newly built but equal info, yet the item must still be unpinned
    // afterwards.
    model.removePinToTopInfo.fire(PinToTopInfo("java.util.ArrayList", "size"))
    assertFalse(XDebuggerPinToTopManager.getInstance(project).isItemPinned(pinned))
  }

  @Test
  fun `the lux debugger registry value is sent to the back end, other values are not`() {
    val sent = mutableListOf<BooleanRegistryValueModel>()
    // Subscribing on an eternal lifetime before any value is set means every later send is
    // captured, in order.
    IdeBackend.getInstance(Project(dir.path)).protocol.remoteRegistryModel.setBooleanValue.advise(Lifetime.Eternal) { sent += it }
    // A different key is set first, and it must not appear in the sent list.
    Registry.get("debugger.mayBringFrameToFrontOnBreakpoint").setValue(true)
    // Setting true and then false gives two sends for this key, in that order, as the expected
    // list shows.
    Registry.get("rdct.lux.debugger.toolwindow").setValue(true)
    Registry.get("rdct.lux.debugger.toolwindow").setValue(false)
    assertEquals(listOf(BooleanRegistryValueModel("rdct.lux.debugger.toolwindow", true),
                        BooleanRegistryValueModel("rdct.lux.debugger.toolwindow", false)), sent)
  }

  @Test
  fun `actions carry the debugger state only while a back-end session holds the token`() {
    val project = Project(dir.path)
    val tree = XDebuggerTree()
    // The root has no parent and no name, and the path of the selected node is built under it.
    val root = XValueNodeImpl(null, null, object : XValueContainer() {})
    // The selected node sits two levels below the root, named list and then [0]. Its path is
    // expected top down without the unnamed root, as listOf("list", "[0]").
    val selected = XValueNodeImpl(XValueNodeImpl(root, "list", object : XValueContainer() {}), "[0]", object : XValueContainer() {})
    val data = mutableMapOf<String, Any?>(XLineBreakpointManager.BREAKPOINT_LINE_KEY.name to 7, XDebuggerUtilImpl.LINE_NUMBER.name to 3,
                                          XDebuggerTree.SELECTED_NODES.name to listOf(selected), XDebuggerTree.XDEBUGGER_TREE_KEY.name to tree,
                                          CommonDataKeys.PROJECT.name to project)
    // The context answers each key from the map and gives null for keys that are not in it.
    val context = DataContext { data[it] }
    // With no session in the debugger model, nothing is collected even though all the data is
    // present.
    assertEquals(emptyList(), ActionTimestampModelProvider.collect("Debugger.AddToWatch", context))

    val model = project.frontendProjectSession.protocolModel.codeWithMeDebuggerModel
    // Adding a session under key 4 is what lets the next collect return state.
    model.sessions[4] = CodeWithMeDebuggerSessionModel("App", "global-4")
    assertEquals(listOf(BreakpointLineTimestampModel(7), DebuggerLineNumberTimestampModel(3),
                        DebuggerTreeSelectedNodesTimestampModel(listOf(listOf("list", "[0]")))),
                 ActionTimestampModelProvider.collect("Debugger.AddToWatch", context))

    // Adding the session model created a local debug session, and it is the only one.
    val session = XDebuggerManager.getInstance(project).getDebugSessions().single() as XDebugSessionImpl
    data[XDebuggerTree.XDEBUGGER_TREE_KEY.name] = session.sessionTab.watchesView.tree
    // Once the tree is that session's watches view, the last item names the token of the session
    // owning it, global-4.
    assertEquals(DebuggerTreeTimestampModel("global-4"), ActionTimestampModelProvider.collect("Debugger.AddToWatch", context).last())

    // After the key is removed, the same context yields nothing again.
    model.sessions.remove(4)
    assertEquals(emptyList(), ActionTimestampModelProvider.collect("Debugger.AddToWatch", context))
  }
}
