/*
 * Plain data holder for a GetDomain request: version, service, the property name or parameter name
 * being asked about, the parameter name's source node, root attributes and namespace lists.
 */
package oracle.spatial.csw;

import java.util.ArrayList;
import java.util.Hashtable;

import org.w3c.dom.Node;

public class GetDomainRequest {
	String version;
	String service;
	String propertyName;
	String parameterName;
	/**
	 * The DOM node is kept next to the string form, so later steps can still read its namespace
	 * context.
	 */
	Node parameterNameNode;
	ArrayList rootAttrs;
	ArrayList nsList;
	Hashtable scopedNSList;

	public void setScopedNSList(Hashtable scopedNSList) { this.scopedNSList = scopedNSList; }
	public Hashtable getScopedNSList() { return scopedNSList; }

	public void setPropertyName(String propertyName){ this.propertyName=propertyName; }
	public String getPropertyName(){ return propertyName; }

	public void setParameterNameNode(Node parameterNameNode){ this.parameterNameNode=parameterNameNode; }
	public Node getParameterNameNode(){ return parameterNameNode; }

	public void setParameterName(String parameterName){ this.parameterName=parameterName; }
	public String getParameterName(){ return parameterName; }

	public void setService(String service){ this.service=service; }
	public String getService(){ return service; }

	public void setVersion(String version){ this.version=version; }
	public String getVersion(){ return version; }

	public void setNSList(ArrayList nsList){ this.nsList=nsList; }
	public ArrayList getNSList(){ return nsList; }

	/**
	 * Root attributes and namespace lists are stored by reference, and each is null until set.
	 */
	public void setRootAttrs(ArrayList rootAttrs){ this.rootAttrs=rootAttrs; }
	public ArrayList getRootAttrs(){ return rootAttrs; }

	/**
	 * Has an empty body and prints nothing.
	 */
	public void print() {
	}

}
