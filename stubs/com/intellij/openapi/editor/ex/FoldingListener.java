// Stand-in for the host IDE's folding listener: only the members this code calls.
package com.intellij.openapi.editor.ex;

public interface FoldingListener {
  default void onFoldProcessingEnd() {}
}
