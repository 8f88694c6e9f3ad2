// Stand-in for the host IDE's lightweight hints: only the members this code calls.
package com.intellij.ui

import javax.swing.JComponent

class LightweightHint(val component: JComponent)
