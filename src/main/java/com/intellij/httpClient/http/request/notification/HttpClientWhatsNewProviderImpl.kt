/*
 * Supplies the what's-new content: a localized heading, a main HTTP script, and example.http as an
 * additional file that the script imports. The script first runs every request in that file. It
 * then runs the request named GET request with @status overridden to 200, in place of the file's
 * 301.
 */
package com.intellij.httpClient.http.request.notification

import com.intellij.httpClient.execution.RestClientBundle

class HttpClientWhatsNewProviderImpl : HttpClientWhatsNewContentProvider {
  override val heading: String
    get() = RestClientBundle.message("http.client.whats.new.title")

  override val content: String
    get() = //language=HTTP
      """import example.http      
        |
        |### Request with Include Support, run all requests from file
        |run example.http
        |
        |### Request with Include Support by request name and override 
        |run #GET request (@status = 200)""".trimMargin()

  /**
   * This fileName must match the name used by import and run in content.
   */
  override val additionalFiles: List<HttpClientWhatsNewContentProvider.AdditionalFile>
      get() = listOf(
          HttpClientWhatsNewContentProvider.AdditionalFile(
              fileName = "example.http",
              content = //language=HTTP
                """### GET request
                  |@status = 301
                  |GET https://examples.http-client.intellij.net/status/{{status}}
                  |
                  |### GET request with parameter
                  |GET https://examples.http-client.intellij.net/get?show_env=1
                  |Accept: application/json
                """.trimMargin()
          )
      )

}
