/*
 * Converts the React class component around the caret into a function component built from a code
 * template. isAvailable admits only classes whose members are static fields, a trivial constructor
 * and a render method that never reads this.state or calls this.setState. The editor invoke
 * resolves a name, searches usages under a progress bar inside a read action, and confirms
 * conflicts. Only then does it start one write command. There doRefactoringInWriteAction fills the
 * template, moves the render body into it with this.props and this.context rewritten to
 * parameters, and copies the remaining static fields. It then wraps decorators as calls, swaps the
 * class for the result and rewrites type-position references to typeof.
 */
package com.intellij.react.refactoring;

import com.intellij.ide.fileTemplates.FileTemplateManager;
import com.intellij.lang.ecmascript6.psi.ES6ExportDefaultAssignment;
import com.intellij.lang.ecmascript6.psi.impl.ES6CreateImportUtil;
import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.JavaScriptBundle;
import com.intellij.lang.javascript.dialects.JSLanguageFeature;
import com.intellij.lang.javascript.documentation.JSDocumentationUtils;
import com.intellij.lang.javascript.formatter.JSCodeStyleSettings;
import com.intellij.lang.javascript.inspections.JSArrowFunctionBracesCanBeRemovedInspection;
import com.intellij.lang.javascript.psi.JSAssignmentExpression;
import com.intellij.lang.javascript.psi.JSBlockStatement;
import com.intellij.lang.javascript.psi.JSDefinitionExpression;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSElementBase;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSExpressionStatement;
import com.intellij.lang.javascript.psi.JSField;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSFunctionDeclaration;
import com.intellij.lang.javascript.psi.JSNamedElement;
import com.intellij.lang.javascript.psi.JSParameterList;
import com.intellij.lang.javascript.psi.JSParameterListElement;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSSourceElement;
import com.intellij.lang.javascript.psi.JSStatement;
import com.intellij.lang.javascript.psi.JSThisExpression;
import com.intellij.lang.javascript.psi.JSVarStatement;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.lang.javascript.psi.JSXmlLiteralExpression;
import com.intellij.lang.javascript.psi.ecma6.ES6Decorator;
import com.intellij.lang.javascript.psi.ecma6.JSTypeDeclaration;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptSingleType;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeList;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeListOwner;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.impl.JSChangeUtil;
import com.intellij.lang.javascript.psi.impl.JSPsiElementFactory;
import com.intellij.lang.javascript.psi.impl.JSPsiImplUtils;
import com.intellij.lang.javascript.psi.impl.JSUseScopeProvider;
import com.intellij.lang.javascript.psi.types.JSContext;
import com.intellij.lang.javascript.psi.util.JSUtils;
import com.intellij.lang.javascript.refactoring.FormatFixer;
import com.intellij.lang.javascript.refactoring.util.JSRefactoringUtil;
import com.intellij.lang.javascript.search.JSClassSearch;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.InputValidatorEx;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiReference;
import com.intellij.psi.SyntaxTraverser;
import com.intellij.psi.search.SearchScope;
import com.intellij.psi.search.searches.ReferencesSearch;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.react.ReactBundle;
import com.intellij.react.ReactFilterProvider;
import com.intellij.react.ReactPropTypesUtil;
import com.intellij.react.refactoring.extractComponent.ReactExtractComponentHandlerBase;
import com.intellij.refactoring.BaseRefactoringProcessor;
import com.intellij.refactoring.RefactoringActionHandler;
import com.intellij.refactoring.RefactoringBundle;
import com.intellij.refactoring.util.CommonRefactoringUtil;
import com.intellij.refactoring.util.RefactoringUIUtil;
import com.intellij.util.ObjectUtils;
import com.intellij.util.Processor;
import com.intellij.util.ThreeState;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.MultiMap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Works only from an editor: the element-array invoke is empty, and the editor invoke delegates to
 * the three-argument overload, which does the whole refactoring.
 */
public class ReactClassToFunctionComponentHandler implements RefactoringActionHandler {

  /**
   * Used when an anonymous class has no static fields, and returned by showNameDialog in unit-test
   * mode.
   */
  private static final String DEFAULT_COMPONENT_NAME = "Component";
  /**
   * Appended to, or trimmed from, the component name in getDumbComponentName when the class has
   * both decorators and static fields.
   */
  private static final String DUMB_COMPONENT_SUFFIX = "Component";
  /**
   * Fallback when trimming the suffix leaves nothing; for example, a class named exactly Component
   * yields an empty name, so this one is used.
   */
  private static final String DEFAULT_DUMB_COMPONENT_NAME = "WrappedComponent";

