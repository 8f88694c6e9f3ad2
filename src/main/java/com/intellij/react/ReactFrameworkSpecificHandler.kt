/*
 * Supplies expected types for JSX code to the JavaScript type engine, so that completion and
 * inference know what a React value should look like. findExpectedType checks the element's parent
 * and hands off to one private helper per case. An untyped static defaultProps field gets the
 * props type of its class component. Embedded content gets the type of the JSX attribute or of the
 * component's children prop. A property inside an object literal passed to StyleSheet.create gets
 * a union of the style types that resolve. Every other case yields null, and no state is shared
 * beyond the STYLES constant.
 */
package com.intellij.react

import com.intellij.lang.javascript.DialectDetector
import com.intellij.lang.javascript.frameworks.JSFrameworkSpecificHandler
import com.intellij.lang.javascript.frameworks.jsx.JSXEmbeddedContentUtil
import com.intellij.lang.javascript.frameworks.jsx.JSXImplementation
import com.intellij.lang.javascript.frameworks.jsx.JSXXmlExtension
import com.intellij.lang.javascript.frameworks.jsx.references.JSXResolveUtil
import com.intellij.lang.javascript.index.JSSymbolUtil
import com.intellij.lang.javascript.psi.JSCallExpression
import com.intellij.lang.javascript.psi.JSEmbeddedContent
import com.intellij.lang.javascript.psi.JSExecutionScope
import com.intellij.lang.javascript.psi.JSExpectedTypeKind
import com.intellij.lang.javascript.psi.JSField
import com.intellij.lang.javascript.psi.JSObjectLiteralExpression
import com.intellij.lang.javascript.psi.JSProperty
import com.intellij.lang.javascript.psi.JSReferenceExpression
import com.intellij.lang.javascript.psi.JSType
import com.intellij.lang.javascript.psi.ecma6.impl.JSXXmlLiteralExpressionImpl
import com.intellij.lang.javascript.psi.types.JSCompositeTypeFactory
import com.intellij.lang.javascript.psi.types.JSContext
import com.intellij.lang.javascript.psi.types.JSNamedTypeFactory
import com.intellij.lang.javascript.psi.types.JSResolvableType
import com.intellij.lang.javascript.psi.types.JSTypeSource
import com.intellij.lang.javascript.psi.types.JSTypeSourceFactory
import com.intellij.lang.javascript.psi.types.guard.JSTypeGuardUtil
import com.intellij.lang.javascript.psi.util.JSUtils
import com.intellij.lang.typescript.tsconfig.TypeScriptConfigUtil
import com.intellij.openapi.util.text.StringUtil
import com.intellij.psi.PsiElement
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.psi.xml.XmlAttribute
import com.intellij.util.ThreeState

class ReactFrameworkSpecificHandler : JSFrameworkSpecificHandler {
  override fun findExpectedType(element: PsiElement, parent: PsiElement?, expectedTypeKind: JSExpectedTypeKind): JSType? {
    // Outside the JSX dialect no React-specific type is offered.
    if (!DialectDetector.isJSX(element)) return null
    // Fields that already declare a type are left alone, and TYPE_CHECKING requests get no
    // suggestion from this branch.
    if (parent is JSField && parent.getTypeElement() == null && expectedTypeKind != JSExpectedTypeKind.TYPE_CHECKING) {
      return computeExpectedTypeForReactField(parent)
    }
    if (parent is JSEmbeddedContent) {
      return computeExpectedTypeFromEmbeddedContent(parent)
    }
    // Only the EXPECTED kind is served, and only when the property sits directly inside an object
    // literal.
    if (parent is JSProperty && expectedTypeKind == JSExpectedTypeKind.EXPECTED) {
      val literalCandidate = parent.getParent()
      return if (literalCandidate is JSObjectLiteralExpression) addDeprecatedStyleSheetDotCreateTypes(
        parent, literalCandidate
      )
      else null
    }
    return null
  }

