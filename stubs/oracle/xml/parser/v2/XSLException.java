/*
 * Stand-in for the XPath/XSL error of the database maker's XML parser library: thrown by
 * XMLElement.selectNodes for an expression that cannot be evaluated.
 */
package oracle.xml.parser.v2;

public class XSLException extends Exception
{
  public XSLException(String message)
  {
    super(message);
  }
}
