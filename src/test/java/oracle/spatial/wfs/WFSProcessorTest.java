/*
 * Runs WFS requests, built as XML strings, through WFSProcessor.processWFSRequest and checks the
 * DOM element each one returns. Every request uses one connection and one cache, both set up once
 * for the class. getFeature, compare and insert build the request text, and text and code read
 * values back from the responses. The transaction tests delete the rows they insert, but
 * updateSetsTheGeometry leaves feature 4 at its new point. Request errors come back as a returned
 * element holding a ServiceException, not as a thrown exception.
 */
package oracle.spatial.wfs;

import static org.junit.Assert.assertEquals;

import java.io.StringReader;
import java.sql.Connection;
import java.sql.DriverManager;

import oracle.jdbc.driver.OracleDriver;
import oracle.spatial.ws.CacheLoader;
import oracle.spatial.ws.cache.CacheManager;
import oracle.xml.parser.v2.DOMParser;
import oracle.xml.parser.v2.XMLElement;

import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Each WFS request through processWFSRequest over the example feature type myns:Roads, and the
 * request errors it reports.
 */
public class WFSProcessorTest
{
  /**
   * Appended to each request's root element so that the wfs, ogc, gml and myns prefixes used in
   * the body resolve, and so that the root carries the service attribute.
   */
  static final String NS = "xmlns:wfs='http://www.opengis.net/wfs' xmlns:ogc='http://www.opengis.net/ogc'"
    + " xmlns:gml='http://www.opengis.net/gml' xmlns:myns='http://www.example.com/myns' service='WFS'";
  /**
   * Set once in load and read by every run call, so all tests share one session and one cache.
   */
  static Connection conn;
  static CacheManager cache;

  @BeforeClass
  public static void load() throws Exception
  {
    // The id passed to CacheLoader.load is the key that getCache uses to find the loaded cache, so
    // the two strings must match.
    DriverManager.registerDriver(new OracleDriver());
    conn = DriverManager.getConnection("jdbc:oracle:thin:@localhost:1521:orcl", "scott", "tiger");
    CacheLoader.load("WFSProcessorTest", conn, false);
    cache = CacheLoader.getCache("WFSProcessorTest");
  }

  /**
   * Oracle's DOMParser builds XMLElement nodes, which makes the cast safe. The same connection is
   * passed in both connection positions.
   */
  static Element run(String xml) throws Exception
  {
    DOMParser p = new DOMParser();
    p.parse(new StringReader(xml));
    return WFSProcessor.processWFSRequest((XMLElement)p.getDocument().getDocumentElement(), conn, conn,
      cache, "http://localhost:8888", "/wfs", "/ws");
  }

  /** The texts of the elements of that local name, comma separated. */
  static String text(Element e, String localName)
  {
    // The "*" namespace matches the element whatever prefix the response uses. Only descendants of
    // e are searched, in document order.
    NodeList nl = e.getElementsByTagNameNS("*", localName);
    StringBuffer s = new StringBuffer();
    for (int i = 0; i < nl.getLength(); i++)
      s.append(i == 0 ? "" : ",").append(nl.item(i).getTextContent().trim());
    return s.toString();
  }

  static String code(Element e)
  {
    // Reads the first ServiceException anywhere in the response. A response without one makes
    // item(0) null, and the cast call then fails the test with a NullPointerException.
    return ((Element)e.getElementsByTagNameNS("*", "ServiceException").item(0)).getAttribute("code");
  }

  static String getFeature(String root, String filter)
  {
    // For example, getFeature("GetFeature", f) gives a version 1.0.0 GetFeature with one Query on
    // myns:Roads filtered by f. The root name is a parameter so that GetFeatureWithLock can reuse
    // the same body.
    return "<wfs:" + root + " version='1.0.0' " + NS + "><wfs:Query typeName='myns:Roads'><ogc:Filter>"
      + filter + "</ogc:Filter></wfs:Query></wfs:" + root + ">";
  }

