// Stand-in for the host IDE's environment access: only the members this code calls.
package com.intellij.util

object EnvironmentUtil {
  /** The environment of this process. */
  @JvmStatic
  fun getEnvironmentMap(): Map<String, String> = System.getenv()
}
