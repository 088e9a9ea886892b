/*
 * Turns a catalogue request element into a response element in three fixed steps. processInput
 * parses the element into a typed request held by a CSWRequest, processDB runs it against the
 * record tables under the cache manager's locks, and processOutput builds the XML answer from the
 * response object. Filters become SQL conditions over a record table aliased t, whose DATACOL
 * holds the record document and whose SPATIALCOLi columns hold geometries; the values are
 * collected as bind items in placeholder order. GetRecords results are kept in the shared result
 * set cache under their SQL text and bound values, and each write of a transaction drops the
 * cached results that read the written record type. The static message table and the schema
 * directory settings in CSWConstants are filled on first use and shared by all requests, and
 * failures travel as CSWExceptions carrying an error code that the entry point turns into an
 * exception report.
 */
package oracle.spatial.csw;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.dom.DOMSource;

import oracle.jdbc.OraclePreparedStatement;
import oracle.jdbc.OracleResultSet;
import oracle.spatial.geometry.JGeometry;
import oracle.spatial.util.GML;
import oracle.spatial.util.GML3g;
import oracle.spatial.wfs.WFSProcessor;
import oracle.spatial.ws.Logger;
import oracle.spatial.ws.WSProperties;
import oracle.spatial.ws.WSStringTokenizer;
import oracle.spatial.ws.cache.CacheConstants;
import oracle.spatial.ws.cache.CacheItem;
import oracle.spatial.ws.cache.CacheManager;
import oracle.sql.NUMBER;
import oracle.xdb.XMLType;
import oracle.xml.parser.v2.DOMParser;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Answers catalogue requests: parses the request element into the request classes of this
 * package, runs it over the record type tables that the cache describes and builds the response
 * document, or the exception report when a step fails.
 */
public class CSWProcessor
{
  static Logger logger = Logger.getLogger("oracle.spatial.csw.CSWProcessor");
  /**
   * When true, processCSWRequest also prints the stack trace of a failed request to standard
   * output, besides logging it.
   */
  static boolean debug = false;

  /**
   * Filled on first use by loadExceptionMessageBundle, which also locks on this table; a code that
   * is not in it gives a null message.
   */
  static Hashtable exceptionMessageBundle = new Hashtable(); // exception codes and messages

  /**
   * The only version processInput accepts on requests other than GetCapabilities; it is also
   * written on the GetRecords and Transaction responses.
   */
  static final String VERSION = "2.0.0";
  /**
   * Accepted as a schemaLanguage value together with "XMLSCHEMA", and written as the
   * schemaLanguage of each csw:SchemaComponent.
   */
  static final String XSD_LANGUAGE = "http://www.w3.org/XML/Schema";

  /**
   * Runs one request: input parsing, database work and output. A CSWException at any stage
   * becomes an ows:ExceptionReport returned in place of the response.
   */
  public static Element processCSWRequest(XMLElement input, Connection userConn,
                                          Connection adminConn, CSWCacheManager cache,
                                          CSWResultSetCache resultSetCache, String baseURI,
                                          String getPath, String postPath)
  {
    try {
      // Runs on every request, but only reads the properties for settings that are still empty, so
      // after the first request this is a few string checks.
      setConstants();
      // The request object carries both caches, so the static helpers reached from processInput
      // and processDB find them through it instead of through extra parameters.
      CSWRequest request = new CSWRequest();
      request.setCSWCacheManager(cache);
      request.setCSWResultSetCache(resultSetCache);
      if (baseURI != null) {
        // The base URI and each path are joined by plain concatenation, so any separator between
        // them must be part of one of the two strings.
        request.setGetBaseURI(baseURI + getPath);
        request.setPostBaseURI(baseURI + postPath);
      }
      // processInput sets the request type and the typed request that processDB and processOutput
      // switch on, so it has to run first.
      processInput(input, request);
      Object response = processDB(request, userConn, adminConn);
      // The response object from processDB already holds the document that the output elements are
      // created in.
      XMLElement res = processOutput(request, response);
      ((XMLDocument)res.getOwnerDocument()).setEncoding("UTF-8");
      return res;
    } catch (CSWException e) {
      // The trace goes to standard output only in debug mode; the logger receives the exception in
      // every case.
      if (debug)
        e.printStackTrace(System.out);
      logger.fatal(e);
      // A CSWException is answered with a report element instead of being rethrown, so the caller
      // gets an element for a failed request as well.
      return exceptionReport(e);
    }
  }

  /**
   * Builds a document of its own whose root is an ows:ExceptionReport with one ows:Exception
   * holding the error code, the locator when it is not empty, and the exception's text; the schema
   * location uses the exception schema directory that setConstants set at the start of the
   * request.
   */
  static XMLElement exceptionReport(CSWException e)
  {
    XMLDocument doc = new XMLDocument();
    doc.setEncoding("UTF-8");
    XMLElement root = (XMLElement)doc.createElementNS(CSWConstants.OWS_URL, "ows:ExceptionReport");
    root.setAttribute("version", "1.0.0");
    root.setAttribute("language", "en");
    // setAttribute with a prefixed name does not declare the prefix, so xmlns:xsi is added
    // explicitly for the xsi:schemaLocation attribute set next.
    root.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:xsi", CacheConstants.XSI_URL);
    root.setAttribute("xsi:schemaLocation", CSWConstants.OWS_URL + " " + CSWConstants.CSW_EX_XSD_DIR + "owsExceptionReport.xsd");
    doc.appendChild(root);
    XMLElement ex = (XMLElement)doc.createElementNS(CSWConstants.OWS_URL, "ows:Exception");
    root.appendChild(ex);
    ex.setAttribute("exceptionCode", e.getCode());
    // The catch-all branches throw with an empty locator, which is left out here instead of
    // written as an empty attribute.
    if (e.getLocator() != null && !e.getLocator().equals(""))
      ex.setAttribute("locator", e.getLocator());
    XMLElement text = (XMLElement)doc.createElementNS(CSWConstants.OWS_URL, "ows:ExceptionText");
    ex.appendChild(text);
    // The text is e.toString(), so its format is whatever CSWException gives for the code, message
    // and cause.
    text.appendChild(doc.createTextNode(e.toString()));
    return root;
  }

  /**
   * Each setting is read from the properties while it still holds its initial empty value. The
   * exception schema directory falls back to the schema directory.
   */
  private static synchronized void setConstants()
  {
    // An empty string means the setting has not been read yet; the method is synchronized so two
    // first requests do not interleave the check and the assignment.
    if (CSWConstants.CSW_XSD_DIR.equals(""))
      CSWConstants.CSW_XSD_DIR = WSProperties.getProperty("CSW_XSD_DIR");
    if (CSWConstants.CSW_EX_XSD_DIR.equals(""))
      CSWConstants.CSW_EX_XSD_DIR = WSProperties.getProperty("CSW_EX_XSD_DIR");
    // This check comes after the property read, so the fallback to the schema directory also
    // covers a property that is present but empty.
    if (CSWConstants.CSW_EX_XSD_DIR.equals(""))
      CSWConstants.CSW_EX_XSD_DIR = CSWConstants.CSW_XSD_DIR;
    if (CSWConstants.SERVLET_DIR.equals(""))
      CSWConstants.SERVLET_DIR = WSProperties.getProperty("CSW_SERVLET_DIR");
  }

  /**
   * Fills the code-to-message table once.
   */
  static void loadExceptionMessageBundle()
  {
    // Locking the table itself makes the emptiness check and the fill one step, so concurrent
    // first callers fill it only once.
    synchronized(exceptionMessageBundle)
    {
      // An empty table means it has not been filled yet; once filled it is never cleared.
      if (exceptionMessageBundle.size() == 0)
      {
        exceptionMessageBundle.put("CSW-1001", "XML Parser Exception");
        exceptionMessageBundle.put("CSW-1002", "SQL Exception during db processing");
        exceptionMessageBundle.put("CSW-1003", "IO Exception");
        exceptionMessageBundle.put("CSW-1004", "Exception during processing gml node");
        exceptionMessageBundle.put("CSW-1006", "XSL Exception during presenting records");
        exceptionMessageBundle.put("CSW-1007", "Invalid propertyName in the filter condition");
        exceptionMessageBundle.put("CSW-1008", "Invalid filter operator");
        exceptionMessageBundle.put("CSW-1009", "Invalid Insert parameter: the record has no identifier");
        exceptionMessageBundle.put("CSW-1010", "Missing mandatory parameter");
        exceptionMessageBundle.put("CSW-1011", "Number format error");
        exceptionMessageBundle.put("CSW-1015", "Unknown Record Type");
        exceptionMessageBundle.put("CSW-1016", "Exception during generating output");
        exceptionMessageBundle.put("CSW-1017", "CSW Version not supported: version attribute should be 2.0.0");
        exceptionMessageBundle.put("CSW-1018", "Service not supported: service attribute should be CSW");
        exceptionMessageBundle.put("CSW-1019", "Unsupported outputFormat");
        exceptionMessageBundle.put("CSW-1020", "Unsupported outputSchema");
        exceptionMessageBundle.put("CSW-1021", "Unsupported ElementSetName");
        exceptionMessageBundle.put("CSW-1022", "Unsupported schemaLanguage");
        exceptionMessageBundle.put("CSW-1023", "Exception during harvesting the source");
        exceptionMessageBundle.put("CSW-1024", "Unsupported resultType");
        exceptionMessageBundle.put("CSW-1025", "Unsupported constraint language: only ogc:Filter is supported");
        exceptionMessageBundle.put("CSW-1026", "Runtime Exception during parsing input");
        exceptionMessageBundle.put("CSW-1027", "Exception during processing request");
        exceptionMessageBundle.put("CSW-1028", "Exception No recordType declared in this CSW Server");
        exceptionMessageBundle.put("CSW-1029", "Need to drop existing xmltable index on record type before changing index metadata information");
        exceptionMessageBundle.put("CSW-1030", "Invalid Path provided");
        exceptionMessageBundle.put("CSW-1031", "Invalid RecordType metadata provided");
      }
    }
  }

  /**
   * Looks up the message of the error code and throws a CSWException carrying the locator and the
   * given exception.
   */
  public static void throwCSWException(String locator, String errorCode, Exception e) throws CSWException
  {
    // The table is loaded on demand, so a throw works even when nothing else has loaded it.
    loadExceptionMessageBundle();
    // An error code missing from the table gives a null message to the exception.
    String errorMessage = (String)exceptionMessageBundle.get(errorCode);
    // This method always throws, so callers that must return a value follow it with a return null
    // that never runs.
    throw new CSWException(errorCode, locator, errorMessage, e);
  }

  // ------------------------------------------------------------------------
  // Shared with the rest of the package
  // ------------------------------------------------------------------------

  /**
   * Whitespace-only text and comment nodes are skipped.
   */
  public static boolean canIgnoreNode(Node node)
  {
    return WFSProcessor.canIgnoreNode(node);
  }

  /**
   * Returns the {name, value} pairs of the element's attributes.
   */
  public static ArrayList processRootAttrs(XMLElement element)
  {
    return WFSProcessor.processRootAttrs(element);
  }

  /**
   * Builds {prefix, url} pairs from root attributes: xmlns:p gives p, a default declaration gives
   * "xmlns", targetNamespace is kept under its own name. The csw and ogc namespaces are added
   * under their usual prefixes when the attributes do not bind them.
   */
  public static ArrayList populateNameSpaceDefnList(ArrayList attrList)
  {
    ArrayList nsDefns = new ArrayList();
    boolean hasCSW = false;
    boolean hasOGC = false;
    for (int i = 0; i < attrList.size(); i++) {
      String[] attr = (String[])attrList.get(i);
      String[] nsDefn = new String[2];
      // Drops the six characters of "xmlns:", so "xmlns:gml" gives the prefix "gml".
      if (attr[0].startsWith("xmlns:"))
        nsDefn[0] = attr[0].substring(6);
      else if (attr[0].equals("xmlns"))
        nsDefn[0] = "xmlns";
      else if (attr[0].equals("targetNamespace"))
        nsDefn[0] = "targetNamespace";
      else
        continue;
      // Attributes other than namespace declarations and targetNamespace, such as version or
      // service, were skipped by the continue above.
      nsDefn[1] = attr[1];
      // The test is by URL, so the csw namespace bound to any prefix counts; e.g. {xmlns:cat, csw
      // URL} gives {cat, csw URL}, the csw alias pair is not added, and the ogc pair is appended
      // at the end.
      if (nsDefn[1].equals(CSWConstants.CSW_URL))
        hasCSW = true;
      if (nsDefn[1].equals(CacheConstants.OGC_URL))
        hasOGC = true;
      nsDefns.add(nsDefn);
    }
    // The default pairs are appended after all declared ones, so a declared binding is found first
    // by callers that scan in order.
    if (!hasCSW)
      nsDefns.add(new String[] { CSWConstants.CSW_ALIAS, CSWConstants.CSW_URL });
    if (!hasOGC)
      nsDefns.add(new String[] { CSWConstants.OGC_ALIAS, CacheConstants.OGC_URL });
    return nsDefns;
  }

  /**
   * The namespace bound to attrVal ("xmlns:p" or "xmlns") in scope at currentNode, from the
   * declarations collected with extractNS; null when none is.
   */
  public static String resolveNSValue(Hashtable ht, Node currentNode, String attrVal)
  {
    return WFSProcessor.resolveNSValue(ht, currentNode, attrVal);
  }

  /**
   * Delegates to the feature service helper of the same name, passing both nodes unchanged.
   */
  public static String getPathQualifiedName(Node ns, Node node)
  {
    return WFSProcessor.getPathQualifiedName(ns, node);
  }

