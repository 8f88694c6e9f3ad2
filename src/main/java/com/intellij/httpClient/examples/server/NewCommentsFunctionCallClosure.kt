/*
 * Feeds a subscription an endless stream of generated comments shaped by the requested selection.
 */
package com.intellij.httpClient.examples.server

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector
import kotlin.random.Random

// Emits a new generated comment every second, forever.
internal class NewCommentsFunctionCallClosure(private val body: GraphQLBody) : suspend (FlowCollector<Map<String, Any>>) -> Unit {
  override suspend fun invoke(collector: FlowCollector<Map<String, Any>>) {
    var commentN = 1
    while (true) {
      delay(1000)
      // User numbers fall between 10,000 and 999,999, as the upper bound is exclusive.
      val userName = "User#${Random.Default.nextLong(10_000, 1_000_000)}"
      val commentText = "I wrote a new comment ${commentN}!"
      commentN++
      collector.emit(createComment(body, commentText, userName)!!)
    }
  }
}
