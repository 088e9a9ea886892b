/*
 * Carries a GetFeature request: its queries in the order added, version, handle, service, output
 * format, lock option, namespace lists and root attributes. It also holds two numbers parsed from
 * strings, expiry and the feature limit. print dumps the fields to standard output and asks each
 * Query to print itself.
 */
package oracle.spatial.wfs;

import java.util.ArrayList;
import java.util.Hashtable;

public class GetFeatureRequest
{
  ArrayList queries = null;    
  String version;
  String handle;
  String service;
  /**
   * Stays 0 until setExpiry is called.
   */
  int expiry = 0;
  String outputFormat;
  /**
   * Stays -1 until setMaxFeatures is called.
   */
  int maxFeatures = -1;
  ArrayList rootAttrs;
  ArrayList nsList;
  boolean lockOption = false;
  Hashtable scopedNSList;
  
  public GetFeatureRequest()  {
  }
  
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
  
  public void setHandle(String handle) {
    this.handle = handle;
  }
  
  public String getHandle() {
    return handle;
  }
  
  public void setService(String service) {
    this.service = service;
  }
  
  public String getService() {
    return service;
  }
  
  /**
   * Parses e as a decimal int; a null or non-numeric string throws NumberFormatException and
   * leaves the old value in place.
   */
  public void setExpiry(String e) {
    expiry = new Integer(e).intValue();  
  }
  
  public int getExpiry() {
    return expiry;
  }

  public void setOutputFormat(String format) {
    outputFormat = format;
  }
  
  public String getOutputFormat() {
    return outputFormat;
  }

  /**
   * Parses the same way as setExpiry; for example, '100' becomes 100.
   */
  public void setMaxFeatures(String f) {
    maxFeatures = new Integer(f).intValue();  
  }
  
  public int getMaxFeatures() {
    return maxFeatures;
  }
  
  public void addQuery(Query q) {
    if (queries == null)
      queries = new ArrayList();
    queries.add(q);
  }
  
  public ArrayList getQueries() {
    return queries;
  }

  /**
   * Returns null when no queries exist or i is past the end: with two queries, getQuery(2) gives
   * null since size 2 < 3.
   */
  public Query getQuery(int i) {
    if (queries == null)
      return null;
    if (queries.size() < i+1)
      return null;
    return (Query)queries.get(i);  
  }
  
  public void setNSList(ArrayList ns) {
    nsList = ns;  
  }  
  
  public ArrayList getNSList() {
    return nsList;  
  }
  
  public void setRootAttrs(ArrayList r) {
    rootAttrs = r;  
  }
  
  public ArrayList getRootAttrs() {
    return rootAttrs;  
  }
  
  public void print() {
    System.out.println(" version : "+version);
    System.out.println(" handle  : "+handle);
    System.out.println(" service : "+service);
    System.out.println(" outputFormat : "+outputFormat);
    System.out.println(" maxFeatures : "+maxFeatures);
    
    System.out.println(" Num queries : " + queries.size());
    
    for (int i=0; i< queries.size(); i++)
    {
      Query q = (Query)queries.get(i);
      q.print();
    }    
  }
  
  public void setLockOption(boolean lockOption) {
    this.lockOption = lockOption; 
  }

  public boolean getLockOption() {  
    return lockOption;
  }  
}
