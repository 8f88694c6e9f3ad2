// Stand-in for the host IDE's JavaScript advanced settings: only the members this code calls.
package com.intellij.javascript.advancedSettings

/** Client components are marked in JSX unless the setting turns it off. */
val isJsxClientComponentsEnabled: Boolean
  get() = System.getProperty("javascript.jsx.client.components", "true").toBoolean()
