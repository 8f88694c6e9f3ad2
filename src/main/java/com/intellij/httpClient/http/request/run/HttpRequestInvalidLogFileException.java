/*
 * Describes why a history log file cannot be used, as a localized message paired with a
 * ProblemType. The public no-argument constructor gives the generic message with UNKNOWN. Each
 * static factory pairs its own bundle message, some filled with the path or the file type's name,
 * with the matching kind. Callers can therefore branch on getProblemType instead of parsing the
 * text.
 */
package com.intellij.httpClient.http.request.run;

import com.intellij.httpClient.execution.RestClientBundle;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;

/**
 * The history log file cannot be used; the problem type says why.
 */
public class HttpRequestInvalidLogFileException extends Exception {
  public enum ProblemType { UNKNOWN, IGNORED, EXCLUDED, TOO_LARGE, INVALID_TYPE }

  /**
   * Set once in the constructor and never null, so every instance carries exactly one kind.
   */
  private final @NotNull ProblemType myProblemType;

  public HttpRequestInvalidLogFileException() {
    this(RestClientBundle.message("http.request.log.file.invalid"), ProblemType.UNKNOWN);
  }

  /**
   * Private, so a message and its kind only ever come together in the pairings made by the
   * constructor above and the factories below.
   */
  private HttpRequestInvalidLogFileException(@NotNull String message, @NotNull ProblemType problemType) {
    super(message);
    myProblemType = problemType;
  }

  public @NotNull ProblemType getProblemType() {
    return myProblemType;
  }

  public static @NotNull HttpRequestInvalidLogFileException createIgnoredLogException(@NotNull Project project, @NotNull String path) {
    return new HttpRequestInvalidLogFileException(RestClientBundle.message("http.request.log.file.ignored", path), ProblemType.IGNORED);
  }

  public static @NotNull HttpRequestInvalidLogFileException createExcludedLogException(@NotNull String path) {
    return new HttpRequestInvalidLogFileException(RestClientBundle.message("http.request.log.file.excluded", path), ProblemType.EXCLUDED);
  }

  public static @NotNull HttpRequestInvalidLogFileException createTooLargeLogFileException(@NotNull Project project) {
    return new HttpRequestInvalidLogFileException(RestClientBundle.message("http.request.log.file.too.large"), ProblemType.TOO_LARGE);
  }

  /**
   * The message names the rejected type by FileType.getName(), not by the path of the file.
   */
  public static @NotNull HttpRequestInvalidLogFileException createInvalidTypeException(@NotNull Project project, @NotNull FileType fileType) {
    return new HttpRequestInvalidLogFileException(RestClientBundle.message("http.request.log.file.invalid.type", fileType.getName()),
                                                  ProblemType.INVALID_TYPE);
  }
}
