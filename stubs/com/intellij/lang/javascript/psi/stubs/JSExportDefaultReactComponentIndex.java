// Stand-in for the host IDE's JavaScript indexes: only the members this code calls.
package com.intellij.lang.javascript.psi.stubs;

import com.intellij.lang.ecmascript6.psi.JSExportAssignment;
import com.intellij.lang.javascript.psi.JSCallExpression;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.psi.stubs.StubIndexKey;

import java.util.List;
import java.util.Map;

/**
 * Default exports by the component name they export: a named expression's name, or for a call the name its indexing
 * data records (the "alt.default.name" user string).
 */
public final class JSExportDefaultReactComponentIndex {
  public static final StubIndexKey<String, JSExportAssignment> KEY = StubIndexKey.createIndexKey("js.export.default.react.component", element -> {
    if (!(element instanceof JSExportAssignment)) return List.of();
    JSExpression expression = ((JSExportAssignment)element).getExpression();
    if (expression instanceof JSCallExpression) {
      JSElementIndexingData data = ((JSCallExpression)expression).getIndexingData();
      Map<String, String> strings = data == null ? null : data.getUserStrings();
      String name = strings == null ? null : strings.get("alt.default.name");
      return name == null ? List.of() : List.of(name);
    }
    String name = expression == null ? null : expression.getName();
    return name == null ? List.of() : List.of(name);
  });
}
