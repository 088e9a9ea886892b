package oracle.spatial.wfs;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import oracle.spatial.ws.cache.CacheConstants;
import oracle.spatial.ws.cache.CacheManager;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;
import org.w3c.dom.Node;
import org.w3c.dom.Text;

public class WFSProcessor 
{
  // =========================================================================
  static void generateFeatureTypeAttributeInfo(Node ftn,
                                               String ftNameSpaceUrl,
                                               String typeNameLocal,
                                               XMLElement xsdComplexType,
                                               ArrayList nsList, WFSRequest request)
  {
    XMLDocument doc = (XMLDocument)xsdComplexType.getOwnerDocument();

    // The cache key is namespace URL + NS_SEP + local name. A null list adds no attributes, but
    // the fid check below still runs.
    ArrayList ftAttrs = (ArrayList) request.getCacheManager().getFeatureTypeAttrs().get(
                                             ftNameSpaceUrl + CacheConstants.NS_SEP + typeNameLocal);

    if (ftAttrs != null)   
    {
      for(int j = 0; j < ftAttrs.size(); j++)
      { 
        Hashtable fieldInfo = (Hashtable)ftAttrs.get(j);

        String fieldName = (String)fieldInfo.get(CacheConstants.ATTRNAME);
        String fieldType = (String)fieldInfo.get(CacheConstants.ATTRTYPE);
        String fieldTypeNSUrl = (String)fieldInfo.get(CacheConstants.ATTRTYPENSURL);

        String prefix = getNSAlias(fieldTypeNSUrl, nsList, request, ftn);

        XMLElement attributeElement = (XMLElement) 
                    doc.createElementNS("http://www.w3.org/2001/XMLSchema",
                                        "xsd:attribute");  
        attributeElement.setAttribute("name", fieldName);
        
        // A null prefix means no alias could be resolved, so the type is written unqualified.
        if (prefix != null)
          attributeElement.setAttribute("type", prefix + ":" +fieldType);
        else    
          attributeElement.setAttribute("type", fieldType);
        
        xsdComplexType.appendChild(attributeElement);
      }
    }

    if (hasCompoundKey(ftNameSpaceUrl + CacheConstants.NS_SEP + typeNameLocal, 
                                               request.getCacheManager()))
    {
      // The optional string fid attribute is added only for compound-key feature types that are
      // not document based.
      if(! request.getCacheManager().isDocBasedFeatureType(ftNameSpaceUrl + CacheConstants.NS_SEP + typeNameLocal))
      {
      XMLElement fidAttribute = (XMLElement) doc.createElementNS("http://www.w3.org/2001/XMLSchema","xsd:attribute"); 
      fidAttribute.setAttribute("name","fid");
      fidAttribute.setAttribute("type", "xsd:string");
      fidAttribute.setAttribute("use","optional");
      xsdComplexType.appendChild(fidAttribute);
      }
    }
  }

  // =========================================================================
  static boolean hasCompoundKey(String ftKey,CacheManager cacheManager){
    // Throws NullPointerException if ftKey is not in the feature type table or has no primary key
    // entry. A key counts as compound when it contains PK_SEPARATOR.
    String pkey = ((String)((Hashtable)cacheManager.getFeatureTypeTable().get(ftKey)).get(CacheConstants.PRIMARY_KEY)).toUpperCase();
    if(pkey.indexOf(CacheConstants.PK_SEPARATOR) > -1) return true;
    else return false;
  }
  // =========================================================================


