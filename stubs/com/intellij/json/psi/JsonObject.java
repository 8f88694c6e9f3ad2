// Stand-in for the host IDE's JSON objects: only the members this code calls.
package com.intellij.json.psi;

import com.intellij.lang.ASTNode;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.List;

public class JsonObject extends JsonValue {
  public JsonObject(ASTNode node) {
    super(node);
  }

  public List<JsonProperty> getPropertyList() {
    return PsiTreeUtil.getChildrenOfTypeAsList(this, JsonProperty.class);
  }

  public JsonProperty findProperty(String name) {
    for (JsonProperty property : getPropertyList()) if (property.getName().equals(name)) return property;
    return null;
  }
}
