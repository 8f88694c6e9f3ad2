package com.intellij.httpClient.executor.graphql.request

import com.fasterxml.jackson.core.JacksonException
import com.fasterxml.jackson.databind.ObjectMapper
import com.intellij.openapi.project.Project

/**
 * A message of the GraphQL WebSocket protocols (graphql-transport-ws and the older subscriptions-transport-ws):
 * its type, and its payload as JSON text, whole and split into `data` and `errors`.
 */
class GraphQLWsMessage(val type: String?, val payload: Payload?, val payloadString: String?) {
  /**
   * Each part as JSON text; null when that field is absent.
   */
  class Payload(val data: String?, val errors: String?)

  companion object {
    /**
     * Shared by every parse.
     */
    private val mapper = ObjectMapper()

    /** The message in [messageContent]; null when it is not a JSON object. */
    @Suppress("UNUSED_PARAMETER")
    fun parse(messageContent: String, project: Project): GraphQLWsMessage? {
      val node = try {
        mapper.readTree(messageContent)
      }
      catch (e: JacksonException) {
        // Invalid JSON gives null instead of throwing.
        return null
      }
      // Arrays, scalars and input that yields no node give null.
      if (node == null || !node.isObject) return null
      // A JSON null payload counts as absent.
      val payload = node.get("payload")?.takeUnless { it.isNull }
      // type is kept only when it is a string; payloadString holds any payload, while Payload is
      // built only for an object.
      return GraphQLWsMessage(
        node.get("type")?.takeIf { it.isTextual }?.asText(),
        payload?.takeIf { it.isObject }?.let { Payload(it.get("data")?.toString(), it.get("errors")?.toString()) },
        payload?.toString(),
      )
    }
  }
}
