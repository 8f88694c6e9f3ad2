package com.intellij.httpClient.execution.common

/**
 * A request of any kind the client runs (HTTP, WebSocket, ...).
 */
interface CommonClientRequest
