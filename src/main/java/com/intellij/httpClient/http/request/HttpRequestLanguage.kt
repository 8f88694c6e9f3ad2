/*
 * The one language object shared by HTTP request files and their PSI.
 */
package com.intellij.httpClient.http.request

import com.intellij.lang.Language

object HttpRequestLanguage : Language("HTTP Request")
