package com.intellij.httpClient.http.request.psi;

public interface HttpVariable extends HttpVariableBase {
}
