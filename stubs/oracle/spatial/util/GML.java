/*
 * Stand-in for the GML reader of the database maker's spatial Java library
 * (oracle.spatial.util.GML), with the members the project calls. fromNodeToGeometry reads a
 * GML 2.1.2 or GML 3.1.1 geometry element, or a property element holding one, into a JGeometry; the package-private write is the
 * conversion of an SDO_GEOMETRY STRUCT to GML text behind GML2 and GML3.
 */
package oracle.spatial.util;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

import oracle.spatial.geometry.DataException;
import oracle.spatial.geometry.JGeometry;
import oracle.sql.ARRAY;
import oracle.sql.Datum;
import oracle.sql.STRUCT;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reads a GML geometry element, or a property element wrapping one, into a JGeometry: Reader walks
 * the DOM, collecting element-info triplets and ordinates and fixing the dimension from the first
 * positions read. The SRID comes from the first non-empty srsName on the element or its
 * descendants, looked up through the connection and srs namespace held in static fields when a
 * namespace is set. write turns an SDO_GEOMETRY STRUCT back into GML 2 or GML 3 text.
 */
public class GML {

  static final String GML_NS = "http://www.opengis.net/gml";

  /** Namespace that the srsName prefix of the geometries read next is bound to, or null. */
  static String srsNameSpace;

  /** The connection that srsNames of an srs namespace are looked up through. */
  static Connection connection;

  public static void setConnection(Connection conn) {
    connection = conn;
  }

  public static void setsrsNameSpace(String ns) {
    srsNameSpace = ns;
  }

  /**
   * Point, LineString, LinearRing, Polygon, Box/Envelope, MultiPoint, MultiLineString/MultiCurve,
   * MultiPolygon/MultiSurface and MultiGeometry, with coordinates, coord, pos or posList positions
   * in 2 or 3 dimensions. The SRID is the number that ends the srsName (EPSG:4326, SDO:8307,
   * urn:ogc:def:crs:EPSG::4326, ...#4326, 4326), 0 without one; with an srs namespace set, it is
   * the SRID that MDSYS.SrsNameSpace_Table gives the name after the srsName's prefix.
   */
  public static JGeometry fromNodeToGeometry(Node node) throws DataException, SQLException {
    Element e = (Element) node;
    Reader r = new Reader();
    int type = r.geometry(e);
    int[] info = new int[r.info.size()];
    for (int i = 0; i < info.length; i++)
      info[i] = r.info.get(i);
    double[] ords = new double[r.ords.size()];
    for (int i = 0; i < ords.length; i++)
      ords[i] = r.ords.get(i);
    return new JGeometry(r.dim * 1000 + type, srid(e), info, ords);
  }

  static int srid(Element e) throws DataException, SQLException {
    String s = e.getAttribute("srsName");
    NodeList l = e.getElementsByTagName("*");
    for (int i = 0; s.isEmpty() && i < l.getLength(); i++)
      s = ((Element) l.item(i)).getAttribute("srsName");
    if (s.isEmpty())
      return 0;
    if (srsNameSpace != null) {
      String srid = lookup(connection, "select SDO_SRID from MDSYS.SRSNAMESPACE_TABLE"
                           + " where SRSNAMESPACE = ? and SRSNAME = ?",
                           srsNameSpace, s.substring(s.lastIndexOf(':') + 1));
      if (srid == null)
        throw new DataException("srsName " + s + " is not known in " + srsNameSpace);
      return new BigDecimal(srid).intValue();
    }
    int cut = Math.max(s.lastIndexOf(':'), Math.max(s.lastIndexOf('#'), s.lastIndexOf('/')));
    String prefix = s.substring(0, Math.max(cut, 0)).toLowerCase();
    if (cut >= 0 && !prefix.equals("epsg") && !prefix.equals("sdo")
        && !prefix.startsWith("urn:") && !prefix.startsWith("http"))
      throw new DataException("srsName " + s + " has an undeclared prefix");
    try {
      return Integer.parseInt(s.substring(cut + 1).trim());
    } catch (NumberFormatException x) {
      throw new DataException("srsName " + s + " names no SRID");
    }
  }

  /** Collects element info triplets and ordinates while walking a GML geometry. */
  static class Reader {
    int dim;
    List<Integer> info = new ArrayList<>();
    List<Double> ords = new ArrayList<>();

