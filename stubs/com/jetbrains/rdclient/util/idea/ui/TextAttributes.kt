// Stand-in for the host IDE's conversion of protocol text styles: only the members this code calls.
package com.jetbrains.rdclient.util.idea.ui

import com.intellij.ui.SimpleTextAttributes
import com.jetbrains.codeWithMe.model.ColoredTextPartModel
import com.jetbrains.rd.platform.colors.toColor

fun ColoredTextPartModel.toSimpleTextAttributes(): SimpleTextAttributes =
  SimpleTextAttributes(if (bold) SimpleTextAttributes.STYLE_BOLD else SimpleTextAttributes.STYLE_PLAIN, foreground?.toColor())
