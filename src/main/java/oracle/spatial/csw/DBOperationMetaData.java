package oracle.spatial.csw;

import java.util.ArrayList;
import java.util.Hashtable;

import oracle.spatial.ws.cache.CacheItem;

/**
 * Describes one insert, update or delete against a record type's table.
 */
public class DBOperationMetaData {

  /**
   * Values for opType.
   */
  public static final int INSERT = 1;
  public static final int UPDATE = 2;
  public static final int DELETE = 3;

  String rtNsUrl = null; // Namespace URL of the RecordType.

  // Name of the RecordType.
  String rtName = null;

  // DB Operation type

  int opType;

  Hashtable rowContent = null; // Associating Column and Content in the row to be inserted
                               // Key is Column name and Value is the Value.
                               // For update, this becomes the set clause.

  Hashtable rowContentTypeInfo = null; // Associating Column to its dataType
                               // Key is Column name and Value is the dataType.
                               // For update, this becomes the set clause.

  String selectCriteria = null; // For Update/Delete.
                                // If there is select criteria, then the bind params
                                // is below

  ArrayList bindParams = null;

  public void setRecordTypeNameNS(String rtNsUrl) { this.rtNsUrl = rtNsUrl; }
  public String getRecordTypeNameNS() { return this.rtNsUrl; }

  public void setRecordTypeName(String rtName) { this.rtName = rtName; }
  public String getRecordTypeName() { return this.rtName; }

  public void setOpType(int opType) { this.opType = opType; }
  public int getOpType() { return this.opType; }

  public void setSelectCriteria(String criteria) { this.selectCriteria = criteria; }
  public String getSelectCriteria() { return this.selectCriteria; }

  /**
   * Creates the list lazily, so getBindParams returns null until the first parameter is added.
   */
  public void addBindParams(CacheItem param)  {
    if (bindParams == null)
      bindParams = new ArrayList();
    bindParams.add(param);
  }

  public ArrayList getBindParams() { return bindParams; }
  public void setBindParams(ArrayList bindParams) { this.bindParams = bindParams; }

  public Hashtable getRowContent() { return rowContent; }
  public void setRowContent(Hashtable h) { rowContent=h; }

  public Hashtable getRowContentTypeInfo() { return rowContentTypeInfo; }
  public void setRowContentTypeInfo(Hashtable h) { rowContentTypeInfo=h; }

}
