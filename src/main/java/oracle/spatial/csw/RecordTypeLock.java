package oracle.spatial.csw;

/**
 * A lock on the cached metadata or data of record types. It is not owned by a thread: the reader
 * locks of CSWCacheManager take it in one thread and may release it in another (the first reader
 * locks the write lock, the last reader releases it).
 */
public class RecordTypeLock
{
  private boolean locked = false;

  public RecordTypeLock()
  {
  }

  /**
   * Waits until the lock is free, then takes it.
   */
  public synchronized void lock()
  {
    boolean interrupted = false;
    // Loop rather than if, because a woken thread must recheck: another thread may have taken the
    // lock first.
    while (locked)
    {
      try
      {
        wait();
      }
      catch (InterruptedException e)
      {
        // An interrupt does not end the wait, so lock() always returns holding the lock, with the
        // interrupt flag restored.
        interrupted = true;
      }
    }
    locked = true;
    if (interrupted)
      Thread.currentThread().interrupt();
  }

  /**
   * Frees the lock, whichever thread took it, and wakes one waiting thread.
   */
  public synchronized void releaseLock()
  {
    locked = false;
    notify();
  }
}
