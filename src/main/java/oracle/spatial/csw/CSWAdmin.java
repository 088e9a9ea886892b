/*
 * Publishes, drops and indexes catalog record types in the database and grants or revokes the
 * roles that control access to them. Each public method builds a SQL or PL/SQL string, binds
 * values by position and runs it on the given connection, closing every statement in a finally
 * block. Publishing can start from an XML descriptor: publishRecordType(OracleConnection, XMLType)
 * reads it with XPath into path lists, geometry metadata, index types and loaded schema or map
 * documents, then calls the widest publishRecordType overload; the narrower overloads only fill in
 * defaults and delegate the same way. The widest overload inserts the catalog row and creates the
 * data table, sequence, spatial metadata, optional indexes, collection tables and the
 * csw_typerole_<id> role, and on an SQLException calls dropRecordType before rethrowing. Most
 * later steps look the record type id up again by type name and namespace, so that pair is the
 * shared key between all methods.
 */
package oracle.spatial.csw;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

import oracle.jdbc.OracleCallableStatement;
import oracle.jdbc.OracleConnection;
import oracle.jdbc.OraclePreparedStatement;
import oracle.jdbc.OracleResultSet;
import oracle.spatial.ws.CollectionPathInfo;
import oracle.spatial.ws.GeomMetaInfo;
import oracle.spatial.ws.Path;
import oracle.spatial.ws.PathElement;
import oracle.spatial.ws.PathInfo;
import oracle.spatial.ws.cache.CacheConstants;
import oracle.sql.ARRAY;
import oracle.sql.ArrayDescriptor;
import oracle.sql.CHAR;
import oracle.sql.Datum;
import oracle.xdb.XMLType;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;
import oracle.xml.parser.v2.XSLException;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This class performs the administration of the catalog. The APIs available in this
 * class perform publication/dropping/modification of record types and miscellaneous
 * administration APIs.
 * Also, a set of APIs are provided for granting and revoking access to a given
 * user.
 */

public class CSWAdmin
{

	/**
	 * flag for enabling debug messages
	 *
	 */
	private static boolean debug = false;

	/**
	 * Index-type codes stored in the third slot of each idxColTypes entry. processIdxPathTypes
	 * turns the descriptor words BTREE and UNIQUE into these strings, and every index builder
	 * below compares against them to choose a plain or a unique index on the records view column;
	 * any other value creates no column index.
	 */
	public final static String BTREE = "1" ;
	public final static String UNIQUE = "0" ;


	/**
	* Grants access to a CSW Record Type to a specific user
	* @param connection Database Connection to be used
	* @param typeNs The Namespace belonging to the Record Type
	* @param typeName The Name of the Record Type
	* @param userName The Name of the user to whom access is to be granted
	*/
	public static void grantRecordTypeToUser (OracleConnection connection,
									String typeNs,
                                    String typeName,
									String userName)
									throws SQLException
	{
		// The record type id is looked up and the role name csw_typerole_<id> is built inside one
		// anonymous PL/SQL block, so the id never returns to Java. The user name passes through
		// sys.dbms_assert.simple_sql_name before it is concatenated into the dynamic GRANT. When
		// no row matches the name and namespace, SELECT INTO raises NO_DATA_FOUND and the caller
		// gets an SQLException.
		OraclePreparedStatement ps = null;
		try {
		   	// First, find the ID of the record type
		   	StringBuffer dbStr = new StringBuffer(" declare " +
											" 	rtId number; " +
											"   dmlStr varchar2(4000); " +
											" 	begin " +
											" 	select recordTypeId into rtId from " +
											" 	mdsys.CSW_Record_Types$ " +
											" 	where TYPENAME = ? and " +
											" 	TYPENAMENS = ?; " +
											" 	dmlStr := ' grant csw_typerole_'||rtId||' to ' || sys.dbms_assert.simple_sql_name(?); " +
											" 	execute immediate dmlStr; " +
											" 	end;");
			ps = (OraclePreparedStatement)
				connection.prepareStatement(dbStr.toString());
			// Bind order follows the placeholders: type name first, then namespace, then the user
			// name used in the GRANT.
			ps.setString(1, typeName);
			ps.setString(2,typeNs);
			ps.setString(3, userName);

			ps.execute();
		}
		finally
		{
			// The statement is closed whether execute succeeded or threw, so a failed grant does
			// not leave an open cursor on the caller's connection.
			if (ps != null)
				ps.close ();
		}


	}

	/**
	* Revokes access to a CSW Record Type from a specific user
	* @param connection Database Connection to be used
	* @param userName The Name of the user for which access is to
	* be revoked
	* @param typeNs The Namespace belonging to the Record Type
	* @param typeName The Name of the Record Type
	*/
	public static void revokeRecordTypeFromUser (OracleConnection connection,
									String typeNs,
                                    String typeName,
									String userName)
									throws SQLException
	{
		// Works like grantRecordTypeToUser with the same lookup and name check, but runs REVOKE
		// ... FROM on the per-type role; an unknown type fails with NO_DATA_FOUND in the same way.
		OraclePreparedStatement ps = null;
		try {
		   	// First, find the ID of the record type
		   	StringBuffer dbStr = new StringBuffer(" declare " +
											" 	rtId number; " +
											"   dmlStr varchar2(4000); " +
											" 	begin " +
											" 	select recordTypeId into rtId from " +
											" 	mdsys.CSW_Record_Types$ " +
											" 	where TYPENAME = ? and " +
											" 	TYPENAMENS = ?; " +
											" 	dmlStr := ' revoke csw_typerole_'||rtId||' from ' || sys.dbms_assert.simple_sql_name(?); " +
											" 	execute immediate dmlStr; " +
											" 	end;");
			ps = (OraclePreparedStatement) connection.prepareStatement
					(dbStr.toString());
			ps.setString(1, typeName);
			ps.setString(2,typeNs);
			ps.setString(3, userName);
			ps.execute();
		}
		finally
		{
			if (ps != null)
				ps.close ();
		}


	}

	/**
	 * Grants access to M-D APIs for the specified user
	 * @param connection Database connection to be used
	 * @param userName The username for which access to M-D APIs have to be granted
	 */
	public static void grantMDAccessToUser (OracleConnection connection,
									String userName)
									throws SQLException
	{
		// Grants the single shared role csw_usr_role rather than a per-type role, so no record
		// type lookup is needed; only the user name is bound, and it is checked by simple_sql_name
		// before the dynamic GRANT runs.
		OraclePreparedStatement ps = null;
		try {
		   	StringBuffer dbStr = new StringBuffer(" declare " +
											"   dmlStr varchar2(4000); " +
											" 	begin " +
											" 	dmlStr := ' grant csw_usr_role to '|| " +
											" 	sys.dbms_assert.simple_sql_name(?); " +
											" 	execute immediate dmlStr; " +
											" 	end; ");
			ps = (OraclePreparedStatement) connection.prepareStatement
					(dbStr.toString());
			ps.setString(1, userName);
			ps.execute();
		}
		finally
		{
			if (ps != null)
				ps.close ();
		}


	}

	/**
	 * Revokes access to M-D APIs from the specified user
	 * @param connection Database connection to be used
	 * @param userName The username from whom access to M-D APIs have to be
	 * Revoked
	 */
	public static void revokeMDAccessFromUser (OracleConnection connection,
									String userName)
									throws SQLException
	{
		// Counterpart of grantMDAccessToUser: the same single bind and name check, issuing REVOKE
		// csw_usr_role FROM the user.
		OraclePreparedStatement ps = null;
		try {
		   	StringBuffer dbStr = new StringBuffer(" declare " +
											"   dmlStr varchar2(4000); " +
											" 	begin " +
											" 	dmlStr := ' revoke csw_usr_role from '|| " +
											" 	sys.dbms_assert.simple_sql_name(?); " +
											" 	execute immediate dmlStr; " +
											" 	end; ");
			ps = (OraclePreparedStatement) connection.prepareStatement
					(dbStr.toString());
			ps.setString(1, userName);
			ps.execute();
		}
		finally
		{
			if (ps != null)
				ps.close ();
		}


	}

	/**
	 * Creates a new CSW(FT) Record Type and publishes the same. A Role is created by the
	 * name csw_typerole_[recordTypeId]. The access to methods for maintaining
	 * a record type will have to be granted to the role csw_typerole_[recordTypeId]
	 * by using the API CSWAdmin.grantRecordTypeToUser(..). The user
	 * spatial_csw_admin is granted access to the record type table.
	 * @param connection Database connection to be used
	 * @param typeNs namespace belonging to the record type
	 * @param typeName name of the record type
	 * @param idPaths list of paths in the xml schema that form the id
	 * of the record type.
	 * @param spatialPaths Array of PathInfo Objects containing information about
	 * paths for geometry to be created for the record type
	 * @param tsPaths Array of PathInfo Objects containing information about
	 * timestamp (also called date) paths for timestamp columns/properties
	 * to be created for the record type
	 * @param schemaXml Reference to the XML Schema
	 * @param briefMapXml Reference to the XSLT Map that maps an element from
	 * the XML Schema to one which has only required important elements.
	 * @param summaryMapXml Reference to the XSLT Map that maps an element
	 * from the XML Schema to one which has only required elements.
	 * @param dcmiMapXml Reference to the XSLT Map that maps an element from
	 * the XML Schema to one which contains Dublin core elements.
	 * @param srsPaths Array of paths containing srsNames for elements.
	 * @param idExtractorType Type of Extractor which defines how to extract the Id
	 * from incoming transaction records.
	 * @param sdoMetaInfo Spatial metadata information for the spatial columns.
	 * If srId of GeomMetaInfo object is 0 then no srid is set.
	 * @throws SQLException
	 */

	public static void publishRecordType (OracleConnection connection,
								String typeNs,
								String typeName,
								ArrayList<String> idPaths,
								ArrayList<PathInfo> spatialPaths,
								ArrayList<PathInfo> tsPaths,
								XMLType schemaXml,
								XMLType briefMapXml,
								XMLType summaryMapXml,
								XMLType dcmiMapXml,
								ArrayList<String> srsPaths,
								String idExtractorType,
								ArrayList<GeomMetaInfo> sdoMetaInfo,
								String srsNs,
								String srsNsAlias) throws SQLException

	{
	   // Fills every option the short form lacks and delegates: no XSD reference, spatial index
	   // generation on, no domain info, no record view map, no numeric paths, no index columns or
	   // types, no XML index and not GML3.
	   publishRecordType (connection,typeNs, typeName,
						idPaths,spatialPaths,tsPaths,
						schemaXml,briefMapXml,summaryMapXml,
						dcmiMapXml,srsPaths,idExtractorType,
						sdoMetaInfo,srsNs,srsNsAlias,
						null,true,false,null,
						false,null, null, null,null,false, false);

	}

	/**
	 * Overload without numeric paths, XML index columns or collection paths; it passes null for
	 * those lists, false for genXMLIdx and false for isGML3.
	 */
	public static void publishRecordType (OracleConnection connection,
								String typeNs,
								String typeName,
								ArrayList<String> idPaths,
								ArrayList<PathInfo> spatialPaths,
								ArrayList<PathInfo> tsPaths,
								XMLType schemaXml,
								XMLType briefMapXml,
								XMLType summaryMapXml,
								XMLType dcmiMapXml,
								ArrayList<String> srsPaths,
								String idExtractorType,
								ArrayList<GeomMetaInfo> sdoMetaInfo,
								String srsNs,
								String srsNsAlias,
								String rtXsdRefId,
								boolean genSpatialIdx,
								boolean setDomainInfo,
								Hashtable<String, ArrayList<String>> domainInfo,
                                boolean setRecordViewMap,
                                ArrayList<ArrayList<Object>> recordViewMap) throws SQLException

	{
	   publishRecordType (connection,typeNs, typeName,
						idPaths,spatialPaths,tsPaths,schemaXml,
						briefMapXml,summaryMapXml,dcmiMapXml,
						srsPaths,idExtractorType,sdoMetaInfo,
						srsNs,srsNsAlias,rtXsdRefId,genSpatialIdx,
						setDomainInfo,domainInfo,setRecordViewMap,recordViewMap,
                        null,null, null,false, false);
	}


	/**
	 * Overload that adds numeric paths and XML index columns; isGML3 defaults to false.
	 */
	public static void publishRecordType (OracleConnection connection,
								String typeNs,
								String typeName,
								ArrayList<String> idPaths,
								ArrayList<PathInfo> spatialPaths,
								ArrayList<PathInfo> tsPaths,
								XMLType schemaXml,
								XMLType briefMapXml,
								XMLType summaryMapXml,
								XMLType dcmiMapXml,
								ArrayList<String> srsPaths,
								String idExtractorType,
								ArrayList<GeomMetaInfo> sdoMetaInfo,
								String srsNs,
								String srsNsAlias,
								String rtXsdRefId,
								boolean genSpatialIdx,
								boolean setDomainInfo,
								Hashtable<String, ArrayList<String>> domainInfo,
                                boolean setRecordViewMap,
                                ArrayList<ArrayList<Object>> recordViewMap,
                                ArrayList<PathInfo> numPaths,
                                ArrayList<PathInfo> idxCols,
                                ArrayList<String[]> idxColTypes,
                                boolean genXMLIdx) throws SQLException

	{
	   publishRecordType (connection,typeNs, typeName,
						idPaths,spatialPaths,tsPaths,
						schemaXml,briefMapXml,summaryMapXml,
						dcmiMapXml,srsPaths,idExtractorType,
						sdoMetaInfo,srsNs,srsNsAlias, rtXsdRefId,
						genSpatialIdx,setDomainInfo,domainInfo,
						setRecordViewMap,recordViewMap,numPaths,idxCols,
						idxColTypes,genXMLIdx, false);

	}

	/**
	 * Creates a new Record Type and publishes the same. A Role is created by the
	 * name csw_typerole_[recordTypeId]. The access to methods for maintaining
	 * a record type will have to be granted to the role csw_typerole_[recordTypeId]
	 * by using the API CSWAdmin.grantRecordTypeToUser(..). The user
	 * spatial_csw_admin is granted access to the record type table.
	 * @param connection Database connection to be used
	 * @param typeNs namespace belonging to the record type
	 * @param typeName name of the record type
	 * @param idPaths list of paths in the xml schema that form the id
	 * of the record type.
	 * @param spatialPaths Array of PathInfo Objects containing information about
	 * paths for geometry to be created for the record type
	 * @param tsPaths Array of PathInfo Objects containing information about
	 * timestamp (also called date) paths for timestamp columns/properties
	 * to be created for the record type
	 * @param schemaXml Reference to the XML Schema
	 * @param briefMapXml Reference to the XSLT Map that maps an element from
	 * the XML Schema to one which has only required important elements.
	 * @param summaryMapXml Reference to the XSLT Map that maps an element
	 * from the XML Schema to one which has only required elements.
	 * @param dcmiMapXml Reference to the XSLT Map that maps an element from
	 * the XML Schema to one which contains Dublin core elements.
	 * @param srsPaths Array of paths containing srsNames for elements.
	 * @param idExtractorType Type of Extractor which defines how to extract the Id
	 * from incoming transaction records.
	 * @param sdoMetaInfo Spatial metadata information for the spatial columns.
	 * If srId of GeomMetaInfo object is 0 then no srid is set.
	 * @param rtXsdRefId id of rtXSD to be registered
	 * @throws SQLException
	 */
	public static void publishRecordType (OracleConnection connection,
								String typeNs,
                                String typeName,
								ArrayList<String> idPaths,
								ArrayList<PathInfo> spatialPaths,
								ArrayList<PathInfo> tsPaths,
								XMLType schemaXml,
								XMLType briefMapXml,
								XMLType summaryMapXml,
								XMLType dcmiMapXml,
								ArrayList<String> srsPaths,
								String idExtractorType,
								ArrayList<GeomMetaInfo> sdoMetaInfo,
								String srsNs,
								String srsNsAlias,
								String rtXsdRefId,
								boolean genSpatialIdx,
								boolean setDomainInfo,
								Hashtable<String, ArrayList<String>> domainInfo,
                                boolean setRecordViewMap,
                                ArrayList<ArrayList<Object>> recordViewMap,
                                ArrayList<PathInfo> numPaths,
                                ArrayList<PathInfo> idxCols,
                                ArrayList<String[]> idxColTypes,
                                boolean genXMLIdx,
                                boolean isGML3) throws SQLException

	{
	   // Defaults collectionPathInfo to null, so no collection tables are created.
	   publishRecordType (connection,typeNs, typeName,
						idPaths,spatialPaths,tsPaths,
						schemaXml,briefMapXml,summaryMapXml,
						dcmiMapXml,srsPaths,idExtractorType,
						sdoMetaInfo,srsNs,srsNsAlias, rtXsdRefId,
						genSpatialIdx,setDomainInfo,domainInfo,
						setRecordViewMap,recordViewMap,numPaths,idxCols,
						idxColTypes,genXMLIdx, isGML3, null);

	}


	/**
	 * Creates a new Record Type and publishes the same. A Role is created by the
	 * name csw_typerole_[recordTypeId]. The access to methods for maintaining
	 * a record type will have to be granted to the role csw_typerole_[recordTypeId]
	 * by using the API CSWAdmin.grantRecordTypeToUser(..). The user
	 * spatial_csw_admin is granted access to the record type table.
	 * @param connection Database connection to be used
	 * @param typeNs namespace belonging to the record type
	 * @param typeName name of the record type
	 * @param idPaths list of paths in the xml schema that form the id
	 * of the record type.
	 * @param spatialPaths Array of PathInfo Objects containing information about
	 * paths for geometry to be created for the record type
	 * @param tsPaths Array of PathInfo Objects containing information about
	 * timestamp (also called date) paths for timestamp columns/properties
	 * to be created for the record type
	 * @param schemaXml Reference to the XML Schema
	 * @param briefMapXml Reference to the XSLT Map that maps an element from
	 * the XML Schema to one which has only required important elements.
	 * @param summaryMapXml Reference to the XSLT Map that maps an element
	 * from the XML Schema to one which has only required elements.
	 * @param dcmiMapXml Reference to the XSLT Map that maps an element from
	 * the XML Schema to one which contains Dublin core elements.
	 * @param srsPaths Array of paths containing srsNames for elements.
	 * @param idExtractorType Type of Extractor which defines how to extract the Id
	 * from incoming transaction records.
	 * @param sdoMetaInfo Spatial metadata information for the spatial columns.
	 * If srId of GeomMetaInfo object is 0 then no srid is set.
	 * @param rtXsdRefId id of rtXSD to be registered
	 * @throws SQLException
	 */
	public static void publishRecordType (OracleConnection connection,
								String typeNs,
								String typeName,
								ArrayList<String> idPaths,
								ArrayList<PathInfo> spatialPaths,
								ArrayList<PathInfo> tsPaths,
								XMLType schemaXml,
								XMLType briefMapXml,
								XMLType summaryMapXml,
								XMLType dcmiMapXml,
								ArrayList<String> srsPaths,
								String idExtractorType,
								ArrayList<GeomMetaInfo> sdoMetaInfo,
								String srsNs,
								String srsNsAlias,
								String rtXsdRefId,
								boolean genSpatialIdx,
								boolean setDomainInfo,
								Hashtable<String, ArrayList<String>> domainInfo,
                                boolean setRecordViewMap,
                                ArrayList<ArrayList<Object>> recordViewMap,
                                ArrayList<PathInfo> numPaths,
                                ArrayList<PathInfo> idxCols,
                                ArrayList<String[]> idxColTypes,
                                boolean genXMLIdx,
                                boolean isGML3, CollectionPathInfo collectionPathInfo) throws SQLException

	{
	   // Defaults hasMultipleSrsNs to false, so the per-geometry SRS namespace lists are stored as
	   // NULL.
	   publishRecordType (connection,typeNs, typeName,
						idPaths,spatialPaths,tsPaths,
						schemaXml,briefMapXml,summaryMapXml,
						dcmiMapXml,srsPaths,idExtractorType,
						sdoMetaInfo,srsNs,srsNsAlias, rtXsdRefId,
						genSpatialIdx,setDomainInfo,domainInfo,
						setRecordViewMap,recordViewMap,numPaths,idxCols,
						idxColTypes,genXMLIdx, isGML3, collectionPathInfo, false);

	}

