/*
 * Stand-in for the schema builder of the database maker's XML schema library: compiles a W3C XML
 * Schema with javax.xml.validation and reads its target namespace and imports from its DOM.
 */
package oracle.xml.parser.schema;

import java.net.URL;
import java.util.ArrayList;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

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
      ArrayList<String> imported = new ArrayList<String>();
      NodeList imports = root.getElementsByTagNameNS(XMLConstants.W3C_XML_SCHEMA_NS_URI, "import");
      for (int i = 0; i < imports.getLength(); i++)
        imported.add(((Element) imports.item(i)).getAttribute("namespace"));
      return new XMLSchema(schema, root.getAttribute("targetNamespace"), imported);
    }
    catch (Exception e)
    {
      throw new XSDException(url + ": " + e.getMessage(), e);
    }
  }
}
