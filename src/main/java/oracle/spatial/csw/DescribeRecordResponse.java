/*
 * Result holder for DescribeRecord: the output document, its root element and the record type
 * names described. The name list is created up front and has no setter, so getRecordTypeNames
 * never returns null.
 */
package oracle.spatial.csw;

import java.util.ArrayList;

import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;

public class DescribeRecordResponse { 

 	ArrayList recordTypeNames = new ArrayList();
	XMLDocument resultDoc=null;
	XMLElement root=null;

	public XMLDocument getXMLDocument(){ return resultDoc; }
	public void setXMLDocument(XMLDocument resultDoc){ this.resultDoc=resultDoc; }

	public void setRoot(XMLElement root){ this.root=root; }
	public XMLElement getRoot(){ return root; }

	public void addRecordTypeName(String recordTypeName){ 
		recordTypeNames.add(recordTypeName); 
	}

	public ArrayList getRecordTypeNames() {
		return recordTypeNames;
	}
}
