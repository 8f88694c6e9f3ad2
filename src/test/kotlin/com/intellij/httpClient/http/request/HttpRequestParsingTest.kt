package com.intellij.httpClient.http.request

import com.intellij.lang.ASTNode
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiErrorElement
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiFileFactory
import com.intellij.psi.PsiManager
import com.intellij.psi.util.PsiTreeUtil
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path

class HttpRequestParsingTest {
  private val project = Project(null)

  private fun parse(text: String): PsiFile =
    PsiFileFactory.getInstance(project).createFileFromText("test.http", HttpRequestLanguage, text)

  private fun dump(node: ASTNode, indent: String = "", sb: StringBuilder = StringBuilder()): String {
    sb.append(indent).append(node.elementType).append(" '").append(node.text.replace("\n", "\\n")).append("' ").append(node.psi.javaClass.simpleName).append('\n')
    var child = node.firstChildNode
    while (child != null) { dump(child, "$indent  ", sb); child = child.treeNext }
    return sb.toString()
  }

  @Test
  fun explore() {
    val texts = listOf(
      "GET https://example.com:8080/api/users?page=1&size={{size}}#top HTTP/1.1\nAccept: application/json\nX-Id: {{\$random.integer(1, 100)}}\n",
      "# @name login\n# @no-redirect\n# @timeout 5 s\nPOST http://localhost/login\nContent-Type: application/json\n\n{\n  \"a\": 1\n}\n\n> {%\n client.global.set(\"t\", response.body.token);\n%}\n>> out.json\n",
      "@host = localhost\n### first\nPOST {{host}}/x\n\n< ./body.json\n\n<> ./prev.json\n### second\nWEBSOCKET ws://localhost/ws\n\n===\n{\"a\":1}\n=== wait-for-server\n=== wait-for-server\n",
      "GET http://x\n\nbody\n>> out\nrandom junk\n### \nFOO http://x\n",
      "run #login (@a=1, @b={{x}})\nimport ./other.http\n",
    )
    for (t in texts) println(dump(parse(t).node))
  }
}
