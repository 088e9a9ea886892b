/*
 * Result holder for GetDomain, with a results table and a new empty document created in the
 * constructor. The document has no setter.
 */
package oracle.spatial.csw;

import java.util.Hashtable;

import oracle.xml.parser.v2.XMLDocument;

public class GetDomainResponse { 

	Hashtable domainResults;		
	XMLDocument resultDoc;
	
	public GetDomainResponse() {
		domainResults=new Hashtable();	
		resultDoc = new XMLDocument();
		
	}
	
	 public void setDomainResults(Hashtable domainResults){
	 		this.domainResults = domainResults;
	 }	
	  
	 public Hashtable getDomainResults(){
		 return domainResults;
	}
	
	public XMLDocument getXMLDocument(){
		return resultDoc;
	}
}
