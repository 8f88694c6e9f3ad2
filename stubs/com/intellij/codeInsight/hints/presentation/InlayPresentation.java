// Stand-in for the host IDE's inline editor presentation: only the members this code calls.
package com.intellij.codeInsight.hints.presentation;

public interface InlayPresentation {
  int getWidth();
}
