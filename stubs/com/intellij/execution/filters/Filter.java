// Stand-in for the host IDE's console line filter: only the members this code calls.
package com.intellij.execution.filters;

public interface Filter {
  Filter[] EMPTY_ARRAY = new Filter[0];

  Result applyFilter(String line, int entireLength);

  /** A link over [start, end) of the console text that runs [hyperlinkInfo] when clicked. */
  class Result {
    private final int myStart;
    private final int myEnd;
    private final HyperlinkInfo myHyperlinkInfo;

    public Result(int start, int end, HyperlinkInfo hyperlinkInfo) {
      myStart = start;
      myEnd = end;
      myHyperlinkInfo = hyperlinkInfo;
    }

    public int getHighlightStartOffset() {
      return myStart;
    }

    public int getHighlightEndOffset() {
      return myEnd;
    }

    public HyperlinkInfo getHyperlinkInfo() {
      return myHyperlinkInfo;
    }
  }
}
