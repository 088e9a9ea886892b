package oracle.spatial.wfs;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Hashtable;
import oracle.jdbc.OraclePreparedStatement;
import oracle.spatial.geometry.DataException;
import oracle.spatial.ws.Logger;
import oracle.spatial.ws.WSProperties;
import oracle.spatial.ws.cache.CacheConstants;
import oracle.spatial.ws.cache.CacheException;
import oracle.spatial.ws.cache.CacheManager;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;
import org.w3c.dom.Text;

public class WFSProcessor 
{
    static Logger logger = Logger.getLogger(WFSProcessor.class.getName());
    static boolean debug = false;
  
    static void processDeleteDocBasedNonCached(Connection conn, String ftKey,
    DeleteRequest deleteRequest, WFSRequest wfsRequest, 
    TransactionResponse transResp, int opIndex, ArrayList opResultList)
    throws WFSException 
    {
        TransactionRequest transReq =
                (TransactionRequest)wfsRequest.getRequest(); // cast the supertype request
        ArrayList bindArray = new ArrayList();
        OraclePreparedStatement deleteStmt = null;
        String dbDeleteCommand = "";
        String ftName;
        String ftNSUrl;
        String tableName;
        ArrayList nsList = ((TransactionRequest)wfsRequest.getRequest()).getRootAttrs();
        
        try 
        {
            ftNSUrl = deleteRequest.getTypeNameNSURL();
            ftName = deleteRequest.getTypeName();
            print( " Begin processDelete " );
            print( " ftNSUrl: " + ftNSUrl + " ftName: " + ftName );
            tableName = wfsRequest.getCacheManager().getFeatureTableName( ftNSUrl + CacheConstants.NS_SEP + ftName );
            ArrayList valueList = new ArrayList();
            String whereClause = null;
            // The alias "t" given here must match the alias of the feature table in every FROM
            // clause built below.
            whereClause = wfsRequest.getCacheManager().generateWhereClause(
            conn, 
                    deleteRequest.getFilter(), 
                    (ftNSUrl + CacheConstants.NS_SEP + ftName), 
                    "t", 
                    nsList, 
                    valueList,
                    wfsRequest.getScopedNSList(),
                    deleteRequest.getIndexViewJoin(),
                    deleteRequest.getIndexInfo(),
                    deleteRequest.getSpatialCollInfo());

            if ( whereClause!=null ) 
            {
              // The select takes one of four FROM shapes: the table alone, the table plus the
              // spatial collection segment, the table plus the XMLTable clause aliased v when the
              // index view is joined, or all three. Each returns distinct rowids only.
              if( !deleteRequest.getIndexViewJoin() )
              {
                if( deleteRequest.getSpatialCollInfo( ftNSUrl + CacheConstants.NS_SEP + ftName ) == null )
                {
                  dbDeleteCommand = " select distinct(t.rowId) from " + tableName + " t where " + whereClause;                 
                  // processWhereClause gets the rowid select together with valueList and
                  // bindArray, and its result is appended straight after the table alias "t", so
                  // it must bring its own leading keyword. An empty result means no statement is
                  // run.
                  whereClause  = processWhereClause( dbDeleteCommand, conn, valueList, wfsRequest, bindArray );
                  dbDeleteCommand = "DELETE FROM " + tableName + " t  " + whereClause;
                }
                else
                {
                  dbDeleteCommand = " select distinct(t.rowId) from " + tableName + " t, " +
                                    deleteRequest.getSpatialCollInfo( ftNSUrl + CacheConstants.NS_SEP + ftName ).generateFromClauseSegment() + "  where " +
                                    whereClause;                  
                  whereClause  = processWhereClause( dbDeleteCommand, conn, valueList, wfsRequest, bindArray );
                  dbDeleteCommand = "DELETE FROM " + tableName + " t  " + whereClause;
                }
              }
              else
              {
                if( deleteRequest.getSpatialCollInfo( ftNSUrl + CacheConstants.NS_SEP + ftName ) == null )
                {
                String xmlTableClause = wfsRequest.getCacheManager().
                                        generateXMLTableClause( ftNSUrl + CacheConstants.NS_SEP + ftName, deleteRequest.getIndexInfo() );                    
                  dbDeleteCommand = " select distinct(t.rowId) from " + tableName + " t, " +
                                     xmlTableClause + " v  where " + whereClause;
                  whereClause  = processWhereClause( dbDeleteCommand, conn, valueList, wfsRequest, bindArray );
                  dbDeleteCommand = "DELETE FROM " + tableName + " t  " + whereClause;
                }
                else
                {
                  String xmlTableClause = wfsRequest.getCacheManager().
                                        generateXMLTableClause( ftNSUrl + CacheConstants.NS_SEP + ftName, deleteRequest.getIndexInfo() );                        
                  dbDeleteCommand = " select distinct(t.rowId) from " + tableName + " t, " +
                                    xmlTableClause + " v, " +
                                    deleteRequest.getSpatialCollInfo( ftNSUrl + CacheConstants.NS_SEP + ftName ).generateFromClauseSegment() + "  where " +
                                    whereClause;                  
                  whereClause  = processWhereClause( dbDeleteCommand, conn, valueList, wfsRequest, bindArray );
                  dbDeleteCommand = "DELETE FROM " + tableName + " t  " + whereClause;
                }
              }
            }
            else // has no Filter element, i.e. whole table deletion
              dbDeleteCommand = "DELETE FROM " + tableName + " t  ";

            print( " dbDeleteCommand : " + dbDeleteCommand ); 
            
            // Delete all matching rows unless the processed where clause is empty
            if ( whereClause!= null && whereClause.equals("")) 
            {
            } 
            else 
            {
                // A null where clause (no Filter) also reaches this branch, so the DELETE carries
                // no condition and removes every row of the table. Only an empty string from
                // processWhereClause skips both deletes.
                try 
                {
                    deleteStmt = (OraclePreparedStatement)conn.prepareStatement(dbDeleteCommand);
                    // Now bind the parameter value to where clause parameter
                    wfsRequest.getCacheManager().bindInputParams(conn, deleteStmt, bindArray);
                    logger.finest("DB Command :" + dbDeleteCommand);
                    WSProperties.logBindParams(logger, bindArray);
                    deleteStmt.executeUpdate();
                } finally {
                  if ( deleteStmt!=null )
                    deleteStmt.close();
                }
                
                // delete all rows from mdsys.wfs_trg_table_temp$ in one go
                try 
                {
                    // The temporary table is cleared only after the feature delete has run. An
                    // SQLException from either statement is reported as WFS-1013.
                    deleteStmt =  (OraclePreparedStatement)conn.prepareStatement("delete from mdsys.wfs_trg_table_temp$ ");	
                    logger.finest("DB Command : delete from mdsys.wfs_trg_table_temp$ ");
                    deleteStmt.executeUpdate();
                    
                } finally {
                  if ( deleteStmt!=null )
                      deleteStmt.close();
                }	
                    
            }
            // Success is reported even when the processed where clause was empty and nothing was
            // deleted.
            transResp.setStatusSuccess(true);
            transResp.setHandle( transReq.getHandle() ); 

        } 
        catch (SQLException sqle) 
        {
            // Each failure path marks the response failed, uses this delete's handle as the
            // locator and the transaction's handle as the response handle, then throws. The three
            // catches differ only in the error code.
            transResp.setStatusSuccess(false);
            transResp.setErrorLocator(deleteRequest.getHandle());
            transResp.setMessage(sqle.getMessage());
            transResp.setHandle( transReq.getHandle() );
            if( debug )
                sqle.printStackTrace(System.out);
            throwWFSException(wfsRequest, "WFS-1013", sqle);
        } 
        catch( DataException ge )
        {
            transResp.setStatusSuccess(false);
            transResp.setErrorLocator(deleteRequest.getHandle());
            transResp.setMessage(ge.getMessage());
            transResp.setHandle( transReq.getHandle() );
            if( debug )
                ge.printStackTrace(System.out);
            throwWFSException(wfsRequest, "WFS-1014", ge);           
        }
        catch( CacheException ce )
        {
            transResp.setStatusSuccess(false);
            transResp.setErrorLocator(deleteRequest.getHandle());
            transResp.setMessage(ce.getMessage());
            transResp.setHandle( transReq.getHandle() );
            throwWFSException(wfsRequest, "WFS-1018", ce); 
        }

    }

