// Stand-in for the host IDE's JSON values: only the members this code calls.
package com.intellij.json.psi;

import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.lang.ASTNode;

public abstract class JsonValue extends ASTWrapperPsiElement {
  protected JsonValue(ASTNode node) {
    super(node);
  }
}
