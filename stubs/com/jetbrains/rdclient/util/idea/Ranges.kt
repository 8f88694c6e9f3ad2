// Stand-in for the host IDE's conversion of protocol ranges: only the members this code calls.
package com.jetbrains.rdclient.util.idea

import com.intellij.openapi.util.TextRange
import com.jetbrains.rd.ide.model.RdTextRange

fun RdTextRange.toIdeaRange(): TextRange = TextRange(startOffset, endOffset)
