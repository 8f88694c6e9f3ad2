package com.intellij.httpClient.http.request.psi;

public interface HttpIncludeFilePath extends HttpRequestCompositeElement {
}