  /**
   * Rewrites a prefixed path such as "csw:Record/@dc:lang" into its expanded form: each step is
   * namespace URL, NS_SEP and local name ("@" kept for attributes), and the steps are joined by
   * SPATIALPATHELEMSEP. Unprefixed steps get the CSWConstants.NULL namespace. Returns null when a
   * prefix is not declared in scope at nsNode.
   */
  public static String expandNSPath(String path, String ns, ArrayList nsList,
                                    Hashtable nsTable, Node nsNode)
  {
    // The tokenizer drops empty steps, so "/csw:Record" and "csw:Record" expand the same way and
    // "a//b" gives two steps.
    StringTokenizer st = new StringTokenizer(path, "/");
    String result = "";
    boolean first = true;
    while (st.hasMoreTokens()) {
      String pathElem = st.nextToken();
      String step;
      // A step without a colon keeps its text as is, so an unprefixed attribute step "@lang"
      // becomes CSWConstants.NULL, NS_SEP and "@lang".
      if (pathElem.indexOf(":") < 0) {
        step = CSWConstants.NULL + CacheConstants.NS_SEP + pathElem;
      } else {
        // Only an "@" in the first position marks an attribute step.
        boolean attribute = pathElem.indexOf("@") == 0;
        // E.g. "@dc:lang" gives prefix "dc" and name "lang", and "dc:title" gives "dc" and
        // "title".
        String prefix = pathElem.substring(attribute ? 1 : 0, pathElem.indexOf(":"));
        String elemName = pathElem.substring(pathElem.indexOf(":") + 1);
        String nsUrl = resolveNSValue(nsTable, nsNode, "xmlns:" + prefix);
        // One undeclared prefix fails the whole path; callers such as expandRecordPath report that
        // as an invalid property name.
        if (nsUrl == null)
          return null;
        step = nsUrl + CacheConstants.NS_SEP + (attribute ? "@" : "") + elemName;
      }
      // E.g. "csw:Record/dc:title" with csw bound to U1 and dc to U2 becomes U1 NS_SEP "Record",
      // SPATIALPATHELEMSEP, U2 NS_SEP "title"; the first flag keeps a separator from leading the
      // result.
      result = first ? step : result + CacheConstants.SPATIALPATHELEMSEP + step;
      first = false;
    }
    // An empty path or one made only of slashes gives "" rather than null.
    return result;
  }

  /**
   * Strips the array indexes from each step of an expanded path, e.g. item[2] becomes item.
   */
  public static String getNormalizedPath(String path)
  {
    return WFSProcessor.getNormalizedPath(null, path);
  }

  /**
   * The local name of the first step of a record property path held in props[0], e.g.
   * "csw:Record/dc:title" gives "Record".
   */
  public static String getRtName(Object[] props)
  {
    String path = (String)props[0];
    StringTokenizer st = new StringTokenizer(path, "/");
    // A path of "" or only slashes has no steps and gives null.
    if (!st.hasMoreTokens())
      return null;
    String name = st.nextToken();
    // The "@" is removed before the prefix; a step with no colon has indexOf -1, so substring(0)
    // keeps the whole name.
    if (name.indexOf("@") == 0)
      name = name.substring(1);
    return name.substring(name.indexOf(":") + 1);
  }

  /**
   * The text before NS_SEP; null when there is no separator or it comes first.
   */
  public static String getNsUrlSegment(String pathSeg)
  {
    return CacheManager.getNsUrlSegment(pathSeg);
  }

  /**
   * The text after NS_SEP up to a '[' predicate, e.g. "url" NS_SEP "Record[2]" gives "Record".
   */
  public static String getNameSegment(String pathSeg)
  {
    return CacheManager.getNameSegment(pathSeg);
  }

  /**
   * A new list holding the same element objects; a null input gives null.
   */
  public static ArrayList copyList(ArrayList inputList)
  {
    if (inputList == null)
      return null;
    return new ArrayList(inputList);
  }

  /**
   * Collapses runs of whitespace to single spaces and upper-cases, so "timestamp   with time
   * zone" matches isTypeTsTz.
   */
  static String adjustWS(String expn)
  {
    StringBuffer s = new StringBuffer();
    // The tokenizer's default delimiters are space, tab, newline, carriage return and form feed,
    // so "timestamp\twith  time zone" also collapses to single spaces.
    StringTokenizer wsToks = new StringTokenizer(expn);
    while (wsToks.hasMoreTokens()) {
      if (s.length() > 0)
        s.append(" ");
      s.append(wsToks.nextToken());
    }
    // E.g. "  varchar2 " gives "VARCHAR2".
    return s.toString().toUpperCase();
  }

  /**
   * Compares the whole normalised name, so "double   precision" matches while a sized type such as
   * "NUMBER(10)" does not.
   */
  public static boolean isTypeNumber(String expn)
  {
    String e = adjustWS(expn);
    return e.equals("NUMBER") || e.equals("NUMERIC") || e.equals("FLOAT") ||
           e.equals("DOUBLE PRECISION") || e.equals("INTEGER") || e.equals("INT") ||
           e.equals("DECIMAL") || e.equals("DEC") || e.equals("REAL") || e.equals("SMALLINT");
  }

  /**
   * Each of these compares the whole normalised name, so a length or precision such as
   * VARCHAR2(100) or TIMESTAMP(6) does not match.
   */
  public static boolean isTypeTsTz(String expn) { return adjustWS(expn).equals("TIMESTAMP WITH TIME ZONE"); }
  public static boolean isTypeTs(String expn) { return adjustWS(expn).equals("TIMESTAMP"); }
  public static boolean isTypeDate(String expn) { return adjustWS(expn).equals("DATE"); }
  public static boolean isTypeChar(String expn) { return adjustWS(expn).equals("CHAR"); }
  public static boolean isTypeVarChar(String expn) { return adjustWS(expn).equals("VARCHAR2"); }

  // ------------------------------------------------------------------------
  // Reading the DOM
  // ------------------------------------------------------------------------

  static String getAttrValue(ArrayList attrs, String name)
  {
    // Scans the {name, value} pairs from processRootAttrs in order and returns the value of the
    // first whose name matches exactly, prefix included; null when there is none.
    for (int i = 0; i < attrs.size(); i++) {
      String[] a = (String[])attrs.get(i);
      if (a[0].equals(name))
        return a[1];
    }
    return null;
  }

  /**
   * Looks the attribute up by its name as written, so "gml:id" only matches an attribute written
   * with that same prefix; null when it is absent.
   */
  static String getAttr(Node node, String name)
  {
    Node a = node.getAttributes().getNamedItem(name);
    return (a == null) ? null : a.getNodeValue();
  }

  /**
   * The trimmed text content of the node, or null when it has none.
   */
  static String getText(Node node)
  {
    // getTextContent joins the text of all descendants, so for an element with child elements the
    // result is their concatenated text.
    String s = node.getTextContent();
    if (s == null || s.trim().equals(""))
      return null;
    return s.trim();
  }

  /**
   * The element children of node, in document order.
   */
  static ArrayList getChildElements(Node node)
  {
    ArrayList l = new ArrayList();
    NodeList nl = node.getChildNodes();
    for (int i = 0; i < nl.getLength(); i++) {
      // Text, comment and other non-element children are skipped, so the indexes callers use count
      // element children only.
      if (!canIgnoreNode(nl.item(i)) && nl.item(i).getNodeType() == Node.ELEMENT_NODE)
        l.add(nl.item(i));
    }
    return l;
  }

  /**
   * Compares local name and namespace URI; a node in no namespace has a null URI, which ns.equals
   * never matches.
   */
  static boolean isElem(Node node, String ns, String localName)
  {
    return localName.equals(node.getLocalName()) && ns.equals(node.getNamespaceURI());
  }

  /**
   * Qualifies a "p:Name" type name against the namespaces in scope at contextNode, giving the
   * cache key namespace URL + NS_SEP + name. An unprefixed name takes the default namespace, or
   * CSWConstants.NULL when none is bound.
   */
  static String getFullyQualifiedTypeName(String typeName, CSWRequest request, Node contextNode)
    throws CSWException
  {
    String nsUrl;
    // An unprefixed name is resolved through the default namespace declaration in scope at the
    // context node.
    if (typeName.indexOf(":") < 0) {
      nsUrl = resolveNSValue(request.getScopedNSList(), contextNode, "xmlns");
      return (nsUrl != null ? nsUrl : CSWConstants.NULL) + CacheConstants.NS_SEP + typeName;
    }
    String prefix = typeName.substring(0, typeName.indexOf(":"));
    nsUrl = resolveNSValue(request.getScopedNSList(), contextNode, "xmlns:" + prefix);
    // An undeclared prefix is reported as an unknown record type, with the name as the client
    // wrote it as the locator.
    if (nsUrl == null)
      throwCSWException(typeName, "CSW-1015", null);
    // E.g. "csw:Record" with csw bound to U gives U NS_SEP "Record", the form used as key of the
    // cache's type table.
    return nsUrl + CacheConstants.NS_SEP + typeName.substring(typeName.indexOf(":") + 1);
  }

  /**
   * Fails with CSW-1015 when the qualified name is not a key of the cache's type table; the
   * locator is the name as written in the request.
   */
  static void checkRecordType(CSWCacheManager cache, String rtName, String locator) throws CSWException
  {
    if (cache.getTypeInfo().get(rtName) == null)
      throwCSWException(locator, "CSW-1015", null);
  }

  // ------------------------------------------------------------------------
  // Input
  // ------------------------------------------------------------------------

