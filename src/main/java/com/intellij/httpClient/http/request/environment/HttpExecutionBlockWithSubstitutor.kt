package com.intellij.httpClient.http.request.environment

import com.intellij.httpClient.http.request.psi.HttpClientExecutionBlock
import com.intellij.httpClient.http.request.substitution.HttpRequestVariableRootSubstitutor

/**
 * A block to run and the substitutor its variables resolve through: the file's own, or the one of the
 * file a run block included it from.
 */
data class HttpExecutionBlockWithSubstitutor(val executionBlock: HttpClientExecutionBlock,
                                             val substitutor: HttpRequestVariableRootSubstitutor)
