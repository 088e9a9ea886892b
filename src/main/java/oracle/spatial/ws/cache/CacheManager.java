package oracle.spatial.ws.cache;

import java.io.IOException;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

import oracle.jdbc.OraclePreparedStatement;
import oracle.jdbc.OracleResultSet;
import oracle.spatial.csw.RecordTypeLock;
import oracle.spatial.geometry.DataException;
import oracle.spatial.geometry.JGeometry;
import oracle.spatial.ws.Logger;
import oracle.spatial.ws.WSStringTokenizer;
import oracle.sql.ARRAY;
import oracle.sql.Datum;
import oracle.sql.NUMBER;
import oracle.sql.ROWID;
import oracle.sql.STRUCT;
import oracle.xdb.XMLType;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;
import oracle.xml.parser.v2.XSLException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The WFS metadata cache: the feature types of MDSYS.WFS_FeatureType$ with their schemas, the
 * capabilities template, and the rows of the cached feature tables.
 *
 * Feature types are keyed by namespace URL + NS_SEP + type name, feature tables by their
 * schema-qualified table name. The property descriptions of a type (featureTypeTags) are read off
 * the element declarations of its schema, each mapped to the table column of the same name; the
 * column types come from all_tab_columns.
 */
public class CacheManager
{
  Boolean isCacheLoaded = new Boolean(false);
  static Logger logger = Logger.getLogger("oracle.spatial.ws.cache.CacheManager");

  // keys of the feature type table not shared with the services
  static final String FEATURETYPENAME = "featureTypeName";
  static final String DATAPOINTER = "dataPointer";
  static final String ISDOCBASED = "isDocBased";
  static final String DESCFEATURETYPE = "describeFeatureType";
  static final String IDPATHS = "idPaths";
  static final String SPATIALARRCOLINFO = "spatialArrColInfo";
  static final String PRIMESPATIALCOL = "primeSpatialCol";
  static final String SRSNS = "srsNs";
  static final String SRSNSALIAS = "srsNsAlias";
  static final String FTXSDREF = "ftXSDRef";
  static final String FCNAME = "featureCollectionName";

  /**
   * readMDLock guards readerMDCount. writeMDLock is held either by one writer or, for all readers
   * together, from the first reader in to the last reader out.
   */
  RecordTypeLock readMDLock = new RecordTypeLock();
  RecordTypeLock writeMDLock = new RecordTypeLock();
  int readerMDCount = 0;
  /**
   * Per feature type locks, keyed like featureTypeTable. Only initDataLocks fills them, so a type
   * that was never registered is never locked.
   */
  Hashtable readLocks = new Hashtable();
  Hashtable readLocksCount = new Hashtable();
  Hashtable writeLocks = new Hashtable();

  // type key -> Hashtable of the type's metadata
  Hashtable featureTypeTable = new Hashtable();
  // type key -> ArrayList of property descriptions (Hashtable)
  Hashtable featureTypeTags = new Hashtable();
  // type key [+ FIELD_SEP + property] -> ArrayList of attribute descriptions
  Hashtable featureTypeAttrs = new Hashtable();
  // type key + FIELD_SEP + property key -> ArrayList of attribute descriptions
  Hashtable featureTypeTagAttrs = new Hashtable();
  // complex type key + FIELD_SEP [+ element] -> ArrayList of attribute descriptions
  Hashtable featureTypeComplexTagAttrs = new Hashtable();
  // complex type key -> ArrayList of element descriptions
  Hashtable featureTypeComplexTags = new Hashtable();
  // Integer feature type id -> type key
  Hashtable ftIdNameMap = new Hashtable();
  // collection type name -> package name
  Hashtable wfsCollectionPackageMap = new Hashtable();
  // xsd reference id -> Document
  Hashtable ftXSDHt = new Hashtable();
  // type key -> Hashtable of XML column name -> its stored object path info (String[])
  Hashtable xmlColInfo = new Hashtable();

  // table name -> Hashtable (row key -> row Hashtable of column name -> CacheItem)
  Hashtable featureTableContent = new Hashtable();
  // table name -> ArrayList of the column names of the type's properties, in schema order
  Hashtable featureTableColumnIndex = new Hashtable();
  // table name -> Hashtable of column name -> Integer type code
  Hashtable featureTableType = new Hashtable();
  // table name -> ArrayList of the columns of mandatory properties
  Hashtable featureTableMandatoryTags = new Hashtable();
  // table name -> ArrayList of the columns of mandatory attributes
  Hashtable featureTableMandatoryAttrs = new Hashtable();

  XMLDocument capabilitiesInfo = null;
  Timestamp capabilitiesUpdateTS = null;

  public void setCacheLoaded(boolean status)
  {
    isCacheLoaded = new Boolean(status);
  }

  public boolean IsCacheLoaded()
  {
    return isCacheLoaded.booleanValue();
  }

  public void setCapabilitiesInfo(XMLDocument capabilitiesInfo)
  {
    this.capabilitiesInfo = capabilitiesInfo;
  }

  public void setCapabilitiesUpdateTS(Timestamp capabilitiesUpdateTS)
  {
    this.capabilitiesUpdateTS = capabilitiesUpdateTS;
  }

  public Timestamp getCapabilitiesUpdateTS()
  {
    return capabilitiesUpdateTS;
  }

  // ---------------------------------------------------------------- loading

  /**
   * Loads the schemas of WFS_ftXSDInfo$, every feature type of WFS_FeatureType$ and the
   * capabilities template. With dolock the metadata write lock is held for the load; callers that
   * hold it already pass false.
   */
  public void loadWFSMetaData(Connection conn, boolean dolock) throws SQLException
  {
    if (dolock)
      writerMDLock();
    try
    {
      // Schemas are loaded first because loadFeatureTypeTags looks in ftXSDHt, by FTXSDREF, for a
      // type without its own XSD.
      loadFtXSDInfo(conn, null, null);
      loadFeatureTypes(conn, null, null);
      loadCapabilitiesInfo(conn);
    }
    finally
    {
      if (dolock)
        writerMDUnLock();
    }
  }

  /**
   * Reloads one feature type; its cached rows stay. A type no longer in WFS_FeatureType$ leaves
   * the cache, with its cached rows.
   */
  public void loadWFSMetaData(Connection conn, String ftNs, String ftName, boolean dolock)
    throws SQLException
  {
    if (dolock)
      writerMDLock();
    try
    {
      // A null namespace gives the text "null" in the key, the same key loadFeatureTypes builds.
      String typeKey = ftNs + CacheConstants.NS_SEP + ftName;
      // Read before the removal below, which drops the DATAPOINTER entry this comes from.
      String tab = getFeatureTableName(typeKey);
      // Removed first so that a type gone from WFS_FeatureType$ stays gone; loadFeatureTypes only
      // adds the rows it finds.
      removeFeatureType(typeKey);
      loadFtXSDInfo(conn, ftNs, ftName);
      loadFeatureTypes(conn, ftNs, ftName);
      // Rows are dropped when the type vanished (the new table name is null) or now points at
      // another table. Rows of an unchanged table stay cached.
      if (tab != null && !tab.equals(getFeatureTableName(typeKey)))
        featureTableContent.remove(tab);
    }
    finally
    {
      if (dolock)
        writerMDUnLock();
    }
  }

  /**
   * Drops the metadata of the type and of its table; the cached rows stay.
   */
  void removeFeatureType(String typeKey)
  {
    // featureTableContent is left alone, so removing the metadata never discards cached rows.
    Hashtable t = (Hashtable)featureTypeTable.remove(typeKey);
    featureTypeTags.remove(typeKey);
    xmlColInfo.remove(typeKey);
    // For a type that is not cached there is no table name, and the per-table maps are keyed by
    // table name.
    if (t == null)
      return;
    ftIdNameMap.remove(t.get(CacheConstants.FEATURETYPEID));
    String tab = (String)t.get(DATAPOINTER);
    if (tab != null)
    {
      featureTableColumnIndex.remove(tab);
      featureTableType.remove(tab);
      featureTableMandatoryTags.remove(tab);
      featureTableMandatoryAttrs.remove(tab);
    }
  }

  void loadFtXSDInfo(Connection conn, String ftNs, String ftName) throws SQLException
  {
    OraclePreparedStatement pstmt = null;
    OracleResultSet opq = null;
    try
    {
      // WFS_ftXSDInfo$ holds (ftXSDRefId, XSD), as WFSAdmin inserts it
      String sql = "select * from MDSYS.WFS_ftXSDInfo$";
      // Only the schemas referenced by this one type. The binds follow the order name, then
      // namespace.
      if (ftName != null)
        sql += " where ftXSDRefId in (select t.ftXSDRefId from MDSYS.WFS_FeatureType$ t" +
               " where t.featureTypeName = ? and t.namespaceUrl = ?)";
      pstmt = (OraclePreparedStatement)conn.prepareStatement(sql);
      if (ftName != null)
      {
        pstmt.setString(1, ftName);
        pstmt.setString(2, ftNs);
      }
      logger.finest("DB Command: " + sql);
      opq = (OracleResultSet)pstmt.executeQuery();
      while (opq.next())
      {
        // A null XSD is skipped. An id already cached is overwritten, and ids no longer in the
        // table are not removed here.
        if (opq.getOPAQUE(2) != null)
          ftXSDHt.put(opq.getString(1), XMLType.createXML(opq.getOPAQUE(2)).getDocument());
      }
    }
    finally
    {
      if (opq != null)
        opq.close();
      if (pstmt != null)
        pstmt.close();
    }
  }

  /**
   * Reads WFS_FeatureType$ by position, in the column order of the publishing INSERT:
   * 1 id, 2 name, 3 definition, 4 XSD, 5 created, 6 last update, 8 namespace, 10 key column(s),
   * 11 table, 12 document based (Y), 13 spatial paths, 14 mandatory paths, 15 timestamp paths,
   * 16 id paths, 17 spatial array separators, 18 primary spatial path or column, 19 feature member
   * (ns NS_SEP name), 20 srs namespace, 21 its alias, 22 XSD reference id, 27 numeric paths,
   * 28 index paths, 29 index path types, 30 index created (Y), 31 feature collection (ns NS_SEP
   * name), 34 GML3 (Y), 35 spatial collection paths.
   */
  void loadFeatureTypes(Connection conn, String ftNs, String ftName) throws SQLException
  {
    OraclePreparedStatement pstmt = null;
    OracleResultSet rs = null;
    try
    {
      // Columns are read by position below, so any change to the column order of WFS_FeatureType$
      // shifts every read.
      String sql = "select * from MDSYS.WFS_FeatureType$";
      if (ftName != null)
        sql += " where featureTypeName = ? and namespaceUrl = ?";
      pstmt = (OraclePreparedStatement)conn.prepareStatement(sql);
      if (ftName != null)
      {
        pstmt.setString(1, ftName);
        pstmt.setString(2, ftNs);
        logger.finest("Parameter 1 : " + ftName);
        logger.finest("Parameter 2 : " + ftNs);
      }
      logger.finest("DB Command: " + sql);
      rs = (OracleResultSet)pstmt.executeQuery();
      while (rs.next())
      {
        Hashtable md = new Hashtable();
        int id = rs.getInt(1);
        String name = rs.getString(2);
        String ns = rs.getString(8);
        // A null namespace yields "null" + NS_SEP + name. computeWFSCapabilities treats the
        // namespace "null" as none.
        String typeKey = ns + CacheConstants.NS_SEP + name;
        md.put(CacheConstants.FEATURETYPEID, new Integer(id));
        md.put(FEATURETYPENAME, name);
        putIfNotNull(md, CacheConstants.NAMESPACEURL, ns);
        if (rs.getOPAQUE(4) != null)
          md.put(DESCFEATURETYPE, XMLType.createXML(rs.getOPAQUE(4)).getDocument());
        // Upper-cased like the column names that loadFeatureTypeTags uses as keys, so the tokens
        // of getPrimaryKeyCols match them.
        if (rs.getString(10) != null)
          md.put(CacheConstants.PRIMARY_KEY, rs.getString(10).toUpperCase());
        putIfNotNull(md, DATAPOINTER, rs.getString(11));
        putIfNotNull(md, ISDOCBASED, rs.getString(12));
        ArrayList spatialPaths = strings(rs.getObject(13));
        if (spatialPaths != null)
        {
          ArrayList vals = new ArrayList();
          for (int i = 0; i < spatialPaths.size(); i++)
          {
            // Each spatial path entry becomes one list of alternatives. docProperty maps a path
            // found in list i to SPATIALCOL<i>.
            WSStringTokenizer st = new WSStringTokenizer((String)spatialPaths.get(i), CacheConstants.SPATIALCOLSEP);
            ArrayList tokens = new ArrayList();
            while (st.hasMoreTokens())
              tokens.add(st.nextToken());
            vals.add(tokens);
          }
          md.put(CacheConstants.SPATIALCOLS, vals);
        }
        putIfNotNull(md, CacheConstants.MANDATORYCOLS, strings(rs.getObject(14)));
        putIfNotNull(md, CacheConstants.TSPATHS, strings(rs.getObject(15)));
        putIfNotNull(md, IDPATHS, strings(rs.getObject(16)));
        ArrayList arrSep = strings(rs.getObject(17));
        if (arrSep != null)
        {
          // groups of four: path, then its three separator entries
          Hashtable sepInfo = new Hashtable();
          // A trailing incomplete group is ignored: 9 entries give the groups 0-3 and 4-7, and
          // entry 8 is dropped. Groups for the same path collect in one list.
          for (int i = 0; i + 3 < arrSep.size(); i += 4)
          {
            ArrayList l = (ArrayList)sepInfo.get(arrSep.get(i));
            if (l == null)
              sepInfo.put(arrSep.get(i), l = new ArrayList());
            l.add(new String[] { (String)arrSep.get(i + 1), (String)arrSep.get(i + 2), (String)arrSep.get(i + 3) });
          }
          md.put(SPATIALARRCOLINFO, sepInfo);
        }
        putIfNotNull(md, PRIMESPATIALCOL, rs.getString(18));
        putIfNotNull(md, CacheConstants.FEATURE_MEMBER, rs.getString(19));
        putIfNotNull(md, SRSNS, rs.getString(20));
        putIfNotNull(md, SRSNSALIAS, rs.getString(21));
        putIfNotNull(md, FTXSDREF, rs.getString(22));
        putIfNotNull(md, CacheConstants.NUMCOLS, strings(rs.getObject(27)));
        putIfNotNull(md, CacheConstants.INDEXCOLS, strings(rs.getObject(28)));
        ArrayList idxTypes = strings(rs.getObject(29));
        if (idxTypes != null)
        {
          // triples of path, index type and unique flag
          ArrayList vals = new ArrayList();
          // A trailing incomplete triple is ignored: 7 entries give two triples.
          for (int i = 0; i + 2 < idxTypes.size(); i += 3)
            vals.add(new String[] { (String)idxTypes.get(i), (String)idxTypes.get(i + 1), (String)idxTypes.get(i + 2) });
          md.put(CacheConstants.INDEXCOLTYPES, vals);
        }
        putIfNotNull(md, CacheConstants.IDXCREATED, rs.getString(30));
        putIfNotNull(md, FCNAME, rs.getString(31));
        putIfNotNull(md, CacheConstants.ISGML3, rs.getString(34));
        if (rs.getObject(35) != null)
        {
          // Each element is itself a collection of paths. vals and normalVals stay parallel, index
          // for index, and normalVals lacks the [n] indexes.
          Datum[] colls = ((ARRAY)rs.getObject(35)).getOracleArray();
          ArrayList vals = new ArrayList();
          ArrayList normalVals = new ArrayList();
          for (int i = 0; i < colls.length; i++)
          {
            ArrayList paths = strings(colls[i]);
            ArrayList normal = new ArrayList();
            for (int j = 0; j < paths.size(); j++)
              normal.add(normalizedPath((String)paths.get(j)));
            vals.add(paths);
            normalVals.add(normal);
          }
          md.put(CacheConstants.GENERICSPATIALCOLLPATH, vals);
          md.put(CacheConstants.NORMALSPATIALCOLLPATH, normalVals);
        }
        // A full load also passes over types already cached. The removal clears the per-table maps
        // of the old table before the new entry goes in.
        removeFeatureType(typeKey);
        featureTypeTable.put(typeKey, md);
        ftIdNameMap.put(new Integer(id), typeKey);
        loadFeatureTypeTags(conn, typeKey, md);
        loadXMLColInfo(conn, id, typeKey);
      }
    }
    finally
    {
      if (rs != null)
        rs.close();
      if (pstmt != null)
        pstmt.close();
    }
  }

