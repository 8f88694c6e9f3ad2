package com.intellij.httpClient.execution.common

/**
 * What chooses the kind of execution of a request: its method, its scheme, and whether it runs under the debugger.
 */
data class RequestContext(val method: String, val debugMode: Boolean, val scheme: String?)
