/*
 * Covers how requests in one .http file are named and how placeholders in them are found. Declared
 * names come from the text after ### or from a # @name tag. HttpRequestPsiFileIdentifiersScope
 * turns them into identifiers over the file's execution blocks, falling back to a positional #n
 * form, and resolves identifiers back to those very blocks.
 */
package com.intellij.httpClient.http.request.conversion

import com.intellij.httpClient.http.request.HttpRequestPlaceholderUtil
import com.intellij.httpClient.http.request.HttpRequestPsiFileIdentifiersScope
import com.intellij.httpClient.http.request.HttpRequestPsiUtils
import com.intellij.httpClient.http.request.getDeclaredName
import com.intellij.httpClient.http.request.psi.HttpRequest
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager
import com.intellij.psi.util.PsiTreeUtil
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path
import kotlin.io.path.writeText
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertSame
import kotlin.test.assertTrue

class HttpRequestNamesTest {
  @TempDir
  lateinit var dir: Path

  /**
   * Builds a new Project over the same directory on each call.
   */
  private fun open(text: String): PsiFile {
    dir.resolve("api.http").writeText(text.trimIndent())
    return PsiManager.getInstance(Project(dir.toString()))
      .findFile(LocalFileSystem.getInstance().findFileByPath(dir.resolve("api.http").toString())!!)!!
  }

  @Test
  fun `requests are identified by their declared names, or by position when a name is missing or repeated`() {
    val file = open("""
      ### List items
      GET http://localhost/items

      ###
      # @name create
      POST http://localhost/items

      ### twice
      GET http://localhost/a

      ### twice
      GET http://localhost/b

      ### #hash
      GET http://localhost/c
    """)
    val requests = PsiTreeUtil.findChildrenOfType(file, HttpRequest::class.java).toList()
    // getDeclaredName returns the raw name, with repeats and the leading # kept.
    assertEquals(listOf("List items", "create", "twice", "twice", "#hash"), requests.map { it.getDeclaredName() })

    val scope = HttpRequestPsiFileIdentifiersScope(file)
    val blocks = HttpRequestPsiUtils.getExecutionBlocks(file)
    // Unique names stay as they are. The two twice blocks, third and fourth in the file, become #3
    // and #4. A name starting with # gains another # in front.
    assertEquals(listOf("List items", "create", "#3", "#4", "##hash"), blocks.map { scope.getIdentifier(it) })
    // assertSame demands the very block object from getExecutionBlocks, not merely an equal one.
    assertSame(blocks[3], scope.resolveExecutionBlock("#4"))
    assertSame(blocks[4], scope.resolveExecutionBlock("##hash"))
  }

  @Test
  fun `placeholders are found in the URL and in the body`() {
    val file = open("""
      POST http://localhost/{{${'$'}placeholder}}

      {"id": "{{${'$'}placeholder}}"}

      ###
      GET http://localhost/{{${'$'}uuid}}
    """)
    val (first, second) = PsiTreeUtil.findChildrenOfType(file, HttpRequest::class.java).toList()
    // findAllPlaceholders yields ranges in the file; substring(file.text) turns each back into
    // text, one from the URL and one from the body.
    assertEquals(listOf("{{${'$'}placeholder}}", "{{${'$'}placeholder}}"),
                 HttpRequestPlaceholderUtil.findAllPlaceholders(first).map { it.substring(file.text) })
    assertTrue(HttpRequestPlaceholderUtil.containsPlaceholder(first))
    // The second request uses {{$uuid}} and still does not count as containing a placeholder.
    assertFalse(HttpRequestPlaceholderUtil.containsPlaceholder(second))
  }
}