  /**
   * The XML columns of one feature type in WFS_FeatureTypeXMLColInfo$.
   */
  void loadXMLColInfo(Connection conn, int ftId, String typeKey) throws SQLException
  {
    OraclePreparedStatement pstmt = null;
    OracleResultSet rs = null;
    try
    {
      String sql = "select columnName, objPathInfo from MDSYS.WFS_FeatureTypeXMLColInfo$ where featureTypeId = ?";
      pstmt = (OraclePreparedStatement)conn.prepareStatement(sql);
      pstmt.setInt(1, ftId);
      logger.finest("DB Command: " + sql);
      logger.finest("Parameter 1 : " + ftId);
      rs = (OracleResultSet)pstmt.executeQuery();
      Hashtable cols = new Hashtable();
      while (rs.next())
      {
        ArrayList info = strings(rs.getObject(2));
        // Keys are upper-cased because findXMLTypeInfo upper-cases its lookup. Null path info is
        // stored as an empty array, so getCacheItem still reads the column as XML.
        cols.put(rs.getString(1).toUpperCase(),
                 info == null ? new String[0] : (String[])info.toArray(new String[info.size()]));
      }
      // Stored even when empty, replacing the type's previous set.
      xmlColInfo.put(typeKey, cols);
    }
    finally
    {
      if (rs != null)
        rs.close();
      if (pstmt != null)
        pstmt.close();
    }
  }

  static void putIfNotNull(Hashtable h, String key, Object value)
  {
    if (value != null)
      h.put(key, value);
  }

  /**
   * The elements of an SQL collection as strings (null elements stay null); null for null.
   */
  static ArrayList strings(Object array)
  {
    if (array == null)
      return null;
    // Any non-null value other than an oracle.sql.ARRAY fails this cast.
    Datum[] elems = ((ARRAY)array).getOracleArray();
    ArrayList l = new ArrayList();
    for (int i = 0; i < elems.length; i++)
      l.add(elems[i] == null ? null : elems[i].stringValue());
    return l;
  }

  /**
   * Describes the type's properties from the element declarations of its feature type schema
   * (the XSD, or the referenced one), mapping each element to the table column of the same name
   * (in any case) and typing it from all_tab_columns. Elements without a column are left out.
   */
  void loadFeatureTypeTags(Connection conn, String typeKey, Hashtable md) throws SQLException
  {
    String tab = (String)md.get(DATAPOINTER);
    Document xsd = (Document)md.get(DESCFEATURETYPE);
    if (xsd == null && md.get(FTXSDREF) != null)
      xsd = (Document)ftXSDHt.get(md.get(FTXSDREF));
    // Without a schema-qualified table or a schema, no tags and no per-table maps are stored, and
    // the table getters return null for this type.
    if (tab == null || xsd == null || tab.indexOf('.') < 0)
      return;

    // column name -> data type, qualified by its owner for object types
    Hashtable colTypes = new Hashtable();
    OraclePreparedStatement pstmt = null;
    OracleResultSet rs = null;
    try
    {
      String sql = "select column_name, data_type, data_type_owner from all_tab_columns " +
                   "where owner = ? and table_name = ? order by column_id";
      pstmt = (OraclePreparedStatement)conn.prepareStatement(sql);
      // Split at the first dot: APP.ROADS gives owner APP and table ROADS. Both are matched as
      // written, so they must be in the case the dictionary holds.
      pstmt.setString(1, tab.substring(0, tab.indexOf('.')));
      pstmt.setString(2, tab.substring(tab.indexOf('.') + 1));
      logger.finest("DB Command: " + sql);
      rs = (OracleResultSet)pstmt.executeQuery();
      while (rs.next())
        colTypes.put(rs.getString(1).toUpperCase(),
                     rs.getString(3) == null ? rs.getString(2) : rs.getString(3) + "." + rs.getString(2));
    }
    finally
    {
      if (rs != null)
        rs.close();
      if (pstmt != null)
        pstmt.close();
    }

    String ftName = (String)md.get(FEATURETYPENAME);
    // When no declaration matches, the lists stay empty but are still stored, replacing any
    // earlier ones.
    Element typeDef = findTypeDefinition(xsd.getDocumentElement(), ftName);
    ArrayList tags = new ArrayList();
    ArrayList colIndex = new ArrayList();
    ArrayList mandatory = new ArrayList();
    Hashtable tabType = new Hashtable();
    if (typeDef != null)
    {
      String targetNs = xsd.getDocumentElement().getAttribute("targetNamespace");
      // Descendants at any depth are searched, so elements of nested anonymous types are also
      // matched to columns by name.
      NodeList elems = typeDef.getElementsByTagNameNS(XSD_URL, "element");
      for (int i = 0; i < elems.getLength(); i++)
      {
        Element e = (Element)elems.item(i);
        // The match ignores case because both the element name and the dictionary names are
        // upper-cased.
        String col = e.getAttribute("name").toUpperCase();
        String dbType = (String)colTypes.get(col);
        // Elements without a column are skipped before a sequence number is taken, so ATTRSEQNO
        // runs 1..n without gaps.
        if (dbType == null)
          continue;
        Hashtable tag = new Hashtable();
        tag.put(CacheConstants.ATTRNAME, e.getAttribute("name"));
        tag.put(CacheConstants.ATTRNAMENSURL, targetNs);
        String type = e.getAttribute("type");
        // For example, type "gml:PointPropertyType" stores PointPropertyType with the URI bound to
        // gml at this element. A type without a prefix looks up the default namespace.
        int colon = type.indexOf(':');
        tag.put(CacheConstants.ATTRTYPE, type.substring(colon + 1));
        String typeNs = e.lookupNamespaceURI(colon < 0 ? null : type.substring(0, colon));
        if (typeNs != null)
          tag.put(CacheConstants.ATTRTYPENSURL, typeNs);
        tag.put(CacheConstants.COLUMNNAME, col);
        tag.put(CacheConstants.COLUMN_DATA_TYPE, dbType);
        tag.put(CacheConstants.ATTRSEQNO, new Integer(tags.size() + 1));
        // An absent minOccurs counts as mandatory, as the XSD default of 1 implies. Only the
        // literal "0" makes a property optional.
        boolean isMandatory = !"0".equals(e.getAttribute("minOccurs"));
        tag.put(CacheConstants.ISMANDATORY, isMandatory ? "Y" : "N");
        // Nullability follows the schema, not any NOT NULL constraint on the column.
        tag.put(CacheConstants.ISNULLABLE, isMandatory ? "N" : "Y");
        tags.add(tag);
        colIndex.add(col);
        if (isMandatory)
          mandatory.add(col);
        tabType.put(col, new Integer(typeCode(dbType)));
      }
    }
    featureTypeTags.put(typeKey, tags);
    featureTableColumnIndex.put(tab, colIndex);
    featureTableType.put(tab, tabType);
    featureTableMandatoryTags.put(tab, mandatory);
    // No attributes are derived from the schema, so the list of mandatory attributes is always
    // empty.
    featureTableMandatoryAttrs.put(tab, new ArrayList());
  }

  static final String XSD_URL = "http://www.w3.org/2001/XMLSchema";

  /**
   * The complex type of the global element named ftName: its anonymous type, or the named type it
   * refers to.
   */
  static Element findTypeDefinition(Element schema, String ftName)
  {
    // Only direct children of the schema are searched, matched by local name whatever their
    // namespace.
    NodeList elems = schema.getChildNodes();
    String typeName = null;
    for (int i = 0; i < elems.getLength(); i++)
    {
      Node n = elems.item(i);
      if (n instanceof Element && "element".equals(n.getLocalName()) &&
          ftName.equals(((Element)n).getAttribute("name")))
      {
        Element e = (Element)n;
        // The first complexType anywhere below the element, in document order, counts as its
        // anonymous type.
        NodeList anon = e.getElementsByTagNameNS(XSD_URL, "complexType");
        if (anon.getLength() > 0)
          return (Element)anon.item(0);
        // The prefix is stripped and the namespace of the named type is not checked. A later
        // element of the same name overrides an earlier one.
        typeName = e.getAttribute("type");
        typeName = typeName.substring(typeName.indexOf(':') + 1);
      }
    }
    // This pass runs only when a matching element referred to a named type.
    for (int i = 0; typeName != null && i < elems.getLength(); i++)
    {
      Node n = elems.item(i);
      if (n instanceof Element && "complexType".equals(n.getLocalName()) &&
          typeName.equals(((Element)n).getAttribute("name")))
        return (Element)n;
    }
    return null;
  }

  /**
   * The type code a column of this data type is read with.
   */
  static int typeCode(String dbType)
  {
    String t = dbType.toUpperCase();
    // Checked before the generic owner.type test below, so owner-qualified geometry and XML
    // columns do not become STRUCT.
    if (t.endsWith(".SDO_GEOMETRY") || t.equals("SDO_GEOMETRY"))
      return CacheConstants.SPATIAL_TYPE;
    if (t.endsWith(".XMLTYPE") || t.equals("XMLTYPE"))
      return CacheConstants.XML_TYPE;
    // DECIMAL and NUMERIC may carry a precision, hence startsWith.
    if (t.equals("NUMBER") || t.equals("INTEGER") || t.startsWith("DECIMAL") || t.startsWith("NUMERIC"))
      return Types.NUMERIC;
    if (t.equals("FLOAT") || t.startsWith("BINARY_FLOAT"))
      return Types.FLOAT;
    if (t.startsWith("DOUBLE") || t.startsWith("BINARY_DOUBLE"))
      return Types.DOUBLE;
    if (t.equals("DATE"))
      return Types.DATE;
    // LOCAL is tested first because "TIMESTAMP(6) WITH LOCAL TIME ZONE" also contains ZONE. That
    // form gives -102, "... WITH TIME ZONE" gives -101, and a plain TIMESTAMP(6) gives
    // Types.TIMESTAMP.
    if (t.startsWith("TIMESTAMP"))
      return t.indexOf("LOCAL") > 0 ? -102 : (t.indexOf("ZONE") > 0 ? -101 : Types.TIMESTAMP);
    if (t.equals("CHAR") || t.equals("NCHAR"))
      return Types.CHAR;
    // Any other owner-qualified name is an object type.
    if (t.indexOf('.') > 0)
      return Types.STRUCT;
    // Everything else, such as VARCHAR2, CLOB, RAW or the INTERVAL types, is read as text.
    return Types.VARCHAR;
  }

