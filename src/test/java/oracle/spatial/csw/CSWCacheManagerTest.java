package oracle.spatial.csw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;

import oracle.jdbc.driver.OracleDriver;
import oracle.spatial.ws.cache.CacheConstants;

import org.junit.Test;

public class CSWCacheManagerTest
{
  /** A reader waits while the metadata or a record type is written, and goes on once it is released. */
  @Test(timeout = 5000)
  public void readerWaitsForWriter() throws Exception
  {
    CSWCacheManager m = new CSWCacheManager();
    m.writerMDLock();
    Thread reader = new Thread(() -> { m.readerMDLock(); m.readerMDUnLock(); });
    reader.start();
    reader.join(300);
    assertTrue(reader.isAlive());
    m.writerMDUnLock();
    reader.join();
    // the last reader out released the write lock it took for the readers
    m.writerMDLock();
    m.writerMDUnLock();

    m.initDataLocks("t");
    m.writerDataLock("t");
    reader = new Thread(() -> { m.readerDataLock("t"); m.readerDataUnLock("t"); });
    reader.start();
    reader.join(300);
    assertTrue(reader.isAlive());
    m.writerDataUnLock("t");
    reader.join();
  }

  static Connection closedConnection() throws Exception
  {
    DriverManager.registerDriver(new OracleDriver());
    Connection con = DriverManager.getConnection("jdbc:oracle:thin:@localhost:1521:orcl", "scott", "tiger");
    con.close();
    return con;
  }

  /** A type load that fails on its first query leaves the metadata lock free. */
  @Test(timeout = 5000)
  public void failedTypeLoadReleasesTheLock() throws Exception
  {
    CSWCacheManager m = new CSWCacheManager();
    Connection closed = closedConnection();
    try
    {
      m.loadCSWTypeInfo(closed, true);
      fail();
    }
    catch (SQLException e)
    {
    }
    try
    {
      m.loadCSWTypeInfo(closed, "http://www.opengis.net/cat/csw", "Record", true);
      fail();
    }
    catch (SQLException e)
    {
    }
    m.writerMDLock();
    m.writerMDUnLock();
  }

  /** A dateTime column of a record type is classified as a timestamp. */
  @Test
  public void dateTimeColumnsAreClassified() throws Exception
  {
    DriverManager.registerDriver(new OracleDriver());
    Connection con = DriverManager.getConnection("jdbc:oracle:thin:@localhost:1521:orcl", "scott", "tiger");
    PreparedStatement ps = con.prepareStatement("update MDSYS.CSW_Record_Types$ set tsPaths = ? where typeName = ?");
    ps.setObject(1, new String[] {"null::Record|null::modified", "dateTime"});
    ps.setString(2, "Record");
    ps.executeUpdate();
    CSWCacheManager m = new CSWCacheManager();
    try
    {
      m.loadCSWTypeInfo(con, false);
    }
    finally
    {
      ps.setNull(1, Types.ARRAY);
      ps.executeUpdate();
    }
    String rt = "http://www.opengis.net/cat/csw::Record";
    assertEquals(CacheConstants.TIMESTAMP, m.getTSColType("Record/modified", null, rt, null, null, null, null));
    assertEquals(-1, m.getTSColType("Record/title", null, rt, null, null, null, null));
  }

  /** A first load that fails registers nothing, so the next load for the id fills the cache. */
  @Test
  public void failedLoadIsRetried() throws Exception
  {
    try
    {
      CSWCacheLoader.load("failedLoadIsRetried", closedConnection(), false);
      fail();
    }
    catch (SQLException e)
    {
    }
    CSWCacheLoader.load("failedLoadIsRetried",
      DriverManager.getConnection("jdbc:oracle:thin:@localhost:1521:orcl", "scott", "tiger"), false);
    assertTrue(CSWCacheLoader.getCache("failedLoadIsRetried").IsCacheLoaded());
  }
}
