// Stand-in for the host IDE's boolean setting of a property container: only the members this code calls.
package com.intellij.util.config;

import com.intellij.execution.testframework.TestConsoleProperties;

public class BooleanProperty {
  private final String myName;
  private final boolean myDefault;

  public BooleanProperty(String name, boolean defaultValue) {
    myName = name;
    myDefault = defaultValue;
  }

  public boolean value(TestConsoleProperties container) {
    Object value = container.getValue(myName);
    return value instanceof Boolean b ? b : myDefault;
  }

  public void set(TestConsoleProperties container, boolean value) {
    container.setValue(myName, value);
  }
}
