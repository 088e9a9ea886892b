package oracle.spatial.wfs;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;
import oracle.jdbc.OraclePreparedStatement;
import oracle.spatial.ws.Logger;
import oracle.spatial.ws.cache.CacheConstants;
import oracle.spatial.ws.cache.CacheManager;
import oracle.xml.parser.v2.XMLElement;
import oracle.xml.parser.v2.XSLException;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
   Parses WFS input requests into the matching request objects.
 */

public class  WFSProcessor
{
  
  static Logger logger = Logger.getLogger("oracle.spatial.wfs.WFSProcessor");

  /**
   * Checks the version and handle attributes of the root element. If an attribute repeats, its
   * last value wins. On failure the handle, if given, is passed with WFS-1017 so the error can
   * name the request.
   */
  static void checkVersion(ArrayList rootAttrs, XMLElement xb) 
                                        throws WFSException {
    // traverse rootAttrs for wfs:handle and wfs:version
    // arraylist entry = {nodename, nodevalue, ...}
    String version = null;
    String handle = null;
    String rootName = xb.getLocalName();
    for (int i = 0; i < rootAttrs.size(); i++) {
      String[] entry = (String[])rootAttrs.get(i);
      if (entry[0].equals("version")) {
        version = entry[1];
      }
      if (entry[0].equals("handle")) {
        handle = entry[1];
      }
    }
    // GetCapabilities may omit the version; all other requests need 1.0.0
    if (!rootName.equals(WFSConstants.GETCAPABILITIES_TAG) &&
       (version == null || !version.equals("1.0.0"))) {
      throwWFSException(handle, "WFS-1017", null);
    }
    if (rootName.equals(WFSConstants.GETCAPABILITIES_TAG) && 
        (version != null && !version.equals("1.0.0"))) {
      throwWFSException(handle, "WFS-1017", null);
    }
  }

