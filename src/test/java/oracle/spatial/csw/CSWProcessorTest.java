/*
 * Every test sends one catalogue request through the same static connection and cache, which load
 * fills once before any test runs. run parses the request text and hands its root element to
 * processCSWRequest, and the assertions read the returned element by local name through text and
 * first, whatever the namespace. The read tests depend on example records already stored, such as
 * urn:example:rec-2 and the titles of France and Germany. Records that the Transaction and Harvest
 * tests insert are deleted again at the end of each test.
 */
package oracle.spatial.csw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.io.StringReader;
import java.sql.Connection;
import java.sql.DriverManager;

import oracle.jdbc.driver.OracleDriver;
import oracle.xml.parser.v2.DOMParser;
import oracle.xml.parser.v2.XMLElement;

import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Each catalogue operation through processCSWRequest over the example record type, and the
 * request errors it reports.
 */
public class CSWProcessorTest
{
  /**
   * Namespace declarations and the service attribute, spliced into each request's root start tag;
   * harvest strips the service attribute before writing a plain record file.
   */
  static final String NS = "xmlns:csw='http://www.opengis.net/cat/csw' xmlns:ogc='http://www.opengis.net/ogc'"
    + " xmlns:gml='http://www.opengis.net/gml' xmlns:ows='http://www.opengis.net/ows'"
    + " xmlns:dc='http://www.purl.org/dc/elements/1.1/' service='CSW'";
  /**
   * Set once in load and shared by every test; the same connection is passed twice to
   * processCSWRequest.
   */
  static Connection conn;
  static CSWCacheManager cache;

  /**
   * Runs once before all tests; getCache must follow load because it looks up the cache registered
   * under the same id.
   */
  @BeforeClass
  public static void load() throws Exception
  {
    DriverManager.registerDriver(new OracleDriver());
    conn = DriverManager.getConnection("jdbc:oracle:thin:@localhost:1521:orcl", "scott", "tiger");
    CSWCacheLoader.load("CSWProcessorTest", conn, false);
    cache = CSWCacheLoader.getCache("CSWProcessorTest");
  }

  static Element run(String xml) throws Exception
  {
    DOMParser p = new DOMParser();
    p.parse(new StringReader(xml));
    return CSWProcessor.processCSWRequest((XMLElement)p.getDocument().getDocumentElement(), conn, conn,
      cache, cache.getCSWResultSetCache(), "http://localhost:8888", "/csw", "/ws");
  }

  static String text(Element e, String localName)
  {
    // Collects the text of every descendant with this local name in any namespace, trimmed and
    // joined by commas, for example "Roads of Germany,Rivers of France"; it returns "" when there
    // are none.
    NodeList nl = e.getElementsByTagNameNS("*", localName);
    StringBuffer s = new StringBuffer();
    for (int i = 0; i < nl.getLength(); i++)
      s.append(i == 0 ? "" : ",").append(nl.item(i).getTextContent().trim());
    return s.toString();
  }

  static Element first(Element e, String localName)
  {
    // The first descendant with this local name in any namespace, or null when there is none.
    return (Element)e.getElementsByTagNameNS("*", localName).item(0);
  }

  @Test
  public void capabilitiesListTheRecordType() throws Exception
  {
    Element r = run("<csw:GetCapabilities " + NS + "/>");
    assertEquals("Capabilities", r.getLocalName());
    // The record type is listed under a generated prefix, such as ns0:Record, so only the digits
    // after "ns" are left open.
    assertTrue(text(r, "Value").matches(".*ns\\d+:Record.*"));
    assertEquals("http://localhost:8888/ws",
      first(r, "Post").getAttributeNS("http://www.w3.org/1999/xlink", "href"));
  }

  @Test
  public void describeRecordGivesTheSchema() throws Exception
  {
    Element r = run("<csw:DescribeRecord " + NS + " version='2.0.0'><csw:TypeName>csw:Record</csw:TypeName></csw:DescribeRecord>");
    Element comp = first(r, "SchemaComponent");
    assertEquals("http://www.opengis.net/cat/csw", comp.getAttribute("targetNamespace"));
    assertEquals("schema", first(comp, "schema").getLocalName());
  }

  @Test
  public void getDomainGivesTheStoredValues() throws Exception
  {
    Element r = run("<csw:GetDomain " + NS + " version='2.0.0'><csw:ParameterName>GetRecords.outputFormat</csw:ParameterName></csw:GetDomain>");
    assertEquals("text/xml,application/xml", text(r, "Value"));
  }

