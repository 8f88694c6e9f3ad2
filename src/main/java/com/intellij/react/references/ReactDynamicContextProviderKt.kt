/*
 * Holds the placeholder text that path resolution skips over.
 */
@file:JvmName("ReactDynamicContextProviderKt")

package com.intellij.react.references

internal const val publicPlaceholder = "%PUBLIC_URL%"
