package oracle.spatial.wfs;
import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;
import oracle.spatial.geometry.DataException;
import oracle.spatial.ws.cache.CacheConstants;
import oracle.spatial.ws.cache.CacheItem;
import oracle.spatial.ws.cache.CacheManager;
import oracle.spatial.ws.cache.DateException;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class WFSProcessor {
    
    /**
     * Processes a single UpdateOperation to generate the update
     * assignments for the properties in the request.
     *
     * Properties that were not assigned by the first pass are only
     * assigned if their column is in the columnList.
     *
     * @param dbConn Database connection that is used for binding
     * properties such as GEOMETRY or user defined objects.
     *
     * @param updateRequest UpdateOperation request from TransactionRequest.
     *
     * @param request WFSRequest object representing the ROOT of all
     * the request being processed.
     *
     * @param assigned a Hashtable used to store if a given propertyName
     * was already assigned a value, so it would prevent duplicate assignments.
     *
     * @param bindItems an ArrayList to hold the resulting bind items (if any).
     *
     * @param sql A array of Strings, where sql[0] will receive the assignment
     * statements, and sql[1] will receive the column to alias list.
     *
     * @param columnList a list of column names that are candidates for assignment.
     *
     * @throws WFSException if an error occurs during processing.
     *
     * @throws IOException if an IO error occurs during binding.
     *
     */
    static void processAssignment(Connection dbConn,
    UpdateRequest updateRequest,
    WFSRequest request,
    Hashtable assigned,
    ArrayList bindItems,
    String[] sql,
    Vector columnList
    )
    throws WFSException, SQLException, DataException, IOException  {
    
        
        ArrayList propertiesList=null;
        
        try {
            Hashtable propertiesHash = new Hashtable();
            
            String cacheTypeName = updateRequest.getTypeNameNSURL() + CacheConstants.NS_SEP +
            updateRequest.getTypeName();
    
            request.getCacheManager().getFeatureTableName(cacheTypeName);
            
            boolean needNewTransactionSample = false;
            // GML3 feature types need the new transaction sample handling, and this flag is passed
            // to every value-population call below.
            if (request.getCacheManager().isGML3(cacheTypeName)) {
                needNewTransactionSample =  true;
            }
            
            String oracleColumnName = null;
            String attributeName = null;
            propertiesList = updateRequest.getProperties();
            Object[] values = null;
            String propertyName = null;
            Node valueNode = null;
            String pathColumn = null;
            // analysePath fills this array again for each property: [0] is the column path, [1] a
            // type name and [2] that type's namespace. Entries 1 and 2 are joined as namespace,
            // NS_SEP, name to look up complex tags.
            String pathTokens[] = new String[4];
            String updColumn = null;
            String attrValue = null;
            
            for(int p0 = 0; p0 < propertiesList.size(); p0++) {
                
                values = (Object[])propertiesList.get(p0);
                propertyName = (String) values[0];
                valueNode = (Node) values[1];
  
                String sqlStatement[] = new String[1];
                analysePath(request, cacheTypeName, propertyName, sqlStatement, pathTokens,
                (Node)updateRequest.getPropertyNodes().get(p0));
                pathColumn = pathTokens[0];
                propertiesHash.put(propertyName, pathColumn);
                
                // A column path such as "COL.ATTR" splits at its first dot into the column "COL"
                // and the attribute "ATTR". A path without a dot is used whole as the attribute
                // name.
                if (pathColumn.indexOf(".") > -1) {
                    oracleColumnName = pathColumn.substring(0,pathColumn.indexOf("."));
                    attributeName = pathColumn.substring(pathColumn.indexOf(".") + 1);
                } else {
                    attributeName = pathColumn;
                }
                
                // analysePath reports the property kind in sqlStatement[0]. Any value other than
                // "1" or "2" is left to the second loop, which assigns it only if its column is
                // already in columnList.
                if (sqlStatement[0].equals("1")) {    
                    // collection typed property
                    updColumn = generateComplexColumnAlias(request, cacheTypeName,
                    propertyName, columnList,(Node)updateRequest.getPropertyNodes().get(p0));
                    
                    if (oracleColumnName != null) {
                        Hashtable nestedValues = new Hashtable();
                        // Collection elements are numbered from 1, and only non-whitespace
                        // children take a number. Three element children separated by whitespace
                        // text get 1, 2 and 3.
                        int arrayIndex = 1;
                        if (valueNode != null) {
                            NodeList tags = getFirstNonWSChildNode(valueNode).getChildNodes();
                            for (int t = 0; t < tags.getLength(); t++) {
                                Node tagNode = tags.item(t);
                                if (isNotWSNode(tagNode)) {
                                    String c_tagName = tagNode.getLocalName();
                                    String c_tagNameNSURL = tagNode.getNamespaceURI();
                                    print("c_tagNameNSURL : " + c_tagNameNSURL + " c_tagName: " + c_tagName);
                                    ArrayList complexTags = request.getCacheManager()
                                    .getFeatureTypeComplexTags(pathTokens[2] + CacheConstants.NS_SEP + pathTokens[1]);
                                    if (isTagTypeSimple(c_tagName, complexTags, false, request)) {
                                        processArraySimpleNode(dbConn, nestedValues, null, tagNode,
                                        complexTags, request, arrayIndex++, needNewTransactionSample);
                                    } else {
                                        processArrayComplexNode(dbConn, nestedValues, null, tagNode,
                                        complexTags, request, arrayIndex++, needNewTransactionSample);
                                    }
                                }
                            }
                            attrValue = populateDBArrBindParams(bindItems, oracleColumnName,
                            attributeName, dbConn, nestedValues);
                        } else {
                            // A missing value node assigns SQL null to the whole collection rather
                            // than an empty collection.
                            attrValue = "null";
                        }
                    } else if (valueNode != null) {
                        CacheItem cc  = new CacheItem();
                        populateCacheItem(dbConn, request,
                        (String)propertiesHash.get(propertyName),
                        cc, valueNode,
                        request.getNSList(),
                        request.getScopedNSList(), needNewTransactionSample);
                        // Bind items are appended in the same order as their " ? " placeholders
                        // are written into sql[0]. JDBC binds "?" by position, so every add must
                        // stay next to the text that emits its placeholder.
                        bindItems.add(cc);
                        attrValue = " ? ";
                    } else {
                        attrValue = "null";
                    }
                    
                    // sql[0] must start as a string, not null. Concatenation would otherwise put
                    // the text "null" in front of the first assignment.
                    sql[0] = sql[0] + " " + updColumn + " := " + attrValue + "; ";
                    assigned.put(propertyName, "1");
                    
                } else if (sqlStatement[0].equals("2")) {    
                    // object typed property
                    updColumn = generateComplexColumnAlias(request, cacheTypeName,
                    propertyName, columnList,(Node)updateRequest.getPropertyNodes().get(p0));
                    
                    if (oracleColumnName != null) {
                        Hashtable nestedValues = new Hashtable();
                        if (valueNode != null) {
                            Node featureTypeNode = getFirstNonWSChildNode(valueNode);
                            NodeList tags = featureTypeNode.getChildNodes();
                            for (int t = 0; t < tags.getLength(); t++) {
                                Node tagNode = tags.item(t);
                                if (isNotWSNode(tagNode)) {
                                    String c_tagName = tagNode.getLocalName();
                                    String c_tagNameNSURL = tagNode.getNamespaceURI();
                                    print("c_tagNameNSURL : " + c_tagNameNSURL + " c_tagName: " + c_tagName);
                                    ArrayList complexTags = request.getCacheManager()
                                    .getFeatureTypeComplexTags(pathTokens[2] + CacheConstants.NS_SEP + pathTokens[1]);
                                    if (isTagTypeSimple(c_tagName, complexTags, false, request)) {
                                        processSimpleNode(dbConn, nestedValues, null, tagNode, complexTags,
                                        request, false, needNewTransactionSample);
                                    } else if (isTagTypeArray(c_tagName, complexTags, false, request)) {
                                        processArrayNode(dbConn, nestedValues, null, tagNode, complexTags,
                                        request, false, needNewTransactionSample);
                                    } else {
                                        processComplexNode(dbConn, nestedValues, null, tagNode, complexTags,
                                        request, false, needNewTransactionSample);
                                    }
                                }
                            }
                            // Attributes on the object element itself are collected after its
                            // child elements, into the same nestedValues table.
                            processFeatureTypeComplexTagAttrs(dbConn, nestedValues, featureTypeNode,
                            request, needNewTransactionSample);
                            attrValue = populateDBObjectBindParams(bindItems, oracleColumnName,
                            attributeName, dbConn, nestedValues);
                        } else {
                            attrValue = "null";
                        }
                    } else if (valueNode != null) {
                        CacheItem cc  = new CacheItem();
                        populateCacheItem(dbConn, request,
                        (String)propertiesHash.get(propertyName),
                        cc, valueNode,
                        request.getNSList(),
                        request.getScopedNSList(), needNewTransactionSample);
                        bindItems.add(cc);
                        attrValue = " ? ";
                    } else {
                        attrValue = "null";
                    }
                    
                    sql[0] = sql[0] + " " + updColumn + " := " + attrValue + "; ";
                    assigned.put(propertyName, "1");
                }
                
                
            } // Loop for each property

   
            // Second pass for properties the first pass did not mark in assigned. Its isInList
            // check sees the columns added to columnList by alias generation in the first pass.
            for(int p = 0; p < propertiesList.size(); p++) {
                
                values = (Object[])propertiesList.get(p);
                propertyName = (String) values[0];
                
                if (assigned.get(propertyName) == null) {
                    String columnName = getPathColumn(request,
                    cacheTypeName, propertyName,
                    (Node)updateRequest.getPropertyNodes().get(p));
                    
                    // A simple property whose column is not a candidate produces no assignment and
                    // raises no error.
                    if (!isInList(columnName, columnList)) {
                        continue;
                    }
                    
                    updColumn = generateComplexColumnAlias(request,
                    cacheTypeName,
                    propertyName, columnList,
                        (Node)updateRequest.getPropertyNodes().get(p));
                    valueNode = (Node) values[1];
                    if (valueNode != null) {
                        CacheItem cc  = new CacheItem();
                        
                        populateCacheItem(dbConn, request,
                        (String)propertiesHash.get(propertyName),
                        cc, valueNode,request.getNSList(),
                        request.getScopedNSList(),needNewTransactionSample);
                        
                        bindItems.add(cc);
                        sql[0] = sql[0] + " " + updColumn
                        + " := ? ; ";
                        
                    } else {
                        
                        sql[0] = sql[0] + " " + updColumn
                            + " := null ; ";
                    }
                }

            }
        
            // Runs after both passes because generateComplexColumnAlias may add columns to
            // columnList. The alias number is the column's position, e.g. columnList [GEOM, NAME]
            // gives "GEOM = <alias>0, NAME = <alias>1", where <alias> is WFS_COL_ALIAS.
            for (int p1 = 0; p1 < columnList.size(); p1++) {
                sql[1] = sql[1] + (String)columnList.get(p1) + " = "
                     + WFSConstants.WFS_COL_ALIAS + p1;
                if (p1 < columnList.size() - 1) {
                    sql[1] = sql[1] + ", ";
                }
            }
            
        } catch (DateException de) {
            // Only DateException is turned into WFS-1024. The declared exceptions propagate
            // unchanged.
            throwWFSException(request, "WFS-1024", de);
        }
    }


/**
 * Exact, case-sensitive match. An empty list returns false. A null attrValue throws
 * NullPointerException once the list has entries.
 */
static boolean isInList(String attrValue, Vector aliasList)
{
    for(int n = 0; n < aliasList.size(); n++)
    {
        if(attrValue.equals((String)aliasList.get(n))) return true;
    }

    return false;
}


/**
 * Same matching rules as isInList, for an ArrayList.
 */
static boolean isInArrayList(String attrValue, ArrayList aliasList)
{
    for(int n = 0; n < aliasList.size(); n++)
    {
        if(attrValue.equals((String)aliasList.get(n))) return true;
    }

    return false;
}


/**
 * Returns the first matching index, or -1 when absent. The callers here check isInList first, so
 * -1 is not used as an alias number.
 */
static int getColIndex(String attrValue, Vector aliasList)
{
     for(int n = 0; n < aliasList.size(); n++)
    {
        if(attrValue.equals((String)aliasList.get(n))) return n;
    }

    return -1;

 }

  /**
   * Builds the update target for a property path: "<alias>n" for the table column, ".ATTR" for
   * each object attribute and "(i)" for each collection subscript. New column names are appended
   * to aliasList as a side effect. WFS-1007 is thrown when a path continues past an attribute, or
   * when a prefixed root type name uses a prefix that does not match its namespace.
   */
  static String generateComplexColumnAlias(WFSRequest request, String rootTypeName, String propertyName, Vector aliasList, Node instanceNode)
  throws WFSException {

      // StringTokenizer drops empty tokens, so "/a/b" and "a//b" resolve like "a/b".
      StringTokenizer nameTokens = new StringTokenizer(propertyName,"/");
      print("propertyNamePath : " + propertyName);
      StringBuffer sb = new StringBuffer("");
      boolean firstPathSegment = true;

      String complexTypeName = null;
      String complexTypeNameNS = null;
      String dbArrType = null;
      String complexAttrName = null;
      String complexAttrNameNS = null;
      String complexArrDBType = null;
      String complexArrXMLType = null;
      String complexArrXMLTypeNS = null;


      // Only transaction requests (type 6) supply a namespace list. For other types nsList stays
      // null and the prefix check below is skipped.
      ArrayList nsList = null;
      // transaction request
      if (request.getType() == 6) {
          nsList = ((TransactionRequest)request.getRequest()).getNSList();
      }

      boolean isChildNode = false;
      int complexCount = 0;

      while (nameTokens.hasMoreTokens()) {
          String nameSegment = (String)nameTokens.nextToken();

          String itemNameNs = CacheManager.getNsUrlSegment(getFullyQualifiedPropertyName(nameSegment, nsList, request, instanceNode));
          // When the segment's namespace cannot be resolved, the root type's namespace is used, so
          // unprefixed names match the feature type's own elements.
          if (itemNameNs == null) {
              itemNameNs = CacheManager.getNsUrlSegment(rootTypeName);
          }
          String itemName = request.getCacheManager().getNameSegment(getFullyQualifiedPropertyName(nameSegment, nsList, request, instanceNode));

          if (!isChildNode) {
              String typeName = request.getCacheManager().getNameSegment(rootTypeName);
              String typeNameNsUrl = CacheManager.getNsUrlSegment(rootTypeName);
              // Until a segment matches the root type name, a segment equal to it, ignoring its
              // prefix, is skipped rather than resolved. Paths with or without a leading type name
              // therefore give the same alias.
              if ((trimNS(nameSegment)).equals(typeName)) {

                  if (nameSegment.indexOf(":") > -1) {
                      // try to find prefix on nsList

                      String prefix = nameSegment.substring(0, nameSegment.indexOf(":"));
                      if (nsList != null) {
                          for(int prefixCount = 0; prefixCount < nsList.size(); prefixCount++) {
                              String nsArray[] = (String[])(String[])nsList.get(prefixCount);
                              // A prefix fails the check when an nsList entry with the type's
                              // namespace binds a different prefix, other than "xmlns", and the
                              // prefix cannot be resolved from the instance node's scoped
                              // namespaces.
                              if (nsArray[1].equals(typeNameNsUrl)) {
                                  // found corresponding namespace


                                  if ((!(nsArray[0]).equals("xmlns") && !(nsArray[0]).equals(prefix)) &&
                                    (resolveNSValue(request.getScopedNSList(), instanceNode, "xmlns:" + prefix) == null)) {
                                      // throw exception
                                      throwWFSException(request, "WFS-1007", null);
                                  }


                              }
                          }
                      }
                  }
                  isChildNode = true;
                  continue;
              }
          }


          if (firstPathSegment) {
              print("First Path Segment: " + nameSegment);
              firstPathSegment = false;
              // complexCount counts resolved segments. The value 2 below therefore means an
              // attribute placed directly on the first-level element.
              complexCount = 1;

              if (isAttribute(nameSegment)) {
                  // attribute of the root type
                  // --> no more name is allowed!!

                  nameSegment = nameSegment.substring(1);
                  ArrayList attrs = (ArrayList)request.getCacheManager().getFeatureTypeAttrs().get(rootTypeName);

                  for (int count = 0; count < attrs.size();count++) {
                      Hashtable attrsH = (Hashtable)attrs.get(count);
                      String attrName = (String)(String)attrsH.get(CacheConstants.ATTRNAME);
                      if (attrName.equals(nameSegment)) {
                          String colName = (String)attrsH.get(CacheConstants.COLUMNNAME);
                          int columnNum = -1;
                          // The alias number is this column's index in aliasList, and the caller
                          // maps index n back to column n. aliasList must therefore only grow
                          // during a request. An existing column reuses its first index.
                          if (!isInList(colName, aliasList)) {
                              aliasList.add(colName);
                              columnNum = aliasList.size() -1;
                          } else {
                              columnNum = getColIndex(colName, aliasList);
                          }

                          sb.append(WFSConstants.WFS_COL_ALIAS + columnNum );
                          // An attribute ends the path, so any further segment is rejected.
                          if (nameTokens.hasMoreTokens()) {
                              throwWFSException(request, "WFS-1007", null);
                          }
                      }
                  }

              } else {
                  print("typeName : " + rootTypeName);
                  print("itemName : " + itemName);
                  print("itemNameNs : " + itemNameNs);

                  ArrayList childElements = (ArrayList)request.getCacheManager().getFeatureTypeTags().get(rootTypeName);
                  for (int count = 0; count < childElements.size(); count++) {
                      Hashtable elementsHash = (Hashtable)childElements.get(count);
                      String attrName = (String)elementsHash.get(CacheConstants.ATTRNAME);
                      String attrNameNS = (String)elementsHash.get(CacheConstants.ATTRNAMENSURL);
                      print("attrName : " + attrName);
                      print("attrNameNs : " + attrNameNS);

                      // Push down one level: the current type becomes the parent. The attribute
                      // branches below look up attributes of a simple leaf under this parent.
                      if (attrName.equals(itemName) && attrNameNS.equals(itemNameNs)) {
                          //  push down one level
                          complexTypeName = complexAttrName;
                          complexTypeNameNS = complexAttrNameNS;
                          dbArrType = complexArrDBType;

                          complexAttrName = (String)elementsHash.get(CacheConstants.ATTRTYPE);
                          complexAttrNameNS = (String)elementsHash.get(CacheConstants.ATTRTYPENSURL);
                          complexArrDBType = (String)elementsHash.get(CacheConstants.COLUMN_DATA_TYPE);
                          complexArrXMLType = attrName;
                          complexArrXMLTypeNS = (String)elementsHash.get(CacheConstants.ATTRNAMENSURL);
                          String dbAttrName = (String)elementsHash.get(CacheConstants.COLUMNNAME);

                          int columnNum = -1;
                          if (!isInList(dbAttrName, aliasList)) {
                              aliasList.add(dbAttrName);
                              columnNum = aliasList.size() -1;
                          } else {
                              columnNum = getColIndex(dbAttrName, aliasList);
                          }

                          sb.append(WFSConstants.WFS_COL_ALIAS + columnNum);

                          print("lastTagTypeNS : " + complexAttrNameNS);
                          print("lastTagType : " + complexAttrName);

                      }
                  }

              }

          } else { // !firstPathSegment
              complexCount++;

              if (isAttribute(nameSegment)) {
                  if (complexCount == 2) {
                      // A simple-typed first-level element keeps its attributes under the key root
                      // type, FIELD_SEP, element namespace, NS_SEP, element name.
                      if (isSimple(complexArrDBType)) {
                          // last attribute
                          nameSegment = nameSegment.substring(1);
                          ArrayList attrs = (ArrayList)request.getCacheManager().getFeatureTypeTagAttrs().get(rootTypeName + CacheConstants.FIELD_SEP +
                            complexArrXMLTypeNS + CacheConstants.NS_SEP + complexArrXMLType);
                          for (int count = 0; count < attrs.size();count++) {
                              Hashtable attrH = (Hashtable)attrs.get(count);
                              String attrName = (String)(String)attrH.get(CacheConstants.ATTRNAME);
                              if (attrName.equals(nameSegment)) {
                                  String columnName = (String)attrH.get(CacheConstants.COLUMNNAME);
                                  sb =  sb.delete(sb.toString().indexOf("."), sb.length());
                                  sb.append("." + columnName);

                                  if (nameTokens.hasMoreTokens()) {
                                      throwWFSException(request, "WFS-1007", null);
                                  }
                              }
                          }

                      } else {
                          // last attribute
                          nameSegment = nameSegment.substring(1);
                          // The trailing FIELD_SEP with nothing after it selects attributes
                          // declared on the complex type itself rather than on one of its
                          // elements.
                          ArrayList attrs = (ArrayList)request.getCacheManager().getFeatureTypeComplexTagAttrs().get(complexAttrNameNS + CacheConstants.NS_SEP +
                            complexAttrName + CacheConstants.FIELD_SEP );
                          for (int count = 0; count < attrs.size();count++) {
                              Hashtable attrH = (Hashtable)attrs.get(count);
                              String attrTypeName = (String)(String)attrH.get(CacheConstants.XML_TYPEATTRNAME);
                              if (attrTypeName.equals(nameSegment)) {
                                  String columnName = (String)attrH.get(CacheConstants.DB_ATTRNAME);
                                  sb.append("." + columnName);

                                  if (nameTokens.hasMoreTokens()) {
                                      throwWFSException(request, "WFS-1007", null);
                                  }
                              }
                          }
                      }
                  }
                  else if (isSimple(complexArrDBType)) {
                      // attribute of the leaf level
                      // --> no more name is allowed!!

                      nameSegment = nameSegment.substring(1);
                      // Attributes of a simple leaf are keyed by its parent type, FIELD_SEP, then
                      // the leaf element, so the parent saved during push-down is needed here.
                      ArrayList attrs = (ArrayList)request.getCacheManager().getFeatureTypeComplexTagAttrs().get(complexTypeNameNS + CacheConstants.NS_SEP +
                        complexTypeName + CacheConstants.FIELD_SEP + complexArrXMLTypeNS + CacheConstants.NS_SEP + complexArrXMLType);
                      for (int count = 0; count < attrs.size();count++) {
                          Hashtable attrH = (Hashtable)attrs.get(count);
                          String attrTypeName = (String)(String)attrH.get(CacheConstants.XML_TYPEATTRNAME);
                          if (attrTypeName.equals(nameSegment)) {
                              String columnName = (String)attrH.get(CacheConstants.DB_ATTRNAME);
                              sb.append("." + columnName);
                              if (nameTokens.hasMoreTokens()) {
                                  throwWFSException(request, "WFS-1007", null);
                              }
                          }
                      }

                  } else {

                      // attributes of a complex type
                      nameSegment = nameSegment.substring(1);
                         ArrayList attrs = (ArrayList)request.getCacheManager().getFeatureTypeComplexTagAttrs().get(complexAttrNameNS +
                         CacheConstants.NS_SEP + complexAttrName + CacheConstants.FIELD_SEP);
                      for (int count = 0; count < attrs.size();count++) {
                          Hashtable attrH = (Hashtable)attrs.get(count);
                          String attrTypeName = (String)(String)attrH.get(CacheConstants.XML_TYPEATTRNAME);
                          if (attrTypeName.equals(nameSegment)) {
                              String columnName = (String)attrH.get(CacheConstants.DB_ATTRNAME);
                              sb.append("." + columnName);
                              if (nameTokens.hasMoreTokens()) {
                                  throwWFSException(request, "WFS-1007", null);
                              }
                          }
                      }
                  }
              } else { // !isAttribute level

                  // A collection type adds a subscript instead of an attribute name. The index
                  // comes from the segment through getCollectionIndex.
                  if (request.getCacheManager().isCollectionRef(complexAttrNameNS + CacheConstants.NS_SEP + complexAttrName)) {
                      int collectionIndex = request.getCacheManager().getCollectionIndex(nameSegment);
                      //content of the collection

                      // retrieve first element contained in the collection.
                      Hashtable item = (Hashtable)request.getCacheManager().getFeatureTypeComplexTags(complexAttrNameNS + CacheConstants.NS_SEP + complexAttrName).get(0);


                      // Only the first entry of the collection's tags is compared, so the segment
                      // must name that element for the path to go deeper.
                      String attrTypeName = (String)item.get(CacheConstants.XML_TYPEATTRNAME);
                      String attrTypeNameNS = (String)item.get(CacheConstants.XML_TYPEATTRNAMENSURL);

                      if (attrTypeName.equals(itemName) && attrTypeNameNS.equals(itemNameNs)) {
                          //  push down one level
                          complexTypeName = complexAttrName;
                          complexTypeNameNS = complexAttrNameNS;
                          dbArrType = complexArrDBType;

                          complexAttrName = (String)item.get(CacheConstants.XML_TYPEATTRTYPE);
                          complexAttrNameNS = (String)item.get(CacheConstants.XML_TYPEATTRTYPENSURL);
                          String dbColumnType = (String)item.get(CacheConstants.DBARRTYPE);
                          complexArrXMLType = attrTypeName;
                          complexArrXMLTypeNS = (String)item.get(CacheConstants.XML_TYPEATTRNAMENSURL);
                          String dbAttrName = (String)item.get(CacheConstants.DB_ATTRNAME);
                          // Dots in the element's database type become underscores, e.g. "A.B"
                          // becomes "A_B".
                          complexArrDBType = (dbColumnType.replace('.','_'));
                          String pkgName = (String)request.getCacheManager().getWFSCollectionPackageMap().get(complexArrDBType);
                          // Written as "(i)", a collection subscript appended directly after the
                          // collection's alias or attribute.
                          sb.append("(" + collectionIndex + ")");
                      }
                  }

                  else {

                      ArrayList childElements = (ArrayList)request.getCacheManager().getFeatureTypeComplexTags(complexAttrNameNS + CacheConstants.NS_SEP + complexAttrName);
                      print(complexAttrNameNS + " : " + complexAttrName);
                      for (int count = 0; count < childElements.size();count++) {
                          Hashtable item = (Hashtable)childElements.get(count);
                          String attrTypeName = (String)(String)item.get(CacheConstants.XML_TYPEATTRNAME);
                          String attrTypeNameNS = (String)(String)item.get(CacheConstants.XML_TYPEATTRNAMENSURL);
                          if (attrTypeName.equals(itemName) && attrTypeNameNS.equals(itemNameNs)) {
                              //  push down one level
                              complexTypeName = complexAttrName;
                              complexTypeNameNS = complexAttrNameNS;
                              dbArrType = complexArrDBType;
                              complexAttrName = (String)item.get(CacheConstants.XML_TYPEATTRTYPE);
                              complexAttrNameNS = (String)item.get(CacheConstants.XML_TYPEATTRTYPENSURL);
                              complexArrDBType = (String)item.get(CacheConstants.DB_ATTRTYPE);
                              complexArrXMLType = attrTypeName;
                              complexArrXMLTypeNS = (String)item.get(CacheConstants.XML_TYPEATTRNAMENSURL);
                              String dbAttrName = (String)(String)item.get(CacheConstants.DB_ATTRNAME);
                              // Object attributes are joined with a dot, e.g. "<alias>0.STREET".
                              sb.append("." + dbAttrName);

                          }
                      }
                  }
              }  // !isAttribute Level

          }

      }

      // A segment that matches no known element or attribute adds nothing and raises no error, so
      // the result can stop short of the full path.
      return sb.toString();
  }

    
    
}