  @Test
  public void getRecordsPagesSpatialMatches() throws Exception
  {
    // With maxRecords='1', startPosition picks the page: 1 for the first match and 2 for the
    // second.
    String q = "<csw:GetRecords " + NS + " version='2.0.0' resultType='results' maxRecords='1' startPosition='%d'>"
      + "<csw:Query typeNames='csw:Record'><csw:ElementSetName>brief</csw:ElementSetName>"
      + "<csw:Constraint version='1.1.0'><ogc:Filter><ogc:BBOX><ogc:PropertyName>ows:BoundingBox</ogc:PropertyName>"
      + "<gml:Envelope><gml:lowerCorner>-10 40</gml:lowerCorner><gml:upperCorner>20 60</gml:upperCorner></gml:Envelope>"
      + "</ogc:BBOX></ogc:Filter></csw:Constraint></csw:Query></csw:GetRecords>";
    Element r = run(String.format(q, 1));
    Element results = first(r, "SearchResults");
    // Two stored records fall in the envelope, the first page returns one, and nextRecord points
    // to position 2.
    assertEquals("2", results.getAttribute("numberOfRecordsMatched"));
    assertEquals("1", results.getAttribute("numberOfRecordsReturned"));
    assertEquals("2", results.getAttribute("nextRecord"));
    assertEquals(1, r.getElementsByTagNameNS("*", "BriefRecord").getLength());
    String firstId = text(r, "identifier");
    r = run(String.format(q, 2));
    // On the last page nextRecord is 0, and the record differs from the one on page 1.
    assertEquals("0", first(r, "SearchResults").getAttribute("nextRecord"));
    assertTrue(!firstId.equals(text(r, "identifier")));
  }

  @Test
  public void getRecordsSortsByTitle() throws Exception
  {
    Element r = run("<csw:GetRecords " + NS + " version='2.0.0' resultType='results'><csw:Query typeNames='csw:Record'>"
      + "<csw:ElementSetName>brief</csw:ElementSetName><csw:Constraint version='1.1.0'><ogc:Filter><ogc:BBOX>"
      + "<ogc:PropertyName>ows:BoundingBox</ogc:PropertyName><gml:Envelope><gml:lowerCorner>-10 40</gml:lowerCorner>"
      + "<gml:upperCorner>20 60</gml:upperCorner></gml:Envelope></ogc:BBOX></ogc:Filter></csw:Constraint><ogc:SortBy>"
      + "<ogc:SortProperty><ogc:PropertyName>dc:title</ogc:PropertyName><ogc:SortOrder>DESC</ogc:SortOrder>"
      + "</ogc:SortProperty></ogc:SortBy></csw:Query></csw:GetRecords>");
    // Descending title order puts "Roads" before "Rivers", because 'o' sorts after 'i'.
    assertEquals("Roads of Germany,Rivers of France", text(r, "title"));
  }

  @Test
  public void getRecordByIdGivesTheSummary() throws Exception
  {
    Element r = run("<csw:GetRecordById " + NS + " version='2.0.0'><csw:Id>urn:example:rec-2</csw:Id></csw:GetRecordById>");
    assertEquals("SummaryRecord", first(r, "SummaryRecord").getLocalName());
    assertEquals("urn:example:rec-2", text(r, "identifier"));
  }

  static String record(String id, String title)
  {
    // The bounding box, 100 -40 to 110 -30, lies outside the -10 40 to 20 60 envelope that the
    // GetRecords tests query.
    return "<csw:Record><dc:identifier>" + id + "</dc:identifier><dc:title>" + title + "</dc:title>"
      + "<ows:BoundingBox crs='EPSG:4326'><ows:LowerCorner>100 -40</ows:LowerCorner>"
      + "<ows:UpperCorner>110 -30</ows:UpperCorner></ows:BoundingBox></csw:Record>";
  }

  static String deleteById(String id)
  {
    // Selects the record by its identifier through an ogc:FeatureId filter.
    return "<csw:Delete typeName='csw:Record'><csw:Constraint version='1.0.0'><ogc:Filter>"
      + "<ogc:FeatureId fid='" + id + "'/></ogc:Filter></csw:Constraint></csw:Delete>";
  }

