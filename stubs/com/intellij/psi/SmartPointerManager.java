// Stand-in for the host IDE's PSI pointer factory: only the members this code calls. A pointer holds its element.
package com.intellij.psi;

import com.intellij.openapi.components.Service;
import com.intellij.openapi.project.Project;

@Service(Service.Level.PROJECT)
public final class SmartPointerManager {
  public static SmartPointerManager getInstance(Project project) {
    return project.getService(SmartPointerManager.class);
  }

  public static <E extends PsiElement> SmartPsiElementPointer<E> createPointer(E element) {
    // Holds the element; host pointers follow reparses.
    return () -> element.isValid() ? element : null;
  }

  public <E extends PsiElement> SmartPsiElementPointer<E> createSmartPsiElementPointer(E element) {
    return createPointer(element);
  }
}
