/*
 * Checks the cache that CacheLoader builds from the example dictionary: type metadata, column
 * lists, cached rows keyed by ROAD_ID, and capabilities carrying the given URLs. It also checks
 * that WFSCacheSyncThread applies the change notes placed in the MDSYS change tables. Each test
 * reads the class's cache, loaded once. failedLoadIsRetried uses a separate id, so its failed load
 * never touches the shared cache. The sync test edits road 2 and the type's index flag, and
 * restores both in finally.
 */
package oracle.spatial.ws.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;

import oracle.jdbc.driver.OracleDriver;
import oracle.spatial.wfs.WFSCacheSyncThread;
import oracle.spatial.ws.CacheLoader;
import oracle.sql.STRUCT;
import oracle.xml.parser.v2.XMLDocument;

import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The WFS cache as CacheLoader builds it over the example dictionary, and as the sync thread
 * keeps it.
 */
public class CacheManagerTest
{
  static final String NS = "http://www.example.com/myns";
  /**
   * The key form the cache uses for a type: namespace, NS_SEP, then local name.
   */
  static final String ROADS = NS + CacheConstants.NS_SEP + "Roads";
  static Connection conn;
  static CacheManager cache;

  @BeforeClass
  public static void load() throws Exception
  {
    DriverManager.registerDriver(new OracleDriver());
    conn = DriverManager.getConnection("jdbc:oracle:thin:@localhost:1521:orcl", "scott", "tiger");
    CacheLoader.load("CacheManagerTest", conn, false);
    cache = CacheLoader.getCache("CacheManagerTest");
  }

  /** A first load that fails registers nothing, so the next load for the id fills the cache. */
  @Test
  public void failedLoadIsRetried() throws Exception
  {
    // The connection is closed before use so that the first load fails with SQLException.
    Connection closed = DriverManager.getConnection("jdbc:oracle:thin:@localhost:1521:orcl", "scott", "tiger");
    closed.close();
    try
    {
      CacheLoader.load("failedLoadIsRetried", closed, false);
      fail();
    }
    catch (SQLException e)
    {
    }
    // The same id loads again on an open connection, and this time the cache is filled.
    CacheLoader.load("failedLoadIsRetried", conn, false);
    assertTrue(CacheLoader.getCache("failedLoadIsRetried").IsCacheLoaded());
  }

  @Test
  public void loadFillsTypeAndRows() throws Exception
  {
    assertTrue(cache.IsCacheLoaded());
    assertEquals("WFS_USER.ROADS", cache.getFeatureTableName(ROADS));
    assertEquals(Arrays.asList("ROAD_ID"), cache.getPrimaryKeyCols(ROADS));
    assertFalse(cache.isGML3(ROADS));
    assertFalse(cache.isDocBasedFeatureType(ROADS));
    // The numeric type id maps back to the same key, so id and name lookups agree.
    assertEquals(ROADS, cache.getFtIdNameMap().get(new Integer(cache.getFeatureTypeId(ROADS))));
    // Columns come in dictionary order. Only the key column is mandatory.
    assertEquals(Arrays.asList("ROAD_ID", "NAME", "NUM_LANES", "GEOM"),
                 cache.getFeatureTableColumnIndex("WFS_USER.ROADS"));
    assertEquals(Arrays.asList("ROAD_ID"), cache.getFeatureTableMandatoryTags("WFS_USER.ROADS"));
    assertEquals("GEOM", cache.getFeatureTableColumnName(ROADS, "GEOM"));
    // Tag entries follow the column order, so index 3 is GEOM.
    Hashtable geom = (Hashtable)((ArrayList)cache.getFeatureTypeTags().get(ROADS)).get(3);
    assertEquals("MDSYS.SDO_GEOMETRY", geom.get(CacheConstants.COLUMN_DATA_TYPE));
    assertEquals(CacheConstants.GML_URL, geom.get(CacheConstants.ATTRTYPENSURL));

    // the configured type's rows, keyed by their key value
    assertTrue(cache.isTableCached("WFS_USER.ROADS"));
    // Key 99 matches no row, so two rows come back, in request order: row 3 (Ring Road) first,
    // then row 1.
    ArrayList rows = cache.lookupCache(ROADS, new ArrayList(Arrays.asList("3", "99", "1")));
    assertEquals(2, rows.size());
    assertEquals("Ring Road", ((CacheItem)((Hashtable)rows.get(0)).get("NAME")).strVal());
    CacheItem g = (CacheItem)((Hashtable)rows.get(1)).get("GEOM");
    assertTrue(g.isSpatial());
    // The cached geometry is held as an Oracle STRUCT of type MDSYS.SDO_GEOMETRY.
    assertEquals("MDSYS.SDO_GEOMETRY", ((STRUCT)g.getContent()).getDescriptor().getName());
  }