  /**
   * Parses the request element into the request object of its operation and sets it, with its
   * type code, on req. The version must be 2.0.0 (GetCapabilities names the versions it accepts
   * instead) and the service, when given, CSW.
   */
  static void processInput(XMLElement xb, CSWRequest req) throws CSWException
  {
    try {
      // The root attributes are read once and serve both for the namespace lists and for the
      // request parameters such as version and outputFormat.
      ArrayList rootAttrs = processRootAttrs(xb);
      Hashtable scopedNSList = new Hashtable();
      // The scoped table collects declarations from the whole tree, so resolveNSValue can later
      // resolve a prefix declared below the root, given the node where it is used.
      WFSProcessor.extractNS(xb, scopedNSList, null);
      // This list is built from the root attributes only, with csw and ogc added when the root
      // does not bind them.
      ArrayList nsList = populateNameSpaceDefnList(rootAttrs);
      String rootName = xb.getLocalName();
      String version = getAttrValue(rootAttrs, "version");
      String service = getAttrValue(rootAttrs, "service");
      // The service check comes before the version check, so a request that fails both is reported
      // for its service.
      if (service != null && !service.equals("CSW"))
        throwCSWException("service", "CSW-1018", null);
      // GetCapabilities may omit the version attribute; its versions are checked through
      // AcceptVersions further down.
      if (!rootName.equals(CSWConstants.GETCAPABILITIES_TAG) &&
          (version == null || !version.equals(VERSION)))
        throwCSWException("version", "CSW-1017", null);

      if (rootName.equals(CSWConstants.GETCAPABILITIES_TAG)) {
        req.setType(CSWRequest.GET_CAPABILITIES);
        GetCapabilitiesRequest r = new GetCapabilitiesRequest();
        req.setRequest(r);
        r.setNSList(nsList);
        r.setScopedNSList(scopedNSList);
        r.setService(service);
        r.setUpdateSequence(getAttrValue(rootAttrs, "updateSequence"));
        // Each section child contributes the text of its own child elements, matched by local name
        // in any namespace; e.g. AcceptVersions holding one Version of "2.0.0" gives ["2.0.0"].
        ArrayList children = getChildElements(xb);
        for (int i = 0; i < children.size(); i++) {
          Node c = (Node)children.get(i);
          ArrayList values = new ArrayList();
          ArrayList items = getChildElements(c);
          for (int j = 0; j < items.size(); j++)
            values.add(getText((Node)items.get(j)));
          if (c.getLocalName().equals("AcceptVersions"))
            r.setAcceptedVersions(values);
          else if (c.getLocalName().equals("Sections"))
            r.setSections(values);
          else if (c.getLocalName().equals("AcceptFormats"))
            r.setAcceptedFormats(values);
        }
        // With no AcceptVersions any version is accepted; when it is given, 2.0.0 must be among
        // the listed values.
        if (r.getAcceptedVersions() != null && !r.getAcceptedVersions().contains(VERSION))
          throwCSWException("AcceptVersions", "CSW-1017", null);
      }
      else if (rootName.equals(CSWConstants.DESCRIBERECORD_TAG)) {
        req.setType(CSWRequest.DESCRIBE_RECORD);
        DescribeRecordRequest r = new DescribeRecordRequest();
        req.setRequest(r);
        r.setNSList(nsList);
        r.setScopedNSList(scopedNSList);
        r.setRootAttrs(rootAttrs);
        r.setVersion(version);
        r.setService(service);
        r.setOutputFormat(getAttrValue(rootAttrs, "outputFormat"));
        r.setSchemaLanguage(getAttrValue(rootAttrs, "schemaLanguage"));
        checkOutputFormat(r.getOutputFormat());
        // A missing schemaLanguage is accepted; otherwise it must be "XMLSCHEMA" or the XML Schema
        // namespace URI, compared exactly.
        if (r.getSchemaLanguage() != null && !r.getSchemaLanguage().equals("XMLSCHEMA") &&
            !r.getSchemaLanguage().equals(XSD_LANGUAGE))
          throwCSWException("schemaLanguage", "CSW-1022", null);
        ArrayList children = getChildElements(xb);
        for (int i = 0; i < children.size(); i++) {
          Node c = (Node)children.get(i);
          // Each csw:TypeName is resolved in scope at its own element, so a prefix declared on
          // that element is honoured.
          if (isElem(c, CSWConstants.CSW_URL, CSWConstants.TYPENAME_TAG)) {
            String full = getFullyQualifiedTypeName(getText(c), req, c);
            // The locator is the type name text as written, not its expanded form.
            checkRecordType(req.getCSWCacheManager(), full, getText(c));
            // The type is stored split back into namespace URL and local name; describeRecord
            // works on the qualified names that the request returns.
            r.addTypeName(getNsUrlSegment(full), getNameSegment(full));
          }
        }
      }
      else if (rootName.equals(CSWConstants.GETDOMAIN_TAG)) {
        req.setType(CSWRequest.GET_DOMAIN);
        GetDomainRequest r = new GetDomainRequest();
        req.setRequest(r);
        r.setNSList(nsList);
        r.setScopedNSList(scopedNSList);
        r.setRootAttrs(rootAttrs);
        r.setVersion(version);
        r.setService(service);
        ArrayList children = getChildElements(xb);
        for (int i = 0; i < children.size(); i++) {
          Node c = (Node)children.get(i);
          if (isElem(c, CSWConstants.CSW_URL, CSWConstants.PARAMETERNAME_TAG)) {
            // Later ParameterName or PropertyName children replace earlier ones, so the last of
            // each kind is kept.
            r.setParameterName(getText(c));
            r.setParameterNameNode(c);
          }
          else if (isElem(c, CSWConstants.CSW_URL, CSWConstants.PROPERTYNAME_TAG))
            r.setPropertyName(getText(c));
        }
        // At least one of the two names is required; when both are given getDomain uses the
        // parameter name.
        if (r.getParameterName() == null && r.getPropertyName() == null)
          throwCSWException(CSWConstants.PARAMETERNAME_TAG, "CSW-1010", null);
      }
      else if (rootName.equals(CSWConstants.GETRECORDS_TAG)) {
        req.setType(CSWRequest.GET_RECORDS);
        GetRecordsRequest r = new GetRecordsRequest();
        req.setRequest(r);
        r.setNSList(nsList);
        r.setScopedNSList(scopedNSList);
        r.setRootAttrs(rootAttrs);
        r.setVersion(version);
        r.setService(service);
        r.setRequestId(getAttrValue(rootAttrs, "requestId"));
        r.setResultType(getAttrValue(rootAttrs, "resultType"));
        r.setOutputFormat(getAttrValue(rootAttrs, "outputFormat"));
        r.setOutputSchema(getAttrValue(rootAttrs, "outputSchema"));
        // An absent resultType means hits, so a request without it only counts the matching
        // records.
        if (r.getResultType() == null)
          r.setResultType(CSWConstants.HITS);
        // Any value other than hits, results or validate fails, compared exactly and
        // case-sensitively.
        if (!r.getResultType().equals(CSWConstants.HITS) && !r.getResultType().equals(CSWConstants.RESULTS) &&
            !r.getResultType().equals(CSWConstants.VALIDATE))
          throwCSWException("resultType", "CSW-1024", null);
        checkOutputFormat(r.getOutputFormat());
        // The output schema must be the catalogue's own or the namespace of a record type in the
        // cache.
        checkOutputSchema(req.getCSWCacheManager(), r.getOutputSchema());
        try {
          // The defaults are the first record and ten records per page; a NumberFormatException
          // raised while setting either value is reported as CSW-1011.
          r.setStartPosition(getAttrValue(rootAttrs, "startPosition") == null ? "1" : getAttrValue(rootAttrs, "startPosition"));
          r.setMaxRecords(getAttrValue(rootAttrs, "maxRecords") == null ? "10" : getAttrValue(rootAttrs, "maxRecords"));
        } catch (NumberFormatException e) {
          throwCSWException("startPosition", "CSW-1011", e);
        }
        ArrayList children = getChildElements(xb);
        for (int i = 0; i < children.size(); i++) {
          Node c = (Node)children.get(i);
          // Each csw:Query is parsed fully, with its type names checked against the cache, before
          // it is set on the request.
          if (isElem(c, CSWConstants.CSW_URL, CSWConstants.QUERY_TAG)) {
            Query q = new Query();
            populateQuery(q, c, req);
            r.setQuery(q);
          }
          else if (isElem(c, CSWConstants.CSW_URL, "DistributedSearch"))
            r.setDistributedSearch(getAttr(c, "hopCount"));
          else if (isElem(c, CSWConstants.CSW_URL, CSWConstants.RESPONSEHANDLER_TAG)) {
            // Response handlers accumulate in document order; the list is created on the first
            // one.
            ArrayList h = r.getResponseHandler() == null ? new ArrayList() : r.getResponseHandler();
            h.add(getText(c));
            r.setResponseHandler(h);
          }
        }
        // A GetRecords without csw:Query is refused with CSW-1010.
        if (r.getQuery() == null)
          throwCSWException(CSWConstants.QUERY_TAG, "CSW-1010", null);
      }
      else if (rootName.equals(CSWConstants.GETRECORDBYID_TAG)) {
        req.setType(CSWRequest.GET_RECORDBYID);
        GetRecordByIdRequest r = new GetRecordByIdRequest();
        req.setRequest(r);
        r.setNSList(nsList);
        r.setScopedNSList(scopedNSList);
        r.setRootAttrs(rootAttrs);
        r.setVersion(version);
        r.setService(service);
        checkOutputFormat(getAttrValue(rootAttrs, "outputFormat"));
        checkOutputSchema(req.getCSWCacheManager(), getAttrValue(rootAttrs, "outputSchema"));
        ArrayList children = getChildElements(xb);
        for (int i = 0; i < children.size(); i++) {
          Node c = (Node)children.get(i);
          // Only the first csw:Id is kept; later ones are skipped by the null check.
          if (isElem(c, CSWConstants.CSW_URL, CSWConstants.ID_TAG) && r.getId() == null)
            r.setId(getText(c));
          else if (isElem(c, CSWConstants.CSW_URL, CSWConstants.ELEMENTSETNAME_TAG))
            r.setElementSetName(checkElementSetName(getText(c)));
        }
        if (r.getId() == null)
          throwCSWException(CSWConstants.ID_TAG, "CSW-1010", null);
      }
      else if (rootName.equals(CSWConstants.TRANSACTION_TAG)) {
        req.setType(CSWRequest.TRANSACTION);
        TransactionRequest r = new TransactionRequest();
        req.setRequest(r);
        r.setNSList(nsList);
        r.setScopedNSList(scopedNSList);
        r.setRootAttrs(rootAttrs);
        r.setVersion(version);
        r.setService(service);
        r.setRequestId(getAttrValue(rootAttrs, "requestId"));
        r.setVerboseResponse(getAttrValue(rootAttrs, "verboseResponse"));
        ArrayList children = getChildElements(xb);
        for (int i = 0; i < children.size(); i++) {
          Node c = (Node)children.get(i);
          // Every child element of an Insert is taken as one record; its record type is checked
          // only when runTransaction runs it.
          if (isElem(c, CSWConstants.CSW_URL, "Insert")) {
            InsertRequest ir = new InsertRequest();
            ir.setHandle(getAttr(c, "handle"));
            ArrayList recs = getChildElements(c);
            for (int j = 0; j < recs.size(); j++)
              ir.addContent((Node)recs.get(j));
            r.addInsertOperation(ir);
          }
          else if (isElem(c, CSWConstants.CSW_URL, CSWConstants.UPDATE_TAG))
            r.addUpdateOperation(populateUpdate(c, req));
          else if (isElem(c, CSWConstants.CSW_URL, CSWConstants.DELETE_TAG)) {
            DeleteRequest dr = new DeleteRequest();
            dr.setHandle(getAttr(c, "handle"));
            // Delete needs a typeName attribute, which is resolved in scope at the Delete element
            // and checked against the cache.
            if (getAttr(c, "typeName") == null)
              throwCSWException("typeName", "CSW-1010", null);
            String full = getFullyQualifiedTypeName(getAttr(c, "typeName"), req, c);
            checkRecordType(req.getCSWCacheManager(), full, getAttr(c, "typeName"));
            dr.setTypeName(full);
            // A Delete without a constraint is accepted here, but runTransaction refuses it
            // because no where clause can be built.
            Node constraint = getConstraint(c);
            if (constraint != null) {
              dr.setConstraintVersion(getAttr(constraint, "version"));
              dr.setFilter(getFilter(constraint));
            }
            r.addDeleteOperation(dr);
          }
          else
            throwCSWException(c.getLocalName(), "CSW-1008", null);
        }
        // Any child of Transaction that is not Insert, Update or Delete fails the whole request as
        // CSW-1008 before the count is set.
        r.setOpCount(r.getOperations() == null ? 0 : r.getOperations().size());
      }
      else if (rootName.equals(CSWConstants.HARVEST_TAG)) {
        req.setType(CSWRequest.HARVEST);
        HarvestRequest r = new HarvestRequest();
        req.setRequest(r);
        r.setNSList(nsList);
        r.setScopedNSList(scopedNSList);
        r.setRootAttrs(rootAttrs);
        r.setVersion(version);
        r.setService(service);
        ArrayList children = getChildElements(xb);
        for (int i = 0; i < children.size(); i++) {
          Node c = (Node)children.get(i);
          // Source, ResourceType and ResourceFormat keep their last value, while response handlers
          // accumulate.
          if (isElem(c, CSWConstants.CSW_URL, CSWConstants.SOURCE_TAG))
            r.setSource(getText(c));
          else if (isElem(c, CSWConstants.CSW_URL, CSWConstants.REOURCETYPE_TAG))
            r.setResourceType(getText(c));
          else if (isElem(c, CSWConstants.CSW_URL, CSWConstants.REOURCEFORMAT_TAG))
            r.setResourceFormat(getText(c));
          else if (isElem(c, CSWConstants.CSW_URL, CSWConstants.RESPONSEHANDLER_TAG))
            r.addResponseHandler(getText(c));
        }
        // Only the source is mandatory; harvest reads the record document from it.
        if (r.getSource() == null)
          throwCSWException(CSWConstants.SOURCE_TAG, "CSW-1010", null);
      }
      else
        throwCSWException(rootName, "CSW-1008", null);
    }
    catch (CSWException e) {
      // A CSWException is rethrown unchanged so its code is kept; this catch has to stay before
      // the broader catches, which would wrap it again.
      throw e;
    }
    catch (RuntimeException e) {
      // Runtime failures during parsing, such as a missing attribute or text node, become CSW-1026
      // with an empty locator.
      throwCSWException("", "CSW-1026", e);
    }
    catch (Exception e) {
      throwCSWException("", "CSW-1027", e);
    }
  }

  /**
   * A null format means the default; only "text/xml" and "application/xml" are accepted, compared
   * exactly, so "text/xml; charset=UTF-8" is refused.
   */
  static void checkOutputFormat(String outputFormat) throws CSWException
  {
    if (outputFormat != null && !outputFormat.equals("text/xml") && !outputFormat.equals("application/xml"))
      throwCSWException("outputFormat", "CSW-1019", null);
  }

  /**
   * The catalogue's own record schema (given as its namespace or as csw:Record) or the namespace
   * of a published record type.
   */
  static void checkOutputSchema(CSWCacheManager cache, String outputSchema) throws CSWException
  {
    // Missing, the csw namespace, or the literal "csw:Record" all mean the catalogue's own schema.
    if (outputSchema == null || outputSchema.equals(CSWConstants.CSW_URL) || outputSchema.equals("csw:Record"))
      return;
    // A linear scan of the type keys; e.g. a type keyed U NS_SEP "Record" makes outputSchema U
    // acceptable.
    Enumeration e = cache.getTypeInfo().keys();
    while (e.hasMoreElements()) {
      if (outputSchema.equals(getNsUrlSegment((String)e.nextElement())))
        return;
    }
    throwCSWException("outputSchema", "CSW-1020", null);
  }

  /**
   * Accepts the brief and summary constants and the literal "full"; null fails too, since none of
   * the equals calls matches null. The name is returned so callers can set it in one call.
   */
  static String checkElementSetName(String name) throws CSWException
  {
    if (!CSWConstants.BRIEF.equals(name) && !CSWConstants.SUMMARY.equals(name) && !"full".equals(name))
      throwCSWException(CSWConstants.ELEMENTSETNAME_TAG, "CSW-1021", null);
    return name;
  }

  /**
   * The first csw:Constraint child element, or null when there is none.
   */
  static Node getConstraint(Node parent)
  {
    ArrayList children = getChildElements(parent);
    for (int i = 0; i < children.size(); i++) {
      if (isElem((Node)children.get(i), CSWConstants.CSW_URL, "Constraint"))
        return (Node)children.get(i);
    }
    return null;
  }

  /**
   * The ogc:Filter of a csw:Constraint. Any other constraint language is refused.
   */
  static Node getFilter(Node constraint) throws CSWException
  {
    ArrayList children = getChildElements(constraint);
    for (int i = 0; i < children.size(); i++) {
      Node c = (Node)children.get(i);
      if (isElem(c, CacheConstants.OGC_URL, CacheConstants.FILTER_TAG))
        return c;
    }
    // A constraint holding only text, or any element other than ogc:Filter, is refused with
    // CSW-1025.
    throwCSWException("Constraint", "CSW-1025", null);
    return null;
  }

