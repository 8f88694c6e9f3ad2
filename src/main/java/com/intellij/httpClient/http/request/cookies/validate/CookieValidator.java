package com.intellij.httpClient.http.request.cookies.validate;

import com.intellij.httpClient.execution.RestClientRequest;
import com.intellij.httpClient.http.request.cookies.MalformedCookieException;
import com.intellij.openapi.util.text.StringUtil;

import org.jetbrains.annotations.NotNull;

/**
 * Checks a cookie read from the jar: it needs a name, a domain and a path starting with "/", and none of its fields
 * may hold a tab or a line break, which would break the line.
 */
public class CookieValidator {
  public void validate(@NotNull RestClientRequest.Biscuit cookie) throws MalformedCookieException {
    // The name is checked first, so the domain message can quote it.
    if (StringUtil.isEmpty(cookie.getName())) throw new MalformedCookieException("Cookie name is empty");
    if (StringUtil.isEmpty(cookie.getDomain())) throw new MalformedCookieException("Cookie domain is empty: " + cookie.getName());
    if (cookie.getPath() == null || !cookie.getPath().startsWith("/")) {
      throw new MalformedCookieException("Cookie path must start with '/': " + cookie.getPath());
    }
    // A tab in a field would shift the columns of its line, and a line break would split it into
    // two lines. A null value passes.
    for (String field : new String[]{cookie.getDomain(), cookie.getPath(), cookie.getName(), cookie.getValue()}) {
      if (field != null && field.chars().anyMatch(c -> c == '\t' || c == '\r' || c == '\n')) {
        throw new MalformedCookieException("Cookie field contains an illegal character: " + field);
      }
    }
  }
}
