/*
 * Collects the parts of one CSW update: either a whole replacement record node, or record property
 * paths with their property nodes, plus a filter, constraint version, handle, and index and
 * spatial collection details kept per table. Callers fill it through the setters and add methods,
 * then read it back while running the update. getTypeName derives the record type key from
 * whichever form was given. So the update object, or the record properties and (for prefixed
 * paths) the property nodes, must be set before it is called.
 */
package oracle.spatial.csw;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

import oracle.spatial.ws.WSSpatialCollectionInfo;
import oracle.spatial.ws.cache.CacheConstants;

import org.w3c.dom.Node;

public class UpdateRequest
{
  String handle = null;

  Node updateObject = null;
  /**
   * Each entry is an Object array whose first element getTypeName reads as a slash-separated
   * property path string.
   */
  ArrayList recordProperties = null;  
  String constraintVersion = null;
  
  Node filter = null;
  ArrayList propertyNodes = null;
  
  boolean indexViewJoin = false;
  ArrayList indexInfo = null;
  /**
   * Keyed by table name; Hashtable throws on a null key or value, and a second put for the same
   * table replaces the first.
   */
  Hashtable<String, WSSpatialCollectionInfo> spatialCollInfo = 
                        new Hashtable<String, WSSpatialCollectionInfo>();  
    
  public UpdateRequest() {
  }
  
  public void setHandle(String h) {
    handle = h;  
  }
  
  public String getHandle() {
    return handle;  
  }
  
  public void setUpdateObject(Node u) {
    updateObject = u;  
  }
  
  public Node getUpdateObject() {
    return updateObject;  
  }
  
  public void addRecordProperty(Object []p) {
    if (recordProperties == null)
      recordProperties = new ArrayList();
    recordProperties.add(p);  
  }
  
  public ArrayList getRecordProperties() {
    return recordProperties;  
  }
  
  public void setConstraintVersion(String v) {
   constraintVersion = v;  
  }
  
  public String getConstraintVersion() {
    return constraintVersion;  
  }
  
  public void setFilter(Node filter) {
    this.filter = filter;  
  }
  
  public Node getFilter() {
    return filter;
  }
  
  public void addPropertyNode(Node n) {
    if (propertyNodes == null)
      propertyNodes = new ArrayList();
    propertyNodes.add(n);  
  }
  
  public Node getPropertyNode(int i) {
    return (Node)propertyNodes.get(i);  
  }

  public ArrayList getPropertyNodes() {
    return propertyNodes;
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

  public String getTypeName(Hashtable nsprops) {
    return getTypeName(nsprops, null);
  }
  
  /**
   * Builds nsUrl + CacheConstants.NS_SEP + local name. With an update object, both parts come from
   * that node; otherwise the first record property path is used, falling back to nsURL, and null
   * is returned when neither exists.
   */
  public String getTypeName(Hashtable nsprops, String nsURL) {
    String ln = null;
    String nsUrl = null;
    if (getUpdateObject() != null)
    {
      Node n = getUpdateObject();
      ln = n.getLocalName();
      nsUrl = n.getNamespaceURI();
    }
    else  
    {
      ArrayList rprops = getRecordProperties();
      String top = null;
      if (rprops != null)
        top = (String)(((Object[])rprops.get(0))[0]);        
          
      if (top == null)
        top = nsURL;

      if (top == null) 
        return null;  
            
      Object []dprops = new Object[2];
      dprops[0] = top;
              
      ln = CSWProcessor.getRtName(dprops);
            
      // Only the first path step decides the namespace: for top 'csw:Record/dc:title' the step is
      // 'csw:Record', the prefix 'csw', and 'xmlns:csw' is resolved; a step without a colon gives
      // CSWConstants.NULL.
      StringTokenizer st = new StringTokenizer(top, "/");
      String prefix = null;
      if (st.hasMoreTokens())
      {    
        boolean attr = false;
        String name1 = st.nextToken();
          
        if (name1.indexOf("@") == 0)
          attr = true;
              
        if (attr)
          name1 = name1.substring(1);
              
        int ix = name1.indexOf(":");
        if (ix < 0)
          nsUrl = CSWConstants.NULL;
        else
        {
          prefix = name1.substring(0, name1.indexOf(":"));
          String ns = "xmlns:"+prefix;
          // Needs at least one property node added beforehand, since getPropertyNode reads index 0
          // of propertyNodes.
          Node username = getPropertyNode(0);
          nsUrl = CSWProcessor.resolveNSValue(nsprops, username, ns);
        }  
      }  
    }  
    return nsUrl + CacheConstants.NS_SEP + ln;  
  }

}
