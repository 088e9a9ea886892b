package oracle.spatial.wfs;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import oracle.jdbc.OraclePreparedStatement;
import oracle.jdbc.OracleResultSet;
import oracle.spatial.geometry.DataException;
import oracle.spatial.ws.Logger;
import oracle.spatial.ws.WSProperties;
import oracle.spatial.ws.cache.CacheConstants;
import oracle.spatial.ws.cache.CacheException;
import oracle.spatial.ws.cache.CacheItem;
import oracle.spatial.ws.cache.CacheManager;
import oracle.spatial.ws.cache.DateException;
import oracle.xdb.XMLType;
import oracle.xml.parser.v2.XMLDocument;
import org.w3c.dom.Node;

public class WFSProcessor {
  
  static Logger logger = Logger.getLogger("oracle.spatial.wfs.WFSProcessor");
    
  static boolean debug = false;
  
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
    byte[] fid = null;
    int fidType = 0;
    String fidStr = null;
    int baseNSCount = 0;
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
                  updateStr + finalColName + " =  (select " + ((org.w3c.dom.Node)valContentNode).getNodeValue() + 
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
      dbOpMetaData.setOpType(2);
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
          String pathElem = (String)st.nextToken();
  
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
        String pathElem = (String)st.nextToken();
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
          String pathElem = (String)st.nextToken();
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
      String nsUrl = "";
      while (st.hasMoreTokens()) {
        String pathElem = (String)st.nextToken();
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
}
