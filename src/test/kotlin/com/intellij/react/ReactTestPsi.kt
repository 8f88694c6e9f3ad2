package com.intellij.react

import com.intellij.lang.ecmascript6.psi.ES6ExportDefaultAssignment
import com.intellij.lang.ecmascript6.psi.ES6ImportedBinding
import com.intellij.lang.javascript.psi.*
import com.intellij.lang.javascript.psi.ecma6.JSTypeDeclaration
import com.intellij.lang.javascript.psi.ecma6.TypeScriptInterface
import com.intellij.lang.javascript.psi.ecma6.TypeScriptObjectType
import com.intellij.lang.javascript.psi.ecma6.TypeScriptPropertySignature
import com.intellij.lang.javascript.psi.ecma6.TypeScriptSingleType
import com.intellij.lang.javascript.psi.types.JSNamedType
import com.intellij.lang.javascript.psi.types.JSTypeSourceFactory
import com.intellij.lang.ecmascript6.psi.ES6Class
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeList
import com.intellij.lang.javascript.psi.ecmal4.JSReferenceList
import com.intellij.lang.javascript.psi.ecmal4.JSReferenceListMember
import com.intellij.lang.javascript.psi.impl.JSFileImpl
import com.intellij.lang.javascript.psi.impl.JSPsiTreeElement
import com.intellij.lang.javascript.psi.types.JSRecordTypeImpl
import com.intellij.lang.javascript.psi.types.JSTypeSource
import com.intellij.lang.javascript.psi.types.recordImpl.PropertySignatureImpl
import com.intellij.lang.javascript.psi.types.primitives.JSStringType
import com.intellij.lang.javascript.psi.types.primitives.JSNumberType
import com.intellij.lang.javascript.psi.ecma6.impl.JSXXmlLiteralExpressionImpl
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiReference
import com.intellij.psi.impl.source.xml.XmlAttributeImpl
import java.nio.file.Files

/** Small builders of the stand-in JavaScript PSI that the React tests need (no parser: trees are written by hand). */
fun project(): Project = Project(Files.createTempDirectory("react").toString())

fun jsFile(project: Project, name: String, vararg children: PsiElement): JSFileImpl =
  JSFileImpl(project, name, null).apply { add(*children) }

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

fun tag(name: String, vararg children: PsiElement) = JSXXmlLiteralExpressionImpl(name).apply { add(*children) }
fun attribute(name: String, vararg value: PsiElement) = XmlAttributeImpl(name).apply { add(*value) }

/** A reference of [element] that resolves to [target], as the host's resolve would for the trees written here. */
fun resolvingTo(element: PsiElement, target: PsiElement): PsiReference = object : PsiReference {
  override fun getElement(): PsiElement = element
  override fun getRangeInElement(): TextRange = TextRange(0, element.textLength)
  override fun resolve(): PsiElement = target
}

fun stringType() = JSStringType(JSTypeSource.EMPTY_TS_EXPLICITLY_DECLARED)
fun numberType() = JSNumberType(JSTypeSource.EMPTY_TS_EXPLICITLY_DECLARED)

/** A written object type `{name: type, ...}` (a trailing `?` makes a property optional). */
fun recordType(vararg properties: Pair<String, JSType>): JSType = JSRecordTypeImpl(
  JSTypeSource.EMPTY_TS_EXPLICITLY_DECLARED,
  properties.map { (name, type) -> PropertySignatureImpl(name.removeSuffix("?"), type, name.endsWith("?"), false) })
class JsVarStatement(vararg declarations: PsiElement) : JSPsiTreeElement(null), JSVarStatement { init { add(leaf("const "), *declarations, leaf("; ")) } }
class JsBlock(vararg statements: PsiElement) : JSPsiTreeElement(null), JSBlockStatement { init { add(leaf("{"), *statements, leaf("}")) } }
class JsReturn(expression: PsiElement) : JSPsiTreeElement(null), JSReturnStatement { init { add(leaf("return "), expression, leaf(";")) } }
class JsIf(vararg children: PsiElement) : JSPsiTreeElement(null), JSIfStatement { init { add(*children) } }
class JsBinary(left: PsiElement, operator: String, right: PsiElement) : JSPsiTreeElement(null), JSBinaryExpression {
  init { add(left, leaf(" $operator "), right) }
}
class JsConditional(condition: PsiElement, then: PsiElement, otherwise: PsiElement) : JSPsiTreeElement(null), JSConditionalExpression {
  init { add(condition, leaf(" ? "), then, JSPsiTreeElement(" : ", com.intellij.lang.javascript.JSTokenTypes.COLON), otherwise) }
}
