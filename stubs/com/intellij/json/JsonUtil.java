// Stand-in for the host IDE's JSON utilities: only the members this code calls.
package com.intellij.json;

import com.intellij.json.psi.JsonObject;
import com.intellij.json.psi.JsonProperty;
import com.intellij.json.psi.JsonValue;

public final class JsonUtil {
  public static JsonObject getTopLevelObject(com.intellij.json.psi.JsonFile file) {
    return com.intellij.psi.util.PsiTreeUtil.getChildOfType(file, JsonObject.class);
  }

  public static <T extends JsonValue> T getPropertyValueOfType(JsonObject object, String name, Class<T> type) {
    JsonProperty property = object.findProperty(name);
    return property != null && type.isInstance(property.getValue()) ? type.cast(property.getValue()) : null;
  }
}
