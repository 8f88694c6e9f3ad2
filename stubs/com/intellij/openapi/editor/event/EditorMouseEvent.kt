// Stand-in for the host IDE's editor mouse event: only the members this code calls.
package com.intellij.openapi.editor.event

import com.intellij.openapi.editor.VisualPosition

class EditorMouseEvent(val offset: Int, val visualPosition: VisualPosition)
