/*
 * Keeps a per-project history of executed HTTP requests in one request file, stored in a directory
 * beside the project file, with the newest request first and old entries trimmed past a
 * configurable limit. addToHistory runs as an undoable command and write action: it resolves the
 * log file through getLogFile, converts the request to text, removes overflowing blocks together
 * with the response files they reference relative to the log directory, then inserts the new text
 * at offset 0 and commits. The resolved log file is cached in an atomic smart pointer that
 * getLogFile re-resolves when it is absent or its element is gone, creating the file through
 * findFile if needed. Deleting a response file also schedules a background search that deletes
 * references to it from request files.
 */
package com.intellij.httpClient.http.request.run;

import com.intellij.httpClient.actions.HttpClientActionsUsage;
import com.intellij.httpClient.execution.RestClientBundle;
import com.intellij.httpClient.execution.common.CommonClientRequest;
import com.intellij.httpClient.execution.common.RequestContext;
import com.intellij.httpClient.execution.common.RequestExecutionSupport;
import com.intellij.httpClient.http.request.HttpRequestFileType;
import com.intellij.httpClient.http.request.HttpRequestPsiFile;
import com.intellij.httpClient.http.request.HttpRequestPsiUtils;
import com.intellij.httpClient.http.request.psi.HttpDifferenceFile;
import com.intellij.httpClient.http.request.psi.HttpFilePath;
import com.intellij.httpClient.http.request.psi.HttpRequestBlock;
import com.intellij.model.search.SearchContext;
import com.intellij.model.search.SearchService;
import com.intellij.model.search.TextOccurrence;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.application.WriteAction;
import com.intellij.openapi.command.CommandProcessor;
import com.intellij.openapi.command.UndoConfirmationPolicy;
import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.options.advanced.AdvancedSettings;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.FileIndexFacade;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.io.OSAgnosticPathUtil;
import com.intellij.openapi.util.registry.Registry;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VfsUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.project.ProjectKt;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.SingleRootFileViewProvider;
import com.intellij.psi.SmartPointerManager;
import com.intellij.psi.SmartPsiElementPointer;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.MathUtil;
import com.intellij.util.PathUtil;
import com.intellij.util.Plow;
import com.intellij.util.SmartList;
import com.intellij.util.concurrency.AppExecutorUtil;
import com.intellij.util.concurrency.ThreadingAssertions;
import com.intellij.util.concurrency.annotations.RequiresReadLock;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicReference;

import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.annotations.TestOnly;

/**
 * Obtained per project through getInstance as a project service; dispose has nothing to release.
 */
public class HttpRequestHistoryManager implements Disposable {
  private static final Logger LOG = Logger.getInstance(HttpRequestHistoryManager.class);

  /**
   * Directory name resolved against the project file's parent in getDefaultDirectoryPath.
   */
  private static final String DEFAULT_HTTP_REQUESTS_ROOT = "httpRequests";
  /**
   * Base name joined with the default extension of the HTTP request file type.
   */
  private static final String DEFAULT_LOG_FILE_NAME = PathUtil.makeFileName("http-requests-log", HttpRequestFileType.INSTANCE.getDefaultExtension());
  /**
   * Upper bound applied in getMaxHistorySize, so a setting of 50000 is cut to 10000.
   */
  private static final int MAX_CAPACITY = 10000;
  /**
   * Advanced setting key read on every getMaxHistorySize call, so a changed value applies to the
   * next added request.
   */
  private static final String CAPACITY_SETTING = "http.client.history.size";

  @NotNull
  private final Project myProject;
  @NotNull
  private final AtomicReference<@Nullable SmartPsiElementPointer<HttpRequestPsiFile>> myLogFilePointer = new AtomicReference<>(null);

  public HttpRequestHistoryManager(@NotNull Project project) {
    myProject = project;
  }

  @Override
  public void dispose() {}