  /**
   * Fills a query from csw:Query: the typeNames attribute first, then its ElementSetName,
   * ElementName, Constraint and ogc:SortBy children.
   */
  static void populateQuery(Query q, Node queryNode, CSWRequest req) throws CSWException
  {
    String typeNames = getAttr(queryNode, "typeNames");
    if (typeNames == null)
      throwCSWException("typeNames", "CSW-1010", null);
    // The attribute is split on spaces, e.g. "csw:Record dc:Other" gives two types, each resolved
    // in scope at the query element and queried separately by getRecords.
    StringTokenizer st = new StringTokenizer(typeNames, " ");
    while (st.hasMoreTokens()) {
      String t = st.nextToken();
      String full = getFullyQualifiedTypeName(t, req, queryNode);
      checkRecordType(req.getCSWCacheManager(), full, t);
      q.addTypeName(getNsUrlSegment(full), getNameSegment(full));
    }
    ArrayList children = getChildElements(queryNode);
    for (int i = 0; i < children.size(); i++) {
      Node c = (Node)children.get(i);
      if (isElem(c, CSWConstants.CSW_URL, CSWConstants.ELEMENTSETNAME_TAG))
        q.setElementSetName(checkElementSetName(getText(c)));
      else if (isElem(c, CSWConstants.CSW_URL, "ElementName")) {
        // The name text and its node are added together, so present can resolve name i in scope at
        // node i.
        q.addElementName(getText(c));
        q.addElementNameNode(c);
      }
      else if (isElem(c, CSWConstants.CSW_URL, "Constraint")) {
        q.setConstraintVersion(getAttr(c, "version"));
        q.setFilter(getFilter(c));
      }
      else if (isElem(c, CacheConstants.OGC_URL, "SortBy")) {
        // Each sort property gives one {path, order} pair, and its PropertyName node goes to
        // pathNodes at the same position, which getRecords uses to resolve sort path j in scope at
        // node j.
        ArrayList sortProps = getChildElements(c);
        ArrayList pathNodes = new ArrayList();
        for (int j = 0; j < sortProps.size(); j++) {
          String path = null;
          // The order is ascending unless the SortOrder text is exactly "DESC".
          String order = "ASC";
          ArrayList parts = getChildElements((Node)sortProps.get(j));
          for (int k = 0; k < parts.size(); k++) {
            Node p = (Node)parts.get(k);
            // The parts are matched by local name only, in any namespace.
            if (p.getLocalName().equals(CacheConstants.PROPERTYNAME_TAG)) {
              path = getText(p);
              pathNodes.add(p);
            }
            else if (p.getLocalName().equals(CacheConstants.SORTORDER_TAG) && "DESC".equals(getText(p)))
              order = "DESC";
          }
          // A property without a PropertyName still adds a pair, with a null path.
          q.addSortInfo(path, order);
        }
        q.setOrderPathNodes(pathNodes);
      }
    }
  }

  /**
   * A csw:Update holds either a whole record, which replaces the stored record of the same
   * identifier, or csw:RecordProperty (csw:Name, csw:Value) pairs applied to the records that the
   * csw:Constraint selects.
   */
  static UpdateRequest populateUpdate(Node c, CSWRequest req) throws CSWException
  {
    UpdateRequest ur = new UpdateRequest();
    ur.setHandle(getAttr(c, "handle"));
    ArrayList children = getChildElements(c);
    for (int i = 0; i < children.size(); i++) {
      Node u = (Node)children.get(i);
      if (isElem(u, CSWConstants.CSW_URL, "RecordProperty")) {
        // prop[0] holds the name text and prop[1] the csw:Value node itself, so setValue can copy
        // its element content and not only its text.
        Object[] prop = new Object[2];
        ArrayList parts = getChildElements(u);
        for (int j = 0; j < parts.size(); j++) {
          Node p = (Node)parts.get(j);
          if (p.getLocalName().equals("Name")) {
            prop[0] = getText(p);
            // The Name node is added in step with each record property, so updateRecordProperties
            // resolves property j in scope at its own node j.
            ur.addPropertyNode(p);
          }
          else if (p.getLocalName().equals("Value"))
            prop[1] = p;
        }
        // A RecordProperty without a Name fails with CSW-1010; a missing Value leaves prop[1]
        // null, which setValue treats as emptying the target.
        if (prop[0] == null)
          throwCSWException("RecordProperty", "CSW-1010", null);
        ur.addRecordProperty(prop);
      }
      else if (isElem(u, CSWConstants.CSW_URL, "Constraint")) {
        ur.setConstraintVersion(getAttr(u, "version"));
        ur.setFilter(getFilter(u));
      }
      else
        ur.setUpdateObject(u);
    }
    // An update is valid with a whole record, or with both record properties and a filter; record
    // properties without a constraint are refused.
    if (ur.getUpdateObject() == null && (ur.getRecordProperties() == null || ur.getFilter() == null))
      throwCSWException("Update", "CSW-1010", null);
    return ur;
  }

  // ------------------------------------------------------------------------
  // Record paths
  // ------------------------------------------------------------------------

  /**
   * Expands a record property path of the request against the record type rtName: the steps are
   * resolved in scope at node, and a path that does not start with the record element is taken
   * relative to it. The result is in the form expandNSPath gives.
   */
  static String expandRecordPath(String path, String rtName, Hashtable scopedNS, Node node) throws CSWException
  {
    // The path is expanded in scope at the node that held it in the request.
    String expanded = (path == null) ? null : expandNSPath(path, "", null, scopedNS, node);
    // A null path, an empty result or an undeclared prefix all fail as CSW-1007 with the path as
    // locator.
    if (expanded == null || expanded.equals(""))
      throwCSWException(path, "CSW-1007", null);
    // E.g. with rtName U NS_SEP "Record", "dc:title" expands to V NS_SEP "title" and gets the
    // record step in front, while "csw:Record/dc:title" already starts with it and is kept; the
    // separator in the test keeps a first step "RecordX" from counting as "Record".
    if (!expanded.equals(rtName) && !expanded.startsWith(rtName + CacheConstants.SPATIALPATHELEMSEP))
      expanded = rtName + CacheConstants.SPATIALPATHELEMSEP + expanded;
    return expanded;
  }

  /**
   * Splits an expanded path into {namespace URL, local name} steps; an attribute step keeps its
   * "@" on the local name and the CSWConstants.NULL namespace becomes null.
   */
  static ArrayList getPathSteps(String expanded)
  {
    ArrayList steps = new ArrayList();
    WSStringTokenizer st = new WSStringTokenizer(expanded, CacheConstants.SPATIALPATHELEMSEP);
    while (st.hasMoreTokens()) {
      String step = st.nextToken();
      String ns = getNsUrlSegment(step);
      if (CSWConstants.NULL.equals(ns))
        ns = null;
      // The name is everything after the first NS_SEP, so U NS_SEP "@lang" gives {U, "@lang"} with
      // the "@" still on the name.
      steps.add(new String[] { ns, step.substring(step.indexOf(CacheConstants.NS_SEP) + CacheConstants.NS_SEP.length()) });
    }
    return steps;
  }

  /**
   * The XPath of an expanded path with the prefixes ns0, ns1, ... it uses, and their
   * declarations for extractValue and for XMLNamespaces, e.g. {"/ns0:Record/ns1:title",
   * "xmlns:ns0=\"u0\" xmlns:ns1=\"u1\"", "'u0' AS \"ns0\", 'u1' AS \"ns1\""}, quoted for
   * an SQL string literal.
   */
  static String[] getXPath(String expanded)
  {
    ArrayList steps = getPathSteps(expanded);
    ArrayList nsUrls = new ArrayList();
    StringBuffer xpath = new StringBuffer();
    StringBuffer nsMap = new StringBuffer();
    StringBuffer xmlNamespaces = new StringBuffer();
    for (int i = 0; i < steps.size(); i++) {
      String[] s = (String[])steps.get(i);
      boolean attr = s[1].startsWith("@");
      String name = attr ? s[1].substring(1) : s[1];
      xpath.append(attr ? "/@" : "/");
      // Steps in the CSWConstants.NULL namespace came back with a null URL and get no prefix.
      if (s[0] != null) {
        // Prefixes are numbered by first use, so a namespace used twice shares one; e.g. steps U0
        // Record, U1 title, U0 @lang give "/ns0:Record/ns1:title/@ns0:lang".
        int ix = nsUrls.indexOf(s[0]);
        if (ix < 0) {
          ix = nsUrls.size();
          nsUrls.add(s[0]);
          // Single quotes are doubled because the URL and the names end up inside SQL string
          // literals.
          String url = s[0].replace("'", "''");
          nsMap.append((ix == 0 ? "" : " ") + "xmlns:ns" + ix + "=\"" + url + "\"");
          // This form is the namespace list that CacheManager.valueTable receives, while nsMap
          // serves extractValue in the sort clause of getRecords.
          xmlNamespaces.append((ix == 0 ? "'" : ", '") + url + "' AS \"ns" + ix + "\"");
        }
        xpath.append("ns" + ix + ":");
      }
      xpath.append(name.replace("'", "''"));
    }
    return new String[] { xpath.toString(), nsMap.toString(), xmlNamespaces.toString() };
  }

  /**
   * The nodes of the record document reached by an expanded path that starts with the record
   * element.
   */
  static ArrayList findNodes(Document doc, String expanded)
  {
    ArrayList steps = getPathSteps(expanded);
    ArrayList current = new ArrayList();
    Element root = doc.getDocumentElement();
    String[] first = (String[])steps.get(0);
    // When the root does not match the first step the node list stays empty and the result is
    // empty.
    if (root.getLocalName().equals(first[1]) && sameNS(first[0], root.getNamespaceURI()))
      current.add(root);
    for (int i = 1; i < steps.size(); i++) {
      String[] s = (String[])steps.get(i);
      ArrayList next = new ArrayList();
      for (int j = 0; j < current.size(); j++) {
        Node n = (Node)current.get(j);
        // An attribute step gives the attribute node of each current element that has it.
        if (s[1].startsWith("@")) {
          // With a null namespace getAttributeNodeNS finds an attribute written without a prefix.
          Node a = ((Element)n).getAttributeNodeNS(s[0], s[1].substring(1));
          if (a != null)
            next.add(a);
          continue;
        }
        ArrayList children = getChildElements(n);
        for (int k = 0; k < children.size(); k++) {
          Node c = (Node)children.get(k);
          // Every matching child is kept, so a path through repeated elements, e.g. three
          // dc:subject children, gives three nodes.
          if (s[1].equals(c.getLocalName()) && sameNS(s[0], c.getNamespaceURI()))
            next.add(c);
        }
      }
      current = next;
    }
    return current;
  }

  /**
   * A null expected namespace matches a node whose namespace is null or empty; otherwise the URLs
   * must be equal.
   */
  static boolean sameNS(String a, String b)
  {
    return (a == null) ? (b == null || b.equals("")) : a.equals(b);
  }

  /**
   * The index i of the spatial column SPATIALCOLi that stores the geometry at the expanded path,
   * or -1 when the path is not a spatial path of the record type.
   */
  static int getSpatialColIndex(CSWCacheManager cache, String rtName, String expanded)
  {
    ArrayList cols = cache.getRecordTypeSpatialColInfo(rtName);
    if (cols == null)
      return -1;
    for (int i = 0; i < cols.size(); i++) {
      // Each entry lists the paths stored in one column and the first match wins; e.g. entries
      // [[p1], [p2, p3]] and path p3 give 1, meaning SPATIALCOL1.
      if (cache.isIn((ArrayList)cols.get(i), expanded))
        return i;
    }
    return -1;
  }

  // ------------------------------------------------------------------------
  // Filter to SQL over the record tables
  // ------------------------------------------------------------------------

