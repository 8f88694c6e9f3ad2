// Stand-in for the host IDE's JavaScript structure view: only the members this code calls.
package com.intellij.lang.javascript.structureView

import com.intellij.ide.structureView.StructureViewTreeElement
import com.intellij.navigation.ItemPresentation
import com.intellij.psi.PsiElement
import javax.swing.Icon

/**
 * Makes the nodes of the JavaScript structure view. A node's children come from the node provider attached to it, or
 * else from the framework nodes found in its element's subtree: an element that a registered structure extension
 * accepts gets the nodes of the extension's provider, any other element is looked into.
 */
class JSNodeFactory {
  fun create(name: String?, icon: Icon?, element: PsiElement): StructureViewTreeElement = create(name, icon, null, element)

  fun create(name: String?, icon: Icon?, description: String?, element: PsiElement): StructureViewTreeElement =
    JSStructureNode(name, icon, description, element, null, this)

  /** The framework nodes found in the element's children (and below). */
  fun frameworkNodes(element: PsiElement): List<StructureViewTreeElement> = element.children.flatMap { child ->
    val provider = JSFrameworkSpecificStructureExtension.EP_NAME.extensionList
      .firstNotNullOfOrNull { if (it.accept(child)) it.findNodeProvider(child) else null }
    provider?.getNodes(child, this) ?: frameworkNodes(child)
  }
}

internal class JSStructureNode(
  private val name: String?, private val icon: Icon?, private val description: String?, private val element: PsiElement,
  val provider: ((PsiElement, JSNodeFactory) -> List<StructureViewTreeElement>)?, private val factory: JSNodeFactory,
) : StructureViewTreeElement {
  override fun getValue(): Any = element

  override fun getPresentation(): ItemPresentation = object : ItemPresentation {
    override fun getPresentableText(): String? = name
    override fun getLocationString(): String? = description
    override fun getIcon(unused: Boolean): Icon? = icon
  }

  override fun getChildren(): Array<StructureViewTreeElement> =
    (provider?.invoke(element, factory) ?: factory.frameworkNodes(element)).toTypedArray()

  fun withProvider(provider: (PsiElement, JSNodeFactory) -> List<StructureViewTreeElement>) =
    JSStructureNode(name, icon, description, element, provider, factory)
}

fun StructureViewTreeElement.withNodeProvider(provider: (PsiElement, JSNodeFactory) -> List<StructureViewTreeElement>): StructureViewTreeElement =
  (this as JSStructureNode).withProvider(provider)

fun StructureViewTreeElement.toMutableList(): MutableList<StructureViewTreeElement> = mutableListOf(this)
