// Stand-in for the host IDE's JSON parser: only the members this code calls.
// Lexes and parses JSON text into the JSON PSI of com.intellij.json.psi; malformed input gives error nodes.
package com.intellij.json;

import com.intellij.json.psi.*;
import com.intellij.lang.ASTNode;
import com.intellij.lang.ParserDefinition;
import com.intellij.lang.PsiBuilder;
import com.intellij.lang.PsiParser;
import com.intellij.lexer.Lexer;
import com.intellij.lexer.LexerBase;
import com.intellij.openapi.project.Project;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.TokenType;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.IFileElementType;
import com.intellij.psi.tree.TokenSet;
import com.intellij.extapi.psi.ASTWrapperPsiElement;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;

public class JsonParserDefinition implements ParserDefinition {
  public static final IFileElementType FILE = new IFileElementType(JsonLanguage.INSTANCE);
  static final IElementType STRING = new IElementType("STRING", JsonLanguage.INSTANCE);
  static final IElementType NUMBER = new IElementType("NUMBER", JsonLanguage.INSTANCE);
  static final IElementType WORD = new IElementType("WORD", JsonLanguage.INSTANCE);
  static final IElementType PUNCTUATION = new IElementType("PUNCTUATION", JsonLanguage.INSTANCE);
  static final IElementType COMMENT = new IElementType("COMMENT", JsonLanguage.INSTANCE);
  static final IElementType OBJECT = new IElementType("OBJECT", JsonLanguage.INSTANCE);
  static final IElementType ARRAY = new IElementType("ARRAY", JsonLanguage.INSTANCE);
  static final IElementType PROPERTY = new IElementType("PROPERTY", JsonLanguage.INSTANCE);
  static final IElementType STRING_LITERAL = new IElementType("STRING_LITERAL", JsonLanguage.INSTANCE);
  static final IElementType NUMBER_LITERAL = new IElementType("NUMBER_LITERAL", JsonLanguage.INSTANCE);
  static final IElementType BOOLEAN_LITERAL = new IElementType("BOOLEAN_LITERAL", JsonLanguage.INSTANCE);
  static final IElementType NULL_LITERAL = new IElementType("NULL_LITERAL", JsonLanguage.INSTANCE);

  /**
   * Single-quoted text is not lexed as a string here, unlike the JSON plugin's lexer, which has
   * its own token for single-quoted strings; here such text falls to the one-character group.
   */
  private static final Pattern TOKEN = Pattern.compile(
    "(\\s+)|(//[^\\n]*|/\\*.*?\\*/)|(\"(?:[^\"\\\\\\n]|\\\\.)*\"?)|(-?\\d+(?:\\.\\d+)?(?:[eE][+-]?\\d+)?)|([A-Za-z_]\\w*)|(.)",
    Pattern.DOTALL);

  @Override
  public @NotNull Lexer createLexer(Project project) {
    return new LexerBase() {
      private CharSequence buffer;
      private int end;
      private int tokenStart;
      private int tokenEnd;
      private IElementType type;

      @Override
      public void start(@NotNull CharSequence buffer, int startOffset, int endOffset, int initialState) {
        this.buffer = buffer;
        this.end = endOffset;
        this.tokenEnd = startOffset;
        advance();
      }

      @Override
      public int getState() {
        return 0;
      }

      @Override
      public IElementType getTokenType() {
        return type;
      }

      @Override
      public int getTokenStart() {
        return tokenStart;
      }

      @Override
      public int getTokenEnd() {
        return tokenEnd;
      }

      @Override
      public void advance() {
        tokenStart = tokenEnd;
        if (tokenStart >= end) {
          type = null;
          return;
        }
        Matcher m = TOKEN.matcher(buffer).region(tokenStart, end);
        m.lookingAt();
        tokenEnd = m.end();
        // Only '{' and ',' get the public token types of JsonElementTypes; all other tokens get
        // types private to this stub, unlike the JSON plugin, where brackets, colon, true, false
        // and null each have their own public type.
        type = m.group(1) != null ? TokenType.WHITE_SPACE : m.group(2) != null ? COMMENT : m.group(3) != null ? STRING :
               m.group(4) != null ? NUMBER : m.group(5) != null ? WORD : buffer.charAt(tokenStart) == '{' ? JsonElementTypes.L_CURLY :
               buffer.charAt(tokenStart) == ',' ? JsonElementTypes.COMMA : PUNCTUATION;
      }

      @Override
      public @NotNull CharSequence getBufferSequence() {
        return buffer;
      }

      @Override
      public int getBufferEnd() {
        return end;
      }
    };
  }

