package com.intellij.react;

import com.intellij.javascript.nodejs.PackageJsonData;
import com.intellij.javascript.nodejs.packageJson.PackageJsonFileManager;
import com.intellij.lang.ecmascript6.psi.ES6ExportDefaultAssignment;
import com.intellij.lang.ecmascript6.psi.ES6FromClause;
import com.intellij.lang.ecmascript6.psi.ES6ImportExportDeclaration;
import com.intellij.lang.ecmascript6.psi.ES6ImportExportDeclarationPart;
import com.intellij.lang.ecmascript6.resolve.ES6PsiUtil;
import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.buildTools.npm.PackageJsonUtil;
import com.intellij.lang.javascript.config.JSXNamespaceInfo;
import com.intellij.lang.javascript.ecmascript6.TypeScriptSignatureChooser;
import com.intellij.lang.javascript.ecmascript6.TypeScriptUtil;
import com.intellij.lang.javascript.evaluation.JSTypeEvaluationLocationProvider;
import com.intellij.lang.javascript.frameworks.jsx.JSXComponent;
import com.intellij.lang.javascript.frameworks.jsx.JSXImplementation;
import com.intellij.lang.javascript.frameworks.jsx.JSXXmlExtension;
import com.intellij.lang.javascript.frameworks.jsx.references.JSXNamespaceReference;
import com.intellij.lang.javascript.frameworks.jsx.references.JSXResolveUtil;
import com.intellij.lang.javascript.frameworks.jsx.tsx.TypeScriptJSXComponentUtil;
import com.intellij.lang.javascript.frameworks.jsx.tsx.TypeScriptJSXTagUtil;
import com.intellij.lang.javascript.frameworks.react.ReactUtil;
import com.intellij.lang.javascript.library.JSCorePredefinedLibrariesProvider;
import com.intellij.lang.javascript.psi.JSCallExpression;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSFile;
import com.intellij.lang.javascript.psi.JSPsiElementBase;
import com.intellij.lang.javascript.psi.JSRecordType;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeUtils;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptCompileTimeType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptFunction;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptModule;
import com.intellij.lang.javascript.psi.ecmal4.JSQualifiedNamedElement;
import com.intellij.lang.javascript.psi.resolve.JSClassResolver;
import com.intellij.lang.javascript.psi.resolve.JSResolveResult;
import com.intellij.lang.javascript.psi.stubs.JSImplicitElement;
import com.intellij.lang.javascript.psi.stubs.impl.JSImplicitElementImpl;
import com.intellij.lang.javascript.psi.types.JSImportType;
import com.intellij.lang.javascript.psi.types.JSNamedTypeFactory;
import com.intellij.lang.javascript.psi.types.JSRecordTypeImpl;
import com.intellij.lang.javascript.psi.types.JSTypeContext;
import com.intellij.lang.javascript.psi.types.JSTypeImpl;
import com.intellij.lang.javascript.psi.types.JSTypeSource;
import com.intellij.lang.javascript.psi.types.JSTypeSourceFactory;
import com.intellij.lang.javascript.psi.types.evaluable.JSQualifiedReferenceType;
import com.intellij.lang.javascript.psi.types.evaluable.JSTypeWithDeclarations;
import com.intellij.lang.javascript.psi.util.JSStubBasedPsiTreeUtil;
import com.intellij.lang.typescript.imports.JSXNamespaceProvider;
import com.intellij.lang.typescript.psi.TypeScriptPsiUtil;
import com.intellij.lang.typescript.tsconfig.TypeScriptConfig;
import com.intellij.lang.typescript.tsconfig.TypeScriptConfigUtil;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiReference;
import com.intellij.psi.ResolveResult;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.util.CachedValueProvider;
import com.intellij.psi.util.CachedValuesManager;
import com.intellij.psi.util.PsiUtilCore;
import com.intellij.psi.xml.XmlTag;
import com.intellij.util.CommonProcessors;
import com.intellij.util.ObjectUtils;
import com.intellij.util.SmartList;
import com.intellij.util.containers.ContainerUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ReactJSXImplementation implements JSXImplementation {

  /**
   * Frameworks are checked in list order, and the first whose dependency appears in a package.json
   * wins, so a package.json listing both picks preact. The second component is the module used as
   * the import source. The third is the namespace name reported by calcNamespaceInfo; it is null
   * for solid-js, so solid-js contributes no factory namespace.
   */
  private static final @NotNull List<JSXFramework> FRAMEWORKS = List.of(
                                                                         new JSXFramework("preact", "preact", "h"),
                                                                         new JSXFramework("solid-js", "solid-js", null)
  );

  @Override
  public ResolveResult @NotNull [] resolveTagOrComponent(@NotNull XmlTag context) {
    // Names with a qualifier, such as Foo.Bar, are resolved through the qualifier's reference;
    // plain names are resolved at top level.
    if (JSXXmlExtension.hasQualifiedName(context)) {
      return resolveQualifiedComponent(context);
    }
    return resolveTopLevelTagOrComponent(context);
  }

  @Override
  public @NotNull JSXComponent resolveComponent(@NotNull XmlTag context) {
    // The cache lives on the tag and is dropped on any type invalidation, since the component
    // found depends on declarations in other files.
    return CachedValuesManager.getCachedValue(context, () -> CachedValueProvider.Result.create(getComponentNoCache(context),
                                                                                               JSTypeUtils.getTypeInvalidationDependency()));
  }

  @Override
  public @NotNull PsiElement getContext(@NotNull PsiElement localOrImported) {
    // Implicit elements that come from a React component-factory call are mapped to the element
    // enclosing that call. If the call has no context, the implicit element itself is kept.
    if (localOrImported instanceof JSImplicitElementImpl) {
      PsiElement context = localOrImported.getContext();
      if (context instanceof JSCallExpression && ReactUtil.isReactComponentCall((JSExpression)context)) {
        return ObjectUtils.coalesce(context.getContext(), localOrImported);
      }
    }
    return localOrImported;
  }

  @Override
  public @NotNull Set<VirtualFile> getLibraries() {
    return JSCorePredefinedLibrariesProvider.getReactPredefinedLibraryFiles();
  }

  @Override
  public @NotNull Collection<PsiElement> resolveCall(@NotNull JSCallExpression result) {
    // The name can be empty; resolveCallExpressionForName then returns the call only when it sits
    // directly under an export default.
    String componentName = ReactFilterProvider.resolveCallComponentName(result);
    return resolveCallExpressionForName(result, componentName);
  }

  @Override
  public boolean isApplicable(@NotNull PsiElement psiElement) {
    // Applies to every element; there is no per-file or per-language filter here.
    return true;
  }

  @Override
  public @NotNull JSType getJsxChildInstance(@NotNull PsiElement scopeElement, @NotNull String name) {
    // The child type is the JSX source type extended with the given name through withQualifier, in
    // INSTANCE context rather than STATIC.
    return withQualifier(createJsxSourceType(scopeElement), name);
  }

  @Override
  public @NotNull JSXNamespaceInfo calcNamespaceInfo(@NotNull PsiElement context) {
    final PsiFile file = context.getContainingFile();
    // Without a containing file there is nowhere to cache, so the result has neither a factory nor
    // a fragment factory and is not cached.
    if (file == null) {
      return new JSXNamespaceInfo(null, null);
    }
    return CachedValuesManager.getCachedValue(file, () -> {
      // The dependency list is mutable because the tsconfig file is appended once a config is
      // found. Structural VFS changes and package.json edits are included because both can change
      // which config or framework applies.
      List<Object> deps = new ArrayList<>();

      deps.add(VirtualFileManager.VFS_STRUCTURE_MODIFICATIONS);
      deps.add(file);
      deps.add(PackageJsonFileManager.getInstance(file.getProject()).getModificationTracker());

      // Source-specific pragma
      String pragma = file instanceof JSFile ? (String)((JSFile)file).getPragmaFlags().get("@jsx") : null;
      String pragmaFrag = file instanceof JSFile ? (String)((JSFile)file).getPragmaFlags().get("@jsxFrag") : null;
      if (!StringUtil.isEmpty(pragma)) {
        return CachedValueProvider.Result.create(new JSXNamespaceInfo(pragma, pragmaFrag), deps);
      }

      // TypeScript project config
      TypeScriptConfig config = TypeScriptConfigUtil.getConfigForPsiFile(file, true);
      if (config != null) {
        deps.add(config.getConfigFile());
        pragmaFrag = pragmaFrag != null ? pragmaFrag : config.jsxFragmentFactory();

        String jsxFactory = config.jsxFactory();
        if (jsxFactory != null) {
          // jsxFactory takes precedence over reactNamespace, and only the value returned by
          // extractQualifierForJsxFactory is stored as the namespace.
          pragma = TypeScriptUtil.extractQualifierForJsxFactory(jsxFactory);
          return CachedValueProvider.Result.create(new JSXNamespaceInfo(pragma, pragmaFrag), deps);
        }

        // reactNamespace is read as a raw compiler option; an empty or missing value falls through
        // to the package.json lookup.
        String reactNamespace = config.getRawCompilerOption("reactNamespace");
        if (!StringUtil.isEmpty(reactNamespace)) {
          return CachedValueProvider.Result.create(new JSXNamespaceInfo(reactNamespace, pragmaFrag), deps);
        }
      }

      JSXFramework framework = findFrameworkPackage(file.getProject(), PsiUtilCore.getVirtualFile(file));
      if (framework != null && framework.namespaceName() != null) {
        return CachedValueProvider.Result.create(new JSXNamespaceInfo(framework.namespaceName(), pragmaFrag), deps);
      }

      return CachedValueProvider.Result.create(new JSXNamespaceInfo(null, pragmaFrag), deps);
    });
  }

  /**
   * For non-TypeScript files without a configured JSX import source, builds the JSX type
   * of a known framework package (Preact, Solid) found among the package.json dependencies.
   */
  private static @Nullable JSType createTypeForFrameworks(@NotNull PsiElement scope, @Nullable TypeScriptConfig config) {
    // Files in a TypeScript dialect never get a framework-derived type.
    if (DialectDetector.isTypeScript(scope)) return null;
    Project project = scope.getProject();
    VirtualFile virtualFile = PsiUtilCore.getVirtualFile(scope.getContainingFile().getOriginalFile());

    // The framework lookup runs only when the tsconfig sets no jsxImportSource. Otherwise the
    // import-source step already built the type, and a framework type must not replace it.
    if (virtualFile != null && (config == null || config.jsxImportSource() == null)) {
      JSXFramework framework = findFrameworkPackage(project, virtualFile);
      // The path is wrapped in double quotes because buildImportTypeForSource inserts its argument
      // verbatim inside import(...). For preact this yields import("preact").JSX.
      return framework != null ? buildImportTypeForSource("\"" + framework.factoryPath() + "\"", scope) : null;
    }

    return null;
  }

  /**
   * Walks package.json files from the given file upward. The callback returns the first listed
   * framework that any package.json declares under any dependency kind, and null for a
   * package.json that declares none of them.
   */
  private static @Nullable JSXFramework findFrameworkPackage(@NotNull Project project, @Nullable VirtualFile virtualFile) {
    if (virtualFile == null) return null;

    return PackageJsonUtil.processUpPackageJsonFilesAndFindFirst(project, virtualFile, packageJson -> {
      PackageJsonData packageJsonData = PackageJsonData.getOrCreate(packageJson);

      for (JSXFramework framework : FRAMEWORKS) {
        if (packageJsonData.isDependencyOfAnyType(framework.dependency())) {
          return framework;
        }
      }

      return null;
    });
  }

  private static @Nullable JSType createTypeForImportSource(@NotNull PsiElement scope, @Nullable TypeScriptConfig config) {
    final PsiFile file = scope.getContainingFile();
    String importSource = file instanceof JSFile ? (String)((JSFile)file).getPragmaFlags().get("@jsxImportSource") : null;

    if (importSource == null && config != null) {
      importSource = config.jsxImportSource();
    }

    if (importSource == null) return null;

    // Unlike buildImportTypeForSource, this wraps the path in single quotes itself, since the
    // runtime path is built unquoted.
    JSTypeSource typeSource = JSTypeSourceFactory.createTypeSource(scope, true);
    // For example, source preact with no config gives import('preact/jsx-runtime').JSX, and with
    // jsx set to react-jsxdev it gives import('preact/jsx-dev-runtime').JSX.
    return new JSImportType("import('" + getJSXRuntimeImport(importSource, config) + "').JSX",
                            typeSource, JSTypeContext.STATIC);
  }

  /**
   * A non-empty name is looked up locally in the enclosing external module, giving at most one
   * element. A non-empty name that is not found returns an empty list, even when the call is under
   * export default.
   */
  public static @NotNull Collection<PsiElement> resolveCallExpressionForName(@NotNull JSCallExpression result, String componentName) {
    if (!StringUtil.isEmpty(componentName)) {
      PsiElement module = ES6PsiUtil.findExternalModule(result);
      if (module != null) {
        PsiElement componentCandidate = JSStubBasedPsiTreeUtil.resolveLocally(componentName, module);
        if (componentCandidate != null) {
          return ContainerUtil.createMaybeSingletonList(componentCandidate);
        }
      }
    }
    else if (result.getContext() instanceof ES6ExportDefaultAssignment) {
      // An anonymous call that is itself the default export stands for the component, so the call
      // expression is returned.
      return ContainerUtil.createMaybeSingletonList(result);
    }
    return ContainerUtil.emptyList();
  }

  /**
   * Builds the component from everything the tag's reference resolves to. Calls are replaced by
   * the element they produce, and require-initialized variables mark the result as unresolved.
   * Default-exported elements and named or implicit elements are collected as components.
   */
  private @NotNull ReactComponent getComponentNoCache(@NotNull XmlTag context) {
    PsiReference reference = context.getReference();
    Collection<JSElement> components = new SmartList<>();
    // weakResolve flags that the match is uncertain; resolved becomes false when no real
    // declaration could be reached.
    boolean weakResolve = false;
    boolean resolved = true;
    JSElement firstComponent = null;
    if (reference != null) {
      PsiElement resolve = reference.resolve();
      Collection<PsiElement> elements = JSXXmlExtension.expandElements(resolve, false);
      for (PsiElement element : elements) {
        if (element instanceof JSCallExpression) {
          // A call expression is replaced by the first element resolveCall finds, which may be
          // null when the name cannot be resolved.
          weakResolve = true;
          element = ContainerUtil.getFirstItem(resolveCall((JSCallExpression)element));
        }

        // A variable initialized with require() cannot be followed to its component, so it counts
        // as unresolved and weak.
        if (isRequireCall(element)) {
          resolved = false;
          weakResolve = true;
        }

        if (element != null && element.getContext() instanceof ES6ExportDefaultAssignment) {
          components.add((JSElement)element);
        }

        if (element instanceof JSQualifiedNamedElement || element instanceof JSImplicitElement) {
          // Only the first named or implicit element sets the name used for the props type; later
          // ones are still collected.
          firstComponent = firstComponent == null ? (JSElement)element : firstComponent;
          components.add((JSElement)element);
        }
      }
    }

    String name;
    if (firstComponent != null && firstComponent.getName() != null) {
      name = firstComponent.getName();
    }
    else {
      // Without a named component, the tag name is used and the result is marked unresolved and
      // weak.
      name = context.getName();
      resolved = false;
      weakResolve = true;
    }
    // For example, a component named Button gives the props name Button.props.
    String propsName = name + ".props";

    return new ReactComponent(context, components, propsName, weakResolve, resolved);
  }

  /**
   * Resolves the qualifier of the file's JSX factory in the local scope. If that qualifier is an
   * import, the JSX type is built from the import's module specifier; for example, with factory h
   * and import { h } from "preact", this gives import("preact").JSX.
   */
  private static @Nullable JSType createTypeForJSXNamespace(@NotNull PsiElement scope) {
    final JSXNamespaceInfo namespaceInfo = JSXNamespaceProvider.getDefaultNamespace(scope);
    final String jsxFactory = namespaceInfo.jsxFactory;
    final String jsxFragmentFactory = namespaceInfo.fragmentFactory;
    PsiElement elementFromNs = null;

    if (jsxFactory != null) {
      final String resolvedNS = TypeScriptUtil.extractQualifierForJsxFactory(jsxFactory);
      elementFromNs = JSStubBasedPsiTreeUtil.resolveLocally(resolvedNS, scope);
    }

    // The fragment factory is tried only when there is no factory or its qualifier did not resolve
    // locally.
    if (elementFromNs == null && jsxFragmentFactory != null) {
      final String resolvedFS = TypeScriptUtil.extractQualifierForJsxFactory(jsxFragmentFactory);
      elementFromNs = JSStubBasedPsiTreeUtil.resolveLocally(resolvedFS, scope);
    }

    // A qualifier that resolves to a local declaration or to nothing gives no type, since there is
    // no module to import JSX from.
    if (!(elementFromNs instanceof ES6ImportExportDeclarationPart)) return null;

    final ES6ImportExportDeclaration importExportDeclaration = ((ES6ImportExportDeclarationPart)elementFromNs).getDeclaration();
    if (importExportDeclaration == null) return null;
    final ES6FromClause fromClause = importExportDeclaration.getFromClause();
    if (fromClause == null) return null;

    // The from-clause reference text is used as it stands, so it must already carry its quotes for
    // import(...).
    return buildImportTypeForSource(fromClause.getReferenceText(), scope);
  }

  private static @Nullable JSImportType buildImportTypeForSource(@Nullable String importSource, @NotNull PsiElement scope) {
    // The source is inserted verbatim, so callers must pass a quoted module specifier.
    if (importSource == null) return null;

    JSTypeSource jsTypeSource = JSTypeSourceFactory.createTypeSource(scope, true);
    return new JSImportType("import(" + importSource + ").JSX", jsTypeSource, JSTypeContext.STATIC);
  }

  /**
   * Builds the module path of the automatic JSX runtime for the given import source.
   */
  private static String getJSXRuntimeImport(@NotNull String source, @Nullable TypeScriptConfig config) {
    // Only the exact jsx value react-jsxdev selects the dev runtime; any other value, or no
    // config, selects jsx-runtime.
    boolean needsDevImport = config != null && Objects.equals(config.jsx(), "react-jsxdev");

    // unquoteString lets both quoted and unquoted sources produce the same path.
    return StringUtil.unquoteString(source)
           + "/"
           + (needsDevImport ? "jsx-dev-runtime" : "jsx-runtime");
  }

  private static boolean isRequireCall(@Nullable PsiElement element) {
    if (!(element instanceof JSVariable)) return false;
    // The stub initializer is used so the check works on stub-based variables.
    JSExpression expression = ((JSVariable)element).getInitializerOrStub();
    return expression instanceof JSCallExpression && ((JSCallExpression)expression).isRequireCall();
  }

  /**
   * Searches for JSX only within the bundled React library files and returns a named JSX type for
   * the first TypeScript module found. If none is found, it returns an empty record type, which
   * isResolvedType would reject but which still serves as the last resort.
   */
  private @NotNull JSType createLibrarySourceType(@NotNull PsiElement scopeElement) {
    final Project project = scopeElement.getProject();
    List<PsiElement> jsxTypes = new ArrayList<>(
      JSClassResolver.getInstance()
        .findElementsByQName("JSX",
                             GlobalSearchScope.filesScope(project, getLibraries()),
                             project));

    for (PsiElement element : jsxTypes) {
      if (element instanceof TypeScriptModule) {
        JSType jsxType = JSNamedTypeFactory.createType("JSX", JSTypeSourceFactory.createTypeSource(element.getContainingFile(), true),
                                                       JSTypeContext.STATIC);
        return jsxType;
      }
    }

    return new JSRecordTypeImpl(JSTypeSourceFactory.createTypeSource(scopeElement, true), Collections.emptyList());
  }

  /**
   * Each candidate is accepted only if isResolvedType confirms it has declarations or members. The
   * order is import source, factory namespace import, framework package, global JSX, and finally
   * the bundled library.
   */
  protected @NotNull JSType createJsxSourceType(@NotNull PsiElement scope) {
    TypeScriptConfig config = TypeScriptConfigUtil.getConfigForPsiFile(scope.getContainingFile(), true);

    JSType actualType = createTypeForImportSource(scope, config);
    if (isResolvedType(actualType)) return actualType;

    actualType = createTypeForJSXNamespace(scope);
    if (isResolvedType(actualType)) return actualType;

    actualType = createTypeForFrameworks(scope, config);
    if (isResolvedType(actualType)) return actualType;

    // Global JSX namespace
    actualType = JSNamedTypeFactory.createType("JSX", JSTypeSourceFactory.createTypeSource(scope, true),
                                               JSTypeContext.STATIC);
    if (isResolvedType(actualType)) return actualType;

    // Fall back to the JSX namespace from the predefined React library files
    return createLibrarySourceType(scope);
  }

  public static @NotNull JSType withQualifier(@NotNull JSType qualifier, @NotNull String referenceName) {
    // Import types keep their import form, with the member name appended to the simple text.
    if (qualifier instanceof JSImportType) {
      return new JSImportType(((JSImportType)qualifier).getSimpleText() + "." + referenceName, qualifier.getSource(), JSTypeContext.INSTANCE);
    }
    else if (qualifier instanceof JSTypeImpl) {
      // Named types extend the type text; for example, JSX and IntrinsicElements give
      // JSX.IntrinsicElements.
      return JSNamedTypeFactory.createType(qualifier.getTypeText() + "." + referenceName, qualifier.getSource(), JSTypeContext.INSTANCE);
    }
    else {
      // Any other qualifier, such as the empty record fallback, is wrapped in a qualified
      // reference type built from it.
      return new JSQualifiedReferenceType(referenceName, qualifier, qualifier.getSource());
    }
  }

  private static boolean isResolvedType(@Nullable JSType type) {
    if (type == null) return false;
    // Types that carry declarations count as resolved when at least one declaration exists; all
    // other types need a record form with members.
    if (type instanceof JSTypeWithDeclarations) {
      final Collection<PsiElement> declarations = ((JSTypeWithDeclarations)type).getDeclarations();
      return !declarations.isEmpty();
    }
    final JSRecordType jsRecordType = type.asRecordType();
    return jsRecordType.hasMembers();
  }

  /**
   * Expands the elements behind the tag's qualifier and resolves the local name inside them. In
   * non-TypeScript files, an empty result falls back to an index search by the full tag name, such
   * as Foo.Bar.
   */
  public static ResolveResult @NotNull [] resolveQualifiedComponent(@NotNull XmlTag tag) {
    JSXNamespaceReference parentRef = JSXXmlExtension.getQualifierReference(tag);
    if (parentRef == null) {
      return ResolveResult.EMPTY_ARRAY;
    }
    String localName = tag.getLocalName();
    Collection<PsiElement> elements = JSXResolveUtil.expandReferenceElements(tag, parentRef);
    if (elements.isEmpty()) {
      return ResolveResult.EMPTY_ARRAY;
    }

    ResolveResult[] resolved = JSXResolveUtil.resolveNestedName(tag, localName, elements, parentRef);

    if (resolved.length == 0 && !DialectDetector.isTypeScript(tag)) {
      resolved = resolveComponentForIndexes(tag, tag.getName());
    }

    return resolveComponentNameForCandidates(tag, resolved);
  }

  public static ResolveResult @NotNull [] resolveTopLevelTagOrComponent(@NotNull XmlTag tag) {
    String name = tag.getName();
    boolean componentName = JSXResolveUtil.isComponentName(name);
    if (!componentName) {
      // Names that are not component names are resolved as intrinsic tags, and the result is the
      // single source element of the matching property signature, if any.
      JSRecordType.PropertySignature signature = TypeScriptJSXTagUtil.resolveTag(tag);
      return JSResolveResult.toResolveResults(
        ContainerUtil.createMaybeSingletonList(signature != null ? signature.getMemberSource().getSingleElement() : null));
    }

    ResolveResult[] resolved = JSXResolveUtil.resolveTopLevelName(tag, name);
    return resolveComponentNameForCandidates(tag, resolved);
  }

  private static ResolveResult @NotNull [] resolveComponentForIndexes(@NotNull XmlTag tag, @NotNull String qualifiedName) {
    // A null scope means no index search applies, so nothing is returned.
    GlobalSearchScope scope = JSXXmlExtension.getResolveScopeForIndexProcessing(tag, JSXXmlExtension.hasQualifiedName(tag));
    if (scope == null) {
      return ResolveResult.EMPTY_ARRAY;
    }

    final CommonProcessors.CollectProcessor<JSPsiElementBase> collector = new CommonProcessors.CollectProcessor<>();
    // All matches for the qualified name are collected, including implicit elements and local
    // members.
    JSClassResolver.getInstance().processElementsByQNameIncludingImplicit(qualifiedName, scope, JSClassResolver.IncludeLocalMembersOptions.ALL, collector);
    return JSResolveResult.toResolveResults(collector.getResults());
  }

  /**
   * Drops compile-time types and null elements and maps each candidate to its context element.
   * Each TypeScript overload group is reduced to one entry for its implementation; for example,
   * two overload declarations plus their implementation yield a single result.
   */
  private static ResolveResult @NotNull [] resolveComponentNameForCandidates(@NotNull XmlTag tag, ResolveResult @NotNull [] candidates) {

    if (candidates.length == 0) return ResolveResult.EMPTY_ARRAY;

    Collection<PsiElement> handledOverloads = new HashSet<>();
    List<ResolveResult> component = new ArrayList<>();

    for (ResolveResult resolveResult : candidates) {
      PsiElement element = resolveResult.getElement();

      // Compile-time types such as interfaces and type aliases cannot be used as components, so
      // they are skipped.
      if (element instanceof TypeScriptCompileTimeType || element == null) continue;

      element = JSXImplementation.getContextElement(element);

      if (element instanceof TypeScriptFunction) {
        if (((TypeScriptFunction)element).isOverloadDeclaration()) {
          TypeScriptFunction implementation = TypeScriptPsiUtil.getOverloadImplementation((TypeScriptFunction)element);
          // An overload declaration is replaced by its implementation when one exists, so the
          // whole group shares one entry.
          element = implementation == null ? element : implementation;
          // Avoid visiting the same overload implementation twice
          if (implementation != null && !handledOverloads.add(implementation)) continue;
        }
        else if (((TypeScriptFunction)element).isOverloadImplementation()) {
          if (!handledOverloads.add(element)) continue;
        }
      }

      // The lambda below needs an effectively final copy, because element is reassigned above.
      final PsiElement finalElement = element;

      // Each kept candidate passes through resolveOverload for this tag, so an implementation can
      // resolve to the overload matching the tag.
      component.add(JSResolveResult.transformElement(el -> resolveOverload(finalElement, tag), resolveResult));
    }

    return component.toArray(ResolveResult.EMPTY_ARRAY);
  }

  /**
   * For an overload implementation, builds a record type from the tag and asks the signature
   * chooser for the matching overload, evaluating types at the tag. An invalid result or a null
   * element keeps the implementation.
   */
  private static @NotNull PsiElement resolveOverload(@NotNull PsiElement candidate, @NotNull XmlTag tag) {
    if (candidate instanceof TypeScriptFunction && ((TypeScriptFunction)candidate).isOverloadImplementation()) {
      JSRecordTypeImpl tempType = TypeScriptJSXComponentUtil.createRecordTypeFromTag(tag, candidate);
      JSResolveResult overloadResult =
        JSTypeEvaluationLocationProvider.withTypeEvaluationLocation(tag, () -> TypeScriptSignatureChooser.getOverloadSignatureForImplementation(
          candidate, ContainerUtil.createMaybeSingletonList(tempType)));
      if (overloadResult.isValidResult()) {
        PsiElement realElement = overloadResult.getElement();
        if (realElement != null) return realElement;
      }
    }
    return candidate;
  }

  /**
   * dependency is the package name looked up in package.json; factoryPath is the module used in
   * import(...); namespaceName is the JSX factory namespace, or null when the framework supplies
   * none.
   */
  record JSXFramework(@NotNull String dependency, @NotNull String factoryPath, @Nullable String namespaceName){}
}
