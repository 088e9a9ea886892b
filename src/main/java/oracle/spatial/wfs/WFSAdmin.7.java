package oracle.spatial.wfs;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.xml.XMLConstants;

import oracle.jdbc.OracleConnection;
import oracle.spatial.ws.CollectionPathInfo;
import oracle.spatial.ws.GeomMetaInfo;
import oracle.spatial.ws.Path;
import oracle.spatial.ws.PathInfo;
import oracle.xdb.XMLType;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Administrative entry point that reads a feature type metadata document in the sdows namespace
 * and publishes the feature type it describes.
 */
public class WFSAdmin {

  // debug
  static boolean debug = false;

  /**
   * <p>
   * Private method to get the NS attributes in the root.
   * </p>
   */
  private static ArrayList extractNSRoot(XMLElement root)
  {
    // Only the declarations on the root element are gathered here; declarations on nested elements
    // are collected separately by extractNSHt.
    ArrayList nsList =
      WFSProcessor.populateNameSpaceDefnList(
        WFSProcessor.processRootAttrs(root));
    return nsList;
  }


  /**
  * <p>
  * Private method to extract NameSpace Declarations.
  * </p>
  */
  private static void extractNSHt(Node node,
                                  Hashtable nsHt) throws WFSException
  {
    // Walks the element and all its descendant elements, recording every namespace declaration
    // together with the element that declares it. Any failure is reported as WFS-1045 with no
    // cause attached.
    try {
    NamedNodeMap attrs = node.getAttributes();
    for (int i=0;i<attrs.getLength();i++)
        {
          Node attrNode = attrs.item(i);
          print("attrNode Name : " + attrNode.getNodeName());
          print("attrNode Value : " + attrNode.getNodeValue());
          if ((attrNode.getNodeName().trim()).startsWith("xmlns:"))
            {
              Object[] nsObj = new Object[2];
              nsObj[0] = node;
              nsObj[1] = WFSProcessor.getPathQualifiedName(node,attrNode);
              Object nsUrlObj = attrNode.getNodeValue();
              // The key is a fresh Object[] array, and arrays hash and compare by identity. So
              // every declaration gets its own entry, even when the same prefix is declared twice,
              // and an entry cannot be looked up with a newly built array.
              nsHt.put(nsObj,nsUrlObj);
            }
          else if ((attrNode.getNodeName()).equals("xmlns"))
            {
              Object[] nsObj = new Object[2];
              nsObj[0] = node;
              nsObj[1] = WFSProcessor.getPathQualifiedName(node,attrNode);
              Object nsUrlObj = attrNode.getNodeValue();
              nsHt.put(nsObj,nsUrlObj);
            }
        }
    Node currNode = node.getFirstChild();
    while (currNode != null)
      {
        // Only element children are descended into, so text and comment nodes add nothing.
        if (currNode instanceof Element)
          {
            extractNSHt(currNode,nsHt);
          }
        currNode = currNode.getNextSibling();
      }
    } catch (Exception e)
    {
      if (debug)
        e.printStackTrace(System.out);
      WFSProcessor.throwWFSException("","WFS-1045",null);
    }
  }


