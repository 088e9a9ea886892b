package oracle.spatial.wfs;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

import oracle.jdbc.OracleCallableStatement;
import oracle.jdbc.OraclePreparedStatement;
import oracle.jdbc.OracleResultSet;
import oracle.spatial.geometry.DataException;
import oracle.spatial.ws.Logger;
import oracle.spatial.ws.WSProperties;
import oracle.spatial.ws.WSSpatialCollectionInfo;
import oracle.spatial.ws.cache.CacheConstants;
import oracle.spatial.ws.cache.CacheException;
import oracle.spatial.ws.cache.CacheManager;
import oracle.sql.ARRAY;
import org.w3c.dom.Node;

public class WFSProcessor  {
  static Logger logger = Logger.getLogger("oracle.spatial.wfs.WFSProcessor");

  /**
   * Selects the primary key columns of every feature row matching the filter. The query has the
   * form " select t.k1, t.k2 from table t [, xmltable v] [, collection segment] where ...". The
   * rows are returned in a Hashtable keyed by the feature table name, not the type name.
   */
  static Hashtable getIdsToBeUnLocked (Node filterNode, Connection conn,
                                       WFSRequest request,
                                       UpdateRequest update,
                                       DeleteRequest deleteReq,
                                       String requestTypeName,
                                       ArrayList namespaces,
                                       boolean xmlTablePresent, ArrayList retXMLTabElements) throws SQLException, DataException, CacheException {
    
        Hashtable spatialCollInfoList = getCollInfoList(null, null, update, deleteReq);
    
        //collect the where clause from the filter node
        String featureTableAlias = "t";
        ArrayList lookupArray = new ArrayList();
        ArrayList bindValues = new ArrayList();
        // The same retXMLTabElements list is later passed to generateXMLTableClause, and
        // bindValues must hold the values for the where clause before the query runs, so keep this
        // call ahead of building dbCommand.
        String whereClause =
          request.getCacheManager().generateWhereClause(conn, filterNode,
                                                        requestTypeName,
                                                        featureTableAlias,
                                                        namespaces,
                                                        bindValues,
                                                        request.getScopedNSList(),   
                                                        xmlTablePresent,
                                                        retXMLTabElements,
                                                        spatialCollInfoList);


        String tableName = request.getCacheManager().getFeatureTableName(requestTypeName);

        String fidName = null;

        String dbCommand = " select ";
        //the type table holds the primary key, which could be composite
        Hashtable typeTable = (Hashtable)request.getCacheManager().getFeatureTypeTable().get(requestTypeName);
        String compositePKInfo = (String)typeTable.get(WFSConstants.PRIMARY_KEY);
        // The PRIMARY_KEY entry holds one or more key column names joined by PK_SEPARATOR. With
        // two columns ID and VER, the select list becomes " select t.ID, t.VER". The entry must be
        // present, because StringTokenizer does not accept null.
        StringTokenizer st3 = new StringTokenizer(compositePKInfo, CacheConstants.PK_SEPARATOR);
        //collect the primary key column names into retFidVal
        boolean firstTime = true;
        ArrayList retFidVal = new ArrayList();
        while (st3.hasMoreTokens()) {
            //get the primary key of the feature
            fidName = (String)st3.nextToken();
            // Commas go between columns only, never before the first one.
            if (!firstTime)
                dbCommand = dbCommand + ", ";
            firstTime = false;
            dbCommand = dbCommand + featureTableAlias + "."+fidName;
            retFidVal.add(fidName);
        }
        dbCommand = dbCommand + " from " + tableName + " " + featureTableAlias;

    
        // The XMLTable and the collection segment are joined with commas, so only the where clause
        // relates their rows to t.
        if (xmlTablePresent)    {
            dbCommand = dbCommand + " , ";
            dbCommand = dbCommand + 
            request.getCacheManager().generateXMLTableClause(requestTypeName, retXMLTabElements);
            dbCommand += " v ";
        }
    
        //generate from clause..
        if (spatialCollInfoList!= null && (spatialCollInfoList.get(requestTypeName) != null)) {
            dbCommand = dbCommand + " , ";
            dbCommand = dbCommand + ((WSSpatialCollectionInfo)spatialCollInfoList.get(requestTypeName)).generateFromClauseSegment();
        }
    
     
        // With no where clause, every row of the feature table is selected.
        if (whereClause != null)
            dbCommand = dbCommand + " where " + whereClause;



        // lookupArray starts empty. Whatever processResultSetContent adds to it is what gets
        // returned.
        processResultSetContent(conn, request, lookupArray, null, false, dbCommand,
                                bindValues, retFidVal, requestTypeName);
    
        Hashtable ret = new Hashtable();
        print("lookupArray Size() : " + lookupArray.size());
        ret.put(tableName, lookupArray);
        // The delete request is given the same list object that is returned, not a copy.
        if(deleteReq != null){
          deleteReq.setDeleteCacheRows(lookupArray);
        }
        return ret;

  }
    
