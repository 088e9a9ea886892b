/*
 * Shared string and integer values for the WFS code: request element names, separators, markers,
 * directory paths, a query timeout and a lock expiry; every field is public static and not final,
 * so any code can reassign it at runtime.
 */
package oracle.spatial.wfs;

public class WFSConstants
{
  public static String EQUALS = "=";

  public static String SCHEMALOCATION = "schemaLocation";

  /**
   * These values are element local names; GetFeature through GetCapabilities and Transaction equal
   * the names WFSHandler.canHandle accepts.
   */
  public static String GETFEATURE_TAG = "GetFeature";
  public static String GETFEATUREWITHLOCK_TAG = "GetFeatureWithLock";
  public static String TRANSACTION_TAG = "Transaction";
  public static String LOCKFEATURE_TAG = "LockFeature";
  public static String DESCRIBEFEATURETYPE_TAG = "DescribeFeatureType";
  public static String GETCAPABILITIES_TAG = "GetCapabilities";
  public static String QUERY_TAG = "Query";
  public static String LOCK_TAG = "Lock";
  public static String UPDATE_TAG = "Update";
  public static String DELETE_TAG = "Delete";
  public static String FILTER_TAG = "Filter";

  public static String PRIMARY_KEY = "primary_key";

  public static int NUMERIC = 0;

  public static String SEMI_COLON = ";";
  public static String PATH_SEP = "/";
  public static String EOL = "\n";
  public static String TRUE = "true";
  public static String FALSE = "false";
  public static String TYPENAME_TAG = "TypeName";
  public static String DOT = ".";
  public static String FEATURE_MEMBER = "featureMember";

  /**
   * Three distinct codes, 1 to 3, telling a single GML feature apart from a WFS feature collection
   * and a GML feature collection.
   */
  public static int GML_FEATURE = 1;
  public static int WFS_FEATURECOLLECTION = 2;
  public static int GML_FEATURECOLLECTION = 3;

  public static String WFS_COL_ALIAS = "wfs_col_alias";

  // Directory needed for servlet
  public static String SERVLET_DIR = "";

  public static String XSD_DIR = "";

  public static String GML3_DIR = "";

  public static String WFS_EX_XSD_DIR = "";

  // SQL query timeout
  public static int QUERYTIMEOUT = 10;

  // Lock expiry
  public static int LOCKEXPIRY = 4;

  // Default value
  public static String UNKNOWN = "unknown";
  public static String NULL = "null";

  // Keys for type name separators [<type:> <namspace:>]
  public static String TYPE_SEP = "TYPE_SEP";
  /**
   * The values equal the field names themselves, not separator characters.
   */
  public static String NAMESPACE_SEP = "NAMESPACE_SEP";
}
