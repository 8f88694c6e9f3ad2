package com.intellij.httpClient.http.request.run.test

import com.intellij.execution.Location
import com.intellij.execution.testframework.sm.runner.SMTestLocator
import com.intellij.openapi.project.Project
import com.intellij.psi.search.GlobalSearchScope

/**
 * Finds the place of a node of the test tree from its location hint: a request (`http-client://file?|..|=id`) or a
 * test of a response handler (`http-client-test://file:line`).
 */
class HttpClientTestLocator : SMTestLocator {
  /**
   * At most one location; an unknown protocol or a hint that finds nothing gives an empty list.
   */
  override fun getLocation(protocol: String, path: String, project: Project, scope: GlobalSearchScope): List<Location<*>> =
    listOfNotNull(when (protocol) {
      "http-client" -> parseRequestLocation(project, path)
      "http-client-test" -> parseTestLocation(project, path)
      else -> null
    })
}
