/*
 * Drives basic completion the way a user would. Each case writes a .http file into a JUnit temp
 * directory and opens it through the PSI of a Project rooted there. It then places the caret,
 * invokes the completion handler and reads the lookup strings of the active lookup. The project is
 * built lazily on that directory, so any file a test writes before completing takes part in what
 * gets offered. This includes other .http files and environment JSON. Tests then assert that items
 * are present, absent, ordered, or that nothing is offered.
 */
package com.intellij.httpClient.http.request.completion

import com.intellij.codeInsight.completion.CodeCompletionHandlerBase
import com.intellij.codeInsight.completion.CompletionType
import com.intellij.codeInsight.lookup.LookupManager
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.EditorFactory
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiManager
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path
import kotlin.io.path.writeText
import kotlin.test.assertEquals
import kotlin.test.assertTrue

/** Completion in `.http` files on disk, run the way the host runs it: the registered contributor at the caret. */
class HttpRequestCompletionTest {
  @TempDir
  lateinit var dir: Path

  /**
   * Created on first use, after JUnit has injected dir. JUnit makes a new test instance per test
   * method, so each test gets its own project over its own directory.
   */
  private val project by lazy { Project(dir.toString()) }

  /** Opens [name] with [text] in an editor, the caret at `<caret>`. */
  private fun editor(name: String, text: String): Editor {
    // The marker is stripped before writing, so the file holds plain text. The caret offset is the
    // marker's index in the original string, which equals the same spot in the written text
    // because everything before the marker is unchanged. For "###\nG<caret>\n" the caret lands at
    // offset 5, right after G.
    dir.resolve(name).writeText(text.replace("<caret>", ""))
    // Both lookups are forced with !!, so a file that the file system or PSI cannot find fails the
    // test at once with a NullPointerException.
    val file = PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByPath(dir.resolve(name).toString())!!)!!
    val editor = EditorFactory.getInstance().createEditor(PsiDocumentManager.getInstance(project).getDocument(file))
    editor.caretModel.moveToOffset(text.indexOf("<caret>"))
    return editor
  }

  /**
   * Returns the lookup strings in the lookup's own order, which several tests compare as whole
   * lists. A null result from getActiveLookupItems fails the test through !!.
   */
  private fun complete(name: String, text: String): List<String> {
    val editor = editor(name, text)
    CodeCompletionHandlerBase(CompletionType.BASIC).invokeCompletion(project, editor)
    return LookupManager.getActiveLookupItems(editor)!!.map { it.lookupString }
  }

  @Test
  fun `request methods are offered at the start of a request`() {
    // The ### separator starts a request, and the prefix G must keep GET and GRAPHQL while leaving
    // POST out.
    val items = complete("api.http", "###\nG<caret>\n")
    assertTrue("GET" in items && "GRAPHQL" in items, "$items")
    assertTrue("POST" !in items, "$items")
  }

  @Test
  fun `header names come from the dictionary and from the headers of the project's other files`() {
    // Written before any completion runs. Among the test's inputs, X-Trace-Token appears only
    // here, so the second completion can offer it only from this file.
    dir.resolve("other.http").writeText("GET http://localhost/a\nX-Trace-Token: 42\nAccept: application/vnd.shop+json\n")
    assertEquals(listOf("Content-Type"), complete("api.http", "GET http://localhost/\nContent-T<caret>: 1\n"))
    // Completed in more.http, not the file holding the header, so the name has to come from the
    // project rather than from the file being edited.
    assertEquals(listOf("X-Trace-Token"), complete("more.http", "GET http://localhost/\nX-Tr<caret>: 1\n"))
  }

  @Test
  fun `header values come from the dictionary and, for media types, from Accept and Content-Type values of the project`() {
    dir.resolve("other.http").writeText("GET http://localhost/a\nAccept: application/vnd.shop+json\n")
    val items = complete("api.http", "POST http://localhost/\nContent-Type: app<caret>\n")
    assertTrue("application/json" in items && "application/vnd.shop+json" in items, "$items")
    // The custom media type must be the last item, so values gathered from other files sort after
    // every matching dictionary value.
    assertEquals(items.indexOf("application/vnd.shop+json"), items.lastIndex, "values of the index rank below the dictionary's")
    // Accept values are collected too. The prefix application/vnd leaves only the value from
    // other.http.
    assertEquals(listOf("application/vnd.shop+json"), complete("accept.http", "GET http://localhost/\nAccept: application/vnd<caret>\n"))
  }

  @Test
  fun `doc tags are offered after a hash and at sign above a request`() {
    // The caret is right after the at sign in a comment line above GET. Only the presence of three
    // tags is checked, not the whole list.
    val items = complete("api.http", "# @<caret>\nGET http://localhost/\n")
    assertTrue(listOf("@no-redirect", "@timeout", "@name").all { it in items }, "$items")
  }

  @Test
  fun `dynamic variables are offered after a dollar sign`() {
    val items = complete("api.http", "GET http://localhost/{{\$ra<caret>}}\n")
    // Items are variable names without the dollar sign, filtered by the prefix ra, so
    // random.integer stays and uuid is dropped.
    assertTrue("random.integer" in items && "uuid" !in items, "$items")
  }

  @Test
  fun `variables of the file and of the environment files are offered in a body`() {
    dir.resolve("http-client.env.json").writeText("""{"dev": {"hostname": "example.com"}}""")
    // host comes from the file's own @host line, and hostname from the dev section of
    // http-client.env.json. The list must be exactly these two, in this order.
    val items = complete("api.http", "@host = localhost\n\nPOST http://localhost/\nContent-Type: application/json\n\n{\"a\": \"{{ho<caret>\"}\n")
    assertEquals(listOf("host", "hostname"), items)
    // hobby is declared above the first ### and host inside the request block. Both are offered,
    // followed by the environment's hostname.
    val aboveFirstRequest = "@hobby = chess\n\n###\n@host = localhost\nPOST http://localhost/\nContent-Type: application/json\n\n{\"a\": \"{{ho<caret>\"}\n"
    assertEquals(listOf("hobby", "host", "hostname"), complete("top.http", aboveFirstRequest))
  }

  @Test
  fun `run offers the requests of the file and of its imports, import offers the project's http files`() {
    dir.resolve("auth.http").writeText("### login\nPOST http://localhost/login\n")
    // The request named login lives only in auth.http, reached through the import line, so run #
    // completion follows imports.
    assertTrue("login" in complete("main.http", "import ./auth.http\n\n###\nrun #lo<caret>\n"))
    // Import completion offers relative paths of the project's .http files. The prefix a leaves
    // only ./auth.http, since the other file is main.http.
    assertEquals(listOf("./auth.http"), complete("main.http", "import ./a<caret>\n"))
  }

  @Test
  fun `nothing is offered inside a path segment of the URL`() {
    // The caret sits inside the segment users. The lookup must exist and be empty, because
    // complete() rejects a null lookup.
    assertEquals(emptyList(), complete("api.http", "GET http://localhost/us<caret>ers\n"))
  }
}
