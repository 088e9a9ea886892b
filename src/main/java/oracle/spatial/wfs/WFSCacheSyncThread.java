/*
 * Keeps an in-memory WFS cache in step with database change tables by polling them on one
 * connection in an endless loop. Each pass reads the pending rows of the metadata change table and
 * reloads that metadata into the cache manager. It then reads the feature table change table and
 * reloads the named rows, or whole tables, under a write lock for each feature type. After each of
 * these two steps it deletes exactly the change rows it read and commits. Last, it replaces the
 * cached capabilities document when the database timestamp is newer than the cached one.
 */
package oracle.spatial.wfs;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;

import oracle.jdbc.OraclePreparedStatement;
import oracle.jdbc.OracleResultSet;
import oracle.jdbc.OracleTypes;
import oracle.spatial.ws.Logger;
import oracle.spatial.ws.WSProperties;
import oracle.spatial.ws.cache.CacheConstants;
import oracle.spatial.ws.cache.CacheItem;
import oracle.spatial.ws.cache.CacheManager;
import oracle.sql.ARRAY;
import oracle.sql.ArrayDescriptor;
import oracle.sql.CHAR;
import oracle.sql.Datum;
import oracle.xdb.XMLType;
import oracle.xml.parser.v2.XMLDocument;

// Thread for updating Cache
public class WFSCacheSyncThread extends Thread
{
  static Logger logger = Logger.getLogger("oracle.spatial.wfs.WFSCacheSyncThread");

  /**
   * Target of every load, lock and timestamp call in run(); set once by the constructor.
   */
  CacheManager cacheManager = null;

  /**
   * Every select, delete and commit in run() goes through this one connection, so each commit also
   * commits any other work still pending on it.
   */
  public Connection connection = null;

  /**
   * Parsed when the object is built; getProperty gives "10000" when the settings leave
   * WFS_CACHE_SYNC_INTERVAL out, so the null fallback in run() is not reached, and a non-numeric
   * value throws from the constructor.
   */
  int DEFAULT_CACHE_SYNC_INTERVAL = new Integer(WSProperties.getProperty("WFS_CACHE_SYNC_INTERVAL")).intValue(); 
  public WFSCacheSyncThread(CacheManager cacheManager,Connection connection)
  {
    this.cacheManager = cacheManager;
    this.connection = connection;
  }