  /**
   * Collects the ids of the features matching the filter, then maps their key values to the keys
   * of each view table of the type. The result is keyed by view table name.
   */
  static Hashtable getIdsToBeUnLockedMTable (Node filterNode, Connection conn,
                                             WFSRequest request,
                                             UpdateRequest update,
                                             DeleteRequest del, String requestTypeName,
                                             ArrayList namespaces) throws SQLException, DataException, CacheException {
    //collect the where clause from the filter node
    String featureTableAlias = "t";
    ArrayList bindValues = new ArrayList();
    request.getCacheManager().generateWhereClause(conn, filterNode, requestTypeName,
                                                  featureTableAlias, namespaces,bindValues,request.getScopedNSList());

    Object obj = null;
    ARRAY[] ids =
      getIdsToBeLocked(false, filterNode, conn, request, requestTypeName, namespaces,
                       false, null, null, null,new ArrayList() ,false, null);

    // Element 0 of the result is used as the id array and element 1 as the key array.
    ARRAY idSqlArray = ids[0];
    ARRAY keySqlArray = ids[1];

    ArrayList idArray = getArray(idSqlArray);
    // The delete request receives the ids of the feature rows, not the view table rows.
    if(del != null){
      del.setDeleteCacheRows(idArray);
    }

    //get the viewtable name for the given featuretype
    ArrayList viewTableNames = request.getCacheManager().getViewTables(requestTypeName);
    String viewTableName = null;
    request.getCacheManager().getFeatureTableName(requestTypeName);
    ArrayList fidNames = request.getCacheManager().getPrimaryKeyCols(requestTypeName);

    Hashtable ret = new Hashtable();
    for (int i=0; i<viewTableNames.size(); i++) {

      viewTableName = (String)viewTableNames.get(i);
      ArrayList viewTableKeyNames = request.getCacheManager().getViewTableKeys(requestTypeName,
                                                                   viewTableName);
      // Without view table keys of their own, the view table rows are matched on the feature
      // type's primary key columns.
      if (viewTableKeyNames == null)  {
          // if the user does not provide values for the primary
          // keys of the view table, use the primary key columns of
          // the table passed in
          viewTableKeyNames = fidNames;
      }
      ArrayList tableKeyNames = request.getCacheManager().getTableKeys(requestTypeName, viewTableName);

      getSQLParams(tableKeyNames, conn);
      ARRAY lookupSQL = getKeyValParams(viewTableKeyNames, tableKeyNames, keySqlArray,  idSqlArray, conn);
      ArrayList lookupArray = getArray(lookupSQL);
      ret.put(viewTableName, lookupArray);

    }

    return ret;
  }

