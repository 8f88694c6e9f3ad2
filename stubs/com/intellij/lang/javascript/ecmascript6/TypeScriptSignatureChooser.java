// Stand-in for the host IDE's TypeScript overloads: only the members this code calls.
package com.intellij.lang.javascript.ecmascript6;

import com.intellij.lang.javascript.psi.resolve.JSResolveResult;
import com.intellij.lang.javascript.psi.types.JSRecordTypeImpl;
import com.intellij.psi.PsiElement;

import java.util.List;

public final class TypeScriptSignatureChooser {
  /** Choosing an overload needs the TypeScript type checker, which is not rebuilt: the implementation stands. */
  public static JSResolveResult getOverloadSignatureForImplementation(PsiElement implementation, List<JSRecordTypeImpl> arguments) {
    return new JSResolveResult(implementation);
  }
}
