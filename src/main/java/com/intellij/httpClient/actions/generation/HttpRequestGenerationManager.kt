/*
 * Turns computed URL path infos into HTTP client request text and appends it to an HTTP request
 * file as parsed request blocks. Both public entry points first log a usage event with the total
 * URL count. One then runs with a given editor; the other launches on the EDT with the default
 * strategy. The shared suspend path computes effective requests on the httpClientTasks dispatcher,
 * asks the strategy for a file and editor, stops if it gets none, and otherwise continues while
 * the editor stays alive. generateRequests builds one text buffer, parses it in a dummy file, and
 * maps each added block's target back to its path info.
 */
package com.intellij.httpClient.actions.generation

import com.intellij.application.options.CodeStyle
import com.intellij.httpClient.actions.generation.HttpRequestUrlQueryParameters.QueryValueType
import com.intellij.httpClient.http.request.HttpClientCoroutinesService
import com.intellij.httpClient.http.request.HttpRequestLanguage
import com.intellij.httpClient.http.request.HttpRequestPsiFactory
import com.intellij.httpClient.http.request.HttpRequestPsiFile
import com.intellij.httpClient.http.request.httpClientTasks
import com.intellij.httpClient.http.request.psi.HttpRequest
import com.intellij.httpClient.http.request.psi.HttpRequestBlock
import com.intellij.httpClient.http.request.psi.HttpRequestElementTypes
import com.intellij.httpClient.http.request.psi.HttpRequestTarget
import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.application.asContextElement
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiManager
import com.intellij.psi.PsiWhiteSpace
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.psi.util.elementType
import com.intellij.psi.util.startOffset
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.jetbrains.annotations.ApiStatus

class HttpRequestGenerationManager(val project: Project) {
  companion object {
    const val GENERATE_REQUEST_GROUP_ID: String = "Generate.Http.Request"
    private const val COMMAND_NAME: String = "Create.Request.From.EndpointsView"
    private val LOG = Logger.getInstance(HttpRequestGenerationManager::class.java)
  }

  internal suspend fun generateRequestInHttpEditor(generationRequests: List<HttpRequestUrlsGenerationRequest>,
                                                   strategy: HttpRequestGenerationStrategy) {
    // Callers must pass at least one request; an empty list is reported through the logger.
    LOG.assertTrue(generationRequests.isNotEmpty())

    val effectiveRequests = withContext(Dispatchers.httpClientTasks,
                                        HttpRequestGenerationManagerGenerateRequestInHttpEditorEffectiveRequestsClosure(strategy, this, generationRequests))

    // A null result from the strategy means nothing is generated.
    val (file, currentEditor) = strategy.getFileAndEditor(project) ?: return
    withAliveEditor(currentEditor,
                    HttpRequestGenerationManagerGenerateRequestInHttpEditorClosure2(effectiveRequests, strategy, currentEditor, this, file))
  }

  @ApiStatus.Internal
  suspend fun generateRequestsInGivenFile(
    generationRequests: List<HttpRequestUrlsGenerationRequest>,
    targetFile: VirtualFile,
    targetEditor: Editor,
  ) {
    countStatistics(generationRequests)

    generateRequestInHttpEditor(generationRequests, GivenEditorGenerationStrategy(targetEditor, targetFile, project))
  }

  fun generateRequestsInHttpEditor(generationRequests: List<HttpRequestUrlsGenerationRequest>) {
    countStatistics(generationRequests)

    // The coroutine runs later on the EDT with the default modality, so this call returns before
    // generation finishes.
    HttpClientCoroutinesService.getInstance(project).scope(Dispatchers.EDT + ModalityState.defaultModalityState().asContextElement()).launch {
      generateRequestInHttpEditor(generationRequests, DefaultHttpRequestGenerationStrategy)
    }
  }

