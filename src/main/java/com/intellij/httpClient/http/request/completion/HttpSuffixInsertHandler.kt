package com.intellij.httpClient.http.request.completion

import com.intellij.codeInsight.completion.InsertHandler
import com.intellij.codeInsight.completion.InsertionContext
import com.intellij.codeInsight.lookup.LookupElement

/** Puts [suffix] after the inserted item unless the text there already starts with it, and moves the caret past it. */
class HttpSuffixInsertHandler(private val suffix: String) : InsertHandler<LookupElement> {
  override fun handleInsert(context: InsertionContext, item: LookupElement) {
    val document = context.document
    val tail = context.tailOffset
    // If the text after the item already starts with the suffix, it is not inserted again. So
    // completing a header name over `Accept: ` still leaves one `: `.
    if (!document.charsSequence.startsWith(suffix, tail)) document.insertString(tail, suffix)
    // The caret moves past the suffix in both branches, because text that is already there has the
    // same length as the inserted suffix.
    context.editor.caretModel.moveToOffset(tail + suffix.length)
  }

  companion object {
    /** After a header name: `Name: `. */
    @JvmField
    val FIELD_SEPARATOR = HttpSuffixInsertHandler(": ")

    /** After a header option such as `max-age`: `max-age=`. */
    @JvmField
    val HEADER_OPTION = HttpSuffixInsertHandler("=")
  }
}
