// Stand-in for the host IDE's JavaScript index: only the members this code calls.
package com.intellij.lang.javascript.psi.stubs;

import java.util.Collection;
import java.util.Map;

public interface JSElementIndexingData {
  Collection<JSImplicitElement> getImplicitElements();

  Map<String, String> getUserStrings();

  void addImplicitElement(JSImplicitElement element);

  void setAddUnderlyingElementToSymbolIndex(boolean value);
}
