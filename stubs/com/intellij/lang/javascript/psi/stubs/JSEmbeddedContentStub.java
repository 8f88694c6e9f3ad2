// Stand-in for the host IDE's embedded JavaScript stubs: only the members this code calls. No stubs are built here.
package com.intellij.lang.javascript.psi.stubs;

public interface JSEmbeddedContentStub {
}
