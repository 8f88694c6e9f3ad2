// Stand-in for the host IDE's JavaScript PSI: only the members this code calls.
package com.intellij.lang.javascript.psi.ecma6;

import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.psi.PsiLanguageInjectionHost;

public interface JSStringTemplateExpression extends JSExpression, PsiLanguageInjectionHost {
}
