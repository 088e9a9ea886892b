package oracle.spatial.wfs;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Connection;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;
import oracle.spatial.ws.cache.CacheConstants;
import oracle.spatial.ws.cache.CacheItem;
import oracle.spatial.ws.cache.CacheManager;
import oracle.spatial.ws.cache.DateException;
import oracle.spatial.ws.cache.DateUtil;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class WFSProcessor
{
  
  /**
   * Parses the text value into the Java class that matches the JDBC type code. A
   * NumberFormatException from a bad number is not caught here and reaches the caller unchanged.
   */
  static CacheItem getTypedColVal(String val, int type,
                                     WFSRequest request) throws WFSException
  {      
    CacheItem colItem = new CacheItem();
    try
    {
      CacheManager cacheManager = request.getCacheManager();
      colItem.setType(type);
      if(type == Types.INTEGER) {
        colItem.setContent(new Integer(val));
      }
      else if(type == Types.BIGINT) {
        colItem.setContent(new BigInteger(val));
      }
      else if(type == Types.FLOAT) {
        colItem.setContent(new Float(val));
      }
      else if(type == Types.REAL) {
        colItem.setContent(new BigDecimal(val));
      }
      else if(type == Types.DOUBLE) {
        colItem.setContent(new Double(val));
      }
      else if((type == Types.NUMERIC) ||
              (type == Types.NUMERIC))
      {
        if(cacheManager.isFloat(val)) {
          colItem.setContent(new Float(val));
        }
        else if(cacheManager.isDouble(val)) {
          colItem.setContent(new Double(val));
        }
        else if(cacheManager.isInt(val)) {
          colItem.setContent(new Integer(val));
        }
      }
      else if(type == Types.DECIMAL) {
        colItem.setContent(new BigDecimal(val));
      }
      else if(type == Types.CHAR) {
        colItem.setContent(val);
      }
      else if(type == Types.VARCHAR) {
        colItem.setContent(val);
      }
      else if(type == Types.LONGVARCHAR) 
        colItem.setContent(val);
      else if(type == Types.DATE) {
        colItem.setContent(DateUtil.parse(val));
      }
      else if(type == Types.TIME) {
        colItem.setContent(DateUtil.parse(val));
      }
      else if(type == Types.TIMESTAMP) {
        colItem.setContent(DateUtil.parse(val));
      }
      // vendor-specific timestamp type codes
      else if(type == -101) {
        colItem.setContent(DateUtil.parse(val));
      }
      else if(type == -102) {
        colItem.setContent(DateUtil.parse(val));
      }
      else if(type == Types.ROWID) {
        colItem.setContent(val);
      }    
      // Content is still null when the type code matches no branch or a NUMERIC value passes none
      // of the tests. Both cases report WFS-1025.
      if(colItem.getContent() == null) {
        throwWFSException(request, "WFS-1025", null);
      }      
    }
    catch(DateException de) {
      // An unparsable date, time or timestamp is reported as WFS-1026.
      throwWFSException(request, "WFS-1026", null);
    }
    return colItem;  
  }    
  
  /**
   * Returns the first child accepted by isNotWSNode. Returns null when the node has no children or
   * none is accepted.
   */
  static Node getFirstNonWSChildNode(Node node)
  {
    NodeList children = node.getChildNodes();
    for(int i = 0; i<children.getLength(); i++)
    { 
      Node cn = children.item(i);
      if(isNotWSNode(cn)) {
        return cn;
      }
    }
    return null;
  }
  
  static String[] generateColumnType(WFSRequest request, 
                                     String featureTypeName,
                                     String token,
                                       Node cachedNode) throws WFSException
  {
    
    StringTokenizer st = new StringTokenizer(token, "/");
    boolean isBaseFTAttr = true;
    String tokenNSUrl;
    String tokenName;
    String xmlAttrTypeName = null;
    String xmlAttrTypeNSUrl = null;
    String xmlPrevtagTypeName = null;
    String xmlPrevtagTypeNSUrl = null;
    String xmlPrevTag = null;
    String xmlPrevTagNSUrl = null;
    String columnDataTypeName = null;
    String isArrayType = null;
    // types of the last resolved step, returned to the caller
    String resultColumnDataTypeName = null;
    String resultXmlAttrTypeName = null;
    String resultXmlAttrTypeNSUrl = null;
    // Stays 0 until a step equal to the feature type name has been skipped. After that the name
    // check never runs again.
    int baseFTNameCounter = 0;
    // Counts path steps after the feature type name. 1 is the first property step, and 2 is a step
    // directly under that property.
    int noTagCounter = 0;
         
    ArrayList nsList = null;
    if((request.getType() == 1) || 
       (request.getType() == 2)
     )
      nsList = ((GetFeatureRequest)request.getRequest()).getNSList();
    else if(request.getType() == 6)
      nsList = ((TransactionRequest)request.getRequest()).getNSList();
    
    while(st.hasMoreTokens())
    {
      String tempToken = st.nextToken();
      tokenNSUrl = request.getCacheManager().
                         getNsUrlSegment(getFullyQualifiedPropertyName(tempToken, nsList, request, cachedNode));
      // An unprefixed or unresolved step defaults to the feature type's own namespace.
      if(tokenNSUrl == null)
        tokenNSUrl = request.getCacheManager().getNsUrlSegment(featureTypeName);
      tokenName = request.getCacheManager().
                              getNameSegment(getFullyQualifiedPropertyName(tempToken, nsList, request, cachedNode));
      if(baseFTNameCounter == 0)
      {           
        String baseFTName = request.getCacheManager().getNameSegment(featureTypeName);
        String baseFTNSUrl = request.getCacheManager().getNsUrlSegment(featureTypeName);
        // A leading step that repeats the feature type name, with or without prefix, carries no
        // column and is skipped.
        if(trimNS(tempToken).equals(baseFTName))
        {             
          if((tempToken.indexOf(":")) > -1)
          {
            String prefixFound = tempToken.substring(0, tempToken.indexOf(":"));
            if(request.getType() == 1 || 
               request.getType() == 2) 
                nsList = ((GetFeatureRequest)request.getRequest()).getNSList();
            if(nsList != null)
            {
                for(int i = 0; i < nsList.size(); i++)
                {
                    String[] entry = (String[])nsList.get(i);
                    // Entries are {prefix, namespace URL} pairs. When the feature type's namespace
                    // is bound to a different prefix than the one used in the path, that prefix
                    // must still resolve in scope, or WFS-1007 is raised. Default "xmlns" bindings
                    // are ignored.
                    if(entry[1].equals(baseFTNSUrl))
                    {
                        String prefix = entry[0];
                        if(!prefix.equals("xmlns"))
                        {
                            if(!prefix.equals(prefixFound))
                            {
                                if(resolveNSValue(request.getScopedNSList(), cachedNode, "xmlns:"+prefixFound) == null)
                                {
                                    throwWFSException(request, "WFS-1007", null);
                                }
                            }
                        }
                    }
                }
            }
          }          
          baseFTNameCounter += 1;
          continue;
        }
      }     
      if(isBaseFTAttr == true)
      {
        isBaseFTAttr = false;
        noTagCounter = 1;
        // The first property step is matched either against the feature type's attributes, for '@'
        // steps, or against its top-level tags.
        if(isAttribute(tempToken))
        {
          // get xml type and db type for the column
          ArrayList baseFTAttributes = 
                      (ArrayList)request.getCacheManager().
                                         getFeatureTypeAttrs().
                                            get(featureTypeName);
          tempToken = tempToken.substring(1);
          for(int i = 0; i < baseFTAttributes.size(); i++)
          {
            Hashtable attr = (Hashtable)baseFTAttributes.get(i);
            // The loop does not break, so if several entries match, the last one wins. The same
            // holds for every lookup loop below.
            if(((String)attr.get(CacheConstants.ATTRNAME)).equals(tempToken))
            {
              resultColumnDataTypeName = (String)attr.get(CacheConstants.COLUMN_DATA_TYPE);
              resultXmlAttrTypeName = (String)attr.get(CacheConstants.ATTRTYPE);
              resultXmlAttrTypeNSUrl = (String)attr.get(CacheConstants.ATTRTYPENSURL);
            }
          }
        }
        else
        {
          ArrayList baseFTTags = 
                      (ArrayList)request.getCacheManager().
                                         getFeatureTypeTags().
                                            get(featureTypeName);
          
          for(int i = 0; i < baseFTTags.size(); i++)
          {
            Hashtable tag = (Hashtable)baseFTTags.get(i);
            String tagName = (String)tag.get(CacheConstants.ATTRNAME);
            String tagNSUrl = (String)tag.get(CacheConstants.ATTRNAMENSURL);
            
            if(tagName.equals(tokenName) && 
                  tagNSUrl.equals(tokenNSUrl))
            {
              // Shifts the previous step's type into xmlPrevTag before it is overwritten. Note
              // that xmlPrevTag holds a type name, while xmlPrevtagTypeName holds the matched
              // tag's element name.
              xmlPrevTag = xmlAttrTypeName;
              xmlPrevTagNSUrl = xmlAttrTypeNSUrl;
              isArrayType = isArrayType(xmlAttrTypeNSUrl, xmlAttrTypeName, request);
              xmlAttrTypeName = (String)tag.get(CacheConstants.ATTRTYPE);
              xmlAttrTypeNSUrl = (String)tag.get(CacheConstants.ATTRTYPENSURL);
              columnDataTypeName = (String)tag.get(CacheConstants.COLUMN_DATA_TYPE);              
              xmlPrevtagTypeName = tagName;
              // The concatenation turns a missing namespace into the text "null", never a null
              // reference, and that text becomes part of later cache keys.
              xmlPrevtagTypeNSUrl = tag.get(CacheConstants.ATTRNAMENSURL) + "";
              resultColumnDataTypeName = columnDataTypeName;
              resultXmlAttrTypeName = xmlAttrTypeName;
              resultXmlAttrTypeNSUrl = xmlAttrTypeNSUrl;
            }
          }
        }
      }
      else
      {
        noTagCounter += 1;
        if(isAttribute(tempToken))
        {
          // An attribute directly on a first-level property. A simple column looks it up under
          // featureType + FIELD_SEP + tagNS + NS_SEP + tagName. A complex column looks it up under
          // the property's type key, typeNS + NS_SEP + typeName + FIELD_SEP.
          if(noTagCounter == 2)
          {
            if(isSimple(columnDataTypeName))
            {
              tempToken = tempToken.substring(1); // remove '@'
              ArrayList baseFTTagAttributes = 
                            (ArrayList)request.getCacheManager().
                                             getFeatureTypeTagAttrs().
                                               get(featureTypeName + 
                                                    CacheConstants.FIELD_SEP +
                                                    xmlPrevtagTypeNSUrl +
                                                      CacheConstants.NS_SEP +
                                                    xmlPrevtagTypeName);              
              for(int i = 0; i < baseFTTagAttributes.size(); i++)
              {
                Hashtable tag = (Hashtable)baseFTTagAttributes.get(i);
                String rhsAttrName = (String)tag.get(CacheConstants.ATTRNAME);
                if(rhsAttrName.equals(tempToken))
                {
                  resultColumnDataTypeName = (String)tag.get(CacheConstants.COLUMN_DATA_TYPE);
                  resultXmlAttrTypeName = (String)tag.get(CacheConstants.ATTRTYPE);
                  resultXmlAttrTypeNSUrl = (String)tag.get(CacheConstants.ATTRTYPENSURL);
                }
              }
            }
            else 
            {
              tempToken = tempToken.substring(1); // remove '@'
              ArrayList baseFTComplexTagAttributes = 
                            (ArrayList)request.getCacheManager().
                                             getFeatureTypeComplexTagAttrs().
                                               get(xmlAttrTypeNSUrl + 
                                                    CacheConstants.NS_SEP +
                                                    xmlAttrTypeName +
                                                      CacheConstants.FIELD_SEP);
                                                      
              for(int i = 0; i < baseFTComplexTagAttributes.size(); i++)
              {
                Hashtable tag = (Hashtable)baseFTComplexTagAttributes.get(i);
                String rhsAttrName = (String)tag.get(CacheConstants.ATTRNAME);
                if(rhsAttrName.equals(tempToken))
                {
                  resultColumnDataTypeName = (String)tag.get(CacheConstants.DB_ATTRTYPE);
                  resultXmlAttrTypeName = (String)tag.get(CacheConstants.XML_TYPEATTRTYPE);                  
                  resultXmlAttrTypeNSUrl = (String)tag.get(CacheConstants.XML_TYPEATTRTYPENSURL);
                }
              }              
            }
          }
          else
          {
            // An attribute deeper in the path. For a simple column, the key joins the parent's
            // type with the current element's namespace and name. For a complex column, it uses
            // the current element's type key, as above.
            if(isSimple(columnDataTypeName))
            {
              tempToken = tempToken.substring(1); // remove '@'
              ArrayList rhsAttributes = 
                            (ArrayList) request.getCacheManager().
                                             getFeatureTypeComplexTagAttrs().
                                               get(xmlPrevTagNSUrl + 
                                                    CacheConstants.NS_SEP +
                                                    xmlPrevTag + 
                                                    CacheConstants.FIELD_SEP +
                                                    xmlPrevtagTypeNSUrl + 
                                                    CacheConstants.NS_SEP +
                                                    xmlPrevtagTypeName);
              for(int i = 0; i < rhsAttributes.size(); i++)
              {
                Hashtable rhstag = (Hashtable)rhsAttributes.get(i);
                String rhsAttrName = (String)rhstag.get(CacheConstants.ATTRNAME);
                if(rhsAttrName.equals(tempToken))
                {
                  resultColumnDataTypeName = (String)rhstag.get(CacheConstants.DB_ATTRTYPE);
                  resultXmlAttrTypeName = (String)rhstag.get(CacheConstants.XML_TYPEATTRTYPE);
                  resultXmlAttrTypeNSUrl = (String)rhstag.get(CacheConstants.XML_TYPEATTRTYPENSURL);
                }
              }
            }
            else
            {
              tempToken = tempToken.substring(1); // remove '@'
              ArrayList baseFTComplexTagAttributes = 
                            (ArrayList) request.getCacheManager().
                                             getFeatureTypeComplexTagAttrs().
                                               get(xmlAttrTypeNSUrl + 
                                                    CacheConstants.NS_SEP +
                                                    xmlAttrTypeName +
                                                      CacheConstants.FIELD_SEP);
                                                      
              for(int i = 0; i < baseFTComplexTagAttributes.size(); i++)
              {
                Hashtable tag = (Hashtable)baseFTComplexTagAttributes.get(i);
                String rhsAttrName = (String)tag.get(CacheConstants.ATTRNAME);
                if(rhsAttrName.equals(tempToken))
                {
                  resultColumnDataTypeName = (String)tag.get(CacheConstants.DB_ATTRTYPE);
                  resultXmlAttrTypeName = (String)tag.get(CacheConstants.XML_TYPEATTRTYPE);
                  resultXmlAttrTypeNSUrl = (String)tag.get(CacheConstants.XML_TYPEATTRTYPENSURL);
                }
              }
            }
          }
        }
        else
        {           
          // An element step below the first property is looked up among the child tags of the
          // previous element's type. It then becomes the new "previous" step for the steps that
          // follow.
          ArrayList rhsAttributes = 
                      (ArrayList) request.getCacheManager().
                                      getFeatureTypeComplexTags(
                                        xmlPrevtagTypeNSUrl + 
                                        CacheConstants.NS_SEP +
                                        xmlAttrTypeName);
          for(int i = 0; i < rhsAttributes.size(); i++)
          {
            Hashtable tag = (Hashtable)rhsAttributes.get(i);
            String tagName = (String)tag.get(CacheConstants.XML_TYPEATTRNAME);
            String tagNSUrl = (String)tag.get(CacheConstants.XML_TYPEATTRNAMENSURL);
            if(tagName.equals(tokenName) && 
                  tagNSUrl.equals(tokenNSUrl))
            {              
              xmlPrevTag = xmlAttrTypeName;
              xmlPrevTagNSUrl = xmlAttrTypeNSUrl;
              isArrayType = (String)tag.get(CacheConstants.ISARRAYTYPE);
              xmlAttrTypeName = (String)tag.get(CacheConstants.XML_TYPEATTRTYPE);
              xmlAttrTypeNSUrl = (String)tag.get(CacheConstants.XML_TYPEATTRTYPENSURL);
              columnDataTypeName = (String)tag.get(CacheConstants.DB_ATTRTYPE);
              xmlPrevtagTypeName = tagName;
              xmlPrevtagTypeNSUrl = (String)tag.get(CacheConstants.XML_TYPEATTRNAMENSURL);                            
              resultColumnDataTypeName = columnDataTypeName;
              resultXmlAttrTypeName = xmlAttrTypeName;
              resultXmlAttrTypeNSUrl = xmlAttrTypeNSUrl;
            }
          }
        }
      }
    }
    
    print("db attr type : " + resultColumnDataTypeName);
    print("xml attr type : " + resultXmlAttrTypeName);
    
    String[] colTypes = new String[4];            
    colTypes[0] = resultColumnDataTypeName;
    colTypes[1] = resultXmlAttrTypeName;
    colTypes[2] = resultXmlAttrTypeNSUrl ;
    colTypes[3] = isArrayType;
    return colTypes;
  }
  
  static void processLock(Lock lock, LockFeatureResponse lockFeatureResponse,
                          int connNo, java.sql.Connection connection, WFSRequest request)
    throws WFSException
  {     
    try
    {
      String typeName = lock.getTypeName();
      ArrayList nsList = null;
      // Only request type 5 supplies a namespace list here. Other request types leave it null.
      if(request.getType() == 5) 
        nsList = ((LockFeatureRequest)request.getRequest()).getNSList();    
      
    }
    catch(Throwable throwable)
    {
      throw throwable;
    }
  }
  
  static void processQueryMT(Query query, GetFeatureResponse featureResponse,
                              int rc, final double[] sdo_tolerance, Connection conn,
                              final WFSRequest wfsRequest, int[] opStmtCounters) 
                                throws WFSException
  {
  }  
  
}
