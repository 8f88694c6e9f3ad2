// Stand-in for the host IDE's list popup step: only the members this code calls.
package com.intellij.openapi.ui.popup.util

import com.intellij.openapi.ui.popup.ListPopupStep
import com.intellij.openapi.ui.popup.ListSeparator
import com.intellij.openapi.ui.popup.PopupStep

open class BaseListPopupStep<T>(override val title: String?, override val values: List<T>) : ListPopupStep<T> {
  override var finalRunnable: Runnable? = null

  override fun getTextFor(value: T): String = value.toString()

  override fun getSeparatorAbove(value: T): ListSeparator? = null

  override fun onChosen(selectedValue: T, finalChoice: Boolean): PopupStep<*>? = PopupStep.FINAL_CHOICE

  fun doFinalStep(runnable: Runnable): PopupStep<*>? {
    finalRunnable = runnable
    return PopupStep.FINAL_CHOICE
  }
}
