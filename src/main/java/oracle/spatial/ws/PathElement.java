/*
 * Pairs a namespace with an element name; getValue joins them with CacheConstants.NS_SEP, printing
 * "null" for any unset part.
 */
package oracle.spatial.ws;

import oracle.spatial.ws.cache.CacheConstants;

public class PathElement {
  String namespace = null;
  
  String elementName = null;
  
  public void set(String namespace, String elementName) {
    this.namespace = namespace;
    this.elementName = elementName;
  }
  
  public String getValue() {
    return namespace + CacheConstants.NS_SEP + elementName;
  }
}
