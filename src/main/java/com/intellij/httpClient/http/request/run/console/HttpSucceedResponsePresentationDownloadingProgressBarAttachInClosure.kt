/*
 * Collects download-status updates through a throttle and refreshes a progress bar's percentage
 * and status text on the EDT. With a declared size, the text shows received bytes against the
 * total. Without one, it shows only received bytes. Collection ends by cancelling the scope once a
 * Final status arrives.
 */
package com.intellij.httpClient.http.request.run.console

import com.intellij.httpClient.execution.RestClientBundle
import com.intellij.httpClient.execution.common.CommonClientResponseBody
import com.intellij.openapi.application.EDT
import com.intellij.openapi.util.text.StringUtil
import com.intellij.platform.util.coroutines.flow.throttle

import java.util.concurrent.TimeUnit

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.withContext

internal class HttpSucceedResponsePresentationDownloadingProgressBarAttachInClosure(private val bytesReceived: StateFlow<CommonClientResponseBody.Binary.DownloadingStatus>,
                                                                                    private val progressBar: HttpSucceedResponsePresentation.DownloadingProgressBar) : suspend (CoroutineScope) -> Unit {

  override suspend fun invoke(scope: CoroutineScope) {
    // The throttle interval is 1000 ms, which TimeUnit derives from one second.
    bytesReceived.throttle(TimeUnit.SECONDS.toMillis(1)).collect { status ->
      withContext(Dispatchers.EDT) {
        // A null declared size means no total is known, so the bar's value is not set and only the
        // received size is shown.
        if (progressBar.declaredSize != null) {
          progressBar.progress.setValue(with(progressBar) { status.value.toPercentOf(progressBar.declaredSize) })
          progressBar.statusText.
          text = RestClientBundle.message("rest.client.request.response.downloading.with.bound.status"
                                                                , StringUtil.formatFileSize(status.value), StringUtil.formatFileSize(progressBar.declaredSize))
        }
        else {
          progressBar.statusText.
          text = RestClientBundle.message("rest.client.request.response.downloading.without.bound.status"
                                                                , StringUtil.formatFileSize(status.value))
        }
      }
      // the download is complete, so stop listening for further updates
      if (status is CommonClientResponseBody.Binary.DownloadingStatus.Final) scope.cancel()
    }
  }
}
