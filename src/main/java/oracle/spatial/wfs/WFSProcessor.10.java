package oracle.spatial.wfs;
import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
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
import oracle.spatial.ws.cache.CacheItem;
import oracle.xml.parser.v2.XMLElement;
import oracle.xml.parser.v2.XSLException;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This class implements the various WFS Request handlers.
 */
public class WFSProcessor
{
  static Logger logger = Logger.getLogger ("oracle.spatial.wfs.WFSProcessor");

  static boolean debug  = false;

    
  /**
   * Process the insert request operation
   *
   * @param conn JDBC Connection that can be used to access DB tables
   * @param  curInsert the Insert element
   * @param  request the WFS Request (that contains a CacheManager).
   * @param txResponse Transaction Response object
   */

  static void processInsert (Connection conn, InsertRequest curInsert,
                             WFSRequest request,
                             TransactionResponse txResponse, 
                             ArrayList deleteInstances) throws WFSException
  {
    TransactionRequest txRequest = (TransactionRequest)request.getRequest();
    OraclePreparedStatement pstmt = null;
    String ftName = null;
    String ftNSUrl = null;
    boolean isTableCached = false;

    try
    {
        if (curInsert.getInsertContentType() ==  WFSConstants.GML_FEATURE)
        {
            print ("Inside processInsert: WFSConstants.GML_FEATURE ");
            ArrayList children = curInsert.getContent();

            XMLElement insRes = null;
            String filter = "";
            ArrayList bindParams =  new ArrayList();
            for (int i = 0; i < children.size(); i++)
            {
                Node curElem = (Node)children.get(i);
                ftName = curElem.getLocalName();
                ftNSUrl = curElem.getNamespaceURI();
                

                boolean isGml3 = false;
                print ("ftNSUrl : " + ftNSUrl + " ftName : " + ftName);

                // Feature types are keyed by namespace URI, NS_SEP and local name. The same key is
                // used for every cache lookup below.
                if(request.getCacheManager().isGML3(ftNSUrl + CacheConstants.NS_SEP + ftName ) )
                    isGml3 = true;

                String tableName = request.getCacheManager().getFeatureTableName (ftNSUrl+CacheConstants.NS_SEP+ftName);
                print ("FEATURE TABLE NAME : " + tableName);
                isTableCached = request.getCacheManager().isTableCached(tableName);
                if(request.getCacheManager().isDocBasedFeatureType(ftNSUrl+CacheConstants.NS_SEP+ftName))
                {
                    // One wfs:InsertResult is shared by every feature of this Insert. Whichever
                    // branch needs it first creates it, and later features append their FeatureId
                    // to it.
                    if (insRes == null)
                    {
                        insRes = (XMLElement)txResponse.getXMLDocument().createElementNS(CacheConstants.WFS_URL, "wfs:InsertResult");
                        if (curInsert.getHandle() != null)
                            insRes.setAttribute("handle" , curInsert.getHandle());
                     }
                    // Strings are immutable, so the filter is wrapped in a StringBuffer that
                    // processInsertDocBased can extend. The result is read back so later features
                    // keep appending to it.
                    StringBuffer filterBuf = new StringBuffer (filter);
                    processInsertDocBased (conn, curElem, request, txResponse, filterBuf , bindParams, insRes);
                    filter = filterBuf.toString();
                }
                else
                {
                Hashtable ftAttrMap = request.getCacheManager().getFeatureTypeAttrMap(ftNSUrl + CacheConstants.NS_SEP + ftName);
                

                NodeList tagNodeList = curElem.getChildNodes();
                int nleng = tagNodeList.getLength();
                
                Hashtable dbCommandElements = new Hashtable();

                for (int j = 0; j < nleng; j++)
                {
                     Node tagNode = (Node)tagNodeList.item(j);
                     if(isNotWSNode(tagNode ))
                    {
                        String tagName = tagNode.getLocalName();
                        String dbColName = (String)ftAttrMap.get(tagName);
                        ArrayList tagType = (ArrayList)request.getCacheManager().getFeatureTypeTags().get(ftNSUrl + CacheConstants.NS_SEP + ftName);
                        if (isTagTypeSimple(tagName, tagType, true, request))
                        {
                            processSimpleNode(conn, dbCommandElements,  dbColName, tagNode, tagType , request, true,  isGml3);
                            processFeatureTypeSimpleTagAttrs(conn, dbCommandElements,  curElem, tagNode, request, isGml3);
                        } // simple ends
                        else if (isTagTypeArray (tagName, tagType, true, request))
                        {
                            processArrayNode (conn, dbCommandElements,  dbColName, tagNode, tagType , request, true, isGml3);
                        }
                        else 
                        {
                            processComplexNode(conn, dbCommandElements,  dbColName, tagNode, tagType , request, true, isGml3);
                        }
                    } // End if WS Node
                }// for tagNodeList
                processFeatureTypeAttrs (conn, dbCommandElements, curElem,  request,  isGml3);

                ArrayList insNode = new ArrayList ();
                ArrayList  ftKeyColName = getFtKeyColName (ftNSUrl + CacheConstants.NS_SEP + ftName, request);
                Object [] pkVal = new Object [2];
                String dbCommand = populateBindParams(insNode, tableName, conn, dbCommandElements, ftKeyColName, pkVal);
                try
                {
                    // On a later feature, pstmt still refers to the previous feature's closed
                    // statement until this assignment succeeds. Closing it again in finally has no
                    // effect under JDBC.
                    pstmt = (OraclePreparedStatement)conn.prepareStatement(dbCommand);
                    request.getCacheManager().bindInputParams(conn, pstmt, insNode);
                    logger.finest ("DB Command :"
                                             +dbCommand);
                    WSProperties.logBindParams(logger, insNode);

                     pstmt.executeUpdate();
                }
                finally
                {
                    if (pstmt != null)
                        pstmt.close();
                }
               
                // Set after each row is inserted; any failure later resets it in the catch blocks.
                txResponse.setStatusSuccess(true);
                
                if (insRes ==  null)
                {
                    insRes = (XMLElement)txResponse.getXMLDocument().createElementNS(CacheConstants.WFS_URL, "wfs:InsertResult");
                    if (curInsert.getHandle() != null)
                        insRes.setAttribute("handle" , curInsert.getHandle());
                }
                // create ogc:FeatureId
                XMLElement feature = (XMLElement)txResponse.getXMLDocument().createElementNS (CacheConstants.OGC_URL, "ogc:FeatureId");
                insRes.appendChild(feature);
                // populate the ogc FeatureId
                
                for (int indx = 0; indx < ftKeyColName.size(); indx++)
                {
                    String keyColName = (String)ftKeyColName.get(indx);
                    // Key names and values are paired by index. The feature type's key order must
                    // therefore match the table's column order, and every key column must have had
                    // a value, or get(indx) throws.
                    CacheItem pkItm = (CacheItem)((ArrayList)pkVal[1]).get(indx);
                    // Adds one " t.<col> = ? " term per key value, OR-ed across all features of
                    // this Insert. bindParams is kept in the same order as the markers. Two
                    // features with ID 7 and 8 give " t.ID = ?  OR t.ID = ? " and bindParams [7,
                    // 8]. The criteria refer to the table through the alias t.
                    if(!filter.equals(""))
                        filter = filter +" OR t."+ keyColName + " = ? ";
                    else
                        filter = filter + " t." + keyColName + " = ? ";
                    bindParams.add(pkItm);
                }
                
                if(request.getCacheManager().isFormattedFTPKCols(ftNSUrl + CacheConstants.NS_SEP + ftName))
                {
                    //get the fid value using formatted primary keys
                    ArrayList innerBindParams = new ArrayList();
                    String filterWhereClause  = "";
                    for (int indx = 0; indx < ftKeyColName.size(); indx++)
                    {
                        String keyColName = (String)ftKeyColName.get(indx);
                        CacheItem pkItm = (CacheItem)((ArrayList)pkVal[1]).get(indx);
                        if(!filterWhereClause.equals(""))
                        {
                          filterWhereClause = filterWhereClause +" OR "+ keyColName + " = ? ";
                          
                        }
                        else
                        {
                            filterWhereClause=filterWhereClause + " " + keyColName + " = ? ";
                                                     
                        }
                        innerBindParams.add(pkItm); 
                    }
                      // This query has no alias and is run separately to read the formatted key
                      // columns of the row just inserted. Its result becomes the fid.
                      String sqlqry = " select " + request.getCacheManager().getFormattedKeyCols(ftNSUrl+CacheConstants.NS_SEP+ftName)
                        + "  from " + tableName + "  where " + filterWhereClause;
          
                      pkVal[0] = getFidStrVal(ftNSUrl + CacheConstants.NS_SEP + ftName, conn, sqlqry, innerBindParams, request);
                      feature.setAttribute ( "fid", (String) pkVal[0]);                   
                }
                else
                    feature.setAttribute ( "fid", (String) pkVal[0]);

                }
            }

            // ftName, ftNSUrl and isTableCached hold the values of the last feature processed. One
            // operation of type 1 therefore records the whole accumulated filter and bind params
            // under that feature type, and hands them to the caller through deleteInstances.
            if(isTableCached) // if table is cached in data structures add required information
            {
                print ("TABLE IS CACHED");
                DBOperationMetaData operation = new DBOperationMetaData ();
                operation.setOpType(1);
                operation.setFeatureTypeNameNS(ftNSUrl);
                operation.setFeatureTypeName(ftName);
                operation.setSelectCriteria(filter);
                operation.setBindParams(bindParams);

                deleteInstances.add(operation);
            }
            else print ("TABLE IS NOT CACHED");
 
            txResponse.addOpResult (insRes);
            txResponse.setHandle(txRequest.getHandle());
        } // if GML_FEATURE
        else if ((curInsert.getInsertContentType() == WFSConstants.WFS_FEATURECOLLECTION))
        {
            ArrayList children = curInsert.getContent();
            String  filter = "";
            ArrayList bindParams =  new ArrayList();
            XMLElement insRes = null;

            // only one feature collection element in Then InsertRequest
            Node featureCollection = (Node)children.get(0);
            NodeList featureCollectionChildren = featureCollection.getChildNodes();


            for (int i = 0; i < featureCollectionChildren.getLength(); i++)
            {
                Node tempNode = featureCollectionChildren.item(i);
                // Nodes accepted by canIgnoreNode are skipped before their namespace is read. DOM
                // gives text nodes a null namespace URI, which would make checkNsUrl.equals throw.
                if(canIgnoreNode(tempNode)) continue;
                String checkNsUrl   = tempNode.getNamespaceURI();
                String checkLocalName = tempNode.getLocalName();

                // A member is either gml:featureMember or an element the cache registers as a
                // member of this collection type. The feature itself is the member's first
                // non-whitespace child.
                if(
                    (checkNsUrl.equals(CacheConstants.GML_URL) &&
                     checkLocalName.equals(WFSConstants.FEATURE_MEMBER))
                     ||
                     request.getCacheManager().isFeatureMember(
                        featureCollection.getNamespaceURI(),   // namespace url of innner feature collection
                        featureCollection.getLocalName(),      //localname of the inner feature collection
                        checkNsUrl,                // namespace url of the member element
                        checkLocalName
                          )
                 )
                {
                    Node curMember = getFirstNonWSChildNode (tempNode);
                    Node curElem = curMember; //this is the feature
                    ftName = curElem.getLocalName();
                    ftNSUrl = curElem.getNamespaceURI();
                    

                    boolean isGml3 = false;
                    if(request.getCacheManager().isGML3(ftNSUrl + CacheConstants.NS_SEP + ftName ) )
                        isGml3 = true;

                    String tableName = request.getCacheManager().getFeatureTableName (ftNSUrl+CacheConstants.NS_SEP+ftName);
                    isTableCached = request.getCacheManager().isTableCached(tableName);
                    if(request.getCacheManager().isDocBasedFeatureType(ftNSUrl+CacheConstants.NS_SEP+ftName))
                    {
                        if (insRes == null)
                        {
                            insRes = (XMLElement)txResponse.getXMLDocument().createElementNS(CacheConstants.WFS_URL, "wfs:InsertResult");
                            if (curInsert.getHandle() != null)
                                insRes.setAttribute("handle" , curInsert.getHandle());
                        }
                        StringBuffer filterBuf = new StringBuffer (filter);
                        processInsertDocBased (conn, curElem, request, txResponse, filterBuf , bindParams, insRes);
                        filter = filterBuf.toString();
                    }// if docBased FT
                    else // For an object based FeatureType
                    {
                       
                        Hashtable ftAttrMap = request.getCacheManager().getFeatureTypeAttrMap(ftNSUrl + CacheConstants.NS_SEP + ftName);
                        

                        NodeList tagNodeList = curElem.getChildNodes();
                        int nleng = tagNodeList.getLength();
                        
                        Hashtable dbCommandElements = new Hashtable();

                        for (int j = 0; j < nleng; j++)
                        {
                            Node tagNode = (Node)tagNodeList.item(j);
                            if(isNotWSNode(tagNode ))
                            {
                                String tagName = tagNode.getLocalName();
                                String dbColName = (String)ftAttrMap.get(tagName);
                                ArrayList tagType = (ArrayList)request.getCacheManager().getFeatureTypeTags().
                                    get(ftNSUrl + CacheConstants.NS_SEP + ftName);
                                if (isTagTypeSimple(tagName, tagType, true, request))
                                {
                                    processSimpleNode(conn, dbCommandElements,  dbColName, tagNode, tagType , request, true,  isGml3);
                                    
                                    processFeatureTypeSimpleTagAttrs(conn, dbCommandElements,  curElem, tagNode, request, isGml3);
                                } // simple ends
                                else if (isTagTypeArray (tagName, tagType, true, request))
                                {
                                    processArrayNode (conn, dbCommandElements,  dbColName, tagNode, tagType , request, true, isGml3);
                                }
                                else
                                {
                                    processComplexNode(conn, dbCommandElements,  dbColName, tagNode, tagType , request, true, isGml3);
                                }
                            } // is not  WS Node
                        }// for tagNodeList
                        processFeatureTypeAttrs (conn, dbCommandElements, curElem,  request,  isGml3);

                        ArrayList insNode = new ArrayList ();
                        
                        ArrayList ftKeyColName = getFtKeyColName(ftNSUrl+CacheConstants.NS_SEP+ftName, request);
   
                        Object [] pkVal = new Object [2];
                        String dbCommand = populateBindParams(insNode, tableName, conn, dbCommandElements, ftKeyColName, pkVal);
                                                
                        try
                        {
                            pstmt = (OraclePreparedStatement)conn.prepareStatement(dbCommand);
                            request.getCacheManager().bindInputParams(conn, pstmt, insNode);
                            logger.finest("DB Command :"
                                                     +dbCommand);
                            WSProperties.logBindParams(logger, insNode);

                            pstmt.executeUpdate();
                        }
                        finally
                        {
                            if (pstmt != null)
                            {
                                pstmt.close();
                            }
                        }
                        
                        txResponse.setStatusSuccess(true);
                        
                        if (insRes == null)
                        {
                            insRes = (XMLElement)txResponse.getXMLDocument().createElementNS(CacheConstants.WFS_URL, "wfs:InsertResult");
                            if (curInsert.getHandle() != null)
                                insRes.setAttribute("handle" , curInsert.getHandle());
                        }
                        // create ogc:FeatureId
                        XMLElement feature = (XMLElement)txResponse.getXMLDocument().createElementNS (CacheConstants.OGC_URL, "ogc:FeatureId");
                        insRes.appendChild(feature);
                        // populate the ogc FeatureId
                        
                        // build the filter condition from the primary key cols
                        // for accessing the last inserted element.
                        for (int indx = 0; indx < ftKeyColName.size(); indx++)
                        {
                            String keyColName = (String)ftKeyColName.get(indx);
                            CacheItem pkItm = (CacheItem)((ArrayList)pkVal[1]).get(indx);
                            if(!filter.equals(""))
                                filter = filter +" or t." + keyColName + " = ? ";
                            else
                                filter = filter + " t." + keyColName + " = ? ";
                            bindParams.add(pkItm);

                        }
                        
                        if(request.getCacheManager().isFormattedFTPKCols(ftNSUrl + CacheConstants.NS_SEP + ftName))
                        {
                            //get the fid value using formatted primary keys
                            ArrayList innerBindParams = new ArrayList();
                            String filterWhereClause  = "";
                            for (int indx = 0; indx < ftKeyColName.size(); indx++)
                            {
                                String keyColName = (String)ftKeyColName.get(indx);
                                CacheItem pkItm = (CacheItem)((ArrayList)pkVal[1]).get(indx);
                                if(!filterWhereClause.equals(""))
                                {
                                  filterWhereClause = filterWhereClause +" OR "+ keyColName + " = ? ";
                                  
                                }
                                else
                                {
                                    filterWhereClause=filterWhereClause + " " + keyColName + " = ? ";
                                                             
                                }
                                innerBindParams.add(pkItm); 
                            }
                              String sqlqry = " select " + request.getCacheManager().getFormattedKeyCols(ftNSUrl+CacheConstants.NS_SEP+ftName)
                                + "  from " + tableName + "  where " + filterWhereClause;
                  
                              pkVal[0] = getFidStrVal(ftNSUrl + CacheConstants.NS_SEP + ftName, conn, sqlqry, innerBindParams, request);
                              feature.setAttribute ( "fid", (String) pkVal[0]);                   
                        }
                        else
                            feature.setAttribute ( "fid", (String) pkVal[0]);
                    }

                } // if feature member
            } // for featureCollectionChildren


            txResponse.addOpResult (insRes);
            txResponse.setHandle(txRequest.getHandle());

            // This is the same bookkeeping as the single-feature branch: the last feature's type
            // and cache state decide whether the accumulated filter is recorded.
            if(isTableCached) // if table is cached in data structures add required information
            {
                DBOperationMetaData operation = new DBOperationMetaData ();
                operation.setOpType(1);
                operation.setFeatureTypeNameNS(ftNSUrl);
                operation.setFeatureTypeName(ftName);
                operation.setSelectCriteria(filter);
                operation.setBindParams(bindParams);
                deleteInstances.add(operation);
            }
        } // End of WFSConstants.WFS_FEATURECOLLECTION
        else // Shudn't happen
        {
            txResponse.setStatusSuccess(false);
            txResponse.setErrorLocator(curInsert.getHandle());
            txResponse.setHandle(txRequest.getHandle());
            // Only GML_FEATURE and WFS_FEATURECOLLECTION content is handled; anything else fails
            // with WFS-1048 after the response is marked failed.
            WFSProcessor.throwWFSException(request, "WFS-1048", null);
        }
    }
    catch(SQLException sqe)
    {
        // Each failure records the Insert's handle as the error locator and the exception message
        // in txResponse, then raises WFS-1038 with the cause attached.
        txResponse.setStatusSuccess(false);
        txResponse.setErrorLocator(curInsert.getHandle());
        txResponse.setMessage(sqe.getMessage());
        txResponse.setHandle(txRequest.getHandle());
       if(debug) sqe.printStackTrace(System.out);
        WFSProcessor.throwWFSException(request, "WFS-1038", sqe);

    }
    catch (IOException ioe)
    {
        txResponse.setStatusSuccess(false);
        txResponse.setErrorLocator(curInsert.getHandle());
        txResponse.setMessage(ioe.getMessage());
        txResponse.setHandle(txRequest.getHandle());
        if(debug) ioe.printStackTrace(System.out);
        WFSProcessor.throwWFSException(request,"WFS-1038",ioe);
    }
    catch (XSLException ioe)
    {
        txResponse.setStatusSuccess(false);
        txResponse.setErrorLocator(curInsert.getHandle());
        txResponse.setMessage(ioe.getMessage());
        txResponse.setHandle(txRequest.getHandle());
        if(debug)
            ioe.printStackTrace(System.out);
        WFSProcessor.throwWFSException(request,"WFS-1038",ioe);
    }
    catch (DataException ioe)
    {
        txResponse.setStatusSuccess(false);
        txResponse.setErrorLocator(curInsert.getHandle());
        txResponse.setMessage(ioe.getMessage());
        txResponse.setHandle(txRequest.getHandle());
        if(debug)
            ioe.printStackTrace(System.out);
        WFSProcessor.throwWFSException(request,"WFS-1038",ioe);
    }
    catch (WFSException wfse)
    {
        // WFSException, including WFS-1048 from the branch above, passes through unchanged so its
        // code is not replaced by WFS-1038.
        throw wfse;
    }
  }

