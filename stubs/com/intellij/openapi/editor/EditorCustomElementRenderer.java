// Stand-in for the host IDE's renderer of an inline element in an editor: only the members this code calls.
package com.intellij.openapi.editor;

import org.jetbrains.annotations.NotNull;

public interface EditorCustomElementRenderer {
  int calcWidthInPixels(@NotNull Inlay<?> inlay);
}
