// Stand-in for the host IDE's JSON properties: only the members this code calls.
package com.intellij.json.psi;

import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.lang.ASTNode;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.List;

public class JsonProperty extends ASTWrapperPsiElement {
  public JsonProperty(ASTNode node) {
    super(node);
  }

  /**
   * A name that is no string literal comes out empty here; the host returns its unquoted text.
   */
  public String getName() {
    JsonValue name = PsiTreeUtil.getChildOfType(this, JsonValue.class);
    return name instanceof JsonStringLiteral ? ((JsonStringLiteral)name).getValue() : "";
  }

  @Override
  public void accept(com.intellij.psi.PsiElementVisitor visitor) {
    if (visitor instanceof JsonElementVisitor jsonVisitor) jsonVisitor.visitProperty(this);
    else super.accept(visitor);
  }

  public JsonValue getNameElement() {
    return PsiTreeUtil.getChildOfType(this, JsonValue.class);
  }

  public JsonValue getValue() {
    List<JsonValue> values = PsiTreeUtil.getChildrenOfTypeAsList(this, JsonValue.class);
    return values.size() > 1 ? values.get(1) : null;
  }
}
