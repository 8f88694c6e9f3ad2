// Stand-in for the host IDE's folding of an editor: only the members this code calls. Regions are kept in a list with
// their placeholders; listeners hear when a batch of folding changes is done.
package com.intellij.openapi.editor.ex;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.editor.FoldRegion;
import com.intellij.openapi.editor.FoldingModel;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class FoldingModelEx implements FoldingModel {
  private final List<FoldRegion> myRegions = new CopyOnWriteArrayList<>();
  private final List<FoldingListener> myListeners = new CopyOnWriteArrayList<>();

  @Override
  public FoldRegion addFoldRegion(int startOffset, int endOffset, String placeholderText) {
    // Takes any range, inside a batch operation or not, where the platform asserts the batch and
    // refuses a range that overlaps others badly.
    FoldRegion region = new FoldRegion(startOffset, endOffset, placeholderText);
    myRegions.add(region);
    return region;
  }

  public FoldRegion createFoldRegion(int startOffset, int endOffset, String placeholder, Object group, boolean neverExpands) {
    return addFoldRegion(startOffset, endOffset, placeholder);
  }

  @Override
  public void runBatchFoldingOperation(Runnable operation) {
    operation.run();
    for (FoldingListener listener : myListeners) listener.onFoldProcessingEnd();
  }

  public void addListener(FoldingListener listener, Disposable parentDisposable) {
    myListeners.add(listener);
    com.intellij.openapi.util.Disposer.register(parentDisposable, () -> myListeners.remove(listener));
  }

  public FoldRegion[] getAllFoldRegions() {
    return myRegions.toArray(new FoldRegion[0]);
  }
}
