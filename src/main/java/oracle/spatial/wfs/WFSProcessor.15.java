package oracle.spatial.wfs;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Hashtable;
import oracle.jdbc.OraclePreparedStatement;
import oracle.jdbc.OracleResultSet;
import oracle.spatial.geometry.DataException;
import oracle.spatial.ws.Logger;
import oracle.spatial.ws.WSProperties;
import oracle.spatial.ws.cache.CacheConstants;
import oracle.spatial.ws.cache.CacheException;
import oracle.spatial.ws.cache.CacheItem;
import oracle.spatial.ws.cache.DateException;
import oracle.xdb.XMLType;
import oracle.xml.parser.v2.XMLDocument;
import org.w3c.dom.Node;

public class WFSProcessor  {
    static Logger logger = Logger.getLogger("oracle.spatial.wfs.WFSProcessor");
    static boolean debug = false;

    static  void processUpdateDocBasedCached (Connection jdbcConnection, String ownerName, UpdateRequest updateRequest, WFSRequest wfsRequest, TransactionResponse response, int index, String ftNSUrl, String ftName, String tableName, ArrayList opList) throws WFSException{

	TransactionRequest transRequest = (TransactionRequest)wfsRequest.getRequest();
	ArrayList rowIdList = new ArrayList();
	OraclePreparedStatement stmt = null, stmt1 = null;
	OracleResultSet res = null;
	ArrayList selectParams = null;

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
	XMLDocument xmlDoc = null;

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

	ArrayList properties = (ArrayList)updateRequest.getProperties();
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
            opMeta.setOpType(2);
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
	OracleResultSet res = null;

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

            ArrayList properties = (ArrayList)updateRequest.getProperties();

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




}
