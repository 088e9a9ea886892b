/*
 * Tests the CSW administration calls against a local database, connected as mdsys. Most tests
 * capture what a call writes to System.err with WFSAdminTest.received, then check the SQL text and
 * the numbered bind lines in it. A few tests seed or read the mdsys metadata tables directly
 * through update and domain, and delete their rows in finally blocks so that each run starts from
 * the same state. path builds one-path PathInfo objects in NS for the publish and index calls.
 */
package oracle.spatial.csw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static oracle.spatial.wfs.WFSAdminTest.received;

import java.io.FileInputStream;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;

import oracle.jdbc.OracleConnection;
import oracle.spatial.ws.CollectionPathInfo;
import oracle.spatial.ws.GeomMetaInfo;
import oracle.spatial.ws.Path;
import oracle.spatial.ws.PathElement;
import oracle.spatial.ws.PathInfo;
import oracle.xdb.XMLType;

import org.junit.BeforeClass;
import org.junit.Test;

public class CSWAdminTest
{
  /**
   * Namespace of every record type these tests publish or seed; recordViewMapIsDeletedByItsKey
   * also uses it to find leftover rows.
   */
  static final String NS = "urn:cswadmin-test";
  /**
   * Shared by all tests and opened once in connect before any of them runs.
   */
  static OracleConnection conn;

  @BeforeClass
  public static void connect() throws Exception
  {
    Class.forName("oracle.jdbc.driver.OracleDriver");
    conn = (OracleConnection) DriverManager.getConnection("jdbc:oracle:thin:@localhost:1521:orcl", "mdsys", "m");
  }

  /**
   * Binds each value by position, so values[0] fills the first placeholder. It returns the
   * affected row count, which recordViewMapIsDeletedByItsKey uses to show that no row was left.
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

  /**
   * Returns the first matching pValue as text, or null when no row matches; getObject with
   * String.valueOf lets a collection value come back in its printed form, such as
   * MDSYS.STRINGLIST('text/xml', 'application/xml').
   */
  static String domain(int id, String param) throws SQLException
  {
    PreparedStatement ps = conn.prepareStatement(
      "select pValue from mdsys.CSW_DomainInfo$ where recordTypeId = ? and parameterName = ?");
    ps.setInt(1, id);
    ps.setString(2, param);
    ResultSet rs = ps.executeQuery();
    String v = rs.next() ? String.valueOf(rs.getObject(1)) : null;
    ps.close();
    return v;
  }

  /**
   * Each step becomes one NS-qualified PathElement of a single Path, with an occurrence count of
   * 1; path("T", "where") is the path the binds print as NS::T|NS::where.
   */
  static PathInfo path(String... steps)
  {
    Path p = new Path();
    for (String s : steps)
    {
      PathElement e = new PathElement();
      e.set(NS, s);
      p.add(e);
    }
    PathInfo info = new PathInfo();
    info.setNumOfOccurrences(1);
    info.addPath(p);
    return info;
  }

  @Test
  public void publishesFromDefinitionFile() throws Exception
  {
    XMLType md = XMLType.createXML(conn, new FileInputStream("samples/cswadmin-dataset.xml"));
    String ds = "http://www.example.com/dataset::";
    // The captured bind lines appear in order, so each assertion below checks a contiguous run of
    // them rather than single values.
    String err = received(() -> CSWAdmin.publishRecordType(conn, md));
    try
    {
      assertTrue(err.contains("bind 2: '" + ds + "Dataset|" + ds + "extent'"));
      assertTrue(err.contains("bind 4: '" + ds + "Dataset|" + ds + "modified'\n  bind 5: 2\n  bind 6: 'TIMESTAMP'"));
      assertTrue(err.contains("bind 8: '" + ds + "Dataset|" + ds + "identifier'\n  bind 9: 'Dataset'"));
      assertTrue(err.contains("<xsd:element name=\"identifier\" type=\"xsd:string\"/>"));
      assertTrue(err.contains("SDO_DIM_ELEMENT(''Latitude'',-90.0,90.0,0.05)  ),4326)"));
      assertTrue(err.contains("genRecordTypeProcessingLogic(? , ?) ; end;\n  bind 1: '"
        + "http://www.example.com/dataset'\n  bind 2: 'Dataset'"));
      // domain rows go to the id the role block returns (its OUT parameter reads NULL here)
      assertEquals("MDSYS.STRINGLIST('" + ds + "Dataset')", domain(0, "GetRecords.typeName"));
      assertEquals("MDSYS.STRINGLIST('text/xml', 'application/xml')", domain(0, "GetRecords.outputFormat"));
    }
    finally
    {
      // Runs even when an assertion fails, so the rows for id 0 never leak into other tests; the
      // check after this block confirms they are gone.
      CSWAdmin.deleteDomainInfo(conn, 0, "GetRecords.typeName");
      CSWAdmin.deleteDomainInfo(conn, 0, "GetRecords.outputFormat");
    }
    assertEquals(null, domain(0, "GetRecords.typeName"));
  }

