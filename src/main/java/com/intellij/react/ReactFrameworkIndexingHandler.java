/*
 * Teaches the JavaScript indexer and type evaluator about React component patterns. During
 * indexing, component-creating calls, ES6 classes that extend a React-like base with type
 * arguments, and properties found under a propTypes namespace or holding PropTypes.* values each
 * produce implicit elements: component classes, props/state members and props.<name> entries. When
 * types are evaluated in JSX files that are not TypeScript, resolved component parameters, props
 * fields and implicit props/state elements get types from the indexed props namespace or from the
 * class's generic arguments. Stub and namespace hooks make export-default calls, forwardRef calls
 * and PropTypes.shape arguments visible to this machinery.
 */
package com.intellij.react;

import com.intellij.lang.ASTNode;
import com.intellij.lang.ecmascript6.ES6StubElementTypes;
import com.intellij.lang.ecmascript6.psi.ES6Class;
import com.intellij.lang.ecmascript6.psi.JSExportAssignment;
import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.JSElementTypes;
import com.intellij.lang.javascript.documentation.JSDocumentationUtils;
import com.intellij.lang.javascript.frameworks.jsx.references.JSXResolveUtil;
import com.intellij.lang.javascript.frameworks.react.ReactUtil;
import com.intellij.lang.javascript.index.FrameworkIndexingHandler;
import com.intellij.lang.javascript.index.JSSymbolUtil;
import com.intellij.lang.javascript.psi.JSArgumentList;
import com.intellij.lang.javascript.psi.JSAssignmentExpression;
import com.intellij.lang.javascript.psi.JSCallExpression;
import com.intellij.lang.javascript.psi.JSDestructuringParameter;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSElementBase;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSField;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSNamespace;
import com.intellij.lang.javascript.psi.JSObjectLiteralExpression;
import com.intellij.lang.javascript.psi.JSParameterListElement;
import com.intellij.lang.javascript.psi.JSProperty;
import com.intellij.lang.javascript.psi.JSQualifiedName;
import com.intellij.lang.javascript.psi.JSQualifiedNameImpl;
import com.intellij.lang.javascript.psi.JSRecordType;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.lang.javascript.psi.ecma6.JSTypeDeclaration;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeList;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.ecmal4.JSQualifiedNamedElement;
import com.intellij.lang.javascript.psi.ecmal4.JSReferenceList;
import com.intellij.lang.javascript.psi.ecmal4.JSReferenceListMember;
import com.intellij.lang.javascript.psi.resolve.JSClassResolver;
import com.intellij.lang.javascript.psi.resolve.JSEvaluateContext;
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil;
import com.intellij.lang.javascript.psi.resolve.JSTypeEvaluator;
import com.intellij.lang.javascript.psi.stubs.JSElementIndexingData;
import com.intellij.lang.javascript.psi.stubs.JSImplicitElement;
import com.intellij.lang.javascript.psi.stubs.impl.JSElementIndexingDataImpl;
import com.intellij.lang.javascript.psi.stubs.impl.JSImplicitElementImpl;
import com.intellij.lang.javascript.psi.types.JSContext;
import com.intellij.lang.javascript.psi.types.JSNamedTypeFactory;
import com.intellij.lang.javascript.psi.types.JSNotARecordType;
import com.intellij.lang.javascript.psi.types.JSTypeContext;
import com.intellij.lang.javascript.psi.types.JSTypeSource;
import com.intellij.lang.javascript.psi.types.JSTypeSourceFactory;
import com.intellij.lang.javascript.psi.util.JSDestructuringContext;
import com.intellij.lang.javascript.psi.util.JSDestructuringUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ArrayUtil;
import com.intellij.util.ObjectUtils;
import com.intellij.util.ThreeState;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ReactFrameworkIndexingHandler extends FrameworkIndexingHandler {
  /**
   * JS type name given to the implicit class elements that addClassFromVariable creates for
   * component-creating calls.
   */
  public static final String REACT_COMPOSITE_COMPONENT = "ReactCompositeComponent";
  /**
   * Context name that addContextNames adds when the context sits inside a component call or in an
   * ES6 class with propTypes.
   */
  public static final String REACT_COMPONENT = "ReactComponent";

  @Override
  public void processCallExpression(@NotNull JSCallExpression callExpression, @NotNull JSElementIndexingData outData) {
    // This check is independent of the component-call check below, so one call can both record an
    // export alias and register a component class.
    if (callExpression.getContext() instanceof JSExportAssignment) {
      processExportAssignmentCall(callExpression, outData);
    }
    if (!ReactUtil.isReactComponentCall(callExpression)) {
      return;
    }
    addClassFromVariable(callExpression, outData);
  }

  /**
   * Scans each argument of an export-default call, unwrapping one nested call to its first
   * argument. For example, in export default f(g(Foo)), the argument g(Foo) becomes Foo; an
   * unqualified Foo that passes isComponentName is stored as a user string under the key
   * "alt.default.name".
   */
  private void processExportAssignmentCall(@NotNull JSCallExpression callExpression,
                                                  @NotNull JSElementIndexingData outData) {
    JSExpression[] arguments = callExpression.getArguments();
    for (JSExpression argument : arguments) {
      if (argument instanceof JSCallExpression) {
        JSCallExpression call = (JSCallExpression)argument;
        JSExpression[] subArguments = call.getArguments();
        // A nested call with no arguments keeps the call itself, which then fails the reference
        // check and is skipped.
        if (subArguments.length > 0) {
          argument = subArguments[0];
        }
      }
      if (argument instanceof JSReferenceExpression) {
        JSReferenceExpression ref = (JSReferenceExpression)argument;
        JSExpression qualifier = ref.getQualifier();
        // Qualified references such as a.Foo are ignored; only bare names are recorded.
        if (qualifier == null) {
          String name = ref.getReferenceName();
          if (JSXResolveUtil.isComponentName(name)) {
            putUserString(outData, name);
          }
        }
      }
    }
  }

  @Nullable
  @Override
  public JSElementIndexingDataImpl processClass(@NotNull JSClass jsClass, @Nullable JSElementIndexingDataImpl data) {
    if (jsClass instanceof ES6Class) {
      String name = jsClass.getQualifiedName();
      if (name != null) {
        final JSReferenceList list = jsClass.getExtendsList();
        if (list != null) {
          for (JSReferenceListMember member : list.getMembers()) {
            String text = member.getReferenceText();
            JSTypeDeclaration[] arguments = member.getTypeArguments();
            if (text != null && ReactPropTypesUtil.isPossibleReactClassName(text) && arguments.length > 0) {
              JSImplicitElementImpl.Builder clazz = buildClassProperty(jsClass, name, "props");
              // The incoming data may be null, so it is created only when an element is actually
              // added.
              if (data == null) {
                data = new JSElementIndexingDataImpl();
              }
              data.addImplicitElement(clazz.toImplicitElement());
              if (arguments.length > 1) {
                data.addImplicitElement(buildClassProperty(jsClass, name, "state").toImplicitElement());
              }
              return data;
            }
          }
        }
      }
    }
    // Reached for non-ES6 classes, classes without a qualified name, and extends lists with no
    // qualifying member.
    return super.processClass(jsClass, data);
  }

  /**
   * Builds a public implicit property in the namespace parsed from parentQualifier; a qualifier of
   * a.Foo with name props yields the member a.Foo.props.
   */
  @NotNull
  private static JSImplicitElementImpl.Builder buildClassProperty(@NotNull JSClass jsClass,
                                                                  @NotNull String parentQualifier, @NotNull String name) {
    return new JSImplicitElementImpl.Builder(name, jsClass).
      setNamespace(JSQualifiedNameImpl.fromQualifiedName(parentQualifier)).
      setAccessType(JSAttributeList.AccessType.PUBLIC).
      setType(JSImplicitElement.Type.Property);
  }

  /**
   * Names the component after the nearest enclosing variable, or else after the definition
   * expression of the nearest enclosing assignment. For var Foo = createClass(...), this adds an
   * implicit class Foo in Foo's namespace, typed as REACT_COMPOSITE_COMPONENT.
   */
  private static void addClassFromVariable(JSCallExpression callExpression, @NotNull JSElementIndexingData outData) {
    JSQualifiedNamedElement parentOfType =
      PsiTreeUtil.getParentOfType(callExpression, JSVariable.class);

    if (parentOfType == null) {
      JSAssignmentExpression assignment = (JSAssignmentExpression)PsiTreeUtil
        .getParentOfType(callExpression, JSAssignmentExpression.class);
      parentOfType = (JSQualifiedNamedElement)(assignment != null ? assignment.getDefinitionExpression() : null);
    }

    if (parentOfType != null) {
      String name = parentOfType.getName();
      if (name == null) return;
      // Skipped when documentation utilities already classify the element as a class or interface,
      // so no second class symbol is created.
      if (JSDocumentationUtils.isClassOrInterface(parentOfType) == JSElementBase.ClassOrInterface.NONE) {
        JSImplicitElementImpl.Builder clazz = new JSImplicitElementImpl.Builder(name, callExpression).
          setNamespace(parentOfType.getNamespace()).
          setType(JSImplicitElement.Type.Class).
          setJSType(JSNamedTypeFactory.createType(REACT_COMPOSITE_COMPONENT, JSTypeSource.EMPTY, JSContext.INSTANCE));

        outData.addImplicitElement(clazz.toImplicitElement());
      }
    }
  }

  @Override
  public void addContextNames(PsiElement context, List<String> names) {
    if (context == null) return;
    // Only the nearest enclosing call is tested; an outer component call around an inner ordinary
    // call does not count here.
    JSCallExpression call = PsiTreeUtil.getParentOfType(context, JSCallExpression.class);
    if (call != null && ReactUtil.isReactComponentCall(call)) {
      names.add(REACT_COMPONENT);
    }
    if (hasPropTypes(context)) {
      names.add(REACT_COMPONENT);
    }
  }

  @Nullable
  @Override
  public JSElementIndexingData processAnyProperty(@NotNull JSProperty property, @Nullable JSElementIndexingData outData) {
    String name = property.getName();
    if (name == null) {
      return outData;
    }

    JSQualifiedName namespace = property.getJSNamespace().getQualifiedName();
    JSQualifiedName propsPrefix = namespace;
    JSQualifiedName propsSuffix = null;
    int suffixLength = 0;

    while (propsPrefix != null && !"propTypes".equals(propsPrefix.getName())) {
      propsPrefix = propsPrefix.getParent();
      suffixLength++;
    }

    // When the property sits directly in a propTypes namespace, suffixLength is 0 and propsSuffix
    // stays null.
    if (propsPrefix != null && suffixLength > 0) {
      List<String> components = namespace.toComponents();
      propsSuffix = JSQualifiedNameImpl.fromComponents(components.subList(components.size() - suffixLength, components.size()));
    }

    boolean isPropTypesNamespace = propsPrefix != null;
    if (isPropTypesNamespace || shouldCreateImplicitElement(property)) {
      // The props namespace is attached to the owner of propTypes, for example Foo for
      // Foo.propTypes.
      @Nullable JSQualifiedName parent = isPropTypesNamespace ? propsPrefix.getParent() : null;

      if (outData == null) {
        outData = new JSElementIndexingDataImpl();
      }

      JSQualifiedNameImpl props = JSQualifiedNameImpl.create("props", parent);
      JSQualifiedName prop = JSQualifiedNameImpl.create(name, JSQualifiedNameImpl.concat(props, propsSuffix));
      JSImplicitElementImpl element = ReactPropTypesUtil.createImplicitReactPropsElement(property, prop);
      outData.addImplicitElement(element);

      PsiElement object = property.getParent();
      // The first property of the object literal also adds the shared props element, so one props
      // element is created per object literal rather than one per property.
      if (isPropTypesNamespace && object instanceof JSObjectLiteralExpression &&
          ((JSObjectLiteralExpression)object).getFirstProperty() == property) {
        JSImplicitElementImpl.Builder propsBuilder = new JSImplicitElementImpl.Builder(props, property).
          setJSType(JSNamedTypeFactory.createType(props.getQualifiedName(), JSTypeSource.EMPTY, JSContext.INSTANCE)).
          setType(JSImplicitElement.Type.Property);
        outData.addImplicitElement(propsBuilder.toImplicitElement());
      }

      // Makes sure the underlying property itself is also put into the symbol index, alongside the
      // implicit elements.
      outData.setAddUnderlyingElementToSymbolIndex(true);
    }

    return outData;
  }

  /**
   * Walks only the qualifier chain, not the value's own name. React.PropTypes.string.isRequired
   * matches once the walk reaches the PropTypes qualifier, while a bare PropTypes value does not
   * match.
   */
  private static boolean shouldCreateImplicitElement(@NotNull JSProperty property) {
    JSExpression value = property.getValue();
    if (value instanceof JSReferenceExpression) {
      // search for PropTypes.* in qualifier chain
      JSExpression qualifier = ((JSReferenceExpression)value).getQualifier();
      while (qualifier instanceof JSReferenceExpression) {
        if ("PropTypes".equals(((JSReferenceExpression)qualifier).getReferenceName())) {
          return true;
        }
        qualifier = ((JSReferenceExpression)qualifier).getQualifier();
      }
    }
    return false;
  }

  @Override
  public boolean addTypeFromResolveResult(@NotNull JSTypeEvaluator evaluator, @NotNull JSEvaluateContext context,
                                          @NotNull PsiElement result) {
    // All branches require a JSX dialect that is not TypeScript. The parameter and props-field
    // branches add extra types and return false; only the implicit props/state branch returns
    // true, and it does so only after a generic type is found.
    if (result instanceof JSElement && jsJSXWithoutTypeScript(context, result)) {
      if (result instanceof JSParameterListElement) {
        addParameterTypeFromResolveResult(evaluator, (JSParameterListElement) result);
      }
      else if (result instanceof JSField && "props".equals(((JSField)result).getName())) {
        // Uses the class enclosing the expression being evaluated, which must be accepted as a
        // class component (ThreeState.YES); its props namespace then comes from that class's
        // qualified name.
        JSClass jsClass = JSResolveUtil.getClassOfContext(context.getProcessedExpression());
        if (jsClass != null && ReactFilterProvider.isAcceptableClassComponent(jsClass) == ThreeState.YES) {
          JSNamespace propsType = getPropsTypeFromQualifiedName(result, jsClass);
          if (propsType != null) {
            evaluator.addAdditionalType(propsType);
          }
        }
      }
      else if (result instanceof JSImplicitElement) {
        String name = ((JSImplicitElement)result).getName();
        PsiElement parent = result.getParent();
        boolean isState = "state".equals(name);
        if (parent instanceof JSClass && (isState || "props".equals(name))) {
          // The parent class's generic arguments supply the type: the first argument for props,
          // the second when isState is true.
          JSType resultType = ReactPropTypesUtil.getClassComponentGenericType((JSClass)parent, isState);
          if (resultType != null) {
            JSRecordType recordType = resultType.asRecordType();
            // The record form is preferred; when it cannot be built (JSNotARecordType), the
            // original type is added unchanged.
            evaluator.addType(recordType instanceof JSNotARecordType ? resultType : recordType);
            return true;
          }
        }
      }
    }
    return false;
  }

  /**
   * Works only for functions with component names. The first parameter gets the namespace
   * <function>.props. For a name destructured from that first parameter, as in function Foo({a}),
   * the props type is narrowed through applyToOuterType to the part that a binds.
   */
  private static void addParameterTypeFromResolveResult(@NotNull JSTypeEvaluator evaluator, @NotNull JSParameterListElement result) {
    JSFunction function = result.getDeclaringFunction();
    if (function == null || !JSXResolveUtil.isComponentName(function.getName())) return;

    JSParameterListElement first = ArrayUtil.getFirstElement(function.getParameters());
    if (result == first) {
      JSNamespace propsType = getPropsTypeFromQualifiedName(result, function);
      if (propsType != null) {
        evaluator.addAdditionalType(propsType);
      }
    }
    else {
      PsiElement resultParent = result.getContext();
      // Parameters other than the first are considered only when they come from destructuring.
      if (!JSDestructuringUtil.isDestructuring(resultParent)) return;
      JSDestructuringContext destructuringContext = JSDestructuringContext.findDestructuringParents(result,
                                                                                                   JSDestructuringParameter.class::isInstance);
      if (destructuringContext.getOuterElement() == first) {
        JSType propsType = getPropsTypeFromQualifiedName(result, function);
        if (propsType != null) {
          propsType = destructuringContext.applyToOuterType(propsType);
          evaluator.addAdditionalType(propsType);
        }
      }
    }
  }

  private static boolean jsJSXWithoutTypeScript(@NotNull JSEvaluateContext context, @NotNull PsiElement result) {
    // Uses the target file when the context has one, and otherwise the resolved element, to decide
    // the dialect.
    PsiElement element = ObjectUtils.coalesce(context.targetFile, result);
    return DialectDetector.isJSX(element) && !DialectDetector.isTypeScript(element);
  }

  /**
   * Builds a static namespace <qualified name>.props, so class Foo maps to Foo.props, the same
   * prefix processAnyProperty gives props declared in Foo.propTypes. Returns null when the element
   * has no qualified name.
   */
  @Nullable
  private static JSNamespace getPropsTypeFromQualifiedName(@NotNull PsiElement result, @NotNull JSQualifiedNamedElement element) {
    JSQualifiedNameImpl qName = JSQualifiedNameImpl.fromQualifiedNamedElement(element);
    if (qName != null) {
      JSQualifiedNameImpl props = JSQualifiedNameImpl.create("props", qName);
      JSTypeSource source = JSTypeSourceFactory.createTypeSource(result, true);
      return JSNamedTypeFactory.createNamespace(props, source, JSTypeContext.STATIC, false);
    }
    return null;
  }

  @Override
  public boolean shouldCreateStubForCallExpression(@NotNull ASTNode node) {
    ASTNode parent = node.getTreeParent();
    // Default exports always get a stub, so processExportAssignmentCall can see their calls.
    // Otherwise a stub is made only when the callee is a reference whose last child reads
    // forwardRef, such as React.forwardRef(...).
    if (parent.getElementType() == ES6StubElementTypes.EXPORT_DEFAULT_ASSIGNMENT) {
      return true;
    }
    else {
      ASTNode methodExpression = node.getFirstChildNode();
      // A callee that is not a reference, as in f()(), gets no stub.
      if (methodExpression.getElementType() != JSElementTypes.REFERENCE_EXPRESSION) return false;
      ASTNode referencedNameElement = methodExpression.getLastChildNode();
      return referencedNameElement != null && StringUtil.equals(referencedNameElement.getChars(), "forwardRef");
    }
  }

  protected boolean hasPropTypes(PsiElement context) {
    // Looks only in the ES6 dialect, searching the enclosing class's qualified name plus
    // .propTypes, including implicit elements, within the resolve scope of the context.
    JSClass clazz = DialectDetector.isES6(context) ? PsiTreeUtil.getParentOfType(context, JSClass.class) : null;
    GlobalSearchScope scope = JSResolveUtil.getResolveScope(context);
    String name = clazz != null ? clazz.getQualifiedName() + "." + "propTypes" : null;
    Collection<?> propTypes = name != null ? JSClassResolver.getInstance().findElementsByQNameIncludingImplicit(name, scope) : Collections.emptyList();
    return !propTypes.isEmpty();
  }

  @Nullable
  @Override
  protected String getJSElementIndexingDataUserStringKey() {
    // The key under which processExportAssignmentCall stores the bare component names it finds in
    // export-default calls.
    return "alt.default.name";
  }

  @Nullable
  @Override
  public JSType getExportsInnerAliasType(@NotNull JSQualifiedName referenceName, @NotNull JSTypeSource typeSource) {
    // Maps the qualified name react to a static React namespace and reactDom to a static ReactDOM
    // namespace; any other name gives null.
    if (((JSQualifiedNameImpl)referenceName).matches("react")) {
      return JSNamedTypeFactory.createNamespace(JSQualifiedNameImpl.create("React", null), typeSource, JSTypeContext.STATIC, true);
    }
    if (((JSQualifiedNameImpl)referenceName).matches("reactDom")) {
      return JSNamedTypeFactory.createNamespace(JSQualifiedNameImpl.create("ReactDOM", null), typeSource, JSTypeContext.STATIC, true);
    }
    return null;
  }

  /**
   * Finds the namespace for an expression passed as an argument to {@code PropTypes.shape(...)}.
   */
  @Nullable
  @Override
  public JSNamespace findNamespace(@NotNull JSExpression expression, @Nullable Set<PsiElement> visited) {
    // The expression must be a direct argument: for PropTypes.shape({a: x}), the object literal's
    // parent is the argument list and that list's parent is the call.
    PsiElement argumentList = expression.getParent();
    if (!(argumentList instanceof JSArgumentList)) {
      return null;
    }

    PsiElement callExpression = argumentList.getParent();
    if (!(callExpression instanceof JSCallExpression)) {
      return null;
    }

    JSExpression methodExpression = ((JSCallExpression)callExpression).getMethodExpression();
    // The callee must match the PropTypes.shape name components before the namespace lookup is
    // delegated, together with the visited set.
    if (!JSSymbolUtil.isAccurateReferenceExpressionName(methodExpression, PROP_TYPES_SHAPE)) {
      return null;
    }

    return JSSymbolUtil.findNamespace((JSCallExpression)callExpression, visited);
  }

  /**
   * Name components compared against the callee in findNamespace.
   */
  private static final String[] PROP_TYPES_SHAPE = new String[]{"PropTypes", "shape"};
}
