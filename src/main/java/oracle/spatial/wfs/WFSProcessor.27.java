package oracle.spatial.wfs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSetMetaData;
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
import oracle.spatial.ws.WSSpatialCollectionInfo;
import oracle.spatial.ws.cache.CacheConstants;
import oracle.spatial.ws.cache.CacheException;
import oracle.spatial.ws.cache.CacheItem;
import oracle.spatial.ws.cache.CacheManager;
import oracle.sql.ARRAY;
import oracle.sql.ArrayDescriptor;
import oracle.sql.CHAR;
import oracle.sql.Datum;
import oracle.xml.parser.v2.XMLDocument;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class WFSProcessor {
    static Logger                  logger = Logger
                                                  .getLogger("oracle.spatial.wfs.WFSProcessor");

    /**
     * Builds the root-first path of the ancestors up to and including parent. Each step is
     * namespace URI, NS_SEP and local name, and steps are joined by PATH_SEP. With isAttr 1 it
     * appends ATTR_SEP and child's node name; otherwise child is not used. A node without a
     * namespace contributes the text "null".
     */
    public static String getPathQualifiedName(Node parent, Node child,
                                              int isAttr) {
        if (parent == null)
            return "";

        if (parent instanceof Document)
            return "";

        // Ancestors are always resolved with isAttr 0, so ATTR_SEP appears at most once, at the
        // end.
        if (isAttr == 1) {
            String cPath = getPathQualifiedName(parent.getParentNode(), child,
                                                0);
            if (cPath != null && (!cPath.equals(""))) {
                return cPath + CacheConstants.PATH_SEP +
                       parent.getNamespaceURI() + CacheConstants.NS_SEP +
                       parent.getLocalName() + CacheConstants.ATTR_SEP +
                       child.getNodeName();
            } else {
                return parent.getNamespaceURI() + CacheConstants.NS_SEP +
                       parent.getLocalName() + CacheConstants.ATTR_SEP +
                       child.getNodeName();
            }

        } else {
            String cPath = getPathQualifiedName(parent.getParentNode(), child,
                                                0);
            if (cPath != null && (!cPath.equals(""))) {
                return cPath + CacheConstants.PATH_SEP +
                       parent.getNamespaceURI() + CacheConstants.NS_SEP +
                       parent.getLocalName();
            } else {
                return parent.getNamespaceURI() + CacheConstants.NS_SEP +
                       parent.getLocalName();
            }
        }
    }

    // resolve the attribute name bound to a namespace value, using the longest matching path
    public static String resolveNSContentValue(Hashtable ht,
                                               Node currentNode,
                                               String attrVal) {
        // Keys are Object[]{Node, view expression} and values are strings. Arrays hash by
        // identity, so ht.get(item) finds the entry only because item is the enumerated key
        // itself. Hashtable holds no null values, so itemVal is never null.
        Enumeration enu = ht.keys();
        String viewExpr = null;
        String attrName = "";
        while (enu.hasMoreElements()) {
            Object[] item = (Object[])enu.nextElement();
            Node node = (Node)item[0];
            String itemViewExpr = (String)item[1];
            String itemVal = (String)ht.get(item);
            String itemAttrName = getAttrName(itemViewExpr);
            if (itemAttrName != null && itemVal.equals(attrVal)) {
                if (subsetPrefix(itemViewExpr, node, currentNode)) {
                    // Only a strictly longer expression replaces the best so far. Among equal
                    // lengths the first one enumerated wins, and Hashtable enumeration order is
                    // unspecified.
                    if (longerPath(itemViewExpr, viewExpr)) {
                        viewExpr = itemViewExpr;
                        attrName = getAttrName(viewExpr);
                    }
                }
            }
        }
        if (viewExpr != null)
          return attrName;
        else
          return null;
    }

    /**
     * Mirrors resolveNSContentValue, but matches on the attribute name in the key and returns the
     * mapped value of the longest match. Returns null when ht is null or nothing matches.
     */
    public static String resolveNSValue(Hashtable ht, Node currentNode,
                                        String attrVal) {
        if (ht == null)
            return null;
        Enumeration enu = ht.keys();
        String viewExpr = null;
        Object[] oriItem = null;
        print("Start resolveNSValue");
        print("attrVal " + attrVal);
        while (enu.hasMoreElements()) {
            Object[] item = (Object[])enu.nextElement();
            Node node = (Node)item[0];
            String itemViewExpr = (String)item[1];
            String itemAttrName = getAttrName(itemViewExpr);
            print("item : " + itemViewExpr);
            print("itemAttrName : " + itemAttrName);
            if (itemAttrName != null &&
                getAttrName(itemViewExpr).equals(attrVal)) {
                if (subsetPrefix(itemViewExpr, node, currentNode)) {
                    if (longerPath(itemViewExpr, viewExpr)) {
                        viewExpr = itemViewExpr;
                        oriItem = item;
                    }
                }
            }
        }
        print("End resolveNSValue");
        if (viewExpr != null)
            return (String)ht.get(oriItem);
        else
            return null;
    }

    /**
     * Returns the text after the first ATTR_SEP, e.g. "p" + ATTR_SEP + "name" gives "name". The
     * result is never null.
     */
    static String getAttrName(String expr) {

        return (expr.substring(expr.indexOf(CacheConstants.ATTR_SEP) +
                               CacheConstants.ATTR_SEP.length()));
    }

    /**
     * The added and subtracted lengths cancel, so this is the text before the first ATTR_SEP. expr
     * must contain ATTR_SEP, or substring receives -1 and throws.
     */
    static String getPathPrefix(String expr) {
        return (expr.substring(0, expr.indexOf(CacheConstants.ATTR_SEP) +
                                  CacheConstants.ATTR_SEP.length() -
                                  CacheConstants.ATTR_SEP.length()));
    }

    /**
     * Same path as getPathQualifiedName with isAttr 0, but ending at xmlNode itself. Returns ""
     * for null or a Document.
     */
    public static String getNodePrefix(Node xmlNode) {
        if (xmlNode == null)
            return "";
        if (xmlNode instanceof Document)
            return "";

        String cPath = getNodePrefix(xmlNode.getParentNode());
        if (cPath != null && (!cPath.equals(""))) {
            return cPath + CacheConstants.PATH_SEP + xmlNode.getNamespaceURI() +
                   CacheConstants.NS_SEP + xmlNode.getLocalName();
        } else {
            return xmlNode.getNamespaceURI() + CacheConstants.NS_SEP +
                   xmlNode.getLocalName();
        }
    }

    /**
     * True only when currentNode's path starts with the item's path before ATTR_SEP and node is
     * currentNode or one of its ancestors. A currentNode with an empty path never matches.
     */
    static boolean subsetPrefix(String itemViewExpr, Node node,
                                Node currentNode) {
        //                  discard the attribute segment from the itemViewExpr
        String nodePrefix = getNodePrefix(currentNode);
        String itemPrefix = getPathPrefix(itemViewExpr);
        print("nodePrefix : " + nodePrefix);
        print("itemPrefix : " + itemPrefix);
        if (nodePrefix == null || nodePrefix.equals(""))
            return false;

        if (nodePrefix.startsWith(itemPrefix)) {
            if (isInParentPath(node, currentNode))
                return true;
            else
                return false;
        }

        else
            return false;
    }

    /**
     * Compares nodes by identity, walking parents until null.
     */
    static boolean isInParentPath(Node parent, Node current) {

        if (current == null)
            return false;
        if (parent == current)
            return true;
        return isInParentPath(parent, current.getParentNode());
    }

    /**
     * A null viewExpr means no match yet, so any expression wins. An equal length keeps the
     * current one.
     */
    static boolean longerPath(String itemViewExpr, String viewExpr) {
        if (viewExpr == null)
            return true;

        if (itemViewExpr.length() > viewExpr.length())
            return true;

        return false;
    }

    static Hashtable exceptionMessageBundle =
        new Hashtable();


    // create the IN clause matching the concatenated key columns of both tables
    static String generateViewTableWhereClause(String whereClause,
                                               String tableName,
                                               ArrayList leftTblPK,
                                               ArrayList rightTblPK) {
        //                  ( t.rightPK in ( select t.leftPK from tableName t where whereClause ) )
        //                  selects the rows whose keys match selected rows in the left table
        StringBuffer buf = new StringBuffer();
        // Right keys [A,B], left keys [C,D], table L and where "x = 1" give, spacing aside, "( t.A
        // || t.B in ( select t.C || t.D from L t where x = 1 ))". Both key lists must be
        // non-empty. The inner alias t is tableName.
        buf.append("( ");
        for (int i = 0; i < rightTblPK.size(); i++) {
            buf.append("t." + (String)rightTblPK.get(i));
            if (i == rightTblPK.size() - 1) {
                buf.append(" ");
            } else {
                buf.append(" || ");
            }
        }

        buf.append("  in ( select  ");
        for (int i = 0; i < leftTblPK.size(); i++) {
            buf.append("t." + (String)leftTblPK.get(i));
            if (i == leftTblPK.size() - 1) {
                buf.append(" ");
            } else {
                buf.append(" || ");
            }
        }
        buf.append("  from " + tableName + " t ");
        // Both branches close the subquery. The append after them closes the group opened first.
        if (whereClause == null || whereClause.equals("")) {
            buf.append(" ) ");
        } else {
            buf.append(" where " + whereClause + " )");
        }
        buf.append(") ");
        return buf.toString();
    }

    static ARRAY getSQLParams(ArrayList paramList,
                              Connection connection) throws SQLException {
        print("paramList.size() :" + paramList.size());
        ArrayDescriptor desc =
            ArrayDescriptor.createDescriptor("MDSYS.STRINGLIST", connection);
        Datum List[] = new Datum[paramList.size()];
        for (int i = 0; i < paramList.size(); i++) {
            String param = (String)paramList.get(i);
            List[i] = new CHAR(param, CHAR.DEFAULT_CHARSET);
        }

        ARRAY array = new ARRAY(desc, connection, List);
        return array;
    }

    /**
     * Selects the joined right-table keys of rows in rightTbl whose joined key matches a leftTbl
     * row passing whereClause. The outer t is rightTbl and the inner t is leftTbl.
     */
    static String getDeleteRowsQuery(ArrayList leftTblPK, String leftTbl,
                                     ArrayList rightTblPK, String rightTbl,
                                     String whereClause) {
        StringBuffer buf = new StringBuffer();
        buf.append(" select ");

        for (int i = 0; i < rightTblPK.size(); i++) {
            buf.append("t." + (String)rightTblPK.get(i));
            if (i == rightTblPK.size() - 1) {
                buf.append(" ");
            } else {
                buf.append(" || ");
            }
        }
        buf.append(" from " + rightTbl + " t where ");


        buf.append(generateViewTableWhereClause(whereClause, leftTbl,
                                                leftTblPK,
                                                rightTblPK));
        return buf.toString();
    }

    /**
     * doc must be an Oracle XMLDocument, or the cast throws ClassCastException. toString decodes
     * with the platform default charset.
     */
    public static String convertXMLToString(Document doc) {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ((XMLDocument)doc).print(baos);
            baos.close();
            return baos.toString();
        } catch (IOException e) {
            logger.fatal(e);
        }
        // Reached only after an IOException has been logged.
        return null;
    }

    /**
     * Elements must be Strings. The collection type MDSYS.ROWPOINTERLIST must exist in the
     * database the connection reaches.
     */
    static ARRAY convertArrayListToRowPointerList(ArrayList rowPointers,
                                                  Connection connection) throws SQLException {
        // get the Array descriptor
        ArrayDescriptor desc =
            ArrayDescriptor.createDescriptor("MDSYS.ROWPOINTERLIST",
                                             connection);
        // convert the String array to an Oracle array using the array descriptor
        Datum List[] = new Datum[rowPointers.size()];
        for (int i = 0; i < rowPointers.size(); i++) {
            List[i] = new CHAR((String)rowPointers.get(i),
                               CHAR.DEFAULT_CHARSET);
        }
        ARRAY array = new ARRAY(desc, connection, List);
        return array;
    }

    /**
     * Same as convertArrayListToRowPointerList, but builds MDSYS.STRINGLIST.
     */
    static ARRAY convertArrayListToStringList(ArrayList rowPointers,
                                              Connection connection) throws SQLException {

        // get the Array descriptor
        ArrayDescriptor desc =
            ArrayDescriptor.createDescriptor("MDSYS.STRINGLIST", connection);

        // convert the String array to an Oracle array using the array descriptor
        Datum List[] = new Datum[rowPointers.size()];
        for (int i = 0; i < rowPointers.size(); i++) {
            List[i] = new CHAR((String)rowPointers.get(i),
                               CHAR.DEFAULT_CHARSET);
        }

        ARRAY array = new ARRAY(desc, connection, List);
        return array;
    }

    /**
     * Runs queryString and adds one row pointer per row to includedPKColItemSet. With fillCache it
     * also adds one column-name-to-CacheItem table per row to cacheRows. Returns [0] a
     * ROWPOINTERLIST of every entry in includedPKColItemSet, including entries present before the
     * call, and [1] a STRINGLIST of the fetchedColList names. [2], the view's key column names,
     * exists only for single-table views, so callers must check the length.
     */
    static oracle.sql.ARRAY[] processResultSetContent(Connection connection,
                                                      WFSRequest wfsRequest,
                                                      ArrayList includedPKColItemSet,
                                                      ArrayList cacheRows,
                                                      boolean fillCache,
                                                      String queryString,
                                                      ArrayList queryParamList,
                                                      ArrayList fetchedColList,
                                                      String ftName) throws SQLException {
        OraclePreparedStatement pstatement = null;
        OracleResultSet oraResultSet = null;
        wfsRequest.getCacheManager();
        String targetNs = CacheManager.getNsUrlSegment(ftName);
        String ncName = wfsRequest.getCacheManager().getNameSegment(ftName);

        try {
            pstatement =
                    (OraclePreparedStatement)connection.prepareStatement(queryString);
            wfsRequest.getCacheManager().bindInputParams(connection,
                                                         pstatement,
                                                         queryParamList);
            logger.finest("DB Command: " + queryString);
            WSProperties.logBindParams(logger, queryParamList);
            // setQueryTimeout takes seconds.
            pstatement.setQueryTimeout(WFSConstants.QUERYTIMEOUT);
            oraResultSet = (OracleResultSet)pstatement.executeQuery();
            wfsRequest.getCacheManager().getFtKeyColName(ftName);
            ResultSetMetaData rs_meta = oraResultSet.getMetaData();
            Hashtable fetchedColIndex = new Hashtable();
            Hashtable fetchedColIndexType = new Hashtable();
            // Only result columns named in fetchedColList are indexed. Names compare
            // case-sensitively, and a repeated name keeps its last position. Every fetchedColList
            // entry must appear here, or the lookups below yield null and unboxing throws.
            for (int j = 1; j <= rs_meta.getColumnCount(); j++) {
                if (getIndex(rs_meta.getColumnName(j), fetchedColList) > -1) {
                    fetchedColIndex.put(rs_meta.getColumnName(j), new Integer(j));
                    fetchedColIndexType.put(rs_meta.getColumnName(j),
                                           new Integer(rs_meta.getColumnType(j)));
                }
            }

            ArrayList colFilledList = new ArrayList();
            ArrayList colFilledSqlTypeNames = new ArrayList();
            wfsRequest.getCacheManager().getPrimaryKeyCols(ftName);
            // Records the name and type of every result column in position order. Columns whose
            // type name equals SPATIAL_COL_TYPE are tagged SPATIAL_TYPE instead of their JDBC type
            // code.
            for (int l = 1; l <= rs_meta.getColumnCount(); l++) {
                if (rs_meta.getColumnTypeName(l).equals(CacheConstants.SPATIAL_COL_TYPE))
                    colFilledSqlTypeNames.add(new Integer(CacheConstants.SPATIAL_TYPE));
                else
                    colFilledSqlTypeNames.add(new Integer(rs_meta.getColumnType(l)));
                colFilledList.add(new String(rs_meta.getColumnName(l)));
            }

            while (oraResultSet.next()) {
                String rowPointer = "";
                // Formatted keys arrive already joined in column 1, matching getIdsToBeLocked,
                // which selects the key expression first.
                if (wfsRequest.getCacheManager().isFormattedFTPKCols(ftName))
                    rowPointer = oraResultSet.getString(1);
                else {
                    // Otherwise the key columns are joined in fetchedColList order with
                    // PK_SEPARATOR_VAL between them. For example, ID 7 and PART "X" give "7" +
                    // PK_SEPARATOR_VAL + "X". CHAR and VARCHAR columns are read as strings, all
                    // others as NUMBER.
                    for (int i = 0; i < fetchedColList.size(); i++) {
                        int rsColPos =
                                ((Integer)fetchedColIndex.get((String)fetchedColList.get(i))).intValue();
                        int rsColPosT =
                                ((Integer)fetchedColIndexType.get((String)fetchedColList.get(i))).intValue();

                        if (i == 0) {
                            if (rsColPosT == java.sql.Types.CHAR ||
                                rsColPosT == java.sql.Types.VARCHAR)
                                rowPointer += oraResultSet.getString(rsColPos);
                            else {
                                try {
                                    rowPointer +=
                                            oraResultSet.getNUMBER(rsColPos).stringValue();
                                } catch (Exception e) {
                                    rowPointer +=
                                            oraResultSet.getNUMBER(rsColPos).stringValue();
                                }
                            }
                        } else {
                            // get the row Pointer content from this column
                            if (rsColPosT == java.sql.Types.CHAR ||
                                rsColPosT == java.sql.Types.VARCHAR)
                                rowPointer +=
                                        CacheConstants.PK_SEPARATOR_VAL + oraResultSet.getString(rsColPos);
                            else {
                                try {
                                    rowPointer +=
                                            CacheConstants.PK_SEPARATOR_VAL + oraResultSet.getNUMBER(rsColPos).stringValue();
                                } catch (Exception e) {
                                    rowPointer +=
                                            CacheConstants.PK_SEPARATOR_VAL + oraResultSet.getNUMBER(rsColPos).stringValue();
                                }
                            }
                        }
                    }
                }

                // fill the Cache in
                if (fillCache) {
                    Hashtable cacheRowContent = new Hashtable();
                    for (int i = 0; i < colFilledSqlTypeNames.size(); i++) {
                        int colFilledSqlType =
                                ((Integer)colFilledSqlTypeNames.get(i)).intValue();
                        String colName = (String)colFilledList.get(i);
                        CacheItem cacheItem = null;
                        // With formatted keys, column 1 holds the key expression. It is stored
                        // under FID_STR rather than its column name, and without XML type info.
                        if (wfsRequest.getCacheManager().isFormattedFTPKCols(ftName) &&
                            i == 0) {
                            cacheItem =
                                    wfsRequest.getCacheManager().getCacheItem(oraResultSet,
                                    i +
                                            1,
                                    colFilledSqlType,
                                    null);
                            cacheRowContent.put(CacheConstants.FID_STR,
                                                cacheItem);
                        } else {
                            // Other columns look up XML type info by the feature type's namespace
                            // and name segments and are stored by column name. getCacheItem takes
                            // the 1-based JDBC position i + 1.
                            String[] result =
                                wfsRequest.getCacheManager().findXMLTypeInfo(targetNs,
                                ncName, colName);
                            cacheItem =
                                    wfsRequest.getCacheManager().getCacheItem(oraResultSet,
                                    i + 1,
                                    colFilledSqlType,
                                    result);
                            if (cacheItem != null && cacheItem.getContent() !=
                                null)
                                print(" cacheCellContent : " +
                                       cacheItem.getContent().getClass().getName());
                            // Hashtable.put throws on a null value, so every cell must yield a
                            // CacheItem.
                            cacheRowContent.put(colName, cacheItem);
                        }
                    }
                    cacheRows.add(cacheRowContent);
                }
                // Both lists grow once per row, so with fillCache cacheRows and
                // includedPKColItemSet stay in step, in result order.
                includedPKColItemSet.add(rowPointer);
            }

        } finally {
            // The cursor and statement close even when a fetch throws. The arrays below need only
            // the collected lists.
            if (oraResultSet != null)
                oraResultSet.close();
            if (pstatement != null)
                pstatement.close();
        }
        // get the array Descriptor
        ArrayDescriptor desc =
            ArrayDescriptor.createDescriptor("MDSYS.ROWPOINTERLIST",
                                             connection);
        ArrayDescriptor descn =
            ArrayDescriptor.createDescriptor("MDSYS.STRINGLIST", connection);
        // An empty result still yields zero-length collections.
        Datum List[] = new Datum[includedPKColItemSet.size()];
        Datum fetchListName[] = new Datum[fetchedColList.size()];
        for (int i = 0; i < includedPKColItemSet.size(); i++) {
            List[i] = new CHAR((String)includedPKColItemSet.get(i),
                               CHAR.DEFAULT_CHARSET);
        }
        for (int i = 0; i < fetchedColList.size(); i++) {
            fetchListName[i] = new CHAR((String)fetchedColList.get(i),
                                        CHAR.DEFAULT_CHARSET);
        }
        // create the Oracle object ARRAY using the array descriptor
        ARRAY array = new ARRAY(desc, connection, List);
        ARRAY arrayn = new ARRAY(descn, connection, fetchListName);
        ARRAY[] retVal = null;
        if (wfsRequest.getCacheManager().isSingleTableView(ftName)) {
            retVal = new ARRAY[3];
            ArrayList pkName =
                wfsRequest.getCacheManager().getSingleTableViewFeatureTypePKCols(ftName);
            Datum pkList[] = new Datum[pkName.size()];
            for (int i = 0; i < pkName.size(); i++) {
                pkList[i] = new CHAR((String)pkName.get(i),
                                     CHAR.DEFAULT_CHARSET);
            }
            ARRAY arrayPK = new ARRAY(descn, connection, pkList);
            retVal[2] = arrayPK;
        } else {
            retVal = new ARRAY[2];
        }
        retVal[0] = array;
        retVal[1] = arrayn;
        return retVal;
    }


    /**
     * Returns the first exact, case-sensitive match, or -1 for a null list or no match.
     */
    static int getIndex(String colName, ArrayList colList) {
        if (colList == null)
            return -1;
        for (int i = 0; i < colList.size(); i++) {
            if (colName.equals((String)colList.get(i))) {
                return i;
            }
        }
        return -1;

    }

    /**
     * Builds the same ROWPOINTERLIST as convertArrayListToRowPointerList, wrapped in a CacheItem
     * typed Types.ARRAY.
     */
    static CacheItem createExclusiveClauseParam(ArrayList rowPointers,
                                                Connection connection) throws SQLException {
        // get the array Descriptor
        ArrayDescriptor desc =
            ArrayDescriptor.createDescriptor("MDSYS.ROWPOINTERLIST",
                                             connection);
        // convert the String array to an Oracle array using the array descriptor
        Datum List[] = new Datum[rowPointers.size()];
        for (int i = 0; i < rowPointers.size(); i++) {
            List[i] = new CHAR((String)rowPointers.get(i),
                               CHAR.DEFAULT_CHARSET);
        }
        // create the Oracle object ARRAY using the array descriptor
        ARRAY array = new ARRAY(desc, connection, List);
        CacheItem cacheItem = new CacheItem();
        cacheItem.setType(java.sql.Types.ARRAY);
        cacheItem.setContent(array);
        return cacheItem;
    }

    /**
     * Builds and runs the query for the feature rows matched by filterNode, optionally locking
     * them, and returns processResultSetContent's arrays. pkCols, the key columns in featPKS
     * order, serve as the fetched columns.
     */
    static ARRAY[] getIdsToBeLocked(boolean fillCache, Node filterNode,
                                    Connection connection,
                                    WFSRequest wfsRequest, String ftName,
                                    ArrayList queryParamList,
                                    boolean isXMLTable, ArrayList indexList,
                                    Query q, ArrayList cacheRows,
                                    ArrayList includedPKColItemSet,
                                    boolean lockRows,
                                    Hashtable<String, WSSpatialCollectionInfo> collectionInfo) throws SQLException,
                                                                     DataException,
                                                                     CacheException {
        String rightTbl = "t";
        // This list, not queryParamList, is passed below as the statement's bind list. Both clause
        // generators receive it.
        ArrayList orderByParamList = new ArrayList();
        String whereClause =
            wfsRequest.getCacheManager().generateWhereClause(connection,
                                                             filterNode, ftName,
                                                             rightTbl,
                                                             queryParamList,
                                                             orderByParamList,
                                                             wfsRequest.getScopedNSList(),
                                                             isXMLTable,
                                                             indexList,
                                                             collectionInfo);
        String orderByClause = null;
        if (q != null)
            orderByClause =
                    wfsRequest.getCacheManager().generateOrderClause(connection,
                                                                     q, ftName,
                                                                     rightTbl,
                                                                     queryParamList,
                                                                     orderByParamList,
                                                                     wfsRequest.getScopedNSList(),
                                                                     false,
                                                                     q.getIndexInfo());

        String tableName =
            wfsRequest.getCacheManager().getFeatureTableName(ftName);
        String queryString = null;
        //fetch the primary key column(s) of the feature table
        queryString = " select ";
        Hashtable featureRow =
            (Hashtable)wfsRequest.getCacheManager().getFeatureTypeTable().get(ftName);
        // ftName must be in the feature type table, or featureRow is null and the next line
        // throws.
        String featPKS = (String)featureRow.get(WFSConstants.PRIMARY_KEY);
        // The order of the key columns in featPKS fixes the order of the parts in each row
        // pointer.
        StringTokenizer strToken =
            new StringTokenizer(featPKS, CacheConstants.PK_SEPARATOR);
        boolean first = true;
        ArrayList pkCols = new ArrayList();
        // The formatted key expression must stay the first select item, because
        // processResultSetContent reads the row pointer from column 1. The fetched columns follow
        // it.
        if (wfsRequest.getCacheManager().isFormattedFTPKCols(ftName)) {
            queryString +=
                    (" " + wfsRequest.getCacheManager().getFormattedKeyCols(ftName));
            if (fillCache) {
                // select the list of columns
                ArrayList fetchedColList =
                    wfsRequest.getCacheManager().getAllColNames(ftName);
                if (fetchedColList != null)
                    for (int j = 0; j < fetchedColList.size(); j++) {
                        queryString +=
                                (", " + (String)fetchedColList.get(j));
                    }
            }
            while (strToken.hasMoreTokens()) {
                String pk = strToken.nextToken();
                pkCols.add(pk);
            }
        } else {
            // With fillCache, * selects every column and the key columns are found later by name.
            // Otherwise only the t.<pk> columns are selected, in featPKS order.
            if (fillCache) {
                // select the list of columns
                queryString += " * ";
            }
            while (strToken.hasMoreTokens()) {
                String pk = strToken.nextToken();
                // The comma goes only between key columns. With fillCache no key column is
                // written, since * already covers them.
                if (!first && !fillCache)
                    queryString += ", ";
                if (!fillCache)
                    queryString += rightTbl + "." + pk;
                first = false;
                pkCols.add(pk);
            }
        }

        queryString +=
                (" from " + tableName + " " + rightTbl);
        // Going through a distinct rowId subquery keeps each feature row once even when the
        // XMLTable or collection joins repeat it. It also leaves the outer select on one table, so
        // FOR UPDATE can lock it. The inner alias is also t, so the generated where clause refers
        // to the inner table.
        queryString +=
                (" where " + rightTbl + ".rowId in ( select distinct(" + rightTbl +
                 ".rowId) from " + tableName + " " + rightTbl);

        //is it XML Table
        if (isXMLTable) {
            queryString += " , ";
            queryString +=
                    wfsRequest.getCacheManager().generateXMLTableClause(ftName,
                                                                        indexList);
            queryString += " v ";
        }
        if (collectionInfo != null && collectionInfo.get(ftName) != null) {
            queryString += " , ";
            String fclause =
                ((WSSpatialCollectionInfo)collectionInfo.get(ftName)).generateFromClauseSegment();
            queryString += fclause;

        }

        // A null where clause leaves the subquery unfiltered, so every row of the table is
        // selected, and locked when lockRows is set.
        if (whereClause != null)
            queryString += (" where " + whereClause);
        queryString += " ) ";
        if (orderByClause != null)
            queryString += orderByClause;

        // FOR UPDATE comes after the order clause. The row locks last until the caller's
        // transaction commits or rolls back.
        if (lockRows) // lock the selected rows
            queryString += " for update ";
        //Execute the queryString
        ARRAY[] bigArray =
            processResultSetContent(connection, wfsRequest, includedPKColItemSet, cacheRows,
                                    fillCache, queryString, orderByParamList,
                                    pkCols, ftName);
        return bigArray;
    }
}