  static String compare(String op, String property, String value)
  {
    // The value is pasted in without escaping, so it must already be valid XML text. The property
    // name is given without a type prefix.
    return "<ogc:" + op + "><ogc:PropertyName>myns:" + property + "</ogc:PropertyName><ogc:Literal>"
      + value + "</ogc:Literal></ogc:" + op + ">";
  }

  @Test
  public void capabilitiesListTheExampleType() throws Exception
  {
    Element caps = run("<wfs:GetCapabilities version='1.0.0' " + NS + "/>");
    assertEquals("WFS_Capabilities", caps.getLocalName());
    Element ft = (Element)caps.getElementsByTagNameNS("*", "FeatureType").item(0);
    // Name holds a prefixed name such as myns:Roads. The prefix is resolved through the element's
    // in-scope declarations, so the check holds whatever prefix the server chooses.
    String[] name = text(ft, "Name").split(":");
    assertEquals("Roads", name[1]);
    assertEquals("http://www.example.com/myns", ft.lookupNamespaceURI(name[0]));
  }

  @Test
  public void describeFeatureTypeGivesTheTypeSchema() throws Exception
  {
    Element schema = run("<wfs:DescribeFeatureType version='1.0.0' " + NS
      + "><wfs:TypeName>myns:Roads</wfs:TypeName></wfs:DescribeFeatureType>");
    assertEquals("schema", schema.getLocalName());
    assertEquals("http://www.example.com/myns", schema.getAttribute("targetNamespace"));
    // Counts every child node of the first sequence, whitespace text included, so four means
    // exactly the four column elements with no text between them.
    assertEquals(4, schema.getElementsByTagNameNS("*", "sequence").item(0).getChildNodes().getLength());
  }

  @Test
  public void getFeatureSelectsByComparisonAndBox() throws Exception
  {
    // The example lane counts are 2, 4, 6 and 1, so more than 2 lanes keeps Harbour Road (4) and
    // Ring Road (6).
    Element fc = run(getFeature("GetFeature", compare("PropertyIsGreaterThan", "NUM_LANES", "2")));
    assertEquals("Harbour Road,Ring Road", text(fc, "NAME"));
    fc = run(getFeature("GetFeature", "<ogc:BBOX><ogc:PropertyName>myns:GEOM</ogc:PropertyName>"
      + "<gml:Box srsName='EPSG:4326'><gml:coordinates>0,0 35,35</gml:coordinates></gml:Box></ogc:BBOX>"));
    assertEquals("Main Street,Mill Lane", text(fc, "NAME"));
  }

