/*
 * Keeps a project's HTTP client cookies in a tab-separated cookie-language file, loading them into
 * outgoing requests and writing received cookies back by editing the file's AST. getCookiesFile
 * resolves the file through HttpRequestHistoryManager, caches a smart pointer to it and checks the
 * record limit on every call. saveToRequest and hasCookies run under a read action; setCookies
 * runs a write action inside an undoable command that fixes the header comment, drops expired
 * records, replaces or appends records, and then normalizes newlines, in that order.
 * parsePsiCookieString and cookieToString convert between records and Biscuit objects, and cookie
 * identity is always compared with CookieIdentityComparator.
 */
package com.intellij.httpClient.http.request.cookies;

import com.intellij.httpClient.execution.RestClientBundle;
import com.intellij.httpClient.execution.RestClientRequest;
import com.intellij.httpClient.execution.impl.engineV2.CookieIdentityComparator;
import com.intellij.httpClient.http.request.cookies.psi.CookieElementTypes;
import com.intellij.httpClient.http.request.cookies.psi.CookieRecord;
import com.intellij.httpClient.http.request.cookies.validate.CookieValidator;
import com.intellij.httpClient.http.request.run.HttpRequestHistoryManager;
import com.intellij.lang.ASTNode;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.command.CommandProcessor;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.FileIndexFacade;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.registry.Registry;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileFactory;
import com.intellij.psi.PsiLargeTextFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.SmartPointerManager;
import com.intellij.psi.SmartPsiElementPointer;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;

