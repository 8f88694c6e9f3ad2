/*
 * Implements extract-component for React JSX. getSourceExpression picks the JSX literal under the
 * editor selection, along with an optional sub-range for a partial selection. getUserSettings
 * supplies the new component's name and type. buildPropsAndComponentBody walks that JSX, turning
 * context-dependent expressions into props and producing the body text. doRefactoring adds the
 * declaration through addDeclarations and swaps the source for a usage tag.
 */
package com.intellij.react.refactoring.extractComponent;

import com.intellij.lang.ecmascript6.psi.ES6Property;
import com.intellij.lang.javascript.psi.JSCallExpression;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSEmbeddedContent;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSFunctionExpression;
import com.intellij.lang.javascript.psi.JSPsiElementBase;
import com.intellij.lang.javascript.psi.JSRecursiveWalkingElementVisitor;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSThisExpression;
import com.intellij.lang.javascript.psi.JSXmlLiteralExpression;
import com.intellij.lang.javascript.psi.impl.JSChangeUtil;
import com.intellij.lang.javascript.psi.util.JSUtils;
import com.intellij.lang.javascript.refactoring.introduce.JSIntroducedExpressionUtil;
import com.intellij.lang.javascript.refactoring.util.JSRefactoringUtil;
import com.intellij.lang.javascript.refactoring.util.UtilKt;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.InputValidatorEx;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.xml.XmlAttribute;
import com.intellij.psi.xml.XmlAttributeValue;
import com.intellij.react.ReactBundle;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ReactExtractComponentHandler extends ReactExtractComponentHandlerBase {
  /**
   * Passed to beforeRefactoring, afterRefactoring and undo registration so all three refer to the
   * same refactoring.
   */
  public static final String REFACTORING_ID = "refactoring.javascript.react.extractComponent";

  @Override
  @Nullable
  protected Pair<JSXmlLiteralExpression, TextRange> getSourceExpression(@NotNull Editor editor, @NotNull PsiFile file) {
    final int selectionStart = editor.getSelectionModel().getSelectionStart();
    final int selectionEnd = editor.getSelectionModel().getSelectionEnd();
    // Each candidate pairs an expression with a sub-range, which is null when the whole expression
    // is selected.
    final List<Pair<JSExpression, TextRange>> expressionCandidates = JSIntroducedExpressionUtil.findExpressionsInRange(file, selectionStart, selectionEnd);
    if (expressionCandidates == null || expressionCandidates.isEmpty()) return null;

    // With several candidates, only a JSX literal selected whole is accepted, and find yields null
    // when there is none. A single candidate is taken as is, even with a sub-range.
    Pair<JSExpression, TextRange> candidate = expressionCandidates.size() > 1
           ? ContainerUtil.find(expressionCandidates, item -> item.first instanceof JSXmlLiteralExpression && item.second == null)
           : expressionCandidates.get(0);

    if (candidate != null) {
      // A JSX candidate keeps its sub-range, so a selection of some children inside one element
      // still qualifies.
      if (candidate.first instanceof JSXmlLiteralExpression) {
        return Pair.create((JSXmlLiteralExpression) candidate.first, candidate.second);
      }

      // A non-JSX candidate qualifies only when selected whole and only if it wraps JSX in
      // parentheses, as in "(<div/>)". A partially selected non-JSX expression is rejected.
      if (candidate.second == null) {
        final JSExpression withoutPars = JSUtils.unparenthesize(candidate.first);
        if (withoutPars instanceof JSXmlLiteralExpression) {
          return Pair.create((JSXmlLiteralExpression) withoutPars, null);
        }
      }
    }

    return null;
  }

  @Override
  protected void doRefactoring(@NotNull Editor editor,
                               @NotNull Pair<? extends JSExpression, TextRange> sourceDescriptor,
                               @NotNull PsiElement anchor,
                               @NotNull String componentText, @NotNull ComponentToExtract component) {
    Project project = anchor.getProject();
    UtilKt.beforeRefactoring(project, REFACTORING_ID, sourceDescriptor.first);
    JSRefactoringUtil.registerRefactoringUndo(project, REFACTORING_ID);
    // Built from the descriptor before any edits, so it can later replace just the sub-range when
    // one was selected.
    JSIntroducedExpressionUtil.Replacer replacer = JSIntroducedExpressionUtil.createReplacer(sourceDescriptor);
    // Props are separated by spaces; for component "Foo" with no props this yields "<Foo />".
    final String usageReplacementText = String.format("<%s %s/>", component.name, StringUtil.join(component.props, prop -> prop.name + "={" + prop.value + "}", " "));
    // If no declaration is added, the method returns before the selected JSX is touched, leaving
    // the source unchanged.
    PsiElement addedComponent = addDeclarations(component, editor, anchor, componentText);
    if (addedComponent == null) return;
    // Parsed in the context of the source expression, so the usage tag is built as an expression
    // for that spot.
    final JSExpression replacementExpression = JSChangeUtil.createExpressionPsiWithContext(usageReplacementText,
                                                                                          sourceDescriptor.first,
                                                                                          JSExpression.class);
    assert replacementExpression != null;
    final JSExpression replacedExpression = replacer.replaceExpression(replacementExpression);
    // Reformatting runs only after both the new declaration and the usage tag are in place.
    reformatResult(editor, anchor, addedComponent);
    UtilKt.afterRefactoring(project, REFACTORING_ID, replacedExpression, addedComponent);
  }

  @Nullable
  @Override
  protected Pair<String, ComponentType> getUserSettings(@NotNull JSElement introductionScope, @NotNull DataContext dataContext) {
    // In unit tests no dialog is shown; the name and type come from the data context keys.
    if (ApplicationManager.getApplication().isUnitTestMode()) {
      return Pair.create(dataContext.getData(TEST_NAME_KEY), dataContext.getData(TEST_COMPONENT_TYPE_KEY));
    }

    final InputValidatorEx inputValidator = createNameValidator(introductionScope);
    final ReactExtractComponentDialog dialog = new ReactExtractComponentDialog(introductionScope.getProject(), inputValidator, "NewComponent");

    // A cancelled dialog yields null.
    if (!dialog.showAndGet()) return null;

    return Pair.create(dialog.getSelectedName(), dialog.getSelectedType());
  }

  @NotNull
  @Override
  protected Pair<Collection<Prop>, String> buildPropsAndComponentBody(@NotNull Pair<JSXmlLiteralExpression, TextRange> expressionDescriptor,
                                                                      @Nullable JSPsiElementBase sourceComponent,
                                                                      @NotNull PsiElement introductionScope,
                                                                      @NotNull ComponentType componentType) {
    final JSXmlLiteralExpression sourceExpression = expressionDescriptor.first;
    // Nodes outside this range are neither turned into props nor descended into.
    final TextRange rangeToProcess = expressionDescriptor.second != null ? expressionDescriptor.second : sourceExpression.getTextRange();

    // Holds at most one key prop; a later key attribute overwrites an earlier one.
    final Ref<Prop> keyProp = new Ref<>();
    // Maps each PSI element to its replacement text in visiting order. An empty string removes the
    // element.
    final Map<PsiElement, String> expressionReplacements = new LinkedHashMap<>();
    // Keyed by expression source text, so identical expressions share one prop. Insertion order
    // fixes the order of the props list.
    final HashMap<String, Prop> propsByValue = new LinkedHashMap<>();
    // Shared by every propFromExpression call in this walk.
    final HashSet<String> propNames = new HashSet<>();

    sourceExpression.accept(new JSRecursiveWalkingElementVisitor() {
      @Override
      public void visitJSEmbeddedContent(@NotNull JSEmbeddedContent embeddedContent) {
        // a "key" attribute is moved to the usage site and removed from the extracted body
        if (embeddedContent.getParent() instanceof XmlAttributeValue &&
            embeddedContent.getParent().getParent() instanceof XmlAttribute &&
            StringUtil.equals("key", ((XmlAttribute) embeddedContent.getParent().getParent()).getName()) ) {

          // Mapping the whole attribute to "" drops it from the body. For example, key={item.id}
          // becomes a key prop whose value is "item.id", which shows up again on the usage tag.
          final JSExpression expression = PsiTreeUtil.findChildOfType(embeddedContent, JSExpression.class);

          if (expression != null) {
            final Prop prop = new Prop("key", null, expression.getText());
            expressionReplacements.put(embeddedContent.getParent().getParent(), "");
            keyProp.set(prop);
          }
        } else {
          super.visitJSEmbeddedContent(embeddedContent);
        }
      }

      @Override
      public void visitJSReferenceExpression(@NotNull JSReferenceExpression node) {
        // Returning without calling super also skips the children of an out-of-range reference.
        if (!rangeToProcess.contains(node.getTextRange())) return;

        // A context-dependent reference becomes one prop as a whole and is not descended into.
        // Otherwise its parts, such as a qualifier, are visited.
        if (isContextDependant(node, sourceComponent, introductionScope)) {
          processPropCandidate(node);
        } else {
          super.visitJSReferenceExpression(node);
        }
      }

      // Every in-range this expression becomes a prop.
      public void visitJSThisExpression(@NotNull JSThisExpression node) {
        if (!rangeToProcess.contains(node.getTextRange())) return;

        processPropCandidate(node);
      }

      @Override
      public void visitJSCallExpression(@NotNull JSCallExpression node) {
        // A call becomes a single prop when any argument is this or its callee is
        // context-dependent; for example, handle(this) yields one prop for the whole call text.
        // Other calls are walked for nested candidates.
        if (!rangeToProcess.contains(node.getTextRange())) return;
        final JSExpression[] arguments = node.getArguments();
        final JSReferenceExpression methodExpression = ObjectUtils.tryCast(node.getMethodExpression(), JSReferenceExpression.class);
        if (ContainerUtil.or(arguments, argument -> argument instanceof JSThisExpression) ||
            methodExpression != null && isContextDependant(methodExpression, sourceComponent, introductionScope)) {
          processPropCandidate(node);
        } else {
          super.visitJSCallExpression(node);
        }
      }

      // An in-range function expression becomes a prop as a whole, so its body is never walked.
      public void visitJSFunctionExpression(@NotNull JSFunctionExpression node) {
        if (!rangeToProcess.contains(node.getTextRange())) return;

        processPropCandidate(node);
      }

      private void processPropCandidate(@NotNull JSExpression node) {
        // Lookup by text means a second this.state.x reuses the first prop, and both occurrences
        // get the same replacement.
        Prop prop = propsByValue.get(node.getText());
        if (prop == null) {
          prop = propFromExpression(node, propNames);
          propsByValue.put(node.getText(), prop);
        }

        expressionReplacements.put(node, getReplacementForProp(node, prop));
      }

      @NotNull
      private String getReplacementForProp(@NotNull JSExpression expression, @NotNull Prop prop) {
        // For a prop named count, a Function component gets "props.count" and any other type gets
        // "this.props.count".
        String text = (componentType != ComponentType.Function ? "this." : "") + "props." + prop.name;
        // A shorthand property such as {count} would become {props.count}, which is not a valid
        // property. It is written out as "count: props.count" instead.
        if (expression.getParent() instanceof ES6Property) {
          var property = (ES6Property)expression.getParent();
          if (property.isShorthanded()) {
            return property.getName() + ": " + text;
          }
        }

        return text;
      }
    });

    // Applies the collected replacements inside rangeToProcess and returns the resulting text.
    var result = replaceOccurrences(sourceExpression, rangeToProcess, expressionReplacements);
    Collection<Prop> resultProps = new ArrayList<>();
    // The key prop, if any, comes first, followed by the other props in first-seen order.
    ContainerUtil.addIfNotNull(resultProps, keyProp.get());
    resultProps.addAll(propsByValue.values());

    // a partial selection is wrapped into a fragment
    String replacementText = expressionDescriptor.second == null
               ? result
               : ("<>" + (StringUtil.contains(result, "\n") ? "\n" + result + "\n" : result) + "</>");

    return Pair.create(resultProps, replacementText);
  }

  @Override
  protected String getRefactoringTitle() {
    // The title text comes from the React message bundle.
    return ReactBundle.message("refactoring.extract.react.component.title");
  }
}
