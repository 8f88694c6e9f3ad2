/*
 * Drives a refactoring that turns a JSX expression in the editor into a new React component
 * declared at module level. The editor-based invoke finds the expression and the export scope it
 * lives in, then picks as anchor the top-level statement that contains it. It asks a subclass for
 * the component name and type, then for the props and body text, and inside one write command it
 * hands all of this to the subclass. The static helpers expand a code template into the
 * declaration, build PropTypes or typed props text, and add imports from 'react' or 'prop-types'
 * as needed. They also decide which references must become props and splice replacement text into
 * a range. The last chosen component type is kept in application-level PropertiesComponent
 * storage.
 */
package com.intellij.react.refactoring.extractComponent;

import com.intellij.ide.fileTemplates.FileTemplate;
import com.intellij.ide.fileTemplates.FileTemplateManager;
import com.intellij.ide.util.PropertiesComponent;
import com.intellij.lang.ecmascript6.psi.ES6ImportDeclaration;
import com.intellij.lang.ecmascript6.psi.ES6ImportExportDeclaration;
import com.intellij.lang.ecmascript6.psi.ES6ImportSpecifier;
import com.intellij.lang.ecmascript6.psi.ES6ImportedBinding;
import com.intellij.lang.ecmascript6.psi.impl.ES6ImportPsiUtil;
import com.intellij.lang.ecmascript6.resolve.ES6PsiUtil;
import com.intellij.lang.ecmascript6.resolve.JSFileReferencesUtil;
import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.DialectOptionHolder;
import com.intellij.lang.javascript.JSLanguageDialect;
import com.intellij.lang.javascript.dialects.JSLanguageFeature;
import com.intellij.lang.javascript.formatter.JSCodeStyleSettings;
import com.intellij.lang.javascript.frameworks.react.ReactUtil;
import com.intellij.lang.javascript.names.JSNameSuggestionsUtil;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSEmbeddedContent;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSFile;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSFunctionItem;
import com.intellij.lang.javascript.psi.JSNamedElement;
import com.intellij.lang.javascript.psi.JSParameter;
import com.intellij.lang.javascript.psi.JSPsiElementBase;
import com.intellij.lang.javascript.psi.JSRecursiveWalkingElementVisitor;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSThisExpression;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeUtils;
import com.intellij.lang.javascript.psi.JSXmlLiteralExpression;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeList;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.ecmal4.JSReferenceList;
import com.intellij.lang.javascript.psi.ecmal4.JSSuperExpression;
import com.intellij.lang.javascript.psi.impl.JSChangeUtil;
import com.intellij.lang.javascript.psi.impl.JSPsiImplUtils;
import com.intellij.lang.javascript.psi.impl.JSUseScopeProvider;
import com.intellij.lang.javascript.psi.resolve.JSResolveResult;
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil;
import com.intellij.lang.javascript.psi.types.JSAnyType;
import com.intellij.lang.javascript.psi.types.JSContext;
import com.intellij.lang.javascript.psi.types.JSNamedType;
import com.intellij.lang.javascript.psi.types.JSNamedTypeFactory;
import com.intellij.lang.javascript.psi.types.JSTypeImpl;
import com.intellij.lang.javascript.psi.types.JSTypeSource;
import com.intellij.lang.javascript.psi.types.TypeScriptTypeParser;
import com.intellij.lang.javascript.refactoring.FormatFixer;
import com.intellij.lang.javascript.refactoring.JSNamesValidation;
import com.intellij.lang.javascript.refactoring.util.JSRefactoringUtil;
import com.intellij.lang.javascript.validation.fixes.TypeScriptImplementMemberUtil;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.DataKey;
import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.InputValidatorEx;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.react.ReactBundle;
import com.intellij.react.ReactComponentContentUtil;
import com.intellij.react.ReactPropTypesUtil;
import com.intellij.refactoring.RefactoringActionHandler;
import com.intellij.refactoring.util.CommonRefactoringUtil;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.annotations.PropertyKey;

/**
 * Subclasses supply source-expression lookup, user settings, prop and body building, the title and
 * the actual edit; this base class fixes the order in which these are called.
 */
