/*
 * Works out which props a React component accepts, from two kinds of source: PropTypes objects
 * written in JavaScript, and static types such as class type arguments, function parameters, and
 * call or construct signatures. On the PropTypes path, resolveNamespacePropTypes finds the
 * declarations under the component's propTypes name and unwraps initializers, aliases and
 * single-return getters down to object literals. It then turns each property or spread into a prop
 * element, and processPropTypesExpression maps a validator expression to a type plus a required
 * flag. On the typed path, getPropsTypeFromPsiElementImpl picks a strategy by element kind and
 * returns candidate props types, which getGenericPropType narrows against a JSX tag's attributes
 * and getResultPropsFromPsiElement unions into one record. toPropType goes the other way,
 * rendering a type as PropTypes source text; every member is static and no state is kept between
 * calls.
 */
package com.intellij.react;

import com.intellij.codeInsight.completion.CompletionUtil;
import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.flow.psi.impl.FlowJSTypeCastImpl;
import com.intellij.lang.javascript.frameworks.jsx.tsx.TypeScriptJSXComponentUtil;
import com.intellij.lang.javascript.frameworks.react.ReactUtil;
import com.intellij.lang.javascript.psi.JSArrayLiteralExpression;
import com.intellij.lang.javascript.psi.JSCallExpression;
import com.intellij.lang.javascript.psi.JSDefinitionExpression;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSField;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSFunctionType;
import com.intellij.lang.javascript.psi.JSInitializerOwner;
import com.intellij.lang.javascript.psi.JSLiteralExpression;
import com.intellij.lang.javascript.psi.JSObjectLiteralExpression;
import com.intellij.lang.javascript.psi.JSParameterListElement;
import com.intellij.lang.javascript.psi.JSParameterTypeDecorator;
import com.intellij.lang.javascript.psi.JSProperty;
import com.intellij.lang.javascript.psi.JSPsiElementBase;
import com.intellij.lang.javascript.psi.JSQualifiedName;
import com.intellij.lang.javascript.psi.JSRecordType;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSSpreadExpression;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeUtils;
import com.intellij.lang.javascript.psi.ecma6.JSTypeDeclaration;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptFunction;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptInterface;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeAlias;
import com.intellij.lang.javascript.psi.ecma6.impl.JSLocalImplicitElementImpl;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.ecmal4.JSReferenceList;
import com.intellij.lang.javascript.psi.ecmal4.JSReferenceListMember;
import com.intellij.lang.javascript.psi.impl.JSPsiImplUtils;
import com.intellij.lang.javascript.psi.resolve.ES6QualifiedNameResolver;
import com.intellij.lang.javascript.psi.resolve.JSClassResolver;
import com.intellij.lang.javascript.psi.resolve.JSEvaluateContext;
import com.intellij.lang.javascript.psi.resolve.JSGenericTypesEvaluatorBase;
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil;
import com.intellij.lang.javascript.psi.resolve.JSTypeEvaluator;
import com.intellij.lang.javascript.psi.resolve.JSVariantRecordTypeConverter;
import com.intellij.lang.javascript.psi.stubs.JSElementIndexingData;
import com.intellij.lang.javascript.psi.stubs.JSImplicitElement;
import com.intellij.lang.javascript.psi.stubs.impl.JSImplicitElementImpl;
import com.intellij.lang.javascript.psi.types.JSAnyType;
import com.intellij.lang.javascript.psi.types.JSArrayType;
import com.intellij.lang.javascript.psi.types.JSArrayTypeImpl;
import com.intellij.lang.javascript.psi.types.JSCompositeTypeFactory;
import com.intellij.lang.javascript.psi.types.JSContext;
import com.intellij.lang.javascript.psi.types.JSGenericTypeImpl;
import com.intellij.lang.javascript.psi.types.JSIntersectionType;
import com.intellij.lang.javascript.psi.types.JSNamedType;
import com.intellij.lang.javascript.psi.types.JSNamedTypeFactory;
import com.intellij.lang.javascript.psi.types.JSPsiBasedTypeOfType;
import com.intellij.lang.javascript.psi.types.JSRecordTypeImpl;
import com.intellij.lang.javascript.psi.types.JSResolvableType;
import com.intellij.lang.javascript.psi.types.JSResolvedTypeInfo;
import com.intellij.lang.javascript.psi.types.JSTypeSource;
import com.intellij.lang.javascript.psi.types.JSTypeSourceFactory;
import com.intellij.lang.javascript.psi.types.JSTypeSubstitutor;
import com.intellij.lang.javascript.psi.types.JSUnionType;
import com.intellij.lang.javascript.psi.types.TypeScriptJSFunctionTypeImpl;
import com.intellij.lang.javascript.psi.types.TypeScriptTypeParser;
import com.intellij.lang.javascript.psi.types.evaluable.JSTypeWithDeclarations;
import com.intellij.lang.javascript.psi.types.primitives.JSBooleanType;
import com.intellij.lang.javascript.psi.types.primitives.JSNumberType;
import com.intellij.lang.javascript.psi.types.primitives.JSStringType;
import com.intellij.lang.javascript.psi.types.recordImpl.PropertySignatureImpl;
import com.intellij.lang.javascript.psi.types.typescript.TypeScriptGenericDeclarationTypeImpl;
import com.intellij.lang.javascript.psi.util.JSStubBasedPsiTreeUtil;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.RecursionManager;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.xml.XmlAttribute;
import com.intellij.psi.xml.XmlTag;
import com.intellij.util.ArrayUtil;
import com.intellij.util.CommonProcessors;
import com.intellij.util.SmartList;
import com.intellij.util.containers.ContainerUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ReactPropTypesUtil {

  /**
   * Member name that marks a validator as mandatory, as in `PropTypes.number.isRequired`;
   * processPropTypesExpression strips it from the expression and reports required as true.
   */
  public static final String PROPS_IS_REQUIRED_NAME = "isRequired";

  /**
   * Yields the prop elements declared by every propTypes object found for the component, with
   * duplicates removed by distinct() when several declarations lead to the same element.
   */
  @NotNull
  static Stream<JSPsiElementBase> resolveNamespacePropTypes(@NotNull ReactComponent reactComponent,
                                                            @NotNull GlobalSearchScope scope) {
    // Every `.props` occurrence in the component namespace becomes `.propTypes`, so a namespace
    // `Foo.props` is looked up as `Foo.propTypes`.
    String namespace = reactComponent.getNamespace().replace(".props", ".propTypes");

    // Collects all elements the resolver reports for that qualified name, implicit ones and local
    // members included, before any unwrapping.
    CommonProcessors.CollectProcessor<JSPsiElementBase> processor = new CommonProcessors.CollectProcessor<>();
    JSClassResolver.getInstance().processElementsByQNameIncludingImplicit(namespace, scope,
                                                                          JSClassResolver.IncludeLocalMembersOptions.ALL, processor);
    Collection<JSPsiElementBase> elements = processor.getResults();
    if (elements.isEmpty()) {
      return Stream.empty();
    }
    // Each found declaration may expand to many props, so results are flattened rather than mapped
    // one to one.
    return elements.stream()
      .flatMap(ReactPropTypesUtil::getPropTypesForNamespaceElement).distinct();
  }

  /**
   * Peels wrappers off each meaningful element in a fixed order: an initializer owner becomes its
   * initializer, then a definition expression becomes either the element its initializer reference
   * resolves to or its own initializer, then a getter with one return becomes that expression.
   * Only an object literal left at the end yields props, so the order lets a variable whose
   * initializer is an assignment chain reach the final literal.
   */
  @NotNull
  private static Stream<JSPsiElementBase> getPropTypesForNamespaceElement(@NotNull JSPsiElementBase element) {
    Collection<PsiElement> meaningfulElements = JSStubBasedPsiTreeUtil.calculateMeaningfulElements(element);
    return meaningfulElements.stream()
      .flatMap(meaningfulElement -> {
        if (meaningfulElement instanceof JSInitializerOwner) {
          JSExpression initializer = ((JSInitializerOwner)meaningfulElement).getInitializerOrStub();
          if (initializer != null){
            meaningfulElement = initializer;
          }
        }
        // `module.exports.propTypes = other.props = {...}` case
        if (meaningfulElement instanceof JSDefinitionExpression) {
          String reference = JSPsiImplUtils.getInitializerReference((JSDefinitionExpression)meaningfulElement);
          // A non-blank reference text is resolved by qualified name and only the first hit is
          // kept; if nothing resolves, the element becomes null, every later instanceof check
          // fails and the stream for this element is empty.
          if (!StringUtil.isEmptyOrSpaces(reference)) {
            Collection<PsiElement> elements =
              new ES6QualifiedNameResolver(meaningfulElement, true).resolveQualifiedName(reference);
            meaningfulElement = ContainerUtil.getFirstItem(elements);
          }
          else {
            JSExpression initializerOrStub = ((JSDefinitionExpression)meaningfulElement).getInitializerOrStub();
            if (initializerOrStub != null) { // `module.exports.propTypes = propTypesObj` case
              meaningfulElement = initializerOrStub;
            }
          }
        }
        // getter returning a single expression, e.g. `static get propTypes() { return {...} }`
        if (meaningfulElement instanceof JSFunction && ((JSFunction)meaningfulElement).isGetProperty()) {
          List<JSExpression> expressions = JSStubBasedPsiTreeUtil.findReturnedExpressions((JSFunction)meaningfulElement);
          // Getters with several return statements are left as they are, since no single literal
          // is known, and they then produce nothing.
          if (expressions.size() == 1) {
            meaningfulElement = ContainerUtil.getFirstItem(expressions);
          }
        }
        if (meaningfulElement instanceof JSObjectLiteralExpression) {
          return ReactPropTypesUtil.convertObjectLiteralToPropsType((JSObjectLiteralExpression)meaningfulElement);
        }
        return Stream.empty();
      });
  }

  /**
   * Walks the literal's entries in source order; a plain property adds one element, a spread adds
   * the properties of its expression's type, and any other kind of entry is skipped.
   */
  @NotNull
  private static Stream<JSPsiElementBase> convertObjectLiteralToPropsType(@NotNull JSObjectLiteralExpression expression) {
    JSElement[] properties = expression.getPropertiesIncludingSpreads();
    // An empty literal `{}` gives an empty stream without allocating a list.
    if (properties.length == 0) {
      return Stream.empty();
    }
    List<JSPsiElementBase> result = new SmartList<>();
    for (JSElement element : properties) {
      if (element instanceof JSProperty) {
        addSimpleProperty(result, (JSProperty)element);
      }
      else if (element instanceof JSSpreadExpression) {
        addSpreadProperties(result, (JSSpreadExpression)element);
      }
    }
    return result.stream();
  }

  /**
   * Reads the spread expression's type as a record and adds one element per property signature,
   * routing JSProperty sources through addSimpleProperty and adding other element sources
   * unchanged. Sources of any other kind are dropped.
   */
  private static void addSpreadProperties(@NotNull List<JSPsiElementBase> result,
                                          @NotNull JSSpreadExpression element) {
    PsiFile file = element.getContainingFile();
    if (file == null) {
      return;
    }
    JSType type = element.getInnerExpressionType();
    if (type == null) {
      return;
    }
    JSRecordType recordType = type.asRecordType();
    Collection<JSRecordType.PropertySignature> properties = recordType.getProperties();
    for (JSRecordType.PropertySignature member : properties) {
      PsiElement sourceElement = member.getMemberSource().getSingleElement();
      if (sourceElement instanceof JSProperty) {
        addSimpleProperty(result, (JSProperty)sourceElement);
      }
      else if (sourceElement instanceof JSPsiElementBase) {
        result.add((JSPsiElementBase)sourceElement);
      }
    }
    // Only when the record reports no properties but the type carries declarations are those
    // declarations unwrapped again as propTypes namespace elements.
    if (properties.isEmpty() && type instanceof JSTypeWithDeclarations) {
      // The recursion guard is keyed on this spread element, so a literal that reaches itself
      // through its own spread stops here; a null result from the guard adds nothing.
      List<JSPsiElementBase>
        resultsFromSpread = RecursionManager.doPreventingRecursion(element, false,
                                                                   () -> StreamEx.of(((JSTypeWithDeclarations)type).getDeclarations())
                                                                     .select(JSPsiElementBase.class)
                                                                     .flatMap(ReactPropTypesUtil::getPropTypesForNamespaceElement)
                                                                     .toList());
      if (resultsFromSpread != null) {
        result.addAll(resultsFromSpread);
      }
    }
  }

  /**
   * Adds one element for a named property, preferring an implicit element already indexed on it
   * over a newly created one; properties without a name add nothing.
   */
  private static void addSimpleProperty(@NotNull List<JSPsiElementBase> result, @NotNull JSProperty property) {
    String name = property.getName();
    if (name == null) {
      return;
    }
    JSElementIndexingData data = property.getIndexingData();
    if (data != null) {
      Collection<JSImplicitElement> elements = data.getImplicitElements();
      if (elements != null) {
        for (JSImplicitElement element : elements) {
          // Matches an indexed element whose qualified name ends with `props.` plus its own name,
          // e.g. name `size` with qualified name `Foo.props.size`; the first match is added and
          // the method returns at once.
          if (element.getQualifiedName().endsWith("props." + element.getName())) { // react props members
            result.add(element);
            return;
          }
        }
      }
    }
    // Reached when there is no indexing data or no matching implicit element, so every named
    // property contributes exactly one element.
    result.add(createSimpleImplicitElement(property, name));
  }


  /**
   * Builds an implicit property element for the given qualified name, anchored at the property and
   * optional by default. When the property has a value, its type and flag come from
   * processPropTypesExpression with optional set to the inverse of required; e.g. `size:
   * PropTypes.number.isRequired` gives type number, not optional. A property without a value stays
   * optional and has no type set.
   */
  @NotNull
  public static JSImplicitElementImpl createImplicitReactPropsElement(@NotNull JSProperty property,
                                                                     @NotNull JSQualifiedName prop) {
    final JSImplicitElementImpl.Builder propBuilder =
      new JSImplicitElementImpl.Builder(prop, property).setType(JSImplicitElement.Type.Property).setOptional(true);
    final JSExpression value = property.getValue();
    if (value != null) {
      final Pair<@NotNull JSType, Boolean> pair = processPropTypesExpression(value);
      propBuilder.setJSType(pair.first).setOptional(!pair.second);
    }
    return propBuilder.toImplicitElement();
  }

  /**
   * Local implicit element carrying only the name and the property as source, with no type
   * attached.
   */
  private static JSImplicitElement createSimpleImplicitElement(@NotNull JSProperty property,
                                                               @NotNull String name) {
    return new JSLocalImplicitElementImpl(name, null, property, JSImplicitElement.Type.Property);
  }

  /**
   * Type of the declaration chosen by getClassComponentGenericDeclaration, or null when none is
   * chosen.
   */
  @Nullable
  public static JSType getClassComponentGenericType(@NotNull JSClass contextClass, boolean isState) {
    JSTypeDeclaration typeDeclaration = getClassComponentGenericDeclaration(contextClass, isState);
    if (typeDeclaration != null) {
      return typeDeclaration.getJSType();
    }
    return null;
  }

  /**
   * Scans the extends clause for a reference whose last segment is a React component name and
   * returns one of its type arguments: props is at index 0 and state at index 1. A matching
   * reference with too few arguments does not end the scan; later members are still tried, and
   * null is returned if none fits.
   */
  @Nullable
  public static JSTypeDeclaration getClassComponentGenericDeclaration(@NotNull JSClass contextClass, boolean isState) {
    JSReferenceList list = contextClass.getExtendsList();
    if (list == null) {
      return null;
    }
    for (JSReferenceListMember refMember : list.getMembers()) {
      final String text = refMember.getReferenceText();
      if (text != null && isPossibleReactClassName(text)) {
        JSTypeDeclaration[] arguments = refMember.getTypeArguments();
        final int argsLength = arguments.length;
        final int startIndex = isState ? 1 : 0;
        // With exactly three type arguments both picks move one place right, so `X<A, B, C>` gives
        // B for props and C for state, while `React.Component<P, S>` gives P or S.
        if (argsLength > startIndex) {
          return argsLength == 3 ? arguments[startIndex + 1] : arguments[startIndex];
        }
      }
    }
    return null;
  }

  public static boolean isPossibleReactClassName(@NotNull String text) {
    // One past the last dot, or 0 when the text has no dot.
    final int index = text.lastIndexOf('.') + 1;
    // text == Class
    // text == React.Class
    text = text.contains(".") && index < text.length() ? text.substring(index) : text;
    return ReactUtil.REACT_COMPONENT_NAMES.contains(text);
  }

  /**
   * Maps a validator expression to a pair of (type, required). A trailing `.isRequired` is
   * stripped first, so `PropTypes.string.isRequired` is handled as `PropTypes.string` with
   * required true. Only the last reference name is compared, never its qualifier. Anything
   * unrecognised yields the any type with the flag as found.
   */
  @NotNull
  private static Pair<@NotNull JSType, @NotNull Boolean> processPropTypesExpression(@NotNull JSExpression expression) {
    boolean isRequired = false;
    // number.isRequired case
    if (expression instanceof JSReferenceExpression && PROPS_IS_REQUIRED_NAME.equals(((JSReferenceExpression)expression).getReferenceName())) {
      isRequired = true;
      // A bare `isRequired` has no qualifier, so expression becomes null, neither branch below
      // matches, and the result is any with required true.
      expression = ((JSReferenceExpression)expression).getQualifier();
    }

    JSTypeSource emptySource = JSTypeSource.EMPTY;
    if (expression instanceof JSReferenceExpression) {
      // PropTypes.xxx
      String name = ((JSReferenceExpression)expression).getReferenceName();
      // PropTypes.object | PropTypes.array | PropTypes.symbol
      if ("object".equals(name) || "array".equals(name) || "symbol".equals(name)) {
        // `object`, `array` and `symbol` become capitalised named types: `Object`, `Array` and
        // `Symbol`.
        return Pair.create(JSNamedTypeFactory.createType(StringUtil.capitalize(name), emptySource, JSContext.INSTANCE), isRequired);
      }
      // PropTypes.string | PropTypes.number
      if ("string".equals(name) || "number".equals(name)) {
        return Pair.create(JSNamedTypeFactory.createType(name, emptySource, JSContext.INSTANCE), isRequired);
      }
      // PropTypes.bool
      if ("bool".equals(name)) {
        // `bool` is the only primitive whose type name differs from the validator name, so it is
        // mapped by hand.
        return Pair.create(JSNamedTypeFactory.createType("boolean", emptySource, JSContext.INSTANCE), isRequired);
      }
      // PropTypes.func
      if ("func".equals(name)) {
        return Pair.create(JSNamedTypeFactory.createFunctionType(emptySource), isRequired);
      }
    }

    if (expression instanceof JSCallExpression) {
      JSExpression methodExpression = ((JSCallExpression)expression).getMethodExpression();
      // A callee that is not a plain reference, e.g. a call whose callee is itself a call, cannot
      // be matched by name and yields any.
      if (!(methodExpression instanceof JSReferenceExpression)) {
        return Pair.create(JSAnyType.get(emptySource), isRequired);
      }
      String name = ((JSReferenceExpression)methodExpression).getReferenceName();
      // Only the first argument is looked at; with no arguments it is null, every branch below is
      // skipped and the result is any.
      JSExpression firstArgument = ArrayUtil.getFirstElement(((JSCallExpression)expression).getArguments());
      // PropTypes.instanceOf(NamedType)
      if (StringUtil.equals(name, "instanceOf") && firstArgument instanceof JSReferenceExpression) {
        // The argument's source text is used as the type name, so `instanceOf(Date)` gives the
        // named type `Date` and `instanceOf(a.B)` gives `a.B`.
        String text = firstArgument.getText();
        return Pair.create(JSNamedTypeFactory.createType(text, emptySource, JSContext.INSTANCE), isRequired);
      }
      // PropTypes.shape({})
      if (StringUtil.equals(name, "shape") && firstArgument instanceof JSObjectLiteralExpression) {
        // Each shape entry becomes a property signature from a recursive call, optional exactly
        // when its own validator lacks isRequired; `shape({id: PropTypes.number.isRequired})`
        // gives a record whose `id` is a non-optional number. Entries without a name or value are
        // skipped.
        final List<JSRecordType.@NotNull TypeMember> properties = new ArrayList<>();
        JSProperty[] props = ((JSObjectLiteralExpression)firstArgument).getProperties();
        for (JSProperty property : props) {
          String propertyName = property.getName();
          final JSExpression _value = property.getValue();
          if (propertyName == null || _value == null) {
            continue;
          }
          final Pair<@NotNull JSType, @NotNull Boolean> pair = processPropTypesExpression(_value);
          properties.add(new PropertySignatureImpl(propertyName, pair.first, !pair.second, false));
        }
        return Pair.create(new JSRecordTypeImpl(emptySource, properties), isRequired);
      }
      //PropTypes.oneOf([])
      if (StringUtil.equals(name, "oneOf") && firstArgument instanceof JSArrayLiteralExpression) {
        // Only literal entries contribute, each through the type JSTypeEvaluator derives for the
        // constant; references and nulls are dropped before the union is formed.
        JSExpression[] expressions = ((JSArrayLiteralExpression)firstArgument).getExpressions();
        List<JSType> mappedTypes =
          ContainerUtil.mapNotNull(expressions, expr ->  expr instanceof JSLiteralExpression ? JSTypeEvaluator.getTypeFromConstant(expr) : null);
        return Pair.create(JSCompositeTypeFactory.createUnionType(emptySource, mappedTypes), isRequired);
      }
      // PropTypes.arrayOf(PropTypes.XXX)
      if (StringUtil.equals(name, "arrayOf") && firstArgument != null) {
        // The element type comes from a recursive call, and only the outer call's flag is
        // returned.
        final Pair<@NotNull JSType, @NotNull Boolean> pair = processPropTypesExpression(firstArgument);
        return Pair.create(new JSArrayTypeImpl(pair.first, emptySource), isRequired); // does not support isRequired of array elements
      }
    }
    return Pair.create(JSAnyType.get(emptySource), isRequired);
  }

  /**
   * Renders a type as PropTypes source prefixed with the qualifier. JSX.Element, ReactNode and
   * callable types are checked before unwrapping; after unwrapping come records, booleans,
   * strings, numbers and arrays, with any as the fallback. Records and arrays recurse, so a record
   * `{a: string, b: number[]}` with qualifier `PropTypes` gives
   * `PropTypes.shape({a:PropTypes.string,b:PropTypes.arrayOf(PropTypes.number)})`.
   */
  @NotNull
  public static String toPropType(String qualifier, @Nullable JSType type, @NotNull PsiElement context) {
    if (JSNamedType.isNamedTypeWithName(type, "JSX.Element")) {
      return qualifier + ".element";
    }
    if (JSNamedType.isNamedTypeWithName(type, "ReactNode")) {
      return qualifier + ".node";
    }
    // Any function type that is neither null nor any counts, so a type offering such a signature
    // renders as func before any other shape test runs.
    if (JSTypeUtils.getFunctionType(type, false, context).anyMatch(t -> !JSTypeUtils.isNullOrAny(t))) {
      return qualifier + ".func";
    }
    type = JSTypeUtils.unwrapType(type);
    if (type instanceof JSRecordType) {
      return qualifier +
             String.format(".shape({%s})", StringUtil.join(((JSRecordType)type).getTypeMembers(), member -> {
               return member instanceof JSRecordType.PropertySignature ? ((JSRecordType.PropertySignature)member).getMemberName()
                                                                         + ":" + toPropType(qualifier, ((JSRecordType.PropertySignature)member).getJSType(), context)
                                                                       : "";
             }, ","));
    }
    if (type instanceof JSBooleanType) {
      return qualifier + ".bool";
    }
    if (type instanceof JSStringType) {
      return qualifier + ".string";
    }
    if (type instanceof JSNumberType) {
      return qualifier + ".number";
    }
    if (type instanceof JSArrayType) {
      return qualifier + String.format(".arrayOf(%s)", toPropType(qualifier, ((JSArrayType)type).getType(), context));
    }
    return qualifier + ".any";
  }

  /**
   * Returns null for tags outside JSX or components without elements. Otherwise it gathers
   * candidates from every component element, with the tag's generic substitution applied, and lets
   * chooseOverload reduce them.
   */
  @Nullable
  static JSType getGenericPropType(@NotNull XmlTag tag, @NotNull ReactComponent reactComponent) {
    if (!DialectDetector.isJSX(tag)) {
      return null;
    }
    Collection<? extends PsiElement> elements = reactComponent.getElements();
    if (elements.isEmpty()) {
      return null;
    }
    List<JSType> results = new SmartList<>();
    for (PsiElement component : elements) {
      results.addAll(getPropsTypeFromPsiElement(component, tag));
    }
    return chooseOverload(tag, results);
  }

  /**
   * A single candidate is returned as is. Otherwise it keeps the candidates whose record has every
   * attribute name written on the tag; e.g. candidates `{a}` and `{b}` with tag `<C a="1"/>` leave
   * only `{a}`. If exactly one survives it is returned; if none survive all candidates are kept,
   * and the kept ones are merged into a contextual union sourced from the tag.
   */
  @Nullable
  private static JSType chooseOverload(@NotNull XmlTag tag, @NotNull List<JSType> overloads) {
    if (overloads.size() == 1) {
      return overloads.get(0);
    }

    XmlAttribute[] attributes = tag.getAttributes();
    Map<String, JSType> specified = new HashMap<>();
    for (XmlAttribute attribute : attributes) {
      String name = attribute.getName();
      // Attribute names containing the completion placeholder are the attribute still being typed,
      // so they must not rule out any candidate.
      if (!name.contains(CompletionUtil.DUMMY_IDENTIFIER_TRIMMED)) {
        specified.put(name, null);
      }
    }

    List<JSType> result = new ArrayList<>();
    for (JSType overload : overloads) {
      JSRecordType type = overload.asRecordType();
      boolean allMatched = true;
      for (Map.Entry<String, JSType> entry : specified.entrySet()) {
        String name = entry.getKey();
        if (!type.hasProperty(name)) {
          allMatched = false;
        }
      }
      if (allMatched) {
        result.add(overload);
      }
    }
    if (result.size() == 1) {
      return result.get(0);
    }
    else if (result.isEmpty()) {
      // When no candidate fits the written attributes, the union of all candidates is returned
      // rather than nothing.
      result = overloads;
    }
    return JSCompositeTypeFactory.createContextualUnionType(result, JSTypeSourceFactory.createTypeSource(tag, false));
  }

  /**
   * Props type taken from the function's parameter list, or null when none can be derived.
   */
  @Nullable
  private static JSType getTypeFromFunctionParameter(@NotNull JSFunction resolve) {
    final JSParameterListElement[] parameters = resolve.getParameters();
    JSType typeFromParam = getPropsTypeFromParameters(parameters);
    if (typeFromParam != null) {
      return typeFromParam;
    }

    return null;
  }

  /**
   * Only functions with one or two parameters are treated as components, and the first parameter
   * is taken as props.
   */
  @Nullable
  private static JSType getPropsTypeFromParameters(JSParameterListElement @NotNull [] parameters) {
    if (parameters.length == 0 || parameters.length > 2) {
      return null;
    }
    final JSParameterListElement propParameter = parameters[0];
    boolean hasTypeElement = propParameter.getTypeElement() != null;
    final JSType type = propParameter.getJSType();
    if (type != null) {
      // An explicitly annotated parameter keeps its type as is; an inferred one is returned as a
      // copy with strict set to false.
      return hasTypeElement ? type : type.copyWithStrict(false);
    }
    return getJSTypeStubSafelyInJS(propParameter);
  }

  /**
   * Returns null when no type can be obtained; the parameter fallback and the general element path
   * in getPropsTypeFromPsiElementImpl both rely on it.
   */
  @Nullable
  private static JSType getJSTypeStubSafelyInJS(PsiElement element) {
    // in TypeScript take the element type, otherwise evaluate the type with AST access forbidden
    return DialectDetector.isTypeScript(element)
           ? JSResolveUtil.getElementJSType(element)
           : new JSPsiBasedTypeOfType(element, new JSEvaluateContext(element.getContainingFile()).withAstAccessForbidden())
             .substituteOrNull();
  }

  /**
   * Normalises a props type to a record, or returns null for null input. Intersections convert
   * directly. Union members are each converted to records first, then re-joined as a contextual
   * union with the original source and reduced by getValuableType against the context. Generic
   * instances go through the variant record converter.
   */
  @Nullable
  public static JSRecordType asPropsResult(@Nullable JSType type, @Nullable PsiElement context) {
    if (type == null) {
      return null;
    }
    if (type instanceof JSIntersectionType) return type.asRecordType();
    if (type instanceof JSUnionType) {
      List<JSRecordType> types = ContainerUtil.map(((JSUnionType)type).getTypes(), type1 -> type1.asRecordType());
      type = JSCompositeTypeFactory.createContextualUnionType(types, type.getSource());
      type = JSTypeUtils.getValuableType(type, context);
      return type.asRecordType();
    }
    if (type instanceof JSGenericTypeImpl) {
      return JSVariantRecordTypeConverter.getTypeAsRecord(type, context);
    }
    return type.asRecordType();
  }

  @Nullable
  public static JSRecordType getResultPropsFromPsiElement(@Nullable PsiElement elementOrExpression) {
    final List<JSType> propsTypes = getPropsTypeFromPsiElementImpl(elementOrExpression);
    final JSType propsType =
      JSCompositeTypeFactory.createContextualUnionType(propsTypes, JSTypeSourceFactory.createTypeSource(elementOrExpression, false));
    return asPropsResult(propsType, elementOrExpression);
  }

  /**
   * Returns every candidate props type for an element, trying in order: a definition expression is
   * replaced by its initializer, then a Flow type cast gives its target type, a class goes to
   * getPropsTypeFromClass and a function to getPropsTypeFromFunction. Any other element is handled
   * through its own type. Null input gives an empty list.
   */
  @NotNull
  public static List<JSType> getPropsTypeFromPsiElementImpl(@Nullable PsiElement elementOrExpression) {
    if (elementOrExpression == null) {
      return Collections.emptyList();
    }

    if (elementOrExpression instanceof JSDefinitionExpression) {
      JSExpression initializerOrStub = ((JSDefinitionExpression)elementOrExpression).getInitializerOrStub();
      if (initializerOrStub != null) {
        elementOrExpression = initializerOrStub;
      }
    }

    // Because the initializer was substituted just above, an assignment whose value is a Flow cast
    // reaches this branch; a cast without a result type falls through to the later checks.
    if (elementOrExpression instanceof FlowJSTypeCastImpl) {
      JSTypeDeclaration type = ((FlowJSTypeCastImpl)elementOrExpression).getResultType();
      if (type != null) {
        JSType jsType = type.getJSType();
        return getPropsTypeFromJsType(jsType);
      }
    }

    if (elementOrExpression instanceof JSClass) {
      return getPropsTypeFromClass((JSClass)elementOrExpression);
    }

    if (elementOrExpression instanceof JSFunction) {
      return getPropsTypeFromFunction((JSFunction)elementOrExpression);
    }

    final JSType varType = getJSTypeStubSafelyInJS(elementOrExpression);
    if (varType != null) {
      // A generic whose base resolves to an interface or alias named in
      // REACT_SINGLE_VARIANT_COMPONENT_NAMES yields its one type argument as props, e.g. a
      // variable typed `X<Props>` with such an X yields `Props`.
      if (varType instanceof JSGenericTypeImpl) {
        // a generic over a single-variant React component type yields its single generic argument as props
        JSType genericStatelessArg =
          JSTypeUtils.getSingleGenericArgTypeFromGenericType((JSGenericTypeImpl)varType, ReactPropTypesUtil::isReactSingleVariantComponent, true);
        if (genericStatelessArg != null) {
          return Collections.singletonList(genericStatelessArg);
        }
      }
      // Other typed values fall back to their call, construct and propTypes members.
      return getPropsTypeFromJsType(varType);
    }

    return Collections.emptyList();
  }

  /**
   * Returns up to two candidates, the props member type and then the typed static propTypes field,
   * dropping whichever is null.
   */
  @NotNull
  private static List<JSType> getPropsTypeFromClass(@NotNull JSClass componentClass) {
    JSType props = getPropsFieldType(componentClass);
    JSType propTypes = getPropTypesStaticFieldType(componentClass);

    return StreamEx.of(props, propTypes).nonNull().toList();
  }

  @Nullable
  private static JSType getPropTypesStaticFieldType(@NotNull JSClass componentClass) {
    JSField propTypes = componentClass.findFieldByName("propTypes");
    // Only a propTypes field with an explicit type annotation counts; its initializer value is not
    // inspected, and the declared type is reduced by getValuableType.
    if (propTypes != null && propTypes.getTypeElement() != null) {
      JSType type = JSTypeUtils.getValuableType(propTypes.getJSType(), componentClass);
      if (type == null) return null;
      return type;
    }
    return null;
  }

  /**
   * Reads the class as a record type and returns null when it has no members. A props member with
   * a type other than any wins; otherwise the props type argument of the extends clause is used,
   * unless it is missing or any.
   */
  @Nullable
  private static JSType getPropsFieldType(@NotNull JSClass componentClass) {
    JSRecordType type = TypeScriptTypeParser.buildTypeFromClass(componentClass, false);

    if (!type.hasMembers()) return null;

    JSRecordType.PropertySignature signature = type.findPropertySignature("props");

    if (signature != null) {
      JSType result = signature.getJSType();
      if (result != null && !(result instanceof JSAnyType)) return result;
    }
    JSType genericsType = getClassComponentGenericType(componentClass, false);
    if (genericsType == null || genericsType instanceof JSAnyType) return null;
    return genericsType;
  }

  /**
   * Reads the type's call signatures: construct signatures lead through their return type to a
   * class's props, and plain call signatures give their first parameter's type. Only when no
   * signature yields anything does it fall back to the type of a `propTypes` property. Null input
   * gives an empty list.
   */
  @NotNull
  private static List<JSType> getPropsTypeFromJsType(@Nullable JSType type) {
    if (type == null) {
      return Collections.emptyList();
    }
    JSRecordType recordType = type.asRecordType();
    List<JSRecordType.CallSignature> signatures = recordType.getCallSignatures();

    final ArrayList<JSType> calls = new ArrayList<>();

    for (JSRecordType.CallSignature signature : signatures) {
      if (signature.hasNew()) {
        final JSType returnType = signature.getReturnType();
        calls.addAll(getPropsTypeFromNewSignatureType(returnType));
      }
      else {
        final JSFunctionType functionType = signature.getFunctionType();
        JSType result = getPropsTypeFromCallSignatureType(functionType);
        if (result != null) {
          calls.add(result);
        }
      }
    }
    if (calls.isEmpty()) {
      JSRecordType.PropertySignature types = recordType.findPropertySignature("propTypes");
      if (types != null) {
        // A propTypes property without a type gives an empty list rather than a null entry.
        return ContainerUtil.createMaybeSingletonList(types.getJSType());
      }
    }
    return calls;
  }

  /**
   * Returns the first parameter's type, or null for a signature with no parameters.
   */
  @Nullable
  private static JSType getPropsTypeFromCallSignatureType(@NotNull JSFunctionType functionType) {
    List<JSParameterTypeDecorator> parameters = functionType.getParameters();
    if (parameters.isEmpty()) {
      return null;
    }
    JSParameterTypeDecorator props = parameters.get(0);
    JSType type = props.getSimpleType();
    if (functionType instanceof TypeScriptJSFunctionTypeImpl) {
      List<TypeScriptGenericDeclarationTypeImpl> declarations = ((TypeScriptJSFunctionTypeImpl)functionType).getGenericDeclarations();
      // When the signature declares its own type parameters, they are replaced through the
      // substitutor built for default parameters, so the props type is not left with open type
      // parameters.
      if (!declarations.isEmpty()) {
        JSTypeSubstitutor defaultParameters =
          JSGenericTypesEvaluatorBase.getSubstitutorForDefaultParameters(functionType);
        return JSTypeUtils.applyGenericArguments(type, defaultParameters);
      }
    }
    return type;
  }

  /**
   * Tries two routes from a construct signature's return type. First, if it resolves to a class
   * that gives candidates, those are used. Second, for a generic instance whose base class name is
   * in REACT_COMPONENT_NAMES, it uses the record's props property type, or else the first type
   * argument. Anything else, null included, gives an empty list.
   */
  @NotNull
  private static List<JSType> getPropsTypeFromNewSignatureType(@Nullable JSType returnType) {
    if (returnType == null) {
      return Collections.emptyList();
    }
    if (returnType instanceof JSResolvableType) {
      JSResolvedTypeInfo info = ((JSResolvableType)returnType).resolveType();
      final JSClass resolved = (JSClass)info.getDeclarationOfType(JSClass.class);
      if (resolved != null) {
        List<JSType> candidates = getPropsTypeFromClass(resolved);
        if (!candidates.isEmpty()) {
          return candidates;
        }
      }
    }
    if (returnType instanceof JSGenericTypeImpl) {
      JSGenericTypeImpl genericType = (JSGenericTypeImpl)returnType;
      final JSType innerType = genericType.getType();
      if (!(innerType instanceof JSResolvableType)) {
        return Collections.emptyList();
      }
      JSResolvedTypeInfo info = ((JSResolvableType)innerType).resolveType();
      JSClass aClass = (JSClass)info.getDeclarationOfType(JSClass.class);
      String className = aClass == null ? null : aClass.getName();
      // When no class declaration is found, a named base type supplies its type text as the name
      // to test.
      if (className == null) {
        className = innerType instanceof JSNamedType ? innerType.getTypeText() : null;
      }
      if (ReactUtil.REACT_COMPONENT_NAMES.contains(className)) {
        JSRecordType.PropertySignature signature = returnType.asRecordType().findPropertySignature("props");
        if (signature != null) {
          return ContainerUtil.createMaybeSingletonList(signature.getJSType());
        }
        // otherwise the first generic argument is taken as props
        return ContainerUtil.createMaybeSingletonList(ContainerUtil.getFirstItem(genericType.getArguments()));
      }
    }
    return Collections.emptyList();
  }

  /**
   * For a TypeScript overload implementation, each overload declaration's props type becomes a
   * separate candidate, so chooseOverload can later match them against a tag. The implementation
   * itself and overloads without a props type are skipped. If none remain, the function's own
   * parameters give at most one candidate.
   */
  @NotNull
  private static List<JSType> getPropsTypeFromFunction(@NotNull JSFunction resolvedElementOrExpression) {
    if (resolvedElementOrExpression instanceof TypeScriptFunction && ((TypeScriptFunction)resolvedElementOrExpression)
      .isOverloadImplementation()) {
      List<JSType> allTypes = new ArrayList<>();
      for (TypeScriptFunction overload : ((TypeScriptFunction)resolvedElementOrExpression).getOverloadDeclarations()) {
        if (overload.isOverloadImplementation()) continue;
        JSType typeFromParam = getTypeFromFunctionParameter(overload);
        if (typeFromParam == null) continue;
        allTypes.add(typeFromParam);
      }
      if (!allTypes.isEmpty()) {
        return allTypes;
      }
    }
    return ContainerUtil.createMaybeSingletonList(getTypeFromFunctionParameter(resolvedElementOrExpression));
  }

  /**
   * Resolves the type and looks for a declaring interface, then a type alias, and returns true
   * only if the found declaration's name is listed in REACT_SINGLE_VARIANT_COMPONENT_NAMES. A type
   * that cannot be resolved returns false.
   */
  @Contract("null -> false")
  private static boolean isReactSingleVariantComponent(@Nullable JSType t) {
    if (!(t instanceof JSResolvableType)) return false;
    JSResolvedTypeInfo info = ((JSResolvableType)t).resolveType();
    JSClass declaration = (JSClass) info.getDeclarationOfType(TypeScriptInterface.class);
    if (declaration == null) {
      declaration = (JSClass)info.getDeclarationOfType(TypeScriptTypeAlias.class);
    }
    String name;
    return declaration != null
           && (name = declaration.getName()) != null
           && ReactUtil.REACT_SINGLE_VARIANT_COMPONENT_NAMES.contains(name);
  }

  /**
   * Candidates from getPropsTypeFromPsiElementImpl, each with the generic substitutor that
   * TypeScriptJSXComponentUtil derives for this element and tag applied.
   */
  @NotNull
  private static List<JSType> getPropsTypeFromPsiElement(@Nullable PsiElement resolve, @NotNull XmlTag tag) {
    final List<JSType> result = getPropsTypeFromPsiElementImpl(resolve);
    return ContainerUtil.map(result, element -> JSTypeUtils.applyGenericArguments(element, TypeScriptJSXComponentUtil
      .getGenericSubstitutorForTag(resolve, tag)));
  }

  /**
   * Maps a member of a propTypes or defaultProps object to the implicit props element it
   * describes, or returns null. For a propTypes member it returns the first implicit element
   * indexed on the property whose namespace is a `props` namespace with a parent. For a
   * defaultProps or getDefaultProps member it looks up the name `<parent>.props.<name>`, e.g.
   * property `size` under `Foo.defaultProps` looks up `Foo.props.size`, and returns the first
   * implicit element found.
   */
  @Nullable
  public static JSImplicitElement substitutePropTypesPropDeclaration(@NotNull JSProperty property) {
    if (isNamespaceMember(property, "propTypes")) {
      JSElementIndexingData indexingData = property.getIndexingData();
      Collection<JSImplicitElement> implicitElements = indexingData != null ? indexingData.getImplicitElements() : null;
      if (implicitElements == null) return null;
      for (JSImplicitElement element : implicitElements) {
        if (isNamespaceMember(element, "props")) return element;
      }
    }
    else if (isNamespaceMember(property, "defaultProps", "getDefaultProps")) {
      final JSQualifiedName namespace = property.getNamespace();
      // The asserts hold because isNamespaceMember has already required a namespace with a parent.
      assert namespace != null;
      final JSQualifiedName parent = namespace.getParent();
      assert parent != null;
      // The lookup uses the property's own resolve scope, and non-implicit matches are passed
      // over.
      final Collection<JSPsiElementBase> elements = JSClassResolver.getInstance()
        .findElementsByQNameIncludingImplicit(parent.getQualifiedName() + ".props." + property.getName(), property.getResolveScope());
      for (JSPsiElementBase element : elements) {
        if (element instanceof JSImplicitElement) {
          return (JSImplicitElement)element;
        }
      }
    }
    return null;
  }

  /**
   * True when the element's namespace ends in one of the given names and has a parent, so
   * `Foo.propTypes` matches "propTypes" but a top-level `propTypes` namespace does not; an element
   * without a namespace gives false.
   */
  public static boolean isNamespaceMember(@NotNull JSPsiElementBase element, String @NotNull ...namespaceNames) {
    final JSQualifiedName namespace = element.getNamespace();
    return namespace != null && ArrayUtil.contains(namespace.getName(), namespaceNames) && namespace.getParent() != null;
  }
}
