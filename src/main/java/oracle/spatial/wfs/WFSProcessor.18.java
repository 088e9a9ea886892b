package oracle.spatial.wfs;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;
import oracle.spatial.ws.cache.CacheConstants;
import org.w3c.dom.Node;

public class WFSProcessor{
  
  // the array obj[0] will contain db attr type
  // the array obj[1] will contain xml attr type
  // the array obj[2] will contain the xml type's namespace
  // the array obj[3] will contain null if the attr is not an array. If it
  // is an array it will contain "Y"
  // walks the given property path and works out the types of the element or attribute it ends in.
  // nodeForNS is used to resolve namespace prefixes that are in scope at that node.
  static void analysePath(WFSRequest wfsRequest, String currentTable, String path, String[] pathType, String[] obj, Node nodeForNS) throws WFSException{
    pathType[0] = "3"; // the default.
    // collection = 1
    // object (not a collection) = 2
    StringTokenizer strTok = new StringTokenizer(path, "/");
    int count = 1;
    // depth of the current token below the root tag
    int depth = 0;
    String isArray = null;
    String xmlAttrType = null;
    String xmlAttrTypeNS = null;
    String dbAttrType = null;
    String xmlType = null;
    String xmlTypeNS = null;
    String xmlIsArray = null;
    String prevXmlAttrType = null;
    String prevXmlAttrTypeNS = null;
    String prevDbAttrType = null;
    String prevIsArrayType = null;
    String prevRowtag = null;
    String prevRowtagNS = null;
    // the types that are finally reported
    String resultDbAttrType = null;
    String resultXmlAttrType = null;
    String resultXmlAttrTypeNS = null;


    ArrayList  nsList = null;
    if((wfsRequest.getType() == 1) || (wfsRequest.getType() == 2)) {
      nsList = ((GetFeatureRequest)wfsRequest.getRequest()).getNSList();
    }
    else if (wfsRequest.getType() == 6) {
      nsList = ((TransactionRequest)wfsRequest.getRequest()).getNSList();
    }
    boolean rootTagFound = false;
    while(strTok.hasMoreTokens()){
	String str = strTok.nextToken();
	// The namespace comes from the token's prefix as resolved by getFullyQualifiedPropertyName.
	// When none is found, the feature type's own namespace is used instead, so unprefixed steps
	// match tags in that namespace.
	String pathAttrTypeNS = wfsRequest.getCacheManager().getNsUrlSegment(getFullyQualifiedPropertyName(str,nsList,wfsRequest,nodeForNS));                
	if(pathAttrTypeNS == null)
	    pathAttrTypeNS = wfsRequest.getCacheManager().getNsUrlSegment(currentTable);
	String pathAttrType = wfsRequest.getCacheManager().getNameSegment(getFullyQualifiedPropertyName(str,nsList,wfsRequest,nodeForNS));
	
	// A leading step that names the feature type is skipped. Only the local name is compared, so
	// "p:Table/..." and "Table/..." both skip it. A path that does not start with it is read as a
	// property from its first token.
	if(!rootTagFound) {
	   String elem = wfsRequest.getCacheManager().getNameSegment(currentTable);
	   String rootTagNS = wfsRequest.getCacheManager().getNsUrlSegment(currentTable);
	   // do an unqualified local name check only, the root tag does not have to have the same ns as the feature types namespace
	   if(trimNS(str).equals(elem))                                      
	    {
              // check if this element has a prefix and the prefix defines a namespace that matches the namespace associated with
              // root tag. If not, this means the prefix has been redefined on this root tag, then we'll just throw WFS 1007.
           if(str.indexOf(":") > -1 ){
               String prefix = str.substring(0,str.indexOf(":"));
               // get the ns List in scope
           if((wfsRequest.getType() == 1) || (wfsRequest.getType() == 2)) {
             nsList = ((GetFeatureRequest)wfsRequest.getRequest()).getNSList();
           }
          
           if(nsList!= null){
              for(int nl = 0;nl < nsList.size(); nl++){
               String nslist1[] = (String [])nsList.get(nl);
               // Entries are read as [prefix, namespace URI]. This fails when the list binds the
               // root tag's namespace to a different prefix and the token's prefix resolves to
               // nothing in scope at nodeForNS.
               if(nslist1[1].equals(rootTagNS) && 
                 !nslist1[0].equals("xmlns") &&
                 !nslist1[0].equals(prefix) && resolveNSValue(wfsRequest.getScopedNSList(),nodeForNS,"xmlns:"+prefix) == null){
                 throwWFSException(wfsRequest, "WFS-1007",null);                  
                }
              }//end of outer for
             }//end of if
           } // end of if
	   rootTagFound = true;
	   continue;
	    }
	}
	// count stays 1 until the first property token is handled and is never incremented after that.
	// Every later token therefore takes the nested branch, where depth counts from 2 upward.
	if(count == 1){ // first token below the root
	  depth = 1;
	  if(isAttribute(str)){
	   String attr = str.substring(1);
	   // On a duplicate name the last matching entry wins, because the loop does not stop at a
	   // match.
	   ArrayList columnList =(ArrayList)wfsRequest.getCacheManager().getFeatureTypeAttrs().get(currentTable);
	   for(int a = 0; a<columnList.size(); a++){
	    Hashtable cInfo = (Hashtable) columnList.get(a);
	    if(((String)cInfo.get(CacheConstants.ATTRNAME)).equals(attr)  ){
	     resultDbAttrType = (String)cInfo.get(CacheConstants.COLUMN_DATA_TYPE);
	     resultXmlAttrType = (String)cInfo.get(CacheConstants.ATTRTYPE);
	     resultXmlAttrTypeNS = (String)cInfo.get(CacheConstants.ATTRTYPENSURL); 
	    }
	   }
	  } // end of IF 
	  else{
	    ArrayList columnList =(ArrayList)wfsRequest.getCacheManager().getFeatureTypeTags().get(currentTable);
	    for(int a = 0; a<columnList.size(); a++){
	      Hashtable cInfo = (Hashtable) columnList.get(a);
	      String tagName = (String)cInfo.get(CacheConstants.ATTRNAME);
	      String tagNS = (String)cInfo.get(CacheConstants.ATTRNAMENSURL);
	      // compare both the local name and the namespace
	      if(tagName.equals(pathAttrType) && tagNS.equals(pathAttrTypeNS)){
		// assign prev attr props
		prevIsArrayType = isArray;
	        prevXmlAttrType = xmlAttrType; 
	        prevXmlAttrTypeNS = xmlAttrTypeNS; 
		prevDbAttrType = dbAttrType;
		prevRowtag = xmlType;
		prevRowtagNS = xmlTypeNS; 
	        xmlAttrType = (String)cInfo.get(CacheConstants.ATTRTYPE);
	        xmlAttrTypeNS = (String)cInfo.get(CacheConstants.ATTRTYPENSURL);
	        dbAttrType = (String)cInfo.get(CacheConstants.COLUMN_DATA_TYPE);
		// check if it is an array type
		xmlIsArray = isArrayType(xmlAttrTypeNS,xmlAttrType,wfsRequest);
	        xmlType = pathAttrType;
	        xmlTypeNS = (String)cInfo.get(CacheConstants.ATTRNAMENSURL);
	        isArray = xmlIsArray;
		// update the path type to be 1 (array)
                if(isArray != null && isArray.equals("Y"))
		    pathType[0] = "1";
	        resultDbAttrType = dbAttrType;
	        resultXmlAttrType = xmlAttrType;
	        resultXmlAttrTypeNS = xmlAttrTypeNS;
		// an XMLTYPE column ends the analysis here
	        if(resultDbAttrType.toUpperCase().indexOf(".XMLTYPE") > -1){
	          obj[0] = resultDbAttrType;
	          obj[1] = resultXmlAttrType;
	          obj[2] = resultXmlAttrTypeNS;
	          obj[3] = isArray;
	          return;
		}
	    } //outer if ends here
	 } // end of for
        } // end of else
        // This is incremented even when no tag matched. In that case the types stay null for the
        // tokens that follow.
        count++;
       continue; // get the next tok...
     }// end of IF count == 1
    //only attributes and nested elements
    depth++;
    if(isAttribute(str)){
      if(depth == 2){
       if(isSimple(dbAttrType)){ // if its simple type
	String attr = str.substring(1);
	// Attributes on a first-level element of simple type are keyed by table, then FIELD_SEP, then
	// the element's namespace, NS_SEP and name.
	ArrayList columnList =(ArrayList)wfsRequest.getCacheManager().getFeatureTypeTagAttrs().get(currentTable+CacheConstants.FIELD_SEP+xmlTypeNS+CacheConstants.NS_SEP+xmlType);
	for(int a = 0; a<columnList.size(); a++){
	Hashtable cInfo = (Hashtable) columnList.get(a);
	if(((String)cInfo.get(CacheConstants.ATTRNAME)).equals(attr)  ){
	        resultDbAttrType = (String)cInfo.get(CacheConstants.COLUMN_DATA_TYPE);
	        resultXmlAttrType = (String)cInfo.get(CacheConstants.ATTRTYPE);
	        resultXmlAttrTypeNS = (String)cInfo.get(CacheConstants.ATTRTYPENSURL);
	    }
	}
       }
      else{ // its complex type
	String attr = str.substring(1);
	// For a complex type, attributes are keyed by the type alone, with FIELD_SEP ending the key
	// and nothing after it.
	ArrayList columnList =(ArrayList)wfsRequest.getCacheManager().getFeatureTypeComplexTagAttrs().get(xmlAttrTypeNS+CacheConstants.NS_SEP+xmlAttrType+CacheConstants.FIELD_SEP);
	for(int a = 0; a<columnList.size(); a++){
	 Hashtable cInfo = (Hashtable) columnList.get(a);
	 if(((String)cInfo.get(CacheConstants.ATTRNAME)).equals(attr)  ){
	        resultDbAttrType = (String)cInfo.get(CacheConstants.DB_ATTRTYPE);
	        resultXmlAttrType = (String)cInfo.get(CacheConstants.XML_TYPEATTRTYPE);
	        resultXmlAttrTypeNS = (String)cInfo.get(CacheConstants.XML_TYPEATTRTYPENSURL);
	    }
	  }
	}
     } // end of if depth = 2
     else{ // if the tag is deeper than 2
	// the case may be like propertyName=TAG/TAG/@cc_Code
	// or propertyName=TAG/TAG/TAG1@cc_Code. So we need to find out the tags
	// inside root tag or tag1 and find out datatype of the cc_code (varchar or varchar array..) etc.
	if(isSimple(dbAttrType)){
	 String attr = str.substring(1);
	 // Below level 2 on a simple type, the key pairs the enclosing complex type (saved in prev*)
	 // with the element that carries the attribute.
	 ArrayList columnList =(ArrayList)wfsRequest.getCacheManager().getFeatureTypeComplexTagAttrs().get(prevXmlAttrTypeNS+CacheConstants.NS_SEP+prevXmlAttrType+CacheConstants.FIELD_SEP+xmlTypeNS+CacheConstants.NS_SEP+xmlType);
	 for(int a = 0; a<columnList.size(); a++){
	     Hashtable cInfo = (Hashtable) columnList.get(a);
	     if(((String)cInfo.get(CacheConstants.ATTRNAME)).equals(attr)  ){
		resultDbAttrType = (String)cInfo.get(CacheConstants.DB_ATTRTYPE);
	        resultXmlAttrType = (String)cInfo.get(CacheConstants.XML_TYPEATTRTYPE);
	        resultXmlAttrTypeNS = (String)cInfo.get(CacheConstants.XML_TYPEATTRTYPENSURL);
	     }
	 }
	}
	else{ // if its xmlType or something
	 String attr = str.substring(1);
	 ArrayList columnList =(ArrayList)wfsRequest.getCacheManager().getFeatureTypeComplexTagAttrs().get(xmlAttrTypeNS+CacheConstants.NS_SEP+xmlAttrType+CacheConstants.FIELD_SEP);
	 for(int a = 0; a<columnList.size(); a++){
	     Hashtable cInfo = (Hashtable) columnList.get(a);
	     if(((String)cInfo.get(CacheConstants.ATTRNAME)).equals(attr)  ){
		resultDbAttrType = (String)cInfo.get(CacheConstants.DB_ATTRTYPE);
	        resultXmlAttrType = (String)cInfo.get(CacheConstants.XML_TYPEATTRTYPE);
	        resultXmlAttrTypeNS = (String)cInfo.get(CacheConstants.XML_TYPEATTRTYPENSURL);
	    }
	 }
	}
     } // end of ELSE
    } // end of IF IS ATTR
    else{ // if its a another tag...
        // Nested elements are looked up among the child tags of the current element's XML type,
        // not among the feature type's tags.
        ArrayList columnList = wfsRequest.getCacheManager().getFeatureTypeComplexTags(xmlAttrTypeNS+CacheConstants.NS_SEP+xmlAttrType);
	for(int a = 0; a < columnList.size(); a++){
	 Hashtable cInfo = (Hashtable) columnList.get(a);
	 String tagName = (String)cInfo.get(CacheConstants.XML_TYPEATTRNAME);
	 String tagNS = (String)cInfo.get(CacheConstants.XML_TYPEATTRNAMENSURL);
	 if(tagName.equals(pathAttrType) && tagNS.equals(pathAttrTypeNS)){
		// assign prev attr props
		prevXmlAttrType = xmlAttrType; 
	        prevXmlAttrTypeNS = xmlAttrTypeNS; 
		prevDbAttrType = dbAttrType;
		prevRowtag = xmlType; 
		prevRowtagNS = xmlTypeNS; 
		prevIsArrayType = isArray;
		// Here the array flag is read straight from the cache entry, whereas at the first level it
		// is derived with isArrayType.
		xmlIsArray = (String)cInfo.get(CacheConstants.ISARRAYTYPE);
                // Inside the loop pathType is only ever raised to "1". It is never set back to
                // "3".
                if(xmlIsArray != null && xmlIsArray.equals("Y"))
		   pathType[0] = "1";
	        xmlAttrType = (String)cInfo.get(CacheConstants.XML_TYPEATTRTYPE);
	        xmlAttrTypeNS = (String)cInfo.get(CacheConstants.XML_TYPEATTRTYPENSURL);
	        dbAttrType = (String)cInfo.get(CacheConstants.DB_ATTRTYPE);
	        xmlType = pathAttrType;
	        xmlTypeNS = (String)cInfo.get(CacheConstants.XML_TYPEATTRNAMENSURL);
	        isArray = xmlIsArray;
	        resultDbAttrType = dbAttrType;
	        resultXmlAttrType = xmlAttrType;
	        resultXmlAttrTypeNS = xmlAttrTypeNS;
	        if(resultDbAttrType.toUpperCase().indexOf(".XMLTYPE") > -1){
	          obj[0] = resultDbAttrType;
	          obj[1] = resultXmlAttrType;
		  obj[2] = resultXmlAttrTypeNS;
	          obj[3] = isArray;
	          return; // no processing of further tokens at all...
		}
	 }// if that matched as Tag
	} // end of for
    } // end of IF is attribute
  } // end of WHILE LOOP MORE TOKENS
	print("db attr type : " + resultDbAttrType);
	print("xml attr type : " + resultXmlAttrType);
	print("pathType : " + pathType[0]);
	print("isdbTypeArr   : " + isArray); 
	obj[0] = resultDbAttrType;
	obj[1] = resultXmlAttrType;
	obj[2] = resultXmlAttrTypeNS;
	obj[3] = isArray;
	// For a schema-qualified db type, the first child tag of the result XML type decides the final
	// value: "1" if it is an array, otherwise "2". This replaces any "1" set in the loop.
	if(resultDbAttrType.indexOf(".") > -1) { // a schema-qualified db type
	  // get the tags for the schema element and update pathType array... 
          Hashtable cInfo = (Hashtable)wfsRequest.getCacheManager().getFeatureTypeComplexTags(resultXmlAttrTypeNS+CacheConstants.NS_SEP+resultXmlAttrType).get(0);
        // type 1 if the last tag is a collection type, else type 2
          if(cInfo != null){
	   String tagIsArray = (String)cInfo.get(CacheConstants.ISARRAYTYPE);
           if(tagIsArray != null && tagIsArray.equals("Y"))
            pathType[0] = "1";
           else
            pathType[0] = "2";
	  }  
        } // end of outer if
   } //end of analysePath method


