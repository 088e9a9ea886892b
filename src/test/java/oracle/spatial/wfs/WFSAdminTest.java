/*
 * Tests the WFS administration calls: publishing through main from schemas or from a definition
 * document, dropping, versioning, XMLTable index setup, schema registration for XMLType columns,
 * and the rejection of bad definitions. Most checks run a call inside received, which captures
 * everything written to System.err while the call runs; the test then searches that text for the
 * expected SQL and numbered binds. received is public so that CSWAdminTest can reuse it. path
 * builds the string form of a path and pathInfo the object form, and update seeds and cleans
 * WFS_FeatureType$ rows.
 */
package oracle.spatial.wfs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;

import oracle.jdbc.OracleConnection;
import oracle.spatial.ws.Path;
import oracle.spatial.ws.PathElement;
import oracle.spatial.ws.PathInfo;
import oracle.spatial.ws.cache.CacheConstants;
import oracle.xdb.XMLType;
import oracle.xml.parser.schema.XSDBuilder;
import oracle.xml.parser.v2.XMLDocument;

import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Element;

public class WFSAdminTest
{
  /**
   * Namespace of the feature types these tests define; featureTypeMd binds the prefix t to it.
   */
  static final String NS = "urn:wfsadmin-test";
  /**
   * Namespace of the road definition sample, which both the publish and the registerXMLTypeColumn
   * checks compare against.
   */
  static final String OSGB = "http://www.ordnancesurvey.co.uk/xml/namespaces/osgb";
  static OracleConnection conn;

  /**
   * Lets lambdas throw checked exceptions such as SQLException, which a Runnable body cannot.
   */
  public interface Call { void run() throws Exception; }

  @BeforeClass
  public static void connect() throws Exception
  {
    Class.forName("oracle.jdbc.driver.OracleDriver");
    conn = (OracleConnection) DriverManager.getConnection("jdbc:oracle:thin:@localhost:1521:orcl", "mdsys", "m");
  }

  /** What the stand-in database printed (the statements it did not run, with their binds). */
  public static String received(Call call) throws Exception
  {
    // The original stream is kept so that finally restores it even when the call throws; otherwise
    // later output from the whole run would keep going into the buffer.
    PrintStream err = System.err;
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    // Written with autoflush in UTF-8 and read back in the same charset, so the captured text
    // matches what was printed.
    System.setErr(new PrintStream(out, true, "UTF-8"));
    try
    {
      call.run();
    }
    finally
    {
      System.setErr(err);
    }
    // Reached only when the call returns; an exception propagates, and the captured text is then
    // lost.
    return out.toString("UTF-8");
  }

  static String path(String ns, String... names)
  {
    // The separator goes only between elements, so path(NS, "T", "name") gives NS + NS_SEP + "T" +
    // SPATIALPATHELEMSEP + NS + NS_SEP + "name".
    String p = "";
    for (String n : names)
      p += (p.isEmpty() ? "" : CacheConstants.SPATIALPATHELEMSEP) + ns + CacheConstants.NS_SEP + n;
    return p;
  }

  static PathInfo pathInfo(String ns, String... names)
  {
    Path p = new Path();
    for (String n : names)
    {
      PathElement e = new PathElement();
      e.set(ns, n);
      p.add(e);
    }
    // Unlike CSWAdminTest.path, this sets no occurrence count.
    PathInfo pi = new PathInfo();
    pi.addPath(p);
    return pi;
  }

  /**
   * Binds values by position and returns the affected row count, as in CSWAdminTest.
   */
  static int update(String sql, Object... values) throws SQLException
  {
    PreparedStatement ps = conn.prepareStatement(sql);
    for (int i = 0; i < values.length; i++)
      ps.setObject(i + 1, values[i]);
    int n = ps.executeUpdate();
    ps.close();
    return n;
  }

  static String featureTypeMd(String body)
  {
    // The body goes between ftName and the schema URLs. Only the prefixes sdows and t are
    // declared, so a path using any other prefix cannot resolve.
    return "<sdows:featureTypeMd xmlns:sdows=\"http://sdo.oracle.com/sdows\" xmlns:t=\"" + NS + "\">"
        + "<sdows:ftNSUrl>" + NS + "</sdows:ftNSUrl><sdows:ftName>T</sdows:ftName>" + body
        + "<sdows:schemaUrl>samples/wfsadmin-gml.xsd</sdows:schemaUrl>"
        + "<sdows:featureDescUrl>samples/wfsadmin-road.xsd</sdows:featureDescUrl></sdows:featureTypeMd>";
  }

