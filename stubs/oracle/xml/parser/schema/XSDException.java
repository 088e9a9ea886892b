/*
 * Stand-in for the schema error of the database maker's XML schema library: a schema that cannot
 * be read or compiled.
 */
package oracle.xml.parser.schema;

public class XSDException extends Exception
{
  public XSDException(String message, Throwable cause)
  {
    super(message, cause);
  }
}
