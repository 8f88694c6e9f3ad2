/*
 * Adds an unresolved name as an optional prop of the enclosing React component's props type, and
 * rewrites the reference so that it reads that prop. invoke finds the component, reads its props
 * record type and a writable props type object, which may be created under the name
 * "<Component>Props". It then builds the new property, which also makes the name unique.
 * ReactPropUpdater applies the change. Its parameter pre-processor rewrites the reference, and its
 * result callback navigates to the result. The rewrite runs after the property is built, so it
 * uses the deduplicated name held in myRefName.
 */
package com.intellij.react.fix

import com.intellij.codeInspection.LocalQuickFixOnPsiElement
import com.intellij.lang.javascript.JSLanguageDialect
import com.intellij.lang.javascript.evaluation.JSTypeEvaluationLocationProvider
import com.intellij.lang.javascript.psi.JSDestructuringParameter
import com.intellij.lang.javascript.psi.JSParameterList
import com.intellij.lang.javascript.psi.JSProperty
import com.intellij.lang.javascript.psi.JSRecordType
import com.intellij.lang.javascript.psi.JSReferenceExpression
import com.intellij.lang.javascript.psi.JSType
import com.intellij.lang.javascript.psi.ecmal4.JSClass
import com.intellij.lang.javascript.psi.impl.JSChangeUtil
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.NlsSafe
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.util.PsiEditorUtil
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.react.ReactBundle
import com.intellij.react.ReactComponentContentUtil
import com.intellij.react.ReactPropTypesUtil
import com.intellij.refactoring.util.CommonRefactoringUtil
import com.intellij.util.PsiNavigateUtil
import com.intellij.util.getApplication

class ReactUnresolvedReferenceToPropFix(unresolvedRef: JSReferenceExpression, private val myComponentName: String)
  : LocalQuickFixOnPsiElement(unresolvedRef) {
  /**
   * Mutable because createReactPropFromReference may replace it with a deduplicated name, which
   * getText and the reference rewrite then use.
   */
  private var myRefName = unresolvedRef.text

  override fun getFamilyName(): String = ReactBundle.message("react.inspection.unresolved.prop.quick.fix.family.name")

  override fun getText(): String = ReactBundle.message("react.inspection.unresolved.ref.to.prop.fix.text", myRefName, myComponentName)

  /**
   * Starts inside a write action only in unit test mode.
   */
  override fun startInWriteAction(): Boolean = getApplication().isUnitTestMode

  override fun invoke(project: Project, file: PsiFile, startElement: PsiElement, endElement: PsiElement) {
    if (file.virtualFile == null) return

    val unresolvedRef = startElement as JSReferenceExpression
    val globalScope = GlobalSearchScope.projectScope(unresolvedRef.project)
    val editor = PsiEditorUtil.findEditor(startElement)
    val component = ReactComponentContentUtil.getContainingComponent(startElement) ?: return
    // For a component named Foo this gives "FooProps".
    val defaultPropsObjectName = "${myComponentName}Props"
    val propsRecordType = ReactPropTypesUtil.getResultPropsFromPsiElement(component)
    val propsTypeObject = ReactComponentContentUtil.findOrCreateWritablePropsTypeObject(component, globalScope, defaultPropsObjectName, propsRecordType)
    // Both are needed: the record type supplies the existing prop names, and the object is where
    // the new prop is written.
    if (propsRecordType == null || propsTypeObject == null) {
      showError(project, editor, ReactBundle.message("react.inspection.unresolved.prop.validation.message.writable.props.not.found"))
      return
    }
    val newProp = JSTypeEvaluationLocationProvider.withTypeEvaluationLocation<JSProperty>(file) {
      return@withTypeEvaluationLocation createReactPropFromReference(unresolvedRef, propsRecordType)
    }

    ReactPropUpdater.create(component, newProp!!, propsTypeObject, defaultPropsObjectName)
      .withResultCallback { navigatable -> PsiNavigateUtil.navigate(navigatable, true) }
      .withParameterPreProcessor { preProcessReference(component, unresolvedRef, it) }
      .updateProps()
  }


  private fun preProcessReference(componentSource: PsiElement, unresolvedRef: JSReferenceExpression, parameterList: JSParameterList?) {
    // Class components read props through this.props, whatever the parameter list holds.
    if (componentSource is JSClass) {
      unresolvedRef.replaceWith<JSReferenceExpression>("this.props.$myRefName")
      return
    }
    if (parameterList != null) {
      // With no parameters nothing is rewritten. A destructuring parameter is left alone, so the
      // reference stays a bare name.
      val parameter = parameterList.parameters.firstOrNull() ?: return
      if (parameter !is JSDestructuringParameter) {
        unresolvedRef.replaceWith<JSReferenceExpression>("${parameter.name}.$myRefName")
      }
      return
    }
  }

  private fun createReactPropFromReference(ref: JSReferenceExpression, propsType: JSRecordType): JSProperty {
    myRefName = myRefName.getUniqueFor(propsType.propertyNames)
    // Uses the type inferred at the reference; if none is found, it falls back to unknown, giving
    // e.g. "count?: unknown".
    val typeText = ReactComponentContentUtil.findStateOrPropType(ref)?.getTypeText(JSType.TypeTextFormat.CODE) ?: "unknown"
    return JSChangeUtil.createObjectLiteralPropertyFromText("$myRefName?: $typeText", ref) as JSProperty
  }

  private fun showError(project: Project, editor: Editor?, @NlsSafe errorText: String) {
    CommonRefactoringUtil.showErrorHint(project, editor, errorText, "", null)
  }

  /**
   * Parses the text in the receiver's JS dialect, takes the first descendant of type T, and swaps
   * it in for the receiver. It returns null if no such node is found or the replacement is not a
   * T.
   */
  private inline fun <reified T : PsiElement> PsiElement.replaceWith(text: String): T? {
    return JSChangeUtil.createJSContentFromText(project, text, language as JSLanguageDialect)
             .let { PsiTreeUtil.findChildOfType(it, T::class.java) }
             ?.let { replace(it) } as? T
  }

  /**
   * Appends 1, 2, … until the name is free. For example, "count" with existing names count and
   * count1 tries count1, then count2, and returns "count2".
   */
  private fun String.getUniqueFor(existed: Collection<String>): String {
    var num = 1
    var res = this
    while (existed.contains(res)) {
      res = this + num
      num++
    }
    return res
  }

}
