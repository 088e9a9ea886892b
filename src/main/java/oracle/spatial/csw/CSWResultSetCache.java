package oracle.spatial.csw;

import java.util.Hashtable;

/**
 * Holds three tables for cached query results: the data, its type metadata, and expiry entries.
 */
public class CSWResultSetCache {

  Hashtable resultSetCache;

  /** the result set type info cache stores meta data information */
  Hashtable resultSetTypeInfoCache;

  /**
   * Expiry entries for cached result sets.
   */
  Hashtable resultSetExpiryCache;

	public CSWResultSetCache() {
    /** the result set cache stores the actual data */
    resultSetCache = new Hashtable();
    /** the result set type info cache stores meta data information */
    resultSetTypeInfoCache = new Hashtable();
    resultSetExpiryCache = new Hashtable();
  }

  /**
   * The setters replace the whole table instead of copying into it, so the old table stops being
   * used.
   */
  public void setResultSetCache(Hashtable resultSetCache) { this.resultSetCache = resultSetCache; }
  public Hashtable getResultSetCache() { return resultSetCache; }

  public void setResultSetTypeInfoCache(Hashtable resultSetTypeInfoCache) { this.resultSetTypeInfoCache = resultSetTypeInfoCache; }
  public Hashtable getResultSetTypeInfoCache() { return resultSetTypeInfoCache; }

	public void setResultSetExpiryCache(Hashtable resultSetCache) { this.resultSetExpiryCache = resultSetCache; }
	public Hashtable getResultSetExpiryCache() { return resultSetExpiryCache; }


}
