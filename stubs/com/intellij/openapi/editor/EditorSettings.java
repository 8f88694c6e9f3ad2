// Stand-in for the host IDE's editor settings: only the members this code calls.
package com.intellij.openapi.editor;

public class EditorSettings {
  private boolean myLineNumbersShown = true;
  private boolean myGutterIconsShown = true;
  private boolean myShowIntentionBulb = true;
  private boolean myCaretInsideTabs = true;
  private boolean myFoldingOutlineShown = true;
  private boolean myRightMarginShown = true;

  public boolean isLineNumbersShown() { return myLineNumbersShown; }

  public void setLineNumbersShown(boolean value) { myLineNumbersShown = value; }

  public boolean isGutterIconsShown() { return myGutterIconsShown; }

  public void setGutterIconsShown(boolean value) { myGutterIconsShown = value; }

  public boolean isShowIntentionBulb() { return myShowIntentionBulb; }

  public void setShowIntentionBulb(boolean value) { myShowIntentionBulb = value; }

  public boolean isCaretInsideTabs() { return myCaretInsideTabs; }

  public void setCaretInsideTabs(boolean value) { myCaretInsideTabs = value; }

  public boolean isFoldingOutlineShown() { return myFoldingOutlineShown; }

  public void setFoldingOutlineShown(boolean value) { myFoldingOutlineShown = value; }

  public boolean isRightMarginShown() { return myRightMarginShown; }

  public void setRightMarginShown(boolean value) { myRightMarginShown = value; }
}
