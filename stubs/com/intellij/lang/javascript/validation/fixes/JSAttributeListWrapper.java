// Stand-in for the host IDE's modifier editing: only the members this code calls.
package com.intellij.lang.javascript.validation.fixes;

import com.intellij.lang.javascript.psi.ecmal4.JSAttributeList;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeListOwner;
import com.intellij.lang.javascript.psi.impl.JSPsiTreeElement;
import com.intellij.lang.javascript.psi.impl.JsModifiers;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/** The modifier words of an element, changed and then written back as its attribute list. */
public final class JSAttributeListWrapper {
  private final Set<String> myModifiers = new LinkedHashSet<>();

  public JSAttributeListWrapper(JSAttributeListOwner owner) {
    JSAttributeList list = owner.getAttributeList();
    if (list != null && !list.getText().isBlank()) myModifiers.addAll(List.of(list.getText().trim().split("\\s+")));
  }

  public void overrideModifier(JSAttributeList.ModifierType type, boolean value) {
    String word = type.name().toLowerCase(Locale.ROOT);
    if (value) myModifiers.add(word);
    else myModifiers.remove(word);
  }

  public void applyTo(JSAttributeListOwner owner) {
    JsModifiers modifiers = new JsModifiers(myModifiers.isEmpty() ? "" : String.join(" ", myModifiers) + " ");
    JSAttributeList list = owner.getAttributeList();
    if (list != null) list.replace(modifiers);
    else ((JSPsiTreeElement)owner).addBefore(modifiers, owner.getFirstChild());
  }
}