  // =========================================================================================================
  static void generateFeatureTypeTagAttributeInfo(Node ftn,
                                                  String ftNameSpaceUrl,
                                                  String typeNameLocal, 
                                                  String tagNameSpaceUrl,
                                                  String tagNameLocal,
                                                  XMLElement xsdComplexType,
                                                  ArrayList nsList, WFSRequest request)
  {
    XMLDocument doc = (XMLDocument)xsdComplexType.getOwnerDocument();
    // The tag key extends the feature type key with FIELD_SEP, the tag namespace and the tag local
    // name.
    ArrayList ftTagAttrs = (ArrayList)request.getCacheManager().getFeatureTypeTagAttrs().get(
                                             ftNameSpaceUrl + CacheConstants.NS_SEP 
                                             + typeNameLocal + CacheConstants.FIELD_SEP
                                             + tagNameSpaceUrl + CacheConstants.NS_SEP 
                                             + tagNameLocal);
    
    if (ftTagAttrs != null)   
    {
      for(int j=0; j < ftTagAttrs.size(); j++)
      {
        Hashtable fieldInfo = (Hashtable)ftTagAttrs.get(j);

        String fieldName = (String)fieldInfo.get(CacheConstants.ATTRNAME);
        String fieldType = (String)fieldInfo.get(CacheConstants.ATTRTYPE);
        String fieldTypeNSUrl = (String)fieldInfo.get(CacheConstants.ATTRTYPENSURL);
        String prefix = getNSAlias(fieldTypeNSUrl, nsList, request, ftn);

        XMLElement attributeElement = (XMLElement) doc.createElementNS("http://www.w3.org/2001/XMLSchema","xsd:attribute");
        attributeElement.setAttribute("name", fieldName);
        
        if (prefix != null)
          attributeElement.setAttribute("type", prefix + ":" +fieldType);
        else    
          attributeElement.setAttribute("type", fieldType);
        
        xsdComplexType.appendChild(attributeElement);
      }
    }
  }


  // =========================================================================
  static void generateComplexTypeAttributeInfo(Node ftn,
                                               String ftNameSpaceUrl,
                                               String complexType,
                                               XMLElement xsdComplexType,
                                               ArrayList nsList,
                                               WFSRequest request)
  {
    XMLDocument doc = (XMLDocument)xsdComplexType.getOwnerDocument();

    // This complex-type key ends in FIELD_SEP with nothing after it, unlike the tag-level key,
    // which appends the tag namespace and name. Entries here use the XML_TYPEATTR* field names,
    // not ATTR*.
    ArrayList ftAttrs = (ArrayList)request.getCacheManager().getFeatureTypeComplexTagAttrs().get(
                              ftNameSpaceUrl + CacheConstants.NS_SEP
                              + complexType + CacheConstants.FIELD_SEP);

    if (ftAttrs != null)   
    {
      for(int j=0; j < ftAttrs.size(); j++)
      {
        Hashtable fieldInfo = (Hashtable) ftAttrs.get(j);

        String fieldName = (String)fieldInfo.get(CacheConstants.XML_TYPEATTRNAME);
        String fieldType = (String)fieldInfo.get(CacheConstants.XML_TYPEATTRTYPE);
        String fieldTypeNSUrl = (String)fieldInfo.get(CacheConstants.XML_TYPEATTRTYPENSURL);
        String prefix = getNSAlias(fieldTypeNSUrl, nsList, request, ftn);

        XMLElement attributeElement = (XMLElement) doc.createElementNS("http://www.w3.org/2001/XMLSchema","xsd:attribute");  
        attributeElement.setAttribute("name", fieldName);
        
        if (prefix != null)
          attributeElement.setAttribute("type", prefix + ":" +fieldType);
        else    
          attributeElement.setAttribute("type", fieldType);
        xsdComplexType.appendChild(attributeElement);
      }
    }
  }

