/*
 * Creates a React component from a JSX literal that is given in advance, instead of one taken from
 * the editor selection. The expression, name and component type are fixed at construction, so the
 * source and settings overrides return them without asking the editor or the user. Props come from
 * the tag's attributes, except key, plus a children prop when the tag has children. After the
 * declarations are inserted, TypeScript files get a ReactNode import if children uses that type,
 * and the result is reformatted only when insertion returned an element.
 */
package com.intellij.react.refactoring.extractComponent;

import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.frameworks.jsx.tsx.TypeScriptJSXComponentUtil;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSFunctionType;
import com.intellij.lang.javascript.psi.JSPsiElementBase;
import com.intellij.lang.javascript.psi.JSRecordType;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSXmlLiteralExpression;
import com.intellij.lang.javascript.psi.types.JSNamedType;
import com.intellij.lang.javascript.psi.types.JSNamedTypeFactory;
import com.intellij.lang.javascript.psi.types.JSRecordTypeImpl;
import com.intellij.lang.javascript.psi.types.JSTypeContext;
import com.intellij.lang.javascript.psi.types.JSTypeSourceFactory;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.xml.XmlTagChild;
import com.intellij.react.ReactBundle;

import java.util.ArrayList;
import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ReactCreateComponentHandler extends ReactExtractComponentHandlerBase {

  /**
   * These three values are fixed at construction; getSourceExpression and getUserSettings return
   * them unchanged on every call.
   */
  @NotNull private final JSXmlLiteralExpression myExpression;
  @NotNull private final String myComponentName;
  @NotNull private final ComponentType myComponentType;

  public ReactCreateComponentHandler(@NotNull JSXmlLiteralExpression expression,
                                     @NotNull String componentName,
                                     @NotNull ComponentType componentType) {
    myExpression = expression;
    myComponentName = componentName;
    myComponentType = componentType;
  }

  @Override
  protected void doRefactoring(@NotNull Editor editor,
                               @NotNull Pair<? extends JSExpression, TextRange> sourceDescriptor,
                               @NotNull PsiElement anchor,
                               @NotNull String componentText,
                               @NotNull ComponentToExtract component) {
    // Imports are added after the declarations and checked against the final prop list; a null
    // result from addDeclarations skips reformatting but not the imports.
    PsiElement addedComponent = addDeclarations(component, editor, anchor, componentText);
    addRequiredImports(sourceDescriptor.first, component);
    if (addedComponent != null) {
      reformatResult(editor, anchor, addedComponent);
    }
  }

  @Nullable
  @Override
  protected Pair<JSXmlLiteralExpression, TextRange> getSourceExpression(@NotNull Editor editor, @NotNull PsiFile file) {
    // The second element is null, so the whole JSX literal is the source and no text range narrows
    // it.
    return Pair.create(myExpression, null);
  }

  @NotNull
  @Override
  protected Pair<Collection<Prop>, String> buildPropsAndComponentBody(@NotNull Pair<JSXmlLiteralExpression, TextRange> expressionDescriptor,
                                                                      @Nullable JSPsiElementBase sourceComponent,
                                                                      @NotNull PsiElement introductionScope,
                                                                      @NotNull ComponentType componentType) {
    Collection<Prop> props = new ArrayList<>();
    JSXmlLiteralExpression sourceExpression = expressionDescriptor.first;
    // The record type is built from the tag's attributes, and each of its properties becomes a
    // prop with that property's JS type.
    JSRecordTypeImpl recordType = TypeScriptJSXComponentUtil.createRecordTypeFromTag(sourceExpression, sourceExpression);
    for (JSRecordType.PropertySignature property : recordType.getProperties()) {
      String propName = property.getMemberName();
      // React consumes key itself and never passes it to the component, so it does not become a
      // prop.
      if (propName.equals("key")) continue;
      props.add(new Prop(propName, property.getJSType(), null));
    }
    XmlTagChild[] children = sourceExpression.getValue().getChildren();
    if (children.length > 0) {
      Prop prop = null;
      // A lone child is checked for a function-typed expression, as in a render prop such as
      // <Foo>{x => x}</Foo>; children then keeps that function type.
      if (children.length == 1) {
        XmlTagChild child = children[0];
        JSExpression expression = PsiTreeUtil.findChildOfType(child, JSExpression.class);
        JSType type = getUsableExpressionType(expression, sourceExpression);
        if (type instanceof JSFunctionType) {
          prop = new Prop("children", type, null);
        }
      }
      // This covers several children, or one child with no function type, such as plain text or a
      // nested tag; children is then typed as the named type ReactNode.
      if (prop == null) {
        JSType nodeType =
          JSNamedTypeFactory.createType("ReactNode", JSTypeSourceFactory.createTypeSource(sourceExpression, true), JSTypeContext.STATIC);
        prop = new Prop("children", nodeType, null);
      }
      props.add(prop);
    }
    // The component body text is the literal null; the tag's children are not copied into the new
    // component.
    return Pair.create(props, "null");
  }

  private static void addRequiredImports(@NotNull PsiElement context, @NotNull ComponentToExtract component) {
    // Only TypeScript output writes the ReactNode type, so the import is added only there and only
    // when the children prop built above uses it.
    boolean isReactNodeUsed = DialectDetector.isTypeScript(context)
                              && component.props.stream().anyMatch(it -> it.name.equals("children") && JSNamedType.isNamedTypeWithName(it.type, "ReactNode"));
    if (isReactNodeUsed) {
      importNamedElementIfNeeded("ReactNode", context, "react");
    }
  }

  @Nullable
  @Override
  protected Pair<String, ComponentType> getUserSettings(@NotNull JSElement introductionScope, @NotNull DataContext dataContext) {
    // The name and type given to the constructor are returned directly, so no dialog is shown.
    return Pair.create(myComponentName, myComponentType);
  }

  @Override
  protected String getRefactoringTitle() {
    return ReactBundle.message("refactoring.create.react.component.title");
  }
}