    /** Adds the geometry and returns its type code (1 point ... 7 multipolygon, 8 solid). */
    int geometry(Element e) throws DataException {
      switch (name(e)) {
        case "Point":
          add(1, 1, coords(e), 1);
          return 1;
        case "LineString":
          add(2, 1, coords(e), 2);
          return 2;
        case "LinearRing":
          add(1003, 1, coords(e), 4);
          return 3;
        case "Polygon":
          int first = info.size();
          for (Element b : children(e)) {
            String n = name(b);
            int etype = n.equals("outerBoundaryIs") || n.equals("exterior") ? 1003
              : n.equals("innerBoundaryIs") || n.equals("interior") ? 2003 : 0;
            if (etype != 0)
              for (Element ring : children(b))
                add(etype, 1, coords(ring), 4);
          }
          if (info.size() == first || info.get(first + 1) != 1003)
            throw new DataException("Polygon without exterior ring");
          return 3;
        case "Box":
        case "Envelope":
          double[] c = coords(e);
          if (c.length != 2 * dim)
            throw new DataException(name(e) + " needs two corners");
          for (int k = 0; k < dim; k++) {
            double lo = Math.min(c[k], c[dim + k]);
            c[dim + k] = Math.max(c[k], c[dim + k]);
            c[k] = lo;
          }
          add(dim == 3 ? 1007 : 1003, 3, c, 2);
          return dim == 3 ? 8 : 3;
        case "MultiPoint":
          return multi(e, 1, 5);
        case "MultiLineString":
        case "MultiCurve":
          return multi(e, 2, 6);
        case "MultiPolygon":
        case "MultiSurface":
          return multi(e, 3, 7);
        case "MultiGeometry":
          return multi(e, 0, 4);
        default:
          // a property element holding its geometry (an update's value is wrapped in one)
          if (children(e).size() == 1)
            return geometry(children(e).get(0));
          throw new DataException("GML geometry " + e.getNodeName() + " is not supported");
      }
    }

    int multi(Element e, int part, int type) throws DataException {
      for (Element m : children(e))
        if (name(m).endsWith("Member") || name(m).endsWith("Members"))
          for (Element g : children(m))
            if (geometry(g) != part && part != 0)
              throw new DataException(e.getNodeName() + " cannot hold " + g.getNodeName());
      return type;
    }

    void add(int etype, int interpretation, double[] c, int minPositions) throws DataException {
      if (dim == 0 || c.length < minPositions * dim)
        throw new DataException("Too few positions for element type " + etype);
      info.addAll(Arrays.asList(ords.size() + 1, etype, interpretation));
      for (double v : c)
        ords.add(v);
    }

    /** The positions given by the children of e, flattened. */
    double[] coords(Element e) throws DataException {
      List<Double> c = new ArrayList<>();
      for (Element p : children(e)) {
        String n = name(p);
        if (n.equals("coordinates")) {
          String ts = attr(p, "ts", " "), cs = attr(p, "cs", ","), dec = attr(p, "decimal", ".");
          String text = p.getTextContent().trim();
          for (String tuple : text.split(ts.trim().isEmpty() ? "\\s+" : Pattern.quote(ts)))
            if (!tuple.trim().isEmpty())
              values(c, tuple.trim().replace(dec, ".").split("\\s*" + Pattern.quote(cs) + "\\s*"), -1);
        } else if (n.equals("coord")) {
          List<String> v = new ArrayList<>();
          for (Element x : children(p))
            v.add(x.getTextContent());
          values(c, v.toArray(new String[0]), -1);
        } else if (n.equals("pos") || n.equals("lowerCorner") || n.equals("upperCorner")) {
          values(c, p.getTextContent().trim().split("\\s+"), -1);
        } else if (n.equals("posList")) {
          String d = attr(p, "srsDimension", attr(p, "dimension", null));
          for (Node a = p.getParentNode(); d == null && a instanceof Element; a = a.getParentNode())
            d = attr((Element) a, "srsDimension", null);
          values(c, p.getTextContent().trim().split("\\s+"), d == null ? 2 : Integer.parseInt(d));
        } else if (n.equals("pointProperty") || n.equals("pointRep")) {
          for (Element pt : children(p))
            for (double v : coords(pt))
              c.add(v);
        }
      }
      double[] r = new double[c.size()];
      for (int i = 0; i < r.length; i++)
        r[i] = c.get(i);
      return r;
    }

