/*
 * Loads the web-service configuration and offers the helpers that the service code shares. An XML
 * resource is parsed once, on first use, into a static Hashtable. getProperty, getProperties() and
 * the list getters each call load first, and getProperty falls back to built-in defaults for known
 * names. Other methods build published service URLs from JNDI entries and the request, read a
 * servlet's url-pattern from a web.xml DOM, and point the Logger at its output streams once. The
 * rest log SQL bind parameters and rewrite filter LIKE patterns that use caller-chosen wildcards
 * into SQL % and _ form. setPath takes effect only before the first load, and setRootPath feeds
 * the log file paths built by setLogProperties.
 */
package oracle.spatial.ws;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.math.BigDecimal;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Properties;

import javax.naming.InitialContext;
import javax.servlet.http.HttpServletRequest;

import oracle.spatial.geometry.JGeometry;
import oracle.spatial.wfs.WFSConstants;
import oracle.spatial.ws.cache.CacheConstants;
import oracle.spatial.ws.cache.CacheItem;
import oracle.sql.NUMBER;
import oracle.sql.ROWID;
import oracle.xdb.XMLType;
import oracle.xml.parser.v2.DOMParser;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Every member is static, so the parsed configuration, the root path and the logging flag are
 * shared by all callers loaded through this class's loader.
 */
public final class WSProperties 
{

  /**
   * Base directory for relative log file names: setLogProperties opens them under rootPath, then
   * WEB-INF. setLogProperties also locks on the String object held here.
   */
  private static String rootPath = "/";

  /**
   * Set once setLogProperties has run its body, so later calls skip reconfiguring the Logger.
   */
  private static boolean isLogInitialized = false;

  /**
   * Stays null until the first load. It then maps config keys to Strings, or to ArrayLists for the
   * cached type lists and the log file names.
   */
  private static Hashtable properties = null;

  /**
   * These four constants are the keys of the table returned by getProperties(HttpServletRequest,
   * boolean). That table is separate from the cached configuration table.
   */
  public static final String PROP_SERVICE_URI_PREFIX = "SERVICE_URI_PREFIX";

  public static final String PROP_WFS_URI_PATTERN = "WFS_GET_URI_PATTERN";

  public static final String PROP_CSW_URI_PATTERN = "CSW_GET_URI_PATTERN";

  public static final String PROP_SERVICE_URI_PATTERN = "SERVICE_URI_PATTERN";

  /**
   * Resource name passed to the context class loader's getResourceAsStream, so it is looked up as
   * a classpath resource, not opened as a file path.
   */
  public static String WS_PROPERTIES = "./wsconfig.xml";
  
  /**
   * Default values that getProperty returns for LOG_TIME and LOG_THREAD_NAME when the config does
   * not set them.
   */
  private static final String BOOLEAN_TRUE= "true";

  private static final String BOOLEAN_FALSE= "false";
    
  
  /**
   * Prints each cached feature type as its ns and name pair. It relies on getCachedFeatureTypes
   * returning a list, so at least one feature_type element must be configured.
   */
  public static void main( String args[] )
  {
    ArrayList arr =getCachedFeatureTypes();
    for ( int i = 0 ; i < arr.size(); i++ )
    {
      String item[] = ( String[] ) arr.get( i );
      System.out.println( "ns : " + item[ 0 ] + " name : " + item[ 1 ] );
    }
  }

  /**
   * Takes effect for log files opened by later setLogProperties calls. setLogProperties runs its
   * body once only, so the path must be set before the first call.
   */
  public static void setRootPath( String path )
  {
    rootPath = path;
  }

