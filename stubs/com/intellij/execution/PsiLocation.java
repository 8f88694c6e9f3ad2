// Stand-in for the host IDE's place of a PSI element: only the members this code calls.
package com.intellij.execution;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;

import java.util.Collections;
import java.util.Iterator;

public class PsiLocation<E extends PsiElement> extends Location<E> {
  private final E myElement;

  public PsiLocation(E element) {
    myElement = element;
  }

  @Override
  public E getPsiElement() {
    return myElement;
  }

  @Override
  public Project getProject() {
    return myElement.getProject();
  }

  @Override
  public <T extends PsiElement> Iterator<Location<T>> getAncestors(Class<T> ancestorClass, boolean strict) {
    // This is always empty here; the platform's PsiLocation walks up the element's parents.
    return Collections.emptyIterator();
  }

  @Override
  public Module getModule() {
    return null;
  }
}
