/*
 * Describes one update operation: target type names and their namespace URLs, a filter node, the
 * properties to change with their nodes, index and table-lock details, and spatial collection info
 * keyed by type name. Setters keep references as given, and the list fields are created on first
 * add.
 */
package oracle.spatial.wfs;

import java.util.ArrayList;
import java.util.Hashtable;

import oracle.spatial.ws.WSSpatialCollectionInfo;

import org.w3c.dom.Node;

public class UpdateRequest
{
  Node filter;
  ArrayList typeNameNSURL = null;
  ArrayList typeName = null;
  String handle = null;
  ArrayList properties = null;
  ArrayList propertyNodes = null;
  boolean indexViewJoin = false;
  ArrayList indexInfo = null;
  Hashtable tableLockInfo = null;
  Hashtable<String, WSSpatialCollectionInfo> spatialCollInfo = new Hashtable<String, WSSpatialCollectionInfo>();

  public UpdateRequest()
  {
  }

  /**
   * Appends, like addTypeNameNSURL; an empty list is swapped for a new one before adding. Calling
   * it with "a" then "b" gives [a, b], and getTypeNameNSURL returns "a".
   */
  public void setTypeNameNSURL(String typeNameNSURL)
  {
    if (this.typeNameNSURL == null)
      this.typeNameNSURL = new ArrayList();

    if (this.typeNameNSURL.size() == 0)
      this.typeNameNSURL = new ArrayList();

    this.typeNameNSURL.add(typeNameNSURL);
  }

  public String getTypeNameNSURL()
  {
    if (typeNameNSURL == null)
      return null;

    if (typeNameNSURL.size() == 0)
      return null;

    return (String) typeNameNSURL.get(0);
  }

  public void addTypeNameNSURL(String typeNameNSURL)
  {
    if (this.typeNameNSURL == null)
      this.typeNameNSURL = new ArrayList();

    this.typeNameNSURL.add(typeNameNSURL);
  }

  public ArrayList getTypeNameNSURLs()
  {
      return this.typeNameNSURL;
  }

  /**
   * Follows the same pattern for type names: each call appends, and getTypeName reports only the
   * first name added.
   */
  public void setTypeName(String typeName)
  {
    if (this.typeName == null)
      this.typeName = new ArrayList();

    if (this.typeName.size() == 0)
      this.typeName = new ArrayList();

    this.typeName.add(typeName);
  }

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

  public void setFilter(Node filter)
  {
    this.filter = filter;
  }

  public Node getFilter()
  {
    return filter;
  }

  public void setHandle(String handle)
  {
    this.handle = handle;
  }

  public String getHandle()
  {
    return handle;
  }

  /**
   * Stores the array reference as given, so later changes to that array show up in the list.
   * getProperty casts each entry back to Object[].
   */
  public void addProperty(Object[] propInstance)
  {
    if (properties == null)
      properties = new ArrayList();

    properties.add(propInstance);
  }

  /**
   * Throws when no property was added, because the list is null until the first addProperty, or
   * when the index is out of range.
   */
  public Object[] getProperty(int index)
  {
    return (Object[]) properties.get(index);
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
   * Follows the same rule as getProperty: calling it before any node is added, or with a bad
   * index, throws.
   */
  public Node getPropertyNode(int index)
  {
    return (Node) propertyNodes.get(index);
  }

  public ArrayList getPropertyNodes()
  {
    return propertyNodes;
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
   * NullPointerException. Putting a type name again replaces its earlier info.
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
   * Returns the map itself, so callers' changes to it affect this request.
   */
  public Hashtable<String, WSSpatialCollectionInfo> getSpatialCollInfo()
  {
    return spatialCollInfo;
  }

}