  // =========================================================================
  static void generateComplexTypeTagAttributeInfo(Node ftn,
                                                  String ftNameSpaceUrl,
                                                  String complexType, 
                                                  String tagNameSpaceUrl,
                                                  String tagNameLocal,
                                                  XMLElement xsdComplexType,
                                                  ArrayList nsList, 
                                                  WFSRequest request)
  {
    XMLDocument doc = (XMLDocument)xsdComplexType.getOwnerDocument();
    ArrayList ftTagAttrs = (ArrayList) request.getCacheManager().getFeatureTypeComplexTagAttrs().get(
                                             ftNameSpaceUrl + CacheConstants.NS_SEP 
                                             + complexType + CacheConstants.FIELD_SEP 
                                             + tagNameSpaceUrl + CacheConstants.NS_SEP 
                                             + tagNameLocal);
    
    if (ftTagAttrs != null)   
    {
      for(int j=0; j < ftTagAttrs.size(); j++)
      {
        Hashtable fieldInfo = (Hashtable)ftTagAttrs.get(j);

        String fieldName = (String)fieldInfo.get(CacheConstants.XML_TYPEATTRNAME);
        String fieldType = (String)fieldInfo.get(CacheConstants.XML_TYPEATTRTYPE);
        String fieldTypeNSUrl = (String)fieldInfo.get(CacheConstants.XML_TYPEATTRTYPENSURL);

        String prefix = getNSAlias(fieldTypeNSUrl, nsList, request, ftn);
        
        XMLElement attributeElement = (XMLElement) doc.createElementNS("http://www.w3.org/2001/XMLSchema", "xsd:attribute");
        attributeElement.setAttribute("name", fieldName);
        
        if (prefix != null)
          attributeElement.setAttribute("type", prefix + ":" +fieldType);
        else    
          attributeElement.setAttribute("type", fieldType);
        
        xsdComplexType.appendChild(attributeElement);
      }
    }
  }

  
  // =========================================================================
  static void generateDescribeFeatureTypeRefImports(ArrayList typeNameList, 
                                                    DescribeFeatureResponse fdResponse, 
                                                    WFSRequest request, 
                                                    Hashtable refSchemaFtHash) throws WFSException
  {
    // One import or include is emitted per referenced XSD. Hashtable key order is unspecified, so
    // element order may vary between runs.
    Enumeration e = (Enumeration) refSchemaFtHash.keys();
    XMLDocument doc = (XMLDocument) fdResponse.getXMLDocument();
    XMLElement root = (XMLElement)fdResponse.getRoot();
    
    while(e.hasMoreElements())
    {
      String xsdName = (String)e.nextElement();
      ArrayList sameXSDTypes = (ArrayList)refSchemaFtHash.get(xsdName);

      String ftIds = "";
      String id = null;
      String namespaceUrl = null;
      // Ids are joined by commas for the schemaLocation query, e.g. ids 3 and 7 give
      // "?featureTypeId=3,7".
      for(int i=0; i < sameXSDTypes.size(); i++)
      {
        id = String.valueOf(request.getCacheManager().getFeatureTypeId((String) sameXSDTypes.get(i)));

        if (i>0) ftIds += ",";
        ftIds += id;

        // The namespace comes from the first feature type in the group with a non-null segment;
        // later members are not checked against it.
        if (namespaceUrl == null)
          namespaceUrl = request.getCacheManager().getNsUrlSegment((String) sameXSDTypes.get(i));
      }

      if ((namespaceUrl != null) && (!namespaceUrl.equals(WFSConstants.NULL)))
      {
        XMLElement xsdImport = (XMLElement)doc.createElementNS("http://www.w3.org/2001/XMLSchema", "xsd:import");
        root.appendChild(xsdImport);
        xsdImport.setAttribute("namespace", namespaceUrl);
        xsdImport.setAttribute("schemaLocation", request.getGetBaseURI()+"?featureTypeId="+ftIds);
      }
      else
      {
        XMLElement xsdInclude = (XMLElement)doc.createElementNS("http://www.w3.org/2001/XMLSchema", "xsd:include");
        root.appendChild(xsdInclude);
        xsdInclude.setAttribute("schemaLocation", request.getGetBaseURI()+"?featureTypeId="+ftIds);
      }
    }
  }

 
  // =========================================================================
  static void generateDescribeFeatureTypeImport(
                                   String ftName,
                                   ArrayList typeNameList,
                                   DescribeFeatureResponse fdResponse,
                                   WFSRequest request, 
                                   Hashtable refSchemaFtHash) throws WFSException
  {  
    //--check if this feature type is part of an existing referenced xsd
    if (request.getCacheManager().getftXSDRef(ftName) != null)
    {
      // A feature type that belongs to a referenced XSD gets no element of its own here. It is
      // only grouped under that XSD name, and generateDescribeFeatureTypeRefImports later emits
      // one import for the whole group.
      String refXSDName = request.getCacheManager().getftXSDRef(ftName);
      ArrayList ftOfXSDRef = null;
      if (refSchemaFtHash.get(refXSDName) == null)
      {
        ftOfXSDRef = new ArrayList();
        refSchemaFtHash.put(refXSDName, ftOfXSDRef);
      }
      else 
        ftOfXSDRef = (ArrayList)refSchemaFtHash.get(refXSDName);
      
      //--add ft to existing referenced XSD
      ftOfXSDRef.add(ftName);
      return;
    }

    XMLDocument doc = (XMLDocument)fdResponse.getXMLDocument();
    XMLElement root = (XMLElement)fdResponse.getRoot();
    Hashtable cacheMetadata = request.getCacheManager().getFeatureTypeTable();
    Hashtable cacheFTIds = request.getCacheManager().getFtIdNameMap();
    String ftId = null;
   
    // Reverse lookup by linear scan of id→name. If several ids map to the same name, the last one
    // enumerated wins, and Hashtable order is unspecified.
    Enumeration ke = cacheFTIds.keys();
    while(ke.hasMoreElements())
    {
      Integer key = (Integer)ke.nextElement();
      if(((String)cacheFTIds.get(key)).equals(ftName))
        ftId = key + "";
    }

    // An unknown feature type name is reported as WFS-1021.
    if(ftId == null) 
      throwWFSException(request,"WFS-1021",null);
     
    // The feature type is assumed present in the metadata table; a missing entry throws
    // NullPointerException on the next line.
    Hashtable ftMetadata = (Hashtable) cacheMetadata.get(ftName);

    String namespaceUrl =(String) ftMetadata.get(CacheConstants.NAMESPACEURL);
    String schemaLocation = (String) ftMetadata.get(CacheConstants.SCHEMA_LOCATION);
   
    // A namespace that is absent or equal to the WFSConstants.NULL marker produces xsd:include
    // instead of xsd:import, since an included schema takes on the including schema's target
    // namespace.
    if ((namespaceUrl != null) && (!namespaceUrl.equals(WFSConstants.NULL)))
    {
      XMLElement xsdImport = (XMLElement)doc.createElementNS("http://www.w3.org/2001/XMLSchema", "xsd:import");
      root.appendChild(xsdImport);
      xsdImport.setAttribute("namespace", namespaceUrl); 
      
      xsdImport.setAttribute("schemaLocation", request.getGetBaseURI()+"?featureTypeId="+ftId);
      
    }
    else
    {
      XMLElement xsdInclude = (XMLElement)doc.createElementNS("http://www.w3.org/2001/XMLSchema", "xsd:include");
      root.appendChild(xsdInclude);
      xsdInclude.setAttribute("schemaLocation", request.getGetBaseURI()+"?featureTypeId="+ftId);
    }

  }

  
  // =========================================================================
  static XMLElement generateDescribeFeatureRoot(
                               DescribeFeatureRequest fdRequest, 
                               DescribeFeatureResponse describeFeatureResponse, 
                               boolean isGml3) 
  {  
    XMLDocument doc = (XMLDocument)describeFeatureResponse.getXMLDocument();
    // The target namespace is taken from the request's first target namespace only.
    XMLElement root = (XMLElement)doc.createElementNS("http://www.w3.org/2001/XMLSchema", "xsd:schema");
    root.setAttribute("targetNamespace",fdRequest.getTargetNamespace(0));
    
    ArrayList inNSList = fdRequest.getNSList();
    for(int i = 0; i < inNSList.size(); i++)
    {
      String[] item = (String[])inNSList.get(i);
      print("item[0]: " + item[0]);
      print("item[1]: " + item[1]);
      // Each item is a [prefix, url] pair. schemaLocation becomes xsi:schemaLocation; the default
      // namespace and any binding to the XML Schema namespace are skipped; every other pair is
      // declared as xmlns:prefix.
      if(item[0].equals(WFSConstants.SCHEMALOCATION))
        root.setAttributeNS("http://www.w3.org/2001/XMLSchema-instance", CacheConstants.XSI + item[0], item[1]);
      else if( item[0].equals("xmlns") ||
               item[1].equals("http://www.w3.org/2001/XMLSchema") )
        ; //do nothing..
      else
        root.setAttributeNS("http://www.w3.org/2000/xmlns/", CacheConstants.XMLNS + item[0], item[1]);
    }

    root.setAttribute("elementFormDefault","qualified");
    root.setAttribute("version", "1.0.0");

    // import statement start
    XMLElement xsdImport = (XMLElement)doc.createElementNS("http://www.w3.org/2001/XMLSchema", "xsd:import");
    xsdImport.setAttribute("namespace", "http://www.opengis.net/gml"); 
	
	// GML3 requests import feature.xsd from the GML3 directory; all others use the older schema
	// directory.
	if(isGml3)
		xsdImport.setAttribute("schemaLocation", WFSConstants.GML3_DIR+"feature.xsd");
	else
		xsdImport.setAttribute("schemaLocation", WFSConstants.XSD_DIR+"feature.xsd");

    root.appendChild(xsdImport); 
    //import statements end     

    return root;
  }

