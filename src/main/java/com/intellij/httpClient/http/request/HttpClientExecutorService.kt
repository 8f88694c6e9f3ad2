/*
 * A service that holds one shared, parallelism-limited coroutine dispatcher for HTTP client work,
 * obtained through getInstance.
 */
package com.intellij.httpClient.http.request

import com.intellij.concurrency.JobSchedulerImpl
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import kotlin.jvm.JvmField
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

@Service
class HttpClientExecutorService {
  companion object {
    fun getInstance(): HttpClientExecutorService = service()
  }

  /**
   * The dispatcher borrows IO threads but caps concurrency at half the cores: 8 cores gives 4, and
   * 1 core gives 1/2 = 0, which maxOf raises to 1.
   */
  @JvmField
  val dispatcher: CoroutineDispatcher = Dispatchers.IO.limitedParallelism(maxOf(1, JobSchedulerImpl.getCPUCoresCount() / 2))
}
