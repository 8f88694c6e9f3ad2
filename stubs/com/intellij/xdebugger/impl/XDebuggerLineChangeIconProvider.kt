// Stand-in for the host IDE's debugger implementation (icon shown in the gutter under the mouse): only the members this code calls.
package com.intellij.xdebugger.impl

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import javax.swing.Icon

abstract class XDebuggerLineChangeIconProvider(val project: Project) {
  abstract suspend fun getIcon(position: XSourcePositionImpl, editor: Editor): Icon?
}
