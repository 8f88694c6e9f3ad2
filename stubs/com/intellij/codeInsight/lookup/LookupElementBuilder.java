// Stand-in for the host IDE's lookup element builder: only the members this code calls. The lookup shows no
// presentation (bold, struck out, tail and type texts).
package com.intellij.codeInsight.lookup;

import com.intellij.codeInsight.completion.InsertHandler;
import com.intellij.codeInsight.completion.InsertionContext;

public final class LookupElementBuilder extends LookupElement {
  private final Object myObject;
  private final String myLookupString;
  private InsertHandler<LookupElement> myInsertHandler;

  private LookupElementBuilder(Object object, String lookupString) {
    myObject = object;
    myLookupString = lookupString;
  }

  public static LookupElementBuilder create(String lookupString) {
    return new LookupElementBuilder(lookupString, lookupString);
  }

  public static LookupElementBuilder create(Object object, String lookupString) {
    return new LookupElementBuilder(object, lookupString);
  }

  @Override
  public String getLookupString() {
    return myLookupString;
  }

  @Override
  public Object getObject() {
    return myObject;
  }

  /**
   * The handler is set on this same builder, which is returned. The host's builder is immutable
   * and returns a changed copy instead, so there an earlier reference keeps its old handler.
   */
  @SuppressWarnings("unchecked")
  public LookupElementBuilder withInsertHandler(InsertHandler<? super LookupElement> insertHandler) {
    myInsertHandler = (InsertHandler<LookupElement>)insertHandler;
    return this;
  }

  public LookupElementBuilder withIcon(javax.swing.Icon icon) {
    return this;
  }

  public LookupElementBuilder withBoldness(boolean bold) {
    return this;
  }

  public LookupElementBuilder withStrikeoutness(boolean strikeout) {
    return this;
  }

  public LookupElementBuilder withTailText(String tailText) {
    return this;
  }

  public LookupElementBuilder withTypeText(String typeText) {
    return this;
  }

  @Override
  public void handleInsert(InsertionContext context) {
    if (myInsertHandler != null) myInsertHandler.handleInsert(context, this);
  }
}