  /**
   * Return the name of the key columns for the feature type
 * @param ftName name of the feature type
 * @param request thw wfs request
 * @return An ArrayList of the names of the key columns
 */
 static ArrayList getFtKeyColName(String ftName, WFSRequest request)
 {
     // Upper-cased so the names compare equal to the column_name values that populateBindParams
     // reads. Throws NullPointerException if the feature type has no table entry or no
     // PRIMARY_KEY.
     String colNames = ((String)((Hashtable)request.getCacheManager().getFeatureTypeTable().get(ftName)).get (CacheConstants.PRIMARY_KEY)).toUpperCase();
     // A PRIMARY_KEY of "id", PK_SEPARATOR, "code" yields [ID, CODE]. StringTokenizer drops empty
     // tokens between adjacent separators.
     StringTokenizer st = new StringTokenizer(colNames, CacheConstants.PK_SEPARATOR);
     ArrayList retVal = new ArrayList();
     while(st.hasMoreTokens())
     {
         retVal.add(st.nextToken());
     }
     return retVal;
 }

  /**
   * Creates a DB insert statement by looking at the metadata views for the
   * given table and matching it with the values available in the values hashtable
   *
 * @param    bindParams the generated values that have to be bound goes into this
 * @param    tabName table on which insertion has to be done
 * @param    conn JDBC Connection that can be used to access DB tables
 * @param values contains the values that have to be inserted into the table
 * @param pkColName pkCol names of the feature type inserted into
 * @param pKeyRetVal pKeyRetVal[0] will be set with the key column values as a string, joined by the key value separator.
 *             pKeyRetVal[1] will be set with a list of pkCol value Items
 * @return A String containing the insert statement that will insert values in the table
 */
 static String populateBindParams(ArrayList bindParams, String tabName,
                                      Connection conn, Hashtable values, ArrayList pkColName, Object [] pKeyRetVal)
                throws SQLException
    {
        // Reset first so callers always get a string and a list back, even when no key value is
        // found.
        pKeyRetVal[0] = "";
        pKeyRetVal[1] = new ArrayList();

        StringBuffer insertStr = new StringBuffer(" insert into "
                                                  +tabName+" values (");
        // tabName must be qualified as OWNER.TABLE. Without a dot, indexOf returns -1 and
        // substring(0, -1) throws StringIndexOutOfBoundsException. Both parts are bound as-is
        // against the dictionary view, so their case must match the stored names.
        String tabOwner = tabName.substring(0, tabName.indexOf("."));
        String tabPureName = tabName.substring(tabName.indexOf(".")+1);
        // The insert statement names no columns, so values are emitted in COLUMN_ID order.
        // Positions line up with the table only while each returned column adds exactly one entry
        // to the values list.
        String dbCommand = "select column_name, data_type, data_type_owner " +
                           "from all_tab_columns where table_name = ? " +
                           "and owner = ? order by COLUMN_ID ";
        OraclePreparedStatement pstmt = null;
        OracleResultSet rset = null;
        try
        {
            pstmt = (OraclePreparedStatement)conn.prepareStatement(dbCommand);
            print ("tab_owner : " + tabOwner + " tab_name : " + tabPureName);

            pstmt.setString(1, tabPureName);
            pstmt.setString(2, tabOwner);

            logger.finest ("DB Command : "
                                     + dbCommand);
            logger.finest ("Parameter 1: " + tabPureName);
            logger.finest ("Parameter 2: " + tabOwner);

            rset = (OracleResultSet)pstmt.executeQuery();
            String colName =  "";
            String colDataType = "";
            String colDbTypeOwner= "";

            while(rset.next())
            {
                colName = rset.getString(1);
                colDataType = rset.getString(2);
                colDbTypeOwner = rset.getString(3);
                print ("DB METADATA :  colName : " + colName + " colDataType : "
                                 + colDataType + " colDataTypeOwner : " + colDbTypeOwner);

                // All the DB cols that are not mandatory, inserted as null if values not specified
                if (isSimpleDBType (colDataType, colDbTypeOwner))
                {
                    // Simple columns hold a CacheItem looked up by column_name from
                    // all_tab_columns. Whatever keys the process* calls store must use that exact
                    // spelling, or the value is not found.
                    if (values.get(colName) != null)
                    {
                        bindParams.add(values.get(colName));
                        insertStr.append(" ?,");
                        if(isInArrayList(colName, pkColName))
                        {
                            // Key values are joined in column order into pKeyRetVal[0]. Keys ID=7
                            // and CODE=A give "7", then PK_SEPARATOR_VAL, then "A". The same
                            // CacheItems go into pKeyRetVal[1] in the same order.
                            if (pKeyRetVal[0].equals(""))
                                pKeyRetVal[0] =  (String)pKeyRetVal[0] + ((CacheItem)values.get(colName)).strVal();
                            else
                                pKeyRetVal[0] =  (String)pKeyRetVal[0] + CacheConstants.PK_SEPARATOR_VAL + ((CacheItem)values.get(colName)).strVal();
                            ((ArrayList)pKeyRetVal[1]).add((CacheItem)values.get(colName));
                        }

                    }
                    else
                    {
                        if(! isInArrayList(colName, pkColName) )  
                          insertStr.append(" NULL,");
                    }
                }
              else if (isArrayDataType (colDataType, colDbTypeOwner, conn))
                {
                    // Array and object columns take a Hashtable of values. The helper is given
                    // bindParams and returns the text placed at this column's position, so its
                    // markers stay in order with the rest.
                    Hashtable arrVal = (Hashtable)values.get(colName);
                    if (arrVal != null)
                    {
                        Enumeration enum1 = arrVal.keys();
                        while (enum1.hasMoreElements())
                        {
                            print ("key: "+ (String)enum1.nextElement());
                        }
                        insertStr.append(" " + populateDBArrBindParams(bindParams, colDbTypeOwner, colDataType, conn, arrVal));
                        insertStr.append(",");
                    }
                    else
                        insertStr.append(" NULL,");
                }
                else // DB Object type
                {
                    Hashtable innerAttrs = (Hashtable)values.get(colName);
                    if (innerAttrs  != null)
                    {
                       insertStr.append(" " + populateDBObjectBindParams (bindParams, colDbTypeOwner,
                                                                          colDataType, conn, innerAttrs));
                       insertStr.append(",");
                    }
                    else
                        insertStr.append(" NULL,");
                }
            }
        }
        catch(SQLException sqe)
        {
            if (debug)
              sqe.printStackTrace(System.out);
            throw sqe;
        }
        finally
        {
            // The result set is closed before its statement, and both are closed whether or not
            // the metadata query failed.
            if (rset != null)
                rset.close();
            if (pstmt != null)
                pstmt.close();

        }
        String insertStrStr = insertStr.toString();
        // Drops the trailing comma that every column entry appends; this assumes at least one
        // entry was appended. Example: columns ID, NAME and GEOM, with values for ID and NAME
        // only, give " insert into S.T values ( ?, ?, NULL)".
        insertStrStr = insertStrStr.substring(0, insertStrStr.length()-1);

        insertStrStr = insertStrStr + ")";


        print (" Insert Statement: " + insertStrStr);
        return insertStrStr;
    }
  
}
