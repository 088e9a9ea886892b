/*
 * Holds the parsed parts of a GetRecordById request as plain mutable fields, filled by setters and
 * read back by getters with no checks; lists and tables passed in are kept by reference, so later
 * changes by the caller show through. Type names are the only derived data: addTypeName joins a
 * namespace and a local name with CacheConstants.NS_SEP and builds the list on first use, so
 * getTypeNames returns null until the first add.
 */
package oracle.spatial.csw;

import java.util.ArrayList;
import java.util.Hashtable;

import oracle.spatial.ws.cache.CacheConstants;

public class GetRecordByIdRequest
{
    String        version = null;
    String        service = null;
    String        elementSetName = null;
    String        id = null;
    ArrayList     typeNames = null;  
    ArrayList     rootAttrs = null;
    String        xslTemplateStr = null;

    ArrayList     nsList = null;
    Hashtable     scopedNSList = null;

    public void setScopedNSList(Hashtable ht)
    {
        scopedNSList = ht;
    }

    public Hashtable getScopedNSList()
    {
        return scopedNSList;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public String getId()
    {
        return id;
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

    public void setElementSetName(String elementSetName)
    {
        this.elementSetName = elementSetName;
    }

    public String getElementSetName()
    {
        return elementSetName;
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
   
    /**
     * Builds each entry as namespace + NS_SEP + type and keeps call order and duplicates; by Java
     * string rules a null namespace is joined as the text "null".
     */
    public void addTypeName(String namespace, String type)
    {
        if (typeNames == null) {
            typeNames = new ArrayList();
        }
        typeNames.add(namespace + CacheConstants.NS_SEP + type);
    }
   
    /**
     * Returns null when no type name was ever added; once the list exists, an index outside
     * 0..size-1 throws IndexOutOfBoundsException from ArrayList.get.
     */
    public String getTypeName(int index)
    {
        if (typeNames == null) return null;
        return (String) typeNames.get(index);
    }
   
    public ArrayList getTypeNames()
    {
        return typeNames;
    }

    public void setXSLTemplate(String templateStr)
    {
        xslTemplateStr = templateStr;
    }

    public String getXSLTemplate()
    {
        return xslTemplateStr;
    }
}
