/*
 * Extends a file reference's completion variants with "./" and "../" folder entries and,
 * optionally, with filesystem roots. getVariants starts from the inherited variants. For the first
 * path segment it adds the edited file's directory, the first context as the parent and, when
 * isItAtBegin is set and the path isn't absolute, every local root directory. For later segments
 * it adds the parent of the directory that the previous segment resolves to. Each added folder
 * entry carries a user-data flag that subclasses test with isCurrentOrParentFolderLink.
 */
package com.intellij.httpClient.http.request.environment.reference

import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.icons.AllIcons
import com.intellij.openapi.util.Key
import com.intellij.openapi.vfs.newvfs.ManagingFS
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFileSystemItem
import com.intellij.psi.impl.source.resolve.reference.impl.providers.FileInfoManager
import com.intellij.psi.impl.source.resolve.reference.impl.providers.FileReference
import com.intellij.util.ArrayUtil
import com.intellij.util.containers.toArray

abstract class FileReferenceWithFolderAndParentFolderVariants(
  original: FileReference,
  private val separator: String,
  private val isItAtBegin: Boolean = false
) : FileReference(original) {

  override fun getVariants(): Array<Any> {

    val defaultVariants = super.getVariants()
    val variants: MutableList<Any> = mutableListOf<Any>().apply { addAll(defaultVariants) }

    val index = getIndex()
    if (index == 0) {
      // originalFile is taken so that the directory comes from the physical file rather than from
      // a copy of it.
      val containingDirectory = element.containingFile.originalFile.containingDirectory
      val currentFolder = FileInfoManager.getFileLookupItem(containingDirectory as PsiElement, ".$separator", AllIcons.Nodes.Folder)
      variants.add(markedAsCurrentOrParent(currentFolder))
      // Only the first context is used as the ".." target; with no contexts, no parent entry is
      // added.
      val parent = getContexts().firstOrNull() as PsiFileSystemItem?
      parent?.let {
        val parentFolder = FileInfoManager.getFileLookupItem(it as PsiElement, "..$separator", it.getIcon(0))
        variants.add(markedAsCurrentOrParent(parentFolder))
      }
      if (isItAtBegin) {
        if (!fileReferenceSet.isAbsolutePathReference) {
          val manager = element.manager
          val roots = ManagingFS.getInstance().localRoots
          for (file in roots) {
            val directory = manager.findDirectory(file)
            if (directory != null) {
              variants.add(directory)
            }
          }
        }
      }
    }
    else {
      // The previous segment must resolve to a directory. For "a/b/", the third segment's variants
      // get a ".." entry pointing at the folder that contains b.
      val reference = fileReferenceSet.getReference(index - 1)
      if (reference != null) {
        val resolve = reference.resolve()
        if (resolve != null && resolve.isDirectory) {
          val parent = resolve.parent
          if (parent != null) {
            val parentFolder = FileInfoManager.getFileLookupItem(parent as PsiElement, "..$separator", parent.getIcon(0))
            variants.add(markedAsCurrentOrParent(parentFolder))
          }
        }
      }
    }

    return variants.toArray(ArrayUtil.EMPTY_OBJECT_ARRAY)
  }

  protected fun isCurrentOrParentFolderLink(lookup: LookupElement): Boolean {
    return lookup.getUserData(IS_CURRENT_OR_PARENT_LINK) == true
  }

  companion object {
    /**
     * The marker is stored on the lookup element itself, so it stays attached until
     * isCurrentOrParentFolderLink checks the variant.
     */
    private val IS_CURRENT_OR_PARENT_LINK: Key<Boolean> = Key.create("http.client.file.reference.is.current.or.parent.link")

    private fun markedAsCurrentOrParent(lookup: LookupElement): LookupElement {
      lookup.putUserData(IS_CURRENT_OR_PARENT_LINK, true)
      return lookup
    }
  }
}
