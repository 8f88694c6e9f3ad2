// Stand-in for the host IDE's debugger API (value markers): only the members this code calls.
package com.intellij.xdebugger.frame;

import org.jetbrains.concurrency.Promise;

public abstract class XValueMarkerProvider<V extends XValue, M> {
  private final Class<V> myValueClass;

  protected XValueMarkerProvider(Class<V> valueClass) {
    myValueClass = valueClass;
  }

  public Class<V> getValueClass() {
    return myValueClass;
  }

  public abstract boolean canMark(V value);

  public abstract M getMarker(V value);

  public abstract Promise<M> markValueAsync(V value);

  public abstract Promise<Object> unmarkValueAsync(V value, M marker);
}
