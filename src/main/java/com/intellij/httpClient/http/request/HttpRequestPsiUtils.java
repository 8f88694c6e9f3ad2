/*
 * Static helpers over the PSI tree of an HTTP request file and over raw message-body text.
 * File-level lookups start from the top-level execution blocks; request blocks are the subset of
 * them that are HttpRequestBlock, and first-element and range helpers build on that list. Sibling
 * walks by element type find the separator or block that bounds a request's span. Body-text
 * helpers find {{...}} expressions, then narrow each one to a trimmed expression and, for dynamic
 * variables, to the name before any parenthesised argument list.
 */
package com.intellij.httpClient.http.request;

import com.intellij.httpClient.http.request.documentation.comments.psi.HttpDocComment;
import com.intellij.httpClient.http.request.lexer.HttpRequestLexerDistributionDetailsService;
import com.intellij.httpClient.http.request.psi.HttpClientExecutionBlock;
import com.intellij.httpClient.http.request.psi.HttpRequest;
import com.intellij.httpClient.http.request.psi.HttpRequestBlock;
import com.intellij.httpClient.http.request.psi.HttpRequestElementTypes;
import com.intellij.lang.ASTNode;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.util.PsiUtilCore;
import com.intellij.util.SmartList;
import com.intellij.util.containers.ContainerUtil;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class HttpRequestPsiUtils {
  /**
   * Shared zero-length array used only as the type argument to toArray; when the filtered list is
   * empty, toArray may hand back this same instance.
   */
  private static final HttpRequestBlock[] EMPTY = new HttpRequestBlock[0];

  private HttpRequestPsiUtils() {
  }

  public static HttpRequestBlock @NotNull [] getRequestBlocks(@NotNull PsiFile file) {
    // The filter keeps file order, so index 0 is the first request block even when other kinds of
    // execution block come before it.
    List<HttpClientExecutionBlock> httpClientExecutionBlocks = ContainerUtil.filter(getExecutionBlocks(file), it -> it instanceof HttpRequestBlock);
    return httpClientExecutionBlocks.toArray(EMPTY);
  }

  public static HttpClientExecutionBlock @NotNull [] getExecutionBlocks(final @NotNull PsiFile file) {
    // Only direct children of the file are returned, not nested blocks, and the result is null
    // when there are none, hence the fallback on the next line.
    HttpClientExecutionBlock[] blocks = PsiTreeUtil.getChildrenOfType(file, HttpClientExecutionBlock.class);
    return blocks != null ? blocks : new HttpClientExecutionBlock[0];
  }

  public static @Nullable HttpRequest getFirstRequest(@NotNull PsiFile file) {
    final HttpRequestBlock[] requestBlocks = getRequestBlocks(file);
    if (requestBlocks.length == 0) {
      return null;
    }
    return requestBlocks[0].getRequest();
  }

  public static @Nullable HttpClientExecutionBlock getFirstExecution(@NotNull PsiFile file) {
    final HttpClientExecutionBlock[] executionBlocks = getExecutionBlocks(file);
    if (executionBlocks.length == 0) {
      return null;
    }
    return executionBlocks[0];
  }

  public static @NotNull TextRange getRequestsRange(@NotNull HttpRequestBlock first, @NotNull HttpRequestBlock last) {
    // The span runs up to the start of whatever follows the last block, so trailing text before
    // the next separator is included; e.g. first starting at 10, last ending at 80 and a separator
    // at 85 give [10, 85), and with nothing following the result is [10, 80).
    final int nextStart = getNextSeparatorStartOffset(last);
    final int end = nextStart != -1 ? nextStart : last.getTextRange().getEndOffset();
    return new TextRange(first.getTextRange().getStartOffset(), end);
  }

  /**
   * Searches for the nearest {@link HttpRequestElementTypes#REQUEST_SEPARATOR} element,
   * returning its text offset. If such element doesn't exist, searches for the nearest {@link com.intellij.httpClient.http.request.psi.HttpRequestBlock} and
   * returns its text offset if found.
   * Returns -1 if nor element can be found.
   */
  public static int getNextSeparatorStartOffset(@NotNull HttpRequestBlock block) {
    // strict is true so the block itself is skipped, and the walk stays among the block's
    // siblings.
    PsiElement element = getNextSiblingByType(block, HttpRequestElementTypes.REQUEST_SEPARATOR, true);
    if (element == null) {
      element = getNextSiblingByType(block, HttpRequestElementTypes.REQUEST_BLOCK, true);
    }
    return element != null ? element.getTextRange().getStartOffset() : -1;
  }

  /**
   * Use instead of {@link com.intellij.psi.util.PsiTreeUtil#getPrevSiblingOfType}
   */
  public static @Nullable PsiElement getPrevSiblingByType(@Nullable PsiElement element, @NotNull IElementType type, boolean strict) {
    // With strict false the element itself is tested first and may be returned; a null element
    // returns null either way.
    PsiElement prev = element == null || !strict ? element : element.getPrevSibling();
    while (prev != null && !isOfType(prev, type)) {
      prev = prev.getPrevSibling();
    }
    return prev;
  }

  /**
   * Use instead of {@link com.intellij.psi.util.PsiTreeUtil#getNextSiblingOfType}
   */
  public static @Nullable PsiElement getNextSiblingByType(@Nullable PsiElement element, @NotNull IElementType type, boolean strict) {
    PsiElement next = element == null || !strict ? element : element.getNextSibling();
    while (next != null && !isOfType(next, type)) {
      next = next.getNextSibling();
    }
    return next;
  }

  public static @Nullable PsiElement getProtocol(@NotNull HttpRequest request) {
    PsiElement child = request.getFirstChild();
    while (child != null) {
      // Only direct children are scanned, and the first PROTOCOL child in order wins.
      if (PsiUtilCore.getElementType(child) == HttpRequestElementTypes.PROTOCOL) {
        return child;
      }
      child = child.getNextSibling();
    }
    return null;
  }

  public static boolean isOfType(@NotNull PsiElement element, @NotNull IElementType type) {
    final ASTNode node = element.getNode();
    return node != null && node.getElementType() == type;
  }

  public static boolean isOfTypes(@NotNull PsiElement element, @NotNull TokenSet types) {
    final ASTNode node = element.getNode();
    return node != null && types.contains(node.getElementType());
  }

  public static @Nullable PsiElement getNextSiblingIgnoreWhitespace(@Nullable PsiElement e, boolean strict) {
    // Non-strict mode starts at e itself, so e is returned unchanged when it is not whitespace.
    PsiElement result = strict ? e != null ? e.getNextSibling() : null : e;
    while (result instanceof PsiWhiteSpace) {
      result = result.getNextSibling();
    }
    return result;
  }

  public static @Nullable PsiElement getPrevSiblingIgnoreWhitespace(@Nullable PsiElement e) {
    PsiElement element = e != null ? e.getPrevSibling() : null;
    // Unlike the forward variant, this is always strict and skips at most one whitespace sibling.
    if (element instanceof PsiWhiteSpace) {
      element = element.getPrevSibling();
    }
    return element;
  }

  public static @Nullable HttpDocComment findDocComment(@NotNull HttpRequest request) {
    final PsiElement parent = request.getParent();
    if (parent instanceof HttpRequestBlock) {
      // A doc comment placed before the request inside its own block is preferred.
      final HttpDocComment firstLevelComment = PsiTreeUtil.getPrevSiblingOfType(request, HttpDocComment.class);
      if (firstLevelComment != null) return firstLevelComment;

      final PsiElement grandParent = parent.getParent();
      // findChildOfType searches depth-first, so the comment before the whole block is used only
      // when this request is the first HttpRequest found under the grandparent.
      if (grandParent != null && request == PsiTreeUtil.findChildOfType(grandParent, HttpRequest.class)) {
        return PsiTreeUtil.getPrevSiblingOfType(parent, HttpDocComment.class);
      }
    }
    return null;
  }

  public static @NotNull List<TextRange> collectVariablesRangesInMessageBody(@NotNull String body) {
    final List<TextRange> ranges = new SmartList<>();
    int i = 0;
    while (i < body.length()) {
      // If no "{{" remains, exprStart is -1; indexOf treats a negative start as 0, and the check
      // below then ends the scan.
      int exprStart = body.indexOf("{{", i);
      int exprEnd = body.indexOf("}}", exprStart);
      if (exprStart < 0 || exprEnd < 0) {
        break;
      }
      final TextRange range = TextRange.create(exprStart, exprEnd + 2);
      // Braces with only whitespace inside are skipped; e.g. "a {{ x }} {{}}" yields [2, 9) and
      // drops [10, 14) because the text between its braces is empty.
      if (!range.isEmpty() && !StringUtil.isEmptyOrSpaces(body.substring(exprStart + 2, exprEnd))) {
        ranges.add(range);
      }
      // Scanning resumes after the closing braces, so ranges never overlap.
      i = exprEnd + 2;
    }
    return ranges;
  }

  public static @NotNull String getVariableName(@NotNull String messageBody, @NotNull TextRange variableRange) {
    return getVariableNameRange(messageBody, variableRange).substring(messageBody);
  }

  public static @NotNull TextRange getVariableNameRange(@NotNull String messageBody, @NotNull TextRange variableRange) {
    final TextRange exprRange = getVariableExpressionRange(messageBody, variableRange);
    final String headerExpression = exprRange.substring(messageBody);
    // For a dynamic variable the name stops before the last '(' of the expression; otherwise the
    // whole trimmed expression is the name.
    if (HttpRequestPsiUtilsKt.isDynamicVariable(headerExpression)) {
      final int dynamicVariableNameEnd = getDynamicVariableNameEndIndex(messageBody, variableRange, exprRange.getStartOffset());
      return TextRange.create(exprRange.getStartOffset(), dynamicVariableNameEnd);
    }
    return exprRange;
  }

  public static TextRange getVariableExpressionRange(@NotNull String messageBody, @NotNull TextRange variableRange) {
    // variableRange must include both pairs of braces; stripping two characters from each end and
    // trimming whitespace turns "{{ x }}" at [2, 9) into [5, 6), i.e. "x".
    final int exprStart = StringUtil.skipWhitespaceForward(messageBody, variableRange.getStartOffset() + 2);
    final int exprEnd = StringUtil.skipWhitespaceBackward(messageBody, variableRange.getEndOffset() - 2);
    return TextRange.create(exprStart, exprEnd);
  }

  public static @Nullable TextRange getDynamicVariableNameRange(@NotNull String messageBody, @NotNull TextRange variableRange) {
    final String variableText = getVariableName(messageBody, variableRange);
    if (!HttpRequestPsiUtilsKt.isDynamicVariable(variableText)) {
      return null;
    }
    // The first occurrence of the dynamic-sign text at or after the opening braces is taken as the
    // sign.
    int sign = messageBody.indexOf(HttpRequestElementTypes.DYNAMIC_SIGN.toString(), variableRange.getStartOffset());
    if (sign < 0) {
      return null;
    }
    // The name begins after the sign and any whitespace following it.
    int start = StringUtil.skipWhitespaceForward(messageBody, sign + HttpRequestElementTypes.DYNAMIC_SIGN.toString().length());
    int end = getDynamicVariableNameEndIndex(messageBody, variableRange, start);
    // When the start lands past the end, an empty range is returned instead of an inverted one.
    return start <= end ? TextRange.create(start, end) : TextRange.EMPTY_RANGE;
  }

  private static int getDynamicVariableNameEndIndex(@NotNull String messageBody, @NotNull TextRange variableRange, int start) {
    // end begins as the end of the trimmed expression, just before the closing braces.
    int end = StringUtil.skipWhitespaceBackward(messageBody, variableRange.getEndOffset() - 2);
    if (start < end) {
      // Only a '(' between start and end counts, and the last one found becomes the end, so an
      // expression such as "name(1)" ends its name just before "(".
      final int openingBrace = StringUtil.lastIndexOf(messageBody, '(', start, end);
      if (openingBrace != -1) {
        end = openingBrace;
      }
    }
    return end;
  }

  public static @NotNull Set<String> supportedMethods(@NotNull Project project) {
    // A fresh HashSet is built from the service's result, so callers can change it without
    // touching the service's collection.
    return new HashSet<>(HttpRequestLexerDistributionDetailsService.getInstance().allSupportedMethods(project));
  }
}
