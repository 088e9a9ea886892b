/*
 * Stand-in for the database maker's opaque value class. The only opaque type the project reads is
 * the XML type, so this holds the XML text of the value.
 */
package oracle.sql;

public class OPAQUE extends Datum
{
  private final String value;

  /** Stand-in constructor: the value's XML text. */
  public OPAQUE(String value)
  {
    this.value = value;
  }

  public String stringValue()
  {
    return value;
  }
}
