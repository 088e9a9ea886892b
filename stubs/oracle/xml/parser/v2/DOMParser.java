/*
 * Stand-in for the DOM parser of the database maker's XML parser library: parses namespace-aware
 * with Xerces, without deferred node expansion, into an XMLDocument made of XMLElements.
 */
package oracle.xml.parser.v2;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.Reader;
import java.net.URL;

import javax.xml.transform.dom.DOMSource;

import oracle.xml.parser.schema.XMLSchema;

import org.w3c.dom.Node;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Parses a stream, reader or URL with a namespace-aware Xerces parser into an XMLDocument. When
 * the validation mode is nonzero and a schema is set, the parsed tree is then validated against
 * it. When whitespace preservation is off, whitespace-only text nodes are removed afterwards.
 * Settings act only on later parses.
 */
public class DOMParser
{
  private final org.apache.xerces.parsers.DOMParser parser = new org.apache.xerces.parsers.DOMParser();

  private XMLSchema schema;

  // 0 parses without validation; any other mode validates against the schema set.
  private int validationMode;

  private boolean preserveWhitespace = true;

  public DOMParser()
  {
    try
    {
      parser.setFeature("http://xml.org/sax/features/namespaces", true);
      parser.setFeature("http://apache.org/xml/features/dom/defer-node-expansion", false);
      parser.setProperty("http://apache.org/xml/properties/dom/document-class-name",
        XMLDocument.class.getName());
    }
    catch (SAXException e)
    {
      throw new IllegalStateException(e);
    }
  }

  public void parse(InputStream in) throws XMLParseException, SAXException, IOException
  {
    parse(new InputSource(in));
  }

  public void parse(Reader in) throws XMLParseException, SAXException, IOException
  {
    parse(new InputSource(in));
  }

  public void parse(URL url) throws XMLParseException, SAXException, IOException
  {
    parse(new InputSource(url.toExternalForm()));
  }

  private void parse(InputSource source) throws XMLParseException, SAXException, IOException
  {
    try
    {
      parser.parse(source);
      if (validationMode != 0 && schema != null)
        schema.getSchema().newValidator().validate(new DOMSource(getDocument()));
    }
    catch (SAXParseException e)
    {
      throw new XMLParseException(e);
    }
    if (!preserveWhitespace)
      dropWhitespace(getDocument());
  }

  private static void dropWhitespace(Node node)
  {
    Node next;
    for (Node n = node.getFirstChild(); n != null; n = next)
    {
      next = n.getNextSibling();
      if (n.getNodeType() == Node.TEXT_NODE && n.getNodeValue().trim().length() == 0)
        node.removeChild(n);
      else
        dropWhitespace(n);
    }
  }

  public XMLDocument getDocument()
  {
    return (XMLDocument) parser.getDocument();
  }

  public void setXMLSchema(XMLSchema schema)
  {
    this.schema = schema;
  }

  public void setValidationMode(int mode)
  {
    validationMode = mode;
  }

  public void setPreserveWhitespace(boolean preserve)
  {
    preserveWhitespace = preserve;
  }

  /** Warnings and errors are written to out; a fatal error still ends the parse. */
  public void setErrorStream(OutputStream out)
  {
    final PrintStream ps = new PrintStream(out, true);
    parser.setErrorHandler(new ErrorHandler()
    {
      public void warning(SAXParseException e)
      {
        ps.println("Warning: " + e.getSystemId() + ":" + e.getLineNumber() + ": " + e.getMessage());
      }

      public void error(SAXParseException e)
      {
        ps.println("Error: " + e.getSystemId() + ":" + e.getLineNumber() + ": " + e.getMessage());
      }

      public void fatalError(SAXParseException e) throws SAXParseException
      {
        ps.println("Fatal: " + e.getSystemId() + ":" + e.getLineNumber() + ": " + e.getMessage());
        throw e;
      }
    });
  }
}