  /**
   * Returns the database column behind the first-level property of the path. A leading root tag is
   * skipped and checked the same way as in analysePath.
   */
  static String getPathColumn(WFSRequest wfsRequest, String currentTable, String path, Node nodeForNS) throws WFSException{
  StringTokenizer strTok = new StringTokenizer(path , "/");
    int count = 1;
  ArrayList  nsList = null;
    if((wfsRequest.getType() == 1) || (wfsRequest.getType() == 2)) {
      nsList = ((GetFeatureRequest)wfsRequest.getRequest()).getNSList();
    }
    else if (wfsRequest.getType() == 6) {
      nsList = ((TransactionRequest)wfsRequest.getRequest()).getNSList();
  }
      boolean rootTagFound = false;
      while(strTok.hasMoreTokens()){
	String str = strTok.nextToken();
	String pathAttrTypeNS = wfsRequest.getCacheManager().getNsUrlSegment(getFullyQualifiedPropertyName(str,nsList,wfsRequest,nodeForNS));                
	if(pathAttrTypeNS == null)
	  pathAttrTypeNS = wfsRequest.getCacheManager().getNsUrlSegment(currentTable);
	String pathAttrType = wfsRequest.getCacheManager().getNameSegment(getFullyQualifiedPropertyName(str,nsList,wfsRequest,nodeForNS));
	if(!rootTagFound) {
        String elem = wfsRequest.getCacheManager().getNameSegment(currentTable);
        String rootTagNS = wfsRequest.getCacheManager().getNsUrlSegment(currentTable);
	   // do an unqualified local name check only, the root tag does not have to have the same ns as the feature types namespace
	   if(trimNS(str).equals(elem))
	    {
        // check if this element has a prefix and the prefix defines a namespace that matches the namespace associated with
         // root tag. If not, this means the prefix has been redefined on this root tag, then we'll just throw WFS 1007.
           if(str.indexOf(":") > -1 ){
               String prefix = str.substring(0,str.indexOf(":"));
               // get the ns List in scope
            if((wfsRequest.getType() == 1) || (wfsRequest.getType() == 2)) {
            nsList = ((GetFeatureRequest)wfsRequest.getRequest()).getNSList();
        }
              if(nsList!= null){
              for(int nl = 0;nl < nsList.size(); nl++){
               String nslist1[] = (String [])nsList.get(nl);
              // this is scoped and the prefix is redefined again at the root tag, so throw error..
               if(nslist1[1].equals(rootTagNS) && 
			  !nslist1[0].equals("xmlns") &&
			  !nslist1[0].equals(prefix) && resolveNSValue(wfsRequest.getScopedNSList(),nodeForNS,"xmlns:"+prefix) == null){
			     throwWFSException(wfsRequest, "WFS-1007",null);                  
			}
			}//end of outer for
		}//end of if
	  } // end of if
          rootTagFound = true;
	  continue;
	}
	}
	if(count == 1){ // first token below the root
	  if(isAttribute(str)){
	    String attr = str.substring(1);
	    ArrayList columnList =(ArrayList)wfsRequest.getCacheManager().getFeatureTypeAttrs().get(currentTable);
	    for(int a = 0; a<columnList.size(); a++){
		Hashtable cInfo = (Hashtable) columnList.get(a);
		if(((String)cInfo.get(CacheConstants.ATTRNAME)).equals(attr)  ){
		    String column = (String)cInfo.get(CacheConstants.COLUMNNAME);
	            // An attribute must be the last step, and anything after it is rejected with
	            // WFS-1007.
	            if(strTok.hasMoreTokens()) 
			throwWFSException(wfsRequest, "WFS-1007",null);
		    return column;
		}
	    }
	  } // end of IF 
	  else{
	    ArrayList columnList =(ArrayList)wfsRequest.getCacheManager().getFeatureTypeTags().get(currentTable);
	    for(int a = 0; a<columnList.size(); a++){
		Hashtable cInfo = (Hashtable) columnList.get(a);
		String tagName = (String)cInfo.get(CacheConstants.ATTRNAME);
		String tagNS = (String)cInfo.get(CacheConstants.ATTRNAMENSURL);
		if(tagName.equals(pathAttrType) && tagNS.equals(pathAttrTypeNS)){
			// An element returns its column even when more steps follow, so only the first
			// property token decides the column.
			return (String)cInfo.get(CacheConstants.COLUMNNAME);
		} //outer if ends here
	    } // end of for
	 } // end of else
     } else{
     // tokens below the first one are not looked at
     continue; // get the next tok...
     } // end of if count
     count ++;
   } // end of while
  // Reached when the path holds only the root tag, or when its first property matches no attribute
  // or tag.
  return null;
  } // end of getPathColumn Method
  
   static void processDeleteMT(Connection conn, String del, DeleteRequest deleteQuery, WFSRequest wfsRequest, TransactionResponse tr, int deleteNumber, ArrayList pkList) throws WFSException {
    	
  }
  }
