package oracle.spatial.wfs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Hashtable;
import oracle.jdbc.OracleConnection;
import oracle.jdbc.OraclePreparedStatement;
import oracle.jdbc.driver.OracleDriver;
import oracle.spatial.ws.CacheLoader;
import oracle.spatial.ws.Logger;
import oracle.spatial.ws.WSProperties;
import oracle.spatial.ws.cache.CacheConstants;
import oracle.spatial.ws.cache.CacheItem;
import oracle.spatial.ws.cache.CacheManager;
import oracle.sql.ARRAY;
import oracle.sql.CHAR;
import oracle.sql.Datum;
import oracle.sql.NUMBER;
import oracle.xml.parser.schema.XMLSchema;
import oracle.xml.parser.schema.XSDBuilder;
import oracle.xml.parser.v2.DOMParser;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;
import oracle.xml.parser.v2.XMLParseException;
import oracle.xml.parser.v2.XSLException;
import org.xml.sax.SAXException;

public class WFSProcessor {
  static Logger logger = Logger.getLogger("oracle.spatial.wfs.WFSProcessor");
  static boolean debug=false;
  static boolean debugOutput=true;
  static Hashtable exceptionMessageBundle = new Hashtable();

  // Returns the id of the XML column info row whose object path matches the one encoded in the type name
  static String getSrcXMLDocInfo(Connection con, int l_featureTypeId, String xmltypename, CacheManager cache) throws SQLException
    {
      CacheManager.getNsUrlSegment( xmltypename);
      String l_xmlTypeName = cache.getNameSegment( xmltypename);
      print("featureTypeId : " + l_featureTypeId);
      print("xmlTypeName: " + l_xmlTypeName);
      String l_colName = getColumnName( l_xmlTypeName);
      print("colName : " + l_colName);
      // Null when the name carries no path after the column.
      ArrayList l_arraylist = getObjPathInfo (l_xmlTypeName );

      ArrayList binds  = new ArrayList();
      CacheItem binditem = new CacheItem();
      binditem.setType (Types.NUMERIC  );
      binditem.setContent ( new NUMBER(""+l_featureTypeId)) ;
      binds.add( binditem);
      binditem = new CacheItem();
      binditem.setType (Types.VARCHAR );
      binditem.setContent (l_colName) ;
      binds.add( binditem);

    OraclePreparedStatement s = null;
    ResultSet  r =null;
    String l_id ="";
       try{
      String sql ="";
      sql = " select id, OBJPATHINFO "+ " from MDSYS.WFS_FeatureTypeXMLCOLINFO$" + " where featureTypeId = ? and columnName = ? ";
      s= (OraclePreparedStatement)con.prepareStatement( sql );
      cache.bindInputParams(con ,s, binds);
      logger.finest( "DB Command : select id,  OBJPATHINFO from MDSYS.WFS_FeatureTypeXMLCOLINFO$ where featureTypeId = ? and columnName = ? " );
      WSProperties.logBindParams ( logger, binds);
      r=s.executeQuery();
      // Rows are checked in order and the first whose stored path list equals the one parsed from
      // the name wins. If no row matches, the empty string is returned.
      while( r.next() ) {
        // l_id is always "" here because a mismatch resets it, so the concatenation yields just
        // this row's id.
        l_id +=  r.getInt(1);
        // A null OBJPATHINFO column is compared as an empty list, not as null.
        ArrayList l_objPathInfo = new ArrayList();
        if ( r.getObject(2) != null ) {
          Object l_obj = r.getObject(2);
          ARRAY  array = (ARRAY)  l_obj;
          array.getDescriptor();
          Datum[] l_data = array.getOracleArray();
          print("array size: " + l_data.length);

          for ( int i = 0 ; i < l_data.length ; i++ )
          {
            l_objPathInfo.add( ((CHAR)l_data[i] ).getString() );

            print("------" + "l_objPathInfo: "+ ((CHAR)l_data[i] ).getString());
          }
        }
          if ( arrEqual ( l_objPathInfo , l_arraylist ) )
            return l_id;
          else
            l_id = "";
       }
      } finally {
          if ( r != null)
              r.close();
          if (s != null)
              s.close();
      }
      return l_id;
    }


