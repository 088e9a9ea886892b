package oracle.spatial.wfs;

/**
 * Result of processing one WFS request: the request type (1/2 GetFeature, 3 GetCapabilities,
 * 4 DescribeFeatureType, 5 LockFeature, 6 Transaction) and the matching response object, or null
 * while nothing has been computed.
 */
public class WFSResult
{
  /**
   * 0 until setType is called; no request type uses it.
   */
  int type = 0;
  Object result = null;

  public WFSResult()
  {
  }

  public void setType(int type)
  {
    this.type = type;
  }

  public void setResult(Object result)
  {
    this.result = result;
  }

  public Object getResult()
  {
    return result;
  }
}
