// Stand-in for the host IDE's link label: only the members this code calls.
package com.intellij.ui

import javax.swing.JLabel

class HyperlinkLabel(text: String) : JLabel(text)