    /**
     * The stored table name is qualified as schema.table and split at the first dot, so "S1.ROADS"
     * gives "S1". A name without a dot makes substring throw.
     */
    static String getSchemaName( String featureTypeName, WFSRequest request )
    {
        String tableName = request.getCacheManager().getFeatureTableName( featureTypeName );
        if( tableName == null )
            return null;
        else
            return tableName.substring( 0, tableName.indexOf( WFSConstants.DOT ));
    }

    /**
     * The part after the first dot, so "S1.ROADS" gives "ROADS". A name without a dot is returned
     * whole, since indexOf gives -1.
     */
    static String getTableName( String featureTypeName, WFSRequest request )
    {
        String tableName = request.getCacheManager().getFeatureTableName( featureTypeName );
        if( tableName == null )
            return null;
        else
            return tableName.substring( tableName.indexOf( WFSConstants.DOT ) + 1 );
    }                  

    public static XMLElement processOutput( WFSResult result, WFSRequest request,
    Connection dbConn )
    throws WFSException
    {
        try
        {
            // request types: 1/2 GetFeature, 3 GetCapabilities, 4 DescribeFeatureType, 5 LockFeature, 6 Transaction
            if( request.getType() == 1 || request.getType() == 2)
            {
                GetFeatureRequest getFeatureRequest = (GetFeatureRequest)request.getRequest();
                GetFeatureResponse response = (GetFeatureResponse)result.getResult();
                XMLDocument document = response.getXMLDocument();
                XMLElement featureCollectionElement = generateFeatureCollecionBeginTag( getFeatureRequest, response, request.getCacheManager(),request );
                                
                // GML2 responses get a gml:boundedBy box, while GML3 ones get an envelope. Members
                // are added before the root is attached to the document.
                if( !response.isGML3() )
                  generateCollectionBBox( featureCollectionElement, response, request, dbConn );
                else
                  generateCollectionEnvelope( featureCollectionElement, response, request, dbConn );
                generateFeatureMemberList( featureCollectionElement, response );
                document.appendChild( featureCollectionElement );
                return featureCollectionElement;
            }
            else if( request.getType() == 3 )
            {
                GetCapabilitiesResponse capaResponse = (GetCapabilitiesResponse)result.getResult();
                capaResponse.getXMLDocument();
                return capaResponse.getRoot();
            }
            else if( request.getType() == 4 )
            {
                DescribeFeatureResponse descriptionResponse =
                       (DescribeFeatureResponse)result.getResult();
                XMLDocument descriptionDoc = descriptionResponse.getXMLDocument();
                XMLElement desciptionRoot = descriptionResponse.getRoot();                                            
                // A document may hold only one document element, so the root is attached only if
                // none is present yet.
                if( descriptionDoc.getDocumentElement() == null )
                    descriptionDoc.appendChild( desciptionRoot );    
                return desciptionRoot;
            }
            else if( request.getType() == 5 )
            {
                LockFeatureRequest lockFeatureReq =
                       (LockFeatureRequest)request.getRequest();
                LockFeatureResponse lockFeatureResp =
                       (LockFeatureResponse)result.getResult();
                XMLDocument lockFeatureRespDoc = lockFeatureResp.getXMLDocument();
                XMLElement root = generateLockFeatureResponse( lockFeatureReq, lockFeatureResp );
                lockFeatureRespDoc.appendChild( root );
                return root;
            }
            else if( request.getType() == 6 )
            {
                TransactionRequest transReq =
                       (TransactionRequest)request.getRequest();
                TransactionResponse transResp =
                       (TransactionResponse)result.getResult();
                XMLDocument transRespDoc = transResp.getXMLDocument();
                XMLElement transRespRoot = generateTransactionRoot( transReq, transResp );
                transRespDoc.appendChild( transRespRoot );
            
                // On success the per-operation results come first, then TransactionResult with
                // Status SUCCESS. On failure the status is FAILED, followed by optional Locator
                // and Message elements.
                if( transResp.getStatusSuccess() )
                {
                    ArrayList opResultList = transResp.getOpResultList();
                    if( opResultList != null )
                        for( int i=0;i<opResultList.size();i++ )
                            transRespRoot.appendChild( (XMLElement)opResultList.get( i ));

                    XMLElement transactionResult = (XMLElement)transRespDoc.createElementNS( CacheConstants.WFS_URL, "wfs:TransactionResult" );
                    if( transResp.getHandle() != null )
                        transactionResult.setAttribute( "handle", transResp.getHandle() );
                    transRespRoot.appendChild( transactionResult );

                    XMLElement status = (XMLElement)transRespDoc.createElementNS( CacheConstants.WFS_URL, "wfs:Status" );
                    status.appendChild( (XMLElement)transRespDoc.createElementNS( CacheConstants.WFS_URL, "wfs:SUCCESS" ));
                    transactionResult.appendChild( status );
                }
                else
                {
                    XMLElement transactionResult = (XMLElement)transRespDoc.createElementNS( CacheConstants.WFS_URL, "wfs:TransactionResult" );
                    if( transResp.getHandle() != null )
                        transactionResult.setAttribute( "handle", transResp.getHandle() );
                    transRespRoot.appendChild( transactionResult );

                    XMLElement status = (XMLElement)transRespDoc.createElementNS( CacheConstants.WFS_URL, "wfs:Status" );
                    status.appendChild( (XMLElement)transRespDoc.createElementNS( CacheConstants.WFS_URL, "wfs:FAILED" ));
                    transactionResult.appendChild( status );

                    if( transResp.getErrorLocator() != null )
                    {
                        XMLElement locator = (XMLElement)transRespDoc.createElementNS( CacheConstants.WFS_URL, "wfs:Locator" );
                        locator.appendChild( transRespDoc.createTextNode( transResp.getErrorLocator() ));
                        transactionResult.appendChild( locator );
                    }

                    if( transResp.getMessage() != null )
                    {
                        XMLElement msg = (XMLElement)transRespDoc.createElementNS( CacheConstants.WFS_URL, "wfs:Message" );
                        msg.appendChild( transRespDoc.createTextNode( transResp.getMessage() ));
                        transactionResult.appendChild( msg );
                    }                    
                }
                return transRespRoot;
            }
            else 
                return null;
        }
        catch( java.lang.RuntimeException ge )
        {
            throwWFSException(request,  "WFS-1039", ge);
        }
        catch( WFSException wfse )
        {
            throw wfse;
        }
        catch( Exception e )
        {
            throwWFSException(request,  "WFS-1040", e);
        }
        // This is reached only if throwWFSException returns normally.
        return null;
    }

