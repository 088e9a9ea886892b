package oracle.spatial.ws.cache;

/**
 * Raised by DateUtil for a value that is no XML Schema date, time or dateTime.
 */
public class DateException extends Exception
{
  /**
   * DateUtil passes the untrimmed input as the message, or "null date" for a null value.
   */
  public DateException(String message)
  {
    super(message);
  }
}
