/*
 * Resolves which named HTTP client environment a request file should run with and turns its JSON
 * definition into a variable, SSL and auth source. The project-wide stored default and a one-shot
 * "force stored" flag live in project properties, while per-file choices come from
 * HttpClientSelectedEnvironments; a "select before run" choice falls back to the stored default.
 * create looks the name up through HttpClientEnvironmentsProvider and builds either one
 * JSON-backed environment or a composite of a public and a private file. In the composite, private
 * values override public ones, SSL comes only from the private file, and auth config and tokens
 * are owned by the public file, keyed also by the private file when the auth config reads private
 * variables.
 */
package com.intellij.httpClient.http.request.environment.impl;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.intellij.httpClient.execution.RestClientBundle;
import com.intellij.httpClient.execution.ssl.SslConfiguration;
import com.intellij.httpClient.executor.util.PartialResult;
import com.intellij.httpClient.http.request.HttpRequestExecutionEnvironment;
import com.intellij.httpClient.http.request.HttpVariableNameInfo;
import com.intellij.httpClient.http.request.environment.HttpClientEnvironmentsProvider;
import com.intellij.httpClient.http.request.environment.HttpClientSelectedEnvironments;
import com.intellij.httpClient.http.request.environment.HttpRequestEnvironment;
import com.intellij.httpClient.http.request.environment.HttpRequestEnvironmentDistDetailsService;
import com.intellij.httpClient.http.request.environment.HttpRequestEnvironmentFileNames;
import com.intellij.httpClient.http.request.environment.HttpRequestEnvironmentSslConfigUtil;
import com.intellij.httpClient.http.request.environment.auth.AuthConfiguration;
import com.intellij.httpClient.http.request.environment.auth.HttpAuthAwareEnvironment;
import com.intellij.httpClient.http.request.environment.auth.HttpClientEnvironmentAuthConfigExtractor;
import com.intellij.httpClient.http.request.environment.auth.HttpClientEnvironmentAuthStorage;
import com.intellij.httpClient.http.request.environment.auth.HttpClientStoredAuthInfo;
import com.intellij.httpClient.http.request.psi.references.HttpClientJsonPsiUtilKt;
import com.intellij.httpClient.http.request.run.HttpClientJsonVariablesHelperKt;
import com.intellij.httpClient.http.request.run.HttpRequestValidationException;
import com.intellij.httpClient.http.request.substitution.HttpDynamicVariableProvider;
import com.intellij.httpClient.http.request.substitution.HttpDynamicVariableProviderKt;
import com.intellij.httpClient.http.request.substitution.HttpEnvironmentContextProviderKt;
import com.intellij.httpClient.http.request.variables.HttpClientEnvContext;
import com.intellij.httpClient.http.request.variables.HttpListVariableSubstitutionInfo;
import com.intellij.httpClient.http.request.variables.HttpSingleVariableSubstitutionInfo;
import com.intellij.httpClient.http.request.variables.HttpVariableSubstitutionInfo;
import com.intellij.ide.scratch.ScratchRootType;
import com.intellij.ide.util.PropertiesComponent;
import com.intellij.json.JsonUtil;
import com.intellij.json.psi.JsonBooleanLiteral;
import com.intellij.json.psi.JsonFile;
import com.intellij.json.psi.JsonLiteral;
import com.intellij.json.psi.JsonObject;
import com.intellij.json.psi.JsonStringLiteral;
import com.intellij.json.psi.JsonValue;
import com.intellij.openapi.project.DumbService;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.util.SmartList;
import com.intellij.util.concurrency.ThreadingAssertions;
import com.intellij.util.concurrency.annotations.RequiresReadLock;
import com.intellij.util.containers.ContainerUtil;

