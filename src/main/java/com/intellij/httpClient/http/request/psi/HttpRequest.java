package com.intellij.httpClient.http.request.psi;

import com.intellij.httpClient.http.request.HttpRequestVariableSubstitutor;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One request: method, target, headers, body, handlers and output file, each null when absent.
 */
public interface HttpRequest extends HttpRequestContentDescriptor {
  @NotNull
  List<HttpDifferenceFile> getDifferenceFileList();

  @NotNull
  List<HttpHeaderField> getHeaderFieldList();

  @Nullable
  HttpMethod getMethod();

  @Nullable
  HttpOutputFile getOutputFile();

  @Nullable
  HttpPreRequestHandler getPreRequestHandler();

  @Nullable
  HttpRequestBody getRequestBody();

  @Nullable
  HttpRequestTarget getRequestTarget();

  @Nullable
  HttpResponseHandler getResponseHandler();

  /**
   * The request's method; GET when the request line has none.
   */
  @NotNull String getHttpMethod();

  @Nullable String getHttpUrl(@NotNull HttpRequestVariableSubstitutor substitutor);

  /**
   * The scheme written in the request target (http, https, ws, ...); null when the target names none.
   */
  default @Nullable String getScheme() {
    // A missing target or scheme gives null rather than failing.
    HttpRequestTarget target = getRequestTarget();
    HttpScheme scheme = target == null ? null : target.getScheme();
    return scheme == null ? null : scheme.getText().replace("://", "");
  }
}