  /**
   * Runs the given query with the bind values and returns the first
   * column of its first row as a string, or null if there is no row.
   */
  public static String getFidStrVal(String featureTypeName, Connection conn,
                                    String dbCommand, ArrayList bindValues, WFSRequest request) 
  throws SQLException {
      String fidStrVal  = null;

      OraclePreparedStatement ps = null;
      OracleResultSet ors = null;
      try {
        ps = (OraclePreparedStatement)conn.prepareStatement(dbCommand);

        //bind the values
        request.getCacheManager().bindInputParams(conn, ps, bindValues);

        logger.finest("DBCommand: " + dbCommand);
        WSProperties.logBindParams(logger, bindValues);

        ors =(OracleResultSet) ps.executeQuery();
        if(ors.next())
          fidStrVal = ors.getString(1);

      }finally{
        if(ors != null){
          ors.close();
        }
        if(ps != null){
          ps.close();
        }
      }

    return fidStrVal;
  }

  /**
   * Returns a new list and leaves the argument unchanged. A null list gives null, and every
   * element must be a String.
   */
  public static ArrayList replaceQuote (ArrayList strArr) {
      if (strArr == null)
          return null;
      ArrayList retArr = new ArrayList();
      for (int i = 0; i < strArr.size(); i++) {
          retArr.add(replaceQuoteStr((String)strArr.get(i)));
      }
      return retArr;
  }
    
  /**
   * replace the 'quote' char with escape + quote for SQL
   */
  public static String replaceQuoteStr (String str) {
      if (str == null)
          return null;
      // Doubles each single quote, so it's becomes it''s inside an SQL literal.
      return str.replaceAll("'", "''");
  }

  /**
   * return true if node represents a spatial predicate
   */
        
  public static boolean isSpatialProperty (Node node) {
      // The spatial operator element is looked for two levels above node. Without a grandparent,
      // the answer is false.
      if (node.getParentNode() == null ||
          node.getParentNode().getParentNode() == null)
          return false;
            
      // Now grab the spatial node - the grandparent
      Node grandParNode = node.getParentNode().getParentNode();
      String nsUrl = grandParNode.getNamespaceURI();
      String localName = grandParNode.getLocalName();
            
      print("In isSpatialProperty :" + nsUrl + 
            " : " + localName);
            
      // A grandparent without a namespace or local name is never a spatial operator.
      if (localName == null || nsUrl == null)
          return false;
            
      if ((localName.equals (CacheConstants.BBOX_TAG) && 
           nsUrl.equals(CacheConstants.OGC_URL)) ||
          (localName.equals (CacheConstants.EQUALS_TAG) && 
           nsUrl.equals(CacheConstants.OGC_URL)) ||
          (localName.equals (CacheConstants.CONTAINS_TAG) && 
           nsUrl.equals(CacheConstants.OGC_URL)) ||
          (localName.equals (CacheConstants.CROSSES_TAG) && 
           nsUrl.equals(CacheConstants.OGC_URL)) ||
          (localName.equals (CacheConstants.DISJOINT_TAG) && 
           nsUrl.equals(CacheConstants.OGC_URL)) ||
          (localName.equals (CacheConstants.INTERSECTS_TAG) && 
           nsUrl.equals(CacheConstants.OGC_URL)) ||
          (localName.equals (CacheConstants.OVERLAPS_TAG) && 
           nsUrl.equals(CacheConstants.OGC_URL)) ||
          (localName.equals (CacheConstants.TOUCHES_TAG) && 
           nsUrl.equals(CacheConstants.OGC_URL)) ||
          (localName.equals (CacheConstants.WITHIN_TAG) && 
           nsUrl.equals(CacheConstants.OGC_URL)) ||
          (localName.equals (CacheConstants.BEYOND_TAG) && 
           nsUrl.equals(CacheConstants.OGC_URL)) ||
          (localName.equals (CacheConstants.DWITHIN_TAG) && 
           nsUrl.equals(CacheConstants.OGC_URL))   
            )
      return true;
      else
          return false;
  }
    
