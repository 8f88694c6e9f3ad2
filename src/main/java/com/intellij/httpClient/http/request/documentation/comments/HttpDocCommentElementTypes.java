/*
 * Defines the node and token types for documentation comments in HTTP request files, and turns
 * parsed tag nodes into PSI objects. The tag constants are HttpDocElementType instances for
 * composite nodes. The other constants are HttpRequestTokenType instances for the leaf tokens
 * inside them. Factory.createElement connects the two: given a node already typed with one of the
 * tag constants, it wraps that node in the matching Impl class.
 */
package com.intellij.httpClient.http.request.documentation.comments;

import com.intellij.httpClient.http.request.documentation.comments.psi.HttpDocElementType;
import com.intellij.httpClient.http.request.documentation.comments.psi.impl.HttpDocConnectionTimeoutTagImpl;
import com.intellij.httpClient.http.request.documentation.comments.psi.impl.HttpDocNameTagImpl;
import com.intellij.httpClient.http.request.documentation.comments.psi.impl.HttpDocNoCookieJarTagImpl;
import com.intellij.httpClient.http.request.documentation.comments.psi.impl.HttpDocNoLogResponseTagImpl;
import com.intellij.httpClient.http.request.documentation.comments.psi.impl.HttpDocNoRedirectTagImpl;
import com.intellij.httpClient.http.request.documentation.comments.psi.impl.HttpDocSocketTimeoutTagImpl;
import com.intellij.httpClient.http.request.documentation.comments.psi.impl.HttpDocUnknownTagImpl;
import com.intellij.httpClient.http.request.documentation.comments.psi.impl.HttpDocUseOsCredentialsTagImpl;
import com.intellij.httpClient.http.request.psi.HttpRequestTokenType;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;

public interface HttpDocCommentElementTypes {
  /**
   * COMMENT_TAG is created here but has no branch in Factory.createElement, so a node of this type
   * passed there ends in the AssertionError.
   */
  IElementType COMMENT_TAG = new HttpDocElementType("COMMENT_TAG");

  IElementType CONNECTION_TIMEOUT_TAG = new HttpDocElementType("CONNECTION_TIMEOUT_TAG");
  IElementType NAME_TAG = new HttpDocElementType("NAME_TAG");
  IElementType NO_COOKIE_JAR_TAG = new HttpDocElementType("NO_COOKIE_JAR_TAG");
  IElementType NO_LOG_RESPONSE_TAG = new HttpDocElementType("NO_LOG_RESPONSE_TAG");
  IElementType NO_REDIRECT_TAG = new HttpDocElementType("NO_REDIRECT_TAG");
  IElementType SOCKET_TIMEOUT_TAG = new HttpDocElementType("SOCKET_TIMEOUT_TAG");
  IElementType UNKNOWN_TAG = new HttpDocElementType("UNKNOWN_TAG");
  IElementType USE_OS_CREDENTIALS_TAG = new HttpDocElementType("USE_OS_CREDENTIALS_TAG");


  IElementType COMMENT_START = new HttpRequestTokenType("COMMENT_START");
  IElementType COMMENT_TEXT = new HttpRequestTokenType("COMMENT_TEXT");
  IElementType CONNECTION_TIMEOUT = new HttpRequestTokenType("CONNECTION_TIMEOUT");
  /**
   * Unlike its neighbours, this token's debug name is the symbol itself rather than an upper-case
   * label.
   */
  IElementType EQUAL = new HttpRequestTokenType("=");
  IElementType INTEGER = new HttpRequestTokenType("INTEGER");
  IElementType NAME = new HttpRequestTokenType("NAME");
  IElementType NO_COOKIE_JAR = new HttpRequestTokenType("NO_COOKIE_JAR");
  IElementType NO_LOG_RESPONSE = new HttpRequestTokenType("NO_LOG_RESPONSE");
  IElementType NO_REDIRECT = new HttpRequestTokenType("NO_REDIRECT");
  IElementType TIMEOUT = new HttpRequestTokenType("TIMEOUT");
  IElementType TIME_SUFFIX = new HttpRequestTokenType("TIME_SUFFIX");
  IElementType UNKNOWN = new HttpRequestTokenType("UNKNOWN");
  IElementType USE_OS_CREDENTIALS = new HttpRequestTokenType("USE_OS_CREDENTIALS");

  class Factory {
    /**
     * Maps each of the eight tag node types checked below to its Impl class, handing the node to
     * that class's constructor.
     */
    public static PsiElement createElement(ASTNode node) {
      // The == identity checks are enough because each type constant is one instance, created once
      // when the interface is initialised, so a node typed with it carries that same object.
      IElementType type = node.getElementType();
      if (type == CONNECTION_TIMEOUT_TAG) {
        return new HttpDocConnectionTimeoutTagImpl(node);
      }
      if (type == NAME_TAG) {
        return new HttpDocNameTagImpl(node);
      }
      if (type == NO_COOKIE_JAR_TAG) {
        return new HttpDocNoCookieJarTagImpl(node);
      }
      if (type == NO_LOG_RESPONSE_TAG) {
        return new HttpDocNoLogResponseTagImpl(node);
      }
      if (type == NO_REDIRECT_TAG) {
        return new HttpDocNoRedirectTagImpl(node);
      }
      if (type == SOCKET_TIMEOUT_TAG) {
        return new HttpDocSocketTimeoutTagImpl(node);
      }
      if (type == UNKNOWN_TAG) {
        return new HttpDocUnknownTagImpl(node);
      }
      if (type == USE_OS_CREDENTIALS_TAG) {
        return new HttpDocUseOsCredentialsTagImpl(node);
      }
      // Reached for any type without a branch above, such as COMMENT_TAG or any token type. The
      // caller then gets an error instead of a null or a generic element.
      throw new AssertionError("Unknown element type: " + type);
    }
  }
}
