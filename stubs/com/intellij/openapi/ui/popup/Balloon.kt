// Stand-in for the host IDE's balloons: only the members this code calls. A shown balloon prints its text to
// standard output.
package com.intellij.openapi.ui.popup

import com.intellij.ui.awt.RelativePoint
import java.awt.Color
import javax.swing.JComponent
import javax.swing.JLabel

class Balloon(private val content: JComponent) {
  enum class Position { above, below }

  fun show(target: RelativePoint, position: Position) {
    println((content as? JLabel)?.text ?: content.toString())
  }
}

class BalloonBuilder(private val content: JComponent) {
  fun setFadeoutTime(time: Long): BalloonBuilder = this

  fun setFillColor(color: Color): BalloonBuilder = this

  fun createBalloon(): Balloon = Balloon(content)
}
