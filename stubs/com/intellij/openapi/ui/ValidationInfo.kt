// Stand-in for the host IDE's dialog validation message: only the members this code calls.
package com.intellij.openapi.ui

class ValidationInfo(val message: String, val component: javax.swing.JComponent? = null)
