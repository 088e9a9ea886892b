/*
 * Holds one delete action: the feature type names and their namespace URLs in two lists, plus the
 * filter node, handle, index view join flag and index details. It also keeps table lock details,
 * cache rows to remove and spatial collection details keyed by table name. The single-value
 * getters return the first entry of each list, while getTypeNames and getTypeNameNSURLs expose
 * every entry.
 */
package oracle.spatial.wfs;

import java.util.ArrayList;
import java.util.Hashtable;

import oracle.spatial.ws.WSSpatialCollectionInfo;

import org.w3c.dom.Node;

public class DeleteRequest
{
  ArrayList typeName = null;
  ArrayList typeNameNSURL = null;
  Node filter;
  String handle = null;  
  boolean indexViewJoin = false;
  ArrayList indexInfo = null;
  Hashtable tableLockInfo = null;

  ArrayList deleteCacheRows = null;

  /**
   * Hashtable throws on a null table name or value; putting the same table twice keeps the later
   * value.
   */
  Hashtable<String, WSSpatialCollectionInfo> spatialCollInfo = 
                        new Hashtable<String, WSSpatialCollectionInfo>();

  public DeleteRequest() {
  }

  /**
   * A fresh list is made only when none exists or it is empty; otherwise t is appended, so
   * getTypeNameNSURL keeps returning the first URL stored.
   */
  public void setTypeNameNSURL(String t) {
    if (typeNameNSURL == null)
      typeNameNSURL = new ArrayList();
    if (typeNameNSURL.size() == 0)
      typeNameNSURL = new ArrayList();
    typeNameNSURL.add(t);
  }

  /**
   * Returns null for a missing or empty list rather than failing.
   */
  public String getTypeNameNSURL() {
    if (typeNameNSURL == null)
      return null;
    if (typeNameNSURL.size() == 0)
      return null;
    return (String)typeNameNSURL.get(0);
  }

  
  public void addTypeNameNSURL(String t) {    
    if (typeNameNSURL == null)
      typeNameNSURL = new ArrayList();
    typeNameNSURL.add(t);
  }

  public ArrayList getTypeNameNSURLs() {
    return typeNameNSURL;  
  }

  /**
   * Works like setTypeNameNSURL: after the first name, further calls append rather than replace,
   * so getTypeName still yields the first.
   */
  public void setTypeName(String t) {
    if (typeName == null)
      typeName = new ArrayList();
    if (typeName.size() == 0)
      typeName = new ArrayList();
    typeName.add(t);
  }

  public String getTypeName() {
    if (typeName == null)
      return null;
    if (typeName.size() == 0)
      return null;
    return (String)typeName.get(0);
  }

  public void addTypeName(String t) {    
    if (typeName == null)
      typeName = new ArrayList();
    typeName.add(t);
  }

  public ArrayList getTypeNames() {
    return typeName;  
  }

  public void setFilter(Node filter) {
    this.filter = filter;  
  }

  public Node getFilter() {
    return filter;
  }

  public void setHandle(String h) {
    handle = h;  
  }

  public String getHandle() {
    return handle;  
  }

  public void setIndexViewJoin(boolean b) {
    indexViewJoin = b;  
  }
  
  public boolean getIndexViewJoin() {
    return indexViewJoin;  
  }
  
  public void setIndexInfo(ArrayList a) {
    indexInfo = a;  
  }
  
  public ArrayList getIndexInfo() {
    return indexInfo;  
  }

  public void setTableLockInfo(Hashtable i) {
    tableLockInfo = i;  
  }
  
  public Hashtable getTableLockInfo() {
    return tableLockInfo;  
  }

  public void setDeleteCacheRows(ArrayList d) {
    deleteCacheRows = d; 
  }
  
  public ArrayList getDeleteCacheRows() {
    return deleteCacheRows;  
  }
  
  public void setSpatialCollInfo(String tblname, WSSpatialCollectionInfo si) {
    if (spatialCollInfo == null)
      spatialCollInfo = new Hashtable<String, WSSpatialCollectionInfo>();
    spatialCollInfo.put(tblname, si);  
  }
  
  public WSSpatialCollectionInfo getSpatialCollInfo(String tblname) {
    if (spatialCollInfo == null)
      return null;
  
    return spatialCollInfo.get(tblname);
  }

  public Hashtable<String, WSSpatialCollectionInfo> getSpatialCollInfo() {
    return spatialCollInfo;
  }

}
