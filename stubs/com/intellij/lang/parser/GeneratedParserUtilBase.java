// Stand-in for the host IDE's runtime of generated parsers: only the members this code calls.
// Sections with markers, pins, predicates (_NOT_), collapsing by extends sets, a recursion guard,
// "expected" error messages at the farthest position tried, and recovery that wraps skipped tokens in an
// error element.
package com.intellij.lang.parser;

import com.intellij.lang.LightPsiParser;
import com.intellij.lang.PsiBuilder;
import com.intellij.openapi.util.Key;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.LinkedHashSet;
import java.util.Set;

public class GeneratedParserUtilBase {
  public static final int MAX_RECURSION_LEVEL = 1000;

  public static final int _NONE_ = 0x0;
  public static final int _COLLAPSE_ = 0x1;
  public static final int _AND_ = 0x8;
  public static final int _NOT_ = 0x10;

  public interface Parser {
    boolean parse(PsiBuilder builder, int level);
  }

  public static final Parser TRUE_CONDITION = (builder, level) -> true;

  private static final Key<ErrorState> ERROR_STATE = Key.create("ERROR_STATE");

  public static class ErrorState {
    final Deque<Frame> frameStack = new ArrayDeque<>();
    Frame currentFrame;
    TokenSet[] extendsSets;
    boolean suppressErrors;
    boolean predicateSign = true;
    int predicateCount;
    int variantsPosition = -1;
    final Set<String> variants = new LinkedHashSet<>();

    /**
     * Reads the state from the builder's user data, so it is null for a builder that never went
     * through adapt_builder_; the library takes the state from its own Builder wrapper instead.
     */
    public static ErrorState get(PsiBuilder builder) {
      return builder.getUserData(ERROR_STATE);
    }

    public boolean typeExtends(IElementType child, IElementType parent) {
      if (child == parent) return true;
      if (extendsSets != null) {
        for (TokenSet set : extendsSets) {
          if (set.contains(child) && set.contains(parent)) return true;
        }
      }
      return false;
    }

    String getExpected() {
      if (variants.isEmpty()) return "";
      StringBuilder sb = new StringBuilder();
      int i = 0;
      for (String variant : variants) {
        if (i > 0) sb.append(i == variants.size() - 1 ? " or " : ", ");
        sb.append(variant);
        i++;
      }
      return sb.append(" expected").toString();
    }
  }

  static class Frame {
    Frame parentFrame;
    int position;
    int level;
    int modifiers;
    IElementType elementType;
    String name;
    int errorReportedAt = -1;
  }

  /**
   * Returns the same builder with a fresh error state stored in its user data, and ignores root
   * and parser; the library instead returns its own Builder wrapper, which carries the state and
   * the parser.
   */
  public static PsiBuilder adapt_builder_(IElementType root, PsiBuilder builder, LightPsiParser parser, TokenSet[] extendsSets) {
    ErrorState state = new ErrorState();
    state.extendsSets = extendsSets;
    builder.putUserData(ERROR_STATE, state);
    return builder;
  }

  public static TokenSet create_token_set_(IElementType... tokenTypes) {
    return TokenSet.create(tokenTypes);
  }

  public static boolean recursion_guard_(PsiBuilder builder, int level, String funcName) {
    if (level > MAX_RECURSION_LEVEL) {
      builder.mark().error("Maximum recursion level (" + MAX_RECURSION_LEVEL + ") reached in '" + funcName + "'");
      return false;
    }
    return true;
  }

  /**
   * Returns false without adding any error when the position has not moved since pos; the
   * library's version also marks an "Empty element parsed" error at that point before returning
   * false.
   */
  public static boolean empty_element_parsed_guard_(PsiBuilder builder, String funcName, int pos) {
    if (pos == current_position_(builder)) {
      // a repeated rule matched nothing: stop the loop
      return false;
    }
    return true;
  }

  public static int current_position_(PsiBuilder builder) {
    return builder.rawTokenIndex();
  }

  private static void addVariant(PsiBuilder builder, String text) {
    ErrorState state = ErrorState.get(builder);
    if (state.suppressErrors || state.predicateCount > 0) return;
    int position = builder.rawTokenIndex();
    if (position > state.variantsPosition) {
      state.variants.clear();
      state.variantsPosition = position;
    }
    if (position == state.variantsPosition) state.variants.add(text);
  }

  private static String variantText(IElementType token) {
    String name = token.toString();
    return Character.isLetter(name.charAt(0)) ? name : "'" + name + "'";
  }

  public static boolean nextTokenIs(PsiBuilder builder, IElementType token) {
    addVariant(builder, variantText(token));
    return builder.getTokenType() == token;
  }

  public static boolean nextTokenIs(PsiBuilder builder, String frameName, IElementType... tokens) {
    if (frameName != null && !frameName.isEmpty()) addVariant(builder, frameName);
    else for (IElementType token : tokens) addVariant(builder, variantText(token));
    IElementType type = builder.getTokenType();
    for (IElementType token : tokens) {
      if (type == token) return true;
    }
    return false;
  }

  public static boolean consumeToken(PsiBuilder builder, IElementType token) {
    if (nextTokenIs(builder, token)) {
      builder.advanceLexer();
      return true;
    }
    return false;
  }

  public static boolean consumeTokens(PsiBuilder builder, int pin, IElementType... tokens) {
    boolean result = true;
    boolean pinned = false;
    for (int i = 0; i < tokens.length; i++) {
      if (pin > 0 && i == pin) pinned = result;
      if (result || pinned) {
        if (!consumeToken(builder, tokens[i])) {
          result = false;
          if (pin < 0 || pinned) report_error_(builder, false);
        }
      }
    }
    return pinned || result;
  }

