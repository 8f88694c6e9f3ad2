package com.intellij.httpClient.http.request.psi;

import com.intellij.psi.PsiElement;

/**
 * Every composite element of an HTTP request file.
 */
public interface HttpRequestCompositeElement extends PsiElement {
}
