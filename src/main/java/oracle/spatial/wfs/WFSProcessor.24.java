package oracle.spatial.wfs;
import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;
import oracle.spatial.geometry.JGeometry;
import oracle.spatial.ws.cache.CacheConstants;
import oracle.spatial.ws.cache.CacheItem;
import oracle.spatial.ws.cache.CacheManager;
import oracle.sql.ARRAY;
import oracle.sql.ArrayDescriptor;
import oracle.sql.Datum;
import oracle.sql.STRUCT;
import oracle.xdb.XMLType;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;
import oracle.xml.parser.v2.XMLParseException;
import oracle.xml.parser.v2.XSLException;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Static helpers that turn cached array values into XML elements, and that rewrite filter and
 * update property paths so they start with the feature type's step.
 */
public class WFSProcessor
{
        /**
         * process the complex tags that are created from arrays
         * @param query (in) the db query
         * @param arrURL (in) array namesapce URL
         * @param arrName (in) array name
         * @param arrItem (in) cache item that contains the array object
         * @param arrTag (in) the array tag
         * @param response (in/out) to keep the hand of the query response DOM tree
         * @param conn (in) db connection
         * @param nsList (in) hashtable (prefix,url) to keep the NS declarations
         * @param request (in) the WFSRequest object
         * @param typeGeomTagMT (in) the geom tag we're getting bbox for
         * @param idGeomTagMT (in) passed on to nested array and object results
         * @param MBR (in/out) mbr so far
         * @param gmlPrefix (in) prefix used for srs info
         * @return the XML element holding the array items
         */
    static XMLElement generateArrayResult(Query query, String arrURL,
            String arrName, CacheItem arrItem, String arrTag,
            GetFeatureResponse response, Connection conn, ArrayList nsList,
            WFSRequest request, String typeGeomTagMT, String idGeomTagMT,
            double[] MBR, String gmlPrefix, String gmlNS, double[] crsMBR, int[] crsSRID)
            throws SQLException, IOException, XMLParseException, SAXException, WFSException
    {
        XMLDocument doc = response.getXMLDocument();
        Node[] node = null; // temp variable
        Node[] node1 = null; // temp variable
        Node[] node2 = null; // temp variable
        Node[] node3 = null; // temp variable
        String typePfx = getTypeNameNSAlias(arrURL, nsList, request, query.getQueryNode());
        double[] MBRMT = null; // mbr for multiple type query case
        ARRAY array = (ARRAY) arrItem.getContent();
        STRUCT spatialObj; 
        final Datum[] objArr = array.getOracleArray();
        final ArrayDescriptor desc = array.getDescriptor();
        final String arrBaseName = desc.getBaseName();
        final int arrBaseType = desc.getBaseType();
        XMLElement arrayELement = null;
        // first bbox update
        boolean bfirst = true;
        JGeometry jgeom = null;
        // The array element is created before the cache check, so an array with no registered
        // complex tags comes back as an empty element.
        arrayELement = createElement(doc, arrURL, typePfx, arrTag); 
        // The three getters below call size() on the list stored under this same key, so they rely
        // on this non-null check.
        if (request.getCacheManager().getFeatureTypeComplexTags(arrURL +
            CacheConstants.NS_SEP + arrName) != null)
        {
            for (int i=0; i<objArr.length; i++)
            {                    
                // These three lookups depend only on arrURL and arrName, so every iteration gets
                // the same tag type, namespace URL and tag name.
                String objArrTagType = getArrComplexTagType(arrURL, arrName,
                    request);
                String objArrTagTypeNSURL = getArrComplexTagTypeNsUrl(arrURL,
                    arrName, request);
                String objArrTagName = getArrComplexTagName(arrURL, arrName,
                    request);
                String geomTag = objArrTagName;
                CacheItem item = new CacheItem();
                // Object types are matched on the ".XMLTYPE" or ".SDO_GEOMETRY" suffix of the
                // schema-qualified base name, which accepts any owning schema; all other bases
                // keep their SQL type code.
                if (arrBaseName.indexOf(".XMLTYPE") > -1)
                    item.setType(CacheConstants.XML_TYPE);
                else if (arrBaseName.indexOf(".SDO_GEOMETRY") > -1)
                    item.setType(CacheConstants.SPATIAL_TYPE);
                else item.setType(arrBaseType);
                item.setContent(objArr[i]);
                if (item.isXmlType()) // item is an XMLType
                {
                    // The XMLType value has its own document, so its root is deep-imported into
                    // the response document before it is appended; DOM does not allow appending a
                    // node owned by another document.
                    XMLElement xe = (XMLElement)
                        ((XMLDocument)
                        ((XMLType)item.getContent()).
                        getDocument()).getDocumentElement();
                    XMLElement xmlElm = createElement(doc, arrURL, typePfx, objArrTagName);
                    xmlElm.appendChild(doc.importNode(xe, true));
                    arrayELement.appendChild(xmlElm);
                }
                else if (item.isSimple()) // text node
                {
                    String text = (String)item.strVal();
                    XMLElement osElm = createElement(doc, arrURL, typePfx, objArrTagName);
                    osElm.appendChild(doc.createTextNode(text));                   
                    arrayELement.appendChild(osElm);
                    addArrayComplexTagProperties(arrURL + CacheConstants.NS_SEP + arrName + CacheConstants.FIELD_SEP + objArrTagName,
                        arrBaseType, i, objArr, osElm, request);
                }
                else if (item.isSpatial())
                {
                    XMLElement osElm = createElement(doc, arrURL, typePfx, objArrTagName);
                    addArrayComplexTagProperties(arrURL + CacheConstants.NS_SEP + arrName + CacheConstants.FIELD_SEP + objArrTagName,
                        arrBaseType, i, objArr, osElm, request);
                    osElm.appendChild(doc.importNode(generateGML(request, item, geomTag, response, conn,
                        gmlPrefix, gmlNS), true));
                    arrayELement.appendChild(osElm);
                    // update the  mbr
                    if (typeGeomTagMT != null &&
                        geomTag.toUpperCase().equals(typeGeomTagMT.
                        toUpperCase()) && item.getContent() != null) {
                        jgeom = JGeometry.load( (STRUCT) item.getContent());                       
                        int dim = jgeom.getDimensions();
                        // The first geometry seen fixes the response dimension (-1 means not yet
                        // set); any later geometry with a different dimension raises WFS-1047.
                        if (response.getDimensions() == -1)
                            response.setDimensions(dim);
                        else if (response.getDimensions() != dim)
                            throwWFSException("", "WFS-1047", null);
                        MBRMT = (double[]) jgeom.getMBR();
                        // crsSRID is a one-element out parameter, so each matching geometry
                        // overwrites it and the last one wins.
                        crsSRID[0] = jgeom.getSRID();
                                                                
                        // Two-dimensional geometries use the 2D routine; three or more use the 3D
                        // routine.
                        if (response.getDimensions() < 3) {
                            computeMinBoundingBox(MBRMT, crsMBR, bfirst, crsSRID[0], response.getDimensions());
                        }
                        else {
                            computeMinBoundingBox3D(MBRMT, crsMBR, bfirst, crsSRID[0]);                                              
                        }
                        
                        // bfirst is true only for the first matching geometry in this call; it is
                        // local, so each nested or repeated call starts again with true.
                        bfirst = false;                                        
                        response.updateBBox(true);                                            
                    }
                }
                else if (item.isArray())
                {
                    // Nested arrays recurse with the element type's namespace and name, and pass
                    // the same MBR, crsMBR and crsSRID arrays so every level feeds one bounding
                    // box.
                    arrayELement.appendChild(generateArrayResult(query, objArrTagTypeNSURL,
                        objArrTagType, item, objArrTagName, response, conn, nsList,
                        request, typeGeomTagMT, idGeomTagMT, MBR, gmlPrefix, gmlNS,
                        crsMBR, crsSRID));
                }
                else // object type
                {
                    arrayELement.appendChild(generateObjectResult(query, objArrTagTypeNSURL,
                        objArrTagType, item, objArrTagName, response, conn, nsList,
                        request, typeGeomTagMT, idGeomTagMT, MBR, gmlPrefix, gmlNS,
                        crsMBR, crsSRID));
                }
            }
        }
        return arrayELement;
    }

