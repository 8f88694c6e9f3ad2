/*
 * Converts a React function component into a class component, and rewrites the function body into
 * the class's `render` method. `isAvailable` decides whether the conversion applies. The editor
 * `invoke` finds the declaration at the caret and passes it to the three-argument `invoke`. That
 * method searches usages for direct calls or `new` expressions and reports them as conflicts, asks
 * for a name when needed, and then runs `doRefactoringInWriteAction` inside a write command. The
 * write step fills file-template properties from the parameter's types, destructuring defaults and
 * any existing top-level `propTypes`/`defaultProps` assignments. It then expands the class
 * template, moves the converted body into `render`, and replaces the original declaration with the
 * class.
 */
package com.intellij.react.refactoring;

import com.intellij.ide.fileTemplates.FileTemplateManager;
import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.JSLanguageDialect;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.JavaScriptBundle;
import com.intellij.lang.javascript.dialects.JSLanguageFeature;
import com.intellij.lang.javascript.formatter.JSCodeStyleSettings;
import com.intellij.lang.javascript.frameworks.jsx.references.JSXResolveUtil;
import com.intellij.lang.javascript.frameworks.react.ReactUtil;
import com.intellij.lang.javascript.index.JSSymbolUtil;
import com.intellij.lang.javascript.psi.JSAssignmentExpression;
import com.intellij.lang.javascript.psi.JSBlockStatement;
import com.intellij.lang.javascript.psi.JSCallExpression;
import com.intellij.lang.javascript.psi.JSDefinitionExpression;
import com.intellij.lang.javascript.psi.JSDestructuringContainer;
import com.intellij.lang.javascript.psi.JSDestructuringObject;
import com.intellij.lang.javascript.psi.JSDestructuringParameter;
import com.intellij.lang.javascript.psi.JSDestructuringProperty;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSExpressionStatement;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSInitializerOwner;
import com.intellij.lang.javascript.psi.JSNamedElement;
import com.intellij.lang.javascript.psi.JSNewExpression;
import com.intellij.lang.javascript.psi.JSParameter;
import com.intellij.lang.javascript.psi.JSParameterListElement;
import com.intellij.lang.javascript.psi.JSPsiElementBase;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSSourceElement;
import com.intellij.lang.javascript.psi.JSStatement;
import com.intellij.lang.javascript.psi.JSTypeDeclarationOwner;
import com.intellij.lang.javascript.psi.JSVarStatement;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.lang.javascript.psi.ecma6.JSTypeDeclaration;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptSingleType;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeList;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeListOwner;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.impl.JSChangeUtil;
import com.intellij.lang.javascript.psi.impl.JSPsiElementFactory;
import com.intellij.lang.javascript.psi.impl.JSPsiImplUtils;
import com.intellij.lang.javascript.psi.resolve.JSClassResolver;
import com.intellij.lang.javascript.psi.types.JSContext;
import com.intellij.lang.javascript.refactoring.FormatFixer;
import com.intellij.lang.javascript.refactoring.util.JSRefactoringUtil;
import com.intellij.lang.javascript.validation.fixes.JSAttributeListWrapper;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.search.SearchScope;
import com.intellij.psi.search.searches.ReferencesSearch;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.react.ReactBundle;
import com.intellij.react.ReactFilterProvider;
import com.intellij.react.refactoring.extractComponent.ReactExtractComponentHandlerBase;
import com.intellij.refactoring.BaseRefactoringProcessor;
import com.intellij.refactoring.RefactoringActionHandler;
import com.intellij.refactoring.RefactoringBundle;
import com.intellij.refactoring.util.CommonRefactoringUtil;
import com.intellij.refactoring.util.RefactoringUIUtil;
import com.intellij.util.ArrayUtil;
import com.intellij.util.ObjectUtils;
import com.intellij.util.Processor;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.MultiMap;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ReactFunctionToClassComponentHandler implements RefactoringActionHandler {

  /**
   * Returns true only when the element resolves to a function and it is not one of several
   * declarations in a single var statement. The name must be a component name, or absent when
   * `allowAnonymous` is set. The signature must look like a function component, and
   * `hasInstanceProperties` must be false. For example, `const A = () => <div/>, b = 1;` is
   * rejected because two declarations share the statement.
   */
  public boolean isAvailable(@NotNull JSNamedElement element, boolean allowAnonymous) {
    JSFunction function = JSPsiImplUtils.getPossibleFunction(element);
    if (function == null) {
      return false;
    }
    if (element instanceof JSVariable) {
      JSVarStatement varStatement = ((JSVariable)element).getStatement();
      if (varStatement != null && varStatement.getDeclarations().length > 1) {
        return false;
      }
    }

    return (JSXResolveUtil.isComponentName(function.getName()) || (allowAnonymous && function.getName() == null)) 
           && ReactFilterProvider.isFunctionComponentBySignature(function)
           && !hasInstanceProperties(element);
  }

  @Override
  public void invoke(@NotNull Project project, PsiElement @NotNull [] elements, DataContext dataContext) {
  }

  @Override
  public void invoke(@NotNull Project project, Editor editor, PsiFile file, DataContext dataContext) {
    // Takes the PSI leaf at the caret and climbs to its enclosing declaration; a null result is
    // handled by the next method's error hint.
    PsiElement element = file.findElementAt(editor.getCaretModel().getOffset());
    invoke(project, editor, ReactFunctionToClassComponentAction.getParentDeclaration(element));
  }

  /**
   * Performs the checks that need user interaction, in this order: function found, writable,
   * conflicts accepted, name available. Only then does it change PSI, inside a single undoable
   * write command.
   */
  public void invoke(@NotNull Project project, @NotNull Editor editor, @Nullable JSNamedElement declaredElement) {
    JSFunction function = JSPsiImplUtils.getPossibleFunction(declaredElement);
    if (declaredElement == null || function == null) {
      String cannotRefactor = RefactoringBundle.getCannotRefactorMessage(ReactBundle.message("react.function.to.class.caret.at.function"));
      showErrorHint(project, editor, cannotRefactor);
      return;
    }
    // Stops silently when the file can't be made writable; the utility reports that to the user
    // itself.
    if (!JSRefactoringUtil.checkReadOnlyStatus(declaredElement, editor, getRefactoringTitle())) {
      return;
    }

    // Conflicts are keyed by the referencing element, so each offending call site appears as its
    // own entry in the conflicts dialog.
    MultiMap<PsiElement, String> conflicts = new MultiMap<>();
    String description = StringUtil.capitalize(RefactoringUIUtil.getDescription(declaredElement, false));
    // The search runs under a cancelable modal progress; a false result means the user cancelled,
    // and the refactoring stops before anything is changed.
    if (!ProgressManager.getInstance().runProcessWithProgressSynchronously(
      () -> {
        // Runs on the progress thread, so reading the use scope must be wrapped in a read action.
        SearchScope useScope = ReadAction.compute(() -> declaredElement.getUseScope());
        ReferencesSearch.search(declaredElement, useScope).forEach(ref -> {
          PsiElement element = ref.getElement();
          PsiElement parent = element.getParent();
          // Only references that are the callee of a call are conflicts, e.g. `Comp(props)` or
          // `new Comp()`. A class component cannot be called like a function, while JSX usages
          // such as `<Comp/>` stay valid.
          if (element instanceof JSReferenceExpression && 
              parent instanceof JSCallExpression
          ) {
            String message = parent instanceof JSNewExpression 
                             ? ReactBundle.message("refactoring.react.function.to.class.used.in.new.conflict", description)
                             : ReactBundle.message("refactoring.react.function.to.class.used.in.call.conflict", description);
            conflicts.putValue(element, message);
          }
          // Returning true keeps the search going, so every offending usage is collected rather
          // than just the first.
          return true;
        });
      }, JavaScriptBundle.message("javascript.refactoring.searching.usages"), true, project)) {
      return;
    }
    // Shows the collected conflicts; false means the user chose not to continue.
    if (!BaseRefactoringProcessor.processConflicts(project, conflicts)) {
      return;
    }
    JSLanguageDialect jsDialect = DialectDetector.languageDialectOfElement(function);
    // "Typed" means the dialect supports type annotations. It chooses the typed class template and
    // a typed props description instead of runtime propTypes.
    boolean typed = jsDialect != null && jsDialect.getOptionHolder().hasFeature(JSLanguageFeature.TYPES);
    List<ReactExtractComponentHandlerBase.Prop> inferredProps = inferPropsFromDestructuring(ArrayUtil.getFirstElement(function.getParameters()));
    String compName = declaredElement.getName();
    // A name is requested only for an untyped, anonymous component whose first parameter
    // destructures props. For example, plain JS `export default ({a = 1}) => <b/>` prompts for a
    // name, while the same code in a typed dialect does not. An empty answer aborts the
    // refactoring.
    if (!typed && !inferredProps.isEmpty() && StringUtil.isEmpty(compName)) {
      compName = ReactClassToFunctionComponentHandler.showNameDialog(project, function);
      if (StringUtil.isEmpty(compName)) {
        return;
      }
    }
    // Copied into an effectively final local so the write-action lambda can capture it.
    String finalCompName = compName;
    WriteCommandAction.runWriteCommandAction(project, getRefactoringTitle(), null,
                                             () -> doRefactoringInWriteAction(finalCompName, declaredElement, function, editor, inferredProps),
                                             new PsiFile[0]);
  }

  /**
   * Builds the class and returns the element that replaced the declaration, or null when the body
   * cannot be converted or the template lacks a usable class with a non-empty `render` block.
   */
  @Nullable
  protected PsiElement doRefactoringInWriteAction(@Nullable String compName,
                                                  @NotNull JSNamedElement declaredElement,
                                                  @NotNull JSFunction function,
                                                  @NotNull Editor editor,
                                                  @NotNull List<ReactExtractComponentHandlerBase.Prop> inferredProps) {
    JSLanguageDialect jsDialect = DialectDetector.languageDialectOfElement(function);
    boolean typed = jsDialect != null && jsDialect.getOptionHolder().hasFeature(JSLanguageFeature.TYPES);
    JSParameterListElement propsParameter = ArrayUtil.getFirstElement(function.getParameters());
    // The converted body is built first; a null result means the function has neither a block nor
    // an arrow expression body, and nothing in the file is touched.
    JSBlockStatement functionBlock = getConvertedRenderFunctionBody(function);
    if (functionBlock == null) {
      return null;
    }
    FileTemplateManager templateManager = FileTemplateManager.getInstance(function.getProject());
    String templateName = ReactExtractComponentHandlerBase.getCodeTemplateName(ReactExtractComponentHandlerBase.ComponentType.Class, typed);
    // Looks for top-level `Name.defaultProps = ...` and `Name.propTypes = ...` assignments next to
    // the component, so their contents can be carried into the class.
    JSExpression existingDefaultProps = findPropertyInitializerInCurrentFile(declaredElement, "defaultProps");
    JSExpression existingPropTypes = findPropertyInitializerInCurrentFile(declaredElement, "propTypes");
    Properties properties = templateManager.getDefaultProperties();
    if (!StringUtil.isEmpty(compName)) {
      properties.setProperty("NAME", compName);
    }
    // HAS_PROPS becomes the string "true" or "false", depending only on whether the function
    // declares a first parameter.
    properties.setProperty("HAS_PROPS", Boolean.valueOf(propsParameter != null).toString());
    String propTypesText = getPropsText(declaredElement, propsParameter, existingPropTypes, inferredProps, typed);
    // PROP_TYPES and DEFAULT_PROPS are set only when there is text, so the template can tell a
    // missing value from a present one.
    if (!StringUtil.isEmpty(propTypesText)) {
      properties.setProperty("PROP_TYPES", propTypesText);
    }
    String defaultPropsText = getDefaultPropsText(existingDefaultProps, inferredProps);
    if (!StringUtil.isEmpty(defaultPropsText)) {
      properties.setProperty("DEFAULT_PROPS", defaultPropsText);
    }
    JSClass templateClass = ReactExtractComponentHandlerBase.expandTemplate(declaredElement, properties, templateName, JSClass.class);
    PsiFile createdFile = templateClass == null ? null : templateClass.getContainingFile();
    JSFunction renderMethod = templateClass == null ? null : templateClass.findFunctionByNameAndKind("render", JSFunction.FunctionKind.SIMPLE);
    JSBlockStatement templateCodeBlock = findFunctionBlockBody(renderMethod);
    JSSourceElement[] templateStatements = templateCodeBlock == null ? JSSourceElement.EMPTY_ARRAY : templateCodeBlock.getStatementListItems();
    // The template must yield a class whose `render` has at least one statement, because its block
    // is swapped for the converted body below. Otherwise the user gets a hint naming the template.
    if (templateClass == null || templateCodeBlock == null || templateStatements.length == 0) {
      String message = ReactBundle.message("refactoring.react.could.not.find.in.template", compName, templateName);
      showErrorHint(declaredElement.getProject(), editor, message);
      return null;
    }
    // Export modifiers, imports and the return type are applied to the template class before the
    // render block is replaced and before the class takes the declaration's place.
    copyExportStatus(declaredElement, templateClass);
    ReactExtractComponentHandlerBase.addRequiredImportsForClassComponent(templateClass, declaredElement);
    copyReturnType(function, renderMethod);
    JSChangeUtil.replaceStatement(templateCodeBlock, functionBlock);
    // Runs only after the class exists, because the checks need the expanded class and its fields.
    deletePropertyIfNeeded(existingPropTypes, templateClass, "propTypes");
    deletePropertyIfNeeded(existingDefaultProps, templateClass, "defaultProps");
    // The replacement is what the caret moves to and what gets reformatted; the original
    // declaration is gone after this call.
    PsiElement result = ReactClassToFunctionComponentHandler.expressionAwareReplace(declaredElement, createdFile, templateClass, templateClass.getName());
    ReactClassToFunctionComponentHandler.moveCaretToElement(editor, result);
    FormatFixer.create(result, FormatFixer.Mode.Reformat).fixFormat();
    return result;
  }

  /**
   * Acts only when the original file had a top-level `Name.propName = ...` assignment. It drops a
   * matching `ClassName.propName = ...` statement from the template's file. If the class itself
   * declares a field with that name, it also deletes the original assignment, so the value is not
   * kept in two places.
   */
  private static void deletePropertyIfNeeded(@Nullable JSExpression existingProperty, @NotNull JSClass templateClass, @NotNull String propName) {
    if (existingProperty == null) {
      return;
    }
    JSExpression templateProperty = findPropertyInitializerInCurrentFile(templateClass, propName);
    if (templateProperty != null) {
      deleteContainingStatement(templateProperty);
    }
    if (templateClass.findFieldByName(propName) != null) {
      deleteContainingStatement(existingProperty);
    }
  }

  /**
   * Yields one `Prop` per named entry of an object-destructured first parameter, skipping rest
   * entries and unnamed ones; any other parameter shape gives an empty list. For example, `{title,
   * size = 10, ...rest}` yields `title` with no default and `size` with default text "10".
   */
  private static @NotNull List<ReactExtractComponentHandlerBase.Prop> inferPropsFromDestructuring(@Nullable JSParameterListElement propsParameter) {
    JSDestructuringContainer container = (propsParameter instanceof JSDestructuringParameter)
                                        ? ((JSDestructuringParameter)propsParameter).getTarget()
                                        : null;
    if (!(container instanceof JSDestructuringObject)) {
      return ContainerUtil.emptyList();
    }
    JSDestructuringObject propsObject = (JSDestructuringObject)container;
    List<ReactExtractComponentHandlerBase.Prop> result = ContainerUtil.mapNotNull(propsObject.getProperties(), dp ->  {
      String name = dp.getName();
      if (StringUtil.isEmpty(name) || dp.isRest()) return null;
      JSInitializerOwner propertyElem = dp.getDestructuringElement();
      JSExpression defaultValueExpression = propertyElem == null ? null : propertyElem.getInitializer();
      // The prop type comes from the default value expression and the destructuring property; the
      // default is kept as source text.
      return new ReactExtractComponentHandlerBase.Prop(name, ReactExtractComponentHandlerBase.getUsableExpressionType(defaultValueExpression, dp),
                                                       defaultValueExpression == null ? null : defaultValueExpression.getText()); 
    });
    return result;
  } 

  /**
   * Returns the element's type annotation only when it is a single type whose reference name is in
   * `REACT_SINGLE_VARIANT_COMPONENT_NAMES`. For example, `const C: T<Props> = ...` with `T` in
   * that set returns `T<Props>`; any other annotation, or none, returns null.
   */
  public static @Nullable TypeScriptSingleType getSFCTypeDeclaration(@NotNull JSNamedElement elem) {
    if (elem instanceof JSTypeDeclarationOwner) {
      PsiElement type = ((JSTypeDeclarationOwner)elem).getTypeElement();
      if (type instanceof TypeScriptSingleType) {
        JSReferenceExpression referenceExpression = ((TypeScriptSingleType)type).getReferenceExpression();
        String typeName = referenceExpression == null ? null : referenceExpression.getReferenceName();
        return referenceExpression != null && typeName != null && ReactUtil.REACT_SINGLE_VARIANT_COMPONENT_NAMES.contains(typeName)
               ? (TypeScriptSingleType)type
               : null;
      }
    }
    return null;
  }

  /**
   * Chooses the props description by precedence. First comes the type argument of a component-type
   * annotation; if that annotation has no argument, the result is null and the later sources are
   * not tried. Next come the props parameter's own type annotation, then the existing `propTypes`
   * initializer, then text built from the inferred props. Last is "{}" for Flow, or null
   * otherwise.
   */
  private static @Nullable String getPropsText(@NotNull JSNamedElement elem,
                                               @Nullable JSParameterListElement props,
                                               @Nullable JSExpression existingPropTypes,
                                               @NotNull List<ReactExtractComponentHandlerBase.Prop> inferredProps,
                                               boolean typescriptOrFlow) {
    TypeScriptSingleType sfcType = getSFCTypeDeclaration(elem);
    if (sfcType != null) {
      JSTypeDeclaration typeArgument = ArrayUtil.getFirstElement(sfcType.getTypeArguments());
      return typeArgument == null ? null : typeArgument.getText();
    }
    PsiElement type = props == null ? null : props.getTypeElement();
    if (type != null) {
      return type.getText();
    }
    // Flow files always get some props text, and the typed builder receives the inverted Flow
    // flag.
    boolean requiredType = DialectDetector.isFlow(elem);
    if (existingPropTypes != null) {
      return existingPropTypes.getText();
    }
    if (!inferredProps.isEmpty()) {
      if (typescriptOrFlow) {
        return ReactExtractComponentHandlerBase.buildTypedPropTypesText(inferredProps, !requiredType);
      }
      else {
        return ReactExtractComponentHandlerBase.buildJSPropTypesText(inferredProps, elem);
      }
    }
    return requiredType ? "{}" : null;
  }

  /**
   * An existing `defaultProps` initializer wins verbatim. Otherwise only inferred props with a
   * default are joined: `title` (no default), `size` "10" and `color` "'red'" give "{size: 10,
   * color: 'red'}". If no prop has a default, the result is null.
   */
  private static @Nullable String getDefaultPropsText(@Nullable JSExpression existingDefaultProps,
                                                      @NotNull List<ReactExtractComponentHandlerBase.Prop> inferredProps) {
    if (existingDefaultProps != null) {
      return existingDefaultProps.getText();
    }
    inferredProps = ContainerUtil.filter(inferredProps, prop -> prop.value != null);
    if (inferredProps.isEmpty()) {
      return null;
    }
    String joinedProps = StringUtil.join(inferredProps, prop -> prop.name + ": " + prop.value, ", ");
    return "{" + joinedProps + "}";
  }

  /**
   * Scans only the direct children of the containing file, so assignments nested in blocks or
   * functions are not found; the first match is returned. An unnamed element has no `Name.prop`
   * form to match, so the result is null.
   */
  private static @Nullable JSExpression findPropertyInitializerInCurrentFile(@NotNull JSNamedElement elem, @NotNull String propName) {
    String namespace = elem.getName();
    if (namespace == null) {
      return null;
    }
    PsiFile file = elem.getContainingFile();
    for (PsiElement fileElem : file.getChildren()) {
      JSExpression initializer = getInitializerIfProperty(fileElem, namespace, propName);
      if (initializer != null) {
        return initializer;
      }
    }
    return null;
  }

  /**
   * Matches an expression statement of the exact form `namespace.propertyName = value` and returns
   * `value`. Any other statement, or an assignment with a different target, gives null.
   */
  private static @Nullable JSExpression getInitializerIfProperty(@Nullable PsiElement child,
                                                                 @NotNull String namespace,
                                                                 @NotNull String propertyName) {
    if (!(child instanceof JSExpressionStatement)) {
      return null;
    }
    JSExpression expression = ((JSExpressionStatement)child).getExpression();
    if (expression instanceof JSAssignmentExpression) {
      JSDefinitionExpression definitionExpression = ((JSAssignmentExpression)expression).getDefinitionExpression();
      if (definitionExpression == null) {
        return null;
      }
      if (JSSymbolUtil.isAccurateReferenceExpressionName(definitionExpression.getExpression(), namespace,
                                                         propertyName)) {
        return definitionExpression.getInitializer();
      }
    }
    return null;
  }

  /**
   * Walks the namespace members named after the element within its own file. The processor returns
   * false on the first member whose context is not INSTANCE, which stops the walk, and a stopped
   * walk makes this method return true. An unnamed element always gives false.
   */
  private static boolean hasInstanceProperties(@NotNull JSNamedElement namedElement) {
    String name = namedElement.getName();
    if (name == null) {
      return false;
    }
    GlobalSearchScope scope = GlobalSearchScope.fileScope(namedElement.getContainingFile());
    Processor<JSPsiElementBase> processor = element -> element.getJSContext() != JSContext.INSTANCE;
    return !JSClassResolver.getInstance().processNamespaceMembers(name, scope, processor);
  }

  /**
   * Produces the render block from the function. References to a plain props or context parameter
   * become `this.props` or `this.context`, and an arrow expression body is wrapped as `{ return
   * expr; }`. Destructured parameters get a `let ... = this.props;` or `let ... = this.context;`
   * statement. Because both are inserted right after the opening brace, the context statement ends
   * up first. For example, `({a = 1}, {theme}) => <div/>` becomes `{ let {theme} = this.context;
   * let {a} = this.props; return <div/>; }`.
   */
  private static @Nullable JSBlockStatement getConvertedRenderFunctionBody(@NotNull JSFunction function) {
    JSParameterListElement[] params = function.getParameters();
    JSParameterListElement propsParameter = params.length > 0 ? params[0] : null;
    JSParameterListElement contextParameter = params.length > 1 ? params[1] : null;
    JSBlockStatement blockBody = findFunctionBlockBody(function);
    JSExpression arrowFunctionBody = JSPsiImplUtils.tryGetArrowFunctionReturnExpression(function);
    String semicolon = JSCodeStyleSettings.getSemicolon(function);
    // A block body is preferred; the arrow expression is used only when there is no block.
    JSElement originalElement = ObjectUtils.coalesce(blockBody, arrowFunctionBody);
    if (originalElement == null) {
      return null;
    }
    String functionBodyText = replaceParameterReferences(originalElement, propsParameter, contextParameter);
    if (arrowFunctionBody != null) {
      // The semicolon follows the code style, so the generated return matches the file's
      // convention of using or omitting semicolons.
      functionBodyText = String.format("{\nreturn %s%s\n}", functionBodyText, semicolon);
    }
    JSBlockStatement renderBlock = (JSBlockStatement)JSPsiElementFactory.createJSStatement(functionBodyText, function, JSBlockStatement.class);
    if (propsParameter instanceof JSDestructuringParameter) {
      // A copy is edited so the original parameter stays intact for the conflict and props logic.
      // Defaults and the type are stripped because they are carried into `defaultProps` and the
      // props type instead.
      JSDestructuringParameter paramClone = (JSDestructuringParameter)propsParameter.copy();
      JSDestructuringObject target = ObjectUtils.tryCast(paramClone.getTarget(), JSDestructuringObject.class);
      if (target != null) {
        for (JSDestructuringProperty property : target.getProperties()) {
          JSInitializerOwner elem = property.getDestructuringElement();
          if (elem != null) {
            JSRefactoringUtil.removeInitializer(elem);
          }
        }
      }
      JSRefactoringUtil.removeInitializer(paramClone);
      JSRefactoringUtil.setType(paramClone, null);
      String text = String.format("let %s = this.%s%s", paramClone.getText(), "props", semicolon);
      JSStatement statement = JSPsiElementFactory.createJSStatement(text, propsParameter);
      addStatementAtStart(renderBlock, statement);
    }
    if (contextParameter instanceof JSDestructuringParameter) {
      String text = String.format("let %s = this.%s%s", contextParameter.getText(), "context", semicolon);
      JSStatement statement = JSPsiElementFactory.createJSStatement(text, propsParameter);
      addStatementAtStart(renderBlock, statement);
    }
    return renderBlock;
  }

  /**
   * Inserts the statement right after the block's opening brace, ahead of any existing statements.
   */
  private static void addStatementAtStart(@NotNull JSBlockStatement block, @NotNull JSStatement statement) {
    ASTNode lbrace = block.getNode().findChildByType(JSTokenTypes.LBRACE);
    block.addAfter(statement, lbrace == null ? null : lbrace.getPsi());
  }

  /**
   * Searches upward, starting with the element itself, for the nearest statement and deletes it.
   * For `Comp.propTypes = {...};`, that removes the whole assignment statement.
   */
  private static void deleteContainingStatement(@NotNull JSElement existingPropTypes) {
    JSSourceElement parentOfType = (JSSourceElement)PsiTreeUtil.getParentOfType(existingPropTypes, JSStatement.class, false);
    if (parentOfType != null) {
      parentOfType.delete();
    }
  }

  /**
   * Collects every reference inside the body that resolves to the props or context parameter, when
   * that parameter is a `JSParameter`. It returns the body text with those references substituted,
   * e.g. `props.title` becomes `this.props.title`; the PSI itself is not modified.
   */
  private static @NotNull String replaceParameterReferences(@NotNull JSElement originalElement,
                                                            @Nullable JSParameterListElement propsParameter,
                                                            @Nullable JSParameterListElement contextParameter) {
    Map<JSReferenceExpression, String> replacements = new HashMap<>();
    PsiTreeUtil.processElements(originalElement, elem -> {
      if (elem instanceof JSReferenceExpression) {
        PsiElement resolved = ((JSReferenceExpression)elem).resolve();
        if (propsParameter instanceof JSParameter && propsParameter.isEquivalentTo(resolved)) {
          replacements.put((JSReferenceExpression)elem, "this.props");
        } else if (contextParameter instanceof JSParameter && contextParameter.isEquivalentTo(resolved)) {
          replacements.put((JSReferenceExpression)elem, "this.context");
        }
      }
      return true;
    });
    return ReactExtractComponentHandlerBase.replaceOccurrences(originalElement, originalElement.getTextRange(), replacements);
  }

  /**
   * Null both for a null function and for a function without a block, such as an arrow function
   * with an expression body.
   */
  public static @Nullable JSBlockStatement findFunctionBlockBody(@Nullable JSFunction function) {
    return function == null ? null : function.getBlock();
  }

  /**
   * Copies the return type annotation's text from the source function to the target; nothing
   * happens unless both are functions and the source has an annotation.
   */
  public static void copyReturnType(@Nullable JSNamedElement source, @Nullable JSNamedElement target) {
    if (source instanceof JSFunction && target instanceof JSFunction) {
      PsiElement retType = ((JSFunction)source).getReturnTypeElement();
      if (retType != null) {
        JSRefactoringUtil.setFunctionReturnType(((JSFunction)target), retType.getText());
      }
    }
  }

  /**
   * Makes the class's export modifier match the source. A source that cannot carry modifiers
   * counts as not exported, so an export already on the class is cleared.
   */
  public static void copyExportStatus(@NotNull JSNamedElement componentFunction, @NotNull JSAttributeListOwner component) {
    boolean isExported = componentFunction instanceof JSAttributeListOwner &&
                         JSPsiImplUtils.hasModifier(((JSAttributeListOwner)componentFunction), JSAttributeList.ModifierType.EXPORT);
    JSAttributeListWrapper listWrapper = new JSAttributeListWrapper(component);
    listWrapper.overrideModifier(JSAttributeList.ModifierType.EXPORT, isExported);
    listWrapper.applyTo(component);
  }

  private static void showErrorHint(@NotNull Project project, @NotNull Editor editor, @NotNull @NlsContexts.DialogMessage String message) {
    CommonRefactoringUtil.showErrorHint(project, editor, message, getRefactoringTitle(), null);
  }

  public static @NlsContexts.DialogTitle String getRefactoringTitle() {
    return ReactBundle.message("refactoring.react.function.to.class.refactoring.title");
  }
}