  @Test
  public void mainPublishesTheRoadsDemoFromItsSchemas() throws Exception
  {
    // The arguments are a type name followed by the GML schema and the schema that defines ROADS
    // in the myns namespace.
    String out = received(() -> WFSAdmin.main(new String[] {"roads", "samples/wfsadmin-gml.xsd",
        "samples/wfsadmin-roads.xsd"}));
    String myns = "http://www.myserver.com/myns";
    assertTrue(out, out.contains("bind 2: '" + path(myns, "ROADS", "PATH") + "'"));
    assertTrue(out.contains("MDSYS.SDO_DIM_ELEMENT(''Longitude'',-180.0,180.0,10.0)  ,  "
        + "MDSYS.SDO_DIM_ELEMENT(''Latitude'',-90.0,90.0,10.0)   ),8307); end;'"));
    assertTrue(out.contains("XMLNamespaces (''''" + myns + "'''' as \"xtns0\" ), ''''xtns0:ROADS'''' COLUMNS "
        + "indexcol0 NUMBER  PATH ''''xtns0:NUM_LANES/text()'''',indexcol1 varchar2(4000) PATH "
        + "''''xtns0:SURF_TYPE/text()''''"));
    assertTrue(out.contains("targetNamespace=\"" + myns + "\""));
    assertTrue(out.contains("genRecordTypeProcessingLogic(? , ?) ; end;\n  bind 1: '" + myns + "'\n  bind 2: 'ROADS'"));
    // The last statement is expected to bind the type name, its namespace and the user wfs_user.
    assertTrue(out.contains("bind 1: 'ROADS'\n  bind 2: '" + myns + "'\n  bind 3: 'wfs_user'"));
  }

  @Test
  public void mainPublishesFromTheDefinitionDocument() throws Exception
  {
    // The argument xml is followed by a definition document rather than schemas.
    String out = received(() -> WFSAdmin.main(new String[] {"dir_os_roads_demo", "xml",
        "samples/wfsadmin-road-def.xml"}));
    assertTrue(out, out.contains("spatialCols(?) := ?;"));
    assertTrue(out.contains("bind 2: '" + path(OSGB, "Road", "centreLine") + "'"));
    assertTrue(out.contains("bind 6: '" + path(OSGB, "Road", "roadName") + "'"));
    assertTrue(out.contains("MDSYS.SDO_DIM_ELEMENT(''Easting'',0.0,700000.0,0.05)  ,  "
        + "MDSYS.SDO_DIM_ELEMENT(''Northing'',0.0,1300000.0,0.05)   ),27700); end;'"));
    assertTrue(out.contains("COLUMNS indexcol0 varchar2(80) PATH ''''xtns0:roadName/text()''''"));
    assertTrue(out.contains("create index mdsys.wfs_ft_'||featureTypeId ||'$_idx_n0"));
    // The member and collection element names are expected as namespace-qualified strings built
    // with NS_SEP.
    assertTrue(out.contains("'" + OSGB + CacheConstants.NS_SEP + "roadMember'"));
    assertTrue(out.contains("'http://www.opengis.net/wfs" + CacheConstants.NS_SEP + "FeatureCollection'"));
  }

  @Test
  public void dropAndVersioningBindNameThenNamespace() throws Exception
  {
    // Adding drop to the same arguments is expected to delete the type and to grant nothing.
    String out = received(() -> WFSAdmin.main(new String[] {"dir_os_roads_demo", "xml",
        "samples/wfsadmin-road-def.xml", "drop"}));
    assertTrue(out, out.contains("delete from mdsys.wfs_featureType$ where featureTypeId = l_featureTypeId;"));
    assertTrue(out.contains("bind 1: 'Road'\n  bind 2: '" + OSGB + "'"));
    assertFalse(out.contains("grant"));

    out = received(() -> {
      WFSAdmin.enableVersioning(conn, NS, "T");
      WFSAdmin.disableVersioning(conn, NS, "T");
    });
    // The text before the first marker is empty, and each statement adds one piece, so 3 pieces
    // means exactly two statements.
    String[] blocks = out.split("Stand-in database, not run: ");
    assertEquals(3, blocks.length);
    assertTrue(blocks[1].contains("dbms_wm.enableVersioning(") && blocks[1].contains("bind 1: 'T'\n  bind 2: '" + NS + "'"));
    assertTrue(blocks[2].contains("dbms_wm.disableVersioning(") && blocks[2].contains("bind 1: 'T'\n  bind 2: '" + NS + "'"));
  }

