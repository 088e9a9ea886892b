package oracle.spatial.wfs;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Hashtable;

import oracle.jdbc.OracleCallableStatement;
import oracle.spatial.geometry.DataException;
import oracle.spatial.ws.Logger;
import oracle.spatial.ws.cache.CacheConstants;
import oracle.spatial.ws.cache.CacheException;
import oracle.spatial.ws.cache.CacheItem;
import oracle.spatial.ws.cache.CacheManager;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;
import oracle.xml.parser.v2.XSLException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * Handles requests made to a WFS server.
 *
 */
public class WFSProcessor {
  static Logger logger =
    Logger.getLogger("oracle.spatial.wfs.WFSProcessor");
  /**
   * When true, caught exceptions are also printed to standard output before being converted.
   */
  static boolean debug = false;


  /**
   * Runs a request on the DB & creates a result
   *
   * @param wfsReq            The request object
   * @param conn              The OracleConnection instance
   * @param wfsRes            The result object - to add request response
   * @exception WFSException  If any WFS errors occur while trying to handling the queries
   */
  public static void processDB(WFSRequest wfsReq, 
    Connection conn, 
    WFSResult wfsRes)
    throws WFSException {    
    // Dispatches on request type: 1 and 2 are GetFeature, 3 is capabilities, 4 is describe feature
    // type, 5 is lock feature and 6 is transaction. Any other type sets no result.
    CacheManager cacheMgr = wfsReq.getCacheManager();

    // This lock is held for the whole request and released only in the outermost finally, so it
    // must be taken before the try that owns that finally.
    cacheMgr.readerMDLock();

    // Starts at six zeros, is passed to every query, and is stored on the response only after the
    // data locks are released.
    double[] bbox = new double[6];

    bbox[0] = 0;
    bbox[1] = 0;
    bbox[2] = 0;
    bbox[3] = 0;
    bbox[4] = 0;
    bbox[5] = 0;

    // transaction specific attributes, needed at the time of 
    // releasing and unlocking the requests ended with error
    TransactionRequest txReq = null;
    TransactionResponse txnRes = null;
    String  savedTxSession = null;

    try {
      if (wfsReq.getType() == 1 || 
        wfsReq.getType() == 2) {
        // Create a list of queries out of the request object
        ArrayList queries = ((GetFeatureRequest)wfsReq.getRequest()).getQueries();

        // Create a response object to store the result
        GetFeatureResponse getFeatureRes = new GetFeatureResponse();
        String[] tableList1 = null;
        String[] tableList2 = null;

        if (wfsReq.getType() == 1) {
          tableList1 = getQueriesFeatureTypes(queries);
          // Per-type locks are always taken in sorted order, here and for lock and transaction
          // requests. That way two requests never take the same pair of locks in opposite orders
          // and wait on each other. Keep every acquisition site sorted.
          tableList1 = sortFeatureTypes(tableList1);

          for (int tl = 0; tl < tableList1.length; tl++) {
            if ((cacheMgr.getFeatureTypeFCName(tableList1[tl]) != null)) {
              String fcName = (cacheMgr.getFeatureTypeFCName(tableList1[tl]));
              getFeatureRes.setFeatureCollection(cacheMgr.getNsUrlSegment(fcName),  
                                                 cacheMgr.getNameSegment(fcName));
            }

            // Type 1 takes shared reader locks; type 2, at 99, takes writer locks on the same
            // sorted list.
            cacheMgr.readerDataLock(tableList1[tl]);
          }
        } else {
          tableList2 = getQueriesFeatureTypes(queries);
          // Sorted for the same lock order as every other acquisition site.
          tableList2 = sortFeatureTypes(tableList2);

          for (int tl = 0; tl < tableList2.length; tl++) {
            if ((cacheMgr.getFeatureTypeFCName(tableList2[tl]) != null)) {
              String fcName = (cacheMgr.getFeatureTypeFCName(tableList2[tl]));
              getFeatureRes.setFeatureCollection(cacheMgr.getNsUrlSegment(fcName),  
                                                 cacheMgr.getNameSegment(fcName));
            }

            cacheMgr.writerDataLock(tableList2[tl]);
          }
        }


        try {
          // Iterate through the each request and process each of them 
          if (queries != null) {
            // A one-element array lets the called methods change a value that carries over to
            // later queries.
            int startVal[] = new int[1];

            startVal[0] = 0;

            for (int i = 0; i < queries.size(); i++) {
              // Each single-type query gets its own six-element extent starting at zero, while
              // bbox is shared by all queries and set on the response at 143.
              double[] queryBbox = new double[6];

              queryBbox[0] = 0;
              queryBbox[1] = 0;
              queryBbox[2] = 0;
              queryBbox[3] = 0;
              queryBbox[4] = 0;
              queryBbox[5] = 0;

              // A query with no type name, or with other than exactly one type name, goes to the
              // multi-type path, which does not receive a per-query extent.
              if ((((Query)queries.get(i)).getTypeName() == null) ||
                  (((Query)queries.get(i)).getTypeNames().size() != 1)) {
                processQueryMT((Query)queries.get(i), 
                  getFeatureRes, i, bbox, conn, wfsReq, startVal);
              } else {
                processQuery((Query)queries.get(i), getFeatureRes, i, bbox, 
                  conn, wfsReq, startVal, queryBbox);
              }
            }
          }
        } finally {
          // The release must mirror the branch at 75 so each type gives back the kind of lock it
          // took.
          if (wfsReq.getType() == 1) {
            for (int tl = 0; tl < tableList1.length; tl++) {
              cacheMgr.readerDataUnLock(tableList1[tl]);
            }
          } else {
            for (int tl = 0; tl < tableList2.length; tl++) {
              cacheMgr.writerDataUnLock(tableList2[tl]);
            }
          }
        }
        
        getFeatureRes.setBBox(bbox);

        if (wfsReq.getType() == 1) {
          wfsRes.setType(1);
        } else {
          wfsRes.setType(2);
        }

        wfsRes.setResult(getFeatureRes);
      } else if (wfsReq.getType() == 3) {
        GetCapabilitiesRequest getCapabilitiesRequest = 
          (GetCapabilitiesRequest)wfsReq.getRequest();
        GetCapabilitiesResponse getCapabilitiesResponse = 
          new GetCapabilitiesResponse();

        // Process the Capabilities request
        generateGetCapabilitiesRoot(conn, getCapabilitiesRequest, 
                                    getCapabilitiesResponse, cacheMgr, wfsReq);
        
        wfsRes.setType(3);
        wfsRes.setResult(getCapabilitiesResponse);
      } else if (wfsReq.getType() == 4) {
        DescribeFeatureRequest descrFtReq = (DescribeFeatureRequest)wfsReq.getRequest();
        ArrayList nsList = descrFtReq.getNSList();
        ArrayList typeNames = descrFtReq.getTypeNames();
        ArrayList typeNamesNodes = descrFtReq.getTypeNameNodes();
        ArrayList ftDescr = null;
        ArrayList ftDescsN = null;
        ArrayList uniqueTypeNames = null;

        // Remove the duplicates in case of MT.
        if (typeNamesNodes != null) {
          // Unique names come back at index 0 and their nodes at index 1. Without nodes, the names
          // are used as given, duplicates included.
          Object[] retObj = removeDuplicates(typeNames, typeNamesNodes);
          uniqueTypeNames = (ArrayList)retObj[0];
          ftDescsN = (ArrayList)retObj[1];
        } else {
          uniqueTypeNames = typeNames;
        }

        ArrayList targetNSList = descrFtReq.getTargetNSList();
        DescribeFeatureResponse describeFtResponse = 
          new DescribeFeatureResponse();

        if (uniqueTypeNames != null) {
          if (! isDocBased(uniqueTypeNames, wfsReq)) {
            //If not a document base feature types
            if (targetNSList.size() > 1) {
              describeFtResponse.setRoot(generateMultiDescribeFeatureRoot(
                descrFtReq, describeFtResponse));
             
              for (int i = 0; i < uniqueTypeNames.size(); i++) {
                  generateDescribeFeatureTypeImport(
                    ((String)uniqueTypeNames.get(i)),
                    nsList, describeFtResponse, wfsReq, new Hashtable());
              }
            } else if (targetNSList.size() == 1) {
              // If any requested type is GML3, the whole schema root is generated as GML3.
              boolean gml3 = false;

              for (int i = 0; i < uniqueTypeNames.size(); i++) {
                String typeName = ((String)uniqueTypeNames.get(i));
                Node name = null;

                if (cacheMgr.isGML3(typeName)) {
                  gml3 = true;

                  break;
                }
              }

              describeFtResponse.setRoot(generateDescribeFeatureRoot(
                descrFtReq, describeFtResponse, gml3));

              // Shared by all types in this schema, so entries recorded for one type are seen
              // while generating the next.
              Hashtable typesTable = new Hashtable();

              for (int i = 0; i < uniqueTypeNames.size(); i++) {
                String typeName = ((String)uniqueTypeNames.get(i));
                Node name = null;

                if (descrFtReq.getTypeNameNodes() != null) {
                  name = (Node)descrFtReq.getTypeNameNodes().get(i);
                }

                Exception ex = null;

                String fullyQualifiedTypeName = typeName;
                String ftNS = cacheMgr.getNsUrlSegment(fullyQualifiedTypeName);
                print("fullyQualifiedTypeName: " + fullyQualifiedTypeName);
                print("ftNS : " + ftNS);

                String ftName = cacheMgr.getNameSegment(fullyQualifiedTypeName);
                print("ftName : " + ftName);
                String schemaName = getSchemaName(fullyQualifiedTypeName, wfsReq);
                print("schemaName: " + schemaName);
                String tableName = getTableName(fullyQualifiedTypeName, wfsReq);
                print("tableName: " + tableName);
                                
                generateFeatureTypeXSD(name, conn, schemaName, tableName, ftNS, 
                  ftName, nsList, describeFtResponse, wfsReq, typesTable);
              }
            }
          } else {
            //If it a document base feature type
            if (uniqueTypeNames.size() > 1) {            
              describeFtResponse.setRoot(generateMultiDescribeFeatureRoot(
                    descrFtReq, describeFtResponse));
              // Unlike the branch at 193, one table is shared by all types. References it gathers
              // get their own imports afterwards, only if any were recorded.
              Hashtable typesTable = new Hashtable();

              for (int i = 0; i < uniqueTypeNames.size(); i++) {
                generateDescribeFeatureTypeImport(
                  ((String)uniqueTypeNames.get(i)),
                    nsList, describeFtResponse, wfsReq, typesTable);
              }
              
              if (typesTable.size() > 0) {
                generateDescribeFeatureTypeRefImports(nsList, describeFtResponse, wfsReq, typesTable);
              }
            } else {
              //only one featureType specified doc based
              //Get the Unique Feature Type Name
              String ft = (String)uniqueTypeNames.get(0);
              String xsdSearchName = cacheMgr.getftXSDRef(ft);
              
              // A type with an XSD reference returns that document, passed through
              // removeRedundantXSDElements with the type's unqualified name. Otherwise the cached
              // describe document is returned as is.
              if (xsdSearchName != null) {
                Document xsdsrchd = cacheMgr.getftRefXSD(xsdSearchName);
                describeFtResponse.setXMLDocument((XMLDocument)xsdsrchd);
                ArrayList ftNames = new ArrayList();
                
                //Remove the namespace of the featuretype name if exist
                ftNames.add(cacheMgr.getNameSegment(ft));
                removeRedundantXSDElements(xsdsrchd, ftNames);
                describeFtResponse.setRoot(
                  (XMLElement)((XMLDocument)xsdsrchd).getDocumentElement());
              
              } else {
                Document ftxsd = cacheMgr.getDescFeatureType(ft);
                describeFtResponse.setXMLDocument((XMLDocument)ftxsd);
                if (((XMLDocument)ftxsd).getDocumentElement() == null) {
                  print("Document Elem is null");
                } else {
                  print("Document Elem is NOT null");
                }
                describeFtResponse.setRoot(
                  (XMLElement)((XMLDocument)ftxsd).getDocumentElement());                           
              }
            } 
          }
        }

        wfsRes.setType(4);
        wfsRes.setResult(describeFtResponse);
      } else if (wfsReq.getType() == 5) {
        LockFeatureRequest lockFtReq = (LockFeatureRequest)wfsReq.getRequest();
        ArrayList locks = lockFtReq.getLocks();
        LockFeatureResponse lockFtRes = new LockFeatureResponse();

        String[] tableList = getLockFeatureTypes(locks);
        // Sorted for the same lock order as every other acquisition site.
        tableList = sortFeatureTypes(tableList);

        for (int tl = 0; tl < tableList.length; tl++) {
          cacheMgr.writerDataLock(tableList[tl]);
        }

        String lockAction = lockFtReq.getLockAction();
        String flockActn;

        // A missing lock action counts as ALL. The comparison is case-sensitive, so any other
        // value, including "all", takes the "N" path.
        if (lockAction == null) {
          flockActn = "Y";
        } else {
          if (lockAction.equals("ALL")) {
            flockActn = "Y";
          } else {
            flockActn = "N";
          }
        }

        if (flockActn.equals("Y")) {
          try {
              // Iterate through the each request and process each of them 
            if (locks != null) {
              for (int ii = 0; ii < locks.size(); ii++) {
                String fullyQualifiedTypeName;
                boolean isMTableView = false;

                // Here a lock is multi-type only when it names a type and has more than one type
                // name. This differs from queries at 121, where a missing type name also counts.
                if (((Lock)locks.get(ii)).getTypeName() != null && 
                    ((Lock)locks.get(ii)).getTypeNames().size() > 1) {
                  processLockMT((Lock)locks.get(ii), conn, lockFtRes, wfsReq, ii);
                } else {
                  fullyQualifiedTypeName = ((Lock)locks.get(ii)).getTypeName();
                      
                  if (cacheMgr.isMTableViewFeatureType(
                        fullyQualifiedTypeName)) {
                    isMTableView = true;
                  }

                  try {
                    //send 1st lock request a first param
                    if (ii == 0) {
                      lockRowsById((Lock)locks.get(ii), conn, lockFtRes, 
                        wfsReq, true, ((Lock)locks.get(ii)).getIndexViewJoin(), 
                        ((Lock)locks.get(ii)).getIndexInfo(), isMTableView);
                    } else {
                      lockRowsById((Lock)locks.get(ii), conn, lockFtRes, 
                        wfsReq, false,  ((Lock)locks.get(ii)).getIndexViewJoin(),
                        ((Lock)locks.get(ii)).getIndexInfo(), isMTableView);
                    }
                  } catch (SQLException sqlex1) {
                    if (debug) {
                      sqlex1.printStackTrace(System.out);
                    }

                    //To print the Handle in the WFS Exception response
                    ((LockFeatureRequest)wfsReq.getRequest()).setHandle(((Lock)locks.get(ii)).getHandle());

                    // Every failure in this path is reported as WFS-1029, after the failing lock's
                    // handle is copied onto the request so the exception names it.
                    throwWFSException(wfsReq, "WFS-1029", sqlex1);
                  } catch (DataException dex) {
                    if (debug) {
                      dex.printStackTrace(System.out);
                    }

                    ((LockFeatureRequest)wfsReq.getRequest()).setHandle(
                      ((Lock)locks.get(ii)).getHandle());
                    throwWFSException(wfsReq, "WFS-1029", dex);
                  } catch (CacheException cex) {
                    if (debug) {
                      cex.printStackTrace(System.out);
                    }

                    ((LockFeatureRequest)wfsReq.getRequest()).setHandle(
                      ((Lock)locks.get(ii)).getHandle());
                    throwWFSException(wfsReq, "WFS-1029", cex);
                  } catch (Exception ex) {
                    if (debug) {
                      ex.printStackTrace(System.out);
                    }

                    ((LockFeatureRequest)wfsReq.getRequest()).setHandle(((Lock)locks.get(ii)).getHandle());
                    throwWFSException(wfsReq, "WFS-1029", ex);
                  }
                }
              }
            }
          } finally {
            // Releases the writer locks taken at 301, whatever happens in the loop.
            for (int tl = 0; tl < tableList.length; tl++) {
              cacheMgr.writerDataUnLock(tableList[tl]);
            }
          }
        } else {
          try {
            if (locks != null) {
              for (int ii = 0; ii < locks.size(); ii++) {
                String fullyQualifiedTypeName;
                boolean isMTableView = false;

                fullyQualifiedTypeName = ((Lock)locks.get(ii)).getTypeName();
                      
                // This check runs for every lock, including multi-type ones, before the multi-type
                // test.
                if (cacheMgr.isMTableViewFeatureType(fullyQualifiedTypeName)) {
                  isMTableView = true;
                }

                try {
                  if (((Lock)locks.get(ii)).getTypeName() != null && 
                      ((Lock)locks.get(ii)).getTypeNames().size() > 1) {
                    processLockMT((Lock)locks.get(ii), conn, lockFtRes, wfsReq, ii);
                  } else {
                    // A lock token is generated once, for the first lock, and stored on the
                    // response; every lockRowsById call in this path passes false. If the first
                    // lock is multi-type, no token is generated here.
                    if (ii == 0) {
                      OracleCallableStatement tIdStmt = null;

                      try {
                        tIdStmt = (OracleCallableStatement)conn.prepareCall(
                            "begin ? := MDSYS.SDO_WFS_LOCK.generateTokenId; end;");
                        tIdStmt.registerOutParameter(1, Types.VARCHAR);
                        tIdStmt.execute();
                        lockFtRes.setLockId(tIdStmt.getString(1));
                      } catch (SQLException sqlex0) {
                        throw sqlex0;
                      } finally {
                        if (tIdStmt != null) {
                          tIdStmt.close();
                        }
                      }
                    }

                    lockRowsById((Lock)locks.get(ii), conn, lockFtRes, 
                      wfsReq, false, ((Lock)locks.get(ii)).getIndexViewJoin(), 
                      ((Lock)locks.get(ii)).getIndexInfo(), isMTableView);
                  }
                } catch (SQLException  sqle) {
                  // In this path SQL failures report WFS-1027 and all others WFS-1028; no handle
                  // is copied.
                  throwWFSException(wfsReq,"WFS-1027", sqle);
                } catch (DataException dex) {
                  throwWFSException(wfsReq, "WFS-1028", dex);
                } catch (CacheException cex1) {
                  throwWFSException(wfsReq, "WFS-1028", cex1);
                } catch (Exception ex1) {
                  throwWFSException(wfsReq, "WFS-1028", ex1);
                }
              }
            }
          } finally {
            for (int tl = 0; tl < tableList.length; tl++) {
              cacheMgr.writerDataUnLock(tableList[tl]);
            }
          }
        }

        wfsRes.setType(5);
        wfsRes.setResult(lockFtRes);
      } else if (wfsReq.getType() == 6) {
        txReq = (TransactionRequest)wfsReq.getRequest();
        txnRes = new TransactionResponse();

        // An empty transaction is marked successful up front, before autocommit is switched off.
        if (txReq.getOpCount() == 0) { //For empty or zero operations
          txnRes.setStatusSuccess(true);
        }

        ArrayList operations = txReq.getOperations();
        String handle = txReq.getLockId();
        ArrayList dbOperationsMetaDataList = new ArrayList();          
        // From here until the commit at 973, all locking and DML share one transaction. Each
        // failure path below turns autocommit back on before raising, so the connection is not
        // left in manual-commit mode.
        conn.setAutoCommit(false);

        //lock rows if lockid is not present
        if(txReq.getLockId() == null) {
          // Only the first update or delete that locks rows passes true; inserts leave the flag
          // unchanged. With insert, update, delete, the update passes true and the delete passes
          // false.
          boolean newSession = true;

          if (operations != null) {
            for (int i = 0; i < operations.size(); i++) {
              String fullyQualifiedTypeName = null;
              boolean isMTableView = false;

              try {
                // Request kinds are matched by exact class name, so a subclass of these request
                // classes is skipped by every loop in this transaction: it is neither locked,
                // captured nor executed.
                if (operations.get(i).getClass().getName().equals("oracle.spatial.wfs.InsertRequest")) {
                  // Nothing to lock for an insert
                } else if (operations.get(i).getClass().getName().equals("oracle.spatial.wfs.UpdateRequest")) {
                  print("Trying to lock before update  request");
                  UpdateRequest upReq = (UpdateRequest)operations.get(i);

                  if (! ((upReq.getTypeName() == null) || (upReq.getTypeNames().size() != 1))) {
                    Node filter = upReq.getFilter();
                    fullyQualifiedTypeName = upReq.getTypeNameNSURL() + CacheConstants.NS_SEP + 
                                             upReq.getTypeName();

                    if (cacheMgr.isMTableViewFeatureType(fullyQualifiedTypeName)) {
                      isMTableView = true;
                    }

                    lockRowsById(false, filter, conn, wfsReq, txnRes, newSession, fullyQualifiedTypeName, txReq.getRootAttrs(), upReq, null, -1, new ArrayList(), null, null, upReq.getIndexViewJoin(), upReq.getIndexInfo(), isMTableView);
                  } else {
                    Node filter = upReq.getFilter();
                    ArrayList rootAttrs = txReq.getRootAttrs();

                    lockRowsMT(filter, conn, wfsReq, txnRes, newSession, 
                      upReq.getTypeNameNSURLs(), upReq.getTypeNames(), rootAttrs);
                  } // if 
                
                  newSession = false;
                } else if (operations.get(i).getClass().getName().equals("oracle.spatial.wfs.DeleteRequest")) {
                  DeleteRequest delReq = (DeleteRequest)operations.get(i);

                  if (! ((delReq.getTypeName() == null) || (delReq.getTypeNames().size() != 1))) {
                    Node filter = delReq.getFilter();
                    fullyQualifiedTypeName = delReq.getTypeNameNSURL() + CacheConstants.NS_SEP + delReq.getTypeName();

                    if (cacheMgr.isMTableViewFeatureType(fullyQualifiedTypeName)) {
                      isMTableView = true;
                    }

                    print("DELETE FEATURE TYPE : " + fullyQualifiedTypeName);
                    lockRowsById(false, filter, conn, wfsReq, txnRes, newSession, fullyQualifiedTypeName, txReq.getRootAttrs(), null, delReq, -1, new ArrayList(), null, null, delReq.getIndexViewJoin(), delReq.getIndexInfo(), isMTableView);
                  } else {
                    Node filter = delReq.getFilter();
                    ArrayList rootAttrs = txReq.getRootAttrs();

                    lockRowsMT(filter, conn, wfsReq, txnRes, newSession, 
                      delReq.getTypeNameNSURLs(), delReq.getTypeNames(), rootAttrs);
                  } // if

                  newSession = false;
                } // if
              } catch (SQLException sqlex) {
                if (debug) {
                  sqlex.printStackTrace(System.out);
                }
                  
                conn.setAutoCommit(true);
                throwWFSException(wfsReq, "WFS-1028", sqlex);
              } catch (DataException dex) {
                conn.setAutoCommit(true);
                throwWFSException(wfsReq, "WFS-1028", dex);
              } catch (CacheException cex) {
                conn.setAutoCommit(true);
                throwWFSException(wfsReq, "WFS-1028", cex);
              } catch (Exception ex1) {
                conn.setAutoCommit(true);
                throwWFSException(wfsReq, "WFS-1028", ex1);
              }
            }
          }
        } else {
          if (operations != null) {
            try {
              String transactionId = txReq.getLockId();
              OracleCallableStatement tIdStmt = null;

              try {
                // Record which session the token belonged to before moving it to this one. If the
                // lookup fails the value stays null, and a later failure then deletes the token
                // mapping at 716 instead of restoring it at 695.
                tIdStmt = (OracleCallableStatement)conn.prepareCall("begin ? := MDSYS.SDO_WFS_LOCK.queryTokenSessionMap(?); end; ");
                tIdStmt.registerOutParameter(1, Types.VARCHAR);
                tIdStmt.setString(2, transactionId);
                logger.finest("DB Command: " + "begin ? := MDSYS.SDO_WFS_LOCK.queryTokenSessionMap(?); end;");
                logger.finest("Parameter 1: " + transactionId);
                tIdStmt.execute();
                savedTxSession = tIdStmt.getString(1);
              } catch (SQLException sqlex0) {
                savedTxSession = null;
              } finally {
                if (tIdStmt != null) {
                  tIdStmt.close();
                }
              }
            
              tIdStmt = null;

              try {
                // Moves the client's lock token onto this connection's session. The commit at 578
                // makes this change on its own, separate from the operations that follow.
                tIdStmt = (OracleCallableStatement)conn.prepareCall(" begin MDSYS.SDO_WFS_LOCK.transferTokenById(?) ; end;");
                print("begin MDSYS.SDO_WFS_LOCK.transferTokenById(?) ; end;");
                print("lockId : " + handle);
                tIdStmt.setString(1, transactionId);
                tIdStmt.setQueryTimeout(WFSConstants.QUERYTIMEOUT);
                logger.finest("DB Command: " + "begin MDSYS.SDO_WFS_LOCK.transferTokenById(?) ; end;");
                logger.finest("Parameter 1: " + transactionId);
                tIdStmt.execute();
              } finally {
                if (tIdStmt != null) {
                  tIdStmt.close();
                }
              }

              conn.commit(); 
            } catch(SQLException ex1) {
              conn.rollback();
              txnRes.setStatusSuccess(false);
              
              if (debug) {
                ex1.printStackTrace(System.out);
              }
              conn.setAutoCommit(true);
              throwWFSException(wfsReq, "WFS-1028", ex1);
            }
          }
        }

        // Capture the ids to be unlocked for the update and delete operations
        if (operations != null) {          
          // Ids to unlock are captured for every single-type update and delete before any
          // operation runs, so they reflect the rows the filters match before those rows are
          // changed or removed. Multi-type operations get no captured ids and are unlocked later
          // from their filter.
          for (int i = 0; i < operations.size(); i++) {
            String fullyQualifiedTypeName = null;
            boolean isMTableView = false;

            try {
              if (operations.get(i).getClass().getName().equals("oracle.spatial.wfs.InsertRequest")) {
                // Nothing to capture for an insert
              } else if (operations.get(i).getClass().getName().equals("oracle.spatial.wfs.UpdateRequest")) {
                print("Trying to lock before update  request");
                UpdateRequest upReq = (UpdateRequest)operations.get(i);

                if (! ((upReq.getTypeName() == null) || (upReq.getTypeNames().size() != 1))) {
                  Node filter = upReq.getFilter();
                  fullyQualifiedTypeName = upReq.getTypeNameNSURL() + CacheConstants.NS_SEP + upReq.getTypeName();

                  if (cacheMgr.isMTableViewFeatureType(fullyQualifiedTypeName)) {
                    isMTableView = true;
                  }

                  upReq.setTableLockInfo(getIdsToBeUnLocked(filter, conn, wfsReq, upReq, null, fullyQualifiedTypeName, txReq.getRootAttrs(), upReq.getIndexViewJoin(), upReq.getIndexInfo(), isMTableView));
                } // if
              } else if (operations.get(i).getClass().getName().equals("oracle.spatial.wfs.DeleteRequest")) {
                DeleteRequest delReq = (DeleteRequest)operations.get(i);

                if (! ((delReq.getTypeName() == null) || (delReq.getTypeNames().size() != 1))) {
                  Node filter = delReq.getFilter();
                  fullyQualifiedTypeName = delReq.getTypeNameNSURL() + 
                                           CacheConstants.NS_SEP + 
                                           delReq.getTypeName();

                  if (cacheMgr.isMTableViewFeatureType(fullyQualifiedTypeName)) {
                    isMTableView = true;
                  }

                  print("DELETE FEATURE TYPE : " + fullyQualifiedTypeName);
                  delReq.setTableLockInfo(getIdsToBeUnLocked(filter, conn, wfsReq, null, delReq, fullyQualifiedTypeName, txReq.getRootAttrs(), delReq.getIndexViewJoin(), delReq.getIndexInfo(), isMTableView));
                } // if
              } // if
            } catch (SQLException sqlex) {
              if (debug) {
                sqlex.printStackTrace(System.out);
              }
                  
              conn.setAutoCommit(true);
              throwWFSException(wfsReq, "WFS-1028", sqlex);  
            } catch (DataException dex) {
              conn.setAutoCommit(true);
              throwWFSException(wfsReq, "WFS-1028", dex);
            } catch (CacheException cex) {
              conn.setAutoCommit(true);
              throwWFSException(wfsReq, "WFS-1028", cex);
            }
          }
        }

        if (operations != null) {
          // Holds one entry per processed operation, null for inserts and updates. Position i must
          // stay in step with operation i, because it is read back by index at 875.
          ArrayList delOperationInfos = new ArrayList();

          for (int i = 0; i < operations.size(); i++) {
            if (operations.get(i).getClass().getName().equals("oracle.spatial.wfs.InsertRequest")) {
              delOperationInfos.add(null);
              
              processInsert(conn, (InsertRequest)operations.get(i), wfsReq, txnRes, dbOperationsMetaDataList);
            } else if (operations.get(i).getClass().getName().equals("oracle.spatial.wfs.UpdateRequest")) {
              delOperationInfos.add(null);

              UpdateRequest upReq = (UpdateRequest)operations.get(i);

              if ((upReq.getTypeName() == null) || (upReq.getTypeNames().size() != 1)) {
                processUpdateMT(conn, handle, (UpdateRequest)operations.get(i), 
                  wfsReq, txnRes, i, dbOperationsMetaDataList);
              } else {                
                processUpdate(conn, handle, (UpdateRequest)operations.get(i), 
                  wfsReq, txnRes, i, dbOperationsMetaDataList);
              }
            } else if (operations.get(i).getClass().getName().equals("oracle.spatial.wfs.DeleteRequest")) {
              DeleteRequest delReq = (DeleteRequest)operations.get(i);

              if ((delReq.getTypeName() == null) || (delReq.getTypeNames().size() != 1)) {
                processDeleteMT(conn, handle, (DeleteRequest)operations.get(i), 
                  wfsReq, txnRes, i, dbOperationsMetaDataList);
              } else {
                processDelete(conn, handle, (DeleteRequest)operations.get(i), wfsReq, txnRes, i, dbOperationsMetaDataList, delOperationInfos);
              }
            } 

            //short circuit if failed
            if (!txnRes.getStatusSuccess()) {
              break;
            }
          }

          // On failure all DML is rolled back first. The token bookkeeping below then commits on
          // its own, and the request ends by raising WFS-1038.
          if (!txnRes.getStatusSuccess()) {
            try { //rollback all operations
              conn.rollback();
              
              // The token was moved to this session at 564. Here it is handed back to the session
              // saved at 552 and that change is committed, while the DML stays rolled back.
              if ((txReq.getLockId() != null) && (savedTxSession != null)) {
                String transactionId = txReq.getLockId();
                OracleCallableStatement tIdStmt = null;

                try {
                  tIdStmt = (OracleCallableStatement)conn.prepareCall(
                    "begin MDSYS.SDO_WFS_LOCK.updateTokenSessionMap(?, ?); end; ");
                  tIdStmt.setString(1, transactionId);
                  tIdStmt.setString(2, savedTxSession);
                  logger.finest("DB Command: " + "begin MDSYS.SDO_WFS_LOCK.updateTokenSessionMap(?, ?); end; ");
                  logger.finest("Parameter 1: " + transactionId);
                  logger.finest("Parameter 2: " + savedTxSession);
                  tIdStmt.execute();
                } finally {
                  if (tIdStmt != null) {
                    tIdStmt.close();
                  }
                }

                conn.commit();
                throwWFSException(wfsReq, "WFS-1038", null);
              } else if (txReq.getLockId() != null) {
                String transactionId = txReq.getLockId();
                OracleCallableStatement tIdStmt = null;

                try {
                  tIdStmt = (OracleCallableStatement)conn.prepareCall(
                    "begin MDSYS.SDO_WFS_LOCK.deleteTokenSessionMap(?); end; ");
                  tIdStmt.setString(1, transactionId);
                  logger.finest("DB Command: " + "begin MDSYS.SDO_WFS_LOCK.deleteTokenSessionMap(?); end; ");
                  logger.finest("Parameter 1: " + transactionId);
                  tIdStmt.execute();
                } finally {
                  if (tIdStmt != null) {
                    tIdStmt.close();
                  }
                }
                
                conn.commit();
              }
              
              throwWFSException(wfsReq, "WFS-1038", null);
            } catch(SQLException se) {
              throwWFSException(wfsReq, "WFS-1038", se);
            }
          }

          String[] ftList = null;          

          try {
            if (!txnRes.getStatusSuccess()){
              // Do nothing
            } else {
              if ((dbOperationsMetaDataList != null) && (dbOperationsMetaDataList.size() > 0)){
                ftList = getDBOperationMetadataFeatureTypes(dbOperationsMetaDataList);
                // Sorted for the same lock order as every other acquisition site.
                ftList = sortFeatureTypes(ftList);

                // The cache is refreshed under writer locks on every feature type touched. These
                // locks are taken only when at least one database operation was recorded, and the
                // finally at 981 uses the same condition to release them.
                for (int tl = 0; tl < ftList.length; tl++) {
                  cacheMgr.writerDataLock(ftList[tl]);
                }
              }   

              if ((dbOperationsMetaDataList != null) &&  (dbOperationsMetaDataList.size() > 0)) {
                for (int dbo = 0; dbo < dbOperationsMetaDataList.size(); dbo++) {
                  DBOperationMetaData dbOpMetadata = null;

                  dbOpMetadata = (DBOperationMetaData)dbOperationsMetaDataList.get(dbo);

                  // Op types 1 and 2 reload rows into the cache from the database using the
                  // operation's own select criteria and bind values; op type 3 removes rows from
                  // the cached table.
                  if (dbOpMetadata.getOpType() == 1) {
                    print("LOADING: " + dbOpMetadata.getSelectCriteria());
                    cacheMgr.loadTable(dbOpMetadata.getFeatureTypeNameNS(),
                      dbOpMetadata.getFeatureTypeName(), conn, 
                      dbOpMetadata.getSelectCriteria(), 
                      dbOpMetadata.getBindParams());            
                  } else if (dbOpMetadata.getOpType() == 2) {
                    cacheMgr.loadTable(dbOpMetadata.getFeatureTypeNameNS(), 
                      dbOpMetadata.getFeatureTypeName(), conn, 
                      dbOpMetadata.getSelectCriteria(), 
                      dbOpMetadata.getBindParams());
                  } else if (dbOpMetadata.getOpType() == 3) {
                    // Remove the deleted rows from the cached feature table
                    String ftTabName = cacheMgr.getFeatureTableName(
                      dbOpMetadata.getFeatureTypeNameNS() + CacheConstants.NS_SEP + dbOpMetadata.getFeatureTypeName());
                    Hashtable ftTable = (Hashtable)cacheMgr.getFeatureTableContent().get(ftTabName);
                    ArrayList bindParams = dbOpMetadata.getBindParams();

                    // With formatted key columns the exact cache keys were already collected for
                    // the deleted rows; otherwise the keys are rebuilt from the bind values below.
                    if (cacheMgr.isFormattedFTPKCols(
                      dbOpMetadata.getFeatureTypeNameNS() + CacheConstants.NS_SEP + dbOpMetadata.getFeatureTypeName())) {
                      ArrayList deletedRowsList = dbOpMetadata.getDeleteCacheRows();

                      if (deletedRowsList != null) {
                        for (int drSize = 0; drSize < deletedRowsList.size(); drSize++) {
                          ftTable.remove((String)deletedRowsList.get(drSize));
                        }
                      }
                    } else {
                      ArrayList ftKeyColName = getFtKeyColName(
                        dbOpMetadata.getFeatureTypeNameNS() + CacheConstants.NS_SEP + dbOpMetadata.getFeatureTypeName(), wfsReq);
                      // bindParams holds key values back to back, one group per row in key-column
                      // order. With key columns ID and VER and values 7, 2, 9, 1, the keys removed
                      // are "7;2" and "9;1". Its size must be a whole multiple of the key column
                      // count.
                      int index = 0;

                      // Build each row key from the key column values, joined by ';'
                      while(index < bindParams.size()) {
                        String newEntry = "";

                        for (int indx = 0; indx < ftKeyColName.size(); indx++) {
                          CacheItem ci = ((CacheItem) bindParams.get(index++));

                          if (indx < ftKeyColName.size() - 1) {
                            newEntry = newEntry + ci.strVal() + ";";
                          } else {
                            newEntry = newEntry + ci.strVal();
                          }
                        }

                        ftTable.remove(newEntry);
                      }
                    }
                  }
                }
              }

              if (txReq.getLockId() == null) {
                print("transactionRequest.getLockId() : NULL");
              } else {
                print("transactionRequest.getLockId() :" + txReq.getLockId());
              }

              // Release the locks according to the release action
              if (txReq.getReleaseAction() == null) {
                txReq.setReleaseAction("ALL");
              }

              // SOME unlocks only the rows each update or delete touched, and only when the client
              // supplied a lock id; the token mapping itself is not deleted in this branch.
              if (txReq.getReleaseAction().equals("SOME") && 
                  (txReq.getLockId() != null)) {
                String fullyQualifiedTypeName = null;

                for (int i = 0; i < operations.size(); i++) {
                  try {
                    if (operations.get(i).getClass().getName().equals("oracle.spatial.wfs.InsertRequest")){
                      // do Nothing
                    } else if (operations.get(i).getClass().getName().
                               equals("oracle.spatial.wfs.UpdateRequest")){
                      UpdateRequest upReq = (UpdateRequest)operations.get(i);
                      if ((upReq.getTypeName() == null) || (upReq.getTypeNames().size() != 1)) {
                        Node filter = upReq.getFilter();
                        fullyQualifiedTypeName = upReq.getTypeNameNSURL() + 
                          CacheConstants.NS_SEP + 
                          upReq.getTypeName();
                        ArrayList dbOperationsMetaDataList1 = txReq.getRootAttrs();
                        String lockId = null;

                        // Prefer a lock id produced during this request and fall back to the
                        // client's. The same choice is made for every operation below.
                        if (txnRes.getLockId() != null) {
                          lockId = txnRes.getLockId();
                        } else {
                          lockId = txReq.getLockId();
                        }

                        // The token's expiry is reset before each operation's rows are unlocked.
                        resetTokenExpiry(conn, lockId);
                        
                        // Multi-type operations have no captured ids, so they are unlocked again
                        // from their filter.
                        unLockRowsMT(filter, conn, wfsReq, lockId, 
                          upReq.getTypeNameNSURLs(), upReq.getTypeNames(), 
                          dbOperationsMetaDataList1);                              
                      } else {
                        //DB Method that has to unlock within updaterequest
                        fullyQualifiedTypeName = upReq.getTypeNameNSURL() + 
                          CacheConstants.NS_SEP + upReq.getTypeName();
                        
                        ArrayList dbOperationsMetaDataList1 = txReq.getRootAttrs();
                        String lockId = null;

                        if (txnRes.getLockId() != null) {
                          lockId = txnRes.getLockId();
                        } else {
                          lockId = txReq.getLockId();
                        }

                        resetTokenExpiry(conn, lockId);

                        // Single-type operations unlock exactly the ids captured at 613, before
                        // the operation ran.
                        unLockRows(conn, wfsReq, lockId, fullyQualifiedTypeName, 
                          upReq.getTableLockInfo());
                      }
                    } else if (operations.get(i).getClass().getName().equals("oracle.spatial.wfs.DeleteRequest")) {
                      DeleteRequest delReq = (DeleteRequest)operations.get(i);
                      ArrayList deletedObjects = null;
                   
                      if (delOperationInfos.get(i) != null) {
                        deletedObjects = (ArrayList)delOperationInfos.get(i);
                      }

                      if ((delReq.getTypeName() == null) || (delReq.getTypeNames().size() != 1)) {
                        Node filter = delReq.getFilter();
                        fullyQualifiedTypeName = delReq.getTypeNameNSURL() + 
                          CacheConstants.NS_SEP + delReq.getTypeName();
                        ArrayList dbOperationsMetaDataList1 = txReq.getRootAttrs();
                        String lockId = null;

                        if (txnRes.getLockId() != null) {
                          lockId = txnRes.getLockId();
                        } else {
                          lockId = txReq.getLockId();
                        }

                        resetTokenExpiry(conn, lockId);
                        
                        unLockRowsMT(filter, conn, wfsReq, lockId, 
                          delReq.getTypeNameNSURLs(), delReq.getTypeNames(), 
                          dbOperationsMetaDataList1); 
                      } else {
                        //DB Method that has to unlock within deleterequest
                        fullyQualifiedTypeName = delReq.getTypeNameNSURL() + 
                          CacheConstants.NS_SEP + delReq.getTypeName();
                        
                        ArrayList dbOperationsMetaDataList1 = txReq.getRootAttrs();
                        String lockId = null;

                        if (txnRes.getLockId() != null) {
                          lockId = txnRes.getLockId();
                        } else {
                          lockId = txReq.getLockId();
                        }

                        resetTokenExpiry(conn, lockId);
                        
                        unLockRows(conn, wfsReq, lockId, fullyQualifiedTypeName, 
                          delReq.getTableLockInfo());
                      }
                    }
                  } catch (SQLException sqlex) {
                    print("During Unlock Rows");
                    if (debug) {
                      sqlex.printStackTrace(System.out);
                    }
                    throwWFSException(wfsReq, "WFS-1038", sqlex);
                  } catch (DataException dex) {
                    if (debug) {
                      dex.printStackTrace(System.out);
                    }

                    throwWFSException(wfsReq, "WFS-1038", dex);
                  } catch (CacheException cex) {
                    if (debug) {
                      cex.printStackTrace(System.out);
                    }

                    throwWFSException(wfsReq, "WFS-1038", cex);
                  }
                }
              } else if (txReq.getReleaseAction().equals("ALL") && 
                         (txReq.getLockId() != null)) {
                // With ALL and a client lock id, the token's session mapping is dropped.
                String transactionId = txReq.getLockId();
                OracleCallableStatement tIdStmt = null;

                try {
                  tIdStmt = (OracleCallableStatement)conn.prepareCall(
                    "begin MDSYS.SDO_WFS_LOCK.deleteTokenSessionMap(?); end; ");
                  tIdStmt.setString(1, transactionId);
                  logger.finest("DB Command: " + "begin MDSYS.SDO_WFS_LOCK.deleteTokenSessionMap(?); end; ");
                  logger.finest("Parameter 1: " + transactionId);
                  tIdStmt.execute();
                } finally {
                  if (tIdStmt != null) {
                    tIdStmt.close();
                  }
                }
              } else if ((txReq.getLockId() == null) && 
                         (txnRes.getLockId() != null)) {
                // There was no client lock id, but a token was created while locking in this
                // request; its mapping is dropped before the commit.
                String transactionId = txnRes.getLockId();
                OracleCallableStatement tIdStmt = null;
                
                try {
                  tIdStmt = (OracleCallableStatement)conn.prepareCall(
                    "begin MDSYS.SDO_WFS_LOCK.deleteTokenSessionMap(?); end; ");
                  tIdStmt.setString(1, transactionId);
                  logger.finest("DB Command: " + "begin MDSYS.SDO_WFS_LOCK.deleteTokenSessionMap(?); end; ");
                  logger.finest("Parameter 1: " + transactionId);
                  tIdStmt.execute();
                } finally {
                  if (tIdStmt != null) {
                    tIdStmt.close();
                  }
                }
              }
              
              // One commit covers the operations and the token changes above. Autocommit is
              // restored only here or in the catch below.
              conn.commit();
              conn.setAutoCommit(true);
            }
          } catch (SQLException se) {
            // Any SQL failure after the operations rolls back everything since the last commit and
            // is reported as WFS-1015.
            conn.rollback(); //rollback all operations
            conn.setAutoCommit(true);
            throwWFSException(wfsReq ,"WFS-1015" , se);
          } finally {
            if ((dbOperationsMetaDataList != null) && 
                (dbOperationsMetaDataList.size() > 0)) {
              for (int tl = 0; tl < ftList.length; tl++) {
                cacheMgr.writerDataUnLock(ftList[tl]);
              }
            }
          }
        }

        wfsRes.setType(6);
        // A result already stored on wfsRes is kept; txnRes is used only when none is set.
        if (wfsRes.getResult() == null) {
          wfsRes.setResult(txnRes);
        }
      }
    } catch (SQLException sqlex) {
      // Transactions are rolled back through rollbackTxn, with the saved token session, before the
      // error is raised; other request types only report it.
      if (wfsReq.getType() == 6) {
        rollbackTxn(conn, wfsReq, txReq, txnRes, 
          savedTxSession, sqlex);
      }

      throwWFSException(wfsReq, "WFS-1030", sqlex);
    } catch (XSLException xslex) {
      if (wfsReq.getType() == 6) {
        rollbackTxn(conn, wfsReq, txReq, txnRes, 
          savedTxSession, xslex);
      }

      throwWFSException(wfsReq, "WFS-1032", xslex);
    } catch (RuntimeException rex) {
      if (wfsReq.getType() == 6) {
        rollbackTxn(conn, wfsReq, txReq, txnRes, 
          savedTxSession, rex);
      }

      throwWFSException(wfsReq, "WFS-1037", rex);
    } catch (WFSException wfserr) {
      // A WFSException from any step is rethrown unchanged, after rollbackTxn for transactions.
      if (wfsReq.getType() == 6) {
        rollbackTxn(conn, wfsReq, txReq, txnRes, 
          savedTxSession, wfserr);
      }

      throw wfserr;
    } catch (Exception ex) {
      if (wfsReq.getType() == 6) {
        rollbackTxn(conn, wfsReq, txReq, txnRes, 
          savedTxSession, ex);
      }

      throwWFSException(wfsReq, "WFS-1038", ex);
    } finally {
      try {
        // Delete the current token id
        if ((wfsReq.getType() == 2) || 
            (wfsReq.getType() == 5) || 
            (wfsReq.getType() == 6)) {
          deleteCurrentSessionToken(conn, wfsReq);
        }        
      } finally {
        // The metadata reader lock taken at the start is released here on every exit. It runs
        // after the token cleanup above, even if that cleanup throws. Any new exit path must still
        // pass through this finally.
        cacheMgr.readerMDUnLock();
      }
    }
  }
}
