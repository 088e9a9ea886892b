/*
 * Part of the database stand-in: the Java bodies of the functions stubs/db/mdsys.sql defines in
 * H2 (CREATE ALIAS) for the spatial database's own SQL functions: the geometry type constructors
 * (MDSYS.SDO_GEOMETRY(...), MDSYS.SDO_POINT_TYPE(...), MDSYS.SDO_ELEM_INFO_ARRAY(...),
 * MDSYS.SDO_ORDINATE_ARRAY(...)), which build the STRUCT and ARRAY values a geometry column holds,
 * the row list tests of the service packages that the project's queries call, and the XML
 * function extractValue(document, xpath, namespaces).
 */
package oracle.jdbc.driver;

import java.io.StringReader;
import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.Arrays;

import oracle.xml.parser.v2.DOMParser;
import oracle.xml.parser.v2.XMLElement;

import org.w3c.dom.NodeList;

import oracle.sql.ARRAY;
import oracle.sql.ArrayDescriptor;
import oracle.sql.STRUCT;
import oracle.sql.StructDescriptor;

public class SqlFunctions
{
  private SqlFunctions()
  {
  }

  public static STRUCT sdoGeometry(BigDecimal gtype, BigDecimal srid, STRUCT point, ARRAY elemInfo,
      ARRAY ordinates) throws SQLException
  {
    return new STRUCT(StructDescriptor.createDescriptor("MDSYS.SDO_GEOMETRY", null), null,
        new Object[] {gtype, srid, point, elemInfo, ordinates});
  }

  public static STRUCT sdoPointType(BigDecimal x, BigDecimal y, BigDecimal z) throws SQLException
  {
    return new STRUCT(StructDescriptor.createDescriptor("MDSYS.SDO_POINT_TYPE", null), null,
        new Object[] {x, y, z});
  }

  public static ARRAY sdoElemInfoArray(BigDecimal... elements) throws SQLException
  {
    return new ARRAY(ArrayDescriptor.createDescriptor("MDSYS.SDO_ELEM_INFO_ARRAY", null), null, elements);
  }

  public static ARRAY sdoOrdinateArray(BigDecimal... elements) throws SQLException
  {
    return new ARRAY(ArrayDescriptor.createDescriptor("MDSYS.SDO_ORDINATE_ARRAY", null), null, elements);
  }

  /** 1 when the row id is one of the list (a ROWPOINTERLIST), else 0. */
  public static int isRowIdIn(String rowId, String[] rowIds)
  {
    return rowIds != null && Arrays.asList(rowIds).contains(rowId) ? 1 : 0;
  }

  /** 1 when the value is none of the list, else 0. */
  public static int notInArray(String value, String[] values)
  {
    return values != null && Arrays.asList(values).contains(value) ? 0 : 1;
  }

  /**
   * extractValue(document, xpath, namespaces): the text of the nodes the XPath selects in the
   * stored document, with the prefixes of the namespace declarations given ('xmlns:p="uri" ...');
   * null when it selects none. The driver also turns the XMLType member call
   * doc.extract(xpath, namespaces).getStringVal() into this function: for the text() paths the
   * project asks for, both give that text.
   */
  public static String extractValue(String document, String xpath, String namespaces) throws SQLException
  {
    if (document == null)
      return null;
    try
    {
      // the declarations, as the attributes of an element, resolve the XPath's prefixes
      NodeList nodes = root(document).selectNodes(xpath,
          root("<r " + (namespaces == null ? "" : namespaces) + "/>"));
      if (nodes.getLength() == 0)
        return null;
      // When several nodes are selected, this stub joins their texts, whereas the database's
      // extractValue raises an error for more than one node.
      StringBuilder text = new StringBuilder();
      for (int i = 0; i < nodes.getLength(); i++)
        text.append(nodes.item(i).getTextContent());
      return text.toString();
    }
    catch (Exception e)
    {
      throw new SQLException("extractValue of " + xpath + ": " + e.getMessage(), e);
    }
  }

  private static XMLElement root(String xml) throws Exception
  {
    DOMParser parser = new DOMParser();
    parser.parse(new StringReader(xml));
    return (XMLElement) parser.getDocument().getDocumentElement();
  }
}
