package oracle.spatial.wfs;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import oracle.jdbc.OraclePreparedStatement;
import oracle.jdbc.OracleResultSet;
import oracle.jdbc.OracleTypes;
import oracle.spatial.geometry.DataException;
import oracle.spatial.geometry.JGeometry;
import oracle.spatial.util.GML;
import oracle.spatial.util.GML3g;
import oracle.spatial.ws.Logger;
import oracle.spatial.ws.cache.CacheConstants;
import oracle.spatial.ws.cache.CacheItem;
import oracle.spatial.ws.cache.DateException;
import oracle.spatial.ws.cache.DateUtil;
import oracle.sql.NUMBER;
import oracle.xdb.XMLType;
import oracle.xml.parser.v2.XMLDocument;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class WFSProcessor {
  static Logger logger = Logger.getLogger("oracle.spatial.wfs.WFSProcessor");

	static String populateDBObjectBindParams(ArrayList bindparams, String dbTypeName, String xmlType, Connection conn, Hashtable destObjTable)
	  throws SQLException{
		StringBuffer c_colNames = new StringBuffer(" "+ dbTypeName + "." + xmlType + "(");
		// Attributes are read in ATTR_NO order because the returned text is a positional
		// constructor call, e.g. " OWN.T( ?, NULL, OWN.U( ?))" with two entries added to
		// bindparams.
		String QRY_SELECT_TYPE_ATTRS1 =  "select ATTR_NAME, ATTR_TYPE_OWNER, ATTR_TYPE_NAME from all_type_attrs "+
			"where owner = ? and type_name = ? order by ATTR_NO";
		OraclePreparedStatement ps = null;
		OracleResultSet rs = null;
		try{
		  ps = (OraclePreparedStatement)conn.prepareStatement(QRY_SELECT_TYPE_ATTRS1);

      print("type_owner : "+ dbTypeName + " typeName : "+ xmlType);

			ps.setString(1, dbTypeName);
			ps.setString(2, xmlType);
			logger.finest("DB Command : " + QRY_SELECT_TYPE_ATTRS1);
			logger.finest("Parameter 1:" + dbTypeName);
			logger.finest("Parameter 2:" + xmlType);

			rs = (OracleResultSet)ps.executeQuery();
			while(rs.next()){
				String attr_name = rs.getString(1);
				String attr_type_owner = rs.getString(2);
				String attr_type_name = rs.getString(3);
				// Any type with a null owner counts as simple; XMLTYPE and SDO_GEOMETRY count as
				// simple whatever their owner. Each simple attribute adds one "?" here and one
				// CacheItem to bindparams in the same pass, so placeholder order and bind order
				// always match.
				if(isSimpleDBType(attr_type_name, attr_type_owner)){
					if(destObjTable.get(attr_name) != null){
						bindparams.add((CacheItem)destObjTable.get(attr_name));
						c_colNames.append(" ?,");
					}else{
						c_colNames.append(" NULL,");
					}

				}else if(isArrayDataType(attr_type_name, attr_type_owner, conn)){
					Hashtable arrObjTable = (Hashtable)destObjTable.get(attr_name);
					if(arrObjTable != null){
						c_colNames.append(" " + populateDBArrBindParams(bindparams, attr_type_owner, attr_type_name,  conn,  arrObjTable));
						c_colNames.append(",");
					}else{
						c_colNames.append(" NULL,");
					}
				}else{
					Hashtable c_objTable = (Hashtable)destObjTable.get(attr_name);
					if(c_objTable != null){
						c_colNames.append(" " + populateDBObjectBindParams(bindparams, attr_type_owner, attr_type_name, conn, c_objTable));
						c_colNames.append(",");
					}else{
						c_colNames.append(" NULL,");
					}
				}
			}
		}catch (SQLException e){
			throw e;
		}finally{
			if(rs != null)
				rs.close();
			if(ps != null)
				ps.close();
		}

		// Every appended entry ends with a comma, so dropping the last character removes the
		// trailing comma before the closing parenthesis.
		String colNames = c_colNames.toString();
		int len = colNames.length();
		colNames = colNames.substring(0, len - 1);
		colNames = colNames + ")";
		return(colNames);
	}

	static String populateDBArrBindParams(ArrayList bindparams, String arrTypeOwnerName, String arrTypeName, Connection conn, Hashtable arrObjTable)
	  throws SQLException{
		StringBuffer c_colNames = new StringBuffer(" " + arrTypeOwnerName + "." + arrTypeName + "(");
		String QRY_SELECT_TYPE_ATTRS2 = "select ELEM_TYPE_OWNER, ELEM_TYPE_NAME from all_coll_types where owner = ? and type_name = ? ";
		OraclePreparedStatement ps = null;
		OracleResultSet rs = null;

		String c_elemTypeName = null;
		String c_elemTypeOwner = null;
		try{
		  ps = (OraclePreparedStatement)conn.prepareStatement(QRY_SELECT_TYPE_ATTRS2);

      print("type_owner : "+ arrTypeOwnerName + " typeName : "+ arrTypeName);

			ps.setString(1, arrTypeOwnerName);
			ps.setString(2, arrTypeName);
			logger.finest("DB Command : " + QRY_SELECT_TYPE_ATTRS2);
			logger.finest("Parameter 1 :" + arrTypeOwnerName);
			logger.finest("Parameter 2 :" + arrTypeName);

			rs = (OracleResultSet)ps.executeQuery();
			if(rs.next()){
				c_elemTypeOwner = rs.getString(1);
				c_elemTypeName = rs.getString(2);
			}

			int arr_count = 1;
			Hashtable arr_obj_table = null;
			String arr_obj_key = null;
			// Element values are keyed by position from 1: element type NUMBER with a null owner
			// gives "NUMBER_elem_1", "NUMBER_elem_2"; with an owner the key is
			// "OWNER.TYPE_elem_N". Simple and object elements stop at the first missing index, so
			// a table with keys 1, 2 and 4 yields only two elements.
			while(true){
				if(c_elemTypeOwner == null){
					arr_obj_key = c_elemTypeName + "_elem" + "_" + arr_count;
				}else{
					arr_obj_key = c_elemTypeOwner + "." + c_elemTypeName + "_elem" + "_" + arr_count;
				}
				if(isSimpleDBType(c_elemTypeName, c_elemTypeOwner)){
					if(arrObjTable.get(arr_obj_key) != null){
						bindparams.add((CacheItem)arrObjTable.get(arr_obj_key));
						c_colNames.append(" ?,");
						arr_count++;
						continue;
					}else{
						break;
					}
				}

				if(isArrayDataType(c_elemTypeName, c_elemTypeOwner, conn)){
					arr_obj_table = (Hashtable)arrObjTable.get(arr_obj_key);
					if(arr_obj_table != null){
						c_colNames.append(" " + populateDBArrBindParams(bindparams, c_elemTypeOwner, c_elemTypeName,  conn,  arr_obj_table));
						c_colNames.append(",");
					}else{
						c_colNames.append(" NULL,");
					}
				}else{
					arr_obj_table = (Hashtable)arrObjTable.get(arr_obj_key);
					if(arr_obj_table != null){
						c_colNames.append(" " + populateDBObjectBindParams(bindparams, c_elemTypeOwner, c_elemTypeName, conn, arr_obj_table));
						c_colNames.append(",");
					}else{
						break;
					}
				}
				arr_count++;
			}
		}catch (SQLException e){
			throw e;
		}finally{
			if(rs != null)
				rs.close();
			if(ps != null)
				ps.close();
		}

		// Same trailing-comma trim as in populateDBObjectBindParams.
		String colNames = c_colNames.toString();
		int len = colNames.length();
		colNames = colNames.substring(0, len - 1);
		colNames = colNames + ")";
		return(colNames);
	}

	/**
	 * True when all_coll_types has a row for the owner and name, that is, when the type is a
	 * collection type.
	 */
	static boolean isArrayDataType(String c_typeName, String c_typeOwner, Connection conn)
	  throws SQLException{
		boolean isnested = false;
		String QRY_SELECT_TYPE_ATTRS2 = "select ELEM_TYPE_OWNER, ELEM_TYPE_NAME from all_coll_types where owner = ? and type_name = ? ";
		OraclePreparedStatement ps = null;
		OracleResultSet rs = null;

		try{
		  ps = (OraclePreparedStatement)conn.prepareStatement(QRY_SELECT_TYPE_ATTRS2);
			ps.setString(1, c_typeOwner);
			ps.setString(2, c_typeName);
			logger.finest("DB Command : " + QRY_SELECT_TYPE_ATTRS2);
			logger.finest("Parameter 1: " + c_typeOwner);
			logger.finest("Parameter 2: " + c_typeName);
			rs = (OracleResultSet)ps.executeQuery();
			isnested = rs.next();
		}catch (SQLException e){
			throw e;
		}finally{
			if(rs != null)
				rs.close();
			if(ps != null)
				ps.close();
		}
		return(isnested);
	}
	static boolean isSimpleDBType(String in, String ownername){
	  if(in.toUpperCase().equals("XMLTYPE"))
		  return(true);
    if(ownername == null){
      return true;
    }
	  if(in.toUpperCase().equals("SDO_GEOMETRY"))
		  return(true);
	  return(false);
	}

  /**
   * Scoped definitions are matched on ATTRNAME and typed by COLUMN_DATA_TYPE; unscoped ones are
   * matched on XML_TYPEATTRNAME and typed by DB_ATTRTYPE. The first matching definition decides,
   * and a tag with no definition raises WFS-1010.
   */
  static boolean isTagTypeSimple(String tagName, ArrayList attrDefList, boolean isScoped, WFSRequest request) throws WFSException{
    if (isScoped) {
      if (attrDefList != null) {
        for (int i=0; i<attrDefList.size(); i++) {
          Hashtable attrDef = (Hashtable) attrDefList.get(i);
          if (((String) attrDef.get(CacheConstants.ATTRNAME)).equals(tagName)) {
            String typeName = (String) attrDef.get(CacheConstants.COLUMN_DATA_TYPE);
            if (WFSProcessor.isSimple(typeName))
              return true;
            else
              return false;
          }
        }
      }
    } else {
      if (attrDefList != null) {
        for (int i=0; i<attrDefList.size(); i++) {
          Hashtable attrDef = (Hashtable) attrDefList.get(i);
          if (((String) attrDef.get(CacheConstants.XML_TYPEATTRNAME)).equals(tagName)) {
            String typeName = (String) attrDef.get(CacheConstants.DB_ATTRTYPE);
            if (WFSProcessor.isSimple(typeName))
              return true;
            else
              return false;
          }
        }
      }
    }
    throwWFSException(request, "WFS-1010", null);
    return false;
  }
  /**
   * A tag is an array when the complex-tag list for its namespace-qualified type has "Y" for
   * ISARRAYTYPE in its first entry. Unlike isTagTypeSimple, an unmatched tag gives false instead
   * of an error.
   */
  static boolean isTagTypeArray(String tagName, ArrayList attrDefList, boolean isScoped, WFSRequest request) throws WFSException{
    if (isScoped) {
      if (attrDefList != null) {
        for (int i=0; i<attrDefList.size(); i++) {
          Hashtable attrDef = (Hashtable) attrDefList.get(i);
          if (((String) attrDef.get(CacheConstants.ATTRNAME)).equals(tagName)) {
              String typeName = (String) attrDef.get(CacheConstants.ATTRTYPE);
              String xmlTypeNS = (String) attrDef.get(CacheConstants.ATTRTYPENSURL);
              ArrayList arrAttrList = request.getCacheManager().getFeatureTypeComplexTags(xmlTypeNS+CacheConstants.NS_SEP+typeName);
              if (arrAttrList != null) {
                String isArray = (String) (((Hashtable)arrAttrList.get(0)).get(CacheConstants.ISARRAYTYPE));
                if ((isArray != null) && (isArray.equals("Y"))) {
                  return true;
                }
              }
          }
        }
      }
    } else {
      if (attrDefList != null) {
        for (int i=0; i<attrDefList.size(); i++) {
          Hashtable attrDef = (Hashtable) attrDefList.get(i);
          if (((String) attrDef.get(CacheConstants.XML_TYPEATTRNAME)).equals(tagName)) {
              String typeName = (String) attrDef.get(CacheConstants.XML_TYPEATTRTYPE);
              String xmlTypeNS = (String) attrDef.get(CacheConstants.XML_TYPEATTRTYPENSURL);
              ArrayList arrAttrList = request.getCacheManager().getFeatureTypeComplexTags(xmlTypeNS+CacheConstants.NS_SEP+typeName);
              if (arrAttrList != null) {
                String isArray = (String) (((Hashtable)arrAttrList.get(0)).get(CacheConstants.ISARRAYTYPE));
                if ((isArray != null) && (isArray.equals("Y"))) {
                  return true;
                }
              }
          }
        }
      }
    }
    return false;
  }

  /**
   * Only types containing ".XMLTYPE" are handled here; for any other type the item is left
   * untouched. The first non-whitespace child is copied into a new document and serialised, so the
   * XMLType gets a standalone document.
   */
  static void populateCacheItemXML(String dbTypeName, CacheItem c, Node currNode, Connection conn) throws SQLException, DataException, IOException{
    Node valueNode = getFirstNonWSChildNode(currNode);
    String ts = dbTypeName.toUpperCase();
    if(ts.indexOf(".XMLTYPE") > -1){
      // create a new xml doc
      XMLDocument xmldoc = new XMLDocument();
      xmldoc.appendChild(xmldoc.importNode(valueNode, true));
      StringWriter writer = new StringWriter();
      PrintWriter c_pw = new PrintWriter (writer);
      xmldoc.print (c_pw);
      String clobXmlDocStr = writer.toString();
      XMLType xmltypeVal = new XMLType(conn, clobXmlDocStr);
      c.setType(CacheConstants.XML_TYPE);
      c.setContent(xmltypeVal);
    }
  }
  static void populateCacheItem(Connection conn, WFSRequest request, String dbTypeName, CacheItem c, Node currNode, ArrayList nsList, Hashtable scopedNSList, boolean useGML3) throws SQLException, WFSException, DateException{
    Node valueNode = getFirstNonWSChildNode(currNode);

    String ts = dbTypeName.toUpperCase();

    // Types are compared upper-cased. The numeric constructors throw NumberFormatException on text
    // that is not a number, and that exception is not mapped to a WFS error code. An unrecognised
    // type leaves the CacheItem unset.
    if (ts.equals("VARCHAR2") || ts.equals("CHAR") ||
        ts.equals("NCHAR") || ts.equals("NVARCHAR2")) {
      c.setContent(valueNode.getNodeValue());
      c.setType(OracleTypes.VARCHAR);
    } else if (ts.equals("INTEGER")) {
      c.setContent(new Integer((valueNode.getNodeValue())));
      c.setType(OracleTypes.INTEGER);
    } else if (ts.equals("NUMBER")) {
      c.setContent(new NUMBER((valueNode.getNodeValue())));
      c.setType(OracleTypes.NUMBER);
    } else if (ts.equals("FLOAT")) {
      c.setContent(new Float((valueNode.getNodeValue())));
      c.setType(OracleTypes.FLOAT);
    } else if (ts.equals("DOUBLE")) {
      c.setContent(new Double((valueNode.getNodeValue())));
      c.setType(OracleTypes.DOUBLE);
    } else if (ts.equals("BIGINT")) {
      c.setContent(new BigDecimal((valueNode.getNodeValue())));
      c.setType(OracleTypes.BIGINT);
    } else if (ts.indexOf(".SDO_GEOMETRY") > -1) {
        c.setType(CacheConstants.SPATIAL_TYPE);
        NamedNodeMap nnMap = valueNode.getAttributes();
        String sSRID = "";

        for (int j=0; j<nnMap.getLength(); j++) {
          Node aplNode = nnMap.item(j);

          if (aplNode.getNodeName().equals("srsName")) {
            sSRID = aplNode.getNodeValue();
          }
        }

        String srsNamePrefix = null;
        String srsNSValue = null;
        // The prefix is everything before the last colon, e.g. "abc:xyz" gives "abc". SDO and EPSG
        // prefixes are passed on unchanged; any other prefix is looked up as an "xmlns:"
        // declaration.
        if(sSRID != null && sSRID.lastIndexOf(":") > -1){
            srsNamePrefix = sSRID.substring(0,sSRID.lastIndexOf(":"));
        }
        // resolve the namespace bound to a non SDO/EPSG srsName prefix
        if(srsNamePrefix != null &&
            srsNamePrefix.equalsIgnoreCase("SDO") == false &&
            srsNamePrefix.equalsIgnoreCase("EPSG") == false )
        {
            if(srsNSValue == null)
                srsNSValue = resolveNSValue(scopedNSList, valueNode, "xmlns:"+srsNamePrefix);
        }

        JGeometry objJGeom = null;
        try {
          // GML holds the connection and srs namespace in static state, so both are reset to null
          // after the parse. On failure the item's content is set to null before the error is
          // raised.
          GML.setConnection(conn);
          if(srsNSValue == null){
              if(!useGML3)
                    objJGeom = GML.fromNodeToGeometry(valueNode);
              else
                          objJGeom = GML3g.fromNodeToGeometry(valueNode);
          }
          else{
              GML.setsrsNameSpace(srsNSValue);
              if(!useGML3)
                    objJGeom = GML.fromNodeToGeometry(valueNode);
              else
                  objJGeom = GML3g.fromNodeToGeometry(valueNode);
              GML.setsrsNameSpace(null);
          }
          c.setContent(objJGeom);
          GML.setConnection(null);
        } catch (Exception e) {
            c.setContent(null);
              GML.setConnection(null);
              throwWFSException(request, "WFS-1033", e);
        }
    } else if (ts.equals("DATE") ||
               ts.indexOf("TIMESTAMP") > -1 ||
               ts.equals("TIMESTAMPTZ") ||
               ts.equals("TIMESTAMPLTZ") ||
               ts.equals("TIME")) {
               Date convDate = DateUtil.parse(valueNode.getNodeValue().trim());
               c.setType(OracleTypes.TIMESTAMP);
               c.setContent(new Timestamp( convDate.getTime() ));
    }
  }
  /**
   * Every matching definition writes to the same CacheItem and column key, so a later match
   * replaces an earlier one. A non-null c_colName overrides the column name from the definition.
   */
  static void processSimpleNode(Connection conn, Hashtable destObjTable, String c_colName, Node currNode, ArrayList attrDefList, WFSRequest request, boolean isScoped, boolean useGML3) throws WFSException, IOException{
    try {
      CacheItem c = new CacheItem();
      String tagName = currNode.getLocalName();
      if (isScoped) {
        if (attrDefList != null) {
          for (int i=0; i<attrDefList.size(); i++) {
            Hashtable attrDef = (Hashtable) attrDefList.get(i);
            if (((String) attrDef.get(CacheConstants.ATTRNAME)).equals(tagName)) {
              String dbTypeName = (String) attrDef.get(CacheConstants.COLUMN_DATA_TYPE);
              if (dbTypeName.toUpperCase().indexOf(".XMLTYPE") > -1) {
                populateCacheItemXML(dbTypeName, c, currNode, conn);
              } else {
                populateCacheItem(conn, request, dbTypeName, c,currNode,request.getNSList(),request.getScopedNSList(),useGML3);
              }
              String columnName = null;
              if (c_colName == null)
                columnName = (String) attrDef.get(CacheConstants.COLUMNNAME);
              else
                columnName = c_colName;
              print("c.getType() : "+ c.getType());
              print(" OracleTypes.Timestamp93");
              if(c.getContent() != null)
                print(c.getContent().getClass().getName());
              else
                print("c.getContent() is NULL");
              destObjTable.put(columnName, c);
            }
          }
        }
      } else {
        if (attrDefList != null) {
          for (int i=0; i<attrDefList.size(); i++) {
            Hashtable attrDef = (Hashtable) attrDefList.get(i);
            if (((String) attrDef.get(CacheConstants.XML_TYPEATTRNAME)).equals(tagName)) {
              String dbTypeName = (String) attrDef.get(CacheConstants.DB_ATTRTYPE);
              if (dbTypeName.toUpperCase().indexOf(".XMLTYPE") > -1) {
                populateCacheItemXML(dbTypeName, c, currNode, conn);
              } else {
                populateCacheItem(conn, request, dbTypeName, c,currNode,request.getNSList(),request.getScopedNSList(),useGML3);
              }
              String columnName = null;
              if (c_colName == null)
                columnName = (String) attrDef.get(CacheConstants.DB_ATTRNAME);
              else
                columnName = c_colName;
              destObjTable.put(columnName, c);  // what if multiple attributes of the same complex type ftype - e.g., location in TrackType?
            }
          }
        }
      }
    } catch (SQLException sqle){
      throwWFSException(request, "WFS-1011", sqle);
    } catch (DataException oge){
      throwWFSException(request, "WFS-1012", oge);
    } catch (DateException dEx){
      throwWFSException(request, "WFS-1024", dEx);
    }
  }

  static void processComplexNode(Connection conn, Hashtable destObjTable, String c_colName, Node currNode, ArrayList attrDefList, WFSRequest request, boolean isScoped, boolean useGML3) throws WFSException, IOException{
    String xmlTypeNS = null;
    String xmlType = null;
    String columnName = null;
    // Where several definitions match the tag, the last one sets the type and column.
    if (isScoped) {
      if (attrDefList != null) {
        for (int i=0; i<attrDefList.size(); i++) {
          String tagName = currNode.getLocalName();
          Hashtable attrDef = (Hashtable) attrDefList.get(i);
          if (((String) attrDef.get(CacheConstants.ATTRNAME)).equals(tagName)) {
              xmlType = (String) attrDef.get(CacheConstants.ATTRTYPE);
              xmlTypeNS = (String) attrDef.get(CacheConstants.ATTRTYPENSURL);
              if (c_colName == null)
                columnName = (String) attrDef.get(CacheConstants.COLUMNNAME);
              else
                columnName = c_colName;
          }
        }
      }
    } else {
      if (attrDefList != null) {
        for (int i=0; i<attrDefList.size(); i++) {
          String tagName = currNode.getLocalName();
          Hashtable attrDef = (Hashtable) attrDefList.get(i);
          if (((String) attrDef.get(CacheConstants.XML_TYPEATTRNAME)).equals(tagName)) {
              xmlType = (String) attrDef.get(CacheConstants.XML_TYPEATTRTYPE);
              xmlTypeNS = (String) attrDef.get(CacheConstants.XML_TYPEATTRTYPENSURL);
              if (c_colName == null)
                columnName = (String) attrDef.get(CacheConstants.DB_ATTRNAME);
              else
                columnName = c_colName;
          }
        }
      }
    }

    NodeList nodeList = currNode.getChildNodes();
    // The child table is registered under the column before the children are read, so the entry
    // exists even when the element has no child elements.
    Hashtable c_objTable = new Hashtable();
    destObjTable.put(columnName,c_objTable);
    for (int m=0; m<nodeList.getLength(); m++) {
      Node childNode = nodeList.item(m);
      if (isNotWSNode(childNode)) {
        {
            String c_tagName = childNode.getLocalName();
            String c_tagNS = childNode.getNamespaceURI();
            print("xmlTypeNS : " + xmlTypeNS + " xmlType : " + xmlType);
            print("c_tagNameNSURL : " + c_tagNS + " c_tagName: " + c_tagName);

            // Children are always looked up as unscoped definitions of this element's type, keyed
            // by namespace plus NS_SEP plus the type name. Simple children also have their XML
            // attributes copied; array and complex children recurse.
            ArrayList arrAttrList = request.getCacheManager().getFeatureTypeComplexTags(xmlTypeNS+CacheConstants.NS_SEP+xmlType);
            if(isTagTypeSimple(c_tagName, arrAttrList , false, request)) {
              processSimpleNode(conn, c_objTable, null,  childNode,  arrAttrList, request, false, useGML3);
              processFeatureTypeComplexTagElemAttrs(conn, c_objTable, currNode, childNode, request, useGML3);
            }else if(isTagTypeArray(c_tagName, arrAttrList , false, request)) {
              processArrayNode(conn, c_objTable, null, childNode,  arrAttrList, request, false, useGML3);
            }else {
              processComplexNode(conn, c_objTable, null, childNode, arrAttrList, request, false, useGML3);
            }
        }
      }
    }
    // Attributes of the complex element itself are added to the parent table after all of its
    // children.
    processFeatureTypeComplexTagAttrs(conn, destObjTable, currNode, request, useGML3);
  }
}
