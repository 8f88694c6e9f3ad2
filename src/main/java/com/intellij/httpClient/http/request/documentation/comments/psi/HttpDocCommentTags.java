/*
 * Defines the fixed tag keywords recognised in HTTP request doc comments. It exposes them through
 * one shared collection that holds a descriptor for each keyword constant.
 */
package com.intellij.httpClient.http.request.documentation.comments.psi;

import com.intellij.util.SmartList;

import java.util.Collection;

public abstract class HttpDocCommentTags {
  public static final String NO_REDIRECT_TAG = "@no-redirect";
  public static final String NO_LOG_RESPONSE_TAG = "@no-log";
  public static final String NO_COOKIE_JAR_TAG = "@no-cookie-jar";
  public static final String USE_OS_CREDENTIALS_TAG = "@use-os-credentials";
  public static final String NAME_TAG = "@name";
  public static final String SOCKET_TIMEOUT_TAG = "@timeout";
  public static final String CONNECTION_TIMEOUT_TAG = "@connection-timeout";

  /**
   * With a private constructor on an abstract class, the type cannot be instantiated, and code
   * outside it cannot subclass it; it only holds constants.
   */
  private HttpDocCommentTags() {
  }

  /**
   * Built once at class load, this holds seven descriptors in the same order as the constants
   * above. Declaring a new tag constant does not add it here; it needs its own matching descriptor
   * entry.
   */
  public static final Collection<HttpDocCommentTagDescriptor> TAGS = new SmartList<>(new HttpDocCommentTagDescriptor(NO_REDIRECT_TAG),
                                                                                     new HttpDocCommentTagDescriptor(NO_LOG_RESPONSE_TAG),
                                                                                     new HttpDocCommentTagDescriptor(NO_COOKIE_JAR_TAG),
                                                                                     new HttpDocCommentTagDescriptor(USE_OS_CREDENTIALS_TAG),
                                                                                     new HttpDocCommentTagDescriptor(NAME_TAG),
                                                                                     new HttpDocCommentTagDescriptor(SOCKET_TIMEOUT_TAG),
                                                                                     new HttpDocCommentTagDescriptor(CONNECTION_TIMEOUT_TAG));
}
