// Stand-in for the host IDE's MDN documentation: only the members this code calls.
package com.intellij.documentation.mdn;

public interface MdnSymbolDocumentation {
  String getUrl();

  String getDocumentation(boolean withDefinition);
}
