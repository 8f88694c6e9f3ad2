package com.intellij.httpClient.converters;

import com.intellij.httpClient.execution.HttpRequestConfig;
import com.intellij.httpClient.execution.auth.HttpClientAuthData;
import com.intellij.httpClient.execution.ssl.SslConfiguration;
import com.intellij.util.ThrowableConsumer;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.File;
import java.util.function.Function;

/**
 * The target of a request conversion: the converter calls the {@code withX} steps it has values for, then
 * {@link #build()}. Steps a target does not need are left as they are (no-ops).
 *
 * @param <T> what is built
 * @param <R> the multipart body part the target uses
 */
public interface RequestBuilder<T, R extends RequestBuilder.RequestFormBodyPart> {
  default void withUrl(@NotNull String url) { }

  default void withMethod(@NotNull String method) { }

  default void withProtocol(@NotNull HttpProtocol protocol) { }

  /**
   * The default never runs the initializer. A target without query support therefore sees none of
   * the parameters and none of the exceptions the initializer could throw.
   */
  default <E extends Throwable> void withQueryParameters(@NotNull ThrowableConsumer<QueryBuilder, E> queryInitializer) throws E { }

  default void withAuthData(@NotNull HttpClientAuthData data) { }

  default void withEmptyCredentials() { }

  /**
   * @param optionProvider gives the value of an option of the header value by the option's name (e.g. "boundary"),
   *                       or null
   */
  default void withHeader(@NotNull String name, @NotNull String value, @NotNull Function<String, String> optionProvider) { }

  default void withHeader(@NotNull String name, @NotNull String value) {
    // Without an option provider, every option lookup yields null, such as the boundary of a
    // multipart Content-Type.
    withHeader(name, value, option -> null);
  }

  default void withFileToSend(@NotNull File file) { }

  default void withTextToSend(@NotNull String text) { }

  /**
   * The default does not run the initializer, so no parts are created and nothing the initializer
   * could throw is thrown.
   */
  default <E extends Throwable> void withMultipartBody(@Nullable String multipartBoundary,
                                                       @NotNull ThrowableConsumer<? super MultipartBodyBuilder<R>, E> multipartInitializer)
    throws E { }

  default void withSslConfiguration(@Nullable SslConfiguration sslConfiguration) { }

  default void withUserDefinedOutputFilePath(@NotNull String filePath, boolean isForce) { }

  default void withConfig(@NotNull HttpRequestConfig config) { }

  /**
   * This is the only step without a default, so every target must implement it.
   */
  T build();

  enum HttpProtocol {
    HTTP_11, HTTP_2, HTTP_2_PRIOR_KNOWLEDGE
  }

  @FunctionalInterface
  interface QueryBuilder {
    void addQueryParameter(@NotNull String name, @NotNull String value);
  }

  /**
   * Creates the parts of a multipart body and collects them in order.
   */
  interface MultipartBodyBuilder<R extends RequestFormBodyPart> {
    @NotNull R createPartForFile(@NotNull String name, @NotNull String fileName, @NotNull File file, @NotNull ContentTypeInfo contentType);

    @NotNull R createPartForString(@NotNull String name, @NotNull String text, @NotNull ContentTypeInfo contentType);

    void addFormBodyPart(@NotNull R part);
  }

  interface RequestFormBodyPart {
    /**
     * A null value is left to the part: the curl part drops it, and the request part stores an
     * empty string.
     */
    void addHeader(@NotNull String name, @Nullable String value);
  }

  /**
   * The Content-Type value of a part as written, its MIME type, and the charset asked for, each possibly null.
   */
  record ContentTypeInfo(@Nullable String contentType, @Nullable String mimeType, @Nullable String charset) { }
}
