package com.intellij.react.fix

import com.intellij.openapi.components.Service
import com.intellij.openapi.project.Project
import kotlinx.coroutines.CoroutineScope

/** The project's scope for the React fixes that run as coroutines. */
@Service(Service.Level.PROJECT)
class ReactFixCoroutineContext(private val scope: CoroutineScope) {
  companion object {
    /**
     * Every call for the same project gives the same scope, because the service is looked up each
     * time rather than created.
     */
    @JvmStatic
    fun get(project: Project): CoroutineScope = project.getService(ReactFixCoroutineContext::class.java).scope
  }
}