    /**
     * Returns the type attribute of the first descriptor only, or null when the list is empty; the
     * list itself must not be null.
     */
    static String getArrComplexTagType(String arrURL, String arrName,
            WFSRequest request) {
        Hashtable ht;
        
        String arrComplexTagType = null;
        ArrayList arrdesc =  request.getCacheManager().getFeatureTypeComplexTags(arrURL
                + CacheConstants.NS_SEP + arrName);
        for (int idx = 0; idx < arrdesc.size(); idx++) {
            ht = (Hashtable) arrdesc.get(idx);
            arrComplexTagType = (String) ht.get(CacheConstants.
                XML_TYPEATTRTYPE);
            break;
        }                                                         
        return arrComplexTagType;
    }

    /**
     * Same first-entry rule as getArrComplexTagType, reading the type's namespace URL.
     */
    static String getArrComplexTagTypeNsUrl(String arrURL, String arrName,
            WFSRequest request) {
        Hashtable ht;
        
        String typeNsUrl = null;
        ArrayList arrdesc =  request.getCacheManager().getFeatureTypeComplexTags(arrURL
                + CacheConstants.NS_SEP + arrName);
        for (int idx = 0; idx < arrdesc.size(); idx++) {
            ht = (Hashtable) arrdesc.get(idx);
            typeNsUrl = (String) ht.get(CacheConstants.
                XML_TYPEATTRTYPENSURL);
            break;
        }                                                        
        return typeNsUrl;
    }