  /**
   * Takes the text between the third character and the first underscore, so "abc7_COL_A_Bwxyz"
   * gives 7. With no underscore there, substring throws StringIndexOutOfBoundsException; a
   * non-numeric id throws NumberFormatException.
   */
  static int getFeatureTypeId( String xmltype  )
  {
      String l_temp=(xmltype.substring( 3  )) ;
      String l_fid = l_temp .substring( 0 , l_temp.indexOf("_")  );
      return new Integer (l_fid).intValue ();
  }

  /**
   * Skips three characters and the feature type id, then takes the text up to the next underscore.
   * With no further underscore the last four characters are cut instead, so "abc7_COL_A_Bwxyz" and
   * "abc7_COLwxyz" both give "COL".
   */
  static String getColumnName ( String xmltype ){
      String l_colAndObjPathInfo = xmltype.substring( 3  );
      l_colAndObjPathInfo = l_colAndObjPathInfo.substring( l_colAndObjPathInfo .indexOf("_")+1  );
      String l_colName ;
      if ( l_colAndObjPathInfo .indexOf("_") > -1 )
          l_colName = l_colAndObjPathInfo .substring ( 0, l_colAndObjPathInfo .indexOf("_"));

      else
          l_colName = l_colAndObjPathInfo .substring ( 0, l_colAndObjPathInfo .length()-4 );
      return l_colName ;
  }

  /**
   * Splits the name the same way as getColumnName but keeps the parts after the column. For
   * "abc7_COL_A_Bwxyz" the first three and last four characters are dropped, leaving "7_COL_A_B",
   * and the result is ["A", "B"]. For "abc7_COLwxyz" there is no part after the column, and null
   * is returned, not an empty list.
   */
  static ArrayList getObjPathInfo (String xmltype) {
     String l_temp = xmltype.substring( 3  );
      l_temp = l_temp.substring( 0, l_temp.length() -4 );
      String l_colName = "" ;
      String l_objPathInfo = "";
      l_objPathInfo = ( l_temp.substring( (l_temp.indexOf("_") + 1 )));
       if ( l_objPathInfo.indexOf("_") > -1 ) {
        ArrayList l_pathInfo = new ArrayList (  );
        l_objPathInfo = ( l_objPathInfo.substring( (l_objPathInfo.indexOf("_") + 1 ) )) ;
        while( l_objPathInfo.indexOf("_") > -1 ){
           String l_temp1 = l_objPathInfo.substring( 0, l_objPathInfo.indexOf("_")  );
           l_objPathInfo =  ( l_objPathInfo.substring( l_objPathInfo.indexOf("_") + 1)) ;
           l_pathInfo.add( l_temp1);
        }
        l_pathInfo.add( l_objPathInfo);
        return l_pathInfo;
       }
      return null;
  }

  /**
   * Builds one placeholder per bind, so the caller must bind exactly binds.size() values in the
   * same order. With three binds the text is " and objPathInfo = MDSYS.StringList( ?  , ?  , ?  )
   * ". Null or empty binds give "", so no path condition is added.
   */
  static String getObjPathExpr(ArrayList binds) {
    if (binds == null || binds.size() == 0 )
      return "";
    StringBuffer sql = new StringBuffer (" and objPathInfo = MDSYS.StringList(");
    boolean isFirst = true;
     // isFirst is cleared in the loop update, so every placeholder after the first is preceded by
     // a comma.
     for( int i =0;i<binds.size();i++ , isFirst = false){
        if (isFirst  ){
            sql.append(" ? ");
        } else {
            sql .append(" ,");
            sql.append(" ? ");
        }
    }
    sql.append(" ) ");
    return sql.toString();
  }

    /**
     * Only the first complex-tag entry is consulted, and only an exact "Y" counts as an array
     * type.
     */
    static boolean isCollectionType( String fullName, WFSRequest request){
       ArrayList indexedTags = request.getCacheManager().getFeatureTypeComplexTags( fullName );
        if( indexedTags != null && indexedTags.size() >0 ){
             String  isArrayType = (String) ( (Hashtable) indexedTags.get(0) ).get( CacheConstants.ISARRAYTYPE );
            if ( isArrayType != null && isArrayType.equals("Y") )
                return true;
        }
      return false;
  }

