package oracle.spatial.wfs;
import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import oracle.jdbc.OraclePreparedStatement;
import oracle.jdbc.OracleResultSet;
import oracle.spatial.geometry.JGeometry;
import oracle.spatial.ws.Logger;
import oracle.spatial.ws.WSProperties;
import oracle.spatial.ws.cache.CacheConstants;
import oracle.spatial.ws.cache.CacheItem;
import oracle.spatial.ws.cache.CacheManager;
import oracle.sql.STRUCT;
import oracle.xdb.XMLType;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;
import oracle.xml.parser.v2.XMLParseException;
import oracle.xml.parser.v2.XSLException;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public  class WFSProcessor {

  static Logger logger = Logger.getLogger("oracle.spatial.wfs.WFSProcessor");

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
  
}
