/*
 * Holds a form-data file source as either one string or a list; PostmanFormDataFileSrcDeserializer
 * picks the variant.
 */
package com.intellij.httpClient.postman.converter.dto.postman.collection

import com.fasterxml.jackson.databind.annotation.JsonDeserialize
import com.intellij.httpClient.postman.converter.deserialization.PostmanFormDataFileSrcDeserializer

@JsonDeserialize(using = PostmanFormDataFileSrcDeserializer::class)
public sealed class PostmanFormDataFileSrc {
    public data class StringSrc(val value: String): PostmanFormDataFileSrc()
    /**
     * The list elements are typed Any, so readers must check each element's type before using it.
     */
    public data class ListSrc(val value: List<Any>): PostmanFormDataFileSrc()
}
