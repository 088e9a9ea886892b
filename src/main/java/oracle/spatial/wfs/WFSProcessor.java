package oracle.spatial.wfs;
import java.util.ArrayList;
import java.util.StringTokenizer;
import oracle.spatial.ws.Logger;
import oracle.spatial.ws.cache.CacheConstants;
import oracle.spatial.ws.cache.CacheManager;
import oracle.xml.parser.v2.XMLElement;
import oracle.xml.parser.v2.XSLException;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Hashtable;
import oracle.jdbc.OraclePreparedStatement;
import oracle.xml.parser.v2.XMLDocument;
import org.w3c.dom.Element;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Types;
import oracle.spatial.ws.cache.CacheItem;
import oracle.spatial.ws.cache.DateException;
import oracle.spatial.ws.cache.DateUtil;
import java.io.IOException;
import java.io.Reader;
import java.sql.ResultSetMetaData;
import oracle.jdbc.OracleResultSet;
import oracle.spatial.geometry.DataException;
import oracle.spatial.geometry.JGeometry;
import oracle.spatial.ws.WSProperties;
import oracle.spatial.ws.cache.CacheException;
import oracle.sql.STRUCT;
import oracle.xdb.XMLType;
import oracle.xml.parser.v2.DOMParser;
import oracle.xml.parser.v2.XMLParseException;
import org.xml.sax.SAXException;
import java.util.Enumeration;
import java.io.StringReader;
import java.sql.PreparedStatement;
import java.util.Collections;
import java.util.Iterator;
import java.util.Vector;
import oracle.spatial.util.GML2;
import oracle.spatial.util.GML3;
import oracle.sql.Datum;
import oracle.sql.OPAQUE;
import oracle.sql.StructDescriptor;
import org.w3c.dom.Document;
import oracle.jdbc.OracleCallableStatement;
import java.io.PrintWriter;
import java.io.StringWriter;
import oracle.jdbc.OracleTypes;
import oracle.spatial.ws.WSStringTokenizer;
import oracle.sql.ARRAY;
import oracle.sql.ArrayDescriptor;
import oracle.sql.CHAR;
import oracle.sql.NUMBER;
import oracle.sql.ROWID;
import java.sql.Timestamp;
import java.util.Date;
import oracle.spatial.util.GML;
import oracle.spatial.util.GML3g;
import org.w3c.dom.Text;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.sql.DriverManager;
import oracle.jdbc.OracleConnection;
import oracle.jdbc.driver.OracleDriver;
import oracle.spatial.ws.CacheLoader;
import oracle.xml.parser.schema.XMLSchema;
import oracle.xml.parser.schema.XSDBuilder;
import oracle.spatial.ws.WSSpatialCollectionInfo;

/**
 * Static helpers that turn parsed WFS request XML into request, query and lock objects. Attribute
 * lists hold String[2] pairs as {attribute name, attribute value}.
 */
public class WFSProcessor {

	static Logger logger= Logger.getLogger("oracle.spatial.wfs.WFSProcessor");
	
  static boolean debug = false;
  static boolean debugOutput = true;
  /**
   * Unlike the GML and OGC lookups, this returns null when the WFS namespace is bound without a
   * colon (default namespace), so callers get a prefix only for "xmlns:p" bindings.
   */
  static String getWFSAlias(ArrayList attrList){
    for (int i = 0; i < attrList.size(); i++) {
      String[] attr = (String[])attrList.get(i);
      if (attr[1].equals(CacheConstants.WFS_URL)) {
        if (attr[0].indexOf(CacheConstants.COLON) != -1) {
          return attr[0].substring(attr[0].indexOf(CacheConstants.COLON) + 1);
        }
        return null;
      }
    }

    return null;
  }

  static String getGMLAlias(ArrayList attrList) {
    for (int i = 0; i < attrList.size(); i++) {
      String[] attr = (String[])attrList.get(i);

      if (attr[1].equals(CacheConstants.GML_URL)) {
        // With no colon, indexOf gives -1 and substring(0) returns the whole attribute name, so a
        // default binding yields "xmlns" rather than null.
        return attr[0].substring(attr[0].indexOf(CacheConstants.COLON) + 1);
      }
    }
    return null;
  }

  static String getFMAliasName(WFSRequest request, String namespaceUrl) {
    String[] attr = null;
    ArrayList rootAttrs = request.getRootAttrs();
    // A request with no root attributes cannot bind any prefix, so no alias is found.
    if (rootAttrs == null) return null;
    for (int i = 0; i < rootAttrs.size(); i++) {
      attr = (String[])rootAttrs.get(i);
      if (attr[1].equals(namespaceUrl)) {
        return attr[0].substring(attr[0].indexOf(CacheConstants.COLON) + 1);
      }
    }
    return null;
  }

  static String getOGCAlias(ArrayList attrList) {
    for (int i = 0; i < attrList.size(); i++) {
      String[] attr = (String[])attrList.get(i);

      if (attr[1].equals(CacheConstants.OGC_URL)) {
        return attr[0].substring(attr[0].indexOf(CacheConstants.COLON) + 1);
      }
    }
    return null;
  }

  public static boolean canIgnoreNode(Node node) {
    // Whitespace-only text and comment nodes are skipped so child loops see only element and
    // meaningful text content.
    if ((node.getNodeName().equals("#text")) && ((node.getNodeValue() == null) || (node.getNodeValue().trim().equals("")))) {
      return true;
    }
    // node type 8 is a comment node
    if (node.getNodeType() == 8) {
      return true;
    }
    return false;
  }

  public static ArrayList processRootAttrs(XMLElement element)
  {
    ArrayList attrList = new ArrayList();

    NamedNodeMap attributes = element.getAttributes();

    for (int i = 0; i < attributes.getLength(); i++) {
      Node attrNode = attributes.item(i);

      String[] attr = new String[2];
      attr[0] = attrNode.getNodeName();
      attr[1] = attrNode.getNodeValue();
      attrList.add(attr);
    }

    return attrList;
  }

  /**
   * Resolves the prefix against namespaces in scope at contextNode. Example: "app:Roads" with
   * xmlns:app bound to U gives U + NS_SEP + "Roads". An unprefixed name uses the default
   * namespace, or WFSConstants.NULL when none is bound.
   */
  static String getFullyQualifiedTypeName(String typeName, ArrayList nsList, WFSRequest request, Node contextNode)
  {
    String nsUrl;
    if (typeName.indexOf(":") < 0) {
      nsUrl = resolveNSValue(request.getScopedNSList(), contextNode, "xmlns");
      if (nsUrl != null) {
        return nsUrl + CacheConstants.NS_SEP + typeName;
      }

      return WFSConstants.NULL + CacheConstants.NS_SEP + typeName;
    }

    String prefix = typeName.substring(0, typeName.indexOf(":"));
    nsUrl = resolveNSValue(request.getScopedNSList(), contextNode, "xmlns:" + prefix);
    if (nsUrl != null) {
      return nsUrl + CacheConstants.NS_SEP + typeName.substring(typeName.indexOf(":") + 1);
    }

    // An unbound prefix leaves the name unchanged, still in prefix:local form.
    return typeName;
  }

	/**
	 * Only the first path step is qualified and the rest of the path is dropped.
	 * "app:Roads/app:width" resolves just "app:Roads".
	 */
	static String getFullyQualifiedPropertyName(String propertyName,
			ArrayList nsList, WFSRequest request, Node contextNode) {
		String prefix = null;
		String firstStep;
		if (propertyName.indexOf("/") < 0) {
			firstStep = propertyName;
		} else {
			firstStep = propertyName.substring(0, propertyName.indexOf("/"));
		}

		if (firstStep.indexOf(":") < 0) {
			String nsUrl = resolveNSValue(request.getScopedNSList(), contextNode,
					"xmlns");
			if (nsUrl != null) {
				return nsUrl + CacheConstants.NS_SEP + firstStep;
			}

			return WFSConstants.NULL + CacheConstants.NS_SEP + firstStep;
		}

		prefix = firstStep.substring(0, firstStep.indexOf(":"));
		String nsUrl = resolveNSValue(request.getScopedNSList(), contextNode,
				"xmlns:" + prefix);
		if (nsUrl != null) {
			return nsUrl + CacheConstants.NS_SEP
					+ firstStep.substring(firstStep.indexOf(":") + 1);
		}

		return firstStep;
	}

  static boolean isSingleType(String typeNames)
  {
    // Tokens are space-separated, so an empty or blank value counts as zero types and is not
    // single.
    StringTokenizer tokenizer = new StringTokenizer(typeNames, " ");

    int count = 0;
    while (tokenizer.hasMoreTokens()) {
      tokenizer.nextToken();
      count++;
    }
    if (count == 1) {
      return true;
    }
    return false;
  }

  static void populateQueryAttributes(WFSRequest request, Query query, NamedNodeMap attributes, ArrayList nsList, Node queryNode)
  {
    // Unknown attributes are ignored. A repeated attribute name overwrites the earlier value.
    for (int i = 0; i < attributes.getLength(); i++) {
      Node attrNode = attributes.item(i);

      if (attrNode.getNodeName().equals("handle")) {
        query.setHandle(attrNode.getNodeValue());
      }
      if (attrNode.getNodeName().equals("typeName")) {
        Node typeNode = null;
        if (isSingleType(attrNode.getNodeValue())) {
          String value = attrNode.getNodeValue();
          if ((query.getFilter() != null) && (query.getFilter().getParentNode() != null)) {
            query.getFilter().getParentNode();
          }

          if (query.getFilter() != null) {
            print("filter is NOT null");
          }
          else {
            print("filter is null");
          }

          query.setTypeName(getFullyQualifiedTypeName(value, nsList, request, queryNode));
        } else {
          // A space-separated list adds each qualified name in order. A blank list adds none.
          String value = attrNode.getNodeValue();
          StringTokenizer tokenizer = new StringTokenizer(value, " ");
          while (tokenizer.hasMoreTokens()) {
            String token = tokenizer.nextToken();
            query.addTypeName(getFullyQualifiedTypeName(token, nsList, request, typeNode));
          }
        }
      }
		if (attrNode.getNodeName().equals("featureVersion")) {
        query.setFeatureVersion(attrNode.getNodeValue());
      }
    }
  }

  static void populateLockAttributes(WFSRequest request, Lock lock, NamedNodeMap attributes, ArrayList nsList, Node lockNode)
  {
    for (int i = 0; i < attributes.getLength(); i++) {
      Node attrNode = attributes.item(i);

      if (attrNode.getNodeName().equals("handle")) {
        lock.setHandle(attrNode.getNodeValue());
      }
      if (attrNode.getNodeName().equals("typeName")) {
        if (isSingleType(attrNode.getNodeValue())) {
          lock.setTypeName(getFullyQualifiedTypeName(attrNode.getNodeValue(), nsList, request, lockNode));
        } else {
          String value = attrNode.getNodeValue();
          StringTokenizer tokenizer = new StringTokenizer(value, " ");
          while (tokenizer.hasMoreTokens()) {
            String token = tokenizer.nextToken();
            lock.addTypeName(getFullyQualifiedTypeName(token, nsList, request, lockNode));
          }
        }
      }
    }
  }

  static void populateGetFeatureAttributes(ArrayList attrList, GetFeatureRequest request) {
    for (int i = 0; i < attrList.size(); i++) {
      String[] attr = (String[])attrList.get(i);

      if (attr[0].equals("version")) {
        request.setVersion(attr[1]);
      }
      if (attr[0].equals("service")) {
        request.setService(attr[1]);
      }
      if (attr[0].equals("handle")) {
        request.setHandle(attr[1]);
      }
      if (attr[0].equals("outputFormat")) {
        request.setOutputFormat(attr[1]);
      }
      if (attr[0].equals("maxFeatures")) {
        request.setMaxFeatures(attr[1]);
      }
      if (attr[0].equals("expiry"))
        request.setExpiry(attr[1]);
    }
  }

  static void populateLockFeatureAttributes(ArrayList attrList, LockFeatureRequest request)
  {
    for (int i = 0; i < attrList.size(); i++) {
      String[] attr = (String[])attrList.get(i);

      if (attr[0].equals("version")) {
        request.setVersion(attr[1]);
      }
      if (attr[0].equals("service")) {
        request.setService(attr[1]);
      }
      if (attr[0].equals("lockAction")) {
        request.setLockAction(attr[1]);
      }
      if (attr[0].equals("expiry"))
        request.setExpiry(attr[1]);
    }
  }

  static void populateDescribeFeatureAttributes(ArrayList attrList, DescribeFeatureRequest describeRequest, WFSRequest request) throws WFSException
  {
    for (int i = 0; i < attrList.size(); i++) {
      String[] attr = (String[])attrList.get(i);

      if (attr[0].equals("version")) {
        describeRequest.setVersion(attr[1]);
      }
      if (attr[0].equals("service")) {
        describeRequest.setService(attr[1]);
      }
      if (attr[0].equals("outputFormat")) {
        describeRequest.setOutputFormat(attr[1]);

        // The format is stored before the check, so the request carries the rejected value when
        // the exception is raised.
        if (!attr[1].equals("XMLSCHEMA")) {
          throwWFSException(request, "WFS-1019", null);
        }
      }
    }
  }

  static void populateTransactionAttributes(ArrayList attrList, TransactionRequest request) {
    for (int i = 0; i < attrList.size(); i++) {
      String[] attr = (String[])attrList.get(i);

      if (attr[0].equals("version")) {
        request.setVersion(attr[1]);
      }
      if (attr[0].equals("service")) {
        request.setService(attr[1]);
      }
      if (attr[0].equals("handle")) {
        request.setHandle(attr[1]);
      }
      if (attr[0].equals("releaseAction"))
        request.setReleaseAction(attr[1]);
    }
  }

  /**
   * Order matters: typeName attributes must be read before child elements, because Filter and
   * SortBy handling branch on the type names already set.
   */
  static void populateQuery(Query query, Node queryNode, ArrayList attrList, ArrayList nsDefnList, WFSRequest request)
    throws XSLException
  {
    getWFSAlias(attrList);
    getGMLAlias(attrList);
    getOGCAlias(attrList);

    populateQueryAttributes(request, query, queryNode.getAttributes(), nsDefnList, queryNode);

    query.setQueryNode(queryNode);

    print("After populate query attributes");

    NodeList childNodes = queryNode.getChildNodes();
    for (int i = 0; i < childNodes.getLength(); i++) {
      if (!canIgnoreNode(childNodes.item(i)))
      {
        Node child = childNodes.item(i);
        print("Query Child Node name: " + child.getNodeName());
        if (((child.getNamespaceURI().equals(CacheConstants.OGC_URL)) || (child.getNamespaceURI().equals(CacheConstants.WFS_URL))) && (child.getLocalName().equals("PropertyName")))
        {
          NodeList propertyChildren = child.getChildNodes();
          for (int j = 0; j < propertyChildren.getLength(); j++) {
            if (!canIgnoreNode(propertyChildren.item(j))) {
              // Text value and PropertyName node are added together, so the two lists stay
              // index-aligned.
              query.addProperty(propertyChildren.item(j).getNodeValue());
              query.addPropertyNode(child);
            }
          }
        }
        else if ((child.getNamespaceURI().equals(CacheConstants.OGC_URL)) && (child.getLocalName().equals(CacheConstants.FILTER_TAG)))
        {
          query.setFilter(child);
          // Exactly one type uses the single-type transform. Zero, several, or no type names at
          // all use the multi-type variant.
          if ((query.getTypeNames() != null) && (query.getTypeNames().size() == 1))
          {
            transformFilterProperties(WFSConstants.QUERY_TAG, query, request, child, attrList, query.getTypeName());
          }
          else transformFilterPropertiesMT(request, child, attrList, query.getTypeNames());

        }
        else if ((child.getNamespaceURI().equals(CacheConstants.OGC_URL)) && (child.getLocalName().equals(CacheConstants.ORDER_TAG)))
        {
          populateOrderInfo(query, child, request, attrList, query.getTypeName());
        }
      }
    }if ((query.getTypeNames() != null) && (query.getTypeNames().size() == 1) && (query.getIndexInfo() == null)) {
      ArrayList indexInfo = new ArrayList();
      loadXtIdxInfo(request.getCacheManager(), query.getTypeName(), indexInfo);
      query.setIndexInfo(indexInfo);
    }
  }

  /**
   * Qualifies each SortBy property path against the feature type and records parallel lists of
   * paths, sort orders and PropertyName nodes.
   */
  static void populateOrderInfo(Query query, Node sortByNode, WFSRequest request, ArrayList attrList, String typeName)
    throws XSLException
  {
    request.getCacheManager();
    String nsUrl = CacheManager.getNsUrlSegment(typeName);
    String name = request.getCacheManager().getNameSegment(typeName);

    ArrayList nsList = request.getNSList();
    String prefix = null;
    ArrayList indexInfo = new ArrayList();
    // The list filled here is read at positions 0 and 1, so loading must leave at least two
    // entries in it.
    boolean hasIndexInfo = loadXtIdxInfo(request.getCacheManager(), typeName, indexInfo);
    query.setIndexInfo(indexInfo);
    ArrayList indexedPaths = (ArrayList)indexInfo.get(0);
    ArrayList secondIndexList = (ArrayList)indexInfo.get(1);

    for (int i = 0; i < attrList.size(); i++) {
      String[] attr = (String[])attrList.get(i);

      // Position > 0 excludes default-namespace bindings. If several prefixes bind the type's
      // namespace, the last one wins. The prefix keeps its trailing colon.
      if ((attr[1].equals(nsUrl)) && (attr[0].indexOf(":") > 0)) {
        prefix = attr[0].substring(attr[0].indexOf(":") + 1) + ":";
      }
    }

    NodeList childNodes = sortByNode.getChildNodes();
    ArrayList orderPaths = null;
    ArrayList orderVals = null;
    ArrayList orderPathNodes = null;
    for (int j = 0; j < childNodes.getLength(); j++) {
      String sortOrder = null;
      String orderPath = null;
      Node propertyNameNode = null;
      if (!canIgnoreNode(childNodes.item(j))) {
        Node sortProperty = childNodes.item(j);

        if ((sortProperty.getNamespaceURI().equals(CacheConstants.OGC_URL)) && (sortProperty.getLocalName().equals(CacheConstants.ORDERPROP_TAG)))
        {
          NodeList sortChildren = sortProperty.getChildNodes();
          for (int k = 0; k < sortChildren.getLength(); k++) {
            if (!canIgnoreNode(sortChildren.item(k))) {
              Node sortChild = sortChildren.item(k);
              if ((sortChild.getNamespaceURI().equals(CacheConstants.OGC_URL)) && (sortChild.getLocalName().equals(CacheConstants.PROPERTYNAME_TAG)))
              {
                propertyNameNode = sortChild;

                Node textNode = getFirstNonWSChildNode(sortChild);
                if (textNode.getNodeValue() != null)
                  textNode.setNodeValue(textNode.getNodeValue().trim());
                if (prefix != null) {
                  if (!hasTypePrefix(textNode.getNodeValue(), prefix + name, nsUrl, name, request.getScopedNSList(), textNode.getParentNode()))
                  {
                    // Example: prefix "app:", type "Roads", text "width" gives "app:Roads/width".
                    // The DOM text node is rewritten too, so later readers of the node see the
                    // qualified path.
                    orderPath = prefix + name + "/" + textNode.getNodeValue();
                    textNode.setNodeValue(prefix + name + "/" + textNode.getNodeValue());
                  }
                  else {
                    orderPath = textNode.getNodeValue();
                  }

                  // An index-view join is flagged only for document-based types whose
                  // namespace-expanded path appears among the indexed paths.
                  if ((request.getCacheManager().isDocBasedFeatureType(typeName)) && (hasIndexInfo))
                  {
                    String expandedPath = expandNSPath(textNode.getNodeValue(), "", nsList, request.getCacheManager(), request.getScopedNSList(), textNode.getParentNode());

                    print("expandedPath *********************************************** : " + expandedPath);
                    printArray(indexedPaths);
                    if (isIn(indexedPaths, expandedPath))
                      query.setIndexViewJoin(true);
                  }
                }
                else if ((nsUrl == null) || (nsUrl.equals(WFSConstants.NULL)))
                {
                  if (!hasTypePrefix(textNode.getNodeValue(), name))
                  {
                    // With no namespace the path becomes absolute. Example: "width" gives
                    // "/Roads/width".
                    textNode.setNodeValue("/" + name + "/" + textNode.getNodeValue());
                    orderPath = textNode.getNodeValue();
                  }
                  else {
                    orderPath = textNode.getNodeValue();
                  }

                  if ((request.getCacheManager().isDocBasedFeatureType(typeName)) && (hasIndexInfo))
                  {
                    String expandedPath = expandNSPath(textNode.getNodeValue(), "", nsList, request.getCacheManager(), request.getScopedNSList(), textNode.getParentNode());

                    print("expandedPath *********************************************** : " + expandedPath);
                    printArray(indexedPaths);
                    if (isIn(indexedPaths, expandedPath)) {
                      query.setIndexViewJoin(true);
                    }
                  }
                }
              }
              else if ((sortChild.getNamespaceURI().equals(CacheConstants.OGC_URL)) && (sortChild.getLocalName().equals(CacheConstants.SORTORDER_TAG)))
              {
                sortOrder = getFirstNonWSChildNode(sortChild).getNodeValue();
              }
            }
          }

          // A SortProperty without SortOrder defaults to ascending.
          if (sortOrder == null)
            sortOrder = "ASC";
          if (orderPaths == null)
            orderPaths = new ArrayList();
          if (orderVals == null)
            orderVals = new ArrayList();
          if (orderPathNodes == null) {
            orderPathNodes = new ArrayList();
          }
          // One entry per SortProperty in all three lists keeps them index-aligned, null entries
          // included. With no SortProperty the lists stay null.
          orderPaths.add(orderPath);
          orderVals.add(sortOrder);
          orderPathNodes.add(propertyNameNode);
        }
      }
    }
    query.setOrderPaths(orderPaths);
    query.setOrderVals(orderVals);
    query.setOrderPathNodes(orderPathNodes);
  }

  /**
   * Same flow as populateQuery without PropertyName and SortBy handling, so index info is loaded
   * only for a single type.
   */
  static void populateLock(Lock lock, Node lockNode, ArrayList attrList, ArrayList nsDefnList, WFSRequest request)
    throws XSLException
  {
    getWFSAlias(attrList);
    getGMLAlias(attrList);
    getOGCAlias(attrList);

    populateLockAttributes(request, lock, lockNode.getAttributes(), nsDefnList, lockNode);

    print("After populate query attributes");

    NodeList childNodes = lockNode.getChildNodes();
    for (int i = 0; i < childNodes.getLength(); i++) {
      if (!canIgnoreNode(childNodes.item(i)))
      {
        Node child = childNodes.item(i);
        print("Lock Child Node name: " + child.getNodeName());
        if ((child.getNamespaceURI().equals(CacheConstants.OGC_URL)) && (child.getLocalName().equals(CacheConstants.FILTER_TAG)))
        {
          lock.setFilter(child);
          if ((lock.getTypeNames() != null) && (lock.getTypeNames().size() == 1))
          {
            transformFilterProperties(WFSConstants.LOCK_TAG, lock, request, child, attrList, lock.getTypeName());
          }
          else transformFilterPropertiesMT(request, child, attrList, lock.getTypeNames());

        }

      }

    }

    if ((lock.getTypeNames() != null) && (lock.getTypeNames().size() == 1) && (lock.getIndexInfo() == null)) {
      ArrayList indexInfo = new ArrayList();
      loadXtIdxInfo(request.getCacheManager(), lock.getTypeName(), indexInfo);
      lock.setIndexInfo(indexInfo);
    }
  }

  /**
   * Builds {prefix, url} pairs from root attributes. Names matching XMLNS or XSI keep the text
   * after the first colon. Other names containing "xmlns" are stored under "xmlns".
   * targetNamespace is kept under its own name, and all other attributes are skipped.
   */
  static ArrayList populateNameSpaceDefnList(ArrayList attrList)
  {
    ArrayList nsDefns = new ArrayList();
    boolean hasWFS = false;
    boolean hasGML = false;
    String[] nsDefn = null;

    for (int i = 0; i < attrList.size(); i++) {
      String[] attr = (String[])attrList.get(i);

      if (attr[0].indexOf(CacheConstants.XMLNS) > -1) {
        nsDefn = new String[2];
        nsDefn[0] = attr[0].substring(attr[0].indexOf(CacheConstants.COLON) + 1);
        nsDefn[1] = attr[1];
        // Only these two branches track WFS and GML. A default "xmlns" binding to either URL still
        // triggers the fallback entries below.
        if (nsDefn[1].equals(CacheConstants.WFS_URL))
          hasWFS = true;
        if (nsDefn[1].equals(CacheConstants.GML_URL)) {
          hasGML = true;
        }
        nsDefns.add(nsDefn);
      }
		else if (attr[0].indexOf(CacheConstants.XSI) > -1) {
        nsDefn = new String[2];
        nsDefn[0] = attr[0].substring(attr[0].indexOf(CacheConstants.COLON) + 1);
        nsDefn[1] = attr[1];
        if (nsDefn[1].equals(CacheConstants.WFS_URL))
          hasWFS = true;
        if (nsDefn[1].equals(CacheConstants.GML_URL)) {
          hasGML = true;
        }
        nsDefns.add(nsDefn);
      }
		else if (attr[0].indexOf("xmlns") > -1) {
        nsDefn = new String[2];
        nsDefn[0] = "xmlns";
        nsDefn[1] = attr[1];
        nsDefns.add(nsDefn);
      } else {
        if (attr[0].indexOf("targetNamespace") <= -1)
          continue;
        nsDefn = new String[2];
        nsDefn[0] = "targetNamespace";
        nsDefn[1] = attr[1];
        nsDefns.add(nsDefn);
      }
    }

    // The returned list always holds an entry for the WFS and GML URLs, added with the standard
    // aliases when the request did not bind them.
    if (!hasWFS) {
      nsDefn = new String[2];
      nsDefn[0] = CacheConstants.WFS_ALIAS; nsDefn[1] = CacheConstants.WFS_URL;
      nsDefns.add(nsDefn);
    }

    if (!hasGML) {
      nsDefn = new String[2];
      nsDefn[0] = CacheConstants.GML_ALIAS; nsDefn[1] = CacheConstants.GML_URL;
      nsDefns.add(nsDefn);
    }

    return nsDefns;
  }

  static void printArrayList(ArrayList attrList) {
    for (int i = 0; i < attrList.size(); i++) {
      String[] attr = (String[])attrList.get(i);

      print("item[0] = " + attr[0]);
      print("item[1] = " + attr[1]);
    }
  }

  /**
   * Compares String lists position by position. A null item on either side matches anything. Both
   * lists null or both empty count as equal, one null as unequal. Non-String items fail the cast.
   */
  static boolean arrEqual(ArrayList first, ArrayList second) { if ((first == null) && (second == null))
      return true;
    if ((first == null) || (second == null))
      return false;
    if ((first.size() == 0) && (second.size() == 0))
      return true;
    if (first.size() != second.size())
      return false;
    for (int i = 0; i < first.size(); i++) {
      String firstItem = (String)first.get(i);
      String secondItem = (String)second.get(i);

      if ((firstItem != null) && (secondItem != null) && 
        (!firstItem.equals(secondItem)))
        return false; 
    }
    return true;
  }

  

  /**
   * Checks the version and handle attributes of the root element. If an attribute repeats, its
   * last value wins. On failure the handle, if given, is passed with WFS-1017 so the error can
   * name the request.
   */
  static void checkVersion(ArrayList rootAttrs, XMLElement xb) 
                                        throws WFSException {
    // traverse rootAttrs for wfs:handle and wfs:version
    // arraylist entry = {nodename, nodevalue, ...}
    String version = null;
    String handle = null;
    String rootName = xb.getLocalName();
    for (int i = 0; i < rootAttrs.size(); i++) {
      String[] entry = (String[])rootAttrs.get(i);
      if (entry[0].equals("version")) {
        version = entry[1];
      }
      if (entry[0].equals("handle")) {
        handle = entry[1];
      }
    }
    // GetCapabilities may omit the version; all other requests need 1.0.0
    if (!rootName.equals(WFSConstants.GETCAPABILITIES_TAG) &&
       (version == null || !version.equals("1.0.0"))) {
      throwWFSException(handle, "WFS-1017", null);
    }
    if (rootName.equals(WFSConstants.GETCAPABILITIES_TAG) && 
        (version != null && !version.equals("1.0.0"))) {
      throwWFSException(handle, "WFS-1017", null);
    }
  }

  //  Handles the parsing of the input request and the containment
  //  of objects into the appropriate request object.
  public static void 
  processInput(XMLElement xb, 
               CacheManager cm, 
               Connection conn, 
               WFSRequest req,
               WFSResult res) 
   throws WFSException
  {
     // The cache manager is set before the null check, so a null root still leaves it on the
     // request.
     req.setCacheManager(cm);
     String alias;
     NodeList nlist;
     XMLElement nsResolver;
     int i = 0;
     try
       {
         String gmlalias = null;
         String wfsalias = null;
         // A null root returns without a type or request object being set.
         if (xb == null)
           return;
         nsResolver=getNSResolver();
         ArrayList rootAttrs = processRootAttrs(xb);

         Hashtable scopedNSList = new Hashtable();
         extractNS(xb, scopedNSList, req);

         // The version is checked only after the scoped namespaces are recorded on the request, so
         // those are in place even when the check fails.
         checkVersion(rootAttrs, xb);
         
         print("Printing root Attrs");
         printArrayList(rootAttrs);

         wfsalias = getWFSAlias(rootAttrs);
         gmlalias = getGMLAlias(rootAttrs);
         alias = getOGCAlias(rootAttrs);

         print("wfs alias : " + wfsalias);
         print("gml alias : " + gmlalias);
         print("ogc alias : " + alias);
         
         ArrayList nsList = populateNameSpaceDefnList(rootAttrs);
         print("Printing nsList");
         printArrayList(nsList);

         // Every root other than GetFeature and GetFeatureWithLock is handled inside this block,
         // and each branch returns. An unrecognised root name reaches the return below with no
         // type or request set and no error.
         if (!xb.getLocalName().equals(WFSConstants.GETFEATURE_TAG) &&
            !xb.getLocalName().equals(WFSConstants.GETFEATUREWITHLOCK_TAG)) {
            if (xb.getLocalName().equals("DescribeFeatureType"))
              {
                // Request type codes: 1 GetFeature, 2 GetFeatureWithLock, 3 GetCapabilities, 4
                // DescribeFeatureType, 5 LockFeature, 6 Transaction.
                req.setType(4);
                DescribeFeatureRequest dfreq = new DescribeFeatureRequest();
                dfreq.setNSList(nsList);
                dfreq.setScopedNSList(scopedNSList);
                // The request is attached before its attributes are populated. The helper receives
                // req as well, so it can see the attached request.
                req.setRequest(dfreq);
                populateDescribeFeatureAttributes(rootAttrs, dfreq, req);

                // The literal prefix "wfs" is resolved through nsResolver, not through the
                // request's own wfsalias. A document that binds WFS to another prefix can still
                // match.
                nlist =xb.selectNodes("wfs"+CacheConstants.COLON+
                                            WFSConstants.TYPENAME_TAG, 
                                            nsResolver);
                // With no TypeName elements, every feature type in the metadata table is
                // described. Each entry is namespace URL + NS_SEP + trimmed name. Each namespace
                // URL enters the target list only once.
                if (nlist == null || nlist.getLength() == 0) {
                  // go to Oracle metadata to get typename and target namespace
                      OraclePreparedStatement fs = null;
                      ResultSet feat_set = null;
                      try {
                          fs = (OraclePreparedStatement) conn.prepareStatement ( 
" select t.NAMESPACEURL, t.FEATUREDESC.extract('/wfs:FeatureType/wfs:Name/text()', 'xmlns:wfs=\"http://www.opengis.net/wfs\"').getStringVal() " +
"from MDSYS.WFS_FeatureType$ t ");
               logger.finest(
 " select t.NAMESPACEURL, t.FEATUREDESC.extract('/wfs:FeatureType/wfs:Name/text()', 'xmlns:wfs=\"http://www.opengis.net/wfs\"').getStringVal() " +
"from MDSYS.WFS_FeatureType$ t ");
                          feat_set = fs.executeQuery();
                          ArrayList ls = new ArrayList();
                          ArrayList targetls = new ArrayList();                         
                          ArrayList tnsList = new ArrayList();
                          while (feat_set.next()) {
                                ls.add(feat_set.getString(1)+CacheConstants.NS_SEP+
                                       trimNS(feat_set.getString(2)));
                                tnsList.add(null);
                                if (isNotIn(feat_set.getString(1), targetls))
                                    targetls.add(feat_set.getString(1));
                          }
                          dfreq.setTypeNames(ls);
                          dfreq.setTargetNsList(targetls);
                      }
                      finally
                      {
                          // The result set is closed before its statement, even when the query
                          // throws. A SQLException still reaches the WFS-1020 handler.
                          if (feat_set != null) feat_set.close();
                          if (fs != null) fs.close();
                       }
                    // This path returns without calling setTypeNameNodes.
                    return;

               
                }  // end if no typename nodes
                ArrayList tnsList = new ArrayList();
                // Each non-ignorable text child of a TypeName adds one type name and appends its
                // TypeName element. This keeps the node list parallel to the names.
                for (i = 0; i < nlist.getLength(); i++) {
                    Node nd = nlist.item(i);
                    NodeList clist = nd.getChildNodes();
                    for (int j = 0; j < clist.getLength(); j++) {
                        Node node = clist.item(j);
                        if (!canIgnoreNode(node) && 
                            node.getNodeType() == Node.TEXT_NODE) {
                            dfreq.addTypeName(getFullyQualifiedTypeName(
                               node.getNodeValue().trim(), nsList, req,
                               node.getParentNode()), cm);
                            tnsList.add(nd);   
                        }
                    }
                }
                dfreq.setTypeNameNodes(tnsList);
                return;
              } // end if == DescribeFeatureType

            if (xb.getLocalName().equals("GetCapabilities"))
              {
                req.setType(3);
                GetCapabilitiesRequest gcr= new GetCapabilitiesRequest();
                gcr.setNSList(nsList);
                gcr.setScopedNSList(scopedNSList);
                            
                populateGetCapabilitiesAttributes(rootAttrs, gcr);
                req.setRequest(gcr);
                return;
              } 

            if (xb.getLocalName().equals("LockFeature"))
              {
                req.setType(5);
                print("Inside LockFeature");

                LockFeatureRequest lfreq= new LockFeatureRequest();
                lfreq.setNSList(nsList);
                lfreq.setScopedNSList(scopedNSList);
                lfreq.setRootAttrs(rootAttrs);
                req.setRequest(lfreq);
                populateLockFeatureAttributes(rootAttrs, lfreq);

                print( WFSConstants.PATH_SEP + wfsalias + 
                       CacheConstants.COLON + WFSConstants.LOCKFEATURE_TAG +
                       WFSConstants.PATH_SEP + wfsalias + CacheConstants.COLON 
                       + WFSConstants.LOCK_TAG);
           
              
                nlist = xb.selectNodes("wfs" + CacheConstants.COLON + 
                                              WFSConstants.LOCK_TAG, 
                                              nsResolver);
                
                print("Lock size: " + nlist.getLength());

                 
                // Each wfs:Lock becomes one Lock, in document order.
                for (i = 0; i < nlist.getLength(); i++) {
                    Lock lk = new Lock();
                    populateLock(lk, nlist.item(i), rootAttrs, nsList, req); 
                    lfreq.addLock(lk);
                }
                return;
              }

            if (xb.getLocalName().equals("Transaction"))
              {
                req.setType(6);
                // i is reused here as the operation counter. It is incremented once for each
                // Insert, Update, Delete or unknown element, and never for LockId.
                i = 0;
                TransactionRequest txreq= new TransactionRequest();
                req.setRequest(txreq);
                txreq.setNSList(nsList);
                txreq.setScopedNSList(scopedNSList);
                // The root attributes are kept so the handle of the Transaction and of each result
                // can be reported.
                txreq.setRootAttrs(rootAttrs); // for wfs:handle Transaction
                                               // wfs:handle  InsertResult
                                               // wfs:handle  UpdateResult
                                               // wfs:handle  DeleteResult
                populateTransactionAttributes(rootAttrs, txreq);
                NodeList clist = xb.getChildNodes();
                for (int j = 0; j < clist.getLength(); j++) {
                   Node cnode = clist.item(j);
                   if (!canIgnoreNode(cnode))
                   {
                     if (cnode.getLocalName().equals("LockId")) 
                       {
                         NodeList clist2 = cnode.getChildNodes();
                         String lockid = null;
  
                         for (int k = 0; k < clist2.getLength(); k++) 
                           {
                             // setLockId runs once per child. The final lock id is therefore the
                             // value of the last non-ignorable child, or null if all children are
                             // ignorable. An empty LockId never calls it.
                             if (!canIgnoreNode(clist2.item(k))) {
                                 lockid = clist2.item(k).getNodeValue();
                             }
  
                             txreq.setLockId(lockid);
                           }
                       }
                     else if (cnode.getLocalName().equals("Insert")) 
                       { 
                         ++i;
                         InsertRequest irt = new InsertRequest();

                         NamedNodeMap attrmap = cnode.getAttributes();
                         for (int k = 0; k < attrmap.getLength(); k++) {
                             Node attrnd = attrmap.item(k);
                             if (attrnd.getNodeName().equals("handle"))
                                irt.setHandle(attrnd.getNodeValue());
                         }  // end for handle
                           printArrayList(nsList);
                         // The feature-members form is checked first and keeps every non-ignorable
                         // child. A wfs:FeatureCollection may hold only one, and a second fails
                         // with WFS-1009. Any other content gets type -1 and no content.
                         if (isFeatureMembersList(cnode, nsList, req)) { 
                            irt.setInsertContentType(
                                          WFSConstants.GML_FEATURE);
                            NodeList gmlist = cnode.getChildNodes();
                            for (int k = 0; k < gmlist.getLength(); k++) 
                              {
                                 if (!canIgnoreNode(gmlist.item(k)))
                                      irt.addContent(gmlist.item(k));
                              }
                         }
                         else if (isWfsFeatureCollection(cnode, nsList, req)) {
                            irt.setInsertContentType(WFSConstants.WFS_FEATURECOLLECTION);
                            NodeList gmlist = cnode.getChildNodes();
                            int gcount = 0;
                            for (int k = 0; k < gmlist.getLength(); k++) 
                              {
                                if (!canIgnoreNode(gmlist.item(k))) {
                                    ++gcount;
                                    if (gcount > 1)
                                       // only one feature at this time
                                       throwWFSException(req, "WFS-1009", null);
                                    irt.addContent(gmlist.item(k));
                                }
                              }
                         }
                         else 
                            irt.setInsertContentType(-1);	
                         txreq.addInsertOperation(irt);
                       }
                     else if (cnode.getLocalName().equals("Update"))
                       { 
                         ++i;
                         UpdateRequest upt = new UpdateRequest();
                         NamedNodeMap attrmap = cnode.getAttributes();
                         for (int k = 0; k < attrmap.getLength(); k++) {
                             Node attrnd = attrmap.item(k);
                             if (attrnd.getNodeName().equals("handle"))
                                upt.setHandle(attrnd.getNodeValue());
                             if (attrnd.getNodeName().equals("typeName")) {
                               // A typeName attribute holding one name goes to setTypeName. A
                               // space-separated list goes to addTypeName, one entry per token.
                               // Either way each name is qualified against this element's
                               // prefixes, then split into its namespace URL and local name.
                               if (isSingleType(attrnd.getNodeValue())) {
                                  String tname = attrnd.getNodeValue();
                                  String fulltname = getFullyQualifiedTypeName(
                                              tname, nsList, req, cnode);
                                  String tnamespace = req.getCacheManager().
                                    getNsUrlSegment(fulltname);
                                  upt.setTypeName(req.getCacheManager().
                                     getNameSegment(fulltname));
                                  upt.setTypeNameNSURL(tnamespace);
                               }
                               else {
                                  String tname = attrnd.getNodeValue();
                                  StringTokenizer st = new StringTokenizer(
                                    tname, " ");
                                  while (st.hasMoreTokens()) {
                                      tname = st.nextToken();
                                      String fulltname = 
                                             getFullyQualifiedTypeName(
                                            tname, nsList, req, cnode);
                                      String tnamespace = 
                                         req.getCacheManager().
                                         getNsUrlSegment(fulltname);
                                      upt.addTypeName(req.getCacheManager().
                                         getNameSegment(fulltname));
                                      upt.addTypeNameNSURL(tnamespace);
                                  }

                               }
                            }
                         }  // end for typeName
                         NodeList gmlist = cnode.getChildNodes();
                         for (int k = 0; k < gmlist.getLength(); k++) 
                           {
                              if (!canIgnoreNode(gmlist.item(k)))
                                 {
                                    String childName = gmlist.item(k).getLocalName();
                                    String childNS = gmlist.item(k).getNamespaceURI();
                                    print(" UPDATE ChildNode NS : " + childNS + " ChildNode Name : " + childName); 
                                    if (childName.equals("Property") && childNS.equals(CacheConstants.WFS_URL)) {
                                       NodeList gmlpropnodes = gmlist.item(k).getChildNodes();
                                       // One {property name, value node} pair is built per
                                       // wfs:Property and added once after its children are read.
                                       // The Value branch uses gmlinfo[0] and propNode, so a Value
                                       // that comes before its Name is resolved with both still
                                       // null.
                                       Object gmlinfo[] = { null, null };
                                       Node propNode = null;
                                       for (int l = 0; l < gmlpropnodes.getLength(); l++)
                                         {
                                           if (!canIgnoreNode(gmlpropnodes.item(l)))
                                             {
                                               String loc_prop_name = gmlpropnodes.item(l).getLocalName();
                                               String loc_prop_name_ns = gmlpropnodes.item(l).getNamespaceURI();
                                               if (loc_prop_name.equals("Name") && loc_prop_name_ns.equals(CacheConstants.WFS_URL)) {
                                                  propNode = gmlpropnodes.item(l);
                                                  // transform update Node
                                                  transformUpdateSetNode(propNode, upt.getTypeNameNSURL(), upt.getTypeName(), req);
                                                  // The name text is read only after
                                                  // transformUpdateSetNode has run on the same Name
                                                  // node. Keep this order.
                                                  gmlinfo[0] = getFirstNonWSChildNode(gmlpropnodes.item(l)).getNodeValue(); 
                                                  upt.addPropertyNode(gmlpropnodes.item(l));
                                                  print(" PropertyName : " + gmlinfo[0]);
                                                  // The property is looked up under the key namespace
                                                  // URL + NS_SEP + type name, built from the typeName
                                                  // attribute. Because of this, the attribute loop
                                                  // must stay ahead of the child loop.
                                                  if (isSpatialCollectionProperty(getFirstNonWSChildNode(gmlpropnodes.item(l)), req.getCacheManager(), rootAttrs, req.getScopedNSList(), upt.getTypeNameNSURL()+CacheConstants.NS_SEP+upt.getTypeName())) {
                                                       processSpatialCollectionProperty(getFirstNonWSChildNode(gmlpropnodes.item(l)), req, WFSConstants.UPDATE_TAG, upt, rootAttrs, upt.getTypeNameNSURL()+CacheConstants.NS_SEP+upt.getTypeName(), true);  }
                                               
                                               }
                                               else if (loc_prop_name.equals("Value") && loc_prop_name_ns.equals(CacheConstants.WFS_URL)) {
                                                  gmlinfo[1] = null;
                                                  gmlinfo[1] = getUpdateValNode((String)gmlinfo[0], propNode, gmlpropnodes.item(l), req);
                                                  if (gmlinfo[1] != null)
                                                      print(" PropertyValue : " + getFirstNonWSChildNode((Node)gmlinfo[1]).getNodeValue());
                                                 

                                               }

                                              }
                                         }  // end for gmlpropNodes

                                      upt.addProperty(gmlinfo);
                                    }  // end if Property
                                    else if (childName.equals("Filter") && childNS.equals(CacheConstants.OGC_URL)) {
                                      upt.setFilter(gmlist.item(k));
                                      // The single-type filter transform is used only when exactly
                                      // one type name is known. Otherwise the filter goes through
                                      // the multi-type variant with the parallel lists of
                                      // namespace URLs and names.
                                      if (upt.getTypeName() != null && upt.getTypeNames().size() == 1) // SINGLE QUERY
                                          transformFilterProperties(
                                                 WFSConstants.UPDATE_TAG,
                                                 upt, req, gmlist.item(k), rootAttrs, upt.getTypeNameNSURL()+CacheConstants.NS_SEP+upt.getTypeName());
                                      else
                                         transformFilterPropertiesMT(req, gmlist.item(k), rootAttrs, upt.getTypeNameNSURLs(), upt.getTypeNames());
                                    }

                                 }  // end Property, Filter
                           }  // end for child nodes
                         // Index info is loaded only for a single-type operation, and only when
                         // none is set yet.
                         if (upt.getTypeName() != null && upt.getTypeNames().size() == 1) { // SINGLE QUERY
                            if (upt.getIndexInfo() == null) {
                              ArrayList indexInfo = new ArrayList();
                              loadXtIdxInfo(req.getCacheManager(), 
                                            upt.getTypeNameNSURL()+
                                              CacheConstants.NS_SEP +
                                            upt.getTypeName(), indexInfo);
                              upt.setIndexInfo(indexInfo);
                            }
                         }
                         txreq.addUpdateOperation(upt);
                       }  // endif Update
                     else if (cnode.getLocalName().equals("Delete"))
                       { 
                         ++i;
                         DeleteRequest dlt = new DeleteRequest();
                         NamedNodeMap attrmap = cnode.getAttributes();
                         for (int k = 0; k < attrmap.getLength(); k++) {
                             Node attrnd = attrmap.item(k);
                             if (attrnd.getNodeName().equals("handle"))
                                dlt.setHandle(attrnd.getNodeValue());
                             if (attrnd.getNodeName().equals("typeName")) {
                                if (isSingleType(attrnd.getNodeValue())) {
                                  String tname = attrnd.getNodeValue();
                                  String fulltname = getFullyQualifiedTypeName(
                                       tname, nsList, req, cnode);
                                  String tnamespace = req.getCacheManager().
                                    getNsUrlSegment(fulltname);
                                  dlt.setTypeName(req.getCacheManager().
                                     getNameSegment(fulltname));
                                  dlt.setTypeNameNSURL(tnamespace);
                                 }
                               else
                                {
                                  String tname = attrnd.getNodeValue();
                                  StringTokenizer st = new StringTokenizer(
                                          tname, " ");
                                  while (st.hasMoreTokens()) {
                                      tname =  st.nextToken();
                                      String fulltname = 
                                              getFullyQualifiedTypeName(
                                              tname, nsList, req, cnode);
                                      String tnamespace = 
                                              req.getCacheManager().
                                               getNsUrlSegment(fulltname);
                                      dlt.addTypeName(req.getCacheManager().
                                              getNameSegment(fulltname));
                                      dlt.addTypeNameNSURL(tnamespace);
                                    }
                                 }
                            
                   
                             }
                         }  // end for typeName
                         NodeList gmlist = cnode.getChildNodes();
                         for (int k = 0; k < gmlist.getLength(); k++) 
                              {
                                 if (!canIgnoreNode(gmlist.item(k)))
                                    {
                                      String childName = gmlist.item(k).getLocalName();
                                      String childNS = gmlist.item(k).getNamespaceURI();
                                      if (childName.equals("Filter") && childNS.equals(CacheConstants.OGC_URL)) {
                                         dlt.setFilter(gmlist.item(k));
                                         if (dlt.getTypeName() != null && dlt.getTypeNames().size() == 1) // SINGLE QUERY
                                           transformFilterProperties(
                                              WFSConstants.DELETE_TAG, 
                                              dlt, req, gmlist.item(k), rootAttrs, dlt.getTypeNameNSURL()+CacheConstants.NS_SEP+dlt.getTypeName());
                                          else
                                           transformFilterPropertiesMT(req, gmlist.item(k), rootAttrs, dlt.getTypeNameNSURLs(), dlt.getTypeNames());
                                       }
                                    }  // end Filter
                              }  // end for child nodes
                         // Index info is loaded only for a single-type delete, and only when none
                         // is set yet.
                         if (dlt.getTypeName() != null && dlt.getTypeNames().size() == 1) { // SINGLE QUERY
                              if (dlt.getIndexInfo() == null) {
                                ArrayList indexInfo = new ArrayList();	
                                loadXtIdxInfo(req.getCacheManager(), 
                                              dlt.getTypeNameNSURL()+
                                                CacheConstants.NS_SEP +
                                              dlt.getTypeName(), indexInfo);
                                dlt.setIndexInfo(indexInfo);
                              }
                         }
                         txreq.addDeleteOperation(dlt);
                       }
		     else {
                         // An unknown operation ends parsing at once. Operations parsed so far are
                         // dropped, the response is marked failed with this operation's handle as
                         // the locator, and later children are never read.
                         ++i;
                         // operation name is invalid
                         String handle = null;
                         NamedNodeMap attrmap = cnode.getAttributes();
                         for (int k = 0; k < attrmap.getLength(); k++)
                           {
                             Node attrnd = attrmap.item(k);
                             if (attrnd.getNodeName().equals("handle"))
                                handle = attrnd.getNodeValue();
                           }
                         TransactionResponse txresp = new TransactionResponse();

                          txresp.setStatusSuccess(false);
                          txresp.setErrorLocator(handle);
                          txresp.setHandle(txreq.getHandle());
                          txreq.setOperations(null);
                          res.setResult(txresp);
                          res.setType(6);
                          // The count includes the rejected operation, because i was incremented
                          // for it.
                          txreq.setOpCount(i);
                          return;

                       }

                   }   // if cnode != ignore
                }   // end for loop clist
                  
                txreq.setOpCount(i);
              }   // if Transaction
            return ;
          } // not getFeature
        // GetFeature is the default and is raised to type 2 with the lock option for
        // GetFeatureWithLock.
        req.setType(1);

        print("Inside GetFeature");
        GetFeatureRequest gfreq= new GetFeatureRequest();
        if (xb.getLocalName().equals(
            WFSConstants.GETFEATUREWITHLOCK_TAG)) {
          req.setType(2);
          gfreq.setLockOption(true);
        }
        gfreq.setNSList(nsList);
        gfreq.setScopedNSList(scopedNSList);
        gfreq.setRootAttrs(rootAttrs);
        req.setRequest(gfreq);
        populateGetFeatureAttributes(rootAttrs, gfreq);

        print( WFSConstants.PATH_SEP + wfsalias + CacheConstants.COLON + 
               WFSConstants.GETFEATURE_TAG +
               WFSConstants.PATH_SEP + wfsalias + CacheConstants.COLON +
               WFSConstants.QUERY_TAG);
      
        nlist = xb.selectNodes("wfs" + CacheConstants.COLON + WFSConstants.QUERY_TAG, nsResolver);

        print("Query size: " + nlist.getLength());
        // Each wfs:Query becomes one Query, in document order, and each is resolved against the
        // root namespace list.
        for (i = 0; i < nlist.getLength(); i++) {
          Query q = new Query();
          populateQuery(q, nlist.item(i), rootAttrs, nsList, req);
          gfreq.addQuery(q);
        }
      }
      
     
     catch (XSLException e)    {
          print("Parser Exception: " + e.getMessage());
          throwWFSException(req, "WFS-1006", e);
     }
     catch (SQLException e) {
         print("Parser Exception: " + e.getMessage());
          throwWFSException(req, "WFS-1020", e);
     }
     catch (WFSException e) {
        throw e;
     }
     catch (RuntimeException e) {
        // Unchecked failures during parsing, such as a missing child node, are reported as
        // WFS-1035.
        throwWFSException(req, "WFS-1035", e);
     }
     catch (Exception e) {
        throwWFSException(req, "WFS-1036", e);
     }

     

  }   


	
/**
 * Keyed by error code; values are message strings.
 */
static Hashtable exceptionMessageBundle = new Hashtable();// contains exception codes and messages
	
/*
* Makes sure the content of an update value node is wrapped in an element named after the
* last step of the given xPath.
* 1) A text or attribute value is returned unchanged.
* 2) If the first child already matches the last step of the xPath, the node is returned unchanged.
* 3) Otherwise the first child is moved into a new element named after the last step of the xPath.
*/
static Node getUpdateValNode(String xPath, Node featureRootNode, Node updateValNode, WFSRequest request){
	Node tempNode = getFirstNonWSChildNode(updateValNode);
	// A value node with no non-whitespace child yields null rather than the node.
	if(tempNode == null)
		return null;
	else if(tempNode.getNodeType()==Node.TEXT_NODE || tempNode.getNodeType() == Node.ATTRIBUTE_NODE)//Must be an simple atomic update
		return updateValNode;
	else{//Must be a complex type update
		String tempNodeName = tempNode.getLocalName();
		String tempNodeNSURL = tempNode.getNamespaceURI();
		StringTokenizer st = new StringTokenizer(xPath,"/");
		String lastToken = null;
		while(st.hasMoreTokens())
			lastToken = st.nextToken();
		String xPathNSPrefix = null;
		String xPathNodeName = "";
		if(lastToken != null){
			// The last step is split into prefix and local name, and any predicate is dropped. For
			// example, "a:b[2]" gives prefix "a" and name "b". An empty or all-slash xPath leaves
			// the name "" and the prefix null.
			if(lastToken.indexOf(":") < 0 ){
				//The xPath has no ns prefix
				//That means it should be in default namespace. 
				//So, the node should also belong to the default NS
				xPathNSPrefix = WFSConstants.NULL;
				xPathNodeName = lastToken;
				if(xPathNodeName.indexOf("[")> -1)
					xPathNodeName = xPathNodeName.substring(0,xPathNodeName.indexOf("["));
			}else{
				xPathNSPrefix = lastToken.substring(0,lastToken.indexOf(":"));
				xPathNodeName = lastToken.substring(lastToken.indexOf(":")+1);	
				if(xPathNodeName.indexOf("[")>-1)
					xPathNodeName = xPathNodeName.substring(0,xPathNodeName.indexOf("["));
			}
		}
		//tempNode might have a namespace prefix in the XML mapped to some namespace (say A)
		//the xPath could be using a different prefix mapped to the same namespace (A)
		//So, compare namespace URIs
		String fullxPathNS = null;
		if(xPathNSPrefix!=null && !xPathNSPrefix.equals(WFSConstants.NULL)){
				
			// The prefix is resolved to a URI, because the value may use a different prefix for
			// the same namespace.
			fullxPathNS = resolveNSValue(request.getScopedNSList(),featureRootNode,"xmlns:"+xPathNSPrefix);
		}
		if(tempNodeNSURL!=null){
			if(tempNodeName.equals(xPathNodeName) && tempNodeNSURL.equals(fullxPathNS)){
				//The value already has the expected element.
				//So, nothing needs to be done to node here.
				return updateValNode;
			}else{
				//There is a mismatch between the first element and what is expected.
				//The child of the value node is therefore put inside a new xPathNodeName element.
				Node childNode = getFirstNonWSChildNode(updateValNode);
				// The child is detached before it is appended under the new element, so it moves
				// rather than appears twice. Only the first non-whitespace child is wrapped; any
				// later children stay where they are.
				updateValNode.removeChild(childNode);
				Element newElement = null;
				XMLDocument doc = (XMLDocument)updateValNode.getOwnerDocument();
				// If the prefix did not resolve, the wrapper is created without a namespace.
				if(fullxPathNS!=null)
					newElement = doc.createElementNS(fullxPathNS,xPathNSPrefix+":"+xPathNodeName);
				else
					newElement = doc.createElement(xPathNodeName);
				newElement.appendChild(childNode);
				updateValNode.appendChild(newElement);
				return updateValNode;
			}
		}else{
			// Without a namespace on the value, only local names are compared.
			if(tempNodeName.equals(xPathNodeName)){
				//element name matches with that expected from the xPath
				return updateValNode;
			}else{
				//There is no namespace. So, only the local name of the tempNode differs from the 
				//local name of the XPath.
				//The child of the value node is therefore put inside a new xPathNodeName element.
				Element newElement = ((XMLDocument)updateValNode.getOwnerDocument()).createElement(xPathNodeName);
				Node childNode = getFirstNonWSChildNode(updateValNode);
				updateValNode.removeChild(childNode);
				newElement.appendChild(childNode);
				updateValNode.appendChild(newElement);
				return updateValNode;
			}
		}
	}
}

/*
* Returns true if the value is not one of the strings in the list.
* A null list counts as not containing the value.
*/
static boolean isNotIn(String value, ArrayList list){
	if(list == null )
		return true;
	for(int i = 0; i < list.size(); i++){
		if(value.equals((String)list.get(i)))
			return false;
	}
	return true;
}	
	
static boolean isNotIn(String attr, Hashtable contents){
	if(contents == null)
		return true;
	if(attr == null)
		return true;
	// Keys are looked up trimmed. A null list or null name counts as not contained.
	if(contents.get(attr.trim()) == null)
		return true;
	return false;
}
static boolean isFeatureMembersList(Node node, ArrayList nsList, WFSRequest request){
	NodeList children = node.getChildNodes();
	request.getScopedNSList();
	for(int i = 0; i < children.getLength(); i++){
		if(canIgnoreNode(children.item(i)))
			continue;
		String fullPropertyName = children.item(i).getNamespaceURI();
		// The first non-ignorable child without a namespace makes the node count as a members
		// list.
		if(fullPropertyName == null)
			return true;
		if(fullPropertyName.equals(CacheConstants.WFS_URL) && children.item(i).getLocalName().equals("FeatureCollection")){
			return false;
		}else if(fullPropertyName.equals(CacheConstants.GML_URL) && children.item(i).getLocalName().equals("_FeatureCollection"))
			return false;
		else if(request.getCacheManager().isFeatureCollection(fullPropertyName+CacheConstants.NS_SEP+children.item(i).getLocalName()))
			return false;
	}
	// True when no child is a wfs, gml or cached feature collection.
	return true;
		
}
	static String lookupNSURI(String nsPrefix, ArrayList nsList){
	// Each entry is a String[] of {prefix, URI}. The first entry whose prefix matches wins.
	for(int i = 0; i < nsList.size(); i++){
		String[] item = (String[])nsList.get(i);
		print(" In lookupNSURI item[0] : " + item[0] + " item[1] : " + item[1]);
		if(item[0].equals(nsPrefix))
			return item[1];
	}
	return null;	
	}
	
/* Determines if a given xml node has <wfs:FeatureCollection> or a known feature collection type as one of its children.
 * 
 */
static boolean isWfsFeatureCollection(Node node, ArrayList nsList, WFSRequest request){
	NodeList children = node.getChildNodes();
	for(int i = 0; i < children.getLength(); i++){
		if(canIgnoreNode(children.item(i)))
			continue;
		// A non-ignorable child without a namespace ends the search immediately, even if a later
		// child is a feature collection.
		boolean b = children.item(i).getNamespaceURI()==null;
		if(b)
			return false;
		if((children.item(i).getNamespaceURI().equals(CacheConstants.WFS_URL) && children.item(i).getLocalName().equals("FeatureCollection"))
				|| request.getCacheManager().isFeatureCollection(children.item(i).getNamespaceURI()+CacheConstants.NS_SEP+children.item(i).getLocalName()))
			return true;
	}
	return false;
	
}
	
/** 
 * This method looks up the error message for the error code and
 * throws an object of WFSException carrying the given exception.
 */
static void throwWFSException(String handle, String errorCode, Exception e) throws WFSException{
	// The message is null when the code is not in the bundle.
	String errorMessage = (String)exceptionMessageBundle.get(errorCode);
	throw new WFSException(errorCode, handle, errorMessage, e);
}/** 
 * This method looks up the error message for the error code and
 * throws an object of WFSException carrying the request handle and the given exception.
 */
static void throwWFSException(WFSRequest request, String errorCode, Exception e) throws WFSException{
	String errorMessage = (String)exceptionMessageBundle.get(errorCode);
	// Types 1 to 6 are the operations named below. Only GetFeature, GetFeatureWithLock,
	// LockFeature and Transaction pass a handle. This method never returns normally, and callers
	// rely on that to stop processing.
	if(request.getType()==1 || request.getType()==2){//GetFeature, GetFeatureWithLock
		GetFeatureRequest getFeatureRequest = (GetFeatureRequest)request.getRequest();
		throw new WFSException(errorCode, getFeatureRequest.getHandle(), errorMessage, e);
	}
	else if(request.getType() == 3){//GetCapabilities
		GetCapabilitiesRequest getCapabilitiesRequest = (GetCapabilitiesRequest)request.getRequest();
		throw new WFSException(errorCode, null, errorMessage, e);
	}
 	else if(request.getType() == 4){//DescribeFeatureType
	 	DescribeFeatureRequest describeFeatureRequest = (DescribeFeatureRequest)request.getRequest();
	 	throw new WFSException(errorCode, null, errorMessage, e);
 	}
	else if(request.getType() == 5){//LockFeature
		LockFeatureRequest lockFeatureRequest = (LockFeatureRequest)request.getRequest();
		throw new WFSException(errorCode, lockFeatureRequest.getHandle(), errorMessage, e);
	}else if(request.getType() == 6){//Transaction
		TransactionRequest transactionRequest = (TransactionRequest)request.getRequest();
		throw new WFSException(errorCode, transactionRequest.getHandle(), errorMessage, e);
	}
	// An unknown request type throws with only the cause, without a code or message.
	throw new WFSException( e);
}

// creates a NS resolver needed for creating namespace nodes
static XMLElement getNSResolver(){
	XMLDocument doc = new XMLDocument();
	XMLElement nsResolverNode = (XMLElement)doc.createElement("wfsNSResolve");
	// Namespace declarations must be set in the XMLNS namespace so that the prefixes wfs, ogc, gml
	// and xsi resolve from this element.
	nsResolverNode.setAttributeNS("http://www.w3.org/2000/xmlns/","xmlns:wfs",CacheConstants.WFS_URL);
	nsResolverNode.setAttributeNS("http://www.w3.org/2000/xmlns/","xmlns:ogc",CacheConstants.OGC_URL);
	nsResolverNode.setAttributeNS("http://www.w3.org/2000/xmlns/","xmlns:gml",CacheConstants.GML_URL);
	nsResolverNode.setAttributeNS("http://www.w3.org/2000/xmlns/","xmlns:xsi",CacheConstants.XSI_URL);
	return nsResolverNode;
}
/** 
 * Determines if the node is a white space node or a comment node
 */
static boolean isNotWSNode(Node node){
	// Only text nodes that are blank or have no value, and comments, count as whitespace. Other
	// node kinds, including CDATA, are treated as content.
	if((node.getNodeName().equals("#text") && 
		(node.getNodeValue()==null || node.getNodeValue().trim().equals("")))
		|| node.getNodeType() == Node.COMMENT_NODE)
			return false;
	return true;
}
	
static boolean isAttribute(String nodeName){
	if(nodeName == null){
		return false;
	}
	// Only a leading "@" marks an attribute step.
	if(nodeName.indexOf("@") == 0){
		return true;
	}else
		return false;
}
static boolean isSimple(String colDataType){
	// A data type with a "." counts as complex unless it names SDO_GEOMETRY or XMLTYPE. So
	// "MDSYS.SDO_GEOMETRY" and "NUMBER" are simple, while "SCHEMA.ADDR_T" is not. colDataType must
	// not be null.
	if(colDataType.indexOf(".") >= 0  && colDataType.toUpperCase().indexOf(".SDO_GEOMETRY") <= -1 && colDataType.toUpperCase().indexOf(".XMLTYPE") < 0)	
		return false;
	return true;
}

/**
 * Generate the column alias for a given property name
 */
static String generateColumnAlias(WFSRequest request,String featureTypeName,String propertyName, Node filterNode) throws WFSException{
	
	StringTokenizer st = new StringTokenizer(propertyName,"/");
	// The alias is "t" followed by ".column" for each matched step. For example, if addr maps to
	// column ADDR and its child street maps to STREET, then "Feature/addr/street" gives
	// "t.ADDR.STREET".
	StringBuffer colAlias = new StringBuffer("t");
	boolean isTopLevelNode = true;
	String matchedElementType = null;
	String matchedElementTypeNSURL = null;
	String matchedElementDataType = null;
	String matchedElementName = null;
	String matchedElementNSURL = null;
	String preMatchedElementType = null;
	String preMatchedElementTypeNSURL = null;
	
	ArrayList processedNSList = null;
	// Only GetFeature, GetFeatureWithLock and Transaction carry a namespace list; for other
	// request types it stays null.
	if(request.getType()==1 || request.getType() == 2){
		processedNSList = ((GetFeatureRequest)request.getRequest()).getNSList();
	}	
	else if(request.getType()==6){ 
		processedNSList = ((TransactionRequest)request.getRequest()).getNSList();	
	}
	int count = 0;
	int depth = 0;
	while(st.hasMoreTokens()){
		String nodeName = st.nextToken();
		String nodeNS = request.getCacheManager().getNsUrlSegment(getFullyQualifiedPropertyName(nodeName, processedNSList, request,filterNode));
		// A step without a resolvable namespace is taken to be in the feature type's namespace.
		if(nodeNS==null)
			//nodeNS is assumed to be the namespace of the feature type.
			nodeNS = request.getCacheManager().getNsUrlSegment(featureTypeName);
		String nodeLocalName = request.getCacheManager().getNameSegment(getFullyQualifiedPropertyName(nodeName, processedNSList, request,filterNode));
		if(count == 0){
			String featureTypeLocalName = request.getCacheManager().getNameSegment(featureTypeName);
			String featureTypeNS = request.getCacheManager().getNsUrlSegment(featureTypeName);
			if(trimNS(nodeName).equals(featureTypeLocalName)){
				//The first step names the feature type itself.
				//Its prefix must not be an undeclared prefix for the feature type's namespace.
				if(nodeName.indexOf(":") > -1){
					String prefix = nodeName.substring(0, nodeName.indexOf(":"));
					if(request.getType()==1 || request.getType() == 2){
						processedNSList = ((GetFeatureRequest)request.getRequest()).getNSList();
					}
					if(processedNSList != null){
						for(int j = 0; j < processedNSList.size(); j++){
							String[] item = (String[])processedNSList.get(j); 
							// Entries with prefix "xmlns" hold the default namespace. A prefix
							// fails only when the list binds the feature type's namespace to
							// another prefix and this prefix does not resolve in scope either.
							if(item[1].equals(featureTypeNS) && !item[0].equals("xmlns") && //xmlns' prefix for it's namespace will be null
								!item[0].equals(prefix) && resolveNSValue(request.getScopedNSList(),filterNode,"xmlns:"+prefix) == null) {
								throwWFSException(request, "WFS-1007", null);
							}
						}
					}	
				}
				count++;
				// Skipping here leaves isTopLevelNode true, so the step after the feature type
				// name is still matched against the feature type's own tags and attributes.
				continue;
			}
		}
		if(isTopLevelNode){
			depth = 1;
			if(isAttribute(nodeName)){
				//attribute of the feature type itself
				String attrName = nodeName.substring(1);
				ArrayList attrs = (ArrayList)request.getCacheManager().getFeatureTypeAttrs().get(featureTypeName);
				for(int k = 0; k < attrs.size(); k++){
					Hashtable tuple = (Hashtable)attrs.get(k);
					if(((String)tuple.get(CacheConstants.ATTRNAME)).equals(attrName)){
						String columnName = (String)tuple.get(CacheConstants.COLUMNNAME);
						// An attribute must be the last step; a further step raises WFS-1007.
						colAlias.append("." + columnName);
						//an attribute must be the last step of the property name
						if(st.hasMoreTokens())
							throwWFSException(request, "WFS-1007", null);
					}
				}
			}else {
				//element of the feature type itself
				ArrayList tags = (ArrayList)request.getCacheManager().getFeatureTypeTags().get(featureTypeName);
				for(int k = 0; k < tags.size(); k++){
					Hashtable tuple = (Hashtable)tags.get(k);
					String tagName = (String)tuple.get(CacheConstants.ATTRNAME);
					String tagNSURL = (String)tuple.get(CacheConstants.ATTRNAMENSURL);
					if(tagName.equals(nodeLocalName) && tagNSURL.equals(nodeNS)){
						// The prior match is kept so a later attribute step can find the attribute
						// list of the type that contains this element.
						preMatchedElementType = matchedElementType;
						preMatchedElementTypeNSURL = matchedElementTypeNSURL;
						matchedElementType = (String)tuple.get(CacheConstants.ATTRTYPE);
						matchedElementTypeNSURL = (String)tuple.get(CacheConstants.ATTRTYPENSURL);
						matchedElementDataType = (String)tuple.get(CacheConstants.COLUMN_DATA_TYPE);
						matchedElementName = tagName;
						matchedElementNSURL = (String)tuple.get(CacheConstants.ATTRNAMENSURL);
						String columnName = (String)tuple.get(CacheConstants.COLUMNNAME);
						colAlias.append("." + columnName);
					}
				}
			}
			
		}else{
			depth++;
			//Check if the value passed is pertaining to the inner class attributes
			if(isAttribute(nodeName)){
				// Depth 2 is an attribute of a top-level element. Simple elements keep their
				// attributes under the feature type and element key; complex ones keep them under
				// their type key with nothing after FIELD_SEP.
				if(depth == 2){
					if(isSimple(matchedElementDataType)){
						//attribute of a simple element of the feature type
						String attrName = nodeName.substring(1);
						ArrayList attrs = (ArrayList)request.getCacheManager().getFeatureTypeTagAttrs().get(featureTypeName+CacheConstants.FIELD_SEP+matchedElementNSURL+CacheConstants.NS_SEP+matchedElementName);
						for(int k = 0; k < attrs.size(); k++){
							Hashtable tuple = (Hashtable)attrs.get(k);
							if(((String)tuple.get(CacheConstants.ATTRNAME)).equals(attrName)){
								String columnName = (String)tuple.get(CacheConstants.COLUMNNAME);
								//the attribute column replaces the element column
								colAlias = colAlias.delete(colAlias.toString().indexOf("."), colAlias.length());
								colAlias.append("." + columnName);
								if(st.hasMoreTokens())
									throwWFSException(request, "WFS-1007", null);
							}
						}
					}else{
						String attrName = nodeName.substring(1);
						ArrayList attrs = (ArrayList)request.getCacheManager().getFeatureTypeComplexTagAttrs().get(matchedElementTypeNSURL+CacheConstants.NS_SEP+matchedElementType+CacheConstants.FIELD_SEP);
						for(int k = 0; k < attrs.size(); k++){
							Hashtable tuple = (Hashtable)attrs.get(k);
							if(((String)tuple.get(CacheConstants.XML_TYPEATTRNAME)).equals(attrName)){
								String columnName = (String)tuple.get(CacheConstants.DB_ATTRNAME);
								colAlias.append("." + columnName);
								if(st.hasMoreTokens())
									throwWFSException(request, "WFS-1007", null);
							}
						}
					}
				}else if(isSimple(matchedElementDataType)){
					//attribute of a simple element nested in a complex type
					String attrName = nodeName.substring(1);
					// Deeper attributes of a simple element are keyed by the enclosing complex
					// type plus the element name, which is why the previous match is tracked.
					ArrayList attrs = (ArrayList)request.getCacheManager().getFeatureTypeComplexTagAttrs().get(preMatchedElementTypeNSURL+CacheConstants.NS_SEP+preMatchedElementType+CacheConstants.FIELD_SEP+matchedElementNSURL+CacheConstants.NS_SEP+matchedElementName);
					for(int k = 0; k < attrs.size(); k++){
						Hashtable tuple = (Hashtable)attrs.get(k);
						if(((String)tuple.get(CacheConstants.XML_TYPEATTRNAME)).equals(attrName)){
							String columnName = (String)tuple.get(CacheConstants.DB_ATTRNAME);
							colAlias.append("." + columnName);
							if(st.hasMoreTokens())
								throwWFSException(request, "WFS-1007", null);
						}
					}
				}else{
					String attrName = nodeName.substring(1);
					ArrayList attrs = (ArrayList)request.getCacheManager().getFeatureTypeComplexTagAttrs().get(matchedElementTypeNSURL+CacheConstants.NS_SEP+matchedElementType+CacheConstants.FIELD_SEP);
					for(int k = 0; k < attrs.size(); k++){
						Hashtable tuple = (Hashtable)attrs.get(k);
						if(((String)tuple.get(CacheConstants.XML_TYPEATTRNAME)).equals(attrName)){
							String columnName = (String)tuple.get(CacheConstants.DB_ATTRNAME);
							colAlias.append("." + columnName);
							if(st.hasMoreTokens())
								throwWFSException(request, "WFS-1007", null);
						}
					}
				}
			}else{
				//element nested in the type of the previously matched element
				ArrayList complexTags = request.getCacheManager().getFeatureTypeComplexTags(matchedElementTypeNSURL+CacheConstants.NS_SEP+matchedElementType);
				for(int k = 0; k < complexTags.size(); k++){
					Hashtable tuple = (Hashtable)complexTags.get(k);
					String tagName = (String)tuple.get(CacheConstants.XML_TYPEATTRNAME);
					String tagNSURL = (String)tuple.get(CacheConstants.XML_TYPEATTRNAMENSURL);
					if(tagName.equals(nodeLocalName) && tagNSURL.equals(nodeNS)){
						preMatchedElementType = matchedElementType;
						preMatchedElementTypeNSURL = matchedElementTypeNSURL;
						matchedElementType = (String)tuple.get(CacheConstants.XML_TYPEATTRTYPE);
						matchedElementTypeNSURL = (String)tuple.get(CacheConstants.XML_TYPEATTRTYPENSURL);
						matchedElementDataType = (String)tuple.get(CacheConstants.DB_ATTRTYPE);
						matchedElementName = tagName;
						matchedElementNSURL = (String)tuple.get(CacheConstants.XML_TYPEATTRNAMENSURL);
						String columnName = (String)tuple.get(CacheConstants.DB_ATTRNAME);
						colAlias.append("." + columnName);
					}
				}
			}	
		}
		// Any step that was not skipped as the feature type name ends the top level.
		isTopLevelNode = false;
	}
	return colAlias.toString();
}


  
  /**
   * Parses the text value into the Java class that matches the JDBC type code. A
   * NumberFormatException from a bad number is not caught here and reaches the caller unchanged.
   */
  static CacheItem getTypedColVal(String val, int type,
                                     WFSRequest request) throws WFSException
  {      
    CacheItem colItem = new CacheItem();
    try
    {
      CacheManager cacheManager = request.getCacheManager();
      colItem.setType(type);
      if(type == Types.INTEGER) {
        colItem.setContent(new Integer(val));
      }
      else if(type == Types.BIGINT) {
        colItem.setContent(new BigInteger(val));
      }
      else if(type == Types.FLOAT) {
        colItem.setContent(new Float(val));
      }
      else if(type == Types.REAL) {
        colItem.setContent(new BigDecimal(val));
      }
      else if(type == Types.DOUBLE) {
        colItem.setContent(new Double(val));
      }
      else if((type == Types.NUMERIC) ||
              (type == Types.NUMERIC))
      {
        if(cacheManager.isFloat(val)) {
          colItem.setContent(new Float(val));
        }
        else if(cacheManager.isDouble(val)) {
          colItem.setContent(new Double(val));
        }
        else if(cacheManager.isInt(val)) {
          colItem.setContent(new Integer(val));
        }
      }
      else if(type == Types.DECIMAL) {
        colItem.setContent(new BigDecimal(val));
      }
      else if(type == Types.CHAR) {
        colItem.setContent(val);
      }
      else if(type == Types.VARCHAR) {
        colItem.setContent(val);
      }
      else if(type == Types.LONGVARCHAR) 
        colItem.setContent(val);
      else if(type == Types.DATE) {
        colItem.setContent(DateUtil.parse(val));
      }
      else if(type == Types.TIME) {
        colItem.setContent(DateUtil.parse(val));
      }
      else if(type == Types.TIMESTAMP) {
        colItem.setContent(DateUtil.parse(val));
      }
      // vendor-specific timestamp type codes
      else if(type == -101) {
        colItem.setContent(DateUtil.parse(val));
      }
      else if(type == -102) {
        colItem.setContent(DateUtil.parse(val));
      }
      else if(type == Types.ROWID) {
        colItem.setContent(val);
      }    
      // Content is still null when the type code matches no branch or a NUMERIC value passes none
      // of the tests. Both cases report WFS-1025.
      if(colItem.getContent() == null) {
        throwWFSException(request, "WFS-1025", null);
      }      
    }
    catch(DateException de) {
      // An unparsable date, time or timestamp is reported as WFS-1026.
      throwWFSException(request, "WFS-1026", null);
    }
    return colItem;  
  }    
  
  /**
   * Returns the first child accepted by isNotWSNode. Returns null when the node has no children or
   * none is accepted.
   */
  static Node getFirstNonWSChildNode(Node node)
  {
    NodeList children = node.getChildNodes();
    for(int i = 0; i<children.getLength(); i++)
    { 
      Node cn = children.item(i);
      if(isNotWSNode(cn)) {
        return cn;
      }
    }
    return null;
  }
  
  static String[] generateColumnType(WFSRequest request, 
                                     String featureTypeName,
                                     String token,
                                       Node cachedNode) throws WFSException
  {
    
    StringTokenizer st = new StringTokenizer(token, "/");
    boolean isBaseFTAttr = true;
    String tokenNSUrl;
    String tokenName;
    String xmlAttrTypeName = null;
    String xmlAttrTypeNSUrl = null;
    String xmlPrevtagTypeName = null;
    String xmlPrevtagTypeNSUrl = null;
    String xmlPrevTag = null;
    String xmlPrevTagNSUrl = null;
    String columnDataTypeName = null;
    String isArrayType = null;
    // types of the last resolved step, returned to the caller
    String resultColumnDataTypeName = null;
    String resultXmlAttrTypeName = null;
    String resultXmlAttrTypeNSUrl = null;
    // Stays 0 until a step equal to the feature type name has been skipped. After that the name
    // check never runs again.
    int baseFTNameCounter = 0;
    // Counts path steps after the feature type name. 1 is the first property step, and 2 is a step
    // directly under that property.
    int noTagCounter = 0;
         
    ArrayList nsList = null;
    if((request.getType() == 1) || 
       (request.getType() == 2)
     )
      nsList = ((GetFeatureRequest)request.getRequest()).getNSList();
    else if(request.getType() == 6)
      nsList = ((TransactionRequest)request.getRequest()).getNSList();
    
    while(st.hasMoreTokens())
    {
      String tempToken = st.nextToken();
      tokenNSUrl = request.getCacheManager().
                         getNsUrlSegment(getFullyQualifiedPropertyName(tempToken, nsList, request, cachedNode));
      // An unprefixed or unresolved step defaults to the feature type's own namespace.
      if(tokenNSUrl == null)
        tokenNSUrl = request.getCacheManager().getNsUrlSegment(featureTypeName);
      tokenName = request.getCacheManager().
                              getNameSegment(getFullyQualifiedPropertyName(tempToken, nsList, request, cachedNode));
      if(baseFTNameCounter == 0)
      {           
        String baseFTName = request.getCacheManager().getNameSegment(featureTypeName);
        String baseFTNSUrl = request.getCacheManager().getNsUrlSegment(featureTypeName);
        // A leading step that repeats the feature type name, with or without prefix, carries no
        // column and is skipped.
        if(trimNS(tempToken).equals(baseFTName))
        {             
          if((tempToken.indexOf(":")) > -1)
          {
            String prefixFound = tempToken.substring(0, tempToken.indexOf(":"));
            if(request.getType() == 1 || 
               request.getType() == 2) 
                nsList = ((GetFeatureRequest)request.getRequest()).getNSList();
            if(nsList != null)
            {
                for(int i = 0; i < nsList.size(); i++)
                {
                    String[] entry = (String[])nsList.get(i);
                    // Entries are {prefix, namespace URL} pairs. When the feature type's namespace
                    // is bound to a different prefix than the one used in the path, that prefix
                    // must still resolve in scope, or WFS-1007 is raised. Default "xmlns" bindings
                    // are ignored.
                    if(entry[1].equals(baseFTNSUrl))
                    {
                        String prefix = entry[0];
                        if(!prefix.equals("xmlns"))
                        {
                            if(!prefix.equals(prefixFound))
                            {
                                if(resolveNSValue(request.getScopedNSList(), cachedNode, "xmlns:"+prefixFound) == null)
                                {
                                    throwWFSException(request, "WFS-1007", null);
                                }
                            }
                        }
                    }
                }
            }
          }          
          baseFTNameCounter += 1;
          continue;
        }
      }     
      if(isBaseFTAttr == true)
      {
        isBaseFTAttr = false;
        noTagCounter = 1;
        // The first property step is matched either against the feature type's attributes, for '@'
        // steps, or against its top-level tags.
        if(isAttribute(tempToken))
        {
          // get xml type and db type for the column
          ArrayList baseFTAttributes = 
                      (ArrayList)request.getCacheManager().
                                         getFeatureTypeAttrs().
                                            get(featureTypeName);
          tempToken = tempToken.substring(1);
          for(int i = 0; i < baseFTAttributes.size(); i++)
          {
            Hashtable attr = (Hashtable)baseFTAttributes.get(i);
            // The loop does not break, so if several entries match, the last one wins. The same
            // holds for every lookup loop below.
            if(((String)attr.get(CacheConstants.ATTRNAME)).equals(tempToken))
            {
              resultColumnDataTypeName = (String)attr.get(CacheConstants.COLUMN_DATA_TYPE);
              resultXmlAttrTypeName = (String)attr.get(CacheConstants.ATTRTYPE);
              resultXmlAttrTypeNSUrl = (String)attr.get(CacheConstants.ATTRTYPENSURL);
            }
          }
        }
        else
        {
          ArrayList baseFTTags = 
                      (ArrayList)request.getCacheManager().
                                         getFeatureTypeTags().
                                            get(featureTypeName);
          
          for(int i = 0; i < baseFTTags.size(); i++)
          {
            Hashtable tag = (Hashtable)baseFTTags.get(i);
            String tagName = (String)tag.get(CacheConstants.ATTRNAME);
            String tagNSUrl = (String)tag.get(CacheConstants.ATTRNAMENSURL);
            
            if(tagName.equals(tokenName) && 
                  tagNSUrl.equals(tokenNSUrl))
            {
              // Shifts the previous step's type into xmlPrevTag before it is overwritten. Note
              // that xmlPrevTag holds a type name, while xmlPrevtagTypeName holds the matched
              // tag's element name.
              xmlPrevTag = xmlAttrTypeName;
              xmlPrevTagNSUrl = xmlAttrTypeNSUrl;
              isArrayType = isArrayType(xmlAttrTypeNSUrl, xmlAttrTypeName, request);
              xmlAttrTypeName = (String)tag.get(CacheConstants.ATTRTYPE);
              xmlAttrTypeNSUrl = (String)tag.get(CacheConstants.ATTRTYPENSURL);
              columnDataTypeName = (String)tag.get(CacheConstants.COLUMN_DATA_TYPE);              
              xmlPrevtagTypeName = tagName;
              // The concatenation turns a missing namespace into the text "null", never a null
              // reference, and that text becomes part of later cache keys.
              xmlPrevtagTypeNSUrl = tag.get(CacheConstants.ATTRNAMENSURL) + "";
              resultColumnDataTypeName = columnDataTypeName;
              resultXmlAttrTypeName = xmlAttrTypeName;
              resultXmlAttrTypeNSUrl = xmlAttrTypeNSUrl;
            }
          }
        }
      }
      else
      {
        noTagCounter += 1;
        if(isAttribute(tempToken))
        {
          // An attribute directly on a first-level property. A simple column looks it up under
          // featureType + FIELD_SEP + tagNS + NS_SEP + tagName. A complex column looks it up under
          // the property's type key, typeNS + NS_SEP + typeName + FIELD_SEP.
          if(noTagCounter == 2)
          {
            if(isSimple(columnDataTypeName))
            {
              tempToken = tempToken.substring(1); // remove '@'
              ArrayList baseFTTagAttributes = 
                            (ArrayList)request.getCacheManager().
                                             getFeatureTypeTagAttrs().
                                               get(featureTypeName + 
                                                    CacheConstants.FIELD_SEP +
                                                    xmlPrevtagTypeNSUrl +
                                                      CacheConstants.NS_SEP +
                                                    xmlPrevtagTypeName);              
              for(int i = 0; i < baseFTTagAttributes.size(); i++)
              {
                Hashtable tag = (Hashtable)baseFTTagAttributes.get(i);
                String rhsAttrName = (String)tag.get(CacheConstants.ATTRNAME);
                if(rhsAttrName.equals(tempToken))
                {
                  resultColumnDataTypeName = (String)tag.get(CacheConstants.COLUMN_DATA_TYPE);
                  resultXmlAttrTypeName = (String)tag.get(CacheConstants.ATTRTYPE);
                  resultXmlAttrTypeNSUrl = (String)tag.get(CacheConstants.ATTRTYPENSURL);
                }
              }
            }
            else 
            {
              tempToken = tempToken.substring(1); // remove '@'
              ArrayList baseFTComplexTagAttributes = 
                            (ArrayList)request.getCacheManager().
                                             getFeatureTypeComplexTagAttrs().
                                               get(xmlAttrTypeNSUrl + 
                                                    CacheConstants.NS_SEP +
                                                    xmlAttrTypeName +
                                                      CacheConstants.FIELD_SEP);
                                                      
              for(int i = 0; i < baseFTComplexTagAttributes.size(); i++)
              {
                Hashtable tag = (Hashtable)baseFTComplexTagAttributes.get(i);
                String rhsAttrName = (String)tag.get(CacheConstants.ATTRNAME);
                if(rhsAttrName.equals(tempToken))
                {
                  resultColumnDataTypeName = (String)tag.get(CacheConstants.DB_ATTRTYPE);
                  resultXmlAttrTypeName = (String)tag.get(CacheConstants.XML_TYPEATTRTYPE);                  
                  resultXmlAttrTypeNSUrl = (String)tag.get(CacheConstants.XML_TYPEATTRTYPENSURL);
                }
              }              
            }
          }
          else
          {
            // An attribute deeper in the path. For a simple column, the key joins the parent's
            // type with the current element's namespace and name. For a complex column, it uses
            // the current element's type key, as above.
            if(isSimple(columnDataTypeName))
            {
              tempToken = tempToken.substring(1); // remove '@'
              ArrayList rhsAttributes = 
                            (ArrayList) request.getCacheManager().
                                             getFeatureTypeComplexTagAttrs().
                                               get(xmlPrevTagNSUrl + 
                                                    CacheConstants.NS_SEP +
                                                    xmlPrevTag + 
                                                    CacheConstants.FIELD_SEP +
                                                    xmlPrevtagTypeNSUrl + 
                                                    CacheConstants.NS_SEP +
                                                    xmlPrevtagTypeName);
              for(int i = 0; i < rhsAttributes.size(); i++)
              {
                Hashtable rhstag = (Hashtable)rhsAttributes.get(i);
                String rhsAttrName = (String)rhstag.get(CacheConstants.ATTRNAME);
                if(rhsAttrName.equals(tempToken))
                {
                  resultColumnDataTypeName = (String)rhstag.get(CacheConstants.DB_ATTRTYPE);
                  resultXmlAttrTypeName = (String)rhstag.get(CacheConstants.XML_TYPEATTRTYPE);
                  resultXmlAttrTypeNSUrl = (String)rhstag.get(CacheConstants.XML_TYPEATTRTYPENSURL);
                }
              }
            }
            else
            {
              tempToken = tempToken.substring(1); // remove '@'
              ArrayList baseFTComplexTagAttributes = 
                            (ArrayList) request.getCacheManager().
                                             getFeatureTypeComplexTagAttrs().
                                               get(xmlAttrTypeNSUrl + 
                                                    CacheConstants.NS_SEP +
                                                    xmlAttrTypeName +
                                                      CacheConstants.FIELD_SEP);
                                                      
              for(int i = 0; i < baseFTComplexTagAttributes.size(); i++)
              {
                Hashtable tag = (Hashtable)baseFTComplexTagAttributes.get(i);
                String rhsAttrName = (String)tag.get(CacheConstants.ATTRNAME);
                if(rhsAttrName.equals(tempToken))
                {
                  resultColumnDataTypeName = (String)tag.get(CacheConstants.DB_ATTRTYPE);
                  resultXmlAttrTypeName = (String)tag.get(CacheConstants.XML_TYPEATTRTYPE);
                  resultXmlAttrTypeNSUrl = (String)tag.get(CacheConstants.XML_TYPEATTRTYPENSURL);
                }
              }
            }
          }
        }
        else
        {           
          // An element step below the first property is looked up among the child tags of the
          // previous element's type. It then becomes the new "previous" step for the steps that
          // follow.
          ArrayList rhsAttributes = 
                      request.getCacheManager().
                                      getFeatureTypeComplexTags(
                                        xmlPrevtagTypeNSUrl + 
                                        CacheConstants.NS_SEP +
                                        xmlAttrTypeName);
          for(int i = 0; i < rhsAttributes.size(); i++)
          {
            Hashtable tag = (Hashtable)rhsAttributes.get(i);
            String tagName = (String)tag.get(CacheConstants.XML_TYPEATTRNAME);
            String tagNSUrl = (String)tag.get(CacheConstants.XML_TYPEATTRNAMENSURL);
            if(tagName.equals(tokenName) && 
                  tagNSUrl.equals(tokenNSUrl))
            {              
              xmlPrevTag = xmlAttrTypeName;
              xmlPrevTagNSUrl = xmlAttrTypeNSUrl;
              isArrayType = (String)tag.get(CacheConstants.ISARRAYTYPE);
              xmlAttrTypeName = (String)tag.get(CacheConstants.XML_TYPEATTRTYPE);
              xmlAttrTypeNSUrl = (String)tag.get(CacheConstants.XML_TYPEATTRTYPENSURL);
              columnDataTypeName = (String)tag.get(CacheConstants.DB_ATTRTYPE);
              xmlPrevtagTypeName = tagName;
              xmlPrevtagTypeNSUrl = (String)tag.get(CacheConstants.XML_TYPEATTRNAMENSURL);                            
              resultColumnDataTypeName = columnDataTypeName;
              resultXmlAttrTypeName = xmlAttrTypeName;
              resultXmlAttrTypeNSUrl = xmlAttrTypeNSUrl;
            }
          }
        }
      }
    }
    
    print("db attr type : " + resultColumnDataTypeName);
    print("xml attr type : " + resultXmlAttrTypeName);
    
    String[] colTypes = new String[4];            
    colTypes[0] = resultColumnDataTypeName;
    colTypes[1] = resultXmlAttrTypeName;
    colTypes[2] = resultXmlAttrTypeNSUrl ;
    colTypes[3] = isArrayType;
    return colTypes;
  }
  
  static void processLock(Lock lock, LockFeatureResponse lockFeatureResponse,
                          int connNo, java.sql.Connection connection, WFSRequest request)
    throws WFSException
  {     
    try
    {
      String typeName = lock.getTypeName();
      ArrayList nsList = null;
      // Only request type 5 supplies a namespace list here. Other request types leave it null.
      if(request.getType() == 5) 
        nsList = ((LockFeatureRequest)request.getRequest()).getNSList();    
      
    }
    catch(Throwable throwable)
    {
      throw throwable;
    }
  }
  
  static void processQueryMT(Query query, GetFeatureResponse featureResponse,
                              int rc, final double[] sdo_tolerance, Connection conn,
                              final WFSRequest wfsRequest, int[] opStmtCounters) 
                                throws WFSException
  {
  }  
  






	

    /**
     * Runs one Query of a GetFeature request and appends its features to response. It updates the
     * shared counter numFeaturesReturned[0], this query's bbox and the running bound across
     * queries. Document-based and relational feature types are handled separately, each with a
     * cached-table and an uncached path.
     */
    static void processQuery(Query query,  GetFeatureResponse response,
            int currentGid, double[] bound,
                 Connection dbConn, WFSRequest wfsRequest,  int[] numFeaturesReturned,                         double[] bbox) throws WFSException {
        
        String typeName = null;

        // Held in a one-element array so it can travel to extractResultColumns with the other
        // accumulators. It stays -1 until a geometry is seen.
        int [] sridVal = new int[1];
        sridVal[0] = -1;   
        int hasSrid = 0;
        int maxfeatures = 0;
        ArrayList tableIndex = null;
        ArrayList pkeyColumns = null;
        ArrayList mandatoryCols = null;
        ArrayList primaryKeyColType = null;
        ArrayList properties = null;
        ArrayList propertyNodes = null;
        ArrayList columns = null;
        
        Node filter = null;
   
        // request type 2: GetFeature with lock
        if( wfsRequest.getType() == 2)
        {

          // GetFeature with lock (type 2) is handled entirely elsewhere; the return keeps the
          // plain path from running as well.
          processQueryWithLock( query,    response, 
            currentGid,  bound,
                dbConn,  wfsRequest,  numFeaturesReturned,                          bbox);
          return;

        } //end if getFeature_LOck request       

        // The request is assumed to be a GetFeatureRequest here.
        maxfeatures = ((GetFeatureRequest)wfsRequest.getRequest()).getMaxFeatures();
            
        GetFeatureRequest getFeatRequest = null;
        ArrayList reqNS = null;
        ArrayList rootAttrs = null;
        // Every generated column reference uses this alias. It is also handed to the where and
        // order clause generators, so their references match the FROM clause.
        String tabAlias = "t";
        try {
            //get the request name(same as the typename)
            typeName = query.getTypeName();

            // The first query initialises the response's GML flavour from its feature type. Every
            // later query must match it, otherwise WFS-1046 is raised. GML3 and non-GML3 feature
            // types cannot share one response.
            if (!response.initGML())
            {
                response.setInitGML() ;
                 if (wfsRequest.getCacheManager().isGML3( typeName))
                 {
                    response.setGML3();  
                 }
            }
            else if (!response.isGML3())
            { 
                if (wfsRequest.getCacheManager().isGML3(typeName))
                 {
                   throwWFSException( wfsRequest, "WFS-1046",null);
                 }

            }
            else if (!wfsRequest.getCacheManager().isGML3(typeName))
            {     
                throwWFSException( wfsRequest, "WFS-1046",null);
            }

            // Passed to extractResultColumns for the relational paths.
            String primeSpCol =  wfsRequest.getCacheManager().getPrimeSpatialCol(typeName);

            String featureSRSNS = wfsRequest.getCacheManager().getFeatureTypeSRSNS(typeName);
            String featureSRSNSAlias = wfsRequest.getCacheManager().getFeatureTypeSRSNSAlias(typeName);

            // request types 1 and 2: GetFeature and GetFeature with lock
            if (wfsRequest.getType() == 1 ||
                wfsRequest.getType() == 2 )
            {
                getFeatRequest = (GetFeatureRequest)wfsRequest.getRequest();
                reqNS = getFeatRequest.getNSList();
                rootAttrs = ((GetFeatureRequest)wfsRequest.getRequest()).getRootAttrs();
               
            }

            ArrayList lockGidList = new ArrayList();
            int lockedGidNumber = -1;
            String pkeyCond = null;
            ArrayList pkeyBindParamsValues = new ArrayList();
            int gidLoopCnt = 0;
            
            if( getFeatRequest.getLockOption() && lockedGidNumber > -1 && lockedGidNumber < lockGidList.size() )
            {
                pkeyColumns = wfsRequest.getCacheManager().getPrimaryKeyCols(query.getTypeName() );
                primaryKeyColType = wfsRequest.getCacheManager().getPrimaryKeyColumnType(query.getTypeName()); 

                for(gidLoopCnt = 0; gidLoopCnt < lockGidList.size(); gidLoopCnt ++)
                {
                    String gidLocal = (String)lockGidList.get(gidLoopCnt);
                    StringTokenizer stToken = new StringTokenizer(gidLocal, CacheConstants.PK_SEPARATOR_VAL);
                    int localColCnt = 0;
                    if(gidLoopCnt == 0)
                    { 
                       pkeyCond += " ( ";
                    }
                    else
                    {
                        pkeyCond += " OR ( ";

                    }

                    while(stToken.hasMoreTokens())
                    {
                        if(localColCnt > 0)
                        {
                            pkeyCond += " and ";
                        }
                        String keyValue = stToken.nextToken();


                         pkeyBindParamsValues.add(getTypedColVal(keyValue, ((Integer)primaryKeyColType.get(localColCnt)).intValue(), wfsRequest));

                         pkeyCond += (String)pkeyColumns.get(localColCnt) + " = ? ";
                        localColCnt ++;
                    }
                    pkeyCond += " ) ";
                   
                }
             }

            
                //insert data into the XML document for returning the data to the
                //client depending on whether the feature type is document based
                if (wfsRequest.getCacheManager().isDocBasedFeatureType(typeName))
                {
              
                  properties = query.getProperties();   
                  propertyNodes = query.getPropertyNodes(); 
                  // With no properties requested, columns stays null.
                  if (properties == null || properties.size()<=0)
                  {
                        columns = null;
                        
                  }
                  else
                  {
                      for (int kloop=0; kloop<properties.size(); kloop++)
                      {  
                          if (columns == null)
                          {
                             columns = new ArrayList();
                          }
                          String propName = (String)properties.get(kloop);
                          
                         propName = getFullyQualifiedPropertyName(propName,reqNS,
                             wfsRequest,(Node)propertyNodes.get(kloop));
                         
                         wfsRequest.getCacheManager().getNameSegment(propName);                            
                         columns.add(propName); 

                      }
                  
                  }
                                     

                  // Combines the requested property names with the feature type's mandatory
                  // columns. When no properties were requested, columns is null and only the
                  // mandatory entries are contributed. The result is what
                  // eliminateRedundantElements receives for each feature document.
                  mandatoryCols = unionColumns(columns, (ArrayList)((Hashtable)wfsRequest.getCacheManager().getFeatureTypeTable().get(typeName )).get(CacheConstants.MANDATORYCOLS));


                  filter = query.getFilter();

                  String tabName = wfsRequest.getCacheManager().getFeatureTableName( typeName);

                  String whereC ;
                  ArrayList bindParamValues = new ArrayList();
                  // If pkeyCond is set, the key condition and its bind values are used in place of
                  // the filter.
                  if (pkeyCond != null)
                  {
                     whereC = pkeyCond;
                     bindParamValues = pkeyBindParamsValues; 
                  }  
                  else
                  {
                    whereC = wfsRequest.getCacheManager().generateWhereClause(dbConn, filter, typeName, tabAlias, rootAttrs,bindParamValues,
                           wfsRequest.getScopedNSList(),query.getIndexViewJoin(), query.getIndexInfo(), query.getSpatialCollInfo());
                  }
                  String orderByC = null;
                  // The order clause receives bindParamValues after the where clause has filled
                  // it. Any values it adds therefore follow the where values, matching the order
                  // of the ? placeholders in the statement.
                  orderByC = wfsRequest.getCacheManager().generateOrderClause( dbConn, query, typeName, tabAlias , rootAttrs, bindParamValues, wfsRequest.getScopedNSList(),query.getIndexViewJoin(), query.getIndexInfo() );
                  print ("bindParamValues size: " + bindParamValues.size());
                  int localloop = 0;
                  for (localloop=0; localloop< bindParamValues.size(); localloop++)
                  {
                      print(((CacheItem)bindParamValues.get(localloop)).getContent().getClass().getName());
                  }
                
                  Hashtable nsPrefixTab= new Hashtable();
                  String prefix = "";
                  int tmpCount = 1;

                 boolean tableCached = wfsRequest.getCacheManager().isTableCached(tabName);             
                if (tableCached)
                {
                    int cntGid = 0;
                    String selectstmt = " select ";
                    //get name of the primary key columns
                    String pKeyColStr2 = (String)((Hashtable)wfsRequest.getCacheManager().getFeatureTypeTable().
                        get(typeName)).get(WFSConstants.PRIMARY_KEY);
                    StringTokenizer stringTok2 = new StringTokenizer(pKeyColStr2, CacheConstants.PK_SEPARATOR);
                    // eachpkeyind starts at 1 so the first key column gets no leading comma. Keys
                    // A and B give "t.A, t.B".
                    int eachpkeyind = 1;
                    String pkeyCol = "";
                    while (stringTok2.hasMoreTokens())
                    {
                        if (eachpkeyind == 0)
                            pkeyCol += ", ";
                        pkeyCol += tabAlias + "." + stringTok2.nextToken();
                        eachpkeyind = 0;
                    }
                    String fromstmt 
                            = " from " + tabName + " " + tabAlias;
                    String fromstmt1 = "";
                    if (query.getIndexViewJoin())
                    {
                      fromstmt1 = fromstmt1 + " , ";
                      // The XML index table is joined under the alias "v".
                      fromstmt1 = fromstmt1 + wfsRequest.getCacheManager().generateXMLTableClause(typeName, query.getIndexInfo());
                      fromstmt1 = fromstmt1 + " v ";
                    }
                    String fromstmt2 = "";


                      if (query.getSpatialCollInfo( query.getTypeName())!= null)
                      {
                          fromstmt2 = fromstmt2 + " , ";
                          fromstmt2 = fromstmt2 +  query.getSpatialCollInfo( query.getTypeName()).generateFromClauseSegment() ;
                      }




                     String whereCstmt ="";

                    if (whereC != null)

                        whereCstmt += " where " +  whereC;
               
                     if ( query.getSpatialCollInfo(query.getTypeName())!= null)
                     {
                         // With a spatial collection joined in, one feature can match several
                         // joined rows. The inner "rowId in (select distinct rowId ...)" keeps
                         // each feature once, and the outer query still applies ORDER BY. The
                         // outer FROM leaves out the collection segment (fromstmt2) for the same
                         // reason.
                         if (orderByC != null)
                             selectstmt = " select "  + pkeyCol + fromstmt + fromstmt1 + " where " + tabAlias + ".rowId in (select distinct(" + tabAlias + ".rowId) " +  fromstmt + fromstmt1 + fromstmt2 + whereCstmt + " ) " + orderByC ;
                         else
                             selectstmt = " select "  + pkeyCol + fromstmt +  " where " + tabAlias +  ".rowId in (select distinct(" + tabAlias + ".rowId) " + fromstmt + fromstmt1 + fromstmt2 + whereCstmt + " ) ";
                     }
                     else
                     {
                         if (orderByC != null)
                            selectstmt = "select " + pkeyCol + fromstmt + fromstmt1 + whereCstmt  + orderByC;
                         else
                            selectstmt = "select " + pkeyCol + fromstmt + fromstmt1 + whereCstmt ;
                     }

                     print ( "QUERY IS : " + selectstmt);
                    OraclePreparedStatement ps=null;
                    OracleResultSet ors=null;
                    XMLDocument dom= null;
                    ArrayList ftkeyColNames = null;
                    ArrayList keyValArray = null;
                    try
                    {  
                      ps = (OraclePreparedStatement)dbConn.prepareStatement(selectstmt);
                      wfsRequest.getCacheManager().bindInputParams(dbConn,ps,bindParamValues);
                      logger.finest("DB Command: " + selectstmt);
                      WSProperties.logBindParams(logger, bindParamValues);
                      ors = (OracleResultSet)ps.executeQuery();
                      dom = response.getXMLDocument();

                       ftkeyColNames  = wfsRequest.getCacheManager().getFtKeyColName(typeName);
                      ResultSetMetaData rsmd = ors.getMetaData();
                      int [] ftkeyColTypes = new int[ftkeyColNames.size()];

                      //Get column types.
                      for (int pos=0; pos<ftkeyColNames.size(); pos++)
                      {
                          // Key column types come from result-set positions 1..n. The select list
                          // must therefore start with exactly the feature-type key columns, in the
                          // order getFtKeyColName returns them.
                          ftkeyColTypes[pos] = rsmd.getColumnType(pos+1);
                      } 

                        keyValArray = new ArrayList();
                      while (ors.next())
                      {
                             // The check sits inside the row loop. It fires only when the lock
                             // option is set, no locked ids were collected, and at least one row
                             // matched. An empty result raises nothing.
                             if ( lockGidList.size() == 0 &&
                                  getFeatRequest.getLockOption() )
                             {
                               
                               throwWFSException( wfsRequest,"WFS-1027", null);

                             }

                          String keyValStr = "";
                          boolean firstKey = true;
                          for(int st = 0; st < ftkeyColNames.size(); st++)
                          {
                              if(firstKey)
                              { 

                                  // Builds the cache lookup key. Non-character key columns are
                                  // read as NUMBER text, CHAR/VARCHAR as strings, and values after
                                  // the first are prefixed with PK_SEPARATOR_VAL. Two columns 10
                                  // and "A" give "10" + PK_SEPARATOR_VAL + "A". This format must
                                  // match the keys lookupCache expects.
                                  if (ftkeyColTypes[st] != Types.VARCHAR && 
                                      ftkeyColTypes[st] != Types.CHAR )
                                  {
                                      try
                                      {
                                        keyValStr += ors.getNUMBER(st+1).stringValue();
                                      }
                                      catch (Exception e)
                                      {
                                        keyValStr += ors.getNUMBER(st+1).stringValue();
                                      }

                                  }
                                  else
                                  {
                                        keyValStr += ors.getString(st+1);
                                  }
                                  firstKey = false;
                              }
                              else
                              {

                                  if ( ftkeyColTypes[st] != Types.VARCHAR && 
                                       ftkeyColTypes[st] != Types.CHAR )
                                    {
                                      try
                                      {
                                        keyValStr += CacheConstants.PK_SEPARATOR_VAL + ors.getNUMBER(st+1).stringValue();
                                      }
                                      catch (Exception e)
                                      {
                                        keyValStr += CacheConstants.PK_SEPARATOR_VAL +ors.getNUMBER(st+1).stringValue();
                                      }

                                    }
                                    else 
                                    {
                                        keyValStr += CacheConstants.PK_SEPARATOR_VAL + ors.getString(st+1);
                                 
                                    }
                               }
                          }
                      keyValArray.add(keyValStr);
                      } // end while ors.next
                    } //end try
                    finally 
                    {
                          // Closed in finally so the cursor and statement are released even when a
                          // row raises WFS-1027 or WFS-1047.
                          if (ors != null) { ors.close(); }
                          if (ps != null) { ps.close(); } 
                    }
                    // Cache rows are looked up with the keys collected in result-set row order.
                    ArrayList gidLookupRowArray = wfsRequest.getCacheManager().lookupCache(typeName,keyValArray);
                   
                    boolean boxSet = true;
                    if (gidLookupRowArray != null)
                    {
                     String featureMember = null;
                     String featureMemberNS = null;
                     String featureMemName = null;
                     String featureMemPfx = null;
                     featureMember = (String)((Hashtable)wfsRequest.getCacheManager().getFeatureTypeTable().
                     get(typeName)).get(CacheConstants.FEATURE_MEMBER);
                    if (featureMember != null)
                    {
                     
                     featureMemName = wfsRequest.getCacheManager().getNameSegment(featureMember); 
                     featureMemberNS = wfsRequest.getCacheManager().getNsUrlSegment(featureMember);
                     
                     featureMemPfx = getFMAliasName(wfsRequest,featureMemberNS);
                    }
                    for(int x=0; x < gidLookupRowArray.size(); x++)
                    {
                     Hashtable gidDataHash = (Hashtable)gidLookupRowArray.get(x);
                     numFeaturesReturned[0] ++;

                     String namespaceURI =  CacheConstants.GML_URL;
                     XMLElement fmemEle = null;

                     // Without a configured feature member name, each feature is wrapped in
                     // gml:featureMember.
                     if (featureMember == null)
                     {
                        fmemEle = (XMLElement)dom.createElementNS(namespaceURI, "gml:featureMember");

                     }
                     else
                     {
                         if ( featureMemPfx != null)
                         {
                            fmemEle = (XMLElement)dom.createElementNS(featureMemberNS, featureMemPfx+":"+featureMemName);

                         }                         
                         else
                         {


                          // When no alias is configured for the feature member namespace, a prefix
                          // is generated. The first is "sdowfsfmns1", then "sdowfsfmns2". It is
                          // remembered per namespace, so every member in the same namespace reuses
                          // one prefix within this call.
                          prefix=(String)nsPrefixTab.get(featureMemberNS);
                          if (prefix==null)
                          {
                             prefix = "sdowfsfmns"+tmpCount;
                             tmpCount++;
                          }
                            fmemEle = (XMLElement)dom.createElementNS(featureMemberNS, prefix+":"+featureMemName);
                          nsPrefixTab.put(featureMemberNS, prefix);
                         }
                     }

                  // Each cached row maps column names to CacheItems. "DATACOL" holds the feature
                  // document as XMLType, and the primary spatial column holds the geometry STRUCT.
                  XMLType docXml = (XMLType)((CacheItem)gidDataHash.get("DATACOL")).getContent();
                  String primeSpCol1 =   wfsRequest.getCacheManager().getPrimeSpatialCol(typeName);

                   
                  if (primeSpCol1 != null)
                  {
                      JGeometry jgeom = null;
                     STRUCT str = (STRUCT)((CacheItem)gidDataHash.get(primeSpCol1)).getContent();
                     
                     // A null geometry adds nothing to the bbox, dimension or SRID. The feature
                     // document is still returned.
                     if (str != null)
                     {
                      
                       jgeom = JGeometry.load(str);     
                       int currDim = jgeom.getDimensions();
                       // -1 means no geometry has fixed the response's dimension yet. The first
                       // geometry sets it, and any later geometry with a different dimension
                       // raises WFS-1047.
                       if (response.getDimensions() == -1)
                           response.setDimensions(currDim);
                       else
                       {
                           if (response.getDimensions() != currDim)
                               throwWFSException( wfsRequest,"WFS-1047", null);

                       }
                      
                       double[] mbr = jgeom.getMBR();
                        
                         // sridVal keeps the SRID of the first geometry seen in this query. The
                         // accumulated bbox is in that SRID when it is merged into bound below.
                         if (hasSrid == 0)
                         {
                            sridVal[0] = jgeom.getSRID();
                            hasSrid = 1;
                         }


                        // The 2D/3D choice follows the response dimension fixed by the first
                        // geometry, not this geometry's own value.
                        if (response.getDimensions() < 3)
                            computeMinBoundingBox(mbr,bbox,boxSet,jgeom.getSRID(),response.getDimensions());
                        else
                            computeMinBoundingBox3D(mbr,bbox,boxSet,jgeom.getSRID());
                       
                       int srid = jgeom.getSRID();
                       // The response SRID and SRS namespace are set once, from the first geometry
                       // in the whole response. Later queries keep them even if their own SRID
                       // differs.
                       if (response.getSRID() == null)
                        {
                         response.setSRID(""+srid);
                         response.setSRSNS( featureSRSNS);
                        }
                       response.updateBBox(true);
                       // boxSet is true only for the first geometry handled in this query and
                       // false afterwards.
                       boxSet = false;
                     }
                  }
                  
                  print(docXml.getStringVal());
                  XMLElement localEle = (XMLElement)docXml.getDocument().getDocumentElement();
                  eliminateRedundantElements( localEle, mandatoryCols, wfsRequest.getCacheManager());
                  // The feature element belongs to another document, so it is deep-imported into
                  // the response document before it is appended.
                  fmemEle.appendChild(dom.importNode(localEle,true));

                  cntGid++;
                   response.addQueryResults(fmemEle);
                   // numFeaturesReturned is a running total shared by every query in the request.
                   // The equality test comes right after the increment, so the loop stops at the
                   // row that brings the total to maxfeatures. With maxfeatures 0 the test never
                   // holds after an increment, so no cap applies.
                   if( maxfeatures == numFeaturesReturned[0] ) break;

                 } // end for loop x
                } // end if gidLookupRowArray != null
                 // Records how many features this query added to the response.
                 response.setCurrentGidCnt(cntGid);
                  
                }  
                else 
                {
                 boolean boxSetdb = true;

                 String primeSpCol1 =   wfsRequest.getCacheManager().getPrimeSpatialCol(typeName);

                 String fromstmt = "";
                 String fromstmt1 = "";
                 String selectstmt = null;

                 // fromstmt and fromstmt1 start out the same. Only fromstmt gets the spatial
                 // collection segment below, and the rowId subqueries depend on that difference.
                 if (query.getIndexViewJoin())
                 {
                   fromstmt = fromstmt + " , ";
                   fromstmt1 = fromstmt1 + " , ";
                   fromstmt = fromstmt + wfsRequest.getCacheManager().generateXMLTableClause(typeName, query.getIndexInfo());
                   fromstmt1 = fromstmt1 + wfsRequest.getCacheManager().generateXMLTableClause(typeName, query.getIndexInfo());
                   fromstmt = fromstmt + " v ";
                   fromstmt1 = fromstmt1 + " v ";

                 }


                  if (query.getSpatialCollInfo(query.getTypeName()) != null)
                  {
                      fromstmt = fromstmt + " , ";
                      fromstmt = fromstmt + query.getSpatialCollInfo(query.getTypeName()).generateFromClauseSegment();
                  }



                 if (query.getSpatialCollInfo(query.getTypeName()) == null && whereC != null && !whereC.equals(""))
                  {
                    // Without a spatial collection the statement reads the data column as a CLOB
                    // and, when a primary spatial column exists, its geometry as column 2.
                    if (primeSpCol1 != null)
                     selectstmt = " select " + tabAlias + "." +  CacheConstants.DATACOLALIAS + ".getClobVal() , " +   tabAlias + "." +  primeSpCol1 + " from " + tabName + " " + tabAlias +  fromstmt  + "  where " + whereC ;
                    else
                     selectstmt = " select " + tabAlias + "." +  CacheConstants.DATACOLALIAS + ".getClobVal() " +  " from " + tabName + " " + tabAlias + fromstmt + "  where " + whereC ;
                  }
                  else if (query.getSpatialCollInfo(query.getTypeName()) == null)
                  {
                    if (primeSpCol1 != null)
                      selectstmt = " select " + tabAlias + "." +  CacheConstants.DATACOLALIAS + ".getClobVal() , " +   tabAlias + "." +  primeSpCol1 + " from " + tabName + " " + tabAlias  + fromstmt ;
                    else
                      selectstmt = " select " + tabAlias + "." +  CacheConstants.DATACOLALIAS + ".getClobVal() " +  " from " + tabName + " " + tabAlias + fromstmt ;
                  }
                   if (query.getSpatialCollInfo(query.getTypeName()) == null && orderByC != null)
                        selectstmt += orderByC;
                   else if ( query.getSpatialCollInfo(query.getTypeName())!= null && orderByC != null)
                   {
                       // The outer query uses fromstmt1, which holds only the XML table clause.
                       // The inner subquery uses fromstmt, which also joins the spatial
                       // collection, so collection matches cannot repeat a feature in the result.
                       selectstmt = " select " + tabAlias + "." +  CacheConstants.DATACOLALIAS + ".getClobVal() , " +   tabAlias + "." +  primeSpCol1 + " from " + tabName + " " + tabAlias + fromstmt1 + " where " + tabAlias
                    + ".rowId in (select distinct(" + tabAlias + ".rowId) " + " from " + tabName + " " + tabAlias + fromstmt + " where " + whereC + " ) " + orderByC;
                   }
                   else if ( query.getSpatialCollInfo(query.getTypeName()) != null && orderByC == null)   
                   {
                         selectstmt = " select " + tabAlias + "." +  CacheConstants.DATACOLALIAS + ".getClobVal() , " +   tabAlias + "." +  primeSpCol1 + " from " + tabName + " " + tabAlias + " where "
                     + tabAlias +  ".rowId in (select distinct(" + tabAlias + ".rowId) " + " from " + tabName + " " + tabAlias + fromstmt  + " where " + whereC + " ) " ;
                   }
                   
                   print (selectstmt);
                   
                   OraclePreparedStatement ps=null;
                   OracleResultSet ors=null;
                   XMLDocument dom= null;
                   XMLElement memberEle = null;
                
                   try
                   {  
                      ps = (OraclePreparedStatement)dbConn.prepareStatement(selectstmt);
                      wfsRequest.getCacheManager().bindInputParams(dbConn,ps,bindParamValues);
                      logger.finest("DB Command: " + selectstmt);
                      WSProperties.logBindParams(logger, bindParamValues);
                      ors = (OracleResultSet)ps.executeQuery();

                   dom= response.getXMLDocument();
                   
                   
                Reader docEleReader = null;

                int localeleCnt = 0; 
                         String featureMember = null;
                         String featureMemberNS = null;
                         String featureMemName = null;
                         String featureMemPfx = null;
                         featureMember = (String)((Hashtable)wfsRequest.getCacheManager().getFeatureTypeTable().
                    get(typeName)).get(CacheConstants.FEATURE_MEMBER);
                         if (featureMember != null)
                          {

                           featureMemName = wfsRequest.getCacheManager().getNameSegment(featureMember); 
                           featureMemberNS = wfsRequest.getCacheManager().getNsUrlSegment(featureMember);

                            featureMemPfx = getFMAliasName(wfsRequest,featureMemberNS);
                          }

                while (ors.next())
                {  
                   if ( lockGidList.size() == 0 &&
                        getFeatRequest.getLockOption() )
                   {
                                 
                      throwWFSException( wfsRequest,"WFS-1027", null);

                    }
                                           

                    numFeaturesReturned[0] ++;

                    String namespaceURI = CacheConstants.GML_URL;
                    memberEle = (XMLElement)dom.createElementNS(namespaceURI, "gml:featureMember");
                    XMLElement fMemEle=null;
                    if (featureMember == null)
                    {
                       fMemEle = (XMLElement)dom.createElementNS(namespaceURI, "gml:featureMember");

                    }
                    else
                    {
                         if ( featureMemPfx != null)
                         {
                            fMemEle = (XMLElement)dom.createElementNS(featureMemberNS, featureMemPfx+":"+featureMemName);

                         }                         
                         else
                         {

                            // Generated prefixes are reused per namespace through nsPrefixTab, as
                            // in the cached branch.
                            prefix=(String)nsPrefixTab.get(featureMemberNS);
                            if (prefix==null)
                            {
                             prefix = "sdowfsfmns"+tmpCount;
                             tmpCount++;
                            }
                            fMemEle = (XMLElement)dom.createElementNS(featureMemberNS, prefix+":"+featureMemName);
                            nsPrefixTab.put(featureMemberNS, prefix);
                         }
                    }
                        
                          // Column 1 is always the document CLOB and column 2 the primary
                          // geometry. The select lists built above keep that order.
                          docEleReader = ors.getCLOB(1).getCharacterStream();
                              
                         if (primeSpCol1 != null)
                         {
                           JGeometry jgeom = null;
                           STRUCT str = ors.getSTRUCT(2);
                          // A null geometry is skipped for bbox, dimension and SRID purposes, but
                          // the feature is still added.
                          if (str != null)
                          {
                           jgeom = JGeometry.load(str);  
                          
                           int currDim = jgeom.getDimensions();
                           if (response.getDimensions() == -1)
                               response.setDimensions(currDim);
                           else
                           {
                           if (response.getDimensions() != currDim)
                               throwWFSException( wfsRequest,"WFS-1047", null);

                           }
                           double[] geomMBR = jgeom.getMBR();
                           
                            int srid = jgeom.getSRID();
                            if (hasSrid == 0)
                            {
                               sridVal[0] = jgeom.getSRID();
                               hasSrid = 1;
                            }
                            if (response.getDimensions() < 3)
                              computeMinBoundingBox(geomMBR,bbox,boxSetdb,srid,response.getDimensions());
                            else
                              computeMinBoundingBox3D(geomMBR,bbox,boxSetdb,srid);
                           if (response.getSRID() == null)
                            {
                              
                              response.setSRID(""+srid);
                              response.setSRSNS( featureSRSNS);
                            }
                           // Same role as boxSet in the cached branch: true only for this query's
                           // first geometry.
                           boxSetdb = false;
                           response.updateBBox(true);
                          }
                         }
             
                         // A fresh parser per row; each CLOB is parsed into its own document.
                         DOMParser dp = new DOMParser();
                         dp.parse( docEleReader);
                         XMLElement localEle  =  (XMLElement)dp.getDocument().getDocumentElement();
                         eliminateRedundantElements( localEle, mandatoryCols, wfsRequest.getCacheManager());
                         // The parsed element belongs to the parser's document and must be
                         // imported into the response document before it can be appended.
                         fMemEle.appendChild(dom.importNode(localEle, true));
                         localeleCnt++;
                         response.addQueryResults( fMemEle);
                         
                      // Same cap as the cached branch: compared right after the shared counter is
                      // incremented.
                      if( maxfeatures == numFeaturesReturned[0] ) break;

                 } //end while next
                // Number of features this query added.
                response.setCurrentGidCnt(localeleCnt);
               }  
                finally 
                {
                      // Released in finally, also when parsing or a WFSException aborts the loop.
                      if (ors != null) { ors.close(); }
                      if (ps != null)	{ ps.close(); } 
                      
                }
              } // end else table cached

            if (response.getDimensions() < 3)
            {
                // A bound of all zeros is treated as unset and simply takes this query's bbox. A
                // genuine bound of exactly (0,0,0,0) cannot be told apart from unset.
                if (bound[0] == 0 &&
                    bound[1] == 0 &&
                    bound[2] == 0 &&
                    bound[3] == 0)
                {
                    bound[0] = bbox[0];
                    bound[1] = bbox[1];
                    bound[2] = bbox[2];
                    bound[3] = bbox[3];
                }
                else
                {
                    // Otherwise this query's bbox, in sridVal[0], is transformed to the response
                    // SRID before it is merged. Earlier queries may have produced bound in that
                    // other SRID.
                    JGeometry bjn =
                        new JGeometry(bbox[0], bbox[1], bbox[2], bbox[3],
                                      sridVal[0]);
                    JGeometry jg = transformGeom(dbConn, bjn,response.getSRID());

                    computeMinBoundingBox(jg.getMBR(), bound, false,jg.getSRID(),response.getDimensions());
                }
            }
            else
            {
                // In the 3D case bound and bbox must both hold six values. The all-zero test again
                // stands for unset.
                if ( bound[0] == 0 &&
                     bound[1] == 0 &&
                     bound[2] == 0 && 
                     bound[3] == 0 &&
                     bound[4] == 0 &&
                     bound[5] == 0)
                {
                    bound[0] = bbox[0];
                    bound[1] = bbox[1];
                    bound[2] = bbox[2];
                    bound[3] = bbox[3];
                    bound[4] = bbox[4];
                    bound[5] = bbox[5];
                }
                else
                {
                   
                    int[] eleInfo = new int[6];
                    double[] ord = new double[6];

                    eleInfo[0] = 1;          // starting offset
                    eleInfo[1] = 1007;       // element type
                    eleInfo[2] = 3;          // interpretation

                    ord[0] = bbox[0];
                    ord[1] = bbox[1];
                    ord[2] = bbox[2];
                    ord[3] = bbox[3];
                    ord[4] = bbox[4];
                    ord[5] = bbox[5];


                    // Wraps the six bbox ordinates in a 3D geometry, using the element info set
                    // above. It can then go through the same SRID transform as the 2D case.
                    JGeometry bjn = new JGeometry(3008, sridVal[0], eleInfo, ord);
                    JGeometry jg =
                        transformGeom(dbConn, bjn, response.getSRID());

                    computeMinBoundingBox3D(jg.getMBR(), bound, false,jg.getSRID());
                }

             
            }
            }

             else
            {
              properties = query.getProperties();
              propertyNodes = query.getPropertyNodes();
              filter = query.getFilter();
              String tabName =   wfsRequest.getCacheManager().getFeatureTableName( typeName);
              //    whether to get specified attributes or all columns in the table

              if (properties == null || properties.size()<=0)
              {
                // With no properties requested, all indexed columns of the table are used.
                columns = wfsRequest.getCacheManager().getFeatureTableColumnIndex(tabName);
              }
              else
              {
                  for (int kloop=0; kloop<properties.size(); kloop++)
                  {
                      if (columns == null)
                      {
                         columns = new ArrayList();
                      }

                      String propName = (String)properties.get(kloop);
                      propName = getFullyQualifiedPropertyName(propName,reqNS,
                         wfsRequest,(Node)propertyNodes.get(kloop));

                      String propName1 = wfsRequest.getCacheManager().getNameSegment(propName); 

                      // Property names are mapped to table column names; only the name segment of
                      // the qualified name is used for the lookup.
                      columns.add( wfsRequest.getCacheManager().getFeatureTableColumnName(typeName,propName1));

                  }
              
              }
          
              String whereC ;
              ArrayList bindParamValues = new ArrayList();
              if (pkeyCond != null)
              {
                 whereC = pkeyCond;
                 bindParamValues = pkeyBindParamsValues; 
              }  
              else
              {
                whereC = wfsRequest.getCacheManager().generateWhereClause(dbConn, filter,typeName, tabAlias,rootAttrs,bindParamValues,
                        wfsRequest.getScopedNSList() );
              }
              String orderByC = null;
              // Called after the where clause so its bind values, if any, come after the where
              // clause's in the shared list.
              orderByC = wfsRequest.getCacheManager().generateOrderClause( dbConn, query, typeName, tabAlias, rootAttrs, bindParamValues, wfsRequest.getScopedNSList(), false, null);

              String selectstmt = " select ";
              String pKeyColStr = (String)((Hashtable)wfsRequest.getCacheManager().
                                           getFeatureTypeTable().
                                           get(typeName)).
                  get(WFSConstants.PRIMARY_KEY);
              

              if (wfsRequest.getCacheManager().isTableCached(tabName))
              {
                // For a cached table only the key columns are selected; the feature data itself
                // comes from the cache through lookupCache.
                if ( wfsRequest.getCacheManager().isFormattedFTPKCols(typeName))
                {
                  selectstmt += " " + wfsRequest.getCacheManager().getFormattedKeyCols(typeName);
                }
                else
                {
                  // Produces a comma-separated list of qualified key columns. Keys A and B give
                  // "t.A, t.B", with no leading comma because Pindex starts at 1.
                  StringTokenizer stringTok = new StringTokenizer(pKeyColStr, CacheConstants.PK_SEPARATOR);
                  int Pindex = 1;
                  int localColCnt = 0;
                  while(stringTok.hasMoreTokens())
                  {
                      localColCnt++;
                      if(Pindex == 0)
                        selectstmt += ", ";
                      selectstmt += tabAlias +"." +stringTok.nextToken();
                      Pindex = 0;
                  }
                }
              }

              else
              {

                  if (wfsRequest.getCacheManager().isFormattedFTPKCols(typeName))
                  {
                    // Formatted key columns lead the select list, followed by the remaining
                    // columns.
                    selectstmt += " " + wfsRequest.getCacheManager().getFormattedKeyCols(typeName) + " , ";
                  }
                  // Works on a copy so the added tag attributes, mandatory tags and attributes,
                  // and key columns go into the select list only. columns stays the requested list
                  // passed to extractResultColumns.
                  ArrayList columnsQ = copy(columns);
                  addFeatureTypeTagAttributes(typeName, properties, columnsQ, getFeatRequest.getNSList(), wfsRequest, query.getPropertyNodes());
                  ArrayList featUpTag = wfsRequest.getCacheManager().getFeatureTableMandatoryTags(tabName);
                  ArrayList mandatoryAttrs = wfsRequest.getCacheManager().getFeatureTableMandatoryAttrs(tabName);
                  ArrayList ndkeys = wfsRequest.getCacheManager().getPrimaryKeyCols(typeName);
                  // Every column any later step needs is selected: requested columns, tag
                  // attributes, mandatory tags, mandatory attributes and primary keys.
                  ArrayList totalCols = unionColumns(unionColumns(unionColumns(columnsQ, featUpTag),mandatoryAttrs),ndkeys);

                  for (int rscount=0; rscount < totalCols.size(); rscount++)
                  {
                      selectstmt += tabAlias + "." + ((String)totalCols.get(rscount));
                      if(rscount < totalCols.size() -1)
                        selectstmt += ",";
                  }

              }


              // Despite its name, fromstmt holds the complete statement: select list, FROM,
              // optional WHERE and optional ORDER BY.
              String fromstmt     = selectstmt + " from " + tabName + " " + tabAlias;

              if (whereC != null)
                 fromstmt        += " where " + whereC;
              if (orderByC != null)
                 fromstmt        += orderByC;
              print ( "QUERY IS : " + fromstmt);
                
              if (wfsRequest.getCacheManager().isTableCached(tabName))
              {
                OraclePreparedStatement ps=null;
                OracleResultSet ors=null;
                ArrayList ftkeyColNames = null;
                ArrayList keyValArray = null;
                try
                {  
                  ps = (OraclePreparedStatement)dbConn.prepareStatement(fromstmt);
                  wfsRequest.getCacheManager().bindInputParams(dbConn,ps,bindParamValues);
                  logger.finest("DB Command: " + fromstmt);
                  WSProperties.logBindParams(logger, bindParamValues);
                  ors = (OracleResultSet)ps.executeQuery();
                  Hashtable tHash = wfsRequest.getCacheManager().getFeatureTableType(tabName);
                  ArrayList columnTypes = new ArrayList();
                  for(int a=0; a<columns.size();a++)
                  {
                      int columnType = ((Integer)tHash.get((String)(columns.get(a)))).intValue();
                      columnTypes.add(new Integer( columnType ) );
                  } 

                   ftkeyColNames  = wfsRequest.getCacheManager().getFtKeyColName(typeName);
                  ResultSetMetaData rsmd = ors.getMetaData();
                  int [] ftkeyColTypes = new int[ftkeyColNames.size()];
                   
                   //Get column types.
                   for (int pos=0; pos<ftkeyColNames.size(); pos++)
                   {
                       // As in the document branch, key types are read from the leading result
                       // columns. The formatted-key or primary-key select list built above must
                       // come first.
                       ftkeyColTypes[pos] = rsmd.getColumnType(pos+1);
                   }


                    keyValArray = new ArrayList();
                  while (ors.next())
                  {
                      if ( lockGidList.size() == 0 &&
                           getFeatRequest.getLockOption() )
                      {
                               
                        throwWFSException( wfsRequest,"WFS-1027", null);

                      }
                      
                          String keyValStr = "";
                          boolean firstKey = true;
                          // Same key format as the document-based cached branch: the first value
                          // bare, each later one prefixed with PK_SEPARATOR_VAL.
                          for(int st = 0; st < ftkeyColNames.size(); st++)
                          {
                              if(firstKey)
                              { 
                                 
                                  if (ftkeyColTypes[st] != Types.VARCHAR && 
                                      ftkeyColTypes[st] != Types.CHAR )
                                  {
                                      try
                                      {
                                        keyValStr += ors.getNUMBER(st+1).stringValue();
                                      }
                                      catch (Exception e)
                                      {
                                        keyValStr += ors.getNUMBER(st+1).stringValue();
                                      }

                                  }
                                  else
                                  {
                                        keyValStr += ors.getString(st+1);
                                  }
                                  firstKey = false;
                              }
                              else
                              {

                                  if ( ftkeyColTypes[st] != Types.VARCHAR && 
                                       ftkeyColTypes[st] != Types.CHAR )
                                    {
                                      try
                                      {
                                        keyValStr += CacheConstants.PK_SEPARATOR_VAL + ors.getNUMBER(st+1).stringValue();
                                      }
                                      catch (Exception e)
                                      {
                                        keyValStr += CacheConstants.PK_SEPARATOR_VAL +ors.getNUMBER(st+1).stringValue();
                                      }

                                    }
                                    else 
                                    {
                                        keyValStr += CacheConstants.PK_SEPARATOR_VAL + ors.getString(st+1);
                                 
                                    }
                               }
                          }
                      keyValArray.add(keyValStr);
                  } // end while ors.next
                 // The cache rows for the collected keys, together with the column index and
                 // mandatory tags, are what extractResultColumns turns into feature elements.
                 ArrayList gidRowArray = wfsRequest.getCacheManager().lookupCache(typeName,keyValArray);
                 tableIndex = wfsRequest.getCacheManager().getFeatureTableColumnIndex(tabName);
                  pkeyColumns = wfsRequest.getCacheManager().
                     getFeatureTableMandatoryTags(tabName);
                 print ("Before extractResultColumns :");
                 print ("typeName: " + typeName);
                 print ("pkeys : " + pKeyColStr);

                 extractResultColumns( query, typeName,  gidRowArray,  tableIndex,
                                     columns,  pkeyColumns,  pKeyColStr,
                                     response,   bound,   dbConn,
                                     reqNS,wfsRequest,numFeaturesReturned,primeSpCol,featureSRSNS, featureSRSNSAlias, bbox, sridVal);
                } //end try
                  finally 
                 {
                      // Released even if the cache lookup or extractResultColumns fails.
                      if (ors != null) { ors.close(); }
                      if (ps != null) { ps.close(); } 
                 }

             } 
             else 
             {   
                  ArrayList gidRowArray = loadTable(typeName, dbConn, fromstmt, 
                                   wfsRequest.getCacheManager().getPrimaryKeyCols(typeName),
                                   bindParamValues, wfsRequest);


                 
                 // Rows here are loaded all at once, so the empty-result case is excluded
                 // explicitly before the lock check.
                 if ( gidRowArray.size() > 0 &&
                     lockGidList.size() == 0 &&
                     getFeatRequest.getLockOption() )
                 {
                               
                   throwWFSException( wfsRequest,"WFS-1027", null);

                 }
                
                
                 tableIndex = wfsRequest.getCacheManager().getFeatureTableColumnIndex(tabName);
                  pkeyColumns = wfsRequest.getCacheManager().
                     getFeatureTableMandatoryTags(tabName);   
                 extractResultColumns( query, typeName,  gidRowArray,  tableIndex,
                                     columns,  pkeyColumns,  pKeyColStr,
                                     response,   bound,   dbConn,
                                     reqNS,wfsRequest,numFeaturesReturned,primeSpCol,featureSRSNS, featureSRSNSAlias, bbox,sridVal);
               }

            
            // Same merge of this query's bbox into bound as in the document-based branch. It uses
            // the same all-zero test and SRID transform.
            if (response.getDimensions() < 3)
            {
                if (bound[0] == 0 &&
                    bound[1] == 0 &&
                    bound[2] == 0 &&
                    bound[3] == 0)
                {
                    bound[0] = bbox[0];
                    bound[1] = bbox[1];
                    bound[2] = bbox[2];
                    bound[3] = bbox[3];
                }
                else
                {
                    JGeometry bjn =
                        new JGeometry(bbox[0], bbox[1], bbox[2], bbox[3],
                                      sridVal[0]);
                    JGeometry jg = transformGeom(dbConn, bjn,response.getSRID());

                    computeMinBoundingBox(jg.getMBR(), bound, false,jg.getSRID(),response.getDimensions());
                }
            }
            else
            {
                // 3D merge: six values in bound and bbox.
                if ( bound[0] == 0 &&
                     bound[1] == 0 &&
                     bound[2] == 0 && 
                     bound[3] == 0 &&
                     bound[4] == 0 &&
                     bound[5] == 0)
                {
                    bound[0] = bbox[0];
                    bound[1] = bbox[1];
                    bound[2] = bbox[2];
                    bound[3] = bbox[3];
                    bound[4] = bbox[4];
                    bound[5] = bbox[5];
                }
                else
                {
                   
                    int[] eleInfo = new int[6];
                    double[] ord = new double[6];

                    eleInfo[0] = 1;          // starting offset
                    eleInfo[1] = 1007;       // element type
                    eleInfo[2] = 3;          // interpretation

                    ord[0] = bbox[0];
                    ord[1] = bbox[1];
                    ord[2] = bbox[2];
                    ord[3] = bbox[3];
                    ord[4] = bbox[4];
                    ord[5] = bbox[5];


                    JGeometry bjn = new JGeometry(3008, sridVal[0], eleInfo, ord);
                    JGeometry jg =
                        transformGeom(dbConn, bjn, response.getSRID());

                    computeMinBoundingBox3D(jg.getMBR(), bound, false,jg.getSRID());
                }

             
            }


             }
        } catch(SQLException se)
        {		
             // Each checked exception type is mapped to its own WFS error code, keeping the cause.
             // Stack traces go to stdout only when debug is set.
             if (debug)
                se.printStackTrace(System.out);
                     
             throwWFSException(wfsRequest,"WFS-1002",se);
			
        } catch(IOException ie)
        {
            if (debug)
                ie.printStackTrace(System.out);

           throwWFSException(wfsRequest,"WFS-1003",ie);
			 
        }
		
		 catch(DataException de)
        {
            if (debug)
                de.printStackTrace(System.out);
                     
           throwWFSException(wfsRequest,"WFS-1004",de);
				
        }

		 catch(XMLParseException xe)
        {
            if (debug)
                xe.printStackTrace(System.out);
           throwWFSException(wfsRequest,"WFS-1001",xe);

			
        }

         catch (SAXException se){
           if (debug)
                se.printStackTrace(System.out);
           throwWFSException(wfsRequest,"WFS-1005",se);

             
       }
        catch (CacheException ce){
            throwWFSException(wfsRequest,"WFS-1018",ce);

              
        }
	 catch (XSLException xslE){
       throwWFSException(wfsRequest,"WFS-1006",xslE);

		
	}
    catch (WFSException we){
       if (debug)
             System.out.println("wfsException.getCode() : " + we.getCode());
         throw we;


    } 
    return;


}



  /**
   * Removes child nodes whose namespace NS_SEP local name key is not in elems. Nodes for which
   * isNotWSNode is false are always kept, and a null elems leaves the element untouched.
   */
  static void eliminateRedundantElements(XMLElement elem, ArrayList elems) {

    if(elems == null)
      return;

    NodeList childNodes = elem.getChildNodes ();

    for(int i=0; i < childNodes.getLength(); i++) {
      Node child = childNodes.item(i);
      if(!isNotWSNode(child))
        continue;
      String ln = child.getLocalName();
      String ns = child.getNamespaceURI();

      if(!isIn(elems,  ns+CacheConstants.NS_SEP+ln)) {
        elem.removeChild(child);
        // the child list is live, so the next node now sits at index i
        i--;
      }
    }
  }

  /**
   * Returns the text after the first NS_SEP, or the whole name when there is none. A '[' index
   * suffix is kept in either case.
   */
  public static String getNameSegmentArr(String fullName) {
    int ind = fullName.indexOf(CacheConstants.NS_SEP);
    int ind1 = fullName.indexOf('[');
    if(ind1 == -1)
      if(ind == -1)
        return fullName;
      else
        return fullName.substring(ind + CacheConstants.NS_SEP.length());
    else
      if(ind == -1)
        return fullName.substring(0);
      else
        return fullName.substring(ind + CacheConstants.NS_SEP.length());

  }

  static void eliminateRedundantElements(XMLElement elem, ArrayList elems, CacheManager cman)
   throws XSLException {

    if(elems == null)
      return;

    Hashtable table = new Hashtable();
    for(int i=0; i < elems.size(); i++) {
      String elemName = (String)elems.get(i);

      String ns = CacheManager.getNsUrlSegment(elemName);
      String ln = getNameSegmentArr(elemName);
      // A namespace equal to WFSConstants.NULL is matched as an unprefixed name.
      if(ns != null && !ns.equals(WFSConstants.NULL)) {
        String newName = "ns:" + ln;

        // element that carries the namespace binding used to resolve the XPath prefix
        XMLElement ownerEl = (XMLElement)(new XMLDocument()).createElement("nSResolve");
        // The XPath prefix "ns" is bound to this name's namespace through the resolver element.
        ownerEl.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:ns", ns);
        NodeList nodes = elem.selectNodes(newName, ownerEl);
        for(int j=0; j< nodes.getLength(); j++) {
          Node n = nodes.item(j);
          table.put(n, "1");
        }
      }
      else
      {
          NodeList nodes = elem.selectNodes(ln, null);
        for(int j=0; j< nodes.getLength(); j++) {
          Node n = nodes.item(j);
          table.put(n, "1");
        }
      }
    }

    // Removal is done after the scan so the live child list is not changed while it is walked.
    Hashtable toDel = new Hashtable();

    NodeList childNodes = elem.getChildNodes ();
    for(int i=0; i < childNodes.getLength(); i++) {
      Node child = childNodes.item(i);
      if(!isNotWSNode(child))
        continue;
      if(table.get(child) == null) {
        toDel.put(child, "1");
      }
    }
    Enumeration enu = toDel.keys();
    while(enu.hasMoreElements()){
      Node n = (Node)enu.nextElement();
      elem.removeChild(n);
    }

  }

  static String getPrimaryKeyColType(WFSRequest j, String name) {
      CacheManager cman = j.getCacheManager();
      return cman.getPrimaryKeyColType(name);

  }

  /**
   * Makes a shallow copy: the elements are shared, and a null list gives null.
   */
  static ArrayList copy(ArrayList c1) {
    ArrayList newList = new ArrayList();
   if(c1 == null)
    return null;

    for(int i=0; i < c1.size(); i++)  {
        newList.add(c1.get(i));
    }

    return newList;
  }


  /**
   * Collects the mapped columns for the type and for each requested path, without duplicates.
   * refList must be parallel to paths.
   */
  static void addFeatureTypeTagAttributes(String typeName, ArrayList paths, ArrayList columnList, ArrayList namespaceList, WFSRequest j, ArrayList refList) {

    ArrayList attrs = (ArrayList)j.getCacheManager().getFeatureTypeAttrs().get(typeName);
    if(attrs != null && attrs.size() > 0) {
        for(int i=0; i < attrs.size(); i++) {
          Hashtable attr = (Hashtable)attrs.get(i);
          String columnName = (String)attr.get(CacheConstants.COLUMNNAME);
          if(!isIn(columnList, columnName)) {
            columnList.add(columnName);
          }
        }
    }
    if(paths != null && paths.size() > 0) {
      for(int i=0; i < paths.size(); i++) {
        String propertyName = getFullyQualifiedPropertyName(j.getCacheManager().getNameSegment((String)paths.get(i)), namespaceList, j,(Node) refList.get(i));
        ArrayList attrs1 = (ArrayList)j.getCacheManager().getFeatureTypeAttrs().get(typeName + CacheConstants.FIELD_SEP + propertyName);
        if(attrs1 != null && attrs1.size() > 0) {
          for(int j1=0; j1 < attrs1.size(); j1++) {
            Hashtable attr = (Hashtable)attrs1.get(j1);
            String columnName = (String)attr.get(CacheConstants.COLUMNNAME);
            if(!isIn(columnList, columnName)) {
              columnList.add(columnName);

            }
          }
        }
      }
    }
  }

  public static ArrayList loadTable(String typeName, Connection conn,
                             String command, ArrayList resultCols,
                            ArrayList params, WFSRequest j )
  throws SQLException {
    ArrayList rows = new ArrayList();
    OraclePreparedStatement s = null;
    OracleResultSet rs = null;

    try {
      s = (OraclePreparedStatement)conn.prepareStatement(command);
      CacheManager cman = j.getCacheManager();
      cman.bindInputParams(conn, s, params);
      logger.finest("DBCommand: " + command);
      WSProperties.logBindParams(logger,params);
      rs = (OracleResultSet)s.executeQuery();
      ResultSetMetaData rmeta = rs.getMetaData();

     ArrayList colTypes = new ArrayList();
     ArrayList colNames = new ArrayList();
        for(int i=1; i <= rmeta.getColumnCount(); i++) {
        // Geometry columns are tagged SPATIAL_TYPE so getCacheItem can tell them apart from plain
        // JDBC types.
        if(rmeta.getColumnTypeName(i).equals(CacheConstants.SPATIAL_COL_TYPE)) {
            colTypes.add(new Integer(CacheConstants.SPATIAL_TYPE));
        } else
            colTypes.add(new Integer(rmeta.getColumnType(i)));
        colNames.add(new String(rmeta.getColumnName(i)));
      }


      while(rs.next()) {
        Hashtable row = new Hashtable();
        for(int i=0; i < colTypes.size(); i++) {
          int type = ((Integer)colTypes.get(i)).intValue();
          String colName = (String)colNames.get(i);
          // With formatted key columns, column 1 is stored under FID_STR and not under its own
          // name. generateQueryResult reads the fid from there.
          if(cman.isFormattedFTPKCols(typeName) && i==0) {
            // the first column holds the formatted feature id
            CacheItem cit = cman.getCacheItem(rs,i+1, type, null);
            row.put(CacheConstants.FID_STR, cit);
          }
          else {

          String ns = CacheManager.getNsUrlSegment(typeName);
          String tn = cman.getNameSegment(typeName);
          String[] tns = cman.findXMLTypeInfo(ns,tn,colName);
          row.put(colName, cman.getCacheItem(rs,i+1, type, tns));
          }
        }
        rows.add(row);
      }
    }
    finally {

      if (rs != null)
        rs.close();

      if (s != null)
        s.close();
    }
   return rows;
  }

  static void printArray(ArrayList arr) {
    if(arr != null)
      for(int i=0; i < arr.size(); i++)
        print((String)arr.get(i));
  }

  static void extractResultColumns(Query query , String currentType,
         ArrayList rows, ArrayList resultCols,
         ArrayList propertyCols, ArrayList spatialCols,
         String primaryKeyPath, GetFeatureResponse response, double[] boundingBox,
         Connection conn, ArrayList targetNamespaceNames, WFSRequest j,
         int[] totalCnt, String spatialColName, String targetCRS, String curSRS, double[] bbox, int[] srid
                                   ) throws SQLException, IOException, XMLParseException, SAXException, WFSException {

    // unionColumns appends to propertyCols in place, so the caller's list grows by the spatial
    // columns.
    ArrayList unionCols = unionColumns(propertyCols, spatialCols);
    print("resultCols: ");
    printArray(unionCols);

    ArrayList orderedCols = sortColumns(resultCols, unionCols);
    print("ordered resultCols: ");
    printArray(orderedCols);

    CacheManager cman = j.getCacheManager();
    WFSProcessor.generateQueryResult(query, CacheManager.getNsUrlSegment(currentType), cman.getNameSegment(currentType),
                                            rows, orderedCols, primaryKeyPath, response, boundingBox, conn,
                                            targetNamespaceNames, j, totalCnt, spatialColName, targetCRS, curSRS, bbox, srid);
  }


  /**
   * Returns the first list with the new names of the second appended, keeping first-seen order. A
   * null first list gives null.
   */
  static ArrayList unionColumns(ArrayList unionList, ArrayList propList) {

    if(unionList == null)
      return null;

    if(propList != null) {
      for(int i=0; i <  propList.size(); i++) {
        String propName = (String)propList.get(i);
        if(!isIn(unionList, propName))
            unionList.add(propName);
      }
    }
    return unionList;
  }


  /**
   * A null list means not found. Entries must be non-null Strings.
   */
  static boolean isIn(ArrayList list, String name) {
      if(list == null)
        return false;
      for(int i=0; i < list.size(); i++) {
         String curName = (String)list.get(i);
         if(curName.equals(name))
           return true;
      }
      return false;
  }

  /**
   * Keeps the order of resCols, dropping names absent from orderCols. resCols must not be null.
   */
  static ArrayList sortColumns(ArrayList resCols, ArrayList orderCols) {
    ArrayList result = new ArrayList();
    for(int i=0; i < resCols.size(); i++) {
      String col = (String)resCols.get(i);
      if(isIn(orderCols, col))
        result.add(col);
    }
    return result;
  }

  /**
   * Returns the prefix of an "xmlns:prefix" declaration. A default namespace or no declaration
   * gives null, so elements are created without a prefix.
   */
  static String getTypeNameNSAlias(String typeName, ArrayList namespaces, WFSRequest j, Node typeNameNode) {
    if(typeName == null)
      return null;
    String nsDef = resolveNSContentValue(j.getScopedNSList(), typeNameNode, typeName);
    if(nsDef == null)
      return null;
    if(nsDef.equals("xmlns"))
      return null;
    if(nsDef.indexOf("xmlns:") == 0)
     return nsDef.substring("xmlns:".length());
    return null;
  }

  /**
   * With no alias, the element is made without a namespace.
   */
  static XMLElement createElement(XMLDocument doc, String ns, String alias, String name) {

    XMLElement resultSet;
    if(alias == null)
      resultSet = (XMLElement) doc.createElement( name) ;
    else {
      resultSet = (XMLElement) doc.createElementNS( ns, alias + ":" + name) ;
    }
    return resultSet;
  }

  static void generateQueryResult(Query query, String currentNS, String currentType, ArrayList rows,
                       ArrayList resultCols, String primaryKeyPath,
                       GetFeatureResponse response, double[] boundingBox, Connection conn,
                       ArrayList targetNamespaceNames, WFSRequest j, int[] totalCount,
                       String spatialColName, String targetCRS, String curSRS, double[] bbox, int[] srid)
  throws SQLException, IOException, XMLParseException, SAXException, WFSException {
      XMLDocument doc = response.getXMLDocument();

      int limit = 0;
      int gidCnt = 0;
      // request types 1 and 2 both carry a maxFeatures limit
      if(j.getType() == 1) {
        limit = ((GetFeatureRequest)j.getRequest()).getMaxFeatures();
      }
      else if(j.getType() == 2) {
        limit = ((GetFeatureRequest)j.getRequest()).getMaxFeatures();
      }

      String currentAlias = getTypeNameNSAlias(currentNS, targetNamespaceNames, j, query.getQueryNode());

      boolean firstSR = true;
      // With no rows, nothing is added and the gid count is left unchanged.
      if(rows != null && rows.size() != 0){
      Hashtable ftnsAliases = new Hashtable();
      int anum = 1;
      // The type must be registered in the feature type table, or this lookup throws
      // NullPointerException.
      String fmName = (String)((Hashtable)j.getCacheManager().getFeatureTypeTable().get(currentNS + CacheConstants.NS_SEP+ currentType)).get(CacheConstants.FEATURE_MEMBER);
      String elName = null;
      String elNSURL = null;
      String elAlias = null;
      if(fmName != null) {
        elName = j.getCacheManager().getNameSegment(fmName);
        elNSURL = CacheManager.getNsUrlSegment(fmName);
        elAlias = getFMAliasName(j, elNSURL);
      }
      for(int i=0; i < rows.size(); i++) {
        totalCount[0]++;

        XMLElement featureMember = null;
        if(fmName == null) {
          featureMember = (XMLElement)doc.createElementNS(CacheConstants.GML_URL, "gml:featureMember");
        }
        else {
          if(elAlias != null)
             featureMember = (XMLElement)doc.createElementNS( elNSURL, elAlias + ":" + elName) ;
          else {
            // generate a prefix for a feature member namespace without a known alias
            elAlias = (String)ftnsAliases.get(elNSURL);
            // One generated prefix (sdowfsfmns1, sdowfsfmns2, ...) is used per namespace, and it
            // is reused for later rows.
            if(elAlias == null) {
              elAlias = "sdowfsfmns" + anum;
              anum++;
            }
            featureMember = (XMLElement)doc.createElementNS( elNSURL, elAlias + ":" + elName) ;
            ftnsAliases.put(elNSURL, elAlias);

          }
        }

        Hashtable oneGeomMetaData = (Hashtable)rows.get(i);

        // Without formatted keys, the fid joins the key column values in primaryKeyPath order. For
        // example, columns A and B with values 7 and 9 give "7", PK_SEPARATOR_VAL, "9".
        StringTokenizer pkey = new StringTokenizer(primaryKeyPath, CacheConstants.PK_SEPARATOR);
        String mapInfo = "";

        boolean firstGo = true;
        if(j.getCacheManager().isFormattedFTPKCols(currentNS + CacheConstants.NS_SEP + currentType)) {
          mapInfo = ((CacheItem)oneGeomMetaData.get(CacheConstants.FID_STR)).strVal();

        } else {

        while(pkey.hasMoreTokens()) {
          String primaryColumn = pkey.nextToken();

           CacheItem pkeyVal = (CacheItem)oneGeomMetaData.get(primaryColumn);
          if(firstGo) {
           mapInfo = mapInfo + pkeyVal.strVal();
            firstGo = false;
          } else {
            mapInfo = mapInfo + CacheConstants.PK_SEPARATOR_VAL + pkeyVal.strVal();
          }
        }
        }
          XMLElement resultChild = createElement(doc, currentNS, currentAlias, currentType);
          resultChild.setAttribute("fid", mapInfo);
          featureMember.appendChild(resultChild);

        ArrayList ftMap = findFeatureTypeAttrs(currentNS, currentType, j);
        if(ftMap != null) {
          for(int q = 0; q < ftMap.size(); q++) {
             String[] pair = (String[])ftMap.get(q);
             String attrName = pair[0];
             String colName = pair[1];
             // fid was already set from the key columns above, so a mapped fid attribute is not
             // written twice.
             if(attrName.equals("fid"))
                continue;
             CacheItem pkeyVal = (CacheItem)oneGeomMetaData.get(colName);
             resultChild.setAttribute(attrName, pkeyVal.strVal());
          }
        }
        Hashtable addedEls = new Hashtable();
        for(int j1=0; j1 < resultCols.size(); j1++) {
          String attrName = (String)resultCols.get(j1);
          CacheItem geomMetaData = (CacheItem)oneGeomMetaData.get(attrName);
           print("typeName: "+currentType+ " colName : "+attrName);

           String propName = getPropertyName(currentNS, currentType, attrName, j);
           print("propertyName : "+propName);
           String typeName  = getTagType(currentNS, currentType, attrName, j);
           String typeNS  = getTagTypeNS(currentNS, currentType, attrName, j);

          // each property element is written only once per feature
          if(addedEls.get(currentAlias+":"+propName) != null)
            continue;
          addedEls.put(currentAlias+":"+propName,"1");

          if(geomMetaData.isXmlType()) {
           XMLElement propPart = (XMLElement)((XMLDocument)((XMLType)geomMetaData.getContent()).getDocument()).getDocumentElement();
              XMLElement propChild = createElement(doc, currentNS, currentAlias, propName);
              addPropertyAttributes(currentNS, currentType, currentNS, propName, oneGeomMetaData, propChild, j);
              propChild.appendChild(doc.importNode(propPart,true));
              resultChild.appendChild(propChild);
          }
          else if(geomMetaData.isSimple()) {
            String partStr = geomMetaData.strVal() ;
            XMLElement propChild = createElement(doc, currentNS, currentAlias, propName);
              addPropertyAttributes(currentNS, currentType, currentNS, propName, oneGeomMetaData, propChild, j);
              propChild.appendChild(doc.createTextNode(partStr));

              resultChild.appendChild(propChild);
          }
          else if(geomMetaData.isSpatial()) {
            print("SPATIAL IS TRUE:"+propName);
            XMLElement propChild = createElement(doc, currentNS, currentAlias, propName);

              addPropertyAttributes(currentNS, currentType, currentNS, propName, oneGeomMetaData, propChild, j);
              XMLElement pnode = generateGML(j, geomMetaData, propName, response, conn, targetCRS, curSRS);
              propChild.appendChild(doc.importNode(pnode,true));
              resultChild.appendChild(propChild);

              // the bounding box is accumulated from the named spatial column only
              if(spatialColName != null &&
               attrName.toUpperCase().equals(spatialColName.toUpperCase()) &&  geomMetaData.getContent() != null) {
                     JGeometry tempGeom = JGeometry.load((STRUCT)geomMetaData.getContent());
                     srid[0] =  tempGeom.getSRID();
                     double[] boundingBox2 = tempGeom.getMBR();
                    int dim = tempGeom.getDimensions();
                    // The first geometry fixes the response dimension. A later geometry with
                    // another dimension fails the request with WFS-1047.
                    if(response.getDimensions() == -1)
                        response.setDimensions(dim);
                    else if(response.getDimensions() != dim)
                        throwWFSException(j, "WFS-1047", null);

                    if(response.getDimensions() < 3 ) {
                        computeMinBoundingBox( boundingBox2, bbox, firstSR, srid[0],
                            response.getDimensions());
                    } else {
                          computeMinBoundingBox3D(boundingBox2, bbox, firstSR, srid[0]);
                    }

                    // Only the first geometry that feeds the box in this call sees firstSR as
                    // true. srid[0] ends with the SRID of the last one read.
                    firstSR = false;
                     response.updateBBox(true);
               }
            }
            else if(geomMetaData.isArray()) {
               // Array and object values are appended straight to the feature element, without a
               // property wrapper.
               resultChild.appendChild(generateArrayResult(query, typeNS, typeName, geomMetaData, propName, response, conn,
                                targetNamespaceNames, j, spatialColName, attrName, boundingBox, targetCRS, curSRS, bbox, srid));
           }
           else {
              print("SPATIAL IS FALSE");
              resultChild.appendChild(generateObjectResult(query, typeNS, typeName, geomMetaData, propName,response, conn, targetNamespaceNames, j, spatialColName, attrName, boundingBox, targetCRS, curSRS, bbox, srid));
           }

      }
      response.addQueryResults(featureMember);
      gidCnt++;
          // totalCount is shared across calls, so maxFeatures caps features over the whole
          // request, not per query. With limit 0 the count is already at least 1 here, so nothing
          // stops the loop.
          if(limit == totalCount[0]) {
            break;
          }

      }
      // gidCnt counts only the features added by this call.
      response.setCurrentGidCnt(gidCnt);
      return;
      }
  }

  /**
   * Every column mapped to an attribute must be present in the row, or strVal fails on null.
   */
  static void addPropertyAttributes(String currentNS, String currentType, String currentProp, String propName, Hashtable oneGeomMetaData, XMLElement propChild, WFSRequest j) {
        ArrayList attrList = findPropertyAttrs(currentNS, currentType, currentProp, propName, j);
        if(attrList != null) {
          for(int q = 0; q < attrList.size(); q++) {
             String[] pair = (String[])attrList.get(q);
             String attrName = pair[0];
             String colName = pair[1];
             CacheItem pkeyVal = (CacheItem)oneGeomMetaData.get(colName);
             propChild.setAttribute(attrName, pkeyVal.strVal());

           }
        }
  }

  /**
   * Returns {attribute, column} pairs ordered by sequence number, or null when none are mapped.
   * The key is ns NS_SEP type FIELD_SEP prop NS_SEP propName.
   */
  static ArrayList findPropertyAttrs(String currentNS, String currentType, String currentProp, String propName, WFSRequest j) {

   ArrayList attrList = ((ArrayList)j.getCacheManager().getFeatureTypeTagAttrs().get(currentNS+CacheConstants.NS_SEP + currentType + CacheConstants.FIELD_SEP+currentProp + CacheConstants.NS_SEP + propName));
   if(attrList == null || attrList.size() == 0)
     return null;

   ArrayList sortedAttrList = sortAttrList(attrList);
   ArrayList retAttrList = new ArrayList();
   for(int i=0; i < sortedAttrList.size(); i++) {
     Hashtable attrMeta = (Hashtable)sortedAttrList.get(i);
     String attrname =  (String)attrMeta.get(CacheConstants.ATTRNAME);
     String colname =  (String)attrMeta.get(CacheConstants.COLUMNNAME);
     String[] pair = new String[2];
     pair[0] = attrname;
     pair[1] = colname;
     retAttrList.add(pair);
   }
   return retAttrList;
  }

  /**
   * Same pairs as findPropertyAttrs, but for attributes of the feature element itself.
   */
  static ArrayList findFeatureTypeAttrs(String currentNS, String currentType, WFSRequest j) {

    ArrayList attrList = ((ArrayList)j.getCacheManager().getFeatureTypeAttrs().get(currentNS + CacheConstants.NS_SEP + currentType));
    if(attrList == null || attrList.size() == 0)
      return null;

    ArrayList sortedAttrList = sortAttrList(attrList);
    ArrayList retAttrList = new ArrayList();
    for(int i=0; i < sortedAttrList.size(); i++) {
      Hashtable attrMeta = (Hashtable)sortedAttrList.get(i);
      String attrname =  (String)attrMeta.get(CacheConstants.ATTRNAME);
      String colname =  (String)attrMeta.get(CacheConstants.COLUMNNAME);
      print("attrName : "+attrname);
      print("colName : "+colname);
      String[] pair = new String[2];
      pair[0] = attrname;
      pair[1] = colname;
      retAttrList.add(pair);
    }
    return retAttrList;
  }

  static ArrayList sortAttrList(ArrayList attrList) {
    if(attrList == null)
      return null;
    ArrayList retList = new ArrayList(attrList.size());
    for(int i=0; i < attrList.size(); i++) {
      Hashtable attr = (Hashtable)attrList.get(i);
      // Each attribute is inserted at index ATTRSEQNO-1, so the sequence numbers must arrive in an
      // order where that index never exceeds the count already placed. For example 1,2,3 or 1,3,2
      // work, but 2,1 throws IndexOutOfBoundsException because index 1 is asked for on an empty
      // list. A duplicate number shifts the earlier entry one place right.
      retList.add(((Integer)attr.get(CacheConstants.ATTRSEQNO)).intValue()-1, attr);
    }
    return retList;
  }

  /**
   * For 2D geometries the MBR is {minX, minY, maxX, maxY}.
   */
  static double[] getBoundingBox(CacheItem geomMetaData)
  throws SQLException {
           JGeometry tempGeom = JGeometry.load((STRUCT)geomMetaData.getContent());
           double[] boundingBox = tempGeom.getMBR();
           return boundingBox ;
  }

/**
 * Parses the digits after the first ':', or the whole string when there is none. For example
 * "t:42" gives 42 and "17" gives 17, and a non-integer throws NumberFormatException.
 */
static int getStrIdInt(String fid) {
int fidval = -1;
if(fid.indexOf(":") < 0) {
fidval = (new Integer(fid)).intValue();
}
else {
fidval = (new Integer(fid.substring(fid.indexOf(":")+1))).intValue();
}
return fidval;
}
  

	
	/**
	 * destSRID may be a bare number or carry a prefix. Only the text after the first colon is
	 * parsed, so "EPSG:4326" gives 4326. Non-numeric text throws NumberFormatException. Returns
	 * null when the query yields no row.
	 */
	static JGeometry transformGeom(Connection conn,JGeometry geom, String destSRID) 
		throws SQLException {
        
		int SRID = -1;
		if (destSRID.indexOf(":") < 0) {
			SRID = (new Integer(destSRID)).intValue();
		}
		else {
			String srid = destSRID.substring(destSRID.indexOf(":")+1);
			SRID = (new Integer(srid)).intValue();
		}
		
		print("SRID : ********* : " + SRID);
		print("destSRID : ********* : " + destSRID);

		print("geom: "+geom.toString());
		print("geom full: "+geom.toStringFull());
		
		
		OraclePreparedStatement stmt = null;
		JGeometry result = null;
		OracleResultSet rs = null;
			
       
    	try {
        	String query = 
        		"select mdsys.sdo_cs.transform(?, ?) " +
        		"from dual";
        	stmt = (OraclePreparedStatement) conn.prepareStatement(query);
        	
        	stmt.setObject(1,JGeometry.store(geom,conn));
        	stmt.setInt(2, SRID);
        	
        	rs = (OracleResultSet) stmt.executeQuery();
        
        	if (rs.next()) {
        		result = JGeometry.load(rs.getSTRUCT(1));
        	}
    	} 
    	finally {
    		if (rs != null) {
    			rs.close();
    		}
    		if (stmt != null) {
    			stmt.close();
    		}
    	}
        
        
		return result;
	}
  

  /**
   * Same merge as computeMinBoundingBox for six-ordinate 3D extents, min x,y,z followed by max
   * x,y,z. ordinatesOuter is overwritten with the combined extent.
   */
  static void computeMinBoundingBox3D(double[] ordinatesInner
							,double[] ordinatesOuter
       						,boolean ordinatesOuterContainsSingleBBox
       						,int srid){
	  
	  if (ordinatesOuterContainsSingleBBox) {
		  
		  ordinatesOuter[0] = ordinatesInner[0];
		  ordinatesOuter[1] = ordinatesInner[1];
		  ordinatesOuter[2] = ordinatesInner[2];
		  ordinatesOuter[3] = ordinatesInner[3];
		  ordinatesOuter[4] = ordinatesInner[4];
		  ordinatesOuter[5] = ordinatesInner[5];
	  }
	  else {
		  // Two 1007 solid elements with interpretation 3 form a 3009 geometry. Offsets 1 and 7
		  // are the 1-based starts of the inner and outer six-ordinate boxes.
		  int[] elemInfo = new int[6];
		  double[] coords = new double[12];
		  
		  elemInfo[0] = 1;
		  elemInfo[1] = 1007;
		  elemInfo[2] = 3;
		  elemInfo[3] = 7;
		  elemInfo[4] = 1007;
		  elemInfo[5] = 3;
		
		  coords[0] = ordinatesInner[0];
		  coords[1] = ordinatesInner[1];
		  coords[2] = ordinatesInner[2];
		  coords[3] = ordinatesInner[3];
		  coords[4] = ordinatesInner[4];
		  coords[5] = ordinatesInner[5];
		  coords[6] = ordinatesOuter[0];
		  coords[7] = ordinatesOuter[1];
		  coords[8] = ordinatesOuter[2];
		  coords[9] = ordinatesOuter[3];
		  coords[10] = ordinatesOuter[4];
		  coords[11] = ordinatesOuter[5];
		  JGeometry minBBox = new JGeometry(3009
						    			 ,srid
						    			 ,elemInfo
						    			 ,coords);
		  double[] bbox = minBBox.getMBR();
		  
		  ordinatesOuter[0] = bbox[0];
		  ordinatesOuter[1] = bbox[1];
		  ordinatesOuter[2] = bbox[2];
		  ordinatesOuter[3] = bbox[3];
		  ordinatesOuter[4] = bbox[4];
		  ordinatesOuter[5] = bbox[5];
		   
	  } // else
  }
  
  /**
   * Merges ordinatesInner into ordinatesOuter in place, so ordinatesOuter is both input and
   * result. For example, inner {0,0,2,2} merged with outer {1,1,5,3} leaves outer {0,0,5,3}. When
   * ordinatesOuterContainsSingleBBox is true, outer holds nothing yet and inner is copied as is.
   */
  static void computeMinBoundingBox(double[] ordinatesInner
    								,double[] ordinatesOuter
    								,boolean ordinatesOuterContainsSingleBBox
    								,int srid
    								,int dimensions){

	  if (ordinatesOuterContainsSingleBBox){
		  ordinatesOuter[0] = ordinatesInner[0];
    	  ordinatesOuter[1] = ordinatesInner[1];
    	  ordinatesOuter[2] = ordinatesInner[2]; // xMax
    	  ordinatesOuter[3] = ordinatesInner[3];// yMax
	  }
	  else 	if (dimensions == 1) {
		// one-dimensional geometries: only the min/max of the x axis 
		// must be computed.
		if (ordinatesInner[0] < ordinatesOuter[0]) {
			ordinatesOuter[0] = ordinatesInner[0]; // xMin
		}

		if (ordinatesInner[1] > ordinatesOuter[1]) {
			ordinatesOuter[1] = ordinatesInner[1]; // xMax
		}
	}

      

	else {
    	JGeometry jg1 = new JGeometry(     ordinatesInner[0]
    	                            ,ordinatesInner[1]
      		                        ,ordinatesInner[2]  
      		                        ,ordinatesInner[3]                               
      		                        ,srid);
    	JGeometry jg2 = new JGeometry(     ordinatesOuter[0]
      	                            ,ordinatesOuter[1]
      	                            ,ordinatesOuter[2]
      	                            ,ordinatesOuter[3]
      	                            ,srid);
    	 
    	
    	// Each box is stored as a polygon element in a 2007 multipolygon. Offsets 1 and 5 are the
    	// 1-based start positions of the two four-ordinate boxes, and the interpretation is taken
    	// from the rectangle JGeometry builds, so both boxes are encoded the same way.
    	int[] elemInfo = new int[6];
    	double[] coords = new double[8];
  		
        elemInfo[0] = 1;
        elemInfo[1] = 1003;
        elemInfo[2] = jg1.getElemInfo()[2];
        elemInfo[3] = 5;
        elemInfo[4] = 1003;
        elemInfo[5] = jg2.getElemInfo()[2];
       
        
        
  		coords[0] = ordinatesInner[0];
  		coords[1] = ordinatesInner[1];
  		coords[2] = ordinatesInner[2];
  		coords[3] = ordinatesInner[3];
  		coords[4] = ordinatesOuter[0];
  		coords[5] = ordinatesOuter[1];
  		coords[6] = ordinatesOuter[2];
  		coords[7] = ordinatesOuter[3];

    
  		JGeometry minBBox = new JGeometry(2007
    			 ,srid
    			 ,elemInfo
    			 ,coords);
        
   
  		ordinatesOuter[0] = minBBox.getMBR()[0];
  		ordinatesOuter[1] = minBBox.getMBR()[1];
  		ordinatesOuter[2] = minBBox.getMBR()[2];
  		ordinatesOuter[3] = minBBox.getMBR()[3];
  
	} // else
  }
  
  /**
   * Builds the element for one object-typed (STRUCT) column. Its fields are emitted in sorted
   * complex-tag order as XML, simple, geometry, array or nested-object children. Nested objects
   * recurse with the type name appended to the boundary path.
   */
  static XMLElement generateObjectResult(Query query, String typeNS, String typeName,
		  									CacheItem colVal,
		  									String columnName,
		  									GetFeatureResponse response,
		  									Connection conn,
		  									ArrayList nsList, 
		  									WFSRequest parseContext,		  									
		  									String boundaryMinTableName,
		  									String boundaryMaxTableName,
		  									double[] boundaryMinMaxContainer,
		  									String destSRID,
		  									String destSRIDNS,
		  									double[] boundaryInner,
		  									int[] boundarySrid) 
  				throws SQLException,IOException,XMLParseException,SAXException,WFSException{
	  
	  XMLDocument doc = response.getXMLDocument(); 
	 
	  XMLElement renamedOGRElement = null;
	  XMLElement appEl = null;
	  XMLElement tagElc = null;
	  XMLElement finalTagEl = null;
	  /*   STRUCT has two attributes :
	   *      o the Descriptor (StructDescriptor)
	   *      o the attributes (Datum[])
	   *      as there is no explicit mapping between field names and values we must rely
	   *      on the descriptor for the child element names, and the position in the Datum array
	   *      to retrieve the values of the fields  
	   */
	  
	  String alias = getTypeNameNSAlias(typeNS,nsList,parseContext,query.getQueryNode());
      
      
      
      
      STRUCT obj = (STRUCT)colVal.getContent();
	  
      
      Datum[] objAttrs = obj.getOracleAttributes();
      
      StructDescriptor objDesc = obj.getDescriptor();
      
      String objName = objDesc.getName();
      ResultSetMetaData objMetadata = objDesc.getMetaData();
      //create the  object node
      tagElc = createElement(doc,typeNS,alias,columnName);
      
      addComplexTagProperties(typeNS+CacheConstants.NS_SEP+
    		  typeName+CacheConstants.FIELD_SEP,
    		  objMetadata,objAttrs,tagElc,parseContext);
      
      
      
      
      String lookupKey = typeNS+
      CacheConstants.NS_SEP +
      typeName;
      
      
      
      ArrayList complexTags  = parseContext.getCacheManager().getFeatureTypeComplexTags(lookupKey);

      complexTags = sortAttrList(complexTags);
      
      // true until the first bounding box has been stored in the container
      boolean inFirst = true;
      
      for (int i = 0; complexTags !=null && i<complexTags.size();i++){
    	  int colIndex = getColumnIndex(objMetadata,(Hashtable) complexTags.get(i));
    	  String colName = objMetadata.getColumnName(colIndex);
    	  int dataType = objMetadata.getColumnType(colIndex);
    	  String dataTypeName = objMetadata.getColumnTypeName(colIndex);
    	  
    	  String typeTag = getComplexTagType(typeNS,typeName,colName,parseContext);
    	  String typeTagNS = getComplexTagTypeNS(typeNS,typeName,colName,parseContext);
    	  String elementName = getComplexTagName(typeNS,typeName,colName,parseContext);
    	  
    	  CacheItem o = new CacheItem();
    	  // XMLTYPE and SDO_GEOMETRY are recognised by their schema-qualified type name. Every
    	  // other attribute keeps its JDBC type code.
    	  if (dataTypeName.indexOf(".XMLTYPE") > -1) {
    		  o.setType(CacheConstants.XML_TYPE);
    	  }
    	  else if (dataTypeName.indexOf(".SDO_GEOMETRY") > -1) {
    		  o.setType(CacheConstants.SPATIAL_TYPE);
    	  }
    	  else {
    		  o.setType(dataType);
    	  }
    	  
    	  // Metadata column indexes are 1-based and the Datum array is 0-based, hence the -1.
    	  o.setContent(objAttrs[colIndex-1]);
    	 
    	  if (o.isXmlType()) {
    		  print("" + o.getContent().getClass().getName());
    		  XMLDocument innerDoc;
    		  
    		  innerDoc = (XMLDocument) XMLType
    		  .createXML((OPAQUE) o.getContent())
    		  .getDocument();
    		  
    		  if (innerDoc != null){
    			  print("colVal is NOT  null");
    		  }
    		  else {
    			  print("colVal is null");
    		  }
    		  
    		  XMLElement rootElement = (XMLElement) innerDoc.getDocumentElement();
    	  
	    	  appEl = createElement(doc, typeNS, alias, elementName);
	    	  // The root comes from a separate document, so it is deep-imported into the response
	    	  // document before being appended, because DOM does not allow nodes from another
	    	  // document to be appended directly.
	    	  appEl.appendChild(doc.importNode(rootElement,true));
	    	  tagElc.appendChild(appEl);
	    	  addComplexTagProperties(typeNS+
	    			  CacheConstants.NS_SEP+
	    			  typeName+CacheConstants.FIELD_SEP +
	    			  elementName,
	    			  objMetadata,objAttrs,appEl,parseContext);
    	  }
    	  else if (o.isSimple()) {
    		  String cValue = o.strVal();
    		  
    		  appEl = createElement(doc,typeNS,alias,elementName);
    		  appEl.appendChild(doc.createTextNode(cValue));
    		  tagElc.appendChild(appEl);
    		  addComplexTagProperties(typeNS+
	    			  CacheConstants.NS_SEP+
	    			  typeName+CacheConstants.FIELD_SEP +
	    			  elementName,
	    			  objMetadata,objAttrs,appEl,parseContext);
    		  
    	  }
    	 
    	  else if (o.isSpatial()) {
        	  
        	  
        	  appEl = createElement(doc,typeNS,alias,elementName);
        	  // Configured attributes are set on the property element before the GML child is
        	  // added.
        	  addComplexTagProperties(typeNS+
   	    			  CacheConstants.NS_SEP+
   	    			  typeName+CacheConstants.FIELD_SEP +
   	    			  elementName,
   	    			  objMetadata,objAttrs,appEl,parseContext);
        	  
        	  appEl.appendChild(doc.importNode(generateGML(parseContext,o,colName,response, conn
      	          ,destSRID,destSRIDNS),true));
        	  tagElc.appendChild(appEl);
        	  
        	  // Bounding-box accumulation applies only to the geometry whose path matches
        	  // boundaryMinTableName, compared case-insensitively. Nested calls extend
        	  // boundaryMaxTableName with "." plus the attribute's type name, so with "ROADS" and
        	  // a nested type "ADDR_T", the column "LOC" matches only "ROADS.ADDR_T.LOC".
        	  if (boundaryMinTableName != null) {
        		  if (boundaryMinTableName.toUpperCase().equals(
        				  (boundaryMaxTableName+"."+colName).toUpperCase())) {
        			  
        			  JGeometry objGeom = JGeometry.load((STRUCT)o.getContent());
        			  double[] ordinates = objGeom.getMBR();
        			  
        			  int dim = objGeom.getDimensions();
        			  
        			  // A dimension of -1 means no geometry has been accumulated yet. The first
        			  // geometry fixes the dimension, and any later geometry with a different
        			  // dimension is reported as WFS-1047.
        			  if (response.getDimensions() == -1) {
        				  //this means this is the first geometry for which the mbr is accumulated --> set the dimensions
        				  response.setDimensions(dim);
        			  }
        			  else if (response.getDimensions() != dim) {
        				  //this means we have a request for mbr accumulation for geometries with different dimensions
        				  throwWFSException(parseContext, 
        						  "WFS-1047",
        						  null);
        			  }
        			  
        			  // boundarySrid is a one-element output holder. It ends up with the SRID of
        			  // the last geometry accumulated.
        			  boundarySrid[0] = objGeom.getSRID();
        			  
        			  // One- and two-dimensional boxes use four ordinates; three or more
        			  // dimensions use the six-ordinate 3D routine.
        			  if (response.getDimensions() < 3) {
        			  
	        			  computeMinBoundingBox(ordinates
      				    		,boundaryInner
      				    		,inFirst
      				    		,boundarySrid[0]
      				    		,response.getDimensions());
        			  }
        			  else {
        				  computeMinBoundingBox3D(ordinates
        						  					,boundaryInner
        						  					,inFirst
        						  					,boundarySrid[0]);
        			  }
        			  
        			  inFirst = false;
        			  response.updateBBox(true);

        		  }
        		  
        	  }
        	  
          }
    	  else if (o.isArray()) {
    		  XMLElement arrayTag = generateArrayResult(query,
    				  												typeTagNS,
    				  												typeTag,
    		  												o,
    		  												colName,
    		  												response,
    		  												conn,
    		  												nsList,
    		  												parseContext,
    		  												boundaryMinTableName,
    		  												boundaryMaxTableName + "." + dataTypeName,
    		  												boundaryMinMaxContainer,
    		  												destSRID,
    		  												destSRIDNS,
    		  												boundaryInner,
    		  												boundarySrid );
    		  tagElc.appendChild(arrayTag);
    	  }
    	  else {
    		  renamedOGRElement = generateObjectResult(query,
    				  								   	typeTagNS,
    				  								   	typeTag,
    				  								   	o,
    				  								   	colName,
    				  								   	response,
    				  								   	conn,
    				  								   	nsList,
    				  								   	parseContext,
    		  										    boundaryMinTableName,
    		  												boundaryMaxTableName + "." + dataTypeName,
    		  												boundaryMinMaxContainer,
    		  												destSRID,
    		  												destSRIDNS,
    		  												boundaryInner,
    		  												boundarySrid);
    		  tagElc.appendChild(renamedOGRElement);
    	  }
      }
      
      finalTagEl = tagElc;
      return finalTagEl;
  }
  
  /**
   * For each XML attribute configured under tagKey, reads the mapped column from the struct's
   * Datum array and sets its string value as an attribute of appEl.
   */
  static void addComplexTagProperties(String tagKey,
		  				     		  ResultSetMetaData rsmd,
		  				     		  Datum[] rsArray,
		  				     		  XMLElement appEl,
		  				     		  WFSRequest parseContext) throws SQLException {
	  ArrayList complexTagPropertyAttrs = findComplexTypePropertyAttrs(tagKey,parseContext);
	  
	  if (complexTagPropertyAttrs != null) {
		  for (int i = 0; i < complexTagPropertyAttrs.size(); i++) {
			  String[] attrVals = (String[])complexTagPropertyAttrs.get(i);
			  
			  String attrName = attrVals[0];
			  int index = getColumnIndex(rsmd,attrVals[1]);
			  int dbType =rsmd.getColumnType(index);
			
			  CacheItem o = new CacheItem();
	    	
			  o.setType(dbType);
			  o.setContent(rsArray[index-1]);
    	  
			  appEl.setAttribute(attrName, o.strVal());
		  }
	  }
  }
  
  /**
   * Returns the 1-based index of the first column whose name matches exactly, case-sensitively, or
   * -1 when none does.
   */
  static int getColumnIndex(ResultSetMetaData rsmd,String colName) throws SQLException {
	  for (int i = 1; i <= rsmd.getColumnCount(); i++) {
		 rsmd.getColumnTypeName(1);
		 if (rsmd.getColumnName(i).equals(colName)) {
			 return i;
		 }
	  }
	  return -1;
  }
  
  static int getColumnIndex(ResultSetMetaData rsmd,Hashtable colProps) throws SQLException {
	  return getColumnIndex(rsmd,(String)colProps.get(CacheConstants.DB_ATTRNAME));
  }
  
  /**
   * Returns null for a missing or empty list. Otherwise returns, in sorted order, one pair per
   * attribute: {XML attribute name, database column name}.
   */
  static ArrayList findComplexTypePropertyAttrs(String tagName,WFSRequest parseContext){
	  ArrayList attrs = (ArrayList)parseContext.getCacheManager().getFeatureTypeComplexTagAttrs().get(tagName);
	  if (attrs == null || attrs.size() == 0) {
		  return null;
	  }
	  
	  attrs = sortAttrList(attrs); 
	  ArrayList attrNames = new ArrayList();
	  for (int i = 0; i< attrs.size();i++) {
		  Hashtable attrProps = (Hashtable)attrs.get(i);
		  String attrName = (String)attrProps.get(CacheConstants.XML_TYPEATTRNAME);
		  String colName = (String)attrProps.get(CacheConstants.DB_ATTRNAME);
		  String[] attrVals =  new String[2];
		  attrVals[0] = attrName;
		  attrVals[1] = colName;
		  attrNames.add(attrVals);
	  }
	  return attrNames;
  }  
  
  /**
   * Returns true when the SRID has no row or its IS_LEGACY value equals WFSConstants.TRUE ignoring
   * case. Otherwise returns false. Resources are closed before the value is evaluated.
   */
  static boolean isLegacy(int srsName,Connection conn)throws SQLException{
    
    print("srId : " + srsName);
    
    PreparedStatement psOGC = null;
    ResultSet rsOGC = null;
    String isLegacy = null;
    boolean result = false;
    try {
      String queryOgc = "select IS_LEGACY from MDSYS.SDO_COORD_REF_SYS where SRID = ?";
           
      
      psOGC = conn.prepareStatement(queryOgc);
      
       
      psOGC.setInt(1,srsName);
      logger.finest("DB Command: "+queryOgc);
      logger.finest("Parameter 1 : "+srsName);

        
      rsOGC = psOGC.executeQuery();
      
      if (rsOGC.next()) {
          isLegacy = rsOGC.getString(1);
      }
    }
    finally {
    	if (rsOGC != null) {
    		rsOGC.close();
    	}
    	if (psOGC != null) {
    		psOGC.close();
    	}
    }  
    
    
    
    if (isLegacy == null) {
      result = true;
    }
    else {
      if ((isLegacy).equalsIgnoreCase(WFSConstants.TRUE)){
        result = true;
      }
      else {
        result = false;
      }
    }
    return result;
  }
  
	/* Method:	generateGML
	 * Information:
	 *   Generates the GML element for a geometry.
	 */
 
  
  static XMLElement generateGML(WFSRequest ctx, CacheItem colVal
			, String fieldName
    		, GetFeatureResponse resp, Connection conn, String SRSNS, String SRSName) 
  			throws SQLException,IOException,XMLParseException,SAXException, WFSException {

	  String theSource;

	  STRUCT obj = (STRUCT)colVal.getContent();
	  int srsId = JGeometry.load(obj).getSRID();
	
	  String srsIdStr;
	  // Without an explicit namespace, legacy SRIDs are prefixed "SDO:" and all others "EPSG:". An
	  // SRID missing from SDO_COORD_REF_SYS counts as legacy.
	  if (SRSNS == null) {
		  if (isLegacy(srsId,conn)) {
			  if (srsId == 0) {
		    	  srsIdStr = "SDO:0";
			  }
			  else {
				  srsIdStr="SDO:"+srsId;
			  }
		  }
		  else {
			  srsIdStr = "EPSG:"+srsId;
		  }
	  }
	  else
		  srsIdStr = "" + srsId;
	  
	  // The response SRID and namespace are taken from the first geometry written and never
	  // changed afterwards.
	  if (resp.getSRID() == null) {
		  resp.setSRID("" + srsId);
		  resp.setSRSNS(SRSNS);
	  }
	  
	  if (!resp.isGML3() ) {
		
		// GML2 and GML3 take their connection through a static setter, which is cleared after a
		// successful conversion.
		GML2.setConnection(conn);
		
		try{
			if (SRSNS == null) {
				theSource = GML2.to_GMLGeometry(obj);
			}
			else {
				theSource = GML2.to_GMLGeometry(obj,SRSNS,SRSName);
			}
		}
		catch(Exception e) {
			throwWFSException(ctx,"WFS-1033",e);
			return null;
		}
	    
	    GML2.setConnection(null);

      }
      else {
	  
		  GML3.setConnection(conn);
	  
		  try{
			  if (SRSNS == null) {
				  theSource = GML3.to_GML3Geometry(obj);
			  }
			  else {
				  theSource = GML3.to_GML3Geometry(obj,SRSNS,SRSName); 
			  }
		  }
		  catch(Exception e) {
			  throwWFSException(ctx,"WFS-1033",e);
			  return null;
		  }
		  GML3.setConnection(null);
	  }
      
      // The GML text is parsed into its own document, so callers must import the returned element
      // before appending it.
      DOMParser parser     = new DOMParser();
      parser.parse(new StringReader(theSource));
      
      return (XMLElement)parser.getDocument().getDocumentElement();
    
  }
  /**
   * The key is namespace + NS_SEP + type name and must exist in the cache. Returns the first
   * matching entry's value or null. The same lookup applies to the getters below.
   */
  static String getPropertyName(String tNS, String tName, String colName,WFSRequest parseContext)
  {
    ArrayList ftTags = (ArrayList)parseContext.getCacheManager().getFeatureTypeTags().get(tNS + CacheConstants.NS_SEP + tName);
    
    for (int i = 0; i < ftTags.size(); i++)
    {
      Hashtable fieldProps = (Hashtable)ftTags.get(i);
      String attrName = (String)fieldProps.get(CacheConstants.ATTRNAME);
      String cName = (String)fieldProps.get(CacheConstants.COLUMNNAME);
      print(" propertyName : "+attrName);
      print(" columnName : "+cName);
      if (colName.equals(cName))
      {
        return attrName;
      }
    }
    return null;
  }
  
  static String getTagType(String tNS, String tName, String colName,WFSRequest parseContext){
    ArrayList fieldsArray = (ArrayList)parseContext.getCacheManager().getFeatureTypeTags().get(tNS + CacheConstants.NS_SEP + tName);
    
    for (int i = 0; i < fieldsArray.size(); i++){
      Hashtable fieldProps = (Hashtable)fieldsArray.get(i);
      String at = (String)fieldProps.get(CacheConstants.ATTRTYPE);
      
      String cName = (String)fieldProps.get(CacheConstants.COLUMNNAME);
      if (colName.equals(cName)){
        return at;
      }
    }
    return null;
  }
  
  static String getTagTypeNS(String tNS, String tName, String colName,WFSRequest parseContext){
    ArrayList fieldsArray = (ArrayList)parseContext.getCacheManager().getFeatureTypeTags().get(tNS + CacheConstants.NS_SEP + tName);

    for (int i = 0; i < fieldsArray.size(); i++){
      Hashtable fieldProps = (Hashtable)fieldsArray.get(i);
      String atNS = (String)fieldProps.get(CacheConstants.ATTRTYPENSURL);
      
      String cName = (String)fieldProps.get(CacheConstants.COLUMNNAME);
      if (colName.equals(cName)){
        return atNS;
      }
    }
    return null;
  }
  
  /**
   * These complex-tag lookups match on DB_ATTRNAME rather than COLUMNNAME.
   */
  static String getComplexTagType(String tNS, String tName, String colName,WFSRequest parseContext){
    ArrayList fieldsArray = parseContext.getCacheManager()
    	.getFeatureTypeComplexTags(tNS + CacheConstants.NS_SEP + tName);
    
    for (int i = 0; i < fieldsArray.size(); i++){
      Hashtable fieldProps = (Hashtable)fieldsArray.get(i);
      String at = (String)fieldProps.get(CacheConstants.XML_TYPEATTRTYPE);
      
      String cName = (String)fieldProps.get(CacheConstants.DB_ATTRNAME);
      if (colName.equals(cName)){
        return at;
      }
    }
    return null;
  }
  
  static String getComplexTagTypeNS(String tNS, String tName, String colName,WFSRequest parseContext){
    ArrayList fieldsArray = parseContext.getCacheManager()
    	.getFeatureTypeComplexTags(tNS + CacheConstants.NS_SEP + tName);

    for (int i = 0; i < fieldsArray.size(); i++){
      Hashtable fieldProps = (Hashtable)fieldsArray.get(i);
      String atNS = (String)fieldProps.get(CacheConstants.XML_TYPEATTRTYPENSURL);
      
      String cName = (String)fieldProps.get(CacheConstants.DB_ATTRNAME);
      if (colName.equals(cName)){
        return atNS;
      }
    }
    return null;
  }
  
  static String getComplexTagName(String tNS, String tName, String colName,WFSRequest parseContext){
    ArrayList fieldsArray = parseContext.getCacheManager()
    	.getFeatureTypeComplexTags(tNS + CacheConstants.NS_SEP + tName);

    for (int i = 0; i < fieldsArray.size(); i++){
      Hashtable fieldProps = (Hashtable)fieldsArray.get(i);
      String name = (String)fieldProps.get(CacheConstants.XML_TYPEATTRNAME);
      
      String cName = (String)fieldProps.get(CacheConstants.DB_ATTRNAME);
      if (colName.equals(cName)){
        return name;
      }
    }
    return null;
  }
  
  /**
   * Returns the position of the first equal string, or -1.
   */
  static int getIndex(final ArrayList tableArr, String colVal){
    Object singleTable = null;
    for (int i = 0; i < tableArr.size(); i++){
      singleTable = (String)tableArr.get(i);
      if (((String)singleTable).equals(colVal))
        return i;
    }
    return -1;
  }
  /**
   * Appends the colIndex-th value of each source row to the row at the same position in
   * targetColumns. targetColumns needs at least as many rows as sourceColumns.
   */
  static void copyColumn(final ArrayList sourceColumns, final ArrayList targetColumns, int colIndex){
    for (int i = 0; i < sourceColumns.size(); i++){
      ArrayList targetTable = (ArrayList)targetColumns.get(i); 
      targetTable.add(((ArrayList)sourceColumns.get(i)).get(colIndex));
    }
  }
  
  /**
   * Keeps query order and duplicates.
   */
  static Vector getQueriesFeatureTypes(ArrayList queries) {
    Vector featureTypes = new Vector();
    for (int i = 0; i < queries.size(); i++){
      Query crtQuery = (Query)queries.get(i);
      String ftName = crtQuery.getTypeName();
      featureTypes.add(ftName);
    }
    return featureTypes;
  }

  static Vector getLockFeatureTypes(ArrayList locks) {
    Vector featureTypes = new Vector();
    for (int i = 0; i < locks.size(); i++){
      Lock crtLock = (Lock)locks.get(i);
      String ftName = crtLock.getTypeName();
      featureTypes.add(ftName);
    }
    return featureTypes;
  }

  /**
   * Names are namespace-qualified with NS_SEP, unlike the plain type names of queries and locks.
   */
  static Vector getDBOperationMetadataFeatureTypes(ArrayList metadata) {
    Vector featureTypes = new Vector();
    for (int i = 0; i < metadata.size(); i++){
      DBOperationMetaData meta = (DBOperationMetaData)metadata.get(i);
      featureTypes.add(meta.getFeatureTypeNameNS()+CacheConstants.NS_SEP+
          meta.getFeatureTypeName());
    }
    return featureTypes;
  }

	/**
	 * Sorts ftList itself in place before copying it out, each type once, so that a request takes
	 * each type's lock once. Returns null for a null or empty list.
	 */
	static String[] sortFeatureTypes(Vector ftList) {
		if (ftList == null || ftList.size() == 0)
			return null;

		Vector sortedList = new Vector();
		Collections.sort(ftList);
		Iterator ftListIt = ftList.iterator();
		while (ftListIt.hasNext()) {
			Object ft = ftListIt.next();
			if (!sortedList.contains(ft))
				sortedList.add(ft);
		}
		return (String[]) sortedList.toArray(new String[sortedList.size()]);
	}
  
    public static void removeRedundantXSDElements(final Document domDoc, final ArrayList complexFeatures) throws XSLException {
        XMLElement rootElem = (XMLElement)((XMLDocument)domDoc).getDocumentElement();
        
        // This element only carries the xsd prefix binding the XPath needs to resolve.
        XMLElement el = (XMLElement)(new XMLDocument()).createElement("wfsNSResolve");
        el.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:xsd", "http://www.w3.org/2001/XMLSchema");
        String xpathStr = "";
        for (int i = 0; i < complexFeatures.size(); i++) {
            if (i > 0)
                xpathStr = xpathStr + " and ";
            xpathStr = xpathStr + "@name != \"" + (String)complexFeatures.get(i) + "\"";
        }
        NodeList list = rootElem.selectNodes("/xsd:schema/xsd:element[" + xpathStr + "]", el);
        for (int i = 0; i < list.getLength(); i++) {
            // Matches are direct children of the root, so removing them from rootElem is valid.
            rootElem.removeChild(list.item(i));
        }
    }


  /**
   * When true, caught exceptions are also printed to standard output before being converted.
   */


  /**
   * Runs a request on the DB & creates a result
   *
   * @param wfsReq            The request object
   * @param conn              The OracleConnection instance
   * @param wfsRes            The result object - to add request response
   * @exception WFSException  If any WFS errors occur while trying to handling the queries
   */
  public static void processDB(WFSRequest wfsReq, 
    Connection conn, 
    WFSResult wfsRes)
    throws WFSException {    
    // Dispatches on request type: 1 and 2 are GetFeature, 3 is capabilities, 4 is describe feature
    // type, 5 is lock feature and 6 is transaction. Any other type sets no result.
    CacheManager cacheMgr = wfsReq.getCacheManager();

    // This lock is held for the whole request and released only in the outermost finally, so it
    // must be taken before the try that owns that finally.
    cacheMgr.readerMDLock();

    // Starts at six zeros, is passed to every query, and is stored on the response only after the
    // data locks are released.
    double[] bbox = new double[6];

    bbox[0] = 0;
    bbox[1] = 0;
    bbox[2] = 0;
    bbox[3] = 0;
    bbox[4] = 0;
    bbox[5] = 0;

    // transaction specific attributes, needed at the time of 
    // releasing and unlocking the requests ended with error
    TransactionRequest txReq = null;
    TransactionResponse txnRes = null;
    String  savedTxSession = null;

    try {
      if (wfsReq.getType() == 1 || 
        wfsReq.getType() == 2) {
        // Create a list of queries out of the request object
        ArrayList queries = ((GetFeatureRequest)wfsReq.getRequest()).getQueries();

        // Create a response object to store the result
        GetFeatureResponse getFeatureRes = new GetFeatureResponse();
        String[] tableList1 = null;
        String[] tableList2 = null;

        if (wfsReq.getType() == 1) {
          // Per-type locks are always taken in sorted order, here and for lock and transaction
          // requests. That way two requests never take the same pair of locks in opposite orders
          // and wait on each other. Keep every acquisition site sorted.
          tableList1 = sortFeatureTypes(getQueriesFeatureTypes(queries));

          for (int tl = 0; tl < tableList1.length; tl++) {
            if ((cacheMgr.getFeatureTypeFCName(tableList1[tl]) != null)) {
              String fcName = (cacheMgr.getFeatureTypeFCName(tableList1[tl]));
              getFeatureRes.setFeatureCollection(cacheMgr.getNsUrlSegment(fcName),  
                                                 cacheMgr.getNameSegment(fcName));
            }

            // Type 1 takes shared reader locks; type 2, in the branch below, takes writer locks on
            // the same sorted list.
            cacheMgr.readerDataLock(tableList1[tl]);
          }
        } else {
          // Sorted for the same lock order as every other acquisition site.
          tableList2 = sortFeatureTypes(getQueriesFeatureTypes(queries));

          for (int tl = 0; tl < tableList2.length; tl++) {
            if ((cacheMgr.getFeatureTypeFCName(tableList2[tl]) != null)) {
              String fcName = (cacheMgr.getFeatureTypeFCName(tableList2[tl]));
              getFeatureRes.setFeatureCollection(cacheMgr.getNsUrlSegment(fcName),  
                                                 cacheMgr.getNameSegment(fcName));
            }

            cacheMgr.writerDataLock(tableList2[tl]);
          }
        }


        try {
          // Iterate through the each request and process each of them 
          if (queries != null) {
            // A one-element array lets the called methods change a value that carries over to
            // later queries.
            int startVal[] = new int[1];

            startVal[0] = 0;

            for (int i = 0; i < queries.size(); i++) {
              // Each single-type query gets its own six-element extent starting at zero, while
              // bbox is shared by all queries and set on the response after the loop.
              double[] queryBbox = new double[6];

              queryBbox[0] = 0;
              queryBbox[1] = 0;
              queryBbox[2] = 0;
              queryBbox[3] = 0;
              queryBbox[4] = 0;
              queryBbox[5] = 0;

              // A query with no type name, or with other than exactly one type name, goes to the
              // multi-type path, which does not receive a per-query extent.
              if ((((Query)queries.get(i)).getTypeName() == null) ||
                  (((Query)queries.get(i)).getTypeNames().size() != 1)) {
                processQueryMT((Query)queries.get(i), 
                  getFeatureRes, i, bbox, conn, wfsReq, startVal);
              } else {
                processQuery((Query)queries.get(i), getFeatureRes, i, bbox, 
                  conn, wfsReq, startVal, queryBbox);
              }
            }
          }
        } finally {
          // The release must mirror the locking branch above so each type gives back the kind of
          // lock it took.
          if (wfsReq.getType() == 1) {
            for (int tl = 0; tl < tableList1.length; tl++) {
              cacheMgr.readerDataUnLock(tableList1[tl]);
            }
          } else {
            for (int tl = 0; tl < tableList2.length; tl++) {
              cacheMgr.writerDataUnLock(tableList2[tl]);
            }
          }
        }
        
        getFeatureRes.setBBox(bbox);

        if (wfsReq.getType() == 1) {
          wfsRes.setType(1);
        } else {
          wfsRes.setType(2);
        }

        wfsRes.setResult(getFeatureRes);
      } else if (wfsReq.getType() == 3) {
        GetCapabilitiesRequest getCapabilitiesRequest = 
          (GetCapabilitiesRequest)wfsReq.getRequest();
        GetCapabilitiesResponse getCapabilitiesResponse = 
          new GetCapabilitiesResponse();

        // Process the Capabilities request
        generateGetCapabilitiesRoot(conn, getCapabilitiesRequest, 
                                    getCapabilitiesResponse, cacheMgr, wfsReq);
        
        wfsRes.setType(3);
        wfsRes.setResult(getCapabilitiesResponse);
      } else if (wfsReq.getType() == 4) {
        DescribeFeatureRequest descrFtReq = (DescribeFeatureRequest)wfsReq.getRequest();
        ArrayList nsList = descrFtReq.getNSList();
        ArrayList typeNames = descrFtReq.getTypeNames();
        ArrayList typeNamesNodes = descrFtReq.getTypeNameNodes();
        ArrayList ftDescsN = null;
        ArrayList uniqueTypeNames = null;

        // Remove the duplicates in case of MT.
        if (typeNamesNodes != null) {
          // Unique names come back at index 0 and their nodes at index 1. Without nodes, the names
          // are used as given, duplicates included.
          Object[] retObj = removeDuplicates(typeNames, typeNamesNodes);
          uniqueTypeNames = (ArrayList)retObj[0];
          ftDescsN = (ArrayList)retObj[1];
        } else {
          uniqueTypeNames = typeNames;
        }

        ArrayList targetNSList = descrFtReq.getTargetNSList();
        DescribeFeatureResponse describeFtResponse = 
          new DescribeFeatureResponse();

        if (uniqueTypeNames != null) {
          if (! isDocBased(uniqueTypeNames, wfsReq)) {
            //If not a document base feature types
            if (targetNSList.size() > 1) {
              describeFtResponse.setRoot(generateMultiDescribeFeatureRoot(
                descrFtReq, describeFtResponse));
             
              for (int i = 0; i < uniqueTypeNames.size(); i++) {
                  generateDescribeFeatureTypeImport(
                    ((String)uniqueTypeNames.get(i)),
                    nsList, describeFtResponse, wfsReq, new Hashtable());
              }
            } else if (targetNSList.size() == 1) {
              // If any requested type is GML3, the whole schema root is generated as GML3.
              boolean gml3 = false;

              for (int i = 0; i < uniqueTypeNames.size(); i++) {
                String typeName = ((String)uniqueTypeNames.get(i));

                if (cacheMgr.isGML3(typeName)) {
                  gml3 = true;

                  break;
                }
              }

              describeFtResponse.setRoot(generateDescribeFeatureRoot(
                descrFtReq, describeFtResponse, gml3));

              // Shared by all types in this schema, so entries recorded for one type are seen
              // while generating the next.
              Hashtable typesTable = new Hashtable();

              for (int i = 0; i < uniqueTypeNames.size(); i++) {
                String typeName = ((String)uniqueTypeNames.get(i));
                Node name = null;

                if (descrFtReq.getTypeNameNodes() != null) {
                  name = (Node)descrFtReq.getTypeNameNodes().get(i);
                }


                String fullyQualifiedTypeName = typeName;
                String ftNS = cacheMgr.getNsUrlSegment(fullyQualifiedTypeName);
                print("fullyQualifiedTypeName: " + fullyQualifiedTypeName);
                print("ftNS : " + ftNS);

                String ftName = cacheMgr.getNameSegment(fullyQualifiedTypeName);
                print("ftName : " + ftName);
                String schemaName = getSchemaName(fullyQualifiedTypeName, wfsReq);
                print("schemaName: " + schemaName);
                String tableName = getTableName(fullyQualifiedTypeName, wfsReq);
                print("tableName: " + tableName);
                                
                generateFeatureTypeXSD(name, conn, schemaName, tableName, ftNS, 
                  ftName, nsList, describeFtResponse, wfsReq, typesTable);
              }
            }
          } else {
            //If it a document base feature type
            if (uniqueTypeNames.size() > 1) {            
              describeFtResponse.setRoot(generateMultiDescribeFeatureRoot(
                    descrFtReq, describeFtResponse));
              // Unlike the several-namespace branch above, one table is shared by all types.
              // References it gathers get their own imports afterwards, only if any were recorded.
              Hashtable typesTable = new Hashtable();

              for (int i = 0; i < uniqueTypeNames.size(); i++) {
                generateDescribeFeatureTypeImport(
                  ((String)uniqueTypeNames.get(i)),
                    nsList, describeFtResponse, wfsReq, typesTable);
              }
              
              if (typesTable.size() > 0) {
                generateDescribeFeatureTypeRefImports(nsList, describeFtResponse, wfsReq, typesTable);
              }
            } else {
              //only one featureType specified doc based
              //Get the Unique Feature Type Name
              String ft = (String)uniqueTypeNames.get(0);
              String xsdSearchName = cacheMgr.getftXSDRef(ft);
              
              // A type with an XSD reference returns that document, passed through
              // removeRedundantXSDElements with the type's unqualified name. Otherwise the cached
              // describe document is returned as is.
              if (xsdSearchName != null) {
                Document xsdsrchd = cacheMgr.getftRefXSD(xsdSearchName);
                describeFtResponse.setXMLDocument((XMLDocument)xsdsrchd);
                ArrayList ftNames = new ArrayList();
                
                //Remove the namespace of the featuretype name if exist
                ftNames.add(cacheMgr.getNameSegment(ft));
                removeRedundantXSDElements(xsdsrchd, ftNames);
                describeFtResponse.setRoot(
                  (XMLElement)((XMLDocument)xsdsrchd).getDocumentElement());
              
              } else {
                Document ftxsd = cacheMgr.getDescFeatureType(ft);
                describeFtResponse.setXMLDocument((XMLDocument)ftxsd);
                if (((XMLDocument)ftxsd).getDocumentElement() == null) {
                  print("Document Elem is null");
                } else {
                  print("Document Elem is NOT null");
                }
                describeFtResponse.setRoot(
                  (XMLElement)((XMLDocument)ftxsd).getDocumentElement());                           
              }
            } 
          }
        }

        wfsRes.setType(4);
        wfsRes.setResult(describeFtResponse);
      } else if (wfsReq.getType() == 5) {
        LockFeatureRequest lockFtReq = (LockFeatureRequest)wfsReq.getRequest();
        ArrayList locks = lockFtReq.getLocks();
        LockFeatureResponse lockFtRes = new LockFeatureResponse();

        // Sorted for the same lock order as every other acquisition site.
        String[] tableList = sortFeatureTypes(getLockFeatureTypes(locks));

        for (int tl = 0; tl < tableList.length; tl++) {
          cacheMgr.writerDataLock(tableList[tl]);
        }

        String lockAction = lockFtReq.getLockAction();
        String flockActn;

        // A missing lock action counts as ALL. The comparison is case-sensitive, so any other
        // value, including "all", takes the "N" path.
        if (lockAction == null) {
          flockActn = "Y";
        } else {
          if (lockAction.equals("ALL")) {
            flockActn = "Y";
          } else {
            flockActn = "N";
          }
        }

        if (flockActn.equals("Y")) {
          try {
              // Iterate through the each request and process each of them 
            if (locks != null) {
              for (int ii = 0; ii < locks.size(); ii++) {
                String fullyQualifiedTypeName;
                boolean isMTableView = false;

                // Here a lock is multi-type only when it names a type and has more than one type
                // name. This differs from GetFeature queries, where a missing type name also
                // counts.
                if (((Lock)locks.get(ii)).getTypeName() != null && 
                    ((Lock)locks.get(ii)).getTypeNames().size() > 1) {
                  processLockMT((Lock)locks.get(ii), conn, lockFtRes, wfsReq, ii);
                } else {
                  fullyQualifiedTypeName = ((Lock)locks.get(ii)).getTypeName();
                      
                  if (cacheMgr.isMTableViewFeatureType(
                        fullyQualifiedTypeName)) {
                    isMTableView = true;
                  }

                  try {
                    //send 1st lock request a first param
                    if (ii == 0) {
                      lockRowsById((Lock)locks.get(ii), conn, lockFtRes, 
                        wfsReq, true, ((Lock)locks.get(ii)).getIndexViewJoin(), 
                        ((Lock)locks.get(ii)).getIndexInfo(), isMTableView);
                    } else {
                      lockRowsById((Lock)locks.get(ii), conn, lockFtRes, 
                        wfsReq, false,  ((Lock)locks.get(ii)).getIndexViewJoin(),
                        ((Lock)locks.get(ii)).getIndexInfo(), isMTableView);
                    }
                  } catch (SQLException sqlex1) {
                    if (debug) {
                      sqlex1.printStackTrace(System.out);
                    }

                    //To print the Handle in the WFS Exception response
                    ((LockFeatureRequest)wfsReq.getRequest()).setHandle(((Lock)locks.get(ii)).getHandle());

                    // Every failure in this path is reported as WFS-1029, after the failing lock's
                    // handle is copied onto the request so the exception names it.
                    throwWFSException(wfsReq, "WFS-1029", sqlex1);
                  } catch (DataException dex) {
                    if (debug) {
                      dex.printStackTrace(System.out);
                    }

                    ((LockFeatureRequest)wfsReq.getRequest()).setHandle(
                      ((Lock)locks.get(ii)).getHandle());
                    throwWFSException(wfsReq, "WFS-1029", dex);
                  } catch (CacheException cex) {
                    if (debug) {
                      cex.printStackTrace(System.out);
                    }

                    ((LockFeatureRequest)wfsReq.getRequest()).setHandle(
                      ((Lock)locks.get(ii)).getHandle());
                    throwWFSException(wfsReq, "WFS-1029", cex);
                  } catch (Exception ex) {
                    if (debug) {
                      ex.printStackTrace(System.out);
                    }

                    ((LockFeatureRequest)wfsReq.getRequest()).setHandle(((Lock)locks.get(ii)).getHandle());
                    throwWFSException(wfsReq, "WFS-1029", ex);
                  }
                }
              }
            }
          } finally {
            // Releases the writer locks taken before the loop, whatever happens in it.
            for (int tl = 0; tl < tableList.length; tl++) {
              cacheMgr.writerDataUnLock(tableList[tl]);
            }
          }
        } else {
          try {
            if (locks != null) {
              for (int ii = 0; ii < locks.size(); ii++) {
                String fullyQualifiedTypeName;
                boolean isMTableView = false;

                fullyQualifiedTypeName = ((Lock)locks.get(ii)).getTypeName();
                      
                // This check runs for every lock, including multi-type ones, before the multi-type
                // test.
                if (cacheMgr.isMTableViewFeatureType(fullyQualifiedTypeName)) {
                  isMTableView = true;
                }

                try {
                  if (((Lock)locks.get(ii)).getTypeName() != null && 
                      ((Lock)locks.get(ii)).getTypeNames().size() > 1) {
                    processLockMT((Lock)locks.get(ii), conn, lockFtRes, wfsReq, ii);
                  } else {
                    // A lock token is generated once, for the first lock, and stored on the
                    // response; every lockRowsById call in this path passes false. If the first
                    // lock is multi-type, no token is generated here.
                    if (ii == 0) {
                      OracleCallableStatement tIdStmt = null;

                      try {
                        tIdStmt = (OracleCallableStatement)conn.prepareCall(
                            "begin ? := MDSYS.SDO_WFS_LOCK.generateTokenId; end;");
                        tIdStmt.registerOutParameter(1, Types.VARCHAR);
                        tIdStmt.execute();
                        lockFtRes.setLockId(tIdStmt.getString(1));
                      } catch (SQLException sqlex0) {
                        throw sqlex0;
                      } finally {
                        if (tIdStmt != null) {
                          tIdStmt.close();
                        }
                      }
                    }

                    lockRowsById((Lock)locks.get(ii), conn, lockFtRes, 
                      wfsReq, false, ((Lock)locks.get(ii)).getIndexViewJoin(), 
                      ((Lock)locks.get(ii)).getIndexInfo(), isMTableView);
                  }
                } catch (SQLException  sqle) {
                  // In this path SQL failures report WFS-1027 and all others WFS-1028; no handle
                  // is copied.
                  throwWFSException(wfsReq,"WFS-1027", sqle);
                } catch (DataException dex) {
                  throwWFSException(wfsReq, "WFS-1028", dex);
                } catch (CacheException cex1) {
                  throwWFSException(wfsReq, "WFS-1028", cex1);
                } catch (Exception ex1) {
                  throwWFSException(wfsReq, "WFS-1028", ex1);
                }
              }
            }
          } finally {
            for (int tl = 0; tl < tableList.length; tl++) {
              cacheMgr.writerDataUnLock(tableList[tl]);
            }
          }
        }

        wfsRes.setType(5);
        wfsRes.setResult(lockFtRes);
      } else if (wfsReq.getType() == 6) {
        txReq = (TransactionRequest)wfsReq.getRequest();
        txnRes = new TransactionResponse();

        // An empty transaction is marked successful up front, before autocommit is switched off.
        if (txReq.getOpCount() == 0) { //For empty or zero operations
          txnRes.setStatusSuccess(true);
        }

        ArrayList operations = txReq.getOperations();
        String handle = txReq.getLockId();
        ArrayList dbOperationsMetaDataList = new ArrayList();          
        // From here until the final commit, all locking and DML share one transaction. Each
        // failure path below turns autocommit back on before raising, so the connection is not
        // left in manual-commit mode.
        conn.setAutoCommit(false);

        //lock rows if lockid is not present
        if(txReq.getLockId() == null) {
          // Only the first update or delete that locks rows passes true; inserts leave the flag
          // unchanged. With insert, update, delete, the update passes true and the delete passes
          // false.
          boolean newSession = true;

          if (operations != null) {
            for (int i = 0; i < operations.size(); i++) {
              String fullyQualifiedTypeName = null;
              boolean isMTableView = false;

              try {
                // Request kinds are matched by exact class name, so a subclass of these request
                // classes is skipped by every loop in this transaction: it is neither locked,
                // captured nor executed.
                if (operations.get(i).getClass().getName().equals("oracle.spatial.wfs.InsertRequest")) {
                  // Nothing to lock for an insert
                } else if (operations.get(i).getClass().getName().equals("oracle.spatial.wfs.UpdateRequest")) {
                  print("Trying to lock before update  request");
                  UpdateRequest upReq = (UpdateRequest)operations.get(i);

                  if (! ((upReq.getTypeName() == null) || (upReq.getTypeNames().size() != 1))) {
                    Node filter = upReq.getFilter();
                    fullyQualifiedTypeName = upReq.getTypeNameNSURL() + CacheConstants.NS_SEP + 
                                             upReq.getTypeName();

                    if (cacheMgr.isMTableViewFeatureType(fullyQualifiedTypeName)) {
                      isMTableView = true;
                    }

                    lockRowsById(false, filter, conn, wfsReq, txnRes, newSession, fullyQualifiedTypeName, txReq.getRootAttrs(), upReq, null, -1, new ArrayList(), null, null, upReq.getIndexViewJoin(), upReq.getIndexInfo(), isMTableView);
                  } else {
                    Node filter = upReq.getFilter();
                    ArrayList rootAttrs = txReq.getRootAttrs();

                    lockRowsMT(filter, conn, wfsReq, txnRes, newSession, 
                      upReq.getTypeNameNSURLs(), upReq.getTypeNames(), rootAttrs);
                  } // if 
                
                  newSession = false;
                } else if (operations.get(i).getClass().getName().equals("oracle.spatial.wfs.DeleteRequest")) {
                  DeleteRequest delReq = (DeleteRequest)operations.get(i);

                  if (! ((delReq.getTypeName() == null) || (delReq.getTypeNames().size() != 1))) {
                    Node filter = delReq.getFilter();
                    fullyQualifiedTypeName = delReq.getTypeNameNSURL() + CacheConstants.NS_SEP + delReq.getTypeName();

                    if (cacheMgr.isMTableViewFeatureType(fullyQualifiedTypeName)) {
                      isMTableView = true;
                    }

                    print("DELETE FEATURE TYPE : " + fullyQualifiedTypeName);
                    lockRowsById(false, filter, conn, wfsReq, txnRes, newSession, fullyQualifiedTypeName, txReq.getRootAttrs(), null, delReq, -1, new ArrayList(), null, null, delReq.getIndexViewJoin(), delReq.getIndexInfo(), isMTableView);
                  } else {
                    Node filter = delReq.getFilter();
                    ArrayList rootAttrs = txReq.getRootAttrs();

                    lockRowsMT(filter, conn, wfsReq, txnRes, newSession, 
                      delReq.getTypeNameNSURLs(), delReq.getTypeNames(), rootAttrs);
                  } // if

                  newSession = false;
                } // if
              } catch (SQLException sqlex) {
                if (debug) {
                  sqlex.printStackTrace(System.out);
                }
                  
                conn.setAutoCommit(true);
                throwWFSException(wfsReq, "WFS-1028", sqlex);
              } catch (DataException dex) {
                conn.setAutoCommit(true);
                throwWFSException(wfsReq, "WFS-1028", dex);
              } catch (CacheException cex) {
                conn.setAutoCommit(true);
                throwWFSException(wfsReq, "WFS-1028", cex);
              } catch (Exception ex1) {
                conn.setAutoCommit(true);
                throwWFSException(wfsReq, "WFS-1028", ex1);
              }
            }
          }
        } else {
          if (operations != null) {
            try {
              String transactionId = txReq.getLockId();
              OracleCallableStatement tIdStmt = null;

              try {
                // Record which session the token belonged to before moving it to this one. If the
                // lookup fails the value stays null, and a later failure then deletes the token
                // mapping instead of restoring it.
                tIdStmt = (OracleCallableStatement)conn.prepareCall("begin ? := MDSYS.SDO_WFS_LOCK.queryTokenSessionMap(?); end; ");
                tIdStmt.registerOutParameter(1, Types.VARCHAR);
                tIdStmt.setString(2, transactionId);
                logger.finest("DB Command: " + "begin ? := MDSYS.SDO_WFS_LOCK.queryTokenSessionMap(?); end;");
                logger.finest("Parameter 1: " + transactionId);
                tIdStmt.execute();
                savedTxSession = tIdStmt.getString(1);
              } catch (SQLException sqlex0) {
                savedTxSession = null;
              } finally {
                if (tIdStmt != null) {
                  tIdStmt.close();
                }
              }
            
              tIdStmt = null;

              try {
                // Moves the client's lock token onto this connection's session. The commit after it
                // makes this change on its own, separate from the operations that follow.
                tIdStmt = (OracleCallableStatement)conn.prepareCall(" begin MDSYS.SDO_WFS_LOCK.transferTokenById(?) ; end;");
                print("begin MDSYS.SDO_WFS_LOCK.transferTokenById(?) ; end;");
                print("lockId : " + handle);
                tIdStmt.setString(1, transactionId);
                tIdStmt.setQueryTimeout(WFSConstants.QUERYTIMEOUT);
                logger.finest("DB Command: " + "begin MDSYS.SDO_WFS_LOCK.transferTokenById(?) ; end;");
                logger.finest("Parameter 1: " + transactionId);
                tIdStmt.execute();
              } finally {
                if (tIdStmt != null) {
                  tIdStmt.close();
                }
              }

              conn.commit(); 
            } catch(SQLException ex1) {
              conn.rollback();
              txnRes.setStatusSuccess(false);
              
              if (debug) {
                ex1.printStackTrace(System.out);
              }
              conn.setAutoCommit(true);
              throwWFSException(wfsReq, "WFS-1028", ex1);
            }
          }
        }

        // Capture the ids to be unlocked for the update and delete operations
        if (operations != null) {          
          // Ids to unlock are captured for every single-type update and delete before any
          // operation runs, so they reflect the rows the filters match before those rows are
          // changed or removed. Multi-type operations get no captured ids and are unlocked later
          // from their filter.
          for (int i = 0; i < operations.size(); i++) {
            String fullyQualifiedTypeName = null;
            boolean isMTableView = false;

            try {
              if (operations.get(i).getClass().getName().equals("oracle.spatial.wfs.InsertRequest")) {
                // Nothing to capture for an insert
              } else if (operations.get(i).getClass().getName().equals("oracle.spatial.wfs.UpdateRequest")) {
                print("Trying to lock before update  request");
                UpdateRequest upReq = (UpdateRequest)operations.get(i);

                if (! ((upReq.getTypeName() == null) || (upReq.getTypeNames().size() != 1))) {
                  Node filter = upReq.getFilter();
                  fullyQualifiedTypeName = upReq.getTypeNameNSURL() + CacheConstants.NS_SEP + upReq.getTypeName();

                  if (cacheMgr.isMTableViewFeatureType(fullyQualifiedTypeName)) {
                    isMTableView = true;
                  }

                  upReq.setTableLockInfo(getIdsToBeUnLocked(filter, conn, wfsReq, upReq, null, fullyQualifiedTypeName, txReq.getRootAttrs(), upReq.getIndexViewJoin(), upReq.getIndexInfo(), isMTableView));
                } // if
              } else if (operations.get(i).getClass().getName().equals("oracle.spatial.wfs.DeleteRequest")) {
                DeleteRequest delReq = (DeleteRequest)operations.get(i);

                if (! ((delReq.getTypeName() == null) || (delReq.getTypeNames().size() != 1))) {
                  Node filter = delReq.getFilter();
                  fullyQualifiedTypeName = delReq.getTypeNameNSURL() + 
                                           CacheConstants.NS_SEP + 
                                           delReq.getTypeName();

                  if (cacheMgr.isMTableViewFeatureType(fullyQualifiedTypeName)) {
                    isMTableView = true;
                  }

                  print("DELETE FEATURE TYPE : " + fullyQualifiedTypeName);
                  delReq.setTableLockInfo(getIdsToBeUnLocked(filter, conn, wfsReq, null, delReq, fullyQualifiedTypeName, txReq.getRootAttrs(), delReq.getIndexViewJoin(), delReq.getIndexInfo(), isMTableView));
                } // if
              } // if
            } catch (SQLException sqlex) {
              if (debug) {
                sqlex.printStackTrace(System.out);
              }
                  
              conn.setAutoCommit(true);
              throwWFSException(wfsReq, "WFS-1028", sqlex);  
            } catch (DataException dex) {
              conn.setAutoCommit(true);
              throwWFSException(wfsReq, "WFS-1028", dex);
            } catch (CacheException cex) {
              conn.setAutoCommit(true);
              throwWFSException(wfsReq, "WFS-1028", cex);
            }
          }
        }

        if (operations != null) {
          // Holds one entry per processed operation, null for inserts and updates. Position i must
          // stay in step with operation i, because it is read back by index after the operations.
          ArrayList delOperationInfos = new ArrayList();

          for (int i = 0; i < operations.size(); i++) {
            if (operations.get(i).getClass().getName().equals("oracle.spatial.wfs.InsertRequest")) {
              delOperationInfos.add(null);
              
              processInsert(conn, (InsertRequest)operations.get(i), wfsReq, txnRes, dbOperationsMetaDataList);
            } else if (operations.get(i).getClass().getName().equals("oracle.spatial.wfs.UpdateRequest")) {
              delOperationInfos.add(null);

              UpdateRequest upReq = (UpdateRequest)operations.get(i);

              if ((upReq.getTypeName() == null) || (upReq.getTypeNames().size() != 1)) {
                processUpdateMT(conn, handle, (UpdateRequest)operations.get(i), 
                  wfsReq, txnRes, i, dbOperationsMetaDataList);
              } else {                
                processUpdate(conn, handle, (UpdateRequest)operations.get(i), 
                  wfsReq, txnRes, i, dbOperationsMetaDataList);
              }
            } else if (operations.get(i).getClass().getName().equals("oracle.spatial.wfs.DeleteRequest")) {
              DeleteRequest delReq = (DeleteRequest)operations.get(i);

              if ((delReq.getTypeName() == null) || (delReq.getTypeNames().size() != 1)) {
                processDeleteMT(conn, handle, (DeleteRequest)operations.get(i), 
                  wfsReq, txnRes, i, dbOperationsMetaDataList);
              } else {
                processDelete(conn, handle, (DeleteRequest)operations.get(i), wfsReq, txnRes, i, dbOperationsMetaDataList, delOperationInfos);
              }
            } 

            //short circuit if failed
            if (!txnRes.getStatusSuccess()) {
              break;
            }
          }

          // On failure all DML is rolled back first. The token bookkeeping below then commits on
          // its own, and the request ends by raising WFS-1038.
          if (!txnRes.getStatusSuccess()) {
            try { //rollback all operations
              conn.rollback();
              
              // The token was moved to this session before the operations. Here it is handed back
              // to the session saved before that move, and that change is committed, while the
              // DML stays rolled back.
              if ((txReq.getLockId() != null) && (savedTxSession != null)) {
                String transactionId = txReq.getLockId();
                OracleCallableStatement tIdStmt = null;

                try {
                  tIdStmt = (OracleCallableStatement)conn.prepareCall(
                    "begin MDSYS.SDO_WFS_LOCK.updateTokenSessionMap(?, ?); end; ");
                  tIdStmt.setString(1, transactionId);
                  tIdStmt.setString(2, savedTxSession);
                  logger.finest("DB Command: " + "begin MDSYS.SDO_WFS_LOCK.updateTokenSessionMap(?, ?); end; ");
                  logger.finest("Parameter 1: " + transactionId);
                  logger.finest("Parameter 2: " + savedTxSession);
                  tIdStmt.execute();
                } finally {
                  if (tIdStmt != null) {
                    tIdStmt.close();
                  }
                }

                conn.commit();
                throwWFSException(wfsReq, "WFS-1038", null);
              } else if (txReq.getLockId() != null) {
                String transactionId = txReq.getLockId();
                OracleCallableStatement tIdStmt = null;

                try {
                  tIdStmt = (OracleCallableStatement)conn.prepareCall(
                    "begin MDSYS.SDO_WFS_LOCK.deleteTokenSessionMap(?); end; ");
                  tIdStmt.setString(1, transactionId);
                  logger.finest("DB Command: " + "begin MDSYS.SDO_WFS_LOCK.deleteTokenSessionMap(?); end; ");
                  logger.finest("Parameter 1: " + transactionId);
                  tIdStmt.execute();
                } finally {
                  if (tIdStmt != null) {
                    tIdStmt.close();
                  }
                }
                
                conn.commit();
              }
              
              throwWFSException(wfsReq, "WFS-1038", null);
            } catch(SQLException se) {
              throwWFSException(wfsReq, "WFS-1038", se);
            }
          }

          String[] ftList = null;          

          try {
            if (!txnRes.getStatusSuccess()){
              // Do nothing
            } else {
              if ((dbOperationsMetaDataList != null) && (dbOperationsMetaDataList.size() > 0)){
                // Sorted for the same lock order as every other acquisition site.
                ftList = sortFeatureTypes(getDBOperationMetadataFeatureTypes(dbOperationsMetaDataList));

                // The cache is refreshed under writer locks on every feature type touched. These
                // locks are taken only when at least one database operation was recorded, and the
                // finally below uses the same condition to release them.
                for (int tl = 0; tl < ftList.length; tl++) {
                  cacheMgr.writerDataLock(ftList[tl]);
                }
              }   

              if ((dbOperationsMetaDataList != null) &&  (dbOperationsMetaDataList.size() > 0)) {
                for (int dbo = 0; dbo < dbOperationsMetaDataList.size(); dbo++) {
                  DBOperationMetaData dbOpMetadata = null;

                  dbOpMetadata = (DBOperationMetaData)dbOperationsMetaDataList.get(dbo);

                  // Op types 1 and 2 reload rows into the cache from the database using the
                  // operation's own select criteria and bind values; op type 3 removes rows from
                  // the cached table.
                  if (dbOpMetadata.getOpType() == DBOperationMetaData.INSERT) {
                    print("LOADING: " + dbOpMetadata.getSelectCriteria());
                    cacheMgr.loadTable(dbOpMetadata.getFeatureTypeNameNS(),
                      dbOpMetadata.getFeatureTypeName(), conn, 
                      dbOpMetadata.getSelectCriteria(), 
                      dbOpMetadata.getBindParams());            
                  } else if (dbOpMetadata.getOpType() == DBOperationMetaData.UPDATE) {
                    cacheMgr.loadTable(dbOpMetadata.getFeatureTypeNameNS(), 
                      dbOpMetadata.getFeatureTypeName(), conn, 
                      dbOpMetadata.getSelectCriteria(), 
                      dbOpMetadata.getBindParams());
                  } else if (dbOpMetadata.getOpType() == DBOperationMetaData.DELETE) {
                    // Remove the deleted rows from the cached feature table
                    String ftTabName = cacheMgr.getFeatureTableName(
                      dbOpMetadata.getFeatureTypeNameNS() + CacheConstants.NS_SEP + dbOpMetadata.getFeatureTypeName());
                    Hashtable ftTable = (Hashtable)cacheMgr.getFeatureTableContent().get(ftTabName);
                    ArrayList bindParams = dbOpMetadata.getBindParams();

                    // With formatted key columns the exact cache keys were already collected for
                    // the deleted rows; otherwise the keys are rebuilt from the bind values below.
                    if (cacheMgr.isFormattedFTPKCols(
                      dbOpMetadata.getFeatureTypeNameNS() + CacheConstants.NS_SEP + dbOpMetadata.getFeatureTypeName())) {
                      ArrayList deletedRowsList = dbOpMetadata.getDeleteCacheRows();

                      if (deletedRowsList != null) {
                        for (int drSize = 0; drSize < deletedRowsList.size(); drSize++) {
                          ftTable.remove((String)deletedRowsList.get(drSize));
                        }
                      }
                    } else {
                      ArrayList ftKeyColName = getFtKeyColName(
                        dbOpMetadata.getFeatureTypeNameNS() + CacheConstants.NS_SEP + dbOpMetadata.getFeatureTypeName(), wfsReq);
                      // bindParams holds key values back to back, one group per row in key-column
                      // order. With key columns ID and VER and values 7, 2, 9, 1, the keys removed
                      // are "7;2" and "9;1". Its size must be a whole multiple of the key column
                      // count.
                      int index = 0;

                      // Build each row key from the key column values, joined by ';'
                      while(index < bindParams.size()) {
                        String newEntry = "";

                        for (int indx = 0; indx < ftKeyColName.size(); indx++) {
                          CacheItem ci = ((CacheItem) bindParams.get(index++));

                          if (indx < ftKeyColName.size() - 1) {
                            newEntry = newEntry + ci.strVal() + ";";
                          } else {
                            newEntry = newEntry + ci.strVal();
                          }
                        }

                        ftTable.remove(newEntry);
                      }
                    }
                  }
                }
              }

              if (txReq.getLockId() == null) {
                print("transactionRequest.getLockId() : NULL");
              } else {
                print("transactionRequest.getLockId() :" + txReq.getLockId());
              }

              // Release the locks according to the release action
              if (txReq.getReleaseAction() == null) {
                txReq.setReleaseAction("ALL");
              }

              // SOME unlocks only the rows each update or delete touched, and only when the client
              // supplied a lock id; the token mapping itself is not deleted in this branch.
              if (txReq.getReleaseAction().equals("SOME") && 
                  (txReq.getLockId() != null)) {
                String fullyQualifiedTypeName = null;

                for (int i = 0; i < operations.size(); i++) {
                  try {
                    if (operations.get(i).getClass().getName().equals("oracle.spatial.wfs.InsertRequest")){
                      // do Nothing
                    } else if (operations.get(i).getClass().getName().
                               equals("oracle.spatial.wfs.UpdateRequest")){
                      UpdateRequest upReq = (UpdateRequest)operations.get(i);
                      if ((upReq.getTypeName() == null) || (upReq.getTypeNames().size() != 1)) {
                        Node filter = upReq.getFilter();
                        fullyQualifiedTypeName = upReq.getTypeNameNSURL() + 
                          CacheConstants.NS_SEP + 
                          upReq.getTypeName();
                        ArrayList dbOperationsMetaDataList1 = txReq.getRootAttrs();
                        String lockId = null;

                        // Prefer a lock id produced during this request and fall back to the
                        // client's. The same choice is made for every operation below.
                        if (txnRes.getLockId() != null) {
                          lockId = txnRes.getLockId();
                        } else {
                          lockId = txReq.getLockId();
                        }

                        // The token's expiry is reset before each operation's rows are unlocked.
                        resetTokenExpiry(conn, lockId);
                        
                        // Multi-type operations have no captured ids, so they are unlocked again
                        // from their filter.
                        unLockRowsMT(filter, conn, wfsReq, lockId, 
                          upReq.getTypeNameNSURLs(), upReq.getTypeNames(), 
                          dbOperationsMetaDataList1);                              
                      } else {
                        //DB Method that has to unlock within updaterequest
                        fullyQualifiedTypeName = upReq.getTypeNameNSURL() + 
                          CacheConstants.NS_SEP + upReq.getTypeName();
                        
                        ArrayList dbOperationsMetaDataList1 = txReq.getRootAttrs();
                        String lockId = null;

                        if (txnRes.getLockId() != null) {
                          lockId = txnRes.getLockId();
                        } else {
                          lockId = txReq.getLockId();
                        }

                        resetTokenExpiry(conn, lockId);

                        // Single-type operations unlock exactly the ids captured when their rows
                        // were locked, before the operation ran.
                        unLockRows(conn, wfsReq, lockId, fullyQualifiedTypeName, 
                          upReq.getTableLockInfo());
                      }
                    } else if (operations.get(i).getClass().getName().equals("oracle.spatial.wfs.DeleteRequest")) {
                      DeleteRequest delReq = (DeleteRequest)operations.get(i);
                      ArrayList deletedObjects = null;
                   
                      if (delOperationInfos.get(i) != null) {
                        deletedObjects = (ArrayList)delOperationInfos.get(i);
                      }

                      if ((delReq.getTypeName() == null) || (delReq.getTypeNames().size() != 1)) {
                        Node filter = delReq.getFilter();
                        fullyQualifiedTypeName = delReq.getTypeNameNSURL() + 
                          CacheConstants.NS_SEP + delReq.getTypeName();
                        ArrayList dbOperationsMetaDataList1 = txReq.getRootAttrs();
                        String lockId = null;

                        if (txnRes.getLockId() != null) {
                          lockId = txnRes.getLockId();
                        } else {
                          lockId = txReq.getLockId();
                        }

                        resetTokenExpiry(conn, lockId);
                        
                        unLockRowsMT(filter, conn, wfsReq, lockId, 
                          delReq.getTypeNameNSURLs(), delReq.getTypeNames(), 
                          dbOperationsMetaDataList1); 
                      } else {
                        //DB Method that has to unlock within deleterequest
                        fullyQualifiedTypeName = delReq.getTypeNameNSURL() + 
                          CacheConstants.NS_SEP + delReq.getTypeName();
                        
                        ArrayList dbOperationsMetaDataList1 = txReq.getRootAttrs();
                        String lockId = null;

                        if (txnRes.getLockId() != null) {
                          lockId = txnRes.getLockId();
                        } else {
                          lockId = txReq.getLockId();
                        }

                        resetTokenExpiry(conn, lockId);
                        
                        unLockRows(conn, wfsReq, lockId, fullyQualifiedTypeName, 
                          delReq.getTableLockInfo());
                      }
                    }
                  } catch (SQLException sqlex) {
                    print("During Unlock Rows");
                    if (debug) {
                      sqlex.printStackTrace(System.out);
                    }
                    throwWFSException(wfsReq, "WFS-1038", sqlex);
                  } catch (DataException dex) {
                    if (debug) {
                      dex.printStackTrace(System.out);
                    }

                    throwWFSException(wfsReq, "WFS-1038", dex);
                  } catch (CacheException cex) {
                    if (debug) {
                      cex.printStackTrace(System.out);
                    }

                    throwWFSException(wfsReq, "WFS-1038", cex);
                  }
                }
              } else if (txReq.getReleaseAction().equals("ALL") && 
                         (txReq.getLockId() != null)) {
                // With ALL and a client lock id, the token's session mapping is dropped.
                String transactionId = txReq.getLockId();
                OracleCallableStatement tIdStmt = null;

                try {
                  tIdStmt = (OracleCallableStatement)conn.prepareCall(
                    "begin MDSYS.SDO_WFS_LOCK.deleteTokenSessionMap(?); end; ");
                  tIdStmt.setString(1, transactionId);
                  logger.finest("DB Command: " + "begin MDSYS.SDO_WFS_LOCK.deleteTokenSessionMap(?); end; ");
                  logger.finest("Parameter 1: " + transactionId);
                  tIdStmt.execute();
                } finally {
                  if (tIdStmt != null) {
                    tIdStmt.close();
                  }
                }
              } else if ((txReq.getLockId() == null) && 
                         (txnRes.getLockId() != null)) {
                // There was no client lock id, but a token was created while locking in this
                // request; its mapping is dropped before the commit.
                String transactionId = txnRes.getLockId();
                OracleCallableStatement tIdStmt = null;
                
                try {
                  tIdStmt = (OracleCallableStatement)conn.prepareCall(
                    "begin MDSYS.SDO_WFS_LOCK.deleteTokenSessionMap(?); end; ");
                  tIdStmt.setString(1, transactionId);
                  logger.finest("DB Command: " + "begin MDSYS.SDO_WFS_LOCK.deleteTokenSessionMap(?); end; ");
                  logger.finest("Parameter 1: " + transactionId);
                  tIdStmt.execute();
                } finally {
                  if (tIdStmt != null) {
                    tIdStmt.close();
                  }
                }
              }
              
              // One commit covers the operations and the token changes above. Autocommit is
              // restored only here or in the catch below.
              conn.commit();
              conn.setAutoCommit(true);
            }
          } catch (SQLException se) {
            // Any SQL failure after the operations rolls back everything since the last commit and
            // is reported as WFS-1015.
            conn.rollback(); //rollback all operations
            conn.setAutoCommit(true);
            throwWFSException(wfsReq ,"WFS-1015" , se);
          } finally {
            if ((dbOperationsMetaDataList != null) && 
                (dbOperationsMetaDataList.size() > 0)) {
              for (int tl = 0; tl < ftList.length; tl++) {
                cacheMgr.writerDataUnLock(ftList[tl]);
              }
            }
          }
        }

        wfsRes.setType(6);
        // A result already stored on wfsRes is kept; txnRes is used only when none is set.
        if (wfsRes.getResult() == null) {
          wfsRes.setResult(txnRes);
        }
      }
    } catch (SQLException sqlex) {
      // Transactions are rolled back through rollbackTxn, with the saved token session, before the
      // error is raised; other request types only report it.
      if (wfsReq.getType() == 6) {
        rollbackTxn(conn, wfsReq, txReq, txnRes, 
          savedTxSession, sqlex);
      }

      throwWFSException(wfsReq, "WFS-1030", sqlex);
    } catch (XSLException xslex) {
      if (wfsReq.getType() == 6) {
        rollbackTxn(conn, wfsReq, txReq, txnRes, 
          savedTxSession, xslex);
      }

      throwWFSException(wfsReq, "WFS-1032", xslex);
    } catch (RuntimeException rex) {
      if (wfsReq.getType() == 6) {
        rollbackTxn(conn, wfsReq, txReq, txnRes, 
          savedTxSession, rex);
      }

      throwWFSException(wfsReq, "WFS-1037", rex);
    } catch (WFSException wfserr) {
      // A WFSException from any step is rethrown unchanged, after rollbackTxn for transactions.
      if (wfsReq.getType() == 6) {
        rollbackTxn(conn, wfsReq, txReq, txnRes, 
          savedTxSession, wfserr);
      }

      throw wfserr;
    } catch (Exception ex) {
      if (wfsReq.getType() == 6) {
        rollbackTxn(conn, wfsReq, txReq, txnRes, 
          savedTxSession, ex);
      }

      throwWFSException(wfsReq, "WFS-1038", ex);
    } finally {
      try {
        // Delete the current token id
        if ((wfsReq.getType() == 2) || 
            (wfsReq.getType() == 5) || 
            (wfsReq.getType() == 6)) {
          deleteCurrentSessionToken(conn, wfsReq);
        }        
      } finally {
        // The metadata reader lock taken at the start is released here on every exit. It runs
        // after the token cleanup above, even if that cleanup throws. Any new exit path must still
        // pass through this finally.
        cacheMgr.readerMDUnLock();
      }
    }
  }


/** Deletes entry corresponding to current sessionToken in 
* CurrentSessionTokenMap Table
* @param conn the database connection object
* @param req the WFS request
* @exception WFSException Signals that a general WFS-related 
* exception has occurred.
*/
static void deleteCurrentSessionToken(
  Connection conn, 
WFSRequest      req)
       throws WFSException {
    // Every row of the map table is deleted, not just one session's, and the delete is committed
    // at once.
    OracleCallableStatement preparedStm = null;
    String sql = 
      "begin delete from mdsys.CurrentSessionTokenMap$; end; ";
    try {
      preparedStm         = (OracleCallableStatement)conn.prepareCall(sql);
      preparedStm.execute();
      // Commit at the end
      conn.commit();
    } catch (SQLException ex) {
      throwWFSException(
        req, "WFS-1038", ex);
    } finally {
      try {
        if (preparedStm != null) preparedStm.close();
      } catch (SQLException ex) {
        // A failure while closing is reported with the same WFS-1038 code as a failed delete.
        throwWFSException(
          req, "WFS-1038", ex);
      }
    }
  }
 

/** Rolls back a failed transaction, restores the token/session mapping
* of its lock if any, and rethrows the failure as a WFS exception.
* @param conn the database connection object
* @param req the WFS request
* @param transactonReq the transaction request
* @param response the transaction response
* @param sessionToken session token of this transaction
* @param ex exception object that caused the failure

* @exception WFSException Signals that a general WFS-related 
* exception has occurred.

*/
static void rollbackTxn(
  Connection conn, 
    WFSRequest req, 
    TransactionRequest transactonReq, 
    TransactionResponse response, 
   String sessionToken, 
    Exception ex)
    throws WFSException {

    // A transaction already marked successful is left as is; nothing is rolled back and no
    // exception is raised.
    if (response.getStatusSuccess() == true) return;

    try {
      // Roll back first so the failed changes are undone before the token/session mapping is
      // restored and committed on its own.
      conn.rollback();
      OracleCallableStatement pstmt        = null;
      String transactionToken = transactonReq.getLockId();
      if (transactionToken != null && sessionToken != null) {
        try {
          String sqlStr =
            "begin MDSYS.SDO_WFS_LOCK.updateTokenSessionMap(?, ?); end; ";
          pstmt = (OracleCallableStatement)conn.prepareCall(sqlStr);
          pstmt.setString(1, transactionToken);
          pstmt.setString(2, sessionToken);
          logger.finest("DB Command: begin MDSYS.SDO_WFS_LOCK.updateTokenSessionMap(?, ?); end; ");
          logger.finest("Parameter 1: " + transactionToken);
          logger.finest("Parameter 2: " + sessionToken);
          pstmt.execute();
        } finally {
          if (pstmt != null) {
            pstmt.close();
          }
        }
        // This commit persists only the restored mapping, since the failed work was rolled back
        // above.
        conn.commit();
        // commit is required for changes to take place

        conn.setAutoCommit(true);
        // A WFSException is rethrown unchanged so its own code reaches the client; any other
        // cause, including null, is reported as WFS-1038.
        if ((ex != null) && (ex instanceof WFSException)) {
          throw (WFSException)ex;
        } else {
          throwWFSException(
            req, "WFS-1038", ex);
        }
      } else {
        // Auto-commit is restored on both paths, with or without a lock id.
        conn.setAutoCommit(true);
        if ((ex != null) && (ex instanceof WFSException)) {
          throw (WFSException)ex;
        } else {
          throwWFSException(
            req, "WFS-1038", ex);
        }
      }
    } catch (SQLException ex1) {
      throwWFSException(req, "WFS-1038", ex1);
    } 
  }

  
  /**
   * Returns two parallel STRINGLIST arrays: the bind values as text and their type names. For an
   * INTEGER 5 and a VARCHAR "abc" this gives ["5","abc"] and ["NUMBER","VARCHAR"]; items of any
   * other type get a null type entry.
   */
  static ARRAY[] getBindParamInfo(ArrayList bindItemList,Connection conn) throws SQLException {


ArrayDescriptor arrayDescriptor = ArrayDescriptor.createDescriptor("MDSYS.STRINGLIST", conn);

Datum[] bindValues = new Datum[ bindItemList.size() ];
Datum[] bindValuesType = new Datum[ bindItemList.size() ]; 
 
for( int i=0; i<bindItemList.size(); i++ ) {
 CacheItem currentItem = (CacheItem) bindItemList.get(i);
print("YYYYYYY : " + currentItem.strVal());
 bindValues[i] = new CHAR(currentItem.strVal(), CHAR.DEFAULT_CHARSET);
 // CLOB, LONGVARCHAR and CHAR are all reported as VARCHAR.
 if(currentItem.getType() == Types.VARCHAR  || currentItem.getType() == Types.LONGVARCHAR || currentItem.getType() == Types.CLOB || currentItem.getType() == Types.CHAR){
         bindValuesType[i] = new CHAR("VARCHAR", CHAR.DEFAULT_CHARSET);
         print("TYPE : VARCHAR");
 }
 else if(currentItem.getType() == Types.NUMERIC  || currentItem.getType() == Types.DECIMAL || currentItem.getType() == Types.DOUBLE || currentItem.getType() == Types.INTEGER || currentItem.getType() == Types.BIGINT || currentItem.getType() == Types.REAL || currentItem.getType() == Types.FLOAT) {
         bindValuesType[i] = new CHAR("NUMBER", CHAR.DEFAULT_CHARSET);
         print("TYPE : NUMBER");
 } 
 else if(currentItem.getType() == Types.DATE || currentItem.getType() == Types.TIMESTAMP || currentItem.getType() == OracleTypes.TIMESTAMPTZ || currentItem.getType() == OracleTypes.TIMESTAMPLTZ) {
         bindValuesType[i] = new CHAR("TIMESTAMP", CHAR.DEFAULT_CHARSET);
         print("TYPE : TIMESTAMP");
 }
}
 
ARRAY bindParams1=new ARRAY(arrayDescriptor, conn, bindValues);
ARRAY bindParams2=new ARRAY(arrayDescriptor, conn, bindValuesType);

ARRAY[] bindParams = new ARRAY[2];
bindParams[0] = bindParams1;
bindParams[1] = bindParams2;

 return bindParams;
}


  static void processLockMT(
Lock lock, 
   Connection conn, 
    LockFeatureResponse lockResponse, 
    WFSRequest req, 
    int multiTypeCount)
  {
    }
  
  

/**
* Selects the primary key values of the rows matched by the lock filter
* @param  ftName the feature type name
* @param  lock the lock object
* @param  conn the connection object
* @param  req the WFS request
* @param  expList receives a where clause matching one row by its primary key columns
* @return  Primary key values of each matched row
* @exception SQLException thrown for any SQL operations
* @exception DataException thrown for JGeometry operations
* @exception CacheException thrown for cache management issues
*/


  static ArrayList generateWhereClauseById(
String ftName, 

 
Lock lock, 
    Connection conn, 
    WFSRequest req, 
    StringBuffer expList)
    throws SQLException, DataException, CacheException {

    // The request must be a LockFeatureRequest, or this cast fails.
    ArrayList attrNodeList = ((LockFeatureRequest)req.getRequest()).getRootAttrs();

    ArrayList<CacheItem> bindItemList = new ArrayList<CacheItem>();
    String tableName = req.getCacheManager().getFeatureTableName(ftName);
 
    // The alias "t" here must match the "t." prefix used in the select list below.
    String whereClause =
      req.getCacheManager().generateWhereClause(
                                                conn, lock.getFilter(), ftName, "t", attrNodeList, 
	 	                                         bindItemList , req.getScopedNSList(),
                                                lock.getIndexViewJoin(), lock.getIndexInfo() , null );
  
  
  ArrayList keyColsList = req.getCacheManager().getPrimaryKeyCols(ftName);

      String selList = " select ";    

      // The select list and expList are built in the same key column order, so each returned row
      // lines up with the ? placeholders. Keys ID, SUB give "select t.ID,t.SUB" and "ID = ? AND
      // SUB = ?".
      for (int pkIndex = 0; pkIndex < keyColsList.size(); pkIndex++) {
        selList += ("t." + (String) keyColsList.get(pkIndex));
        if (pkIndex < keyColsList.size() - 1) {
          selList += ",";
        }
       
        if(pkIndex == 0){
       
        // expList is appended to, not cleared, so the caller passes an empty buffer for a clean
        // clause.
        expList.append((String) keyColsList.get(pkIndex) + " = ? "); 
        }
        else{
        expList.append(" AND " + (String) keyColsList.get(pkIndex) + " = ? ");
        }
           

      }

    
 
 
    
    String updSql    =   selList + " from " + tableName + " where  " + whereClause;
    OraclePreparedStatement pstmt        = null;
    OracleResultSet rset          = null;
    ArrayList<ArrayList<CacheItem>>   infoRows      = null;
    

    try {


      pstmt         = (OraclePreparedStatement)conn.prepareStatement(updSql);

      // The bind items were collected by generateWhereClause in placeholder order and are bound in
      // that order.
      req.getCacheManager().bindInputParams(conn, pstmt, bindItemList);
      logger.finest("DB Command :" + updSql );
      WSProperties.logBindParams (logger, bindItemList);
      rset = (OracleResultSet)pstmt.executeQuery();
      // No matching rows give an empty list; rows keep result-set order.
      infoRows = new ArrayList<ArrayList<CacheItem>>(); 



        ResultSetMetaData rsmd = rset.getMetaData();
        ArrayList<Integer> infoCols =
          new ArrayList<Integer>();
        ArrayList<String> colNames =
          new ArrayList<String>();
        for (int i = 1; i <= rsmd.getColumnCount(); i++) {
          // Spatial columns are tagged with SPATIAL_TYPE instead of their JDBC type so
          // getCacheItem reads them as geometries.
          if (rsmd.getColumnTypeName(i).equals(CacheConstants.SPATIAL_COL_TYPE)) {
            infoCols.add(new Integer(CacheConstants.SPATIAL_TYPE));
          } else {
            infoCols.add(
              new Integer(rsmd.getColumnType(i)));
          }
          colNames.add(new String(rsmd.getColumnName(i)));
        }



      while (rset.next()) {
          ArrayList<CacheItem> infoRowItems =
            new ArrayList<CacheItem>();
          for (int k = 0; k < infoCols.size(); k++) {
            int infoColType =
              infoCols.get(k);
            String colName =
              colNames.get(k);
           
             String[] typeInfoStrs = req.getCacheManager().findXMLTypeInfo(req.getCacheManager().getNsUrlSegment(ftName),
                                                                              req.getCacheManager().getNameSegment(ftName),                 
                                                                              colName);
              
            
            
            
            CacheItem item =
              req.getCacheManager().getCacheItem(
                rset, k + 1, infoColType, typeInfoStrs);
            infoRowItems.add(item);
          }
          infoRows.add(infoRowItems);
        }
    } finally {
      if (rset != null) {
        rset.close();
      }
      if (pstmt != null) {
        pstmt.close();
      }
    }
    return infoRows;
  }


  
static void lockRowsMT(Node actionNode, 
  Connection conn, 

WFSRequest   req, 

 TransactionResponse response, 
boolean releaseOnSucess, 
      ArrayList typeNameList, 
     ArrayList infoRows,  ArrayList fidList)
  throws SQLException, DataException,
  CacheException 
  {
   }
  
  

  
static void unLockRowsMT(Node actionNode, 
  Connection conn, 
WFSRequest   req, 
   String sessionToken, 
  ArrayList typeNameList, 
   ArrayList infoRows,  ArrayList fidList)
   throws SQLException, DataException,
  CacheException {
  }

static String getFid(
 ArrayList infoRowItems2)
  {
   // Joins the values with ";", so [12, "A"] gives "12;A"; an empty list gives "".
   String fid = "";
    for (int l = 0; l < infoRowItems2.size(); l++) {
      if (l > 0)
        fid += ";";

       fid += ((CacheItem)infoRowItems2.get(l)).strVal();
    }
    return fid;
}
  


static boolean isDocBased(
 ArrayList typeNameList, 
 WFSRequest   req)
{
	   
// True as soon as any listed type is document based; an empty list gives false.
for (int idx = 0; idx < typeNameList.size(); idx++) {

        String ftName = (String)typeNameList.get(idx);

        if (req.getCacheManager().isDocBasedFeatureType(ftName)) 
		{		          
 				return true;

  		}
}
        return false;

}
  
  
 	static Object[] removeDuplicates(ArrayList typeNameList,  ArrayList actionNodeList)
{

 String currFt;
 Node currNodeId;
  Object[] actList = new Object[2];
 ArrayList<String> uniqueFt  = new ArrayList<String>();
 ArrayList<Node> uniqueNodeId  = new ArrayList<Node>();


	// Keeps the first action node for each type name not yet kept; actionNodeList must be at least
	// as long as typeNameList. Index 0 of the result holds the names, index 1 the matching nodes.
	for (int it = 0; it < typeNameList.size(); it++ ){

	currFt      = (String) typeNameList.get(it);
   currNodeId  = (Node) actionNodeList.get(it);
   if(isNotIn(currFt, uniqueFt)) {

 uniqueFt.add(currFt);
 uniqueNodeId.add(currNodeId);
  }
}
	
	actList[0] =  uniqueFt;
    actList[1] =  uniqueNodeId;
	return actList;

}

 static void processInsertDocBased( Connection conn, Node actionNode,  WFSRequest req, 
		TransactionResponse response,  StringBuffer expList, 

                  	ArrayList pkValList, 

XMLElement wfsInsertResElem) throws XSLException, IOException, SQLException, DataException, WFSException{
		 OraclePreparedStatement pstmt        = null;


 		String currFtName = actionNode.getLocalName();
 		String currFtNsUrl = actionNode.getNamespaceURI();
		((TransactionRequest) req.getRequest()).getNSList();
        Hashtable ftInfo = (Hashtable) req.getCacheManager().getFeatureTypeTable().get(currFtNsUrl + CacheConstants.NS_SEP + currFtName);
      req.getCacheManager().getFeatureTypeIdPathList(currFtNsUrl + CacheConstants.NS_SEP + currFtName);
      XMLElement resolverElem = (XMLElement)actionNode.getOwnerDocument().getDocumentElement();
      XMLElement myNSResolver = (XMLElement)(new XMLDocument()).createElement("wfsNSResolve");
      // WFSConstants.NULL counts as no namespace, so no myns prefix is bound.
      if (currFtNsUrl != null && !currFtNsUrl.equals(WFSConstants.NULL)) {
        myNSResolver.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:myns", currFtNsUrl);
      }

String pkCol = (String) ftInfo.get(CacheConstants.PRIMARY_KEY); 

		print("pkCol : " + pkCol);

			
  String idType = "string";

         String rowId = null;    ArrayList  spatialColsList = req.getCacheManager().getFeatureTypeSpatialColList(currFtNsUrl + CacheConstants.NS_SEP + currFtName);

       String tableName = req.getCacheManager().getFeatureTableName(currFtNsUrl + CacheConstants.NS_SEP + currFtName); 
 
         ArrayList<CacheItem> bindItemList = new ArrayList<CacheItem>(); 
         ArrayList<CacheItem> insertedPkItems = new ArrayList<CacheItem>(); 
       Node pkNode = actionNode.getOwnerDocument().getDocumentElement();

		// work on a standalone copy of the inserted feature
		XMLDocument doc1 = new XMLDocument();
		// A deep import into a new document makes the serialized XML hold only this feature, not
		// the whole request.
		doc1.appendChild(doc1.importNode(actionNode, true));
		Node nd2 =  (Node)doc1.getDocumentElement();
		String ftName = nd2.getLocalName();
		print("ftName : " + ftName);
		String ftNsUrl = nd2.getNamespaceURI();
		print("ftNSUrl : " + ftNsUrl);

	String outXML  = null;
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		doc1.print (pw);
		outXML = sw.toString();
		print("outXML : " + outXML);
		
		XMLType xout = new XMLType(conn,outXML);
		

        
       ArrayList spatialValList = new ArrayList();  
       for(int u = 0; u < spatialColsList.size(); u++ ) {
        	ArrayList spatialCols = (ArrayList)spatialColsList.get(u);
       boolean done = false;
       for(int y = 0; y < spatialCols.size(); y ++ ){

String spatialCol = (extractSuffix((String)spatialCols.get(y))); 

          String  nsUrlSegment = req.getCacheManager().getNsUrlSegment(spatialCol);

          String nameSegment = req.getCacheManager().getNameSegment(spatialCol);
     	print("spatial suffix : "+spatialCol);
		// Each spatial column gets a fresh resolver with the wfs prefix and the request's
		// prefixes, and processPath adds its own sal prefixes to it.
		XMLElement myNSResolver2 = (XMLElement)(new XMLDocument()).createElement("wfsNSResolve");
		       myNSResolver2.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:wfs", CacheConstants.WFS_URL);
			   addAttrNSDesc(req, myNSResolver2);
        
	 		String pathExpr = processPath(spatialCol, myNSResolver2, req.getCacheManager());
	 		
	 		NodeList nl2 = ((XMLElement)nd2).selectNodes(pathExpr, myNSResolver2);
   
			Node geomNodeSDOGeom =  null;

				// Only the first matching path of each column list counts; each list adds exactly
				// one entry, so spatialValList has as many entries as spatialColsList.
				if(nl2.getLength() > 0) 
				{	
				

				if (nl2.item(0)!=null)
				{
print("geomNode is not NULL");
				}
				else
				{
print("geomNode is NULL");
				}
					spatialValList.add(geomNodeSDOGeom);
					
					done = true;
					break;
				}

      		}
			if(!done)
			{
        		spatialValList.add(null); 
				
			}
        }


       ArrayList genericSpatialCollPathList = null;

   String genericUpdateInfoStr = null;
       if(req.getCacheManager().getGenericSpatialCollPathList(ftNsUrl + CacheConstants.NS_SEP + ftName)!=null) {
        genericSpatialCollPathList = req.getCacheManager().getGenericSpatialCollPathList(ftNsUrl + CacheConstants.NS_SEP + ftName);
        genericUpdateInfoStr = "";
        // One "1" per generic spatial path, so three paths give "111".
        for(int xx = 0; xx < genericSpatialCollPathList.size(); xx ++ ){
        genericUpdateInfoStr +="1";
       }
      }

     	pstmt       = null;

	OracleResultSet rset         = null;

        CacheItem currItem;
        currItem = null;
        // Bind order must match the placeholders: the generic string first when present, then the
        // XML.
        if(genericUpdateInfoStr!=null && !genericUpdateInfoStr.equals("")) {
        currItem = new CacheItem();
        currItem.setContent(genericUpdateInfoStr); 
        currItem.setType(java.sql.Types.VARCHAR);
        bindItemList.add(currItem);  }

	currItem = new CacheItem();
	currItem.setContent(xout); 
        currItem.setType(CacheConstants.XML_TYPE);
        bindItemList.add(currItem);  
        

     String insqlStr = null;
	if(genericUpdateInfoStr!=null && !genericUpdateInfoStr.equals("")) {
	 // With the generic string and two spatial columns this gives "insert into T_sview$ values (?,
	 // null, 1, 1,null,  ?, null, null)".
	 insqlStr = " insert into " + tableName + "_sview$ values (?, null, 1, 1,null,  ?"; 
	      	}
	else
	{
			insqlStr = " insert into " + tableName + "_sview$ values ( null, 1, 1,null,  ?";

	}

		// One trailing null column per spatial column list.
		for (int ac = 0; ac < spatialValList.size(); ac++)
		{

			insqlStr+=", null";


        }



      	insqlStr += ")";


print(" insqlStr : "+insqlStr);
        try {                   
          pstmt           = (OraclePreparedStatement)conn.prepareStatement(insqlStr);

   	req.getCacheManager().bindInputParams(conn, pstmt, bindItemList);
       logger.finest("DB Command :" + insqlStr );
      WSProperties.logBindParams (logger, bindItemList);
          int updateCount = pstmt.executeUpdate();
	    
        } finally {
          if (pstmt != null) {
            pstmt.close();
          }
        }
	rset = null;
	ROWID rid = null;

			try 
			{
          String selStr = 
        "select r from mdsys.wfs_trg_table_temp$ ";

          pstmt = (OraclePreparedStatement)conn.prepareStatement(selStr);
          logger.finest("DB Command : "+ selStr);
          	rset = (OracleResultSet)pstmt.executeQuery();
          	// Only the first row of the temp table is read.
          	if (rset.next()) {
            		rid = rset.getROWID(1);
          	}
        	} finally {
          	if (rset != null) {
            		rset.close();
          	}
          	if (pstmt != null) {
            		pstmt.close();
          	}
		}

		try 
			{
   			  // The row id read from the temp table selects the key value of the new row.
   			  String selRidStr = 
       			 	 "select pkcol from " + tableName + " where rowId = ?"  ;

          		pstmt = (OraclePreparedStatement)conn.prepareStatement(selRidStr);
	        		pstmt.setROWID (1,rid);
     		  	logger.finest("DB Command : "+ selRidStr);
			logger.finest("Parameter 1: " + rid.stringValue());
          		rset = (OracleResultSet)pstmt.executeQuery();
       		  	if (rset.next()) {
	        	    		rowId = rset.getString(1);
          		}
		

        		} finally {
		          if (rset != null) {
       		     		rset.close();
          		}
	          	if (pstmt != null) {
        		    	pstmt.close();
          		}
		}

				 // The feature id is carried as a VARCHAR built from the selected key value.
				 if(idType.equals("string"))
				 {
		        	 currItem = new CacheItem();
  				 currItem.setContent(rowId);
				 currItem.setType(java.sql.Types.VARCHAR); 
  				 insertedPkItems.add(currItem);
				 }
				 else
	      			 {
		        	currItem = new CacheItem();
  		 			currItem.setContent(new NUMBER(rowId)); 
  	 		        currItem.setType(java.sql.Types.NUMERIC); 
      		    			insertedPkItems.add(currItem);
				}	

     // The temp table is emptied after use so the next insert's select finds no leftover row.
     try {                    
      String sqlStr = 
        "delete from mdsys.wfs_trg_table_temp$ ";

      pstmt         = (OraclePreparedStatement)conn.prepareStatement(sqlStr);
      logger.finest("DB Command : "+ sqlStr);
      int updateCount = pstmt.executeUpdate();
    } finally {
      if (pstmt != null) {
        pstmt.close();
      }
    }
     // Once set, rollbackTxn returns without rolling back.
     response.setStatusSuccess(true);
   // report the id assigned to the inserted feature
XMLElement insertedResIdElem = (XMLElement) response.getXMLDocument().createElementNS(CacheConstants.OGC_URL, "ogc:FeatureId" );
	wfsInsertResElem.appendChild(insertedResIdElem);
	insertedResIdElem.setAttribute("fid", rowId);	
     


	// toString never returns null; only the empty check matters. Ids from successive inserts are
	// ORed: " t.ID = ?  OR t.ID = ? ", and pkValList gets the matching item in the same order.
	if(expList.toString()==null || expList.toString().equals(""))
	{
		expList.append( " t."+pkCol + " = ? " );
                
	}
	else
	{
		expList.append( " OR t."+pkCol + " = ? " );
                
	}
	pkValList.add(currItem);
}

/** Add attr namesapce desc to the XMLElement objects - need for 'selectNodes' functionality
*
* @param  req the WFS request
* @param  wfsResolver the xml resolver element
**/

	 
	  public static void addAttrNSDesc(WFSRequest req, XMLElement wfsResolver) {

        ArrayList attrNSDescList = req.getNSList();
	for(int aa = 0; aa < attrNSDescList.size(); aa ++ ) {
       		String[] currAttrNSDesc = (String[])attrNSDescList.get(aa);
       		// Entries are [prefix, uri]; the default "xmlns" entry and null prefixes are skipped,
       		// because selectNodes needs named prefixes.
       		if(currAttrNSDesc[0]!=null && !currAttrNSDesc[0].equals("xmlns")) {  

wfsResolver.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:"+currAttrNSDesc[0], currAttrNSDesc[1]); }
	}
	}
 
	 
	 
 /**
* Extracts Spatial suffix
* @param s spatial suffix
* @return Spatial suffix
*/


 static String extractSuffix(String s)
{
	// Returns the path unchanged.
	return s;
}	
 
	
			
 /**
* Returns processed spatial path
* @param pathExpr original spatial path
* @param wfsResolver namespace resolver that receives the generated prefixes
* @param cm cache manager. required for hash queries
* @return Processed spatial path
*/
public static String processPath(String  pathExpr, XMLElement wfsResolver, CacheManager cm)
{
	WSStringTokenizer st = new WSStringTokenizer(pathExpr, CacheConstants.SPATIALPATHELEMSEP);
	int i = 1;
String pathExprProcessed = "";

	int countSkip = 1;
	while(st.hasMoreTokens())
	{
		
		// The first path element is always skipped, and i counts only the tokens that are kept.
		String token = st.nextToken();
		// the first path element is skipped
		if(countSkip==1)
		{
		countSkip++;
		continue;
		}
		String nsUrlSegment = CacheManager.getNsUrlSegment(token);
		String nameSegment = cm.getNameSegment(token);
		
		if (nsUrlSegment != null && !nsUrlSegment.equals(WFSConstants.NULL)) 
		{
			// bind the namespace to a generated prefix
			print("************************************  nsUrl: " + nsUrlSegment);
			// A kept token with namespace U gets the generated prefix sal<i>; if the second token
			// has namespace U and name Geom, the result is "sal1:Geom" with sal1 bound to U.
			wfsResolver.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:sal"+i, nsUrlSegment);
			if(pathExprProcessed.equals(""))
			pathExprProcessed += ("sal" + i + ":" + nameSegment);
			else
			pathExprProcessed += ("/" + "sal" + i + ":" + nameSegment);
			
		}
		else
		{
			if(pathExprProcessed.equals(""))
			pathExprProcessed += (nameSegment);
			else
			pathExprProcessed += ("/" +nameSegment);
		}
		i++;
	}
	return pathExprProcessed;
} 
	
		

	 
	

static String getFullSpatialPath(String  fullSpatialPath, String spatialPrefix, ArrayList attrNSDescList,CacheManager cm) {

String propPath = "";
String spatialFullPathFinal = "";
 // A path without "/" becomes "/prefix:path"; the result always starts with "/".
 if(fullSpatialPath.indexOf("/")<0) 
                  {
                  spatialFullPathFinal = ("/" +spatialPrefix+":"+(fullSpatialPath));  
		  }

		  else { 
StringTokenizer st = new StringTokenizer(fullSpatialPath , "/");
while (st.hasMoreTokens()) {
String temp_token = st.nextToken();
String nsUrlSegment = CacheManager.getNsUrlSegment(temp_token);
String nameSegment = cm.getNameSegment(temp_token);
// getting the qualified name - qName

  for (int nsi = 0; nsi < attrNSDescList.size(); nsi ++) {
          String[] currAttrNSDesc = (String[])attrNSDescList.get(nsi);
          // Each segment takes the prefix declared for its namespace in attrNSDescList.
          if (currAttrNSDesc[1].equals(nsUrlSegment)) {
            propPath = (currAttrNSDesc[0] + ":" + nameSegment);
            break;
          }
        } 
	spatialFullPathFinal = spatialFullPathFinal + "/" + propPath;
}		  
}

return spatialFullPathFinal;	

}


 

 


    
  /**
   * Process the insert request operation
   *
   * @param conn JDBC Connection that can be used to access DB tables
   * @param  curInsert the Insert element
   * @param  request the WFS Request (that contains a CacheManager).
   * @param txResponse Transaction Response object
   */

  static void processInsert (Connection conn, InsertRequest curInsert,
                             WFSRequest request,
                             TransactionResponse txResponse, 
                             ArrayList deleteInstances) throws WFSException
  {
    TransactionRequest txRequest = (TransactionRequest)request.getRequest();
    OraclePreparedStatement pstmt = null;
    String ftName = null;
    String ftNSUrl = null;
    boolean isTableCached = false;

    try
    {
        if (curInsert.getInsertContentType() ==  WFSConstants.GML_FEATURE)
        {
            print ("Inside processInsert: WFSConstants.GML_FEATURE ");
            ArrayList children = curInsert.getContent();

            XMLElement insRes = null;
            String filter = "";
            ArrayList bindParams =  new ArrayList();
            for (int i = 0; i < children.size(); i++)
            {
                Node curElem = (Node)children.get(i);
                ftName = curElem.getLocalName();
                ftNSUrl = curElem.getNamespaceURI();
                

                boolean isGml3 = false;
                print ("ftNSUrl : " + ftNSUrl + " ftName : " + ftName);

                // Feature types are keyed by namespace URI, NS_SEP and local name. The same key is
                // used for every cache lookup below.
                if(request.getCacheManager().isGML3(ftNSUrl + CacheConstants.NS_SEP + ftName ) )
                    isGml3 = true;

                String tableName = request.getCacheManager().getFeatureTableName (ftNSUrl+CacheConstants.NS_SEP+ftName);
                print ("FEATURE TABLE NAME : " + tableName);
                isTableCached = request.getCacheManager().isTableCached(tableName);
                if(request.getCacheManager().isDocBasedFeatureType(ftNSUrl+CacheConstants.NS_SEP+ftName))
                {
                    // One wfs:InsertResult is shared by every feature of this Insert. Whichever
                    // branch needs it first creates it, and later features append their FeatureId
                    // to it.
                    if (insRes == null)
                    {
                        insRes = (XMLElement)txResponse.getXMLDocument().createElementNS(CacheConstants.WFS_URL, "wfs:InsertResult");
                        if (curInsert.getHandle() != null)
                            insRes.setAttribute("handle" , curInsert.getHandle());
                     }
                    // Strings are immutable, so the filter is wrapped in a StringBuffer that
                    // processInsertDocBased can extend. The result is read back so later features
                    // keep appending to it.
                    StringBuffer filterBuf = new StringBuffer (filter);
                    processInsertDocBased (conn, curElem, request, txResponse, filterBuf , bindParams, insRes);
                    filter = filterBuf.toString();
                }
                else
                {
                Hashtable ftAttrMap = request.getCacheManager().getFeatureTypeAttrMap(ftNSUrl + CacheConstants.NS_SEP + ftName);
                

                NodeList tagNodeList = curElem.getChildNodes();
                int nleng = tagNodeList.getLength();
                
                Hashtable dbCommandElements = new Hashtable();

                for (int j = 0; j < nleng; j++)
                {
                     Node tagNode = tagNodeList.item(j);
                     if(isNotWSNode(tagNode ))
                    {
                        String tagName = tagNode.getLocalName();
                        String dbColName = (String)ftAttrMap.get(tagName);
                        ArrayList tagType = (ArrayList)request.getCacheManager().getFeatureTypeTags().get(ftNSUrl + CacheConstants.NS_SEP + ftName);
                        if (isTagTypeSimple(tagName, tagType, true, request))
                        {
                            processSimpleNode(conn, dbCommandElements,  dbColName, tagNode, tagType , request, true,  isGml3);
                            processFeatureTypeSimpleTagAttrs(conn, dbCommandElements,  curElem, tagNode, request, isGml3);
                        } // simple ends
                        else if (isTagTypeArray (tagName, tagType, true, request))
                        {
                            processArrayNode (conn, dbCommandElements,  dbColName, tagNode, tagType , request, true, isGml3);
                        }
                        else 
                        {
                            processComplexNode(conn, dbCommandElements,  dbColName, tagNode, tagType , request, true, isGml3);
                        }
                    } // End if WS Node
                }// for tagNodeList
                processFeatureTypeAttrs (conn, dbCommandElements, curElem,  request,  isGml3);

                ArrayList insNode = new ArrayList ();
                ArrayList  ftKeyColName = getFtKeyColName (ftNSUrl + CacheConstants.NS_SEP + ftName, request);
                Object [] pkVal = new Object [2];
                String dbCommand = populateBindParams(insNode, tableName, conn, dbCommandElements, ftKeyColName, pkVal);
                try
                {
                    // On a later feature, pstmt still refers to the previous feature's closed
                    // statement until this assignment succeeds. Closing it again in finally has no
                    // effect under JDBC.
                    pstmt = (OraclePreparedStatement)conn.prepareStatement(dbCommand);
                    request.getCacheManager().bindInputParams(conn, pstmt, insNode);
                    logger.finest ("DB Command :"
                                             +dbCommand);
                    WSProperties.logBindParams(logger, insNode);

                     pstmt.executeUpdate();
                }
                finally
                {
                    if (pstmt != null)
                        pstmt.close();
                }
               
                // Set after each row is inserted; any failure later resets it in the catch blocks.
                txResponse.setStatusSuccess(true);
                
                if (insRes ==  null)
                {
                    insRes = (XMLElement)txResponse.getXMLDocument().createElementNS(CacheConstants.WFS_URL, "wfs:InsertResult");
                    if (curInsert.getHandle() != null)
                        insRes.setAttribute("handle" , curInsert.getHandle());
                }
                // create ogc:FeatureId
                XMLElement feature = (XMLElement)txResponse.getXMLDocument().createElementNS (CacheConstants.OGC_URL, "ogc:FeatureId");
                insRes.appendChild(feature);
                // populate the ogc FeatureId
                
                for (int indx = 0; indx < ftKeyColName.size(); indx++)
                {
                    String keyColName = (String)ftKeyColName.get(indx);
                    // Key names and values are paired by index. The feature type's key order must
                    // therefore match the table's column order, and every key column must have had
                    // a value, or get(indx) throws.
                    CacheItem pkItm = (CacheItem)((ArrayList)pkVal[1]).get(indx);
                    // Adds one " t.<col> = ? " term per key value, OR-ed across all features of
                    // this Insert. bindParams is kept in the same order as the markers. Two
                    // features with ID 7 and 8 give " t.ID = ?  OR t.ID = ? " and bindParams [7,
                    // 8]. The criteria refer to the table through the alias t.
                    if(!filter.equals(""))
                        filter = filter +" OR t."+ keyColName + " = ? ";
                    else
                        filter = filter + " t." + keyColName + " = ? ";
                    bindParams.add(pkItm);
                }
                
                if(request.getCacheManager().isFormattedFTPKCols(ftNSUrl + CacheConstants.NS_SEP + ftName))
                {
                    //get the fid value using formatted primary keys
                    ArrayList innerBindParams = new ArrayList();
                    String filterWhereClause  = "";
                    for (int indx = 0; indx < ftKeyColName.size(); indx++)
                    {
                        String keyColName = (String)ftKeyColName.get(indx);
                        CacheItem pkItm = (CacheItem)((ArrayList)pkVal[1]).get(indx);
                        if(!filterWhereClause.equals(""))
                        {
                          filterWhereClause = filterWhereClause +" OR "+ keyColName + " = ? ";
                          
                        }
                        else
                        {
                            filterWhereClause=filterWhereClause + " " + keyColName + " = ? ";
                                                     
                        }
                        innerBindParams.add(pkItm); 
                    }
                      // This query has no alias and is run separately to read the formatted key
                      // columns of the row just inserted. Its result becomes the fid.
                      String sqlqry = " select " + request.getCacheManager().getFormattedKeyCols(ftNSUrl+CacheConstants.NS_SEP+ftName)
                        + "  from " + tableName + "  where " + filterWhereClause;
          
                      pkVal[0] = getFidStrVal(ftNSUrl + CacheConstants.NS_SEP + ftName, conn, sqlqry, innerBindParams, request);
                      feature.setAttribute ( "fid", (String) pkVal[0]);                   
                }
                else
                    feature.setAttribute ( "fid", (String) pkVal[0]);

                }
            }

            // ftName, ftNSUrl and isTableCached hold the values of the last feature processed. One
            // operation of type 1 therefore records the whole accumulated filter and bind params
            // under that feature type, and hands them to the caller through deleteInstances.
            if(isTableCached) // if table is cached in data structures add required information
            {
                print ("TABLE IS CACHED");
                DBOperationMetaData operation = new DBOperationMetaData ();
                operation.setOpType(DBOperationMetaData.INSERT);
                operation.setFeatureTypeNameNS(ftNSUrl);
                operation.setFeatureTypeName(ftName);
                operation.setSelectCriteria(filter);
                operation.setBindParams(bindParams);

                deleteInstances.add(operation);
            }
            else print ("TABLE IS NOT CACHED");
 
            txResponse.addOpResult (insRes);
            txResponse.setHandle(txRequest.getHandle());
        } // if GML_FEATURE
        else if ((curInsert.getInsertContentType() == WFSConstants.WFS_FEATURECOLLECTION))
        {
            ArrayList children = curInsert.getContent();
            String  filter = "";
            ArrayList bindParams =  new ArrayList();
            XMLElement insRes = null;

            // only one feature collection element in Then InsertRequest
            Node featureCollection = (Node)children.get(0);
            NodeList featureCollectionChildren = featureCollection.getChildNodes();


            for (int i = 0; i < featureCollectionChildren.getLength(); i++)
            {
                Node tempNode = featureCollectionChildren.item(i);
                // Nodes accepted by canIgnoreNode are skipped before their namespace is read. DOM
                // gives text nodes a null namespace URI, which would make checkNsUrl.equals throw.
                if(canIgnoreNode(tempNode)) continue;
                String checkNsUrl   = tempNode.getNamespaceURI();
                String checkLocalName = tempNode.getLocalName();

                // A member is either gml:featureMember or an element the cache registers as a
                // member of this collection type. The feature itself is the member's first
                // non-whitespace child.
                if(
                    (checkNsUrl.equals(CacheConstants.GML_URL) &&
                     checkLocalName.equals(WFSConstants.FEATURE_MEMBER))
                     ||
                     request.getCacheManager().isFeatureMember(
                        featureCollection.getNamespaceURI(),   // namespace url of innner feature collection
                        featureCollection.getLocalName(),      //localname of the inner feature collection
                        checkNsUrl,                // namespace url of the member element
                        checkLocalName
                          )
                 )
                {
                    Node curMember = getFirstNonWSChildNode (tempNode);
                    Node curElem = curMember; //this is the feature
                    ftName = curElem.getLocalName();
                    ftNSUrl = curElem.getNamespaceURI();
                    

                    boolean isGml3 = false;
                    if(request.getCacheManager().isGML3(ftNSUrl + CacheConstants.NS_SEP + ftName ) )
                        isGml3 = true;

                    String tableName = request.getCacheManager().getFeatureTableName (ftNSUrl+CacheConstants.NS_SEP+ftName);
                    isTableCached = request.getCacheManager().isTableCached(tableName);
                    if(request.getCacheManager().isDocBasedFeatureType(ftNSUrl+CacheConstants.NS_SEP+ftName))
                    {
                        if (insRes == null)
                        {
                            insRes = (XMLElement)txResponse.getXMLDocument().createElementNS(CacheConstants.WFS_URL, "wfs:InsertResult");
                            if (curInsert.getHandle() != null)
                                insRes.setAttribute("handle" , curInsert.getHandle());
                        }
                        StringBuffer filterBuf = new StringBuffer (filter);
                        processInsertDocBased (conn, curElem, request, txResponse, filterBuf , bindParams, insRes);
                        filter = filterBuf.toString();
                    }// if docBased FT
                    else // For an object based FeatureType
                    {
                       
                        Hashtable ftAttrMap = request.getCacheManager().getFeatureTypeAttrMap(ftNSUrl + CacheConstants.NS_SEP + ftName);
                        

                        NodeList tagNodeList = curElem.getChildNodes();
                        int nleng = tagNodeList.getLength();
                        
                        Hashtable dbCommandElements = new Hashtable();

                        for (int j = 0; j < nleng; j++)
                        {
                            Node tagNode = tagNodeList.item(j);
                            if(isNotWSNode(tagNode ))
                            {
                                String tagName = tagNode.getLocalName();
                                String dbColName = (String)ftAttrMap.get(tagName);
                                ArrayList tagType = (ArrayList)request.getCacheManager().getFeatureTypeTags().
                                    get(ftNSUrl + CacheConstants.NS_SEP + ftName);
                                if (isTagTypeSimple(tagName, tagType, true, request))
                                {
                                    processSimpleNode(conn, dbCommandElements,  dbColName, tagNode, tagType , request, true,  isGml3);
                                    
                                    processFeatureTypeSimpleTagAttrs(conn, dbCommandElements,  curElem, tagNode, request, isGml3);
                                } // simple ends
                                else if (isTagTypeArray (tagName, tagType, true, request))
                                {
                                    processArrayNode (conn, dbCommandElements,  dbColName, tagNode, tagType , request, true, isGml3);
                                }
                                else
                                {
                                    processComplexNode(conn, dbCommandElements,  dbColName, tagNode, tagType , request, true, isGml3);
                                }
                            } // is not  WS Node
                        }// for tagNodeList
                        processFeatureTypeAttrs (conn, dbCommandElements, curElem,  request,  isGml3);

                        ArrayList insNode = new ArrayList ();
                        
                        ArrayList ftKeyColName = getFtKeyColName(ftNSUrl+CacheConstants.NS_SEP+ftName, request);
   
                        Object [] pkVal = new Object [2];
                        String dbCommand = populateBindParams(insNode, tableName, conn, dbCommandElements, ftKeyColName, pkVal);
                                                
                        try
                        {
                            pstmt = (OraclePreparedStatement)conn.prepareStatement(dbCommand);
                            request.getCacheManager().bindInputParams(conn, pstmt, insNode);
                            logger.finest("DB Command :"
                                                     +dbCommand);
                            WSProperties.logBindParams(logger, insNode);

                            pstmt.executeUpdate();
                        }
                        finally
                        {
                            if (pstmt != null)
                            {
                                pstmt.close();
                            }
                        }
                        
                        txResponse.setStatusSuccess(true);
                        
                        if (insRes == null)
                        {
                            insRes = (XMLElement)txResponse.getXMLDocument().createElementNS(CacheConstants.WFS_URL, "wfs:InsertResult");
                            if (curInsert.getHandle() != null)
                                insRes.setAttribute("handle" , curInsert.getHandle());
                        }
                        // create ogc:FeatureId
                        XMLElement feature = (XMLElement)txResponse.getXMLDocument().createElementNS (CacheConstants.OGC_URL, "ogc:FeatureId");
                        insRes.appendChild(feature);
                        // populate the ogc FeatureId
                        
                        // build the filter condition from the primary key cols
                        // for accessing the last inserted element.
                        for (int indx = 0; indx < ftKeyColName.size(); indx++)
                        {
                            String keyColName = (String)ftKeyColName.get(indx);
                            CacheItem pkItm = (CacheItem)((ArrayList)pkVal[1]).get(indx);
                            if(!filter.equals(""))
                                filter = filter +" or t." + keyColName + " = ? ";
                            else
                                filter = filter + " t." + keyColName + " = ? ";
                            bindParams.add(pkItm);

                        }
                        
                        if(request.getCacheManager().isFormattedFTPKCols(ftNSUrl + CacheConstants.NS_SEP + ftName))
                        {
                            //get the fid value using formatted primary keys
                            ArrayList innerBindParams = new ArrayList();
                            String filterWhereClause  = "";
                            for (int indx = 0; indx < ftKeyColName.size(); indx++)
                            {
                                String keyColName = (String)ftKeyColName.get(indx);
                                CacheItem pkItm = (CacheItem)((ArrayList)pkVal[1]).get(indx);
                                if(!filterWhereClause.equals(""))
                                {
                                  filterWhereClause = filterWhereClause +" OR "+ keyColName + " = ? ";
                                  
                                }
                                else
                                {
                                    filterWhereClause=filterWhereClause + " " + keyColName + " = ? ";
                                                             
                                }
                                innerBindParams.add(pkItm); 
                            }
                              String sqlqry = " select " + request.getCacheManager().getFormattedKeyCols(ftNSUrl+CacheConstants.NS_SEP+ftName)
                                + "  from " + tableName + "  where " + filterWhereClause;
                  
                              pkVal[0] = getFidStrVal(ftNSUrl + CacheConstants.NS_SEP + ftName, conn, sqlqry, innerBindParams, request);
                              feature.setAttribute ( "fid", (String) pkVal[0]);                   
                        }
                        else
                            feature.setAttribute ( "fid", (String) pkVal[0]);
                    }

                } // if feature member
            } // for featureCollectionChildren


            txResponse.addOpResult (insRes);
            txResponse.setHandle(txRequest.getHandle());

            // This is the same bookkeeping as the single-feature branch: the last feature's type
            // and cache state decide whether the accumulated filter is recorded.
            if(isTableCached) // if table is cached in data structures add required information
            {
                DBOperationMetaData operation = new DBOperationMetaData ();
                operation.setOpType(DBOperationMetaData.INSERT);
                operation.setFeatureTypeNameNS(ftNSUrl);
                operation.setFeatureTypeName(ftName);
                operation.setSelectCriteria(filter);
                operation.setBindParams(bindParams);
                deleteInstances.add(operation);
            }
        } // End of WFSConstants.WFS_FEATURECOLLECTION
        else // Shudn't happen
        {
            txResponse.setStatusSuccess(false);
            txResponse.setErrorLocator(curInsert.getHandle());
            txResponse.setHandle(txRequest.getHandle());
            // Only GML_FEATURE and WFS_FEATURECOLLECTION content is handled; anything else fails
            // with WFS-1048 after the response is marked failed.
            WFSProcessor.throwWFSException(request, "WFS-1048", null);
        }
    }
    catch(SQLException sqe)
    {
        // Each failure records the Insert's handle as the error locator and the exception message
        // in txResponse, then raises WFS-1038 with the cause attached.
        txResponse.setStatusSuccess(false);
        txResponse.setErrorLocator(curInsert.getHandle());
        txResponse.setMessage(sqe.getMessage());
        txResponse.setHandle(txRequest.getHandle());
       if(debug) sqe.printStackTrace(System.out);
        WFSProcessor.throwWFSException(request, "WFS-1038", sqe);

    }
    catch (IOException ioe)
    {
        txResponse.setStatusSuccess(false);
        txResponse.setErrorLocator(curInsert.getHandle());
        txResponse.setMessage(ioe.getMessage());
        txResponse.setHandle(txRequest.getHandle());
        if(debug) ioe.printStackTrace(System.out);
        WFSProcessor.throwWFSException(request,"WFS-1038",ioe);
    }
    catch (XSLException ioe)
    {
        txResponse.setStatusSuccess(false);
        txResponse.setErrorLocator(curInsert.getHandle());
        txResponse.setMessage(ioe.getMessage());
        txResponse.setHandle(txRequest.getHandle());
        if(debug)
            ioe.printStackTrace(System.out);
        WFSProcessor.throwWFSException(request,"WFS-1038",ioe);
    }
    catch (DataException ioe)
    {
        txResponse.setStatusSuccess(false);
        txResponse.setErrorLocator(curInsert.getHandle());
        txResponse.setMessage(ioe.getMessage());
        txResponse.setHandle(txRequest.getHandle());
        if(debug)
            ioe.printStackTrace(System.out);
        WFSProcessor.throwWFSException(request,"WFS-1038",ioe);
    }
    catch (WFSException wfse)
    {
        // WFSException, including WFS-1048 from the branch above, passes through unchanged so its
        // code is not replaced by WFS-1038.
        throw wfse;
    }
  }

  /**
   * Return the name of the key columns for the feature type
 * @param ftName name of the feature type
 * @param request thw wfs request
 * @return An ArrayList of the names of the key columns
 */
 static ArrayList getFtKeyColName(String ftName, WFSRequest request)
 {
     // Upper-cased so the names compare equal to the column_name values that populateBindParams
     // reads. Throws NullPointerException if the feature type has no table entry or no
     // PRIMARY_KEY.
     String colNames = ((String)((Hashtable)request.getCacheManager().getFeatureTypeTable().get(ftName)).get (CacheConstants.PRIMARY_KEY)).toUpperCase();
     // A PRIMARY_KEY of "id", PK_SEPARATOR, "code" yields [ID, CODE]. StringTokenizer drops empty
     // tokens between adjacent separators.
     StringTokenizer st = new StringTokenizer(colNames, CacheConstants.PK_SEPARATOR);
     ArrayList retVal = new ArrayList();
     while(st.hasMoreTokens())
     {
         retVal.add(st.nextToken());
     }
     return retVal;
 }

  /**
   * Creates a DB insert statement by looking at the metadata views for the
   * given table and matching it with the values available in the values hashtable
   *
 * @param    bindParams the generated values that have to be bound goes into this
 * @param    tabName table on which insertion has to be done
 * @param    conn JDBC Connection that can be used to access DB tables
 * @param values contains the values that have to be inserted into the table
 * @param pkColName pkCol names of the feature type inserted into
 * @param pKeyRetVal pKeyRetVal[0] will be set with the key column values as a string, joined by the key value separator.
 *             pKeyRetVal[1] will be set with a list of pkCol value Items
 * @return A String containing the insert statement that will insert values in the table
 */
 static String populateBindParams(ArrayList bindParams, String tabName,
                                      Connection conn, Hashtable values, ArrayList pkColName, Object [] pKeyRetVal)
                throws SQLException
    {
        // Reset first so callers always get a string and a list back, even when no key value is
        // found.
        pKeyRetVal[0] = "";
        pKeyRetVal[1] = new ArrayList();

        StringBuffer insertStr = new StringBuffer(" insert into "
                                                  +tabName+" values (");
        // tabName must be qualified as OWNER.TABLE. Without a dot, indexOf returns -1 and
        // substring(0, -1) throws StringIndexOutOfBoundsException. Both parts are bound as-is
        // against the dictionary view, so their case must match the stored names.
        String tabOwner = tabName.substring(0, tabName.indexOf("."));
        String tabPureName = tabName.substring(tabName.indexOf(".")+1);
        // The insert statement names no columns, so values are emitted in COLUMN_ID order.
        // Positions line up with the table only while each returned column adds exactly one entry
        // to the values list.
        String dbCommand = "select column_name, data_type, data_type_owner " +
                           "from all_tab_columns where table_name = ? " +
                           "and owner = ? order by COLUMN_ID ";
        OraclePreparedStatement pstmt = null;
        OracleResultSet rset = null;
        try
        {
            pstmt = (OraclePreparedStatement)conn.prepareStatement(dbCommand);
            print ("tab_owner : " + tabOwner + " tab_name : " + tabPureName);

            pstmt.setString(1, tabPureName);
            pstmt.setString(2, tabOwner);

            logger.finest ("DB Command : "
                                     + dbCommand);
            logger.finest ("Parameter 1: " + tabPureName);
            logger.finest ("Parameter 2: " + tabOwner);

            rset = (OracleResultSet)pstmt.executeQuery();
            String colName =  "";
            String colDataType = "";
            String colDbTypeOwner= "";

            while(rset.next())
            {
                colName = rset.getString(1);
                colDataType = rset.getString(2);
                colDbTypeOwner = rset.getString(3);
                print ("DB METADATA :  colName : " + colName + " colDataType : "
                                 + colDataType + " colDataTypeOwner : " + colDbTypeOwner);

                // All the DB cols that are not mandatory, inserted as null if values not specified
                if (isSimpleDBType (colDataType, colDbTypeOwner))
                {
                    // Simple columns hold a CacheItem looked up by column_name from
                    // all_tab_columns. Whatever keys the process* calls store must use that exact
                    // spelling, or the value is not found.
                    if (values.get(colName) != null)
                    {
                        bindParams.add(values.get(colName));
                        insertStr.append(" ?,");
                        if(isInArrayList(colName, pkColName))
                        {
                            // Key values are joined in column order into pKeyRetVal[0]. Keys ID=7
                            // and CODE=A give "7", then PK_SEPARATOR_VAL, then "A". The same
                            // CacheItems go into pKeyRetVal[1] in the same order.
                            if (pKeyRetVal[0].equals(""))
                                pKeyRetVal[0] =  (String)pKeyRetVal[0] + ((CacheItem)values.get(colName)).strVal();
                            else
                                pKeyRetVal[0] =  (String)pKeyRetVal[0] + CacheConstants.PK_SEPARATOR_VAL + ((CacheItem)values.get(colName)).strVal();
                            ((ArrayList)pKeyRetVal[1]).add((CacheItem)values.get(colName));
                        }

                    }
                    else
                    {
                        if(! isInArrayList(colName, pkColName) )  
                          insertStr.append(" NULL,");
                    }
                }
              else if (isArrayDataType (colDataType, colDbTypeOwner, conn))
                {
                    // Array and object columns take a Hashtable of values. The helper is given
                    // bindParams and returns the text placed at this column's position, so its
                    // markers stay in order with the rest.
                    Hashtable arrVal = (Hashtable)values.get(colName);
                    if (arrVal != null)
                    {
                        Enumeration enum1 = arrVal.keys();
                        while (enum1.hasMoreElements())
                        {
                            print ("key: "+ (String)enum1.nextElement());
                        }
                        insertStr.append(" " + populateDBArrBindParams(bindParams, colDbTypeOwner, colDataType, conn, arrVal));
                        insertStr.append(",");
                    }
                    else
                        insertStr.append(" NULL,");
                }
                else // DB Object type
                {
                    Hashtable innerAttrs = (Hashtable)values.get(colName);
                    if (innerAttrs  != null)
                    {
                       insertStr.append(" " + populateDBObjectBindParams (bindParams, colDbTypeOwner,
                                                                          colDataType, conn, innerAttrs));
                       insertStr.append(",");
                    }
                    else
                        insertStr.append(" NULL,");
                }
            }
        }
        catch(SQLException sqe)
        {
            if (debug)
              sqe.printStackTrace(System.out);
            throw sqe;
        }
        finally
        {
            // The result set is closed before its statement, and both are closed whether or not
            // the metadata query failed.
            if (rset != null)
                rset.close();
            if (pstmt != null)
                pstmt.close();

        }
        String insertStrStr = insertStr.toString();
        // Drops the trailing comma that every column entry appends; this assumes at least one
        // entry was appended. Example: columns ID, NAME and GEOM, with values for ID and NAME
        // only, give " insert into S.T values ( ?, ?, NULL)".
        insertStrStr = insertStrStr.substring(0, insertStrStr.length()-1);

        insertStrStr = insertStrStr + ")";


        print (" Insert Statement: " + insertStrStr);
        return insertStrStr;
    }
  


	static String populateDBObjectBindParams(ArrayList bindparams, String dbTypeName, String xmlType, Connection conn, Hashtable destObjTable)
	  throws SQLException{
		StringBuffer c_colNames = new StringBuffer(" "+ dbTypeName + "." + xmlType + "(");
		// Attributes are read in ATTR_NO order because the returned text is a positional
		// constructor call, e.g. " OWN.T( ?, NULL, OWN.U( ?))" with two entries added to
		// bindparams.
		String QRY_SELECT_TYPE_ATTRS1 =  "select ATTR_NAME, ATTR_TYPE_OWNER, ATTR_TYPE_NAME from all_type_attrs "+
			"where owner = ? and type_name = ? order by ATTR_NO";
		OraclePreparedStatement ps = null;
		OracleResultSet rs = null;
		try{
		  ps = (OraclePreparedStatement)conn.prepareStatement(QRY_SELECT_TYPE_ATTRS1);

      print("type_owner : "+ dbTypeName + " typeName : "+ xmlType);

			ps.setString(1, dbTypeName);
			ps.setString(2, xmlType);
			logger.finest("DB Command : " + QRY_SELECT_TYPE_ATTRS1);
			logger.finest("Parameter 1:" + dbTypeName);
			logger.finest("Parameter 2:" + xmlType);

			rs = (OracleResultSet)ps.executeQuery();
			while(rs.next()){
				String attr_name = rs.getString(1);
				String attr_type_owner = rs.getString(2);
				String attr_type_name = rs.getString(3);
				// Any type with a null owner counts as simple; XMLTYPE and SDO_GEOMETRY count as
				// simple whatever their owner. Each simple attribute adds one "?" here and one
				// CacheItem to bindparams in the same pass, so placeholder order and bind order
				// always match.
				if(isSimpleDBType(attr_type_name, attr_type_owner)){
					if(destObjTable.get(attr_name) != null){
						bindparams.add((CacheItem)destObjTable.get(attr_name));
						c_colNames.append(" ?,");
					}else{
						c_colNames.append(" NULL,");
					}

				}else if(isArrayDataType(attr_type_name, attr_type_owner, conn)){
					Hashtable arrObjTable = (Hashtable)destObjTable.get(attr_name);
					if(arrObjTable != null){
						c_colNames.append(" " + populateDBArrBindParams(bindparams, attr_type_owner, attr_type_name,  conn,  arrObjTable));
						c_colNames.append(",");
					}else{
						c_colNames.append(" NULL,");
					}
				}else{
					Hashtable c_objTable = (Hashtable)destObjTable.get(attr_name);
					if(c_objTable != null){
						c_colNames.append(" " + populateDBObjectBindParams(bindparams, attr_type_owner, attr_type_name, conn, c_objTable));
						c_colNames.append(",");
					}else{
						c_colNames.append(" NULL,");
					}
				}
			}
		}catch (SQLException e){
			throw e;
		}finally{
			if(rs != null)
				rs.close();
			if(ps != null)
				ps.close();
		}

		// Every appended entry ends with a comma, so dropping the last character removes the
		// trailing comma before the closing parenthesis.
		String colNames = c_colNames.toString();
		int len = colNames.length();
		colNames = colNames.substring(0, len - 1);
		colNames = colNames + ")";
		return(colNames);
	}

	static String populateDBArrBindParams(ArrayList bindparams, String arrTypeOwnerName, String arrTypeName, Connection conn, Hashtable arrObjTable)
	  throws SQLException{
		StringBuffer c_colNames = new StringBuffer(" " + arrTypeOwnerName + "." + arrTypeName + "(");
		String QRY_SELECT_TYPE_ATTRS2 = "select ELEM_TYPE_OWNER, ELEM_TYPE_NAME from all_coll_types where owner = ? and type_name = ? ";
		OraclePreparedStatement ps = null;
		OracleResultSet rs = null;

		String c_elemTypeName = null;
		String c_elemTypeOwner = null;
		try{
		  ps = (OraclePreparedStatement)conn.prepareStatement(QRY_SELECT_TYPE_ATTRS2);

      print("type_owner : "+ arrTypeOwnerName + " typeName : "+ arrTypeName);

			ps.setString(1, arrTypeOwnerName);
			ps.setString(2, arrTypeName);
			logger.finest("DB Command : " + QRY_SELECT_TYPE_ATTRS2);
			logger.finest("Parameter 1 :" + arrTypeOwnerName);
			logger.finest("Parameter 2 :" + arrTypeName);

			rs = (OracleResultSet)ps.executeQuery();
			if(rs.next()){
				c_elemTypeOwner = rs.getString(1);
				c_elemTypeName = rs.getString(2);
			}

			int arr_count = 1;
			Hashtable arr_obj_table = null;
			String arr_obj_key = null;
			// Element values are keyed by position from 1: element type NUMBER with a null owner
			// gives "NUMBER_elem_1", "NUMBER_elem_2"; with an owner the key is
			// "OWNER.TYPE_elem_N". Simple and object elements stop at the first missing index, so
			// a table with keys 1, 2 and 4 yields only two elements.
			while(true){
				if(c_elemTypeOwner == null){
					arr_obj_key = c_elemTypeName + "_elem" + "_" + arr_count;
				}else{
					arr_obj_key = c_elemTypeOwner + "." + c_elemTypeName + "_elem" + "_" + arr_count;
				}
				if(isSimpleDBType(c_elemTypeName, c_elemTypeOwner)){
					if(arrObjTable.get(arr_obj_key) != null){
						bindparams.add((CacheItem)arrObjTable.get(arr_obj_key));
						c_colNames.append(" ?,");
						arr_count++;
						continue;
					}else{
						break;
					}
				}

				if(isArrayDataType(c_elemTypeName, c_elemTypeOwner, conn)){
					arr_obj_table = (Hashtable)arrObjTable.get(arr_obj_key);
					if(arr_obj_table != null){
						c_colNames.append(" " + populateDBArrBindParams(bindparams, c_elemTypeOwner, c_elemTypeName,  conn,  arr_obj_table));
						c_colNames.append(",");
					}else{
						c_colNames.append(" NULL,");
					}
				}else{
					arr_obj_table = (Hashtable)arrObjTable.get(arr_obj_key);
					if(arr_obj_table != null){
						c_colNames.append(" " + populateDBObjectBindParams(bindparams, c_elemTypeOwner, c_elemTypeName, conn, arr_obj_table));
						c_colNames.append(",");
					}else{
						break;
					}
				}
				arr_count++;
			}
		}catch (SQLException e){
			throw e;
		}finally{
			if(rs != null)
				rs.close();
			if(ps != null)
				ps.close();
		}

		// Same trailing-comma trim as in populateDBObjectBindParams.
		String colNames = c_colNames.toString();
		int len = colNames.length();
		colNames = colNames.substring(0, len - 1);
		colNames = colNames + ")";
		return(colNames);
	}

	/**
	 * True when all_coll_types has a row for the owner and name, that is, when the type is a
	 * collection type.
	 */
	static boolean isArrayDataType(String c_typeName, String c_typeOwner, Connection conn)
	  throws SQLException{
		boolean isnested = false;
		String QRY_SELECT_TYPE_ATTRS2 = "select ELEM_TYPE_OWNER, ELEM_TYPE_NAME from all_coll_types where owner = ? and type_name = ? ";
		OraclePreparedStatement ps = null;
		OracleResultSet rs = null;

		try{
		  ps = (OraclePreparedStatement)conn.prepareStatement(QRY_SELECT_TYPE_ATTRS2);
			ps.setString(1, c_typeOwner);
			ps.setString(2, c_typeName);
			logger.finest("DB Command : " + QRY_SELECT_TYPE_ATTRS2);
			logger.finest("Parameter 1: " + c_typeOwner);
			logger.finest("Parameter 2: " + c_typeName);
			rs = (OracleResultSet)ps.executeQuery();
			isnested = rs.next();
		}catch (SQLException e){
			throw e;
		}finally{
			if(rs != null)
				rs.close();
			if(ps != null)
				ps.close();
		}
		return(isnested);
	}
	static boolean isSimpleDBType(String in, String ownername){
	  if(in.toUpperCase().equals("XMLTYPE"))
		  return(true);
    if(ownername == null){
      return true;
    }
	  if(in.toUpperCase().equals("SDO_GEOMETRY"))
		  return(true);
	  return(false);
	}

  /**
   * Scoped definitions are matched on ATTRNAME and typed by COLUMN_DATA_TYPE; unscoped ones are
   * matched on XML_TYPEATTRNAME and typed by DB_ATTRTYPE. The first matching definition decides,
   * and a tag with no definition raises WFS-1010.
   */
  static boolean isTagTypeSimple(String tagName, ArrayList attrDefList, boolean isScoped, WFSRequest request) throws WFSException{
    if (isScoped) {
      if (attrDefList != null) {
        for (int i=0; i<attrDefList.size(); i++) {
          Hashtable attrDef = (Hashtable) attrDefList.get(i);
          if (((String) attrDef.get(CacheConstants.ATTRNAME)).equals(tagName)) {
            String typeName = (String) attrDef.get(CacheConstants.COLUMN_DATA_TYPE);
            if (WFSProcessor.isSimple(typeName))
              return true;
            else
              return false;
          }
        }
      }
    } else {
      if (attrDefList != null) {
        for (int i=0; i<attrDefList.size(); i++) {
          Hashtable attrDef = (Hashtable) attrDefList.get(i);
          if (((String) attrDef.get(CacheConstants.XML_TYPEATTRNAME)).equals(tagName)) {
            String typeName = (String) attrDef.get(CacheConstants.DB_ATTRTYPE);
            if (WFSProcessor.isSimple(typeName))
              return true;
            else
              return false;
          }
        }
      }
    }
    throwWFSException(request, "WFS-1010", null);
    return false;
  }
  /**
   * A tag is an array when the complex-tag list for its namespace-qualified type has "Y" for
   * ISARRAYTYPE in its first entry. Unlike isTagTypeSimple, an unmatched tag gives false instead
   * of an error.
   */
  static boolean isTagTypeArray(String tagName, ArrayList attrDefList, boolean isScoped, WFSRequest request) throws WFSException{
    if (isScoped) {
      if (attrDefList != null) {
        for (int i=0; i<attrDefList.size(); i++) {
          Hashtable attrDef = (Hashtable) attrDefList.get(i);
          if (((String) attrDef.get(CacheConstants.ATTRNAME)).equals(tagName)) {
              String typeName = (String) attrDef.get(CacheConstants.ATTRTYPE);
              String xmlTypeNS = (String) attrDef.get(CacheConstants.ATTRTYPENSURL);
              ArrayList arrAttrList = request.getCacheManager().getFeatureTypeComplexTags(xmlTypeNS+CacheConstants.NS_SEP+typeName);
              if (arrAttrList != null) {
                String isArray = (String) (((Hashtable)arrAttrList.get(0)).get(CacheConstants.ISARRAYTYPE));
                if ((isArray != null) && (isArray.equals("Y"))) {
                  return true;
                }
              }
          }
        }
      }
    } else {
      if (attrDefList != null) {
        for (int i=0; i<attrDefList.size(); i++) {
          Hashtable attrDef = (Hashtable) attrDefList.get(i);
          if (((String) attrDef.get(CacheConstants.XML_TYPEATTRNAME)).equals(tagName)) {
              String typeName = (String) attrDef.get(CacheConstants.XML_TYPEATTRTYPE);
              String xmlTypeNS = (String) attrDef.get(CacheConstants.XML_TYPEATTRTYPENSURL);
              ArrayList arrAttrList = request.getCacheManager().getFeatureTypeComplexTags(xmlTypeNS+CacheConstants.NS_SEP+typeName);
              if (arrAttrList != null) {
                String isArray = (String) (((Hashtable)arrAttrList.get(0)).get(CacheConstants.ISARRAYTYPE));
                if ((isArray != null) && (isArray.equals("Y"))) {
                  return true;
                }
              }
          }
        }
      }
    }
    return false;
  }

  /**
   * Only types containing ".XMLTYPE" are handled here; for any other type the item is left
   * untouched. The first non-whitespace child is copied into a new document and serialised, so the
   * XMLType gets a standalone document.
   */
  static void populateCacheItemXML(String dbTypeName, CacheItem c, Node currNode, Connection conn) throws SQLException, DataException, IOException{
    Node valueNode = getFirstNonWSChildNode(currNode);
    String ts = dbTypeName.toUpperCase();
    if(ts.indexOf(".XMLTYPE") > -1){
      // create a new xml doc
      XMLDocument xmldoc = new XMLDocument();
      xmldoc.appendChild(xmldoc.importNode(valueNode, true));
      StringWriter writer = new StringWriter();
      PrintWriter c_pw = new PrintWriter (writer);
      xmldoc.print (c_pw);
      String clobXmlDocStr = writer.toString();
      XMLType xmltypeVal = new XMLType(conn, clobXmlDocStr);
      c.setType(CacheConstants.XML_TYPE);
      c.setContent(xmltypeVal);
    }
  }
  static void populateCacheItem(Connection conn, WFSRequest request, String dbTypeName, CacheItem c, Node currNode, ArrayList nsList, Hashtable scopedNSList, boolean useGML3) throws SQLException, WFSException, DateException{
    Node valueNode = getFirstNonWSChildNode(currNode);

    String ts = dbTypeName.toUpperCase();

    // Types are compared upper-cased. The numeric constructors throw NumberFormatException on text
    // that is not a number, and that exception is not mapped to a WFS error code. An unrecognised
    // type leaves the CacheItem unset.
    if (ts.equals("VARCHAR2") || ts.equals("CHAR") ||
        ts.equals("NCHAR") || ts.equals("NVARCHAR2")) {
      c.setContent(valueNode.getNodeValue());
      c.setType(OracleTypes.VARCHAR);
    } else if (ts.equals("INTEGER")) {
      c.setContent(new Integer((valueNode.getNodeValue())));
      c.setType(OracleTypes.INTEGER);
    } else if (ts.equals("NUMBER")) {
      c.setContent(new NUMBER((valueNode.getNodeValue())));
      c.setType(OracleTypes.NUMBER);
    } else if (ts.equals("FLOAT")) {
      c.setContent(new Float((valueNode.getNodeValue())));
      c.setType(OracleTypes.FLOAT);
    } else if (ts.equals("DOUBLE")) {
      c.setContent(new Double((valueNode.getNodeValue())));
      c.setType(OracleTypes.DOUBLE);
    } else if (ts.equals("BIGINT")) {
      c.setContent(new BigDecimal((valueNode.getNodeValue())));
      c.setType(OracleTypes.BIGINT);
    } else if (ts.indexOf(".SDO_GEOMETRY") > -1) {
        c.setType(CacheConstants.SPATIAL_TYPE);
        NamedNodeMap nnMap = valueNode.getAttributes();
        String sSRID = "";

        for (int j=0; j<nnMap.getLength(); j++) {
          Node aplNode = nnMap.item(j);

          if (aplNode.getNodeName().equals("srsName")) {
            sSRID = aplNode.getNodeValue();
          }
        }

        String srsNamePrefix = null;
        String srsNSValue = null;
        // The prefix is everything before the last colon, e.g. "abc:xyz" gives "abc". SDO and EPSG
        // prefixes are passed on unchanged; any other prefix is looked up as an "xmlns:"
        // declaration.
        if(sSRID != null && sSRID.lastIndexOf(":") > -1){
            srsNamePrefix = sSRID.substring(0,sSRID.lastIndexOf(":"));
        }
        // resolve the namespace bound to a non SDO/EPSG srsName prefix
        if(srsNamePrefix != null &&
            srsNamePrefix.equalsIgnoreCase("SDO") == false &&
            srsNamePrefix.equalsIgnoreCase("EPSG") == false )
        {
            if(srsNSValue == null)
                srsNSValue = resolveNSValue(scopedNSList, valueNode, "xmlns:"+srsNamePrefix);
        }

        JGeometry objJGeom = null;
        try {
          // GML holds the connection and srs namespace in static state, so both are reset to null
          // after the parse. On failure the item's content is set to null before the error is
          // raised.
          GML.setConnection(conn);
          if(srsNSValue == null){
              if(!useGML3)
                    objJGeom = GML.fromNodeToGeometry(valueNode);
              else
                          objJGeom = GML3g.fromNodeToGeometry(valueNode);
          }
          else{
              GML.setsrsNameSpace(srsNSValue);
              if(!useGML3)
                    objJGeom = GML.fromNodeToGeometry(valueNode);
              else
                  objJGeom = GML3g.fromNodeToGeometry(valueNode);
              GML.setsrsNameSpace(null);
          }
          c.setContent(objJGeom);
          GML.setConnection(null);
        } catch (Exception e) {
            c.setContent(null);
              GML.setConnection(null);
              throwWFSException(request, "WFS-1033", e);
        }
    } else if (ts.equals("DATE") ||
               ts.indexOf("TIMESTAMP") > -1 ||
               ts.equals("TIMESTAMPTZ") ||
               ts.equals("TIMESTAMPLTZ") ||
               ts.equals("TIME")) {
               Date convDate = DateUtil.parse(valueNode.getNodeValue().trim());
               c.setType(OracleTypes.TIMESTAMP);
               c.setContent(new Timestamp( convDate.getTime() ));
    }
  }
  /**
   * Every matching definition writes to the same CacheItem and column key, so a later match
   * replaces an earlier one. A non-null c_colName overrides the column name from the definition.
   */
  static void processSimpleNode(Connection conn, Hashtable destObjTable, String c_colName, Node currNode, ArrayList attrDefList, WFSRequest request, boolean isScoped, boolean useGML3) throws WFSException, IOException{
    try {
      CacheItem c = new CacheItem();
      String tagName = currNode.getLocalName();
      if (isScoped) {
        if (attrDefList != null) {
          for (int i=0; i<attrDefList.size(); i++) {
            Hashtable attrDef = (Hashtable) attrDefList.get(i);
            if (((String) attrDef.get(CacheConstants.ATTRNAME)).equals(tagName)) {
              String dbTypeName = (String) attrDef.get(CacheConstants.COLUMN_DATA_TYPE);
              if (dbTypeName.toUpperCase().indexOf(".XMLTYPE") > -1) {
                populateCacheItemXML(dbTypeName, c, currNode, conn);
              } else {
                populateCacheItem(conn, request, dbTypeName, c,currNode,request.getNSList(),request.getScopedNSList(),useGML3);
              }
              String columnName = null;
              if (c_colName == null)
                columnName = (String) attrDef.get(CacheConstants.COLUMNNAME);
              else
                columnName = c_colName;
              print("c.getType() : "+ c.getType());
              print(" OracleTypes.Timestamp93");
              if(c.getContent() != null)
                print(c.getContent().getClass().getName());
              else
                print("c.getContent() is NULL");
              destObjTable.put(columnName, c);
            }
          }
        }
      } else {
        if (attrDefList != null) {
          for (int i=0; i<attrDefList.size(); i++) {
            Hashtable attrDef = (Hashtable) attrDefList.get(i);
            if (((String) attrDef.get(CacheConstants.XML_TYPEATTRNAME)).equals(tagName)) {
              String dbTypeName = (String) attrDef.get(CacheConstants.DB_ATTRTYPE);
              if (dbTypeName.toUpperCase().indexOf(".XMLTYPE") > -1) {
                populateCacheItemXML(dbTypeName, c, currNode, conn);
              } else {
                populateCacheItem(conn, request, dbTypeName, c,currNode,request.getNSList(),request.getScopedNSList(),useGML3);
              }
              String columnName = null;
              if (c_colName == null)
                columnName = (String) attrDef.get(CacheConstants.DB_ATTRNAME);
              else
                columnName = c_colName;
              destObjTable.put(columnName, c);  // what if multiple attributes of the same complex type ftype - e.g., location in TrackType?
            }
          }
        }
      }
    } catch (SQLException sqle){
      throwWFSException(request, "WFS-1011", sqle);
    } catch (DataException oge){
      throwWFSException(request, "WFS-1012", oge);
    } catch (DateException dEx){
      throwWFSException(request, "WFS-1024", dEx);
    }
  }

  static void processComplexNode(Connection conn, Hashtable destObjTable, String c_colName, Node currNode, ArrayList attrDefList, WFSRequest request, boolean isScoped, boolean useGML3) throws WFSException, IOException{
    String xmlTypeNS = null;
    String xmlType = null;
    String columnName = null;
    // Where several definitions match the tag, the last one sets the type and column.
    if (isScoped) {
      if (attrDefList != null) {
        for (int i=0; i<attrDefList.size(); i++) {
          String tagName = currNode.getLocalName();
          Hashtable attrDef = (Hashtable) attrDefList.get(i);
          if (((String) attrDef.get(CacheConstants.ATTRNAME)).equals(tagName)) {
              xmlType = (String) attrDef.get(CacheConstants.ATTRTYPE);
              xmlTypeNS = (String) attrDef.get(CacheConstants.ATTRTYPENSURL);
              if (c_colName == null)
                columnName = (String) attrDef.get(CacheConstants.COLUMNNAME);
              else
                columnName = c_colName;
          }
        }
      }
    } else {
      if (attrDefList != null) {
        for (int i=0; i<attrDefList.size(); i++) {
          String tagName = currNode.getLocalName();
          Hashtable attrDef = (Hashtable) attrDefList.get(i);
          if (((String) attrDef.get(CacheConstants.XML_TYPEATTRNAME)).equals(tagName)) {
              xmlType = (String) attrDef.get(CacheConstants.XML_TYPEATTRTYPE);
              xmlTypeNS = (String) attrDef.get(CacheConstants.XML_TYPEATTRTYPENSURL);
              if (c_colName == null)
                columnName = (String) attrDef.get(CacheConstants.DB_ATTRNAME);
              else
                columnName = c_colName;
          }
        }
      }
    }

    NodeList nodeList = currNode.getChildNodes();
    // The child table is registered under the column before the children are read, so the entry
    // exists even when the element has no child elements.
    Hashtable c_objTable = new Hashtable();
    destObjTable.put(columnName,c_objTable);
    for (int m=0; m<nodeList.getLength(); m++) {
      Node childNode = nodeList.item(m);
      if (isNotWSNode(childNode)) {
        {
            String c_tagName = childNode.getLocalName();
            String c_tagNS = childNode.getNamespaceURI();
            print("xmlTypeNS : " + xmlTypeNS + " xmlType : " + xmlType);
            print("c_tagNameNSURL : " + c_tagNS + " c_tagName: " + c_tagName);

            // Children are always looked up as unscoped definitions of this element's type, keyed
            // by namespace plus NS_SEP plus the type name. Simple children also have their XML
            // attributes copied; array and complex children recurse.
            ArrayList arrAttrList = request.getCacheManager().getFeatureTypeComplexTags(xmlTypeNS+CacheConstants.NS_SEP+xmlType);
            if(isTagTypeSimple(c_tagName, arrAttrList , false, request)) {
              processSimpleNode(conn, c_objTable, null,  childNode,  arrAttrList, request, false, useGML3);
              processFeatureTypeComplexTagElemAttrs(conn, c_objTable, currNode, childNode, request, useGML3);
            }else if(isTagTypeArray(c_tagName, arrAttrList , false, request)) {
              processArrayNode(conn, c_objTable, null, childNode,  arrAttrList, request, false, useGML3);
            }else {
              processComplexNode(conn, c_objTable, null, childNode, arrAttrList, request, false, useGML3);
            }
        }
      }
    }
    // Attributes of the complex element itself are added to the parent table after all of its
    // children.
    processFeatureTypeComplexTagAttrs(conn, destObjTable, currNode, request, useGML3);
  }


  /**
   * Builds the map for an array-valued property and fills it with one entry per element child.
   * isUpdate selects which set of cache keys describes the property.
   */
  static void processArrayNode
    (Connection conn, Hashtable tags, String tagName, Node attrNode, ArrayList featureTypeComplexTags, WFSRequest wfsRequest, boolean isUpdate, boolean isBasic)
    throws WFSException, IOException {

    String xmlTypeNSURL = null;
    String xmlTypeName  = null;
    String c_tagNameITEM = null;
    String xmlName = null;

    if(isUpdate) {
      if (featureTypeComplexTags != null) {
        // There is no break, so when several entries carry the same name the last one wins.
        // Updates match on the ATTRNAME, ATTRTYPE and COLUMNNAME keys, while inserts below match
        // on the XML_TYPEATTR keys and DB_ATTRNAME.
        for (int i = 0; i < featureTypeComplexTags.size(); i++) {
          xmlName = attrNode.getLocalName();
          Hashtable fcthash = (Hashtable) featureTypeComplexTags.get(i);
          if (((String)fcthash.get(CacheConstants.ATTRNAME)).equals(xmlName)) {
            xmlTypeName = (String)fcthash.get(CacheConstants.ATTRTYPE);
            xmlTypeNSURL = (String)fcthash.get(CacheConstants.ATTRTYPENSURL);

            if(tagName == null) {
              c_tagNameITEM = (String)fcthash.get(CacheConstants.COLUMNNAME);
            } else {
              c_tagNameITEM = tagName;
            }
          }
        }
      }
    } else {
      if (featureTypeComplexTags != null) {
        for (int i = 0; i < featureTypeComplexTags.size(); i++) {
          xmlName = attrNode.getLocalName();
          Hashtable fcthash = (Hashtable) featureTypeComplexTags.get(i);
          if (((String)fcthash.get(CacheConstants.XML_TYPEATTRNAME)).equals(xmlName)) {
            xmlTypeName = (String)fcthash.get(CacheConstants.XML_TYPEATTRTYPE);
            xmlTypeNSURL = (String)fcthash.get(CacheConstants.XML_TYPEATTRTYPENSURL);

            if(tagName == null) {
              c_tagNameITEM = (String)fcthash.get(CacheConstants.DB_ATTRNAME);
            } else {
              c_tagNameITEM = tagName;
            }
          }
        }
      }
    }

    NodeList srcAttrList = attrNode.getChildNodes();
    Hashtable ArrayTags = new Hashtable();
    // ArrayTags is registered before it is filled, so the caller's tags sees every element added
    // below. If no entry matched attrNode, c_tagNameITEM is still null and Hashtable.put throws
    // NullPointerException, so a matching entry must exist.
    tags.put(c_tagNameITEM, ArrayTags);
    // Numbering starts at 1 and advances only for children that pass isNotWSNode, so skipped nodes
    // leave no gaps. The third kept element gets 3.
    int keyCount=1;

    for (int i = 0; i < srcAttrList.getLength(); i++) {

      Node elemNode = srcAttrList.item(i);

      if (!isNotWSNode(elemNode)) {
        continue;
      }

      String c_tagName = elemNode.getLocalName();
      String c_tagNameNSURL = elemNode.getNamespaceURI();

      print("xmlTypeNS : "+xmlTypeNSURL+" xmlType : "+xmlTypeName);
      print("c_tagNameNSURL : "+c_tagNameNSURL+" c_tagName: "+c_tagName);
      // If nothing matched above, both parts are null and the lookup key is built from the text
      // "null".
      ArrayList featureTypeComplexTagElems = wfsRequest.getCacheManager().getFeatureTypeComplexTags(xmlTypeNSURL + CacheConstants.NS_SEP + xmlTypeName);
      boolean isSimpleNodeCheck = isTagTypeSimple(c_tagName,featureTypeComplexTagElems,false,wfsRequest);

      //Is node of SIMPLE Type
      if(isSimpleNodeCheck) {
        processArraySimpleNode(conn, ArrayTags, null, elemNode,  featureTypeComplexTagElems, wfsRequest, keyCount, isBasic);
        keyCount++;
      } else {
        processArrayComplexNode(conn, ArrayTags, null, elemNode,  featureTypeComplexTagElems, wfsRequest, keyCount, isBasic);
        keyCount++;
      }
    }
  } // processArrayNode method ends


  /**
   * Stores one simple array element in tags. Every matching type entry writes, so a later match
   * replaces an earlier one under the same key.
   */
  static void processArraySimpleNode
    (Connection conn, Hashtable tags, String tagName, Node elemNode, ArrayList featureTypeComplexTagElems, WFSRequest wfsRequest, int keyCount, boolean isBasic)
    throws WFSException, IOException {

    try {
      CacheItem attr = new CacheItem();
      String c_col_name = null;
      String xmlName = elemNode.getLocalName();

      if (featureTypeComplexTagElems != null) {
        for (int j = 0; j < featureTypeComplexTagElems.size(); j++) {
          Hashtable fctehash = (Hashtable) featureTypeComplexTagElems.get(j);
          if (((String)fctehash.get(CacheConstants.XML_TYPEATTRNAME)).equals(xmlName)) {
            c_col_name = (String) fctehash.get(CacheConstants.DB_ATTRTYPE);

            // This is a case-insensitive substring test. Any type name containing ".XMLTYPE" is
            // stored as XML, and all others go through populateCacheItem.
            if(c_col_name.toUpperCase().indexOf(".XMLTYPE")>-1) {
              populateCacheItemXML(c_col_name, attr, elemNode, conn);
            } else {
              populateCacheItem(conn, wfsRequest, c_col_name, attr, elemNode, wfsRequest.getNSList(), wfsRequest.getScopedNSList(),isBasic);
            }
            String c_tagNameAttr;

            if(tagName == null) {
              // The key is the column type plus the element's position. For example, type TYP with
              // keyCount 3 gives "TYP_elem_3". Repeated elements of one type are kept apart only
              // by keyCount.
              c_tagNameAttr = c_col_name+"_"+"elem"+"_"+keyCount;
            } else {
              c_tagNameAttr = tagName;
            }
            tags.put(c_tagNameAttr, attr);
          }
        }
      }
    } catch (SQLException sqle) {
        // Only the date error passes its cause on. SQL and data errors are reported by code alone.
        throwWFSException(wfsRequest,"WFS-1011" , null);
    } catch (DataException de) {
      throwWFSException(wfsRequest,"WFS-1012" , null);
    } catch (DateException dateEx) {
      throwWFSException(wfsRequest,"WFS-1024" , dateEx);
    }
  } // processArraySimpleNode ends

  /**
   * Builds a nested map for one complex array element and fills it from the element's children,
   * dispatching each child by type.
   */
  static void processArrayComplexNode(Connection conn, Hashtable tags, String tagName, Node elemNode, ArrayList featureTypeComplexTagElems, WFSRequest wfsRequest,int keyCount, boolean isBasic)
    throws WFSException, IOException {

    String xmlTypeNS = null;
    String xmlType   = null;
    String c_tagNameITEM = null;
    String xmlName = null;

    if (featureTypeComplexTagElems != null) {
      for (int j = 0; j < featureTypeComplexTagElems.size(); j++) {
        xmlName = elemNode.getLocalName();
        Hashtable fctehash = (Hashtable) featureTypeComplexTagElems.get(j);
        if (((String)fctehash.get(CacheConstants.XML_TYPEATTRNAME)).equals(xmlName)) {
          xmlType = (String) fctehash.get(CacheConstants.XML_TYPEATTRTYPE);
          xmlTypeNS = (String) fctehash.get(CacheConstants.XML_TYPEATTRTYPENSURL);
          if(tagName == null) {
            // Same naming as in processArraySimpleNode, for example "TYP_elem_2" for the second
            // element. Without keyCount, repeated elements would overwrite each other.
            c_tagNameITEM = ((String) fctehash.get(CacheConstants.DB_ATTRTYPE))+"_"+"elem"+"_"+keyCount;
          } else {
            c_tagNameITEM = tagName;
          }
        }
      }
    }

    NodeList srcAttrList = elemNode.getChildNodes();
    Hashtable ComplexTags = new Hashtable();
    tags.put(c_tagNameITEM, ComplexTags);

    for (int i = 0; i < srcAttrList.getLength(); i++) {

      Node attrNode = srcAttrList.item(i);

      if (!isNotWSNode(attrNode)) {
        continue;
      }

      String c_tagName = attrNode.getLocalName();
      String c_tagNameNSURL = attrNode.getNamespaceURI();

      print("xmlTypeNS : "+xmlTypeNS+" xmlType : "+xmlType);
      print("c_tagNameNSURL : "+c_tagNameNSURL+" c_tagName: "+c_tagName);
      ArrayList childTagElems = wfsRequest.getCacheManager().getFeatureTypeComplexTags(xmlTypeNS+CacheConstants.NS_SEP + xmlType);
      boolean isSimpleNodeCheck = isTagTypeSimple(c_tagName, childTagElems,false,wfsRequest);

      if(isSimpleNodeCheck) {
        processSimpleNode(conn, ComplexTags, null, attrNode, childTagElems, wfsRequest,false,isBasic);
        // After the child's value is stored, its own attributes are stored in the same ComplexTags
        // map.
        processFeatureTypeComplexTagElemAttrs(conn, ComplexTags, elemNode, attrNode, wfsRequest, isBasic);
      } else {
        // A child that is not simple is first checked as an array and only otherwise treated as a
        // nested complex type. Arrays recurse through processArrayNode with isUpdate false, so
        // insert-side keys are used.
        boolean isArrayNodeCheck = isTagTypeArray(c_tagName,childTagElems,false,wfsRequest);
        if(isArrayNodeCheck) {
          processArrayNode(conn, ComplexTags, null, attrNode, childTagElems, wfsRequest,false, isBasic);
        } else {
          processComplexNode(conn, ComplexTags, null, attrNode, childTagElems, wfsRequest,false, isBasic);
        }
      }
    }

    // The attributes of elemNode itself go into the caller's tags map, beside the ComplexTags
    // entry rather than inside it.
    processFeatureTypeComplexTagAttrs(conn, tags, elemNode, wfsRequest, isBasic);

  } // processArrayComplexNode ends


  /**
   * Stores each attribute of elemNode that the feature type maps to a column, keyed by column
   * name. Attributes are matched by getNodeName, so a prefixed name must equal ATTRNAME including
   * its prefix.
   */
  static void processFeatureTypeAttrs(Connection conn, Hashtable tags, Node elemNode, WFSRequest wfsRequest, boolean isBasic)
    throws WFSException {

    try {
      String c_col_name = null;
      String s_typeNameAttrs = null;
      // The lookup key is the namespace URI, then NS_SEP, then the local name. An element without
      // a namespace gives a key starting with "null".
      String key = elemNode.getNamespaceURI()+CacheConstants.NS_SEP + elemNode.getLocalName();
      ArrayList featureTypeAttrs = (ArrayList) wfsRequest.getCacheManager().getFeatureTypeAttrs().get(key);

      NamedNodeMap attrs = elemNode.getAttributes();
      if (attrs != null) {
        for (int m = 0; m < attrs.getLength(); m++) {
          Node attrNode = attrs.item(m);
          String xmlNode = attrNode.getNodeName();
          if (featureTypeAttrs != null) {
            for (int i = 0; i < featureTypeAttrs.size(); i++) {
              Hashtable ftehash = (Hashtable) featureTypeAttrs.get(i);
              if (((String)ftehash.get(CacheConstants.ATTRNAME)).equals(xmlNode)) {
                s_typeNameAttrs = (String) ftehash.get(CacheConstants.COLUMN_DATA_TYPE);
                c_col_name = (String) ftehash.get(CacheConstants.COLUMNNAME);

                CacheItem attr = new CacheItem();
                populateCacheItem(conn, wfsRequest, s_typeNameAttrs, attr, attrNode, wfsRequest.getNSList(), wfsRequest.getScopedNSList(), isBasic);

                tags.put(c_col_name, attr);
              }
            }
          } // if ends
        } //for loop ends
      } //if ends
    } catch (SQLException sqle) {
        throwWFSException(wfsRequest,"WFS-1011" , null);
    } catch (DateException dateEx) {
      throwWFSException(wfsRequest,"WFS-1024" , dateEx);
    }
  } // processFeatureTypeAttrs ends

  /**
   * Stores the attributes of a simple child tag under their column names, using the tag-attribute
   * table of the cache manager.
   */
  static void processFeatureTypeSimpleTagAttrs(Connection conn, Hashtable tags, Node elemNode, Node attrNode, WFSRequest gReq,boolean isBasic)
    throws WFSException {
    try {
      String c_col_name = null;
      String s_typeNameAttrs = null;
      String nodeKey = elemNode.getNamespaceURI()+CacheConstants.NS_SEP + elemNode.getLocalName();
      // Both halves of the key use elemNode's namespace. The child's own namespace is not used
      // here, unlike in processFeatureTypeComplexTagElemAttrs.
      nodeKey = nodeKey+CacheConstants.FIELD_SEP+elemNode.getNamespaceURI() + CacheConstants.NS_SEP + attrNode.getLocalName();
      ArrayList fctag = (ArrayList) gReq.getCacheManager().getFeatureTypeTagAttrs().get(nodeKey);

      NamedNodeMap attrs = attrNode.getAttributes();
      if (attrs != null) {
        for (int m = 0; m < attrs.getLength(); m++) {
          Node attrchild = attrs.item(m);
          String xmlNode = attrchild.getNodeName();
          if (fctag != null) {
            for (int i = 0; i < fctag.size(); i++) {
              Hashtable fctehash = (Hashtable) fctag.get(i);
              if (((String)fctehash.get(CacheConstants.ATTRNAME)).equals(xmlNode)) {
                s_typeNameAttrs = (String) fctehash.get(CacheConstants.COLUMN_DATA_TYPE);
                c_col_name = (String) fctehash.get(CacheConstants.COLUMNNAME);

                CacheItem attr = new CacheItem();
                populateCacheItem(conn, gReq, s_typeNameAttrs, attr, attrchild, gReq.getNSList(), gReq.getScopedNSList(),isBasic);

                tags.put(c_col_name, attr);
              }
            }
          } // if ends
        } //for loop ends
      } //if ends
    } catch (SQLException sqle) {
      throwWFSException(gReq,"WFS-1011" , null);
    } catch (DateException dateEx) {
      throwWFSException(gReq,"WFS-1024" , dateEx);
    }
  } // processFeatureTypeSimpleTagAttrs ends

  static void processFeatureTypeComplexTagAttrs(Connection conn, Hashtable tags, Node elemNode, WFSRequest wfsRequest,boolean isBasic)
    throws WFSException {
    try {
      String s_typeNameAttrs = null;
      String nodeKey = elemNode.getNamespaceURI()+CacheConstants.NS_SEP + elemNode.getLocalName();
      // The key ends with FIELD_SEP and has no child part. This is the form used for attributes on
      // the complex element itself.
      nodeKey = nodeKey+CacheConstants.FIELD_SEP;
      ArrayList fctag = (ArrayList) wfsRequest.getCacheManager().getFeatureTypeComplexTagAttrs().get(nodeKey);
      String xs_typeAttrName = null;

      NamedNodeMap attrs = elemNode.getAttributes();
      if (attrs != null) {
        for (int m = 0; m < attrs.getLength(); m++) {
          Node attrchild = attrs.item(m);
          String xmlNode = attrchild.getNodeName();
          if (fctag != null) {
            for (int i = 0; i < fctag.size(); i++) {
              Hashtable fctehash = (Hashtable) fctag.get(i);
              if (((String)fctehash.get(CacheConstants.XML_TYPEATTRNAME)).equals(xmlNode)) {
                s_typeNameAttrs = (String) fctehash.get(CacheConstants.DB_ATTRTYPE);
                xs_typeAttrName = (String) fctehash.get(CacheConstants.DB_ATTRNAME);

                CacheItem attr = new CacheItem();
                populateCacheItem(conn, wfsRequest, s_typeNameAttrs, attr, attrchild, wfsRequest.getNSList(), wfsRequest.getScopedNSList(), isBasic);

                tags.put(xs_typeAttrName, attr);
              }
            }
          } // if ends
        } //for loop ends
      } //if ends
    } catch (SQLException sqle) {
      throwWFSException(wfsRequest,"WFS-1011" , null);
    } catch (DateException dateEx) {
      throwWFSException(wfsRequest,"WFS-1024" , dateEx);
    }
  } // processFeatureTypeComplexTagAttrs ends

  /**
   * Stores the attributes of a child element of a complex tag, keyed by DB_ATTRNAME. The lookup
   * key joins parent and child, each as namespace URI plus local name.
   */
  static void processFeatureTypeComplexTagElemAttrs(Connection conn, Hashtable tags, Node elemNode, Node attrNode, WFSRequest gReq, boolean isBasic)
    throws WFSException {
    try {
      String s_typeNameAttrs = null;
      String nodeKey = elemNode.getNamespaceURI()+CacheConstants.NS_SEP + elemNode.getLocalName();
      nodeKey = nodeKey+CacheConstants.FIELD_SEP+attrNode.getNamespaceURI() + CacheConstants.NS_SEP + attrNode.getLocalName();
      ArrayList fctag = (ArrayList) gReq.getCacheManager().getFeatureTypeComplexTagAttrs().get(nodeKey);
      String xs_typeAttrName = null;

      NamedNodeMap attrs = attrNode.getAttributes();
      if (attrs != null) {
        for (int m = 0; m < attrs.getLength(); m++) {
          Node attrchild = attrs.item(m);
          String xmlNode = attrchild.getNodeName();
          if (fctag != null) {
            for (int i = 0; i < fctag.size(); i++) {
              Hashtable fctehash = (Hashtable) fctag.get(i);
              if (((String)fctehash.get(CacheConstants.XML_TYPEATTRNAME)).equals(xmlNode)) {
                s_typeNameAttrs = (String) fctehash.get(CacheConstants.DB_ATTRTYPE);
                xs_typeAttrName = (String) fctehash.get(CacheConstants.DB_ATTRNAME);

                CacheItem attr = new CacheItem();
                populateCacheItem(conn, gReq, s_typeNameAttrs, attr, attrchild, gReq.getNSList(), gReq.getScopedNSList(), isBasic);

                tags.put(xs_typeAttrName, attr);
              }
            }
          } // if ends
        } //for loop ends
      } //if ends
    } catch (SQLException sqle) {
      throwWFSException(gReq,"WFS-1011" , null);
    } catch (DateException dateEx) {
      throwWFSException(gReq,"WFS-1024" , dateEx);
    }
  } // processFeatureTypeComplexTagElemAttrs ends

  static void processUpdateMT(Connection conn, String tag, UpdateRequest gReq, WFSRequest wfsReq, TransactionResponse transResp,int eleinserted, ArrayList updateisValueList) throws WFSException {

  }


  
    
  
  static void processUpdate(Connection conn, 
                            String schema, 
                            UpdateRequest req, 
                            WFSRequest opreq,
                            TransactionResponse trxResp, 
                            int reqCnt, 
                            ArrayList dbOps) 
    throws WFSException {
    ArrayList bindParams = new ArrayList();
    ArrayList bindParams1 = new ArrayList();
    ArrayList bindParams2 = new ArrayList();
    String updateStr = "";
    String selectCriteria = "";
    OraclePreparedStatement pstmt = null;
    ArrayList scopedNSList = ((TransactionRequest)opreq.getRequest()).getRootAttrs();
    try {
      String ftNSUrl = req.getTypeNameNSURL();
      String ftName = req.getTypeName();
      boolean isGML3 = false;
      
      if (opreq.getCacheManager().isGML3(ftNSUrl + CacheConstants.NS_SEP +
                                         ftName)) {
        isGML3 = true;
      }
      if (!opreq.getCacheManager().isDocBasedFeatureType(ftNSUrl + CacheConstants.NS_SEP +
                                                         ftName) && hasComplexObjectUpdatePattern(req,
                                                                                                                         opreq)) {
        processUpdateComplexObject(conn, schema, req, opreq, trxResp, reqCnt, 
                                   dbOps);
        return;
      }
      print(" Begin processUpdate ");
      print(" ftNSUrl: " + ftNSUrl + " ftName: " + ftName);
      String tableName =
        opreq.getCacheManager().getFeatureTableName(ftNSUrl + CacheConstants.NS_SEP +
                                                    ftName);
      boolean cached =
        opreq.getCacheManager().isTableCached(tableName);
      print(" tableName : " + tableName);
      if (!cached) {
        // uncached feature type tables are updated without key lookup
        if (opreq.getCacheManager().isDocBasedFeatureType(ftNSUrl + CacheConstants.NS_SEP +
                                                          ftName))
          processUpdateDocBased(conn, schema, req, opreq, trxResp, reqCnt, 
                                ftNSUrl, ftName, tableName);
        else
          processUpdate(conn, schema, req, opreq, trxResp, reqCnt, ftNSUrl, 
                        ftName, tableName);
        return;
      }
      //if document based forward to processUpdateDocBasedCached
      if (opreq.getCacheManager().isDocBasedFeatureType(ftNSUrl + CacheConstants.NS_SEP +
                                                        ftName))
      {
        processUpdateDocBasedCached(conn, schema, req, opreq, trxResp,
                                    reqCnt, ftNSUrl, ftName, tableName, dbOps);
        return;
      }
      ArrayList ftKeyColumnNames = 
          getFtKeyColName(ftNSUrl + CacheConstants.NS_SEP + ftName, 
                          opreq);
      String whereClause = 
          opreq.getCacheManager().generateWhereClause(conn, req.getFilter(), 
                                                    ftNSUrl +
                                                      CacheConstants.NS_SEP +
                                                      ftName, "t", scopedNSList,
                                                    bindParams, opreq.getScopedNSList());
      String columnList2 = "";
      for (int i1 = 0; i1 < ftKeyColumnNames.size(); i1++) {
        if (i1 < ftKeyColumnNames.size() - 1) {
          columnList2 =
              columnList2 + " " + "t." + ((String)ftKeyColumnNames.get(i1)) + 
              ",";
        } else {
          columnList2 =
              columnList2 + " " + "t." + ((String)ftKeyColumnNames.get(i1));
        }
      }
      String selectCmd = "SELECT  " + columnList2 + " FROM " + tableName + 
      " t where " + whereClause;
      OracleResultSet rset = null;
      try {
        pstmt = (OraclePreparedStatement)conn.prepareStatement(selectCmd);
        opreq.getCacheManager().bindInputParams(conn, pstmt, bindParams);
        logger.finest("DB Command :" + selectCmd);
        WSProperties.logBindParams(logger, bindParams);
        rset = (OracleResultSet)pstmt.executeQuery();
        ResultSetMetaData metaData = rset.getMetaData();
        int[] colDataType = new int[ftKeyColumnNames.size()];
        for (int i2 = 0; i2 < ftKeyColumnNames.size(); i2++) {
          colDataType[i2] = metaData.getColumnType(i2 + 1);
        }
        Object[] xmlTypeInfo = new Object[ftKeyColumnNames.size()];
        for (int i = 0; i < ftKeyColumnNames.size(); i++) {
          xmlTypeInfo[i] = opreq.getCacheManager().findXMLTypeInfo(ftNSUrl, ftName, 
                                                                   ((String)ftKeyColumnNames.get(i)).toUpperCase());
        }
        boolean firstTime = true;
        while (rset.next()) {
          if (!firstTime)
            selectCriteria = selectCriteria + " OR ";
          else
            firstTime = false;
          String selectCrit = "";
          for (int i = 0; i < ftKeyColumnNames.size(); i++) {            
            String colName = (String)ftKeyColumnNames.get(i);
            bindParams2.add(opreq.getCacheManager().getCacheItem(rset, i + 1, 
                                                                 colDataType[i], 
                                                                 (String[])xmlTypeInfo[i]));
            if (selectCrit.equals("")) {
              selectCrit =
                  selectCrit + "( t." + colName + " = ?";
            } else {
              selectCrit =
                  selectCrit + " and " + "t." + colName + " = ?";
            }
            if (i == ftKeyColumnNames.size() - 1) {
              selectCrit = selectCrit + " ) ";
            }
          }
          selectCriteria = selectCriteria + selectCrit;
        }
      } finally {
        if (rset != null)
          rset.close();
        if (pstmt != null)
          pstmt.close();
      }
      /*
       * Build the SET clause and its bind parameters from the update properties
       */
      ArrayList properties = req.getProperties();
      for (int i = 0; i < properties.size(); i++) {
        Object[] item = (Object[])properties.get(i);
        print("item[0] : " + item[0]);
        print("item[1] : " + getFirstNonWSChildNode((Node)item[1]).getNodeValue());
        String colName = (String)item[0];
        if (opreq.getCacheManager().isXmlColType(scopedNSList, 
                                                 ftNSUrl + CacheConstants.NS_SEP + 
                                                 ftName, colName, opreq.getScopedNSList(),
                                                 (Node)req.getPropertyNodes().get(i))) {
          ArrayList xmlConst = new ArrayList();
          Node valNode = (Node)item[1];
          Node valContentNode = null;
          if (valNode != null) {
            valContentNode = getFirstNonWSChildNode(valNode);
          }
          updateStr =
              updateStr + opreq.getCacheManager().generateUpdateStr(scopedNSList, 
                                                                    ftNSUrl +
                                                                      CacheConstants.NS_SEP +
                                                                      ftName, 
                                                                    colName, 
                                                                    bindParams1, 
                                                                    xmlConst, opreq.getScopedNSList(),
                                                                    (Node)req.getPropertyNodes().get(i), 
                                                                    valContentNode) + 
              ",";
          if (valContentNode != null) {
            setUpdateValContent(conn, valContentNode, bindParams1, xmlConst, 
                                opreq);
          }
        } else {
          // Obtain column alias and data type
          String finalColName = 
            generateColumnAlias(opreq, ftNSUrl + CacheConstants.NS_SEP + ftName, 
                                colName, (Node)req.getPropertyNodes().get(i));
          print("in processUpdate colName  : " + finalColName);
          String[] colTypeInfo = 
            generateColumnType(opreq, ftNSUrl + CacheConstants.NS_SEP + ftName, 
                               colName, (Node)req.getPropertyNodes().get(i));
          String colType = colTypeInfo[0];
          Node valNode =  (Node)item[1];
          // Create attribute content

          CacheItem attrVal = new CacheItem();
           
          if (valNode != null) {
            if (colTypeInfo[3] != null && colTypeInfo[3].equals("Y")) {
              Node valContentNode = getFirstNonWSChildNode(valNode);

              updateStr =
                  updateStr + finalColName + " =  (select " + valContentNode.getNodeValue() + 
                  " from dual),";
            } else {
              updateStr = updateStr + finalColName + " =  ?,";

              populateCacheItem(conn, opreq, colType,
                                attrVal, valNode, opreq.getNSList(), 
                                opreq.getScopedNSList(), isGML3);
              bindParams1.add(attrVal);

            }
          } else {
            updateStr = updateStr + finalColName + " = null,";

          }
        }
      }
      String finalUpdateStr = 
        updateStr.substring(0, updateStr.length() - 1);

      String dbUpdateCommand = 
        "UPDATE " + tableName + " t SET " + finalUpdateStr + " where " + selectCriteria;
      
      print(" dbUpdateCommand : " + dbUpdateCommand);

      try {
        pstmt = (OraclePreparedStatement)conn.prepareStatement(dbUpdateCommand);
        for (int i = 0; i < bindParams2.size(); i++) {
          bindParams1.add((CacheItem)bindParams2.get(i));
        }
        opreq.getCacheManager().bindInputParams(conn, pstmt, bindParams1);

        logger.finest("DB Command :" + dbUpdateCommand);
        WSProperties.logBindParams(logger, bindParams1);
        pstmt.executeUpdate();
                                
      } finally {
        if (pstmt != null)
          pstmt.close();
      }
      trxResp.setStatusSuccess(true);
      trxResp.setHandle(((TransactionRequest)opreq.getRequest()).getHandle());
      DBOperationMetaData dbOpMetaData = new DBOperationMetaData();
      dbOpMetaData.setOpType(DBOperationMetaData.UPDATE);
      dbOpMetaData.setFeatureTypeNameNS(ftNSUrl);
      dbOpMetaData.setFeatureTypeName(ftName);
      dbOpMetaData.setSelectCriteria(selectCriteria);
      dbOpMetaData.setBindParams(bindParams2);
            dbOps.add(dbOpMetaData);
    } catch (SQLException sqle) {
      
      trxResp.setStatusSuccess(false);
      trxResp.setErrorLocator(req.getHandle());
      trxResp.setMessage(sqle.getMessage());
      trxResp.setHandle(((TransactionRequest)opreq.getRequest()).getHandle());
      if (debug) {
        sqle.printStackTrace(System.out);
      }      
      throwWFSException(opreq, "WFS-1013",sqle);

    } catch (DataException dataexc) {

      trxResp.setStatusSuccess(false);
      trxResp.setErrorLocator(req.getHandle());
      trxResp.setMessage(dataexc.getMessage());
      trxResp.setHandle(((TransactionRequest)opreq.getRequest()).getHandle());
      if (debug) {
        dataexc.printStackTrace(System.out);
      }      
      throwWFSException(opreq, "WFS-1014",dataexc);

    } catch (CacheException cacExc) {
      trxResp.setStatusSuccess(false);
      trxResp.setErrorLocator(req.getHandle());
      trxResp.setMessage(cacExc.getMessage());
      trxResp.setHandle(((TransactionRequest)opreq.getRequest()).getHandle());
      throwWFSException(opreq, "WFS-1018", cacExc);

    } catch (IOException io) {
      trxResp.setStatusSuccess(false);
      trxResp.setErrorLocator(req.getHandle());
      trxResp.setMessage(io.getMessage());
      trxResp.setHandle(((TransactionRequest)opreq.getRequest()).getHandle());
      throwWFSException(opreq, "WFS-1022", io);
    } catch (DateException dateExc) {
      throwWFSException(opreq, "WFS-1024", dateExc);
    }
  }
    
      static void setUpdateValContent(Connection conn,
                                      Node valContentNode, 
                                      ArrayList bindParams1,
                                      ArrayList xmlConst,
                                      WFSRequest opreq) 
          throws IOException, SQLException {
          CacheItem attrVal = new CacheItem();
          if (valContentNode.getNodeType() == Node.TEXT_NODE) {
            
            String value = 
              valContentNode.getNodeValue().trim();
            if (value != null && !value.equals("")) {
          if (opreq.getCacheManager().isNumeric(value)) {
            if (opreq.getCacheManager().isFloat(value)) {
              attrVal.setContent(new Float(value));
              attrVal.setType(Types.FLOAT);
            } else
            if (opreq.getCacheManager().isDouble(value)) {
              attrVal.setContent(new Double(value));
              attrVal.setType(Types.DOUBLE);
            } else
            if (opreq.getCacheManager().isLong(value)) {
              attrVal.setContent(new 
                                 BigDecimal(value));
              attrVal.setType(Types.REAL);
            } else
            if (opreq.getCacheManager().isInt(value)) {
              attrVal.setContent(new 
                                 Integer(value));
              attrVal.setType(Types.INTEGER);
            }
          } else {
            
            attrVal.setContent(value);
            attrVal.setType(Types.VARCHAR);
          }
            }
            else {
              attrVal.setContent(value);
              attrVal.setType(Types.VARCHAR);
            }
            bindParams1.add(attrVal);
            bindParams1.add((CacheItem)xmlConst.get(0));
          } else { 
            // serialize the element content and bind it as an XMLType
            XMLDocument doc = new XMLDocument();
            doc.appendChild(doc.importNode(valContentNode, true));
            StringWriter sw = new StringWriter();

            doc.print(new PrintWriter(sw));

            String elem = sw.toString();
            XMLType xType = 
              new XMLType(conn, elem);
            attrVal.setType(CacheConstants.XML_TYPE);
            attrVal.setContent(xType);
            bindParams1.add(attrVal);
            bindParams1.add((CacheItem)xmlConst.get(0));
          }          
        }

    static String trimNSSpatialPath(String spatialPath, String ns) {
        String result = "";
        if (spatialPath.indexOf("/") < 0)
          return spatialPath.substring(ns.length());
        StringTokenizer st = 
          new StringTokenizer(spatialPath, "/");
        boolean first = true;
        while (st.hasMoreTokens()) {
          String pathElem = st.nextToken();
  
          if (first) {
            result = 
                result +pathElem.substring(ns.length());
            first = false;
          }
          else {
            result = 
                result + "/" +pathElem.substring(ns.length());
          }
        }
        return result;
    }

  static String expandNSPath(String spatialPath, String ns,
                             ArrayList nsList, CacheManager cacheMgr) {
      StringTokenizer st = new StringTokenizer(spatialPath, "/");
      String nsUrl = "";
      String result = "";
      boolean first = true;
      while (st.hasMoreTokens()) {
        String pathElem = st.nextToken();
        String namespaceName =
          pathElem.substring(0, pathElem.indexOf(":"));
        String elemName =
          pathElem.substring(pathElem.indexOf(":") + 1);
        for (int i = 0; i < nsList.size(); i++) {
          String[] nsAlias = (String[])nsList.get(i);

          if (nsAlias[0].equals(namespaceName)) {
            nsUrl = nsAlias[1] + CacheConstants.NS_SEP + elemName;
            break;
          }
        }
        if (first) {
          result = result + nsUrl;
          first = false;
        } else {
          result = result + "/" + nsUrl;
        }
      }
      return result;
  }

    static String expandNSPath(String spatialPath, String ns,
                               ArrayList nsList, CacheManager cacheMgr, Hashtable nsTable,
                               Node nsNode) {
        StringTokenizer st = new StringTokenizer(spatialPath, "/");
        String nsUrl = "";
        String result = "";
        boolean first = true;
        boolean attribute = false;
        while (st.hasMoreTokens()) {
            attribute = false;
          String pathElem = st.nextToken();
            if (pathElem == null || pathElem.equals("") || pathElem.indexOf(":") <= -1) {
              // unprefixed element: qualify it with the null namespace
              if (pathElem.indexOf("@") == 0)
                attribute = true;
              else
                attribute = false;
              String nullPath = WFSConstants.NULL+CacheConstants.NS_SEP+pathElem;
              if (first) {
                  result =
                    result + nullPath;
                  first = false;
              } else {
                  result =
                    result + CacheConstants.SPATIALPATHELEMSEP+nullPath;
              }
              continue;
            }
            if (pathElem.indexOf("@") == 0)
            {
                attribute = true; 
            }
          String namespaceName =
            pathElem.substring(0, pathElem.indexOf(":"));
          if (attribute) namespaceName = namespaceName.substring(1);
          String elemName;
          if (attribute) 
              elemName = 
                pathElem.substring(pathElem.indexOf(":") + 1);
          else
              elemName = 
                pathElem.substring(pathElem.indexOf(":") + 1);
          if (!attribute) {
              nsUrl =
                  resolveNSValue(nsTable, nsNode, "xmlns:" + 
                                 namespaceName) + CacheConstants.NS_SEP +
                  elemName;            
          }
          else
          {
              nsUrl = resolveNSValue(nsTable, nsNode, "xmlns:" + 
                                     namespaceName) + CacheConstants.NS_SEP +
              "@"+elemName;
          }
          if (nsUrl == null) {
            return null;
          }
          if (first) {
            result = result + nsUrl;
            first = false;
          } else {
            result = result + CacheConstants.SPATIALPATHELEMSEP + nsUrl;
          }
        }
        return result;
    }
    
    static  boolean hasSpatialArrPathSepInfo(String attrPath, 
                                             String filterFType,
                                             WFSRequest request) {
        Hashtable hashTab = request.getCacheManager().
            getFeatureTypeSpatialArrColInfo(filterFType);
        if (hashTab == null) return false;
        Object elem = hashTab.get(attrPath);
        if (elem != null) return true;
        else return false;
    }    

 static int getSpatialArrPathCnt(String attrPath, 
                                 String filterFType,
                                 WFSRequest request) {
     ArrayList spatialArrlist = 
         request.getCacheManager().getFeatureTypeSpatialColList(filterFType);
     boolean found = false;
     int cnt = 0;
     if (spatialArrlist != null) {
         for (int i = 0; i < spatialArrlist.size(); i++) {
             ArrayList refList = (ArrayList)spatialArrlist.get(i);
             for (int j = 0; j < refList.size(); j++) {
                 String colPath = (String)refList.get(j);
                 if (colPath.equals(attrPath)) {
                     if (!found) {
                         cnt = 1;
                         found = true;
                     }
                     else cnt++;
                 }                    
             }
         }
     }
     return cnt;    
 }    
 
 static boolean isSpatialColArr(String spatialColName, 
                                String disDop,
                                ArrayList spatialColList, 
                                String ftNSURL, 
                                ArrayList nsList,
                                WFSRequest request,
                                Node parentNode) {
     CacheManager cacheMgr = request.getCacheManager();
   String addedColName =  expandNSPath(spatialColName, ftNSURL, 
                                       nsList, cacheMgr, request.getScopedNSList(), parentNode);
     // the column is an array if its path matches more than once
     boolean found = false;
     for (int i = 0; i < spatialColList.size(); i++) {
       ArrayList refList = (ArrayList)spatialColList.get(i);
       for (int j = 0; j < refList.size(); j++) {
         String spatialPath = (String)refList.get(j);
         if (addedColName != null && addedColName.equals(spatialPath)) {
               if (found) return true;
               found = true;               
         }
       }
     }
     return false;
 }
 
    static int getFirstSpatialColIndex(String spatialColName, 
                                   String disDop,
                                   ArrayList spatialColList, 
                                   String ftNSURL, 
                                   ArrayList nsList,
                                   WFSRequest request,
                                   Node parentNode) {
        CacheManager cacheMgr = request.getCacheManager();
      String addedColName =  expandNSPath(spatialColName, ftNSURL, 
                                          nsList, cacheMgr, request.getScopedNSList(), parentNode);
        for (int i = 0; i < spatialColList.size(); i++) {
          ArrayList refList = (ArrayList)spatialColList.get(i);
          for (int j = 0; j < refList.size(); j++) {
            String spatialPath = (String)refList.get(j);
            if (addedColName != null && addedColName.equals(spatialPath)) {
                  return i;               
            }
          }
        }
      return -1;
    }
    static boolean isSpatialCol(String spatialColName, 
                                String disDop,
                                ArrayList spatialColList, 
                                String ftNSURL, 
                                ArrayList nsList,
                                WFSRequest request,
                                Node parentNode) {
        CacheManager cacheMgr = request.getCacheManager();
        String shortSpatialColName = spatialColName;
        
        // strip a trailing array index such as "[2]"
        if (spatialColName.indexOf("]") == spatialColName.length() - 1)
        {
            shortSpatialColName = spatialColName.substring(0, spatialColName.lastIndexOf("["));
        }
        print("Innnnnnnnnnnnnnnnnnnnnnnnnnnnnnnnnnn isSpatialCol  : " + shortSpatialColName);
      String addedColName =  expandNSPath(shortSpatialColName, ftNSURL, 
                                          nsList, cacheMgr, request.getScopedNSList(), parentNode);
      print("Innnnnnnnnnnnnnnnnnnnnnnnnnnnnnnnnnn res : " + addedColName);
        for (int i = 0; i < spatialColList.size(); i++) {
          ArrayList refList = (ArrayList)spatialColList.get(i);
          for (int j = 0; j < refList.size(); j++) {
            String spatialPath = (String)refList.get(j);
            if (addedColName != null && addedColName.equals(spatialPath)) {
                  return true;               
            }
          }
        }
      return false;
    }
    
    static int getSpatialColIndex(ArrayList spatialColList,
                                  String spatialColName, 
                                  String disDop,
                                  String ftNSURL,
                                  ArrayList nsList,
                                  WFSRequest request,
                                  Node parentNode, String PROPERTYISNULL) {
        CacheManager cacheMgr = request.getCacheManager();
        int disSuff = 1;
        String addedColName = null;
        String shortSpatialColName = spatialColName;
        
        // a trailing "[n]" selects the n-th element of a spatial column array
         if (spatialColName.indexOf("]") == spatialColName.length() - 1) {

          disSuff = 
              new Integer(spatialColName.substring(spatialColName.lastIndexOf("[")+1, 
                         spatialColName.lastIndexOf("]"))).intValue();

          shortSpatialColName = 
              
              spatialColName.substring(0, spatialColName.lastIndexOf("["));
         }
        addedColName =
            expandNSPath(shortSpatialColName, ftNSURL, nsList, cacheMgr, request.getScopedNSList(), 
                         parentNode);
        for (int i = 0; i < spatialColList.size(); i++) {
          ArrayList refList = (ArrayList)spatialColList.get(i);
          for (int j = 0; j < refList.size(); j++) {
            String spatialPath = (String)refList.get(j);
            if (addedColName != null && addedColName.equals(spatialPath)) {
                  return i+disSuff-1;
            }
          }
        }
      return -1;
    }
 
    static String getNSAliasStr(Hashtable nsTable) {
       String result = "";
       Enumeration keys = nsTable.keys();
       while (keys.hasMoreElements()) {
         
         String key = (String)keys.nextElement();
         String val  = (String)nsTable.get(key);
         result =
             result + key + "=\"" + val + "\" ";
       }
    return result;
    }

    static void accumulateNsAliasList(String path, ArrayList nsList, 
                             Hashtable result) {
      StringTokenizer st = new StringTokenizer(path, "/");
      while (st.hasMoreTokens()) {
        String pathElem = st.nextToken();
        if (pathElem.indexOf(":") > -1) {
          String namespaceName =
            pathElem.substring(0, pathElem.indexOf(":"));
                                 
          for (int i = 0; i < nsList.size(); i++) {
            String[] nsAlias = (String[])nsList.get(i);
            if (nsAlias[0].equals("xmlns:"+namespaceName) && result.get("xmlns:"+namespaceName) == null) {
              result.put("xmlns:"+namespaceName, nsAlias[1]);
            }
          }
        }
      }
    }
    
    static boolean isSpatialColSubset(String disDop, ArrayList spatialColList, 
                                      ArrayList operands) {
        print("in isSpatialColSubset : " + disDop);
        if (spatialColList != null)
        {
            for (int i = 0; i < spatialColList.size(); i++) {
            ArrayList refList = (ArrayList)spatialColList.get(i);
                for (int j = 0; j < refList.size(); j++) {
                    String spatialPath = (String)refList.get(j);
                    print("in isSpatialColSubset item: " + spatialPath);
                    if (disDop.indexOf(spatialPath) > -1)
                    {
                        return true;
                    }
                }
            }
        }
        return false; 
    }



	/** Debug flag */

	/**
	 * Returns true when any entry of spatialColList occurs anywhere inside colName, as a plain
	 * substring match. For example, "/a/b/id" matches "/b/id". A null list gives false. nsList is
	 * not consulted.
	 */
	static boolean isIdColSubset(String colName, ArrayList spatialColList, ArrayList nsList)
	{
		print("in isSpatialColSubset : "+colName);

		if(spatialColList != null)
		{
			for (int i=0; i<spatialColList.size(); i++)
			{
				String spatialColPath = (String)spatialColList.get(i);
				print("in isSpatialColSubset item: "+spatialColPath);
				if (colName.indexOf(spatialColPath) > -1)
				{
					return true;
				}
			}
		}

		return false;
	}


	/**
	 * Builds one UPDATE whose SET uses updateXML with one (path, value) pair per requested
	 * property, then binds everything from cacheItemList in order. The list must follow the
	 * placeholder order: each property's path and value, then the namespace aliases, then the
	 * spatial map, then any row ids that processWhereClause adds for the where part.
	 */
	static void processUpdateDocBased(Connection conn, String whereClause, UpdateRequest request,
	                                  WFSRequest wfsRequest, TransactionResponse wfsResponse, int count,
	                                  String ftNSUrl, String ftName, String tableName)
	                                  throws WFSException
	{
		TransactionRequest tRequest = (TransactionRequest)wfsRequest.getRequest();

		OraclePreparedStatement pstmt  = null;
		OracleResultSet rset = null;

		ArrayList rids = new ArrayList();
		String rowIdClause = "";
		ArrayList rootAttrs   = ((TransactionRequest)wfsRequest.getRequest()).getRootAttrs();
		ArrayList nsList = ((TransactionRequest)wfsRequest.getRequest()).getNSList();
		ArrayList spatialColNameList = wfsRequest.getCacheManager().getFeatureTypeSpatialColList(ftNSUrl+CacheConstants.NS_SEP+ftName);
		String virColNameStr = "";
		ArrayList genColList = new ArrayList();
		ArrayList idPathList = wfsRequest.getCacheManager().getFeatureTypeIdPathList(ftNSUrl+CacheConstants.NS_SEP+ftName);

		try
		{
            CacheItem item = null;
			int hasSpatialCol = 0;
			int spatialColFlag  = 0;
			int idColFlag = 0;

			String xupdateStr = " t.dataCol = updateXML(t.dataCol ";

			// Only root attributes whose value is the feature type namespace are kept.
			// attrArray[0] is the alias and attrArray[1] the URI.
			Hashtable nsAliasList = new Hashtable();
			for (int i=0; i<rootAttrs.size(); i++)
			{
				String[] attrArray = (String[])rootAttrs.get(i);
				if ( attrArray[1].equals(ftNSUrl))
					nsAliasList.put(attrArray[0],attrArray[1]);
			}

			ArrayList cacheItemList = new ArrayList();

			print(" Begin processUpdate ");
			print(" ftNSUrl: "+ ftNSUrl+ " ftName: " + ftName );
			print(" tableName : "+ tableName);
			ArrayList updatePropertiesList = request.getProperties();
            String spatialMap = null;

            // spatialMap holds one '0' per generic spatial collection path of the feature type. A
            // '1' marks each collection touched by this update, and the map is bound to
            // spatialArrUpdMap.
            if (wfsRequest.getCacheManager().getGenericSpatialCollPathList(ftNSUrl+CacheConstants.NS_SEP+ftName) != null)
			{
                ArrayList collPathList = wfsRequest.getCacheManager().getGenericSpatialCollPathList(ftNSUrl+CacheConstants.NS_SEP+ftName);
                spatialMap = "";
                for (int i=0; i<collPathList.size(); i++)
                {
                    spatialMap = spatialMap + "0";
                }
			}

            for(int i=0; i<updatePropertiesList.size(); i++)
            {
                Object[] property = (Object[])updatePropertiesList.get(i);
                Node updatePropertyNode = request.getPropertyNode(i);
                print("item[0] : "+property[0]);

                if(property[1] != null)
                print("item[1] : "+getFirstNonWSChildNode((Node)property[1]).getNodeValue());

                String propertyName = (String)property[0];
                accumulateNsAliasList(propertyName, rootAttrs, nsAliasList);

                Node valueNode = null;
                if(property[1] != null)
			       valueNode = getFirstNonWSChildNode((Node)property[1]);

                String valStr     = null;
                XMLType xmlTypeProp  = null;
                boolean lastNodeText = false;


                // An element value, one that is neither a text node nor an attribute, is
                // serialized and bound as XMLType. Any other value is bound as a string.
                if((valueNode != null && valueNode.getNodeType() != Node.TEXT_NODE) && (valueNode != null && valueNode.getNodeType() != Node.ATTRIBUTE_NODE))
                {
                    String expandedName = expandNSPath(propertyName,"",nsList,wfsRequest.getCacheManager(),wfsRequest.getScopedNSList(), updatePropertyNode);

                    // Paths given without a leading "/" are made absolute before being bound.
                    if (propertyName.indexOf("/") != 0)
                        propertyName = "/"+propertyName;

                    // Spatial and id detection runs on the namespace-expanded path, so prefixes in
                    // the request do not affect the match.
                    if (isSpatialCollectionProperty(getFirstNonWSChildNode(updatePropertyNode),wfsRequest.getCacheManager(), rootAttrs,
                                                    wfsRequest.getScopedNSList(),
                                                    ftNSUrl+CacheConstants.NS_SEP+ftName))
                    {
                        hasSpatialCol = 1;
                        String expandPropertyName = getNormalizedPath(wfsRequest.getCacheManager(), expandedName);

                        int collIdx = getCollectionIndex(wfsRequest.getCacheManager(), ftNSUrl+CacheConstants.NS_SEP+ftName, expandPropertyName);
                        print("getCollectionIndex   ..... : " + collIdx);

                        spatialMap = modifyUpdMap(spatialMap,collIdx);
                    }

                    if (isSpatialColSubset(expandedName,  spatialColNameList, nsList))
					{
						hasSpatialCol = 1;
						spatialColFlag = 1;
					}

                    if (isIdColSubset(expandedName, idPathList, nsList))
					{
						hasSpatialCol = 1;
						idColFlag = 1;
					}

					// the new value is an element: pass it as XMLType
					XMLDocument propDoc = new XMLDocument();
					Node importNode = propDoc.importNode(valueNode, true);
			        propDoc.appendChild(importNode);

					StringWriter sw = new StringWriter();
			        PrintWriter pw = new PrintWriter(sw);
			        propDoc.print(pw);

					String propertyValueStr = sw.toString();
					xmlTypeProp=new XMLType( conn, propertyValueStr );
				}
				else
				{
					if (valueNode != null)
					{
						valStr = valueNode.getNodeValue();
					}
					else
					{
						lastNodeText = true;
					}
					if(valStr == null || valStr.equals(""))
					{
						lastNodeText = true;
					}


					String expandedName = expandNSPath(propertyName,"",nsList,wfsRequest.getCacheManager(),wfsRequest.getScopedNSList(), updatePropertyNode);


                    if (isSpatialCollectionProperty(getFirstNonWSChildNode(updatePropertyNode),wfsRequest.getCacheManager(), rootAttrs,
                                                    wfsRequest.getScopedNSList(),
                                                    ftNSUrl+CacheConstants.NS_SEP+ftName))
                    {
                        hasSpatialCol = 1;
                        String expandPropertyName = getNormalizedPath(wfsRequest.getCacheManager(), expandedName);

                        int collIdx = getCollectionIndex(wfsRequest.getCacheManager(), ftNSUrl+CacheConstants.NS_SEP+ftName, expandPropertyName);
                        spatialMap = modifyUpdMap(spatialMap,collIdx);
                    }

                    if (isSpatialColSubset(expandedName,  spatialColNameList, nsList))
					{
						hasSpatialCol = 1;
						spatialColFlag = 1;
					}

					if (isIdColSubset(expandedName,idPathList, nsList))
					{
						hasSpatialCol = 1;
						idColFlag = 1;
					}

					if(!lastNodeText)
					{
						if (propertyName.indexOf("/") != 0)
							propertyName = "/"+propertyName+ "/text()";
						else
							propertyName = propertyName+ "/text()";
					}
					else
					{
						if (propertyName.indexOf("/") != 0)
							propertyName = "/"+propertyName;
					}
				}


				// An empty or missing value binds only the path and passes SQL null as the value.
				// A non-empty text value binds both, with the path ending in "/text()" so that
				// only the text content is replaced.
				if (lastNodeText)
					xupdateStr    = xupdateStr + ", ?, null";
				else
					xupdateStr    = xupdateStr + ", ?, ?";

				item = new CacheItem();
				item.setType(Types.VARCHAR);
				print("propertyPath : "+propertyName);
				item.setContent(propertyName);
				cacheItemList.add(item);

				if (!lastNodeText)
				{
					if (valStr == null)
					{
						item = new CacheItem();
						item.setType(CacheConstants.XML_TYPE);
						item.setContent(xmlTypeProp);
						cacheItemList.add(item);
					}
					else
					{
						item = new CacheItem();
						item.setType(Types.VARCHAR);
						item.setContent(valStr);
						print("valStr : "+valStr);
						cacheItemList.add(item);
					}

				}
			}
            // The final placeholder is the namespace alias string for updateXML, bound after all
            // property pairs.
            xupdateStr = xupdateStr + ", ?) ";
            item = new CacheItem();
            item.setType(Types.VARCHAR);
            String nsAliasStr = getNSAliasStr(nsAliasList);
            item.setContent(nsAliasStr);
            print("nsAlias: "+nsAliasStr);
            cacheItemList.add(item);

			// The map is bound only when a spatial item was touched and the feature type has
			// collection paths.
			if(hasSpatialCol == 1 && spatialMap != null && !spatialMap.equals(""))
            {
                item = new CacheItem();
                item.setType(Types.VARCHAR);
                item.setContent(spatialMap);
                cacheItemList.add(item);

                xupdateStr = xupdateStr + " ,  spatialArrUpdMap = ? ";
            }

			if(!virColNameStr.equals(""))
			{
				xupdateStr = xupdateStr + ", "+ virColNameStr;
				for (int i=0; i<genColList.size();i++)
				{
					cacheItemList.add((CacheItem)genColList.get(i));
				}
			}

			ArrayList args = new ArrayList();

			String finalQueryPart = wfsRequest.getCacheManager().generateWhereClause(conn,request.getFilter(),
			                                                                         ftNSUrl + CacheConstants.NS_SEP + ftName,"t", rootAttrs,args,
			                                                                         wfsRequest.getScopedNSList(),
			                                                                         request.getIndexViewJoin(),
			                                                                         request.getIndexInfo(),
			                                                                         request.getSpatialCollInfo());

			// The filter is applied in two steps. First the distinct row ids it matches are
			// selected with the filter binds in args, then the update is restricted to those row
			// ids. This keeps the filter binds out of cacheItemList.
			if(finalQueryPart != null && !finalQueryPart.equals(""))
			{
                String queryStr = null;
                if(hasSpatialCol == 1)
				{
					if (! request.getIndexViewJoin())
					{
                        // The spatial collection FROM segment and the index view ("v") are joined
                        // only when the request carries them, so the filter can refer to their
                        // aliases.
                        if (request.getSpatialCollInfo(ftNSUrl + CacheConstants.NS_SEP + ftName) == null)
                            queryStr = "select distinct(t.rowId) from " + tableName + "  t where " + finalQueryPart;
                        else
                            queryStr = " select distinct(t.rowId) from " + tableName + "  t,  "+
                                     request.getSpatialCollInfo(ftNSUrl + CacheConstants.NS_SEP + ftName).generateFromClauseSegment()+
                                    " where " + finalQueryPart;

                        finalQueryPart = processWhereClause(queryStr, conn, args, wfsRequest, cacheItemList);
					}
					else
					{
                        if (request.getSpatialCollInfo(ftNSUrl + CacheConstants.NS_SEP + ftName) == null)

                            queryStr = " select distinct(t.rowId) from " + tableName + "  t,  " + wfsRequest.getCacheManager().generateXMLTableClause(
                                                                ftNSUrl + CacheConstants.NS_SEP + ftName, request.getIndexInfo()) + " v where "
                                  + finalQueryPart;

                        else
                            queryStr = " select distinct(t.rowId) from " + tableName + "  t,  "+
                                    wfsRequest.getCacheManager().generateXMLTableClause(ftNSUrl + CacheConstants.NS_SEP + ftName, request.getIndexInfo())+ " v, "+
                                    request.getSpatialCollInfo(ftNSUrl + CacheConstants.NS_SEP + ftName).generateFromClauseSegment()+
                                  " where " + finalQueryPart;

                        finalQueryPart = processWhereClause(queryStr, conn, args, wfsRequest, cacheItemList);

					}

					// If any spatial collection, spatial column or id path is changed, the update
					// goes through the "_sview$" view of the table. computeSp and computeId are
					// set to 1 only for the kinds that were touched.
					if(spatialColFlag == 1 && idColFlag == 1)
						xupdateStr = "UPDATE " + tableName + "_sview$ t SET computeSp =1, computeId =1, " + xupdateStr + " " + finalQueryPart;
					else if (spatialColFlag == 1 && idColFlag == 0)
						xupdateStr = "UPDATE " + tableName + "_sview$ t SET computeSp =1, computeId =0, " + xupdateStr + " " + finalQueryPart;
					else if (spatialColFlag == 0 && idColFlag == 1)
						xupdateStr = "UPDATE " + tableName + "_sview$ t SET computeSp =0, computeId =1, " + xupdateStr + " " + finalQueryPart;
					else
						xupdateStr = "UPDATE " + tableName + "_sview$ t SET computeSp =0, computeId =0, " + xupdateStr + " " + finalQueryPart;
				}
				else
				{
					if (! request.getIndexViewJoin())
					{
                        if (request.getSpatialCollInfo(ftNSUrl + CacheConstants.NS_SEP + ftName) == null)
                            queryStr =  " select distinct(t.rowId) from " + tableName + "  t where " + finalQueryPart;
                        else
                            queryStr = " select distinct(t.rowId) from " + tableName + "  t, "+
                                    request.getSpatialCollInfo(ftNSUrl + CacheConstants.NS_SEP + ftName).generateFromClauseSegment()+
                                " where " + finalQueryPart;

                        finalQueryPart = processWhereClause(queryStr, conn, args, wfsRequest, cacheItemList);
					}
					else
					{
                        if (request.getSpatialCollInfo(ftNSUrl + CacheConstants.NS_SEP + ftName) == null)

                            queryStr = " select distinct(t.rowId) from " + tableName + "  t, " + wfsRequest.getCacheManager().generateXMLTableClause(
                                                    ftNSUrl + CacheConstants.NS_SEP + ftName, request.getIndexInfo())+
                                " v where " + finalQueryPart;
                        else
                            queryStr = " select distinct(t.rowId) from " + tableName + "  t, "+
                                wfsRequest.getCacheManager().generateXMLTableClause(ftNSUrl + CacheConstants.NS_SEP + ftName,
                                                                                    request.getIndexInfo())+ " v, "+
                                request.getSpatialCollInfo(ftNSUrl + CacheConstants.NS_SEP + ftName).generateFromClauseSegment()+
                                " where " + finalQueryPart;

                        finalQueryPart = processWhereClause(queryStr, conn, args, wfsRequest, cacheItemList);
					}

					xupdateStr = "UPDATE " + tableName + " t SET " + xupdateStr + " " + finalQueryPart;
				}
			}
			else
			{
				if(hasSpatialCol == 1)
				{
					if(spatialColFlag == 1 && idColFlag == 1)
						xupdateStr = "UPDATE " + tableName + "_sview$ t SET computeSp =1, computeId =1, " + xupdateStr;
					else if (spatialColFlag == 1 && idColFlag == 0)
						xupdateStr = "UPDATE " + tableName + "_sview$ t SET computeSp =1, computeId =0, " + xupdateStr;
					else if (spatialColFlag == 0 && idColFlag == 1)
						xupdateStr = "UPDATE " + tableName + "_sview$ t SET computeSp =0, computeId =1, " + xupdateStr;
					else if (spatialColFlag == 0 && idColFlag == 0)
						xupdateStr = "UPDATE " + tableName + "_sview$ t SET computeSp =0, computeId =0, " + xupdateStr;
				}
				else
				{
					xupdateStr = "UPDATE " + tableName + " t SET " + xupdateStr;
				}
			}

			print(" dbUpdateCommand : "+xupdateStr);

			int updateCount = 0;


			// This block is skipped only when finalQueryPart is "", which processWhereClause
			// returns when the filter matched no rows. A null where part still runs the update
			// with no row restriction.
			if(finalQueryPart == null || !finalQueryPart.equals(""))
			{

				try
				{
					pstmt = (OraclePreparedStatement)conn.prepareStatement( xupdateStr );
					wfsRequest.getCacheManager().bindInputParams( conn, pstmt, cacheItemList );
                    logger.finest("DB Command :"+xupdateStr);
                    WSProperties.logBindParams(logger, cacheItemList);

					updateCount = pstmt.executeUpdate();
					print(" updateCount : " + updateCount);
					pstmt.execute();
				}
				finally
				{
					if ( pstmt != null ) pstmt.close();
				}


				// The update leaves affected row ids in mdsys.wfs_trg_table_temp$. They are
				// collected here as ROWID binds, together with a matching "t.rowid = ? or t.rowid
				// = ?" clause.
				try
	            {
					// get the rowId list from the temp table
		            String tmpQueryStr = "select r from mdsys.wfs_trg_table_temp$ ";
	                pstmt = (OraclePreparedStatement)conn.prepareStatement(tmpQueryStr);
                    logger.finest("DB Command : "+tmpQueryStr);

		            rset = (OracleResultSet)pstmt.executeQuery();

		            while ( rset.next())
		            {
						if(rset.getROWID(1) != null)
						{
							print("ROWID :" + rset.getROWID(1).stringValue());
							rset.getROWID(1).stringValue();

			                item = new CacheItem();
			                item.setType(Types.ROWID);
			                item.setContent(rset.getROWID(1));
			                rids.add(item);
							if(rowIdClause.equals(""))
							{
								 rowIdClause = rowIdClause + " t.rowid = ?";
							}
							else
							{
								 rowIdClause = rowIdClause + " or t.rowid = ?";
							}
						}
		            }
				}
				finally
				{
					if (rset  != null ) rset.close();
					if (pstmt != null ) pstmt.close();
				}



                // The temp table is emptied afterwards so that ids from this update are not read
                // again by a later one.
                try
                {
	                String tmp_delStr = "delete from mdsys.wfs_trg_table_temp$ ";
	                pstmt = (OraclePreparedStatement)conn.prepareStatement(tmp_delStr);
                    logger.finest("DB Command : "+tmp_delStr);
	                updateCount = pstmt.executeUpdate();
                }
                finally
                {
                    if(pstmt != null) pstmt.close();
                }

			}
            wfsResponse.setStatusSuccess(true);
            wfsResponse.setHandle(tRequest.getHandle());
		}
		catch(SQLException e)
		{
			wfsResponse.setStatusSuccess(false);
			wfsResponse.setErrorLocator(request.getHandle());
			wfsResponse.setMessage(e.getMessage());
			wfsResponse.setHandle(tRequest.getHandle());

			if(debug)
				e.printStackTrace(System.out);
			throwWFSException(wfsRequest, "WFS-1013", e);
		}
		catch(DataException e)
		{
			wfsResponse.setStatusSuccess(false);
			wfsResponse.setErrorLocator(request.getHandle());
			wfsResponse.setMessage(e.getMessage());
			wfsResponse.setHandle(tRequest.getHandle());

			if(debug)
				e.printStackTrace(System.out);
			throwWFSException(wfsRequest, "WFS-1014", e);
		}
		catch(CacheException e)
		{
			wfsResponse.setStatusSuccess(false);
			wfsResponse.setErrorLocator(request.getHandle());
			wfsResponse.setMessage(e.getMessage());
			wfsResponse.setHandle(tRequest.getHandle());

			if(debug)
				e.printStackTrace(System.out);
			throwWFSException(wfsRequest, "WFS-1018", e);
		}
		catch(IOException e)
		{
			wfsResponse.setStatusSuccess(false);
			wfsResponse.setErrorLocator(request.getHandle());
			wfsResponse.setMessage(e.getMessage());
			wfsResponse.setHandle(tRequest.getHandle());

			if(debug)
				e.printStackTrace(System.out);
			throwWFSException(wfsRequest, "WFS-1022", e);
		}
	}

	/**
	 * Runs stmt, whose first column must be a ROWID, with the filter binds in args. It returns a
	 * where clause that selects those rows by row id and appends the matching binds to
	 * cacheItemList. It returns "" when no row matches.
	 */
	static String processWhereClause(String stmt, Connection conn, ArrayList args,
	                                 WFSRequest wfsRequest, ArrayList cacheItemList) throws SQLException
	{
		ArrayList res = genRowIds(stmt, conn, args, wfsRequest);

		String newStmt = "";

		if(res == null || res.size() == 0)
		{
			return newStmt;
		}

		String queryPart = " where  ";


		// Below CacheConstants.MAX_ROWS, each row id gets its own "?" in an IN list. Example: 3
		// rows give " t.rowId in ( ?, ?, ?)".
		if (res.size() < CacheConstants.MAX_ROWS)
		{
			queryPart = queryPart + " t.rowId in (";

			for (int i=0; i<res.size(); i++)
			{
				cacheItemList.add((CacheItem)res.get(i));
				if (i==0)
					queryPart = queryPart + " ?";
				else
					queryPart = queryPart + ", ?";
			}

			queryPart = queryPart+")";

			newStmt = queryPart;
		}
		else
		{
			// too many row ids for an IN list: bind them as one collection
			queryPart = queryPart + " mdsys.sdo_wfs_process.isRowIdIn(t.rowId, ?) = 1 ";

			// At or above the limit, the ids are sent as their string values in one
			// MDSYS.ROWPOINTERLIST array, so the statement has a single placeholder however many
			// rows match.
			ArrayDescriptor ad=ArrayDescriptor.createDescriptor("MDSYS.ROWPOINTERLIST",conn);
			Datum[] datumarray = new Datum[res.size()];
			for (int i=0; i< res.size(); i++)
			{
				CacheItem item = (CacheItem)res.get(i);
		    	datumarray[i] = new CHAR(item.strVal(),
		        	                        CHAR.DEFAULT_CHARSET);
			}

			ARRAY a = new ARRAY(ad, conn, datumarray);
			CacheItem item = new CacheItem();
	        item.setType(Types.ARRAY);
	        item.setContent(a);
			cacheItemList.add(item);
			newStmt = queryPart;
		}
		return newStmt;
	}

	/**
	 * Executes the row id query with args bound and returns one ROWID CacheItem per result row. It
	 * returns an empty list when nothing matches. The statement and result set are closed even on
	 * failure.
	 */
	static ArrayList genRowIds(String finalQueryPart, Connection conn, ArrayList args,
	                           WFSRequest wfsRequest) throws SQLException
	{
		ArrayList res = new ArrayList();
		OraclePreparedStatement pstmt = null;
		OracleResultSet rset = null;
		try
		{
			pstmt = (OraclePreparedStatement)conn.prepareStatement(finalQueryPart);
			wfsRequest.getCacheManager().bindInputParams( conn, pstmt, args );
            logger.finest("DB Command :"+finalQueryPart);
			rset = (OracleResultSet)pstmt.executeQuery();
			while (rset.next())
			{
				CacheItem item = new CacheItem();
				item.setType(Types.ROWID);
				item.setContent(rset.getROWID(1));
				res.add(item);
			}
		}
		finally
		{
			if (rset != null)
			{
				rset.close();
			}
			if ( pstmt != null )
			{
				pstmt.close();
			}
		}
		return res;
	}

	/**
	 * Returns a copy of the map with position height set to '1'. Other positions keep '0', and any
	 * other character becomes '1'. Example: ("000", 1) gives "010". A height outside 0..length-1
	 * leaves every flag as it was. spatialArrUpdMap must not be null.
	 */
	static String modifyUpdMap(String spatialArrUpdMap, int height)
	{
	    String newUpdMap = "";

	    for (int i=0; i< spatialArrUpdMap.length(); i++)
	    {
	        if (i == height)
	            newUpdMap = newUpdMap+"1";
	        else
	        {
	            if (spatialArrUpdMap.charAt(i) == '0')
	                newUpdMap = newUpdMap+ "0";
	            else
	                newUpdMap = newUpdMap+"1";
	        }
	    }

	    return newUpdMap;
	}




    static  void processUpdateDocBasedCached (Connection jdbcConnection, String ownerName, UpdateRequest updateRequest, WFSRequest wfsRequest, TransactionResponse response, int index, String ftNSUrl, String ftName, String tableName, ArrayList opList) throws WFSException{

	TransactionRequest transRequest = (TransactionRequest)wfsRequest.getRequest();
	OraclePreparedStatement stmt = null, stmt1 = null;
	OracleResultSet res = null;

        ArrayList bindParams = new ArrayList();
        String selectCriteria = "";

	// prepare a sql statement for the table involved for this feature type
	// based on application schema description.
	// bind all the values that are involved in the request.
	// execute the sql statement to perform a database update

	ArrayList rootAttrs = ((TransactionRequest)wfsRequest.getRequest()).getRootAttrs();
        ArrayList nsList = ((TransactionRequest)wfsRequest.getRequest()).getNSList();

	ArrayList spCols = null;
        String dbUpdateCommand = "";
	String updStr = "";

	spCols = wfsRequest.getCacheManager().getFeatureTypeSpatialColList(ftNSUrl+CacheConstants.NS_SEP+ftName);

	String updateParamStr = "";
	ArrayList updateParamItems = new ArrayList();
	ArrayList idPaths = wfsRequest.getCacheManager().getFeatureTypeIdPathList(ftNSUrl+CacheConstants.NS_SEP+ftName);

	try {

	updStr= updStr + " t.dataCol = updateXML(t.dataCol ";

	Hashtable nsAliasesForRequest = new Hashtable();
	for (int counter =0; counter < rootAttrs.size(); counter++) {
	    String[] rootAttrCounter = (String[])rootAttrs.get(counter);
	    String nsUrl = rootAttrCounter[1];
	    if( nsUrl.equals(ftNSUrl)) {
		nsAliasesForRequest.put(rootAttrCounter[0], rootAttrCounter[1]);
	    }
	}


	ArrayList updItems = new ArrayList();
	
        print(" Begin processUpdate ");
        print(" ftNSUrl: " + ftNSUrl + " ftName: " + ftName);
        print(" tableName : " + tableName);


	int spatialFlag = 0;
	int spatialColFlag = 0;
	int idColFlag = 0;

	ArrayList properties = updateRequest.getProperties();
	String tmpArrUpdArrStr = null;
	if(wfsRequest.getCacheManager().getGenericSpatialCollPathList(ftNSUrl+CacheConstants.NS_SEP+ftName) != null){
	    ArrayList cachedSpCollInfo = wfsRequest.getCacheManager().getGenericSpatialCollPathList(ftNSUrl+CacheConstants.NS_SEP+ftName);
	    tmpArrUpdArrStr = "";
	    for (int i=0; i< cachedSpCollInfo.size(); i++){
		tmpArrUpdArrStr = tmpArrUpdArrStr + "0";
	    }
	}
	for (int i=0; i< properties.size(); i++){
	    Object[] item = (Object[])properties.get(i);
	    Node itemNode = updateRequest.getPropertyNode(i);
	    
	    print("item[0] : " + item[0]);

	    if(item[1] != null) {
		print("item[1] : " + getFirstNonWSChildNode((Node)item[1]).getNodeValue());
	    }
	    String attrPath = (String)item[0];

	    accumulateNsAliasList(attrPath, rootAttrs, nsAliasesForRequest);


	    Node   attrVal = null;
	    if(item[1] != null) {
		attrVal = getFirstNonWSChildNode((Node)item[1]);
	    }

	    int nilFlag = 0;
	    String colValueString = null;

	    XMLType oraXMLType = null;

	    if((attrVal != null && attrVal.getNodeType() != Node.TEXT_NODE  &&  attrVal.getNodeType() != Node.ATTRIBUTE_NODE)) {

		String expandedPath = expandNSPath(attrPath, "", nsList, wfsRequest.getCacheManager(), wfsRequest.getScopedNSList(), itemNode);

		if(attrPath.indexOf("/") != 0 ) {
		    attrPath = "/" + attrPath;
		}

		if(isSpatialCollectionProperty(getFirstNonWSChildNode(itemNode), wfsRequest.getCacheManager(), rootAttrs, wfsRequest.getScopedNSList(), ftNSUrl+CacheConstants.NS_SEP+ftName)){
		    spatialFlag = 1;
		    String expandedPathStr = getNormalizedPath(wfsRequest.getCacheManager(), expandedPath);
		    int collIndex = getCollectionIndex(wfsRequest.getCacheManager(), ftNSUrl+CacheConstants.NS_SEP+ftName, expandedPathStr);
		    tmpArrUpdArrStr = modifyUpdMap(tmpArrUpdArrStr, collIndex);
		}

		if(isSpatialColSubset(expandedPath, spCols, nsList)) {
		    spatialFlag = 1;
		    spatialColFlag = 1;
		}

		if(isIdColSubset(expandedPath, idPaths, nsList)) {
		    spatialFlag = 1;
		    idColFlag = 1;
		}

		XMLDocument tempXmlDoc = new XMLDocument();

		Node importedNode = tempXmlDoc.importNode(attrVal, true);
		tempXmlDoc.appendChild(importedNode);
		StringWriter sr = new StringWriter();
		tempXmlDoc.print(new PrintWriter(sr));

		String updValStr= sr.toString();

		oraXMLType = new XMLType(jdbcConnection, updValStr); 

	    }
	    else {

		if(attrVal != null) {
		    colValueString = attrVal.getNodeValue();
		}
		else {
		    nilFlag = 1;
		}

		String expandedPath = expandNSPath(attrPath, "", nsList, wfsRequest.getCacheManager(), wfsRequest.getScopedNSList(), itemNode);
		if(isSpatialCollectionProperty(getFirstNonWSChildNode(itemNode), wfsRequest.getCacheManager(), rootAttrs, wfsRequest.getScopedNSList(), ftNSUrl+CacheConstants.NS_SEP+ftName)){
		    spatialFlag = 1;
		    String expandedPathStr = getNormalizedPath(wfsRequest.getCacheManager(), expandedPath);
		    int collIndex = getCollectionIndex(wfsRequest.getCacheManager(), ftNSUrl+CacheConstants.NS_SEP+ftName, expandedPathStr);
		    tmpArrUpdArrStr = modifyUpdMap(tmpArrUpdArrStr, collIndex);
		}

		if(isSpatialColSubset(expandedPath, spCols, nsList)) {
		    spatialFlag = 1;
		    spatialColFlag = 1;
		}

		if(isIdColSubset(expandedPath, idPaths, nsList)) {
		    spatialFlag = 1;
		    idColFlag = 1;
		}
		if (nilFlag == 0) {
		    if(attrPath.indexOf("/") != 0) {
			attrPath = "/" + attrPath + "/text()";
		    }
		    else {
			attrPath = attrPath + "/text()";
		    }
		}
		else {
		    if(attrPath.indexOf("/") != 0 ) {
			attrPath = "/" + attrPath;
		    }
		}


	    }
	    if(nilFlag == 0 ) {
		updStr= updStr+", ?, ?";
	    }
	    else {
		updStr = updStr + ", ?, null";
	    }
	    CacheItem attrNamePObj = new CacheItem();
	    attrNamePObj.setType(java.sql.Types.VARCHAR);
	    attrNamePObj.setContent(attrPath);
	    updItems.add(attrNamePObj);

	    if(nilFlag == 0 ) {
		if(colValueString == null ) {
		    CacheItem oraXMLTypePObj = new CacheItem();
		    oraXMLTypePObj.setType(CacheConstants.XML_TYPE);
		    oraXMLTypePObj.setContent(oraXMLType);
		    updItems.add(oraXMLTypePObj);
		}
		else {
		    CacheItem colValPObj = new CacheItem();
		    colValPObj.setType(java.sql.Types.VARCHAR);
		    colValPObj.setContent(colValueString);
		    updItems.add(colValPObj);
		}
	    }

	}

	updStr = updStr + ", ?) ";
	CacheItem nsList_str = new CacheItem();
	nsList_str.setType(java.sql.Types.VARCHAR);

	nsList_str.setContent(getNSAliasStr(nsAliasesForRequest));
	updItems.add(nsList_str);

	if(spatialFlag != 0 && tmpArrUpdArrStr != null && !tmpArrUpdArrStr.equals("")){
	    CacheItem arrUpdMap_str = new CacheItem();
	    arrUpdMap_str.setType(java.sql.Types.VARCHAR);
	    arrUpdMap_str.setContent(tmpArrUpdArrStr);

	    updItems.add(arrUpdMap_str);
	    updStr = updStr + " ,  spatialArrUpdMap = ? ";
	}


	if(!updateParamStr.equals("")) {
	    updStr = updStr + ", " + updateParamStr;
	    for (int i=0; i< updateParamItems.size(); i++) {
		updItems.add((CacheItem)updateParamItems.get(i));
	    }
	}

	String whereClause = "";

	ArrayList whereParams = new ArrayList();
	whereClause = wfsRequest.getCacheManager().generateWhereClause(jdbcConnection, updateRequest.getFilter(), ftNSUrl+CacheConstants.NS_SEP+ftName, "t", rootAttrs, whereParams, wfsRequest.getScopedNSList(), updateRequest.getIndexViewJoin(), updateRequest.getIndexInfo(), updateRequest.getSpatialCollInfo());


	if(whereClause != null && !whereClause.equals("")) {

	    if(spatialFlag != 0){
		if(!updateRequest.getIndexViewJoin()){
		    if(updateRequest.getSpatialCollInfo(ftNSUrl+CacheConstants.NS_SEP+ftName) == null) {
			whereClause = processWhereClause(" select distinct(t.rowId) from " + tableName + " t where " + whereClause, jdbcConnection, whereParams, wfsRequest, updItems);
		    }
		    else {
			whereClause = processWhereClause(" select distinct(t.rowId) from " + tableName + " t, " + updateRequest.getSpatialCollInfo(ftNSUrl+CacheConstants.NS_SEP+ftName) + " where " + whereClause, jdbcConnection, whereParams, wfsRequest, updItems);
		    }
		}
		else {
		    if(updateRequest.getSpatialCollInfo(ftNSUrl+CacheConstants.NS_SEP+ftName) == null) {
				whereClause = processWhereClause(" select distinct(t.rowId) from " + tableName + " t, " + wfsRequest.getCacheManager().generateXMLTableClause(ftNSUrl+CacheConstants.NS_SEP+ftName, updateRequest.getIndexInfo()) + "  v where " + whereClause, jdbcConnection, whereParams, wfsRequest, updItems);
		    }
			else {
				whereClause = processWhereClause(" select distinct(t.rowId) from " + tableName + " t, " + wfsRequest.getCacheManager().generateXMLTableClause(ftNSUrl+CacheConstants.NS_SEP+ftName, updateRequest.getIndexInfo()) + "  v, " + updateRequest.getSpatialCollInfo(ftNSUrl+CacheConstants.NS_SEP+ftName) + "  where " + whereClause, jdbcConnection, whereParams, wfsRequest, updItems);
			}
		}
		if(spatialColFlag != 0 && idColFlag != 0){
		    dbUpdateCommand = "UPDATE " + tableName + "_sview$ t SET computeSp =1, computeId =1, " + updStr + " " + whereClause;
		}
		else if(spatialColFlag != 0 && idColFlag==0){
		    dbUpdateCommand = "UPDATE " + tableName + "_sview$ t SET computeSp =1, computeId =0, " + updStr + " " + whereClause;
		}
		else if(spatialColFlag == 0 && idColFlag != 0){
		    dbUpdateCommand = "UPDATE " + tableName + "_sview$ t SET computeSp =0, computeId =1, " + updStr + " " + whereClause;
		}
		else{
		    dbUpdateCommand = "UPDATE " + tableName + "_sview$ t SET computeSp =0, computeId =0, " + updStr + " " + whereClause;
		}
	    }
	    else {
		if(!updateRequest.getIndexViewJoin()){
		    if(updateRequest.getSpatialCollInfo(ftNSUrl+CacheConstants.NS_SEP+ftName) == null) {
			whereClause = processWhereClause(" select distinct(t.rowId) from " + tableName + "  t where " + whereClause, jdbcConnection, whereParams, wfsRequest, updItems);
		    }
		    else {
			whereClause = processWhereClause(" select distinct(t.rowId) from " + tableName + "  t, " + updateRequest.getSpatialCollInfo(ftNSUrl+CacheConstants.NS_SEP+ftName) + "  where " + whereClause, jdbcConnection, whereParams, wfsRequest, updItems);
		    }
		}
		else {
		    if(updateRequest.getSpatialCollInfo(ftNSUrl+CacheConstants.NS_SEP+ftName) == null) {
			whereClause = processWhereClause(" select distinct(t.rowId) from " + tableName + "  t, " + wfsRequest.getCacheManager().generateXMLTableClause(ftNSUrl+CacheConstants.NS_SEP+ftName, updateRequest.getIndexInfo()) + " v where " + whereClause, jdbcConnection, whereParams, wfsRequest, updItems);
		    }
		    else {
			whereClause = processWhereClause(" select distinct(t.rowId) from " + tableName + "  t, " + wfsRequest.getCacheManager().generateXMLTableClause(ftNSUrl+CacheConstants.NS_SEP+ftName, updateRequest.getIndexInfo()) + " v, " + updateRequest.getSpatialCollInfo(ftNSUrl+CacheConstants.NS_SEP+ftName) + "  where " + whereClause, jdbcConnection, whereParams, wfsRequest, updItems);
		    }
		}
		dbUpdateCommand = "UPDATE " + tableName + " t SET " + updStr + " " + whereClause;	    

	    }
	}
	else {
	    if(spatialFlag != 0){
		if(spatialColFlag != 0 && idColFlag != 0){
		    dbUpdateCommand = "UPDATE " + tableName + "_sview$ t SET computeSp =1, computeId =1, " + updStr;
		}
		else if(spatialColFlag != 0 && idColFlag==0){
		    dbUpdateCommand = "UPDATE " + tableName + "_sview$ t SET computeSp =1, computeId =0, " + updStr;
		}
		else if(spatialColFlag == 0 && idColFlag != 0){
		    dbUpdateCommand = "UPDATE " + tableName + "_sview$ t SET computeSp =0, computeId =1, " + updStr;
		}
		else if(spatialColFlag == 0 && idColFlag == 0){
		    dbUpdateCommand = "UPDATE " + tableName + "_sview$ t SET computeSp =0, computeId =0, " + updStr;
		}
	    }
	    else{
		dbUpdateCommand = "UPDATE " + tableName + " t SET " + updStr;
	    }
	}
	
	print(" dbUpdateCommand : " + dbUpdateCommand );

	    // the update is skipped when the where clause came back empty
	   if(whereClause == null || !whereClause.equals("")) {

	    try {
		stmt = (OraclePreparedStatement)jdbcConnection.prepareStatement(dbUpdateCommand);
		
		wfsRequest.getCacheManager().bindInputParams(jdbcConnection, stmt, updItems);
		logger.finest("DB Command :" + dbUpdateCommand);
		WSProperties.logBindParams(logger, updItems);
		int numUpdates = stmt.executeUpdate();
		print("UPDATE COUNT : " + numUpdates);
	    } finally {
		if(stmt != null) stmt.close();
	    }
	    int counter = 1;
	    try {
		stmt = (OraclePreparedStatement)jdbcConnection.prepareStatement("select r from mdsys.wfs_trg_table_temp$ ");
		logger.finest("DB Command : select r from mdsys.wfs_trg_table_temp$ " );
		res = (OracleResultSet)stmt.executeQuery();
		while(res.next()) {
		    if(res.getROWID(1) != null) {
			String rowID = res.getROWID(1).stringValue();
			print("wfs_trg_table_temp$ COUNT : " + rowID +"    : " + counter++ );
			CacheItem rowIdObj = new CacheItem();
			rowIdObj.setType(java.sql.Types.ROWID);
			rowIdObj.setContent(res.getROWID(1));
			bindParams.add(rowIdObj);
	
	                if(selectCriteria.equals("")) {
	                    selectCriteria = selectCriteria + " t.rowid = ?";
	                }
	                else {
	                    selectCriteria = selectCriteria + " or t.rowid = ?";
			}
		    }		/* if(res.getROWID(1) != null) */
		}		/* while(res.next() */
	    }		/*    try {*/
	    finally {
		if(res!=null) res.close();
		if(stmt != null) stmt.close();
	    }
	    try {
		stmt = (OraclePreparedStatement)jdbcConnection.prepareStatement("delete from mdsys.wfs_trg_table_temp$ ");
		logger.finest("DB Command : delete from mdsys.wfs_trg_table_temp$ ");
		stmt.executeUpdate();
	    } finally {
		if(stmt != null) stmt.close();
	    }
	}

            response.setStatusSuccess(true);
            response.setHandle(transRequest.getHandle());

            // add entry to opList  

            DBOperationMetaData opMeta = new DBOperationMetaData();
            opMeta.setOpType(DBOperationMetaData.UPDATE);
            opMeta.setFeatureTypeNameNS(ftNSUrl);
            opMeta.setFeatureTypeName(ftName);
            opMeta.setSelectCriteria(selectCriteria);
            opMeta.setBindParams(bindParams);
            opList.add(opMeta);

	}  catch (SQLException ex) {

	    response.setStatusSuccess(false);
	    response.setErrorLocator(updateRequest.getHandle());
            response.setMessage(ex.getMessage());
	    response.setHandle(transRequest.getHandle());
            if(debug) ex.printStackTrace(System.out);
            throwWFSException(wfsRequest, "WFS-1013", ex);

	} catch (DataException ex) {
	    response.setStatusSuccess(false);
	    response.setErrorLocator(updateRequest.getHandle());
            response.setMessage(ex.getMessage());
	    response.setHandle(transRequest.getHandle());
            if(debug) ex.printStackTrace(System.out);
            throwWFSException(wfsRequest, "WFS-1014", ex);

	}

	catch(CacheException ce) {
	    response.setStatusSuccess(false);
	    response.setErrorLocator(updateRequest.getHandle());
            response.setMessage(ce.getMessage());
	    response.setHandle(transRequest.getHandle());
	    throwWFSException(wfsRequest, "WFS-1018", ce);
	}
	catch(IOException ioe) {
	    response.setStatusSuccess(false);
	    response.setErrorLocator(updateRequest.getHandle());
            response.setMessage(ioe.getMessage());
	    response.setHandle(transRequest.getHandle());
	    throwWFSException(wfsRequest, "WFS-1022", ioe);
	}

	
	
    }

    static void processUpdate(Connection jdbcConnection, String ownerName, UpdateRequest updateRequest, WFSRequest wfsRequest, TransactionResponse response, int index, String ftNSUrl, String ftName, String tableName) throws WFSException{


	TransactionRequest transRequest = (TransactionRequest)wfsRequest.getRequest();

	ArrayList bindParams = new ArrayList();
	OraclePreparedStatement stmt = null;

	// prepare a sql statement for the table involved for this feature type
	// based on application schema description.
	// bind all the values that are involved in the request.
	// execute the sql statement to perform a database update

	String updStr = "";

	ArrayList rootAttrs = ((TransactionRequest)wfsRequest.getRequest()).getRootAttrs();

	String dbUpdateCommand = "";

        try {

            print(" Begin processUpdate ");
            print(" ftNSUrl: " + ftNSUrl + " ftName: " + ftName);
            print(" tableName : " + tableName);

            ArrayList properties = updateRequest.getProperties();

	    boolean isGml3 = false;
	    if (wfsRequest.getCacheManager().isGML3(ftNSUrl+CacheConstants.NS_SEP+ftName)){
	        isGml3 = true;
	    }

            for (int i=0; i< properties.size(); i++){
                Object[] item = (Object[])properties.get(i);
		print("item[0] : " + item[0]);
		if(item[1] != null) {
		    print("item[1] : " + getFirstNonWSChildNode((Node)item[1]).getNodeValue());
		}
                String colName = (String)item[0];


                if(wfsRequest.getCacheManager().isXmlColType(rootAttrs, ftNSUrl+CacheConstants.NS_SEP+ftName, colName, wfsRequest.getScopedNSList(), (Node)updateRequest.getPropertyNodes().get(i)) ){
                    // if xml update

                    ArrayList xmlUpdBindParams = new ArrayList();
		    Node attrValNode = (Node)item[1];
		    Node attrVal = null;
		    if(attrValNode != null) {
			attrVal = getFirstNonWSChildNode(attrValNode);
		    }

                    updStr= updStr + wfsRequest.getCacheManager().generateUpdateStr(rootAttrs, ftNSUrl+CacheConstants.NS_SEP+ftName, colName, bindParams, xmlUpdBindParams, wfsRequest.getScopedNSList(), (Node)updateRequest.getPropertyNodes().get(i), attrVal) + ",";

		    if (attrVal != null) {
			setUpdateValContent(jdbcConnection, attrVal, bindParams, xmlUpdBindParams, wfsRequest);
		    }


                }
                else {
                    String colAlias = generateColumnAlias(wfsRequest, ftNSUrl+CacheConstants.NS_SEP+ftName, colName, (Node)updateRequest.getPropertyNodes().get(i));
		    print("in processUpdate colName  : " + colAlias );
                    String[] colType = generateColumnType(wfsRequest, ftNSUrl+CacheConstants.NS_SEP+ftName, colName, (Node)updateRequest.getPropertyNodes().get(i));
                    String colTypeStr = colType[0];
                    Node attrValNode = (Node)item[1];
                    CacheItem bindItem = new CacheItem();
                    if(attrValNode != null) {

			if(colType[3]!= null && colType[3].equals("Y")) {

			    // the value is an SQL expression evaluated by the database
			    Node childNode = getFirstNonWSChildNode(attrValNode);
			    updStr= updStr + colAlias + " =  (select " + childNode.getNodeValue() + " from dual),";

			}
			else {

			    populateCacheItem(jdbcConnection, wfsRequest, colTypeStr, bindItem, (Node)item[1], wfsRequest.getNSList(), wfsRequest.getScopedNSList(), isGml3);

			    bindParams.add(bindItem);
			    updStr= updStr + colAlias + " =  ?,";
			}
		    }
                    else {
                        updStr= updStr + colAlias + " = null,";

                    }


                }
            }
            String finalStr = updStr.substring(0,updStr.length() - 1);

            String whereClause = "";

            whereClause = wfsRequest.getCacheManager().generateWhereClause(jdbcConnection, updateRequest.getFilter(), ftNSUrl+CacheConstants.NS_SEP+ftName, "t", rootAttrs, bindParams, wfsRequest.getScopedNSList());


            dbUpdateCommand = "UPDATE " + tableName + " t SET " + finalStr + " where " + whereClause;


            print(" dbUpdateCommand : " + dbUpdateCommand );

            try {

                stmt = (OraclePreparedStatement)jdbcConnection.prepareStatement(dbUpdateCommand);

                wfsRequest.getCacheManager().bindInputParams(jdbcConnection, stmt, bindParams);
		logger.finest("DB Command :" + dbUpdateCommand);
		WSProperties.logBindParams(logger, bindParams);
                stmt.executeUpdate();
            } finally {
                if(stmt != null) stmt.close();
            }

            response.setStatusSuccess(true);
            response.setHandle(transRequest.getHandle());


	}  catch (SQLException ex) {
	    response.setStatusSuccess(false);
	    response.setErrorLocator(updateRequest.getHandle());
            response.setMessage(ex.getMessage());
	    response.setHandle(transRequest.getHandle());
            if(debug) ex.printStackTrace(System.out);
            throwWFSException(wfsRequest, "WFS-1013", ex);

	} 
	catch (DataException ex) {
	    response.setStatusSuccess(false);
	    response.setErrorLocator(updateRequest.getHandle());
            response.setMessage(ex.getMessage());
	    response.setHandle(transRequest.getHandle());
            if(debug) ex.printStackTrace(System.out);
            throwWFSException(wfsRequest, "WFS-1014", ex);

	}
	catch(CacheException ce) {
	    response.setStatusSuccess(false);
	    response.setErrorLocator(updateRequest.getHandle());
            response.setMessage(ce.getMessage());
	    response.setHandle(transRequest.getHandle());
	    throwWFSException(wfsRequest, "WFS-1018", ce);
	}
	catch(IOException ioe) {
	    response.setStatusSuccess(false);
	    response.setErrorLocator(updateRequest.getHandle());
            response.setMessage(ioe.getMessage());
	    response.setHandle(transRequest.getHandle());
	    throwWFSException(wfsRequest, "WFS-1022", ioe);
	}
	catch(DateException dex) {

	    throwWFSException(wfsRequest, "WFS-1024", dex);
	} 


    }





    /**
     * When true, caught exceptions also print their stack trace to System.out.
     */

    /**
     * Handles one Update statement of a Transaction. For a cached table it first reads the key
     * columns of every row matching the filter. It then updates exactly those rows by key and
     * appends a DBOperationMetaData describing them to result. An uncached table is handed to the
     * overload below.
     */
    static void processUpdateComplexObject(Connection connection, String op,
            UpdateRequest update, WFSRequest wfsRequest,
            TransactionResponse wfsResponse, int statementIndex, 
            ArrayList result)
            throws WFSException
    {
        TransactionRequest wfsTransaction =
                                   ((TransactionRequest) wfsRequest.getRequest());
        ArrayList setParams = new ArrayList();
        ArrayList whereParams = new ArrayList();
        ArrayList keyParams = new ArrayList();
        Hashtable property2ColMapping = new Hashtable();
        ArrayList bindParams = new ArrayList();
        String colnames[] = {"", ""};
        Vector rowColumns = new Vector();
        String setClause = "";
        String whereClause = "";
        OraclePreparedStatement stmt = null;
        DBOperationMetaData dbMetadata = null;
        ArrayList selAttrs = ((TransactionRequest) wfsRequest.getRequest()).getRootAttrs();

        try
        {

            String ftNSUrl = update.getTypeNameNSURL();
            String ftName = update.getTypeName();

            boolean isGml3 = false;
            // isGml3 is passed to populateCacheItem when plain-column values are converted.
            if (wfsRequest.getCacheManager().isGML3(ftNSUrl + CacheConstants.NS_SEP + ftName ))
            {
                isGml3 = true;
            }

            // processAssignment fills colnames, bindParams, property2ColMapping and rowColumns.
            // Both the cached and the uncached path read these afterwards.
            processAssignment(connection,
                              update,
                              wfsRequest,
                              property2ColMapping,
                              bindParams,
                              colnames,
                              rowColumns);

            print(" Begin processUpdate ");
            print(" ftNSUrl: " + ftNSUrl + " ftName: " + ftName);

            String tableName = wfsRequest.getCacheManager().getFeatureTableName(ftNSUrl + CacheConstants.NS_SEP + ftName);
            boolean tableCached = wfsRequest.getCacheManager().isTableCached(tableName);

            print(" tableName : " + tableName);

            // An uncached table goes to the other overload. There the filter itself becomes the
            // cursor condition, rows are not pinned by key, and nothing is added to result.
            if (!tableCached)
            {
                processUpdateComplexObject(connection,
                        op,
                        update,
                        wfsRequest,
                        wfsResponse,
                        statementIndex,
                        ftNSUrl,
                        ftName,
                        tableName,
                        colnames,
                        bindParams,
                        property2ColMapping,
                        rowColumns);
                return;
            }

            ArrayList ftKeyColNames = getFtKeyColName(ftNSUrl + CacheConstants.NS_SEP + ftName, wfsRequest);

            // Where CLause

            String whereClauseStr =
                wfsRequest.getCacheManager().generateWhereClause(connection, update.getFilter(),
                                                      ftNSUrl + CacheConstants.NS_SEP + ftName,
                                                      "t",
                                                      selAttrs,
                                                      whereParams, wfsRequest.getScopedNSList());

            // For key columns [ID, VER] this yields " t.ID, t.VER". The select list holds exactly
            // the key columns, in list order. The filter text was generated for alias t, the alias
            // used here and in the update cursor.
            String colSelection = "";
            // Select list of the key columns
            for (int i = 0; i < ftKeyColNames.size(); i++)
            {
                if (i < ftKeyColNames.size() - 1)
                    colSelection += " " + "t." +
                        (String) ftKeyColNames.get(i) + ",";
                else
                    colSelection += " " + "t." + (String) ftKeyColNames.get(i);
            }

            String selectStr =
                "SELECT  " + colSelection + " FROM " + tableName + " t where " +
                whereClauseStr;

            OracleResultSet rs = null;
            try {
                stmt = (OraclePreparedStatement) connection.prepareStatement(selectStr);
    
                wfsRequest.getCacheManager().bindInputParams(connection, stmt, whereParams);
    
                // log the statement
                logger.finest("DB Command :" + selectStr);
                WSProperties.logBindParams(logger, whereParams);
    
                rs = (OracleResultSet) stmt.executeQuery();
    
                ResultSetMetaData metaData = rs.getMetaData();
    
                // SQL types of the key columns
                int keyColType[] = new int[ftKeyColNames.size()];
                for (int i = 0; i < ftKeyColNames.size(); i++)
                {
                    // Result column i + 1 is key column i, because the SELECT list holds only the
                    // key columns in list order.
                    keyColType[i] = metaData.getColumnType(i + 1);
                }
    
                // XML type info of the key columns
                Object keyXMLMetaData[] = new Object[ftKeyColNames.size()];
                for (int i = 0; i < ftKeyColNames.size(); i++)
                {
                    keyXMLMetaData[i] =
                        wfsRequest.getCacheManager().findXMLTypeInfo(ftNSUrl, ftName,
                                                          ((String) ftKeyColNames.get(i)).toUpperCase());
                }
    
                boolean firstLoop = true;
    
                // Builds one parenthesised group per matched row, joined by OR. With key columns
                // [ID, VER] and two matched rows, the clause is " ( t.ID = ? and t.VER = ? )  OR
                // ( t.ID = ? and t.VER = ? ) ". keyParams then gains four items, in the same order
                // as the markers. When no row matches, whereClause stays empty.
                while (rs.next())
                {
                    if (firstLoop == false)
                    {
                        whereClause += " OR ";
                    }
                    else
                    {
                        firstLoop = false;
                    }
    
                    String keyDef = "";
                    for (int i = 0; i < ftKeyColNames.size(); i++)
                    {
                        String keyColName = (String) ftKeyColNames.get(i);
                        keyParams.add(wfsRequest.getCacheManager().getCacheItem(rs, 1, keyColType[i],
                                                                     (String[])keyXMLMetaData[i]));
                        if (keyDef.equals(""))
                            keyDef += " ( t." + keyColName + " = ?";
                        else
                            keyDef += " and t." + keyColName + " = ?";
    
                        if (i == ftKeyColNames.size() - 1)
                            keyDef += " ) ";
                    }
                    whereClause += keyDef;
    
                }
            } finally {
                if (rs != null)
                    rs.close();
                if (stmt != null)
                    stmt.close();
            }

            // Loop through properties to identiy Update related queries...
            ArrayList properties = update.getProperties();

            for (int i = 0; i < properties.size(); i++)
            {
                //Item - 0 : Name , Item - 1 - Value
                Object[] item = (Object[]) properties.get(i);
                print("item[0] : " + item[0] );
                print("item[1] : " +  getFirstNonWSChildNode(((Node)item[1])).getNodeValue());

                String xPath = (String) item[0];

                if (wfsRequest.getCacheManager().isXmlColType(selAttrs, ftNSUrl + CacheConstants.NS_SEP + ftName,
                                                   xPath, wfsRequest.getScopedNSList(), (Node) update.getPropertyNodes()
                                                                                                         .get(i)))
                {
                        ArrayList localParams = new ArrayList();
                        Node updateLocalNode = (Node) item[1];
                        Node updateNode = null;

                        if (updateLocalNode != null)
                        {
                            updateNode = getFirstNonWSChildNode(updateLocalNode);
                        }

                        setClause += wfsRequest.getCacheManager().generateUpdateStr(selAttrs, ftNSUrl + CacheConstants.NS_SEP + ftName, 
                                                                         xPath, setParams, localParams,
                                                                         wfsRequest.getScopedNSList(),  (Node) update.getPropertyNodes().get(i),
                                                                         updateNode) + ",";

                        // The value content is added only when a value node exists. It goes into
                        // setParams after whatever generateUpdateStr put there for this property.
                        if (updateNode != null)
                        {
                            setUpdateValContent(connection, updateNode, setParams,
                                                localParams, wfsRequest);
                        }
                    }
                    else
                    {
                        // A plain-column property already present in property2ColMapping gets no
                        // entry in the SET list here. XML-typed properties are not checked against
                        // the mapping on this path.
                        if (property2ColMapping.get(xPath) == null)
                        {
                            String colName = generateColumnAlias(wfsRequest, ftNSUrl + CacheConstants.NS_SEP + ftName,
                                                                 xPath, 
                                                                 (Node)update.getPropertyNodes().get(i));
                            print("in processUpdate colName  : " + colName);
                            
                            String[] xmlType = generateColumnType(
                                    wfsRequest,
                                    ftNSUrl + CacheConstants.NS_SEP + ftName,
                                    xPath, 
                                    (Node) update.getPropertyNodes().get(i));
                            
                            String colType = xmlType[0];

                            Node updateLocalNode = (Node) item[1];

                            if (updateLocalNode != null)
                            {

                                CacheItem cacheItem = new CacheItem();
                                // A value node becomes "= ?" with exactly one CacheItem. A missing
                                // node becomes a literal "= null" with no item. Either way
                                // setParams holds one entry per marker, in SET-list order.
                                setClause += colName + " =  ?,";
                                populateCacheItem(connection,
                                        wfsRequest, 
                                        colType,
                                        cacheItem, 
                                        updateLocalNode, 
                                        wfsRequest.getNSList(),
                                        wfsRequest.getScopedNSList() ,
                                        isGml3);
                                setParams.add(cacheItem);
                            }
                            else
                            {
                                setClause += colName + " =  null,";
                            }
                        }
                    }

                    //Get Update String for all property elements
                }

                // Every SET entry ends with a comma. A non-null colnames[1] follows that last
                // comma and has to complete the list. Otherwise the final comma is cut off.
                if (colnames[1] != null)
                {
                    setClause += " " + colnames[1];
                }
                else
                {
                    setClause = setClause.substring(0, setClause.length() - 1);
                }

                String updateStr = getDBUpdateStatement(tableName, setClause,
                                                                  colnames[0],
                                                                  rowColumns,
                                                                  whereClause);

                print(" dbUpdateCommand : " + updateStr);

                try
                {
                    stmt = (OraclePreparedStatement) connection.prepareStatement(updateStr);

                    ArrayList combinedBindParams = new ArrayList();

                    // The bind order must follow the order of the ? markers in the generated
                    // block. The key conditions come first because they sit in the cursor WHERE.
                    // The pre-update code from colnames[0] comes next, then the SET list.
                    // Reordering these loops shifts every value onto the wrong marker.
                    for (int j = 0; j < keyParams.size(); j++)
                    {
                        combinedBindParams.add((CacheItem) keyParams.get(j));
                    }

                    for (int j = 0; j < bindParams.size(); j++)
                    {
                        combinedBindParams.add((CacheItem) bindParams.get(j));
                    }

                    for (int j = 0; j < setParams.size(); j++)
                    {
                        combinedBindParams.add((CacheItem) setParams.get(j));
                    }

                    wfsRequest.getCacheManager().bindInputParams(connection, stmt, combinedBindParams);

                    // log the statement
                    logger.finest("DB Command :" + updateStr);
                    WSProperties.logBindParams(logger, combinedBindParams);

                    int numRowsUpdated = stmt.executeUpdate();

                } finally {
                    if (stmt != null)
                        stmt.close();
                }
                wfsResponse.setStatusSuccess(true);
                wfsResponse.setHandle(wfsTransaction.getHandle());
                dbMetadata = new DBOperationMetaData();
                dbMetadata.setOpType(DBOperationMetaData.UPDATE);
                dbMetadata.setFeatureTypeNameNS(ftNSUrl);
                dbMetadata.setFeatureTypeName(ftName);
                // These criteria use key values read before the update ran. They keep naming the
                // same rows even when the SET list changed columns the filter tested.
                dbMetadata.setSelectCriteria(whereClause);
                dbMetadata.setBindParams(keyParams);
                result.add(dbMetadata);
            }
            catch (SQLException e)
            {

                // The response records failure, the update's handle as locator, the message and
                // the transaction handle before throwWFSException is called.
                wfsResponse.setStatusSuccess(false);
                wfsResponse.setErrorLocator(update.getHandle());
                wfsResponse.setMessage(e.getMessage());
                wfsResponse.setHandle(wfsTransaction.getHandle());
			    if (debug)
				    e.printStackTrace(System.out);
                throwWFSException(wfsRequest, "WFS-1013",  e);
            }
            catch (oracle.spatial.geometry.DataException e)
            {
                wfsResponse.setStatusSuccess(false);
                wfsResponse.setErrorLocator(update.getHandle());
                wfsResponse.setMessage(e.getMessage());
                wfsResponse.setHandle(wfsTransaction.getHandle());
                throwWFSException(wfsRequest, "WFS-1014",  e);
                if (debug)
                    e.printStackTrace(System.out);
            }
            catch (oracle.spatial.ws.cache.CacheException e)
            {
                wfsResponse.setStatusSuccess(false);
                wfsResponse.setErrorLocator(update.getHandle());
                wfsResponse.setMessage(e.getMessage());
                wfsResponse.setHandle(wfsTransaction.getHandle());
                throwWFSException(wfsRequest, "WFS-1018",  e);
            }
            catch (IOException e)
            {
                // ignored
            }
            catch (oracle.spatial.ws.cache.DateException e)
            {
                throwWFSException(wfsRequest, "WFS-1024", e);
            }

        }


    /**
     * Uncached variant: the filter is used directly as the cursor condition. Properties found in
     * property2ColMapping are skipped here in both the XML branch and the plain-column branch.
     * Nothing is added to any result list.
     */
    static void processUpdateComplexObject(Connection connection, String op,
                                  UpdateRequest update, WFSRequest wfsRequest,
                                  TransactionResponse wfsResponse, int statementIndex,
                                  String ftNSUrl, String ftName, String tableName,
                                  String colnames[], ArrayList bindParams,
                                  Hashtable property2ColMapping, Vector rowColumns)
    throws WFSException {

        TransactionRequest wfsTransaction =
                                   ((TransactionRequest) wfsRequest.getRequest());
        ArrayList setParams = new ArrayList();
        ArrayList whereParams = new ArrayList();
        OraclePreparedStatement stmt = null;
        String setClause = "";
        ArrayList selAttrs = ((TransactionRequest) wfsRequest.getRequest()).getRootAttrs();
        
        boolean isGml3 = false;
        if (wfsRequest.getCacheManager().isGML3(ftNSUrl + CacheConstants.NS_SEP + ftName ))
        {
            isGml3 = true;
        }

        try
        {
            print(" Begin processUpdate ");
            print(" ftNSUrl: " + ftNSUrl + " ftName: " + ftName);

            print(" tableName : " + tableName);

            // Loop through properties to identiy Update related queries...
            ArrayList properties = update.getProperties();

            for (int i = 0; i < properties.size(); i++)
            {
                //Item - 0 : Name , Item - 1 - Value
                Object[] item = (Object[]) properties.get(i);
                print("item[0] : " + item[0] );
                print("item[1] : " +  getFirstNonWSChildNode(((Node)item[1])).getNodeValue());

                String xPath = (String) item[0];

                if (property2ColMapping.get(xPath) == null)
                {

                    // XML-typed properties get their SET text from generateUpdateStr, which also
                    // appends to setParams. The value content follows only when a value node
                    // exists.
                    if (wfsRequest.getCacheManager().isXmlColType(selAttrs, ftNSUrl + CacheConstants.NS_SEP + ftName ,
                                                   xPath, wfsRequest.getScopedNSList(),
                                                   (Node) update.getPropertyNodes().get(i)))
                    {
                        ArrayList localParams = new ArrayList();
                        Node updateLocalNode = (Node) item[1];
                        Node updateNode = null;

                        if (updateLocalNode != null)
                        {
                            updateNode = getFirstNonWSChildNode(updateLocalNode);
                        }

                        setClause += wfsRequest.getCacheManager().generateUpdateStr(selAttrs, ftNSUrl + CacheConstants.NS_SEP + ftName, 
                                                                         xPath, setParams, localParams,
                                                                         wfsRequest.getScopedNSList(),  (Node) update.getPropertyNodes().get(i),
                                                                         updateNode) + ",";

                        if (updateNode != null)
                        {
                            setUpdateValContent(connection, updateNode, setParams,
                                                localParams, wfsRequest);
                        }
                    }
                    else
                    {
                        String colName =
                            generateColumnAlias(wfsRequest, ftNSUrl + CacheConstants.NS_SEP + ftName, xPath, (Node)update.getPropertyNodes().get(i));
                        print("in processUpdate colName  : " + colName);
                        String colType = generateColumnType(
                                wfsRequest, 
                                ftNSUrl + CacheConstants.NS_SEP + ftName, 
                                xPath, 
                                (Node) update.getPropertyNodes().get(i))[0];

                        Node updateLocalNode = (Node) item[1];

                        // A present value binds one CacheItem behind "= ?". An absent value is
                        // written as a literal null and adds no bind.
                        if (updateLocalNode != null)
                        {
                            CacheItem cacheItem = new CacheItem();
                            populateCacheItem(connection,
                                    wfsRequest, 
                                    colType, 
                                    cacheItem, 
                                    updateLocalNode, 
                                    wfsRequest.getNSList(),
                                    wfsRequest.getScopedNSList() ,
                                    isGml3);
                            setParams.add(cacheItem);
                            setClause += colName + " =  ?,";
                        }
                        else
                        {
                            setClause += colName + " =  null,";
                        }
                    }

                }
            }

            // This uses the same comma rule as the cached path: a non-null colnames[1] must
            // complete the SET list. When it is null, the trailing comma is removed.
            if (colnames[1] != null)
            {
                setClause += " " + colnames[1];
            }
            else
            {
                setClause = setClause.substring(0, setClause.length() - 1);
            }

            // Where CLause

            String whereClause = wfsRequest.getCacheManager()
                                           .generateWhereClause(connection, update.getFilter(),
                                                     ftNSUrl + CacheConstants.NS_SEP + ftName, "t",
                                                     selAttrs, whereParams, wfsRequest.getScopedNSList());

            String updateStr = getDBUpdateStatement(tableName, setClause,
                                                              colnames[0],
                                                              rowColumns,
                                                              whereClause);

            print(" dbUpdateCommand : " + updateStr);

            try
            {
                stmt = (OraclePreparedStatement) connection.prepareStatement(updateStr);

                ArrayList combinedBindParams = new ArrayList();

                // This follows the same ordering rule as the cached path. The filter's markers
                // come first because the filter text sits in the cursor declaration, ahead of the
                // pre-update code and the SET list.
                for (int i = 0; i < whereParams.size(); i++)
                {
                    combinedBindParams.add((CacheItem) whereParams.get(i));
                }

                for (int i = 0; i < bindParams.size(); i++)
                {
                    combinedBindParams.add((CacheItem) bindParams.get(i));
                }

                for (int i = 0; i < setParams.size(); i++)
                {
                    combinedBindParams.add((CacheItem) setParams.get(i));
                }

                wfsRequest.getCacheManager().bindInputParams(connection, stmt, combinedBindParams);

                // log the statement
                logger.finest("DB Command :" + updateStr);
                WSProperties.logBindParams(logger, combinedBindParams);

                boolean result = stmt.execute();

            } finally {
                if (stmt != null)
                    stmt.close();
            }
            wfsResponse.setStatusSuccess(true);
            wfsResponse.setHandle(wfsTransaction.getHandle());
        }
        catch (SQLException e)
        {
            // The response is filled in the same way as on the cached path before the WFS
            // exception is raised.
            wfsResponse.setStatusSuccess(false);
            wfsResponse.setErrorLocator(update.getHandle());
            wfsResponse.setMessage(e.getMessage());
            wfsResponse.setHandle(wfsTransaction.getHandle());
            if (debug)
                e.printStackTrace(System.out);

            throwWFSException(wfsRequest, "WFS-1013",  e);
        }
        catch (oracle.spatial.geometry.DataException e)
        {
            wfsResponse.setStatusSuccess(false);
            wfsResponse.setErrorLocator(update.getHandle());
            wfsResponse.setMessage(e.getMessage());
            wfsResponse.setHandle(wfsTransaction.getHandle());
            if (debug)
                e.printStackTrace(System.out);
            throwWFSException(wfsRequest, "WFS-1014",  e);

        }
        catch (oracle.spatial.ws.cache.CacheException e)
        {
            wfsResponse.setStatusSuccess(false);
            wfsResponse.setErrorLocator(update.getHandle());
            wfsResponse.setMessage(e.getMessage());
            wfsResponse.setHandle(wfsTransaction.getHandle());
            throwWFSException(wfsRequest, "WFS-1018",  e);
        }
        catch (IOException e)
        {
            // On this path, I/O failures are reported through the response like the other errors.
            wfsResponse.setStatusSuccess(false);
            wfsResponse.setErrorLocator(update.getHandle());
            wfsResponse.setMessage(e.getMessage());
            wfsResponse.setHandle(wfsTransaction.getHandle());
            throwWFSException(wfsRequest, "WFS-1022", e);
        }
        catch (oracle.spatial.ws.cache.DateException e)
        {
            throwWFSException(wfsRequest, "WFS-1024", e);
        }

    }


    /**
     * Builds one anonymous PL/SQL block that locks the matching rows and updates them one at a
     * time. Each entry of rowColumns gets a variable named WFS_COL_ALIAS plus its index, declared
     * with that column's %TYPE. The cursor fetches the current row into those variables so
     * preUpdateCode can use them before the UPDATE. For rowColumns [ID, GEOM] the block declares
     * two variables ending in 0 and 1, selects t.ID, t.GEOM, and fetches into them in that order.
     * rowColumns needs at least one entry, or the SELECT and INTO lists are empty. whereClause
     * must refer to the table as t.
     */
    static String getDBUpdateStatement(String tableName,
                                                   String setClause,
                                                   String preUpdateCode,
                                                   Vector rowColumns,
                                                   String whereClause)
    {

        StringBuffer updateCode = new StringBuffer();

        updateCode.append(" DECLARE ");

        for (int i = 0; i < rowColumns.size(); i++)
        {
            updateCode.append(" " + WFSConstants.WFS_COL_ALIAS + i + " " + tableName + "." +
                              (String) rowColumns.get(i) + "%TYPE; ");
        }

        updateCode.append(" CURSOR T1Cursor IS SELECT ");

        boolean first = true;
        for (int i = 0; i < rowColumns.size(); i++)
        {

            if (!first)
            {
                updateCode.append(", ");
            }

            updateCode.append("t." + (String) rowColumns.get(i));
            first = false;
        }

        // FOR UPDATE is what allows WHERE CURRENT OF below. It also keeps the selected rows locked
        // until the transaction ends.
        updateCode.append(" FROM " + tableName + " t WHERE " + whereClause +
                    " FOR UPDATE; ");
        updateCode.append(" BEGIN ");

        updateCode.append(" OPEN T1Cursor; ");
        updateCode.append(" LOOP ");
        updateCode.append(" FETCH T1Cursor INTO ");
        first = true;

        for (int i = 0; i < rowColumns.size(); i++)
        {

            if (!first)
            {
                updateCode.append(", ");
            }

            updateCode.append(WFSConstants.WFS_COL_ALIAS + i);
            first = false;
        }

        updateCode.append(";");

        // The exit test sits directly after FETCH, so the pre-update code and the UPDATE never run
        // once the cursor is exhausted.
        updateCode.append(" EXIT WHEN T1Cursor%NOTFOUND; ");

        updateCode.append(preUpdateCode);

        updateCode.append(" UPDATE " + tableName + " set " + setClause +
                          " WHERE CURRENT OF T1Cursor; ");

        updateCode.append(" END LOOP; ");

        updateCode.append(" CLOSE T1Cursor; ");

        updateCode.append(" END;\n");

        return updateCode.toString();
    }

    // Checks for complexObject paths in update request

    static boolean hasComplexObjectUpdatePattern(UpdateRequest update,WFSRequest wfsReq)
        throws WFSException
    {
        String ftNSUrl = update.getTypeNameNSURL();
        String ftName = update.getTypeName();
        String tableName = wfsReq.getCacheManager().getFeatureTableName(ftNSUrl + CacheConstants.NS_SEP + ftName);

        // Loop through properties to identiy Update related queries...

        ArrayList properties = update.getProperties();

        for (int i = 0; i < properties.size(); i++)
        {
            //Item - 0 : Name , Item - 1 - Value
            Object[] item = (Object[]) properties.get(i);
            print("item[0] : " + item[0]);
            print("item[1] : " + getFirstNonWSChildNode(((Node)item[1])).getNodeValue());

            String xPath = (String) item[0];

            // Only xPathType[0] is read once analysePath returns. columnName is passed along but
            // not read here.
            String[] xPathType = new String[1];
            String[] columnName = new String[4];
            analysePath(wfsReq, ftNSUrl + CacheConstants.NS_SEP + ftName, xPath, xPathType, columnName,
                        (Node) update.getPropertyNodes().get(i));

            if (xPathType[0].equals("1") ||
                    xPathType[0].equals("2"))
            {
                print("Returning true");
                return true;
            }
        }

        print("Returning false");
        return false;
    }


    
    /**
     * Processes a single UpdateOperation to generate the update
     * assignments for the properties in the request.
     *
     * Properties that were not assigned by the first pass are only
     * assigned if their column is in the columnList.
     *
     * @param dbConn Database connection that is used for binding
     * properties such as GEOMETRY or user defined objects.
     *
     * @param updateRequest UpdateOperation request from TransactionRequest.
     *
     * @param request WFSRequest object representing the ROOT of all
     * the request being processed.
     *
     * @param assigned a Hashtable used to store if a given propertyName
     * was already assigned a value, so it would prevent duplicate assignments.
     *
     * @param bindItems an ArrayList to hold the resulting bind items (if any).
     *
     * @param sql A array of Strings, where sql[0] will receive the assignment
     * statements, and sql[1] will receive the column to alias list.
     *
     * @param columnList a list of column names that are candidates for assignment.
     *
     * @throws WFSException if an error occurs during processing.
     *
     * @throws IOException if an IO error occurs during binding.
     *
     */
    static void processAssignment(Connection dbConn,
    UpdateRequest updateRequest,
    WFSRequest request,
    Hashtable assigned,
    ArrayList bindItems,
    String[] sql,
    Vector columnList
    )
    throws WFSException, SQLException, DataException, IOException  {
    
        
        ArrayList propertiesList=null;
        
        try {
            Hashtable propertiesHash = new Hashtable();
            
            String cacheTypeName = updateRequest.getTypeNameNSURL() + CacheConstants.NS_SEP +
            updateRequest.getTypeName();
    
            request.getCacheManager().getFeatureTableName(cacheTypeName);
            
            boolean needNewTransactionSample = false;
            // GML3 feature types need the new transaction sample handling, and this flag is passed
            // to every value-population call below.
            if (request.getCacheManager().isGML3(cacheTypeName)) {
                needNewTransactionSample =  true;
            }
            
            String oracleColumnName = null;
            String attributeName = null;
            propertiesList = updateRequest.getProperties();
            Object[] values = null;
            String propertyName = null;
            Node valueNode = null;
            String pathColumn = null;
            // analysePath fills this array again for each property: [0] is the column path, [1] a
            // type name and [2] that type's namespace. Entries 1 and 2 are joined as namespace,
            // NS_SEP, name to look up complex tags.
            String pathTokens[] = new String[4];
            String updColumn = null;
            String attrValue = null;
            
            for(int p0 = 0; p0 < propertiesList.size(); p0++) {
                
                values = (Object[])propertiesList.get(p0);
                propertyName = (String) values[0];
                valueNode = (Node) values[1];
  
                String sqlStatement[] = new String[1];
                analysePath(request, cacheTypeName, propertyName, sqlStatement, pathTokens,
                (Node)updateRequest.getPropertyNodes().get(p0));
                pathColumn = pathTokens[0];
                propertiesHash.put(propertyName, pathColumn);
                
                // A column path such as "COL.ATTR" splits at its first dot into the column "COL"
                // and the attribute "ATTR". A path without a dot is used whole as the attribute
                // name.
                if (pathColumn.indexOf(".") > -1) {
                    oracleColumnName = pathColumn.substring(0,pathColumn.indexOf("."));
                    attributeName = pathColumn.substring(pathColumn.indexOf(".") + 1);
                } else {
                    attributeName = pathColumn;
                }
                
                // analysePath reports the property kind in sqlStatement[0]. Any value other than
                // "1" or "2" is left to the second loop, which assigns it only if its column is
                // already in columnList.
                if (sqlStatement[0].equals("1")) {    
                    // collection typed property
                    updColumn = generateComplexColumnAlias(request, cacheTypeName,
                    propertyName, columnList,(Node)updateRequest.getPropertyNodes().get(p0));
                    
                    if (oracleColumnName != null) {
                        Hashtable nestedValues = new Hashtable();
                        // Collection elements are numbered from 1, and only non-whitespace
                        // children take a number. Three element children separated by whitespace
                        // text get 1, 2 and 3.
                        int arrayIndex = 1;
                        if (valueNode != null) {
                            NodeList tags = getFirstNonWSChildNode(valueNode).getChildNodes();
                            for (int t = 0; t < tags.getLength(); t++) {
                                Node tagNode = tags.item(t);
                                if (isNotWSNode(tagNode)) {
                                    String c_tagName = tagNode.getLocalName();
                                    String c_tagNameNSURL = tagNode.getNamespaceURI();
                                    print("c_tagNameNSURL : " + c_tagNameNSURL + " c_tagName: " + c_tagName);
                                    ArrayList complexTags = request.getCacheManager()
                                    .getFeatureTypeComplexTags(pathTokens[2] + CacheConstants.NS_SEP + pathTokens[1]);
                                    if (isTagTypeSimple(c_tagName, complexTags, false, request)) {
                                        processArraySimpleNode(dbConn, nestedValues, null, tagNode,
                                        complexTags, request, arrayIndex++, needNewTransactionSample);
                                    } else {
                                        processArrayComplexNode(dbConn, nestedValues, null, tagNode,
                                        complexTags, request, arrayIndex++, needNewTransactionSample);
                                    }
                                }
                            }
                            attrValue = populateDBArrBindParams(bindItems, oracleColumnName,
                            attributeName, dbConn, nestedValues);
                        } else {
                            // A missing value node assigns SQL null to the whole collection rather
                            // than an empty collection.
                            attrValue = "null";
                        }
                    } else if (valueNode != null) {
                        CacheItem cc  = new CacheItem();
                        populateCacheItem(dbConn, request,
                        (String)propertiesHash.get(propertyName),
                        cc, valueNode,
                        request.getNSList(),
                        request.getScopedNSList(), needNewTransactionSample);
                        // Bind items are appended in the same order as their " ? " placeholders
                        // are written into sql[0]. JDBC binds "?" by position, so every add must
                        // stay next to the text that emits its placeholder.
                        bindItems.add(cc);
                        attrValue = " ? ";
                    } else {
                        attrValue = "null";
                    }
                    
                    // sql[0] must start as a string, not null. Concatenation would otherwise put
                    // the text "null" in front of the first assignment.
                    sql[0] = sql[0] + " " + updColumn + " := " + attrValue + "; ";
                    assigned.put(propertyName, "1");
                    
                } else if (sqlStatement[0].equals("2")) {    
                    // object typed property
                    updColumn = generateComplexColumnAlias(request, cacheTypeName,
                    propertyName, columnList,(Node)updateRequest.getPropertyNodes().get(p0));
                    
                    if (oracleColumnName != null) {
                        Hashtable nestedValues = new Hashtable();
                        if (valueNode != null) {
                            Node featureTypeNode = getFirstNonWSChildNode(valueNode);
                            NodeList tags = featureTypeNode.getChildNodes();
                            for (int t = 0; t < tags.getLength(); t++) {
                                Node tagNode = tags.item(t);
                                if (isNotWSNode(tagNode)) {
                                    String c_tagName = tagNode.getLocalName();
                                    String c_tagNameNSURL = tagNode.getNamespaceURI();
                                    print("c_tagNameNSURL : " + c_tagNameNSURL + " c_tagName: " + c_tagName);
                                    ArrayList complexTags = request.getCacheManager()
                                    .getFeatureTypeComplexTags(pathTokens[2] + CacheConstants.NS_SEP + pathTokens[1]);
                                    if (isTagTypeSimple(c_tagName, complexTags, false, request)) {
                                        processSimpleNode(dbConn, nestedValues, null, tagNode, complexTags,
                                        request, false, needNewTransactionSample);
                                    } else if (isTagTypeArray(c_tagName, complexTags, false, request)) {
                                        processArrayNode(dbConn, nestedValues, null, tagNode, complexTags,
                                        request, false, needNewTransactionSample);
                                    } else {
                                        processComplexNode(dbConn, nestedValues, null, tagNode, complexTags,
                                        request, false, needNewTransactionSample);
                                    }
                                }
                            }
                            // Attributes on the object element itself are collected after its
                            // child elements, into the same nestedValues table.
                            processFeatureTypeComplexTagAttrs(dbConn, nestedValues, featureTypeNode,
                            request, needNewTransactionSample);
                            attrValue = populateDBObjectBindParams(bindItems, oracleColumnName,
                            attributeName, dbConn, nestedValues);
                        } else {
                            attrValue = "null";
                        }
                    } else if (valueNode != null) {
                        CacheItem cc  = new CacheItem();
                        populateCacheItem(dbConn, request,
                        (String)propertiesHash.get(propertyName),
                        cc, valueNode,
                        request.getNSList(),
                        request.getScopedNSList(), needNewTransactionSample);
                        bindItems.add(cc);
                        attrValue = " ? ";
                    } else {
                        attrValue = "null";
                    }
                    
                    sql[0] = sql[0] + " " + updColumn + " := " + attrValue + "; ";
                    assigned.put(propertyName, "1");
                }
                
                
            } // Loop for each property

   
            // Second pass for properties the first pass did not mark in assigned. Its isInList
            // check sees the columns added to columnList by alias generation in the first pass.
            for(int p = 0; p < propertiesList.size(); p++) {
                
                values = (Object[])propertiesList.get(p);
                propertyName = (String) values[0];
                
                if (assigned.get(propertyName) == null) {
                    String columnName = getPathColumn(request,
                    cacheTypeName, propertyName,
                    (Node)updateRequest.getPropertyNodes().get(p));
                    
                    // A simple property whose column is not a candidate produces no assignment and
                    // raises no error.
                    if (!isInList(columnName, columnList)) {
                        continue;
                    }
                    
                    updColumn = generateComplexColumnAlias(request,
                    cacheTypeName,
                    propertyName, columnList,
                        (Node)updateRequest.getPropertyNodes().get(p));
                    valueNode = (Node) values[1];
                    if (valueNode != null) {
                        CacheItem cc  = new CacheItem();
                        
                        populateCacheItem(dbConn, request,
                        (String)propertiesHash.get(propertyName),
                        cc, valueNode,request.getNSList(),
                        request.getScopedNSList(),needNewTransactionSample);
                        
                        bindItems.add(cc);
                        sql[0] = sql[0] + " " + updColumn
                        + " := ? ; ";
                        
                    } else {
                        
                        sql[0] = sql[0] + " " + updColumn
                            + " := null ; ";
                    }
                }

            }
        
            // Runs after both passes because generateComplexColumnAlias may add columns to
            // columnList. The alias number is the column's position, e.g. columnList [GEOM, NAME]
            // gives "GEOM = <alias>0, NAME = <alias>1", where <alias> is WFS_COL_ALIAS.
            for (int p1 = 0; p1 < columnList.size(); p1++) {
                sql[1] = sql[1] + (String)columnList.get(p1) + " = "
                     + WFSConstants.WFS_COL_ALIAS + p1;
                if (p1 < columnList.size() - 1) {
                    sql[1] = sql[1] + ", ";
                }
            }
            
        } catch (DateException de) {
            // Only DateException is turned into WFS-1024. The declared exceptions propagate
            // unchanged.
            throwWFSException(request, "WFS-1024", de);
        }
    }


/**
 * Exact, case-sensitive match. An empty list returns false. A null attrValue throws
 * NullPointerException once the list has entries.
 */
static boolean isInList(String attrValue, Vector aliasList)
{
    for(int n = 0; n < aliasList.size(); n++)
    {
        if(attrValue.equals((String)aliasList.get(n))) return true;
    }

    return false;
}


/**
 * Same matching rules as isInList, for an ArrayList.
 */
static boolean isInArrayList(String attrValue, ArrayList aliasList)
{
    for(int n = 0; n < aliasList.size(); n++)
    {
        if(attrValue.equals((String)aliasList.get(n))) return true;
    }

    return false;
}


/**
 * Returns the first matching index, or -1 when absent. The callers here check isInList first, so
 * -1 is not used as an alias number.
 */
static int getColIndex(String attrValue, Vector aliasList)
{
     for(int n = 0; n < aliasList.size(); n++)
    {
        if(attrValue.equals((String)aliasList.get(n))) return n;
    }

    return -1;

 }

  /**
   * Builds the update target for a property path: "<alias>n" for the table column, ".ATTR" for
   * each object attribute and "(i)" for each collection subscript. New column names are appended
   * to aliasList as a side effect. WFS-1007 is thrown when a path continues past an attribute, or
   * when a prefixed root type name uses a prefix that does not match its namespace.
   */
  static String generateComplexColumnAlias(WFSRequest request, String rootTypeName, String propertyName, Vector aliasList, Node instanceNode)
  throws WFSException {

      // StringTokenizer drops empty tokens, so "/a/b" and "a//b" resolve like "a/b".
      StringTokenizer nameTokens = new StringTokenizer(propertyName,"/");
      print("propertyNamePath : " + propertyName);
      StringBuffer sb = new StringBuffer("");
      boolean firstPathSegment = true;

      String complexTypeName = null;
      String complexTypeNameNS = null;
      String dbArrType = null;
      String complexAttrName = null;
      String complexAttrNameNS = null;
      String complexArrDBType = null;
      String complexArrXMLType = null;
      String complexArrXMLTypeNS = null;


      // Only transaction requests (type 6) supply a namespace list. For other types nsList stays
      // null and the prefix check below is skipped.
      ArrayList nsList = null;
      // transaction request
      if (request.getType() == 6) {
          nsList = ((TransactionRequest)request.getRequest()).getNSList();
      }

      boolean isChildNode = false;
      int complexCount = 0;

      while (nameTokens.hasMoreTokens()) {
          String nameSegment = nameTokens.nextToken();

          String itemNameNs = CacheManager.getNsUrlSegment(getFullyQualifiedPropertyName(nameSegment, nsList, request, instanceNode));
          // When the segment's namespace cannot be resolved, the root type's namespace is used, so
          // unprefixed names match the feature type's own elements.
          if (itemNameNs == null) {
              itemNameNs = CacheManager.getNsUrlSegment(rootTypeName);
          }
          String itemName = request.getCacheManager().getNameSegment(getFullyQualifiedPropertyName(nameSegment, nsList, request, instanceNode));

          if (!isChildNode) {
              String typeName = request.getCacheManager().getNameSegment(rootTypeName);
              String typeNameNsUrl = CacheManager.getNsUrlSegment(rootTypeName);
              // Until a segment matches the root type name, a segment equal to it, ignoring its
              // prefix, is skipped rather than resolved. Paths with or without a leading type name
              // therefore give the same alias.
              if ((trimNS(nameSegment)).equals(typeName)) {

                  if (nameSegment.indexOf(":") > -1) {
                      // try to find prefix on nsList

                      String prefix = nameSegment.substring(0, nameSegment.indexOf(":"));
                      if (nsList != null) {
                          for(int prefixCount = 0; prefixCount < nsList.size(); prefixCount++) {
                              String nsArray[] = (String[])nsList.get(prefixCount);
                              // A prefix fails the check when an nsList entry with the type's
                              // namespace binds a different prefix, other than "xmlns", and the
                              // prefix cannot be resolved from the instance node's scoped
                              // namespaces.
                              if (nsArray[1].equals(typeNameNsUrl)) {
                                  // found corresponding namespace


                                  if ((!(nsArray[0]).equals("xmlns") && !(nsArray[0]).equals(prefix)) &&
                                    (resolveNSValue(request.getScopedNSList(), instanceNode, "xmlns:" + prefix) == null)) {
                                      // throw exception
                                      throwWFSException(request, "WFS-1007", null);
                                  }


                              }
                          }
                      }
                  }
                  isChildNode = true;
                  continue;
              }
          }


          if (firstPathSegment) {
              print("First Path Segment: " + nameSegment);
              firstPathSegment = false;
              // complexCount counts resolved segments. The value 2 below therefore means an
              // attribute placed directly on the first-level element.
              complexCount = 1;

              if (isAttribute(nameSegment)) {
                  // attribute of the root type
                  // --> no more name is allowed!!

                  nameSegment = nameSegment.substring(1);
                  ArrayList attrs = (ArrayList)request.getCacheManager().getFeatureTypeAttrs().get(rootTypeName);

                  for (int count = 0; count < attrs.size();count++) {
                      Hashtable attrsH = (Hashtable)attrs.get(count);
                      String attrName = (String)attrsH.get(CacheConstants.ATTRNAME);
                      if (attrName.equals(nameSegment)) {
                          String colName = (String)attrsH.get(CacheConstants.COLUMNNAME);
                          int columnNum = -1;
                          // The alias number is this column's index in aliasList, and the caller
                          // maps index n back to column n. aliasList must therefore only grow
                          // during a request. An existing column reuses its first index.
                          if (!isInList(colName, aliasList)) {
                              aliasList.add(colName);
                              columnNum = aliasList.size() -1;
                          } else {
                              columnNum = getColIndex(colName, aliasList);
                          }

                          sb.append(WFSConstants.WFS_COL_ALIAS + columnNum );
                          // An attribute ends the path, so any further segment is rejected.
                          if (nameTokens.hasMoreTokens()) {
                              throwWFSException(request, "WFS-1007", null);
                          }
                      }
                  }

              } else {
                  print("typeName : " + rootTypeName);
                  print("itemName : " + itemName);
                  print("itemNameNs : " + itemNameNs);

                  ArrayList childElements = (ArrayList)request.getCacheManager().getFeatureTypeTags().get(rootTypeName);
                  for (int count = 0; count < childElements.size(); count++) {
                      Hashtable elementsHash = (Hashtable)childElements.get(count);
                      String attrName = (String)elementsHash.get(CacheConstants.ATTRNAME);
                      String attrNameNS = (String)elementsHash.get(CacheConstants.ATTRNAMENSURL);
                      print("attrName : " + attrName);
                      print("attrNameNs : " + attrNameNS);

                      // Push down one level: the current type becomes the parent. The attribute
                      // branches below look up attributes of a simple leaf under this parent.
                      if (attrName.equals(itemName) && attrNameNS.equals(itemNameNs)) {
                          //  push down one level
                          complexTypeName = complexAttrName;
                          complexTypeNameNS = complexAttrNameNS;
                          dbArrType = complexArrDBType;

                          complexAttrName = (String)elementsHash.get(CacheConstants.ATTRTYPE);
                          complexAttrNameNS = (String)elementsHash.get(CacheConstants.ATTRTYPENSURL);
                          complexArrDBType = (String)elementsHash.get(CacheConstants.COLUMN_DATA_TYPE);
                          complexArrXMLType = attrName;
                          complexArrXMLTypeNS = (String)elementsHash.get(CacheConstants.ATTRNAMENSURL);
                          String dbAttrName = (String)elementsHash.get(CacheConstants.COLUMNNAME);

                          int columnNum = -1;
                          if (!isInList(dbAttrName, aliasList)) {
                              aliasList.add(dbAttrName);
                              columnNum = aliasList.size() -1;
                          } else {
                              columnNum = getColIndex(dbAttrName, aliasList);
                          }

                          sb.append(WFSConstants.WFS_COL_ALIAS + columnNum);

                          print("lastTagTypeNS : " + complexAttrNameNS);
                          print("lastTagType : " + complexAttrName);

                      }
                  }

              }

          } else { // !firstPathSegment
              complexCount++;

              if (isAttribute(nameSegment)) {
                  if (complexCount == 2) {
                      // A simple-typed first-level element keeps its attributes under the key root
                      // type, FIELD_SEP, element namespace, NS_SEP, element name.
                      if (isSimple(complexArrDBType)) {
                          // last attribute
                          nameSegment = nameSegment.substring(1);
                          ArrayList attrs = (ArrayList)request.getCacheManager().getFeatureTypeTagAttrs().get(rootTypeName + CacheConstants.FIELD_SEP +
                            complexArrXMLTypeNS + CacheConstants.NS_SEP + complexArrXMLType);
                          for (int count = 0; count < attrs.size();count++) {
                              Hashtable attrH = (Hashtable)attrs.get(count);
                              String attrName = (String)attrH.get(CacheConstants.ATTRNAME);
                              if (attrName.equals(nameSegment)) {
                                  String columnName = (String)attrH.get(CacheConstants.COLUMNNAME);
                                  sb =  sb.delete(sb.toString().indexOf("."), sb.length());
                                  sb.append("." + columnName);

                                  if (nameTokens.hasMoreTokens()) {
                                      throwWFSException(request, "WFS-1007", null);
                                  }
                              }
                          }

                      } else {
                          // last attribute
                          nameSegment = nameSegment.substring(1);
                          // The trailing FIELD_SEP with nothing after it selects attributes
                          // declared on the complex type itself rather than on one of its
                          // elements.
                          ArrayList attrs = (ArrayList)request.getCacheManager().getFeatureTypeComplexTagAttrs().get(complexAttrNameNS + CacheConstants.NS_SEP +
                            complexAttrName + CacheConstants.FIELD_SEP );
                          for (int count = 0; count < attrs.size();count++) {
                              Hashtable attrH = (Hashtable)attrs.get(count);
                              String attrTypeName = (String)attrH.get(CacheConstants.XML_TYPEATTRNAME);
                              if (attrTypeName.equals(nameSegment)) {
                                  String columnName = (String)attrH.get(CacheConstants.DB_ATTRNAME);
                                  sb.append("." + columnName);

                                  if (nameTokens.hasMoreTokens()) {
                                      throwWFSException(request, "WFS-1007", null);
                                  }
                              }
                          }
                      }
                  }
                  else if (isSimple(complexArrDBType)) {
                      // attribute of the leaf level
                      // --> no more name is allowed!!

                      nameSegment = nameSegment.substring(1);
                      // Attributes of a simple leaf are keyed by its parent type, FIELD_SEP, then
                      // the leaf element, so the parent saved during push-down is needed here.
                      ArrayList attrs = (ArrayList)request.getCacheManager().getFeatureTypeComplexTagAttrs().get(complexTypeNameNS + CacheConstants.NS_SEP +
                        complexTypeName + CacheConstants.FIELD_SEP + complexArrXMLTypeNS + CacheConstants.NS_SEP + complexArrXMLType);
                      for (int count = 0; count < attrs.size();count++) {
                          Hashtable attrH = (Hashtable)attrs.get(count);
                          String attrTypeName = (String)attrH.get(CacheConstants.XML_TYPEATTRNAME);
                          if (attrTypeName.equals(nameSegment)) {
                              String columnName = (String)attrH.get(CacheConstants.DB_ATTRNAME);
                              sb.append("." + columnName);
                              if (nameTokens.hasMoreTokens()) {
                                  throwWFSException(request, "WFS-1007", null);
                              }
                          }
                      }

                  } else {

                      // attributes of a complex type
                      nameSegment = nameSegment.substring(1);
                         ArrayList attrs = (ArrayList)request.getCacheManager().getFeatureTypeComplexTagAttrs().get(complexAttrNameNS +
                         CacheConstants.NS_SEP + complexAttrName + CacheConstants.FIELD_SEP);
                      for (int count = 0; count < attrs.size();count++) {
                          Hashtable attrH = (Hashtable)attrs.get(count);
                          String attrTypeName = (String)attrH.get(CacheConstants.XML_TYPEATTRNAME);
                          if (attrTypeName.equals(nameSegment)) {
                              String columnName = (String)attrH.get(CacheConstants.DB_ATTRNAME);
                              sb.append("." + columnName);
                              if (nameTokens.hasMoreTokens()) {
                                  throwWFSException(request, "WFS-1007", null);
                              }
                          }
                      }
                  }
              } else { // !isAttribute level

                  // A collection type adds a subscript instead of an attribute name. The index
                  // comes from the segment through getCollectionIndex.
                  if (request.getCacheManager().isCollectionRef(complexAttrNameNS + CacheConstants.NS_SEP + complexAttrName)) {
                      int collectionIndex = request.getCacheManager().getCollectionIndex(nameSegment);
                      //content of the collection

                      // retrieve first element contained in the collection.
                      Hashtable item = (Hashtable)request.getCacheManager().getFeatureTypeComplexTags(complexAttrNameNS + CacheConstants.NS_SEP + complexAttrName).get(0);


                      // Only the first entry of the collection's tags is compared, so the segment
                      // must name that element for the path to go deeper.
                      String attrTypeName = (String)item.get(CacheConstants.XML_TYPEATTRNAME);
                      String attrTypeNameNS = (String)item.get(CacheConstants.XML_TYPEATTRNAMENSURL);

                      if (attrTypeName.equals(itemName) && attrTypeNameNS.equals(itemNameNs)) {
                          //  push down one level
                          complexTypeName = complexAttrName;
                          complexTypeNameNS = complexAttrNameNS;
                          dbArrType = complexArrDBType;

                          complexAttrName = (String)item.get(CacheConstants.XML_TYPEATTRTYPE);
                          complexAttrNameNS = (String)item.get(CacheConstants.XML_TYPEATTRTYPENSURL);
                          String dbColumnType = (String)item.get(CacheConstants.DBARRTYPE);
                          complexArrXMLType = attrTypeName;
                          complexArrXMLTypeNS = (String)item.get(CacheConstants.XML_TYPEATTRNAMENSURL);
                          String dbAttrName = (String)item.get(CacheConstants.DB_ATTRNAME);
                          // Dots in the element's database type become underscores, e.g. "A.B"
                          // becomes "A_B".
                          complexArrDBType = (dbColumnType.replace('.','_'));
                          String pkgName = (String)request.getCacheManager().getWFSCollectionPackageMap().get(complexArrDBType);
                          // Written as "(i)", a collection subscript appended directly after the
                          // collection's alias or attribute.
                          sb.append("(" + collectionIndex + ")");
                      }
                  }

                  else {

                      ArrayList childElements = request.getCacheManager().getFeatureTypeComplexTags(complexAttrNameNS + CacheConstants.NS_SEP + complexAttrName);
                      print(complexAttrNameNS + " : " + complexAttrName);
                      for (int count = 0; count < childElements.size();count++) {
                          Hashtable item = (Hashtable)childElements.get(count);
                          String attrTypeName = (String)item.get(CacheConstants.XML_TYPEATTRNAME);
                          String attrTypeNameNS = (String)item.get(CacheConstants.XML_TYPEATTRNAMENSURL);
                          if (attrTypeName.equals(itemName) && attrTypeNameNS.equals(itemNameNs)) {
                              //  push down one level
                              complexTypeName = complexAttrName;
                              complexTypeNameNS = complexAttrNameNS;
                              dbArrType = complexArrDBType;
                              complexAttrName = (String)item.get(CacheConstants.XML_TYPEATTRTYPE);
                              complexAttrNameNS = (String)item.get(CacheConstants.XML_TYPEATTRTYPENSURL);
                              complexArrDBType = (String)item.get(CacheConstants.DB_ATTRTYPE);
                              complexArrXMLType = attrTypeName;
                              complexArrXMLTypeNS = (String)item.get(CacheConstants.XML_TYPEATTRNAMENSURL);
                              String dbAttrName = (String)item.get(CacheConstants.DB_ATTRNAME);
                              // Object attributes are joined with a dot, e.g. "<alias>0.STREET".
                              sb.append("." + dbAttrName);

                          }
                      }
                  }
              }  // !isAttribute Level

          }

      }

      // A segment that matches no known element or attribute adds nothing and raises no error, so
      // the result can stop short of the full path.
      return sb.toString();
  }

    
    

  
  // the array obj[0] will contain db attr type
  // the array obj[1] will contain xml attr type
  // the array obj[2] will contain the xml type's namespace
  // the array obj[3] will contain null if the attr is not an array. If it
  // is an array it will contain "Y"
  // walks the given property path and works out the types of the element or attribute it ends in.
  // nodeForNS is used to resolve namespace prefixes that are in scope at that node.
  static void analysePath(WFSRequest wfsRequest, String currentTable, String path, String[] pathType, String[] obj, Node nodeForNS) throws WFSException{
    pathType[0] = "3"; // the default.
    // collection = 1
    // object (not a collection) = 2
    StringTokenizer strTok = new StringTokenizer(path, "/");
    int count = 1;
    // depth of the current token below the root tag
    int depth = 0;
    String isArray = null;
    String xmlAttrType = null;
    String xmlAttrTypeNS = null;
    String dbAttrType = null;
    String xmlType = null;
    String xmlTypeNS = null;
    String xmlIsArray = null;
    String prevXmlAttrType = null;
    String prevXmlAttrTypeNS = null;
    String prevDbAttrType = null;
    String prevIsArrayType = null;
    String prevRowtag = null;
    String prevRowtagNS = null;
    // the types that are finally reported
    String resultDbAttrType = null;
    String resultXmlAttrType = null;
    String resultXmlAttrTypeNS = null;


    ArrayList  nsList = null;
    if((wfsRequest.getType() == 1) || (wfsRequest.getType() == 2)) {
      nsList = ((GetFeatureRequest)wfsRequest.getRequest()).getNSList();
    }
    else if (wfsRequest.getType() == 6) {
      nsList = ((TransactionRequest)wfsRequest.getRequest()).getNSList();
    }
    boolean rootTagFound = false;
    while(strTok.hasMoreTokens()){
	String str = strTok.nextToken();
	// The namespace comes from the token's prefix as resolved by getFullyQualifiedPropertyName.
	// When none is found, the feature type's own namespace is used instead, so unprefixed steps
	// match tags in that namespace.
	String pathAttrTypeNS = wfsRequest.getCacheManager().getNsUrlSegment(getFullyQualifiedPropertyName(str,nsList,wfsRequest,nodeForNS));                
	if(pathAttrTypeNS == null)
	    pathAttrTypeNS = wfsRequest.getCacheManager().getNsUrlSegment(currentTable);
	String pathAttrType = wfsRequest.getCacheManager().getNameSegment(getFullyQualifiedPropertyName(str,nsList,wfsRequest,nodeForNS));
	
	// A leading step that names the feature type is skipped. Only the local name is compared, so
	// "p:Table/..." and "Table/..." both skip it. A path that does not start with it is read as a
	// property from its first token.
	if(!rootTagFound) {
	   String elem = wfsRequest.getCacheManager().getNameSegment(currentTable);
	   String rootTagNS = wfsRequest.getCacheManager().getNsUrlSegment(currentTable);
	   // do an unqualified local name check only, the root tag does not have to have the same ns as the feature types namespace
	   if(trimNS(str).equals(elem))                                      
	    {
              // check if this element has a prefix and the prefix defines a namespace that matches the namespace associated with
              // root tag. If not, this means the prefix has been redefined on this root tag, then we'll just throw WFS 1007.
           if(str.indexOf(":") > -1 ){
               String prefix = str.substring(0,str.indexOf(":"));
               // get the ns List in scope
           if((wfsRequest.getType() == 1) || (wfsRequest.getType() == 2)) {
             nsList = ((GetFeatureRequest)wfsRequest.getRequest()).getNSList();
           }
          
           if(nsList!= null){
              for(int nl = 0;nl < nsList.size(); nl++){
               String nslist1[] = (String [])nsList.get(nl);
               // Entries are read as [prefix, namespace URI]. This fails when the list binds the
               // root tag's namespace to a different prefix and the token's prefix resolves to
               // nothing in scope at nodeForNS.
               if(nslist1[1].equals(rootTagNS) && 
                 !nslist1[0].equals("xmlns") &&
                 !nslist1[0].equals(prefix) && resolveNSValue(wfsRequest.getScopedNSList(),nodeForNS,"xmlns:"+prefix) == null){
                 throwWFSException(wfsRequest, "WFS-1007",null);                  
                }
              }//end of outer for
             }//end of if
           } // end of if
	   rootTagFound = true;
	   continue;
	    }
	}
	// count stays 1 until the first property token is handled and is never incremented after that.
	// Every later token therefore takes the nested branch, where depth counts from 2 upward.
	if(count == 1){ // first token below the root
	  depth = 1;
	  if(isAttribute(str)){
	   String attr = str.substring(1);
	   // On a duplicate name the last matching entry wins, because the loop does not stop at a
	   // match.
	   ArrayList columnList =(ArrayList)wfsRequest.getCacheManager().getFeatureTypeAttrs().get(currentTable);
	   for(int a = 0; a<columnList.size(); a++){
	    Hashtable cInfo = (Hashtable) columnList.get(a);
	    if(((String)cInfo.get(CacheConstants.ATTRNAME)).equals(attr)  ){
	     resultDbAttrType = (String)cInfo.get(CacheConstants.COLUMN_DATA_TYPE);
	     resultXmlAttrType = (String)cInfo.get(CacheConstants.ATTRTYPE);
	     resultXmlAttrTypeNS = (String)cInfo.get(CacheConstants.ATTRTYPENSURL); 
	    }
	   }
	  } // end of IF 
	  else{
	    ArrayList columnList =(ArrayList)wfsRequest.getCacheManager().getFeatureTypeTags().get(currentTable);
	    for(int a = 0; a<columnList.size(); a++){
	      Hashtable cInfo = (Hashtable) columnList.get(a);
	      String tagName = (String)cInfo.get(CacheConstants.ATTRNAME);
	      String tagNS = (String)cInfo.get(CacheConstants.ATTRNAMENSURL);
	      // compare both the local name and the namespace
	      if(tagName.equals(pathAttrType) && tagNS.equals(pathAttrTypeNS)){
		// assign prev attr props
		prevIsArrayType = isArray;
	        prevXmlAttrType = xmlAttrType; 
	        prevXmlAttrTypeNS = xmlAttrTypeNS; 
		prevDbAttrType = dbAttrType;
		prevRowtag = xmlType;
		prevRowtagNS = xmlTypeNS; 
	        xmlAttrType = (String)cInfo.get(CacheConstants.ATTRTYPE);
	        xmlAttrTypeNS = (String)cInfo.get(CacheConstants.ATTRTYPENSURL);
	        dbAttrType = (String)cInfo.get(CacheConstants.COLUMN_DATA_TYPE);
		// check if it is an array type
		xmlIsArray = isArrayType(xmlAttrTypeNS,xmlAttrType,wfsRequest);
	        xmlType = pathAttrType;
	        xmlTypeNS = (String)cInfo.get(CacheConstants.ATTRNAMENSURL);
	        isArray = xmlIsArray;
		// update the path type to be 1 (array)
                if(isArray != null && isArray.equals("Y"))
		    pathType[0] = "1";
	        resultDbAttrType = dbAttrType;
	        resultXmlAttrType = xmlAttrType;
	        resultXmlAttrTypeNS = xmlAttrTypeNS;
		// an XMLTYPE column ends the analysis here
	        if(resultDbAttrType.toUpperCase().indexOf(".XMLTYPE") > -1){
	          obj[0] = resultDbAttrType;
	          obj[1] = resultXmlAttrType;
	          obj[2] = resultXmlAttrTypeNS;
	          obj[3] = isArray;
	          return;
		}
	    } //outer if ends here
	 } // end of for
        } // end of else
        // This is incremented even when no tag matched. In that case the types stay null for the
        // tokens that follow.
        count++;
       continue; // get the next tok...
     }// end of IF count == 1
    //only attributes and nested elements
    depth++;
    if(isAttribute(str)){
      if(depth == 2){
       if(isSimple(dbAttrType)){ // if its simple type
	String attr = str.substring(1);
	// Attributes on a first-level element of simple type are keyed by table, then FIELD_SEP, then
	// the element's namespace, NS_SEP and name.
	ArrayList columnList =(ArrayList)wfsRequest.getCacheManager().getFeatureTypeTagAttrs().get(currentTable+CacheConstants.FIELD_SEP+xmlTypeNS+CacheConstants.NS_SEP+xmlType);
	for(int a = 0; a<columnList.size(); a++){
	Hashtable cInfo = (Hashtable) columnList.get(a);
	if(((String)cInfo.get(CacheConstants.ATTRNAME)).equals(attr)  ){
	        resultDbAttrType = (String)cInfo.get(CacheConstants.COLUMN_DATA_TYPE);
	        resultXmlAttrType = (String)cInfo.get(CacheConstants.ATTRTYPE);
	        resultXmlAttrTypeNS = (String)cInfo.get(CacheConstants.ATTRTYPENSURL);
	    }
	}
       }
      else{ // its complex type
	String attr = str.substring(1);
	// For a complex type, attributes are keyed by the type alone, with FIELD_SEP ending the key
	// and nothing after it.
	ArrayList columnList =(ArrayList)wfsRequest.getCacheManager().getFeatureTypeComplexTagAttrs().get(xmlAttrTypeNS+CacheConstants.NS_SEP+xmlAttrType+CacheConstants.FIELD_SEP);
	for(int a = 0; a<columnList.size(); a++){
	 Hashtable cInfo = (Hashtable) columnList.get(a);
	 if(((String)cInfo.get(CacheConstants.ATTRNAME)).equals(attr)  ){
	        resultDbAttrType = (String)cInfo.get(CacheConstants.DB_ATTRTYPE);
	        resultXmlAttrType = (String)cInfo.get(CacheConstants.XML_TYPEATTRTYPE);
	        resultXmlAttrTypeNS = (String)cInfo.get(CacheConstants.XML_TYPEATTRTYPENSURL);
	    }
	  }
	}
     } // end of if depth = 2
     else{ // if the tag is deeper than 2
	// the case may be like propertyName=TAG/TAG/@cc_Code
	// or propertyName=TAG/TAG/TAG1@cc_Code. So we need to find out the tags
	// inside root tag or tag1 and find out datatype of the cc_code (varchar or varchar array..) etc.
	if(isSimple(dbAttrType)){
	 String attr = str.substring(1);
	 // Below level 2 on a simple type, the key pairs the enclosing complex type (saved in prev*)
	 // with the element that carries the attribute.
	 ArrayList columnList =(ArrayList)wfsRequest.getCacheManager().getFeatureTypeComplexTagAttrs().get(prevXmlAttrTypeNS+CacheConstants.NS_SEP+prevXmlAttrType+CacheConstants.FIELD_SEP+xmlTypeNS+CacheConstants.NS_SEP+xmlType);
	 for(int a = 0; a<columnList.size(); a++){
	     Hashtable cInfo = (Hashtable) columnList.get(a);
	     if(((String)cInfo.get(CacheConstants.ATTRNAME)).equals(attr)  ){
		resultDbAttrType = (String)cInfo.get(CacheConstants.DB_ATTRTYPE);
	        resultXmlAttrType = (String)cInfo.get(CacheConstants.XML_TYPEATTRTYPE);
	        resultXmlAttrTypeNS = (String)cInfo.get(CacheConstants.XML_TYPEATTRTYPENSURL);
	     }
	 }
	}
	else{ // if its xmlType or something
	 String attr = str.substring(1);
	 ArrayList columnList =(ArrayList)wfsRequest.getCacheManager().getFeatureTypeComplexTagAttrs().get(xmlAttrTypeNS+CacheConstants.NS_SEP+xmlAttrType+CacheConstants.FIELD_SEP);
	 for(int a = 0; a<columnList.size(); a++){
	     Hashtable cInfo = (Hashtable) columnList.get(a);
	     if(((String)cInfo.get(CacheConstants.ATTRNAME)).equals(attr)  ){
		resultDbAttrType = (String)cInfo.get(CacheConstants.DB_ATTRTYPE);
	        resultXmlAttrType = (String)cInfo.get(CacheConstants.XML_TYPEATTRTYPE);
	        resultXmlAttrTypeNS = (String)cInfo.get(CacheConstants.XML_TYPEATTRTYPENSURL);
	    }
	 }
	}
     } // end of ELSE
    } // end of IF IS ATTR
    else{ // if its a another tag...
        // Nested elements are looked up among the child tags of the current element's XML type,
        // not among the feature type's tags.
        ArrayList columnList = wfsRequest.getCacheManager().getFeatureTypeComplexTags(xmlAttrTypeNS+CacheConstants.NS_SEP+xmlAttrType);
	for(int a = 0; a < columnList.size(); a++){
	 Hashtable cInfo = (Hashtable) columnList.get(a);
	 String tagName = (String)cInfo.get(CacheConstants.XML_TYPEATTRNAME);
	 String tagNS = (String)cInfo.get(CacheConstants.XML_TYPEATTRNAMENSURL);
	 if(tagName.equals(pathAttrType) && tagNS.equals(pathAttrTypeNS)){
		// assign prev attr props
		prevXmlAttrType = xmlAttrType; 
	        prevXmlAttrTypeNS = xmlAttrTypeNS; 
		prevDbAttrType = dbAttrType;
		prevRowtag = xmlType; 
		prevRowtagNS = xmlTypeNS; 
		prevIsArrayType = isArray;
		// Here the array flag is read straight from the cache entry, whereas at the first level it
		// is derived with isArrayType.
		xmlIsArray = (String)cInfo.get(CacheConstants.ISARRAYTYPE);
                // Inside the loop pathType is only ever raised to "1". It is never set back to
                // "3".
                if(xmlIsArray != null && xmlIsArray.equals("Y"))
		   pathType[0] = "1";
	        xmlAttrType = (String)cInfo.get(CacheConstants.XML_TYPEATTRTYPE);
	        xmlAttrTypeNS = (String)cInfo.get(CacheConstants.XML_TYPEATTRTYPENSURL);
	        dbAttrType = (String)cInfo.get(CacheConstants.DB_ATTRTYPE);
	        xmlType = pathAttrType;
	        xmlTypeNS = (String)cInfo.get(CacheConstants.XML_TYPEATTRNAMENSURL);
	        isArray = xmlIsArray;
	        resultDbAttrType = dbAttrType;
	        resultXmlAttrType = xmlAttrType;
	        resultXmlAttrTypeNS = xmlAttrTypeNS;
	        if(resultDbAttrType.toUpperCase().indexOf(".XMLTYPE") > -1){
	          obj[0] = resultDbAttrType;
	          obj[1] = resultXmlAttrType;
		  obj[2] = resultXmlAttrTypeNS;
	          obj[3] = isArray;
	          return; // no processing of further tokens at all...
		}
	 }// if that matched as Tag
	} // end of for
    } // end of IF is attribute
  } // end of WHILE LOOP MORE TOKENS
	print("db attr type : " + resultDbAttrType);
	print("xml attr type : " + resultXmlAttrType);
	print("pathType : " + pathType[0]);
	print("isdbTypeArr   : " + isArray); 
	obj[0] = resultDbAttrType;
	obj[1] = resultXmlAttrType;
	obj[2] = resultXmlAttrTypeNS;
	obj[3] = isArray;
	// For a complex db type (schema-qualified, other than the geometry and XML types), the first
	// child tag of the result XML type decides the final value: "1" if it is an array, otherwise
	// "2". This replaces any "1" set in the loop.
	if(!isSimple(resultDbAttrType)) { // a complex db type
	  // get the tags for the schema element and update pathType array... 
          Hashtable cInfo = (Hashtable)wfsRequest.getCacheManager().getFeatureTypeComplexTags(resultXmlAttrTypeNS+CacheConstants.NS_SEP+resultXmlAttrType).get(0);
        // type 1 if the last tag is a collection type, else type 2
          if(cInfo != null){
	   String tagIsArray = (String)cInfo.get(CacheConstants.ISARRAYTYPE);
           if(tagIsArray != null && tagIsArray.equals("Y"))
            pathType[0] = "1";
           else
            pathType[0] = "2";
	  }  
        } // end of outer if
   } //end of analysePath method


  /**
   * Returns the database column behind the first-level property of the path. A leading root tag is
   * skipped and checked the same way as in analysePath.
   */
  static String getPathColumn(WFSRequest wfsRequest, String currentTable, String path, Node nodeForNS) throws WFSException{
  StringTokenizer strTok = new StringTokenizer(path , "/");
    int count = 1;
  ArrayList  nsList = null;
    if((wfsRequest.getType() == 1) || (wfsRequest.getType() == 2)) {
      nsList = ((GetFeatureRequest)wfsRequest.getRequest()).getNSList();
    }
    else if (wfsRequest.getType() == 6) {
      nsList = ((TransactionRequest)wfsRequest.getRequest()).getNSList();
  }
      boolean rootTagFound = false;
      while(strTok.hasMoreTokens()){
	String str = strTok.nextToken();
	String pathAttrTypeNS = wfsRequest.getCacheManager().getNsUrlSegment(getFullyQualifiedPropertyName(str,nsList,wfsRequest,nodeForNS));                
	if(pathAttrTypeNS == null)
	  pathAttrTypeNS = wfsRequest.getCacheManager().getNsUrlSegment(currentTable);
	String pathAttrType = wfsRequest.getCacheManager().getNameSegment(getFullyQualifiedPropertyName(str,nsList,wfsRequest,nodeForNS));
	if(!rootTagFound) {
        String elem = wfsRequest.getCacheManager().getNameSegment(currentTable);
        String rootTagNS = wfsRequest.getCacheManager().getNsUrlSegment(currentTable);
	   // do an unqualified local name check only, the root tag does not have to have the same ns as the feature types namespace
	   if(trimNS(str).equals(elem))
	    {
        // check if this element has a prefix and the prefix defines a namespace that matches the namespace associated with
         // root tag. If not, this means the prefix has been redefined on this root tag, then we'll just throw WFS 1007.
           if(str.indexOf(":") > -1 ){
               String prefix = str.substring(0,str.indexOf(":"));
               // get the ns List in scope
            if((wfsRequest.getType() == 1) || (wfsRequest.getType() == 2)) {
            nsList = ((GetFeatureRequest)wfsRequest.getRequest()).getNSList();
        }
              if(nsList!= null){
              for(int nl = 0;nl < nsList.size(); nl++){
               String nslist1[] = (String [])nsList.get(nl);
              // this is scoped and the prefix is redefined again at the root tag, so throw error..
               if(nslist1[1].equals(rootTagNS) && 
			  !nslist1[0].equals("xmlns") &&
			  !nslist1[0].equals(prefix) && resolveNSValue(wfsRequest.getScopedNSList(),nodeForNS,"xmlns:"+prefix) == null){
			     throwWFSException(wfsRequest, "WFS-1007",null);                  
			}
			}//end of outer for
		}//end of if
	  } // end of if
          rootTagFound = true;
	  continue;
	}
	}
	if(count == 1){ // first token below the root
	  if(isAttribute(str)){
	    String attr = str.substring(1);
	    ArrayList columnList =(ArrayList)wfsRequest.getCacheManager().getFeatureTypeAttrs().get(currentTable);
	    for(int a = 0; a<columnList.size(); a++){
		Hashtable cInfo = (Hashtable) columnList.get(a);
		if(((String)cInfo.get(CacheConstants.ATTRNAME)).equals(attr)  ){
		    String column = (String)cInfo.get(CacheConstants.COLUMNNAME);
	            // An attribute must be the last step, and anything after it is rejected with
	            // WFS-1007.
	            if(strTok.hasMoreTokens()) 
			throwWFSException(wfsRequest, "WFS-1007",null);
		    return column;
		}
	    }
	  } // end of IF 
	  else{
	    ArrayList columnList =(ArrayList)wfsRequest.getCacheManager().getFeatureTypeTags().get(currentTable);
	    for(int a = 0; a<columnList.size(); a++){
		Hashtable cInfo = (Hashtable) columnList.get(a);
		String tagName = (String)cInfo.get(CacheConstants.ATTRNAME);
		String tagNS = (String)cInfo.get(CacheConstants.ATTRNAMENSURL);
		if(tagName.equals(pathAttrType) && tagNS.equals(pathAttrTypeNS)){
			// An element returns its column even when more steps follow, so only the first
			// property token decides the column.
			return (String)cInfo.get(CacheConstants.COLUMNNAME);
		} //outer if ends here
	    } // end of for
	 } // end of else
     } else{
     // tokens below the first one are not looked at
     continue; // get the next tok...
     } // end of if count
     count ++;
   } // end of while
  // Reached when the path holds only the root tag, or when its first property matches no attribute
  // or tag.
  return null;
  } // end of getPathColumn Method
  
   static void processDeleteMT(Connection conn, String del, DeleteRequest deleteQuery, WFSRequest wfsRequest, TransactionResponse tr, int deleteNumber, ArrayList pkList) throws WFSException {
    	
  }
  
  /** A pointer to the Logger instance.
  */

  /** A flag for debugging
  */  

/*
 * This method processes the delete operation over relational feature tables
 */
  static void processDeleteRel(Connection con,
                                   String   wfsVersion,
                                   DeleteRequest de, 
                                   WFSRequest wfsReq, 
                                   TransactionResponse re, 
                                   int opId,
				   ArrayList dbOps,
				   ArrayList fidsLock)
    throws WFSException
  {
    // Handles one Delete on a relational feature type. For cached tables the matching key values
    // are selected first, so they can still be passed on in dbOps after the rows are gone.
    // Non-cached tables are deleted directly.
    TransactionRequest trans = (TransactionRequest)wfsReq.getRequest();
    ArrayList bindList = new ArrayList();
    OraclePreparedStatement psStmt = null;
    ArrayList deleteBindParams = new ArrayList();
    String selectCriteria = "";
    ArrayList fltList = 
      ((TransactionRequest)wfsReq.getRequest()).getRootAttrs(); 
    try
    {
      String nsUrl = de.getTypeNameNSURL();
      String ftName = de.getTypeName();  
      print(" Begin processDelete ");
      print(" ftNSUrl: " + nsUrl + " ftName: " + ftName);
      String tableName = wfsReq.getCacheManager().getFeatureTableName(nsUrl +
                              CacheConstants.NS_SEP + ftName);
      boolean isTableCached = wfsReq.getCacheManager().isTableCached(
        tableName);

 //Insert into ArrayList of lockview object so that fids can be extracted
 //for all the view tables.
      String xmlTypeName = nsUrl + CacheConstants.NS_SEP + ftName;  

      
      // Fids are collected per view table only for a multi-table view type in a locked transaction
      // whose release action is SOME. Otherwise a null is added, so every call that reaches this
      // point adds exactly one fidsLock entry.
      if (wfsReq.getCacheManager().isMTableViewFeatureType(xmlTypeName) &&
	    ((TransactionRequest)wfsReq.getRequest()).getLockId() != null && 
	    ((TransactionRequest)wfsReq.getRequest()).getReleaseAction() != null 
		 && 
	    ((TransactionRequest)wfsReq.getRequest()).getReleaseAction().equals(
	                                         "SOME"))
      {
        ArrayList tabList = wfsReq.getCacheManager().getViewTables(xmlTypeName); 
	     // get the where clause
        String whereClause = 
	  wfsReq.getCacheManager().generateWhereClause(con, 
	   de.getFilter(), nsUrl +
         CacheConstants.NS_SEP + ftName,"t", fltList, bindList, 
	   wfsReq.getScopedNSList());
	// Holds one entry per view table, in tabList order. An entry is null when that table matched
	// no rows.
	ArrayList fidsPerViewTabList = new ArrayList(); 
	for(int count = 0; count < tabList.size(); count++)
	{
	    tableName = wfsReq.getCacheManager().getFeatureTableName(xmlTypeName);
	    String tName = (String)tabList.get(count);
	    ArrayList primaryKeys =  wfsReq.getCacheManager().
	                   getPrimaryKeyCols(nsUrl + CacheConstants.NS_SEP + ftName);
	    ArrayList vtKeys =  wfsReq.getCacheManager().
	     getViewTableKeys(xmlTypeName, tName); 
	    // Falls back to the feature type's primary keys when the view table has no keys of its
	    // own.
	    if(vtKeys == null)
	      vtKeys = primaryKeys;
	    String rowIdQueryQuery = 
	     getDeleteRowsQuery (vtKeys, tableName, wfsReq.getCacheManager().
	     getTableKeys(xmlTypeName, tName), tName, whereClause);
	    
	// Execute it against the table, for Each delete request.
	    OracleResultSet rs = null;
	
	    try 
	    {
	      psStmt = (OraclePreparedStatement) con.prepareStatement(
		      rowIdQueryQuery);
	      print("deleteRowsQuery:" + rowIdQueryQuery);
	      // The same bindList is bound to every view-table query, since the where clause is built
	      // once before the loop.
	      wfsReq.getCacheManager().bindInputParams(con, psStmt, bindList);
	      logger.finest("DB Command :"+rowIdQueryQuery);	
	      WSProperties.logBindParams(logger, bindList);
	      rs = (OracleResultSet)psStmt.executeQuery();          
	
	      ArrayList fidsPerViewTab = new ArrayList();
	      ArrayList fidsList = null;
	      while (rs.next())
	      {
		// The list is created on the first row only, so a table with no matching rows leaves
		// fidsList null. Rows "A" and "B" from table V1 give the entry [V1, [A, B]].
		if(fidsList == null)
		{
		  fidsList = new ArrayList();
		  fidsList.add(tName); 
		  fidsPerViewTab = new ArrayList();
		} 
		fidsPerViewTab.add(rs.getString(1));
	      }
	      if(fidsList != null)
		fidsList.add(fidsPerViewTab); 
	      fidsPerViewTabList.add(fidsList); 
	    }
	    finally
	    {
	      if (rs != null)
		rs.close();
	      if (psStmt != null)
		psStmt.close();
	    }
	  }
	// add to the list of fids for this feature collection, and add this 
	// to the overall list of fids
	fidsLock.add(fidsPerViewTabList);
      }
      else
      {
        fidsLock.add( null);
      } 

      ArrayList bindParams = new ArrayList();
      // Non-cached tables are deleted in one statement and return early. No DBOperationMetaData is
      // added to dbOps for them, but the fidsLock entry above has already been added.
      if (!isTableCached)
      {
        processDeleteRel(con,
                      wfsVersion,
                      de, wfsReq, re, opId,
                      nsUrl,
                      ftName,
                      tableName);
        return;
      } 
      ArrayList keyColList = getFtKeyColName(nsUrl + CacheConstants.NS_SEP + 
        ftName, wfsReq); 
      
      // get the where clause
      String whereClause = 
	      wfsReq.getCacheManager().generateWhereClause(con, 
	      de.getFilter(), nsUrl +
	      CacheConstants.NS_SEP + ftName,"t", fltList, bindParams, 
              wfsReq.getScopedNSList());

      // Builds the select list from the key columns. Keys ID and VER give " t.ID, t.VER".
      String columnList = "";
   // Append keyColName and oracle defined columnNames
      for (int i1=0; i1<keyColList.size(); i1++)
      {
        if (i1 < (keyColList.size() - 1))
        {
          columnList = columnList + " " + "t." + (String)keyColList.get(i1)+",";
        }
        else 
        {
          columnList = columnList + " " + "t." + (String)keyColList.get(i1);
        }
      }

      String rowIdQuery = "SELECT  " + columnList + " FROM "
                         + tableName + " t where " + whereClause;
      // Execute it against the table, for Each delete request.
      OracleResultSet rs = null;
      try 
      {
	      psStmt = (OraclePreparedStatement) con.prepareStatement(rowIdQuery);
	      wfsReq.getCacheManager().bindInputParams(con, psStmt, bindParams);
	      logger.finest("DB Command :"+rowIdQuery);	
	      WSProperties.logBindParams(logger, bindParams);
	      rs = (OracleResultSet)psStmt.executeQuery();  
        // Column types and XML type info are the same for every row, so they are looked up once
        // before the row loop.
        ResultSetMetaData rsMeta = rs.getMetaData();
        int[] colTypes = new int[keyColList.size()];
        for (int index=0; index<keyColList.size(); index++)
        {
          colTypes[index] = rsMeta.getColumnType(index+1);
        }
        Object[] xmlTypes = new Object[keyColList.size()];
        for (int index=0; index<keyColList.size(); index++)
        {
      xmlTypes[index] = wfsReq.getCacheManager().findXMLTypeInfo(nsUrl, ftName, 
      		((String)keyColList.get(index)).toUpperCase());
        }
        boolean isFirstRecord = true;
	      // Each matched row adds one parenthesised group, joined by OR. It also adds one bind
	      // value per key column, in the same order as its placeholders. Two rows with keys ID and
	      // VER give " ( t.ID = ? and t.VER = ? )  OR  ( t.ID = ? and t.VER = ? ) " and four bind
	      // values.
	      while (rs.next())
        { 
	        if (isFirstRecord == false)
          {
            selectCriteria = selectCriteria + " OR ";
          }
          else
          { 
            isFirstRecord = false;
          }
          String keyStr = "";
          for (int index=0; index<keyColList.size(); index++)
          {
          String colName = (String)keyColList.get(index);
	    deleteBindParams.add(wfsReq.getCacheManager().
	      getCacheItem(rs, index+1, colTypes[index], (String[])xmlTypes[index]));
          if (keyStr.equals(""))
              keyStr = keyStr + " ( t." + colName + " = ?";
          else
              keyStr = keyStr + " and t." + colName + " = ?";  
          if (index == (keyColList.size()-1))
                keyStr = keyStr + " ) ";    
          }
          selectCriteria = selectCriteria + keyStr;       
        }
      }
      finally
	     {
	       if (rs != null)
		       rs.close();
	         if (psStmt != null)
		         psStmt.close();
      }      
      // When the filter matches no rows, no DELETE is issued. The response still reports success,
      // and an operation with empty criteria is still added to dbOps.
      if ((selectCriteria == null || selectCriteria.equals("")))
      {
	     //no records get deleted.
      }
      else
      {
        String dbDeleteCommand = "DELETE FROM " + tableName + " t "
                        + " where " + selectCriteria;
        print(" dbDeleteCommand : "+dbDeleteCommand);
        try 
	      {
          psStmt = (OraclePreparedStatement) con.prepareStatement(dbDeleteCommand);
          wfsReq.getCacheManager().bindInputParams(con, psStmt, deleteBindParams);
	        logger.finest("DB Command :"+dbDeleteCommand);	
	        WSProperties.logBindParams(logger, deleteBindParams);
          psStmt.executeUpdate();
        }
        finally
        {
        if (psStmt != null)
          psStmt.close();
        }
      }
      re.setStatusSuccess(true);
      re.setHandle(trans.getHandle());
      //set ddbopMetaData so DBOperation will know what will do.
      DBOperationMetaData ddb1 = new DBOperationMetaData();
      ddb1.setOpType(DBOperationMetaData.DELETE);
      ddb1.setFeatureTypeNameNS(nsUrl);
      ddb1.setFeatureTypeName(ftName);
      // Criteria and bind values come from key values read before the delete, because the deleted
      // rows can no longer be selected afterwards.
      ddb1.setSelectCriteria(selectCriteria);
      ddb1.setBindParams(deleteBindParams);
      ddb1.setDeleteCacheRows(de.getDeleteCacheRows());
      dbOps.add(ddb1);
    }
    catch (SQLException se)
    {
      // The response is marked failed and points at this Delete's handle before the WFS exception
      // is raised. Each caught exception type maps to its own error code.
      re.setStatusSuccess(false);
      re.setErrorLocator(de.getHandle());
      re.setMessage(se.getMessage());
      re.setHandle(trans.getHandle());
        if (debug)
            se.printStackTrace(System.out);
      throwWFSException(wfsReq, "WFS-1013", se);
    }
    catch (DataException oe)
    {
      re.setStatusSuccess(false);
      re.setErrorLocator(de.getHandle());
      re.setMessage(oe.getMessage());
      re.setHandle(trans.getHandle());
       if (debug)
           oe.printStackTrace(System.out);
      throwWFSException(wfsReq, "WFS-1014", oe);
    }
    catch (CacheException ce)
    {
	re.setStatusSuccess(false);
        re.setErrorLocator(de.getHandle());
        re.setMessage(ce.getMessage());
        re.setHandle(trans.getHandle());
	throwWFSException(wfsReq, "WFS-1018", ce);
    }
  } 

  /**
   * Deletes from a non-cached relational table in one statement. Nothing is added to dbOps here.
   */
  static void processDeleteRel( Connection con,
                                   String   wfsVersion,
                                   DeleteRequest de, 
                                   WFSRequest wfsReq, 
                                   TransactionResponse re, 
                                   int opId, 
                                   String nsUrl,
				   String ftName,
			    	   String tableName) throws WFSException
  {
    TransactionRequest trans = (TransactionRequest)wfsReq.getRequest();
    
    ArrayList bindList = new ArrayList();
    OraclePreparedStatement psStmt = null;
    Object so = null;
    ArrayList fltList = 
      ((TransactionRequest)wfsReq.getRequest()).getRootAttrs(); 
    try
    {
	print(" Begin processDelete ");
	print(" ftNSUrl: " + nsUrl + " ftName: " + ftName);
	print(" tableName : " + tableName);
         // get the where clause
         String dbCommand= "";
	     String whereClause = 
	      wfsReq.getCacheManager().generateWhereClause(con, 
	      de.getFilter(), nsUrl +
        CacheConstants.NS_SEP + ftName,"t", fltList, bindList, wfsReq.getScopedNSList());
	       dbCommand = "DELETE FROM " + tableName + " t  ";
         // A null where clause leaves the DELETE unrestricted, so every row of the table is
         // removed.
         if (whereClause != null)
         {
           // Rows are picked through a rowId subquery that uses the same alias and bind list as
           // the filter.
           dbCommand = dbCommand + "where rowId in (select rowId from " + 
					  tableName + " t " + "where " + whereClause + " )"; 
         }
        
         print(" dbDeleteCommand : "+dbCommand);
         
         try 
	         {
	           psStmt = (OraclePreparedStatement) con.prepareStatement(dbCommand);	   
	           wfsReq.getCacheManager().bindInputParams(con, psStmt, bindList);	     
	    		logger.finest("DB Command :"+dbCommand);	
	    		WSProperties.logBindParams(logger, bindList);	   
	           psStmt.executeUpdate();
        }
        finally
        {
        if (psStmt != null)
          psStmt.close();
        }  	 
	 re.setStatusSuccess(true);
         re.setHandle(trans.getHandle());
    }
    catch (SQLException se)
    {
      re.setStatusSuccess(false);
      re.setErrorLocator(de.getHandle());
      re.setMessage(se.getMessage());
        if (debug)
            se.printStackTrace(System.out);
      re.setHandle(trans.getHandle());
      throwWFSException(wfsReq, "WFS-1013", se);
    }
    catch (DataException oe)
    {
      re.setStatusSuccess(false);
      re.setErrorLocator(de.getHandle());
      re.setMessage(oe.getMessage());
      re.setHandle(trans.getHandle());
       if (debug)
           oe.printStackTrace(System.out);
      throwWFSException(wfsReq, "WFS-1014", oe);
    }
    catch (CacheException ce)
    {
	re.setStatusSuccess(false);
        re.setErrorLocator(de.getHandle());
        re.setMessage(ce.getMessage());
        re.setHandle(trans.getHandle());
	throwWFSException(wfsReq, "WFS-1018", ce);
    }
  } 

  /**
   * Chooses the doc-based or relational path by feature type. Only the relational path receives
   * fidsLock, so doc-based deletes add no fidsLock entry.
   */
  static void processDelete(Connection con, 
                            String wfsVersion,
                            DeleteRequest de, 
                            WFSRequest wfsReq, 
                            TransactionResponse re, 
                            int opId,
                            ArrayList dbOps,
			    ArrayList fidsLock)
          throws WFSException
  { 
       String nsUrl = de.getTypeNameNSURL();
       String ftName = de.getTypeName();
      if (wfsReq.getCacheManager().isDocBasedFeatureType(nsUrl + 
                              CacheConstants.NS_SEP + ftName))
      {
        processDeleteDocBased(con, wfsVersion, de, wfsReq, 
                               re, opId, dbOps);
      }
      else
      {
        processDeleteRel(con, wfsVersion, de, wfsReq, re, opId, dbOps, fidsLock);
        return;
      }      
  }

  /**
   * Chooses the cached or non-cached doc-based path by whether the feature table is cached.
   */
  static void processDeleteDocBased(Connection con, 
                            String wfsVersion,
                            DeleteRequest de, 
                            WFSRequest wfsReq, 
                            TransactionResponse re, 
                            int opId, 
                            ArrayList dbOps)
          throws WFSException
  {
      String nsUrl = de.getTypeNameNSURL();
      String ftName = de.getTypeName();
      String tabName = wfsReq.getCacheManager().getFeatureTableName(
                              nsUrl + CacheConstants.NS_SEP + ftName);
       if (wfsReq.getCacheManager().isTableCached(tabName))
      {
        processDeleteDocBasedCached(con, wfsVersion, 
                               de, wfsReq, re, opId, dbOps);
      }
      else
      {
        processDeleteDocBasedNonCached(con, wfsVersion, 
                               de, wfsReq, re, opId, dbOps);
      }      
  }

  /**
   * Deletes from a cached doc-based table. It then records the ROWIDs found in
   * mdsys.wfs_trg_table_temp$ in dbOps as "t.rowid = ?" criteria.
   */
  static void processDeleteDocBasedCached(Connection con, 
                            String wfsVersion,
                            DeleteRequest de, 
                            WFSRequest wfsReq, 
                            TransactionResponse re, 
                            int opId, 
                            ArrayList dbOps)
          throws WFSException
  { 
    TransactionRequest trans = (TransactionRequest)wfsReq.getRequest();
    
    ArrayList deleteBindParams = new ArrayList();
    OraclePreparedStatement psStmt = null;
    ArrayList fidList = new ArrayList();
    String fidsStr = "";
    int i = 0;
    Object so = null;
    Object so2 = null;
    Object so3 = null;
    ArrayList fltList = 
      ((TransactionRequest)wfsReq.getRequest()).getRootAttrs(); 
    try
    {
      String nsUrl = de.getTypeNameNSURL();
      String ftName = de.getTypeName();  
      print(" Begin processDelete ");
      print(" ftNSUrl: " + nsUrl + " ftName: " + ftName);
      String tableName = wfsReq.getCacheManager().getFeatureTableName(nsUrl +
                               CacheConstants.NS_SEP + ftName);
      
      ArrayList whereBindParams = new ArrayList();
      // get the where clause
      String whereClause = 
	  wfsReq.getCacheManager().generateWhereClause(con, de.getFilter(), 
                     nsUrl + CacheConstants.NS_SEP + ftName,"t", fltList, 
		     whereBindParams, wfsReq.getScopedNSList(), 
    de.getIndexViewJoin(), de.getIndexInfo(), de.getSpatialCollInfo());
       String dbDeleteCommand = null ;
       if (whereClause != null)
       {
        // The FROM clause of the rowId query depends on two choices. An XMLTable join aliased v is
        // added when the index view join is on. The spatial collection's segment is added when one
        // exists for this type. The four branches cover each combination.
        if (!de.getIndexViewJoin())
        {  
         if (de.getSpatialCollInfo(nsUrl + CacheConstants.NS_SEP + ftName) == null)
         {
          // distinct keeps each row once when the joins return it several times. The result of
          // processWhereClause is appended after the DELETE and is bound with deleteBindParams.
          whereClause = processWhereClause(" select distinct(t.rowId) from " + 
					    tableName + " t " + "where " + whereClause, 
					     con, whereBindParams, wfsReq, deleteBindParams);
          dbDeleteCommand = "DELETE FROM " + tableName + " t  " + whereClause;
        } 
        else
          {
          whereClause = processWhereClause(" select distinct(t.rowId) from " + 
					    tableName + " t, "  + 
			  de.getSpatialCollInfo(nsUrl+CacheConstants.NS_SEP+ftName).
							generateFromClauseSegment() + 
					      "  where " + whereClause, 
			  con, whereBindParams, wfsReq, deleteBindParams);
             dbDeleteCommand = "DELETE FROM " + tableName + " t  " + whereClause;
          }
         } 
         else
         {
          if (de.getSpatialCollInfo(nsUrl + CacheConstants.NS_SEP + ftName) == null)
          {
            whereClause = processWhereClause(" select distinct(t.rowId) from " + 
					    tableName + " t, " 
			+ wfsReq.getCacheManager().generateXMLTableClause(nsUrl + 
		     CacheConstants.NS_SEP + ftName, de.getIndexInfo()) + " v " + 
					      " where " + whereClause, 
		         con, whereBindParams, wfsReq, deleteBindParams);
		dbDeleteCommand = "DELETE FROM " + tableName + " t  " + whereClause;
	   }
          else
          {
       whereClause = processWhereClause(" select distinct(t.rowId) from " + 
					    tableName + " t, "  + 
	wfsReq.getCacheManager().generateXMLTableClause(nsUrl + 
      CacheConstants.NS_SEP + ftName, de.getIndexInfo()) + " v, " +  
			  de.getSpatialCollInfo(nsUrl+CacheConstants.NS_SEP+ftName).
							generateFromClauseSegment() + 
					      "   where " + whereClause, 
			  con, whereBindParams, wfsReq, deleteBindParams);
             dbDeleteCommand = "DELETE FROM " + tableName + " t  " + whereClause;
          }
        }  
       }
       else
       {
        // With no filter clause the DELETE has no condition and removes every row. The check below
        // then lets it run.
        dbDeleteCommand = "DELETE FROM " + tableName + " t  " ;
       }
       
        print(" dbDeleteCommand : "+dbDeleteCommand);

        int keySize = 0;

  	 // An empty clause from processWhereClause skips both the delete and the temp-table steps,
  	 // leaving fidsStr and fidList empty.
  	 if (whereClause !=null && whereClause.equals(""))
        {
          // nothing to delete
        }
       else
        {
        try 
	         {
	           psStmt = (OraclePreparedStatement) con.prepareStatement(dbDeleteCommand);
	   	   wfsReq.getCacheManager().bindInputParams(con, psStmt, deleteBindParams);
	   	   logger.finest("DB Command :"+dbDeleteCommand);	
                       WSProperties.logBindParams(logger, deleteBindParams);
	           int rows = psStmt.executeUpdate();          
        }
        finally
        {
        if (psStmt != null)
          psStmt.close();
        }  

	   OracleResultSet rs= null;
	   // The ROWIDs held in the temp table after the delete become the criteria passed on in
	   // dbOps. Null ROWIDs are skipped. Three rows give " t.rowid = ? or t.rowid = ? or t.rowid =
	   // ?", with one CacheItem of type 12 each, in the same order.
	   String sql = "select r from mdsys.wfs_trg_table_temp$ ";
           CacheItem item ;
	   try 
	         {
	           psStmt = (OraclePreparedStatement) con.prepareStatement(sql);        
	   	   logger.finest("DB Command : "+sql);	
	           rs = (OracleResultSet)psStmt.executeQuery();     
    	           while (rs.next())
    	            {
		      if (rs.getROWID(1) != null)
		      {
		        item = new CacheItem();
	                item.setType(Types.VARCHAR);
	                item.setContent(rs.getROWID(1).stringValue());
		        fidList.add(item);
	                if (fidsStr.equals(""))
	      	          fidsStr = fidsStr + " t.rowid = ?";
	                else
	      	          fidsStr = fidsStr + " or t.rowid = ?";
		      }
                    }        
               }
              finally
              {
	       if (rs != null)
		       rs.close();
	       if (psStmt != null)
		       psStmt.close();
              }      
		   try 
	         {
	           // The temp table is emptied after reading, so its next read does not return these
	           // ROWIDs again.
	           psStmt = (OraclePreparedStatement) 
		   con.prepareStatement("delete from mdsys.wfs_trg_table_temp$ ");
	   	   logger.finest("DB Command : delete from mdsys.wfs_trg_table_temp$ ");	
                   psStmt.executeUpdate();	     
        }
        finally
        {
        if (psStmt != null)
          psStmt.close();
        }
        }// no need to delete from  temp table if nothing was deleted!
 	    
	    re.setStatusSuccess(true);
            re.setHandle(trans.getHandle());
	    //set ddbopMetaData so DBOperation will know what will do.
	    DBOperationMetaData ddb1 = new DBOperationMetaData();
	    // Uses the same operation type as the relational cached path. Here the criteria match
	    // ROWIDs rather than key values.
	    ddb1.setOpType(DBOperationMetaData.DELETE);
	    ddb1.setFeatureTypeNameNS(nsUrl);
	    ddb1.setFeatureTypeName(ftName);
	    ddb1.setSelectCriteria(fidsStr);
	    ddb1.setBindParams(fidList);
	    dbOps.add(ddb1);
    }
    catch (SQLException se)
    {
      re.setStatusSuccess(false);
      re.setErrorLocator(de.getHandle());
      re.setMessage(se.getMessage());
      re.setHandle(trans.getHandle());
        if (debug)
            se.printStackTrace(System.out);
      throwWFSException(wfsReq, "WFS-1013", se);
    }
    catch (DataException oe)
    {
      re.setStatusSuccess(false);
      re.setErrorLocator(de.getHandle());
      re.setMessage(oe.getMessage());
      re.setHandle(trans.getHandle());
       if (debug)
           oe.printStackTrace(System.out);
      throwWFSException(wfsReq, "WFS-1014", oe);
    }
    catch (CacheException ce)
    {
	re.setStatusSuccess(false);
        re.setErrorLocator(de.getHandle());
        re.setMessage(ce.getMessage());
        re.setHandle(trans.getHandle());
	throwWFSException(wfsReq, "WFS-1018", ce);
    }
  } 

  
    static void processDeleteDocBasedNonCached(Connection conn, String ftKey,
    DeleteRequest deleteRequest, WFSRequest wfsRequest, 
    TransactionResponse transResp, int opIndex, ArrayList opResultList)
    throws WFSException 
    {
        TransactionRequest transReq =
                (TransactionRequest)wfsRequest.getRequest(); // cast the supertype request
        ArrayList bindArray = new ArrayList();
        OraclePreparedStatement deleteStmt = null;
        String dbDeleteCommand = "";
        String ftName;
        String ftNSUrl;
        String tableName;
        ArrayList nsList = ((TransactionRequest)wfsRequest.getRequest()).getRootAttrs();
        
        try 
        {
            ftNSUrl = deleteRequest.getTypeNameNSURL();
            ftName = deleteRequest.getTypeName();
            print( " Begin processDelete " );
            print( " ftNSUrl: " + ftNSUrl + " ftName: " + ftName );
            tableName = wfsRequest.getCacheManager().getFeatureTableName( ftNSUrl + CacheConstants.NS_SEP + ftName );
            ArrayList valueList = new ArrayList();
            String whereClause = null;
            // The alias "t" given here must match the alias of the feature table in every FROM
            // clause built below.
            whereClause = wfsRequest.getCacheManager().generateWhereClause(
            conn, 
                    deleteRequest.getFilter(), 
                    (ftNSUrl + CacheConstants.NS_SEP + ftName), 
                    "t", 
                    nsList, 
                    valueList,
                    wfsRequest.getScopedNSList(),
                    deleteRequest.getIndexViewJoin(),
                    deleteRequest.getIndexInfo(),
                    deleteRequest.getSpatialCollInfo());

            if ( whereClause!=null ) 
            {
              // The select takes one of four FROM shapes: the table alone, the table plus the
              // spatial collection segment, the table plus the XMLTable clause aliased v when the
              // index view is joined, or all three. Each returns distinct rowids only.
              if( !deleteRequest.getIndexViewJoin() )
              {
                if( deleteRequest.getSpatialCollInfo( ftNSUrl + CacheConstants.NS_SEP + ftName ) == null )
                {
                  dbDeleteCommand = " select distinct(t.rowId) from " + tableName + " t where " + whereClause;                 
                  // processWhereClause gets the rowid select together with valueList and
                  // bindArray, and its result is appended straight after the table alias "t", so
                  // it must bring its own leading keyword. An empty result means no statement is
                  // run.
                  whereClause  = processWhereClause( dbDeleteCommand, conn, valueList, wfsRequest, bindArray );
                  dbDeleteCommand = "DELETE FROM " + tableName + " t  " + whereClause;
                }
                else
                {
                  dbDeleteCommand = " select distinct(t.rowId) from " + tableName + " t, " +
                                    deleteRequest.getSpatialCollInfo( ftNSUrl + CacheConstants.NS_SEP + ftName ).generateFromClauseSegment() + "  where " +
                                    whereClause;                  
                  whereClause  = processWhereClause( dbDeleteCommand, conn, valueList, wfsRequest, bindArray );
                  dbDeleteCommand = "DELETE FROM " + tableName + " t  " + whereClause;
                }
              }
              else
              {
                if( deleteRequest.getSpatialCollInfo( ftNSUrl + CacheConstants.NS_SEP + ftName ) == null )
                {
                String xmlTableClause = wfsRequest.getCacheManager().
                                        generateXMLTableClause( ftNSUrl + CacheConstants.NS_SEP + ftName, deleteRequest.getIndexInfo() );                    
                  dbDeleteCommand = " select distinct(t.rowId) from " + tableName + " t, " +
                                     xmlTableClause + " v  where " + whereClause;
                  whereClause  = processWhereClause( dbDeleteCommand, conn, valueList, wfsRequest, bindArray );
                  dbDeleteCommand = "DELETE FROM " + tableName + " t  " + whereClause;
                }
                else
                {
                  String xmlTableClause = wfsRequest.getCacheManager().
                                        generateXMLTableClause( ftNSUrl + CacheConstants.NS_SEP + ftName, deleteRequest.getIndexInfo() );                        
                  dbDeleteCommand = " select distinct(t.rowId) from " + tableName + " t, " +
                                    xmlTableClause + " v, " +
                                    deleteRequest.getSpatialCollInfo( ftNSUrl + CacheConstants.NS_SEP + ftName ).generateFromClauseSegment() + "  where " +
                                    whereClause;                  
                  whereClause  = processWhereClause( dbDeleteCommand, conn, valueList, wfsRequest, bindArray );
                  dbDeleteCommand = "DELETE FROM " + tableName + " t  " + whereClause;
                }
              }
            }
            else // has no Filter element, i.e. whole table deletion
              dbDeleteCommand = "DELETE FROM " + tableName + " t  ";

            print( " dbDeleteCommand : " + dbDeleteCommand ); 
            
            // Delete all matching rows unless the processed where clause is empty
            if ( whereClause!= null && whereClause.equals("")) 
            {
            } 
            else 
            {
                // A null where clause (no Filter) also reaches this branch, so the DELETE carries
                // no condition and removes every row of the table. Only an empty string from
                // processWhereClause skips both deletes.
                try 
                {
                    deleteStmt = (OraclePreparedStatement)conn.prepareStatement(dbDeleteCommand);
                    // Now bind the parameter value to where clause parameter
                    wfsRequest.getCacheManager().bindInputParams(conn, deleteStmt, bindArray);
                    logger.finest("DB Command :" + dbDeleteCommand);
                    WSProperties.logBindParams(logger, bindArray);
                    deleteStmt.executeUpdate();
                } finally {
                  if ( deleteStmt!=null )
                    deleteStmt.close();
                }
                
                // delete all rows from mdsys.wfs_trg_table_temp$ in one go
                try 
                {
                    // The temporary table is cleared only after the feature delete has run. An
                    // SQLException from either statement is reported as WFS-1013.
                    deleteStmt =  (OraclePreparedStatement)conn.prepareStatement("delete from mdsys.wfs_trg_table_temp$ ");	
                    logger.finest("DB Command : delete from mdsys.wfs_trg_table_temp$ ");
                    deleteStmt.executeUpdate();
                    
                } finally {
                  if ( deleteStmt!=null )
                      deleteStmt.close();
                }	
                    
            }
            // Success is reported even when the processed where clause was empty and nothing was
            // deleted.
            transResp.setStatusSuccess(true);
            transResp.setHandle( transReq.getHandle() ); 

        } 
        catch (SQLException sqle) 
        {
            // Each failure path marks the response failed, uses this delete's handle as the
            // locator and the transaction's handle as the response handle, then throws. The three
            // catches differ only in the error code.
            transResp.setStatusSuccess(false);
            transResp.setErrorLocator(deleteRequest.getHandle());
            transResp.setMessage(sqle.getMessage());
            transResp.setHandle( transReq.getHandle() );
            if( debug )
                sqle.printStackTrace(System.out);
            throwWFSException(wfsRequest, "WFS-1013", sqle);
        } 
        catch( DataException ge )
        {
            transResp.setStatusSuccess(false);
            transResp.setErrorLocator(deleteRequest.getHandle());
            transResp.setMessage(ge.getMessage());
            transResp.setHandle( transReq.getHandle() );
            if( debug )
                ge.printStackTrace(System.out);
            throwWFSException(wfsRequest, "WFS-1014", ge);           
        }
        catch( CacheException ce )
        {
            transResp.setStatusSuccess(false);
            transResp.setErrorLocator(deleteRequest.getHandle());
            transResp.setMessage(ce.getMessage());
            transResp.setHandle( transReq.getHandle() );
            throwWFSException(wfsRequest, "WFS-1018", ce); 
        }

    }

    /**
     * The stored table name is qualified as schema.table and split at the first dot, so "S1.ROADS"
     * gives "S1". A name without a dot makes substring throw.
     */
    static String getSchemaName( String featureTypeName, WFSRequest request )
    {
        String tableName = request.getCacheManager().getFeatureTableName( featureTypeName );
        if( tableName == null )
            return null;
        else
            return tableName.substring( 0, tableName.indexOf( WFSConstants.DOT ));
    }

    /**
     * The part after the first dot, so "S1.ROADS" gives "ROADS". A name without a dot is returned
     * whole, since indexOf gives -1.
     */
    static String getTableName( String featureTypeName, WFSRequest request )
    {
        String tableName = request.getCacheManager().getFeatureTableName( featureTypeName );
        if( tableName == null )
            return null;
        else
            return tableName.substring( tableName.indexOf( WFSConstants.DOT ) + 1 );
    }                  

    public static XMLElement processOutput( WFSResult result, WFSRequest request,
    Connection dbConn )
    throws WFSException
    {
        try
        {
            // request types: 1/2 GetFeature, 3 GetCapabilities, 4 DescribeFeatureType, 5 LockFeature, 6 Transaction
            if( request.getType() == 1 || request.getType() == 2)
            {
                GetFeatureRequest getFeatureRequest = (GetFeatureRequest)request.getRequest();
                GetFeatureResponse response = (GetFeatureResponse)result.getResult();
                XMLDocument document = response.getXMLDocument();
                XMLElement featureCollectionElement = generateFeatureCollecionBeginTag( getFeatureRequest, response, request.getCacheManager(),request );
                                
                // GML2 responses get a gml:boundedBy box, while GML3 ones get an envelope. Members
                // are added before the root is attached to the document.
                if( !response.isGML3() )
                  generateCollectionBBox( featureCollectionElement, response, request, dbConn );
                else
                  generateCollectionEnvelope( featureCollectionElement, response, request, dbConn );
                generateFeatureMemberList( featureCollectionElement, response );
                document.appendChild( featureCollectionElement );
                return featureCollectionElement;
            }
            else if( request.getType() == 3 )
            {
                GetCapabilitiesResponse capaResponse = (GetCapabilitiesResponse)result.getResult();
                capaResponse.getXMLDocument();
                return capaResponse.getRoot();
            }
            else if( request.getType() == 4 )
            {
                DescribeFeatureResponse descriptionResponse =
                       (DescribeFeatureResponse)result.getResult();
                XMLDocument descriptionDoc = descriptionResponse.getXMLDocument();
                XMLElement desciptionRoot = descriptionResponse.getRoot();                                            
                // A document may hold only one document element, so the root is attached only if
                // none is present yet.
                if( descriptionDoc.getDocumentElement() == null )
                    descriptionDoc.appendChild( desciptionRoot );    
                return desciptionRoot;
            }
            else if( request.getType() == 5 )
            {
                LockFeatureRequest lockFeatureReq =
                       (LockFeatureRequest)request.getRequest();
                LockFeatureResponse lockFeatureResp =
                       (LockFeatureResponse)result.getResult();
                XMLDocument lockFeatureRespDoc = lockFeatureResp.getXMLDocument();
                XMLElement root = generateLockFeatureResponse( lockFeatureReq, lockFeatureResp );
                lockFeatureRespDoc.appendChild( root );
                return root;
            }
            else if( request.getType() == 6 )
            {
                TransactionRequest transReq =
                       (TransactionRequest)request.getRequest();
                TransactionResponse transResp =
                       (TransactionResponse)result.getResult();
                XMLDocument transRespDoc = transResp.getXMLDocument();
                XMLElement transRespRoot = generateTransactionRoot( transReq, transResp );
                transRespDoc.appendChild( transRespRoot );
            
                // On success the per-operation results come first, then TransactionResult with
                // Status SUCCESS. On failure the status is FAILED, followed by optional Locator
                // and Message elements.
                if( transResp.getStatusSuccess() )
                {
                    ArrayList opResultList = transResp.getOpResultList();
                    if( opResultList != null )
                        for( int i=0;i<opResultList.size();i++ )
                            transRespRoot.appendChild( (XMLElement)opResultList.get( i ));

                    XMLElement transactionResult = (XMLElement)transRespDoc.createElementNS( CacheConstants.WFS_URL, "wfs:TransactionResult" );
                    if( transResp.getHandle() != null )
                        transactionResult.setAttribute( "handle", transResp.getHandle() );
                    transRespRoot.appendChild( transactionResult );

                    XMLElement status = (XMLElement)transRespDoc.createElementNS( CacheConstants.WFS_URL, "wfs:Status" );
                    status.appendChild( (XMLElement)transRespDoc.createElementNS( CacheConstants.WFS_URL, "wfs:SUCCESS" ));
                    transactionResult.appendChild( status );
                }
                else
                {
                    XMLElement transactionResult = (XMLElement)transRespDoc.createElementNS( CacheConstants.WFS_URL, "wfs:TransactionResult" );
                    if( transResp.getHandle() != null )
                        transactionResult.setAttribute( "handle", transResp.getHandle() );
                    transRespRoot.appendChild( transactionResult );

                    XMLElement status = (XMLElement)transRespDoc.createElementNS( CacheConstants.WFS_URL, "wfs:Status" );
                    status.appendChild( (XMLElement)transRespDoc.createElementNS( CacheConstants.WFS_URL, "wfs:FAILED" ));
                    transactionResult.appendChild( status );

                    if( transResp.getErrorLocator() != null )
                    {
                        XMLElement locator = (XMLElement)transRespDoc.createElementNS( CacheConstants.WFS_URL, "wfs:Locator" );
                        locator.appendChild( transRespDoc.createTextNode( transResp.getErrorLocator() ));
                        transactionResult.appendChild( locator );
                    }

                    if( transResp.getMessage() != null )
                    {
                        XMLElement msg = (XMLElement)transRespDoc.createElementNS( CacheConstants.WFS_URL, "wfs:Message" );
                        msg.appendChild( transRespDoc.createTextNode( transResp.getMessage() ));
                        transactionResult.appendChild( msg );
                    }                    
                }
                return transRespRoot;
            }
            else 
                return null;
        }
        catch( java.lang.RuntimeException ge )
        {
            throwWFSException(request,  "WFS-1039", ge);
        }
        catch( WFSException wfse )
        {
            throw wfse;
        }
        catch( Exception e )
        {
            throwWFSException(request,  "WFS-1040", e);
        }
        // This is reached only if throwWFSException returns normally.
        return null;
    }

    static XMLElement generateLockFeatureResponse(LockFeatureRequest lockFeatureReq, LockFeatureResponse lockFeatureResp)
    {        
        XMLDocument lockFeatureRespDoc = lockFeatureResp.getXMLDocument();
        XMLElement root = (XMLElement)lockFeatureRespDoc.createElementNS( CacheConstants.WFS_URL, "wfs:WFS_LockFeatureResponse" );
        
        ArrayList nsList = lockFeatureReq.getNSList();
        boolean hasWFS = false;
        boolean hasGML = false;
        boolean hasOGC = false;
        for( int i=0;i<nsList.size();i++ )
        {
            // Each namespace entry is a two-element array of attribute name and value.
            String[] item = (String[])nsList.get( i );
            print( "item[0]: " + item[0] );
            print( "item[1]: " + item[1] );
            if( !item[0].equals( WFSConstants.SCHEMALOCATION ) && !item[0].equals( "xmlns" ))
            {
                if( item[1].equals( CacheConstants.WFS_URL ))
                    hasWFS = true;

                if( item[1].equals( CacheConstants.GML_URL ))
                    hasGML = true;

                if( item[1].equals( CacheConstants.OGC_URL ))
                    hasOGC = true;
            }
            else if( item[0].equals( WFSConstants.SCHEMALOCATION ))
            {
                root.setAttributeNS( "http://www.w3.org/2001/XMLSchema-instance", CacheConstants.XSI + item[0], item[1] );
            }
        }
        
        // The order is fixed: LockId first, then the locked and unlocked feature lists when
        // present.
        XMLElement lockId = (XMLElement)lockFeatureRespDoc.createElementNS( CacheConstants.WFS_URL, "wfs:LockId" );
        lockId.appendChild( lockFeatureRespDoc.createTextNode( lockFeatureResp.getLockId() ) );
        root.appendChild( lockId );
        
        if( lockFeatureResp.getFeatureLocked() != null )
            root.appendChild(lockFeatureResp.getFeatureLocked());
            
        if( lockFeatureResp.getFeatureNotLocked() != null )
            root.appendChild(lockFeatureResp.getFeatureNotLocked());            
        
        return root;
    }
                
    static XMLElement generateFeatureCollecionBeginTag(
                      GetFeatureRequest featureRequest,
                      GetFeatureResponse featureResponse,
                      CacheManager cacheManager,
                      WFSRequest wfsRequest
                      )
    {
      XMLDocument featDoc = featureResponse.getXMLDocument();
      XMLElement root;
      // In case: no NS, no FN was plug in..
      if( featureResponse.getFeatureCollectionNS() == null && 
          featureResponse.getFeatureCollectionName() == null )
          root = (XMLElement)featDoc.createElementNS( CacheConstants.WFS_URL, "wfs:FeatureCollection" );
      else
      {
        // The collection element uses the alias mapped to its namespace, falling back to the fixed
        // prefix fcNS.
        String prefix = getFMAliasName( wfsRequest, featureResponse.getFeatureCollectionNS() );
        if( prefix == null )
          prefix = "fcNS";
        root = (XMLElement)featDoc.createElementNS( featureResponse.getFeatureCollectionNS(),
                                                    prefix + ":" + featureResponse.getFeatureCollectionName() );
      }
      ArrayList nsList = featureRequest.getNSList();
      boolean hasWFS = false;
      boolean hasGML = false;
      boolean hasOGC = false;
      boolean hasSchemaLocation = false;
      // The lock id is written only when the GetFeature request asked for a lock.
      if( featureRequest.getLockOption() )
          root.setAttribute( "lockId", featureResponse.getLockId() );
      for( int i=0;i<nsList.size();i++ )
      {
        String[] item = (String[])nsList.get( i );
        print( "item[0]: " + item[0] );
        print( "item[1]: " + item[1] );
        if( !item[0].equals( WFSConstants.SCHEMALOCATION ) && !item[0].equals( "xmlns" ))
        {
            if( item[1].equals( CacheConstants.WFS_URL ))
              hasWFS = true;

            if( item[1].equals( CacheConstants.GML_URL ))
              hasGML = true;

            if( item[1].equals( CacheConstants.OGC_URL ))
              hasOGC = true;
        }
        // a schemaLocation sent by the client is rebuilt with the describe URLs of the queried feature types
        else if( item[0].equals( WFSConstants.SCHEMALOCATION ))
        {
            ArrayList queryList = featureRequest.getQueries();
            String nsAliasName;
            String nsAttribute = "";
            //get NS for each Query, Query may have multiple FeatureTypes
            for( int j=0;j<queryList.size();j++ )
            {
              ArrayList fL = ((Query)queryList.get( j )).getTypeNames();
              for( int k=0;k<fL.size();k++ )
              {
                String fn = (String)fL.get( k );
                nsAliasName = CacheManager.getNsUrlSegment( fn );
                Hashtable ft = (Hashtable)cacheManager.getFeatureTypeTable().get( fn );
                if( ft != null )
                {
                  Integer ftId = (Integer)ft.get( CacheConstants.FEATURETYPEID );
                  // Each pair is "nsSegment describeURL " with a trailing space. For type id 7 and
                  // base URI B it gives "seg B?featureTypeId=7 ", and the client's value is
                  // appended after it.
                  String describeURL = wfsRequest.getGetBaseURI() + "?featureTypeId=" + ftId.intValue();          
                  if( describeURL != null ) // should never be null
                    nsAttribute = nsAliasName + " " + describeURL + " ";
                  
                }
              }                
            }
            nsAttribute += item[1];
            root.setAttributeNS( "http://www.w3.org/2001/XMLSchema-instance", CacheConstants.XSI + item[0], nsAttribute );
            hasSchemaLocation = true;
        }
        else if( item[0].equals( "xmlns" ))
        {
            root.setAttribute( "xmlns", item[1] );
        }
      }
      
      // When the client sent no schemaLocation, one is still written from the queried types. It is
      // an empty string if none of them is in the feature type table.
      if( !hasSchemaLocation )
      {
            ArrayList queryList = featureRequest.getQueries();
            String nsAliasName;
            String nsAttribute = "";
            //get NS for each Query, Query may have multiple FeatureTypes
            for( int j=0;j<queryList.size();j++ )
            {
              ArrayList fL = ((Query)queryList.get( j )).getTypeNames();
              for( int k=0;k<fL.size();k++ )
              {
                String fn = (String)fL.get( k );
                nsAliasName = CacheManager.getNsUrlSegment( fn );
                Hashtable ft = (Hashtable)cacheManager.getFeatureTypeTable().get( fn );
                if( ft != null )
                {
                  Integer ftId = (Integer)ft.get( CacheConstants.FEATURETYPEID );
                  String describeURL = wfsRequest.getGetBaseURI() + "?featureTypeId=" + ftId.intValue();          
                  if( describeURL != null ) // should never be null
                    nsAttribute = nsAliasName + " " + describeURL + " ";
                  
                }
              }                
            }
            root.setAttributeNS( "http://www.w3.org/2001/XMLSchema-instance", CacheConstants.XSI + WFSConstants.SCHEMALOCATION, nsAttribute );
      }      

      return root;
    }   

    static String getSRName(String ns, String srid, WFSRequest request, Connection dbConn )
    throws WFSException, SQLException
    {
        // A non-numeric srid throws NumberFormatException before any query runs.
        int iSrid = (new Integer(srid)).intValue();
        String stmtText = 
            " select SrsName " +
            "  from MDSYS.SrsNameSpace_Table " +
            " where  SrsNameSpace = ? and sdo_srid = ? ";
        PreparedStatement srsNamespaceStmt = null;
        ResultSet srsNamespaceRS = null;
     
        try
        {
          srsNamespaceStmt = dbConn.prepareStatement( stmtText );
          srsNamespaceStmt.setString( 1, ns );
          srsNamespaceStmt.setInt( 2, iSrid );
          logger.finest("DB Command :" + stmtText );
          logger.finest("Parameter 1: " + ns );
          logger.finest("Parameter 2: " + iSrid );
          srsNamespaceRS = srsNamespaceStmt.executeQuery();
          // No matching namespace and SRID pair is reported as WFS-1034. Only the first row's
          // SrsName is returned.
          if( !srsNamespaceRS.next() )
          {
            srsNamespaceRS.close();
            srsNamespaceStmt.close();
            throwWFSException( request, "WFS-1034", null);
          }
          return srsNamespaceRS.getString( "SrsName" );
        }
        finally
        {
            if( srsNamespaceRS != null )
                srsNamespaceRS.close();
            if( srsNamespaceStmt != null )
                srsNamespaceStmt.close();
        }
    }     

    static void generateCollectionBBox( XMLElement gmlfc, GetFeatureResponse response, WFSRequest request, Connection dbConn )
    throws WFSException
    { 
      
       double coord[] = response.getBBox();
       String srsName = response.getSRID();
       String srsNS = response.getSRSNS();
       String srsPrefix = null;
       XMLElement body;
       XMLElement env;
       int offset;
       Text text;
       try
       {
         // With no colon, indexOf returns -1 and substring throws, so srsPrefix stays null.
         // "SDO:8307" yields prefix "SDO" and is written unchanged.
         offset = srsName.indexOf( ":" );
         srsPrefix = srsName.substring(0, offset );
      
       }
       catch( Exception exp )
       { /* ignore, srsName is just number */ }
      
       XMLDocument document = response.getXMLDocument();
       body = (XMLElement)document.createElementNS( CacheConstants.GML_URL, "gml:boundedBy" );
      
      // a valid bbox
      if( response.hasUpdatedBBox() )
      {
            String srName;
            XMLElement box = (XMLElement)document.createElementNS( CacheConstants.GML_URL, "gml:Box" );
            if (srsPrefix != null &&
               (srsPrefix.equalsIgnoreCase("SDO")||
                srsPrefix.equalsIgnoreCase("EPSG") ))
            {
              box.setAttribute( "srsName", srsName );
            }
            else
            {
                 try
               {
                 if (srsNS == null)
                 {
                // srsName must be numeric here. A name with a prefix other than SDO or EPSG throws
                // NumberFormatException, which processOutput turns into WFS-1039. Legacy SRID 7
                // gives "SDO:7", SRID 0 gives plain "SDO:", and a non-legacy 4326 gives
                // "EPSG:4326".
                if (isLegacy( (new Integer(srsName)).intValue(),dbConn ))
                {
                  if (srsName.equals("0"))
                  box.setAttribute( "srsName", "SDO:");
                  else
                box.setAttribute( "srsName", "SDO:"+srsName);
                }
                else
                box.setAttribute( "srsName", "EPSG:"+srsName);
                 }
                 else
                 {
                   // With a namespace the name is looked up in the database and written under the
                   // fixed prefix srsNSAlias, which is declared on the box itself.
                   srName =
                    getSRName( srsNS, srsName, request, dbConn );
                    box.setAttribute( "srsName", "srsNSAlias:"+srName );
                    box.setAttributeNS( "http://www.w3.org/2000/xmlns/",CacheConstants.XMLNS + "srsNSAlias", srsNS );
               }

               }
               catch(  WFSException wfse )
               {
                 throw wfse;
               }
               catch( SQLException sqle )
               {
            throwWFSException( request, "WFS-1034", sqle );
               }
            }
             
            // body is attached to the collection before the box is filled, which is fine because
            // the DOM is live.
            gmlfc.appendChild( body );
            body.appendChild( box);
            XMLElement coordElement = (XMLElement)document.createElementNS( CacheConstants.GML_URL, "gml:coordinates" );
            box.appendChild( coordElement );
            
            Text coordText = null;
           
            // coord holds all minimums, then all maximums. In 2D {0,1,10,11} gives "0.0,1.0
            // 10.0,11.0", with commas inside a corner and a space between corners.
            if( response.getDimensions() == 1 )
              coordText = document.createTextNode( coord[0]+" "+coord[1] );
            else if( response.getDimensions() == 2 )
                    coordText = document.createTextNode( coord[0]+","+coord[1]+" "+
                    coord[2]+","+coord[3] );
                  // 3 dim
            else if( response.getDimensions() == 3 )
                coordText = document.createTextNode( coord[0]+","+coord[1]+","+coord[2]+" "+
                coord[3]+","+coord[4]+","+coord[5] );

            coordElement.appendChild( coordText );
         }
          // applied null
         else
         {
            // With no updated bounding box, boundedBy holds a gml:null with WFSConstants.UNKNOWN.
            env = (XMLElement)document.createElementNS( CacheConstants.GML_URL, "gml:null" );
            text = document.createTextNode( WFSConstants.UNKNOWN );
            env.appendChild( text );
            body.appendChild( env );
            gmlfc.appendChild( body );
         }
    }

  // =========================================================================
  static void generateFeatureTypeAttributeInfo(Node ftn,
                                               String ftNameSpaceUrl,
                                               String typeNameLocal,
                                               XMLElement xsdComplexType,
                                               ArrayList nsList, WFSRequest request)
  {
    XMLDocument doc = (XMLDocument)xsdComplexType.getOwnerDocument();

    // The cache key is namespace URL + NS_SEP + local name. A null list adds no attributes, but
    // the fid check below still runs.
    ArrayList ftAttrs = (ArrayList) request.getCacheManager().getFeatureTypeAttrs().get(
                                             ftNameSpaceUrl + CacheConstants.NS_SEP + typeNameLocal);

    if (ftAttrs != null)   
    {
      for(int j = 0; j < ftAttrs.size(); j++)
      { 
        Hashtable fieldInfo = (Hashtable)ftAttrs.get(j);

        String fieldName = (String)fieldInfo.get(CacheConstants.ATTRNAME);
        String fieldType = (String)fieldInfo.get(CacheConstants.ATTRTYPE);
        String fieldTypeNSUrl = (String)fieldInfo.get(CacheConstants.ATTRTYPENSURL);

        String prefix = getNSAlias(fieldTypeNSUrl, nsList, request, ftn);

        XMLElement attributeElement = (XMLElement) 
                    doc.createElementNS("http://www.w3.org/2001/XMLSchema",
                                        "xsd:attribute");  
        attributeElement.setAttribute("name", fieldName);
        
        // A null prefix means no alias could be resolved, so the type is written unqualified.
        if (prefix != null)
          attributeElement.setAttribute("type", prefix + ":" +fieldType);
        else    
          attributeElement.setAttribute("type", fieldType);
        
        xsdComplexType.appendChild(attributeElement);
      }
    }

    if (hasCompoundKey(ftNameSpaceUrl + CacheConstants.NS_SEP + typeNameLocal, 
                                               request.getCacheManager()))
    {
      // The optional string fid attribute is added only for compound-key feature types that are
      // not document based.
      if(! request.getCacheManager().isDocBasedFeatureType(ftNameSpaceUrl + CacheConstants.NS_SEP + typeNameLocal))
      {
      XMLElement fidAttribute = (XMLElement) doc.createElementNS("http://www.w3.org/2001/XMLSchema","xsd:attribute"); 
      fidAttribute.setAttribute("name","fid");
      fidAttribute.setAttribute("type", "xsd:string");
      fidAttribute.setAttribute("use","optional");
      xsdComplexType.appendChild(fidAttribute);
      }
    }
  }

  // =========================================================================
  static boolean hasCompoundKey(String ftKey,CacheManager cacheManager){
    // Throws NullPointerException if ftKey is not in the feature type table or has no primary key
    // entry. A key counts as compound when it contains PK_SEPARATOR.
    String pkey = ((String)((Hashtable)cacheManager.getFeatureTypeTable().get(ftKey)).get(CacheConstants.PRIMARY_KEY)).toUpperCase();
    if(pkey.indexOf(CacheConstants.PK_SEPARATOR) > -1) return true;
    else return false;
  }
  // =========================================================================


  // =========================================================================================================
  static void generateFeatureTypeTagAttributeInfo(Node ftn,
                                                  String ftNameSpaceUrl,
                                                  String typeNameLocal, 
                                                  String tagNameSpaceUrl,
                                                  String tagNameLocal,
                                                  XMLElement xsdComplexType,
                                                  ArrayList nsList, WFSRequest request)
  {
    XMLDocument doc = (XMLDocument)xsdComplexType.getOwnerDocument();
    // The tag key extends the feature type key with FIELD_SEP, the tag namespace and the tag local
    // name.
    ArrayList ftTagAttrs = (ArrayList)request.getCacheManager().getFeatureTypeTagAttrs().get(
                                             ftNameSpaceUrl + CacheConstants.NS_SEP 
                                             + typeNameLocal + CacheConstants.FIELD_SEP
                                             + tagNameSpaceUrl + CacheConstants.NS_SEP 
                                             + tagNameLocal);
    
    if (ftTagAttrs != null)   
    {
      for(int j=0; j < ftTagAttrs.size(); j++)
      {
        Hashtable fieldInfo = (Hashtable)ftTagAttrs.get(j);

        String fieldName = (String)fieldInfo.get(CacheConstants.ATTRNAME);
        String fieldType = (String)fieldInfo.get(CacheConstants.ATTRTYPE);
        String fieldTypeNSUrl = (String)fieldInfo.get(CacheConstants.ATTRTYPENSURL);
        String prefix = getNSAlias(fieldTypeNSUrl, nsList, request, ftn);

        XMLElement attributeElement = (XMLElement) doc.createElementNS("http://www.w3.org/2001/XMLSchema","xsd:attribute");
        attributeElement.setAttribute("name", fieldName);
        
        if (prefix != null)
          attributeElement.setAttribute("type", prefix + ":" +fieldType);
        else    
          attributeElement.setAttribute("type", fieldType);
        
        xsdComplexType.appendChild(attributeElement);
      }
    }
  }


  // =========================================================================
  static void generateComplexTypeAttributeInfo(Node ftn,
                                               String ftNameSpaceUrl,
                                               String complexType,
                                               XMLElement xsdComplexType,
                                               ArrayList nsList,
                                               WFSRequest request)
  {
    XMLDocument doc = (XMLDocument)xsdComplexType.getOwnerDocument();

    // This complex-type key ends in FIELD_SEP with nothing after it, unlike the tag-level key,
    // which appends the tag namespace and name. Entries here use the XML_TYPEATTR* field names,
    // not ATTR*.
    ArrayList ftAttrs = (ArrayList)request.getCacheManager().getFeatureTypeComplexTagAttrs().get(
                              ftNameSpaceUrl + CacheConstants.NS_SEP
                              + complexType + CacheConstants.FIELD_SEP);

    if (ftAttrs != null)   
    {
      for(int j=0; j < ftAttrs.size(); j++)
      {
        Hashtable fieldInfo = (Hashtable) ftAttrs.get(j);

        String fieldName = (String)fieldInfo.get(CacheConstants.XML_TYPEATTRNAME);
        String fieldType = (String)fieldInfo.get(CacheConstants.XML_TYPEATTRTYPE);
        String fieldTypeNSUrl = (String)fieldInfo.get(CacheConstants.XML_TYPEATTRTYPENSURL);
        String prefix = getNSAlias(fieldTypeNSUrl, nsList, request, ftn);

        XMLElement attributeElement = (XMLElement) doc.createElementNS("http://www.w3.org/2001/XMLSchema","xsd:attribute");  
        attributeElement.setAttribute("name", fieldName);
        
        if (prefix != null)
          attributeElement.setAttribute("type", prefix + ":" +fieldType);
        else    
          attributeElement.setAttribute("type", fieldType);
        xsdComplexType.appendChild(attributeElement);
      }
    }
  }

  // =========================================================================
  static void generateComplexTypeTagAttributeInfo(Node ftn,
                                                  String ftNameSpaceUrl,
                                                  String complexType, 
                                                  String tagNameSpaceUrl,
                                                  String tagNameLocal,
                                                  XMLElement xsdComplexType,
                                                  ArrayList nsList, 
                                                  WFSRequest request)
  {
    XMLDocument doc = (XMLDocument)xsdComplexType.getOwnerDocument();
    ArrayList ftTagAttrs = (ArrayList) request.getCacheManager().getFeatureTypeComplexTagAttrs().get(
                                             ftNameSpaceUrl + CacheConstants.NS_SEP 
                                             + complexType + CacheConstants.FIELD_SEP 
                                             + tagNameSpaceUrl + CacheConstants.NS_SEP 
                                             + tagNameLocal);
    
    if (ftTagAttrs != null)   
    {
      for(int j=0; j < ftTagAttrs.size(); j++)
      {
        Hashtable fieldInfo = (Hashtable)ftTagAttrs.get(j);

        String fieldName = (String)fieldInfo.get(CacheConstants.XML_TYPEATTRNAME);
        String fieldType = (String)fieldInfo.get(CacheConstants.XML_TYPEATTRTYPE);
        String fieldTypeNSUrl = (String)fieldInfo.get(CacheConstants.XML_TYPEATTRTYPENSURL);

        String prefix = getNSAlias(fieldTypeNSUrl, nsList, request, ftn);
        
        XMLElement attributeElement = (XMLElement) doc.createElementNS("http://www.w3.org/2001/XMLSchema", "xsd:attribute");
        attributeElement.setAttribute("name", fieldName);
        
        if (prefix != null)
          attributeElement.setAttribute("type", prefix + ":" +fieldType);
        else    
          attributeElement.setAttribute("type", fieldType);
        
        xsdComplexType.appendChild(attributeElement);
      }
    }
  }

  
  // =========================================================================
  static void generateDescribeFeatureTypeRefImports(ArrayList typeNameList, 
                                                    DescribeFeatureResponse fdResponse, 
                                                    WFSRequest request, 
                                                    Hashtable refSchemaFtHash) throws WFSException
  {
    // One import or include is emitted per referenced XSD. Hashtable key order is unspecified, so
    // element order may vary between runs.
    Enumeration e = refSchemaFtHash.keys();
    XMLDocument doc = fdResponse.getXMLDocument();
    XMLElement root = fdResponse.getRoot();
    
    while(e.hasMoreElements())
    {
      String xsdName = (String)e.nextElement();
      ArrayList sameXSDTypes = (ArrayList)refSchemaFtHash.get(xsdName);

      String ftIds = "";
      String id = null;
      String namespaceUrl = null;
      // Ids are joined by commas for the schemaLocation query, e.g. ids 3 and 7 give
      // "?featureTypeId=3,7".
      for(int i=0; i < sameXSDTypes.size(); i++)
      {
        id = String.valueOf(request.getCacheManager().getFeatureTypeId((String) sameXSDTypes.get(i)));

        if (i>0) ftIds += ",";
        ftIds += id;

        // The namespace comes from the first feature type in the group with a non-null segment;
        // later members are not checked against it.
        if (namespaceUrl == null)
          namespaceUrl = request.getCacheManager().getNsUrlSegment((String) sameXSDTypes.get(i));
      }

      if ((namespaceUrl != null) && (!namespaceUrl.equals(WFSConstants.NULL)))
      {
        XMLElement xsdImport = (XMLElement)doc.createElementNS("http://www.w3.org/2001/XMLSchema", "xsd:import");
        root.appendChild(xsdImport);
        xsdImport.setAttribute("namespace", namespaceUrl);
        xsdImport.setAttribute("schemaLocation", request.getGetBaseURI()+"?featureTypeId="+ftIds);
      }
      else
      {
        XMLElement xsdInclude = (XMLElement)doc.createElementNS("http://www.w3.org/2001/XMLSchema", "xsd:include");
        root.appendChild(xsdInclude);
        xsdInclude.setAttribute("schemaLocation", request.getGetBaseURI()+"?featureTypeId="+ftIds);
      }
    }
  }

 
  // =========================================================================
  static void generateDescribeFeatureTypeImport(
                                   String ftName,
                                   ArrayList typeNameList,
                                   DescribeFeatureResponse fdResponse,
                                   WFSRequest request, 
                                   Hashtable refSchemaFtHash) throws WFSException
  {  
    //--check if this feature type is part of an existing referenced xsd
    if (request.getCacheManager().getftXSDRef(ftName) != null)
    {
      // A feature type that belongs to a referenced XSD gets no element of its own here. It is
      // only grouped under that XSD name, and generateDescribeFeatureTypeRefImports later emits
      // one import for the whole group.
      String refXSDName = request.getCacheManager().getftXSDRef(ftName);
      ArrayList ftOfXSDRef = null;
      if (refSchemaFtHash.get(refXSDName) == null)
      {
        ftOfXSDRef = new ArrayList();
        refSchemaFtHash.put(refXSDName, ftOfXSDRef);
      }
      else 
        ftOfXSDRef = (ArrayList)refSchemaFtHash.get(refXSDName);
      
      //--add ft to existing referenced XSD
      ftOfXSDRef.add(ftName);
      return;
    }

    XMLDocument doc = fdResponse.getXMLDocument();
    XMLElement root = fdResponse.getRoot();
    Hashtable cacheMetadata = request.getCacheManager().getFeatureTypeTable();
    Hashtable cacheFTIds = request.getCacheManager().getFtIdNameMap();
    String ftId = null;
   
    // Reverse lookup by linear scan of id→name. If several ids map to the same name, the last one
    // enumerated wins, and Hashtable order is unspecified.
    Enumeration ke = cacheFTIds.keys();
    while(ke.hasMoreElements())
    {
      Integer key = (Integer)ke.nextElement();
      if(((String)cacheFTIds.get(key)).equals(ftName))
        ftId = key + "";
    }

    // An unknown feature type name is reported as WFS-1021.
    if(ftId == null) 
      throwWFSException(request,"WFS-1021",null);
     
    // The feature type is assumed present in the metadata table; a missing entry throws
    // NullPointerException on the next line.
    Hashtable ftMetadata = (Hashtable) cacheMetadata.get(ftName);

    String namespaceUrl =(String) ftMetadata.get(CacheConstants.NAMESPACEURL);
    String schemaLocation = (String) ftMetadata.get(CacheConstants.SCHEMA_LOCATION);
   
    // A namespace that is absent or equal to the WFSConstants.NULL marker produces xsd:include
    // instead of xsd:import, since an included schema takes on the including schema's target
    // namespace.
    if ((namespaceUrl != null) && (!namespaceUrl.equals(WFSConstants.NULL)))
    {
      XMLElement xsdImport = (XMLElement)doc.createElementNS("http://www.w3.org/2001/XMLSchema", "xsd:import");
      root.appendChild(xsdImport);
      xsdImport.setAttribute("namespace", namespaceUrl); 
      
      xsdImport.setAttribute("schemaLocation", request.getGetBaseURI()+"?featureTypeId="+ftId);
      
    }
    else
    {
      XMLElement xsdInclude = (XMLElement)doc.createElementNS("http://www.w3.org/2001/XMLSchema", "xsd:include");
      root.appendChild(xsdInclude);
      xsdInclude.setAttribute("schemaLocation", request.getGetBaseURI()+"?featureTypeId="+ftId);
    }

  }

  
  // =========================================================================
  static XMLElement generateDescribeFeatureRoot(
                               DescribeFeatureRequest fdRequest, 
                               DescribeFeatureResponse describeFeatureResponse, 
                               boolean isGml3) 
  {  
    XMLDocument doc = describeFeatureResponse.getXMLDocument();
    // The target namespace is taken from the request's first target namespace only.
    XMLElement root = (XMLElement)doc.createElementNS("http://www.w3.org/2001/XMLSchema", "xsd:schema");
    root.setAttribute("targetNamespace",fdRequest.getTargetNamespace(0));
    
    ArrayList inNSList = fdRequest.getNSList();
    for(int i = 0; i < inNSList.size(); i++)
    {
      String[] item = (String[])inNSList.get(i);
      print("item[0]: " + item[0]);
      print("item[1]: " + item[1]);
      // Each item is a [prefix, url] pair. schemaLocation becomes xsi:schemaLocation; the default
      // namespace and any binding to the XML Schema namespace are skipped; every other pair is
      // declared as xmlns:prefix.
      if(item[0].equals(WFSConstants.SCHEMALOCATION))
        root.setAttributeNS("http://www.w3.org/2001/XMLSchema-instance", CacheConstants.XSI + item[0], item[1]);
      else if( item[0].equals("xmlns") ||
               item[1].equals("http://www.w3.org/2001/XMLSchema") )
        ; //do nothing..
      else
        root.setAttributeNS("http://www.w3.org/2000/xmlns/", CacheConstants.XMLNS + item[0], item[1]);
    }

    root.setAttribute("elementFormDefault","qualified");
    root.setAttribute("version", "1.0.0");

    // import statement start
    XMLElement xsdImport = (XMLElement)doc.createElementNS("http://www.w3.org/2001/XMLSchema", "xsd:import");
    xsdImport.setAttribute("namespace", "http://www.opengis.net/gml"); 
	
	// GML3 requests import feature.xsd from the GML3 directory; all others use the older schema
	// directory.
	if(isGml3)
		xsdImport.setAttribute("schemaLocation", WFSConstants.GML3_DIR+"feature.xsd");
	else
		xsdImport.setAttribute("schemaLocation", WFSConstants.XSD_DIR+"feature.xsd");

    root.appendChild(xsdImport); 
    //import statements end     

    return root;
  }

  static XMLElement generateMultiDescribeFeatureRoot(
                               DescribeFeatureRequest fdRequest,
                               DescribeFeatureResponse fdResponse)
  {
     XMLDocument doc = fdResponse.getXMLDocument();
     XMLElement root = (XMLElement)doc.createElementNS("http://www.w3.org/2001/XMLSchema", "xsd:schema");


     // The multi-schema root has no target namespace and makes XML Schema the default namespace
     // through a plain attribute.
     root.setAttribute("xmlns", "http://www.w3.org/2001/XMLSchema");

     root.setAttribute("elementFormDefault","qualified");
     root.setAttribute("attributeFormDefault","unqualified");

     return root;
  }


  // =========================================================================
  static XMLElement generateTransactionRoot(TransactionRequest request,TransactionResponse response) 
  {
    XMLDocument doc = response.getXMLDocument();
    XMLElement root = (XMLElement)doc.createElementNS(CacheConstants.WFS_URL, "wfs:WFS_TransactionResponse");   
    boolean containsWFSNS = false;
    boolean containsOGCNS = false;
    
    ArrayList inNSList = request.getNSList();
    root.setAttribute("version","1.0.0");    
    for(int i = 0; i < inNSList.size(); i++)
    {
      String[] item = (String[])inNSList.get(i);
      print("item[0]: " + item[0]);
      print("item[1]: " + item[1]);
      // Only xsi:schemaLocation is copied from the request's namespaces onto this root; no other
      // prefixes are declared here.
      if(item[0].equals(WFSConstants.SCHEMALOCATION))
        root.setAttributeNS("http://www.w3.org/2001/XMLSchema-instance", CacheConstants.XSI + item[0], item[1]);
      else if( item[0].equals("xmlns") ||
               item[1].equals("http://www.w3.org/2001/XMLSchema") )
        ; //do nothing..
      else if( item[1].equals(CacheConstants.WFS_URL))
        containsWFSNS = true;
      else if( item[1].equals(CacheConstants.OGC_URL))
        containsOGCNS = true;
    }
    
    return root;
  }


  // =========================================================================
  static String trimNS(String inStr)
  {
    // Drops everything up to and including the first colon, then trims, e.g. "gml:Point " gives
    // "Point". Input without a colon is returned trimmed. Null input throws.
    int iend = inStr.indexOf(CacheConstants.COLON);

    if (iend == -1) return inStr.trim();
    return inStr.substring(iend+1).trim();
        
  }
 
 
  // =========================================================================
  static void generateFeatureMemberList(XMLElement root, GetFeatureResponse response) 
  {
    ArrayList fMembers = response.getQueryResults();
    for(int i = 0; i < fMembers.size(); i++) 
        root.appendChild((XMLElement)fMembers.get(i));
  }
  

  // =========================================================================                       
  static void generateCollectionEnvelope(XMLElement root, 
                                  GetFeatureResponse response, 
                                  WFSRequest request, 
                                  Connection conn) throws WFSException
  {
    double[] bbox = response.getBBox();
    String srid = response.getSRID();
    String srsNS = response.getSRSNS();
    String authority = null;
    String authorityID = null;

    // Authority is the text before the first colon, e.g. "EPSG:4326" gives "EPSG". With no colon
    // (or a null srid) the exception is swallowed and authority stays null, which sends the srid
    // down the bare-number path below.
    try
    {
      authority = srid.substring(0, srid.indexOf(":"));
    }
    catch(Exception ignore){}
       
    XMLDocument doc =response.getXMLDocument();
    XMLElement boundedBy = (XMLElement)doc.createElementNS(CacheConstants.GML_URL,"gml:boundedBy");
        
    // Bounds are written only when the response recorded an updated bounding box; otherwise
    // gml:Null is used.
    if (response.hasUpdatedBBox()) // this feature type has a geometry record
    {
      XMLElement boxEnvelope = (XMLElement)doc.createElementNS(CacheConstants.GML_URL,"gml:Envelope");

      if ((authority != null) &&
          (authority.equalsIgnoreCase("SDO") ||
           authority.equalsIgnoreCase("EPSG")))
      { 
        boxEnvelope.setAttribute("srsName", srid);
      }
      else
      {
        try 
        {
          if(srsNS == null)
          {
            // Only a bare numeric srid works here. A non-numeric value makes new Integer throw
            // NumberFormatException, which neither catch below handles, so it propagates to the
            // caller.
            if(isLegacy(new Integer(srid),conn))
            {
              // SRID "0" is written as "SDO:" with no number after the colon.
              if(srid.equals("0"))
                boxEnvelope.setAttribute("srsName","SDO:");
              else
                boxEnvelope.setAttribute("srsName","SDO:"+srid);
            }
            else
              boxEnvelope.setAttribute("srsName","EPSG:"+srid);
          }
          else
          {
            // With a known SRS namespace, the name is qualified by the fixed prefix "srsNSAlias",
            // and that prefix is declared on the Envelope element itself so the value resolves
            // wherever the envelope is copied.
            String srName = getSRName(srsNS, srid, request, conn);
            boxEnvelope.setAttribute("srsName", "srsNSAlias:"+srName);
            boxEnvelope.setAttributeNS( "http://www.w3.org/2000/xmlns/",
                                        CacheConstants.XMLNS + "srsNSAlias", 
                                        srsNS);
          }
        }
        catch(WFSException wfsEx) {throw wfsEx;}
        catch(SQLException sqle)
        {
          throwWFSException(request, "WFS-1034", sqle); // error getting SRName
        }
      }

      root.appendChild(boundedBy);
      boundedBy.appendChild(boxEnvelope);

      // srsDimension states how many ordinates make up each position in posList.
      XMLElement point = (XMLElement)doc.createElementNS(CacheConstants.GML_URL,"gml:posList");
      point.setAttribute("srsDimension", ""+response.getDimensions());

      boxEnvelope.appendChild(point);

      Text coord = null;

      // bbox holds twice the dimension count and is written in array order, e.g. 2 dimensions give
      // 4 numbers. Only dimensions 1 to 3 are handled.
      if(response.getDimensions() == 1)
        coord = doc.createTextNode(bbox[0] + " " + bbox[1]);
      else if(response.getDimensions() == 2)
        coord = doc.createTextNode(bbox[0] + " " + bbox[1]+ " " +bbox[2]+ " " +bbox[3]);
      else if(response.getDimensions() == 3)
        coord = doc.createTextNode(bbox[0] + " " + bbox[1]+ " " +bbox[2]+ " " +bbox[3]+" "+bbox[4]+" "+bbox[5]);

      point.appendChild(coord);
    } // if updated bbox
    else
    {
      //this is the only case we use gml:boundedBy as gml:Null
      XMLElement theNullNode = (XMLElement) doc.createElementNS(CacheConstants.GML_URL, "gml:Null"); 
      // The gml:Null content is WFSConstants.UNKNOWN, and boundedBy is still appended so the
      // collection always carries one.
      theNullNode.appendChild(doc.createTextNode(WFSConstants.UNKNOWN));
      boundedBy.appendChild(theNullNode);
      root.appendChild(boundedBy);
    }
  }


  // =========================================================================
  static boolean isChoiceSpatialElemRefs(String spatialElemRefs) 
  {
    if (spatialElemRefs == null) return false;
    // A '|' at index 0 does not count; it must follow at least one character.
    if (spatialElemRefs.indexOf('|') > 0) return true;
    else return false;
  }


  // =========================================================================
  static String getNSAlias(String target, Hashtable inNSList)
  {
    // The table maps prefix to URL, and the first key found in enumeration order is returned. A
    // null value in the table throws. A null target matches nothing and returns null.
    Enumeration k = inNSList.keys();

    while(k.hasMoreElements())
    {
      String key = (String)k.nextElement();
      String value = (String)inNSList.get(key);
       if(value.equals(target))
       {
          return key;
       }
    }

    if (target != null)
    {
      if (target.equals("http://www.w3.org/2001/XMLSchema")) return "xsd";
    }
    
    return null;
  }


  // =========================================================================
  static String getNSAlias(String target, ArrayList appNSList, WFSRequest request, Node target4RangeNS)
  {
    String retStr = null;
    String[] tmpInfo;
    // A null namespace always yields null, so the attribute type is written without a prefix.
    if (target == null)
      return retStr;

    // Without a context node, the request's [prefix, url] pairs are searched in list order and the
    // first match wins. Only then are the fixed xsd/gml/ogc/wfs prefixes used.
    if(target4RangeNS == null)
    {
      for(int i=0; i<appNSList.size();i++)
      {
        tmpInfo = (String[])appNSList.get(i);
        if(tmpInfo[1].equals(target))
        {
          return tmpInfo[0];
        }
      }

      if ( (target != null) )
      {
        if(target.equals("http://www.w3.org/2001/XMLSchema"))
          return "xsd";
        else if( target.equals(CacheConstants.GML_URL))
          return "gml";
        else if ( target.equals(CacheConstants.OGC_URL))
          return "ogc";
        else if ( target.equals(CacheConstants.WFS_URL))
          return "wfs";
      }
      return retStr;

    } /*  end for NULL case */

    // process non-null case
    Hashtable htnsScoped = request.getScopedNSList();
    // The resolved string is treated as a declaration attribute name. "xmlns:gml" yields "gml".
    // Plain "xmlns" (a default namespace) or anything else gives no usable prefix, so only the
    // well-known namespaces get a fixed prefix and the rest return null.
    retStr = resolveNSContentValue(htnsScoped, target4RangeNS, target);

    if (retStr == null)
    {
      if ( (target != null) )
      {
        if(target.equals("http://www.w3.org/2001/XMLSchema"))
          return "xsd";
        else if( target.equals(CacheConstants.GML_URL))
          return "gml";
        else if ( target.equals(CacheConstants.OGC_URL))
          return "ogc";
        else if ( target.equals(CacheConstants.WFS_URL))
          return "wfs";

      }
      return retStr;
    }

    else if (retStr.equals("xmlns"))
    {
      if ( (target != null) )
      {
        if(target.equals("http://www.w3.org/2001/XMLSchema"))
          return "xsd";
        else if( target.equals(CacheConstants.GML_URL))
          return "gml";
        else if ( target.equals(CacheConstants.OGC_URL))
          return "ogc";
        else if ( target.equals(CacheConstants.WFS_URL))
          return "wfs";
      }
      return null;
    }

    else if ( retStr.indexOf("xmlns:") == 0)
      return retStr.substring("xmlns:".length());
    else
    {
      if ( (target != null) )
      {
        if(target.equals("http://www.w3.org/2001/XMLSchema"))
          return "xsd";
        else if( target.equals(CacheConstants.GML_URL))
          return "gml";
        else if ( target.equals(CacheConstants.OGC_URL))
          return "ogc";
        else if ( target.equals(CacheConstants.WFS_URL))
          return "wfs";

      }
      return null;
    }
  
  }



  /**
   * When set, caught exceptions also print their stack trace to standard output, in addition to
   * being logged.
   */

  /**
   * Appends to the root of describeResponse the schema for one feature type. This is a global
   * element plus a complexType extending gml:AbstractFeatureType. It also adds one complexType for
   * each user-defined type reachable from its attributes, and one xsd:include for each XMLType.
   * seenTypes is marked as types are emitted and is never cleared here. Passing the same table for
   * every feature type in one response keeps a shared type from being declared twice.
   */
  static void generateFeatureTypeXSD(Node layerNode, Connection conn,
                                     String baseURI, String dbName,
                                     String ns_uri, String featureType,
                                     ArrayList rootAttrs,
                                     DescribeFeatureResponse describeResponse,
                                     WFSRequest wfsRequest, Hashtable seenTypes) throws WFSException
  {
    try
    {
      int featureTypeID = -1;
      XMLDocument xmlDoc = describeResponse.getXMLDocument();
      XMLElement root = describeResponse.getRoot(); // XMLSchema root tag

      Hashtable ftIdNameMap = wfsRequest.getCacheManager().getFtIdNameMap();

      // find the id of this feature type
      Enumeration ftIdList = ftIdNameMap.keys();
      // Map values have the form ns_uri + NS_SEP + name. The loop has no early exit, so
      // featureTypeID stays -1 when nothing matches. That -1 is still passed on to
      // getSrcXMLDocInfo for the includes.
      while(ftIdList.hasMoreElements()){
        Integer ftIdFtName = (Integer)ftIdList.nextElement();
        if( ( (String)ftIdNameMap.get(ftIdFtName)).equals(ns_uri +
            CacheConstants.NS_SEP + featureType)) {
          featureTypeID = ftIdFtName.intValue();
        }
      }

      XMLElement element1 = (XMLElement) xmlDoc.createElementNS("http://www.w3.org/2001/XMLSchema",
          "xsd:element");

      String feature_included_type_name = featureType;
      // From here on, featureType holds the schema type name, for example "ROADS" becomes
      // "ROADSType". feature_included_type_name keeps the original name, and that original is what
      // the cache lookups below are keyed by.
      featureType += "Type";

      element1.setAttribute("name", trimNS(feature_included_type_name));
      // THERE ARE TWO CASES FOR ATTRIBUTE type REDEFINITION
      // SEE IF ALIAS ALREADY EXISTS

      String feature_included_type_namespace = getNSAlias(ns_uri, rootAttrs,
          wfsRequest, layerNode); // alias

      if (feature_included_type_namespace != null) {
        element1.setAttribute("type",
                              feature_included_type_namespace + ":" +
                              featureType);
      }
      else {
        element1.setAttribute("type", featureType);
      }

      element1.setAttribute("substitutionGroup", "gml:_Feature");
      root.appendChild(element1);

      XMLElement complexTypeElem = (XMLElement) xmlDoc.createElementNS(
          "http://www.w3.org/2001/XMLSchema",
          "xsd:complexType");
      complexTypeElem.setAttribute("name", trimNS(featureType));
      root.appendChild(complexTypeElem);

      XMLElement element3 = (XMLElement) xmlDoc.createElementNS("http://www.w3.org/2001/XMLSchema",
          "xsd:complexContent");
      complexTypeElem.appendChild(element3);

      XMLElement element4 = (XMLElement) xmlDoc.createElementNS("http://www.w3.org/2001/XMLSchema",
          "xsd:extension");
      element4.setAttribute("base", "gml:AbstractFeatureType");
      element3.appendChild(element4);

      // sequenceElem
      XMLElement sequenceElem = (XMLElement) xmlDoc.createElementNS("http://www.w3.org/2001/XMLSchema",
          "xsd:sequence");
      element4.appendChild(sequenceElem);

	    // The sequence is appended to the extension before this call. Anything the call adds to
	    // the extension therefore comes after the sequence, which is the order XML Schema requires
	    // for attribute declarations.
	    generateFeatureTypeAttributeInfo(layerNode, ns_uri, feature_included_type_name,
		element4, rootAttrs, wfsRequest); // pass the extension tag
	  // find feature attributes in the cache
      ArrayList attrHashes = (ArrayList)wfsRequest.getCacheManager().
                             getFeatureTypeTags().get(ns_uri +
          CacheConstants.NS_SEP +  feature_included_type_name);
      Vector userTypes = new Vector();
      Vector xmlTypes = new Vector();
      XMLElement elem9 = null;
      XMLElement elem10 = null;
      // attrHashes is null when the tag cache has no entry for this feature type. The loop then
      // fails at once and control reaches the outer catch.
      for (int i = 0; i < attrHashes.size(); i++)
      {
        Hashtable attrHashTable = (Hashtable) attrHashes.get(i);
        String attr_name = (String) attrHashTable.get(
            CacheConstants.ATTRNAME);
        String attr_name_namespace = (String) attrHashTable.get(
            CacheConstants.ATTRNAMENSURL);
        getNSAlias(attr_name_namespace,
                                                 rootAttrs,
                                                 wfsRequest,
                                                 layerNode);
        String attrType = (String) attrHashTable.get(
            CacheConstants.ATTRTYPE);
        String attrType_namespace = (String) attrHashTable.get(
            CacheConstants.ATTRTYPENSURL);
        String attrType_namespace_alias = getNSAlias(
            (String)
            attrHashTable.get(CacheConstants.ATTRTYPENSURL),
            rootAttrs, wfsRequest, layerNode);
        String column_name = (String) attrHashTable.get(
            CacheConstants.COLUMNNAME);
        int attrSeqNo = ( (Integer) attrHashTable.get(CacheConstants.ATTRSEQNO)).intValue();
        int dataLength = 0;
        if (attrHashTable.get(CacheConstants.DATALENGTH) != null) //IS NOT NULL
        {
          dataLength = ( (Integer) attrHashTable.get(CacheConstants.DATALENGTH)).intValue();
        }
        String dataType = (String) attrHashTable.get(CacheConstants.
            COLUMN_DATA_TYPE);
        String is_nullable_attribute = (String) attrHashTable.get(CacheConstants.
            ISNULLABLE);
        String is_mandatory_attribute = (String) attrHashTable.get(
            CacheConstants.ISMANDATORY);

        // An attribute whose database type contains ".XMLTYPE", compared case-insensitively, is
        // queued for an include. For example, "sys.xmltype" matches, but a bare "XMLTYPE" has no
        // dot and does not. Queue keys are namespace + NS_SEP + type name, the same form seenTypes
        // is checked with. A null dataType fails here.
        if (dataType.toUpperCase().indexOf(".XMLTYPE") > -1 &&
            isNotIn(attrType_namespace + CacheConstants.NS_SEP + attrType,
                    seenTypes))
        {
          xmlTypes.add(attrType_namespace + CacheConstants.NS_SEP + attrType); //add to list
        }
        else if (isUserDefinedType(dataType) &&
        	isNotIn(attrType_namespace + CacheConstants.NS_SEP + attrType, seenTypes))
        {
          userTypes.add(attrType_namespace + CacheConstants.NS_SEP + attrType); //add to list
        }
        boolean restriction = false;
        // A missing DATALENGTH was read as 0 above, so a column with no recorded length gets a
        // plain type reference instead of a restriction.
        if (dataLength > 0)
        {
          restriction = true;
        }

        // check to see if this feature type tag has embedded subtags in order
		// to represent different parts of the object.
        ArrayList property_attr_list = null;	// attribute list of the object
        // A failing sub-tag lookup is reported as WFS-1038 for the feature attribute. The lookups
        // in the user-type loop below are not wrapped like this.
        try{
          property_attr_list =
              findPropertyAttrs(ns_uri, feature_included_type_name, ns_uri, attr_name, wfsRequest);
        } catch(Exception exec) {
          if(debug) exec.printStackTrace(System.out);
          logger.fatal(exec);
          throwWFSException( wfsRequest, "WFS-1038", exec );
        }

        // For choice types, attrType is a '|'-separated list of element names. For example,
        // "Point|LineString" yields two refs, gml:Point and gml:LineString. StringTokenizer skips
        // empty tokens, so "Point||Curve" still yields two refs, and an empty attrType yields an
        // empty choice.
        if (isChoiceSpatialElemRefs(attrType)) {

          // property with sub tags: a choice of element references
          if (property_attr_list != null && property_attr_list.size() > 0) {
            elem9 = (XMLElement)xmlDoc.createElementNS(
                "http://www.w3.org/2001/XMLSchema",
                "xsd:element");
            elem9.setAttribute("name", trimNS(attr_name));
            // Only the exact value "Y" makes the element nillable. Only the exact value "N"
            // relaxes minOccurs to 0. Any other value leaves the schema defaults (not nillable,
            // minOccurs 1), and a null value fails with an exception.
            if (is_nullable_attribute.equals("Y")) {
              elem9.setAttribute("nillable", "true");
            }
            if (is_mandatory_attribute.equals("N")) {
              elem9.setAttribute("minOccurs", "0");
            }

            XMLElement elem10_p = (XMLElement) xmlDoc.createElementNS(
                "http://www.w3.org/2001/XMLSchema",
                "xsd:complexType");
            elem9.appendChild(elem10_p);

            elem10 = (XMLElement) xmlDoc.createElementNS(
                "http://www.w3.org/2001/XMLSchema",
                "xsd:choice");
            elem10_p.appendChild(elem10);

            // CHOICE GEOMETRY TYPES.

            // EXTRACT TOKEN FROM attrType AND CREATE THE SEQUENCE OF ELEMENT REFERENCES
            StringTokenizer tokenizer = new StringTokenizer(attrType, "|");
            // With sub tags, the prefix comes from getGMLAlias on the request's root attributes.
            // The branch without sub tags below always writes the literal "gml" instead.
            String alias = getGMLAlias(wfsRequest.getRootAttrs());
            while (tokenizer.hasMoreTokens()) {
              //build ref
              String refType = tokenizer.nextToken();
              XMLElement element = (XMLElement) xmlDoc.createElementNS(
                  "http://www.w3.org/2001/XMLSchema",
                  "xsd:element");
              element.setAttribute("ref", alias + ":" + refType);
              // Add to the choice tag
              elem10.appendChild(element);
            }// end of while LOOP

            generateFeatureTypeTagAttributeInfo(layerNode,
                                                ns_uri,
                                                feature_included_type_name,
                                                ns_uri, attr_name,
                                                elem10_p,
                                                rootAttrs,
                                                wfsRequest);
          }
          else {
            // if objec -as complex- has no sub parts then extract the union specified and then return
            // as: <xsd:element name="GeomCollection" minOccurs="0" maxOccurs="1">
                    // <xsd:complexType>
                    // <xsd:choice>
                    // <xsd:element ref="gml:Point"/>
                    // <xsd:element ref="gml:LineString"/>
                    // </xsd:choice>
                    // </xsd:complexType>
                    // </xsd:element>

            elem9 = (XMLElement)xmlDoc.createElementNS(
                "http://www.w3.org/2001/XMLSchema",
                "xsd:element");
            elem9.setAttribute("name", trimNS(attr_name));
            if (is_nullable_attribute.equals("Y")) {
              elem9.setAttribute("nillable", "true");
            }
            if (is_mandatory_attribute.equals("N")) {
              elem9.setAttribute("minOccurs", "0");
            }

            XMLElement elem10_p = (XMLElement) xmlDoc.createElementNS(
                "http://www.w3.org/2001/XMLSchema",
                "xsd:complexType");
            elem9.appendChild(elem10_p);

            elem10 = (XMLElement) xmlDoc.createElementNS(
                "http://www.w3.org/2001/XMLSchema",
                "xsd:choice");
            elem10_p.appendChild(elem10);

            // CHOICE GEOMETRY TYPES.

            // EXTRACT TOKEN FROM attrType AND CREATE THE SEQUENCE OF ELEMENT REFERENCES
            StringTokenizer tokenizer = new StringTokenizer(attrType, "|");
            String alias = "gml";
            while (tokenizer.hasMoreTokens()) {
              //build ref
              String refType = tokenizer.nextToken();
              XMLElement element = (XMLElement) xmlDoc.createElementNS(
                  "http://www.w3.org/2001/XMLSchema",
                  "xsd:element");
              element.setAttribute("ref", alias + ":" + refType);
              // Add to the choice tag
              elem10.appendChild(element);
            }// end of while LOOP

          }
        }
        else {
          // STANDARD ELEMENTARY TYPE - SIMPLE TYPE

          // If object is composed by other attributes then return composite attributes , i.e. embedded sub tags
          if (property_attr_list != null && property_attr_list.size() > 0) {
            // Attributes carrying sub tags become a complexType with simpleContent, so that the
            // sub tags can be added as attributes of the extension. dataLength is not applied on
            // this path, because no maxLength is written under the extension.
            elem9 = (XMLElement)xmlDoc.createElementNS(
                "http://www.w3.org/2001/XMLSchema",
                "xsd:element");
            elem9.setAttribute("name", trimNS(attr_name));
            if (is_nullable_attribute.equals("Y")) {
              elem9.setAttribute("nillable", "true");
            }
            if (is_mandatory_attribute.equals("N")) {
              elem9.setAttribute("minOccurs", "0");
            }

            XMLElement elemComplex = (XMLElement) xmlDoc.createElementNS(
                "http://www.w3.org/2001/XMLSchema",
                "xsd:complexType");
            elem9.appendChild(elemComplex);

            XMLElement elemSimple = (XMLElement) xmlDoc.createElementNS(
                "http://www.w3.org/2001/XMLSchema",
                "xsd:simpleContent");
            elemComplex.appendChild(elemSimple);

            XMLElement elemExtension = (XMLElement) xmlDoc.createElementNS(
                "http://www.w3.org/2001/XMLSchema",
                "xsd:extension");
            if (attrType_namespace_alias != null)
            {
              elemExtension.setAttribute("base",
                                         attrType_namespace_alias + ":" +
                                         attrType);
            }else
            {
              elemExtension.setAttribute("base", attrType);
            }
            elemSimple.appendChild(elemExtension);

            generateFeatureTypeTagAttributeInfo(layerNode,
                                                ns_uri,
                                                feature_included_type_name,
                                                ns_uri, attr_name,
                                                elemExtension,
                                                rootAttrs,
                                                wfsRequest);
          }
          else {
            // CASE OF NOT RESTRICTION
            elem9 = (XMLElement) xmlDoc.createElementNS(
                "http://www.w3.org/2001/XMLSchema",
                "xsd:element");
            if (restriction == false) {
              elem9.setAttribute("name", trimNS(attr_name));
              if (attrType_namespace_alias != null)
              {
                elem9.setAttribute("type",
                                   attrType_namespace_alias + ":" + attrType);
              }
              else
              {
                elem9.setAttribute("type", attrType);
              }
              if (is_nullable_attribute.equals("Y")) {
                elem9.setAttribute("nillable", "true");
              }
              if (is_mandatory_attribute.equals("N")) {
                elem9.setAttribute("minOccurs", "0");
              }
            }
            else {
              // CASE OF LENGTH RESTRICTION
              elem9.setAttribute("name", trimNS(attr_name));
              if (is_nullable_attribute.equals("Y")) {
                elem9.setAttribute("nillable", "true");
              }
              if (is_mandatory_attribute.equals("N")) {
                elem9.setAttribute("minOccurs", "0");
              }
              XMLElement elemRestriction = (XMLElement) xmlDoc.createElementNS(
                  "http://www.w3.org/2001/XMLSchema",
                  "xsd:simpleType");
              elem9.appendChild(elemRestriction);

              XMLElement elemRestriction2 = (XMLElement) xmlDoc.createElementNS(
                  "http://www.w3.org/2001/XMLSchema",
                  "xsd:restriction");
              if (attrType_namespace_alias != null)
              {
                elemRestriction2.setAttribute("base",
                                              attrType_namespace_alias + ":" +
                                              attrType);
              }else
              {
                elemRestriction2.setAttribute("base", attrType);
              }
              elemRestriction.appendChild(elemRestriction2);

              XMLElement elemRestriction3 = (XMLElement) xmlDoc.createElementNS(
                  "http://www.w3.org/2001/XMLSchema",
                  "xsd:maxLength");
              // The column length becomes the facet value. For example, a dataLength of 40 gives
              // <xsd:maxLength value="40"/> under a restriction of the attribute's type.
              elemRestriction3.setAttribute("value",
                                            "" + dataLength);
              elemRestriction2.appendChild(elemRestriction3);
            }

          }
        }
        sequenceElem.appendChild(elem9); // append into sequence tag

      } // finish of for each feature attributes

      /***
       * userTypes PART
       */
      while (userTypes.size() != 0)
      {
        // userTypes is a worklist. Processing one entry can append further user-defined types and
        // XMLTypes found in its attributes, so nested types are emitted transitively. Entries are
        // only ever appended at the end, so index 0 still holds typeRef when it is marked in
        // seenTypes and removed after processing. The same key can be queued twice before it is
        // marked, which is why each pass re-checks seenTypes first.
        String typeRef = (String) userTypes.elementAt(0);
        boolean flag = isNotIn(typeRef, seenTypes);
        if (!flag)
        {
          userTypes.removeElementAt(0);
          continue;
        }

        String name_space2_segment = CacheManager.getNsUrlSegment((String)
            userTypes.elementAt(0));
        String name_space2_segment_alias = getNSAlias(CacheManager.getNsUrlSegment(
            (String) userTypes.elementAt(0)),
            rootAttrs, wfsRequest, layerNode);

        String name_segment = wfsRequest.getCacheManager().getNameSegment((String)
            userTypes.elementAt(0));

        // Types in the GML namespace get no complexType of their own. They are dropped without
        // being marked in seenTypes, so a later occurrence is checked again and dropped again.
        boolean nsgml = isNSGML(typeRef, rootAttrs, wfsRequest);
        if (nsgml)
        {
          userTypes.removeElementAt(0);
          continue;

        } else
        {
          // UDT is a composition!
          boolean collection = isCollectionType(typeRef, wfsRequest);
          // A collection type maps to a complexType whose sequence has a single repeating element,
          // describing the element type of the array.
          if (collection)      // COLLECTION (VARRAY) TYPE
          {
            XMLElement elem3 = (XMLElement) xmlDoc.createElementNS(
              "http://www.w3.org/2001/XMLSchema", "xsd:complexType");
            // The type name is the bare name segment with no namespace prefix. It must match the
            // unprefixed name used when the attribute's type reference was written.
            elem3.setAttribute("name", name_segment);
            root.appendChild(elem3);

            XMLElement elem4 = (XMLElement) xmlDoc.createElementNS(
              "http://www.w3.org/2001/XMLSchema", "xsd:sequence");
            elem3.appendChild(elem4);

            ArrayList complexTags = wfsRequest.getCacheManager().
                getFeatureTypeComplexTags(typeRef);

            if (complexTags != null) {
              // only should be one tag
              int i = 0;
              // Only the first complex tag is read. An empty list throws here and ends the whole
              // method through the outer catch.
              Hashtable attrHashTable = (Hashtable) complexTags.get(i);
              String attr_name = (String) attrHashTable.get(
                  CacheConstants.XML_TYPEATTRNAME);
              String attr_name_namespace = (String) attrHashTable.get(
                  CacheConstants.XML_TYPEATTRNAMENSURL);
              getNSAlias(attr_name_namespace, rootAttrs,
                                wfsRequest, layerNode);
              String attrType = (String) attrHashTable.get(
                  CacheConstants.XML_TYPEATTRTYPE);
              String attrType_namespace = (String) attrHashTable.get(
                  CacheConstants.XML_TYPEATTRTYPENSURL);
              String attrType_namespace_alias = getNSAlias( (String)
                  attrHashTable.get(CacheConstants.XML_TYPEATTRTYPENSURL),
                  rootAttrs, wfsRequest, layerNode);

              String attrType_db = (String) attrHashTable.get(
                  CacheConstants.DB_ATTRTYPE);
              String attrArrType_db = (String) attrHashTable.get(
                      CacheConstants.DBARRTYPE);
              if (attrType_db.toUpperCase().indexOf(".XMLTYPE") > -1 &&
                  isNotIn(attrType_namespace + CacheConstants.NS_SEP + attrType,
                          seenTypes)) {
                xmlTypes.add(attrType_namespace + CacheConstants.NS_SEP + attrType); //add to list
              }
              else if (isUserDefinedType(attrType_db) &&
                  isNotIn(attrType_namespace + CacheConstants.NS_SEP + attrType
                          , seenTypes)) {
                userTypes.add(attrType_namespace + CacheConstants.NS_SEP + attrType); //add to list
              }

              // Unlike the feature attribute loop, DATALENGTH and ARRAYLENGTH must both be present
              // here, because unboxing a missing value fails.
              int attrLengt = ((Integer) attrHashTable.get(
                  CacheConstants.DATALENGTH)).intValue();
              int attrSeqNo = ((Integer) attrHashTable.get(
                  CacheConstants.ARRAYLENGTH)).intValue();
              String is_nullable_attribute = (String) attrHashTable.get(
                  CacheConstants.ISNULLABLE);

              //if it has length restriction
              boolean restriction = computeIsSizeRestrictionNeeded(attrLengt);

              // check to see if this feature type tag has embedded subtags in order to represent different parts of the object.
              ArrayList property_attr_list = null; // attribute list of the object
              property_attr_list = findComplexTypePropertyAttrs(typeRef +
                CacheConstants.FIELD_SEP + attr_name_namespace + CacheConstants.NS_SEP + attr_name,
                wfsRequest);
              XMLElement subcompTypeElem = null;
              if (property_attr_list != null &&
                  property_attr_list.size() > 0) {
                elem10 = (XMLElement) xmlDoc.createElementNS(
                    "http://www.w3.org/2001/XMLSchema",
                    "xsd:element");
                elem4.appendChild(elem10);
                elem10.setAttribute("name", attr_name);
                if (is_nullable_attribute.equals("Y")) {
                  elem10.setAttribute("nillable", "true");
                }
                // ARRAYLENGTH limits repetition. For example, 10 gives maxOccurs="10", while -1
                // gives "unbounded". A value of 0 would be written as maxOccurs="0".
                if (attrSeqNo > -1) {
                  elem10.setAttribute("maxOccurs", "" + attrSeqNo);
                }
                else {
                  elem10.setAttribute("maxOccurs", "unbounded");
                }

                XMLElement subcompElemPart = (XMLElement) xmlDoc.createElementNS(
                    "http://www.w3.org/2001/XMLSchema",
                    "xsd:complexType");
                elem10.appendChild(subcompElemPart);

                XMLElement subcompElemPart2 = (XMLElement) xmlDoc.createElementNS(
                    "http://www.w3.org/2001/XMLSchema",
                    "xsd:simpleContent");
                subcompElemPart.appendChild(subcompElemPart2);

                XMLElement subcompElemPart3 = (XMLElement) xmlDoc.createElementNS(
                    "http://www.w3.org/2001/XMLSchema",
                    "xsd:extension");
                if (attrType_namespace_alias != null) {
                  subcompElemPart3.setAttribute("base",
                                                attrType_namespace_alias +
                                                ":" + attrType);
                }
                else {
                  subcompElemPart3.setAttribute("base", attrType);
                }
                subcompElemPart2.appendChild(subcompElemPart3);

                subcompTypeElem = subcompElemPart3;

                generateComplexTypeTagAttributeInfo(layerNode,
                    name_space2_segment, name_segment,
                    attr_name_namespace, attr_name,
                    subcompTypeElem, rootAttrs,
                    wfsRequest);
              }
              else {
                // it is a normal case of an attribute and type
                elem10 = (XMLElement) xmlDoc.createElementNS(
                    "http://www.w3.org/2001/XMLSchema",
                    "xsd:element");
                elem4.appendChild(elem10);

                if (restriction == false) {
                  elem10.setAttribute("name", attr_name);
                  if ( (attrType_namespace_alias != null)) {
                    elem10.setAttribute("type", attrType_namespace_alias +
                                        ":" + attrType);
                  }
                  else {
                    elem10.setAttribute("type", attrType);
                  }
                  if (is_nullable_attribute.equals("Y")) {
                    elem10.setAttribute("nillable", "true");
                  }
                  if (attrSeqNo > -1) {
                    elem10.setAttribute("maxOccurs", "" + attrSeqNo);
                  }
                  else {
                    elem10.setAttribute("maxOccurs", "unbounded");
                  }
                }
                else {
                  elem10.setAttribute("name", attr_name);
                  if (is_nullable_attribute.equals("Y")) {
                    elem10.setAttribute("nillable", "true");
                  }

                  XMLElement subcompElemPart = (XMLElement) xmlDoc.createElementNS(
                      "http://www.w3.org/2001/XMLSchema",
                      "xsd:simpleType");
                  elem10.appendChild(subcompElemPart);

                  XMLElement subcompElemPart2 = (XMLElement) xmlDoc.createElementNS(
                      "http://www.w3.org/2001/XMLSchema",
                      "xsd:restriction");
                  subcompElemPart.appendChild(subcompElemPart2);

                  if (attrType_namespace_alias != null) {
                    subcompElemPart2.setAttribute("base",
                                                  attrType_namespace_alias +
                                                  ":" + attrType);
                  }
                  else {
                    subcompElemPart2.setAttribute("base", attrType);
                  }

                  XMLElement subcompElemPart3 = (XMLElement) xmlDoc.createElementNS(
                      "http://www.w3.org/2001/XMLSchema",
                      "xsd:maxLength");
                  subcompElemPart3.setAttribute("value", "" + attrLengt);
                  subcompElemPart2.appendChild(subcompElemPart3);
                  if (attrSeqNo > -1) {
                    elem10.setAttribute("maxOccurs", "" + attrSeqNo);
                  }
                  else {
                    elem10.setAttribute("maxOccurs", "unbounded");
                  }
                }

              }
            }

          } else // NOT A COLLECTION TYPE
          {
            // A UDT IS REGARDED AS A COMPOSITE OF OTHER ATTRIBUTES
            XMLElement elem3 = (XMLElement) xmlDoc.createElementNS(
                "http://www.w3.org/2001/XMLSchema",
                "xsd:complexType");
            elem3.setAttribute("name", name_segment);
            root.appendChild(elem3);

            XMLElement elem4 = (XMLElement) xmlDoc.createElementNS(
                "http://www.w3.org/2001/XMLSchema",
                "xsd:sequence");
            elem3.appendChild(elem4);
            // The sequence is already attached to the complexType before this call, so anything
            // the call appends to the complexType comes after the sequence.
            generateComplexTypeAttributeInfo(layerNode, name_space2_segment,
                                             name_segment,
                                             elem3, rootAttrs,
                                             wfsRequest);

            ArrayList complexTags = wfsRequest.getCacheManager().
                getFeatureTypeComplexTags(typeRef);

            if (complexTags != null)
            {
              for (int i = 0; i < complexTags.size(); i++)
              {
                Hashtable attrHashTable = (Hashtable) complexTags.get(i);
                String attr_name = (String) attrHashTable.get(
                    CacheConstants.XML_TYPEATTRNAME);
                String attr_name_namespace = (String) attrHashTable.get(
                    CacheConstants.XML_TYPEATTRNAMENSURL);
                getNSAlias( (String) attrHashTable.get(
                    CacheConstants.XML_TYPEATTRNAMENSURL), rootAttrs, wfsRequest,
                                                 layerNode);

                String attrType = (String) attrHashTable.get(
                    CacheConstants.XML_TYPEATTRTYPE);
                String attrType_namespace = (String) attrHashTable.get(
                    CacheConstants.XML_TYPEATTRTYPENSURL);
                String attrType_namespace_alias = getNSAlias( (String)
                    attrHashTable.get(CacheConstants.XML_TYPEATTRTYPENSURL),
                    rootAttrs, wfsRequest, layerNode);
                String attrType_db = (String) attrHashTable.get(
                    CacheConstants.DB_ATTRTYPE);
                if (attrType_db.toUpperCase().indexOf(".XMLTYPE") > -1 &&
                    isNotIn(attrType_namespace + CacheConstants.NS_SEP + attrType,
                            seenTypes)) {
                  xmlTypes.add(attrType_namespace + CacheConstants.NS_SEP + attrType); //add to list
                }
                else if (isUserDefinedType(attrType_db) &&
                    isNotIn(attrType_namespace + CacheConstants.NS_SEP + attrType
                            , seenTypes)) {
                  userTypes.add(attrType_namespace + CacheConstants.NS_SEP + attrType); //add to list
                }

                int attrLengt = ( (Integer) attrHashTable.get(
                    CacheConstants.DATALENGTH)).intValue();

                print(" CacheConstants.DATALENGTH  : "+attrLengt);
                String is_nullable_attribute = (String) attrHashTable.get(
                    CacheConstants.ISNULLABLE);

                //if it has length restriction
                boolean restriction = computeIsSizeRestrictionNeeded(attrLengt);

                // check to see if this feature type tag has embedded subtags in order to represent different parts of the object.
                 ArrayList property_attr_list = null;
                 property_attr_list = findComplexTypePropertyAttrs(typeRef + CacheConstants.FIELD_SEP + attr_name_namespace + CacheConstants.NS_SEP + attr_name, wfsRequest) ;
                 XMLElement subcompTypeElem = null;

                 if (property_attr_list != null && property_attr_list.size() > 0)
                 {
                     elem10 = (XMLElement) xmlDoc.createElementNS(
                               "http://www.w3.org/2001/XMLSchema", "xsd:element");
                     elem4.appendChild(elem10);
                     // Members of a non-collection type get no maxOccurs, so each one occurs once
                     // by default.
                     elem10.setAttribute("name", attr_name);
                     if (is_nullable_attribute.equals("Y"))
                     {
                       elem10.setAttribute("nillable", "true");
                     }

                     XMLElement subcompElemPart = (XMLElement) xmlDoc.createElementNS(
                            "http://www.w3.org/2001/XMLSchema", "xsd:complexType");
                     elem10.appendChild(subcompElemPart);

                     XMLElement subcompElemPart2 = (XMLElement) xmlDoc.createElementNS(
                              "http://www.w3.org/2001/XMLSchema", "xsd:simpleContent");
                     subcompElemPart.appendChild(subcompElemPart2);

                     XMLElement subcompElemPart3 = (XMLElement) xmlDoc.createElementNS(
                               "http://www.w3.org/2001/XMLSchema", "xsd:extension");
                     if ( (attrType_namespace_alias != null)) {
                        subcompElemPart3.setAttribute("base", attrType_namespace_alias + ":" + attrType);
                     }
                     else {
                       subcompElemPart3.setAttribute("base", attrType);
                     }
                     subcompElemPart2.appendChild(subcompElemPart3);

                     subcompTypeElem = subcompElemPart3;

                     generateComplexTypeTagAttributeInfo(layerNode,
                                                         name_space2_segment, name_segment, attr_name_namespace, attr_name,
                                                         subcompTypeElem, rootAttrs,
                                                         wfsRequest);
                 }
                 else
                 {
                   elem10 = (XMLElement) xmlDoc.createElementNS(
                       "http://www.w3.org/2001/XMLSchema", "xsd:element");
                   elem4.appendChild(elem10);

                   if (restriction == false) {
                     elem10.setAttribute("name", attr_name);
                     if ( (attrType_namespace_alias != null)) {
                       elem10.setAttribute("type", attrType_namespace_alias +
                                           ":" + attrType);
                     }
                     else {
                       elem10.setAttribute("type", attrType);
                     }
                     if (is_nullable_attribute.equals("Y")) {
                       elem10.setAttribute("nillable", "true");
                     }
                   }
                   else {
                     elem10.setAttribute("name", attr_name);
                     if (is_nullable_attribute.equals("Y")) {
                       elem10.setAttribute("nillable", "true");
                     }

                     XMLElement subcompElemPart = (XMLElement) xmlDoc.createElementNS(
                         "http://www.w3.org/2001/XMLSchema", "xsd:simpleType");
                     elem10.appendChild(subcompElemPart);

                     XMLElement subcompElemPart2 = (XMLElement) xmlDoc.createElementNS(
                         "http://www.w3.org/2001/XMLSchema", "xsd:restriction");
                     subcompElemPart.appendChild(subcompElemPart2);

                     if ( (attrType_namespace_alias != null)) {
                       subcompElemPart2.setAttribute("base",
                                                     attrType_namespace_alias +
                                                     ":" + attrType);
                     }
                     else {
                       subcompElemPart2.setAttribute("base", attrType);
                     }

                     XMLElement subcompElemPart3 = (XMLElement) xmlDoc.
                         createElementNS("http://www.w3.org/2001/XMLSchema",
                                         "xsd:maxLength");
                     subcompElemPart3.setAttribute("value", "" + attrLengt);
                     subcompElemPart2.appendChild(subcompElemPart3);

                   }
                 }
               }
            }
          }
        }
        // mark the type as done
        seenTypes.put(( (String) userTypes.elementAt(0)).trim(), "1");
        // REMOVE ELEMENT OF THE ArrayList userTypes
        userTypes.removeElementAt(0);

      } // finish of WHILE LOOP userTypes LIST



      // ADD AN INCLUDE TAG FOR EACH XMLTYPE
      /*****
       * xmlTypes PART
       */
      while (xmlTypes.size() != 0)
      {
        String xmlTypeId = "";
        String xmlTypeNS = "";

        String xmlTypeOBJ = (String) xmlTypes.elementAt(0);

        String name_space2_segment = CacheManager.getNsUrlSegment((String)
                xmlTypes.elementAt(0));

        boolean flag = isNotIn(xmlTypeOBJ, seenTypes);

        if (!flag)
        {
          xmlTypes.removeElementAt(0);
          continue;
        }

        // The wrapper id depends on featureTypeID. That is -1 when the feature type name was not
        // found in the cache map.
        xmlTypeId = getSrcXMLDocInfo(conn, featureTypeID, xmlTypeOBJ, wfsRequest.getCacheManager());

        print("xmlTypeId : "+xmlTypeId);

        xmlTypeNS = name_space2_segment;
        print("xmlTypeNS : "+xmlTypeNS);

        print("WFSConstants.SERVLET_DIR: "+wfsRequest.getGetBaseURI());

        XMLElement include_tag = (XMLElement) xmlDoc.createElementNS(
                        "http://www.w3.org/2001/XMLSchema",
                        "xsd:include");
        include_tag.setAttribute("namespace", xmlTypeNS);
        // The location is the request's base URI plus the wrapper id. For example, id 7 gives
        // "<base>?xmlTypeWrapperId=7". The base comes from wfsRequest, not from the baseURI
        // argument.
        include_tag.setAttribute("schemaLocation",
                                 wfsRequest.getGetBaseURI() + "?xmlTypeWrapperId=" +
                                 xmlTypeId);

        root.appendChild(include_tag);

        // ADD TO CACHE CheckList
        seenTypes.put( ( (String) xmlTypes.elementAt(0)).trim(), "1");
        // The key is marked in seenTypes, trimmed, before removal, so later feature types in the
        // same response do not include the same XMLType again.
        xmlTypes.removeElementAt(0);

      } // loop for XMLTypes

    } catch (Exception ex) {
	  // Every Exception raised above ends up here and is only logged. That includes the
	  // WFSException raised at the property-attribute lookup. The method then returns normally,
	  // and the caller keeps a schema with whatever elements had been appended up to that point.
	  if(debug) ex.printStackTrace(System.out);
	  logger.fatal(ex);
    }
  }



  // Returns the id of the XML column info row whose object path matches the one encoded in the type name
  static String getSrcXMLDocInfo(Connection con, int l_featureTypeId, String xmltypename, CacheManager cache) throws SQLException
    {
      CacheManager.getNsUrlSegment( xmltypename);
      String l_xmlTypeName = cache.getNameSegment( xmltypename);
      print("featureTypeId : " + l_featureTypeId);
      print("xmlTypeName: " + l_xmlTypeName);
      String l_colName = getColumnName( l_xmlTypeName);
      print("colName : " + l_colName);
      // Null when the name carries no path after the column.
      ArrayList l_arraylist = getObjPathInfo (l_xmlTypeName );

      ArrayList binds  = new ArrayList();
      CacheItem binditem = new CacheItem();
      binditem.setType (Types.NUMERIC  );
      binditem.setContent ( new NUMBER(""+l_featureTypeId)) ;
      binds.add( binditem);
      binditem = new CacheItem();
      binditem.setType (Types.VARCHAR );
      binditem.setContent (l_colName) ;
      binds.add( binditem);

    OraclePreparedStatement s = null;
    ResultSet  r =null;
    String l_id ="";
       try{
      String sql ="";
      sql = " select id, OBJPATHINFO "+ " from MDSYS.WFS_FeatureTypeXMLCOLINFO$" + " where featureTypeId = ? and columnName = ? ";
      s= (OraclePreparedStatement)con.prepareStatement( sql );
      cache.bindInputParams(con ,s, binds);
      logger.finest( "DB Command : select id,  OBJPATHINFO from MDSYS.WFS_FeatureTypeXMLCOLINFO$ where featureTypeId = ? and columnName = ? " );
      WSProperties.logBindParams ( logger, binds);
      r=s.executeQuery();
      // Rows are checked in order and the first whose stored path list equals the one parsed from
      // the name wins. If no row matches, the empty string is returned.
      while( r.next() ) {
        // l_id is always "" here because a mismatch resets it, so the concatenation yields just
        // this row's id.
        l_id +=  r.getInt(1);
        // A null OBJPATHINFO column is compared as an empty list, not as null.
        ArrayList l_objPathInfo = new ArrayList();
        if ( r.getObject(2) != null ) {
          Object l_obj = r.getObject(2);
          ARRAY  array = (ARRAY)  l_obj;
          array.getDescriptor();
          Datum[] l_data = array.getOracleArray();
          print("array size: " + l_data.length);

          for ( int i = 0 ; i < l_data.length ; i++ )
          {
            l_objPathInfo.add( ((CHAR)l_data[i] ).getString() );

            print("------" + "l_objPathInfo: "+ ((CHAR)l_data[i] ).getString());
          }
        }
          if ( arrEqual ( l_objPathInfo , l_arraylist ) )
            return l_id;
          else
            l_id = "";
       }
      } finally {
          if ( r != null)
              r.close();
          if (s != null)
              s.close();
      }
      return l_id;
    }


  /**
   * Takes the text between the third character and the first underscore, so "abc7_COL_A_Bwxyz"
   * gives 7. With no underscore there, substring throws StringIndexOutOfBoundsException; a
   * non-numeric id throws NumberFormatException.
   */
  static int getFeatureTypeId( String xmltype  )
  {
      String l_temp=(xmltype.substring( 3  )) ;
      String l_fid = l_temp .substring( 0 , l_temp.indexOf("_")  );
      return new Integer (l_fid).intValue ();
  }

  /**
   * Skips three characters and the feature type id, then takes the text up to the next underscore.
   * With no further underscore the last four characters are cut instead, so "abc7_COL_A_Bwxyz" and
   * "abc7_COLwxyz" both give "COL".
   */
  static String getColumnName ( String xmltype ){
      String l_colAndObjPathInfo = xmltype.substring( 3  );
      l_colAndObjPathInfo = l_colAndObjPathInfo.substring( l_colAndObjPathInfo .indexOf("_")+1  );
      String l_colName ;
      if ( l_colAndObjPathInfo .indexOf("_") > -1 )
          l_colName = l_colAndObjPathInfo .substring ( 0, l_colAndObjPathInfo .indexOf("_"));

      else
          l_colName = l_colAndObjPathInfo .substring ( 0, l_colAndObjPathInfo .length()-4 );
      return l_colName ;
  }

  /**
   * Splits the name the same way as getColumnName but keeps the parts after the column. For
   * "abc7_COL_A_Bwxyz" the first three and last four characters are dropped, leaving "7_COL_A_B",
   * and the result is ["A", "B"]. For "abc7_COLwxyz" there is no part after the column, and null
   * is returned, not an empty list.
   */
  static ArrayList getObjPathInfo (String xmltype) {
     String l_temp = xmltype.substring( 3  );
      l_temp = l_temp.substring( 0, l_temp.length() -4 );
      String l_objPathInfo = "";
      l_objPathInfo = ( l_temp.substring( (l_temp.indexOf("_") + 1 )));
       if ( l_objPathInfo.indexOf("_") > -1 ) {
        ArrayList l_pathInfo = new ArrayList (  );
        l_objPathInfo = ( l_objPathInfo.substring( (l_objPathInfo.indexOf("_") + 1 ) )) ;
        while( l_objPathInfo.indexOf("_") > -1 ){
           String l_temp1 = l_objPathInfo.substring( 0, l_objPathInfo.indexOf("_")  );
           l_objPathInfo =  ( l_objPathInfo.substring( l_objPathInfo.indexOf("_") + 1)) ;
           l_pathInfo.add( l_temp1);
        }
        l_pathInfo.add( l_objPathInfo);
        return l_pathInfo;
       }
      return null;
  }

  /**
   * Builds one placeholder per bind, so the caller must bind exactly binds.size() values in the
   * same order. With three binds the text is " and objPathInfo = MDSYS.StringList( ?  , ?  , ?  )
   * ". Null or empty binds give "", so no path condition is added.
   */
  static String getObjPathExpr(ArrayList binds) {
    if (binds == null || binds.size() == 0 )
      return "";
    StringBuffer sql = new StringBuffer (" and objPathInfo = MDSYS.StringList(");
    boolean isFirst = true;
     // isFirst is cleared in the loop update, so every placeholder after the first is preceded by
     // a comma.
     for( int i =0;i<binds.size();i++ , isFirst = false){
        if (isFirst  ){
            sql.append(" ? ");
        } else {
            sql .append(" ,");
            sql.append(" ? ");
        }
    }
    sql.append(" ) ");
    return sql.toString();
  }

    /**
     * Only the first complex-tag entry is consulted, and only an exact "Y" counts as an array
     * type.
     */
    static boolean isCollectionType( String fullName, WFSRequest request){
       ArrayList indexedTags = request.getCacheManager().getFeatureTypeComplexTags( fullName );
        if( indexedTags != null && indexedTags.size() >0 ){
             String  isArrayType = (String) ( (Hashtable) indexedTags.get(0) ).get( CacheConstants.ISARRAYTYPE );
            if ( isArrayType != null && isArrayType.equals("Y") )
                return true;
        }
      return false;
  }

      /**
       * Returns the raw flag of the first complex-tag entry, or null when the type has no complex
       * tags.
       */
      static String isArrayType (String xmlTypeNs, String xmlTypeName, WFSRequest request){
      String fullName = xmlTypeNs  + CacheConstants.NS_SEP + xmlTypeName;
      ArrayList indexedTags = request.getCacheManager().getFeatureTypeComplexTags( fullName );
        if( indexedTags !=null && indexedTags.size() >0 ){
            String  isArrayType = (String) ( (Hashtable) indexedTags.get(0) ).get( CacheConstants.ISARRAYTYPE );
            return isArrayType;
        }
      return null;
  }

  /**
   * True only when the namespace segment equals the GML URL exactly; an unresolved segment gives
   * false.
   */
  static boolean isNSGML (String nsAttrValue, ArrayList propertyName,  WFSRequest request ) {
        String l_namespace = request.getCacheManager().getNsUrlSegment( nsAttrValue  );
        if(  l_namespace == null )
            return false;
        if ( l_namespace.equals(CacheConstants.GML_URL) )
            return true;
        return false;
    }

  /**
   * Zero and negative counts mean no restriction.
   */
  static boolean computeIsSizeRestrictionNeeded( int maxDimCount ) {
      if( maxDimCount > 0 )
          return true;
      else return false;
  }

   /**
    * Any non-null userId gives true.
    */
   static boolean isUserDefinedType( String userId, String packageName) {
        if ( userId ==null)
            return false;
        return true;
    }

    /**
     * A package name counts as user defined when it contains a dot; null gives false.
     */
    static boolean isUserDefinedType( String packageName) {
        if ( packageName ==null)
            return false;
        if ( packageName.indexOf( WFSConstants.DOT) > -1 )
            return true;
        return false;
    }


    /**
     * Command-line driver: argv[0] is the schema location and argv[1] the request, each as a URL
     * or file path as handled by createURL.
     */
    public static void main(String[] argv)throws Exception{
        try{
            DriverManager.registerDriver(new OracleDriver());
            OracleConnection con = (OracleConnection) DriverManager.getConnection(
                                   "jdbc:oracle:thin:@db.example:11010:rc5",
                                   "demo_admin","<admin-password>");
            OracleConnection userconnection = (OracleConnection) DriverManager.getConnection(
                                   "jdbc:oracle:thin:@db.example:11010:rc5",
                                   "demo_user",
                                   "<user-password>");
            WSProperties.setPath("./wsconfig.xml");
            WSProperties.setLogProperties();
            String l_cacheId = WSProperties.getProperty("WFS_CACHE_ID");
            WSProperties.getProperty("WFS_ADMIN_CONN_NAME");
            DriverManager.registerDriver(new OracleDriver());
            CacheManager cache = CacheLoader.getCache(l_cacheId);
            // The cache is loaded only when no cache with this id exists yet.
            if(cache == null) {
              CacheLoader.load(l_cacheId , con, false);
              cache = CacheLoader.getCache(l_cacheId);
            }
            cache.printTable();


            XSDBuilder builder = new XSDBuilder();
            XMLSchema schema1 = builder.build(createURL(argv[0]));
            DOMParser parser = new DOMParser();
            URL url=createURL(argv[1]);                       //argv[1] = request
            parser.setXMLSchema (  schema1 );
            parser.setValidationMode(0);
            parser.setPreserveWhitespace (true);
            if (debug){
            parser.setErrorStream(System.out);}
            parser.parse(url);
            XMLElement request = (XMLElement)parser.getDocument().getDocumentElement();
            print("Parsing Done.");
            XMLElement response = processWFSRequest(request, userconnection, con, cache, "http://wfs.example:8888", "/wfsservlet", "/SpatialWS051103-context-root/SpatialWS051103SoapHttpPort");
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ( (XMLDocument) response.getOwnerDocument()).print(out) ;
            out.close() ;
            if(debugOutput) {
              System.out.println(out.toString ());
            }
        }catch(XMLParseException parseException)
        {
            print("Parser Exception: ");
            if(debug){
            parseException.printStackTrace(System.out);}
        }
        catch(Exception e){
            print("NonParserException: ");
            if(debug){
            e.printStackTrace(System.out);}
        }

    }


    public static void loadCache(Connection con, CacheManager cacheManager) throws SQLException, XSLException, IOException{
    print("Inside LoadCache");
    }

    /**
     * Fills the code-to-message table once; later calls find it non-empty and do nothing. Holding
     * the lock across the size check and the puts means only one caller fills it.
     */
    public static void loadExceptionMessageBundle()
    {
        synchronized(exceptionMessageBundle)
        {
            if (exceptionMessageBundle.size()==0)
            {
                exceptionMessageBundle.put("WFS-1001","XML Parser Exception");
                exceptionMessageBundle.put("WFS-1002","SQL Exception during db processing");
                exceptionMessageBundle.put("WFS-1003","IO Exception");
                exceptionMessageBundle.put("WFS-1004","SDO Data Exception");
                exceptionMessageBundle.put("WFS-1005","SAX Exception");
                exceptionMessageBundle.put("WFS-1006","XSL Exception during processing input");
                exceptionMessageBundle.put("WFS-1007","Invalid propertyName in the filter condition");
                exceptionMessageBundle.put("WFS-1008","Invalid spatial operator name");
                exceptionMessageBundle.put("WFS-1009","Invalid Insert parameter");
                exceptionMessageBundle.put("WFS-1010","Internal Error: Tag Metadata not found");
                exceptionMessageBundle.put("WFS-1011","Internal Error: Number format error");
                exceptionMessageBundle.put("WFS-1012","Internal Error: While Instantiating JGeometry from XML Node");
                exceptionMessageBundle.put("WFS-1013","Internal Error: SQLException during db update/delete");
                exceptionMessageBundle.put("WFS-1014","Internal Error: SDO Data Exception  during db update/delete");
                exceptionMessageBundle.put("WFS-1015","Internal Error: SQL Exception  during synchronizing cache");
                exceptionMessageBundle.put("WFS-1016","Internal Error: During WFS Response Generation");
                exceptionMessageBundle.put("WFS-1017","WFS Version not supported: version attribute should be 1.0.0");
                exceptionMessageBundle.put("WFS-1018","Exception in CacheManager");
                exceptionMessageBundle.put("WFS-1019","Unsupported outputFormat");
                exceptionMessageBundle.put("WFS-1020","SQL Exception during processing input");
                exceptionMessageBundle.put("WFS-1021","Unknown Feature Type");
                exceptionMessageBundle.put("WFS-1022","Error while updating XML Content");
                exceptionMessageBundle.put("WFS-1023","Document based feature type instances needs to have a fid");
                exceptionMessageBundle.put("WFS-1024","Exception occured while processing Date field");
                exceptionMessageBundle.put("WFS-1025","Unsupported type in primary key");
                exceptionMessageBundle.put("WFS-1026","Date processing exception while processing primary key");
                exceptionMessageBundle.put("WFS-1027","Requested Feature instances cannot be locked");
                exceptionMessageBundle.put("WFS-1028","Exception occured during locking feature instances");
                exceptionMessageBundle.put("WFS-1029","All requested feature instances cannot be locked");
                exceptionMessageBundle.put("WFS-1030","SQL Exception during db processing");
                exceptionMessageBundle.put("WFS-1031","Client goes not have necessary privileges to execute this request");
                exceptionMessageBundle.put("WFS-1032","XSL Exception during processing database information");
                exceptionMessageBundle.put("WFS-1033","Exception during processing gml node");
                exceptionMessageBundle.put("WFS-1034","Exception during extracting srsName");
                exceptionMessageBundle.put("WFS-1035","Runtime Exception during parsing input");
                exceptionMessageBundle.put("WFS-1036","Exception during parsing input");
                exceptionMessageBundle.put("WFS-1037","Runtime Exception during processing DB content");
                exceptionMessageBundle.put("WFS-1038","Exception during processing DB content");
                exceptionMessageBundle.put("WFS-1039","Runtime Exception during generating output");
                exceptionMessageBundle.put("WFS-1040","Exception during generating output");
                exceptionMessageBundle.put("WFS-1041","Exception No featureType declared in this WFS Server");
                exceptionMessageBundle.put("WFS-1042",	"Exception during processing request");
                exceptionMessageBundle.put("WFS-1043",  "Need to drop existing xmltable index on feature type before changing index metadata information");
                exceptionMessageBundle.put("WFS-1044",  "Invalid Path provided");
                exceptionMessageBundle.put("WFS-1045",  "Invalid FeatureType metadata provided");
                exceptionMessageBundle.put("WFS-1046",  "Cannot Query GML2 and GML3 type instances together.");
                exceptionMessageBundle.put("WFS-1047",  "Primary spatial column objects cannot have different number of dimensions.");
                exceptionMessageBundle.put("WFS-1048",  "Exception during processing insert statement.");
            }
        }
    }
    /**
     * Maps a code such as "WFS-1031" to its message text. Gives null for a null or unknown code,
     * and for every code before loadExceptionMessageBundle has run.
     */
    public static String getExceptionCode(String code)
    {
        if (code==null)
            return null;
        return (String)exceptionMessageBundle.get(code);
    }
    /**
     * Each setting is read from the properties only while it still holds its initial value: "" for
     * the directories, 10 for the query timeout, 4 for the lock expiry. This runs on every
     * request, and the lock keeps concurrent first requests from interleaving these checks.
     */
    private static synchronized void setConstants(){
        // XSD_DIR is set first because the GML3 and exception schema directories fall back to it
        // when their own property is empty.
        if(WFSConstants.XSD_DIR.equals("")) {
            WFSConstants.XSD_DIR = WSProperties.getProperty("WFS_XSD_DIR");
        }
        if(WFSConstants.GML3_DIR.equals("")) {
            WFSConstants.GML3_DIR = WSProperties.getProperty("GML3_XSD_DIR");
        }
        if (WFSConstants.GML3_DIR.equals("")) WFSConstants.GML3_DIR = WFSConstants.XSD_DIR;
        if(WFSConstants.WFS_EX_XSD_DIR.equals("")) {
            WFSConstants.WFS_EX_XSD_DIR = WSProperties.getProperty("WFS_EX_XSD_DIR");
        }
        if (WFSConstants.WFS_EX_XSD_DIR.equals("")) WFSConstants.WFS_EX_XSD_DIR = WFSConstants.XSD_DIR;
        // If the configured timeout is itself 10, the property is read again on every call. A
        // value that is not an integer throws NumberFormatException, which processWFSRequest does
        // not catch.
        if (WFSConstants.QUERYTIMEOUT == 10)
            WFSConstants.QUERYTIMEOUT = new Integer(WSProperties.getProperty("QUERY_TIMEOUT")).intValue();
        if (WFSConstants.LOCKEXPIRY == 4)
            WFSConstants.LOCKEXPIRY =  new Integer(WSProperties.getProperty("LOCKEXPIRY")).intValue();
    }


    /**
     * Runs one request through input parsing, the privilege check, database work and output. A
     * WFSException at any stage becomes an ogc:ServiceExceptionReport returned in place of the
     * response; any other exception propagates to the caller.
     */
    public static XMLElement processWFSRequest(XMLElement input, Connection userconn, Connection con, CacheManager cache, String baseURI, String servlet, String webservice) {
      try {
        // Both run before any step that can throw a WFSException, because the exception report's
        // schema location uses WFS_EX_XSD_DIR.
        setConstants();
        loadExceptionMessageBundle();
        logger.debug("Input Request: "+convertXMLToString((XMLDocument)input.getOwnerDocument()));
        logger.debug("Before processInput");
        WFSRequest request = new WFSRequest();
        WFSResult result = new WFSResult();
        result.setResult(null);
        if (baseURI != null) {
          request.setGetBaseURI(baseURI+servlet);
          request.setPostBaseURI(baseURI+webservice);
        }
      processInput(input, cache, userconn, request, result);
      logger.debug("After processInput");
      // The privilege check needs the request filled by processInput and runs before processDB, so
      // a refused request does no database work.
      if (!doesHaveNecessaryPrivilege(request, userconn)) {
        throwWFSException(request, "WFS-1031", null);
      }
      print("Before processDB");
      logger.debug("Before processDB");
      processDB(request, userconn, result);
      print("Done processDB");
      logger.debug("Done processDB");
      logger.debug("Before processOutput");
      XMLElement res = processOutput(result, request, userconn);
      ((XMLDocument)res.getOwnerDocument()).setEncoding("UTF-8");
      print("Done processOutput");
      logger.debug("Done processOutput");
      logger.debug("Output Response: "+convertXMLToString((XMLDocument)res.getOwnerDocument()));
      return res;
    } catch (WFSException e) {
      if(debug) {
        e.printStackTrace(System.out);
      }
      logger.fatal(e);
      XMLElement root = null;
      XMLDocument doc = new XMLDocument();
      root = (XMLElement)doc.createElementNS(CacheConstants.OGC_URL, "ogc:ServiceExceptionReport");
      ((XMLDocument)root.getOwnerDocument()).setEncoding("UTF-8");
      root.setAttribute("version", "1.2.0");
      root.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:xsi", CacheConstants.XSI_URL);
      root.setAttribute("xsi:schemaLocation", "http://www.opengis.net/ogc "+WFSConstants.WFS_EX_XSD_DIR+"OGC-exception.xsd");
      doc.appendChild(root);
      XMLElement exceptionElement = (XMLElement)doc.createElementNS(CacheConstants.OGC_URL, "ogc:ServiceException");
      root.appendChild(exceptionElement);
      // The code and locator attributes are left out when absent; an empty locator counts as
      // absent.
      if (e.getCode() != null) {
        exceptionElement.setAttribute("code", e.getCode());
      }
      if (e.getLocator() != null && !e.getLocator().equals("")) {
        exceptionElement.setAttribute("locator", e.getLocator());
      }
      exceptionElement.appendChild(doc.createTextNode(e.toString()));
      return root;
    }
  }

    static URL createURL(String arg ) {
        URL url = null;
        try{
           url =new URL(arg);
        }
        catch(MalformedURLException e){
            File file = new File(arg);
            try{
                String filePath = file.getAbsolutePath();
                String fSep = System.getProperty("file.separator");
                if (fSep.length()==1) {
                    char sep = fSep.charAt(0);
                    if (sep != '/') {
                        filePath = filePath.replace(sep, '/');
                    }
                    if (filePath.charAt(0) != '/') {
                        filePath = '/' + filePath;
                    }
                }
                filePath = "file://" + filePath;
                url = new URL(filePath);
            } catch (MalformedURLException e1){
                print("Cannot create url for: "+ arg);
                // A path that still cannot form a URL ends the whole JVM with status 0.
                System.exit(0);
            }
        }
        return url;
    }

    /**
     * Writes only when debug is set; otherwise the trace calls cost only their string building.
     */
    static void print(String msg){
        if(debug){
            System.out.println(msg);
        }
    }

    /**
     * An empty feature-type table is reported as WFS-1041 instead of returning an empty
     * capabilities document.
     */
    static void generateGetCapabilitiesRoot(Connection con, GetCapabilitiesRequest request, GetCapabilitiesResponse response, CacheManager cache, WFSRequest req) throws SQLException, XSLException, IOException, WFSException {
    if (cache.getFeatureTypeTable().size() == 0) {
      throwWFSException(req, "WFS-1041", null);
    } else {
      response.setXMLDocument(cache.computeWFSCapabilities(con, req.getGetBaseURI(), req.getPostBaseURI() ));
    }
  }

    static XMLElement generateXML(String s) throws XMLParseException, SAXException, IOException{
      DOMParser parser = new DOMParser();
      parser.parse(new StringReader(s));
      XMLElement root = (XMLElement) parser.getDocument().getDocumentElement();
      return root;
    }

    /**
     * Each entry is a {name, value} pair. Names are matched case-sensitively, other names are
     * ignored, and a later duplicate overrides an earlier one.
     */
    static void populateGetCapabilitiesAttributes(ArrayList attrlist, GetCapabilitiesRequest req)
    {
        for(int j = 0; j<attrlist.size(); j++)
        {
            String [] temp = (String[])attrlist.get(j);
            if(temp[0].equals("version"))
                req.setVersion(temp[1]);
            if(temp[0].equals("service"))
                req.setService(temp[1]);
        }
    }

        /**
         * process the complex tags that are created from arrays
         * @param query (in) the db query
         * @param arrURL (in) array namesapce URL
         * @param arrName (in) array name
         * @param arrItem (in) cache item that contains the array object
         * @param arrTag (in) the array tag
         * @param response (in/out) to keep the hand of the query response DOM tree
         * @param conn (in) db connection
         * @param nsList (in) hashtable (prefix,url) to keep the NS declarations
         * @param request (in) the WFSRequest object
         * @param typeGeomTagMT (in) the geom tag we're getting bbox for
         * @param idGeomTagMT (in) passed on to nested array and object results
         * @param MBR (in/out) mbr so far
         * @param gmlPrefix (in) prefix used for srs info
         * @return the XML element holding the array items
         */
    static XMLElement generateArrayResult(Query query, String arrURL,
            String arrName, CacheItem arrItem, String arrTag,
            GetFeatureResponse response, Connection conn, ArrayList nsList,
            WFSRequest request, String typeGeomTagMT, String idGeomTagMT,
            double[] MBR, String gmlPrefix, String gmlNS, double[] crsMBR, int[] crsSRID)
            throws SQLException, IOException, XMLParseException, SAXException, WFSException
    {
        XMLDocument doc = response.getXMLDocument();
        String typePfx = getTypeNameNSAlias(arrURL, nsList, request, query.getQueryNode());
        double[] MBRMT = null; // mbr for multiple type query case
        ARRAY array = (ARRAY) arrItem.getContent();
        final Datum[] objArr = array.getOracleArray();
        final ArrayDescriptor desc = array.getDescriptor();
        final String arrBaseName = desc.getBaseName();
        final int arrBaseType = desc.getBaseType();
        XMLElement arrayELement = null;
        // first bbox update
        boolean bfirst = true;
        JGeometry jgeom = null;
        // The array element is created before the cache check, so an array with no registered
        // complex tags comes back as an empty element.
        arrayELement = createElement(doc, arrURL, typePfx, arrTag); 
        // The three getters below call size() on the list stored under this same key, so they rely
        // on this non-null check.
        if (request.getCacheManager().getFeatureTypeComplexTags(arrURL +
            CacheConstants.NS_SEP + arrName) != null)
        {
            for (int i=0; i<objArr.length; i++)
            {                    
                // These three lookups depend only on arrURL and arrName, so every iteration gets
                // the same tag type, namespace URL and tag name.
                String objArrTagType = getArrComplexTagType(arrURL, arrName,
                    request);
                String objArrTagTypeNSURL = getArrComplexTagTypeNsUrl(arrURL,
                    arrName, request);
                String objArrTagName = getArrComplexTagName(arrURL, arrName,
                    request);
                String geomTag = objArrTagName;
                CacheItem item = new CacheItem();
                // Object types are matched on the ".XMLTYPE" or ".SDO_GEOMETRY" suffix of the
                // schema-qualified base name, which accepts any owning schema; all other bases
                // keep their SQL type code.
                if (arrBaseName.indexOf(".XMLTYPE") > -1)
                    item.setType(CacheConstants.XML_TYPE);
                else if (arrBaseName.indexOf(".SDO_GEOMETRY") > -1)
                    item.setType(CacheConstants.SPATIAL_TYPE);
                else item.setType(arrBaseType);
                item.setContent(objArr[i]);
                if (item.isXmlType()) // item is an XMLType
                {
                    // The XMLType value has its own document, so its root is deep-imported into
                    // the response document before it is appended; DOM does not allow appending a
                    // node owned by another document.
                    XMLElement xe = (XMLElement)
                        ((XMLDocument)
                        ((XMLType)item.getContent()).
                        getDocument()).getDocumentElement();
                    XMLElement xmlElm = createElement(doc, arrURL, typePfx, objArrTagName);
                    xmlElm.appendChild(doc.importNode(xe, true));
                    arrayELement.appendChild(xmlElm);
                }
                else if (item.isSimple()) // text node
                {
                    String text = item.strVal();
                    XMLElement osElm = createElement(doc, arrURL, typePfx, objArrTagName);
                    osElm.appendChild(doc.createTextNode(text));                   
                    arrayELement.appendChild(osElm);
                    addArrayComplexTagProperties(arrURL + CacheConstants.NS_SEP + arrName + CacheConstants.FIELD_SEP + objArrTagName,
                        arrBaseType, i, objArr, osElm, request);
                }
                else if (item.isSpatial())
                {
                    XMLElement osElm = createElement(doc, arrURL, typePfx, objArrTagName);
                    addArrayComplexTagProperties(arrURL + CacheConstants.NS_SEP + arrName + CacheConstants.FIELD_SEP + objArrTagName,
                        arrBaseType, i, objArr, osElm, request);
                    osElm.appendChild(doc.importNode(generateGML(request, item, geomTag, response, conn,
                        gmlPrefix, gmlNS), true));
                    arrayELement.appendChild(osElm);
                    // update the  mbr
                    if (typeGeomTagMT != null &&
                        geomTag.toUpperCase().equals(typeGeomTagMT.
                        toUpperCase()) && item.getContent() != null) {
                        jgeom = JGeometry.load( (STRUCT) item.getContent());                       
                        int dim = jgeom.getDimensions();
                        // The first geometry seen fixes the response dimension (-1 means not yet
                        // set); any later geometry with a different dimension raises WFS-1047.
                        if (response.getDimensions() == -1)
                            response.setDimensions(dim);
                        else if (response.getDimensions() != dim)
                            throwWFSException("", "WFS-1047", null);
                        MBRMT = jgeom.getMBR();
                        // crsSRID is a one-element out parameter, so each matching geometry
                        // overwrites it and the last one wins.
                        crsSRID[0] = jgeom.getSRID();
                                                                
                        // Two-dimensional geometries use the 2D routine; three or more use the 3D
                        // routine.
                        if (response.getDimensions() < 3) {
                            computeMinBoundingBox(MBRMT, crsMBR, bfirst, crsSRID[0], response.getDimensions());
                        }
                        else {
                            computeMinBoundingBox3D(MBRMT, crsMBR, bfirst, crsSRID[0]);                                              
                        }
                        
                        // bfirst is true only for the first matching geometry in this call; it is
                        // local, so each nested or repeated call starts again with true.
                        bfirst = false;                                        
                        response.updateBBox(true);                                            
                    }
                }
                else if (item.isArray())
                {
                    // Nested arrays recurse with the element type's namespace and name, and pass
                    // the same MBR, crsMBR and crsSRID arrays so every level feeds one bounding
                    // box.
                    arrayELement.appendChild(generateArrayResult(query, objArrTagTypeNSURL,
                        objArrTagType, item, objArrTagName, response, conn, nsList,
                        request, typeGeomTagMT, idGeomTagMT, MBR, gmlPrefix, gmlNS,
                        crsMBR, crsSRID));
                }
                else // object type
                {
                    arrayELement.appendChild(generateObjectResult(query, objArrTagTypeNSURL,
                        objArrTagType, item, objArrTagName, response, conn, nsList,
                        request, typeGeomTagMT, idGeomTagMT, MBR, gmlPrefix, gmlNS,
                        crsMBR, crsSRID));
                }
            }
        }
        return arrayELement;
    }

    /**
     * Returns the type attribute of the first descriptor only, or null when the list is empty; the
     * list itself must not be null.
     */
    static String getArrComplexTagType(String arrURL, String arrName,
            WFSRequest request) {
        Hashtable ht;
        
        String arrComplexTagType = null;
        ArrayList arrdesc =  request.getCacheManager().getFeatureTypeComplexTags(arrURL
                + CacheConstants.NS_SEP + arrName);
        for (int idx = 0; idx < arrdesc.size(); idx++) {
            ht = (Hashtable) arrdesc.get(idx);
            arrComplexTagType = (String) ht.get(CacheConstants.
                XML_TYPEATTRTYPE);
            break;
        }                                                         
        return arrComplexTagType;
    }

    /**
     * Same first-entry rule as getArrComplexTagType, reading the type's namespace URL.
     */
    static String getArrComplexTagTypeNsUrl(String arrURL, String arrName,
            WFSRequest request) {
        Hashtable ht;
        
        String typeNsUrl = null;
        ArrayList arrdesc =  request.getCacheManager().getFeatureTypeComplexTags(arrURL
                + CacheConstants.NS_SEP + arrName);
        for (int idx = 0; idx < arrdesc.size(); idx++) {
            ht = (Hashtable) arrdesc.get(idx);
            typeNsUrl = (String) ht.get(CacheConstants.
                XML_TYPEATTRTYPENSURL);
            break;
        }                                                        
        return typeNsUrl;
    }

    /**
     * Same first-entry rule, reading the tag name used for each array item.
     */
    static String getArrComplexTagName(String arrURL, String arrName,
            WFSRequest request) {
        Hashtable ht;
        
        String name = null;
        ArrayList arrdesc = request.getCacheManager().getFeatureTypeComplexTags(arrURL
                + CacheConstants.NS_SEP + arrName);
        for (int idx = 0; idx < arrdesc.size(); idx++) {
            ht = (Hashtable) arrdesc.get(idx);
            name = (String) ht.get(CacheConstants.XML_TYPEATTRNAME);
            break;
        }                                                   
        return name;
    }

    /**
     * add complex-tag-properties 
     * @param typeName (in) the complex tag key
     * @param arrBaseType (in) array base sqltype
     * @param i (in) the current array index
     * @param objArr (in) the array 
     * @param objNode (out) the current XML node
     * @param request (in) the xtwfs request
     */
    static void addArrayComplexTagProperties(String typeName, 
        int arrBaseType, int i, Datum[] objArr, 
        XMLElement objNode, WFSRequest request) throws SQLException
    {
        // Null when no property attributes are configured for this key; the element is then left
        // unchanged.
        ArrayList alist = findComplexTypePropertyAttrs(typeName, request);
        if(alist != null)
        {
            for (int k=0; k<alist.size(); k++)
            {
                String[] attTable = (String[])alist.get(k);
                String attName = attTable[0];
                String attValue = attTable[1];
                CacheItem item = new CacheItem();
                item.setType(arrBaseType);
                item.setContent(objArr[i-1]);
                objNode.setAttribute(attName, item.strVal());
            }
        }
    }

    static void transformFilterPropertiesMT(WFSRequest request,
                           Node antchild, ArrayList nsList, ArrayList nameList,
                           ArrayList packageList)  throws XSLException
     {
     }

    static void transformFilterPropertiesMT(WFSRequest request,
                           Node antchild, ArrayList nsList, ArrayList packageList)  throws XSLException
     {
     }

    /**
     * prefix the PropertyName values of a filter with the feature type and
     * record index usage on the request operation
     * @param opName (in) the operation tag (query, lock, update or delete)
     * @param opObject (in/out) the operation object
     * @param request (in) the xtwfs request object
     * @param filterNode (out) the filter xml node
     * @param nameList (in) the alias list (alias, namespace url)
     * @param typeName (in) the feature type name
     * @throws XSLException 
     */
    static void transformFilterProperties(String opName, Object opObject,
            WFSRequest request, Node filterNode, ArrayList nameList,
            String typeName) throws XSLException
    {
        // typeName carries both a namespace URL segment and a local name; the two are split here.
        String urlval = CacheManager.getNsUrlSegment(typeName);
        String typeLocalName = request.getCacheManager().getNameSegment(typeName);
        ArrayList nsList = request.getNSList();
        String prefix = null;
        ArrayList indexList = new ArrayList();
        print("type : " + typeName);
        // loadXtIdxInfo always appends exactly two lists, index paths then index types, which are
        // read back below by position.
        boolean isindexcreated = loadXtIdxInfo(request.getCacheManager(), typeName, indexList);
        // opObject's class must match opName, or the cast fails; at most one of these four
        // branches runs.
        if (opName.equals(WFSConstants.QUERY_TAG))
            ((Query) opObject).setIndexInfo(indexList);
        if (opName.equals(WFSConstants.LOCK_TAG))
            ((Lock) opObject).setIndexInfo(indexList);
        if (opName.equals(WFSConstants.UPDATE_TAG))
            ((UpdateRequest) opObject).setIndexInfo(indexList);
        if (opName.equals(WFSConstants.DELETE_TAG))
            ((DeleteRequest) opObject).setIndexInfo(indexList);
        ArrayList indexpathList = (ArrayList) indexList.get(0);
        ArrayList indextypeList = (ArrayList) indexList.get(1);
        // Entries are {alias, url}; for {"xmlns:app", url} the prefix becomes "app:". When several
        // entries match, the last one wins.
        for (int i = 0; i < nameList.size(); i++)
        {
            String[] tmpalias = (String[]) nameList.get(i);
            if (tmpalias[1].equals(urlval) && tmpalias[0].indexOf(":") > 0)
                prefix = tmpalias[0].substring(tmpalias[0].indexOf(":") + 1) + ":";
        }
        XMLElement rootElem = (XMLElement) filterNode.getOwnerDocument().getDocumentElement();
        // resolver element that maps the ogc prefix for the XPath below
        XMLElement nsResolver = (XMLElement) new XMLDocument().createElement("wfsNSResolve");
        nsResolver.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:ogc", CacheConstants.OGC_URL);
        // Text nodes are selected so setNodeValue can rewrite each path in place.
        NodeList propNodes = ((XMLElement) filterNode).selectNodes(".//ogc:PropertyName/text()", nsResolver);
        if (propNodes != null)
        {
            for (int i = 0; i < propNodes.getLength(); i++)
            {
                Node propNode = propNodes.item(i);
                // Trimmed first so the leading path step compares cleanly in hasTypePrefix.
                if (propNode.getNodeValue() != null)
                    propNode.setNodeValue(propNode.getNodeValue().trim());
                // Fallback used only while no prefix is known; once resolved it stays set for all
                // later property nodes. A resolved "xmlns:app" or "app" both become "app:".
                if (prefix == null && urlval != null && !urlval.equals(WFSConstants.NULL))
                {
                    prefix = resolveNSContentValue(request.getScopedNSList(), propNode, urlval);
                    if (prefix != null)
                    {
                        if (prefix.indexOf("xmlns:") > -1)
                            prefix = prefix.substring("xmlns:".length()) + ":";
                        else
                            prefix = prefix + ":";
                    }
                }
                if (prefix != null)
                {
                    // With prefix "app:" and type "Road", the value "name" becomes
                    // "app:Road/name"; a value already starting with the type step is left as is.
                    if (!hasTypePrefix(propNode.getNodeValue(), prefix + typeLocalName, urlval, typeLocalName,
                            request.getScopedNSList(), propNode.getParentNode()))
                        propNode.setNodeValue(prefix + typeLocalName + "/" + propNode.getNodeValue());
                    if (request.getCacheManager().isDocBasedFeatureType(typeName) && isSpatialProperty(propNode)
                            && isSpatialCollectionProperty(propNode, request.getCacheManager(), nameList,
                            request.getScopedNSList(), typeName))
                        processSpatialCollectionProperty(propNode, request, opName, opObject, nameList, typeName);
                    // The index view join is switched on only for document-based types with an
                    // index, and only when the expanded path is one of the indexed paths; once
                    // set, later nodes never clear it.
                    if (request.getCacheManager().isDocBasedFeatureType(typeName) && isindexcreated)
                    {
                        String expandedPath = expandNSPath(propNode.getNodeValue(), "", nsList, request.getCacheManager(),
                                request.getScopedNSList(), propNode.getParentNode());
                        print("expandedPath *********************************************** : " + expandedPath);
                        printArray(indexpathList);
                        if (isIn(indexpathList, expandedPath))
                        {
                            if (opName.equals(WFSConstants.QUERY_TAG))
                                ((Query) opObject).setIndexViewJoin(true);
                            if (opName.equals(WFSConstants.LOCK_TAG))
                                ((Lock) opObject).setIndexViewJoin(true);
                            if (opName.equals(WFSConstants.UPDATE_TAG))
                                ((UpdateRequest) opObject).setIndexViewJoin(true);
                            if (opName.equals(WFSConstants.DELETE_TAG))
                                ((DeleteRequest) opObject).setIndexViewJoin(true);
                        }
                    }
                }
                else if (urlval == null || urlval.equals(WFSConstants.NULL))
                {
                    // With no namespace, "name" becomes "/Road/name". The tokenizer skips the
                    // leading "/", so a later pass sees "Road" as the first step and does not add
                    // it again.
                    if (!hasTypePrefix(propNode.getNodeValue(), typeLocalName))
                        propNode.setNodeValue("/" + typeLocalName + "/" + propNode.getNodeValue());
                    if (request.getCacheManager().isDocBasedFeatureType(typeName) && isSpatialProperty(propNode)
                            && isSpatialCollectionProperty(propNode, request.getCacheManager(), nameList,
                            request.getScopedNSList(), typeName))
                        processSpatialCollectionProperty(propNode, request, opName, opObject, nameList, typeName);
                    if (request.getCacheManager().isDocBasedFeatureType(typeName) && isindexcreated)
                    {
                        String expandedPath = expandNSPath(propNode.getNodeValue(), "", nsList, request.getCacheManager(),
                                request.getScopedNSList(), propNode.getParentNode());
                        print("expandedPath *********************************************** : " + expandedPath);
                        printArray(indexpathList);
                        if (isIn(indexpathList, expandedPath))
                        {
                            if (opName.equals(WFSConstants.QUERY_TAG))
                                ((Query) opObject).setIndexViewJoin(true);
                            if (opName.equals(WFSConstants.LOCK_TAG))
                                ((Lock) opObject).setIndexViewJoin(true);
                            if (opName.equals(WFSConstants.UPDATE_TAG))
                                ((UpdateRequest) opObject).setIndexViewJoin(true);
                            if (opName.equals(WFSConstants.DELETE_TAG))
                                ((DeleteRequest) opObject).setIndexViewJoin(true);
                        }
                    }
                }
            }
        }
    }

    /**
     * transform update set node (when multiple type update operation)
     * @param updateSetNode (in) the xml update set node in DOM tree 
     * @param urlval (in) the namespace url
     * @param packageTypeName (in) the type name
     * @param request (in) the xtwfs request object
     */
    static void transformUpdateSetNode(Node updateSetNode, String urlval,
            String packageTypeName, WFSRequest request)
    {
        String prefix = null;
        // The first non-whitespace child of the update set node is taken as the property-name text
        // node; only that node is rewritten.
        Node propNode = getFirstNonWSChildNode(updateSetNode);
        ArrayList nsTable = request.getRootAttrs();

        if(prefix == null)
            if (urlval != null)
                if (!urlval.equals(WFSConstants.NULL))
                    prefix = resolveNSContentValue(request.getScopedNSList(), propNode, urlval);

        // Same normalisation as in transformFilterProperties: "xmlns:app" and "app" both become
        // "app:".
        if(prefix!= null)
        {
            if (prefix.indexOf("xmlns:") > -1) 
                prefix = prefix.substring("xmlns:".length()) + ":";
            else
                prefix = prefix + ":";
        }
        if(propNode.getNodeValue() != null)
             propNode.setNodeValue(propNode.getNodeValue().trim());
        print("nameNode.getNodeValue() : "+propNode.getNodeValue());
        if(prefix!=null)
        {
            // With prefix "app:" and type "Road", "name" becomes "app:Road/name".
            if(!hasTypePrefix(propNode.getNodeValue(), prefix + packageTypeName, urlval, packageTypeName, request.getScopedNSList(), propNode.getParentNode()))
                propNode.setNodeValue(prefix + packageTypeName + 
                                "/" + propNode.getNodeValue());
        }
        else if(urlval == null || urlval.equals(WFSConstants.NULL))
        {
            // With no namespace, "name" becomes "/Road/name".
            if(!hasTypePrefix(propNode.getNodeValue(), packageTypeName))
                propNode.setNodeValue("/" + packageTypeName + "/" + propNode.getNodeValue());

        }
    }

    /**
     * All reads happen under the metadata reader lock, which the finally block releases even when
     * a lookup throws. The two lists are appended in a fixed order: index paths, then index types.
     */
    static boolean loadXtIdxInfo(CacheManager mgr, String typeName,
                                 ArrayList indexList)
    {
        mgr.readerMDLock();
        boolean result;
        try
        {
            result = mgr.getFeatureTypeIsIndexCreated(typeName);
            indexList.add(mgr.copyList(mgr.getFeatureTypeIndexInfo(typeName)));
            indexList.add(mgr.copyList(mgr.getFeatureTypeIndexTypeInfo(typeName)));
        }
        finally
        {
            mgr.readerMDUnLock();
        }
        return result;
    }

    /**
     * A resolved alias is expected to look like "xmlns:app" and is returned as "app:". Otherwise
     * the first nameList entry for urlval with a qualified alias is used, and null is returned
     * when nothing matches.
     */
    static String getAliasInfo(ArrayList nameList, String urlval, Hashtable nsList, Node root)
    {
        String tmpprfx = null;
        String alias = resolveNSContentValue(nsList, root, urlval);
        if (alias != null)
            return alias.substring("xmlns:".length()) + ":";
            
        for(int i = 0; i < nameList.size(); i++)
        {
            String[] tmpalias = (String[])nameList.get(i);
            if(tmpalias[1].equals(urlval))
               //found urlval so tmpalias has this namespace
               if(tmpalias[0].indexOf(":")>0)
                  return tmpalias[0].substring(tmpalias[0].indexOf(":")+1)+":";
        }
        return tmpprfx;
    }

    /**
     * StringTokenizer drops empty tokens, so "/Road/name" and "Road/name" both yield "Road"; a
     * value made only of slashes yields null.
     */
    static String getFirstItem(String fullPath)
    {
        StringTokenizer parser = new StringTokenizer(fullPath , "/");
        if (parser.hasMoreTokens())
            return parser.nextToken();    
        return null;
    }

    
    /**
     * Exact, case-sensitive match of the first path step against the unqualified type name.
     */
    static boolean hasTypePrefix(String nodeValue, String typeName)
    {
        //nodeVal should be in the form typeName/propName...
        String firstNVToken = getFirstItem(nodeValue);
        if(firstNVToken == null) return false;
        if (typeName == null)
            return false;
        if (firstNVToken.equals(typeName))
            return true;
        return false;               
    }

    /**
     * True when the first step's prefix resolves to urlval and its local part equals type, or when
     * the whole value starts with typeName. Example: "app:Road/name" with xmlns:app bound to
     * urlval matches type "Road".
     */
    static boolean hasTypePrefix(String nodeValue, String typeName, 
                                  String urlval, String type, Hashtable nsList,
                                  Node root)
    {
        //if this goes through then nodeval has prefix to the form typeAlias/..
        String typeAlias = getFirstItem(nodeValue);
        // an unprefixed first step cannot carry the type prefix
        if(typeAlias == null || typeAlias.indexOf(":") < 0) return false;
        String typeAlias0 = typeAlias.substring(0,typeAlias.indexOf(":"));
        String typeAlias1 = typeAlias.substring(typeAlias.indexOf(":")+1);
        String attrVal = null;
        print("firstElemPrefix: "+typeAlias0);
        print("firstElemType: "+typeAlias1);
        // The prefix is resolved through the scoped namespace list, starting at root.
        attrVal = resolveNSValue(nsList, root, "xmlns:" + typeAlias0);
        print("firstElemNS : "+attrVal);
        print("firstElemType : "+typeAlias1);

        if((attrVal ==null) || (typeAlias1==null)) return false;
        if(attrVal.equals(urlval) && typeAlias1.equals(type))
            return true;
        if(nodeValue == null || typeName == null) return false;
        if(nodeValue.indexOf(typeName) == 0)
            return true;
        return false;               
    }



		/**
		 * When true, stack traces are also printed to standard output before logging.
		 */
		
		// Builds the XML schema that describes a feature type, including its attributes,
		// the complex types it uses and includes for its XMLType wrapper types.
		public static XMLDocument generateFeatureTypeXSD(Connection conn, String typeNS, String typeName, 
												 CacheManager cm, String describeFeatureURL) throws Exception {
			// Keys are type namespace + NS_SEP + type name, trimmed. The value "1" only marks a
			// type as done.
			Hashtable includedTypeNames = new Hashtable();			
			// Maps prefix to namespace URL. It is filled throughout and only applied to the root
			// at the end.
			Hashtable nsAlias = new Hashtable();

			XMLElement elemLatest;

			XMLDocument doc = null;
			int featureTypeId = -1;

			// retrieve feature type Id from ftList corresponding to typeNS,typeName
			try {
				Hashtable ftIdName = cm.getFtIdNameMap();
                Enumeration eIds = ftIdName.keys();
                while(eIds.hasMoreElements()) {
                    Integer key = (Integer)eIds.nextElement();
                    // Every id is scanned and the last match wins. If no entry equals typeNS +
                    // NS_SEP + typeName, featureTypeId stays -1 and is passed on to
                    // getSrcXMLDocInfo as is.
                    if(((String)ftIdName.get(key)).equals(typeNS+CacheConstants.NS_SEP+typeName))
                        featureTypeId = key.intValue();
                }
                
				boolean isGML3 = false;
				// ask the cache whether the feature type is GML3
				if (cm.isGML3(typeNS+CacheConstants.NS_SEP+typeName)){
					isGML3 = true;
				}
				
				// create and init document
				doc = new XMLDocument();
				// create the schema element root node
				nsAlias.put("xsd", "http://www.w3.org/2001/XMLSchema");
				nsAlias.put("gml", CacheConstants.GML_URL);

				XMLElement rootElt = generateDescribeFeatureRoot(doc, typeNS, isGML3);
				elemLatest = rootElt;
				
				String complexTypeName;
				XMLElement xsdElement;
				
				// create top level xsdElement node
				xsdElement = (XMLElement) doc.createElementNS("http://www.w3.org/2001/XMLSchema", "xsd:element");

					// The untrimmed name goes into the type reference, while the complexType's
					// name attribute uses trimNS of the same string.
					complexTypeName = typeName + "Type";

				// give name to top level xsdElement
				xsdElement.setAttribute("name", trimNS(typeName));

				// give type to top level xsdElement
				String alias = getNSAlias(typeNS, nsAlias);
				if (alias == null) {
					alias = generateAlias(nsAlias);
					nsAlias.put(alias, typeNS);
				}
				if (alias != null) {
					xsdElement.setAttribute("type", alias + ":" + complexTypeName);
				} else {
					xsdElement.setAttribute("type", complexTypeName);
				}
				// The "gml" prefix used here was put in nsAlias above, so it gets declared on the
				// root.
				xsdElement.setAttribute("substitutionGroup", "gml:_Feature");
				rootElt.appendChild(xsdElement);

				// create definition of complex type
				xsdElement = (XMLElement) doc.createElementNS("http://www.w3.org/2001/XMLSchema", "xsd:complexType");
				xsdElement.setAttribute("name", trimNS(complexTypeName));
				rootElt.appendChild(xsdElement);

				// throw in complexContent
				XMLElement complexContentElem = (XMLElement) doc.createElementNS("http://www.w3.org/2001/XMLSchema",
                                                                                 "xsd:complexContent");
				xsdElement.appendChild(complexContentElem);

				// throw in extension
                XMLElement extensionElem = (XMLElement) doc.createElementNS("http://www.w3.org/2001/XMLSchema",
                                                                            "xsd:extension");
                extensionElem.setAttribute("base", "gml:AbstractFeatureType");
                complexContentElem.appendChild(extensionElem);

				// throw in sequence tag corresponding to complex type extension
				XMLElement sequenceElem = (XMLElement) doc.createElementNS("http://www.w3.org/2001/XMLSchema",
																		   "xsd:sequence");
				extensionElem.appendChild(sequenceElem);

                // Called after the sequence is appended, so anything it adds to extensionElem
                // follows the sequence. XML Schema requires that order for attribute declarations.
                generateFeatureTypeAttributeInfo(typeNS, typeName, extensionElem, nsAlias, cm);
				
				ArrayList list = (ArrayList) cm.getFeatureTypeTags().get(typeNS+CacheConstants.NS_SEP+typeName);
				
				// list of type names, for which definitions haven't been generated
                Vector plainTypeNames = new Vector();
                Vector xmlTypeNames = new Vector();

                for (int i =0;i < list.size(); i++) {
					Hashtable hash = (Hashtable) list.get(i);
					String attrName = (String)hash.get(CacheConstants.ATTRNAME);
					String attrNameNS = (String)hash.get(CacheConstants.ATTRNAMENSURL);

                    // Every namespace seen is registered, even for the element name, so
                    // setRootAttrs can declare all prefixes on the root.
                    String nsPrefix = getNSAlias((String)hash.get(CacheConstants.ATTRNAMENSURL), nsAlias);
                    if(nsPrefix == null) {
                        nsPrefix = generateAlias(nsAlias);
                        nsAlias.put(nsPrefix,(String)hash.get(CacheConstants.ATTRNAMENSURL));
                    }

					String attrType = (String)hash.get(CacheConstants.ATTRTYPE);
					String attrTypeNS = (String)hash.get(CacheConstants.ATTRTYPENSURL);
				    String prefix = getNSAlias((String)hash.get(CacheConstants.ATTRTYPENSURL), nsAlias);
				    if (prefix == null) {
						prefix = generateAlias(nsAlias);
						nsAlias.put(prefix,(String)hash.get(CacheConstants.ATTRTYPENSURL));
					}
					
					String colName = (String)hash.get(CacheConstants.COLUMNNAME);
					
					int seqNo = ((Integer)hash.get(CacheConstants.ATTRSEQNO)).intValue();
					int dataLen = 0;
					// Here DATALENGTH may be absent and then counts as 0, meaning no size
					// restriction. The nested-type rows below unbox it without a null check.
					if (hash.get(CacheConstants.DATALENGTH)!= null)
						dataLen = ((Integer)hash.get(CacheConstants.DATALENGTH)).intValue();
					String colDType = (String)hash.get(CacheConstants.COLUMN_DATA_TYPE);
					// if colDType is user defined type, then it is complex type...
					String isNullable = (String)hash.get(CacheConstants.ISNULLABLE);
					String isMandatory = (String)hash.get(CacheConstants.ISMANDATORY);

					// add included type names to process; updates list of type names to process
					if(colDType.toUpperCase().indexOf(".XMLTYPE")>-1
							&& isNotIn(attrTypeNS + CacheConstants.NS_SEP + attrType, includedTypeNames)) {
							xmlTypeNames.add(attrTypeNS + CacheConstants.NS_SEP + attrType);
					} else if (isUserDefinedType(colDType)
							&& isNotIn(attrTypeNS + CacheConstants.NS_SEP + attrType, includedTypeNames)) {
							plainTypeNames.add(attrTypeNS + CacheConstants.NS_SEP + attrType);
					} 
					
					// attribute has size restriction
					boolean has_size_restriction = false;
					if (dataLen > 0) has_size_restriction = true;
					
					// do we have sub-attributes?
					ArrayList propRows  = null;
					// The exception is logged here, rethrown, then logged again and swallowed by
					// the outer handler.
					try {
						String propTypeNs = typeNS;
						String propTypeName = typeName;
						String bgaPropName = attrName;
						String bgaPropNs = typeNS;
				        propRows  = findPropertyAttrs(propTypeNs, propTypeName, bgaPropNs, bgaPropName, cm);
					} catch(Exception e) {
						if(debug) e.printStackTrace(System.out);
						logger.fatal(e);
						throw e;
					}
					
					// do related processing of sub-attributes here...
					{
						XMLElement xsdSubElement;
						// attrType is split on '|'. For example, "Point|Polygon" gives a choice of
						// ref="gml:Point" and ref="gml:Polygon". Empty tokens are skipped, so
						// "A||B" yields two refs. The prefix is always the literal "gml",
						// registered at the top.
						if (isChoiceSpatialElemRefs(attrType)) {
                            if (propRows != null && propRows.size() > 0) {
                                xsdSubElement = (XMLElement) doc.createElementNS("http://www.w3.org/2001/XMLSchema", "xsd:element");
                                xsdSubElement.setAttribute("name", trimNS(attrName));
                                // Only the exact value "Y" makes the element nillable. A null flag
                                // throws here.
                                if (isNullable.equals("Y"))
                                    xsdSubElement.setAttribute("nillable", "true");
                                // Only "N" sets minOccurs to 0. Any other value leaves the schema
                                // default of one.
                                if (isMandatory.equals("N"))
                                    xsdSubElement.setAttribute("minOccurs", "0");

                                XMLElement complexTypeElem = (XMLElement) doc.createElementNS("http://www.w3.org/2001/XMLSchema",
                                    "xsd:complexType");
                                xsdSubElement.appendChild(complexTypeElem);

                                XMLElement complexContent = complexTypeElem;
                                XMLElement xsdChoiceElement = (XMLElement) doc.createElementNS("http://www.w3.org/2001/XMLSchema", "xsd:choice");
                                complexContent.appendChild(xsdChoiceElement);

                                // attrType is a '|'-separated list of gml type names

                            StringTokenizer st = new StringTokenizer(attrType, "|");
                            String localName = null;
                            String prefixedRef = null;
                            XMLElement prefixedRefElem = null;
                            String gmlPrefix = "gml";
                            while (st.hasMoreTokens()) {

                                String nonBase = st.nextToken();
                                prefixedRefElem = (XMLElement) doc.createElementNS("http://www.w3.org/2001/XMLSchema", "xsd:element");
                                localName = nonBase;
                                prefixedRef = gmlPrefix + ":" + localName;
                                prefixedRefElem.setAttribute("ref", prefixedRef);
                                xsdChoiceElement.appendChild(prefixedRefElem);
                            }
                            // Runs after the choice is appended, so attributes added to the
                            // complex type follow the choice.
                            generateFeatureTypeTagAttributeInfo(typeNS, typeName, typeNS, attrName, complexContent, nsAlias, cm);
                            // end choice spatial parts
                            } else {

                                xsdSubElement = (XMLElement) doc.createElementNS("http://www.w3.org/2001/XMLSchema", "xsd:element");
                                xsdSubElement.setAttribute("name", trimNS(attrName));
                                if (isNullable.equals("Y"))
                                    xsdSubElement.setAttribute("nillable", "true");
                                if (isMandatory.equals("N"))
                                    xsdSubElement.setAttribute("minOccurs", "0");

                                XMLElement complexTypeElem = (XMLElement) doc.createElementNS("http://www.w3.org/2001/XMLSchema",
                                    "xsd:complexType");
                                xsdSubElement.appendChild(complexTypeElem);

                                XMLElement complexContent = complexTypeElem;
                                XMLElement xsdChoiceElement = (XMLElement) doc.createElementNS("http://www.w3.org/2001/XMLSchema", "xsd:choice");
                                complexContent.appendChild(xsdChoiceElement);

                                // geometry attribute with no sub-properties
                                // attrType is a '|'-separated list of gml type names

                            StringTokenizer st = new StringTokenizer(attrType, "|");
                            String localName = null;
                            String prefixedRef = null;
                            XMLElement prefixedRefElem = null;
                            String gmlPrefix = "gml";
                            while (st.hasMoreTokens()) {

                                String nonBase = st.nextToken();
                                prefixedRefElem = (XMLElement) doc.createElementNS("http://www.w3.org/2001/XMLSchema", "xsd:element");
                                localName = nonBase;
                                prefixedRef = gmlPrefix + ":" + localName;
                                prefixedRefElem.setAttribute("ref", prefixedRef);
                                xsdChoiceElement.appendChild(prefixedRefElem);
                            } // end while
                        }

                        } else if (propRows != null && propRows.size() > 0) {
                            // complex type with simple content, so xsd extension on simpleContent
                            xsdSubElement = (XMLElement) doc.createElementNS("http://www.w3.org/2001/XMLSchema", "xsd:element");
                            xsdSubElement.setAttribute("name", trimNS(attrName));
                            if (isNullable.equals("Y"))
                                xsdSubElement.setAttribute("nillable", "true");
                            if (isMandatory.equals("N"))
                                xsdSubElement.setAttribute("minOccurs", "0");

                            XMLElement complexTypeElem = (XMLElement) doc.createElementNS("http://www.w3.org/2001/XMLSchema",
                                "xsd:complexType");
                            xsdSubElement.appendChild(complexTypeElem);

                            XMLElement simpleContentElem = (XMLElement) doc.createElementNS("http://www.w3.org/2001/XMLSchema", "xsd:simpleContent");
                            complexTypeElem.appendChild(simpleContentElem);

                            XMLElement extensionElem2 = (XMLElement) doc.createElementNS("http://www.w3.org/2001/XMLSchema", "xsd:extension");

                            // The block above assigns an alias whenever none is found, so prefix
                            // is null here only if generateAlias returned null.
                            if (prefix != null) {
                                extensionElem2.setAttribute("base", prefix + ":" + attrType);
                            } else
                                extensionElem2.setAttribute("base", attrType);

                            simpleContentElem.appendChild(extensionElem2);

							generateFeatureTypeTagAttributeInfo(typeNS, typeName, typeNS, attrName, extensionElem2, nsAlias, cm);
						} else {
							// simple content (like double, string, etc.)
							xsdSubElement = (XMLElement)doc.createElementNS("http://www.w3.org/2001/XMLSchema", "xsd:element");
							// An element cannot carry both a type attribute and an inline type.
							// With a restriction, the type moves to the restriction base instead.
							// For example, dataLen 40 gives maxLength value="40".
							if (has_size_restriction == false) {
								xsdSubElement.setAttribute("name", trimNS(attrName));
								if (prefix != null)
									xsdSubElement.setAttribute("type", prefix + ":" + attrType);
								else
									xsdSubElement.setAttribute("type", attrType);
								if (isNullable.equals("Y"))
									xsdSubElement.setAttribute("nillable", "true");
                                if (isMandatory.equals("N"))
                                    xsdSubElement.setAttribute("minOccurs", "0");
							} else {
								xsdSubElement.setAttribute("name", trimNS(attrName));
								if (isNullable.equals("Y"))
									xsdSubElement.setAttribute("nillable", "true");
								if (isMandatory.equals("N"))
                                    xsdSubElement.setAttribute("minOccurs", "0");
								XMLElement simpleTypeElem = (XMLElement)doc.createElementNS("http://www.w3.org/2001/XMLSchema", "xsd:simpleType");
								xsdSubElement.appendChild(simpleTypeElem);
						
								XMLElement restrictionElem = (XMLElement)doc.createElementNS("http://www.w3.org/2001/XMLSchema", "xsd:restriction");
								if (prefix != null)
									restrictionElem.setAttribute("base", prefix + ":" + attrType);
								else	
									restrictionElem.setAttribute("base", attrType);
								simpleTypeElem.appendChild(restrictionElem);
						
								XMLElement maxLengthElem = (XMLElement)doc.createElementNS("http://www.w3.org/2001/XMLSchema", "xsd:maxLength");
								maxLengthElem.setAttribute("value", "" + dataLen);
								restrictionElem.appendChild(maxLengthElem);
							}
						}

						// Every branch above assigns xsdSubElement, so each attribute row adds
						// exactly one element.
						sequenceElem.appendChild(xsdSubElement);
					}
				}

				// type names discovered while processing are appended to the lists below,
				// so the loops run until no new type names turn up

                // while there are plain types still to be generated...
                while(plainTypeNames.size() != 0){
                    if(!isNotIn((String)plainTypeNames.elementAt(0), includedTypeNames)){    //if already added...
                        plainTypeNames.removeElementAt(0);
                        continue;
                    }
                    String typeNS1 = CacheManager.getNsUrlSegment((String)plainTypeNames.elementAt(0));
                    String nsPrefix1 = getNSAlias(CacheManager.getNsUrlSegment((String)plainTypeNames.elementAt(0)), nsAlias);
                    if(nsPrefix1 == null) {
                        nsPrefix1 = generateAlias(nsAlias);
                        nsAlias.put(nsPrefix1, CacheManager.getNsUrlSegment((String)plainTypeNames.elementAt(0)));
                    }
                    String typeName1 = cm.getNameSegment((String)plainTypeNames.elementAt(0));

				    // Types in the GML namespace are defined by GML itself. They are dropped
				    // without being recorded, so a later copy is checked and dropped again.
				    if (isNSGML((String)plainTypeNames.elementAt(0), cm)) { 
					   plainTypeNames.removeElementAt(0);
					   continue;
				    } else if (isCollectionType((String)plainTypeNames.elementAt(0), cm)) {
					   // generate complex type def with element with cardinality
					   // get list of included complex types
					   list = cm.getFeatureTypeComplexTags((String)plainTypeNames.elementAt(0));

					   // generate the complex type definition
					   XMLElement complexTypeDefElem = (XMLElement)doc.createElementNS("http://www.w3.org/2001/XMLSchema", "xsd:complexType");
					   complexTypeDefElem.setAttribute("name", typeName1);
					   elemLatest.appendChild(complexTypeDefElem);

					   // throw in a sequence tag
					   XMLElement sequenceElem1 = (XMLElement)doc.createElementNS("http://www.w3.org/2001/XMLSchema", "xsd:sequence");
					   complexTypeDefElem.appendChild(sequenceElem1);
					
					   // Only the first row describes a collection's element. A non-null but empty
					   // list throws at get(0) and ends generation through the outer handler.
					   if (list != null) {
							  // the collection's element is described by the first row

                              Hashtable hash = (Hashtable) list.get(0);

							  String attrName = (String)hash.get(CacheConstants.XML_TYPEATTRNAME);
                              String attrNameNS = (String)hash.get(CacheConstants.XML_TYPEATTRNAMENSURL);

                              String nsPrefix2 = getNSAlias((String)hash.get(CacheConstants.XML_TYPEATTRNAMENSURL), nsAlias);
                              if(nsPrefix2 == null) {
                                  nsPrefix2 = generateAlias(nsAlias);
                                  nsAlias.put(nsPrefix2, (String)hash.get(CacheConstants.XML_TYPEATTRNAMENSURL));
                              }

                              String attrType = (String)hash.get(CacheConstants.XML_TYPEATTRTYPE);
                              String attrTypeNS = (String)hash.get(CacheConstants.XML_TYPEATTRTYPENSURL);
                              String prefix2 = getNSAlias((String)hash.get(CacheConstants.XML_TYPEATTRTYPENSURL), nsAlias);
                              if (prefix2 == null) {
								prefix2 = generateAlias(nsAlias);
								nsAlias.put(prefix2,(String)hash.get(CacheConstants.XML_TYPEATTRTYPENSURL));
							  }
							
							  // we need DB_ATTRTYPE to figure out is XMLTYPE
							  // could be another complex type
							  String dbAttrType = (String)hash.get(CacheConstants.DB_ATTRTYPE);
                              String dbArrType = (String)hash.get(CacheConstants.DBARRTYPE);
							
									
							  // add included type names to process; updates list of type names to process
							  if(dbAttrType.toUpperCase().indexOf(".XMLTYPE")>-1
									  && isNotIn(attrTypeNS + CacheConstants.NS_SEP + attrType, includedTypeNames)) {
									xmlTypeNames.add(attrTypeNS + CacheConstants.NS_SEP + attrType);
							  } else if (isUserDefinedType(dbAttrType)
									  && isNotIn(attrTypeNS + CacheConstants.NS_SEP + attrType, includedTypeNames)) {
									plainTypeNames.add(attrTypeNS + CacheConstants.NS_SEP + attrType);
							  } 
							
							  // simple attr, or complex attr?

							  int dataLen = 0;
							  // ARRAYLENGTH must be present. Any value of 0 or more is written
							  // literally as maxOccurs, for example 10 gives maxOccurs="10", and
							  // -1 gives "unbounded".
							  int cardinality = ((Integer)hash.get(CacheConstants.ARRAYLENGTH)).intValue();
							  String isNullable = (String)hash.get(CacheConstants.ISNULLABLE);
							  // need to get at least data length here...
                              dataLen = ((Integer)hash.get(CacheConstants.DATALENGTH)).intValue();
                            
							  boolean has_size_restriction=false;
                              // Nested rows decide the size restriction through this helper, while
                              // top-level attributes use dataLen > 0 directly.
                              has_size_restriction = computeIsSizeRestrictionNeeded(dataLen);
							
							  ArrayList propRows=null;
							  // do we have sub-attributes?						
                              String tnsn = (String)plainTypeNames.elementAt(0) + CacheConstants.FIELD_SEP +
									   attrNameNS + CacheConstants.NS_SEP + attrName;
							  propRows = findComplexTypePropertyAttrs(tnsn, cm);

                              if (propRows != null && propRows.size() > 0) {
								XMLElement elemInSeq = (XMLElement) doc.createElementNS("http://www.w3.org/2001/XMLSchema", "xsd:element");
								sequenceElem1.appendChild(elemInSeq);
								// Nested element names use attrName as stored, without trimNS.
								elemInSeq.setAttribute("name", attrName);

								if (isNullable.equals("Y")) elemInSeq.setAttribute("nillable", "true");
								// do we have cardinality here?
								if (cardinality > -1)
									elemInSeq.setAttribute("maxOccurs", "" + cardinality);
								else
									elemInSeq.setAttribute("maxOccurs", "unbounded");
								
								XMLElement complexTypeElem = (XMLElement) doc.createElementNS("http://www.w3.org/2001/XMLSchema", "xsd:complexType");
								elemInSeq.appendChild(complexTypeElem);

								// throw in simpleContent element
								XMLElement simpleContentElem = (XMLElement) doc.createElementNS("http://www.w3.org/2001/XMLSchema", "xsd:simpleContent");
								complexTypeElem.appendChild(simpleContentElem);
													
								XMLElement extensionElem2 = (XMLElement) doc.createElementNS("http://www.w3.org/2001/XMLSchema", "xsd:extension");
								if (prefix2 != null) {
									extensionElem2.setAttribute("base", prefix2 + ":" + attrType);
								} else
									extensionElem2.setAttribute("base", attrType);
								simpleContentElem.appendChild(extensionElem2);							   							
							   
								// get at simple attributes
								generateComplexTypeTagAttributeInfo(typeNS1, typeName1, attrNameNS, attrName, extensionElem2, nsAlias, cm);
															
							  } else {
								XMLElement elemInSeq = (XMLElement) doc.createElementNS("http://www.w3.org/2001/XMLSchema", "xsd:element");
                                sequenceElem1.appendChild(elemInSeq);

								// generate according to: has_size_restriction
								if (! has_size_restriction) {
								   elemInSeq.setAttribute("name", attrName);
								   if (prefix2 != null)
									  elemInSeq.setAttribute("type", prefix2 + ":" + attrType);
								   else
									  elemInSeq.setAttribute("type", attrType);
				
								   if (isNullable.equals("Y"))
									  elemInSeq.setAttribute("nillable", "true");	

								   if (cardinality > -1)
									  elemInSeq.setAttribute("maxOccurs", "" + cardinality);
								   else
									  elemInSeq.setAttribute("maxOccurs", "unbounded");																										   
								} else {
								   elemInSeq.setAttribute("name", attrName);	
								   if (isNullable.equals("Y"))
									  elemInSeq.setAttribute("nillable", "true");							

								   XMLElement simpleTypeElem = (XMLElement) doc.createElementNS("http://www.w3.org/2001/XMLSchema", "xsd:simpleType");
								   elemInSeq.appendChild(simpleTypeElem);
				
								   XMLElement restrictionElem = (XMLElement) doc.createElementNS("http://www.w3.org/2001/XMLSchema", "xsd:restriction");
								   simpleTypeElem.appendChild(restrictionElem);		
								   if (prefix2 != null)
									  restrictionElem.setAttribute("base", prefix2 + ":" + attrType);
								   else
									  restrictionElem.setAttribute("base", attrType);	
				
								   XMLElement maxLengthElem = (XMLElement) doc.createElementNS("http://www.w3.org/2001/XMLSchema", "xsd:maxLength");
								   restrictionElem.appendChild(maxLengthElem);					    
								   maxLengthElem.setAttribute("value", "" + dataLen);	

								   if (cardinality > -1)
									  elemInSeq.setAttribute("maxOccurs", "" + cardinality);
								   else
									  elemInSeq.setAttribute("maxOccurs", "unbounded");									
								}
							  }
				     } // end of if there are rows...

					// The name is recorded trimmed, which is what isNotIn is checked against for
					// later entries.
					includedTypeNames.put(((String)plainTypeNames.elementAt(0)).trim(),"1");
				    plainTypeNames.removeElementAt(0);  // done with processing this plain type...
				    continue;									
				} else {
				   // generate complex type def; get list of included complex types
				   list = cm.getFeatureTypeComplexTags((String)plainTypeNames.elementAt(0));

				   // generate the complex type definition
				   XMLElement complexTypeDefElem = (XMLElement) doc.createElementNS("http://www.w3.org/2001/XMLSchema", "xsd:complexType");
				   complexTypeDefElem.setAttribute("name", typeName1);
				   elemLatest.appendChild(complexTypeDefElem);

				   // throw in a sequence tag
				   XMLElement sequenceElem1 = (XMLElement) doc.createElementNS("http://www.w3.org/2001/XMLSchema", "xsd:sequence");
				   complexTypeDefElem.appendChild(sequenceElem1);
									
				   // generate simple attrs of the xmltype
				   generateComplexTypeAttributeInfo(typeNS1, typeName1, complexTypeDefElem, nsAlias, cm);
									
				   if (list != null) {
						for (int i =0;i < list.size(); i++) {
							// generate a xsd element for each row

							Hashtable hash = (Hashtable) list.get(i);
							
							String attrName = (String)hash.get(CacheConstants.XML_TYPEATTRNAME);
							String attrNameNS = (String)hash.get(CacheConstants.XML_TYPEATTRNAMENSURL);

							String nsPrefix2 = getNSAlias((String)hash.get(CacheConstants.XML_TYPEATTRNAMENSURL), nsAlias);
							if(nsPrefix2 == null) {
							   nsPrefix2 = generateAlias(nsAlias);
							   nsAlias.put(nsPrefix2, (String)hash.get(CacheConstants.XML_TYPEATTRNAMENSURL));
						    }

							String attrType = (String)hash.get(CacheConstants.XML_TYPEATTRTYPE);
							String attrTypeNS = (String)hash.get(CacheConstants.XML_TYPEATTRTYPENSURL);
							String prefix2 = getNSAlias((String)hash.get(CacheConstants.XML_TYPEATTRTYPENSURL), nsAlias);
							if (prefix2 == null) {
							   prefix2 = generateAlias(nsAlias);
							   nsAlias.put(prefix2,(String)hash.get(CacheConstants.XML_TYPEATTRTYPENSURL));
						    }
							
							// we need DB_ATTRTYPE to figure out is XMLTYPE
							// could be another complex type
							String dbAttrType = (String)hash.get(CacheConstants.DB_ATTRTYPE);
						
								
							// add included type names to process; updates list of type names to process
							if(dbAttrType.toUpperCase().indexOf(".XMLTYPE")>-1
									&& isNotIn(attrTypeNS + CacheConstants.NS_SEP + attrType, includedTypeNames)) {
							      xmlTypeNames.add(attrTypeNS + CacheConstants.NS_SEP + attrType);
							} else if (isUserDefinedType(dbAttrType)
									&& isNotIn(attrTypeNS + CacheConstants.NS_SEP + attrType, includedTypeNames)) {
							      plainTypeNames.add(attrTypeNS + CacheConstants.NS_SEP + attrType);
							} 
					
							// simple attr, or complex attr?

							int dataLen = 0;
							
							// need to get at least data length here...
							dataLen = ((Integer)hash.get(CacheConstants.DATALENGTH)).intValue();
							print(" CacheConstants.DATALENGTH  : " + dataLen);
							String isNullable = (String)hash.get(CacheConstants.ISNULLABLE);
							boolean has_size_restriction=false;
							has_size_restriction = computeIsSizeRestrictionNeeded(dataLen);
							
							// do we have sub-attributes?						
							ArrayList propRows = null;
							
							String tnsn = (String)plainTypeNames.elementAt(0) + CacheConstants.FIELD_SEP +
										  attrNameNS + CacheConstants.NS_SEP + attrName;
							propRows = findComplexTypePropertyAttrs(tnsn, cm);
							
                            if (propRows != null && propRows.size() > 0) {
							   XMLElement elemInSeq = (XMLElement) doc.createElementNS("http://www.w3.org/2001/XMLSchema", "xsd:element");
								sequenceElem1.appendChild(elemInSeq);
								elemInSeq.setAttribute("name", attrName);
								
								// Non-collection rows get no maxOccurs, so each element occurs at
								// most once.
								if (isNullable.equals("Y")) elemInSeq.setAttribute("nillable", "true");

								XMLElement complexTypeElem = (XMLElement) doc.createElementNS("http://www.w3.org/2001/XMLSchema", "xsd:complexType");
								elemInSeq.appendChild(complexTypeElem);

								// throw in simpleContent element
								XMLElement simpleContentElem = (XMLElement) doc.createElementNS("http://www.w3.org/2001/XMLSchema", "xsd:simpleContent");
								complexTypeElem.appendChild(simpleContentElem);
													
								XMLElement extensionElem2 = (XMLElement) doc.createElementNS("http://www.w3.org/2001/XMLSchema", "xsd:extension");

								if (prefix2 != null) {
									extensionElem2.setAttribute("base", prefix2 + ":" + attrType);
								} else
									extensionElem2.setAttribute("base", attrType);
								simpleContentElem.appendChild(extensionElem2);

								generateComplexTypeTagAttributeInfo(typeNS1, typeName1, attrNameNS, attrName, extensionElem2, nsAlias, cm);
							   
                            } else {
								XMLElement elemInSeq = (XMLElement) doc.createElementNS("http://www.w3.org/2001/XMLSchema", "xsd:element");
                                sequenceElem1.appendChild(elemInSeq);
                                if (! has_size_restriction) {
                                    elemInSeq.setAttribute("name", attrName);
								    if (prefix2 != null)
									    elemInSeq.setAttribute("type", prefix2 + ":" + attrType);
								    else
									    elemInSeq.setAttribute("type", attrType);
								
							        if (isNullable.equals("Y"))
									    elemInSeq.setAttribute("nillable", "true");																										   
                                } else {
                                    elemInSeq.setAttribute("name", attrName);	
                                    if (isNullable.equals("Y"))
                                        elemInSeq.setAttribute("nillable", "true");							

                                    XMLElement simpleTypeElem = (XMLElement) doc.createElementNS("http://www.w3.org/2001/XMLSchema", "xsd:simpleType");
                                    elemInSeq.appendChild(simpleTypeElem);				
                                    XMLElement restrictionElem = (XMLElement) doc.createElementNS("http://www.w3.org/2001/XMLSchema", "xsd:restriction");
                                    simpleTypeElem.appendChild(restrictionElem);
                                    if (prefix2 != null)
                                        restrictionElem.setAttribute("base", prefix2 + ":" + attrType);
                                    else
                                        restrictionElem.setAttribute("base", attrType);	
				
                                    XMLElement maxLengthElem = (XMLElement) doc.createElementNS("http://www.w3.org/2001/XMLSchema", "xsd:maxLength");
                                    restrictionElem.appendChild(maxLengthElem);					    
                                    maxLengthElem.setAttribute("value", "" + dataLen);									
                                }
                            }
						}
				}

				includedTypeNames.put(((String)plainTypeNames.elementAt(0)).trim(),"1");
				plainTypeNames.removeElementAt(0);  // done with processing this plain type...
				continue;}
								
                } // end of while

				// each XMLType wrapper type gets an xsd:include whose schemaLocation
				// points back at the describe feature URL with its wrapper id
				while (xmlTypeNames.size() != 0) {
					String one = (String) xmlTypeNames.elementAt(0);
                    String typeNS2 = CacheManager.getNsUrlSegment((String)xmlTypeNames.elementAt(0));
					// XMLType names already included, or queued twice, are dropped without a
					// second xsd:include.
					if(!isNotIn(one, includedTypeNames)) {
						xmlTypeNames.removeElementAt(0);
						continue;
					}

					// source XML document info used in the schemaLocation
					String queryParams = getSrcXMLDocInfo(conn, featureTypeId, one, cm);

					XMLElement includeElem = (XMLElement) doc.createElementNS("http://www.w3.org/2001/XMLSchema", "xsd:include");
					includeElem.setAttribute("namespace", typeNS2);
					String schemaLoc;
					// The schemaLocation is describeFeatureURL, then "?xmlTypeWrapperId=", then
					// the source document info, joined as plain strings.
					schemaLoc = describeFeatureURL+"?xmlTypeWrapperId="+ queryParams;
					
					includeElem.setAttribute("schemaLocation", schemaLoc);
					rootElt.appendChild(includeElem);

					includedTypeNames.put(((String)xmlTypeNames.elementAt(0)).trim(),"1");
					xmlTypeNames.removeElementAt(0);
				}

                // This must run after every alias has been registered, since each step above may
                // add namespaces that the root must declare.
                setRootAttrs(rootElt, nsAlias);
				// The root is attached last, so a failure anywhere above leaves the document
				// without a root element.
				doc.appendChild(rootElt);

			
			}
			catch(Exception e) {
				if(debug) e.printStackTrace(System.out);
				logger.fatal(e);
			}

			return doc;
		}
		
	


  /**
   * False when the name has no namespace segment; true only on an exact match with the GML URL.
   */
  static boolean isNSGML(String nsSysName, CacheManager cm) {
    String nsUrl = CacheManager.getNsUrlSegment(nsSysName);
    if (nsUrl == null)
      return false;

    if (nsUrl.equals(CacheConstants.GML_URL))
      return true;
    else
      return false;
  }

  static void generateFeatureTypeAttributeInfo(String dbNs, String typeName, 
                                               XMLElement complexTypeNode, 
                                               Hashtable nsAliasToUrl, 
                                               CacheManager cm) {

    XMLDocument doc = (XMLDocument)complexTypeNode.getOwnerDocument();

    ArrayList attrInfo = 
      (ArrayList)cm.getFeatureTypeAttrs().get(dbNs + CacheConstants.NS_SEP + typeName);

    if (attrInfo != null)
      for (int i = 0; i < attrInfo.size(); ++i) {

        Hashtable typeInfo = (Hashtable)attrInfo.get(i);

        String attrName = (String)typeInfo.get(CacheConstants.ATTRNAME);

        String attrType = (String)typeInfo.get(CacheConstants.ATTRTYPE);

        String typeNS = (String)typeInfo.get(CacheConstants.ATTRTYPENSURL);

        String nsPrefix = getNSAlias(typeNS, nsAliasToUrl);

        // A new prefix is recorded in nsAliasToUrl so that setRootAttrs can later declare it on
        // the schema root; this must run before that call.
        if (nsPrefix == null) {
          nsPrefix = generateAlias(nsAliasToUrl);
          nsAliasToUrl.put(nsPrefix, (String)typeInfo.get(CacheConstants.ATTRTYPENSURL));
        }

        XMLElement attrNode = 
          (XMLElement)doc.createElementNS("http://www.w3.org/2001/XMLSchema", "xsd:attribute");
        attrNode.setAttribute("name", attrName);

        if (nsPrefix != null)
          attrNode.setAttribute("type", nsPrefix + ":" + attrType);
        else
          attrNode.setAttribute("type", attrType);

        complexTypeNode.appendChild(attrNode);
      }

    // The optional fid attribute is appended after all regular attributes, and only for non
    // document based types with a compound key.
    if (hasCompoundKey(dbNs + CacheConstants.NS_SEP + typeName, cm))
      if (!cm.isDocBasedFeatureType(dbNs + CacheConstants.NS_SEP + typeName)) {
        XMLElement attrNode = 
          (XMLElement)doc.createElementNS("http://www.w3.org/2001/XMLSchema", "xsd:attribute");
        attrNode.setAttribute("name", "fid");
        attrNode.setAttribute("type", "xsd:string");
        attrNode.setAttribute("use", "optional");
        complexTypeNode.appendChild(attrNode);

      }
  }

  static void generateFeatureTypeTagAttributeInfo(String dbNs, String typeName, 
                                                  String complexTypeDbNs, 
                                                  String complexTypeTagName, 
                                                  XMLElement complexTypeTagNode, 
                                                  Hashtable nsAliasToUrl, 
                                                  CacheManager cm) {

    XMLDocument doc = (XMLDocument)complexTypeTagNode.getOwnerDocument();

    // Key is dbNs NS_SEP typeName FIELD_SEP propertyDbNs NS_SEP propertyName, so attributes are
    // looked up per property of one feature type.
    ArrayList attrInfo = 
      (ArrayList)cm.getFeatureTypeTagAttrs().get(dbNs + CacheConstants.NS_SEP + 
                                                 typeName + 
                                                 CacheConstants.FIELD_SEP + 
                                                 complexTypeDbNs + 
                                                 CacheConstants.NS_SEP + 
                                                 complexTypeTagName);

    if (attrInfo != null) {
      for (int i = 0; i < attrInfo.size(); ++i) {

        Hashtable typeInfo = (Hashtable)attrInfo.get(i);

        String attrName = (String)typeInfo.get(CacheConstants.ATTRNAME);

        String attrType = (String)typeInfo.get(CacheConstants.ATTRTYPE);

        String typeNS = (String)typeInfo.get(CacheConstants.ATTRTYPENSURL);

        String nsPrefix = getNSAlias(typeNS, nsAliasToUrl);

        if (nsPrefix == null) {
          nsPrefix = generateAlias(nsAliasToUrl);
          nsAliasToUrl.put(nsPrefix, (String)typeInfo.get(CacheConstants.ATTRTYPENSURL));
        }

        XMLElement attrNode = 
          (XMLElement)doc.createElementNS("http://www.w3.org/2001/XMLSchema", "xsd:attribute");
        attrNode.setAttribute("name", attrName);

        if (nsPrefix != null)
          attrNode.setAttribute("type", nsPrefix + ":" + attrType);
        else
          attrNode.setAttribute("type", attrType);

        complexTypeTagNode.appendChild(attrNode);
      }
    }
  }

  static void generateComplexTypeAttributeInfo(String complexTypeDbNs, 
                                               String complexTypeTagName, 
                                               XMLElement complexTypeNode, 
                                               Hashtable nsAliasToUrl, 
                                               CacheManager cm) {

    XMLDocument doc = (XMLDocument)complexTypeNode.getOwnerDocument();

    // The key ends with FIELD_SEP and no feature type part, so these attributes belong to the
    // complex type itself, shared by every feature type that uses it.
    ArrayList attrInfo = 
      (ArrayList)cm.getFeatureTypeComplexTagAttrs().get(complexTypeDbNs + CacheConstants.NS_SEP + 
                                                        complexTypeTagName + 
                                                        CacheConstants.FIELD_SEP);

    if (attrInfo != null) {
      for (int i = 0; i < attrInfo.size(); ++i) {

        Hashtable typeInfo = (Hashtable)attrInfo.get(i);

        // Complex type entries use the XML_TYPE keys rather than the plain attribute keys.
        String attrName = (String)typeInfo.get(CacheConstants.XML_TYPEATTRNAME);

        String attrType = (String)typeInfo.get(CacheConstants.XML_TYPEATTRTYPE);

        String typeNS = (String)typeInfo.get(CacheConstants.XML_TYPEATTRTYPENSURL);

        String nsPrefix = getNSAlias(typeNS, nsAliasToUrl);

        if (nsPrefix == null) {
          nsPrefix = generateAlias(nsAliasToUrl);
          nsAliasToUrl.put(nsPrefix, (String)typeInfo.get(CacheConstants.ATTRTYPENSURL));
        }

        XMLElement attrNode = 
          (XMLElement)doc.createElementNS("http://www.w3.org/2001/XMLSchema", "xsd:attribute");
        attrNode.setAttribute("name", attrName);

        if (nsPrefix != null)
          attrNode.setAttribute("type", nsPrefix + ":" + attrType);
        else
          attrNode.setAttribute("type", attrType);

        complexTypeNode.appendChild(attrNode);

      }
    }
  }

  static void generateComplexTypeTagAttributeInfo(String dbNs, String typeName, 
                                                  String complexTypeDbNs, 
                                                  String complexTypeTagName, 
                                                  XMLElement complexTypeTagNode, 
                                                  Hashtable nsAliasToUrl, 
                                                  CacheManager cm) {

    XMLDocument doc = (XMLDocument)complexTypeTagNode.getOwnerDocument();

    // Same key layout as feature type tag attributes, but read from the complex tag attribute
    // table.
    ArrayList attrInfo = 
      (ArrayList)cm.getFeatureTypeComplexTagAttrs().get(dbNs + CacheConstants.NS_SEP + 
                                                        typeName + 
                                                        CacheConstants.FIELD_SEP + 
                                                        complexTypeDbNs + 
                                                        CacheConstants.NS_SEP + 
                                                        complexTypeTagName);

    if (attrInfo != null) {
      for (int i = 0; i < attrInfo.size(); ++i) {

        Hashtable typeInfo = (Hashtable)attrInfo.get(i);

        String attrName = (String)typeInfo.get(CacheConstants.XML_TYPEATTRNAME);

        String attrType = (String)typeInfo.get(CacheConstants.XML_TYPEATTRTYPE);

        String typeNS = (String)typeInfo.get(CacheConstants.XML_TYPEATTRTYPENSURL);

        String nsPrefix = getNSAlias(typeNS, nsAliasToUrl);

        if (nsPrefix == null) {
          nsPrefix = generateAlias(nsAliasToUrl);
          nsAliasToUrl.put(nsPrefix, (String)typeInfo.get(CacheConstants.ATTRTYPENSURL));
        }

        XMLElement attrNode = 
          (XMLElement)doc.createElementNS("http://www.w3.org/2001/XMLSchema", "xsd:attribute");
        attrNode.setAttribute("name", attrName);

        if (nsPrefix != null)
          attrNode.setAttribute("type", nsPrefix + ":" + attrType);
        else
          attrNode.setAttribute("type", attrType);

        complexTypeTagNode.appendChild(attrNode);
      }
    }
  }

  static boolean isCollectionType(String typeName, CacheManager cm) {
    ArrayList complexTypeInfo = cm.getFeatureTypeComplexTags(typeName);
    if (complexTypeInfo != null && complexTypeInfo.size() > 0) {
      // Only the first entry's flag is checked, and only the exact value "Y" marks a collection.
      String isArrayType = (String)((Hashtable)complexTypeInfo.get(0)).get(CacheConstants.ISARRAYTYPE);
      if (isArrayType != null && isArrayType.equals("Y"))
        return true;
    }
    return false;

  }

  /**
   * With three entries already in the map the new alias is "ns3". Callers put the result into the
   * same map, so the next call yields "ns4".
   */
  static String generateAlias(Hashtable nsAliasToUrl) {
    // nsAliasToUrl might contain non-ns<number> aliases
    // like gmlns, netns etc. what should we do? 
    // for now just assume it cannot happen

    int nums = nsAliasToUrl.size();
    return "ns" + nums;
  }

  static ArrayList findPropertyAttrs(String dbNs, String typeName, 
                                     String propertyDbNs, String propertyName, 
                                     CacheManager cm) {

    ArrayList propertyAttrs = 
      (ArrayList)cm.getFeatureTypeTagAttrs().get(dbNs + CacheConstants.NS_SEP + 
                                                 typeName + 
                                                 CacheConstants.FIELD_SEP + 
                                                 propertyDbNs + 
                                                 CacheConstants.NS_SEP + 
                                                 propertyName);

    // A missing or empty list yields null, not an empty list, so callers must test for null.
    if (propertyAttrs == null || propertyAttrs.size() == 0)
      return null;

    ArrayList sortedAttrs = sortAttrList(propertyAttrs);

    ArrayList retVal = new ArrayList();

    for (int i = 0; i < sortedAttrs.size(); ++i) {

      Hashtable attrInfo = (Hashtable)sortedAttrs.get(i);

      String attrName = (String)attrInfo.get(CacheConstants.ATTRNAME);

      String columnName = (String)attrInfo.get(CacheConstants.COLUMNNAME);

      // Each entry is a pair of attribute name and column name, in the order given by
      // sortAttrList.
      String[] attrColumnName = { attrName, columnName };

      retVal.add(attrColumnName);
    }

    return retVal;
  }

  static ArrayList findComplexTypePropertyAttrs(String dbNs, CacheManager cm) {

    // Here dbNs is used as the whole lookup key.
    ArrayList complexTypeAttrs = (ArrayList)cm.getFeatureTypeComplexTagAttrs().get(dbNs);

    if (complexTypeAttrs == null || complexTypeAttrs.size() == 0)
      return null;

    ArrayList sortedAttrs = sortAttrList(complexTypeAttrs);

    ArrayList retVal = new ArrayList();

    for (int i = 0; i < sortedAttrs.size(); ++i) {

      Hashtable attrInfo = (Hashtable)sortedAttrs.get(i);

      String attrName = (String)attrInfo.get(CacheConstants.XML_TYPEATTRNAME);

      // The column comes from the database attribute name of the complex type entry.
      String columnName = (String)attrInfo.get(CacheConstants.DB_ATTRNAME);

      String[] attrColumnName = { attrName, columnName };

      retVal.add(attrColumnName);
    }

    return retVal;
  }

  // ** describeFeature helpers

  static XMLElement generateDescribeFeatureRoot(XMLDocument doc, String attrTargetNS, 
                                                boolean isGML3) {
    // The schema node is returned detached; the caller must append it to the document.
    XMLElement schemaNode = 
      (XMLElement)doc.createElementNS("http://www.w3.org/2001/XMLSchema", "xsd:schema");

    schemaNode.setAttribute("targetNamespace", attrTargetNS);
    schemaNode.setAttribute("elementFormDefault", "qualified");
    schemaNode.setAttribute("version", "1.0.0");

    XMLElement importNode = 
      (XMLElement)doc.createElementNS("http://www.w3.org/2001/XMLSchema", "xsd:import");
    importNode.setAttribute("namespace", "http://www.opengis.net/gml");
    // GML3 requests import feature.xsd from the GML3 directory, others from the older schema
    // directory.
    if (isGML3)
      importNode.setAttribute("schemaLocation", WFSConstants.GML3_DIR + "feature.xsd");
    else
      importNode.setAttribute("schemaLocation", WFSConstants.XSD_DIR + "feature.xsd");

    schemaNode.appendChild(importNode);

    return schemaNode;

  }

  static void setRootAttrs(XMLElement rootNode, Hashtable nsAliasToUrl) {

    // Hashtable enumeration order is unspecified, so the order of declarations on the root can
    // differ between runs.
    Enumeration keyEnum = nsAliasToUrl.keys();

    while (keyEnum.hasMoreElements()) {
      String nsAlias = (String)keyEnum.nextElement();
      String nsUrl = (String)nsAliasToUrl.get(nsAlias);
      print("nsAlias : " + nsAlias);
      print("nsUrl: " + nsUrl);
      // The schemaLocation entry becomes an xsi attribute instead of a namespace declaration.
      if (nsAlias.equals(WFSConstants.SCHEMALOCATION)) {
        rootNode.setAttributeNS("http://www.w3.org/2001/XMLSchema-instance", 
                                CacheConstants.XSI + nsAlias, nsUrl);
      } else {
        // no prefix declaration for the default namespace or the XML Schema namespace
        if (!nsAlias.equals("xmlns") && !nsUrl.equals("http://www.w3.org/2001/XMLSchema"))
          rootNode.setAttributeNS("http://www.w3.org/2000/xmlns/", 
                                  CacheConstants.XMLNS + nsAlias, nsUrl);
      }
    }

  }

  public static XMLElement processWFS(Element elem, Connection cn, 
                                      Connection cacheRefreshCn, 
                                      CacheManager cm, WFSCacheSyncThread cl) {

    Thread th = null;
    boolean startLoader = false;

    try {

      print("Inside processWFS ");
      // Load cache

      cm.writerMDLock();
      try {
        if (!cm.IsCacheLoaded()) {
          cm.loadWFSMetaData(cacheRefreshCn, false);

          ArrayList featureTypeList = WSProperties.getCachedFeatureTypes();
          if (featureTypeList != null) {

            for (int i = 0; i < featureTypeList.size(); ++i) {
              // The data lock for a type must be initialised before the first writerDataLock on
              // that key.
              cm.initDataLocks(((String[])featureTypeList.get(i))[0] + 
                               CacheConstants.NS_SEP + 
                               ((String[])featureTypeList.get(i))[1]);
              cm.writerDataLock(((String[])featureTypeList.get(i))[0] + 
                                CacheConstants.NS_SEP + 
                                ((String[])featureTypeList.get(i))[1]);
              try {

                cm.loadTable(((String[])featureTypeList.get(i))[0], 
                             ((String[])featureTypeList.get(i))[1], cacheRefreshCn);
              } 

              finally {
                cm.writerDataUnLock(((String[])featureTypeList.get(i))[0] + 
                                    CacheConstants.NS_SEP + 
                                    ((String[])featureTypeList.get(i))[1]);
              }
            }
            // The cache is marked loaded only when a cached feature type list exists; otherwise
            // the metadata load runs again on the next request.
            cm.setCacheLoaded(true);

            startLoader = true;
          }
        }
      } 

      finally {
        cm.writerMDUnLock();
      }


      print("After Cache Load ");
      // startLoader is set only on the call that loaded the cache, and under the writer lock, so
      // the sync thread is started at most once from here.
      if (startLoader && cm.IsCacheLoaded()) {
        print("Starting Cache Loader Thread ");

        th = cl;
        th.start();
      }
      print("Before Processing Request ");

      XMLElement ret = 
        processWFSRequest((XMLElement)elem, cn, cacheRefreshCn, cm, 
                          "http://wfs-host.example:8888", "/wfsservlet", 
                          "/SpatialWS051103-context-root/SpatialWS051103SoapHttpPort");

      print("Done Processing Request ");
      return ret;
    } 

    catch (ClassCastException cce) {
      if (debug)
        cce.printStackTrace(System.out);
      return null;
    } 
    catch (Exception e) {
      if (debug)
        e.printStackTrace(System.out);
      return null;
    } 
  }

  public static boolean doesHaveNecessaryPrivilege(WFSRequest request, 
                                                   Connection cn) throws WFSException {

    CacheManager cm = request.getCacheManager();
    try {


      ArrayList featureList = new ArrayList();

      // Request codes 1 and 2 both carry GetFeatureRequest queries; 5 checks lock targets; 6 needs
      // no check; any other code is refused.
      if (request.getType() == 1) {

        ArrayList queries = ((GetFeatureRequest)request.getRequest()).getQueries();

        for (int i = 0; i < queries.size(); ++i)
          featureList.add(((Query)queries.get(i)).getTypeName());

        return checkReadPrivileges(cm, featureList, cn);

      } else if (request.getType() == 3) {

        PreparedStatement pstmt = null;
        ResultSet rs = null;

        try {

          pstmt = cn.prepareStatement("select count(*)  " + 
                                      "from mdsys.WFS_CapabilitiesInfo$");

          logger.finest("DB Command : " + "select count(*)  " + 
                        "from mdsys.WFS_CapabilitiesInfo$");

          rs = pstmt.executeQuery();

          // An aggregate count without grouping always returns one row, so this branch succeeds
          // whenever the query itself can be run.
          if (rs.next() == false) {
            return false;
          } else {

            rs.close();
            pstmt.close();

            return true;
          }
        } finally {
          if (rs != null)
            rs.close();
          if (pstmt != null)
            pstmt.close();
        }
      } else if (request.getType() == 4)

        return checkReadPrivileges(cm, 
                                   ((DescribeFeatureRequest)request.getRequest()).getTypeNames(), 
                                   cn);

      else if (request.getType() == 2) {

        ArrayList queries = ((GetFeatureRequest)request.getRequest()).getQueries();

        for (int i = 0; i < queries.size(); ++i)
          featureList.add(((Query)queries.get(i)).getTypeName());

        return checkReadPrivileges(cm, featureList, cn);

      } else if (request.getType() == 5) {

        ArrayList locks = ((LockFeatureRequest)request.getRequest()).getLocks();

        for (int i = 0; i < locks.size(); ++i)
          featureList.add(((Lock)locks.get(i)).getTypeName());

        return checkReadPrivileges(cm, featureList, cn);
      } else if (request.getType() == 6) {

        return true;

      } else

        return false;

    } 

    catch (SQLException sqle) {
      if (debug)
        sqle.printStackTrace(System.out);
      throwWFSException(request, "WFS-1031", sqle);
    }

    // Reached only if throwWFSException returns normally.
    return false;
  }

  static boolean checkTransactionPrivileges(CacheManager cm, ArrayList typeNameList, 
                                            Connection cn) throws SQLException {

    for (int i = 0; i < typeNameList.size(); i++) {

      String typeNameNS = CacheManager.getNsUrlSegment((String)typeNameList.get(i));

      print("typeNameNS : " + typeNameNS);

      String typeName = cm.getNameSegment((String)typeNameList.get(i));

      print("typeName : " + typeName);

      PreparedStatement pstmt1 = null;

      ResultSet rs1 = null;

      try {
        pstmt1 = cn.prepareStatement("select dataPointer " + 
                                     "from mdsys.WFS_FeatureType$ " + 
                                     "where featureTypeName = ? and namespaceUrl = ?");

        pstmt1.setString(1, typeName);
        pstmt1.setString(2, typeNameNS);

        logger.finest("DB Command : " + 
                      "select dataPointer " + 
                      "from mdsys.WFS_FeatureType$ " + 
                      "where featureTypeName = ? and namespaceUrl = ?");

        logger.finest("Parameter 1: " + typeName);
        logger.finest("Parameter 2: " + typeNameNS);

        rs1 = pstmt1.executeQuery();

        if (rs1.next() == false) {
          print(" NOT FOUND");
          // Every listed type must be registered and writable; the first failure ends the check.
          return false;
        }

        print("FOUND");

        // data pointer has the form owner.table
        String qualifiedTableName = rs1.getString(1);

        // The data pointer must contain a dot; with none, substring(0, -1) throws
        // StringIndexOutOfBoundsException. For "OWNER1.TABLE1" this gives owner "OWNER1" and table
        // "TABLE1".
        String tableOwner = qualifiedTableName.substring(0, 
                                                         qualifiedTableName.indexOf("."));
        String tableName = 
          qualifiedTableName.substring(qualifiedTableName.indexOf(".") + 
                                       1);

        // The first statement is closed before the handle is reused; the finally block then closes
        // the second one, and closing an already closed JDBC object has no effect.
        rs1.close();
        pstmt1.close();

        pstmt1 = cn.prepareStatement("select privilege " + 
                                     "from all_tab_privs " + 
                                     "where TABLE_SCHEMA = ? and TABLE_NAME = ?");
        pstmt1.setString(1, tableOwner);
        pstmt1.setString(2, tableName);

        logger.finest("DB Command : " + "select privilege from all_tab_privs " + 
                      "where TABLE_SCHEMA = ? and TABLE_NAME = ?");

        logger.finest("Parameter 1: " + tableOwner);

        logger.finest("Parameter 2: " + tableName);

        rs1 = pstmt1.executeQuery();

        boolean insert = false, update = false, delete = false;

        while (rs1.next()) {
          if (rs1.getString(1).equals("INSERT"))
            insert = true;
          if (rs1.getString(1).equals("UPDATE"))
            update = true;
          if (rs1.getString(1).equals("DELETE"))
            delete = true;
        }

        // any one of the write privileges is enough
        if (insert == false && update == false && delete == false)
          return false;
      } finally {
        if (rs1 != null)
          rs1.close();
        if (pstmt1 != null)
          pstmt1.close();
      }
    }

    return true;
  }


  static boolean checkReadPrivileges(CacheManager cm, ArrayList typeNameList, 
                                     Connection cn) throws SQLException {

    // No type names means nothing to check, so the request is allowed.
    if (typeNameList == null || typeNameList.size() == 0)
      return true;

    for (int i = 0; i < typeNameList.size(); ++i) {

      String typeNameNS = 
        CacheManager.getNsUrlSegment((String)typeNameList.get(i));

      print("typeNameNS : " + typeNameNS);

      String typeName = 
        cm.getNameSegment((String)typeNameList.get(i));

      print("typeName : " + typeName);

      PreparedStatement pstmt1 = null;

      ResultSet rs1 = null;

      try {

        // A missing namespace or the WFSConstants.NULL marker matches rows stored with the literal
        // text 'null', and then only the name parameter is bound.
        if (typeNameNS != null && !typeNameNS.equals(WFSConstants.NULL)) {
          pstmt1 = cn.prepareStatement("select 1 " + 
                                       "from mdsys.WFS_FeatureType$ " + 
                                       "where featureTypeName = ? and namespaceUrl = ?");

          logger.finest("DB Command : " + "select 1 " + 
                        "from mdsys.WFS_FeatureType$ " + 
                        "where featureTypeName = ? and namespaceUrl = ?");
          logger.finest("Parameter 1: " + typeName);
          logger.finest("Parameter 2: " + typeNameNS);
        } else {
          pstmt1 = cn.prepareStatement("select 1 " + 
                                       "from mdsys.WFS_FeatureType$ " + 
                                       "where featureTypeName = ? and namespaceUrl = 'null'");

          logger.finest("DB Command : " + "select 1 " + 
                        "from mdsys.WFS_FeatureType$ " + 
                        "where featureTypeName = ? and namespaceUrl = 'null'");

        }

        pstmt1.setString(1, typeName);
        if (typeNameNS != null && !typeNameNS.equals(WFSConstants.NULL))
          pstmt1.setString(2, typeNameNS);
        rs1 = pstmt1.executeQuery();

        // This confirms only that the type is registered; table privileges are not consulted here.
        if (rs1.next() == false) {
          print(" NOT FOUND");
          return false;
        }

        print("FOUND");

      } finally {
        if (rs1 != null)
          rs1.close();
        if (pstmt1 != null)
          pstmt1.close();
      }
    }

    return true;
  }

  // ------------------------------------------------------------------------
  // extract namespaces from xml.
  // ------------------------------------------------------------------------
  public static void extractNS(Node node, Hashtable ht, 
                               WFSRequest request) throws WFSException {

    try {
      // get attributes of current node
      NamedNodeMap attrs = node.getAttributes();
      for (int j = 0; j < attrs.getLength(); j++) {
        Node attrNode = attrs.item(j);

        print("attrNode Name : " + attrNode.getNodeName());
        print("attrNode Value : " + attrNode.getNodeValue());

        if (attrNode.getNodeName().trim().startsWith("xmlns:")) {
          // Keys are fresh Object arrays, which hash and compare by identity, so every declaration
          // becomes its own entry and a lookup with an equal array never matches; readers must
          // enumerate the table. Both prefixed and default declarations are stored under the
          // declaring node.
          ht.put(new Object[] { node, 
                 WFSProcessor.getPathQualifiedName(node, attrNode) }, 
                 attrNode.getNodeValue());

        } else if (attrNode.getNodeName().equals("xmlns")) {
          ht.put(new Object[] { node, 
                 WFSProcessor.getPathQualifiedName(node, attrNode) }, 
                 attrNode.getNodeValue());
        }
      }

      // get child nodes recursively
      for (Node child = node.getFirstChild(); child != null; 
           child = child.getNextSibling()) {
        if (child instanceof Element) {
          // Only element children are visited, so declarations are gathered from the whole element
          // subtree while text and comment nodes are skipped.
          extractNS(child, ht, request);
        }
      }
    }

    catch (Exception e) {
      if (debug)
        e.printStackTrace(System.out);
      // Any failure while walking the tree, including a node without an attribute map, is reported
      // as WFS-1036.
      throwWFSException(request, "WFS-1036", e);
    }
  }

  // ------------------------------------------------------------------------
  // Return the qualified name of the provided node, at level 1
  // ------------------------------------------------------------------------
  public static String getPathQualifiedName(Node ns, Node node) {
    // Level 1 is the starting depth for the path qualified name.
    return getPathQualifiedName(ns, node, 1);
  }


    /**
     * Builds the root-first path of the ancestors up to and including parent. Each step is
     * namespace URI, NS_SEP and local name, and steps are joined by PATH_SEP. With isAttr 1 it
     * appends ATTR_SEP and child's node name; otherwise child is not used. A node without a
     * namespace contributes the text "null".
     */
    public static String getPathQualifiedName(Node parent, Node child,
                                              int isAttr) {
        if (parent == null)
            return "";

        if (parent instanceof Document)
            return "";

        // Ancestors are always resolved with isAttr 0, so ATTR_SEP appears at most once, at the
        // end.
        if (isAttr == 1) {
            String cPath = getPathQualifiedName(parent.getParentNode(), child,
                                                0);
            if (cPath != null && (!cPath.equals(""))) {
                return cPath + CacheConstants.PATH_SEP +
                       parent.getNamespaceURI() + CacheConstants.NS_SEP +
                       parent.getLocalName() + CacheConstants.ATTR_SEP +
                       child.getNodeName();
            } else {
                return parent.getNamespaceURI() + CacheConstants.NS_SEP +
                       parent.getLocalName() + CacheConstants.ATTR_SEP +
                       child.getNodeName();
            }

        } else {
            String cPath = getPathQualifiedName(parent.getParentNode(), child,
                                                0);
            if (cPath != null && (!cPath.equals(""))) {
                return cPath + CacheConstants.PATH_SEP +
                       parent.getNamespaceURI() + CacheConstants.NS_SEP +
                       parent.getLocalName();
            } else {
                return parent.getNamespaceURI() + CacheConstants.NS_SEP +
                       parent.getLocalName();
            }
        }
    }

    // resolve the attribute name bound to a namespace value, using the longest matching path
    public static String resolveNSContentValue(Hashtable ht,
                                               Node currentNode,
                                               String attrVal) {
        // Keys are Object[]{Node, view expression} and values are strings. Arrays hash by
        // identity, so ht.get(item) finds the entry only because item is the enumerated key
        // itself. Hashtable holds no null values, so itemVal is never null.
        Enumeration enu = ht.keys();
        String viewExpr = null;
        String attrName = "";
        while (enu.hasMoreElements()) {
            Object[] item = (Object[])enu.nextElement();
            Node node = (Node)item[0];
            String itemViewExpr = (String)item[1];
            String itemVal = (String)ht.get(item);
            String itemAttrName = getAttrName(itemViewExpr);
            if (itemAttrName != null && itemVal.equals(attrVal)) {
                if (subsetPrefix(itemViewExpr, node, currentNode)) {
                    // Only a strictly longer expression replaces the best so far. Among equal
                    // lengths the first one enumerated wins, and Hashtable enumeration order is
                    // unspecified.
                    if (longerPath(itemViewExpr, viewExpr)) {
                        viewExpr = itemViewExpr;
                        attrName = getAttrName(viewExpr);
                    }
                }
            }
        }
        if (viewExpr != null)
          return attrName;
        else
          return null;
    }

    /**
     * Mirrors resolveNSContentValue, but matches on the attribute name in the key and returns the
     * mapped value of the longest match. Returns null when ht is null or nothing matches.
     */
    public static String resolveNSValue(Hashtable ht, Node currentNode,
                                        String attrVal) {
        if (ht == null)
            return null;
        Enumeration enu = ht.keys();
        String viewExpr = null;
        Object[] oriItem = null;
        print("Start resolveNSValue");
        print("attrVal " + attrVal);
        while (enu.hasMoreElements()) {
            Object[] item = (Object[])enu.nextElement();
            Node node = (Node)item[0];
            String itemViewExpr = (String)item[1];
            String itemAttrName = getAttrName(itemViewExpr);
            print("item : " + itemViewExpr);
            print("itemAttrName : " + itemAttrName);
            if (itemAttrName != null &&
                getAttrName(itemViewExpr).equals(attrVal)) {
                if (subsetPrefix(itemViewExpr, node, currentNode)) {
                    if (longerPath(itemViewExpr, viewExpr)) {
                        viewExpr = itemViewExpr;
                        oriItem = item;
                    }
                }
            }
        }
        print("End resolveNSValue");
        if (viewExpr != null)
            return (String)ht.get(oriItem);
        else
            return null;
    }

    /**
     * Returns the text after the first ATTR_SEP, e.g. "p" + ATTR_SEP + "name" gives "name". The
     * result is never null.
     */
    static String getAttrName(String expr) {

        return (expr.substring(expr.indexOf(CacheConstants.ATTR_SEP) +
                               CacheConstants.ATTR_SEP.length()));
    }

    /**
     * The added and subtracted lengths cancel, so this is the text before the first ATTR_SEP. expr
     * must contain ATTR_SEP, or substring receives -1 and throws.
     */
    static String getPathPrefix(String expr) {
        return (expr.substring(0, expr.indexOf(CacheConstants.ATTR_SEP) +
                                  CacheConstants.ATTR_SEP.length() -
                                  CacheConstants.ATTR_SEP.length()));
    }

    /**
     * Same path as getPathQualifiedName with isAttr 0, but ending at xmlNode itself. Returns ""
     * for null or a Document.
     */
    public static String getNodePrefix(Node xmlNode) {
        if (xmlNode == null)
            return "";
        if (xmlNode instanceof Document)
            return "";

        String cPath = getNodePrefix(xmlNode.getParentNode());
        if (cPath != null && (!cPath.equals(""))) {
            return cPath + CacheConstants.PATH_SEP + xmlNode.getNamespaceURI() +
                   CacheConstants.NS_SEP + xmlNode.getLocalName();
        } else {
            return xmlNode.getNamespaceURI() + CacheConstants.NS_SEP +
                   xmlNode.getLocalName();
        }
    }

    /**
     * True only when currentNode's path starts with the item's path before ATTR_SEP and node is
     * currentNode or one of its ancestors. A currentNode with an empty path never matches.
     */
    static boolean subsetPrefix(String itemViewExpr, Node node,
                                Node currentNode) {
        //                  discard the attribute segment from the itemViewExpr
        String nodePrefix = getNodePrefix(currentNode);
        String itemPrefix = getPathPrefix(itemViewExpr);
        print("nodePrefix : " + nodePrefix);
        print("itemPrefix : " + itemPrefix);
        if (nodePrefix == null || nodePrefix.equals(""))
            return false;

        if (nodePrefix.startsWith(itemPrefix)) {
            if (isInParentPath(node, currentNode))
                return true;
            else
                return false;
        }

        else
            return false;
    }

    /**
     * Compares nodes by identity, walking parents until null.
     */
    static boolean isInParentPath(Node parent, Node current) {

        if (current == null)
            return false;
        if (parent == current)
            return true;
        return isInParentPath(parent, current.getParentNode());
    }

    /**
     * A null viewExpr means no match yet, so any expression wins. An equal length keeps the
     * current one.
     */
    static boolean longerPath(String itemViewExpr, String viewExpr) {
        if (viewExpr == null)
            return true;

        if (itemViewExpr.length() > viewExpr.length())
            return true;

        return false;
    }



    // create the IN clause matching the concatenated key columns of both tables
    static String generateViewTableWhereClause(String whereClause,
                                               String tableName,
                                               ArrayList leftTblPK,
                                               ArrayList rightTblPK) {
        //                  ( t.rightPK in ( select t.leftPK from tableName t where whereClause ) )
        //                  selects the rows whose keys match selected rows in the left table
        StringBuffer buf = new StringBuffer();
        // Right keys [A,B], left keys [C,D], table L and where "x = 1" give, spacing aside, "( t.A
        // || t.B in ( select t.C || t.D from L t where x = 1 ))". Both key lists must be
        // non-empty. The inner alias t is tableName.
        buf.append("( ");
        for (int i = 0; i < rightTblPK.size(); i++) {
            buf.append("t." + (String)rightTblPK.get(i));
            if (i == rightTblPK.size() - 1) {
                buf.append(" ");
            } else {
                buf.append(" || ");
            }
        }

        buf.append("  in ( select  ");
        for (int i = 0; i < leftTblPK.size(); i++) {
            buf.append("t." + (String)leftTblPK.get(i));
            if (i == leftTblPK.size() - 1) {
                buf.append(" ");
            } else {
                buf.append(" || ");
            }
        }
        buf.append("  from " + tableName + " t ");
        // Both branches close the subquery. The append after them closes the group opened first.
        if (whereClause == null || whereClause.equals("")) {
            buf.append(" ) ");
        } else {
            buf.append(" where " + whereClause + " )");
        }
        buf.append(") ");
        return buf.toString();
    }

    static ARRAY getSQLParams(ArrayList paramList,
                              Connection connection) throws SQLException {
        print("paramList.size() :" + paramList.size());
        ArrayDescriptor desc =
            ArrayDescriptor.createDescriptor("MDSYS.STRINGLIST", connection);
        Datum List[] = new Datum[paramList.size()];
        for (int i = 0; i < paramList.size(); i++) {
            String param = (String)paramList.get(i);
            List[i] = new CHAR(param, CHAR.DEFAULT_CHARSET);
        }

        ARRAY array = new ARRAY(desc, connection, List);
        return array;
    }

    /**
     * Selects the joined right-table keys of rows in rightTbl whose joined key matches a leftTbl
     * row passing whereClause. The outer t is rightTbl and the inner t is leftTbl.
     */
    static String getDeleteRowsQuery(ArrayList leftTblPK, String leftTbl,
                                     ArrayList rightTblPK, String rightTbl,
                                     String whereClause) {
        StringBuffer buf = new StringBuffer();
        buf.append(" select ");

        for (int i = 0; i < rightTblPK.size(); i++) {
            buf.append("t." + (String)rightTblPK.get(i));
            if (i == rightTblPK.size() - 1) {
                buf.append(" ");
            } else {
                buf.append(" || ");
            }
        }
        buf.append(" from " + rightTbl + " t where ");


        buf.append(generateViewTableWhereClause(whereClause, leftTbl,
                                                leftTblPK,
                                                rightTblPK));
        return buf.toString();
    }

    /**
     * doc must be an Oracle XMLDocument, or the cast throws ClassCastException. toString decodes
     * with the platform default charset.
     */
    public static String convertXMLToString(Document doc) {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ((XMLDocument)doc).print(baos);
            baos.close();
            return baos.toString();
        } catch (IOException e) {
            logger.fatal(e);
        }
        // Reached only after an IOException has been logged.
        return null;
    }

    /**
     * Elements must be Strings. The collection type MDSYS.ROWPOINTERLIST must exist in the
     * database the connection reaches.
     */
    static ARRAY convertArrayListToRowPointerList(ArrayList rowPointers,
                                                  Connection connection) throws SQLException {
        // get the Array descriptor
        ArrayDescriptor desc =
            ArrayDescriptor.createDescriptor("MDSYS.ROWPOINTERLIST",
                                             connection);
        // convert the String array to an Oracle array using the array descriptor
        Datum List[] = new Datum[rowPointers.size()];
        for (int i = 0; i < rowPointers.size(); i++) {
            List[i] = new CHAR((String)rowPointers.get(i),
                               CHAR.DEFAULT_CHARSET);
        }
        ARRAY array = new ARRAY(desc, connection, List);
        return array;
    }

    /**
     * Same as convertArrayListToRowPointerList, but builds MDSYS.STRINGLIST.
     */
    static ARRAY convertArrayListToStringList(ArrayList rowPointers,
                                              Connection connection) throws SQLException {

        // get the Array descriptor
        ArrayDescriptor desc =
            ArrayDescriptor.createDescriptor("MDSYS.STRINGLIST", connection);

        // convert the String array to an Oracle array using the array descriptor
        Datum List[] = new Datum[rowPointers.size()];
        for (int i = 0; i < rowPointers.size(); i++) {
            List[i] = new CHAR((String)rowPointers.get(i),
                               CHAR.DEFAULT_CHARSET);
        }

        ARRAY array = new ARRAY(desc, connection, List);
        return array;
    }

    /**
     * Runs queryString and adds one row pointer per row to includedPKColItemSet. With fillCache it
     * also adds one column-name-to-CacheItem table per row to cacheRows. Returns [0] a
     * ROWPOINTERLIST of every entry in includedPKColItemSet, including entries present before the
     * call, and [1] a STRINGLIST of the fetchedColList names. [2], the view's key column names,
     * exists only for single-table views, so callers must check the length.
     */
    static oracle.sql.ARRAY[] processResultSetContent(Connection connection,
                                                      WFSRequest wfsRequest,
                                                      ArrayList includedPKColItemSet,
                                                      ArrayList cacheRows,
                                                      boolean fillCache,
                                                      String queryString,
                                                      ArrayList queryParamList,
                                                      ArrayList fetchedColList,
                                                      String ftName) throws SQLException {
        OraclePreparedStatement pstatement = null;
        OracleResultSet oraResultSet = null;
        wfsRequest.getCacheManager();
        String targetNs = CacheManager.getNsUrlSegment(ftName);
        String ncName = wfsRequest.getCacheManager().getNameSegment(ftName);

        try {
            pstatement =
                    (OraclePreparedStatement)connection.prepareStatement(queryString);
            wfsRequest.getCacheManager().bindInputParams(connection,
                                                         pstatement,
                                                         queryParamList);
            logger.finest("DB Command: " + queryString);
            WSProperties.logBindParams(logger, queryParamList);
            // setQueryTimeout takes seconds.
            pstatement.setQueryTimeout(WFSConstants.QUERYTIMEOUT);
            oraResultSet = (OracleResultSet)pstatement.executeQuery();
            wfsRequest.getCacheManager().getFtKeyColName(ftName);
            ResultSetMetaData rs_meta = oraResultSet.getMetaData();
            Hashtable fetchedColIndex = new Hashtable();
            Hashtable fetchedColIndexType = new Hashtable();
            // Only result columns named in fetchedColList are indexed. Names compare
            // case-sensitively, and a repeated name keeps its last position. Every fetchedColList
            // entry must appear here, or the lookups below yield null and unboxing throws.
            for (int j = 1; j <= rs_meta.getColumnCount(); j++) {
                if (getIndex(rs_meta.getColumnName(j), fetchedColList) > -1) {
                    fetchedColIndex.put(rs_meta.getColumnName(j), new Integer(j));
                    fetchedColIndexType.put(rs_meta.getColumnName(j),
                                           new Integer(rs_meta.getColumnType(j)));
                }
            }

            ArrayList colFilledList = new ArrayList();
            ArrayList colFilledSqlTypeNames = new ArrayList();
            wfsRequest.getCacheManager().getPrimaryKeyCols(ftName);
            // Records the name and type of every result column in position order. Columns whose
            // type name equals SPATIAL_COL_TYPE are tagged SPATIAL_TYPE instead of their JDBC type
            // code.
            for (int l = 1; l <= rs_meta.getColumnCount(); l++) {
                if (rs_meta.getColumnTypeName(l).equals(CacheConstants.SPATIAL_COL_TYPE))
                    colFilledSqlTypeNames.add(new Integer(CacheConstants.SPATIAL_TYPE));
                else
                    colFilledSqlTypeNames.add(new Integer(rs_meta.getColumnType(l)));
                colFilledList.add(new String(rs_meta.getColumnName(l)));
            }

            while (oraResultSet.next()) {
                String rowPointer = "";
                // Formatted keys arrive already joined in column 1, matching getIdsToBeLocked,
                // which selects the key expression first.
                if (wfsRequest.getCacheManager().isFormattedFTPKCols(ftName))
                    rowPointer = oraResultSet.getString(1);
                else {
                    // Otherwise the key columns are joined in fetchedColList order with
                    // PK_SEPARATOR_VAL between them. For example, ID 7 and PART "X" give "7" +
                    // PK_SEPARATOR_VAL + "X". CHAR and VARCHAR columns are read as strings, all
                    // others as NUMBER.
                    for (int i = 0; i < fetchedColList.size(); i++) {
                        int rsColPos =
                                ((Integer)fetchedColIndex.get((String)fetchedColList.get(i))).intValue();
                        int rsColPosT =
                                ((Integer)fetchedColIndexType.get((String)fetchedColList.get(i))).intValue();

                        if (i == 0) {
                            if (rsColPosT == java.sql.Types.CHAR ||
                                rsColPosT == java.sql.Types.VARCHAR)
                                rowPointer += oraResultSet.getString(rsColPos);
                            else {
                                try {
                                    rowPointer +=
                                            oraResultSet.getNUMBER(rsColPos).stringValue();
                                } catch (Exception e) {
                                    rowPointer +=
                                            oraResultSet.getNUMBER(rsColPos).stringValue();
                                }
                            }
                        } else {
                            // get the row Pointer content from this column
                            if (rsColPosT == java.sql.Types.CHAR ||
                                rsColPosT == java.sql.Types.VARCHAR)
                                rowPointer +=
                                        CacheConstants.PK_SEPARATOR_VAL + oraResultSet.getString(rsColPos);
                            else {
                                try {
                                    rowPointer +=
                                            CacheConstants.PK_SEPARATOR_VAL + oraResultSet.getNUMBER(rsColPos).stringValue();
                                } catch (Exception e) {
                                    rowPointer +=
                                            CacheConstants.PK_SEPARATOR_VAL + oraResultSet.getNUMBER(rsColPos).stringValue();
                                }
                            }
                        }
                    }
                }

                // fill the Cache in
                if (fillCache) {
                    Hashtable cacheRowContent = new Hashtable();
                    for (int i = 0; i < colFilledSqlTypeNames.size(); i++) {
                        int colFilledSqlType =
                                ((Integer)colFilledSqlTypeNames.get(i)).intValue();
                        String colName = (String)colFilledList.get(i);
                        CacheItem cacheItem = null;
                        // With formatted keys, column 1 holds the key expression. It is stored
                        // under FID_STR rather than its column name, and without XML type info.
                        if (wfsRequest.getCacheManager().isFormattedFTPKCols(ftName) &&
                            i == 0) {
                            cacheItem =
                                    wfsRequest.getCacheManager().getCacheItem(oraResultSet,
                                    i +
                                            1,
                                    colFilledSqlType,
                                    null);
                            cacheRowContent.put(CacheConstants.FID_STR,
                                                cacheItem);
                        } else {
                            // Other columns look up XML type info by the feature type's namespace
                            // and name segments and are stored by column name. getCacheItem takes
                            // the 1-based JDBC position i + 1.
                            String[] result =
                                wfsRequest.getCacheManager().findXMLTypeInfo(targetNs,
                                ncName, colName);
                            cacheItem =
                                    wfsRequest.getCacheManager().getCacheItem(oraResultSet,
                                    i + 1,
                                    colFilledSqlType,
                                    result);
                            if (cacheItem != null && cacheItem.getContent() !=
                                null)
                                print(" cacheCellContent : " +
                                       cacheItem.getContent().getClass().getName());
                            // Hashtable.put throws on a null value, so every cell must yield a
                            // CacheItem.
                            cacheRowContent.put(colName, cacheItem);
                        }
                    }
                    cacheRows.add(cacheRowContent);
                }
                // Both lists grow once per row, so with fillCache cacheRows and
                // includedPKColItemSet stay in step, in result order.
                includedPKColItemSet.add(rowPointer);
            }

        } finally {
            // The cursor and statement close even when a fetch throws. The arrays below need only
            // the collected lists.
            if (oraResultSet != null)
                oraResultSet.close();
            if (pstatement != null)
                pstatement.close();
        }
        // get the array Descriptor
        ArrayDescriptor desc =
            ArrayDescriptor.createDescriptor("MDSYS.ROWPOINTERLIST",
                                             connection);
        ArrayDescriptor descn =
            ArrayDescriptor.createDescriptor("MDSYS.STRINGLIST", connection);
        // An empty result still yields zero-length collections.
        Datum List[] = new Datum[includedPKColItemSet.size()];
        Datum fetchListName[] = new Datum[fetchedColList.size()];
        for (int i = 0; i < includedPKColItemSet.size(); i++) {
            List[i] = new CHAR((String)includedPKColItemSet.get(i),
                               CHAR.DEFAULT_CHARSET);
        }
        for (int i = 0; i < fetchedColList.size(); i++) {
            fetchListName[i] = new CHAR((String)fetchedColList.get(i),
                                        CHAR.DEFAULT_CHARSET);
        }
        // create the Oracle object ARRAY using the array descriptor
        ARRAY array = new ARRAY(desc, connection, List);
        ARRAY arrayn = new ARRAY(descn, connection, fetchListName);
        ARRAY[] retVal = null;
        if (wfsRequest.getCacheManager().isSingleTableView(ftName)) {
            retVal = new ARRAY[3];
            ArrayList pkName =
                wfsRequest.getCacheManager().getSingleTableViewFeatureTypePKCols(ftName);
            Datum pkList[] = new Datum[pkName.size()];
            for (int i = 0; i < pkName.size(); i++) {
                pkList[i] = new CHAR((String)pkName.get(i),
                                     CHAR.DEFAULT_CHARSET);
            }
            ARRAY arrayPK = new ARRAY(descn, connection, pkList);
            retVal[2] = arrayPK;
        } else {
            retVal = new ARRAY[2];
        }
        retVal[0] = array;
        retVal[1] = arrayn;
        return retVal;
    }


    /**
     * Returns the first exact, case-sensitive match, or -1 for a null list or no match.
     */
    static int getIndex(String colName, ArrayList colList) {
        if (colList == null)
            return -1;
        for (int i = 0; i < colList.size(); i++) {
            if (colName.equals((String)colList.get(i))) {
                return i;
            }
        }
        return -1;

    }

    /**
     * Builds the same ROWPOINTERLIST as convertArrayListToRowPointerList, wrapped in a CacheItem
     * typed Types.ARRAY.
     */
    static CacheItem createExclusiveClauseParam(ArrayList rowPointers,
                                                Connection connection) throws SQLException {
        // get the array Descriptor
        ArrayDescriptor desc =
            ArrayDescriptor.createDescriptor("MDSYS.ROWPOINTERLIST",
                                             connection);
        // convert the String array to an Oracle array using the array descriptor
        Datum List[] = new Datum[rowPointers.size()];
        for (int i = 0; i < rowPointers.size(); i++) {
            List[i] = new CHAR((String)rowPointers.get(i),
                               CHAR.DEFAULT_CHARSET);
        }
        // create the Oracle object ARRAY using the array descriptor
        ARRAY array = new ARRAY(desc, connection, List);
        CacheItem cacheItem = new CacheItem();
        cacheItem.setType(java.sql.Types.ARRAY);
        cacheItem.setContent(array);
        return cacheItem;
    }

    /**
     * Builds and runs the query for the feature rows matched by filterNode, optionally locking
     * them, and returns processResultSetContent's arrays. pkCols, the key columns in featPKS
     * order, serve as the fetched columns.
     */
    static ARRAY[] getIdsToBeLocked(boolean fillCache, Node filterNode,
                                    Connection connection,
                                    WFSRequest wfsRequest, String ftName,
                                    ArrayList queryParamList,
                                    boolean isXMLTable, ArrayList indexList,
                                    Query q, ArrayList cacheRows,
                                    ArrayList includedPKColItemSet,
                                    boolean lockRows,
                                    Hashtable<String, WSSpatialCollectionInfo> collectionInfo) throws SQLException,
                                                                     DataException,
                                                                     CacheException {
        String rightTbl = "t";
        // This list, not queryParamList, is passed below as the statement's bind list. Both clause
        // generators receive it.
        ArrayList orderByParamList = new ArrayList();
        String whereClause =
            wfsRequest.getCacheManager().generateWhereClause(connection,
                                                             filterNode, ftName,
                                                             rightTbl,
                                                             queryParamList,
                                                             orderByParamList,
                                                             wfsRequest.getScopedNSList(),
                                                             isXMLTable,
                                                             indexList,
                                                             collectionInfo);
        String orderByClause = null;
        if (q != null)
            orderByClause =
                    wfsRequest.getCacheManager().generateOrderClause(connection,
                                                                     q, ftName,
                                                                     rightTbl,
                                                                     queryParamList,
                                                                     orderByParamList,
                                                                     wfsRequest.getScopedNSList(),
                                                                     false,
                                                                     q.getIndexInfo());

        String tableName =
            wfsRequest.getCacheManager().getFeatureTableName(ftName);
        String queryString = null;
        //fetch the primary key column(s) of the feature table
        queryString = " select ";
        Hashtable featureRow =
            (Hashtable)wfsRequest.getCacheManager().getFeatureTypeTable().get(ftName);
        // ftName must be in the feature type table, or featureRow is null and the next line
        // throws.
        String featPKS = (String)featureRow.get(WFSConstants.PRIMARY_KEY);
        // The order of the key columns in featPKS fixes the order of the parts in each row
        // pointer.
        StringTokenizer strToken =
            new StringTokenizer(featPKS, CacheConstants.PK_SEPARATOR);
        boolean first = true;
        ArrayList pkCols = new ArrayList();
        // The formatted key expression must stay the first select item, because
        // processResultSetContent reads the row pointer from column 1. The fetched columns follow
        // it.
        if (wfsRequest.getCacheManager().isFormattedFTPKCols(ftName)) {
            queryString +=
                    (" " + wfsRequest.getCacheManager().getFormattedKeyCols(ftName));
            if (fillCache) {
                // select the list of columns
                ArrayList fetchedColList =
                    wfsRequest.getCacheManager().getAllColNames(ftName);
                if (fetchedColList != null)
                    for (int j = 0; j < fetchedColList.size(); j++) {
                        queryString +=
                                (", " + (String)fetchedColList.get(j));
                    }
            }
            while (strToken.hasMoreTokens()) {
                String pk = strToken.nextToken();
                pkCols.add(pk);
            }
        } else {
            // With fillCache, * selects every column and the key columns are found later by name.
            // Otherwise only the t.<pk> columns are selected, in featPKS order.
            if (fillCache) {
                // select the list of columns
                queryString += " * ";
            }
            while (strToken.hasMoreTokens()) {
                String pk = strToken.nextToken();
                // The comma goes only between key columns. With fillCache no key column is
                // written, since * already covers them.
                if (!first && !fillCache)
                    queryString += ", ";
                if (!fillCache)
                    queryString += rightTbl + "." + pk;
                first = false;
                pkCols.add(pk);
            }
        }

        queryString +=
                (" from " + tableName + " " + rightTbl);
        // Going through a distinct rowId subquery keeps each feature row once even when the
        // XMLTable or collection joins repeat it. It also leaves the outer select on one table, so
        // FOR UPDATE can lock it. The inner alias is also t, so the generated where clause refers
        // to the inner table.
        queryString +=
                (" where " + rightTbl + ".rowId in ( select distinct(" + rightTbl +
                 ".rowId) from " + tableName + " " + rightTbl);

        //is it XML Table
        if (isXMLTable) {
            queryString += " , ";
            queryString +=
                    wfsRequest.getCacheManager().generateXMLTableClause(ftName,
                                                                        indexList);
            queryString += " v ";
        }
        if (collectionInfo != null && collectionInfo.get(ftName) != null) {
            queryString += " , ";
            String fclause =
                collectionInfo.get(ftName).generateFromClauseSegment();
            queryString += fclause;

        }

        // A null where clause leaves the subquery unfiltered, so every row of the table is
        // selected, and locked when lockRows is set.
        if (whereClause != null)
            queryString += (" where " + whereClause);
        queryString += " ) ";
        if (orderByClause != null)
            queryString += orderByClause;

        // FOR UPDATE comes after the order clause. The row locks last until the caller's
        // transaction commits or rolls back.
        if (lockRows) // lock the selected rows
            queryString += " for update ";
        //Execute the queryString
        ARRAY[] bigArray =
            processResultSetContent(connection, wfsRequest, includedPKColItemSet, cacheRows,
                                    fillCache, queryString, orderByParamList,
                                    pkCols, ftName);
        return bigArray;
    }


    /**
     * Locks matching features one row per pass, excluding already locked IDs each time, and sorts
     * the IDs into lockedIds or nonLockedIds. A lock response is filled only when lckResponse is
     * given and validate is "N".
     */
    static void lockRowsOneByOneInternal(boolean isClear, 
    		// true selects all columns instead of only the key columns
				Node filter,
				Connection conn, WFSRequest wfsReq, String type, ArrayList htParams,
				int maxFeatures, ArrayList lockedIds, ArrayList nonLockedIds,
				Query query, Lock lock, UpdateRequest update, DeleteRequest delete,
				String[] versionTokens, int validateLock,
				String validate, ArrayList rowIdList, boolean isSpatiallyAwareXMLTable,
				ArrayList existingTableColumns, boolean isMTable, 
				LockFeatureResponse lckResponse) 
		throws SQLException, DataException, CacheException, WFSException {
    	int lockedFeatureCount = 0;
    	String tableName = "t";
    	ArrayList reqParams = new ArrayList();
    	String filterClause =
            wfsReq.getCacheManager().generateWhereClause(conn,
                                                         filter, type,
                                                         tableName,
                                                         htParams,
                                                         reqParams,
                                                         wfsReq.getScopedNSList(),
                                                         isSpatiallyAwareXMLTable,
                                                         existingTableColumns,
                                                         null);
        // Reserves a slot for the key-expression parameter; the exclusion array goes right after
        // it, at exclusionIndex.
        reqParams.add(null);
        int index = reqParams.size() - 1;
        int exclusionIndex = index + 1;

        String sortByStr = null;
        if (query != null) {
            sortByStr = wfsReq.getCacheManager().generateOrderClause(conn,
                                                                     query,
                                                                     type,
                                                                     tableName,
                                                                     htParams,
                                                                     reqParams,
                                                                     wfsReq.
                                                                     getScopedNSList(), query.getIndexViewJoin(), query.getIndexInfo());
        }

        String featureTable =
            wfsReq.getCacheManager().getFeatureTableName(type);
        String selectString =
                new String(" select ");
        String primaryKey =
            (String)((Hashtable)wfsReq.getCacheManager().getFeatureTypeTable().get(type)).get(WFSConstants.
                                                                                              PRIMARY_KEY);
        // The primary key may be composite, with columns joined by PK_SEPARATOR. For columns a and
        // b the key expression becomes t.a, then PK_SEPARATOR_VAL, then t.b.
        StringTokenizer st = new StringTokenizer(primaryKey, CacheConstants.PK_SEPARATOR);
        boolean firstIteration = true;
        ArrayList pkArr = new ArrayList();
        
        // A negative maxFeatures means no limit. The loop also continues while no row has been
        // locked in the last pass.
        while (lockedIds.size() != maxFeatures ||
               maxFeatures <= -1 ||
               lockedFeatureCount==0) {
        	
	        if (isClear) {
	            selectString = selectString + " * ";
	        }
	        String pk = "";
	        while (st.hasMoreTokens()) {
	            String temp = st.nextToken();
	            if (!firstIteration) {
	                if (!isClear) {
	                    selectString = selectString + ", ";
	                }
	                pk += CacheConstants.PK_SEPARATOR_VAL + tableName + "." +
	                    temp;
	            } else
	                pk = tableName + "." + temp;
	
	            if (!isClear) {
	                selectString =
	                        selectString + tableName + "." + temp;
	            }
	            firstIteration = false;
	            pkArr.add(temp);
	        }
	        selectString += " from " + featureTable + " " + tableName;
	        if (isSpatiallyAwareXMLTable) {
	            selectString += " , ";
	            selectString += wfsReq.getCacheManager().generateXMLTableClause(type,
	                                                                existingTableColumns);
	            selectString += " v ";
	        }
	        if (lockedIds.size() > 0) {
	            if (filterClause == null) {
	                filterClause="";	            
	                }
	            // Once some IDs are locked, each pass selects at most one row whose key expression
	            // is not among them; the two placeholders take the key expression and the
	            // exclusion array.
	            filterClause += " and rownum < 2 ";
	            filterClause = filterClause +" and mdsys.sdo_wfs_process.notInArray("+"?"+","+"?"+") = 1";
	            // replace the key and exclusion parameters
	            if (!firstIteration) {
	                reqParams.remove(index);
	                reqParams.remove(exclusionIndex);
	                CacheItem item = new CacheItem();
	                item.setContent(pk);
	                item.setType(Types.VARCHAR);
	                reqParams.add(index,item);
	                exclusionIndex = index + 1;
	                reqParams.add(exclusionIndex, createExclusiveClauseParam(lockedIds, conn));
	            }else {
	            	reqParams.remove(index);
	                CacheItem item = new CacheItem();
	                item.setContent(pk);
	                item.setType(Types.VARCHAR);
	                reqParams.add(index,item);
	                exclusionIndex = index + 1;
	                reqParams.add(exclusionIndex, createExclusiveClauseParam(lockedIds, conn));
	                firstIteration = false;
	            }
	        } else {
	            // Before anything is locked there is nothing to exclude, so the reserved slot is
	            // dropped.
	            if (filterClause == null)
	                filterClause = "";
	            filterClause += " and rownum < 2 ";
	            reqParams.remove(index);
	        }
	
	        if (filterClause != null) {
	            selectString += " where " + filterClause;
	        }
	
	        if (sortByStr != null) {
	            selectString += sortByStr;
	        }
	        // The row lock is taken by this SELECT ... FOR UPDATE.
	        selectString += " for update " ;
	        
	        ArrayList mTableRowTagsList = new ArrayList();
	        ArrayList mTableRowIDsList = new ArrayList();
	        boolean status = true;
	        ARRAY[] array = null;
	        // A SQL failure here marks the row as not locked instead of ending the call.
	        try{
	        	array = processResultSetContent(conn, wfsReq, mTableRowTagsList,
	                    mTableRowIDsList, isClear, selectString,
	                    reqParams, pkArr, type);
	        	// With "rownum < 2" at most one row comes back, so index 0 below is the candidate
	        	// row.
	        	lockedFeatureCount=mTableRowTagsList.size();
	        }catch (SQLException e){
	        	status = false;
	        }
	        if (status) {
		        ArrayList lockedID = new ArrayList();
		        ArrayList oldContent = new ArrayList();
	            try{
	                            // Passing false and the fetched arrays hands the lock step the row
	                            // just selected.
	                            if(isMTable){
	                                    lockRowsByIdMTableInternal(isClear, filter, conn, wfsReq, firstIteration, type, htParams, maxFeatures,
	                                    		lockedID,oldContent,query,lock,update,delete,versionTokens,
	                                    		validateLock,validate,rowIdList, false, array);	
	                            }else{
	                                    lockRowsByIdInternal(isClear, filter, conn, wfsReq, firstIteration, type, htParams, maxFeatures,
	                                    		lockedID,oldContent,query,lock,update,delete,versionTokens,
	                                    		validateLock,validate,rowIdList, false, array,isSpatiallyAwareXMLTable,existingTableColumns);	
	                            }
	            }catch (Exception e){
	            	  status = false;
	              }
	            
	           if (status)
	           {
	            // A non-empty lockedID means the lock step accepted the row; its rowid map is kept
	            // in rowIdList at the same position as the tag.
	            if (lockedID.size()>0)
	            {
	              lockedIds.add((String)mTableRowTagsList.get(0));
	              rowIdList.add((Hashtable)mTableRowIDsList.get(0));
	            } else
	              {
	              nonLockedIds.add((String)mTableRowTagsList.get(0));
	            }
	           }else {
	        	nonLockedIds.add((String)mTableRowTagsList.get(0));
	         }  
	        }else{
            	nonLockedIds.add((String)mTableRowTagsList.get(0));
	        }
	        // When a sort order is in force, a failed row is raised as an error.
	        if(!status) {
	            if(sortByStr!=null)
	            	throwWFSException(wfsReq, "WFS-????",null); 
	          nonLockedIds.add((String)mTableRowTagsList.get(0));
	        }	       
        }
        //process the error on the last failed ID
        if((lockedIds.size() < maxFeatures) &&
        	(nonLockedIds.size() > 1)){
          	throwWFSException(wfsReq, "WFS-????",null); 
	    } 
		if(lckResponse != null && validate.equals("N")){
			for(int index1=0;index1<lockedIds.size();index1++){
				String tval = (String)lockedIds.get(index1);
  		   		// The FeaturesLocked container is created on first use and reused, so every
  		   		// FeatureId lands under one element.
  		   		XMLElement featureLocked = lckResponse.getFeatureLocked();
	            if (featureLocked == null)
	              featureLocked = (XMLElement)lckResponse.getXMLDocument().createElementNS(CacheConstants.WFS_URL, "wfs:" + "FeaturesLocked");
	            lckResponse.setFeatureLocked(featureLocked);            
	            XMLElement featureId = (XMLElement)lckResponse.getXMLDocument().createElementNS(CacheConstants.OGC_URL, "ogc:" + "FeatureId");
	            featureLocked.appendChild(featureId);
	            featureId.setAttribute("fid", tval);	            
			}
			for(int index2=0;index2<nonLockedIds.size();index2++){
				String tval = (String)nonLockedIds.get(index2);
  		   		XMLElement featureLocked = lckResponse.getFeatureNotLocked();
	            if (featureLocked == null)
	              featureLocked = (XMLElement)lckResponse.getXMLDocument().createElementNS(CacheConstants.WFS_URL, "wfs:" 
	            		  + "FeaturesNotLocked");
	            lckResponse.setFeatureNotLocked(featureLocked);            
	            XMLElement featureId = (XMLElement)lckResponse.getXMLDocument().createElementNS(CacheConstants.OGC_URL, "ogc:" + "FeatureId");
	            featureLocked.appendChild(featureId);
	            featureId.setAttribute("fid", tval);	            
			}
		} 
    }
    /**
     * Returns the spatial collection info of the last non-null request, checked in the order
     * query, lock, update, delete. A later request therefore overrides an earlier one, and null
     * comes back when all four are null.
     */
    static Hashtable<String,WSSpatialCollectionInfo> getCollInfoList(
      Query query, Lock lock, UpdateRequest update, 
      DeleteRequest delete) 
    {
        Hashtable collInfoList = null;
        if (query != null) { 
           collInfoList = query.getSpatialCollInfo();
        } 
        if (lock != null) { 
           collInfoList = lock.getSpatialCollInfo();
        } 
        if (update != null) { 
           collInfoList = update.getSpatialCollInfo();
        } 
        if (delete != null) { 
           collInfoList = delete.getSpatialCollInfo();
        } 
        return collInfoList;
    }    



  /**
   * Locks the feature type's rows in each of its view tables under one lock token. It then
   * records, per table, which row pointers were locked and which are still pending. The first
   * table's call puts the token into tokens[0], and later tables pass that token back. If
   * releaseTokenForNullPointer is false, tokens[0] must already hold a token. If getToke is false,
   * temp must already hold the row pointers at [0] and the key column names at [1].
   */
  static void lockRowsByIdMTableInternal(boolean initial,Node node,Connection conn,WFSRequest wfsRequest, boolean releaseTokenForNullPointer,
    String featureType, ArrayList srids,int numOfRowstobeLocked,ArrayList lockedIds, ArrayList notlockedIds,Query query,
    Lock lock, UpdateRequest updateReq, DeleteRequest delReq, String [] tokens, int lockLimit, String lockAll, 
    ArrayList rowIds, boolean getToke, ARRAY [] temp) throws SQLException,DataException,CacheException,WFSException
  {
    boolean needsTokenGen = releaseTokenForNullPointer;
    String tableAlias="t";
    ArrayList params=new ArrayList();
    String whereClause = wfsRequest.getCacheManager().generateWhereClause(conn, node,featureType, tableAlias,
                                                                           srids,
                                                                           params,
                                                                           wfsRequest.getScopedNSList());
    String orderClause = null;
    if (query != null) 
    {
	orderClause = wfsRequest.getCacheManager().generateOrderClause(conn, query, featureType, tableAlias,
                                                                 srids, params, wfsRequest.getScopedNSList(), query.getIndexViewJoin(),
                                                                 query.getIndexInfo());
    }
    // al is passed only to getIdsToBeLocked. When getToke is false, al stays empty, so a failed
    // lock adds nothing from it to notlockedIds.
    ArrayList al = new ArrayList();
    print("before getIdsToBeLocked");
    ARRAY [] ids = null;
    if (getToke)
    {
      ids=getIdsToBeLocked(initial, node, conn, wfsRequest, featureType, srids, false, null,query,rowIds,al,true, null);    
    }
    else
    {
      ids = temp; 
    }
    print("after getIdsToBeLocked");
    // ids[0] holds the row pointers, each a PK_SEPARATOR_VAL-joined string of key values. ids[1]
    // holds the key column names in the same order as those values, as getKeyValParams reads them.
    ARRAY idArray1= ids[0];
    ARRAY rowPointerIdArray=ids[1];
    ArrayList allTables = wfsRequest.getCacheManager().getViewTables(featureType);
    String dVTable = wfsRequest.getCacheManager().getFeatureTableName(featureType);
    ArrayList globalKeys = wfsRequest.getCacheManager().getPrimaryKeyCols(featureType);

    Hashtable tableWiseRowPointers = new Hashtable();
    Hashtable pendingRowPointersTableWise = new Hashtable();
    for (int tt=0; tt<allTables.size(); tt++) 
    {
	  // Use the view table's own keys when it has them, else the primary key columns
		String viewTable = (String)allTables.get(tt);
		ArrayList keysToBeUsed = wfsRequest.getCacheManager().getViewTableKeys(featureType,viewTable);
		if (keysToBeUsed == null) {
			keysToBeUsed = globalKeys;
		}
                ArrayList allKeys = wfsRequest.getCacheManager().getTableKeys(featureType, viewTable);
		  String str1 = generateViewTableWhereClause(whereClause,dVTable,keysToBeUsed,allKeys);
		  
		  ARRAY idArray=null;
		  if (wfsRequest.getCacheManager().isFormattedFTPKCols(featureType)) 
		  {
		      ArrayList formattedFtKeys = new ArrayList();
		      formattedFtKeys = wfsRequest.getCacheManager().getFormattedViewTablekeys(featureType, viewTable);
		      idArray = convertArrayListToStringList(formattedFtKeys,conn);         
		  }
		  else
		  {
		      idArray = getSQLParams(allKeys,conn);
	          }
		  
		  print("before getKeyValParams");
		  // Each row pointer is rewritten in this table's own key columns, so the lock call gets
		  // values it can match against the view table.
		  ARRAY rowPointerArray=getKeyValParams(keysToBeUsed,allKeys,rowPointerIdArray,idArray1,conn);
		  print("before getKeyValParams");

		  // View table names must be owner-qualified, because a name without a dot makes substring
		  // throw.
		  String ownerName=viewTable.substring(0,viewTable.indexOf("."));
		  String tempViewTable=viewTable.substring((viewTable.indexOf(".")+1));
	    // Only the first table takes this branch. Its call creates the token, and needsTokenGen is
	    // cleared once it succeeds.
	    if(needsTokenGen)
	    {
				OracleCallableStatement stmt = null;
		ArrayList rowPointerArrayList = null;
		ArrayList pendingListArrayList = null;
		boolean error = false;
		try {
	      // This is the function form: the token it returns is read from parameter 1 into
	      // tokens[0].
	      stmt=(OracleCallableStatement)conn.prepareCall(" begin ? := MDSYS.SDO_WFS_LOCK.lockRowsById(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, null, null, ?) ; end;");
	      stmt.registerOutParameter(1, Types.VARCHAR);
	      stmt.setString(2, ownerName);
	      stmt.setString(3, tempViewTable);
	      stmt.setString(4, tableAlias);
	      stmt.setInt(5, lockLimit);
	      stmt.registerOutParameter(6, Types.ARRAY,"MDSYS.ROWPOINTERLIST");
	      stmt.registerOutParameter(7, Types.ARRAY,"MDSYS.ROWPOINTERLIST");
	      stmt.setString(8, lockAll);
	      print(" lockAll : "+lockAll);
	      stmt.setARRAY(9, idArray);
	      stmt.setString(10,"N");
	      stmt.setARRAY(11, rowPointerArray);
	      stmt.setInt(12, -1);
	      
				print(" numOfRowsToBeLocked: "+numOfRowstobeLocked);
	      
	      stmt.setQueryTimeout(WFSConstants.QUERYTIMEOUT);

              logger.finest(
                 "DB Command :  begin ? := MDSYS.SDO_WFS_LOCK.lockRowsById(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, null, null, ?) ; end;");
              logger.finest("Parameter 1: OUT OracleTypes.VARCHAR");
              logger.finest("Parameter 2: "+ownerName);
              logger.finest("Parameter 3: "+tempViewTable);
              logger.finest("Parameter 4: "+tableAlias);
              logger.finest("Parameter 5: "+lockLimit);
              logger.finest("Parameter 6:  OUT MDSYS.ROWPOINTERLIST");
              logger.finest("Parameter 7:  OUT MDSYS.ROWPOINTERLIST");
              logger.finest("Parameter 8: "+lockAll);
              if(idArray==null)
              {
                logger.finest("Parameter 9 : null");
              }
             else
             {
                logger.finest("Parameter 9(length):  "+idArray.length());
                logger.finest("Parameter 9 Content (BEGIN)");
                Datum[] dat =idArray.getOracleArray();
                for(int ii=0;ii<idArray.length();ii++)
                {
                  logger.finest(dat[ii].stringValue());
                }
                logger.finest("Parameter 9 Content (END)");
             }
              logger.finest("Parameter 10: N");
              if(rowPointerArray==null)
              {
                logger.finest("Parameter 11 : null");
              }
             else 
             {
              logger.finest("Parameter 11(length):  "+rowPointerArray.length());
              logger.finest("Parameter 11 Content (BEGIN)");
              Datum[] dat =rowPointerArray.getOracleArray();
              for(int ii=0;ii<rowPointerArray.length();ii++)
              {
                logger.finest(dat[ii].stringValue());
              }
              logger.finest("Parameter 11 Content (END)");
             } 
              logger.finest("Parameter 12: -1");
	    
	    stmt.execute();
	    (tokens)[0] = stmt.getString(1);
	      if(stmt.getARRAY(6)!=null)
	    {
                ARRAY  array1 = (stmt.getARRAY(6));
	        ArrayDescriptor d = array1.getDescriptor();
	        Datum[] dat =array1.getOracleArray();
        	rowPointerArrayList = new ArrayList();
                for (int ii=0;ii<dat.length; ii++)
                {
                  rowPointerArrayList.add(((CHAR)dat[ii]).getString());
                }
              
	    }
	      if(stmt.getARRAY(7)!=null)
	    {
                ARRAY  array1 = (stmt.getARRAY(7));
	        ArrayDescriptor d = array1.getDescriptor();
	        Datum[] dat =array1.getOracleArray();
        	pendingListArrayList = new ArrayList();
                for (int ii=0;ii<dat.length; ii++)
                {
                  pendingListArrayList.add(((CHAR)dat[ii]).getString());
                }
              
	    }
		} catch (SQLException e){
			// When lockAll is "N", a failed lock still leaves the caller a usable token. Every id
			// in al is reported as not locked before the exception is rethrown.
			if ((lockAll != null) && (lockAll.equals("N"))){
				if (stmt != null){
					stmt.close();
					stmt = null;
					error = true;
				}
				// the lock failed, so hand out a fresh token instead
				try {
					stmt = (OracleCallableStatement)conn.prepareCall("begin ? := MDSYS.SDO_WFS_LOCK.generateTokenId; end;");
					stmt.registerOutParameter(1,Types.VARCHAR);
					stmt.execute();
					tokens[0] = stmt.getString(1);
				} finally {
					if (stmt != null){
						stmt.close();
						stmt = null;
					}
				}
				for (int zz=0; zz<al.size(); zz++) {
                                          notlockedIds.add((String)al.get(zz));
				}
			} 
			throw e;
		} finally {
			if ((stmt != null) && (!error)){
				stmt.close();
				stmt=null;
			}
		}
		needsTokenGen = false;
		tableWiseRowPointers.put(viewTable,rowPointerArrayList);
		pendingRowPointersTableWise.put(viewTable,pendingListArrayList);
	    }
	    else
	    {
              // Later tables reuse the token from the first call, so all their rows are held under
              // one lock. This procedure form takes the token as parameter 1.
              String token = tokens[0];
              ArrayList rowPointerArrayList = null;
              ArrayList pendingListArrayList = null;
              OracleCallableStatement stmt =null;
            try
            {
              stmt=(OracleCallableStatement)conn.prepareCall(" begin  MDSYS.SDO_WFS_LOCK.lockRowsById(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, null, null, ?) ; end;");
              stmt.setString(1, token);         
              stmt.setString(2, ownerName);
              stmt.setString(3, tempViewTable);
              stmt.setString(4, tableAlias);
              stmt.setInt(5, lockLimit);
              stmt.registerOutParameter(6, Types.ARRAY,"MDSYS.ROWPOINTERLIST");
              stmt.registerOutParameter(7, Types.ARRAY,"MDSYS.ROWPOINTERLIST");
              
              stmt.setString(8, lockAll);
              print(" lockAll : "+lockAll);
              stmt.setARRAY(9, idArray);
              stmt.setString(10,"N");
              stmt.setARRAY(11, rowPointerArray);
              stmt.setInt(12, -1);
              
              print(" numOfRowsToBeLocked: "+numOfRowstobeLocked);
              
              stmt.setQueryTimeout(WFSConstants.QUERYTIMEOUT);

              logger.finest(
                "DB Command :  begin ? := MDSYS.SDO_WFS_LOCK.lockRowsById(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, null, null, ?) ; end;");
              logger.finest("Parameter 1: OUT OracleTypes.VARCHAR");
              logger.finest("Parameter 2: "+ownerName);
              logger.finest("Parameter 3: "+tempViewTable);
              logger.finest("Parameter 4: "+tableAlias);
              logger.finest("Parameter 5: "+lockLimit);
              logger.finest("Parameter 6:  OUT MDSYS.ROWPOINTERLIST");
              logger.finest("Parameter 7:  OUT MDSYS.ROWPOINTERLIST");
              logger.finest("Parameter 8: "+lockAll);
              if(idArray==null)
              {
                logger.finest("Parameter 9 : null");
              }
             else
             {
                logger.finest("Parameter 9(length):  "+idArray.length());
                logger.finest("Parameter 9 Content (BEGIN)");
                Datum[] dat =idArray.getOracleArray();
                for(int ii=0;ii<idArray.length();ii++)
                {
                  logger.finest(dat[ii].stringValue());
                }
                logger.finest("Parameter 9 Content (END)");
             }
              logger.finest("Parameter 10: N");
              if(rowPointerArray==null)
              {
                logger.finest("Parameter 11 : null");
              }
             else
             {
	              logger.finest("Parameter 11(length):  "+rowPointerArray.length());
	              logger.finest("Parameter 11 Content (BEGIN)");
              		Datum[] dat =rowPointerArray.getOracleArray();
	              for(int ii=0;ii<rowPointerArray.length();ii++)
	              {
	                logger.finest(dat[ii].stringValue());
	              }
	              logger.finest("Parameter 11 Content (END)");
             }
              logger.finest("Parameter 12: -1");
	  stmt.execute();
	      if(stmt.getARRAY(6)!=null)
	    {
	     ARRAY  array1 = (stmt.getARRAY(6));
	     ArrayDescriptor d = array1.getDescriptor();
	     Datum[] dat =array1.getOracleArray();
             rowPointerArrayList = new ArrayList();
	      for (int ii=0;ii<dat.length; ii++)
	      {
		rowPointerArrayList.add(((CHAR)dat[ii]).getString());
	      }
	    }
	      if(stmt.getARRAY(7)!=null)
	    {
	     ARRAY  array1 = (stmt.getARRAY(7));
	     ArrayDescriptor d = array1.getDescriptor();
	     Datum[] dat =array1.getOracleArray();
	     pendingListArrayList = new ArrayList();
	      for (int ii=0;ii<dat.length; ii++)
	      {
		      pendingListArrayList.add(((CHAR)dat[ii]).getString());
	      }
	    } 
            }
            catch (SQLException sqle)
            {
	      // Unlike the first table's failure path, no new token is generated here, since tokens[0]
	      // already holds one.
	      if ((lockAll != null) && (lockAll.equals("N")))
	      {
		      for (int zz=0; zz<al.size(); zz++) {
                                      notlockedIds.add((String)al.get(zz));
		      }
	      }           
		     throw sqle;
            }
            finally
            {
              if (stmt!=null) stmt.close();stmt=null;
            }
		tableWiseRowPointers.put(viewTable,rowPointerArrayList);
		pendingRowPointersTableWise.put(viewTable,pendingListArrayList);
	    }
	}
        // A negative count means no limit and skips both the trimming and the shortfall check.
        if(numOfRowstobeLocked >-1)
	{
		idArray1.getOracleArray();
		ArrayList lockedIdsArrayList = new ArrayList();

                // A row counts as locked for the feature only if it is locked in every view table.
                // The intersection keeps the first table's order.
                for(int ii=0;ii<allTables.size();ii++)
		{
		  String viewTable = (String)allTables.get(ii);
		  if(ii==0)
		  {
		    lockedIdsArrayList = (ArrayList)tableWiseRowPointers.get(viewTable);
		  }
		  else lockedIdsArrayList = findIntersection(lockedIdsArrayList, 
	                           (ArrayList)tableWiseRowPointers.get(viewTable));	
		}
		
		if (numOfRowstobeLocked <lockedIdsArrayList.size())
		{
		  // keep only the requested number of rows locked and release the rest
		  ArrayDescriptor idDescriptor = ArrayDescriptor.createDescriptor ("MDSYS.ROWPOINTERLIST", conn);
		  // For example, with 3 rows requested and 5 locked in all tables, the first 3 of the
		  // intersection are kept and the other 2 are released in each table.
		  CHAR[] sqlParamArray1 = new CHAR[numOfRowstobeLocked];
		  for (int i=0;i<numOfRowstobeLocked; i++)
		  {
		  	String rid = (String)lockedIdsArrayList.get(i);
		  	sqlParamArray1[i] = new CHAR(rid,
		  	CHAR.DEFAULT_CHARSET);
		  }
		  ARRAY rowPointerIdArray1 = new ARRAY (idDescriptor, conn, sqlParamArray1);
		  Hashtable hash1 = new Hashtable();
		  for(int ii=0;ii<allTables.size();ii++)
		  {
                        String viewTable = (String)allTables.get(ii);
			ArrayList keysToBeUsed = wfsRequest.getCacheManager().getViewTableKeys(featureType,viewTable);
			if (keysToBeUsed == null) {
				keysToBeUsed = globalKeys;
			}
                        ArrayList allKeys = wfsRequest.getCacheManager().getTableKeys(featureType, viewTable);
		        ARRAY idArray=getSQLParams(allKeys,conn);
		        // The kept row pointers are mapped onto this table's keys. tableWiseRowPointers
		        // then holds only those, and hash1 gets whatever this table locked beyond them.
		        ARRAY rowPointerArray2=getKeyValParams(keysToBeUsed,allKeys,rowPointerIdArray,rowPointerIdArray1,conn);
		        ARRAY rowPointerArray2Temp=getKeyValuesTobeUnLocked((ArrayList)tableWiseRowPointers.get(viewTable),rowPointerArray2,conn);
			tableWiseRowPointers.put(viewTable,getArray(rowPointerArray2));
			hash1.put(viewTable,getArray(rowPointerArray2Temp));

		
		        String ownerName=viewTable.substring(0,viewTable.indexOf("."));
		        String tempViewTable=viewTable.substring((viewTable.indexOf(".")+1));
		  }
		 
		  // The surplus rows are released under the same token, table by table.
		  unLockRows(conn,wfsRequest,tokens[0] ,featureType,hash1);
		} 
		else if(numOfRowstobeLocked >lockedIdsArrayList.size())
		{
		  Enumeration e = pendingRowPointersTableWise.keys();

	          boolean shouldUnlockBecauseError = false;
	          while(e.hasMoreElements())
	          {
		        String elem = (String)e.nextElement();
		        ArrayList temp1 = (ArrayList)pendingRowPointersTableWise.get(elem);
		        // An empty pending list means that table has no rows left waiting. A null or
		        // non-empty list turns the shortfall into an error: everything locked is released
		        // before WFS-1027 is raised.
		        if(temp1!=null &&(temp1.size()<=0))
		        {}
		        else { shouldUnlockBecauseError = true; }
	          }
	          if(shouldUnlockBecauseError)
	          {
		      unLockRows(conn,wfsRequest,tokens[0],featureType,tableWiseRowPointers);
		      throwWFSException(wfsRequest, "WFS-1027", null);
	          }
		}
	}

    for(int ii=0;ii<allTables.size();ii++)
    {
        String viewTable = (String)allTables.get(ii);
        ArrayList allKeys = wfsRequest.getCacheManager().getTableKeys(featureType, viewTable);
        ArrayList al1 = (ArrayList)tableWiseRowPointers.get(viewTable);
        ArrayList pel = (ArrayList)pendingRowPointersTableWise.get(viewTable);
        // lockedIds and notlockedIds are filled from the first table whose key count matches the
        // feature's primary key. Those ids are therefore in feature-key form. Every other table is
        // skipped.
        if(globalKeys.size()!=allKeys.size()) continue; 
        else
        {
          for (int zz=0; zz<al1.size(); zz++) {
	        lockedIds.add((String)al1.get(zz));
          }
          for (int dd=0; dd<pel.size(); dd++) {
                notlockedIds.add((String)pel.get(dd));
          }
        break;
        }
    }
    // rowIds is cut down in place to the entries whose ids were locked, in lockedIds order, so the
    // caller's list object is kept. Each locked id is found by its position in al, so rowIds must
    // line up with al.
    if ((rowIds != null) && (rowIds.size() >0) && ((notlockedIds.size() >0) || (numOfRowstobeLocked > -1))) {
        ArrayList modifiedRowIds = new ArrayList();
        for (int zz=0; zz<lockedIds.size(); zz++) {
              int index = getIndex((String)lockedIds.get(zz),al);
              modifiedRowIds.add((Hashtable)rowIds.get(index));
        }
        rowIds.clear();
	for (int zz=0; zz<modifiedRowIds.size(); zz++) {
		rowIds.add((Hashtable)modifiedRowIds.get(zz));
	}
    }
        // Each request that is present gets the per-table map of locked row pointers. The delete
        // request also gets the locked ids.
        if (query != null)
            query.setTableLockInfo(tableWiseRowPointers);
        if (lock != null)
            lock.setTableLockInfo(tableWiseRowPointers);
        if (updateReq != null)
            updateReq.setTableLockInfo(tableWiseRowPointers);
        if (delReq != null)
        {
            delReq.setTableLockInfo(tableWiseRowPointers);
            delReq.setDeleteCacheRows(lockedIds);
        }
        
   }
/**
 * Returns the entries of al1 that also appear in al2, in al1 order. Duplicates in al1 are kept.
 */
static ArrayList findIntersection(ArrayList al1, ArrayList al2)
{
	ArrayList insecRowPointers = new ArrayList();
	for (int dd=0; dd<al1.size(); dd++) {
		int some = getIndex((String)al1.get(dd),al2);
		if (some <0) continue;
		else {
			insecRowPointers.add((String)al1.get(dd));
		}
	}
	return insecRowPointers;
}
 /**
   * Returns the row pointers of the locked list that are not in the given array.
   **/

  static ARRAY getKeyValuesTobeUnLocked(ArrayList locked, ARRAY rwParams1, Connection conn) 
	throws SQLException
  {
        // locked must not be null. rwParams1 may be null, and then every locked entry is returned.
        // An empty result still produces a zero-length ARRAY rather than null.
        ArrayList list1 = new ArrayList();
        if(rwParams1!=null)
        {
          Datum[] dat =rwParams1.getOracleArray();
          for (int ii=0;ii<dat.length; ii++)
          {
            list1.add(((CHAR)dat[ii]).getString());
          }
        }
        ArrayList unlockList = new ArrayList();
        for (int zz=0; zz<locked.size(); zz++) {
                String rowPointerId = (String)locked.get(zz);
                if (getIndex(rowPointerId,list1) == -1) {
                        unlockList.add(rowPointerId);
                }
        }

        ArrayDescriptor d = ArrayDescriptor.createDescriptor("MDSYS.ROWPOINTERLIST", conn);

        CHAR[] sqlParamArray = new CHAR[unlockList.size()];
        for(int i=0;i<unlockList.size();i++)
        {

                sqlParamArray[i] = new CHAR((String)unlockList.get(i),
                                                                CHAR. DEFAULT_CHARSET);
        }

	ARRAY  array = new ARRAY (d, conn, sqlParamArray);
        return array;	
  
  }
     /**
      * A null ARRAY gives an empty list, never null.
      */
     static ArrayList getArray(ARRAY array) throws SQLException {
                ArrayList rowPointerArrayList = new ArrayList();
            if(array!=null)
            {
                Datum[] dat =array.getOracleArray();
              for (int ii=0;ii<dat.length; ii++)
              {
                rowPointerArrayList.add(((CHAR)dat[ii]).getString());
              }
            }
                return rowPointerArrayList;
    }

  /**
   * Maps each row pointer's key values onto the table's key columns, without duplicates.
   **/

  static ARRAY getKeyValParams(ArrayList columnNames,ArrayList columnNamesFeatureTable,
    ARRAY rwParams1,ARRAY rwParams2,Connection conn)
	throws SQLException
  {
	// list1 holds the key column names in the order their values appear in each row pointer.
	// columnNames and columnNamesFeatureTable are parallel: a match at index k in one names the
	// output column at k in the other.
	ArrayList list1 = new ArrayList();
	if(rwParams1!=null)
	{
	  Datum[] dat =rwParams1.getOracleArray();
	  for (int ii=0;ii<dat.length; ii++)
	  {
	    list1.add(((CHAR)dat[ii]).getString());
	  }
	}
	ArrayList list2 = new ArrayList();
	Hashtable ht = new Hashtable();
	if(rwParams2!=null)
	{
	  Datum[] dat2 =rwParams2.getOracleArray();
	  for (int i=0;i<dat2.length; i++)
	  {
	    String rowPtrs = ((CHAR)dat2[i]).getString();
	    WSStringTokenizer vat = 
		new WSStringTokenizer(rowPtrs, CacheConstants.PK_SEPARATOR_VAL);
	    int index = 0;
            Hashtable ht2 = new Hashtable();
	    while(vat.hasMoreTokens())
	    {
	      	// A token whose column is not in columnNames is read and dropped, so the token
	      	// position stays in step with list1.
	      	int k = getIndex(((String)(list1.get(index))), columnNames); 
	      	if(k < 0) 
			{vat.nextToken();}
	      	else
			{ 
				String vObj = vat.nextToken();
				String kObj = ((String)(columnNamesFeatureTable.get(k)));
				ht2.put(kObj,vObj);
			}
		index++;
	    }
	 
            // With list1 [A,B,C], columnNames [A,C], columnNamesFeatureTable [X,Z] and sep
            // standing for PK_SEPARATOR_VAL, the row pointer 1 sep 2 sep 3 becomes 1 sep 3. It is
            // rebuilt in columnNamesFeatureTable order.
            String rowId1="";
	    for(int xx = 0; xx<columnNamesFeatureTable.size(); xx++)
	    {
		String q1 = (String)ht2.get((String)columnNamesFeatureTable.get(xx));
                if (xx ==0) {
                        rowId1=q1;
                }
                else {
                        rowId1 = rowId1+CacheConstants.PK_SEPARATOR_VAL+q1;
                }
	    }  
	    // Several row pointers can reduce to the same key values. Only the first is kept, and
	    // list2 keeps first-seen order.
	    if (ht.get(rowId1)==null) {
		ht.put(rowId1,1); 
	    	list2.add(rowId1);
	    }

	  }
	}

        // An empty list2 still produces a zero-length ROWPOINTERLIST rather than null.
        ArrayDescriptor d = ArrayDescriptor.createDescriptor("MDSYS.ROWPOINTERLIST", conn);

        CHAR[] sqlParamArray = new CHAR[list2.size()];
        for(int i=0;i<list2.size();i++)
        {

                sqlParamArray[i] = new CHAR((String)list2.get(i),CHAR. DEFAULT_CHARSET);
        }

	ARRAY  array = new ARRAY (d, conn, sqlParamArray);
	return array;
  }


    /** logger */

/**
       * Locks the rows of the feature table of the given feature type
       * through MDSYS.SDO_WFS_LOCK.lockRowsById and records the locked
       * rows in the request objects.
       *
       * @param featureType Cached name used by the client
       * @param conn Database connection to be used
       * @throws SQLException is thrown by the jdbc interface
       * @throws DataException is thrown if there is any problem
       * in the input parameters.
       */
 static  void lockRowsByIdInternal(boolean isLock, Node filterNode, Connection conn, WFSRequest req, boolean changeSid,
          String featureType, ArrayList tableList, int numOfRowsToBeLocked,
          ArrayList lockedCacheRows, ArrayList remainingRows, 
          Query query, Lock lockReq, UpdateRequest updateReq, DeleteRequest delReq, 
          String[] tokenIdInfo, int lockLifeDuration, String lockAllFlag,
          ArrayList srcTableRowInfos,
          boolean preComputeLocks, ARRAY iRowIdArray[],
          boolean checkForSchemaValidation, ArrayList prefixNSUriList) throws SQLException, DataException, CacheException
    {
        String featureTable, featureTableUser, featureTableName;

        OracleCallableStatement oracleCStmt = null;
        String tableAlias = "t";

        Hashtable collInfoList = getCollInfoList( query,  lockReq,  updateReq, delReq);
        if (req.getCacheManager().isSingleTableView(featureType))
        	featureTable = req.getCacheManager().getSingleTableViewFeatureTableName(featureType);
        else
        	featureTable = req.getCacheManager().getFeatureTableName(featureType);        
         // featureTable must be qualified as owner.table, for example "OWNER.ROADS" gives user
         // "OWNER" and name "ROADS". Without a dot, indexOf returns -1 and substring(0, -1) throws
         // StringIndexOutOfBoundsException.
         featureTableUser = featureTable.substring(0, featureTable.indexOf("."));
         featureTableName = featureTable.substring(featureTable.indexOf(".")+1);
        ArrayList args = new ArrayList();
        // Generating the where clause adds bind values to args and may add to tableList. The order
        // clause below appends to the same args list, so it must run after this call.
        req.getCacheManager().generateWhereClause(conn, filterNode, featureType,tableAlias, tableList, 
              								args, req.getScopedNSList(),checkForSchemaValidation, prefixNSUriList, collInfoList);
        String orderByClause=null,groupByHavingClause=null;
        
        if ( query!= null)
        {
        	orderByClause = req.getCacheManager().generateOrderClause(conn, query,featureType,tableAlias, tableList, 
				args, req.getScopedNSList(),false, query.getIndexInfo());  	
        }
        
        ArrayList tempKeys = new ArrayList();
        ARRAY iRowIdArray1[] = null;
        // When preComputeLocks is false, the caller's iRowIdArray is used unchanged and tempKeys
        // stays empty.
        if (preComputeLocks) 
            iRowIdArray1 = getIdsToBeLocked(isLock, filterNode, conn, req,
                                                          featureType, tableList,
                                                          checkForSchemaValidation, prefixNSUriList, query,srcTableRowInfos, tempKeys, true, collInfoList); 
        else {
            iRowIdArray1 = iRowIdArray;
        } 
       
         // Slot 0 holds the row ids. Slot 1 holds the key values for ordinary feature types, and
         // slot 2 holds them for single table views, so the array must be at least that long.
         ARRAY rowIdArray = iRowIdArray1[0];
         ARRAY keyArray=null;
         // Formatted key columns from the cache manager take precedence over the key array
         // returned with the row ids.
         if (req.getCacheManager().isFormattedFTPKCols(featureType)) {
              ArrayList ftPKCols = null;
              if(req.getCacheManager().isSingleTableView(featureType))
            	  ftPKCols      = req.getCacheManager().getSingleTableViewFeatureTypeFormattedKeyCols(featureType);
              else
            	  ftPKCols = req.getCacheManager().getFeatureTypeFormattedKeyCols(featureType);
              keyArray = WFSProcessor.convertArrayListToStringList(ftPKCols,conn);
         }else if (req.getCacheManager().isSingleTableView(featureType))
              keyArray = iRowIdArray1[2];
         else
              keyArray = iRowIdArray1[1]; 
         // With changeSid the function form is called and the database returns a new token id in
         // parameter 1. Otherwise the existing token in tokenIdInfo[0] is passed in and kept.
         if (changeSid) {
             boolean stmtClosed = false;
             try {
                            // The three call shapes differ only in whether the order-by and
                            // group-by clauses are bound or passed as SQL null, so the row count
                            // is always the last argument. The bind indexes set below (count at
                            // 12, 13 or 14) must stay in step with the string chosen here.
                            if(orderByClause==null) {
                                oracleCStmt = (OracleCallableStatement)conn.prepareCall(" begin ? := MDSYS.SDO_WFS_LOCK.lockRowsById(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, null, null, ?) ; end;"); 
                                 logger.finest(" begin ? := MDSYS.SDO_WFS_LOCK.lockRowsById(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, null, null, ?) ; end;");
                            } else if(groupByHavingClause==null) {
                                oracleCStmt = (OracleCallableStatement)conn.prepareCall(" begin ? := MDSYS.SDO_WFS_LOCK.lockRowsById(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, null, ?) ; end;");
                                logger.finest(" begin ? := MDSYS.SDO_WFS_LOCK.lockRowsById(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, null, ?) ; end;");

                            } else {
                                oracleCStmt = (OracleCallableStatement)conn.prepareCall(" begin ? := MDSYS.SDO_WFS_LOCK.lockRowsById(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ; end;"); 
                                logger.finest(" begin ? := MDSYS.SDO_WFS_LOCK.lockRowsById(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ; end;");

                            } 

                             oracleCStmt.registerOutParameter(1, OracleTypes.VARCHAR);
                             oracleCStmt.setString(2,featureTableUser);
                             oracleCStmt.setString(3,featureTableName);
                             oracleCStmt.setString(4,tableAlias);
                             print(" tableAlias : " +tableAlias);
                             oracleCStmt.setInt(5, lockLifeDuration);
                             print(" expiry : " +lockLifeDuration);
                             oracleCStmt.registerOutParameter(6, OracleTypes.ARRAY, "MDSYS.ROWPOINTERLIST");
                             oracleCStmt.registerOutParameter(7, OracleTypes.ARRAY, "MDSYS.ROWPOINTERLIST");
                             oracleCStmt.setString(8,lockAllFlag);
                             print(" lockAll : " +lockAllFlag);
                             oracleCStmt.setARRAY(9,keyArray); 
                              // Parameter 10 is always the constant "N" in this method.
                              oracleCStmt.setString(10,"N");
                              oracleCStmt.setARRAY(11,rowIdArray);
                             if(orderByClause==null) {
                                  oracleCStmt.setInt(12, numOfRowsToBeLocked);   
                              } else if(groupByHavingClause==null) {
                                  oracleCStmt.setString(12, orderByClause);
                                  oracleCStmt.setInt(13, numOfRowsToBeLocked); 
                              } else {
                                  oracleCStmt.setString(12, orderByClause);
                                  oracleCStmt.setString(13, groupByHavingClause); 
                                  oracleCStmt.setInt(14, numOfRowsToBeLocked); 
                              } 
                              print(" numOfRowsToBeLocked: " +numOfRowsToBeLocked);

                             // The timeout applies to the lock call only, not to the token call in
                             // the failure path.
                             oracleCStmt.setQueryTimeout(WFSConstants.QUERYTIMEOUT);

                            
                logger.finest("Parameter 1: OUT OracleTypes.VARCHAR");
                logger.finest("Parameter 2: "+featureTableUser);
                logger.finest("Parameter 3: "+featureTableName);
                logger.finest("Parameter 4: "+tableAlias);
                logger.finest("Parameter 5: "+lockLifeDuration);
                logger.finest("Parameter 6:  OUT MDSYS.ROWPOINTERLIST");
                logger.finest("Parameter 7:  OUT MDSYS.ROWPOINTERLIST");
                logger.finest("Parameter 8: "+lockAllFlag); 
                if (keyArray == null) logger.finest("Parameter 9 : null");
                else {
                    logger.finest("Parameter 9(length):  " + keyArray.length());
                    logger.finest("Parameter 9 Content (BEGIN)");
                    Datum datArr[] = keyArray.getOracleArray();
                    for (int i = 0; i < keyArray.length(); i++) {
                        logger.finest(datArr[i].stringValue());
                    }
                    logger.finest("Parameter 9 Content (END)"); 
                }
                logger.finest("Parameter 10: N"); 
                if (rowIdArray == null) logger.finest("Parameter 11 : null");
                else {
                    logger.finest("Parameter 11(length):  " + rowIdArray.length());
                    logger.finest("Parameter 11 Content (BEGIN)");
                    Datum datArr[] = rowIdArray.getOracleArray();
                    for (int i = 0; i < rowIdArray.length(); i++) {
                        logger.finest(datArr[i].stringValue());
                    }
                    logger.finest("Parameter 11 Content (END)"); 
                } 
                if(orderByClause==null) {
                    logger.finest("Parameter 12: "+numOfRowsToBeLocked);
                } else if(groupByHavingClause==null) {
                    logger.finest("Parameter 12: "+orderByClause);
                    logger.finest("Parameter 13: "+numOfRowsToBeLocked);
                } else {
                    logger.finest("Parameter 12: "+orderByClause);
                    logger.finest("Parameter 13: "+groupByHavingClause);
                    logger.finest("Parameter 14: "+numOfRowsToBeLocked);   
                } 
                oracleCStmt.execute(); 
                // tokenIdInfo is used as an in/out holder, so it must have at least one element.
                tokenIdInfo[0]  = oracleCStmt.getString(1);
                //OUT parameter 6 returns the locked rows, OUT parameter 7 the remaining ones
                if(oracleCStmt.getARRAY(6)!=null) {                    
                ARRAY remainingRowsArray = oracleCStmt.getARRAY(6);                     
                remainingRowsArray.getDescriptor();
                Datum rowIDs[] = remainingRowsArray.getOracleArray();
                // Each element of the returned ROWPOINTERLIST is cast to CHAR. Any other Datum
                // type would throw ClassCastException.
                for(int i=0;i<rowIDs.length;i++)
                  lockedCacheRows.add(((CHAR)rowIDs[i]).getString());
                }
                 if(oracleCStmt.getARRAY(7)!=null) { 
                ARRAY extraRowsArray = oracleCStmt.getARRAY(7);                     
                extraRowsArray.getDescriptor(); 
                Datum rowIDs[] = extraRowsArray.getOracleArray();
                for(int i=0;i<rowIDs.length;i++)
                   remainingRows.add(((CHAR)rowIDs[i]).getString());
                }             
            } 
            catch (SQLException sqlexe) {
                //on failure, get a new token id and report all candidate rows as remaining
                if(lockAllFlag!=null && lockAllFlag.equals("N")) {
                    // The failed statement is closed here and stmtClosed is set because
                    // oracleCStmt is then reused for the token call, which the inner finally
                    // closes. With the flag set, the outer finally skips that second statement.
                    if(oracleCStmt!=null) {
                        oracleCStmt.close();
                        stmtClosed = true;
                    }
                    // If generateTokenId itself throws, its SQLException propagates in place of
                    // the original one, and remainingRows is not filled.
                    try {
                        oracleCStmt = (OracleCallableStatement)conn.prepareCall("begin ? := MDSYS.SDO_WFS_LOCK.generateTokenId; end;"); 
                         oracleCStmt.registerOutParameter(1, OracleTypes.VARCHAR);
                        oracleCStmt.execute();
                        tokenIdInfo[0] = oracleCStmt.getString(1);
                    }finally {
                        if(oracleCStmt!=null) oracleCStmt.close(); 
                    }
                    // tempKeys is only passed to getIdsToBeLocked, so when locks were not
                    // precomputed it is empty and nothing is added here.
                    for(int i=0;i<tempKeys.size();i++) 
                     remainingRows.add((String)tempKeys.get(i));                    
                }
                 // The original error is rethrown after the outputs are updated. With lockAllFlag
                 // "N", callers see the failure with a fresh token and remainingRows already set.
                 throw sqlexe;
            } finally {
                if(oracleCStmt!=null && !stmtClosed)
                    oracleCStmt.close(); 
            } 
        }else {
            // No new token is made in this branch. Rows are locked under the token the caller
            // already holds.
            String tokenId = tokenIdInfo[0];
             
            try {
                if(orderByClause==null) {
                    // Same three shapes as the function form, except that the token id is bound as
                    // IN parameter 1 instead of returned. Parameters 2 to 14 therefore keep the
                    // same positions in both branches.
                    oracleCStmt = (OracleCallableStatement)conn.prepareCall(" begin  MDSYS.SDO_WFS_LOCK.lockRowsById(?,?, ?, ?, ?, ?, ?, ?, ?, ?, ?, null, null, ?) ; end;"); 
                    logger.finest(" begin  MDSYS.SDO_WFS_LOCK.lockRowsById(?,?, ?, ?, ?, ?, ?, ?, ?, ?, ?, null, null, ?) ; end;");
                
                } else if(groupByHavingClause==null) { 
                    oracleCStmt = (OracleCallableStatement)conn.prepareCall(" begin  MDSYS.SDO_WFS_LOCK.lockRowsById(?,?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, null, ?) ; end;");
                    logger.finest(" begin  MDSYS.SDO_WFS_LOCK.lockRowsById(?,?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, null, ?) ; end;");
                
                } else { 
                    oracleCStmt = (OracleCallableStatement)conn.prepareCall(" begin  MDSYS.SDO_WFS_LOCK.lockRowsById(?,?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ; end;");
                    logger.finest(" begin  MDSYS.SDO_WFS_LOCK.lockRowsById(?,?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ; end;");
                
                } 

                oracleCStmt.setString(1, tokenId);
                oracleCStmt.setString(2,featureTableUser);
                oracleCStmt.setString(3,featureTableName);
                oracleCStmt.setString(4,tableAlias);
                print(" tableAlias : " +tableAlias);
                oracleCStmt.setInt(5,lockLifeDuration);
                print(" expiry : " +lockLifeDuration);
                oracleCStmt.registerOutParameter(6, OracleTypes.ARRAY, "MDSYS.ROWPOINTERLIST");
                oracleCStmt.registerOutParameter(7, OracleTypes.ARRAY, "MDSYS.ROWPOINTERLIST");
                oracleCStmt.setString(8,lockAllFlag);
                print(" lockAll : " +lockAllFlag);
                oracleCStmt.setARRAY(9,keyArray); 

                oracleCStmt.setString(10,"N");
                oracleCStmt.setARRAY(11,rowIdArray);
                                   
                if(orderByClause==null) {
                    oracleCStmt.setInt(12, numOfRowsToBeLocked);   
                } else if(groupByHavingClause==null) {
                    oracleCStmt.setString(12, orderByClause);
                    oracleCStmt.setInt(13, numOfRowsToBeLocked); 
                } else {
                    oracleCStmt.setString(12, orderByClause);
                    oracleCStmt.setString(13, groupByHavingClause); 
                    oracleCStmt.setInt(14, numOfRowsToBeLocked); 
                } 
                print(" numOfRowsToBeLocked: " +numOfRowsToBeLocked);
                oracleCStmt.setQueryTimeout(WFSConstants.QUERYTIMEOUT);  
                
                logger.finest("Parameter 1: OUT OracleTypes.VARCHAR");
                logger.finest("Parameter 2: "+featureTableUser);
                logger.finest("Parameter 3: "+featureTableName);
                logger.finest("Parameter 4: "+tableAlias);
                logger.finest("Parameter 5: "+lockLifeDuration);
                logger.finest("Parameter 6:  OUT MDSYS.ROWPOINTERLIST");
                logger.finest("Parameter 7:  OUT MDSYS.ROWPOINTERLIST");
                logger.finest("Parameter 8: "+lockAllFlag); 
                if (keyArray == null) logger.finest("Parameter 9 : null");
                else {
                    logger.finest("Parameter 9(length):  " + keyArray.length());
                    logger.finest("Parameter 9 Content (BEGIN)");
                    Datum datArr[] = keyArray.getOracleArray();
                    for (int i = 0; i < keyArray.length(); i++) {
                        logger.finest(datArr[i].stringValue());
                    }
                    logger.finest("Parameter 9 Content (END)"); 
                }
                logger.finest("Parameter 10: N"); 
                if (rowIdArray == null) logger.finest("Parameter 11 : null");
                else {
                    logger.finest("Parameter 11(length):  " + rowIdArray.length());
                    logger.finest("Parameter 11 Content (BEGIN)");
                    Datum datArr[] = rowIdArray.getOracleArray();
                    for (int i = 0; i < rowIdArray.length(); i++) {
                        logger.finest(datArr[i].stringValue());
                    }
                    logger.finest("Parameter 11 Content (END)"); 
                } 
                if(orderByClause==null) {
                    logger.finest("Parameter 12: "+numOfRowsToBeLocked);
                } else if(groupByHavingClause==null) {
                    logger.finest("Parameter 12: "+orderByClause);
                    logger.finest("Parameter 13: "+numOfRowsToBeLocked);
                } else {
                    logger.finest("Parameter 12: "+orderByClause);
                    logger.finest("Parameter 13: "+groupByHavingClause);
                    logger.finest("Parameter 14: "+numOfRowsToBeLocked);   
                }
                oracleCStmt.execute();
                
                
                //OUT parameter 6 returns the locked rows, OUT parameter 7 the remaining ones
                if(oracleCStmt.getARRAY(6)!=null) {                    
                ARRAY remainingRowsArray = oracleCStmt.getARRAY(6);                     
                remainingRowsArray.getDescriptor();
                Datum rowIDs[] = remainingRowsArray.getOracleArray();
                for(int i=0;i<rowIDs.length;i++)
                  lockedCacheRows.add(((CHAR)rowIDs[i]).getString());
                }
                if(oracleCStmt.getARRAY(7)!=null) {                    
                ARRAY remainingRowsArray = oracleCStmt.getARRAY(7);                     
                remainingRowsArray.getDescriptor(); 
                Datum rowIDs[] = remainingRowsArray.getOracleArray();
                for(int i=0;i<rowIDs.length;i++)
                   remainingRows.add(((CHAR)rowIDs[i]).getString());
                }                            
            } 
            catch (SQLException sqlexe) {
                //on failure, report all candidate rows as remaining
                if(lockAllFlag!=null && lockAllFlag.equals("N")) { 
                 for(int i=0;i<tempKeys.size();i++) 
                     remainingRows.add((String)tempKeys.get(i));                    
                }
                 throw sqlexe;
            } finally {
                if(oracleCStmt!=null)
                    oracleCStmt.close();
            }
        }
        
        //Now reorder srcTableRowInfos to follow the order of the locked rows
            if (srcTableRowInfos!=null && srcTableRowInfos.size()>0) {
            // Reordering runs only if some rows were left unlocked or numOfRowsToBeLocked is 0 or
            // more. Otherwise srcTableRowInfos keeps its order and length. After reordering it
            // holds one entry per locked row and drops entries for rows that were not locked.
            if (remainingRows.size() > 0 || numOfRowsToBeLocked > -1) {               
                Hashtable hTemp;
                ArrayList tempSrcRowInfos =  new ArrayList();
                int index;
                for (int i = 0; i < lockedCacheRows.size(); i++) {
                    // The index found in tempKeys is used as a position in srcTableRowInfos, so
                    // the two lists must be parallel. Example: if getIndex gives each key's
                    // position, then tempKeys [k1,k2,k3] and locked rows [k3,k1] turn
                    // srcTableRowInfos into [info3, info1].
                    index =  WFSProcessor.getIndex((String) lockedCacheRows.get(i), tempKeys);
                    hTemp = (Hashtable)srcTableRowInfos.get(index);
                    tempSrcRowInfos.add(hTemp); 
                }                
                // The list is cleared and refilled in place because the caller holds this same
                // list. Assigning a new list to the parameter would not reach the caller.
                srcTableRowInfos.clear(); 
                for(int i=0;i<tempSrcRowInfos.size();i++) {
                    srcTableRowInfos.add((Hashtable)tempSrcRowInfos.get(i));
                }
                
            }
        }
            // One Hashtable, keyed by the qualified feature table name, is handed to every
            // non-null request object. The lockedCacheRows list is put in as is, not copied here.
            Hashtable htLockedRows = new Hashtable();
            htLockedRows.put(featureTable, lockedCacheRows);
            if (query != null)
                query.setTableLockInfo(htLockedRows);
            
            if (lockReq!= null)
                lockReq.setTableLockInfo(htLockedRows);
            
            if (updateReq!= null)
                updateReq.setTableLockInfo(htLockedRows);
            if (delReq != null) {
                delReq.setTableLockInfo(htLockedRows);
                delReq.setDeleteCacheRows(lockedCacheRows);
            }
        
    }

    /**
     * Unlocks, table by table, the rows recorded in htLockedRows under tokenId. htLockedRows must
     * not be null, since its size is read first. Each key must be a qualified owner.table name,
     * and each value a list of row pointers.
     */
    static void unLockRows(Connection conn, WFSRequest req, String tokenId, String featureType,
             Hashtable htLockedRows ) throws SQLException, DataException, CacheException
    {
        String featureTable, featureTableUser, featureTableName;
        
        print("In UnLockRows : " +htLockedRows.size());
        String tableAlias = "t";
        Hashtable htTempLockedRows = htLockedRows;
        boolean isMView = req.getCacheManager().isMTableViewFeatureType(featureType);
        Enumeration ftTables = htTempLockedRows.keys();
        while(ftTables.hasMoreElements()) {
            featureTable = (String)ftTables.nextElement();
            print("featureTypeTable : " +featureTable);
            featureTableUser = featureTable.substring(0, featureTable.indexOf("."));
            featureTableName = featureTable.substring(featureTable.indexOf(".")+1);
            ArrayList lockedCacheRows  = (ArrayList)htTempLockedRows.get(featureTable);
            // Tables with no recorded rows are skipped, so the unlock procedure is never called
            // with an empty row list.
            if (lockedCacheRows== null || lockedCacheRows.size() == 0) continue;
            // For this kind of feature type, the key columns are looked up per table. In the other
            // branch they depend only on the feature type and are the same for every table.
            if (isMView) {
                ARRAY keyArray=null;
                ArrayList mViewKeys = null;
                if (req.getCacheManager().isFormattedFTPKCols(featureType)) { 
                   mViewKeys        = req.getCacheManager().getFormattedViewTablekeys(featureType,featureTable);                    
                } else {                      
                   mViewKeys      = req.getCacheManager().getTableKeys(featureType,featureTable);
                }

                //unLock Cache rows..
                ARRAY rowIDsArr= WFSProcessor.convertArrayListToRowPointerList(lockedCacheRows,conn);
                keyArray = WFSProcessor.convertArrayListToStringList(mViewKeys,conn);
                 // Each table is unlocked by a separate database call. If one call throws, the
                 // tables already handled stay unlocked and the rest stay locked.
                 unLockRowsById(conn, req, tokenId,featureTableUser,
                         featureTableName, tableAlias,keyArray,"N", rowIDsArr) ;
            } else { 
                ArrayList keyCols=null;
                ARRAY keyArray=null;
                if (req.getCacheManager().isFormattedFTPKCols(featureType)) {
                 if(req.getCacheManager().isSingleTableView(featureType)) 
                    keyCols      = req.getCacheManager().getSingleTableViewFeatureTypeFormattedKeyCols(featureType);
                 else 
                    keyCols = req.getCacheManager().getFeatureTypeFormattedKeyCols(featureType); 
                } else {
                    if(req.getCacheManager().isSingleTableView(featureType)) 
                        	keyCols    = req.getCacheManager().getSingleTableViewFeatureTypePKCols(featureType); 
                     else
                     	keyCols = req.getCacheManager().getPrimaryKeyCols(featureType);
                }
                //unLock Cache rows..
                ARRAY rowIDsArr= WFSProcessor.convertArrayListToRowPointerList(lockedCacheRows,conn);
                keyArray = WFSProcessor.convertArrayListToStringList(keyCols,conn);
                 unLockRowsById(conn, req, tokenId,featureTableUser,
                         featureTableName, tableAlias,keyArray,"N", rowIDsArr) ;
            }
        }
    }
    
    /**
     * Calls MDSYS.SDO_WFS_LOCK.unLockRowsById once for a single owner.table with the given key
     * columns and row pointers. The statement is closed in finally whether or not the call
     * succeeds.
     */
    static void unLockRowsById(Connection conn,WFSRequest req, String tokenId,
            String featureTableUser, String featureTableName, String tableAlias,
             ARRAY keyArray, String lockAll, 
            ARRAY rowIdArray) throws SQLException, DataException, CacheException
    {
            OracleCallableStatement oracleCStmt=null;
            try {              
                oracleCStmt = (OracleCallableStatement)conn.prepareCall(" begin MDSYS.SDO_WFS_LOCK.unLockRowsById(?, ?, ?, ?, ?, ?, ?) ; end;");
                print("begin MDSYS.SDO_WFS_LOCK.unLockRowsById(?, ?, ?, ?, ?, ?, ?, ?) ; end;");
                oracleCStmt.setString(1,tokenId);
                print("tokenId : "+tokenId);
                oracleCStmt.setString(2,featureTableUser);
                print("featureTableUSer: "+featureTableUser);
                oracleCStmt.setString(3,featureTableName);
                print("featureTableName: "+featureTableName);
                oracleCStmt.setString(4,tableAlias);
                oracleCStmt.setARRAY(5,keyArray); 
                // lockAll is passed through unchanged. Both callers in this class pass "N".
                oracleCStmt.setString(6,lockAll);
                oracleCStmt.setARRAY(7,rowIdArray);
                logger.finest("DB Command :  begin MDSYS.SDO_WFS_LOCK.unLockRowsById(?, ?, ?, ?, ?, ?, ?); end;");
                logger.finest("Parameter 1 :"+tokenId);
                logger.finest("Parameter 2: "+featureTableUser);
                logger.finest("Parameter 3: "+featureTableName);
                logger.finest("Parameter 4: "+tableAlias); 
                if (keyArray == null) logger.finest("Parameter 5 : null");
                else {
                    logger.finest("Parameter 5(length):  " + keyArray.length());
                    logger.finest("Parameter 5 Content (BEGIN)");
                    Datum datArr[] = keyArray.getOracleArray();
                    for (int i = 0; i < keyArray.length(); i++) {
                        logger.finest(datArr[i].stringValue());
                    }
                    logger.finest("Parameter 5 Content (END)"); 
                }
                logger.finest("Parameter 6: N"); 
                if (rowIdArray == null) logger.finest("Parameter 7 : null");
                else {
                    logger.finest("Parameter 7(length):  " + rowIdArray.length());
                    logger.finest("Parameter 7 Content (BEGIN)");
                    Datum datArr[] = rowIdArray.getOracleArray();
                    for (int i = 0; i < rowIdArray.length(); i++) {
                        logger.finest(datArr[i].stringValue());
                     }
                    logger.finest("Parameter 7 Content (END)"); 
                }
                oracleCStmt.execute();
                
            } 
            finally { 
                if (oracleCStmt != null) {
                    oracleCStmt.close();                    
                }
            }
    }



    /**
     * GetFeatureWithLock: locks the rows the query selects, up to maxFeatures, under the
     * response's lock id (a new one for the first query), then runs the query as processQuery does
     * for GetFeature and adds its features to the response.
     */
    static void processQueryWithLock(Query query, GetFeatureResponse response, int currentGid, double[] bound,
            Connection dbConn, WFSRequest wfsRequest, int[] numFeaturesReturned, double[] bbox) throws WFSException {
        GetFeatureRequest getFeatRequest = (GetFeatureRequest)wfsRequest.getRequest();
        try {
            lockRowsById(false, query.getFilter(), dbConn, wfsRequest, response, response.getLockId() == null,
                         query.getTypeName(), getFeatRequest.getRootAttrs(), getFeatRequest.getMaxFeatures(),
                         new ArrayList(), query, new ArrayList(), query.getIndexViewJoin(), query.getIndexInfo(),
                         wfsRequest.getCacheManager().isMTableViewFeatureType(query.getTypeName()));
        } catch (SQLException sqlex) {
            throwWFSException(wfsRequest, "WFS-1028", sqlex);
        } catch (DataException dex) {
            throwWFSException(wfsRequest, "WFS-1028", dex);
        } catch (CacheException cex) {
            throwWFSException(wfsRequest, "WFS-1028", cex);
        }
        // Type 2 sends processQuery here, and the lock option makes it refuse rows whose ids it did
        // not collect itself; the rows are locked above, so the query runs as for a GetFeature.
        wfsRequest.setType(1);
        getFeatRequest.setLockOption(false);
        try {
            processQuery(query, response, currentGid, bound, dbConn, wfsRequest, numFeaturesReturned, bbox);
        } finally {
            wfsRequest.setType(2);
            getFeatRequest.setLockOption(true);
        }
    }

    /**
     * Locks the rows a GetFeature request selects, picking the multi-table or single-table path.
     * An existing lock id is reused unless newLock is set, and only a newly created id is written
     * back to the response.
     */
    static void lockRowsById(boolean forUpdate, Node filterNode, Connection connection, WFSRequest request,
                             GetFeatureResponse response, boolean newLock,
                             String typeName, ArrayList idList,
                             int lockIndex, ArrayList lockedIds,
                             Query query,
                             ArrayList notLockedIds,
                             boolean skipLocked, ArrayList rowIds,  boolean multiTable) throws SQLException,
                                                                                   DataException,
                                                                                   CacheException, WFSException {
        String lockId = null;
        // An existing lock id is reused unless a new lock is requested.
        if (!newLock) {
            lockId = response.getLockId();
        }
        // One-element array used as an out parameter: the internal call may fill in a generated
        // lock id, which is read back after it returns.
        String[] lockIdHolder = new String[1];
        lockIdHolder[0] = lockId;
        GetFeatureRequest getFeatureRequest =
            (GetFeatureRequest)request.getRequest();
        // The request's expiry overrides the default only when it is non-zero.
        int expiry = WFSConstants.LOCKEXPIRY;
        if (getFeatureRequest.getExpiry() != 0)
            expiry = new Integer(getFeatureRequest.getExpiry());
        String lockFlag = "Y";   
        ArrayList rowList = new ArrayList(); 
        // Only the multi-table path looks at lockIndex: a value of 0 or more switches the flag to
        // "N". The single-table path always passes "Y".
        if(multiTable) {
          if(lockIndex > -1)
              lockFlag = "N";
        lockRowsByIdMTableInternal(forUpdate, filterNode, connection, request, newLock, typeName, idList, lockIndex, lockedIds, rowList,
                                   query, null,  null, null, lockIdHolder, expiry, lockFlag, notLockedIds, true, null);
        }
        else
            lockRowsByIdInternal(forUpdate, filterNode, connection, request, newLock, typeName, idList, lockIndex,
                               lockedIds,rowList, query, null, null, null,lockIdHolder, expiry, lockFlag, notLockedIds, true, null,skipLocked,rowIds);
        //if lock id is not already set this lock id is a new one. Set it for return.
        if (newLock)
            response.setLockId(lockIdHolder[0]);

    }

    /**
     * Transaction variant: it passes the update or delete request through, always uses the default
     * expiry and the "Y" flag, and stores the lock id as a string.
     */
    static void lockRowsById(boolean forUpdate,
                             Node filterNode, Connection connection,
                             WFSRequest request,
                             TransactionResponse response, boolean newLock,
                             String typeName,
                             ArrayList idList,
                             UpdateRequest updateRequest,
                             DeleteRequest deleteRequest,
                             int lockIndex,
                             ArrayList lockedIds, Query query,
                             ArrayList notLockedIds,
                             boolean skipLocked, ArrayList rowIds, boolean multiTable) throws SQLException,
                                                                                   DataException,
                                                                                   CacheException, WFSException {
        String lockId = null;
        if (!newLock) {
            lockId = response.getLockId();
        }
        String[] lockIdHolder = new String[1];
        lockIdHolder[0] = lockId;
        int expiry = WFSConstants.LOCKEXPIRY;
        String lockFlag = "Y";
        ArrayList rowList  = new ArrayList();
        if(multiTable) {
        lockRowsByIdMTableInternal(forUpdate,
                          filterNode,
                          connection,
                          request, newLock, typeName, idList, lockIndex,
                          lockedIds,
                          rowList,
                          null, null,
                          updateRequest,
                          deleteRequest, lockIdHolder, expiry, lockFlag,
                          notLockedIds, true,null);
        }
        else 
        lockRowsByIdInternal(forUpdate,
                          filterNode,
                          connection,
                          request, newLock, typeName, idList, lockIndex,
                          lockedIds,
                          rowList, 
                          null, null, updateRequest,
                          deleteRequest, lockIdHolder, expiry, lockFlag,
                          notLockedIds, true,null,skipLocked,rowIds);
        if (newLock)
            response.setLockId("" + lockIdHolder[0]);
    }


    /**
     * LockFeature variant: it locks the features matched by the lock's filter and, in SOME mode,
     * builds the FeaturesLocked and FeaturesNotLocked XML from the ids the internal call
     * collected.
     */
    static void lockRowsById(Lock lock, Connection connection,
                             LockFeatureResponse response, WFSRequest request,
                             boolean newLock, boolean skipLocked, ArrayList rowIds, boolean multiTable) throws SQLException,
                                                                                          DataException,
                                                                                          CacheException,
                                                                                          WFSException {
        String lockId = null;
        // An existing lock id is reused unless a new lock is requested.
        if (!newLock)
            lockId = response.getLockId();
        String[] lockIdHolder = new String[1];
        lockIdHolder[0] = lockId;
        LockFeatureRequest lockFeatureRequest =
            (LockFeatureRequest)request.getRequest();
        // An expiry of 0 means none was given, so the default LOCKEXPIRY is used instead.
        int expiry = WFSConstants.LOCKEXPIRY;
        if (lockFeatureRequest.getExpiry() != 0)
            expiry = new Integer(lockFeatureRequest.getExpiry());
        int lockIndex = -1;
        String typeName = lock.getTypeName();
        ArrayList rootAttrs = request.getRootAttrs();
        ArrayList lockedIds = new ArrayList();
        ArrayList notLockedIds = new ArrayList();
        //LOCK EXPIRY: set if the user passes a value
        if (lockFeatureRequest.getExpiry() != 0) {
            expiry = new Integer(lockFeatureRequest.getExpiry());
        }
        //CLIENT CAN PASS ALL OR SOME 
        String lockAction = lockFeatureRequest.getLockAction();
        String lockAllFlag = null;
        // A missing lock action counts as ALL. Any value other than exactly "ALL" is treated as
        // SOME ("N"), which is also the only mode that reports per-feature results.
        if (lockAction == null)
            lockAllFlag = "Y";
        else if (lockAction.equals("ALL"))
            lockAllFlag = "Y";
        else
            lockAllFlag = "N";        
        try {
          if(multiTable) 
            lockRowsByIdMTableInternal(false,
                              lock.getFilter(),
                              connection, request, newLock, typeName,
                             rootAttrs,
                             lockIndex,
                             lockedIds,
                             notLockedIds,
                              null,
                              lock, null,  null,
                              lockIdHolder, expiry,
                                lockAllFlag, null, true,null);
          else            
              lockRowsByIdInternal(false,
                                lock.getFilter(),
                                connection, request, newLock, typeName,
                               rootAttrs,
                               lockIndex,
                               lockedIds,
                               notLockedIds,
                                null,
                                lock, null,  null,
                                lockIdHolder, expiry,
                                  lockAllFlag, null, true,null,skipLocked,rowIds);
        } catch (SQLException e) {
            // In ALL mode any SQL failure propagates. In SOME mode it propagates only when no
            // feature was recorded as not locked; otherwise it is swallowed so the response can
            // still list the partial result.
            if (lockAllFlag == null || lockAllFlag.equals("Y"))
                throw e;
            else if (notLockedIds.size() == 0)
                throw e;
            //otherwise we will send whatever features were not locked.
        }
        //if lock id is not already set this lock id is a new one. Set it for return.
        if (newLock)
            response.setLockId(lockIdHolder[0]);
        //create XML for the response.
        if (lockAllFlag.equals("N")) {
            //features locked
            for (int index = 0; index < lockedIds.size(); index++) {
                String featureId = (String)lockedIds.get(index);
                XMLElement featureLocked = response.getFeatureLocked();
                // The FeaturesLocked wrapper is created on the first id and stored on the
                // response, so later ids reuse it. If no ids were locked, no wrapper element is
                // created at all.
                if (featureLocked == null)
                    featureLocked =
                        (XMLElement)response.getXMLDocument().createElementNS(CacheConstants.WFS_URL,
                                                                              "wfs:FeaturesLocked");
                response.setFeatureLocked(featureLocked);
                XMLElement element =
                    (XMLElement)response.getXMLDocument().createElementNS(CacheConstants.OGC_URL,
                                                                          "ogc:FeatureId");
                featureLocked.appendChild(element);
                element.setAttribute("fid", featureId);

            }
            //features not locked
            for (int index = 0; index < notLockedIds.size(); index++) {
                String featureId = (String)notLockedIds.get(index);
                XMLElement featureNotLocked = response.getFeatureNotLocked();
                // The same lazy pattern applies to FeaturesNotLocked: the element exists only if
                // at least one feature could not be locked.
                if (featureNotLocked == null)
                    featureNotLocked =
                        (XMLElement)response.getXMLDocument().createElementNS(CacheConstants.WFS_URL,
                                                                              "wfs:FeaturesNotLocked");
                response.setFeatureNotLocked(featureNotLocked);
                XMLElement element =
                    (XMLElement)response.getXMLDocument().createElementNS(CacheConstants.OGC_URL,
                                                                          "ogc:FeatureId");
                featureNotLocked.appendChild(element);
                element.setAttribute("fid", featureId);

            }
        }
    }



  /**
   * Selects the primary key columns of every feature row matching the filter. The query has the
   * form " select t.k1, t.k2 from table t [, xmltable v] [, collection segment] where ...". The
   * rows are returned in a Hashtable keyed by the feature table name, not the type name.
   */
  static Hashtable getIdsToBeUnLocked (Node filterNode, Connection conn,
                                       WFSRequest request,
                                       UpdateRequest update,
                                       DeleteRequest deleteReq,
                                       String requestTypeName,
                                       ArrayList namespaces,
                                       boolean xmlTablePresent, ArrayList retXMLTabElements) throws SQLException, DataException, CacheException {
    
        Hashtable spatialCollInfoList = getCollInfoList(null, null, update, deleteReq);
    
        //collect the where clause from the filter node
        String featureTableAlias = "t";
        ArrayList lookupArray = new ArrayList();
        ArrayList bindValues = new ArrayList();
        // The same retXMLTabElements list is later passed to generateXMLTableClause, and
        // bindValues must hold the values for the where clause before the query runs, so keep this
        // call ahead of building dbCommand.
        String whereClause =
          request.getCacheManager().generateWhereClause(conn, filterNode,
                                                        requestTypeName,
                                                        featureTableAlias,
                                                        namespaces,
                                                        bindValues,
                                                        request.getScopedNSList(),   
                                                        xmlTablePresent,
                                                        retXMLTabElements,
                                                        spatialCollInfoList);


        String tableName = request.getCacheManager().getFeatureTableName(requestTypeName);

        String fidName = null;

        String dbCommand = " select ";
        //the type table holds the primary key, which could be composite
        Hashtable typeTable = (Hashtable)request.getCacheManager().getFeatureTypeTable().get(requestTypeName);
        String compositePKInfo = (String)typeTable.get(WFSConstants.PRIMARY_KEY);
        // The PRIMARY_KEY entry holds one or more key column names joined by PK_SEPARATOR. With
        // two columns ID and VER, the select list becomes " select t.ID, t.VER". The entry must be
        // present, because StringTokenizer does not accept null.
        StringTokenizer st3 = new StringTokenizer(compositePKInfo, CacheConstants.PK_SEPARATOR);
        //collect the primary key column names into retFidVal
        boolean firstTime = true;
        ArrayList retFidVal = new ArrayList();
        while (st3.hasMoreTokens()) {
            //get the primary key of the feature
            fidName = st3.nextToken();
            // Commas go between columns only, never before the first one.
            if (!firstTime)
                dbCommand = dbCommand + ", ";
            firstTime = false;
            dbCommand = dbCommand + featureTableAlias + "."+fidName;
            retFidVal.add(fidName);
        }
        dbCommand = dbCommand + " from " + tableName + " " + featureTableAlias;

    
        // The XMLTable and the collection segment are joined with commas, so only the where clause
        // relates their rows to t.
        if (xmlTablePresent)    {
            dbCommand = dbCommand + " , ";
            dbCommand = dbCommand + 
            request.getCacheManager().generateXMLTableClause(requestTypeName, retXMLTabElements);
            dbCommand += " v ";
        }
    
        //generate from clause..
        if (spatialCollInfoList!= null && (spatialCollInfoList.get(requestTypeName) != null)) {
            dbCommand = dbCommand + " , ";
            dbCommand = dbCommand + ((WSSpatialCollectionInfo)spatialCollInfoList.get(requestTypeName)).generateFromClauseSegment();
        }
    
     
        // With no where clause, every row of the feature table is selected.
        if (whereClause != null)
            dbCommand = dbCommand + " where " + whereClause;



        // lookupArray starts empty. Whatever processResultSetContent adds to it is what gets
        // returned.
        processResultSetContent(conn, request, lookupArray, null, false, dbCommand,
                                bindValues, retFidVal, requestTypeName);
    
        Hashtable ret = new Hashtable();
        print("lookupArray Size() : " + lookupArray.size());
        ret.put(tableName, lookupArray);
        // The delete request is given the same list object that is returned, not a copy.
        if(deleteReq != null){
          deleteReq.setDeleteCacheRows(lookupArray);
        }
        return ret;

  }
    
  /**
   * Takes the ids of a multi-table view feature type through getIdsToBeUnLockedMTable and those of
   * any other feature type through the single-table form above.
   */
  static Hashtable getIdsToBeUnLocked (Node filterNode, Connection conn,
                                       WFSRequest request,
                                       UpdateRequest update,
                                       DeleteRequest deleteReq,
                                       String requestTypeName,
                                       ArrayList namespaces,
                                       boolean xmlTablePresent, ArrayList retXMLTabElements,
                                       boolean isMTableView) throws SQLException, DataException, CacheException {
    if (isMTableView)
      return getIdsToBeUnLockedMTable(filterNode, conn, request, update, deleteReq, requestTypeName, namespaces);
    return getIdsToBeUnLocked(filterNode, conn, request, update, deleteReq, requestTypeName, namespaces,
                              xmlTablePresent, retXMLTabElements);
  }

  /**
   * Collects the ids of the features matching the filter, then maps their key values to the keys
   * of each view table of the type. The result is keyed by view table name.
   */
  static Hashtable getIdsToBeUnLockedMTable (Node filterNode, Connection conn,
                                             WFSRequest request,
                                             UpdateRequest update,
                                             DeleteRequest del, String requestTypeName,
                                             ArrayList namespaces) throws SQLException, DataException, CacheException {
    //collect the where clause from the filter node
    String featureTableAlias = "t";
    ArrayList bindValues = new ArrayList();
    request.getCacheManager().generateWhereClause(conn, filterNode, requestTypeName,
                                                  featureTableAlias, namespaces,bindValues,request.getScopedNSList());

    ARRAY[] ids =
      getIdsToBeLocked(false, filterNode, conn, request, requestTypeName, namespaces,
                       false, null, null, null,new ArrayList() ,false, null);

    // Element 0 of the result is used as the id array and element 1 as the key array.
    ARRAY idSqlArray = ids[0];
    ARRAY keySqlArray = ids[1];

    ArrayList idArray = getArray(idSqlArray);
    // The delete request receives the ids of the feature rows, not the view table rows.
    if(del != null){
      del.setDeleteCacheRows(idArray);
    }

    //get the viewtable name for the given featuretype
    ArrayList viewTableNames = request.getCacheManager().getViewTables(requestTypeName);
    String viewTableName = null;
    request.getCacheManager().getFeatureTableName(requestTypeName);
    ArrayList fidNames = request.getCacheManager().getPrimaryKeyCols(requestTypeName);

    Hashtable ret = new Hashtable();
    for (int i=0; i<viewTableNames.size(); i++) {

      viewTableName = (String)viewTableNames.get(i);
      ArrayList viewTableKeyNames = request.getCacheManager().getViewTableKeys(requestTypeName,
                                                                   viewTableName);
      // Without view table keys of their own, the view table rows are matched on the feature
      // type's primary key columns.
      if (viewTableKeyNames == null)  {
          // if the user does not provide values for the primary
          // keys of the view table, use the primary key columns of
          // the table passed in
          viewTableKeyNames = fidNames;
      }
      ArrayList tableKeyNames = request.getCacheManager().getTableKeys(requestTypeName, viewTableName);

      getSQLParams(tableKeyNames, conn);
      ARRAY lookupSQL = getKeyValParams(viewTableKeyNames, tableKeyNames, keySqlArray,  idSqlArray, conn);
      ArrayList lookupArray = getArray(lookupSQL);
      ret.put(viewTableName, lookupArray);

    }

    return ret;
  }

  /**
   * Runs the given query with the bind values and returns the first
   * column of its first row as a string, or null if there is no row.
   */
  public static String getFidStrVal(String featureTypeName, Connection conn,
                                    String dbCommand, ArrayList bindValues, WFSRequest request) 
  throws SQLException {
      String fidStrVal  = null;

      OraclePreparedStatement ps = null;
      OracleResultSet ors = null;
      try {
        ps = (OraclePreparedStatement)conn.prepareStatement(dbCommand);

        //bind the values
        request.getCacheManager().bindInputParams(conn, ps, bindValues);

        logger.finest("DBCommand: " + dbCommand);
        WSProperties.logBindParams(logger, bindValues);

        ors =(OracleResultSet) ps.executeQuery();
        if(ors.next())
          fidStrVal = ors.getString(1);

      }finally{
        if(ors != null){
          ors.close();
        }
        if(ps != null){
          ps.close();
        }
      }

    return fidStrVal;
  }

  /**
   * Returns a new list and leaves the argument unchanged. A null list gives null, and every
   * element must be a String.
   */
  public static ArrayList replaceQuote (ArrayList strArr) {
      if (strArr == null)
          return null;
      ArrayList retArr = new ArrayList();
      for (int i = 0; i < strArr.size(); i++) {
          retArr.add(replaceQuoteStr((String)strArr.get(i)));
      }
      return retArr;
  }
    
  /**
   * replace the 'quote' char with escape + quote for SQL
   */
  public static String replaceQuoteStr (String str) {
      if (str == null)
          return null;
      // Doubles each single quote, so it's becomes it''s inside an SQL literal.
      return str.replaceAll("'", "''");
  }

  /**
   * return true if node represents a spatial predicate
   */
        
  public static boolean isSpatialProperty (Node node) {
      // The spatial operator element is looked for two levels above node. Without a grandparent,
      // the answer is false.
      if (node.getParentNode() == null ||
          node.getParentNode().getParentNode() == null)
          return false;
            
      // Now grab the spatial node - the grandparent
      Node grandParNode = node.getParentNode().getParentNode();
      String nsUrl = grandParNode.getNamespaceURI();
      String localName = grandParNode.getLocalName();
            
      print("In isSpatialProperty :" + nsUrl + 
            " : " + localName);
            
      // A grandparent without a namespace or local name is never a spatial operator.
      if (localName == null || nsUrl == null)
          return false;
            
      if ((localName.equals (CacheConstants.BBOX_TAG) && 
           nsUrl.equals(CacheConstants.OGC_URL)) ||
          (localName.equals (CacheConstants.EQUALS_TAG) && 
           nsUrl.equals(CacheConstants.OGC_URL)) ||
          (localName.equals (CacheConstants.CONTAINS_TAG) && 
           nsUrl.equals(CacheConstants.OGC_URL)) ||
          (localName.equals (CacheConstants.CROSSES_TAG) && 
           nsUrl.equals(CacheConstants.OGC_URL)) ||
          (localName.equals (CacheConstants.DISJOINT_TAG) && 
           nsUrl.equals(CacheConstants.OGC_URL)) ||
          (localName.equals (CacheConstants.INTERSECTS_TAG) && 
           nsUrl.equals(CacheConstants.OGC_URL)) ||
          (localName.equals (CacheConstants.OVERLAPS_TAG) && 
           nsUrl.equals(CacheConstants.OGC_URL)) ||
          (localName.equals (CacheConstants.TOUCHES_TAG) && 
           nsUrl.equals(CacheConstants.OGC_URL)) ||
          (localName.equals (CacheConstants.WITHIN_TAG) && 
           nsUrl.equals(CacheConstants.OGC_URL)) ||
          (localName.equals (CacheConstants.BEYOND_TAG) && 
           nsUrl.equals(CacheConstants.OGC_URL)) ||
          (localName.equals (CacheConstants.DWITHIN_TAG) && 
           nsUrl.equals(CacheConstants.OGC_URL))   
            )
      return true;
      else
          return false;
  }
    
  /**
   * Only a path whose last character is ']' is changed, and it is cut at its last '['. For
   * example, a/b[2] becomes a/b.
   */
  static String removeEndArrBraces (String path) {
      if (path == null)
          return null;
        
  	  if (path.lastIndexOf ("]") == path.length() - 1) {
          return path.substring(0, path.lastIndexOf("["));
      }
      else
          return path;
  }
    
  /**
   * Strips a trailing index, expands namespace prefixes and normalizes the path, then compares it
   * with every normalized collection pattern of the type. If the type has no pattern list, the
   * answer is false.
   */
  public static boolean isSpatialCollectionProperty(Node valNode, 
                                                    CacheManager cache, 
                                                    ArrayList namespaces,
                                                    Hashtable scopedNSList,
                                                    String typeName) {
    
      ArrayList nsDefnList = populateNameSpaceDefnList(namespaces);
      print("In isSpatialCollectionProperty valNode.getNodeValue(): " + valNode.getNodeValue());
      String pathWithoutEndArrBraces = removeEndArrBraces (valNode.getNodeValue());
      print("In isSpatialCollectionProperty pathWithoutEndArrBraces: " + pathWithoutEndArrBraces);
      String expandedPath = 
          expandNSPath(pathWithoutEndArrBraces, "", nsDefnList, cache, scopedNSList, valNode.getParentNode());

      print("In isSpatialCollectionProperty expandedPath : " + expandedPath);
        
      String normalPath = getNormalizedPath(cache, expandedPath);
      print("In isSpatialCollectionProperty normalized Path: " + normalPath);
        
      ArrayList normalSpatialColPathList 
          = cache.getNormalizedSpatialCollPathList(typeName);
        
      // check if the normalPath is in the list
      if (normalSpatialColPathList != null) {
          for (int i = 0; i < normalSpatialColPathList.size(); i++) {
              ArrayList pathList = 
                  (ArrayList)normalSpatialColPathList.get(i);
                
              for (int j = 0; j < pathList.size(); j++) {
                  String normalPattern = (String)pathList.get(j);
                  print("normalPattern : " + normalPattern);
                    
                  if (normalPattern.equals (normalPath)) 
                      return true;
              }
          }
      }

      return false;
  }
    
  public static void processSpatialCollectionProperty(Node valNode, WFSRequest wfsRequest,  
                                                      String reqType,
                                                      Object query,
                                                      ArrayList namespaces,
                                                      String typeName) {
    
      processSpatialCollectionProperty(valNode,wfsRequest, reqType,
                                       query,
                                       namespaces,
                                       typeName, false);
  }
    
  /**
   * Gets or creates the WSSpatialCollectionInfo for typeName on the request object. reqType
   * decides the cast, so query must be a Query, Lock, UpdateRequest or DeleteRequest to match
   * QUERY_TAG, LOCK_TAG, UPDATE_TAG or DELETE_TAG. Unless isPostData is true, it then records
   * which spatial collections the property path in valNode belongs to, and whether each match is
   * exact or needs a LIKE pattern.
   */
  public static void processSpatialCollectionProperty(Node valNode, WFSRequest wfsRequest,  
                                                      String reqType,
                                                      Object query,
                                                      ArrayList namespaces,
                                                      String typeName, 
                                                      boolean isPostData) {

      /* 
         When isPostData is true the namespaces are already expanded, so only
         the WSSpatialCollectionInfo instance is created and the method returns.
      */
      WSSpatialCollectionInfo sci = null;
      if (reqType.equals (WFSConstants.QUERY_TAG)) {
          sci = ((Query)query).getSpatialCollInfo(typeName);
            
          if (sci == null) { 
              sci = new WSSpatialCollectionInfo();
              sci.setTypeName(typeName);
              sci.setTypeId(wfsRequest.getCacheManager().getFeatureTypeId(typeName));
            
              ((Query)query).setSpatialCollInfo(typeName, sci);
          }
      }
    
      if (reqType.equals (WFSConstants.LOCK_TAG)) {
          sci = ((Lock)query).getSpatialCollInfo(typeName);
        
          if (sci == null) {
              sci = new WSSpatialCollectionInfo();
              sci.setTypeName(typeName);
              sci.setTypeId(wfsRequest.getCacheManager().getFeatureTypeId(typeName));
            
              ((Lock)query).setSpatialCollInfo(typeName, sci);
          }
      }
    
      if (reqType.equals (WFSConstants.UPDATE_TAG)) {
          sci = ((UpdateRequest)query).getSpatialCollInfo(typeName);
        
          if (sci == null) {
              sci = new WSSpatialCollectionInfo();
              sci.setTypeName(typeName);
              sci.setTypeId(wfsRequest.getCacheManager().getFeatureTypeId(typeName));
            
              ((UpdateRequest)query).setSpatialCollInfo(typeName, sci);
          }
      }
        
      if (reqType.equals (WFSConstants.DELETE_TAG)) {
          sci = ((DeleteRequest)query).getSpatialCollInfo(typeName);
            
          if (sci == null) {
              sci = new WSSpatialCollectionInfo();
              sci.setTypeName(typeName);
              sci.setTypeId(wfsRequest.getCacheManager().getFeatureTypeId(typeName));
              
              ((DeleteRequest)query).setSpatialCollInfo(typeName, sci);
          }
      } 
        
      if (isPostData == true) {
          return;
      }
        
      String nsAlias = wfsRequest.getCacheManager().getNsUrlSegment(typeName);
      String localName = wfsRequest.getCacheManager().getNameSegment(typeName);
        
      ArrayList nsDefnList = wfsRequest.getNSList();
        
      String expandedPath = expandNSPath(valNode.getNodeValue(), "", nsDefnList, 
                                         wfsRequest.getCacheManager(),
                                         wfsRequest.getScopedNSList(),
                                         valNode.getParentNode());        	
      String normalPath = getNormalizedPath(wfsRequest.getCacheManager(), expandedPath);

      String genericPath = getGenericPath(wfsRequest, expandedPath);
      ArrayList genericSpatialCollPathList 
          = wfsRequest.getCacheManager().getGenericSpatialCollPathList(typeName);
        
      ArrayList normalSpatialCollPathList 
          = wfsRequest.getCacheManager().getNormalizedSpatialCollPathList(typeName);

      Hashtable expandedPathToUFCIList = sci.getExpandedPathToUFCI();

      Hashtable exactMatchList = sci.getExactMatchPathMap();

      Hashtable likePathList = sci.getLikeMatchPathMap();
                        
      Hashtable selectedIndexes = new Hashtable();

      Hashtable collIndexList = sci.getCollIndexList();
        
      // For each collection i and each pattern j whose normalized form equals this path, the
      // generic forms are compared. If they are equal, this is an exact match stored under
      // expandedPath + ":" + i. Otherwise a LIKE pattern is added to the list under that same key.
      // Either way, index i is recorded for the collection.
      for (int i = 0; i < normalSpatialCollPathList.size(); i++) {
          ArrayList pathList = (ArrayList)normalSpatialCollPathList.get(i);

          for (int j = 0; j < pathList.size(); j++) {
              if (((String)pathList.get(j)).equals(normalPath) == true) {                

                  String genericPathPattern 
                      = getGenericPathPattern(genericSpatialCollPathList, i, j);

                  if (genericPathPattern.equals(genericPath) == true) {
                      exactMatchList.put(expandedPath+":"+i, "1");
                  }
                  else {
                      String likePathPattern = 
                          generateLikePatternRep(wfsRequest, expandedPath, genericPathPattern);

                      ArrayList likeList = (ArrayList)likePathList.get(expandedPath+":"+i);
                      if (likeList == null) {
                          likeList = new ArrayList();
                          likePathList.put(expandedPath+":"+i, likeList);
                      }
                        
                      likeList.add(likePathPattern);
                  }
                    
                  // Both Hashtables are used as sets, so a collection index matched by several
                  // patterns is stored once.
                  selectedIndexes.put(""+i, "1");
                  collIndexList.put(""+i, "1");
              }
          }
      }

      String[] indexArr = null;
      // Hashtable enumeration order is not defined, so the order of the indexes in indexArr is
      // arbitrary.
      if (selectedIndexes.size()> 0) {
          indexArr = new String[selectedIndexes.size()];
          int n = 0;
          Enumeration enum1 = selectedIndexes.keys();
            
          while (enum1.hasMoreElements()) {
              indexArr[n] = (String)enum1.nextElement();
              n++;
          }
      }
        
      // Paths that match no collection get no entry in expandedPathToUFCIList.
      if (indexArr != null) {
          expandedPathToUFCIList.put (expandedPath, indexArr);
      }
     
  }
    
  /*
   * Builds a LIKE pattern from an expanded path and its generic path pattern.
   * Elements that match the pattern or carry an actual array index are kept
   * from the path; the others are taken from the pattern with '[*]' turned
   * into '[%]'.
   */
    
  public static String generateLikePatternRep (WFSRequest wfsRequest, String valStr, String normalPattern) {
      StringTokenizer val = new StringTokenizer (valStr, CacheConstants.SPATIALPATHELEMSEP);
      StringTokenizer normalPat = new StringTokenizer (normalPattern, CacheConstants.SPATIALPATHELEMSEP);
        
      String temp = "";
      while (val.hasMoreTokens() == true) {
          String str1 = val.nextToken();
          // The pattern must have at least as many path elements as valStr, or nextToken throws
          // NoSuchElementException. Elements are compared pairwise by position.
          String str2 = normalPat.nextToken();
            
          if (str1.equals(str2) == true) {
              if (temp.equals("") == false)
                  temp += CacheConstants.SPATIALPATHELEMSEP + str1;
              else
                  temp = str1;
          }
          else { 
              if (actualArrElem(wfsRequest, str1) == true) {
                  if (temp.equals("") == false)
                      temp += CacheConstants.SPATIALPATHELEMSEP + str1;        
                  else
                      temp = str1;
              }
              else {
                  String transfStr2 = transformGenericPathPattern(wfsRequest, str2);
                  if (temp.equals("") == false)
                      temp += CacheConstants.SPATIALPATHELEMSEP + transfStr2;        
                  else
                      temp = transfStr2;
              }
          }
      }

      return temp;
  }
    
  /**
   * True when the name part holds a '[' after its first character and the text up to the first ']'
   * parses as an int. For example, item[3] gives true, while item[*] and [3] give false. Only the
   * first bracket pair is checked.
   */
  public static boolean actualArrElem (WFSRequest wfsRequest, String str) {
      // name elem
      String nameElem = getNameSegment (str);
        
      if (nameElem.indexOf("[") > 0 && nameElem.indexOf("]") > 0) {
          int first = nameElem.indexOf("[");
          int last = nameElem.indexOf("]");
            
          if (last > first) {
              // Integer.parseInt also accepts a sign, so item[-1] counts as an array element.
              boolean isInt = isInt(nameElem.substring(first + 1, last));
              if (isInt == true) 
                  return true;
          }
      }
        
      return false;
  }
  
  /**
   * True unless the name part has a '[' after its first character followed by a ']'.
   */
  public static boolean notArrElem (CacheManager cache, String str) {
      String nameElem = getNameSegment (str);
        
      print("notArrElem  : " + str);
      print("name : " + nameElem);
        
      if (nameElem.indexOf("[") > 0 && nameElem.indexOf("]") > 0) {
          int first = nameElem.indexOf("[");
          int last = nameElem.indexOf("]");
            
          if (last > first)
              return false;
      }
      return true;
  }
    
  /**
   * Each pass removes the text from the first '[' through the first ']', so item[2] becomes item.
   * The namespace part is kept and joined back with NS_SEP.
   */
  public static String normalizePath (CacheManager cache, String str) {
      print("normalizePathOOO : " + str);
        
      String nsPrefix = cache.getNsUrlSegment(str);
      String nameSegment = cache.getNameSegment(str);
        
      while (nameSegment.indexOf ("[") > 0) {
          int first = nameSegment.indexOf("[");
          int last = nameSegment.indexOf("]");
            
          nameSegment = nameSegment.substring(0, first) + nameSegment.substring(last + 1);
      }
        
      print("normalizePathOOO : " + nsPrefix + CacheConstants.NS_SEP + nameSegment);
        
      return nsPrefix + CacheConstants.NS_SEP + nameSegment;
  }
    
  /**
   * Replaces each index with [*], so item[3] becomes item[*] and a[1]b[2] becomes a[*]b[*].
   */
  public static String genericPath (WFSRequest wfsRequest, String str) {
      String nsPrefix = wfsRequest.getCacheManager().getNsUrlSegment(str);
      String nameSegment = getNameSegment(str);
        
      String tempStr = "";
      while (nameSegment.indexOf ("[") > 0) {
          int first = nameSegment.indexOf("[");
          int last = nameSegment.indexOf("]");
            
          if (first > 0) 
              tempStr += nameSegment.substring(0, first) + "[*]"; 
          else
              tempStr += "[*]";
            
          if (last < nameSegment.length() - 1)
              nameSegment = nameSegment.substring(last + 1);
          else
              nameSegment = "";
      }
        
      return nsPrefix + CacheConstants.NS_SEP + tempStr;
  }
    
  /**
   * Turns each [*] into [%], the SQL LIKE wildcard, so item[*] becomes item[%].
   */
  public static String transformGenericPathPattern (WFSRequest wfsRequest, String str) {
      String nsPrefix = wfsRequest.getCacheManager().getNsUrlSegment(str);
      String nameSegment = getNameSegment(str);
        
      while (nameSegment.indexOf ("[*]") > 0) {
          int first = nameSegment.indexOf("[*]");

          if (first > 0)
              nameSegment = nameSegment.substring(0, first) + "[%]" + nameSegment.substring(first + 3); // replace * with %
      }
        
      return nsPrefix + CacheConstants.NS_SEP + nameSegment;
  }
    
    
  /**
   * Any string parseInt rejects gives false. That includes null, the empty string and values
   * outside the int range.
   */
  public static boolean isInt (String str) {
      boolean isInt = false;
        
      try {
          Integer.parseInt(str);
          isInt = true;
      } catch (NumberFormatException exc) {
      }
        
      return isInt;
  }
    
  /**
   * Returns null when the stored pattern is null. An i or j outside the list sizes throws
   * IndexOutOfBoundsException.
   */
  public static String getGenericPathPattern (ArrayList genericSpatPathList,
                                              int i, int j) {
        
      if (genericSpatPathList.get(i) != null && 
          ((ArrayList)genericSpatPathList.get(i)).get(j) != null)
          return (String)((ArrayList)genericSpatPathList.get(i)).get(j);
      else
          return null;
  }
    
  /**
   * Returns the lowest collection index with a pattern equal to normalPath, or -1 if none matches.
   */
  public static int getCollectionIndex (CacheManager cache, 
                                        String typeName, String normalPath) {
      // returns the index of the matching collection to which the
      // normalized path matches
   
     
        print("Inside getCollectionIndex normalizedPath : " + normalPath);
        ArrayList normalSpatialCollPathList 
            = cache.getNormalizedSpatialCollPathList(typeName);
        

        for (int i = 0; i < normalSpatialCollPathList.size(); i++) {
            ArrayList pathList = (ArrayList)normalSpatialCollPathList.get(i);

            for (int j = 0; j < pathList.size(); j++) {
                String normalPattern = (String)pathList.get(j);
        
                print("Inside getCollectionIndex normalizedPathPattern ["+i+"]: " + normalPattern);
                if (normalPattern.equals (normalPath) == true) { 
                    print("Inside getCollectionIndex return : " + i);
                    return i;
                }
            }
        }
        return -1;
  }

    
    
  /**
   * Splits on SPATIALPATHELEMSEP and strips the indexes from each element that has them, leaving
   * the other elements as they are. StringTokenizer skips empty tokens, so repeated separators
   * collapse, and an empty input gives "".
   */
  public static String getNormalizedPath (CacheManager cache, String str) {
      print("getNormalizedPath : " + str);
        
      StringTokenizer st = new StringTokenizer (str, CacheConstants.SPATIALPATHELEMSEP);
        
      String retStr = "";
      while (st.hasMoreTokens() == true) {
          String temp = st.nextToken();
          if (notArrElem(cache, temp) == true) {
              if (retStr.equals("") == false)
                  retStr += CacheConstants.SPATIALPATHELEMSEP + temp;
              else
                  retStr = temp;
          }
          else {
              String normStr = normalizePath (cache, temp);
                
              if (retStr.equals("") == false)
                  retStr += CacheConstants.SPATIALPATHELEMSEP + normStr;
              else 
                  retStr = normStr;
          }
      }
        
      print("getNormalizedPath after txf : " + str);
      return retStr;
  }
    
  /**
   * Only elements with a numeric index are rewritten to [*]. Elements that already hold [*] are
   * kept as given, so they can match the generic patterns.
   */
  public static String getGenericPath (WFSRequest wfsRequest, String str) {
      StringTokenizer st = new StringTokenizer (str, CacheConstants.SPATIALPATHELEMSEP);
        
      print(" getGenericPath : " + str);
        
      String retStr = "";
      while (st.hasMoreTokens() == true) {
          String temp = st.nextToken();
          if (actualArrElem(wfsRequest, temp) == true) {
              String genStr = genericPath (wfsRequest, temp);
              if (retStr.equals("") == false)
                  retStr += CacheConstants.SPATIALPATHELEMSEP + genStr;
              else
                  retStr = genStr;
          }
          else {
              if (retStr.equals("") == false)
                  retStr += CacheConstants.SPATIALPATHELEMSEP + temp;
              else
                  retStr = temp;
          }
      }
        
      print(" getGenericPath aft txf : " + retStr);
      return retStr;
  }
    
    
        
  /**
   * Returns the text after the first NS_SEP, or the whole name when there is none.
   */
  public static String getNameSegment (String colName) {
      // remove the namespace qualifier 
      int pos = colName.indexOf(CacheConstants.NS_SEP);
      
      if (pos == -1) 
          return colName;
          
      return colName.substring(pos + CacheConstants.NS_SEP.length());
  }
    
  /**
   * Calls MDSYS.SDO_WFS_LOCK.resetTokenExpiry with the token bound as its only parameter. The
   * statement is closed even if the call fails.
   */
  public static void resetTokenExpiry(Connection conn, String token) throws SQLException {
	  
      OracleCallableStatement cs = null;

      try {
      cs = (OracleCallableStatement) conn.prepareCall("begin "
                                                      +"MDSYS.SDO_WFS_LOCK."+"resetTokenExpiry"
                                                      +"(?); end; ");
      cs.setString(1, token);
      logger.finest("DB Command: begin MDSYS.SDO_WFS_LOCK.resetTokenExpiry(?); end; ");
      // The token value is written to the log at finest level.
      logger.finest("Parameter 1: "+token);
      cs.execute();
      } finally {
      if (cs != null)
        cs.close();
   	  }
        
  }

}
