/*
 * PSI element for a header value. It lists the variables inside the value and can pull a named
 * option out of a semicolon-separated value by splitting the plain text.
 */
package com.intellij.httpClient.http.request.psi.impl;

import com.intellij.httpClient.http.request.psi.*;
import com.intellij.lang.ASTNode;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class HttpHeaderFieldValueImpl extends HttpRequestCompositeElementImpl implements HttpHeaderFieldValue {
  public HttpHeaderFieldValueImpl(@NotNull ASTNode node) {
    super(node);
  }

  public void accept(@NotNull HttpVisitor visitor) {
    visitor.visitHeaderFieldValue(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof HttpVisitor) {
      accept((HttpVisitor)visitor);
    }
    else {
      super.accept(visitor);
    }
  }

  @Override
  public @NotNull List<HttpDynamicVariable> getDynamicVariableList() {
    return PsiTreeUtil.getChildrenOfTypeAsList(this, HttpDynamicVariable.class);
  }

  @Override
  public @NotNull List<HttpVariable> getVariableList() {
    return PsiTreeUtil.getChildrenOfTypeAsList(this, HttpVariable.class);
  }

  /**
   * Splits the raw text on ';' and skips the first piece, which is the main value. A piece matches
   * when the text before its first '=' trims to the given name, ignoring case, and the first match
   * wins. For example, with form-data; name="f"; filename="a.txt" and the name filename, the third
   * piece yields a.txt after unquoting. A piece with no '=', or one that starts with '=', is
   * skipped, and null means no piece matched.
   */
  @Override
  public @Nullable String getHeaderFieldOption(@NotNull String name) {
    String[] parts = getText().split(";");
    for (int i = 1; i < parts.length; i++) {
      int equals = parts[i].indexOf('=');
      if (equals > 0 && parts[i].substring(0, equals).trim().equalsIgnoreCase(name)) {
        return StringUtil.unquoteString(parts[i].substring(equals + 1).trim());
      }
    }
    return null;
  }
}
