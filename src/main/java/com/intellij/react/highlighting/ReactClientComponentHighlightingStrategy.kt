/*
 * Decides whether a custom JSX tag in a JS file is highlighted as a client component, returning
 * JSX_CLIENT_COMPONENT or null. It first checks the tag's own file for the "use client" directive.
 * It then follows the tag's resolved element through export aliases, imported bindings and default
 * export assignments, checking each containing file. If that fails, a second pass walks import and
 * export specifier resolve results hop by hop. Both passes share one visited set, cleared between
 * them, so cyclic re-export chains end.
 */
package com.intellij.react.highlighting

import com.intellij.javascript.advancedSettings.isJsxClientComponentsEnabled
import com.intellij.lang.ecmascript6.psi.ES6ExportDefaultAssignment
import com.intellij.lang.ecmascript6.psi.ES6ExportSpecifier
import com.intellij.lang.ecmascript6.psi.ES6ExportSpecifierAlias
import com.intellij.lang.ecmascript6.psi.ES6ImportExportDeclarationPart
import com.intellij.lang.ecmascript6.psi.ES6ImportExportSpecifier
import com.intellij.lang.ecmascript6.psi.ES6ImportSpecifier
import com.intellij.lang.ecmascript6.psi.ES6ImportSpecifierAlias
import com.intellij.lang.ecmascript6.psi.ES6ImportedBinding
import com.intellij.lang.ecmascript6.psi.JSExportAssignment
import com.intellij.lang.javascript.frameworks.jsx.JSXTagNameReference
import com.intellij.lang.javascript.highlighting.JSHighlighter
import com.intellij.lang.javascript.psi.JSElement
import com.intellij.lang.javascript.psi.JSFile
import com.intellij.lang.javascript.psi.resolve.JSResolveResult
import com.intellij.lang.javascript.psi.types.JSModuleTypeImpl
import com.intellij.openapi.editor.XmlCustomTagHighlightingStrategy
import com.intellij.openapi.editor.colors.TextAttributesKey
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.xml.XmlTag

class ReactClientComponentHighlightingStrategy : XmlCustomTagHighlightingStrategy {
  /**
   * The strategy applies only to JS files, and only while the JSX client components advanced
   * setting is on.
   */
  override fun isAvailable(file: PsiFile, xmlTag: XmlTag): Boolean {
    return file is JSFile && isJsxClientComponentsEnabled
  }

  override fun highlightCustomTag(file: PsiFile, xmlTag: XmlTag): TextAttributesKey? {
    // A file marked "use client" highlights every custom tag it contains, so no resolution is
    // needed.
    if (file.hasClientDirective()) return JSHighlighter.JSX_CLIENT_COMPONENT

    val reference = xmlTag.reference
    var element = reference?.resolve()
    var importedFile = element?.containingFile
    var hasClientDirective = importedFile.hasClientDirective()

    // Holds elements already followed, so that a cycle of re-exports stops the loop instead of
    // repeating forever.
    val processedExports = mutableSetOf<PsiElement>()
    while (!hasClientDirective && (element is ES6ExportSpecifierAlias || element is ES6ImportedBinding || element is ES6ExportDefaultAssignment) && !processedExports.contains(element)) {
      processedExports.add(element as JSElement)
      // A default export continues the chain only when it resolves locally to an imported binding.
      // Otherwise element becomes null, the file check below gives false and the loop ends.
      element = when (element) {
        is ES6ExportSpecifierAlias -> element.findAliasedElement()
        is ES6ImportedBinding -> element.findReferencedElements().firstOrNull()
        is ES6ExportDefaultAssignment -> JSModuleTypeImpl.resolveExportAssignmentLocally(element as JSExportAssignment).firstOrNull() as? ES6ImportedBinding
        else -> null
      }

      importedFile = element?.containingFile
      hasClientDirective = importedFile.hasClientDirective()
    }
    if (hasClientDirective) return JSHighlighter.JSX_CLIENT_COMPONENT
    else {
      // Follow the import/export chain of the tag reference until a module with the client directive is found
      val tagResolveResult = (xmlTag.reference as? JSXTagNameReference)?.multiResolve(false)?.firstOrNull() as? JSResolveResult ?: return null
      // The second pass reuses the set, so entries from the first pass must not block it.
      processedExports.clear()
      // A tag that resolves to nothing is never highlighted.
      var currentTarget: PsiElement? = tagResolveResult.element ?: return null
      while (currentTarget != null && !processedExports.contains(currentTarget)) {
        processedExports.add(currentTarget)
        // The else branch uses the current import specifier, falling back to the import of the
        // first resolve result, since later targets come from es6Import.
        val target: ES6ImportExportSpecifier? = when (currentTarget) {
          is ES6ImportSpecifierAlias -> currentTarget.findSpecifierElement()
          is ES6ExportSpecifier -> currentTarget
          else -> currentTarget as? ES6ImportSpecifier ?: tagResolveResult.es6Import as? ES6ImportSpecifier
        }
        val resolveResult = target?.multiResolve(false)?.firstOrNull()
        val jsResolveResult = resolveResult as? JSResolveResult
        // With no es6Import, the chain has reached its declaration, and the answer depends only on
        // that element's file.
        if (jsResolveResult?.es6Import == null) {
          return if (jsResolveResult?.element?.containingFile.hasClientDirective()) JSHighlighter.JSX_CLIENT_COMPONENT else null
        }
        // Otherwise the next hop is the import declaration, and its file is checked before
        // looping.
        currentTarget = jsResolveResult.es6Import
        if ((currentTarget as? ES6ImportExportDeclarationPart)?.containingFile.hasClientDirective())
          return JSHighlighter.JSX_CLIENT_COMPONENT
      }
      // Reached only when a target repeats, that is, the import/export chain is cyclic.
      return null
    }
  }
}
