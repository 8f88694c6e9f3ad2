// Stand-in for the host IDE's parser builder: only the members this code calls.
// Lexes the whole text up front, hides whitespace and comment tokens from the parser, records markers in
// production order and builds the syntax tree from them. Leading whitespace and comments stay outside a
// marker, and so do trailing ones; tokens of lazily parsed types are parsed into subtrees.
package com.intellij.lang.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.ParserDefinition;
import com.intellij.lang.PsiBuilder;
import com.intellij.lexer.Lexer;
import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.psi.TokenType;
import com.intellij.psi.impl.source.tree.CompositeElement;
import com.intellij.psi.impl.source.tree.LeafElement;
import com.intellij.psi.impl.source.tree.TreeElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.ILazyParseableElementType;
import com.intellij.psi.tree.TokenSet;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

public class PsiBuilderImpl extends UserDataHolderBase implements PsiBuilder {
  private final CharSequence myText;
  private final List<IElementType> myTypes = new ArrayList<>();
  private final List<Integer> myStarts = new ArrayList<>();
  private final TokenSet myWhitespaces;
  private final TokenSet myComments;
  private final List<Object> myProduction = new ArrayList<>();
  private int myCurrent;

  public PsiBuilderImpl(ParserDefinition definition, Lexer lexer, CharSequence text) {
    this(lexer, definition.getWhitespaceTokens(), definition.getCommentTokens(), text);
  }

  public PsiBuilderImpl(Lexer lexer, TokenSet whitespaces, TokenSet comments, CharSequence text) {
    myText = text;
    myWhitespaces = whitespaces;
    myComments = comments;
    lexer.start(text, 0, text.length(), 0);
    while (lexer.getTokenType() != null) {
      myTypes.add(lexer.getTokenType());
      myStarts.add(lexer.getTokenStart());
      lexer.advance();
    }
    myStarts.add(text.length());
    skipWhitespace();
  }

  private boolean isHidden(int index) {
    IElementType type = myTypes.get(index);
    return myWhitespaces.contains(type) || myComments.contains(type);
  }

  private void skipWhitespace() {
    while (myCurrent < myTypes.size() && isHidden(myCurrent)) myCurrent++;
  }

  @Override
  public IElementType getTokenType() {
    return eof() ? null : myTypes.get(myCurrent);
  }

  @Override
  public String getTokenText() {
    return eof() ? null : myText.subSequence(myStarts.get(myCurrent), myStarts.get(myCurrent + 1)).toString();
  }

  @Override
  public int getCurrentOffset() {
    return myStarts.get(myCurrent);
  }

  @Override
  public int rawTokenIndex() {
    return myCurrent;
  }

  @Override
  public void advanceLexer() {
    if (eof()) return;
    myCurrent++;
    skipWhitespace();
  }

  @Override
  public boolean eof() {
    return myCurrent >= myTypes.size();
  }

  @Override
  public Marker mark() {
    StartMarker marker = new StartMarker(myCurrent);
    myProduction.add(marker);
    return marker;
  }

  @Override
  public void error(String message) {
    mark().error(message);
  }

  @Override
  public Marker getLatestDoneMarker() {
    for (int i = myProduction.size() - 1; i >= 0; i--) {
      Object item = myProduction.get(i);
      if (item instanceof DoneMarker) return ((DoneMarker)item).myStart;
    }
    return null;
  }

  private final class StartMarker implements Marker {
    final int myStartIndex;
    IElementType myType;
    DoneMarker myDone;
    String myErrorMessage;
    boolean myCollapse;

    StartMarker(int startIndex) {
      myStartIndex = startIndex;
    }

    @Override
    public Marker precede() {
      StartMarker marker = new StartMarker(myStartIndex);
      myProduction.add(myProduction.lastIndexOf(this), marker);
      return marker;
    }

    @Override
    public void drop() {
      if (myDone != null) myProduction.remove(myProduction.lastIndexOf(myDone));
      myProduction.remove(myProduction.lastIndexOf(this));
    }

