/*
 * Describes one element path whose type (DEFAULT, CHOICE or COLLECTION) decides how its stored
 * Path objects are read: CHOICE joins all of them with CacheConstants.SPATIALCOLSEP, COLLECTION
 * exposes each by index, and the other types use only the first path. It also stores occurrence
 * counts, path type strings and path separator info set by callers.
 */
package oracle.spatial.ws;

import java.util.ArrayList;

import oracle.spatial.ws.cache.CacheConstants;

public class PathInfo {
  public static final int DEFAULT = 0;
  public static final int CHOICE = 1;
  public static final int COLLECTION = 2;

  int type = DEFAULT;

  ArrayList paths = new ArrayList();

  int numOfOccurrences = 1;

  ArrayList pathTypes = new ArrayList();

  // For recording path separator information.
  ArrayList pathSepInfo = new ArrayList();

  public void setNumOfOccurrences(int numOfOccur) {
    numOfOccurrences = numOfOccur;
  }

  public int getNumOfOccurrences() {
    return numOfOccurrences;
  }

  public void addPath(Path path) {
    paths.add(path);
  }

  public void addPathType(String type) {
    pathTypes.add(type);
  }
  
  public void addPathInfoType(int type) {
    this.type = type;
  }

  /**
   * Two CHOICE paths A and B give A, SPATIALCOLSEP, B; for other types an empty paths list throws
   * from get(0).
   */
  public String getPathContent() {
    String path = "";
    if (type == CHOICE) {
      for (int i = 0; i < paths.size(); i++) {
        if (i == 0)
          path = path + ((Path) paths.get(i)).getValue();
        else
          path = path + CacheConstants.SPATIALCOLSEP +
                 ((Path) paths.get(i)).getValue();
      }
      return path;
    } else {
      return ((Path) paths.get(0)).getValue();
    }
  }

  public String getCollectionPathContent(int i) {
    String path = null;
    if (type == COLLECTION) {
      if (paths.get(i) != null) {
        path = ((Path) paths.get(i)).getValue();
      }
    }
    return path;
  }

  /**
   * -1 marks a non-COLLECTION path, distinct from a collection holding zero paths.
   */
  public int getCollectionPathContentSize() {
    if (type == COLLECTION) {
      return paths.size();
    } else {
      return -1;
    }
  }

  public String getPathType() {
    return (String) pathTypes.get(0);
  }

  public void setPathSepInfo(ArrayList pathSepInfo) {
    this.pathSepInfo = pathSepInfo;
  }

  public ArrayList getPathSepInfo() {
    return this.pathSepInfo;
  }
}
