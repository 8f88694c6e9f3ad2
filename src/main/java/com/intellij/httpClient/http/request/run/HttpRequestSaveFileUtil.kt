package com.intellij.httpClient.http.request.run

import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter

object HttpRequestSaveFileUtil {
  private val FILE_NAME_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HHmmss")

  /** The name of the response file of a response received at [time] (milliseconds since the epoch), e.g. 2024-05-01T134501. */
  @JvmStatic
  fun convertTimeToFileName(time: Long): String = FILE_NAME_FORMAT.format(Instant.ofEpochMilli(time).atZone(ZoneId.systemDefault()))
}
