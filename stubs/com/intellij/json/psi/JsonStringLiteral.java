// Stand-in for the host IDE's JSON strings: only the members this code calls.
package com.intellij.json.psi;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.intellij.lang.ASTNode;

public class JsonStringLiteral extends JsonLiteral {
  public JsonStringLiteral(ASTNode node) {
    super(node);
  }

  /** The string without its quotes, escapes decoded. */
  public String getValue() {
    try {
      return new ObjectMapper().readValue(getText(), String.class);
    }
    catch (Exception e) {
      String text = getText();
      return text.length() >= 2 ? text.substring(1, text.length() - 1) : text.substring(Math.min(1, text.length()));
    }
  }
}
