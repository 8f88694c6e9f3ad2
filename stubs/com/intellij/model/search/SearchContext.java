// Stand-in for the host IDE's word search contexts: only the members this code calls.
package com.intellij.model.search;

public enum SearchContext { IN_CODE }
