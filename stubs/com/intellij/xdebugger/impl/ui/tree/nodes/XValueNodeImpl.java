// Stand-in for the host IDE's variables tree node: only the members this code calls.
// A node shows a frame, value or group: it asks its container for its presentation and, when expanded, for its
// children (groups and values), keeping what they answer.
package com.intellij.xdebugger.impl.ui.tree.nodes;

import com.intellij.xdebugger.frame.XCompositeNode;
import com.intellij.xdebugger.frame.XFullValueEvaluator;
import com.intellij.xdebugger.frame.XValue;
import com.intellij.xdebugger.frame.XValueChildrenList;
import com.intellij.xdebugger.frame.XValueContainer;
import com.intellij.xdebugger.frame.XValueGroup;
import com.intellij.xdebugger.frame.XValueNode;
import com.intellij.xdebugger.frame.XValuePlace;

import javax.swing.Icon;
import javax.swing.tree.TreePath;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class XValueNodeImpl implements XValueNode, XCompositeNode {
  private final XValueNodeImpl myParent;
  private final String myName;
  private final XValueContainer myContainer;
  private final List<XValueNodeImpl> myChildren = new CopyOnWriteArrayList<>();
  private volatile String myType;
  private volatile String myValue;
  private volatile boolean myHasChildren;
  private volatile XFullValueEvaluator myFullValueEvaluator;
  private volatile Runnable myLoadMore;

  public XValueNodeImpl(XValueNodeImpl parent, String name, XValueContainer container) {
    myParent = parent;
    myName = name;
    myContainer = container;
  }

  /** What the tree does when the node is shown. */
  public void computePresentation() {
    if (myContainer instanceof XValue value) value.computePresentation(this, XValuePlace.TREE);
  }

  /** What the tree does when the node is expanded. */
  public void computeChildren() {
    myContainer.computeChildren(this);
  }

  @Override
  public void setPresentation(Icon icon, String type, String value, boolean hasChildren) {
    myType = type;
    myValue = value;
    myHasChildren = hasChildren;
  }

  @Override
  public void setFullValueEvaluator(XFullValueEvaluator fullValueEvaluator) {
    myFullValueEvaluator = fullValueEvaluator;
  }

  /** Top groups, then values, then bottom groups, after the children already there. */
  @Override
  public void addChildren(XValueChildrenList children, boolean last) {
    List<XValueNodeImpl> nodes = new ArrayList<>();
    for (XValueGroup group : children.getTopGroups()) nodes.add(new XValueNodeImpl(this, group.getName(), group));
    for (int i = 0; i < children.size(); i++) nodes.add(new XValueNodeImpl(this, children.getName(i), children.getValue(i)));
    for (XValueGroup group : children.getBottomGroups()) nodes.add(new XValueNodeImpl(this, group.getName(), group));
    myChildren.addAll(nodes);
    if (last) myLoadMore = null;
  }

  /** Shows a "load more" link that runs [addNextChildren]. */
  @Override
  public void tooManyChildren(int remaining, Runnable addNextChildren) {
    myLoadMore = addNextChildren;
  }

  /**
   * The message is dropped here; the IDE's node shows it in the tree.
   */
  @Override
  public void setErrorMessage(String errorMessage) {
  }

  /** A node here is never dropped from its tree. */
  @Override
  public boolean isObsolete() {
    return false;
  }

  public String getName() {
    return myName;
  }

  public XValueContainer getValueContainer() {
    return myContainer;
  }

  public TreePath getPath() {
    return myParent == null ? new TreePath(this) : myParent.getPath().pathByAddingChild(this);
  }

  public List<XValueNodeImpl> getChildren() {
    return myChildren;
  }

  public String getType() {
    return myType;
  }

  public String getRawValue() {
    return myValue;
  }

  public boolean hasChildren() {
    return myHasChildren;
  }

  public XFullValueEvaluator getFullValueEvaluator() {
    return myFullValueEvaluator;
  }

  public Runnable getLoadMore() {
    return myLoadMore;
  }
}
