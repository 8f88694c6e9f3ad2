/*
 * Supplies documentation for JSX by combining TypeScript documentation with MDN documentation for
 * HTML and SVG tags and attributes. generateDoc first replaces a call expression with the single
 * element of the component named by the enclosing tag, then asks getSymbolDocumentation for MDN
 * text. When TypeScript documentation also exists, it keeps that definition block and appends the
 * MDN text. getUrlFor uses the same MDN lookup. getDocumentationElementForLookupItem maps a
 * completion string to the declaration of the matching attribute on the parent tag.
 */
package com.intellij.react;

import com.intellij.documentation.mdn.MdnApiNamespace;
import com.intellij.documentation.mdn.MdnDocumentationKt;
import com.intellij.documentation.mdn.MdnSymbolDocumentation;
import com.intellij.lang.documentation.DocumentationProvider;
import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.frameworks.jsx.JSXComponent;
import com.intellij.lang.javascript.frameworks.jsx.JSXImplementation;
import com.intellij.lang.javascript.frameworks.jsx.references.JSXResolveUtil;
import com.intellij.lang.javascript.psi.JSCallExpression;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptInterface;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptObjectType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptPropertySignature;
import com.intellij.lang.typescript.documentation.TypeScriptDocumentationProvider;
import com.intellij.openapi.util.text.Strings;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiManager;
import com.intellij.psi.impl.source.html.dtd.HtmlSymbolDeclaration;
import com.intellij.psi.meta.PsiMetaData;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.xml.XmlTag;
import com.intellij.psi.xml.XmlToken;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.xml.XmlElementDescriptor;

import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.Nullable;

public class ReactTagDocumentationProvider implements DocumentationProvider {
  /**
   * Delegate that produces the TypeScript documentation which generateDoc keeps or extends.
   */
  private final TypeScriptDocumentationProvider myProvider = new TypeScriptDocumentationProvider();

  @Override
  public List<String> getUrlFor(PsiElement element, @Nullable PsiElement originalElement) {
    MdnSymbolDocumentation documentation = getSymbolDocumentation(element, originalElement);
    // The result is a list holding the MDN URL if that URL is not null, and it is null when there
    // is no MDN documentation.
    return documentation != null ? ContainerUtil.packNullables(documentation.getUrl()) : null;
  }

  @Override
  public @Nullable PsiElement getDocumentationElementForLookupItem(PsiManager psiManager,
                                                                   Object object,
                                                                   PsiElement element) {
    if (!DialectDetector.isJSX(element)) return null;
    // This only applies when the lookup object is a String and the element's direct parent is a
    // tag. The string is used as an attribute name on the tag's descriptor, and the result is that
    // attribute's declaration, or null when the descriptor or attribute is missing.
    if (element.getParent() instanceof XmlTag tag && object instanceof String) {
      XmlElementDescriptor tagDescriptor = tag != null ? tag.getDescriptor() : null;
      if (tagDescriptor != null) {
        return ObjectUtils.doIfNotNull(tagDescriptor.getAttributeDescriptor((String)object, tag), PsiMetaData::getDeclaration);
      }
    }
    return null;
  }

  @Override
  @Nls
  public String generateDoc(PsiElement element, @Nullable PsiElement originalElement) {
    // The component is resolved first, so both the MDN lookup and the TypeScript fallback see the
    // component's element instead of the call.
    element = resolveReactComponent(element, originalElement);
    MdnSymbolDocumentation documentation = getSymbolDocumentation(element, originalElement);
    if (documentation == null) {
      // Without MDN text, TypeScript documentation is still produced when the original element is
      // an XML token; any other case yields null.
      if (originalElement instanceof XmlToken) {
        return myProvider.generateDoc(element, originalElement);
      }
      return null;
    }

    String originalDoc = myProvider.generateDoc(element, originalElement);
    if (originalDoc != null) {
      // Keeps the generated text up to and including the first closing pre/div marker, which ends
      // the definition block, and appends the MDN text after it. The flag passed to
      // getDocumentation is false when the text is appended this way and true when the MDN text
      // stands alone.
      int definitionEnd = originalDoc.indexOf("</pre></div>");
      return originalDoc.substring(0, definitionEnd + "</pre></div>".length()) + documentation.getDocumentation(false);
    }
    else {
      return documentation.getDocumentation(true);
    }
  }

