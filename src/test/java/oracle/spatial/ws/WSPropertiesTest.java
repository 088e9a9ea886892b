/*
 * Checks three parts of WSProperties: settings read from the shipped properties, the published
 * URIs built from JNDI entries with the servlet request as fallback, and the conversion of OGC
 * like patterns into SQL LIKE patterns. JNDI is simulated by the static map JNDI, served through
 * Factory. The test installs Factory as the initial context factory only around the getProperties
 * call.
 */
package oracle.spatial.ws;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import javax.naming.Context;
import javax.naming.spi.InitialContextFactory;
import javax.servlet.http.HttpServletRequest;

import org.junit.Test;

public class WSPropertiesTest
{
  /**
   * Shared by every context Factory creates. Entries put here stay for the rest of the JVM run.
   */
  static final Map<String, String> JNDI = new HashMap<String, String>();

  /** Hands out a context that looks names up in JNDI. */
  public static class Factory implements InitialContextFactory
  {
    public Context getInitialContext(Hashtable env)
    {
      // The proxy answers lookup by taking its first argument as the map key, so only String names
      // can match. Every other Context method returns null.
      return (Context) Proxy.newProxyInstance(Context.class.getClassLoader(),
        new Class[] { Context.class },
        (proxy, method, args) -> method.getName().equals("lookup") ? JNDI.get(args[0]) : null);
    }
  }

  @Test
  public void readsShippedSettings()
  {
    assertEquals("30", WSProperties.getProperty("QUERY_TIMEOUT"));
    assertEquals("jdbc/wfs_admin", WSProperties.getProperty("WFS_ADMIN_CONN_NAME"));
    // not in the file: the built-in default
    assertEquals("<", WSProperties.getProperty("NAMESPACE_SEP"));
    // Each cached type is a two-string array of namespace and local name, and only one type is
    // configured.
    ArrayList types = WSProperties.getCachedFeatureTypes();
    assertEquals(1, types.size());
    assertArrayEquals(new String[] { "http://www.example.com/myns", "Roads" }, (String[]) types.get(0));
    assertArrayEquals(new String[] { "http://www.opengis.net/cat/csw", "Record" },
      (String[]) WSProperties.getCachedRecordTypes().get(0));
  }

  @Test
  public void publishedUrisFallBackToRequest()
  {
    String p = "java:comp/env/oracle/spatial/ws/publish_url_as/";
    // Empty values make getProperties fall back to the request. Only the WFS servlet path is given
    // a value.
    JNDI.put(p + "host", "");
    JNDI.put(p + "port", "");
    JNDI.put(p + "contextPath", "");
    JNDI.put(p + "xmlservletPath/wfs", "/mywfs");
    JNDI.put(p + "xmlservletPath/csw", "");
    JNDI.put(p + "xmlservletPath/ws", "");
    Map<String, Object> answers = new HashMap<String, Object>();
    answers.put("getLocalName", "reqhost");
    answers.put("getLocalPort", 8080);
    answers.put("getContextPath", "/ctx");
    // The proxy answers only these three methods from the map, and all others return null. Port
    // 8080 is unboxed from the stored Integer.
    HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(
      HttpServletRequest.class.getClassLoader(), new Class[] { HttpServletRequest.class },
      (proxy, method, args) -> answers.get(method.getName()));

    // Set only for this call and cleared in finally, so other tests never pick up Factory, even if
    // getProperties throws.
    System.setProperty(Context.INITIAL_CONTEXT_FACTORY, Factory.class.getName());
    Hashtable uris;
    try
    {
      uris = WSProperties.getProperties(request, true);
    }
    finally
    {
      System.clearProperty(Context.INITIAL_CONTEXT_FACTORY);
    }
    // The prefix is built from the request's local name and port. Each path starts with the
    // request's context path, followed by the JNDI path where one is set or else a default servlet
    // name.
    assertEquals("http://reqhost:8080", uris.get(WSProperties.PROP_SERVICE_URI_PREFIX));
    assertEquals("/ctx/mywfs", uris.get(WSProperties.PROP_WFS_URI_PATTERN));
    assertEquals("/ctx/xmlcswservlet", uris.get(WSProperties.PROP_CSW_URI_PATTERN));
    assertEquals("/ctx/SpatialWSXmlServlet", uris.get(WSProperties.PROP_SERVICE_URI_PATTERN));
  }

  @Test
  public void likePatternsBecomeSqlLike()
  {
    // A null pattern gives null.
    assertNull(WSProperties.processLikeStr(null, "*", "?", "\\"));
    // literal % and _ are escaped, wildcards mapped, an escaped wildcard becomes literal
    assertEquals("a\\%b\\_c%d_e*f", WSProperties.processLikeStr("a%b_c*d?e\\*f", "*", "?", "\\"));
    // wildcards that are the other one's SQL character
    assertEquals("a%b_c\\_d", WSProperties.processLikeStr("a_b%c\\_d", "_", "%", "\\"));
    // With wildCard "_" and singleChar "?": "_" becomes "%", the literal "%" becomes "\%", and "?"
    // becomes "_", so "a_b%c?d" gives "a%b\%c_d".
    assertEquals("a%b\\%c_d", WSProperties.processLikeStr("a_b%c?d", "_", "?", "\\"));
    // With wildCard "*" and singleChar "%": "*" becomes "%", "%" becomes "_", and the literal "_"
    // becomes "\_".
    assertEquals("a%b_c\\_d", WSProperties.processLikeStr("a*b%c_d", "*", "%", "\\"));
  }
}