    /** Adds the values as positions of d dimensions, or as one position when d is -1. */
    void values(List<Double> c, String[] v, int d) throws DataException {
      d = d < 0 ? v.length : d;
      if (d < 2 || d > 3 || v.length % d != 0 || dim != 0 && dim != d)
        throw new DataException(v.length + " values do not make positions of "
                                + (dim != 0 ? dim : d) + " dimensions");
      dim = d;
      for (String s : v)
        c.add(Double.parseDouble(s.trim()));
    }
  }

  static String name(Node n) {
    return n.getLocalName() != null ? n.getLocalName() : n.getNodeName().replaceFirst(".*:", "");
  }

  static String attr(Element e, String name, String dflt) {
    return e.hasAttribute(name) ? e.getAttribute(name) : dflt;
  }

  static List<Element> children(Element e) {
    List<Element> l = new ArrayList<>();
    for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
      if (n instanceof Element)
        l.add((Element) n);
    return l;
  }

  /**
   * The geometry as GML text (GML 3.1.1 when gml3, GML 2.1.2 otherwise) whose root declares the
   * gml namespace. Without srsNS its srsName is SDO:SRID or EPSG:SRID, SDO when
   * MDSYS.SDO_COORD_REF_SYS marks the SRID legacy or lacks it. With srsNS it is the SRID's name in
   * MDSYS.SrsNameSpace_Table after the prefix srsAlias (srsNSAlias when null), bound to srsNS on
   * the root. A null SRID writes no srsName.
   */
  static String write(STRUCT st, Connection conn, String srsNS, String srsAlias, boolean gml3)
    throws SQLException, DataException {
    Datum[] a = st.getOracleAttributes();
    int gtype = number(a[0]).intValue(), dim = gtype / 1000, type = gtype % 100;
    String root = " xmlns:gml=\"" + GML_NS + "\"";
    if (a[1] != null && srsNS == null) {
      String legacy = lookup(conn, "select IS_LEGACY from MDSYS.SDO_COORD_REF_SYS where SRID = ?", number(a[1]));
      root += " srsName=\"" + (legacy == null || legacy.equalsIgnoreCase("TRUE") ? "SDO:" : "EPSG:")
        + number(a[1]).intValue() + "\"";
    } else if (a[1] != null) {
      String alias = srsAlias != null ? srsAlias : "srsNSAlias";
      String name = lookup(conn, "select SRSNAME from MDSYS.SRSNAMESPACE_TABLE"
                           + " where SRSNAMESPACE = ? and SDO_SRID = ?", srsNS, number(a[1]));
      if (name == null)
        throw new DataException("SRID " + number(a[1]) + " has no name in " + srsNS);
      root += " xmlns:" + alias + "=\"" + escape(srsNS) + "\" srsName=\"" + escape(alias + ":" + name) + "\"";
    }

    // parts: {kind, positions...}; a polygon's first ring is its exterior
    List<List<double[]>> parts = new ArrayList<>();
    List<Integer> kinds = new ArrayList<>();
    double[] ords = a[4] == null ? new double[0] : doubles(((ARRAY) a[4]).getOracleArray());
    Datum[] info = a[3] == null ? null : ((ARRAY) a[3]).getOracleArray();
    if (info == null && a[2] != null) {
      kinds.add(1);
      parts.add(new ArrayList<>(List.of(doubles(Arrays.copyOf(((STRUCT) a[2]).getOracleAttributes(), dim)))));
    }
    for (int i = 0; info != null && i + 2 < info.length; i += 3) {
      int start = number(info[i]).intValue() - 1;
      int etype = number(info[i + 1]).intValue(), interp = number(info[i + 2]).intValue();
      int end = i + 5 < info.length ? number(info[i + 3]).intValue() - 1 : ords.length;
      double[] c = Arrays.copyOfRange(ords, start, end);
      if (etype == 1 && interp > 0) {
        for (int k = 0; k + dim <= c.length; k += dim) {
          kinds.add(1);
          parts.add(new ArrayList<>(List.of(Arrays.copyOfRange(c, k, k + dim))));
        }
      } else if (etype == 2 && interp == 1) {
        kinds.add(2);
        parts.add(new ArrayList<>(List.of(c)));
      } else if ((etype == 1003 || etype == 2003) && (interp == 1 || interp == 3)) {
        if (interp == 3) {
          if (dim != 2 || c.length != 4)
            throw new DataException("Rectangles are written in 2 dimensions only");
          c = etype == 1003 ? new double[] {c[0], c[1], c[2], c[1], c[2], c[3], c[0], c[3], c[0], c[1]}
            : new double[] {c[0], c[1], c[0], c[3], c[2], c[3], c[2], c[1], c[0], c[1]};
        }
        if (etype == 1003) {
          kinds.add(3);
          parts.add(new ArrayList<>());
        } else if (kinds.isEmpty() || kinds.get(kinds.size() - 1) != 3) {
          throw new DataException("Interior ring without a polygon");
        }
        parts.get(parts.size() - 1).add(c);
      } else if (etype != 0 && !(etype == 1 && interp == 0)) {
        throw new DataException("Element type " + etype + " with interpretation " + interp
                                + " is not supported");
      }
    }

    StringBuilder b = new StringBuilder();
    if (type >= 1 && type <= 3) {
      if (parts.size() != 1 || kinds.get(0) != type)
        throw new DataException("Geometry type " + gtype + " does not match its elements");
      geometry(b, type, parts.get(0), root, dim, gml3);
    } else if (type >= 4 && type <= 7) {
      String[] names = gml3 ? new String[] {"MultiGeometry", "MultiPoint", "MultiCurve", "MultiSurface"}
        : new String[] {"MultiGeometry", "MultiPoint", "MultiLineString", "MultiPolygon"};
      String[] members = gml3 ? new String[] {"geometryMember", "pointMember", "curveMember", "surfaceMember"}
        : new String[] {"geometryMember", "pointMember", "lineStringMember", "polygonMember"};
      b.append("<gml:").append(names[type - 4]).append(root).append('>');
      for (int i = 0; i < parts.size(); i++) {
        if (type != 4 && kinds.get(i) != type - 4)
          throw new DataException("Geometry type " + gtype + " does not match its elements");
        b.append("<gml:").append(members[type - 4]).append('>');
        geometry(b, kinds.get(i), parts.get(i), "", dim, gml3);
        b.append("</gml:").append(members[type - 4]).append('>');
      }
      b.append("</gml:").append(names[type - 4]).append('>');
    } else {
      throw new DataException("Geometry type " + gtype + " is not supported");
    }
    return b.toString();
  }

