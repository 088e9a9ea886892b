/*
 * Runs as a background thread that keeps one cache manager in step with catalog change logs in the
 * database, over the connection it was given. Each pass has four phases in order: record-type
 * metadata changes, record data changes, domain changes, then the capabilities template. In each
 * log phase, a row triggers a reload when its timestamp is newer than the one the manager holds
 * for that key. The ROWIDs of all rows read are then deleted and committed. Deletion uses one
 * array bind through isRowIdIn above MAX_ROWS and an OR chain of bound ROWIDs otherwise. A pass
 * that throws is printed to standard error, and the loop sleeps and tries again.
 */
package oracle.spatial.csw;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;

import oracle.jdbc.OraclePreparedStatement;
import oracle.jdbc.OracleResultSet;
import oracle.spatial.ws.Logger;
import oracle.spatial.ws.WSProperties;
import oracle.spatial.ws.cache.CacheConstants;
import oracle.spatial.ws.cache.CacheItem;
import oracle.sql.ARRAY;
import oracle.sql.ArrayDescriptor;
import oracle.sql.CHAR;
import oracle.sql.Datum;
import oracle.xdb.XMLType;
import oracle.xml.parser.v2.XMLDocument;

public class CSWCacheSyncThread extends Thread {
    
    static Logger logger = Logger.getLogger("oracle.spatial.csw.CSWCacheSyncThread");
    /**
     * Read at construction; getProperty gives "10000" when the settings leave the interval out,
     * so the null fallback in run is not reached, and a non-numeric value throws here.
     */
    int DEFAULT_CACHE_SYNC_INTERVAL = new Integer(WSProperties.getProperty("CSW_CACHE_SYNC_INTERVAL")).intValue();
    CSWCacheManager cacheManager = null;
    /**
     * Public and used for every query, delete and commit; the loader keeps the same connection in
     * its table for this cache id.
     */
    public Connection connection = null;
    
    public CSWCacheSyncThread(CSWCacheManager cacheMgr, 
                Connection con) {
        cacheManager = cacheMgr;
        connection = con;
    }
    