public abstract class ReactExtractComponentHandlerBase implements RefactoringActionHandler {
  public static final String HELP_ID = "javascript.refactoring.extractComponent";
  public static final DataKey<String> TEST_NAME_KEY = DataKey.create("javascript.refactoring.extractComponent.test.name");
  public static final DataKey<ComponentType> TEST_COMPONENT_TYPE_KEY = DataKey.create("javascript.refactoring.extractComponent.test.component.type");
  /**
   * Storage key read by getLastComponentType and written by setLastComponentType.
   */
  public static final String COMPONENT_TYPE_PROPERTY_KEY = "javascript.refactoring.extractComponent.property.key";

  /**
   * Namespace name used only when a new `import * as ... from 'prop-types'` has to be inserted; an
   * existing namespace or default import keeps its own name.
   */
  private static final String PROP_TYPES_NAMESPACE = "PropTypes";

  /**
   * Template variable names filled in by addDeclarations; HAS_PROPS is set only when there are
   * props, PROP_TYPES only when its text is non-empty, and DEFAULT_PROPS is never set here.
   */
  public static final String NAME_TEMPLATE_PROPERTY = "NAME";
  private static final String BODY_TEMPLATE_PROPERTY = "COMPONENT_BODY";
  public static final String PROP_TYPES_TEMPLATE_PROPERTY = "PROP_TYPES";
  public static final String DEFAULT_PROPS_TEMPLATE_PROPERTY = "DEFAULT_PROPS";
  public static final String HAS_PROPS_TEMPLATE_PROPERTY = "HAS_PROPS";

  /**
   * Orders elements by start offset, latest first, so that replacing text from the end backwards
   * leaves the offsets of earlier fragments unchanged.
   */
  private static final Comparator<PsiElement> REVERSE_RANGE_COMPARATOR = Comparator.comparingInt((PsiElement element) -> element.getTextRange().getStartOffset()).reversed();

  /**
   * Available exactly when the subclass can locate a source JSX expression at the caret or
   * selection.
   */
  public boolean isAvailable(@NotNull Editor editor, @NotNull PsiFile file) {
    return getSourceExpression(editor, file) != null;
  }

  /**
   * Invocation on bare elements does nothing; the refactoring needs an editor to find its
   * expression and show errors.
   */
  @Override
  public void invoke(@NotNull Project project, PsiElement @NotNull [] elements, DataContext dataContext) {
  }

  @Override
  public void invoke(@NotNull Project project, Editor editor, PsiFile file, DataContext dataContext) {
    // Steps run in a fixed order: find the expression, check that it is writable, find the scope
    // and anchor, ask the user, compute props and body, then edit. Everything up to the write
    // command only reads the PSI.
    Pair<JSXmlLiteralExpression, TextRange> sourceExpressionDescriptor = getSourceExpression(editor, file);
    if (sourceExpressionDescriptor == null) {
      error(project, editor, ReactBundle.message("refactoring.extract.react.component.no.expression"));
      return;
    }
    final JSExpression sourceExpression = sourceExpressionDescriptor.first;
    if (!JSRefactoringUtil.checkReadOnlyStatus(sourceExpression, editor, getRefactoringTitle())) return;
    // May be null when the expression is not inside a component; subclasses and isContextDependant
    // must accept that.
    JSPsiElementBase sourceComponent = ReactComponentContentUtil.getContainingComponent(sourceExpression);
    JSElement introductionScope = getIntroductionScope(sourceExpression);
    // The ancestor of the expression that is a direct child of the export scope, i.e. the
    // top-level statement the new component is inserted before.
    final PsiElement parent = PsiTreeUtil.findFirstParent(sourceExpression, element -> element.getParent() == introductionScope);
    if (introductionScope == null || parent == null) {
      error(project, editor, ReactBundle.message("refactoring.extract.react.component.no.scope"));
      return;
    }

    // Starting from a leading comment means the new declaration goes above the comment attached to
    // the statement instead of between the two.
    final PsiElement anchor = JSPsiImplUtils.findLeadingCommentOrSelf(parent);
    Pair<String, ComponentType> userSettings = getUserSettings(introductionScope, dataContext);
    // A null result means the user cancelled, so the method returns without an error hint.
    if (userSettings == null) return;
    ComponentType type = userSettings.second;
    String name = userSettings.first;
    Pair<Collection<Prop>, String> result = buildPropsAndComponentBody(sourceExpressionDescriptor, sourceComponent, introductionScope, type);
    Collection<Prop> props = result.first;
    ComponentToExtract component = new ComponentToExtract(name, props, type);

    // All PSI changes run in one write command under the refactoring title, so they undo as a
    // single step.
    WriteCommandAction.runWriteCommandAction(
      sourceExpression.getProject(),
      getRefactoringTitle(),
      null,
      () -> doRefactoring(editor, sourceExpressionDescriptor, anchor, result.second, component));
  }


