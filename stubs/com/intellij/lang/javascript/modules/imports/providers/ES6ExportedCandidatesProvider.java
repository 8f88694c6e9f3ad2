// Stand-in for the host IDE's JavaScript imports: only the members this code calls.
package com.intellij.lang.javascript.modules.imports.providers;

import com.intellij.lang.ecmascript6.psi.ES6ImportExportDeclaration;
import com.intellij.lang.ecmascript6.psi.impl.ES6ImportPsiUtil;
import com.intellij.lang.javascript.modules.JSImportCandidateDescriptor;
import com.intellij.lang.javascript.modules.JSImportPlaceInfo;
import com.intellij.lang.javascript.modules.imports.JSImportCandidate;
import com.intellij.psi.PsiElement;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;

import java.nio.file.Path;

public final class ES6ExportedCandidatesProvider {
  /** A default import of the element's file: its path from the importing file's folder, without the extension. */
  public static JSImportCandidate createCandidate(String name, PsiElement element, JSImportPlaceInfo placeInfo) {
    PsiFile file = element.getContainingFile();
    if (file == null) return null;
    VirtualFile target = file.getVirtualFile();
    VirtualFile from = placeInfo.getPlace().getContainingFile().getVirtualFile();
    String path = target == null || from == null ? file.getName()
                  : Path.of(from.getParent().getPath()).relativize(Path.of(target.getPath())).toString().replace('\\', '/');
    String module = (path.startsWith("../") ? "" : "./") + path.replaceFirst("\\.[^./]*$", "");
    return new JSImportCandidateDescriptor(module, name, null, ES6ImportExportDeclaration.ImportExportPrefixKind.IMPORT,
                                           ES6ImportPsiUtil.ImportExportType.DEFAULT);
  }
}