  /**
   * Synchronized and guarded by the null check, so the XML is parsed at most once per class loader
   * and concurrent first callers wait for the same table.
   */
  private static synchronized void load()
  {
    InputStream f = null;
    try
    {
      // The table is assigned before parsing starts. If parsing throws, the handler below reports
      // it and leaves the table holding whatever was put so far. No later call retries the load,
      // and getProperty then serves its defaults.
      if ( properties == null )
      {
        properties = new Hashtable();
        ClassLoader clsloader = Thread.currentThread().getContextClassLoader();
        // The context class loader is used so the resource is found on the web application's
        // classpath, not only on this class's own loader path.
        f = clsloader.getResourceAsStream( WS_PROPERTIES );
        DOMParser dp = new DOMParser();

        //  DOM Parser
        dp.parse( f );
        XMLDocument doc = dp.getDocument();
        
        // Each feature_type element contributes one String[2] built from its attributes: index 0
        // holds ns and index 1 holds name. Any other attribute is ignored, and a missing one
        // leaves its slot null.
        NodeList nodes = ( ( XMLElement ) doc.getDocumentElement() ).selectNodes( "/WSConfig/cached_feature_types/feature_type", null );
        NamedNodeMap nodes1;
        ArrayList array_nodes = null;
        for ( int i = 0; i < nodes.getLength(); i++ )
        {
          nodes1 = null;
          nodes1 = ( nodes.item( i ) ).getAttributes();
          String[] arr = new String[ 2 ];
          for ( int j = 0; j < nodes1.getLength(); j++ )
          {
            if ( array_nodes == null )
              array_nodes = new ArrayList();
            Node nd = nodes1.item( j );
            if ( nd.getNodeName().equals( "ns" ) )
            {
              arr[ 0 ] = nd.getNodeValue();
            }
            if ( nd.getNodeName().equals( "name" ) )
            {
              arr[ 1 ] = nd.getNodeValue();
            }

          }
          // The list is put again after every element; repeated puts store the same list. With no
          // feature_type elements the key is never added, and getCachedFeatureTypes returns null.
          array_nodes.add( arr );
          properties.put( "CACHED_FEATURE_TYPES", array_nodes );
        }

        nodes = null;
        // Same extraction as for feature types, into a fresh list stored under
        // CACHED_RECORD_TYPES. Its layout is ns at 0 and name at 1.
        nodes = ( ( XMLElement ) doc.getDocumentElement() ).selectNodes( "/WSConfig/cached_record_types/record_type", null );
        
        array_nodes = null;
        for ( int i = 0; i < nodes.getLength(); i++ )
        {
          nodes1 = null;
          nodes1 = ( nodes.item( i ) ).getAttributes();
          String[] arr = new String[ 2 ];
          for ( int j = 0; j < nodes1.getLength(); j++ )
          {
            if ( array_nodes == null )
              array_nodes = new ArrayList();
            Node nd = nodes1.item( j );
            if ( nd.getNodeName().equals( "ns" ) )
            {
              arr[ 0 ] = nd.getNodeValue();
            }
            if ( nd.getNodeName().equals( "name" ) )
            {
              arr[ 1 ] = nd.getNodeValue();
            }
  
          }
          array_nodes.add( arr );
          properties.put( "CACHED_RECORD_TYPES", array_nodes );
        }

        
        // Selecting text() returns every text node of the element, and each one is put under the
        // same key. When there are several, for example text split by a comment, the last node's
        // value wins. The untrimmed value is stored.
        nodes = ( ( XMLElement ) doc.getDocumentElement() ).selectNodes( "/WSConfig/wfs_cache_sync_interval/text()" ,null);
        Node node = null;
        for ( int i = 0; i < nodes.getLength(); i++ )
        {
          node = null;
          node  = nodes.item( i );
          properties.put( "WFS_CACHE_SYNC_INTERVAL", node.getNodeValue() );
        }
        
        nodes = ( ( XMLElement ) doc.getDocumentElement() ).selectNodes( "/WSConfig/csw_cache_sync_interval/text()" ,null);
        for ( int i = 0; i < nodes.getLength(); i++ )
        {
          node = null;
          node  = nodes.item( i );
          properties.put( "CSW_CACHE_SYNC_INTERVAL", node.getNodeValue() );
        }
        
        nodes = ( ( XMLElement ) doc.getDocumentElement() ).selectNodes( "/WSConfig/wfs_admin_conn_name/text()" ,null);
        for ( int i = 0; i < nodes.getLength(); i++ )
        {
          node = null;
          node  = nodes.item( i );
          properties.put( "WFS_ADMIN_CONN_NAME", node.getNodeValue() );
        }
        
        nodes = ( ( XMLElement ) doc.getDocumentElement() ).selectNodes( "/WSConfig/csw_admin_conn_name/text()" ,null);
        for ( int i = 0; i < nodes.getLength(); i++ )
        {
          node = null;
          node  = nodes.item( i );
          properties.put( "CSW_ADMIN_CONN_NAME", node.getNodeValue() );
        }

        nodes = ( ( XMLElement ) doc.getDocumentElement() ).selectNodes( "/WSConfig/wfs_xsd_loc_url/text()" ,null);
        for ( int i = 0; i < nodes.getLength(); i++ )
        {
          node = null;
          node  = nodes.item( i );
          properties.put( "WFS_XSD_DIR", node.getNodeValue() );
        }
        
        nodes = ( ( XMLElement ) doc.getDocumentElement() ).selectNodes( "/WSConfig/wfs_ex_xsd_loc_url/text()" ,null);
        for ( int i = 0; i < nodes.getLength(); i++ )
        {
          node = null;
          node  = nodes.item( i );
          properties.put( "WFS_EX_XSD_DIR", node.getNodeValue() );
        }
        
        nodes = ( ( XMLElement ) doc.getDocumentElement() ).selectNodes( "/WSConfig/gml3_xsd_loc_url/text()" ,null);
        for ( int i = 0; i < nodes.getLength(); i++ )
        {
          node = null;
          node  = nodes.item( i );
          properties.put( "GML3_XSD_DIR", node.getNodeValue() );
        }
        
        nodes = ( ( XMLElement ) doc.getDocumentElement() ).selectNodes( "/WSConfig/csw_xsd_loc_url/text()" ,null);
        for ( int i = 0; i < nodes.getLength(); i++ )
        {
          node = null;
          node  = nodes.item( i );
          properties.put( "CSW_XSD_DIR", node.getNodeValue() );
        }
        
        nodes = ( ( XMLElement ) doc.getDocumentElement() ).selectNodes( "/WSConfig/csw_ex_xsd_loc_url/text()" ,null);
        for ( int i = 0; i < nodes.getLength(); i++ )
        {
          node = null;
          node  = nodes.item( i );
          properties.put( "CSW_EX_XSD_DIR", node.getNodeValue() );
        }
        
        nodes = ( ( XMLElement ) doc.getDocumentElement() ).selectNodes( "/WSConfig/wfs_cache_id/text()" ,null);
        for ( int i = 0; i < nodes.getLength(); i++ )
        {
          node = null;
          node  = nodes.item( i );
          properties.put( "WFS_CACHE_ID", node.getNodeValue() );
        }
        
        nodes = ( ( XMLElement ) doc.getDocumentElement() ).selectNodes( "/WSConfig/csw_cache_id/text()" ,null);
        for ( int i = 0; i < nodes.getLength(); i++ )
        {
          node = null;
          node  = nodes.item( i );
          properties.put( "CSW_CACHE_ID", node.getNodeValue() );
        }
        
        // The stored key differs from the element name: wfs_query_timeout goes to QUERY_TIMEOUT,
        // and wfs_lock_expiry below goes to LOCKEXPIRY, matching the names getProperty defaults.
        nodes = ( ( XMLElement ) doc.getDocumentElement() ).selectNodes( "/WSConfig/wfs_query_timeout/text()" ,null);
        for ( int i = 0; i < nodes.getLength(); i++ )
        {
          node = null;
          node  = nodes.item( i );
          properties.put( "QUERY_TIMEOUT", node.getNodeValue() );
        }
        
        nodes = ( ( XMLElement ) doc.getDocumentElement() ).selectNodes( "/WSConfig/wfs_lock_expiry/text()" ,null);
        for ( int i = 0; i < nodes.getLength(); i++ )
        {
          node = null;
          node  = nodes.item( i );
          properties.put( "LOCKEXPIRY", node.getNodeValue() );
        }

        // Only three attributes of the logging element are read, and each is stored under an
        // upper-case key. Elements or attributes with other names are skipped.
        nodes = ( ( XMLElement ) doc.getDocumentElement() ).selectNodes( "/WSConfig/logging", null );
        array_nodes = null;
        for ( int i = 0; i < nodes.getLength(); i++ )
        {
          nodes1 = null;
          nodes1 = ( nodes.item( i ) ).getAttributes();
          for ( int j = 0; j < nodes1.getLength(); j++ )
          {
            if ( array_nodes == null )
              array_nodes = new ArrayList();
            Node nd = nodes1.item( j );
            if ( nd.getNodeName().equals( "log_level" ) )
              properties.put( "LOG_LEVEL", nd.getNodeValue() );
            if ( nd.getNodeName().equals( "log_thread_name" ) )
              properties.put( "LOG_THREAD_NAME", nd.getNodeValue() );
            if ( nd.getNodeName().equals( "log_time" ) )
              properties.put( "LOG_TIME", nd.getNodeValue() );
          }

        }

        // A single list gathers the outputs of every log_output element in document order. The
        // list's position 0 is what setLogProperties treats as the primary stream.
        nodes = ( ( XMLElement ) doc.getDocumentElement() ).selectNodes( "/WSConfig/logging/log_output", null );
        array_nodes = null;
        for ( int i = 0; i < nodes.getLength(); i++ )
        {
          nodes1 = null;
          nodes1 = ( nodes.item( i ) ).getAttributes();
          if ( array_nodes == null )
            array_nodes = new ArrayList();
          for ( int j = 0; j < nodes1.getLength(); j++ )
          {
            // Each attribute adds one entry: the value of a name attribute, or an empty string for
            // any other attribute. The list therefore grows once per attribute, not once per
            // element.
            java.lang.String str = java.lang.String.valueOf( "" );
            Node nd = nodes1.item( j );
            if ( nd.getNodeName().equals( "name" ) )
              str = nd.getNodeValue();
            array_nodes.add( str );
          }
          properties.put( "LOG_FILE_NAMES", array_nodes );

        }
      }
    }
    catch ( Exception e )
    {
      // Any parse or lookup failure is reported on stderr and swallowed, so callers go on with a
      // partly filled or empty table.
      System.err.println( "Oracle Spatial WS Server could not set up configuration parameters: " + e );
      e.printStackTrace( System.err );
    }
    finally
    {
      try
      {       
         // Closes the resource stream whether parsing worked or not. The stream stays null when
         // getResourceAsStream found nothing.
         if ( f != null ) f.close();  
      }
      catch ( Exception e )
      {
        System.err.println( "Oracle Spatial WS Server could not set up configuration parameters: " + e );
        e.printStackTrace( System.err );
      }
    }
  }

