// Stand-in for the host IDE's views of back-end controls: only the members this code calls. A control becomes a
// named panel, an action group model an empty group of that name.
package com.jetbrains.rd.ui.bindable

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.jetbrains.codeWithMe.model.BeControl
import com.jetbrains.rd.util.lifetime.Lifetime
import javax.swing.JComponent
import javax.swing.JPanel

fun BeControl.getView(lifetime: Lifetime): JComponent = JPanel().apply { name = id }

fun BeControl.getAction(lifetime: Lifetime): AnAction = DefaultActionGroup(id, false)
