package oracle.spatial.wfs;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import oracle.spatial.geometry.DataException;
import oracle.spatial.ws.cache.CacheConstants;
import oracle.spatial.ws.cache.CacheException;
import oracle.xml.parser.v2.XMLElement;
import org.w3c.dom.Node;

public class WFSProcessor {

    /**
     * Locks the rows a GetFeature request selects, picking the multi-table or single-table path.
     * An existing lock id is reused unless newLock is set, and only a newly created id is written
     * back to the response.
     */
    static void lockRowsById(boolean forUpdate, Node filterNode, Connection connection, WFSRequest request,
                             GetFeatureResponse response, boolean newLock,
                             String typeName, ArrayList idList,
                             int lockIndex, ArrayList lockedIds,
                             Query query,
                             ArrayList notLockedIds,
                             boolean skipLocked, ArrayList rowIds,  boolean multiTable) throws SQLException,
                                                                                   DataException,
                                                                                   CacheException, WFSException {
        String lockId = null;
        // An existing lock id is reused unless a new lock is requested.
        if (!newLock) {
            lockId = response.getLockId();
        }
        // One-element array used as an out parameter: the internal call may fill in a generated
        // lock id, which is read back after it returns.
        String[] lockIdHolder = new String[1];
        lockIdHolder[0] = lockId;
        GetFeatureRequest getFeatureRequest =
            (GetFeatureRequest)request.getRequest();
        // The request's expiry overrides the default only when it is non-zero.
        int expiry = WFSConstants.LOCKEXPIRY;
        if (getFeatureRequest.getExpiry() != 0)
            expiry = new Integer(getFeatureRequest.getExpiry());
        String lockFlag = "Y";   
        ArrayList rowList = new ArrayList(); 
        // Only the multi-table path looks at lockIndex: a value of 0 or more switches the flag to
        // "N". The single-table path always passes "Y".
        if(multiTable) {
          if(lockIndex > -1)
              lockFlag = "N";
        lockRowsByIdMTableInternal(forUpdate, filterNode, connection, request, newLock, typeName, idList, lockIndex, lockedIds, rowList,
                                   query, null,  null, null, lockIdHolder, expiry, lockFlag, notLockedIds, true, null);
        }
        else
            lockRowsByIdInternal(forUpdate, filterNode, connection, request, newLock, typeName, idList, lockIndex,
                               lockedIds,rowList, query, null, null, null,lockIdHolder, expiry, lockFlag, notLockedIds, true, null,skipLocked,rowIds);
        //if lock id is not already set this lock id is a new one. Set it for return.
        if (newLock)
            response.setLockId(lockIdHolder[0]);

    }

    /**
     * Transaction variant: it passes the update or delete request through, always uses the default
     * expiry and the "Y" flag, and stores the lock id as a string.
     */
    static void lockRowsById(boolean forUpdate,
                             Node filterNode, Connection connection,
                             WFSRequest request,
                             TransactionResponse response, boolean newLock,
                             String typeName,
                             ArrayList idList,
                             UpdateRequest updateRequest,
                             DeleteRequest deleteRequest,
                             int lockIndex,
                             ArrayList lockedIds, Query query,
                             ArrayList notLockedIds,
                             boolean skipLocked, ArrayList rowIds, boolean multiTable) throws SQLException,
                                                                                   DataException,
                                                                                   CacheException, WFSException {
        String lockId = null;
        if (!newLock) {
            lockId = response.getLockId();
        }
        String[] lockIdHolder = new String[1];
        lockIdHolder[0] = lockId;
        int expiry = WFSConstants.LOCKEXPIRY;
        String lockFlag = "Y";
        ArrayList rowList  = new ArrayList();
        if(multiTable) {
        lockRowsByIdMTableInternal(forUpdate,
                          filterNode,
                          connection,
                          request, newLock, typeName, idList, lockIndex,
                          lockedIds,
                          rowList,
                          null, null,
                          updateRequest,
                          deleteRequest, lockIdHolder, expiry, lockFlag,
                          notLockedIds, true,null);
        }
        else 
        lockRowsByIdInternal(forUpdate,
                          filterNode,
                          connection,
                          request, newLock, typeName, idList, lockIndex,
                          lockedIds,
                          rowList, 
                          null, null, updateRequest,
                          deleteRequest, lockIdHolder, expiry, lockFlag,
                          notLockedIds, true,null,skipLocked,rowIds);
        if (newLock)
            response.setLockId("" + lockIdHolder[0]);
    }


