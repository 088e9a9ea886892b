/*
 * Stand-in for the compiled schema of the database maker's XML schema library: a
 * javax.xml.validation schema with the target namespaces its documents declare.
 */
package oracle.xml.parser.schema;

import java.util.Hashtable;

import javax.xml.validation.Schema;

public class XMLSchema
{
  private final Schema schema;

  private final String targetNS;

  private final Hashtable<String, XMLSchemaNode> nodes = new Hashtable<String, XMLSchemaNode>();

  XMLSchema(Schema schema, String targetNS, Iterable<String> importedNS)
  {
    this.schema = schema;
    this.targetNS = targetNS;
    nodes.put(targetNS, new XMLSchemaNode());
    for (String ns : importedNS)
      nodes.put(ns, new XMLSchemaNode());
  }

  /** The target namespace of the built schema document, "" when it declares none. */
  public String getSchemaTargetNS()
  {
    return targetNS;
  }

  /** The node for a namespace the schema or its imports declare, or null. */
  public XMLSchemaNode getSchemaByTargetNS(String ns)
  {
    return nodes.get(ns == null ? "" : ns);
  }

  public Schema getSchema()
  {
    return schema;
  }
}
