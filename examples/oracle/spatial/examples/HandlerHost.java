package oracle.spatial.examples;

import java.io.File;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.spi.InitialContextFactory;
import javax.sql.DataSource;

import oracle.jdbc.OracleConnection;
import oracle.jdbc.driver.OracleDriver;
import oracle.spatial.csw.CSWHandler;
import oracle.spatial.wfs.WFSHandler;
import oracle.spatial.ws.WSProperties;
import oracle.spatial.ws.handler.SpatialWSHandler;
import oracle.xml.parser.v2.DOMParser;
import oracle.xml.parser.v2.XMLDocument;

import org.w3c.dom.Element;

/**
   Plays the web services servlet's part for the two handlers, and no more: binds the admin data
   source under the settings' admin connection names, parses each request file given, hands it to
   the handler that accepts it with a user connection and the URI properties, and prints the
   element it gets back. The handlers keep their caches between the requests of one run.
 */
public class HandlerHost
{
  static final String URL = "jdbc:oracle:thin:@localhost:1521:orcl";

  static final Hashtable names = new Hashtable();

  /** The naming service of the host: a lookup of what main bound. */
  public static class Names implements InitialContextFactory
  {
    public Context getInitialContext(Hashtable environment)
    {
      // Only lookup is answered, with what main bound under the name or null. Every other Context
      // method returns null, so a handler can only look data sources up.
      return (Context) Proxy.newProxyInstance(Context.class.getClassLoader(),
        new Class[] { Context.class },
        (proxy, method, args) -> method.getName().equals("lookup") ? names.get(String.valueOf(args[0])) : null);
    }
  }

  /** What the admin data source hands a handler that loads its cache. */
  static Connection adminConnection() throws SQLException
  {
    // Both names are printed because one data source is bound under each of them.
    System.out.println("(admin connection taken from " + WSProperties.getProperty("WFS_ADMIN_CONN_NAME") + " or "
      + WSProperties.getProperty("CSW_ADMIN_CONN_NAME") + " to load a cache)");
    // Each call opens a new connection, which the handler that asked for it owns and closes.
    return DriverManager.getConnection(URL, "ws_admin", "ws_admin");
  }

  public static void main(String[] args) throws Exception
  {
    serve(args);
    // The handlers' cache sync threads run for as long as the host does; this host is done.
    System.exit(0);
  }

  static void serve(String[] args) throws Exception
  {
    DriverManager.registerDriver(new OracleDriver());
    // Every getConnection overload is answered by adminConnection, so any user and password the
    // handler passes are ignored.
    DataSource admin = (DataSource) Proxy.newProxyInstance(DataSource.class.getClassLoader(),
      new Class[] { DataSource.class },
      (proxy, method, margs) -> method.getName().equals("getConnection") ? adminConnection() : null);
    // Hashtable.put throws NullPointerException when a setting is missing. When both names are
    // equal, the second put rebinds the same data source.
    names.put(WSProperties.getProperty("WFS_ADMIN_CONN_NAME"), admin);
    names.put(WSProperties.getProperty("CSW_ADMIN_CONN_NAME"), admin);
    // This must be set before a handler creates its InitialContext. The factory is created by
    // class name, so Names stays public and static with its default constructor.
    System.setProperty(Context.INITIAL_CONTEXT_FACTORY, Names.class.getName());

    Hashtable uriProps = new Hashtable();
    uriProps.put(WSProperties.PROP_SERVICE_URI_PREFIX, "http://localhost:8888");
    uriProps.put(WSProperties.PROP_WFS_URI_PATTERN, "/SpatialWS/wfsservlet");
    uriProps.put(WSProperties.PROP_CSW_URI_PATTERN, "/SpatialWS/cswservlet");
    uriProps.put(WSProperties.PROP_SERVICE_URI_PATTERN, "/SpatialWS/SpatialWSSoapHttpPort");

    // The order decides ties: the first handler whose canHandle accepts a request serves it.
    SpatialWSHandler[] handlers = { new WFSHandler(), new CSWHandler() };
    // One user connection serves every request of the run, so the handlers' caches and commits
    // span files.
    OracleConnection user = (OracleConnection) DriverManager.getConnection(URL, "ws_user", "ws_user");
    for (String file : args)
    {
      DOMParser parser = new DOMParser();
      parser.parse(new File(file).toURI().toURL());
      Element request = parser.getDocument().getDocumentElement();
      SpatialWSHandler handler = null;
      for (SpatialWSHandler h : handlers)
        if (handler == null && h.canHandle(request))
          handler = h;
      System.out.println("== " + file);
      if (handler == null)
      {
        System.out.println("No handler accepts {" + request.getNamespaceURI() + "}" + request.getLocalName());
        continue;
      }
      Element response = handler.makeSpatialRequest(request, null, user, uriProps);
      if (response == null)
        System.out.println(handler.getName() + " handler returned no response");
      else
        ((XMLDocument) response.getOwnerDocument()).print(System.out);
      System.out.println();
    }
  }
}
