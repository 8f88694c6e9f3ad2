// Stand-in for the host IDE's JavaScript name suggestions: only the members this code calls.
package com.intellij.lang.javascript.names;

import com.intellij.lang.javascript.psi.JSCallExpression;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSThisExpression;
import com.intellij.psi.PsiElement;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

public final class JSNameSuggestionsUtil {
  /** A reference suggests its name; a call its callee's name without a get prefix. */
  public static Collection<String> generateVariableNamesFromExpression(JSExpression expression, PsiElement context, Set<String> existing) {
    List<String> names = new ArrayList<>();
    JSExpression named = expression instanceof JSCallExpression call ? call.getMethodExpression() : expression;
    if (named instanceof JSReferenceExpression reference && reference.getReferenceName() != null) {
      String name = reference.getReferenceName();
      if (expression instanceof JSCallExpression && name.length() > 3 && name.startsWith("get") && Character.isUpperCase(name.charAt(3))) {
        name = Character.toLowerCase(name.charAt(3)) + name.substring(4);
      }
      names.add(name);
    }
    else if (expression instanceof JSThisExpression) {
      names.add("self");
    }
    return names;
  }

  /** The name, or with 1, 2, ... appended until it is not among the existing names. */
  public static String ensureUniqueVariableName(String name, PsiElement context, Set<String> existing, boolean flag) {
    String result = name;
    for (int i = 1; existing.contains(result); i++) result = name + i;
    return result;
  }
}