      /**
       * Returns the raw flag of the first complex-tag entry, or null when the type has no complex
       * tags.
       */
      static String isArrayType (String xmlTypeNs, String xmlTypeName, WFSRequest request){
      String fullName = xmlTypeNs  + CacheConstants.NS_SEP + xmlTypeName;
      ArrayList indexedTags = request.getCacheManager().getFeatureTypeComplexTags( fullName );
        if( indexedTags !=null && indexedTags.size() >0 ){
            String  isArrayType = (String) ( (Hashtable) indexedTags.get(0) ).get( CacheConstants.ISARRAYTYPE );
            return isArrayType;
        }
      return null;
  }

  /**
   * True only when the namespace segment equals the GML URL exactly; an unresolved segment gives
   * false.
   */
  static boolean isNSGML (String nsAttrValue, ArrayList propertyName,  WFSRequest request ) {
        String l_namespace = request.getCacheManager().getNsUrlSegment( nsAttrValue  );
        if(  l_namespace == null )
            return false;
        if ( l_namespace.equals(CacheConstants.GML_URL) )
            return true;
        return false;
    }

  /**
   * Zero and negative counts mean no restriction.
   */
  static boolean computeIsSizeRestrictionNeeded( int maxDimCount ) {
      if( maxDimCount > 0 )
          return true;
      else return false;
  }

   /**
    * Any non-null userId gives true.
    */
   static boolean isUserDefinedType( String userId, String packageName) {
        if ( userId ==null)
            return false;
        return true;
    }

    /**
     * A package name counts as user defined when it contains a dot; null gives false.
     */
    static boolean isUserDefinedType( String packageName) {
        if ( packageName ==null)
            return false;
        if ( packageName.indexOf( WFSConstants.DOT) > -1 )
            return true;
        return false;
    }


    /**
     * Command-line driver: argv[0] is the schema location and argv[1] the request, each as a URL
     * or file path as handled by createURL.
     */
    public static void main(String[] argv)throws Exception{
        try{
            DriverManager.registerDriver(new OracleDriver());
            OracleConnection con = (OracleConnection) DriverManager.getConnection(
                                   "jdbc:oracle:thin:@db.example:11010:rc5",
                                   "demo_admin","<admin-password>");
            OracleConnection userconnection = (OracleConnection) DriverManager.getConnection(
                                   "jdbc:oracle:thin:@db.example:11010:rc5",
                                   "demo_user",
                                   "<user-password>");
            WSProperties.setPath("./wsconfig.xml");
            WSProperties.setLogProperties();
            String l_cacheId = WSProperties.getProperty("WFS_CACHE_ID");
            WSProperties.getProperty("WFS_ADMIN_CONN_NAME");
            DriverManager.registerDriver(new OracleDriver());
            CacheManager cache = CacheLoader.getCache(l_cacheId);
            // The cache is loaded only when no cache with this id exists yet.
            if(cache == null) {
              CacheLoader.load(l_cacheId , con, false);
              cache = CacheLoader.getCache(l_cacheId);
            }
            cache.printTable();


            XSDBuilder builder = new XSDBuilder();
            XMLSchema schema1 = builder.build(createURL(argv[0]));
            DOMParser parser = new DOMParser();
            URL url=createURL(argv[1]);                       //argv[1] = request
            parser.setXMLSchema (  schema1 );
            parser.setValidationMode(0);
            parser.setPreserveWhitespace (true);
            if (debug){
            parser.setErrorStream(System.out);}
            parser.parse(url);
            XMLElement request = (XMLElement)parser.getDocument().getDocumentElement();
            print("Parsing Done.");
            XMLElement response = processWFSRequest(request, userconnection, con, cache, "http://wfs.example:8888", "/wfsservlet", "/SpatialWS051103-context-root/SpatialWS051103SoapHttpPort");
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ( (XMLDocument) response.getOwnerDocument()).print(out) ;
            out.close() ;
            if(debugOutput) {
              System.out.println(out.toString ());
            }
        }catch(XMLParseException parseException)
        {
            print("Parser Exception: ");
            if(debug){
            parseException.printStackTrace(System.out);}
        }
        catch(Exception e){
            print("NonParserException: ");
            if(debug){
            e.printStackTrace(System.out);}
        }

    }


