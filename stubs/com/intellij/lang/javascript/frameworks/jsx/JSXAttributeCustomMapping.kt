// Stand-in for the host IDE's JSX attribute names: only the members this code calls.

@file:JvmName("JSXAttributeCustomMappingKt")

package com.intellij.lang.javascript.frameworks.jsx

/** HTML attribute names that JSX writes differently. */
private val MAPPED = mapOf("class" to "className", "for" to "htmlFor", "tabindex" to "tabIndex", "readonly" to "readOnly")

fun getMappedAttribute(name: String): String? = MAPPED[name]
