// Stand-in for the host IDE's JSX attribute descriptors: only the members this code calls.
package com.intellij.lang.javascript.frameworks.jsx;

import com.intellij.lang.javascript.psi.JSRecordType;
import com.intellij.psi.PsiElement;
import com.intellij.xml.XmlAttributeDescriptor;

/** Describes a JSX attribute by the component prop of its name. */
public final class JSXAttributeDescriptor implements XmlAttributeDescriptor {
  private final JSRecordType.PropertySignature mySignature;

  public JSXAttributeDescriptor(JSRecordType.PropertySignature signature) {
    mySignature = signature;
  }

  public JSRecordType.PropertySignature getSignature() {
    return mySignature;
  }

  @Override
  public boolean isRequired() {
    return !mySignature.isOptional();
  }

  @Override
  public PsiElement getDeclaration() {
    return mySignature.getMemberSource().getSingleElement();
  }
}
