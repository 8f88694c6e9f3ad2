// Stand-in for the host IDE's Emmet tokens: only the members this code calls.
package com.intellij.codeInsight.template.emmet.tokens;

import com.intellij.psi.xml.XmlTag;

import java.util.LinkedHashMap;
import java.util.Map;

/** A tag of an abbreviation: its attribute values by name and the tag built from it. */
public class TemplateToken {
  private final Map<String, String> myAttributes = new LinkedHashMap<>();
  private final XmlTag myTag;

  public TemplateToken(XmlTag tag) {
    myTag = tag;
  }

  public Map<String, String> getAttributes() {
    return myAttributes;
  }

  public XmlTag getXmlTag() {
    return myTag;
  }
}