  /**
   * Returns the configured String value. When the key is absent, it returns a built-in default for
   * the names listed below, and null for any other name. Keys holding lists must be read through
   * their own getters, because the final cast to String would fail on them.
   */
  public static String getProperty( String name )
  {
    load();

    // Defaults apply only when the key is missing; a key present with an empty value is returned
    // as it is.
    if ( properties.get( name ) == null )
    {
      if ( name.equals( "WFS_XSD_DIR" ) )
      {
        return "http://localhost:8888/examples/servlet/xsds/";
      }
      if ( name.equals( "GML3_XSD_DIR" ) )
      {
        return "";
      }
      if ( name.equals( "WFS_EX_XSD_DIR" ) )
      {
        return "";
      }
      if ( name.equals( "CSW_XSD_DIR" ) )
      {
        return "http://localhost:8888/examples/servlet/xsds/";
      }
      if ( name.equals( "CSW_EX_XSD_DIR" ) )
      {
        return "";
      }
      if ( name.equals( "WFS_SERVLET_DIR" ) )
      {
        return "http://localhost:8888/wfsservlet";
      }
      if ( name.equals( "CSW_SERVLET_DIR" ) )
      {
        return "http://localhost:8888/cswservlet";
      }
      if ( name.equals( "QUERY_TIMEOUT" ) )
      {
        return "10";
      }
      if ( name.equals( "LOCKEXPIRY" ) )
      {
        return "4";
      }
      // load never stores NAMESPACE_SEP, TYPE_SEP or the two servlet directory names, so these
      // come from here unless a caller has put them into the table from getProperties.
      if ( name.equals( "NAMESPACE_SEP" ) )
      {
        return "<";
      }
      if ( name.equals( "TYPE_SEP" ) )
      {
        return ">";
      }
      if ( name.equals( "WFS_CACHE_SYNC_INTERVAL" ) )
      {
        return "10000";
      }
      if ( name.equals( "CSW_CACHE_SYNC_INTERVAL" ) )
      {
        return "10000";
      }
      if ( name.equals( "WFS_ADMIN_CONN_NAME" ) )
      {
        return "jdbc/WFS_ADMIN_CONN_NAME";
      }
      if ( name.equals( "CSW_ADMIN_CONN_NAME" ) )
      {
        return "jdbc/CSW_ADMIN_CONN_NAME";
      }
      if ( name.equals( "WFS_CACHE_ID" ) )
      {
        return "WFS_CACHE_ID1";
      }
      if ( name.equals( "CSW_CACHE_ID" ) )
      {
        return "CSW_CACHE_ID1";
      }
      if ( name.equals( "LOG_LEVEL" ) )
      {
        return "info";
      }
      if ( name.equals( "LOG_TIME" ) )
      {
        return BOOLEAN_TRUE;
      }
      if ( name.equals( "LOG_THREAD_NAME" ) )
      {
        return BOOLEAN_FALSE;
      }      
    }
    // Reached both for configured keys and for unknown names without a default, which yield null.
    return ( String ) properties.get( name );
  }

  /**
   * Returns the live shared table rather than a copy, so changes made by a caller are seen by
   * every later getProperty call.
   */
  public static Hashtable getProperties()
  {
    load();
    return properties;
  }

  /**
   * List of String[2] pairs, ns at index 0 and name at index 1, or null when none are configured.
   */
  public static ArrayList getCachedFeatureTypes()
  {
    load();
    return ( ArrayList ) properties.get( "CACHED_FEATURE_TYPES" );

  }

  public static ArrayList getCachedRecordTypes()
  {
    load();
    return ( ArrayList ) properties.get( "CACHED_RECORD_TYPES" );                
  }


  /**
   * List of output names in document order, with empty strings where a log_output element carried
   * other attributes. It is null when no log_output element exists.
   */
  public static ArrayList getLogFilesNames()
  {
    load();
    return ( ArrayList ) properties.get( "LOG_FILE_NAMES" );
  }

  /**
   * Returns the trimmed text before the first separator. Example: "ns1<Road" with "<" gives "ns1".
   * It returns null when the separator is absent and WFSConstants.NULL when the string starts with
   * it.
   */
  public static String getNsUrlSegment( String str, String namespace_sep )
  {
    int namespace_index = str.indexOf( namespace_sep );

    if ( namespace_index == -1 ) return null;
    if ( namespace_index == 0 ) return WFSConstants.NULL;
    return str.substring( 0, namespace_index ).trim();
  }

  /**
   * Returns the trimmed text after the first separator, stopping at the first '[' if one exists.
   * Example: "ns1<Road[2]" with "<" gives "Road", and "Road[2]" gives "Road". A '[' is expected to
   * come after the separator, or the substring bounds would be reversed.
   */
  public static String getNameSegment( String str, String namespace_sep )
  {
    int namespace_index = str.indexOf( namespace_sep );
    int type_index = str.indexOf( '[' );

    if ( type_index == -1 )
    {
      if ( namespace_index == -1 ) return str.trim();
      else return str.substring( namespace_index + namespace_sep.length() ).trim();
    }
    else
    {
      if ( namespace_index == -1 ) return str.substring( 0, type_index ).trim();
      else return str.substring( namespace_index + namespace_sep.length(), type_index ).trim();
    }
  }

  public static String getUrlPattern( XMLDocument doc, String servletClass ) throws Exception
  {
    Node servlet_class_node = null, servlet_name_node = null, url_pattern_node = null;
    String url_pattern = "", servlet_name = "";
    XMLElement root_ele = ( XMLElement ) doc.getDocumentElement();

    // This throwaway element carries the xmlns:ns1 binding for the deployment-descriptor
    // namespace, so that selectNodes can resolve the ns1 prefix used in both XPath expressions.
    XMLElement nsresolver = ( XMLElement ) ( new XMLDocument() ).createElement( "wfsNSResolve" );
    nsresolver.setAttributeNS( "http://www.w3.org/XML/1998/namespace", "xmlns:ns1", "http://java.sun.com/xml/ns/j2ee" );

    //    select the servlet node

    NodeList sc_nodes = root_ele.selectNodes( "/ns1:web-app/ns1:servlet/ns1:servlet-class[text()=\"" + servletClass + "\"]", nsresolver );
    // Only the first matching servlet-class is used; with none, the method throws before reading
    // any name.
    if ( sc_nodes.getLength() > 0 ) servlet_class_node = sc_nodes.item( 0 );
    if ( servlet_class_node == null ) throw new Exception( "web.xml servlet mapping parameter not found" );


    if ( servlet_class_node != null )
    {
      // Looks for servlet-name among the children of the matched element's parent, that is, within
      // the same servlet entry.
      NodeList sn_nodes = ( ( XMLElement ) servlet_class_node.getParentNode() ).getChildrenByTagName( "servlet-name",
        "http://java.sun.com/xml/ns/j2ee" );
      if ( sn_nodes.getLength() > 0 ) servlet_name_node = sn_nodes.item( 0 );
      // Skips whitespace text and comments so the value read is the name text itself. That text is
      // trimmed so indentation inside the element does not break the later exact-match XPath.
      servlet_name_node = getFirstNonWSChildNode( servlet_name_node );
      servlet_name = servlet_name_node.getNodeValue().trim();
    }

    // find url-pattern for servlet

    servlet_name_node = null;
    // The second lookup compares mapping names exactly, so the name found above must match the
    // servlet-mapping's servlet-name text with no surrounding whitespace.
    sc_nodes = root_ele.selectNodes( "/ns1:web-app/ns1:servlet-mapping/ns1:servlet-name[text()=\"" + servlet_name + "\"]", nsresolver );
    if ( sc_nodes.getLength() > 0 ) servlet_name_node = sc_nodes.item( 0 );
    if ( servlet_name_node == null ) throw new Exception( "web.xml servlet mapping parameter not found" );

    if ( servlet_name_node != null )
    {
      NodeList sn_nodes = ( ( XMLElement ) servlet_name_node.getParentNode() ).getChildrenByTagName( "url-pattern",
        "http://java.sun.com/xml/ns/j2ee" );
      // Only the first url-pattern of the mapping is returned; further patterns for the same
      // servlet are ignored.
      if ( sn_nodes.getLength() > 0 ) url_pattern_node = sn_nodes.item( 0 );
      url_pattern_node = getFirstNonWSChildNode( url_pattern_node );

      url_pattern = url_pattern_node.getNodeValue().trim();
    }

    return url_pattern;
  }

