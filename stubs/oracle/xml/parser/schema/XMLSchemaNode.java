/*
 * Stand-in for the per-namespace schema node of the database maker's XML schema library: stands
 * for the schema document that declares one target namespace.
 */
package oracle.xml.parser.schema;

public class XMLSchemaNode
{
  XMLSchemaNode()
  {
  }
}
