/*
 * Entry point that the spatial web-service framework calls for CSW envelopes. canHandle filters on
 * root element name and namespace. makeSpatialRequest then finds the named catalogue cache,
 * loading it on first use through a separate admin connection taken from JNDI. It hands the
 * envelope, the caller's connection, the admin connection, both caches and three URI patterns to
 * CSWProcessor.processCSWRequest. The name, version and connection JNDI name are fixed strings.
 */
package oracle.spatial.csw;

import java.rmi.RemoteException;
import java.util.Hashtable;

import javax.naming.InitialContext;
import javax.sql.DataSource;

import oracle.jdbc.OracleConnection;
import oracle.spatial.ws.WSProperties;
import oracle.spatial.ws.handler.ConnectionAuthenticator;
import oracle.spatial.ws.handler.SpatialWSHandler;
import oracle.xml.parser.v2.XMLElement;

import org.w3c.dom.Element;

public class CSWHandler implements SpatialWSHandler {
	public Element makeSpatialRequest(Element envelope, 
                                    ConnectionAuthenticator ca, 
                                    OracleConnection conn, 
                                    Hashtable ht) throws RemoteException {
		// Every failure is printed to stderr and raised as a RemoteException.
		try {
			// The cache id and the JNDI name of the admin DataSource come from service properties,
			// not from the request.
			String cacheId= WSProperties.getProperty("CSW_CACHE_ID");
			String adminConnName= WSProperties.getProperty("CSW_ADMIN_CONN_NAME");

			// These three URI patterns come from the per-request table the framework passes in and
			// are forwarded unchanged to the processor.
			String baseURI = (String)ht.get("SERVICE_URI_PREFIX");
			String pGetBaseURI = (String)ht.get("CSW_GET_URI_PATTERN");
			String pPostBaseURI = (String)ht.get("SERVICE_URI_PATTERN");
			CSWCacheManager cache = CSWCacheLoader.getCache(cacheId);
	
			OracleConnection adminConn = null;

      // Load the cache through the admin connection on first use
      try {
				// A null cache means none is loaded for this id yet. Open an admin connection,
				// load, then fetch again so the freshly built cache is used.
				if (cache == null) {
					InitialContext ic = new InitialContext();
					DataSource ds = (DataSource)ic.lookup(adminConnName);
					adminConn = (OracleConnection)ds.getConnection();
					CSWCacheLoader.load(cacheId, adminConn);
					cache = CSWCacheLoader.getCache(cacheId);
				} else 
					adminConn = (OracleConnection)CSWCacheLoader.getCacheConnection(cacheId);

          CSWResultSetCache resultSetCache = CSWCacheLoader.getResultSetCache(cacheId);
          Element result = CSWProcessor.processCSWRequest((XMLElement)envelope, conn, adminConn, cache, resultSetCache, baseURI, pGetBaseURI, pPostBaseURI);
					return result;
				} catch (Exception ex) {
					ex.printStackTrace(System.err);
					throw new RemoteException(ex.getMessage(), ex);
				}
		} catch (RemoteException ex) {
			throw ex;
		} catch (Exception ex) {
			ex.printStackTrace(System.err);
			throw new RemoteException(ex.getMessage(), ex);
		}
	}

	/**
	 * Returns true only when the local name matches one of the seven request tags and the
	 * namespace matches the CSW URI. For example, GetRecords in another namespace is rejected.
	 */
	public boolean canHandle(Element envelope) {
		if (!(envelope.getLocalName().equals(CSWConstants.GETRECORDS_TAG)) &&
				!(envelope.getLocalName().equals(CSWConstants.GETRECORDBYID_TAG)) &&
				!(envelope.getLocalName().equals(CSWConstants.DESCRIBERECORD_TAG)) &&
				!(envelope.getLocalName().equals(CSWConstants.GETDOMAIN_TAG)) &&
				!(envelope.getLocalName().equals(CSWConstants.GETCAPABILITIES_TAG))&&
				!(envelope.getLocalName().equals(CSWConstants.TRANSACTION_TAG)) &&
				!(envelope.getLocalName().equals(CSWConstants.HARVEST_TAG)))
			return false;
		
		// Compares against a literal, not CSWConstants.CSW_URL, so reassigning that field does not
		// change which envelopes are accepted.
		if (!("http://www.opengis.net/cat/csw".equals(envelope.getNamespaceURI())))
			return false;
		return true;
	}

	public String getName() { return "CSW"; }

	public String getVersion() { return "2.0.0"; }

	public String getConnectionJndiName() { return "jdbc/CatalogProxyConnectionCoreDS"; }
}
