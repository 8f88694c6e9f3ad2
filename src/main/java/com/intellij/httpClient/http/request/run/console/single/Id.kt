/*
 * Declares an empty class Id with no members and no state.
 */
package com.intellij.httpClient.http.request.run.console.single

class Id
