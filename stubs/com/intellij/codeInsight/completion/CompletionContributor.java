// Stand-in for the host IDE's completion contributors: only the members this code calls. Each provider added with
// extend() runs when its pattern accepts the element at the caret.
package com.intellij.codeInsight.completion;

import com.intellij.patterns.ElementPattern;
import com.intellij.psi.PsiElement;
import com.intellij.util.ProcessingContext;

import java.util.ArrayList;
import java.util.List;

public abstract class CompletionContributor {
  private record Entry(CompletionType type, ElementPattern<? extends PsiElement> place, CompletionProvider<CompletionParameters> provider) {
  }

  private final List<Entry> myEntries = new ArrayList<>();

  public final void extend(CompletionType type, ElementPattern<? extends PsiElement> place, CompletionProvider<CompletionParameters> provider) {
    myEntries.add(new Entry(type, place, provider));
  }

  public void fillCompletionVariants(CompletionParameters parameters, CompletionResultSet result) {
    for (Entry entry : myEntries) {
      ProcessingContext context = new ProcessingContext();
      if (entry.type() == parameters.getCompletionType() && entry.place().accepts(parameters.getPosition(), context)) {
        entry.provider().addCompletionVariants(parameters, context, result);
      }
    }
  }

  public void beforeCompletion(CompletionInitializationContext context) {
  }
}
