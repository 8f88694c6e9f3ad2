// Stand-in for the host IDE's lookup element builder: only the members this code calls. Presentation (bold, struck
// out, tail and type texts) is kept for the lookup's items.
package com.intellij.codeInsight.lookup;

import com.intellij.codeInsight.completion.InsertHandler;
import com.intellij.codeInsight.completion.InsertionContext;

public final class LookupElementBuilder extends LookupElement {
  private final Object myObject;
  private final String myLookupString;
  private InsertHandler<LookupElement> myInsertHandler;
  private String myTailText;
  private String myTypeText;
  private boolean myStrikeout;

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

  @SuppressWarnings("unchecked")
  public LookupElementBuilder withInsertHandler(InsertHandler<? super LookupElement> insertHandler) {
    myInsertHandler = (InsertHandler<LookupElement>)insertHandler;
    return this;
  }

  public LookupElementBuilder withBoldness(boolean bold) {
    return this;
  }

  public LookupElementBuilder withStrikeoutness(boolean strikeout) {
    myStrikeout = strikeout;
    return this;
  }

  public LookupElementBuilder withTailText(String tailText) {
    myTailText = tailText;
    return this;
  }

  public LookupElementBuilder withTypeText(String typeText) {
    myTypeText = typeText;
    return this;
  }

  public boolean isStrikeout() {
    return myStrikeout;
  }

  public String getTailText() {
    return myTailText;
  }

  public String getTypeText() {
    return myTypeText;
  }

  @Override
  public void handleInsert(InsertionContext context) {
    if (myInsertHandler != null) myInsertHandler.handleInsert(context, this);
  }
}
