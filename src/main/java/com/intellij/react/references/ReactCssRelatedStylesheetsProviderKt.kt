/*
 * Holds the prefix that marks styled tag expressions and the token set that selects string
 * template children.
 */
@file:JvmName("ReactCssRelatedStylesheetsProviderKt")

package com.intellij.react.references

import com.intellij.lang.javascript.JSStubElementTypes
import com.intellij.psi.tree.TokenSet

internal const val STYLED = "styled"

internal val STRING_TEMPLATE_TOKEN_SET = TokenSet.create(JSStubElementTypes.STRING_TEMPLATE_EXPRESSION)
