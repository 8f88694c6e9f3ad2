// Stand-in for the host IDE's presentation of back-end values: only the members this code calls.
package com.jetbrains.rdclient.debugger

import com.intellij.xdebugger.frame.XValueNode
import com.jetbrains.codeWithMe.model.CodeWithMeValuePropertiesModel
import com.jetbrains.rd.ide.model.ValuePropertiesModelBase
import javax.swing.Icon

fun computePresentation(node: XValueNode, icon: Icon?, properties: ValuePropertiesModelBase) {
  val model = properties as CodeWithMeValuePropertiesModel
  node.setPresentation(icon, model.type, model.value, model.hasChildren)
}
