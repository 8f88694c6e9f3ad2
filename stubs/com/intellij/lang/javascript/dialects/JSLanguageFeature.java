// Stand-in for the host IDE's JavaScript dialects: only the members this code calls.
package com.intellij.lang.javascript.dialects;

public enum JSLanguageFeature { TYPES, LET_DEFINITIONS }
