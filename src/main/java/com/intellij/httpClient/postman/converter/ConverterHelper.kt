/*
 * Turns converted Postman requests into HTTP request-file text, and maps Postman headers,
 * descriptions, methods and response content types into the converter's values. addRequestView
 * writes one request block into a caller-owned StringBuilder in a fixed order: separator, metadata
 * comments, pre-request scripts, request line, headers, body, response scripts, saved-response
 * links. The script writers put enabled scripts before disabled ones and write disabled ones as
 * commented text. Because the builder is shared and mutated, repeated calls add up, and each
 * returned string holds everything written so far, trimmed.
 */
package com.intellij.httpClient.postman.converter

import com.intellij.httpClient.execution.RestClientBundle
import com.intellij.httpClient.postman.converter.dto.httpClient.HttpClientHeader
import com.intellij.httpClient.postman.converter.dto.httpClient.HttpClientRequest
import com.intellij.httpClient.postman.converter.dto.httpClient.HttpScript
import com.intellij.httpClient.postman.converter.dto.postman.collection.PostmanBody
import com.intellij.httpClient.postman.converter.dto.postman.collection.PostmanDescription
import com.intellij.httpClient.postman.converter.dto.postman.collection.PostmanHeader
import com.intellij.httpClient.postman.converter.dto.postman.collection.PostmanMethod
import com.intellij.httpClient.postman.converter.dto.postman.collection.PostmanResponse

import io.netty.handler.codec.http.HttpMethod

const val NEW_LINE = "\n"
/**
 * Pads an empty string to width four, giving four spaces used to indent script lines.
 */
val INDENT: String = String.format("%1\$4s", "")
const val AMPERSAND = "&"

private const val GRAPHQL = "GRAPHQL"
private const val COMMENTED = "//"

/**
 * The leading blank lines and "###" separate this block from earlier ones; the final trim removes
 * them when the builder held nothing before.
 */
fun addRequestView(request: HttpClientRequest, builder: StringBuilder): String {
    builder.append(NEW_LINE).append(NEW_LINE)
    builder.append("###").append(NEW_LINE)

    request.group?.let {
        builder.append("# group: ${it.trim()}").append(NEW_LINE)
    }
    request.name?.let {
        builder.append("# @name ${it.trim()}").append(NEW_LINE)
    }
    request.description?.let {
        builder.append(getDescription(it)).append(NEW_LINE)
    }

    val preScripts = request.preRequestScripts
    if (preScripts.isNotEmpty()) {
        writePreRequestScripts(preScripts, builder)
        builder.append(NEW_LINE)
    }

    val url = request.url.toFullUrl(true)
    builder.append("${request.httpMethod} $url")

    // Headers with an empty key are dropped, and a disabled header is written with a leading "#"
    // so it stays in the file but inactive.
    val headers = getHeaders(request).filterNot { it.key.isEmpty() }
    if (headers.isNotEmpty()) {
        builder.append(headers
            .joinToString(prefix = "$NEW_LINE", separator = NEW_LINE) { h ->
                (if (h.disabled) "#" else "") + "${h.key}: ${h.value}"
        })

    }

    request.body?.let { body ->
        if (body.rawBody.isNotEmpty()){
            builder.append(NEW_LINE).append(NEW_LINE)
            builder.append(body.rawBody)
        }
    }

    val postScripts = request.responseScripts
    if (postScripts.isNotEmpty()) {
        builder.append(NEW_LINE).append(NEW_LINE)
        writeResponseScripts(postScripts, builder)
    }

    // Each saved response becomes a "<> ./path" line followed by a comment with its original URL;
    // a null list gives null and an empty list gives "", and both are skipped below.
    val responses = request.responses?.joinToString(separator = NEW_LINE) { response ->"""
         |<> ./${response.path}
         |// ${response.originalUrl.toFullUrl(false)}
        """.trimMargin("|")
    }

    if (responses != null && responses.isNotEmpty()) {
        builder.append(NEW_LINE).append(NEW_LINE)
        builder.append(responses)
    }

    return builder.toString().trim()
}

private fun writePreRequestScripts(scripts: List<HttpScript>, builder: StringBuilder) {
    // partition keeps the original order within each group, so enabled scripts come first in their
    // order, then disabled ones in theirs.
    val (enabled, disabled) = scripts.partition { it.enabled }
    enabled.forEach { writePreRequestScript(builder, it, enabled = true) }
    disabled.forEach { writePreRequestScript(builder, it, enabled = false) }
}

private fun writeResponseScripts(scripts: List<HttpScript>, builder: StringBuilder) {
    val (enabled, disabled) = scripts.partition { it.enabled }
    enabled.forEach { writeResponseScript(builder, it) }
    // The enabled flag is not passed here because writeResponseScript reads script.enabled itself.
    disabled.forEach { writeResponseScript(builder, it) }
}

private fun writeScriptBody(builder: StringBuilder, script: HttpScript, apiName: String, enabled: Boolean) {
    val scriptBody = script.scriptBody
    val isEmptyBody = scriptBody.hasEmptyContent()

    // The localized note is added only for disabled scripts marked for migration; with an empty
    // body no newline follows it, because no body lines come after.
    if (!enabled && script.shouldBeMigrated) {
        if (isEmptyBody) {
            val todo = RestClientBundle.message("http.client.postman.converter.convert.suggest.http.client.api", apiName)
            builder.append("// $todo".prependIndent(INDENT))
        }
        else {
            val todo = RestClientBundle.message("http.client.postman.converter.convert.suggest.migrate.to.http.client.api", apiName)
            builder.append("// $todo".prependIndent(INDENT)).append(NEW_LINE)
        }

    }

    // A disabled line "foo" becomes "    // foo", and an empty line becomes "    //", so the whole
    // script stays commented out.
    val body = when {
        isEmptyBody -> ""
        enabled -> {
            scriptBody.joinToString(separator = NEW_LINE) { line -> line.prependIndent(INDENT) }
        }
        else -> {
            scriptBody.joinToString(separator = NEW_LINE) { line ->
                val commentedLine = if (line.isEmpty()) COMMENTED else "$COMMENTED $line"
                commentedLine.prependIndent(INDENT)
            }
        }
    }

    if (body.isNotEmpty()) {
        builder.append(body)
    }
}

