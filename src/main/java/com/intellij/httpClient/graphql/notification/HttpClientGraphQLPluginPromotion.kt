package com.intellij.httpClient.graphql.notification

import com.intellij.ide.util.PropertiesComponent
import com.intellij.openapi.options.advanced.AdvancedSettings

/**
 * Key of the stored dismissal. The settings are application-wide, so one dismissal holds for every
 * project; renaming the key shows the suggestion again.
 */
private const val DO_NOT_SHOW_AGAIN_KEY = "http.client.graphql.plugin.promotion.do.not.show.again"

/** Whether `.http` files with GraphQL requests suggest the GraphQL plugin: the advanced setting `http.client.graphql.plugin.promotion`. */
internal val promoteGraphQLPlugin: Boolean
  get() = AdvancedSettings.getBoolean("http.client.graphql.plugin.promotion")

/** Set when the user dismissed the suggestion for good; kept in the application's settings. */
internal var doNotShowAgain: Boolean
  get() = PropertiesComponent.getInstance().getBoolean(DO_NOT_SHOW_AGAIN_KEY)
  set(value) {
    PropertiesComponent.getInstance().setValue(DO_NOT_SHOW_AGAIN_KEY, value)
  }
