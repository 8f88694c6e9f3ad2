// Stand-in for the host IDE's JSX support: only the members this code calls.
package com.intellij.lang.javascript.config;

public class JSXNamespaceInfo {
  public final String jsxFactory;
  public final String fragmentFactory;

  public JSXNamespaceInfo(String jsxFactory, String fragmentFactory) {
    this.jsxFactory = jsxFactory;
    this.fragmentFactory = fragmentFactory;
  }
}
