package com.intellij.httpClient.http.request.completion

import com.intellij.json.JsonElementTypes
import com.intellij.psi.tree.TokenSet

/** In a JSON body, a property name starts after these tokens: the object's opening brace or a comma. */
internal val expectedTokensToShowCompletionPopupAfter: TokenSet = TokenSet.create(JsonElementTypes.L_CURLY, JsonElementTypes.COMMA)
