// Stand-in for the host IDE's PSI tree utilities: only the members this code calls.
package com.intellij.psi.util;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiErrorElement;
import com.intellij.psi.PsiWhiteSpace;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Walks up the tree with getParent through a file and on past it. The platform's PsiTreeUtil stops
 * at the PsiFile and answers null there. So from inside a file these walks can find ancestors the
 * platform would not.
 */
public final class PsiTreeUtil {
  private PsiTreeUtil() {
  }

  public static <T extends PsiElement> @Nullable T getChildOfType(@Nullable PsiElement element, @NotNull Class<T> aClass) {
    if (element == null) return null;
    for (PsiElement child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (aClass.isInstance(child)) return aClass.cast(child);
    }
    return null;
  }

  public static <T extends PsiElement> @NotNull List<T> getChildrenOfTypeAsList(@Nullable PsiElement element, @NotNull Class<? extends T> aClass) {
    List<T> result = new ArrayList<>();
    if (element != null) {
      for (PsiElement child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
        if (aClass.isInstance(child)) result.add(aClass.cast(child));
      }
    }
    return result;
  }

  @SuppressWarnings("unchecked")
  public static <T extends PsiElement> T @Nullable [] getChildrenOfType(@Nullable PsiElement element, @NotNull Class<T> aClass) {
    List<T> result = getChildrenOfTypeAsList(element, aClass);
    return result.isEmpty() ? null : result.toArray((T[])Array.newInstance(aClass, result.size()));
  }

  public static <T extends PsiElement> @Nullable T getNextSiblingOfType(@Nullable PsiElement sibling, @NotNull Class<T> aClass) {
    if (sibling == null) return null;
    for (PsiElement child = sibling.getNextSibling(); child != null; child = child.getNextSibling()) {
      if (aClass.isInstance(child)) return aClass.cast(child);
    }
    return null;
  }

  public static <T extends PsiElement> @Nullable T getPrevSiblingOfType(@Nullable PsiElement sibling, @NotNull Class<T> aClass) {
    if (sibling == null) return null;
    for (PsiElement child = sibling.getPrevSibling(); child != null; child = child.getPrevSibling()) {
      if (aClass.isInstance(child)) return aClass.cast(child);
    }
    return null;
  }

  public static <T extends PsiElement> @Nullable T findChildOfType(@Nullable PsiElement element, @NotNull Class<T> aClass) {
    Collection<T> found = findChildrenOfType(element, aClass);
    return found.isEmpty() ? null : found.iterator().next();
  }

  @SafeVarargs
  public static <T extends PsiElement> @Nullable T findChildOfAnyType(@Nullable PsiElement element, Class<? extends T> @NotNull ... classes) {
    for (PsiElement child : findChildrenOfType(element, PsiElement.class)) {
      for (Class<? extends T> aClass : classes) {
        if (aClass.isInstance(child)) return aClass.cast(child);
      }
    }
    return null;
  }

  /** Gives the element and its descendants, depth first, to the processor until it answers false. */
  public static boolean processElements(@Nullable PsiElement element, com.intellij.util.@NotNull Processor<? super PsiElement> processor) {
    if (element == null) return true;
    if (!processor.process(element)) return false;
    for (PsiElement child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (!processElements(child, processor)) return false;
    }
    return true;
  }

  /** Every strict descendant of [element] of the class, in document order. */
  public static <T extends PsiElement> @NotNull Collection<T> findChildrenOfType(@Nullable PsiElement element, @NotNull Class<T> aClass) {
    List<T> result = new ArrayList<>();
    if (element != null) collect(element, aClass, result);
    return result;
  }

  private static <T extends PsiElement> void collect(PsiElement element, Class<T> aClass, List<T> result) {
    for (PsiElement child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (aClass.isInstance(child)) result.add(aClass.cast(child));
      collect(child, aClass, result);
    }
  }

  public static <T extends PsiElement> @Nullable T getParentOfType(@Nullable PsiElement element, @NotNull Class<T> aClass) {
    // The platform answers null once the walk reaches a PsiFile, or starts on one with strict set;
    // this loop goes on to the file's parents.
    for (PsiElement e = element == null ? null : element.getParent(); e != null; e = e.getParent()) {
      if (aClass.isInstance(e)) return aClass.cast(e);
    }
    return null;
  }

  public static <T extends PsiElement> @Nullable T getParentOfType(@Nullable PsiElement element, @NotNull Class<T> aClass, boolean strict) {
    if (element == null) return null;
    if (!strict && aClass.isInstance(element)) return aClass.cast(element);
    return getParentOfType(element, aClass);
  }

