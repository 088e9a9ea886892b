/*
 * Checks that a Logger drops messages below its level and writes the rest in a fixed "[name,
 * LEVEL] message" line form to the stream it is given.
 */
package oracle.spatial.ws;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class LoggerTest
{
  @Test
  public void writesAtOrAboveItsLevelOnly()
  {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    Logger logger = Logger.getLogger("ws.LoggerTest");
    logger.setOutputStream(new PrintStream(out, true));
    // With flags set to 0 the expected lines hold only the name, level and message, and nothing
    // before them.
    logger.setFlags(0);
    logger.setLevel(Logger.LEVEL_WARN);
    logger.info("dropped");
    logger.warn("kept");
    logger.error("also kept");
    assertEquals("[ws.LoggerTest, WARN] kept" + System.lineSeparator()
      + "[ws.LoggerTest, ERROR] also kept" + System.lineSeparator(), out.toString());
  }
}
