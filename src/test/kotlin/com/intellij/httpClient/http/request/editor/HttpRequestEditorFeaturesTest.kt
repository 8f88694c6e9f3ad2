/*
 * Drives the HTTP request editor's handlers through the host's editor and PSI services. Each test
 * writes `.http` files into the per-test temporary folder and checks the result in the document,
 * the PSI tree or the file on disk. `file` writes text to disk and resolves it to PSI through the
 * local file system. `editor` builds on `file`: it strips the `<caret>` marker and places the
 * caret where the marker stood. The typing, Enter and split-line tests run the host's handlers on
 * such an editor, while the injection, notification, fix and dialect tests work on the PSI
 * directly.
 */
package com.intellij.httpClient.http.request.editor

import com.intellij.codeInsight.editorActions.EnterHandler
import com.intellij.codeInsight.editorActions.TypedHandler
import com.intellij.codeInsight.lookup.LookupManager
import com.intellij.httpClient.http.request.psi.HttpRequest
import com.intellij.httpClient.http.request.psi.HttpRequestPsiDistributionDetailsService
import com.intellij.httpClient.js.http.request.language.HttpClientHandlerJSLanguageDialect
import com.intellij.httpClient.jsonPath.AddPreRequestHandlerInCurrentFileFix
import com.intellij.json.JsonLanguage
import com.intellij.lang.documentation.DocumentationManager
import com.intellij.lang.injection.InjectedLanguageManager
import com.intellij.lang.javascript.types.JSEmbeddedContentElementType
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.EditorFactory
import com.intellij.openapi.editor.actions.SplitLineAction
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiFileFactory
import com.intellij.psi.PsiManager
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.ui.EditorNotificationPanel
import com.intellij.ui.EditorNotificationProvider
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path
import kotlin.io.path.readText
import kotlin.io.path.writeText
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertIs
import kotlin.test.assertNull
import kotlin.test.assertTrue

/** The handlers that the host calls while a `.http` file on disk is edited, reached through plugin.xml. */
class HttpRequestEditorFeaturesTest {
  @TempDir
  lateinit var dir: Path

  /**
   * Created lazily because JUnit injects `dir` only after construction, so reading it from an
   * initializer would hit the uninitialized lateinit.
   */
  private val project by lazy { Project(dir.toString()) }