  /**
   * Called inside the write command with the anchor found in invoke and the precomputed body text;
   * it performs all edits.
   */
  protected abstract void doRefactoring(@NotNull Editor editor,
                                        @NotNull Pair<? extends JSExpression, TextRange> sourceExpressionDescriptor,
                                        @NotNull PsiElement anchorBefore,
                                        @NotNull String componentBody,
                                        @NotNull ComponentToExtract component);

  @Nullable
  protected abstract Pair<String, ComponentType> getUserSettings(@NotNull JSElement introductionScope, @NotNull DataContext dataContext);

  /**
   * Rejects text that is not a valid identifier in the scope's dialect and names already declared
   * in the introduction scope; for a conflict the message describes the first element found.
   */
  @NotNull
  public static InputValidatorEx createNameValidator(@NotNull final PsiElement introductionScope) {
    return new InputValidatorEx() {
      @Override
      public @Nullable String getErrorText(String inputString) {
        boolean isIdentifier = JSNamesValidation.isIdentifier(inputString, introductionScope);
        if (!isIdentifier) {
          return ReactBundle.message("invalid.identifier.value.0", inputString);
        }
        final List<PsiElement> existing = JSRefactoringUtil.findExistingInScope(inputString, introductionScope, false);
        if (!existing.isEmpty()) {
          return JSRefactoringUtil.getMemberAlreadyExistsMessage(existing.get(0));
        }

        return null;
      }

      @Override
      public boolean checkInput(String inputString) {
        return getErrorText(inputString) == null;
      }
    };
  }

  @Nullable
  private static JSElement getIntroductionScope(@Nullable final JSExpression sourceExpression) {
    return sourceExpression != null ? ES6PsiUtil.getExportScope(sourceExpression) : null;
  }

  @Nullable
  protected abstract Pair<JSXmlLiteralExpression, TextRange> getSourceExpression(@NotNull Editor editor, @NotNull PsiFile file);

  @NotNull
  protected abstract Pair<Collection<Prop>, String> buildPropsAndComponentBody(@NotNull Pair<JSXmlLiteralExpression, TextRange> sourceExpressionDescriptor,
                                                                               @Nullable JSPsiElementBase sourceComponent,
                                                                               @NotNull PsiElement introductionScope,
                                                                               @NotNull ComponentType type);

  /**
   * textRange is in absolute file offsets inside toProcess, and every key's range must lie within
   * it. Example: toProcess starts at 100 and textRange is 110–130, so the builder holds
   * toProcess's text from 10 to 30; a key at 115–120 is replaced at 5–10. Keys are applied latest
   * first, so earlier positions still hold.
   */
  @NotNull
  public static String replaceOccurrences(@NotNull JSElement toProcess,
                                          @NotNull TextRange textRange,
                                          @NotNull Map<? extends PsiElement, String> replacements) {
    TextRange expressionRelativeRange = textRange.shiftLeft(toProcess.getTextRange().getStartOffset());
    StringBuilder result = new StringBuilder(expressionRelativeRange.substring(toProcess.getText()));
    for (PsiElement entry : ContainerUtil.sorted(replacements.keySet(), REVERSE_RANGE_COMPARATOR)) {
      TextRange fragmentRange = entry.getTextRange();
      TextRange rangeInFragment = fragmentRange.shiftLeft(textRange.getStartOffset());
      result.replace(rangeInFragment.getStartOffset(), rangeInFragment.getEndOffset(), replacements.get(entry));
    }

    return result.toString();
  }

