/*
 * Carries the result of a lock request: an XML document created with each instance, the elements
 * for features that were and were not locked, and the lock id. getXMLDocument returns that same
 * document every time, so content added to it stays with this response.
 */
package oracle.spatial.wfs;

import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;

public class LockFeatureResponse
{
  XMLDocument resultDoc = new XMLDocument();
  XMLElement featureLocked = null;
  XMLElement featureNotLocked = null;

  String lockId = null;

  public LockFeatureResponse()
  {
  }

  public XMLElement getFeatureLocked() 
  {
    return featureLocked;
  }

  public void setFeatureLocked(XMLElement featureLocked)
  {
    this.featureLocked = featureLocked;
  }

  public XMLElement getFeatureNotLocked()
  {
    return this.featureNotLocked;
  }

  public void setFeatureNotLocked(XMLElement featureNotLocked)
  {
    this.featureNotLocked = featureNotLocked;
  }

  public XMLDocument getXMLDocument()
  {
    return resultDoc;
  }

  public String getLockId()
  {
    return lockId;
  }

  public void setLockId(String lockId)
  {
    this.lockId = lockId;
  }
}
