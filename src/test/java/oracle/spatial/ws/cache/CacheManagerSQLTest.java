/*
 * Turns filters and sort orders on the Roads type into SQL with CacheManager.generateWhereClause
 * and generateOrderClause. That SQL runs as a SELECT of ROAD_ID over WFS_USER.ROADS with the
 * collected bind values, and the test compares the ids that come back. parse wraps a filter body
 * in a root that declares the prefixes, while prop, cmp, like and box build the pieces. select
 * joins the WHERE text, the ORDER BY text and the binds. The cache is loaded once for the class
 * under its own id.
 */
package oracle.spatial.ws.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.StringReader;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import oracle.jdbc.OraclePreparedStatement;
import oracle.jdbc.driver.OracleDriver;
import oracle.spatial.wfs.Query;
import oracle.spatial.ws.CacheLoader;
import oracle.xml.parser.v2.DOMParser;

import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Element;

/**
 * Filters and sort orders on the example type myns:Roads turned into SQL, run against the example
 * roads: 1 Main Street (2 lanes), 2 Harbour Road (4), 3 Ring Road (6), 4 Mill Lane (1).
 */
public class CacheManagerSQLTest
{
  /**
   * The cache keys a type as namespace, NS_SEP, then local name.
   */
  static final String ROADS = "http://www.example.com/myns" + CacheConstants.NS_SEP + "Roads";
  static Connection conn;
  static CacheManager cache;

  @BeforeClass
  public static void load() throws Exception
  {
    DriverManager.registerDriver(new OracleDriver());
    conn = DriverManager.getConnection("jdbc:oracle:thin:@localhost:1521:orcl", "scott", "tiger");
    CacheLoader.load("CacheManagerSQLTest", conn, false);
    cache = CacheLoader.getCache("CacheManagerSQLTest");
  }

  static Element parse(String body) throws Exception
  {
    DOMParser p = new DOMParser();
    p.parse(new StringReader("<ogc:Filter xmlns:ogc=\"http://www.opengis.net/ogc\" " +
      "xmlns:gml=\"http://www.opengis.net/gml\" xmlns:myns=\"http://www.example.com/myns\">" +
      body + "</ogc:Filter>"));
    return p.getDocument().getDocumentElement();
  }

  static String prop(String name)
  {
    // Paths here are qualified by the type, as in myns:Roads/myns:NAME.
    return "<ogc:PropertyName>myns:Roads/myns:" + name + "</ogc:PropertyName>";
  }

  /** The ids of the roads the filter selects, in the sort order or else by id. */
  static List<Integer> select(String filter, Query sort) throws Exception
  {
    // The WHERE and ORDER generators both append to this one list, in that order. This matches the
    // order of the placeholders in the final SQL, because the WHERE text comes before the ORDER
    // text.
    ArrayList binds = new ArrayList();
    // The alias "t" must match the table alias in the SELECT below.
    String where = cache.generateWhereClause(conn, parse(filter), ROADS, "t", new ArrayList(),
                                             binds, null);
    // Without a sort, the query falls back to ordering by ROAD_ID, which keeps the id list
    // deterministic. A generated order clause is appended with no separator.
    String order = sort == null ? null :
      cache.generateOrderClause(conn, sort, ROADS, "t", new ArrayList(), binds, null, false, null);
    // A null WHERE text means no condition, so every row is selected.
    OraclePreparedStatement ps = (OraclePreparedStatement)conn.prepareStatement(
      "select t.ROAD_ID from WFS_USER.ROADS t" + (where == null ? "" : " where " + where) +
      (order == null ? " order by t.ROAD_ID" : order));
    CacheManager.bindInputParams(conn, ps, binds);
    ResultSet rs = ps.executeQuery();
    List<Integer> ids = new ArrayList<Integer>();
    while (rs.next())
      ids.add(rs.getInt(1));
    ps.close();
    return ids;
  }

  static String cmp(String op, String name, String value)
  {
    return "<ogc:" + op + ">" + prop(name) + "<ogc:Literal>" + value + "</ogc:Literal></ogc:" +
      op + ">";
  }

