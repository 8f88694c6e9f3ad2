/*
 * Resolves named HTTP client environments for a request file, where each descriptor pairs an
 * optional public env file with an optional private one. The fast path reads env files from the
 * file's directory and its parent through a PSI file gist. The index path searches the whole
 * project and picks the nearest files by folder distance. provideEnvironments merges both paths,
 * and the index path drops names the fast path already found. Results are cached per file and
 * dropped on JSON PSI changes, VFS structure changes and, for the index path, dumb-mode changes.
 */
package com.intellij.httpClient.http.request.environment

import com.intellij.httpClient.http.request.environment.HttpClientEnvironmentsProvider.EnvironmentsSearchResult
import com.intellij.ide.scratch.ScratchUtil
import com.intellij.json.JsonLanguage
import com.intellij.json.psi.JsonFile
import com.intellij.openapi.project.DumbService
import com.intellij.openapi.project.guessProjectDir
import com.intellij.openapi.util.ModificationTracker
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.VirtualFileManager
import com.intellij.openapi.vfs.findPsiFile
import com.intellij.psi.PsiFile
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.util.CachedValueProvider.Result
import com.intellij.psi.util.CachedValuesManager
import com.intellij.psi.util.PsiModificationTracker
import com.intellij.util.concurrency.annotations.RequiresBackgroundThread
import com.intellij.util.concurrency.annotations.RequiresReadLock
import com.intellij.util.containers.FList
import com.intellij.util.gist.GistManager
import com.intellij.util.gist.PsiFileGist
import com.intellij.util.indexing.FileBasedIndex
import kotlin.math.abs
import org.jetbrains.annotations.NonNls

object HttpClientEnvironmentsProvider {
  /**
   * isFast chooses where getFilesContent reads variables from: the gist for the fast path, or the
   * file-based index for the index path.
   */
  data class EnvironmentDescriptor internal constructor(@NonNls val name: String,
                                                        val publicEnvFile: PsiFile?,
                                                        val privateEnvFile: PsiFile?,
                                                        private val isFast: Boolean) {

    init {
      // At least one file is always present, which is what single() relies on.
      if (publicEnvFile == null && privateEnvFile == null) error("One of the files must be not-null!")
    }

    /**
     * Files and variables from them.
     * First is a private file, the second one is public.
     */
    @RequiresBackgroundThread
    @RequiresReadLock
    fun getFilesContent(): List<Pair<PsiFile, Set<String>>> {
      // The private file comes first and null files are dropped, so the list holds one or two
      // entries.
      return listOfNotNull(privateEnvFile, publicEnvFile).map { file ->
        val variables =
          if (isFast) gist.getFileData(file).firstOrNull { it.first == name }?.second.orEmpty().toSet()
          else FileBasedIndex.getInstance().getValues(
            HttpRequestEnvironmentIndex.INDEX_ID, name, GlobalSearchScope.fileScope(file)
          ).asSequence().flatten().toSet()
        file to variables
      }
    }

    /**
     * All variables from environment (both public and private file).
     */
    @RequiresBackgroundThread
    @RequiresReadLock
    fun getVariables(): Set<String> = buildSet { for ((_, variables) in getFilesContent()) addAll(variables) }

    /**
     * Because init forbids both being null, true means exactly one file is present.
     */
    fun isSingle(): Boolean = publicEnvFile == null || privateEnvFile == null

    fun single(): PsiFile = publicEnvFile ?: privateEnvFile ?: error("Both files are nulls. Impossible!!")

    fun getForcedPublicEnv(): PsiFile = publicEnvFile ?: error("publicEnvFile is null")

    fun getForcedPrivateEnvFile(): PsiFile = privateEnvFile ?: error("privateEnvFile is null")

    fun getFile(isPrivate: Boolean): PsiFile? = if (isPrivate) privateEnvFile else publicEnvFile
  }

  /**
   * fileRelated holds fast-path results and fromProject holds index results; the two are built to
   * not share names.
   */
  data class EnvironmentsSearchResult internal constructor(val fileRelated: List<EnvironmentDescriptor>, val fromProject: List<EnvironmentDescriptor>) {
    fun asList(): List<EnvironmentDescriptor> = fileRelated + fromProject

    fun asListOfNames(): List<String> = fileRelated.map { it.name } + fromProject.map { it.name }
  }

  @RequiresBackgroundThread
  @RequiresReadLock
  fun getByName(file: PsiFile, name: String): EnvironmentDescriptor? {
    // The index is consulted only when the fast path misses and indexing is finished; in dumb mode
    // a miss returns null.
    return getByNameFast(file, name) ?: run {
      val project = file.project
      if (DumbService.isDumb(project))return null
      environmentByNameFromIndex(file, name)
    }
  }