    /**
     * Same first-entry rule, reading the tag name used for each array item.
     */
    static String getArrComplexTagName(String arrURL, String arrName,
            WFSRequest request) {
        Hashtable ht;
        
        String name = null;
        ArrayList arrdesc = request.getCacheManager().getFeatureTypeComplexTags(arrURL
                + CacheConstants.NS_SEP + arrName);
        for (int idx = 0; idx < arrdesc.size(); idx++) {
            ht = (Hashtable) arrdesc.get(idx);
            name = (String) ht.get(CacheConstants.XML_TYPEATTRNAME);
            break;
        }                                                   
        return name;
    }

    /**
     * add complex-tag-properties 
     * @param typeName (in) the complex tag key
     * @param arrBaseType (in) array base sqltype
     * @param i (in) the current array index
     * @param objArr (in) the array 
     * @param objNode (out) the current XML node
     * @param request (in) the xtwfs request
     */
    static void addArrayComplexTagProperties(String typeName, 
        int arrBaseType, int i, Datum[] objArr, 
        XMLElement objNode, WFSRequest request) throws SQLException
    {
        // Null when no property attributes are configured for this key; the element is then left
        // unchanged.
        ArrayList alist = findComplexTypePropertyAttrs(typeName, request);
        if(alist != null)
        {
            for (int k=0; k<alist.size(); k++)
            {
                String[] attTable = (String[])alist.get(k);
                String attName = attTable[0];
                String attValue = attTable[1];
                CacheItem item = new CacheItem();
                item.setType(arrBaseType);
                item.setContent(objArr[i-1]);
                objNode.setAttribute(attName, item.strVal());
            }
        }
    }

    static void transformFilterPropertiesMT(WFSRequest request,
                           Node antchild, ArrayList nsList, ArrayList nameList,
                           ArrayList packageList)  throws XSLException
     {
     }

    static void transformFilterPropertiesMT(WFSRequest request,
                           Node antchild, ArrayList nsList, ArrayList packageList)  throws XSLException
     {
     }

