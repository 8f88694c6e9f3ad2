// Stand-in for the host IDE's look of an action: only the members this code calls.
package com.intellij.openapi.actionSystem;

import javax.swing.Icon;
import javax.swing.JComponent;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

public class Presentation {
  private Supplier<String> myText = () -> null;
  private boolean myEnabled = true;
  private boolean myVisible = true;
  private final Map<Object, Object> myClientProperties = new ConcurrentHashMap<>();

  public String getText() {
    return myText.get();
  }

  public void setText(String text) {
    myText = () -> text;
  }

  public void setText(Supplier<String> text) {
    myText = text;
  }

  /**
   * The icon is dropped, unlike the platform's Presentation, which stores it.
   */
  public void setIcon(Icon icon) {
  }

  public boolean isEnabled() {
    return myEnabled;
  }

  public void setEnabled(boolean enabled) {
    myEnabled = enabled;
  }

  public boolean isVisible() {
    return myVisible;
  }

  public boolean isEnabledAndVisible() {
    return myEnabled && myVisible;
  }

  public void setEnabledAndVisible(boolean value) {
    myEnabled = value;
    myVisible = value;
  }

  public Object getClientProperty(Object key) {
    return myClientProperties.get(key);
  }

  public void putClientProperty(Object key, Object value) {
    if (value == null) myClientProperties.remove(key); else myClientProperties.put(key, value);
  }

  /** Takes the text and state of [other]; [customComponent] is the component that shows it. */
  public void copyFrom(Presentation other, JComponent customComponent) {
    // Only text and the enabled and visible flags are copied, and customComponent is unused,
    // unlike the platform, which also copies the icon and description.
    myText = other.myText;
    myEnabled = other.myEnabled;
    myVisible = other.myVisible;
  }
}
