package com.intellij.httpClient.http.request

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.Service
import com.intellij.openapi.project.Project
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.job
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

/**
 * Owns the coroutines of the HTTP client, at application or project level: every scope it hands out is a child of the
 * service's scope and ends with it.
 */
@Service(Service.Level.APP, Service.Level.PROJECT)
class HttpClientCoroutinesService(private val coroutineScope: CoroutineScope) {
  /**
   * The SupervisorJob is a child of the service's job. A failing coroutine cancels neither its
   * siblings nor the service, and disposing the service cancels them all. [context] is added last
   * and overrides the rest; a Job in it replaces the supervisor.
   */
  fun scope(context: CoroutineContext = EmptyCoroutineContext): CoroutineScope =
    CoroutineScope(coroutineScope.coroutineContext + SupervisorJob(coroutineScope.coroutineContext.job) + context)

  companion object {
    @JvmStatic
    fun getInstance(): HttpClientCoroutinesService =
      ApplicationManager.getApplication().getService(HttpClientCoroutinesService::class.java)

    @JvmStatic
    fun getInstance(project: Project): HttpClientCoroutinesService = project.getService(HttpClientCoroutinesService::class.java)

    @JvmStatic
    fun scope(project: Project): CoroutineScope = getInstance(project).scope()
  }
}

/**
 * Same as HttpClientCoroutinesService.scope(project): each call gives a fresh child scope of the
 * project service.
 */
fun httpClientScope(project: Project): CoroutineScope = HttpClientCoroutinesService.scope(project)

/** The dispatcher for the HTTP client's blocking work: file and network I/O, formatting. */
val Dispatchers.httpClientTasks: CoroutineDispatcher
  get() = IO
