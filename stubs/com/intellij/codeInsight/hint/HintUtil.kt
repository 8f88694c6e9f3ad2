// Stand-in for the host IDE's hint labels: only the members this code calls.
package com.intellij.codeInsight.hint

import java.awt.Color
import javax.swing.JComponent
import javax.swing.JLabel

object HintUtil {
  @JvmStatic
  fun createInformationLabel(text: String): JComponent = JLabel(text)

  @JvmStatic
  fun createErrorLabel(text: String): JComponent = JLabel(text)

  @JvmStatic
  fun getErrorColor(): Color = Color(0xFFDCDC)
}