  /**
   * Each member must match one accepted kind or the method returns false at once. Static fields
   * can become assignments on the function. A constructor is allowed only if trivial, and a member
   * named render only if it has no state access. Members that are not JSElementBase are skipped.
   */
  public boolean isAvailable(@NotNull JSClass componentClass) {
    if (ReactFilterProvider.isAcceptableClassComponent(componentClass) != ThreeState.YES) {
      return false;
    }

    if (JSRefactoringUtil.isAbstract(componentClass, componentClass)) {
      return false;
    }

    // A class that has any subclass is rejected, because a function component cannot serve as a
    // base class.
    if (JSClassSearch.searchClassInheritors(componentClass, false).findFirst() != null) {
      return false;
    }

    for (JSElement member: componentClass.getMembers()) {
      if (!(member instanceof JSElementBase)) {
        continue;
      }

      JSContext context = ((JSElementBase)member).getJSContext();
      if (context == JSContext.STATIC && member instanceof JSField) {
        continue;
      }

      if (member instanceof JSFunction && ((JSFunction)member).isConstructor()) {
        if (!isTrivialConstructor((JSFunction)member)) {
          return false;
        }
        continue;
      }

      if (StringUtil.equals(member.getName(), "render") && !referencesState(member)) {
        continue;
      }

      return false;
    }

    return true;
  }

  /**
   * Returns an empty array when the element cannot carry attributes or has no attribute list, so
   * callers can test the length without null checks.
   */
  private static ES6Decorator @NotNull [] getSpecifiedDecorators(@NotNull PsiElement element) {
    if (element instanceof JSAttributeListOwner) {
      JSAttributeList list = ((JSAttributeListOwner)element).getAttributeList();
      if (list != null) {
        return list.getDecorators();
      }
      return ES6Decorator.EMPTY_ARRAY; 
    }
    return ES6Decorator.EMPTY_ARRAY; 
  }


  @Override
  public void invoke(@NotNull Project project, PsiElement @NotNull [] elements, DataContext dataContext) {

  }

  @Override
  public void invoke(@NotNull Project project, Editor editor, PsiFile file, DataContext dataContext) {
    invoke(project, editor, file);
  }

  public void invoke(@NotNull Project project, @NotNull Editor editor, @NotNull PsiFile file) {
    // With strict set to false, the caret element itself counts if it is a class; otherwise the
    // innermost enclosing class is taken.
    JSClass clazz = PsiTreeUtil.getParentOfType(file.findElementAt(editor.getCaretModel().getOffset()),
                                                JSClass.class, false);
    if (clazz == null) {
      String message = RefactoringBundle.getCannotRefactorMessage(ReactBundle.message("react.class.to.function.caret.at.class"));
      showErrorHint(project, editor, message);
      return;
    }

    if (!JSRefactoringUtil.checkReadOnlyStatus(clazz, editor, getRefactoringTitle())) {
      return;
    }

    // Anonymous classes need a name. If there are static fields, the user is asked, because
    // copyStaticFields writes Name.field = value statements. Cancelling or entering nothing ends
    // the refactoring before any change.
    String introducedName = clazz.getName();
    List<JSField> staticFields = getStaticFields(clazz);
    if (StringUtil.isEmpty(introducedName)) {
      if (staticFields.size() > 0) {
        introducedName = showNameDialog(project, clazz);
        if (StringUtil.isEmpty(introducedName)) {
          return;
        }
      }
      else {
        introducedName = DEFAULT_COMPONENT_NAME;
      }
    }

    // Both collections are filled on the background search thread and used only later in the write
    // command. A false result from runProcessWithProgressSynchronously means the user cancelled,
    // so nothing is changed.
    List<TypeScriptSingleType> typeUsages = new ArrayList<>();
    MultiMap<PsiElement, String> conflicts = new MultiMap<>();
    if (!ProgressManager.getInstance().runProcessWithProgressSynchronously(
      () -> ReadAction.run(() -> {
        SearchScope useScope = clazz.getUseScope();
        String elementDescription = StringUtil.capitalize(RefactoringUIUtil.getDescription(clazz, false));
        ReferencesSearch.search(clazz, useScope).forEach(
          (Consumer<PsiReference>)psiReference -> {
            PsiElement refElement = psiReference.getElement();
            // A reference used as a TypeScript type will name a function value after conversion,
            // so it is recorded and later rewritten to typeof Name.
            if (refElement instanceof JSReferenceExpression && refElement.getParent() instanceof TypeScriptSingleType) {
              typeUsages.add((TypeScriptSingleType)refElement.getParent());
            }
            else if (refElement instanceof JSXmlLiteralExpression && ((JSXmlLiteralExpression)refElement).getAttribute("ref") != null){
              conflicts.putValue(refElement, ReactBundle.message("refactoring.react.class.to.function.conflict.used.with.ref",
                                                                 elementDescription));
            }
          });
      }),
      JavaScriptBundle.message("javascript.refactoring.searching.usages"), true, project)) {
      return;
    }
    // processConflicts shows the collected conflicts, and a false result means the user declined,
    // so the refactoring stops there.
    if (!BaseRefactoringProcessor.processConflicts(project, conflicts)) {
      return;
    }

    // An effectively final copy is needed because introducedName may be reassigned above and the
    // lambda must capture it.
    String finalIntroducedName = introducedName;
    WriteCommandAction.runWriteCommandAction(project, getRefactoringTitle(), null, () -> {
      doRefactoringInWriteAction(finalIntroducedName, clazz, editor, staticFields, typeUsages);
    });
  }