    public static void loadCache(Connection con, CacheManager cacheManager) throws SQLException, XSLException, IOException{
    print("Inside LoadCache");
    }

    /**
     * Fills the code-to-message table once; later calls find it non-empty and do nothing. Holding
     * the lock across the size check and the puts means only one caller fills it.
     */
    public static void loadExceptionMessageBundle()
    {
        synchronized(exceptionMessageBundle)
        {
            if (exceptionMessageBundle.size()==0)
            {
                exceptionMessageBundle.put("WFS-1001","XML Parser Exception");
                exceptionMessageBundle.put("WFS-1002","SQL Exception during db processing");
                exceptionMessageBundle.put("WFS-1003","IO Exception");
                exceptionMessageBundle.put("WFS-1004","SDO Data Exception");
                exceptionMessageBundle.put("WFS-1005","SAX Exception");
                exceptionMessageBundle.put("WFS-1006","XSL Exception during processing input");
                exceptionMessageBundle.put("WFS-1007","Invalid propertyName in the filter condition");
                exceptionMessageBundle.put("WFS-1008","Invalid spatial operator name");
                exceptionMessageBundle.put("WFS-1009","Invalid Insert parameter");
                exceptionMessageBundle.put("WFS-1010","Internal Error: Tag Metadata not found");
                exceptionMessageBundle.put("WFS-1011","Internal Error: Number format error");
                exceptionMessageBundle.put("WFS-1012","Internal Error: While Instantiating JGeometry from XML Node");
                exceptionMessageBundle.put("WFS-1013","Internal Error: SQLException during db update/delete");
                exceptionMessageBundle.put("WFS-1014","Internal Error: SDO Data Exception  during db update/delete");
                exceptionMessageBundle.put("WFS-1015","Internal Error: SQL Exception  during synchronizing cache");
                exceptionMessageBundle.put("WFS-1016","Internal Error: During WFS Response Generation");
                exceptionMessageBundle.put("WFS-1017","WFS Version not supported: version attribute should be 1.0.0");
                exceptionMessageBundle.put("WFS-1018","Exception in CacheManager");
                exceptionMessageBundle.put("WFS-1019","Unsupported outputFormat");
                exceptionMessageBundle.put("WFS-1020","SQL Exception during processing input");
                exceptionMessageBundle.put("WFS-1021","Unknown Feature Type");
                exceptionMessageBundle.put("WFS-1022","Error while updating XML Content");
                exceptionMessageBundle.put("WFS-1023","Document based feature type instances needs to have a fid");
                exceptionMessageBundle.put("WFS-1024","Exception occured while processing Date field");
                exceptionMessageBundle.put("WFS-1025","Unsupported type in primary key");
                exceptionMessageBundle.put("WFS-1026","Date processing exception while processing primary key");
                exceptionMessageBundle.put("WFS-1027","Requested Feature instances cannot be locked");
                exceptionMessageBundle.put("WFS-1028","Exception occured during locking feature instances");
                exceptionMessageBundle.put("WFS-1029","All requested feature instances cannot be locked");
                exceptionMessageBundle.put("WFS-1030","SQL Exception during db processing");
                exceptionMessageBundle.put("WFS-1031","Client goes not have necessary privileges to execute this request");
                exceptionMessageBundle.put("WFS-1032","XSL Exception during processing database information");
                exceptionMessageBundle.put("WFS-1033","Exception during processing gml node");
                exceptionMessageBundle.put("WFS-1034","Exception during extracting srsName");
                exceptionMessageBundle.put("WFS-1035","Runtime Exception during parsing input");
                exceptionMessageBundle.put("WFS-1036","Exception during parsing input");
                exceptionMessageBundle.put("WFS-1037","Runtime Exception during processing DB content");
                exceptionMessageBundle.put("WFS-1038","Exception during processing DB content");
                exceptionMessageBundle.put("WFS-1039","Runtime Exception during generating output");
                exceptionMessageBundle.put("WFS-1040","Exception during generating output");
                exceptionMessageBundle.put("WFS-1041","Exception No featureType declared in this WFS Server");
                exceptionMessageBundle.put("WFS-1042",	"Exception during processing request");
                exceptionMessageBundle.put("WFS-1043",  "Need to drop existing xmltable index on feature type before changing index metadata information");
                exceptionMessageBundle.put("WFS-1044",  "Invalid Path provided");
                exceptionMessageBundle.put("WFS-1045",  "Invalid FeatureType metadata provided");
                exceptionMessageBundle.put("WFS-1046",  "Cannot Query GML2 and GML3 type instances together.");
                exceptionMessageBundle.put("WFS-1047",  "Primary spatial column objects cannot have different number of dimensions.");
                exceptionMessageBundle.put("WFS-1048",  "Exception during processing insert statement.");
            }
        }
    }
    /**
     * Maps a code such as "WFS-1031" to its message text. Gives null for a null or unknown code,
     * and for every code before loadExceptionMessageBundle has run.
     */
    public static String getExceptionCode(String code)
    {
        if (code==null)
            return null;
        return (String)exceptionMessageBundle.get(code);
    }
    /**
     * Each setting is read from the properties only while it still holds its initial value: "" for
     * the directories, 10 for the query timeout, 4 for the lock expiry. This runs on every
     * request, and the lock keeps concurrent first requests from interleaving these checks.
     */
    private static synchronized void setConstants(){
        // XSD_DIR is set first because the GML3 and exception schema directories fall back to it
        // when their own property is empty.
        if(WFSConstants.XSD_DIR.equals("")) {
            WFSConstants.XSD_DIR = WSProperties.getProperty("WFS_XSD_DIR");
        }
        if(WFSConstants.GML3_DIR.equals("")) {
            WFSConstants.GML3_DIR = WSProperties.getProperty("GML3_XSD_DIR");
        }
        if (WFSConstants.GML3_DIR.equals("")) WFSConstants.GML3_DIR = WFSConstants.XSD_DIR;
        if(WFSConstants.WFS_EX_XSD_DIR.equals("")) {
            WFSConstants.WFS_EX_XSD_DIR = WSProperties.getProperty("WFS_EX_XSD_DIR");
        }
        if (WFSConstants.WFS_EX_XSD_DIR.equals("")) WFSConstants.WFS_EX_XSD_DIR = WFSConstants.XSD_DIR;
        // If the configured timeout is itself 10, the property is read again on every call. A
        // value that is not an integer throws NumberFormatException, which processWFSRequest does
        // not catch.
        if (WFSConstants.QUERYTIMEOUT == 10)
            WFSConstants.QUERYTIMEOUT = new Integer(WSProperties.getProperty("QUERY_TIMEOUT")).intValue();
        if (WFSConstants.LOCKEXPIRY == 4)
            WFSConstants.LOCKEXPIRY =  new Integer(WSProperties.getProperty("LOCKEXPIRY")).intValue();
    }