		/**
	 * Creates a new Record Type and publishes the same. A Role is created by the
	 * name csw_typerole_[recordTypeId]. The access to methods for maintaining
	 * a record type will have to be granted to the role csw_typerole_[recordTypeId]
	 * by using the API CSWAdmin.grantRecordTypeToUser(..). The user
	 * spatial_csw_admin is granted access to the record type table.
	 * @param connection Database connection to be used
	 * @param typeNs namespace belonging to the record type
	 * @param typeName name of the record type
	 * @param idPaths list of paths in the xml schema that form the id
	 * of the record type.
	 * @param spatialPaths Array of PathInfo Objects containing information about
	 * paths for geometry to be created for the record type
	 * @param tsPaths Array of PathInfo Objects containing information about
	 * timestamp (also called date) paths for timestamp columns/properties
	 * to be created for the record type
	 * @param schemaXml Reference to the XML Schema
	 * @param briefMapXml Reference to the XSLT Map that maps an element from
	 * the XML Schema to one which has only required important elements.
	 * @param summaryMapXml Reference to the XSLT Map that maps an element
	 * from the XML Schema to one which has only required elements.
	 * @param dcmiMapXml Reference to the XSLT Map that maps an element from
	 * the XML Schema to one which contains Dublin core elements.
	 * @param srsPaths Array of paths containing srsNames for elements.
	 * @param idExtractorType Type of Extractor which defines how to extract the Id
	 * from incoming transaction records.
	 * @param sdoMetaInfo Spatial metadata information for the spatial columns.
	 * If srId of GeomMetaInfo object is 0 then no srid is set.
	 * @param rtXsdRefId id of rtXSD to be registered
	 * @throws SQLException
	 */
	public static void publishRecordType (OracleConnection connection,
								String typeNs,
								String typeName,
								ArrayList<String> idPaths,
								ArrayList<PathInfo> spatialPaths,
								ArrayList<PathInfo> tsPaths,
								XMLType schemaXml,
								XMLType briefMapXml,
								XMLType summaryMapXml,
								XMLType dcmiMapXml,
								ArrayList<String> srsPaths,
								String idExtractorType,
								ArrayList<GeomMetaInfo> sdoMetaInfo,
								String srsNs,
								String srsNsAlias,
								String rtXsdRefId,
								boolean genSpatialIdx,
								boolean setDomainInfo,
								Hashtable<String, ArrayList<String>> domainInfo,
                                boolean setRecordViewMap,
                                ArrayList<ArrayList<Object>> recordViewMap,
                                ArrayList<PathInfo> numPaths,
                                ArrayList<PathInfo> idxCols,
                                ArrayList<String[]> idxColTypes,
                                boolean genXMLIdx,
                                boolean isGML3, CollectionPathInfo collectionPathInfo, boolean hasMultipleSrsNs) throws SQLException

