/*
 * Stand-in for the geometry error of the database maker's spatial Java library
 * (oracle.spatial.geometry.DataException): a geometry or GML text that cannot be converted.
 */
package oracle.spatial.geometry;

public class DataException extends Exception {

  public DataException(String message) {
    super(message);
  }
}
