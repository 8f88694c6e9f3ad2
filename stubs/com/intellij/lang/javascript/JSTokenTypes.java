// Stand-in for the host IDE's JavaScript tokens: only the members this code calls.
package com.intellij.lang.javascript;

import com.intellij.psi.tree.IElementType;

public interface JSTokenTypes {
  IElementType IF_KEYWORD = new IElementType("if", null);
  IElementType SWITCH_KEYWORD = new IElementType("switch", null);
  IElementType COLON = new IElementType(":", null);
  IElementType LBRACE = new IElementType("{", null);
}
