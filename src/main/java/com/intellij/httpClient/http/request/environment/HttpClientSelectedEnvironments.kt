package com.intellij.httpClient.http.request.environment

import com.intellij.openapi.components.Service
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import java.util.concurrent.ConcurrentHashMap

/**
 * The environment chosen for each request file, or the marker to ask for one before a run.
 */
@Service(Service.Level.PROJECT)
class HttpClientSelectedEnvironments {
  /**
   * ConcurrentHashMap rejects null values, so set() removes the entry instead of storing null.
   */
  private val selected: MutableMap<VirtualFile, String> = ConcurrentHashMap()

  fun get(file: VirtualFile): String? = selected[file]

  /** Selects [env] for [file]; null clears the selection. */
  fun set(file: VirtualFile, env: String?) {
    if (env == null) selected.remove(file) else selected[file] = env
  }

  /**
   * The select-before-run marker also counts as a selection here.
   */
  internal fun hasFileAnySelection(file: VirtualFile): Boolean = selected.containsKey(file)

  companion object {
    // Stored in the map like an environment name. The leading '$' is literal.
    private const val SELECT_BEFORE_RUN = "\$selectBeforeRun"

    @JvmStatic
    fun getInstance(project: Project): HttpClientSelectedEnvironments = project.getService(HttpClientSelectedEnvironments::class.java)

    @JvmStatic
    fun isSelectBeforeRun(env: String?): Boolean = env == SELECT_BEFORE_RUN
  }
}