  @Test
  public void capabilitiesCarryTheGivenURLs() throws Exception
  {
    // The first Get element should carry the first URL, and the last Post element the second.
    XMLDocument caps = cache.computeWFSCapabilities(conn, "http://host/wfs?", "http://host/wfs");
    NodeList gets = caps.getElementsByTagNameNS(CacheConstants.WFS_URL, "Get");
    assertEquals("http://host/wfs?", ((Element)gets.item(0)).getAttribute("onlineResource"));
    NodeList posts = caps.getElementsByTagNameNS(CacheConstants.WFS_URL, "Post");
    assertEquals("http://host/wfs", ((Element)posts.item(posts.getLength() - 1)).getAttribute("onlineResource"));
  }

  @Test
  public void syncThreadAppliesNotedChanges() throws Exception
  {
    Statement s = conn.createStatement();
    // The rowid is read before the edit because the change note names rows by rowid.
    ResultSet rs = s.executeQuery("select rowid from WFS_USER.ROADS where ROAD_ID = 2");
    rs.next();
    String rowId = rs.getString(1);
    // The table is changed directly, so the cache keeps the old name until the sync thread applies
    // the note.
    s.executeUpdate("update WFS_USER.ROADS set NAME = 'Quay Road' where ROAD_ID = 2");
    s.executeUpdate("insert into MDSYS.WFS_FEATURETABLEUPDATED$ (FEATURETYPENSURL, FEATURETYPENAME, UPDATETS, ROWLIST)" +
                    " values ('" + NS + "', 'Roads', CURRENT_TIMESTAMP, ARRAY['" + rowId + "'])");
    // The flag is changed and a metadata change note is added, so the thread must also refresh the
    // type's index state.
    s.executeUpdate("update MDSYS.WFS_FEATURETYPE$ set XTIDXCREATED = 'Y' where FEATURETYPENAME = 'Roads'");
    s.executeUpdate("insert into MDSYS.WFS_FEATURETABLEMDUPDATED$ (FEATURETYPENSURL, FEATURETYPENAME, UPDATETS)" +
                    " values ('" + NS + "', 'Roads', CURRENT_TIMESTAMP)");
    WFSCacheSyncThread t = new WFSCacheSyncThread(cache, conn);
    // As a daemon, the thread never holds the JVM open; the test never stops it.
    t.setDaemon(true);
    t.start();
    try
    {
      // Polls at most 100 times, 100 ms apart (about 10 seconds), until both note tables are
      // empty.
      for (int i = 0; i < 100 && pending(s) > 0; i++)
        Thread.sleep(100);
      assertEquals(0, pending(s));
      assertTrue(cache.getFeatureTypeIsIndexCreated(ROADS));
      ArrayList rows = cache.lookupCache(ROADS, new ArrayList(Arrays.asList("2")));
      assertEquals("Quay Road", ((CacheItem)((Hashtable)rows.get(0)).get("NAME")).strVal());
    }
    finally
    {
      // Restores the row name and the index flag even when an assertion fails.
      s.executeUpdate("update WFS_USER.ROADS set NAME = 'Harbour Road' where ROAD_ID = 2");
      s.executeUpdate("update MDSYS.WFS_FEATURETYPE$ set XTIDXCREATED = NULL where FEATURETYPENAME = 'Roads'");
    }
  }

  static int pending(Statement s) throws Exception
  {
    // Adds the row counts of both note tables, so zero means the thread has consumed every note.
    ResultSet rs = s.executeQuery("select (select count(*) from MDSYS.WFS_FEATURETABLEUPDATED$) +" +
                                  " (select count(*) from MDSYS.WFS_FEATURETABLEMDUPDATED$)");
    rs.next();
    return rs.getInt(1);
  }
}
