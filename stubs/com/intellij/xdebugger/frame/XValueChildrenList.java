// Stand-in for the host IDE's debugger API (lists of child values): only the members this code calls.
package com.intellij.xdebugger.frame;

import java.util.ArrayList;
import java.util.List;

public class XValueChildrenList {
  private final List<XNamedValue> myValues = new ArrayList<>();
  private final List<XValueGroup> myTopGroups = new ArrayList<>();
  private final List<XValueGroup> myBottomGroups = new ArrayList<>();

  public void add(XNamedValue value) {
    myValues.add(value);
  }

  public int size() {
    return myValues.size();
  }

  public String getName(int i) {
    return myValues.get(i).getName();
  }

  public XValue getValue(int i) {
    return myValues.get(i);
  }

  public List<XValueGroup> getTopGroups() {
    return myTopGroups;
  }

  public List<XValueGroup> getBottomGroups() {
    return myBottomGroups;
  }
}
