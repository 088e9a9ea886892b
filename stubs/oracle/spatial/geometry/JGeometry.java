/*
 * Stand-in for the geometry class of the database maker's spatial Java library
 * (oracle.spatial.geometry.JGeometry), with the members the project calls. It holds an
 * SDO_GEOMETRY value: type code (dimension * 1000 + type: 1 point, 2 line, 3 polygon,
 * 4 collection, 5 multipoint, 6 multiline, 7 multipolygon, 8 solid, 9 multisolid), SRID (0 when
 * none), point, element info triplets (offset, element type, interpretation) and ordinates, and
 * converts it to and from the STRUCT the database stand-in stores in an MDSYS.SDO_GEOMETRY column.
 */
package oracle.spatial.geometry;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Arrays;

import oracle.sql.ARRAY;
import oracle.sql.ArrayDescriptor;
import oracle.sql.Datum;
import oracle.sql.NUMBER;
import oracle.sql.STRUCT;
import oracle.sql.StructDescriptor;

public class JGeometry {

  int gtype;
  int srid;
  double[] point;
  int[] elemInfo;
  double[] ordinates;

  /**
   * A two-dimensional rectangle, stored as a polygon with one optimised rectangle element
   * (element type 1003, interpretation 3) holding the lower-left and upper-right corners.
   */
  public JGeometry(double minX, double minY, double maxX, double maxY, int srid) {
    this(2003, srid, new int[] {1, 1003, 3}, new double[] {minX, minY, maxX, maxY});
  }

  public JGeometry(int gtype, int srid, int[] elemInfo, double[] ordinates) {
    this.gtype = gtype;
    this.srid = srid;
    this.elemInfo = elemInfo;
    this.ordinates = ordinates;
  }

  /**
   * Reads the five SDO_GEOMETRY attributes: SDO_GTYPE, SDO_SRID, SDO_POINT (x, y, z),
   * SDO_ELEM_INFO and SDO_ORDINATES. A null SRID reads as 0.
   */
  public static JGeometry load(STRUCT st) throws SQLException {
    Datum[] a = st.getOracleAttributes();
    JGeometry g = new JGeometry(toInt(a[0]), a[1] == null ? 0 : toInt(a[1]),
                                a[3] == null ? null : toInts(((ARRAY) a[3]).getOracleArray()),
                                a[4] == null ? null : toDoubles(((ARRAY) a[4]).getOracleArray()));
    if (a[2] != null) {
      Datum[] p = ((STRUCT) a[2]).getOracleAttributes();
      g.point = toDoubles(p[2] == null ? Arrays.copyOf(p, 2) : p);
    }
    return g;
  }

  /** Writes the geometry as the STRUCT that load reads; SRID 0 is stored as null. */
  public static STRUCT store(JGeometry g, Connection conn) throws SQLException {
    Object[] a = new Object[5];
    a[0] = number(g.gtype);
    a[1] = g.srid == 0 ? null : number(g.srid);
    if (g.point != null) {
      a[2] = new STRUCT(StructDescriptor.createDescriptor("MDSYS.SDO_POINT_TYPE", conn), conn,
                        new Object[] {number(g.point[0]), number(g.point[1]),
                                      g.point.length > 2 ? number(g.point[2]) : null});
    }
    if (g.elemInfo != null) {
      NUMBER[] info = new NUMBER[g.elemInfo.length];
      for (int i = 0; i < info.length; i++)
        info[i] = number(g.elemInfo[i]);
      a[3] = new ARRAY(ArrayDescriptor.createDescriptor("MDSYS.SDO_ELEM_INFO_ARRAY", conn), conn, info);
    }
    if (g.ordinates != null) {
      NUMBER[] ords = new NUMBER[g.ordinates.length];
      for (int i = 0; i < ords.length; i++)
        ords[i] = number(g.ordinates[i]);
      a[4] = new ARRAY(ArrayDescriptor.createDescriptor("MDSYS.SDO_ORDINATE_ARRAY", conn), conn, ords);
    }
    return new STRUCT(StructDescriptor.createDescriptor("MDSYS.SDO_GEOMETRY", conn), conn, a);
  }

  public int getDimensions() {
    return gtype / 1000;
  }

  public int getSRID() {
    return srid;
  }

  public int[] getElemInfo() {
    return elemInfo;
  }

  /**
   * The minimum bounding box over all positions: the minimum of each dimension followed by the
   * maximum of each, e.g. {minX, minY, maxX, maxY} in two dimensions. The ordinates are used when
   * present, the point otherwise.
   */
  public double[] getMBR() {
    int d = getDimensions();
    double[] pos = ordinates != null ? ordinates : point;
    double[] mbr = new double[2 * d];
    Arrays.fill(mbr, 0, d, Double.POSITIVE_INFINITY);
    Arrays.fill(mbr, d, 2 * d, Double.NEGATIVE_INFINITY);
    for (int i = 0; pos != null && i + d <= pos.length; i += d) {
      for (int k = 0; k < d; k++) {
        mbr[k] = Math.min(mbr[k], pos[i + k]);
        mbr[d + k] = Math.max(mbr[d + k], pos[i + k]);
      }
    }
    return mbr;
  }

  public String toStringFull() {
    return "JGeometry (gtype=" + gtype + ", dim=" + getDimensions() + ", srid=" + srid
      + ", Point=" + Arrays.toString(point) + ", ElemInfo=" + Arrays.toString(elemInfo)
      + ", Ordinates=" + Arrays.toString(ordinates) + ")";
  }

  static NUMBER number(double d) {
    return new NUMBER(BigDecimal.valueOf(d).stripTrailingZeros().toPlainString());
  }

  static int toInt(Datum d) {
    return new BigDecimal(d.stringValue()).intValue();
  }

  static int[] toInts(Datum[] d) {
    int[] r = new int[d.length];
    for (int i = 0; i < d.length; i++)
      r[i] = toInt(d[i]);
    return r;
  }

  static double[] toDoubles(Datum[] d) {
    double[] r = new double[d.length];
    for (int i = 0; i < d.length; i++)
      r[i] = Double.parseDouble(d[i].stringValue());
    return r;
  }
}
