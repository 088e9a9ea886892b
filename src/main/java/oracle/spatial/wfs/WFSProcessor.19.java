package oracle.spatial.wfs;
import java.sql.Connection;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import oracle.jdbc.OraclePreparedStatement;
import oracle.jdbc.OracleResultSet;
import oracle.spatial.geometry.DataException;
import oracle.spatial.ws.Logger;
import oracle.spatial.ws.WSProperties;
import oracle.spatial.ws.cache.CacheConstants;
import oracle.spatial.ws.cache.CacheException;
import oracle.spatial.ws.cache.CacheItem;

/*
 * A class for WFS request processing
 */
public class WFSProcessor
{
  /** A pointer to the Logger instance.
  */
  static Logger logger =
    Logger.getLogger(WFSProcessor.class.getName());

  /** A flag for debugging
  */  
  static boolean debug = false;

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
      ddb1.setOpType(3);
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
	                item.setType(12);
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
	    ddb1.setOpType(3);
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
}