  @RequiresBackgroundThread
  @RequiresReadLock
  internal fun getByNameFast(file: PsiFile, name: String): EnvironmentDescriptor? {
    return fastEnvironments(file).firstOrNull { it.name == name }
  }

  @RequiresBackgroundThread
  @RequiresReadLock
  fun provideEnvironments(file: PsiFile): EnvironmentsSearchResult {
    // environmentsFromIndex reuses fastEnvironments to exclude names, so an environment appears in
    // only one of the two lists.
    return EnvironmentsSearchResult(fastEnvironments(file), environmentsFromIndex(file))
  }

  private fun fastEnvironments(file: PsiFile): List<EnvironmentDescriptor> {
    return CachedValuesManager.getCachedValue(file) {
      // A file without a parent directory gets an empty list, cached until any PSI change.
      val parent = file.parent ?: return@getCachedValue Result.createSingleDependency(emptyList(), PsiModificationTracker.MODIFICATION_COUNT)
      // env files from the file's directory and from its parent directory
      val envFiles = mutableListOf<PsiFile>()
      // The search order is parent public, parent private, grandparent public, grandparent
      // private. Because firstOrNull is used below, a file in the request's own directory wins
      // over the same kind of file one level up.
      HttpRequestEnvironmentInputFilter.ENV_FILE_NAMES.mapNotNullTo(envFiles) { parent.findFile(it) }
      HttpRequestEnvironmentInputFilter.ENV_PRIVATE_FILE_NAMES.mapNotNullTo(envFiles) { parent.findFile(it) }
      val grandParent = parent.parent
      HttpRequestEnvironmentInputFilter.ENV_FILE_NAMES.mapNotNullTo(envFiles) { grandParent?.findFile(it) }
      HttpRequestEnvironmentInputFilter.ENV_PRIVATE_FILE_NAMES.mapNotNullTo(envFiles) { grandParent?.findFile(it) }
      val result = mutableMapOf<String, MutableList<PsiFile>>()
      for (envFile in envFiles) {
        // Each environment name found in the gist collects, in search order, every env file that
        // defines it.
        gist.getFileData(envFile).forEach { (name, _) -> result.getOrPut(name) { mutableListOf() }.add(envFile) }
      }
      // A name defined only in a private file gets a null public file, and the reverse also holds.
      val environmentDescriptors = result.map { (env, files) ->
        EnvironmentDescriptor(
          env,
          files.firstOrNull { it.name in HttpRequestEnvironmentInputFilter.ENV_FILE_NAMES },
          files.firstOrNull { it.name in HttpRequestEnvironmentInputFilter.ENV_PRIVATE_FILE_NAMES },
          true
        )
      }.sortedBy { it.name }
      Result.create(
        environmentDescriptors,
        jsonModificationTracker(file),
        VirtualFileManager.VFS_STRUCTURE_MODIFICATIONS
      )
    }
  }

  private fun environmentsFromIndex(file: PsiFile): List<EnvironmentDescriptor> {
    return CachedValuesManager.getCachedValue(file) {
      val project = file.project
      // During indexing the index path gives an empty list, which is recomputed once the dumb-mode
      // tracker changes.
      if (DumbService.isDumb(project)) {
        return@getCachedValue Result.create(
          emptyList(),
          DumbService.getInstance(project).modificationTracker
        )
      }
      val fastNames = fastEnvironments(file).map { it.name }
      val environmentsDescriptors = HttpRequestIndex.getAllEnvironments(project, file)
        .filterNot { it in fastNames }
        .sorted()
        .mapNotNull { environmentByNameFromIndex(file, it) }
        .sortedBy { it.name }
      Result.create(
        environmentsDescriptors,
        jsonModificationTracker(file),
        VirtualFileManager.VFS_STRUCTURE_MODIFICATIONS,
        DumbService.getInstance(project).modificationTracker
      )
    }
  }

