package oracle.spatial.wfs;
import java.sql.SQLException;
import java.util.ArrayList;

import oracle.jdbc.OracleConnection;
import oracle.jdbc.OraclePreparedStatement;
import oracle.spatial.ws.CollectionPathInfo;
import oracle.spatial.ws.GeomMetaInfo;
import oracle.spatial.ws.PathInfo;
import oracle.xdb.XMLType;

public class WFSAdmin
{

  /**
   * A feature type is identified by its name and namespace URL together. Only the role tied to
   * that pair is granted.
   */
  public static void grantFeatureTypeToUser 
    (OracleConnection con,
     String nsURL, 
     String featureTypeName, 
     String userName)
    throws SQLException 
  {
    OraclePreparedStatement stmt = null;
    try {
      // A GRANT cannot take the grantee as a bind variable, so the user name is concatenated into
      // dynamic DDL. It first passes through dbms_assert.simple_sql_name, which raises an error
      // for anything that is not a simple SQL name. The role is wfs_typerole_ followed by the
      // feature type id, so id 42 gives wfs_typerole_42.
      String sStmt = 
        " declare ftId number; dmlStr varchar2(4000); " +
        "begin " +
        "select featureTypeId into ftId from mdsys.WFS_FeatureType$ where featureTypeName = ? and NAMESPACEURL = ?; " +
        "dmlStr := ' grant wfs_typerole_'||ftId||' to ' || sys.dbms_assert.simple_sql_name(?); " +
        "execute immediate dmlStr; end;";
      stmt = (OraclePreparedStatement)con.prepareStatement(sStmt);
      // Binds are positional, in the order the placeholders appear in the block: type name, then
      // namespace URL, then grantee. Swapping the first two looks up the wrong row.
      stmt.setString(1, featureTypeName);
      stmt.setString(2, nsURL);
      stmt.setString(3, userName);
      stmt.execute();
    }finally {
      // The statement is closed on every path, including failures. The connection stays open and
      // remains the caller's to manage.
      if (stmt!= null)
      {
        stmt.close();
      }
    }
  }

  public static void revokeFeatureTypeFromUser 
    (OracleConnection con,
     String nsURL, 
     String featureTypeName, 
     String userName)
    throws SQLException 
  {
    OraclePreparedStatement stmt = null;
    try {
      // This uses the same lookup and the same simple_sql_name guard as the grant, so an unknown
      // feature type or a malformed user name raises an error before any REVOKE runs.
      String sStmt = 
        " declare ftId number; dmlStr varchar2(4000); " +
        "begin " +
        "select featureTypeId into ftId from mdsys.WFS_FeatureType$ where featureTypeName = ? and NAMESPACEURL = ?; " +
        "dmlStr := ' revoke wfs_typerole_'||ftId||' from ' || sys.dbms_assert.simple_sql_name(?); " +
        "execute immediate dmlStr; end;";
      stmt = (OraclePreparedStatement)con.prepareStatement(sStmt);
      // The bind order must match the block: type name, namespace URL, then user.
      stmt.setString(1, featureTypeName);
      stmt.setString(2, nsURL);
      stmt.setString(3, userName);
      stmt.execute();
    }finally {
      if (stmt!= null)
      {
        stmt.close();
      }
    }
  }


  public static void grantMDAccessToUser 
    ( OracleConnection con, 
      String userName)
    throws SQLException 
  {
    OraclePreparedStatement stmt = null;
    try {
      // No checks are made here. The user name goes straight to the database procedure, and any
      // error it raises comes back as a SQLException.
      String sStmt = " begin mdsys.sdo_wfs_process.grantMDAccessToUser(?); end; ";
      stmt = (OraclePreparedStatement)con.prepareStatement(sStmt);
      stmt.setString(1, userName);
      stmt.execute();
    }finally {
      if (stmt!= null)
      {
        stmt.close();
      }
    }
  }

  public static void revokeMDAccessFromUser 
    ( OracleConnection con, 
      String userName)
    throws SQLException 
  {
    OraclePreparedStatement stmt = null;
    try {
      String sStmt = " begin mdsys.sdo_wfs_process.revokeMDAccessFromUser(?); end; ";
      stmt = (OraclePreparedStatement)con.prepareStatement(sStmt);
      stmt.setString(1, userName);
      stmt.execute();
    }finally {
      if (stmt!= null)
      {
        stmt.close();
      }
    }
  }


  /**
   * This is the shortest form. It uses no property prefix, makes the type queryable and
   * insertable, and passes no Oracle property lists, column types, index or collection path. It
   * does not add geometry metadata.
   */
  public static void publishFeatureType(OracleConnection con, XMLType xsXT, XMLType mdXT, ArrayList<String> typeKeywords,
  		String nsURL, String featureTypeName, String wfs_descName, String descTitle, String descAbstract, 
      ArrayList<PathInfo> useProps, ArrayList<PathInfo> ignoreProps, ArrayList<PathInfo> collectionProps, 
      ArrayList<GeomMetaInfo> geomMDs, String defaultSRS, String wfs_srsName) throws SQLException {
    publishFeatureType(con, xsXT, mdXT, typeKeywords, nsURL, featureTypeName, wfs_descName, descTitle, descAbstract,
        useProps, ignoreProps, collectionProps, geomMDs, defaultSRS, wfs_srsName, null, true, true, null, null, null, false, null, null,
        false);
  }

