// Stand-in for the host IDE's password store: only the members this code calls.
// Passwords are kept in memory for the life of the process, by the attributes the caller gives.
package com.intellij.ide.passwordSafe

import com.intellij.credentialStore.CredentialAttributes
import java.util.concurrent.ConcurrentHashMap

class PasswordSafe private constructor() {
  private val passwords = ConcurrentHashMap<CredentialAttributes, String>()

  fun getPassword(attributes: CredentialAttributes): String? = passwords[attributes]

  fun setPassword(attributes: CredentialAttributes, password: String?) {
    if (password == null) passwords.remove(attributes) else passwords[attributes] = password
  }

  companion object {
    @JvmStatic
    val instance: PasswordSafe = PasswordSafe()
  }
}
