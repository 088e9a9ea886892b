/*
 * Keeps one catalog cache per cache id in three static tables: the cache manager, the database
 * connection it was loaded from, and a sync thread built on that connection and manager. load
 * fills the three tables, loads metadata and each configured record type's table, and starts the
 * sync thread on success. loadCache reads the id and data source name from the service settings,
 * gets a connection through a JNDI lookup, and calls load only when no cache is yet registered for
 * that id. The get methods read the tables without locking them.
 */
package oracle.spatial.csw;

import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

import oracle.jdbc.OracleConnection;
import oracle.jdbc.driver.OracleDriver;
import oracle.spatial.ws.Logger;
import oracle.spatial.ws.WSProperties;
import oracle.spatial.ws.cache.CacheConstants;
import oracle.xml.parser.v2.XSLException;

public class CSWCacheLoader {
    
    // Maps a cacheId to a CSWCacheManager
    static Hashtable cacheIdToCacheMap = new Hashtable();
    
    // Maps a cacheId to a DB connection for cache management
    static Hashtable cacheIdToDBConnectionMap = new Hashtable();
    
    // Maps a cacheId to a CacheRefreshThread
    static Hashtable cacheIdToCacheRefreshThreadMap = new Hashtable();
    
    static Logger logger = Logger.getLogger("oracle.spatial.csw.CSWCacheLoader");

    /**
     * Passes sync as true, so the sync thread starts once the load succeeds.
     */
    public static void load(String cacheId, Connection con) throws SQLException, XSLException, IOException {
    	load (cacheId, con, true);
     }
    
    /**
     * Only the first successful call for a cacheId does any work; later calls with the same id
     * return at once and ignore the connection passed in. Holding the map lock for the whole load
     * blocks other loads and lookups by other ids until it finishes.
     */
    public static void load (String cacheId, Connection con, boolean sync) throws SQLException, XSLException, IOException {
        
        synchronized (cacheIdToCacheMap) { 
            CSWCacheManager cacheMgr = (CSWCacheManager)
                cacheIdToCacheMap.get(cacheId);
            
            if (cacheMgr == null) {
                cacheMgr = new CSWCacheManager();
                CSWResultSetCache cswResultSetCache = new CSWResultSetCache();
                cacheMgr.setResultSetCache(cswResultSetCache);              
                // Built but not started here; it shares this manager and connection with the
                // tables below.
                CSWCacheSyncThread cdRefreshThread = new CSWCacheSyncThread(cacheMgr, con);
                
                // Registered before the load runs; a load that throws removes the entries again so
                // a later call retries it.
                cacheIdToCacheMap.put(cacheId, cacheMgr);
                cacheIdToDBConnectionMap.put(cacheId, con);
                cacheIdToCacheRefreshThreadMap.put(cacheId, cdRefreshThread);
                
			    // The metadata writer lock stays held across every step, including the table
			    // loads, so each per-type data lock is taken inside it.
			    cacheMgr.writerMDLock();
			    try {        

			        if (!cacheMgr.IsCacheLoaded()) {
			        	cacheMgr.loadCSWTypeInfo(con, false);
			        	cacheMgr.loadCSWCapabilitiesInfo(con);
			        	cacheMgr.loadCSWDomainInfo(con);                    
			        	cacheMgr.loadCSWRecordMapInfo(con);
			        	// Each entry is a String array with the namespace URL at index 0 and the
			        	// type name at index 1; the lock key joins them with NS_SEP, e.g.
			        	// {"urlA","Record"} gives "urlA" + NS_SEP + "Record".
			        	ArrayList cachedRecordTypes = WSProperties.getCachedRecordTypes();
			        	
			        	if (cachedRecordTypes != null) {
			        		int len = cachedRecordTypes.size();
			        		for (int i = 0; i < len; i++) {
	                        // Creates the per-type lock before writerDataLock uses the same key.
	                        cacheMgr.initDataLocks(((String [])cachedRecordTypes.get(i))[0] +
	                                CacheConstants.NS_SEP + ((String [])cachedRecordTypes.get(i))[1]);
                    cacheMgr.writerDataLock(((String [])cachedRecordTypes.get(i))[0] +
                        CacheConstants.NS_SEP + ((String [])cachedRecordTypes.get(i))[1]);
	                        try {
	                            cacheMgr.loadTable(((String [])cachedRecordTypes.get(i))[0],
	                                ((String [])cachedRecordTypes.get(i))[1], con);
                        } finally {
                        	// In a finally block so a failing loadTable still releases the type's
                        	// lock before the exception reaches the outer finally.
                        	cacheMgr.writerDataUnLock(((String [])cachedRecordTypes.get(i))[0] +
                                CacheConstants.NS_SEP + ((String [])cachedRecordTypes.get(i))[1]);
                        }
			        		}
			        	}
			        	
			        	// Reached only when every load step returned normally; the outer finally
			        	// reads this flag to decide whether to drop the registration.
			        	cacheMgr.setCacheLoaded(true);
			        }
			    } finally {
                	cacheMgr.writerMDUnLock();
                	if (!cacheMgr.IsCacheLoaded()) {
                		cacheIdToCacheMap.remove(cacheId);
                		cacheIdToDBConnectionMap.remove(cacheId);
                		cacheIdToCacheRefreshThreadMap.remove(cacheId);
                	}
        		}
            
            	// With sync false the thread stays registered but unstarted; a caller can still
            	// reach it through getCacheRefreshThread.
            	if (cacheMgr.IsCacheLoaded() && sync) 
                	cdRefreshThread.start();
            }
        }
    }
    
    public static CSWCacheManager getCache(String cacheId) {
        return (CSWCacheManager) cacheIdToCacheMap.get(cacheId);
    }
    
    public static CSWResultSetCache getResultSetCache(String cacheId) {
        CSWCacheManager cacheMgr = (CSWCacheManager)
        cacheIdToCacheMap.get(cacheId);
        // Throws NullPointerException when nothing is registered for the id.
        return cacheMgr.getCSWResultSetCache();
    }
    
    public static Connection getCacheConnection(String cacheId) {
        return (Connection) cacheIdToDBConnectionMap.get(cacheId);
    }
    
    public static CSWCacheSyncThread getCacheRefreshThread(String cacheId) {
        return (CSWCacheSyncThread)
        cacheIdToCacheRefreshThreadMap.get(cacheId);
    }
    
    public static void loadCache() {
        try {
            String cacheId = WSProperties.getProperty("CSW_CACHE_ID");
            String connName = WSProperties.getProperty("CSW_ADMIN_CONN_NAME");
            // Registers a new driver instance on every call.
            DriverManager.registerDriver(new OracleDriver());
            OracleConnection con = null;
            
	        // load repeats this check under the map lock, so if two callers pass it together, only
	        // the first to get the lock loads.
	        if (getCache(cacheId) == null) {
	            InitialContext oInitialContext = new InitialContext();
	            DataSource oDataSource = (DataSource) oInitialContext.lookup(connName);
	            con = (OracleConnection) oDataSource.getConnection();
	            load(cacheId, con);
	        } 
        } catch (SQLException e) {
        	// A connection or lookup failure, or an SQL failure during load, only logs a warning;
        	// the finally in load has already dropped any partial registration.
        	logger.warn("Connection not initialized for CSW Cache");
        } catch (NamingException e) {
        	logger.warn("Connection not initialized for CSW Cache");
        } catch (XSLException e) {
            // XSL and I/O failures are logged as fatal, but the method still returns normally.
            logger.fatal(e);
        } catch (IOException e) {
        	logger.fatal(e);
        }
    }       
}
