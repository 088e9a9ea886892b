package oracle.spatial.ws;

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
import oracle.spatial.wfs.WFSCacheSyncThread;
import oracle.spatial.ws.cache.CacheConstants;
import oracle.spatial.ws.cache.CacheManager;
import oracle.xml.parser.v2.XSLException;

/**
 * Keeps one cache per cache id, together with the connection it was loaded from and its refresher
 * thread; the three maps always share the same keys because load fills them together.
 */
public class CacheLoader
{
  /**
   * Hashtable is synchronized per call, but the check-then-create in load relies on the lock on
   * this map, not on that.
   */
  static Hashtable cacheIdToCacheMap = new Hashtable();

  static Hashtable cacheIdToDBConnectionMap = new Hashtable();

  static Hashtable cacheIdToCacheRefreshThreadMap = new Hashtable();

  static Logger logger = Logger.getLogger("oracle.spatial.ws.CacheLoader");

  /**
   * Loads the cache with the given id and starts its refresher thread.
   */
  public static void load(String sCacheId, Connection conn) throws SQLException,
      XSLException, IOException
  {
    CacheLoader.load(sCacheId, conn, true);
  }

  /**
   * Loads the cache with the given id; the refresher thread
   * (WFSCacheSyncThread) is started only if bStartThread is true.
   */
  public static void load(String sCacheId, Connection conn, boolean bStartThread)
      throws SQLException, XSLException, IOException
  {
    // If we could not get a cache with this id - create one.
    synchronized (cacheIdToCacheMap)
    {
      // The whole check-and-create runs under the lock on cacheIdToCacheMap, so two callers with
      // the same id cannot both build a cache; the second finds the entry and does nothing.
      if (cacheIdToCacheMap.get(sCacheId) == null)
      {
        // get a new cache object
        CacheManager cache = new CacheManager();
        // The thread is created here but started only after loading, so it never touches a
        // half-filled cache.
        WFSCacheSyncThread cThread = new WFSCacheSyncThread(cache, conn);

        // add this into our map of CacheIDs to cache objects
        cacheIdToCacheMap.put(sCacheId, cache);
        // The entries are published before loading finishes, so getCache can return this cache
        // while it is still being filled; readers must go through its locks.
        cacheIdToDBConnectionMap.put(sCacheId, conn);
        cacheIdToCacheRefreshThreadMap.put(sCacheId, cThread);

        // Get INTERIM md-lock(Exclusive) to write to the in-memory cache
        // manager.
        cache.writerMDLock();

        // The finally releases the metadata lock even when a table load throws; in that case the
        // cache is not marked loaded and its entries are removed again, so a later load call
        // retries it.
        try
        {
          // Guards against loading twice if the same CacheManager was already filled.
          if (!cache.IsCacheLoaded())
          {
            cache.loadWFSMetaData(conn, false);

            // Each entry is a String array whose element 0 is joined with NS_SEP to element 1 to
            // form the lock key; element 0 and element 1 are also passed to loadTable. A null list
            // loads metadata only.
            ArrayList tablesToCache = WSProperties.getCachedFeatureTypes();
            // now, read all the data
            if (tablesToCache != null)
            {
              int tablesToCacheSize = tablesToCache.size();
              for (int iCount = 0; iCount < tablesToCacheSize; iCount++)
              {
                // we lock the table so that there is no further modification.

                // create the data-lock for the table.
                cache
                    .initDataLocks(((String[]) tablesToCache.get(iCount))[0] +
                        CacheConstants.NS_SEP +
                        ((String[]) tablesToCache.get(iCount))[1]);

                // Get EXCLUSIVE data-lock for the corresponding table.
                cache.writerDataLock(((String[]) tablesToCache.get(iCount))[0] +
                    CacheConstants.NS_SEP +
                    ((String[]) tablesToCache.get(iCount))[1]);

                // The per-table data lock is released in finally so a failing table does not leave
                // it held; the exception still ends the loop.
                try
                {
                  cache.loadTable(((String[]) tablesToCache.get(iCount))[0],
                      ((String[]) tablesToCache.get(iCount))[1], conn);
                } finally
                {
                  // done with this table. Release the exclusive data-lock.
                  cache.writerDataUnLock(((String[]) tablesToCache
                      .get(iCount))[0] +
                      CacheConstants.NS_SEP +
                      ((String[]) tablesToCache.get(iCount))[1]);
                }
              }
            }

            // Set only when every table loaded, which is what allows the thread to start below.
            cache.setCacheLoaded(true);
          }
        } finally
        {
          // Release the INTERIM md-lock
          cache.writerMDUnLock();
          if (!cache.IsCacheLoaded())
          {
            cacheIdToCacheMap.remove(sCacheId);
            cacheIdToDBConnectionMap.remove(sCacheId);
            cacheIdToCacheRefreshThreadMap.remove(sCacheId);
          }
        }

        // The refresher thread is started only if requested.
        if (cache.IsCacheLoaded() && bStartThread)
        {
          // Started at most once per id, since this branch runs only when the id was absent.
          cThread.start();
        }
      }
    }
  }

  /**
   * Returns a cache based on its ID
   */
  public static CacheManager getCache(String sCacheId)
  {
    return (CacheManager) cacheIdToCacheMap.get(sCacheId);
  }

  /**
   * Returns the database connection of a cache based on its ID
   */
  public static Connection getCacheConnection(String sCacheId)
  {
    return (Connection) cacheIdToDBConnectionMap.get(sCacheId);
  }

  /**
   * Returns the refresher thread of a cache based on its ID
   */
  public static WFSCacheSyncThread getCacheRefreshThread(String sCacheId)
  {
    return (WFSCacheSyncThread) cacheIdToCacheRefreshThreadMap.get(sCacheId);
  }

  /**
   * Loads the cache for web applications, using the administration connection
   * configured in the WS properties, and starts its refresher thread.
   */
  public static void loadCache()
  {
    // A missing data source or failed connection leaves no cache; later calls will try again
    // because nothing was registered.
    try
    {
      // we load the cache (if not already loaded) only if there is an
      // administration connection (where the tables and meta-data for the
      // cache are assumed to be available).
      String WFS_CACHE_ID = WSProperties.getProperty("WFS_CACHE_ID");

      // the cache is not loaded yet, get an administration connection and
      // create/load the cache using the cache-id.
      if (CacheLoader.getCache(WFS_CACHE_ID) == null)
      {
        // This is a JNDI name looked up through InitialContext, not a JDBC URL.
        String WFS_ADMIN_CONN_NAME = WSProperties
            .getProperty("WFS_ADMIN_CONN_NAME");
        DriverManager.registerDriver(new OracleDriver());

        DataSource ds = (DataSource) (new InitialContext())
            .lookup(WFS_ADMIN_CONN_NAME);
        Connection con = null;
        con = ds.getConnection();
        // The cast assumes the data source hands out OracleConnection instances; any other type
        // throws ClassCastException, which is not caught here.
        CacheLoader.load(WFS_CACHE_ID, (OracleConnection) con);
      }
    } catch (SQLException slex)
    {
      // There is no admin connection/id set. We will not load/cache.
      logger.warn("Connection not initialized for WFS Cache");
    } catch (XSLException e)
    {
      // XSL and IO failures come from the load itself, so they are logged as fatal rather than as
      // a missing connection.
      logger.fatal(e);
    } catch (IOException e)
    {
      logger.fatal(e);
    } catch (NamingException e)
    {
      logger.warn("Connection not initialized for WFS Cache");
    }
  }
}
