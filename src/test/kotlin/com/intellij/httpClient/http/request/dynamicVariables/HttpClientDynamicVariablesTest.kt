/*
 * Converts requests that use dynamic {{$...}} variables and checks each generated value by its
 * form rather than by an exact value. The forms checked are UUID shape, integer and float ranges,
 * e-mail and hex patterns, timestamps near the current time, and a variable of the process
 * environment. Every conversion uses an empty environment with invalid-variable reporting on, so
 * unknown names or bad arguments throw HttpRequestValidationException. Inside raw strings, ${'$'}
 * writes a literal dollar sign into the request text.
 */
package com.intellij.httpClient.http.request.dynamicVariables

import com.intellij.httpClient.execution.RestClientRequest
import com.intellij.httpClient.http.request.HttpRequestPsiConverter
import com.intellij.httpClient.http.request.HttpRequestPsiUtils
import com.intellij.httpClient.http.request.environment.HttpRequestEnvironment
import com.intellij.httpClient.http.request.run.HttpRequestValidationException
import com.intellij.httpClient.http.request.substitution.createRootSubstitutor
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path
import java.time.Instant
import kotlin.io.path.writeText
import kotlin.test.assertEquals
import kotlin.test.assertTrue

class HttpClientDynamicVariablesTest {
  @TempDir
  lateinit var dir: Path

  private val project by lazy { Project(dir.toString()) }

  private fun open(text: String, name: String = "api.http"): PsiFile {
    dir.resolve(name).writeText(text)
    return PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByPath(dir.resolve(name).toString())!!)!!
  }

  private fun convert(file: PsiFile): RestClientRequest =
    HttpRequestPsiConverter.toRestClientRequest(HttpRequestPsiUtils.getFirstRequest(file)!!,
                                                createRootSubstitutor(project, HttpRequestEnvironment.empty(), file).invalidVariablesAware(true))

  /**
   * single fails the test when the header is absent or appears more than once.
   */
  private fun header(request: RestClientRequest, name: String) = request.headers.single { it.key == name }.value

  @Test
  fun `dynamic variables in a request resolve to values of their form`() {
    val request = convert(open("""
      POST http://localhost/items/{{${'$'}uuid}}?n={{${'$'}random.integer(1, 10)}}
      X-Mail: {{${'$'}random.email}}
      X-Time: {{${'$'}timestamp}}
      X-Iso: {{${'$'}isoTimestamp}}
      X-Word: {{${'$'}random.alphabetic(5)}}
      X-Hex: {{${'$'}random.hexadecimal(4)}}
      X-Float: {{${'$'}random.float(1.5, 2)}}
      X-Name: {{${'$'}random.name.firstName}}

      {"home": "{{${'$'}env.HOME}}"}
    """.trimIndent()))

    assertTrue(request.url.removePrefix("http://localhost/items/")
                 .matches(Regex("[0-9a-f]{8}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{12}")), request.url)
    // random.integer(1, 10) must fall within 1 to 10, both ends included.
    assertTrue(request.parameters.single().value.toInt() in 1..10)
    assertTrue(header(request, "X-Mail").matches(Regex("\\w{5,20}@[a-zA-Z]{3,7}\\.[a-z]{2,3}")), header(request, "X-Mail"))
    // The timestamp is in epoch seconds and may be up to five seconds older than the check, never
    // newer.
    assertTrue(header(request, "X-Time").toLong() - Instant.now().epochSecond in -5..0)
    assertTrue(header(request, "X-Iso").endsWith("Z"))
    assertTrue(header(request, "X-Word").matches(Regex("[a-zA-Z]{5}")))
    // Four uppercase hex digits, the first of them nonzero.
    assertTrue(header(request, "X-Hex").matches(Regex("[1-9A-F][0-9A-F]{3}")))
    // random.float(1.5, 2) is expected to include 1.5 and exclude 2.
    assertTrue(header(request, "X-Float").toFloat().let { it >= 1.5f && it < 2f })
    assertTrue(header(request, "X-Name").isNotBlank())
    // $env.HOME reads the process environment; the expected body is built from System.getenv when
    // the test runs.
    assertEquals("""{"home": "${System.getenv("HOME")}"}""", request.textToSend.trim())
  }

  @Test
  fun `randomInt varies between resolutions`() {
    val file = open("GET http://localhost/{{\$randomInt}}\n")
    // Twenty conversions of one file, each with a newly built substitutor.
    val values = (1..20).map { convert(file).url.removePrefix("http://localhost/").toInt() }
    assertTrue(values.all { it in 0..1000 })
    // At least two different values among the twenty are required.
    assertTrue(values.toSet().size > 1, values.toString())
  }

  @Test
  fun `an unknown dynamic variable, wrong arguments or arguments to a plain variable are reported`() {
    // The cases are an unknown name, a non-numeric argument, too many arguments, and arguments
    // given to uuid. The index gives each case its own file name. The message repeats the whole
    // expression, arguments included.
    for ((i, variable) in listOf("\$nosuch", "\$random.integer(\"a\")", "\$random.alphabetic(1, 2, 3)", "\$uuid(1)").withIndex()) {
      val e = assertThrows<HttpRequestValidationException> { convert(open("GET http://localhost/{{$variable}}\n", "api$i.http")) }
      assertEquals("Unresolved variable: $variable", e.message)
    }
  }

  @Test
  fun `inverted or empty ranges give the fixed value`() {
    val request = convert(open("GET http://localhost/{{\$random.integer(5, 5)}}/{{\$random.integer(0)}}/{{\$random.float(2, 1)}}\n"))
    // Equal bounds, a single argument and a lower bound above the upper each give 42 instead of a
    // random value; the float one prints as 42.0.
    assertEquals("http://localhost/42/42/42.0", request.url)
  }
}
