/*
 * Models a JSX tag resolved to a set of elements and derives the record type of its props. Props
 * are computed on the first getProps call, with the tag as the type-evaluation location. The
 * computation first tries the tag's generic prop type and keeps it if it is strict enough.
 * Otherwise it merges that type with namespace members found by declaration, default.props members
 * in the component's files, and prop types gathered from usages. Finally, props that have
 * defaults, or every prop when the resolve is weak, are made optional.
 */
package com.intellij.react;

import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.evaluation.JSTypeEvaluationLocationProvider;
import com.intellij.lang.javascript.frameworks.jsx.JSXComponent;
import com.intellij.lang.javascript.frameworks.jsx.JSXXmlExtension;
import com.intellij.lang.javascript.psi.JSField;
import com.intellij.lang.javascript.psi.JSFile;
import com.intellij.lang.javascript.psi.JSFunctionItem;
import com.intellij.lang.javascript.psi.JSInitializerOwner;
import com.intellij.lang.javascript.psi.JSObjectLiteralExpression;
import com.intellij.lang.javascript.psi.JSProperty;
import com.intellij.lang.javascript.psi.JSPsiElementBase;
import com.intellij.lang.javascript.psi.JSRecordType;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeUtils;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.resolve.JSClassResolver;
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil;
import com.intellij.lang.javascript.psi.types.JSAnyType;
import com.intellij.lang.javascript.psi.types.JSRecordTypeImpl;
import com.intellij.lang.javascript.psi.types.JSTypeSourceFactory;
import com.intellij.lang.javascript.psi.types.evaluable.JSEvaluableOnlyType;
import com.intellij.lang.javascript.psi.types.recordImpl.PropertySignatureImpl;
import com.intellij.openapi.util.NullableLazyValue;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.search.DelegatingGlobalSearchScope;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.util.PsiUtilCore;
import com.intellij.psi.xml.XmlTag;
import com.intellij.util.Processor;
import com.intellij.util.containers.ContainerUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ReactComponent implements JSXComponent {
  /**
   * Member name searched in the component's own files when every element is exported with default.
   */
  private static final String DEFAULT_PROPS = "default.props";

  @NotNull
  private final String myNamespace;
  @NotNull
  private final XmlTag myTag;
  @NotNull
  private final Collection<? extends PsiElement> myElements;
  /**
   * When set, every non-optional prop is made optional in overrideOptional, and signatures built
   * from namespace members start out optional.
   */
  private final boolean myIsWeakResolve;
  private final boolean myIsResolvedComponent;
  @NotNull
  private final NullableLazyValue<JSRecordType> myProps;

  public ReactComponent(@NotNull XmlTag tag,
                        @NotNull Collection<? extends PsiElement> elements,
                        @NotNull String namespace,
                        boolean isWeakResolve, boolean isResolvedComponent) {
    myTag = tag;
    myElements = elements;
    myNamespace = namespace;
    myIsWeakResolve = isWeakResolve;
    myIsResolvedComponent = isResolvedComponent;
    // Lazy, so the index searches behind resolution run only when props are first requested.
    myProps = NullableLazyValue.lazyNullable(() -> (JSRecordType)JSTypeEvaluationLocationProvider.withTypeEvaluationLocation(tag, () -> overrideOptional(resolvePropsNoCache())));
  }

  public boolean isWeakResolve() {
    return myIsWeakResolve;
  }

  public boolean isResolvedComponent() {
    return myIsResolvedComponent;
  }

  @Override
  @NotNull
  public Collection<? extends PsiElement> getElements() {
    return myElements;
  }

  @NotNull
  public String getNamespace() {
    return myNamespace;
  }

  @Override
  @Nullable
  public JSRecordType getProps() {
    return myProps.getValue();
  }

  @Nullable
  private JSRecordType resolvePropsNoCache() {
    JSType type = ReactPropTypesUtil.getGenericPropType(myTag, this);
    JSRecordType properties = ReactPropTypesUtil.asPropsResult(type, myTag);
    // An acceptable generic type is returned as is. Otherwise, its properties can only seed the
    // merge map below.
    if (isAcceptableResult(properties)) {
      return properties;
    }

    // In TypeScript, a tag with no resolved elements gets no props at all instead of a namespace
    // search.
    if (DialectDetector.isTypeScript(myTag) && myElements.isEmpty()) return null;

    GlobalSearchScope scope = getPropsNamespaceScope();
    Collection<JSPsiElementBase> accordingToDeclaration = JSClassResolver
      .getInstance()
      .findNamespaceMembers(getNamespace(), scope);

    Stream<JSPsiElementBase> accordingToUsages = ReactPropTypesUtil.resolveNamespacePropTypes(this, scope);

    // Only applies when all elements are exported with default. The search is limited to the
    // elements' files and includes local members.
    Collection<JSPsiElementBase> defaultProps = isExportDefault() ? JSClassResolver
      .getInstance()
      .findNamespaceMembersIncludingLocal(DEFAULT_PROPS, GlobalSearchScope.filesScope(myTag.getProject(), getCorrespondingFiles())) : Collections
      .emptyList();

    // Order matters for the merge: a later member with the same name replaces an earlier entry
    // unless it is optional or typed null or any.
    Stream<JSPsiElementBase> result = Stream.concat(Stream.concat(accordingToDeclaration.stream(), defaultProps.stream()), accordingToUsages);
    // LinkedHashMap keeps the generic-type props first, then new names in stream order.
    Map<String, JSRecordType.PropertySignature> map = new LinkedHashMap<>();
    if (properties != null) {
      properties.getProperties().forEach(el -> map.put(el.getMemberName(), el));
    }
    mergeProperties(map, result);
    return map.isEmpty() ? null : new JSRecordTypeImpl(JSTypeSourceFactory.createTypeSource(myTag, true), new ArrayList<>(map.values()));
  }

  private boolean isExportDefault() {
    return ContainerUtil.and(myElements, el -> el instanceof JSPsiElementBase && ((JSPsiElementBase)el).isExportedWithDefault());
  }

  @NotNull
  private static JSRecordType.PropertySignature makeOptional(@NotNull JSRecordType.PropertySignature el) {
    return new PropertySignatureImpl(el.getMemberName(), el.getJSType(), true, el.isConst(), el.getMemberSource());
  }

  @Nullable
  private JSRecordType overrideOptional(@Nullable JSRecordType type) {
    // Null or memberless types pass through untouched.
    if (type == null || !type.hasMembers()) return type;
    Collection<String> defaultProps = getDefaultProps();
    // There is nothing to relax when there are no defaults and the resolve is not weak.
    if (defaultProps.isEmpty() && !isWeakResolve()) return type;

    // A member keeps its signature if it is already optional or, in a non-weak resolve, if it has
    // no default; otherwise it is copied as optional. Example: in a non-weak resolve with defaults
    // {size}, required size becomes optional and required title stays; a weak resolve makes both
    // optional.
    List<JSRecordType.TypeMember> newMembers =
      ContainerUtil.map(type.getProperties(), el -> (el.isOptional()
                                                     || !isWeakResolve() && !defaultProps.contains(el.getMemberName())
                                                     ? el : makeOptional(el)));
    return new JSRecordTypeImpl(type.getSource(), newMembers);
  }

  private void mergeProperties(@NotNull Map<String, JSRecordType.PropertySignature> result, @NotNull Stream<JSPsiElementBase> propsStream) {
    propsStream
      .filter(el -> el.getName() != null)
      .forEach(el -> {
      String name = el.getName();
      JSRecordType.PropertySignature oldSignature = result.get(name);
      PropertySignatureImpl newSignature = createSignature(el);

      if (oldSignature != null) {
        // do not override narrow declared types with `any` and optional members
        if (newSignature.isOptional() || JSTypeUtils.isNullOrAny(newSignature.getJSType())) return;
      }
      // Reached for a new name, or for an existing name whose new signature is required and typed
      // neither null nor any; the newer signature then wins.
      result.put(name, newSignature);
    });
  }

  private boolean isAcceptableResult(@Nullable JSRecordType type) {
    if (type == null || !type.hasProperties() || !type.isSourceStrict()) return false;
    Collection<JSRecordType.PropertySignature> properties = type.getProperties();
    if (arePropertiesNotStrict(properties) && DialectDetector.isJavaScript(myTag)) return false;
    // A lone children prop is not enough. For {children}, size 1 against a minimum of 1 is
    // rejected, while {children, title} gives 2 and is accepted.
    int size = properties.size();
    int extendsMin = type.hasProperty("children") ? 1 : 0;
    return size > extendsMin;
  }

  /**
   * Returns false at the first user prop with a strict, non-any type. An empty collection, or one
   * holding only key, children and ref, counts as not strict.
   */
  private static boolean arePropertiesNotStrict(@NotNull Collection<JSRecordType.PropertySignature> properties) {
    for (JSRecordType.PropertySignature property : properties) {
      String name = property.getMemberName();
      // just skip 'special' signatures to check only user declared props
      if ("key".equals(name) || "children".equals(name) || "ref".equals(name)) continue;
      JSType type = property.getJSType();
      if (type != null && type.isSourceStrict() && !(type instanceof JSAnyType)) return false;
    }
    return true;
  }

  @NotNull
  private PropertySignatureImpl createSignature(@NotNull JSPsiElementBase el) {
    // Signatures are optional exactly when the resolve is weak, so in a weak resolve they never
    // replace an existing entry during the merge.
    return new PropertySignatureImpl(Objects.requireNonNull(el.getName()), JSXXmlExtension.getPropType(el), isWeakResolve(), false, el);
  }

  /**
   * Uses the narrowed scope for TypeScript or for resolved components in CommonJS modules, and the
   * tag's resolve scope otherwise.
   */
  @NotNull
  public GlobalSearchScope getPropsNamespaceScope() {
    if (useRestrictedByFilePropsNamespaceScope()) {
      return getRestrictedByFilePropsNamespaceScope();
    }
    return JSResolveUtil.getResolveScope(myTag);
  }

  /**
   * TypeScript always narrows. Otherwise, elements are checked in order: one in a non-JS file
   * stops with false, the first in a CommonJS module gives true, and if none matches the answer is
   * false.
   */
  private boolean useRestrictedByFilePropsNamespaceScope() {
    if (DialectDetector.isTypeScript(myTag)) {
      return true;
    }
    if (!isResolvedComponent() || getElements().isEmpty()) {
      return false;
    }
    for (PsiElement resolvedElement : getElements()) {
      PsiFile psiFile = resolvedElement.getContainingFile();
      if (psiFile instanceof JSFile) {
        if (((JSFile)psiFile).isCommonJSModule()) {
          return true;
        }
      }
      else {
        return false;
      }
    }
    return false;
  }

  @NotNull
  private Collection<String> getDefaultProps() {
    Collection<? extends PsiElement> elements = this.getElements();
    if (elements.isEmpty()) {
      return Collections.emptySet();
    }

    Set<String> properties = new HashSet<>();
    for (PsiElement jsPsiElementBase : this.getElements()) {
      if ((jsPsiElementBase instanceof JSClass)) {
        JSField defaultPropsField = ((JSClass)jsPsiElementBase).findFieldByName("defaultProps");
        if (defaultPropsField == null) continue;

        JSType propsType = JSTypeUtils.getTypeOfElement(defaultPropsField);
        if (propsType == null || propsType instanceof JSEvaluableOnlyType && propsType.isJavaScript()) continue;

        properties.addAll(propsType.asRecordType().getPropertyNames());
      }
    }

    if (properties.isEmpty()) {
      properties.addAll(getDefaultPropsFromIndex(myTag.getName()));
    }

    return properties;
  }

  @NotNull
  private Collection<String> getDefaultPropsFromIndex(@NotNull String tagName) {
    Set<String> props = new HashSet<>();
    Processor<JSPsiElementBase> literalProperties = base -> {
      PsiElement root = null;
      if (base instanceof JSInitializerOwner) {
        root = ((JSInitializerOwner)base).getInitializerOrStub();
      }
      if (root instanceof JSObjectLiteralExpression) {
        for (JSProperty property : ((JSObjectLiteralExpression)root).getProperties()) {
          //noinspection DataFlowIssue
          props.add(property.getName());
        }
      }
      // Returning true continues the lookup over all matches.
      return true;
    };

    GlobalSearchScope scope = getPropsNamespaceScope();

    JSClassResolver.getInstance().processElementsByQNameIncludingImplicit(tagName + ".defaultProps", scope, literalProperties);
    List<JSType> types = new ArrayList<>();

    Processor<JSPsiElementBase> functionProperties = base -> {
      if (base instanceof JSFunctionItem) {
        JSType type = ((JSFunctionItem)base).getReturnType();
        ContainerUtil.addIfNotNull(types, type);
      }
      return true;
    };
    JSClassResolver.getInstance().processElementsByQNameIncludingImplicit(tagName + ".getDefaultProps",
                                                 scope,
                                                 functionProperties);
    // Return types are gathered during the lookup and read only after it ends.
    for (JSType type : types) {
      props.addAll(type.asRecordType().getPropertyNames());
    }
    return props;
  }

  @NotNull
  private GlobalSearchScope getRestrictedByFilePropsNamespaceScope() {
    final GlobalSearchScope defaultScope = JSResolveUtil.getResolveScope(myTag);
    final List<VirtualFile> files = getCorrespondingFiles();
    if (files.isEmpty()) return defaultScope;
    final PsiManager manager = myTag.getManager();
    return new DelegatingGlobalSearchScope(defaultScope) {
      @Override
      public boolean contains(@NotNull VirtualFile candidate) {
        if (!super.contains(candidate)) return false;
        PsiFile psiFile = manager.findFile(candidate);
        if (psiFile instanceof JSFile) {
          JSFile jsCandidateFile = (JSFile)psiFile;
          return !jsCandidateFile.isCommonJSModule() || files.contains(candidate);
        }
        return false;
      }
    };
  }

  @NotNull
  private List<VirtualFile> getCorrespondingFiles() {
    return getElements().stream()
      .map(PsiUtilCore::getVirtualFile)
      .filter(el -> el != null)
      .collect(Collectors.toList());
  }
}
