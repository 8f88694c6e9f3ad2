// Stand-in for the host IDE's JavaScript types: only the members this code calls.
package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSRecordType;
import com.intellij.lang.javascript.psi.JSType;

import java.util.List;

/** A type with a source; as a record it has no members unless a subclass says so. */
public abstract class JSTypeBaseImpl implements JSType {
  protected final JSTypeSource mySource;

  protected JSTypeBaseImpl(JSTypeSource source) {
    mySource = source == null ? JSTypeSource.EMPTY : source;
  }

  @Override
  public JSTypeSource getSource() {
    return mySource;
  }

  @Override
  public JSRecordType asRecordType() {
    return new JSRecordTypeImpl(mySource, List.of());
  }

  @Override
  public JSType copyWithStrict(boolean strict) {
    return this;
  }

  @Override
  public String toString() {
    return getTypeText();
  }
}