  /**
   * Decides whether a reference inside the extracted JSX depends on the surrounding component or
   * local scope and so cannot be used as written from a module-level component. When that is so,
   * callers turn it into a prop.
   */
  protected static boolean isContextDependant(@NotNull JSReferenceExpression referenceExpression,
                                              @Nullable JSPsiElementBase sourceComponent,
                                              @NotNull PsiElement introductionScope) {
    JSExpression qualifier = referenceExpression.getQualifier();
    // An unqualified name counts when it does not resolve, or when any target is declared in a
    // scope strictly inside the introduction scope, such as a local variable or parameter.
    if (qualifier == null) {
      List<PsiElement> resolveResults = JSResolveResult.toElements(referenceExpression.multiResolve(false));
      return resolveResults.isEmpty() || ContainerUtil.or(resolveResults, element -> isLocallyDefined(introductionScope, element));
    }

    // `this.x`, `super.x`, `this.props.x` and `this.state.x` always depend on the component
    // instance.
    if (qualifier instanceof JSThisExpression || qualifier instanceof JSSuperExpression ||
        isThisMemberAccess(qualifier, "props") ||
        isThisMemberAccess(qualifier, "state")) {
      return true;
    }
    if (qualifier instanceof JSReferenceExpression && ((JSReferenceExpression)qualifier).getQualifier() == null) {
      List<PsiElement> qualifierResolveResults = JSResolveResult.toElements(((JSReferenceExpression)qualifier).multiResolve(false));
      // Matches access through a parameter of a function component, e.g. `props.title` inside
      // `function Card(props)`.
      if (sourceComponent instanceof JSFunction && ContainerUtil.or(
        qualifierResolveResults,
        element -> element instanceof JSParameter &&
                   sourceComponent.isEquivalentTo(((JSParameter)element).getDeclaringFunction())
      )) {
        return true;
      }
      // For static access through the enclosing class name, e.g. `Card.helper` inside class Card,
      // the reference counts if any target is non-static or is private or protected.
      JSClass contextClass = JSResolveUtil.getClassOfContext(referenceExpression);
      if (contextClass != null && isStaticClassAccess(qualifierResolveResults, contextClass)) {
        for (PsiElement resolved : JSResolveResult.toElements(referenceExpression.multiResolve(false))) {
          if (resolved instanceof JSPsiElementBase) {
            if (((JSPsiElementBase)resolved).getJSContext() != JSContext.STATIC) return true;
            JSAttributeList.AccessType accessType = ((JSPsiElementBase)resolved).getAccessType();
            if (accessType == JSAttributeList.AccessType.PRIVATE || accessType == JSAttributeList.AccessType.PROTECTED) return true;
          }
        }
      }
    }

    return false;
  }

  /**
   * Only named elements can be local; the strict ancestor check keeps module-level declarations,
   * whose use scope is the introduction scope itself, out of the props.
   */
  private static boolean isLocallyDefined(@NotNull PsiElement introductionScope, @Nullable PsiElement resolved) {
    if (!(resolved instanceof JSNamedElement)) return false;
    PsiElement declarationScope = JSUseScopeProvider.getUseScopeElement((JSNamedElement)resolved);

    return declarationScope != null && PsiTreeUtil.isAncestor(introductionScope, declarationScope, true);
  }

  private static boolean isStaticClassAccess(@NotNull List<PsiElement> qualifierResolveResults, @NotNull final JSClass contextClass) {
    // True when the qualifier resolves to the class the reference sits in.
    return ContainerUtil.or(qualifierResolveResults, element -> contextClass.isEquivalentTo(element));
  }

  /**
   * Checks one level only: `this.props` matches, `this.props.a` as the whole expression does not.
   */
  private static boolean isThisMemberAccess(@Nullable JSExpression expression, @NotNull String memberName) {
    if (expression instanceof JSReferenceExpression) {
      final JSReferenceExpression refExpr = (JSReferenceExpression)expression;
      JSExpression qualifier = refExpr.getQualifier();
      return (qualifier instanceof JSThisExpression || qualifier instanceof JSSuperExpression) &&
             StringUtil.equals(refExpr.getReferenceName(), memberName);
    }
    return false;
  }

  /**
   * Takes the first name suggested from the expression, made unique against existingNames, and
   * falls back to "prop" plus the set size: an empty set gives "prop", a set of two names gives
   * "prop2". The chosen name is added to the caller's set, so successive calls never repeat a
   * name. The value kept is the expression's source text.
   */
  @NotNull
  protected static Prop propFromExpression(@NotNull JSExpression e,
                                           @NotNull Set<String> existingNames) {
    String propName = ContainerUtil.getFirstItem(JSNameSuggestionsUtil.generateVariableNamesFromExpression(e, null, existingNames));
    if (propName != null) {
      propName = JSNameSuggestionsUtil.ensureUniqueVariableName(propName, null, existingNames, true);
    }
    if (propName == null) {
      propName = "prop" + (existingNames.isEmpty() ? "" : existingNames.size());
    }
    existingNames.add(propName);
    return new Prop(
      propName,
      getUsableExpressionType(e, e),
      e.getText()
    );
  }

