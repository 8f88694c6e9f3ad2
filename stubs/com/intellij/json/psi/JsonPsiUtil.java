// Stand-in for the host IDE's JSON PSI utilities: only the members this code calls.
package com.intellij.json.psi;

import com.intellij.psi.PsiElement;

import java.util.List;

public final class JsonPsiUtil {
  /** Adds a copy of [property] as the first or the last property of [object], with the comma it needs; returns the copy. */
  public static PsiElement addProperty(JsonObject object, JsonProperty property, boolean first) {
    List<JsonProperty> properties = object.getPropertyList();
    if (properties.isEmpty()) return object.addAfter(property, object.getFirstChild());
    PsiElement comma = new JsonElementGenerator(object.getProject()).createComma();
    if (first) {
      PsiElement added = object.addBefore(property, properties.get(0));
      object.addAfter(comma, added);
      return added;
    }
    PsiElement added = object.addAfter(property, properties.get(properties.size() - 1));
    object.addBefore(comma, added);
    return added;
  }
}
