package com.intellij.httpClient.http.request.microservices

import com.intellij.httpClient.actions.generation.HttpRequestGenerationManager
import com.intellij.httpClient.actions.generation.HttpRequestUrlsGenerationRequest
import com.intellij.httpClient.execution.RestClientBundle
import com.intellij.navigation.GotoRelatedItem
import com.intellij.openapi.project.Project

/** The related item "Open in HTTP Client" of a URL: it generates the URL's requests in an HTTP client editor. */
class OpenInHttpClientGotoRelatedItem(private val project: Project, private val requests: List<HttpRequestUrlsGenerationRequest>)
  : GotoRelatedItem(null, RestClientBundle.message("http.request.open.in.http.client.group")) {
  /**
   * Opens every request given at construction, using a manager made for this call.
   */
  override fun navigate() {
    HttpRequestGenerationManager(project).generateRequestsInHttpEditor(requests)
  }

  /**
   * The item is built with a null element, so its name comes from the bundle message.
   */
  override fun getCustomName(): String = RestClientBundle.message("http.request.open.in.http.client.item")
}
