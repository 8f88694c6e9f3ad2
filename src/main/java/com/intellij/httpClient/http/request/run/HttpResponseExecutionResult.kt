package com.intellij.httpClient.http.request.run

/** What a response handler left to do after it ran: the tests it defined. */
class HttpResponseExecutionResult(val tests: List<HttpClientTest>)
