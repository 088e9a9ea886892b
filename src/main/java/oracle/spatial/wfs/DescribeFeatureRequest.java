/*
 * Gathers a DescribeFeatureType request: the requested type names, version, service, output format
 * and namespace lists. Each addTypeName call looks the name up in the CacheManager feature type
 * table. It then records the type's namespace URL in targetNS, which readers index with
 * getTargetNamespace.
 */
package oracle.spatial.wfs;

import java.util.ArrayList;
import java.util.Hashtable;

import oracle.spatial.ws.cache.CacheConstants;
import oracle.spatial.ws.cache.CacheManager;

public class DescribeFeatureRequest
{
  ArrayList typeNames;
  ArrayList typeNameNodes;
  ArrayList targetNS;
  String version;
  String service;
  String outputFormat;
  ArrayList nsList; 
  Hashtable scopedNSList;  
    
  public DescribeFeatureRequest()  {
  }

  public void setScopedNSList(Hashtable l) {
    scopedNSList = l;  
  }

  public Hashtable getScopedNSList() {
    return scopedNSList;
  }
  
  public void addTypeName(String t, CacheManager cm) throws WFSException {
    String tn = null;
    if (typeNames == null)
      typeNames = new ArrayList();
    // The name is stored before the lookup, so it stays in typeNames even when the type is unknown
    // and the exception below is thrown.
    typeNames.add(t);
    
    Hashtable ftable = cm.getFeatureTypeTable();
    Hashtable ftypeh = (Hashtable)ftable.get(t);
    if (ftypeh == null)
      throw new WFSException("WFS-1021", "", "Unknown Feature Type", null);  
  
    tn = (String)ftypeh.get(CacheConstants.NAMESPACEURL);

    if (targetNS == null)
      targetNS = new ArrayList();

    // The namespace is added only when WFSProcessor.isNotIn(tn, targetNS) returns true.
    if (WFSProcessor.isNotIn(tn, targetNS))
      targetNS.add(tn);  
  }
  
  /**
   * Throws if no type was added yet, since targetNS is then null, or if ix is out of range.
   */
  public String getTargetNamespace(int ix) {
    return (String)targetNS.get(ix);  
  }
  
  public ArrayList getTargetNSList() {
    return targetNS;  
  }
    
  /**
   * Replaces the list that addTypeName fills, so later adds go into t.
   */
  public void setTargetNsList(ArrayList t) {
    targetNS = t;
  }
    
  public void setTypeNames(ArrayList typeNames) {
    this.typeNames = typeNames;
  }
  
  public ArrayList getTypeNames() {
    return typeNames;
  }

  public void setTypeNameNodes(ArrayList t) {
    typeNameNodes = t;  
  }
  
  public ArrayList getTypeNameNodes() {
    return typeNameNodes;
  }
  
  public void setVersion(String version) {
    this.version = version;
  }
  
  public String getVersion() {
    return version;
  }
  
  public void setService(String service) {
    this.service = service;
  }
  
  public String getService() {
    return service;
  }
  
  public void setOutputFormat(String format) {
    outputFormat = format;
  }
  
  public String getOutputFormat() {
    return outputFormat;
  }
  
  public void setNSList(ArrayList ns) {
    nsList = ns;  
  } 
  
  public ArrayList getNSList() {
    return nsList;  
  }
}