  /**
   * Translates an ogc:Filter (or one of its operators) into a condition over the record table
   * aliased t: property comparisons test the value extracted from the record document, spatial
   * operators the spatial column of the property, FeatureId the record identifier. The values are
   * added to binds as CacheItems in placeholder order.
   */
  static String generateWhereClause(Node op, String rtName, CSWRequest req, ArrayList binds)
    throws CSWException
  {
    String name = op.getLocalName();
    ArrayList args = getChildElements(op);
    // Only the first operator of a Filter is used; an empty Filter gives null, which getRecords
    // treats as no condition and a Delete refuses.
    if (name.equals(CacheConstants.FILTER_TAG)) {
      if (args.size() == 0)
        return null;
      return generateWhereClause((Node)args.get(0), rtName, req, binds);
    }
    // E.g. And over A, B and C gives "(A and B and C)"; operands are translated in document order,
    // so their values enter binds in the order of their placeholders.
    if (name.equals("And") || name.equals("Or")) {
      StringBuffer s = new StringBuffer("(");
      for (int i = 0; i < args.size(); i++) {
        if (i > 0)
          s.append(name.equals("And") ? " and " : " or ");
        s.append(generateWhereClause((Node)args.get(i), rtName, req, binds));
      }
      return s.append(")").toString();
    }
    // Not translates only its first child.
    if (name.equals("Not"))
      return "not (" + generateWhereClause((Node)args.get(0), rtName, req, binds) + ")";
    // Since the Filter branch passes on only its first child, the sibling id elements of the same
    // kind are gathered here from the parent; e.g. three FeatureIds give "t.RecordId in (?, ?,
    // ?)".
    if (name.equals("FeatureId") || name.equals("GmlObjectId")) {
      StringBuffer s = new StringBuffer("t.RecordId in (");
      NodeList ids = op.getParentNode().getChildNodes();
      boolean first = true;
      for (int i = 0; i < ids.getLength(); i++) {
        Node idNode = ids.item(i);
        if (!op.getLocalName().equals(idNode.getLocalName()))
          continue;
        // The fid attribute is used when present, otherwise gml:id as written with that prefix.
        String id = getAttr(idNode, "fid") != null ? getAttr(idNode, "fid") : getAttr(idNode, "gml:id");
        s.append(first ? "?" : ", ?");
        binds.add(CacheManager.varcharItem(id));
        first = false;
      }
      return s.append(")").toString();
    }
    // Every remaining operator must start with an ogc:PropertyName, otherwise CSW-1007.
    if (args.size() == 0 || !CacheConstants.PROPERTYNAME_TAG.equals(((Node)args.get(0)).getLocalName()))
      throwCSWException(name, "CSW-1007", null);
    Node propNode = (Node)args.get(0);
    // The property path is resolved in scope at its PropertyName element and made relative to the
    // record type.
    String path = expandRecordPath(getText(propNode), rtName, req.getScopedNSList(), propNode);

    // A non-null spatial mask marks the spatial operators, which test a geometry column instead of
    // the record document.
    if (CacheManager.spatialMask(name) != null) {
      int col = getSpatialColIndex(req.getCSWCacheManager(), rtName, path);
      // The property must map to a spatial column of the type and a geometry operand must follow
      // it.
      if (col < 0 || args.size() < 2)
        throwCSWException(getText(propNode), "CSW-1007", null);
      // The GML 2 or GML 3 reader is chosen per record type.
      JGeometry geom = toGeometry((Node)args.get(1), req.getCSWCacheManager().isGML3(rtName));
      String params = null;
      if (name.equals(CacheConstants.DWITHIN_TAG) || name.equals(CacheConstants.BEYOND_TAG)) {
        String distance = null;
        String units = null;
        // The Distance element is searched from the third child on; when several are given the
        // last one wins, and units are optional.
        for (int i = 2; i < args.size(); i++) {
          if (((Node)args.get(i)).getLocalName().equals("Distance")) {
            distance = getText((Node)args.get(i));
            units = getAttr((Node)args.get(i), "units");
          }
        }
        try {
          // The parse only checks the text, which is then written into params as given; a missing
          // Distance makes parseDouble throw NullPointerException, also reported as CSW-1011.
          Double.parseDouble(distance);
        } catch (RuntimeException e) {
          throwCSWException("Distance", "CSW-1011", e);
        }
        // E.g. a Distance of 10 with units "m" gives "distance=10 unit=m"; without units only
        // "distance=10".
        params = "distance=" + distance + (units != null ? " unit=" + units : "");
      }
      // BBOX tests whether the geometries interact at all, as Intersects does.
      return CacheManager.spatialCondition(name.equals(CacheConstants.BBOX_TAG) ?
        CacheConstants.INTERSECTS_TAG : name, "t.SPATIALCOL" + col, geom, params, binds);
    }

    // A value of the record document is tested as CacheManager tests those of document-based
    // feature types: some value at the path meets the condition. Paths the record type lists
    // as numeric are read and bound as numbers.
    String[] xp = getXPath(path);
    ArrayList nsInfo = new ArrayList();
    nsInfo.add(null);
    nsInfo.add(null);
    // A path in the type's numeric path list is read as NUMBER and its literals are bound as
    // numbers.
    boolean numeric = req.getCSWCacheManager().isIn(req.getCSWCacheManager().getRecordTypeNumInfo(rtName, nsInfo), path);
    // The row source aliased x built here is what the conditions below test through x.val.
    String from = CacheManager.valueTable(xp[2], xp[0], "t.DATACOL", numeric ? "NUMBER" : "VARCHAR2(4000)", "x");

    // PropertyIsNull holds when no value at the path is non-null, which includes records that lack
    // the path entirely.
    if (name.equals("PropertyIsNull"))
      return "NOT " + CacheManager.existsValue(from, "x.val IS NOT NULL");
    if (name.equals("PropertyIsBetween")) {
      String lower = null;
      String upper = null;
      // The boundaries are found by local name; the lower one is bound first to match the first
      // placeholder of BETWEEN.
      for (int i = 1; i < args.size(); i++) {
        Node b = (Node)args.get(i);
        if (b.getLocalName().equals("LowerBoundary"))
          lower = getText(b);
        else if (b.getLocalName().equals("UpperBoundary"))
          upper = getText(b);
      }
      // On a numeric path both boundaries are parsed as numbers, so a non-numeric boundary fails
      // with CSW-1011.
      binds.add(valueItem(lower, numeric));
      binds.add(valueItem(upper, numeric));
      return CacheManager.existsValue(from, "x.val BETWEEN ? AND ?");
    }
    if (args.size() < 2)
      throwCSWException(name, "CSW-1008", null);
    String literal = getText((Node)args.get(1));
    // An empty literal element is compared with the empty string.
    if (literal == null)
      literal = "";
    if (name.equals("PropertyIsLike")) {
      // PropertyIsLike needs both wildCard and singleChar; likeCondition builds the test from the
      // literal and the operator element and adds its own bind values.
      if (getAttr(op, "wildCard") == null || getAttr(op, "singleChar") == null)
        throwCSWException(name, "CSW-1010", null);
      return CacheManager.existsValue(from, CacheManager.likeCondition((Element)op, literal, "x.val", false, binds));
    }
    // The remaining comparison names are mapped by CacheManager; a name it does not know fails as
    // CSW-1008.
    String sqlOp = CacheManager.comparisonOp(name);
    if (sqlOp == null)
      throwCSWException(name, "CSW-1008", null);
    // E.g. PropertyIsEqualTo with literal "abc" on a text path adds one VARCHAR item for the
    // single placeholder.
    binds.add(valueItem(literal, numeric));
    return CacheManager.existsValue(from, "x.val " + sqlOp + " ?");
  }

  /**
   * Text values become VARCHAR items; numeric ones are parsed into an Oracle NUMBER, and text that
   * does not parse fails as CSW-1011 with the text as locator.
   */
  static CacheItem valueItem(String value, boolean numeric) throws CSWException
  {
    if (!numeric)
      return CacheManager.varcharItem(value);
    CacheItem c = new CacheItem();
    c.setType(java.sql.Types.NUMERIC);
    try {
      c.setContent(new NUMBER(value));
    } catch (Exception e) {
      throwCSWException(value, "CSW-1011", e);
    }
    return c;
  }

  /**
   * The geometry of a GML geometry element. Envelopes and boxes (GML 2 coordinates or coord, GML 3
   * corners or pos) and the OWS bounding boxes of records become rectangles; other geometries are
   * read by the GML readers.
   */
  static JGeometry toGeometry(Node g, boolean useGML3) throws CSWException
  {
    try {
      String name = g.getLocalName();
      if (name.equals("Envelope") || name.equals("Box") || name.endsWith("BoundingBox")) {
        ArrayList nums = new ArrayList();
        ArrayList parts = getChildElements(g);
        for (int i = 0; i < parts.size(); i++) {
          Node p = (Node)parts.get(i);
          // A coord child contributes the text of each of its child elements, such as X and Y, as
          // one number each.
          ArrayList sub = getChildElements(p);
          if (p.getLocalName().equals("coord")) {
            for (int j = 0; j < sub.size(); j++)
              nums.add(getText((Node)sub.get(j)));
          } else {
            // Other parts are split on spaces and commas, so GML 2 coordinates "0,0 10,10" give
            // [0, 0, 10, 10], and a lowerCorner "0 0" with upperCorner "10 10" gives the same
            // list.
            StringTokenizer st = new StringTokenizer(getText(p), " ,");
            while (st.hasMoreTokens())
              nums.add(st.nextToken());
          }
        }
        // srsName is preferred; the crs attribute covers the OWS bounding boxes.
        String srsName = getAttr(g, "srsName") != null ? getAttr(g, "srsName") : getAttr(g, "crs");
        // The second corner starts halfway through the list; for 3D corners "0 0 0" and "10 10 10"
        // half is 3, so x and y come from positions 0, 1, 3 and 4 and the heights are left out.
        int half = nums.size() / 2;
        return new JGeometry(Double.parseDouble((String)nums.get(0)), Double.parseDouble((String)nums.get(1)),
                             Double.parseDouble((String)nums.get(half)), Double.parseDouble((String)nums.get(half + 1)),
                             getSRID(srsName));
      }
      // Other geometries go through the GML reader chosen by the caller.
      return useGML3 ? GML3g.fromNodeToGeometry(g) : GML.fromNodeToGeometry(g);
    } catch (Exception e) {
      // Any failure, including too few numbers or an unparsable one, becomes CSW-1004 with the
      // element's local name as locator.
      throwCSWException(g.getLocalName(), "CSW-1004", e);
    }
    return null;
  }

  /**
   * The trailing number of an SRS name such as EPSG:4326 or urn:ogc:def:crs:EPSG::4326; 0 when it
   * has none.
   */
  static int getSRID(String srsName)
  {
    if (srsName == null)
      return 0;
    int i = srsName.length();
    // Walks back over the trailing digits; e.g. "EPSG:4326" stops after the colon and gives 4326.
    while (i > 0 && Character.isDigit(srsName.charAt(i - 1)))
      i--;
    // A name ending in a non-digit gives 0; a digit run too long for an int makes parseInt throw,
    // which toGeometry reports as CSW-1004.
    return (i == srsName.length()) ? 0 : Integer.parseInt(srsName.substring(i));
  }

  // ------------------------------------------------------------------------
  // Database work
  // ------------------------------------------------------------------------

  /**
   * Runs the parsed request and returns its response object. The metadata reader lock is held for
   * the whole request; queries take the data reader lock of their record types, transactions the
   * writer lock.
   */
  static Object processDB(CSWRequest req, Connection userConn, Connection adminConn) throws CSWException
  {
    CSWCacheManager cache = req.getCSWCacheManager();
    // The lock is taken before the try, so the finally block only releases a lock that was
    // acquired.
    cache.readerMDLock();
    try {
      switch (req.getType()) {
      case CSWRequest.GET_CAPABILITIES:
        {
          GetCapabilitiesResponse res = new GetCapabilitiesResponse();
          // Even GetCapabilities fails with CSW-1028 when no record type is published.
          if (cache.getTypeInfo().size() == 0)
            throwCSWException("", "CSW-1028", null);
          // Capabilities are built on the admin connection; record reads and writes use the user
          // connection.
          XMLDocument doc = cache.computeCSWCapabilities(adminConn, req.getGetBaseURI(), req.getPostBaseURI());
          if (doc == null)
            throwCSWException("", "CSW-1016", null);
          res.setXMLDocument(doc);
          res.setRoot((XMLElement)doc.getDocumentElement());
          // The type names are added in the cache table's iteration order.
          Enumeration e = cache.getTypeInfo().keys();
          while (e.hasMoreElements())
            res.addTypeName((String)e.nextElement());
          return res;
        }
      case CSWRequest.DESCRIBE_RECORD:
        // DescribeRecord and GetDomain read only the cache and use no connection.
        return describeRecord(req, cache);
      case CSWRequest.GET_DOMAIN:
        return getDomain(req, cache);
      case CSWRequest.GET_RECORDS:
        return getRecords(req, userConn);
      case CSWRequest.GET_RECORDBYID:
        return getRecordById(req, userConn);
      case CSWRequest.TRANSACTION:
        {
          TransactionRequest tr = (TransactionRequest)req.getRequest();
          TransactionResponse res = new TransactionResponse();
          res.setRequestId(tr.getRequestId());
          runTransaction(req, tr.getOperations(), res, userConn);
          return res;
        }
      case CSWRequest.HARVEST:
        return harvest(req, userConn);
      }
      // A request type not handled above gives null, which processOutput then reports as CSW-1016.
      return null;
    }
    catch (CSWException e) {
      // CSWExceptions keep their code; the catches below map the other failures to the SQL, I/O
      // and general codes.
      throw e;
    }
    catch (SQLException e) {
      throwCSWException("", "CSW-1002", e);
    }
    catch (IOException e) {
      throwCSWException("", "CSW-1003", e);
    }
    catch (Exception e) {
      throwCSWException("", "CSW-1027", e);
    }
    finally {
      // Released on every exit, including the exceptions thrown from the catch blocks.
      cache.readerMDUnLock();
    }
    return null;
  }

  /**
   * Builds csw:DescribeRecordResponse with one csw:SchemaComponent per requested type, holding the
   * type's stored schema document, or the one its XSD reference names, or nothing when neither is
   * available.
   */
  static DescribeRecordResponse describeRecord(CSWRequest req, CSWCacheManager cache)
  {
    DescribeRecordRequest r = (DescribeRecordRequest)req.getRequest();
    DescribeRecordResponse res = new DescribeRecordResponse();
    ArrayList names = r.getTypeNames();
    if (names == null) {
      // With no names requested every cached type is described, sorted so the order does not
      // depend on hash order.
      names = new ArrayList(cache.getTypeInfo().keySet());
      Collections.sort(names);
    }
    XMLDocument doc = new XMLDocument();
    XMLElement root = (XMLElement)doc.createElementNS(CSWConstants.CSW_URL, "csw:DescribeRecordResponse");
    doc.appendChild(root);
    for (int i = 0; i < names.size(); i++) {
      String rtName = (String)names.get(i);
      res.addRecordTypeName(rtName);
      Hashtable t = (Hashtable)cache.getTypeInfo().get(rtName);
      Document schema = (Document)t.get(CSWConstants.DESCRIBERECORDTYPE);
      // A stored schema document takes precedence over the XSD reference.
      if (schema == null && t.get(CSWConstants.RTXSDREF) != null)
        schema = cache.getrtRefXSD((String)t.get(CSWConstants.RTXSDREF));
      XMLElement comp = (XMLElement)doc.createElementNS(CSWConstants.CSW_URL, "csw:SchemaComponent");
      root.appendChild(comp);
      // targetNamespace is the namespace part of the qualified type name.
      comp.setAttribute("targetNamespace", getNsUrlSegment(rtName));
      comp.setAttribute("schemaLanguage", XSD_LANGUAGE);
      // importNode makes a deep copy in the response document, so the cached schema is left
      // untouched.
      if (schema != null)
        comp.appendChild(doc.importNode(schema.getDocumentElement(), true));
    }
    res.setXMLDocument(doc);
    res.setRoot(root);
    return res;
  }

