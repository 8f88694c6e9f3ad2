// Stand-in for the host IDE's JavaScript imports: only the members this code calls.
package com.intellij.lang.javascript.modules;

import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;

public final class JSModuleDescriptorFactory {
  public static JSModuleDescriptor createModuleDescriptor(String moduleName, VirtualFile file, PsiElement place) {
    return () -> moduleName;
  }
}
