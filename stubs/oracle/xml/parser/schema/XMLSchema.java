/*
 * Stand-in for the compiled schema of the database maker's XML schema library: a
 * javax.xml.validation schema with the target namespace its document declares.
 */
package oracle.xml.parser.schema;

import javax.xml.validation.Schema;

public class XMLSchema
{
  private final Schema schema;

  private final String targetNS;

  private final XMLSchemaNode node = new XMLSchemaNode();

  XMLSchema(Schema schema, String targetNS)
  {
    this.schema = schema;
    this.targetNS = targetNS;
  }

  /** The target namespace of the built schema document, "" when it declares none. */
  public String getSchemaTargetNS()
  {
    return targetNS;
  }

  /** The node for the schema's target namespace, or null for another namespace. */
  public XMLSchemaNode getSchemaByTargetNS(String ns)
  {
    // Imported namespaces give null in this stub; only the built document's own namespace is
    // found.
    return targetNS.equals(ns == null ? "" : ns) ? node : null;
  }

  public Schema getSchema()
  {
    return schema;
  }
}