  /**
   * The values the domain information of the cache holds for the parameter (or property) name,
   * one entry per record type that has them.
   */
  static GetDomainResponse getDomain(CSWRequest req, CSWCacheManager cache)
  {
    GetDomainRequest r = (GetDomainRequest)req.getRequest();
    GetDomainResponse res = new GetDomainResponse();
    // The parameter name takes precedence when both names were given.
    String name = r.getParameterName() != null ? r.getParameterName() : r.getPropertyName();
    Hashtable domains = cache.getDomainInfo();
    ArrayList rtNames = new ArrayList(domains.keySet());
    Collections.sort(rtNames);
    for (int i = 0; i < rtNames.size(); i++) {
      // The domain table maps each type name to a table of names and value lists; the name is
      // looked up exactly as written, with no namespace resolution.
      ArrayList values = (ArrayList)((Hashtable)domains.get(rtNames.get(i))).get(name);
      // Types without the name are left out, and with none the result is empty.
      if (values != null)
        res.getDomainResults().put(rtNames.get(i), values);
    }
    return res;
  }

  /**
   * Reads the records of every type of the query that match its constraint, in its sort order.
   * The whole result is kept in the result set cache under the query's SQL and values, so the
   * next pages of the same query come from there until it expires.
   */
  static GetRecordsResponse getRecords(CSWRequest req, Connection conn) throws CSWException, SQLException
  {
    GetRecordsRequest r = (GetRecordsRequest)req.getRequest();
    Query q = r.getQuery();
    CSWCacheManager cache = req.getCSWCacheManager();
    GetRecordsResponse res = new GetRecordsResponse();
    res.setRequestId(r.getRequestId());
    res.setElementSetName(q.getElementSetName());
    // recordSchema defaults to the csw namespace.
    res.setRecordSchema(r.getOutputSchema() != null ? r.getOutputSchema() : CSWConstants.CSW_URL);
    // validate returns before any SQL is built, with status none and no counts.
    if (r.getResultType().equals(CSWConstants.VALIDATE)) {
      res.setSearchStatus(CSWConstants.NONE);
      return res;
    }

    ArrayList types = q.getTypeNames();
    ArrayList sqls = new ArrayList();
    ArrayList bindLists = new ArrayList();
    StringBuffer key = new StringBuffer();
    for (int i = 0; i < types.size(); i++) {
      String rtName = (String)types.get(i);
      ArrayList binds = new ArrayList();
      // One SELECT per record type, over the source named in the type's DATAPOINTER entry.
      String sql = "select t.RecordId, t.DATACOL from " + getDataPointer(cache, rtName) + " t";
      if (q.getFilter() != null) {
        // The where clause is built per type because property paths are made relative to each type
        // and spatial column indexes differ between types.
        String where = generateWhereClause(q.getFilter(), rtName, req, binds);
        if (where != null)
          sql += " where " + where;
      }
      if (q.getSortInfo() != null) {
        for (int j = 0; j < q.getSortInfo().size(); j++) {
          String[] sort = q.getSortInfo(j);
          // Sort path j is resolved in scope at the PropertyName node stored at position j.
          String path = expandRecordPath(sort[0], rtName, req.getScopedNSList(), (Node)q.getOrderPathNodes().get(j));
          String[] xp = getXPath(path);
          // E.g. ordering by dc:title gives "order by extractValue(t.DATACOL,
          // '/ns0:Record/ns1:title', 'xmlns:ns0=\"U0\" xmlns:ns1=\"U1\"') ASC".
          sql += (j == 0 ? " order by " : ", ") + "extractValue(t.DATACOL, '" + xp[0] + "', '" +
                 xp[1] + "') " + sort[1];
        }
      }
      sqls.add(sql);
      bindLists.add(binds);
      // The key joins each type's SQL with its "|"-separated bound values, one line per type, so
      // the same SQL with other values gets its own cache entry.
      key.append(sql);
      for (int j = 0; j < binds.size(); j++)
        key.append("|").append(((CacheItem)binds.get(j)).getContent());
      key.append("\n");
    }

    // The cache is consulted before any data lock is taken; a hit reads nothing from the database.
    ArrayList records = getCachedResult(req, key.toString());
    if (records == null) {
      records = new ArrayList();
      for (int i = 0; i < types.size(); i++) {
        String rtName = (String)types.get(i);
        // Each type is read under its own data reader lock, released even when reading fails.
        cache.readerDataLock(rtName);
        try {
          // Records of all types go into one list, all rows of the first type before those of the
          // next, so the sort order holds within each type only.
          readRecords(conn, (String)sqls.get(i), (ArrayList)bindLists.get(i), rtName, records);
        } finally {
          cache.readerDataUnLock(rtName);
        }
      }
      // The type list is stored with the records so clearCachedResults can drop this entry when
      // any of these types is written.
      putCachedResult(req, key.toString(), types, records);
    }

    int matched = records.size();
    res.setNumberOfRecordsMatched(matched);
    // The expiry is null when no result set cache is configured.
    res.setExpiryTime(getResultSetExpiry(req, key.toString()));
    // hits returns no records; nextRecord is 1 when anything matched and 0 otherwise.
    if (r.getResultType().equals(CSWConstants.HITS)) {
      res.setNumberOfRecordsReturned(0);
      res.setNextRecord(matched > 0 ? 1 : 0);
      res.setSearchStatus(CSWConstants.COMPLETE);
      return res;
    }
    // E.g. startPosition 11, maxRecords 10 and 25 matches give end 20: records 11 to 20 are
    // returned, nextRecord is 21 and the status is subset; startPosition 21 gives end 25, five
    // records and nextRecord 0.
    int start = Math.max(r.getStartPosition(), 1);
    int end = Math.min(start - 1 + Math.max(r.getMaxRecords(), 0), matched);
    for (int i = start - 1; i < end; i++) {
      Object[] rec = (Object[])records.get(i);
      // Each record is presented per the query's element set or element names and the output
      // schema, with rec[0] as its record type.
      res.addQueryResults(present((XMLDocument)rec[1], (String)rec[0], q.getElementSetName(),
                                  q.getElementNames(), q.getElementNameNodes(), r.getOutputSchema(), req));
      res.addQueryResultTypes((String)rec[0]);
    }
    res.setNumberOfRecordsReturned(Math.max(end - start + 1, 0));
    res.setNextRecord(end < matched ? end + 1 : 0);
    // The status is subset when records exist before or after the returned page; a startPosition
    // past the end gives zero returned and nextRecord 0.
    res.setSearchStatus(end < matched || start > 1 ? "subset" : CSWConstants.COMPLETE);
    return res;
  }

  /**
   * The source name placed after "from" in the record queries, taken from the DATAPOINTER entry of
   * the type's info.
   */
  static String getDataPointer(CSWCacheManager cache, String rtName)
  {
    return (String)((Hashtable)cache.getTypeInfo().get(rtName)).get(CSWConstants.DATAPOINTER);
  }

  /**
   * Adds {rtName, record document, record id} for each row of the query to records.
   */
  static void readRecords(Connection conn, String sql, ArrayList binds, String rtName, ArrayList records)
    throws SQLException
  {
    OraclePreparedStatement pstmt = null;
    OracleResultSet rs = null;
    try {
      logger.finest("DB Command: " + sql);
      pstmt = (OraclePreparedStatement)conn.prepareStatement(sql);
      // The bind items are applied in list order to the placeholders of the statement.
      CSWCacheManager.bindInputParams(conn, pstmt, binds);
      WSProperties.logBindParams(logger, binds);
      rs = (OracleResultSet)pstmt.executeQuery();
      while (rs.next()) {
        // Column 2 is DATACOL; its opaque XMLType value is turned into a DOM document.
        XMLDocument doc = (XMLDocument)XMLType.createXML(rs.getOPAQUE(2)).getDocument();
        // getRecords reads rec[0] as the type and rec[1] as the document, so the order of this
        // array matters.
        records.add(new Object[] { rtName, doc, rs.getString(1) });
      }
    } finally {
      // The result set is closed before the statement, also when reading failed.
      if (rs != null)
        rs.close();
      if (pstmt != null)
        pstmt.close();
    }
  }

  /**
   * The result of the same query read before, unless it expired; expired results are dropped.
   */
  static ArrayList getCachedResult(CSWRequest req, String key)
  {
    CSWResultSetCache rsc = req.getCSWResultSetCache();
    if (rsc == null)
      return null;
    // Synchronizing on the cache object makes the sweep and lookup atomic with the put and clear
    // methods, which lock the same object.
    synchronized (rsc) {
      long now = System.currentTimeMillis();
      // The loop runs over a copy of the expiry table because removeCachedResult deletes from it
      // during the loop.
      Enumeration e = new Hashtable(rsc.getResultSetExpiryCache()).keys();
      while (e.hasMoreElements()) {
        Object k = e.nextElement();
        // Each lookup sweeps out every entry whose expiry is already past, not only the requested
        // one.
        if (((Timestamp)rsc.getResultSetExpiryCache().get(k)).getTime() < now)
          removeCachedResult(rsc, k);
      }
      return (ArrayList)rsc.getResultSetCache().get(key);
    }
  }

  /**
   * Stores the records, their types and an expiry EXPIRY_TIME minutes from now, at 60000 ms per
   * minute, under the same key; a second put for the key replaces all three.
   */
  static void putCachedResult(CSWRequest req, String key, ArrayList types, ArrayList records)
  {
    CSWResultSetCache rsc = req.getCSWResultSetCache();
    if (rsc == null)
      return;
    synchronized (rsc) {
      rsc.getResultSetCache().put(key, records);
      rsc.getResultSetTypeInfoCache().put(key, types);
      rsc.getResultSetExpiryCache().put(key,
        new Timestamp(System.currentTimeMillis() + CSWConstants.EXPIRY_TIME * 60000L));
    }
  }

  /**
   * Removes the key from all three tables so they stay aligned; callers hold the lock on the cache
   * object.
   */
  static void removeCachedResult(CSWResultSetCache rsc, Object key)
  {
    rsc.getResultSetCache().remove(key);
    rsc.getResultSetTypeInfoCache().remove(key);
    rsc.getResultSetExpiryCache().remove(key);
  }

  /**
   * Drops the cached results that read the record type, after its records changed.
   */
  static void clearCachedResults(CSWRequest req, String rtName)
  {
    CSWResultSetCache rsc = req.getCSWResultSetCache();
    if (rsc == null)
      return;
    synchronized (rsc) {
      // Iterates a copy because matching entries are removed during the loop.
      Enumeration e = new Hashtable(rsc.getResultSetTypeInfoCache()).keys();
      while (e.hasMoreElements()) {
        Object k = e.nextElement();
        // A result that read several types is dropped whole when any one of them changed.
        if (((ArrayList)rsc.getResultSetTypeInfoCache().get(k)).contains(rtName))
          removeCachedResult(rsc, k);
      }
    }
  }

  /**
   * The expiry of the cached result as Instant text in UTC, ending in Z; null when there is no
   * cache or no entry under the key.
   */
  static String getResultSetExpiry(CSWRequest req, String key)
  {
    CSWResultSetCache rsc = req.getCSWResultSetCache();
    if (rsc == null || rsc.getResultSetExpiryCache().get(key) == null)
      return null;
    return ((Timestamp)rsc.getResultSetExpiryCache().get(key)).toInstant().toString();
  }

  /**
   * Looks the identifier up in the table of each record type, in name order, and keeps the first
   * record found.
   */
  static GetRecordByIdResponse getRecordById(CSWRequest req, Connection conn) throws CSWException, SQLException
  {
    GetRecordByIdRequest r = (GetRecordByIdRequest)req.getRequest();
    CSWCacheManager cache = req.getCSWCacheManager();
    GetRecordByIdResponse res = new GetRecordByIdResponse();
    ArrayList rtNames = new ArrayList(cache.getTypeInfo().keySet());
    Collections.sort(rtNames);
    ArrayList binds = new ArrayList();
    // One bind list holding the identifier serves the query of each type.
    binds.add(CacheManager.varcharItem(r.getId()));
    // The outputSchema is read from the root attributes kept on the request object.
    String outputSchema = getAttrValue(r.getRootAttrs(), "outputSchema");
    for (int i = 0; i < rtNames.size(); i++) {
      String rtName = (String)rtNames.get(i);
      ArrayList records = new ArrayList();
      cache.readerDataLock(rtName);
      try {
        readRecords(conn, "select t.RecordId, t.DATACOL from " + getDataPointer(cache, rtName) +
                    " t where t.RecordId = ?", binds, rtName, records);
      } finally {
        cache.readerDataUnLock(rtName);
      }
      // The search stops at the first type with a match, so the same identifier in a later type is
      // not seen; with no match the response holds no record.
      if (records.size() > 0) {
        res.setQueryResult(present((XMLDocument)((Object[])records.get(0))[1], rtName,
                                   r.getElementSetName(), null, null, outputSchema, req));
        res.setQueryResultType(rtName);
        break;
      }
    }
    return res;
  }

  // ------------------------------------------------------------------------
  // Transactions
  // ------------------------------------------------------------------------

