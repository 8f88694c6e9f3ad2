package com.intellij.httpClient.http.request.run

import com.intellij.httpClient.captureOutput
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.io.File
import kotlin.test.assertContains

/** The start in example/: its main runs the sample file that ships with it to the end. */
class RunHttpFileExampleTest {
  @TempDir
  lateinit var dir: File

  @Test
  fun `the example's main runs the sample file to the end`() {
    File("example/sample.http").copyTo(File(dir, "sample.http"))
    val text = captureOutput {
      Class.forName("RunHttpFile").getMethod("main", Array<String>::class.java).invoke(null, arrayOf(dir.path, "sample.http"))
    }
    assertContains(text, Regex("GET \\S*/graphql"))
    assertContains(text, Regex("POST \\S*/graphql"))
  }
}