  @Test
  public void comparisonsNestedInAndOrNot() throws Exception
  {
    // Rows with more than 1 lane are 1, 2 and 3. The Or matches 3 (by name) and 1 and 4 (fewer
    // than 3 lanes). Its Not leaves 2, and 2 is also in the first set, so the result is [2].
    assertEquals(Arrays.asList(2), select("<ogc:And>" + cmp("PropertyIsGreaterThan", "NUM_LANES", "1") +
      "<ogc:Not><ogc:Or>" + cmp("PropertyIsEqualTo", "NAME", "Ring Road") +
      cmp("PropertyIsLessThan", "NUM_LANES", "3") + "</ogc:Or></ogc:Not></ogc:And>", null));
    // numbers compare as numbers ("10" < "4" as text)
    assertEquals(Arrays.asList(), select(cmp("PropertyIsGreaterThanOrEqualTo", "NUM_LANES", "10"), null));
    // With matchCase false, "MAIN street" still matches Main Street, which is road 1.
    assertEquals(Arrays.asList(1), select("<ogc:PropertyIsEqualTo matchCase=\"false\">" + prop("NAME") +
      "<ogc:Literal>MAIN street</ogc:Literal></ogc:PropertyIsEqualTo>", null));
  }

  static String like(String pattern)
  {
    // The pattern characters are deliberately not SQL's own: "*" is the wildcard, "#" the single
    // character and "!" the escape.
    return "<ogc:PropertyIsLike wildCard=\"*\" singleChar=\"#\" escapeChar=\"!\">" + prop("NAME") +
      "<ogc:Literal>" + pattern + "</ogc:Literal></ogc:PropertyIsLike>";
  }

  @Test
  public void likeMapsWildcardsAndEscapes() throws Exception
  {
    // "M*" matches Main Street (1) and Mill Lane (4). "Ri#g Road" matches only Ring Road (3).
    assertEquals(Arrays.asList(1, 4), select(like("M*"), null));
    assertEquals(Arrays.asList(3), select(like("Ri#g Road"), null));
    // SQL's own wildcards and escaped ones are plain characters
    assertEquals(Arrays.asList(), select(like("M%"), null));
    // "!*" is an escaped wildcard, so the pattern is the literal "Ma*", which no name equals.
    assertEquals(Arrays.asList(), select(like("Ma!*"), null));
    // without singleChar the pattern cannot be read: an error, not a hang
    try
    {
      // Only the singleChar attribute is removed. wildCard and escapeChar stay in place.
      select(like("M*").replace(" singleChar=\"#\"", ""), null);
      fail("PropertyIsLike without singleChar");
    }
    catch (CacheException e)
    {
    }
  }

  @Test
  public void featureIdsSelectTheirRows() throws Exception
  {
    // Two FeatureId elements select the union of their keys, 2 and 4.
    assertEquals(Arrays.asList(2, 4),
                 select("<ogc:FeatureId fid=\"2\"/><ogc:FeatureId fid=\"4\"/>", null));
    // an id that does not fit the key selects nothing
    assertEquals(Arrays.asList(),
                 select("<ogc:FeatureId fid=\"2" + CacheConstants.PK_SEPARATOR_VAL + "4\"/>", null));
    // A key value that is not a row id also selects nothing, instead of raising an error.
    assertEquals(Arrays.asList(), select("<ogc:FeatureId fid=\"x\"/>", null));
  }

  static String box(String op, String coords)
  {
    return "<ogc:" + op + ">" + prop("GEOM") + "<gml:Box srsName=\"EPSG:4326\"><gml:coordinates>" +
      coords + "</gml:coordinates></gml:Box></ogc:" + op + ">";
  }

  @Test
  public void spatialOperatorsOnTheGeometry() throws Exception
  {
    // Within and Disjoint over the same box split the four roads: 1, 2 and 4 fall inside and 3
    // falls outside.
    assertEquals(Arrays.asList(1, 2, 4), select(box("Within", "0,0 40,50"), null));
    assertEquals(Arrays.asList(3), select(box("Disjoint", "0,0 40,50"), null));
  }

  @Test
  public void sortByLanesDescending() throws Exception
  {
    // The path node is taken from a parsed filter so that its myns prefix resolves in the DOM.
    Element filter = parse(prop("NUM_LANES"));
    // Order paths, directions and path nodes are parallel lists, read at the same index.
    Query q = new Query();
    q.setOrderPaths(new ArrayList(Arrays.asList("myns:Roads/myns:NUM_LANES")));
    q.setOrderVals(new ArrayList(Arrays.asList("DESC")));
    q.setOrderPathNodes(new ArrayList(Arrays.asList(filter.getFirstChild())));
    // The filter keeps all four roads. Sorted by lanes descending (6, 4, 2, 1), they come back as
    // 3, 2, 1, 4.
    assertEquals(Arrays.asList(3, 2, 1, 4), select(cmp("PropertyIsGreaterThan", "NUM_LANES", "0"), q));
  }
}