    /**
     * prefix the PropertyName values of a filter with the feature type and
     * record index usage on the request operation
     * @param opName (in) the operation tag (query, lock, update or delete)
     * @param opObject (in/out) the operation object
     * @param request (in) the xtwfs request object
     * @param filterNode (out) the filter xml node
     * @param nameList (in) the alias list (alias, namespace url)
     * @param typeName (in) the feature type name
     * @throws XSLException 
     */
    static void transformFilterProperties(String opName, Object opObject,
            WFSRequest request, Node filterNode, ArrayList nameList,
            String typeName) throws XSLException
    {
        // typeName carries both a namespace URL segment and a local name; the two are split here.
        String urlval = CacheManager.getNsUrlSegment(typeName);
        String typeLocalName = request.getCacheManager().getNameSegment(typeName);
        ArrayList nsList = request.getNSList();
        String prefix = null;
        ArrayList indexList = new ArrayList();
        print("type : " + typeName);
        // loadXtIdxInfo always appends exactly two lists, index paths then index types, which are
        // read back below by position.
        boolean isindexcreated = loadXtIdxInfo(request.getCacheManager(), typeName, indexList);
        // opObject's class must match opName, or the cast fails; at most one of these four
        // branches runs.
        if (opName.equals(WFSConstants.QUERY_TAG))
            ((Query) opObject).setIndexInfo(indexList);
        if (opName.equals(WFSConstants.LOCK_TAG))
            ((Lock) opObject).setIndexInfo(indexList);
        if (opName.equals(WFSConstants.UPDATE_TAG))
            ((UpdateRequest) opObject).setIndexInfo(indexList);
        if (opName.equals(WFSConstants.DELETE_TAG))
            ((DeleteRequest) opObject).setIndexInfo(indexList);
        ArrayList indexpathList = (ArrayList) indexList.get(0);
        ArrayList indextypeList = (ArrayList) indexList.get(1);
        // Entries are {alias, url}; for {"xmlns:app", url} the prefix becomes "app:". When several
        // entries match, the last one wins.
        for (int i = 0; i < nameList.size(); i++)
        {
            String[] tmpalias = (String[]) nameList.get(i);
            if (tmpalias[1].equals(urlval) && tmpalias[0].indexOf(":") > 0)
                prefix = tmpalias[0].substring(tmpalias[0].indexOf(":") + 1) + ":";
        }
        XMLElement rootElem = (XMLElement) filterNode.getOwnerDocument().getDocumentElement();
        // resolver element that maps the ogc prefix for the XPath below
        XMLElement nsResolver = (XMLElement) new XMLDocument().createElement("wfsNSResolve");
        nsResolver.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:ogc", CacheConstants.OGC_URL);
        // Text nodes are selected so setNodeValue can rewrite each path in place.
        NodeList propNodes = ((XMLElement) filterNode).selectNodes(".//ogc:PropertyName/text()", nsResolver);
        if (propNodes != null)
        {
            for (int i = 0; i < propNodes.getLength(); i++)
            {
                Node propNode = propNodes.item(i);
                // Trimmed first so the leading path step compares cleanly in hasTypePrefix.
                if (propNode.getNodeValue() != null)
                    propNode.setNodeValue(propNode.getNodeValue().trim());
                // Fallback used only while no prefix is known; once resolved it stays set for all
                // later property nodes. A resolved "xmlns:app" or "app" both become "app:".
                if (prefix == null && urlval != null && !urlval.equals(WFSConstants.NULL))
                {
                    prefix = resolveNSContentValue(request.getScopedNSList(), propNode, urlval);
                    if (prefix != null)
                    {
                        if (prefix.indexOf("xmlns:") > -1)
                            prefix = prefix.substring("xmlns:".length()) + ":";
                        else
                            prefix = prefix + ":";
                    }
                }
                if (prefix != null)
                {
                    // With prefix "app:" and type "Road", the value "name" becomes
                    // "app:Road/name"; a value already starting with the type step is left as is.
                    if (!hasTypePrefix(propNode.getNodeValue(), prefix + typeLocalName, urlval, typeLocalName,
                            request.getScopedNSList(), propNode.getParentNode()))
                        propNode.setNodeValue(prefix + typeLocalName + "/" + propNode.getNodeValue());
                    if (request.getCacheManager().isDocBasedFeatureType(typeName) && isSpatialProperty(propNode)
                            && isSpatialCollectionProperty(propNode, request.getCacheManager(), nameList,
                            request.getScopedNSList(), typeName))
                        processSpatialCollectionProperty(propNode, request, opName, opObject, nameList, typeName);
                    // The index view join is switched on only for document-based types with an
                    // index, and only when the expanded path is one of the indexed paths; once
                    // set, later nodes never clear it.
                    if (request.getCacheManager().isDocBasedFeatureType(typeName) && isindexcreated)
                    {
                        String expandedPath = expandNSPath(propNode.getNodeValue(), "", nsList, request.getCacheManager(),
                                request.getScopedNSList(), propNode.getParentNode());
                        print("expandedPath *********************************************** : " + expandedPath);
                        printArray(indexpathList);
                        if (isIn(indexpathList, expandedPath))
                        {
                            if (opName.equals(WFSConstants.QUERY_TAG))
                                ((Query) opObject).setIndexViewJoin(true);
                            if (opName.equals(WFSConstants.LOCK_TAG))
                                ((Lock) opObject).setIndexViewJoin(true);
                            if (opName.equals(WFSConstants.UPDATE_TAG))
                                ((UpdateRequest) opObject).setIndexViewJoin(true);
                            if (opName.equals(WFSConstants.DELETE_TAG))
                                ((DeleteRequest) opObject).setIndexViewJoin(true);
                        }
                    }
                }
                else if (urlval == null || urlval.equals(WFSConstants.NULL))
                {
                    // With no namespace, "name" becomes "/Road/name". The tokenizer skips the
                    // leading "/", so a later pass sees "Road" as the first step and does not add
                    // it again.
                    if (!hasTypePrefix(propNode.getNodeValue(), typeLocalName))
                        propNode.setNodeValue("/" + typeLocalName + "/" + propNode.getNodeValue());
                    if (request.getCacheManager().isDocBasedFeatureType(typeName) && isSpatialProperty(propNode)
                            && isSpatialCollectionProperty(propNode, request.getCacheManager(), nameList,
                            request.getScopedNSList(), typeName))
                        processSpatialCollectionProperty(propNode, request, opName, opObject, nameList, typeName);
                    if (request.getCacheManager().isDocBasedFeatureType(typeName) && isindexcreated)
                    {
                        String expandedPath = expandNSPath(propNode.getNodeValue(), "", nsList, request.getCacheManager(),
                                request.getScopedNSList(), propNode.getParentNode());
                        print("expandedPath *********************************************** : " + expandedPath);
                        printArray(indexpathList);
                        if (isIn(indexpathList, expandedPath))
                        {
                            if (opName.equals(WFSConstants.QUERY_TAG))
                                ((Query) opObject).setIndexViewJoin(true);
                            if (opName.equals(WFSConstants.LOCK_TAG))
                                ((Lock) opObject).setIndexViewJoin(true);
                            if (opName.equals(WFSConstants.UPDATE_TAG))
                                ((UpdateRequest) opObject).setIndexViewJoin(true);
                            if (opName.equals(WFSConstants.DELETE_TAG))
                                ((DeleteRequest) opObject).setIndexViewJoin(true);
                        }
                    }
                }
            }
        }
    }