  // periodically check for changes in the catalog table and update the cache 
   public void run() {
        
        PreparedStatement stmt = null;
        ResultSet rs = null;
        OraclePreparedStatement oStmt = null;
        OracleResultSet ors = null;
        // Holds the ROWIDs of the log rows read in the current phase; each phase replaces it, and
        // the delete that follows uses it.
        ArrayList rowIdsList = new ArrayList();
        ArrayList rowIdParamList = null;
        Datum[] rowIdsArray = null;
        // Parsed before the loop begins, so a non-numeric setting throws out of run and the thread
        // ends.
        String syncInterval = WSProperties.getProperty("CSW_CACHE_SYNC_INTERVAL");
        CacheItem ci = null;
        ARRAY rowIds = null;
        StringBuffer whereClause = null;
        
        int interval;
        
        if (syncInterval == null)
            interval = DEFAULT_CACHE_SYNC_INTERVAL;
        else
            interval = new Integer(syncInterval).intValue();
        
        // Records whether this phase took the metadata writer lock, so the finally block only
        // releases a lock it holds.
        boolean hasLock = false;
        ArrayDescriptor desc = null;
        
        // Has no exit condition; the try below covers a whole pass, so an exception in one phase
        // skips the rest of that pass.
        while (true) {
	        try {           
	            hasLock = false;
	            
	            try {
	                oStmt = (OraclePreparedStatement)
	                    connection.prepareStatement("select recordTypeNSUrl, recordTypeName, updateTS, rowId " +
	                            "from mdsys.CSW_recordTableMDUpdated$ ");
	                logger.finest("DB Command: select recordTypeNSUrl, recordTypeName, updateTS, rowId " +
	                    "from mdsys.CSW_recordTableMDUpdated$ ");
	                ors = (OracleResultSet) oStmt.executeQuery();
	                rowIdsList = new ArrayList();

	                while (ors.next()) {
	                	// The lock is taken on the first row only, so an empty log table costs no
	                	// lock.
	                	if (!hasLock) {
	                		cacheManager.writerMDLock();
	                		hasLock = true;
	                	}
	                	
	                	String nsUrl = ors.getString(1);
	                    String recordType = ors.getString(2);
	                    Timestamp updateTS = ors.getTimestamp(3);
	                    // Every row read is queued for deletion, even one that causes no reload,
	                    // so a stale log entry is still cleared.
	                    rowIdsList.add(ors.getROWID(4).stringValue());
	                    Timestamp lastCDUpdatedTS = (Timestamp)
	                        cacheManager.getLastRecTypeUpdateTS().get(nsUrl + CacheConstants.NS_SEP + recordType);

	                    // Cached 10:00 and logged 10:05 gives a reload; logged 10:00 fails
	                    // after(), so nothing is reloaded, but the row is still deleted. A null
	                    // cached value means the type was never recorded.
	                    if((lastCDUpdatedTS == null) || updateTS.after(lastCDUpdatedTS)){		
	                        cacheManager.loadCSWTypeInfo(connection, nsUrl, recordType, false);
	                    }
	                }
	            }
	            finally {
	            	// Unlocks before closing the cursor, so an exception in the loop never leaves
	            	// the metadata lock held.
	            	if (hasLock)
	            		cacheManager.writerMDUnLock();
	                if (ors != null)
	                    ors.close();
	                if (oStmt != null)
	                    oStmt.close();
	            }
	
	            // Built from the connection on every pass, even when the list is empty, giving a
	            // zero-length ARRAY.
	            desc = ArrayDescriptor.createDescriptor("MDSYS.ROWPOINTERLIST",connection);      	
	            rowIdsArray = new Datum[rowIdsList.size()];
		        whereClause = new StringBuffer();
		        rowIdParamList = new ArrayList();
		        
		        // constructing array for ROWPOINTERLIST
		        for (int i = 0; i < rowIdsList.size(); i++) {
		        	// Each ROWID string becomes a CHAR in the default charset, the element form
		        	// the collection is built from.
		        	rowIdsArray[i] = new CHAR((String) rowIdsList.get(i), CHAR.DEFAULT_CHARSET);
		        	
		            // For three ROWIDs this yields " t.rowId = ?  OR  t.rowId = ?  OR  t.rowId = ?
		            // ", and rowIdParamList gets three VARCHAR items in the same order for
		            // bindInputParams.
		            if (i != 0) 
		                whereClause.append(" OR ");
		            
		            whereClause.append(" t.rowId = ? ");
		            
		            ci = new CacheItem();
		            // java.sql.Types.VARCHAR
		            ci.setType(Types.VARCHAR);
		            ci.setContent(((CHAR) rowIdsArray[i]).getString());
		            rowIdParamList.add(ci);
		        }
	
		        rowIds = new ARRAY(desc, connection, rowIdsArray); 
		       
		        // remove the rows from CSW_recordTableMDUpdated
		        if (rowIdsList.size() > CacheConstants.MAX_ROWS) {
		            try {
		                stmt = connection.prepareStatement
		                (" delete from mdsys.CSW_recordTableMDUpdated$ t" +
		                        " where sdo_csw_process.isRowIdIn(t.rowId,?) = 1");

		                stmt.setObject(1,rowIds);
		                logger.finest("DB Command: "  + " delete from mdsys.CSW_recordTableMDUpdated$ t" +
		                    " where sdo_csw_process.isRowIdIn(t.rowId,?) = 1");
		                if  (rowIds == null)
		                    logger.finest("Parameter 1 : null");
		                else{
		                    logger.finest("Parameter 1(length):  " + rowIds.length());
		                    logger.finest("Parameter 1 Content (BEGIN)");                    
		                    // Reads the array back only to log its elements.
		                    rowIdsArray = rowIds.getOracleArray();
		                    for (int i = 0; i < rowIds.length(); i++)
		                        logger.finest(rowIdsArray[i].stringValue());
		                    logger.finest("Parameter 1 Content (END)");                    
		                }
		                stmt.executeUpdate();   
		            }
		            finally {
		                if (stmt != null)
		                    stmt.close();
		            }
		            // Only the ROWIDs read by the select above are deleted, so rows logged after
		            // that select stay for the next pass.
		            connection.commit();
		        }
		        else {
		        	// With no rows read, no delete runs and nothing is committed.
		        	if (rowIdsList.size() > 0) {
			            try {
			                oStmt = (OraclePreparedStatement) connection.prepareStatement
			                ( " delete from mdsys.CSW_recordTableMDUpdated$ t" +
			                  " where " + whereClause.toString());
	                    cacheManager.bindInputParams(connection,oStmt,rowIdParamList);
	                    logger.finest("DB Command: " + " delete from mdsys.CSW_recordTableMDUpdated$ t" +
	                    " where " + whereClause.toString());
	                    WSProperties.logBindParams(logger, rowIdParamList);
			                oStmt.executeUpdate();   
			            }
			            finally {
			                if (oStmt != null)
			                    oStmt.close();
			            }
			            connection.commit();
		        	}
		        }
		        
			    // Second phase: each log row names a record type and may carry a list of changed
			    // row ids in column 4.
			    try {
			        oStmt = (OraclePreparedStatement)
			            connection.prepareStatement(" select recordTypeNsUrl, recordTypeName, updateTS, rowList, rowId" +
			                    " from mdsys.CSW_recordTableUpdated$ ");
			        logger.finest("DB Command: " + " select recordTypeNsUrl, recordTypeName, updateTS, rowList, rowId" +
			        " from mdsys.CSW_recordTableUpdated$ ");
			        ors = (OracleResultSet) oStmt.executeQuery();
			        rowIdsList = new ArrayList();
			        
	                while (ors.next()) {
	                    // Reset for each log row, as are whereClause and rowIdParamList, so each
	                    // type's reload uses only its own row list.
	                    ArrayList rowsToBeDeleted = new ArrayList();
	                    whereClause = new StringBuffer();
	                    rowIdParamList = new ArrayList();
			            String nsUrl = ors.getString(1);
			            String recordType = ors.getString(2);
			            Timestamp updateTS = ors.getTimestamp(3);
			            
			        	ARRAY rowListPK = null; 

                    // A null row list means the whole table for that type is reloaded further
                    // down.
                    if (ors.getObject(4) != null) {
	                    rowListPK = (ARRAY) ors.getObject(4);
	            	// Reuses rowIdsArray for this row's list; the log ROWIDs to delete are kept
	            	// apart in rowIdsList.
	            	rowIdsArray = rowListPK.getOracleArray();            	
                    for (int i = 0; i < rowIdsArray.length; i++) {
                    	rowsToBeDeleted.add(((CHAR) rowIdsArray[i]).getString());
                        if (i != 0) 
                            whereClause.append(" OR ");                      
                        whereClause.append(" t.rowId = ? ");
                        ci =  new CacheItem();
                        ci.setType(Types.VARCHAR);
                        ci.setContent(((CHAR) rowIdsArray[i]).getString());
                        rowIdParamList.add(ci);	
	                  }
                    }
			            // Queued for deletion whether or not the timestamp check below triggers a
			            // reload.
			            rowIdsList.add(ors.getROWID(5).stringValue());
			            Timestamp lastsynchTS = (Timestamp)
			                cacheManager.getLastRecInstUpdateTS().get(nsUrl + CacheConstants.NS_SEP + recordType);

			            // Compares against the instance-update map, which is separate from the
			            // metadata map used in the first phase.
			            if ((lastsynchTS == null) || (updateTS.after(lastsynchTS))) {
	                    // Only the per-type data lock is taken here; the metadata lock is not held
	                    // in this phase.
	                    cacheManager.writerDataLock(nsUrl + CacheConstants.NS_SEP + recordType);
	                    try {
	                    	// The MAX_ROWS test uses this row's count, and the array bind
	                    	// passes this row's list.
	                    	if (rowsToBeDeleted.size() > CacheConstants.MAX_ROWS) {
	                    		// A long list passes the whole collection as one Types.ARRAY
	                    		// parameter, which loadTable uses with the isRowIdIn filter.
	                    		if (ors.getObject(4) != null) {
				            		ArrayList queryParams = new ArrayList();
				                CacheItem item = new CacheItem();
				                item.setType(Types.ARRAY);
				                item.setContent(rowListPK);
				                queryParams.add(item);
				                cacheManager.loadTable (nsUrl, recordType, connection,
				                        " sdo_csw_process.isRowIdIn(t.rowId, ?) = 1 " , queryParams);
				            } 
				        else
				        	
				                cacheManager.loadTable(nsUrl, recordType,connection);  
		      	} else if (ors.getObject(4) != null) {
	                        // A short list uses the OR chain built above, with one VARCHAR
	                        // parameter per changed row.
	                        cacheManager.loadTable (nsUrl, recordType, connection,
	                            whereClause.toString(), rowIdParamList);			        			    	

		      	} else {
		      	    cacheManager.loadTable(nsUrl, recordType,connection);
		      	}
			        } finally {
			        	cacheManager.writerDataUnLock(nsUrl + CacheConstants.NS_SEP + recordType);
			        }
			            }
			        }
			    }
			    finally {
			        if (ors != null)
			            ors.close();
			        if (oStmt != null)
			            oStmt.close();
			    }
			    // Deletes the record-data log rows read in this phase, using the same size split
			    // as the first phase.
			    desc = ArrayDescriptor.createDescriptor("MDSYS.ROWPOINTERLIST",connection);      	
			    rowIdsArray = new Datum[rowIdsList.size()];
			    whereClause = new StringBuffer();
			    rowIdParamList = new ArrayList();
			    
			    for (int i = 0; i < rowIdsList.size(); i++) {
			    	rowIdsArray[i] =  new CHAR((String) rowIdsList.get(i), CHAR.DEFAULT_CHARSET);
			    	
			    	if (i != 0) 
			            whereClause.append(" OR ");
			          
			        whereClause.append(" t.rowId = ? ");
			        ci = new CacheItem();
			        ci.setType(Types.VARCHAR);
			        ci.setContent(((CHAR) rowIdsArray[i]).getString());
	    	      rowIdParamList.add(ci);
	        }
			    
	        // Built even for an empty list; it is only bound when the list exceeds MAX_ROWS.
	        rowIds = new ARRAY(desc, connection, rowIdsArray); 
	        if (rowIdsList.size() > CacheConstants.MAX_ROWS) {
	            try {
	            stmt = connection.prepareStatement
	            (" delete from mdsys.CSW_recordTableUpdated$ t" +
	                " where sdo_csw_process.isRowIdIn(t.rowId,?) = 1");

	            stmt.setObject(1,rowIds);
	            logger.finest("DB Command:" + " delete from mdsys.CSW_recordTableUpdated$ t" +
	            " where sdo_csw_process.isRowIdIn(t.rowId,?) = 1");            
	            if  (rowIds == null)
	                logger.finest("Parameter 1 : null");
	            else{
	                logger.finest("Parameter 1(length):  " + rowIds.length());
	                logger.finest("Parameter 1 Content (BEGIN)");                    
	                rowIdsArray = rowIds.getOracleArray();
	                for (int i = 0; i < rowIds.length(); i++)
	                logger.finest(rowIdsArray[i].stringValue());
	                logger.finest("Parameter 1 Content (END)");                    
	            }

	            stmt.executeUpdate();   
	            }
	            finally {
	            if (stmt != null)
	                stmt.close();
	            }
	            connection.commit();
	        }
	        else if (rowIdsList.size() > 0) {
	            try {
	            oStmt = (OraclePreparedStatement) connection.prepareStatement
	            ( " delete from mdsys.CSW_recordTableUpdated$ t" +
	                " where " + whereClause.toString());
	            cacheManager.bindInputParams(connection,oStmt,rowIdParamList);
	            logger.finest("DB Command: " + " delete from mdsys.CSW_recordTableUpdated$ t" +
	                    " where " + whereClause.toString());
	            WSProperties.logBindParams(logger, rowIdParamList);
	            oStmt.executeUpdate();   
	            }
	            finally {
	            if (oStmt != null)
	                oStmt.close();
	            }
	            connection.commit();
	        }
			    
				 // Third phase: domain changes keyed by the integer record type id, under the
				 // metadata writer lock.
				 hasLock = false;
		          
		          try {

		              oStmt = (OraclePreparedStatement)
		                  connection.prepareStatement("select recordTypeId, updateTS, rowId  " +
		                  "from MDSYS.CSW_recordDomainUpdated$");
		              logger.finest("DB Command: " + "select recordTypeId, updateTS, rowId  " +
		              "from MDSYS.CSW_recordDomainUpdated$");
		              
		              ors = (OracleResultSet) oStmt.executeQuery();
		              rowIdsList = new ArrayList();
		              
		              while (ors.next()) {
		            	  // Boxed because getLastDomainUpdateTS is keyed by Integer, so lookups
		            	  // must use the same type.
		            	  Integer recTypeId = new Integer(ors.getInt(1));
		            	  Timestamp updateTS = ors.getTimestamp(2);
		                  
                        rowIdsList.add(ors.getROWID(3).stringValue());
                        
                        // Taken after the ROWID is queued but before any reload, so every domain
                        // reload in this phase runs under the lock.
                        if (!hasLock) {
		              		 cacheManager.writerMDLock();
		                     hasLock = true;
                         }	
                        
                        Timestamp lastUpdatedTS =(Timestamp) cacheManager.
                           getLastDomainUpdateTS().get(recTypeId);
                        
                        // Reloads only the domain info for that type id, not the whole domain set.
                        if ((lastUpdatedTS == null) || updateTS.after(lastUpdatedTS))
                              cacheManager.loadCSWDomainInfo(connection, recTypeId.intValue());
		              }
		          }
		          finally {
		        	  if (hasLock)
		          		cacheManager.writerMDUnLock();
		              if (ors != null)
		                  ors.close();
		              if (oStmt != null)
		                  oStmt.close();
		          }
                    
		          // Deletes the domain log rows read above, split by MAX_ROWS in the same way.
		          desc = ArrayDescriptor.createDescriptor("MDSYS.ROWPOINTERLIST",connection);      	
		          rowIdsArray = new Datum[rowIdsList.size()];
		          whereClause = new StringBuffer();
		          rowIdParamList = new ArrayList();
		          for (int i = 0; i < rowIdsList.size(); i++) {
		              rowIdsArray[i] =  new CHAR((String) rowIdsList.get(i), CHAR.DEFAULT_CHARSET);
		                 if (i != 0) 
		                     whereClause.append(" OR ");
		                  
		                  whereClause.append(" t.rowId = ? ");
		            ci = new CacheItem();
		                  ci.setType(Types.VARCHAR);
		                  ci.setContent(((CHAR) rowIdsArray[i]).getString());
		                  rowIdParamList.add(ci);
		          }
		          
		          rowIds = new ARRAY(desc, connection, rowIdsArray); 

		          // The same collection-versus-OR-chain choice as the other phases, based on how
		          // many domain rows were read.
		          if (rowIdsList.size() > CacheConstants.MAX_ROWS) {
		              try {
		                stmt = connection.prepareStatement
		                (" delete from mdsys.CSW_recordDomainUpdated$ t" +
		                " where sdo_csw_process.isRowIdIn(t.rowId,?) = 1");

		                stmt.setObject(1,rowIds);
		                logger.finest("DB Command : " + " delete from mdsys.CSW_recordDomainUpdated$ t" +
		                " where sdo_csw_process.isRowIdIn(t.rowId,?) = 1");
		                if  (rowIds == null)
		                    logger.finest("Parameter 1 : null");
		                else{
		                    logger.finest("Parameter 1(length):  " + rowIds.length());
		                    logger.finest("Parameter 1 Content (BEGIN)");                    
		                    rowIdsArray = rowIds.getOracleArray();
		                    for (int i = 0; i < rowIds.length(); i++)
		                        logger.finest(rowIdsArray[i].stringValue());
		                    logger.finest("Parameter 1 Content (END)");                    
		                }
		                stmt.executeUpdate();   
		              }
		              finally {
		                  if (stmt != null)
		                      stmt.close();
		              }
		              connection.commit();
		          }
		          else if (rowIdsList.size() > 0) {
		                  try {
		                  oStmt = (OraclePreparedStatement) connection.prepareStatement
		                  ( " delete from mdsys.CSW_recordDomainUpdated$ t" +
		                          " where " + whereClause.toString());
		                  cacheManager.bindInputParams(connection,oStmt,rowIdParamList);
		                  logger.finest("DB Command :" + " delete from mdsys.CSW_recordDomainUpdated$ t" +
		                          " where " + whereClause.toString());
		                  WSProperties.logBindParams(logger, rowIdParamList);
		                  oStmt.executeUpdate();   
		                  }
		                  finally {
		                  if (oStmt != null)
		                      oStmt.close();
		                  }
		                  connection.commit();
		          }
                    
	          //check for latest updated ts for CSW Capabilities
			     
              try {
	                  // Last phase: only the first row of the capabilities table is read, and
	                  // nothing is deleted.
	                  oStmt = (OraclePreparedStatement)
	                  connection.prepareStatement(" select LASTCAPABILITYINFOUPDTS, CAPABILITIESINFOTMPL from" +
	                          " MDSYS.CSW_CapabilitiesInfo$");			      
	                  logger.finest("DB Command :" + " select LASTCAPABILITYINFOUPDTS, CAPABILITIESINFOTMPL from" +
	                  " MDSYS.CSW_CapabilitiesInfo$");      
	                  ors = (OracleResultSet) oStmt.executeQuery();
	                  Timestamp  updateTS = null;
	                  
	                  if (ors.next()){
	                	  updateTS = ors.getTimestamp(1);  
	                	  Timestamp lastUpdateTS = cacheManager.getCapabilitiesUpdateTS();
	                	  
	                	  // The template is replaced only when the stored timestamp is newer than
	                	  // the manager's, or the manager holds none.
	                	  if (lastUpdateTS == null || updateTS.after(lastUpdateTS)){
				                  XMLType  capabilitiesInfoXMLType = null;
				                  
				                  // A null template column leaves the cached capabilities as they
				                  // are.
				                  if (ors.getOPAQUE(2) != null) {
				                      capabilitiesInfoXMLType = XMLType.createXML(ors.getOPAQUE(2));
				                      XMLDocument capabilitiesInfoTmpl = (XMLDocument) capabilitiesInfoXMLType.getDocument();
				                      cacheManager.setCapabilitiesInfo(capabilitiesInfoTmpl);
				                  }  
	                	  }
	                  }
	              }
              finally{     
                  if (ors != null)
                    ors.close();
                  if (oStmt != null)
                    oStmt.close();
              }
                
             // Runs after a pass without exceptions; a failed pass waits in the catch below.
             sleep(interval);
                }
	        catch(Exception ex){
	              // Closes whichever handles are still set; a handle already closed in a finally
	              // block is closed again here.
	              try {
	                  if (rs != null)
	                      rs.close();
	                  if (stmt != null)
	                      stmt.close();
	                  if (ors != null)
	                      ors.close();
	                  if (oStmt != null)
	                      oStmt.close();
	              }
	              catch (Exception ex1) {
	                  ex1.printStackTrace(System.err);
	              }
	              // The exception is printed, not rethrown, so the thread keeps running and
	              // retries after the wait.
	              ex.printStackTrace(System.err);
	              try {
	                  // An interrupt during this wait is swallowed, and the loop goes on to the
	                  // next pass.
	                  sleep(interval);
	              }
	              catch (InterruptedException ie) {
	              }
	          }
    }
    }
}
