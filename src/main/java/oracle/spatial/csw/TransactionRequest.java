/*
 * Holds the parsed parts of a Transaction request: request id, version, service, the
 * verbose-response text, namespace and root-attribute lists, and the operations to run. Insert,
 * update and delete requests all go into one untyped operations list in call order, so a reader of
 * getOperation must test each entry's class to tell them apart. opCount is separate state changed
 * only through setOpCount; adding operations does not touch it, so it matches the list size only
 * if the caller keeps it so.
 */
package oracle.spatial.csw;

import java.util.ArrayList;
import java.util.Hashtable;

public class TransactionRequest
{
    String      requestId = null;
    String      version = null;
    String      service = null;
    String      verboseResponse = null;
    ArrayList   nsList = null;
    ArrayList   rootAttrs = null;  
    ArrayList   operations = null;  
    int         opCount = 0;

    Hashtable   scopedNSList;

    public void setScopedNSList(Hashtable ht)
    {
        scopedNSList = ht;
    }

    public Hashtable getScopedNSList()
    {
        return scopedNSList;
    }

    public void setRequestId(String requestId)
    {
        this.requestId = requestId;
    }

    public String getRequestId()
    {
        return requestId;
    }

    public void setVersion(String version)
    {
        this.version = version;
    }
   
    public String getVersion()
    {
        return version;
    }

    public void setVerboseResponse(String verboseResponse)
    {
        this.verboseResponse = verboseResponse;
    }

    public String getVerboseResponse()
    {
        return verboseResponse;
    }
   
    public void setService(String service)
    {
        this.service = service;
    }
   
    public String getService()
    {
        return service;
    }

    public void setNSList(ArrayList nsList)
    {
        this.nsList = nsList;
    }

    public ArrayList getNSList()
    {
        return nsList;
    }

    /**
     * The three add methods share one list, created by whichever runs first; a later setOperations
     * replaces that list outright, dropping earlier adds, and a later add appends to the list it
     * supplied.
     */
    public void addInsertOperation(InsertRequest insReq)
    {
        if (operations == null) {
            operations = new ArrayList();
        }
        operations.add(insReq);
    }

    public void addUpdateOperation(UpdateRequest updReq)
    {
        if (operations == null) {
            operations = new ArrayList();
        }
        operations.add(updReq);
    }

    public void addDeleteOperation(DeleteRequest delReq)
    {
        if (operations == null) {
            operations = new ArrayList();
        }
        operations.add(delReq);
    }

    public void setOperations(ArrayList operations)
    {
        this.operations = operations;
    }

    public ArrayList getOperations()
    {
        return operations;
    }

    /**
     * Returns an InsertRequest, UpdateRequest or DeleteRequest when the list was built by the add
     * methods, but any Object if setOperations supplied it; null when no list exists,
     * IndexOutOfBoundsException for an index outside 0..size-1.
     */
    public Object getOperation(int index)
    {
        if (operations == null) return null;
        return operations.get(index);
    }

    public void setOpCount(int opCount)
    {
        this.opCount = opCount;
    }

    public int getOpCount()
    {
        return opCount;
    }


    public void setRootAttrs(ArrayList list)
    {
        rootAttrs = list;
    }

    public ArrayList getRootAttrs()
    {
        return rootAttrs;
    }

}
