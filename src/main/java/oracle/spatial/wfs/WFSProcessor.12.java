package oracle.spatial.wfs;
import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Hashtable;
import oracle.spatial.geometry.DataException;
import oracle.spatial.ws.cache.CacheConstants;
import oracle.spatial.ws.cache.CacheItem;
import oracle.spatial.ws.cache.DateException;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Processes WFS requests, turning request nodes into cached column values.
 */

public class WFSProcessor {

  /**
   * Builds the map for an array-valued property and fills it with one entry per element child.
   * isUpdate selects which set of cache keys describes the property.
   */
  static void processArrayNode
    (Connection conn, Hashtable tags, String tagName, Node attrNode, ArrayList featureTypeComplexTags, WFSRequest wfsRequest, boolean isUpdate, boolean isBasic)
    throws WFSException, IOException {

    String xmlTypeNSURL = null;
    String xmlTypeName  = null;
    String c_tagNameITEM = null;
    String xmlName = null;

    if(isUpdate) {
      if (featureTypeComplexTags != null) {
        // There is no break, so when several entries carry the same name the last one wins.
        // Updates match on the ATTRNAME, ATTRTYPE and COLUMNNAME keys, while inserts below match
        // on the XML_TYPEATTR keys and DB_ATTRNAME.
        for (int i = 0; i < featureTypeComplexTags.size(); i++) {
          xmlName = attrNode.getLocalName();
          Hashtable fcthash = (Hashtable) featureTypeComplexTags.get(i);
          if (((String)fcthash.get(CacheConstants.ATTRNAME)).equals(xmlName)) {
            xmlTypeName = (String)fcthash.get(CacheConstants.ATTRTYPE);
            xmlTypeNSURL = (String)fcthash.get(CacheConstants.ATTRTYPENSURL);

            if(tagName == null) {
              c_tagNameITEM = (String)fcthash.get(CacheConstants.COLUMNNAME);
            } else {
              c_tagNameITEM = tagName;
            }
          }
        }
      }
    } else {
      if (featureTypeComplexTags != null) {
        for (int i = 0; i < featureTypeComplexTags.size(); i++) {
          xmlName = attrNode.getLocalName();
          Hashtable fcthash = (Hashtable) featureTypeComplexTags.get(i);
          if (((String)fcthash.get(CacheConstants.XML_TYPEATTRNAME)).equals(xmlName)) {
            xmlTypeName = (String)fcthash.get(CacheConstants.XML_TYPEATTRTYPE);
            xmlTypeNSURL = (String)fcthash.get(CacheConstants.XML_TYPEATTRTYPENSURL);

            if(tagName == null) {
              c_tagNameITEM = (String)fcthash.get(CacheConstants.DB_ATTRNAME);
            } else {
              c_tagNameITEM = tagName;
            }
          }
        }
      }
    }

    NodeList srcAttrList = attrNode.getChildNodes();
    Hashtable ArrayTags = new Hashtable();
    // ArrayTags is registered before it is filled, so the caller's tags sees every element added
    // below. If no entry matched attrNode, c_tagNameITEM is still null and Hashtable.put throws
    // NullPointerException, so a matching entry must exist.
    tags.put(c_tagNameITEM, ArrayTags);
    // Numbering starts at 1 and advances only for children that pass isNotWSNode, so skipped nodes
    // leave no gaps. The third kept element gets 3.
    int keyCount=1;

    for (int i = 0; i < srcAttrList.getLength(); i++) {

      Node elemNode = srcAttrList.item(i);

      if (!isNotWSNode(elemNode)) {
        continue;
      }

      String c_tagName = elemNode.getLocalName();
      String c_tagNameNSURL = elemNode.getNamespaceURI();

      print("xmlTypeNS : "+xmlTypeNSURL+" xmlType : "+xmlTypeName);
      print("c_tagNameNSURL : "+c_tagNameNSURL+" c_tagName: "+c_tagName);
      // If nothing matched above, both parts are null and the lookup key is built from the text
      // "null".
      ArrayList featureTypeComplexTagElems = (ArrayList) wfsRequest.getCacheManager().getFeatureTypeComplexTags(xmlTypeNSURL + CacheConstants.NS_SEP + xmlTypeName);
      boolean isSimpleNodeCheck = isTagTypeSimple(c_tagName,featureTypeComplexTagElems,false,wfsRequest);

      //Is node of SIMPLE Type
      if(isSimpleNodeCheck) {
        processArraySimpleNode(conn, ArrayTags, null, elemNode,  featureTypeComplexTagElems, wfsRequest, keyCount, isBasic);
        keyCount++;
      } else {
        processArrayComplexNode(conn, ArrayTags, null, elemNode,  featureTypeComplexTagElems, wfsRequest, keyCount, isBasic);
        keyCount++;
      }
    }
  } // processArrayNode method ends


