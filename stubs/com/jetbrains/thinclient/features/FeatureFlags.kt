// Stand-in for the host IDE's feature flags of the split front end: only the members this code calls. A flag is on
// when its system property is "true".
package com.jetbrains.thinclient.features

object FeatureFlags {
  class Flags {
    /** The front end's own features are off when the system property thinclient.features.disabled is "true". */
    fun isDisabled(): Boolean = System.getProperty("thinclient.features.disabled") == "true"
  }

  val current = Flags()

  @JvmStatic
  fun luxDebugSessionTabs(): Boolean = System.getProperty("thinclient.lux.debug.session.tabs") == "true"
}