  static XMLElement generateMultiDescribeFeatureRoot(
                               DescribeFeatureRequest fdRequest,
                               DescribeFeatureResponse fdResponse)
  {
     XMLDocument doc = (XMLDocument)fdResponse.getXMLDocument();
     XMLElement root = (XMLElement)doc.createElementNS("http://www.w3.org/2001/XMLSchema", "xsd:schema");


     // The multi-schema root has no target namespace and makes XML Schema the default namespace
     // through a plain attribute.
     root.setAttribute("xmlns", "http://www.w3.org/2001/XMLSchema");

     root.setAttribute("elementFormDefault","qualified");
     root.setAttribute("attributeFormDefault","unqualified");

     return root;
  }


  // =========================================================================
  static XMLElement generateTransactionRoot(TransactionRequest request,TransactionResponse response) 
  {
    XMLDocument doc = (XMLDocument)response.getXMLDocument();
    XMLElement root = (XMLElement)doc.createElementNS(CacheConstants.WFS_URL, "wfs:WFS_TransactionResponse");   
    boolean containsWFSNS = false;
    boolean containsOGCNS = false;
    
    ArrayList inNSList = request.getNSList();
    root.setAttribute("version","1.0.0");    
    for(int i = 0; i < inNSList.size(); i++)
    {
      String[] item = (String[])inNSList.get(i);
      print("item[0]: " + item[0]);
      print("item[1]: " + item[1]);
      // Only xsi:schemaLocation is copied from the request's namespaces onto this root; no other
      // prefixes are declared here.
      if(item[0].equals(WFSConstants.SCHEMALOCATION))
        root.setAttributeNS("http://www.w3.org/2001/XMLSchema-instance", CacheConstants.XSI + item[0], item[1]);
      else if( item[0].equals("xmlns") ||
               item[1].equals("http://www.w3.org/2001/XMLSchema") )
        ; //do nothing..
      else if( item[1].equals(CacheConstants.WFS_URL))
        containsWFSNS = true;
      else if( item[1].equals(CacheConstants.OGC_URL))
        containsOGCNS = true;
    }
    
    return root;
  }