  //  Handles the parsing of the input request and the containment
  //  of objects into the appropriate request object.
  public static void 
  processInput(XMLElement xb, 
               CacheManager cm, 
               Connection conn, 
               WFSRequest req,
               WFSResult res) 
   throws WFSException
  {
     // The cache manager is set before the null check, so a null root still leaves it on the
     // request.
     req.setCacheManager(cm);
     String alias;
     NodeList nlist;
     XMLElement nsResolver;
     int i = 0;
     try
       {
         String gmlalias = null;
         String wfsalias = null;
         // A null root returns without a type or request object being set.
         if (xb == null)
           return;
         nsResolver=getNSResolver();
         ArrayList rootAttrs = processRootAttrs(xb);

         Hashtable scopedNSList = new Hashtable();
         extractNS(xb, scopedNSList, req);

         // The version is checked only after the scoped namespaces are recorded on the request, so
         // those are in place even when the check fails.
         checkVersion(rootAttrs, xb);
         
         print("Printing root Attrs");
         printArrayList(rootAttrs);

         wfsalias = getWFSAlias(rootAttrs);
         gmlalias = getGMLAlias(rootAttrs);
         alias = getOGCAlias(rootAttrs);

         print("wfs alias : " + wfsalias);
         print("gml alias : " + gmlalias);
         print("ogc alias : " + alias);
         
         ArrayList nsList = populateNameSpaceDefnList(rootAttrs);
         print("Printing nsList");
         printArrayList(nsList);

         // Every root other than GetFeature and GetFeatureWithLock is handled inside this block,
         // and each branch returns. An unrecognised root name reaches the return below with no
         // type or request set and no error.
         if (!xb.getLocalName().equals(WFSConstants.GETFEATURE_TAG) &&
            !xb.getLocalName().equals(WFSConstants.GETFEATUREWITHLOCK_TAG)) {
            if (xb.getLocalName().equals("DescribeFeatureType"))
              {
                // Request type codes: 1 GetFeature, 2 GetFeatureWithLock, 3 GetCapabilities, 4
                // DescribeFeatureType, 5 LockFeature, 6 Transaction.
                req.setType(4);
                DescribeFeatureRequest dfreq = new DescribeFeatureRequest();
                dfreq.setNSList(nsList);
                dfreq.setScopedNSList(scopedNSList);
                // The request is attached before its attributes are populated. The helper receives
                // req as well, so it can see the attached request.
                req.setRequest(dfreq);
                populateDescribeFeatureAttributes(rootAttrs, dfreq, req);

                // The literal prefix "wfs" is resolved through nsResolver, not through the
                // request's own wfsalias. A document that binds WFS to another prefix can still
                // match.
                nlist =xb.selectNodes("wfs"+CacheConstants.COLON+
                                            WFSConstants.TYPENAME_TAG, 
                                            nsResolver);
                // With no TypeName elements, every feature type in the metadata table is
                // described. Each entry is namespace URL + NS_SEP + trimmed name. Each namespace
                // URL enters the target list only once.
                if (nlist == null || nlist.getLength() == 0) {
                  // go to Oracle metadata to get typename and target namespace
                      OraclePreparedStatement fs = null;
                      ResultSet feat_set = null;
                      try {
                          fs = (OraclePreparedStatement) conn.prepareStatement ( 
" select t.NAMESPACEURL, t.FEATUREDESC.extract('/wfs:FeatureType/wfs:Name/text()', 'xmlns:wfs=\"http://www.opengis.net/wfs\"').getStringVal() " +
"from MDSYS.WFS_FeatureType$ t ");
               logger.finest(
 " select t.NAMESPACEURL, t.FEATUREDESC.extract('/wfs:FeatureType/wfs:Name/text()', 'xmlns:wfs=\"http://www.opengis.net/wfs\"').getStringVal() " +
"from MDSYS.WFS_FeatureType$ t ");
                          feat_set = fs.executeQuery();
                          ArrayList ls = new ArrayList();
                          ArrayList targetls = new ArrayList();                         
                          ArrayList tnsList = new ArrayList();
                          while (feat_set.next()) {
                                ls.add(feat_set.getString(1)+CacheConstants.NS_SEP+
                                       trimNS(feat_set.getString(2)));
                                tnsList.add(null);
                                if (isNotIn(feat_set.getString(1), targetls))
                                    targetls.add(feat_set.getString(1));
                          }
                          dfreq.setTypeNames(ls);
                          dfreq.setTargetNsList(targetls);
                      }
                      finally
                      {
                          // The result set is closed before its statement, even when the query
                          // throws. A SQLException still reaches the WFS-1020 handler.
                          if (feat_set != null) feat_set.close();
                          if (fs != null) fs.close();
                       }
                    // This path returns without calling setTypeNameNodes.
                    return;

               
                }  // end if no typename nodes
                ArrayList tnsList = new ArrayList();
                // Each non-ignorable text child of a TypeName adds one type name and appends its
                // TypeName element. This keeps the node list parallel to the names.
                for (i = 0; i < nlist.getLength(); i++) {
                    Node nd = nlist.item(i);
                    NodeList clist = nd.getChildNodes();
                    for (int j = 0; j < clist.getLength(); j++) {
                        Node node = clist.item(j);
                        if (!canIgnoreNode(node) && 
                            node.getNodeType() == Node.TEXT_NODE) {
                            dfreq.addTypeName(getFullyQualifiedTypeName(
                               node.getNodeValue().trim(), nsList, req,
                               node.getParentNode()), cm);
                            tnsList.add(nd);   
                        }
                    }
                }
                dfreq.setTypeNameNodes(tnsList);
                return;
              } // end if == DescribeFeatureType

            if (xb.getLocalName().equals("GetCapabilities"))
              {
                req.setType(3);
                GetCapabilitiesRequest gcr= new GetCapabilitiesRequest();
                gcr.setNSList(nsList);
                gcr.setScopedNSList(scopedNSList);
                            
                populateGetCapabilitiesAttributes(rootAttrs, gcr);
                req.setRequest(gcr);
                return;
              } 

            if (xb.getLocalName().equals("LockFeature"))
              {
                req.setType(5);
                print("Inside LockFeature");

                LockFeatureRequest lfreq= new LockFeatureRequest();
                lfreq.setNSList(nsList);
                lfreq.setScopedNSList(scopedNSList);
                lfreq.setRootAttrs(rootAttrs);
                req.setRequest(lfreq);
                populateLockFeatureAttributes(rootAttrs, lfreq);

                print( WFSConstants.PATH_SEP + wfsalias + 
                       CacheConstants.COLON + WFSConstants.LOCKFEATURE_TAG +
                       WFSConstants.PATH_SEP + wfsalias + CacheConstants.COLON 
                       + WFSConstants.LOCK_TAG);
           
              
                nlist = xb.selectNodes("wfs" + CacheConstants.COLON + 
                                              WFSConstants.LOCK_TAG, 
                                              nsResolver);
                
                print("Lock size: " + nlist.getLength());

                 
                // Each wfs:Lock becomes one Lock, in document order.
                for (i = 0; i < nlist.getLength(); i++) {
                    Lock lk = new Lock();
                    populateLock(lk, nlist.item(i), rootAttrs, nsList, req); 
                    lfreq.addLock(lk);
                }
                return;
              }

            if (xb.getLocalName().equals("Transaction"))
              {
                req.setType(6);
                // i is reused here as the operation counter. It is incremented once for each
                // Insert, Update, Delete or unknown element, and never for LockId.
                i = 0;
                TransactionRequest txreq= new TransactionRequest();
                req.setRequest(txreq);
                txreq.setNSList(nsList);
                txreq.setScopedNSList(scopedNSList);
                // The root attributes are kept so the handle of the Transaction and of each result
                // can be reported.
                txreq.setRootAttrs(rootAttrs); // for wfs:handle Transaction
                                               // wfs:handle  InsertResult
                                               // wfs:handle  UpdateResult
                                               // wfs:handle  DeleteResult
                populateTransactionAttributes(rootAttrs, txreq);
                NodeList clist = xb.getChildNodes();
                for (int j = 0; j < clist.getLength(); j++) {
                   Node cnode = clist.item(j);
                   if (!canIgnoreNode(cnode))
                   {
                     if (cnode.getLocalName().equals("LockId")) 
                       {
                         NodeList clist2 = cnode.getChildNodes();
                         String lockid = null;
  
                         for (int k = 0; k < clist2.getLength(); k++) 
                           {
                             // setLockId runs once per child. The final lock id is therefore the
                             // value of the last non-ignorable child, or null if all children are
                             // ignorable. An empty LockId never calls it.
                             if (!canIgnoreNode(clist2.item(k))) {
                                 lockid = clist2.item(k).getNodeValue();
                             }
  
                             txreq.setLockId(lockid);
                           }
                       }
                     else if (cnode.getLocalName().equals("Insert")) 
                       { 
                         ++i;
                         InsertRequest irt = new InsertRequest();

                         NamedNodeMap attrmap = cnode.getAttributes();
                         for (int k = 0; k < attrmap.getLength(); k++) {
                             Node attrnd = attrmap.item(k);
                             if (attrnd.getNodeName().equals("handle"))
                                irt.setHandle(attrnd.getNodeValue());
                         }  // end for handle
                           printArrayList(nsList);
                         // The feature-members form is checked first and keeps every non-ignorable
                         // child. A wfs:FeatureCollection may hold only one, and a second fails
                         // with WFS-1009. Any other content gets type -1 and no content.
                         if (isFeatureMembersList(cnode, nsList, req)) { 
                            irt.setInsertContentType(
                                          WFSConstants.GML_FEATURE);
                            NodeList gmlist = cnode.getChildNodes();
                            for (int k = 0; k < gmlist.getLength(); k++) 
                              {
                                 if (!canIgnoreNode(gmlist.item(k)))
                                      irt.addContent(gmlist.item(k));
                              }
                         }
                         else if (isWfsFeatureCollection(cnode, nsList, req)) {
                            irt.setInsertContentType(WFSConstants.WFS_FEATURECOLLECTION);
                            NodeList gmlist = cnode.getChildNodes();
                            int gcount = 0;
                            for (int k = 0; k < gmlist.getLength(); k++) 
                              {
                                if (!canIgnoreNode(gmlist.item(k))) {
                                    ++gcount;
                                    if (gcount > 1)
                                       // only one feature at this time
                                       throwWFSException(req, "WFS-1009", null);
                                    irt.addContent(gmlist.item(k));
                                }
                              }
                         }
                         else 
                            irt.setInsertContentType(-1);	
                         txreq.addInsertOperation(irt);
                       }
                     else if (cnode.getLocalName().equals("Update"))
                       { 
                         ++i;
                         UpdateRequest upt = new UpdateRequest();
                         NamedNodeMap attrmap = cnode.getAttributes();
                         for (int k = 0; k < attrmap.getLength(); k++) {
                             Node attrnd = attrmap.item(k);
                             if (attrnd.getNodeName().equals("handle"))
                                upt.setHandle(attrnd.getNodeValue());
                             if (attrnd.getNodeName().equals("typeName")) {
                               // A typeName attribute holding one name goes to setTypeName. A
                               // space-separated list goes to addTypeName, one entry per token.
                               // Either way each name is qualified against this element's
                               // prefixes, then split into its namespace URL and local name.
                               if (isSingleType(attrnd.getNodeValue())) {
                                  String tname = attrnd.getNodeValue();
                                  String fulltname = getFullyQualifiedTypeName(
                                              tname, nsList, req, cnode);
                                  String tnamespace = req.getCacheManager().
                                    getNsUrlSegment(fulltname);
                                  upt.setTypeName(req.getCacheManager().
                                     getNameSegment(fulltname));
                                  upt.setTypeNameNSURL(tnamespace);
                               }
                               else {
                                  String tname = attrnd.getNodeValue();
                                  StringTokenizer st = new StringTokenizer(
                                    tname, " ");
                                  while (st.hasMoreTokens()) {
                                      tname = st.nextToken();
                                      String fulltname = 
                                             getFullyQualifiedTypeName(
                                            tname, nsList, req, cnode);
                                      String tnamespace = 
                                         req.getCacheManager().
                                         getNsUrlSegment(fulltname);
                                      upt.addTypeName(req.getCacheManager().
                                         getNameSegment(fulltname));
                                      upt.addTypeNameNSURL(tnamespace);
                                  }

                               }
                            }
                         }  // end for typeName
                         NodeList gmlist = cnode.getChildNodes();
                         for (int k = 0; k < gmlist.getLength(); k++) 
                           {
                              if (!canIgnoreNode(gmlist.item(k)))
                                 {
                                    String childName = gmlist.item(k).getLocalName();
                                    String childNS = gmlist.item(k).getNamespaceURI();
                                    print(" UPDATE ChildNode NS : " + childNS + " ChildNode Name : " + childName); 
                                    if (childName.equals("Property") && childNS.equals(CacheConstants.WFS_URL)) {
                                       NodeList gmlpropnodes = gmlist.item(k).getChildNodes();
                                       // One {property name, value node} pair is built per
                                       // wfs:Property and added once after its children are read.
                                       // The Value branch uses gmlinfo[0] and propNode, so a Value
                                       // that comes before its Name is resolved with both still
                                       // null.
                                       Object gmlinfo[] = { null, null };
                                       Node propNode = null;
                                       for (int l = 0; l < gmlpropnodes.getLength(); l++)
                                         {
                                           if (!canIgnoreNode(gmlpropnodes.item(l)))
                                             {
                                               String loc_prop_name = gmlpropnodes.item(l).getLocalName();
                                               String loc_prop_name_ns = gmlpropnodes.item(l).getNamespaceURI();
                                               if (loc_prop_name.equals("Name") && loc_prop_name_ns.equals(CacheConstants.WFS_URL)) {
                                                  propNode = gmlpropnodes.item(l);
                                                  // transform update Node
                                                  transformUpdateSetNode(propNode, upt.getTypeNameNSURL(), upt.getTypeName(), req);
                                                  // The name text is read only after
                                                  // transformUpdateSetNode has run on the same Name
                                                  // node. Keep this order.
                                                  gmlinfo[0] = getFirstNonWSChildNode(gmlpropnodes.item(l)).getNodeValue(); 
                                                  upt.addPropertyNode(gmlpropnodes.item(l));
                                                  print(" PropertyName : " + gmlinfo[0]);
                                                  // The property is looked up under the key namespace
                                                  // URL + NS_SEP + type name, built from the typeName
                                                  // attribute. Because of this, the attribute loop
                                                  // must stay ahead of the child loop.
                                                  if (isSpatialCollectionProperty(getFirstNonWSChildNode(gmlpropnodes.item(l)), req.getCacheManager(), rootAttrs, req.getScopedNSList(), upt.getTypeNameNSURL()+CacheConstants.NS_SEP+upt.getTypeName())) {
                                                       processSpatialCollectionProperty(getFirstNonWSChildNode(gmlpropnodes.item(l)), req, WFSConstants.UPDATE_TAG, upt, rootAttrs, upt.getTypeNameNSURL()+CacheConstants.NS_SEP+upt.getTypeName(), true);  }
                                               
                                               }
                                               else if (loc_prop_name.equals("Value") && loc_prop_name_ns.equals(CacheConstants.WFS_URL)) {
                                                  gmlinfo[1] = null;
                                                  gmlinfo[1] = getUpdateValNode((String)gmlinfo[0], propNode, gmlpropnodes.item(l), req);
                                                  if (gmlinfo[1] != null)
                                                      print(" PropertyValue : " + getFirstNonWSChildNode((Node)gmlinfo[1]).getNodeValue());
                                                 

                                               }

                                              }
                                         }  // end for gmlpropNodes

                                      upt.addProperty(gmlinfo);
                                    }  // end if Property
                                    else if (childName.equals("Filter") && childNS.equals(CacheConstants.OGC_URL)) {
                                      upt.setFilter(gmlist.item(k));
                                      // The single-type filter transform is used only when exactly
                                      // one type name is known. Otherwise the filter goes through
                                      // the multi-type variant with the parallel lists of
                                      // namespace URLs and names.
                                      if (upt.getTypeName() != null && upt.getTypeNames().size() == 1) // SINGLE QUERY
                                          transformFilterProperties(
                                                 WFSConstants.UPDATE_TAG,
                                                 upt, req, gmlist.item(k), rootAttrs, upt.getTypeNameNSURL()+CacheConstants.NS_SEP+upt.getTypeName());
                                      else
                                         transformFilterPropertiesMT(req, gmlist.item(k), rootAttrs, upt.getTypeNameNSURLs(), upt.getTypeNames());
                                    }

                                 }  // end Property, Filter
                           }  // end for child nodes
                         // Index info is loaded only for a single-type operation, and only when
                         // none is set yet.
                         if (upt.getTypeName() != null && upt.getTypeNames().size() == 1) { // SINGLE QUERY
                            if (upt.getIndexInfo() == null) {
                              ArrayList indexInfo = new ArrayList();
                              loadXtIdxInfo(req.getCacheManager(), 
                                            upt.getTypeNameNSURL()+
                                              CacheConstants.NS_SEP +
                                            upt.getTypeName(), indexInfo);
                              upt.setIndexInfo(indexInfo);
                            }
                         }
                         txreq.addUpdateOperation(upt);
                       }  // endif Update
                     else if (cnode.getLocalName().equals("Delete"))
                       { 
                         ++i;
                         DeleteRequest dlt = new DeleteRequest();
                         NamedNodeMap attrmap = cnode.getAttributes();
                         for (int k = 0; k < attrmap.getLength(); k++) {
                             Node attrnd = attrmap.item(k);
                             if (attrnd.getNodeName().equals("handle"))
                                dlt.setHandle(attrnd.getNodeValue());
                             if (attrnd.getNodeName().equals("typeName")) {
                                if (isSingleType(attrnd.getNodeValue())) {
                                  String tname = attrnd.getNodeValue();
                                  String fulltname = getFullyQualifiedTypeName(
                                       tname, nsList, req, cnode);
                                  String tnamespace = req.getCacheManager().
                                    getNsUrlSegment(fulltname);
                                  dlt.setTypeName(req.getCacheManager().
                                     getNameSegment(fulltname));
                                  dlt.setTypeNameNSURL(tnamespace);
                                 }
                               else
                                {
                                  String tname = attrnd.getNodeValue();
                                  StringTokenizer st = new StringTokenizer(
                                          tname, " ");
                                  while (st.hasMoreTokens()) {
                                      tname =  st.nextToken();
                                      String fulltname = 
                                              getFullyQualifiedTypeName(
                                              tname, nsList, req, cnode);
                                      String tnamespace = 
                                              req.getCacheManager().
                                               getNsUrlSegment(fulltname);
                                      dlt.addTypeName(req.getCacheManager().
                                              getNameSegment(fulltname));
                                      dlt.addTypeNameNSURL(tnamespace);
                                    }
                                 }
                            
                   
                             }
                         }  // end for typeName
                         NodeList gmlist = cnode.getChildNodes();
                         for (int k = 0; k < gmlist.getLength(); k++) 
                              {
                                 if (!canIgnoreNode(gmlist.item(k)))
                                    {
                                      String childName = gmlist.item(k).getLocalName();
                                      String childNS = gmlist.item(k).getNamespaceURI();
                                      if (childName.equals("Filter") && childNS.equals(CacheConstants.OGC_URL)) {
                                         dlt.setFilter(gmlist.item(k));
                                         if (dlt.getTypeName() != null && dlt.getTypeNames().size() == 1) // SINGLE QUERY
                                           transformFilterProperties(
                                              WFSConstants.DELETE_TAG, 
                                              dlt, req, gmlist.item(k), rootAttrs, dlt.getTypeNameNSURL()+CacheConstants.NS_SEP+dlt.getTypeName());
                                          else
                                           transformFilterPropertiesMT(req, gmlist.item(k), rootAttrs, dlt.getTypeNameNSURLs(), dlt.getTypeNames());
                                       }
                                    }  // end Filter
                              }  // end for child nodes
                         // Index info is loaded only for a single-type delete, and only when none
                         // is set yet.
                         if (dlt.getTypeName() != null && dlt.getTypeNames().size() == 1) { // SINGLE QUERY
                              if (dlt.getIndexInfo() == null) {
                                ArrayList indexInfo = new ArrayList();	
                                loadXtIdxInfo(req.getCacheManager(), 
                                              dlt.getTypeNameNSURL()+
                                                CacheConstants.NS_SEP +
                                              dlt.getTypeName(), indexInfo);
                                dlt.setIndexInfo(indexInfo);
                              }
                         }
                         txreq.addDeleteOperation(dlt);
                       }
		     else {
                         // An unknown operation ends parsing at once. Operations parsed so far are
                         // dropped, the response is marked failed with this operation's handle as
                         // the locator, and later children are never read.
                         ++i;
                         // operation name is invalid
                         String handle = null;
                         NamedNodeMap attrmap = cnode.getAttributes();
                         for (int k = 0; k < attrmap.getLength(); k++)
                           {
                             Node attrnd = attrmap.item(k);
                             if (attrnd.getNodeName().equals("handle"))
                                handle = attrnd.getNodeValue();
                           }
                         TransactionResponse txresp = new TransactionResponse();

                          txresp.setStatusSuccess(false);
                          txresp.setErrorLocator(handle);
                          txresp.setHandle(txreq.getHandle());
                          txreq.setOperations(null);
                          res.setResult(txresp);
                          res.setType(6);
                          // The count includes the rejected operation, because i was incremented
                          // for it.
                          txreq.setOpCount(i);
                          return;

                       }

                   }   // if cnode != ignore
                }   // end for loop clist
                  
                txreq.setOpCount(i);
              }   // if Transaction
            return ;
          } // not getFeature
        // GetFeature is the default and is raised to type 2 with the lock option for
        // GetFeatureWithLock.
        req.setType(1);

        print("Inside GetFeature");
        GetFeatureRequest gfreq= new GetFeatureRequest();
        if (xb.getLocalName().equals(
            WFSConstants.GETFEATUREWITHLOCK_TAG)) {
          req.setType(2);
          gfreq.setLockOption(true);
        }
        gfreq.setNSList(nsList);
        gfreq.setScopedNSList(scopedNSList);
        gfreq.setRootAttrs(rootAttrs);
        req.setRequest(gfreq);
        populateGetFeatureAttributes(rootAttrs, gfreq);

        print( WFSConstants.PATH_SEP + wfsalias + CacheConstants.COLON + 
               WFSConstants.GETFEATURE_TAG +
               WFSConstants.PATH_SEP + wfsalias + CacheConstants.COLON +
               WFSConstants.QUERY_TAG);
      
        nlist = xb.selectNodes("wfs" + CacheConstants.COLON + WFSConstants.QUERY_TAG, nsResolver);

        print("Query size: " + nlist.getLength());
        // Each wfs:Query becomes one Query, in document order, and each is resolved against the
        // root namespace list.
        for (i = 0; i < nlist.getLength(); i++) {
          Query q = new Query();
          populateQuery(q, nlist.item(i), rootAttrs, nsList, req);
          gfreq.addQuery(q);
        }
      }
      
     
     catch (XSLException e)    {
          print("Parser Exception: " + e.getMessage());
          throwWFSException(req, "WFS-1006", e);
     }
     catch (SQLException e) {
         print("Parser Exception: " + e.getMessage());
          throwWFSException(req, "WFS-1020", e);
     }
     catch (WFSException e) {
        throw e;
     }
     catch (RuntimeException e) {
        // Unchecked failures during parsing, such as a missing child node, are reported as
        // WFS-1035.
        throwWFSException(req, "WFS-1035", e);
     }
     catch (Exception e) {
        throwWFSException(req, "WFS-1036", e);
     }

     

  }   

}   // end class
