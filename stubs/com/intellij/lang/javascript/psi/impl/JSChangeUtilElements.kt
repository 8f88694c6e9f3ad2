// Stand-in for the host IDE's JavaScript PSI factory and edits: only the members this code calls.
@file:JvmName("JSChangeUtilElements")

package com.intellij.lang.javascript.psi.impl

import com.intellij.lang.ecmascript6.psi.ES6Class
import com.intellij.lang.ecmascript6.psi.ES6ImportDeclaration
import com.intellij.lang.javascript.psi.JSExpression
import com.intellij.lang.javascript.psi.JSFunction
import com.intellij.lang.javascript.psi.JSProperty
import com.intellij.lang.javascript.psi.JSVarStatement
import com.intellij.lang.javascript.psi.JSVariable
import com.intellij.lang.javascript.psi.ecma6.TypeScriptInterface
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeAlias

/** An element of the text, of the kind its declaration keyword (or `property`, `variable`, `expression`) names. */
fun ofKind(kind: String, text: String?): JSPsiTreeElement = when (kind) {
  "class" -> object : JSPsiTreeElement(text), ES6Class {}
  "function" -> object : JSPsiTreeElement(text), JSFunction {}
  "interface" -> object : JSPsiTreeElement(text), TypeScriptInterface {}
  "type" -> object : JSPsiTreeElement(text), TypeScriptTypeAlias {}
  "import" -> object : JSPsiTreeElement(text), ES6ImportDeclaration {}
  "var" -> object : JSPsiTreeElement(text), JSVarStatement {}
  "variable" -> object : JSPsiTreeElement(text), JSVariable {}
  "property" -> object : JSPsiTreeElement(text), JSProperty {}
  else -> object : JSPsiTreeElement(text), JSExpression {}
}
