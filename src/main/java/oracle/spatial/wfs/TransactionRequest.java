/*
 * Collects a transaction request: namespace lists, root attributes, version, service, handle, lock
 * id, release action, and an ordered list of insert, update and delete operations. The three add
 * methods share one list, so operations keep the order in which they were added, whatever their
 * kind. opCount is set on its own and is not updated by those methods.
 */
package oracle.spatial.wfs;

import java.util.ArrayList;
import java.util.Hashtable;

public class TransactionRequest
{
  ArrayList nsList = null;
  Hashtable scopedNSList;

  ArrayList rootAttrs = null;

  String releaseAction = null;
  String lockId = null;
  String version = null, service = null, handle = null;
  /**
   * Holds InsertRequest, UpdateRequest and DeleteRequest objects together, so each entry must be
   * checked for its type when read.
   */
  ArrayList operations = null;
  int opCount = 0;

  public TransactionRequest()
  {
  }

  public void setScopedNSList(Hashtable scopedNSList)
  {
    this.scopedNSList = scopedNSList;
  }

  public Hashtable getScopedNSList() 
  {
    return this.scopedNSList;
  }

  public void setLockId(String lockId)
  {
    this.lockId = lockId;
  }

  public String getLockId()
  {
    return lockId;
  }

  public void setVersion(String version)
  {
    this.version = version;
  }

  public String getVersion() 
  {
    return version;
  }

  public void setHandle(String handle)
  {
    this.handle = handle;
  }

  public String getHandle()
  {
    return handle;
  }

  public void setService(String service)
  {
    this.service = service;
  }
  
  public String getService() 
  {
    return service;
  }

  public void setReleaseAction(String releaseAction)
  {
    this.releaseAction = releaseAction;
  }

  public String getReleaseAction()
  {
    return releaseAction;
  }

  public void setNSList(ArrayList nsList)
  {
    this.nsList = nsList;
  }
  
  public ArrayList getNSList()
  {
    return nsList;
  }

  public void setOpCount(int opCount)
  {
    this.opCount = opCount;
  }

  public int getOpCount()
  {
    return opCount;
  }

  public void addInsertOperation(InsertRequest insert)
  {
    if (operations == null)
      operations = new ArrayList();

    operations.add(insert);
  }

  public void addUpdateOperation(UpdateRequest update)
  {
    if (operations == null)
      operations = new ArrayList();

    operations.add(update);
  }

  public void addDeleteOperation(DeleteRequest delete)
  {
    if (operations == null)
      operations = new ArrayList();

    operations.add(delete);
  }

  /**
   * Replaces the whole list. Later add calls append to the list passed in here; passing null makes
   * the next add start a new list.
   */
  public void setOperations(ArrayList operations)
  {
    this.operations = operations;
  }

  public ArrayList getOperations()
  {
    return operations;
  }

  /**
   * Returns null when no operation was added. An index outside the list throws
   * IndexOutOfBoundsException.
   */
  public Object getOperation(int index)
  {
    if (operations == null)
      return null;

    return operations.get(index);
  }

  public void setRootAttrs(ArrayList rootAttrs)
  {
    this.rootAttrs = rootAttrs;
  }

  public ArrayList getRootAttrs()
  {
    return rootAttrs;
  }
}