    /**
     * transform update set node (when multiple type update operation)
     * @param updateSetNode (in) the xml update set node in DOM tree 
     * @param urlval (in) the namespace url
     * @param packageTypeName (in) the type name
     * @param request (in) the xtwfs request object
     */
    static void transformUpdateSetNode(Node updateSetNode, String urlval,
            String packageTypeName, WFSRequest request)
    {
        String prefix = null;
        // The first non-whitespace child of the update set node is taken as the property-name text
        // node; only that node is rewritten.
        Node propNode = getFirstNonWSChildNode(updateSetNode);
        Hashtable nsTable = request.getRootAttrs();

        if(prefix == null)
            if (urlval != null)
                if (!urlval.equals(WFSConstants.NULL))
                    prefix = (String) resolveNSContentValue(request.getScopedNSList(), propNode, urlval);

        // Same normalisation as in transformFilterProperties: "xmlns:app" and "app" both become
        // "app:".
        if(prefix!= null)
        {
            if (prefix.indexOf("xmlns:") > -1) 
                prefix = prefix.substring("xmlns:".length()) + ":";
            else
                prefix = prefix + ":";
        }
        if(propNode.getNodeValue() != null)
             propNode.setNodeValue(propNode.getNodeValue().trim());
        print("nameNode.getNodeValue() : "+propNode.getNodeValue());
        if(prefix!=null)
        {
            // With prefix "app:" and type "Road", "name" becomes "app:Road/name".
            if(!hasTypePrefix(propNode.getNodeValue(), prefix + packageTypeName, urlval, packageTypeName, request.getScopedNSList(), propNode.getParentNode()))
                propNode.setNodeValue(prefix + packageTypeName + 
                                "/" + propNode.getNodeValue());
        }
        else if(urlval == null || urlval.equals(WFSConstants.NULL))
        {
            // With no namespace, "name" becomes "/Road/name".
            if(!hasTypePrefix(propNode.getNodeValue(), packageTypeName))
                propNode.setNodeValue("/" + packageTypeName + "/" + propNode.getNodeValue());

        }
    }