import java.io.IOException;
import java.nio.file.Path;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.TreeSet;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class HttpRequestCookiesStorage {
  private static final Logger LOG = Logger.getInstance(HttpRequestCookiesStorage.class);

  public static HttpRequestCookiesStorage getInstance(Project project) {
    return project.getService(HttpRequestCookiesStorage.class);
  }

  private static final String DEFAULT_COOKIE_FILE_NAME = "http-client.cookies";
  /**
   * Shared by every caller; SimpleDateFormat keeps mutable state, so each format and parse call
   * below locks on this instance.
   */
  private static final DateFormat COOKIE_DATE_FORMAT = new CookieDateFormat();
  private static final String COOKIE_JAR_HEADER_COMMENT = "# domain\tpath\tname\tvalue\tdate";
  /**
   * Compared against parseAllCookies, so malformed records count toward the limit as well as valid
   * ones.
   */
  private static final int MAX_COOKIE_JAR_SIZE = 300;
  private final Project myProject;
  /**
   * A smart pointer survives reparsing of the file; when it resolves to null, getCookiesFile looks
   * the file up again.
   */
  private SmartPsiElementPointer<CookieStorageFile> myCookieFilePointer;

  HttpRequestCookiesStorage(@NotNull Project project) {
    myProject = project;
  }

  /**
   * Sets cookies from project cookie storage file into the request.
   */
  public void saveToRequest(@NotNull RestClientRequest request) throws CookieStorageInvalidFileException {
    // getCookiesFile(false) does not wait for the file to be created, so a missing file returns
    // null here and the request is left without cookies; any CookieStorageInvalidFileException
    // propagates to the caller.
    ReadAction.compute(() -> {
      CookieStorageFile file = getCookiesFile(false);
      if (file == null) return true;
      Collection<RestClientRequest.Biscuit> biscuits = readCookiesFromPsi(file);
      for (RestClientRequest.Biscuit biscuit : biscuits) {
        request.addBiscuit(biscuit);
      }
      return true;
    });
  }

  /**
   * Stores the given cookies in the cookie storage file.
   */
  public void setCookies(@Nullable Collection<? extends RestClientRequest.Biscuit> cookies) throws CookieStorageInvalidFileException {
    if (cookies == null) return;
    // cookies with the same identity are merged, the last one wins
    Map<RestClientRequest.Biscuit, RestClientRequest.Biscuit> updatedCookies = new TreeMap<>(CookieIdentityComparator.INSTANCE);
    for (RestClientRequest.Biscuit biscuit : cookies) {
      updatedCookies.put(biscuit, biscuit);
    }

    // The command lambda cannot throw a checked exception, so a failure is captured here and
    // rethrown after the write action finishes.
    Ref<CookieStorageInvalidFileException> exceptionRef = new Ref<>(null);

    ApplicationManager.getApplication().runWriteAction(() -> CommandProcessor.getInstance().executeCommand(myProject, () -> {
      try {
        // With waitCreation true the method is contracted never to return null, so the steps below
        // need no null check.
        CookieStorageFile file = getCookiesFile(true);

        checkAndSetHeaderComment(file);

        // Runs before updateStoredCookies so that pass only meets records that are still live;
        // dropped records leave their newlines behind for deleteEmptyLines.
        deleteExpiredCookiesFromPsi(file); //delete all previously saved cookies which have expired

        updateStoredCookies(file, updatedCookies);

        deleteEmptyLines(file);


      }
      catch (CookieStorageInvalidFileException e) {
        exceptionRef.set(e);
      }
    }, getActionTitle(), null));

    if (!exceptionRef.isNull()) {
      throw exceptionRef.get();
    }
  }


  /**
   * Walks the stored records once: a record whose identity matches an incoming cookie is either
   * deleted (incoming cookie expired) or replaced by a freshly parsed record. Each matched entry
   * is removed from the map, so only cookies not yet in the file remain for the append loop.
   * Malformed stored records are skipped and left untouched in the file.
   */
  private void updateStoredCookies(@NotNull PsiElement file, @NotNull Map<RestClientRequest.Biscuit, RestClientRequest.Biscuit> updatedCookies) {
    ASTNode rootNode = file.getNode();
    for (ASTNode cookieRecord : rootNode.getChildren(TokenSet.create(CookieElementTypes.COOKIE_RECORD))) {
      ProgressManager.checkCanceled();
      RestClientRequest.Biscuit cookie;
      try {
        cookie = parsePsiCookieString(cookieRecord);
      }
      catch (MalformedCookieException ignored) {
        LOG.warn(ignored.getMessage());
        continue;
      }
      // containsKey uses the identity comparator, so a stored record matches even when its value
      // or date differs from the incoming cookie.
      if (updatedCookies.containsKey(cookie)) {
        RestClientRequest.Biscuit responseCookie = updatedCookies.get(cookie);
        if (responseCookie.isExpired(new Date())) {
          // The record's trailing newline is removed along with it so no blank line is left where
          // the record was.
          ASTNode nextNode = cookieRecord.getTreeNext();
          if (nextNode != null && nextNode.getElementType() == CookieElementTypes.NEW_LINE) {
            rootNode.removeChild(nextNode);
          }
          rootNode.removeChild(cookieRecord);
          updatedCookies.remove(cookie);
        } else {
          final ASTNode newCookieNode = makeCookieAstNodeFromText(cookieToString(responseCookie), CookieElementTypes.COOKIE_RECORD);
          // If the text does not parse back into a record, the map entry is kept and the cookie is
          // appended at the end instead.
          if (newCookieNode != null) {
            cookieRecord.getTreeParent().replaceChild(cookieRecord, newCookieNode);//replace with the new cookie
            updatedCookies.remove(cookie);
          }
        }
      }
    }

    //the remaining cookies are not stored yet, append them
    for (RestClientRequest.Biscuit cookie : updatedCookies.values()) {
      ProgressManager.checkCanceled();
      String text = cookieToString(updatedCookies.get(cookie)) + "\n";
      // If the file does not end with a newline, a leading one is added so the new record starts
      // on its own line; the trailing "\n" keeps the next append in the same state.
      if (rootNode.getLastChildNode().getElementType() != CookieElementTypes.NEW_LINE) text = "\n" + text;
      // The text is parsed in a throwaway file and its top-level nodes are moved into the stored
      // file's root, so records and newline tokens keep the cookie language's element types.
      final PsiFile psiFile = PsiFileFactory.getInstance(myProject).createFileFromText(CookieLanguage.INSTANCE, text);
      final ASTNode[] newCookieNodes = psiFile.getNode().getChildren(null);
      for (ASTNode node : newCookieNodes) {
        rootNode.addChild(node);
      }
    }
  }

  /**
   * Removes every stored record that has already expired at the moment it is checked; records that
   * fail to parse are logged and kept.
   */
  private static void deleteExpiredCookiesFromPsi(@NotNull PsiElement file) {
    ASTNode rootNode = file.getNode();
    for (ASTNode cookieRecord : rootNode.getChildren(TokenSet.create(CookieElementTypes.COOKIE_RECORD))) {
      ProgressManager.checkCanceled();
      try {
        RestClientRequest.Biscuit cookie = parsePsiCookieString(cookieRecord);
        Date currentTime = new Date();
        if (cookie.isExpired(currentTime)) {
          rootNode.removeChild(cookieRecord);
        }
      }
      catch (MalformedCookieException ignored) {
        LOG.warn(ignored.getMessage());
      }
    }
  }

  /**
   * Any NEW_LINE token whose text is not exactly one "\n" is replaced by a single-newline token;
   * copyElement gives each position its own node, since one node cannot sit in several places in
   * the tree.
   */
  private void deleteEmptyLines(@NotNull PsiElement file) {
    ASTNode rootNode = file.getNode();
    ASTNode replacementNewLineNode = makeCookieAstNodeFromText("\n", CookieElementTypes.NEW_LINE);
    if (replacementNewLineNode == null) {
      LOG.warn("Cookie language NEW_LINE parsing failed");
      return;
    }
    for (ASTNode newLineNode : rootNode.getChildren(TokenSet.create(CookieElementTypes.NEW_LINE))) {
      ProgressManager.checkCanceled();
      if (!newLineNode.getText().equals("\n")) {
        rootNode.replaceChild(newLineNode, replacementNewLineNode.copyElement());
      }
    }
  }

  /**
   * Only the first COMMENT node is examined. If there is none, the header and a newline are
   * inserted at the top; the newline goes in first and the comment is then placed before it, which
   * gives header, newline, existing content. A first comment with other text is replaced by the
   * standard header.
   */
  private void checkAndSetHeaderComment(@NotNull PsiElement file) {
    ASTNode rootNode = file.getNode();
    ASTNode commentNode = rootNode.findChildByType(CookieElementTypes.COMMENT);
    ASTNode newHeaderCommentNode = makeCookieAstNodeFromText(COOKIE_JAR_HEADER_COMMENT, CookieElementTypes.COMMENT);
    if (newHeaderCommentNode == null) {
      LOG.warn("Cookie language COMMENT parsing failed");
      return;
    }
    ASTNode newLineNode = makeCookieAstNodeFromText("\n", CookieElementTypes.NEW_LINE);
    if (newLineNode == null) {
      LOG.warn("Cookie language NEW_LINE parsing failed");
      return;
    }
    if (commentNode == null) {
      rootNode.addChild(newLineNode, rootNode.getFirstChildNode());
      rootNode.addChild(newHeaderCommentNode, rootNode.getFirstChildNode());
    }
    else if (!commentNode.getText().equals(COOKIE_JAR_HEADER_COMMENT)) {
      rootNode.replaceChild(commentNode, newHeaderCommentNode);
    }
  }

  @Nullable
  private ASTNode makeCookieAstNodeFromText(@NotNull String text, @NotNull IElementType elementType) {
    // Parses the text as a standalone cookie-language file and returns its first child of the
    // requested type, or null when the parser produced no such node.
    PsiFile psiFileNewLine = PsiFileFactory.getInstance(myProject).createFileFromText(CookieLanguage.INSTANCE, text);
    return psiFileNewLine.getNode().findChildByType(elementType);
  }

  /**
   * @return whether the cookie jar contains any cookie records.
   */
  public boolean hasCookies() throws CookieStorageInvalidFileException {
    return ReadAction.compute(() -> {
      CookieStorageFile file = getCookiesFile(false);
      if (file == null) return false;
      // Counts malformed records too, so a file holding only unparsable lines still reports
      // cookies.
      return parseAllCookies(file).length > 0;
    });

  }

  @NotNull
  static String cookieToString(@NotNull RestClientRequest.Biscuit cookie) {
    // Fields are joined with tabs in the column order of the header comment; for domain "a.test",
    // path "/", name "sid", value "x" and date -1, the result is "a.test\t/\tsid\tx\t-1".
    List<String> cookieFields = Arrays.asList(
      cookie.getDomain(),
      cookie.getPath(),
      cookie.getName(),
      cookie.getValue(),
      cookie.getDate() == -1 ? "-1" : formatCookieDate(cookie.getDate()));
    return String.join("\t", cookieFields);
  }

  @NotNull
  private static String formatCookieDate(long date) {
    synchronized (COOKIE_DATE_FORMAT) {
      return COOKIE_DATE_FORMAT.format(new Date(date));
    }
  }

  private static Set<RestClientRequest.Biscuit> readCookiesFromPsi(@NotNull PsiElement psiFile) {
    Set<RestClientRequest.Biscuit> cookieSet = new TreeSet<>(CookieIdentityComparator.INSTANCE);
    ASTNode rootNode = psiFile.getNode();
    for (ASTNode cookieRecord : rootNode.getChildren(TokenSet.create(CookieElementTypes.COOKIE_RECORD))) {
      ProgressManager.checkCanceled();
      try {
        RestClientRequest.Biscuit cookie = parsePsiCookieString(cookieRecord);
        // TreeSet.add leaves an equal element in place, so removing first lets a later record with
        // the same identity override an earlier one.
        cookieSet.remove(cookie);
        cookieSet.add(cookie);
      }
      catch (MalformedCookieException ignored) {
        LOG.warn(ignored.getMessage());
      }
    }
    return cookieSet;
  }

  @NotNull
  private static RestClientRequest.Biscuit createCookie(@NotNull String domain, @NotNull String path, @NotNull String name, @NotNull String value, @NotNull String date) throws MalformedCookieException {
    // The date starts at -1 and is only overwritten when the text holds a parsable date.
    RestClientRequest.Biscuit cookie = new RestClientRequest.Biscuit(name, value, domain, path, -1);
    cookie.setDomain(domain);
    cookie.setPath(path);
    if (!date.equals("-1")) {
      try {
        Date d;
        synchronized (COOKIE_DATE_FORMAT) {
          d = COOKIE_DATE_FORMAT.parse(date);
        }
        if (d != null) cookie.setDate(d.getTime());
      }
      catch (ParseException ignored) {
        // A date that does not match CookieDateFormat makes the whole record malformed, which
        // callers log and skip.
        throw new MalformedCookieException("Date parse error: " + date);
      }
    }

    // The cookie is returned only after CookieValidator has checked it.
    CookieValidator validator = new CookieValidator();
    validator.validate(cookie);

    return cookie;
  }

  @NotNull
  static RestClientRequest.Biscuit parsePsiCookieString(@NotNull ASTNode cookieNode) throws MalformedCookieException {
    // Only COOKIE_RECORD nodes can be cast to CookieRecord below; any other node type is rejected
    // as malformed.
    if (cookieNode.getElementType() != CookieElementTypes.COOKIE_RECORD) {
      throw new MalformedCookieException("Not a CookieRecord:" + cookieNode.getElementType());
    }
    CookieRecord psiElement = (CookieRecord)cookieNode.getPsi();
    String domain = psiElement.getCookieDomain().getText();
    String path = psiElement.getCookiePath().getText();
    String name = psiElement.getCookieName().getText();
    String value = psiElement.getCookieValue().getText();
    String date = psiElement.getCookieDate().getText();
    // Any text after the five known fields makes the record malformed instead of being silently
    // dropped.
    if (!psiElement.getRecordRest().getText().isEmpty()) {
      throw new MalformedCookieException("Cookie contains odd attributes:" + cookieNode.getText());
    }
    return createCookie(domain, path, name, value, date);
  }

  public static class CookieDateFormat extends SimpleDateFormat {
    public CookieDateFormat() {
      // English month and day names with a fixed GMT time zone make the written dates independent
      // of the machine's locale and time zone.
      super("EEE, dd-MMM-yyyy HH:mm:ss", Locale.ENGLISH);
      setTimeZone(TimeZone.getTimeZone("GMT"));
    }
  }

  @Nullable
  @Contract("true -> !null")
  protected synchronized CookieStorageFile getCookiesFile(boolean waitCreation) throws CookieStorageInvalidFileException {
    if (myCookieFilePointer == null || myCookieFilePointer.getElement() == null) {
      VirtualFile virtualFile;
      try {
        // Runtime and I/O failures from the lookup are turned into
        // CookieStorageInvalidFileException so callers handle a single exception type.
        virtualFile = HttpRequestHistoryManager.findFile(myProject, DEFAULT_COOKIE_FILE_NAME, waitCreation);
      } catch (RuntimeException | IOException ex) {
        throw new CookieStorageInvalidFileException(ex.getMessage());
      }
      // Only possible when waitCreation is false, matching the method contract.
      if (virtualFile == null) return null;
      PsiFile psiFile = PsiManager.getInstance(myProject).findFile(virtualFile);
      if (psiFile instanceof CookieStorageFile) {
        myCookieFilePointer = SmartPointerManager.getInstance(myProject).createSmartPsiElementPointer((CookieStorageFile)psiFile);
      }
      else if (psiFile instanceof PsiLargeTextFile) {
        throw new CookieStorageInvalidFileException(
          "cookie jar file is too big (allowed max. " + MAX_COOKIE_JAR_SIZE + " cookies)");
      } else if (FileIndexFacade.getInstance(myProject).isUnderIgnored(virtualFile)) {
        throw new CookieStorageInvalidFileException(
          "cookie storage file is included in ignored list");
      } else if (Registry.is("ide.hide.excluded.files") && FileIndexFacade.getInstance(
        myProject).isExcludedFile(virtualFile)) {
        throw new CookieStorageInvalidFileException("cookie storage file marked as excluded");
        }
      else if (psiFile != null && virtualFile.isValid() && !virtualFile.isDirectory() && !myProject.isDefault()) {
        throw new CookieStorageInvalidFileException(
          "invalid file type for cookie storage file. The type of '*.cookie' should be \"Cookie\"");
      } else {
        // In this last branch no pointer is set, so execution falls through to the "cannot find"
        // exception below.
        LOG.error("HTTP Requests Cookie storage file is invalid: " + psiFile + ". Path: '" +
                  virtualFile.getPresentableUrl() + "', valid: " + virtualFile.isValid() + ", dir: " +
                  virtualFile.isDirectory() + ", default project: " + myProject.isDefault());
      }
    }

    // The pointer can still be null or stale here when the lookup branch above only logged an
    // error.
    var file = myCookieFilePointer != null ? myCookieFilePointer.getElement(): null;
    if (file == null) {
      throw new CookieStorageInvalidFileException("cannot find Cookie storage file");
    }
    assertCookieJarSize(file);
    return file;
  }

  @NlsContexts.Command
  private static String getActionTitle() {
    return RestClientBundle.message("http.request.cookie.jar.action.title");
  }

  private static void assertCookieJarSize(@NotNull PsiElement file) throws CookieStorageInvalidFileException {
    final var nodes = parseAllCookies(file);
    if (nodes.length > MAX_COOKIE_JAR_SIZE) {
      throw new CookieStorageInvalidFileException(
        "cookie jar size limit was exceeded (allowed max. " + MAX_COOKIE_JAR_SIZE + " cookies)");
    }
  }

  @NotNull
  public static Path getDefaultCookieFilePath(@NotNull Project project) {
    // Places the default cookie file name inside the directory used by HttpRequestHistoryManager.
    return HttpRequestHistoryManager.getDefaultDirectoryPath(project).resolve(getDefaultCookieFileName());
  }

  @NotNull
  static String getDefaultCookieFileName() {
    return DEFAULT_COOKIE_FILE_NAME;
  }

  private static ASTNode @NotNull [] parseAllCookies(@NotNull PsiElement file) {
    // Collects both valid and malformed records; used for the size limit and for hasCookies.
    return file.getNode().getChildren(TokenSet.create(CookieElementTypes.COOKIE_RECORD, CookieElementTypes.MALFORMED_COOKIE));
  }
}