  @Test
  public void publishBindsEveryPlaceholder() throws Exception
  {
    PathInfo twice = path("T", "where");
    // The changed count is expected as bind 3, directly before the path at bind 4.
    twice.setNumOfOccurrences(2);
    // One row per index path (a, then b): type name, length and a third flag; the null length is
    // kept as given.
    ArrayList<String[]> types = new ArrayList<String[]>(Arrays.asList(
      new String[] { "VARCHAR2", null, "1" }, new String[] { "NUMBER", "10", "0" }));
    GeomMetaInfo geom = new GeomMetaInfo(2);
    geom.setSRSNS("urn:srs");
    CollectionPathInfo coll = new CollectionPathInfo();
    PathInfo item = path("T", "parts");
    item.addPathInfoType(PathInfo.COLLECTION);
    coll.addPathInfo(item, geom);
    String err = received(() -> CSWAdmin.publishRecordType(conn, NS, "T", null,
      new ArrayList<PathInfo>(Arrays.asList(twice)), null, new XMLType(conn, "<s/>"), null, null, null,
      null, null, new ArrayList<GeomMetaInfo>(Arrays.asList(geom)), null, null, null, false, false, null,
      false, null, null, new ArrayList<PathInfo>(Arrays.asList(path("T", "a"), path("T", "b"))), types,
      false, false, coll, true));
    // Keeps only the first statement, because the search for the marker text starts at 1 and so
    // skips the marker at position 0.
    String block = err.substring(0, err.indexOf("Stand-in database, not run:", 1));
    // The limit of -1 keeps trailing empty pieces, so pieces minus one counts every '?'; "a?b?"
    // splits into 3 pieces, giving 2 placeholders.
    int placeholders = block.split("\\?", -1).length - 1;
    // Each placeholder must have exactly one bind line, with none missing and none extra.
    assertEquals(placeholders, block.split("\n  bind ", -1).length - 1);
    assertTrue(block.contains("bind 3: 2\n  bind 4: '" + NS + "::T|" + NS + "::where'"));
    // A null type entry is expected as a literal null in the SQL, so it uses no placeholder.
    assertTrue(block.contains("idxColTypes(?) := null;"));
    assertTrue(block.contains("spGeomPInfoItem(?) := null;"));
    assertTrue(err.contains("create table mdsys.csw_rt_'|| rtId||'_cl1$"));
  }

  @Test
  public void failedPublishDropsRecordType() throws Exception
  {
    Hashtable<String, ArrayList<String>> dom = new Hashtable<String, ArrayList<String>>();
    dom.put("GetRecords.typeName", new ArrayList<String>(Arrays.asList("x".repeat(5000))));
    // The lambda catches the expected SQLException itself, so received returns the captured text;
    // fail() throws an AssertionError, which that catch lets through.
    String err = received(() -> {
      try
      {
        CSWAdmin.publishRecordType(conn, NS, "T", null, new ArrayList<PathInfo>(), null,
          new XMLType(conn, "<s/>"), null, null, null, null, null, null, null, null, null, false, true, dom,
          false, null);
        fail();
      }
      catch (SQLException expected)
      {
      }
    });
    assertTrue(err.contains("delete from mdsys.csw_record_Types$ where recordTypeId = l_recordTypeId;"));
    // The failed publish must leave no domain row behind for id 0.
    assertEquals(null, domain(0, "GetRecords.typeName"));
  }

  @Test
  public void badPathPrefixIsInvalidMetadata() throws Exception
  {
    // The prefix x is not declared in this document, only sdows is; the expected error is CSW-1031
    // wrapping CSW-1030.
    XMLType md = new XMLType(conn, "<sdows:recordTypeMd xmlns:sdows='http://sdo.oracle.com/sdows'>"
      + "<sdows:typeName>T</sdows:typeName><sdows:idPaths><sdows:path>x:T/x:id</sdows:path></sdows:idPaths>"
      + "<sdows:schemaUrl>samples/cswadmin-dataset.xsd</sdows:schemaUrl></sdows:recordTypeMd>");
    try
    {
      CSWAdmin.publishRecordType(conn, md);
      fail();
    }
    catch (CSWException e)
    {
      assertEquals("CSW-1031", e.code);
      assertEquals("CSW-1030", ((CSWException) e.origException).code);
    }
  }

  @Test
  public void blocksBindTheirArguments() throws Exception
  {
    XMLType xml = new XMLType(conn, "<m/>");
    // Each row holds the captured text, then the expected bind values in order.
    String[][] calls = {
      { received(() -> CSWAdmin.grantRecordTypeToUser(conn, NS, "T", "SCOTT")), "'T'", "'" + NS + "'", "'SCOTT'" },
      { received(() -> CSWAdmin.revokeMDAccessFromUser(conn, "SCOTT")), "'SCOTT'" },
      { received(() -> CSWAdmin.dropRecordType(conn, NS, "T")), "'T'", "'" + NS + "'" },
      { received(() -> CSWAdmin.enableVersioning(conn, NS, "T")), "'T'", "'" + NS + "'" },
      { received(() -> CSWAdmin.dropXMLTableIndex(conn, NS, "T")), "'T'", "'" + NS + "'" },
      { received(() -> CSWAdmin.setCapabilitiesInfo(conn, 7, xml)), "1", "'<m/>'" },
      { received(() -> CSWAdmin.registerTypePluginMap(conn, NS, "T", "p/x.xml")),
        "'" + NS + "'", "'T'", "'" + NS + "'", "'T'", "'p/x.xml'" },
      { received(() -> CSWAdmin.setRecordViewMap(conn, NS, "S", "T", xml, "brief")),
        "'" + NS + "'", "'S'", "'T'", "'" + NS + "'", "'S'", "'T'", "'<m/>'", "'brief'" } };
    for (String[] c : calls)
    {
      StringBuilder binds = new StringBuilder();
      for (int i = 1; i < c.length; i++)
        binds.append("\n  bind ").append(i).append(": ").append(c[i]);
      // Requiring the text to end with the rebuilt bind lines also proves that no further bind
      // follows the last expected one.
      assertTrue(c[0], c[0].trim().endsWith(binds.toString()));
    }
  }

