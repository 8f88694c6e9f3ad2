// Stand-in for the host IDE's JSON booleans: only the members this code calls.
package com.intellij.json.psi;

import com.intellij.lang.ASTNode;

public class JsonBooleanLiteral extends JsonLiteral {
  public JsonBooleanLiteral(ASTNode node) {
    super(node);
  }

  public boolean getValue() {
    return "true".equals(getText());
  }
}
