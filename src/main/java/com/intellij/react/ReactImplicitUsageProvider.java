/*
 * Marks elements in JSX files as implicitly used. It covers a variable named React, fields with
 * any of five fixed names, and functions or properties whose name matches a member of certain
 * library class types or their supertypes. isImplicitUsage dispatches on the kind of element. For
 * functions and properties it calls checkForClass with each index key in turn and stops at the
 * first match. isImplicitRead and isImplicitWrite always return false.
 */
package com.intellij.react;

import com.intellij.codeInsight.daemon.ImplicitUsageProvider;
import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.frameworks.jsx.JSXImplementation;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSField;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSNamedElement;
import com.intellij.lang.javascript.psi.JSProperty;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.stubs.JSClassIndex;
import com.intellij.psi.PsiElement;
import com.intellij.psi.stubs.StubIndex;
import com.intellij.util.containers.ContainerUtil;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public final class ReactImplicitUsageProvider implements ImplicitUsageProvider {

  private static final String COMPONENT_NAME = "Component";
  /**
   * These keys, leading caret included, are passed unchanged as class index keys to checkForClass.
   */
  private static final String LIFECYCLE_INTERFACE_WITH_MARK = "^ComponentLifecycle";
  private static final String CHILD_CONTEXT_INTERFACE_WITH_MARK = "^ChildContextProvider";

  private static final String COMPONENT_STATIC_NAME = "^ComponentClass";

  public static final String REACT = "React";

  @Override
  public boolean isImplicitUsage(@NotNull PsiElement element) {
    // Outside the JSX dialect nothing counts as implicitly used, whatever its name.
    if (!DialectDetector.isJSX(element)) {
      return false;
    }
    if (element instanceof JSVariable && REACT.equals(((JSVariable)element).getName())) {
      return true;
    }
    // A field with one of these five names counts no matter which class or object it belongs to.
    if (element instanceof JSField) {
      final String name = ((JSField)element).getName();
      return "defaultProps".equals(name) || "propTypes".equals(name) || 
             "contextTypes".equals(name) || "childContextTypes".equals(name) ||
             "displayName".equals(name);
    }
    if (element instanceof JSFunction || element instanceof JSProperty) {
      // JSFunction and JSProperty are both handled through JSNamedElement, and an element without
      // a name never counts.
      final JSNamedElement namedElement = (JSNamedElement)element;
      final String name = namedElement.getName();
      if (name == null) {
        return false;
      }
      // The order of the four checks only changes how much work is done, since any single match
      // returns true.
      if (checkForClass(namedElement, name, CHILD_CONTEXT_INTERFACE_WITH_MARK)) return true;
      if (checkForClass(namedElement, name, LIFECYCLE_INTERFACE_WITH_MARK)) return true;
      if (checkForClass(namedElement, name, COMPONENT_NAME)) return true;
      if (checkForClass(namedElement, name, COMPONENT_STATIC_NAME)) return true;
    }
    return false;
  }

  /**
   * Finds every class indexed under className within the JSX library scope and adds its direct
   * supertypes. It then reports whether any of these, except classes named Object, declares a
   * function or field called name. The element's own class is never checked, so a function named
   * render counts whenever one of these library types declares render.
   */
  public boolean checkForClass(@NotNull JSNamedElement namedElement, @NotNull String name, @NotNull String className) {
    final Collection<JSElement> elements =
      StubIndex.getElements(JSClassIndex.KEY, className, namedElement.getProject(), JSXImplementation.createLibraryScope(namedElement), JSElement.class);

    Set<JSClass> jsClasses = new HashSet<>();
    for (JSElement element : elements) {
      if (element instanceof JSClass) {
        jsClasses.add((JSClass)element);
        ContainerUtil.addAll(jsClasses, ((JSClass)element).getSupers());
      }
    }

    for (JSClass jsClass : jsClasses) {
      // A member found only on a class named Object does not make the name count.
      if (!"Object".equals(jsClass.getName()) &&
          (jsClass.findFunctionByName(name) != null || jsClass.findFieldByName(name) != null)) {
        return true;
      }
    }
    return false;
  }

  @Override
  public boolean isImplicitRead(@NotNull PsiElement element) {
    return false;
  }

  @Override
  public boolean isImplicitWrite(@NotNull PsiElement element) {
    return false;
  }
}
