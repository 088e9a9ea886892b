package oracle.spatial.wfs;
import java.io.IOException;
import java.io.Reader;
import java.sql.Connection;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;
import oracle.jdbc.OraclePreparedStatement;
import oracle.jdbc.OracleResultSet;
import oracle.spatial.geometry.DataException;
import oracle.spatial.geometry.JGeometry;
import oracle.spatial.ws.Logger;
import oracle.spatial.ws.WSProperties;
import oracle.spatial.ws.cache.CacheConstants;
import oracle.spatial.ws.cache.CacheException;
import oracle.spatial.ws.cache.CacheItem;
import oracle.spatial.ws.cache.CacheManager;
import oracle.sql.STRUCT;
import oracle.xdb.XMLType;
import oracle.xml.parser.v2.DOMParser;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;
import oracle.xml.parser.v2.XMLParseException;
import oracle.xml.parser.v2.XSLException;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * 
 * Contains static methods that implement basic functions of WFS such as
 * GetFeature(). The results are added to the response objects
 * such as GetFeatureResponse, which hold them in the form of an
 * (oracle.xml.parser.v2.XMLDocument) document object.
 *  
 */

public class WFSProcessor {



	static Logger logger = Logger.getLogger("oracle.spatial.wfs.WFSProcessor");

	static boolean debug = false;

	

