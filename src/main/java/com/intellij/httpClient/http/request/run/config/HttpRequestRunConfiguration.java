/*
 * Runs HTTP request files as an IDE run configuration. Settings name a file (or raw text), an
 * environment and either the whole file or one execution block chosen by identifier or 1-based
 * index, and are persisted as XML attributes. checkConfiguration resolves the environment and
 * caches the success or failure in a volatile holder on the settings. getState later reads that
 * holder, builds a whole-file or single-block config and returns a debug or run state.
 * readExternal and writeExternal convert the stored path between system-dependent and
 * system-independent separators, and clone copies itself by round-tripping through XML.
 */
package com.intellij.httpClient.http.request.run.config;

import com.intellij.configurationStore.XmlSerializer;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.Executor;
import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.LocatableConfigurationBase;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.execution.configurations.RunProfileState;
import com.intellij.execution.configurations.RuntimeConfigurationException;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.execution.testframework.sm.runner.SMTRunnerConsoleProperties;
import com.intellij.httpClient.execution.RestClientBundle;
import com.intellij.httpClient.http.request.HttpRequestPsiFactory;
import com.intellij.httpClient.http.request.HttpRequestPsiFile;
import com.intellij.httpClient.http.request.HttpRequestPsiFileIdentifiersScope;
import com.intellij.httpClient.http.request.HttpRequestPsiUtils;
import com.intellij.httpClient.http.request.debug.DebugHttpRequestProfileState;
import com.intellij.httpClient.http.request.environment.HttpRequestEnvironment;
import com.intellij.httpClient.http.request.psi.HttpClientExecutionBlock;
import com.intellij.httpClient.http.request.psi.HttpRequest;
import com.intellij.httpClient.http.request.psi.HttpRequestBlock;
import com.intellij.httpClient.http.request.run.HttpRequestValidationException;
import com.intellij.httpClient.http.request.run.RunHttpRequestProfileState;
import com.intellij.httpClient.http.request.substitution.HttpRequestVariableRootSubstitutor;
import com.intellij.httpClient.http.request.substitution.HttpRequestVariableRootSubstitutorKt;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.options.SettingsEditor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.io.FileUtilRt;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.util.PathUtil;
import com.intellij.util.xmlb.annotations.Attribute;
import com.intellij.util.xmlb.annotations.Transient;

