// Stand-in for the host IDE's completion: only the members this code calls.
package com.intellij.codeInsight.completion;

public final class CompletionUtil {
  public static final String DUMMY_IDENTIFIER_TRIMMED = "IntellijIdeaRulezzz";
}
