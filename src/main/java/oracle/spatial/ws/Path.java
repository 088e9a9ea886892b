/*
 * Builds an ordered list of PathElement objects and joins their values with
 * CacheConstants.SPATIALPATHELEMSEP; an empty path yields the empty string.
 */
package oracle.spatial.ws;

import java.util.ArrayList;

import oracle.spatial.ws.cache.CacheConstants;

public class Path {
  ArrayList pathElements = new ArrayList();

  public void add(PathElement p) {
    pathElements.add(p);
  }

  public String getValue() {
    String path = "";
    for (int i = 0; i < pathElements.size(); i++) {
      if (i == 0){
        path = "" + ((PathElement) pathElements.get(i)).getValue();
      }
      else {
        path = path + CacheConstants.SPATIALPATHELEMSEP +
               ((PathElement) pathElements.get(i)).getValue();
      }      
    }
    return path;
  }
  
  /**
   * New list holding the same PathElement objects, so adding to the copy leaves this path
   * unchanged.
   */
  public Path copy() {
    Path tempPath = new Path();
    for (int i = 0; i < pathElements.size(); i++)
      tempPath.add((PathElement) pathElements.get(i));
    return tempPath;
  }
}
