// Stand-in for the host IDE's JavaScript types: only the members this code calls.
package com.intellij.lang.javascript.psi;

import com.intellij.psi.PsiElement;

import java.util.Collection;
import java.util.List;
import java.util.Set;

public interface JSRecordType extends JSType {
  interface MemberSource {
    PsiElement getSingleElement();
  }

  interface TypeMember {
    MemberSource getMemberSource();
  }

  interface PropertySignature extends TypeMember {
    String getMemberName();

    JSType getJSType();

    boolean isOptional();

    boolean isConst();
  }

  interface CallSignature extends TypeMember {
    boolean hasNew();

    JSType getReturnType();

    JSFunctionType getFunctionType();
  }

  List<TypeMember> getTypeMembers();

  Collection<PropertySignature> getProperties();

  Set<String> getPropertyNames();

  PropertySignature findPropertySignature(String name);

  List<CallSignature> getCallSignatures();

  default boolean hasMembers() {
    return !getTypeMembers().isEmpty();
  }

  default boolean hasProperties() {
    return !getProperties().isEmpty();
  }

  default boolean hasProperty(String name) {
    return findPropertySignature(name) != null;
  }
}
