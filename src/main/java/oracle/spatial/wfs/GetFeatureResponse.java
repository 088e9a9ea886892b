/*
 * Accumulates the state of a GetFeature reply while it is built: result elements per query, the
 * output XML document, spatial reference details and the collection bounding box. It also keeps a
 * running gid count, the lock id, the feature collection element name and namespace, GML flags and
 * the coordinate dimension. The flag setters only ever set true, so once set a flag stays on for
 * the object's life.
 */
package oracle.spatial.wfs;

import java.util.ArrayList;

import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;

public class GetFeatureResponse
{  
  ArrayList queryResults = new ArrayList();
  XMLDocument resultDoc = new XMLDocument();

  boolean hasUpdateBBox = false;
  
  boolean initGML = false;
  boolean isGML3 = false;
  
  /**
   * Stays -1 until setDimensions is called.
   */
  int dim = -1;
  
  ArrayList queries = new ArrayList();
  
  String srsInfo = null;
  String srsNS = null;
  double [] collection_mbr;  
  /**
   * Starts at 0; callers keep it current through setCurrentGidCnt.
   */
  int currentGidCnt = 0;

  String lockId = null;

  String featureCollectionNS = null;
  String featureCollectionName = null;
    
  public GetFeatureResponse()
  { 
  }
  
  public String getSRID() {
    return srsInfo;  
  }  

  public void setSRID(String s) {
    srsInfo = s;  
  }  
  
  public String getSRSNS() {
    return srsNS;  
  }

  public void setSRSNS(String s) {
    srsNS = s;  
  }
  
  /**
   * Appends in call order, creating the list if it is absent.
   */
  public void addQueryResults(XMLElement q) {
    if (queryResults == null)
      queryResults = new ArrayList();
    queryResults.add(q);
  }
    
  public ArrayList getQueryResults() {
    return queryResults;  
  }
      
  public void setCurrentGidCnt(int g) {
    currentGidCnt = g;  
  }
  
  public int getCurrentGidCnt() {
    return currentGidCnt;  
  }

  /**
   * Stores the array reference given, so later changes to x show in getBBox.
   */
  public void setBBox(double [] x) {
    collection_mbr = x;  
  }  
  
  public double [] getBBox() {
    return collection_mbr;  
  }
  
  public XMLDocument getXMLDocument() {
    return resultDoc;  
  }
  
  public String getLockId() {
    return lockId;  
  } 
  
  public void setLockId(String l) {
    lockId = l;  
  } 
  
  public boolean hasUpdatedBBox() {
    return hasUpdateBBox;  
  }

  public void updateBBox(boolean update) {
    hasUpdateBBox = true;  
  }
  
  public void setFeatureCollection(String fc, String fc_loc) {
    featureCollectionNS = fc;
    featureCollectionName = fc_loc;
  }

  public String getFeatureCollectionNS() {
    return featureCollectionNS;
  }
  
  public String getFeatureCollectionName() {
    return featureCollectionName;
  }

  public boolean initGML() {
    return initGML;  
  }
  
  public void setInitGML() {
    initGML = true;  
  }

  public boolean isGML3() {
    return isGML3;  
  }

  public void setGML3() {
    isGML3 = true;  
  }
  
  public int getDimensions() {
    return dim;  
  }
  
  public void setDimensions(int d) {
    dim = d;  
  }
}
