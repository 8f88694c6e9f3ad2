// Stand-in for the host IDE's range markers: only the members this code calls.
// A marker is a range of its document that moves with the edits before it and grows or shrinks with edits inside;
// an edit across one of its ends invalidates it.
package com.intellij.openapi.editor;

import com.intellij.openapi.util.Segment;
import com.intellij.openapi.util.UserDataHolderBase;

public class RangeMarker extends UserDataHolderBase implements Segment {
  private final Document myDocument;
  private int myStart;
  private int myEnd;
  private boolean myValid = true;
  private boolean myGreedyToLeft;
  private boolean myGreedyToRight;

  protected RangeMarker(Document document, int start, int end) {
    myDocument = document;
    myStart = start;
    myEnd = end;
    document.myRangeMarkers.add(this);
  }

  @Override
  public int getStartOffset() {
    return myStart;
  }

  @Override
  public int getEndOffset() {
    return myEnd;
  }

  public boolean isValid() {
    return myValid;
  }

  public void dispose() {
    myValid = false;
    myDocument.myRangeMarkers.remove(this);
  }

  public void setGreedyToLeft(boolean greedy) {
    myGreedyToLeft = greedy;
  }

  public void setGreedyToRight(boolean greedy) {
    myGreedyToRight = greedy;
  }

  /** The text [start, end) was replaced by [length] characters. */
  void documentChanged(int start, int end, int length) {
    if (!myValid) return;
    int delta = length - (end - start);
    if (start == end) {
      boolean keepsLeft = start == myStart && (myGreedyToLeft || myStart == myEnd && myGreedyToRight);
      if (start < myStart || start == myStart && !keepsLeft) {
        myStart += length;
        myEnd += length;
      }
      else if (start < myEnd || start == myEnd && myGreedyToRight) {
        myEnd += length;
      }
    }
    else if (end <= myStart) {
      myStart += delta;
      myEnd += delta;
    }
    else if (start >= myStart && end <= myEnd) {
      myEnd += delta;
    }
    else if (start < myEnd) {
      myValid = false;
    }
  }

  @Override
  public String toString() {
    return "RangeMarker[" + myStart + ", " + myEnd + ")";
  }
}
