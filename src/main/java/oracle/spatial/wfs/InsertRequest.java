/*
 * Holds one insert action: its handle, a content type code and the content nodes in the order
 * added.
 */
package oracle.spatial.wfs;

import java.util.ArrayList;

import org.w3c.dom.Node;

public class InsertRequest
{
  String handle;
  int insertContentType;
  ArrayList content;
  
  public InsertRequest()  {
  }
  
  public void setHandle(String handle) {
    this.handle = handle;
  }
  
  public String getHandle() {
    return handle;
  }
  
  public void setInsertContentType(int c) {
    insertContentType = c;  
  }
 
  public int getInsertContentType() {
    return insertContentType; 
  } 
  
  public void addContent(Node n) {
    if (content == null)
      content = new ArrayList();
    content.add(n);
  }
  
  /**
   * Returns null before any content is added; after that, an index out of range throws from
   * ArrayList.get.
   */
  public Node getContent(int i) {
    if (content == null)
      return null;
    return (Node)content.get(i);  
  }
  
  public ArrayList getContent() {
    return content;  
  }    
}
