/*
 * Builds the menus of run and debug actions for an HTTP request block, one per environment, and
 * offers several strategies for arranging them. Callers get a strategy from a factory method and
 * then ask it for a tooltip and for the actions of a block and its environment names. Each
 * strategy builds on the shared createActions, which turns an environment list into an ordered
 * list of run actions for one executor extension. RunHttpRequestActionsGroup defers building that
 * list until the user clicks, then shows it as a list popup. The wrapping strategy folds any
 * result other than a single action into one such group.
 */
package com.intellij.httpClient.http.request.run;

import com.intellij.httpClient.actions.HttpClientPopups;
import com.intellij.httpClient.execution.RestClientBundle;
import com.intellij.httpClient.execution.common.RequestContext;
import com.intellij.httpClient.execution.common.RequestExecutionSupport;
import com.intellij.httpClient.http.request.debug.HttpRequestDebuggerUtils;
import com.intellij.httpClient.http.request.environment.HttpClientEnvironmentsProvider;
import com.intellij.httpClient.http.request.environment.HttpRequestEnvironment;
import com.intellij.httpClient.http.request.psi.HttpClientExecutionBlock;
import com.intellij.httpClient.http.request.psi.HttpRequest;
import com.intellij.httpClient.http.request.psi.HttpRequestBlock;
import com.intellij.httpClient.http.request.run.config.HttpRequestExecutionConfig;
import com.intellij.httpClient.http.request.run.config.HttpSingleExecutionConfig;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.actionSystem.Separator;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.popup.JBPopupFactory;
import com.intellij.openapi.ui.popup.ListPopup;
import com.intellij.openapi.ui.popup.ListSeparator;
import com.intellij.openapi.ui.popup.PopupStep;
import com.intellij.openapi.ui.popup.util.BaseListPopupStep;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.ui.awt.RelativePoint;
import com.intellij.util.SmartList;
import com.intellij.util.containers.ContainerUtil;