  /**
   * Only a path whose last character is ']' is changed, and it is cut at its last '['. For
   * example, a/b[2] becomes a/b.
   */
  static String removeEndArrBraces (String path) {
      if (path == null)
          return null;
        
  	  if (path.lastIndexOf ("]") == path.length() - 1) {
          return path.substring(0, path.lastIndexOf("["));
      }
      else
          return path;
  }
    
  /**
   * Strips a trailing index, expands namespace prefixes and normalizes the path, then compares it
   * with every normalized collection pattern of the type. If the type has no pattern list, the
   * answer is false.
   */
  public static boolean isSpatialCollectionProperty(Node valNode, 
                                                    CacheManager cache, 
                                                    ArrayList namespaces,
                                                    Hashtable scopedNSList,
                                                    String typeName) {
    
      ArrayList nsDefnList = populateNameSpaceDefnList(namespaces);
      print("In isSpatialCollectionProperty valNode.getNodeValue(): " + valNode.getNodeValue());
      String pathWithoutEndArrBraces = removeEndArrBraces (valNode.getNodeValue());
      print("In isSpatialCollectionProperty pathWithoutEndArrBraces: " + pathWithoutEndArrBraces);
      String expandedPath = 
          expandNSPath(pathWithoutEndArrBraces, "", nsDefnList, cache, scopedNSList, valNode.getParentNode());

      print("In isSpatialCollectionProperty expandedPath : " + expandedPath);
        
      String normalPath = getNormalizedPath(cache, expandedPath);
      print("In isSpatialCollectionProperty normalized Path: " + normalPath);
        
      ArrayList normalSpatialColPathList 
          = cache.getNormalizedSpatialCollPathList(typeName);
        
      // check if the normalPath is in the list
      if (normalSpatialColPathList != null) {
          for (int i = 0; i < normalSpatialColPathList.size(); i++) {
              ArrayList pathList = 
                  (ArrayList)normalSpatialColPathList.get(i);
                
              for (int j = 0; j < pathList.size(); j++) {
                  String normalPattern = (String)pathList.get(j);
                  print("normalPattern : " + normalPattern);
                    
                  if (normalPattern.equals (normalPath)) 
                      return true;
              }
          }
      }

      return false;
  }
    
  public static void processSpatialCollectionProperty(Node valNode, WFSRequest wfsRequest,  
                                                      String reqType,
                                                      Object query,
                                                      ArrayList namespaces,
                                                      String typeName) {
    
      processSpatialCollectionProperty(valNode,wfsRequest, reqType,
                                       query,
                                       namespaces,
                                       typeName, false);
  }
    
