package oracle.spatial.csw;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CSWCacheManagerTest
{
  /** A reader waits while the metadata is written and goes on once the writer releases it. */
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
    assertFalse(reader.isAlive());
    // the last reader out released the write lock it took for the readers
    m.writerMDLock();
    m.writerMDUnLock();
  }
}
