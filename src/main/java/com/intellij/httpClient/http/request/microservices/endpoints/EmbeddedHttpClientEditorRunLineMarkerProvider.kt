/*
 * Adds run gutter icons to HTTP requests shown in an embedded HTTP client editor. Only elements
 * inside such an editor that HttpRequestLineMarkerProvider treats as run elements get a marker. A
 * request gets a disabled marker if the editor has templates, its container rejects the request,
 * or the request contains placeholders. Otherwise it gets an enabled marker that submits the
 * request by its position in the editor. Clicking a disabled marker runs nothing and only logs a
 * usage event.
 */
package com.intellij.httpClient.http.request.microservices.endpoints

import com.intellij.codeInsight.daemon.LineMarkerInfo
import com.intellij.codeInsight.daemon.LineMarkerProviderDescriptor
import com.intellij.httpClient.execution.RestClientBundle
import com.intellij.httpClient.http.request.HttpRequestPlaceholderUtil
import com.intellij.httpClient.http.request.psi.HttpRequest
import com.intellij.httpClient.http.request.run.HttpRequestLineMarkerProvider
import com.intellij.httpClient.http.request.run.statistics.HttpClientExecutionUsageCollector
import com.intellij.icons.AllIcons
import com.intellij.openapi.editor.markup.GutterIconRenderer
import com.intellij.psi.PsiElement
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.ui.LayeredIcon
import java.awt.event.MouseEvent
import javax.swing.Icon

internal class EmbeddedHttpClientEditorRunLineMarkerProvider : LineMarkerProviderDescriptor() {
  override fun getName(): String {
    return RestClientBundle.message("rest.client.request.run.request.tooltip")
  }

  override fun getIcon(): Icon {
    return AllIcons.RunConfigurations.TestState.Run
  }

  override fun getLineMarkerInfo(element: PsiElement): LineMarkerInfo<*>? {
    // Elements outside an embedded editor get no marker.
    val embeddedHttpClientEditor = EmbeddedHttpClientEditor.getEmbeddedHttpClientEditor(element) ?: return null
    if (HttpRequestLineMarkerProvider.isHttpRequestRunElement(element)) {
      return getLineMarkerInfo(embeddedHttpClientEditor, element)
    }
    return null
  }

  private fun getLineMarkerInfo(embeddedHttpClientEditor: EmbeddedHttpClientEditor, psiElement: PsiElement): LineMarkerInfo<*>? {
    // Passing true excludes the element itself from the search; an element with no enclosing
    // HttpRequest gets no marker.
    val request = PsiTreeUtil.getParentOfType(psiElement, HttpRequest::class.java, true) ?: return null
    // The checks run in this order and the first one that holds gives a disabled marker; only a
    // request that passes all three gets an enabled marker.
    return if (embeddedHttpClientEditor.editor.hasTemplates) {
      createDisabledLineMarkerInfo(psiElement)
    }
    else if (embeddedHttpClientEditor.container != null && !embeddedHttpClientEditor.container!!.isRequestValid(request)) {
      createDisabledLineMarkerInfo(psiElement)
    }
    else if (HttpRequestPlaceholderUtil.containsPlaceholder(request)) {
      createDisabledLineMarkerInfo(psiElement)
    }
    else {
      createEnabledLineMarkerInfo(embeddedHttpClientEditor, request, psiElement)
    }
  }

  private fun createEnabledLineMarkerInfo(embeddedHttpClientEditor: EmbeddedHttpClientEditor,
                                          request: HttpRequest,
                                          psiElement: PsiElement): LineMarkerInfo<PsiElement?>? {
    // A request that is not found in the editor's request list gives -1, and then no marker at
    // all.
    val requestIndex = embeddedHttpClientEditor.getRequests().indexOfFirst { it.request == request }
    return if (requestIndex < 0) null
    else LineMarkerInfo(psiElement, psiElement.textRange, AllIcons.RunConfigurations.TestState.Run, { element: PsiElement? ->
      RestClientBundle.message("rest.client.request.run.request.tooltip")
    }, { _: MouseEvent?, _: PsiElement? -> embeddedHttpClientEditor.submitRequest(requestIndex + 1) },
                        GutterIconRenderer.Alignment.CENTER) { RestClientBundle.message("rest.client.request.run.request.tooltip") }
  }

  private fun createDisabledLineMarkerInfo(psiElement: PsiElement): LineMarkerInfo<PsiElement> {
    // The invalid-configuration layer is drawn over the run icon so the marker looks disabled.
    val icon = LayeredIcon.layeredIcon { arrayOf(AllIcons.RunConfigurations.TestState.Run, AllIcons.RunConfigurations.InvalidConfigurationLayer)}
    // The click handler only records a RUN_ONE event for the ENDPOINTS_TAB place in usage
    // statistics; the request is not sent.
    return LineMarkerInfo(psiElement, psiElement.textRange, icon, { RestClientBundle.message("http.request.endpoints.tab.substitute.variables.to.run.tooltip") },
                          { _: MouseEvent?, e: PsiElement ->
                        HttpClientExecutionUsageCollector.RUN_REQUEST_ACTION_EVENT_ID.log(e.project,
                                                                                          HttpClientExecutionUsageCollector.RunRequestType.RUN_ONE,
                                                                                          HttpClientExecutionUsageCollector.RunRequestPlace.ENDPOINTS_TAB)
                          }, GutterIconRenderer.Alignment.CENTER) { RestClientBundle.message("http.request.endpoints.tab.substitute.variables.to.run.tooltip") }
  }
}
