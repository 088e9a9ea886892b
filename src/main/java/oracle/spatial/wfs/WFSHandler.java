/*
 * Plugs WFS into the spatial web service framework through the SpatialWSHandler interface.
 * canHandle accepts six WFS request element names, and only in the WFS namespace.
 * makeSpatialRequest then finds or loads the shared WFS cache and passes the request, both
 * connections, the cache and the URI prefixes to WFSProcessor.processWFSRequest, returning its
 * element. Any exception there is printed and rethrown as a RemoteException that carries the
 * original as its cause.
 */
package oracle.spatial.wfs;

import java.rmi.RemoteException;
import java.util.Hashtable;

import javax.naming.InitialContext;
import javax.sql.DataSource;

import oracle.jdbc.OracleConnection;
import oracle.spatial.ws.CacheLoader;
import oracle.spatial.ws.WSProperties;
import oracle.spatial.ws.cache.CacheManager;
import oracle.spatial.ws.handler.ConnectionAuthenticator;
import oracle.spatial.ws.handler.SpatialWSHandler;
import oracle.xml.parser.v2.XMLElement;

import org.w3c.dom.Element;

public class WFSHandler implements SpatialWSHandler
{
  public WFSHandler()
  {
  }

  // make spatial request
  public Element makeSpatialRequest(Element spatialRequest,
                                    ConnectionAuthenticator authenticator,
                                    OracleConnection locationConnection,
                                    Hashtable addendumProps)  throws RemoteException
  {
    try
    {
      // The cache id keys the shared cache; the admin name is a JNDI name, used only when that
      // cache is not loaded yet.
      String cacheId = WSProperties.getProperty("WFS_CACHE_ID");
      String adminConnName = WSProperties.getProperty("WFS_ADMIN_CONN_NAME");

      CacheManager cacheManager=null;
      OracleConnection wfsProxyConn = null;
      String serviceURIPrefix=null, httpGetImportProtocolPrefix=null, httpPostProtocolPrefix=null;

      // spatial request
      XMLElement spatialRequestXMLNode = (XMLElement)spatialRequest;

      // Hashtable.get gives null for a missing key, and such a null prefix is passed on unchanged.
      serviceURIPrefix = (String) addendumProps.get("SERVICE_URI_PREFIX");
      httpGetImportProtocolPrefix = (String) addendumProps.get("WFS_GET_URI_PATTERN");
      httpPostProtocolPrefix = (String) addendumProps.get("SERVICE_URI_PATTERN");

      cacheManager = CacheLoader.getCache(cacheId);
      // On the first request for this cache id, a connection is opened from the JNDI DataSource,
      // the cache is loaded with it and then fetched. Later requests ask CacheLoader for the
      // connection kept for the id instead of opening another.
      if(cacheManager == null)
      {
        DataSource ds1 = (DataSource)(new InitialContext().lookup(adminConnName));
        wfsProxyConn = (OracleConnection)ds1.getConnection();

        CacheLoader.load(cacheId, wfsProxyConn);
        cacheManager = CacheLoader.getCache(cacheId);
      }
      else
      {
        wfsProxyConn = (OracleConnection)CacheLoader.getCacheConnection(cacheId);
      }

      return WFSProcessor.processWFSRequest(spatialRequestXMLNode,
                                            locationConnection,
                                            wfsProxyConn,
                                            cacheManager,
                                            serviceURIPrefix,
                                            httpGetImportProtocolPrefix,
                                            httpPostProtocolPrefix);
    }
    catch(Exception e)
    {
      e.printStackTrace(System.err);
      throw new RemoteException(e.getMessage(), e);
    }
  }

  // can handler handle spatial request
  public boolean canHandle(Element spatialRequest)
  {
    // The local name is checked first; an element with one of these names is still refused unless
    // its namespace URI equals the WFS namespace exactly.
    if(!(spatialRequest.getLocalName().equals("GetFeature") ||
         spatialRequest.getLocalName().equals("GetFeatureWithLock") ||
         spatialRequest.getLocalName().equals("DescribeFeatureType") ||
         spatialRequest.getLocalName().equals("LockFeature") ||
         spatialRequest.getLocalName().equals("GetCapabilities") ||
         spatialRequest.getLocalName().equals("Transaction")))
    {
      return false;
    }
    else if(!spatialRequest.getNamespaceURI().equals("http://www.opengis.net/wfs"))
    {
      return false;
    }
    else
    {
      return true;
    }
  }

  public String getName()
  {
    return "WFS";
  }

  public String getVersion()
  {
    return "1.0";
  }


  public String getConnectionJndiName()
  {
    // Fixed JNDI name reported to the framework; makeSpatialRequest itself looks up the
    // WFS_ADMIN_CONN_NAME setting instead.
    return "jdbc/WfsProxyConnectionCoreDS";
  }
}
