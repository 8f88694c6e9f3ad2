/*
 * Holds Postman headers in one of three shapes, structured items, a list of strings or one string;
 * PostmanHeaderDeserializer chooses the subclass.
 */
package com.intellij.httpClient.postman.converter.dto.postman.collection

import com.fasterxml.jackson.databind.annotation.JsonDeserialize
import com.intellij.httpClient.postman.converter.deserialization.PostmanHeaderDeserializer

@JsonDeserialize(using = PostmanHeaderDeserializer::class)
sealed class PostmanHeader {
    public data class PostmanHeaderObject(val items: List<PostmanHeaderItem>) : PostmanHeader()
    /**
     * If items is omitted, it is an empty list rather than null.
     */
    public data class PostmanHeaderList(val items: List<String> = emptyList()) : PostmanHeader()
    public data class PostmanHeaderString(val value: String) : PostmanHeader()
}
