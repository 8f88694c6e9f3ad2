/*
 * Shows a small run toolbar as a Swing panel laid over the editor gutter for one HTTP request
 * line. The panel holds a mini-mode toolbar with one split-button action built from the given
 * actions. A companion GutterIconRenderer reserves gutter space with an icon the size of the
 * panel, and when the gutter paints that icon its x coordinate becomes the panel's left edge. The
 * line marker paint callback sets the panel's y and its caret-row background. The panel paints
 * itself only when the gutter reports that companion renderer at the panel's centre, and the same
 * renderer's popup group feeds the intention menu.
 */
package com.intellij.httpClient.http.request.run.v2

import com.intellij.codeInsight.daemon.GutterMark
import com.intellij.openapi.Disposable
import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.ActionToolbar
import com.intellij.openapi.actionSystem.ActionToolbarListener
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.colors.EditorColors
import com.intellij.openapi.editor.ex.EditorEx
import com.intellij.openapi.editor.ex.EditorGutterComponentEx
import com.intellij.openapi.editor.impl.EditorImpl
import com.intellij.openapi.editor.markup.ActiveGutterRenderer
import com.intellij.openapi.editor.markup.GutterIconRenderer
import com.intellij.openapi.editor.markup.LineMarkerRendererEx
import com.intellij.openapi.fileEditor.impl.text.TextEditorProvider
import com.intellij.openapi.project.DumbAware
import com.intellij.openapi.util.Disposer
import java.awt.BorderLayout
import java.awt.Component
import java.awt.Dimension
import java.awt.Graphics
import java.awt.Point
import java.awt.Rectangle
import java.awt.event.MouseEvent
import javax.swing.Icon
import javax.swing.JPanel
import kotlin.math.roundToInt

class HttpRequestRunLineMarkerV2(
  actions: List<AnAction>,
  editor: EditorEx,
  tooltipProvider: () -> String,
) : JPanel(BorderLayout()),
    ActiveGutterRenderer,
    LineMarkerRendererEx,
    Disposable {

  /**
   * Logical line of the request; paint compares it with the caret's line to choose the background,
   * and -1 matches no caret line.
   */
  var line = -1
  private val toolbar: ActionToolbar
  private val editorGutterComponent: EditorGutterComponentEx

  internal val splitButtonAction: HttpRequestRunSplitButtonOnGutterAction
  internal var lastWidth: Int = -1
  internal var inPainting: Boolean = false

  val correspondingGutterIconRenderer: GutterIconRenderer

  init {
    editorGutterComponent = editor.gutterComponentEx
    // Construction throws IllegalArgumentException for any editor that is not an EditorImpl.
    require(editor is EditorImpl)
    splitButtonAction = HttpRequestRunSplitButtonOnGutterAction(DefaultActionGroup().apply {
      addAll(actions)
    }, editor, this)
    correspondingGutterIconRenderer = object : GutterIconRenderer(), DumbAware {
      override fun getPopupMenuActions(): ActionGroup = splitButtonAction.actions
      override fun getTooltipText(): String = tooltipProvider()
      override fun getAccessibleName(): String = tooltipProvider()
      // Identity equality, so the renderer found at the panel's centre matches only this marker's
      // own renderer; the hash is the marker's, one renderer per marker.
      override fun equals(other: Any?): Boolean = other === this
      override fun hashCode(): Int = this@HttpRequestRunLineMarkerV2.hashCode()
      // Placeholder icon reserving gutter space; the panel itself is moved to where the icon is painted
      override fun getIcon(): Icon = object : Icon {
        override fun paintIcon(c: Component?, g: Graphics?, x: Int, y: Int) {
          updateHorizontalPosition(x)
        }

        // The icon takes the panel's preferred size, so the gutter reserves exactly the toolbar's
        // footprint.
        override fun getIconWidth(): Int = this@HttpRequestRunLineMarkerV2.preferredSize.width
        override fun getIconHeight(): Int = this@HttpRequestRunLineMarkerV2.preferredSize.height
      }
    }
    toolbar = ActionManager.getInstance().createActionToolbar("ICON_NAVIGATION", DefaultActionGroup(splitButtonAction), true).apply {
      this.addListener(object : ActionToolbarListener {
        var prevSize: Dimension? = null

        // The panel is re-laid out only when its preferred size differs from the size seen at the
        // last update, so repeated updates of the same size cost no layout.
        override fun actionsUpdated() {
          if (prevSize != preferredSize) {
            prevSize = preferredSize
            revalidate()
          }
        }
      }, this@HttpRequestRunLineMarkerV2)
      // The editor content component is the target, so the toolbar's actions are updated against
      // the editor's context.
      this.setTargetComponent(editor.contentComponent)
      this.setMiniMode(true)
    }
    add(toolbar.component, BorderLayout.CENTER)
    background = null
    isOpaque = true

    // The marker lives as long as the editor's text editor, and the toolbar listener registered
    // with this marker goes with it.
    Disposer.register(TextEditorProvider.getInstance().getTextEditor(editor), this)
  }

  override fun paint(editor: Editor, g: Graphics, r: Rectangle) {
    background = if (editor.caretModel.logicalPosition.line == line) {
      editor.colorsScheme.getColor(EditorColors.CARET_ROW_COLOR)
    }
    else {
      null
    }

    // This centres the panel vertically in the line: with a line height of 20 and a preferred
    // height of 16, the gap is 2 and the top is r.y + 2. Bounds and layout change only when y
    // moves.
    val gap = (editor.lineHeight - preferredSize.height) / 2
    if (bounds.y != r.y + gap) {
      setBounds(bounds.x, r.y + gap, preferredSize.width, preferredSize.height)
      revalidate()
    }
  }

  internal fun updateHorizontalPosition(x: Int) {
    if (bounds.x != x) {
      setBounds(x, bounds.y, preferredSize.width, preferredSize.height)
      revalidate()
    }
  }

  override fun paint(g: Graphics?) {
    // Paint only while our own gutter icon is the one shown at this position
    val gutter = editorGutterComponent.getGutterRenderer(Point(bounds.centerX.roundToInt(), bounds.centerY.roundToInt()))
    // Another renderer, or none, at that point means the panel is not drawn, even though it keeps
    // its bounds.
    if (gutter != correspondingGutterIconRenderer) return

    super.paint(g)
  }

  override fun getPosition() = LineMarkerRendererEx.Position.CUSTOM

  /**
   * Gutter clicks do nothing here; the toolbar component inside the panel takes the mouse input.
   */
  override fun doAction(editor: Editor, e: MouseEvent) {
  }

  override fun dispose() {
  }
}