    static XMLElement generateLockFeatureResponse(LockFeatureRequest lockFeatureReq, LockFeatureResponse lockFeatureResp)
    {        
        XMLDocument lockFeatureRespDoc = lockFeatureResp.getXMLDocument();
        XMLElement root = (XMLElement)lockFeatureRespDoc.createElementNS( CacheConstants.WFS_URL, "wfs:WFS_LockFeatureResponse" );
        
        ArrayList nsList = lockFeatureReq.getNSList();
        boolean hasWFS = false;
        boolean hasGML = false;
        boolean hasOGC = false;
        for( int i=0;i<nsList.size();i++ )
        {
            // Each namespace entry is a two-element array of attribute name and value.
            String[] item = (String[])nsList.get( i );
            print( "item[0]: " + item[0] );
            print( "item[1]: " + item[1] );
            if( !item[0].equals( WFSConstants.SCHEMALOCATION ) && !item[0].equals( "xmlns" ))
            {
                if( item[1].equals( CacheConstants.WFS_URL ))
                    hasWFS = true;

                if( item[1].equals( CacheConstants.GML_URL ))
                    hasGML = true;

                if( item[1].equals( CacheConstants.OGC_URL ))
                    hasOGC = true;
            }
            else if( item[0].equals( WFSConstants.SCHEMALOCATION ))
            {
                root.setAttributeNS( "http://www.w3.org/2001/XMLSchema-instance", CacheConstants.XSI + item[0], item[1] );
            }
        }
        
        // The order is fixed: LockId first, then the locked and unlocked feature lists when
        // present.
        XMLElement lockId = (XMLElement)lockFeatureRespDoc.createElementNS( CacheConstants.WFS_URL, "wfs:LockId" );
        lockId.appendChild( lockFeatureRespDoc.createTextNode( lockFeatureResp.getLockId() ) );
        root.appendChild( lockId );
        
        if( lockFeatureResp.getFeatureLocked() != null )
            root.appendChild(lockFeatureResp.getFeatureLocked());
            
        if( lockFeatureResp.getFeatureNotLocked() != null )
            root.appendChild(lockFeatureResp.getFeatureNotLocked());            
        
        return root;
    }
                
