/*
 * Holds one Postman form-data entry as either a text field or a file field;
 * PostmanFormDataDeserializer builds the matching subclass.
 */
package com.intellij.httpClient.postman.converter.dto.postman.collection

import com.fasterxml.jackson.databind.annotation.JsonDeserialize
import com.intellij.httpClient.postman.converter.deserialization.PostmanFormDataDeserializer

@JsonDeserialize(using = PostmanFormDataDeserializer::class)
public sealed class PostmanFormDataAttribute(

) {

    /**
     * Text entry. Its value may be null, and when a caller omits them, disabled is false and type
     * is text.
     */
    public data class TextFormData(
        val key: String,
        val value: String?,
        val disabled: Boolean = false,
        val type: String = "text",
        val contentType: String?,
        val postmanDescription: PostmanDescription?
    ) : PostmanFormDataAttribute()

    /**
     * File entry. Its source is a PostmanFormDataFileSrc, which may be null.
     */
    public data class FileFormData(
        val key: String,
        val src: PostmanFormDataFileSrc?,
        val disabled: Boolean = false,
        val type: String = "file",
        val contentType: String?,
        val postmanDescription: PostmanDescription?
    ) : PostmanFormDataAttribute()

}
