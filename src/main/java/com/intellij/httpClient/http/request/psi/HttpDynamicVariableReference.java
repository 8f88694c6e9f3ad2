package com.intellij.httpClient.http.request.psi;

public interface HttpDynamicVariableReference extends HttpRequestNamedReferenceElement {
}
