package oracle.spatial.wfs;
import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;
import oracle.jdbc.OraclePreparedStatement;
import oracle.jdbc.OracleResultSet;
import oracle.spatial.ws.Logger;
import oracle.spatial.ws.WSProperties;
import oracle.spatial.ws.cache.CacheConstants;
import oracle.spatial.ws.cache.CacheItem;
import org.w3c.dom.Node;

/**
 * Static helpers that turn a WFS Update into a single PL/SQL block over the feature table.
 * hasComplexObjectUpdatePattern tests whether an Update has a property path that leads here.
 */
public class WFSProcessor
{
    static Logger logger = Logger.getLogger("oracle.spatial.wfs.WFSProcessor");
    /**
     * When true, caught exceptions also print their stack trace to System.out.
     */
    static boolean debug = false;

    /**
     * Handles one Update statement of a Transaction. For a cached table it first reads the key
     * columns of every row matching the filter. It then updates exactly those rows by key and
     * appends a DBOperationMetaData describing them to result. An uncached table is handed to the
     * overload below.
     */
    static void processUpdateComplexObject(Connection connection, String op,
            UpdateRequest update, WFSRequest wfsRequest,
            TransactionResponse wfsResponse, int statementIndex, 
            ArrayList result)
            throws WFSException
    {
        TransactionRequest wfsTransaction =
                                   ((TransactionRequest) wfsRequest.getRequest());
        ArrayList setParams = new ArrayList();
        ArrayList whereParams = new ArrayList();
        ArrayList keyParams = new ArrayList();
        Hashtable property2ColMapping = new Hashtable();
        ArrayList bindParams = new ArrayList();
        String colnames[] = {"", ""};
        Vector rowColumns = new Vector();
        String setClause = "";
        String whereClause = "";
        OraclePreparedStatement stmt = null;
        DBOperationMetaData dbMetadata = null;
        Node adjustedSelect = null;
        int wfsActionsIndex = 0;
        Object genKeysResultSet = null;
        ArrayList selAttrs = ((TransactionRequest) wfsRequest.getRequest()).getRootAttrs();

        try
        {

            String ftNSUrl = update.getTypeNameNSURL();
            String ftName = update.getTypeName();

            boolean isGml3 = false;
            // isGml3 is passed to populateCacheItem when plain-column values are converted.
            if (wfsRequest.getCacheManager().isGML3(ftNSUrl + CacheConstants.NS_SEP + ftName ))
            {
                isGml3 = true;
            }

            // processAssignment fills colnames, bindParams, property2ColMapping and rowColumns.
            // Both the cached and the uncached path read these afterwards.
            processAssignment(connection,
                              update,
                              wfsRequest,
                              property2ColMapping,
                              bindParams,
                              colnames,
                              rowColumns);

            print(" Begin processUpdate ");
            print(" ftNSUrl: " + ftNSUrl + " ftName: " + ftName);

            String tableName = wfsRequest.getCacheManager().getFeatureTableName(ftNSUrl + CacheConstants.NS_SEP + ftName);
            boolean tableCached = wfsRequest.getCacheManager().isTableCached(tableName);

            print(" tableName : " + tableName);

            // An uncached table goes to the other overload. There the filter itself becomes the
            // cursor condition, rows are not pinned by key, and nothing is added to result.
            if (!tableCached)
            {
                processUpdateComplexObject(connection,
                        op,
                        update,
                        wfsRequest,
                        wfsResponse,
                        statementIndex,
                        ftNSUrl,
                        ftName,
                        tableName,
                        colnames,
                        bindParams,
                        property2ColMapping,
                        rowColumns);
                return;
            }

            ArrayList ftKeyColNames = getFtKeyColName(ftNSUrl + CacheConstants.NS_SEP + ftName, wfsRequest);

            // Where CLause

            String whereClauseStr =
                wfsRequest.getCacheManager().generateWhereClause(connection, update.getFilter(),
                                                      ftNSUrl + CacheConstants.NS_SEP + ftName,
                                                      "t",
                                                      selAttrs,
                                                      whereParams, wfsRequest.getScopedNSList());

            // For key columns [ID, VER] this yields " t.ID, t.VER". The select list holds exactly
            // the key columns, in list order. The filter text was generated for alias t, the alias
            // used here and in the update cursor.
            String colSelection = "";
            // Select list of the key columns
            for (int i = 0; i < ftKeyColNames.size(); i++)
            {
                if (i < ftKeyColNames.size() - 1)
                    colSelection += " " + "t." +
                        (String) ftKeyColNames.get(i) + ",";
                else
                    colSelection += " " + "t." + (String) ftKeyColNames.get(i);
            }

            String selectStr =
                "SELECT  " + colSelection + " FROM " + tableName + " t where " +
                whereClauseStr;

            OracleResultSet rs = null;
            try {
                stmt = (OraclePreparedStatement) connection.prepareStatement(selectStr);
    
                wfsRequest.getCacheManager().bindInputParams(connection, stmt, whereParams);
    
                // log the statement
                logger.finest("DB Command :" + selectStr);
                WSProperties.logBindParams(logger, whereParams);
    
                rs = (OracleResultSet) stmt.executeQuery();
    
                ResultSetMetaData metaData = rs.getMetaData();
    
                // SQL types of the key columns
                int keyColType[] = new int[ftKeyColNames.size()];
                for (int i = 0; i < ftKeyColNames.size(); i++)
                {
                    // Result column i + 1 is key column i, because the SELECT list holds only the
                    // key columns in list order.
                    keyColType[i] = metaData.getColumnType(i + 1);
                }
    
                // XML type info of the key columns
                Object keyXMLMetaData[] = new Object[ftKeyColNames.size()];
                for (int i = 0; i < ftKeyColNames.size(); i++)
                {
                    keyXMLMetaData[i] =
                        wfsRequest.getCacheManager().findXMLTypeInfo(ftNSUrl, ftName,
                                                          ((String) ftKeyColNames.get(i)).toUpperCase());
                }
    
                boolean firstLoop = true;
    
                // Builds one parenthesised group per matched row, joined by OR. With key columns
                // [ID, VER] and two matched rows, the clause is " ( t.ID = ? and t.VER = ? )  OR
                // ( t.ID = ? and t.VER = ? ) ". keyParams then gains four items, in the same order
                // as the markers. When no row matches, whereClause stays empty.
                while (rs.next())
                {
                    if (firstLoop == false)
                    {
                        whereClause += " OR ";
                    }
                    else
                    {
                        firstLoop = false;
                    }
    
                    String keyDef = "";
                    for (int i = 0; i < ftKeyColNames.size(); i++)
                    {
                        String keyColName = (String) ftKeyColNames.get(i);
                        keyParams.add(wfsRequest.getCacheManager().getCacheItem(rs, 1, keyColType[i],
                                                                     (String[])keyXMLMetaData[i]));
                        if (keyDef.equals(""))
                            keyDef += " ( t." + keyColName + " = ?";
                        else
                            keyDef += " and t." + keyColName + " = ?";
    
                        if (i == ftKeyColNames.size() - 1)
                            keyDef += " ) ";
                    }
                    whereClause += keyDef;
    
                }
            } finally {
                if (rs != null)
                    rs.close();
                if (stmt != null)
                    stmt.close();
            }

            // Loop through properties to identiy Update related queries...
            ArrayList properties = update.getProperties();

            for (int i = 0; i < properties.size(); i++)
            {
                //Item - 0 : Name , Item - 1 - Value
                Object[] item = (Object[]) properties.get(i);
                print("item[0] : " + item[0] );
                print("item[1] : " +  getFirstNonWSChildNode(((Node)item[1])).getNodeValue());

                String xPath = (String) item[0];

                if (wfsRequest.getCacheManager().isXmlColType(selAttrs, ftNSUrl + CacheConstants.NS_SEP + ftName,
                                                   xPath, wfsRequest.getScopedNSList(), (Node) update.getPropertyNodes()
                                                                                                         .get(i)))
                {
                        ArrayList localParams = new ArrayList();
                        Node updateLocalNode = (Node) item[1];
                        Node updateNode = null;

                        if (updateLocalNode != null)
                        {
                            updateNode = getFirstNonWSChildNode(updateLocalNode);
                        }

                        setClause += wfsRequest.getCacheManager().generateUpdateStr(selAttrs, ftNSUrl + CacheConstants.NS_SEP + ftName, 
                                                                         xPath, setParams, localParams,
                                                                         wfsRequest.getScopedNSList(),  (Node) update.getPropertyNodes().get(i),
                                                                         updateNode) + ",";

                        // The value content is added only when a value node exists. It goes into
                        // setParams after whatever generateUpdateStr put there for this property.
                        if (updateNode != null)
                        {
                            setUpdateValContent(connection, updateNode, setParams,
                                                localParams, wfsRequest);
                        }
                    }
                    else
                    {
                        // A plain-column property already present in property2ColMapping gets no
                        // entry in the SET list here. XML-typed properties are not checked against
                        // the mapping on this path.
                        if (property2ColMapping.get(xPath) == null)
                        {
                            String colName = generateColumnAlias(wfsRequest, ftNSUrl + CacheConstants.NS_SEP + ftName,
                                                                 xPath, 
                                                                 (Node)update.getPropertyNodes().get(i));
                            print("in processUpdate colName  : " + colName);
                            
                            String[] xmlType = generateColumnType(
                                    wfsRequest,
                                    ftNSUrl + CacheConstants.NS_SEP + ftName,
                                    xPath, 
                                    (Node) update.getPropertyNodes().get(i));
                            
                            String colType = xmlType[0];

                            Node updateLocalNode = (Node) item[1];

                            if (updateLocalNode != null)
                            {

                                CacheItem cacheItem = new CacheItem();
                                // A value node becomes "= ?" with exactly one CacheItem. A missing
                                // node becomes a literal "= null" with no item. Either way
                                // setParams holds one entry per marker, in SET-list order.
                                setClause += colName + " =  ?,";
                                populateCacheItem(connection,
                                        wfsRequest, 
                                        colType,
                                        cacheItem, 
                                        updateLocalNode, 
                                        wfsRequest.getNSList(),
                                        wfsRequest.getScopedNSList() ,
                                        isGml3);
                                setParams.add(cacheItem);
                            }
                            else
                            {
                                setClause += colName + " =  null,";
                            }
                        }
                    }

                    //Get Update String for all property elements
                }

                // Every SET entry ends with a comma. A non-null colnames[1] follows that last
                // comma and has to complete the list. Otherwise the final comma is cut off.
                if (colnames[1] != null)
                {
                    setClause += " " + colnames[1];
                }
                else
                {
                    setClause = setClause.substring(0, setClause.length() - 1);
                }

                String updateStr = getDBUpdateStatement(tableName, setClause,
                                                                  colnames[0],
                                                                  rowColumns,
                                                                  whereClause);

                print(" dbUpdateCommand : " + updateStr);

                try
                {
                    stmt = (OraclePreparedStatement) connection.prepareStatement(updateStr);

                    ArrayList combinedBindParams = new ArrayList();

                    // The bind order must follow the order of the ? markers in the generated
                    // block. The key conditions come first because they sit in the cursor WHERE.
                    // The pre-update code from colnames[0] comes next, then the SET list.
                    // Reordering these loops shifts every value onto the wrong marker.
                    for (int j = 0; j < keyParams.size(); j++)
                    {
                        combinedBindParams.add((CacheItem) keyParams.get(j));
                    }

                    for (int j = 0; j < bindParams.size(); j++)
                    {
                        combinedBindParams.add((CacheItem) bindParams.get(j));
                    }

                    for (int j = 0; j < setParams.size(); j++)
                    {
                        combinedBindParams.add((CacheItem) setParams.get(j));
                    }

                    wfsRequest.getCacheManager().bindInputParams(connection, stmt, combinedBindParams);

                    // log the statement
                    logger.finest("DB Command :" + updateStr);
                    WSProperties.logBindParams(logger, combinedBindParams);

                    int numRowsUpdated = stmt.executeUpdate();

                } finally {
                    if (stmt != null)
                        stmt.close();
                }
                wfsResponse.setStatusSuccess(true);
                wfsResponse.setHandle(wfsTransaction.getHandle());
                dbMetadata = new DBOperationMetaData();
                dbMetadata.setOpType(2);
                dbMetadata.setFeatureTypeNameNS(ftNSUrl);
                dbMetadata.setFeatureTypeName(ftName);
                // These criteria use key values read before the update ran. They keep naming the
                // same rows even when the SET list changed columns the filter tested.
                dbMetadata.setSelectCriteria(whereClause);
                dbMetadata.setBindParams(keyParams);
                result.add(dbMetadata);
            }
            catch (SQLException e)
            {

                // The response records failure, the update's handle as locator, the message and
                // the transaction handle before throwWFSException is called.
                wfsResponse.setStatusSuccess(false);
                wfsResponse.setErrorLocator(update.getHandle());
                wfsResponse.setMessage(e.getMessage());
                wfsResponse.setHandle(wfsTransaction.getHandle());
			    if (debug)
				    e.printStackTrace(System.out);
                throwWFSException(wfsRequest, "WFS-1013",  e);
            }
            catch (oracle.spatial.geometry.DataException e)
            {
                wfsResponse.setStatusSuccess(false);
                wfsResponse.setErrorLocator(update.getHandle());
                wfsResponse.setMessage(e.getMessage());
                wfsResponse.setHandle(wfsTransaction.getHandle());
                throwWFSException(wfsRequest, "WFS-1014",  e);
                if (debug)
                    e.printStackTrace(System.out);
            }
            catch (oracle.spatial.ws.cache.CacheException e)
            {
                wfsResponse.setStatusSuccess(false);
                wfsResponse.setErrorLocator(update.getHandle());
                wfsResponse.setMessage(e.getMessage());
                wfsResponse.setHandle(wfsTransaction.getHandle());
                throwWFSException(wfsRequest, "WFS-1018",  e);
            }
            catch (IOException e)
            {
                // ignored
            }
            catch (oracle.spatial.ws.cache.DateException e)
            {
                throwWFSException(wfsRequest, "WFS-1024", e);
            }

        }


