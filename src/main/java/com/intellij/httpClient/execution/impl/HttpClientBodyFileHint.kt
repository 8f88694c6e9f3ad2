package com.intellij.httpClient.execution.impl

/**
 * What the response tells about the file its body would be saved to: the Content-Disposition header and the MIME
 * type.
 */
class HttpClientBodyFileHint(val contentDisposition: String?, val mimeType: String)
