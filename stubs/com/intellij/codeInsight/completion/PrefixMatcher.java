// Stand-in for the host IDE's completion prefix matchers: only the members this code calls.
package com.intellij.codeInsight.completion;

import com.intellij.codeInsight.lookup.LookupElement;

public abstract class PrefixMatcher {
  protected final String myPrefix;

  protected PrefixMatcher(String prefix) {
    myPrefix = prefix;
  }

  public String getPrefix() {
    return myPrefix;
  }

  public abstract boolean prefixMatches(String name);

  public abstract PrefixMatcher cloneWithPrefix(String prefix);

  public boolean prefixMatches(LookupElement element) {
    return prefixMatches(element.getLookupString());
  }
}
