// Stand-in for the host IDE's syntax tree traverser: only the members this code calls. Walks a PSI tree in
// document order, the root first.
package com.intellij.psi

class SyntaxTraverser private constructor(private val root: PsiElement?) : Iterable<PsiElement> {
  override fun iterator(): Iterator<PsiElement> = sequence {
    suspend fun SequenceScope<PsiElement>.walk(element: PsiElement) {
      yield(element)
      element.children.forEach { walk(it) }
    }
    root?.let { walk(it) }
  }.iterator()

  fun <T> filter(type: Class<T>): Iterable<T> = filterIsInstance(type)

  companion object {
    @JvmStatic
    fun psiTraverser(root: PsiElement?): SyntaxTraverser = SyntaxTraverser(root)
  }
}
