// Stand-in for the host IDE's state storage annotations: only the members this code calls.
package com.intellij.openapi.components

@Retention(AnnotationRetention.RUNTIME)
annotation class State(val name: String, val storages: Array<Storage> = [])

@Retention(AnnotationRetention.RUNTIME)
annotation class Storage(val value: String = "", val roamingType: RoamingType = RoamingType.DEFAULT)

enum class RoamingType { DEFAULT, DISABLED }

object StoragePathMacros {
  const val WORKSPACE_FILE: String = "\$WORKSPACE_FILE\$"
}