  /**
   * Returns the element that now stands where the class was, or null when the template lacks a
   * function body or parameter list. The order of steps matters. The template is filled and its
   * body replaced first, then static fields are appended, then decorators are wrapped, and only
   * then is the class swapped out. The caret move, formatting, import optimization and typeof
   * rewrite all act on the swapped-in result.
   */
  @Nullable
  protected PsiElement doRefactoringInWriteAction(@NotNull String introducedName,
                                                  @NotNull JSClass componentClass,
                                                  @NotNull Editor editor,
                                                  @NotNull List<JSField> staticFields,
                                                  @NotNull List<TypeScriptSingleType> typeUsages) {
    // In a typed dialect, propTypes is not passed to the template and a typed template is chosen.
    boolean isTypedDialect = DialectDetector.hasFeature(componentClass, JSLanguageFeature.TYPES);
    boolean hasDecorators = getSpecifiedDecorators(componentClass).length != 0;
    boolean hasStaticFields = !staticFields.isEmpty();
    // The template and static-field assignments use this name. It differs from introducedName only
    // when decorators and static fields coexist, because then introducedName is kept for the
    // decorated binding.
    String dumbComponentName = getDumbComponentName(introducedName, hasDecorators, hasStaticFields);

    FileTemplateManager fileTemplateManager = FileTemplateManager.getInstance(componentClass.getProject());
    // The template variables NAME, PROP_TYPES and DEFAULT_PROPS are set on top of the default
    // template properties; PROP_TYPES and DEFAULT_PROPS receive the raw initializer text of the
    // matching static fields.
    Properties properties = fileTemplateManager.getDefaultProperties();
    if (!StringUtil.isEmpty(dumbComponentName)) {
      properties.setProperty("NAME", dumbComponentName);
    }

    JSField propTypesField = findByName(staticFields, "propTypes");
    if (!isTypedDialect && propTypesField != null && propTypesField.getInitializer() != null) {
      properties.setProperty("PROP_TYPES", propTypesField.getInitializer().getText());
    }

    JSField defaultPropsField = findByName(staticFields, "defaultProps");
    if (defaultPropsField != null && defaultPropsField.getInitializer() != null) {
      properties.setProperty("DEFAULT_PROPS", defaultPropsField.getInitializer().getText());
    }


    String codeTemplateName = ReactExtractComponentHandlerBase.getCodeTemplateName(
      ReactExtractComponentHandlerBase.ComponentType.Function, isTypedDialect);

    JSNamedElement createdNamedElement =
      ReactExtractComponentHandlerBase.expandTemplate(componentClass, properties, codeTemplateName, JSNamedElement.class);

    // createdFile holds the expanded template; anything else at its top level, including
    // assignments added later, is copied next to the result.
    PsiFile createdFile = createdNamedElement != null ? createdNamedElement.getContainingFile() : null;
    JSFunction createdFunction = JSPsiImplUtils.getPossibleFunction(createdNamedElement);
    // The template may give a block-bodied function or an arrow function with an expression body;
    // coalesce takes the block first and falls back to the returned expression.
    JSElement createdFunctionBody = ObjectUtils.coalesce(
      ReactFunctionToClassComponentHandler.findFunctionBlockBody(createdFunction),
      JSPsiImplUtils.tryGetArrowFunctionReturnExpression(createdFunction));

    JSParameterList createdFunctionParameterList = createdFunction != null ? createdFunction.getParameterList() : null;

    // At this point the class is still untouched, so reporting an error and returning null leaves
    // the user's code unchanged.
    if (createdFunctionBody == null || createdFunctionParameterList == null) {
      String message = ReactBundle.message("refactoring.react.could.not.find.in.template",
                                           introducedName, codeTemplateName);
      showErrorHint(componentClass.getProject(), editor, message);
      return null;
    }

    // renderReturnExpression is used only when the template body is itself an expression. In that
    // case the single expression of render replaces it directly; in every other case the whole
    // render block is used.
    JSFunction renderMethod = componentClass.findFunctionByNameAndKind("render", JSFunction.FunctionKind.SIMPLE);
    JSBlockStatement renderMethodBody = ReactFunctionToClassComponentHandler.findFunctionBlockBody(renderMethod);
    JSExpression renderReturnExpression = JSArrowFunctionBracesCanBeRemovedInspection.getSingleExpression(renderMethodBody);
    //should we clean up excess \ filter props?
    String typedDialectPropsType = getPropsTypeFromClassGenericArgument(componentClass);


    // The template's own parameter names are kept, defaulting to props and context when it
    // declares fewer parameters or leaves one unnamed.
    String propsParameterName = getParameterName(createdFunctionParameterList, 0, "props");
    String contextParameterName = getParameterName(createdFunctionParameterList, 1, "context");

    TypeScriptSingleType createdSfcTypeDeclaration = ReactFunctionToClassComponentHandler.getSFCTypeDeclaration(createdNamedElement);

    // Export status is copied only without decorators; with decorators, processDecorators writes
    // its own export prefix on the new declaration.
    if (createdNamedElement instanceof JSAttributeListOwner && !hasDecorators) {
      ReactFunctionToClassComponentHandler.copyExportStatus(componentClass, (JSAttributeListOwner)createdNamedElement);
    }

    ReactFunctionToClassComponentHandler.copyReturnType(renderMethod, createdFunction);

    boolean hasSfcTypeDeclaration = createdSfcTypeDeclaration != null;
    if (hasSfcTypeDeclaration && !StringUtil.isEmpty(typedDialectPropsType)) {
      String genericSfcText = createdSfcTypeDeclaration.getQualifiedTypeName() + "<" + typedDialectPropsType + ">";
      createdSfcTypeDeclaration.replace(JSPsiElementFactory.createTypeScriptType(genericSfcText, createdSfcTypeDeclaration));
    }

    Ref<Boolean> hasProps = new Ref<>(Boolean.FALSE);
    // hasProps and hasContext start false and are set only when the body reads this.props or
    // this.context; the parameter list is rebuilt from them, so unused parameters are dropped,
    // except props, which is kept when context follows it.
    Ref<Boolean> hasContext = new Ref<>(Boolean.FALSE);

    
    JSElement replacementPsi;
    // A null replacement text falls back to null as an expression or {} as a block. This covers a
    // class without a render method, whose missing body makes processRenderMethod return null.
    if (createdFunctionBody instanceof JSExpression && renderReturnExpression != null) {
      String replacementText = processRenderMethod(
        renderReturnExpression, propsParameterName, contextParameterName, hasProps, hasContext);
      replacementPsi = JSPsiElementFactory.createJSExpression(ObjectUtils.coalesce(replacementText, "null"), componentClass);
    }
    else {
      String replacementText = processRenderMethod(renderMethodBody, propsParameterName, 
                                                   contextParameterName, hasProps, hasContext);
      replacementPsi = JSPsiElementFactory.createJSStatement(ObjectUtils.coalesce(replacementText, "{}"), 
                                      componentClass, JSBlockStatement.class);
    }
    createdFunctionBody.replace(replacementPsi);


    // Props is kept whenever context is used, because context is the second positional parameter.
    // Body reading only this.context gives (props, context); body reading neither gives ().
    createdFunctionParameterList.replace(createParameterList(hasProps.get() == Boolean.TRUE || hasContext.get() == Boolean.TRUE ? propsParameterName : null,
                                                     !hasSfcTypeDeclaration ? typedDialectPropsType : null,
                                                     hasContext.get() == Boolean.TRUE ? contextParameterName : null, createdFunction));

    // Assignments are appended to createdFile, so they follow the function and, when both exist,
    // come before the decorated binding that processDecorators adds after them.
    copyStaticFields(dumbComponentName, createdFile,
                     ContainerUtil.filter(staticFields, field -> field != defaultPropsField && field != propTypesField));

    JSElement expressionOrDeclarationStatement = createdNamedElement;
    // With decorators, the returned element replaces the class: either the bare call expression, a
    // new const or var statement, or the plain function when statics force a separate binding.
    if (hasDecorators) {
      expressionOrDeclarationStatement = processDecorators(componentClass, createdFile, createdNamedElement, !staticFields.isEmpty(),
                                                           introducedName);
    }

    PsiElement resultElement =
      expressionAwareReplace(componentClass, createdFile, expressionOrDeclarationStatement, introducedName);

    moveCaretToElement(editor, resultElement);

    // Reformat is applied to the result after it is in the user's file, since the inserted text
    // comes from string-built and re-parsed fragments.
    FormatFixer.create(resultElement, FormatFixer.Mode.Reformat).fixFormat();

    // Imports are optimized after the class body is gone, since its removal can leave imports
    // unused.
    ES6CreateImportUtil.optimizeImports(resultElement);

    // Type usages are rewritten last, once the name denotes the function; for example, a parameter
    // typed Foo becomes typed typeof Foo.
    for (TypeScriptSingleType typeUsage : typeUsages) {
      typeUsage.replace(JSChangeUtil.createTypeScriptType("typeof " + typeUsage.getText(), typeUsage));
    }
    
    return resultElement;
  }