  private fun addDeprecatedStyleSheetDotCreateTypes(`property`: JSProperty, literal: JSObjectLiteralExpression): JSType? {
    // Strict lookup skips the literal itself and stops at the nearest execution scope, so a call
    // outside an enclosing function is never matched.
    val callExpression = PsiTreeUtil.getParentOfType(
      literal, JSCallExpression::class.java, true, JSExecutionScope::class.java
    )
    if (isStyleSheetCreate(callExpression)) {
      val source: JSTypeSource = JSTypeSourceFactory.createTypeSource(`property`, true)
      val styles = ArrayList<JSType>(STYLES.size)
      for (style in STYLES) {
        // Each style is tried under both the __React and the React namespace, so "Text" gives
        // __React.TextStyle and React.TextStyle.
        val elementOld = JSNamedTypeFactory.createType("__React." + style + "Style", source, JSContext.INSTANCE)
        addIfResolved(elementOld, styles)
        val elementNew = JSNamedTypeFactory.createType("React." + style + "Style", source, JSContext.INSTANCE)
        addIfResolved(elementNew, styles)
      }
      // If only React.TextStyle resolves, the union has that one member; if nothing resolves, null
      // is returned instead of an empty union.
      if (!styles.isEmpty()) {
        return JSCompositeTypeFactory.createUnionType(source, styles)
      }
    }
    return null
  }

  /**
   * Keeps a type only if it is resolvable and has at least one declaration, so names that are not
   * defined in the project are dropped.
   */
  private fun addIfResolved(elementOld: JSType, styles: MutableList<JSType>) {
    if (elementOld is JSResolvableType) {
      val declarations = elementOld.declarations
      if (declarations.isNotEmpty()) styles.add(elementOld)
    }
  }

  private fun isStyleSheetCreate(call: JSCallExpression?): Boolean {
    // Matches only a call whose callee is a reference named StyleSheet.create, with both qualifier
    // and name checked.
    return call != null && call.methodExpression is JSReferenceExpression
           && JSSymbolUtil.isAccurateReferenceExpressionName(call.methodExpression as JSReferenceExpression, "StyleSheet", "create")
  }

  private fun computeExpectedTypeForReactField(node: JSField): JSType? {
    // Applies only to a static field named exactly defaultProps.
    if (StringUtil.equals(node.getName(), "defaultProps") && node.getJSContext() === JSContext.STATIC) {
      val jsClass = JSUtils.getMemberContainingClass(node)
      // The class must be accepted with ThreeState.YES; MAYBE or NO gives no expected type.
      if (jsClass != null && ReactFilterProvider.isAcceptableClassComponent(jsClass) === ThreeState.YES) {
        val propsType = ReactPropTypesUtil.getClassComponentGenericType(jsClass, false)
        if (propsType != null) {
          return propsType
        }
      }
    }
    return null
  }

  private fun computeExpectedTypeFromEmbeddedContent(embeddedContent: JSEmbeddedContent): JSType? {
    // Two owners are handled: an XML attribute, and a JSX tag whose name counts as a component.
    val owner = JSXEmbeddedContentUtil.findOwner(embeddedContent)
    if (owner is XmlAttribute) {
      // Without a descriptor the attribute is unknown, so no type is proposed.
      val descriptor = owner.descriptor ?: return null

      var type = JSXXmlExtension.getType(descriptor)
      // Optional attributes under strictNullChecks also accept undefined.
      if (!descriptor.isRequired && TypeScriptConfigUtil.strictNullChecks(embeddedContent)) {
        type = JSTypeGuardUtil.wrapWithUndefined(type, null)
      }
      return type
    }
    else if (owner is JSXXmlLiteralExpressionImpl && JSXResolveUtil.isComponentName(owner.name)) {
      val component = JSXImplementation.getComponent(owner)
      val props = component.props
      if (props != null) {
        // A component's content is typed by its children prop signature; null if the component has
        // no props or no such member.
        val children = props.findPropertySignature("children")
        if (children != null) {
          return children.getJSType()
        }
      }
    }
    return null
  }
}

/**
 * Style prefixes, each combined into two namespaced type names in
 * addDeprecatedStyleSheetDotCreateTypes.
 */
private val STYLES = arrayOf("Image", "ScrollView", "Text")