  /**
   * Returns the first child that is not whitespace-only text and not a comment, or null when every
   * child is one of those or there are no children.
   */
  static Node getFirstNonWSChildNode( Node node )
  {
    NodeList children = node.getChildNodes();
    for ( int i = 0; i < children.getLength(); i++ )
    {
      Node child = children.item( i );
      // skip white space or comment
      if ( isNotWSNode( child ) ) 
        return child;
    }
    return null;
  }

  /**
   * The && binds tighter than ||, so a node counts as ignorable when it is a text node that is
   * null or blank, or when it is any comment node.
   */
  static boolean isNotWSNode( Node node )
  {
    if ( node.getNodeName().equals( "#text" ) && ( node.getNodeValue() == null || node.getNodeValue().trim().equals( "" ) ) || node.getNodeType() == Node.COMMENT_NODE )
    {
      return false;
    }
    else
      return true;
  }

  /**
   * Builds the published service prefix and URL paths from env entries under publish_url_as,
   * choosing the xml-mode servlet path names when isXmlMode is true. It makes six lookups per
   * call. An absent name makes lookup throw; that exception is reported and rethrown wrapped in
   * RuntimeException, so every name must be bound even if its value is empty.
   */
  public static Hashtable getProperties( HttpServletRequest request, boolean isXmlMode )
  {
    Hashtable result = new Hashtable();
    try
    {
      InitialContext ic = new InitialContext();
      String host = ic.lookup( "java:comp/env/oracle/spatial/ws/publish_url_as/host" ).toString();
      String port = ic.lookup( "java:comp/env/oracle/spatial/ws/publish_url_as/port" ).toString();
      String servletPathWFS =null;
      String servletPathCSW =null;
      String servletPathWS =null;
      String contextPath = null;
      if ( !isXmlMode )
      {
        servletPathWFS = ic.lookup( "java:comp/env/oracle/spatial/ws/publish_url_as/servletPath/wfs" ).toString();
        servletPathCSW = ic.lookup( "java:comp/env/oracle/spatial/ws/publish_url_as/servletPath/csw" ).toString();
        servletPathWS = ic.lookup( "java:comp/env/oracle/spatial/ws/publish_url_as/servletPath/ws" ).toString();
      }
      else
      {        
        servletPathWFS = ic.lookup( "java:comp/env/oracle/spatial/ws/publish_url_as/xmlservletPath/wfs" ).toString();
        servletPathCSW = ic.lookup( "java:comp/env/oracle/spatial/ws/publish_url_as/xmlservletPath/csw" ).toString();
        servletPathWS = ic.lookup( "java:comp/env/oracle/spatial/ws/publish_url_as/xmlservletPath/ws" ).toString();
      }   
      contextPath = ic.lookup( "java:comp/env/oracle/spatial/ws/publish_url_as/contextPath" ).toString();
      
      
      // An empty or null value falls back to the request: getLocalName for the host and
      // getLocalPort for the port. The published URL then follows whichever local interface
      // received the request.
      if ( isUndefined( host ) )
      {
        host = request.getLocalName();
      }
      if ( isUndefined( port ) )
      {
        port = String.valueOf( request.getLocalPort() );
      }
      // Default servlet paths differ by mode. Each one begins with a slash, so it can be appended
      // directly to the context path.
      if ( !isXmlMode )
      {
        if ( isUndefined( servletPathWFS ) )
        {
          servletPathWFS = "/wfsservlet";
        }
        if ( isUndefined( servletPathWS ) )
        {
          servletPathWS =  "/SpatialWSSoapHttpPort";
        }
        if ( isUndefined( servletPathCSW ) )
        {
          servletPathCSW = "/cswservlet" ;
        }
      }
      else
      {
        if ( isUndefined( servletPathWFS ) )
        {
          servletPathWFS = "/xmlwfsservlet";
        }
        if ( isUndefined( servletPathWS ) )
        {
          servletPathWS =  "/SpatialWSXmlServlet";
        }
        if ( isUndefined( servletPathCSW ) )
        {
          servletPathCSW = "/xmlcswservlet" ;
        }
      }    
      // An empty contextPath falls back to the request's context path, which is empty for the root
      // context, leaving just the servlet path.
      if ( isUndefined( contextPath ) )
      {
        contextPath = request.getContextPath();
      }            
      // Example: host h1, an empty port and a local port of 8080 give a prefix of the http scheme
      // followed by h1:8080. An empty contextPath on the root context then gives the WFS pattern
      // "/wfsservlet".
      result.put( PROP_SERVICE_URI_PREFIX, "http://" + host + ":" + port );
      result.put( PROP_WFS_URI_PATTERN, contextPath + servletPathWFS );
      result.put( PROP_CSW_URI_PATTERN, contextPath + servletPathCSW );
      result.put( PROP_SERVICE_URI_PATTERN, contextPath + servletPathWS );
      return result;
    }
    catch ( Exception ex )
    {
      System.err.println( "Oracle Spatial WS Server could not set up configuration parameters: " + ex );
      ex.printStackTrace( System.err );
      throw new RuntimeException( ex );
    }
   
    
  }
  

  
  // return true if str is null or an empty string
  static boolean isUndefined ( String str )
  {
    // if null, consider it undefined
    if (str == null)  
    {
      return true;
    }
    
    // if empty, consider it undefined
    if (str.length() == 0)  
    {
      return true;
    }
    
    return false;
  }
  
  /**
   * Changes the resource name read by load. load parses once, so a change made after any getter
   * has run has no effect.
   */
  public static void setPath( String path )
  {
    WS_PROPERTIES = path;
  }