    /**
     * All reads happen under the metadata reader lock, which the finally block releases even when
     * a lookup throws. The two lists are appended in a fixed order: index paths, then index types.
     */
    static boolean loadXtIdxInfo(CacheManager mgr, String typeName,
                                 ArrayList indexList)
    {
        mgr.readerMDLock();
        int numindexes = 0;
        boolean result;
        try
        {
            result = mgr.getFeatureTypeIsIndexCreated(typeName);
            indexList.add(mgr.copyList(mgr.getFeatureTypeIndexInfo(typeName)));
            indexList.add(mgr.copyList(mgr.getFeatureTypeIndexTypeInfo(typeName)));
        }
        finally
        {
            mgr.readerMDUnLock();
        }
        return result;
    }

    /**
     * A resolved alias is expected to look like "xmlns:app" and is returned as "app:". Otherwise
     * the first nameList entry for urlval with a qualified alias is used, and null is returned
     * when nothing matches.
     */
    static String getAliasInfo(ArrayList nameList, String urlval, Hashtable nsList, Node root)
    {
        String tmpprfx = null;
        String alias = (String) resolveNSContentValue(nsList, root, urlval);
        if (alias != null)
            return alias.substring("xmlns:".length()) + ":";
            
        for(int i = 0; i < nameList.size(); i++)
        {
            String[] tmpalias = (String[])nameList.get(i);
            if(tmpalias[1].equals(urlval))
               //found urlval so tmpalias has this namespace
               if(tmpalias[0].indexOf(":")>0)
                  return tmpalias[0].substring(tmpalias[0].indexOf(":")+1)+":";
        }
        return tmpprfx;
    }

    /**
     * StringTokenizer drops empty tokens, so "/Road/name" and "Road/name" both yield "Road"; a
     * value made only of slashes yields null.
     */
    static String getFirstItem(String fullPath)
    {
        StringTokenizer parser = new StringTokenizer(fullPath , "/");
        if (parser.hasMoreTokens())
            return (String) parser.nextToken();    
        return null;
    }

    
    /**
     * Exact, case-sensitive match of the first path step against the unqualified type name.
     */
    static boolean hasTypePrefix(String nodeValue, String typeName)
    {
        //nodeVal should be in the form typeName/propName...
        String firstNVToken = getFirstItem(nodeValue);
        if(firstNVToken == null) return false;
        if (typeName == null)
            return false;
        if (firstNVToken.equals(typeName))
            return true;
        return false;               
    }

    /**
     * True when the first step's prefix resolves to urlval and its local part equals type, or when
     * the whole value starts with typeName. Example: "app:Road/name" with xmlns:app bound to
     * urlval matches type "Road".
     */
    static boolean hasTypePrefix(String nodeValue, String typeName, 
                                  String urlval, String type, Hashtable nsList,
                                  Node root)
    {
        //if this goes through then nodeval has prefix to the form typeAlias/..
        String typeAlias = getFirstItem(nodeValue);
        // an unprefixed first step cannot carry the type prefix
        if(typeAlias == null || typeAlias.indexOf(":") < 0) return false;
        String typeAlias0 = typeAlias.substring(0,typeAlias.indexOf(":"));
        String typeAlias1 = typeAlias.substring(typeAlias.indexOf(":")+1);
        String attrVal = null;
        print("firstElemPrefix: "+typeAlias0);
        print("firstElemType: "+typeAlias1);
        // The prefix is resolved through the scoped namespace list, starting at root.
        attrVal = (String) resolveNSValue(nsList, root, "xmlns:" + typeAlias0);
        print("firstElemNS : "+attrVal);
        print("firstElemType : "+typeAlias1);

        if((attrVal ==null) || (typeAlias1==null)) return false;
        if(attrVal.equals(urlval) && typeAlias1.equals(type))
            return true;
        if(nodeValue == null || typeName == null) return false;
        if(nodeValue.indexOf(typeName) == 0)
            return true;
        return false;               
    }

}