import java.util.List;
import java.util.function.Supplier;
import java.util.stream.Stream;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@ApiStatus.Internal
public class HttpRequestEnvironmentDistDetailsServiceImpl implements HttpRequestEnvironmentDistDetailsService {
  private static final String DEFAULT_EXECUTION_ENVIRONMENT = "rest.client.default.execution.environment";
  private static final String FORCE_DEFAULT_EXECUTION_ENVIRONMENT = "rest.client.force.default.execution.enironment";

  @Override
  public void setDefaultEnvName(@NotNull Project project, @Nullable String env) {
    PropertiesComponent.getInstance(project).setValue(DEFAULT_EXECUTION_ENVIRONMENT, env);
  }

  @Override
  public @Nullable String getDefaultEnvName(@NotNull Project project) {
    return PropertiesComponent.getInstance(project).getValue(DEFAULT_EXECUTION_ENVIRONMENT);
  }

  @Override
  public @Nullable String getDefaultEnvName(@NotNull Project project, @Nullable PsiFile contextFile) {
    if (contextFile == null || contextFile.getVirtualFile() == null) {
      return null;
    }
    String env = HttpClientSelectedEnvironments.getInstance(contextFile.getProject()).get(contextFile.getVirtualFile());
    return HttpClientSelectedEnvironments.isSelectBeforeRun(env) ? getDefaultEnvName(project) : env;
  }

  @Override
  public HttpRequestEnvironment getDefault(@NotNull Project project, @NotNull PsiFile contextFile) throws HttpRequestValidationException {
    if (contextFile.getVirtualFile() == null) {
      return HttpRequestEnvironment.empty();
    }
    String env = HttpClientSelectedEnvironments.getInstance(project).get(contextFile.getVirtualFile());
    return HttpClientSelectedEnvironments.isSelectBeforeRun(env) ? getStoredDefault(project, contextFile) :
           (env == null ? HttpRequestEnvironment.empty() : create(project, env, contextFile));
  }

  @Override
  public @Nullable HttpRequestEnvironment getStoredDefault(@NotNull Project project, @NotNull PsiFile contextFile) throws HttpRequestValidationException {
      // An unset or empty stored name yields null rather than an empty environment, so callers can
      // tell "no default" apart from "default chosen".
      String env = PropertiesComponent.getInstance(project).getValue(DEFAULT_EXECUTION_ENVIRONMENT);
      return StringUtil.isNotEmpty(env) ? create(project, env, contextFile) : null;
  }

  @Override
  public boolean isNextForcedToUseStored(@NotNull Project project) {
      // The flag is a persisted project property; PropertiesComponent.getBoolean reads an unset
      // key as false.
      return PropertiesComponent.getInstance(project).getBoolean(FORCE_DEFAULT_EXECUTION_ENVIRONMENT);
  }

  @Override
  public void clearForcingToUseStored(@NotNull Project project) {
    PropertiesComponent.getInstance(project).setValue(FORCE_DEFAULT_EXECUTION_ENVIRONMENT, false);
  }

  @Override
  public void forceNextUsingStored(@NotNull Project project) {
    PropertiesComponent.getInstance(project).setValue(FORCE_DEFAULT_EXECUTION_ENVIRONMENT, true);
  }

  @Override
  public boolean isDefaultEnvironmentValid(@NotNull Project project, @NotNull PsiFile contextFile) {
    String env = getEnvironmentForContext(project, contextFile);
    return StringUtil.isNotEmpty(env) && HttpClientEnvironmentsProvider.INSTANCE.getByName(contextFile, env) != null;
  }

  @Override
  public boolean isStoredDefaultEnvironmentValid(@NotNull Project project, @NotNull PsiFile contextFile) {
    // Passing null as the context makes getEnvironmentForContext return the stored project
    // default, but the lookup still uses contextFile to decide which environments are visible.
    String env = getEnvironmentForContext(project, null);
    return StringUtil.isNotEmpty(env) && HttpClientEnvironmentsProvider.INSTANCE.getByName(contextFile, env) != null;
}