  public static void publishFeatureType(OracleConnection con, XMLType xsXT, XMLType mdXT, ArrayList<String> typeKeywords,
      String nsURL, String featureTypeName, String wfs_descName, String descTitle, String descAbstract, 
      ArrayList<PathInfo> useProps, ArrayList<PathInfo> ignoreProps, ArrayList<PathInfo> collectionProps, 
      ArrayList<GeomMetaInfo> geomMDs, String defaultSRS, String wfs_srsName, String propPrefix) throws SQLException {
    publishFeatureType(con, xsXT, mdXT, typeKeywords, nsURL, featureTypeName, wfs_descName, descTitle, descAbstract,
        useProps, ignoreProps, collectionProps, geomMDs, defaultSRS, wfs_srsName, propPrefix, true, true, null, null, null, false, null, null,
        false);
  }

  /**
   * Each overload fills its missing arguments with null, true or false and calls a longer form.
   * The defaults live only in these calls, so changing one changes every shorter overload that
   * reaches it.
   */
  public static void publishFeatureType(OracleConnection con, XMLType xsXT, XMLType mdXT, ArrayList<String> typeKeywords,
      String nsURL, String featureTypeName, String wfs_descName, String descTitle, String descAbstract, 
      ArrayList<PathInfo> useProps, ArrayList<PathInfo> ignoreProps, ArrayList<PathInfo> collectionProps, 
      ArrayList<GeomMetaInfo> geomMDs, String defaultSRS, String wfs_srsName, String propPrefix, boolean queryable,
      boolean insertable) throws SQLException {
    publishFeatureType(con, xsXT, mdXT, typeKeywords, nsURL, featureTypeName, wfs_descName, descTitle, descAbstract,
        useProps, ignoreProps, collectionProps, geomMDs, defaultSRS, wfs_srsName, propPrefix, queryable, insertable, null, null, null, false, null, null,
        false);
  }

  public static void publishFeatureType(OracleConnection con, XMLType xsXT, XMLType mdXT, ArrayList<String> typeKeywords,
      String nsURL, String featureTypeName, String wfs_descName, String descTitle, String descAbstract, 
      ArrayList<PathInfo> useProps, ArrayList<PathInfo> ignoreProps, ArrayList<PathInfo> collectionProps, 
      ArrayList<GeomMetaInfo> geomMDs, String defaultSRS, String wfs_srsName, String propPrefix, boolean queryable,
      boolean insertable, ArrayList<PathInfo> oracleGeomProps, ArrayList<PathInfo> oracleNongeomProps,
      ArrayList<String[]> colNameAndType, boolean addGeomMetadata) throws SQLException {
  
      publishFeatureType(con, xsXT, mdXT, typeKeywords, nsURL, featureTypeName, wfs_descName, descTitle,
                         descAbstract, useProps, ignoreProps, collectionProps, geomMDs, defaultSRS,
                         wfs_srsName, propPrefix, queryable, insertable, oracleGeomProps,
                         oracleNongeomProps, colNameAndType, addGeomMetadata, null, null, false);
  }

  public static void publishFeatureType(OracleConnection con, XMLType xsXT, XMLType mdXT, ArrayList<String> typeKeywords,
      String nsURL, String featureTypeName, String wfs_descName, String descTitle, String descAbstract, 
      ArrayList<PathInfo> useProps, ArrayList<PathInfo> ignoreProps, ArrayList<PathInfo> collectionProps, 
      ArrayList<GeomMetaInfo> geomMDs, String defaultSRS, String wfs_srsName, String propPrefix, boolean queryable,
      boolean insertable, ArrayList<PathInfo> oracleGeomProps, ArrayList<PathInfo> oracleNongeomProps,
      ArrayList<String[]> colNameAndType, boolean addGeomMetadata, String oracleIndexName,
      String oracleIndexType, boolean replaceIndex) throws SQLException {
    
    publishFeatureType(con, xsXT, mdXT, typeKeywords, nsURL, featureTypeName, wfs_descName, descTitle,
                       descAbstract, useProps, ignoreProps, collectionProps, geomMDs, defaultSRS,
                       wfs_srsName, propPrefix, queryable, insertable, oracleGeomProps,
                       oracleNongeomProps, colNameAndType, addGeomMetadata,oracleIndexName,
                       oracleIndexType, replaceIndex, null, false);
  }

  public static void publishFeatureType(OracleConnection con, XMLType xsXT, XMLType mdXT, ArrayList<String> typeKeywords,
      String nsURL, String featureTypeName, String wfs_descName, String descTitle, String descAbstract, 
      ArrayList<PathInfo> useProps, ArrayList<PathInfo> ignoreProps, ArrayList<PathInfo> collectionProps, 
      ArrayList<GeomMetaInfo> geomMDs, String defaultSRS, String wfs_srsName, String propPrefix, boolean queryable,
      boolean insertable, ArrayList<PathInfo> oracleGeomProps, ArrayList<PathInfo> oracleNongeomProps,
      ArrayList<String[]> colNameAndType, boolean addGeomMetadata, String oracleIndexName,
      String oracleIndexType, boolean replaceIndex, CollectionPathInfo collectPath) throws SQLException {
    
    publishFeatureType(con, xsXT, mdXT, typeKeywords, nsURL, featureTypeName, wfs_descName, descTitle,
      descAbstract, useProps, ignoreProps, collectionProps, geomMDs, defaultSRS,
      wfs_srsName, propPrefix, queryable, insertable, oracleGeomProps, oracleNongeomProps,
      colNameAndType, addGeomMetadata, oracleIndexName, oracleIndexType, replaceIndex,
      collectPath, false);
  }

}
