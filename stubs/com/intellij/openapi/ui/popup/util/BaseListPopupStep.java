// Stand-in for the host IDE's list popup step: only the members this code calls.
package com.intellij.openapi.ui.popup.util;

import com.intellij.openapi.ui.popup.ListPopupStep;
import com.intellij.openapi.ui.popup.PopupStep;

import java.util.List;

public class BaseListPopupStep<T> implements ListPopupStep<T> {
  private final List<T> myValues;
  private Runnable myFinalRunnable;

  public BaseListPopupStep(String title, List<T> values) {
    myValues = values;
  }

  @Override
  public List<T> getValues() {
    return myValues;
  }

  @Override
  public Runnable getFinalRunnable() {
    return myFinalRunnable;
  }

  public String getTextFor(T value) {
    return String.valueOf(value);
  }

  @Override
  public PopupStep<?> onChosen(T selectedValue, boolean finalChoice) {
    return FINAL_CHOICE;
  }

  public PopupStep<?> doFinalStep(Runnable runnable) {
    myFinalRunnable = runnable;
    return FINAL_CHOICE;
  }
}