  /**
   * Reads every setting from the metadata document, fetches the schema and the feature description
   * it points to, and passes all of it to the overload that takes the values one by one. A list
   * section with no matching elements stays null rather than empty.
   */
  public static void publishFeatureType(OracleConnection conn,XMLType featureTypeMd)
    throws SQLException, WFSException
    {
      XMLType xsdType = null;
      XMLType featureDescType = null;
      ArrayList docIdPaths = null;
      String primarySpatialPath = null;
      String featureMemberNS = null;
      String featureMemberName = null;
      String ftNSUrl = null;
      String ftName = null;
      ArrayList spatialPaths = null;
      ArrayList mandatoryPaths = null;
      ArrayList tsPaths = null;
      ArrayList sdoMetaInfo = null;
      String srsNs = null;
      String srsNsAlias = null;
      String ftXsdRefId = null;
      boolean genSpatialIdx = true;
      boolean lockEnable = true;
      ArrayList numPaths = null;
      ArrayList idxPaths = null;
      ArrayList idxPathTypes = null;
      boolean genXmlIdx = false;
      String featureCollectionNS = null;
      String featureCollectionName = null;
      boolean isGML3 = false;
      CollectionPathInfo collectionPathInfo = null;
      boolean hasMultipleSrs = false;


      oracle.xml.parser.v2.XMLDocument doc = (oracle.xml.parser.v2.XMLDocument)featureTypeMd.getDocument();

      try {
        // This detached element exists only to bind the sdows prefix for the XPath queries below.
        // The queries therefore match on the namespace URI, whatever prefix the document itself
        // uses.
        XMLElement baseElem = (XMLElement)(new oracle.xml.parser.v2.XMLDocument().createElement("wfsNSResolve"));
        baseElem.setAttributeNS(XMLConstants.XMLNS_ATTRIBUTE_NS_URI, "xmlns:sdows", "http://sdo.oracle.com/sdows");

        // The namespace declarations must be collected before any path is read, because path text
        // may contain prefixes that are resolved against them.
        ArrayList defattrs = extractNSRoot((XMLElement)doc.getDocumentElement());
        Hashtable defNSHt = new Hashtable();
        extractNSHt(doc.getDocumentElement(),defNSHt);

        NodeList nl = ((XMLElement)doc.getDocumentElement()).selectNodes("/sdows:featureTypeMd/sdows:docIdPaths/sdows:path/text()",baseElem);
        if (nl != null)
          {
            for (int i=0;i<nl.getLength();i++)
              {
                Node pathNode = nl.item(i);
                // The selected node is a text node, so its parent path element is passed as the
                // context whose declarations apply.
                String docIdPath = expandNSPathAsStr(pathNode.getNodeValue(),defattrs,defNSHt,pathNode.getParentNode());
                print("docIdPath :" + docIdPath);
                if (docIdPaths == null)
                  docIdPaths = new ArrayList();
                docIdPaths.add(docIdPath);
              }
          }

        primarySpatialPath = getTextNodeValue(doc,"/sdows:featureTypeMd/sdows:primarySpatialPath/text()",baseElem);

        print("primarySpatialPath:" + primarySpatialPath);


        featureMemberNS = getTextNodeValue(doc,"/sdows:featureTypeMd/sdows:featureMemberNS/text()",baseElem);

        print("featureMemberNS:" +featureMemberNS);

        featureMemberName = getTextNodeValue(doc,"/sdows:featureTypeMd/sdows:featureMemberName/text()",baseElem);

        print("featureMemberName:" + featureMemberName);

        ftNSUrl = getTextNodeValue(doc,"/sdows:featureTypeMd/sdows:ftNSUrl/text()",baseElem);
        // A missing namespace URL becomes the WFSConstants.NULL marker instead of Java null.
        if (ftNSUrl == null)
          ftNSUrl = WFSConstants.NULL;

        print("ftNSUrl:" + ftNSUrl);

        ftName = getTextNodeValue(doc,"/sdows:featureTypeMd/sdows:ftName/text()",baseElem);

        print("ftName:" + ftName);


        nl = ((XMLElement)doc.getDocumentElement()).selectNodes("/sdows:featureTypeMd/sdows:spatialPaths/sdows:pathInfo",baseElem);

        print("spatialPaths:-");

        if (nl != null)
          {
            for (int i=0;i<nl.getLength();i++)
              {
                // Defaults for each spatial path entry: one occurrence and path info type 0. The
                // child elements below may change them.
                PathInfo currPathInfo = new PathInfo();
                currPathInfo.setNumOfOccurrences(1);
                currPathInfo.addPathInfoType(0);
                NodeList pathInfoEntities = nl.item(i).getChildNodes();
                for (int j=0;j<pathInfoEntities.getLength();j++)
                  {
                    Node npathinfo = pathInfoEntities.item(j);

                    if (! (WFSProcessor.canIgnoreNode(npathinfo)))
                      {
                        if (npathinfo.getLocalName().equals("paths"))
                          {
                            populatePathsNode(npathinfo,currPathInfo,defattrs,defNSHt);
                          }
                        else if (npathinfo.getLocalName().equals("pathInfoType"))
                          {
                            String pathInfoTypeVal = getNodeValue(npathinfo);
                            // The comparison ignores case, and CHOICE adds type 1 next to the
                            // default 0 rather than replacing it. Any other value is only printed.
                            if ((pathInfoTypeVal != null) &&
                                 (pathInfoTypeVal.toUpperCase().equals("CHOICE")))
                                  currPathInfo.addPathInfoType(1);
                            print("pathInfoType:" + pathInfoTypeVal);
                          }
                        else if (npathinfo.getLocalName().equals("numOfOccurence"))
                          {
                            int numOfOccurences = 1;
                            if (getNodeValue(npathinfo) != null)
                              {
                                // Text that is not an integer throws NumberFormatException, which
                                // the outer catch reports as WFS-1045.
                                numOfOccurences = new Integer(getNodeValue(npathinfo)).intValue();
                              }
                            currPathInfo.setNumOfOccurrences(numOfOccurences);
                            print("numOfOccurence:" + numOfOccurences);
                          }
                        else if (npathinfo.getLocalName().equals("pathSeparatorArr"))
                          {
                            NodeList sepInfoEntities = npathinfo.getChildNodes();
                            ArrayList pathSepArrList = null;
                            String[] pathSepInfo = null;
                            for (int k=0;k<sepInfoEntities.getLength();k++)
                              {
                                if (! WFSProcessor.canIgnoreNode(sepInfoEntities.item(k)))
                                  {
                                    npathinfo = sepInfoEntities.item(k);
                                    if (npathinfo.getLocalName().equals("pathSeparator"))
                                      {
                                        // Each separator entry is an array of at least three
                                        // strings, as the prints below index 0 to 2.
                                        pathSepInfo =  processPathSeparator(npathinfo,defattrs ,defNSHt);
                                        print("pathSepInfo: Str[0] : " + pathSepInfo[0]);
                                        print("pathSepInfo: Str[1] : " + pathSepInfo[1]);
                                        print("pathSepInfo: Str[2] : " + pathSepInfo[2]);
                                      }
                                  }
                                if (pathSepInfo != null)
                                  {
                                    if (pathSepArrList == null)
                                      pathSepArrList = new ArrayList();
                                    pathSepArrList.add(pathSepInfo);
                                  }
                              }
                            if (pathSepArrList != null)
                              currPathInfo.setPathSepInfo(pathSepArrList);
                          }
                        }
                    }
                    // An entry is added for every pathInfo element, even one with no paths child.
                    if (spatialPaths == null)
                      spatialPaths = new ArrayList();
                    spatialPaths.add(currPathInfo);
                }
            }
          nl = ((XMLElement)doc.getDocumentElement()).selectNodes("/sdows:featureTypeMd/sdows:mandatoryPaths/sdows:pathInfo",baseElem);

            print("mandatoryPaths:-");

            if (nl != null)
              {
                for (int i=0;i<nl.getLength();i++)
                  {
                    PathInfo currPathInfo = new PathInfo();
                    currPathInfo.setNumOfOccurrences(1);
                    currPathInfo.addPathInfoType(0);
                    NodeList pathInfoEntities = nl.item(i).getChildNodes();
                    for (int j=0;j<pathInfoEntities.getLength();j++)
                      {
                        Node npathinfo = pathInfoEntities.item(j);

                        if (! (WFSProcessor.canIgnoreNode(npathinfo)))
                          {
                            if (npathinfo.getLocalName().equals("paths"))
                              {
                               populatePathsNode(npathinfo,currPathInfo,defattrs,defNSHt);
                              }
                          }
                      }
                    if (mandatoryPaths == null)
                      mandatoryPaths = new ArrayList();
                    mandatoryPaths.add(currPathInfo);
                  }
              }

            nl = ((XMLElement)doc.getDocumentElement()).selectNodes("/sdows:featureTypeMd/sdows:tsPaths/sdows:pathInfo",baseElem);

            print("tsPaths:-");

            if (nl != null)
              {
                for (int i=0;i<nl.getLength();i++)
                  {
                    PathInfo currPathInfo = new PathInfo();
                    currPathInfo.setNumOfOccurrences(1);
                    currPathInfo.addPathInfoType(0);
                    NodeList pathInfoEntities = nl.item(i).getChildNodes();
                    for (int j=0;j<pathInfoEntities.getLength();j++)
                      {
                        Node npathinfo = pathInfoEntities.item(j);

                        if (! (WFSProcessor.canIgnoreNode(npathinfo)))
                          {
                            if (npathinfo.getLocalName().equals("paths"))
                              {
                                populatePathsNode(npathinfo,currPathInfo,defattrs,defNSHt);
                              }
                            else if (npathinfo.getLocalName().equals("pathType"))
                              {
                                String pathType = getNodeValue(npathinfo);
                                print("pathType : " + pathType);
                                if (pathType != null)
                                  currPathInfo.addPathType(pathType);
                              }
                          }
                    }
                    if (tsPaths == null)
                      tsPaths = new ArrayList();
                    tsPaths.add(currPathInfo);
                  }
              }

            nl = ((XMLElement)doc.getDocumentElement()).selectNodes("/sdows:featureTypeMd/sdows:sdoMetaInfo/sdows:metaInfo",baseElem);

            print("sdoMetaInfo:-");

            if (nl != null)
              {
                for (int i=0;i<nl.getLength();i++)
                {
                  GeomMetaInfo mInfo = processGeomMetaInfo(nl.item(i));
                  printGeomInfo(mInfo);
                  if (sdoMetaInfo == null)
                    sdoMetaInfo = new ArrayList();
                  sdoMetaInfo.add(mInfo);
                }
              }
            srsNs = getTextNodeValue(doc,"/sdows:featureTypeMd/sdows:srsNS/text()",baseElem);
            print("srsNS : " + srsNs);

            srsNsAlias = getTextNodeValue(doc,"/sdows:featureTypeMd/sdows:srsNSAlias/text()",baseElem);
            print("srsNSAlias : " + srsNsAlias);

            ftXsdRefId = getTextNodeValue(doc,"/sdows:featureTypeMd/sdows:ftXSDRefId/text()",baseElem);
            print("ftXSDRefId: " + ftXsdRefId);

            // The initial true is always overwritten here, whether or not the element is present.
            // The same holds for lockEnable.
            genSpatialIdx = getBooleanNodeValue(doc, "/sdows:featureTypeMd/sdows:genSpatialIndex/text()",baseElem);

            if (genSpatialIdx)
              print("genSpatialIndex: true");
            else
              print("genSpatialIndex: false");

            lockEnable = getBooleanNodeValue(doc, "/sdows:featureTypeMd/sdows:lockEnable/text()",baseElem);

            if (lockEnable)
              print("lockEnable: true");
            else
              print("lockEnable : false");


            nl = ((XMLElement)doc.getDocumentElement()).selectNodes("/sdows:featureTypeMd/sdows:numPaths/sdows:pathInfo",baseElem);

            print("numPaths:-");

            if (nl != null)
              {
                for (int i=0;i<nl.getLength();i++)
                  {
                    PathInfo currPathInfo = new PathInfo();
                    currPathInfo.setNumOfOccurrences(1);
                    currPathInfo.addPathInfoType(0);
                    NodeList pathInfoEntities = nl.item(i).getChildNodes();
                    for (int j=0;j<pathInfoEntities.getLength();j++)
                      {
                        Node npathinfo = pathInfoEntities.item(j);

                        if (! (WFSProcessor.canIgnoreNode(npathinfo)))
                          {
                            if (npathinfo.getLocalName().equals("paths"))
                              {
                               populatePathsNode(npathinfo,currPathInfo,defattrs,defNSHt);
                              }
                          }
                      }
                    if (numPaths == null)
                      numPaths = new ArrayList();
                    numPaths.add(currPathInfo);
                  }
              }


            nl = ((XMLElement)doc.getDocumentElement()).selectNodes("/sdows:featureTypeMd/sdows:idxPaths/sdows:pathInfo",baseElem);

            print("idxPaths:-");

            if (nl != null)
              {
                for (int i=0;i<nl.getLength();i++)
                  {
                    PathInfo currPathInfo = new PathInfo();
                    currPathInfo.setNumOfOccurrences(1);
                    currPathInfo.addPathInfoType(0);
                    NodeList pathInfoEntities = nl.item(i).getChildNodes();
                    for (int j=0;j<pathInfoEntities.getLength();j++)
                      {
                        Node npathinfo = pathInfoEntities.item(j);

                        if (! (WFSProcessor.canIgnoreNode(npathinfo)))
                          {
                            if (npathinfo.getLocalName().equals("paths"))
                              {
                               populatePathsNode(npathinfo,currPathInfo,defattrs,defNSHt);
                              }
                          }
                      }
                    if (idxPaths == null)
                      idxPaths = new ArrayList();
                    idxPaths.add(currPathInfo);
                  }
              }


            nl = ((XMLElement)doc.getDocumentElement()).selectNodes("/sdows:featureTypeMd/sdows:idxPathTypes/sdows:idxPathType",baseElem);

            print("idxPathTypes:-");

            if (nl != null)
              {
                for (int i=0;i<nl.getLength();i++)
                {
                  String[] idxPathType = processIdxPathTypes(nl.item(i));
                  print("dataType: " + idxPathType[0]);
                  print("dataTypeFormat: " + idxPathType[1]);
                  print("indexType : " + idxPathType[2]);

                  if (idxPathTypes == null)
                    idxPathTypes = new ArrayList();
                  idxPathTypes.add(idxPathType);
                }
              }

            nl = ((XMLElement)doc.getDocumentElement()).selectNodes("/sdows:featureTypeMd/sdows:genXMLIndex/text()",baseElem);

            // Read only when the element has text, so an absent genXMLIndex keeps the default
            // false. isGML3 and hasMultipleSRSNS are guarded the same way.
            if ((nl != null) && (nl.getLength() > 0))
              {
                genXmlIdx = getBooleanNodeValue(doc, "/sdows:featureTypeMd/sdows:genXMLIndex/text()",baseElem);
              }

            if (genXmlIdx)
              print("genXMLIndex :  true");
            else
              print("genXMLIndex :  false");

            featureCollectionNS = getTextNodeValue(doc,"/sdows:featureTypeMd/sdows:featureCollectionNS/text()",baseElem);
            print("featureCollectionNS :  " +  featureCollectionNS);

            featureCollectionName = getTextNodeValue(doc,"/sdows:featureTypeMd/sdows:featureCollectionName/text()",baseElem);
            print("featureCollectionName :  " +  featureCollectionName);


            nl = ((XMLElement)doc.getDocumentElement()).selectNodes("/sdows:featureTypeMd/sdows:isGML3/text()",baseElem);

            if ((nl != null) && (nl.getLength() > 0))
              {
                isGML3 = getBooleanNodeValue(doc, "/sdows:featureTypeMd/sdows:isGML3/text()",baseElem);
              }

            if (isGML3)
              print("isGML3 :  true");
            else
              print("isGML3 :  false");


            nl = ((XMLElement)doc.getDocumentElement()).selectNodes("/sdows:featureTypeMd/sdows:collectionPathInfo/sdows:collectionPathInfoItem",baseElem);

            print("collectionPaths:-");

            if (nl != null)
              {
                // Created whenever the query result is non-null, so a document with no collection
                // items still yields an empty CollectionPathInfo rather than null.
                collectionPathInfo = new CollectionPathInfo();
                for (int i=0;i<nl.getLength();i++)
                  {
                    PathInfo currPathInfo = new PathInfo();
                    // Collection entries use path info type 2 and, unlike the lists above, get no
                    // occurrence count.
                    currPathInfo.addPathInfoType(2);
                    NodeList pathInfoEntities = nl.item(i).getChildNodes();
                    for (int j=0;j<pathInfoEntities.getLength();j++)
                      {
                        Node npathinfo = pathInfoEntities.item(j);

                        if (! (WFSProcessor.canIgnoreNode(npathinfo)))
                          {
                            if (npathinfo.getLocalName().equals("pathInfoItem"))
                              {
                                // The paths gathered here are attached only when an
                                // sdoMetaInfoItem follows. The pathInfoItem must therefore come
                                // first in document order, and an item without sdoMetaInfoItem is
                                // dropped.
                                populateCollectionPathInfoNode(npathinfo,currPathInfo,defattrs,defNSHt);
                              }
                            else if (npathinfo.getLocalName().equals("sdoMetaInfoItem"))
                              {
                                // The sdoMetaInfoItem element itself is parsed as the metaInfo
                                // node, so its srId and dimElem children are read directly.
                                collectionPathInfo.addPathInfo(currPathInfo,processGeomMetaInfo(npathinfo));
                              }
                          }
                      }
                  }
              }

            nl = ((XMLElement)doc.getDocumentElement()).selectNodes("/sdows:featureTypeMd/sdows:hasMultipleSRSNS/text()",baseElem);

            if ((nl != null) && (nl.getLength() > 0))
              {
                hasMultipleSrs = getBooleanNodeValue(doc, "/sdows:featureTypeMd/sdows:hasMultipleSRSNS/text()",baseElem);
              }

            if (hasMultipleSrs)
              print("hasMultipleSRSNS :  true");
            else
              print("hasMultipleSRSNS :  false");

            String xsdUrl = null;

            nl = ((XMLElement)doc.getDocumentElement()).selectNodes("/sdows:featureTypeMd/sdows:schemaUrl/text()",baseElem);
            if ((nl != null) && (nl.getLength() > 0))
              xsdUrl = getTextNodeValue(doc,"/sdows:featureTypeMd/sdows:schemaUrl/text()",baseElem);


            // The schema is loaded into an XMLType over the given connection before the feature
            // description is fetched. A failed fetch on either one ends in WFS-1045.
            InputStream xsdStream = (createURL(xsdUrl)).openStream();
            xsdType = XMLType.createXML(conn,xsdStream);
            xsdStream.close();

            String featureDescUrl = null;
            nl = ((XMLElement)doc.getDocumentElement()).selectNodes("/sdows:featureTypeMd/sdows:featureDescUrl/text()",baseElem);
            if ((nl != null) && (nl.getLength() > 0))
              featureDescUrl = getTextNodeValue(doc,"/sdows:featureTypeMd/sdows:featureDescUrl/text()",baseElem);

            InputStream featureDescStream = (createURL(featureDescUrl)).openStream();
            featureDescType = XMLType.createXML(conn,
                                                    featureDescStream);
            featureDescStream.close();

      } catch (Exception e)
      {
        if (debug)
          e.printStackTrace(System.out);
        WFSProcessor.throwWFSException("","WFS-1045",e);
      }


      publishFeatureType(conn,xsdType,
        featureDescType,
        docIdPaths,
        primarySpatialPath,
        featureMemberNS,
        featureMemberName,
        ftNSUrl,
        ftName,
        spatialPaths,
        mandatoryPaths,
        tsPaths,
        sdoMetaInfo,
        srsNs,
        srsNsAlias,
        ftXsdRefId,
        genSpatialIdx,
        lockEnable,
        numPaths,
        idxPaths,
        idxPathTypes,
        genXmlIdx,
        featureCollectionNS,
        featureCollectionName,
        isGML3,
        collectionPathInfo,
        hasMultipleSrs);
    }


