package oracle.spatial.ws.cache;

/**
 * Raised when the metadata cache cannot answer for a feature type, for example a type it does not
 * hold.
 */
public class CacheException extends Exception
{
  /**
   * The message names the unknown type or the rejected part of the filter.
   */
  public CacheException(String message)
  {
    super(message);
  }
}