  /**
   * With decorators and static fields, Foo becomes FooComponent and FooComponent becomes Foo, so
   * the undecorated function and the decorated binding get different names. In every other case
   * the name is unchanged.
   */
  @NotNull
  private static String getDumbComponentName(@NotNull String introducedName, boolean hasDecorators, boolean hasStaticFields) {
    String name = introducedName;
    if (hasDecorators && hasStaticFields) {
      if (introducedName.endsWith(DUMB_COMPONENT_SUFFIX)) {
        name = StringUtil.trimEnd(introducedName, DUMB_COMPONENT_SUFFIX);
      }
      else {
        name = introducedName + DUMB_COMPONENT_SUFFIX;
      }
    }
    if (StringUtil.isEmpty(name)) {
      name = DEFAULT_DUMB_COMPONENT_NAME;
    }
    return name;
  }

  /**
   * For each static field with an initializer, every this inside it is replaced by the component
   * name. Inside a static initializer this meant the class, and the function now takes its place.
   * Then Name.field=initializer is appended to createdFile with the field's JSDoc moved onto it.
   * For example, static label = this.name becomes Foo.label=Foo.name. Fields without an
   * initializer are skipped.
   */
  private static void copyStaticFields(@NotNull String introducedName,
                                       @NotNull PsiFile createdFile,
                                       @NotNull List<JSField> fields) {
    for (JSField field : fields) {
      JSExpression initializer = field.getInitializer();
      if (initializer == null) {
        continue;
      }
      SyntaxTraverser.psiTraverser(initializer)
        .filter(JSThisExpression.class)
        .forEach(thisExpr -> thisExpr.replace(JSPsiElementFactory
                                                .createJSExpression(introducedName, initializer)));

      PsiComment docComment = JSDocumentationUtils.findDocComment(field);
      JSStatement statement =
        JSPsiElementFactory.createJSStatement(introducedName + '.' + field.getName() + '=' + initializer.getText(), field);
      // add returns the inserted copy, so the JSDoc is moved onto the statement that is actually
      // in the file.
      statement = (JSStatement)createdFile.add(statement);
      JSDocumentationUtils.moveJSDoc(docComment, statement);
    }
  }