  /**
   * Never returns null; an unknown type becomes any bound to the context.
   */
  @NotNull
  public static JSType getUsableExpressionType(@Nullable JSExpression e, @NotNull PsiElement context) {
    JSType jsType = JSResolveUtil.getExpressionJSType(e);
    DialectOptionHolder dialectOptionHolder = DialectDetector.dialectOfElement(context);
    boolean isJavaScriptResolve = dialectOptionHolder != null && dialectOptionHolder.isJavaScript();

    // In plain JavaScript a named type is replaced: with a function type built from its declaring
    // function when it is callable, otherwise with any unless it comes from a class, so named
    // types that are neither callable nor class-sourced do not end up in the props text.
    if (jsType instanceof JSNamedType && isJavaScriptResolve) {
      JSType functionType = JSTypeUtils.getFunctionType(jsType, false, context).findAny().orElse(null);
      if (functionType != null) {
        PsiElement functionSource = jsType.getSource().getSourceElement();
        if (functionSource instanceof JSFunctionItem) {
          jsType = TypeScriptTypeParser.buildFunctionType((JSFunctionItem)functionSource);
        }
        else {
          jsType = JSNamedTypeFactory.createFunctionType(jsType.getSource());
        }
      }
      else if (jsType instanceof JSTypeImpl && !(jsType.getSource().getSourceElement() instanceof JSClass)) {
        jsType = JSAnyType.get(jsType.getSource());
      }
    }
    if (jsType == null) {
      jsType = JSAnyType.get(context);
    }
    // For Flow the type is recursively copied with TypeScript as its source language.
    jsType = dialectOptionHolder != null && dialectOptionHolder.isFlow
             ? JSTypeUtils.copyWithLanguageRecursive(jsType, JSTypeSource.SourceLanguage.TS)
             : jsType;
    return jsType;
  }

  /**
   * Builds the component declaration from a code template and inserts it before anchorBefore,
   * returning the first inserted element, or null after showing an error when the template yields
   * no declaration with the component's name.
   */
  @Nullable
  protected PsiElement addDeclarations(
    @NotNull ComponentToExtract component,
    @NotNull Editor editor,
    @NotNull PsiElement anchorBefore,
    @NotNull String componentBody) {
    Project project = anchorBefore.getProject();
    JSLanguageDialect dialect = DialectDetector.languageDialectOfElement(anchorBefore);
    DialectOptionHolder optionHolder = dialect != null ? dialect.getOptionHolder() : null;
    boolean isTypedDialect = optionHolder != null && optionHolder.hasFeature(JSLanguageFeature.TYPES);
    // Typed dialects get a type literal. allowEmpty is false only for Flow class components, so
    // they get "{}" even without props, while in TypeScript no props gives null and PROP_TYPES
    // stays unset.
    String propTypes = isTypedDialect
                       ? buildTypedPropTypesText(component.props, !optionHolder.isFlow || component.componentType != ComponentType.Class)
                       : buildJSPropTypesText(component.props, anchorBefore);

    FileTemplateManager fileTemplateManager = FileTemplateManager.getInstance(project);
    Properties properties = fileTemplateManager.getDefaultProperties();
    properties.setProperty(NAME_TEMPLATE_PROPERTY, component.name);
    properties.setProperty(BODY_TEMPLATE_PROPERTY, componentBody);
    if (!component.props.isEmpty()) {
      properties.setProperty(HAS_PROPS_TEMPLATE_PROPERTY, "true");
    }
    // An empty string, returned when prop-types cannot be resolved, counts the same as no
    // PropTypes text.
    if (!StringUtil.isEmpty(propTypes)) properties.setProperty(PROP_TYPES_TEMPLATE_PROPERTY, propTypes);

    String templateName = getCodeTemplateName(component.componentType, isTypedDialect);
    JSNamedElement createdDeclaration = expandTemplate(anchorBefore, properties, templateName, JSNamedElement.class);
    if (createdDeclaration == null) {
      String message = ReactBundle.message("refactoring.react.could.not.find.in.template", component.name, templateName);
      error(project, editor, message);
      return null;
    }
    // The class template must yield a JSClass for this cast. Imports go into the real file next to
    // the anchor, while a qualified extends name is written into the template copy before that
    // copy is inserted.
    if (component.componentType == ComponentType.Class) {
      addRequiredImportsForClassComponent((JSClass)createdDeclaration, anchorBefore);
    }
    // Everything the template produced is copied, from the first to the last child of the parsed
    // text, not only the named declaration.
    PsiFile createdFile = createdDeclaration.getContainingFile();
    return JSChangeUtil
      .doAddRangeBefore(anchorBefore.getParent(), createdFile.getFirstChild(), createdFile.getLastChild(), anchorBefore).first;
  }

