// Stand-in for the host IDE's JSON arrays: only the members this code calls.
package com.intellij.json.psi;

import com.intellij.lang.ASTNode;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.List;

public class JsonArray extends JsonValue {
  public JsonArray(ASTNode node) {
    super(node);
  }

  public List<JsonValue> getValueList() {
    return PsiTreeUtil.getChildrenOfTypeAsList(this, JsonValue.class);
  }
}
