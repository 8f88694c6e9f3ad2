/*
 * Holds a Postman exec value as either a list of strings or one string; PostmanExecDeserializer
 * decides which variant Jackson builds.
 */
package com.intellij.httpClient.postman.converter.dto.postman.collection

import com.fasterxml.jackson.databind.annotation.JsonDeserialize
import com.intellij.httpClient.postman.converter.deserialization.PostmanExecDeserializer

@JsonDeserialize(using = PostmanExecDeserializer::class)
public sealed class PostmanExec {
    public data class ExecObject(val items: List<String>) : PostmanExec()
    public data class ExecString(val value: String) : PostmanExec()
}
