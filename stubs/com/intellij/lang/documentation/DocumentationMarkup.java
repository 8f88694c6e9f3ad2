// Stand-in for the host IDE's documentation markup: only the members this code calls.
package com.intellij.lang.documentation;

import com.intellij.openapi.util.text.HtmlChunk;

public final class DocumentationMarkup {
  public static final HtmlChunk.Element CONTENT_ELEMENT = HtmlChunk.tag("div").attr("class", "content");
  public static final HtmlChunk.Element SECTIONS_TABLE = HtmlChunk.tag("table").attr("class", "sections");
  public static final HtmlChunk.Element SECTION_HEADER_CELL = HtmlChunk.tag("td").attr("valign", "top").attr("class", "section");
  public static final HtmlChunk.Element SECTION_CONTENT_CELL = HtmlChunk.tag("td").attr("valign", "top");
}