	{
		// dbStr grows into one large anonymous PL/SQL block while parameters collects bind values
		// in the same order as the "?" placeholders are appended; bindInputParams later binds them
		// strictly by position. Every appended "?" must therefore be matched by exactly one
		// parameters.add, made in the same order, or all later binds shift. Collection slot
		// numbers are bound as Integer values rather than written into the text.
		StringBuffer dbStr  = new StringBuffer("");
		// Holds String, Integer and XMLType values only, because bindInputParams knows just those
		// three classes.
		ArrayList parameters = new ArrayList();
		try
		{
			// First register the XSDRef if not null
			if ((rtXsdRefId != null) && (schemaXml != null))
			{
				// The XSD row is written only when both the reference id and the schema are
				// present, in a separate statement run before the main block. The
				// delete-then-insert lets the same id be registered again, and the handler
				// swallows any error, so a failed insert here does not stop publishing.
				OraclePreparedStatement ps = null;
				try
				{
					// Register the XSD corresponding to the Schema
					dbStr = new StringBuffer("begin " +
						" delete from mdsys.CSW_rtXSDInfo$ "+
						" where rtXSDRefId = ?; " +
						" insert into mdsys.CSW_rtXSDInfo$ " +
						" values(?,?); " +
						" exception when others then null;" +
						" end; ");
					ps = (OraclePreparedStatement) connection.prepareStatement
							(dbStr.toString());
					// Placeholder 1 is the id for the delete; placeholders 2 and 3 are the id and
					// schema document for the insert.
					ps.setString(1,rtXsdRefId);
					ps.setString(2,rtXsdRefId);
					ps.setObject(3, schemaXml);
					ps.execute();
				}
				finally {
					if (ps!= null)
						ps.close ();
				}

			}

			/**
			 * generate sql query for register record type
			 */

			dbStr = new StringBuffer("declare ");

			// Local collections that receive the path lists. Each starts empty and is grown with
			// EXTEND before each indexed assignment, since assigning to a subscript past the
			// current count raises an error in PL/SQL.
			dbStr.append("spatialCols mdsys.StringList:= mdsys.StringList();");
			dbStr.append("docIds      mdsys.StringList:= mdsys.StringList();");
			dbStr.append("numPaths mdsys.StringList:= mdsys.StringList();");
			dbStr.append("idxCols mdsys.StringList:= mdsys.StringList();");
			dbStr.append("idxColTypes mdsys.StringList:= mdsys.StringList();");
			dbStr.append("tsCols      mdsys.StringList:= mdsys.StringList();");
			dbStr.append("srsCols      mdsys.StringList:= mdsys.StringList();");

			// A StringListList holds one StringList per collection path; the Item variable is
			// rebuilt for each path and then stored into the outer list.
			dbStr.append("collPathInfo mdsys.StringListList:= mdsys.StringListList();");
			dbStr.append("collPathInfoItem mdsys.StringList;");

			dbStr.append("spGeomPInfo mdsys.StringListList:= mdsys.StringListList();");
			dbStr.append("spGeomPInfoItem mdsys.StringList;");

			dbStr.append("spArrGeomPInfo mdsys.StringListList:= mdsys.StringListList();");
			dbStr.append("spArrGeomPInfoItem mdsys.StringList;");

			// The id taken from mdsys.rt_sq$ names every object created for this type: table
			// MDSYS.CSW_RT_<id>$, sequence rt_<id>_sq$, indexes csw_rt_<id>$_..., collection
			// tables csw_rt_<id>_cl<n>$ and role csw_typerole_<id>.
			dbStr.append("recordTypeId number ;");
			dbStr.append("dmlStr varchar2(4000);");
			dbStr.append(" begin ");
			// Get a value for recordTypeId
			dbStr.append(" select mdsys.rt_sq$.nextval into recordTypeId from dual;");

		    // Set the spatial columns, one per occurrence

			int indexCount = 1;
			PathInfo pathInfo = null;
			// A path that occurs n times is written n times, so spatialCols gets one entry per
			// occurrence. For example, paths with occurrence counts 1 and 3 yield slots 1 to 4,
			// with the second path in slots 2, 3 and 4. A count of 0 adds nothing for that path.
			if (spatialPaths != null)
			{
				for (int i=0; i < spatialPaths.size(); i++)
				{
					pathInfo = spatialPaths.get(i);
					if(pathInfo.getNumOfOccurrences() == 1)
					{
						dbStr.append("spatialCols.EXTEND;");
						dbStr.append("spatialCols(?) := ?;");
						parameters.add(new Integer(indexCount++));
						parameters.add(pathInfo.getPathContent());
					}
					else {
						for(int j=0; j<pathInfo.getNumOfOccurrences(); j++)
						{
							dbStr.append("spatialCols.EXTEND;");
							dbStr.append("spatialCols(?) := ?;");
							parameters.add(new Integer(indexCount++));
							parameters.add(pathInfo.getPathContent());
						}
					}
	            }

			}

			// Each timestamp path takes two consecutive slots, its content and then its type, so
			// the counter advances by two per path; two paths fill tsCols(1..4) as content1,
			// type1, content2, type2.
			indexCount = 1;
			if (tsPaths != null)
			{
				for (int i=0; i < tsPaths.size(); i++)
				{
					pathInfo = tsPaths.get(i);
					dbStr.append("tsCols.EXTEND;");
					dbStr.append("tsCols(?) := ?;");
					parameters.add(new Integer(indexCount++));
					parameters.add(pathInfo.getPathContent());
					dbStr.append("tsCols.EXTEND;");
					dbStr.append("tsCols(?) := ?;");
					parameters.add(new Integer(indexCount++));
					parameters.add(pathInfo.getPathType());
	            }

			}

			// Set the Ids
			if ((idPaths == null) || (idPaths.size() == 0))
			{
				// An absent or empty id list stores a NULL collection rather than an empty one;
				// otherwise slot i+1 receives path i.
				dbStr.append(" docIds := null; ");
			}
			else
			{
				for (int i=0; i< idPaths.size(); i++)
				{
					dbStr.append("docIds.EXTEND;");
					dbStr.append("docIds(?) := ?;");
					parameters.add(new Integer(i+1));
					parameters.add(idPaths.get(i));
				}
			}

			// Set the SRS Cols
			if ((srsPaths == null) || (srsPaths.size() == 0))
			{
				// Same rule for SRS paths: NULL when there are none, slot i+1 for path i
				// otherwise.
				dbStr.append(" srsCols := null; ");
			}
			else
			{
				for (int i=0; i< srsPaths.size(); i++)
				{
					dbStr.append("srsCols.EXTEND;");
					dbStr.append("srsCols(?) := ?;");
					parameters.add(new Integer(i+1));
					parameters.add(srsPaths.get(i));
				}
			}

			// The counter restarts at 1 for each collection, since every collection has its own
			// subscripts.
			indexCount = 1;
			if ((numPaths == null) || (numPaths.size() == 0))
			{
				dbStr.append(" numPaths := null; ");
			}
			else
			{
				for (int i=0; i< numPaths.size(); i++)
				{
					pathInfo = numPaths.get(i);
					dbStr.append("numPaths.EXTEND;");
					dbStr.append("numPaths(?) := ?;");
					parameters.add(new Integer(indexCount++));
					parameters.add(pathInfo.getPathContent());
				}
			}

			String[] indexCol;
			// Set the XML Index Cols
			indexCount = 1;
			// An empty or null idxCols sets both collections to NULL, whatever idxColTypes holds.
			// A non-empty idxCols needs a non-null idxColTypes, because that list is iterated
			// below.
			if ((idxCols == null) || (idxCols.size() == 0))
			{
				dbStr.append(" idxCols := null; ");
				dbStr.append(" idxColTypes := null; ");
			}
			else
			{
				for (int i=0; i< idxCols.size(); i++)
				{
					pathInfo = idxCols.get(i);
					dbStr.append("idxCols.EXTEND;");
					dbStr.append("idxCols(?) := ?;");
					parameters.add(new Integer(indexCount++));
					parameters.add(pathInfo.getPathContent());
				}

				// idxColTypes is flattened to three slots per entry (data type, format, index
				// type), so entry k fills slots 3k+1 to 3k+3; createXMLTableIndex reads the stored
				// array back in steps of three.
				indexCount = 1;
				for (int i=0; i< idxColTypes.size(); i++)
				{
					indexCol = idxColTypes.get(i);
					dbStr.append("idxColTypes.EXTEND;");
					dbStr.append("idxColTypes(?) := ?;");
					dbStr.append("idxColTypes.EXTEND;");

					// A null or empty format is written as a literal null so that slot needs no
					// value bind; the matching parameters.add further down is skipped under the
					// same test.
					if ((indexCol[1] == null) || indexCol[1].equals(""))
					{
						dbStr.append("idxColTypes(?) := null;");
					}
					else
					{
						dbStr.append("idxColTypes(?) := ?;");
					}

                    dbStr.append("idxColTypes.EXTEND;");
                    // A null index type is likewise written as a literal null with no value bind.
                    if (indexCol[2] != null)
                        dbStr.append("idxColTypes(?) := ?;");
                    else
                        dbStr.append("idxColTypes(?) := null;");

                    // Three slots are filled per type entry, each bound as its index and its value:
                    // the data type, the optional format and the optional index type. This gives
                    // four to six binds, matching the "?" placeholders appended above.
                    parameters.add(new Integer(indexCount++));
					parameters.add(indexCol[0]);
					parameters.add(new Integer(indexCount++));
					if ((indexCol[1] != null) && !indexCol[1].equals(""))
					{
						parameters.add(indexCol[1]);
					}

                    parameters.add(new Integer(indexCount++));
					if (indexCol[2] != null)
						parameters.add(indexCol[2]);
				}
			}

			// Populate the Collection Path Info
			if ((collectionPathInfo == null)
				|| (collectionPathInfo.getPathInfos().size() == 0))
			{
				// Each collection path i becomes entry i+1 of collPathInfo, holding all of that
				// path's content strings in slots starting at 1.
				dbStr.append(" collPathInfo := null; ");
			}
			else
			{
				for(int i = 0; i < collectionPathInfo.getPathInfos().size(); i++)
				{
					dbStr.append("collPathInfo.EXTEND;");
					// The item list is re-created for every collection path so each one starts
					// empty and its subscripts start again at 1.
					dbStr.append("collPathInfoItem := MDSYS.STRINGLIST();");

					pathInfo = collectionPathInfo.getPathInfo(i);
					for(int j = 0; j < pathInfo.getCollectionPathContentSize(); j++)
					{
						dbStr.append("collPathInfoItem.EXTEND;");
						dbStr.append("collPathInfoItem(?) := ?;");
						parameters.add(new Integer(j+1));
						parameters.add(pathInfo.getCollectionPathContent(j));
					}
					// Only the outer slot number is bound here; the item variable is referenced by
					// name in the text.
					dbStr.append("collPathInfo(?):= collPathInfoItem;");
					parameters.add(new Integer(i+1));
				}
			}

            // Only when several SRS namespaces are in use are the per-geometry namespace and alias
            // stored. Each spGeomPInfo entry is a two-slot list [namespace, alias] with null for a
            // missing value, following the order of sdoMetaInfo, and spArrGeomPInfo does the same
            // for each collection geometry.
            if(hasMultipleSrsNs){
                // Populate the srs namespace info of the spatial and
                // collection geometries only for multiple srs namespaces
                if (sdoMetaInfo != null) {
                    for (int i=0; i< sdoMetaInfo.size(); i++)
                    {
                        dbStr.append("spGeomPInfo.EXTEND;");
                        dbStr.append("spGeomPInfoItem := MDSYS.STRINGLIST();");

                        GeomMetaInfo geomInfo = sdoMetaInfo.get(i);


                        dbStr.append("spGeomPInfoItem.EXTEND;");
                        if ((geomInfo.getSRSNS() != null)) {
                            dbStr.append("spGeomPInfoItem(?) := ?;");
                            // The slot number is bound on both branches because the placeholder
                            // for the slot stays in the text; only the value bind depends on
                            // whether the namespace is null.
                            parameters.add(new Integer(1));
                            parameters.add(geomInfo.getSRSNS());
                        } else {
                            dbStr.append("spGeomPInfoItem(?) := null;");
                            parameters.add(new Integer(1));
                        }

                        dbStr.append("spGeomPInfoItem.EXTEND;");
                        if ((geomInfo.getSRSNSAlias() != null)) {
                            dbStr.append("spGeomPInfoItem(?) := ?;");
                            parameters.add(new Integer(2));
                            parameters.add(geomInfo.getSRSNSAlias());
                        } else {
                            dbStr.append("spGeomPInfoItem(?) := null;");
                            parameters.add(new Integer(2));
                        }

                        dbStr.append("spGeomPInfo(?):= spGeomPInfoItem;");
                        parameters.add(new Integer(i+1));

                    }
                }

                // getGeomMetaInfo(i) is the geometry metadata paired with collection path i, so
                // entries line up with the collection tables numbered i+1.
                if(collectionPathInfo != null){
                    for (int i=0; i< collectionPathInfo.getPathInfos().size(); i++)
                    {
                        GeomMetaInfo gmi = collectionPathInfo.getGeomMetaInfo(i);
                        dbStr.append("spArrGeomPInfo.EXTEND;");
                        dbStr.append("spArrGeomPInfoItem := MDSYS.STRINGLIST();");


                        dbStr.append("spArrGeomPInfoItem.EXTEND;");
                        if ((gmi.getSRSNS() != null)) {
                            dbStr.append("spArrGeomPInfoItem(?) := ?;");
                            parameters.add(new Integer(1));
                            parameters.add(gmi.getSRSNS());
                        } else {
                            dbStr.append("spArrGeomPInfoItem(?) := null;");
                            parameters.add(new Integer(1));
                        }

                        dbStr.append("spArrGeomPInfoItem.EXTEND;");
                        if ((gmi.getSRSNSAlias() != null)) {
                            dbStr.append("spArrGeomPInfoItem(?) := ?;");
                            parameters.add(new Integer(2));
                            parameters.add(gmi.getSRSNSAlias());
                        } else {
                            dbStr.append("spArrGeomPInfoItem(?) := null;");
                            parameters.add(new Integer(2));
                        }

                        dbStr.append("spArrGeomPInfo(?):= spArrGeomPInfoItem;");
                        parameters.add(new Integer(i+1));

                    }
                }
            }
            else
            {
                // Without multiple SRS namespaces both lists are stored as NULL and only the
                // type-wide srsNs and srsNsAlias below apply.
                dbStr.append(" spGeomPInfo := null; ");
                dbStr.append(" spArrGeomPInfo := null; ");
            }

			// Insert into the metadata table

			dbStr.append(" insert into MDSYS.CSW_Record_Types$ values(");
			// The INSERT names no columns, so values must follow the table's column order: id,
			// name, namespace, schema, data pointer, ids, spatial paths, timestamp paths, creation
			// time, three maps, SRS paths, SRS namespace and alias, XSD id, numeric paths, index
			// paths and types, XML index flag, extractor type, GML3 flag and the three collection
			// lists. Reordering these appends would store values in the wrong columns.
			dbStr.append("recordTypeId,");
			dbStr.append("?, ");
			parameters.add(typeName);
			dbStr.append("?, ");
			parameters.add(typeNs);
			dbStr.append("?, ");
			parameters.add(schemaXml);

			// The data pointer is the qualified name of the data table, for example
			// MDSYS.CSW_RT_42$ for id 42; dropRecordType and the versioning methods read it back
			// and derive the table name from it.
			dbStr.append(" 'MDSYS.CSW_RT_'"+"||recordTypeId"+ "||'$'"+", ");

			dbStr.append("docIds, ");
            dbStr.append("spatialCols, ");
			dbStr.append("tsCols, ");
			dbStr.append("sysdate, ");

			// Optional values that are null are written as a literal NULL, so neither a
			// placeholder nor a bind is added for them.
			if (briefMapXml != null)
			{
				dbStr.append(" ?,");
				parameters.add(briefMapXml);
			}
			else
				dbStr.append(" null,");
			if (summaryMapXml != null)
			{
				dbStr.append(" ?,");
				parameters.add(summaryMapXml);
			}
			else
				dbStr.append(" null,");
            if (dcmiMapXml != null)
			{
				dbStr.append(" ?, ");
				parameters.add(dcmiMapXml);
			}
			else
				dbStr.append(" null, ");

            // srsCols is always referenced; it already holds NULL when no SRS paths were given.
            dbStr.append(" srsCols,");

			if (srsNs != null)
			{
				dbStr.append(" ?, ");
				parameters.add(srsNs);
			}
			else
				dbStr.append(" null, ");

			if (srsNsAlias != null)
			{
				dbStr.append(" ?, ");
				parameters.add(srsNsAlias);
			}
			else
				dbStr.append(" null, ");

			if (rtXsdRefId != null)
			{
				dbStr.append(" ?, ");
				parameters.add(rtXsdRefId);
			}
			else
				dbStr.append(" null, ");

			// Only null is tested here; an empty list was already set to NULL inside the PL/SQL
			// above, so both cases store NULL.
			if(numPaths != null)
			{
				dbStr.append("  numPaths,  ");
			}
			else
			{
				dbStr.append("   null, ");
			}

			if(idxCols != null)
			{
				dbStr.append("  idxCols, idxColTypes, ");
			}
			else
			{
				dbStr.append("   null, null, ");
			}

			// Flags are stored as 'Y' or NULL, never 'N'; getIsXMLTableIndexCreated also treats
			// anything but 'Y' as false.
			if(genXMLIdx)
            {
				dbStr.append("  ?,  ");
				parameters.add("Y");
			}
            else
            {
                dbStr.append("  null, ");
            }

			if(idExtractorType != null)
			{
				dbStr.append("  ?, ");
				parameters.add(idExtractorType);
			}
			else
			{
				dbStr.append("  null, ");
			}

			if(isGML3)
            {
				dbStr.append("  ?");
				parameters.add("Y");
			}
            else
            {
                dbStr.append("  null");
            }

			// The three collection lists close the value list; each is either filled above or set
			// to NULL.
			dbStr.append(" , collPathInfo, spGeomPInfo, spArrGeomPInfo);");


            // Construct the DML string to create the table
			dbStr.append(" dmlStr := " +
							"'create table MDSYS.CSW_RT_'||recordTypeId"+"|| '$(" +
							"RecordId varchar2(4000) primary key, " +
							"DATACOL XMLTYPE, ");

			// The data table has RecordId as primary key, the XML document in DATACOL, one
			// SDO_GEOMETRY column per element of spatialPaths named SPATIALCOL0, SPATIALCOL1 and
			// so on, and a type column. The column count follows the list size, not the occurrence
			// counts used for spatialCols.
			int colId = 0;
			boolean firstCol = true;
			// The first geometry column is appended without a leading comma and later ones with
			// one; two paths give "... DATACOL XMLTYPE,  SPATIALCOL0 MDSYS.SDO_GEOMETRY ,
			// SPATIALCOL1 MDSYS.SDO_GEOMETRY, type varchar2(20))".
			for (int i=0; i < spatialPaths.size(); i++)
			{
				colId = i;
				if (firstCol == false)
				{
					dbStr.append("dmlStr := dmlStr || ', " +
							"SPATIALCOL"+colId +" MDSYS.SDO_GEOMETRY'; ");
				}
				else
				{
					dbStr.append(" dmlStr:= dmlStr || ' " +
							"SPATIALCOL"+colId+" MDSYS.SDO_GEOMETRY '; ");
					 firstCol = false;
				}

			}

			dbStr.append(" dmlStr := dmlStr || ', type varchar2(20))';");
			dbStr.append("execute immediate dmlStr;");
			// The sequence is dropped first in its own nested block whose handler ignores every
			// error, so a leftover sequence with the same name does not block creation and a
			// missing one is not a failure. The same drop-then-create pattern guards every index
			// created below.
			dbStr.append(" begin ");
			dbStr.append(" dmlStr := ' drop sequence mdsys.rt_'||recordTypeId "+"||'_sq$ ';");
			dbStr.append("execute immediate dmlStr;");
			dbStr.append(" EXCEPTION WHEN OTHERS THEN null; END; ");
			// Create the sequence for the document Ids

			dbStr.append(" dmlStr := "+
					"' create  sequence mdsys.rt_'||recordTypeId "+"||'_sq$ "+
					"START WITH 1 NOCACHE';");

			// The document-id sequence starts at 1 without caching; the type role is granted
			// access to it after this block has run.
			dbStr.append("execute immediate dmlStr;");

			// Populate the sdo meta info
			colId = 0;

			GeomMetaInfo geomInfo = null;

           // Entry i of sdoMetaInfo describes column SPATIALCOLi, so its order must match
           // spatialPaths. A non-zero SRID is passed to sdo_meta.change_all_sdo_geom_metadata and
           // zero passes NULL. Dimension names are escaped for two quoting levels, the dmlStr
           // literal and the string inside the generated call, so O'Neil becomes O''''Neil.
           if (sdoMetaInfo != null)
           {
            for (int i=0; i < sdoMetaInfo.size(); i++)
			{
				geomInfo = sdoMetaInfo.get(i);
				colId = i;

				if(geomInfo.getSRID() != 0)
				{
					dbStr.append(" dmlStr := 'begin mdsys.sdo_meta.change_all_sdo_geom_metadata(''MDSYS'', " +
							" ''CSW_RT_'||recordTypeId"+"||'$'', "+
							" ''SPATIALCOL" +colId+ "'', MDSYS.SDO_DIM_ARRAY("
							);
					// Dimension elements are separated by commas and their bounds and tolerance
					// are written as Java double text, for example
					// MDSYS.SDO_DIM_ELEMENT(''X'',-180.0,180.0,0.05) for one dimension from -180
					// to 180.
					for (int j=0; j< geomInfo.getNumOfDimensions(); j++)
					{
						dbStr.append(" MDSYS.SDO_DIM_ELEMENT(''" + escapeLiteral(geomInfo.getDimName(j), 2) + "''," +
								geomInfo.getLB(j) + "," + geomInfo.getUB(j) + "," +
								geomInfo.getTolerance(j) + ") " );
							if (j < geomInfo.getNumOfDimensions()-1)
							{
								dbStr.append(" , ");
							}
					}
					dbStr.append(" ),"+geomInfo.getSRID()+"); end;';" );
				}
				else
				{
					dbStr.append(" dmlStr := 'begin mdsys.sdo_meta.change_all_sdo_geom_metadata(''MDSYS'', " +
						" ''CSW_RT_'||recordTypeId"+"||'$'', "+
						" ''SPATIALCOL" +colId+ "'', MDSYS.SDO_DIM_ARRAY("
						);
					for (int j=0; j< geomInfo.getNumOfDimensions(); j++)
					{
						dbStr.append(" MDSYS.SDO_DIM_ELEMENT(''" + escapeLiteral(geomInfo.getDimName(j), 2) + "''," +
								geomInfo.getLB(j) + "," + geomInfo.getUB(j) + "," +
								geomInfo.getTolerance(j) + ") " );
							if (j < geomInfo.getNumOfDimensions()-1)
							{
								dbStr.append(" , ");
							}
					}
					dbStr.append(" ),null); "+
								"end;';" );
				}

				dbStr.append("execute immediate dmlStr;");
				// The spatial index for column i is named csw_rt_<id>$_spatialColi; an existing
				// index of that name is dropped first and errors from that drop are ignored.
				if (genSpatialIdx)
				{
					dbStr.append(" begin ");
					dbStr.append(" dmlStr := ' drop index mdsys.csw_rt_'||recordTypeId "+"||'$_spatialCol"+colId+" ';");
					dbStr.append("execute immediate dmlStr;");
					dbStr.append(" EXCEPTION WHEN OTHERS THEN null; END; ");

					dbStr.append(" dmlStr := '  create index mdsys.csw_rt_'||recordTypeId "+ "||'$_spatialCol"+colId+" on mdsys.csw_rt_'"+
							"||recordTypeId||'$(spatialCol"+colId+") "+
							" indextype is mdsys.spatial_index'; ");
					dbStr.append("execute immediate dmlStr;");
				}
			}
		}

		// Setup the XMLTable Index
		if((idxCols != null) && genXMLIdx)
		{
			// Only the path content strings are handed to the generators. The create statement
			// builds the XML table index with a placeholder column, and the statement from
			// generateXMLTableIndex then alters it with the real column list, so the two must run
			// in this order. Both generated texts read the recordTypeId variable declared at the
			// top of this block.
			ArrayList idxColList = new ArrayList();
			pathInfo = null;
            for(int i = 0; i < idxCols.size(); i++)
            {
                pathInfo= idxCols.get(i);
                idxColList.add(pathInfo.getPathContent());
            }

            dbStr.append(" begin ");
            dbStr.append(
            " dmlStr := ' drop index mdsys.csw_rt_'||recordTypeId "+"||'$_idx ';");
            dbStr.append("execute immediate dmlStr;");
            dbStr.append(" EXCEPTION WHEN OTHERS THEN null; END; ");
            // Generate the create index command for the RecordsView
            dbStr.append(
                " dmlStr := "+
                CSWAdmin.
                generateCreateXMLTableIndex(typeNs,typeName,idxColList,idxColTypes) +
                ";");
            dbStr.append("execute immediate dmlStr;");
            // Generate the command that sets the columns of the RecordsView
            dbStr.append(
                " dmlStr := "+
                CSWAdmin.
                generateXMLTableIndex(typeNs,typeName,idxColList,idxColTypes) +
                ";");
            dbStr.append("execute immediate dmlStr;");

            // Entry i gets a B-tree or unique index on column indexcoli of the records view
            // csw_rt_<id>$_RV, which the XML table index defines; an entry with no index type or
            // another value gets no index.
            for(int i = 0; i < idxColTypes.size(); i++)
            {
                indexCol = idxColTypes.get(i);
                if (indexCol[2] != null)
                {

                    if(indexCol[2].equals(BTREE))
                    {
                        dbStr.append(" begin ");
                        dbStr.append(" dmlStr := ' drop index mdsys.csw_rt_'||recordTypeId "+"||'$_idx_n"+i+" ';");
                        dbStr.append("execute immediate dmlStr;");
                        dbStr.append(" EXCEPTION WHEN OTHERS THEN null; END; ");

                        dbStr.append(" dmlStr := '  create index mdsys.csw_rt_'||recordTypeId "+ "||'$_idx_n"
                            +i+" on mdsys.csw_rt_'"+
                            "||recordTypeId||'$_RV(indexCol"+i+") "+
                            "'; ");

                        dbStr.append("execute immediate dmlStr;");
                    }
                    else if(indexCol[2].equals(UNIQUE))
                    {
                        dbStr.append(" begin ");
                        dbStr.append(" dmlStr := ' drop index mdsys.csw_rt_'||recordTypeId "+"||'$_idx_n"+i+" ';");
                        dbStr.append("execute immediate dmlStr;");
                        dbStr.append(" EXCEPTION WHEN OTHERS THEN null; END; ");

                        dbStr.append(" dmlStr := '  create unique index "+
                        "mdsys.csw_rt_'||recordTypeId "+ "||'$_idx_n"
                            +i+" on mdsys.csw_rt_'"+
                            "||recordTypeId||'$_RV(indexCol"+i+") "+
                            "'; ");
                        dbStr.append("execute immediate dmlStr;");
                    }
                }
            }
		}

		// spatial_csw_admin gets full access to the data table as the last step of the block.
		dbStr.append(" dmlStr :=  'grant all on MDSYS.CSW_RT_'"+
			"||recordTypeId"+"||'$ to spatial_csw_admin '; ");

			dbStr.append("execute immediate dmlStr;");
		dbStr.append("end;");
			// The whole block runs as one statement; any failure inside it raises an SQLException
			// that the handler at the end of this method answers by calling dropRecordType.
			OraclePreparedStatement ps = null;
			try {
				ps = (OraclePreparedStatement) connection.prepareStatement
						(dbStr.toString());
				// Binding must happen after the text is complete, since parameters is positional
				// over the entire block.
				bindInputParams(ps,parameters);
				print(" dbStr : " + dbStr.toString());
				ps.executeUpdate();

			}
			finally {
				if (ps!= null)
					ps.close ();
			}

		dbStr  = new StringBuffer("");

			// Each collection path i gets table csw_rt_<id>_cl<i+1>$, whose PKCOL references the
			// data table's RecordId with ON DELETE CASCADE, so deleting a record removes its
			// collection geometries. The id is looked up again by name and namespace because the
			// main block does not return it to Java.
			if(collectionPathInfo != null)
			{
				ArrayList pathInfos = collectionPathInfo.getPathInfos();

				// Create the collection tables

				for(int i = 0; i < pathInfos.size(); i++)
				{
					dbStr  = new StringBuffer("");
					try
					{
						dbStr.append("declare ");
						dbStr.append("rtId number; ");
						dbStr.append("dmlStr varchar2(4000); ");
						dbStr.append("begin ");
						dbStr.append("select recordTypeId into rtId from mdsys.CSW_Record_Types$ ");
						dbStr.append("where typeName = ? and typeNameNS = ?; ");
						dbStr.append(" dmlStr := ' create table mdsys.csw_rt_'|| rtId||'_cl"+(i+1));
						dbStr.append("$( PKCOL varchar2(4000) references mdsys.csw_rt_'|| rtId ");
						dbStr.append("||'$(recordId) on delete cascade , collection_path varchar2(4000), collection_item SDO_GEOMETRY)' ; ");
						dbStr.append("execute immediate dmlStr; ");
						dbStr.append("end;");

						ps = (OraclePreparedStatement) connection.prepareStatement(dbStr.toString());
						ps.setString(1, typeName);
						ps.setString(2,typeNs);
						ps.execute();
						// The statement is closed and set to null before ps is reused, so the
						// finally block does not close it a second time.
						ps.close();
						ps = null;

						geomInfo = collectionPathInfo.getGeomMetaInfo(i);
						// Now populate the sdo meta for this
						dbStr  = new StringBuffer("");

						// Metadata for the collection_item column follows the same rule as the
						// main geometry columns: a non-zero SRID is passed through and zero
						// becomes NULL.
						if(geomInfo.getSRID() != 0)
						{
							// populate the sdo meta for this row
							dbStr.append("declare ");
							dbStr.append("rtId number; ");
							dbStr.append("dmlStr varchar2(4000); ");
							dbStr.append("begin ");
							dbStr.append("select recordTypeId into rtId from mdsys.CSW_Record_Types$ ");
							dbStr.append("where typeName = ? and typeNameNS = ?; ");
							dbStr.append(" dmlStr := 'begin mdsys.sdo_meta.change_all_sdo_geom_metadata(''MDSYS'', " +
									" ''CSW_RT_'||rtId"+"||'_cl"+(i+1)+"$'', "+
									" ''collection_item'', MDSYS.SDO_DIM_ARRAY("
									);
							for (int j=0; j< geomInfo.getNumOfDimensions(); j++)
							{
								dbStr.append(" MDSYS.SDO_DIM_ELEMENT(''" + escapeLiteral(geomInfo.getDimName(j), 2) + "''," +
										geomInfo.getLB(j) + "," + geomInfo.getUB(j) + "," +
										geomInfo.getTolerance(j) + ") " );
									if (j < geomInfo.getNumOfDimensions()-1)
									{
										dbStr.append(" , ");
									}
							}
							dbStr.append("  )," + geomInfo.getSRID() +"); " +
									"end;'; " );

						}
						else
						{
							dbStr.append("declare ");
							dbStr.append("rtId number; ");
							dbStr.append("dmlStr varchar2(4000); ");
							dbStr.append("begin ");
							dbStr.append("select recordTypeId into rtId from mdsys.CSW_Record_Types$ ");
							dbStr.append("where typeName = ? and typeNameNS = ?; ");
							dbStr.append(" dmlStr := 'begin mdsys.sdo_meta.change_all_sdo_geom_metadata(''MDSYS'', " +
									" ''CSW_RT_'||rtId"+"||'_cl"+(i+1)+"$'', "+
									" ''collection_item'', MDSYS.SDO_DIM_ARRAY("
									);
							for (int j=0; j< geomInfo.getNumOfDimensions(); j++)
							{
								dbStr.append(" MDSYS.SDO_DIM_ELEMENT(''" + escapeLiteral(geomInfo.getDimName(j), 2) + "''," +
										geomInfo.getLB(j) + "," + geomInfo.getUB(j) + "," +
										geomInfo.getTolerance(j) + ") " );
									if (j < geomInfo.getNumOfDimensions()-1)
									{
										dbStr.append(" , ");
									}
							}
							dbStr.append(" ),null); " +
										 "end;'; "  );
						}

						dbStr.append("execute immediate dmlStr;");

						if (genSpatialIdx)
						{
							dbStr.append(" begin ");
							dbStr.append(" dmlStr := ' drop index mdsys.csw_rt_'||rtId" +
									"||'_cl"+(i+1)+"$_spatialCol ';");
							dbStr.append("execute immediate dmlStr;");
							dbStr.append(" EXCEPTION WHEN OTHERS THEN null; END; ");

							// The collection spatial index passes sdo_indx_dims from
							// getSpatialIndexDimension, which processGeomMetaInfo sets to 2 unless
							// the descriptor gives sdoIndexDimension.
							dbStr.append(" dmlStr := '  create index mdsys.csw_rt_'||rtId "+ "||'_cl"+(i+1)+"$_spatialCol" +
									" on mdsys.csw_rt_'"+"||rtId||'_cl"+(i+1)+"$(collection_item) "+
									" indextype is mdsys.spatial_index " +
									" parameters (''sdo_indx_dims="+
									geomInfo.getSpatialIndexDimension()+"'')'; ");
							dbStr.append("execute immediate dmlStr;");
						}
						dbStr.append("end;");

						ps = (OraclePreparedStatement) connection.prepareStatement(dbStr.toString());
						ps.setString(1, typeName);
						ps.setString(2,typeNs);
						print("coll command: " + dbStr.toString());
						ps.execute();
					}
					finally
					{
						if(ps != null)
							ps.close();
					}
					// Each collection table's work is committed as soon as it is done.
					connection.commit();

				}
			}
        // roleId stays -1 unless the block below succeeds. The value returned through the third
        // placeholder is the record type id, which also names the role, and it is later passed to
        // setDomainInfo as the record type id.
        int roleId = -1;
	    OracleCallableStatement orc = null;
		try {
			orc = (OracleCallableStatement)connection.prepareCall
				("declare " +
					" rtId number; " +
					" dmlStr varchar2(4000); " +
					" begin " +
					" select recordTypeId into rtId from mdsys.CSW_Record_Types$ " +
					" where TYPENAME = ? and " +
					" TYPENAMENS = ?; " +
					" dmlStr := ' create role csw_typerole_'|| rtId; " +
					" execute immediate dmlStr; " +
					" ? := rtId; " +
					" end;" );

			// Placeholder 3 is the output that receives rtId; placeholders 1 and 2 are the name
			// and namespace used in the lookup.
			orc.registerOutParameter(3, java.sql.Types.NUMERIC);
			orc.setString(1, typeName);
			orc.setString(2,typeNs);
			orc.execute();
			roleId = orc.getInt(3);

		}
		finally {
			if (orc!= null)
				orc.close ();
		}

		connection.commit();
			try {
		// The type role gets full access to the data table and to its document-id sequence, the
		// objects a user granted through grantRecordTypeToUser works with.
		ps = (OraclePreparedStatement) connection.prepareStatement
			(" declare " +
			 " rtId number; " +
			 " dmlStr varchar2(4000); " +
			 " begin " +
			 " select recordTypeId into rtId from mdsys.CSW_Record_Types$ " +
			 " where TYPENAME = ? and " +
			 " TYPENAMENS = ?; " +
			 " dmlStr := ' grant all on MDSYS.CSW_RT_'||rtId||'$ to csw_typerole_'|| rtId; " +
			 " execute immediate dmlStr; " +
			 " dmlStr := ' grant all on MDSYS.rt_'||rtId||'_sq$ to csw_typerole_'|| rtId; " +
			 " execute immediate dmlStr; " +
			 " end;");
		ps.setString(1, typeName);
		ps.setString(2,typeNs);
		ps.execute();
			}
			finally {
				if (ps!= null)
					ps.close ();
			}

			// Each collection table cl1, cl2, ... gets the same grant, numbered as at creation.
			if(collectionPathInfo != null)
			{
				ArrayList pathInfos = collectionPathInfo.getPathInfos();
				for(int i = 0; i < pathInfos.size(); i++)
				{
					try {
					ps = (OraclePreparedStatement) connection.prepareStatement
						(" declare " +
						 " rtId number; " +
						 " dmlStr varchar2(4000); " +
						 " begin " +
						 " select recordTypeId into rtId from mdsys.CSW_Record_Types$ " +
						 " where typeName = ? and typeNameNS = ?; " +
						 " dmlStr := ' grant all on MDSYS.CSW_RT_'||rtId||'_cl"+(i+1) +
						 "$ to csw_typerole_'|| rtId; " +
						 " execute immediate dmlStr; " +
						 " end;");

					ps.setString(1, typeName);
					ps.setString(2,typeNs);
					ps.execute();
					}
					finally {
						if (ps!= null)
							ps.close ();
					}
				}
			}

		// The records view grant is made only when the XML index was requested, since the view is
		// defined by that index.
		if(genXMLIdx)
		{
				try {
		ps = (OraclePreparedStatement) connection.prepareStatement
			(" declare " +
			 " rtId number; " +
			 " dmlStr varchar2(4000); " +
			 " begin " +
			 " select recordTypeId into rtId from mdsys.CSW_Record_Types$ " +
			 " where TYPENAME = ? and " +
			 " TYPENAMENS = ?; " +
			 " dmlStr := ' grant all on MDSYS.CSW_RT_'||rtId||'$_RV to csw_typerole_'|| rtId; " +
			 " execute immediate dmlStr; " +
			 " end;");

			ps.setString(1, typeName);
			ps.setString(2,typeNs);
			ps.execute();
				}
				finally {
					if (ps!= null)
						ps.close ();
				}
		}

		// Processing logic for the type is generated last, once all tables, grants and metadata
		// exist. Here the namespace is bound before the name, the reverse of the lookups above.
		dbStr = new StringBuffer("");

		// Generate the processing logic for the record type
		dbStr.append("begin mdsys.sdo_csw_process.genRecordTypeProcessingLogic(? , ?) ; end;");

				try {
						print(" dbStr : " + dbStr.toString());
						ps = (OraclePreparedStatement)connection.prepareStatement(dbStr.toString());
						ps.setString(1, typeNs);
						ps.setString(2, typeName);
						ps.executeUpdate();
					}
					finally {
						if (ps!= null)
							ps.close ();
					}

		// Now add the domain information
		if(setDomainInfo)
		{
            // Each key of domainInfo is a parameter name mapped to its allowed values; each
            // becomes one row tied to the id returned from the role block.
            if(domainInfo != null)
            {
				Enumeration enum_domainInfo = domainInfo.keys();
				while(enum_domainInfo.hasMoreElements())
				{
					String attr = (String) enum_domainInfo.nextElement();
					setDomainInfo(connection, roleId, null, attr,
						domainInfo.get(attr));
				}
            }
		}


		// Setup the RecordViewMap Information

        if (setRecordViewMap)
        {
            if(recordViewMap != null)
            {
                for(int i=0; i < recordViewMap.size(); i++)
                {
                     // Each entry is a five-element list in the order produced by
                     // processRecordViewMap: namespace, view source name, target type name, map
                     // document and map type; the casts here depend on that order and length.
                     ArrayList temp = (ArrayList)recordViewMap.get(i);
                     setRecordViewMap(connection,(String)temp.get(0),
                        (String)temp.get(1),
                        (String)temp.get(2),
                        (XMLType)temp.get(3),
                        (String)temp.get(4));
                }
            }
        }
	    return;
		}

		catch (SQLException sqle)
		{
			// On any SQLException the partly published type is removed through dropRecordType and
			// the original exception is rethrown to the caller.
			if(debug)
			{
				 sqle.printStackTrace(System.out);
			}
			CSWAdmin.dropRecordType(connection,typeNs,typeName);
			throw sqle;
		}

	}

