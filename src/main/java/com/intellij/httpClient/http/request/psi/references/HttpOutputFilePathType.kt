package com.intellij.httpClient.http.request.psi.references

import com.intellij.httpClient.http.request.psi.HttpOutputFilePath
import com.intellij.psi.PsiReference

/**
 * How an output path (`>> path`) is written: as a plain path, whose text names a file or folder, or
 * built from variables, whose text names nothing until the request runs.
 */
sealed class HttpOutputFilePathType {
  abstract fun provideReferences(): List<PsiReference>

  class Plain(private val outputFilePath: HttpOutputFilePath) : HttpOutputFilePathType() {
    // References go into a fresh list. File-only is off, so folders resolve as well as files.
    override fun provideReferences(): List<PsiReference> =
      ArrayList<PsiReference>().also { HttpRequestFilePathReferenceProvider().createReferences(outputFilePath, it, false) }
  }

  data object WithVariables : HttpOutputFilePathType() {
    /**
     * No reference is offered, because the written text is not the path that will be used.
     */
    override fun provideReferences(): List<PsiReference> = emptyList()
  }

  companion object {
    @JvmStatic
    fun getTypeFromPsi(outputFilePath: HttpOutputFilePath): HttpOutputFilePathType =
      if (outputFilePath.variableList.isEmpty() && outputFilePath.dynamicVariableList.isEmpty()) Plain(outputFilePath)
      else WithVariables
  }
}
