package oracle.spatial.ws.handler;

import java.rmi.RemoteException;
import java.util.Hashtable;

import oracle.jdbc.OracleConnection;

import org.w3c.dom.Element;

/**
   A spatial web service handler, loaded by the web services servlet. The servlet asks each handler
   whether it can handle a request element and hands the request to the one that can.
 */
public interface SpatialWSHandler
{
  /**
   * Answers the request element with the response element, over the user's connection. The
   * properties carry the service URI prefix and the GET / POST URI patterns.
   */
  public Element makeSpatialRequest(Element spatialRequest,
                                    ConnectionAuthenticator authenticator,
                                    OracleConnection locationConnection,
                                    Hashtable addendumProps) throws RemoteException;

  /**
   * Lets the servlet choose this handler for a request element before it calls makeSpatialRequest.
   */
  public boolean canHandle(Element spatialRequest);

  public String getName();

  public String getVersion();

  public String getConnectionJndiName();
}
