/*
 * Stand-in for the parse error of the database maker's XML parser library: a document that is
 * not well-formed (or not valid, when validating), with its location.
 */
package oracle.xml.parser.v2;

import org.xml.sax.SAXParseException;

public class XMLParseException extends SAXParseException
{
  public XMLParseException(SAXParseException e)
  {
    super(e.getMessage(), e.getPublicId(), e.getSystemId(), e.getLineNumber(),
      e.getColumnNumber(), e);
  }
}
