/*
 * Carries one parsed WFS request as an int type code plus an untyped request object, along with
 * the cache manager and the GET and POST base URIs. The accessors switch on the type code and cast
 * the object to the matching request class. The code given to setType must therefore match the
 * object given to setRequest, or the cast throws ClassCastException. A null request, an unknown
 * code, or a type without the asked-for data gives null.
 */
package oracle.spatial.wfs;

import java.util.ArrayList;
import java.util.Hashtable;

import oracle.spatial.ws.cache.CacheManager;

public class WFSRequest
{
  /**
   * Type codes 1 to 6; GET_FEATURE and GET_FEATUREWITHLOCK share the GetFeatureRequest cast in
   * every accessor.
   */
  public final static int GET_FEATURE = 1;
  public final static int GET_FEATUREWITHLOCK = 2;
  public final static int GET_CAPABILITIES = 3;
  public final static int DESCRIBE_FEATURE = 4;
  public final static int LOCK_FEATURE = 5;
  public final static int TRANSACTION = 6;

  /**
   * Starts at 0, which matches no code, so until setType is called every accessor returns null and
   * print does nothing.
   */
  int type;
  Object request;
  CacheManager cacheManager = null;

  // GET and POST protocol base URIs
  String getbaseURI = null;
  String postbaseURI = null;

  public WFSRequest()
  {
  }

  public void setType(int type)
  {
    this.type = type;
  }

  public int getType()
  {
    return type;
  }

  public void setRequest(Object request)
  {
    this.request = request;
  }

  public Object getRequest()
  {
    return request;
  }

  /**
   * Prints only GET_FEATURE requests; any other type, GET_FEATUREWITHLOCK included, prints
   * nothing.
   */
  void print()
  {
    if(type == GET_FEATURE)
    {
      ((GetFeatureRequest)request).print();
    }
  }

  public void setCacheManager(CacheManager cacheManager)
  {
    this.cacheManager = cacheManager;
  }

  public CacheManager getCacheManager()
  {
    return cacheManager;
  }

  public Hashtable getScopedNSList()
  {
    if(request == null)
    {
      return null;
    }
    if(type == GET_FEATURE || type == GET_FEATUREWITHLOCK)
    {
      return ((GetFeatureRequest)request).getScopedNSList();
    }
    else if(type == GET_CAPABILITIES)
    {
      return ((GetCapabilitiesRequest)request).getScopedNSList();
    }
    else if(type == DESCRIBE_FEATURE)
    {
      return ((DescribeFeatureRequest)request).getScopedNSList();
    }
    else if(type == LOCK_FEATURE)
    {
      return ((LockFeatureRequest)request).getScopedNSList();
    }
    else if(type == TRANSACTION)
    {
      return ((TransactionRequest)request).getScopedNSList();
    }
    else
    {
      return null;
    }
  }
  /**
   * As in getNSList below, GetCapabilities and DescribeFeatureType requests return null without
   * reading the object.
   */
  public ArrayList getRootAttrs()
  {
    if(request == null)
    {
      return null;
    }
    if(type == GET_FEATURE || type == GET_FEATUREWITHLOCK)
    {
      return ((GetFeatureRequest)request).getRootAttrs();
    }
    else if(type == GET_CAPABILITIES)
    {
      return null;
    }
    else if(type == DESCRIBE_FEATURE)
    {
      return null;
    }
    else if(type == LOCK_FEATURE)
    {
      return ((LockFeatureRequest)request).getRootAttrs();
    }
    else if(type == TRANSACTION)
    {
      return ((TransactionRequest)request).getRootAttrs();
    }
    else
    {
      return null;
    }
  }
  public ArrayList getNSList()
  {
    if(request == null)
    {
      return null;
    }
    if(type == GET_FEATURE || type == GET_FEATUREWITHLOCK)
    {
      return ((GetFeatureRequest)request).getNSList();
    }
    else if(type == GET_CAPABILITIES)
    {
      return null;
    }
    else if(type == DESCRIBE_FEATURE)
    {
      return null;
    }
    else if(type == LOCK_FEATURE)
    {
      return ((LockFeatureRequest)request).getNSList();
    }
    else if(type == TRANSACTION)
    {
      return ((TransactionRequest)request).getNSList();
    }
    else
    {
      return null;
    }
  }
  /**
   * The base URIs are only stored and returned; nothing else in this class reads them.
   */
  public void setGetBaseURI(String getbaseURI)
  {
    this.getbaseURI = getbaseURI;
  }
  public String getGetBaseURI()
  {
    return getbaseURI;
  }
  public void setPostBaseURI(String postbaseURI)
  {
    this.postbaseURI = postbaseURI;
  }
  public String getPostBaseURI()
  {
    return postbaseURI;
  }
}
