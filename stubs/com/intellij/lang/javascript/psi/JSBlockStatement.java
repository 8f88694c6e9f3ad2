// Stand-in for the host IDE's JavaScript PSI: only the members this code calls.
package com.intellij.lang.javascript.psi;

import com.intellij.psi.PsiElement;

import java.util.ArrayList;
import java.util.List;

/** `{ statements }`. */
public interface JSBlockStatement extends JSStatement {
  default JSStatement[] getStatementListItems() {
    List<JSStatement> statements = new ArrayList<>();
    for (PsiElement child : getChildren()) {
      if (child instanceof JSStatement) statements.add((JSStatement)child);
    }
    return statements.toArray(new JSStatement[0]);
  }
}
