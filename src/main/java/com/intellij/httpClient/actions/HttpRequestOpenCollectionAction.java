/*
 * Shows a popup of example HTTP request collections and opens the chosen one in an editor.
 * CollectionFiles takes a snapshot of the .http files in the collection folder, keyed by display
 * name, plus files supplied by external providers. The popup gets its ordered labels, separators
 * and the starred, bold What's New entry from that snapshot. Choosing an entry either opens help
 * or passes the label to openCollectionFile. That method finds the file on a pooled thread, checks
 * in a non-blocking read action that PSI exists for it, then on the UI thread picks a default
 * environment and opens the editor. Failures show as short-lived error balloons.
 */
package com.intellij.httpClient.actions;

import com.intellij.httpClient.execution.RestClientBundle;
import com.intellij.httpClient.http.request.HttpClientDataKeys;
import com.intellij.httpClient.http.request.HttpRequestCollectionProvider;
import com.intellij.httpClient.http.request.HttpRequestFileType;
import com.intellij.httpClient.http.request.environment.HttpClientSelectedEnvironments;
import com.intellij.httpClient.http.request.notification.HttpClientNotificationWhatsNewService;
import com.intellij.httpClient.http.request.notification.HttpClientWhatsNewContentService;
import com.intellij.httpClient.http.request.run.HttpRequestHistoryManager;
import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.help.HelpManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.MessageType;
import com.intellij.openapi.ui.popup.Balloon;
import com.intellij.openapi.ui.popup.BalloonBuilder;
import com.intellij.openapi.ui.popup.JBPopupFactory;
import com.intellij.openapi.ui.popup.ListPopup;
import com.intellij.openapi.ui.popup.ListSeparator;
import com.intellij.openapi.ui.popup.PopupStep;
import com.intellij.openapi.ui.popup.util.BaseListPopupStep;
import com.intellij.openapi.util.IntellijInternalApi;
import com.intellij.openapi.util.NlsActions;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.io.FileUtilRt;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiManager;
import com.intellij.ui.awt.RelativePoint;
import com.intellij.ui.popup.list.ListPopupImpl;
import com.intellij.ui.popup.list.PopupListElementRenderer;
import com.intellij.util.concurrency.AppExecutorUtil;
import com.intellij.util.concurrency.ThreadingAssertions;
import com.intellij.util.concurrency.annotations.RequiresBackgroundThread;
import com.intellij.util.ui.UIUtil;

