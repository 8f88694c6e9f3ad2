/*
 * Finds a JSON schema file for a request body injected into an HTTP request. It goes from the body
 * file to its request, then from the request target's last URL path reference to the resolved
 * targets, and asks each OasSpecificationProvider extension for a specification file. Any missing
 * step returns null.
 */
package com.intellij.httpClient.http.request.microservices

import com.intellij.microservices.oas.OasSpecificationProvider
import com.intellij.microservices.url.UrlConstants
import com.intellij.microservices.utils.getLastUrlPathReference
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiFile
import com.jetbrains.jsonSchema.extension.ContentAwareJsonSchemaFileProvider

internal class RestClientM8SJsonSchemaProvider : ContentAwareJsonSchemaFileProvider {

    override fun getSchemaFile(psiFile: PsiFile): VirtualFile? {
        val httpRequest = getHttpRequestByInjectedBodyFile(psiFile) ?: return null
        if (httpRequest.httpMethod !in UrlConstants.HTTP_METHODS) return null
        val requestTarget = httpRequest.requestTarget ?: return null
        val lastUrlPathReference = requestTarget.getLastUrlPathReference() ?: return null
        val unifiedPomTarget = lastUrlPathReference.unifiedPomTarget ?: return null
        // Both sequences are lazy, so lookup stops at the first target and provider that yield a
        // file.
        return unifiedPomTarget.resolvedTargets.asSequence()
            .flatMap { target -> OasSpecificationProvider.EP_NAME.lazySequence().mapNotNull { it.getOasSpecificationFile(target, emptyList()) } }
            .firstOrNull()
    }

}
