// Stand-in for the host IDE's TypeScript types: only the members this code calls.
package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSField;
import com.intellij.lang.javascript.psi.JSFunctionItem;
import com.intellij.lang.javascript.psi.JSFunctionType;
import com.intellij.lang.javascript.psi.JSParameterItem;
import com.intellij.lang.javascript.psi.JSParameterTypeDecorator;
import com.intellij.lang.javascript.psi.JSRecordType;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.types.recordImpl.PropertySignatureImpl;

import java.util.ArrayList;
import java.util.List;

public final class TypeScriptTypeParser {
  /** The instance (or static) type of a class: its fields as properties. */
  public static JSRecordType buildTypeFromClass(JSClass jsClass, boolean isStatic) {
    List<JSRecordType.TypeMember> members = new ArrayList<>();
    for (JSField field : jsClass.getFields()) {
      if ((field.getJSContext() == JSContext.STATIC) == isStatic) {
        members.add(new PropertySignatureImpl(field.getName(), field.getJSType(), false, false, field));
      }
    }
    return new JSRecordTypeImpl(JSTypeSourceFactory.createTypeSource(jsClass, true), members);
  }

  /** The type of a function: its parameters' and return types. */
  public static JSFunctionType buildFunctionType(JSFunctionItem function) {
    List<JSParameterTypeDecorator> parameters = new ArrayList<>();
    for (JSParameterItem parameter : function.getParameters()) parameters.add(parameter::getJSType);
    return new TypeScriptJSFunctionTypeImpl(JSTypeSourceFactory.createTypeSource(function, true), parameters, function.getReturnType());
  }
}
