package com.intellij.httpClient.http.request.variables

import com.intellij.httpClient.http.request.HttpVariableNameInfo

/**
 * What a variable resolved to and whether it came from a private source.
 */
sealed class HttpVariableSubstitutionInfo(val variableNameInfo: HttpVariableNameInfo, val isPrivate: Boolean)

/**
 * A single value substituted as it is. The list form holds one value per array element.
 */
class HttpSingleVariableSubstitutionInfo(variableNameInfo: HttpVariableNameInfo, isPrivate: Boolean, val variableValue: String)
  : HttpVariableSubstitutionInfo(variableNameInfo, isPrivate)

/** A JSON array value: one value per element. */
class HttpListVariableSubstitutionInfo(variableNameInfo: HttpVariableNameInfo, isPrivate: Boolean, val variableValues: List<String>)
  : HttpVariableSubstitutionInfo(variableNameInfo, isPrivate)