  // =========================================================================
  static String trimNS(String inStr)
  {
    // Drops everything up to and including the first colon, then trims, e.g. "gml:Point " gives
    // "Point". Input without a colon is returned trimmed. Null input throws.
    int iend = inStr.indexOf(CacheConstants.COLON);

    if (iend == -1) return inStr.trim();
    return inStr.substring(iend+1).trim();
        
  }
 
 
  // =========================================================================
  static void generateFeatureMemberList(XMLElement root, GetFeatureResponse response) 
  {
    ArrayList fMembers = response.getQueryResults();
    for(int i = 0; i < fMembers.size(); i++) 
        root.appendChild((XMLElement)fMembers.get(i));
  }
  

  // =========================================================================                       
  static void generateCollectionEnvelope(XMLElement root, 
                                  GetFeatureResponse response, 
                                  WFSRequest request, 
                                  Connection conn) throws WFSException
  {
    double[] bbox = response.getBBox();
    String srid = response.getSRID();
    String srsNS = response.getSRSNS();
    String authority = null;
    String authorityID = null;

    // Authority is the text before the first colon, e.g. "EPSG:4326" gives "EPSG". With no colon
    // (or a null srid) the exception is swallowed and authority stays null, which sends the srid
    // down the bare-number path below.
    try
    {
      authority = srid.substring(0, srid.indexOf(":"));
    }
    catch(Exception ignore){}
       
    XMLDocument doc =(XMLDocument) response.getXMLDocument();
    XMLElement boundedBy = (XMLElement)doc.createElementNS(CacheConstants.GML_URL,"gml:boundedBy");
        
    // Bounds are written only when the response recorded an updated bounding box; otherwise
    // gml:Null is used.
    if (response.hasUpdatedBBox()) // this feature type has a geometry record
    {
      XMLElement boxEnvelope = (XMLElement)doc.createElementNS(CacheConstants.GML_URL,"gml:Envelope");

      if ((authority != null) &&
          (authority.equalsIgnoreCase("SDO") ||
           authority.equalsIgnoreCase("EPSG")))
      { 
        boxEnvelope.setAttribute("srsName", srid);
      }
      else
      {
        try 
        {
          if(srsNS == null)
          {
            // Only a bare numeric srid works here. A non-numeric value makes new Integer throw
            // NumberFormatException, which neither catch below handles, so it propagates to the
            // caller.
            if(isLegacy(new Integer(srid),conn))
            {
              // SRID "0" is written as "SDO:" with no number after the colon.
              if(srid.equals("0"))
                boxEnvelope.setAttribute("srsName","SDO:");
              else
                boxEnvelope.setAttribute("srsName","SDO:"+srid);
            }
            else
              boxEnvelope.setAttribute("srsName","EPSG:"+srid);
          }
          else
          {
            // With a known SRS namespace, the name is qualified by the fixed prefix "srsNSAlias",
            // and that prefix is declared on the Envelope element itself so the value resolves
            // wherever the envelope is copied.
            String srName = getSRName(srsNS, srid, request, conn);
            boxEnvelope.setAttribute("srsName", "srsNSAlias:"+srName);
            boxEnvelope.setAttributeNS( "http://www.w3.org/2000/xmlns/",
                                        CacheConstants.XMLNS + "srsNSAlias", 
                                        srsNS);
          }
        }
        catch(WFSException wfsEx) {throw wfsEx;}
        catch(SQLException sqle)
        {
          throwWFSException(request, "WFS-1034", sqle); // error getting SRName
        }
      }

      root.appendChild(boundedBy);
      boundedBy.appendChild(boxEnvelope);

      // srsDimension states how many ordinates make up each position in posList.
      XMLElement point = (XMLElement)doc.createElementNS(CacheConstants.GML_URL,"gml:posList");
      point.setAttribute("srsDimension", ""+response.getDimensions());

      boxEnvelope.appendChild(point);

      Text coord = null;

      // bbox holds twice the dimension count and is written in array order, e.g. 2 dimensions give
      // 4 numbers. Only dimensions 1 to 3 are handled.
      if(response.getDimensions() == 1)
        coord = doc.createTextNode(bbox[0] + " " + bbox[1]);
      else if(response.getDimensions() == 2)
        coord = doc.createTextNode(bbox[0] + " " + bbox[1]+ " " +bbox[2]+ " " +bbox[3]);
      else if(response.getDimensions() == 3)
        coord = doc.createTextNode(bbox[0] + " " + bbox[1]+ " " +bbox[2]+ " " +bbox[3]+" "+bbox[4]+" "+bbox[5]);

      point.appendChild(coord);
    } // if updated bbox
    else
    {
      //this is the only case we use gml:boundedBy as gml:Null
      XMLElement theNullNode = (XMLElement) doc.createElementNS(CacheConstants.GML_URL, "gml:Null"); 
      // The gml:Null content is WFSConstants.UNKNOWN, and boundedBy is still appended so the
      // collection always carries one.
      theNullNode.appendChild(doc.createTextNode(WFSConstants.UNKNOWN));
      boundedBy.appendChild(theNullNode);
      root.appendChild(boundedBy);
    }
  }


