/*
 * Converts HTTP requests in both directions between request-file text and request objects.
 * toPsiHttpRequest turns a RestClientRequest into text in a fixed order: doc-comment tags, the
 * method line with its query, headers (deduplicated against the headers actually sent), optional
 * cookies, one kind of body, a response-file line and a "###" separator. convertFromHttpRequest
 * walks a parsed HttpRequest under a read lock and feeds a generic RequestBuilder: method, URL and
 * query (via putUrlToBuilder), headers, body (via buildBody), config from doc-comment tags,
 * credentials, SSL settings and output file. Variable references in bodies and input files are
 * replaced through fillVariables. Input-file paths go through resolveFileUrl and loadFileContent,
 * and temporary files are written when substituted content differs or the source sits inside a
 * jar. Substitution, path and I/O failures surface as HttpRequestValidationException.
 */
package com.intellij.httpClient.http.request;

import com.intellij.httpClient.converters.RequestBuilder;
import com.intellij.httpClient.execution.HttpClientExecutorBundle;
import com.intellij.httpClient.execution.HttpRequestConfig;
import com.intellij.httpClient.execution.RestClientFormBodyPart;
import com.intellij.httpClient.execution.RestClientRequest;
import com.intellij.httpClient.execution.RestClientRequestBuilder;
import com.intellij.httpClient.execution.auth.HttpRequestAuthCredentials;
import com.intellij.httpClient.execution.impl.HttpRequestHandlerHelper;
import com.intellij.httpClient.http.request.documentation.comments.psi.HttpDocComment;
import com.intellij.httpClient.http.request.documentation.comments.psi.HttpDocConnectionTimeoutTag;
import com.intellij.httpClient.http.request.documentation.comments.psi.HttpDocNoCookieJarTag;
import com.intellij.httpClient.http.request.documentation.comments.psi.HttpDocNoLogResponseTag;
import com.intellij.httpClient.http.request.documentation.comments.psi.HttpDocNoRedirectTag;
import com.intellij.httpClient.http.request.documentation.comments.psi.HttpDocSocketTimeoutTag;
import com.intellij.httpClient.http.request.documentation.comments.psi.HttpDocTimeoutTag;
import com.intellij.httpClient.http.request.documentation.comments.psi.HttpDocUseOsCredentialsTag;
import com.intellij.httpClient.http.request.lexer.HttpClientExtensionLexemesDefaultManager;
import com.intellij.httpClient.http.request.psi.HttpFilePath;
import com.intellij.httpClient.http.request.psi.HttpFormUrlencodedBody;
import com.intellij.httpClient.http.request.psi.HttpHeaderField;
import com.intellij.httpClient.http.request.psi.HttpHeaderFieldValue;
import com.intellij.httpClient.http.request.psi.HttpInputFile;
import com.intellij.httpClient.http.request.psi.HttpMessageBody;
import com.intellij.httpClient.http.request.psi.HttpMultipartField;
import com.intellij.httpClient.http.request.psi.HttpMultipartMessage;
import com.intellij.httpClient.http.request.psi.HttpOutputFile;
import com.intellij.httpClient.http.request.psi.HttpOutputFilePath;
import com.intellij.httpClient.http.request.psi.HttpQuery;
import com.intellij.httpClient.http.request.psi.HttpQueryParameter;
import com.intellij.httpClient.http.request.psi.HttpRequest;
import com.intellij.httpClient.http.request.psi.HttpRequestBody;
import com.intellij.httpClient.http.request.psi.HttpRequestContentDescriptor;
import com.intellij.httpClient.http.request.psi.HttpRequestMessage;
import com.intellij.httpClient.http.request.psi.HttpRequestMessagesGroup;
import com.intellij.httpClient.http.request.psi.HttpRequestTarget;
import com.intellij.httpClient.http.request.psi.HttpVariableBase;
import com.intellij.httpClient.http.request.psi.impl.HttpRequestContentDescriptorImpl;
import com.intellij.httpClient.http.request.run.HttpRequestExecutionHelperService;
import com.intellij.httpClient.http.request.run.HttpRequestValidationException;
import com.intellij.httpClient.http.request.substitution.HttpRequestVariableSessionSubstitutorImpl;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.io.FileUtilRt;
import com.intellij.openapi.util.io.OSAgnosticPathUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.util.LineSeparator;
import com.intellij.util.PathUtil;
import com.intellij.util.concurrency.ThreadingAssertions;
import com.intellij.util.concurrency.annotations.RequiresReadLock;
import com.intellij.util.containers.ContainerUtil;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class HttpRequestPsiConverter {
  /**
   * Name prefix for temporary files written for multipart text fields and for jar entries;
   * createTempFile adds the extension suffix itself.
   */
  private static final String DEFAULT_TMP_INPUT_FILE_NAME = "http_request_input_file";

  /**
   * Marker put before each input file path in generated text, giving lines such as "<
   * /tmp/a.json".
   */
  private static final String INPUT_SIGN = "< ";

  private static final String REQUEST_SEPARATOR = "###";

  /**
   * Text placed between consecutive requests; toPsiHttpRequest appends it, framed by blank lines,
   * after every request it writes.
   */
  public static @NotNull String getSeparator() {
    return REQUEST_SEPARATOR;
  }

  /**
   * Shorthand that writes no response-file line and no cookies.
   */
  public static @NotNull String toPsiHttpRequest(final @NotNull RestClientRequest request) {
    return toPsiHttpRequest(request, null);
  }

  /**
   * Delegates with addCookies false, so biscuits are never written as a Cookie header from this
   * overload.
   */
  public static @NotNull String toPsiHttpRequest(final @NotNull RestClientRequest request, final @Nullable String responseFileName) {
    return toPsiHttpRequest(request, responseFileName, false);
  }

  public static @NotNull String toPsiHttpRequest(final @NotNull RestClientRequest request, final @Nullable String responseFileName,
                                                 final boolean addCookies) {
    final StringBuilder builder = new StringBuilder();
    appendDocComment(builder, request.config);
    // Empty credentials are written as the @use-os-credentials tag, which convertFromHttpRequest
    // reads back as withEmptyCredentials.
    if (request.isEmptyCredentials()) {
      builder.append("# ").append("@use-os-credentials").append("\n");
    }
    // A null method becomes an empty string, so the line then starts with the space.
    builder.append(StringUtil.notNullize(request.httpMethod));
    builder.append(" ");
    builder.append(request.getURL());

    // Parameters are written as raw key=value pairs joined by "&", with no URL encoding, and only
    // when enabled and non-empty.
    if (request.parametersEnabled && !request.parameters.isEmpty()) {
      builder.append("?");
      builder.append(StringUtil.join(request.parameters, parameter -> parameter.getKey() + "=" + parameter.getValue(), "&"));
    }

    // Holds lower-cased names already written so the actually sent headers do not repeat them;
    // "host" is seeded so a sent Host header is never copied.
    final HashSet<String> alreadyAddedHeaders = new HashSet<>();
    alreadyAddedHeaders.add("host");
    // An Authorization header is written only for a non-empty scheme with username/password
    // credentials. The scheme is lower-cased then capitalized, so "BASIC" becomes "Basic",
    // followed by the user name and password separated by a space.
    if (request.authData != null) {
      final String scheme = request.authData.getScope().getSchemeName();
      final HttpRequestAuthCredentials credentials = request.authData.getAuthCredentials();
      if (StringUtil.isNotEmpty(scheme) && credentials instanceof HttpRequestAuthCredentials.UsernamePassword username) {
        builder.append("\n");
        builder.append("Authorization").append(": ");
        builder.append(StringUtil.capitalize(StringUtil.toLowerCase(scheme))).append(" ");
        builder.append(username.getUserName()).append(" ").append(username.getPassword());
        alreadyAddedHeaders.add("Authorization".toLowerCase(Locale.ROOT));
      }
    }
    // Explicit headers are written as given; the dedup set only filters the sent headers below,
    // not these.
    if (!request.headers.isEmpty()) {
      builder.append("\n");
      builder.append(StringUtil.join(request.headers, pair -> pair.getKey() + ": " + pair.getValue(), "\n"));
    }
    // Explicit header names are registered here, just before filtering. A sent header whose name
    // matches case-insensitively, e.g. "content-type" against "Content-Type", is dropped.
    if (!request.getActualSentHeaders().isEmpty()) {
      request.headers.forEach(keyValuePair -> alreadyAddedHeaders.add(keyValuePair.getKey().toLowerCase(Locale.ROOT)));
      final List<RestClientRequest.KeyValuePair> newHeaders =
        ContainerUtil.filter(request.getActualSentHeaders(), header -> !alreadyAddedHeaders.contains(header.getKey().toLowerCase(Locale.ROOT)));
      if (!newHeaders.isEmpty()) {
        builder.append("\n");
        builder.append(StringUtil.join(newHeaders, pair -> pair.getKey() + ": " + pair.getValue(), "\n"));
      }
    }
    // Cookies go on one line only when asked for, e.g. "Cookie: a=1; b=2".
    if (addCookies && !request.biscuits.isEmpty()) {
      builder.append("\n");
      builder.append("Cookie: ");
      builder.append(StringUtil.join(request.biscuits, biscuit -> biscuit.getName() + "=" + biscuit.getValue(), "; "));
    }
    // The body branches exclude each other: multipart first, then input files, then text, and only
    // the first that applies is written. Each part follows a "--boundary" line and the body ends
    // with "--boundary--".
    if (request.isFileUpload && !request.formBodyPart.isEmpty()) {
      builder.append("\n\n");
      for (RestClientFormBodyPart restClientFormBodyPart : request.formBodyPart) {
        builder.append("--").append(request.multipartBoundary);
        builder.append("\n").append(restClientFormBodyPart.toPsiRepresentation()).append("\n");
      }
      builder.append("--").append(request.multipartBoundary).append("--");
    }
    else if (request.haveFileToSend && !request.files.isEmpty()) {
      // Each file to send becomes its own "< path" line.
      final String inputFiles =
        request.files.stream().map(file -> INPUT_SIGN + file.getPath()).collect(Collectors.joining("\n"));
      builder.append("\n\n");
      builder.append(inputFiles);
    }
    else if (request.haveTextToSend && StringUtil.isNotEmpty(request.textToSend)) {
      builder.append("\n\n");
      builder.append(StringUtil.convertLineSeparators(request.textToSend));
    }

    // A "<> name" line records where the response is to be stored.
    if (StringUtil.isNotEmpty(responseFileName)) {
      builder.append("\n\n");
      builder.append("<> ").append(responseFileName);
    }

    // Each request ends with a blank line, the separator and another blank line, so outputs can be
    // concatenated.
    builder.append("\n\n").append(getSeparator()).append("\n\n");
    return builder.toString();
  }

  /**
   * Writes a tag line only for a setting that is turned off, so a config with all three on adds
   * nothing; these match the tags toRequestConfig checks. Timeouts are not written.
   */
  public static void appendDocComment(@NotNull StringBuilder builder, @NotNull HttpRequestConfig config) {
    if (!config.isFollowRedirects()) {
      builder.append("# ").append("@no-redirect").append("\n");
    }
    if (!config.isLogResponse()) {
      builder.append("# ").append("@no-log").append("\n");
    }
    if (!config.isSaveCookies()) {
      builder.append("# ").append("@no-cookie-jar").append("\n");
    }
  }

  /**
   * Builds a RestClientRequest from the PSI. When the helper service exists it then loads stored
   * cookies for the project into the result, and finally Cookie headers are converted into
   * biscuits.
   */
  @RequiresReadLock
  public static @NotNull RestClientRequest toRestClientRequest(final @NotNull HttpRequest httpRequest,
                                                               final @NotNull HttpRequestVariableSubstitutor substitutor)
    throws HttpRequestValidationException {
    ThreadingAssertions.softAssertReadAccess();
    RestClientRequest result = convertFromHttpRequest(httpRequest, substitutor, new RestClientRequestBuilder());
    HttpRequestExecutionHelperService service = HttpRequestExecutionHelperService.getInstance();
    if(service != null) {
      service.loadCookieToRequest(httpRequest.getProject(), result);
    }
    HttpRequestHandlerHelper.convertCookieHeadersToBiscuits(result);
    return result;
  }

  /**
   * The builder is generic so one PSI walk can produce different request types. Steps run in
   * order: method, URL, headers, body, config, credentials, SSL, output file, then build. An
   * invalid variable in any step is rethrown as a validation exception with the same message.
   */
  @SuppressWarnings("UnusedReturnValue")
  @RequiresReadLock
  public static <T, R extends RequestBuilder.RequestFormBodyPart> @NotNull T convertFromHttpRequest(final @NotNull HttpRequest httpRequest,
                                                                                                   final @NotNull HttpRequestVariableSubstitutor substitutor,
                                                                                                   final @NotNull RequestBuilder<T, R> builder)
    throws HttpRequestValidationException {
    ThreadingAssertions.softAssertReadAccess();
    try {
      builder.withMethod(httpRequest.getHttpMethod());
      putUrlToBuilder(httpRequest, substitutor, builder);
      for (HttpHeaderField headerField : httpRequest.getHeaderFieldList()) {
        final String headerName = headerField.getHeaderFieldName().getText();
        // The preprocessor is chosen from the header name, so handling can differ per header.
        HttpHeaderFieldPreprocessor.create(headerName).addHeader(builder, headerField, substitutor);
      }
      buildBody(httpRequest, substitutor, builder);
      builder.withConfig(toRequestConfig(httpRequest));

      final HttpDocComment docComment = HttpRequestPsiUtils.findDocComment(httpRequest);
      final boolean useOsCredentials = docComment != null &&
                                       ContainerUtil.exists(docComment.getTags(), tag -> tag instanceof HttpDocUseOsCredentialsTag);
      // Reads back the tag that toPsiHttpRequest writes for empty credentials.
      if (useOsCredentials) {
        builder.withEmptyCredentials();
      }
      // SSL settings come only from a session substitutor; requireNonNull throws if that
      // substitutor has no environment.
      if (substitutor instanceof HttpRequestVariableSessionSubstitutorImpl httpRequestVariableSubstitutor) {
        builder.withSslConfiguration(Objects.requireNonNull(httpRequestVariableSubstitutor.getEnvironment()).getSslConfiguration());
      }

      // The output path is passed only when the output-file element has a path, together with its
      // force flag.
      final HttpOutputFile outputFile = httpRequest.getOutputFile();
      if (outputFile != null) {
        final HttpOutputFilePath filePath = outputFile.getOutputFilePath();
        if (filePath != null) {
          builder.withUserDefinedOutputFilePath(filePath.getPresentablePath(substitutor), outputFile.isForce());
        }
      }
      return builder.build();
    } catch (final HttpRequestVariableSubstitutor.InvalidVariableException e) {
      throw new HttpRequestValidationException(e.getMessage());
    }
  }

  /**
   * Fails before touching the builder when the substituted URL is null or empty. A protocol is set
   * only for the three texts getProtocolValue knows. Query parameters are added through a callback
   * on the builder.
   */
  @RequiresReadLock
  public static <T, R extends RequestBuilder.RequestFormBodyPart> void putUrlToBuilder(final @NotNull HttpRequest httpRequest,
                                                                                       final @NotNull HttpRequestVariableSubstitutor substitutor,
                                                                                       final @NotNull RequestBuilder<T, R> builder)
    throws HttpRequestValidationException {
    ThreadingAssertions.softAssertReadAccess();
    final HttpRequestTarget target = httpRequest.getRequestTarget();

    final @NlsSafe String url = httpRequest.getHttpUrl(substitutor);
    if (StringUtil.isEmpty(url)) {
      throw new HttpRequestValidationException(HttpClientExecutorBundle.message("rest.client.request.url.is.invalid"));
    }
    builder.withUrl(url);

    final RequestBuilder.HttpProtocol protocol =
      HttpRequestPsiConverter.getProtocolValue(HttpRequestPsiUtils.getProtocol(httpRequest));
    if (protocol != null) {
      builder.withProtocol(protocol);
    }

    final HttpQuery query = target != null ? target.getQuery() : null;
    if (query != null) {
      builder.withQueryParameters(queryBuilder -> {
        HttpVariableBase singleVariable = query.getSingleVariable();
        HttpQuery resultQuery = query;
        // When the whole query is a single variable, its substituted value is parsed again as a
        // query, so "?{{q}}" with q = "a=1&b=2" yields two parameters.
        if (singleVariable != null) {
          String queryString = substitutor.getValue(singleVariable);
          resultQuery = HttpRequestPsiFactory.createHttpQuery(query.getProject(), queryString);
        }
        for (HttpQueryParameter parameter : resultQuery.getQueryParameterList()) {
          String key = parameter.getKey(substitutor);
          String value = parameter.getValue(substitutor);
          // An empty key rejects the whole request with the parameter's text in the message; a
          // null value is sent as an empty string.
          if (StringUtil.isNotEmpty(key)) {
            queryBuilder.addQueryParameter(key, StringUtil.notNullize(value));
          }
          else {
            throw new HttpRequestValidationException(HttpClientExecutorBundle.message("rest.client.request.query.is.invalid", parameter.getText()));
          }
        }
      });
    }
  }

  /**
   * Chooses the body kind by PSI type; a null body or any other type adds nothing to the builder.
   */
  public static <T, R extends RequestBuilder.RequestFormBodyPart> void buildBody(final @NotNull HttpRequest httpRequest,
                                                                                 final @NotNull HttpRequestVariableSubstitutor substitutor,
                                                                                 final @NotNull RequestBuilder<T, R> builder)
    throws HttpRequestValidationException {
    final HttpRequestBody requestBody = httpRequest.getRequestBody();
    if (requestBody instanceof HttpRequestMessagesGroup messageGroup) {
      List<HttpRequestMessage> requestMessages = messageGroup.getRequestMessageList();
      if (!requestMessages.isEmpty()) {
        // Only a lone input file is sent as a file. Anything else, e.g. [text, file] or two files,
        // is joined into one text body.
        final boolean isTextToSend =
          requestMessages.size() != 1 || !(requestMessages.get(0) instanceof HttpInputFile);
        if (isTextToSend) {
          builder.withTextToSend(getTextToSend(httpRequest.getContainingFile(), requestMessages, substitutor));
        }
        else {
          builder.withFileToSend(getFileToSend((HttpInputFile)requestMessages.get(0), substitutor));
        }
      }
    }
    else if (requestBody instanceof HttpMultipartMessage messageGroup) {
      // The boundary is taken from the Content-Type header and may be null. Parts are numbered by
      // position so unnamed parts get index names.
      builder.withMultipartBody(getMultipartBoundary(httpRequest), formBodyBuilder -> {
        List<HttpMultipartField> fields = messageGroup.getMultipartFieldList();
        for (int i = 0; i < fields.size(); i++) {
          HttpMultipartField field = fields.get(i);
          R bodyPart = newBodyPartBuilder(field, substitutor, i, formBodyBuilder);
          // Part headers are substituted and added after the part is created.
          for (HttpHeaderField header : field.getHeaderFieldList()) {
            bodyPart.addHeader(header.getName(), header.getValue(substitutor));
          }
          formBodyBuilder.addFormBodyPart(bodyPart);
        }
      });
    } else if (requestBody instanceof HttpFormUrlencodedBody messageGroup) {
      // URL-encoded bodies are sent as joined text.
      builder.withTextToSend(getTextToSend(messageGroup, substitutor));
    }
  }

  /**
   * Joins substituted key=value pairs with "&" without encoding; a null value leaves "key=", so
   * a=1 and a valueless b give "a=1&b=".
   */
  private static @NotNull String getTextToSend(@NotNull HttpFormUrlencodedBody body, @NotNull HttpRequestVariableSubstitutor substitutor) {
    return body.getFormUrlencodedParameterList().stream().map(parameter -> {
      String parameterText = parameter.getKey(substitutor) + "=";
      String value = parameter.getValue(substitutor);
      if (value != null) {
        parameterText += value;
      }
      return parameterText;
    }).collect(Collectors.joining("&"));
  }

  public static boolean shouldSaveCookie(@NotNull HttpRequest httpRequest) {
    final HttpDocComment docComment = HttpRequestPsiUtils.findDocComment(httpRequest);
    final boolean followRedirects =
      HttpClientExtensionLexemesDefaultManager.getMethods().contains(httpRequest.getHttpMethod()) &&
      (docComment == null || ContainerUtil.filterIsInstance(docComment.getTags(), HttpDocNoCookieJarTag.class).isEmpty());
    return followRedirects;
  }

  /**
   * Each flag is on unless its tag is present; followRedirects and saveCookies also need a method
   * from the known list. Timeouts stay null without tags, only the first tag of each kind counts,
   * and an invalid duration becomes a validation exception.
   */
  private static @NotNull HttpRequestConfig toRequestConfig(final @NotNull HttpRequest httpRequest) throws HttpRequestValidationException {
    Integer socketTimeoutMillis = null;
    Integer connectionTimeoutMillis = null;
    final HttpDocComment docComment = HttpRequestPsiUtils.findDocComment(httpRequest);
    final boolean followRedirects =
      HttpClientExtensionLexemesDefaultManager.getMethods().contains(httpRequest.getHttpMethod()) &&
      (docComment == null || ContainerUtil.filterIsInstance(docComment.getTags(), HttpDocNoRedirectTag.class).isEmpty());
    final boolean logResponse = docComment == null || ContainerUtil.filterIsInstance(docComment.getTags(), HttpDocNoLogResponseTag.class).isEmpty();
    final boolean saveCookies =
      HttpClientExtensionLexemesDefaultManager.getMethods().contains(httpRequest.getHttpMethod()) &&
      (docComment == null || ContainerUtil.filterIsInstance(docComment.getTags(), HttpDocNoCookieJarTag.class).isEmpty());
    if (docComment != null) {
      final HttpDocSocketTimeoutTag responseTimeoutTag =
        ContainerUtil.getFirstItem(ContainerUtil.filterIsInstance(docComment.getTags(), HttpDocSocketTimeoutTag.class));
      if (responseTimeoutTag != null) {
        try {
          socketTimeoutMillis = responseTimeoutTag.getDurationInMillis();
        }
        catch (HttpDocTimeoutTag.InvalidDurationException e) {
          throw new HttpRequestValidationException(HttpClientExecutorBundle.message("http.client.request.read.timeout.error", e.getMessage()));
        }
      }

      final HttpDocConnectionTimeoutTag connectionTimeoutTag =
        ContainerUtil.getFirstItem(ContainerUtil.filterIsInstance(docComment.getTags(), HttpDocConnectionTimeoutTag.class));

      if (connectionTimeoutTag != null) {
        try {
          connectionTimeoutMillis = connectionTimeoutTag.getDurationInMillis();
        }
        catch (HttpDocTimeoutTag.InvalidDurationException e) {
          throw new HttpRequestValidationException(
            HttpClientExecutorBundle.message("http.client.request.connection.timeout.error", e.getMessage()));
        }
      }
    }
    return new HttpRequestConfig(followRedirects, logResponse, saveCookies, socketTimeoutMillis, connectionTimeoutMillis);
  }

  /**
   * Null when the Content-Type header, its value or the boundary option is missing.
   */
  private static @Nullable String getMultipartBoundary(@NotNull HttpRequest httpRequest) {
    final HttpHeaderField headerField = httpRequest.getHeaderField("Content-Type");
    if (headerField != null) {
      final HttpHeaderFieldValue contentType = headerField.getHeaderFieldValue();
      return contentType != null ? contentType.getHeaderFieldOption("boundary") : null;
    }
    return null;
  }

  /**
   * The part name is the name option, or the part index when missing or empty, so the third
   * unnamed part is "2". A non-empty filename option makes a file part; otherwise the field's
   * messages become a text part.
   */
  public static <R extends RequestBuilder.RequestFormBodyPart> @NotNull R newBodyPartBuilder(@NotNull HttpMultipartField field,
                                                                                             @NotNull HttpRequestVariableSubstitutor substitutor,
                                                                                             int partIndex,
                                                                                             @NotNull RequestBuilder.MultipartBodyBuilder<R> builderFactory)
    throws HttpRequestValidationException {
    final HttpHeaderFieldValue fieldDescription = field.getMultipartFieldDescription();
    @NonNls String name = fieldDescription != null ? fieldDescription.getHeaderFieldOption("name") : String.valueOf(partIndex);
    if (StringUtil.isEmpty(name)) {
      name = String.valueOf(partIndex);
    }

    @NonNls final String filename = fieldDescription != null ? fieldDescription.getHeaderFieldOption("filename") : null;
    if (StringUtil.isNotEmpty(filename)) {
      File fileToSend = getFileToUpload(field, filename, substitutor);
      return builderFactory.createPartForFile(name, filename, fileToSend, getContentType(field, substitutor));
    }
    else {
      String textToSend = getTextToSend(field.getContainingFile(), field.getRequestMessages(), substitutor);
      return builderFactory.createPartForString(name, textToSend, getContentType(field, substitutor));
    }
  }

  /**
   * Content type and MIME type come from the descriptor and its Content-Type header; the charset
   * is the substituted Accept-Charset header value, or null.
   */
  private static @NotNull RequestBuilder.ContentTypeInfo getContentType(@NotNull HttpRequestContentDescriptor descriptor,
                                                                        @NotNull HttpRequestVariableSubstitutor substitutor) {
    final List<HttpHeaderField> fields = descriptor.getHeaderFieldList();
    final Pair<String, String> contentTypeAndMime = parseContentTypeAndMime(descriptor, fields, substitutor);
    final HttpHeaderField charsetTypeHeader = HttpRequestContentDescriptorImpl.getHeaderField(fields, "Accept-Charset");
    final @NlsSafe String charset = charsetTypeHeader != null ? charsetTypeHeader.getValue(substitutor) : null;
    return new RequestBuilder.ContentTypeInfo(contentTypeAndMime.first, contentTypeAndMime.second, charset);
  }

  /**
   * Without a Content-Type header both values are null. Otherwise the content type is lower-cased
   * and the MIME type kept only when non-empty.
   */
  private static @NotNull Pair<String, String> parseContentTypeAndMime(@NotNull HttpRequestContentDescriptor descriptor, @NotNull List<HttpHeaderField> fields,
                                                                       @NotNull HttpRequestVariableSubstitutor substitutor) {
    final HttpHeaderField contentTypeHeader = HttpRequestContentDescriptorImpl.getHeaderField(fields, "Content-Type");
    final String mimeType = descriptor.getMimeType();

    if (contentTypeHeader != null) {
      final @NlsSafe String contentType = contentTypeHeader.getValue(substitutor);
      return Pair.create(StringUtil.toLowerCase(contentType), StringUtil.isNotEmpty(mimeType) ? mimeType : null);
    }
    return Pair.create(null, null);
  }

  /**
   * A lone input file is resolved as in buildBody. Other content is joined and written to a
   * temporary .txt file; an I/O failure names the upload's filename in the message.
   */
  private static @NotNull File getFileToUpload(@NotNull HttpMultipartField field, @NotNull String fieldName,
                                               @Nullable HttpRequestVariableSubstitutor substitutor)
    throws HttpRequestValidationException {
    final List<HttpRequestMessage> messages = field.getRequestMessages();
    File result = null;
    if (messages.size() == 1 && messages.get(0) instanceof HttpInputFile) {
      result = getFileToSend((HttpInputFile)messages.get(0), substitutor);
    }
    else {
      try {
        File tempFile = FileUtil.createTempFile(DEFAULT_TMP_INPUT_FILE_NAME, ".txt");
        String textToSend = getTextToSend(field.getContainingFile(), messages, substitutor);
        FileUtil.writeToFile(tempFile, textToSend);
        result = tempFile;
      }
      catch (IOException e) {
        throw new HttpRequestValidationException(HttpClientExecutorBundle.message("rest.client.request.cannot.create.file", fieldName));
      }
    }
    return result;
  }

  /**
   * Uses the system line separator when there is no file or fewer than two messages, else the
   * file's own separator. Message bodies are substituted with keys tied to their element, input
   * files with keys tied to their URL. Other message types add no text but still get separators,
   * so three messages always get two separators.
   */
  private static @NotNull String getTextToSend(@Nullable PsiFile psiFile,
                                               @NotNull List<HttpRequestMessage> requestMessages,
                                               @Nullable HttpRequestVariableSubstitutor variableSubstitutor)
    throws HttpRequestValidationException {
    final String separator;
    if (psiFile == null || requestMessages.size() < 2) {
      separator = LineSeparator.getSystemLineSeparator().getSeparatorString();
    }
    else {
      VirtualFile virtualFile = psiFile.getVirtualFile();
      separator = FileDocumentManager.getInstance().getLineSeparator(virtualFile, psiFile.getProject());
    }

    StringBuilder builder = new StringBuilder();

    for (int i = 0; i < requestMessages.size(); i++) {
      HttpRequestMessage message = requestMessages.get(i);
      if (message instanceof HttpMessageBody) {
        builder.append(
          fillVariables(message.getText(), variableSubstitutor, message.getProject(),
                        HttpRequestVariableSubstitutionKey.insideElementKeyFactory(message))
        );
      }
      else if (message instanceof HttpInputFile body) {
        String url = resolveFileUrl(body);
        builder.append(
          fillVariables(loadFileContent(url), variableSubstitutor, message.getProject(),
                        HttpRequestVariableSubstitutionKey.insideExternalFileKeyFactory(url))
        );
      }
      if (i != requestMessages.size() - 1) {
        builder.append(separator);
      }
    }

    return builder.toString();
  }

  /**
   * Returns the text unchanged when there is no substitutor or no variable ranges. Otherwise
   * copies the text between ranges and replaces each range, so "id={{x}}" with x = 5 becomes
   * "id=5". Ranges must be ascending and non-overlapping, since startOffset only moves forward.
   */
  public static @NotNull String fillVariables(@NotNull String messageBody,
                                              @Nullable HttpRequestVariableSubstitutor variableSubstitutor,
                                              @NotNull Project project,
                                              @Nullable HttpRequestVariableSubstitutionKey.KeyFactory keyFactory) {
    if (variableSubstitutor != null) {
      List<TextRange> textRanges = HttpRequestPsiUtils.collectVariablesRangesInMessageBody(messageBody);
      if (!textRanges.isEmpty()) {
        StringBuilder builder = new StringBuilder(messageBody.length());
        int startOffset = 0;

        for (TextRange textRange : textRanges) {
          builder.append(messageBody, startOffset, textRange.getStartOffset());
          // Passes the inner expression and the whole range text; the key is shifted to the range
          // start so substitution knows the position.
          String resultValue = variableSubstitutor.getVariableValue(
            HttpRequestPsiUtils.getVariableExpressionRange(messageBody, textRange).substring(messageBody),
            textRange.substring(messageBody),
            project,
            keyFactory != null ? keyFactory.withOffset(textRange.getStartOffset()) : null
          );
          builder.append(resultValue);
          startOffset = textRange.getEndOffset();
        }
        builder.append(messageBody, startOffset, messageBody.length());
        return builder.toString();
      }
    }
    return messageBody;
  }

  /**
   * Without the helper service every file counts as text.
   */
  private static boolean isTextFile(@NotNull File file) {
    HttpRequestExecutionHelperService service = HttpRequestExecutionHelperService.getInstance();
    return service == null || service.isTextFile(file);
  }

  /**
   * Outside jars, text files are substituted, and a temporary copy with the same base name and
   * extension is made only when an extension exists and the content changed; otherwise the
   * original path is returned. Jar entries are always copied to a temporary .txt file, without
   * substitution.
   */
  private static @NotNull File getFileToSend(final @NotNull HttpInputFile body, HttpRequestVariableSubstitutor substitutor)
    throws HttpRequestValidationException {
    final String url = resolveFileUrl(body);
    if (!StringUtil.equals(VirtualFileManager.extractProtocol(url), "jar")) {
      final File file = new File(PathUtil.toSystemDependentName(VfsUtilCore.urlToPath(url)));
      if (isTextFile(file)) {
        final String content = loadFileContent(url);
        final String extension = PathUtil.getFileExtension(file.getName());
        final String contentWithSubstitutes = fillVariables(content, substitutor, body.getProject(),
                                                            HttpRequestVariableSubstitutionKey.insideExternalFileKeyFactory(url));

        if (extension != null && !StringUtil.equals(content, contentWithSubstitutes)) {
          return createTempFile(
            contentWithSubstitutes,
            extension,
            FileUtilRt.getNameWithoutExtension(file.getName())
          );
        }
      }
      // Unlike the check above, this path is not converted to the system-dependent form.
      return new File(VfsUtilCore.urlToPath(url));
    }
    else {
      // files inside jars are copied out to a temporary file
      return createTempFile(
        loadFileContent(url),
        "txt",
        DEFAULT_TMP_INPUT_FILE_NAME
      );
    }
  }

  /**
   * The file name is built from the given prefix and "." plus the extension; any I/O failure
   * becomes a validation exception.
   */
  @SuppressWarnings("SameParameterValue")
  private static @NotNull File createTempFile(@NotNull String content, @NotNull String extension, @NotNull String filename)
    throws HttpRequestValidationException {
    File content_file;
    try {
      content_file = FileUtil.createTempFile(filename, "." + extension);
      FileUtil.writeToFile(content_file, content);
    }
    catch (IOException e) {
      throw new HttpRequestValidationException(HttpClientExecutorBundle.message("rest.client.request.cannot.create.file.post"));
    }
    return content_file;
  }

  /**
   * Tries helper-service resolution first, then an absolute path turned into a URL. Otherwise it
   * fails, naming file and line when the document and virtual file are known, else only the path.
   */
  private static @NotNull String resolveFileUrl(@NotNull HttpInputFile body) throws HttpRequestValidationException {
    final HttpFilePath filePath = body.getFilePath();
    if(filePath == null) {
      throw new HttpRequestValidationException(HttpClientExecutorBundle.message("rest.client.request.file.path.is.empty"));
    }
    HttpRequestExecutionHelperService helperService = HttpRequestExecutionHelperService.getInstance();
    final PsiFile psiFile = helperService != null ? helperService.resolveFilePath(filePath) : null;
    if (psiFile != null) {
      return psiFile.getVirtualFile().getUrl();
    }
    final @NotNull String path = filePath.getPresentablePath();
    if (OSAgnosticPathUtil.isAbsolute(path)) {
      return VfsUtilCore.pathToUrl(path);
    }
    final Document document =
      PsiDocumentManager.getInstance(body.getProject()).getDocument(filePath.getContainingFile().getOriginalFile());
    final VirtualFile virtualFile = body.getContainingFile().getOriginalFile().getVirtualFile();
    if (document != null && virtualFile != null) {

      // Document line numbers start at zero, hence the +1 below.
      final int lineNumber = document.getLineNumber(filePath.getTextOffset());

      final @Nullable @NlsSafe String filePathName = virtualFile.getPresentableUrl();
      final String errorFilePath = filePathName + ":" + (lineNumber + 1);
      throw new HttpRequestValidationException(HttpClientExecutorBundle.message("rest.client.request.file.path.is.invalid", path, errorFilePath));
    }
    throw new HttpRequestValidationException(HttpClientExecutorBundle.message("rest.client.request.file.path.is.invalid.fallback", path));
  }

  /**
   * URLs with a protocol other than "file", e.g. jar entries, are read through the VFS. File URLs,
   * and URLs the VFS cannot find, are read from disk after conversion to a path. I/O failures
   * become validation exceptions.
   */
  private static @NotNull String loadFileContent(@NotNull String url) throws HttpRequestValidationException {
    try {
      final String protocol = VirtualFileManager.extractProtocol(url);
      if (!StringUtil.equals(protocol, "file")) {
        final VirtualFile virtualFile = VirtualFileManager.getInstance().findFileByUrl(url);
        if (virtualFile != null) {
          return VfsUtilCore.loadText(virtualFile);
        }
      }

      return FileUtil.loadFile(new File(PathUtil.toSystemDependentName(VfsUtilCore.urlToPath(url))));
    }
    catch (IOException e) {
      throw new HttpRequestValidationException(e.getMessage());
    }
  }

  /**
   * Matches the exact protocol text; any other text, including other casing, gives null and no
   * protocol is set.
   */
  public static RequestBuilder.@Nullable HttpProtocol getProtocolValue(@Nullable PsiElement protocol) {
    if (protocol == null) return null;
    return switch (protocol.getText()) {
      case "HTTP/1.1" -> RequestBuilder.HttpProtocol.HTTP_11;
      case "HTTP/2" -> RequestBuilder.HttpProtocol.HTTP_2;
      case "HTTP/2 (Prior Knowledge)" -> RequestBuilder.HttpProtocol.HTTP_2_PRIOR_KNOWLEDGE;
      default -> null;
    };
  }
}
