// Stand-in for the host IDE's HTML pieces: only the members this code calls. Text is escaped when written.
package com.intellij.openapi.util.text;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class HtmlChunk {
  public abstract void appendTo(StringBuilder builder);

  public static Element tag(String name) {
    return new Element(name, "", List.of());
  }

  public static Element p() {
    return tag("p");
  }

  public static HtmlChunk text(String text) {
    return new HtmlChunk() {
      @Override
      public void appendTo(StringBuilder builder) {
        builder.append(text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"));
      }
    };
  }

  public static HtmlChunk fragment(List<? extends HtmlChunk> chunks) {
    return new HtmlChunk() {
      @Override
      public void appendTo(StringBuilder builder) {
        for (HtmlChunk chunk : chunks) chunk.appendTo(builder);
      }
    };
  }

  public Element bold() {
    return tag("b").child(this);
  }

  public static final class Element extends HtmlChunk {
    private final String myName;
    private final String myAttributes;
    private final List<HtmlChunk> myChildren;

    Element(String name, String attributes, List<HtmlChunk> children) {
      myName = name;
      myAttributes = attributes;
      myChildren = children;
    }

    /**
     * Here an attribute value is written exactly as given, without escaping, and setting the same
     * name twice writes two attributes; the host's HtmlChunk escapes attribute values and keeps
     * one value per name.
     */
    public Element attr(String name, String value) {
      return new Element(myName, myAttributes + " " + name + "=\"" + value + "\"", myChildren);
    }

    public Element children(HtmlChunk... chunks) {
      List<HtmlChunk> children = new ArrayList<>(myChildren);
      children.addAll(Arrays.asList(chunks));
      return new Element(myName, myAttributes, children);
    }

    public Element child(HtmlChunk chunk) {
      return children(chunk);
    }

    public Element addText(String text) {
      return child(text(text));
    }

    @Override
    public void appendTo(StringBuilder builder) {
      builder.append('<').append(myName).append(myAttributes).append('>');
      for (HtmlChunk child : myChildren) child.appendTo(builder);
      builder.append("</").append(myName).append('>');
    }
  }
}
