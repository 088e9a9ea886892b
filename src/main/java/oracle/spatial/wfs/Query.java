/*
 * Describes one query: its filter and source node, type names, requested properties and property
 * nodes, ordering paths and values, index and table-lock details, and a map of spatial collection
 * info keyed by type name. Setters store references as given. The list fields start null and are
 * created by the first add call.
 */
package oracle.spatial.wfs;

import java.util.ArrayList;
import java.util.Hashtable;

import oracle.spatial.ws.WSSpatialCollectionInfo;

import org.w3c.dom.Node;

public class Query
{
  Node filter = null;
  Node qryNode = null;
  String handle = null;
  ArrayList typeName = null;
  String featureVersion = null;
  ArrayList properties = null;
  ArrayList propertyNodes = null;
  boolean indexViewJoin = false;
  ArrayList indexInfo = null;
  ArrayList orderPaths = null;
  ArrayList orderVals = null;
  ArrayList orderPathNodes = null;
  Hashtable tableLockInfo = null;
  /**
   * Created with the object, so lookups by type name work before any entry is set.
   */
  Hashtable<String, WSSpatialCollectionInfo> spatialCollInfo = new Hashtable<String, WSSpatialCollectionInfo>();

  ArrayList     featureIdList;

  public Query()
  {
  }

  public void setFilter(Node filter)
  {
    this.filter = filter;
  }

  public Node getFilter()
  {
    return filter;
  }

  public void setQueryNode(Node qry)
  {
    this.qryNode = qry;
  }

  public Node getQueryNode()
  {
    return qryNode;
  }

  public void setHandle(String handle)
  {
    this.handle = handle;
  }

  public String getHandle()
  {
    return handle;
  }

  public void setFeatureVersion(String featureVersion)
  {
    this.featureVersion = featureVersion;
  }

  public String getFeatureVersion()
  {
    return featureVersion;
  }

  /**
   * Appends rather than replaces, exactly like addTypeName. Calling it with "a" then "b" leaves
   * [a, b], and getTypeName still returns "a".
   */
  public void setTypeName(String typeName)
  {
    if (this.typeName == null)
      this.typeName = new ArrayList();

    this.typeName.add(typeName);
  }

  /**
   * Returns null both when no name was added and when the list is empty; otherwise it returns the
   * first name added.
   */
  public String getTypeName()
  {
    if (typeName == null)
      return null;

    if (typeName.size() == 0)
      return null;

    return (String) typeName.get(0);
  }

  public void addTypeName(String typeName)
  {
    if (this.typeName == null)
      this.typeName = new ArrayList();

    this.typeName.add(typeName);
  }

  public ArrayList getTypeNames()
  {
    return this.typeName;
  }

  /**
   * Stores a two-element array {name, value}, while the one-argument overload stores a bare
   * string. The properties list can therefore mix both kinds, so readers must check each entry's
   * type.
   */
  public void addProperty(String name, String value)
  {
    if (properties == null)
      properties = new ArrayList();

    String[] propInstance = new String[2];
    propInstance[0] = name;
    propInstance[1] = value;
    properties.add(propInstance);
  }

  public void addProperty(String xpath)
  {
    if (properties == null)
      properties = new ArrayList();

    properties.add(xpath);
  }

  public ArrayList getProperties()
  {
    return properties;
  }

  public void addPropertyNode(Node propNode)
  {
    if (propertyNodes == null)
      propertyNodes = new ArrayList();

    propertyNodes.add(propNode);
  }

  /**
   * Throws if no node has been added, since the list is null until then, and also if the index is
   * out of range.
   */
  public Node getPropertyNode(int index)
  {
    return (Node) propertyNodes.get(index);
  }

  public ArrayList getPropertyNodes()
  {
    return propertyNodes;
  }

  /**
   * Reads properties without a null check, so it expects at least one property to have been added
   * first.
   */
  public void print()
  {
    System.out.println(" handle: " + handle);
    System.out.println(" typeName : " + typeName);
    System.out.println(" featureVersion : " + featureVersion);
    System.out.println(" Num properties: " + properties.size());
    for (int i = 0; i < properties.size(); i++)
      System.out.println((String) properties.get(i));
    if (filter != null)
      System.out.println(" Filter is not null properties: ");
    else
      System.out.println(" Filter is null properties: ");
  }

  public void setIndexViewJoin(boolean value)
  {
    this.indexViewJoin = value;
  }

  public boolean getIndexViewJoin()
  {
    return indexViewJoin;
  }

  public void setIndexInfo(ArrayList indexInfo)
  {
    this.indexInfo = indexInfo;
  }

  public ArrayList getIndexInfo()
  {
    return indexInfo;
  }

  public void setOrderPaths(ArrayList orderPaths)
  {
    this.orderPaths = orderPaths;
  }

  public ArrayList getOrderPaths()
  {
    return orderPaths;
  }

  public void setOrderVals(ArrayList orderVals)
  {
    this.orderVals = orderVals;
  }

  public ArrayList getOrderVals()
  {
    return orderVals;
  }

  public void setOrderPathNodes(ArrayList orderPathNodes)
  {
    this.orderPathNodes = orderPathNodes;
  }

  public ArrayList getOrderPathNodes()
  {
    return orderPathNodes;
  }

  public void setTableLockInfo(Hashtable tableLockInfo)
  {
    this.tableLockInfo = tableLockInfo;
  }

  public Hashtable getTableLockInfo()
  {
    return tableLockInfo;
  }

  /**
   * Hashtable rejects null keys and values, so a null type name or null info throws
   * NullPointerException. Setting the same type name again replaces its earlier info.
   */
  public void setSpatialCollInfo(String typeName, WSSpatialCollectionInfo collInfo)
  {
    if (spatialCollInfo == null)
      spatialCollInfo = new Hashtable<String, WSSpatialCollectionInfo>();

    spatialCollInfo.put(typeName, collInfo);
  }

  public WSSpatialCollectionInfo getSpatialCollInfo(String typeName)
  {
    if (spatialCollInfo == null)
      return null;

    return spatialCollInfo.get(typeName);
  }

  /**
   * Returns the map itself, so changes made through it are seen by this query.
   */
  public Hashtable<String, WSSpatialCollectionInfo> getSpatialCollInfo()
  {
    return spatialCollInfo;
  }
}