    /**
     * Runs one Query of a GetFeature request and appends its features to response. It updates the
     * shared counter numFeaturesReturned[0], this query's bbox and the running bound across
     * queries. Document-based and relational feature types are handled separately, each with a
     * cached-table and an uncached path.
     */
    static void processQuery(Query query,  GetFeatureResponse response,
            int currentGid, double[] bound,
                 Connection dbConn, WFSRequest wfsRequest,  int[] numFeaturesReturned,                         double[] bbox) throws WFSException {
        
        String typeName = null;

        // Held in a one-element array so it can travel to extractResultColumns with the other
        // accumulators. It stays -1 until a geometry is seen.
        int [] sridVal = new int[1];
        sridVal[0] = -1;   
        int hasSrid = 0;
        int maxfeatures = 0;
        ArrayList tableIndex = null;
        ArrayList pkeyColumns = null;
        ArrayList mandatoryCols = null;
        ArrayList primaryKeyColType = null;
        ArrayList properties = null;
        ArrayList propertyNodes = null;
        ArrayList columns = null;
        
        Node filter = null;
   
        // request type 2: GetFeature with lock
        if( wfsRequest.getType() == 2)
        {

          // GetFeature with lock (type 2) is handled entirely elsewhere; the return keeps the
          // plain path from running as well.
          processQueryWithLock( query,    response, 
            currentGid,  bound,
                dbConn,  wfsRequest,  numFeaturesReturned,                          bbox);
          return;

        } //end if getFeature_LOck request       

        // The request is assumed to be a GetFeatureRequest here.
        maxfeatures = ((GetFeatureRequest)wfsRequest.getRequest()).getMaxFeatures();
            
        GetFeatureRequest getFeatRequest = null;
        ArrayList reqNS = null;
        ArrayList rootAttrs = null;
        // Every generated column reference uses this alias. It is also handed to the where and
        // order clause generators, so their references match the FROM clause.
        String tabAlias = "t";
        try {
            //get the request name(same as the typename)
            typeName = query.getTypeName();

            // The first query initialises the response's GML flavour from its feature type. Every
            // later query must match it, otherwise WFS-1046 is raised. GML3 and non-GML3 feature
            // types cannot share one response.
            if (!response.initGML())
            {
                response.setInitGML() ;
                 if (wfsRequest.getCacheManager().isGML3( typeName))
                 {
                    response.setGML3();  
                 }
            }
            else if (!response.isGML3())
            { 
                if (wfsRequest.getCacheManager().isGML3(typeName))
                 {
                   throwWFSException( wfsRequest, "WFS-1046",null);
                 }

            }
            else if (!wfsRequest.getCacheManager().isGML3(typeName))
            {     
                throwWFSException( wfsRequest, "WFS-1046",null);
            }

            // Passed to extractResultColumns for the relational paths.
            String primeSpCol =  wfsRequest.getCacheManager().getPrimeSpatialCol(typeName);

            String featureSRSNS = wfsRequest.getCacheManager().getFeatureTypeSRSNS(typeName);
            String featureSRSNSAlias = wfsRequest.getCacheManager().getFeatureTypeSRSNSAlias(typeName);

            // request types 1 and 2: GetFeature and GetFeature with lock
            if (wfsRequest.getType() == 1 ||
                wfsRequest.getType() == 2 )
            {
                getFeatRequest = (GetFeatureRequest)wfsRequest.getRequest();
                reqNS = getFeatRequest.getNSList();
                rootAttrs = ((GetFeatureRequest)wfsRequest.getRequest()).getRootAttrs();
               
            }

            ArrayList lockGidList = new ArrayList();
            int lockedGidNumber = -1;
            String pkeyCond = null;
            ArrayList pkeyBindParamsValues = new ArrayList();
            int gidLoopCnt = 0;
            
            if( getFeatRequest.getLockOption() && lockedGidNumber > -1 && lockedGidNumber < lockGidList.size() )
            {
                pkeyColumns = wfsRequest.getCacheManager().getPrimaryKeyCols(query.getTypeName() );
                primaryKeyColType = wfsRequest.getCacheManager().getPrimaryKeyColumnType(query.getTypeName()); 

                for(gidLoopCnt = 0; gidLoopCnt < lockGidList.size(); gidLoopCnt ++)
                {
                    String gidLocal = (String)lockGidList.get(gidLoopCnt);
                    StringTokenizer stToken = new StringTokenizer(gidLocal, CacheConstants.PK_SEPARATOR_VAL);
                    int localColCnt = 0;
                    if(gidLoopCnt == 0)
                    { 
                       pkeyCond += " ( ";
                    }
                    else
                    {
                        pkeyCond += " OR ( ";

                    }

                    while(stToken.hasMoreTokens())
                    {
                        if(localColCnt > 0)
                        {
                            pkeyCond += " and ";
                        }
                        String keyValue = stToken.nextToken();


                         pkeyBindParamsValues.add(getTypedColVal(keyValue, ((Integer)primaryKeyColType.get(localColCnt)).intValue(), wfsRequest));

                         pkeyCond += (String)pkeyColumns.get(localColCnt) + " = ? ";
                        localColCnt ++;
                    }
                    pkeyCond += " ) ";
                   
                }
             }

            
                //insert data into the XML document for returning the data to the
                //client depending on whether the feature type is document based
                if (wfsRequest.getCacheManager().isDocBasedFeatureType(typeName))
                {
              
                  properties = query.getProperties();   
                  propertyNodes = query.getPropertyNodes(); 
                  // With no properties requested, columns stays null.
                  if (properties == null || properties.size()<=0)
                  {
                        columns = null;
                        
                  }
                  else
                  {
                      for (int kloop=0; kloop<properties.size(); kloop++)
                      {  
                          if (columns == null)
                          {
                             columns = new ArrayList();
                          }
                          String propName = (String)properties.get(kloop);
                          
                         propName = getFullyQualifiedPropertyName(propName,reqNS,
                             wfsRequest,(Node)propertyNodes.get(kloop));
                         
                         wfsRequest.getCacheManager().getNameSegment(propName);                            
                         columns.add(propName); 

                      }
                  
                  }
                                     

                  // Combines the requested property names with the feature type's mandatory
                  // columns. When no properties were requested, columns is null and only the
                  // mandatory entries are contributed. The result is what
                  // eliminateRedundantElements receives for each feature document.
                  mandatoryCols = unionColumns(columns, (ArrayList)((Hashtable)wfsRequest.getCacheManager().getFeatureTypeTable().get(typeName )).get(CacheConstants.MANDATORYCOLS));


                  filter = query.getFilter();

                  String tabName = wfsRequest.getCacheManager().getFeatureTableName( typeName);

                  String whereC ;
                  ArrayList bindParamValues = new ArrayList();
                  // If pkeyCond is set, the key condition and its bind values are used in place of
                  // the filter.
                  if (pkeyCond != null)
                  {
                     whereC = pkeyCond;
                     bindParamValues = pkeyBindParamsValues; 
                  }  
                  else
                  {
                    whereC = wfsRequest.getCacheManager().generateWhereClause(dbConn, filter, typeName, tabAlias, rootAttrs,bindParamValues,
                           wfsRequest.getScopedNSList(),query.getIndexViewJoin(), query.getIndexInfo(), query.getSpatialCollInfo());
                  }
                  String orderByC = null;
                  // The order clause receives bindParamValues after the where clause has filled
                  // it. Any values it adds therefore follow the where values, matching the order
                  // of the ? placeholders in the statement.
                  orderByC = wfsRequest.getCacheManager().generateOrderClause( dbConn, query, typeName, tabAlias , rootAttrs, bindParamValues, wfsRequest.getScopedNSList(),query.getIndexViewJoin(), query.getIndexInfo() );
                  print ("bindParamValues size: " + bindParamValues.size());
                  int localloop = 0;
                  for (localloop=0; localloop< bindParamValues.size(); localloop++)
                  {
                      print(((CacheItem)bindParamValues.get(localloop)).getContent().getClass().getName());
                  }
                
                  Hashtable nsPrefixTab= new Hashtable();
                  String prefix = "";
                  int tmpCount = 1;

                 boolean tableCached = wfsRequest.getCacheManager().isTableCached(tabName);             
                if (tableCached)
                {
                    int cntGid = 0;
                    String selectstmt = " select ";
                    //get name of the primary key columns
                    String pKeyColStr2 = (String)((Hashtable)wfsRequest.getCacheManager().getFeatureTypeTable().
                        get(typeName)).get(WFSConstants.PRIMARY_KEY);
                    StringTokenizer stringTok2 = new StringTokenizer(pKeyColStr2, CacheConstants.PK_SEPARATOR);
                    // eachpkeyind starts at 1 so the first key column gets no leading comma. Keys
                    // A and B give "t.A, t.B".
                    int eachpkeyind = 1;
                    String pkeyCol = "";
                    while (stringTok2.hasMoreTokens())
                    {
                        if (eachpkeyind == 0)
                            pkeyCol += ", ";
                        pkeyCol += tabAlias + "." + stringTok2.nextToken();
                        eachpkeyind = 0;
                    }
                    String fromstmt 
                            = " from " + tabName + " " + tabAlias;
                    String fromstmt1 = "";
                    if (query.getIndexViewJoin())
                    {
                      fromstmt1 = fromstmt1 + " , ";
                      // The XML index table is joined under the alias "v".
                      fromstmt1 = fromstmt1 + wfsRequest.getCacheManager().generateXMLTableClause(typeName, query.getIndexInfo());
                      fromstmt1 = fromstmt1 + " v ";
                    }
                    String fromstmt2 = "";


                      if (query.getSpatialCollInfo( query.getTypeName())!= null)
                      {
                          fromstmt2 = fromstmt2 + " , ";
                          fromstmt2 = fromstmt2 +  query.getSpatialCollInfo( query.getTypeName()).generateFromClauseSegment() ;
                      }




                     String whereCstmt ="";

                    if (whereC != null)

                        whereCstmt += " where " +  whereC;
               
                     if ( query.getSpatialCollInfo(query.getTypeName())!= null)
                     {
                         // With a spatial collection joined in, one feature can match several
                         // joined rows. The inner "rowId in (select distinct rowId ...)" keeps
                         // each feature once, and the outer query still applies ORDER BY. The
                         // outer FROM leaves out the collection segment (fromstmt2) for the same
                         // reason.
                         if (orderByC != null)
                             selectstmt = " select "  + pkeyCol + fromstmt + fromstmt1 + " where " + tabAlias + ".rowId in (select distinct(" + tabAlias + ".rowId) " +  fromstmt + fromstmt1 + fromstmt2 + whereCstmt + " ) " + orderByC ;
                         else
                             selectstmt = " select "  + pkeyCol + fromstmt +  " where " + tabAlias +  ".rowId in (select distinct(" + tabAlias + ".rowId) " + fromstmt + fromstmt1 + fromstmt2 + whereCstmt + " ) ";
                     }
                     else
                     {
                         if (orderByC != null)
                            selectstmt = "select " + pkeyCol + fromstmt + fromstmt1 + whereCstmt  + orderByC;
                         else
                            selectstmt = "select " + pkeyCol + fromstmt + fromstmt1 + whereCstmt ;
                     }

                     print ( "QUERY IS : " + selectstmt);
                    OraclePreparedStatement ps=null;
                    OracleResultSet ors=null;
                    XMLDocument dom= null;
                    ArrayList ftkeyColNames = null;
                    ArrayList keyValArray = null;
                    try
                    {  
                      ps = (OraclePreparedStatement)dbConn.prepareStatement(selectstmt);
                      wfsRequest.getCacheManager().bindInputParams(dbConn,ps,bindParamValues);
                      logger.finest("DB Command: " + selectstmt);
                      WSProperties.logBindParams(logger, bindParamValues);
                      ors = (OracleResultSet)ps.executeQuery();
                      dom = response.getXMLDocument();

                       ftkeyColNames  = wfsRequest.getCacheManager().getFtKeyColName(typeName);
                      ResultSetMetaData rsmd = ors.getMetaData();
                      int [] ftkeyColTypes = new int[ftkeyColNames.size()];

                      //Get column types.
                      for (int pos=0; pos<ftkeyColNames.size(); pos++)
                      {
                          // Key column types come from result-set positions 1..n. The select list
                          // must therefore start with exactly the feature-type key columns, in the
                          // order getFtKeyColName returns them.
                          ftkeyColTypes[pos] = rsmd.getColumnType(pos+1);
                      } 

                        keyValArray = new ArrayList();
                      while (ors.next())
                      {
                             // The check sits inside the row loop. It fires only when the lock
                             // option is set, no locked ids were collected, and at least one row
                             // matched. An empty result raises nothing.
                             if ( lockGidList.size() == 0 &&
                                  getFeatRequest.getLockOption() )
                             {
                               
                               throwWFSException( wfsRequest,"WFS-1027", null);

                             }

                          String keyValStr = "";
                          boolean firstKey = true;
                          for(int st = 0; st < ftkeyColNames.size(); st++)
                          {
                              if(firstKey)
                              { 

                                  // Builds the cache lookup key. Non-character key columns are
                                  // read as NUMBER text, CHAR/VARCHAR as strings, and values after
                                  // the first are prefixed with PK_SEPARATOR_VAL. Two columns 10
                                  // and "A" give "10" + PK_SEPARATOR_VAL + "A". This format must
                                  // match the keys lookupCache expects.
                                  if (ftkeyColTypes[st] != Types.VARCHAR && 
                                      ftkeyColTypes[st] != Types.CHAR )
                                  {
                                      try
                                      {
                                        keyValStr += ors.getNUMBER(st+1).stringValue();
                                      }
                                      catch (Exception e)
                                      {
                                        keyValStr += ors.getNUMBER(st+1).stringValue();
                                      }

                                  }
                                  else
                                  {
                                        keyValStr += ors.getString(st+1);
                                  }
                                  firstKey = false;
                              }
                              else
                              {

                                  if ( ftkeyColTypes[st] != Types.VARCHAR && 
                                       ftkeyColTypes[st] != Types.CHAR )
                                    {
                                      try
                                      {
                                        keyValStr += CacheConstants.PK_SEPARATOR_VAL + ors.getNUMBER(st+1).stringValue();
                                      }
                                      catch (Exception e)
                                      {
                                        keyValStr += CacheConstants.PK_SEPARATOR_VAL +ors.getNUMBER(st+1).stringValue();
                                      }

                                    }
                                    else 
                                    {
                                        keyValStr += CacheConstants.PK_SEPARATOR_VAL + ors.getString(st+1);
                                 
                                    }
                               }
                          }
                      keyValArray.add(keyValStr);
                      } // end while ors.next
                    } //end try
                    finally 
                    {
                          // Closed in finally so the cursor and statement are released even when a
                          // row raises WFS-1027 or WFS-1047.
                          if (ors != null) { ors.close(); }
                          if (ps != null) { ps.close(); } 
                    }
                    // Cache rows are looked up with the keys collected in result-set row order.
                    ArrayList gidLookupRowArray = wfsRequest.getCacheManager().lookupCache(typeName,keyValArray);
                   
                    boolean boxSet = true;
                    if (gidLookupRowArray != null)
                    {
                     String featureMember = null;
                     String featureMemberNS = null;
                     String featureMemName = null;
                     String featureMemPfx = null;
                     featureMember = (String)((Hashtable)wfsRequest.getCacheManager().getFeatureTypeTable().
                     get(typeName)).get(CacheConstants.FEATURE_MEMBER);
                    if (featureMember != null)
                    {
                     
                     featureMemName = wfsRequest.getCacheManager().getNameSegment(featureMember); 
                     featureMemberNS = wfsRequest.getCacheManager().getNsUrlSegment(featureMember);
                     
                     featureMemPfx = getFMAliasName(wfsRequest,featureMemberNS);
                    }
                    for(int x=0; x < gidLookupRowArray.size(); x++)
                    {
                     Hashtable gidDataHash = (Hashtable)gidLookupRowArray.get(x);
                     numFeaturesReturned[0] ++;

                     String namespaceURI =  CacheConstants.GML_URL;
                     XMLElement fmemEle = null;

                     // Without a configured feature member name, each feature is wrapped in
                     // gml:featureMember.
                     if (featureMember == null)
                     {
                        fmemEle = (XMLElement)dom.createElementNS(namespaceURI, "gml:featureMember");

                     }
                     else
                     {
                         if ( featureMemPfx != null)
                         {
                            fmemEle = (XMLElement)dom.createElementNS(featureMemberNS, featureMemPfx+":"+featureMemName);

                         }                         
                         else
                         {


                          // When no alias is configured for the feature member namespace, a prefix
                          // is generated. The first is "sdowfsfmns1", then "sdowfsfmns2". It is
                          // remembered per namespace, so every member in the same namespace reuses
                          // one prefix within this call.
                          prefix=(String)nsPrefixTab.get(featureMemberNS);
                          if (prefix==null)
                          {
                             prefix = "sdowfsfmns"+tmpCount;
                             tmpCount++;
                          }
                            fmemEle = (XMLElement)dom.createElementNS(featureMemberNS, prefix+":"+featureMemName);
                          nsPrefixTab.put(featureMemberNS, prefix);
                         }
                     }

                  // Each cached row maps column names to CacheItems. "DATACOL" holds the feature
                  // document as XMLType, and the primary spatial column holds the geometry STRUCT.
                  XMLType docXml = (XMLType)((CacheItem)gidDataHash.get("DATACOL")).getContent();
                  String primeSpCol1 =   wfsRequest.getCacheManager().getPrimeSpatialCol(typeName);

                   
                  if (primeSpCol1 != null)
                  {
                      JGeometry jgeom = null;
                     STRUCT str = (STRUCT)((CacheItem)gidDataHash.get(primeSpCol1)).getContent();
                     
                     // A null geometry adds nothing to the bbox, dimension or SRID. The feature
                     // document is still returned.
                     if (str != null)
                     {
                      
                       jgeom = JGeometry.load(str);     
                       int currDim = jgeom.getDimensions();
                       // -1 means no geometry has fixed the response's dimension yet. The first
                       // geometry sets it, and any later geometry with a different dimension
                       // raises WFS-1047.
                       if (response.getDimensions() == -1)
                           response.setDimensions(currDim);
                       else
                       {
                           if (response.getDimensions() != currDim)
                               throwWFSException( wfsRequest,"WFS-1047", null);

                       }
                      
                       double[] mbr = jgeom.getMBR();
                        
                         // sridVal keeps the SRID of the first geometry seen in this query. The
                         // accumulated bbox is in that SRID when it is merged into bound below.
                         if (hasSrid == 0)
                         {
                            sridVal[0] = jgeom.getSRID();
                            hasSrid = 1;
                         }


                        // The 2D/3D choice follows the response dimension fixed by the first
                        // geometry, not this geometry's own value.
                        if (response.getDimensions() < 3)
                            computeMinBoundingBox(mbr,bbox,boxSet,jgeom.getSRID(),response.getDimensions());
                        else
                            computeMinBoundingBox3D(mbr,bbox,boxSet,jgeom.getSRID());
                       
                       int srid = jgeom.getSRID();
                       // The response SRID and SRS namespace are set once, from the first geometry
                       // in the whole response. Later queries keep them even if their own SRID
                       // differs.
                       if (response.getSRID() == null)
                        {
                         response.setSRID(""+srid);
                         response.setSRSNS( featureSRSNS);
                        }
                       response.updateBBox(true);
                       // boxSet is true only for the first geometry handled in this query and
                       // false afterwards.
                       boxSet = false;
                     }
                  }
                  
                  print(docXml.getStringVal());
                  XMLElement localEle = (XMLElement)docXml.getDocument().getDocumentElement();
                  eliminateRedundantElements( localEle, mandatoryCols, wfsRequest.getCacheManager());
                  // The feature element belongs to another document, so it is deep-imported into
                  // the response document before it is appended.
                  fmemEle.appendChild(dom.importNode(localEle,true));

                  cntGid++;
                   response.addQueryResults(fmemEle);
                   // numFeaturesReturned is a running total shared by every query in the request.
                   // The equality test comes right after the increment, so the loop stops at the
                   // row that brings the total to maxfeatures. With maxfeatures 0 the test never
                   // holds after an increment, so no cap applies.
                   if( maxfeatures == numFeaturesReturned[0] ) break;

                 } // end for loop x
                } // end if gidLookupRowArray != null
                 // Records how many features this query added to the response.
                 response.setCurrentGidCnt(cntGid);
                  
                }  
                else 
                {
                 boolean boxSetdb = true;

                 String primeSpCol1 =   wfsRequest.getCacheManager().getPrimeSpatialCol(typeName);

                 String fromstmt = "";
                 String fromstmt1 = "";
                 String selectstmt = null;

                 // fromstmt and fromstmt1 start out the same. Only fromstmt gets the spatial
                 // collection segment below, and the rowId subqueries depend on that difference.
                 if (query.getIndexViewJoin())
                 {
                   fromstmt = fromstmt + " , ";
                   fromstmt1 = fromstmt1 + " , ";
                   fromstmt = fromstmt + wfsRequest.getCacheManager().generateXMLTableClause(typeName, query.getIndexInfo());
                   fromstmt1 = fromstmt1 + wfsRequest.getCacheManager().generateXMLTableClause(typeName, query.getIndexInfo());
                   fromstmt = fromstmt + " v ";
                   fromstmt1 = fromstmt1 + " v ";

                 }


                  if (query.getSpatialCollInfo(query.getTypeName()) != null)
                  {
                      fromstmt = fromstmt + " , ";
                      fromstmt = fromstmt + query.getSpatialCollInfo(query.getTypeName()).generateFromClauseSegment();
                  }



                 if (query.getSpatialCollInfo(query.getTypeName()) == null && whereC != null && !whereC.equals(""))
                  {
                    // Without a spatial collection the statement reads the data column as a CLOB
                    // and, when a primary spatial column exists, its geometry as column 2.
                    if (primeSpCol1 != null)
                     selectstmt = " select " + tabAlias + "." +  CacheConstants.DATACOLALIAS + ".getClobVal() , " +   tabAlias + "." +  primeSpCol1 + " from " + tabName + " " + tabAlias +  fromstmt  + "  where " + whereC ;
                    else
                     selectstmt = " select " + tabAlias + "." +  CacheConstants.DATACOLALIAS + ".getClobVal() " +  " from " + tabName + " " + tabAlias + fromstmt + "  where " + whereC ;
                  }
                  else if (query.getSpatialCollInfo(query.getTypeName()) == null)
                  {
                    if (primeSpCol1 != null)
                      selectstmt = " select " + tabAlias + "." +  CacheConstants.DATACOLALIAS + ".getClobVal() , " +   tabAlias + "." +  primeSpCol1 + " from " + tabName + " " + tabAlias  + fromstmt ;
                    else
                      selectstmt = " select " + tabAlias + "." +  CacheConstants.DATACOLALIAS + ".getClobVal() " +  " from " + tabName + " " + tabAlias + fromstmt ;
                  }
                   if (query.getSpatialCollInfo(query.getTypeName()) == null && orderByC != null)
                        selectstmt += orderByC;
                   else if ( query.getSpatialCollInfo(query.getTypeName())!= null && orderByC != null)
                   {
                       // The outer query uses fromstmt1, which holds only the XML table clause.
                       // The inner subquery uses fromstmt, which also joins the spatial
                       // collection, so collection matches cannot repeat a feature in the result.
                       selectstmt = " select " + tabAlias + "." +  CacheConstants.DATACOLALIAS + ".getClobVal() , " +   tabAlias + "." +  primeSpCol1 + " from " + tabName + " " + tabAlias + fromstmt1 + " where " + tabAlias
                    + ".rowId in (select distinct(" + tabAlias + ".rowId) " + " from " + tabName + " " + tabAlias + fromstmt + " where " + whereC + " ) " + orderByC;
                   }
                   else if ( query.getSpatialCollInfo(query.getTypeName()) != null && orderByC == null)   
                   {
                         selectstmt = " select " + tabAlias + "." +  CacheConstants.DATACOLALIAS + ".getClobVal() , " +   tabAlias + "." +  primeSpCol1 + " from " + tabName + " " + tabAlias + " where "
                     + tabAlias +  ".rowId in (select distinct(" + tabAlias + ".rowId) " + " from " + tabName + " " + tabAlias + fromstmt  + " where " + whereC + " ) " ;
                   }
                   
                   print (selectstmt);
                   
                   OraclePreparedStatement ps=null;
                   OracleResultSet ors=null;
                   XMLDocument dom= null;
                   XMLElement memberEle = null;
                
                   try
                   {  
                      ps = (OraclePreparedStatement)dbConn.prepareStatement(selectstmt);
                      wfsRequest.getCacheManager().bindInputParams(dbConn,ps,bindParamValues);
                      logger.finest("DB Command: " + selectstmt);
                      WSProperties.logBindParams(logger, bindParamValues);
                      ors = (OracleResultSet)ps.executeQuery();

                   dom= response.getXMLDocument();
                   
                   
                Reader docEleReader = null;

                int localeleCnt = 0; 
                         String featureMember = null;
                         String featureMemberNS = null;
                         String featureMemName = null;
                         String featureMemPfx = null;
                         featureMember = (String)((Hashtable)wfsRequest.getCacheManager().getFeatureTypeTable().
                    get(typeName)).get(CacheConstants.FEATURE_MEMBER);
                         if (featureMember != null)
                          {

                           featureMemName = wfsRequest.getCacheManager().getNameSegment(featureMember); 
                           featureMemberNS = wfsRequest.getCacheManager().getNsUrlSegment(featureMember);

                            featureMemPfx = getFMAliasName(wfsRequest,featureMemberNS);
                          }

                while (ors.next())
                {  
                   if ( lockGidList.size() == 0 &&
                        getFeatRequest.getLockOption() )
                   {
                                 
                      throwWFSException( wfsRequest,"WFS-1027", null);

                    }
                                           

                    numFeaturesReturned[0] ++;

                    String namespaceURI = CacheConstants.GML_URL;
                    memberEle = (XMLElement)dom.createElementNS(namespaceURI, "gml:featureMember");
                    XMLElement fMemEle=null;
                    if (featureMember == null)
                    {
                       fMemEle = (XMLElement)dom.createElementNS(namespaceURI, "gml:featureMember");

                    }
                    else
                    {
                         if ( featureMemPfx != null)
                         {
                            fMemEle = (XMLElement)dom.createElementNS(featureMemberNS, featureMemPfx+":"+featureMemName);

                         }                         
                         else
                         {

                            // Generated prefixes are reused per namespace through nsPrefixTab, as
                            // in the cached branch.
                            prefix=(String)nsPrefixTab.get(featureMemberNS);
                            if (prefix==null)
                            {
                             prefix = "sdowfsfmns"+tmpCount;
                             tmpCount++;
                            }
                            fMemEle = (XMLElement)dom.createElementNS(featureMemberNS, prefix+":"+featureMemName);
                            nsPrefixTab.put(featureMemberNS, prefix);
                         }
                    }
                        
                          // Column 1 is always the document CLOB and column 2 the primary
                          // geometry. The select lists built above keep that order.
                          docEleReader = ors.getCLOB(1).getCharacterStream();
                              
                         if (primeSpCol1 != null)
                         {
                           JGeometry jgeom = null;
                           STRUCT str = (STRUCT) ors.getSTRUCT(2);
                          // A null geometry is skipped for bbox, dimension and SRID purposes, but
                          // the feature is still added.
                          if (str != null)
                          {
                           jgeom = JGeometry.load(str);  
                          
                           int currDim = jgeom.getDimensions();
                           if (response.getDimensions() == -1)
                               response.setDimensions(currDim);
                           else
                           {
                           if (response.getDimensions() != currDim)
                               throwWFSException( wfsRequest,"WFS-1047", null);

                           }
                           double[] geomMBR = jgeom.getMBR();
                           
                            int srid = jgeom.getSRID();
                            if (hasSrid == 0)
                            {
                               sridVal[0] = jgeom.getSRID();
                               hasSrid = 1;
                            }
                            if (response.getDimensions() < 3)
                              computeMinBoundingBox(geomMBR,bbox,boxSetdb,srid,response.getDimensions());
                            else
                              computeMinBoundingBox3D(geomMBR,bbox,boxSetdb,srid);
                           if (response.getSRID() == null)
                            {
                              
                              response.setSRID(""+srid);
                              response.setSRSNS( featureSRSNS);
                            }
                           // Same role as boxSet in the cached branch: true only for this query's
                           // first geometry.
                           boxSetdb = false;
                           response.updateBBox(true);
                          }
                         }
             
                         // A fresh parser per row; each CLOB is parsed into its own document.
                         DOMParser dp = new DOMParser();
                         dp.parse( docEleReader);
                         XMLElement localEle  =  (XMLElement)dp.getDocument().getDocumentElement();
                         eliminateRedundantElements( localEle, mandatoryCols, wfsRequest.getCacheManager());
                         // The parsed element belongs to the parser's document and must be
                         // imported into the response document before it can be appended.
                         fMemEle.appendChild(dom.importNode(localEle, true));
                         localeleCnt++;
                         response.addQueryResults( fMemEle);
                         
                      // Same cap as the cached branch: compared right after the shared counter is
                      // incremented.
                      if( maxfeatures == numFeaturesReturned[0] ) break;

                 } //end while next
                // Number of features this query added.
                response.setCurrentGidCnt(localeleCnt);
               }  
                finally 
                {
                      // Released in finally, also when parsing or a WFSException aborts the loop.
                      if (ors != null) { ors.close(); }
                      if (ps != null)	{ ps.close(); } 
                      
                }
              } // end else table cached

            if (response.getDimensions() < 3)
            {
                // A bound of all zeros is treated as unset and simply takes this query's bbox. A
                // genuine bound of exactly (0,0,0,0) cannot be told apart from unset.
                if (bound[0] == 0 &&
                    bound[1] == 0 &&
                    bound[2] == 0 &&
                    bound[3] == 0)
                {
                    bound[0] = bbox[0];
                    bound[1] = bbox[1];
                    bound[2] = bbox[2];
                    bound[3] = bbox[3];
                }
                else
                {
                    // Otherwise this query's bbox, in sridVal[0], is transformed to the response
                    // SRID before it is merged. Earlier queries may have produced bound in that
                    // other SRID.
                    JGeometry bjn =
                        new JGeometry(bbox[0], bbox[1], bbox[2], bbox[3],
                                      sridVal[0]);
                    JGeometry jg = transformGeom(dbConn, bjn,response.getSRID());

                    computeMinBoundingBox(jg.getMBR(), bound, false,jg.getSRID(),response.getDimensions());
                }
            }
            else
            {
                // In the 3D case bound and bbox must both hold six values. The all-zero test again
                // stands for unset.
                if ( bound[0] == 0 &&
                     bound[1] == 0 &&
                     bound[2] == 0 && 
                     bound[3] == 0 &&
                     bound[4] == 0 &&
                     bound[5] == 0)
                {
                    bound[0] = bbox[0];
                    bound[1] = bbox[1];
                    bound[2] = bbox[2];
                    bound[3] = bbox[3];
                    bound[4] = bbox[4];
                    bound[5] = bbox[5];
                }
                else
                {
                   
                    int[] eleInfo = new int[6];
                    double[] ord = new double[6];

                    eleInfo[0] = 1;          // starting offset
                    eleInfo[1] = 1007;       // element type
                    eleInfo[2] = 3;          // interpretation

                    ord[0] = bbox[0];
                    ord[1] = bbox[1];
                    ord[2] = bbox[2];
                    ord[3] = bbox[3];
                    ord[4] = bbox[4];
                    ord[5] = bbox[5];


                    // Wraps the six bbox ordinates in a 3D geometry, using the element info set
                    // above. It can then go through the same SRID transform as the 2D case.
                    JGeometry bjn = new JGeometry(3008, sridVal[0], eleInfo, ord);
                    JGeometry jg =
                        transformGeom(dbConn, bjn, response.getSRID());

                    computeMinBoundingBox3D(jg.getMBR(), bound, false,jg.getSRID());
                }

             
            }
            }

             else
            {
              properties = query.getProperties();
              propertyNodes = query.getPropertyNodes();
              filter = query.getFilter();
              String tabName =   wfsRequest.getCacheManager().getFeatureTableName( typeName);
              //    whether to get specified attributes or all columns in the table

              if (properties == null || properties.size()<=0)
              {
                // With no properties requested, all indexed columns of the table are used.
                columns = wfsRequest.getCacheManager().getFeatureTableColumnIndex(tabName);
              }
              else
              {
                  for (int kloop=0; kloop<properties.size(); kloop++)
                  {
                      if (columns == null)
                      {
                         columns = new ArrayList();
                      }

                      String propName = (String)properties.get(kloop);
                      propName = getFullyQualifiedPropertyName(propName,reqNS,
                         wfsRequest,(Node)propertyNodes.get(kloop));

                      String propName1 = wfsRequest.getCacheManager().getNameSegment(propName); 

                      // Property names are mapped to table column names; only the name segment of
                      // the qualified name is used for the lookup.
                      columns.add( wfsRequest.getCacheManager().getFeatureTableColumnName(typeName,propName1));

                  }
              
              }
          
              String whereC ;
              ArrayList bindParamValues = new ArrayList();
              if (pkeyCond != null)
              {
                 whereC = pkeyCond;
                 bindParamValues = pkeyBindParamsValues; 
              }  
              else
              {
                whereC = wfsRequest.getCacheManager().generateWhereClause(dbConn, filter,typeName, tabAlias,rootAttrs,bindParamValues,
                        wfsRequest.getScopedNSList() );
              }
              String orderByC = null;
              // Called after the where clause so its bind values, if any, come after the where
              // clause's in the shared list.
              orderByC = wfsRequest.getCacheManager().generateOrderClause( dbConn, query, typeName, tabAlias, rootAttrs, bindParamValues, wfsRequest.getScopedNSList(), false, null);

              String selectstmt = " select ";
              String pKeyColStr = (String)((Hashtable)wfsRequest.getCacheManager().
                                           getFeatureTypeTable().
                                           get(typeName)).
                  get(WFSConstants.PRIMARY_KEY);
              

              if (wfsRequest.getCacheManager().isTableCached(tabName))
              {
                // For a cached table only the key columns are selected; the feature data itself
                // comes from the cache through lookupCache.
                if ( wfsRequest.getCacheManager().isFormattedFTPKCols(typeName))
                {
                  selectstmt += " " + wfsRequest.getCacheManager().getFormattedKeyCols(typeName);
                }
                else
                {
                  // Produces a comma-separated list of qualified key columns. Keys A and B give
                  // "t.A, t.B", with no leading comma because Pindex starts at 1.
                  StringTokenizer stringTok = new StringTokenizer(pKeyColStr, CacheConstants.PK_SEPARATOR);
                  int Pindex = 1;
                  int localColCnt = 0;
                  while(stringTok.hasMoreTokens())
                  {
                      localColCnt++;
                      if(Pindex == 0)
                        selectstmt += ", ";
                      selectstmt += tabAlias +"." +stringTok.nextToken();
                      Pindex = 0;
                  }
                }
              }

              else
              {

                  if (wfsRequest.getCacheManager().isFormattedFTPKCols(typeName))
                  {
                    // Formatted key columns lead the select list, followed by the remaining
                    // columns.
                    selectstmt += " " + wfsRequest.getCacheManager().getFormattedKeyCols(typeName) + " , ";
                  }
                  // Works on a copy so the added tag attributes, mandatory tags and attributes,
                  // and key columns go into the select list only. columns stays the requested list
                  // passed to extractResultColumns.
                  ArrayList columnsQ = (ArrayList)copy(columns);
                  addFeatureTypeTagAttributes(typeName, properties, columnsQ, getFeatRequest.getNSList(), wfsRequest, query.getPropertyNodes());
                  ArrayList featUpTag = wfsRequest.getCacheManager().getFeatureTableMandatoryTags(tabName);
                  ArrayList mandatoryAttrs = wfsRequest.getCacheManager().getFeatureTableMandatoryAttrs(tabName);
                  ArrayList ndkeys = wfsRequest.getCacheManager().getPrimaryKeyCols(typeName);
                  // Every column any later step needs is selected: requested columns, tag
                  // attributes, mandatory tags, mandatory attributes and primary keys.
                  ArrayList totalCols = unionColumns(unionColumns(unionColumns(columnsQ, featUpTag),mandatoryAttrs),ndkeys);

                  for (int rscount=0; rscount < totalCols.size(); rscount++)
                  {
                      selectstmt += tabAlias + "." + ((String)totalCols.get(rscount));
                      if(rscount < totalCols.size() -1)
                        selectstmt += ",";
                  }

              }


              // Despite its name, fromstmt holds the complete statement: select list, FROM,
              // optional WHERE and optional ORDER BY.
              String fromstmt     = selectstmt + " from " + tabName + " " + tabAlias;

              if (whereC != null)
                 fromstmt        += " where " + whereC;
              if (orderByC != null)
                 fromstmt        += orderByC;
              print ( "QUERY IS : " + fromstmt);
                
              if (wfsRequest.getCacheManager().isTableCached(tabName))
              {
                OraclePreparedStatement ps=null;
                OracleResultSet ors=null;
                ArrayList ftkeyColNames = null;
                ArrayList keyValArray = null;
                try
                {  
                  ps = (OraclePreparedStatement)dbConn.prepareStatement(fromstmt);
                  wfsRequest.getCacheManager().bindInputParams(dbConn,ps,bindParamValues);
                  logger.finest("DB Command: " + fromstmt);
                  WSProperties.logBindParams(logger, bindParamValues);
                  ors = (OracleResultSet)ps.executeQuery();
                  Hashtable tHash = wfsRequest.getCacheManager().getFeatureTableType(tabName);
                  ArrayList columnTypes = new ArrayList();
                  for(int a=0; a<columns.size();a++)
                  {
                      int columnType = ((Integer)tHash.get((String)(columns.get(a)))).intValue();
                      columnTypes.add(new Integer( columnType ) );
                  } 

                   ftkeyColNames  = wfsRequest.getCacheManager().getFtKeyColName(typeName);
                  ResultSetMetaData rsmd = ors.getMetaData();
                  int [] ftkeyColTypes = new int[ftkeyColNames.size()];
                   
                   //Get column types.
                   for (int pos=0; pos<ftkeyColNames.size(); pos++)
                   {
                       // As in the document branch, key types are read from the leading result
                       // columns. The formatted-key or primary-key select list built above must
                       // come first.
                       ftkeyColTypes[pos] = rsmd.getColumnType(pos+1);
                   }


                    keyValArray = new ArrayList();
                  while (ors.next())
                  {
                      if ( lockGidList.size() == 0 &&
                           getFeatRequest.getLockOption() )
                      {
                               
                        throwWFSException( wfsRequest,"WFS-1027", null);

                      }
                      
                          String keyValStr = "";
                          boolean firstKey = true;
                          // Same key format as the document-based cached branch: the first value
                          // bare, each later one prefixed with PK_SEPARATOR_VAL.
                          for(int st = 0; st < ftkeyColNames.size(); st++)
                          {
                              if(firstKey)
                              { 
                                 
                                  if (ftkeyColTypes[st] != Types.VARCHAR && 
                                      ftkeyColTypes[st] != Types.CHAR )
                                  {
                                      try
                                      {
                                        keyValStr += ors.getNUMBER(st+1).stringValue();
                                      }
                                      catch (Exception e)
                                      {
                                        keyValStr += ors.getNUMBER(st+1).stringValue();
                                      }

                                  }
                                  else
                                  {
                                        keyValStr += ors.getString(st+1);
                                  }
                                  firstKey = false;
                              }
                              else
                              {

                                  if ( ftkeyColTypes[st] != Types.VARCHAR && 
                                       ftkeyColTypes[st] != Types.CHAR )
                                    {
                                      try
                                      {
                                        keyValStr += CacheConstants.PK_SEPARATOR_VAL + ors.getNUMBER(st+1).stringValue();
                                      }
                                      catch (Exception e)
                                      {
                                        keyValStr += CacheConstants.PK_SEPARATOR_VAL +ors.getNUMBER(st+1).stringValue();
                                      }

                                    }
                                    else 
                                    {
                                        keyValStr += CacheConstants.PK_SEPARATOR_VAL + ors.getString(st+1);
                                 
                                    }
                               }
                          }
                      keyValArray.add(keyValStr);
                  } // end while ors.next
                 // The cache rows for the collected keys, together with the column index and
                 // mandatory tags, are what extractResultColumns turns into feature elements.
                 ArrayList gidRowArray = wfsRequest.getCacheManager().lookupCache(typeName,keyValArray);
                 tableIndex = wfsRequest.getCacheManager().getFeatureTableColumnIndex(tabName);
                  pkeyColumns = wfsRequest.getCacheManager().
                     getFeatureTableMandatoryTags(tabName);
                 print ("Before extractResultColumns :");
                 print ("typeName: " + typeName);
                 print ("pkeys : " + pKeyColStr);

                 extractResultColumns( query, typeName,  gidRowArray,  tableIndex,
                                     columns,  pkeyColumns,  pKeyColStr,
                                     response,   bound,   dbConn,
                                     reqNS,wfsRequest,numFeaturesReturned,primeSpCol,featureSRSNS, featureSRSNSAlias, bbox, sridVal);
                } //end try
                  finally 
                 {
                      // Released even if the cache lookup or extractResultColumns fails.
                      if (ors != null) { ors.close(); }
                      if (ps != null) { ps.close(); } 
                 }

             } 
             else 
             {   
                  ArrayList gidRowArray = loadTable(typeName, dbConn, fromstmt, 
                                   wfsRequest.getCacheManager().getPrimaryKeyCols(typeName),
                                   bindParamValues, wfsRequest);


                 
                 // Rows here are loaded all at once, so the empty-result case is excluded
                 // explicitly before the lock check.
                 if ( gidRowArray.size() > 0 &&
                     lockGidList.size() == 0 &&
                     getFeatRequest.getLockOption() )
                 {
                               
                   throwWFSException( wfsRequest,"WFS-1027", null);

                 }
                
                
                 tableIndex = wfsRequest.getCacheManager().getFeatureTableColumnIndex(tabName);
                  pkeyColumns = wfsRequest.getCacheManager().
                     getFeatureTableMandatoryTags(tabName);   
                 extractResultColumns( query, typeName,  gidRowArray,  tableIndex,
                                     columns,  pkeyColumns,  pKeyColStr,
                                     response,   bound,   dbConn,
                                     reqNS,wfsRequest,numFeaturesReturned,primeSpCol,featureSRSNS, featureSRSNSAlias, bbox,sridVal);
               }

            
            // Same merge of this query's bbox into bound as in the document-based branch. It uses
            // the same all-zero test and SRID transform.
            if (response.getDimensions() < 3)
            {
                if (bound[0] == 0 &&
                    bound[1] == 0 &&
                    bound[2] == 0 &&
                    bound[3] == 0)
                {
                    bound[0] = bbox[0];
                    bound[1] = bbox[1];
                    bound[2] = bbox[2];
                    bound[3] = bbox[3];
                }
                else
                {
                    JGeometry bjn =
                        new JGeometry(bbox[0], bbox[1], bbox[2], bbox[3],
                                      sridVal[0]);
                    JGeometry jg = transformGeom(dbConn, bjn,response.getSRID());

                    computeMinBoundingBox(jg.getMBR(), bound, false,jg.getSRID(),response.getDimensions());
                }
            }
            else
            {
                // 3D merge: six values in bound and bbox.
                if ( bound[0] == 0 &&
                     bound[1] == 0 &&
                     bound[2] == 0 && 
                     bound[3] == 0 &&
                     bound[4] == 0 &&
                     bound[5] == 0)
                {
                    bound[0] = bbox[0];
                    bound[1] = bbox[1];
                    bound[2] = bbox[2];
                    bound[3] = bbox[3];
                    bound[4] = bbox[4];
                    bound[5] = bbox[5];
                }
                else
                {
                   
                    int[] eleInfo = new int[6];
                    double[] ord = new double[6];

                    eleInfo[0] = 1;          // starting offset
                    eleInfo[1] = 1007;       // element type
                    eleInfo[2] = 3;          // interpretation

                    ord[0] = bbox[0];
                    ord[1] = bbox[1];
                    ord[2] = bbox[2];
                    ord[3] = bbox[3];
                    ord[4] = bbox[4];
                    ord[5] = bbox[5];


                    JGeometry bjn = new JGeometry(3008, sridVal[0], eleInfo, ord);
                    JGeometry jg =
                        transformGeom(dbConn, bjn, response.getSRID());

                    computeMinBoundingBox3D(jg.getMBR(), bound, false,jg.getSRID());
                }

             
            }


             }
        } catch(SQLException se)
        {		
             // Each checked exception type is mapped to its own WFS error code, keeping the cause.
             // Stack traces go to stdout only when debug is set.
             if (debug)
                se.printStackTrace(System.out);
                     
             throwWFSException(wfsRequest,"WFS-1002",se);
			
        } catch(IOException ie)
        {
            if (debug)
                ie.printStackTrace(System.out);

           throwWFSException(wfsRequest,"WFS-1003",ie);
			 
        }
		
		 catch(DataException de)
        {
            if (debug)
                de.printStackTrace(System.out);
                     
           throwWFSException(wfsRequest,"WFS-1004",de);
				
        }

		 catch(XMLParseException xe)
        {
            if (debug)
                xe.printStackTrace(System.out);
           throwWFSException(wfsRequest,"WFS-1001",xe);

			
        }

         catch (SAXException se){
           if (debug)
                se.printStackTrace(System.out);
           throwWFSException(wfsRequest,"WFS-1005",se);

             
       }
        catch (CacheException ce){
            throwWFSException(wfsRequest,"WFS-1018",ce);

              
        }
	 catch (XSLException xslE){
       throwWFSException(wfsRequest,"WFS-1006",xslE);

		
	}
    catch (WFSException we){
       if (debug)
             System.out.println("wfsException.getCode() : " + we.getCode());
         throw we;


    } 
    return;


}
}
