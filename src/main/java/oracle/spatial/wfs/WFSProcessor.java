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
      String[] attr = (String[])(String[])attrList.get(i);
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
      String[] attr = (String[])(String[])attrList.get(i);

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
      attr = (String[])(String[])rootAttrs.get(i);
      if (attr[1].equals(namespaceUrl)) {
        return attr[0].substring(attr[0].indexOf(CacheConstants.COLON) + 1);
      }
    }
    return null;
  }

  static String getOGCAlias(ArrayList attrList) {
    for (int i = 0; i < attrList.size(); i++) {
      String[] attr = (String[])(String[])attrList.get(i);

      if (attr[1].equals(CacheConstants.OGC_URL)) {
        return attr[0].substring(attr[0].indexOf(CacheConstants.COLON) + 1);
      }
    }
    return null;
  }

  static boolean canIgnoreNode(Node node) {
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

  static ArrayList processRootAttrs(XMLElement element)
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
      String[] attr = (String[])(String[])attrList.get(i);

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
      String[] attr = (String[])(String[])attrList.get(i);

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
      String[] attr = (String[])(String[])attrList.get(i);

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
      String[] attr = (String[])(String[])attrList.get(i);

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
      String[] attr = (String[])(String[])attrList.get(i);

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
      String[] attr = (String[])(String[])attrList.get(i);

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
      String[] attr = (String[])(String[])attrList.get(i);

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
}