    static XMLElement generateFeatureCollecionBeginTag(
                      GetFeatureRequest featureRequest,
                      GetFeatureResponse featureResponse,
                      CacheManager cacheManager,
                      WFSRequest wfsRequest
                      )
    {
      XMLDocument featDoc = featureResponse.getXMLDocument();
      XMLElement root;
      // In case: no NS, no FN was plug in..
      if( featureResponse.getFeatureCollectionNS() == null && 
          featureResponse.getFeatureCollectionName() == null )
          root = (XMLElement)featDoc.createElementNS( CacheConstants.WFS_URL, "wfs:FeatureCollection" );
      else
      {
        // The collection element uses the alias mapped to its namespace, falling back to the fixed
        // prefix fcNS.
        String prefix = getFMAliasName( wfsRequest, featureResponse.getFeatureCollectionNS() );
        if( prefix == null )
          prefix = "fcNS";
        root = (XMLElement)featDoc.createElementNS( featureResponse.getFeatureCollectionNS(),
                                                    prefix + ":" + featureResponse.getFeatureCollectionName() );
      }
      ArrayList nsList = featureRequest.getNSList();
      boolean hasWFS = false;
      boolean hasGML = false;
      boolean hasOGC = false;
      boolean hasSchemaLocation = false;
      // The lock id is written only when the GetFeature request asked for a lock.
      if( featureRequest.getLockOption() )
          root.setAttribute( "lockId", featureResponse.getLockId() );
      for( int i=0;i<nsList.size();i++ )
      {
        String[] item = (String[])nsList.get( i );
        print( "item[0]: " + item[0] );
        print( "item[1]: " + item[1] );
        if( !item[0].equals( WFSConstants.SCHEMALOCATION ) && !item[0].equals( "xmlns" ))
        {
            if( item[1].equals( CacheConstants.WFS_URL ))
              hasWFS = true;

            if( item[1].equals( CacheConstants.GML_URL ))
              hasGML = true;

            if( item[1].equals( CacheConstants.OGC_URL ))
              hasOGC = true;
        }
        // a schemaLocation sent by the client is rebuilt with the describe URLs of the queried feature types
        else if( item[0].equals( WFSConstants.SCHEMALOCATION ))
        {
            ArrayList queryList = featureRequest.getQueries();
            String nsAliasName;
            String nsAttribute = "";
            //get NS for each Query, Query may have multiple FeatureTypes
            for( int j=0;j<queryList.size();j++ )
            {
              ArrayList fL = ((Query)queryList.get( j )).getTypeNames();
              for( int k=0;k<fL.size();k++ )
              {
                String fn = (String)fL.get( k );
                nsAliasName = CacheManager.getNsUrlSegment( fn );
                Hashtable ft = (Hashtable)cacheManager.getFeatureTypeTable().get( fn );
                if( ft != null )
                {
                  Integer ftId = (Integer)ft.get( CacheConstants.FEATURETYPEID );
                  // Each pair is "nsSegment describeURL " with a trailing space. For type id 7 and
                  // base URI B it gives "seg B?featureTypeId=7 ", and the client's value is
                  // appended after it.
                  String describeURL = wfsRequest.getGetBaseURI() + "?featureTypeId=" + ftId.intValue();          
                  if( describeURL != null ) // should never be null
                    nsAttribute = nsAliasName + " " + describeURL + " ";
                  
                }
              }                
            }
            nsAttribute += item[1];
            root.setAttributeNS( "http://www.w3.org/2001/XMLSchema-instance", CacheConstants.XSI + item[0], nsAttribute );
            hasSchemaLocation = true;
        }
        else if( item[0].equals( "xmlns" ))
        {
            root.setAttribute( "xmlns", item[1] );
        }
      }
      
      // When the client sent no schemaLocation, one is still written from the queried types. It is
      // an empty string if none of them is in the feature type table.
      if( !hasSchemaLocation )
      {
            ArrayList queryList = featureRequest.getQueries();
            String nsAliasName;
            String nsAttribute = "";
            //get NS for each Query, Query may have multiple FeatureTypes
            for( int j=0;j<queryList.size();j++ )
            {
              ArrayList fL = ((Query)queryList.get( j )).getTypeNames();
              for( int k=0;k<fL.size();k++ )
              {
                String fn = (String)fL.get( k );
                nsAliasName = CacheManager.getNsUrlSegment( fn );
                Hashtable ft = (Hashtable)cacheManager.getFeatureTypeTable().get( fn );
                if( ft != null )
                {
                  Integer ftId = (Integer)ft.get( CacheConstants.FEATURETYPEID );
                  String describeURL = wfsRequest.getGetBaseURI() + "?featureTypeId=" + ftId.intValue();          
                  if( describeURL != null ) // should never be null
                    nsAttribute = nsAliasName + " " + describeURL + " ";
                  
                }
              }                
            }
            root.setAttributeNS( "http://www.w3.org/2001/XMLSchema-instance", CacheConstants.XSI + WFSConstants.SCHEMALOCATION, nsAttribute );
      }      

      return root;
    }   

