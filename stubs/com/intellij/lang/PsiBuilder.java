// Stand-in for the host IDE's parser builder: only the members this code calls.
package com.intellij.lang;

import com.intellij.openapi.util.UserDataHolder;
import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface PsiBuilder extends UserDataHolder {
  @Nullable IElementType getTokenType();

  @Nullable String getTokenText();

  int getCurrentOffset();

  int rawTokenIndex();

  void advanceLexer();

  boolean eof();

  @NotNull Marker mark();

  void error(@NotNull String message);

  @Nullable Marker getLatestDoneMarker();

  @NotNull ASTNode getTreeBuilt();

  interface Marker {
    @NotNull Marker precede();

    void drop();

    void rollbackTo();

    void done(@NotNull IElementType type);

    void collapse(@NotNull IElementType type);

    void error(@NotNull String message);

    @Nullable IElementType getTokenType();

    int getStartIndex();

    int getEndIndex();
  }
}
