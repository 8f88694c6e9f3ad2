// Stand-in for the host IDE's JSON token types: only the members this code calls.
package com.intellij.json;

import com.intellij.psi.tree.IElementType;

public interface JsonElementTypes {
  IElementType L_CURLY = new IElementType("{", JsonLanguage.INSTANCE);
  IElementType COMMA = new IElementType(",", JsonLanguage.INSTANCE);
}
