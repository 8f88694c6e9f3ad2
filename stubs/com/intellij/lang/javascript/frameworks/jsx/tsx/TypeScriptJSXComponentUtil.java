// Stand-in for the host IDE's TSX utilities: only the members this code calls.
package com.intellij.lang.javascript.frameworks.jsx.tsx;

import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSLiteralExpression;
import com.intellij.lang.javascript.psi.JSRecordType;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil;
import com.intellij.lang.javascript.psi.resolve.JSTypeEvaluator;
import com.intellij.lang.javascript.psi.types.JSContext;
import com.intellij.lang.javascript.psi.types.JSNamedTypeFactory;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.lang.javascript.psi.types.JSAnyType;
import com.intellij.lang.javascript.psi.types.JSRecordTypeImpl;
import com.intellij.lang.javascript.psi.types.JSTypeSource;
import com.intellij.lang.javascript.psi.types.JSTypeSubstitutor;
import com.intellij.lang.javascript.psi.types.recordImpl.PropertySignatureImpl;
import com.intellij.psi.PsiElement;
import com.intellij.psi.xml.XmlAttribute;
import com.intellij.psi.xml.XmlTag;

import java.util.ArrayList;
import java.util.List;

public final class TypeScriptJSXComponentUtil {
  /**
   * A record of the tag's written attributes, typed by their values: a literal's constant type, an embedded
   * expression's own type (any when it has none), boolean for an attribute without a value.
   */
  public static JSRecordTypeImpl createRecordTypeFromTag(XmlTag tag, PsiElement candidate) {
    List<JSRecordType.TypeMember> members = new ArrayList<>();
    for (XmlAttribute attribute : tag.getAttributes()) {
      JSExpression expression = PsiTreeUtil.findChildOfType(attribute, JSExpression.class);
      JSType type = expression instanceof JSLiteralExpression ? JSTypeEvaluator.getTypeFromConstant(expression)
                    : expression != null ? JSResolveUtil.getExpressionJSType(expression)
                    : JSNamedTypeFactory.createType("boolean", JSTypeSource.EMPTY, JSContext.INSTANCE);
      members.add(new PropertySignatureImpl(attribute.getName(), type != null ? type : JSAnyType.get(JSTypeSource.EMPTY), false, false));
    }
    return new JSRecordTypeImpl(JSTypeSource.EMPTY, members);
  }

  /** Explicit type arguments on a tag; tags here carry none. */
  public static JSTypeSubstitutor getGenericSubstitutorForTag(PsiElement resolve, XmlTag tag) {
    return JSTypeSubstitutor.EMPTY;
  }
}
