/*
 * Header lookups shared by elements that carry header fields. Subclasses supply
 * getHeaderFieldList. getHeaderField searches that list through the static method below.
 * getMimeType hands the same list to HttpRequestPsiImplUtil.getMimeType, which reuses that search
 * for Content-Type.
 */
package com.intellij.httpClient.http.request.psi.impl;

import com.intellij.httpClient.http.request.psi.HttpHeaderField;
import com.intellij.httpClient.http.request.psi.HttpHeaderFieldName;
import com.intellij.httpClient.http.request.psi.HttpRequestContentDescriptor;
import com.intellij.lang.ASTNode;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Base of requests and multipart fields, the parts that carry header fields.
 */
public abstract class HttpRequestContentDescriptorImpl extends HttpRequestCompositeElementImpl implements HttpRequestContentDescriptor {
  public HttpRequestContentDescriptorImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public @Nullable HttpHeaderField getHeaderField(@NotNull String name) {
    return getHeaderField(getHeaderFieldList(), name);
  }

  /**
   * The first header field with the given name; header names are compared ignoring case.
   */
  public static @Nullable HttpHeaderField getHeaderField(@NotNull List<HttpHeaderField> fields, @NotNull String name) {
    for (HttpHeaderField field : fields) {
      HttpHeaderFieldName fieldName = field.getHeaderFieldName();
      // Fields with no name element are skipped. For example, searching "content-type" matches a
      // field named `Content-Type`, and null comes back when nothing matches.
      if (fieldName != null && fieldName.getText().equalsIgnoreCase(name)) {
        return field;
      }
    }
    return null;
  }

  @Override
  public @Nullable String getMimeType() {
    return HttpRequestPsiImplUtil.getMimeType(getHeaderFieldList());
  }
}