  /**
   * Only the last row of WFS_CapabilitiesInfo$ takes effect; a null template or timestamp keeps
   * the previous value.
   */
  void loadCapabilitiesInfo(Connection conn) throws SQLException
  {
    OraclePreparedStatement pstmt = null;
    OracleResultSet opq = null;
    try
    {
      String sql = "select lastCapabilityInfoUpdTS, CAPABILITIESINFOTMPL from MDSYS.WFS_CapabilitiesInfo$";
      pstmt = (OraclePreparedStatement)conn.prepareStatement(sql);
      logger.finest("DB Command: " + sql);
      opq = (OracleResultSet)pstmt.executeQuery();
      // Every row overwrites the previous one. With no order by, which row comes last is up to the
      // database.
      while (opq.next())
      {
        if (opq.getOPAQUE(2) != null)
          setCapabilitiesInfo((XMLDocument)XMLType.createXML(opq.getOPAQUE(2)).getDocument());
        if (opq.getTimestamp(1) != null)
          setCapabilitiesUpdateTS(opq.getTimestamp(1));
      }
    }
    finally
    {
      if (opq != null)
        opq.close();
      if (pstmt != null)
        pstmt.close();
    }
  }

  /**
   * Prints the cached feature types and the number of cached rows of each table.
   */
  public void printTable()
  {
    Enumeration e = featureTypeTable.keys();
    while (e.hasMoreElements())
    {
      String typeKey = (String)e.nextElement();
      String tab = getFeatureTableName(typeKey);
      Hashtable rows = tab == null ? null : (Hashtable)featureTableContent.get(tab);
      System.out.println(typeKey + " : " + tab + (rows == null ? "" : " (" + rows.size() + " rows cached)"));
    }
  }

  // ---------------------------------------------------------------- capabilities

  /**
   * The capabilities document: the stored template (a copy of the cached one when the table holds
   * none), with the FeatureTypeList listing every cached type and the Get
   * and Post online resources set to the given URLs (when not null). Null when there is no
   * template.
   */
  public XMLDocument computeWFSCapabilities(Connection conn, String getURL, String postURL)
    throws SQLException, XSLException, IOException
  {
    OraclePreparedStatement pstmt = null;
    OracleResultSet opq = null;
    XMLDocument xmlDoc = null;
    try
    {
      String sql = "select lastCapabilityInfoUpdTS, CAPABILITIESINFOTMPL from MDSYS.WFS_CapabilitiesInfo$";
      pstmt = (OraclePreparedStatement)conn.prepareStatement(sql);
      logger.finest("DB Command: " + sql);
      opq = (OracleResultSet)pstmt.executeQuery();
      // Only the first row fetched is used here.
      if (opq.next() && opq.getOPAQUE(2) != null)
        xmlDoc = (XMLDocument)XMLType.createXML(opq.getOPAQUE(2)).getDocument();
    }
    finally
    {
      if (opq != null)
        opq.close();
      if (pstmt != null)
        pstmt.close();
    }
    // Cloned so that the edits below never reach the cached template.
    if (xmlDoc == null && capabilitiesInfo != null)
      xmlDoc = (XMLDocument)capabilitiesInfo.cloneNode(true);
    if (xmlDoc == null)
      return null;

    XMLElement docElem = (XMLElement)xmlDoc.getDocumentElement();
    // A scratch element carrying xmlns:wfs, so that the wfs prefix resolves in the selectNodes
    // calls.
    XMLElement nsResv = (XMLElement)new XMLDocument().createElement("wfsNSResolve");
    nsResv.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:wfs", CacheConstants.WFS_URL);

    // Only the first FeatureTypeList is rewritten.
    NodeList lists = docElem.selectNodes("//wfs:FeatureTypeList", nsResv);
    if (lists.getLength() > 0)
    {
      Node list = lists.item(0);
      // the listed types are replaced by the cached ones
      NodeList old = ((XMLElement)list).selectNodes("wfs:FeatureType", nsResv);
      for (int i = 0; i < old.getLength(); i++)
        list.removeChild(old.item(i));
      Enumeration n = featureTypeTable.keys();
      int i = 0;
      while (n.hasMoreElements())
      {
        String typeKey = (String)n.nextElement();
        String ns = getNsUrlSegment(typeKey);
        String name = getNameSegment(typeKey);
        String qName = name;
        // The text "null" comes from a type key built with a null namespace; such types are listed
        // without a prefix.
        if (ns != null && !ns.equals("null"))
        {
          // the template's prefix of the namespace, else the type schema's, else nsN
          String prefix = docElem.lookupPrefix(ns);
          Document xsd = getDescFeatureType(typeKey);
          if (prefix == null && xsd != null)
            prefix = xsd.getDocumentElement().lookupPrefix(ns);
          // Read this as prefix == null || (declared && bound elsewhere). A prefix bound on the
          // root to another URI is replaced by nsN, e.g. ns2 for the third type listed.
          if (prefix == null || docElem.hasAttribute("xmlns:" + prefix) &&
                                !ns.equals(docElem.getAttribute("xmlns:" + prefix)))
            prefix = "ns" + i;
          // An existing declaration of the prefix is kept, so each namespace is declared on the
          // root only once.
          if (!docElem.hasAttribute("xmlns:" + prefix))
            docElem.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:" + prefix, ns);
          qName = prefix + ":" + name;
        }
        Element ft = xmlDoc.createElementNS(CacheConstants.WFS_URL, "FeatureType");
        Element nameEl = xmlDoc.createElementNS(CacheConstants.WFS_URL, "Name");
        nameEl.appendChild(xmlDoc.createTextNode(qName));
        ft.appendChild(nameEl);
        Element titleEl = xmlDoc.createElementNS(CacheConstants.WFS_URL, "Title");
        // The title is the bare type name.
        titleEl.appendChild(xmlDoc.createTextNode(name));
        ft.appendChild(titleEl);
        list.appendChild(ft);
        i++;
      }
    }
    NodeList gets = docElem.selectNodes("//wfs:DCPType/wfs:HTTP/wfs:Get", nsResv);
    // A null URL leaves the template's onlineResource attributes as they are.
    for (int i = 0; getURL != null && i < gets.getLength(); i++)
      ((Element)gets.item(i)).setAttribute("onlineResource", getURL);
    NodeList posts = docElem.selectNodes("//wfs:DCPType/wfs:HTTP/wfs:Post", nsResv);
    for (int i = 0; postURL != null && i < posts.getLength(); i++)
      ((Element)posts.item(i)).setAttribute("onlineResource", postURL);
    return xmlDoc;
  }

  // ---------------------------------------------------------------- locks

  public void readerMDLock()
  {
    // readMDLock serialises the count. The first reader takes writeMDLock on behalf of all
    // readers, so writers wait until every reader is out. Each call needs exactly one matching
    // readerMDUnLock.
    readMDLock.lock();
    readerMDCount++;
    if (readerMDCount == 1)
      writeMDLock.lock();
    readMDLock.releaseLock();
  }

  public void readerMDUnLock()
  {
    readMDLock.lock();
    readerMDCount--;
    // The last reader out releases writeMDLock for the writers.
    if (readerMDCount == 0)
      writeMDLock.releaseLock();
    readMDLock.releaseLock();
  }

  public void writerMDLock()
  {
    writeMDLock.lock();
  }

  public void writerMDUnLock()
  {
    writeMDLock.releaseLock();
  }

  /**
   * Registers the lock pair of one feature type key; a key never registered is not locked.
   */
  public synchronized void initDataLocks(String typeKey)
  {
    // Calling this again replaces both locks and resets the reader count to 0.
    readLocks.put(typeKey, new RecordTypeLock());
    writeLocks.put(typeKey, new RecordTypeLock());
    readLocksCount.put(typeKey, new Integer(0));
  }

  public void readerDataLock(String typeKey)
  {
    RecordTypeLock r = (RecordTypeLock)readLocks.get(typeKey);
    // An unregistered key is neither locked nor counted.
    if (r != null)
    {
      r.lock();
      // The count is read and written only while r is held, the same scheme readerMDLock uses.
      int count = ((Integer)readLocksCount.get(typeKey)).intValue() + 1;
      readLocksCount.put(typeKey, new Integer(count));
      if (count == 1)
        ((RecordTypeLock)writeLocks.get(typeKey)).lock();
      r.releaseLock();
    }
  }

  public void readerDataUnLock(String typeKey)
  {
    RecordTypeLock r = (RecordTypeLock)readLocks.get(typeKey);
    if (r != null)
    {
      r.lock();
      int count = ((Integer)readLocksCount.get(typeKey)).intValue() - 1;
      readLocksCount.put(typeKey, new Integer(count));
      if (count == 0)
        ((RecordTypeLock)writeLocks.get(typeKey)).releaseLock();
      r.releaseLock();
    }
  }

  public void writerDataLock(String typeKey)
  {
    RecordTypeLock wr = (RecordTypeLock)writeLocks.get(typeKey);
    if (wr != null)
      wr.lock();
  }

  public void writerDataUnLock(String typeKey)
  {
    RecordTypeLock wr = (RecordTypeLock)writeLocks.get(typeKey);
    if (wr != null)
      wr.releaseLock();
  }

  // ---------------------------------------------------------------- row cache

  public void loadTable(String ftNs, String ftName, Connection conn) throws SQLException
  {
    loadTable(ftNs, ftName, conn, null, null);
  }

  /**
   * Caches the rows of the type's table (alias t) that match whereFragment, with its '?' bound
   * from binds, keyed by the key column values joined by PK_SEPARATOR_VAL. Without a fragment the
   * whole table is read again and replaces the cached rows.
   */
  public void loadTable(String ftNs, String ftName, Connection conn, String whereFragment,
                        ArrayList binds) throws SQLException
  {
    String typeKey = ftNs + CacheConstants.NS_SEP + ftName;
    String tab = getFeatureTableName(typeKey);
    // A blank fragment counts as no fragment.
    boolean all = whereFragment == null || whereFragment.trim().equals("");
    // The fragment and the key columns refer to the table through alias t.
    String sql = "select t.* from " + tab + " t" +
                 (all ? "" : " where " + whereFragment);
    Hashtable rows = (Hashtable)featureTableContent.get(tab);
    // With a fragment, the matched rows are merged into the cached map and replace rows with the
    // same key; rows that no longer match stay. Without a fragment, a fresh map replaces
    // everything.
    if (rows == null || all)
      rows = new Hashtable();
    ArrayList keyCols = getPrimaryKeyCols(typeKey);

    OraclePreparedStatement pstmt = null;
    OracleResultSet rs = null;
    try
    {
      pstmt = (OraclePreparedStatement)conn.prepareStatement(sql);
      bindInputParams(conn, pstmt, binds);
      logger.finest("DB Command: " + sql);
      rs = (OracleResultSet)pstmt.executeQuery();
      ResultSetMetaData meta = rs.getMetaData();
      while (rs.next())
      {
        Hashtable row = new Hashtable();
        for (int i = 1; i <= meta.getColumnCount(); i++)
        {
          // Geometry is recognised by the column's type name, since its JDBC type code is the one
          // shared by all object types.
          int type = meta.getColumnTypeName(i).equals(CacheConstants.SPATIAL_COL_TYPE) ?
                     CacheConstants.SPATIAL_TYPE : meta.getColumnType(i);
          // Rows are keyed by the column names the driver reports.
          row.put(meta.getColumnName(i), getCacheItem(rs, i, type,
                                                      findXMLTypeInfo(ftNs, ftName, meta.getColumnName(i))));
        }
        // Key columns ID and SEQ holding 7 and 3 give "7" + PK_SEPARATOR_VAL + "3", the form
        // featureId splits a fid by. A null key value becomes the text "null".
        String key = "";
        for (int k = 0; k < keyCols.size(); k++)
          key += (k == 0 ? "" : CacheConstants.PK_SEPARATOR_VAL) +
                 ((CacheItem)row.get(keyCols.get(k))).strVal();
        rows.put(key, row);
      }
    }
    finally
    {
      if (rs != null)
        rs.close();
      if (pstmt != null)
        pstmt.close();
    }
    // Stored only after the whole read, so a failing query leaves the previously cached rows as
    // they were.
    featureTableContent.put(tab, rows);
  }

  public boolean isTableCached(String tableName)
  {
    return tableName != null && featureTableContent.get(tableName) != null;
  }

  /**
   * The cached rows of the given keys, in their order; keys not cached are skipped.
   */
  public ArrayList lookupCache(String typeKey, ArrayList keys)
  {
    ArrayList result = new ArrayList();
    Hashtable rows = (Hashtable)featureTableContent.get(getFeatureTableName(typeKey));
    // keys must be in the joined form that loadTable stores.
    for (int i = 0; rows != null && keys != null && i < keys.size(); i++)
    {
      Object row = rows.get(keys.get(i));
      if (row != null)
        result.add(row);
    }
    return result;
  }

  public Hashtable getFeatureTableContent()
  {
    return featureTableContent;
  }

