package oracle.spatial.wfs;
import java.io.IOException;
import java.io.StringReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;
import oracle.jdbc.OraclePreparedStatement;
import oracle.jdbc.OracleResultSet;
import oracle.spatial.geometry.JGeometry;
import oracle.spatial.util.GML2;
import oracle.spatial.util.GML3;
import oracle.spatial.ws.Logger;
import oracle.spatial.ws.cache.CacheConstants;
import oracle.spatial.ws.cache.CacheItem;
import oracle.sql.Datum;
import oracle.sql.OPAQUE;
import oracle.sql.STRUCT;
import oracle.sql.StructDescriptor;
import oracle.xdb.XMLType;
import oracle.xml.parser.v2.DOMParser;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;
import oracle.xml.parser.v2.XMLParseException;
import oracle.xml.parser.v2.XSLException;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class WFSProcessor {
	
	static Logger logger = Logger.getLogger ("oracle.spatial.wfs.WFSProcessor");
	/**
	 * destSRID may be a bare number or carry a prefix. Only the text after the first colon is
	 * parsed, so "EPSG:4326" gives 4326. Non-numeric text throws NumberFormatException. Returns
	 * null when the query yields no row.
	 */
	static JGeometry transformGeom(Connection conn,JGeometry geom, String destSRID) 
		throws SQLException {
        
		int SRID = -1;
		if (destSRID.indexOf(":") < 0) {
			SRID = (new Integer(destSRID)).intValue();
		}
		else {
			String srid = destSRID.substring(destSRID.indexOf(":")+1);
			SRID = (new Integer(srid)).intValue();
		}
		
		print("SRID : ********* : " + SRID);
		print("destSRID : ********* : " + destSRID);

		print("geom: "+geom.toString());
		print("geom full: "+geom.toStringFull());
		
		
		OraclePreparedStatement stmt = null;
		JGeometry result = null;
		OracleResultSet rs = null;
			
       
    	try {
        	String query = 
        		"select mdsys.sdo_cs.transform(?, ?) " +
        		"from dual";
        	stmt = (OraclePreparedStatement) conn.prepareStatement(query);
        	
        	stmt.setObject(1,JGeometry.store(geom,conn));
        	stmt.setInt(2, SRID);
        	
        	rs = (OracleResultSet) stmt.executeQuery();
        
        	if (rs.next()) {
        		result = JGeometry.load(rs.getSTRUCT(1));
        	}
    	} 
    	finally {
    		if (rs != null) {
    			rs.close();
    		}
    		if (stmt != null) {
    			stmt.close();
    		}
    	}
        
        
		return result;
	}
  

  /**
   * Same merge as computeMinBoundingBox for six-ordinate 3D extents, min x,y,z followed by max
   * x,y,z. ordinatesOuter is overwritten with the combined extent.
   */
  static void computeMinBoundingBox3D(double[] ordinatesInner
							,double[] ordinatesOuter
       						,boolean ordinatesOuterContainsSingleBBox
       						,int srid){
	  
	  if (ordinatesOuterContainsSingleBBox) {
		  
		  ordinatesOuter[0] = ordinatesInner[0];
		  ordinatesOuter[1] = ordinatesInner[1];
		  ordinatesOuter[2] = ordinatesInner[2];
		  ordinatesOuter[3] = ordinatesInner[3];
		  ordinatesOuter[4] = ordinatesInner[4];
		  ordinatesOuter[5] = ordinatesInner[5];
	  }
	  else {
		  // Two 1007 solid elements with interpretation 3 form a 3009 geometry. Offsets 1 and 7
		  // are the 1-based starts of the inner and outer six-ordinate boxes.
		  int[] elemInfo = new int[6];
		  double[] coords = new double[12];
		  
		  elemInfo[0] = 1;
		  elemInfo[1] = 1007;
		  elemInfo[2] = 3;
		  elemInfo[3] = 7;
		  elemInfo[4] = 1007;
		  elemInfo[5] = 3;
		
		  coords[0] = ordinatesInner[0];
		  coords[1] = ordinatesInner[1];
		  coords[2] = ordinatesInner[2];
		  coords[3] = ordinatesInner[3];
		  coords[4] = ordinatesInner[4];
		  coords[5] = ordinatesInner[5];
		  coords[6] = ordinatesOuter[0];
		  coords[7] = ordinatesOuter[1];
		  coords[8] = ordinatesOuter[2];
		  coords[9] = ordinatesOuter[3];
		  coords[10] = ordinatesOuter[4];
		  coords[11] = ordinatesOuter[5];
		  JGeometry minBBox = new JGeometry(3009
						    			 ,srid
						    			 ,elemInfo
						    			 ,coords);
		  double[] bbox = minBBox.getMBR();
		  
		  ordinatesOuter[0] = bbox[0];
		  ordinatesOuter[1] = bbox[1];
		  ordinatesOuter[2] = bbox[2];
		  ordinatesOuter[3] = bbox[3];
		  ordinatesOuter[4] = bbox[4];
		  ordinatesOuter[5] = bbox[5];
		   
	  } // else
  }
  
  /**
   * Merges ordinatesInner into ordinatesOuter in place, so ordinatesOuter is both input and
   * result. For example, inner {0,0,2,2} merged with outer {1,1,5,3} leaves outer {0,0,5,3}. When
   * ordinatesOuterContainsSingleBBox is true, outer holds nothing yet and inner is copied as is.
   */
  static void computeMinBoundingBox(double[] ordinatesInner
    								,double[] ordinatesOuter
    								,boolean ordinatesOuterContainsSingleBBox
    								,int srid
    								,int dimensions){

	  if (ordinatesOuterContainsSingleBBox){
		  ordinatesOuter[0] = ordinatesInner[0];
    	  ordinatesOuter[1] = ordinatesInner[1];
    	  ordinatesOuter[2] = ordinatesInner[2]; // xMax
    	  ordinatesOuter[3] = ordinatesInner[3];// yMax
	  }
	  else 	if (dimensions == 1) {
		// one-dimensional geometries: only the min/max of the x axis 
		// must be computed.
		if (ordinatesInner[0] < ordinatesOuter[0]) {
			ordinatesOuter[0] = ordinatesInner[0]; // xMin
		}

		if (ordinatesInner[1] > ordinatesOuter[1]) {
			ordinatesOuter[1] = ordinatesInner[1]; // xMax
		}
	}

      

	else {
    	JGeometry jg1 = new JGeometry(     ordinatesInner[0]
    	                            ,ordinatesInner[1]
      		                        ,ordinatesInner[2]  
      		                        ,ordinatesInner[3]                               
      		                        ,srid);
    	JGeometry jg2 = new JGeometry(     ordinatesOuter[0]
      	                            ,ordinatesOuter[1]
      	                            ,ordinatesOuter[2]
      	                            ,ordinatesOuter[3]
      	                            ,srid);
    	 
    	
    	// Each box is stored as a polygon element in a 2007 multipolygon. Offsets 1 and 5 are the
    	// 1-based start positions of the two four-ordinate boxes, and the interpretation is taken
    	// from the rectangle JGeometry builds, so both boxes are encoded the same way.
    	int[] elemInfo = new int[6];
    	double[] coords = new double[8];
  		
        elemInfo[0] = 1;
        elemInfo[1] = 1003;
        elemInfo[2] = jg1.getElemInfo()[2];
        elemInfo[3] = 5;
        elemInfo[4] = 1003;
        elemInfo[5] = jg2.getElemInfo()[2];
       
        
        
  		coords[0] = ordinatesInner[0];
  		coords[1] = ordinatesInner[1];
  		coords[2] = ordinatesInner[2];
  		coords[3] = ordinatesInner[3];
  		coords[4] = ordinatesOuter[0];
  		coords[5] = ordinatesOuter[1];
  		coords[6] = ordinatesOuter[2];
  		coords[7] = ordinatesOuter[3];

    
  		JGeometry minBBox = new JGeometry(2007
    			 ,srid
    			 ,elemInfo
    			 ,coords);
        
   
  		ordinatesOuter[0] = minBBox.getMBR()[0];
  		ordinatesOuter[1] = minBBox.getMBR()[1];
  		ordinatesOuter[2] = minBBox.getMBR()[2];
  		ordinatesOuter[3] = minBBox.getMBR()[3];
  
	} // else
  }
  
  /**
   * Builds the element for one object-typed (STRUCT) column. Its fields are emitted in sorted
   * complex-tag order as XML, simple, geometry, array or nested-object children. Nested objects
   * recurse with the type name appended to the boundary path.
   */
  static XMLElement generateObjectResult(Query query, String typeNS, String typeName,
		  									CacheItem colVal,
		  									String columnName,
		  									GetFeatureResponse response,
		  									Connection conn,
		  									ArrayList nsList, 
		  									WFSRequest parseContext,		  									
		  									String boundaryMinTableName,
		  									String boundaryMaxTableName,
		  									double[] boundaryMinMaxContainer,
		  									String destSRID,
		  									String destSRIDNS,
		  									double[] boundaryInner,
		  									int[] boundarySrid) 
  				throws SQLException,IOException,XMLParseException,SAXException,WFSException{
	  
	  XMLDocument doc = response.getXMLDocument(); 
	 
	  XMLElement renamedOGRElement = null;
	  XMLElement appEl = null;
	  XMLElement tagElc = null;
	  XMLElement finalTagEl = null;
	  /*   STRUCT has two attributes :
	   *      o the Descriptor (StructDescriptor)
	   *      o the attributes (Datum[])
	   *      as there is no explicit mapping between field names and values we must rely
	   *      on the descriptor for the child element names, and the position in the Datum array
	   *      to retrieve the values of the fields  
	   */
	  
	  String alias = getTypeNameNSAlias(typeNS,nsList,parseContext,query.getQueryNode());
      
      
      
      String geometryUrl = null;
      
      STRUCT obj = (STRUCT)colVal.getContent();
	  XMLElement geometryEl = null;
	  
      XMLElement bBoxEl = null;
      
      Datum[] objAttrs = obj.getOracleAttributes();
      
      StructDescriptor objDesc = obj.getDescriptor();
      
      String objName = objDesc.getName();
      ResultSetMetaData objMetadata = objDesc.getMetaData();
      ResultSet featureRowRS = null; 
      int geomColIndex = -1;
      //create the  object node
      tagElc = createElement(doc,typeNS,alias,columnName);
      
      addComplexTagProperties(typeNS+CacheConstants.NS_SEP+
    		  typeName+CacheConstants.FIELD_SEP,
    		  objMetadata,objAttrs,tagElc,parseContext);
      
      
      
      
      String lookupKey = typeNS+
      CacheConstants.NS_SEP +
      typeName;
      
      
      
      ArrayList complexTags  = parseContext.getCacheManager().getFeatureTypeComplexTags(lookupKey);

      complexTags = sortAttrList(complexTags);
      
      // true until the first bounding box has been stored in the container
      boolean inFirst = true;
      
      for (int i = 0; complexTags !=null && i<complexTags.size();i++){
    	  int colIndex = getColumnIndex(objMetadata,(Hashtable) complexTags.get(i));
    	  String colName = objMetadata.getColumnName(colIndex);
    	  int dataType = objMetadata.getColumnType(colIndex);
    	  String dataTypeName = objMetadata.getColumnTypeName(colIndex);
    	  
    	  String typeTag = getComplexTagType(typeNS,typeName,colName,parseContext);
    	  String typeTagNS = getComplexTagTypeNS(typeNS,typeName,colName,parseContext);
    	  String elementName = getComplexTagName(typeNS,typeName,colName,parseContext);
    	  
    	  CacheItem o = new CacheItem();
    	  // XMLTYPE and SDO_GEOMETRY are recognised by their schema-qualified type name. Every
    	  // other attribute keeps its JDBC type code.
    	  if (dataTypeName.indexOf(".XMLTYPE") > -1) {
    		  o.setType(CacheConstants.XML_TYPE);
    	  }
    	  else if (dataTypeName.indexOf(".SDO_GEOMETRY") > -1) {
    		  o.setType(CacheConstants.SPATIAL_TYPE);
    	  }
    	  else {
    		  o.setType(dataType);
    	  }
    	  
    	  // Metadata column indexes are 1-based and the Datum array is 0-based, hence the -1.
    	  o.setContent(objAttrs[colIndex-1]);
    	 
    	  if (o.isXmlType()) {
    		  print("" + o.getContent().getClass().getName());
    		  XMLDocument innerDoc;
    		  
    		  innerDoc = (XMLDocument) XMLType
    		  .createXML((OPAQUE) o.getContent())
    		  .getDocument();
    		  
    		  if (innerDoc != null){
    			  print("colVal is NOT  null");
    		  }
    		  else {
    			  print("colVal is null");
    		  }
    		  
    		  XMLElement rootElement = (XMLElement) innerDoc.getDocumentElement();
    	  
	    	  appEl = createElement(doc, typeNS, alias, elementName);
	    	  // The root comes from a separate document, so it is deep-imported into the response
	    	  // document before being appended, because DOM does not allow nodes from another
	    	  // document to be appended directly.
	    	  appEl.appendChild(doc.importNode(rootElement,true));
	    	  tagElc.appendChild(appEl);
	    	  addComplexTagProperties(typeNS+
	    			  CacheConstants.NS_SEP+
	    			  typeName+CacheConstants.FIELD_SEP +
	    			  elementName,
	    			  objMetadata,objAttrs,appEl,parseContext);
    	  }
    	  else if (o.isSimple()) {
    		  String cValue = o.strVal();
    		  
    		  appEl = createElement(doc,typeNS,alias,elementName);
    		  appEl.appendChild(doc.createTextNode(cValue));
    		  tagElc.appendChild(appEl);
    		  addComplexTagProperties(typeNS+
	    			  CacheConstants.NS_SEP+
	    			  typeName+CacheConstants.FIELD_SEP +
	    			  elementName,
	    			  objMetadata,objAttrs,appEl,parseContext);
    		  
    	  }
    	 
    	  else if (o.isSpatial()) {
        	  
        	  
        	  appEl = createElement(doc,typeNS,alias,elementName);
        	  // Configured attributes are set on the property element before the GML child is
        	  // added.
        	  addComplexTagProperties(typeNS+
   	    			  CacheConstants.NS_SEP+
   	    			  typeName+CacheConstants.FIELD_SEP +
   	    			  elementName,
   	    			  objMetadata,objAttrs,appEl,parseContext);
        	  
        	  appEl.appendChild(doc.importNode(generateGML(parseContext,o,colName,response, conn
      	          ,destSRID,destSRIDNS),true));
        	  tagElc.appendChild(appEl);
        	  
        	  // Bounding-box accumulation applies only to the geometry whose path matches
        	  // boundaryMinTableName, compared case-insensitively. Nested calls extend
        	  // boundaryMaxTableName with "." plus the attribute's type name, so with "ROADS" and
        	  // a nested type "ADDR_T", the column "LOC" matches only "ROADS.ADDR_T.LOC".
        	  if (boundaryMinTableName != null) {
        		  if (boundaryMinTableName.toUpperCase().equals(
        				  (boundaryMaxTableName+"."+colName).toUpperCase())) {
        			  
        			  JGeometry objGeom = JGeometry.load((STRUCT)o.getContent());
        			  double[] ordinates = objGeom.getMBR();
        			  
        			  int dim = objGeom.getDimensions();
        			  
        			  // A dimension of -1 means no geometry has been accumulated yet. The first
        			  // geometry fixes the dimension, and any later geometry with a different
        			  // dimension is reported as WFS-1047.
        			  if (response.getDimensions() == -1) {
        				  //this means this is the first geometry for which the mbr is accumulated --> set the dimensions
        				  response.setDimensions(dim);
        			  }
        			  else if (response.getDimensions() != dim) {
        				  //this means we have a request for mbr accumulation for geometries with different dimensions
        				  throwWFSException(parseContext, 
        						  "WFS-1047",
        						  null);
        			  }
        			  
        			  // boundarySrid is a one-element output holder. It ends up with the SRID of
        			  // the last geometry accumulated.
        			  boundarySrid[0] = objGeom.getSRID();
        			  
        			  // One- and two-dimensional boxes use four ordinates; three or more
        			  // dimensions use the six-ordinate 3D routine.
        			  if (response.getDimensions() < 3) {
        			  
	        			  computeMinBoundingBox(ordinates
      				    		,boundaryInner
      				    		,inFirst
      				    		,boundarySrid[0]
      				    		,response.getDimensions());
        			  }
        			  else {
        				  computeMinBoundingBox3D(ordinates
        						  					,boundaryInner
        						  					,inFirst
        						  					,boundarySrid[0]);
        			  }
        			  
        			  inFirst = false;
        			  response.updateBBox(true);

        		  }
        		  
        	  }
        	  
          }
    	  else if (o.isArray()) {
    		  XMLElement arrayTag = generateArrayResult(query,
    				  												typeTagNS,
    				  												typeTag,
    		  												o,
    		  												colName,
    		  												response,
    		  												conn,
    		  												nsList,
    		  												parseContext,
    		  												boundaryMinTableName,
    		  												boundaryMaxTableName + "." + dataTypeName,
    		  												boundaryMinMaxContainer,
    		  												destSRID,
    		  												destSRIDNS,
    		  												boundaryInner,
    		  												boundarySrid );
    		  tagElc.appendChild(arrayTag);
    	  }
    	  else {
    		  renamedOGRElement = generateObjectResult(query,
    				  								   	typeTagNS,
    				  								   	typeTag,
    				  								   	o,
    				  								   	colName,
    				  								   	response,
    				  								   	conn,
    				  								   	nsList,
    				  								   	parseContext,
    		  										    boundaryMinTableName,
    		  												boundaryMaxTableName + "." + dataTypeName,
    		  												boundaryMinMaxContainer,
    		  												destSRID,
    		  												destSRIDNS,
    		  												boundaryInner,
    		  												boundarySrid);
    		  tagElc.appendChild(renamedOGRElement);
    	  }
      }
      
      finalTagEl = tagElc;
      return finalTagEl;
  }
  
  /**
   * For each XML attribute configured under tagKey, reads the mapped column from the struct's
   * Datum array and sets its string value as an attribute of appEl.
   */
  static void addComplexTagProperties(String tagKey,
		  				     		  ResultSetMetaData rsmd,
		  				     		  Datum[] rsArray,
		  				     		  XMLElement appEl,
		  				     		  WFSRequest parseContext) throws SQLException {
	  ArrayList complexTagPropertyAttrs = findComplexTypePropertyAttrs(tagKey,parseContext);
	  
	  if (complexTagPropertyAttrs != null) {
		  for (int i = 0; i < complexTagPropertyAttrs.size(); i++) {
			  String[] attrVals = (String[])complexTagPropertyAttrs.get(i);
			  
			  String attrName = attrVals[0];
			  int index = getColumnIndex(rsmd,attrVals[1]);
			  int dbType =rsmd.getColumnType(index);
			
			  CacheItem o = new CacheItem();
	    	
			  o.setType(dbType);
			  o.setContent(rsArray[index-1]);
    	  
			  appEl.setAttribute(attrName, o.strVal());
		  }
	  }
  }
  
  /**
   * Returns the 1-based index of the first column whose name matches exactly, case-sensitively, or
   * -1 when none does.
   */
  static int getColumnIndex(ResultSetMetaData rsmd,String colName) throws SQLException {
	  for (int i = 1; i <= rsmd.getColumnCount(); i++) {
		 rsmd.getColumnTypeName(1);
		 if (rsmd.getColumnName(i).equals(colName)) {
			 return i;
		 }
	  }
	  return -1;
  }
  
  static int getColumnIndex(ResultSetMetaData rsmd,Hashtable colProps) throws SQLException {
	  return getColumnIndex(rsmd,(String)colProps.get(CacheConstants.DB_ATTRNAME));
  }
  
  /**
   * Returns null for a missing or empty list. Otherwise returns, in sorted order, one pair per
   * attribute: {XML attribute name, database column name}.
   */
  static ArrayList findComplexTypePropertyAttrs(String tagName,WFSRequest parseContext){
	  ArrayList attrs = (ArrayList)parseContext.getCacheManager().getFeatureTypeComplexTagAttrs().get(tagName);
	  if (attrs == null || attrs.size() == 0) {
		  return null;
	  }
	  
	  attrs = sortAttrList(attrs); 
	  ArrayList attrNames = new ArrayList();
	  for (int i = 0; i< attrs.size();i++) {
		  Hashtable attrProps = (Hashtable)attrs.get(i);
		  String attrName = (String)attrProps.get(CacheConstants.XML_TYPEATTRNAME);
		  String colName = (String)attrProps.get(CacheConstants.DB_ATTRNAME);
		  String[] attrVals =  new String[2];
		  attrVals[0] = attrName;
		  attrVals[1] = colName;
		  attrNames.add(attrVals);
	  }
	  return attrNames;
  }  
  
  /**
   * Returns true when the SRID has no row or its IS_LEGACY value equals WFSConstants.TRUE ignoring
   * case. Otherwise returns false. Resources are closed before the value is evaluated.
   */
  static boolean isLegacy(int srsName,Connection conn)throws SQLException{
    
    print("srId : " + srsName);
    
    PreparedStatement psOGC = null;
    ResultSet rsOGC = null;
    String isLegacy = null;
    boolean result = false;
    try {
      String queryOgc = "select IS_LEGACY from MDSYS.SDO_COORD_REF_SYS where SRID = ?";
           
      
      psOGC = conn.prepareStatement(queryOgc);
      
       
      psOGC.setInt(1,srsName);
      logger.finest("DB Command: "+queryOgc);
      logger.finest("Parameter 1 : "+srsName);

        
      rsOGC = psOGC.executeQuery();
      
      if (rsOGC.next()) {
          isLegacy = rsOGC.getString(1);
      }
    }
    finally {
    	if (rsOGC != null) {
    		rsOGC.close();
    	}
    	if (psOGC != null) {
    		psOGC.close();
    	}
    }  
    
    
    
    if (isLegacy == null) {
      result = true;
    }
    else {
      if ((isLegacy).equalsIgnoreCase(WFSConstants.TRUE)){
        result = true;
      }
      else {
        result = false;
      }
    }
    return result;
  }
  
	/* Method:	generateGML
	 * Information:
	 *   Generates the GML element for a geometry.
	 */
 
  
  static XMLElement generateGML(WFSRequest ctx, CacheItem colVal
			, String fieldName
    		, GetFeatureResponse resp, Connection conn, String SRSNS, String SRSName) 
  			throws SQLException,IOException,XMLParseException,SAXException, WFSException {

	  XMLElement gmlEl =null;
	  String theSource;

	  STRUCT obj = (STRUCT)colVal.getContent();
	  int srsId = JGeometry.load(obj).getSRID();
	
	  String srsIdStr;
	  // Without an explicit namespace, legacy SRIDs are prefixed "SDO:" and all others "EPSG:". An
	  // SRID missing from SDO_COORD_REF_SYS counts as legacy.
	  if (SRSNS == null) {
		  if (isLegacy(srsId,conn)) {
			  if (srsId == 0) {
		    	  srsIdStr = "SDO:0";
			  }
			  else {
				  srsIdStr="SDO:"+srsId;
			  }
		  }
		  else {
			  srsIdStr = "EPSG:"+srsId;
		  }
	  }
	  else
		  srsIdStr = "" + srsId;
	  
	  // The response SRID and namespace are taken from the first geometry written and never
	  // changed afterwards.
	  if (resp.getSRID() == null) {
		  resp.setSRID("" + srsId);
		  resp.setSRSNS(SRSNS);
	  }
	  
	  if (!resp.isGML3() ) {
		
		// GML2 and GML3 take their connection through a static setter, which is cleared after a
		// successful conversion.
		GML2.setConnection(conn);
		
		try{
			if (SRSNS == null) {
				theSource = GML2.to_GMLGeometry(obj);
			}
			else {
				theSource = GML2.to_GMLGeometry(obj,SRSNS,SRSName);
			}
		}
		catch(Exception e) {
			throwWFSException(ctx,"WFS-1033",e);
			return null;
		}
	    
	    GML2.setConnection(null);

      }
      else {
	  
		  GML3.setConnection(conn);
	  
		  try{
			  if (SRSNS == null) {
				  theSource = GML3.to_GML3Geometry(obj);
			  }
			  else {
				  theSource = GML3.to_GML3Geometry(obj,SRSNS,SRSName); 
			  }
		  }
		  catch(Exception e) {
			  throwWFSException(ctx,"WFS-1033",e);
			  return null;
		  }
		  GML3.setConnection(null);
	  }
      
      // The GML text is parsed into its own document, so callers must import the returned element
      // before appending it.
      DOMParser parser     = new DOMParser();
      parser.parse(new StringReader(theSource));
      
      return (XMLElement)parser.getDocument().getDocumentElement();
    
  }
  /**
   * The key is namespace + NS_SEP + type name and must exist in the cache. Returns the first
   * matching entry's value or null. The same lookup applies to the getters below.
   */
  static String getPropertyName(String tNS, String tName, String colName,WFSRequest parseContext)
  {
    ArrayList ftTags = (ArrayList)parseContext.getCacheManager().getFeatureTypeTags().get(tNS + CacheConstants.NS_SEP + tName);
    
    for (int i = 0; i < ftTags.size(); i++)
    {
      Hashtable fieldProps = (Hashtable)ftTags.get(i);
      String attrName = (String)fieldProps.get(CacheConstants.ATTRNAME);
      String cName = (String)fieldProps.get(CacheConstants.COLUMNNAME);
      print(" propertyName : "+attrName);
      print(" columnName : "+cName);
      if (colName.equals(cName))
      {
        return attrName;
      }
    }
    return null;
  }
  
  static String getTagType(String tNS, String tName, String colName,WFSRequest parseContext){
    ArrayList fieldsArray = (ArrayList)parseContext.getCacheManager().getFeatureTypeTags().get(tNS + CacheConstants.NS_SEP + tName);
    
    for (int i = 0; i < fieldsArray.size(); i++){
      Hashtable fieldProps = (Hashtable)fieldsArray.get(i);
      String at = (String)fieldProps.get(CacheConstants.ATTRTYPE);
      
      String cName = (String)fieldProps.get(CacheConstants.COLUMNNAME);
      if (colName.equals(cName)){
        return at;
      }
    }
    return null;
  }
  
  static String getTagTypeNS(String tNS, String tName, String colName,WFSRequest parseContext){
    ArrayList fieldsArray = (ArrayList)parseContext.getCacheManager().getFeatureTypeTags().get(tNS + CacheConstants.NS_SEP + tName);

    for (int i = 0; i < fieldsArray.size(); i++){
      Hashtable fieldProps = (Hashtable)fieldsArray.get(i);
      String atNS = (String)fieldProps.get(CacheConstants.ATTRTYPENSURL);
      
      String cName = (String)fieldProps.get(CacheConstants.COLUMNNAME);
      if (colName.equals(cName)){
        return atNS;
      }
    }
    return null;
  }
  
  /**
   * These complex-tag lookups match on DB_ATTRNAME rather than COLUMNNAME.
   */
  static String getComplexTagType(String tNS, String tName, String colName,WFSRequest parseContext){
    ArrayList fieldsArray = parseContext.getCacheManager()
    	.getFeatureTypeComplexTags(tNS + CacheConstants.NS_SEP + tName);
    
    for (int i = 0; i < fieldsArray.size(); i++){
      Hashtable fieldProps = (Hashtable)fieldsArray.get(i);
      String at = (String)fieldProps.get(CacheConstants.XML_TYPEATTRTYPE);
      
      String cName = (String)fieldProps.get(CacheConstants.DB_ATTRNAME);
      if (colName.equals(cName)){
        return at;
      }
    }
    return null;
  }
  
  static String getComplexTagTypeNS(String tNS, String tName, String colName,WFSRequest parseContext){
    ArrayList fieldsArray = parseContext.getCacheManager()
    	.getFeatureTypeComplexTags(tNS + CacheConstants.NS_SEP + tName);

    for (int i = 0; i < fieldsArray.size(); i++){
      Hashtable fieldProps = (Hashtable)fieldsArray.get(i);
      String atNS = (String)fieldProps.get(CacheConstants.XML_TYPEATTRTYPENSURL);
      
      String cName = (String)fieldProps.get(CacheConstants.DB_ATTRNAME);
      if (colName.equals(cName)){
        return atNS;
      }
    }
    return null;
  }
  
  static String getComplexTagName(String tNS, String tName, String colName,WFSRequest parseContext){
    ArrayList fieldsArray = parseContext.getCacheManager()
    	.getFeatureTypeComplexTags(tNS + CacheConstants.NS_SEP + tName);

    for (int i = 0; i < fieldsArray.size(); i++){
      Hashtable fieldProps = (Hashtable)fieldsArray.get(i);
      String name = (String)fieldProps.get(CacheConstants.XML_TYPEATTRNAME);
      
      String cName = (String)fieldProps.get(CacheConstants.DB_ATTRNAME);
      if (colName.equals(cName)){
        return name;
      }
    }
    return null;
  }
  
  /**
   * Returns the position of the first equal string, or -1.
   */
  static int getIndex(final ArrayList tableArr, String colVal){
    Object singleTable = null;
    for (int i = 0; i < tableArr.size(); i++){
      singleTable = (String)tableArr.get(i);
      if (((String)singleTable).equals(colVal))
        return i;
    }
    return -1;
  }
  /**
   * Appends the colIndex-th value of each source row to the row at the same position in
   * targetColumns. targetColumns needs at least as many rows as sourceColumns.
   */
  static void copyColumn(final ArrayList sourceColumns, final ArrayList targetColumns, int colIndex){
    for (int i = 0; i < sourceColumns.size(); i++){
      ArrayList targetTable = (ArrayList)targetColumns.get(i); 
      targetTable.add(((ArrayList)sourceColumns.get(i)).get(colIndex));
    }
  }
  
  /**
   * Keeps query order and duplicates.
   */
  static Vector getQueriesFeatureTypes(ArrayList queries) {
    Vector featureTypes = new Vector();
    for (int i = 0; i < queries.size(); i++){
      Query crtQuery = (Query)queries.get(i);
      String ftName = crtQuery.getTypeName();
      featureTypes.add(ftName);
    }
    return featureTypes;
  }

  static Vector getLockFeatureTypes(ArrayList locks) {
    Vector featureTypes = new Vector();
    for (int i = 0; i < locks.size(); i++){
      Lock crtLock = (Lock)locks.get(i);
      String ftName = crtLock.getTypeName();
      featureTypes.add(ftName);
    }
    return featureTypes;
  }

  /**
   * Names are namespace-qualified with NS_SEP, unlike the plain type names of queries and locks.
   */
  static Vector getDBOperationMetadataFeatureTypes(ArrayList metadata) {
    Vector featureTypes = new Vector();
    for (int i = 0; i < metadata.size(); i++){
      DBOperationMetaData meta = (DBOperationMetaData)metadata.get(i);
      featureTypes.add(meta.getFeatureTypeNameNS()+CacheConstants.NS_SEP+
          meta.getFeatureTypeName());
    }
    return featureTypes;
  }

	/**
	 * Sorts ftList itself in place before copying it out. Returns null for a null or empty list.
	 */
	static String[] sortFeatureTypes(Vector ftList) {
		if (ftList == null || ftList.size() == 0)
			return null;
		String[] sortedFTList = new String[ftList.size()];

		Vector sortedList = new Vector();
		Collections.sort(ftList);
		Iterator ftListIt = ftList.iterator();
		int i = 0;
		while (ftListIt.hasNext()) {
			sortedFTList[i++] = (String) ftListIt.next();
		}
		return sortedFTList;
	}
  
    public static void removeRedundantXSDElements(final Document domDoc, final ArrayList complexFeatures) throws XSLException {
        XMLElement rootElem = (XMLElement)((XMLDocument)domDoc).getDocumentElement();
        
        // This element only carries the xsd prefix binding the XPath needs to resolve.
        XMLElement el = (XMLElement)(new XMLDocument()).createElement("wfsNSResolve");
        el.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:xsd", "http://www.w3.org/2001/XMLSchema");
        String xpathStr = "";
        for (int i = 0; i < complexFeatures.size(); i++) {
            if (i > 0)
                xpathStr = xpathStr + " and ";
            xpathStr = xpathStr + "@name != \"" + (String)complexFeatures.get(i) + "\"";
        }
        NodeList list = rootElem.selectNodes("/xsd:schema/xsd:element[" + xpathStr + "]", el);
        for (int i = 0; i < list.getLength(); i++) {
            // Matches are direct children of the root, so removing them from rootElem is valid.
            rootElem.removeChild(list.item(i));
        }
    }

}
