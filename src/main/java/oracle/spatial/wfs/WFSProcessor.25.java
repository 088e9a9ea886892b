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

public class WFSProcessor {

		static Logger logger =  Logger.getLogger("oracle.spatial.wfs.WFSProcessor");
		/**
		 * When true, stack traces are also printed to standard output before logging.
		 */
		static boolean debug = false;
		
		// Builds the XML schema that describes a feature type, including its attributes,
		// the complex types it uses and includes for its XMLType wrapper types.
		public static XMLDocument generateFeatureTypeXSD(Connection conn, String typeNS, String typeName, 
												 CacheManager cm, String describeFeatureURL) throws Exception {
			// Keys are type namespace + NS_SEP + type name, trimmed. The value "1" only marks a
			// type as done.
			Hashtable includedTypeNames = new Hashtable();			
			// Maps prefix to namespace URL. It is filled throughout and only applied to the root
			// at the end.
			Hashtable nsAlias = new Hashtable();

			XMLElement elemLatest;

			XMLDocument doc = null;
			int featureTypeId = -1;

			// retrieve feature type Id from ftList corresponding to typeNS,typeName
			try {
				Hashtable ftIdName = cm.getFtIdNameMap();
                Enumeration eIds = ftIdName.keys();
                while(eIds.hasMoreElements()) {
                    Integer key = (Integer)eIds.nextElement();
                    // Every id is scanned and the last match wins. If no entry equals typeNS +
                    // NS_SEP + typeName, featureTypeId stays -1 and is passed on to
                    // getSrcXMLDocInfo as is.
                    if(((String)ftIdName.get(key)).equals(typeNS+CacheConstants.NS_SEP+typeName))
                        featureTypeId = key.intValue();
                }
                
				boolean isGML3 = false;
				// ask the cache whether the feature type is GML3
				if (cm.isGML3(typeNS+CacheConstants.NS_SEP+typeName)){
					isGML3 = true;
				}
				
				// create and init document
				doc = new XMLDocument();
				// create the schema element root node
				nsAlias.put("xsd", "http://www.w3.org/2001/XMLSchema");
				nsAlias.put("gml", CacheConstants.GML_URL);

				XMLElement rootElt = generateDescribeFeatureRoot(doc, typeNS, isGML3);
				elemLatest = rootElt;
				
				String complexTypeName;
				XMLElement xsdElement;
				
				// create top level xsdElement node
				xsdElement = (XMLElement) doc.createElementNS("http://www.w3.org/2001/XMLSchema", "xsd:element");

					// The untrimmed name goes into the type reference, while the complexType's
					// name attribute uses trimNS of the same string.
					complexTypeName = typeName + "Type";

				// give name to top level xsdElement
				xsdElement.setAttribute("name", trimNS(typeName));

				// give type to top level xsdElement
				String alias = getNSAlias(typeNS, nsAlias);
				if (alias == null) {
					alias = generateAlias(nsAlias);
					nsAlias.put(alias, typeNS);
				}
				if (alias != null) {
					xsdElement.setAttribute("type", alias + ":" + complexTypeName);
				} else {
					xsdElement.setAttribute("type", complexTypeName);
				}
				// The "gml" prefix used here was put in nsAlias above, so it gets declared on the
				// root.
				xsdElement.setAttribute("substitutionGroup", "gml:_Feature");
				rootElt.appendChild(xsdElement);

				// create definition of complex type
				xsdElement = (XMLElement) doc.createElementNS("http://www.w3.org/2001/XMLSchema", "xsd:complexType");
				xsdElement.setAttribute("name", trimNS(complexTypeName));
				rootElt.appendChild(xsdElement);

				// throw in complexContent
				XMLElement complexContentElem = (XMLElement) doc.createElementNS("http://www.w3.org/2001/XMLSchema",
                                                                                 "xsd:complexContent");
				xsdElement.appendChild(complexContentElem);

				// throw in extension
                XMLElement extensionElem = (XMLElement) doc.createElementNS("http://www.w3.org/2001/XMLSchema",
                                                                            "xsd:extension");
                extensionElem.setAttribute("base", "gml:AbstractFeatureType");
                complexContentElem.appendChild(extensionElem);

				// throw in sequence tag corresponding to complex type extension
				XMLElement sequenceElem = (XMLElement) doc.createElementNS("http://www.w3.org/2001/XMLSchema",
																		   "xsd:sequence");
				extensionElem.appendChild(sequenceElem);

                // Called after the sequence is appended, so anything it adds to extensionElem
                // follows the sequence. XML Schema requires that order for attribute declarations.
                generateFeatureTypeAttributeInfo(typeNS, typeName, extensionElem, nsAlias, cm);
				
				ArrayList list = (ArrayList) cm.getFeatureTypeTags().get(typeNS+CacheConstants.NS_SEP+typeName);
				
				// list of type names, for which definitions haven't been generated
                Vector plainTypeNames = new Vector();
                Vector xmlTypeNames = new Vector();

                for (int i =0;i < list.size(); i++) {
					Hashtable hash = (Hashtable) list.get(i);
					String attrName = (String)hash.get(CacheConstants.ATTRNAME);
					String attrNameNS = (String)hash.get(CacheConstants.ATTRNAMENSURL);

                    // Every namespace seen is registered, even for the element name, so
                    // setRootAttrs can declare all prefixes on the root.
                    String nsPrefix = getNSAlias((String)hash.get(CacheConstants.ATTRNAMENSURL), nsAlias);
                    if(nsPrefix == null) {
                        nsPrefix = generateAlias(nsAlias);
                        nsAlias.put(nsPrefix,(String)hash.get(CacheConstants.ATTRNAMENSURL));
                    }

					String attrType = (String)hash.get(CacheConstants.ATTRTYPE);
					String attrTypeNS = (String)hash.get(CacheConstants.ATTRTYPENSURL);
				    String prefix = getNSAlias((String)hash.get(CacheConstants.ATTRTYPENSURL), nsAlias);
				    if (prefix == null) {
						prefix = generateAlias(nsAlias);
						nsAlias.put(prefix,(String)hash.get(CacheConstants.ATTRTYPENSURL));
					}
					
					String colName = (String)hash.get(CacheConstants.COLUMNNAME);
					
					int seqNo = ((Integer)hash.get(CacheConstants.ATTRSEQNO)).intValue();
					int dataLen = 0;
					// Here DATALENGTH may be absent and then counts as 0, meaning no size
					// restriction. The nested-type rows below unbox it without a null check.
					if (hash.get(CacheConstants.DATALENGTH)!= null)
						dataLen = ((Integer)hash.get(CacheConstants.DATALENGTH)).intValue();
					String colDType = (String)hash.get(CacheConstants.COLUMN_DATA_TYPE);
					// if colDType is user defined type, then it is complex type...
					String isNullable = (String)hash.get(CacheConstants.ISNULLABLE);
					String isMandatory = (String)hash.get(CacheConstants.ISMANDATORY);

					// add included type names to process; updates list of type names to process
					if(colDType.toUpperCase().indexOf(".XMLTYPE")>-1
							&& isNotIn(attrTypeNS + CacheConstants.NS_SEP + attrType, includedTypeNames)) {
							xmlTypeNames.add(attrTypeNS + CacheConstants.NS_SEP + attrType);
					} else if (isUserDefinedType(colDType)
							&& isNotIn(attrTypeNS + CacheConstants.NS_SEP + attrType, includedTypeNames)) {
							plainTypeNames.add(attrTypeNS + CacheConstants.NS_SEP + attrType);
					} 
					
					// attribute has size restriction
					boolean has_size_restriction = false;
					if (dataLen > 0) has_size_restriction = true;
					
					// do we have sub-attributes?
					ArrayList propRows  = null;
					// The exception is logged here, rethrown, then logged again and swallowed by
					// the outer handler.
					try {
						String propTypeNs = typeNS;
						String propTypeName = typeName;
						String bgaPropName = attrName;
						String bgaPropNs = typeNS;
				        propRows  = findPropertyAttrs(propTypeNs, propTypeName, bgaPropNs, bgaPropName, cm);
					} catch(Exception e) {
						if(debug) e.printStackTrace(System.out);
						logger.fatal(e);
						throw e;
					}
					
					// do related processing of sub-attributes here...
					{
						XMLElement xsdSubElement;
						// attrType is split on '|'. For example, "Point|Polygon" gives a choice of
						// ref="gml:Point" and ref="gml:Polygon". Empty tokens are skipped, so
						// "A||B" yields two refs. The prefix is always the literal "gml",
						// registered at the top.
						if (isChoiceSpatialElemRefs(attrType)) {
                            if (propRows != null && propRows.size() > 0) {
                                xsdSubElement = (XMLElement) doc.createElementNS("http://www.w3.org/2001/XMLSchema", "xsd:element");
                                xsdSubElement.setAttribute("name", trimNS(attrName));
                                // Only the exact value "Y" makes the element nillable. A null flag
                                // throws here.
                                if (isNullable.equals("Y"))
                                    xsdSubElement.setAttribute("nillable", "true");
                                // Only "N" sets minOccurs to 0. Any other value leaves the schema
                                // default of one.
                                if (isMandatory.equals("N"))
                                    xsdSubElement.setAttribute("minOccurs", "0");

                                XMLElement complexTypeElem = (XMLElement) doc.createElementNS("http://www.w3.org/2001/XMLSchema",
                                    "xsd:complexType");
                                xsdSubElement.appendChild(complexTypeElem);

                                XMLElement complexContent = complexTypeElem;
                                XMLElement xsdChoiceElement = (XMLElement) doc.createElementNS("http://www.w3.org/2001/XMLSchema", "xsd:choice");
                                complexContent.appendChild(xsdChoiceElement);

                                // attrType is a '|'-separated list of gml type names

                            StringTokenizer st = new StringTokenizer(attrType, "|");
                            String localName = null;
                            String prefixedRef = null;
                            XMLElement prefixedRefElem = null;
                            String gmlPrefix = "gml";
                            while (st.hasMoreTokens()) {

                                String nonBase = st.nextToken();
                                prefixedRefElem = (XMLElement) doc.createElementNS("http://www.w3.org/2001/XMLSchema", "xsd:element");
                                localName = nonBase;
                                prefixedRef = gmlPrefix + ":" + localName;
                                prefixedRefElem.setAttribute("ref", prefixedRef);
                                xsdChoiceElement.appendChild(prefixedRefElem);
                            }
                            // Runs after the choice is appended, so attributes added to the
                            // complex type follow the choice.
                            generateFeatureTypeTagAttributeInfo(typeNS, typeName, typeNS, attrName, complexContent, nsAlias, cm);
                            // end choice spatial parts
                            } else {

                                xsdSubElement = (XMLElement) doc.createElementNS("http://www.w3.org/2001/XMLSchema", "xsd:element");
                                xsdSubElement.setAttribute("name", trimNS(attrName));
                                if (isNullable.equals("Y"))
                                    xsdSubElement.setAttribute("nillable", "true");
                                if (isMandatory.equals("N"))
                                    xsdSubElement.setAttribute("minOccurs", "0");

                                XMLElement complexTypeElem = (XMLElement) doc.createElementNS("http://www.w3.org/2001/XMLSchema",
                                    "xsd:complexType");
                                xsdSubElement.appendChild(complexTypeElem);

                                XMLElement complexContent = complexTypeElem;
                                XMLElement xsdChoiceElement = (XMLElement) doc.createElementNS("http://www.w3.org/2001/XMLSchema", "xsd:choice");
                                complexContent.appendChild(xsdChoiceElement);

                                // geometry attribute with no sub-properties
                                // attrType is a '|'-separated list of gml type names

                            StringTokenizer st = new StringTokenizer(attrType, "|");
                            String localName = null;
                            String prefixedRef = null;
                            XMLElement prefixedRefElem = null;
                            String gmlPrefix = "gml";
                            while (st.hasMoreTokens()) {

                                String nonBase = st.nextToken();
                                prefixedRefElem = (XMLElement) doc.createElementNS("http://www.w3.org/2001/XMLSchema", "xsd:element");
                                localName = nonBase;
                                prefixedRef = gmlPrefix + ":" + localName;
                                prefixedRefElem.setAttribute("ref", prefixedRef);
                                xsdChoiceElement.appendChild(prefixedRefElem);
                            } // end while
                        }

                        } else if (propRows != null && propRows.size() > 0) {
                            // complex type with simple content, so xsd extension on simpleContent
                            xsdSubElement = (XMLElement) doc.createElementNS("http://www.w3.org/2001/XMLSchema", "xsd:element");
                            xsdSubElement.setAttribute("name", trimNS(attrName));
                            if (isNullable.equals("Y"))
                                xsdSubElement.setAttribute("nillable", "true");
                            if (isMandatory.equals("N"))
                                xsdSubElement.setAttribute("minOccurs", "0");

                            XMLElement complexTypeElem = (XMLElement) doc.createElementNS("http://www.w3.org/2001/XMLSchema",
                                "xsd:complexType");
                            xsdSubElement.appendChild(complexTypeElem);

                            XMLElement simpleContentElem = (XMLElement) doc.createElementNS("http://www.w3.org/2001/XMLSchema", "xsd:simpleContent");
                            complexTypeElem.appendChild(simpleContentElem);

                            XMLElement extensionElem2 = (XMLElement) doc.createElementNS("http://www.w3.org/2001/XMLSchema", "xsd:extension");

                            // The block above assigns an alias whenever none is found, so prefix
                            // is null here only if generateAlias returned null.
                            if (prefix != null) {
                                extensionElem2.setAttribute("base", prefix + ":" + attrType);
                            } else
                                extensionElem2.setAttribute("base", attrType);

                            simpleContentElem.appendChild(extensionElem2);

							generateFeatureTypeTagAttributeInfo(typeNS, typeName, typeNS, attrName, extensionElem2, nsAlias, cm);
						} else {
							// simple content (like double, string, etc.)
							xsdSubElement = (XMLElement)doc.createElementNS("http://www.w3.org/2001/XMLSchema", "xsd:element");
							// An element cannot carry both a type attribute and an inline type.
							// With a restriction, the type moves to the restriction base instead.
							// For example, dataLen 40 gives maxLength value="40".
							if (has_size_restriction == false) {
								xsdSubElement.setAttribute("name", trimNS(attrName));
								if (prefix != null)
									xsdSubElement.setAttribute("type", prefix + ":" + attrType);
								else
									xsdSubElement.setAttribute("type", attrType);
								if (isNullable.equals("Y"))
									xsdSubElement.setAttribute("nillable", "true");
                                if (isMandatory.equals("N"))
                                    xsdSubElement.setAttribute("minOccurs", "0");
							} else {
								xsdSubElement.setAttribute("name", trimNS(attrName));
								if (isNullable.equals("Y"))
									xsdSubElement.setAttribute("nillable", "true");
								if (isMandatory.equals("N"))
                                    xsdSubElement.setAttribute("minOccurs", "0");
								XMLElement simpleTypeElem = (XMLElement)doc.createElementNS("http://www.w3.org/2001/XMLSchema", "xsd:simpleType");
								xsdSubElement.appendChild(simpleTypeElem);
						
								XMLElement restrictionElem = (XMLElement)doc.createElementNS("http://www.w3.org/2001/XMLSchema", "xsd:restriction");
								if (prefix != null)
									restrictionElem.setAttribute("base", prefix + ":" + attrType);
								else	
									restrictionElem.setAttribute("base", attrType);
								simpleTypeElem.appendChild(restrictionElem);
						
								XMLElement maxLengthElem = (XMLElement)doc.createElementNS("http://www.w3.org/2001/XMLSchema", "xsd:maxLength");
								maxLengthElem.setAttribute("value", "" + dataLen);
								restrictionElem.appendChild(maxLengthElem);
							}
						}

						// Every branch above assigns xsdSubElement, so each attribute row adds
						// exactly one element.
						sequenceElem.appendChild(xsdSubElement);
					}
				}

				// type names discovered while processing are appended to the lists below,
				// so the loops run until no new type names turn up

                // while there are plain types still to be generated...
                while(plainTypeNames.size() != 0){
                    if(!isNotIn((String)plainTypeNames.elementAt(0), includedTypeNames)){    //if already added...
                        plainTypeNames.removeElementAt(0);
                        continue;
                    }
                    String typeNS1 = CacheManager.getNsUrlSegment((String)plainTypeNames.elementAt(0));
                    String nsPrefix1 = getNSAlias(CacheManager.getNsUrlSegment((String)plainTypeNames.elementAt(0)), nsAlias);
                    if(nsPrefix1 == null) {
                        nsPrefix1 = generateAlias(nsAlias);
                        nsAlias.put(nsPrefix1, CacheManager.getNsUrlSegment((String)plainTypeNames.elementAt(0)));
                    }
                    String typeName1 = cm.getNameSegment((String)plainTypeNames.elementAt(0));

				    // Types in the GML namespace are defined by GML itself. They are dropped
				    // without being recorded, so a later copy is checked and dropped again.
				    if (isNSGML((String)plainTypeNames.elementAt(0), cm)) { 
					   plainTypeNames.removeElementAt(0);
					   continue;
				    } else if (isCollectionType((String)plainTypeNames.elementAt(0), cm)) {
					   // generate complex type def with element with cardinality
					   // get list of included complex types
					   list = cm.getFeatureTypeComplexTags((String)plainTypeNames.elementAt(0));

					   // generate the complex type definition
					   XMLElement complexTypeDefElem = (XMLElement)doc.createElementNS("http://www.w3.org/2001/XMLSchema", "xsd:complexType");
					   complexTypeDefElem.setAttribute("name", typeName1);
					   elemLatest.appendChild(complexTypeDefElem);

					   // throw in a sequence tag
					   XMLElement sequenceElem1 = (XMLElement)doc.createElementNS("http://www.w3.org/2001/XMLSchema", "xsd:sequence");
					   complexTypeDefElem.appendChild(sequenceElem1);
					
					   // Only the first row describes a collection's element. A non-null but empty
					   // list throws at get(0) and ends generation through the outer handler.
					   if (list != null) {
							  // the collection's element is described by the first row

                              Hashtable hash = (Hashtable) list.get(0);

							  String attrName = (String)hash.get(CacheConstants.XML_TYPEATTRNAME);
                              String attrNameNS = (String)hash.get(CacheConstants.XML_TYPEATTRNAMENSURL);

                              String nsPrefix2 = getNSAlias((String)hash.get(CacheConstants.XML_TYPEATTRNAMENSURL), nsAlias);
                              if(nsPrefix2 == null) {
                                  nsPrefix2 = generateAlias(nsAlias);
                                  nsAlias.put(nsPrefix2, (String)hash.get(CacheConstants.XML_TYPEATTRNAMENSURL));
                              }

                              String attrType = (String)hash.get(CacheConstants.XML_TYPEATTRTYPE);
                              String attrTypeNS = (String)hash.get(CacheConstants.XML_TYPEATTRTYPENSURL);
                              String prefix2 = getNSAlias((String)hash.get(CacheConstants.XML_TYPEATTRTYPENSURL), nsAlias);
                              if (prefix2 == null) {
								prefix2 = generateAlias(nsAlias);
								nsAlias.put(prefix2,(String)hash.get(CacheConstants.XML_TYPEATTRTYPENSURL));
							  }
							
							  // we need DB_ATTRTYPE to figure out is XMLTYPE
							  // could be another complex type
							  String dbAttrType = (String)hash.get(CacheConstants.DB_ATTRTYPE);
                              String dbArrType = (String)hash.get(CacheConstants.DBARRTYPE);
							
									
							  // add included type names to process; updates list of type names to process
							  if(dbAttrType.toUpperCase().indexOf(".XMLTYPE")>-1
									  && isNotIn(attrTypeNS + CacheConstants.NS_SEP + attrType, includedTypeNames)) {
									xmlTypeNames.add(attrTypeNS + CacheConstants.NS_SEP + attrType);
							  } else if (isUserDefinedType(dbAttrType)
									  && isNotIn(attrTypeNS + CacheConstants.NS_SEP + attrType, includedTypeNames)) {
									plainTypeNames.add(attrTypeNS + CacheConstants.NS_SEP + attrType);
							  } 
							
							  // simple attr, or complex attr?

							  int dataLen = 0;
							  // ARRAYLENGTH must be present. Any value of 0 or more is written
							  // literally as maxOccurs, for example 10 gives maxOccurs="10", and
							  // -1 gives "unbounded".
							  int cardinality = ((Integer)hash.get(CacheConstants.ARRAYLENGTH)).intValue();
							  String isNullable = (String)hash.get(CacheConstants.ISNULLABLE);
							  // need to get at least data length here...
                              dataLen = ((Integer)hash.get(CacheConstants.DATALENGTH)).intValue();
                            
							  boolean has_size_restriction=false;
                              // Nested rows decide the size restriction through this helper, while
                              // top-level attributes use dataLen > 0 directly.
                              has_size_restriction = computeIsSizeRestrictionNeeded(dataLen);
							
							  ArrayList propRows=null;
							  // do we have sub-attributes?						
                              String tnsn = (String)plainTypeNames.elementAt(0) + CacheConstants.FIELD_SEP +
									   attrNameNS + CacheConstants.NS_SEP + attrName;
							  propRows = findComplexTypePropertyAttrs(tnsn, cm);

                              if (propRows != null && propRows.size() > 0) {
								XMLElement elemInSeq = (XMLElement) doc.createElementNS("http://www.w3.org/2001/XMLSchema", "xsd:element");
								sequenceElem1.appendChild(elemInSeq);
								// Nested element names use attrName as stored, without trimNS.
								elemInSeq.setAttribute("name", attrName);

								if (isNullable.equals("Y")) elemInSeq.setAttribute("nillable", "true");
								// do we have cardinality here?
								if (cardinality > -1)
									elemInSeq.setAttribute("maxOccurs", "" + cardinality);
								else
									elemInSeq.setAttribute("maxOccurs", "unbounded");
								
								XMLElement complexTypeElem = (XMLElement) doc.createElementNS("http://www.w3.org/2001/XMLSchema", "xsd:complexType");
								elemInSeq.appendChild(complexTypeElem);

								// throw in simpleContent element
								XMLElement simpleContentElem = (XMLElement) doc.createElementNS("http://www.w3.org/2001/XMLSchema", "xsd:simpleContent");
								complexTypeElem.appendChild(simpleContentElem);
													
								XMLElement extensionElem2 = (XMLElement) doc.createElementNS("http://www.w3.org/2001/XMLSchema", "xsd:extension");
								if (prefix2 != null) {
									extensionElem2.setAttribute("base", prefix2 + ":" + attrType);
								} else
									extensionElem2.setAttribute("base", attrType);
								simpleContentElem.appendChild(extensionElem2);							   							
							   
								// get at simple attributes
								generateComplexTypeTagAttributeInfo(typeNS1, typeName1, attrNameNS, attrName, extensionElem2, nsAlias, cm);
															
							  } else {
								XMLElement elemInSeq = (XMLElement) doc.createElementNS("http://www.w3.org/2001/XMLSchema", "xsd:element");
                                sequenceElem1.appendChild(elemInSeq);

								// generate according to: has_size_restriction
								if (! has_size_restriction) {
								   elemInSeq.setAttribute("name", attrName);
								   if (prefix2 != null)
									  elemInSeq.setAttribute("type", prefix2 + ":" + attrType);
								   else
									  elemInSeq.setAttribute("type", attrType);
				
								   if (isNullable.equals("Y"))
									  elemInSeq.setAttribute("nillable", "true");	

								   if (cardinality > -1)
									  elemInSeq.setAttribute("maxOccurs", "" + cardinality);
								   else
									  elemInSeq.setAttribute("maxOccurs", "unbounded");																										   
								} else {
								   elemInSeq.setAttribute("name", attrName);	
								   if (isNullable.equals("Y"))
									  elemInSeq.setAttribute("nillable", "true");							

								   XMLElement simpleTypeElem = (XMLElement) doc.createElementNS("http://www.w3.org/2001/XMLSchema", "xsd:simpleType");
								   elemInSeq.appendChild(simpleTypeElem);
				
								   XMLElement restrictionElem = (XMLElement) doc.createElementNS("http://www.w3.org/2001/XMLSchema", "xsd:restriction");
								   simpleTypeElem.appendChild(restrictionElem);		
								   if (prefix2 != null)
									  restrictionElem.setAttribute("base", prefix2 + ":" + attrType);
								   else
									  restrictionElem.setAttribute("base", attrType);	
				
								   XMLElement maxLengthElem = (XMLElement) doc.createElementNS("http://www.w3.org/2001/XMLSchema", "xsd:maxLength");
								   restrictionElem.appendChild(maxLengthElem);					    
								   maxLengthElem.setAttribute("value", "" + dataLen);	

								   if (cardinality > -1)
									  elemInSeq.setAttribute("maxOccurs", "" + cardinality);
								   else
									  elemInSeq.setAttribute("maxOccurs", "unbounded");									
								}
							  }
				     } // end of if there are rows...

					// The name is recorded trimmed, which is what isNotIn is checked against for
					// later entries.
					includedTypeNames.put(((String)plainTypeNames.elementAt(0)).trim(),"1");
				    plainTypeNames.removeElementAt(0);  // done with processing this plain type...
				    continue;									
				} else {
				   // generate complex type def; get list of included complex types
				   list = cm.getFeatureTypeComplexTags((String)plainTypeNames.elementAt(0));

				   // generate the complex type definition
				   XMLElement complexTypeDefElem = (XMLElement) doc.createElementNS("http://www.w3.org/2001/XMLSchema", "xsd:complexType");
				   complexTypeDefElem.setAttribute("name", typeName1);
				   elemLatest.appendChild(complexTypeDefElem);

				   // throw in a sequence tag
				   XMLElement sequenceElem1 = (XMLElement) doc.createElementNS("http://www.w3.org/2001/XMLSchema", "xsd:sequence");
				   complexTypeDefElem.appendChild(sequenceElem1);
									
				   // generate simple attrs of the xmltype
				   generateComplexTypeAttributeInfo(typeNS1, typeName1, complexTypeDefElem, nsAlias, cm);
									
				   if (list != null) {
						for (int i =0;i < list.size(); i++) {
							// generate a xsd element for each row

							Hashtable hash = (Hashtable) list.get(i);
							
							String attrName = (String)hash.get(CacheConstants.XML_TYPEATTRNAME);
							String attrNameNS = (String)hash.get(CacheConstants.XML_TYPEATTRNAMENSURL);

							String nsPrefix2 = getNSAlias((String)hash.get(CacheConstants.XML_TYPEATTRNAMENSURL), nsAlias);
							if(nsPrefix2 == null) {
							   nsPrefix2 = generateAlias(nsAlias);
							   nsAlias.put(nsPrefix2, (String)hash.get(CacheConstants.XML_TYPEATTRNAMENSURL));
						    }

							String attrType = (String)hash.get(CacheConstants.XML_TYPEATTRTYPE);
							String attrTypeNS = (String)hash.get(CacheConstants.XML_TYPEATTRTYPENSURL);
							String prefix2 = getNSAlias((String)hash.get(CacheConstants.XML_TYPEATTRTYPENSURL), nsAlias);
							if (prefix2 == null) {
							   prefix2 = generateAlias(nsAlias);
							   nsAlias.put(prefix2,(String)hash.get(CacheConstants.XML_TYPEATTRTYPENSURL));
						    }
							
							// we need DB_ATTRTYPE to figure out is XMLTYPE
							// could be another complex type
							String dbAttrType = (String)hash.get(CacheConstants.DB_ATTRTYPE);
						
								
							// add included type names to process; updates list of type names to process
							if(dbAttrType.toUpperCase().indexOf(".XMLTYPE")>-1
									&& isNotIn(attrTypeNS + CacheConstants.NS_SEP + attrType, includedTypeNames)) {
							      xmlTypeNames.add(attrTypeNS + CacheConstants.NS_SEP + attrType);
							} else if (isUserDefinedType(dbAttrType)
									&& isNotIn(attrTypeNS + CacheConstants.NS_SEP + attrType, includedTypeNames)) {
							      plainTypeNames.add(attrTypeNS + CacheConstants.NS_SEP + attrType);
							} 
					
							// simple attr, or complex attr?

							int dataLen = 0;
							
							// need to get at least data length here...
							dataLen = ((Integer)hash.get(CacheConstants.DATALENGTH)).intValue();
							print(" CacheConstants.DATALENGTH  : " + dataLen);
							String isNullable = (String)hash.get(CacheConstants.ISNULLABLE);
							boolean has_size_restriction=false;
							has_size_restriction = computeIsSizeRestrictionNeeded(dataLen);
							
							// do we have sub-attributes?						
							ArrayList propRows = null;
							
							String tnsn = (String)plainTypeNames.elementAt(0) + CacheConstants.FIELD_SEP +
										  attrNameNS + CacheConstants.NS_SEP + attrName;
							propRows = findComplexTypePropertyAttrs(tnsn, cm);
							
                            if (propRows != null && propRows.size() > 0) {
							   XMLElement elemInSeq = (XMLElement) doc.createElementNS("http://www.w3.org/2001/XMLSchema", "xsd:element");
								sequenceElem1.appendChild(elemInSeq);
								elemInSeq.setAttribute("name", attrName);
								
								// Non-collection rows get no maxOccurs, so each element occurs at
								// most once.
								if (isNullable.equals("Y")) elemInSeq.setAttribute("nillable", "true");

								XMLElement complexTypeElem = (XMLElement) doc.createElementNS("http://www.w3.org/2001/XMLSchema", "xsd:complexType");
								elemInSeq.appendChild(complexTypeElem);

								// throw in simpleContent element
								XMLElement simpleContentElem = (XMLElement) doc.createElementNS("http://www.w3.org/2001/XMLSchema", "xsd:simpleContent");
								complexTypeElem.appendChild(simpleContentElem);
													
								XMLElement extensionElem2 = (XMLElement) doc.createElementNS("http://www.w3.org/2001/XMLSchema", "xsd:extension");

								if (prefix2 != null) {
									extensionElem2.setAttribute("base", prefix2 + ":" + attrType);
								} else
									extensionElem2.setAttribute("base", attrType);
								simpleContentElem.appendChild(extensionElem2);

								generateComplexTypeTagAttributeInfo(typeNS1, typeName1, attrNameNS, attrName, extensionElem2, nsAlias, cm);
							   
                            } else {
								XMLElement elemInSeq = (XMLElement) doc.createElementNS("http://www.w3.org/2001/XMLSchema", "xsd:element");
                                sequenceElem1.appendChild(elemInSeq);
                                if (! has_size_restriction) {
                                    elemInSeq.setAttribute("name", attrName);
								    if (prefix2 != null)
									    elemInSeq.setAttribute("type", prefix2 + ":" + attrType);
								    else
									    elemInSeq.setAttribute("type", attrType);
								
							        if (isNullable.equals("Y"))
									    elemInSeq.setAttribute("nillable", "true");																										   
                                } else {
                                    elemInSeq.setAttribute("name", attrName);	
                                    if (isNullable.equals("Y"))
                                        elemInSeq.setAttribute("nillable", "true");							

                                    XMLElement simpleTypeElem = (XMLElement) doc.createElementNS("http://www.w3.org/2001/XMLSchema", "xsd:simpleType");
                                    elemInSeq.appendChild(simpleTypeElem);				
                                    XMLElement restrictionElem = (XMLElement) doc.createElementNS("http://www.w3.org/2001/XMLSchema", "xsd:restriction");
                                    simpleTypeElem.appendChild(restrictionElem);
                                    if (prefix2 != null)
                                        restrictionElem.setAttribute("base", prefix2 + ":" + attrType);
                                    else
                                        restrictionElem.setAttribute("base", attrType);	
				
                                    XMLElement maxLengthElem = (XMLElement) doc.createElementNS("http://www.w3.org/2001/XMLSchema", "xsd:maxLength");
                                    restrictionElem.appendChild(maxLengthElem);					    
                                    maxLengthElem.setAttribute("value", "" + dataLen);									
                                }
                            }
						}
				}

				includedTypeNames.put(((String)plainTypeNames.elementAt(0)).trim(),"1");
				plainTypeNames.removeElementAt(0);  // done with processing this plain type...
				continue;}
								
                } // end of while

				// each XMLType wrapper type gets an xsd:include whose schemaLocation
				// points back at the describe feature URL with its wrapper id
				while (xmlTypeNames.size() != 0) {
					String one = (String) xmlTypeNames.elementAt(0);
                    String typeNS2 = CacheManager.getNsUrlSegment((String)xmlTypeNames.elementAt(0));
					// XMLType names already included, or queued twice, are dropped without a
					// second xsd:include.
					if(!isNotIn(one, includedTypeNames)) {
						xmlTypeNames.removeElementAt(0);
						continue;
					}

					// source XML document info used in the schemaLocation
					String queryParams = getSrcXMLDocInfo(conn, featureTypeId, one, cm);

					XMLElement includeElem = (XMLElement) doc.createElementNS("http://www.w3.org/2001/XMLSchema", "xsd:include");
					includeElem.setAttribute("namespace", typeNS2);
					String schemaLoc;
					// The schemaLocation is describeFeatureURL, then "?xmlTypeWrapperId=", then
					// the source document info, joined as plain strings.
					schemaLoc = describeFeatureURL+"?xmlTypeWrapperId="+ queryParams;
					
					includeElem.setAttribute("schemaLocation", schemaLoc);
					rootElt.appendChild(includeElem);

					includedTypeNames.put(((String)xmlTypeNames.elementAt(0)).trim(),"1");
					xmlTypeNames.removeElementAt(0);
				}

                // This must run after every alias has been registered, since each step above may
                // add namespaces that the root must declare.
                setRootAttrs(rootElt, nsAlias);
				// The root is attached last, so a failure anywhere above leaves the document
				// without a root element.
				doc.appendChild(rootElt);

			
			}
			catch(Exception e) {
				if(debug) e.printStackTrace(System.out);
				logger.fatal(e);
			}

			return doc;
		}
		
	} // WFSProcessor
