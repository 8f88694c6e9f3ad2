/*
 * Decides whether an element sits in a JSX-capable file and, if so, passes it to the first React
 * node provider from the shared nodeProviders list that accepts it.
 */
package com.intellij.react.structureView

import com.intellij.lang.javascript.JSLanguageDialect
import com.intellij.lang.javascript.JavaScriptFileType
import com.intellij.lang.javascript.psi.JSFile
import com.intellij.lang.javascript.structureView.JSFrameworkSpecificNodeProvider
import com.intellij.lang.javascript.structureView.JSFrameworkSpecificStructureExtension
import com.intellij.psi.PsiElement

class ReactStructureExtension : JSFrameworkSpecificStructureExtension {
    override fun accept(element: PsiElement): Boolean {
        val file = element.containingFile as? JSFile ?: return false
        // Plain JavaScript files are checked for JSX syntax directly; other dialects use their JSX
        // option, and false when it is missing.
        return when (file.fileType) {
            is JavaScriptFileType -> file.hasJSXSyntax()
            else -> (file.language as? JSLanguageDialect)?.optionHolder?.isJSX ?: false
        }
    }

    override fun findNodeProvider(element: PsiElement): JSFrameworkSpecificNodeProvider? {
        return nodeProviders.find { it.accept(element) }
    }
}