  /**
   * Reads column index of rs as a CacheItem of the given type code: a STRUCT for SPATIAL_TYPE,
   * an XMLType for XML columns (or when xmlTypeInfo is given), an ARRAY or STRUCT for collection
   * and object types, a NUMBER for numbers, a Timestamp for dates, a ROWID, else the text.
   */
  public CacheItem getCacheItem(OracleResultSet rs, int index, int type, String[] xmlTypeInfo)
    throws SQLException
  {
    CacheItem item = new CacheItem();
    item.setType(type);
    // The checks run in this order, so a column with xmlTypeInfo is read as XML whatever its type
    // code.
    if (type == CacheConstants.SPATIAL_TYPE)
      item.setContent(rs.getSTRUCT(index));
    else if (type == CacheConstants.XML_TYPE || xmlTypeInfo != null || type == 2007 || type == Types.SQLXML)
    {
      // Any xmlTypeInfo, even an empty array, forces the XML read and relabels the item XML_TYPE.
      item.setType(CacheConstants.XML_TYPE);
      item.setContent(XMLType.createXML(rs.getOPAQUE(index)));
    }
    else if (type == Types.ARRAY || type == Types.STRUCT)
      item.setContent(rs.getObject(index));
    else if (type == Types.NUMERIC || type == Types.DECIMAL || type == Types.INTEGER ||
             type == Types.SMALLINT || type == Types.BIGINT || type == Types.TINYINT)
      item.setContent(rs.getNUMBER(index));
    else if (type == Types.FLOAT || type == Types.REAL || type == Types.DOUBLE)
    {
      // getDouble gives 0 for SQL NULL, so wasNull tells the two apart. FLOAT and REAL items are
      // relabelled DOUBLE.
      double d = rs.getDouble(index);
      item.setType(Types.DOUBLE);
      item.setContent(rs.wasNull() ? null : new Double(d));
    }
    else if (type == Types.DATE || type == Types.TIMESTAMP || type == -101 || type == -102 ||
             type == Types.TIMESTAMP_WITH_TIMEZONE)
      item.setContent(rs.getTimestamp(index));
    else if (type == Types.ROWID)
      item.setContent(rs.getROWID(index));
    else
      item.setContent(rs.getString(index));
    return item;
  }

  public ArrayList getAllColNames(String typeKey)
  {
    return getFeatureTableColumnIndex(getFeatureTableName(typeKey));
  }

  public ArrayList getFeatureTableColumnIndex(String tableName)
  {
    return tableName == null ? null : (ArrayList)featureTableColumnIndex.get(tableName);
  }

  public Hashtable getFeatureTableType(String tableName)
  {
    return tableName == null ? null : (Hashtable)featureTableType.get(tableName);
  }

  public ArrayList getFeatureTableMandatoryTags(String tableName)
  {
    return tableName == null ? null : (ArrayList)featureTableMandatoryTags.get(tableName);
  }

  public ArrayList getFeatureTableMandatoryAttrs(String tableName)
  {
    return tableName == null ? null : (ArrayList)featureTableMandatoryAttrs.get(tableName);
  }

  /**
   * The column of the type's property with this local name; null when there is none.
   */
  public String getFeatureTableColumnName(String typeKey, String propName)
  {
    Hashtable tag = findTag(typeKey, propName);
    return tag == null ? null : (String)tag.get(CacheConstants.COLUMNNAME);
  }

  Hashtable findTag(String typeKey, String propName)
  {
    ArrayList tags = (ArrayList)featureTypeTags.get(typeKey);
    for (int i = 0; tags != null && i < tags.size(); i++)
    {
      Hashtable tag = (Hashtable)tags.get(i);
      // The first property wins whose element name matches exactly or whose column matches in any
      // case.
      if (propName.equals(tag.get(CacheConstants.ATTRNAME)) ||
          propName.equalsIgnoreCase((String)tag.get(CacheConstants.COLUMNNAME)))
        return tag;
    }
    return null;
  }

  // ---------------------------------------------------------------- metadata

  public Hashtable getFeatureTypeTable()
  {
    return featureTypeTable;
  }

  public Hashtable getFeatureTypeAttrs()
  {
    return featureTypeAttrs;
  }

  public Hashtable getFeatureTypeTags()
  {
    return featureTypeTags;
  }

  public Hashtable getFeatureTypeTagAttrs()
  {
    return featureTypeTagAttrs;
  }

  public Hashtable getFeatureTypeComplexTagAttrs()
  {
    return featureTypeComplexTagAttrs;
  }

  public ArrayList getFeatureTypeComplexTags(String complexTypeKey)
  {
    return (ArrayList)featureTypeComplexTags.get(complexTypeKey);
  }

  /**
   * Property local name -> column name.
   */
  public Hashtable getFeatureTypeAttrMap(String typeKey)
  {
    Hashtable map = new Hashtable();
    ArrayList tags = (ArrayList)featureTypeTags.get(typeKey);
    for (int i = 0; tags != null && i < tags.size(); i++)
    {
      Hashtable tag = (Hashtable)tags.get(i);
      // When an element name repeats, the last column is kept.
      map.put(tag.get(CacheConstants.ATTRNAME), tag.get(CacheConstants.COLUMNNAME));
    }
    return map;
  }

  Object typeValue(String typeKey, String key)
  {
    Hashtable t = (Hashtable)featureTypeTable.get(typeKey);
    return t == null ? null : t.get(key);
  }

  /**
   * The schema-qualified table of the type; null for a type not cached.
   */
  public String getFeatureTableName(String typeKey)
  {
    return (String)typeValue(typeKey, DATAPOINTER);
  }

  /**
   * -1 for a type not cached.
   */
  public int getFeatureTypeId(String typeKey)
  {
    Integer id = (Integer)typeValue(typeKey, CacheConstants.FEATURETYPEID);
    return id == null ? -1 : id.intValue();
  }

  public Hashtable getFtIdNameMap()
  {
    return ftIdNameMap;
  }

  public boolean isDocBasedFeatureType(String typeKey)
  {
    // Only an exact "Y" counts.
    return "Y".equals(typeValue(typeKey, ISDOCBASED));
  }

  public boolean isGML3(String typeKey)
  {
    return "Y".equals(typeValue(typeKey, CacheConstants.ISGML3));
  }

  public String getFeatureTypeFCName(String typeKey)
  {
    return (String)typeValue(typeKey, FCNAME);
  }

  public String getFeatureTypeSRSNS(String typeKey)
  {
    return (String)typeValue(typeKey, SRSNS);
  }

  public String getFeatureTypeSRSNSAlias(String typeKey)
  {
    return (String)typeValue(typeKey, SRSNSALIAS);
  }

  public String getPrimeSpatialCol(String typeKey)
  {
    return (String)typeValue(typeKey, PRIMESPATIALCOL);
  }

  public ArrayList getFeatureTypeSpatialColList(String typeKey)
  {
    return (ArrayList)typeValue(typeKey, CacheConstants.SPATIALCOLS);
  }

  public Hashtable getFeatureTypeSpatialArrColInfo(String typeKey)
  {
    return (Hashtable)typeValue(typeKey, SPATIALARRCOLINFO);
  }

  public ArrayList getFeatureTypeIdPathList(String typeKey)
  {
    return (ArrayList)typeValue(typeKey, IDPATHS);
  }

  public ArrayList getFeatureTypeIndexInfo(String typeKey)
  {
    return (ArrayList)typeValue(typeKey, CacheConstants.INDEXCOLS);
  }

  public ArrayList getFeatureTypeIndexTypeInfo(String typeKey)
  {
    return (ArrayList)typeValue(typeKey, CacheConstants.INDEXCOLTYPES);
  }

  public boolean getFeatureTypeIsIndexCreated(String typeKey)
  {
    String yn = (String)typeValue(typeKey, CacheConstants.IDXCREATED);
    // Unlike isDocBasedFeatureType, a lower-case "y" counts too.
    return yn != null && yn.toUpperCase().equals("Y");
  }

  public ArrayList getGenericSpatialCollPathList(String typeKey)
  {
    return (ArrayList)typeValue(typeKey, CacheConstants.GENERICSPATIALCOLLPATH);
  }

  public ArrayList getNormalizedSpatialCollPathList(String typeKey)
  {
    return (ArrayList)typeValue(typeKey, CacheConstants.NORMALSPATIALCOLLPATH);
  }

  /**
   * For an XML column of the type: its object path info in WFS_FeatureTypeXMLColInfo$, else the
   * namespace and name of its property's type; null for other columns.
   */
  public String[] findXMLTypeInfo(String ftNs, String ftName, String colName)
  {
    Hashtable cols = (Hashtable)xmlColInfo.get(ftNs + CacheConstants.NS_SEP + ftName);
    // Stored path info wins over anything derived from the schema. Keys were upper-cased at load.
    if (cols != null && cols.get(colName.toUpperCase()) != null)
      return (String[])cols.get(colName.toUpperCase());
    ArrayList tags = (ArrayList)featureTypeTags.get(ftNs + CacheConstants.NS_SEP + ftName);
    for (int i = 0; tags != null && i < tags.size(); i++)
    {
      Hashtable tag = (Hashtable)tags.get(i);
      // The fallback is {type namespace, type name} of the property; the namespace may be null.
      if (colName.equalsIgnoreCase((String)tag.get(CacheConstants.COLUMNNAME)) &&
          typeCode((String)tag.get(CacheConstants.COLUMN_DATA_TYPE)) == CacheConstants.XML_TYPE)
        return new String[] { (String)tag.get(CacheConstants.ATTRTYPENSURL), (String)tag.get(CacheConstants.ATTRTYPE) };
    }
    return null;
  }

  /**
   * True when the property named by colName (prefixed or not) is stored in an XML column.
   */
  public boolean isXmlColType(ArrayList nsList, String typeKey, String colName, Hashtable scopedNS,
                              Node node)
  {
    // Only the text after the first ':' is looked up, so the namespace of a prefixed name is not
    // compared.
    Hashtable tag = findTag(typeKey, colName.substring(colName.indexOf(':') + 1));
    return tag != null &&
           typeCode((String)tag.get(CacheConstants.COLUMN_DATA_TYPE)) == CacheConstants.XML_TYPE;
  }

  /**
   * The feature type schema: the stored XSD of the type.
   */
  public Document getDescFeatureType(String typeKey)
  {
    return (Document)typeValue(typeKey, DESCFEATURETYPE);
  }

  public String getftXSDRef(String typeKey)
  {
    return (String)typeValue(typeKey, FTXSDREF);
  }

  public Document getftRefXSD(String xsdRefId)
  {
    return (Document)ftXSDHt.get(xsdRefId);
  }

  public Hashtable getWFSCollectionPackageMap()
  {
    return wfsCollectionPackageMap;
  }

  /**
   * True for a complex type whose elements form a collection.
   */
  public boolean isCollectionRef(String complexTypeKey)
  {
    ArrayList l = getFeatureTypeComplexTags(complexTypeKey);
    // Only the first element's ISARRAYTYPE decides.
    return l != null && l.size() > 0 && "Y".equals(((Hashtable)l.get(0)).get(CacheConstants.ISARRAYTYPE));
  }

  /**
   * True when some type names this (ns NS_SEP name) as its feature collection.
   */
  public boolean isFeatureCollection(String fcKey)
  {
    Enumeration e = featureTypeTable.elements();
    while (e.hasMoreElements())
      if (fcKey.equals(((Hashtable)e.nextElement()).get(FCNAME)))
        return true;
    return false;
  }

  /**
   * True when some type of this feature collection has this feature member element.
   */
  public boolean isFeatureMember(String fcNs, String fcName, String memberNs, String memberName)
  {
    String fc = fcNs + CacheConstants.NS_SEP + fcName;
    String member = memberNs + CacheConstants.NS_SEP + memberName;
    Enumeration e = featureTypeTable.elements();
    while (e.hasMoreElements())
    {
      Hashtable t = (Hashtable)e.nextElement();
      if (fc.equals(t.get(FCNAME)) && member.equals(t.get(CacheConstants.FEATURE_MEMBER)))
        return true;
    }
    return false;
  }

  /**
   * The index of a collection item step, e.g. 3 for "item[3]"; -1 without one.
   */
  public int getCollectionIndex(String nameSegment)
  {
    int b = nameSegment.indexOf('[');
    int e = nameSegment.indexOf(']');
    // "item[3]" gives 3, while "item[x]", "item" and "item]" give -1. With several bracket pairs
    // the first pair counts: "a[2][5]" gives 2.
    if (b < 0 || e < b || !isInt(nameSegment.substring(b + 1, e)))
      return -1;
    return Integer.parseInt(nameSegment.substring(b + 1, e));
  }

  /**
   * A path with the [..] indexes removed from its steps.
   */
  static String normalizedPath(String path)
  {
    WSStringTokenizer st = new WSStringTokenizer(path, CacheConstants.SPATIALPATHELEMSEP);
    String result = "";
    while (st.hasMoreTokens())
    {
      String step = st.nextToken();
      // Strips every [..] that follows the first character: "b[1]" and "b[1][2]" both become "b".
      // A step starting with '[' is kept whole.
      while (step.indexOf('[') > 0 && step.indexOf(']') > step.indexOf('['))
        step = step.substring(0, step.indexOf('[')) + step.substring(step.indexOf(']') + 1);
      result += (result.equals("") ? "" : CacheConstants.SPATIALPATHELEMSEP) + step;
    }
    return result;
  }

  // ---------------------------------------------------------------- keys and views