  /**
   * Runs the operations in order on the user connection, counting the inserted, updated and
   * deleted records and collecting the inserted records per Insert. When the connection does
   * not commit by itself, all the operations commit together or are rolled back together.
   */
  static void runTransaction(CSWRequest req, ArrayList ops, TransactionResponse res, Connection conn)
    throws CSWException, SQLException
  {
    CSWCacheManager cache = req.getCSWCacheManager();
    // The auto-commit mode is read once, before any statement, and decides both the commit and the
    // rollbacks below.
    boolean autoCommit = conn.getAutoCommit();
    try {
      for (int i = 0; ops != null && i < ops.size(); i++) {
        Object op = ops.get(i);
        // All the operation metadata of one operation is built before any of its statements runs,
        // so a bad record in an Insert fails before any of its rows is written.
        ArrayList mds = new ArrayList();
        ArrayList inserted = new ArrayList();
        if (op instanceof InsertRequest) {
          ArrayList content = ((InsertRequest)op).getContent();
          for (int j = 0; content != null && j < content.size(); j++) {
            Node rec = (Node)content.get(j);
            // The record type comes from the record element's own namespace and local name.
            String rtName = rec.getNamespaceURI() + CacheConstants.NS_SEP + rec.getLocalName();
            checkRecordType(cache, rtName, rec.getLocalName());
            // The record is copied into a document of its own, leaving the request tree as it was.
            XMLDocument doc = toDocument(rec);
            mds.add(getRecordOperation(DBOperationMetaData.INSERT, rtName, doc, cache, conn));
            // The type and document are kept for the brief records of the InsertResult.
            inserted.add(new Object[] { rtName, doc });
          }
        }
        else if (op instanceof UpdateRequest) {
          UpdateRequest ur = (UpdateRequest)op;
          // A whole record replaces the stored row with the same identifier; otherwise the
          // matching records are read now, on the same connection, and changed property by
          // property.
          if (ur.getUpdateObject() != null) {
            Node rec = ur.getUpdateObject();
            String rtName = rec.getNamespaceURI() + CacheConstants.NS_SEP + rec.getLocalName();
            checkRecordType(cache, rtName, rec.getLocalName());
            mds.add(getRecordOperation(DBOperationMetaData.UPDATE, rtName, toDocument(rec), cache, conn));
          }
          else
            updateRecordProperties(req, ur, mds, conn);
        }
        else {
          DeleteRequest dr = (DeleteRequest)op;
          DBOperationMetaData md = new DBOperationMetaData();
          md.setOpType(DBOperationMetaData.DELETE);
          md.setRecordTypeNameNS(getNsUrlSegment(dr.getTypeName()));
          md.setRecordTypeName(getNameSegment(dr.getTypeName()));
          ArrayList binds = new ArrayList();
          // A Delete needs a filter that yields a condition; without one it fails with CSW-1010,
          // so no delete runs without a where clause.
          String where = (dr.getFilter() == null) ? null : generateWhereClause(dr.getFilter(), dr.getTypeName(), req, binds);
          if (where == null)
            throwCSWException("Constraint", "CSW-1010", null);
          md.setSelectCriteria(where);
          md.setBindParams(binds);
          mds.add(md);
        }
        for (int j = 0; j < mds.size(); j++) {
          DBOperationMetaData md = (DBOperationMetaData)mds.get(j);
          String rtName = md.getRecordTypeNameNS() + CacheConstants.NS_SEP + md.getRecordTypeName();
          int count;
          // The writer lock covers only the execution of this one statement.
          cache.writerDataLock(rtName);
          try {
            count = executeDBOperation(md, getDataPointer(cache, rtName), conn);
          } finally {
            cache.writerDataUnLock(rtName);
          }
          // The cached results of the type are dropped after each write, before the commit.
          clearCachedResults(req, rtName);
          // Each insert counts as one record, updates add their row count, and deletes add to the
          // running total.
          if (md.getOpType() == DBOperationMetaData.INSERT)
            res.incTotalInserted();
          else if (md.getOpType() == DBOperationMetaData.UPDATE)
            res.addUpdateCount(count);
          else
            res.setDeleteCount(res.getTotalDeleted() + count);
        }
        // The inserted records and the handle are added at the same position, which lets
        // transactionResponse pair handleRef with its records.
        if (op instanceof InsertRequest) {
          res.addOpResult(inserted);
          res.addInsertHandle(((InsertRequest)op).getHandle());
        }
      }
      // With auto-commit off everything commits together here; with it on each statement was
      // committed as it ran, so a later failure leaves earlier writes in place.
      if (!autoCommit)
        conn.commit();
      res.setStatusSuccess(true);
    } catch (CSWException e) {
      // The same rollback is done for CSW, SQL and runtime failures before the exception is
      // rethrown.
      if (!autoCommit)
        conn.rollback();
      throw e;
    } catch (SQLException e) {
      if (!autoCommit)
        conn.rollback();
      throw e;
    } catch (RuntimeException e) {
      if (!autoCommit)
        conn.rollback();
      throw e;
    }
  }

  /**
   * Makes a deep copy of the record as the root of a new document.
   */
  static XMLDocument toDocument(Node rec)
  {
    XMLDocument doc = new XMLDocument();
    doc.appendChild(doc.importNode(rec, true));
    // declares the namespaces the imported record uses but its ancestors declared
    doc.normalizeDocument();
    return doc;
  }

  /**
   * The row of a record document: its identifier (the text at the first id path of the record
   * type that the document has), the document and the geometry at each spatial path. An update
   * replaces the row of the same identifier.
   */
  static DBOperationMetaData getRecordOperation(int opType, String rtName, XMLDocument doc,
                                                CSWCacheManager cache, Connection conn)
    throws CSWException, SQLException
  {
    DBOperationMetaData md = new DBOperationMetaData();
    md.setOpType(opType);
    md.setRecordTypeNameNS(getNsUrlSegment(rtName));
    md.setRecordTypeName(getNameSegment(rtName));
    Hashtable row = new Hashtable();
    Hashtable rowTypes = new Hashtable();

    String id = null;
    ArrayList idPaths = (ArrayList)((Hashtable)cache.getTypeInfo().get(rtName)).get(CSWConstants.IDPATHS);
    // The id paths are tried in order until one finds a node; the first node's trimmed text is the
    // identifier, and an empty node gives null so the next path is tried.
    for (int i = 0; idPaths != null && id == null && i < idPaths.size(); i++) {
      ArrayList nodes = findNodes(doc, (String)idPaths.get(i));
      if (nodes.size() > 0)
        id = getText((Node)nodes.get(0));
    }
    // A record with no identifier at any id path fails as CSW-1009.
    if (id == null)
      throwCSWException(getNameSegment(rtName), "CSW-1009", null);

    CacheItem data = new CacheItem();
    data.setType(CacheConstants.XML_TYPE);
    // The document is serialised and wrapped as an XMLType on the given connection.
    data.setContent(new XMLType(conn, toXMLString(doc)));
    row.put("DATACOL", data);
    rowTypes.put("DATACOL", new Integer(CacheConstants.XML_TYPE));

    ArrayList cols = cache.getRecordTypeSpatialColInfo(rtName);
    for (int i = 0; cols != null && i < cols.size(); i++) {
      ArrayList paths = (ArrayList)cols.get(i);
      CacheItem geom = new CacheItem();
      geom.setType(CacheConstants.SPATIAL_TYPE);
      // The first path of a column that finds a node gives its geometry.
      for (int j = 0; j < paths.size() && geom.getContent() == null; j++) {
        ArrayList nodes = findNodes(doc, (String)paths.get(j));
        if (nodes.size() > 0)
          geom.setContent(toGeometry(spatialNode((Node)nodes.get(0)), cache.isGML3(rtName)));
      }
      // A column none of whose paths matched is left out of the row, so an update keeps that
      // column's stored value.
      if (geom.getContent() != null) {
        row.put("SPATIALCOL" + i, geom);
        rowTypes.put("SPATIALCOL" + i, new Integer(CacheConstants.SPATIAL_TYPE));
      }
    }
    // An insert writes RECORDID as a column, while an update matches the identifier in its where
    // clause; e.g. an update sets DATACOL and SPATIALCOL0 where t.RecordId equals the identifier.
    if (opType == DBOperationMetaData.INSERT) {
      row.put("RECORDID", CacheManager.varcharItem(id));
      rowTypes.put("RECORDID", new Integer(java.sql.Types.VARCHAR));
    } else {
      md.setSelectCriteria("t.RecordId = ?");
      md.addBindParams(CacheManager.varcharItem(id));
    }
    md.setRowContent(row);
    md.setRowContentTypeInfo(rowTypes);
    return md;
  }

  /**
   * A spatial path names either the geometry element or the property that holds it.
   */
  static Node spatialNode(Node n)
  {
    // Bounding boxes and envelopes are read directly from the node the path names.
    if (n.getLocalName().endsWith("BoundingBox") || n.getLocalName().equals("Envelope"))
      return n;
    // Otherwise the first child element is taken as the geometry; a node with no child elements is
    // passed on as it is.
    ArrayList children = getChildElements(n);
    return children.size() > 0 ? (Node)children.get(0) : n;
  }

  /**
   * Sets the record properties in each record the filter selects and stores the changed
   * documents back by their identifiers.
   */
  static void updateRecordProperties(CSWRequest req, UpdateRequest ur, ArrayList mds, Connection conn)
    throws CSWException, SQLException
  {
    CSWCacheManager cache = req.getCSWCacheManager();
    // The type name of the update is resolved with the scoped namespace table of the request.
    String rtName = ur.getTypeName(req.getScopedNSList());
    checkRecordType(cache, rtName, getNameSegment(rtName));
    ArrayList binds = new ArrayList();
    // populateUpdate only lets record properties through together with a filter, so a filter is
    // present here.
    String where = generateWhereClause(ur.getFilter(), rtName, req, binds);
    ArrayList records = new ArrayList();
    // The records are read on the same connection without a data lock, so earlier uncommitted
    // writes of this transaction are visible.
    readRecords(conn, "select t.RecordId, t.DATACOL from " + getDataPointer(cache, rtName) + " t" +
                (where != null ? " where " + where : ""), binds, rtName, records);
    for (int i = 0; i < records.size(); i++) {
      XMLDocument doc = (XMLDocument)((Object[])records.get(i))[1];
      for (int j = 0; j < ur.getRecordProperties().size(); j++) {
        Object[] prop = (Object[])ur.getRecordProperties().get(j);
        String path = expandRecordPath((String)prop[0], rtName, req.getScopedNSList(), ur.getPropertyNode(j));
        ArrayList nodes = findNodes(doc, path);
        // A property path that finds no node in a selected record fails the whole transaction with
        // CSW-1007.
        if (nodes.size() == 0)
          throwCSWException((String)prop[0], "CSW-1007", null);
        for (int k = 0; k < nodes.size(); k++)
          setValue(doc, (Node)nodes.get(k), (Node)prop[1]);
      }
      // One UPDATE per changed record, keyed by the identifier read from the changed document.
      mds.add(getRecordOperation(DBOperationMetaData.UPDATE, rtName, doc, cache, conn));
    }
  }

  /**
   * Replaces the content of the node by that of the csw:Value (no value empties it).
   */
  static void setValue(XMLDocument doc, Node target, Node value)
  {
    if (target.getNodeType() == Node.ATTRIBUTE_NODE) {
      // An attribute takes the text of the value, or the empty string when no value was given.
      target.setNodeValue(value == null ? "" : value.getTextContent());
      return;
    }
    // All existing children are removed first, so the new content replaces rather than extends it.
    while (target.getFirstChild() != null)
      target.removeChild(target.getFirstChild());
    if (value == null)
      return;
    // The Value's children are copied deep, so both text and element content can be set.
    NodeList nl = value.getChildNodes();
    for (int i = 0; i < nl.getLength(); i++)
      target.appendChild(doc.importNode(nl.item(i), true));
  }

  /**
   * Runs one insert, update or delete on the record table and returns the row count. The columns
   * of the row content are written in name order.
   */
  static int executeDBOperation(DBOperationMetaData md, String table, Connection conn) throws SQLException
  {
    ArrayList binds = new ArrayList();
    StringBuffer sql = new StringBuffer();
    ArrayList cols = (md.getRowContent() == null) ? new ArrayList() : new ArrayList(md.getRowContent().keySet());
    // Sorting fixes the column order of the SQL and of the binds; e.g. a row of RECORDID, DATACOL
    // and SPATIALCOL0 gives "insert into T (DATACOL, RECORDID, SPATIALCOL0) values (?, ?, ?)".
    Collections.sort(cols);
    if (md.getOpType() == DBOperationMetaData.INSERT) {
      StringBuffer vals = new StringBuffer();
      sql.append("insert into " + table + " (");
      for (int i = 0; i < cols.size(); i++) {
        sql.append(i == 0 ? "" : ", ").append(cols.get(i));
        vals.append(i == 0 ? "?" : ", ?");
        binds.add(md.getRowContent().get(cols.get(i)));
      }
      sql.append(") values (").append(vals).append(")");
    }
    else {
      if (md.getOpType() == DBOperationMetaData.UPDATE) {
        sql.append("update " + table + " t set ");
        for (int i = 0; i < cols.size(); i++) {
          sql.append(i == 0 ? "" : ", ").append(cols.get(i)).append(" = ?");
          binds.add(md.getRowContent().get(cols.get(i)));
        }
      }
      else
        sql.append("delete from " + table + " t");
      // The where binds are appended after the SET binds, matching the order of the placeholders
      // in the text.
      if (md.getSelectCriteria() != null) {
        sql.append(" where ").append(md.getSelectCriteria());
        if (md.getBindParams() != null)
          binds.addAll(md.getBindParams());
      }
    }
    OraclePreparedStatement pstmt = null;
    try {
      logger.finest("DB Command: " + sql);
      pstmt = (OraclePreparedStatement)conn.prepareStatement(sql.toString());
      CSWCacheManager.bindInputParams(conn, pstmt, binds);
      WSProperties.logBindParams(logger, binds);
      // The affected row count is returned; runTransaction adds it to the update and delete
      // totals.
      return pstmt.executeUpdate();
    } finally {
      if (pstmt != null)
        pstmt.close();
    }
  }

  /**
   * Prints the document into a byte buffer and decodes the bytes as UTF-8.
   */
  static String toXMLString(XMLDocument doc) throws CSWException
  {
    try {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      doc.print(out);
      // An I/O failure while printing becomes CSW-1003; the return null after the catch never
      // runs.
      return out.toString("UTF-8");
    } catch (IOException e) {
      throwCSWException("", "CSW-1003", e);
    }
    return null;
  }

