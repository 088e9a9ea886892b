/*
 * Stand-in for the spatial operators of the database (MDSYS SDO_FILTER, SDO_RELATE,
 * SDO_WITHIN_DISTANCE) and of the coordinate transform MDSYS.SDO_CS.TRANSFORM, which
 * stubs/db/mdsys.sql declares as H2 functions over these methods. The operators decide on the
 * bounding boxes of the stored SDO_GEOMETRY values, not on their exact shapes, and answer 'TRUE' or
 * 'FALSE' as the operators do. There is no coordinate system engine: the transform only passes a
 * geometry that is already in the target coordinate system.
 */
package oracle.spatial.geometry;

import java.sql.SQLException;

import oracle.sql.STRUCT;

public class SdoOperators {

  static final double TOLERANCE = 1e-9;

  /** SDO_FILTER(geometry, window): the boxes interact. */
  public static String filter(Object geom, Object window) throws SQLException {
    double[] a = box(geom), b = box(window);
    return answer(a != null && b != null && interact(a, b));
  }

  /**
   * SDO_RELATE(geometry, window, 'mask=A+B'): one of the masks ANYINTERACT, EQUAL, TOUCH,
   * INSIDE, COVEREDBY, CONTAINS, COVERS, OVERLAPBDYINTERSECT, OVERLAPBDYDISJOINT holds.
   */
  public static String relate(Object geom, Object window, String params) throws SQLException {
    double[] a = box(geom), b = box(window);
    if (a == null || b == null)
      return answer(false);
    String masks = param(params, "mask");
    if (masks == null)
      throw new SQLException("SDO_RELATE needs a mask: " + params);
    for (String m : masks.toUpperCase().split("\\+")) {
      if (holds(m.trim(), a, b))
        return answer(true);
    }
    return answer(false);
  }

  /** SDO_WITHIN_DISTANCE(geometry, window, 'distance=d ...'): the boxes are at most d apart. */
  public static String withinDistance(Object geom, Object window, String params)
      throws SQLException {
    double[] a = box(geom), b = box(window);
    // Only distance is read. A unit= parameter, which the database honours, is ignored here, so
    // the distance is always in the boxes' coordinate units.
    String d = param(params, "distance");
    if (d == null)
      throw new SQLException("SDO_WITHIN_DISTANCE needs a distance: " + params);
    if (a == null || b == null)
      return answer(false);
    double dx = Math.max(0, Math.max(b[0] - a[2], a[0] - b[2]));
    double dy = Math.max(0, Math.max(b[1] - a[3], a[1] - b[3]));
    return answer(Math.sqrt(dx * dx + dy * dy) <= Double.parseDouble(d) + TOLERANCE);
  }

  /** SDO_CS.TRANSFORM(geometry, srid): the geometry as it is when in srid, else an error. */
  public static STRUCT transform(STRUCT geom, int srid) throws SQLException {
    if (geom == null)
      return null;
    int from = JGeometry.load(geom).getSRID();
    if (from != srid)
      throw new SQLException("SDO_CS.TRANSFORM from SRID " + from + " to SRID " + srid
          + ": the stand-in database has no coordinate system transformations");
    return geom;
  }

  static boolean holds(String mask, double[] a, double[] b) throws SQLException {
    switch (mask) {
      case "ANYINTERACT":
        return interact(a, b);
      case "EQUAL":
        return equal(a, b);
      case "TOUCH":
        return interact(a, b) && !interiorsMeet(a, b);
      case "INSIDE":
        return inside(a, b, false) && !equal(a, b);
      case "COVEREDBY":
        return inside(a, b, true) && !equal(a, b);
      case "CONTAINS":
        return inside(b, a, false) && !equal(a, b);
      case "COVERS":
        return inside(b, a, true) && !equal(a, b);
      case "OVERLAPBDYINTERSECT":
      // The database tells these two masks apart by whether the boundaries meet, but this stub
      // gives both the same answer.
      case "OVERLAPBDYDISJOINT":
        return interiorsMeet(a, b) && !inside(a, b, true) && !inside(b, a, true);
      default:
        // The database also accepts the mask ON, which this stub rejects with this error.
        throw new SQLException("Unknown SDO_RELATE mask " + mask);
    }
  }

  static boolean interact(double[] a, double[] b) {
    return a[0] <= b[2] + TOLERANCE && b[0] <= a[2] + TOLERANCE
        && a[1] <= b[3] + TOLERANCE && b[1] <= a[3] + TOLERANCE;
  }

  /** The open boxes meet (a point meets a box it lies strictly within). */
  static boolean interiorsMeet(double[] a, double[] b) {
    return a[0] < b[2] - TOLERANCE && b[0] < a[2] - TOLERANCE
        && a[1] < b[3] - TOLERANCE && b[1] < a[3] - TOLERANCE
        || isPoint(a) && inside(a, b, false) || isPoint(b) && inside(b, a, false);
  }

  /** a lies within b: strictly inside b's interior, or anywhere in b when touching is allowed. */
  static boolean inside(double[] a, double[] b, boolean touching) {
    double t = touching ? TOLERANCE : -TOLERANCE;
    return b[0] <= a[0] + t && a[2] <= b[2] + t && b[1] <= a[1] + t && a[3] <= b[3] + t;
  }

  static boolean equal(double[] a, double[] b) {
    for (int i = 0; i < 4; i++)
      if (Math.abs(a[i] - b[i]) > TOLERANCE)
        return false;
    return true;
  }

  static boolean isPoint(double[] a) {
    return Math.abs(a[2] - a[0]) <= TOLERANCE && Math.abs(a[3] - a[1]) <= TOLERANCE;
  }

  /** minX, minY, maxX, maxY of a stored geometry, or null for SQL NULL. */
  static double[] box(Object value) throws SQLException {
    if (value == null)
      return null;
    double[] m = JGeometry.load((STRUCT) value).getMBR();
    int d = m.length / 2;
    return new double[] {m[0], m[1], m[d], m[d + 1]};
  }

  static String param(String params, String name) {
    if (params == null)
      return null;
    for (String p : params.trim().split("\\s+")) {
      int eq = p.indexOf('=');
      if (eq > 0 && p.substring(0, eq).equalsIgnoreCase(name))
        return p.substring(eq + 1);
    }
    return null;
  }

  static String answer(boolean b) {
    return b ? "TRUE" : "FALSE";
  }
}
