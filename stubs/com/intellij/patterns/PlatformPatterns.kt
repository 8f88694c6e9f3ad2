// Stand-in for the host IDE's element patterns: only the members this code calls.
package com.intellij.patterns

import com.intellij.psi.PsiElement
import com.intellij.util.ProcessingContext

abstract class PatternCondition<T>(val debugName: String?) {
  abstract fun accepts(t: T, context: ProcessingContext?): Boolean
}

/** Matches elements of a class that meet all its conditions. */
open class PsiElementPattern<T : PsiElement>(private val aClass: Class<T>, private val conditions: List<(T) -> Boolean>) {
  @Suppress("UNCHECKED_CAST")
  fun accepts(o: Any?): Boolean = aClass.isInstance(o) && conditions.all { it(o as T) }

  fun with(condition: PatternCondition<in T>): Capture<T> = Capture(aClass, conditions + { condition.accepts(it, ProcessingContext()) })

  /** The element or one of its ancestors matches [pattern]. */
  fun inside(pattern: PsiElementPattern<*>): Capture<T> =
    Capture(aClass, conditions + { element -> generateSequence<PsiElement>(element) { it.parent }.any { pattern.accepts(it) } })

  class Capture<T : PsiElement>(aClass: Class<T>, conditions: List<(T) -> Boolean>) : PsiElementPattern<T>(aClass, conditions)
}

object PlatformPatterns {
  @JvmStatic
  fun psiElement(): PsiElementPattern.Capture<PsiElement> = psiElement(PsiElement::class.java)

  @JvmStatic
  fun <T : PsiElement> psiElement(aClass: Class<T>): PsiElementPattern.Capture<T> = PsiElementPattern.Capture(aClass, emptyList())
}
