package com.intellij.httpClient.execution.ssl

import org.jetbrains.annotations.Nls
import java.nio.file.Path

/**
 * Tells the format of a certificate or key file from its name, for files whose format is not given.
 */
interface SslFilesFormatGuessStrategy<T> {
  /**
   * Null when the extension matches no format; the error then shows guessExplanation.
   */
  fun guessFormat(path: Path): T?

  /** Which extensions give which format, for the error when none fits. */
  val guessExplanation: @Nls String
}
