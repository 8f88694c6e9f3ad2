// Stand-in for the host IDE's gutter line markers: only the members this code calls.
package com.intellij.codeInsight.daemon

import com.intellij.openapi.editor.markup.GutterIconRenderer
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement
import javax.swing.Icon

/** A gutter icon at [element]; a click on it runs [navigationHandler]; a screen reader reads [accessibleNameProvider]. */
class LineMarkerInfo<T : PsiElement?>(
  val element: T,
  range: TextRange,
  icon: Icon,
  private val tooltipProvider: ((T) -> String)?,
  val navigationHandler: GutterIconNavigationHandler<T>?,
  alignment: GutterIconRenderer.Alignment,
  accessibleNameProvider: (() -> String)? = null,
) {
  val lineMarkerTooltip: String? get() = tooltipProvider?.invoke(element)
}

/** Registered as `codeInsight.lineMarkerProvider`; asked for a marker at each element of a file. */
interface LineMarkerProvider {
  fun getLineMarkerInfo(element: PsiElement): LineMarkerInfo<*>?
}

/** A line marker provider the host lists by [getName] and [getIcon] (in its settings of gutter icons). */
abstract class LineMarkerProviderDescriptor : LineMarkerProvider {
  abstract fun getName(): String

  open fun getIcon(): Icon? = null
}
