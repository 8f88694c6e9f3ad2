/*
 * Works out the display name of an HTTP request or execution block and turns it into an identifier
 * that is unique within its file. A request's name comes from the first non-blank name tag in its
 * doc comment; failing that, it comes from a request separator found among its preceding siblings.
 * getUniqueName builds a fresh HttpRequestPsiFileIdentifiersScope over the containing file on
 * every call. That scope gives each block its name when the name is unique, or `#` and its
 * position otherwise, and resolveExecutionBlock maps such an identifier back to a block.
 */
@file:ApiStatus.Experimental
@file:JvmName("HttpRequestNameSupport")

package com.intellij.httpClient.http.request

import com.intellij.httpClient.http.request.documentation.comments.psi.HttpDocNameTag
import com.intellij.httpClient.http.request.psi.HttpClientExecutionBlock
import com.intellij.httpClient.http.request.psi.HttpRequest
import com.intellij.httpClient.http.request.psi.HttpRequestBlock
import com.intellij.httpClient.http.request.psi.HttpRequestElementTypes
import com.intellij.openapi.util.NlsSafe
import com.intellij.psi.PsiFile
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.psi.util.siblings

import org.jetbrains.annotations.ApiStatus

private const val SEPARATOR_PREFIX = "###"
const val IDENTIFIER_INDEX_PREFIX: String = "#"
private const val IDENTIFIER_INDEX_PREFIX_REPLACEMENT = "##"

@NlsSafe
fun HttpClientExecutionBlock.getDeclaredName(): String? {
    return when (this) {
        is HttpRequestBlock -> request?.declaredNameElement?.name
        else -> null
    }
}

@NlsSafe
fun HttpRequest.getDeclaredName(): String? {
    return declaredNameElement?.name
}

fun HttpClientExecutionBlock.getUniqueName(): String {
    return HttpRequestPsiFileIdentifiersScope(containingFile).getIdentifier(this)
}

fun HttpRequest.getUniqueName(): String {
    // The `!!` throws when the request is not nested in an execution block.
    return PsiTreeUtil.getParentOfType(this, HttpClientExecutionBlock::class.java)!!.getUniqueName()
}

val HttpRequest.declaredNameElement: HttpRequestNameElement?
    get() {
        val nameFromDocComments = HttpRequestPsiUtils.findDocComment(this)
            ?.tags
            ?.filterIsInstance<HttpDocNameTag>()
            ?.firstOrNull()
            ?.let {
                // Blank tag names are treated as absent, so the separator text is used instead.
                if (it.name.isBlank()) return@let null
                // The range starts at the first occurrence of the name in the tag text and keeps
                // the tag's end, because grown(-i) undoes the length added by shiftRight(i).
                val indexOfName = it.text.indexOf(it.name)
                HttpRequestNameElement(
                    it.name,
                    it.textRange.shiftRight(indexOfName).grown(-indexOfName),
                )
            }

        // Otherwise the name is the text after the last separator preceding the request
        return nameFromDocComments
            ?: siblings(false, false)
                .takeWhile { it !is HttpRequest }
                .filter { HttpRequestPsiUtils.isOfType(it, HttpRequestElementTypes.REQUEST_SEPARATOR) }
                .lastOrNull()
                ?.let {
                    val fullText = it.text
                    val withoutPrefix = fullText.removePrefix(SEPARATOR_PREFIX)
                    val nameStartsAfterHashes = withoutPrefix
                        .indexOfFirst { char -> char != '#' }
                    // When the separator text is nothing but `#` characters, the getter returns
                    // null.
                    if (nameStartsAfterHashes == -1) return null
                    // For "#### Get users " the text without the prefix is "# Get users ", the
                    // first non-hash is at 1, and one space follows, so the name starts at 3+1+1 =
                    // 5.
                    val indexOfNameInElement = SEPARATOR_PREFIX.length +
                        nameStartsAfterHashes +
                        withoutPrefix.asSequence().drop(nameStartsAfterHashes).takeWhile { it.isWhitespace() }.count()
                    val nameUntilTheEnd = fullText.substring(indexOfNameInElement)
                    val name = nameUntilTheEnd.trimEnd()
                    if (name.isEmpty()) return null
                    HttpRequestNameElement(
                        name,
                        it.textRange.shiftRight(indexOfNameInElement).grown(-indexOfNameInElement),
                    )
                }
    }

/**
 * Identifiers of the execution blocks of a file: a block's declared name when no other block declares it, otherwise
 * `#` and its 1-based position. A declared name that itself starts with `#` is written with `##` so it cannot be
 * taken for a position.
 */
class HttpRequestPsiFileIdentifiersScope(private val file: PsiFile) {
  /**
   * The block list is computed once for each scope instance and then reused by every lookup.
   */
  private val blocks: List<HttpClientExecutionBlock> by lazy { HttpRequestPsiUtils.getExecutionBlocks(file).toList() }

  fun getIdentifier(block: HttpClientExecutionBlock): String {
    val name = block.getDeclaredName()
    // When two blocks declare the same name, both fall back to their positions.
    if (name != null && blocks.count { it.getDeclaredName() == name } == 1) {
      // A unique name "#3" becomes "##3", so it cannot equal the positional identifier of the
      // third block.
      return if (name.startsWith(IDENTIFIER_INDEX_PREFIX)) IDENTIFIER_INDEX_PREFIX_REPLACEMENT + name.removePrefix(IDENTIFIER_INDEX_PREFIX)
      else name
    }
    // A block missing from the list gets "#0", since indexOf returns -1.
    return IDENTIFIER_INDEX_PREFIX + (blocks.indexOf(block) + 1)
  }

  /**
   * Every block's identifier is recomputed until one matches; if none matches, the result is null.
   */
  fun resolveExecutionBlock(identifier: String): HttpClientExecutionBlock? = blocks.firstOrNull { getIdentifier(it) == identifier }
}
