/*
 * Helpers that turn request PSI into strings. They give element text with variables filled through
 * HttpRequestPsiConverter.fillVariables, the request URL without its query or fragment, header
 * names and values, and the Content-Type mime type. Query parameters, headers and requests
 * delegate here, so they share one substitution path keyed to the element the text came from.
 */
package com.intellij.httpClient.http.request.psi.impl;

import com.intellij.httpClient.http.request.HttpRequestPsiConverter;
import com.intellij.httpClient.http.request.HttpRequestVariableSubstitutionKey;
import com.intellij.httpClient.http.request.HttpRequestVariableSubstitutor;
import com.intellij.httpClient.http.request.psi.HttpHeaderField;
import com.intellij.httpClient.http.request.psi.HttpQuery;
import com.intellij.httpClient.http.request.psi.HttpRequest;
import com.intellij.httpClient.http.request.psi.HttpRequestTarget;
import com.intellij.httpClient.http.request.psi.HttpVariableBase;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Values of PSI elements with their `{{variables}}` filled by a substitutor.
 */
public final class HttpRequestPsiImplUtil {
  private HttpRequestPsiImplUtil() {
  }

  /**
   * Null for a null element; otherwise the element's whole text is filled, with substitution keys
   * built for that element.
   */
  public static @Nullable String getValue(@Nullable PsiElement element, @NotNull HttpRequestVariableSubstitutor substitutor) {
    if (element == null) return null;
    return HttpRequestPsiConverter.fillVariables(element.getText(), substitutor, element.getProject(),
                                                 HttpRequestVariableSubstitutionKey.insideElementKeyFactory(element));
  }

  /**
   * The request target up to its query or fragment, with variables filled; null without a target.
   */
  public static @Nullable String getHttpUrl(@NotNull HttpRequest request, @NotNull HttpRequestVariableSubstitutor substitutor) {
    HttpRequestTarget target = request.getRequestTarget();
    if (target == null) return null;
    // The query is preferred because it comes first; the cut is made at its start offset measured
    // relative to the target's start.
    PsiElement end = target.getQuery() != null ? target.getQuery() : target.getFragment();
    String text = target.getText();
    if (end != null) {
      text = text.substring(0, end.getTextRange().getStartOffset() - target.getTextRange().getStartOffset()).trim();
      if (end == target.getQuery()) text = text.endsWith("?") ? text.substring(0, text.length() - 1) : text;
    }
    return HttpRequestPsiConverter.fillVariables(text.trim(), substitutor, request.getProject(),
                                                 HttpRequestVariableSubstitutionKey.insideElementKeyFactory(target));
  }

  /**
   * The variable a query consists of alone, as in `?{{query}}`.
   */
  public static @Nullable HttpVariableBase getSingleVariable(@NotNull HttpQuery query) {
    // Any query parameter rules out this form. `?{{q}}` yields its variable, while `?{{a}}{{b}}`
    // yields null because two are found.
    if (!query.getQueryParameterList().isEmpty()) return null;
    List<HttpVariableBase> variables = PsiTreeUtil.getChildrenOfTypeAsList(query, HttpVariableBase.class);
    return variables.size() == 1 ? variables.get(0) : null;
  }

  public static @NotNull String getName(@NotNull HttpHeaderField field) {
    return field.getHeaderFieldName() != null ? field.getHeaderFieldName().getText() : "";
  }

  public static @NotNull String getValue(@NotNull HttpHeaderField field, @NotNull HttpRequestVariableSubstitutor substitutor) {
    // A null from getValue, as for a missing value element, becomes an empty string, just as a
    // missing name does in getName.
    String value = getValue(field.getHeaderFieldValue(), substitutor);
    return value != null ? value : "";
  }

  /**
   * The mime type of the Content-Type header: its value before any `;` parameter.
   */
  public static @Nullable String getMimeType(@NotNull List<HttpHeaderField> fields) {
    HttpHeaderField contentType = HttpRequestContentDescriptorImpl.getHeaderField(fields, "Content-Type");
    if (contentType == null || contentType.getHeaderFieldValue() == null) return null;
    String value = contentType.getHeaderFieldValue().getText();
    int semicolon = value.indexOf(';');
    // The raw header text is used without filling variables, so `application/json; charset=UTF-8`
    // gives `application/json`.
    return (semicolon < 0 ? value : value.substring(0, semicolon)).trim();
  }
}
