// Stand-in for the host IDE's JavaScript index: only the members this code calls.
package com.intellij.lang.javascript.psi.stubs.impl;

import com.intellij.lang.javascript.psi.JSQualifiedName;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeList;
import com.intellij.lang.javascript.psi.impl.JSPsiTreeElement;
import com.intellij.lang.javascript.psi.stubs.JSImplicitElement;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

import java.util.Objects;

/** An implicit element: name, namespace, kind and type, declared by the element it was indexed from. */
public class JSImplicitElementImpl extends JSPsiTreeElement implements JSImplicitElement {
  private final JSQualifiedName myNamespace;
  private final Type myType;
  private final JSType myJSType;
  private final boolean myOptional;
  private final PsiElement myProvider;

  public static class Builder {
    private final String myName;
    private JSQualifiedName myNamespace;
    private final PsiElement myProvider;
    private Type myType = Type.Variable;
    private JSType myJSType;
    private boolean myOptional;

    public Builder(String name, PsiElement provider) {
      myName = name;
      myProvider = provider;
    }

    public Builder(JSQualifiedName name, PsiElement provider) {
      this(name.getName(), provider);
      myNamespace = name.getParent();
    }

    public Builder setNamespace(JSQualifiedName namespace) {
      myNamespace = namespace;
      return this;
    }

    /**
     * The access type is ignored in this stub, unlike the IDE's builder, which stores it on the
     * element it builds.
     */
    public Builder setAccessType(JSAttributeList.AccessType accessType) {
      return this;
    }

    public Builder setType(Type type) {
      myType = type;
      return this;
    }

    public Builder setJSType(JSType type) {
      myJSType = type;
      return this;
    }

    public Builder setOptional(boolean optional) {
      myOptional = optional;
      return this;
    }

    public JSImplicitElementImpl toImplicitElement() {
      return new JSImplicitElementImpl(this);
    }
  }

  protected JSImplicitElementImpl(Builder builder) {
    super("");
    myName = builder.myName;
    myNamespace = builder.myNamespace;
    myType = builder.myType;
    myJSType = builder.myJSType;
    myOptional = builder.myOptional;
    myProvider = builder.myProvider;
  }

  public boolean isOptional() {
    return myOptional;
  }

  @Override
  public JSQualifiedName getNamespace() {
    return myNamespace;
  }

  @Override
  public Type getType() {
    return myType;
  }

  @Override
  public JSType getJSType() {
    return myJSType;
  }

  @Override
  public PsiElement getParent() {
    return myProvider;
  }

  @Override
  public PsiFile getContainingFile() {
    return myProvider == null ? null : myProvider.getContainingFile();
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof JSImplicitElementImpl other && Objects.equals(getQualifiedName(), other.getQualifiedName()) &&
           myProvider == other.myProvider && myType == other.myType;
  }

  @Override
  public int hashCode() {
    return Objects.hash(getQualifiedName(), myType);
  }

  @Override
  public String toString() {
    return "JSImplicitElement:" + getQualifiedName();
  }
}
