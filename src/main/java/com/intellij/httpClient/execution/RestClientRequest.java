/*
 * Holds a request as mutable public fields that a builder fills and the engine reads. Flags mark
 * the body. haveTextToSend goes with textToSend, haveFileToSend with files, and isFileUpload with
 * formBodyPart and an optional boundary. The URL is kept whole, and its scheme is read off the
 * text before "://". The headers actually sent are stored apart from the requested ones. Cookies
 * carry an expiry, which -1 leaves open.
 */
package com.intellij.httpClient.execution;

import com.intellij.httpClient.converters.RequestBuilder;
import com.intellij.httpClient.execution.auth.HttpClientAuthData;
import com.intellij.httpClient.execution.common.CommonClientRequest;
import com.intellij.httpClient.execution.ssl.SslConfiguration;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * An HTTP request as the engine executes it. Filled by {@link RestClientRequestBuilder}.
 */
public class RestClientRequest implements CommonClientRequest {
  public String httpMethod = "GET";
  /**
   * Starts with true for all three flags of HttpRequestConfig, and isLogResponse reads one of
   * them.
   */
  public @NotNull HttpRequestConfig config = new HttpRequestConfig(true, true, true);
  /**
   * Stays null unless a protocol is set.
   */
  public @Nullable RequestBuilder.HttpProtocol protocol;
  public final List<KeyValuePair> headers = new ArrayList<>();
  public final List<KeyValuePair> parameters = new ArrayList<>();
  public boolean parametersEnabled = true;

  public boolean haveTextToSend;
  public String textToSend = "";
  public boolean haveFileToSend;
  /**
   * Each withFileToSend call appends one file, so several files can collect here.
   */
  public final List<File> files = new ArrayList<>();
  public boolean isFileUpload;
  public @Nullable String multipartBoundary;
  public final List<RestClientFormBodyPart> formBodyPart = new ArrayList<>();

  public @Nullable HttpClientAuthData authData;
  public @Nullable SslConfiguration sslConfiguration;
  /**
   * Cookies are kept in the order addBiscuit received them, and duplicates by name are not merged
   * here.
   */
  public final List<Biscuit> biscuits = new ArrayList<>();
  public @Nullable OutputFilePath outputFilePath;

  private String url = "";
  /**
   * Empty until setActualSentHeaders stores the list it is given, which is kept as passed rather
   * than copied.
   */
  private List<KeyValuePair> actualSentHeaders = new ArrayList<>();

  public boolean isEmptyCredentials() {
    // Compares by identity, so only the EMPTY_CREDENTIALS instance itself counts, which is the one
    // withEmptyCredentials sets.
    return authData == HttpClientAuthData.EMPTY_CREDENTIALS;
  }

  public String getURL() {
    return url;
  }

  @Override
  public String getHttpMethod() {
    return httpMethod;
  }

  /** The scheme of the URL (http, https, ...); null when the URL has none. */
  @Override
  public @Nullable String getScheme() {
    int index = url == null ? -1 : url.indexOf("://");
    return index < 0 ? null : url.substring(0, index);
  }

  public void setURL(String url) {
    this.url = url;
  }

  @Override
  public boolean isLogResponse() {
    return config.isLogResponse();
  }

  @Override
  public @Nullable OutputFilePath getOutputFilePath() {
    return outputFilePath;
  }

  public void addBiscuit(@NotNull Biscuit biscuit) {
    biscuits.add(biscuit);
  }

  /**
   * The headers as they went over the wire, the engine's defaults included.
   */
  public @NotNull List<KeyValuePair> getActualSentHeaders() {
    return actualSentHeaders;
  }

  public void setActualSentHeaders(@NotNull List<KeyValuePair> actualSentHeaders) {
    this.actualSentHeaders = actualSentHeaders;
  }

  public static class KeyValuePair {
    private final String key;
    private final String value;

    public KeyValuePair(String key, String value) {
      this.key = key;
      this.value = value;
    }

    public String getKey() {
      return key;
    }

    public String getValue() {
      return value;
    }

    @Override
    public String toString() {
      // Writes key=value; a null key or value prints as null.
      return key + "=" + value;
    }
  }

  /**
   * A cookie. {@code date} is the expiry in epoch milliseconds; -1 means the cookie does not expire.
   */
  public static class Biscuit {
    private String name;
    private String value;
    private String domain;
    private String path;
    private long date;

    public Biscuit(String name, String value, String domain, String path, long date) {
      this.name = name;
      this.value = value;
      this.domain = domain;
      this.path = path;
      this.date = date;
    }

    public String getName() {
      return name;
    }

    public String getValue() {
      return value;
    }

    public String getDomain() {
      return domain;
    }

    public void setDomain(String domain) {
      this.domain = domain;
    }

    public String getPath() {
      return path;
    }

    public void setPath(String path) {
      this.path = path;
    }

    public long getDate() {
      return date;
    }

    public void setDate(long date) {
      this.date = date;
    }

    /** Whether the cookie has expired at [now]; a cookie without a date (-1) never does. */
    public boolean isExpired(@NotNull Date now) {
      // A date equal to now counts as expired: date 1000 with now 1000 gives true.
      return date != -1 && date <= now.getTime();
    }

    @Override
    public String toString() {
      return name + "=" + value + "; domain=" + domain + "; path=" + path + "; date=" + date;
    }
  }
}
