// Stand-in for the host IDE's JavaScript PSI: only the members this code calls.
package com.intellij.lang.javascript.psi;

import com.intellij.lang.javascript.psi.ecmal4.JSQualifiedNamedElement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public final class JSQualifiedNameImpl implements JSQualifiedName {
  private final String myName;
  private final JSQualifiedName myParent;

  private JSQualifiedNameImpl(String name, JSQualifiedName parent) {
    myName = name;
    myParent = parent;
  }

  public static JSQualifiedNameImpl create(String name, JSQualifiedName parent) {
    return new JSQualifiedNameImpl(name, parent);
  }

  public static JSQualifiedNameImpl fromQualifiedName(String qualifiedName) {
    return qualifiedName == null ? null : fromComponents(List.of(qualifiedName.split("\\.")));
  }

  public static JSQualifiedNameImpl fromComponents(List<String> components) {
    JSQualifiedNameImpl result = null;
    for (String component : components) result = create(component, result);
    return result;
  }

  public static JSQualifiedName concat(JSQualifiedName prefix, JSQualifiedName suffix) {
    if (suffix == null) return prefix;
    List<String> components = new ArrayList<>(prefix == null ? List.of() : prefix.toComponents());
    components.addAll(suffix.toComponents());
    return fromComponents(components);
  }

  public static JSQualifiedNameImpl fromQualifiedNamedElement(JSQualifiedNamedElement element) {
    return fromQualifiedName(element.getQualifiedName());
  }

  public boolean matches(String qualifiedName) {
    return getQualifiedName().equals(qualifiedName);
  }

  @Override
  public String getName() {
    return myName;
  }

  @Override
  public JSQualifiedName getParent() {
    return myParent;
  }

  @Override
  public String getQualifiedName() {
    return myParent == null ? myName : myParent.getQualifiedName() + "." + myName;
  }

  @Override
  public List<String> toComponents() {
    List<String> result = new ArrayList<>(myParent == null ? List.of() : myParent.toComponents());
    result.add(myName);
    return Collections.unmodifiableList(result);
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof JSQualifiedName && Objects.equals(getQualifiedName(), ((JSQualifiedName)o).getQualifiedName());
  }

  @Override
  public int hashCode() {
    return getQualifiedName().hashCode();
  }

  @Override
  public String toString() {
    return getQualifiedName();
  }
}
