package com.intellij.httpClient.http.request.psi.references

import com.intellij.httpClient.http.request.HttpRequestPsiFile
import com.intellij.httpClient.http.request.environment.findPsiFile
import com.intellij.httpClient.http.request.environment.getImports
import com.intellij.httpClient.http.request.environment.getRequestsFromImports
import com.intellij.httpClient.http.request.psi.HttpFileVariable
import com.intellij.httpClient.http.request.psi.HttpFileVariableName
import com.intellij.httpClient.http.request.psi.HttpRequestName
import com.intellij.httpClient.http.request.psi.HttpRunBlock
import com.intellij.httpClient.http.request.psi.HttpRunBlockOverride
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiReference
import com.intellij.psi.util.PsiTreeUtil

/** `run #name`: the name refers to the request of that name in the imported files, as the run finds it. */
fun getRunHttpRequestReferences(requestName: HttpRequestName): Array<PsiReference> {
  // Only a name directly inside a run block is a run reference. A request's own name, or a name
  // anywhere else, gets no reference.
  if (requestName.parent !is HttpRunBlock) return PsiReference.EMPTY_ARRAY
  return arrayOf(HttpTargetReference(requestName) { findRunRequest(requestName) })
}

/** `run path`: the path's file references; only those to request files are run references. */
fun getHttpRunFileReferences(references: List<PsiReference>): Array<PsiReference> =
  references.filter { it.resolve().let { target -> target == null || target is HttpRequestPsiFile } }.toTypedArray()

/** `run ... (@name=value)`: the name refers to the file variable of that name in the file the run executes. */
fun getRunHttpRequestOverrideReferences(variableName: HttpFileVariableName): Array<PsiReference> {
  // The name must sit in an override of a run block: variable name, its parent, the override, then
  // the run block. Any other nesting gives no reference.
  val runBlock = (variableName.parent?.parent as? HttpRunBlockOverride)?.parent as? HttpRunBlock ?: return PsiReference.EMPTY_ARRAY
  return arrayOf(HttpTargetReference(variableName) {
    // A run path wins over a run name. With only a name, the variable is looked up in the file
    // that holds the named request.
    val file: PsiFile? = runBlock.includeFilePath?.let { findPsiFile(it) }
                         ?: runBlock.requestName?.let { findRunRequest(it) }?.containingFile
    // When the file declares the name more than once, the first one found is the target. With no
    // file found, the reference resolves to null.
    file?.let { PsiTreeUtil.findChildrenOfType(it, HttpFileVariable::class.java) }
      ?.firstOrNull { it.fileVariableName?.text == variableName.text }
  })
}

/**
 * Only the first match among the imports counts. A name outside a request file has no imports to
 * search, so it resolves to null.
 */
private fun findRunRequest(requestName: HttpRequestName): PsiElement? {
  val file = requestName.containingFile as? HttpRequestPsiFile ?: return null
  return getRequestsFromImports(requestName, getImports(file)).firstOrNull()
}
