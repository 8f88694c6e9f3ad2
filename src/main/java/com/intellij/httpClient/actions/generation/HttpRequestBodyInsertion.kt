/*
 * Fills in the Content-Type header and, when possible, a JSON body for each HTTP request target in
 * an editor, based on the body info computed for that target. The public entry point walks the
 * targets and picks a path by the kind of request body. The content-type path moves the caret to
 * the end of the target, runs a live template for the header and suspends until the user finishes
 * it. It then reads the header back from the PSI, and if it is JSON and a schema exists, inserts a
 * skeleton body built from the schema after the last header. Custom templates are only started at
 * the target's end.
 */
package com.intellij.httpClient.actions.generation

import com.intellij.codeInsight.template.Template
import com.intellij.codeInsight.template.TemplateEditingAdapter
import com.intellij.codeInsight.template.TemplateManager
import com.intellij.codeInsight.template.impl.ConstantNode
import com.intellij.codeInsight.template.impl.TemplateImpl
import com.intellij.httpClient.http.request.HttpRequestVariableSubstitutor
import com.intellij.httpClient.http.request.psi.HttpRequest
import com.intellij.httpClient.http.request.psi.HttpRequestTarget
import com.intellij.microservices.oas.OasSchema
import com.intellij.microservices.oas.OasSchemaType
import com.intellij.openapi.application.WriteIntentReadAction
import com.intellij.openapi.application.writeAction
import com.intellij.openapi.application.writeIntentReadAction
import com.intellij.openapi.command.CommandProcessor
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.psi.util.endOffset
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

/**
 * Every key must belong to an open request, and the map must be non-empty. stopAtVariants decides
 * whether a choice of several content types becomes an editable template stop.
 */