  @Override
  public void clearDefaultIfInvalid(@NotNull Project project, @NotNull PsiFile contextFile) {
    // Validity is judged on the environment this file resolves to, while what gets cleared is the
    // project-wide stored default.
    if (!isDefaultEnvironmentValid(project, contextFile)) {
      PropertiesComponent.getInstance(project).setValue(DEFAULT_EXECUTION_ENVIRONMENT, null);
    }
  }

  @Override
  public HttpRequestEnvironment create(@NotNull Project project, @Nullable String env, @NotNull PsiFile contextFile)
    throws HttpRequestValidationException {
    // A null or empty name is not an error; it yields an empty environment.
    if (StringUtil.isNotEmpty(env)) {
      HttpClientEnvironmentsProvider.EnvironmentDescriptor descriptor = HttpClientEnvironmentsProvider.INSTANCE.getByName(contextFile, env);
      if (descriptor == null) {
        // When the full lookup fails, a separate message is used if the project is in dumb mode
        // and the fast lookup also finds nothing; every other miss gets the generic not-found
        // message with the environment name.
        if (DumbService.isDumb(project) && HttpClientEnvironmentsProvider.INSTANCE.getByNameFast$intellij_restClient(contextFile, env) == null) {
          throw new HttpRequestValidationException(RestClientBundle.message("rest.client.request.cannot.find.non.dumb.environment", env));
        }
        throw new HttpRequestValidationException(RestClientBundle.message("rest.client.request.cannot.find.environment", env));
      }
      return createComposite(project, env, descriptor);
    }
    return HttpRequestEnvironment.empty();
  }

  @RequiresReadLock
  public static @NotNull HttpRequestEnvironment createComposite(@NotNull Project project,
                                                                @NotNull String env,
                                                                @NotNull HttpClientEnvironmentsProvider.EnvironmentDescriptor descriptor) {
    // Only a soft assertion, so a call without read access is reported but not stopped; PSI of the
    // environment files is read below.
    ThreadingAssertions.softAssertReadAccess();
    if (descriptor.isSingle()) {
      return createEnv(project, env, descriptor.single());
    }
    // Both halves are built under the same name; either can be empty if its file lacks that
    // environment, and the composite still works by falling through to the other half.
    HttpRequestEnvironment publicEnv = createEnv(project, env, descriptor.getForcedPublicEnv());
    HttpRequestEnvironment privateEnv = createEnv(project, env, descriptor.getForcedPrivateEnvFile());
    return new HttpCompositeEnvironment(publicEnv, privateEnv);
  }

  private static @NotNull HttpRequestEnvironment createEnv(@NotNull Project project,
                                                           @NotNull String env,
                                                           @NotNull PsiFile file) {
    // Returns an empty environment when the file is not JSON, has no top-level object, or has no
    // object-valued property for env.
    JsonObject environment = findEnvironmentObjectInFile(env, file);
    if (environment != null) {
      // Privacy is decided by file name only; it selects which slot of the env context the values
      // go into and whether SSL and auth are handled here.
      boolean isPrivate = HttpRequestEnvironmentFileNames.isPrivateEnvFile(file.getName());
      VirtualFile vFile = file.getVirtualFile();
      // Private environments resolve relative paths against the file's directory and, for scratches, the project directory
      return new HttpRequestJsonEnvironment(environment, isPrivate, ScratchRootType.getInstance().containsFile(vFile),
                                            isPrivate ? () -> {
                                              // The supplier runs lazily on each call. Example: a
                                              // private file inside a scratch folder gives [parent
                                              // dir URL, project dir URL], and a normal project
                                              // file gives just [parent dir URL]; the project dir
                                              // is skipped when it cannot be guessed.
                                              List<String> values = new SmartList<>();
                                              values.add(vFile.getParent().getPresentableUrl());
                                              if (ScratchRootType.getInstance().containsFile(vFile)) {
                                                VirtualFile projectDir = ProjectUtil.guessProjectDir(project);
                                                String projectPath = projectDir != null ? projectDir.getPresentableUrl() : null;
                                                ContainerUtil.addIfNotNull(values, projectPath);
                                              }
                                              return values;
                                            } : null, env);
    }

    return HttpRequestEnvironment.empty();
  }