  @Override
  public @NotNull PsiParser createParser(Project project) {
    return (root, builder) -> {
      PsiBuilder.Marker file = builder.mark();
      if (!builder.eof()) parseValue(builder);
      while (!builder.eof()) {
        PsiBuilder.Marker extra = builder.mark();
        builder.advanceLexer();
        extra.error("Unexpected text after the top-level value");
      }
      file.done(root);
      return builder.getTreeBuilt();
    };
  }

  private static boolean is(PsiBuilder b, String text) {
    return b.getTokenType() != STRING && text.equals(b.getTokenText());
  }

  private static void expect(PsiBuilder b, String text) {
    if (is(b, text)) b.advanceLexer();
    else b.error("'" + text + "' expected");
  }

  private static void parseValue(PsiBuilder b) {
    PsiBuilder.Marker m = b.mark();
    IElementType t = b.getTokenType();
    String text = b.getTokenText();
    if (is(b, "{")) {
      b.advanceLexer();
      while (!b.eof() && !is(b, "}")) {
        PsiBuilder.Marker property = b.mark();
        // Only a double-quoted string is taken as a property name; the JSON plugin's grammar also
        // accepts a bare identifier there, which this stub reports as an error.
        if (b.getTokenType() == STRING) {
          PsiBuilder.Marker name = b.mark();
          b.advanceLexer();
          name.done(STRING_LITERAL);
        }
        else {
          b.error("Property name expected");
          if (!is(b, ":")) b.advanceLexer();
        }
        expect(b, ":");
        if (!b.eof() && !is(b, "}") && !is(b, ",")) parseValue(b);
        else b.error("Value expected");
        property.done(PROPERTY);
        if (!is(b, "}")) expect(b, ",");
      }
      expect(b, "}");
      m.done(OBJECT);
    }
    else if (is(b, "[")) {
      b.advanceLexer();
      while (!b.eof() && !is(b, "]")) {
        parseValue(b);
        if (!is(b, "]")) expect(b, ",");
      }
      expect(b, "]");
      m.done(ARRAY);
    }
    else {
      b.advanceLexer();
      if (t == STRING) m.done(STRING_LITERAL);
      else if (t == NUMBER) m.done(NUMBER_LITERAL);
      else if ("true".equals(text) || "false".equals(text)) m.done(BOOLEAN_LITERAL);
      else if ("null".equals(text)) m.done(NULL_LITERAL);
      else m.error("Value expected");
    }
  }

  @Override
  public @NotNull IFileElementType getFileNodeType() {
    return FILE;
  }

  @Override
  public @NotNull TokenSet getCommentTokens() {
    return TokenSet.create(COMMENT);
  }

  @Override
  public @NotNull TokenSet getStringLiteralElements() {
    return TokenSet.create(STRING);
  }

  @Override
  public @NotNull PsiElement createElement(ASTNode node) {
    IElementType type = node.getElementType();
    if (type == OBJECT) return new JsonObject(node);
    if (type == ARRAY) return new JsonArray(node);
    if (type == PROPERTY) return new JsonProperty(node);
    if (type == STRING_LITERAL) return new JsonStringLiteral(node);
    if (type == NUMBER_LITERAL) return new JsonNumberLiteral(node);
    if (type == BOOLEAN_LITERAL) return new JsonBooleanLiteral(node);
    if (type == NULL_LITERAL) return new JsonNullLiteral(node);
    return new ASTWrapperPsiElement(node);
  }

  @Override
  public @NotNull PsiFile createFile(@NotNull FileViewProvider viewProvider) {
    return new JsonFile(viewProvider);
  }
}
