/*
 * Adds a module reference for the bare specifier "react" that points to the library file supplied
 * by the predefined core libraries. It is skipped when the default contributor already resolves
 * the specifier to TypeScript. It also supplies a "react" import descriptor when an import targets
 * that file, and stays inactive where the Flow predefined library is used.
 */
package com.intellij.react.references

import com.intellij.lang.ecmascript6.psi.impl.JSImportPathConfiguration
import com.intellij.lang.javascript.DialectDetector
import com.intellij.lang.javascript.flow.FlowJSResolveScopeProvider
import com.intellij.lang.javascript.frameworks.modules.JSDefaultModuleReferenceContributor
import com.intellij.lang.javascript.library.JSCorePredefinedLibrariesProvider
import com.intellij.lang.javascript.modules.JSModuleDescriptorFactory
import com.intellij.lang.javascript.modules.imports.JSImportDescriptor
import com.intellij.lang.javascript.modules.imports.JSSimpleImportDescriptor
import com.intellij.lang.javascript.psi.resolve.JSModuleReferenceContributor
import com.intellij.lang.typescript.modules.TypeScriptModuleReferenceContributor
import com.intellij.javascript.JSModuleBaseReference
import com.intellij.lang.javascript.frameworks.modules.JSResolvableModuleReference
import com.intellij.lang.javascript.psi.resolve.JSResolveResult
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiReference
import com.intellij.psi.PsiReferenceProvider
import com.intellij.psi.ResolveResult

/**
 * Resolves the "react" module to the bundled React library file.
 */
class ReactLibraryModuleReferenceContributor : JSModuleReferenceContributor {

  /**
   * Only the exact text "react" qualifies. "React" or "react/jsx-runtime" return an empty array.
   */
  override fun getAllReferences(
    unquotedRefText: String,
    host: PsiElement,
    offset: Int,
    provider: PsiReferenceProvider?,
  ): Array<PsiReference?> {
    if (unquotedRefText != "react") {
      return arrayOfNulls(0)
    }

    val react: VirtualFile = JSCorePredefinedLibrariesProvider.getReactLibraryFile()
    if (!isLibraryResolveEnabled(unquotedRefText, host)) {
      return arrayOfNulls(0)
    }

    // Returns a single reference that resolves to the PSI file of the library file captured above.
    return arrayOf(object : JSResolvableModuleReference(host, unquotedRefText, offset) {
      override fun doResolve(element: PsiElement): Array<ResolveResult> {
        val file = element.getManager().findFile(react)
        return arrayOf(JSResolveResult<PsiElement?>(file))
      }

      // Renaming returns the element unchanged, so the "react" specifier text is never rewritten.
      override fun handleElementRename(newElementName: String): PsiElement {
        return this.getElement()
      }

      // The reference carries the default module weight.
      override fun getWeight(): Int {
        return JSModuleBaseReference.ModuleTypes.DEFAULT.weight()
      }
    })
  }

  private fun isLibraryResolveEnabled(
    unquotedRefText: String,
    host: PsiElement,
  ): Boolean {
    // A TypeScript host is checked with the TypeScript contributor, and any other host with the
    // plain JavaScript one.
    val jsDefaultModuleReferenceContributor: JSModuleReferenceContributor = if (DialectDetector.isTypeScript(host)) TypeScriptModuleReferenceContributor() else JSDefaultModuleReferenceContributor()
    val simpleElements = jsDefaultModuleReferenceContributor.resolveReferences(host, unquotedRefText)
    // When nothing else resolves "react", the library file is the only target, so the reference is
    // enabled.
    if (simpleElements.isEmpty()) {
      return true
    }
    else {
      // A single TypeScript result, such as installed typings, disables this reference. Results
      // that are only JavaScript leave it enabled.
      for (element in simpleElements) {
        if (DialectDetector.isTypeScript(element)) {
          return false
        }
      }
    }
    return true
  }

  override fun isApplicable(host: PsiElement): Boolean {
    return !FlowJSResolveScopeProvider.useFlowPredefinedLibrary(host.getContainingFile())
  }

  override fun getAdditionalDescriptors(
    configuration: JSImportPathConfiguration,
    baseDescriptor: JSImportDescriptor,
  ): List<JSImportDescriptor> {
    // The descriptor is offered only for imports whose target file is the library file itself. It
    // reuses the configuration's place and the base descriptor.
    if (configuration.getFileToImport() == JSCorePredefinedLibrariesProvider.getReactLibraryFile()) {
      return listOf<JSImportDescriptor>(
        JSSimpleImportDescriptor(JSModuleDescriptorFactory.createModuleDescriptor("react", configuration.getFileToImport(), configuration.getPlace()), baseDescriptor)
      )
    }
    return emptyList()
  }
}