  public static HttpRequestHistoryManager getInstance(@NotNull Project project) {
    return project.getService(HttpRequestHistoryManager.class);
  }

  /**
   * Returns the path to the directory with the global log file
   */
  @RequiresReadLock
  public @NotNull String getLogDirectoryPath() {
    ThreadingAssertions.softAssertReadAccess();

    SmartPsiElementPointer<HttpRequestPsiFile> logFilePointer = myLogFilePointer.get();
    // Prefers the real location of the cached log file, falling back to the default when the
    // pointer is absent, its element is gone or the parent path is empty.
    if (logFilePointer != null) {
      HttpRequestPsiFile file = logFilePointer.getElement();
      String directory = file != null ? PathUtil.getParentPath(file.getVirtualFile().getPath()) : null;
      if (StringUtil.isNotEmpty(directory)) {
        return directory;
      }
    }

    // Separators are turned into slashes so the fallback has the same system-independent form as a
    // VirtualFile path.
    return getDefaultDirectoryPath(myProject)
      .toString()
      .replace(File.separatorChar, '/');
  }

  public static @NotNull Path getDefaultDirectoryPath(@NotNull Project project) {
    // The history directory sits beside the project file, inside that file's parent directory.
    Path projectFile = ProjectKt.getStateStore(project).getProjectFilePath();
    return projectFile.getParent().resolve(DEFAULT_HTTP_REQUESTS_ROOT);
  }

  /**
   * With waitCreation true the method returns a file or throws; with false it may return null
   * while creation is queued.
   */
  @Contract("_, _, true -> !null")
  public static @Nullable VirtualFile findFile(@NotNull Project project, @NotNull String fileName, boolean waitCreation) throws IOException {
    Path rootPath = getDefaultDirectoryPath(project);

    // A directory found at this path is not returned, so the code falls through to the creation
    // branches.
    VirtualFile file = LocalFileSystem.getInstance().findFileByNioFile(rootPath.resolve(fileName));
    if (file != null && !file.isDirectory()) {
      return file;
    }

    // Synchronous path: creates the file in a write action and waits for it, wrapped by
    // computeUpdateAwareAction, which lets the IOException propagate to the caller.
    if (waitCreation) {
      return HttpRequestUpdateManager.computeUpdateAwareAction(
        project, IOException.class,
        () -> (VirtualFile)WriteAction.computeAndWait(
          () -> {
            // The parent of the resolved path is created rather than rootPath, so a fileName
            // containing subdirectories also works.
            VirtualFile dir = VfsUtil.createDirectoryIfMissing(rootPath.resolve(fileName).getParent().toString());
            return Objects.requireNonNull(dir).findOrCreateChildData(LocalFileSystem.getInstance(), fileName);
          }));
    }

    // Asynchronous path: creation is queued for later and skipped once the project is disposed, so
    // the caller gets null now and must look again later.
    ApplicationManager.getApplication().invokeLater(
      () -> HttpRequestUpdateManager.runUpdateAwareAction(
        project,
        () -> {
          try {
            WriteAction.compute(
              () -> {
                VirtualFile dir = VfsUtil.createDirectoryIfMissing(rootPath.resolve(fileName).getParent().toString());
                return Objects.requireNonNull(dir).findOrCreateChildData(LocalFileSystem.getInstance(), fileName);
              });
          }
          catch (IOException e) {
            // Only logged, because no caller waits on this result.
            LOG.warn("Cannot create file " + fileName, e);
          }
        }),
      project.getDisposed()
    );

    return null;
  }