  /**
   * Reads the document at the source (a network URL, or a file inside the working directory, as
   * a path or a file URL) and inserts it as a record of the type its root element names. The
   * request is answered at once: response handlers and a harvest interval are not acted on.
   */
  static TransactionResponse harvest(CSWRequest req, Connection conn) throws CSWException, SQLException
  {
    HarvestRequest r = (HarvestRequest)req.getRequest();
    XMLDocument doc = null;
    try {
      URL url;
      try {
        // Text that is not a valid URL is taken as a file path, resolved against the working
        // directory.
        url = new URL(r.getSource());
      } catch (MalformedURLException e) {
        // E.g. a relative path "data/rec.xml" has no URL scheme and becomes a file URL under the
        // working directory.
        url = new File(r.getSource()).toURI().toURL();
      }
      // a source not fetched over the network must be a file inside the working directory
      if (!url.getProtocol().matches("https?|ftp") && (!url.getProtocol().equals("file")
          || !new File(url.toURI()).getCanonicalFile().toPath().startsWith(new File("").getCanonicalFile().toPath())))
        throw new IOException(r.getSource() + " is not a file inside the working directory");
      // The document is parsed directly from the URL.
      DOMParser parser = new DOMParser();
      parser.parse(url);
      doc = parser.getDocument();
    } catch (Exception e) {
      // Every failure here, including a source outside the working directory, becomes CSW-1023
      // with the source as locator.
      throwCSWException(r.getSource(), "CSW-1023", e);
    }
    InsertRequest ir = new InsertRequest();
    // The root element is the single record; runTransaction takes its record type from the
    // element's namespace and local name.
    ir.addContent(doc.getDocumentElement());
    ArrayList ops = new ArrayList();
    ops.add(ir);
    TransactionResponse res = new TransactionResponse();
    // The answer is a TransactionResponse, which processOutput wraps in csw:HarvestResponse.
    runTransaction(req, ops, res, conn);
    return res;
  }

  // ------------------------------------------------------------------------
  // Record presentation and output
  // ------------------------------------------------------------------------

  /**
   * The record as the request asks for it. Named elements give the record element with only
   * those of its properties; the brief and summary element sets (summary when none is named) go
   * through the stored XSL documents of the record type. The full record is the stored document,
   * mapped through the type's DCMI XSL document to the catalogue's own schema when the type has
   * another namespace and the output schema is the catalogue's.
   */
  static XMLDocument present(XMLDocument doc, String rtName, String elementSetName,
                             ArrayList elementNames, ArrayList elementNameNodes,
                             String outputSchema, CSWRequest req) throws CSWException
  {
    Hashtable t = (Hashtable)req.getCSWCacheManager().getTypeInfo().get(rtName);
    // With element names given the element set name is not used at all.
    if (elementNames != null) {
      XMLDocument out = new XMLDocument();
      Element root = doc.getDocumentElement();
      // A shallow import copies the record element and its attributes but no children.
      Element rec = (Element)out.importNode(root, false);
      out.appendChild(rec);
      for (int i = 0; i < elementNames.size(); i++) {
        // Each name is resolved in scope at its own csw:ElementName element.
        String path = expandRecordPath((String)elementNames.get(i), rtName, req.getScopedNSList(),
                                       (Node)elementNameNodes.get(i));
        ArrayList nodes = findNodes(doc, path);
        for (int j = 0; j < nodes.size(); j++) {
          Node n = (Node)nodes.get(j);
          // Selected attributes are set on the copied record element, and selected elements are
          // appended deep in name order.
          if (n.getNodeType() == Node.ATTRIBUTE_NODE)
            rec.setAttributeNodeNS((org.w3c.dom.Attr)out.importNode(n, true));
          else
            rec.appendChild(out.importNode(n, true));
        }
      }
      return out;
    }
    // Without an element set name or element names the summary form is produced.
    if (elementSetName == null)
      elementSetName = CSWConstants.SUMMARY;
    Document xsl = null;
    // brief and summary use their stylesheets; full uses the DCMI stylesheet only when the
    // catalogue schema is wanted and the type lies outside the csw namespace.
    if (elementSetName.equals(CSWConstants.BRIEF))
      xsl = (Document)t.get(CSWConstants.BRIEFXSLPATTERN);
    else if (elementSetName.equals(CSWConstants.SUMMARY))
      xsl = (Document)t.get(CSWConstants.SUMMARYXSLPATTERN);
    else if ((outputSchema == null || outputSchema.equals(CSWConstants.CSW_URL) || outputSchema.equals("csw:Record")) &&
             !CSWConstants.CSW_URL.equals(getNsUrlSegment(rtName)))
      xsl = (Document)t.get(CSWConstants.DCMIXSLPATTERN);
    // Without a stylesheet the stored document itself is returned, not a copy.
    if (xsl == null)
      return doc;
    try {
      // A new transformer is compiled from the stored stylesheet on every call; a transform
      // failure is reported as CSW-1006.
      Transformer tr = TransformerFactory.newInstance().newTransformer(new DOMSource(xsl));
      XMLDocument out = new XMLDocument();
      tr.transform(new DOMSource(doc), new DOMResult(out));
      return out;
    } catch (TransformerException e) {
      throwCSWException(elementSetName, "CSW-1006", e);
    }
    return null;
  }

  /**
   * Creates a namespaced element, appends it to the parent when one is given and adds the text as
   * a text node when it is not null; a null parent leaves attaching it to the caller, as for
   * document roots.
   */
  static XMLElement createElement(XMLDocument doc, XMLElement parent, String ns, String qname, String text)
  {
    XMLElement e = (XMLElement)doc.createElementNS(ns, qname);
    if (parent != null)
      parent.appendChild(e);
    if (text != null)
      e.appendChild(doc.createTextNode(text));
    return e;
  }

  /**
   * Builds the response element of the request from its response object.
   */
  static XMLElement processOutput(CSWRequest req, Object response) throws CSWException
  {
    try {
      switch (req.getType()) {
      case CSWRequest.GET_CAPABILITIES:
        // Capabilities and DescribeRecord roots were already built in processDB.
        return ((GetCapabilitiesResponse)response).getRoot();
      case CSWRequest.DESCRIBE_RECORD:
        return ((DescribeRecordResponse)response).getRoot();
      case CSWRequest.GET_DOMAIN:
        {
          GetDomainResponse res = (GetDomainResponse)response;
          GetDomainRequest r = (GetDomainRequest)req.getRequest();
          // The response object supplies the document; the root created here is appended to it as
          // its document element.
          XMLDocument doc = res.getXMLDocument();
          XMLElement root = createElement(doc, null, CSWConstants.CSW_URL, "csw:GetDomainResponse", null);
          doc.appendChild(root);
          ArrayList rtNames = new ArrayList(res.getDomainResults().keySet());
          Collections.sort(rtNames);
          for (int i = 0; i < rtNames.size(); i++) {
            String rtName = (String)rtNames.get(i);
            XMLElement dv = createElement(doc, root, CSWConstants.CSW_URL, "csw:DomainValues", null);
            // A fresh rt prefix is declared on each csw:DomainValues, so its type attribute
            // "rt:Name" resolves to the record type's namespace.
            dv.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:rt", getNsUrlSegment(rtName));
            dv.setAttribute("type", "rt:" + getNameSegment(rtName));
            if (r.getParameterName() != null)
              createElement(doc, dv, CSWConstants.CSW_URL, "csw:ParameterName", r.getParameterName());
            else
              createElement(doc, dv, CSWConstants.CSW_URL, "csw:PropertyName", r.getPropertyName());
            XMLElement list = createElement(doc, dv, CSWConstants.CSW_URL, "csw:ListOfValues", null);
            ArrayList values = (ArrayList)res.getDomainResults().get(rtName);
            // The values are written as text in their stored order.
            for (int j = 0; j < values.size(); j++)
              createElement(doc, list, CSWConstants.CSW_URL, "csw:Value", (String)values.get(j));
          }
          return root;
        }
      case CSWRequest.GET_RECORDS:
        {
          GetRecordsResponse res = (GetRecordsResponse)response;
          XMLDocument doc = res.getXMLDocument();
          XMLElement root = createElement(doc, null, CSWConstants.CSW_URL, "csw:GetRecordsResponse", null);
          doc.appendChild(root);
          root.setAttribute("version", VERSION);
          if (res.getRequestId() != null)
            createElement(doc, root, CSWConstants.CSW_URL, "csw:RequestId", res.getRequestId());
          XMLElement status = createElement(doc, root, CSWConstants.CSW_URL, "csw:SearchStatus", null);
          status.setAttribute("status", res.getSearchStatus());
          // The timestamp is the current time as Instant text in UTC.
          status.setAttribute("timestamp", new Timestamp(System.currentTimeMillis()).toInstant().toString());
          // A negative matched count ends the response after csw:SearchStatus, with no
          // csw:SearchResults.
          if (res.getNumberOfRecordsMatched() < 0)
            return root;
          XMLElement results = createElement(doc, root, CSWConstants.CSW_URL, "csw:SearchResults", null);
          results.setAttribute("numberOfRecordsMatched", "" + res.getNumberOfRecordsMatched());
          results.setAttribute("numberOfRecordsReturned", "" + res.getNumberOfRecordsReturned());
          results.setAttribute("nextRecord", "" + res.getNextRecord());
          results.setAttribute("recordSchema", res.getRecordSchema());
          if (res.getElementSetName() != null)
            results.setAttribute("elementSet", res.getElementSetName());
          if (res.getExpiryTime() != null)
            results.setAttribute("expires", res.getExpiryTime());
          // Each presented record's root is imported deep into the response document.
          for (int i = 0; i < res.getQueryResults().size(); i++)
            results.appendChild(doc.importNode(((XMLDocument)res.getQueryResults().get(i)).getDocumentElement(), true));
          return root;
        }
      case CSWRequest.GET_RECORDBYID:
        {
          GetRecordByIdResponse res = (GetRecordByIdResponse)response;
          XMLDocument doc = res.getXMLDocument();
          XMLElement root = createElement(doc, null, CSWConstants.CSW_URL, "csw:GetRecordByIdResponse", null);
          doc.appendChild(root);
          // When no record was found the response element is left empty.
          if (res.getQueryResult() != null)
            root.appendChild(doc.importNode(res.getQueryResult().getDocumentElement(), true));
          res.setRoot(root);
          return root;
        }
      case CSWRequest.TRANSACTION:
        {
          TransactionResponse res = (TransactionResponse)response;
          XMLDocument doc = res.getXMLDocument();
          XMLElement root = transactionResponse(req, res, doc);
          doc.appendChild(root);
          res.setRoot(root);
          return root;
        }
      case CSWRequest.HARVEST:
        {
          TransactionResponse res = (TransactionResponse)response;
          XMLDocument doc = res.getXMLDocument();
          // The harvest answer is a csw:HarvestResponse holding a full csw:TransactionResponse.
          XMLElement root = createElement(doc, null, CSWConstants.CSW_URL, "csw:HarvestResponse", null);
          doc.appendChild(root);
          root.appendChild(transactionResponse(req, res, doc));
          res.setRoot(root);
          return root;
        }
      }
      // A request type with no branch above is reported as CSW-1016.
      throwCSWException("", "CSW-1016", null);
    }
    catch (CSWException e) {
      throw e;
    }
    catch (Exception e) {
      // Other failures while building the output, such as a failed cast, are reported as CSW-1016
      // with the cause attached.
      throwCSWException("", "CSW-1016", e);
    }
    return null;
  }

  /**
   * The csw:TransactionResponse: the summary of the counts, then one csw:InsertResult per Insert
   * with the brief form of each inserted record.
   */
  static XMLElement transactionResponse(CSWRequest req, TransactionResponse res, XMLDocument doc)
    throws CSWException
  {
    XMLElement root = createElement(doc, null, CSWConstants.CSW_URL, "csw:TransactionResponse", null);
    root.setAttribute("version", VERSION);
    XMLElement summary = createElement(doc, root, CSWConstants.CSW_URL, "csw:TransactionSummary", null);
    if (res.getRequestId() != null)
      summary.setAttribute("requestId", res.getRequestId());
    // The counts are written as decimal text, zero when nothing of that kind was done.
    createElement(doc, summary, CSWConstants.CSW_URL, "csw:totalInserted", "" + res.getTotalInserted());
    createElement(doc, summary, CSWConstants.CSW_URL, "csw:totalUpdated", "" + res.getTotalUpdated());
    createElement(doc, summary, CSWConstants.CSW_URL, "csw:totalDeleted", "" + res.getTotalDeleted());
    for (int i = 0; res.getOpResultList() != null && i < res.getOpResultList().size(); i++) {
      XMLElement ir = createElement(doc, root, CSWConstants.CSW_URL, "csw:InsertResult", null);
      // Position i pairs the i-th Insert's records with its handle; handleRef is written only when
      // the Insert had a handle.
      if (res.getInsertHandle(i) != null)
        ir.setAttribute("handleRef", res.getInsertHandle(i));
      ArrayList inserted = (ArrayList)res.getOpResultList().get(i);
      for (int j = 0; j < inserted.size(); j++) {
        Object[] rec = (Object[])inserted.get(j);
        // Inserted records are shown in the brief element set with the default output schema; a
        // type with no brief stylesheet shows its stored document.
        XMLDocument brief = present((XMLDocument)rec[1], (String)rec[0], CSWConstants.BRIEF, null, null, null, req);
        ir.appendChild(doc.importNode(brief.getDocumentElement(), true));
      }
    }
    return root;
  }
}
