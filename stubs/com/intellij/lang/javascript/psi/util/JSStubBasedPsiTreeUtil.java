// Stand-in for the host IDE's JavaScript PSI utilities: only the members this code calls.
package com.intellij.lang.javascript.psi.util;

import com.intellij.lang.ecmascript6.psi.ES6ImportExportDeclarationPart;
import com.intellij.lang.javascript.JSElementType;
import com.intellij.lang.javascript.psi.JSDefinitionExpression;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSNamedElement;
import com.intellij.lang.javascript.psi.JSParameterListElement;
import com.intellij.lang.javascript.psi.JSProperty;
import com.intellij.lang.javascript.psi.JSReturnStatement;
import com.intellij.lang.javascript.psi.stubs.JSImplicitElement;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Deque;
import java.util.List;

public final class JSStubBasedPsiTreeUtil {
  /**
   * The declaration of a name visible from an element: searched breadth first from the element's file, so outer
   * declarations come first. Properties, assignment targets and parameters declare no local names.
   */
  public static PsiElement resolveLocally(String name, PsiElement context) {
    // This stub scans the whole file breadth first from its root, whatever the context's position,
    // so a declaration in any nested scope anywhere in the file can match; the IDE's version
    // resolves by walking up the scopes that enclose the context.
    PsiFile file = context.getContainingFile();
    Deque<PsiElement> queue = new ArrayDeque<>();
    queue.add(file == null ? context : file);
    while (!queue.isEmpty()) {
      PsiElement element = queue.poll();
      if ((element instanceof JSNamedElement || element instanceof ES6ImportExportDeclarationPart) &&
          !(element instanceof JSProperty || element instanceof JSDefinitionExpression || element instanceof JSImplicitElement ||
            element instanceof JSParameterListElement) &&
          name.equals(((com.intellij.lang.javascript.psi.JSElement)element).getName())) {
        return element;
      }
      for (PsiElement child : element.getChildren()) queue.add(child);
    }
    return null;
  }

  public static Collection<PsiElement> calculateMeaningfulElements(PsiElement element) {
    return List.of(element);
  }

  public static List<JSExpression> findReturnedExpressions(JSFunction function) {
    List<JSExpression> result = new ArrayList<>();
    for (JSReturnStatement statement : com.intellij.psi.util.PsiTreeUtil.findChildrenOfType(function, JSReturnStatement.class)) {
      if (statement.getExpression() != null) result.add(statement.getExpression());
    }
    return result;
  }

  /** The children whose element type is in the set. */
  public static List<PsiElement> getChildrenByType(PsiElement element, TokenSet types) {
    List<PsiElement> result = new ArrayList<>();
    for (PsiElement child : element.getChildren()) {
      // Only types that are JSElementType can match here, so any other element type in the set
      // never selects a child; the IDE's version checks each child node's type against the whole
      // set.
      for (IElementType type : types.getTypes()) {
        if (type instanceof JSElementType && ((JSElementType)type).isOf(child)) {
          result.add(child);
          break;
        }
      }
    }
    return result;
  }

  /** The declaration of the name directly in a scope: its variables (also in statements and patterns), parameters, functions, classes, imports. */
  public static PsiElement findDeclarationIn(PsiElement scope, String name) {
    Deque<PsiElement> candidates = new ArrayDeque<>(List.of(scope.getChildren()));
    while (!candidates.isEmpty()) {
      PsiElement candidate = candidates.poll();
      if (candidate instanceof com.intellij.lang.javascript.psi.JSVarStatement || candidate instanceof com.intellij.lang.javascript.psi.JSParameterList ||
          candidate instanceof com.intellij.lang.javascript.psi.JSDestructuringElement || candidate instanceof com.intellij.lang.javascript.psi.JSDestructuringArray ||
          candidate instanceof com.intellij.lang.ecmascript6.psi.ES6ImportExportDeclaration) {
        candidates.addAll(List.of(candidate.getChildren()));
      }
      else if ((candidate instanceof com.intellij.lang.javascript.psi.JSVariable || candidate instanceof JSFunction ||
                candidate instanceof com.intellij.lang.javascript.psi.ecmal4.JSClass || candidate instanceof ES6ImportExportDeclarationPart) &&
               name.equals(((com.intellij.lang.javascript.psi.JSElement)candidate).getName())) {
        return candidate;
      }
    }
    return null;
  }
}
