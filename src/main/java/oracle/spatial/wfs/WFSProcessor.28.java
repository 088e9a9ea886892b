package oracle.spatial.wfs;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;
import oracle.spatial.geometry.DataException;
import oracle.spatial.ws.WSSpatialCollectionInfo;
import oracle.spatial.ws.cache.CacheConstants;
import oracle.spatial.ws.cache.CacheException;
import oracle.spatial.ws.cache.CacheItem;
import oracle.sql.ARRAY;
import oracle.xml.parser.v2.XMLElement;
import org.w3c.dom.Node;

/**
 * Static helpers that run WFS lock, update and delete work against feature tables through the
 * cache manager.
 */
public class WFSProcessor {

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
	                item.setType(12);
	                reqParams.add(index,item);
	                exclusionIndex = index + 1;
	                reqParams.add(exclusionIndex, createExclusiveClauseParam(lockedIds, conn));
	            }else {
	            	reqParams.remove(index);
	                CacheItem item = new CacheItem();
	                item.setContent(pk);
	                item.setType(12);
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

}// WFSProcessor
