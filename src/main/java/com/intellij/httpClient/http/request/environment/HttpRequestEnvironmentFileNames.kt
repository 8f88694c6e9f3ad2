package com.intellij.httpClient.http.request.environment

/**
 * The names of environment files: public ones, shared with the project, and private ones, which hold secrets and
 * override the public values of the same environment.
 */
object HttpRequestEnvironmentFileNames {
  @JvmField
  val ENV_FILE_NAMES: List<String> = listOf("http-client.env.json")

  @JvmField
  val ENV_PRIVATE_FILE_NAMES: List<String> = listOf("http-client.private.env.json")

  /**
   * The whole file name must match exactly and case-sensitively. The folder plays no part.
   */
  @JvmStatic
  fun isPrivateEnvFile(name: String): Boolean = name in ENV_PRIVATE_FILE_NAMES
}
