// Stand-in for the host IDE's structure view: only the members this code calls.
package com.intellij.ide.structureView;

import com.intellij.navigation.ItemPresentation;

public interface StructureViewTreeElement {
  Object getValue();

  ItemPresentation getPresentation();

  StructureViewTreeElement[] getChildren();
}