    @Override
    public void rollbackTo() {
      int index = myProduction.lastIndexOf(this);
      myProduction.subList(index, myProduction.size()).clear();
      myCurrent = myStartIndex;
    }

    @Override
    public void done(IElementType type) {
      myType = type;
      int end = myCurrent;
      while (end > myStartIndex && isHidden(end - 1)) end--;
      myDone = new DoneMarker(this, end);
      myProduction.add(myDone);
    }

    @Override
    public void collapse(IElementType type) {
      done(type);
      myCollapse = true;
    }

    @Override
    public void error(String message) {
      myErrorMessage = message;
      done(TokenType.ERROR_ELEMENT);
    }

    @Override
    public IElementType getTokenType() {
      return myType;
    }

    @Override
    public int getStartIndex() {
      return myStartIndex;
    }

    @Override
    public int getEndIndex() {
      return myDone == null ? -1 : myDone.myEndIndex;
    }
  }

  private static final class DoneMarker {
    final StartMarker myStart;
    final int myEndIndex;

    DoneMarker(StartMarker start, int endIndex) {
      myStart = start;
      myEndIndex = endIndex;
    }
  }

  @Override
  public ASTNode getTreeBuilt() {
    StartMarker rootMarker = (StartMarker)myProduction.get(0);
    CompositeElement root = new CompositeElement(rootMarker.myType);
    Deque<CompositeElement> stack = new ArrayDeque<>();
    stack.push(root);
    int lexeme = 0;
    for (int i = 1; i < myProduction.size(); i++) {
      Object item = myProduction.get(i);
      if (item instanceof StartMarker) {
        StartMarker start = (StartMarker)item;
        // A marker that was never finished is skipped silently here and its tokens go to the
        // enclosing node, while the platform reports such unbalanced markers as an error.
        if (start.myDone == null) continue;
        addTokens(stack.peek(), lexeme, start.myStartIndex);
        lexeme = start.myStartIndex;
        if (start.myCollapse) {
          stack.peek().rawAddChild(new LeafElement(start.myType, text(lexeme, start.myDone.myEndIndex), LeafElement.Kind.TOKEN));
          lexeme = start.myDone.myEndIndex;
          i = myProduction.indexOf(start.myDone);
          continue;
        }
        CompositeElement node = new CompositeElement(start.myType);
        node.setErrorDescription(start.myErrorMessage);
        stack.peek().rawAddChild(node);
        stack.push(node);
      }
      else {
        DoneMarker done = (DoneMarker)item;
        if (done.myStart == rootMarker) break;
        addTokens(stack.peek(), lexeme, done.myEndIndex);
        // a node ends no earlier than its last child, whose end may lie past trailing whitespace
        lexeme = Math.max(lexeme, done.myEndIndex);
        stack.pop();
      }
    }
    // Tokens left after the root marker's end are added to the root silently here, while the
    // platform reports tokens left outside the root element.
    addTokens(root, lexeme, myTypes.size());
    root.setStartOffset(0);
    return root;
  }

  private String text(int from, int to) {
    return myText.subSequence(myStarts.get(from), myStarts.get(to)).toString();
  }

  private void addTokens(CompositeElement parent, int from, int to) {
    for (int i = from; i < to; i++) {
      IElementType type = myTypes.get(i);
      LeafElement.Kind kind = myWhitespaces.contains(type) ? LeafElement.Kind.WHITE_SPACE
                              : myComments.contains(type) ? LeafElement.Kind.COMMENT : LeafElement.Kind.TOKEN;
      LeafElement leaf = new LeafElement(type, text(i, i + 1), kind);
      TreeElement child = leaf;
      // Tokens of a lazily parseable type are parsed at once here, while the platform keeps them
      // as lazy elements parsed on first access.
      if (type instanceof ILazyParseableElementType) {
        child = (TreeElement)((ILazyParseableElementType)type).parseContents(leaf);
      }
      parent.rawAddChild(child);
    }
  }
}