  /**
   * Configures the Logger once, from the LOG_* properties, and then attaches one stream per
   * configured output name.
   */
  public static void setLogProperties()
  {
    // The lock is the String currently held in rootPath. Calls made before and after setRootPath
    // therefore lock different objects.
    synchronized (rootPath)
    {
      if ( !isLogInitialized )
      {
        Properties props = new Properties();
        
        // All three names have defaults in getProperty, so none is null here. That matters because
        // Properties.setProperty rejects null values.
        String log_level       = WSProperties.getProperty("LOG_LEVEL");
        String log_thread_name = WSProperties.getProperty("LOG_THREAD_NAME");
        String log_time        = WSProperties.getProperty("LOG_TIME");
        
        props.setProperty( "log_level"      , log_level);
        props.setProperty( "log_thread_name", log_thread_name);
        props.setProperty( "log_time"       , log_time   );
        
        Logger.readGlobalConfig( props );

        // A null list, meaning no log_output element, leads to no output stream calls at all.
        ArrayList al = WSProperties.getLogFilesNames();
        int length = 0;
        if ( al != null )
        {
          length = al.size();
          for ( int index = 0; index < length; index++ )
          {
            java.lang.String str = ( java.lang.String ) al.get( index );
            // Three kinds of names are handled. System.out and System.err map to the console
            // streams, absolute paths are opened as given, and any other name is opened relative
            // to rootPath under WEB-INF. Example: rootPath "/app" and "wfs.log" open
            // "/app/WEB-INF/wfs.log" when the separator is a slash.
            File f = new File( str );
            try
            {
              //       check if str is 'System.err' and 'System.out' or not
              if ( !str.equals( "System.err" ) && !str.equals( "System.out" ) && !f.isAbsolute() )
              {
                // Only list position 0 calls setGlobalOutputStream; later entries call
                // addGlobalOutputStream. If the first file cannot be opened, no set call happens
                // and the remaining entries only add.
                if ( index == 0 )
                  Logger.setGlobalOutputStream( new PrintStream( new FileOutputStream( rootPath+File.separator+"WEB-INF" + File.separator + str ) ) );
                else
                  Logger.addGlobalOutputStream( new PrintStream( new FileOutputStream( rootPath +File.separator+"WEB-INF" + File.separator + str ) ) );
              }
              else if (!str.equals( "System.err" ) && !str.equals( "System.out" ) )
              {
                if ( index == 0 )
                  Logger.setGlobalOutputStream( new PrintStream( new FileOutputStream( str ) ) );
                else
                  Logger.addGlobalOutputStream( new PrintStream( new FileOutputStream( str ) ) );
              }
              // Console names are handled by separate ifs after the file branches. The file
              // branches exclude these names, so each entry takes exactly one path.
              if ( str.equals( "System.out" ) )
              {
                if ( index == 0 )
                  Logger.setGlobalOutputStream( System.out );
                else
                  Logger.addGlobalOutputStream( System.out );
              }
              if ( str.equals( "System.err" ) )
              {
                if ( index == 0 )
                  Logger.setGlobalOutputStream( System.err );
                else
                  Logger.addGlobalOutputStream( System.err );
              }

            }
            catch ( FileNotFoundException e )
            {
              // The message repeats the branch test above, so it prints the same resolved path
              // that failed to open.
              if ( !str.equals( "System.err" ) && !str.equals( "System.out" ) && !f.isAbsolute() )
              {
                System.err.println( "Oracle Spatial WS Server could not set up logging: " + rootPath +File.separator+"WEB-INF" + File.separator + str );
                e.printStackTrace( System.err );
              }
              else
              {
                System.err.println( "Oracle Spatial WS Server could not set up logging: " + str );
                e.printStackTrace( System.err );
              }
            }
          }
        }
        // Set after the loop even if some outputs failed to open, so failed files are not retried
        // on later calls.
        isLogInitialized = true;
      }

    }
  }
  /**
   * Writes each bind value at finest level as "Parameter : n : value", with n starting at 1. The
   * string form is chosen by the item's SQL type code. A content object whose class does not match
   * its type code raises ClassCastException out of this method.
   */
  public static void logBindParams( Logger logger, ArrayList arr ) throws SQLException
  {
    // A null or empty list returns without logging anything.
    if ( arr == null || arr.size() == 0 )
    {
      return;
    }
    for ( int i = 0; i < arr.size(); i++ )
    {
      CacheItem item = ( CacheItem ) arr.get( i );
    
      if ( item.getType() == Types.VARCHAR )
      {
        logger.finest( "Parameter : " + ( i + 1 ) + " : " + item.strVal() );
      }
      else if ( item.getType() == Types.FLOAT )
      {
        Float value = ( Float ) item.getContent();
        logger.finest( "Parameter : " + ( i + 1 ) + " : " + value.toString() );
      }
      else if ( item.getType() == Types.DOUBLE )
      {
        Double value = ( Double ) item.getContent();
        logger.finest( "Parameter : " + ( i + 1 ) + " : " + value.toString() );
      }
      else if ( item.getType() == Types.REAL )
      {
        BigDecimal value = ( BigDecimal ) item.getContent();
        logger.finest( "Parameter : " + ( i + 1 ) + " : " + value.toString() );
      }
      else if ( item.getType() == Types.NUMERIC || item.getType() == Types.INTEGER )
      {
        // For NUMERIC and INTEGER, the content's runtime class decides the output: Integer, NUMBER
        // and Double are logged, and any other class logs nothing for that parameter.
        Object value = item.getContent();
        String className = item.getContent().getClass().getName();
        if ( className.equals( "java.lang.Integer" ) )
        {
          logger.finest( "Parameter : " + ( i + 1 ) + " : " + ( ( Integer ) value ).intValue() );
        }
        else if ( className.equals( "oracle.sql.NUMBER" ) )
        {
          logger.finest( "Parameter : " + ( i + 1 ) + " : " + ( ( NUMBER ) value ).stringValue() );
        }
        else if ( className.equals( "java.lang.Double" ) )
        {
          logger.finest( "Parameter : " + ( i + 1 ) + " : " + ( ( Double ) value ).toString() );
        }
      }
      else if ( item.getType() == CacheConstants.SPATIAL_TYPE )
      {
        // The two CacheConstants codes are custom type codes: geometries are logged with their
        // full text form and XML values with their string value.
        JGeometry value = ( JGeometry ) item.getContent();
        logger.finest( "Parameter : " + ( i + 1 ) + " : " + value.toStringFull() );
      }
      else if ( item.getType() == CacheConstants.XML_TYPE )
      {
        XMLType value = ( XMLType ) item.getContent();
        logger.finest( "Parameter : " + ( i + 1 ) + " : " + value.getStringVal() );
      }
      else if ( item.getType() == Types.TIMESTAMP || 
          item.getType() == Types.DATE || 
          item.getType() == -101 || 
          item.getType() == -102 )
      {
        // TIMESTAMP, DATE and the codes -101 and -102 all expect a java.sql.Timestamp as content.
        Timestamp value = ( Timestamp ) item.getContent();
        logger.finest( "Parameter : " + ( i + 1 ) + " : " + value.toString() );
      }
      else if ( item.getType() == Types.ROWID )
      {
        ROWID value = ( ROWID ) item.getContent();
        logger.finest( "Parameter : " + ( i + 1 ) + " : " + value.stringValue() );
      }
      else
        logger.finest( "Parameter : " + ( i + 1 ) + " : " + item.getContent().toString() );
    
    }
  }

