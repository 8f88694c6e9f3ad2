/*
 * Turns run blocks and named requests in HTTP request files into execution blocks, each paired
 * with a substitutor, and expands a request into one run per list-variable index. getFromRunBlock
 * handles a run block in one of two ways. It either takes every execution block of an included
 * file, or it finds a named request through the file's import blocks. Both paths resolve files
 * with findPsiFile and derive an include substitutor from the caller's root substitutor.
 * getRunRequestInfos makes a session substitutor and builds one run info per list substitutor it
 * reports, and createListSubstitutors builds such substitutors index by index from list-valued
 * variables.
 */
package com.intellij.httpClient.http.request.environment

import com.intellij.execution.ExecutionException
import com.intellij.httpClient.execution.HttpClientExecutorBundle
import com.intellij.httpClient.http.request.getDeclaredName
import com.intellij.httpClient.http.request.HttpRequestPsiFile
import com.intellij.httpClient.http.request.HttpRequestPsiUtils
import com.intellij.httpClient.http.request.HttpVariableNameInfo
import com.intellij.httpClient.http.request.psi.HttpImportBlock
import com.intellij.httpClient.http.request.psi.HttpIncludeFilePath
import com.intellij.httpClient.http.request.psi.HttpRequest
import com.intellij.httpClient.http.request.psi.HttpRequestBlock
import com.intellij.httpClient.http.request.psi.HttpRequestName
import com.intellij.httpClient.http.request.psi.HttpRunBlock
import com.intellij.httpClient.http.request.run.HttpRequestExecutionHelperService
import com.intellij.httpClient.http.request.run.info.HttpRunRequestInfo
import com.intellij.httpClient.http.request.run.info.createHttpRunRequestInfo
import com.intellij.httpClient.http.request.substitution.HttpRequestListVariableSubstitutor
import com.intellij.httpClient.http.request.substitution.HttpRequestVariableRootSubstitutor
import com.intellij.httpClient.http.request.substitution.HttpRequestVariableSessionSubstitutorImpl
import com.intellij.httpClient.http.request.substitution.SubstitutionVariableInfo
import com.intellij.httpClient.http.request.substitution.createIncludeSubstitutor
import com.intellij.httpClient.http.request.substitution.createSessionSubstitutor
import com.intellij.httpClient.http.request.substitution.tryToFindVariableSubstitution
import com.intellij.httpClient.http.request.variables.HttpClientEnvContext
import com.intellij.httpClient.http.request.variables.HttpListVariableSubstitutionInfo
import com.intellij.openapi.application.readAction
import com.intellij.psi.SmartPsiElementPointer
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.util.concurrency.annotations.RequiresReadLock

/**
 * Walks PSI, so it needs the read lock. An include path takes priority over a request name, and
 * every block of the included file shares a single include substitutor.
 */
@RequiresReadLock
fun getFromRunBlock(
  runBlock: HttpRunBlock,
  substitutor: HttpRequestVariableRootSubstitutor,
  runProcessingFiles: Set<HttpRequestPsiFile>,
): List<HttpExecutionBlockWithSubstitutor> {
  runBlock.includeFilePath?.let { includeFilePath ->
    val filePathFile = findPsiFile(includeFilePath)
                       ?: throw ExecutionException(HttpClientExecutorBundle.message("http.client.request.no.file.error", includeFilePath.text))
    // Refuses a file that is already in runProcessingFiles, so a chain of run blocks that leads
    // back to a file being processed fails instead of recursing.
    if (filePathFile in runProcessingFiles) {
      throw ExecutionException(HttpClientExecutorBundle.message("http.client.request.fil.already.in.processing.error", includeFilePath.text))
    }
    val executionBlocks = HttpRequestPsiUtils.getExecutionBlocks(filePathFile)
    val includeSubstitutor = substitutor.createIncludeSubstitutor(file = filePathFile, runBlock = runBlock)
    return executionBlocks.map {
      HttpExecutionBlockWithSubstitutor(it, includeSubstitutor)
    }
  }

  // With neither an include path nor a request name there is nothing to run, and the result is an
  // empty list rather than an error.
  val requestBlockRange = runBlock.requestName ?: return emptyList()

  val file = requestBlockRange.containingFile as? HttpRequestPsiFile ?: return emptyList()
  val imports = getImports(file)
  // If several imported files declare the same name, only the first match in import order is used.
  // The error message lists the presentable paths of all the imports that were searched.
  val request = getRequestsFromImports(requestBlockRange, imports).firstOrNull()
                ?: throw ExecutionException(HttpClientExecutorBundle.message("http.client.request.no.request.error",
                                                                             requestBlockRange.name,
                                                                             imports.joinToString(",") {
                                                                               it.includeFilePath
                                                                                 .presentablePath
                                                                             }))
  val requestFile = request.containingFile as HttpRequestPsiFile

  // The substitutor is built for the file that declares the request, which may differ from the
  // file holding the run block.
  val includeSubstitutor =
    substitutor.createIncludeSubstitutor(file = requestFile,
                                         runBlock = runBlock)

  // The inner return exits getFromRunBlock with the enclosing request block, and a request with no
  // enclosing block gives an empty list.
  return PsiTreeUtil.getParentOfType<HttpRequestBlock?>(request, HttpRequestBlock::class.java)?.let {
    return listOf(HttpExecutionBlockWithSubstitutor(executionBlock = it, substitutor = includeSubstitutor))
  } ?: emptyList()
}

