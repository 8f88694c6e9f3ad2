package com.intellij.httpClient.http.request.completion.provider

import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.codeInsight.completion.CompletionProvider
import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.codeInsight.lookup.LookupElementBuilder
import com.intellij.httpClient.http.request.HttpRequestPsiUtils
import com.intellij.httpClient.http.request.dynamicVariables.HttpClientDynamicVariables
import com.intellij.httpClient.http.request.environment.HttpClientEnvironmentsProvider
import com.intellij.httpClient.http.request.psi.HttpFileVariable
import com.intellij.psi.PsiFile
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.util.ProcessingContext

/** What a `{{name}}` can name: variables of the file and of its environments, or `{{$name}}` dynamic variables. */
enum class ProviderType { VARIABLE, DYNAMIC_VARIABLE }

/**
 * Each call returns a new provider. It holds only the type, so instances are interchangeable.
 */
fun getProvider(type: ProviderType): CompletionProvider<CompletionParameters> = HttpVariableCompletionProvider(type)

/** Offers the names of [type] known in [file] to [result], each with where it comes from. */
internal fun addVariableNames(result: CompletionResultSet, type: ProviderType, file: PsiFile) {
  // The map keeps insertion order, and putIfAbsent lets the first source win. File variables come
  // before environment ones, and each name is offered once.
  val names = LinkedHashMap<String, String>()
  when (type) {
    ProviderType.VARIABLE -> {
      // `@name` lines above the first request are children of the file, the others of their request blocks.
      val variables = PsiTreeUtil.getChildrenOfTypeAsList(file, HttpFileVariable::class.java) +
                      HttpRequestPsiUtils.getRequestBlocks(file).flatMap { it.fileVariableList }
      // A variable with no name element yet, or no name text, is skipped.
      for (variable in variables) variable.fileVariableName?.text?.let { names.putIfAbsent(it, file.name) }
      for (environment in HttpClientEnvironmentsProvider.provideEnvironments(file).asList()) {
        for (name in environment.getVariables()) names.putIfAbsent(name, environment.name)
      }
    }
    ProviderType.DYNAMIC_VARIABLE ->
      HttpClientDynamicVariables.getInstance().variablesCollection.variables.forEach { names.putIfAbsent(it.name, "dynamic") }
  }
  // The type text is the file name, the environment name or `dynamic`, whichever supplied the name
  // first.
  for ((name, source) in names) result.addElement(LookupElementBuilder.create(name).withTypeText(source))
}

private class HttpVariableCompletionProvider(private val type: ProviderType) : CompletionProvider<CompletionParameters>() {
  override fun addCompletions(parameters: CompletionParameters, context: ProcessingContext, result: CompletionResultSet) {
    // Names and environments are looked up for the original file, not the copy that completion
    // parses.
    addVariableNames(result, type, parameters.originalFile)
  }
}
