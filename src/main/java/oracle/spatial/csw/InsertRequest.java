/*
 * Gathers the content of one Insert operation as an optional handle plus DOM nodes appended in
 * call order, with the list created on first add. getContent(int) returns null before any add and
 * throws IndexOutOfBoundsException for an index outside 0..size-1 afterwards.
 */
package oracle.spatial.csw;

import java.util.ArrayList;

import org.w3c.dom.Node;

public class InsertRequest
{
    String      handle;
    ArrayList   content;
   
    public void setHandle(String handle)
    {
        this.handle = handle;
    }

    public String getHandle()
    {
        return handle;
    }

   
    public void addContent(Node node)
    {
        if (content == null) {
            content = new ArrayList();
        }
        content.add(node);
    }
   
    public Node getContent(int index)
    {
        if (content == null) return null;
        return (Node) content.get(index);
    }
  
    public ArrayList getContent()
    {
        return content;
    }

}