/**
 * True for an empty list or one whose lines are all empty; a line holding only spaces counts as
 * content.
 */
private fun List<String>.hasEmptyContent(): Boolean {
    if (isEmpty()) return true
    for (line in this) {
        if (line.isNotEmpty()) {
            return false
        }
    }
    return true
}

private fun writePreRequestScript(builder: StringBuilder, script: HttpScript, enabled: Boolean) {
    // A disabled pre-request script gets commented "//< {%" and "//%}" tags; response scripts
    // always use plain tags and only comment their body.
    val beginningTag = if (!enabled) "$COMMENTED< {%" else "< {%"
    // The previous script ends with "%}" and no newline, so this keeps every opening tag on its
    // own line.
    if (!builder.endsWith(NEW_LINE)) builder.append(NEW_LINE)
    builder.append(beginningTag).append(NEW_LINE)
    writeScriptBody(builder, script, "Pre-request", enabled)
    builder.append(NEW_LINE)
    val endingTag = if (!enabled) "$COMMENTED%}" else "%}"
    builder.append(endingTag)
}

private fun writeResponseScript(builder: StringBuilder, script: HttpScript) {
    if (!builder.endsWith(NEW_LINE)) builder.append(NEW_LINE)
    builder.append("> {%").append(NEW_LINE)
    writeScriptBody(builder, script, "Response", script.enabled)
    builder.append(NEW_LINE)
    builder.append("%}")
}

private fun getDescription(description: String): String {
    // Empty lines are dropped and each remaining line gets "# " so the description reads as
    // comment lines.
    return description.lines().filter { it.isNotEmpty() }.joinToString(separator = NEW_LINE) { "# $it" }
}

/**
 * Adds the body's content type when no header shares its key, compared ignoring case.
 */
private fun getHeaders(request: HttpClientRequest): Set<HttpClientHeader> {
    val headers = request.headers.toMutableSet()

    request.body?.contentTypeHeader?.let { bodyHeader ->
        val existingHeader = headers.find { it.key.equals(bodyHeader.key, ignoreCase = true)}
        if (existingHeader is HttpClientHeader) {
            // only an urlencoded request header gets the body's own content type added next to it
            if (existingHeader.value == "application/x-www-form-urlencoded" && existingHeader.value != bodyHeader.value) {
                // The added header's disabled flag is the inverse of the existing one's, so if a
                // urlencoded header is enabled, the body's content type is added disabled, and the
                // reverse.
                headers.add(HttpClientHeader(bodyHeader.key, bodyHeader.value, !existingHeader.disabled))
            }
        }
        else {
            headers.add(bodyHeader)
        }
    }
    return headers
}

fun retrieveHeaders(header: PostmanHeader): List<HttpClientHeader> = when (header) {
    is PostmanHeader.PostmanHeaderString -> {
        listOf(getHeaderFromString(header.value))
    }
    is PostmanHeader.PostmanHeaderList -> {
        header.items.map { getHeaderFromString(it) }
    }
    is PostmanHeader.PostmanHeaderObject -> {
        header.items.map { HttpClientHeader(it.key, it.value, it.disabled) }
    }
}

private fun getHeaderFromString(header: String): HttpClientHeader {
    // Splits only at the first colon without trimming, so "Host: a:b" gives key "Host" and value "
    // a:b"; the string must contain a colon for split[1] to exist.
    val split = header.split(":", limit = 2)
    return HttpClientHeader(split[0], split[1])
}

fun retrieveDescription(postmanDescription: PostmanDescription): String? {
    return when (postmanDescription) {
        is PostmanDescription.DescriptionString -> postmanDescription.value
        is PostmanDescription.DescriptionObject -> postmanDescription.content
    }
}

/**
 * A GraphQL body overrides any method; otherwise a missing method defaults to GET.
 */
fun retrieveMethod(method: PostmanMethod?, body: PostmanBody?): String =
    if (body == null || !isGraphql(body)) {
        when (method) {
        null -> HttpMethod.GET.name()
        is PostmanMethod.MethodString -> method.value
        is PostmanMethod.MethodObject -> method.value.name
        }
    }
    else GRAPHQL

fun getExtension(response: PostmanResponse): String {
    // Uses the first header named content-type, ignoring case; no header list or no such header
    // gives "".
    val contentType = response.header?.let { header ->
        val headerValue = retrieveHeaders(header)
            .find { it.key.equals("content-type", ignoreCase = true) }
            ?.value
        headerValue ?: ""
    } ?: ""

    // Prefix checks run before the final contains("xml"), so "image/svg+xml" gives "svg",
    // "application/xml" gives "xml", and "" gives "txt".
    return when {
        contentType.startsWith("application/json") -> "json"
        contentType.startsWith("application/pdf") -> "pdf"
        contentType.startsWith("text/css") -> "css"
        contentType.startsWith("text/csv") -> "csv"
        contentType.startsWith("text/html") -> "html"
        contentType.startsWith("image/jpeg") -> "jpeg"
        contentType.startsWith("image/png") -> "png"
        contentType.startsWith("image/svg+xml") -> "svg"
        contentType.contains("xml") -> "xml"
        else -> "txt"
    }
}