    /**
     * Builds geometry metadata from a metaInfo-shaped element. Missing srId gives SRID -1, and
     * missing sdoIndexDimension gives index dimension 2. Numeric text that cannot be parsed throws
     * out of this method.
     */
    static GeomMetaInfo processGeomMetaInfo(Node metaInfNode)
    {
      GeomMetaInfo resultSet = null;
      Object mInfo = null;
      int srid = -1;
      // The child list is taken before metaInfNode is reused as a loop cursor, so reassigning the
      // parameter does not change which children are visited.
      NodeList nl = metaInfNode.getChildNodes();
      int numDim = 0;
      String srsNs = null;
      String srsNsAlias = null;
      int indexDimension = 2;   //default value

      if (nl != null)
        {
          // First pass: count the dimElem children, because GeomMetaInfo must be sized before
          // per-dimension values can be set.
          for (int i=0;i<nl.getLength();i++)
          {
            if (!WFSProcessor.canIgnoreNode(nl.item(i)))
              {
                metaInfNode = nl.item(i);
                if (metaInfNode.getLocalName().equals("srId"))
                  {
                    srid = (new Integer(getNodeValue(metaInfNode))).intValue();
                  }
                else if (metaInfNode.getLocalName().equals("dimElem"))
                  {
                    numDim++;
                  }
                else if (metaInfNode.getLocalName().equals("sdoIndexDimension"))
                  {
                    indexDimension = (new Integer(getNodeValue(metaInfNode))).intValue();
                  }
                else if (metaInfNode.getLocalName().equals("srsNs"))
                  {
                    srsNs = getNodeValue(metaInfNode);
                  }
                else if (metaInfNode.getLocalName().equals("srsNsAlias"))
                  {
                    srsNsAlias = getNodeValue(metaInfNode);
                  }
              }
          }
        }
      // Starts at -1 so the first dimElem fills index 0. For example, three dimElem children give
      // GeomMetaInfo(3) filled at indexes 0, 1 and 2.
      int currDim = -1;
      resultSet = new GeomMetaInfo(numDim);
      resultSet.setSRID(srid);
      resultSet.setSpatialIndexDimension(indexDimension);
      resultSet.setSRSNS(srsNs);
      resultSet.setSRSNSAlias(srsNsAlias);
    if (nl != null)
      {
        for (int i=0;i<nl.getLength();i++)
          {
            if (!WFSProcessor.canIgnoreNode(nl.item(i)))
              {
                metaInfNode = nl.item(i);
                if (metaInfNode.getLocalName().equals("dimElem"))
                  {
                    currDim++;
                    NodeList metaInfDimEntities = metaInfNode.getChildNodes();
                    for (int j=0;j<metaInfDimEntities.getLength();j++)
                      {
                        if (!WFSProcessor.canIgnoreNode(metaInfDimEntities.item(j)))
                          {
                            metaInfNode = metaInfDimEntities.item(j);
                            if (metaInfNode.getLocalName().equals("dimName"))
                              {
                                resultSet.setDimName(currDim,getNodeValue(metaInfNode));
                              }
                            else if (metaInfNode.getLocalName().equals("lowerBound"))
                              {
                                // Bounds and tolerance are parsed as doubles, and missing or
                                // non-numeric text throws.
                                resultSet.setLB(currDim,new Double(getNodeValue(metaInfNode)).doubleValue());
                              }
                            else if (metaInfNode.getLocalName().equals("upperBound"))
                              {
                                resultSet.setUB(currDim,new Double(getNodeValue(metaInfNode)).doubleValue());
                              }
                            else if (metaInfNode.getLocalName().equals("tolerance"))
                              {
                                resultSet.setTolerance(currDim,new Double(getNodeValue(metaInfNode)).doubleValue());
                              }
                          }
                      }
                  }
              }
          }
    }
    return resultSet;
}


