/*
 * Plain data holder for a DescribeRecord request: requested type names, version, service, output
 * format, schema language, namespace lists and root attributes.
 */
package oracle.spatial.csw;

import java.util.ArrayList;
import java.util.Hashtable;

import oracle.spatial.ws.cache.CacheConstants;

public class DescribeRecordRequest {

	ArrayList typeNames;
	String version;
	String service;
	String outputFormat;
	String schemaLanguage;
	ArrayList nsList;
	ArrayList rootAttrs;
	Hashtable scopedNSList;

  public void setScopedNSList(Hashtable scopedNSList) { this.scopedNSList = scopedNSList; }
	public Hashtable getScopedNSList() { return scopedNSList; }

  /**
   * Stores one combined string, namespace URL then CacheConstants.NS_SEP then local name. A null
   * URL becomes the text "null". The list is created on first add and keeps duplicates.
   */
  public void addTypeName(String nsUrl, String typeName) { 
		if (typeNames == null)
			typeNames = new ArrayList();

		typeNames.add(nsUrl+CacheConstants.NS_SEP+typeName); 
	}
	/**
	 * Returns null when no name was ever added. Otherwise an out-of-range index throws
	 * IndexOutOfBoundsException.
	 */
	public String getTypeName(int index) { 
		if (typeNames == null) return null;
		return (String)typeNames.get(index);
	}

	/**
	 * Null until the first addTypeName call. The returned list is the live one.
	 */
	public ArrayList getTypeNames(){ 
		return typeNames; 
	}

	public void setVersion(String version){ this.version=version; }
	public String getVersion(){ return version; }

	public void setService(String service){ this.service=service; }
	public String getService(){ return service; }

	public void setOutputFormat(String outputFormat){ this.outputFormat=outputFormat; }
	public String getOutputFormat(){ return outputFormat; }

	public void setSchemaLanguage(String schemaLanguage){ this.schemaLanguage=schemaLanguage; }
	public String getSchemaLanguage(){ return schemaLanguage; }

	public void setNSList(ArrayList nsList){ this.nsList=nsList; }
	public ArrayList getNSList(){ return nsList; }

	public void setRootAttrs(ArrayList rootAttrs){ this.rootAttrs=rootAttrs; }
	public ArrayList getRootAttrs(){ return rootAttrs; }

}
