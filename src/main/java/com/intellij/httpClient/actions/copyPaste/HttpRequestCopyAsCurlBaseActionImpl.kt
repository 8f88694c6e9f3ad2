/*
 * Copies the HTTP request block that contains a given element to the clipboard as a cURL command.
 * The action is offered only for HTTP request language elements whose enclosing block has no parse
 * errors. When the block uses variables, each file environment plus one "no environment" option is
 * paired with how many of those variables it defines, and the list is sorted. With more than one
 * option a list popup lets the user pick; otherwise the single option's substitutor is used
 * directly. copyRequestToClipboard converts the request, sets the clipboard and shows a hint, or
 * shows an error hint when validation fails.
 */
package com.intellij.httpClient.actions.copyPaste

import com.intellij.codeInsight.hint.HintManager
import com.intellij.httpClient.converters.curl.CurlRequestBuilder
import com.intellij.httpClient.execution.RestClientBundle
import com.intellij.httpClient.http.request.HttpRequestLanguage
import com.intellij.httpClient.http.request.HttpRequestPsiConverter
import com.intellij.httpClient.http.request.HttpRequestPsiUtils
import com.intellij.httpClient.http.request.HttpRequestVariableSubstitutor
import com.intellij.httpClient.http.request.environment.HttpClientEnvironmentsProvider
import com.intellij.httpClient.http.request.psi.HttpMessageBody
import com.intellij.httpClient.http.request.psi.HttpRequestBlock
import com.intellij.httpClient.http.request.psi.HttpRequestCompositeElement
import com.intellij.httpClient.http.request.psi.HttpRequestElementTypes
import com.intellij.httpClient.http.request.psi.HttpVariable
import com.intellij.httpClient.http.request.run.HttpRequestGlobalContext
import com.intellij.httpClient.http.request.run.HttpRequestValidationException
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.ide.CopyPasteManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.intellij.openapi.util.NlsSafe
import com.intellij.psi.PsiElement
import com.intellij.psi.SyntaxTraverser
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.psi.util.parentOfType
import java.awt.datatransfer.StringSelection

internal class HttpRequestCopyAsCurlBaseActionImpl : HttpRequestCopyAsCurlBaseAction {
  override fun isAvailable(
    project: Project,
    editor: Editor,
    element: PsiElement,
  ): Boolean {
    return element.language == HttpRequestLanguage && blockHasNotErrors(element)
  }

  /**
   * True when the element lies inside an [HttpRequestBlock] that contains no error elements.
   */
  private fun blockHasNotErrors(element: PsiElement): Boolean =
    element.parentOfType<HttpRequestBlock>(withSelf = true)?.let { !PsiTreeUtil.hasErrorElements(it) } ?: false

  override fun invokeAction(
    project: Project,
    editor: Editor,
    element: PsiElement,
  ) {
    // An element outside any request block makes the action return without doing anything.
    val requestBlock = element.parentOfType<HttpRequestBlock>(withSelf = true) ?: return
    // The set removes duplicates, so a variable used several times counts once when matched
    // against an environment.
    val variables = findAllVariables(requestBlock).toSet()

    if (variables.isNotEmpty()) {
      val containingFile = requestBlock.containingFile
      val globalContext = HttpRequestGlobalContext.getInstance(project)

      // The no-environment entry is always yielded, so envs holds at least one element and envs[0]
      // below exists.
      val envs = sequence {
        // The `!!` throws if the block has no containing file.
        HttpClientEnvironmentsProvider.provideEnvironments(containingFile!!).asList().forEach { yield(Environment.FileEnvironment(it)) }
        yield(Environment.NoEnvironment)
      }
        .map { MatchedEnvironment(it, it.getVariables(globalContext).intersect(variables).size) }
        .sorted()
        .toList()

      // Because the no-environment entry is always present, a popup appears only when at least one
      // file environment exists.
      if (envs.size > 1) {
        JBPopupFactory.getInstance().createListPopup(HttpRequestCopyAsCurlBaseActionImplInvokeActionClosure(
          envs, variables, project, containingFile, this, requestBlock, editor, RestClientBundle.message("http.request.convert.to.curl.env.list.title")
        )).showInBestPositionFor(editor)
      }
      else {
        // Here the only entry is the no-environment option.
        val environment = envs[0].environment
        // No environment is passed, so the hint uses the message without an environment name.
        copyRequestToClipboard(requestBlock, editor, environment.getSubstitutor(project, containingFile!!))
      }
    }
    else {
      // Without variables there is nothing to substitute, so no environment lookup or popup is
      // needed.
      copyRequestToClipboard(requestBlock, editor, HttpRequestVariableSubstitutor.empty())
    }
  }

  /**
   * The environment argument only changes the hint text: a file environment adds its name to the
   * message.
   */
  fun copyRequestToClipboard(
    requestBlock: HttpRequestBlock,
    editor: Editor,
    variableSubstitutor: HttpRequestVariableSubstitutor,
    environment: Environment? = null
  ) {
    val curlResult =
      try {
        HttpRequestPsiConverter.convertFromHttpRequest(requestBlock.request, variableSubstitutor, CurlRequestBuilder())
      }
      catch (e: HttpRequestValidationException) {
        HintManager.getInstance().showErrorHint(editor, RestClientBundle.message("http.request.convert.to.curl.error", e.message))
        // Returning here leaves the clipboard unchanged after a validation error.
        return
      }

    CopyPasteManager.getInstance().setContents(StringSelection(curlResult))
    HintManager.getInstance().showInformationHint(editor, buildMessage(curlResult, environment))
  }

  @NlsSafe
  private fun buildMessage(curlResult: String, environment: Environment?): String {
    return if (environment is Environment.FileEnvironment) {
      RestClientBundle.message("http.request.convert.to.curl.message.2", environment.name, curlResult)
    }
    else {
      RestClientBundle.message("http.request.convert.to.curl.message.1", curlResult)
    }
  }

  /**
   * The result can repeat a name, and the caller deduplicates it. Names come from variable
   * elements and from variable ranges found by scanning message body text. Body names that start
   * with the dynamic sign are dropped.
   */
  private fun findAllVariables(requestBlock: HttpRequestBlock): Sequence<String> {
    return SyntaxTraverser.psiTraverser(requestBlock)
      .filter(HttpRequestCompositeElement::class.java)
      .asSequence()
      .flatMap { psi ->
        when (psi) {
          is HttpVariable -> {
            // A variable element whose name is null adds no entry.
            listOfNotNull(psi.name).asSequence()
          }
          is HttpMessageBody -> {
            val messageBody = psi.text
            HttpRequestPsiUtils.collectVariablesRangesInMessageBody(messageBody)
              .asSequence()
              .map { HttpRequestPsiUtils.getVariableNameRange(messageBody, it).substring(messageBody) }
              .filter { !it.startsWith(HttpRequestElementTypes.DYNAMIC_SIGN.toString()) }
          }
          else -> {
            emptySequence()
          }
        }
      }
  }
}