  @Test
  public void transactionInsertUpdateDelete() throws Exception
  {
    Element res = run("<wfs:Transaction version='1.0.0' " + NS + "><wfs:Insert handle='ins'><myns:Roads>"
      + "<myns:ROAD_ID>90</myns:ROAD_ID><myns:NAME>Test Road</myns:NAME><myns:NUM_LANES>1</myns:NUM_LANES>"
      + "<myns:GEOM><gml:Point srsName='http://www.opengis.net/gml/srs/epsg.xml#4326'>"
      + "<gml:coordinates>80,80</gml:coordinates></gml:Point></myns:GEOM></myns:Roads></wfs:Insert></wfs:Transaction>");
    // The first child of Status must be an element whose local name is SUCCESS. A leading
    // whitespace text node would make getLocalName return null.
    assertEquals("SUCCESS", res.getElementsByTagNameNS("*", "Status").item(0).getFirstChild().getLocalName());
    // The returned fid equals the inserted ROAD_ID, because the type's key is that single column.
    assertEquals("90", ((Element)res.getElementsByTagNameNS("*", "FeatureId").item(0)).getAttribute("fid"));
    assertEquals("1", text(run(getFeature("GetFeature", compare("PropertyIsEqualTo", "ROAD_ID", "90"))), "NUM_LANES"));

    res = run("<wfs:Transaction version='1.0.0' " + NS + "><wfs:Update typeName='myns:Roads'><wfs:Property>"
      + "<wfs:Name>myns:NUM_LANES</wfs:Name><wfs:Value>3</wfs:Value></wfs:Property><ogc:Filter>"
      + compare("PropertyIsEqualTo", "ROAD_ID", "90") + "</ogc:Filter></wfs:Update></wfs:Transaction>");
    assertEquals("SUCCESS", res.getElementsByTagNameNS("*", "Status").item(0).getFirstChild().getLocalName());
    assertEquals("3", text(run(getFeature("GetFeature", compare("PropertyIsEqualTo", "ROAD_ID", "90"))), "NUM_LANES"));

    res = run("<wfs:Transaction version='1.0.0' " + NS + "><wfs:Delete typeName='myns:Roads'><ogc:Filter>"
      + compare("PropertyIsEqualTo", "ROAD_ID", "90") + "</ogc:Filter></wfs:Delete></wfs:Transaction>");
    assertEquals("SUCCESS", res.getElementsByTagNameNS("*", "Status").item(0).getFirstChild().getLocalName());
    // After the delete no feature matches ROAD_ID 90, so no NAME elements exist and text gives "".
    assertEquals("", text(run(getFeature("GetFeature", compare("PropertyIsEqualTo", "ROAD_ID", "90"))), "NAME"));
  }

  /**
   * Builds a handle-less Insert with one lane at point 90,90. The id and name are pasted in
   * without escaping.
   */
  static String insert(String id, String name)
  {
    return "<wfs:Insert><myns:Roads><myns:ROAD_ID>" + id + "</myns:ROAD_ID><myns:NAME>" + name + "</myns:NAME>"
      + "<myns:NUM_LANES>1</myns:NUM_LANES><myns:GEOM><gml:Point srsName='EPSG:4326'><gml:coordinates>90,90"
      + "</gml:coordinates></gml:Point></myns:GEOM></myns:Roads></wfs:Insert>";
  }

  /**
   * A request that blocks fails this test after 30 seconds instead of stalling the whole run.
   */
  @Test(timeout = 30000)
  public void transactionWithTwoOperationsOnOneType() throws Exception
  {
    // each type's writer lock is taken once, however many operations name it
    run("<wfs:Transaction version='1.0.0' " + NS + ">" + insert("91", "First Road") + insert("92", "Second Road")
      + "</wfs:Transaction>");
    // The example ids are 1 to 4 and row 90 is removed by its own test, so ROAD_ID > 90 should
    // select only rows 91 and 92.
    String above90 = compare("PropertyIsGreaterThan", "ROAD_ID", "90");
    assertEquals("First Road,Second Road", text(run(getFeature("GetFeature", above90)), "NAME"));
    // The %s slot takes the filter, so one template yields two Delete operations on the same type
    // inside one transaction.
    String delete = "<wfs:Delete typeName='myns:Roads'><ogc:Filter>%s</ogc:Filter></wfs:Delete>";
    run("<wfs:Transaction version='1.0.0' " + NS + ">" + String.format(delete, compare("PropertyIsEqualTo", "ROAD_ID", "91"))
      + String.format(delete, compare("PropertyIsEqualTo", "ROAD_ID", "92")) + "</wfs:Transaction>");
    assertEquals("", text(run(getFeature("GetFeature", above90)), "NAME"));
  }