  /**
   * Null context returns the stored default. A file without a VirtualFile returns null without a
   * fallback, unlike the null-context case.
   */
  private static @Nullable String getEnvironmentForContext(@NotNull Project project, @Nullable PsiFile contextFile) {
    if (contextFile == null) {
      return PropertiesComponent.getInstance(project).getValue(DEFAULT_EXECUTION_ENVIRONMENT);
    }
    if (contextFile.getVirtualFile() != null) {
      String env = HttpClientSelectedEnvironments.getInstance(project).get(contextFile.getVirtualFile());
      if (HttpClientSelectedEnvironments.isSelectBeforeRun(env)) {
        return PropertiesComponent.getInstance(project).getValue(DEFAULT_EXECUTION_ENVIRONMENT);
      }
      return env;
    }
    return null;
  }

  /**
   * Example: for a file {"dev": {"host": "a"}} and env "dev" this returns the inner object; for
   * env "prod", for a non-object "dev" value or a non-JSON file it returns null.
   */
  public static @Nullable JsonObject findEnvironmentObjectInFile(@NotNull String env, @NotNull PsiFile file) {
    if (file instanceof JsonFile) {
      JsonValue value = ((JsonFile)file).getTopLevelValue();
      return value instanceof JsonObject ? JsonUtil.getPropertyValueOfType((JsonObject)value, env, JsonObject.class) : null;
    }
    return null;
  }

  /**
   * Pairs the public (application) and private environment built from two files for one name; the
   * name is taken from the public half.
   */
  private static class HttpCompositeEnvironment extends HttpRequestEnvironment implements HttpAuthAwareEnvironment, HttpRequestSyntheticAwareEnvironment {
    private final HttpRequestEnvironment myApplicationEnv;
    private final HttpRequestEnvironment myPrivateEnv;

    HttpCompositeEnvironment(@NotNull HttpRequestEnvironment applicationEnv,
                             @NotNull HttpRequestEnvironment privateEnv) {
      super(applicationEnv.getEnvironmentName());
      myApplicationEnv = applicationEnv;
      myPrivateEnv = privateEnv;
    }

    @Override
    public @Nullable String getVariableValue(@NotNull String name) {
      // Private wins: if private has token = "p" and public has token = "q", the result is "p";
      // public is consulted only when private gives null.
      String value = myPrivateEnv.getVariableValue(name);
      if (value != null) return value;
      return myApplicationEnv.getVariableValue(name);
    }

    @Override
    public @Nullable SslConfiguration getSslConfiguration() {
      // SSL settings are read only from the private half; the public JSON environment always
      // answers null here.
      return myPrivateEnv.getSslConfiguration();
    }

    @Override
    public @NotNull List<HttpRequestExecutionEnvironment.@NotNull VariableInfo> getAllVariables() {
      // With a JSON public half the list is public literals, then all private variables, then
      // stored auth tokens computed against this composite so that tokens keyed by the private
      // file are found.
      if (myApplicationEnv instanceof HttpRequestJsonEnvironment) {
        VirtualFile privateFile = null;
        HttpRequestJsonEnvironment jsonAppEnvironment = (HttpRequestJsonEnvironment)myApplicationEnv;
        if (myPrivateEnv instanceof HttpRequestJsonEnvironment) {
          HttpRequestJsonEnvironment jsonPrivateEnvironment = (HttpRequestJsonEnvironment)myPrivateEnv;
          privateFile = jsonPrivateEnvironment.getFile();
        }

        // privateFile stays null when the private half is not JSON, so only auth state stored
        // without a private-file key is listed.
        return ContainerUtil.concat(jsonAppEnvironment.getAllNonSyntheticVariables(),
                                    myPrivateEnv.getAllVariables(),
                                    jsonAppEnvironment.getStoredAuthAsSyntheticVariables(this, privateFile));
      }
      return ContainerUtil.concat(myApplicationEnv.getAllVariables(), myPrivateEnv.getAllVariables());
    }

