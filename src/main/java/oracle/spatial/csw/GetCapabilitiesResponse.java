/*
 * Result holder for GetCapabilities: the output document, its root element and the type names it
 * lists.
 */
package oracle.spatial.csw;

import java.util.ArrayList;

import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;

public class GetCapabilitiesResponse { 

	XMLDocument resultDoc=null;
	XMLElement root=null;
  ArrayList typeNames=null;

	public XMLDocument getXMLDocument(){ return resultDoc; }
	public void setXMLDocument(XMLDocument resultDoc){ this.resultDoc=resultDoc; }

	public void setRoot(XMLElement root){ this.root=root; }
	public XMLElement getRoot(){ return root; }

	/**
	 * Creates the list on the first call, so getTypeNames returns null until a name is added.
	 * Duplicates are kept.
	 */
	public void addTypeName(String typeName) { 
		if (typeNames == null)
			typeNames = new ArrayList();
		typeNames.add(typeName);
		return;
	}

  public ArrayList getTypeNames() { return typeNames; }

}
