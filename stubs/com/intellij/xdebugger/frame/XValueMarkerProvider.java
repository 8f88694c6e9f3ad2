// Stand-in for the host IDE's debugger API (value markers): only the members this code calls.
package com.intellij.xdebugger.frame;

import org.jetbrains.concurrency.Promise;

public abstract class XValueMarkerProvider<V extends XValue, M> {
  /**
   * The value class is dropped here; the host keeps it.
   */
  protected XValueMarkerProvider(Class<V> valueClass) {
  }

  public abstract boolean canMark(V value);

  public abstract M getMarker(V value);

  public abstract Promise<M> markValueAsync(V value);

  public abstract Promise<Object> unmarkValueAsync(V value, M marker);
}
