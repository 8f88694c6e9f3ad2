// Stand-in for the host IDE's check box: only the members this code calls.
package com.intellij.ui.components

import javax.swing.JCheckBox

open class JBCheckBox(text: String?) : JCheckBox(text)
