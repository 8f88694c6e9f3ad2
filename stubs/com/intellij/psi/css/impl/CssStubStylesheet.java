// Stand-in for the host IDE's CSS PSI: only the members this code calls.
package com.intellij.psi.css.impl;

import com.intellij.psi.css.CssStylesheet;

public interface CssStubStylesheet extends CssStylesheet {
}