  /**
   * Stores one simple array element in tags. Every matching type entry writes, so a later match
   * replaces an earlier one under the same key.
   */
  static void processArraySimpleNode
    (Connection conn, Hashtable tags, String tagName, Node elemNode, ArrayList featureTypeComplexTagElems, WFSRequest wfsRequest, int keyCount, boolean isBasic)
    throws WFSException, IOException {

    try {
      CacheItem attr = new CacheItem();
      String c_col_name = null;
      String s_typeNameElems = null;
      String xmlName = elemNode.getLocalName();

      if (featureTypeComplexTagElems != null) {
        for (int j = 0; j < featureTypeComplexTagElems.size(); j++) {
          Hashtable fctehash = (Hashtable) featureTypeComplexTagElems.get(j);
          if (((String)fctehash.get(CacheConstants.XML_TYPEATTRNAME)).equals(xmlName)) {
            c_col_name = (String) fctehash.get(CacheConstants.DB_ATTRTYPE);

            // This is a case-insensitive substring test. Any type name containing ".XMLTYPE" is
            // stored as XML, and all others go through populateCacheItem.
            if(c_col_name.toUpperCase().indexOf(".XMLTYPE")>-1) {
              populateCacheItemXML(c_col_name, attr, elemNode, conn);
            } else {
              populateCacheItem(conn, wfsRequest, c_col_name, attr, elemNode, wfsRequest.getNSList(), wfsRequest.getScopedNSList(),isBasic);
            }
            String c_tagNameAttr;

            if(tagName == null) {
              // The key is the column type plus the element's position. For example, type TYP with
              // keyCount 3 gives "TYP_elem_3". Repeated elements of one type are kept apart only
              // by keyCount.
              c_tagNameAttr = c_col_name+"_"+"elem"+"_"+keyCount;
            } else {
              c_tagNameAttr = tagName;
            }
            tags.put(c_tagNameAttr, attr);
          }
        }
      }
    } catch (SQLException sqle) {
        // Only the date error passes its cause on. SQL and data errors are reported by code alone.
        throwWFSException(wfsRequest,"WFS-1011" , null);
    } catch (DataException de) {
      throwWFSException(wfsRequest,"WFS-1012" , null);
    } catch (DateException dateEx) {
      throwWFSException(wfsRequest,"WFS-1024" , dateEx);
    }
  } // processArraySimpleNode ends