  /**
   * Returns the first static field with the given name, or null when none matches.
   */
  @Nullable
  private static JSField findByName(@NotNull List<JSField> staticFields, @NotNull String property) {
    return ContainerUtil.find(staticFields, field -> StringUtil.equals(field.getName(), property));
  }

  /**
   * Class expressions, such as export default class or a class assigned to a variable, are
   * replaced in place. Class declarations go through replaceSourceElement. Anything else in the
   * template file is copied next to the enclosing statement, so no generated assignment or binding
   * is lost.
   */
  @NotNull
  public static PsiElement expressionAwareReplace(@NotNull JSNamedElement toReplace,
                                                  @NotNull PsiFile createdFile,
                                                  @NotNull JSElement createdDeclaration,
                                                  @Nullable String introducedName) {
    // More than one top-level entity means the template holds more than the declaration, for
    // example static-field assignments or a decorated const added earlier.
    boolean templateHasMultipleTopLevelEntities = getFileLevelEntitiesCount(createdFile) > 1;
    boolean hasDecorators = getSpecifiedDecorators(toReplace).length != 0;
    boolean hasStaticFields = !getStaticFields(toReplace).isEmpty();
    boolean declarationCanBeConvertedToExpression = createdDeclaration instanceof JSExpression
                                                    || createdDeclaration instanceof JSFunctionDeclaration
                                                    || createdDeclaration instanceof JSClass;
    PsiComment docComment = JSDocumentationUtils.findDocComment(toReplace);
    if (toReplace instanceof JSExpression) {
      JSSourceElement sourceElement = PsiTreeUtil.getParentOfType(toReplace, JSSourceElement.class);
      assert sourceElement != null;
      if (declarationCanBeConvertedToExpression) {
        // If decorators and static fields coexist, the decorated value lives in a separate binding
        // named introducedName. This branch is then skipped, and the fallback below makes export
        // default refer to that name.
        if (toReplace.getParent() instanceof ES6ExportDefaultAssignment && (!hasDecorators || !hasStaticFields)) {
          PsiElement result = toReplace.replace(convertToExpression(createdDeclaration));
          if (templateHasMultipleTopLevelEntities) {
            // The declaration is removed from the template file first so that copying the rest
            // after the export statement does not duplicate the function.
            createdDeclaration.delete();
            JSChangeUtil.doAddRangeAfter(
              sourceElement.getParent(), createdFile.getFirstChild(), createdFile.getLastChild(), sourceElement);
          }
          return result;
        }
        else if (!templateHasMultipleTopLevelEntities) {
          JSExpression expression = convertToExpression(createdDeclaration);
          PsiElement result = toReplace.replace(expression);
          JSDocumentationUtils.moveJSDoc(docComment, result);
          return result;
        }
      }
      // When the declaration is a variable, the JSDoc is placed on its statement so it sits above
      // the whole declaration line.
      PsiElement jsDocTarget = createdDeclaration instanceof JSVariable ? createdDeclaration.getParent() : createdDeclaration;
      JSDocumentationUtils.moveJSDoc(docComment, jsDocTarget);
      JSChangeUtil.doAddRangeBefore(sourceElement.getParent(), createdFile.getFirstChild(),
                                    createdFile.getLastChild(), sourceElement);
      // The class expression is replaced by a reference to the declaration just inserted before
      // its statement; createReferenceTo asserts that a name was supplied.
      return toReplace.replace(createdDeclaration instanceof JSNamedElement ? createReferenceTo(introducedName, createdDeclaration)
                                                                            : createdDeclaration);
    }

    return replaceSourceElement(toReplace, createdDeclaration, createdFile, docComment);
  }

