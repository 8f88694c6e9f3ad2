// Stand-in for the host IDE's JavaScript parser definition: only the members this code calls. Files are parsed by
// the dialect's parser from createJSParser(); embedded content nodes build the PSI of their element type.
package com.intellij.lang.javascript;

import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.extapi.psi.PsiFileBase;
import com.intellij.lang.ASTNode;
import com.intellij.lang.ParserDefinition;
import com.intellij.lang.PsiBuilder;
import com.intellij.lang.PsiParser;
import com.intellij.lang.javascript.parsing.JavaScriptParser;
import com.intellij.lang.javascript.types.JSEmbeddedContentElementType;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.PlainTextFileType;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.tree.TokenSet;

public abstract class JavascriptParserDefinition implements ParserDefinition {
  public abstract JavaScriptParser<?, ?, ?, ?> createJSParser(PsiBuilder builder);

  @Override
  public PsiParser createParser(com.intellij.openapi.project.Project project) {
    return (root, builder) -> {
      createJSParser(builder).parseJS(root);
      return builder.getTreeBuilt();
    };
  }

  @Override
  public TokenSet getCommentTokens() {
    // Empty here, while the platform lists JavaScript's comment tokens.
    return TokenSet.EMPTY;
  }

  @Override
  public TokenSet getStringLiteralElements() {
    return TokenSet.EMPTY;
  }

  @Override
  public PsiElement createElement(ASTNode node) {
    return node.getElementType() instanceof JSEmbeddedContentElementType type ? type.construct(node) : new ASTWrapperPsiElement(node);
  }

  @Override
  public PsiFile createFile(FileViewProvider viewProvider) {
    return new PsiFileBase(viewProvider, getFileNodeType().getLanguage()) {
      // Plain-text file type here, where the platform's JavaScript files report a JavaScript file
      // type.
      @Override
      public FileType getFileType() {
        return PlainTextFileType.INSTANCE;
      }
    };
  }
}
