package com.intellij.httpClient.http.request.run

import com.intellij.openapi.fileTypes.FileType
import com.intellij.openapi.project.Project

/**
 * The estimate ignores the project and the file type; only the character count matters.
 */
object HttpClientExecutionUtil {
  /**
   * About how long [content] is once formatted as [fileType]: formatting here keeps text as it is, so its own length.
   */
  fun guessFormattedLength(project: Project, content: String, fileType: FileType): Int = content.length
}