    @Override
    public @NotNull HttpClientEnvContext getHttpClientEnvContext(@NotNull HttpClientEnvContext existingEnv, boolean validateVariables, @NotNull HttpDynamicVariableProvider dynamicVariableProvider) {
      // Each half puts its values into its own slot of the context it returns, so the public slot
      // of one and the private slot of the other are combined.
      ObjectNode env = myApplicationEnv.getHttpClientEnvContext(existingEnv, validateVariables, dynamicVariableProvider).getPublic();
      ObjectNode privateEnv = myPrivateEnv.getHttpClientEnvContext(existingEnv, validateVariables, dynamicVariableProvider).getPrivate();
      return new HttpClientEnvContext(env, privateEnv);
    }

    @Override
    public @Nullable HttpClientStoredAuthInfo getStoredAuth(@NotNull String id) {
      if (myApplicationEnv instanceof HttpRequestJsonEnvironment jsonAppEnvironment) {
        if (myPrivateEnv instanceof HttpRequestJsonEnvironment jsonPrivateEnvironment) {
          // The extraction result is discarded; it is called before isPrivateVariablesUsed is
          // read, so the private file is part of the storage key only when the auth config refers
          // to private variables.
          HttpClientEnvironmentAuthConfigExtractor extractor = jsonAppEnvironment.getConfigExtractor(id, this);
          extractor.extractConfiguration();
          VirtualFile usedPrivateFile = extractor.isPrivateVariablesUsed() ? jsonPrivateEnvironment.getFile() : null;
          return jsonAppEnvironment.authStorage().getAuthState(jsonAppEnvironment.getFile(), getEnvironmentName(), id, usedPrivateFile);
        }
        // Without a JSON private file, auth state is looked up with no private-file key.
        return jsonAppEnvironment.getStoredAuth(id);
      }
      return null;
    }

    @Override
    public @NotNull PartialResult.ConcreteResult<AuthConfiguration<?>, String> getConfig(@NotNull String id) {
      if (myApplicationEnv instanceof HttpRequestJsonEnvironment) {
        HttpRequestJsonEnvironment jsonEnvironment = (HttpRequestJsonEnvironment)myApplicationEnv;
        // Built against this composite, so auth config can resolve variables from both halves.
        return jsonEnvironment.getConfigExtractor(id, this).extractConfiguration();
      }
      return new PartialResult.Error<>("No config");
    }

    @Override
    public void storeAuth(@NotNull String id, @NotNull HttpClientStoredAuthInfo authInfo) {
      // Storing does nothing when the public half is not JSON; otherwise the key is chosen as in
      // getStoredAuth so store, read and delete use the same key.
      if (myApplicationEnv instanceof HttpRequestJsonEnvironment appJsonEnvironment) {
        if (myPrivateEnv instanceof HttpRequestJsonEnvironment jsonPrivateEnvironment) {
          HttpClientEnvironmentAuthConfigExtractor extractor = appJsonEnvironment.getConfigExtractor(id, this);
          extractor.extractConfiguration();
          VirtualFile privateFileUsed = extractor.isPrivateVariablesUsed() ? jsonPrivateEnvironment.getFile() : null;
          appJsonEnvironment.authStorage()
            .putAuthState(appJsonEnvironment.getFile(), getEnvironmentName(), id, privateFileUsed, authInfo);
        }
        else {
          appJsonEnvironment.storeAuth(id, authInfo);
        }
      }
    }