  /**
   * Rewrites a LIKE pattern written with caller-chosen wildcards (multi, single) and escape into
   * SQL form using % and _. Literal % and _ in the input are escaped, unescaped wildcards are
   * replaced, and escaped wildcards lose their escape. The three swapped or overlapping
   * combinations are sent to dedicated case methods.
   */
  public static String processLikeStr( String str,
    String multi,
    String single,
    String escape )
  {
    // A null pattern returns null. multi, single and escape must be non-null, since equals and
    // length are called on them.
    if ( str == null )
      return null;

    // Routing: multi "_" with single "%" is a pure swap (Case1); multi "_" alone goes to Case2;
    // single "%" alone goes to Case3. All other combinations fall through to the general code
    // below.
    if ( (multi.equals( "_" )) && (single.equals( "%" )) )
    {
      return processLikeStrCase1( str, multi, single, escape );
    }

    if ( (multi.equals( "_" )) && (!single.equals( "%" )) )
    {
      return processLikeStrCase2( str, multi, single, escape );
    }

    if ( (!multi.equals( "_" )) && (single.equals( "%" )) )
    {
      return processLikeStrCase3( str, multi, single, escape );
    }

    // General order: escape literal %, escape literal _, then map multi to % and single to _.
    // Literals are escaped first, so the wildcards produced later are not escaped. Example with
    // "*", "?" and "\": "a%b*c?" becomes "a\%b*c?", then "a\%b%c?", then "a\%b%c_".
    String temp = str;
    int index = 0;
    int prevIndex = 0;
    int escapeLen = escape.length();
    int multiLen = multi.length();
    int singleLen = single.length();

    //check for %
    if ( !multi.equals( "%" ) && !multi.equals( "_" ) )
    {
      // A literal % needs escaping only when % is not itself the multi wildcard; multi cannot be
      // "_" here, because of the routing above.
      index = temp.indexOf( "%", 0 );
      while ( index > -1 )
      {
        if ( index > 0 )
        {
          // Looks back escapeLen characters and treats the % as already escaped when they equal
          // escape. With a one-character escape the look-back stays in range because index is
          // above 0.
          String findEscape = temp.substring( index - escapeLen, index );
          if ( !findEscape.equals( escape ) )
          {
            String strRightOfEscape = "";
            String strLeftOfEscape = temp.substring( 0, index );
            if ( index + 1 < temp.length() )
            {
              strRightOfEscape = temp.substring( index + 1 );
            }
            temp = strLeftOfEscape + escape + "%" + strRightOfEscape;
            // After the insert, index points at the % again, one escape further on. Searching
            // resumes after it, so the same % is not escaped twice. Example: "a%b" becomes "a\%b",
            // with index 2 and prevIndex 3.
            index = index + escapeLen;
            //adding escape length bcos we've added escape
            prevIndex = index + 1;
          }
          else
          {
            prevIndex = index + 1;
          }
        }
        else
        {
          // A % at position 0 has nothing to its left, so the escape is simply prepended: "%x"
          // becomes "\%x".
          String strRightOfEscape = "";
          if ( index + 1 < temp.length() )
          {
            strRightOfEscape = temp.substring( index + 1 );
          }
          temp = escape + "%" + strRightOfEscape;
          index = index + escapeLen;
          //adding escapeLen bcos we've added escape
          prevIndex = index + 1;
        }
        index = temp.indexOf( "%", prevIndex );
      }
    }

    //check for _   
    if ( !single.equals( "_" ) && !single.equals( "%" ) )
    {
      // Same escaping for literal _, needed only when single is neither _ nor %. prevIndex
      // restarts at 0 because the first loop left it at the end of its own search.
      prevIndex = 0;
      index = temp.indexOf( "_", 0 );
      while ( index > -1 )
      {
        if ( index > 0 )
        {
          String findEscape = temp.substring( index - escapeLen, index );
          if ( !findEscape.equals( escape ) )
          {
            String strRightOfEscape = "";
            String strLeftOfEscape = temp.substring( 0, index );
            if ( index + 1 < temp.length() )
            {
              strRightOfEscape = temp.substring( index + 1 );
            }
            temp = strLeftOfEscape + escape + "_" + strRightOfEscape;
            index = index + escapeLen;
            //adding escape length bcos we've added escape
            prevIndex = index + 1;
          }
          else
          {
            prevIndex = index + 1;
          }
        }
        else
        {
          String strRightOfEscape = "";
          if ( index + 1 < temp.length() )
          {
            strRightOfEscape = temp.substring( index + 1 );
          }
          temp = escape + "_" + strRightOfEscape;
          index = index + escapeLen;
          //adding escapeLen bcos we've added escape
          prevIndex = index + 1;
        }
        index = temp.indexOf( "_", prevIndex );
      }
    }

    //check multi char
    if ( !multi.equals( "%" ) )
    {
      // When multi is %, this step is skipped because the wildcard is already in SQL form.
      // Otherwise each unescaped multi becomes % and the search continues after it.
      index = temp.indexOf( multi, 0 );
      while ( index > -1 )
      {
        if ( index > 0 )
        {
          // An escaped multi is a literal request. The escape is removed and the multi text is
          // kept, so that it matches itself in SQL.
          String findEscape = temp.substring( index - escapeLen, index );
          if ( !findEscape.equals( escape ) )
          {
            String strLeftOfEscape = temp.substring( 0, index );
            String strRightOfEscape = "";
            if ( index + multi.length() < temp.length() )
            {
              strRightOfEscape = temp.substring( index + multiLen );
            }
            temp = strLeftOfEscape + "%" + strRightOfEscape;
            prevIndex = index + 1;
          }
          else
          {
            if ( !multi.equals( "_" ) )
            {
              if ( index == 1 )
              {
                String strRightOfEscape = "";
                if ( index + multi.length() < temp.length() )
                {
                  strRightOfEscape = temp.substring( index + multiLen );
                }
                // With index 1 and a one-character escape, nothing precedes the escape, so the
                // result is multi followed by the rest. Example: "\*b" becomes "*b".
                temp = multi + strRightOfEscape;
                prevIndex = index - escapeLen + 1;
              }
              else
              {
                String strRightOfEscape = "";
                String strLeftOfEscape = temp.substring( 0, index - escapeLen );
                if ( index + multi.length() < temp.length() )
                {
                  strRightOfEscape = temp.substring( index + multiLen );
                }
                temp = strLeftOfEscape + multi + strRightOfEscape;
                // The literal multi now starts at index - escapeLen, and the search resumes just
                // after it. Example: "a\*b" becomes "a*b" with prevIndex 2, so the kept * is not
                // rescanned as a wildcard.
                prevIndex = index - escapeLen + 1;
              }
            }
            else
            {
              prevIndex = index + multiLen;
            }
          }
        }
        else
        {
          // A match at position 0 is replaced by % and one character is cut. Example: "*ab"
          // becomes "%ab".
          String strRightOfEscape = temp.substring( index + 1 );
          temp = "%" + strRightOfEscape;
          prevIndex = index + 1;
        }
        index = temp.indexOf( multi, prevIndex );
      }
    }

    //check single char
    if ( !single.equals( "_" ) )
    {
      // Same treatment for single, mapped to _, with escaped occurrences losing their escape. It
      // runs after the multi step, and its output _ is never rescanned by that earlier step.
      prevIndex = 0;
      index = temp.indexOf( single, 0 );
      while ( index > -1 )
      {
        if ( index > 0 )
        {
          String findEscape = temp.substring( index - escapeLen, index );
          if ( !findEscape.equals( escape ) )
          {
            String strLeftOfEscape = temp.substring( 0, index );
            String strRightOfEscape = "";
            if ( index + single.length() < temp.length() )
            {
              strRightOfEscape = temp.substring( index + singleLen );
            }
            temp = strLeftOfEscape + "_" + strRightOfEscape;
            prevIndex = index + 1;
          }
          else
          {
            if ( !single.equals( "%" ) )
            {
              if ( index == 1 )
              {
                String strRightOfEscape = "";
                if ( index + single.length() < temp.length() )
                {
                  strRightOfEscape = temp.substring( index + singleLen );
                }
                temp = single + strRightOfEscape;
                prevIndex = index - escapeLen + 1;
              }
              else
              {
                String strRightOfEscape = "";
                String strLeftOfEscape = temp.substring( 0, index - escapeLen );
                if ( index + single.length() < temp.length() )
                {
                  strRightOfEscape = temp.substring( index + singleLen );
                }
                temp = strLeftOfEscape + single + strRightOfEscape;
                prevIndex = index - escapeLen + 1;
              }
            }
            else
            {
              prevIndex = index + singleLen;
            }
          }
        }
        else
        {
          String strRightOfEscape = temp.substring( index + 1 );
          temp = "_" + strRightOfEscape;
          prevIndex = index + 1;
        }
        index = temp.indexOf( single, prevIndex );
      }
    }

    // Returns the fully rewritten pattern. Nothing is rewritten when multi is % and single is _,
    // the SQL forms already.
    return temp;
  }