  /** The nearest ancestor of the class, not looking past an ancestor of the stop classes. */
  @SafeVarargs
  public static <T extends PsiElement> @Nullable T getParentOfType(@Nullable PsiElement element, @NotNull Class<T> aClass, boolean strict,
                                                                   @NotNull Class<? extends PsiElement>... stopAt) {
    // The platform also gives up at a PsiFile before going higher; here only a stop class ends the
    // walk early.
    for (PsiElement e = element == null ? null : strict ? element.getParent() : element; e != null; e = e.getParent()) {
      if (aClass.isInstance(e)) return aClass.cast(e);
      for (Class<? extends PsiElement> stop : stopAt) {
        if (stop.isInstance(e)) return null;
      }
    }
    return null;
  }

  public static <T extends PsiElement> @Nullable T getContextOfType(@Nullable PsiElement element, @NotNull Class<T> aClass) {
    for (PsiElement e = element == null ? null : element.getContext(); e != null; e = e.getContext()) {
      if (aClass.isInstance(e)) return aClass.cast(e);
    }
    return null;
  }

  public static @Nullable PsiElement skipWhitespacesBackward(@Nullable PsiElement element) {
    PsiElement e = element == null ? null : element.getPrevSibling();
    while (e instanceof PsiWhiteSpace) e = e.getPrevSibling();
    return e;
  }

  @SafeVarargs
  public static <T extends PsiElement> @Nullable T getParentOfType(@Nullable PsiElement element, @NotNull Class<? extends T>... classes) {
    // The platform answers null at once for a PsiFile and stops at the file; here any ancestor of
    // the classes may match.
    for (PsiElement e = element == null ? null : element.getParent(); e != null; e = e.getParent()) {
      for (Class<? extends T> aClass : classes) {
        if (aClass.isInstance(e)) return aClass.cast(e);
      }
    }
    return null;
  }

  public static @Nullable PsiElement findFirstParent(@Nullable PsiElement element, com.intellij.openapi.util.Condition<? super PsiElement> condition) {
    for (PsiElement e = element; e != null; e = e.getParent()) {
      if (condition.value(e)) return e;
    }
    return null;
  }

  public static boolean isAncestor(@Nullable PsiElement ancestor, @NotNull PsiElement element, boolean strict) {
    for (PsiElement e = strict ? element.getParent() : element; e != null; e = e.getParent()) {
      if (e == ancestor) return true;
    }
    return false;
  }

  public static @NotNull PsiElement getDeepestLast(@NotNull PsiElement element) {
    PsiElement last = element;
    for (PsiElement child = last.getFirstChild(); child != null; child = last.getFirstChild()) {
      while (child.getNextSibling() != null) child = child.getNextSibling();
      last = child;
    }
    return last;
  }

  public static boolean hasErrorElements(@NotNull PsiElement element) {
    return element instanceof PsiErrorElement || !findChildrenOfType(element, PsiErrorElement.class).isEmpty();
  }

  public static <T extends PsiElement> @Nullable T getNonStrictParentOfType(@Nullable PsiElement element, @NotNull Class<T> aClass) {
    return aClass.isInstance(element) ? aClass.cast(element) : getParentOfType(element, aClass);
  }

  public static @Nullable PsiElement prevLeaf(@NotNull PsiElement element) {
    PsiElement e = element;
    while (e != null && e.getPrevSibling() == null && !(e instanceof com.intellij.psi.PsiFile)) e = e.getParent();
    if (e == null || e instanceof com.intellij.psi.PsiFile) return null;
    e = e.getPrevSibling();
    while (e.getLastChild() != null) e = e.getLastChild();
    return e;
  }

  public static @Nullable PsiElement findSiblingBackward(@NotNull PsiElement element, @NotNull com.intellij.psi.tree.IElementType type,
                                                         @Nullable java.util.function.Consumer<? super PsiElement> consumer) {
    for (PsiElement e = element.getPrevSibling(); e != null; e = e.getPrevSibling()) {
      if (PsiUtilCore.getElementType(e) == type) return e;
      if (consumer != null) consumer.accept(e);
    }
    return null;
  }

  /** The innermost element of [aClass] around the leaf at [offset]; with [strictStart] it must start there. */
  public static <T extends PsiElement> @Nullable T findElementOfClassAtOffset(@NotNull com.intellij.psi.PsiFile file, int offset,
                                                                              @NotNull Class<T> aClass, boolean strictStart) {
    T result = getParentOfType(file.findElementAt(offset), aClass, false);
    return result == null || strictStart && result.getTextRange().getStartOffset() != offset ? null : result;
  }
}