  private static @Nullable PsiElement resolveReactComponent(@Nullable PsiElement element, @Nullable PsiElement originalElement) {
    // The swap needs a call expression, an original element whose parent is a tag with a component
    // name, and a component that has exactly one element. For example, a component with two
    // candidate elements leaves the call expression unchanged.
    if (element instanceof JSCallExpression && originalElement != null) {
      PsiElement parent = originalElement.getParent();
      if (parent instanceof XmlTag && JSXResolveUtil.isComponentName(((XmlTag)parent).getName())) {
        JSXComponent component = JSXImplementation.getComponent((XmlTag)parent);
        Collection<? extends PsiElement> elements = component.getElements();
        if (elements.size() == 1) {
          element = ContainerUtil.getFirstItem(elements);
        }
      }
    }

    return element;
  }

  private static @Nullable MdnSymbolDocumentation getSymbolDocumentation(PsiElement element, @Nullable PsiElement originalElement) {
    if (element instanceof HtmlSymbolDeclaration) {
      // Passing false lets the original element itself count as the tag when it is one.
      return MdnDocumentationKt.getHtmlMdnDocumentation(element, PsiTreeUtil.getParentOfType(originalElement, XmlTag.class, false));
    }
    else if (element instanceof TypeScriptPropertySignature &&
             element.getParent() instanceof TypeScriptObjectType &&
             element.getParent().getParent() instanceof TypeScriptInterface) {
      // Only property signatures from the React typings qualify, meaning a path ending in
      // @types/react/index.d.ts or a file named react.d.ts. Signatures from any other file get no
      // MDN documentation.
      if (!element.getContainingFile().getVirtualFile().getPath().endsWith("@types/react/index.d.ts") &&
          !element.getContainingFile().getName().equals("react.d.ts")) {
        return null;
      }

      String interfaceName = ((TypeScriptInterface)element.getParent().getParent()).getName();
      if (interfaceName == null) return null;
      // Example: member onChange of interface InputHTMLAttributes gives elementName Input and
      // attributeName onchange. The first lookup asks for the HTML attribute onchange on the tag
      // input.
      if (interfaceName.endsWith("HTMLAttributes")) {
        String attributeName = Strings.toLowerCase(((TypeScriptPropertySignature)element).getMemberName());
        String elementName = interfaceName.substring(0, interfaceName.length() - "HTMLAttributes".length());
        MdnSymbolDocumentation documentation =
          MdnDocumentationKt.getHtmlMdnAttributeDocumentation(MdnApiNamespace.Html, Strings.toLowerCase(elementName), attributeName);
        if (documentation != null) {
          return documentation;
        }
        // Input -> inputelement
        if (elementName.equals("img")) {
          elementName = "image";
        }
        // The first fallback asks for the Web API entry built from html, elementName, element. and
        // the attribute name; for the example above that is htmlInputelement.onchange. The next
        // fallback is the generic element.onchange entry, which may also be null.
        documentation = MdnDocumentationKt.getJsMdnDocumentation(MdnApiNamespace.WebApi, "html" + elementName + "element." + attributeName);
        if (documentation != null) {
          return documentation;
        }
        documentation = MdnDocumentationKt.getJsMdnDocumentation(MdnApiNamespace.WebApi, "element." + attributeName);
        return documentation;
      }
      else if (interfaceName.endsWith("SVGAttributes")) {
        String attributeName = Strings.toLowerCase(((TypeScriptPropertySignature)element).getMemberName());
        // The SVG attribute is looked up under the lowercased name of the nearest enclosing tag,
        // found strictly above the original element.
        XmlTag tag = PsiTreeUtil.getParentOfType(originalElement, XmlTag.class);
        String tagName = Strings.toLowerCase(ObjectUtils.doIfNotNull(tag, XmlTag::getName));
        return MdnDocumentationKt.getHtmlMdnAttributeDocumentation(MdnApiNamespace.Svg, tagName, attributeName);
      }
      else if (interfaceName.equals("IntrinsicElements")) {
        // Members of IntrinsicElements are tag names. They are looked up first as HTML tags, then
        // as SVG tags.
        String tagName = Strings.toLowerCase(((TypeScriptPropertySignature)element).getMemberName());
        MdnSymbolDocumentation documentation = MdnDocumentationKt.getHtmlMdnTagDocumentation(MdnApiNamespace.Html, tagName);
        if (documentation != null) {
          return documentation;
        }

        return MdnDocumentationKt.getHtmlMdnTagDocumentation(MdnApiNamespace.Svg, tagName);
      }
    }

    // Any other element gets no MDN documentation, including property signatures in the React
    // typings that sit in other interfaces.
    return null;
  }
}
