// Stand-in for the host IDE's gutter markers with related items: only the members this code calls. The host shows the
// icon beside [element], its tooltip on hover, runs the handler on a click and lists the related items.
package com.intellij.codeInsight.daemon

import com.intellij.navigation.GotoRelatedItem
import com.intellij.openapi.editor.markup.GutterIconRenderer
import com.intellij.openapi.util.NotNullFactory
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement
import com.intellij.util.Function
import javax.swing.Icon

class RelatedItemLineMarkerInfo<T : PsiElement>(
  val element: T,
  range: TextRange,
  icon: Icon,
  private val tooltipProvider: Function<in T, String>?,
  val navigationHandler: GutterIconNavigationHandler<T>?,
  alignment: GutterIconRenderer.Alignment,
  targets: NotNullFactory<Collection<GotoRelatedItem>>,
) {
  val lineMarkerTooltip: String? get() = tooltipProvider?.`fun`(element)
}
