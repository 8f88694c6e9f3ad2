package com.intellij.httpClient.execution.impl

import org.brotli.dec.BrotliInputStream
import java.io.InputStream

/**
 * Brotli decoding over the pure-Java decoder, so no native library has to be loaded.
 */
object BrotliLoadingWorkaround {
  /**
   * Wraps input in the org.brotli.dec decoder, which decodes as it is read.
   */
  @JvmStatic
  fun createBrotliInputStream(input: InputStream): InputStream = BrotliInputStream(input)
}
