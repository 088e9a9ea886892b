/*
 * Stores per-dimension geometry metadata (name, lower and upper bound, tolerance) in arrays sized
 * by the dimension count, plus an SRID, a spatial index dimension and SRS namespace strings. Every
 * indexed getter and setter checks the index against m_numOfDimensions and throws
 * ArrayIndexOutOfBoundsException outside 0 to count-1, so a two-dimension instance rejects index
 * 2.
 */
package oracle.spatial.ws;

public class GeomMetaInfo {

  String[] dimName;

  double[] lb;

  double[] ub;

  double[] tolerance;

  /**
   * -1 means no SRID has been set; both constructors start here until setSRID is called.
   */
  int srId;

  /**
   * Kept separate from m_numOfDimensions; it defaults to 2 whichever constructor is used.
   */
  int sdoIndexDimension = 2;

  /**
   * Both constructors overwrite the -1 with the array length, which every index check relies on.
   */
  int m_numOfDimensions = -1;

  String srsNs = null;
  String srsNsAlias = null;
  
  /**
   * Default instance for two dimensions, with array entries left null or 0.0.
   */
  public GeomMetaInfo() {
    m_numOfDimensions = 2;
    dimName = new String[2];
    lb = new double[2];
    ub = new double[2];
    tolerance = new double[2];
    srId = -1;
  }

  /**
   * Accepts 1 to 4 dimensions; 0 or 5 throws ArrayIndexOutOfBoundsException before any array is
   * allocated.
   */
  public GeomMetaInfo(int numOfDimensions) throws ArrayIndexOutOfBoundsException {
    if (numOfDimensions < 1 || numOfDimensions > 4) {
      throw new ArrayIndexOutOfBoundsException();
    } else {
      m_numOfDimensions = numOfDimensions;
      dimName = new String[numOfDimensions];
      lb = new double[numOfDimensions];
      ub = new double[numOfDimensions];
      tolerance = new double[numOfDimensions];
      srId = -1;
    }
  }

  public void setDimName(int index, String name) throws ArrayIndexOutOfBoundsException {
    if (index >= 0 && index < m_numOfDimensions) {
      dimName[index] = name;
    } else {
      throw new ArrayIndexOutOfBoundsException();
    }
  }

  public void setLB(int index, double leftBound) throws ArrayIndexOutOfBoundsException {
    if (index >= 0 && index < m_numOfDimensions) {
      lb[index] = leftBound;
    } else {
      throw new ArrayIndexOutOfBoundsException();
    }
  }

  public void setUB(int index, double upperBound) throws ArrayIndexOutOfBoundsException {
    if (index >= 0 && index < m_numOfDimensions) {
      ub[index] = upperBound;
    } else {
      throw new ArrayIndexOutOfBoundsException();
    }
  }

  public void setTolerance(int index, double tolerance) throws ArrayIndexOutOfBoundsException {
    if (index >= 0 && index < m_numOfDimensions) {
      this.tolerance[index] = tolerance;
    } else {
      throw new ArrayIndexOutOfBoundsException();
    }
  }

  /**
   * No validation; any int, including -1, is kept.
   */
  public void setSRID(int SRID) {
    this.srId = SRID;
  }

  public String getDimName(int index) throws ArrayIndexOutOfBoundsException {
    if (index >= 0 && index < m_numOfDimensions) {
      return dimName[index];
    } else {
      throw new ArrayIndexOutOfBoundsException();
    }

  }

  public double getLB(int index) throws ArrayIndexOutOfBoundsException {
    if (index >= 0 && index < m_numOfDimensions) {
      return lb[index];
    } else {
      throw new ArrayIndexOutOfBoundsException();
    }
  }

  public double getUB(int index) throws ArrayIndexOutOfBoundsException {
    if (index >= 0 && index < m_numOfDimensions) {
      return ub[index];
    } else {
      throw new ArrayIndexOutOfBoundsException();
    }
  }

  public double getTolerance(int index) throws ArrayIndexOutOfBoundsException {
    if (index >= 0 && index < m_numOfDimensions) {
      return tolerance[index];
    } else {
      throw new ArrayIndexOutOfBoundsException();
    }
  }

  public int getSRID() {
    return this.srId;
  }
  
  public int getNumOfDimensions() {
    return m_numOfDimensions;
  }
  
  /**
   * Stores the value with no range check and returns it back.
   */
  public int setSpatialIndexDimension(int dimension) {
    sdoIndexDimension = dimension;
    return sdoIndexDimension;
  }
  
  public int getSpatialIndexDimension() {
    return sdoIndexDimension;
  }
  
  /**
   * Namespace and alias for the SRS stay null until set.
   */
  public void setSRSNS(String v) {
    srsNs = v;
  }
  
  public String getSRSNS() {
    return srsNs;
  }
  
  public void setSRSNSAlias(String v) {
    srsNsAlias = v;
  }
  
  public String getSRSNSAlias() {
    return srsNsAlias;
  }
}
