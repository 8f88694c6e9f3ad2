// Stand-in for the host IDE's web (URL) reference: only the members this code calls.
package com.intellij.openapi.paths;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReferenceBase;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class WebReference extends PsiReferenceBase<PsiElement> {
  private final String myUrl;

  public WebReference(@NotNull PsiElement element, @Nullable String url) {
    super(element);
    myUrl = url;
  }

  public @Nullable String getUrl() {
    return myUrl;
  }

  @Override
  public @Nullable PsiElement resolve() {
    return null;
  }
}