  /**
   * The key columns of the type, in key order; null for a type not cached.
   */
  public ArrayList getPrimaryKeyCols(String typeKey)
  {
    String pk = (String)typeValue(typeKey, CacheConstants.PRIMARY_KEY);
    if (pk == null)
      return null;
    ArrayList l = new ArrayList();
    WSStringTokenizer st = new WSStringTokenizer(pk, CacheConstants.PK_SEPARATOR);
    while (st.hasMoreTokens())
      l.add(st.nextToken().trim());
    return l;
  }

  public ArrayList getFtKeyColName(String typeKey)
  {
    return getPrimaryKeyCols(typeKey);
  }

  /**
   * The type code of each key column (Integer), in key order.
   */
  public ArrayList getPrimaryKeyColumnType(String typeKey)
  {
    ArrayList keys = getPrimaryKeyCols(typeKey);
    // A key column that is not a schema property has no type entry and is taken as VARCHAR.
    Hashtable types = getFeatureTableType(getFeatureTableName(typeKey));
    if (keys == null)
      return null;
    ArrayList l = new ArrayList();
    for (int i = 0; i < keys.size(); i++)
    {
      Integer t = types == null ? null : (Integer)types.get(keys.get(i));
      l.add(t == null ? new Integer(Types.VARCHAR) : t);
    }
    return l;
  }

  /**
   * The data type name of the (first) key column.
   */
  public String getPrimaryKeyColType(String typeKey)
  {
    ArrayList keys = getPrimaryKeyCols(typeKey);
    if (keys == null || keys.size() == 0)
      return null;
    Hashtable tag = findTag(typeKey, (String)keys.get(0));
    // findTag matches the key column by name in any case. A key column outside the schema's
    // properties reads as VARCHAR2.
    return tag == null ? "VARCHAR2" : (String)tag.get(CacheConstants.COLUMN_DATA_TYPE);
  }

  /**
   * No dictionary table holds a feature id format, so the ids are the key column values.
   */
  public boolean isFormattedFTPKCols(String typeKey)
  {
    return false;
  }

  public String getFormattedKeyCols(String typeKey)
  {
    return null;
  }

  public ArrayList getFeatureTypeFormattedKeyCols(String typeKey)
  {
    return null;
  }

  /**
   * The tables behind a view feature type; no dictionary table holds them, so every type is
   * published over one table.
   */
  public ArrayList getViewTables(String typeKey)
  {
    return null;
  }

  public ArrayList getTableKeys(String typeKey, String tableName)
  {
    return null;
  }

  public ArrayList getViewTableKeys(String typeKey, String tableName)
  {
    return null;
  }

  public ArrayList getFormattedViewTablekeys(String typeKey, String tableName)
  {
    return null;
  }

  public boolean isSingleTableView(String typeKey)
  {
    return false;
  }

  public String getSingleTableViewFeatureTableName(String typeKey)
  {
    return null;
  }

  public ArrayList getSingleTableViewFeatureTypePKCols(String typeKey)
  {
    return null;
  }

  public ArrayList getSingleTableViewFeatureTypeFormattedKeyCols(String typeKey)
  {
    return null;
  }

  /**
   * False for every cached type; a type the cache does not hold raises CacheException.
   */
  public boolean isMTableViewFeatureType(String typeKey)
    throws SQLException, CacheException, DataException
  {
    // Every known type answers false, so the exception is how callers learn of an unknown type.
    if (typeKey == null || featureTypeTable.get(typeKey) == null)
      throw new CacheException("Unknown feature type " + typeKey);
    return false;
  }

  // ---------------------------------------------------------------- binds and utilities

  /**
   * Binds each CacheItem to the parameter at position i+1 by its type code and content class.
   */
  public static void bindInputParams(Connection conn, OraclePreparedStatement pstmt, ArrayList params)
    throws SQLException
  {
    if (params == null || params.size() == 0)
      return;
    // Item i binds placeholder i+1, so the list must follow the order of the '?' marks in the
    // statement.
    for (int i = 0; i < params.size(); i++)
    {
      CacheItem item = (CacheItem)params.get(i);
      // For simple values the class of the content, not the type code, picks the setter: a NUMERIC
      // item holding a String is bound with setString.
      Object c = item.getContent();
      // conn is used only to store JGeometry content as a STRUCT.
      int type = item.getType();
      // Geometry and XML carry the cache's own codes, so their nulls are bound as Types.OTHER
      // instead of those codes.
      if (c == null)
        pstmt.setNull(i + 1, type == CacheConstants.SPATIAL_TYPE || type == CacheConstants.XML_TYPE ?
                      Types.OTHER : type);
      else if (type == CacheConstants.SPATIAL_TYPE)
        pstmt.setObject(i + 1, c instanceof JGeometry ? JGeometry.store((JGeometry)c, conn) : (STRUCT)c);
      else if (type == CacheConstants.XML_TYPE)
        pstmt.setObject(i + 1, (XMLType)c);
      else if (c instanceof NUMBER)
        pstmt.setNUMBER(i + 1, (NUMBER)c);
      else if (c instanceof ROWID)
        pstmt.setROWID(i + 1, (ROWID)c);
      else if (c instanceof Integer)
        pstmt.setInt(i + 1, ((Integer)c).intValue());
      else if (c instanceof Float)
        pstmt.setFloat(i + 1, ((Float)c).floatValue());
      else if (c instanceof Double)
        pstmt.setDouble(i + 1, ((Double)c).doubleValue());
      else if (c instanceof BigDecimal)
        pstmt.setBigDecimal(i + 1, (BigDecimal)c);
      else if (c instanceof Timestamp)
        pstmt.setTimestamp(i + 1, (Timestamp)c);
      else if (c instanceof String)
        pstmt.setString(i + 1, (String)c);
      else
        pstmt.setObject(i + 1, c);
    }
  }

  /**
   * The text before NS_SEP; null without one or when it starts the name.
   */
  public static String getNsUrlSegment(String name)
  {
    int nSep = name.indexOf(CacheConstants.NS_SEP);
    // A separator at index 0 means an empty namespace, which is reported as null, the same as
    // none.
    if (nSep <= 0)
      return null;
    return name.substring(0, nSep);
  }

  /**
   * The name after NS_SEP, up to a '[' predicate.
   */
  public static String getNameSegment(String name)
  {
    int nSep = name.indexOf(CacheConstants.NS_SEP);
    // ns + NS_SEP + "Road[2]" gives "Road". A name without NS_SEP is taken whole.
    String s = nSep == -1 ? name : name.substring(nSep + CacheConstants.NS_SEP.length());
    int p = s.indexOf('[');
    return p == -1 ? s : s.substring(0, p);
  }

  /**
   * A shallow copy; null for null.
   */
  public ArrayList copyList(ArrayList list)
  {
    return list == null ? null : new ArrayList(list);
  }

  public boolean isNumeric(String s)
  {
    try
    {
      // Uses BigDecimal syntax: "1e3", "-.5" and " 12 " pass, while "NaN", "" and "0x10" fail.
      // Null fails through the caught NullPointerException.
      new BigDecimal(s.trim());
      return true;
    }
    catch (RuntimeException e)
    {
      return false;
    }
  }

  public boolean isInt(String s)
  {
    try
    {
      // Covers the int range only, so "2147483648" fails. Null fails.
      Integer.parseInt(s.trim());
      return true;
    }
    catch (RuntimeException e)
    {
      return false;
    }
  }

  /**
   * An integer too large for int.
   */
  public boolean isLong(String s)
  {
    try
    {
      Long.parseLong(s.trim());
      // True only outside the int range: "2147483648" passes, "12" fails.
      return !isInt(s);
    }
    catch (RuntimeException e)
    {
      return false;
    }
  }

  /**
   * A number with a fraction or exponent that a float holds exactly as written.
   */
  public boolean isFloat(String s)
  {
    // "0.5" passes, but "0.1" fails because the float and the double nearest 0.1 differ. Integers
    // without '.' or E already fail in isDouble.
    return isDouble(s) && Float.parseFloat(s.trim()) == Double.parseDouble(s.trim());
  }

  /**
   * A number with a fraction or exponent.
   */
  public boolean isDouble(String s)
  {
    // Read this as !isNumeric || (no '.' && no 'E'): "5" fails, while "5.0" and "5e2" pass.
    // "1e400" fails as infinite.
    if (!isNumeric(s) || s.indexOf('.') < 0 && s.toUpperCase().indexOf('E') < 0)
      return false;
    return !Double.isInfinite(Double.parseDouble(s.trim()));
  }

  // SQL generation from OGC filters, sort order and XML updates

  /**
   * The condition of an OGC filter over the feature table of typeName under alias, as text to
   * follow "where"; null when there is no filter. Every value of the filter becomes a "?" whose
   * CacheItem is appended to binds in placeholder order. Property names map to columns through
   * the cache, or for document-based types to paths in the feature document.
   */
  public String generateWhereClause(Connection conn, Node filter, String typeName, String alias,
                                    ArrayList nsList, ArrayList binds, Hashtable scopedNS)
    throws SQLException, CacheException, DataException
  {
    return generateWhereClause(conn, filter, typeName, alias, nsList, binds, scopedNS, false,
                               null, null);
  }

