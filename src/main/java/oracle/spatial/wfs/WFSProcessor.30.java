package oracle.spatial.wfs;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

import oracle.jdbc.OracleCallableStatement;
import oracle.jdbc.OracleTypes;
import oracle.spatial.geometry.DataException;
import oracle.spatial.ws.Logger;
import oracle.spatial.ws.cache.CacheException;
import oracle.sql.ARRAY;
import oracle.sql.CHAR;
import oracle.sql.Datum;
import org.w3c.dom.Node;

/**
 * Static helpers that lock and unlock feature table rows through MDSYS.SDO_WFS_LOCK and record the
 * outcome in the request objects passed in.
 */
public class WFSProcessor
{
    /** logger */
    static Logger logger = Logger.getLogger( "oracle.spatial.wfs.WFSProcessor");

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
                ARRAY remainingRowsArray = (oracle.sql.ARRAY)(oracleCStmt.getARRAY(6));                     
                remainingRowsArray.getDescriptor();
                Datum rowIDs[] = remainingRowsArray.getOracleArray();
                // Each element of the returned ROWPOINTERLIST is cast to CHAR. Any other Datum
                // type would throw ClassCastException.
                for(int i=0;i<rowIDs.length;i++)
                  lockedCacheRows.add(((CHAR)rowIDs[i]).getString());
                }
                 if(oracleCStmt.getARRAY(7)!=null) { 
                ARRAY extraRowsArray = (oracle.sql.ARRAY)(oracleCStmt.getARRAY(7));                     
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
                ARRAY remainingRowsArray = (oracle.sql.ARRAY)(oracleCStmt.getARRAY(6));                     
                remainingRowsArray.getDescriptor();
                Datum rowIDs[] = remainingRowsArray.getOracleArray();
                for(int i=0;i<rowIDs.length;i++)
                  lockedCacheRows.add(((CHAR)rowIDs[i]).getString());
                }
                if(oracleCStmt.getARRAY(7)!=null) {                    
                ARRAY remainingRowsArray = (oracle.sql.ARRAY)(oracleCStmt.getARRAY(7));                     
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
        ArrayList tempTableList = new ArrayList(); 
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

}
