// Stand-in for the host IDE's folding helpers: only the members this code calls.
package com.intellij.codeInsight.folding.impl;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.FoldRegion;
import com.intellij.openapi.editor.ex.FoldingModelEx;

public final class FoldingUtil {
  public static FoldRegion findFoldRegionStartingAtLine(Editor editor, int line) {
    for (FoldRegion region : ((FoldingModelEx)editor.getFoldingModel()).getAllFoldRegions()) {
      if (editor.getDocument().getLineNumber(region.getStartOffset()) == line) return region;
    }
    return null;
  }
}