    @Override
    public void deleteAuth(@NotNull String id) {
      // Uses the same key selection as storeAuth and getStoredAuth, so deletion hits the entry
      // they wrote.
      if (myApplicationEnv instanceof HttpRequestJsonEnvironment appJsonEnvironment) {
        if (myPrivateEnv instanceof HttpRequestJsonEnvironment jsonPrivateEnvironment) {
          HttpClientEnvironmentAuthConfigExtractor extractor = appJsonEnvironment.getConfigExtractor(id, this);
          extractor.extractConfiguration();
          VirtualFile privateFileUsed = extractor.isPrivateVariablesUsed() ? jsonPrivateEnvironment.getFile() : null;
          appJsonEnvironment.authStorage().deleteAuthState(appJsonEnvironment.getFile(), getEnvironmentName(), id, privateFileUsed);
        }
        else {
          appJsonEnvironment.deleteAuth(id);
        }
      }
    }

    @Override
    public @Nullable PsiElement getConfigDeclaration(@NotNull String id) {
        // Auth config is declared only in the public file, so the private half is not consulted
        // here or in the next two methods.
        if (myApplicationEnv instanceof HttpAuthAwareEnvironment authAwareEnvironment) {
          return authAwareEnvironment.getConfigDeclaration(id);
        }
        return null;
    }

    @Override
    public boolean containsConfig(@NotNull String id) {
      if (myApplicationEnv instanceof HttpAuthAwareEnvironment authAwareEnvironment) {
        return authAwareEnvironment.containsConfig(id);
      }
      return false;
    }

    @Override
    public boolean isAuthAcquired(@NotNull String id) {
      if (myApplicationEnv instanceof HttpAuthAwareEnvironment authAwareEnvironment) {
        return authAwareEnvironment.isAuthAcquired(id);
      }
      return false;
    }

    @Override
    public @NotNull List<HttpRequestExecutionEnvironment.@NotNull VariableInfo> getAllNonSyntheticVariables() {
      // For a private JSON half getAllVariables already excludes synthetic ones; otherwise this
      // falls back to getAllVariables, which may include auth tokens.
      if (myApplicationEnv instanceof HttpRequestJsonEnvironment appJsonEnvironment) {
        return ContainerUtil.concat(appJsonEnvironment.getAllNonSyntheticVariables(),
                                    myPrivateEnv.getAllVariables());
      }
      return getAllVariables();
    }
  }

  /**
   * One environment object from one JSON file; myIsPrivate switches it between public behaviour
   * (auth config and stored tokens) and private behaviour (SSL config, values in the private
   * context slot).
   */
  private static class HttpRequestJsonEnvironment extends HttpRequestEnvironment  implements HttpAuthAwareEnvironment, HttpRequestSyntheticAwareEnvironment {
    private final boolean myIsPrivate;
    /**
     * Non-null only for private files; supplies the directories that relative paths in the SSL
     * config are resolved against.
     */
    private final @Nullable Supplier<@NotNull List<String>> myBasePathProvider;
    private final @NotNull JsonObject myVariables;
    private final boolean myIsScratch;


    HttpRequestJsonEnvironment(@NotNull JsonObject variables, boolean isPrivate, boolean scratch,
                               @Nullable Supplier<List<String>> basePathProvider, @NotNull String name) {
      super(name);
      myVariables = variables;
      myIsPrivate = isPrivate;
      myBasePathProvider = basePathProvider;
      myIsScratch = scratch;
    }

    @Override
    public @Nullable String getVariableValue(@NotNull String name) {
      // Resolves through the same context used at request time but with no dynamic variables and
      // no validation; a name that resolves to a list substitution, or does not resolve, gives
      // null.
      if (StringUtil.isEmpty(name)) return null;

      HttpClientEnvContext context = getHttpClientEnvContext(new HttpClientEnvContext(), false,
                                                             HttpDynamicVariableProviderKt.emptyHttpDynamicVariableProvider());
      HttpVariableSubstitutionInfo substitutionInfo =
        HttpEnvironmentContextProviderKt.tryToFindVariableSubstitution(new HttpVariableNameInfo(name, 0), context);
      if (substitutionInfo == null || substitutionInfo instanceof HttpListVariableSubstitutionInfo) {
        return null;
      }
      return ((HttpSingleVariableSubstitutionInfo)substitutionInfo).getVariableValue();
    }

