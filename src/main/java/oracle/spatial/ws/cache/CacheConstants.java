package oracle.spatial.ws.cache;

/**
 * Names, separators and codes shared by the metadata cache and the services. The separators must
 * match the values that the publishing code writes into the dictionary tables.
 */
public class CacheConstants
{
  // separators of keys and paths
  public static String NS_SEP = "::";
  /**
   * "->" is two characters. Splitting on it with java.util.StringTokenizer would also split on any
   * lone '-' or '>'.
   */
  public static String FIELD_SEP = "->";
  public static String SPATIALPATHELEMSEP = "|";
  /**
   * "<>" is two characters, so split on the whole string as WSStringTokenizer does.
   * java.util.StringTokenizer would cut at every '<' and '>'.
   */
  public static String SPATIALCOLSEP = "<>";
  public static String PATH_SEP = "/";
  public static String ATTR_SEP = "@";
  /**
   * NS_SEP "::" contains this, so a search for COLON also matches inside a namespace separator.
   */
  public static String COLON = ":";
  public static String PK_SEPARATOR = ",";
  public static String PK_SEPARATOR_VAL = ";";
  /**
   * Both prefixes keep their trailing colon, so a name is appended directly, e.g. XMLNS +
   * GML_ALIAS gives "xmlns:gml".
   */
  public static String XMLNS = "xmlns:";
  public static String XSI = "xsi:";

  // namespaces
  public static String OGC_URL = "http://www.opengis.net/ogc";
  /**
   * XML namespace names match only as exact strings, so these must stay exactly as written,
   * without a trailing slash.
   */
  public static String WFS_URL = "http://www.opengis.net/wfs";
  public static String GML_URL = "http://www.opengis.net/gml";
  public static String XSI_URL = "http://www.w3.org/2001/XMLSchema-instance";
  public static String WFS_ALIAS = "wfs";
  public static String GML_ALIAS = "gml";

  // filter and sort elements
  public static String FILTER_TAG = "Filter";
  /**
   * XML element names are case-sensitive, so these must keep their exact case, e.g. "DWithin", not
   * "Dwithin".
   */
  public static String BBOX_TAG = "BBOX";
  public static String BEYOND_TAG = "Beyond";
  public static String CONTAINS_TAG = "Contains";
  public static String CROSSES_TAG = "Crosses";
  public static String DISJOINT_TAG = "Disjoint";
  public static String DWITHIN_TAG = "DWithin";
  public static String EQUALS_TAG = "Equals";
  public static String INTERSECTS_TAG = "Intersects";
  public static String OVERLAPS_TAG = "Overlaps";
  public static String TOUCHES_TAG = "Touches";
  public static String WITHIN_TAG = "Within";
  public static String ORDER_TAG = "SortBy";
  public static String ORDERPROP_TAG = "SortProperty";
  public static String PROPERTYNAME_TAG = "PropertyName";
  public static String SORTORDER_TAG = "SortOrder";

  // type codes; none of them is a java.sql.Types or vendor type code
  public static int SPATIAL_TYPE = 10001;
  /**
   * Each code must stay distinct from the others, or two column kinds could not be told apart.
   */
  public static int XML_TYPE = 10002;
  public static int TIMESTAMP = 10011;
  public static int TIME = 10012;
  public static int DURATION = 10013;
  public static int GYEARMONTH = 10014;
  public static int GMONTHDAY = 10015;
  public static int GYEAR = 10016;
  public static int GMONTH = 10017;
  public static int GDAY = 10018;

  // above this many row ids, one collection is bound instead of one marker per id
  public static int MAX_ROWS = 100;

  // type name of geometry columns in result set metadata
  public static String SPATIAL_COL_TYPE = "MDSYS.SDO_GEOMETRY";
  // the XML document column of document based feature tables
  public static String DATACOLALIAS = "DATACOL";
  // key of the formatted feature id in a cached row
  public static String FID_STR = "#FID";

  // keys of the feature type tables
  public static String FEATURETYPEID = "featureTypeId";
  public static String NAMESPACEURL = "namespaceUrl";
  public static String SCHEMA_LOCATION = "schemaLocation";
  public static String PRIMARY_KEY = "primary_key";
  public static String FEATURE_MEMBER = "featureMemberName";
  public static String MANDATORYCOLS = "mandatoryCols";
  public static String SPATIALCOLS = "spatialCols";
  public static String TSCOLS = "tsCols";
  public static String TSPATHS = "tsPaths";
  public static String TSTZCOLS = "tstzCols";
  public static String DATECOLS = "dateCols";
  public static String TIMECOLS = "timeCols";
  public static String DURATIONCOLS = "durationCols";
  public static String GYMCOLS = "gYearMonthCols";
  public static String GMDCOLS = "gMonthDayCols";
  public static String GYCOLS = "gYearCols";
  public static String GMCOLS = "gMonthCols";
  public static String GDCOLS = "gDayCols";
  public static String NUMCOLS = "numCols";
  public static String INDEXCOLS = "indexCols";
  public static String INDEXCOLTYPES = "indexColTypes";
  public static String IDXCREATED = "idxCreated";
  public static String ISGML3 = "isGML3";
  public static String GENERICSPATIALCOLLPATH = "genericSpatialCollPath";
  public static String NORMALSPATIALCOLLPATH = "normalSpatialCollPath";

  // keys of the property (tag and attribute) descriptions
  public static String ATTRNAME = "attrName";
  public static String ATTRNAMENSURL = "attrNameNsUrl";
  public static String ATTRTYPE = "attrType";
  public static String ATTRTYPENSURL = "attrTypeNsUrl";
  public static String ATTRSEQNO = "attrSeqNo";
  public static String COLUMNNAME = "columnName";
  public static String COLUMN_DATA_TYPE = "columnDataType";
  public static String DATALENGTH = "dataLength";
  public static String ARRAYLENGTH = "arrayLength";
  public static String DBARRTYPE = "dbArrType";
  public static String DB_ATTRNAME = "dbAttrName";
  public static String DB_ATTRTYPE = "dbAttrType";
  public static String ISARRAYTYPE = "isArrayType";
  public static String ISMANDATORY = "isMandatory";
  public static String ISNULLABLE = "isNullable";
  public static String XML_TYPEATTRNAME = "xmlTypeAttrName";
  public static String XML_TYPEATTRNAMENSURL = "xmlTypeAttrNameNsUrl";
  public static String XML_TYPEATTRTYPE = "xmlTypeAttrType";
  public static String XML_TYPEATTRTYPENSURL = "xmlTypeAttrTypeNsUrl";
}
