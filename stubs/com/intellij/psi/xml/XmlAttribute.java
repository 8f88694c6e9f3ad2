// Stand-in for the host IDE's XML PSI: only the members this code calls.
package com.intellij.psi.xml;

import com.intellij.lang.javascript.frameworks.jsx.JSXAttributeDescriptor;
import com.intellij.lang.javascript.frameworks.jsx.JSXImplementation;
import com.intellij.lang.javascript.psi.JSRecordType;
import com.intellij.psi.PsiElement;
import com.intellij.xml.XmlAttributeDescriptor;

/** An attribute `name=value` of a tag. */
public interface XmlAttribute extends PsiElement {
  String getName();

  void setName(String name);

  /** The attribute of a JSX component tag is described by the component's prop of that name. */
  default XmlAttributeDescriptor getDescriptor() {
    if (!(getParent() instanceof XmlTag tag)) return null;
    JSRecordType props = JSXImplementation.getComponent(tag).getProps();
    JSRecordType.PropertySignature signature = props == null ? null : props.findPropertySignature(getName());
    return signature == null ? null : new JSXAttributeDescriptor(signature);
  }
}