    @Override
    public @Nullable HttpClientStoredAuthInfo getStoredAuth(@NotNull String id) {
      // Private files never hold auth state themselves; storeAuth and deleteAuth below are no-ops
      // for them too.
      if (myIsPrivate) return null;
      return authStorage().getAuthState(getFile(), getEnvironmentName(), id, null);
    }

    @Override
    public @NotNull PartialResult.ConcreteResult<AuthConfiguration<?>, String> getConfig(@NotNull String id) {
      if (myIsPrivate) {
        // A private file cannot declare auth, so the extractor supplies an error result built from
        // its variables.
        return HttpClientEnvironmentAuthConfigExtractor.privateEnvironmentError(myVariables);
      }
      return getConfigExtractor(id, this).extractConfiguration();
    }

    private @NotNull HttpClientEnvironmentAuthConfigExtractor getConfigExtractor(@NotNull String id, HttpRequestSyntheticAwareEnvironment environment) {
      // The environment passed in is what the extractor resolves variables against; the composite
      // passes itself so private values are visible.
      return new HttpClientEnvironmentAuthConfigExtractor(id, environment, myVariables, myIsScratch);
    }

    @Override
    public void storeAuth(@NotNull String id, @NotNull HttpClientStoredAuthInfo authInfo) {
        if (myIsPrivate) return;
        authStorage().putAuthState(getFile(), getEnvironmentName(), id, null, authInfo);
    }

    @Override
    public void deleteAuth(@NotNull String id) {
        if (myIsPrivate) return;
        authStorage().deleteAuthState(getFile(), getEnvironmentName(), id, null);
    }

    @NotNull HttpClientEnvironmentAuthStorage authStorage() {
      return HttpClientEnvironmentAuthStorage.getInstance(myVariables.getProject());
    }

    @NotNull VirtualFile getFile() {
      // Storage keys use the VirtualFile of the PSI file the environment object belongs to.
      return myVariables.getContainingFile().getVirtualFile();
    }

    @Override
    public @Nullable PsiElement getConfigDeclaration(@NotNull String id) {
      return myIsPrivate ? null : getConfigExtractor(id, this).getAuthConfigProperty();

    }

    @Override
    public boolean containsConfig(@NotNull String id) {
        return !myIsPrivate && getConfigExtractor(id, this).getAuthConfigProperty() != null;
    }

    @Override
    public boolean isAuthAcquired(@NotNull String id) {
        // Asks storage whether any state exists for this file, environment name and id, always
        // without a private-file key.
        return !myIsPrivate && authStorage().hasSomething$intellij_restClient(getFile(), getEnvironmentName(), id);
    }

    @Override
    public @NotNull HttpClientEnvContext getHttpClientEnvContext(@NotNull HttpClientEnvContext existingEnv, boolean validateVariables, @NotNull HttpDynamicVariableProvider dynamicVariableProvider) {
      // Copies the top-level properties of the converted JSON into a fresh node, then places it in
      // the private slot for a private file or the public slot otherwise, leaving the other slot
      // empty.
      ObjectNode root = HttpClientJsonVariablesHelperKt.newObjNode();
      JsonNode node = HttpClientJsonPsiUtilKt.convertToJson(myVariables);
      node.properties().forEach(prop -> root.set(prop.getKey(), prop.getValue()));
      return myIsPrivate ? new HttpClientEnvContext(HttpClientJsonVariablesHelperKt.newObjNode(), root)
                         : new HttpClientEnvContext(root, HttpClientJsonVariablesHelperKt.newObjNode());
    }