  public void addToHistory(@NotNull CommonClientRequest request, @Nullable String fileName) {
    // Requests that do not ask for their response to be logged never reach the history file.
    if (!request.isLogResponse()) return;

    // The whole update is one command, so the insertion and trimming form one undo step under
    // getActionTitle.
    Runnable commandRunnable = () -> {
      HttpRequestPsiFile logFile;
      try {
        // When the log file cannot be resolved, a warning and a usage event carrying the problem
        // type are recorded and the history stays unchanged.
        logFile = getLogFile();
      }
      catch (HttpRequestInvalidLogFileException e) {
        LOG.warn("Cannot save HTTP request because log file doesn't exists", e);
        HttpClientActionsUsage.REQUEST_ADDING_TO_HISTORY_FAILED_EVENT_ID.log(e.getProblemType());
        return;
      }

      // The log file's directory is the base against which relative response paths are resolved
      // while trimming.
      VirtualFile logDirectory = getDefaultResponseFilesDirectory(logFile);
      if (LOG.isDebugEnabled() && StringUtil.isNotEmpty(fileName)) {
        LOG.debug("Saved response output in '" + fileName + "'");
      }

      Runnable writeActionRunnable = () -> {
        String method = StringUtil.notNullize(request.getHttpMethod());
        RequestContext context = new RequestContext(method, false, request.getScheme());
        RequestExecutionSupport<?> executionSupport = RequestExecutionSupport.All.forContext(context);
        // A method and scheme with no matching execution support leave the history unchanged.
        if (executionSupport == null) return;

        // The response file name is passed to the converter only when the output redirect is not
        // forced; otherwise null is passed.
        boolean isForceOutputRedirect = request.getOutputFilePath() != null && request.getOutputFilePath().isForce();
        String text = executionSupport.getRequestConverter().toExternalForm(request, !isForceOutputRedirect ? fileName : null);
        if (LOG.isDebugEnabled()) {
          LOG.debug("Saving: '" + text + "'");
        }

        PsiDocumentManager manager = PsiDocumentManager.getInstance(logFile.getProject());
        Document document = manager.getDocument(logFile);
        // Trimming and insertion both edit the document, so without one nothing is changed.
        if (document == null) {
          return;
        }

        // Blocks are ordered newest first; at or above the limit, blocks from index limit-1 to the
        // end are removed. Example: limit 3 with 5 blocks removes indices 2 to 4, leaving 2, and
        // the insertion brings the count back to 3.
        HttpRequestBlock[] requests = HttpRequestPsiUtils.getRequestBlocks(logFile);
        if (requests.length >= getMaxHistorySize()) {
          // Starting at the first removed block, collectFilesToDelete also walks every following
          // block, so response files of every removed entry are considered.
          if (logDirectory != null) {
            HttpRequestUpdateManager.runUpdateAwareAction(
              myProject, () -> deleteHistoryFiles(logDirectory, requests[getMaxHistorySize() - 1]));
          }
          TextRange range = HttpRequestPsiUtils.getRequestsRange(requests[getMaxHistorySize() - 1], requests[requests.length - 1]);
          // With nothing after the last block, deletion runs to the end of the document so
          // trailing text goes too; otherwise it stops at the range end to keep the following
          // element.
          boolean hasNextElement = HttpRequestPsiUtils.getNextSiblingIgnoreWhitespace(requests[requests.length - 1], true) != null;
          int endOffset = hasNextElement ? range.getEndOffset() : document.getTextLength();
          document.deleteString(range.getStartOffset(), endOffset);
        }

        // Inserting at offset 0 keeps the newest request first, which is why trimming cuts from
        // the tail.
        document.insertString(0, text);

        HttpClientActionsUsage.REQUEST_ADDED_TO_HISTORY_EVENT_ID.log(text.length());

        // Committing makes the PSI blocks match the document before the next addition reads them
        // with getRequestBlocks.
        HttpRequestUpdateManager.runUpdateAwareAction(myProject, () -> manager.commitDocument(document));
      };

      // The document edits need a write action, nested here inside the command.
      ApplicationManager.getApplication().runWriteAction(writeActionRunnable);
    };

    CommandProcessor.getInstance().executeCommand(myProject, commandRunnable, getActionTitle(), null,
                                                  UndoConfirmationPolicy.DEFAULT, false);
  }

