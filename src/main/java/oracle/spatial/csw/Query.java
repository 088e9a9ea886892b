/*
 * Describes one query inside a request: a filter node with its constraint version, target type
 * names, requested element names both as strings and as nodes, an element set name and its types,
 * an XSL template, sort entries, order paths, values and nodes, index join settings, and spatial
 * collection info keyed by string. Every list starts null and exists only after its add or set
 * method runs; the indexed getters return null on a null list but throw IndexOutOfBoundsException
 * for a bad index. Type names are stored as namespace + NS_SEP + local name, and sort entries as
 * two-element arrays of path then order. Only the spatial collection table is created eagerly.
 */
package oracle.spatial.csw;

import java.util.ArrayList;
import java.util.Hashtable;

import oracle.spatial.ws.WSSpatialCollectionInfo;
import oracle.spatial.ws.cache.CacheConstants;

import org.w3c.dom.Node;

public class Query
{
    Node        filter = null;
    String      constraintVersion = null;
    ArrayList   typeNames = null;  
    ArrayList   elementNameNodes = null;  
    ArrayList   elementNames = null;  
    String      elementSetName = null;
    String      xslTemplateStr = null;
    ArrayList   elementSetNameTypes = null;
    ArrayList   sortInfo = null;

    /**
     * False until setIndexViewJoin is called with true.
     */
    boolean     indexViewJoin = false;
    ArrayList   indexInfo = null;

    ArrayList   orderPaths = null;
    ArrayList   orderVals = null;

    ArrayList   orderPathNodes = null;

    /**
     * Created with the instance, so the null branches in setSpatialCollInfo and getSpatialCollInfo
     * run only if code in this package has set the field to null.
     */
    Hashtable<String, WSSpatialCollectionInfo> spatialCollInfo 
                    = new Hashtable<String, WSSpatialCollectionInfo>();

    public void setFilter(Node filter)
    {
        this.filter = filter;
    }

    public Node getFilter()
    {
        return filter;
    }

    public void setConstraintVersion(String version)
    {
        constraintVersion = version;
    }

    public String getConstraintVersion()
    {
        return constraintVersion;
    }

    public void setElementSetName(String elementSetName)
    {
        this.elementSetName = elementSetName;
    }

    public String getElementSetName()
    {
        return elementSetName;
    }

    public void setElementSetNameTypes(ArrayList types)
    {
        elementSetNameTypes = types;
    }

    public ArrayList getElementSetNameTypes()
    {
        return elementSetNameTypes;
    }

    /**
     * Names keep call order and duplicates; elementNameNodes is filled by its own method, so
     * nothing keeps the two lists the same length.
     */
    public void addElementName(String name)
    {
        if (elementNames == null) {
            elementNames = new ArrayList();;
        }
        elementNames.add(name);
    }
   
    public String getElementName(int index)
    {
        if (elementNames == null) return null;
        return (String) elementNames.get(index);
    }
  
    public ArrayList getElementNames()
    {
        return elementNames;
    }

    public void addElementNameNode(Node node)
    {
        if (elementNameNodes == null) {
            elementNameNodes = new ArrayList();;
        }

        elementNameNodes.add(node);
    }
   
    public Node getElementNameNode(int index)
    {
        if (elementNameNodes == null) return null;
        return (Node) elementNameNodes.get(index);
    }
  
    public ArrayList getElementNameNodes()
    {
        return elementNameNodes;
    }

    /**
     * Same key format as the other type-name lists in this package: namespace, then NS_SEP, then
     * the local type name; a null namespace becomes the text "null".
     */
    public void addTypeName(String namespace, String type)
    {
        if (typeNames == null) {
            typeNames = new ArrayList();
        }
        typeNames.add(namespace + CacheConstants.NS_SEP + type);
    }
   
    public String getTypeName(int index)
    {
        if (typeNames == null) return null;
        return (String) typeNames.get(index);
    }
  
    public ArrayList getTypeNames()
    {
        return typeNames;
    }
   
    /**
     * Returns only the first type name, or null when none was added; a query given types A then B
     * yields the entry built from A.
     */
    public String getTypeName()
    {
        if (typeNames != null && typeNames.size() > 0) {
            return (String) typeNames.get(0);
        }
        return null;
    }

    /**
     * Each entry is a new String[2] with the path at index 0 and the order at index 1; neither
     * value is checked, so nulls are stored as is, and entries keep call order, which is the order
     * getSortInfo returns them.
     */
    public void addSortInfo(String path, String order)
    {
        if (sortInfo == null) {
            sortInfo = new ArrayList();
        }
        String[] strArray = new String[2];   
        strArray[0] = path;
        strArray[1] = order;
        sortInfo.add(strArray);
    }
   
    public String[] getSortInfo(int index)
    {
        if (sortInfo == null) return null;
        return (String[]) sortInfo.get(index);
    }
  
    public ArrayList getSortInfo()
    {
        return sortInfo;
    }

    /**
     * Reports only whether a filter is set, as one line on standard output; no other field is
     * printed.
     */
    public void print()
    {
        if (filter != null) {
            System.out.println(" Filter is NOT NULL : ");
        }
        else {
            System.out.println(" Filter is null properties: ");
        }
    }
    
    public void setXSLTemplate(String xslTemplateStr)
    {
        this.xslTemplateStr = xslTemplateStr;
    }
   
    public String getXSLTemplate()
    {
        return xslTemplateStr;
    }

    public void setIndexViewJoin(boolean joinView)
    {
        this.indexViewJoin = joinView;
    }
   
    public boolean getIndexViewJoin()
    {
        return indexViewJoin;
    }

    public void setIndexInfo(ArrayList indexInfo)
    {
        this.indexInfo = indexInfo;
    }
   
    public ArrayList getIndexInfo()
    {
        return indexInfo;
    }

    public void setOrderPaths(ArrayList orderPaths)
    {
        this.orderPaths = orderPaths;
    }
   
    public ArrayList getOrderPaths()
    {
        return orderPaths;
    }

    public void setOrderVals(ArrayList orderVals)
    {
        this.orderVals = orderVals;
    }
   
    public ArrayList getOrderVals()
    {
        return orderVals;
    }

    public void setOrderPathNodes(ArrayList orderPathNodes)
    {
        this.orderPathNodes = orderPathNodes;
    }
   
    public ArrayList getOrderPathNodes()
    {
        return orderPathNodes;
    }


    /**
     * Hashtable.put replaces any earlier entry for the same key and throws NullPointerException
     * for a null key or null value.
     */
    public void setSpatialCollInfo(String keyStr, WSSpatialCollectionInfo sci)
    {
        if (spatialCollInfo == null) {
            spatialCollInfo = new Hashtable<String, WSSpatialCollectionInfo>();
        }
        spatialCollInfo.put(keyStr, sci);
    }

    /**
     * Returns null both when the key is absent and when the table is null; a null key throws
     * NullPointerException from Hashtable.get.
     */
    public WSSpatialCollectionInfo getSpatialCollInfo(String keyStr)
    {
        if (spatialCollInfo == null) {
            return null;
        }
        return spatialCollInfo.get(keyStr);
    }

    public Hashtable<String, WSSpatialCollectionInfo> getSpatialCollInfo()
    {
        return spatialCollInfo;
    }
}