  /**
   * Gets or creates the WSSpatialCollectionInfo for typeName on the request object. reqType
   * decides the cast, so query must be a Query, Lock, UpdateRequest or DeleteRequest to match
   * QUERY_TAG, LOCK_TAG, UPDATE_TAG or DELETE_TAG. Unless isPostData is true, it then records
   * which spatial collections the property path in valNode belongs to, and whether each match is
   * exact or needs a LIKE pattern.
   */
  public static void processSpatialCollectionProperty(Node valNode, WFSRequest wfsRequest,  
                                                      String reqType,
                                                      Object query,
                                                      ArrayList namespaces,
                                                      String typeName, 
                                                      boolean isPostData) {

      /* 
         When isPostData is true the namespaces are already expanded, so only
         the WSSpatialCollectionInfo instance is created and the method returns.
      */
      WSSpatialCollectionInfo sci = null;
      if (reqType.equals (WFSConstants.QUERY_TAG)) {
          sci = ((Query)query).getSpatialCollInfo(typeName);
            
          if (sci == null) { 
              sci = new WSSpatialCollectionInfo();
              sci.setTypeName(typeName);
              sci.setTypeId(wfsRequest.getCacheManager().getFeatureTypeId(typeName));
            
              ((Query)query).setSpatialCollInfo(typeName, sci);
          }
      }
    
      if (reqType.equals (WFSConstants.LOCK_TAG)) {
          sci = ((Lock)query).getSpatialCollInfo(typeName);
        
          if (sci == null) {
              sci = new WSSpatialCollectionInfo();
              sci.setTypeName(typeName);
              sci.setTypeId(wfsRequest.getCacheManager().getFeatureTypeId(typeName));
            
              ((Lock)query).setSpatialCollInfo(typeName, sci);
          }
      }
    
      if (reqType.equals (WFSConstants.UPDATE_TAG)) {
          sci = ((UpdateRequest)query).getSpatialCollInfo(typeName);
        
          if (sci == null) {
              sci = new WSSpatialCollectionInfo();
              sci.setTypeName(typeName);
              sci.setTypeId(wfsRequest.getCacheManager().getFeatureTypeId(typeName));
            
              ((UpdateRequest)query).setSpatialCollInfo(typeName, sci);
          }
      }
        
      if (reqType.equals (WFSConstants.DELETE_TAG)) {
          sci = ((DeleteRequest)query).getSpatialCollInfo(typeName);
            
          if (sci == null) {
              sci = new WSSpatialCollectionInfo();
              sci.setTypeName(typeName);
              sci.setTypeId(wfsRequest.getCacheManager().getFeatureTypeId(typeName));
              
              ((DeleteRequest)query).setSpatialCollInfo(typeName, sci);
          }
      } 
        
      if (isPostData == true) {
          return;
      }
        
      String nsAlias = wfsRequest.getCacheManager().getNsUrlSegment(typeName);
      String localName = wfsRequest.getCacheManager().getNameSegment(typeName);
        
      ArrayList nsDefnList = wfsRequest.getNSList();
        
      String expandedPath = expandNSPath(valNode.getNodeValue(), "", nsDefnList, 
                                         wfsRequest.getCacheManager(),
                                         wfsRequest.getScopedNSList(),
                                         valNode.getParentNode());        	
      String normalPath = getNormalizedPath(wfsRequest.getCacheManager(), expandedPath);

      String genericPath = getGenericPath(wfsRequest, expandedPath);
      ArrayList genericSpatialCollPathList 
          = wfsRequest.getCacheManager().getGenericSpatialCollPathList(typeName);
        
      ArrayList normalSpatialCollPathList 
          = wfsRequest.getCacheManager().getNormalizedSpatialCollPathList(typeName);

      Hashtable expandedPathToUFCIList = sci.getExpandedPathToUFCI();

      Hashtable exactMatchList = sci.getExactMatchPathMap();

      Hashtable likePathList = sci.getLikeMatchPathMap();
                        
      Hashtable selectedIndexes = new Hashtable();

      Hashtable collIndexList = sci.getCollIndexList();
        
      // For each collection i and each pattern j whose normalized form equals this path, the
      // generic forms are compared. If they are equal, this is an exact match stored under
      // expandedPath + ":" + i. Otherwise a LIKE pattern is added to the list under that same key.
      // Either way, index i is recorded for the collection.
      for (int i = 0; i < normalSpatialCollPathList.size(); i++) {
          ArrayList pathList = (ArrayList)normalSpatialCollPathList.get(i);

          for (int j = 0; j < pathList.size(); j++) {
              if (((String)pathList.get(j)).equals(normalPath) == true) {                

                  String genericPathPattern 
                      = getGenericPathPattern(genericSpatialCollPathList, i, j);

                  if (genericPathPattern.equals(genericPath) == true) {
                      exactMatchList.put(expandedPath+":"+i, "1");
                  }
                  else {
                      String likePathPattern = 
                          generateLikePatternRep(wfsRequest, expandedPath, genericPathPattern);

                      ArrayList likeList = (ArrayList)likePathList.get(expandedPath+":"+i);
                      if (likeList == null) {
                          likeList = new ArrayList();
                          likePathList.put(expandedPath+":"+i, likeList);
                      }
                        
                      likeList.add(likePathPattern);
                  }
                    
                  // Both Hashtables are used as sets, so a collection index matched by several
                  // patterns is stored once.
                  selectedIndexes.put(""+i, "1");
                  collIndexList.put(""+i, "1");
              }
          }
      }

      String[] indexArr = null;
      // Hashtable enumeration order is not defined, so the order of the indexes in indexArr is
      // arbitrary.
      if (selectedIndexes.size()> 0) {
          indexArr = new String[selectedIndexes.size()];
          int n = 0;
          Enumeration enum1 = selectedIndexes.keys();
            
          while (enum1.hasMoreElements()) {
              indexArr[n] = (String)enum1.nextElement();
              n++;
          }
      }
        
      // Paths that match no collection get no entry in expandedPathToUFCIList.
      if (indexArr != null) {
          expandedPathToUFCIList.put (expandedPath, indexArr);
      }
     
  }
    