import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.function.Supplier;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class HttpRequestActionsProvider {
  /**
   * The selected-environment strategy ignores the environments passed to provideActions and reads
   * the file's environments itself when a popup opens.
   */
  public static @NotNull HttpRequestActionsProviderStrategy getActionsProvider() {
    return new ShowActionsWithSelectedEnvironmentStrategy();
  }

  @Contract(" -> new")
  public static @NotNull HttpRequestActionsProviderStrategy getRunWithEnvActionsProvider() {
    // With both flags false, the actions are only the sorted per-environment entries, with no
    // default-environment or no-environment entry.
    return new ShowFlattenRunActionsStrategy(false, false);
  }

  @Contract("_,_ -> new")
  public static @NotNull HttpRequestActionsProviderStrategy wrapToActionOrGroup(@NotNull HttpRequestActionsProviderStrategy strategy,
                                                                                @NotNull HttpRequestExecutorExtension extension) {
    // The wrapped strategy's list is returned unchanged only when it holds exactly one action;
    // otherwise it is shown under a single group labelled by the extension.
    return new ActionOrGroupHttpRequestActionsProviderStrategy(strategy, extension);
  }

  /**
   * Builds the ordered run actions for one extension, all sharing one execution config. For envs
   * {"prod","dev"} with both flags true the result is [default-env, separator, dev, prod,
   * without-env]. With empty envs only the without-env entry can appear, and only if addWithoutEnv
   * is set.
   */
  private static @NotNull List<AnAction> createActions(@NotNull HttpClientExecutionBlock block,
                                                       @NotNull Collection<String> envs,
                                                       @NotNull HttpRequestExecutorExtension extension,
                                                       boolean addWithoutEnv,
                                                       boolean addDefaultEnv) {

    HttpRequestExecutionConfig config = new HttpSingleExecutionConfig(block);

    List<AnAction> actions = new ArrayList<>();
    if (addDefaultEnv && !envs.isEmpty()) {
      actions.add(new RunHttpExecutionAction.RunExecutionWithDefaultEnvAction(config, extension));
    }

    // A separator is added only when the default-environment entry was just added, so it never
    // leads the list.
    if (!envs.isEmpty() && !actions.isEmpty()) {
      actions.add(Separator.getInstance());
    }

    // Copies into a new list before sorting, so the caller's collection is left untouched and the
    // menu order is alphabetical whatever order it arrives in.
    List<String> sortedEnvs = new ArrayList<>(envs);
    Collections.sort(sortedEnvs);
    for (String env : sortedEnvs) {
      actions.add(new RunHttpExecutionAction.RunExecutionWithEnvAction(config, env, extension));
    }

    if (addWithoutEnv) {
      actions.add(new RunHttpExecutionAction.RunExecutionWithoutEnvAction(config, extension));
    }

    return actions;
  }

  /**
   * Returns debug variants of the executor extensions, or an empty list when the block is not an
   * HttpRequestBlock or no execution support is found for its method and scheme.
   */
  private static @NotNull List<HttpRequestExecutorExtension> getDebugExtensions(@NotNull HttpClientExecutionBlock executionBlock) {
    List<HttpRequestExecutorExtension> extensions = List.of();
    HttpRequestBlock block = executionBlock instanceof HttpRequestBlock ? (HttpRequestBlock)executionBlock : null;
    if (block != null) {
      HttpRequest request = block.getRequest();
      // The context is built from the request's method, the flag true, and its scheme; a non-null
      // lookup result is what enables debugging here.
      if (RequestExecutionSupport.All.forContext(new RequestContext(request.getHttpMethod(), true, request.getScheme())) != null) {
        extensions =
          ContainerUtil.map(HttpRequestDebuggerUtils.getAvailableDebuggerExtension(), HttpRequestExecutorExtensionFactory::getDebugExtension);
      }
    }
    return extensions;
  }

  static class ShowActionsWithSelectedEnvironmentStrategy implements HttpRequestActionsProviderStrategy {
    @Override
    public @NotNull String getTooltip() {
      if (HttpRequestDebuggerUtils.isDebugEnabled()) {
        return RestClientBundle.message("rest.client.request.run.debug.request.tooltip");
      }
      return RestClientBundle.message("rest.client.request.run.request.tooltip");
    }

    @Override
    public @NotNull List<AnAction> provideActions(@NotNull HttpClientExecutionBlock block, @NotNull Collection<String> environments) {
      // A single config object is shared by the top-level run action and every debug action added
      // below.
      HttpSingleExecutionConfig config = new HttpSingleExecutionConfig(block);

      ArrayList<AnAction> result = new ArrayList<>();

      // Default action name with text selected environment
      // Default icon first action menu

      Supplier<Collection<String>> environmentsProvider =
        () -> HttpClientEnvironmentsProvider.INSTANCE.provideEnvironments(block.getContainingFile()).asListOfNames();

      // run in environment ...
      result.add(new RunHttpExecutionAction.RunExecutionWithEnvForFileAction(block.getProject(), config,
                                                                             HttpRequestExecutorExtensionFactory.getRunExtension(),
                                                                             new RunHttpRequestActionsGroup(
                                                                               HttpRequestExecutorExtensionFactory.getRunExtension(),
                                                                               () -> createActions(block, environmentsProvider.get(),
                                                                                                   HttpRequestExecutorExtensionFactory.getRunExtension(),
                                                                                                   true, true))));

      // run in debug mode ...
      if (HttpRequestDebuggerUtils.isDebugEnabled()) {
        // When debugging is enabled, each debug extension gets its own top-level action with a
        // matching group, placed after the run action.
        for (HttpRequestExecutorExtension extension : getDebugExtensions(block)) {
          result.add(new RunHttpExecutionAction.RunExecutionWithEnvForFileAction(block.getProject(), config, extension,
                                                                                 new RunHttpRequestActionsGroup(
                                                                                   extension,
                                                                                   () -> createActions(block, environmentsProvider.get(),
                                                                                                       extension,
                                                                                                       true, true))));
        }
      }

      return result;
    }
  }

  /**
   * Returns the createActions list directly, with no grouping, always for the run extension.
   */
  static final class ShowFlattenRunActionsStrategy implements HttpRequestActionsProviderStrategy {
    private final boolean myAddWithoutEnv;
    private final boolean myAddDefaultEnv;

    /**
     * The package-visible constructor includes both the default-environment and the no-environment
     * entries.
     */
    ShowFlattenRunActionsStrategy() {
      this(true, true);
    }

    private ShowFlattenRunActionsStrategy(boolean addWithoutEnv, boolean addDefaultEnv) {
      myAddWithoutEnv = addWithoutEnv;
      myAddDefaultEnv = addDefaultEnv;
    }

    @Override
    public @NotNull List<AnAction> provideActions(@NotNull HttpClientExecutionBlock block, @NotNull Collection<String> environments) {
      return createActions(block, environments, HttpRequestExecutorExtensionFactory.getRunExtension(), myAddWithoutEnv, myAddDefaultEnv);
    }

    @Override
    public @NotNull String getTooltip() {
      return RestClientBundle.message("rest.client.request.run.request.tooltip");
    }
  }

  /**
   * Lists one default action per extension (run first, then each debug extension), followed, only
   * when environments exist, by one environment group per extension in the same order.
   */
  static class ShowGroupedRunAndDebugActionsStrategy implements HttpRequestActionsProviderStrategy {
    @Override
    public @NotNull List<AnAction> provideActions(@NotNull HttpClientExecutionBlock block, @NotNull Collection<String> environments) {

      // Default action name with text selected environment
      // Default icon first action menu
      HttpRequestExecutorExtension runExtension = HttpRequestExecutorExtensionFactory.getRunExtension();

      // A mutable SmartList is needed because the forEach calls below append to it.
      List<AnAction> actions = new SmartList<>(newDefaultRunAction(block, environments, runExtension));

      List<HttpRequestExecutorExtension> extensions = getDebugExtensions(block);
      // getDebugExtensions may return an immutable empty list; it is only iterated here, never
      // changed.
      extensions.forEach(extension -> actions.add(newDefaultRunAction(block, environments, extension)));

      if (!environments.isEmpty()) {
        // run in environment ...
        actions.add(new RunHttpRequestActionsGroup(runExtension,
                                                   () -> createActions(block, environments, runExtension, true, true)));

        // run in debug mode ...
        extensions.forEach(extension -> actions.add(
          new RunHttpRequestActionsGroup(extension,
                                         () -> createActions(block, environments, extension, true, true))));
      }

      return actions;
    }

    /**
     * Falls back to a no-environment action when the project has no default environment name or
     * the block has no environments; the extension may be null.
     */
    private static @NotNull AnAction newDefaultRunAction(@NotNull HttpClientExecutionBlock executionBlock,
                                                         @NotNull Collection<String> environments,
                                                         @Nullable HttpRequestExecutorExtension extension) {
      String envName = HttpRequestEnvironment.getDefaultEnvName(executionBlock.getProject());

      if (StringUtil.isEmpty(envName) || environments.isEmpty()) {
        return new RunHttpExecutionAction.RunExecutionWithoutEnvAction(new HttpSingleExecutionConfig(executionBlock), extension);
      }
      return new RunHttpExecutionAction.RunExecutionWithDefaultEnvAction(new HttpSingleExecutionConfig(executionBlock), extension);
    }

    @Override
    public @NotNull String getTooltip() {
      return RestClientBundle.message("rest.client.request.run.debug.request.tooltip");
    }
  }

  /**
   * An action that, when performed, opens a list popup of the actions from its supplier; its text
   * and icon come from the extension.
   */
  private static final class RunHttpRequestActionsGroup extends AnAction {
    /**
     * Pairs a popup label with the action it runs; toString returns the label, which is what the
     * list popup renders.
     */
    private static class PopupItem {
      final String myText;
      final AnAction myAction;

      private PopupItem(String text, AnAction action) {
        myText = text;
        myAction = action;
      }

      @Override
      public String toString() {
        return myText;
      }
    }

    /**
     * Evaluated on every actionPerformed, so the popup reflects the actions as they stand at click
     * time.
     */
    private final Supplier<List<AnAction>> myActions;

    private RunHttpRequestActionsGroup(@NotNull HttpRequestExecutorExtension extension,
                                       @NotNull Supplier<List<AnAction>> actions) {
      myActions = actions;

      Presentation presentation = getTemplatePresentation();
      // A message pointer, so the label is resolved lazily from the bundle with the extension's
      // action name.
      presentation.setText(RestClientBundle.messagePointer("rest.client.request.execute.with.text", extension.getActionName()));
      presentation.setIcon(extension.getIcon());
    }

    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
      Project project = e.getProject();
      // Without a project the presentation text cannot be computed, so the click does nothing.
      if (project == null) return;

      List<AnAction> allActions = myActions.get();

      List<PopupItem> actionNames = new ArrayList<>();
      AnAction previousAction = null;
      String actionWithSeparatorAbove = null;

      for (AnAction action : allActions) {
        // RunHttpExecutionAction text is computed for the project, such as an environment-specific
        // label; other actions use their template text.
        String text = action instanceof RunHttpExecutionAction
                      ? ((RunHttpExecutionAction)action).getPresentationText(project)
                      : action.getTemplateText();
        // Separators and actions with empty text are dropped from the popup, though they still
        // count as the previous action for the separator check.
        if (StringUtil.isNotEmpty(text) && !(action instanceof Separator)) {
          if (previousAction instanceof Separator) {
            // Only the item directly after a separator is remembered, and a later one replaces an
            // earlier one, so at most one separator position survives.
            actionWithSeparatorAbove = text;
          }

          actionNames.add(new PopupItem(text, action));
        }

        previousAction = action;
      }

      String title = RestClientBundle.message("rest.client.request.execute.environment.popup.header");
      // Copied into an effectively final local so the anonymous popup step can capture it.
      String finalActionWithSeparatorAbove = actionWithSeparatorAbove;
      BaseListPopupStep<PopupItem> popupStep = new BaseListPopupStep<>(title, actionNames) {
        @Override
        public @Nullable ListSeparator getSeparatorAbove(PopupItem value) {
          // The separator is matched by label text, so every item whose text equals the remembered
          // label gets a separator above it.
          if (finalActionWithSeparatorAbove != null && finalActionWithSeparatorAbove.equals(value.myText)) {
            return new ListSeparator();
          }
          return null;
        }

        @Override
        public @Nullable PopupStep<?> onChosen(PopupItem selectedValue, boolean finalChoice) {
          // doFinalStep runs the chosen action after the popup closes, passing the original click
          // event through.
          return doFinalStep(() -> selectedValue.myAction.actionPerformed(e));
        }
      };

      ListPopup popup = JBPopupFactory.getInstance().createListPopup(popupStep);
      InputEvent inputEvent = e.getInputEvent();
      // A mouse click anchors the popup at the click point; keyboard or other invocations fall
      // back to a computed best position.
      if (inputEvent instanceof MouseEvent) {
        popup.show(new RelativePoint((MouseEvent)inputEvent));
      }
      else {
        HttpClientPopups.showInBestPosition(popup, project, e.getDataContext());
      }
    }
  }

  private static class ActionOrGroupHttpRequestActionsProviderStrategy implements HttpRequestActionsProviderStrategy {
    private final HttpRequestActionsProviderStrategy myStrategy;
    private final HttpRequestExecutorExtension myExtension;

    ActionOrGroupHttpRequestActionsProviderStrategy(@NotNull HttpRequestActionsProviderStrategy strategy,
                                               @NotNull HttpRequestExecutorExtension extension) {
      myStrategy = strategy;
      myExtension = extension;
    }

    @Override
    public @NotNull String getTooltip() {
      return myStrategy.getTooltip();
    }

    @Override
    public @NotNull List<AnAction> provideActions(@NotNull HttpClientExecutionBlock block, @NotNull Collection<String> environments) {
      List<AnAction> actions = myStrategy.provideActions(block, environments);
      // An empty list is not passed through: it too becomes a single group, whose popup would then
      // be empty.
      return actions.size() == 1
             ? actions
             : Collections.singletonList(new RunHttpRequestActionsGroup(myExtension, () -> actions));
    }
  }

  /**
   * Supplies the tooltip and the actions that the HTTP request run UI shows for a block.
   */
  public interface HttpRequestActionsProviderStrategy {
    @NotNull
    String getTooltip();

    @NotNull
    List<AnAction> provideActions(@NotNull HttpClientExecutionBlock block, @NotNull Collection<String> environments);
  }
}