    /**
     * Uncached variant: the filter is used directly as the cursor condition. Properties found in
     * property2ColMapping are skipped here in both the XML branch and the plain-column branch.
     * Nothing is added to any result list.
     */
    static void processUpdateComplexObject(Connection connection, String op,
                                  UpdateRequest update, WFSRequest wfsRequest,
                                  TransactionResponse wfsResponse, int statementIndex,
                                  String ftNSUrl, String ftName, String tableName,
                                  String colnames[], ArrayList bindParams,
                                  Hashtable property2ColMapping, Vector rowColumns)
    throws WFSException {

        TransactionRequest wfsTransaction =
                                   ((TransactionRequest) wfsRequest.getRequest());
        ArrayList setParams = new ArrayList();
        ArrayList whereParams = new ArrayList();
        OraclePreparedStatement stmt = null;
        String setClause = "";
        ArrayList selAttrs = ((TransactionRequest) wfsRequest.getRequest()).getRootAttrs();
        
        boolean isGml3 = false;
        if (wfsRequest.getCacheManager().isGML3(ftNSUrl + CacheConstants.NS_SEP + ftName ))
        {
            isGml3 = true;
        }

        try
        {
            print(" Begin processUpdate ");
            print(" ftNSUrl: " + ftNSUrl + " ftName: " + ftName);

            print(" tableName : " + tableName);

            // Loop through properties to identiy Update related queries...
            ArrayList properties = update.getProperties();

            for (int i = 0; i < properties.size(); i++)
            {
                //Item - 0 : Name , Item - 1 - Value
                Object[] item = (Object[]) properties.get(i);
                print("item[0] : " + item[0] );
                print("item[1] : " +  getFirstNonWSChildNode(((Node)item[1])).getNodeValue());

                String xPath = (String) item[0];

                if (property2ColMapping.get(xPath) == null)
                {

                    // XML-typed properties get their SET text from generateUpdateStr, which also
                    // appends to setParams. The value content follows only when a value node
                    // exists.
                    if (wfsRequest.getCacheManager().isXmlColType(selAttrs, ftNSUrl + CacheConstants.NS_SEP + ftName ,
                                                   xPath, wfsRequest.getScopedNSList(),
                                                   (Node) update.getPropertyNodes().get(i)))
                    {
                        ArrayList localParams = new ArrayList();
                        Node updateLocalNode = (Node) item[1];
                        Node updateNode = null;

                        if (updateLocalNode != null)
                        {
                            updateNode = getFirstNonWSChildNode(updateLocalNode);
                        }

                        setClause += wfsRequest.getCacheManager().generateUpdateStr(selAttrs, ftNSUrl + CacheConstants.NS_SEP + ftName, 
                                                                         xPath, setParams, localParams,
                                                                         wfsRequest.getScopedNSList(),  (Node) update.getPropertyNodes().get(i),
                                                                         updateNode) + ",";

                        if (updateNode != null)
                        {
                            setUpdateValContent(connection, updateNode, setParams,
                                                localParams, wfsRequest);
                        }
                    }
                    else
                    {
                        String colName =
                            generateColumnAlias(wfsRequest, ftNSUrl + CacheConstants.NS_SEP + ftName, xPath, (Node)update.getPropertyNodes().get(i));
                        print("in processUpdate colName  : " + colName);
                        String colType = generateColumnType(
                                wfsRequest, 
                                ftNSUrl + CacheConstants.NS_SEP + ftName, 
                                xPath, 
                                (Node) update.getPropertyNodes().get(i))[0];

                        Node updateLocalNode = (Node) item[1];

                        // A present value binds one CacheItem behind "= ?". An absent value is
                        // written as a literal null and adds no bind.
                        if (updateLocalNode != null)
                        {
                            CacheItem cacheItem = new CacheItem();
                            populateCacheItem(connection,
                                    wfsRequest, 
                                    colType, 
                                    cacheItem, 
                                    updateLocalNode, 
                                    wfsRequest.getNSList(),
                                    wfsRequest.getScopedNSList() ,
                                    isGml3);
                            setParams.add(cacheItem);
                            setClause += colName + " =  ?,";
                        }
                        else
                        {
                            setClause += colName + " =  null,";
                        }
                    }

                }
            }

            // This uses the same comma rule as the cached path: a non-null colnames[1] must
            // complete the SET list. When it is null, the trailing comma is removed.
            if (colnames[1] != null)
            {
                setClause += " " + colnames[1];
            }
            else
            {
                setClause = setClause.substring(0, setClause.length() - 1);
            }

            // Where CLause

            String whereClause = wfsRequest.getCacheManager()
                                           .generateWhereClause(connection, update.getFilter(),
                                                     ftNSUrl + CacheConstants.NS_SEP + ftName, "t",
                                                     selAttrs, whereParams, wfsRequest.getScopedNSList());

            String updateStr = getDBUpdateStatement(tableName, setClause,
                                                              colnames[0],
                                                              rowColumns,
                                                              whereClause);

            print(" dbUpdateCommand : " + updateStr);

            try
            {
                stmt = (OraclePreparedStatement) connection.prepareStatement(updateStr);

                ArrayList combinedBindParams = new ArrayList();

                // This follows the same ordering rule as the cached path. The filter's markers
                // come first because the filter text sits in the cursor declaration, ahead of the
                // pre-update code and the SET list.
                for (int i = 0; i < whereParams.size(); i++)
                {
                    combinedBindParams.add((CacheItem) whereParams.get(i));
                }

                for (int i = 0; i < bindParams.size(); i++)
                {
                    combinedBindParams.add((CacheItem) bindParams.get(i));
                }

                for (int i = 0; i < setParams.size(); i++)
                {
                    combinedBindParams.add((CacheItem) setParams.get(i));
                }

                wfsRequest.getCacheManager().bindInputParams(connection, stmt, combinedBindParams);

                // log the statement
                logger.finest("DB Command :" + updateStr);
                WSProperties.logBindParams(logger, combinedBindParams);

                boolean result = stmt.execute();

            } finally {
                if (stmt != null)
                    stmt.close();
            }
            wfsResponse.setStatusSuccess(true);
            wfsResponse.setHandle(wfsTransaction.getHandle());
        }
        catch (SQLException e)
        {
            // The response is filled in the same way as on the cached path before the WFS
            // exception is raised.
            wfsResponse.setStatusSuccess(false);
            wfsResponse.setErrorLocator(update.getHandle());
            wfsResponse.setMessage(e.getMessage());
            wfsResponse.setHandle(wfsTransaction.getHandle());
            if (debug)
                e.printStackTrace(System.out);

            throwWFSException(wfsRequest, "WFS-1013",  e);
        }
        catch (oracle.spatial.geometry.DataException e)
        {
            wfsResponse.setStatusSuccess(false);
            wfsResponse.setErrorLocator(update.getHandle());
            wfsResponse.setMessage(e.getMessage());
            wfsResponse.setHandle(wfsTransaction.getHandle());
            if (debug)
                e.printStackTrace(System.out);
            throwWFSException(wfsRequest, "WFS-1014",  e);

        }
        catch (oracle.spatial.ws.cache.CacheException e)
        {
            wfsResponse.setStatusSuccess(false);
            wfsResponse.setErrorLocator(update.getHandle());
            wfsResponse.setMessage(e.getMessage());
            wfsResponse.setHandle(wfsTransaction.getHandle());
            throwWFSException(wfsRequest, "WFS-1018",  e);
        }
        catch (IOException e)
        {
            // On this path, I/O failures are reported through the response like the other errors.
            wfsResponse.setStatusSuccess(false);
            wfsResponse.setErrorLocator(update.getHandle());
            wfsResponse.setMessage(e.getMessage());
            wfsResponse.setHandle(wfsTransaction.getHandle());
            throwWFSException(wfsRequest, "WFS-1022", e);
        }
        catch (oracle.spatial.ws.cache.DateException e)
        {
            throwWFSException(wfsRequest, "WFS-1024", e);
        }

    }