  /**
   * Swaps the two wildcards, because the caller's _ means any run of characters and % means one
   * character. Example with "\": "a_b%c\_" becomes "a%b_c\_". The escaped _ at the end is left
   * with its escape.
   */
  public static String processLikeStrCase1( String str,
    String multi,
    String single,
    String escape )
  {
    String temp = str;
    int index = 0;
    int escapeLen = escape.length();

    //get index of _ and % in str

    ArrayList singleIndexes = new ArrayList();
    // Positions are gathered before any replacement. If the swaps were done in sequence instead, a
    // % written by the first pass would be turned back into _ by the second.
    index = temp.indexOf( "_", 0 );
    while ( index > -1 )
    {
      if ( index > 0 )
      {
        if ( !temp.substring( index - escapeLen, index ).equals( escape ) )
        {
          singleIndexes.add( "" + index );
        }
        index = temp.indexOf( "_", index + 1 );
      }
      else
      {
        singleIndexes.add( "" + index );
        index = temp.indexOf( "_", index + 1 );
      }
    }

    ArrayList multiIndexes = new ArrayList();
    index = temp.indexOf( "%", 0 );
    while ( index > -1 )
    {
      if ( index > 0 )
      {
        if ( !temp.substring( index - escapeLen, index ).equals( escape ) )
        {
          multiIndexes.add( "" + index );
        }
        index = temp.indexOf( "%", index + 1 );
      }
      else
      {
        multiIndexes.add( "" + index );
        index = temp.indexOf( "%", index + 1 );
      }
    }

    //replace % and _ found in str
    for ( int t = 0; t < singleIndexes.size(); t++ )
    {
      // Each swap replaces one character with one, so the recorded positions stay valid through
      // every replacement. Positions are stored as Strings and parsed back to ints.
      index = new Integer( ( String ) singleIndexes.get( t ) );
      String strLeftOfMatch = temp.substring( 0, index );
      String strRightOfMatch = temp.substring( index + 1 );
      temp = strLeftOfMatch + "%" + strRightOfMatch;
    }
    for ( int t = 0; t < multiIndexes.size(); t++ )
    {
      index = new Integer( ( String ) multiIndexes.get( t ) );
      String strLeftOfMatch = temp.substring( 0, index );
      String strRightOfMatch = temp.substring( index + 1 );
      temp = strLeftOfMatch + "_" + strRightOfMatch;
    }

    return temp;
  }

  /**
   * Handles multi "_" with any single other than %. A literal % is escaped first, unescaped _
   * becomes %, and single becomes _. Example with "?" and "\": "a%_?" becomes "a\%_?", then
   * "a\%%?", then "a\%%_".
   */
  public static String processLikeStrCase2( String str,
    String multi,
    String single,
    String escape )
  {
    String temp = str;
    int index = 0;
    int prevIndex = 0;
    int escapeLen = escape.length();
    int multiLen = multi.length();
    int singleLen = single.length();

    //check for %
    if ( !multi.equals( "%" ) )
    {
      // The guard is always true here, since multi is "_". Every unescaped literal % in the input
      // is escaped so it is not read as a wildcard.
      index = temp.indexOf( "%", 0 );
      while ( index > -1 )
      {
        if ( index > 0 )
        {
          String findEscape = temp.substring( index - escapeLen, index );
          if ( !findEscape.equals( escape ) )
          {
            String strRightOfEscape = "";
            String strLeftOfEscape = temp.substring( 0, index );
            if ( index + 1 < temp.length() )
            {
              strRightOfEscape = temp.substring( index + 1 );
            }
            temp = strLeftOfEscape + escape + "%" + strRightOfEscape;
            index = index + escapeLen;
            //adding escape length bcos we've added escape
            prevIndex = index + 1;
          }
          else
          {
            prevIndex = index + 1;
          }
        }
        else
        {
          String strRightOfEscape = "";
          if ( index + 1 < temp.length() )
          {
            strRightOfEscape = temp.substring( index + 1 );
          }
          temp = escape + "%" + strRightOfEscape;
          index = index + escapeLen;
          //adding escapeLen bcos we've added escape
          prevIndex = index + 1;
        }
        index = temp.indexOf( "%", prevIndex );
      }
    }

    //check multi char
    if ( !multi.equals( "%" ) )
    {
      // This step must come before the single step: single's replacement is _, which equals multi,
      // and doing single first would turn those results into %.
      index = temp.indexOf( multi, 0 );
      while ( index > -1 )
      {
        if ( index > 0 )
        {
          String findEscape = temp.substring( index - escapeLen, index );
          if ( !findEscape.equals( escape ) )
          {
            String strLeftOfEscape = temp.substring( 0, index );
            String strRightOfEscape = "";
            if ( index + multi.length() < temp.length() )
            {
              strRightOfEscape = temp.substring( index + multiLen );
            }
            temp = strLeftOfEscape + "%" + strRightOfEscape;
            prevIndex = index + 1;
          }
          else
          {
            // An escaped _ keeps its escape and is skipped, because _ is already the SQL single
            // wildcard and the escaped form is valid SQL.
            if ( !multi.equals( "_" ) )
            {
              if ( index == 1 )
              {
                String strRightOfEscape = "";
                if ( index + multi.length() < temp.length() )
                {
                  strRightOfEscape = temp.substring( index + multiLen );
                }
                temp = multi + strRightOfEscape;
                prevIndex = index - escapeLen + 1;
              }
              else
              {
                String strRightOfEscape = "";
                String strLeftOfEscape = temp.substring( 0, index - escapeLen );
                if ( index + multi.length() < temp.length() )
                {
                  strRightOfEscape = temp.substring( index + multiLen );
                }
                temp = strLeftOfEscape + multi + strRightOfEscape;
                prevIndex = index - escapeLen + 1;
              }
            }
            else
            {
              prevIndex = index + multiLen;
            }
          }
        }
        else
        {
          String strRightOfEscape = temp.substring( index + 1 );
          temp = "%" + strRightOfEscape;
          prevIndex = index + 1;
        }
        index = temp.indexOf( multi, prevIndex );
      }
    }

    //check single char
    if ( !single.equals( "_" ) )
    {
      // Maps single to _; the escaped-single branch removes the escape, since this single is never
      // %.
      prevIndex = 0;
      index = temp.indexOf( single, 0 );
      while ( index > -1 )
      {
        if ( index > 0 )
        {
          String findEscape = temp.substring( index - escapeLen, index );
          if ( !findEscape.equals( escape ) )
          {
            String strLeftOfEscape = temp.substring( 0, index );
            String strRightOfEscape = "";
            if ( index + single.length() < temp.length() )
            {
              strRightOfEscape = temp.substring( index + singleLen );
            }
            temp = strLeftOfEscape + "_" + strRightOfEscape;
            prevIndex = index + 1;
          }
          else
          {
            if ( !single.equals( "%" ) )
            {
              if ( index == 1 )
              {
                String strRightOfEscape = "";
                if ( index + single.length() < temp.length() )
                {
                  strRightOfEscape = temp.substring( index + singleLen );
                }
                temp = single + strRightOfEscape;
                prevIndex = index - escapeLen + 1;
              }
              else
              {
                String strRightOfEscape = "";
                String strLeftOfEscape = temp.substring( 0, index - escapeLen );
                if ( index + single.length() < temp.length() )
                {
                  strRightOfEscape = temp.substring( index + singleLen );
                }
                temp = strLeftOfEscape + single + strRightOfEscape;
                prevIndex = index - escapeLen + 1;
              }
            }
            else
            {
              prevIndex = index + singleLen;
            }
          }
        }
        else
        {
          String strRightOfEscape = temp.substring( index + 1 );
          temp = "_" + strRightOfEscape;
          prevIndex = index + 1;
        }
        index = temp.indexOf( single, prevIndex );
      }
    }

    return temp;
  }