  @NotNull
  private static JSElement processDecorators(@NotNull JSClass componentClass,
                                             @NotNull PsiFile createdFile,
                                             @NotNull JSNamedElement createdDeclaration,
                                             boolean hasStaticMembers,
                                             @NotNull String introducedName) {
    PsiElement statementAnchor = JSUtils.findStatementAnchor(componentClass);
    boolean isInStatement = statementAnchor != null;
    ES6Decorator[] decorators = getSpecifiedDecorators(componentClass);
    StringBuilder builder = new StringBuilder();
    for (ES6Decorator decorator: decorators) {
      builder.append(StringUtil.trimStart(decorator.getText(), "@")).append("(");
    }
    // A variable contributes its initializer, such as the arrow function, because the call needs
    // an expression and not a declaration.
    String decoratedExpressionText = hasStaticMembers 
                                     ? createdDeclaration.getName()
                                     : createdDeclaration instanceof JSVariable 
                                       ? Objects.requireNonNull(((JSVariable)createdDeclaration).getInitializer()).getText() 
                                       : createdDeclaration.getText();
    builder.append(decoratedExpressionText).append(StringUtil.repeat(")", decorators.length));

    String expressionText = builder.toString();

    // Without static members and when a statement anchor exists for the class, only the call
    // expression is returned, parentheses stripped, for expressionAwareReplace to place.
    if (isInStatement && !hasStaticMembers) {
      JSElement newDeclaration = JSUtils.unparenthesize(JSPsiElementFactory.createJSExpression(expressionText, componentClass));
      return Objects.requireNonNull(newDeclaration);
    }

    // Otherwise a full [export ]const or var Name = call statement is built, using const when the
    // dialect supports let and const and the code style's semicolon.
    String semicolon = JSCodeStyleSettings.getSemicolon(componentClass);
    String declarationText = String.format("%s%s %s = %s%s",
                                           componentClass.isExported() ? "export " : "",
                                           DialectDetector.hasFeature(componentClass, JSLanguageFeature.LET_DEFINITIONS) ? "const" : "var",
                                           introducedName, expressionText, semicolon);
    JSElement newDeclaration = JSPsiElementFactory.createJSStatement(declarationText, componentClass);
    // Without statics, the new statement replaces the template declaration entirely. With statics,
    // it is appended after the function and its assignments, and the function stays as the element
    // to swap in.
    if (!hasStaticMembers) {
      createdDeclaration.delete();
      return newDeclaration;
    }
    else {
      createdFile.add(newDeclaration);
      return createdDeclaration;
    }
  }

  /**
   * Counts only source elements and comments, so whitespace between statements does not make a
   * single declaration look like several.
   */
  private static int getFileLevelEntitiesCount(@NotNull PsiFile createdFile) {
    return (int)Arrays.stream(createdFile.getChildren()).filter(JSChangeUtil::isSourceElementOrComment).count();
  }

  public static void moveCaretToElement(@NotNull Editor editor, @NotNull PsiElement element) {
    editor.getCaretModel().moveToOffset(element.getTextOffset());
  }

  /**
   * A function declaration or class is re-parsed from its text as an expression, turning function
   * Foo() {} into a function expression usable after export default or in an assignment.
   */
  @NotNull
  private static JSExpression convertToExpression(@NotNull JSElement element) {
    if (element instanceof JSExpression) {
      return (JSExpression)element;
    }
    else {
      assert element instanceof JSFunctionDeclaration || element instanceof JSClass;
      return JSPsiElementFactory.createJSExpression(element.getText(), element, JSExpression.class);
    }
  }

