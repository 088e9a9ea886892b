package oracle.spatial.wfs;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.sql.SQLException;
import java.util.ArrayList;
import oracle.jdbc.OraclePreparedStatement;
import oracle.xdb.XMLType;
import oracle.xml.parser.schema.XMLSchema;
import oracle.xml.parser.schema.XMLSchemaNode;
import oracle.xml.parser.schema.XSDBuilder;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;

/**
 * Static helpers for binding statement parameters, building wrapper XML schemas and turning file
 * names into URLs.
 */
public class WFSAdmin
{
  static boolean debug = false;

  public static final String BTREE = "1";
  public static final String UNIQUE = "0";

  private static void bindInputParams(OraclePreparedStatement stmt, ArrayList params) throws SQLException
  {
    // A null or empty list binds nothing.
    if ((params == null) || (params.size() == 0))
      return;
    for (int i = 0; i < params.size(); i++) {
      // Types are matched by exact class name, and JDBC positions are 1-based. A value of any
      // other class leaves its position unbound. A null element throws NullPointerException at
      // getClass.
      if (params.get(i).getClass().getName().equals("java.lang.String"))
        stmt.setString(i + 1, (String)params.get(i));
      else if (params.get(i).getClass().getName().equals("java.lang.Integer"))
        stmt.setInt(i + 1, ((Integer)params.get(i)).intValue());
      else if (params.get(i).getClass().getName().equals("oracle.xdb.XMLType"))
        stmt.setObject(i + 1, (XMLType)params.get(i));
    }
  }

