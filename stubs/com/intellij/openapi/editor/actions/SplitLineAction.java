// Stand-in for the host IDE's split-line action: only the members this code calls.
package com.intellij.openapi.editor.actions;

import com.intellij.openapi.util.Key;

public final class SplitLineAction {
  public static final Key<Boolean> SPLIT_LINE_KEY = Key.create("SPLIT_LINE_KEY");
}
