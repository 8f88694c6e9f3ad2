/*
 * Gives a request file's variables as one variable source. FileBased walks the file's PSI for
 * HttpFileVariable elements and returns them as the public half of a new context, with an empty
 * private half. Empty inherits the interface default and so adds nothing. Neither reads
 * existingEnv, validateVariables or the dynamic provider, so values go in as their raw text.
 */
package com.intellij.httpClient.http.request.variables

import com.fasterxml.jackson.databind.node.JsonNodeFactory
import com.intellij.httpClient.http.request.HttpRequestPsiFile
import com.intellij.httpClient.http.request.psi.HttpFileVariable
import com.intellij.httpClient.http.request.substitution.HttpDynamicVariableProvider
import com.intellij.psi.util.PsiTreeUtil

/**
 * `@name = value` lines of a request file, as public variables; a later line wins for the same name.
 */
sealed class HttpFileVariablesProvider : HttpVariableJsonProvider {
  class FileBased(private val file: HttpRequestPsiFile) : HttpFileVariablesProvider() {
    override fun getHttpClientEnvContext(existingEnv: HttpClientEnvContext,
                                         validateVariables: Boolean,
                                         dynamicVariableProvider: HttpDynamicVariableProvider): HttpClientEnvContext {
      val public = JsonNodeFactory.instance.objectNode()
      // findChildrenOfType collects matching descendants at any depth, not only direct children of
      // the file.
      for (variable in PsiTreeUtil.findChildrenOfType(file, HttpFileVariable::class.java)) {
        // A variable whose name element is null is skipped entirely.
        val name = variable.fileVariableName?.text ?: continue
        // A null value element is stored as "" rather than leaving the name out.
        public.put(name, variable.fileVariableValue?.text.orEmpty())
      }
      // The private half is always empty here.
      return HttpClientEnvContext(public, JsonNodeFactory.instance.objectNode())
    }
  }

  /**
   * Empty overrides nothing, so it returns the interface default, an empty context.
   */
  data object Empty : HttpFileVariablesProvider()
}
