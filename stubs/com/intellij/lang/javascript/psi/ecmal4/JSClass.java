// Stand-in for the host IDE's JavaScript PSI: only the members this code calls.
package com.intellij.lang.javascript.psi.ecmal4;

import com.intellij.lang.javascript.psi.JSField;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSPsiElementBase;
import com.intellij.lang.javascript.psi.JSVarStatement;
import com.intellij.psi.PsiElement;

import java.util.ArrayList;
import java.util.List;

/** A class: members are its function and field children (fields also inside variable statements). */
public interface JSClass extends JSPsiElementBase, JSAttributeListOwner, com.intellij.lang.javascript.psi.JSSourceElement {
  /** The functions and fields of the class. */
  default com.intellij.lang.javascript.psi.JSElement[] getMembers() {
    List<com.intellij.lang.javascript.psi.JSElement> members = new ArrayList<>(List.of(getFields()));
    for (PsiElement child : getChildren()) {
      if (child instanceof JSFunction) members.add((JSFunction)child);
    }
    return members.toArray(new com.intellij.lang.javascript.psi.JSElement[0]);
  }

  default boolean isExported() {
    JSAttributeList list = getAttributeList();
    return list != null && list.hasModifier(JSAttributeList.ModifierType.EXPORT);
  }

  default JSReferenceList getExtendsList() {
    for (PsiElement child : getChildren()) {
      if (child instanceof JSReferenceList) return (JSReferenceList)child;
    }
    return null;
  }

  default boolean isInterface() {
    return false;
  }

  /** The classes of the extends list that resolve. */
  default JSClass[] getSupers() {
    List<JSClass> supers = new ArrayList<>();
    JSReferenceList list = getExtendsList();
    if (list != null) {
      for (JSReferenceListMember member : list.getMembers()) {
        com.intellij.psi.PsiReference reference = member.getReference();
        PsiElement resolved = reference == null ? null : reference.resolve();
        if (resolved instanceof JSClass) supers.add((JSClass)resolved);
      }
    }
    return supers.toArray(new JSClass[0]);
  }

  /**
   * Only the first function of that name is checked, and only for being a constructor or not, so a
   * getter and a setter of one name are not told apart; the library finds the function of the
   * requested kind.
   */
  default JSFunction findFunctionByNameAndKind(String name, JSFunction.FunctionKind kind) {
    JSFunction function = findFunctionByName(name);
    return function != null && function.isConstructor() == (kind == JSFunction.FunctionKind.CONSTRUCTOR) ? function : null;
  }

  default JSFunction findFunctionByName(String name) {
    for (PsiElement child : getChildren()) {
      if (child instanceof JSFunction && name.equals(((JSFunction)child).getName())) return (JSFunction)child;
    }
    return null;
  }

  default JSField findFieldByName(String name) {
    for (PsiElement child : getChildren()) {
      for (PsiElement field : child instanceof JSVarStatement ? child.getChildren() : new PsiElement[]{child}) {
        if (field instanceof JSField && name.equals(((JSField)field).getName())) return (JSField)field;
      }
    }
    return null;
  }

  default JSField[] getFields() {
    List<JSField> fields = new ArrayList<>();
    for (PsiElement child : getChildren()) {
      for (PsiElement field : child instanceof JSVarStatement ? child.getChildren() : new PsiElement[]{child}) {
        if (field instanceof JSField) fields.add((JSField)field);
      }
    }
    return fields.toArray(new JSField[0]);
  }
}
