// Stand-in for the host IDE's JavaScript PSI: only the members this code calls.
package com.intellij.lang.ecmascript6.psi;

import com.intellij.lang.javascript.psi.ecmal4.JSClass;

public interface ES6Class extends JSClass {
}
