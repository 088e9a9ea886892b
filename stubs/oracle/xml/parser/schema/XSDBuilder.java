/*
 * Stand-in for the schema builder of the database maker's XML schema library: compiles a W3C XML
 * Schema with javax.xml.validation and reads its target namespace from its DOM.
 */
package oracle.xml.parser.schema;

import java.net.URL;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;

import org.w3c.dom.Element;

public class XSDBuilder
{
  public XSDBuilder()
  {
  }

  public XMLSchema build(URL url) throws XSDException
  {
    try
    {
      Schema schema = SchemaFactory.newDefaultInstance().newSchema(url);
      DocumentBuilderFactory dbf = DocumentBuilderFactory.newDefaultInstance();
      dbf.setNamespaceAware(true);
      Element root = dbf.newDocumentBuilder().parse(url.toExternalForm()).getDocumentElement();
      return new XMLSchema(schema, root.getAttribute("targetNamespace"));
    }
    catch (Exception e)
    {
      throw new XSDException(url + ": " + e.getMessage(), e);
    }
  }
}
