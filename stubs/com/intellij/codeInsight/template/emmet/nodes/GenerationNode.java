// Stand-in for the host IDE's Emmet nodes: only the members this code calls.
package com.intellij.codeInsight.template.emmet.nodes;

import com.intellij.codeInsight.template.emmet.tokens.TemplateToken;

public class GenerationNode {
  private final TemplateToken myToken;

  public GenerationNode(TemplateToken token) {
    myToken = token;
  }

  public TemplateToken getTemplateToken() {
    return myToken;
  }
}
