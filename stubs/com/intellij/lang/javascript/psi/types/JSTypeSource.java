// Stand-in for the host IDE's JavaScript types: only the members this code calls.
package com.intellij.lang.javascript.psi.types;

import com.intellij.psi.PsiElement;

/** Where a type comes from: an element (or none), whether it was written (strict), and whether in TypeScript. */
public final class JSTypeSource {
  public enum SourceLanguage { JS, TS, FLOW }

  public static final JSTypeSource EMPTY = new JSTypeSource(null, false, false);
  public static final JSTypeSource EMPTY_TS_EXPLICITLY_DECLARED = new JSTypeSource(null, true, true);

  private final PsiElement myElement;
  private final boolean myStrict;
  private final boolean myTypeScript;

  public JSTypeSource(PsiElement element, boolean strict, boolean typeScript) {
    myElement = element;
    myStrict = strict;
    myTypeScript = typeScript;
  }

  public PsiElement getSourceElement() {
    return myElement;
  }

  public boolean isStrict() {
    return myStrict;
  }

  public boolean isTypeScript() {
    return myTypeScript;
  }

  public JSTypeSource copyWithStrict(boolean strict) {
    return new JSTypeSource(myElement, strict, myTypeScript);
  }
}
