/*
 * Stand-in for the database maker's character set class. Text is held as Java strings, so a
 * character set only names the one CHAR.DEFAULT_CHARSET stands for.
 */
package oracle.sql;

public class CharacterSet
{
  CharacterSet()
  {
  }
}