  @RequiresReadLock
  protected @Nullable VirtualFile getDefaultResponseFilesDirectory(@NotNull PsiFile logFile) {
    ThreadingAssertions.softAssertReadAccess();
    // Null when the log file has no parent directory, which makes addToHistory skip response file
    // deletion.
    return logFile.getParent() != null ? logFile.getParent().getVirtualFile() : null;
  }

  /**
   * Each file is handled in its own try block, so one failing deletion is logged and the rest
   * still run.
   */
  private void deleteHistoryFiles(@NotNull VirtualFile directory, @Nullable HttpRequestBlock request) {
    final List<String> toDelete = collectFilesToDelete(directory, request);
    for (String path : toDelete) {
      try {
        // Paths come from getAbsolutePath in slash-separated form, looked up in the directory's
        // own file system.
        VirtualFile response = directory.getFileSystem().findFileByPath(path);
        if (response == null) {
          LOG.debug("File with response output doesn't exists ('" + path +"')");
          continue;
        }

        HttpClientResponseFileManager.getInstance(myProject).getFilesHolder$intellij_restClient().finishFormatting(response);
        response.delete(this);

        LOG.debug("Deleted " + path);
        if (request != null) {
          // Reference cleanup needs the request's project, so it runs only when a request block
          // was given.
          deleteReferencesToFile(directory, response, request.getProject());
        }
      } catch (Exception e) {
        LOG.warn("Cannot delete response output file ('" + path + "')", e);
      }
    }
  }

  /**
   * The search runs as a non-blocking read action in smart mode on the application pool; hits
   * become smart pointers so they can be resolved again in the later write command on the UI
   * thread, and elements lost in between are logged and skipped.
   */
  private static void deleteReferencesToFile(@NotNull VirtualFile directory, @NotNull VirtualFile response, @NotNull Project project) {
    LOG.debug("Want to delete references to " + response.getName());
    ReadAction.nonBlocking(() -> getHttpDifferenceFilePlow(directory, project, response)
              .map(element -> SmartPointerManager.createPointer(element))
        .toList()
      )
      .inSmartMode(project)
      .finishOnUiThread(
        ModalityState.defaultModalityState(),
        differenceFileReferences -> {
          // No write command is created when there is nothing to delete.
          if (differenceFileReferences.isEmpty()) return;
          WriteCommandAction.writeCommandAction(project)
            .run(() -> {
              for (SmartPsiElementPointer<HttpDifferenceFile> differenceFilePointer : differenceFileReferences) {
                HttpDifferenceFile differenceFile = differenceFilePointer.getElement();
                if (differenceFile != null) {
                  differenceFile.delete();
                }
                else {
                  LOG.warn("Lost element between actions" + differenceFilePointer);
                }
              }
            });
        })
      .submit(AppExecutorUtil.getAppExecutorService());
  }

  private static @NotNull Plow<HttpDifferenceFile> getHttpDifferenceFilePlow(@NotNull VirtualFile directory, @NotNull Project project, @NotNull VirtualFile response) {
    // A case-insensitive word search for the file name in code contexts, kept to occurrences in
    // HTTP request files, lifted to the enclosing HttpDifferenceFile (the element itself counts),
    // then matched by exact resolved path, since a word match alone would also catch same-named
    // files elsewhere.
    return Plow
      .<TextOccurrence>of(processor ->
            SearchService.getInstance().searchWord(project, response.getName())
              .inContexts(SearchContext.IN_CODE)
              .inScope(HttpScratchRequestPostProcessor.getResponseReferencesSearchScope(project))
              .caseSensitive(false)
              .buildLeafOccurrenceQuery()
              .forEach(processor))
        .filter(textOccurrence -> textOccurrence.getElement().getContainingFile() instanceof HttpRequestPsiFile)
      .mapNotNull(textOccurrence -> PsiTreeUtil.getParentOfType(textOccurrence.getElement(), HttpDifferenceFile.class, false))
            .filter(differenceFile -> {
              if (differenceFile.getFilePath() == null) return false;
              return FileUtil.pathsEqual(response.getPath(), getAbsolutePath(directory, differenceFile.getFilePath()));
            });
  }

