/*
 * Central table of the string and int settings the CSW classes share: XML element local names for
 * each request and its parts, namespace prefixes, keyword values, keys for record-type metadata
 * and stylesheet patterns, namespace URIs, and a few separators. The fields are only defaults kept
 * in one place. CSWHandler.canHandle reads the request tag names to decide which envelopes it
 * accepts.
 */
package oracle.spatial.csw;

public class CSWConstants {
	/**
	 * Local element names, without a prefix. Seven of them (GetRecords through Harvest) make up
	 * the full set of root elements CSWHandler.canHandle accepts.
	 */
	public static String  GETRECORDS_TAG = "GetRecords";
	public static String  GETRECORDBYID_TAG = "GetRecordById";
	public static String  TRANSACTION_TAG = "Transaction";
	public static String  HARVEST_TAG = "Harvest";
	public static String  DESCRIBERECORD_TAG = "DescribeRecord";
	public static String  GETCAPABILITIES_TAG = "GetCapabilities";
	public static String  GETDOMAIN_TAG = "GetDomain";
	public static String  QUERY_TAG="Query";
	public static String  UPDATE_TAG="Update";
	public static String  DELETE_TAG="Delete";
	public static String  ID_TAG="Id";
	public static String  ELEMENTSETNAME_TAG="ElementSetName";
	public static String  TYPENAME_TAG="TypeName";
	public static String  PROPERTYNAME_TAG="PropertyName";
	public static String  PARAMETERNAME_TAG="ParameterName";
	public static String  SOURCE_TAG="Source";
	public static String  REOURCETYPE_TAG="ResourceType";
	public static String  REOURCEFORMAT_TAG="ResourceFormat";
	public static String  HARVESTINTERVAL_TAG="HarvestInterval";
	public static String  RESPONSEHANDLER_TAG="ResponseHandler";


	/**
	 * Namespace prefixes, kept apart from the URIs further down.
	 */
	public static String  CSW_ALIAS = "csw";
	public static String  OGC_ALIAS = "ogc";

	public static String  HITS = "hits";
	public static String  RESULTS = "results";
	public static String  VALIDATE = "validate";
	public static String  NONE = "none";
	public static String  COMPLETE = "complete";

	/**
	 * Each field is public static but not final, so any code can reassign it while running and
	 * every later reader sees the new value.
	 */
	public static int EXPIRY_TIME=5;

  /**
   * Key names for record-type metadata entries, stored under these exact spellings.
   */
  public static String RECORDTYPEID = "RecordTypeId";
  public static String RECORDTYPENAME = "RecordTypeName";
  public static String PROPERTYNAME = "PropertyName";
  public static String PARAMETERNAME = "ParameterName";
  public static String PVALUES = "pValues";
  public static String RECORDTYPENSURL = "RecordTypeNsUrl";
  public static String DESCRIBERECORDTYPE = "DescribeRecordType";

	public static String DATAPOINTER="DataPointer";
	public static String IDPATHS="IdPaths";
	public static String IDEXTRACTORTYPE="IdExtractType";
	public static String SRSPATHS="srsPaths";
	public static String SPATIALCOLS= "SpatialCols";
  public static String LASTRECORDTYPEUPDATETS= "LastRecordTypeUpdateTs";

	/**
	 * Namespace URIs for the catalogue, Dublin Core, terms, OWS and XML Schema vocabularies.
	 */
	public static String CSW_URL="http://www.opengis.net/cat/csw";
  public static String DC_URL = "http://www.purl.org/dc/elements/1.1/";
  public static String DCT_URL = "http://www.purl.org/dc/terms/";
  public static String OWS_URL = "http://www.opengis.net/ows";
	public static String XSD_URL = "http://www.w3.org/2001/XMLSchema";

	/**
	 * Keys for the stylesheet patterns of the brief, summary and DCMI element sets. BRIEF and
	 * SUMMARY below are the matching set names.
	 */
	public static String BRIEFXSLPATTERN = "briefXslPattern";
	public static String SUMMARYXSLPATTERN = "summaryXslPattern";
	public static String DCMIXSLPATTERN = "dcmiXslPattern";

	public static String BRIEF = "brief";
	public static String SUMMARY = "summary";

  public static String SPATIALCOLSEP = "<>";

	public static String NULL = "null";

	public static String SRSNS = "srsns";
	public static String SRSNSALIAS = "srsnsalias";
	public static String RTXSDREF = "rtxsdref";

	public static String SERVLET_DIR = "";
	public static String TYPE_SEP = "TYPE_SEP";
	public static String NAMESPACE_SEP = "NAMESPACE_SEP";
	public static String SCHEMALOCATION = "schemaLocation";
	public static String CSW_EX_XSD_DIR = "";
	public static String CSW_XSD_DIR = "";
}
