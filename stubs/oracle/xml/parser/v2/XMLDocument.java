/*
 * Stand-in for the XML document class of the database maker's XML parser library, built on the
 * Xerces DOM. Every element it creates is an XMLElement.
 */
package oracle.xml.parser.v2;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.xerces.dom.DocumentImpl;
import org.w3c.dom.DOMException;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class XMLDocument extends DocumentImpl
{
  public XMLDocument()
  {
    super();
  }

  public Element createElement(String tagName) throws DOMException
  {
    if (errorChecking && !isXMLName(tagName, "1.1".equals(getXmlVersion())))
      throw new DOMException(DOMException.INVALID_CHARACTER_ERR, tagName);
    // A name without namespace, as DOM Level 1 makes it: no local name.
    return new XMLElement(this, null, tagName, null);
  }

  public Element createElementNS(String namespaceURI, String qualifiedName) throws DOMException
  {
    return new XMLElement(this, namespaceURI, qualifiedName);
  }

  public Element createElementNS(String namespaceURI, String qualifiedName, String localName)
    throws DOMException
  {
    return new XMLElement(this, namespaceURI, qualifiedName, localName);
  }

  /** A copy is an XMLDocument too. */
  public Node cloneNode(boolean deep)
  {
    XMLDocument copy = new XMLDocument();
    cloneNode(copy, deep);
    return copy;
  }

  public void print(OutputStream out) throws IOException
  {
    write(new StreamResult(out));
    out.flush();
  }

  public void print(PrintWriter out) throws IOException
  {
    write(new StreamResult(out));
    out.flush();
  }

  private void write(StreamResult result) throws IOException
  {
    try
    {
      Transformer t = TransformerFactory.newDefaultInstance().newTransformer();
      // The encoding given to setEncoding (or read from the parsed declaration), else UTF-8.
      t.setOutputProperty(OutputKeys.ENCODING, getXmlEncoding() == null ? "UTF-8" : getXmlEncoding());
      t.transform(new DOMSource(this), result);
    }
    catch (TransformerException e)
    {
      throw new IOException(e);
    }
  }
}