import java.awt.Font;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class HttpRequestOpenCollectionAction extends AnAction {

  /**
   * Help topic id passed to HelpManager when the help entry is chosen.
   */
  private static final String HELP_ID = "Http_client_in__product__code_editor";
  /**
   * Its display name, from getCollectionName, is where getSeparatorAbove draws a divider.
   */
  private static final String FIRST_OTHER = "graphql-requests.http";
  /**
   * Display names of these files, together with every provider label, count as "other" examples,
   * which the comparator sorts after regular ones.
   */
  private static final Set<String> OTHER_EXAMPLE_FILES = Set.of(FIRST_OTHER, "ws-requests.http", "whats-new.http");

  @Override
  public void actionPerformed(@NotNull AnActionEvent e) {
    Project project = e.getProject();
    // With no project, showErrorBalloon gets null and skips tying the balloon to a disposable.
    if (project == null || project.isDefault()) {
      showErrorBalloon(project, e, RestClientBundle.message("http.request.open.requests.collection.action.failed.default.project"));
      return;
    }

    // False only when CollectionFiles.create finds no folder or no .http files in it.
    boolean success = showOpenFilePopup(project, e);
    if (!success) {
      showErrorBalloon(project, e, RestClientBundle.message("http.request.open.requests.collection.action.failed.no.file"));
    }
  }

  @Override
  public @NotNull ActionUpdateThread getActionUpdateThread() {
    // Updates of this action are requested on a background thread.
    return ActionUpdateThread.BGT;
  }

  /**
   * Returns false without showing anything when there is no collection, so callers can report the
   * failure themselves.
   */
  public boolean showOpenFilePopup(@NotNull Project project, @NotNull AnActionEvent event) {
    CollectionFiles collection = CollectionFiles.create();
    if (collection == null) {
      return false;
    }

    ListPopup popup = createPopup(project, collection);
    JComponent component;
    // The hyperlink label is read only when the place matches the notification panel; if it is
    // absent, the popup falls back to the general location logic.
    if ("HttpClient.NotificationPanel".equals(event.getPlace())
        && (component = (JComponent)event.getDataContext().getData(HttpClientDataKeys.EXAMPLES_TOOLBAR_HYPERLINK_LABEL)) != null) {
      popup.showUnderneathOf(component);
    } else {
      popup.show(findBestPopupLocation(event));
    }

    return true;
  }

  private @NotNull ListPopupImpl createPopup(@NotNull Project project, @NotNull CollectionFiles collection) {
    String title = RestClientBundle.message("action.HTTPClient.OpenCollection.text");
    // List values are the display labels themselves, so every check below compares against those
    // strings.
    var popupStep = new BaseListPopupStep<>(title, collection.getOrderedActions()) {

      @Override
      public @Nullable ListSeparator getSeparatorAbove(@NlsActions.ActionText String value) {
        // Dividers go above the help entry, which is last, and above the FIRST_OTHER label.
        if (collection.isOpenHelp(value) || collection.isFirstOther(value)) {
          return new ListSeparator();
        }

        return super.getSeparatorAbove(value);
      }

      @Override
      public PopupStep<?> onChosen(String action, boolean finalChoice) {
        // doFinalStep runs the lambda after the popup has closed.
        return doFinalStep(() -> {
          if (collection.isOpenHelp(action)) {
            HelpManager.getInstance().invokeHelp(HELP_ID);
            // Help is logged under a fixed label because there is no file name to report.
            HttpClientActionsUsage.COLLECTION_POPUP_OPTION_CHOSEN.log(project, "HTTP Client Help");
            return;
          }
          openCollectionFile(project, collection, action);
        });
      }

      @Override
      public @NotNull String getTextFor(@NlsContexts.ListItem String value) {
        // A promoted label X displays as *X; isWhatsNewCollection strips the star, so both forms
        // still match.
        return collection.isPromotedWhatsNew(value) ? "*" + value : value;
      }
    };
    return new ListPopupImpl(project, popupStep) {
      @Override
      protected ListCellRenderer<?> getListElementRenderer() {
        var elementRenderer = new PopupListElementRenderer<>(this) {

          @Override
          protected void customizeComponent(JList<?> list, Object value, boolean isSelected) {
            super.customizeComponent(list, value, isSelected);

            Font font = UIUtil.getListFont();
            // Renderer components are reused, so non-promoted rows must be reset to the plain list
            // font, not just promoted rows made bold.
            myTextLabel.setFont(value instanceof String actionText && collection.isPromotedWhatsNew(actionText)
                                ? font.deriveFont(Font.BOLD)
                                : font);
          }
        };

        return elementRenderer;
      }
    };
  }


  /**
   * Opens the What's New file directly, without the popup; returns silently when there is no
   * collection.
   */
  @IntellijInternalApi
  @ApiStatus.Internal
  public static void openWhatsNewFile(@NotNull Project project) {
    CollectionFiles collection = CollectionFiles.create();
    if (collection == null) {
      return;
    }

    // The same bundle key is what isWhatsNewCollection compares against, so findSelectedFile
    // routes this label to HttpClientWhatsNewContentService.
    String whatsNewName = RestClientBundle.message("http.request.collection.whats.new");
    openCollectionFile(project, collection, whatsNewName);
  }

  private static void openCollectionFile(@NotNull Project project, @NotNull CollectionFiles collection, @NotNull String action) {
    // Modality is captured on the calling thread, before the hop to the pool, so the UI step runs
    // under the caller's modality.
    ModalityState modalityState = ModalityState.defaultModalityState();
    AppExecutorUtil.getAppExecutorService().execute(() -> {
      // Runs on the pooled thread because findSelectedFile asserts it is off the UI thread.
      VirtualFile selectedFile = collection.findCollectionFile(action);
      if (selectedFile == null) return;
      // Clearing the need here removes the star, bold font and top position on later popups, even
      // if the PSI check below then fails.
      if (collection.isPromotedWhatsNew(action)) {
        HttpClientNotificationWhatsNewService.getInstance().whatsNewIsNotNeededAnymore();
      }

      // Only files with PSI reach the UI step; otherwise null arrives there and it returns.
      ReadAction.nonBlocking(() -> PsiManager.getInstance(project).findFile(selectedFile) != null ? selectedFile : null)
        .finishOnUiThread(modalityState, (@Nullable VirtualFile vFile) -> {
        if (vFile == null) return;

        HttpClientSelectedEnvironments selectedEnvironments = HttpClientSelectedEnvironments.getInstance(project);
        // Built-in files with no environment selected get "test"; provider files and files with an
        // existing selection keep theirs.
        if (collection.isBuiltin(action) && !selectedEnvironments.hasFileAnySelection$intellij_restClient(vFile)) {
          selectedEnvironments.set(vFile, "test");
        }

        HttpClientActionsUsage.COLLECTION_POPUP_OPTION_CHOSEN.log(project, vFile.getName());
        FileEditorManager.getInstance(project).openFile(vFile, true);
      }).submit(AppExecutorUtil.getAppExecutorService());
    });
  }

  /**
   * The extension is dropped and dashes become dots to form a bundle key; e.g. "ws-requests.http"
   * looks up "http.request.collection.ws.requests". Without a message, the name goes through
   * wordsToBeginFromUpperCase and its dash-separated parts are joined with spaces.
   */
  public static @NotNull @NlsContexts.ListItem String getCollectionName(@NotNull String fileName) {
    String name = FileUtil.getNameWithoutExtension(fileName);
    String message = RestClientBundle.INSTANCE.messageOrNull("http.request.collection." + name.replace("-", "."));
    return StringUtil.isNotEmpty(message)
           ? message
           : String.join(" ", StringUtil.wordsToBeginFromUpperCase(name).split("-"));
  }

  /**
   * Snapshot built once per popup or open request; all lookups are by display label.
   */
  private static class CollectionFiles {
    private final String myFirstOther;
    /**
     * Display label to file name inside myRoot.
     */
    private final Map<@NlsActions.ActionText String, String> myBuiltinFiles;
    /**
     * Display label to a file supplied by an external provider.
     */
    private final Map<@NlsActions.ActionText String, VirtualFile> myProvidedFiles;
    private final VirtualFile myRoot;

    private CollectionFiles(@NotNull Map<@NlsActions.ActionText String, String> files,
                            @NotNull Map<@NlsActions.ActionText String, VirtualFile> providedFiles,
                            @NotNull VirtualFile root) {
      myFirstOther = getCollectionName(FIRST_OTHER);
      myBuiltinFiles = files;
      myProvidedFiles = providedFiles;
      myRoot = root;
    }

    /**
     * Null when the folder is missing or has no .http files; provider files alone are not enough.
     */
    static @Nullable CollectionFiles create() {
      VirtualFile root = HttpRequestCollectionProvider.getCollectionFolder();
      if (root == null) return null;

      // Collectors.toMap throws IllegalStateException if two files yield the same display name.
      Map<String, String> builtinFiles = StreamEx.of(root.getChildren())
        .filter(f -> FileUtilRt.extensionEquals(f.getPath(), HttpRequestFileType.INSTANCE.getDefaultExtension()))
        .map(VirtualFile::getName)
        .collect(Collectors.toMap(HttpRequestOpenCollectionAction::getCollectionName, name -> name));

      if (builtinFiles.isEmpty()) return null;

      Map<String, VirtualFile> providedFiles = new HashMap<>();
      for (HttpRequestOpenCollectionExternalProvider externalProvider : HttpRequestOpenCollectionExternalProvider.getProviders()) {
        // A later provider overwrites an earlier one's entry with the same label.
        providedFiles.putAll(externalProvider.provideCollectionFiles());
      }

      return new CollectionFiles(builtinFiles, providedFiles, root);
    }

    @NotNull
    List<@NlsActions.ActionText String> getOrderedActions() {
      // A label present in both maps appears twice; findCollectionFile resolves it to the built-in
      // file.
      List<String> actions = new ArrayList<>(myBuiltinFiles.keySet());
      actions.addAll(myProvidedFiles.keySet());
      actions.sort(new ExampleCollectionComparator());
      // Appended after sorting so help is always the last entry.
      actions.add(RestClientBundle.message("http.request.collection.open.help"));

      return actions;
    }

    /**
     * Built-in entries take precedence; labels in neither map, such as help, yield null.
     */
    @Nullable VirtualFile findCollectionFile(@NotNull String actionText) {
      if (myBuiltinFiles.containsKey(actionText)) {
        String fileName = myBuiltinFiles.get(actionText);
        return findSelectedFile(fileName, actionText);
      }

      return myProvidedFiles.get(actionText);
    }

    boolean isBuiltin(@NotNull String actionText) {
      return myBuiltinFiles.containsKey(actionText);
    }

    boolean isOpenHelp(@NotNull String actionText) {
      return RestClientBundle.message("http.request.collection.open.help").equals(actionText);
    }

    boolean isFirstOther(@NotNull String actionText) {
      return myFirstOther.equals(actionText);
    }

    boolean isPromotedWhatsNew(@NotNull String actionText) {
      // Promotion holds only while the service reports What's New as needed, so it is rechecked on
      // every call.
      return HttpClientNotificationWhatsNewService.getInstance().isWhatsNewNeeded() && isWhatsNewCollection(actionText);
    }

    private @Nullable @RequiresBackgroundThread VirtualFile findSelectedFile(@NotNull String name, @NotNull String action) {
      // Fails fast if called from the UI thread.
      ThreadingAssertions.assertBackgroundThread();
      if (isWhatsNewCollection(action)) {
        return HttpClientWhatsNewContentService.getInstance().getWhatsNewFile();
      }

      // FileUtil.namesEqual applies the file system's case sensitivity when matching the stored
      // name.
      return StreamEx.of(myRoot.getChildren())
        .findAny(file -> FileUtil.namesEqual(file.getName(), name)).orElse(null);
    }

    private static boolean isWhatsNewCollection(String collectionName) {
      if (collectionName == null) return false;
      String collectionWhatsNewName = RestClientBundle.message("http.request.collection.whats.new");
      // Accepts the label with or without the leading "*" added by getTextFor.
      return collectionWhatsNewName.equals(collectionName) || collectionWhatsNewName.equals(StringUtil.trimStart(collectionName, "*"));
    }

    /**
     * Inner class so isOtherExample can read myProvidedFiles.
     */
    private class ExampleCollectionComparator implements Comparator<String> {
      @Override
      public int compare(String o1, String o2) {
        // Order: What's New at the top when needed, otherwise at the bottom; then regular examples
        // before "other" ones, alphabetical within each group.
        if (HttpClientNotificationWhatsNewService.getInstance().isWhatsNewNeeded()) {
          // if there is WhatsNew file, we always show it on the top
          if (isWhatsNewCollection(o1)) return -1;
          if (isWhatsNewCollection(o2)) return 1;
        }
        else {
          // if there is no need for WhatsNew, then we show it in bottom of the list
          if (isWhatsNewCollection(o1)) return 1;
          if (isWhatsNewCollection(o2)) return -1;
        }

        boolean isFirstOther = isOtherExample(o1);
        boolean isSecondOther = isOtherExample(o2);
        if (isFirstOther == isSecondOther) {
          // compareTo is case-sensitive, unlike the case-insensitive match in isOtherExample.
          return o1.compareTo(o2);
        }

        return isFirstOther ? 1 : -1;
      }

      private boolean isOtherExample(@NotNull String exampleName) {
        // Display names are recomputed on each comparison and matched ignoring case; any provider
        // label also counts as other.
        return OTHER_EXAMPLE_FILES.stream().map(HttpRequestOpenCollectionAction::getCollectionName)
          .anyMatch(exampleName::equalsIgnoreCase) ||
               myProvidedFiles.containsKey(exampleName);
      }
    }
  }

  /**
   * Fades after 2000 ms; with a project, the balloon is disposed together with the history
   * manager.
   */
  void showErrorBalloon(@Nullable Project project, @NotNull AnActionEvent event, @NlsContexts.PopupContent @NotNull String message) {
    BalloonBuilder balloonBuilder = JBPopupFactory.getInstance()
      .createHtmlTextBalloonBuilder(message, MessageType.ERROR, null)
      .setFadeoutTime(2000);
    if (project != null) {
      balloonBuilder.setDisposable(HttpRequestHistoryManager.getInstance(project));
    }
    balloonBuilder.createBalloon()
      .show(findBestPopupLocation(event), Balloon.Position.below);
  }

  private static @NotNull RelativePoint findBestPopupLocation(@NotNull AnActionEvent event) {
    InputEvent inputEvent = event.getInputEvent();
    // A mouse click on the context toolbar anchors at the click point; anything else uses the
    // guessed location from the data context.
    return "ContextToolbar".equals(event.getPlace()) && inputEvent instanceof MouseEvent
           ? new RelativePoint((MouseEvent)inputEvent)
           : JBPopupFactory.getInstance().guessBestPopupLocation(event.getDataContext());
  }
}
