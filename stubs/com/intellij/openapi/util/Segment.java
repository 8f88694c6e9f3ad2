// Stand-in for the host IDE's text segments: only the members this code calls.
package com.intellij.openapi.util;

public interface Segment {
  int getStartOffset();

  int getEndOffset();
}
