// Stand-in for the host IDE's list popup with its own rendering: only the members this code calls. It chooses as a
// list popup does; its renderer is not painted here.
package com.intellij.ui.popup.list

import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.popup.ListPopup
import com.intellij.openapi.ui.popup.ListPopupStep
import java.awt.Component
import javax.swing.JLabel
import javax.swing.JList
import javax.swing.ListCellRenderer

@Suppress("UNCHECKED_CAST")
open class ListPopupImpl(project: Project?, step: ListPopupStep<*>) : ListPopup(step as ListPopupStep<Any?>) {
  protected open fun getListElementRenderer(): ListCellRenderer<*> = PopupListElementRenderer<Any>(this)
}

open class PopupListElementRenderer<E>(popup: ListPopupImpl) : ListCellRenderer<E> {
  @JvmField
  protected val myTextLabel: JLabel = JLabel()

  protected open fun customizeComponent(list: JList<*>, value: Any?, isSelected: Boolean) {
    myTextLabel.text = value?.toString()
  }

  override fun getListCellRendererComponent(list: JList<out E>, value: E, index: Int, isSelected: Boolean, cellHasFocus: Boolean): Component {
    customizeComponent(list, value, isSelected)
    return myTextLabel
  }
}
