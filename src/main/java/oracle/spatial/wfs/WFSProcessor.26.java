package oracle.spatial.wfs;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import oracle.spatial.ws.Logger;
import oracle.spatial.ws.WSProperties;
import oracle.spatial.ws.cache.CacheConstants;
import oracle.spatial.ws.cache.CacheManager;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class WFSProcessor {

  static Logger logger = Logger.getLogger("oracle.spatial.wfs.WFSProcessor");
  static boolean debug = false;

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
}
