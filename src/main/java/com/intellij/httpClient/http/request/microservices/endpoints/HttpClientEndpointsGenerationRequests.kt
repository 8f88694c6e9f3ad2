package com.intellij.httpClient.http.request.microservices.endpoints

import com.intellij.httpClient.actions.generation.MaybeHttpRequestUrlsGenerationRequest
import com.intellij.httpClient.actions.generation.createGenerationRequest
import com.intellij.httpClient.actions.generation.toMaybeGenerationRequests
import com.intellij.httpClient.actions.generation.toUrlPathInfo
import com.intellij.microservices.url.UrlTargetInfo
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.codeInsight.template.impl.TemplateManagerImpl
import com.intellij.util.concurrency.annotations.RequiresReadLock

/** One generation request for the URL targets that share schemes and authorities, in the order of the targets. */
@RequiresReadLock
internal fun Project.getGenerationRequestsFromUrlTargetInfos(urlTargetInfos: List<UrlTargetInfo>): MaybeHttpRequestUrlsGenerationRequest =
  urlTargetInfos.groupBy { it.schemes to it.authorities }
    .map { (hosts, targets) -> createGenerationRequest(this, hosts.first, hosts.second, targets.map { it.toUrlPathInfo() }) }
    .toMaybeGenerationRequests()

/** Whether a template is running in the editor. */
internal val Editor.hasTemplates: Boolean get() = TemplateManagerImpl.getTemplateState(this) != null