  /**
   * Walks from the given block through all following sibling blocks; a null request yields an
   * empty list.
   */
  private static @NotNull List<String> collectFilesToDelete(@NotNull VirtualFile directory, @Nullable HttpRequestBlock request) {
    List<String> paths = new SmartList<>();

    while (request != null) {
      List<HttpDifferenceFile> differenceFileList = request.getRequest().getDifferenceFileList();
      for (HttpDifferenceFile differenceFile : differenceFileList) {
        HttpFilePath filePath = differenceFile.getFilePath();
        // Only relative paths are resolved against the log directory; absolute ones and entries
        // without a path are skipped.
        if (filePath == null || OSAgnosticPathUtil.isAbsolute(filePath.getPresentablePath())) {
          // ignore absolute paths
          continue;
        }

        String absolutePath = getAbsolutePath(directory, filePath);
        // Paths that escape the directory are dropped: with directory /p/h, the path "../x.json"
        // canonicalizes to /p/x.json and is not added.
        if (FileUtil.isAncestor(directory.getPath(), absolutePath, false)) {
          paths.add(absolutePath);
        }
      }

      request = PsiTreeUtil.getNextSiblingOfType(request, HttpRequestBlock.class);
    }

    return paths;
  }

  private static @NotNull String getAbsolutePath(@NotNull VirtualFile directory, @NotNull HttpFilePath filePath) {
    // Backslashes become slashes before joining, and toCanonicalPath collapses dot segments:
    // directory /p/h with "a/../b.json" gives /p/h/b.json.
    String presentablePath = PathUtil.toSystemIndependentName(filePath.getPresentablePath());
    return FileUtil.toCanonicalPath(directory.getPath() + '/' + presentablePath, '/');
  }

  /**
   * Values are kept in 1..10000, so a setting of 0 still keeps one entry; subclasses may override
   * this.
   */
  protected int getMaxHistorySize() {
    return MathUtil.clamp(AdvancedSettings.getInt(CAPACITY_SETTING), 1, MAX_CAPACITY);
  }

