package com.intellij.httpClient.execution.impl.engineV2

import io.netty.handler.codec.http.HttpVersion

/**
 * What the channel saw of the last response before the engine's decoding: the protocol it came over and its
 * headers. One holder per execution, kept in the reactor context under [Key].
 */
internal class RawResponseInfoHolder {
  /**
   * Volatile so a value written on one thread is seen by readers on other threads without locking;
   * null until a response is recorded.
   */
  @Volatile
  var protocol: HttpVersion? = null

  @Volatile
  var headers: List<Map.Entry<String, String>>? = null

  /**
   * The companion object itself is the context key, so the holder is looked up by the class name.
   */
  companion object Key
}