  @Test
  public void xmlTableIndexInfoAndIndexOfAStoredType() throws Exception
  {
    ArrayList<PathInfo> paths = new ArrayList<PathInfo>();
    paths.add(pathInfo(NS, "T", "name"));
    paths.add(pathInfo(NS, "T", "@since"));
    ArrayList<String[]> types = new ArrayList<String[]>();
    // Each row holds type, length and flag; an empty length is expected as varchar2(1) for name.
    types.add(new String[] {"VARCHAR2", "", "0"});
    types.add(new String[] {"DATE", "", "1"});
    String out = received(() -> WFSAdmin.setXMLTableIndexInfo(conn, NS, "T", paths, types, true));
    // One type entry is expected as a literal null instead of a bound value.
    assertTrue(out, out.contains("idxColTypes(?) := null;"));
    assertTrue(out.contains("bind 6: '" + path(NS, "T", "@since") + "'"));
    assertTrue(out.contains("''''xtns0:T'''' COLUMNS indexcol0 varchar2(1) PATH ''''xtns0:name/text()'''',"
        + "indexcol1 DATE PATH ''''@xtns0:since''''"));
    // The expected index on column 0 is unique and the one on column 1 is plain, matching the
    // differing third values 0 and 1.
    assertTrue(out.contains("create unique index mdsys.wfs_ft_'||l_featureTypeId ||'$_idx_n0"));
    assertTrue(out.contains("create index mdsys.wfs_ft_'||l_featureTypeId ||'$_idx_n1"));
    assertTrue(out.contains("$_RV to wfs_typerole_"));

    // A stored type: the index paths and flag are read back from WFS_FeatureType$.
    update("insert into mdsys.WFS_FeatureType$ (featureTypeId, featureTypeName, namespaceUrl, idxPaths, "
        + "idxPathTypes) values (?, ?, ?, ?, ?)", 90801, "T", NS, new String[] {path(NS, "T", "name")},
        new String[] {"CHAR", "3", "1"});
    try
    {
      // The seeded row leaves xtIdxCreated unset, so the index does not count as created yet.
      assertFalse(WFSAdmin.getIsXMLTableIndexCreated(conn, NS, "T"));
      out = received(() -> WFSAdmin.createXMLTableIndex(conn, NS, "T"));
      assertTrue(out, out.contains("COLUMNS indexcol0 char(3) PATH ''''xtns0:name/text()''''"));
      // The type id is bound, then the flag 'Y', then the id again.
      assertTrue(out, out.contains("bind 1: 90801\n  bind 2: 'Y'\n  bind 3: 90801"));
      out = received(() -> WFSAdmin.dropXMLTableIndex(conn, NS, "T"));
      // Dropping binds the name, then the namespace, and clears the created flag.
      assertTrue(out.contains("xtIdxCreated = null") && out.contains("bind 1: 'T'\n  bind 2: '" + NS + "'"));

      // A lower-case y is enough for the index to count as created.
      update("update mdsys.WFS_FeatureType$ set xtIdxCreated = ? where featureTypeId = ?", "y", 90801);
      assertTrue(WFSAdmin.getIsXMLTableIndexCreated(conn, NS, "T"));
      // With the index already created, nothing is written.
      assertEquals("", received(() -> WFSAdmin.createXMLTableIndex(conn, NS, "T")));
      try
      {
        // Changing the index info of a created index, with false as the last argument, is expected
        // to raise WFS-1043.
        WFSAdmin.setXMLTableIndexInfo(conn, NS, "T", paths, types, false);
        fail();
      }
      catch (WFSException e)
      {
        assertEquals("WFS-1043", e.getCode());
      }
    }
    finally
    {
      // Removes seeded row 90801 even after a failed assertion.
      update("delete from mdsys.WFS_FeatureType$ where featureTypeId = ?", 90801);
    }
  }

