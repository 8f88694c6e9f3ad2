package com.intellij.httpClient.http.request.variables

import com.fasterxml.jackson.databind.node.JsonNodeFactory
import com.fasterxml.jackson.databind.node.ObjectNode

/**
 * Variables as JSON: public ones and private ones (from private environment files), looked up by JSON path.
 */
class HttpClientEnvContext(val public: ObjectNode, val private: ObjectNode) {
  /**
   * No variables: public and private both start as new, empty JSON objects.
   */
  constructor() : this(JsonNodeFactory.instance.objectNode(), JsonNodeFactory.instance.objectNode())
}