  internal fun generateRequests(infos: List<HttpRequestUrlPathInfo.Computed>,
                                existingPsiFile: HttpRequestPsiFile,
                                methodSubstitutionStrategy: MethodSubstitutionStrategy): Map<HttpRequestTarget, HttpRequestUrlPathInfo.Computed> {
    val lastElement = PsiTreeUtil.getDeepestLast(existingPsiFile)
    // A newline is needed only when the file is non-empty and does not already end in whitespace
    // containing a line break. For example, a file ending in "GET /a" needs one, but a file ending
    // in "\n" does not.
    val needLineSeparator = lastElement != existingPsiFile && (lastElement !is PsiWhiteSpace || !lastElement.text.contains("\n"))
    val httpRequestInfo = mutableMapOf<Int, HttpRequestUrlPathInfo.Computed>()
    val requests = buildString {
      infos.forEachIndexed { index, url ->
        LOG.assertTrue(url.methods.isNotEmpty())

        // When the file already ends with a request separator, the first info's requests skip
        // "###" so the separators are not doubled.
        val needSeparator = !(index == 0 && lastElement.elementType == HttpRequestElementTypes.REQUEST_SEPARATOR)
        methodSubstitutionStrategy.getMethodsForRequest(url.baseInfo)
          .forEach {
            // The offset is recorded before the separator is appended, so it marks where this
            // request's text begins.
            httpRequestInfo[this.length] = url

            if (needSeparator) append("###\n")
            it.appendTo(this)
            append(url.url)
            // Either branch ends the request line with a newline.
            if (url.queryParameters.parameters.isNotEmpty()) {
              appendQueryParameters(this, url.queryParameters.parameters, existingPsiFile)
            }
            else {
              append("\n")
            }
          }
      }
    }

    return HttpRequestPsiFactory.createDummyFile(project, requests)
      .children
      .filterIsInstance<HttpRequestBlock>()
      .also {
        // The whitespace is added before any block, so the first new block starts on its own line.
        if (needLineSeparator) existingPsiFile.add(newWhiteSpace())
      }
      .map { it to httpRequestInfo[it.startOffset]!! }
      .mapNotNull { (requestBlock, info) ->
        val addedRequestBlockElement = existingPsiFile.add(requestBlock)

        // A block without an HttpRequest or target stays in the file but is left out of the result
        // map.
        val target = getRequestTarget(addedRequestBlockElement) ?: return@mapNotNull null

        target to info
      }
      .toMap()
  }

  private fun appendQueryParameters(sb: StringBuilder, queries: Map<String, QueryValueType>, existingPsiFile: HttpRequestPsiFile) {
    // Output for {a: INTEGER, b: BOOLEAN} with indent 4 is "?\n    a={{$random.integer(100)}}&\n
    // b=false\n".
    if (queries.isNotEmpty()) sb.append("?")
    sb.append("\n")

    queries.asSequence().withIndex().forEach { (queryIndex, query) ->
      val (queryName, queryType) = query

      val indentOptions = CodeStyle.getLanguageSettings(existingPsiFile, HttpRequestLanguage).indentOptions
      // Falls back to 4 spaces when the language settings have no indent options.
      val indent = indentOptions?.CONTINUATION_INDENT_SIZE ?: 4

      repeat(indent) { sb.append(" ") }

      sb.append(queryName, "=", getQueryValue(queryType))

      // Every parameter except the last gets a trailing "&".
      if (queryIndex != queries.size - 1) sb.append("&")

      sb.append("\n")
    }
  }

  /**
   * Each known type maps to a fixed value or a random-value variable; any other type gets a
   * placeholder variable.
   */
  private fun getQueryValue(type: QueryValueType): String = when (type) {
    QueryValueType.INTEGER -> "{{\$random.integer(100)}}"
    QueryValueType.NUMBER -> "{{\$random.float(100)}}"
    QueryValueType.STRING -> "{{\$random.alphanumeric(8)}}"
    QueryValueType.BOOLEAN -> "false"
    QueryValueType.UUID -> "{{\$random.uuid}}"

    else -> "{{\$placeholder}}"
  }

  /**
   * Returns null when the block has no HttpRequest child or that request has no target.
   */
  private fun getRequestTarget(requestBlock: PsiElement): HttpRequestTarget? = requestBlock
    .let { PsiTreeUtil.getChildOfType(it, HttpRequest::class.java) }
    ?.let { PsiTreeUtil.getChildOfType(it, HttpRequestTarget::class.java) }

  /**
   * Takes the first child of a dummy file parsed from a single newline.
   */
  private fun newWhiteSpace(): PsiWhiteSpace = HttpRequestPsiFactory.createDummyFile(project, "\n")
    .children[0] as PsiWhiteSpace

  /**
   * Returns null for a null file or when the PSI file is not an HTTP request file.
   */
  internal fun getPsiFile(file: VirtualFile?): HttpRequestPsiFile? = file?.let {
    PsiManager.getInstance(project).findFile(it)
  } as? HttpRequestPsiFile

  private fun countStatistics(requests: List<HttpRequestUrlsGenerationRequest>) {
    // Logs the total number of URLs across all requests, not the number of requests.
    HttpGenerationUsageCollector.GENERATION_EVENT_ID.log(project, requests.sumOf { it.urls.size })
  }
}