    /**
     * Strings come back unquoted, booleans as "true" or "false", and other literals as their
     * source text, for example 8080 gives "8080"; a null argument gives null.
     */
    private static @Nullable String getValueAsString(@Nullable JsonLiteral value) {
      if (value instanceof JsonStringLiteral stringLiteral) {
        return stringLiteral.getValue();
      }

      if (value instanceof JsonBooleanLiteral booleanLiteral) {
        return String.valueOf(booleanLiteral.getValue());
      }

      return value == null ? null : value.getText();
    }

    @Override
    public @Nullable SslConfiguration getSslConfiguration() {
      // Only private files carry SSL settings; base paths come from the lazy provider built in
      // createEnv.
      return myIsPrivate ? HttpRequestEnvironmentSslConfigUtil.extractConfigFromJson(myVariables, myBasePathProvider, myIsScratch) : null;
    }

    @Override
    public @NotNull List<HttpRequestExecutionEnvironment.@NotNull VariableInfo> getAllVariables() {
      // Private environments expose no synthetic auth variables; public ones append stored tokens
      // without a private-file key.
      if (myIsPrivate) return getAllNonSyntheticVariables();
      return ContainerUtil.concat(getAllNonSyntheticVariables(),
                                  getStoredAuthAsSyntheticVariables(this, null));
    }

    @Override
    public @NotNull List<HttpRequestExecutionEnvironment.@NotNull VariableInfo> getAllNonSyntheticVariables() {
      // Only properties with literal values are listed; nested objects and arrays such as an auth
      // block are skipped. Each entry is marked private when the file is private.
      return StreamEx.of(myVariables.getPropertyList())
        .map(property -> {
          if (!(property.getValue() instanceof JsonLiteral)) {
            return null;
          }
          String value = getValueAsString((JsonLiteral)property.getValue());
          if (value == null) {
            return null;
          }
          return new HttpRequestExecutionEnvironment.VariableInfo(property.getName(), value, myIsPrivate);
        }).nonNull().toList();
    }

    @NotNull List<HttpRequestExecutionEnvironment.@NotNull VariableInfo> getStoredAuthAsSyntheticVariables(
      @NotNull HttpRequestSyntheticAwareEnvironment environment, @Nullable VirtualFile privateFile) {
      // Each declared auth id with stored state yields one variable per visible secret, all under
      // the same name, and ids with nothing stored yield none.
      List<String> ids = getDeclaredAuthIds();
      return ids.stream()
        .flatMap(id -> {
          HttpClientEnvironmentAuthConfigExtractor extract = getConfigExtractor(id, environment);
          // The extraction result is discarded; it runs before isPrivateVariablesUsed is read, so
          // privateFile is part of the lookup key only when that auth config uses private
          // variables.
          extract.extractConfiguration();
          HttpClientStoredAuthInfo storedState = authStorage().getAuthState(myVariables.getContainingFile().getVirtualFile(),
                                                                            environment.getEnvironmentName(),
                                                                            id,
                                                                            extract.isPrivateVariablesUsed() ? privateFile : null);
          if (storedState == null) {
            return Stream.empty();
          }
          // Example: id main gives the variable name $auth.token("main").
          String variableName = "$auth.token(\"" + id + "\")";
          return StreamEx.of(storedState.getVisibleSecrets())
            .map(secret -> new HttpRequestExecutionEnvironment.VariableInfo(variableName, secret, true, true));
        }).toList();
    }

    private List<String> getDeclaredAuthIds() {
      // The empty id serves only to reach the auth object; an id is counted only when its property
      // value is a JSON object, and a missing auth object gives an empty list.
      HttpClientEnvironmentAuthConfigExtractor extractor = getConfigExtractor("", this);
      JsonObject authObject = extractor.getAuthObject();
      if (authObject == null) return List.of();
      return StreamEx.of(authObject.getPropertyList())
        .filter(property -> property.getValue() instanceof JsonObject)
        .map(property -> property.getName())
        .toList();
    }
  }
}
