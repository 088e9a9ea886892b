package oracle.spatial.wfs;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;
import oracle.spatial.ws.cache.CacheConstants;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class WFSProcessor{
	
/**
 * Keyed by error code; values are message strings.
 */
static Hashtable exceptionMessageBundle = new Hashtable();// contains exception codes and messages
	
/*
* Makes sure the content of an update value node is wrapped in an element named after the
* last step of the given xPath.
* 1) A text or attribute value is returned unchanged.
* 2) If the first child already matches the last step of the xPath, the node is returned unchanged.
* 3) Otherwise the first child is moved into a new element named after the last step of the xPath.
*/
static Node getUpdateValNode(String xPath, Node featureRootNode, Node updateValNode, WFSRequest request){
	Node tempNode = getFirstNonWSChildNode(updateValNode);
	// A value node with no non-whitespace child yields null rather than the node.
	if(tempNode == null)
		return null;
	else if(tempNode.getNodeType()==Node.TEXT_NODE || tempNode.getNodeType() == Node.ATTRIBUTE_NODE)//Must be an simple atomic update
		return updateValNode;
	else{//Must be a complex type update
		String tempNodeName = tempNode.getLocalName();
		String tempNodeNSURL = tempNode.getNamespaceURI();
		StringTokenizer st = new StringTokenizer(xPath,"/");
		String lastToken = null;
		while(st.hasMoreTokens())
			lastToken = st.nextToken();
		String xPathNSPrefix = null;
		String xPathNodeName = "";
		if(lastToken != null){
			// The last step is split into prefix and local name, and any predicate is dropped. For
			// example, "a:b[2]" gives prefix "a" and name "b". An empty or all-slash xPath leaves
			// the name "" and the prefix null.
			if(lastToken.indexOf(":") < 0 ){
				//The xPath has no ns prefix
				//That means it should be in default namespace. 
				//So, the node should also belong to the default NS
				xPathNSPrefix = WFSConstants.NULL;
				xPathNodeName = lastToken;
				if(xPathNodeName.indexOf("[")> -1)
					xPathNodeName = xPathNodeName.substring(0,xPathNodeName.indexOf("["));
			}else{
				xPathNSPrefix = lastToken.substring(0,lastToken.indexOf(":"));
				xPathNodeName = lastToken.substring(lastToken.indexOf(":")+1);	
				if(xPathNodeName.indexOf("[")>-1)
					xPathNodeName = xPathNodeName.substring(0,xPathNodeName.indexOf("["));
			}
		}
		//tempNode might have a namespace prefix in the XML mapped to some namespace (say A)
		//the xPath could be using a different prefix mapped to the same namespace (A)
		//So, compare namespace URIs
		String fullxPathNS = null;
		if(xPathNSPrefix!=null && !xPathNSPrefix.equals(WFSConstants.NULL)){
				
			// The prefix is resolved to a URI, because the value may use a different prefix for
			// the same namespace.
			fullxPathNS = resolveNSValue(request.getScopedNSList(),featureRootNode,"xmlns:"+xPathNSPrefix);
		}
		if(tempNodeNSURL!=null){
			if(tempNodeName.equals(xPathNodeName) && tempNodeNSURL.equals(fullxPathNS)){
				//The value already has the expected element.
				//So, nothing needs to be done to node here.
				return updateValNode;
			}else{
				//There is a mismatch between the first element and what is expected.
				//The child of the value node is therefore put inside a new xPathNodeName element.
				Node childNode = getFirstNonWSChildNode(updateValNode);
				// The child is detached before it is appended under the new element, so it moves
				// rather than appears twice. Only the first non-whitespace child is wrapped; any
				// later children stay where they are.
				updateValNode.removeChild(childNode);
				Element newElement = null;
				XMLDocument doc = (XMLDocument)updateValNode.getOwnerDocument();
				// If the prefix did not resolve, the wrapper is created without a namespace.
				if(fullxPathNS!=null)
					newElement = doc.createElementNS(fullxPathNS,xPathNSPrefix+":"+xPathNodeName);
				else
					newElement = doc.createElement(xPathNodeName);
				newElement.appendChild(childNode);
				updateValNode.appendChild(newElement);
				return updateValNode;
			}
		}else{
			// Without a namespace on the value, only local names are compared.
			if(tempNodeName.equals(xPathNodeName)){
				//element name matches with that expected from the xPath
				return updateValNode;
			}else{
				//There is no namespace. So, only the local name of the tempNode differs from the 
				//local name of the XPath.
				//The child of the value node is therefore put inside a new xPathNodeName element.
				Element newElement = ((XMLDocument)updateValNode.getOwnerDocument()).createElement(xPathNodeName);
				Node childNode = getFirstNonWSChildNode(updateValNode);
				updateValNode.removeChild(childNode);
				newElement.appendChild(childNode);
				updateValNode.appendChild(newElement);
				return updateValNode;
			}
		}
	}
}

/*
* Returns true if the value is not one of the strings in the list.
* A null list counts as not containing the value.
*/
static boolean isNotIn(String value, ArrayList list){
	if(list == null )
		return true;
	for(int i = 0; i < list.size(); i++){
		if(value.equals((String)list.get(i)))
			return false;
	}
	return true;
}	
	
static boolean isNotIn(String attr, Hashtable contents){
	if(contents == null)
		return true;
	if(attr == null)
		return true;
	// Keys are looked up trimmed. A null list or null name counts as not contained.
	if(contents.get(attr.trim()) == null)
		return true;
	return false;
}
static boolean isFeatureMembersList(Node node, ArrayList nsList, WFSRequest request){
	NodeList children = node.getChildNodes();
	request.getScopedNSList();
	for(int i = 0; i < children.getLength(); i++){
		if(canIgnoreNode(children.item(i)))
			continue;
		String fullPropertyName = children.item(i).getNamespaceURI();
		// The first non-ignorable child without a namespace makes the node count as a members
		// list.
		if(fullPropertyName == null)
			return true;
		if(fullPropertyName.equals(CacheConstants.WFS_URL) && children.item(i).getLocalName().equals("FeatureCollection")){
			return false;
		}else if(fullPropertyName.equals(CacheConstants.GML_URL) && children.item(i).getLocalName().equals("_FeatureCollection"))
			return false;
		else if(request.getCacheManager().isFeatureCollection(fullPropertyName+CacheConstants.NS_SEP+children.item(i).getLocalName()))
			return false;
	}
	// True when no child is a wfs, gml or cached feature collection.
	return true;
		
}
	static String lookupNSURI(String nsPrefix, ArrayList nsList){
	// Each entry is a String[] of {prefix, URI}. The first entry whose prefix matches wins.
	for(int i = 0; i < nsList.size(); i++){
		String[] item = (String[])nsList.get(i);
		print(" In lookupNSURI item[0] : " + item[0] + " item[1] : " + item[1]);
		if(item[0].equals(nsPrefix))
			return item[1];
	}
	return null;	
	}
	
/* Determines if a given xml node has <wfs:FeatureCollection> or a known feature collection type as one of its children.
 * 
 */
static boolean isWfsFeatureCollection(Node node, ArrayList nsList, WFSRequest request){
	NodeList children = node.getChildNodes();
	for(int i = 0; i < children.getLength(); i++){
		if(canIgnoreNode(children.item(i)))
			continue;
		// A non-ignorable child without a namespace ends the search immediately, even if a later
		// child is a feature collection.
		boolean b = children.item(i).getNamespaceURI()==null;
		if(b)
			return false;
		if((children.item(i).getNamespaceURI().equals(CacheConstants.WFS_URL) && children.item(i).getLocalName().equals("FeatureCollection"))
				|| request.getCacheManager().isFeatureCollection(children.item(i).getNamespaceURI()+CacheConstants.NS_SEP+children.item(i).getLocalName()))
			return true;
	}
	return false;
	
}
	
/** 
 * This method looks up the error message for the error code and
 * throws an object of WFSException carrying the given exception.
 */
static void throwWFSException(String handle, String errorCode, Exception e) throws WFSException{
	// The message is null when the code is not in the bundle.
	String errorMessage = (String)exceptionMessageBundle.get(errorCode);
	throw new WFSException(errorCode, handle, errorMessage, e);
}/** 
 * This method looks up the error message for the error code and
 * throws an object of WFSException carrying the request handle and the given exception.
 */
static void throwWFSException(WFSRequest request, String errorCode, Exception e) throws WFSException{
	String errorMessage = (String)exceptionMessageBundle.get(errorCode);
	// Types 1 to 6 are the operations named below. Only GetFeature, GetFeatureWithLock,
	// LockFeature and Transaction pass a handle. This method never returns normally, and callers
	// rely on that to stop processing.
	if(request.getType()==1 || request.getType()==2){//GetFeature, GetFeatureWithLock
		GetFeatureRequest getFeatureRequest = (GetFeatureRequest)request.getRequest();
		throw new WFSException(errorCode, getFeatureRequest.getHandle(), errorMessage, e);
	}
	else if(request.getType() == 3){//GetCapabilities
		GetCapabilitiesRequest getCapabilitiesRequest = (GetCapabilitiesRequest)request.getRequest();
		throw new WFSException(errorCode, null, errorMessage, e);
	}
 	else if(request.getType() == 4){//DescribeFeatureType
	 	DescribeFeatureRequest describeFeatureRequest = (DescribeFeatureRequest)request.getRequest();
	 	throw new WFSException(errorCode, null, errorMessage, e);
 	}
	else if(request.getType() == 5){//LockFeature
		LockFeatureRequest lockFeatureRequest = (LockFeatureRequest)request.getRequest();
		throw new WFSException(errorCode, lockFeatureRequest.getHandle(), errorMessage, e);
	}else if(request.getType() == 6){//Transaction
		TransactionRequest transactionRequest = (TransactionRequest)request.getRequest();
		throw new WFSException(errorCode, transactionRequest.getHandle(), errorMessage, e);
	}
	// An unknown request type throws with only the cause, without a code or message.
	throw new WFSException( e);
}

// creates a NS resolver needed for creating namespace nodes
static XMLElement getNSResolver(){
	XMLDocument doc = new XMLDocument();
	XMLElement nsResolverNode = (XMLElement)doc.createElement("wfsNSResolve");
	// Namespace declarations must be set in the XMLNS namespace so that the prefixes wfs, ogc, gml
	// and xsi resolve from this element.
	nsResolverNode.setAttributeNS("http://www.w3.org/2000/xmlns/","xmlns:wfs",CacheConstants.WFS_URL);
	nsResolverNode.setAttributeNS("http://www.w3.org/2000/xmlns/","xmlns:ogc",CacheConstants.OGC_URL);
	nsResolverNode.setAttributeNS("http://www.w3.org/2000/xmlns/","xmlns:gml",CacheConstants.GML_URL);
	nsResolverNode.setAttributeNS("http://www.w3.org/2000/xmlns/","xmlns:xsi",CacheConstants.XSI_URL);
	return nsResolverNode;
}
/** 
 * Determines if the node is a white space node or a comment node
 */
static boolean isNotWSNode(Node node){
	// Only text nodes that are blank or have no value, and comments, count as whitespace. Other
	// node kinds, including CDATA, are treated as content.
	if((node.getNodeName().equals("#text") && 
		(node.getNodeValue()==null || node.getNodeValue().trim().equals("")))
		|| node.getNodeType() == Node.COMMENT_NODE)
			return false;
	return true;
}
	
static boolean isAttribute(String nodeName){
	if(nodeName == null){
		return false;
	}
	// Only a leading "@" marks an attribute step.
	if(nodeName.indexOf("@") == 0){
		return true;
	}else
		return false;
}
static boolean isSimple(String colDataType){
	// A data type with a "." counts as complex unless it names SDO_GEOMETRY or XMLTYPE. So
	// "MDSYS.SDO_GEOMETRY" and "NUMBER" are simple, while "SCHEMA.ADDR_T" is not. colDataType must
	// not be null.
	if(colDataType.indexOf(".") >= 0  && colDataType.toUpperCase().indexOf(".SDO_GEOMETRY") <= -1 && colDataType.toUpperCase().indexOf(".XMLTYPE") < 0)	
		return false;
	return true;
}

/**
 * Generate the column alias for a given property name
 */
static String generateColumnAlias(WFSRequest request,String featureTypeName,String propertyName, Node filterNode) throws WFSException{
	
	StringTokenizer st = new StringTokenizer(propertyName,"/");
	// The alias is "t" followed by ".column" for each matched step. For example, if addr maps to
	// column ADDR and its child street maps to STREET, then "Feature/addr/street" gives
	// "t.ADDR.STREET".
	StringBuffer colAlias = new StringBuffer("t");
	boolean isTopLevelNode = true;
	String matchedElementType = null;
	String matchedElementTypeNSURL = null;
	String matchedElementDataType = null;
	String matchedElementName = null;
	String matchedElementNSURL = null;
	String preMatchedElementType = null;
	String preMatchedElementTypeNSURL = null;
	
	ArrayList processedNSList = null;
	// Only GetFeature, GetFeatureWithLock and Transaction carry a namespace list; for other
	// request types it stays null.
	if(request.getType()==1 || request.getType() == 2){
		processedNSList = ((GetFeatureRequest)request.getRequest()).getNSList();
	}	
	else if(request.getType()==6){ 
		processedNSList = ((TransactionRequest)request.getRequest()).getNSList();	
	}
	int count = 0;
	int depth = 0;
	while(st.hasMoreTokens()){
		String nodeName = st.nextToken();
		String nodeNS = request.getCacheManager().getNsUrlSegment(getFullyQualifiedPropertyName(nodeName, processedNSList, request,filterNode));
		// A step without a resolvable namespace is taken to be in the feature type's namespace.
		if(nodeNS==null)
			//nodeNS is assumed to be the namespace of the feature type.
			nodeNS = request.getCacheManager().getNsUrlSegment(featureTypeName);
		String nodeLocalName = request.getCacheManager().getNameSegment(getFullyQualifiedPropertyName(nodeName, processedNSList, request,filterNode));
		if(count == 0){
			String featureTypeLocalName = request.getCacheManager().getNameSegment(featureTypeName);
			String featureTypeNS = request.getCacheManager().getNsUrlSegment(featureTypeName);
			if(trimNS(nodeName).equals(featureTypeLocalName)){
				//The first step names the feature type itself.
				//Its prefix must not be an undeclared prefix for the feature type's namespace.
				if(nodeName.indexOf(":") > -1){
					String prefix = nodeName.substring(0, nodeName.indexOf(":"));
					if(request.getType()==1 || request.getType() == 2){
						processedNSList = ((GetFeatureRequest)request.getRequest()).getNSList();
					}
					if(processedNSList != null){
						for(int j = 0; j < processedNSList.size(); j++){
							String[] item = (String[])processedNSList.get(j); 
							// Entries with prefix "xmlns" hold the default namespace. A prefix
							// fails only when the list binds the feature type's namespace to
							// another prefix and this prefix does not resolve in scope either.
							if(item[1].equals(featureTypeNS) && !item[0].equals("xmlns") && //xmlns' prefix for it's namespace will be null
								!item[0].equals(prefix) && resolveNSValue(request.getScopedNSList(),filterNode,"xmlns:"+prefix) == null) {
								throwWFSException(request, "WFS-1007", null);
							}
						}
					}	
				}
				count++;
				// Skipping here leaves isTopLevelNode true, so the step after the feature type
				// name is still matched against the feature type's own tags and attributes.
				continue;
			}
		}
		if(isTopLevelNode){
			depth = 1;
			if(isAttribute(nodeName)){
				//attribute of the feature type itself
				String attrName = nodeName.substring(1);
				ArrayList attrs = (ArrayList)request.getCacheManager().getFeatureTypeAttrs().get(featureTypeName);
				for(int k = 0; k < attrs.size(); k++){
					Hashtable tuple = (Hashtable)attrs.get(k);
					if(((String)tuple.get(CacheConstants.ATTRNAME)).equals(attrName)){
						String columnName = (String)tuple.get(CacheConstants.COLUMNNAME);
						// An attribute must be the last step; a further step raises WFS-1007.
						colAlias.append("." + columnName);
						//an attribute must be the last step of the property name
						if(st.hasMoreTokens())
							throwWFSException(request, "WFS-1007", null);
					}
				}
			}else {
				//element of the feature type itself
				ArrayList tags = (ArrayList)request.getCacheManager().getFeatureTypeTags().get(featureTypeName);
				for(int k = 0; k < tags.size(); k++){
					Hashtable tuple = (Hashtable)tags.get(k);
					String tagName = (String)tuple.get(CacheConstants.ATTRNAME);
					String tagNSURL = (String)tuple.get(CacheConstants.ATTRNAMENSURL);
					if(tagName.equals(nodeLocalName) && tagNSURL.equals(nodeNS)){
						// The prior match is kept so a later attribute step can find the attribute
						// list of the type that contains this element.
						preMatchedElementType = matchedElementType;
						preMatchedElementTypeNSURL = matchedElementTypeNSURL;
						matchedElementType = (String)tuple.get(CacheConstants.ATTRTYPE);
						matchedElementTypeNSURL = (String)tuple.get(CacheConstants.ATTRTYPENSURL);
						matchedElementDataType = (String)tuple.get(CacheConstants.COLUMN_DATA_TYPE);
						matchedElementName = tagName;
						matchedElementNSURL = (String)tuple.get(CacheConstants.ATTRNAMENSURL);
						String columnName = (String)tuple.get(CacheConstants.COLUMNNAME);
						colAlias.append("." + columnName);
					}
				}
			}
			
		}else{
			depth++;
			//Check if the value passed is pertaining to the inner class attributes
			if(isAttribute(nodeName)){
				// Depth 2 is an attribute of a top-level element. Simple elements keep their
				// attributes under the feature type and element key; complex ones keep them under
				// their type key with nothing after FIELD_SEP.
				if(depth == 2){
					if(isSimple(matchedElementDataType)){
						//attribute of a simple element of the feature type
						String attrName = nodeName.substring(1);
						ArrayList attrs = (ArrayList)request.getCacheManager().getFeatureTypeTagAttrs().get(featureTypeName+CacheConstants.FIELD_SEP+matchedElementNSURL+CacheConstants.NS_SEP+matchedElementName);
						for(int k = 0; k < attrs.size(); k++){
							Hashtable tuple = (Hashtable)attrs.get(k);
							if(((String)tuple.get(CacheConstants.ATTRNAME)).equals(attrName)){
								String columnName = (String)tuple.get(CacheConstants.COLUMNNAME);
								//the attribute column replaces the element column
								colAlias = colAlias.delete(colAlias.toString().indexOf("."), colAlias.length());
								colAlias.append("." + columnName);
								if(st.hasMoreTokens())
									throwWFSException(request, "WFS-1007", null);
							}
						}
					}else{
						String attrName = nodeName.substring(1);
						ArrayList attrs = (ArrayList)request.getCacheManager().getFeatureTypeComplexTagAttrs().get(matchedElementTypeNSURL+CacheConstants.NS_SEP+matchedElementType+CacheConstants.FIELD_SEP);
						for(int k = 0; k < attrs.size(); k++){
							Hashtable tuple = (Hashtable)attrs.get(k);
							if(((String)tuple.get(CacheConstants.XML_TYPEATTRNAME)).equals(attrName)){
								String columnName = (String)tuple.get(CacheConstants.DB_ATTRNAME);
								colAlias.append("." + columnName);
								if(st.hasMoreTokens())
									throwWFSException(request, "WFS-1007", null);
							}
						}
					}
				}else if(isSimple(matchedElementDataType)){
					//attribute of a simple element nested in a complex type
					String attrName = nodeName.substring(1);
					// Deeper attributes of a simple element are keyed by the enclosing complex
					// type plus the element name, which is why the previous match is tracked.
					ArrayList attrs = (ArrayList)request.getCacheManager().getFeatureTypeComplexTagAttrs().get(preMatchedElementTypeNSURL+CacheConstants.NS_SEP+preMatchedElementType+CacheConstants.FIELD_SEP+matchedElementNSURL+CacheConstants.NS_SEP+matchedElementName);
					for(int k = 0; k < attrs.size(); k++){
						Hashtable tuple = (Hashtable)attrs.get(k);
						if(((String)tuple.get(CacheConstants.XML_TYPEATTRNAME)).equals(attrName)){
							String columnName = (String)tuple.get(CacheConstants.DB_ATTRNAME);
							colAlias.append("." + columnName);
							if(st.hasMoreTokens())
								throwWFSException(request, "WFS-1007", null);
						}
					}
				}else{
					String attrName = nodeName.substring(1);
					ArrayList attrs = (ArrayList)request.getCacheManager().getFeatureTypeComplexTagAttrs().get(matchedElementTypeNSURL+CacheConstants.NS_SEP+matchedElementType+CacheConstants.FIELD_SEP);
					for(int k = 0; k < attrs.size(); k++){
						Hashtable tuple = (Hashtable)attrs.get(k);
						if(((String)tuple.get(CacheConstants.XML_TYPEATTRNAME)).equals(attrName)){
							String columnName = (String)tuple.get(CacheConstants.DB_ATTRNAME);
							colAlias.append("." + columnName);
							if(st.hasMoreTokens())
								throwWFSException(request, "WFS-1007", null);
						}
					}
				}
			}else{
				//element nested in the type of the previously matched element
				ArrayList complexTags = request.getCacheManager().getFeatureTypeComplexTags(matchedElementTypeNSURL+CacheConstants.NS_SEP+matchedElementType);
				for(int k = 0; k < complexTags.size(); k++){
					Hashtable tuple = (Hashtable)complexTags.get(k);
					String tagName = (String)tuple.get(CacheConstants.XML_TYPEATTRNAME);
					String tagNSURL = (String)tuple.get(CacheConstants.XML_TYPEATTRNAMENSURL);
					if(tagName.equals(nodeLocalName) && tagNSURL.equals(nodeNS)){
						preMatchedElementType = matchedElementType;
						preMatchedElementTypeNSURL = matchedElementTypeNSURL;
						matchedElementType = (String)tuple.get(CacheConstants.XML_TYPEATTRTYPE);
						matchedElementTypeNSURL = (String)tuple.get(CacheConstants.XML_TYPEATTRTYPENSURL);
						matchedElementDataType = (String)tuple.get(CacheConstants.DB_ATTRTYPE);
						matchedElementName = tagName;
						matchedElementNSURL = (String)tuple.get(CacheConstants.XML_TYPEATTRNAMENSURL);
						String columnName = (String)tuple.get(CacheConstants.DB_ATTRNAME);
						colAlias.append("." + columnName);
					}
				}
			}	
		}
		// Any step that was not skipped as the feature type name ends the top level.
		isTopLevelNode = false;
	}
	return colAlias.toString();
}

}
