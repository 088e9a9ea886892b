/*
 * Stand-in for the database maker's XML type value class: the text of an XML document. The
 * stand-in database keeps XMLTYPE columns as that text (domain XMLTYPE, a CLOB).
 */
package oracle.xdb;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.sql.Connection;
import java.sql.SQLException;

import oracle.sql.OPAQUE;

import oracle.xml.parser.v2.DOMParser;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

public class XMLType extends OPAQUE
{
  public XMLType(Connection conn, String xml) throws SQLException
  {
    // The connection is ignored here; the library's XMLType makes the value through it.
    super(xml);
  }

  /** The document read from the stream (in the encoding it declares). */
  public static XMLType createXML(Connection conn, InputStream in) throws SQLException
  {
    DOMParser parser = new DOMParser();
    try
    {
      parser.parse(in);
      StringWriter text = new StringWriter();
      parser.getDocument().print(new PrintWriter(text));
      return new XMLType(conn, text.toString());
    }
    catch (SAXException | IOException e)
    {
      throw new SQLException("Invalid XML document: " + e.getMessage(), e);
    }
  }

  /** The XML value read from the database as an OPAQUE; null for null. */
  public static XMLType createXML(OPAQUE value) throws SQLException
  {
    return value == null ? null : new XMLType(null, value.stringValue());
  }

  /** A new document parsed from the value's text. */
  public Document getDocument() throws SQLException
  {
    DOMParser parser = new DOMParser();
    try
    {
      parser.parse(new StringReader(stringValue()));
    }
    catch (SAXException | IOException e)
    {
      throw new SQLException("Invalid XML document: " + e.getMessage(), e);
    }
    return parser.getDocument();
  }

  public String getStringVal() throws SQLException
  {
    return stringValue();
  }
}
