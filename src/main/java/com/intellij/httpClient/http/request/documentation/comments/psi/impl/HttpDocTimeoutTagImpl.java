/*
 * Reads a timeout tag's duration from its INTEGER child and its optional TIME_SUFFIX child,
 * converts it to milliseconds and returns it as an int. A missing number, an unknown unit or a
 * value too large for an int raises InvalidDurationException.
 */
package com.intellij.httpClient.http.request.documentation.comments.psi.impl;

import com.intellij.httpClient.http.request.documentation.comments.HttpDocCommentElementTypes;
import com.intellij.httpClient.http.request.documentation.comments.psi.HttpDocTimeoutTag;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;

public abstract class HttpDocTimeoutTagImpl extends HttpDocCommentTagImpl implements HttpDocTimeoutTag {
  public HttpDocTimeoutTagImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public int getDurationInMillis() throws InvalidDurationException {
    PsiElement value = findChildByType(HttpDocCommentElementTypes.INTEGER);
    if (value == null) {
      throw new InvalidDurationException("no duration given");
    }
    PsiElement suffix = findChildByType(HttpDocCommentElementTypes.TIME_SUFFIX);
    long unit;
    // With no suffix the number counts as seconds, so a bare 5 gives 5000.
    String unitText = suffix != null ? suffix.getText() : "s";
    switch (unitText) {
      case "ms": unit = 1; break;
      case "s": unit = 1000; break;
      case "m": unit = 60_000; break;
      default: throw new InvalidDurationException("unknown time unit '" + unitText + "'");
    }
    long millis;
    try {
      millis = Math.multiplyExact(Long.parseLong(value.getText()), unit);
    }
    catch (ArithmeticException | NumberFormatException e) {
      // A number that does not fit a long, or a product that overflows, becomes Long.MAX_VALUE.
      // The range check below then reports it as too long.
      millis = Long.MAX_VALUE;
    }
    // 40m gives 2,400,000 and passes; 36000m gives 2,160,000,000, which is above 2,147,483,647,
    // and is rejected.
    if (millis > Integer.MAX_VALUE) {
      throw new InvalidDurationException("duration " + value.getText() + unitText + " is too long");
    }
    return (int)millis;
  }
}
