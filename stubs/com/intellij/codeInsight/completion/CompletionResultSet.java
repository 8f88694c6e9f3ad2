// Stand-in for the host IDE's completion result sets: only the members this code calls. Elements that the prefix
// matcher accepts go to the shared list of the completion run.
package com.intellij.codeInsight.completion;

import com.intellij.codeInsight.lookup.LookupElement;

import java.util.List;

public class CompletionResultSet {
  private final PrefixMatcher myMatcher;
  private final List<LookupElement> myResults;

  CompletionResultSet(PrefixMatcher matcher, List<LookupElement> results) {
    myMatcher = matcher;
    myResults = results;
  }

  public void addElement(LookupElement element) {
    if (myMatcher.prefixMatches(element)) myResults.add(element);
  }

  public PrefixMatcher getPrefixMatcher() {
    return myMatcher;
  }

  public CompletionResultSet withPrefixMatcher(PrefixMatcher matcher) {
    return new CompletionResultSet(matcher, myResults);
  }

  public CompletionResultSet withPrefixMatcher(String prefix) {
    return withPrefixMatcher(myMatcher.cloneWithPrefix(prefix));
  }
}