  /**
   * Reformats from the start of the added component to the start of the anchor. Semicolon and
   * quote styles are forced on the shared settings object for the duration and restored in
   * finally, so a failing format does not leave them changed.
   */
  protected void reformatResult(Editor editor, PsiElement anchorBefore, PsiElement addedComponent) {
    PsiElement endAnchor = anchorBefore;
    // Either element may have been invalidated by the edits, in which case nothing is reformatted.
    if (!endAnchor.isValid() || !addedComponent.isValid()) return;

    final JSCodeStyleSettings codeStyleSettings = JSCodeStyleSettings.getSettings(endAnchor);
    final boolean forceSemicolon = codeStyleSettings.FORCE_SEMICOLON_STYLE;
    final boolean forceQuotes = codeStyleSettings.FORCE_QUOTE_STYlE;

    try {
      codeStyleSettings.FORCE_SEMICOLON_STYLE = true;
      codeStyleSettings.FORCE_QUOTE_STYlE = true;

      FormatFixer.create(
        addedComponent.getContainingFile(),
        new TextRange(addedComponent.getTextRange().getStartOffset(), endAnchor.getTextRange().getStartOffset()),
        editor.getDocument(),
        FormatFixer.Mode.Reformat
      ).fixFormat();
    }
    finally {
      codeStyleSettings.FORCE_SEMICOLON_STYLE = forceSemicolon;
      codeStyleSettings.FORCE_QUOTE_STYlE = forceQuotes;
    }
  }

  /**
   * Renders the code template with the given properties, parses the trimmed text in the context's
   * dialect and walks the result for elements of resultClass. An element is taken when NAME is
   * empty or equals its name; the walk does not descend into any resultClass element, and a later
   * match overwrites an earlier one. Returns null when nothing matches.
   */
  @Nullable
  public static <T extends JSNamedElement> T expandTemplate(@NotNull PsiElement context, @NotNull Properties properties,
                                                            @NotNull String templateName, @NotNull final Class<T> resultClass) {
    final FileTemplateManager fileTemplateManager = FileTemplateManager.getInstance(context.getProject());
    String componentName = properties.getProperty(NAME_TEMPLATE_PROPERTY);
    FileTemplate fileTemplate = fileTemplateManager.getCodeTemplate(templateName);
    String text = TypeScriptImplementMemberUtil.getBodyTextFromTemplate(fileTemplate, properties).trim();
    JSLanguageDialect dialect = DialectDetector.languageDialectOfElement(context);
    final JSElement expandedTemplateContent = JSChangeUtil.createJSContentFromText(context.getProject(), text, dialect);
    final Ref<T> result = new Ref<>();
    expandedTemplateContent.accept(new JSRecursiveWalkingElementVisitor() {
      @Override
      public void visitElement(@NotNull PsiElement element) {
        if (resultClass.isInstance(element)) {
          if (StringUtil.isEmpty(componentName) || StringUtil.equals(((JSNamedElement)element).getName(), componentName)) {
            result.set((T)element);
          }
        }
        else {
          super.visitElement(element);
        }
      }
    });

    return result.get();
  }

  /**
   * Returns null for no props and "" when no containing module exists or prop-types cannot be
   * resolved; otherwise an object literal text with one `name: type` entry per typed prop, joined
   * by a comma and newline. Props whose type is null are left out.
   */
  @Nullable
  public static String buildJSPropTypesText(@NotNull Collection<? extends Prop> props, @NotNull PsiElement context) {
    if (props.isEmpty()) {
      return null;
    }

    String importedName = importModuleAsNamespace(context, "prop-types", PROP_TYPES_NAMESPACE);
    if (importedName == null) return "";
    String body = props.stream()
      .filter(prop -> prop.type != null)
      .map(prop -> {
          String propType = ReactPropTypesUtil.toPropType(importedName, prop.type, context);
          return String.format("%s: %s", prop.name, propType);
        }
      ).collect(Collectors.joining(",\n"));
    return "{" + body + "}";
  }

