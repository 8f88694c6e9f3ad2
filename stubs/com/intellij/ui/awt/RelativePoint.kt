// Stand-in for the host IDE's screen point: only the members this code calls.
package com.intellij.ui.awt

import java.awt.event.MouseEvent

class RelativePoint(val event: MouseEvent?)
