/*
 * Base producer for run configurations of HTTP request files: it finds the execution block a
 * context element belongs to and the block's 1-based position in its file, and it searches the run
 * manager for a matching configuration. Whether a stored configuration matches is decided by each
 * subclass through checkExistingConfiguration, and the search returns the first configuration that
 * passes.
 */
package com.intellij.httpClient.http.request.run.config;

import com.intellij.execution.RunManager;
import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.execution.actions.ConfigurationContext;
import com.intellij.execution.actions.LazyRunConfigurationProducer;
import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.httpClient.http.request.HttpRequestPsiFile;
import com.intellij.httpClient.http.request.HttpRequestPsiUtils;
import com.intellij.httpClient.http.request.psi.HttpClientExecutionBlock;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class HttpRequestRuntimeConfigurationProducer extends LazyRunConfigurationProducer<HttpRequestRunConfiguration> {
  public @NotNull ConfigurationFactory getConfigurationFactory() {
    // Uses the first factory the type reports.
    return HttpRequestRunConfigurationType.getInstance().getConfigurationFactories()[0];
  }

  @Nullable
  public RunnerAndConfigurationSettings findExistingConfigurationWithDefaultEnv(@NotNull ConfigurationContext context) {
    RunManager runManager = RunManager.getInstance(context.getProject());
    List<RunnerAndConfigurationSettings> configurations = getConfigurationSettingsList(runManager);

    for (RunnerAndConfigurationSettings configurationSettings : configurations) {
      // Stops at the first match, so the list's order decides which configuration wins when
      // several pass.
      if (checkExistingConfiguration(configurationSettings.getConfiguration(), context)) return configurationSettings;
    }
    return null;
  }

  protected abstract boolean checkExistingConfiguration(@Nullable RunConfiguration configuration, @NotNull ConfigurationContext context);

  /**
   * Returns the 1-based position of the block among the execution blocks of its file, or -1 if absent.
   */
  protected static int getExecutionIndex(@NotNull HttpClientExecutionBlock executionBlock) {
    HttpClientExecutionBlock[] blocks = HttpRequestPsiUtils.getExecutionBlocks(executionBlock.getContainingFile());
    for (int i = 0; i < blocks.length; i++) {
      HttpClientExecutionBlock block = blocks[i];
      // Compares by identity, not equality; for example, if the block is the third in the file, i
      // is 2 here and the method returns 3.
      if (block == executionBlock) return i + 1;
    }
    return -1;
  }

  @Nullable
  protected static HttpClientExecutionBlock findHttpExecutionElement(@Nullable PsiElement element) {
    // Rejects null, invalid elements, directories and any element whose file is not an HTTP
    // request file.
    if (element == null || !element.isValid() || element instanceof PsiDirectory || !(element.getContainingFile() instanceof HttpRequestPsiFile)) {
      return null;
    }

    if (element instanceof PsiFile) {
      HttpClientExecutionBlock[] blocks = HttpRequestPsiUtils.getExecutionBlocks((PsiFile)element);
      // A whole file resolves only when it holds exactly one block, so files with zero or two
      // blocks give null.
      return blocks.length == 1 ? blocks[0] : null;
    }

    // Whitespace steps back to its previous sibling, so a position between requests maps to the
    // request before it.
    PsiElement psi = element instanceof PsiWhiteSpace ? element.getPrevSibling() : element;
    // Non-strict: an element that is itself a block is returned as is.
    return PsiTreeUtil.getNonStrictParentOfType(psi, HttpClientExecutionBlock.class);
  }
}