  @Nullable
  public static String buildTypedPropTypesText(@NotNull Collection<? extends Prop> props, boolean allowEmpty) {
    if (allowEmpty && props.isEmpty()) {
      return null;
    }
    String body = props.stream().filter(prop -> prop.type != null)
      .map(prop -> {
          String propTypeText = prop.type.getTypeText(JSType.TypeTextFormat.CODE);
          return String.format("%s: %s", prop.name, propTypeText);
        }
      ).collect(Collectors.joining(","));
    return "{" + body + "}";
  }

  // Imports the React base classes named in the extends list, unless they are already imported
  public static void addRequiredImportsForClassComponent(@NotNull JSClass jsClass, @NotNull PsiElement context) {
    JSReferenceList extendsList = jsClass.getExtendsList();
    JSExpression[] extendsExpressions = extendsList != null ? extendsList.getExpressions() : JSExpression.EMPTY_ARRAY;
    for(JSExpression expression : extendsExpressions) {
      String extendsExpressionText = expression.getText();
      if (ReactUtil.REACT_COMPONENT_NAMES.contains(extendsExpressionText)) {
        String imported = importNamedElementIfNeeded(extendsExpressionText, context, "react");
        // A different result means react is reachable through a default or namespace import, e.g.
        // `import React from 'react'` yields "React.Component", so the extends expression is
        // rewritten to that text.
        if (!StringUtil.equals(extendsExpressionText, imported)) {
          JSReferenceExpression replacement = JSChangeUtil.createExpressionPsiWithContext(imported, expression, JSReferenceExpression.class);
          if (replacement != null) expression.replace(replacement);
        }
      }
    }
  }

  /**
   * Uses an existing named import of the element when one is found; otherwise the first matching
   * declaration with a default or namespace binding yields "binding.name". Failing both, it
   * inserts a named import when the module resolves. With no resolvable module the bare name is
   * returned and no import is added.
   */
  @NotNull
  protected static String importNamedElementIfNeeded(@NotNull String elementName,
                                                     @NotNull PsiElement context,
                                                     @NotNull String targetModuleName) {

    // Import declarations are looked up in the enclosing external module, or else in the enclosing
    // file or embedded script content.
    final PsiElement module = ObjectUtils.coalesce(ES6PsiUtil.findExternalModule(context),
                                                   PsiTreeUtil.getParentOfType(context, JSFile.class, JSEmbeddedContent.class));
    if (module == null) return elementName;
    for (ES6ImportDeclaration declaration : getImportDeclarationsByModuleName(module, targetModuleName)) {
      for (ES6ImportSpecifier specifier : declaration.getImportSpecifiers()) {
        if (StringUtil.equals(specifier.getReferenceName(), elementName)) return elementName;
      }
      for(ES6ImportedBinding binding : declaration.getImportedBindings()) {
        return binding.getName() + "." + elementName;
      }
    }
    final Collection<PsiElement> targetModules = JSFileReferencesUtil.resolveModuleReference(context.getContainingFile(), targetModuleName);
    if (targetModules.isEmpty()) return elementName;
    ES6ImportPsiUtil.CreateImportExportInfo info = new ES6ImportPsiUtil.CreateImportExportInfo(elementName, null, ES6ImportPsiUtil.ImportExportType.SPECIFIER);
    ES6ImportPsiUtil.insertJSImport(context, info, targetModules.iterator().next());
    return elementName;
  }

