// Stand-in for the host IDE's JSON null: only the members this code calls.
package com.intellij.json.psi;

import com.intellij.lang.ASTNode;

public class JsonNullLiteral extends JsonLiteral {
  public JsonNullLiteral(ASTNode node) {
    super(node);
  }
}
