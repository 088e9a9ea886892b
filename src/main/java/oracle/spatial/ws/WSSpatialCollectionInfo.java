package oracle.spatial.ws;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * What a request's filter touches of one feature type's spatial collections. The callers fill the
 * tables: collIndexList holds the 0-based indexes (as strings) of the collections the filter
 * names; exactMatchPathMap and likeMatchPathMap are keyed by expanded path + ":" + index;
 * expandedPathToUFCI maps an expanded path to the indexes of its collections.
 */
public class WSSpatialCollectionInfo
{
  String typeName;
  int typeId;
  Hashtable collIndexList = new Hashtable();
  Hashtable exactMatchPathMap = new Hashtable();
  Hashtable likeMatchPathMap = new Hashtable();
  Hashtable expandedPathToUFCI = new Hashtable();

  public void setTypeName(String typeName)
  {
    this.typeName = typeName;
  }

  public void setTypeId(int typeId)
  {
    this.typeId = typeId;
  }

  public Hashtable getCollIndexList()
  {
    return collIndexList;
  }

  public Hashtable getExactMatchPathMap()
  {
    return exactMatchPathMap;
  }

  public Hashtable getLikeMatchPathMap()
  {
    return likeMatchPathMap;
  }

  public Hashtable getExpandedPathToUFCI()
  {
    return expandedPathToUFCI;
  }

  /**
   * The collection tables of the named collections for a FROM list: collection i (0-based) is
   * table MDSYS.WFS_FT_<typeId>_CL<i+1>$ under the alias cl<i>, e.g.
   * "MDSYS.WFS_FT_3_CL1$ cl0, MDSYS.WFS_FT_3_CL2$ cl1".
   */
  public String generateFromClauseSegment()
  {
    // An empty collIndexList gives an empty string.
    StringBuffer sb = new StringBuffer();
    // Only the keys are read. Hashtable order is arbitrary, so the tables may appear in any order,
    // e.g. cl1 before cl0.
    Enumeration e = collIndexList.keys();
    while (e.hasMoreElements())
    {
      // Every key must be a decimal string, or parseInt throws NumberFormatException.
      int i = Integer.parseInt((String)e.nextElement());
      if (sb.length() > 0)
        sb.append(", ");
      sb.append("MDSYS.WFS_FT_" + typeId + "_CL" + (i + 1) + "$ cl" + i);
    }
    return sb.toString();
  }
}
