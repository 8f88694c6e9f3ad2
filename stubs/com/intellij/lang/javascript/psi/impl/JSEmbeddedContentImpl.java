// Stand-in for the host IDE's embedded JavaScript PSI: only the members this code calls.
package com.intellij.lang.javascript.psi.impl;

import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.lang.ASTNode;
import com.intellij.lang.Language;
import com.intellij.lang.javascript.psi.JSEmbeddedContent;
import com.intellij.lang.javascript.psi.stubs.JSEmbeddedContentStub;
import com.intellij.lang.javascript.types.JSEmbeddedContentElementType;

public class JSEmbeddedContentImpl extends ASTWrapperPsiElement implements JSEmbeddedContent {
  public JSEmbeddedContentImpl(ASTNode node) {
    super(node);
  }

  /** Stub-based PSI: no stubs are built here, so this is never called with one. */
  public JSEmbeddedContentImpl(JSEmbeddedContentStub stub, JSEmbeddedContentElementType type) {
    super(null);
  }

  @Override
  public Language getLanguage() {
    return getNode().getElementType().getLanguage();
  }
}
