// Stand-in for the host IDE's folding of an editor: only the members this code calls. Regions are kept in a list.
package com.intellij.openapi.editor.ex;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.editor.FoldRegion;
import com.intellij.openapi.editor.FoldingModel;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class FoldingModelEx implements FoldingModel {
  private final List<FoldRegion> myRegions = new CopyOnWriteArrayList<>();

  @Override
  public FoldRegion addFoldRegion(int startOffset, int endOffset, String placeholderText) {
    FoldRegion region = new FoldRegion(startOffset, endOffset);
    myRegions.add(region);
    return region;
  }

  public FoldRegion createFoldRegion(int startOffset, int endOffset, String placeholder, Object group, boolean neverExpands) {
    return addFoldRegion(startOffset, endOffset, placeholder);
  }

  @Override
  public void runBatchFoldingOperation(Runnable operation) {
    operation.run();
  }

  public void addListener(FoldingListener listener, Disposable parentDisposable) {
  }

  public FoldRegion[] getAllFoldRegions() {
    return myRegions.toArray(new FoldRegion[0]);
  }
}
