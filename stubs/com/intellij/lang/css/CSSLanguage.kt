// Stand-in for the host IDE's CSS language and its styled-components injection: only the members this code calls.
package com.intellij.lang.css

import com.intellij.extapi.psi.ASTWrapperPsiElement
import com.intellij.extapi.psi.PsiFileBase
import com.intellij.lang.ASTNode
import com.intellij.lang.Language
import com.intellij.lang.PsiParser
import com.intellij.lang.injection.MultiHostInjector
import com.intellij.lang.injection.MultiHostRegistrar
import com.intellij.lang.javascript.psi.ecma6.ES6TaggedTemplateExpression
import com.intellij.lang.javascript.psi.ecma6.JSStringTemplateExpression
import com.intellij.openapi.fileTypes.FileType
import com.intellij.openapi.fileTypes.PlainTextFileType
import com.intellij.openapi.fileTypes.PlainTextParserDefinition
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.TextRange
import com.intellij.psi.FileViewProvider
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.css.StylesheetFile
import com.intellij.psi.css.impl.CssStubStylesheet
import com.intellij.psi.tree.IElementType

object CSSLanguage : Language("CSS")

private val STYLESHEET = IElementType("STYLESHEET", CSSLanguage)

/** A CSS file is one stylesheet holding its text (there is no CSS grammar). */
class CssParserDefinition : PlainTextParserDefinition() {
  override fun createParser(project: Project?): PsiParser = PsiParser { root, builder ->
    val file = builder.mark()
    val stylesheet = builder.mark()
    while (!builder.eof()) builder.advanceLexer()
    stylesheet.done(STYLESHEET)
    file.done(root)
    builder.treeBuilt
  }

  override fun createElement(node: ASTNode): PsiElement =
    if (node.elementType == STYLESHEET) CssStylesheetImpl(node) else super.createElement(node)

  override fun createFile(viewProvider: FileViewProvider): PsiFile = CssFileImpl(viewProvider)
}

class CssFileImpl(viewProvider: FileViewProvider) : PsiFileBase(viewProvider, CSSLanguage), StylesheetFile {
  /**
   * This is plain text here, while the host gives CSS files the CSS file type.
   */
  override fun getFileType(): FileType = PlainTextFileType.INSTANCE
}

class CssStylesheetImpl(node: ASTNode) : ASTWrapperPsiElement(node), CssStubStylesheet

/** styled-components: the template of a tagged expression whose tag starts with `styled` holds CSS. */
class StyledComponentsInjector : MultiHostInjector {
  override fun elementsToInjectIn(): List<Class<out PsiElement>> = listOf(JSStringTemplateExpression::class.java)

  override fun getLanguagesToInject(registrar: MultiHostRegistrar, context: PsiElement) {
    val tag = (context.parent as? ES6TaggedTemplateExpression)?.tag ?: return
    if (!tag.text.startsWith("styled")) return
    val host = context as JSStringTemplateExpression
    // Only tags starting with styled are taken, and the one range between the backticks keeps any
    // ${} text, which the host's injection leaves out of the CSS.
    registrar.startInjecting(CSSLanguage).addPlace(null, null, host, TextRange(1, host.textLength - 1)).doneInjecting()
  }
}