internal class HttpRequestBodyInsertion(
  private val requestTargets: Map<HttpRequestTarget, HttpRequestUrlPathInfo.Computed>,
  private val stopAtVariants: Boolean,
) {

  internal val myProject: Project

  init {
    // An empty map fails here with IllegalStateException, before any editor work.
    check(requestTargets.isNotEmpty())
    // The first target's project is used for every command, template and document commit below.
    myProject = requestTargets.entries.first().key.project
  }

  suspend fun insertRequestBodyAndContentType(editor: Editor) {
    // Targets are handled one at a time, because each insertion suspends until its template ends;
    // Empty bodies are skipped.
    requestTargets.forEach { (it, urlPathInfo) ->
      when (val requestBody = urlPathInfo.requestBody) {
        is RequestBody.Empty -> return@forEach
        is RequestBody.ContentTypesAndJsonRequestBody -> {
          insertContentTypeAndMaybeBody(editor, it, requestBody)
        }
        is RequestBody.CustomRequestBodyTemplate -> {
          insertCustomBodyTemplate(editor, it, requestBody)
        }
        is RequestBody.OnlyContentTypes -> {
          insertContentTypeAndMaybeBody(editor, it, requestBody)
        }
      }
    }
  }

  private suspend fun insertContentTypeAndMaybeBody(editor: Editor, requestTarget: HttpRequestTarget, bodyData: RequestBody) {
    val contentTypes: Set<String>
    val bodySchema: OasSchema?
    when (bodyData) {
      is RequestBody.ContentTypesAndJsonRequestBody -> {
        contentTypes = bodyData.contentTypes
        bodySchema = bodyData.requestBodySchema
      }
      is RequestBody.OnlyContentTypes -> {
        contentTypes = bodyData.contentTypes
        bodySchema = null
      }
      else -> return
    }

    writeIntentReadAction {
      editor.caretModel.moveToOffset(requestTarget.endOffset)
    }
    // An empty content-type set gives null, so nothing is inserted, although the caret has already
    // moved.
    val defaultContentType = suggestDefaultContentType(contentTypes) ?: return
    val template = contentTypeTemplate(contentTypes, defaultContentType, stopAtVariants)
    startTemplate(template, editor)
    // The header is read from the PSI after the template ends, so a non-JSON type picked by the
    // user means no body is added.
    val isJson = writeIntentReadAction { wasJsonContentTypeSelected(requestTarget) }
    if (!isJson || bodySchema == null) {
      return
    }
    insertRequestBodyAndContentType(requestTarget, editor, bodySchema)
  }

  private suspend fun insertRequestBodyAndContentType(requestTarget: HttpRequestTarget,
                                                      editor: Editor,
                                                      bodySchema: OasSchema) {
    val (httpRequest, lastHeaderOrUrlEndOffset) = writeIntentReadAction {
      val request = PsiTreeUtil.getParentOfType(requestTarget, HttpRequest::class.java, true)
                    ?: return@writeIntentReadAction null
      val headers = request.getHeaderFieldList()
      // The body goes after the last header, or straight after the URL when the request has no
      // headers.
      val lastHeaderOrUrlEndOffset = if (headers.lastOrNull() != null) headers.last().endOffset else requestTarget.endOffset
      request to lastHeaderOrUrlEndOffset
    } ?: return

    writeAction {
      CommandProcessor.getInstance().executeCommand(myProject, {
        // The text starts with two newlines, so a blank line separates the headers from the body.
        // The commit lets the PSI see the new body before the caret is moved into it.
        editor.document.insertString(lastHeaderOrUrlEndOffset, jsonBodyText(bodySchema))
        PsiDocumentManager.getInstance(myProject).commitDocument(editor.document)
      },
        "Insert.Request.Body",
        "Generate.Http.Request")
    }
    tryMoveCaretInsideRequestBody(httpRequest, editor)
  }

  /**
   * Example: an OBJECT with id INTEGER and name STRING gives "\n\n{\n  \"id\": 0,\n  \"name\":
   * \"\"\n}". An ARRAY without items, or any other type, falls back to the default value for that
   * type.
   */
  internal fun jsonBodyText(bodySchema: OasSchema): String {
    val bodyText = when (bodySchema.type) {
      OasSchemaType.OBJECT -> jsonBodyForObject(bodySchema)
      OasSchemaType.ARRAY -> jsonBodyForArray(bodySchema)
      else -> null
    } ?: defaultValueForType(bodySchema)
    return "\n\n" + bodyText
  }

  private fun jsonBodyForArray(bodySchema: OasSchema): String? {
    // A null here makes jsonBodyText use "[]" instead.
    val item = bodySchema.items ?: return null
    val itemText = when (item.type) {
      OasSchemaType.OBJECT -> jsonBodyForObject(item, "  ")
      else -> "  " + defaultValueForType(item)
    }

    // trimMargin removes the margin up to "|" and drops the blank last line, giving
    // "[\n<item>\n]".
    return """[
              |$itemText
              |]
            """.trimMargin()
  }

  private fun jsonBodyForObject(bodySchema: OasSchema,
                                startIndent: String = ""): String {
    val startPropertyIndent = "$startIndent  "
    // An object with no properties still gives the prefix plus the postfix: "{\n  \n}".
    return bodySchema.properties.orEmpty().joinToString(prefix = "${startIndent}{\n$startPropertyIndent",
                                                        separator = ",\n$startPropertyIndent",
                                                        postfix = "\n${startIndent}}") {
      """"${it.name}": ${defaultValueForType(it.schema)}"""
    }
  }

  private suspend fun insertCustomBodyTemplate(editor: Editor, requestTarget: HttpRequestTarget, bodyData: RequestBody.CustomRequestBodyTemplate) {
    writeIntentReadAction {
      editor.caretModel.moveToOffset(requestTarget.endOffset)
    }
    startTemplate(bodyData.bodyTemplate, editor)
  }

  /**
   * ! Suspends [EDT] action until the template is finished.
   */
  private suspend fun startTemplate(template: Template, editor: Editor) : Boolean {
    // Returns true only when the template ends normally. Breaking off or cancelling returns false.
    // The isActive checks keep the continuation from being resumed twice.
    return suspendCancellableCoroutine { continuation ->
      WriteIntentReadAction.run {
        CommandProcessor.getInstance().executeCommand(
          myProject,
          {
            TemplateManager.getInstance(myProject).startTemplate(editor, template, object : TemplateEditingAdapter() {
              override fun templateFinished(template: Template, brokenOff: Boolean) {
                if (continuation.isActive) continuation.resume(!brokenOff)
              }

              override fun templateCancelled(template: Template?) {
                if (continuation.isActive) continuation.resume(false)
              }
            })
          },
          "Insert.Request.Body",
          "Generate.Http.Request")
      }
    }
  }

  private fun wasJsonContentTypeSelected(requestTarget: HttpRequestTarget): Boolean {
    val request = PsiTreeUtil.getParentOfType(requestTarget, HttpRequest::class.java, true)
    return request
      ?.getHeaderField("Content-Type")
      ?.getValue(HttpRequestVariableSubstitutor.empty()) == "application/json"
  }

  private fun suggestDefaultContentType(contentTypes: Set<String>): String? {
    // JSON is preferred; otherwise the set's first element in iteration order is used.
    return if (contentTypes.contains("application/json")) "application/json" else contentTypes.firstOrNull()
  }

  private fun contentTypeTemplate(contentTypes: Set<String>, defaultContentType: String, stopAtVariants: Boolean): Template {
    val template = TemplateImpl("CONTENT_TYPE_TEMPLATE", "")
    newLine(template)
    contentTypeHeader(template, contentTypes, defaultContentType, stopAtVariants)
    return template
  }

  private fun contentTypeHeader(template: Template,
                                contentTypeVariants: Set<String>,
                                defaultContentType: String,
                                shouldStop: Boolean) {
    template.addTextSegment("Content-Type: ")
    // A choosable variable is created only when there are at least two types and stopping is
    // enabled; otherwise the default is plain text.
    if (contentTypeVariants.size > 1 && shouldStop) {
      template.addVariable("CONTENT_TYPE",
                           ConstantNode(defaultContentType).withLookupStrings(contentTypeVariants),
                           ConstantNode(defaultContentType), true)!!
    }
    else {
      template.addTextSegment(defaultContentType)
    }
  }

  private fun newLine(template: Template) {
    template.addTextSegment("\n")
  }

  private fun defaultValueForType(typeSchema: OasSchema): String {
    return when (typeSchema.type) {
      OasSchemaType.INTEGER -> "0"
      OasSchemaType.NUMBER -> "0" // TODO: need to be sure that number is double
      // A string uses its first enum value in quotes, or "" when there is no enum.
      OasSchemaType.STRING -> """"${typeSchema.enum?.firstOrNull() ?: ""}""""
      OasSchemaType.BOOLEAN -> "false"
      OasSchemaType.ARRAY -> "[]"
      OasSchemaType.OBJECT -> "{}"
      else -> {
        val typeReference = typeSchema.getReference()
        if (!typeReference.isNullOrEmpty()) {
          return "{}" // TODO: need to write custom logic here to find expected type
        }
        return "{}"
      }
    }
  }
}
