/*
 * Describes one lock target: the filter node, handle, feature type names, index view join flag and
 * index details, table lock details, and spatial collection details keyed by table name.
 * setTypeName and addTypeName both append to the same list. So getTypeName gives the first name
 * added, while getTypeNames returns all of them in order.
 */
package oracle.spatial.wfs;

import java.util.ArrayList;
import java.util.Hashtable;

import oracle.spatial.ws.WSSpatialCollectionInfo;

import org.w3c.dom.Node;

public class Lock
{
  Node filter;
  
  String handle = null;
  ArrayList typeName = null;  
  
  boolean indexViewJoin = false;
  ArrayList indexInfo = null;
  Hashtable tableLockInfo = null;
  /**
   * Built at construction; Hashtable throws on a null table name or value, and a repeated table
   * name keeps the latest value.
   */
  Hashtable<String, WSSpatialCollectionInfo> spatialCollInfo = 
                        new Hashtable<String, WSSpatialCollectionInfo>();
  
  public Lock() {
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

  public void setTypeName(String t) {
    if (typeName == null)
      typeName = new ArrayList();
    typeName.add(t);  
  }

  /**
   * Returns null when no name was added, rather than failing.
   */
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
  
  /**
   * Returns the live table, so changes made through it affect later getSpatialCollInfo(tblname)
   * lookups.
   */
  public Hashtable<String, WSSpatialCollectionInfo> getSpatialCollInfo() {
    return spatialCollInfo;
  }
}
