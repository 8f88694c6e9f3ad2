// Stand-in for the host IDE's JavaScript index: only the members this code calls.
package com.intellij.lang.javascript.psi.stubs.impl;

import com.intellij.lang.javascript.psi.stubs.JSElementIndexingData;
import com.intellij.lang.javascript.psi.stubs.JSImplicitElement;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class JSElementIndexingDataImpl implements JSElementIndexingData {
  private final List<JSImplicitElement> myImplicitElements = new ArrayList<>();
  private final Map<String, String> myUserStrings = new LinkedHashMap<>();
  private boolean myAddUnderlyingElement;

  @Override
  public Collection<JSImplicitElement> getImplicitElements() {
    return myImplicitElements.isEmpty() ? null : myImplicitElements;
  }

  @Override
  public Map<String, String> getUserStrings() {
    return myUserStrings.isEmpty() ? null : myUserStrings;
  }

  public void putUserString(String key, String value) {
    myUserStrings.put(key, value);
  }

  @Override
  public void addImplicitElement(JSImplicitElement element) {
    myImplicitElements.add(element);
  }

  @Override
  public void setAddUnderlyingElementToSymbolIndex(boolean value) {
    myAddUnderlyingElement = value;
  }

  public boolean isEmpty() {
    return myImplicitElements.isEmpty() && myUserStrings.isEmpty() && !myAddUnderlyingElement;
  }
}