	/**
	 * Binds element i to placeholder i+1, choosing the setter by the element's exact runtime class
	 * name: String, Integer or XMLType. An element of any other class is skipped and its
	 * placeholder is left unbound; a null element throws NullPointerException at getClass.
	 */
	private static void bindInputParams(OraclePreparedStatement ps, ArrayList
					  parameters) throws SQLException
	{
        if((parameters != null) && (parameters.size() != 0))
		{
			for (int i = 0; i < parameters.size(); i++)
			{
				if(parameters.get(i).getClass().getName().equals("java.lang.String"))
				{
					ps.setString(i+1,(String)parameters.get(i));
				}
				else if(parameters.get(i).getClass().getName().equals("java.lang.Integer"))
				{
					ps.setInt(i+1,((Integer)parameters.get(i)).intValue());
				}
				else if(parameters.get(i).getClass().getName().equals("oracle.xdb.XMLType"))
				{
					ps.setObject(i+1,(XMLType)parameters.get(i));
				}
			}
		}
	}

	/**
	 * Drops an existing CSW Record Type
	 * @param connection Database connection to be used
	 * @param typeNs Namespace of the record type to be dropped
	 * @param typeName Name of the record type to be dropped
	 * @throws SQLException
	 */
	public static void dropRecordType (OracleConnection connection,
									String typeNs,
									String typeName)
		throws SQLException
	{
	   // Removes what publishRecordType creates, in one PL/SQL block: the catalog row, spatial
	   // metadata for the data table and its collection tables, the view, collection tables, data
	   // table, sequence and role. Each drop has its own handler that ignores errors, so a partly
	   // published type can still be cleaned up; only the first lookup fails, with NO_DATA_FOUND,
	   // when no such type exists.
	   StringBuffer dbStr = new StringBuffer();
	   dbStr.append(" declare l_table_name varchar2(30); ");
       dbStr.append(" l_dataPointer varchar2(60); ");
       dbStr.append("l_spatialArrList mdsys.StringListList; ");
       dbStr.append(" dmlStr varchar2(4000); ");
	   dbStr.append(" l_recordTypeId number; ");
	   // The table name is taken from the stored data pointer from position 7, which removes the
	   // six-character "MDSYS." prefix: MDSYS.CSW_RT_42$ gives CSW_RT_42$, upper-cased to match
	   // the metadata rows.
	   dbStr.append(" begin ");

	   // Find the recordTypeId and dataPointer and spatialArrList
	   dbStr.append(" select dataPointer, recordTypeId, spatialArrList " +
	   " into l_dataPointer, l_recordTypeId , l_spatialArrList "+
	   "from mdsys.csw_record_types$ "+
	   "where TypeName = ? and TypeNameNS = ?; ");

	   // Get the Table name
	   dbStr.append(" l_table_name := upper(substr(l_dataPointer, 7)); ");

	   // Now delete from the CSW_Record_Types table
	   dbStr.append(" delete from mdsys.csw_record_Types$ where recordTypeId = l_recordTypeId; ");

	   // Next thing is to delete the corresponding metadata

	   dbStr.append(" delete from mdsys.sdo_geom_metadata_table ");
	   dbStr.append(" where sdo_owner = 'MDSYS' and sdo_table_name = l_table_name; ");
	   dbStr.append(" delete from mdsys.sdo_geom_metadata_table ");
	   // A second delete removes metadata for the collection tables, whose names follow the
	   // CSW_RT_<id>_CL<n>$ pattern.
	   dbStr.append(" where sdo_owner = 'MDSYS' and sdo_table_name like "+
			"'CSW_RT_'||l_recordTypeId||'_CL%$'; ");

	   // Now drop the VIEW
	   dbStr.append(" begin ");
	   dbStr.append(" dmlStr := 'drop view mdsys.csw_rt_'||l_recordTypeId||'$_sview$'; ");
	   dbStr.append(" execute immediate dmlStr; ");
	   dbStr.append(" exception when others then null; ");
       dbStr.append(" end; ");
        // Now drop the Collection tables
	   dbStr.append(" begin ");
		// Tables csw_rt_<id>_cl<i>$ are dropped for each index i of the stored spatialArrList,
		// using the same 1-based numbering as at creation. A NULL list skips the loop, and because
		// one handler covers the whole loop, the first failing drop ends it.
		dbStr.append(" if(l_spatialArrList is not null) then ");
		dbStr.append(" for i in l_spatialArrList.first..l_spatialArrList.last loop ");
			dbStr.append(" dmlStr := 'drop table mdsys.csw_rt_'||l_recordTypeId||'_cl'||i||'$'; ");
			dbStr.append(" execute immediate dmlStr; ");
		dbStr.append(" end loop; ");
        dbStr.append(" end if; ");
	   dbStr.append(" exception when others then null; ");
       dbStr.append(" end; ");
	   // Now drop the table
	   dbStr.append(" begin ");
	   // The data table is dropped after its collection tables, whose foreign keys reference it.
	   dbStr.append(" dmlStr := 'drop table mdsys.csw_rt_'||l_recordTypeId||'$'; ");
	   dbStr.append(" execute immediate dmlStr; ");
	   dbStr.append(" exception when others then null; ");
       dbStr.append(" end; ");
	   // Now drop the sequence
	   dbStr.append(" begin ");
	   dbStr.append(" dmlStr := 'drop sequence mdsys.rt_'||l_recordTypeId||'_sq$'; ");
	   dbStr.append(" execute immediate dmlStr; ");
	   dbStr.append(" exception when others then null; ");
       dbStr.append(" end; ");
	   dbStr.append(" begin ");
	   // The role is dropped last, after all objects granted to it are gone.
	   dbStr.append(" dmlStr := 'drop role csw_typerole_'||l_recordTypeId; ");
	   dbStr.append(" execute immediate dmlStr; ");
	   dbStr.append(" exception when others then null; ");
       dbStr.append(" end; ");

	   dbStr.append(" end; ");

            OraclePreparedStatement ps = null;
			try {
				ps = (OraclePreparedStatement)
					connection.prepareStatement(dbStr.toString());
				ps.setString(1, typeName);
				ps.setString(2,typeNs);
				ps.executeUpdate();
			}
			finally {
				if (ps!= null)
					ps.close ();
			}
	}

	private static URL createURL(String filename)
	{
		URL url = null;
		try {
			url = new URL(filename);
		} catch (MalformedURLException e) {
			File f = new File(filename);
			try {
				//First get the absolute path, replacing any backslashes
				//with forward slashes.
				String path = f.getAbsolutePath();
				String separator = System.getProperty("file.separator");
				if (separator.length() == 1)
				{
					char sep = separator.charAt(0);
					if (sep != '/')
						path = path.replace(sep,'/');
					if (path.charAt(0) != '/')
						path = "/" + path;
				}
				String file = "file://" + path;
				url = new URL(file);
			} catch (MalformedURLException me) {
				//This shouldn't happen
				print("Cannot create url for: " + filename);
				System.exit(0);
			}
		}

		return url;
	}

	/**
	 * Output goes to standard out only while debug is true.
	 */
	private static void print(String msg)
	{
		if(debug)
			System.out.println(msg);
	}

	/**
	 * Sets domain information
	 * @param con database connection
	 * @param recordTypeId Id of the record type
	 * @param typeName Name of the record type
	 * @param parameterName parameter for which domain information is to be set
	 * @param values Contains the list of all values the parameter can take
	 * @throws SQLException
	 */
	public static void setDomainInfo(Connection con, int recordTypeId, String typeName,
							String parameterName,
                            ArrayList<String> values) throws SQLException
	{
		 // Values are converted to CHAR in the default character set and wrapped in an
		 // MDSYS.STRINGLIST array so the whole list is stored as one column value; an empty list
		 // stores an empty array and a null list throws NullPointerException at size().
		 CHAR[] cValues = new CHAR[values.size()];
		 for(int i = 0; i < values.size(); i++)
			 cValues[i] = (new CHAR(values.get(i), CHAR.DEFAULT_CHARSET));

		 ArrayDescriptor desc = ArrayDescriptor.createDescriptor ("MDSYS.STRINGLIST", con);
		 ARRAY valArr = new ARRAY(desc,con,cValues);

		// Columns are filled by position: record type id, NULL, parameter name and the value
		// array. No delete precedes the insert; deleteDomainInfo removes the rows for a parameter.
		String sqlStr =                 "insert into mdsys.CSW_DomainInfo$ "+
									   "values (?,?,?,?)";
        OraclePreparedStatement ps = null;

		try {
            ps = (OraclePreparedStatement)
                con.prepareStatement(sqlStr);
			ps.setInt(1,recordTypeId);
			// The second column is always bound as NULL; the typeName argument is not passed to
			// the statement.
			ps.setString(2,null);
			ps.setString(3,parameterName);
			ps.setObject(4,valArr);

			ps.executeUpdate();
		}
		finally {
			if (ps!= null)
				ps.close ();
		}

	}

	/**
	 * Deletes domain information - This method is used for simple parameter
	 * @param con database connection
	 * @param recordTypeId Id of the record type
	 * @param parameterName Parameter for which domain information is to be deleted
	 * @throws SQLException
	 */
	public static void deleteDomainInfo(Connection con,
							int recordTypeId, String parameterName)
                            throws SQLException
	{
		// Removes every row for the record type and parameter name, whatever values they hold.
		String sqlStr =                 " delete from mdsys.CSW_DomainInfo$ "+
									   "where recordTypeId = ? and " +
									   " parameterName = ?";
        OraclePreparedStatement ps = null;

		try {
            ps = (OraclePreparedStatement)
                con.prepareStatement(sqlStr);
			ps.setInt(1,recordTypeId);
			ps.setString(2,parameterName);
			ps.executeUpdate();
		}
		finally {
			if (ps!= null)
				ps.close ();
		}

	}


    /**
     * Populate Records View info
     *
     */
	public static void setRecordViewMap(Connection con, String
                recordTypeNs, String viewSrcName, String targetTypeName,
                    XMLType mapInfo, String mapType)
        throws SQLException
    {
             // The delete and the insert run in one block, so a call replaces any existing map for
             // the same namespace, view source and target type. The delete key leaves out the map
             // type, so a map of a different type for the same key is replaced too. The three key
             // values are bound twice, once for each statement.
             String sqlStr =    "begin "+
                                " delete from mdsys.CSW_RecordViewMap$ where "+
                                " RECORDTYPENS = ? and VIEWSRCNAME = ? and "+
                                   " TARGETTYPENAME = ?; "+
                                   "insert into mdsys.CSW_RecordViewMap$ "+
                                       "values (?,?,?,?,?) ; "+
                                       "end; ";
        OraclePreparedStatement ps = null;

		try {
            ps = (OraclePreparedStatement)con.prepareStatement(sqlStr);
			ps.setString(1,recordTypeNs);
            ps.setString(2,viewSrcName);
            ps.setString(3,targetTypeName);
			ps.setString(4,recordTypeNs);
            ps.setString(5,viewSrcName);
            ps.setString(6,targetTypeName);
            ps.setObject(7,mapInfo);
            ps.setString(8,mapType);

			ps.executeUpdate();
		}
		finally {
			if (ps!= null)
				ps.close ();
		}

    }

    /**
     * Delete Records View info
     *
     */
	public static void deleteRecordViewMap(Connection con, String
                recordTypeNs, String  viewSrcMap,String targetTypeName, String
                    mapType)
        throws SQLException
    {
             // Unlike setRecordViewMap, the map type is part of the key here, so only a row with a
             // matching type is removed.
             String sqlStr =    " delete from mdsys.CSW_RecordViewMap$ "+
                                   "where recordTypeNs = ? and " +
                                   " viewSrcName = ? and targetTypeName = ? and "+
                                   " mapType = ?";
        OraclePreparedStatement ps = null;

		try {
            ps = (OraclePreparedStatement)con.prepareStatement(sqlStr);
			ps.setString(1,recordTypeNs);
            ps.setString(2,viewSrcMap);
            ps.setString(3,targetTypeName);
			ps.setString(4,mapType);
			ps.executeUpdate();
		}
		finally {
			if (ps!= null)
				ps.close ();
		}

    }

	/**
	 * Sets Capabilities information
	 * @param con database connection
	 * @param id Id of capabilities - not used, the id 1 is always stored
	 * @param capabilities Value of capabilities
	 * @throws SQLException
	 */
	public static void setCapabilitiesInfo(Connection con, int id, XMLType
                                    capabilities)
                            throws SQLException
	{
		// All rows are deleted before the insert, so the table is left with the single row just
		// written, stamped with sysdate.
		String sqlStr =                 "begin " +
                                        " delete from mdsys.CSW_CapabilitiesInfo$ ;"+
                                        " insert into mdsys.CSW_CapabilitiesInfo$ "+
									   "values (?,?,sysdate); end;";
        OraclePreparedStatement ps = null;

		try {
            ps = (OraclePreparedStatement)
                con.prepareStatement(sqlStr);

			ps.setInt(1,1);
			ps.setObject(2,capabilities);
			ps.executeUpdate();
		}
		finally {
			if (ps!= null)
				ps.close ();
		}

	}

	/**
	 * Sets Plugin information
	 * @param con database connection
	 * @param typeNs Namespace of asset
	 * @param typeName Name of asset
	 * @param resourcePath Resource path of the plugin
	 * @throws SQLException
	 */
	public static void registerTypePluginMap(Connection con, String typeNs,
                                    String typeName, String resourcePath)
                            throws SQLException
	{
		// Delete-then-insert keeps at most one plugin resource path per namespace and name pair;
		// the two key values are bound again for the insert.
		String sqlStr =    "begin " +
                           " delete from mdsys.csw_plugin_map$ "+
                           "where typens = ? and typename = ?; "+
                           "insert into mdsys.csw_plugin_map$ "+
                           "values (?,?,?); end;";
		OraclePreparedStatement ps = null;

		try {
            ps = (OraclePreparedStatement)con.prepareStatement(sqlStr);
			ps.setString(1, typeNs);
            ps.setString(2, typeName);

            ps.setString(3, typeNs);
			ps.setString(4, typeName);
            ps.setString(5, resourcePath);
			ps.executeUpdate();
		}
		finally {
			if (ps!= null)
				ps.close ();
		}
	}


	/**
	 * Finds the id of a record type
	 * @param con database connection
	 * @param typeNs Namespace of the record type
	 * @param typeName Name of the record type
	 * @return Id of the record type
	 * @throws SQLException
	 */
	public static int getRecordTypeId(Connection con, String typeNs,
                                    String typeName)
                            throws SQLException
	{
	   // -1 means no matching row; when rows exist only the first one is read.
	   int recordTypeId = -1;
		String sqlStr =      "select recordTypeId "+
							 "from mdsys.csw_record_types$ "+
							 "where TYPENAMENS = ? and "+
							 "TYPENAME = ?";
       OraclePreparedStatement ps = null;
       OracleResultSet rs = null;

		try {
            ps = (OraclePreparedStatement)con.prepareStatement(sqlStr);
			ps.setString(1, typeNs);
            ps.setString(2, typeName);
			rs = (OracleResultSet) ps.executeQuery();
			if (rs.next())
			 recordTypeId = rs.getInt(1);
		}
		finally {
			if (rs!= null)
				rs.close ();
			if (ps!= null)
				ps.close ();
		}

		return recordTypeId;
	}



	/**
	 * Enable versioning on a particular record type.
	 * @param con database connection
	 * @param typeNs Namespace of the Record Type
	 * @param typeName Name of the Record Type for which versioning
	 * is to be enabled
	 * @throws SQLException
	 */
	public static void enableVersioning(OracleConnection con, String typeNs,
                                    String typeName)
                            throws SQLException
	{
		// The stored data pointer, for example MDSYS.CSW_RT_42$, is passed to
		// dbms_wm.enableVersioning through dynamic PL/SQL. The ''' sequences produce one quote
		// inside the generated text, so it becomes begin
		// dbms_wm.enableVersioning('MDSYS.CSW_RT_42$'); end;. An unknown type raises
		// NO_DATA_FOUND.
		StringBuffer dbStr = new StringBuffer();
	   dbStr.append("declare ");
       dbStr.append(" l_dataPointer varchar2(61); ");
	   dbStr.append("dmlStr varchar2(4000); ");
	   dbStr.append(" begin ");
	   dbStr.append(" select dataPointer into l_dataPointer "+
	   " from mdsys.csw_record_Types$ "+
	   " where typename = ? and TYPENAMENS = ?; ");
	   dbStr.append(" dmlStr := 'begin dbms_wm.enableVersioning('''||"+
							   "l_dataPointer||'''); end;';");
	   dbStr.append(" execute immediate dmlStr; ");
	   dbStr.append(" end; ");
       OraclePreparedStatement ps = null;

		try {
            ps = (OraclePreparedStatement)con.prepareStatement(dbStr.toString
                                                            ());
			ps.setString(1, typeName);
			ps.setString(2, typeNs);
			ps.executeUpdate();
		}
		finally {
			if (ps!= null)
				ps.close ();
		}

	}

	/**
	 * Disable versioning on a particular record type.
	 * @param con database connection
	 * @param typeNs Namespace of the Record Type
	 * @param typeName Name of the Record Type for which versioning
	 * is to be disabled
	 * @throws SQLException
	 */
	public static void disableVersioning(OracleConnection con, String typeNs,
                                    String typeName)
                            throws SQLException
	{
		// Same construction as enableVersioning, calling dbms_wm.disableVersioning on the data
		// table named by the stored data pointer.
		StringBuffer dbStr = new StringBuffer();
	   dbStr.append("declare ");
       dbStr.append(" l_dataPointer varchar2(61); ");
	   dbStr.append("dmlStr varchar2(4000); ");
	   dbStr.append(" begin ");
	   dbStr.append(" select dataPointer into l_dataPointer from "+
                    "mdsys.csw_record_Types$ where typename = ? and "+
                    "TYPENAMENS = ?; ");
	   dbStr.append(" dmlStr := 'begin dbms_wm.disableVersioning('''||"+
					"l_dataPointer||'''); end;';");
	   dbStr.append(" execute immediate dmlStr; ");
	   dbStr.append(" end; ");
       OraclePreparedStatement ps = null;

		try {
            ps = (OraclePreparedStatement)con.prepareStatement(dbStr.toString
                                                            ());
			ps.setString(1, typeName);
			ps.setString(2, typeNs);
			ps.executeUpdate();
		}
		finally {
			if (ps!= null)
				ps.close ();
		}
	}

