package com.intellij.httpClient.http.request.run

import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.io.File
import java.util.concurrent.TimeUnit
import kotlin.test.assertContains
import kotlin.test.assertEquals
import kotlin.test.assertTrue

/** The start in example/, in a process of its own: its main runs the sample file that ships with it to the end. */
class RunHttpFileExampleTest {
  @TempDir
  lateinit var dir: File

  @Test
  fun `the example's main runs the sample file to the end, and then its process ends`() {
    // The sample is copied into the temporary directory, which is passed to main as its first
    // argument.
    File("example/sample.http").copyTo(File(dir, "sample.http"))
    val output = File(dir, "output.txt")
    // Runs the same java binary and classpath as the test, so RunHttpFile is found.
    val java = ProcessHandle.current().info().command().get()
    val process = ProcessBuilder(java, "-cp", System.getProperty("java.class.path"), "RunHttpFile", dir.path, "sample.http")
      .redirectErrorStream(true).redirectOutput(output).start()
    try {
      assertTrue(process.waitFor(60, TimeUnit.SECONDS), "the process ends:\n${output.readText()}")
    }
    finally {
      // Also ends the process when waitFor timed out. On a finished process it has no effect.
      process.destroyForcibly()
    }
    assertEquals(0, process.exitValue())
    val text = output.readText()
    assertContains(text, Regex("GET \\S*/graphql"))
    assertContains(text, Regex("POST \\S*/graphql"))
  }
}
