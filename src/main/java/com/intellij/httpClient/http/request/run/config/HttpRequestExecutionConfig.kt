package com.intellij.httpClient.http.request.run.config

import com.intellij.httpClient.http.request.HttpRequestPsiFile
import com.intellij.httpClient.http.request.HttpRequestPsiUtils
import com.intellij.httpClient.http.request.getUniqueName
import com.intellij.httpClient.http.request.psi.HttpClientExecutionBlock
import com.intellij.httpClient.http.request.substitution.HttpRequestVariableRootSubstitutor
import com.intellij.psi.PsiFile

/**
 * What one run executes: its blocks, in order, and the file whose variables and environments they use.
 */
sealed class HttpRequestExecutionConfig(val isShowInformationAboutRequest: Boolean) {
  /**
   * In the order they run.
   */
  abstract val executionBlocks: List<HttpClientExecutionBlock>

  abstract val context: PsiFile

  /** How the run is named in the log. */
  abstract fun getName(substitutor: HttpRequestVariableRootSubstitutor): String
}

/** One block of a file. */
class HttpSingleExecutionConfig @JvmOverloads constructor(private val block: HttpClientExecutionBlock, showInformationAboutRequest: Boolean = true)
  : HttpRequestExecutionConfig(showInformationAboutRequest) {
  /**
   * A new one-element list on every read.
   */
  override val executionBlocks: List<HttpClientExecutionBlock> get() = listOf(block)

  override val context: PsiFile get() = block.containingFile

  /**
   * Example: requests.http | the block's unique name.
   */
  override fun getName(substitutor: HttpRequestVariableRootSubstitutor): String = "${context.name} | ${block.getUniqueName()}"
}

/** Every block of a file. */
class HttpRequestFileExecutionConfig(private val file: HttpRequestPsiFile, showInformationAboutRequest: Boolean)
  : HttpRequestExecutionConfig(showInformationAboutRequest) {
  /**
   * Read from the file again on every access; callers that need a stable list across edits must
   * keep their own copy.
   */
  override val executionBlocks: List<HttpClientExecutionBlock> get() = HttpRequestPsiUtils.getExecutionBlocks(file).toList()

  override val context: PsiFile get() = file

  /**
   * Just the file's name, e.g. requests.http.
   */
  override fun getName(substitutor: HttpRequestVariableRootSubstitutor): String = file.name
}
