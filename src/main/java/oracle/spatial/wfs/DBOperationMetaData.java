/*
 * Describes one database write on a feature type: the type's namespace and name, an operation code
 * from INSERT, UPDATE or DELETE, a selection criteria string with its CacheItem bind parameters,
 * and cache rows tied to a delete.
 */
package oracle.spatial.wfs;

import java.util.ArrayList;

import oracle.spatial.ws.cache.CacheItem;

public class DBOperationMetaData
{
  public static final int INSERT =1;
  public static final int UPDATE =2;
  public static final int DELETE =3;
    
  String ftNsUrl = null;
  String ftName = null;
  
  /**
   * Stays 0, matching none of the three codes, until setOpType is called.
   */
  int opType;
  String selectCriteria = null;
  ArrayList bindParams = null;  
  
  ArrayList deleteCacheRows = null;
  
  public void setFeatureTypeNameNS(String n) {
    ftNsUrl = n;  
  }
  
  public String getFeatureTypeNameNS() {
    return ftNsUrl;  
  }
  
  public void setFeatureTypeName(String n) {
    ftName = n;  
  }
  
  public String getFeatureTypeName() {
    return ftName;  
  }
  
  public void setOpType(int op) {
    opType = op;  
  }
  
  public int getOpType() {
    return opType;  
  }
  
  public void setSelectCriteria(String c) {
    selectCriteria = c;  
  }
  
  public String getSelectCriteria() {
    return selectCriteria;  
  }
  
  /**
   * Creates the list on first use; setBindParams replaces the whole list, dropping earlier
   * additions.
   */
  public void addBindParams(CacheItem o) {
    if (bindParams == null)
      bindParams = new ArrayList();
    bindParams.add(o);
  }
  
  public ArrayList getBindParams() {
    return bindParams;  
  }
  
  public void setBindParams(ArrayList b) {
    bindParams = b;
  }
  
  public void setDeleteCacheRows(ArrayList d) {
    deleteCacheRows = d; 
  }
    
  public ArrayList getDeleteCacheRows() {
    return deleteCacheRows;  
  }  
}