  /**
   * Loops forever: each pass applies metadata updates, then feature table updates, then
   * capabilities, and sleeps. Any exception closes open handles, prints the trace and sleeps
   * before the next pass.
   */
  public void run()
  {

    OracleResultSet   ors = null;
    ResultSet   rs = null;
    OraclePreparedStatement ps = null;
    PreparedStatement pps = null;
    // Read again here instead of reusing the field; sleep takes the value as milliseconds, so
    // 10000 pauses ten seconds.
    String cacheSyncIntervalStr = WSProperties.getProperty("WFS_CACHE_SYNC_INTERVAL");
    int cacheSyncInterval = -1;
    if(cacheSyncIntervalStr == null)
    {
      cacheSyncInterval = DEFAULT_CACHE_SYNC_INTERVAL;
    }
    else
    {
      cacheSyncInterval = new Integer(cacheSyncIntervalStr).intValue();
    }
    do
    {
        logger.finest("Running Thread");

        // Reset on every pass: 1 means the metadata write lock has not been taken yet, 0 means it
        // has and the finally below must release it.
        int 		isMetaDataLockRequired = 1;

        try
        {
          String 		dataMDKey = null;
          String featureTypeNSUrl = null;
          String featureTypeName = null;
          ArrayList metaDataUpdatedRowIds;

          try
          {

            //Step 1: Load metadata updates into cache
            ps = (OraclePreparedStatement)connection.prepareStatement("select featureTypeNSUrl, featureTypeName, updateTS, rowId from mdsys.WFS_featureTableMDUpdated$ ");
            logger.finest("DB Command : select featureTypeNSUrl, featureTypeName, updateTS, rowId from mdsys.WFS_featureTableMDUpdated$ ");
            ors = (OracleResultSet)ps.executeQuery();
            metaDataUpdatedRowIds = new ArrayList();
            // The write lock is taken only when a first change row exists, so a pass with no
            // metadata changes never takes it.
            while (ors.next())
            {
              if (isMetaDataLockRequired == 1)
              {
                cacheManager.writerMDLock();
                isMetaDataLockRequired = 0;
              }
              featureTypeNSUrl = ors.getString(1);
              featureTypeName = ors.getString(2);
              // Only rows returned by this select are deleted later, by these row ids; any other
              // change rows remain for a later pass.
              metaDataUpdatedRowIds.add(ors.getROWID(4).stringValue());
              cacheManager.loadWFSMetaData(connection, featureTypeNSUrl, featureTypeName, false);
            }
          }
          finally
          {
            // Runs before the deletes and releases the lock only if the loop took it, so a failure
            // inside loadWFSMetaData still frees it.
            if (isMetaDataLockRequired==0)
            {
              cacheManager.writerMDUnLock();
            }
            if(ors != null) ors.close();
            if(ps != null) ps.close();
          }
          //Delete the processed entries
          
          Datum[] metaDataUpdatedDatumRowIds = new Datum[metaDataUpdatedRowIds.size()];
          // Both delete forms are built together: a collection of ids for the large case and an OR
          // clause with one VARCHAR bind per id for the small case. For three ids the clause is "
          // t.rowId = ?  OR  t.rowId = ?  OR  t.rowId = ? " with three bind items in the same
          // order.
          StringBuffer metaDataClauseBuf = new StringBuffer();
          ArrayList arrayListMeta = new ArrayList();
          for(int i=0;i < metaDataUpdatedRowIds.size() ; i++)
          {
            // Each id string becomes a CHAR datum for the collection and is also kept, as the same
            // text, in a VARCHAR bind item.
            metaDataUpdatedDatumRowIds[i] = new CHAR((String)metaDataUpdatedRowIds.get(i), CHAR.DEFAULT_CHARSET);
            if(i!=0)
            {
              metaDataClauseBuf.append(" OR ");
            }
            metaDataClauseBuf.append(" t.rowId = ? ");
            // Step 1.1 : Save the deleted metadata rows in an ArrayList
            CacheItem element = new CacheItem();
            element.setType(OracleTypes.VARCHAR);
            element.setContent(((CHAR)metaDataUpdatedDatumRowIds[i]).getString());
            arrayListMeta.add(element);
          }
          // Wraps the ids in the database type MDSYS.ROWPOINTERLIST so they travel as a single
          // bind value.
          ARRAY jdbcMetaARR = new ARRAY(ArrayDescriptor.createDescriptor("MDSYS.ROWPOINTERLIST", connection), connection, metaDataUpdatedDatumRowIds);

          // Above MAX_ROWS the ids go as that one collection tested by sdo_wfs_process.isRowIdIn,
          // so the statement text stays fixed. At or below MAX_ROWS the OR clause is used. With
          // zero ids neither branch runs, so nothing is deleted or committed.
          if(metaDataUpdatedRowIds.size() > CacheConstants.MAX_ROWS)
          {
            try
            {
              pps = connection.prepareStatement(" delete from mdsys.WFS_featureTableMDUpdated$ t where sdo_wfs_process.isRowIdIn(t.rowId,?) = 1");
              pps.setObject(1, jdbcMetaARR);

              logger.finest("DB Command :  delete from mdsys.WFS_featureTableMDUpdated$ t where sdo_wfs_process.isRowIdIn(t.rowId,?) = 1");
              if (jdbcMetaARR == null)
              {
                logger.finest("Parameter 1 : null");
              }
              else
              {
                logger.finest("Parameter 1(length):  "  + jdbcMetaARR.length());
                logger.finest("Parameter 1 Content (BEGIN)");
                Datum[] result = jdbcMetaARR.getOracleArray();
                for (int j=0;j< jdbcMetaARR.length();j++)
                {
                  logger.finest(result[j].stringValue());
                }
                logger.finest("Parameter 1 Content (END)");
              }
              pps.executeUpdate();
            }
            finally
            {
              if(pps != null) pps.close();
            }
            // Commits the delete before the table step starts, so a later failure in this pass
            // does not bring these change rows back.
            connection.commit();
          }
          else if(metaDataUpdatedRowIds.size() > 0)
          {
            try
            {
              // Only placeholders are concatenated into the statement; bindInputParams binds the
              // ids from arrayListMeta in the same order as the placeholders.
              ps = (OraclePreparedStatement) connection.prepareStatement(" delete from mdsys.WFS_featureTableMDUpdated$ t where " + metaDataClauseBuf.toString());

              cacheManager.bindInputParams(connection,ps,arrayListMeta);

              logger.finest("DB Command :  delete from mdsys.WFS_featureTableMDUpdated$ t where " + metaDataClauseBuf.toString());
              WSProperties.logBindParams(logger,arrayListMeta);

              ps.executeUpdate();
            }
            finally
            {
              if(ps != null) ps.close();
            }
            connection.commit();
          }

          //Step 2: Load table updates into cache
          ArrayList uncommitedRowIds;
          try
          {
            // rowList, column 4, holds the changed row ids of one feature table as a collection of
            // CHAR values.
            ps = (OraclePreparedStatement)connection.prepareStatement(" select featureTypeNsUrl, featureTypeName, updateTS, rowList, rowId  from mdsys.WFS_featureTableUpdated$ ");
            logger.finest("DB Command  :  select featureTypeNsUrl, featureTypeName, updateTS, rowList, rowId  from mdsys.WFS_featureTableUpdated$ ");
            ors = (OracleResultSet)ps.executeQuery();

            uncommitedRowIds = new ArrayList();

            while (ors.next())
            {
              // row ids, clause and bind params are built per feature type
              ArrayList uncommitedRowIdStrList = new ArrayList();
              StringBuffer clauseBuf = new StringBuffer();
              ArrayList arrayList = new ArrayList();

              featureTypeNSUrl = ors.getString(1);
              featureTypeName = ors.getString(2);
              ARRAY rowList = null;
              // A null rowList leaves the id list empty, and the three-argument loadTable below
              // reloads the whole table for this type.
              if(ors.getObject(4) != null)
              {
                rowList = (ARRAY)ors.getObject(4);
                java.lang.Object jdbcRow = rowList.getOracleArray();

                oracle.sql.Datum[]  jdbcRowArray = (oracle.sql.Datum[])jdbcRow;
                for (int j=0; j< jdbcRowArray.length; j++)
                {
                  uncommitedRowIdStrList.add(((CHAR)jdbcRowArray[j]).getString());

                  if(j!=0)
                  {
                    clauseBuf.append(" OR ");
                  }
                  clauseBuf.append(" t.rowId = ? ");
                  CacheItem element = new CacheItem();
                  element.setType(OracleTypes.VARCHAR);
                  element.setContent(((CHAR)jdbcRowArray[j]).getString());
                  arrayList.add(element);
                }
              }
              // Lock key made of namespace URL, NS_SEP and type name; the lock covers only this
              // one type's load and is released in the finally even if loading throws.
              dataMDKey = featureTypeNSUrl + CacheConstants.NS_SEP + featureTypeName;
              cacheManager.writerDataLock(dataMDKey) ;
              try
              {
                // Same size rule as the deletes: over MAX_ROWS the fetched rowList collection is
                // bound as one ARRAY parameter; otherwise the OR clause with one bind per row id
                // is passed.
                if(uncommitedRowIdStrList.size() > CacheConstants.MAX_ROWS )
                {
                  if(ors.getObject(4) != null)
                  {
                    ArrayList aL = new ArrayList();
                    CacheItem element = new CacheItem();
                    element.setType(OracleTypes.ARRAY);
                    element.setContent(rowList);
                    aL.add(element);
                    cacheManager.loadTable(featureTypeNSUrl, featureTypeName, connection, " sdo_wfs_process.isRowIdIn(t.rowId, ?) = 1 ", aL);
                  }
                  else
                  {
                    cacheManager.loadTable(featureTypeNSUrl, featureTypeName, connection);
                  }
                }
                else if(ors.getObject(4) != null)
                {
                  cacheManager.loadTable(featureTypeNSUrl, featureTypeName, connection, clauseBuf.toString(), arrayList);
                }
                else
                {
                  cacheManager.loadTable(featureTypeNSUrl, featureTypeName, connection);
                }
              }
              finally
              {
                cacheManager.writerDataUnLock(dataMDKey) ;
              }
              // Recorded only after its load returns. If any load throws, the pass jumps to the
              // catch before any table delete, so every table change row of this pass is read
              // again on the next pass.
              uncommitedRowIds.add(ors.getROWID(5).stringValue());
            }
          }
          finally
          {
            if(ors != null) ors.close();
            if(ps != null) ps.close();
          }
          //Delete the processed entries

          Datum[] uncommitDatumRowIds = new Datum[uncommitedRowIds.size()];
          // Same two delete forms as for the metadata rows, here over every table change row read
          // above.
          StringBuffer clauseBuf = new StringBuffer();
          ArrayList arrayList = new ArrayList();
          for(int i=0;i < uncommitedRowIds.size() ; i++)
          {
            uncommitDatumRowIds[i] = new CHAR((String)uncommitedRowIds.get(i), CHAR.DEFAULT_CHARSET);
            if(i!=0)
            {
              clauseBuf.append(" OR ");
            }
            clauseBuf.append(" t.rowId = ? ");
            // Step 2.1 : Save the deleted table rows in an ArrayList
            CacheItem element = new CacheItem();
            element.setType(OracleTypes.VARCHAR);
            element.setContent(((CHAR)uncommitDatumRowIds[i]).getString());
            arrayList.add(element);
          }
          ARRAY jdbcARR = new ARRAY(ArrayDescriptor.createDescriptor("MDSYS.ROWPOINTERLIST", connection), connection, uncommitDatumRowIds);

          if(uncommitedRowIds.size() > CacheConstants.MAX_ROWS)
          {
            try
            {
              pps = connection.prepareStatement(" delete from mdsys.WFS_featureTableUpdated$ t where sdo_wfs_process.isRowIdIn(t.rowId,?) = 1");
              pps.setObject(1, jdbcARR);

              logger.finest("DB Command :  delete from mdsys.WFS_featureTableUpdated$ t where sdo_wfs_process.isRowIdIn(t.rowId,?) = 1");
              if (jdbcARR == null)
              {
                logger.finest("Parameter 1 : null");
              }
              else
              {
                logger.finest("Parameter 1(length):  "  + jdbcARR.length());
                logger.finest("Parameter 1 Content (BEGIN)");
                Datum[] result = jdbcARR.getOracleArray();
                for (int k=0;k< jdbcARR.length();k++)
                {
                  logger.finest(result[k].stringValue());
                }
                logger.finest("Parameter 1 Content (END)");
              }
              pps.executeUpdate();

            }
            finally
            {
              if(pps != null) pps.close();
            }
            connection.commit();
          }
          else if(uncommitedRowIds.size() > 0)
          {
            try
            {
              ps = (OraclePreparedStatement) connection.prepareStatement(" delete from mdsys.WFS_featureTableUpdated$ t where " + clauseBuf.toString());

              cacheManager.bindInputParams(connection,ps,arrayList);

              logger.finest("DB Command :  delete from mdsys.WFS_featureTableUpdated$ t where " + clauseBuf.toString());
              WSProperties.logBindParams(logger,arrayList);
              ps.executeUpdate();
            }
            finally
            {
              if(ps != null) ps.close();
            }
            connection.commit();
          }

          //Step 3: Load Capabilities Info from $-table
          try
          {
            ps = (OraclePreparedStatement)connection.prepareStatement("select lastCapabilityInfoUpdTS, CAPABILITIESINFOTMPL from MDSYS.WFS_CapabilitiesInfo$");
            logger.finest("DB Command : select lastCapabilityInfoUpdTS, CAPABILITIESINFOTMPL from MDSYS.WFS_CapabilitiesInfo$");
            ors = (OracleResultSet)ps.executeQuery();
            Timestamp timeStamp1 = null;
            Timestamp timeStamp2 = null;
            // Only the first row of the capabilities table is read.
            if (ors.next())
            {
              timeStamp1 = ors.getTimestamp(1);
              timeStamp2 = cacheManager.getCapabilitiesUpdateTS();
              // Refreshes only when the stored timestamp is set and either nothing is cached yet
              // or it is strictly later than the cached one; equal timestamps cause no reload.
              if(timeStamp1 != null && (timeStamp2 == null || timeStamp1.after(timeStamp2)))
              {
                // The timestamp is stored before the document is read, so if the template column
                // is null or parsing throws, this timestamp still counts as handled on later
                // passes.
                cacheManager.setCapabilitiesUpdateTS(timeStamp1);
                XMLDocument xmlDoc = null;
                if(ors.getOPAQUE(2) != null)
                {
                  // The opaque column is read as XMLType, and its DOM document is cast to the
                  // parser's XMLDocument before it goes into the cache.
                  xmlDoc = (XMLDocument)XMLType.createXML(ors.getOPAQUE(2)).getDocument();
                  cacheManager.setCapabilitiesInfo(xmlDoc);
                }
              }
            }
          }
          finally
          {
            if(ors != null) ors.close();
            if(ps != null) ps.close();
          }
					logger.finest("Before Sleep");
          // Reached only on a clean pass; an error pass sleeps in the catch block instead.
          sleep(cacheSyncInterval);
					logger.finest("After Sleep");
        }
        catch (Exception e)
        {
       		// Closes the handles a failed step may have left open; an error while closing is
       		// printed and does not stop the loop.
       		try
       		{
            if (rs != null)  rs.close();
            if (pps != null)  pps.close();
            if (ors != null)  ors.close();
            if (ps != null)  ps.close();
         	}
         	catch (Exception e2)
         	{
           	e2.printStackTrace (System.err);
          }
          e.printStackTrace (System.err);
          // An error pass still waits the full interval. An interrupt during either sleep is
          // caught and printed, and the loop goes on, so interrupting the thread does not end it.
          try
          {
            sleep(cacheSyncInterval);
          }
          catch (InterruptedException ie)
          {
            ie.printStackTrace (System.err);
          }
        }
    }while(true==true);
  }
}