  /*
   * Builds a LIKE pattern from an expanded path and its generic path pattern.
   * Elements that match the pattern or carry an actual array index are kept
   * from the path; the others are taken from the pattern with '[*]' turned
   * into '[%]'.
   */
    
  public static String generateLikePatternRep (WFSRequest wfsRequest, String valStr, String normalPattern) {
      StringTokenizer val = new StringTokenizer (valStr, CacheConstants.SPATIALPATHELEMSEP);
      StringTokenizer normalPat = new StringTokenizer (normalPattern, CacheConstants.SPATIALPATHELEMSEP);
        
      String temp = "";
      while (val.hasMoreTokens() == true) {
          String str1 = val.nextToken();
          // The pattern must have at least as many path elements as valStr, or nextToken throws
          // NoSuchElementException. Elements are compared pairwise by position.
          String str2 = normalPat.nextToken();
            
          if (str1.equals(str2) == true) {
              if (temp.equals("") == false)
                  temp += CacheConstants.SPATIALPATHELEMSEP + str1;
              else
                  temp = str1;
          }
          else { 
              if (actualArrElem(wfsRequest, str1) == true) {
                  if (temp.equals("") == false)
                      temp += CacheConstants.SPATIALPATHELEMSEP + str1;        
                  else
                      temp = str1;
              }
              else {
                  String transfStr2 = transformGenericPathPattern(wfsRequest, str2);
                  if (temp.equals("") == false)
                      temp += CacheConstants.SPATIALPATHELEMSEP + transfStr2;        
                  else
                      temp = transfStr2;
              }
          }
      }

      return temp;
  }
    
  /**
   * True when the name part holds a '[' after its first character and the text up to the first ']'
   * parses as an int. For example, item[3] gives true, while item[*] and [3] give false. Only the
   * first bracket pair is checked.
   */
  public static boolean actualArrElem (WFSRequest wfsRequest, String str) {
      // name elem
      String nameElem = getNameSegment (str);
        
      if (nameElem.indexOf("[") > 0 && nameElem.indexOf("]") > 0) {
          int first = nameElem.indexOf("[");
          int last = nameElem.indexOf("]");
            
          if (last > first) {
              // Integer.parseInt also accepts a sign, so item[-1] counts as an array element.
              boolean isInt = isInt(nameElem.substring(first + 1, last));
              if (isInt == true) 
                  return true;
          }
      }
        
      return false;
  }
  
  /**
   * True unless the name part has a '[' after its first character followed by a ']'.
   */
  public static boolean notArrElem (CacheManager cache, String str) {
      String nameElem = getNameSegment (str);
        
      print("notArrElem  : " + str);
      print("name : " + nameElem);
        
      if (nameElem.indexOf("[") > 0 && nameElem.indexOf("]") > 0) {
          int first = nameElem.indexOf("[");
          int last = nameElem.indexOf("]");
            
          if (last > first)
              return false;
      }
      return true;
  }
    
