// Stand-in for the host IDE's TypeScript PSI: only the members this code calls.
package com.intellij.lang.javascript.psi.ecma6;

import com.intellij.lang.javascript.psi.JSPsiElementBase;

public interface TypeScriptModule extends JSPsiElementBase {
}
