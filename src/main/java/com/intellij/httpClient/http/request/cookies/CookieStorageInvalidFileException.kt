package com.intellij.httpClient.http.request.cookies

/** The cookie file of the project cannot be used; [message] tells why. */
class CookieStorageInvalidFileException(message: String?) : Exception(message)

/** A line of the cookie file is not a cookie; [message] tells why. */
class MalformedCookieException(message: String?) : Exception(message)
