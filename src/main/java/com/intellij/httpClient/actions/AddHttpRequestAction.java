/*
 * Adds a new HTTP request to the editor by running a live template. `update` enables the action
 * only for a non-default project with an editor. `actionPerformed` checks that the current HTTP
 * request file can be written, then shows a popup of request kinds built by `NewRequestActions`.
 * That list holds seven built-in entries followed by templates from extension providers. Choosing
 * an entry looks up its template name and group and calls `performHttpLiveTemplateAction`. That
 * method expands the template at the top of the current HTTP request file, or in a new scratch
 * file when the current file does not qualify.
 */
package com.intellij.httpClient.actions;

import com.intellij.codeInsight.hint.HintManager;
import com.intellij.codeInsight.template.Template;
import com.intellij.codeInsight.template.TemplateManager;
import com.intellij.codeInsight.template.impl.TemplateSettings;
import com.intellij.httpClient.execution.RestClientBundle;
import com.intellij.httpClient.http.request.HttpClientDataKeys;
import com.intellij.httpClient.http.request.HttpRequestFileType;
import com.intellij.httpClient.http.request.HttpRequestFileUtils;
import com.intellij.httpClient.http.request.notification.HttpClientNotificationPanelV2Kt;
import com.intellij.icons.AllIcons;
import com.intellij.ide.scratch.ScratchFileService;
import com.intellij.ide.scratch.ScratchRootType;
import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.actionSystem.Separator;
import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.fileEditor.TextEditor;
import com.intellij.openapi.fileTypes.FileTypeRegistry;
import com.intellij.openapi.project.DumbAware;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.MessageType;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.ui.popup.Balloon;
import com.intellij.openapi.ui.popup.BalloonBuilder;
import com.intellij.openapi.ui.popup.JBPopupFactory;
import com.intellij.openapi.ui.popup.ListPopup;
import com.intellij.openapi.ui.popup.ListSeparator;
import com.intellij.openapi.ui.popup.PopupStep;
import com.intellij.openapi.ui.popup.util.BaseListPopupStep;
import com.intellij.openapi.util.NlsActions;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.openapi.vfs.ReadonlyStatusHandler;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.ui.HyperlinkLabel;
import com.intellij.ui.UIBundle;
import com.intellij.util.PathUtil;
import com.intellij.util.containers.ContainerUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class AddHttpRequestAction extends AnAction implements DumbAware {

  /**
   * Same name as the first built-in template in `defaultLiveTemplatesNames`, the one paired with
   * the GET entry.
   */
  public static final String DEFAULT_TEMPLATE = "gtrp";
  public static final String DEFAULT_GROUP = "HTTP Request";

  /**
   * Resolved with the same bundle key as the second built-in description, so an equality check
   * against a shown entry finds the first POST item and places a separator above it.
   */
  private static final Supplier<@Nls String> FIRST_POST_ACTION = RestClientBundle.messagePointer("http.request.add.request.action.post.text.body");
  /**
   * Matched the same way to start the GraphQL section with a separator.
   */
  private static final Supplier<@Nls String> GRAPH_QL_ACTION = RestClientBundle.messagePointer("http.request.add.request.action.graphql.field");

  @Override
  public void update(@NotNull AnActionEvent e) {
    Presentation presentation = e.getPresentation();
    Project project = e.getProject();
    // All three conditions must hold; with no editor the action is hidden, not just disabled.
    presentation.setEnabledAndVisible(project != null && !project.isDefault() && e.getData(CommonDataKeys.EDITOR) != null);

    // Only the V2 toolbar swaps in the plus icon; elsewhere the icon is left unchanged.
    if (Boolean.TRUE.equals(e.getData(HttpClientNotificationPanelV2Kt.HTTP_CLIENT_IS_TOOLBAR_V2))) {
      presentation.setIcon(AllIcons.General.Add);
    }
  }

  /**
   * Runs `update` on a background thread, so it reads only data-context values and touches no UI
   * directly.
   */
  public @NotNull ActionUpdateThread getActionUpdateThread() {
    return ActionUpdateThread.BGT;
  }

  @Override
  public void actionPerformed(@NotNull AnActionEvent e) {
    Project project = e.getProject();
    if (project == null || project.isDefault()) {
      return;
    }
    Editor editor = e.getData(CommonDataKeys.EDITOR);
    if (editor == null) return;

    VirtualFile[] selectedFiles = FileEditorManager.getInstance(project).getSelectedFiles();

    // Writability matters only when the request will go into the current file; otherwise a scratch
    // file is created, so no check is needed.
    if (isCurrentFileAppropriate(project, editor, selectedFiles)) {
      // A document with no backing virtual file yields null, and then the check is skipped.
      VirtualFile currentVFile = FileDocumentManager.getInstance().getFile(editor.getDocument());
      if (currentVFile != null) {
        ReadonlyStatusHandler.OperationStatus operationStatus = ReadonlyStatusHandler.getInstance(project).ensureFilesWritable(List.of(currentVFile));
        if (operationStatus.hasReadonlyFiles()) {
          // Stops before the popup so the user is never offered a request that cannot be inserted.
          HintManager.getInstance().showErrorHint(editor, operationStatus.getReadonlyFilesMessage());
          return;
        }
      }
    }

    showRequestsPopup(project, editor, e);
  }

  /**
   * Builds the same entries as the popup as an action group, with the same separators. Each child
   * action reads the editor and project from its own event when invoked.
   */
  static ActionGroup getNewRequestActions() {
    DefaultActionGroup group = new DefaultActionGroup();
    var actions = NewRequestActions.create();
    for (@NlsActions.ActionText String action : actions.actionsToShow()) {
      if (FIRST_POST_ACTION.get().equals(action) || GRAPH_QL_ACTION.get().equals(action)) {
        group.add(new Separator());
      }
      group.add(new AnAction(action) {
        @Override
        public void actionPerformed(@NotNull AnActionEvent e) {
          Editor editor = e.getData(CommonDataKeys.EDITOR);
          Project project = e.getProject();
          if (editor != null && project != null) {
            // Every shown text was put into the map by `create`, so the lookup finds an entry. If
            // two entries share a text, both map to the last template registered under it.
            TemplateInfo templateInfo = actions.templateDescriptionMap().get(action);
            performHttpLiveTemplateAction(
              project, editor, templateInfo.text(), templateInfo.group(), e);
          }
        }
      });
    }
    return group;
  }

  private static void showRequestsPopup(@NotNull Project project, @NotNull Editor editor, @NotNull AnActionEvent event) {
    final String title = RestClientBundle.message("action.HTTPClient.AddRequest.text");
    var actions = NewRequestActions.create();
    // The popup shows plain strings, so the chosen string is the key for the template lookup.
    ListPopup requestsCollectionPopup = JBPopupFactory.getInstance()
      .createListPopup(new BaseListPopupStep<>(title, actions.actionsToShow()) {
        @Override
        public @Nullable ListSeparator getSeparatorAbove(@NlsActions.ActionText String value) {
          if (FIRST_POST_ACTION.get().equals(value) || GRAPH_QL_ACTION.get().equals(value)) {
            return new ListSeparator();
          }
          return null;
        }

        @Override
        public PopupStep<?> onChosen(final String requestName, final boolean finalChoice) {
          // `doFinalStep` defers the insertion until the popup has closed, so the template starts
          // in the editor rather than under the popup.
          return doFinalStep(() -> {
            TemplateInfo templateInfo = actions.templateDescriptionMap().get(requestName);
            performHttpLiveTemplateAction(project, editor, templateInfo.text(), templateInfo.group(), event);
          });
        }
      });

    // Anchor order: under the toolbar hyperlink label if present, then under the V2 toolbar
    // component that fired the event, otherwise at the best spot in the editor.
    final var hyperlinkLabel = (HyperlinkLabel)event.getDataContext().getData(HttpClientDataKeys.ADD_REQUEST_TOOLBAR_HYPERLINK_LABEL);
    if (hyperlinkLabel != null) {
      requestsCollectionPopup.showUnderneathOf(hyperlinkLabel);
    } else if (Boolean.TRUE.equals(event.getData(HttpClientNotificationPanelV2Kt.HTTP_CLIENT_IS_TOOLBAR_V2)) && event.getInputEvent() != null) {
      requestsCollectionPopup.showUnderneathOf(event.getInputEvent().getComponent());
    } else {
      requestsCollectionPopup.showInBestPositionFor(editor);
    }
  }

  /**
   * `editor` may be null; then `isCurrentFileAppropriate` returns false and the request goes to a
   * new scratch file. A template missing from the settings stops everything with an error balloon.
   */
  public static void performHttpLiveTemplateAction(@NotNull Project project,
                                                   @Nullable Editor editor,
                                                   @NotNull String liveTemplateName,
                                                   @NotNull String templateGroup,
                                                   @NotNull AnActionEvent event) {
    Template httpRequestTemplate = TemplateSettings.getInstance().getTemplate(liveTemplateName, templateGroup);

    if (httpRequestTemplate == null) {
      showErrorBalloon(event, RestClientBundle.message("http.request.add.request.action.failed.find.template"));
      return;
    }

    VirtualFile[] selectedFiles = FileEditorManager.getInstance(project).getSelectedFiles();
    if (!isCurrentFileAppropriate(project, editor, selectedFiles)) {
      createScratchFileAndStartTemplate(project, event, httpRequestTemplate);
      return;
    }

    // Clearing the selection and moving the caret to offset 0 makes the template start at the top
    // of the document instead of replacing or splitting selected text.
    editor.getSelectionModel().removeSelection();
    editor.getCaretModel().moveToOffset(0);

    final Document document = editor.getDocument();
    // The new request is inserted at the top of the file, above the existing content
    WriteCommandAction.runWriteCommandAction(project, RestClientBundle.message("http.request.add.http.request.command"), null, () -> {
      // The added newline keeps the expanded request apart from what was the first line. Both
      // steps run inside one write command, so a single undo reverts them together.
      document.insertString(0, "\n");
      TemplateManager.getInstance(project).startTemplate(editor, httpRequestTemplate);
    });
  }

  /**
   * Looks at the first selected file, not the editor's document. It must be an HTTP request file
   * that is not an HTTP client system file. An empty selection or a null editor gives false.
   */
  private static boolean isCurrentFileAppropriate(@NotNull Project project,
                                                  @Nullable Editor editor,
                                                  VirtualFile @NotNull [] selectedFiles) {
    return editor != null &&
           selectedFiles.length != 0 &&
           !HttpRequestFileUtils.isHttpRequestSystemFile(project, selectedFiles[0].getPath()) &&
           FileTypeRegistry.getInstance().isFileOfType(selectedFiles[0], HttpRequestFileType.INSTANCE);
  }

  private static void createScratchFileAndStartTemplate(@NotNull Project project,
                                                        @NotNull AnActionEvent event,
                                                        @NotNull Template template) {
    // Produces a name of the form `rest-api.<default extension>` for the HTTP request file type.
    String fileName = PathUtil.makeFileName("rest-api", HttpRequestFileType.INSTANCE.getDefaultExtension());

    ScratchFileService fileService = ScratchFileService.getInstance();
    VirtualFile scratchFile;
    try {
      // `create_new_always` asks for a new scratch file on each call rather than reusing an
      // existing one. An `IOException` ends the action with a balloon naming the file.
      scratchFile = fileService.findFile(ScratchRootType.getInstance(), fileName, ScratchFileService.Option.create_new_always);
    }
    catch (IOException e) {
      showErrorBalloon(event, UIBundle.message("create.new.file.could.not.create.file.error.message", fileName));
      return;
    }

    // Opens the file and focuses it. More than one editor may come back, so the text editor for
    // this file is found by path below.
    FileEditor[] fileEditors = FileEditorManager.getInstance(project).openFile(scratchFile, true);

    for (FileEditor curFileEditor : fileEditors) {
      if (curFileEditor instanceof TextEditor) {

        VirtualFile curFile = curFileEditor.getFile();
        if (curFile != null && curFile.getPath().equals(scratchFile.getPath())) {
          // Starts the template in the first text editor whose file path matches the scratch file,
          // then returns.
          TemplateManager.getInstance(project).startTemplate(((TextEditor)curFileEditor).getEditor(), template);
          return;
        }
      }
    }

    // Reached only when no opened editor is a text editor for the new scratch file.
    Messages.showErrorDialog(
      project,
      RestClientBundle.message("http.request.add.request.action.error.adding.request.message"),
      RestClientBundle.message("http.request.add.request.action.error.adding.request")
    );
  }

  /**
   * The balloon fades after 2000 ms. It is centered on the toolbar hyperlink label when the data
   * context has one, otherwise shown below the location guessed from the data context.
   */
  public static void showErrorBalloon(@NotNull AnActionEvent event, @NotNull @NlsContexts.PopupContent String message) {
    BalloonBuilder builder = JBPopupFactory.getInstance().createHtmlTextBalloonBuilder(message, MessageType.ERROR, null)
      .setFadeoutTime(2000);
    Balloon errorBalloon = builder.createBalloon();
    final var hyperlinkLabel = (HyperlinkLabel)event.getDataContext().getData(HttpClientDataKeys.ADD_REQUEST_TOOLBAR_HYPERLINK_LABEL);
    if (hyperlinkLabel != null) {
      errorBalloon.showInCenterOf(hyperlinkLabel);
    } else {
      errorBalloon.show(JBPopupFactory.getInstance().guessBestPopupLocation(event.getDataContext()), Balloon.Position.below);
    }
  }

  /**
   * Pairs a live template name with its template group, as used by `TemplateSettings.getTemplate`.
   */
  private record TemplateInfo(@NotNull String text, @NotNull String group) {}

  /**
   * `actionsToShow` fixes the display order; `templateDescriptionMap` maps each displayed text to
   * the template it runs.
   */
  private record NewRequestActions(@NotNull List<@NlsActions.ActionText String> actionsToShow,
                                   @NotNull Map<@NlsActions.ActionText String, TemplateInfo> templateDescriptionMap) {
    /**
     * Providers registered here add entries after the built-in ones.
     */
    private static final ExtensionPointName<AddRequestTemplateProvider> EP_NAME =
      ExtensionPointName.create("com.intellij.httpClient.addRequestTemplateProvider");

    /**
     * Order must match `getDefaultRequestDescriptions` exactly; the two lists are paired by index
     * in `create`.
     */
    private static final List<String> defaultLiveTemplatesNames = List.of("gtrp",  // GET request
                                                                          "ptr",   // POST with text body
                                                                          "ptrp",  // POST with parameters body
                                                                          "mptr",  // Form with text field
                                                                          "fptr",  // Form with file field
                                                                          "gqlr",  // GraphQL request
                                                                          "wsr");  // WebSocket request

    /**
     * Reads the extension list on every call, so each popup or group reflects the providers
     * registered at that moment.
     */
    static NewRequestActions create() {
      List<AddRequestTemplateProvider.TemplateDescriptor> providedDescriptors = EP_NAME.getExtensionList().stream()
        .flatMap(provider -> provider.provideTemplates().stream())
        .toList();

      List<@NlsActions.ActionText String> actionsToShow = new ArrayList<>(getDefaultRequestDescriptions());
      List<TemplateInfo> defaultTemplates = ContainerUtil.map(defaultLiveTemplatesNames, name -> templateInfoFor(name));

      // `newHashMap(keys, values)` pairs the lists by position. For example, the second
      // description, POST with text body, gets `ptr` in the default group.
      Map<@NlsActions.ActionText String, TemplateInfo> templateDescriptionMap = ContainerUtil.newHashMap(actionsToShow, defaultTemplates);
      // Provider entries are appended in provider order. A description equal to an existing one
      // shows twice in the list but keeps only the later template in the map.
      for (AddRequestTemplateProvider.TemplateDescriptor descriptor : providedDescriptors) {
        actionsToShow.add(descriptor.getDescription());
        templateDescriptionMap.put(descriptor.getDescription(),
                                   new TemplateInfo(descriptor.getTemplate(), descriptor.getGroup()));
      }

      // Immutable copies, so callers cannot change the list or map after `create` returns.
      return new NewRequestActions(List.copyOf(actionsToShow), Map.copyOf(templateDescriptionMap));
    }

    /**
     * Seven texts, parallel to `defaultLiveTemplatesNames`; reordering either list attaches
     * entries to the wrong templates.
     */
    private static @NotNull List<@NlsActions.ActionText String> getDefaultRequestDescriptions() {
      return List.of(RestClientBundle.message("http.request.add.request.action.get"),
                     RestClientBundle.message("http.request.add.request.action.post.text.body"),
                     RestClientBundle.message("http.request.add.request.action.post.parameters.body"),
                     RestClientBundle.message("http.request.add.request.action.form.text.field"),
                     RestClientBundle.message("http.request.add.request.action.form.file.field"),
                     RestClientBundle.message("http.request.add.request.action.graphql.field"),
                     RestClientBundle.message("http.request.add.request.action.websocket.field"));
    }

    /**
     * Every built-in template is looked up in `DEFAULT_GROUP`; only provider templates name their
     * own group.
     */
    private static TemplateInfo templateInfoFor(String template) {
      return new TemplateInfo(template, DEFAULT_GROUP);
    }
  }
}
