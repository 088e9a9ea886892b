/*
 * Stand-in for the database maker's character value class: a string.
 */
package oracle.sql;

public class CHAR extends Datum
{
  public static final CharacterSet DEFAULT_CHARSET = new CharacterSet();

  private final String value;

  /**
   * The character set is ignored here; the library's CHAR keeps the text encoded in it.
   */
  public CHAR(String value, CharacterSet charSet)
  {
    this.value = value;
  }

  public String getString()
  {
    return value;
  }

  public String stringValue()
  {
    return value;
  }
}
