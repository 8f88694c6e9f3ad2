// Stand-in for the host IDE's embedded JavaScript node types: only the members this code calls.
package com.intellij.lang.javascript.types;

import com.intellij.lang.ASTNode;
import com.intellij.lang.Language;
import com.intellij.lang.javascript.psi.JSEmbeddedContent;
import com.intellij.lang.javascript.psi.stubs.JSEmbeddedContentStub;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;

public abstract class JSEmbeddedContentElementType extends IElementType {
  protected JSEmbeddedContentElementType(Language language, String debugName) {
    super(debugName, language);
  }

  public abstract PsiElement construct(ASTNode node);

  public abstract JSEmbeddedContent createPsi(JSEmbeddedContentStub stub);
}