    static String getSRName(String ns, String srid, WFSRequest request, Connection dbConn )
    throws WFSException, SQLException
    {
        // A non-numeric srid throws NumberFormatException before any query runs.
        int iSrid = (new Integer(srid)).intValue();
        String stmtText = 
            " select SrsName " +
            "  from MDSYS.SrsNameSpace_Table " +
            " where  SrsNameSpace = ? and sdo_srid = ? ";
        PreparedStatement srsNamespaceStmt = null;
        ResultSet srsNamespaceRS = null;
     
        try
        {
          srsNamespaceStmt = dbConn.prepareStatement( stmtText );
          srsNamespaceStmt.setString( 1, ns );
          srsNamespaceStmt.setInt( 2, iSrid );
          logger.finest("DB Command :" + stmtText );
          logger.finest("Parameter 1: " + ns );
          logger.finest("Parameter 2: " + iSrid );
          srsNamespaceRS = srsNamespaceStmt.executeQuery();
          // No matching namespace and SRID pair is reported as WFS-1034. Only the first row's
          // SrsName is returned.
          if( !srsNamespaceRS.next() )
          {
            srsNamespaceRS.close();
            srsNamespaceStmt.close();
            throwWFSException( request, "WFS-1034", null);
          }
          return srsNamespaceRS.getString( "SrsName" );
        }
        finally
        {
            if( srsNamespaceRS != null )
                srsNamespaceRS.close();
            if( srsNamespaceStmt != null )
                srsNamespaceStmt.close();
        }
    }     

