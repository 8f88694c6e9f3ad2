package com.intellij.react.fix

import com.intellij.lang.javascript.psi.JSFunction
import com.intellij.lang.javascript.psi.JSParameterList
import com.intellij.lang.javascript.psi.JSProperty
import com.intellij.lang.javascript.psi.JSPsiElementBase
import com.intellij.lang.javascript.psi.impl.JSChangeUtil
import com.intellij.lang.javascript.psi.impl.JSPsiElementFactory
import com.intellij.lang.javascript.psi.impl.JSPsiTreeElement
import com.intellij.lang.javascript.DialectDetector
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.psi.PsiElement
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.react.ReactBundle

/**
 * Adds a prop to a component's props type: into the props object type when it stands in the component's file, else into a new
 * `interface <defaultPropsObjectName> {...}` put before the component, whose name then types the component's first
 * parameter (a component without parameters gets the interface only). Runs in its own write command; then the parameter
 * pre-processor gets the component's parameter list and the result callback the added prop.
 */
class ReactPropUpdater<T : PsiElement> private constructor(
  private val component: JSPsiElementBase,
  private val newProp: JSProperty,
  private val propsTypeObject: T,
  private val defaultPropsObjectName: String,
) {
  /**
   * Both callbacks default to doing nothing, so either one may be left unset.
   */
  private var resultCallback: (PsiElement?) -> Unit = {}
  private var parameterPreProcessor: (JSParameterList?) -> Unit = {}

  companion object {
    @JvmStatic
    fun <T : PsiElement> create(component: JSPsiElementBase, newProp: JSProperty, propsTypeObject: T, defaultPropsObjectName: String): ReactPropUpdater<T> =
      ReactPropUpdater(component, newProp, propsTypeObject, defaultPropsObjectName)
  }

  fun withResultCallback(callback: (PsiElement?) -> Unit): ReactPropUpdater<T> = apply { resultCallback = callback }

  fun withParameterPreProcessor(preProcessor: (JSParameterList?) -> Unit): ReactPropUpdater<T> = apply { parameterPreProcessor = preProcessor }

  /**
   * The prop is added, then the parameter pre-processor runs, all in one undoable command. The
   * result callback runs after the command ends, outside the write action. It receives null when
   * no interface could be placed.
   */
  fun updateProps() {
    val added = WriteCommandAction.writeCommandAction(component.project)
      .withName(ReactBundle.message("react.inspection.unresolved.prop.action.name"))
      .compute<PsiElement?, RuntimeException> {
        // The props type object is only edited in place when it lives in the component's file.
        // Otherwise it is left untouched and a fresh interface is generated instead.
        val prop = if (propsTypeObject.containingFile == component.containingFile) addToTypeObject(propsTypeObject) else addPropsInterface()
        // This runs after the prop is added, so the pre-processor already sees the parameter typed
        // with the new interface. It gets null when the component is not a function.
        parameterPreProcessor((component as? JSFunction)?.parameterList)
        prop
      }
    resultCallback(added)
  }

  /** Adds the prop before the object type's closing brace, after a `;` when it has members. */
  private fun addToTypeObject(typeObject: PsiElement): PsiElement {
    val tree = typeObject as JSPsiTreeElement
    val closing = tree.lastChild
    if (tree.children.any { it is JSProperty || it is com.intellij.lang.javascript.psi.ecma6.TypeScriptPropertySignature }) {
      tree.addBefore(JSPsiTreeElement("; "), closing)
    }
    return tree.addBefore(newProp, closing)
  }

  /** Puts `interface Name {prop}` before the component and types its first parameter with it. */
  private fun addPropsInterface(): PsiElement? {
    // The interface must go before the component's top-level statement, found by climbing to the
    // ancestor whose parent is the file. Without one, nothing is inserted and the method returns
    // null.
    val statement = generateSequence(component as PsiElement) { it.parent }.firstOrNull { it.parent is com.intellij.psi.PsiFile } ?: return null
    // The interface text is parsed in the component's own dialect. If that dialect is unknown,
    // nothing changes and the method returns null.
    val dialect = DialectDetector.languageDialectOfElement(component) ?: return null
    val content = JSChangeUtil.createJSContentFromText(component.project, "interface $defaultPropsObjectName {${newProp.text}}", dialect)
    val added = JSChangeUtil.doAddRangeBefore(statement.parent, content.firstChild, content.lastChild, statement).first
    // Only the first parameter is typed. A component with no parameters, or one that is not a
    // function, gets the interface alone.
    val parameter = (component as? JSFunction)?.parameterList?.parameters?.firstOrNull() as JSPsiTreeElement?
    parameter?.add(JSPsiTreeElement(": "), JSPsiElementFactory.createTypeElement(defaultPropsObjectName, component))
    // The method answers the prop inside the inserted interface, not the `newProp` passed in, so
    // callers get the element that now sits in the file.
    return PsiTreeUtil.findChildOfAnyType(added, JSProperty::class.java, com.intellij.lang.javascript.psi.ecma6.TypeScriptPropertySignature::class.java)
  }
}