  @Test
  public void updateSetsTheGeometry() throws Exception
  {
    // Moves feature 4 to point 13,35 through an Update selected by FeatureId. The test does not
    // restore the old geometry.
    Element res = run("<wfs:Transaction version='1.0.0' " + NS + "><wfs:Update typeName='myns:Roads'><wfs:Property>"
      + "<wfs:Name>myns:GEOM</wfs:Name><wfs:Value><gml:Point srsName='EPSG:4326'><gml:coordinates>13,35"
      + "</gml:coordinates></gml:Point></wfs:Value></wfs:Property><ogc:Filter><ogc:FeatureId fid='4'/></ogc:Filter>"
      + "</wfs:Update></wfs:Transaction>");
    assertEquals("SUCCESS", res.getElementsByTagNameNS("*", "Status").item(0).getFirstChild().getLocalName());
    Element fc = run(getFeature("GetFeature", "<ogc:FeatureId fid='4'/>"));
    // Looks only inside the first GEOM element, so any boundedBy coordinates elsewhere in the
    // collection are not read.
    assertEquals("13,35", text((Element)fc.getElementsByTagNameNS("*", "GEOM").item(0), "coordinates"));
  }

  @Test
  public void getFeatureWithTwoQueriesBoundsBoth() throws Exception
  {
    String query = "<wfs:Query typeName='myns:Roads'><ogc:Filter><ogc:FeatureId fid='%s'/></ogc:Filter></wfs:Query>";
    // Two Query elements, for features 1 and 3, go into one GetFeature, and their results come
    // back in one collection.
    Element fc = run("<wfs:GetFeature version='1.0.0' " + NS + ">" + String.format(query, "1")
      + String.format(query, "3") + "</wfs:GetFeature>");
    assertEquals("Main Street,Ring Road", text(fc, "NAME"));
    // The first boundedBy in document order is expected to span both features, from 10,10 to
    // 60,60.
    assertEquals("10.0,10.0 60.0,60.0", text((Element)fc.getElementsByTagNameNS("*", "boundedBy").item(0), "coordinates"));
  }

  @Test
  public void describeFeatureTypeWithoutTypeNamesDescribesEveryType() throws Exception
  {
    // Without any TypeName element the schema still declares Roads as its first element.
    Element schema = run("<wfs:DescribeFeatureType version='1.0.0' " + NS + "/>");
    assertEquals("http://www.example.com/myns", schema.getAttribute("targetNamespace"));
    assertEquals("Roads", ((Element)schema.getElementsByTagNameNS("*", "element").item(0)).getAttribute("name"));
  }

  @Test
  public void lockRequestsWithoutTheLockPackage() throws Exception
  {
    // the stand-in database skips MDSYS.SDO_WFS_LOCK, so no lock id comes back and no row is locked
    Element res = run("<wfs:LockFeature version='1.0.0' " + NS + "><wfs:Lock typeName='myns:Roads'><ogc:Filter>"
      + compare("PropertyIsEqualTo", "ROAD_ID", "2") + "</ogc:Filter></wfs:Lock></wfs:LockFeature>");
    assertEquals("WFS_LockFeatureResponse", res.getLocalName());
    // item(0) must exist, so the response still carries a LockId element. The test expects that
    // element's text content to be null.
    assertEquals(null, res.getElementsByTagNameNS("*", "LockId").item(0).getTextContent());
    // GetFeatureWithLock still answers with an ordinary FeatureCollection of the matching feature.
    res = run(getFeature("GetFeatureWithLock", compare("PropertyIsEqualTo", "NAME", "Main Street")));
    assertEquals("FeatureCollection", res.getLocalName());
    assertEquals("Main Street", text(res, "NAME"));
  }

  @Test
  public void requestErrors() throws Exception
  {
    // Each case expects its own code: version 1.1.0 gives WFS-1017, the unknown type myns:Rivers
    // gives WFS-1021, and the unknown property WIDTH gives WFS-1018.
    assertEquals("WFS-1017", code(run("<wfs:DescribeFeatureType version='1.1.0' " + NS + "/>")));
    assertEquals("WFS-1021", code(run("<wfs:DescribeFeatureType version='1.0.0' " + NS
      + "><wfs:TypeName>myns:Rivers</wfs:TypeName></wfs:DescribeFeatureType>")));
    assertEquals("WFS-1018", code(run(getFeature("GetFeature", compare("PropertyIsEqualTo", "WIDTH", "2")))));
  }
}
