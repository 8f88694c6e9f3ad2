package com.intellij.httpClient.http.request.psi;

/**
 * A list of key-value parameters, such as a query.
 */
public interface HttpParametersList extends HttpRequestCompositeElement {
}
