// Stand-in for the host IDE's embedded JavaScript PSI: only the members this code calls.
package com.intellij.lang.javascript.psi;

public interface JSEmbeddedContent extends JSElement {
}
