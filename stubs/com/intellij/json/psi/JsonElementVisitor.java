// Stand-in for the host IDE's JSON PSI visitor: only the members this code calls.
package com.intellij.json.psi;

import com.intellij.psi.PsiElementVisitor;

public class JsonElementVisitor extends PsiElementVisitor {
  public void visitProperty(JsonProperty o) {
    visitElement(o);
  }
}