  /**
   * Builds a nested map for one complex array element and fills it from the element's children,
   * dispatching each child by type.
   */
  static void processArrayComplexNode(Connection conn, Hashtable tags, String tagName, Node elemNode, ArrayList featureTypeComplexTagElems, WFSRequest wfsRequest,int keyCount, boolean isBasic)
    throws WFSException, IOException {

    String xmlTypeNS = null;
    String xmlType   = null;
    String c_tagNameITEM = null;
    String xmlName = null;

    if (featureTypeComplexTagElems != null) {
      for (int j = 0; j < featureTypeComplexTagElems.size(); j++) {
        xmlName = elemNode.getLocalName();
        Hashtable fctehash = (Hashtable) featureTypeComplexTagElems.get(j);
        if (((String)fctehash.get(CacheConstants.XML_TYPEATTRNAME)).equals(xmlName)) {
          xmlType = (String) fctehash.get(CacheConstants.XML_TYPEATTRTYPE);
          xmlTypeNS = (String) fctehash.get(CacheConstants.XML_TYPEATTRTYPENSURL);
          if(tagName == null) {
            // Same naming as in processArraySimpleNode, for example "TYP_elem_2" for the second
            // element. Without keyCount, repeated elements would overwrite each other.
            c_tagNameITEM = ((String) fctehash.get(CacheConstants.DB_ATTRTYPE))+"_"+"elem"+"_"+keyCount;
          } else {
            c_tagNameITEM = tagName;
          }
        }
      }
    }

    NodeList srcAttrList = elemNode.getChildNodes();
    Hashtable ComplexTags = new Hashtable();
    tags.put(c_tagNameITEM, ComplexTags);

    for (int i = 0; i < srcAttrList.getLength(); i++) {

      Node attrNode = srcAttrList.item(i);

      if (!isNotWSNode(attrNode)) {
        continue;
      }

      String c_tagName = attrNode.getLocalName();
      String c_tagNameNSURL = attrNode.getNamespaceURI();

      print("xmlTypeNS : "+xmlTypeNS+" xmlType : "+xmlType);
      print("c_tagNameNSURL : "+c_tagNameNSURL+" c_tagName: "+c_tagName);
      ArrayList childTagElems = (ArrayList) wfsRequest.getCacheManager().getFeatureTypeComplexTags(xmlTypeNS+CacheConstants.NS_SEP + xmlType);
      boolean isSimpleNodeCheck = isTagTypeSimple(c_tagName, childTagElems,false,wfsRequest);

      if(isSimpleNodeCheck) {
        processSimpleNode(conn, ComplexTags, null, attrNode, childTagElems, wfsRequest,false,isBasic);
        // After the child's value is stored, its own attributes are stored in the same ComplexTags
        // map.
        processFeatureTypeComplexTagElemAttrs(conn, ComplexTags, elemNode, attrNode, wfsRequest, isBasic);
      } else {
        // A child that is not simple is first checked as an array and only otherwise treated as a
        // nested complex type. Arrays recurse through processArrayNode with isUpdate false, so
        // insert-side keys are used.
        boolean isArrayNodeCheck = isTagTypeArray(c_tagName,childTagElems,false,wfsRequest);
        if(isArrayNodeCheck) {
          processArrayNode(conn, ComplexTags, null, attrNode, childTagElems, wfsRequest,false, isBasic);
        } else {
          processComplexNode(conn, ComplexTags, null, attrNode, childTagElems, wfsRequest,false, isBasic);
        }
      }
    }

    // The attributes of elemNode itself go into the caller's tags map, beside the ComplexTags
    // entry rather than inside it.
    processFeatureTypeComplexTagAttrs(conn, tags, elemNode, wfsRequest, isBasic);

  } // processArrayComplexNode ends