  private static JSReferenceExpression createReferenceTo(@Nullable String name, @NotNull PsiElement context) {
    assert name != null;
    return (JSReferenceExpression)JSPsiElementFactory.createJSExpression(name, context, JSReferenceExpression.class);
  }

  /**
   * Replaces the statement enclosing the class with the statement enclosing the created
   * declaration. Both lookups are non-strict, so an element that is itself a source element is
   * used as is. JSDoc is then moved and the declaration removed from the template file. Whatever
   * remains there is added after the result. A var statement yields its first variable, so callers
   * get the named element.
   */
  @NotNull
  private static PsiElement replaceSourceElement(@NotNull PsiElement toReplace,
                                                 @NotNull JSElement createdDeclaration,
                                                 @NotNull PsiFile createdFile,
                                                 @Nullable PsiComment docComment) {
    JSSourceElement sourceElementToReplace = PsiTreeUtil.getParentOfType(toReplace, JSSourceElement.class, false);
    JSSourceElement createdSourceElement = PsiTreeUtil.getParentOfType(createdDeclaration, JSSourceElement.class, false);

    assert sourceElementToReplace != null && createdSourceElement != null;
    PsiElement resultDeclaration = sourceElementToReplace.replace(createdSourceElement);

    PsiElement jsDocTarget = resultDeclaration instanceof JSVariable ? resultDeclaration.getParent() : resultDeclaration;
    JSDocumentationUtils.moveJSDoc(docComment, jsDocTarget);
    createdDeclaration.delete();

    if (getFileLevelEntitiesCount(createdFile) > 0) {
      JSChangeUtil.doAddRangeAfter(resultDeclaration.getParent(),
                                   createdFile.getFirstChild(), createdFile.getLastChild(), resultDeclaration);
    }

    return resultDeclaration instanceof JSVarStatement ? ((JSVarStatement)resultDeclaration).getVariables()[0] : resultDeclaration;
  }

  /**
   * Sorted by text offset so copied assignments keep the order the fields had in the class;
   * non-class elements give an empty list.
   */
  @NotNull
  private static List<JSField> getStaticFields(@NotNull PsiElement element) {
    return element instanceof JSClass ?
           Arrays.stream(((JSClass)element).getFields())
                 .filter(field -> field.getJSContext() == JSContext.STATIC)
                 .sorted(Comparator.comparingInt(PsiElement::getTextOffset))
                 .collect(Collectors.toList())
           : ContainerUtil.emptyList();
  }

  @Nullable
  private static String getPropsTypeFromClassGenericArgument(@NotNull JSClass clazz) {
    JSTypeDeclaration genericArgument = ReactPropTypesUtil.getClassComponentGenericDeclaration(clazz, false);
    return genericArgument != null ? genericArgument.getText() : null;
  }

  /**
   * Builds parameter text and parses it inside a throwaway function to obtain a real parameter
   * list; for example, props, Props and no context give (props: Props). Callers pass a props name
   * whenever they pass a context name, so the text never begins with a comma.
   */
  @NotNull
  private static JSParameterList createParameterList(@Nullable String propsParameterName,
                                                    @Nullable String propsTypeText,
                                                    @Nullable String contextParameterName,
                                                    @NotNull PsiElement context) {

    StringBuilder text = new StringBuilder("(");
    if (!StringUtil.isEmpty(propsParameterName)) {
      text.append(propsParameterName);
      if (!StringUtil.isEmpty(propsTypeText)) {
        text.append(": ").append(propsTypeText);
      }
    }
    if (!StringUtil.isEmpty(contextParameterName)) {
      text.append(", ").append(contextParameterName);
    }
    text.append(")");

    //noinspection ConstantConditions
    JSFunction function = (JSFunction)JSPsiElementFactory.createJSSourceElement("function dummy" + text + "{}", context, JSFunction.class);
    return Objects.requireNonNull(function.getParameterList());
  }

  /**
   * Maps every this.props to the props parameter name and every this.context to the context name,
   * setting the matching flag. replaceOccurrences then returns the text of toProcess with those
   * ranges rewritten. For example, this.props.title becomes props.title. Returns null for a null
   * input.
   */
  @Nullable
  private static String processRenderMethod(@Nullable JSElement toProcess,
                                            @NotNull String propsParameterName,
                                            @NotNull String contextParameterName,
                                            @NotNull Ref<Boolean> hasProps,
                                            @NotNull Ref<Boolean> hasContext) {
    if (toProcess == null) return null;
    Map<JSReferenceExpression, String> referencesToReplace = new HashMap<>();
    processThisReferences(toProcess, element -> {
      if (StringUtil.equals(element.getReferenceName(), "props")) {
        referencesToReplace.put(element, propsParameterName);
        hasProps.set(Boolean.TRUE);
      }
      else if (StringUtil.equals(element.getReferenceName(), "context")) {
        referencesToReplace.put(element, contextParameterName);
        hasContext.set(Boolean.TRUE);
      }
      return true;
    });

    return ReactExtractComponentHandlerBase.replaceOccurrences(toProcess, toProcess.getTextRange(), referencesToReplace);
  }


