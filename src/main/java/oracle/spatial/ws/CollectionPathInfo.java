/*
 * Holds PathInfo and GeomMetaInfo objects in two parallel lists; addPathInfo appends to both, so
 * one index reaches a matched pair.
 */
package oracle.spatial.ws;

import java.util.ArrayList;

public class CollectionPathInfo {
  ArrayList<PathInfo> pathInfos = new ArrayList<PathInfo>();
  ArrayList<GeomMetaInfo> geomInfos = new ArrayList<GeomMetaInfo>();

  public void addPathInfo(PathInfo p, GeomMetaInfo gmi) {
    pathInfos.add(p);
    geomInfos.add(gmi);
  }

  public PathInfo getPathInfo(int eltNum) {
    return pathInfos.get(eltNum);
  }

  public GeomMetaInfo getGeomMetaInfo(int eltNum) {
    return geomInfos.get(eltNum);
  }

  /**
   * Returns the field itself, so callers see later additions.
   */
  public ArrayList<PathInfo> getPathInfos() {
    return pathInfos;
  }
}