  @Test
  public void transactionInsertsUpdatesAndDeletes() throws Exception
  {
    Element r = run("<csw:Transaction " + NS + " version='2.0.0'><csw:Insert handle='h1'>" + record("urn:test:tx", "Old")
      + "</csw:Insert><csw:Update>" + record("urn:test:tx", "Mid") + "</csw:Update>"
      + "<csw:Update><csw:RecordProperty><csw:Name>csw:Record/dc:title</csw:Name><csw:Value>New</csw:Value></csw:RecordProperty>"
      + "<csw:Constraint version='1.0.0'><ogc:Filter><ogc:FeatureId fid='urn:test:tx'/></ogc:Filter></csw:Constraint>"
      + "</csw:Update></csw:Transaction>");
    // Expected "1,2,0": one Insert, then two Updates, the first replacing the whole record and the
    // second changing only dc:title through the constraint.
    assertEquals("1,2,0", text(r, "totalInserted") + "," + text(r, "totalUpdated") + "," + text(r, "totalDeleted"));
    assertEquals("h1", first(r, "InsertResult").getAttribute("handleRef"));
    r = run("<csw:GetRecordById " + NS + " version='2.0.0'><csw:Id>urn:test:tx</csw:Id>"
      + "<csw:ElementSetName>full</csw:ElementSetName></csw:GetRecordById>");
    // "New" shows that the property update, the last step, overrode the "Mid" replacement.
    assertEquals("New", text(r, "title"));
    // Removes the test record, so the other tests' counts and sort results do not change.
    r = run("<csw:Transaction " + NS + " version='2.0.0'>" + deleteById("urn:test:tx") + "</csw:Transaction>");
    assertEquals("1", text(r, "totalDeleted"));
  }

  static String harvest(File f) throws Exception
  {
    // The file is only removed when the JVM exits, so it stays readable for the harvest request.
    f.deleteOnExit();
    FileWriter w = new FileWriter(f);
    // record() starts with "<csw:Record>", which is 12 characters; cutting them off and writing a
    // root tag that declares the namespaces keeps the rest of the body, closing tag included.
    w.write("<csw:Record " + NS.replace(" service='CSW'", "") + ">" + record("urn:test:harvest", "Harvested").substring(12));
    w.close();
    // The source is given as a file: URI of the written file.
    return "<csw:Harvest " + NS + " version='2.0.0'><csw:Source>" + f.toURI() + "</csw:Source></csw:Harvest>";
  }

  /** A source file is read only inside the working directory. */
  @Test
  public void harvestInsertsTheSourceDocument() throws Exception
  {
    // A file in the default temporary directory is rejected with exception code CSW-1023, while
    // one under the relative "target" directory is harvested.
    assertEquals("CSW-1023", code(run(harvest(File.createTempFile("csw-harvest", ".xml")))));
    Element r = run(harvest(File.createTempFile("csw-harvest", ".xml", new File("target"))));
    assertEquals("HarvestResponse", r.getLocalName());
    assertEquals("1", text(r, "totalInserted"));
    // Deletes the harvested record again by its identifier.
    run("<csw:Transaction " + NS + " version='2.0.0'>" + deleteById("urn:test:harvest") + "</csw:Transaction>");
  }

  static String code(Element report)
  {
    // Fails the test unless the response is an ExceptionReport, then returns the exceptionCode of
    // its first Exception.
    assertEquals("ExceptionReport", report.getLocalName());
    return first(report, "Exception").getAttribute("exceptionCode");
  }

  @Test
  public void requestErrorsGiveExceptionReports() throws Exception
  {
    // unknown type name
    assertEquals("CSW-1015", code(run("<csw:DescribeRecord " + NS + " version='2.0.0'><csw:TypeName>csw:Nothing</csw:TypeName></csw:DescribeRecord>")));
    // bad version
    assertEquals("CSW-1017", code(run("<csw:GetRecordById " + NS + " version='1.0.0'><csw:Id>x</csw:Id></csw:GetRecordById>")));
    // bad output schema
    assertEquals("CSW-1020", code(run("<csw:GetRecords " + NS + " version='2.0.0' outputSchema='http://example.com/none'>"
      + "<csw:Query typeNames='csw:Record'/></csw:GetRecords>")));
    // a record without the identifier of its type
    assertEquals("CSW-1009", code(run("<csw:Transaction " + NS + " version='2.0.0'><csw:Insert><csw:Record><dc:title>x</dc:title>"
      + "</csw:Record></csw:Insert></csw:Transaction>")));
    // a Delete without a constraint
    assertEquals("CSW-1010", code(run("<csw:Transaction " + NS + " version='2.0.0'><csw:Delete typeName='csw:Record'/>"
      + "</csw:Transaction>")));
  }
}
