/*
 * Holds stored auth info in memory, keyed by request file, in one instance per project obtained
 * through getInstance. Each entry is matched by environment name, id and the private environment
 * file's path. putAuthState overwrites a matching entry or appends one, and getAuthState and
 * deleteAuthState use the same match. hasSomething ignores the private file.
 */
package com.intellij.httpClient.http.request.environment.auth

import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile

@Service(Service.Level.PROJECT)
class HttpClientEnvironmentAuthStorage {
  private val entries: MutableMap<VirtualFile, MutableList<AuthEntry>> = mutableMapOf()

  fun getAuthState(file: VirtualFile, environment: String, id: String, privateEnv: VirtualFile?): HttpClientStoredAuthInfo? {
    // A null privateEnv matches only entries stored without a private file path, so the same
    // environment and id can hold separate info per private file.
    return entries[file]?.find { it.environment == environment && it.id == id && privateEnv?.path == it.privateFilePath }?.info
  }

  fun putAuthState(file: VirtualFile, environment: String, id: String, privateEnv: VirtualFile?, info: HttpClientStoredAuthInfo) {
    val currentFileEntries = entries.getOrPut(file) { mutableListOf() }
    val indexOfEntry = currentFileEntries.indexOfFirst { it.environment == environment && it.id == id && privateEnv?.path == it.privateFilePath }
    if (indexOfEntry != -1) {
      // Replacing in place keeps a single entry per environment, id and private path, so the find
      // in getAuthState returns the latest info.
      currentFileEntries[indexOfEntry] = AuthEntry(environment, privateEnv?.path, id, info)
    }
    else {
      currentFileEntries.add(AuthEntry(environment, privateEnv?.path, id, info))
    }
  }

  fun deleteAuthState(file: VirtualFile, environment: String, id: String, privateEnv: VirtualFile?) {
    // The file's list stays in the map even after it is emptied.
    entries[file]?.removeIf { it.environment == environment && it.id == id && it.privateFilePath == privateEnv?.path }
  }

  internal fun hasSomething(file: VirtualFile, environment: String, id: String) =
    entries[file].orEmpty().any { it.environment == environment && it.id == id }

  companion object {
    @JvmStatic
    fun getInstance(project: Project): HttpClientEnvironmentAuthStorage = project.service()
  }
}

/** A stored auth state with what identifies it besides its request file. */
private data class AuthEntry(val environment: String, val privateFilePath: String?, val id: String, val info: HttpClientStoredAuthInfo)
