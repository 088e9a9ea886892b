package oracle.spatial.examples;

import java.io.FileInputStream;
import java.io.InputStream;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import oracle.jdbc.OracleConnection;
import oracle.spatial.csw.CSWAdmin;
import oracle.xdb.XMLType;

import org.w3c.dom.Document;

/**
 * Publishes a catalogue record type from its definition file (schema, maps and domain
 * information named inside it) and prints what the administration calls read back.
 * Usage: CSWAdminExample definition.xml [jdbc:oracle:thin: URL]
 */
public class CSWAdminExample
{
  static final String SDOWS = "http://sdo.oracle.com/sdows";

  public static void main(String[] args) throws Exception
  {
    // Loading the driver class registers it with DriverManager, so the thin URL below finds a
    // driver.
    Class.forName("oracle.jdbc.driver.OracleDriver");
    // The first argument, the definition file, is required; the second, when given, replaces the
    // default URL.
    String url = args.length > 1 ? args[1] : "jdbc:oracle:thin:@localhost:1521:orcl";
    OracleConnection conn = (OracleConnection) DriverManager.getConnection(url, "mdsys", "mdsys");

    XMLType definition;
    try (InputStream in = new FileInputStream(args[0]))
    {
      definition = XMLType.createXML(conn, in);
    }
    Document doc = definition.getDocument();
    // item(0) is null when the definition has no sdows:typeNS element, so that case fails here,
    // before anything is published.
    String typeNs = doc.getElementsByTagNameNS(SDOWS, "typeNS").item(0).getTextContent();
    String typeName = doc.getElementsByTagNameNS(SDOWS, "typeName").item(0).getTextContent();

    CSWAdmin.publishRecordType(conn, definition);
    System.out.println("published " + typeNs + " " + typeName);

    // The lookups use the namespace and name read from the definition, so they address the record
    // type just published.
    System.out.println("getRecordTypeId: " + CSWAdmin.getRecordTypeId(conn, typeNs, typeName));
    System.out.println("getIsXMLTableIndexCreated: "
        + CSWAdmin.getIsXMLTableIndexCreated(conn, typeNs, typeName));

    // The domain information the publishing stored (setDomainInfo in the definition)
    PreparedStatement ps = conn.prepareStatement(
        "select recordTypeId, parameterName, pValue from mdsys.CSW_DomainInfo$ order by recordTypeId, parameterName");
    ResultSet rs = ps.executeQuery();
    while (rs.next())
      System.out.println("domain of record type " + rs.getInt(1) + ": " + rs.getString(2) + " = "
          + rs.getObject(3));
    ps.close();
    conn.close();
  }
}
