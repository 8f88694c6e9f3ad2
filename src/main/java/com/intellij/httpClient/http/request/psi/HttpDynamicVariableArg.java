package com.intellij.httpClient.http.request.psi;

public interface HttpDynamicVariableArg extends HttpRequestCompositeElement {
}
