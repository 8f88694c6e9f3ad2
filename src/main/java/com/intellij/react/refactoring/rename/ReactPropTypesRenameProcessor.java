/*
 * Extends JavaScript renaming to React prop members in JSX files. canProcessElement accepts
 * implicit elements the helper places in a props namespace, and properties it places under
 * defaultProps, getDefaultProps or propTypes. substituteElementToRename swaps such a property for
 * its implicit prop declaration when one is found. After the default preparation, prepareRenaming
 * looks up the same-named member under each of those three names and queues every match for the
 * same new name.
 */
package com.intellij.react.refactoring.rename;

import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.psi.JSProperty;
import com.intellij.lang.javascript.psi.JSPsiElementBase;
import com.intellij.lang.javascript.psi.JSQualifiedName;
import com.intellij.lang.javascript.psi.resolve.JSClassResolver;
import com.intellij.lang.javascript.psi.stubs.JSImplicitElement;
import com.intellij.lang.javascript.refactoring.JSDefaultRenameProcessor;
import com.intellij.openapi.editor.Editor;
import com.intellij.psi.PsiElement;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.search.SearchScope;
import com.intellij.react.ReactPropTypesUtil;

import java.util.Collection;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ReactPropTypesRenameProcessor extends JSDefaultRenameProcessor {
  public static final String[] INTERESTING_PROPERTIES = {"defaultProps", "getDefaultProps", "propTypes"};

  @Override
  public boolean canProcessElement(@NotNull PsiElement element) {
    // Non-JSX elements are refused before any type check, so this processor never handles plain
    // JavaScript.
    if (!DialectDetector.isJSX(element)) {
      return false;
    }
    // && binds tighter than ||, so each instanceof guards only its own cast, and either branch
    // alone is enough.
    return element instanceof JSImplicitElement &&
           ReactPropTypesUtil.isNamespaceMember((JSImplicitElement)element, "props") ||
           element instanceof JSProperty &&
           ReactPropTypesUtil.isNamespaceMember((JSProperty)element, INTERESTING_PROPERTIES);
  }

  @Override
  @Nullable
  public PsiElement substituteElementToRename(@NotNull PsiElement element, @Nullable Editor editor) {
    if (element instanceof JSProperty) {
      JSImplicitElement implicitElement = ReactPropTypesUtil.substitutePropTypesPropDeclaration((JSProperty)element);
      // On a null result the property itself stays the rename target.
      if (implicitElement != null) return implicitElement;
    }
    return element;
  }

  @Override
  public void prepareRenaming(@NotNull PsiElement element,
                              @NotNull String newName,
                              @NotNull Map<PsiElement, String> allRenames,
                              @NotNull SearchScope scope) {
    // Default renames are collected first, and the loop below only adds entries; put overwrites
    // any key that is already mapped.
    super.prepareRenaming(element, newName, allRenames, scope);
    // Other element kinds get only the default preparation.
    if (element instanceof JSPsiElementBase) {
      for (String property : INTERESTING_PROPERTIES) {
        processNamespaceMembers((JSPsiElementBase)element, property, allRenames, newName);
      }
    }
  }

  // Adds the same-named members declared under <parent namespace>.<propDeclarationName> to the renames.
  private static void processNamespaceMembers(@NotNull JSPsiElementBase element,
                                              @NotNull String propDeclarationName,
                                              @NotNull Map<PsiElement, String> allRenames,
                                              @NotNull String newName) {
    JSQualifiedName namespace = element.getNamespace();
    // An element with no namespace, or with a namespace that has no parent, adds nothing.
    if (namespace == null) return;

    JSQualifiedName namespaceParent = namespace.getParent();
    if (namespaceParent == null) return;

    // The lookup is limited to the element's resolve scope.
    GlobalSearchScope resolveScope = element.getResolveScope();

    final JSClassResolver jsClassResolver = JSClassResolver.getInstance();
    // Example: for prop size in namespace Button.propTypes, the parent is Button, and the three
    // calls search Button.defaultProps.size, Button.getDefaultProps.size and
    // Button.propTypes.size.
    String nameToSearch = namespaceParent.getQualifiedName() + "." + propDeclarationName + "." + element.getName();
    final Collection<JSPsiElementBase> elements = jsClassResolver.findElementsByQNameIncludingImplicit(
      nameToSearch, resolveScope);
    for (JSPsiElementBase toRename : elements) {
      // The element's own declaration can be among the matches; it is mapped to the same newName.
      allRenames.put(toRename, newName);
    }
  }
}
