package oracle.spatial.ws.cache;

import java.sql.Types;

import oracle.sql.Datum;

/**
 * One value with its type code: a java.sql.Types code, or CacheConstants.SPATIAL_TYPE (a STRUCT or
 * JGeometry) or CacheConstants.XML_TYPE (an XMLType or OPAQUE).
 */
public class CacheItem
{
  /**
   * The type code, not the class of the content, is what the isXxx tests answer from;
   * bindInputParams uses it for null, geometry and XML content.
   */
  int type;
  Object content;

  public void setType(int type)
  {
    this.type = type;
  }

  public int getType()
  {
    return type;
  }

  public void setContent(Object content)
  {
    this.content = content;
  }

  public Object getContent()
  {
    return content;
  }

  /**
   * The content as text; null for null content.
   */
  public String strVal()
  {
    if (content == null)
      return null;
    // A Datum that cannot render itself as text falls back to toString instead of failing the
    // caller.
    if (content instanceof Datum)
    {
      try
      {
        return ((Datum)content).stringValue();
      }
      catch (Exception e)
      {
        return content.toString();
      }
    }
    return content.toString();
  }

  public boolean isXmlType()
  {
    return type == CacheConstants.XML_TYPE;
  }

  public boolean isSpatial()
  {
    return type == CacheConstants.SPATIAL_TYPE;
  }

  public boolean isArray()
  {
    return type == Types.ARRAY;
  }

  /**
   * Neither XML, geometry, collection nor object type.
   */
  public boolean isSimple()
  {
    return !isXmlType() && !isSpatial() && !isArray() && type != Types.STRUCT;
  }
}