  static void geometry(StringBuilder b, int kind, List<double[]> pos, String attrs, int dim, boolean gml3) {
    String name = kind == 1 ? "Point" : kind == 2 ? "LineString" : "Polygon";
    b.append("<gml:").append(name).append(attrs).append('>');
    for (int i = 0; i < pos.size(); i++) {
      String boundary = kind != 3 ? null : gml3 ? (i == 0 ? "exterior" : "interior")
        : (i == 0 ? "outerBoundaryIs" : "innerBoundaryIs");
      if (boundary != null)
        b.append("<gml:").append(boundary).append("><gml:LinearRing>");
      double[] c = pos.get(i);
      String list = gml3 ? (kind == 1 ? "pos" : "posList") : "coordinates";
      b.append("<gml:").append(list)
        .append(gml3 ? " srsDimension=\"" + dim + "\">" : " decimal=\".\" cs=\",\" ts=\" \">");
      for (int k = 0; k < c.length; k++)
        b.append(k == 0 ? "" : k % dim != 0 ? (gml3 ? " " : ",") : " ")
          .append(BigDecimal.valueOf(c[k]).stripTrailingZeros().toPlainString());
      b.append("</gml:").append(list).append('>');
      if (boundary != null)
        b.append("</gml:LinearRing></gml:").append(boundary).append('>');
    }
    b.append("</gml:").append(name).append('>');
  }

  /** The first column of the query's first row, or null. */
  static String lookup(Connection conn, String query, Object... binds) throws SQLException {
    try (PreparedStatement ps = conn.prepareStatement(query)) {
      for (int i = 0; i < binds.length; i++)
        ps.setObject(i + 1, binds[i]);
      try (ResultSet rs = ps.executeQuery()) {
        return rs.next() ? rs.getString(1) : null;
      }
    }
  }

  static BigDecimal number(Datum d) {
    return new BigDecimal(d.stringValue());
  }

  static double[] doubles(Datum[] d) {
    double[] r = new double[d.length];
    for (int i = 0; i < r.length; i++)
      r[i] = number(d[i]).doubleValue();
    return r;
  }

  static String escape(String s) {
    return s.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
  }
}
