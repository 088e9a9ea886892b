/*
 * Stand-in for the database maker's row address class. The stand-in database keeps each row's
 * address as text in its invisible ROWID column; this holds that text.
 */
package oracle.sql;

public class ROWID extends Datum
{
  private final String value;

  /** Stand-in constructor, used by the stand-in driver. */
  public ROWID(String value)
  {
    this.value = value;
  }

  public String stringValue()
  {
    return value;
  }
}
