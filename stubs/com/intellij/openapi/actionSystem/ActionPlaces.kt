// Stand-in for the host IDE's action places: only the members this code calls.
package com.intellij.openapi.actionSystem

object ActionPlaces {
  const val INTENTION_MENU: String = "IntentionMenu"

  @JvmStatic
  fun getPopupPlace(place: String): String = "popup@$place"
}
