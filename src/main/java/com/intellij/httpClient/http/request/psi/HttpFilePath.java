package com.intellij.httpClient.http.request.psi;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface HttpFilePath extends HttpRequestCompositeElement {}
