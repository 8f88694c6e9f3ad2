// Stand-in for the host IDE's JSON numbers: only the members this code calls.
package com.intellij.json.psi;

import com.intellij.lang.ASTNode;

public class JsonNumberLiteral extends JsonLiteral {
  public JsonNumberLiteral(ASTNode node) {
    super(node);
  }
}