	/**
	 * Stores new index paths and types for an existing record type and, when createIndex is true,
	 * rebuilds the XML table index, the records view column indexes and the view grant, marking
	 * the index as created. The stored flag is checked first, so an existing index is not given
	 * new paths without being rebuilt.
	 */
	public static void setXMLTableIndexInfo (OracleConnection connection, String
                                        typeNs,
                                        String typeName,
                                        ArrayList<PathInfo> idxList,
                                        ArrayList<String[]> idxTypeList,
                                        boolean createIndex)
        throws SQLException, CSWException
    {
        StringBuffer dbStr  = new StringBuffer("");
        ArrayList parameters = new ArrayList();

	    // Fail if the index already exists and is not to be recreated
	    boolean isXMLTableIndexCreated = getIsXMLTableIndexCreated(connection,
            typeNs, typeName);

        // The check runs before anything changes; CSW-1029 is raised while the catalog row still
        // holds its old values.
        if(isXMLTableIndexCreated && !createIndex)
        {
            CSWProcessor.throwCSWException("","CSW-1029",null);
        }

		try
		{
			/**
			 * generate sql query for register XMLTable Indexinformation
			 */
			dbStr = new StringBuffer("declare ");
			// The slot layout matches publishRecordType: one slot per path and three per type
			// entry.
			dbStr.append("idxCols mdsys.StringList:= mdsys.StringList();");
			dbStr.append("idxColTypes mdsys.StringList:= mdsys.StringList();");
			dbStr.append("l_recordTypeId number ;");
			dbStr.append("recordTypeId number ;");
			dbStr.append("dmlStr varchar2(4000);");
			dbStr.append(" begin ");
			dbStr.append(" select recordTypeId into l_recordTypeId from "+
                "mdsys.csw_record_types$ where typeName = ? and "+
                "typeNameNS = ?;");

			// The generated index texts refer to a variable named recordTypeId, so the looked-up
			// id is copied into it.
			dbStr.append(" recordTypeId := l_recordTypeId; ");

			// The lookup values are the first two binds; every slot bind appended below follows
			// them in order.
			parameters.add(typeName);
			parameters.add(typeNs);

			int indexCount = 1;
			PathInfo pathInfo = null;
			String[] indexCol = null;

			// Set the XML Index Cols
			indexCount = 1;
			if((idxList == null) || (idxList.size() == 0))
			{
				dbStr.append(" idxCols := null; ");
				dbStr.append(" idxColTypes := null; ");
			}
			else
			{
				for (int i=0; i< idxList.size(); i++)
				{
					pathInfo = idxList.get(i);
					dbStr.append("idxCols.EXTEND;");
					dbStr.append("idxCols(?) := ?;");
					parameters.add(new Integer(indexCount++));
					parameters.add(pathInfo.getPathContent());
				}

				indexCount = 1;
				// Same three-slot layout as in publishRecordType: data type, format (literal null
				// when empty) and index type (literal null when absent).
				for (int i=0; i< idxTypeList.size(); i++)
				{
					indexCol = idxTypeList.get(i);
					dbStr.append("idxColTypes.EXTEND;");
					dbStr.append("idxColTypes(?) := ?;");
					dbStr.append("idxColTypes.EXTEND;");

                    if((indexCol[1] == null) || (indexCol[1].equals("")))
                    {
                        dbStr.append("idxColTypes(?) := null;");
                    }
                    else
                    {
                        dbStr.append("idxColTypes(?) := ?;");
                    }

                    dbStr.append("idxColTypes.EXTEND;");
                    if (indexCol[2] != null)
                        dbStr.append("idxColTypes(?) := ?;");
                    else
                        dbStr.append("idxColTypes(?) := null;");

                    parameters.add(new Integer(indexCount++));
					parameters.add(indexCol[0]);
					parameters.add(new Integer(indexCount++));
					if((indexCol[1] != null) && !indexCol[1].equals(""))
                        parameters.add(indexCol[1]);

                    parameters.add(new Integer(indexCount++));
					if (indexCol[2] != null)
						parameters.add(indexCol[2]);
				}
			}
			// With createIndex the flag becomes 'Y' through a bind added after all slot binds,
			// matching its place in the text; otherwise it is written as a literal NULL.
			if(createIndex)
			{
				dbStr.append(" update  MDSYS.CSW_Record_Types$ set idxPaths = "+
							 "idxCols , ");
				dbStr.append(" idxPathTypes = idxColTypes , "+
							 "xtidxCreated = ? where "+
							 "recordTypeId  =  l_recordTypeId;");
				parameters.add("Y");
			}
			else
			{
				dbStr.append(" update  MDSYS.CSW_Record_Types$ set idxPaths = "+
							 "idxCols , ");
				dbStr.append(" idxPathTypes = idxColTypes , "+
							 "xtidxCreated = null where "+
							 "recordTypeId  = l_recordTypeId;");
			}
            // The rebuild follows the same order as at publish time: drop the old index ignoring
            // errors, create it with the placeholder column, alter it with the real columns, then
            // create the column indexes on the records view.
            if((idxList != null) && (createIndex))
            {
                ArrayList idxColList = new ArrayList();
                for (int i=0; i< idxList.size(); i++)
                {
                    pathInfo = idxList.get(i);
                    idxColList.add(pathInfo.getPathContent());

                }

                    dbStr.append(" begin ");
                    dbStr.append(
                    " dmlStr := ' drop index mdsys.csw_rt_'||l_recordTypeId "+"||'$_idx ';");

				dbStr.append("execute immediate dmlStr;");
				dbStr.append(" EXCEPTION WHEN OTHERS THEN null; END; ");
                    // Generate the create index command for the RecordsView
                    dbStr.append(
                        " dmlStr := "+
                        CSWAdmin.
                        generateCreateXMLTableIndex(typeNs,typeName,idxColList,idxTypeList) +
                        ";");
                    dbStr.append("execute immediate dmlStr;");
                // Generate the command that sets the columns of the RecordsView
                dbStr.append(
                    " dmlStr := "+
                    CSWAdmin.
                    generateXMLTableIndex(typeNs,typeName,idxColList,idxTypeList) +
                    ";");
                dbStr.append("execute immediate dmlStr;");

                // Entry i of idxTypeList indexes column indexcoli of the view; the list must cover
                // as many entries as there are paths, since types are matched to paths by
                // position.
                for(int i = 0; i < idxTypeList.size(); i++)
                {
                    indexCol = idxTypeList.get(i);
                    if (indexCol[2] != null)
                    {

                        if(indexCol[2].equals(BTREE))
                        {
                            dbStr.append(" begin ");
                            dbStr.append(" dmlStr := ' drop index mdsys.csw_rt_'||l_recordTypeId "+"||'$_idx_n"+i+" ';");
                            dbStr.append("execute immediate dmlStr;");
                            dbStr.append(" EXCEPTION WHEN OTHERS THEN null; END; ");
                            dbStr.append(" dmlStr := '  create index mdsys.csw_rt_'||l_recordTypeId "+ "||'$_idx_n"
                                          +i+" on mdsys.csw_rt_'"+
                                          "||l_recordTypeId||'$_RV(indexCol"+i+") "+
                                          "'; ");
                            dbStr.append("execute immediate dmlStr;");
                        }
                        else if(indexCol[2].equals(UNIQUE))
                        {
                            dbStr.append(" begin ");
                            dbStr.append(" dmlStr := ' drop index mdsys.csw_rt_'||l_recordTypeId "+"||'$_idx_n"+i+" ';");
                            dbStr.append("execute immediate dmlStr;");
                            dbStr.append(" EXCEPTION WHEN OTHERS THEN null; END; ");

                            dbStr.append(" dmlStr := '  create unique index "+
                                   "mdsys.csw_rt_'||l_recordTypeId "+ "||'$_idx_n"
                                           +i+" on mdsys.csw_rt_'"+
                                           "||l_recordTypeId||'$_RV(indexCol"+i+") "+
                                           "'; ");
                            dbStr.append("execute immediate dmlStr;");
                        }
                    }
                }
			}

			dbStr.append("end;");

			OraclePreparedStatement ps = null;
			try {
					ps =
                    (OraclePreparedStatement)connection.prepareStatement(dbStr.toString());
					bindInputParams(ps,parameters);
                    print(" dbStr : " + dbStr.toString());
					ps.executeUpdate();
				}

			finally {
				if (ps!= null)
					ps.close ();
			}

            // Committed before the grant so the new catalog values are kept even if the grant
            // fails.
            connection.commit();

			// The grant on the records view is made only when an index, and so the view, was just
			// created.
			if(createIndex)
			{
				try {
					ps = (OraclePreparedStatement) connection.prepareStatement
						(" declare " +
						" rtId number; " +
						" dmlStr varchar2(4000); " +
						" begin " +
						" select recordTypeId into rtId from mdsys.CSW_Record_Types$ " +
						" where TYPENAME = ? and " +
						" TYPENAMENS = ?; " +
						" dmlStr := ' grant all on MDSYS.CSW_RT_'" +
						"||rtId||'$_RV to csw_typerole_'|| rtId; " +
						" execute immediate dmlStr; " +
						" end;");

					ps.setString(1, typeName);
					ps.setString(2,typeNs);
					ps.execute();
				}
				finally {
					if (ps!= null)
						ps.close ();
				}
			}
        }
        catch(SQLException sqle)
        {
            throw sqle;
        }

    }

	/**
	 * True only when the flag of the first matching row is 'Y' in any letter case; no row or a
	 * NULL flag gives false.
	 */
	public static boolean getIsXMLTableIndexCreated(OracleConnection connection,
			String typeNs, String typeName) throws SQLException
	{
		OraclePreparedStatement ps = null;
		OracleResultSet rs = null;
		try {
			ps = (OraclePreparedStatement)connection.prepareStatement
					("select xtIdxCreated from mdsys.csw_record_Types$ where "+
							"typeName = ? and typeNameNS = ?");

			ps.setString(1, typeName);
			ps.setString(2,typeNs);
			rs = (OracleResultSet) ps.executeQuery();
			while(rs.next())
			{
				// The loop body returns on its first pass, so at most one row is examined.
				if((rs.getString(1) != null) &&
						(rs.getString(1).toUpperCase().equals("Y")))
					return true;
				else
					return false;
			}
		}
		finally {
			if (rs!= null)
				rs.close ();
			if (ps!= null)
				ps.close ();
		}
		return false;

	}

	/**
	 * Builds the XML table index from the paths and types stored in the catalog row, but only when
	 * the stored flag is not 'Y' and index paths exist; otherwise it does nothing. It runs the
	 * same drop, create, alter and column-index sequence as publishing, sets the flag to 'Y',
	 * commits and grants the records view to the type role.
	 */
	public static void createXMLTableIndex(OracleConnection connection,
			String typeNs,
			String typeName) throws SQLException
	{
		StringBuffer dbStr = new StringBuffer();
		OraclePreparedStatement ps = null;
		OracleResultSet rs = null;
		ArrayList idxPaths = null;
		ArrayList idxPathTypes = null;
		String xtIdxCreated = null;
		int recordTypeId = -1;

		try {
			ps = (OraclePreparedStatement)connection.prepareStatement
					("select idxPaths, idxPathTypes, xtidxCreated, recordTypeId "+
							" from mdsys.csw_record_Types$ where TypeName = ? and "+
							"typeNameNS = ? ");

			ps.setString(1, typeName);
			ps.setString(2,typeNs);
			rs = (OracleResultSet) ps.executeQuery();
			if(rs.next())
			{
				// Each element of the STRINGLIST array is read as a CHAR datum and converted to a
				// String, keeping the stored order.
				if (rs.getObject(1) != null)
				{
					print("Index col not null");
					ARRAY idxCols = (ARRAY) rs.getObject(1);
					idxCols.getDescriptor();
					Datum [] datums = idxCols.getOracleArray();
					print("array size: " + datums.length);
					idxPaths = new ArrayList();

					for(int i=0;i<datums.length;i++)
					{
						idxPaths.add(((oracle.sql.CHAR) datums[i]).getString());
					}
				}
				if (rs.getObject(2) != null)
				{
					print("Index col types not null");
					ARRAY idxColTypes = (ARRAY) rs.getObject(2);
					idxColTypes.getDescriptor();
					Datum [] datums = idxColTypes.getOracleArray();
					print("array size: " + datums.length);
					idxPathTypes = new ArrayList();

					// Types are stored three slots per entry, so the array is read in steps of
					// three back into {dataType, format, indexType}; slots [t, null, "1"] yield
					// one entry with a B-tree code. A format stored as NULL comes back as null
					// rather than the empty string.
					for(int i=0;i<datums.length;i=i+3)
					{
						String dataType =
							((oracle.sql.CHAR) datums[i]).getString();
						String dataTypeFormat = null;
						String indexType = null;

						if(datums[i+1] != null)
						 dataTypeFormat = ((oracle.sql.CHAR) datums[i+1])
								 .getString();
						if(datums[i+2] != null)
						 indexType = ((oracle.sql.CHAR) datums[i+2])
							 .getString();

						String[] idxPathTypeItem = new String[3];
						idxPathTypeItem[0] = dataType;
						idxPathTypeItem[1] = dataTypeFormat;
						idxPathTypeItem[2] = indexType;
						idxPathTypes.add(idxPathTypeItem);
					}

				}
				if(rs.getString(3) != null)
				{
					xtIdxCreated = rs.getString(3);
				}
				// The id stays -1 when no row matched; idxPaths is then null and the build below
				// is skipped.
				recordTypeId = rs.getInt(4);
			}
		}
		finally {
			if (rs!= null)
				rs.close ();
			if (ps!= null)
				ps.close ();
		}
		// Building happens only when no index is marked as created and paths are stored.
		if(((xtIdxCreated == null) || (!xtIdxCreated.toUpperCase().equals("Y"))) &&
			((idxPaths != null)))
		{
			dbStr.append(" declare ");
			dbStr.append(" recordTypeId number ; ");
			dbStr.append(" dmlStr varchar2(4000); ");
			dbStr.append(" begin ");
			dbStr.append(" recordTypeId := ?; ");
			dbStr.append(" begin ");
			dbStr.append(" dmlStr := ' drop index mdsys.csw_rt_'||recordTypeId "+"||'$_idx ';");
			dbStr.append("execute immediate dmlStr;");
			dbStr.append(" EXCEPTION WHEN OTHERS THEN null; END; ");
			dbStr.append(" dmlStr := "+
					CSWAdmin.
					generateCreateXMLTableIndex(typeNs,
							typeName,
							idxPaths,
							idxPathTypes) +
					";");

			dbStr.append("execute immediate dmlStr;");
			dbStr.append(" dmlStr := "+
					CSWAdmin.
					generateXMLTableIndex(typeNs,
							typeName,
							idxPaths,
							idxPathTypes) +
					";");
			dbStr.append("execute immediate dmlStr;");

			for (int i=0; i < idxPathTypes.size(); i++)
			{
				String[] indexCol = (String[]) idxPathTypes.get(i);
				if (indexCol[2] != null)
				{
					if(indexCol[2].equals(BTREE))
					{
						dbStr.append(" begin ");
						dbStr.append(" dmlStr := ' drop index mdsys.csw_rt_'||recordTypeId "+"||'$_idx_n"+i+" ';");
						dbStr.append("execute immediate dmlStr;");
						dbStr.append(" EXCEPTION WHEN OTHERS THEN null; END; ");

						dbStr.append(" dmlStr := '  create index mdsys.csw_rt_'||recordTypeId "+ "||'$_idx_n"
								+i+" on mdsys.csw_rt_'"+
								"||recordTypeId||'$_RV(indexCol"+i+") "+
								"'; ");
						dbStr.append("execute immediate dmlStr;");
					}
					else if(indexCol[2].equals(UNIQUE))
					{
						dbStr.append(" begin ");
						dbStr.append(" dmlStr := ' drop index mdsys.csw_rt_'||recordTypeId "+"||'$_idx_n"+i+" ';");
						dbStr.append("execute immediate dmlStr;");
						dbStr.append(" EXCEPTION WHEN OTHERS THEN null; END; ");

						dbStr.append(" dmlStr := '  create unique index "+
							   "mdsys.csw_rt_'||recordTypeId "+ "||'$_idx_n"
								   +i+" on mdsys.csw_rt_'"+
								   "||recordTypeId||'$_RV(indexCol"+i+") "+
								   "'; ");
						dbStr.append("execute immediate dmlStr;");
					}
				}
			}

			dbStr.append(" update mdsys.CSW_Record_Types$ set xtIdxCreated = ? "+
						 "where recordTypeId = ?;");
			dbStr.append(" end; ");
			try {
				ps = (OraclePreparedStatement) connection.prepareStatement
					(dbStr.toString());

				// Placeholder 1 sets recordTypeId for the generated texts; placeholders 2 and 3
				// are the flag value and the id for the final update.
				ps.setInt(1,recordTypeId);
				ps.setString(2, "Y");
				ps.setInt(3,recordTypeId);

				print("Index stmt: ");
				print(dbStr.toString());
				ps.execute();
				// Committed right after the block so the flag and the index stay in step before
				// the grant runs.
				connection.commit();
			}
			finally {
				if (ps!= null)
					ps.close ();
			}


			try {
				ps = (OraclePreparedStatement) connection.prepareStatement
					(" declare " +
					" rtId number; " +
					" dmlStr varchar2(4000); " +
					" begin " +
					" select recordTypeId into rtId from mdsys.CSW_Record_Types$ " +
					" where TypeName = ? and " +
					" typeNameNS = ?; " +
					" dmlStr := ' grant all on MDSYS.CSW_RT_'||rtId||'$_RV to csw_typerole_'|| rtId; " +
					" execute immediate dmlStr; " +
					" end;");

				ps.setString(1, typeName);
				ps.setString(2,typeNs);
				ps.execute();

			}
			finally {
				if (ps!= null)
					ps.close ();
			}

		}
	}

	/**
	 * Drops only the XML table index, ignoring errors from the drop, and clears the flag; the
	 * stored paths and types stay so createXMLTableIndex can rebuild the index later. An unknown
	 * type raises NO_DATA_FOUND.
	 */
	public static void dropXMLTableIndex(OracleConnection con, String typeNs,
			String typeName) throws SQLException
	{
		StringBuffer dbStr = new StringBuffer("");
		dbStr.append(" declare ");
		dbStr.append(" l_recordTypeId number ; ");
		dbStr.append(" dmlStr varchar2(4000); ");
		dbStr.append(" begin ");
		dbStr.append(" select recordTypeId into l_recordTypeId from "+
					 "mdsys.csw_record_Types$ " +
					 " where TypeName = ? and typeNameNS= ?;");

		dbStr.append(" begin ");
		dbStr.append(" dmlStr := ' drop index mdsys.csw_rt_'||l_recordTypeId "+"||'$_idx ';");
		dbStr.append(" execute immediate dmlStr;");
		dbStr.append(" EXCEPTION WHEN OTHERS THEN null; END; ");

		dbStr.append(" update  mdsys.csw_record_Types$ set  xtIdxCreated = null "+
					" where recordTypeId =  l_recordTypeId;");
			dbStr.append(" end;");

			OraclePreparedStatement ps = null;
			try {

					ps =
                    (OraclePreparedStatement)con.prepareStatement(dbStr.toString());
					ps.setString(1, typeName);
					ps.setString(2, typeNs);
					print(	"drop index Str : " + dbStr.toString());
					ps.execute();
                    con.commit();
				}
			finally {
				if (ps!= null)
					ps.close ();
			}

	}

	private static ArrayList getAliasedColList(Hashtable nsMapping, ArrayList idxCol)
	{
		ArrayList result = new ArrayList();

		if (idxCol != null)
		{
			for(int i=0; i < idxCol.size(); i++)
			{
				StringTokenizer elems  = new StringTokenizer((String)
					idxCol.get(i),
					CacheConstants.SPATIALPATHELEMSEP);
				boolean isFirst = true;
				String primitives = "";

				while(elems.hasMoreElements())
				{
					// The root element is skipped because the XMLTable row pattern already selects
					// it.
					if (isFirst == true)
					{
						isFirst = false;
						elems.nextElement();
						continue;
					}

					String elemVal = ((String) elems.nextElement());
					String nsUrl = getNsUrlSegment(elemVal);
					String pathComp = getNameSegment(elemVal);

					// Elements without a namespace, or with CSWConstants.NULL as namespace, keep
					// their bare name; getNameSegment has already dropped any array index such as
					// [2].
					if ((nsUrl == null) || (nsUrl.equals(CSWConstants.NULL)))
					{
						primitives += pathComp;
						if (elems.hasMoreElements())
						{
							primitives += "/";
						}
						continue;
					}
					String nsAlias = (String) nsMapping.get(nsUrl);
					// For an attribute the '@' moves in front of the alias, giving @alias:name
					// rather than alias:@name.
					if (pathComp.indexOf("@") == 0)
					{
						primitives += "@"+nsAlias+":"+pathComp.substring(1);
					} else
					{
						primitives += nsAlias+":"+pathComp;
					}
					if (elems.hasMoreElements())
					{
						primitives += "/";
					}
				}

				result.add(primitives);
			}
			return result;
		}
		return null;
	}


