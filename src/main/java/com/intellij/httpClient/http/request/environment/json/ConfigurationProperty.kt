package com.intellij.httpClient.http.request.environment.json

import com.intellij.json.psi.JsonValue
import org.jetbrains.annotations.Nls
import kotlin.reflect.KClass

/**
 * A key of an environment's JSON object, the JSON element types its value may have, and the message reported when
 * it has another type.
 */
class ConfigurationProperty<T : JsonValue>(
  val propertyName: String,
  val wrongTypeMessage: @Nls String,
  vararg val types: KClass<out T>,
)