import org.jdom.Element;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class HttpRequestRunConfiguration extends LocatableConfigurationBase<Element> {
  private static final Logger LOG = Logger.getInstance(HttpRequestRunConfiguration.class);

  private static final String TEST_FRAMEWORK_NAME = "HTTP Client";
  /**
   * Joins the file name and the request identifier or "#index" in suggestedName, e.g. "users |
   * login".
   */
  public static final String FILE_AND_REQUEST_SEPARATOR = " | ";

  /**
   * Replaced wholesale by readExternal and clone rather than mutated field by field.
   */
  private Settings mySettings = createSettings();

  public static class Settings implements HttpRequestExecutionSettings {
    private String myEnvironment = HttpRequestEnvironment.DEFAULT_NAME;
    private String myDebugger = null;
    private String myPathToFile = null;
    /**
     * 1-based position among the file's execution blocks; it is consulted only when the identifier
     * is empty, and values below 1 are rejected.
     */
    private int myIndex = 1;
    /**
     * An empty identifier means the block is selected by index instead.
     */
    private String myIdentifier = "";
    private HttpRequestRunType myRunType = HttpRequestRunType.ALL_IN_FILE;
    /**
     * Used to build a dummy PSI file only when the path does not resolve to an existing file.
     */
    private String myFileText = null;
    private boolean myShowInformationAboutRequest = true;

    @Override
    @Attribute("debugger")
    public String getDebugger() {
      return myDebugger;
    }

    public void setDebugger(String debugger) {
      myDebugger = debugger;
    }

    @Attribute("environment")
    public String getEnvironment() {
      return myEnvironment;
    }

    public void setEnvironment(String environment) {
      myEnvironment = environment;
    }

    public boolean isDefaultEnvironment() {
      return StringUtil.equals(myEnvironment, HttpRequestEnvironment.DEFAULT_NAME);
    }

    /**
     * EMPTY_NAME makes getEnvironment return the empty environment without any lookup.
     */
    public void setNoEnvironment() {
      myEnvironment = HttpRequestEnvironment.EMPTY_NAME;
    }

    @Attribute("path")
    @NlsSafe
    public String getFilePath() {
      return myPathToFile;
    }

    public void setFilePath(String pathToFile) {
      myPathToFile = pathToFile;
    }

    @Attribute("index")
    public int getIndex() {
      return myIndex;
    }

    public void setIndex(int index) {
      myIndex = index;
    }

    @Attribute("executionIdentifier")
    @NlsSafe
    public String getIdentifier() {
      return myIdentifier;
    }

    public void setIdentifier(@NlsSafe String requestIdentifier) {
      myIdentifier = requestIdentifier;
    }

    @Attribute("runType")
    @Nullable
    public HttpRequestRunType getRunType() {
      return myRunType;
    }

    public void setRunType(@Nullable HttpRequestRunType runType) {
      myRunType = runType;
    }

    @Transient
    @Nullable
    public String getFileText() {
      return myFileText;
    }

    public void setFileText(@Nullable String fileText) {
      myFileText = fileText;
    }

    @Transient
    public boolean isShowInformationAboutRequest() {
      return myShowInformationAboutRequest;
    }

    public void setShowInformationAboutRequest(boolean showInformationAboutRequest) {
      myShowInformationAboutRequest = showInformationAboutRequest;
    }

    /**
     * Written by checkConfiguration and read by getState. It starts as a success with the empty
     * environment so getState works even if no check ran first.
     */
    private volatile EnvironmentResult myEnvironmentHolder = new EnvironmentResult.Success(HttpRequestEnvironment.empty());

    /**
     * Copies only the XML-persisted attributes; file text, the show-information flag and the
     * environment holder fall back to their defaults in the copy.
     */
    @Override
    protected @NotNull Settings clone() {
      Settings settings = new Settings();
      settings.setDebugger(getDebugger());
      settings.setEnvironment(getEnvironment());
      settings.setFilePath(getFilePath());
      settings.setIndex(getIndex());
      settings.setIdentifier(getIdentifier());
      settings.setRunType(getRunType());
      return settings;
    }
  }

  public HttpRequestRunConfiguration(@NotNull Project project,
                                     ConfigurationFactory factory,
                                     String name) {
    super(project, factory, name);
  }

  /**
   * Creates settings instance for the configuration.
   */
  public @NotNull Settings createSettings() {
    return new Settings();
  }

  public Settings getSettings() {
    return mySettings;
  }

  public void setSettings(Settings settings) {
    mySettings = settings;
  }

  @Override
  public @Nullable String suggestedName() {
    String path = mySettings.getFilePath();
    if (StringUtil.isNotEmpty(path)) {
      @NlsSafe String fileName = FileUtilRt.getNameWithoutExtension(PathUtil.getFileName(path));
      HttpRequestRunType runType = mySettings.getRunType();
      if (runType != null) {
        if (runType == HttpRequestRunType.ALL_IN_FILE) {
          return RestClientBundle.message("http.request.run.configuration.run.all.in", fileName);
        }
        else if (runType == HttpRequestRunType.SINGLE_REQUEST) {
          if (StringUtil.isNotEmpty(mySettings.getIdentifier())) {
            return fileName + FILE_AND_REQUEST_SEPARATOR + mySettings.getIdentifier();
          }
          else {
            return fileName + FILE_AND_REQUEST_SEPARATOR + "#" + mySettings.getIndex();
          }
        }
      }
    }
    return null;
  }

  @Override
  public @NotNull SettingsEditor<? extends RunConfiguration> getConfigurationEditor() {
    return new HttpRequestRunConfigurationEditor(getProject());
  }

  @Override
  public @Nullable RunProfileState getState(@NotNull Executor executor,
                                            @NotNull ExecutionEnvironment env) throws ExecutionException {
    return getState(executor);
  }

  /**
   * Config creation and a cached environment failure both surface as
   * RuntimeConfigurationException, which is rethrown as ExecutionException carrying only its
   * message.
   */
  public @NotNull RunProfileState getState(@NotNull Executor executor) throws ExecutionException {
    Project project = getProject();

    try {
      HttpRequestExecutionConfig config = createConfig(project);

      // If the last checkConfiguration failed, this call rethrows that stored exception, which the
      // catch below converts.
      HttpRequestEnvironment environment = mySettings.myEnvironmentHolder.environment();
      HttpRequestVariableRootSubstitutor rootSubstitutor =
        HttpRequestVariableRootSubstitutorKt.createRootSubstitutor(project, environment, config.getContext());

      SMTRunnerConsoleProperties properties = new SMTRunnerConsoleProperties(project, this, TEST_FRAMEWORK_NAME, executor);
      // Only an executor whose id is exactly "Debug" gets the debug state; every other executor
      // gets the plain run state.
      if (executor.getId().equals("Debug")) {
        LOG.info("Debugging " + config.getName(rootSubstitutor));
        return new DebugHttpRequestProfileState(getProject(), getSettings(), config, properties, rootSubstitutor);
      }
      else {
        LOG.info("Executing " + config.getName(rootSubstitutor));
        return new RunHttpRequestProfileState(getProject(), getSettings(), config, properties, rootSubstitutor);
      }
    }
    catch (RuntimeConfigurationException e) {
      throw new ExecutionException(e.getMessage());
    }
  }

  /**
   * Requires a path or file text. An existing file at the path wins over the text. Only an
   * HttpRequestPsiFile with ALL_IN_FILE yields a whole-file config; any other case, including
   * ALL_IN_FILE on a different file type, selects a single block.
   */
  private @NotNull HttpRequestExecutionConfig createConfig(@NotNull Project project) throws RuntimeConfigurationException {
    Settings settings = getSettings();

    if (StringUtil.isEmpty(settings.getFilePath()) && settings.getFileText() == null) {
      throw new RuntimeConfigurationException(RestClientBundle.message("http.request.run.configuration.file.is.not.configured"));
    }

    // findFileByPath returns null for an empty path, so text-only settings reach the dummy-file
    // branch.
    PsiFile existsFile = HttpRequestRunConfiguration.findFileByPath(project, settings.getFilePath());
    PsiFile file;
    if (existsFile == null) {
      if (settings.getFileText() != null) {
        file = HttpRequestPsiFactory.createDummyFile(project, settings.getFileText());
      }
      else {
        throw new RuntimeConfigurationException(RestClientBundle.message("http.request.run.configuration.file.doesn.exists"));
      }
    }
    else {
      file = existsFile;
    }

    if (file instanceof HttpRequestPsiFile) {
      if (settings.getRunType() == HttpRequestRunType.ALL_IN_FILE) {
        return new HttpRequestFileExecutionConfig((HttpRequestPsiFile)file, settings.isShowInformationAboutRequest());
      }
    }
    HttpClientExecutionBlock executionBlock = findExecutionBlockInFile(file, mySettings);
    return new HttpSingleExecutionConfig(executionBlock, settings.isShowInformationAboutRequest());
  }

  /**
   * A non-empty identifier takes precedence over the index; both failure paths throw with a
   * user-facing message.
   */
  private static @NotNull HttpClientExecutionBlock findExecutionBlockInFile(@NotNull PsiFile file, @NotNull HttpRequestRunConfiguration.Settings settings)
    throws RuntimeConfigurationException {
    if (StringUtil.isNotEmpty(settings.getIdentifier())) {
      HttpRequestPsiFileIdentifiersScope identifiersScope = new HttpRequestPsiFileIdentifiersScope(file);
      @Nullable HttpClientExecutionBlock executionBlock = identifiersScope.resolveExecutionBlock(settings.getIdentifier());
      if (executionBlock != null) {
        return executionBlock;
      }
      else {
        throw new RuntimeConfigurationException(RestClientBundle.message("http.request.run.configuration.request.doesn.exists.by.identifier",  settings.getIdentifier()));
      }
    }
    else {
      HttpClientExecutionBlock[] executionBlocks = HttpRequestPsiUtils.getExecutionBlocks(file);

      int index = settings.getIndex();
      int size = executionBlocks.length;
      // Example: 2 blocks and index 3 fails with the "many" message showing 3 and 2; index 0 or a
      // negative index also fails. Index 2 returns executionBlocks[1].
      if (size >= index && index > 0) {
        return executionBlocks[index - 1];
      }
      else {
        // A file with exactly one block gets the shorter message that omits the block count.
        String errorMessage = size == 1
                              ? RestClientBundle.message("http.request.run.configuration.request.doesn.exists", index)
                              : RestClientBundle.message("http.request.run.configuration.request.doesn.exists.many", index, size);
        throw new RuntimeConfigurationException(errorMessage);
      }
    }
  }

  /**
   * Uses the same selection as execution, but rejects blocks that are not HttpRequestBlock. It
   * reports the identifier message even when selection was by index.
   */
  public static @NotNull HttpRequest findRequestInFile(@NotNull PsiFile file, @NotNull HttpRequestRunConfiguration.Settings settings)
    throws RuntimeConfigurationException {
    HttpClientExecutionBlock executionBlock = findExecutionBlockInFile(file, settings);
    if (executionBlock instanceof HttpRequestBlock) {
      return ((HttpRequestBlock)executionBlock).getRequest();
    }
    else {
      throw new RuntimeConfigurationException(RestClientBundle.message("http.request.run.configuration.request.doesn.exists.by.identifier",  settings.getIdentifier()));
    }
  }

  /**
   * An empty name or EMPTY_NAME gives the empty environment, and any other name besides
   * DEFAULT_NAME is created by that name. Validation errors become configuration errors.
   */
  private @NotNull HttpRequestEnvironment getEnvironment(@NotNull Project project, @NotNull PsiFile context)
    throws RuntimeConfigurationException {

    String environment = mySettings.getEnvironment();

    try {
      if (StringUtil.isEmpty(environment) || StringUtil.equals(environment, HttpRequestEnvironment.EMPTY_NAME)) {
        return HttpRequestEnvironment.empty();
      }

      if (StringUtil.equals(environment, HttpRequestEnvironment.DEFAULT_NAME)) {
        // When the next run is forced to use the stored default, an invalid stored default yields
        // null. Otherwise the regular default is taken, and a null result from either branch falls
        // back to the empty environment.
        HttpRequestEnvironment env = HttpRequestEnvironment.isNextForcedToUseStored(project) ?
                                     HttpRequestEnvironment.isStoredDefaultEnvironmentValid(project, context) ?
                                     HttpRequestEnvironment.getStoredDefault(project, context) : null
                                     : HttpRequestEnvironment.getDefault(project, context);
        return env != null ? env : HttpRequestEnvironment.empty();
      }

      return HttpRequestEnvironment.create(project, environment, context);
    }
    catch (HttpRequestValidationException e) {
      throw new RuntimeConfigurationException(e.getMessage());
    }
  }

  /**
   * A failure in createConfig propagates before the holder is touched, so the previous environment
   * result stays cached. Environment success or failure is always recorded before returning or
   * rethrowing.
   */
  @Override
  public void checkConfiguration() throws RuntimeConfigurationException {
    Project project = getProject();
    // Builds the config here so the environment can be resolved against its context file.
    HttpRequestExecutionConfig config = createConfig(project);

    try {
      HttpRequestEnvironment env = getEnvironment(project, config.getContext());
      mySettings.myEnvironmentHolder = new EnvironmentResult.Success(env);
    }
    catch (RuntimeConfigurationException e) {
      mySettings.myEnvironmentHolder = new EnvironmentResult.Error(e);
      throw e;
    }
  }

  /**
   * A path without a protocol is turned into a file URL before lookup; returns null for an empty
   * path, a missing virtual file or one without PSI.
   */
  public static @Nullable PsiFile findFileByPath(@NotNull Project project, @Nullable String pathToFile) {
    if (StringUtil.isEmpty(pathToFile)) return null;

    String protocol = VirtualFileManager.extractProtocol(pathToFile);
    String fullPath = StringUtil.isEmpty(protocol) ? VfsUtilCore.pathToUrl(pathToFile) : pathToFile;
    @Nullable VirtualFile virtualFile = VirtualFileManager.getInstance().findFileByUrl(fullPath);

    return virtualFile != null ? PsiManager.getInstance(project).findFile(virtualFile) : null;
  }

  /**
   * Success satisfies environment() with its record accessor, while Error throws the same stored
   * exception on every call.
   */
  private sealed interface EnvironmentResult permits EnvironmentResult.Success, EnvironmentResult.Error {
    HttpRequestEnvironment environment() throws RuntimeConfigurationException;

    record Success(HttpRequestEnvironment environment) implements EnvironmentResult {
    }

    record Error(RuntimeConfigurationException exception) implements EnvironmentResult {
      @Override
      public HttpRequestEnvironment environment() throws RuntimeConfigurationException {
        throw exception;
      }
    }
  }

  /**
   * Starting from fresh settings makes attributes absent from the XML revert to defaults and
   * resets the in-memory-only fields.
   */
  @Override
  public void readExternal(@NotNull Element element) {
    super.readExternal(element);

    mySettings = createSettings();
    XmlSerializer.deserializeInto(element, mySettings);
    String filePath = mySettings.getFilePath();
    // Converts the stored path to the current system's separators, keeping any URL protocol.
    if (StringUtil.isNotEmpty(filePath)) {
      mySettings.setFilePath(toSystemDependentUrl(filePath));
    }
  }

  /**
   * Converts a clone so the live settings keep their system-dependent path while the XML gets the
   * system-independent form.
   */
  @Override
  public void writeExternal(@NotNull Element element) {
    super.writeExternal(element);
    if (mySettings != null) {
      Settings clone = mySettings.clone();
      String filePath = clone.getFilePath();
      if (StringUtil.isNotEmpty(filePath)) {
        clone.setFilePath(toSystemIndependentUrl(filePath));
      }
      XmlSerializer.serializeObjectInto(clone, element);
    }
  }

  /**
   * With a protocol, only the path part after it is converted and the URL is rebuilt with the same
   * protocol; otherwise the whole string is treated as a plain path.
   */
  private static @NotNull String toSystemDependentUrl(@NotNull String filePath) {
    String protocol = VirtualFileManager.extractProtocol(filePath);
    if (StringUtil.isEmpty(protocol)) {
      return FileUtil.toSystemDependentName(filePath);
    }
    else {
      String path = VirtualFileManager.extractPath(filePath);
      return VirtualFileManager.constructUrl(protocol, FileUtil.toSystemDependentName(path));
    }
  }

  /**
   * Mirror of toSystemDependentUrl, used when writing so stored paths use forward slashes on every
   * platform.
   */
  private static @NotNull String toSystemIndependentUrl(@NotNull String filePath) {
    String protocol = VirtualFileManager.extractProtocol(filePath);
    if (StringUtil.isEmpty(protocol)) {
      return FileUtil.toSystemIndependentName(filePath);
    }
    else {
      String path = VirtualFileManager.extractPath(filePath);
      return VirtualFileManager.constructUrl(protocol, FileUtil.toSystemIndependentName(path));
    }
  }

  /**
   * The XML round trip gives the copy its own Settings instead of sharing the original's. As a
   * result, file text, the show-information flag and the cached environment are not carried over.
   */
  @Override
  public final RunConfiguration clone() {
    HttpRequestRunConfiguration clone = (HttpRequestRunConfiguration)super.clone();

    Element elementTmp = new Element("tmp");
    writeExternal(elementTmp);
    // Fresh settings prevent the copy from keeping a reference to the original's Settings object
    // obtained through super.clone.
    clone.mySettings = createSettings();
    clone.readExternal(elementTmp);
    return clone;
  }

  /**
   * Uses the identifier, or "#index" when it is empty, then appends the presentable type.
   */
  @Override
  public @Nullable String getActionName() {
    String actionNameStart = StringUtil.isNotEmpty(mySettings.getIdentifier())
                             ? mySettings.getIdentifier()
                             : "#" + mySettings.getIndex();
    // Names of 20 or more characters keep their first 20 and gain "..."; a 25-character identifier
    // becomes 20 characters plus "...", and an exactly 20-character one also gets the suffix.
    if (actionNameStart.length() >= 20) {
      actionNameStart = actionNameStart.substring(0, 20) + "...";
    }
    return actionNameStart + getPresentableType();
  }

}
