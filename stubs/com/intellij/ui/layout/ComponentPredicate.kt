// Stand-in for the host IDE's component state conditions: only the members this code calls.
package com.intellij.ui.layout

import javax.swing.AbstractButton

abstract class ComponentPredicate {
  abstract operator fun invoke(): Boolean
  abstract fun addListener(listener: (Boolean) -> Unit)
}

/** Holds while the button is selected. */
val AbstractButton.selected: ComponentPredicate
  get() = object : ComponentPredicate() {
    override fun invoke(): Boolean = isSelected
    override fun addListener(listener: (Boolean) -> Unit) = addChangeListener { listener(isSelected) }
  }
