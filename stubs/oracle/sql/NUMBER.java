/*
 * Stand-in for the database maker's number value class: a decimal number.
 */
package oracle.sql;

import java.math.BigDecimal;

public class NUMBER extends Datum
{
  private final BigDecimal value;

  public NUMBER(String value)
  {
    this.value = new BigDecimal(value.trim());
  }

  /** The number in plain notation without trailing zeros, e.g. "7" or "1.5". */
  public String stringValue()
  {
    return value.stripTrailingZeros().toPlainString();
  }
}