    /**
     * Adds one Path to the given PathInfo for each non-empty paths/path child, expanding prefixes
     * against the collected declarations. The path element is the resolution context. Path
     * elements with no text are skipped.
     */
    static void populateCollectionPathInfoNode(Node pathInfoNode,PathInfo currPathInfo,ArrayList defattrs,Hashtable defNSUrlHt) throws WFSException
      {
        NodeList pathInfoEntities = pathInfoNode.getChildNodes();
        for (int j=0;j<pathInfoEntities.getLength();j++)
          {
            Node npathinfo = pathInfoEntities.item(j);
            if (! (WFSProcessor.canIgnoreNode(npathinfo)))
              {
                if (npathinfo.getLocalName().equals("paths"))
                  {
                    NodeList pathNodes = npathinfo.getChildNodes();
                    for (int k=0;k<pathNodes.getLength();k++)
                      {
                        Node p = pathNodes.item(k);
                        if (! (WFSProcessor.canIgnoreNode(p)))
                          {
                            if (p.getLocalName().equals("path"))
                              {
                                String pathVal = getNodeValue(p);
                                print("pathVal:" + pathVal);
                                if (pathVal != null)
                                  {
                                    Path nPath = expandNSPath(pathVal,defattrs,defNSUrlHt,p);
                                    print("pathContent:" + nPath.getValue());
                                    currPathInfo.addPath(nPath);
                                  }
                              }
                          }
                      }
                  }
              }
          }
      }


    /**
     * Returns the metadata of the first metaInfo child only, or null when there is none. Any later
     * metaInfo children are not read.
     */
    static GeomMetaInfo processCollectionGeomMetaInfo(Node pathInfoNode)
    {
      NodeList pathInfoEntities = pathInfoNode.getChildNodes();
      for (int j=0;j<pathInfoEntities.getLength();j++)
        {
          Node npathinfo = pathInfoEntities.item(j);

          if (! (WFSProcessor.canIgnoreNode(npathinfo)))
            {
              if (npathinfo.getLocalName().equals("metaInfo"))
                {
                  GeomMetaInfo mInfo = processGeomMetaInfo(npathinfo);
                  printGeomInfo(mInfo);
                  return mInfo;
                }
            }
        }
      return null;
    }


}
