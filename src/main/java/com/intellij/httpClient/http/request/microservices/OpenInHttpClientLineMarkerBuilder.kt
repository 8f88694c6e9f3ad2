/*
 * Builds gutter line markers that open generated HTTP requests in the HTTP client editor. A
 * builder wraps a MaybeHttpRequestUrlsGenerationRequest, either given directly or created lazily
 * from a URL path context. The marker's tooltip, click handler and related-items list all read the
 * wrapped requests and errors when they are invoked, not when the builder is created. Generated
 * requests take priority, then the generation error, and then an empty-state message. Clicking the
 * marker opens the requests in the HTTP editor, or shows the error in a balloon.
 */
package com.intellij.httpClient.http.request.microservices

import com.intellij.codeInsight.daemon.GutterIconNavigationHandler
import com.intellij.codeInsight.daemon.RelatedItemLineMarkerInfo
import com.intellij.codeInsight.hint.HintUtil
import com.intellij.httpClient.actions.generation.HttpRequestGenerationManager
import com.intellij.httpClient.actions.generation.getRequestsPresentation
import com.intellij.httpClient.actions.generation.LazyHttpRequestUrlsGenerationRequests
import com.intellij.httpClient.actions.generation.MaybeHttpRequestUrlsGenerationRequest
import com.intellij.httpClient.execution.RestClientBundle
import com.intellij.microservices.url.references.UrlPathContext
import com.intellij.navigation.GotoRelatedItem
import com.intellij.openapi.editor.markup.GutterIconRenderer
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.popup.Balloon
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.intellij.openapi.util.NlsContexts
import com.intellij.openapi.util.NotNullFactory
import com.intellij.openapi.util.text.StringUtil
import com.intellij.psi.PsiElement
import com.intellij.ui.awt.RelativePoint
import com.intellij.util.Function
import com.intellij.util.NotNullFunction
import com.intellij.util.ui.JBUI
import java.awt.event.MouseEvent
import javax.swing.Icon
import org.jetbrains.annotations.Nullable

/**
 * The private constructor routes creation through the two companion factories.
 */
open class OpenInHttpClientLineMarkerBuilder private constructor(private val project: Project,
                                                                 private val possibleRequests: MaybeHttpRequestUrlsGenerationRequest) {

  companion object {
    @Nullable
    fun fromUrlPathContext(project: Project,
                           urlPathContext: UrlPathContext,
                           skipForEmptyContext: Boolean = true): OpenInHttpClientLineMarkerBuilder? {
      // With the default skipForEmptyContext, an empty path context produces no builder, so no
      // marker is shown.
      if (skipForEmptyContext && urlPathContext.isEmpty) return null
      return OpenInHttpClientLineMarkerBuilder(
        project,
        LazyHttpRequestUrlsGenerationRequests { generationRequestsFromUrlPathContext(project, urlPathContext) })
    }

    fun fromGenerationRequest(project: Project, request: MaybeHttpRequestUrlsGenerationRequest): OpenInHttpClientLineMarkerBuilder {
      return OpenInHttpClientLineMarkerBuilder(project, request)
    }
  }

  fun createLineMarkerInfo(anchor: PsiElement, icon: Icon): RelatedItemLineMarkerInfo<PsiElement> =
    RelatedItemLineMarkerInfo(
      anchor,
      anchor.textRange,
      icon,
      tooltipAsFunction,
      navigationHandler(),
      GutterIconRenderer.Alignment.LEFT,
      relatedItemsProvider().asFactory())

  /**
   * The function ignores its PSI element and recomputes the tooltip text each time it is called.
   */
  private val tooltipAsFunction get() = Function<PsiElement, String> { eagerTooltip }

  @get:NlsContexts.Tooltip
  val eagerTooltip: String
    get() = possibleRequests.requests.takeIf { it.isNotEmpty() }?.let {
      RestClientBundle.message("http.request.open.in.http.client.gutter.tooltip",
                               getRequestsPresentation(it))
    }
            ?: possibleRequests.errors?.let {
              // The error message is cut to at most 100 characters with an ellipsis at the end,
              // which keeps the tooltip short. The click balloon shows the full message.
              val shortenError = StringUtil.shortenTextWithEllipsis(it.message, 100, 0, false)
              RestClientBundle.message("http.request.generation.from.gutter.error", shortenError)
            }
            ?: RestClientBundle.message("http.request.open.in.http.client.gutter.tooltip.empty")

  open fun navigationHandler(): GutterIconNavigationHandler<PsiElement> {
    return GutterIconNavigationHandler { mouseEvent: MouseEvent, _: PsiElement ->
      val requests = possibleRequests.requests.takeIf { it.isNotEmpty() }
      if (requests == null) {
        // When there are no requests and no error, a click does nothing.
        possibleRequests.errors?.let {
          val hint = HintUtil.createErrorLabel(RestClientBundle.message("http.request.generation.from.gutter.error", it.message))
          hint.border = JBUI.Borders.empty(2, 7)
          // The balloon appears above the click point and fades out after 3000 ms.
          JBPopupFactory.getInstance().createBalloonBuilder(hint)
            .setFadeoutTime(3000)
            .setFillColor(HintUtil.getErrorColor())
            .createBalloon()
            .show(RelativePoint(mouseEvent), Balloon.Position.above)
        }
      }
      else {
        HttpRequestGenerationManager(project).generateRequestsInHttpEditor(requests)
      }
    }
  }

  fun relatedItemsProvider(): RelatedItemsProviderBuilder = RelatedItemsProviderBuilder()

  inner class RelatedItemsProviderBuilder {

    fun asFactory(): NotNullFactory<Collection<GotoRelatedItem>> = NotNullFactory { asEagerItemsList() }

    // The argument is ignored, so this gives the same items as asFactory for any input type.
    fun <T : Any?> asFunction(): NotNullFunction<T, Collection<GotoRelatedItem>> = NotNullFunction { asEagerItemsList() }

    // The result is a list with one item that covers all the requests, or an empty list when there
    // are none.
    fun asEagerItemsList(): List<GotoRelatedItem> = possibleRequests.requests.takeIf { it.isNotEmpty() }?.let {
      OpenInHttpClientGotoRelatedItem(project, it)
    }.let(::listOfNotNull)
  }

}
