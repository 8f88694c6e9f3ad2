package com.intellij.httpClient.execution.impl.engineV2

/**
 * Marks the place where an empty Content-Length is dropped from a GET, HEAD or TRACE request.
 */
internal object HttpClientContentLengthHeaderCleanedTestMark {
  /**
   * Does nothing; the call only marks that the branch ran.
   */
  fun hit() {}
}
