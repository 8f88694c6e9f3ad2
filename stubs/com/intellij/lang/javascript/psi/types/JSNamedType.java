// Stand-in for the host IDE's JavaScript types: only the members this code calls.
package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSRecordType;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.resolve.JSClassResolver;
import com.intellij.lang.javascript.psi.types.evaluable.JSTypeWithDeclarations;
import com.intellij.psi.PsiElement;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

/** A type named by a (qualified) name; it resolves to the declarations of that name. */
public class JSNamedType extends JSTypeImpl implements JSResolvableType, JSTypeWithDeclarations {
  private final String myName;

  public JSNamedType(String name, JSTypeSource source) {
    super(source);
    myName = name;
  }

  @Override
  public String getTypeText() {
    return myName;
  }

  public static boolean isNamedTypeWithName(JSType type, String name) {
    return type instanceof JSNamedType && ((JSNamedType)type).myName.equals(name);
  }

  public static boolean isNamedTypeWithNames(JSType type, Set<String> names) {
    return type instanceof JSNamedType && names.contains(((JSNamedType)type).myName);
  }

  @Override
  public Collection<PsiElement> getDeclarations() {
    PsiElement element = mySource.getSourceElement();
    if (element == null) return List.of();
    return new ArrayList<>(JSClassResolver.getInstance().findElementsByQName(myName, null, element.getProject()));
  }

  @Override
  public JSResolvedTypeInfo resolveType() {
    return new JSResolvedTypeInfo(getDeclarations());
  }

  /**
   * Only the fields of the first class declaration are taken, through the stub parser, so methods
   * and inherited members are left out, unlike the IDE's record types, which include them.
   */
  @Override
  public JSRecordType asRecordType() {
    for (PsiElement declaration : getDeclarations()) {
      if (declaration instanceof JSClass) return TypeScriptTypeParser.buildTypeFromClass((JSClass)declaration, false);
    }
    return super.asRecordType();
  }
}