  @Test
  public void recordViewMapIsDeletedByItsKey() throws Exception
  {
    update("insert into mdsys.CSW_RecordViewMap$ values (?, 'S', 'T', null, 'brief')", NS);
    CSWAdmin.deleteRecordViewMap(conn, NS, "S", "T", "brief");
    // A second delete by namespace that finds 0 rows shows that deleteRecordViewMap removed the
    // seeded row.
    assertEquals(0, update("delete from mdsys.CSW_RecordViewMap$ where recordTypeNs = ?", NS));
  }

  @Test
  public void xmlTableIndexFromStoredPaths() throws Exception
  {
    // idxPathTypes holds three entries per path (type, length, flag): VARCHAR2, NULL, '0' for
    // title, and DATE, NULL, NULL for @when.
    update("insert into mdsys.CSW_Record_Types$ (recordTypeId, typeName, typeNameNS, idxPaths, idxPathTypes) "
      + "values (9101, 'T', ?, ARRAY['" + NS + "::T|" + NS + "::title', '" + NS + "::T|" + NS + "::@when'], "
      + "ARRAY['VARCHAR2', NULL, '0', 'DATE', NULL, NULL])", NS);
    try
    {
      assertEquals(9101, CSWAdmin.getRecordTypeId(conn, NS, "T"));
      // An unknown type name yields -1 instead of an exception.
      assertEquals(-1, CSWAdmin.getRecordTypeId(conn, NS, "U"));
      String err = received(() -> CSWAdmin.createXMLTableIndex(conn, NS, "T"));
      // A null VARCHAR2 length is expected as varchar2(1); an attribute step is expected without
      // /text().
      assertTrue(err.contains("''''xtns0:T'''' COLUMNS indexcol0 varchar2(1) PATH ''''xtns0:title/text()'''',"
        + "indexcol1 DATE PATH ''''@xtns0:when''''"));
      assertTrue(err.contains("create unique index mdsys.csw_rt_'||recordTypeId ||'$_idx_n0 on"));
      assertTrue(err.contains("bind 1: 9101\n  bind 2: 'Y'\n  bind 3: 9101"));

      String set = received(() -> CSWAdmin.setXMLTableIndexInfo(conn, NS, "T",
        new ArrayList<PathInfo>(Arrays.asList(path("T", "title"))),
        new ArrayList<String[]>(Arrays.asList(new String[][] { { "CHAR", "8", "1" } })), true));
      // After name and namespace come the path number and path, then each type field as a position
      // and value pair (1 CHAR, 2 '8', 3 '1'), and finally the flag 'Y'.
      assertTrue(set.contains("bind 1: 'T'\n  bind 2: '" + NS + "'\n  bind 3: 1\n  bind 4: '" + NS + "::T|" + NS
        + "::title'\n  bind 5: 1\n  bind 6: 'CHAR'\n  bind 7: 2\n  bind 8: '8'\n  bind 9: 3\n  bind 10: '1'\n"
        + "  bind 11: 'Y'"));
      assertTrue(set.contains("indexcol0 char(8) PATH ''''xtns0:title/text()''''"));

      assertFalse(CSWAdmin.getIsXMLTableIndexCreated(conn, NS, "T"));
      // The flag is set in lower case, and getIsXMLTableIndexCreated is then expected to report
      // true.
      update("update mdsys.CSW_Record_Types$ set xtIdxCreated = 'y' where recordTypeId = 9101");
      assertTrue(CSWAdmin.getIsXMLTableIndexCreated(conn, NS, "T"));
      // Once the index counts as created, createXMLTableIndex writes nothing.
      assertEquals("", received(() -> CSWAdmin.createXMLTableIndex(conn, NS, "T")));
      try
      {
        // Changing the index info of a created index, with false as the last argument, is expected
        // to raise CSW-1029.
        CSWAdmin.setXMLTableIndexInfo(conn, NS, "T", null, null, false);
        fail();
      }
      catch (CSWException e)
      {
        assertEquals("CSW-1029", e.code);
      }
    }
    finally
    {
      // Removes the seeded row 9101 even after a failed assertion.
      update("delete from mdsys.CSW_Record_Types$ where recordTypeId = 9101");
    }
  }
}