  @Nullable
  private static String importModuleAsNamespace(@NotNull PsiElement context, @NotNull String moduleName, @NotNull String defaultName) {
    PsiElement module = ObjectUtils.coalesce(ES6PsiUtil.findExternalModule(context),
                                             PsiTreeUtil.getParentOfType(context, JSFile.class, JSEmbeddedContent.class));
    if (module == null) return null;
    for (ES6ImportDeclaration element : getImportDeclarationsByModuleName(module, moduleName)) {
      if (element.getImportedBindings().length > 0) {
        return element.getImportedBindings()[0].getDeclaredName();
      }
    }
    Collection<PsiElement> targetModules = JSFileReferencesUtil.resolveModuleReference(context.getContainingFile(), moduleName);
    if (targetModules.isEmpty()) return null;

    ES6ImportPsiUtil.CreateImportExportInfo importExportInfo =
      new ES6ImportPsiUtil.CreateImportExportInfo(defaultName, null,
                                                  ES6ImportPsiUtil.ImportExportType.IMPORT_BINDING_ALL,
                                                  ES6ImportExportDeclaration.ImportExportPrefixKind.IMPORT);
    ES6ImportPsiUtil.insertJSImport(context, importExportInfo, targetModules.iterator().next());
    return defaultName;
  }

  @NotNull
  public static String getCodeTemplateName(final ComponentType type, final boolean useTypescript) {
    if (type == ComponentType.Class && useTypescript) return "Typed React Class Component.tsx";
    if (type == ComponentType.Function && useTypescript) return "Typed React Function Component.tsx";
    return type == ComponentType.Class ? "React Class Component.jsx" : "React Function Component.jsx";
  }

  @NotNull
  protected static List<ES6ImportDeclaration> getImportDeclarationsByModuleName(@Nullable PsiElement context, @NotNull String moduleName) {
    List<ES6ImportDeclaration> results = new ArrayList<>();
    for (PsiElement element : JSResolveUtil.getStubbedChildren(context, ES6ImportPsiUtil.ES6_IMPORT_DECLARATION)) {
      if (element instanceof ES6ImportDeclaration
          && moduleName.equals(ES6ImportPsiUtil.getUnquotedFromClauseText((ES6ImportExportDeclaration)element))) {
        results.add((ES6ImportDeclaration)element);
      }
    }
    return results;
  }

  /**
   * Shows the message as an editor hint titled with the refactoring title and linked to HELP_ID.
   */
  protected void error(Project project, Editor editor, @NlsContexts.DialogMessage String message) {
    CommonRefactoringUtil.showErrorHint(project, editor, message, getRefactoringTitle(), HELP_ID);
  }

  /**
   * Defaults to Class when nothing is stored or the stored text is not a constant name.
   */
  public static ComponentType getLastComponentType() {
    String strValue = PropertiesComponent.getInstance().getValue(COMPONENT_TYPE_PROPERTY_KEY);
    if (strValue == null) return ComponentType.Class;
    return StringUtil.parseEnum(strValue, ComponentType.Class, ComponentType.class);
  }
  /**
   * toString of an enum constant is its name, which parseEnum in getLastComponentType reads back.
   */
  public static void setLastComponentType(ComponentType componentType) {
    PropertiesComponent.getInstance().setValue(COMPONENT_TYPE_PROPERTY_KEY, componentType.toString());
  }

  @NlsContexts.DialogTitle
  protected abstract String getRefactoringTitle();

  /**
   * One prop of the new component: name is the key in the props text, value the source text of the
   * original expression, and a null type leaves the prop out of both props-text builders.
   */
  public static class Prop {
    @NotNull
    public final String name;
    @Nullable
    public final String value;
    @Nullable
    public final JSType type;

    public Prop(@NotNull String name, @Nullable JSType type, @Nullable String value) {
      this.name = name;
      this.type = type;
      this.value = value;
    }
  }

  /**
   * Each constant carries a ReactBundle key that getDescription resolves to the label shown to the
   * user.
   */
  public enum ComponentType {
    Class("react.class.component.type.class"),
    Function("react.class.component.type.function");

    private final String myKey;

    ComponentType(@PropertyKey(resourceBundle = "messages.ReactBundle") String key) {
      myKey = key;
    }

    @NlsContexts.RadioButton
    @NotNull
    String getDescription() {
      return ReactBundle.message(myKey);
    }
  }

  /**
   * Name, props and type of the component, built in invoke and passed unchanged to doRefactoring
   * and addDeclarations.
   */
  protected static class ComponentToExtract {
    final String name;
    @NotNull final Collection<Prop> props;
    final ComponentType componentType;

    ComponentToExtract(@NotNull String name, @NotNull Collection<Prop> props, @NotNull ComponentType componentType) {
      this.name = name;
      this.props = props;
      this.componentType = componentType;
    }
  }
}