    static void generateCollectionBBox( XMLElement gmlfc, GetFeatureResponse response, WFSRequest request, Connection dbConn )
    throws WFSException
    { 
      
       double coord[] = response.getBBox();
       String srsName = response.getSRID();
       String srsNS = response.getSRSNS();
       String srsPrefix = null;
       XMLElement body;
       XMLElement env;
       int offset;
       Text text;
       try
       {
         // With no colon, indexOf returns -1 and substring throws, so srsPrefix stays null.
         // "SDO:8307" yields prefix "SDO" and is written unchanged.
         offset = srsName.indexOf( ":" );
         srsPrefix = srsName.substring(0, offset );
      
       }
       catch( Exception exp )
       { /* ignore, srsName is just number */ }
      
       XMLDocument document = response.getXMLDocument();
       body = (XMLElement)document.createElementNS( CacheConstants.GML_URL, "gml:boundedBy" );
      
      // a valid bbox
      if( response.hasUpdatedBBox() )
      {
            String srName;
            XMLElement box = (XMLElement)document.createElementNS( CacheConstants.GML_URL, "gml:Box" );
            if (srsPrefix != null &&
               (srsPrefix.equalsIgnoreCase("SDO")||
                srsPrefix.equalsIgnoreCase("EPSG") ))
            {
              box.setAttribute( "srsName", srsName );
            }
            else
            {
                 try
               {
                 if (srsNS == null)
                 {
                // srsName must be numeric here. A name with a prefix other than SDO or EPSG throws
                // NumberFormatException, which processOutput turns into WFS-1039. Legacy SRID 7
                // gives "SDO:7", SRID 0 gives plain "SDO:", and a non-legacy 4326 gives
                // "EPSG:4326".
                if (isLegacy( (new Integer(srsName)).intValue(),dbConn ))
                {
                  if (srsName.equals("0"))
                  box.setAttribute( "srsName", "SDO:");
                  else
                box.setAttribute( "srsName", "SDO:"+srsName);
                }
                else
                box.setAttribute( "srsName", "EPSG:"+srsName);
                 }
                 else
                 {
                   // With a namespace the name is looked up in the database and written under the
                   // fixed prefix srsNSAlias, which is declared on the box itself.
                   srName =
                    getSRName( srsNS, srsName, request, dbConn );
                    box.setAttribute( "srsName", "srsNSAlias:"+srName );
                    box.setAttributeNS( "http://www.w3.org/2000/xmlns/",CacheConstants.XMLNS + "srsNSAlias", srsNS );
               }

               }
               catch(  WFSException wfse )
               {
                 throw wfse;
               }
               catch( SQLException sqle )
               {
            throwWFSException( request, "WFS-1034", sqle );
               }
            }
             
            // body is attached to the collection before the box is filled, which is fine because
            // the DOM is live.
            gmlfc.appendChild( body );
            body.appendChild( box);
            XMLElement coordElement = (XMLElement)document.createElementNS( CacheConstants.GML_URL, "gml:coordinates" );
            box.appendChild( coordElement );
            
            Text coordText = null;
           
            // coord holds all minimums, then all maximums. In 2D {0,1,10,11} gives "0.0,1.0
            // 10.0,11.0", with commas inside a corner and a space between corners.
            if( response.getDimensions() == 1 )
              coordText = document.createTextNode( coord[0]+" "+coord[1] );
            else if( response.getDimensions() == 2 )
                    coordText = document.createTextNode( coord[0]+","+coord[1]+" "+
                    coord[2]+","+coord[3] );
                  // 3 dim
            else if( response.getDimensions() == 3 )
                coordText = document.createTextNode( coord[0]+","+coord[1]+","+coord[2]+" "+
                coord[3]+","+coord[4]+","+coord[5] );

            coordElement.appendChild( coordText );
         }
          // applied null
         else
         {
            // With no updated bounding box, boundedBy holds a gml:null with WFSConstants.UNKNOWN.
            env = (XMLElement)document.createElementNS( CacheConstants.GML_URL, "gml:null" );
            text = document.createTextNode( WFSConstants.UNKNOWN );
            env.appendChild( text );
            body.appendChild( env );
            gmlfc.appendChild( body );
         }
    }
}
