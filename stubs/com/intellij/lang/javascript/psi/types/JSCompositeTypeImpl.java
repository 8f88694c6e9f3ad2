// Stand-in for the host IDE's JavaScript types: only the members this code calls.
package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSRecordType;
import com.intellij.lang.javascript.psi.JSType;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/** A union or intersection: its types, and as a record the properties of all of them. */
public abstract class JSCompositeTypeImpl extends JSTypeBaseImpl {
  private final List<JSType> myTypes;
  private final String mySeparator;

  protected JSCompositeTypeImpl(JSTypeSource source, List<? extends JSType> types, String separator) {
    super(source);
    myTypes = new ArrayList<>(types);
    mySeparator = separator;
  }

  public List<JSType> getTypes() {
    return myTypes;
  }

  @Override
  public JSRecordType asRecordType() {
    Map<String, JSRecordType.TypeMember> members = new LinkedHashMap<>();
    for (JSType type : myTypes) {
      for (JSRecordType.PropertySignature property : type.asRecordType().getProperties()) {
        members.putIfAbsent(property.getMemberName(), property);
      }
    }
    return new JSRecordTypeImpl(mySource, new ArrayList<>(members.values()));
  }

  @Override
  public String getTypeText() {
    return myTypes.stream().map(JSType::getTypeText).collect(Collectors.joining(mySeparator));
  }
}