  // =========================================================================
  static boolean isChoiceSpatialElemRefs(String spatialElemRefs) 
  {
    if (spatialElemRefs == null) return false;
    // A '|' at index 0 does not count; it must follow at least one character.
    if (spatialElemRefs.indexOf('|') > 0) return true;
    else return false;
  }


  // =========================================================================
  static String getNSAlias(String target, Hashtable inNSList)
  {
    // The table maps prefix to URL, and the first key found in enumeration order is returned. A
    // null value in the table throws. A null target matches nothing and returns null.
    Enumeration k = inNSList.keys();

    while(k.hasMoreElements())
    {
      String key = (String)k.nextElement();
      String value = (String)inNSList.get(key);
       if(value.equals(target))
       {
          return key;
       }
    }

    if (target != null)
    {
      if (target.equals("http://www.w3.org/2001/XMLSchema")) return "xsd";
    }
    
    return null;
  }


  // =========================================================================
  static String getNSAlias(String target, ArrayList appNSList, WFSRequest request, Node target4RangeNS)
  {
    String retStr = null;
    String[] tmpInfo;
    // A null namespace always yields null, so the attribute type is written without a prefix.
    if (target == null)
      return retStr;

    // Without a context node, the request's [prefix, url] pairs are searched in list order and the
    // first match wins. Only then are the fixed xsd/gml/ogc/wfs prefixes used.
    if(target4RangeNS == null)
    {
      for(int i=0; i<appNSList.size();i++)
      {
        tmpInfo = (String[])appNSList.get(i);
        if(tmpInfo[1].equals(target))
        {
          return tmpInfo[0];
        }
      }

      if ( (target != null) )
      {
        if(target.equals("http://www.w3.org/2001/XMLSchema"))
          return "xsd";
        else if( target.equals(CacheConstants.GML_URL))
          return "gml";
        else if ( target.equals(CacheConstants.OGC_URL))
          return "ogc";
        else if ( target.equals(CacheConstants.WFS_URL))
          return "wfs";
      }
      return retStr;

    } /*  end for NULL case */

    // process non-null case
    Hashtable htnsScoped = request.getScopedNSList();
    // The resolved string is treated as a declaration attribute name. "xmlns:gml" yields "gml".
    // Plain "xmlns" (a default namespace) or anything else gives no usable prefix, so only the
    // well-known namespaces get a fixed prefix and the rest return null.
    retStr = resolveNSContentValue(htnsScoped, target4RangeNS, target);

    if (retStr == null)
    {
      if ( (target != null) )
      {
        if(target.equals("http://www.w3.org/2001/XMLSchema"))
          return "xsd";
        else if( target.equals(CacheConstants.GML_URL))
          return "gml";
        else if ( target.equals(CacheConstants.OGC_URL))
          return "ogc";
        else if ( target.equals(CacheConstants.WFS_URL))
          return "wfs";

      }
      return retStr;
    }

    else if (retStr.equals("xmlns"))
    {
      if ( (target != null) )
      {
        if(target.equals("http://www.w3.org/2001/XMLSchema"))
          return "xsd";
        else if( target.equals(CacheConstants.GML_URL))
          return "gml";
        else if ( target.equals(CacheConstants.OGC_URL))
          return "ogc";
        else if ( target.equals(CacheConstants.WFS_URL))
          return "wfs";
      }
      return null;
    }

    else if ( retStr.indexOf("xmlns:") == 0)
      return retStr.substring("xmlns:".length());
    else
    {
      if ( (target != null) )
      {
        if(target.equals("http://www.w3.org/2001/XMLSchema"))
          return "xsd";
        else if( target.equals(CacheConstants.GML_URL))
          return "gml";
        else if ( target.equals(CacheConstants.OGC_URL))
          return "ogc";
        else if ( target.equals(CacheConstants.WFS_URL))
          return "wfs";

      }
      return null;
    }
  
  }

} // class WFSProcessor
