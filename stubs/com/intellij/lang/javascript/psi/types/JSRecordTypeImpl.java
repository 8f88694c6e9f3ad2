// Stand-in for the host IDE's JavaScript types: only the members this code calls.
package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSRecordType;
import com.intellij.lang.javascript.psi.JSType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

/** An object type given by its members. */
public class JSRecordTypeImpl extends JSTypeBaseImpl implements JSRecordType {
  private final List<TypeMember> myMembers;

  public JSRecordTypeImpl(JSTypeSource source, List<? extends TypeMember> members) {
    super(source);
    myMembers = new ArrayList<>(members);
  }

  @Override
  public JSRecordType asRecordType() {
    return this;
  }

  @Override
  public JSType copyWithStrict(boolean strict) {
    return new JSRecordTypeImpl(mySource.copyWithStrict(strict), myMembers);
  }

  @Override
  public List<TypeMember> getTypeMembers() {
    return myMembers;
  }

  @Override
  public Collection<PropertySignature> getProperties() {
    return myMembers.stream().filter(m -> m instanceof PropertySignature).map(m -> (PropertySignature)m).collect(Collectors.toList());
  }

  @Override
  public Set<String> getPropertyNames() {
    return getProperties().stream().map(PropertySignature::getMemberName).collect(Collectors.toCollection(LinkedHashSet::new));
  }

  @Override
  public PropertySignature findPropertySignature(String name) {
    for (PropertySignature property : getProperties()) {
      if (property.getMemberName().equals(name)) return property;
    }
    return null;
  }

  @Override
  public List<CallSignature> getCallSignatures() {
    return myMembers.stream().filter(m -> m instanceof CallSignature).map(m -> (CallSignature)m).collect(Collectors.toList());
  }

  /**
   * Only properties appear in this text, unlike the IDE's record types, which also write call
   * signatures and their other members.
   */
  @Override
  public String getTypeText() {
    return getProperties().stream()
      .map(p -> p.getMemberName() + (p.isOptional() ? "?" : "") + ": " + (p.getJSType() == null ? "any" : p.getJSType().getTypeText()))
      .collect(Collectors.joining(", ", "{", "}"));
  }
}
