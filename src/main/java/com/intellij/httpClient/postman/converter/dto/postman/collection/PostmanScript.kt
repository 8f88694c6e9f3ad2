/*
 * Describes a script; every field defaults to null, and src is held as a PostmanUrl rather than
 * plain text.
 */
package com.intellij.httpClient.postman.converter.dto.postman.collection

data class PostmanScript(val id: String? = null,
                         val type: String? = null,
                         val exec: PostmanExec? = null,
                         val src: PostmanUrl? = null,
                         val name: String? = null)