  /**
   * Stores each attribute of elemNode that the feature type maps to a column, keyed by column
   * name. Attributes are matched by getNodeName, so a prefixed name must equal ATTRNAME including
   * its prefix.
   */
  static void processFeatureTypeAttrs(Connection conn, Hashtable tags, Node elemNode, WFSRequest wfsRequest, boolean isBasic)
    throws WFSException {

    try {
      String c_col_name = null;
      String s_typeNameAttrs = null;
      // The lookup key is the namespace URI, then NS_SEP, then the local name. An element without
      // a namespace gives a key starting with "null".
      String key = elemNode.getNamespaceURI()+CacheConstants.NS_SEP + elemNode.getLocalName();
      ArrayList featureTypeAttrs = (ArrayList) wfsRequest.getCacheManager().getFeatureTypeAttrs().get(key);
      ArrayList retValue = null;

      NamedNodeMap attrs = elemNode.getAttributes();
      if (attrs != null) {
        for (int m = 0; m < attrs.getLength(); m++) {
          Node attrNode = attrs.item(m);
          String xmlNode = attrNode.getNodeName();
          if (featureTypeAttrs != null) {
            for (int i = 0; i < featureTypeAttrs.size(); i++) {
              Hashtable ftehash = (Hashtable) featureTypeAttrs.get(i);
              if (((String)ftehash.get(CacheConstants.ATTRNAME)).equals(xmlNode)) {
                s_typeNameAttrs = (String) ftehash.get(CacheConstants.COLUMN_DATA_TYPE);
                c_col_name = (String) ftehash.get(CacheConstants.COLUMNNAME);

                CacheItem attr = new CacheItem();
                populateCacheItem(conn, wfsRequest, s_typeNameAttrs, attr, attrNode, wfsRequest.getNSList(), wfsRequest.getScopedNSList(), isBasic);

                tags.put(c_col_name, attr);
              }
            }
          } // if ends
        } //for loop ends
      } //if ends
    } catch (SQLException sqle) {
        throwWFSException(wfsRequest,"WFS-1011" , null);
    } catch (DateException dateEx) {
      throwWFSException(wfsRequest,"WFS-1024" , dateEx);
    }
  } // processFeatureTypeAttrs ends

  /**
   * Stores the attributes of a simple child tag under their column names, using the tag-attribute
   * table of the cache manager.
   */
  static void processFeatureTypeSimpleTagAttrs(Connection conn, Hashtable tags, Node elemNode, Node attrNode, WFSRequest gReq,boolean isBasic)
    throws WFSException {
    try {
      String c_col_name = null;
      String s_typeNameAttrs = null;
      String nodeKey = elemNode.getNamespaceURI()+CacheConstants.NS_SEP + elemNode.getLocalName();
      // Both halves of the key use elemNode's namespace. The child's own namespace is not used
      // here, unlike in processFeatureTypeComplexTagElemAttrs.
      nodeKey = nodeKey+CacheConstants.FIELD_SEP+elemNode.getNamespaceURI() + CacheConstants.NS_SEP + attrNode.getLocalName();
      ArrayList fctag = (ArrayList) gReq.getCacheManager().getFeatureTypeTagAttrs().get(nodeKey);
      ArrayList retValue = null;

      NamedNodeMap attrs = attrNode.getAttributes();
      if (attrs != null) {
        for (int m = 0; m < attrs.getLength(); m++) {
          Node attrchild = attrs.item(m);
          String xmlNode = attrchild.getNodeName();
          if (fctag != null) {
            for (int i = 0; i < fctag.size(); i++) {
              Hashtable fctehash = (Hashtable) fctag.get(i);
              if (((String)fctehash.get(CacheConstants.ATTRNAME)).equals(xmlNode)) {
                s_typeNameAttrs = (String) fctehash.get(CacheConstants.COLUMN_DATA_TYPE);
                c_col_name = (String) fctehash.get(CacheConstants.COLUMNNAME);

                CacheItem attr = new CacheItem();
                populateCacheItem(conn, gReq, s_typeNameAttrs, attr, attrchild, gReq.getNSList(), gReq.getScopedNSList(),isBasic);

                tags.put(c_col_name, attr);
              }
            }
          } // if ends
        } //for loop ends
      } //if ends
    } catch (SQLException sqle) {
      throwWFSException(gReq,"WFS-1011" , null);
    } catch (DateException dateEx) {
      throwWFSException(gReq,"WFS-1024" , dateEx);
    }
  } // processFeatureTypeSimpleTagAttrs ends