    /**
     * Runs one request through input parsing, the privilege check, database work and output. A
     * WFSException at any stage becomes an ogc:ServiceExceptionReport returned in place of the
     * response; any other exception propagates to the caller.
     */
    public static XMLElement processWFSRequest(XMLElement input, Connection userconn, Connection con, CacheManager cache, String baseURI, String servlet, String webservice) {
      try {
        // Both run before any step that can throw a WFSException, because the exception report's
        // schema location uses WFS_EX_XSD_DIR.
        setConstants();
        loadExceptionMessageBundle();
        logger.debug("Input Request: "+convertXMLToString((XMLDocument)input.getOwnerDocument()));
        logger.debug("Before processInput");
        WFSRequest request = new WFSRequest();
        WFSResult result = new WFSResult();
        result.setResult(null);
        if (baseURI != null) {
          request.setGetBaseURI(baseURI+servlet);
          request.setPostBaseURI(baseURI+webservice);
        }
      processInput(input, cache, userconn, request, result);
      logger.debug("After processInput");
      // The privilege check needs the request filled by processInput and runs before processDB, so
      // a refused request does no database work.
      if (!doesHaveNecessaryPrivilege(request, userconn)) {
        throwWFSException(request, "WFS-1031", null);
      }
      print("Before processDB");
      logger.debug("Before processDB");
      processDB(request, userconn, result);
      print("Done processDB");
      logger.debug("Done processDB");
      logger.debug("Before processOutput");
      XMLElement res = processOutput(result, request, userconn);
      ((XMLDocument)res.getOwnerDocument()).setEncoding("UTF-8");
      print("Done processOutput");
      logger.debug("Done processOutput");
      logger.debug("Output Response: "+convertXMLToString((XMLDocument)res.getOwnerDocument()));
      return res;
    } catch (WFSException e) {
      if(debug) {
        e.printStackTrace(System.out);
      }
      logger.fatal(e);
      XMLElement root = null;
      XMLDocument doc = new XMLDocument();
      root = (XMLElement)doc.createElementNS(CacheConstants.OGC_URL, "ogc:ServiceExceptionReport");
      ((XMLDocument)root.getOwnerDocument()).setEncoding("UTF-8");
      root.setAttribute("version", "1.2.0");
      root.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:xsi", CacheConstants.XSI_URL);
      root.setAttribute("xsi:schemaLocation", "http://www.opengis.net/ogc "+WFSConstants.WFS_EX_XSD_DIR+"OGC-exception.xsd");
      doc.appendChild(root);
      XMLElement exceptionElement = (XMLElement)doc.createElementNS(CacheConstants.OGC_URL, "ogc:ServiceException");
      root.appendChild(exceptionElement);
      // The code and locator attributes are left out when absent; an empty locator counts as
      // absent.
      if (e.getCode() != null) {
        exceptionElement.setAttribute("code", e.getCode());
      }
      if (e.getLocator() != null && !e.getLocator().equals("")) {
        exceptionElement.setAttribute("locator", e.getLocator());
      }
      exceptionElement.appendChild(doc.createTextNode(e.toString()));
      return root;
    }
  }

