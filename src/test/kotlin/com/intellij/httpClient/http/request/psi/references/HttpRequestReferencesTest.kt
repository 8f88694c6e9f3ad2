/*
 * Tests that references inside .http files resolve to their targets. The targets are input and
 * output files, imported files, named requests, overridden variables, the substituted request URL,
 * file and environment variables, and dynamic variables. Each test writes files into a temporary
 * folder and opens one through PsiManager. It then finds elements of a PSI type and resolves or
 * inspects their references.
 */
package com.intellij.httpClient.http.request.psi.references

import com.intellij.httpClient.http.request.psi.HttpDynamicVariableReference
import com.intellij.httpClient.http.request.psi.HttpFilePath
import com.intellij.httpClient.http.request.psi.HttpFileVariable
import com.intellij.httpClient.http.request.psi.HttpFileVariableName
import com.intellij.httpClient.http.request.psi.HttpIncludeFilePath
import com.intellij.httpClient.http.request.psi.HttpOutputFilePath
import com.intellij.httpClient.http.request.psi.HttpRequest
import com.intellij.httpClient.http.request.psi.HttpRequestName
import com.intellij.httpClient.http.request.psi.HttpRequestTarget
import com.intellij.httpClient.http.request.psi.HttpRunBlockOverride
import com.intellij.httpClient.http.request.psi.HttpVariable
import com.intellij.json.psi.JsonProperty
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager
import com.intellij.psi.impl.FakePsiElement
import com.intellij.psi.util.PsiTreeUtil
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path
import kotlin.io.path.createDirectories
import kotlin.io.path.writeText
import kotlin.test.assertEquals
import kotlin.test.assertIs
import kotlin.test.assertNull
import kotlin.test.assertTrue

class HttpRequestReferencesTest {
  @TempDir
  lateinit var dir: Path

  /**
   * Writes the file before looking it up, so the VFS finds the new contents. Each call builds a
   * Project for the same folder.
   */
  private fun open(name: String, text: String): PsiFile {
    dir.resolve(name).writeText(text)
    return PsiManager.getInstance(Project(dir.toString()))
      .findFile(LocalFileSystem.getInstance().findFileByPath(dir.resolve(name).toString())!!)!!
  }

  /**
   * Takes the first element of T in tree order, and requires exactly one reference on it. If there
   * is no such element, first throws.
   */
  private inline fun <reified T : PsiElement> PsiFile.resolveFirst(): PsiElement? =
    PsiTreeUtil.findChildrenOfType(this, T::class.java).first().references.single().resolve()

  @Test
  fun `input and output file paths resolve to the files they name`() {
    dir.resolve("body.json").writeText("{}")
    dir.resolve("out").createDirectories()
    // "< ./body.json" names an input file relative to api.http, and ">> out" names an output
    // target, here a directory.
    val file = open("api.http", "POST https://example.com/items\nContent-Type: application/json\n\n< ./body.json\n\n>> out\n")
    assertEquals("body.json", (file.resolveFirst<HttpFilePath>() as PsiFile).name)
    // An output path that names a directory resolves to a PsiDirectory, not a file.
    assertEquals(dir.resolve("out").toString(), (file.resolveFirst<HttpOutputFilePath>() as com.intellij.psi.PsiDirectory).virtualFile.presentableUrl)
  }

  @Test
  fun `an output path built from variables names no file`() {
    val file = open("api.http", "GET https://example.com/items\n\n>> {{\$historyFolder}}/items.json\n")
    // A path that starts with a variable gets no references at all, rather than one that fails to
    // resolve.
    assertTrue(PsiTreeUtil.findChildOfType(file, HttpOutputFilePath::class.java)!!.references.isEmpty())
  }

  @Test
  fun `run and import paths, run names and overridden variables resolve into the imported file`() {
    // The imported file declares @user = alice and a request named login.
    open("auth.http", "@user = alice\n\n### login\nPOST https://example.com/login?user={{user}}\n")
    // main.http imports auth.http and runs #login, overriding user with bob.
    val file = open("main.http", "import ./auth.http\n\n###\nrun #login (@user=bob)\n")
    assertEquals("auth.http", (file.resolveFirst<HttpIncludeFilePath>() as PsiFile).name)
    val request = file.resolveFirst<HttpRequestName>()
    assertIs<HttpRequest>(request)
    assertEquals("auth.http", request.containingFile.name)
    val override = PsiTreeUtil.findChildOfType(file, HttpRunBlockOverride::class.java)!!
    // The override's name resolves to the declaration in auth.http, so its value is alice, not the
    // overriding bob.
    val variable = PsiTreeUtil.findChildOfType(override, HttpFileVariableName::class.java)!!.references.single().resolve()
    assertIs<HttpFileVariable>(variable)
    assertEquals("alice", variable.fileVariableValue!!.text.trim())
  }

  @Test
  fun `the request URL refers to the substituted address with its query`() {
    val file = open("api.http", "@host = example.com\n\nGET https://{{host}}/users?id=7&name={{host}}\n")
    val target = file.resolveFirst<HttpRequestTarget>()
    assertIs<FakePsiElement>(target)
    // The host variable is replaced both in the host and in the query value, and the query string
    // is kept.
    assertEquals("https://example.com/users?id=7&name=example.com", target.name)
  }

  @Test
  fun `variables resolve to file and environment variables, dynamic variables to their declarations`() {
    // Both environments define token, so one reference can resolve to two properties.
    dir.resolve("http-client.env.json").writeText("""{"dev": {"token": "t1"}, "prod": {"token": "t2"}}""")
    val file = open("api.http", "@host = example.com\n\nGET https://{{host}}/{{\$uuid}}/{{\$nosuch}}\nAuthorization: {{token}}\n")
    // The first two plain variables in the file are {{host}} and then {{token}}.
    val (host, token) = PsiTreeUtil.findChildrenOfType(file, HttpVariable::class.java).map { it.references.single() }
    val variable = host.resolve()
    assertIs<HttpFileVariable>(variable)
    assertEquals("host", variable.fileVariableName!!.text)
    // One result per environment, in file order: dev gives "t1", then prod gives "t2".
    val results = HttpRequestPsiReferencesUtil.getResolveResults(file.project, file, "token", token.element)
    assertEquals(listOf("\"t1\"", "\"t2\""), results.map { (it.element as JsonProperty).value!!.text })
    // The reference counts as pointing to any of its results, not only the first.
    assertTrue(token.isReferenceTo(results[1].element!!))
    val (uuid, unknown) = PsiTreeUtil.findChildrenOfType(file, HttpDynamicVariableReference::class.java).map { it.references.single() }
    assertEquals("uuid", (uuid.resolve() as FakePsiElement).name)
    assertTrue(uuid.isReferenceTo(uuid.resolve()!!))
    // An unknown dynamic variable resolves to null rather than failing.
    assertNull(unknown.resolve())
  }
}