    /**
     * LockFeature variant: it locks the features matched by the lock's filter and, in SOME mode,
     * builds the FeaturesLocked and FeaturesNotLocked XML from the ids the internal call
     * collected.
     */
    static void lockRowsById(Lock lock, Connection connection,
                             LockFeatureResponse response, WFSRequest request,
                             boolean newLock, boolean skipLocked, ArrayList rowIds, boolean multiTable) throws SQLException,
                                                                                          DataException,
                                                                                          CacheException,
                                                                                          WFSException {
        String lockId = null;
        // An existing lock id is reused unless a new lock is requested.
        if (!newLock)
            lockId = response.getLockId();
        String[] lockIdHolder = new String[1];
        lockIdHolder[0] = lockId;
        LockFeatureRequest lockFeatureRequest =
            (LockFeatureRequest)request.getRequest();
        // An expiry of 0 means none was given, so the default LOCKEXPIRY is used instead.
        int expiry = WFSConstants.LOCKEXPIRY;
        if (lockFeatureRequest.getExpiry() != 0)
            expiry = new Integer(lockFeatureRequest.getExpiry());
        int lockIndex = -1;
        String typeName = lock.getTypeName();
        ArrayList rootAttrs = request.getRootAttrs();
        ArrayList lockedIds = new ArrayList();
        ArrayList notLockedIds = new ArrayList();
        //LOCK EXPIRY: set if the user passes a value
        if (lockFeatureRequest.getExpiry() != 0) {
            expiry = new Integer(lockFeatureRequest.getExpiry());
        }
        //CLIENT CAN PASS ALL OR SOME 
        String lockAction = lockFeatureRequest.getLockAction();
        String lockAllFlag = null;
        // A missing lock action counts as ALL. Any value other than exactly "ALL" is treated as
        // SOME ("N"), which is also the only mode that reports per-feature results.
        if (lockAction == null)
            lockAllFlag = "Y";
        else if (lockAction.equals("ALL"))
            lockAllFlag = "Y";
        else
            lockAllFlag = "N";        
        try {
          if(multiTable) 
            lockRowsByIdMTableInternal(false,
                              lock.getFilter(),
                              connection, request, newLock, typeName,
                             rootAttrs,
                             lockIndex,
                             lockedIds,
                             notLockedIds,
                              null,
                              lock, null,  null,
                              lockIdHolder, expiry,
                                lockAllFlag, null, true,null);
          else            
              lockRowsByIdInternal(false,
                                lock.getFilter(),
                                connection, request, newLock, typeName,
                               rootAttrs,
                               lockIndex,
                               lockedIds,
                               notLockedIds,
                                null,
                                lock, null,  null,
                                lockIdHolder, expiry,
                                  lockAllFlag, null, true,null,skipLocked,rowIds);
        } catch (SQLException e) {
            // In ALL mode any SQL failure propagates. In SOME mode it propagates only when no
            // feature was recorded as not locked; otherwise it is swallowed so the response can
            // still list the partial result.
            if (lockAllFlag == null || lockAllFlag.equals("Y"))
                throw e;
            else if (notLockedIds.size() == 0)
                throw e;
            //otherwise we will send whatever features were not locked.
        }
        //if lock id is not already set this lock id is a new one. Set it for return.
        if (newLock)
            response.setLockId(lockIdHolder[0]);
        //create XML for the response.
        if (lockAllFlag.equals("N")) {
            //features locked
            for (int index = 0; index < lockedIds.size(); index++) {
                String featureId = (String)lockedIds.get(index);
                XMLElement featureLocked = response.getFeatureLocked();
                // The FeaturesLocked wrapper is created on the first id and stored on the
                // response, so later ids reuse it. If no ids were locked, no wrapper element is
                // created at all.
                if (featureLocked == null)
                    featureLocked =
                        (XMLElement)response.getXMLDocument().createElementNS(CacheConstants.WFS_URL,
                                                                              "wfs:FeaturesLocked");
                response.setFeatureLocked(featureLocked);
                XMLElement element =
                    (XMLElement)response.getXMLDocument().createElementNS(CacheConstants.OGC_URL,
                                                                          "ogc:FeatureId");
                featureLocked.appendChild(element);
                element.setAttribute("fid", featureId);

            }
            //features not locked
            for (int index = 0; index < notLockedIds.size(); index++) {
                String featureId = (String)notLockedIds.get(index);
                XMLElement featureNotLocked = response.getFeatureNotLocked();
                // The same lazy pattern applies to FeaturesNotLocked: the element exists only if
                // at least one feature could not be locked.
                if (featureNotLocked == null)
                    featureNotLocked =
                        (XMLElement)response.getXMLDocument().createElementNS(CacheConstants.WFS_URL,
                                                                              "wfs:FeaturesNotLocked");
                response.setFeatureNotLocked(featureNotLocked);
                XMLElement element =
                    (XMLElement)response.getXMLDocument().createElementNS(CacheConstants.OGC_URL,
                                                                          "ogc:FeatureId");
                featureNotLocked.appendChild(element);
                element.setAttribute("fid", featureId);

            }
        }
    }

}
