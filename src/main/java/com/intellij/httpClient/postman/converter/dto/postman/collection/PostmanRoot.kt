/*
 * Top of a parsed collection; info and item have no defaults, while absent optional sections stay
 * null.
 */
package com.intellij.httpClient.postman.converter.dto.postman.collection

import com.fasterxml.jackson.databind.JsonNode

data class PostmanRoot(val info: PostmanInfo,
                       val item: List<PostmanItem>,
                       val event: List<PostmanEvent>? = null,
                       val variable: List<PostmanVariable>? = null,
                       val auth: PostmanAuth? = null,
                       val protocolProfileBehavior: JsonNode? = null)
