package com.intellij.httpClient.http.request.psi;

public interface HttpFilePath extends HttpRequestCompositeElement {}
