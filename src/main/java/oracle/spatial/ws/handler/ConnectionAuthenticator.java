package oracle.spatial.ws.handler;

/**
   Authenticates the connections of a spatial web service request. The servlet hands it to
   SpatialWSHandler.makeSpatialRequest.
 */
public interface ConnectionAuthenticator
{
}