  /**
   * The processor stops at the first this.state or this.setState reference, so a false traversal
   * result means state is used.
   */
  private static boolean referencesState(@NotNull JSElement member) {
    return !processThisReferences(member, referenceExpression -> {
      if (StringUtil.equals(referenceExpression.getReferenceName(), "state") ||
          StringUtil.equals(referenceExpression.getReferenceName(), "setState")) {
        return false;
      }
      return true;
    });
  }

  /**
   * Visits every descendant reference whose qualifier is this, and returns false only when the
   * processor asked to stop.
   */
  private static boolean processThisReferences(@NotNull JSElement member,
                                               @NotNull Processor<? super JSReferenceExpression> processor) {
    return PsiTreeUtil.processElements(member, element-> {
      if (element instanceof JSReferenceExpression &&
          ((JSReferenceExpression)element).getQualifier() instanceof JSThisExpression) {

        if (!processor.process((JSReferenceExpression)element)) {
          return false;
        }
      }
      return true;
    });
  }

  /**
   * Falls back to defaultName when the template has no parameter at the index or the parameter has
   * no name.
   */
  @NotNull
  private static String getParameterName(@NotNull JSParameterList createdFunctionParameters, int index, String defaultName) {
    JSParameterListElement[] parameters = createdFunctionParameters.getParameters();
    if (parameters.length > index) {
      String name = parameters[index].getName();
      return !StringUtil.isEmpty(name) ? name : defaultName;
    }
    return defaultName;
  }

  /**
   * A constructor without a body counts as trivial. Otherwise every statement must be a nested
   * function, a super call or an assignment to state, such as super(props); this.state = {}.
   * Nothing from the constructor is carried into the function.
   */
  private static boolean isTrivialConstructor(@NotNull JSFunction member) {
    JSBlockStatement block = member.getBlock();
    if (block == null) {
      return true;
    }

    for (JSSourceElement item : block.getStatementListItems()) {
      if (item instanceof JSFunction || JSRefactoringUtil.isSuperCall(item) || isStateAssignment(item)) {
        continue;
      }
      return false;
    }
    return true;
  }

  /**
   * Accepts only an expression statement that is an assignment whose target name is state.
   */
  private static boolean isStateAssignment(@NotNull JSSourceElement item) {
    if (!(item instanceof JSExpressionStatement)) {
      return false;
    }
    JSExpression expression = ((JSExpressionStatement)item).getExpression();
    if (!(expression instanceof JSAssignmentExpression)) {
      return false;
    }
    JSDefinitionExpression definitionExpression = ((JSAssignmentExpression)expression).getDefinitionExpression();
    return definitionExpression != null && StringUtil.equals(definitionExpression.getName(), "state");
  }

  /**
   * Returns null when the user cancels. The validator checks the name against the class's
   * use-scope element, or its file when there is none.
   */
  @Nullable
  public static String showNameDialog(@NotNull Project project, @NotNull JSNamedElement elementForName) {
    if (ApplicationManager.getApplication().isUnitTestMode()) {
      return DEFAULT_COMPONENT_NAME; 
    }
    PsiElement scope = ObjectUtils.coalesce(JSUseScopeProvider.getUseScopeElement(elementForName), elementForName.getContainingFile());
    InputValidatorEx nameValidator = ReactExtractComponentHandlerBase.createNameValidator(scope);
    return Messages.showInputDialog(project, ReactBundle.message("dialog.message.component.name"), getRefactoringTitle(),
                                    Messages.getQuestionIcon(), null, nameValidator);
  }

  /**
   * Shows the message as an editor hint titled with the refactoring title.
   */
  private static void showErrorHint(@NotNull Project project,
                                    @NotNull Editor editor,
                                    @NlsContexts.DialogMessage @NotNull String message) {
    CommonRefactoringUtil.showErrorHint(project, editor, message, getRefactoringTitle(), null);
  }

  /**
   * Title shared by the error hints, the name dialog and the write command.
   */
  @NlsContexts.DialogTitle
  @NotNull
  public static String getRefactoringTitle() {
    return ReactBundle.message("refactoring.react.class.to.function.refactoring.title");
  }
}
