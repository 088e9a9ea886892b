/*
 * Stand-in for the XML element class of the database maker's XML parser library, built on the
 * Xerces DOM: XPath selection through javax.xml.xpath and child lookup by name and namespace.
 */
package oracle.xml.parser.v2;

import java.util.ArrayList;
import java.util.Iterator;

import javax.xml.namespace.NamespaceContext;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.apache.xerces.dom.CoreDocumentImpl;
import org.apache.xerces.dom.ElementNSImpl;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XMLElement extends ElementNSImpl
{
  protected XMLElement(CoreDocumentImpl doc, String namespaceURI, String qualifiedName)
  {
    super(doc, namespaceURI, qualifiedName);
  }

  protected XMLElement(CoreDocumentImpl doc, String namespaceURI, String qualifiedName,
    String localName)
  {
    super(doc, namespaceURI, qualifiedName, localName);
  }

  /**
   * Evaluates xpath with this element as context node. A prefix in xpath is bound to the value of
   * the resolver's "xmlns:" + prefix attribute as it is at the time of the call; with a null
   * resolver no prefix is bound.
   */
  public NodeList selectNodes(String xpath, final XMLElement resolver) throws XSLException
  {
    javax.xml.xpath.XPath xp = XPathFactory.newDefaultInstance().newXPath();
    xp.setNamespaceContext(new NamespaceContext()
    {
      public String getNamespaceURI(String prefix)
      {
        // Only the resolver's own xmlns attributes count here; the library's XMLElement also
        // resolves prefixes declared on its ancestors.
        if (resolver == null || !resolver.hasAttribute("xmlns:" + prefix))
          return null;
        return resolver.getAttribute("xmlns:" + prefix);
      }

      public String getPrefix(String uri)
      {
        return null;
      }

      public Iterator<String> getPrefixes(String uri)
      {
        return null;
      }
    });
    try
    {
      return (NodeList) xp.evaluate(xpath, this, XPathConstants.NODESET);
    }
    catch (XPathExpressionException e)
    {
      throw new XSLException(xpath + ": " + e.getMessage());
    }
  }

  /** The child elements with the given local name in the given namespace. */
  public NodeList getChildrenByTagName(String name, String namespaceURI)
  {
    final ArrayList<Node> found = new ArrayList<Node>();
    for (Node n = getFirstChild(); n != null; n = n.getNextSibling())
    {
      if (n.getNodeType() == Node.ELEMENT_NODE && name.equals(n.getLocalName())
          && (namespaceURI == null ? n.getNamespaceURI() == null : namespaceURI.equals(n.getNamespaceURI())))
        found.add(n);
    }
    return new NodeList()
    {
      public Node item(int i)
      {
        return i < found.size() ? found.get(i) : null;
      }

      public int getLength()
      {
        return found.size();
      }
    };
  }
}
