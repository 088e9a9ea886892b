package oracle.spatial.wfs;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;
import oracle.spatial.ws.Logger;
import oracle.spatial.ws.cache.CacheConstants;
import oracle.spatial.ws.cache.CacheManager;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;
import org.w3c.dom.Node;

/**
 *
 * <p>Title: WFSProcessor</p>
 * <p>Description: WFSProcessor for Oracle-WFS </p>
 *
 */
public class WFSProcessor
{
  static Logger logger = Logger.getLogger("oracle.spatial.wfs.WFSProcessor");

  /**
   * When set, caught exceptions also print their stack trace to standard output, in addition to
   * being logged.
   */
  static boolean debug = false;

  /**
   * Appends to the root of describeResponse the schema for one feature type. This is a global
   * element plus a complexType extending gml:AbstractFeatureType. It also adds one complexType for
   * each user-defined type reachable from its attributes, and one xsd:include for each XMLType.
   * seenTypes is marked as types are emitted and is never cleared here. Passing the same table for
   * every feature type in one response keeps a shared type from being declared twice.
   */
  static void generateFeatureTypeXSD(Node layerNode, Connection conn,
                                     String baseURI, String dbName,
                                     String ns_uri, String featureType,
                                     ArrayList rootAttrs,
                                     DescribeFeatureResponse describeResponse,
                                     WFSRequest wfsRequest, Hashtable seenTypes) throws WFSException
  {
    try
    {
      int featureTypeID = -1;
      XMLDocument xmlDoc = describeResponse.getXMLDocument();
      XMLElement root = describeResponse.getRoot(); // XMLSchema root tag

      Hashtable ftIdNameMap = wfsRequest.getCacheManager().getFtIdNameMap();

      // find the id of this feature type
      Enumeration ftIdList = ftIdNameMap.keys();
      // Map values have the form ns_uri + NS_SEP + name. The loop has no early exit, so
      // featureTypeID stays -1 when nothing matches. That -1 is still passed on to
      // getSrcXMLDocInfo for the includes.
      while(ftIdList.hasMoreElements()){
        Integer ftIdFtName = (Integer)ftIdList.nextElement();
        if( ( (String)ftIdNameMap.get(ftIdFtName)).equals(ns_uri +
            CacheConstants.NS_SEP + featureType)) {
          featureTypeID = ftIdFtName.intValue();
        }
      }

      XMLElement element1 = (XMLElement) xmlDoc.createElementNS("http://www.w3.org/2001/XMLSchema",
          "xsd:element");

      String feature_included_type_name = featureType;
      // From here on, featureType holds the schema type name, for example "ROADS" becomes
      // "ROADSType". feature_included_type_name keeps the original name, and that original is what
      // the cache lookups below are keyed by.
      featureType += "Type";

      element1.setAttribute("name", trimNS(feature_included_type_name));
      // THERE ARE TWO CASES FOR ATTRIBUTE type REDEFINITION
      // SEE IF ALIAS ALREADY EXISTS

      String feature_included_type_namespace = getNSAlias(ns_uri, rootAttrs,
          wfsRequest, layerNode); // alias

      if (feature_included_type_namespace != null) {
        element1.setAttribute("type",
                              feature_included_type_namespace + ":" +
                              featureType);
      }
      else {
        element1.setAttribute("type", featureType);
      }

      element1.setAttribute("substitutionGroup", "gml:_Feature");
      root.appendChild(element1);

      XMLElement complexTypeElem = (XMLElement) xmlDoc.createElementNS(
          "http://www.w3.org/2001/XMLSchema",
          "xsd:complexType");
      complexTypeElem.setAttribute("name", trimNS(featureType));
      root.appendChild(complexTypeElem);

      XMLElement element3 = (XMLElement) xmlDoc.createElementNS("http://www.w3.org/2001/XMLSchema",
          "xsd:complexContent");
      complexTypeElem.appendChild(element3);

      XMLElement element4 = (XMLElement) xmlDoc.createElementNS("http://www.w3.org/2001/XMLSchema",
          "xsd:extension");
      element4.setAttribute("base", "gml:AbstractFeatureType");
      element3.appendChild(element4);

      // sequenceElem
      XMLElement sequenceElem = (XMLElement) xmlDoc.createElementNS("http://www.w3.org/2001/XMLSchema",
          "xsd:sequence");
      element4.appendChild(sequenceElem);

	    // The sequence is appended to the extension before this call. Anything the call adds to
	    // the extension therefore comes after the sequence, which is the order XML Schema requires
	    // for attribute declarations.
	    generateFeatureTypeAttributeInfo(layerNode, ns_uri, feature_included_type_name,
		element4, rootAttrs, wfsRequest); // pass the extension tag
	  // find feature attributes in the cache
      ArrayList attrHashes = (ArrayList)wfsRequest.getCacheManager().
                             getFeatureTypeTags().get(ns_uri +
          CacheConstants.NS_SEP +  feature_included_type_name);
      Vector userTypes = new Vector();
      Vector xmlTypes = new Vector();
      XMLElement elem9 = null;
      XMLElement elem10 = null;
      // attrHashes is null when the tag cache has no entry for this feature type. The loop then
      // fails at once and control reaches the outer catch.
      for (int i = 0; i < attrHashes.size(); i++)
      {
        Hashtable attrHashTable = (Hashtable) attrHashes.get(i);
        String attr_name = (String) attrHashTable.get(
            CacheConstants.ATTRNAME);
        String attr_name_namespace = (String) attrHashTable.get(
            CacheConstants.ATTRNAMENSURL);
        getNSAlias(attr_name_namespace,
                                                 rootAttrs,
                                                 wfsRequest,
                                                 layerNode);
        String attrType = (String) attrHashTable.get(
            CacheConstants.ATTRTYPE);
        String attrType_namespace = (String) attrHashTable.get(
            CacheConstants.ATTRTYPENSURL);
        String attrType_namespace_alias = getNSAlias(
            (String)
            attrHashTable.get(CacheConstants.ATTRTYPENSURL),
            rootAttrs, wfsRequest, layerNode);
        String column_name = (String) attrHashTable.get(
            CacheConstants.COLUMNNAME);
        int attrSeqNo = ( (Integer) attrHashTable.get(CacheConstants.ATTRSEQNO)).intValue();
        int dataLength = 0;
        if (attrHashTable.get(CacheConstants.DATALENGTH) != null) //IS NOT NULL
        {
          dataLength = ( (Integer) attrHashTable.get(CacheConstants.DATALENGTH)).intValue();
        }
        String dataType = (String) attrHashTable.get(CacheConstants.
            COLUMN_DATA_TYPE);
        String is_nullable_attribute = (String) attrHashTable.get(CacheConstants.
            ISNULLABLE);
        String is_mandatory_attribute = (String) attrHashTable.get(
            CacheConstants.ISMANDATORY);

        // An attribute whose database type contains ".XMLTYPE", compared case-insensitively, is
        // queued for an include. For example, "sys.xmltype" matches, but a bare "XMLTYPE" has no
        // dot and does not. Queue keys are namespace + NS_SEP + type name, the same form seenTypes
        // is checked with. A null dataType fails here.
        if (dataType.toUpperCase().indexOf(".XMLTYPE") > -1 &&
            isNotIn(attrType_namespace + CacheConstants.NS_SEP + attrType,
                    seenTypes))
        {
          xmlTypes.add(attrType_namespace + CacheConstants.NS_SEP + attrType); //add to list
        }
        else if (isUserDefinedType(dataType) &&
        	isNotIn(attrType_namespace + CacheConstants.NS_SEP + attrType, seenTypes))
        {
          userTypes.add(attrType_namespace + CacheConstants.NS_SEP + attrType); //add to list
        }
        boolean restriction = false;
        // A missing DATALENGTH was read as 0 above, so a column with no recorded length gets a
        // plain type reference instead of a restriction.
        if (dataLength > 0)
        {
          restriction = true;
        }

        // check to see if this feature type tag has embedded subtags in order
		// to represent different parts of the object.
        ArrayList property_attr_list = null;	// attribute list of the object
        // A failing sub-tag lookup is reported as WFS-1038 for the feature attribute. The lookups
        // in the user-type loop below are not wrapped like this.
        try{
          property_attr_list =
              findPropertyAttrs(ns_uri, feature_included_type_name, ns_uri, attr_name, wfsRequest);
        } catch(Exception exec) {
          if(debug) exec.printStackTrace(System.out);
          logger.fatal(exec);
          throwWFSException( wfsRequest, "WFS-1038", exec );
        }

        XMLElement subcompTypeElem = null;
        // For choice types, attrType is a '|'-separated list of element names. For example,
        // "Point|LineString" yields two refs, gml:Point and gml:LineString. StringTokenizer skips
        // empty tokens, so "Point||Curve" still yields two refs, and an empty attrType yields an
        // empty choice.
        if (isChoiceSpatialElemRefs(attrType)) {

          // property with sub tags: a choice of element references
          if (property_attr_list != null && property_attr_list.size() > 0) {
            elem9 = (XMLElement)xmlDoc.createElementNS(
                "http://www.w3.org/2001/XMLSchema",
                "xsd:element");
            elem9.setAttribute("name", trimNS(attr_name));
            // Only the exact value "Y" makes the element nillable. Only the exact value "N"
            // relaxes minOccurs to 0. Any other value leaves the schema defaults (not nillable,
            // minOccurs 1), and a null value fails with an exception.
            if (is_nullable_attribute.equals("Y")) {
              elem9.setAttribute("nillable", "true");
            }
            if (is_mandatory_attribute.equals("N")) {
              elem9.setAttribute("minOccurs", "0");
            }

            XMLElement elem10_p = (XMLElement) xmlDoc.createElementNS(
                "http://www.w3.org/2001/XMLSchema",
                "xsd:complexType");
            elem9.appendChild(elem10_p);

            elem10 = (XMLElement) xmlDoc.createElementNS(
                "http://www.w3.org/2001/XMLSchema",
                "xsd:choice");
            elem10_p.appendChild(elem10);

            // CHOICE GEOMETRY TYPES.

            // EXTRACT TOKEN FROM attrType AND CREATE THE SEQUENCE OF ELEMENT REFERENCES
            StringTokenizer tokenizer = new StringTokenizer(attrType, "|");
            // With sub tags, the prefix comes from getGMLAlias on the request's root attributes.
            // The branch without sub tags below always writes the literal "gml" instead.
            String alias = getGMLAlias(wfsRequest.getRootAttrs());
            while (tokenizer.hasMoreTokens()) {
              //build ref
              String refType = tokenizer.nextToken();
              XMLElement element = (XMLElement) xmlDoc.createElementNS(
                  "http://www.w3.org/2001/XMLSchema",
                  "xsd:element");
              element.setAttribute("ref", alias + ":" + refType);
              // Add to the choice tag
              elem10.appendChild(element);
            }// end of while LOOP

            generateFeatureTypeTagAttributeInfo(layerNode,
                                                ns_uri,
                                                feature_included_type_name,
                                                ns_uri, attr_name,
                                                elem10_p,
                                                rootAttrs,
                                                wfsRequest);
          }
          else {
            // if objec -as complex- has no sub parts then extract the union specified and then return
            // as: <xsd:element name="GeomCollection" minOccurs="0" maxOccurs="1">
                    // <xsd:complexType>
                    // <xsd:choice>
                    // <xsd:element ref="gml:Point"/>
                    // <xsd:element ref="gml:LineString"/>
                    // </xsd:choice>
                    // </xsd:complexType>
                    // </xsd:element>

            elem9 = (XMLElement)xmlDoc.createElementNS(
                "http://www.w3.org/2001/XMLSchema",
                "xsd:element");
            elem9.setAttribute("name", trimNS(attr_name));
            if (is_nullable_attribute.equals("Y")) {
              elem9.setAttribute("nillable", "true");
            }
            if (is_mandatory_attribute.equals("N")) {
              elem9.setAttribute("minOccurs", "0");
            }

            XMLElement elem10_p = (XMLElement) xmlDoc.createElementNS(
                "http://www.w3.org/2001/XMLSchema",
                "xsd:complexType");
            elem9.appendChild(elem10_p);

            elem10 = (XMLElement) xmlDoc.createElementNS(
                "http://www.w3.org/2001/XMLSchema",
                "xsd:choice");
            elem10_p.appendChild(elem10);

            // CHOICE GEOMETRY TYPES.

            // EXTRACT TOKEN FROM attrType AND CREATE THE SEQUENCE OF ELEMENT REFERENCES
            StringTokenizer tokenizer = new StringTokenizer(attrType, "|");
            String alias = "gml";
            while (tokenizer.hasMoreTokens()) {
              //build ref
              String refType = tokenizer.nextToken();
              XMLElement element = (XMLElement) xmlDoc.createElementNS(
                  "http://www.w3.org/2001/XMLSchema",
                  "xsd:element");
              element.setAttribute("ref", alias + ":" + refType);
              // Add to the choice tag
              elem10.appendChild(element);
            }// end of while LOOP

          }
        }
        else {
          // STANDARD ELEMENTARY TYPE - SIMPLE TYPE

          // If object is composed by other attributes then return composite attributes , i.e. embedded sub tags
          if (property_attr_list != null && property_attr_list.size() > 0) {
            // Attributes carrying sub tags become a complexType with simpleContent, so that the
            // sub tags can be added as attributes of the extension. dataLength is not applied on
            // this path, because no maxLength is written under the extension.
            elem9 = (XMLElement)xmlDoc.createElementNS(
                "http://www.w3.org/2001/XMLSchema",
                "xsd:element");
            elem9.setAttribute("name", trimNS(attr_name));
            if (is_nullable_attribute.equals("Y")) {
              elem9.setAttribute("nillable", "true");
            }
            if (is_mandatory_attribute.equals("N")) {
              elem9.setAttribute("minOccurs", "0");
            }

            XMLElement elemComplex = (XMLElement) xmlDoc.createElementNS(
                "http://www.w3.org/2001/XMLSchema",
                "xsd:complexType");
            elem9.appendChild(elemComplex);

            XMLElement elemSimple = (XMLElement) xmlDoc.createElementNS(
                "http://www.w3.org/2001/XMLSchema",
                "xsd:simpleContent");
            elemComplex.appendChild(elemSimple);

            XMLElement elemExtension = (XMLElement) xmlDoc.createElementNS(
                "http://www.w3.org/2001/XMLSchema",
                "xsd:extension");
            if (attrType_namespace_alias != null)
            {
              elemExtension.setAttribute("base",
                                         attrType_namespace_alias + ":" +
                                         attrType);
            }else
            {
              elemExtension.setAttribute("base", attrType);
            }
            elemSimple.appendChild(elemExtension);

            generateFeatureTypeTagAttributeInfo(layerNode,
                                                ns_uri,
                                                feature_included_type_name,
                                                ns_uri, attr_name,
                                                elemExtension,
                                                rootAttrs,
                                                wfsRequest);
          }
          else {
            // CASE OF NOT RESTRICTION
            elem9 = (XMLElement) xmlDoc.createElementNS(
                "http://www.w3.org/2001/XMLSchema",
                "xsd:element");
            if (restriction == false) {
              elem9.setAttribute("name", trimNS(attr_name));
              if (attrType_namespace_alias != null)
              {
                elem9.setAttribute("type",
                                   attrType_namespace_alias + ":" + attrType);
              }
              else
              {
                elem9.setAttribute("type", attrType);
              }
              if (is_nullable_attribute.equals("Y")) {
                elem9.setAttribute("nillable", "true");
              }
              if (is_mandatory_attribute.equals("N")) {
                elem9.setAttribute("minOccurs", "0");
              }
            }
            else {
              // CASE OF LENGTH RESTRICTION
              elem9.setAttribute("name", trimNS(attr_name));
              if (is_nullable_attribute.equals("Y")) {
                elem9.setAttribute("nillable", "true");
              }
              if (is_mandatory_attribute.equals("N")) {
                elem9.setAttribute("minOccurs", "0");
              }
              XMLElement elemRestriction = (XMLElement) xmlDoc.createElementNS(
                  "http://www.w3.org/2001/XMLSchema",
                  "xsd:simpleType");
              elem9.appendChild(elemRestriction);

              XMLElement elemRestriction2 = (XMLElement) xmlDoc.createElementNS(
                  "http://www.w3.org/2001/XMLSchema",
                  "xsd:restriction");
              if (attrType_namespace_alias != null)
              {
                elemRestriction2.setAttribute("base",
                                              attrType_namespace_alias + ":" +
                                              attrType);
              }else
              {
                elemRestriction2.setAttribute("base", attrType);
              }
              elemRestriction.appendChild(elemRestriction2);

              XMLElement elemRestriction3 = (XMLElement) xmlDoc.createElementNS(
                  "http://www.w3.org/2001/XMLSchema",
                  "xsd:maxLength");
              // The column length becomes the facet value. For example, a dataLength of 40 gives
              // <xsd:maxLength value="40"/> under a restriction of the attribute's type.
              elemRestriction3.setAttribute("value",
                                            "" + dataLength);
              elemRestriction2.appendChild(elemRestriction3);
            }

          }
        }
        sequenceElem.appendChild(elem9); // append into sequence tag

      } // finish of for each feature attributes

      /***
       * userTypes PART
       */
      while (userTypes.size() != 0)
      {
        // userTypes is a worklist. Processing one entry can append further user-defined types and
        // XMLTypes found in its attributes, so nested types are emitted transitively. Entries are
        // only ever appended at the end, so index 0 still holds typeRef when it is marked in
        // seenTypes and removed after processing. The same key can be queued twice before it is
        // marked, which is why each pass re-checks seenTypes first.
        String typeRef = (String) userTypes.elementAt(0);
        boolean flag = isNotIn(typeRef, seenTypes);
        if (!flag)
        {
          userTypes.removeElementAt(0);
          continue;
        }

        String name_space2_segment = CacheManager.getNsUrlSegment((String)
            userTypes.elementAt(0));
        String name_space2_segment_alias = getNSAlias(CacheManager.getNsUrlSegment(
            (String) userTypes.elementAt(0)),
            rootAttrs, wfsRequest, layerNode);

        String name_segment = wfsRequest.getCacheManager().getNameSegment((String)
            userTypes.elementAt(0));

        // Types in the GML namespace get no complexType of their own. They are dropped without
        // being marked in seenTypes, so a later occurrence is checked again and dropped again.
        boolean nsgml = isNSGML(typeRef, rootAttrs, wfsRequest);
        if (nsgml)
        {
          userTypes.removeElementAt(0);
          continue;

        } else
        {
          // UDT is a composition!
          boolean collection = isCollectionType(typeRef, wfsRequest);
          // A collection type maps to a complexType whose sequence has a single repeating element,
          // describing the element type of the array.
          if (collection)      // COLLECTION (VARRAY) TYPE
          {
            XMLElement elem3 = (XMLElement) xmlDoc.createElementNS(
              "http://www.w3.org/2001/XMLSchema", "xsd:complexType");
            // The type name is the bare name segment with no namespace prefix. It must match the
            // unprefixed name used when the attribute's type reference was written.
            elem3.setAttribute("name", name_segment);
            root.appendChild(elem3);

            XMLElement elem4 = (XMLElement) xmlDoc.createElementNS(
              "http://www.w3.org/2001/XMLSchema", "xsd:sequence");
            elem3.appendChild(elem4);

            ArrayList complexTags = (ArrayList)wfsRequest.getCacheManager().
                getFeatureTypeComplexTags(typeRef);

            if (complexTags != null) {
              // only should be one tag
              int i = 0;
              // Only the first complex tag is read. An empty list throws here and ends the whole
              // method through the outer catch.
              Hashtable attrHashTable = (Hashtable) complexTags.get(i);
              String attr_name = (String) attrHashTable.get(
                  CacheConstants.XML_TYPEATTRNAME);
              String attr_name_namespace = (String) attrHashTable.get(
                  CacheConstants.XML_TYPEATTRNAMENSURL);
              getNSAlias(attr_name_namespace, rootAttrs,
                                wfsRequest, layerNode);
              String attrType = (String) attrHashTable.get(
                  CacheConstants.XML_TYPEATTRTYPE);
              String attrType_namespace = (String) attrHashTable.get(
                  CacheConstants.XML_TYPEATTRTYPENSURL);
              String attrType_namespace_alias = getNSAlias( (String)
                  attrHashTable.get(CacheConstants.XML_TYPEATTRTYPENSURL),
                  rootAttrs, wfsRequest, layerNode);

              String attrType_db = (String) attrHashTable.get(
                  CacheConstants.DB_ATTRTYPE);
              String attrArrType_db = (String) attrHashTable.get(
                      CacheConstants.DBARRTYPE);
              if (attrType_db.toUpperCase().indexOf(".XMLTYPE") > -1 &&
                  isNotIn(attrType_namespace + CacheConstants.NS_SEP + attrType,
                          seenTypes)) {
                xmlTypes.add(attrType_namespace + CacheConstants.NS_SEP + attrType); //add to list
              }
              else if (isUserDefinedType(attrType_db) &&
                  isNotIn(attrType_namespace + CacheConstants.NS_SEP + attrType
                          , seenTypes)) {
                userTypes.add(attrType_namespace + CacheConstants.NS_SEP + attrType); //add to list
              }

              // Unlike the feature attribute loop, DATALENGTH and ARRAYLENGTH must both be present
              // here, because unboxing a missing value fails.
              int attrLengt = ((Integer) attrHashTable.get(
                  CacheConstants.DATALENGTH)).intValue();
              int attrSeqNo = ((Integer) attrHashTable.get(
                  CacheConstants.ARRAYLENGTH)).intValue();
              String is_nullable_attribute = (String) attrHashTable.get(
                  CacheConstants.ISNULLABLE);

              //if it has length restriction
              boolean restriction = computeIsSizeRestrictionNeeded(attrLengt);

              // check to see if this feature type tag has embedded subtags in order to represent different parts of the object.
              ArrayList property_attr_list = null; // attribute list of the object
              property_attr_list = findComplexTypePropertyAttrs(typeRef +
                CacheConstants.FIELD_SEP + attr_name_namespace + CacheConstants.NS_SEP + attr_name,
                wfsRequest);
              XMLElement subcompTypeElem = null;
              if (property_attr_list != null &&
                  property_attr_list.size() > 0) {
                elem10 = (XMLElement) xmlDoc.createElementNS(
                    "http://www.w3.org/2001/XMLSchema",
                    "xsd:element");
                elem4.appendChild(elem10);
                elem10.setAttribute("name", attr_name);
                if (is_nullable_attribute.equals("Y")) {
                  elem10.setAttribute("nillable", "true");
                }
                // ARRAYLENGTH limits repetition. For example, 10 gives maxOccurs="10", while -1
                // gives "unbounded". A value of 0 would be written as maxOccurs="0".
                if (attrSeqNo > -1) {
                  elem10.setAttribute("maxOccurs", "" + attrSeqNo);
                }
                else {
                  elem10.setAttribute("maxOccurs", "unbounded");
                }

                XMLElement subcompElemPart = (XMLElement) xmlDoc.createElementNS(
                    "http://www.w3.org/2001/XMLSchema",
                    "xsd:complexType");
                elem10.appendChild(subcompElemPart);

                XMLElement subcompElemPart2 = (XMLElement) xmlDoc.createElementNS(
                    "http://www.w3.org/2001/XMLSchema",
                    "xsd:simpleContent");
                subcompElemPart.appendChild(subcompElemPart2);

                XMLElement subcompElemPart3 = (XMLElement) xmlDoc.createElementNS(
                    "http://www.w3.org/2001/XMLSchema",
                    "xsd:extension");
                if (attrType_namespace_alias != null) {
                  subcompElemPart3.setAttribute("base",
                                                attrType_namespace_alias +
                                                ":" + attrType);
                }
                else {
                  subcompElemPart3.setAttribute("base", attrType);
                }
                subcompElemPart2.appendChild(subcompElemPart3);

                subcompTypeElem = subcompElemPart3;

                generateComplexTypeTagAttributeInfo(layerNode,
                    name_space2_segment, name_segment,
                    attr_name_namespace, attr_name,
                    subcompTypeElem, rootAttrs,
                    wfsRequest);
              }
              else {
                // it is a normal case of an attribute and type
                elem10 = (XMLElement) xmlDoc.createElementNS(
                    "http://www.w3.org/2001/XMLSchema",
                    "xsd:element");
                elem4.appendChild(elem10);

                if (restriction == false) {
                  elem10.setAttribute("name", attr_name);
                  if ( (attrType_namespace_alias != null)) {
                    elem10.setAttribute("type", attrType_namespace_alias +
                                        ":" + attrType);
                  }
                  else {
                    elem10.setAttribute("type", attrType);
                  }
                  if (is_nullable_attribute.equals("Y")) {
                    elem10.setAttribute("nillable", "true");
                  }
                  if (attrSeqNo > -1) {
                    elem10.setAttribute("maxOccurs", "" + attrSeqNo);
                  }
                  else {
                    elem10.setAttribute("maxOccurs", "unbounded");
                  }
                }
                else {
                  elem10.setAttribute("name", attr_name);
                  if (is_nullable_attribute.equals("Y")) {
                    elem10.setAttribute("nillable", "true");
                  }

                  XMLElement subcompElemPart = (XMLElement) xmlDoc.createElementNS(
                      "http://www.w3.org/2001/XMLSchema",
                      "xsd:simpleType");
                  elem10.appendChild(subcompElemPart);

                  XMLElement subcompElemPart2 = (XMLElement) xmlDoc.createElementNS(
                      "http://www.w3.org/2001/XMLSchema",
                      "xsd:restriction");
                  subcompElemPart.appendChild(subcompElemPart2);

                  if (attrType_namespace_alias != null) {
                    subcompElemPart2.setAttribute("base",
                                                  attrType_namespace_alias +
                                                  ":" + attrType);
                  }
                  else {
                    subcompElemPart2.setAttribute("base", attrType);
                  }

                  XMLElement subcompElemPart3 = (XMLElement) xmlDoc.createElementNS(
                      "http://www.w3.org/2001/XMLSchema",
                      "xsd:maxLength");
                  subcompElemPart3.setAttribute("value", "" + attrLengt);
                  subcompElemPart2.appendChild(subcompElemPart3);
                  if (attrSeqNo > -1) {
                    elem10.setAttribute("maxOccurs", "" + attrSeqNo);
                  }
                  else {
                    elem10.setAttribute("maxOccurs", "unbounded");
                  }
                }

              }
            }

          } else // NOT A COLLECTION TYPE
          {
            // A UDT IS REGARDED AS A COMPOSITE OF OTHER ATTRIBUTES
            XMLElement elem3 = (XMLElement) xmlDoc.createElementNS(
                "http://www.w3.org/2001/XMLSchema",
                "xsd:complexType");
            elem3.setAttribute("name", name_segment);
            root.appendChild(elem3);

            XMLElement elem4 = (XMLElement) xmlDoc.createElementNS(
                "http://www.w3.org/2001/XMLSchema",
                "xsd:sequence");
            elem3.appendChild(elem4);
            // The sequence is already attached to the complexType before this call, so anything
            // the call appends to the complexType comes after the sequence.
            generateComplexTypeAttributeInfo(layerNode, name_space2_segment,
                                             name_segment,
                                             elem3, rootAttrs,
                                             wfsRequest);

            ArrayList complexTags = (ArrayList)wfsRequest.getCacheManager().
                getFeatureTypeComplexTags(typeRef);

            if (complexTags != null)
            {
              for (int i = 0; i < complexTags.size(); i++)
              {
                Hashtable attrHashTable = (Hashtable) complexTags.get(i);
                String attr_name = (String) attrHashTable.get(
                    CacheConstants.XML_TYPEATTRNAME);
                String attr_name_namespace = (String) attrHashTable.get(
                    CacheConstants.XML_TYPEATTRNAMENSURL);
                getNSAlias( (String) attrHashTable.get(
                    CacheConstants.XML_TYPEATTRNAMENSURL), rootAttrs, wfsRequest,
                                                 layerNode);

                String attrType = (String) attrHashTable.get(
                    CacheConstants.XML_TYPEATTRTYPE);
                String attrType_namespace = (String) attrHashTable.get(
                    CacheConstants.XML_TYPEATTRTYPENSURL);
                String attrType_namespace_alias = getNSAlias( (String)
                    attrHashTable.get(CacheConstants.XML_TYPEATTRTYPENSURL),
                    rootAttrs, wfsRequest, layerNode);
                String attrType_db = (String) attrHashTable.get(
                    CacheConstants.DB_ATTRTYPE);
                if (attrType_db.toUpperCase().indexOf(".XMLTYPE") > -1 &&
                    isNotIn(attrType_namespace + CacheConstants.NS_SEP + attrType,
                            seenTypes)) {
                  xmlTypes.add(attrType_namespace + CacheConstants.NS_SEP + attrType); //add to list
                }
                else if (isUserDefinedType(attrType_db) &&
                    isNotIn(attrType_namespace + CacheConstants.NS_SEP + attrType
                            , seenTypes)) {
                  userTypes.add(attrType_namespace + CacheConstants.NS_SEP + attrType); //add to list
                }

                int attrLengt = ( (Integer) attrHashTable.get(
                    CacheConstants.DATALENGTH)).intValue();

                print(" CacheConstants.DATALENGTH  : "+attrLengt);
                String is_nullable_attribute = (String) attrHashTable.get(
                    CacheConstants.ISNULLABLE);

                //if it has length restriction
                boolean restriction = computeIsSizeRestrictionNeeded(attrLengt);

                // check to see if this feature type tag has embedded subtags in order to represent different parts of the object.
                 ArrayList property_attr_list = null;
                 property_attr_list = findComplexTypePropertyAttrs(typeRef + CacheConstants.FIELD_SEP + attr_name_namespace + CacheConstants.NS_SEP + attr_name, wfsRequest) ;
                 XMLElement subcompTypeElem = null;

                 if (property_attr_list != null && property_attr_list.size() > 0)
                 {
                     elem10 = (XMLElement) xmlDoc.createElementNS(
                               "http://www.w3.org/2001/XMLSchema", "xsd:element");
                     elem4.appendChild(elem10);
                     // Members of a non-collection type get no maxOccurs, so each one occurs once
                     // by default.
                     elem10.setAttribute("name", attr_name);
                     if (is_nullable_attribute.equals("Y"))
                     {
                       elem10.setAttribute("nillable", "true");
                     }

                     XMLElement subcompElemPart = (XMLElement) xmlDoc.createElementNS(
                            "http://www.w3.org/2001/XMLSchema", "xsd:complexType");
                     elem10.appendChild(subcompElemPart);

                     XMLElement subcompElemPart2 = (XMLElement) xmlDoc.createElementNS(
                              "http://www.w3.org/2001/XMLSchema", "xsd:simpleContent");
                     subcompElemPart.appendChild(subcompElemPart2);

                     XMLElement subcompElemPart3 = (XMLElement) xmlDoc.createElementNS(
                               "http://www.w3.org/2001/XMLSchema", "xsd:extension");
                     if ( (attrType_namespace_alias != null)) {
                        subcompElemPart3.setAttribute("base", attrType_namespace_alias + ":" + attrType);
                     }
                     else {
                       subcompElemPart3.setAttribute("base", attrType);
                     }
                     subcompElemPart2.appendChild(subcompElemPart3);

                     subcompTypeElem = subcompElemPart3;

                     generateComplexTypeTagAttributeInfo(layerNode,
                                                         name_space2_segment, name_segment, attr_name_namespace, attr_name,
                                                         subcompTypeElem, rootAttrs,
                                                         wfsRequest);
                 }
                 else
                 {
                   elem10 = (XMLElement) xmlDoc.createElementNS(
                       "http://www.w3.org/2001/XMLSchema", "xsd:element");
                   elem4.appendChild(elem10);

                   if (restriction == false) {
                     elem10.setAttribute("name", attr_name);
                     if ( (attrType_namespace_alias != null)) {
                       elem10.setAttribute("type", attrType_namespace_alias +
                                           ":" + attrType);
                     }
                     else {
                       elem10.setAttribute("type", attrType);
                     }
                     if (is_nullable_attribute.equals("Y")) {
                       elem10.setAttribute("nillable", "true");
                     }
                   }
                   else {
                     elem10.setAttribute("name", attr_name);
                     if (is_nullable_attribute.equals("Y")) {
                       elem10.setAttribute("nillable", "true");
                     }

                     XMLElement subcompElemPart = (XMLElement) xmlDoc.createElementNS(
                         "http://www.w3.org/2001/XMLSchema", "xsd:simpleType");
                     elem10.appendChild(subcompElemPart);

                     XMLElement subcompElemPart2 = (XMLElement) xmlDoc.createElementNS(
                         "http://www.w3.org/2001/XMLSchema", "xsd:restriction");
                     subcompElemPart.appendChild(subcompElemPart2);

                     if ( (attrType_namespace_alias != null)) {
                       subcompElemPart2.setAttribute("base",
                                                     attrType_namespace_alias +
                                                     ":" + attrType);
                     }
                     else {
                       subcompElemPart2.setAttribute("base", attrType);
                     }

                     XMLElement subcompElemPart3 = (XMLElement) xmlDoc.
                         createElementNS("http://www.w3.org/2001/XMLSchema",
                                         "xsd:maxLength");
                     subcompElemPart3.setAttribute("value", "" + attrLengt);
                     subcompElemPart2.appendChild(subcompElemPart3);

                   }
                 }
               }
            }
          }
        }
        // mark the type as done
        seenTypes.put(( (String) userTypes.elementAt(0)).trim(), "1");
        // REMOVE ELEMENT OF THE ArrayList userTypes
        userTypes.removeElementAt(0);

      } // finish of WHILE LOOP userTypes LIST



      // ADD AN INCLUDE TAG FOR EACH XMLTYPE
      /*****
       * xmlTypes PART
       */
      while (xmlTypes.size() != 0)
      {
        String xmlTypeId = "";
        String xmlTypeNS = "";

        String xmlTypeOBJ = (String) xmlTypes.elementAt(0);

        String name_space2_segment = CacheManager.getNsUrlSegment((String)
                xmlTypes.elementAt(0));

        boolean flag = isNotIn(xmlTypeOBJ, seenTypes);

        if (!flag)
        {
          xmlTypes.removeElementAt(0);
          continue;
        }

        // The wrapper id depends on featureTypeID. That is -1 when the feature type name was not
        // found in the cache map.
        xmlTypeId = getSrcXMLDocInfo(conn, featureTypeID, xmlTypeOBJ, wfsRequest.getCacheManager());

        print("xmlTypeId : "+xmlTypeId);

        xmlTypeNS = name_space2_segment;
        print("xmlTypeNS : "+xmlTypeNS);

        print("WFSConstants.SERVLET_DIR: "+wfsRequest.getGetBaseURI());

        XMLElement include_tag = (XMLElement) xmlDoc.createElementNS(
                        "http://www.w3.org/2001/XMLSchema",
                        "xsd:include");
        include_tag.setAttribute("namespace", xmlTypeNS);
        // The location is the request's base URI plus the wrapper id. For example, id 7 gives
        // "<base>?xmlTypeWrapperId=7". The base comes from wfsRequest, not from the baseURI
        // argument.
        include_tag.setAttribute("schemaLocation",
                                 wfsRequest.getGetBaseURI() + "?xmlTypeWrapperId=" +
                                 xmlTypeId);

        root.appendChild(include_tag);

        // ADD TO CACHE CheckList
        seenTypes.put( ( (String) xmlTypes.elementAt(0)).trim(), "1");
        // The key is marked in seenTypes, trimmed, before removal, so later feature types in the
        // same response do not include the same XMLType again.
        xmlTypes.removeElementAt(0);

      } // loop for XMLTypes

    } catch (Exception ex) {
	  // Every Exception raised above ends up here and is only logged. That includes the
	  // WFSException raised at the property-attribute lookup. The method then returns normally,
	  // and the caller keeps a schema with whatever elements had been appended up to that point.
	  if(debug) ex.printStackTrace(System.out);
	  logger.fatal(ex);
    }
  }

} // END OF CLASS
