/*
 * Holds the result XML document and its root element for a DescribeFeatureType reply.
 */
package oracle.spatial.wfs;

import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;

public class DescribeFeatureResponse
{
  XMLDocument resultDoc = null;
  XMLElement root = null;
  
  public DescribeFeatureResponse() {
  }
  
  /**
   * Creates an empty document on first call and returns that same one afterward, unless
   * setXMLDocument replaces it.
   */
  public XMLDocument getXMLDocument() {
    if (resultDoc == null)
      resultDoc = new XMLDocument();
    return resultDoc;  
  }

  public void setXMLDocument(XMLDocument x) {
    resultDoc = x;  
  }

  public void setRoot(XMLElement root) {
    this.root = root;  
  }
  
  public XMLElement getRoot() {
    return root;  
  }
}