  /**
   * Builds a wrapper schema declaring a complex type that references the given
   * element of the registered schema (included or imported depending on its
   * target namespace).
   */
  public static XMLDocument registerXMLTypeColumn(XMLSchema xmlSchemaDoc, String xmlColumn, String targetNameSpace, String tableName, String xmlTypeId, String registeredSchemaURI)
    throws Exception
  {
    XMLDocument wrapSchema = null;

    new XSDBuilder();
    XMLElement schemaElem = null;
    XMLElement includeElem = null;
    XMLElement complexTypeElem = null;
    XMLElement sequenceElem = null;
    XMLElement refElem = null;

    // A null and an empty namespace are treated alike below.
    String srcNS = xmlSchemaDoc.getSchemaTargetNS();
    if ((srcNS == null) || (srcNS.equals("")))
      print("srcNSUrl is nill: ");
    else
      print("srcNSUrl is NOT nill: ");
    print("srcNSUrl : " + srcNS);

    XMLSchemaNode schemaNode = null;
    schemaNode = xmlSchemaDoc.getSchemaByTargetNS(srcNS);
    if (schemaNode == null)
      print("schemaNode is nill: ");
    else {
      print("schemaNode is NOT nill: ");
    }

    // A schema with no target namespace is included and takes on the including schema's namespace,
    // so the unprefixed ref resolves through the default xmlns.
    if ((srcNS == null) || (srcNS.equals(""))) {
      wrapSchema = new XMLDocument();

      schemaElem = (XMLElement)wrapSchema.createElementNS("http://www.w3.org/2001/XMLSchema", "xsd:schema");

      schemaElem.setAttribute("targetNamespace", targetNameSpace);
      schemaElem.setAttribute("xmlns", targetNameSpace);
      schemaElem.setAttribute("elementFormDefault", "qualified");
      schemaElem.setAttribute("version", "1.0.0");

      includeElem = (XMLElement)wrapSchema.createElement("xsd:include");
      includeElem.setAttribute("namespace", targetNameSpace);
      // A schema URI U and type id 7 give U?xmlTypeId=7.
      includeElem.setAttribute("schemaLocation", registeredSchemaURI + "?xmlTypeId=" + xmlTypeId);
      schemaElem.appendChild(includeElem);

      complexTypeElem = (XMLElement)wrapSchema.createElement("xsd:complexType");
      // A table named ROADS gives the type name ROADSTYPE.
      complexTypeElem.setAttribute("name", tableName + "TYPE");
      schemaElem.appendChild(complexTypeElem);

      sequenceElem = (XMLElement)wrapSchema.createElement("xsd:sequence");
      complexTypeElem.appendChild(sequenceElem);

      refElem = (XMLElement)wrapSchema.createElement("xsd:element");
      refElem.setAttribute("ref", xmlColumn);
      sequenceElem.appendChild(refElem);

      wrapSchema.appendChild(schemaElem);
    }
    else if (srcNS.equals(targetNameSpace))
    {
      // Same namespace, so include is enough. The ref is qualified with ns1, which is bound to
      // targetNameSpace.
      wrapSchema = new XMLDocument();

      schemaElem = (XMLElement)wrapSchema.createElementNS("http://www.w3.org/2001/XMLSchema", "xsd:schema");

      schemaElem.setAttribute("targetNamespace", targetNameSpace);
      schemaElem.setAttribute("xmlns", targetNameSpace);
      schemaElem.setAttribute("elementFormDefault", "qualified");
      schemaElem.setAttribute("version", "1.0.0");
      schemaElem.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:ns1", targetNameSpace);

      includeElem = (XMLElement)wrapSchema.createElement("xsd:include");
      includeElem.setAttribute("namespace", targetNameSpace);
      includeElem.setAttribute("schemaLocation", registeredSchemaURI + "?xmlTypeId=" + xmlTypeId);
      schemaElem.appendChild(includeElem);

      complexTypeElem = (XMLElement)wrapSchema.createElement("xsd:complexType");
      complexTypeElem.setAttribute("name", tableName + "TYPE");
      schemaElem.appendChild(complexTypeElem);

      sequenceElem = (XMLElement)wrapSchema.createElement("xsd:sequence");
      complexTypeElem.appendChild(sequenceElem);

      refElem = (XMLElement)wrapSchema.createElement("xsd:element");
      refElem.setAttribute("ref", "ns1:" + xmlColumn);
      sequenceElem.appendChild(refElem);

      wrapSchema.appendChild(schemaElem);
    }
    else
    {
      // Different namespaces need xsd:import, since XML Schema allows xsd:include only for a
      // schema with the same or no target namespace. The ref uses ns2, which is bound to the
      // source namespace.
      wrapSchema = new XMLDocument();

      schemaElem = (XMLElement)wrapSchema.createElementNS("http://www.w3.org/2001/XMLSchema", "xsd:schema");

      schemaElem.setAttribute("targetNamespace", targetNameSpace);
      schemaElem.setAttribute("xmlns", targetNameSpace);
      schemaElem.setAttribute("elementFormDefault", "qualified");
      schemaElem.setAttribute("version", "1.0.0");

      schemaElem.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:ns1", targetNameSpace);
      schemaElem.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:ns2", srcNS);

      includeElem = (XMLElement)wrapSchema.createElement("xsd:import");
      includeElem.setAttribute("namespace", srcNS);

      includeElem.setAttribute("schemaLocation", registeredSchemaURI + "?xmlTypeId=" + xmlTypeId);
      schemaElem.appendChild(includeElem);

      complexTypeElem = (XMLElement)wrapSchema.createElement("xsd:complexType");
      complexTypeElem.setAttribute("name", tableName + "TYPE");
      schemaElem.appendChild(complexTypeElem);

      sequenceElem = (XMLElement)wrapSchema.createElement("xsd:sequence");
      complexTypeElem.appendChild(sequenceElem);

      refElem = (XMLElement)wrapSchema.createElement("xsd:element");
      refElem.setAttribute("ref", "ns2:" + xmlColumn);
      sequenceElem.appendChild(refElem);

      wrapSchema.appendChild(schemaElem);
    }

    return wrapSchema;
  }

  private static URL createURL(String filename)
  {
    URL url = null;

    try
    {
      // The string is first tried as a URL. Only a MalformedURLException makes it a file path.
      url = new URL(filename);
    }
    catch (MalformedURLException ex)
    {
      File file = new File(filename);
      try {
        String path = file.getAbsolutePath();
        String fSep = System.getProperty("file.separator");

        // With a multi-character separator, the path is used unchanged.
        if (fSep.length() == 1) {
          char sep = fSep.charAt(0);

          if (sep != '/') {
            path = path.replace(sep, '/');
          }

          if (path.charAt(0) != '/') {
            path = '/' + path;
          }
        }

        path = "file://" + path;
        url = new URL(path);
      } catch (MalformedURLException e) {
        print("Cannot create url for: " + filename);
        // If even the file form is malformed, the JVM exits with status 0.
        System.exit(0);
      }
    }

    return url;
  }

  private static void print(String msg)
  {
    // Output appears only when debug is set.
    if (debug)
      System.out.println(msg);
  }
}
