// Stand-in for the host IDE's JavaScript file node types: only the members this code calls.
package com.intellij.lang.javascript.types;

import com.intellij.lang.Language;
import com.intellij.psi.tree.IFileElementType;

public final class JSFileElementType {
  public static IFileElementType create(Language language) {
    return new IFileElementType(language);
  }
}
