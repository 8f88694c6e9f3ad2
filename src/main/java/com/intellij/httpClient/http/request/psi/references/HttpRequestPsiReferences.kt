package com.intellij.httpClient.http.request.psi.references

import com.intellij.httpClient.http.request.dynamicVariables.HttpClientDynamicVariables
import com.intellij.httpClient.http.request.psi.HttpDynamicVariableReference
import com.intellij.httpClient.http.request.psi.HttpRequestPsiDistributionDetailsService
import com.intellij.httpClient.http.request.psi.HttpVariable
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiReferenceBase
import com.intellij.psi.impl.FakePsiElement

/** A `{{$name}}` resolves to the declaration of the dynamic variable, when there is one of that name. */
fun resolve(project: Project, variableName: String?): PsiElement? =
  if (variableName != null && HttpClientDynamicVariables.hasDynamicVariable(variableName)) HttpDynamicVariableElement(project, variableName)
  else null

/**
 * Matching goes by name only. The element must be a dynamic variable declaration whose name equals
 * the reference's text.
 */
fun doesDynamicVariableReferenceTo(dynamicVariable: HttpDynamicVariableReference, element: PsiElement): Boolean =
  element is HttpDynamicVariableElement && element.name == dynamicVariable.text

/** The declaration of a dynamic variable: it has no text of its own. */
class HttpDynamicVariableElement(private val project: Project, private val variableName: String) : FakePsiElement() {
  /**
   * With no parent, the element stands outside any file tree.
   */
  override fun getParent(): PsiElement? = null
  override fun getProject(): Project = project
  override fun getName(): String = variableName
  /**
   * Every resolve creates a new element. Equality and hash go by name, so elements made for the
   * same name compare equal.
   */
  override fun equals(other: Any?): Boolean = other is HttpDynamicVariableElement && other.variableName == variableName
  override fun hashCode(): Int = variableName.hashCode()
}

/** A reference over an element's trimmed text to what [target] finds. */
class HttpTargetReference(element: PsiElement, private val target: () -> PsiElement?) : PsiReferenceBase<PsiElement>(element) {
  /**
   * The range leaves out surrounding whitespace. For the text "  foo " it starts at 2 and ends at
   * 2 + 3 = 5. All-whitespace text gives an empty range at its end.
   */
  override fun calculateDefaultRangeInElement(): TextRange {
    val text = myElement.text
    val start = text.length - text.trimStart().length
    return TextRange(start, start + text.trim().length)
  }

  /**
   * The target is looked up again on every resolve, not cached.
   */
  override fun resolve(): PsiElement? = target()
}

/** `{{name}}`: resolved through the PSI details service, to file variables and environment variables. */
class HttpVariableReference(variable: HttpVariable) : PsiReferenceBase<HttpVariable>(variable) {
  /**
   * A variable without a name resolves to nothing. So does every variable when the service is
   * absent. Otherwise the first result that still has an element wins.
   */
  override fun resolve(): PsiElement? {
    val name = myElement.name ?: return null
    return HttpRequestPsiDistributionDetailsService.getInstance()
      ?.resolveVariable(myElement.project, myElement.containingFile, name, myElement)
      ?.firstNotNullOfOrNull { it.element }
  }

  /**
   * Without the service, the variable refers to nothing.
   */
  override fun isReferenceTo(element: PsiElement): Boolean =
    HttpRequestPsiDistributionDetailsService.getInstance()?.doesVariableReferenceToElement(myElement, element) == true
}

/** `{{$name}}`: resolved through the PSI details service. */
class HttpDynamicVariablePsiReference(reference: HttpDynamicVariableReference) : PsiReferenceBase<HttpDynamicVariableReference>(reference) {
  /**
   * Without the service, this resolves to null.
   */
  override fun resolve(): PsiElement? =
    HttpRequestPsiDistributionDetailsService.getInstance()?.resolveDynamicVariable(myElement.project, myElement.text)

  /**
   * Without the service, this refers to nothing.
   */
  override fun isReferenceTo(element: PsiElement): Boolean =
    HttpRequestPsiDistributionDetailsService.getInstance()?.doesDynamicVariableReferenceTo(myElement, element) == true
}
