package com.intellij.httpClient.http.request.run.console.presentations.inPlace

import com.intellij.httpClient.execution.common.CommonClientResponseBody

/** Whether the body is a PDF document. */
val CommonClientResponseBody.isPdf: Boolean
  get() = fileHint?.mimeType == "application/pdf"
