/*
 * Stand-in for the database maker's JDBC driver. It accepts the project's jdbc:oracle:thin: URLs
 * but never contacts the host they name: every connection opens the one H2 database named by the
 * system property standin.db.url (default: in memory, in H2's compatibility mode for the
 * database's SQL dialect, open while the JVM runs), whatever the user. When that database has no
 * MDSYS schema yet, the first connection runs stubs/db/mdsys.sql and then the content script named
 * by the system property standin.db.init, both paths relative to the working directory. The
 * connections handed out are proxies (see StandIn) implementing the oracle.jdbc interfaces.
 */
package oracle.jdbc.driver;

import java.io.File;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.Properties;
import java.util.logging.Logger;

public class OracleDriver implements Driver
{
  private static final String URL_PREFIX = "jdbc:oracle:thin:";

  private static final String DEFAULT_DB_URL = "jdbc:h2:mem:mdsys;MODE=Oracle;DB_CLOSE_DELAY=-1";

  private static final String MDSYS_SCRIPT = "stubs/db/mdsys.sql";

  private static boolean scriptsChecked;

  static
  {
    try
    {
      DriverManager.registerDriver(new OracleDriver());
    }
    catch (SQLException e)
    {
      throw new ExceptionInInitializerError(e);
    }
  }

  public OracleDriver()
  {
  }

  public Connection connect(String url, Properties info) throws SQLException
  {
    if (!acceptsURL(url))
      return null;
    // The given info, user and password are ignored and every connection logs into H2 as sa,
    // unlike the real driver, which authenticates with them.
    Properties h2Info = new Properties();
    h2Info.setProperty("user", "sa");
    h2Info.setProperty("password", "");
    Connection conn = new org.h2.Driver().connect(System.getProperty("standin.db.url", DEFAULT_DB_URL), h2Info);
    try
    {
      runScripts(conn);
    }
    catch (SQLException e)
    {
      conn.close();
      throw e;
    }
    return StandIn.wrap(conn);
  }

  /** Runs mdsys.sql and the content script once per JVM, if the database has no MDSYS schema yet. */
  private static synchronized void runScripts(Connection conn) throws SQLException
  {
    if (scriptsChecked)
      return;
    try (Statement stmt = conn.createStatement())
    {
      ResultSet rs = stmt.executeQuery(
          "select count(*) from information_schema.schemata where schema_name = 'MDSYS'");
      rs.next();
      if (rs.getInt(1) == 0)
      {
        runScript(conn, MDSYS_SCRIPT);
        String init = System.getProperty("standin.db.init");
        if (init != null && init.length() > 0)
          runScript(conn, init);
      }
    }
    scriptsChecked = true;
  }

  private static void runScript(Connection conn, String path) throws SQLException
  {
    File file = new File(path);
    if (!file.isFile())
      throw new SQLException("Stand-in database script not found: " + file.getAbsolutePath()
          + " (paths are relative to the working directory)");
    try (PreparedStatement ps = conn.prepareStatement("RUNSCRIPT FROM ? CHARSET 'UTF-8'"))
    {
      ps.setString(1, file.getAbsolutePath());
      ps.execute();
    }
  }

  public boolean acceptsURL(String url)
  {
    return url != null && url.startsWith(URL_PREFIX);
  }

  public DriverPropertyInfo[] getPropertyInfo(String url, Properties info)
  {
    return new DriverPropertyInfo[0];
  }

  public int getMajorVersion()
  {
    // A fixed 1.0 here; the real driver reports its own release.
    return 1;
  }

  public int getMinorVersion()
  {
    return 0;
  }

  public boolean jdbcCompliant()
  {
    return false;
  }

  public Logger getParentLogger() throws SQLFeatureNotSupportedException
  {
    throw new SQLFeatureNotSupportedException();
  }
}