    static URL createURL(String arg ) {
        URL url = null;
        try{
           url =new URL(arg);
        }
        catch(MalformedURLException e){
            File file = new File(arg);
            try{
                String filePath = file.getAbsolutePath();
                String fSep = System.getProperty("file.separator");
                if (fSep.length()==1) {
                    char sep = fSep.charAt(0);
                    if (sep != '/') {
                        filePath = filePath.replace(sep, '/');
                    }
                    if (filePath.charAt(0) != '/') {
                        filePath = '/' + filePath;
                    }
                }
                filePath = "file://" + filePath;
                url = new URL(filePath);
            } catch (MalformedURLException e1){
                print("Cannot create url for: "+ arg);
                // A path that still cannot form a URL ends the whole JVM with status 0.
                System.exit(0);
            }
        }
        return url;
    }

    /**
     * Writes only when debug is set; otherwise the trace calls cost only their string building.
     */
    static void print(String msg){
        if(debug){
            System.out.println(msg);
        }
    }

    /**
     * An empty feature-type table is reported as WFS-1041 instead of returning an empty
     * capabilities document.
     */
    static void generateGetCapabilitiesRoot(Connection con, GetCapabilitiesRequest request, GetCapabilitiesResponse response, CacheManager cache, WFSRequest req) throws SQLException, XSLException, IOException, WFSException {
    if (cache.getFeatureTypeTable().size() == 0) {
      throwWFSException(req, "WFS-1041", null);
    } else {
      response.setXMLDocument(cache.computeWFSCapabilities(con, req.getGetBaseURI(), req.getPostBaseURI() ));
    }
  }

    static XMLElement generateXML(String s) throws XMLParseException, SAXException, IOException{
      DOMParser parser = new DOMParser();
      parser.parse(new StringReader(s));
      XMLElement root = (XMLElement) parser.getDocument().getDocumentElement();
      return root;
    }

    /**
     * Each entry is a {name, value} pair. Names are matched case-sensitively, other names are
     * ignored, and a later duplicate overrides an earlier one.
     */
    static void populateGetCapabilitiesAttributes(ArrayList attrlist, GetCapabilitiesRequest req)
    {
        for(int j = 0; j<attrlist.size(); j++)
        {
            String [] temp = (String[])attrlist.get(j);
            if(temp[0].equals("version"))
                req.setVersion(temp[1]);
            if(temp[0].equals("service"))
                req.setService(temp[1]);
        }
    }
}
