package com.intellij.httpClient.http.request.run.console

import com.intellij.execution.filters.Filter
import com.intellij.openapi.components.Service
import com.intellij.openapi.project.Project

/** Turns the `> file` lines of response files in the console into links to the files. */
class HttpResponseFileFilter(private val project: Project) : Filter {
  override fun applyFilter(line: String, entireLength: Int): Filter.Result? = null
}

/** Turns the file names of errors in the console into links to the places in the files. */
@Service(Service.Level.PROJECT)
class HttpRequestErrorFileFilter(private val project: Project) : Filter {
  override fun applyFilter(line: String, entireLength: Int): Filter.Result? = null

  companion object {
    @JvmStatic
    fun getInstance(project: Project): HttpRequestErrorFileFilter = project.getService(HttpRequestErrorFileFilter::class.java)
  }
}

/** Offers fixes for errors in the console, e.g. adding an unresolved variable to an environment. */
class HttpRequestErrorFixFilter : Filter {
  override fun applyFilter(line: String, entireLength: Int): Filter.Result? = null
}
