package com.intellij.httpClient.http.request

import com.intellij.httpClient.http.request.psi.HttpRequestElementTypes

/**
 * Whether a variable expression names a dynamic variable, that is, starts with '$'.
 */
val String.isDynamicVariable: Boolean
  get() = startsWith(HttpRequestElementTypes.DYNAMIC_SIGN.toString())