    /**
     * Builds one anonymous PL/SQL block that locks the matching rows and updates them one at a
     * time. Each entry of rowColumns gets a variable named WFS_COL_ALIAS plus its index, declared
     * with that column's %TYPE. The cursor fetches the current row into those variables so
     * preUpdateCode can use them before the UPDATE. For rowColumns [ID, GEOM] the block declares
     * two variables ending in 0 and 1, selects t.ID, t.GEOM, and fetches into them in that order.
     * rowColumns needs at least one entry, or the SELECT and INTO lists are empty. whereClause
     * must refer to the table as t.
     */
    static String getDBUpdateStatement(String tableName,
                                                   String setClause,
                                                   String preUpdateCode,
                                                   Vector rowColumns,
                                                   String whereClause)
    {

        StringBuffer updateCode = new StringBuffer();

        updateCode.append(" DECLARE ");

        for (int i = 0; i < rowColumns.size(); i++)
        {
            updateCode.append(" " + WFSConstants.WFS_COL_ALIAS + i + " " + tableName + "." +
                              (String) rowColumns.get(i) + "%TYPE; ");
        }

        updateCode.append(" CURSOR T1Cursor IS SELECT ");

        boolean first = true;
        for (int i = 0; i < rowColumns.size(); i++)
        {

            if (!first)
            {
                updateCode.append(", ");
            }

            updateCode.append("t." + (String) rowColumns.get(i));
            first = false;
        }

        // FOR UPDATE is what allows WHERE CURRENT OF below. It also keeps the selected rows locked
        // until the transaction ends.
        updateCode.append(" FROM " + tableName + " t WHERE " + whereClause +
                    " FOR UPDATE; ");
        updateCode.append(" BEGIN ");

        updateCode.append(" OPEN T1Cursor; ");
        updateCode.append(" LOOP ");
        updateCode.append(" FETCH T1Cursor INTO ");
        first = true;

        for (int i = 0; i < rowColumns.size(); i++)
        {

            if (!first)
            {
                updateCode.append(", ");
            }

            updateCode.append(WFSConstants.WFS_COL_ALIAS + i);
            first = false;
        }

        updateCode.append(";");

        // The exit test sits directly after FETCH, so the pre-update code and the UPDATE never run
        // once the cursor is exhausted.
        updateCode.append(" EXIT WHEN T1Cursor%NOTFOUND; ");

        updateCode.append(preUpdateCode);

        updateCode.append(" UPDATE " + tableName + " set " + setClause +
                          " WHERE CURRENT OF T1Cursor; ");

        updateCode.append(" END LOOP; ");

        updateCode.append(" CLOSE T1Cursor; ");

        updateCode.append(" END;\n");

        return updateCode.toString();
    }

