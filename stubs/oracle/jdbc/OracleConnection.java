/*
 * Stand-in for the database maker's JDBC connection interface. The stand-in driver
 * (oracle.jdbc.driver.OracleDriver) hands out proxies implementing it over H2 connections.
 */
package oracle.jdbc;

import java.sql.Connection;

public interface OracleConnection extends Connection
{
}
