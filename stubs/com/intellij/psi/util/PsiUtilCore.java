// Stand-in for the host IDE's PSI core utilities: only the members this code calls.
package com.intellij.psi.util;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;

public final class PsiUtilCore {
  private PsiUtilCore() {
  }

  public static IElementType getElementType(PsiElement element) {
    ASTNode node = element == null ? null : element.getNode();
    return node == null ? null : node.getElementType();
  }

  public static com.intellij.openapi.vfs.VirtualFile getVirtualFile(PsiElement element) {
    // The IDE gives a directory's own virtual file; this goes by the containing file only.
    com.intellij.psi.PsiFile file = element == null ? null : element.getContainingFile();
    return file == null ? null : file.getVirtualFile();
  }
}
