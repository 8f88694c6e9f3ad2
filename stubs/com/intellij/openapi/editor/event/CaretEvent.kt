// Stand-in for the host IDE's caret event: only the members this code calls.
package com.intellij.openapi.editor.event

import com.intellij.openapi.editor.LogicalPosition

class CaretEvent(val newPosition: LogicalPosition)