  @Test
  public void registerXMLTypeColumnIncludesOrImportsTheSchema() throws Exception
  {
    String url = new File("samples/wfsadmin-road.xsd").toURI().toURL().toString();
    // The namespace equals the schema's own (OSGB), so the schema is included, with the location
    // followed by ?xmlTypeId=7. The expected wrapper type is ROADSTYPE, and its element reference
    // uses prefix ns1.
    XMLDocument same = WFSAdmin.registerXMLTypeColumn(new XSDBuilder().build(new java.net.URL(url)),
        "Road", OSGB, "ROADS", "7", "http://host/road.xsd");
    Element include = (Element) same.getDocumentElement().getFirstChild();
    assertEquals("xsd:include", include.getNodeName());
    assertEquals("http://host/road.xsd?xmlTypeId=7", include.getAttribute("schemaLocation"));
    Element type = (Element) include.getNextSibling();
    assertEquals("ROADSTYPE", type.getAttribute("name"));
    assertEquals("ns1:Road", ((Element) type.getFirstChild().getFirstChild()).getAttribute("ref"));

    // With a different namespace, the schema is imported instead, and OSGB is declared as prefix
    // ns2 on the root element.
    XMLDocument other = WFSAdmin.registerXMLTypeColumn(new XSDBuilder().build(new java.net.URL(url)),
        "Road", NS, "ROADS", "7", "http://host/road.xsd");
    Element imp = (Element) other.getDocumentElement().getFirstChild();
    assertEquals("xsd:import", imp.getNodeName());
    assertEquals(OSGB, imp.getAttribute("namespace"));
    assertEquals(OSGB, other.getDocumentElement().getAttribute("xmlns:ns2"));
    assertEquals("ns2:Road", ((Element) imp.getNextSibling().getFirstChild().getFirstChild()).getAttribute("ref"));
  }

  @Test
  public void indexPathTypeWithoutIndexTypeStoresNoIndexType() throws Exception
  {
    // The index path type has a name and a format but no third element.
    XMLType md = new XMLType(conn, featureTypeMd("<sdows:idxPaths><sdows:pathInfo><sdows:paths>"
        + "<sdows:path>t:T/t:name</sdows:path></sdows:paths></sdows:pathInfo></sdows:idxPaths><sdows:idxPathTypes>"
        + "<sdows:idxPathType><sdows:pathTypeName>VARCHAR2</sdows:pathTypeName><sdows:pathTypeFormat>80"
        + "</sdows:pathTypeFormat></sdows:idxPathType></sdows:idxPathTypes>"));
    String out = received(() -> WFSAdmin.publishFeatureType(conn, md));
    // Two bound type fields are expected, followed by a null for the missing third one.
    assertTrue(out, out.contains("idxColTypes(?) := ?;idxColTypes.EXTEND;idxColTypes(?) := ?;"
        + "idxColTypes.EXTEND;idxColTypes(?) := null;"));
  }

  @Test
  public void definitionErrorsPublishNothing() throws Exception
  {
    // Each case holds a definition fragment and the expected inner error code; null means the
    // cause must be a NumberFormatException.
    String[][] cases = {
      // a path whose prefix is not declared
      {"<sdows:docIdPaths><sdows:path>u:T/u:id</sdows:path></sdows:docIdPaths>", "WFS-1044"},
      // geometry metadata that is not a number
      {"<sdows:sdoMetaInfo><sdows:metaInfo><sdows:srId>BNG</sdows:srId></sdows:metaInfo></sdows:sdoMetaInfo>", null},
    };
    for (String[] c : cases)
    {
      XMLType md = new XMLType(conn, featureTypeMd(c[0]));
      String out = received(() -> {
        try
        {
          WFSAdmin.publishFeatureType(conn, md);
          fail();
        }
        catch (WFSException e)
        {
          // Every bad definition surfaces as WFS-1045, with the specific problem kept in
          // origException.
          assertEquals("WFS-1045", e.getCode());
          if (c[1] != null)
            assertEquals(c[1], ((WFSException) e.origException).getCode());
          else
            assertTrue(e.origException instanceof NumberFormatException);
        }
      });
      // Empty captured text means the rejected definition sent no statement.
      assertEquals("", out);
    }
  }
}
