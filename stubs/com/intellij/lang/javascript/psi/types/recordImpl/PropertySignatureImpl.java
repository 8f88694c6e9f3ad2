// Stand-in for the host IDE's JavaScript types: only the members this code calls.
package com.intellij.lang.javascript.psi.types.recordImpl;

import com.intellij.lang.javascript.psi.JSRecordType;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.psi.PsiElement;

public class PropertySignatureImpl implements JSRecordType.PropertySignature {
  private final String myName;
  private final JSType myType;
  private final boolean myOptional;
  private final boolean myConst;
  private final JSRecordType.MemberSource mySource;

  public PropertySignatureImpl(String name, JSType type, boolean optional, boolean isConst) {
    this(name, type, optional, isConst, (PsiElement)null);
  }

  public PropertySignatureImpl(String name, JSType type, boolean optional, boolean isConst, PsiElement source) {
    this(name, type, optional, isConst, () -> source);
  }

  public PropertySignatureImpl(String name, JSType type, boolean optional, boolean isConst, JSRecordType.MemberSource source) {
    myName = name;
    myType = type;
    myOptional = optional;
    myConst = isConst;
    mySource = source;
  }

  @Override
  public String getMemberName() {
    return myName;
  }

  @Override
  public JSType getJSType() {
    return myType;
  }

  @Override
  public boolean isOptional() {
    return myOptional;
  }

  @Override
  public boolean isConst() {
    return myConst;
  }

  @Override
  public JSRecordType.MemberSource getMemberSource() {
    return mySource;
  }
}
