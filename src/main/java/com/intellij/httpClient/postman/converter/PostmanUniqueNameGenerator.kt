package com.intellij.httpClient.postman.converter

/**
 * Hands out names not given before: a new name is returned as it is (unless keepFirst is false), a repeated one gets
 * the next free suffix, "name_1", "name_2"...
 */
internal class PostmanUniqueNameGenerator {
  private val usedNames = mutableSetOf<String>()

  fun generateUniqueName(name: String, keepFirst: Boolean = true): String {
    // With keepFirst = false a suffix is always added: "id" gives "id_1" even on first use.
    if (keepFirst && usedNames.add(name)) return name
    var index = 1
    while (!usedNames.add("${name}_$index")) index++
    return "${name}_$index"
  }
}