  private fun file(name: String, text: String): PsiFile {
    dir.resolve(name).writeText(text)
    // Both `!!` make a file that the VFS or PSI cannot see fail the test at once.
    return PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByPath(dir.resolve(name).toString())!!)!!
  }

  /** Opens [name] with [text] in an editor, the caret at `<caret>`. */
  private fun editor(name: String, text: String): Editor {
    val file = file(name, text.replace("<caret>", ""))
    val editor = EditorFactory.getInstance().createEditor(PsiDocumentManager.getInstance(project).getDocument(file))
    editor.caretModel.moveToOffset(text.indexOf("<caret>"))
    return editor
  }

  /**
   * Request line, a JSON Content-Type and the blank line that ends the headers, so any text
   * appended to it is the body.
   */
  private val jsonRequest = "POST http://localhost/items\nContent-Type: application/json\n\n"

  /** Types [c] at `<caret>` of [text] in a new file [name]; whether a completion popup opened. */
  private fun popupAfterTyping(name: String, text: String, c: Char): Boolean {
    val editor = editor(name, text)
    TypedHandler.typeChar(project, editor, c)
    // A non-null list of active lookup items means a completion popup is showing in this editor.
    return LookupManager.getActiveLookupItems(editor) != null
  }

  @Test
  fun `typing a property name in a JSON body asks for completion, typing elsewhere does not`() {
    // A popup opens in three cases: a quote where a property starts, a quote right after the
    // opening brace, and a letter after a comma.
    assertTrue(popupAfterTyping("body.http", "$jsonRequest{\n  \"a\": 1,\n  <caret>\n}\n", '"'))
    assertTrue(popupAfterTyping("brace.http", "$jsonRequest{<caret>}\n", '"'))
    assertTrue(popupAfterTyping("comma.http", "$jsonRequest{\"a\": 1,<caret>}\n", 'b'))
    // A text/plain body gets no JSON completion for the same brace-and-quote input, and a letter
    // typed in a value position gets none either.
    assertFalse(popupAfterTyping("plain.http", "POST http://localhost/\nContent-Type: text/plain\n\n{<caret>\n", '"'))
    assertFalse(popupAfterTyping("value.http", "$jsonRequest{\n  \"a\": <caret>\n}\n", 't'))

    // Typing in the URL opens nothing, but the character is still inserted; the check reads the
    // file on disk, so the typed "e" must have reached it.
    val url = editor("url.http", "GET http://localhost/it<caret>\n")
    TypedHandler.typeChar(project, url, 'e')
    assertNull(LookupManager.getActiveLookupItems(url))
    assertEquals("GET http://localhost/ite\n", dir.resolve("url.http").readText())
  }

  @Test
  fun `quick documentation explains the doc tag under the caret`() {
    val editor = editor("doc.http", "# @no-re<caret>direct\n# @timeout 5\nGET http://localhost/\n")
    // The caret in the middle of `@no-redirect` still yields that tag's text, so the lookup covers
    // the whole tag token, not just the part before the caret.
    assertTrue(DocumentationManager.generateDocumentationAtCaret(project, editor)!!.startsWith("Do not follow redirects"))
    // "# @no-redirect" plus its line break plus "# @timeout" is 25 characters, which puts the
    // caret right after `@timeout`, before its value.
    editor.caretModel.moveToOffset("# @no-redirect\n# @timeout".length)
    assertTrue(DocumentationManager.generateDocumentationAtCaret(project, editor)!!.startsWith("How long to wait for the response"))
    // An offset of 30 lands between "GE" and "T" of the request method, where there is no doc tag,
    // so the result is null.
    editor.caretModel.moveToOffset("# @no-redirect\n# @timeout 5\nGE".length)
    assertNull(DocumentationManager.generateDocumentationAtCaret(project, editor))
  }

  /**
   * Answers `true` only when asked for the split-line key's string form and null for every other
   * key, so `splitLine = false` makes `executeEnter` a plain Enter.
   */
  private fun dataContext(splitLine: Boolean) = DataContext { if (splitLine && it == SplitLineAction.SPLIT_LINE_KEY.toString()) true else null }

  @Test
  fun `split line in a URL breaks it at the nearest separator, with the continuation indented`() {
    val editor = editor("split.http", "GET http://localhost/api/ite<caret>ms?id=1&name=x\nAccept: */*\n")
    EnterHandler.executeEnter(project, editor, dataContext(splitLine = true))
    // The caret after "api/ite" moves back to the nearest preceding separator, the slash, so
    // "items" stays whole on a continuation line indented eight spaces; the query and the
    // following header are untouched.
    assertEquals("GET http://localhost/api/\n        items?id=1&name=x\nAccept: */*\n", editor.document.text)
  }

  @Test
  fun `Enter in a URL indents the continuation, Enter at its end or in a header does nothing special`() {
    val inUrl = editor("url.http", "GET http://localhost/api/ite<caret>ms\n")
    EnterHandler.executeEnter(project, inUrl, dataContext(splitLine = false))
    // A plain Enter splits exactly at the caret, between "ite" and "ms", with the same eight-space
    // indent.
    assertEquals("GET http://localhost/api/ite\n        ms\n", inUrl.document.text)

    val atEnd = editor("end.http", "GET http://localhost/api<caret>\n")
    EnterHandler.executeEnter(project, atEnd, dataContext(splitLine = false))
    // At the end of the URL, the line break carries no indentation.
    assertEquals("GET http://localhost/api\n\n", atEnd.document.text)

    val inHeader = editor("header.http", "GET http://localhost/api\nAccept: te<caret>xt/plain\n")
    // In a header, even the split-line data context gives a bare line break at the caret, with no
    // separator search and no indent.
    EnterHandler.executeEnter(project, inHeader, dataContext(splitLine = true))
    assertEquals("GET http://localhost/api\nAccept: te\nxt/plain\n", inHeader.document.text)
  }

  @Test
  fun `each message of a WebSocket request gets the language of its Content-Type, a plain request its whole body`() {
    // Two messages, each after a `=== ` separator line, both under the request's JSON
    // Content-Type.
    val ws = "WEBSOCKET ws://localhost/ws\nContent-Type: application/json\n\n=== \n{\"message\": \"a\"}\n=== \n{\"message\": \"b\"}\n"
    val file = file("ws.http", ws)
    val manager = InjectedLanguageManager.getInstance(project)
    // The offsets of "a" and "b" fall inside different messages, and `containingFile` of each
    // injected element is that message's own fragment.
    val first = manager.findInjectedElementAt(file, ws.indexOf("\"a\""))!!.containingFile
    val second = manager.findInjectedElementAt(file, ws.indexOf("\"b\""))!!.containingFile
    assertEquals(JsonLanguage.INSTANCE, first.language)
    // The texts are trimmed because a fragment may include the line breaks around its message; the
    // contents show that the second message does not run into the first.
    assertEquals("{\"message\": \"a\"}", first.text.trim())
    assertEquals("{\"message\": \"b\"}", second.text.trim())

    val plain = file("plain.http", "POST http://localhost/\nContent-Type: text/csv\n\na,b\n")
    // With text/csv no language is injected, so the lookup in the body returns null.
    assertNull(manager.findInjectedElementAt(plain, plain.text.indexOf("a,b")))
  }

  /** The texts of the notification panels shown above an editor of [file]. */
  private fun notifications(file: PsiFile): List<String?> {
    // `single` fails unless opening the file yields exactly one file editor, which is the one the
    // panels are built for.
    val fileEditor = FileEditorManager.getInstance(project).openFile(file.virtualFile, true).single()
    // Every registered provider is asked. Providers that return no data for the file, or whose
    // component is not an `EditorNotificationPanel`, are dropped, and a panel without text gives a
    // null entry.
    return ExtensionPointName<EditorNotificationProvider>("com.intellij.editorNotificationProvider").extensionList
      .mapNotNull { it.collectNotificationData(project, file.virtualFile)?.apply(fileEditor) as? EditorNotificationPanel }.map { it.text }
  }

  @Test
  fun `the GraphQL plugin is suggested on a file with a GraphQL request only`() {
    val suggestion = "The GraphQL plugin adds highlighting and completion to GraphQL requests"
    // Only the file with a `GRAPHQL` request shows the suggestion; a file with a plain GET does
    // not.
    assertTrue(suggestion in notifications(file("gql.http", "GRAPHQL http://localhost/graphql\n\nquery { users { id } }\n")))
    assertTrue(suggestion !in notifications(file("rest.http", "GET http://localhost/users\n")))
  }

  @Test
  fun `the fix sets the variable in the request's pre-request script, creating one when there is none`() {
    // The first request has no pre-request script and uses `{{token}}`. The second, after the
    // `###` separator, already has a script setting "a" and uses `{{id}}` at the caret.
    val editor = editor("fix.http", "GET http://localhost/{{token}}\n\n###\n< {%\n  request.variables.set(\"a\", \"1\")\n%}\nGET http://localhost/{{<caret>id}}\n")
    val file = PsiDocumentManager.getInstance(project).getPsiFile(editor.document)!!
    val requests = PsiTreeUtil.findChildrenOfType(file, HttpRequest::class.java).toList()
    // `requests[1]` is the second request, whose existing script receives the new line.
    AddPreRequestHandlerInCurrentFileFix(requests[1], "id").invoke(project, editor, file)
    // The first fix edits the file, so the first request is looked up again rather than reusing
    // the element found before that edit.
    AddPreRequestHandlerInCurrentFileFix(PsiTreeUtil.findChildrenOfType(file, HttpRequest::class.java).first(), "token")
      .invoke(project, editor, file)
    // Expected: the first request gets a new script block before it, with its line indented four
    // spaces and an empty value. The second request's script keeps its line and gains the `id`
    // line at column zero, just before the closing `%}`.
    assertEquals("< {%\n    request.variables.set(\"token\", \"\")\n%}\nGET http://localhost/{{token}}\n\n###\n" +
                 "< {%\n  request.variables.set(\"a\", \"1\")\nrequest.variables.set(\"id\", \"\")\n%}\nGET http://localhost/{{id}}\n",
                 dir.resolve("fix.http").readText())
  }

  @Test
  fun `handler scripts have their own JavaScript dialect, and their embedded content type comes from the registered provider`() {
    // `!!` fails the test if no service implementation is registered.
    val type = HttpRequestPsiDistributionDetailsService.getInstance()!!.provideEmbeddedContentType()
    assertIs<JSEmbeddedContentElementType>(type)
    val script = PsiFileFactory.getInstance(project).createFileFromText("handler.js", HttpClientHandlerJSLanguageDialect.INSTANCE,
                                                                      "client.test(\"ok\", () => {})")
    // The root node's element type carries the handler dialect rather than plain JavaScript, and
    // the text comes back unchanged.
    assertEquals(HttpClientHandlerJSLanguageDialect.INSTANCE, script.node.elementType.language)
    assertEquals("client.test(\"ok\", () => {})", script.text)
  }
}
