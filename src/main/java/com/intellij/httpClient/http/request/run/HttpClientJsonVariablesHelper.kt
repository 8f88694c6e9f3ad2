package com.intellij.httpClient.http.request.run

import com.fasterxml.jackson.databind.node.JsonNodeFactory
import com.fasterxml.jackson.databind.node.ObjectNode

/** An empty JSON object for variables. */
fun newObjNode(): ObjectNode = JsonNodeFactory.instance.objectNode()
