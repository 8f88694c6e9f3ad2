// Stand-in for the host IDE's reference from a URL path segment to its URL targets: only the members this code calls.
package com.intellij.microservices.url.references

import com.intellij.microservices.url.UrlTargetInfo

class UrlPathReference(val unifiedPomTarget: UrlPathReferenceUnifiedPomTarget?)

class UrlPathReferenceUnifiedPomTarget(val resolvedTargets: Collection<UrlTargetInfo>)