  /**
   * Handles single "%" with any multi other than _. A literal _ is escaped, unescaped % becomes _,
   * and multi becomes %. Example with "*" and "\": "a_%*" becomes "a\_%*", then "a\__*", then
   * "a\__%".
   */
  public static String processLikeStrCase3( String str,
    String multi,
    String single,
    String escape )
  {
    String temp = str;
    int index = 0;
    int prevIndex = 0;
    int escapeLen = escape.length();
    int multiLen = multi.length();
    int singleLen = single.length();

    //check for _   
    if ( !single.equals( "_" ) )
    {
      // A literal _ is escaped first, so the _ characters produced by the next step keep their
      // wildcard meaning.
      index = temp.indexOf( "_", 0 );
      while ( index > -1 )
      {
        if ( index > 0 )
        {
          String findEscape = temp.substring( index - escapeLen, index );
          if ( !findEscape.equals( escape ) )
          {
            String strRightOfEscape = "";
            String strLeftOfEscape = temp.substring( 0, index );
            if ( index + 1 < temp.length() )
            {
              strRightOfEscape = temp.substring( index + 1 );
            }
            temp = strLeftOfEscape + escape + "_" + strRightOfEscape;
            index = index + escapeLen;
            //adding escape length bcos we've added escape
            prevIndex = index + 1;
          }
          else
          {
            prevIndex = index + 1;
          }
        }
        else
        {
          String strRightOfEscape = "";
          if ( index + 1 < temp.length() )
          {
            strRightOfEscape = temp.substring( index + 1 );
          }
          temp = escape + "_" + strRightOfEscape;
          index = index + escapeLen;
          //adding escapeLen bcos we've added escape
          prevIndex = index + 1;
        }
        index = temp.indexOf( "_", prevIndex );
      }
    }

    //check single char
    if ( !single.equals( "_" ) )
    {
      // The single step runs before the multi step here, because multi's replacement is %, which
      // equals single, and would otherwise be rewritten to _.
      prevIndex = 0;
      index = temp.indexOf( single, 0 );
      while ( index > -1 )
      {
        if ( index > 0 )
        {
          String findEscape = temp.substring( index - escapeLen, index );
          if ( !findEscape.equals( escape ) )
          {
            String strLeftOfEscape = temp.substring( 0, index );
            String strRightOfEscape = "";
            if ( index + single.length() < temp.length() )
            {
              strRightOfEscape = temp.substring( index + singleLen );
            }
            temp = strLeftOfEscape + "_" + strRightOfEscape;
            prevIndex = index + 1;
          }
          else
          {
            if ( !single.equals( "%" ) )
            {
              if ( index == 1 )
              {
                String strRightOfEscape = "";
                if ( index + single.length() < temp.length() )
                {
                  strRightOfEscape = temp.substring( index + singleLen );
                }
                temp = single + strRightOfEscape;
                prevIndex = index - escapeLen + 1;
              }
              else
              {
                String strRightOfEscape = "";
                String strLeftOfEscape = temp.substring( 0, index - escapeLen );
                if ( index + single.length() < temp.length() )
                {
                  strRightOfEscape = temp.substring( index + singleLen );
                }
                temp = strLeftOfEscape + single + strRightOfEscape;
                prevIndex = index - escapeLen + 1;
              }
            }
            else
            {
              // An escaped % keeps its escape and is skipped, since that form already means a
              // literal % in SQL.
              prevIndex = index + singleLen;
            }
          }
        }
        else
        {
          String strRightOfEscape = temp.substring( index + 1 );
          temp = "_" + strRightOfEscape;
          prevIndex = index + 1;
        }
        index = temp.indexOf( single, prevIndex );
      }
    }

    //check multi char
    if ( !multi.equals( "%" ) )
    {
      // Maps multi to % last; escaped occurrences lose their escape so they match literally.
      index = temp.indexOf( multi, 0 );
      while ( index > -1 )
      {
        if ( index > 0 )
        {
          String findEscape = temp.substring( index - escapeLen, index );
          if ( !findEscape.equals( escape ) )
          {
            String strLeftOfEscape = temp.substring( 0, index );
            String strRightOfEscape = "";
            if ( index + multi.length() < temp.length() )
            {
              strRightOfEscape = temp.substring( index + multiLen );
            }
            temp = strLeftOfEscape + "%" + strRightOfEscape;
            prevIndex = index + 1;
          }
          else
          {
            if ( !multi.equals( "_" ) )
            {
              if ( index == 1 )
              {
                String strRightOfEscape = "";
                if ( index + multi.length() < temp.length() )
                {
                  strRightOfEscape = temp.substring( index + multiLen );
                }
                temp = multi + strRightOfEscape;
                prevIndex = index - escapeLen + 1;
              }
              else
              {
                String strRightOfEscape = "";
                String strLeftOfEscape = temp.substring( 0, index - escapeLen );
                if ( index + multi.length() < temp.length() )
                {
                  strRightOfEscape = temp.substring( index + multiLen );
                }
                temp = strLeftOfEscape + multi + strRightOfEscape;
                prevIndex = index - escapeLen + 1;
              }
            }
            else
            {
              prevIndex = index + multiLen;
            }
          }
        }
        else
        {
          String strRightOfEscape = temp.substring( index + 1 );
          temp = "%" + strRightOfEscape;
          prevIndex = index + 1;
        }
        index = temp.indexOf( multi, prevIndex );
      }
    }

    // Returns the rewritten pattern, with every change made on the running copy temp and the input
    // string left unchanged.
    return temp;
  }

}
