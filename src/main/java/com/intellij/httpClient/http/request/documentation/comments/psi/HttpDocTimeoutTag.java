package com.intellij.httpClient.http.request.documentation.comments.psi;

/**
 * A tag with a duration: a number and an optional unit, 'ms', 's' or 'm'; a number alone counts
 * seconds.
 */
public interface HttpDocTimeoutTag extends HttpDocCommentTag {
  /**
   * E.g. `500ms` gives 500, `2` or `2s` gives 2000, and `1m` gives 60000.
   */
  int getDurationInMillis() throws InvalidDurationException;

  class InvalidDurationException extends Exception {
    public InvalidDurationException(String message) {
      super(message);
    }
  }
}
