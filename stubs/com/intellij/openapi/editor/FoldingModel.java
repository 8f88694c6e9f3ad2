// Stand-in for the host IDE's folding of an editor: only the members this code calls.
package com.intellij.openapi.editor;

public interface FoldingModel {
  FoldRegion addFoldRegion(int startOffset, int endOffset, String placeholderText);

  void runBatchFoldingOperation(Runnable operation);
}
