// Stand-in for the host IDE's HTML builder: only the members this code calls.
package com.intellij.openapi.util.text;

import java.util.ArrayList;
import java.util.List;

public final class HtmlBuilder {
  private final List<HtmlChunk> myChunks = new ArrayList<>();

  public HtmlBuilder append(HtmlChunk chunk) {
    myChunks.add(chunk);
    return this;
  }

  public HtmlChunk.Element wrapWith(HtmlChunk.Element element) {
    return element.children(myChunks.toArray(new HtmlChunk[0]));
  }
}
