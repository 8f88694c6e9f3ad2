/*
 * Supplies a completion filter that, in JSX places, keeps only candidate elements that could
 * plausibly be React components. forPlace hands out one shared filter whose whole check is
 * isReactComponent, which dispatches on the kind of element. Variables and properties are judged
 * by initializer, then declared or inferred type, then function signature. Calls are judged by
 * React factory calls, an indexed default name or their type, functions by name, and classes by
 * their extends list and then their hierarchy. Unrecognized kinds are accepted, so the filter only
 * rejects what it can rule out.
 */
package com.intellij.react;

import com.intellij.lang.ecmascript6.psi.ES6ImportExportDeclarationPart;
import com.intellij.lang.ecmascript6.psi.JSExportAssignment;
import com.intellij.lang.javascript.ecmascript6.TypeScriptUtil;
import com.intellij.lang.javascript.frameworks.jsx.references.JSXResolveUtil;
import com.intellij.lang.javascript.frameworks.react.ReactUtil;
import com.intellij.lang.javascript.psi.JSCallExpression;
import com.intellij.lang.javascript.psi.JSDefinitionExpression;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSFieldVariable;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSFunctionItem;
import com.intellij.lang.javascript.psi.JSFunctionType;
import com.intellij.lang.javascript.psi.JSInitializerOwner;
import com.intellij.lang.javascript.psi.JSNamedElement;
import com.intellij.lang.javascript.psi.JSParameterItem;
import com.intellij.lang.javascript.psi.JSProperty;
import com.intellij.lang.javascript.psi.JSPsiElementBase;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeDeclarationOwner;
import com.intellij.lang.javascript.psi.JSTypeOwner;
import com.intellij.lang.javascript.psi.JSXmlLiteralExpression;
import com.intellij.lang.javascript.psi.ecma6.JSTypeDeclaration;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptCompileTimeType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptImportStatement;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptModule;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptSingleType;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.resolve.JSCompletionPlaceFilter;
import com.intellij.lang.javascript.psi.resolve.JSCompletionPlaceFilterProvider;
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil;
import com.intellij.lang.javascript.psi.stubs.JSElementIndexingData;
import com.intellij.lang.javascript.psi.types.JSGenericTypeImpl;
import com.intellij.lang.javascript.psi.types.JSNamedType;
import com.intellij.lang.javascript.psi.types.JSSpecialNamedTypeImpl;
import com.intellij.lang.javascript.psi.types.JSTypeContext;
import com.intellij.lang.javascript.psi.types.JSTypeSource;
import com.intellij.lang.javascript.psi.types.JSTypeSubstitutor;
import com.intellij.lang.javascript.psi.types.JSWidenType;
import com.intellij.lang.javascript.psi.types.primitives.JSPrimitiveType;
import com.intellij.lang.javascript.psi.types.primitives.JSStringType;
import com.intellij.lang.javascript.psi.types.primitives.JSVoidType;
import com.intellij.lang.javascript.psi.util.JSClassUtils;
import com.intellij.psi.PsiElement;
import com.intellij.util.ThreeState;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ReactFilterProvider implements JSCompletionPlaceFilterProvider {

  /**
   * Shared by every JSX place; it holds no state, so one instance is reused across completions.
   */
  private static final JSCompletionPlaceFilter REACT_COMPLETION_FILTER =
    new JSCompletionPlaceFilter() {
      @Override
      public boolean isAcceptable(@NotNull final JSPsiElementBase element) {
        return isReactComponent(element);
      }
    };

  @Nullable
  @Override
  public JSCompletionPlaceFilter forPlace(@NotNull PsiElement place) {
    // Outside a JSX context no filter is returned, so completion elsewhere is not narrowed by
    // these React rules.
    return JSXResolveUtil.isJSXContextPlace(place) ? REACT_COMPLETION_FILTER : null;
  }

  @Nullable
  protected static JSExpression getInitializer(@Nullable PsiElement clazz) {
    // Only elements that own an initializer have one; the stub-aware getter lets this work on
    // indexed elements too.
    if (clazz instanceof JSInitializerOwner) {
      return ((JSInitializerOwner)clazz).getInitializerOrStub();
    }
    return null;
  }

  /**
   * Returns false only when the type resolves to a primitive other than string. A null or unknown
   * type, or a declaration that is not a single named type, stays acceptable. For example, an
   * annotation `number` maps to a primitive and is rejected, while `string` is kept. A widened
   * type is first unwrapped to its original type.
   */
  protected static boolean isCompatibleComponentType(@Nullable Object typeDeclarationOrJSType) {
    if (typeDeclarationOrJSType == null) {
      return true;
    }
    if (typeDeclarationOrJSType instanceof JSWidenType) {
      final JSWidenType t = (JSWidenType)typeDeclarationOrJSType;
      typeDeclarationOrJSType = t.getOriginalType();
    }
    final JSType type = typeDeclarationOrJSType instanceof JSType ? (JSType)typeDeclarationOrJSType :
                        typeDeclarationOrJSType instanceof JSTypeDeclaration ? getPrimitiveType((JSTypeDeclaration)typeDeclarationOrJSType) : null;
    return !(type instanceof JSPrimitiveType) || type instanceof JSStringType;
  }

  @Nullable
  private static JSType getPrimitiveType(@NotNull JSTypeDeclaration typeDeclaration) {
    // Only single named type declarations are mapped, by looking up their qualified name as a
    // special built-in type; anything else yields null.
    if (typeDeclaration instanceof TypeScriptSingleType) {
      final TypeScriptSingleType s = (TypeScriptSingleType)typeDeclaration;
      final String name = s.getQualifiedTypeName();
      if (name == null) return null;
      return JSSpecialNamedTypeImpl.getSpecialType(name, JSTypeSource.EMPTY_TS_EXPLICITLY_DECLARED, JSTypeContext.INSTANCE, false);
    }
    return null;
  }

  public static boolean isReactComponent(@Nullable PsiElement candidate) {
    if (candidate == null) {
      return false;
    }
    // Variable-like candidates are tested from the most direct evidence to the weakest: JSX
    // initializer, factory call, component type name, function signature, then type compatibility.
    if (candidate instanceof JSFieldVariable || candidate instanceof JSDefinitionExpression || candidate instanceof JSProperty) {
      final JSExpression initializer = getInitializer(candidate);
      if (initializer instanceof JSXmlLiteralExpression) {
        return true;
      }
      if (ReactUtil.isReactComponentCall(initializer)) {
        return true;
      }
      // An explicit type annotation takes priority; the inferred JS type is computed only when no
      // annotation exists, so at most one of the two is non-null.
      JSTypeDeclaration typeDeclaration =
        candidate instanceof JSTypeDeclarationOwner && ((JSTypeDeclarationOwner)candidate).getTypeElement() instanceof JSTypeDeclaration ? (JSTypeDeclaration)((JSTypeDeclarationOwner)candidate).getTypeElement() : null;
      JSType type = typeDeclaration == null ? ((JSTypeOwner)candidate).getJSType() : null;

      // Both overloads are null-tolerant, so whichever of the two is missing simply does not
      // match.
      if (isReactComponentTypeName(typeDeclaration) || isReactComponentTypeName(type)) {
        return true;
      }

      // The function shape is taken from an arrow or function initializer first, then a
      // function-type annotation, then the source of an inferred function type.
      JSFunctionItem functionItem = initializer instanceof JSFunction ? (JSFunction)initializer : null;
      if (functionItem == null && typeDeclaration instanceof JSFunctionItem) {
        functionItem = (JSFunctionItem)typeDeclaration;
      }

      if (functionItem == null && type instanceof JSFunctionType) {
        functionItem = ((JSFunctionType)type).getSourceFunctionItem();
      }

      // The signature check decides only for component-style names; otherwise control falls
      // through to the general type check below.
      if (functionItem != null && JSXResolveUtil.isComponentName(((JSNamedElement)candidate).getName())) {
        return isFunctionComponentBySignature(functionItem);
      }
      return isCompatibleComponentType(typeDeclaration != null ? typeDeclaration : type);
    }
    else if (candidate instanceof JSCallExpression) {
      // The indexed default name is consulted only when the call is not itself a React component
      // factory call.
      if (ReactUtil.isReactComponentCall((JSCallExpression)candidate)) return true;
      final String name = resolveCallComponentName((JSCallExpression)candidate);
      if (name != null) {
        return JSXResolveUtil.isComponentName(name);
      }
      // With no indexed name, the call's expression type decides, and an unknown type is accepted.
      final JSType type = JSResolveUtil.getExpressionJSType((JSExpression)candidate);
      return isCompatibleComponentType(type);
    }
    else if (candidate instanceof ES6ImportExportDeclarationPart
             || candidate instanceof TypeScriptImportStatement
             || candidate instanceof JSExportAssignment) {
      // Import and export parts are accepted without resolving what they point to.
      return true;
    }
    else if (candidate instanceof TypeScriptModule) {
      // Namespaces and modules cannot be rendered as JSX tags, so they are always rejected.
      return false;
    }
    else if (candidate instanceof JSFunction) {
      final JSFunction function = (JSFunction)candidate;
      // An anonymous default-exported function is accepted; any other function must have a
      // component-style name.
      return (function.getName() == null && function.isExportedWithDefault()) || JSXResolveUtil.isComponentName(function.getName());
    }
    else if (candidate instanceof JSClass) {
      return isReactClassComponent((JSClass)candidate);
    }
    return true;
  }

  public static boolean isReactClassComponent(JSClass jsClass) {
    // Compile-time-only classes are excluded before the extends list is examined.
    if (jsClass instanceof TypeScriptCompileTimeType) return false;
    final ThreeState hasReactBaseClass = ReactFilterProvider.isAcceptableClassComponent(jsClass);
    return switch (hasReactBaseClass) {
      case YES -> true;
      case NO -> false;
      // UNSURE means the class extends something not recognized directly, so its ancestors are
      // walked, matching exact component base names.
      case UNSURE -> ReactFilterProvider.checkClassHierarchyHasComponent(jsClass, true);
    };
  }

  public static boolean isReactComponentTypeName(@Nullable JSTypeDeclaration type) {
    if (type instanceof TypeScriptSingleType) {
      final TypeScriptSingleType s = (TypeScriptSingleType)type;
      final String name = s.getQualifiedTypeName();
      // The name is checked against the plain and the React-prefixed sets, so both an unqualified
      // name and its React-prefixed form can match.
      return ReactUtil.REACT_SINGLE_VARIANT_COMPONENT_NAMES.contains(name) ||
             ReactUtil.REACT_SINGLE_VARIANT_COMPONENT_NAMES_WITH_REACT_PREFIX.contains(name);
    }
    return false;
  }

  public static boolean isReactComponentTypeName(@Nullable JSType type) {
    if (type == null) return false;
    // A generic instantiation is reduced to its base type, so a parameterized component type is
    // matched by its base name.
    if (type instanceof JSGenericTypeImpl) {
      type = ((JSGenericTypeImpl)type).getType();
    }
    return JSNamedType.isNamedTypeWithNames(type, ReactUtil.REACT_SINGLE_VARIANT_COMPONENT_NAMES) ||
           JSNamedType.isNamedTypeWithNames(type, ReactUtil.REACT_SINGLE_VARIANT_COMPONENT_NAMES_WITH_REACT_PREFIX);
  }

  @Nullable
  public static String resolveCallComponentName(@NotNull JSCallExpression result) {
    final JSElementIndexingData data = result.getIndexingData();
    if (data != null) {
      final Map<String,String> strings = data.getUserStrings();
      // The name comes from a user string stored in the call's indexing data; an absent key gives
      // null.
      if (strings != null) return strings.get("alt.default.name");
    }
    return null;
  }

  @NotNull
  public static ThreeState isAcceptableClassComponent(@NotNull JSClass jsClass) {
    // Interfaces and classes without an extends list are definitely not class components.
    if (!jsClass.isInterface() && jsClass.getExtendsList() != null) {
      String[] texts = jsClass.getExtendsList().getReferenceTexts();
      for (String text : texts) {
        // Any base qualified with "React." counts at once, without checking the member name.
        if (text.startsWith("React.")) {
          return ThreeState.YES;
        }

        // Strips a qualifier so that "Lib.PureComponent" becomes "PureComponent"; a leading or
        // trailing dot leaves the text unchanged.
        int index = text.lastIndexOf(".");
        if (index > 0 && text.length() > index + 1) {
          text = text.substring(index + 1);
        }
        if (ReactUtil.REACT_COMPONENT_NAMES.contains(text)) {
          return ThreeState.YES;
        }
      }
      // Nothing in the extends list matched, but an indirect ancestor still might.
      return ThreeState.UNSURE;
    }
    return ThreeState.NO;
  }

  public static boolean isFunctionComponentBySignature(@NotNull JSFunctionItem element) {
    JSType type = element.getReturnType();
    // A primitive or void return rules the function out; a null, unknown return type does not.
    if (type instanceof JSPrimitiveType || type instanceof JSVoidType) return false;
    final JSParameterItem[] parameters = element.getParameters();
    // A component receives props and at most one further argument, so three or more parameters
    // reject it.
    return parameters.length <= 2;
  }

  public static boolean checkClassHierarchyHasComponent(@NotNull final JSClass jsClass, final boolean strict) {
    // the processor returns false (stopping the walk) once a component base class is found
    final TypeScriptUtil.JSClassHierarchyProcessor processor = (@NotNull JSClass parentCandidate, @NotNull JSTypeSubstitutor typeSubstitutor, boolean fromImplements) -> {
      final String parentCandidateName = parentCandidate.getName();
      // Strict mode needs an exact match in the component name set; lenient mode accepts any
      // ancestor whose name contains "Component". Unnamed ancestors never stop the walk.
      return strict ? parentCandidateName == null || !ReactUtil.REACT_COMPONENT_NAMES.contains(parentCandidateName)
                    : parentCandidateName == null || !parentCandidateName.contains("Component");
    };
    // The hierarchy walk reports false when the processor stopped it, which here means a component
    // ancestor was found, hence the negation.
    return !JSClassUtils.processClassesInHierarchy(jsClass, false, processor);
  }
}
