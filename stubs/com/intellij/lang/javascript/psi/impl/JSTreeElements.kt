// Stand-in for the host IDE's JavaScript PSI elements: only the members this code calls.
package com.intellij.lang.javascript.psi.impl

import com.intellij.lang.ecmascript6.psi.ES6ExportDefaultAssignment
import com.intellij.lang.ecmascript6.psi.ES6ImportedBinding
import com.intellij.lang.ecmascript6.psi.ES6Class
import com.intellij.lang.javascript.JSTokenTypes
import com.intellij.lang.javascript.psi.*
import com.intellij.lang.javascript.psi.ecma6.ES6TaggedTemplateExpression
import com.intellij.lang.javascript.psi.ecma6.JSStringTemplateExpression
import com.intellij.lang.javascript.psi.ecma6.JSTypeDeclaration
import com.intellij.lang.javascript.psi.ecma6.TypeScriptInterface
import com.intellij.lang.javascript.psi.ecma6.TypeScriptObjectType
import com.intellij.lang.javascript.psi.ecma6.TypeScriptPropertySignature
import com.intellij.lang.javascript.psi.ecma6.TypeScriptSingleType
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeList
import com.intellij.lang.javascript.psi.ecmal4.JSReferenceList
import com.intellij.lang.javascript.psi.ecmal4.JSReferenceListMember
import com.intellij.lang.javascript.psi.types.JSNamedType
import com.intellij.lang.javascript.psi.types.JSRecordTypeImpl
import com.intellij.lang.javascript.psi.types.JSTypeSource
import com.intellij.lang.javascript.psi.types.JSTypeSourceFactory
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiReference

// The elements of a JavaScript tree, each built from its children by the tree's creator.

private fun <T : JSPsiTreeElement> T.with(name: String?, children: Array<out PsiElement>): T = apply { named(name); add(*children) }

fun leaf(text: String) = JSPsiTreeElement(text)

/** `function name(parameters) body`. */
class JsFunction(name: String?, vararg children: PsiElement) : JSPsiTreeElement(null), JSFunction {
  init {
    val (parameters, body) = children.partition { it is JSParameter }
    named(name)
    add(leaf("function ${name ?: ""}"), JsParameterList(*parameters.toTypedArray()), leaf(" "), *body.toTypedArray())
  }
}
class JsParameterList(vararg parameters: PsiElement) : JSPsiTreeElement(null), JSParameterList {
  init {
    add(leaf("("))
    parameters.forEachIndexed { i, parameter -> if (i > 0) add(leaf(", ")); add(parameter) }
    add(leaf(")"))
  }
}
class JsParameter(name: String, vararg children: PsiElement) : JSPsiTreeElement(null), JSParameter { init { with(name, arrayOf(leaf(name), *children)) } }
class JsType(private val type: JSType, text: String = type.typeText) : JSPsiTreeElement(text), JSTypeDeclaration {
  override fun getJSType(): JSType = type
}
class JsClass(name: String, vararg children: PsiElement) : JSPsiTreeElement(null), ES6Class { init { with(name, children) } }
class JsExtends(vararg members: PsiElement) : JSPsiTreeElement(null), JSReferenceList { init { add(*members) } }
class JsExtendsMember(name: String, vararg typeArguments: PsiElement) : JSPsiTreeElement(null), JSReferenceListMember {
  init { with(name, typeArguments) }
}
class JsField(name: String, vararg children: PsiElement) : JSPsiTreeElement(null), JSField { init { with(name, children) } }
class JsModifiers(text: String) : JSPsiTreeElement(text), JSAttributeList
class JsRef(name: String, qualifier: JSReferenceExpression? = null) : JSPsiTreeElement(null), JSReferenceExpression {
  init { named(name); if (qualifier != null) add(qualifier, leaf("."), leaf(name)) else add(leaf(name)) }
}
fun ref(qualifiedName: String): JsRef =
  qualifiedName.split('.').fold(null as JsRef?) { qualifier, name -> JsRef(name, qualifier) }!!
