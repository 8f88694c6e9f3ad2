// Stand-in for the host IDE's lazily parsed element types: only the members this code calls.
// A token of such a type is parsed into a subtree when the tree is built; by default with the parser
// definition registered for the type's language.
package com.intellij.psi.tree;

import com.intellij.lang.ASTNode;
import com.intellij.lang.Language;
import com.intellij.lang.LanguageParserDefinitions;
import com.intellij.lang.ParserDefinition;
import com.intellij.lang.PsiBuilder;
import com.intellij.lang.impl.PsiBuilderImpl;
import com.intellij.psi.PsiElement;

public class ILazyParseableElementType extends IElementType {
  public ILazyParseableElementType(String debugName, Language language) {
    super(debugName, language);
  }

  /** Parses the chameleon's text; the result is a node of this type holding the parsed children. */
  protected ASTNode doParseContents(ASTNode chameleon, PsiElement psi) {
    ParserDefinition definition = LanguageParserDefinitions.INSTANCE.forLanguage(getLanguage());
    PsiBuilder builder = new PsiBuilderImpl(definition, definition.createLexer(null), chameleon.getText());
    return definition.createParser(null).parse(this, builder);
  }

  public ASTNode parseContents(ASTNode chameleon) {
    return doParseContents(chameleon, null);
  }
}
