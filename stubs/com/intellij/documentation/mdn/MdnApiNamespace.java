// Stand-in for the host IDE's MDN documentation: only the members this code calls.
package com.intellij.documentation.mdn;

public enum MdnApiNamespace { Html, Svg, Css, WebApi, GlobalObjects }
