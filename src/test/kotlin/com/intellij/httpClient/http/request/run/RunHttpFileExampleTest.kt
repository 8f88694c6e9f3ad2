package com.intellij.httpClient.http.request.run

import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.PrintStream
import kotlin.test.assertContains

/** The start in example/: its main runs the sample file that ships with it to the end. */
class RunHttpFileExampleTest {
  @TempDir
  lateinit var dir: File

  @Test
  fun `the example's main runs the sample file to the end`() {
    File("example/sample.http").copyTo(File(dir, "sample.http"))
    val output = ByteArrayOutputStream()
    val out = System.out
    System.setOut(PrintStream(output, true))
    try {
      Class.forName("RunHttpFile").getMethod("main", Array<String>::class.java).invoke(null, arrayOf(dir.path, "sample.http"))
    }
    finally {
      System.setOut(out)
    }
    val text = output.toString()
    assertContains(text, Regex("GET \\S*/graphql"))
    assertContains(text, Regex("POST \\S*/graphql"))
  }
}