	/**
	 * True when the last element of a SPATIALPATHELEMSEP-joined path is an attribute, that is,
	 * when its name after the first NS_SEP, or the whole element if it has none, begins with '@'.
	 */
	private static boolean isAttributeExtendedPath (
		String path)
	{

		StringTokenizer elems  = new StringTokenizer(path,
					CacheConstants.SPATIALPATHELEMSEP);
		while(elems.hasMoreElements())
		{

			String elemVal = ((String) elems.nextElement());
			// get last elem
			if(!elems.hasMoreElements())
			{
				int nsIndex = elemVal.indexOf(CacheConstants.NS_SEP);
				if (nsIndex < 0)
				{
					// no namespace is present.
					if (elemVal.indexOf("@") == 0)
					{
						// this is an Attribute
						return true;
					}
				} else
				{
					String pathComp = elemVal.substring(
								   elemVal.indexOf(CacheConstants.NS_SEP)+1
								  );
					if (pathComp.indexOf("@") == 0)
					{
						return true;
					}
				}
			}
		}
		return false;
	}


	private static boolean isAttributeAliasedPath (
		String path)
	{
		StringTokenizer elems  = new StringTokenizer(path,"/");
		while(elems.hasMoreElements())
		{

			String elemVal = ((String) elems.nextElement());
			// get last elem
			if(!elems.hasMoreElements())
			{
				if (elemVal.indexOf("@") == 0)
				{
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * True when any key differs from CSWConstants.NULL, that is, when at least one real namespace
	 * needs an XMLNamespaces entry.
	 */
	private static boolean isNotNullNSHt(Hashtable nsMapping)
	{
		Enumeration enum_ns = nsMapping.keys();
		boolean result = false;
		while (enum_ns.hasMoreElements())
		{
			String key = (String) enum_ns.nextElement();
			if(!key.equals(CSWConstants.NULL))
			{
				result = true;
			}
		}
		return result;
	}

	/**
	 * Returns a PL/SQL string expression, not plain SQL: the text is joined to a recordTypeId
	 * variable of the enclosing block, so it can only be placed where such a variable exists. The
	 * index is created with one virtual placeholder column, dummy, over the path '.'; inside the
	 * parameters string ''''.'''' becomes ''.'' in dmlStr and '.' once the parameters are read.
	 * generateXMLTableIndex later supplies the real columns.
	 */
	private static String generateCreateXMLTableIndex (String typeNs,
                                    String typeName,
                                    ArrayList indexCol,
                                    ArrayList indexColTypes)
        {

            StringBuffer dbStr = new StringBuffer("");
            dbStr.append( "' create index "+
                                            "mdsys.csw_rt_' || recordTypeId || '$_idx "+
                                            "on mdsys.csw_rt_'|| recordTypeId ||'$ p "+
                                            "(p.datacol) indextype is sys.xmltableindex "+
                            "parameters ('' xmltable csw_rt_'|| recordTypeId ||'$_RV ''''.'''' "+
                                            "columns dummy xmltype path ''''.''''  "+
                                            "virtual '')'"
                                            );
            return dbStr.toString();
        }


	/**
	 * Returns a PL/SQL string expression that, when executed, calls
	 * dbms_xmltableindex.alterindexmodify on index CSW_RT_<id>$_IDX with the real XMLTable
	 * definition: an XMLNamespaces clause with aliases xtns0, xtns1 and so on, the row pattern
	 * alias:typeName, and one column indexcoli per path. Paths and namespaces sit three quoting
	 * levels deep and are escaped three times; type names and sizes sit two levels deep and are
	 * escaped twice.
	 */
	private static String generateXMLTableIndex (String typeNs,
                                    String typeName,
                                    ArrayList indexCol,
                                    ArrayList indexColTypes)
	{

		// Aliases are numbered in discovery order: a real type namespace always gets xtns0, then
		// each new namespace met in the paths gets the next number. With type namespace T and
		// paths in T and U, T maps to xtns0 and U to xtns1.
		Hashtable nsMapping = new Hashtable();
		int counter = 0;
		String newIdxCol = null;


		if ((indexCol != null))
		{
			if ((typeNs != null) && (!typeNs.equals(CSWConstants.NULL)))
			{
				nsMapping.put(typeNs, "xtns"+counter);
				counter++;
			}
			for (int i=0; i < indexCol.size(); i++)
			{
				newIdxCol = (String)indexCol.get(i);
				StringTokenizer elems  = new StringTokenizer(newIdxCol,
						CacheConstants.SPATIALPATHELEMSEP);

                while(elems.hasMoreElements())
				{
					String elemVal = (String) elems.nextElement();
					String nsUrl = getNsUrlSegment(elemVal);
					getNameSegment(elemVal);

					// A namespace already in the table keeps its first alias, so each namespace
					// appears once in the XMLNamespaces clause however many paths use it.
					if ((nsUrl != null) && !(nsUrl.equals(CSWConstants.NULL)))
					{
						if (nsMapping.get(nsUrl) == null)
						{
							nsMapping.put(nsUrl, "xtns"+counter);
							counter++;
						}
					}

				}

			}
		}
		// Now do the alias mapping
		ArrayList finalIdxCol = getAliasedColList(nsMapping,indexCol);

		// First generate the XMLNS list
		StringBuffer dbStr = new StringBuffer("' begin "+
			" dbms_xmltableindex.alterindexmodify(''MDSYS'', ''CSW_RT_' || recordTypeId || '$_IDX'', "+
			" ''DEFAULT_GROUP'', ''CSW_RT_' || recordTypeId || '$'', ''DATACOL'', ");
		// The view name csw_rt_<id>$_RV here is the records view whose indexcol columns the column
		// indexes are built on.
		dbStr.append(" '' xmltable csw_rt_'|| recordTypeId ||'$_RV ");

		// The XMLNamespaces clause is emitted only when at least one real namespace exists; a
		// comma follows an entry while the enumeration has more keys.
		if ((nsMapping.size() > 0) && isNotNullNSHt(nsMapping))
		{
			dbStr.append(" XMLNamespaces (");
			Enumeration enum_ns = nsMapping.keys();
			while (enum_ns.hasMoreElements())
			{
				String key = (String) enum_ns.nextElement();
				String value = (String) nsMapping.get(key);
				if(!key.equals(CSWConstants.NULL))
				{
					// The namespace string is escaped three times because it sits inside the
					// quoted namespace literal within the parameters string; the alias is written
					// in double quotes.
					dbStr.append("''''"+escapeLiteral(key, 3)+"''''"+" as "+"\""+value+"\" ");
					if(enum_ns.hasMoreElements())
					{
						dbStr.append(",");
					}
				}
			}
			dbStr.append("), ");
		}

		// Add the xmlTable stuff which requires the root
		if (!typeNs.equals(CSWConstants.NULL))
		{
			// The row pattern uses the type namespace alias, for example ''''xtns0:Rec'''' for
			// type Rec; a CSWConstants.NULL namespace uses the bare type name. typeNs must not be
			// null at this point.
			String nsAlias = (String) nsMapping.get(typeNs);
			dbStr.append("''''"+nsAlias+":"+escapeLiteral(typeName, 3) +"'''' COLUMNS ");
		} else
		{
			dbStr.append("''''"+escapeLiteral(typeName, 3) +"'''' COLUMNS ");
		}

		// Add the Index columns
		for(int i = 0; i < finalIdxCol.size(); i++)
		{
			// Get the path
			String finalPath = escapeLiteral((String) finalIdxCol.get(i), 3);
			// Types are matched to paths by position, so indexColTypes needs at least as many
			// entries as there are paths.
			String dataType = ((String[])indexColTypes.get(i))[0];
			String dataTypeFormat = ((String[])indexColTypes.get(i))[1];

			// check the datatype
			if(CSWProcessor.isTypeVarChar(dataType))
			{
				// Character types with no size default to length 1, giving for example indexcol0
				// varchar2(1).
				if((dataTypeFormat == null) || (dataTypeFormat.equals("")))
					dataTypeFormat = "1";
				dbStr.append("indexcol"+i+" varchar2("+escapeLiteral(dataTypeFormat, 2)+") PATH ");
				// Attribute paths are used as written; element paths get /text() so the column
				// holds the element's text, for example xtns0:title becomes
				// ''''xtns0:title/text()''''.
				if(isAttributeAliasedPath(finalPath))
				{
					// attribute path
					dbStr.append("''''"+finalPath+"''''");
				}
				else
				{
					dbStr.append("''''"+finalPath+"/text()''''");
				}
				// A comma separates columns; none follows the last one, so the closing text below
				// can end the list.
				if( i < finalIdxCol.size()-1)
				dbStr.append(",");
			} else if (CSWProcessor.isTypeChar(dataType))
			{
				if((dataTypeFormat == null) || (dataTypeFormat.equals("")))
					dataTypeFormat = "1";
				dbStr.append("indexcol"+i+" char("+escapeLiteral(dataTypeFormat, 2)+") PATH ");
				if(isAttributeAliasedPath(finalPath))
				{
					// attribute path
					dbStr.append("''''"+finalPath+"''''");
				}
				else
				{
					dbStr.append("''''"+finalPath+"/text()''''");
				}
				if( i < finalIdxCol.size()-1)
				dbStr.append(",");

			} else if (CSWProcessor.isTypeTs(dataType))
			{
				// Timestamp columns take no size or format from the descriptor; precision 6 is
				// fixed.
				dbStr.append("indexcol"+i+" timestamp(6) PATH ");
				if(isAttributeAliasedPath(finalPath))
				{
					// attribute path
					dbStr.append("''''"+finalPath+"''''");
				}
				else
				{
					dbStr.append("''''"+finalPath+"/text()''''");
				}
				if( i < finalIdxCol.size()-1)
				dbStr.append(",");

			} else if (CSWProcessor.isTypeTsTz(dataType))
			{
				dbStr.append("indexcol"+i+"  timestamp with time zone PATH ");
				if(isAttributeAliasedPath(finalPath))
				{
					// attribute path
					dbStr.append("''''"+finalPath+"''''");
				}
				else
				{
					dbStr.append("''''"+finalPath+"/text()''''");
				}
				if( i < finalIdxCol.size()-1)
				dbStr.append(",");

			} else if (CSWProcessor.isTypeDate(dataType))
			{

				dbStr.append("indexcol"+i+" DATE PATH ");

				if(isAttributeAliasedPath(finalPath))
				{
					// attribute path
					dbStr.append("''''"+finalPath+"''''");
				}
				else
				{
					dbStr.append("''''"+finalPath+"/text()''''");
				}
				if( i < finalIdxCol.size()-1)
				dbStr.append(",");

			} else
			{
				// Any other type is written as given, with the format as its size when present,
				// for example type number with format 10 gives "indexcol3 number(10)  PATH".
				if ((dataTypeFormat != null) && !(dataTypeFormat.equals("")))
                    dbStr.append("indexcol"+i+" "+escapeLiteral(dataType, 2)+"("+escapeLiteral(dataTypeFormat, 2)+")"+
                                 "  PATH ");

                else
				    dbStr.append("indexcol"+i+" "+escapeLiteral(dataType, 2)+"  PATH ");
				if(isAttributeAliasedPath(finalPath))
				{
					// attribute path
					dbStr.append("''''"+finalPath+"''''");
				}
				else
				{
					dbStr.append("''''"+finalPath+"/text()''''");
				}
				if( i < finalIdxCol.size()-1)
				dbStr.append(",");
			}
		}
		// Closes the parameters string, the procedure call and the block, then the outer string
		// literal.
		dbStr.append("''); end; '");
		return dbStr.toString();
	}

	/**
	 * Doubles single quotes once per quoting level, so each level doubles their count: O'Hara
	 * becomes O''Hara at level 1, O''''Hara at level 2 and O''''''''Hara at level 3. Null passes
	 * through unchanged.
	 */
	private static String escapeLiteral(String value, int levels)
	{
		if (value == null)
			return null;
		String result = value;
		for (int i = 0; i < levels; i++)
			result = result.replace("'", "''");
		return result;
	}

	/**
	 * Strips an optional leading '/' and then everything up to and including the next '/':
	 * "/root/a/b" becomes "a/b". A path with no further '/' comes back whole, because indexOf
	 * gives -1 and substring(0) keeps it.
	 */
	private static String removeRoot(String finalPath)
	{
		 if (finalPath == null)
			 return null;
		 String finalPathTmp = finalPath;
		 if (finalPath.indexOf("/") == 0){
			 finalPathTmp = finalPath.substring(1);
		 }
		 finalPathTmp = finalPathTmp.substring(finalPathTmp.indexOf("/")+1);
		 return finalPathTmp;
	}


    /**
     * Returns the text before the first NS_SEP, or null when there is no separator or it starts
     * the string, that is, when the element has no namespace part.
     */
    private static String getNsUrlSegment(String str) {
        int firstColonIndex = str.indexOf(CacheConstants.NS_SEP);

        // no ':', so return null ie. no ns url info.
        if (firstColonIndex == -1) {
            return null;
        }

        // separator at first position, so there is no ns url.
        if (firstColonIndex == 0) {
            return null;
        }

        String nsUrl = str.substring(0, firstColonIndex);
        if (nsUrl.equals(CSWConstants.NULL)) {
            return nsUrl;
        }
        return nsUrl;
    }

    /**
     * Returns the text after the first NS_SEP, cut at the first '[' so an array index is dropped:
     * U<sep>item[2] and item[2] both give item.
     */
    private static String getNameSegment(String str) {
        int firstColonIndex = str.indexOf(CacheConstants.NS_SEP);
        int firstOpenArrIdx = str.indexOf('[');

        // no array index
        if (firstOpenArrIdx == -1){
            if (firstColonIndex == -1) return str;
            return str.substring(firstColonIndex+CacheConstants.NS_SEP.length());
        }else {
            if (firstColonIndex == -1) return str.substring(0,firstOpenArrIdx);
            return str.substring(firstColonIndex+CacheConstants.NS_SEP.length(),
                 firstOpenArrIdx
                );

        }
    }

    /**
     * Each child with text is expanded into a Path of namespace-qualified elements and appended to
     * pathInfo; children with no text are skipped. Prefixes are resolved against nsMap relative to
     * that child node.
     */
    private static void populatePathsNode(Node pathNode, PathInfo pathInfo,
        ArrayList nsList, Hashtable nsMap) throws CSWException
    {
        NodeList nl = pathNode.getChildNodes();
        for(int i = 0; i < nl.getLength(); i++)
        {
            Node pathChild = nl.item(i);


            if (CSWProcessor.canIgnoreNode(pathChild))
        		continue;
            String pathVal = getNodeValue(pathChild);
            print("pathVal:" + pathVal);
            if(pathVal == null) continue;

            // Now , iterate the path and append the NS Info
            Path path = expandNSPath(pathVal,nsList,nsMap,pathChild);
            print("pathContent:" + path.getValue());

            pathInfo.addPath(path);
        }
    }

    private static void populateValListNode(Node valListNode,
                ArrayList nsList, Hashtable nsMap, ArrayList valList, String param)
            throws CSWException
    {
        NodeList nl = valListNode.getChildNodes();
        for(int i = 0; i < nl.getLength(); i++)
        {
            Node valChild = nl.item(i);


            if (CSWProcessor.canIgnoreNode(valChild))
        		continue;
            String valContent = getNodeValue(valChild);
            // Values for DescribeRecord.typeName, GetRecords.typeName, GetRecords.outputRecType
            // and GetRecords.ElementName are qualified names and are expanded to
            // namespace-qualified strings; every other value is stored as written. Because &&
            // binds tighter than ||, only the first of these tests also checks valContent for
            // null; expandNSPathAsStr returns null for null text.
            print("valContent:" + valContent);

            //Check here if param is typeName or outputRecType -
            // then call expand NSStr
            if((valContent != null) && (param != null) &&
                    (param.equals("DescribeRecord.typeName")) ||
                    (param != null) &&
                    (param.equals("GetRecords.typeName")) ||
                    (param != null) &&
                    (param.equals("GetRecords.outputRecType")) ||
                    (param != null) &&
                    (param.equals("GetRecords.ElementName")))
            {
                String outputVal = expandNSPathAsStr(valContent,nsList,nsMap,valChild);
                print("pathContent:" + outputVal);
                valList.add(outputVal);
            }
            else
            {

                    valList.add(valContent);
            }
        }
    }

    /**
     * Each domainValue child becomes one entry of htable, mapping its parameterName to the list
     * built from its valueList. parameterName must come before valueList, since the name passed on
     * is whatever has been read so far; a repeated parameter name replaces the earlier list.
     */
    private static void populateDomainInfo(Node domainNode,
                Hashtable htable, ArrayList nsList, Hashtable nsMap)
            throws CSWException
    {
        NodeList nl = domainNode.getChildNodes();
        for(int i = 0; i < nl.getLength(); i++)
        {
            Node domainValue = nl.item(i);
            if (CSWProcessor.canIgnoreNode(domainValue))
        		continue;

            String ln = domainValue.getLocalName();
            if(ln.equals("domainValue")){
                NodeList children = domainValue.getChildNodes();
                String paramName = null;
                ArrayList valList = new ArrayList();

                for(int j = 0; j < children.getLength(); j++)
                {
                    Node child = children.item(j);
                    if (CSWProcessor.canIgnoreNode(child))
                        continue;
                    String cln = child.getLocalName();
                    if(cln.equals("parameterName"))
                    {
                        paramName = getNodeValue(child);
                        print("parameterName : "+paramName);
                    }
                    else if(cln.equals("valueList")){
                        populateValListNode(child,
                            nsList,nsMap,valList,paramName);
                    }
                }
                // A domainValue without parameterName is put under a null key, which Hashtable
                // rejects with NullPointerException.
                htable.put(paramName,valList);
            }
        }
    }

    /**
     * Evaluates the XPath with prefixes resolved from xmlElem, which carries the sdows binding,
     * and returns the value of the last matching node, or null when nothing matches.
     */
    private static String getTextNodeValue (XMLDocument xmlDoc, String
            xPathExpr, XMLElement xmlElem)
            throws XSLException
    {
        String val = null;
        NodeList nl = ((XMLElement) xmlDoc.getDocumentElement()).
                        selectNodes(xPathExpr, xmlElem);
        if(nl != null)
           for(int i = 0 ; i < nl.getLength(); i++)
        {
            Node valNode = nl.item(i);
            val = valNode.getNodeValue();
        }
        return val;
    }

    /**
     * A missing value counts as true; otherwise only "true" in any letter case is true. Callers
     * therefore check that a node exists before reading flags whose default is false.
     */
    private static boolean getBooleanNodeValue (XMLDocument xmlDoc, String
            xPathExpr, XMLElement xmlElem)
            throws XSLException
    {
        String val = null;
        val = getTextNodeValue(xmlDoc, xPathExpr, xmlElem);
        if(val == null)
            return true;
        if(val.toUpperCase().equals("TRUE"))
            return true;

        return false;
    }

    /**
     * Reads pathTypeName, pathTypeFormat and indexType into {type, format, indexType}; the format
     * starts as "" and the others as null. The words BTREE and UNIQUE become the codes held by
     * BTREE and UNIQUE; any other index type text is kept as is and later creates no column index.
     */
    private static String[] processIdxPathTypes( Node pathTypesChild)
    {
        String[] indexCol = new String[3];

        indexCol[0] = null;
        indexCol[1] = "";
        indexCol[2] = null;


        NodeList nl = pathTypesChild.getChildNodes();
        if(nl != null)
        {
           for(int i = 0; i < nl.getLength(); i++)
           {

              if (CSWProcessor.canIgnoreNode(nl.item(i)))
        	    continue;

              Node pathTypesChild1 = nl.item(i);
              if(pathTypesChild1.getLocalName().equals("pathTypeName"))
              {
                  indexCol[0] = getNodeValue(pathTypesChild1);
              }
              else if(pathTypesChild1.getLocalName().equals("pathTypeFormat"))
              {
                  indexCol[1] = getNodeValue(pathTypesChild1);
              }
              else if(pathTypesChild1.getLocalName().equals("indexType"))
              {
                  indexCol[2] = getNodeValue(pathTypesChild1);

		                      if ((indexCol[2] != null) &&
                                          (indexCol[2].equals("BTREE")))
                              {
                                      indexCol[2] = "1";
                              }
                              else if ((indexCol[2] != null) &&
                                          (indexCol[2].equals("UNIQUE")))
                              {
                                      indexCol[2] = "0";
                              }

              }
          }
        }
        return indexCol;

    }


    /**
     * Returns the value of the last child that is not ignorable, usually the element's text, or
     * null when there is none; with several text children only the last is kept.
     */
    private static String getNodeValue(Node childNode)
        {
            String childVal = null;
            NodeList nl = childNode.getChildNodes();
            if(nl != null)
               for(int i = 0; i < nl.getLength(); i++)
            {
                if (CSWProcessor.canIgnoreNode(nl.item(i)))
        		    continue;

                childVal = nl.item(i).getNodeValue();
            }
            return childVal;
        }

	/**
	 * Debug output of every dimension and the SRID, printed only while debug is true.
	 */
	private static void printGeomInfo(GeomMetaInfo info)
	{
		for (int i=0; i< info.getNumOfDimensions(); i++)
		{
			print("dimName["+i+"]="+info.getDimName(i));
			print("lb["+i+"]="+info.getLB(i));
			print("ub["+i+"]="+info.getUB(i));
			print("tolerance["+i+"]="+info.getTolerance(i));
		}
		print("srID : " + info.getSRID());
	}

    /**
     * Returns {startArrayIndex, nextArrayIndex, separatorPath}, with the separator path expanded
     * to the internal namespace-qualified form; any missing child leaves its slot null.
     */
    private static String[] processPathSeparator(Node pathChild,
        ArrayList nsList, Hashtable nsMap)
        throws CSWException
    {
        String[] arr = new String[3];
        NodeList nl = pathChild.getChildNodes();
        if(nl != null)
           for(int i = 0; i < nl.getLength(); i++)
        {
            if (CSWProcessor.canIgnoreNode(nl.item(i)))
        		continue;

            Node pathChild1 = nl.item(i);
            if(pathChild1.getLocalName().equals("startArrayIndex"))
            {
                arr[0] = getNodeValue(pathChild1);
            }
            else if(pathChild1.getLocalName().equals("nextArrayIndex"))
            {
                arr[1] = getNodeValue(pathChild1);
            }
            else if(pathChild1.getLocalName().equals("separatorPath"))
            {
                String pathContent =
                    expandNSPathAsStr(getNodeValue(pathChild1),nsList,nsMap,pathChild1);
                arr[2] = pathContent;
            }
        }
        return arr;
    }

    private static String expandNSPathAsStr(String path,
        ArrayList nsList, Hashtable nsMap, Node pathChild)
        throws CSWException
    {
        if(path == null)
            return null;
        StringTokenizer elems  = new StringTokenizer(path,"/");

        boolean isFirst = true;

        String primitives = "";
        while(elems.hasMoreTokens())
        {
            boolean isAttr = false;
            String elemVal = null;
            String primitiveVal = null;
            elemVal = elems.nextToken();

            // Empty steps from a leading or doubled '/' are skipped, so "/p:a//p:b" gives the same
            // result as "p:a/p:b".
            if(elemVal == null || elemVal.equals("")) continue;


            if (elemVal.indexOf(":") > -1)
            {
                if(elemVal.indexOf("@") == 0)
                {
                    isAttr = true;
                }
                // For an attribute the '@' is removed from the prefix before lookup and written
                // again in front of the name in the result.
                String tempNs =
                elemVal.substring(0,elemVal.indexOf(":"));

                if(isAttr)
                    tempNs = tempNs.substring(1);

                String bareElemName = elemVal.substring(
                    elemVal.indexOf(":")+1);

                // Compute the NameSpace
                String aUrl = null;

                if (aUrl != null)
                {
                    if (isAttr == false)
                    {
                        primitiveVal = aUrl+CacheConstants.NS_SEP+bareElemName;
                    }
                    else
                    {
                        primitiveVal = aUrl+CacheConstants.NS_SEP+"@"+bareElemName;
                    }
                }
                if(aUrl == null)
                {
                    // The prefix is resolved through the "xmlns:" declaration visible at
                    // pathChild, using the table built by extractNSHt.
                    aUrl = CSWProcessor.resolveNSValue(nsMap, pathChild,
                                "xmlns:"+tempNs);
                    if(aUrl == null)
                    {
                        CSWProcessor.throwCSWException("","CSW-1030",null);
                    }
                    if (isAttr == false)
                    {

                        primitiveVal = aUrl+CacheConstants.NS_SEP+bareElemName;
                    }
                    else
                    {
                        primitiveVal = aUrl+CacheConstants.NS_SEP+"@"+bareElemName;
                    }
                }
            }
            else
            {
                if(elemVal.indexOf("@") == 0)
                {
                    isAttr = true;
                }

                // An unprefixed attribute keeps its '@' in the name after the NULL namespace, for
                // example NULL<sep>@id.
                primitiveVal = CSWConstants.NULL
                +CacheConstants.NS_SEP+elemVal;
            }

            // The joiner goes between steps only, never before the first one.
            if (isFirst)
            {
                primitives += primitiveVal;
                isFirst = false;
            }
            else
            {
                primitives += CacheConstants.SPATIALPATHELEMSEP+primitiveVal;
            }
        }
        return primitives;
    }

    /**
     * Parses the same way as expandNSPathAsStr but returns a Path of PathElement objects, each
     * holding a namespace and a name, with '@' leading the name for attributes; an unresolvable
     * prefix raises CSW-1030.
     */
    private static Path expandNSPath(String path,
        ArrayList nsList, Hashtable nsMap, Node pathChild)
        throws CSWException
    {
        if(path == null)
            return null;

        StringTokenizer elems  = new StringTokenizer(path,"/");

        Path rPath = new Path();
        while(elems.hasMoreTokens())
        {
            boolean isAttr = false;
            String elemVal = null;
            PathElement pathElem = null;
            elemVal = elems.nextToken();

            if(elemVal == null || elemVal.equals("")) continue;


            if (elemVal.indexOf(":") > -1)
            {
                if(elemVal.indexOf("@") == 0)
                {
                    isAttr = true;
                }
                String tempNs =
                elemVal.substring(0,elemVal.indexOf(":"));

                if(isAttr)
                    tempNs = tempNs.substring(1);

                String bareElemName = elemVal.substring(
                    elemVal.indexOf(":")+1);

                // Compute the NameSpace
                String aUrl = null;

                if (aUrl != null)
                {
                    pathElem = new PathElement();
                    if (isAttr == false)
                    {
                        pathElem.set(aUrl,bareElemName);
                    }
                    else
                    {
                        pathElem.set(aUrl,"@"+bareElemName);
                    }
                }
                if(aUrl == null)
                {
                    aUrl = CSWProcessor.resolveNSValue(nsMap, pathChild,
                                "xmlns:"+tempNs);
                    if(aUrl == null)
                    {
                        CSWProcessor.throwCSWException("","CSW-1030",null);
                    }
                    pathElem = new PathElement();
                    if (isAttr == false)
                    {
                        pathElem.set(aUrl, bareElemName);
                    }
                    else
                    {
                        pathElem.set(aUrl,"@"+bareElemName);
                    }
                }
            }
            else
            {
                if(elemVal.indexOf("@") == 0)
                {
                    isAttr = true;
                }

                pathElem = new PathElement();
                // Unprefixed steps get CSWConstants.NULL as namespace and keep any '@' in the
                // name.
                pathElem.set(CSWConstants.NULL, elemVal);
            }
            rPath.add(pathElem);
        }

        return rPath;
    }

    /**
     * Collects the namespace declarations on the root element through CSWProcessor for use in path
     * expansion.
     */
    private static ArrayList extractNSRoot(XMLElement wfsElem)
    {
        ArrayList rootAttr = CSWProcessor.processRootAttrs(wfsElem);
        ArrayList nsDefns = CSWProcessor.populateNameSpaceDefnList(rootAttr);
        return nsDefns;
    }


    /**
     * Walks the element tree depth first and stores each xmlns or xmlns:p declaration under a key
     * pair {declaring node, name from CSWProcessor.getPathQualifiedName}, so the same prefix
     * declared on different elements gives separate entries. Any exception during the walk becomes
     * CSW-1031.
     */
    private static void extractNSHt(Node currNode, Hashtable nsMap)
        throws CSWException
    {
        try {
            NamedNodeMap attrs = currNode.getAttributes();

            Object[] contextPathPair = null;
            for(int i = 0; i < attrs.getLength(); i++)
            {
                Node attrNode = attrs.item(i);
                print("attrNode Name : " +attrNode.getNodeName());
                print("attrNode Value : " +attrNode.getNodeValue());

                if (attrNode.getNodeName().trim().startsWith("xmlns:"))
                {

                  contextPathPair = new Object[2];
                  contextPathPair[0] = currNode;
                  contextPathPair[1] = CSWProcessor.getPathQualifiedName(currNode,attrNode);
                  nsMap.put(contextPathPair,attrNode.getNodeValue());
                }
                else if (attrNode.getNodeName().equals("xmlns"))
                {
                  contextPathPair = new Object[2];
                  contextPathPair[0] = currNode;
                  contextPathPair[1] = CSWProcessor.getPathQualifiedName(currNode,attrNode);
                  nsMap.put(contextPathPair,attrNode.getNodeValue());
                }
            }

            // Only element children are visited, since only elements carry namespace declarations.
            Node child = currNode.getFirstChild();
            while (child != null)
            {
                if (child instanceof Element)
                {
                  extractNSHt((Element) child, nsMap);
                }
               child = child.getNextSibling();
            }
        } catch (Exception e)
        {
          if (debug)
          {
            e.printStackTrace(System.out);
          }
          CSWProcessor.throwCSWException("","CSW-1031",null);
        }
    }

	/**
	 * Reads a recordTypeMd descriptor and publishes it through the widest overload. Paths are
	 * converted to the internal namespace-qualified form, the schema and optional maps are loaded
	 * from their URLs, and any failure while reading becomes CSW-1031; SQL errors from the final
	 * publish call reach the caller unchanged.
	 */
	public static void publishRecordType (OracleConnection connection, XMLType xmlType)
		throws SQLException, CSWException
	{
		XMLType schemaXml = null;
		XMLType briefMapXml = null;
		XMLType summaryMapXml = null;
		XMLType dcmiMapXml = null;
		boolean setRecordViewMap = false;
        ArrayList recordViewMap = null;

		String typeNs = null;
		String typeName = null;
		ArrayList idPathList = null;
		ArrayList spatialPathList = null;
		ArrayList tsPathList = null;
		ArrayList srsPathList = null;
		String idExtractorType = null;
		ArrayList sdoMetaInfoList = null;
		String srsNs = null;
		String srsNsAlias = null;
		String rtXSDRefId = null;
		// Spatial indexing defaults to true, matching getBooleanNodeValue, which returns true when
		// the element is missing.
		boolean genSpatialIndex = true;
		boolean setDomainInfo = false;
		Hashtable domainInfo = null;
		ArrayList numPaths = null;
		ArrayList idxCols = null;
        ArrayList idxColTypes = null;
		boolean genXMLIndex = false;
		boolean isGML3 = false;
        CollectionPathInfo collectionPathInfo = null;
        boolean hasMultipleSRSNS = false;

		XMLDocument doc = (XMLDocument) xmlType.getDocument();

		try {
			// A detached element carrying only the sdows prefix declaration resolves the prefixes
			// of every XPath below, so the prefixes used inside the descriptor itself do not
			// affect those queries.
			XMLElement wfsElem =
				(XMLElement)((new oracle.xml.parser.v2.XMLDocument())
					.createElement("wfsNSResolve"));
			wfsElem.setAttributeNS(
				"http://www.w3.org/2000/xmlns/",
				"xmlns:sdows",
                "http://sdo.oracle.com/sdows");
			// Extract the Namespace Defns
			ArrayList nsDefns = extractNSRoot((XMLElement)doc.getDocumentElement());
            // This table is built once for the whole document and used to resolve prefixes found
            // inside path texts.
            Hashtable ht = new Hashtable();
			extractNSHt(doc.getDocumentElement(), ht);

			String typeNS = getTextNodeValue(doc,
				"/sdows:recordTypeMd/sdows:typeNS/text()",
				wfsElem);
			// A missing typeNS becomes CSWConstants.NULL, which generateXMLTableIndex treats as no
			// namespace.
			if (typeNS == null)
				typeNS = CSWConstants.NULL;

			print("typeNS :" + typeNS);
			typeNs = typeNS;

			String tName = getTextNodeValue(doc,
						"/sdows:recordTypeMd/sdows:typeName/text()",
						wfsElem);
			print("typeName:" + tName);
			typeName = tName;

			// Populate the idpaths
			NodeList pathsList =
				((XMLElement) doc.getDocumentElement()).selectNodes(
					"/sdows:recordTypeMd/sdows:idPaths/sdows:path/text()",
					wfsElem);

			if (pathsList != null)
			{
               for(int i = 0; i < pathsList.getLength(); i++)
               {
                   // The XPath selects text nodes, so the parent element is passed as the context
                   // for resolving prefixes in the path.
                   Node pathChild = pathsList.item(i) ;
                   String pathVal = pathChild.getNodeValue();
                   // Now , iterate the path and append the NS Info
                   String pathContent = expandNSPathAsStr(pathVal,nsDefns,ht,pathChild.getParentNode());
                   print("idPath :" + pathContent);
                   if(idPathList == null)
                       idPathList = new ArrayList();
                   idPathList.add(pathContent);
               }
			}

			// Populate the spatial paths and geom info;
			String str = null;
			String[] pathSepInfo = null;
			ArrayList pathSepInfoList = null;
			PathInfo pathInfo = null;
			Node pathChild = null;

			NodeList spatialPathList1 =
				((XMLElement) doc.getDocumentElement()).selectNodes(
					"/sdows:recordTypeMd/sdows:spatialPaths/sdows:pathInfo",
					wfsElem);
			print("spatialPaths:-");
			if (spatialPathList1 != null)
			{
				for (int i = 0; i < spatialPathList1.getLength(); i++)
				{
                    // Each spatial pathInfo starts with one occurrence and path info type 0; a
                    // pathInfoType of CHOICE adds type 1, and numOfOccurence overrides the count.
                    pathInfo = new PathInfo();
                    pathInfo.setNumOfOccurrences(1);
                    pathInfo.addPathInfoType(0);

					NodeList elemChildren = spatialPathList1.item(i).getChildNodes();
					// Wade through all the children
					for(int j = 0; j < elemChildren.getLength(); j++)
					{
						Node child = elemChildren.item(j);
                        if(CSWProcessor.canIgnoreNode(child))
                            continue;

						// Check to see what the child is
						if(child.getLocalName().equals("paths"))
						{
							// populate the path
                            populatePathsNode(child,pathInfo,nsDefns,ht);
						}
						else if(child.getLocalName().equals("pathInfoType"))
						{
							str = getNodeValue(child);
                            if((str != null) && str.toUpperCase().equals(
                                "CHOICE"))
                                pathInfo.addPathInfoType(1);

							print("pathInfoType:" +
							str);
						}
						else if(child.getLocalName().equals("numOfOccurence"))
						{
							// A missing count falls back to 1; non-numeric text throws
							// NumberFormatException, which the handler below turns into CSW-1031.
							str = getNodeValue(child);
                            if (str == null)
                                str = "1";
                            pathInfo.setNumOfOccurrences(new Integer(str).intValue());
							print("numOfOccurence:" + str);
						}
						else if (child.getLocalName().equals("pathSeparatorArr"))
						{
							// Each pathSeparator child gives one triple from processPathSeparator;
							// the list is set only when at least one separator was found.
							NodeList childOfParent = child.getChildNodes();
							pathSepInfo = null;
							pathSepInfoList = null;
							for(int k = 0; k < childOfParent.getLength(); k++)
							{
								if (CSWProcessor.canIgnoreNode(childOfParent.item(k)))
									continue;

								Node childElem = childOfParent.item(k);

								if (childElem.getLocalName().equals("pathSeparator"))
								{
									pathSepInfo = processPathSeparator(childElem,
											nsDefns, ht);

									print("pathSepInfo: Str[0] : " +
											pathSepInfo[0]);
									print("pathSepInfo: Str[1] : " +
											pathSepInfo[1]);

									print("pathSepInfo: Str[2] : " +
											pathSepInfo[2]);

									if(pathSepInfoList == null)
										pathSepInfoList = new ArrayList();
									pathSepInfoList.add(pathSepInfo);
								}
							}
							if(pathSepInfoList != null)
								pathInfo.setPathSepInfo(pathSepInfoList);
						}

					}
					if(spatialPathList == null)
						spatialPathList = new ArrayList();
					spatialPathList.add(pathInfo);
				}

			}

			// Populate the timestamp columns
			pathsList =((XMLElement) doc.getDocumentElement()).selectNodes(
					"/sdows:recordTypeMd/sdows:tsPaths/sdows:pathInfo",
					wfsElem);
			print("tsPaths:-");
			if (pathsList != null)
			{
				for (int i = 0; i < pathsList.getLength(); i++)
				{
                    // Timestamp paths use the same defaults; each pathType read here is what
                    // publishRecordType stores in the slot after the path content.
                    pathInfo = new PathInfo();
                    pathInfo.setNumOfOccurrences(1);
                    pathInfo.addPathInfoType(0);

					NodeList elemChildren = pathsList.item(i).getChildNodes();
					// Wade through all the children
					for(int j = 0; j < elemChildren.getLength(); j++)
					{
						Node child = elemChildren.item(j);

                        if(CSWProcessor.canIgnoreNode(child))
                            continue;

						// Check to see what the child is
						if(child.getLocalName().equals("paths"))
                        {
                              // populate the path
		                      populatePathsNode(child,pathInfo,nsDefns,ht);

                        }
						else if(child.getLocalName().equals("pathType"))
                        {
							str = getNodeValue(child);
							print("pathType : " + str);
                            if(str != null)
                                pathInfo.addPathType(str);
                    	}

                  	}

                    if(tsPathList == null)
					  tsPathList = new ArrayList();
						tsPathList.add(pathInfo);
			    }
			}

            // populate the srs paths list
			pathsList =
				((XMLElement) doc.getDocumentElement()).selectNodes(
					"/sdows:recordTypeMd/sdows:srsPaths/sdows:path/text()",
					wfsElem);
			// SRS paths are expanded the same way as id paths, with the text node's parent as
			// prefix context.
			if (pathsList != null)
			{
		       for(int i = 0; i < pathsList.getLength(); i++)
               {
                   pathChild = pathsList.item(i) ;
		           String pathVal = pathChild.getNodeValue();
                   // Now , iterate the path and append the NS Info

                   String elem_str = expandNSPathAsStr(pathVal,nsDefns,ht,
                           pathChild.getParentNode()
                           );

                   print("srsPath :" + elem_str);
                   if(srsPathList == null)
                       srsPathList = new ArrayList();
                   srsPathList.add(elem_str);
               }
			}

			idExtractorType = getTextNodeValue(doc,
					"/sdows:recordTypeMd/sdows:idExtractorType/text()",
					wfsElem);
			print("idExtractorType :" + idExtractorType);

			// Populate the spatial meta info
			NodeList sdoMetaInfoList1 =
				((XMLElement) doc.getDocumentElement()).selectNodes(
					"/sdows:recordTypeMd/sdows:sdoMetaInfo/sdows:metaInfo",
					wfsElem);
			print("sdoMetaInfo:-");
			// Metadata entries keep document order, and entry i describes column SPATIALCOLi, so
			// they must be listed in the same order as the spatial paths.
			if (sdoMetaInfoList1 != null)
			{
				for (int i = 0; i < sdoMetaInfoList1.getLength(); i++)
				{
					Node metaInfoItem = sdoMetaInfoList1.item(i) ;
					GeomMetaInfo info = processGeomMetaInfo(metaInfoItem);
					// print the elem
					printGeomInfo(info);

					if(sdoMetaInfoList == null)
						sdoMetaInfoList = new ArrayList();
					sdoMetaInfoList.add(info);
				}
			}

			srsNs = getTextNodeValue(doc,
					"/sdows:recordTypeMd/sdows:srsNS/text()",
					wfsElem);
			print("srsNS : " + srsNs);

			srsNsAlias = getTextNodeValue(doc,
								"/sdows:recordTypeMd/sdows:srsNSAlias/text()",
								wfsElem);
			print("srsNSAlias : " + srsNsAlias);

			rtXSDRefId = getTextNodeValue(doc,
							"/sdows:recordTypeMd/sdows:ftXSDRefId/text()",
							wfsElem);
			print("rtXSDRefId: " + rtXSDRefId);

			genSpatialIndex = getBooleanNodeValue(doc,
					"/sdows:recordTypeMd/sdows:genSpatialIndex/text()",
					wfsElem);

			if(genSpatialIndex)
				print("genSpatialIndex: true");
			else
				print("genSpatialIndex: false");

            // Only populate this information if setDomainInfo tags are
            // actually present
            NodeList nl =
				((XMLElement) doc.getDocumentElement()).selectNodes(
						"/sdows:recordTypeMd/sdows:setDomainInfo/text()",
						wfsElem);
            // Presence is checked first because getBooleanNodeValue would report true for a
            // missing element.
            if((nl != null) && (nl.getLength() > 0)){

                setDomainInfo = getBooleanNodeValue(doc,
					"/sdows:recordTypeMd/sdows:setDomainInfo/text()",
					wfsElem);
            }

			if(setDomainInfo)
				print("setDomainInfo: true");
			else
				print("setDomainInfo: false");

			// populate the domain info if any

			print("domainInfo:");
			NodeList domainInfoList1 =
				((XMLElement) doc.getDocumentElement()).selectNodes(
					"/sdows:recordTypeMd/sdows:domainInfo",
					wfsElem);
			// Several domainInfo elements are merged into one table; a parameter repeated across
			// them keeps the last list read.
			if (domainInfoList1 != null)
			{
				for(int i = 0; i < domainInfoList1.getLength(); i++)
				{
					Node domainInfoItem = domainInfoList1.item(i) ;
					if(domainInfo == null){
						domainInfo = new java.util.Hashtable();
					}
					populateDomainInfo(domainInfoItem,domainInfo,nsDefns, ht);
				}
			}

			// Populate the num paths
			NodeList numPathList1 =
				((XMLElement) doc.getDocumentElement()).selectNodes(
					"/sdows:recordTypeMd/sdows:numPaths/sdows:pathInfo",
					wfsElem);
			print("numPaths:-");
			if (numPathList1 != null)
			{
				// Numeric paths read only their paths child; other children are ignored.
				for (int i = 0; i < numPathList1.getLength(); i++)
				{
                // Now , iterate the child
                    pathInfo = new PathInfo();
                    pathInfo.setNumOfOccurrences(1);
                    pathInfo.addPathInfoType(0);

					NodeList elemChildren = numPathList1.item(i).getChildNodes();

					// Wade through all the children
					for(int j = 0; j < elemChildren.getLength(); j++)
					{
						Node child = elemChildren.item(j);

                        if(CSWProcessor.canIgnoreNode(child))
                            continue;

						// Check to see what the child is
						if(child.getLocalName().equals("paths"))
						{
							// populate the path
                // Now , iterate through all the children of 'Path' element
                           populatePathsNode(child,pathInfo,nsDefns,ht);
						}

					}

					if(numPaths == null)
						numPaths = new ArrayList();
						numPaths.add(pathInfo);
				}
			}

            // Populate the XMLIDX Cols
			NodeList idxColList1 =
				((XMLElement) doc.getDocumentElement()).selectNodes(
					"/sdows:recordTypeMd/sdows:idxPaths/sdows:pathInfo",
					wfsElem);
			print("idxPaths:-");
			if (idxColList1 != null)
			{
				for (int i = 0; i < idxColList1.getLength(); i++)
				{
                // Now , iterate the child
                    pathInfo = new PathInfo();
                    pathInfo.setNumOfOccurrences(1);
                    pathInfo.addPathInfoType(0);

					NodeList elemChildren = idxColList1.item(i).getChildNodes();

					// Wade through all the children
					for(int j = 0; j < elemChildren.getLength(); j++)
					{
						Node child = elemChildren.item(j);

                        if(CSWProcessor.canIgnoreNode(child))
                            continue;

						// Check to see what the child is
						if(child.getLocalName().equals("paths"))
						{
							// populate the path
                // Now , iterate through all the children of 'Path' element
                            populatePathsNode(child,pathInfo,nsDefns,ht);
						}

					}

					if(idxCols == null)
						idxCols = new ArrayList();
						idxCols.add(pathInfo);
				}
			}

            // Populate the index Col Types
			Node idxColTypeList = null;

			NodeList idxColTypeList1 =
				((XMLElement) doc.getDocumentElement()).selectNodes(
					"/sdows:recordTypeMd/sdows:idxPathTypes/sdows:idxPathType",
					wfsElem);
			print("idxPathTypes:-");
			// Index types are read in document order and matched to idxPaths by position when the
			// index columns are generated.
			if (idxColTypeList1 != null)
			{
				for (int i = 0; i < idxColTypeList1.getLength(); i++)
				{
                     idxColTypeList = idxColTypeList1.item(i) ;
                     String[] pathTypes = processIdxPathTypes(idxColTypeList);
                     print("dataType: " + pathTypes[0]);
					 print("dataTypeFormat: " + pathTypes[1]);
                     print("indexType : " + pathTypes[2]);
					if(idxColTypes == null)
						idxColTypes = new ArrayList();
						idxColTypes.add(pathTypes);
				}
			}

            // Only populate this information if genXMLIndex tags are
            // actually present
            NodeList nl1 =
				((XMLElement) doc.getDocumentElement()).selectNodes(
						"/sdows:recordTypeMd/sdows:genXMLIndex/text()",
						wfsElem);
            // Checked for presence first for the same reason as setDomainInfo, so a missing
            // genXMLIndex stays false.
            if((nl1 != null) && (nl1.getLength() > 0)){

                genXMLIndex = getBooleanNodeValue(doc,
					"/sdows:recordTypeMd/sdows:genXMLIndex/text()",
					wfsElem);
            }

            if(genXMLIndex)
				print("genXMLIndex :  true");
			else
				print("genXMLIndex :  false");


            NodeList nl2 =
				((XMLElement) doc.getDocumentElement()).selectNodes(
						"/sdows:recordTypeMd/sdows:isGML3/text()",
						wfsElem);
            if((nl2 != null) && (nl2.getLength() > 0)){

                isGML3 = getBooleanNodeValue(doc,
					"/sdows:recordTypeMd/sdows:isGML3/text()",
					wfsElem);
            }

            if(isGML3)
				print("isGML3 :  true");
			else
				print("isGML3 :  false");

            // Populate the collectionPathInfo
			NodeList collectionPathList1 =
				((XMLElement) doc.getDocumentElement()).selectNodes(
					"/sdows:recordTypeMd/sdows:collectionPathInfo/sdows:collectionPathInfoItem",
					wfsElem);
			print("collectionPaths:-");
			// When the node list is returned, a CollectionPathInfo is created even if it ends up
			// holding no items; publishRecordType stores NULL for an empty one.
			if (collectionPathList1 != null)
			{
                collectionPathInfo = new CollectionPathInfo();

				for (int i = 0; i < collectionPathList1.getLength(); i++)
				{
                    // Collection paths use path info type 2. An item is registered only when its
                    // sdoMetaInfoItem child is read, so an item without one is not added.
                    pathInfo = new PathInfo();
                    pathInfo.addPathInfoType(2);

					NodeList elemChildren = collectionPathList1.item(i).getChildNodes();
					// Wade through all the children
					for(int j = 0; j < elemChildren.getLength(); j++)
					{
						Node child = elemChildren.item(j);
                        if(CSWProcessor.canIgnoreNode(child))
                            continue;

						// Check to see what the child is
						if(child.getLocalName().equals("pathInfoItem"))
						{
							// populate the path
                            populateCollectionPathInfoNode(child,pathInfo,nsDefns,ht);
						}
						else if(child.getLocalName().equals("sdoMetaInfoItem"))
						{
							GeomMetaInfo geomInfo = processGeomMetaInfo(child);
                            collectionPathInfo.addPathInfo(pathInfo, geomInfo);
						}
                   	}
			    }
			}

            // Check for multiple srs namespaces
            NodeList nl3 =
				((XMLElement) doc.getDocumentElement()).selectNodes(
						"/sdows:recordTypeMd/sdows:hasMultipleSRSNS/text()",
						wfsElem);
            // Presence check again, so a missing hasMultipleSRSNS keeps the SRS namespace lists
            // NULL.
            if((nl3 != null) && (nl3.getLength() > 0)){

                hasMultipleSRSNS = getBooleanNodeValue(doc,
					"/sdows:recordTypeMd/sdows:hasMultipleSRSNS/text()",
					wfsElem);
            }

            if(hasMultipleSRSNS)
				print("hasMultipleSRSNS :  true");
			else
				print("hasMultipleSRSNS :  false");


			// Load the schema and the maps

			InputStream is = null;

			// The schema is always loaded from the schemaUrl text; each of the three maps is
			// loaded only when its URL element exists.
			String urlTmp = null;
			NodeList nl4 =
				((XMLElement) doc.getDocumentElement()).selectNodes(
						"/sdows:recordTypeMd/sdows:schemaUrl/text()",
						wfsElem);
            if((nl4 != null) && (nl4.getLength() > 0))
            {
                urlTmp = getTextNodeValue(doc,
					"/sdows:recordTypeMd/sdows:schemaUrl/text()",
					wfsElem);
            }

			is = createURL(urlTmp).openStream();
			// The stream is read into an XMLType bound to this connection and closed right after.
			schemaXml = XMLType.createXML(connection,is);
			is.close();

			is = null;

			NodeList nl5 =
				((XMLElement) doc.getDocumentElement()).selectNodes(
						"/sdows:recordTypeMd/sdows:fullToBriefMapUrl/text()",
						wfsElem);
            if((nl5 != null) && (nl5.getLength() > 0))
            {
                is = createURL(getTextNodeValue(doc,
					"/sdows:recordTypeMd/sdows:fullToBriefMapUrl/text()",
					wfsElem)).openStream();
				briefMapXml = XMLType.createXML(connection,is);
				is.close();
            }

			is = null;

			NodeList nl6 =
				((XMLElement) doc.getDocumentElement()).selectNodes(
						"/sdows:recordTypeMd/sdows:fullToSummaryMapUrl/text()",
						wfsElem);
            if((nl6 != null) && (nl6.getLength() > 0))
            {
                is = createURL(getTextNodeValue(doc,
					"/sdows:recordTypeMd/sdows:fullToSummaryMapUrl/text()",
					wfsElem)).openStream();
				summaryMapXml = XMLType.createXML(connection,is);
				is.close();
            }

			is = null;

			NodeList nl7 =
				((XMLElement) doc.getDocumentElement()).selectNodes(
						"/sdows:recordTypeMd/sdows:fullToDcmiMapUrl/text()",
						wfsElem);
            if((nl7 != null) && (nl7.getLength() > 0))
            {
                is = createURL(getTextNodeValue(doc,
					"/sdows:recordTypeMd/sdows:fullToDcmiMapUrl/text()",
					wfsElem)).openStream();
				dcmiMapXml = XMLType.createXML(connection,is);
				is.close();
            }

			// Check for setRecordViewMap
            NodeList nl8 =
				((XMLElement) doc.getDocumentElement()).selectNodes(
						"/sdows:recordTypeMd/sdows:setRecordViewMap/text()",
						wfsElem);
            if((nl8 != null) && (nl8.getLength() > 0)){

                setRecordViewMap = getBooleanNodeValue(doc,
					"/sdows:recordTypeMd/sdows:setRecordViewMap/text()",
					wfsElem);
            }

            if(setRecordViewMap)
            {
                NodeList nl9 =
                     ((XMLElement) doc.getDocumentElement()).selectNodes(
                         "/sdows:recordTypeMd/sdows:recordViewMapList/sdows:recordViewMapItem",wfsElem);
                // Record view maps are read only when setRecordViewMap is true; the flag is turned
                // off again if no item produced a list.
                if((nl9 != null) && (nl9.getLength() > 0)){
                    recordViewMap = new ArrayList();
                    // call the routine to process the record view maps
                    processRecordViewMap(connection, nl9,recordViewMap);
                    if(recordViewMap.size() == 0)
                        setRecordViewMap = false;
                    }
                }
		}
		catch (Exception e)
		{
			if(debug)
			{
				e.printStackTrace(System.out);
			}
			// Every failure while reading, whether CSWException, SQLException or I/O, is rethrown
			// as CSW-1031 with the cause attached.
			CSWProcessor.throwCSWException("","CSW-1031",e);
		}

		// publish the record Type
		publishRecordType (connection,typeNs, typeName,
						idPathList,spatialPathList,tsPathList,
                        schemaXml,briefMapXml,summaryMapXml,dcmiMapXml,
						srsPathList,idExtractorType,sdoMetaInfoList,srsNs,
						srsNsAlias,rtXSDRefId,genSpatialIndex,setDomainInfo,
						domainInfo,setRecordViewMap,recordViewMap,
						numPaths,idxCols, idxColTypes,genXMLIndex,isGML3,
						collectionPathInfo,hasMultipleSRSNS);

	}

	/**
	 * Makes two passes over the children. The first counts dimElem elements and reads srId,
	 * sdoIndexDimension, srsNs and srsNsAlias; the second fills each dimension's name, bounds and
	 * tolerance in order. numDim starts at -1 and is raised once more after counting, so three
	 * dimElem children give 3 dimensions. When absent, srId stays -1 and the index dimension stays
	 * 2.
	 */
	private static GeomMetaInfo processGeomMetaInfo(Node pathTypesChild)
	{
		GeomMetaInfo geomInfo = null;
		int numDim = -1;
		int srId = -1;
        int indexDim = 2;
        String srsNs = null;
        String srsNsAlias = null;

		NodeList nl = pathTypesChild.getChildNodes();
		if(nl != null) {
			for(int i = 0; i < nl.getLength(); i++){

              if (CSWProcessor.canIgnoreNode(nl.item(i))) {
        		  continue;
              }

              Node pathTypesChild1 = nl.item(i);
              if(pathTypesChild1.getLocalName().equals("srId")) {
                // Non-numeric srId or sdoIndexDimension text throws NumberFormatException, which
                // the descriptor reader turns into CSW-1031.
                srId = new Integer(getNodeValue(pathTypesChild1)).intValue();
              }
              else if(pathTypesChild1.getLocalName().equals("dimElem")) {
                numDim++;
              }
              else if(pathTypesChild1.getLocalName().equals("sdoIndexDimension")) {
                indexDim = new Integer(getNodeValue(pathTypesChild1)).intValue();
              }
              else if(pathTypesChild1.getLocalName().equals("srsNs")) {
                srsNs
                    = getNodeValue(pathTypesChild1);
              }
              else if(pathTypesChild1.getLocalName().equals("srsNsAlias")) {
                srsNsAlias
                    = getNodeValue(pathTypesChild1);
              }
            }
        }

		numDim++;

		geomInfo	= new GeomMetaInfo(numDim);
		geomInfo.setSRID(srId);
        geomInfo.setSpatialIndexDimension(indexDim);
        geomInfo.setSRSNS(srsNs);
        geomInfo.setSRSNSAlias(srsNsAlias);

		int elemIndex = -1;
		if (nl != null) {
			for(int i = 0; i < nl.getLength(); i++){

              if (CSWProcessor.canIgnoreNode(nl.item(i))) {
        		  continue;
              }

              Node pathTypesChild1 = nl.item(i);

              // elemIndex follows the dimElem order, so the first dimElem fills dimension 0,
              // matching the count taken in the first pass.
              if(pathTypesChild1.getLocalName().equals("dimElem")) {
                elemIndex++;
                NodeList nl1 = pathTypesChild1.getChildNodes();
                for(int j = 0; j < nl1.getLength(); j++){

                  if (CSWProcessor.canIgnoreNode(nl1.item(j))) {
        	          continue;
                  }

                  Node pathTypesChild2 = nl1.item(j);

                  if(pathTypesChild2.getLocalName().equals("dimName")) {
                        geomInfo.setDimName(elemIndex,
                        getNodeValue(pathTypesChild2));
                    }
                    else if(pathTypesChild2.getLocalName().equals("lowerBound")) {
                        geomInfo.setLB(elemIndex,new Double(
                                    getNodeValue(pathTypesChild2)).doubleValue());
                    }
                    else if(pathTypesChild2.getLocalName().equals("upperBound")) {
                        geomInfo.setUB(elemIndex,new Double(
                                    getNodeValue(pathTypesChild2)).doubleValue());
                    }
                    else if(pathTypesChild2.getLocalName().equals("tolerance")) {
                        geomInfo.setTolerance(elemIndex,new Double(
                                    getNodeValue(pathTypesChild2)).doubleValue());
                    }
                }
            }
        }
    }
		return geomInfo;
	}

    /**
     * For each recordViewMapItem, builds a list from its recordTypeNS, viewSrcName,
     * targetTypeName, mapInfoUrl (loaded into an XMLType) and mapType children, in document order.
     * publishRecordType reads the list by position, so the descriptor must give these children in
     * that order. SQL and I/O errors become CSW-1031.
     */
    static void processRecordViewMap(
		Connection connection, NodeList nl, ArrayList<ArrayList<Object>> recordViewMap)
		throws CSWException
	{
		try {
		for(int i = 0; i< nl.getLength(); i++) {
			Node child = nl.item(i);
			if(CSWProcessor.canIgnoreNode(child))
				continue;
			String tmpStr = child.getLocalName();
			if(tmpStr.equals("recordViewMapItem")){
				NodeList nl1  = child.getChildNodes();
				ArrayList tempView = new ArrayList();
				for(int j = 0; j < nl1.getLength(); j++){
					Node child1 = nl1.item(j);

					if (!CSWProcessor.canIgnoreNode(child1) && child1.getLocalName().equals("recordTypeNS"))
					{
						tempView.add(getNodeValue(child1));
					}
					else if (!CSWProcessor.canIgnoreNode(child1) && child1.getLocalName().equals("viewSrcName"))
					{
						tempView.add(getNodeValue(child1));
					}
					else if (!CSWProcessor.canIgnoreNode(child1) && child1.getLocalName().equals("targetTypeName"))
					{
						tempView.add(getNodeValue(child1));
					}
					else if (!CSWProcessor.canIgnoreNode(child1) && child1.getLocalName().equals("mapInfoUrl"))
					{
						// The map document is loaded at once through createURL, so a file path
						// works as well as a URL; the stream is closed after conversion.
						URL url = createURL(getNodeValue(child1));
						InputStream temp = url.openStream();
						XMLType mapInfo = XMLType.createXML(connection,temp);
						temp.close();
						tempView.add(mapInfo);
					}
					else if (!CSWProcessor.canIgnoreNode(child1) && child1.getLocalName().equals("mapType"))
					{
						tempView.add(getNodeValue(child1));
					}
				}
				recordViewMap.add(tempView);
			}
		}
		}
		catch (SQLException sqle) {
			CSWProcessor.throwCSWException("","CSW-1031",sqle);
		} catch (IOException ioe) {
			CSWProcessor.throwCSWException("","CSW-1031",ioe);
		}
	}

    /**
     * Expands the text of every path element under each paths child into a Path and adds it to
     * pathInfo; other children and empty paths are skipped.
     */
    static void populateCollectionPathInfoNode(Node pathNode, PathInfo
	pathInfo, ArrayList nsDefns, Hashtable ht)
		throws CSWException
	{
        NodeList nl = pathNode.getChildNodes();
        for(int i = 0; i < nl.getLength(); i++)
        {
            Node pathChild = nl.item(i);

			if (CSWProcessor.canIgnoreNode(pathChild))
				continue;
			if(pathChild.getLocalName().equals("paths")) {
               NodeList nl1 = pathChild.getChildNodes();
				for(int j = 0; j< nl1.getLength(); j++) {
					Node pathChild1 = nl1.item(j);
					if (CSWProcessor.canIgnoreNode(pathChild1))
						continue;
					if(pathChild1.getLocalName().equals("path")) {
						String pathVal = getNodeValue(pathChild1);
						print("pathVal:" + pathVal);
						if(pathVal == null) continue;

						// Now , iterate the path and append the NS Info
						Path path = expandNSPath(pathVal,nsDefns,ht,pathChild1);
						print("pathContent:" + path.getValue());

						pathInfo.addPath(path);
					}
				}
             }
         }
	}

}