  @RequiresReadLock
  public @NotNull HttpRequestPsiFile getLogFile() throws HttpRequestInvalidLogFileException {
    ThreadingAssertions.softAssertReadAccess();

    SmartPsiElementPointer<HttpRequestPsiFile> logFilePointer;
    // Repeats only when the compareAndSet race is lost; every other outcome, success or failure,
    // leaves through the break below.
    while ((logFilePointer = myLogFilePointer.get()) == null || logFilePointer.getElement() == null) {
      try {
        // Creates the log file synchronously if missing, so the result is a file or an
        // IOException.
        VirtualFile log = getLogFileInternal();
        PsiFile psiFile = PsiManager.getInstance(myProject).findFile(log);
        if (psiFile instanceof HttpRequestPsiFile) {
          SmartPsiElementPointer<HttpRequestPsiFile> newPointer = SmartPointerManager.getInstance(myProject)
            .createSmartPsiElementPointer((HttpRequestPsiFile)psiFile);
          // Compares against the value read in the loop condition, which may be a pointer with a
          // null element, so a pointer stored meanwhile by another thread is not overwritten.
          if (!myLogFilePointer.compareAndSet(logFilePointer, newPointer)) {
            // another thread has replaced the pointer, re-read it
            continue;
          }
          logFilePointer = newPointer;
        }
        else {
          // The file did not resolve as an HTTP request file, so the checks below pick the
          // exception; getParentByCondition finds the topmost ignored ancestor, whose path goes
          // into the message.
          if (FileIndexFacade.getInstance(myProject).isUnderIgnored(log)) {
            VirtualFile parent = getParentByCondition(log, file -> FileIndexFacade.getInstance(myProject).isUnderIgnored(file));
            throw HttpRequestInvalidLogFileException.createIgnoredLogException(myProject, parent.getPath());
          }
          // Excluded files only matter while the registry option hiding excluded files is on.
          if (Registry.is("ide.hide.excluded.files") && FileIndexFacade.getInstance(myProject).isExcludedFile(log)) {
            VirtualFile parent = getParentByCondition(log, file -> FileIndexFacade.getInstance(myProject).isExcludedFile(file));
            throw HttpRequestInvalidLogFileException.createExcludedLogException(parent.getPath());
          }

          if (SingleRootFileViewProvider.isTooLargeForIntelligence(log)) {
            throw HttpRequestInvalidLogFileException.createTooLargeLogFileException(myProject);
          }

          // A real file of another file type in a non-default project is reported as an invalid
          // type.
          if (psiFile != null && log.isValid() && !log.isDirectory() && !myProject.isDefault()) {
            throw HttpRequestInvalidLogFileException.createInvalidTypeException(myProject, psiFile.getFileType());
          }

          // Any other state is logged as an error and falls through to the break, ending in the
          // generic exception below.
          LOG.error(
            "HTTP Requests Log file is invalid: " + psiFile + ". " +
            "Path: '" + log.getPresentableUrl() + "', " +
            "valid: " + log.isValid() + ", dir: " + log.isDirectory() + ", default project: " + myProject.isDefault()
          );
        }
      } catch (IOException e) {
        LOG.error(e);
      }

      break;
    }

    // The pointer may still be the stale one with a null element, which also leads to the generic
    // exception.
    HttpRequestPsiFile file = logFilePointer != null ? logFilePointer.getElement() : null;
    if (file == null) {
      throw new HttpRequestInvalidLogFileException();
    }

    return file;
  }

  @ApiStatus.Internal
  public @Nullable VirtualFile findLogFile() {
    Path rootPath = getDefaultDirectoryPath(myProject);
    return LocalFileSystem.getInstance().findFileByNioFile(rootPath.resolve(DEFAULT_LOG_FILE_NAME));
  }

  private @NotNull VirtualFile getLogFileInternal() throws IOException {
    return findFile(myProject, DEFAULT_LOG_FILE_NAME, true);
  }

  @ApiStatus.Internal
  public void ensureLogFileExists() {
    try {
      getLogFileInternal();
    } catch (IOException ignored) {
      // ignore errors here
    }
  }

  /**
   * Climbs while the condition holds and returns the last matching ancestor; if the file itself
   * does not match, the file itself is returned.
   */
  private static @NotNull VirtualFile getParentByCondition(@NotNull VirtualFile file, @NotNull Condition<VirtualFile> condition) {
    VirtualFile target = file;
    while (file != null && condition.value(file)) {
      target = file;
      file = file.getParent();
    }
    return target;
  }

  @TestOnly
  public void setLogFile(@NotNull HttpRequestPsiFile logfile) {
    // Sets the cached pointer directly, bypassing the resolution in getLogFile.
    myLogFilePointer.set(SmartPointerManager.getInstance(logfile.getProject()).createSmartPsiElementPointer(logfile));
  }

  private static @NlsContexts.Command String getActionTitle() {
    return RestClientBundle.message("http.request.save.log.file.action.title");
  }

  /**
   * Deletes the log file in a named write command; the cached pointer is left in place, and
   * getLogFile treats it as absent once its element is null.
   */
  void cleanupLogFile() {
    WriteCommandAction.writeCommandAction(myProject)
      .withName(RestClientBundle.message("http.request.clean.log.file.command.name"))
      .run(() -> {
        VirtualFile logFile = findLogFile();
        if (logFile != null) {
          try {
            logFile.delete(this);
          }
          catch (IOException e) {
            LOG.warn("Failed to delete log file", e);
          }
        }
      });
  }
}
