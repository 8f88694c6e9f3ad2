// Stand-in for the host IDE's TypeScript types: only the members this code calls.
package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSFunctionType;
import com.intellij.lang.javascript.psi.JSParameterTypeDecorator;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.types.typescript.TypeScriptGenericDeclarationTypeImpl;

import java.util.List;

public class TypeScriptJSFunctionTypeImpl extends JSTypeBaseImpl implements JSFunctionType {
  private final List<JSParameterTypeDecorator> myParameters;
  private final JSType myReturnType;

  public TypeScriptJSFunctionTypeImpl(JSTypeSource source, List<JSParameterTypeDecorator> parameters, JSType returnType) {
    super(source);
    myParameters = parameters;
    myReturnType = returnType;
  }

  public List<TypeScriptGenericDeclarationTypeImpl> getGenericDeclarations() {
    return List.of();
  }

  @Override
  public List<JSParameterTypeDecorator> getParameters() {
    return myParameters;
  }

  @Override
  public JSType getReturnType() {
    return myReturnType;
  }

  /**
   * This stub gives the fixed text "Function", unlike the IDE, which writes out the parameter and
   * return types.
   */
  @Override
  public String getTypeText() {
    return "Function";
  }
}
