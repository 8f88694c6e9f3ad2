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
import com.intellij.lang.ASTNode
import com.intellij.openapi.util.TextRange
import com.intellij.psi.impl.source.tree.CompositeElement
import com.intellij.psi.impl.source.tree.LeafElement
import com.intellij.psi.tree.IElementType
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiReference

// The elements of a JavaScript tree, each built from its children by the tree's creator.

private fun <T : JSPsiTreeElement> T.with(name: String?, children: Array<out PsiElement>): T = apply { named(name); add(*children) }

fun leaf(text: String) = JSPsiTreeElement(text)

private fun functionShape(name: String?, children: Array<out PsiElement>): List<PsiElement> {
  val (parameters, body) = children.partition { it is JSParameter }
  return listOf(leaf("function ${name ?: ""}"), JsParameterList(*parameters.toTypedArray()), leaf(" ")) + body
}

/** A function declaration, `function name(parameters) body` (the list form takes the children as they are). */
class JsFunction(name: String?, children: List<PsiElement>) : JSPsiTreeElement(null), JSFunctionDeclaration {
  constructor(name: String?, vararg children: PsiElement) : this(name, functionShape(name, children))
  init { named(name); add(*children.toTypedArray()) }
}
/** A function as an expression: `function (parameters) body`, or `(parameters) => body` in the list form. */
class JsFunctionExpression(name: String?, children: List<PsiElement>) : JSPsiTreeElement(null), JSFunctionExpression {
  constructor(name: String?, vararg children: PsiElement) : this(name, functionShape(name, children))
  init { named(name); add(*children.toTypedArray()) }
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
  init { with(name, arrayOf(leaf(name), *typeArguments)) }
}
class JsField(name: String, vararg children: PsiElement) : JSPsiTreeElement(null), JSField { init { with(name, children) } }
class JsModifiers(text: String) : JSPsiTreeElement(text), JSAttributeList
class JsRef(name: String, qualifier: JSExpression? = null) : JSPsiTreeElement(null), JSReferenceExpression {
  init { named(name); if (qualifier != null) add(qualifier, leaf("."), leaf(name)) else add(leaf(name)) }
}
class JsThis : JSPsiTreeElement("this"), JSThisExpression
/** The reference of a dotted name; a leading `this` is the this-expression. */
fun ref(qualifiedName: String): JsRef = qualifiedName.split('.').let { names ->
  names.drop(1).fold(if (names[0] == "this") JsThis() else JsRef(names[0]) as JSExpression) { qualifier, name -> JsRef(name, qualifier) } as JsRef
}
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
class JsDefinition(text: String) : JSPsiTreeElement(null), JSDefinitionExpression { init { named(text.substringAfterLast('.')); add(ref(text)) } }
class JsAssignment(target: String, value: PsiElement, operator: String = " = ") : JSPsiTreeElement(null), JSAssignmentExpression {
  init { add(JsDefinition(target), leaf(operator), value) }
}
/** An expression of another shape than those read: its text, in parts. */
class JsText(vararg parts: PsiElement) : JSPsiTreeElement(null), JSExpression { init { add(*parts) } }
class JsExpressionStatement(expression: PsiElement, end: String = ";") : JSPsiTreeElement(null), JSExpressionStatement { init { add(expression, leaf(end)) } }
class JsVariable(name: String, vararg children: PsiElement) : JSPsiTreeElement(null), JSVariable {
  init { with(name, arrayOf(leaf(name), *children.flatMap { listOf(leaf(" = "), it) }.toTypedArray())) }
}
class JsExportDefault(expression: PsiElement) : JSPsiTreeElement(null), ES6ExportDefaultAssignment { init { add(expression) } }
class JsEmbedded(expression: PsiElement) : JSPsiTreeElement(null), JSEmbeddedContent { init { add(leaf("{"), expression, leaf("}")) } }
class JsDestructuring(vararg children: PsiElement) : JSPsiTreeElement(null), JSDestructuringElement { init { add(*children) } }
class JsDestructuringArray(vararg variables: PsiElement) : JSPsiTreeElement(null), JSDestructuringArray { init { add(*variables) } }
class JsDestructuringParameter(target: PsiElement) : JSPsiTreeElement(null), JSDestructuringParameter { init { add(target) } }
/** `{a, b}`. */
class JsDestructuringObject(vararg properties: PsiElement) : JSPsiTreeElement(null), JSDestructuringObject {
  init {
    add(leaf("{"))
    properties.forEachIndexed { i, property -> if (i > 0) add(leaf(", ")); add(property) }
    add(leaf("}"))
  }
}
class JsDestructuringProperty(variable: JSVariable) : JSPsiTreeElement(null), JSDestructuringProperty { init { named(variable.name); add(variable) } }
class JsImportedBinding(name: String, target: PsiElement) : JSPsiTreeElement(null), ES6ImportedBinding {
  init { named(name); withReference(resolvingTo(this, target)) }
}
class TsInterface(name: String, vararg children: PsiElement) : JSPsiTreeElement(null), TypeScriptInterface { init { with(name, arrayOf(leaf("interface $name "), *children)) } }
class TsObjectType(vararg members: PsiElement) : JSPsiTreeElement(null), TypeScriptObjectType {
  /**
   * The record type here is always empty, whatever members the object type holds, unlike the host,
   * whose object type gives a record type listing its property and method signatures.
   */
  override fun getJSType(): JSType = JSRecordTypeImpl(JSTypeSource.EMPTY, listOf())
  init { add(leaf("{"), *members, leaf("}")) }
}
class TsPropertySignature(name: String, text: String = name) : JSPsiTreeElement(text), TypeScriptPropertySignature { init { named(name) } }
class TsSingleType(name: String) : JSPsiTreeElement(name), TypeScriptSingleType {
  override fun getJSType(): JSType = JSNamedType(text, JSTypeSourceFactory.createTypeSource(this, true))
}

class JsVarStatement(vararg declarations: PsiElement, keyword: String = "const ", end: String = "; ") : JSPsiTreeElement(null), JSVarStatement {
  init { add(leaf(keyword), *declarations, leaf(end)) }
}
class JsBlock(vararg statements: PsiElement) : JSPsiTreeElement(null), JSBlockStatement {
  init { add(JSPsiTreeElement("{", JSTokenTypes.LBRACE), *statements, leaf("}")) }

  /** A node over the block's children, where its `{` token is found. */
  override fun getNode(): ASTNode = CompositeElement(IElementType("BLOCK", null)).also { node ->
    node.setPsi(this)
    // Each call builds a new node, and every child, statements included, becomes a single token
    // leaf carrying its text, unlike the host, where a block keeps one node and its statements are
    // composite nodes of their own.
    for (child in children) node.rawAddChild(LeafElement((child as? JSPsiTreeElement)?.elementType, child.text, LeafElement.Kind.TOKEN).apply { setPsi(child) })
  }
}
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

