// Stand-in for the host IDE's text editor: only the members this code calls.
package com.intellij.openapi.editor;

import com.intellij.openapi.util.UserDataHolder;

import javax.swing.JComponent;

public interface Editor extends UserDataHolder {
  Document getDocument();

  FoldingModel getFoldingModel();

  JComponent getComponent();

  CaretModel getCaretModel();
}
