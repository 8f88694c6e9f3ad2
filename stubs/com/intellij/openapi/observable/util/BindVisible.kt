// Stand-in for the host IDE's component bindings: only the members this code calls.
package com.intellij.openapi.observable.util

import com.intellij.openapi.observable.properties.ObservableProperty
import javax.swing.JComponent

/** The component is visible while [property] is true. */
fun <C : JComponent> C.bindVisible(property: ObservableProperty<Boolean>): C = apply {
  isVisible = property.get()
  property.afterChange { isVisible = it }
}
