// Stand-in for the host IDE's JavaScript type utilities: only the members this code calls.
package com.intellij.lang.javascript.psi;

import com.intellij.lang.javascript.psi.types.JSAnyType;
import com.intellij.lang.javascript.psi.types.JSGenericTypeImpl;
import com.intellij.lang.javascript.psi.types.JSTypeSubstitutor;
import com.intellij.openapi.util.ModificationTracker;
import com.intellij.psi.PsiElement;

import java.util.function.Predicate;
import java.util.stream.Stream;

public final class JSTypeUtils {
  public static boolean isNullOrAny(JSType type) {
    return type == null || type instanceof JSAnyType;
  }

  public static JSType getValuableType(JSType type, PsiElement context) {
    return type;
  }

  /**
   * Ignores the substitutor and returns the type as is, unlike the library, which substitutes
   * generic parameters with it.
   */
  public static JSType applyGenericArguments(JSType type, JSTypeSubstitutor substitutor) {
    return type;
  }

  public static JSType unwrapType(JSType type) {
    return type;
  }

  public static JSType getTypeOfElement(PsiElement element) {
    return element instanceof JSTypeOwner ? ((JSTypeOwner)element).getJSType() : null;
  }

  /**
   * This is fixed to a tracker that never changes, so caches that depend on it never invalidate
   * here, unlike with the library's tracker.
   */
  public static ModificationTracker getTypeInvalidationDependency() {
    return ModificationTracker.NEVER_CHANGED;
  }

  public static JSType getSingleGenericArgTypeFromGenericType(JSGenericTypeImpl type, Predicate<JSType> predicate, boolean flag) {
    return predicate.test(type.getType()) && type.getArguments().size() == 1 ? type.getArguments().get(0) : null;
  }

  public static Stream<JSType> getFunctionType(JSType type, boolean flag, PsiElement context) {
    return type instanceof JSFunctionType ? Stream.of(type) : Stream.empty();
  }

  public static JSType copyWithLanguageRecursive(JSType type, com.intellij.lang.javascript.psi.types.JSTypeSource.SourceLanguage language) {
    return type;
  }

  /** Whether the type, or a member of a union, is of the class. */
  public static boolean hasTypes(JSType type, Class<? extends JSType> aClass) {
    if (type instanceof com.intellij.lang.javascript.psi.types.JSUnionType union) return union.getTypes().stream().anyMatch(t -> hasTypes(t, aClass));
    return aClass.isInstance(type);
  }
}
