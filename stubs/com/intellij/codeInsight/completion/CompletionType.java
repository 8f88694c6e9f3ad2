// Stand-in for the host IDE's completion types: only the members this code calls.
package com.intellij.codeInsight.completion;

public enum CompletionType {
  BASIC
}
