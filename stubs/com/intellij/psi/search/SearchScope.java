// Stand-in for the host IDE's search scopes: only the members this code calls.
package com.intellij.psi.search;

public abstract class SearchScope {
}
