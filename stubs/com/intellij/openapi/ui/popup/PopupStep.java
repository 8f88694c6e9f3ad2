// Stand-in for the host IDE's popup steps: only the members this code calls.
package com.intellij.openapi.ui.popup;

public interface PopupStep<T> {
  PopupStep<?> FINAL_CHOICE = null;
}
