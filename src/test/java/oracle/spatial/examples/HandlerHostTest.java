package oracle.spatial.examples;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.rmi.RemoteException;

import javax.naming.Context;

import oracle.spatial.csw.CSWHandler;
import oracle.spatial.wfs.WFSHandler;
import oracle.spatial.ws.handler.SpatialWSHandler;
import oracle.xml.parser.v2.XMLDocument;

import org.junit.Test;

/**
 * The handlers as the web services servlet loads them: dispatch by canHandle, and
 * makeSpatialRequest loading each cache once through the admin data source.
 */
public class HandlerHostTest
{
  @Test
  public void hostServesBothServicesAndReusesTheCaches() throws Exception
  {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    PrintStream stdout = System.out;
    System.setOut(new PrintStream(out, true, "UTF-8"));
    try
    {
      HandlerHost.serve(new String[] { "samples/wfs-GetFeature-Filter.xml", "samples/csw-getrecordbyid.xml",
        "samples/wfs-DescribeFeatureType.xml", "samples/wfs-GetCapabilities-wrong-namespace.xml" });
    }
    finally
    {
      System.setOut(stdout);
      System.clearProperty(Context.INITIAL_CONTEXT_FACTORY);
    }
    String text = out.toString("UTF-8");
    assertTrue(text, text.contains("Harbour Road") && text.contains("Ring Road"));
    assertTrue(text, text.contains("SummaryRecord") && text.contains("urn:example:rec-2"));
    assertTrue(text, text.contains("NUM_LANES") && text.contains("schema"));
    assertTrue(text, text.contains("No handler accepts {http://www.opengis.net/wfs/2.0}GetCapabilities"));
    // one admin connection per service: the third request reuses the WFS cache of the first
    assertEquals(2, text.split("admin connection taken").length - 1);
  }

  /** A request that fails reaches the host as a RemoteException, not as a missing result. */
  @Test
  public void failuresReachTheHost()
  {
    for (SpatialWSHandler handler : new SpatialWSHandler[] { new WFSHandler(), new CSWHandler() })
    {
      try
      {
        handler.makeSpatialRequest(new XMLDocument().createElementNS("http://www.opengis.net/wfs", "GetCapabilities"),
          null, null, null);
        fail();
      }
      catch (RemoteException e)
      {
      }
    }
  }

  static void accepts(SpatialWSHandler handler, String ns, String... operations)
  {
    // each operation name is its own condition in canHandle
    for (String op : operations)
      assertTrue(op, handler.canHandle(new XMLDocument().createElementNS(ns, op)));
    assertFalse(handler.canHandle(new XMLDocument().createElementNS(ns, "GetMap")));
    assertFalse(handler.canHandle(new XMLDocument().createElementNS(ns + "/2.0", operations[0])));
  }

  @Test
  public void eachHandlerAcceptsItsOperationsOnly()
  {
    accepts(new WFSHandler(), "http://www.opengis.net/wfs", "GetCapabilities", "DescribeFeatureType",
      "GetFeature", "GetFeatureWithLock", "LockFeature", "Transaction");
    accepts(new CSWHandler(), "http://www.opengis.net/cat/csw", "GetCapabilities", "DescribeRecord",
      "GetDomain", "GetRecords", "GetRecordById", "Transaction", "Harvest");
  }
}