  /**
   * As above. For a document-based type, an indexed path is read from the index table joined as
   * "v" when indexViewJoin is set (indexInfo as generateXMLTableClause takes it), and a path of a
   * spatial collection from the collection tables that the type's WSSpatialCollectionInfo in
   * spatialCollInfo joins as "cl<i>".
   */
  public String generateWhereClause(Connection conn, Node filter, String typeName, String alias,
                                    ArrayList nsList, ArrayList binds, Hashtable scopedNS,
                                    boolean indexViewJoin, ArrayList indexInfo,
                                    Hashtable spatialCollInfo)
    throws SQLException, CacheException, DataException
  {
    if (filter == null)
      return null;
    FilterSQL f = new FilterSQL(conn, typeName, alias, nsList, binds);
    // Indexed paths resolve to v.indexcolN only when the caller joins v.
    f.indexInfo = indexViewJoin ? indexInfo : null;
    if (spatialCollInfo != null)
      f.collInfo = (oracle.spatial.ws.WSSpatialCollectionInfo)spatialCollInfo.get(typeName);
    // A node other than Filter is taken as the single operator itself.
    if (!CacheConstants.FILTER_TAG.equals(filter.getLocalName()))
      return f.predicate(filter);
    // Several FeatureIds side by side select any of them; otherwise a filter holds one operator.
    ArrayList ops = f.children(filter);
    if (ops.size() == 0)
      return null;
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < ops.size(); i++)
    {
      // The joiner depends only on the node it precedes: FeatureId, FeatureId gives "(a OR b)",
      // and two comparisons give "(a AND b)".
      if (i > 0)
        sb.append(isIdNode((Node)ops.get(i)) ? " OR " : " AND ");
      sb.append(f.predicate((Node)ops.get(i)));
    }
    // A single predicate is not wrapped again.
    return ops.size() == 1 ? sb.toString() : "(" + sb + ")";
  }

  /**
   * " order by ..." for the SortBy of query (its order paths, sort orders and PropertyName
   * nodes), or null when it has none. It adds no binds.
   */
  public String generateOrderClause(Connection conn, oracle.spatial.wfs.Query q, String typeName, String alias,
                                    ArrayList nsList, ArrayList binds, Hashtable scopedNS,
                                    boolean indexViewJoin, ArrayList indexInfo)
    throws SQLException, CacheException, DataException
  {
    ArrayList paths = q.getOrderPaths();
    if (paths == null || paths.size() == 0)
      return null;
    FilterSQL f = new FilterSQL(conn, typeName, alias, nsList, binds);
    f.indexInfo = indexViewJoin ? indexInfo : null;
    StringBuffer sb = new StringBuffer(" order by ");
    for (int i = 0; i < paths.size(); i++)
    {
      // The order paths, nodes and values are parallel lists; the node supplies the prefixes in
      // scope.
      Node node = (Node)q.getOrderPathNodes().get(i);
      Prop p = f.resolve((String)paths.get(i), node);
      String dir = (String)q.getOrderVals().get(i);
      if (i > 0)
        sb.append(", ");
      // A document path sorts by its extractValue, with the namespace declarations as third
      // argument when there are any.
      sb.append(p.doc == null ? p.column :
                "extractValue(" + p.doc + ", '" + quote(p.xpath) + "'" +
                (p.nsDecl.length() > 0 ? ", '" + quote(p.nsDecl) + "'" : "") + ")");
      // Any direction starting with D in any case (DESC, Descending) sorts descending. Null or
      // anything else sorts ascending.
      sb.append(dir != null && dir.trim().toUpperCase().startsWith("D") ? " DESC" : " ASC");
    }
    return sb.toString();
  }

  /**
   * The XMLTable over the feature documents (t.DATACOL) that yields the indexed paths as columns
   * indexcol0, indexcol1, ... ; the callers join it as "v". indexInfo holds the list of indexed
   * paths and the list of their column types ({type, size, ...}); null without indexed paths.
   */
  public String generateXMLTableClause(String typeName, ArrayList indexInfo)
  {
    // Both the path list and the type list are needed.
    if (indexInfo == null || indexInfo.size() < 2 || indexInfo.get(0) == null)
      return null;
    ArrayList paths = (ArrayList)indexInfo.get(0);
    ArrayList types = (ArrayList)indexInfo.get(1);
    Hashtable prefixes = new Hashtable();
    StringBuffer ns = new StringBuffer();
    StringBuffer cols = new StringBuffer();
    String root = null;
    for (int i = 0; i < paths.size(); i++)
    {
      WSStringTokenizer st = new WSStringTokenizer((String)paths.get(i),
                                               CacheConstants.SPATIALPATHELEMSEP);
      // The first step of the first path becomes the XMLTable row expression. The remaining steps
      // of each path become its column PATH, relative to that row.
      String first = xPathStep(st.nextToken(), prefixes, ns, "xtns");
      if (root == null)
        root = "/" + first;
      String rel = "";
      boolean attr = false;
      while (st.hasMoreTokens())
      {
        String elem = st.nextToken();
        // Only the last step decides: an attribute is read directly, an element through text().
        attr = getNameSegment(elem).startsWith("@");
        rel += (rel.length() > 0 ? "/" : "") + xPathStep(elem, prefixes, ns, "xtns");
      }
      Object t = types == null ? null : types.get(i);
      // A type entry is either {type, size, ...} or a bare type name; a missing entry gives
      // VARCHAR2.
      String[] type = t instanceof String[] ? (String[])t : new String[] { (String)t, null };
      String sqlType = type[0] == null ? "VARCHAR2" : type[0].toUpperCase();
      // This also matches VARCHAR2, NCHAR and NVARCHAR2. {"VARCHAR2","100"} gives VARCHAR2(100),
      // and a missing or empty size gives VARCHAR2(1).
      if (sqlType.indexOf("CHAR") >= 0)
        sqlType += "(" + (type.length > 1 && type[1] != null && type[1].length() > 0 ?
                          type[1] : "1") + ")";
      if (i > 0)
        cols.append(", ");
      // Columns are numbered by path index, and docProperty finds an indexed path by the same
      // index, as v.indexcol<i>.
      cols.append("indexcol" + i + " " + sqlType + " PATH '" +
                  quote(attr ? rel : rel + "/text()") + "'");
    }
    if (root == null)
      return null;
    return "XMLTable(" + (ns.length() > 0 ? "XMLNamespaces(" + ns + "), " : "") + "'" + quote(root) +
      "' PASSING t." + CacheConstants.DATACOLALIAS + " COLUMNS " + cols + ")";
  }

  /**
   * The SET item updating the part of an XML typed column that the property path colName names:
   * "t.COL = updateXML(t.COL, ?, ?, ?)". The path inside the column is appended to binds here;
   * the new value and then xmlConst's single item (the namespace declarations) are appended by
   * the caller. Without a value node the value is null and both items go to binds here.
   */
  public String generateUpdateStr(ArrayList nsList, String typeName, String colName,
                                  ArrayList binds, ArrayList xmlConst, Hashtable scopedNS,
                                  Node propertyNode, Node valueNode)
    throws CacheException
  {
    FilterSQL f = new FilterSQL(null, typeName, "t", nsList, binds);
    Prop p = f.resolve(colName, propertyNode);
    String col = p.doc == null ? p.column : p.doc;
    CacheItem path = new CacheItem();
    path.setType(Types.VARCHAR);
    path.setContent(p.doc == null ? "/*" : p.xpath);
    // The bind order matches updateXML(col, path, value, namespaces): the path goes in now, and
    // the caller adds the value and the namespace item after it.
    binds.add(path);
    CacheItem nsDecl = new CacheItem();
    nsDecl.setType(Types.VARCHAR);
    nsDecl.setContent(p.doc == null ? "" : p.nsDecl);
    xmlConst.add(nsDecl);
    if (valueNode != null)
      return col + " = updateXML(" + col + ", ?, ?, ?)";
    // Without a value, the literal null takes the value slot, so the namespace item follows the
    // path directly in binds.
    binds.add(nsDecl);
    return col + " = updateXML(" + col + ", ?, null, ?)";
  }

  /**
   * The SQL operator of a comparison operator of the filter encoding (PropertyIsEqualTo, ...), or
   * null for any other name.
   */
  public static String comparisonOp(String name)
  {
    if (name.equals("PropertyIsEqualTo")) return "=";
    if (name.equals("PropertyIsNotEqualTo")) return "<>";
    if (name.equals("PropertyIsLessThan")) return "<";
    if (name.equals("PropertyIsGreaterThan")) return ">";
    if (name.equals("PropertyIsLessThanOrEqualTo")) return "<=";
    if (name.equals("PropertyIsGreaterThanOrEqualTo")) return ">=";
    return null;
  }

  /**
   * column LIKE the pattern of the PropertyIsLike op, its wildCard and singleChar turned into SQL's
   * and its escapeChar (or escape, else a backslash) kept, in upper case when noCase. The SQL
   * pattern and the escape character are appended to binds.
   */
  public static String likeCondition(Element op, String pattern, String column, boolean noCase,
                                     ArrayList binds)
  {
    // escapeChar takes precedence over escape; if neither is given, a backslash is used.
    String escape = op.getAttribute("escapeChar");
    if (escape.length() == 0)
      escape = op.getAttribute("escape");
    if (escape.length() == 0)
      escape = "\\";
    // The pattern comes first, then the escape character, in the order of the two '?' marks below.
    binds.add(varcharItem(oracle.spatial.ws.WSProperties.processLikeStr(
      pattern, op.getAttribute("wildCard"), op.getAttribute("singleChar"), escape)));
    binds.add(varcharItem(escape));
    return noCase ? "UPPER(" + column + ") LIKE UPPER(?) ESCAPE ?" : column + " LIKE ? ESCAPE ?";
  }

  /**
   * The SDO_RELATE mask that a spatial operator of the filter encoding tests; "" for BBOX and the
   * distance operators DWithin and Beyond, which test none; null for any other name.
   */
  public static String spatialMask(String op)
  {
    // Intersects and Disjoint share a mask, and spatialCondition negates Disjoint. "" and null
    // differ: "" means a known operator without a mask.
    if (op.equals(CacheConstants.INTERSECTS_TAG) || op.equals(CacheConstants.DISJOINT_TAG))
      return "ANYINTERACT";
    if (op.equals(CacheConstants.EQUALS_TAG)) return "EQUAL";
    if (op.equals(CacheConstants.TOUCHES_TAG)) return "TOUCH";
    if (op.equals(CacheConstants.WITHIN_TAG)) return "INSIDE+COVEREDBY";
    if (op.equals(CacheConstants.CONTAINS_TAG)) return "CONTAINS+COVERS";
    if (op.equals(CacheConstants.OVERLAPS_TAG)) return "OVERLAPBDYINTERSECT";
    if (op.equals(CacheConstants.CROSSES_TAG)) return "OVERLAPBDYDISJOINT";
    return op.equals(CacheConstants.BBOX_TAG) || isDistanceOp(op) ? "" : null;
  }

  private static boolean isDistanceOp(String op)
  {
    return op.equals(CacheConstants.DWITHIN_TAG) || op.equals(CacheConstants.BEYOND_TAG);
  }

  /**
   * The condition of the spatial operator op between the geometry column col and geom:
   * SDO_RELATE with the operator's mask, SDO_FILTER for BBOX, SDO_WITHIN_DISTANCE with params
   * ("distance=... unit=...") for DWithin and Beyond; Disjoint and Beyond negate it. geom, then
   * params for the distance operators, are appended to binds.
   */
  public static String spatialCondition(String op, String col, JGeometry geom, String params,
                                        ArrayList binds)
  {
    CacheItem g = new CacheItem();
    g.setType(CacheConstants.SPATIAL_TYPE);
    g.setContent(geom);
    // The geometry is bound first, then params, matching the order of the '?' marks in each
    // condition.
    binds.add(g);
    // op must be one that spatialMask knows; FilterSQL.spatial checks this before calling.
    String mask = spatialMask(op);
    String cond;
    if (isDistanceOp(op))
    {
      binds.add(varcharItem(params));
      cond = "SDO_WITHIN_DISTANCE(" + col + ", ?, ?) = 'TRUE'";
    }
    else if (mask.length() == 0)
      cond = "SDO_FILTER(" + col + ", ?) = 'TRUE'";
    else
      cond = "SDO_RELATE(" + col + ", ?, 'mask=" + mask + "') = 'TRUE'";
    // Beyond becomes NOT SDO_WITHIN_DISTANCE, and Disjoint becomes NOT ANYINTERACT.
    boolean negate = op.equals(CacheConstants.DISJOINT_TAG) || op.equals(CacheConstants.BEYOND_TAG);
    return negate ? "(NOT " + cond + ")" : cond;
  }

  /**
   * The XMLTable, named alias, of the values at xpath (quoted for an SQL literal) in the XML
   * document doc, as column val of SQL type valType; nsItems are its XMLNamespaces items, if any.
   */
  public static String valueTable(String nsItems, String xpath, String doc, String valType,
                                  String alias)
  {
    // nsItems must be non-null (empty for none), and xpath must already be quoted.
    return "XMLTable(" + (nsItems.length() > 0 ? "XMLNamespaces(" + nsItems + "), " : "") + "'" +
      xpath + "' PASSING " + doc + " COLUMNS val " + valType + " PATH '.') " + alias;
  }

  /**
   * cond over the values of the XMLTables in from (see valueTable), true when some values fit;
   * cond itself when from is empty.
   */
  public static String existsValue(String from, String cond)
  {
    return from.length() == 0 ? cond : "EXISTS (select 1 from " + from + " where " + cond + ")";
  }

  /** A VARCHAR bind value. */
  public static CacheItem varcharItem(String value)
  {
    CacheItem c = new CacheItem();
    c.setType(Types.VARCHAR);
    c.setContent(value);
    return c;
  }

  private static boolean isIdNode(Node n)
  {
    return "FeatureId".equals(n.getLocalName()) || "GmlObjectId".equals(n.getLocalName());
  }

  /**
   * One step of an expanded path (namespace NS_SEP name) as an XPath step, giving each namespace
   * a prefix (base + number) declared once in decl.
   */
  private static String xPathStep(String elem, Hashtable prefixes, StringBuffer decl, String base)
  {
    String ns = getNsUrlSegment(elem);
    int sep = elem.indexOf(CacheConstants.NS_SEP);
    String name = sep < 0 ? elem : elem.substring(sep + CacheConstants.NS_SEP.length());
    boolean attr = name.startsWith("@");
    if (attr)
      name = name.substring(1);
    // Steps without a namespace (null, WFSConstants.NULL or empty) get no prefix.
    if (ns == null || ns.equals(oracle.spatial.wfs.WFSConstants.NULL) || ns.length() == 0)
      return (attr ? "@" : "") + name;
    String prefix = (String)prefixes.get(ns);
    if (prefix == null)
    {
      // Prefixes are numbered in order of first use: the first namespace gets base0, the next
      // base1.
      prefix = base + prefixes.size();
      prefixes.put(ns, prefix);
      // The base "xtns" yields XMLNamespaces items ('u' AS "xtns0"). Any other base yields
      // xmlns:p0="u" declarations, which xmlNamespaces turns back into items.
      if (base.equals("xtns"))
        decl.append((decl.length() > 0 ? ", '" : "'") + quote(ns) + "' AS \"" + prefix + "\"");
      else
        decl.append((decl.length() > 0 ? " " : "") + "xmlns:" + prefix + "=\"" + ns + "\"");
    }
    // The @ goes before the prefix, so an attribute step gives @p0:id.
    return (attr ? "@" : "") + prefix + ":" + name;
  }

  /** Text for inside an SQL string literal. */
  private static String quote(String s)
  {
    // it's becomes it''s.
    return s.replaceAll("'", "''");
  }

  /** A property of a filter or sort: a column, or a path (xpath) in an XML document (doc). */
  private static class Prop
  {
    String column;
    /**
     * Types.NULL means the type is unknown, so a literal compared with this property is typed from
     * its own text.
     */
    int type = Types.NULL;
    boolean spatial;
    /**
     * When doc is set, xpath and nsDecl describe the path, and column is xN.val of its value
     * table.
     */
    String doc;
    String xpath;
    String nsDecl;
    /**
     * Set only for paths of spatial collections. Each entry names one collection table, joined as
     * cl<entry>.
     */
    String[] collIndexes;
    String expandedPath;
  }

  /** The SQL of one filter over one feature type. */
  private class FilterSQL
  {
    Connection conn;
    String typeName;
    String alias;
    ArrayList nsList;
    ArrayList binds;
    ArrayList indexInfo;
    oracle.spatial.ws.WSSpatialCollectionInfo collInfo;
    /**
     * Numbers the value tables x0, x1, ... so their aliases differ within one filter. Each
     * generate call starts a new FilterSQL at 0.
     */
    int docCount = 0;

    FilterSQL(Connection conn, String typeName, String alias, ArrayList nsList, ArrayList binds)
    {
      this.conn = conn;
      this.typeName = typeName;
      this.alias = alias;
      this.nsList = nsList;
      this.binds = binds;
    }

    ArrayList children(Node n)
    {
      ArrayList l = new ArrayList();
      for (Node c = n.getFirstChild(); c != null; c = c.getNextSibling())
        if (c.getNodeType() == Node.ELEMENT_NODE)
          l.add(c);
      return l;
    }

    String text(Node n)
    {
      String s = n.getTextContent();
      return s == null ? "" : s.trim();
    }

    String predicate(Node op) throws SQLException, CacheException, DataException
    {
      String name = op.getLocalName();
      ArrayList args = children(op);
      // And and Or join their children in document order; with one child the result is just "(p)".
      if (name.equals("And") || name.equals("Or"))
      {
        StringBuffer sb = new StringBuffer("(");
        for (int i = 0; i < args.size(); i++)
          sb.append((i > 0 ? " " + name.toUpperCase() + " " : "") + predicate((Node)args.get(i)));
        return sb.append(")").toString();
      }
      // Not with any other number of children falls through to spatial, which rejects it as an
      // invalid operator.
      if (name.equals("Not") && args.size() == 1)
        return "(NOT " + predicate((Node)args.get(0)) + ")";
      if (isIdNode(op))
        return featureId((Element)op);
      String cmp = comparisonOp(name);
      if (cmp != null)
        return comparison(op, args, cmp);
      if (name.equals("PropertyIsLike"))
        return like((Element)op, args);
      if (name.equals("PropertyIsNull") && args.size() == 1)
      {
        Prop p = property((Node)args.get(0));
        // For a document path the test is that the path holds no non-null value.
        return p.doc == null ? p.column + " IS NULL" :
          "NOT " + exists(p, p.column + " IS NOT NULL");
      }
      if (name.equals("PropertyIsBetween") && args.size() == 3)
      {
        Prop p = property((Node)args.get(0));
        // Both bounds are typed by the property and bound lower first, then upper.
        String cond = p.column + " BETWEEN " + operand(bound((Node)args.get(1)), p, false, null) +
          " AND " + operand(bound((Node)args.get(2)), p, false, null);
        return p.doc == null ? cond : exists(p, cond);
      }
      return spatial(op, name, args);
    }

    Node bound(Node boundary) throws CacheException
    {
      // LowerBoundary and UpperBoundary must each hold exactly one expression.
      ArrayList l = children(boundary);
      if (l.size() != 1)
        throw new CacheException("Invalid " + boundary.getLocalName() + " in the filter");
      return (Node)l.get(0);
    }

    String comparison(Node op, ArrayList args, String cmp)
      throws CacheException
    {
      if (args.size() != 2)
        throw new CacheException("Invalid operands of " + op.getLocalName());
      // The comparison ignores case only for matchCase="false", written in any case. An absent
      // matchCase means case-sensitive.
      boolean noCase = "false".equalsIgnoreCase(((Element)op).getAttribute("matchCase"));
      Node a = (Node)args.get(0), b = (Node)args.get(1);
      // A literal takes the type of the property it is compared with.
      Prop pa = isPropertyName(a) ? property(a) : null;
      Prop pb = isPropertyName(b) ? property(b) : null;
      ArrayList used = new ArrayList();
      // Left is built before right, so binds follow the textual order of the placeholders.
      String left = operand(a, pb, noCase, pa);
      String right = operand(b, pa, noCase, pb);
      if (pa != null) used.add(pa);
      if (pb != null) used.add(pb);
      // Document paths among the operands become value tables in one EXISTS.
      return exists(used, left + " " + cmp + " " + right);
    }

    boolean isPropertyName(Node n)
    {
      return CacheConstants.PROPERTYNAME_TAG.equals(n.getLocalName());
    }

    /** A PropertyName (resolved as self) or a Literal bound with the type of other. */
    String operand(Node n, Prop other, boolean noCase, Prop self) throws CacheException
    {
      String expr;
      boolean text;
      if (isPropertyName(n))
      {
        if (self == null)
          self = property(n);
        expr = self.column;
        // Properties of unknown type count as text for the UPPER wrapping.
        text = self.type == Types.VARCHAR || self.type == Types.NULL;
      }
      else if ("Literal".equals(n.getLocalName()))
      {
        CacheItem item = value(text(n), other == null ? Types.NULL : other.type);
        binds.add(item);
        expr = "?";
        // A literal is wrapped in UPPER only when it ended up bound as VARCHAR.
        text = item.getType() == Types.VARCHAR;
      }
      else
        throw new CacheException("Unsupported expression " + n.getLocalName() + " in the filter");
      return noCase && text ? "UPPER(" + expr + ")" : expr;
    }

    String like(Element op, ArrayList args) throws CacheException
    {
      // wildCard and singleChar are required: processLikeStr cannot take an empty one
      if (args.size() != 2 || !isPropertyName((Node)args.get(0)) ||
          op.getAttribute("wildCard").length() == 0 || op.getAttribute("singleChar").length() == 0)
        throw new CacheException("Invalid operands of PropertyIsLike");
      Prop p = property((Node)args.get(0));
      boolean noCase = "false".equalsIgnoreCase(op.getAttribute("matchCase"));
      // The pattern is the text of the second child, whatever its element name.
      return exists(p, likeCondition(op, text((Node)args.get(1)), p.column, noCase, binds));
    }

    /** FeatureId fid / GmlObjectId gml:id: the key values joined by PK_SEPARATOR_VAL. */
    String featureId(Element op) throws CacheException
    {
      // fid wins over gml:id.
      String fid = op.hasAttribute("fid") ? op.getAttribute("fid") :
        op.getAttributeNS(CacheConstants.GML_URL, "id");
      // Key columns ID and SEQ with fid "7" + PK_SEPARATOR_VAL + "3" give "(alias.ID = ? AND
      // alias.SEQ = ?)", binding 7 and 3. A fid with a different number of parts, or a type
      // without a key, gives (1 = 0).
      ArrayList cols = getPrimaryKeyCols(typeName);
      ArrayList types = getPrimaryKeyColumnType(typeName);
      ArrayList vals = new ArrayList();
      WSStringTokenizer st = new WSStringTokenizer(fid, CacheConstants.PK_SEPARATOR_VAL);
      while (st.hasMoreTokens())
        vals.add(st.nextToken());
      // An id that does not fit the key selects nothing.
      if (cols == null || vals.size() != cols.size())
        return "(1 = 0)";
      StringBuffer sb = new StringBuffer("(");
      for (int i = 0; i < cols.size(); i++)
      {
        int type = types == null || types.get(i) == null ? Types.NULL :
          sqlType(((Integer)types.get(i)).intValue());
        // A non-numeric value for a numeric key selects nothing rather than being compared as
        // text.
        if ((type == Types.NUMERIC || type == Types.DOUBLE) && !isNumeric((String)vals.get(i)))
          return "(1 = 0)";
        binds.add(value((String)vals.get(i), type));
        sb.append((i > 0 ? " AND " : "") + alias + "." + cols.get(i) + " = ?");
      }
      return sb.append(")").toString();
    }

    String spatial(Node op, String name, ArrayList args)
      throws SQLException, CacheException, DataException
    {
      if (spatialMask(name) == null)
        throw new CacheException("Invalid filter operator " + name);

      Prop p = null;
      Node geomNode = null;
      String params = null;
      // Children may come in any order; for each kind, the last one counts.
      for (int i = 0; i < args.size(); i++)
      {
        Node n = (Node)args.get(i);
        if (isPropertyName(n))
          p = property(n);
        else if ("Distance".equals(n.getLocalName()))
          params = "distance=" + text(n) + distanceUnit(((Element)n).getAttribute("units"));
        else
          geomNode = n;
      }
      if (p == null && getPrimeSpatialCol(typeName) != null)
      {
        // BBOX may leave out the property: the primary geometry is meant.
        p = new Prop();
        p.column = alias + "." + getPrimeSpatialCol(typeName);
        p.spatial = true;
      }
      // A non-geometry property is rejected, and DWithin and Beyond need a Distance.
      if (p == null || !p.spatial || geomNode == null || (isDistanceOp(name) && params == null))
        throw new CacheException("Invalid operands of " + name);
      JGeometry geom = readGeometry(geomNode);

      // collIndexes is set only when collInfo is, so collInfo is present below.
      if (p.collIndexes == null)
        return spatialCondition(name, p.column, geom, params, binds);
      // A path of a spatial collection: the feature's collection rows at that path.
      Hashtable exact = collInfo.getExactMatchPathMap();
      Hashtable likes = collInfo.getLikeMatchPathMap();
      StringBuffer sb = new StringBuffer("(");
      for (int i = 0; i < p.collIndexes.length; i++)
      {
        String cl = "cl" + p.collIndexes[i];
        String key = p.expandedPath + ":" + p.collIndexes[i];
        // collIndexes {"0","2"} give "((cl0.PKCOL = t.PKCOL AND (cl0.COLLECTION_PATH = ? OR ...)
        // AND cond on cl0.COLLECTION_ITEM) OR (cl2 ...))". With no path entries, the path test is
        // left out.
        sb.append((i > 0 ? " OR " : "") + "(" + cl + ".PKCOL = " + alias + ".PKCOL");
        ArrayList pathConds = new ArrayList();
        if (exact.get(key) != null)
        {
          // For each collection table, the path values are bound first, then the geometry and
          // params, in the textual order of the '?' marks.
          binds.add(value(p.expandedPath, Types.VARCHAR));
          pathConds.add(cl + ".COLLECTION_PATH = ?");
        }
        ArrayList patterns = (ArrayList)likes.get(key);
        for (int j = 0; patterns != null && j < patterns.size(); j++)
        {
          binds.add(value((String)patterns.get(j), Types.VARCHAR));
          pathConds.add(cl + ".COLLECTION_PATH LIKE ?");
        }
        for (int j = 0; j < pathConds.size(); j++)
          sb.append((j == 0 ? " AND (" : " OR ") + pathConds.get(j) +
                    (j == pathConds.size() - 1 ? ")" : ""));
        // The geometry and params are bound again for every collection table.
        sb.append(" AND " + spatialCondition(name, cl + ".COLLECTION_ITEM", geom, params, binds) +
                  ")");
      }
      return sb.append(")").toString();
    }

    String distanceUnit(String units)
    {
      // Unrecognised or absent units add no unit= part. "m" and "metres" give M, and "ft" gives
      // FOOT.
      String u = units.toLowerCase();
      if (u.equals("m") || u.startsWith("meter") || u.startsWith("metre")) return " unit=M";
      if (u.equals("km") || u.startsWith("kilomet")) return " unit=KM";
      if (u.startsWith("mile")) return " unit=MILE";
      if (u.equals("ft") || u.startsWith("foot") || u.startsWith("feet")) return " unit=FOOT";
      return "";
    }

    JGeometry readGeometry(Node n) throws SQLException, DataException
    {
      String srsName = ((Element)n).getAttribute("srsName");
      String srsNS = null;
      // An SDO or EPSG prefix is a code space, not a namespace prefix. "EPSG:4326" leaves srsNS
      // null, while "myns:4326" looks myns up at this node.
      if (srsName.lastIndexOf(":") > 0)
      {
        String prefix = srsName.substring(0, srsName.lastIndexOf(":"));
        if (!prefix.equalsIgnoreCase("SDO") && !prefix.equalsIgnoreCase("EPSG"))
          srsNS = n.lookupNamespaceURI(prefix);
      }
      try
      {
        // The connection and SRS namespace are set through static calls on GML, so they are reset
        // in finally whatever the outcome.
        oracle.spatial.util.GML.setConnection(conn);
        oracle.spatial.util.GML.setsrsNameSpace(srsNS);
        return isGML3(typeName) ? oracle.spatial.util.GML3g.fromNodeToGeometry(n) :
          oracle.spatial.util.GML.fromNodeToGeometry(n);
      }
      finally
      {
        oracle.spatial.util.GML.setsrsNameSpace(null);
        oracle.spatial.util.GML.setConnection(null);
      }
    }

    /** A filter value as a CacheItem of the SQL type of what it is compared with. */
    CacheItem value(String s, int type) throws CacheException
    {
      CacheItem item = new CacheItem();
      // For an unknown type, "12" gives NUMERIC and "abc" gives VARCHAR.
      if (type == Types.NULL)
        type = isNumeric(s) ? Types.NUMERIC : Types.VARCHAR;
      // Text that is not a number is never sent as a number; it is bound as VARCHAR.
      if ((type == Types.NUMERIC || type == Types.DOUBLE) && !isNumeric(s))
        type = Types.VARCHAR;
      if (type == Types.NUMERIC)
        item.setContent(new oracle.sql.NUMBER(s));
      else if (type == Types.DOUBLE)
        item.setContent(Double.valueOf(s));
      else if (type == Types.TIMESTAMP)
      {
        try
        {
          // A DateException becomes a CacheException that names the value.
          item.setContent(DateUtil.parse(s));
        }
        catch (DateException e)
        {
          throw new CacheException("Invalid date " + s + " in the filter");
        }
      }
      else
      {
        // Every other type, including XML and object types, binds the text as VARCHAR.
        type = Types.VARCHAR;
        item.setContent(s);
      }
      item.setType(type);
      return item;
    }

    /** The SQL type that a filter value compared with a column of this type is bound as. */
    int sqlType(String dbType)
    {
      return dbType == null ? Types.NULL : sqlType(typeCode(dbType));
    }

    int sqlType(int t)
    {
      // Integer codes collapse to NUMERIC, FLOAT and REAL to DOUBLE, dates and zoned timestamps to
      // TIMESTAMP, and CHAR to VARCHAR. Geometry, XML and STRUCT pass through unchanged, which
      // relProperty relies on.
      if (t == Types.INTEGER || t == Types.SMALLINT || t == Types.BIGINT || t == Types.DECIMAL)
        return Types.NUMERIC;
      if (t == Types.FLOAT || t == Types.REAL)
        return Types.DOUBLE;
      if (t == Types.DATE || t == -101 || t == -102)
        return Types.TIMESTAMP;
      return t == Types.CHAR ? Types.VARCHAR : t;
    }

    String exists(Prop p, String cond)
    {
      ArrayList l = new ArrayList();
      l.add(p);
      return exists(l, cond);
    }

    /** cond over the values of the document paths among props, true when some values fit. */
    String exists(ArrayList props, String cond)
    {
      String from = "";
      for (int i = 0; i < props.size(); i++)
      {
        Prop p = (Prop)props.get(i);
        // Only document paths add a value table. Its alias is the part of column before the dot,
        // e.g. x0 from x0.val. Values are compared as VARCHAR2(4000).
        if (p.doc != null)
          from += (from.length() > 0 ? ", " : "") + valueTable(xmlNamespaces(p.nsDecl),
            quote(p.xpath), p.doc, "VARCHAR2(4000)", p.column.substring(0, p.column.indexOf('.')));
      }
      return existsValue(from, cond);
    }

    /** 'xmlns:p0="u0" xmlns:p1="u1"' as XMLNamespaces items. */
    String xmlNamespaces(String nsDecl)
    {
      StringBuffer sb = new StringBuffer();
      // 'xmlns:p0="u0" xmlns:p1="u1"' gives 'u0' AS "p0", 'u1' AS "p1". Tokens are split on
      // blanks.
      WSStringTokenizer st = new WSStringTokenizer(nsDecl, " ");
      while (st.hasMoreTokens())
      {
        String d = st.nextToken();
        String prefix = d.substring("xmlns:".length(), d.indexOf('='));
        String url = d.substring(d.indexOf('"') + 1, d.lastIndexOf('"'));
        sb.append((sb.length() > 0 ? ", '" : "'") + quote(url) + "' AS \"" + prefix + "\"");
      }
      return sb.toString();
    }

    Prop property(Node nameNode) throws CacheException
    {
      return resolve(text(nameNode), nameNode);
    }

    /**
     * A property path ("myns:Roads/myns:name", "myns:name", "@id", ...) as a column or document
     * path of the feature type. Prefixes are read where the path stands.
     */
    Prop resolve(String path, Node node) throws CacheException
    {
      ArrayList steps = new ArrayList();
      WSStringTokenizer st = new WSStringTokenizer(path == null ? "" : path, "/");
      while (st.hasMoreTokens())
      {
        // Each step is trimmed. A [n] index stays part of the name, for find and docProperty.
        String tok = st.nextToken().trim();
        boolean attr = tok.startsWith("@");
        String name = attr ? tok.substring(1) : tok;
        String ns = null;
        if (name.indexOf(':') > 0)
        {
          String prefix = name.substring(0, name.indexOf(':'));
          // The prefix is looked up at the node where the path stands, then in nsList, whose
          // entries are {XMLNS + prefix, URI}.
          ns = node == null ? null : node.lookupNamespaceURI(prefix);
          for (int i = 0; ns == null && nsList != null && i < nsList.size(); i++)
          {
            String[] decl = (String[])nsList.get(i);
            if (decl[0].equals(CacheConstants.XMLNS + prefix))
              ns = decl[1];
          }
          if (ns == null)
            throw new CacheException("Invalid propertyName " + path + " in the filter");
          name = name.substring(name.indexOf(':') + 1);
        }
        // An unprefixed step keeps a null namespace and matches a description in any namespace.
        steps.add(new String[] { ns, (attr ? "@" : "") + name });
      }
      String typeNS = getNsUrlSegment(typeName);
      String typeLocal = getNameSegment(typeName);
      // Only the local name is compared, so "Road/name" for type Road is rooted whatever the
      // prefix.
      boolean rooted = steps.size() > 0 && ((String[])steps.get(0))[1].equals(typeLocal);
      if (isDocBasedFeatureType(typeName))
      {
        // Document paths start at the feature's root element, so an unrooted path gets that
        // element prepended.
        if (!rooted)
          steps.add(0, new String[] { typeNS, typeLocal });
        return docProperty(steps, alias + "." + CacheConstants.DATACOLALIAS, path, true);
      }
      // Relational paths start below the feature, so the root step is dropped:
      // "myns:Road/myns:name" becomes [name].
      if (rooted)
        steps.remove(0);
      if (steps.size() == 0)
        throw new CacheException("Invalid propertyName " + path + " in the filter");
      return relProperty(steps, path);
    }

    /** A step matches a description of that name, in its namespace when the step has one. */
    Hashtable find(ArrayList descs, String nameKey, String nsKey, String[] step)
    {
      String name = step[1].startsWith("@") ? step[1].substring(1) : step[1];
      // "@id" looks for "id", and "name[2]" looks for "name".
      if (name.indexOf('[') > 0)
        name = name.substring(0, name.indexOf('['));
      for (int i = 0; descs != null && i < descs.size(); i++)
      {
        Hashtable d = (Hashtable)descs.get(i);
        Object ns = nsKey == null ? null : d.get(nsKey);
        // A missing namespace on either side matches any namespace.
        if (name.equals(d.get(nameKey)) && (step[0] == null || ns == null || step[0].equals(ns)))
          return d;
      }
      return null;
    }

    /** Feature type tags and attributes, and the attributes of the object types below them. */
    Prop relProperty(ArrayList steps, String path) throws CacheException
    {
      String[] s = (String[])steps.get(0);
      Hashtable d;
      String column, dbType, elemNS, elemName, type = null, typeNS = null, outerType = null;
      // A feature-level attribute must be the whole path, and it has a column of its own.
      if (s[1].startsWith("@"))
      {
        d = find((ArrayList)getFeatureTypeAttrs().get(typeName), CacheConstants.ATTRNAME, null, s);
        if (d == null || steps.size() > 1)
          throw new CacheException("Invalid propertyName " + path + " in the filter");
        return column(alias + "." + d.get(CacheConstants.COLUMNNAME),
                      (String)d.get(CacheConstants.COLUMN_DATA_TYPE));
      }
      d = find((ArrayList)getFeatureTypeTags().get(typeName), CacheConstants.ATTRNAME,
               CacheConstants.ATTRNAMENSURL, s);
      if (d == null)
        throw new CacheException("Invalid propertyName " + path + " in the filter");
      column = alias + "." + d.get(CacheConstants.COLUMNNAME);
      dbType = (String)d.get(CacheConstants.COLUMN_DATA_TYPE);
      elemName = (String)d.get(CacheConstants.ATTRNAME);
      elemNS = (String)d.get(CacheConstants.ATTRNAMENSURL);
      type = (String)d.get(CacheConstants.ATTRTYPE);
      typeNS = (String)d.get(CacheConstants.ATTRTYPENSURL);
      for (int k = 1; k < steps.size(); k++)
      {
        s = (String[])steps.get(k);
        // Once an XML typed column is reached, the rest of the path lies inside its document.
        if (sqlType(dbType) == CacheConstants.XML_TYPE)
          // the rest of the path lies in the XML document of the column
          return docProperty(new ArrayList(steps.subList(k, steps.size())), column, path, false);
        // simple means the current element maps to a scalar, not to an object type.
        boolean simple = sqlType(dbType) != Types.STRUCT;
        if (s[1].startsWith("@"))
        {
          // An attribute may only be the last step.
          if (k < steps.size() - 1)
            throw new CacheException("Invalid propertyName " + path + " in the filter");
          if (simple && k == 1)
          {
            // an attribute of a plain top level element has a column of its own
            d = find((ArrayList)getFeatureTypeTagAttrs().get(typeName + CacheConstants.FIELD_SEP +
                       elemNS + CacheConstants.NS_SEP + elemName), CacheConstants.ATTRNAME, null, s);
            if (d == null)
              throw new CacheException("Invalid propertyName " + path + " in the filter");
            return column(alias + "." + d.get(CacheConstants.COLUMNNAME),
                          (String)d.get(CacheConstants.COLUMN_DATA_TYPE));
          }
          // The key depends on the kind of element. A simple element's attributes are filed under
          // its enclosing complex type, a complex element's under its own type + FIELD_SEP. A
          // simple element reaches here only from the second step on, after outerType is set.
          String key = simple ? outerType + CacheConstants.FIELD_SEP + elemNS +
            CacheConstants.NS_SEP + elemName :
            typeNS + CacheConstants.NS_SEP + type + CacheConstants.FIELD_SEP;
          d = find((ArrayList)getFeatureTypeComplexTagAttrs().get(key),
                   CacheConstants.XML_TYPEATTRNAME, null, s);
        }
        else
          d = find(getFeatureTypeComplexTags(typeNS + CacheConstants.NS_SEP + type),
                   CacheConstants.XML_TYPEATTRNAME, CacheConstants.XML_TYPEATTRNAMENSURL, s);
        if (d == null)
          throw new CacheException("Invalid propertyName " + path + " in the filter");
        // An ADDR object column whose street element maps to attribute STREET gives t.ADDR.STREET.
        column += "." + d.get(CacheConstants.DB_ATTRNAME);
        dbType = (String)d.get(CacheConstants.DB_ATTRTYPE);
        outerType = typeNS + CacheConstants.NS_SEP + type;
        elemName = (String)d.get(CacheConstants.XML_TYPEATTRNAME);
        elemNS = (String)d.get(CacheConstants.XML_TYPEATTRNAMENSURL);
        type = (String)d.get(CacheConstants.XML_TYPEATTRTYPE);
        typeNS = (String)d.get(CacheConstants.XML_TYPEATTRTYPENSURL);
      }
      return column(column, dbType);
    }

    Prop column(String column, String dbType)
    {
      Prop p = new Prop();
      p.column = column;
      p.type = sqlType(dbType);
      p.spatial = p.type == CacheConstants.SPATIAL_TYPE;
      return p;
    }

    /**
     * A path in an XML document: the document-based type's own (steps from its root element,
     * expanded path looked up among spatial columns, spatial collections and indexed paths), or
     * that of an XML typed column (steps below the column's element).
     */
    Prop docProperty(ArrayList steps, String doc, String path, boolean featureDoc)
      throws CacheException
    {
      String expanded = "";
      for (int i = 0; i < steps.size(); i++)
      {
        String[] s = (String[])steps.get(i);
        // Each step is written as namespace NS_SEP name, joined by SPATIALPATHELEMSEP, with a null
        // namespace as WFSConstants.NULL. This is the form used to compare against the path lists
        // of WFS_FeatureType$.
        expanded += (i > 0 ? CacheConstants.SPATIALPATHELEMSEP : "") +
          (s[0] == null ? oracle.spatial.wfs.WFSConstants.NULL : s[0]) + CacheConstants.NS_SEP +
          s[1];
      }
      Prop p = new Prop();
      p.expandedPath = expanded;
      if (featureDoc)
      {
        // Lookup order: spatial collection paths, then spatial columns, then indexed paths, then a
        // plain XPath into the document.
        if (collInfo != null && collInfo.getExpandedPathToUFCI().get(expanded) != null)
        {
          p.collIndexes = (String[])collInfo.getExpandedPathToUFCI().get(expanded);
          p.spatial = true;
          return p;
        }
        // a geometry path, [n] naming the n-th column of a repeated one
        String plain = expanded;
        int n = 1;
        // A non-numeric [..] leaves n at 1 and the path whole, so it is looked up as written.
        if (plain.endsWith("]") && plain.lastIndexOf('[') > 0)
        {
          try
          {
            n = Integer.parseInt(plain.substring(plain.lastIndexOf('[') + 1, plain.length() - 1));
            plain = plain.substring(0, plain.lastIndexOf('['));
          }
          catch (NumberFormatException e)
          {
            n = 1;
          }
        }
        ArrayList spatialCols = getFeatureTypeSpatialColList(typeName);
        for (int i = 0; spatialCols != null && i < spatialCols.size(); i++)
          if (((ArrayList)spatialCols.get(i)).contains(plain))
          {
            // A path in list 2 gives SPATIALCOL2, and the same path with [2] gives SPATIALCOL3.
            p.column = alias + ".SPATIALCOL" + (i + n - 1);
            p.spatial = true;
            return p;
          }
        if (indexInfo != null && indexInfo.size() > 1 && indexInfo.get(0) != null)
        {
          int i = ((ArrayList)indexInfo.get(0)).indexOf(expanded);
          if (i >= 0)
          {
            Object t = ((ArrayList)indexInfo.get(1)).get(i);
            // This is the same index as the indexcol<i> that generateXMLTableClause names.
            p.column = "v.indexcol" + i;
            p.type = sqlType(t instanceof String[] ? ((String[])t)[0] : (String)t);
            return p;
          }
        }
      }
      // The prefixes p0, p1, ... are local to this property; exists declares them in the
      // property's own value table.
      Hashtable prefixes = new Hashtable();
      StringBuffer decl = new StringBuffer();
      String xpath = "";
      for (int i = 0; i < steps.size(); i++)
      {
        String[] s = (String[])steps.get(i);
        xpath += "/" + xPathStep((s[0] == null ? oracle.spatial.wfs.WFSConstants.NULL : s[0]) +
                                 CacheConstants.NS_SEP + s[1], prefixes, decl, "p");
      }
      p.doc = doc;
      p.xpath = xpath;
      p.nsDecl = decl.toString();
      // Each document property gets its own value table alias.
      p.column = "x" + (docCount++) + ".val";
      return p;
    }
  }
}