  /**
   * Each pass removes the text from the first '[' through the first ']', so item[2] becomes item.
   * The namespace part is kept and joined back with NS_SEP.
   */
  public static String normalizePath (CacheManager cache, String str) {
      print("normalizePathOOO : " + str);
        
      String nsPrefix = cache.getNsUrlSegment(str);
      String nameSegment = cache.getNameSegment(str);
        
      while (nameSegment.indexOf ("[") > 0) {
          int first = nameSegment.indexOf("[");
          int last = nameSegment.indexOf("]");
            
          nameSegment = nameSegment.substring(0, first) + nameSegment.substring(last + 1);
      }
        
      print("normalizePathOOO : " + nsPrefix + CacheConstants.NS_SEP + nameSegment);
        
      return nsPrefix + CacheConstants.NS_SEP + nameSegment;
  }
    
  /**
   * Replaces each index with [*], so item[3] becomes item[*] and a[1]b[2] becomes a[*]b[*].
   */
  public static String genericPath (WFSRequest wfsRequest, String str) {
      String nsPrefix = wfsRequest.getCacheManager().getNsUrlSegment(str);
      String nameSegment = getNameSegment(str);
        
      String tempStr = "";
      while (nameSegment.indexOf ("[") > 0) {
          int first = nameSegment.indexOf("[");
          int last = nameSegment.indexOf("]");
            
          if (first > 0) 
              tempStr += nameSegment.substring(0, first) + "[*]"; 
          else
              tempStr += "[*]";
            
          if (last < nameSegment.length() - 1)
              nameSegment = nameSegment.substring(last + 1);
          else
              nameSegment = "";
      }
        
      return nsPrefix + CacheConstants.NS_SEP + tempStr;
  }
    
  /**
   * Turns each [*] into [%], the SQL LIKE wildcard, so item[*] becomes item[%].
   */
  public static String transformGenericPathPattern (WFSRequest wfsRequest, String str) {
      String nsPrefix = wfsRequest.getCacheManager().getNsUrlSegment(str);
      String nameSegment = getNameSegment(str);
        
      while (nameSegment.indexOf ("[*]") > 0) {
          int first = nameSegment.indexOf("[*]");

          if (first > 0)
              nameSegment = nameSegment.substring(0, first) + "[%]" + nameSegment.substring(first + 3); // replace * with %
      }
        
      return nsPrefix + CacheConstants.NS_SEP + nameSegment;
  }
    
    
  /**
   * Any string parseInt rejects gives false. That includes null, the empty string and values
   * outside the int range.
   */
  public static boolean isInt (String str) {
      boolean isInt = false;
        
      try {
          Integer.parseInt(str);
          isInt = true;
      } catch (NumberFormatException exc) {
      }
        
      return isInt;
  }
    
  /**
   * Returns null when the stored pattern is null. An i or j outside the list sizes throws
   * IndexOutOfBoundsException.
   */
  public static String getGenericPathPattern (ArrayList genericSpatPathList,
                                              int i, int j) {
        
      if (genericSpatPathList.get(i) != null && 
          ((ArrayList)genericSpatPathList.get(i)).get(j) != null)
          return (String)((ArrayList)genericSpatPathList.get(i)).get(j);
      else
          return null;
  }
    
  /**
   * Returns the lowest collection index with a pattern equal to normalPath, or -1 if none matches.
   */
  public static int getCollectionIndex (CacheManager cache, 
                                        String typeName, String normalPath) {
      // returns the index of the matching collection to which the
      // normalized path matches
   
     
        print("Inside getCollectionIndex normalizedPath : " + normalPath);
        ArrayList normalSpatialCollPathList 
            = cache.getNormalizedSpatialCollPathList(typeName);
        

        for (int i = 0; i < normalSpatialCollPathList.size(); i++) {
            ArrayList pathList = (ArrayList)normalSpatialCollPathList.get(i);

            for (int j = 0; j < pathList.size(); j++) {
                String normalPattern = (String)pathList.get(j);
        
                print("Inside getCollectionIndex normalizedPathPattern ["+i+"]: " + normalPattern);
                if (normalPattern.equals (normalPath) == true) { 
                    print("Inside getCollectionIndex return : " + i);
                    return i;
                }
            }
        }
        return -1;
  }

    
    
