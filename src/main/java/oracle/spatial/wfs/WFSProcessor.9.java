package oracle.spatial.wfs;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.Connection;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

import oracle.jdbc.OracleCallableStatement;
import oracle.jdbc.OraclePreparedStatement;
import oracle.jdbc.OracleResultSet;
import oracle.jdbc.OracleTypes;
import oracle.spatial.geometry.DataException;
import oracle.spatial.ws.Logger;
import oracle.spatial.ws.WSProperties;
import oracle.spatial.ws.WSStringTokenizer;
import oracle.spatial.ws.cache.CacheConstants;
import oracle.spatial.ws.cache.CacheException;
import oracle.spatial.ws.cache.CacheItem;
import oracle.spatial.ws.cache.CacheManager;
import oracle.sql.ARRAY;
import oracle.sql.ArrayDescriptor;
import oracle.sql.CHAR;
import oracle.sql.Datum;
import oracle.sql.NUMBER;
import oracle.sql.ROWID;
import oracle.xdb.XMLType;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;
import oracle.xml.parser.v2.XSLException;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
* Processor for WFS requests.
**/
public class WFSProcessor {
static Logger      logger      =
  Logger.getLogger(
    "oracle.spatial.wfs.WFSProcessor");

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



int rwCnt = 0;
      while (rset.next()) {
          ArrayList<CacheItem> infoRowItems =
            new ArrayList<CacheItem>();
          for (int k = 0; k < infoCols.size(); k++) {
            int infoColType =
              ((Integer)infoCols.get(k));
            String colName =
              (String)colNames.get(k);
           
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
      XMLElement resolverElem = (XMLElement)((XMLElement)actionNode.getOwnerDocument().getDocumentElement());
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
       Node geomNode = null;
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
				

				if ((Node)nl2.item(0)!=null)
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


 

 }