  private fun environmentByNameFromIndex(file: PsiFile, name: String): EnvironmentDescriptor? {
    val project = file.project
    // Scratch files sit outside the project tree, so distance is measured from the guessed project
    // directory when there is one.
    val anchor =
      if (ScratchUtil.isScratch(file.virtualFile)) project.guessProjectDir() ?: file.originalFile.virtualFile
      else file.originalFile.virtualFile

    val files = HttpRequestIndex.getEnvironmentFiles(project, name, file)

    // Returns null when the index has no file for the name.
    val nearestFile = files.minWithOrNull(DistanceFromFileComparator(anchor)) ?: return null
    val isPrivate = nearestFile.name in HttpRequestEnvironmentInputFilter.ENV_PRIVATE_FILE_NAMES
    // The counterpart of the opposite kind is measured from nearestFile, not from the anchor, so
    // it stays close to the file already chosen.
    val nearestOtherFile =
      files.filter { if (isPrivate) it.name in HttpRequestEnvironmentInputFilter.ENV_FILE_NAMES else it.name in HttpRequestEnvironmentInputFilter.ENV_PRIVATE_FILE_NAMES }
        .minWithOrNull(DistanceFromFileComparator(nearestFile))
    val pubFile = if (isPrivate) nearestOtherFile else nearestFile
    val privateFile = if (isPrivate) nearestFile else nearestOtherFile
    return EnvironmentDescriptor(
      name,
      pubFile?.findPsiFile(project),
      privateFile?.findPsiFile(project),
      false
    )
  }

  /**
   * Built lazily. For each JSON file it stores a list of (environment name, variable names) pairs.
   */
  private val gist: PsiFileGist<List<Pair<String, Set<String>>>> by lazy {
    GistManager.getInstance().newPsiFileGist(ENV_GIST_KEY, GIST_VERSION, MyVariablesExternalizer,
                                             this::gistFileData)
  }

  private fun gistFileData(file: PsiFile): List<Pair<String, Set<String>>> = when (file) {
    // Non-JSON files contribute no environments.
    !is JsonFile -> mutableListOf()
    else -> buildList {
      for ((key, value) in HttpRequestEnvironmentIndex.getVariablesFromFile(file)) add(key to value)
    }
  }
}

/**
 * Orders by total folder steps between the two files, then sibling gap, then steps up, then steps
 * down.
 */
internal val FILE_DISTANCE_COMPARATOR: Comparator<FileDistance> = Comparator
  .comparingInt<FileDistance> { it.depthDistance }
  .thenComparingInt { it.sameFolderDistance }
  .thenComparingInt { it.upDistance }
  .thenComparingInt { it.downDistance }

/**
 * Lets callers treat a missing result as the shared empty one.
 */
fun EnvironmentsSearchResult?.orEmpty(): EnvironmentsSearchResult {
  return this ?: EMPTY
}

internal fun distance(file: VirtualFile, other: VirtualFile): FileDistance {
  // Walking up from the parent and prepending gives a root-first list. For /p/x/a.http it is [/,
  // p, x].
  var filePath = generateSequence(file.parent) { it.parent }.fold(FList.emptyList<VirtualFile>()) { acc, e -> acc.prepend(e) }
  var otherPath = generateSequence(other.parent) { it.parent }.fold(FList.emptyList<VirtualFile>()) { acc, e -> acc.prepend(e) }

  // skip the common ancestors of both files
  while (filePath.isNotEmpty() && otherPath.isNotEmpty() && filePath.head == otherPath.head) {
    filePath = filePath.tail
    otherPath = otherPath.tail
  }

  // position difference (by name) of the first diverging folders when they are siblings
  val distanceInSameFolder = if (filePath.isNotEmpty() && otherPath.isNotEmpty()) {
    val filePathHead = filePath.head
    val otherPathHead = otherPath.head
    val parent = filePathHead.parent
    if (parent != null && parent == otherPathHead.parent) {
      val sortedChildren = parent.children.sortedBy { it.name }
      val fileIndex = sortedChildren.binarySearchBy(filePathHead.name) { it.name }
      val otherIndex = sortedChildren.binarySearchBy(otherPathHead.name) { it.name }
      abs(fileIndex - otherIndex)
    }
    else 0
  }
  else 0

  // For /p/x/a.http against /p/y/z/e.json, the remainders are [x] and [y, z], giving depth 3, up 1
  // and down 2.
  return FileDistance(filePath.size + otherPath.size, distanceInSameFolder, filePath.size, otherPath.size)
}

/**
 * The count changes on any JSON PSI edit, so editing env files invalidates the cached
 * environments.
 */
internal fun jsonModificationTracker(file: PsiFile): ModificationTracker {
  return PsiModificationTracker.getInstance(file.project).forLanguage(JsonLanguage.INSTANCE)
}

// @formatter:off
private val EMPTY = EnvironmentsSearchResult(fileRelated = listOf(), fromProject = listOf())

/**
 * Identifies the gist storage together with GIST_VERSION.
 */
private const val ENV_GIST_KEY = "http.client.environment.files.gist.key"
// @formatter:on

private const val GIST_VERSION = 2