class JsArgs(vararg arguments: PsiElement) : JSPsiTreeElement(null), JSArgumentList {
  init {
    add(leaf("("))
    arguments.forEachIndexed { i, argument -> if (i > 0) add(leaf(", ")); add(argument) }
    add(leaf(")"))
  }
}
class JsCall(callee: PsiElement, vararg arguments: PsiElement) : JSPsiTreeElement(null), JSCallExpression { init { add(callee, JsArgs(*arguments)) } }
class JsObject(vararg properties: PsiElement) : JSPsiTreeElement(null), JSObjectLiteralExpression { init { add(*properties) } }
class JsProperty(name: String, value: PsiElement) : JSPsiTreeElement(null), JSProperty { init { with(name, arrayOf(value)) } }
class JsLiteral(text: String) : JSPsiTreeElement(text), JSLiteralExpression
class JsDefinition(text: String) : JSPsiTreeElement(text), JSDefinitionExpression { init { named(text.substringAfterLast('.')) } }
class JsAssignment(target: String, value: PsiElement) : JSPsiTreeElement(null), JSAssignmentExpression { init { add(JsDefinition(target), value) } }
class JsVariable(name: String, vararg children: PsiElement) : JSPsiTreeElement(null), JSVariable {
  init { with(name, arrayOf(leaf(name), *children.flatMap { listOf(leaf(" = "), it) }.toTypedArray())) }
}
class JsExportDefault(expression: PsiElement) : JSPsiTreeElement(null), ES6ExportDefaultAssignment { init { add(expression) } }
class JsEmbedded(expression: PsiElement) : JSPsiTreeElement(null), JSEmbeddedContent { init { add(leaf("{"), expression, leaf("}")) } }
class JsDestructuring(vararg children: PsiElement) : JSPsiTreeElement(null), JSDestructuringElement { init { add(*children) } }
class JsDestructuringArray(vararg variables: PsiElement) : JSPsiTreeElement(null), JSDestructuringArray { init { add(*variables) } }
class JsImportedBinding(name: String, target: PsiElement) : JSPsiTreeElement(null), ES6ImportedBinding {
  init { named(name); withReference(resolvingTo(this, target)) }
}
class TsInterface(name: String, vararg children: PsiElement) : JSPsiTreeElement(null), TypeScriptInterface { init { with(name, arrayOf(leaf("interface $name "), *children)) } }
class TsObjectType(vararg members: PsiElement) : JSPsiTreeElement(null), TypeScriptObjectType {
  override fun getJSType(): JSType = JSRecordTypeImpl(JSTypeSource.EMPTY, listOf())
  init { add(leaf("{"), *members, leaf("}")) }
}
class TsPropertySignature(name: String, text: String = name) : JSPsiTreeElement(text), TypeScriptPropertySignature { init { named(name) } }
class TsSingleType(name: String) : JSPsiTreeElement(name), TypeScriptSingleType {
  override fun getJSType(): JSType = JSNamedType(text, JSTypeSourceFactory.createTypeSource(this, true))
}

class JsVarStatement(vararg declarations: PsiElement) : JSPsiTreeElement(null), JSVarStatement { init { add(leaf("const "), *declarations, leaf("; ")) } }
class JsBlock(vararg statements: PsiElement) : JSPsiTreeElement(null), JSBlockStatement { init { add(leaf("{"), *statements, leaf("}")) } }
class JsReturn(expression: PsiElement) : JSPsiTreeElement(null), JSReturnStatement { init { add(leaf("return "), expression, leaf(";")) } }
class JsIf(vararg children: PsiElement) : JSPsiTreeElement(null), JSIfStatement { init { add(*children) } }
class JsBinary(left: PsiElement, operator: String, right: PsiElement) : JSPsiTreeElement(null), JSBinaryExpression {
  init { add(left, leaf(" $operator "), right) }
}
class JsConditional(condition: PsiElement, then: PsiElement, otherwise: PsiElement) : JSPsiTreeElement(null), JSConditionalExpression {
  init { add(condition, leaf(" ? "), then, JSPsiTreeElement(" : ", JSTokenTypes.COLON), otherwise) }
}
class JsTaggedTemplate(tag: PsiElement, template: PsiElement) : JSPsiTreeElement(null), ES6TaggedTemplateExpression { init { add(tag, template) } }
class JsStringTemplate(text: String) : JSPsiTreeElement(text), JSStringTemplateExpression

/** A reference of [element] that resolves to [target], as the host's resolve would for the trees written here. */
fun resolvingTo(element: PsiElement, target: PsiElement): PsiReference = object : PsiReference {
  override fun getElement(): PsiElement = element
  override fun getRangeInElement(): TextRange = TextRange(0, element.textLength)
  override fun resolve(): PsiElement = target
}