  /**
   * Splits on SPATIALPATHELEMSEP and strips the indexes from each element that has them, leaving
   * the other elements as they are. StringTokenizer skips empty tokens, so repeated separators
   * collapse, and an empty input gives "".
   */
  public static String getNormalizedPath (CacheManager cache, String str) {
      print("getNormalizedPath : " + str);
        
      StringTokenizer st = new StringTokenizer (str, CacheConstants.SPATIALPATHELEMSEP);
        
      String retStr = "";
      while (st.hasMoreTokens() == true) {
          String temp = st.nextToken();
          if (notArrElem(cache, temp) == true) {
              if (retStr.equals("") == false)
                  retStr += CacheConstants.SPATIALPATHELEMSEP + temp;
              else
                  retStr = temp;
          }
          else {
              String normStr = normalizePath (cache, temp);
                
              if (retStr.equals("") == false)
                  retStr += CacheConstants.SPATIALPATHELEMSEP + normStr;
              else 
                  retStr = normStr;
          }
      }
        
      print("getNormalizedPath after txf : " + str);
      return retStr;
  }
    
  /**
   * Only elements with a numeric index are rewritten to [*]. Elements that already hold [*] are
   * kept as given, so they can match the generic patterns.
   */
  public static String getGenericPath (WFSRequest wfsRequest, String str) {
      StringTokenizer st = new StringTokenizer (str, CacheConstants.SPATIALPATHELEMSEP);
        
      print(" getGenericPath : " + str);
        
      String retStr = "";
      while (st.hasMoreTokens() == true) {
          String temp = st.nextToken();
          if (actualArrElem(wfsRequest, temp) == true) {
              String genStr = genericPath (wfsRequest, temp);
              if (retStr.equals("") == false)
                  retStr += CacheConstants.SPATIALPATHELEMSEP + genStr;
              else
                  retStr = genStr;
          }
          else {
              if (retStr.equals("") == false)
                  retStr += CacheConstants.SPATIALPATHELEMSEP + temp;
              else
                  retStr = temp;
          }
      }
        
      print(" getGenericPath aft txf : " + retStr);
      return retStr;
  }
    
    
        
  /**
   * Returns the text after the first NS_SEP, or the whole name when there is none.
   */
  public static String getNameSegment (String colName) {
      // remove the namespace qualifier 
      int pos = colName.indexOf(CacheConstants.NS_SEP);
      
      if (pos == -1) 
          return colName;
          
      return colName.substring(pos + CacheConstants.NS_SEP.length());
  }
    
  /**
   * Calls MDSYS.SDO_WFS_LOCK.resetTokenExpiry with the token bound as its only parameter. The
   * statement is closed even if the call fails.
   */
  public static void resetTokenExpiry(Connection conn, String token) throws SQLException {
	  
      OracleCallableStatement cs = null;

      try {
      cs = (OracleCallableStatement) conn.prepareCall("begin "
                                                      +"MDSYS.SDO_WFS_LOCK."+"resetTokenExpiry"
                                                      +"(?); end; ");
      cs.setString(1, token);
      logger.finest("DB Command: begin MDSYS.SDO_WFS_LOCK.resetTokenExpiry(?); end; ");
      // The token value is written to the log at finest level.
      logger.finest("Parameter 1: "+token);
      cs.execute();
      } finally {
      if (cs != null)
        cs.close();
   	  }
        
  }

}
