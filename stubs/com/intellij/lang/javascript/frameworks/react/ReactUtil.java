// Stand-in for the host IDE's React library knowledge: only the members this code calls.
package com.intellij.lang.javascript.frameworks.react;

import com.intellij.lang.javascript.psi.JSCallExpression;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSReferenceExpression;

import java.util.Set;

public final class ReactUtil {
  public static final Set<String> REACT_COMPONENT_NAMES = Set.of("Component", "PureComponent");
  public static final Set<String> REACT_SINGLE_VARIANT_COMPONENT_NAMES =
    Set.of("FC", "FunctionComponent", "SFC", "StatelessComponent", "ComponentClass", "ComponentType");
  public static final Set<String> REACT_SINGLE_VARIANT_COMPONENT_NAMES_WITH_REACT_PREFIX =
    Set.of("React.FC", "React.FunctionComponent", "React.SFC", "React.StatelessComponent", "React.ComponentClass", "React.ComponentType");

  /** `React.createClass(...)` or `createReactClass(...)`. */
  public static boolean isReactComponentCall(JSExpression expression) {
    if (!(expression instanceof JSCallExpression)) return false;
    JSExpression method = ((JSCallExpression)expression).getMethodExpression();
    if (!(method instanceof JSReferenceExpression reference)) return false;
    String name = reference.getReferenceName();
    return "createReactClass".equals(name) ||
           "createClass".equals(name) && reference.getQualifier() instanceof JSReferenceExpression qualifier &&
           "React".equals(qualifier.getReferenceName());
  }
}
