/*
 * Accumulates the outcome of a Transaction request: a success flag, error locator and message, a
 * handle, per-operation result lists, handles of inserted records, a request id, and running
 * totals of inserted, updated and deleted records. The totals start at 0 and grow one at a time
 * through the inc methods, while updates can also take a batch count and the delete total can be
 * overwritten outright. An output XMLDocument is created with each instance, and its root element
 * is stored separately through setRoot.
 */
package oracle.spatial.csw;

import java.util.ArrayList;

import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;

public class TransactionResponse
{
    boolean statusSuccess = false;
    String  errorLocator = null;
    String  message = null;
    String  handle = null;
    ArrayList opResultList = null;
    ArrayList insertHandleList = null;
    String  requestId = null;
    int totalInserted = 0;
    int totalUpdated = 0;
    int totalDeleted = 0;

    XMLDocument resultDoc = new XMLDocument();
    XMLElement  root = null;

    public XMLDocument getXMLDocument()
    {
        return resultDoc;
    }

    public void setRoot(XMLElement elem)
    {
        root = elem;
    }

    public XMLElement getRoot()
    {
        return root;
    }

    /**
     * Each call appends the whole list as one entry, so opResultList is a list of lists in call
     * order, created on the first call.
     */
    public void addOpResult(ArrayList list)
    {
        if (opResultList == null) {
            opResultList = new ArrayList();
        }
        opResultList.add(list);
    }

    public ArrayList getOpResultList()
    {
        return opResultList;
    }

    public void addInsertHandle(String handle)
    {
        if (insertHandleList == null) {
            insertHandleList = new ArrayList();
        }
        insertHandleList.add(handle);
    }

    /**
     * Needs at least one earlier addInsertHandle: the list starts null and is read without a
     * check, so calling first throws NullPointerException; valid indexes are 0..size-1.
     */
    public String getInsertHandle(int index)
    {
        return (String) insertHandleList.get(index);
    }   

    public void setStatusSuccess(boolean value)
    {
        statusSuccess = value;
    }

    public boolean getStatusSuccess()
    {
        return statusSuccess;
    }

    public String getErrorLocator()
    {
        return errorLocator;
    }

    public void setErrorLocator(String value)
    {
        errorLocator = value;
    }
 

    public String getMessage()
    {
        return message;
    }

    public void setMessage(String value)
    {
        message = value;
    } 

    public String getHandle()
    {
        return handle;
    }

    public void setHandle(String value)
    {
        handle = value;
    } 

    public void incTotalInserted()
    {
        totalInserted++;
    }

    public void incTotalUpdated()
    {
        totalUpdated++;
    }

    public void incTotalDeleted()
    {
        totalDeleted++;
    }
 
    /**
     * Adds to the running total: after two incTotalUpdated calls, addUpdateCount(3) leaves
     * totalUpdated at 5.
     */
    public void addUpdateCount(int u)
    {
        totalUpdated += u;
    }

    /**
     * Replaces the total instead of adding: after three incTotalDeleted calls, setDeleteCount(2)
     * leaves totalDeleted at 2.
     */
    public void setDeleteCount(int d)
    {
        totalDeleted = d;
    } 
   


    public int getTotalInserted()
    {
        return totalInserted;
    }
 
    public int getTotalUpdated()
    {
        return totalUpdated;
    }
  
    public int getTotalDeleted()
    {
        return totalDeleted;
    } 

    public void setRequestId(String requestId)
    {
        this.requestId = requestId;
    }

    public String getRequestId()
    {
        return requestId;
    }
    
}
