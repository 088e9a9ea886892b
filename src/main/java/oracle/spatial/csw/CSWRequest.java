/*
 * Holder for one parsed CSW request of any kind. The payload is an untyped object, paired with an
 * int code that says which request class it is. The namespace accessors use that code to cast the
 * payload and forward the call. Result-set cache access goes through the attached CSWCacheManager
 * rather than a field of this class. The GET and POST base URIs are stored alongside for building
 * responses.
 */
package oracle.spatial.csw;

import java.util.ArrayList;
import java.util.Hashtable;

public class CSWRequest { 

  /**
   * The type code must match the payload's class. getScopedNSList and getNSList cast according to
   * it, and a mismatch throws ClassCastException.
   */
  public static final int GET_RECORDS = 1;
  public static final int GET_RECORDBYID = 2;
  public static final int GET_CAPABILITIES = 3;
  public static final int DESCRIBE_RECORD = 4;
  public static final int GET_DOMAIN = 5;
  public static final int TRANSACTION = 6;
  public static final int HARVEST = 7;

  int type; //Type of request
	Object request;
  /**
   * Not written by the setter or read by the getter below, which both go through cswData.
   */
  CSWResultSetCache resultSetCache;
  CSWCacheManager cswData;

  String getbaseURI=null;
  String postbaseURI=null;

	public void setType(int type) { this.type = type;}
	public int getType(){ return type; }

	public void setRequest(Object request) { this.request = request;}
	public Object getRequest(){ return request; }

  /**
   * Stores nothing here. The value goes to the cache manager, and is silently dropped if
   * setCSWCacheManager has not been called first.
   */
  public void setCSWResultSetCache(CSWResultSetCache cswRSCache) {
    if (cswData != null) cswData.setResultSetCache(cswRSCache);
  } 

  /**
   * Returns null when no cache manager is attached.
   */
  public CSWResultSetCache getCSWResultSetCache() {
    if (cswData != null) return cswData.getCSWResultSetCache();
    return null;
  }

  public void setCSWCacheManager(CSWCacheManager cswData) { this.cswData = cswData; }
  public CSWCacheManager getCSWCacheManager() { return cswData; }

  /**
   * Returns null for a missing payload or an unlisted code, including the default 0 when setType
   * was never called.
   */
  public Hashtable getScopedNSList() {
    if (request == null) return null;

    if (type == GET_RECORDS) return ((GetRecordsRequest)request).getScopedNSList();
    else if (type == GET_CAPABILITIES) return ((GetCapabilitiesRequest)request).getScopedNSList();
    else if (type == GET_RECORDBYID) return ((GetRecordByIdRequest)request).getScopedNSList();
    else if (type == GET_DOMAIN) return ((GetDomainRequest)request).getScopedNSList();
    else if (type == TRANSACTION) return ((TransactionRequest)request).getScopedNSList();
    else if (type == HARVEST) return ((HarvestRequest)request).getScopedNSList();
    else if (type == DESCRIBE_RECORD) return ((DescribeRecordRequest)request).getScopedNSList();

    return null;
  }

  /**
   * Same dispatch as getScopedNSList, returning the payload's plain namespace list.
   */
  public ArrayList getNSList() {
    if (request == null) return null;

    if (type == GET_RECORDS) return ((GetRecordsRequest)request).getNSList();
    else if (type == GET_CAPABILITIES) return ((GetCapabilitiesRequest)request).getNSList();
    else if (type == GET_RECORDBYID) return ((GetRecordByIdRequest)request).getNSList();
    else if (type == GET_DOMAIN) return ((GetDomainRequest)request).getNSList();
    else if (type == TRANSACTION) return ((TransactionRequest)request).getNSList();
    else if (type == HARVEST) return ((HarvestRequest)request).getNSList();
    else if (type == DESCRIBE_RECORD) return ((DescribeRecordRequest)request).getNSList();

    return null;
  }

  /**
   * Base URIs for GET-style and POST-style requests, both null until set.
   */
  public void setGetBaseURI(String baseURI) { this.getbaseURI = baseURI; }
  public String getGetBaseURI() { return getbaseURI; }

	public void setPostBaseURI(String baseURI) { this.postbaseURI = baseURI; }
	public String getPostBaseURI() { return postbaseURI; }
}
