// Stand-in for the host IDE's JavaScript automatic renamers: only the members this code calls.
package com.intellij.lang.javascript.refactoring.rename;

import com.intellij.lang.javascript.psi.JSCallExpression;
import com.intellij.lang.javascript.psi.JSDestructuringArray;
import com.intellij.lang.javascript.psi.JSDestructuringElement;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.lang.javascript.psi.resolve.JSReferenceUtil;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Renames the pair `const [value, setValue] = method()` (method optionally qualified by the package name) together:
 * renaming the value to `x` renames the setter to `setX`.
 */
public abstract class JSInlineAutomaticRenamerFactoryBase {
  public static final ExtensionPointName<JSInlineAutomaticRenamerFactoryBase> EP_NAME = ExtensionPointName.create("com.intellij.automaticRenamerFactory");

  protected abstract String getMethodName();

  protected abstract String getMainVariableName();

  protected abstract String getReferenceVariableName();

  protected abstract String getPackageName();

  private List<JSVariable> pair(PsiElement element) {
    if (!(element instanceof JSVariable) || !(element.getParent() instanceof JSDestructuringArray array)) return null;
    if (!(array.getParent() instanceof JSDestructuringElement destructuring)) return null;
    JSExpression initializer = destructuring.getInitializerOrStub();
    if (!(initializer instanceof JSCallExpression call) || !(call.getMethodExpression() instanceof JSReferenceExpression method)) return null;
    List<String> names = JSReferenceUtil.getReferenceComponents(method, -1);
    if (!names.equals(List.of(getMethodName())) && !names.equals(List.of(getPackageName(), getMethodName()))) return null;
    List<JSVariable> variables = PsiTreeUtil.getChildrenOfTypeAsList(array, JSVariable.class);
    return variables.size() == 2 && variables.get(0) == element ? variables : null;
  }

  public boolean isApplicable(PsiElement element) {
    return pair(element) != null;
  }

  /** The other elements to rename with their new names. */
  public Map<PsiElement, String> createRenames(PsiElement element, String newName) {
    Map<PsiElement, String> renames = new LinkedHashMap<>();
    List<JSVariable> variables = pair(element);
    if (variables != null && !newName.isEmpty()) {
      renames.put(variables.get(1), "set" + Character.toUpperCase(newName.charAt(0)) + newName.substring(1));
    }
    return renames;
  }
}
