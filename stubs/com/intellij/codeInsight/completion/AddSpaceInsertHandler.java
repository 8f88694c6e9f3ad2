// Stand-in for the host IDE's space-adding insert handler: only the members this code calls.
package com.intellij.codeInsight.completion;

import com.intellij.codeInsight.lookup.LookupElement;

public class AddSpaceInsertHandler implements InsertHandler<LookupElement> {
  public static final AddSpaceInsertHandler INSTANCE = new AddSpaceInsertHandler();
  /**
   * No different from INSTANCE here; the IDE's also opens completion after the space.
   */
  public static final AddSpaceInsertHandler INSTANCE_WITH_AUTO_POPUP = new AddSpaceInsertHandler();

  @Override
  public void handleInsert(InsertionContext context, LookupElement item) {
    int tail = context.getTailOffset();
    CharSequence text = context.getDocument().getCharsSequence();
    if (tail >= text.length() || text.charAt(tail) != ' ') context.getDocument().insertString(tail, " ");
    context.getEditor().getCaretModel().moveToOffset(tail + 1);
  }
}
