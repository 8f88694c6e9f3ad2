// Stand-in for the host IDE's PSI element patterns: only the members this code calls. A pattern is a class test
// and a list of conditions on the element and the tree around it.
package com.intellij.patterns;

import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiErrorElement;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.util.PsiUtilCore;
import com.intellij.util.ProcessingContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class PsiElementPattern<T extends PsiElement, Self extends PsiElementPattern<T, Self>> implements ElementPattern<T> {
  private final Class<T> myClass;
  private final List<PatternCondition<? super T>> myConditions = new ArrayList<>();

  protected PsiElementPattern(Class<T> aClass) {
    myClass = aClass;
  }

  @Override
  @SuppressWarnings("unchecked")
  public boolean accepts(Object o, ProcessingContext context) {
    if (!myClass.isInstance(o)) return false;
    for (PatternCondition<? super T> condition : myConditions) {
      if (!condition.accepts((T)o, context)) return false;
    }
    return true;
  }

  @SuppressWarnings("unchecked")
  public Self with(PatternCondition<? super T> condition) {
    myConditions.add(condition);
    return (Self)this;
  }

  public Self withElementType(IElementType type) {
    return with(new PatternCondition<>("withElementType") {
      @Override
      public boolean accepts(T t, ProcessingContext context) {
        return PsiUtilCore.getElementType(t) == type;
      }
    });
  }

  public Self withElementType(TokenSet types) {
    return with(new PatternCondition<>("withElementType") {
      @Override
      public boolean accepts(T t, ProcessingContext context) {
        return types.contains(PsiUtilCore.getElementType(t));
      }
    });
  }

  public Self withParent(Class<? extends PsiElement> parentClass) {
    return withSuperParent(1, PlatformPatterns.psiElement(parentClass));
  }

  public Self withParent(ElementPattern<? extends PsiElement> pattern) {
    return withSuperParent(1, pattern);
  }

  public Self withSuperParent(int level, ElementPattern<? extends PsiElement> pattern) {
    return with(new PatternCondition<>("withSuperParent") {
      @Override
      public boolean accepts(T t, ProcessingContext context) {
        PsiElement element = t;
        for (int i = 0; i < level && element != null; i++) element = element.getParent();
        return element != null && pattern.accepts(element, context);
      }
    });
  }

  /** The element itself or one of its ancestors matches. */
  public Self inside(ElementPattern<? extends PsiElement> pattern) {
    return with(new PatternCondition<>("inside") {
      @Override
      public boolean accepts(T t, ProcessingContext context) {
        for (PsiElement element = t; element != null; element = element.getParent()) {
          if (pattern.accepts(element, context)) return true;
        }
        return false;
      }
    });
  }

  /** The element's name, as its getName() gives it, is one of [names]. */
  public Self withName(String... names) {
    return with(new PatternCondition<>("withName") {
      @Override
      public boolean accepts(T t, ProcessingContext context) {
        try {
          return Arrays.asList(names).contains(t.getClass().getMethod("getName").invoke(t));
        }
        catch (ReflectiveOperationException e) {
          return false;
        }
      }
    });
  }

  /** The previous leaf that is not whitespace, a comment, an error or empty matches. */
  public Self afterLeaf(ElementPattern<? extends PsiElement> pattern) {
    return afterLeafSkipping((o, context) -> o instanceof PsiWhiteSpace || o instanceof PsiComment || o instanceof PsiErrorElement, pattern);
  }

  public Self afterLeafSkipping(ElementPattern<?> skip, ElementPattern<?> pattern) {
    return with(new PatternCondition<>("afterLeafSkipping") {
      @Override
      public boolean accepts(T t, ProcessingContext context) {
        PsiElement element = t;
        while (true) {
          element = PsiTreeUtil.prevLeaf(element);
          if (element != null && element.getTextLength() == 0) continue;
          if (!skip.accepts(element, context)) return pattern.accepts(element, context);
        }
      }
    });
  }

  public static class Capture<T extends PsiElement> extends PsiElementPattern<T, Capture<T>> {
    protected Capture(Class<T> aClass) {
      super(aClass);
    }
  }
}
