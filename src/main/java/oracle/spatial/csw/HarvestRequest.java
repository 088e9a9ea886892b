/*
 * Holds the parsed settings of a Harvest request: service and version, the source to harvest with
 * its resource type and format, a harvest interval, response handlers, and the namespace and
 * root-attribute lists. The fields are plain mutable state set and read through accessors with no
 * checks, and lists and tables are stored by reference. Response handlers are the only collection
 * built here: addResponseHandler creates the list on first use and appends in call order, so
 * getResponseHandlers returns null until the first add.
 */
package oracle.spatial.csw;

import java.util.ArrayList;
import java.util.Hashtable;

public class HarvestRequest
{
    String      service;
    String      version;
    String      source;
    String      resourceType;
    String      resourceFormat;
    /**
     * Is 0 when never set, as Java initializes int fields; the setter stores any int, negatives
     * included.
     */
    int         harvestInterval;
	ArrayList   responseHandlers;
	ArrayList   rootAttrs;

    ArrayList   nsList;
    Hashtable   scopedNSList;

    public void setScopedNSList(Hashtable ht)
    {
        scopedNSList = ht;
    }

    public Hashtable getScopedNSList()
    {
        return scopedNSList;
    }

    public void setService(String service)
    {
        this.service = service;
    }
    
    public String getService()
    {
        return service;
    }

    public void setVersion(String version)
    {
        this.version = version;
    }
   
    public String getVersion()
    {
        return version;
    }

    public void setSource(String source)
    {
        this.source = source;
    }
  
    public String getSource()
    {
        return source;
    }

    public void setResourceType(String resourceType)
    {
        this.resourceType = resourceType;
    }
   
    public String getResourceType()
    {
        return resourceType;
    }

    public void setResourceFormat(String resourceFormat)
    {
        this.resourceFormat = resourceFormat;
    }
   
    public String getResourceFormat()
    {
        return resourceFormat;
    }

    public void setHarvestInterval(int harvestInterval)
    {
        this.harvestInterval = harvestInterval;
    }
   
    public int getHarvestInterval()
    {
        return harvestInterval;
    }

    /**
     * Keeps duplicates: adding the same handler text twice leaves two entries, size 2.
     */
    public void addResponseHandler(String responseHandler)
    {
        if (responseHandlers == null) {
            responseHandlers = new ArrayList();
        }
        responseHandlers.add(responseHandler);
    }
  
    public ArrayList getResponseHandlers()
    {
        return responseHandlers;
    }

    public void setNSList(ArrayList list)
    {
        nsList = list;
    }

    public ArrayList getNSList()
    {
        return nsList;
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
