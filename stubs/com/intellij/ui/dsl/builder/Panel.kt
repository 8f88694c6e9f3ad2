// Stand-in for the host IDE's UI layout builder: only the members this code calls. Each row is a panel of its
// components, stacked top to bottom.
package com.intellij.ui.dsl.builder

import com.intellij.openapi.ui.DialogPanel
import com.intellij.ui.components.JBCheckBox
import com.intellij.ui.layout.ComponentPredicate
import java.awt.FlowLayout
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JPanel

fun panel(init: Panel.() -> Unit): DialogPanel = DialogPanel().also { Panel(it).init() }

class Panel internal constructor(private val target: DialogPanel) {
  fun row(init: Row.() -> Unit): Row = Row().also {
    it.init()
    target.add(it.component)
  }
}

class Row internal constructor() {
  internal val component = JPanel(FlowLayout(FlowLayout.LEFT))

  fun <T : JComponent> cell(component: T): Cell<T> = Cell(component).also { this.component.add(component) }

  fun label(text: String): Cell<JLabel> = cell(JLabel(text))

  fun checkBox(text: String): Cell<JBCheckBox> = cell(JBCheckBox(text))

  /** Enables the row's components while the predicate holds. */
  fun enabledIf(predicate: ComponentPredicate): Row = apply {
    val update = { enabled: Boolean -> component.components.forEach { it.isEnabled = enabled } }
    update(predicate())
    predicate.addListener(update)
  }
}

class Cell<out T : JComponent> internal constructor(val component: T) {
  /**
   * Alignment is ignored here; the IDE's builder stretches the cell for FILL.
   */
  fun align(align: Align): Cell<T> = this
}

enum class Align { FILL }
