package com.intellij.httpClient.actions.copyPaste

import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.editor.CaretModel
import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.impl.EditorImpl
import com.intellij.openapi.ide.CopyPasteManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.awt.datatransfer.DataFlavor
import java.awt.datatransfer.StringSelection
import java.nio.file.Path
import kotlin.io.path.writeText
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue

class HttpRequestCopyAsCurlTest {
  @TempDir
  lateinit var dir: Path

  private val project by lazy { Project(dir.toString()) }

  private fun open(name: String, text: String): PsiFile {
    dir.resolve(name).writeText(text.trimIndent())
    return PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByPath(dir.resolve(name).toString())!!)!!
  }

  /** The event of the action invoked in an editor of [file] with the caret at [offset]. */
  private fun event(file: PsiFile, offset: Int): AnActionEvent {
    val editor = object : EditorImpl(Document(file.text)) {
      override fun getCaretModel() = CaretModel { offset }
    }
    val data = mapOf(CommonDataKeys.PROJECT.name to project, CommonDataKeys.EDITOR.name to editor, CommonDataKeys.PSI_FILE.name to file)
    return AnActionEvent(DataContext { data[it] })
  }

  /** Runs the action as the host does: update, then, if it is enabled, perform; gives the clipboard text. */
  private fun copyAsCurl(file: PsiFile, offset: Int = 0): String? {
    CopyPasteManager.getInstance().setContents(StringSelection(""))
    val action = HttpRequestCopyAsCurlAction()
    val event = event(file, offset)
    action.update(event)
    if (!event.presentation.isEnabledAndVisible) return null
    action.actionPerformed(event)
    return CopyPasteManager.getInstance().getContents(DataFlavor.stringFlavor)
  }

  @Test
  fun `a POST with headers, a JSON body and an environment variable is copied as a curl command`() {
    dir.resolve("http-client.env.json").writeText("""{"dev": {"host": "localhost:8080", "token": "abc"}}""")
    val file = open("api.http", """
      POST http://{{host}}/items?tag={{token}}
      Authorization: Bearer {{token}}
      Content-Type: application/json

      {"name": "it's"}
    """)

    assertEquals("""
      curl -X POST --location "http://localhost:8080/items?tag=abc" \
        -H "Authorization: Bearer abc" \
        -H "Content-Type: application/json" \
        -d '{"name": "it'\''s"}'
    """.trimIndent(), copyAsCurl(file))
  }

  @Test
  fun `a multipart request becomes -F parts`() {
    dir.resolve("data.txt").writeText("file content")
    val file = open("upload.http", """
      POST http://localhost/upload
      Content-Type: multipart/form-data; boundary=WebBoundary

      --WebBoundary
      Content-Disposition: form-data; name="title"

      Hello
      --WebBoundary
      Content-Disposition: form-data; name="data"; filename="data.txt"
      Content-Type: text/plain

      < ./data.txt
      --WebBoundary--
    """)

    assertEquals("""
      curl -X POST --location "http://localhost/upload" \
        -H "Content-Type: multipart/form-data; boundary=WebBoundary" \
        -F 'title=Hello' \
        -F 'data=@${dir.resolve("data.txt")};filename=data.txt;type=text/plain'
    """.trimIndent(), copyAsCurl(file))
  }

  @Test
  fun `a request with errors in its block offers no action, its valid neighbour does`() {
    val text = "GET http://localhost/a\n\n###\nGET http://localhost/{{\$uuid(1,\n"
    val file = open("broken.http", text)

    assertTrue(copyAsCurl(file, text.indexOf("/a"))!!.startsWith("curl -X GET"))
    assertEquals(null, copyAsCurl(file, text.lastIndexOf("localhost")))
    assertFalse(HttpRequestCopyAsCurlBaseAction.getInstance().isAvailable(project, event(file, 0).getData(CommonDataKeys.EDITOR)!!,
                                                                       file.findElementAt(text.lastIndexOf("localhost"))!!))
  }
}
