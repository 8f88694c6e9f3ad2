package com.intellij.httpClient.actions.generation

import com.intellij.codeInsight.template.TemplateBuilderImpl
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

/** Once the document is committed, hands a template builder over the replacer's file to the waiting [cont]. */
internal class HttpPlaceholdersReplacerReplaceTemplateBuilderClosure1x1x1(
  private val cont: Continuation<TemplateBuilderImpl>,
  private val replacer: HttpPlaceholdersReplacer,
) : Runnable {
  override fun run() {
    // The builder is made here, after the commit, so it sees the file's current PSI.
    cont.resume(TemplateBuilderImpl(replacer.file))
  }
}
