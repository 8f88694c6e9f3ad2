package com.intellij.httpClient.http.request.environment.json

import com.intellij.httpClient.executor.util.PartialResult
import com.intellij.json.psi.JsonObject
import com.intellij.openapi.util.NlsSafe
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiElement
import org.jetbrains.annotations.Nls

/**
 * Reads one configuration (SSL, auth...) out of an environment's JSON object; errors point at the JSON element
 * they are about.
 */
abstract class EnvironmentJsonObjectDataExtractor<T>(val envJson: JsonObject, val isScratch: Boolean) {
  abstract fun extractConfiguration(): T?

  /**
   * The value of [property] in [obj]: null when absent, an error at the value when it has none of the property's
   * types.
   */
  @Suppress("UNCHECKED_CAST")
  fun <V : com.intellij.json.psi.JsonValue> get(obj: JsonObject, property: ConfigurationProperty<V>): PartialResult.ConcreteResult<V?, ErrorMessage> {
    // A property missing from obj, or present without a value, is a success holding null, not an
    // error.
    val value = obj.findProperty(property.propertyName)?.value ?: return PartialResult.Success(null)
    // Success when value is an instance of any listed type; the cast relies on every entry of
    // types being a subtype of V.
    return if (property.types.any { it.isInstance(value) }) PartialResult.Success(value as V)
    else PartialResult.Error(ErrorMessage(property.wrongTypeMessage, value))
  }

  /** Where [element] stands, as `file:line: `; a scratch file is named by its name alone. */
  fun getPositionPrefix(element: PsiElement): @NlsSafe String {
    val file = element.containingFile
    // A scratch file shows its name only. A non-scratch file without a virtual file falls back to
    // its name.
    val name = if (isScratch) file.name else file.virtualFile?.presentableUrl ?: file.name
    // Document lines are 0-based, so + 1 gives the number shown: an element on the first line
    // gives "name:1: ".
    val line = PsiDocumentManager.getInstance(element.project).getDocument(file).getLineNumber(element.textOffset) + 1
    return "$name:$line: "
  }

  protected fun <R> toSuccess(result: R): PartialResult.ConcreteResult<R, Nothing> = PartialResult.Success(result)

  protected fun <E> toError(error: E): PartialResult.ConcreteResult<Nothing, E> = PartialResult.Error(error)

  class ErrorMessage(val message: @Nls String, val psi: PsiElement)

  class PsiData<out D>(val data: D, val psi: PsiElement)
}
