package oracle.spatial.csw;

import static org.junit.Assert.assertTrue;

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
}