  public static boolean report_error_(PsiBuilder builder, boolean result) {
    if (!result) {
      ErrorState state = ErrorState.get(builder);
      Frame frame = state.currentFrame;
      int position = builder.rawTokenIndex();
      if (frame != null && frame.errorReportedAt < position && state.variantsPosition <= position) {
        reportError(builder, state, frame);
      }
    }
    return result;
  }

  private static void reportError(PsiBuilder builder, ErrorState state, Frame frame) {
    builder.error(errorMessage(builder, state));
    frame.errorReportedAt = builder.rawTokenIndex();
  }

  private static String errorMessage(PsiBuilder builder, ErrorState state) {
    String expected = state.variantsPosition == builder.rawTokenIndex() ? state.getExpected() : "";
    String actual = builder.getTokenText();
    if (actual != null && actual.length() > 20) actual = actual.substring(0, 20) + "...";
    if (expected.isEmpty()) return actual == null ? "unexpected end of file" : "unexpected '" + actual + "'";
    return expected + (actual == null ? ", unexpected end of file" : ", got '" + actual + "'");
  }

  public static PsiBuilder.Marker enter_section_(PsiBuilder builder) {
    return builder.mark();
  }

  public static PsiBuilder.Marker enter_section_(PsiBuilder builder, int level, int modifiers) {
    return enter_section_(builder, level, modifiers, null, null);
  }

  public static PsiBuilder.Marker enter_section_(PsiBuilder builder, int level, int modifiers, String frameName) {
    return enter_section_(builder, level, modifiers, null, frameName);
  }

  public static PsiBuilder.Marker enter_section_(PsiBuilder builder, int level, int modifiers, IElementType elementType, String frameName) {
    PsiBuilder.Marker marker = builder.mark();
    ErrorState state = ErrorState.get(builder);
    Frame frame = new Frame();
    frame.parentFrame = state.currentFrame;
    frame.position = builder.rawTokenIndex();
    frame.level = level;
    frame.modifiers = modifiers;
    frame.elementType = elementType;
    frame.name = frameName;
    state.frameStack.push(frame);
    state.currentFrame = frame;
    if ((modifiers & (_AND_ | _NOT_)) != 0) {
      state.predicateCount++;
      if ((modifiers & _NOT_) != 0) state.predicateSign = !state.predicateSign;
    }
    return marker;
  }

  public static void exit_section_(PsiBuilder builder, PsiBuilder.Marker marker, IElementType elementType, boolean result) {
    close_marker_impl_(marker, elementType, result);
  }

  public static void exit_section_(PsiBuilder builder, int level, PsiBuilder.Marker marker, boolean result, boolean pinned, Parser eatMore) {
    exit_section_(builder, level, marker, null, result, pinned, eatMore);
  }

  public static void exit_section_(PsiBuilder builder, int level, PsiBuilder.Marker marker, IElementType elementType,
                                   boolean result, boolean pinned, Parser eatMore) {
    ErrorState state = ErrorState.get(builder);
    Frame frame = state.frameStack.pop();
    state.currentFrame = frame.parentFrame;
    if ((frame.modifiers & (_AND_ | _NOT_)) != 0) {
      close_marker_impl_(marker, null, false);
      state.predicateCount--;
      if ((frame.modifiers & _NOT_) != 0) state.predicateSign = !state.predicateSign;
      return;
    }
    if (elementType == null) elementType = frame.elementType;
    int initialPos = builder.rawTokenIndex();
    if (!state.suppressErrors && eatMore != null) {
      if ((result || pinned) && !builder.eof()) {
        String message = errorMessage(builder, state);
        state.suppressErrors = true;
        if (eatMore.parse(builder, frame.level + 1)) {
          PsiBuilder.Marker error = builder.mark();
          do {
            builder.advanceLexer();
          }
          while (!builder.eof() && eatMore.parse(builder, frame.level + 1));
          error.error(message);
          frame.errorReportedAt = builder.rawTokenIndex();
        }
        state.suppressErrors = false;
      }
      if (frame.errorReportedAt >= 0 || result) {
        state.variants.clear();
        state.variantsPosition = -1;
      }
    }
    else if (!result && pinned && frame.errorReportedAt < 0) {
      if (state.variantsPosition <= initialPos) reportError(builder, state, frame);
      else frame.errorReportedAt = state.variantsPosition;
    }
    if (frame.parentFrame != null && frame.parentFrame.errorReportedAt < frame.errorReportedAt) {
      frame.parentFrame.errorReportedAt = frame.errorReportedAt;
    }
    if (elementType != null && marker != null) {
      if (result || pinned) {
        PsiBuilder.Marker last = builder.getLatestDoneMarker();
        marker.done(elementType);
        // a section holding just one node of a type that extends its own gives way to that node
        if ((frame.modifiers & _COLLAPSE_) != 0 && last != null && last.getStartIndex() == frame.position &&
            last.getEndIndex() == marker.getEndIndex() && state.typeExtends(last.getTokenType(), elementType)) {
          marker.drop();
        }
      }
      else {
        close_marker_impl_(marker, null, false);
      }
    }
    else if (marker != null) {
      close_marker_impl_(marker, null, result || pinned);
    }
  }

  private static void close_marker_impl_(PsiBuilder.Marker marker, IElementType elementType, boolean result) {
    if (marker == null) return;
    if (result) {
      if (elementType != null) marker.done(elementType);
      else marker.drop();
    }
    else {
      marker.rollbackTo();
    }
  }
}