    // Checks for complexObject paths in update request

    static boolean hasComplexObjectUpdatePattern(UpdateRequest update,WFSRequest wfsReq)
        throws WFSException
    {
        String ftNSUrl = update.getTypeNameNSURL();
        String ftName = update.getTypeName();
        String tableName = wfsReq.getCacheManager().getFeatureTableName(ftNSUrl + CacheConstants.NS_SEP + ftName);

        // Loop through properties to identiy Update related queries...

        ArrayList properties = update.getProperties();

        for (int i = 0; i < properties.size(); i++)
        {
            //Item - 0 : Name , Item - 1 - Value
            Object[] item = (Object[]) properties.get(i);
            print("item[0] : " + item[0]);
            print("item[1] : " + getFirstNonWSChildNode(((Node)item[1])).getNodeValue());

            String xPath = (String) item[0];

            // Only xPathType[0] is read once analysePath returns. columnName is passed along but
            // not read here.
            String[] xPathType = new String[1];
            String[] columnName = new String[4];
            analysePath(wfsReq, ftNSUrl + CacheConstants.NS_SEP + ftName, xPath, xPathType, columnName,
                        (Node) update.getPropertyNodes().get(i));

            if (xPathType[0].equals("1") ||
                    xPathType[0].equals("2"))
            {
                print("Returning true");
                return true;
            }
        }

        print("Returning false");
        return false;
    }

}