fun getImports(file: HttpRequestPsiFile): List<HttpImportBlock> {
  return PsiTreeUtil.findChildrenOfType(file, HttpImportBlock::class.java).toList()
}

/**
 * Collects every request, across the imports in their order, whose declared name equals
 * requestName's name. Imports whose path does not resolve add nothing, and requests without a
 * declared name are skipped.
 */
fun getRequestsFromImports(requestName: HttpRequestName, imports: List<HttpImportBlock>): List<HttpRequest> {
  return imports.flatMap {
    findPsiFile(it.includeFilePath)?.let { file ->
      HttpRequestPsiUtils.getRequestBlocks(file).mapNotNull inboxRequestTransform@{ requestBlock ->
        val request = requestBlock.getRequest()
        request?.getDeclaredName()?.let { name ->
          if (name == requestName.name) {
            return@inboxRequestTransform request
          }
        }
        return@inboxRequestTransform null
      }
    } ?: emptyList()
  }

}

suspend fun getRunRequestInfos(request: HttpRequest, pointer: SmartPsiElementPointer<HttpRequest>,
                               substitutor: HttpRequestVariableRootSubstitutor): List<HttpRunRequestInfo> {
  val sessionSubstitutor = substitutor.createSessionSubstitutor()
  // The pre-request handler runs once, when its request is executed (HttpClientExecutionControllerHelper), and sets
  // its variables on the substitutor of that run.
  // With no list variables the request runs once with the session substitutor. Otherwise it runs
  // once per list index.
  return readAction {
    // Every run info shares the same request and pointer, and only the substitutor differs between
    // them.
    sessionSubstitutor.getListSubstitutors(request).let { substitutors ->
      if (substitutors.isEmpty()) {
        listOf(createHttpRunRequestInfo(request, pointer, sessionSubstitutor))
      }
      else {
        substitutors.map { createHttpRunRequestInfo(request, pointer, it) }
      }
    }
  }
}


fun createListSubstitutors(names: List<HttpVariableNameInfo>,
                           envContext: HttpClientEnvContext,
                           substitutor: HttpRequestVariableSessionSubstitutorImpl): List<HttpRequestListVariableSubstitutor> {
  // Keeps only names whose substitution is list-valued, so names that don't resolve and non-list
  // values are dropped.
  val listVariableSubstitutions = names.mapNotNull { name ->
    tryToFindVariableSubstitution(name, envContext)
  }.filterIsInstance<HttpListVariableSubstitutionInfo>()
  if (listVariableSubstitutions.isEmpty()) return emptyList()

  // The longest list sets the number of substitutors. For example, lists of sizes 3 and 1 give
  // indices 0, 1 and 2, and at indices 1 and 2 getOrNull yields null for the shorter list.
  val max = listVariableSubstitutions.maxOf { it.variableValues.size }
  // If every list is empty, no substitutors are made, so the caller falls back to a single run.
  if (max == 0) return emptyList()

  return (0 until max).map { index ->
    val infoMap = listVariableSubstitutions.associate {
      it.variableNameInfo.name to SubstitutionVariableInfo(variableNameInfo = it.variableNameInfo,
                                                           value = it.variableValues.getOrNull(index), isSession = false)
    }
    HttpRequestListVariableSubstitutor(substitutor, infoMap, index)
  }
}

fun findPsiFile(filePath: HttpIncludeFilePath): HttpRequestPsiFile? {
  // Null comes back when the helper service is absent, when the path does not resolve, or when the
  // resolved file is not an HTTP request file. Callers can't tell these cases apart.
  val helperService = HttpRequestExecutionHelperService.getInstance() ?: return null
  val resolvedFile = helperService.resolveRunFilePath(filePath) ?: return null
  return resolvedFile as? HttpRequestPsiFile
}
