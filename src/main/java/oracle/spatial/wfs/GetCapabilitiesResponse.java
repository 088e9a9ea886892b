/*
 * Holds the capabilities result document, starting as an empty one, and its root element.
 */
package oracle.spatial.wfs;

import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;

public class GetCapabilitiesResponse
{
  XMLDocument resultDoc = new XMLDocument();
  XMLElement root = null;
    
  public XMLDocument getXMLDocument() {
    return resultDoc;  
  }

  /**
   * Also resets root to the new document's element, so call setRoot after this to override it.
   */
  public void setXMLDocument(XMLDocument x) {
    resultDoc = x;
    root = (XMLElement)resultDoc.getDocumentElement();  
  }

  public void setRoot(XMLElement root) {
    this.root = root;  
  }
  
  public XMLElement getRoot() {
    return root;  
  }
}
