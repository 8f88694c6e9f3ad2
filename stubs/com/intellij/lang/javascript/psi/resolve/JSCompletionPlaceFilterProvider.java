// Stand-in for the host IDE's JavaScript completion filters: only the members this code calls.
package com.intellij.lang.javascript.psi.resolve;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.psi.PsiElement;

public interface JSCompletionPlaceFilterProvider {
  ExtensionPointName<JSCompletionPlaceFilterProvider> EP_NAME = ExtensionPointName.create("JavaScript.completionPlaceFilterProvider");

  JSCompletionPlaceFilter forPlace(PsiElement place);
}
