/*
 * Gathers the outcome of a transaction: a success flag, error locator, message, handle, lock id, a
 * list of per-operation result nodes, and an XML document created with each instance along with a
 * root element. The status starts false, and the result list stays null until the first
 * addOpResult.
 */
package oracle.spatial.wfs;

import java.util.ArrayList;

import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;

import org.w3c.dom.Node;

public class TransactionResponse
{
  boolean statusSuccess = false;
  String errorLocator = null;
  String message = null;
  String handle = null;
  ArrayList opResultList = null;
  /**
   * A new document for each response; getXMLDocument returns this same instance every time.
   */
  XMLDocument resultDoc = new XMLDocument();
  XMLElement root = null;
  String lockId = null;

  public TransactionResponse()
  {
  }

  public XMLDocument getXMLDocument()
  {
    return resultDoc;
  }

  public void setRoot(XMLElement root)
  {
    this.root = root;
  }

  public XMLElement getRoot()
  {
    return root;
  }

  /**
   * Appends in call order. getOpResultList returns null if nothing was ever added.
   */
  public void addOpResult(Node opResult)
  {
    if (opResultList == null)
      opResultList = new ArrayList();

    opResultList.add(opResult);
  }

  public ArrayList getOpResultList()
  {
    return opResultList;
  }

  public void setStatusSuccess(boolean status)
  {
    statusSuccess = status;
  }

  public boolean getStatusSuccess()
  {
    return statusSuccess;
  }

  public String getErrorLocator() 
  {
    return errorLocator;
  }

  public void setErrorLocator(String errorLocator)
  {
    this.errorLocator = errorLocator;
  }
  
  public String getMessage()
  {
    return message;
  }

  public void setMessage(String message)
  {
    this.message = message;
  }

  public String getHandle()
  {
    return handle;
  }

  public void setHandle(String handle)
  {
    this.handle = handle;
  }

  public void setLockId(String lockId)
  {
    this.lockId = lockId;
  }

  public String getLockId()
  {
    return lockId;
  }
}