  static void processFeatureTypeComplexTagAttrs(Connection conn, Hashtable tags, Node elemNode, WFSRequest wfsRequest,boolean isBasic)
    throws WFSException {
    try {
      String s_typeNameAttrs = null;
      String nodeKey = elemNode.getNamespaceURI()+CacheConstants.NS_SEP + elemNode.getLocalName();
      // The key ends with FIELD_SEP and has no child part. This is the form used for attributes on
      // the complex element itself.
      nodeKey = nodeKey+CacheConstants.FIELD_SEP;
      ArrayList fctag = (ArrayList) wfsRequest.getCacheManager().getFeatureTypeComplexTagAttrs().get(nodeKey);
      ArrayList retValue = null;
      String xs_typeAttrName = null;

      NamedNodeMap attrs = elemNode.getAttributes();
      if (attrs != null) {
        for (int m = 0; m < attrs.getLength(); m++) {
          Node attrchild = attrs.item(m);
          String xmlNode = attrchild.getNodeName();
          if (fctag != null) {
            for (int i = 0; i < fctag.size(); i++) {
              Hashtable fctehash = (Hashtable) fctag.get(i);
              if (((String)fctehash.get(CacheConstants.XML_TYPEATTRNAME)).equals(xmlNode)) {
                s_typeNameAttrs = (String) fctehash.get(CacheConstants.DB_ATTRTYPE);
                xs_typeAttrName = (String) fctehash.get(CacheConstants.DB_ATTRNAME);

                CacheItem attr = new CacheItem();
                populateCacheItem(conn, wfsRequest, s_typeNameAttrs, attr, attrchild, wfsRequest.getNSList(), wfsRequest.getScopedNSList(), isBasic);

                tags.put(xs_typeAttrName, attr);
              }
            }
          } // if ends
        } //for loop ends
      } //if ends
    } catch (SQLException sqle) {
      throwWFSException(wfsRequest,"WFS-1011" , null);
    } catch (DateException dateEx) {
      throwWFSException(wfsRequest,"WFS-1024" , dateEx);
    }
  } // processFeatureTypeComplexTagAttrs ends

  /**
   * Stores the attributes of a child element of a complex tag, keyed by DB_ATTRNAME. The lookup
   * key joins parent and child, each as namespace URI plus local name.
   */
  static void processFeatureTypeComplexTagElemAttrs(Connection conn, Hashtable tags, Node elemNode, Node attrNode, WFSRequest gReq, boolean isBasic)
    throws WFSException {
    try {
      String s_typeNameAttrs = null;
      String nodeKey = elemNode.getNamespaceURI()+CacheConstants.NS_SEP + elemNode.getLocalName();
      nodeKey = nodeKey+CacheConstants.FIELD_SEP+attrNode.getNamespaceURI() + CacheConstants.NS_SEP + attrNode.getLocalName();
      ArrayList fctag = (ArrayList) gReq.getCacheManager().getFeatureTypeComplexTagAttrs().get(nodeKey);
      ArrayList retValue = null;
      String xs_typeAttrName = null;

      NamedNodeMap attrs = attrNode.getAttributes();
      if (attrs != null) {
        for (int m = 0; m < attrs.getLength(); m++) {
          Node attrchild = attrs.item(m);
          String xmlNode = attrchild.getNodeName();
          if (fctag != null) {
            for (int i = 0; i < fctag.size(); i++) {
              Hashtable fctehash = (Hashtable) fctag.get(i);
              if (((String)fctehash.get(CacheConstants.XML_TYPEATTRNAME)).equals(xmlNode)) {
                s_typeNameAttrs = (String) fctehash.get(CacheConstants.DB_ATTRTYPE);
                xs_typeAttrName = (String) fctehash.get(CacheConstants.DB_ATTRNAME);

                CacheItem attr = new CacheItem();
                populateCacheItem(conn, gReq, s_typeNameAttrs, attr, attrchild, gReq.getNSList(), gReq.getScopedNSList(), isBasic);

                tags.put(xs_typeAttrName, attr);
              }
            }
          } // if ends
        } //for loop ends
      } //if ends
    } catch (SQLException sqle) {
      throwWFSException(gReq,"WFS-1011" , null);
    } catch (DateException dateEx) {
      throwWFSException(gReq,"WFS-1024" , dateEx);
    }
  } // processFeatureTypeComplexTagElemAttrs ends

  static void processUpdateMT(Connection conn, String tag, UpdateRequest gReq, WFSRequest wfsReq, TransactionResponse transResp,int eleinserted, ArrayList updateisValueList) throws WFSException {

  }

} // WFSProcessor class ends
