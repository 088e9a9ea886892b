/*
 * Holds the parsed parts of a lock request: version, service, handle, lock action, expiry, the
 * namespace and root attribute lists, and an ordered list of Lock entries. Each setter stores its
 * value as given and each getter returns it unchanged, with two exceptions: expiry is parsed from
 * text, and locks stays null until the first addLock.
 */
package oracle.spatial.wfs;

import java.util.ArrayList;
import java.util.Hashtable;

public class LockFeatureRequest
{
  ArrayList locks = null;
  String version, service;
  int expiry = 0;

  String handle;
  String lockAction;

  ArrayList rootAttrs;
  ArrayList nsList;
  Hashtable scopedNSList;

  public LockFeatureRequest()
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

  public void setVersion(String version)
  {
    this.version = version;
  }

  public String getVersion() 
  {
    return version;
  }

  public void setService(String service)
  {
    this.service = service;
  }

  public String getService()
  {
    return service;
  }

  /**
   * Parses the text as a decimal int, so "300" stores 300. Null or non-numeric text throws
   * NumberFormatException and leaves the previous expiry in place.
   */
  public void setExpiry(String expiry)
  {
    this.expiry = new Integer(expiry).intValue();
  }

  public int getExpiry()
  {
    return expiry;
  }

  public void setLockAction(String lockAction)
  {
    this.lockAction = lockAction;
  }

  public String getLockAction()
  {
    return lockAction;
  }

  public void addLock(Lock l)
  {
    if (locks == null)
      locks = new ArrayList<Lock>();

    locks.add(l);
  }

  public ArrayList getLocks()
  {
    return locks;
  }

  /**
   * Returns null when no lock was added or when the index is past the end. With two locks, index 2
   * gives 2 < 3 and returns null. A negative index passes both checks and makes the list throw.
   */
  public Lock getLock(int index)
  {
    if (locks == null)
      return null;

    if (locks.size() < index + 1)
      return null;

    return (Lock) locks.get(index);
  }

  public void setNSList(ArrayList nsList)
  {
      this.nsList = nsList;
  }

  public ArrayList getNSList()
  {
    return nsList;
  }

  public void setRootAttrs(ArrayList rootAttrs)
  {
    this.rootAttrs = rootAttrs;
  }

  public ArrayList getRootAttrs()
  {
    return rootAttrs;
  }

  public void print()
  {
    System.out.println(" version : " + version);
    System.out.println(" service : " + service);
    System.out.println(" lockAction : " + lockAction);
    System.out.println(" expiry : " + expiry);
  }

  public void setHandle(String handle)
  {
    this.handle = handle;
  }

  public String getHandle()
  {
    return handle;
  }
}
