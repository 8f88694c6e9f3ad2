/*
 * Checks whether a URL and authority form a well-formed HTTP request by parsing a one-line GET
 * request built from them and comparing the parsed URL with the input.
 */
package com.intellij.httpClient.actions.generation

import com.intellij.httpClient.http.request.HttpRequestPsiFactory
import com.intellij.httpClient.http.request.HttpRequestPsiUtils
import com.intellij.httpClient.http.request.HttpRequestVariableSubstitutor
import com.intellij.httpClient.http.request.psi.HttpRequest
import com.intellij.httpClient.http.request.psi.impl.HttpRequestPsiImplUtil
import com.intellij.openapi.project.Project
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.util.concurrency.annotations.RequiresReadLock

internal object UrlChecker {
  @RequiresReadLock
  fun isValidRequest(project: Project,
                     url: String = "/intellijRulez",
                     authority: String = "localhost:8000"): Boolean {
    val urlToCheck = "http://$authority$url"
    val dummyRequest = "GET $urlToCheck"

    val file = HttpRequestPsiFactory.createDummyFile(project, dummyRequest)
    val request = HttpRequestPsiUtils.getFirstRequest(file)

    // Each check runs only if the previous one passed; the request must exist, have a target,
    // yield the same URL and contain no syntax errors.
    return request != null &&
           request.requestTarget != null &&
           checkGeneratedUrlIsEqualsTo(request, urlToCheck) &&
           !PsiTreeUtil.hasErrorElements(request)
  }

  private fun checkGeneratedUrlIsEqualsTo(request: HttpRequest, url: String): Boolean {
    val httpUrl = HttpRequestPsiImplUtil.getHttpUrl(request, HttpRequestVariableSubstitutor.empty())
    val httpPath = httpUrl?.trimEnd('/')
    return httpPath == url.trimStart('/').trimEnd('/')
  }
}
