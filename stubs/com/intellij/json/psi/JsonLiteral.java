// Stand-in for the host IDE's JSON literals: only the members this code calls.
package com.intellij.json.psi;

import com.intellij.lang.ASTNode;

public abstract class JsonLiteral extends JsonValue {
  protected JsonLiteral(ASTNode node) {
    super(node);
  }
}
