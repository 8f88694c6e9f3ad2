// Stand-in for the host IDE's permissions of a front-end user: only the members this code calls. The back end grants
// them; the local user of a split IDE has run and write access unless the back end takes it away.
package com.jetbrains.thinclient.services

class ThinClientPermissionHost private constructor() {
  @Volatile var runAccess: Boolean = true
  @Volatile var writeAccess: Boolean = true

  fun hasRunAccess(): Boolean = runAccess

  fun hasWriteAccess(): Boolean = writeAccess

  companion object {
    private val INSTANCE = ThinClientPermissionHost()

    @JvmStatic
    fun getInstance(): ThinClientPermissionHost = INSTANCE
  }
}
