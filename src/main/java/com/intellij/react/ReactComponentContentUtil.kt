package com.intellij.react

import com.intellij.lang.ecmascript6.psi.ES6ExportDefaultAssignment
import com.intellij.lang.javascript.frameworks.jsx.references.JSXResolveUtil
import com.intellij.lang.javascript.psi.JSCallExpression
import com.intellij.lang.javascript.psi.JSFunction
import com.intellij.lang.javascript.psi.JSPsiElementBase
import com.intellij.lang.javascript.psi.JSReferenceExpression
import com.intellij.lang.javascript.psi.JSVariable
import com.intellij.lang.javascript.psi.ecmal4.JSClass
import com.intellij.psi.PsiElement
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.psi.xml.XmlTag

/** What a React component holds: JSX, hooks, and which declarations are components. */
object ReactComponentContentUtil {
  /** The nearest component declaration around the element. */
  @JvmStatic
  fun getContainingComponent(element: PsiElement): JSPsiElementBase? =
    generateSequence(element.parent) { it.parent }.firstOrNull { isReactComponent(it) } as JSPsiElementBase?

  /** The element is a JSX tag or holds one. */
  @JvmStatic
  fun hasJsxContent(element: PsiElement): Boolean =
    element is XmlTag || PsiTreeUtil.findChildOfType(element, XmlTag::class.java) != null

  /** A call of a hook: `useXxx(...)` or `React.useXxx(...)`. */
  @JvmStatic
  fun isHookCall(element: PsiElement): Boolean = getHookName(element) != null

  /** The called hook's name, such as `useState`; null when the element is no hook call. */
  @JvmStatic
  fun getHookName(element: PsiElement): String? {
    val name = ((element as? JSCallExpression)?.methodExpression as? JSReferenceExpression)?.referenceName ?: return null
    return if (name.length > 3 && name.startsWith("use") && name[3].isUpperCase()) name else null
  }

  /**
   * A component declaration: a React class component; a function with a component name (or the anonymous default
   * export) that renders JSX; a variable with a component name whose initializer is such a function.
   */
  @JvmStatic
  fun isReactComponent(element: PsiElement): Boolean = when (element) {
    is JSClass -> ReactFilterProvider.isReactClassComponent(element)
    is JSFunction -> {
      val name = element.name
      (if (name == null) element.context is ES6ExportDefaultAssignment else JSXResolveUtil.isComponentName(name)) && hasJsxContent(element)
    }
    is JSVariable -> JSXResolveUtil.isComponentName(element.name) && (element.initializerOrStub as? JSFunction)?.let { hasJsxContent(it) } == true
    else -> false
  }
}
