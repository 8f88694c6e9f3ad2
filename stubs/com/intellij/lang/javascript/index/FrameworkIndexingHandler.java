// Stand-in for the host IDE's JavaScript indexing extension: only the members this code calls.
package com.intellij.lang.javascript.index;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.JSCallExpression;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSNamespace;
import com.intellij.lang.javascript.psi.JSProperty;
import com.intellij.lang.javascript.psi.JSQualifiedName;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.resolve.JSEvaluateContext;
import com.intellij.lang.javascript.psi.resolve.JSTypeEvaluator;
import com.intellij.lang.javascript.psi.stubs.JSElementIndexingData;
import com.intellij.lang.javascript.psi.stubs.impl.JSElementIndexingDataImpl;
import com.intellij.lang.javascript.psi.types.JSTypeSource;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.psi.PsiElement;

import java.util.List;
import java.util.Set;

/** What a framework adds to the JavaScript index and type evaluation; the defaults add nothing. */
public abstract class FrameworkIndexingHandler {
  public static final ExtensionPointName<FrameworkIndexingHandler> EP_NAME = ExtensionPointName.create("JavaScript.frameworkIndexingHandler");

  public void processCallExpression(JSCallExpression callExpression, JSElementIndexingData outData) {
  }

  public JSElementIndexingDataImpl processClass(JSClass jsClass, JSElementIndexingDataImpl data) {
    return data;
  }

  public JSElementIndexingData processAnyProperty(JSProperty property, JSElementIndexingData outData) {
    return outData;
  }

  public void addContextNames(PsiElement context, List<String> names) {
  }

  public boolean addTypeFromResolveResult(JSTypeEvaluator evaluator, JSEvaluateContext context, PsiElement result) {
    return false;
  }

  public boolean shouldCreateStubForCallExpression(ASTNode node) {
    return false;
  }

  protected String getJSElementIndexingDataUserStringKey() {
    return null;
  }

  /** Records a string under the handler's user-string key. */
  protected void putUserString(JSElementIndexingData outData, String value) {
    String key = getJSElementIndexingDataUserStringKey();
    if (key != null && outData instanceof JSElementIndexingDataImpl) ((JSElementIndexingDataImpl)outData).putUserString(key, value);
  }

  public JSType getExportsInnerAliasType(JSQualifiedName referenceName, JSTypeSource typeSource) {
    return null;
  }

  public JSNamespace findNamespace(JSExpression expression, Set<PsiElement> visited) {
    return null;
  }
}
