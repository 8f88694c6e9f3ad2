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
import com.intellij.lang.javascript.psi.JSBinaryExpression
import com.intellij.lang.javascript.psi.JSConditionalExpression
import com.intellij.lang.javascript.psi.JSEmbeddedContent
import com.intellij.lang.javascript.psi.JSIfStatement
import com.intellij.lang.javascript.psi.JSLiteralExpression
import com.intellij.lang.javascript.psi.JSPrefixExpression
import com.intellij.lang.javascript.psi.JSRecordType
import com.intellij.lang.javascript.psi.JSType
import com.intellij.lang.javascript.psi.JSTypeDeclarationOwner
import com.intellij.lang.javascript.psi.ecma6.TypeScriptInterface
import com.intellij.lang.javascript.psi.ecma6.TypeScriptObjectType
import com.intellij.lang.javascript.psi.ecma6.TypeScriptSingleType
import com.intellij.lang.javascript.psi.impl.JSPsiElementFactory
import com.intellij.lang.javascript.psi.resolve.JSTypeEvaluator
import com.intellij.lang.javascript.psi.types.JSContext
import com.intellij.lang.javascript.psi.types.JSNamedTypeFactory
import com.intellij.lang.javascript.psi.types.JSTypeSourceFactory
import com.intellij.lang.javascript.psi.util.JSStubBasedPsiTreeUtil
import com.intellij.psi.search.GlobalSearchScope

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
    // Only the last name is checked, so `useState(...)` and `React.useState(...)` both match. A
    // callee that is not a reference gives null.
    val name = ((element as? JSCallExpression)?.methodExpression as? JSReferenceExpression)?.referenceName ?: return null
    // The fourth character must be upper case: "useState" is a hook name, while "user" and "use"
    // are not.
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
      // An unnamed function counts only as the direct default export, such as `export default
      // function() { return <div/> }`. Either way it must contain JSX.
      val name = element.name
      (if (name == null) element.context is ES6ExportDefaultAssignment else JSXResolveUtil.isComponentName(name)) && hasJsxContent(element)
    }
    is JSVariable -> JSXResolveUtil.isComponentName(element.name) && (element.initializerOrStub as? JSFunction)?.let { hasJsxContent(it) } == true
    else -> false
  }

  /**
   * The type an unresolved name must have where it is used: boolean as a condition (`!x`, `x ? a : b`, `x && y`,
   * `if (x)`), a literal's type when compared with or combined with one, string when rendered in JSX; null otherwise.
   */
  @JvmStatic
  fun findStateOrPropType(reference: JSReferenceExpression): JSType? {
    val source = JSTypeSourceFactory.createTypeSource(reference, true)
    val boolean = JSNamedTypeFactory.createType("boolean", source, JSContext.INSTANCE)
    val parent = reference.parent
    return when {
      parent is JSPrefixExpression -> boolean
      // Only the condition counts. A name inside a branch of `x ? a : b` gets no type here.
      parent is JSConditionalExpression && parent.condition == reference -> boolean
      parent is JSIfStatement && parent.condition == reference -> boolean
      parent is JSBinaryExpression -> {
        // The operand on the other side from the reference, whichever side that is.
        val other = if (parent.lOperand == reference) parent.rOperand else parent.lOperand
        when {
          // Compared or combined with a literal, the name gets that literal's type, so `x === "a"`
          // gives the type of "a".
          other is JSLiteralExpression -> JSTypeEvaluator.getTypeFromConstant(other)
          // As the left operand, the reference starts the parent's text, so cutting its length
          // leaves the operator. Thus `x && y` gives boolean but `y && x` does not.
          parent.lOperand == reference && parent.text.substring(reference.textLength).trimStart().startsWith("&&") -> boolean
          else -> null
        }
      }
      // A name rendered inside JSX braces, such as `<p>{x}</p>`, is shown as text.
      parent is JSEmbeddedContent -> JSNamedTypeFactory.createType("string", source, JSContext.INSTANCE)
      else -> null
    }
  }

  /**
   * The object type that lists the component's props, to write a new prop into: the one its first parameter is typed
   * with (written there, or the interface it names in the component's file). When there is none, a new, empty object
   * type not yet in any file: the caller makes `interface <defaultName>` of it.
   */
  @JvmStatic
  fun findOrCreateWritablePropsTypeObject(component: JSPsiElementBase, scope: GlobalSearchScope, defaultName: String,
                                          propsType: JSRecordType?): TypeScriptObjectType? {
    // Only a function's first parameter is looked at. A class component or an untyped first
    // parameter has no type element and gets the new type below.
    val typeElement = ((component as? JSFunction)?.parameters?.firstOrNull() as? JSTypeDeclarationOwner)?.typeElement
    // A named type is resolved within the component's file and must be an interface. Any other
    // form, such as a union, gives null.
    return when (typeElement) {
      is TypeScriptObjectType -> typeElement
      is TypeScriptSingleType -> (JSStubBasedPsiTreeUtil.resolveLocally(typeElement.qualifiedTypeName ?: return null, component) as? TypeScriptInterface)
        ?.let { PsiTreeUtil.getChildOfType(it, TypeScriptObjectType::class.java) }
      // Created outside any file in the component's context, so the caller must still insert it.
      null -> JSPsiElementFactory.createTypeElement("{}", component) as TypeScriptObjectType
      else -> null
    }
  }
}
