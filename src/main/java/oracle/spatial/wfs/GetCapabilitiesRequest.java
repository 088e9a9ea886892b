/*
 * Carries the version, service and namespace lists of a GetCapabilities request as plain values,
 * with no checks on what is stored.
 */
package oracle.spatial.wfs;

import java.util.ArrayList;
import java.util.Hashtable;

public class GetCapabilitiesRequest
{
  String version;
  String service;
  ArrayList nsList;
  Hashtable scopedNSList;
  
  public GetCapabilitiesRequest()  {
  }
  
  /**
   * Stores the given table itself, so later changes by the caller show through getScopedNSList.
   */
  public void setScopedNSList(Hashtable l) {
    scopedNSList = l;  
  }
  
  public Hashtable getScopedNSList() {
    return scopedNSList;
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

  public void setNSList(ArrayList ns) {
    nsList = ns;  
  }   

  public ArrayList getNSList() {
    return nsList;  
  } 
}
