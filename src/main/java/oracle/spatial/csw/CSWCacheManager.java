/*
 * Caches catalog-service metadata read from MDSYS tables in memory: per-record-type descriptions
 * and schemas, domain values, record view mappings, the capabilities template and, on demand, the
 * XML rows of a record type's data table. The load methods query the database and fill Hashtables,
 * and the many getters look up a record type's metadata entry in typeInfo by a key of namespace,
 * NS_SEP and type name. loadCSWTypeInfo builds the record type id map that getRType and the domain
 * loaders depend on, and fills the typeInfo entries that loadTable and computeCSWCapabilities
 * read, so it runs first. Counters built on RecordTypeLock form reader/writer schemes, one over
 * the metadata as a whole and one per record type's data.
 */
package oracle.spatial.csw;

import java.io.IOException;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

import oracle.jdbc.OraclePreparedStatement;
import oracle.jdbc.OracleResultSet;
import oracle.spatial.geometry.JGeometry;
import oracle.spatial.ws.Logger;
import oracle.spatial.ws.WSProperties;
import oracle.spatial.ws.WSStringTokenizer;
import oracle.spatial.ws.cache.CacheConstants;
import oracle.spatial.ws.cache.CacheItem;
import oracle.sql.ARRAY;
import oracle.sql.CHAR;
import oracle.sql.Datum;
import oracle.sql.NUMBER;
import oracle.sql.ROWID;
import oracle.xdb.XMLType;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;
import oracle.xml.parser.v2.XSLException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * One instance holds all cached state; every Hashtable field starts empty except rtIdrtNameMap,
 * which stays null until a loadCSWTypeInfo call sets it, and capabilitiesInfo and resultSetCache
 * also start null.
 */
public class CSWCacheManager
{
  /**
   * Boxed flag replaced as a whole by setCacheLoaded and read back through IsCacheLoaded; nothing
   * in this class consults it before loading.
   */
  Boolean isCacheLoaded = new Boolean(false);
  /**
   * Gates print: console output appears only while this holds true, and nothing in this class
   * changes it from false.
   */
  Boolean debug = new Boolean(false);
  static Logger logger = Logger.getLogger("oracle.spatial.csw.CSWCacheManager");

  // recordtype data structures
  /*
    typeInfo <dataType (Sring), RecordType (Hashtable)>
    RecordType (Hashtable) : <key: <String>, value : <Object>>
      keys:  recordTypeId : Object=Integer, recordTypeName : Object=String, recordTypeNsUrl: Object=String, describeRecordType: Object=XMLDocument,
             dataPointer: Object=String, idPaths: Object=ArrayList listOfIdPaths, spatialCols: Object=ArrayList listOfListOfSpatialCPaths,
             lastRecordTypeUpdateTS=Object=Timestamp, tsCols: Object=ArrayList, briefXSLPattern : Object=XMLDocument,
             summaryXSLPattern : Objext=XMLDocument, dcmiXSLPattern : Object=XMLDocument, idExtractorType: Object=String,
             srsPaths : Object=ArrayList listOfSrsPaths, srsNs: Object=String, srsNsAlias : Object=String,rtXSDRef: Object=String,
             numCols : Object=ArrayList, indexCols : Object=ArrayList,indexColTypes : Object=ArrayList, idxCreated=Y/N
      listOfSrsPaths : List<srsPath (String)>
      listOfIdPaths: List<idPath (String)>
      listOfListOfSpatialCPaths: List<listOfSpatialColPathElems (List<String>)>
      listOfSpatialColPathElems: List<spatialColPathElem(String)>
  */
  RecordTypeLock readMDLock = new RecordTypeLock();
  /**
   * With readMDLock above, forms a readers/writer scheme over metadata: readMDLock guards
   * readerMDCount, while writeMDLock is held by a writer, or on behalf of the whole reader group
   * from the first reader's entry to the last reader's exit.
   */
  RecordTypeLock writeMDLock = new RecordTypeLock();
  /**
   * Number of readers currently inside the metadata section; it is only changed while readMDLock
   * is held.
   */
  int readerMDCount=0;
  /**
   * Per-record-type reader locks keyed by the same name callers pass to readerDataLock; a name has
   * an entry only after initDataLocks registered it.
   */
  Hashtable readLocks = new Hashtable();
  /**
   * Active reader count per record type, stored as an Integer that is replaced, not mutated, on
   * each change.
   */
  Hashtable readLocksCount = new Hashtable();
  /**
   * Writer lock per record type; the reader group holds it while that type's count is above zero.
   */
  Hashtable writeLocks = new Hashtable();
  /**
   * Record type key (namespace, NS_SEP, type name) to that type's metadata Hashtable, laid out as
   * described above.
   */
  Hashtable typeInfo = new Hashtable();
  /**
   * Data pointer (schema.table) to a Hashtable from row id string to that row's XMLDocument,
   * filled by loadTable.
   */
  Hashtable recordInfo = new Hashtable();
  /**
   * Data pointer to a Hashtable from row id string to the row's type column value; rows whose type
   * is null get no entry.
   */
  Hashtable recordTypeInfo = new Hashtable();
  /**
   * Record type key to a Hashtable from parameter name to its list of allowed values, filled by
   * the loadCSWDomainInfo overloads.
   */
  Hashtable domainInfo = new Hashtable();

  /**
   * Record view mappings keyed by record type namespace, NS_SEP and view source name; this table
   * holds the parsed mapping Document.
   */
  Hashtable recordTypeMap = new Hashtable();
  /**
   * Same key as recordTypeMap, mapped to the target type name of the view.
   */
  Hashtable recordTypeNameMap = new Hashtable();
  /**
   * Same key as recordTypeMap, mapped to the map type string.
   */
  Hashtable mapTypeNameMap = new Hashtable();

  /**
   * Parsed capabilities template and, on the next field, its update timestamp;
   * computeCSWCapabilities compares that timestamp with the database row to decide whether the
   * cached copy can be reused.
   */
  XMLDocument capabilitiesInfo = null;
  Timestamp capabilitiesUpdateTS = null;
  /**
   * Record type id in decimal text form to its record type key; set only by the loadCSWTypeInfo
   * overloads, each of which replaces it with a new table.
   */
  Hashtable rtIdrtNameMap;

  /**
   * These three timestamp tables are exposed through their getters; no method of this class writes
   * to them.
   */
  Hashtable lastRecTypeUpdateTS = new Hashtable();
  Hashtable lastRecInstUpdateTS = new Hashtable();
  Hashtable lastDomainUpdateTS = new Hashtable();
  /**
   * Schema reference id to the parsed schema Document; the type loaders add or overwrite entries
   * here and never remove any.
   */
  Hashtable rtXSDHt = new Hashtable();
  
  // data structures for caching methods on leaf objects
  CSWResultSetCache resultSetCache;

  /**
   * Returns the field itself, so a caller that changes the returned table changes the cache.
   */
  public Hashtable getLastRecTypeUpdateTS()
  {
    return lastRecTypeUpdateTS;
  }
  public Hashtable getLastRecInstUpdateTS()
  {
    return lastRecInstUpdateTS;
  }  
  public Hashtable getLastDomainUpdateTS()
  {
    return lastDomainUpdateTS;
  }
  /**
   * Replaces the table the other methods read; the load methods fetch it with getTypeInfo and put
   * into it, so after this call they fill the table supplied here.
   */
  public void setTypeInfo(Hashtable typeInfo)
  {
    this.typeInfo = typeInfo;
  }

  public Hashtable getTypeInfo()
  {
    return typeInfo;
  }

  public void setRecordInfo(Hashtable recordInfo)
  {
    this.recordInfo = recordInfo;
  }

  public Hashtable getRecordInfo()
  {
    return recordInfo;
  }
  public void setRecordTypeInfo(Hashtable recordTypeInfo)
  {
    this.recordTypeInfo = recordTypeInfo;
  }

  public Hashtable getRecordTypeInfo()
  {
    return recordTypeInfo;
  }
  
  public void setDomainInfo(Hashtable domainInfo)
  {
    this.domainInfo = domainInfo;
  }

  public Hashtable getDomainInfo()
  {
    return domainInfo;
  }
  
  public void setRecordTypeMap(Hashtable recordTypeMap)
  {
    this.recordTypeMap = recordTypeMap;
  }

  public Hashtable getRecordTypeMap()
  {
    return recordTypeMap;
  }

  public void setRecordTypeNameMap(Hashtable recordTypeNameMap)
  {
    this.recordTypeNameMap = recordTypeNameMap;
  }

  public Hashtable getRecordTypeNameMap()
  {
    return recordTypeNameMap;
  }

  public void setMapTypeNameMap(Hashtable mapTypeNameMap)
  {
    this.mapTypeNameMap = mapTypeNameMap;
  }

  public Hashtable getMapTypeNameMap()
  {
    return mapTypeNameMap;
  }

  public void setCapabilitiesInfo(XMLDocument capabilitiesInfo)
  {
    this.capabilitiesInfo = capabilitiesInfo;
  }

  public XMLDocument getCapabilitiesInfo()
  {
    return capabilitiesInfo;
  }
  
  public void setRtIdRtNameMap(Hashtable rtIdrtNameMap)
  {
    this.rtIdrtNameMap = rtIdrtNameMap;
  }

  public Hashtable getRtIdRtNameMap()
  {
    return rtIdrtNameMap;
  }  
  
  public void setCapabilitiesUpdateTS(Timestamp capabilitiesUpdateTS)
  {
    this.capabilitiesUpdateTS = capabilitiesUpdateTS;
  }

  public Timestamp getCapabilitiesUpdateTS()
  {
    return capabilitiesUpdateTS;
  }  

  /**
   * rtName is a full record type key; a key missing from typeInfo makes the first lookup null and
   * the second one throw NullPointerException.
   */
  public String getrtXSDRef(String rtName)
  {
    Hashtable t = (Hashtable)typeInfo.get(rtName);
    return (String)t.get(CSWConstants.RTXSDREF);
  }
  
  /**
   * Returns null for a reference id that no schema load has stored.
   */
  public Document getrtRefXSD(String rtXSDRefId)
  {
    return (Document)rtXSDHt.get(rtXSDRefId);
  }  
  /**
   * Starts from the dateTime columns cached for the type (the list CSWProcessor.copyList returns
   * for TSCOLS) and appends every name in nsInfo whose first declared type CSWProcessor.isTypeTs
   * accepts. nsInfo holds a names list at index 0 and a parallel list of String[] types at index
   * 1; a null names list adds nothing. Example: names [p, q] where only q's first type passes
   * yields the cached list followed by q.
   */
  public ArrayList getRecordTypeTsInfo(String rtName, ArrayList nsInfo)
  {
    ArrayList l = CSWProcessor.copyList((ArrayList)(((Hashtable)typeInfo.get(rtName)).get(CacheConstants.TSCOLS)));
    // add timestamp types not directly defined on record type. by using nsInfo on recordtype
    ArrayList names = (ArrayList)nsInfo.get(0);
    ArrayList types = (ArrayList)nsInfo.get(1);
    if (names != null)
    {
      for (int i = 0; i < names.size(); i++)
      {
        String[] tTypes = (String[])types.get(i);
        if (CSWProcessor.isTypeTs(tTypes[0]))
        {
          // With no cached list for the type, a new list is made on the first match, so the result
          // stays null when nothing is cached and nothing matches.
          if (l == null)
            l = new ArrayList();
          l.add((String)names.get(i));
        }
      }
    }
    return l;
  }
  
  /**
   * A list of token lists, one per SPATIALPATHS array element split on SPATIALCOLSEP, or null if
   * the type row had none.
   */
  public ArrayList getRecordTypeSpatialColInfo(String rtName)
  {
    return (ArrayList)(((Hashtable)typeInfo.get(rtName)).get(CacheConstants.SPATIALCOLS));
  }

  /**
   * This and the gYear/gMonth/gDay style getters below return the per-kind lists that the full
   * loadCSWTypeInfo splits out of tsPaths; the single-type loader does not store them, so they are
   * null for a type last loaded that way.
   */
  public ArrayList getRecordTypeTimeInfo(String rtName)
  {
    return (ArrayList)(((Hashtable)typeInfo.get(rtName)).get(CacheConstants.TIMECOLS));
  }

  public ArrayList getRecordTypeDurationInfo(String rtName)
  {
    return (ArrayList)(((Hashtable)typeInfo.get(rtName)).get(CacheConstants.DURATIONCOLS));
  }

  public ArrayList getRecordTypeGYearMonthInfo(String rtName)
  {
    return (ArrayList)(((Hashtable)typeInfo.get(rtName)).get(CacheConstants.GYMCOLS));
  }

  /**
   * Like its neighbours, returns the list object held in the cache, an empty list when tsPaths had
   * no entry of this kind, or null when tsPaths was null.
   */
  public ArrayList getRecordTypeGMonthDayInfo(String rtName)
  {
    return (ArrayList)(((Hashtable)typeInfo.get(rtName)).get(CacheConstants.GMDCOLS));
  }
  public ArrayList getRecordTypeGYearInfo(String rtName)
  {
    return (ArrayList)(((Hashtable)typeInfo.get(rtName)).get(CacheConstants.GYCOLS));
  }

  public ArrayList getRecordTypeGMonthInfo(String rtName)
  {
    return (ArrayList)(((Hashtable)typeInfo.get(rtName)).get(CacheConstants.GMCOLS));
  }
  public ArrayList getRecordTypeGDayInfo(String rtName)
  {
    return (ArrayList)(((Hashtable)typeInfo.get(rtName)).get(CacheConstants.GDCOLS));
  }  
  /**
   * True only when IDXCREATED is stored and equals Y in any letter case; a missing value counts as
   * false.
   */
  public boolean getRecordTypeIsIndexCreated(String rtName)
  {
    Hashtable t = (Hashtable)typeInfo.get(rtName);
    if (t.get(CacheConstants.IDXCREATED) != null)
    {
      String idxCreatedYN = (String)t.get(CacheConstants.IDXCREATED);
      if (idxCreatedYN.toUpperCase().equals("Y"))
        return true;
    }
    return false;
  }
  
  /**
   * Returns -1 both for a key absent from typeInfo and for an entry stored without an id, so
   * callers cannot tell those two cases apart.
   */
  public int getRecordTypeId(String rtName)
  {
    if (typeInfo.get(rtName) == null)
      return -1;
    if (((Hashtable)typeInfo.get(rtName)).get(CSWConstants.RECORDTYPEID) == null)
      return -1;
    return ((Integer)((Hashtable)typeInfo.get(rtName)).get(CSWConstants.RECORDTYPEID)).intValue();
  }
  
  /**
   * Same merge as getRecordTypeTsInfo, over the cached NUMCOLS list and tested with
   * CSWProcessor.isTypeNumber.
   */
  public ArrayList getRecordTypeNumInfo(String rtName, ArrayList nsInfo)
  {
    ArrayList l = CSWProcessor.copyList((ArrayList)(((Hashtable)typeInfo.get(rtName)).get(CacheConstants.NUMCOLS)));
    // add number types not directly defined on record type. by using nsInfo on recordtype
    ArrayList names = (ArrayList)nsInfo.get(0);
    ArrayList types = (ArrayList)nsInfo.get(1);
    if (names != null)
    {
      for (int i = 0; i < names.size(); i++)
      {
        String[] tTypes = (String[])types.get(i);
        if (CSWProcessor.isTypeNumber(tTypes[0]))
        {
          if (l == null)
            l = new ArrayList();
          l.add((String)names.get(i));
        }
      }
    }
    return l;
  }

  /**
   * Same merge over TSTZCOLS, which the full loader fills with the same dateTime list as TSCOLS,
   * tested with CSWProcessor.isTypeTsTz.
   */
  public ArrayList getRecordTypeTsTzInfo(String rtName, ArrayList nsInfo)
  {
    ArrayList l = CSWProcessor.copyList((ArrayList)(((Hashtable)typeInfo.get(rtName)).get(CacheConstants.TSTZCOLS)));
    // add timestamp types not directly defined on record type. by using nsInfo on recordtype
    ArrayList names = (ArrayList)nsInfo.get(0);
    ArrayList types = (ArrayList)nsInfo.get(1);
    if (names != null)
    {
      for (int i = 0; i < names.size(); i++)
      {
        String[] tTypes = (String[])types.get(i);
        if (CSWProcessor.isTypeTsTz(tTypes[0]))
        {
          if (l == null)
            l = new ArrayList();
          l.add((String)names.get(i));
        }
      }
    }
    return l;
  }
  
  /**
   * Same merge over the cached date columns, tested with CSWProcessor.isTypeDate.
   */
  public ArrayList getRecordTypeDateInfo(String rtName, ArrayList nsInfo)
  {
    ArrayList l = CSWProcessor.copyList((ArrayList)(((Hashtable)typeInfo.get(rtName)).get(CacheConstants.DATECOLS)));
    // add date types not directly defined on record type. by using nsInfo on recordtype
    ArrayList names = (ArrayList)nsInfo.get(0);
    ArrayList types = (ArrayList)nsInfo.get(1);
    if (names != null)
    {
      for (int i = 0; i < names.size(); i++)
      {
        String[] tTypes = (String[])types.get(i);
        if (CSWProcessor.isTypeDate(tTypes[0]))
        {
          if (l == null)
            l = new ArrayList();
          l.add((String)names.get(i));
        }
      }
    }
    return l;
  }
  
  /**
   * Index paths exactly as read from IDXPATHS, or null if the row had none.
   */
  public ArrayList getRecordTypeIndexInfo(String rtName)
  {
    return (ArrayList)(((Hashtable)typeInfo.get(rtName)).get(CacheConstants.INDEXCOLS));
  }
  
  /**
   * Each element is a String[3] of column name and two type entries, either of which may be null.
   */
  public ArrayList getRecordTypeIndexTypeInfo(String rtName)
  {
    return (ArrayList)(((Hashtable)typeInfo.get(rtName)).get(CacheConstants.INDEXCOLTYPES));
  }
  
  /**
   * Classifies the element named by corelId: the path is expanded with CSWProcessor.expandNSPath
   * and matched against the type's column lists in fixed order, dateTime, time, duration,
   * gYearMonth, gMonthDay, gYear, gMonth, gDay. The first list holding the expanded path decides
   * the CacheConstants code returned; -1 means no list matched.
   */
  public int getTSColType(String corelId, 
                        String corelIdNs, 
                        String rtName, 
                        String nsUri, 
                        ArrayList nsPathList, 
                        Node docNode,
                        Hashtable nsMap)
  {
    // Two null slots form an nsInfo whose names list is null, so only the cached dateTime columns
    // take part in the first check.
    ArrayList tsInfo = new ArrayList();  
    tsInfo.add(null);
    tsInfo.add(null);
    tsInfo = getRecordTypeTsInfo(rtName, tsInfo);
    String corelIdPath = corelId;
    if (isIn(tsInfo, CSWProcessor.expandNSPath(corelIdPath, "", nsPathList, nsMap,docNode)))
      return CacheConstants.TIMESTAMP;
    ArrayList tInfo = getRecordTypeTimeInfo(rtName);
    if (isIn(tInfo, CSWProcessor.expandNSPath(corelIdPath, "", nsPathList, nsMap,docNode)))
      return CacheConstants.TIME;
    ArrayList dInfo = getRecordTypeDurationInfo(rtName);
    if (isIn(dInfo, CSWProcessor.expandNSPath(corelIdPath, "", nsPathList, nsMap,docNode)))
      return CacheConstants.DURATION;
    ArrayList gYMInfo = getRecordTypeGYearMonthInfo(rtName);
    if (isIn(gYMInfo, CSWProcessor.expandNSPath(corelIdPath, "", nsPathList, nsMap,docNode)))
      return CacheConstants.GYEARMONTH;
    ArrayList gMDInfo = getRecordTypeGMonthDayInfo(rtName);
    if (isIn(gMDInfo, CSWProcessor.expandNSPath(corelIdPath, "", nsPathList, nsMap,docNode)))
      return CacheConstants.GMONTHDAY;
    ArrayList gYInfo = getRecordTypeGYearInfo(rtName);
    if (isIn(gYInfo, CSWProcessor.expandNSPath(corelIdPath, "", nsPathList, nsMap,docNode)))
      return CacheConstants.GYEAR;
    ArrayList gMInfo = getRecordTypeGMonthInfo(rtName);
    if (isIn(gMInfo, CSWProcessor.expandNSPath(corelIdPath, "", nsPathList, nsMap,docNode)))
      return CacheConstants.GMONTH;
    ArrayList gDInfo = getRecordTypeGDayInfo(rtName);
    if (isIn(gDInfo, CSWProcessor.expandNSPath(corelIdPath, "", nsPathList, nsMap,docNode)))
      return CacheConstants.GDAY;
    return -1;
  }
  
  /**
   * Exact, case-sensitive string match; a null list yields false.
   */
  boolean isIn(ArrayList list, String comp)
  {
    if (list != null)
    {
      for (int i = 0; i < list.size(); i++)
      {
        if (((String)list.get(i)).equals(comp))
          return true;
      }
    }
    return false;
  }

  /**
   * Loads every row of the record type's table with no filter and no bind values.
   */
  public void loadTable(String rtNamespaceUrl,
                        String rtName,
                        Connection conn) throws SQLException
  {
    loadTable(rtNamespaceUrl, rtName, conn, null, null);
  }
  
  /**
   * Caches each row of the table named by the record type's data pointer: the row id string keys
   * the row's XML document and, when present, its type value. keyColName is appended after where
   * as condition text, and keyDataValues fill its placeholders in order through bindInputParams.
   * Rows join any already cached for that pointer, overwriting equal row ids; nothing is removed.
   */
  public void loadTable(String rtNamespaceUrl,
                        String rtName,
                        Connection conn,
                        String keyColName,
                        ArrayList keyDataValues) throws SQLException
  {
    OraclePreparedStatement pstmt = null;
    OracleResultSet opq = null;
    print("rtNamespaceUrl : "+rtNamespaceUrl);
    print("rtName: "+rtName);
   
    // The type must already be in typeInfo under namespace, NS_SEP and name, so loadCSWTypeInfo
    // has to have run; otherwise this lookup throws NullPointerException.
    String dataPointer = (String)((Hashtable)typeInfo.get(rtNamespaceUrl+CacheConstants.NS_SEP+rtName)).get(CSWConstants.DATAPOINTER);
    String schemaName = null;
    String tableName = null;
    // check if the recordtype has been cached already 
    Hashtable recordInfoHt = (Hashtable)recordInfo.get(dataPointer);
    Hashtable recordTypeInfoHt = (Hashtable)recordTypeInfo.get(dataPointer);
    // Both per-pointer tables are created together on the first load, so later loads for the same
    // pointer add to the existing ones.
    if (recordInfoHt == null)
    {
      recordInfoHt = new Hashtable();
      recordTypeInfoHt = new Hashtable();
      recordInfo.put(dataPointer, recordInfoHt);
      recordTypeInfo.put(dataPointer, recordTypeInfoHt);
    }
    // The data pointer is read as schema.table; each loop pass takes a schema token and then a
    // table token.
    StringTokenizer st = new StringTokenizer(dataPointer, ".");
    while (st.hasMoreTokens())
    {
      schemaName = st.nextToken();
      tableName = st.nextToken();
    }
    StringBuffer sql = null;
    try
    {
      // A null or blank condition falls through to the unfiltered query.
      if ((keyColName != null)  && (!keyColName.trim().equals("")))
      {
        print("select rowId, dataCol, type from "+schemaName+"."+tableName+ " t where "+keyColName);
        sql = new StringBuffer("select t.rowId, t.dataCol, t.type from "+schemaName+"."+tableName+ " t where "+keyColName);
        pstmt = (OraclePreparedStatement)conn.prepareStatement(sql.toString());
        logger.finest("DB Command: "+sql.toString());
        bindInputParams(conn, pstmt, keyDataValues);
      }
      else
      {
        sql = new StringBuffer("select rowId, dataCol, type from "+schemaName+"."+tableName);
        print(sql.toString());
        pstmt = (OraclePreparedStatement)conn.prepareStatement(sql.toString());
        logger.finest("DB Command: select t.rowId, t.dataCol, t.type from "+schemaName+"."+tableName+" t ");
      }
      // Logs the bound values; on the unfiltered path keyDataValues is null.
      WSProperties.logBindParams(logger, keyDataValues);
      opq = (OracleResultSet)pstmt.executeQuery();
      while(opq.next())
      {
        String rowId = opq.getROWID(1).stringValue();
        // Column 2 holds the row as XML; its DOM document is cached as an XMLDocument.
        XMLType xtype = XMLType.createXML(opq.getOPAQUE(2));
        String type = opq.getString(3);
        recordInfoHt.put(rowId, ((XMLDocument)xtype.getDocument()));
        if (type != null)
          recordTypeInfoHt.put(rowId, type);
      }
    }
    finally
    {
      // Closing in finally releases the cursor and statement even when reading or parsing a row
      // throws.
      if (opq != null)
        opq.close();
      if (pstmt != null)
        pstmt.close();
    }
  }

  /**
   * Binds each CacheItem to placeholder i+1 by its declared type: VARCHAR as a string, FLOAT and
   * DOUBLE as primitives, REAL as BigDecimal, NUMERIC or INTEGER by the content's runtime class,
   * spatial items converted with JGeometry.store, XML items as objects and ROWID directly. A null
   * or empty list binds nothing. Other type codes, and NUMERIC or INTEGER content that is not
   * Integer, NUMBER or Double, bind nothing at that position.
   */
  public static void bindInputParams(Connection conn, OraclePreparedStatement pstmt,   
				     ArrayList  params) throws SQLException
{

	
  
	if ( params == null || params.size() == 0){
		return;
	}
	for ( int i=0; i< params.size(); i++) {
		CacheItem item = (CacheItem)params.get(i);       
    if (item.getType() == java.sql.Types.VARCHAR)
    {
      pstmt.setString(i+1, (item).strVal());
    }
	  else if (item.getType() == java.sql.Types.FLOAT)
	    pstmt.setFloat (i+1, ((Float)item.getContent()).floatValue ());
	  else if (item.getType() == java.sql.Types.DOUBLE)
	    pstmt.setDouble (i+1, ((Double)item.getContent()).doubleValue ());
	  else if (item.getType() ==  java.sql.Types.REAL)
	    pstmt.setBigDecimal (i+1, ((BigDecimal)item.getContent())
);
	  else if ((item.getType() == java.sql.Types.NUMERIC) ||
		   (item.getType() == java.sql.Types.INTEGER))
      {
        // The declared SQL type does not fix the Java class of the content, so the exact class
        // name picks the setter.
        if (item.getContent().getClass().getName().equals("java.lang.Integer"))
        {
          pstmt.setInt (i+1, ((Integer)(item.getContent())).intValue ());
        }
        else if (item.getContent().getClass().getName().equals("oracle.sql.NUMBER"))
        {
          pstmt.setNUMBER(i+1, ((NUMBER)(item.getContent())));
        }
        else if (item.getContent().getClass().getName().equals("java.lang.Double"))
        {
          pstmt.setDouble (i+1, ((Double)item.getContent()).doubleValue ());
        }
      }
	  else if (item.getType() == CacheConstants.SPATIAL_TYPE)
	  {
      JGeometry g = (JGeometry)item.getContent();
	    // The geometry is converted into a database object over the same connection the statement
	    // was prepared on.
	    pstmt.setObject(i+1, JGeometry.store(g, conn));
	  }
    else if (item.getType() == CacheConstants.XML_TYPE)
    {
      pstmt.setObject (i+1, ((XMLType)item.getContent()));
    }
    else if (item.getType() == java.sql.Types.ROWID)
    {
      pstmt.setROWID (i+1, ((ROWID)item.getContent()));
    }
   }
 }

  // to manage locking on data collections in cache
  public void  readerMDLock()
  {
    // Reader entry: the count changes under readMDLock, and only the first reader takes
    // writeMDLock, which the group keeps until the count falls back to zero. Each call has to be
    // matched by one readerMDUnLock or the count never returns to zero.
    readMDLock.lock();
      readerMDCount++;
      if (readerMDCount == 1)
      {
        writeMDLock.lock();    
      }
      readMDLock.releaseLock();
  }

  /**
   * Reader exit: whichever reader brings the count to zero releases writeMDLock for the whole
   * group, which need not be the reader that took it.
   */
  public void readerMDUnLock()
  {
    readMDLock.lock();
      readerMDCount--;
      if (readerMDCount == 0)
        writeMDLock.releaseLock();
    readMDLock.releaseLock();
  }

  /**
   * Writers contend for the same writeMDLock the reader group holds; each call pairs with
   * writerMDUnLock.
   */
  public void writerMDLock()
  {
    writeMDLock.lock();  
  }

  public void writerMDUnLock()
  {
    writeMDLock.releaseLock();
  }
  
  /**
   * Same first-reader/last-reader scheme as readerMDLock, applied to one record type's locks. If
   * initDataLocks has not registered rtName, the call takes no lock and returns at once.
   */
  public void readerDataLock(String rtName)
  {
    RecordTypeLock r = (RecordTypeLock)readLocks.get(rtName);
    if (r != null)
    {
      r.lock();      
        int count = ((Integer)readLocksCount.get(rtName)).intValue();
        count++;
        readLocksCount.put(rtName, new Integer(count));
        if (count == 1)
        {
          ((RecordTypeLock)writeLocks.get(rtName)).lock();
        }
        r.releaseLock();
    }
  }

  /**
   * Counterpart of readerDataLock; the reader that lowers the type's count to zero releases its
   * write lock, and an unregistered name is skipped.
   */
  public void readerDataUnLock(String rtName)
  {
    RecordTypeLock r = (RecordTypeLock)readLocks.get(rtName);
    if (r != null)
    {
      r.lock();      
        int count = ((Integer)readLocksCount.get(rtName)).intValue();
        count--;
        readLocksCount.put(rtName, new Integer(count));
        if (count == 0)
        {
          ((RecordTypeLock)writeLocks.get(rtName)).releaseLock();
        }
      r.releaseLock();
    }
  }

  /**
   * Writer lock for one record type; an unregistered name is skipped without error, as in the
   * reader methods.
   */
  public void writerDataLock(String rtName)
  {
    RecordTypeLock wr = (RecordTypeLock)writeLocks.get(rtName);
    if (wr != null)
      wr.lock();
  }
  public void writerDataUnLock(String rtName)
  {
    RecordTypeLock wr = (RecordTypeLock)writeLocks.get(rtName);
    if (wr != null)
      wr.releaseLock();
  }

/**
 * Registers the lock pair and a zero reader count for one fixed record type key made from a
 * namespace, NS_SEP and the name ROADS.
 */
public synchronized void initDataLocks()
{
  readLocks.put("http://www.myserver.com/myns"+CacheConstants.NS_SEP+"ROADS", new RecordTypeLock());
  writeLocks.put("http://www.myserver.com/myns"+CacheConstants.NS_SEP+"ROADS", new RecordTypeLock());
  readLocksCount.put("http://www.myserver.com/myns"+CacheConstants.NS_SEP+"ROADS", new Integer(0));
}

/**
 * Registers fresh locks and a zero count for rtName, replacing any entries already there, so it
 * belongs before any locking on that name.
 */
public synchronized void initDataLocks(String rtName)
{
  readLocks.put(rtName, new RecordTypeLock());
  writeLocks.put(rtName, new RecordTypeLock());
  readLocksCount.put(rtName, new Integer(0));
}

  public void setCacheLoaded(boolean status)
  {
    isCacheLoaded = new Boolean(status);
  }

  public boolean IsCacheLoaded()
  {
    return isCacheLoaded.booleanValue();
  }
  
  /**
   * Turns a prefixed path into namespace-URL form. pathRefs is a space-separated list of
   * declarations: each token's text before = loses its first six characters to give the prefix,
   * and the text from two past = up to the last character gives the URL without its quotes. Each
   * step prefix:name becomes URL, NS_SEP, name, and steps are joined by SPATIALPATHELEMSEP.
   * Example: pathRefs xmlns:a="u" with path a:X/a:Y gives u NS_SEP X, SPATIALPATHELEMSEP, u NS_SEP
   * Y.
   */
  public String expandPath(String path, String pathRefs)
  {
    StringTokenizer s = new StringTokenizer(pathRefs, " ");
    Hashtable ht = new Hashtable();
    while (s.hasMoreTokens())
    {
      String t = s.nextToken();
      ht.put(t.substring(0,t.indexOf("=")).substring(6), t.substring(t.indexOf("=") +2, t.length()-1));
    }
    // iterate through path and expand namespaces
    StringTokenizer pathTkzr = new StringTokenizer(path, "/");
    String expPath= "";
    String key; 
    String val;
    boolean isFirst = true;
    while (pathTkzr.hasMoreTokens())
    {
      String elem = pathTkzr.nextToken();
      // Each step has to contain a colon; a prefix not declared in pathRefs leaves nsUrl null,
      // which the concatenation renders as the text null.
      key = elem.substring(0, elem.indexOf(":"));
      val = elem.substring(elem.indexOf(":") +1);
      String nsUrl = (String)ht.get(key);
      String rtTabName = nsUrl+CacheConstants.NS_SEP+val;
      // The first step gets no separator in front of it.
      if (isFirst)
      {
       expPath += (rtTabName);
       isFirst = false;
      }
      else
        expPath += (CacheConstants.SPATIALPATHELEMSEP+rtTabName);
    }
    return expPath;
  }
  /**
   * Reloads all record types, taking and releasing the metadata write lock itself.
   */
  public void loadCSWTypeInfo(Connection conn) throws SQLException
  {
    loadCSWTypeInfo(conn, true);
  }

  /**
   * Rebuilds type metadata in two queries: first every record type schema into rtXSDHt, then every
   * row of CSW_Record_Types$ into a new metadata Hashtable stored in typeInfo under namespace,
   * NS_SEP and name. With dolock true the metadata write lock is taken once and released once: by
   * the first finally if the schema query fails, otherwise by the second. Callers already holding
   * the lock pass false. Entries for keys not returned are kept; a returned key is replaced whole.
   */
  public void loadCSWTypeInfo(Connection conn, boolean dolock) throws SQLException
  {
    // acquire write lock on MD
    if (dolock)
      writerMDLock();
    OraclePreparedStatement pstmt =  null;
    OracleResultSet opq = null;
    // in the 2 step multi statement process
    // a) get the rtXSDRefId's and corresponding XSD's
    // b) get the record type information.

    boolean schemasRead = false;
    try
    {
      // get all record type schemas.
      StringBuffer sql1 = new StringBuffer(" select rtXSDRefId, rtDef from mdsys.CSW_rtXSDInfo$");
      pstmt = (OraclePreparedStatement)conn.prepareStatement(sql1.toString());
      logger.finest("DB Command: "+sql1.toString());
      opq = (OracleResultSet)pstmt.executeQuery();
      String rtXSDId = null;
      XMLType xtype = null;
      Document rtXSDXmlDoc = null;
      while (opq.next())
      {
        rtXSDId = opq.getString(1);
        // A null schema column leaves any earlier entry for that reference id in place.
        if (opq.getOPAQUE(2) != null)
        {
          xtype = XMLType.createXML(opq.getOPAQUE(2));
          rtXSDXmlDoc = xtype.getDocument();
          rtXSDHt.put(rtXSDId, rtXSDXmlDoc);
        }
      }
      schemasRead = true;
    }
    finally
    {
      if (dolock && !schemasRead)
        writerMDUnLock();
      if (opq != null)
        opq.close();
      if (pstmt != null)
        pstmt.close();
    }
    XMLType xtype = null;
    String recordTypeName = null;
    String recordTypeNsUrl = null;
    Hashtable recordTypeMetadata = null;
    OraclePreparedStatement pstmt2 =  null;
    OracleResultSet opq2 = null;
    try
    {    
      // get all type information from the typeName table
      StringBuffer sql2 = new StringBuffer(" select RECORDTYPEID, TYPENAME, TYPENAMENS, DESCRIBERECORD, "+
      "DATAPOINTER, IDPATHS, SPATIALPATHS, LASTUPDATETS , tsPaths, briefXslPattern, summaryXslPattern, dcmiXslPattern, "+
      "idExtractorType, srsPaths, srsNs, srsNsAlias, rtXSDRefId,  "+
      "NUMCOLS, IDXPATHS, IDXPATHTYPES, "+
      "XTIDXCREATED, isGML3, spatialArrList "+
      " from MDSYS.CSW_Record_Types$ ");
      pstmt2 = (OraclePreparedStatement)conn.prepareStatement(sql2.toString());
      logger.finest("DB Command: "+sql2.toString());
      opq2 = (OracleResultSet)pstmt2.executeQuery();
      recordTypeName = null;
      recordTypeNsUrl = null;
      Document recordTypeDesc = null;
      // rtId is the key into the id to record type name map
      Hashtable idRtNameMap = new Hashtable();
      setRtIdRtNameMap(idRtNameMap);
      while (opq2.next())
      {
        recordTypeMetadata = new Hashtable();
        int recordTypeId = opq2.getInt(1);
        recordTypeMetadata.put(CSWConstants.RECORDTYPEID, new Integer(recordTypeId));
        if (opq2.getString(2) != null)
        {
          recordTypeName = opq2.getString(2);
          recordTypeMetadata.put(CSWConstants.RECORDTYPENAME, recordTypeName);
        }
        if (opq2.getString(3) != null)
        {
          recordTypeNsUrl = opq2.getString(3);
          recordTypeMetadata.put(CSWConstants.RECORDTYPENSURL, recordTypeNsUrl);
        }
          // The id is stored in decimal text form, the same form getRType builds for its lookup.
          idRtNameMap.put(recordTypeId+"", recordTypeNsUrl+CacheConstants.NS_SEP+recordTypeName);
        if (opq2.getOPAQUE(4) != null)
        {
          xtype = XMLType.createXML(opq2.getOPAQUE(4));
          recordTypeDesc = xtype.getDocument();
          recordTypeMetadata.put(CSWConstants.DESCRIBERECORDTYPE, recordTypeDesc);
          xtype = null;
          recordTypeDesc = null;
        }
        if (opq2.getString(5) != null)
          recordTypeMetadata.put(CSWConstants.DATAPOINTER, opq2.getString(5));
        // IDPATHS: with more than one element the array is read as pairs of path and namespace
        // declarations, each path expanded by expandPath; a single element is kept exactly as
        // stored. Example: [a:X, xmlns:a="u"] gives u NS_SEP X.
        if (opq2.getObject(6)!= null)
        {
          print("Spatial col not null");
          ARRAY values = (ARRAY)opq2.getObject(6);
          values.getDescriptor();
          Datum[] colArr = values.getOracleArray();
          print("array size: "+colArr.length);
          ArrayList rtCPaths = new ArrayList();
          // case where COLPATHNS is not within the data. need to expand datapath with nsUrl info.
          if (colArr.length > 1)
          {
            for (int i = 0; i < colArr.length; i=i+2)
            {
              // id path entry
              String expPath = expandPath(((CHAR)colArr[i]).getString(),((CHAR)colArr[i+1]).getString());
              rtCPaths.add(expPath);
              print("------ID PATHS : "+((CHAR)colArr[i]).getString());
            }
          }
          else
          {
            rtCPaths.add(((CHAR)colArr[0]).getString());
          }
          recordTypeMetadata.put(CSWConstants.IDPATHS, rtCPaths);
        }

        // SPATIALPATHS: each element is split on SPATIALCOLSEP into a token list, giving a list of
        // lists with one inner list per element.
        if (opq2.getObject(7)!= null)
        {
          ARRAY values = (ARRAY)opq2.getObject(7);
          values.getDescriptor();
          Datum[] colArr = values.getOracleArray();
          print("array size: "+colArr.length);
          ArrayList vals = new ArrayList();  //list of list of Strings
          for (int i = 0; i < colArr.length; i++)
          {
            String s = ((CHAR)colArr[i]).getString();
            WSStringTokenizer st = new WSStringTokenizer(s, CSWConstants.SPATIALCOLSEP);
            ArrayList tokens = new ArrayList();
            while (st.hasMoreTokens())
            {
              // Spatial path entry
              tokens.add(st.nextToken());
            }
            vals.add(tokens);
            print("------Spatial Cols: "+((CHAR)colArr[i]).getString());
          }
          recordTypeMetadata.put(CacheConstants.SPATIALCOLS, vals);
        }
        // Kept as a Timestamp under LASTRECORDTYPEUPDATETS only when the column is not null.
        if (opq2.getTimestamp(8) != null)
        {
          recordTypeMetadata.put(CSWConstants.LASTRECORDTYPEUPDATETS, opq2.getTimestamp(8));
        }
        // tsPaths: pairs of column name and XML Schema type name, sorted into one list per type; a
        // type name outside the nine checked is dropped. The same dateTime list object goes under
        // both TSCOLS and TSTZCOLS. Example: [t1, dateTime, d1, gYear] puts t1 in the dateTime
        // list and d1 in the gYear list, and every other list is stored empty.
        if (opq2.getObject(9)!= null)
        {
          print("TS col not null");
          ARRAY values = (ARRAY)opq2.getObject(9);
          values.getDescriptor();
          Datum[] colArr = values.getOracleArray();
          print("array size: "+colArr.length);
          ArrayList tsVals = new ArrayList();
          ArrayList timeVals = new ArrayList();
          ArrayList durVals = new ArrayList();
          ArrayList gymVals = new ArrayList();
          ArrayList gmdVals = new ArrayList();
          ArrayList gdVals = new ArrayList();
          ArrayList gmVals = new ArrayList();
          ArrayList gyVals = new ArrayList();
          ArrayList dateVals = new ArrayList();
          // entries are pairs of column name and column data type
          for (int i = 0; i < colArr.length; i=i+2)
          {
            String colName = ((CHAR)colArr[i]).getString();
            String colDataType = ((CHAR)colArr[i+1]).getString();
            if (colDataType.equals("dateTime"))
              tsVals.add(colName);
            if (colDataType.equals("date"))
              dateVals.add(colName);
            if (colDataType.equals("time"))
              timeVals.add(colName);
            if (colDataType.equals("duration"))
              durVals.add(colName);
            if (colDataType.equals("gYearMonth"))
              gymVals.add(colName);
            if (colDataType.equals("gMonthDay"))
              gmdVals.add(colName);
            if (colDataType.equals("gYear"))
              gyVals.add(colName);
            if (colDataType.equals("gMonth"))
              gmVals.add(colName);
            if (colDataType.equals("gDay"))
              gdVals.add(colName);
            print("------TS COL : "+((CHAR)colArr[i]).getString());
          }
          recordTypeMetadata.put(CacheConstants.TSCOLS, tsVals);
          recordTypeMetadata.put(CacheConstants.TSTZCOLS, tsVals);
          recordTypeMetadata.put(CacheConstants.DATECOLS, dateVals);
          recordTypeMetadata.put(CacheConstants.TIMECOLS, timeVals);
          recordTypeMetadata.put(CacheConstants.DURATIONCOLS, durVals);
          recordTypeMetadata.put(CacheConstants.GYMCOLS, gymVals);
          recordTypeMetadata.put(CacheConstants.GMDCOLS, gmdVals);
          recordTypeMetadata.put(CacheConstants.GYCOLS, gyVals);
          recordTypeMetadata.put(CacheConstants.GMCOLS, gmVals);
          recordTypeMetadata.put(CacheConstants.GDCOLS, gdVals);
        }
        // The brief, summary and DCMI patterns are each parsed into a Document and stored only
        // when their column is not null.
        if (opq2.getOPAQUE(10) != null)
        {
          xtype = XMLType.createXML(opq2.getOPAQUE(10));
          recordTypeDesc = xtype.getDocument();
          recordTypeMetadata.put(CSWConstants.BRIEFXSLPATTERN, recordTypeDesc);
          xtype = null;
          recordTypeDesc = null;
        }
        if (opq2.getOPAQUE(11) != null)
        {
          xtype = XMLType.createXML(opq2.getOPAQUE(11));
          recordTypeDesc = xtype.getDocument();
          recordTypeMetadata.put(CSWConstants.SUMMARYXSLPATTERN, recordTypeDesc);
          xtype = null;
          recordTypeDesc = null;
        }
        if (opq2.getOPAQUE(12) != null)
        {
          xtype = XMLType.createXML(opq2.getOPAQUE(12));
          recordTypeDesc = xtype.getDocument();
          recordTypeMetadata.put(CSWConstants.DCMIXSLPATTERN, recordTypeDesc);
          xtype = null;
          recordTypeDesc = null;
        }
        if (opq2.getString(13) != null)
          recordTypeMetadata.put(CSWConstants.IDEXTRACTORTYPE, opq2.getString(13));
        // SRS paths are kept in array order without namespace expansion.
        if (opq2.getObject(14)!= null)
        {
          ARRAY values = (ARRAY)opq2.getObject(14);
          values.getDescriptor();
          Datum[] colArr = values.getOracleArray();
          print("array size: "+colArr.length);
          ArrayList rtCPaths = new ArrayList();
          for (int i = 0; i < colArr.length; i++)
          {
            rtCPaths.add(((CHAR)colArr[i]).getString());
            print("------SRS PATH : "+((CHAR)colArr[i]).getString());
          }
          recordTypeMetadata.put(CSWConstants.SRSPATHS, rtCPaths);
        }
        if (opq2.getString(15) != null)
          recordTypeMetadata.put(CSWConstants.SRSNS, opq2.getString(15));
        
        if (opq2.getString(16) != null)
          recordTypeMetadata.put(CSWConstants.SRSNSALIAS, opq2.getString(16));
        
        if (opq2.getString(17) != null)
          recordTypeMetadata.put(CSWConstants.RTXSDREF, opq2.getString(17));
        
        
        // NUMCOLS and, below, IDXPATHS are copied as plain string lists in array order.
        if (opq2.getObject(18) != null)
        {
          print("Num col not null");
          ARRAY values = (ARRAY)opq2.getObject(18);
          values.getDescriptor();
          Datum[] colArr = values.getOracleArray();
          print("array size: "+colArr.length);
          ArrayList vals = new ArrayList();
          for (int i = 0; i < colArr.length; i++)
          {
            vals.add(((CHAR)colArr[i]).getString());
          }
          recordTypeMetadata.put(CacheConstants.NUMCOLS, vals);
        }
        if (opq2.getObject(19) != null)
        {
          print("Index col not null");
          ARRAY values = (ARRAY)opq2.getObject(19);
          values.getDescriptor();
          Datum[] colArr = values.getOracleArray();
          print("array size: "+colArr.length);
          ArrayList vals = new ArrayList();
          for (int i = 0; i < colArr.length; i++)
          {
            vals.add(((CHAR)colArr[i]).getString());
          }
          recordTypeMetadata.put(CacheConstants.INDEXCOLS, vals);
        }
        // IDXPATHTYPES: triples of column name and two type values, either of which may be a null
        // element, each stored as a String[3]. Example: [c, t1, null] gives {c, t1, null}.
        if (opq2.getObject(20) != null)
        {
          print("Index col types not null");
          ARRAY values = (ARRAY)opq2.getObject(20);
          values.getDescriptor();
          Datum[] colArr = values.getOracleArray();
          print("array size: "+colArr.length);
          ArrayList vals = new ArrayList();
          // entries are triples of column name and two type entries
          for (int i = 0; i < colArr.length; i=i+3)
          {
            String colName = ((CHAR)colArr[i]).getString();
            String colType1 = null;
            String colType2 = null;
            if (colArr[i+1] != null)
              colType1 = ((CHAR)colArr[i+1]).getString();
            if (colArr[i+2] != null)
              colType2 = ((CHAR)colArr[i+2]).getString();
            String[] colTypeInfo = new String[3];
            colTypeInfo[0] = colName;
            colTypeInfo[1] = colType1;
            colTypeInfo[2] = colType2;
            vals.add(colTypeInfo);
          }
          recordTypeMetadata.put(CacheConstants.INDEXCOLTYPES, vals);
        
        }
        // The index flag and the GML3 flag are kept as the raw strings that
        // getRecordTypeIsIndexCreated and isGML3 compare with Y.
        if (opq2.getString(21) != null)
          recordTypeMetadata.put(CacheConstants.IDXCREATED, opq2.getString(21));
        if (opq2.getString(22) != null)
          recordTypeMetadata.put(CacheConstants.ISGML3, opq2.getString(22));

        // spatialArrList is an array of arrays; for each inner array both the raw paths and their
        // CSWProcessor.getNormalizedPath forms are kept, so element i of the generic list and
        // element i of the normalized list come from the same inner array.
        if (opq2.getObject(23) != null)
        {
          ARRAY values = (ARRAY)opq2.getObject(23);
          values.getDescriptor();
          Datum[] colArr = values.getOracleArray();
          print("array size: "+colArr.length);
          ArrayList vals = null;
          ArrayList normalvals = null;
          for (int i = 0; i < colArr.length; i++)
          {
            ARRAY values1 = (ARRAY)colArr[i];
            Datum[] colArr1 = values1.getOracleArray();
            // store VARRAY DATA SEPARATELY.
            ArrayList normal =new ArrayList();
            ArrayList normalpath =new ArrayList();
            for (int j =0; j < colArr1.length; j++)
            {
              String path = ((CHAR)colArr1[j]).getString();
              String normalStr = CSWProcessor.getNormalizedPath(path);
              normal.add(path);
              normalpath.add(normalStr);
            }
            if (vals == null)
            vals =new ArrayList();
            if (normalvals == null)
            normalvals =new ArrayList();
            vals.add(normal);
            normalvals.add(normalpath);
          }
          recordTypeMetadata.put(CacheConstants.GENERICSPATIALCOLLPATH, vals);
          recordTypeMetadata.put(CacheConstants.NORMALSPATIALCOLLPATH, normalvals);
        
        }
        // set recordType info back in cache.
        Hashtable rtMDHt = getTypeInfo();
        if (rtMDHt == null)
          rtMDHt = new Hashtable();
        setTypeInfo(rtMDHt);
        rtMDHt.put(recordTypeNsUrl+CacheConstants.NS_SEP+recordTypeName, recordTypeMetadata);
      }
    }
    finally 
    {
      // Second release point, reached only after the schema step completed and the lock is still
      // held.
      if (dolock)
        writerMDUnLock();
      if (opq2 != null)
        opq2.close();
      if (pstmt2 != null)
        pstmt2.close();
    }
  }
  /**
   * Single-type variant: reads the schemas referenced by the named type, then that type's row,
   * with namespace and name as bind values. It selects only the first seventeen columns of the
   * full loader, so number, index, GML3 and spatial-array entries are absent from the rebuilt
   * entry, and tsPaths is kept as one flat TSPATHS list rather than split by type. Locking follows
   * the full loader.
   */
  public void loadCSWTypeInfo(Connection conn, String rtNs, String rtName, boolean dolock) throws SQLException
  {
    // acquire write lock on MD
    if (dolock)
	    writerMDLock();
    OraclePreparedStatement pstmt =  null;
    OracleResultSet opq = null;
    // in the 2 step multi statement process
    // a) get the rtXSDRefId's and corresponding XSD's
    // b) get the record type information.
    boolean schemasRead = false;
    try
    {
      // get the schemas of the requested typename.
      StringBuffer sql1 = new StringBuffer(" select rtXSDRefId, rtDef from mdsys.CSW_rtXSDInfo$ "+
                                            "where rtXSDRefId in (select t.rtXSDRefId from mdsys.CSW_Record_Types$ t"+
                                             " where t.TypeName = ?" +
                                             " and t.TypeNameNS= ?)");
      pstmt = (OraclePreparedStatement)conn.prepareStatement(sql1.toString());
      pstmt.setString(1,rtName);
      pstmt.setString(2,rtNs);
      logger.finest("DB Command: "+sql1.toString());
      logger.finest("Parameter 1 : "+rtName);
      logger.finest("Parameter 2 : "+rtNs);
      opq = (OracleResultSet)pstmt.executeQuery();
      String rtXSDId = null;
      XMLType xtype = null;
      Document rtXSDXmlDoc = null;
      while (opq.next())
      {
        rtXSDId = opq.getString(1);
        if (opq.getOPAQUE(2) != null)
        {
          xtype = XMLType.createXML(opq.getOPAQUE(2));
          rtXSDXmlDoc = xtype.getDocument();
          rtXSDHt.put(rtXSDId, rtXSDXmlDoc);
        }
      }
      schemasRead = true;
    }
    finally
    {
      if (dolock && !schemasRead)
        writerMDUnLock();
      if (opq != null)
        opq.close();
      if (pstmt != null)
        pstmt.close();
    }
    XMLType xtype = null;
    String recordTypeName = null;
    String recordTypeNsUrl = null;
    Hashtable recordTypeMetadata = null;
    OraclePreparedStatement pstmt2 =  null;
    OracleResultSet opq2 = null;
    try
    {    
      // get all type information from the typeName table
      StringBuffer sql2 = new StringBuffer(" select RECORDTYPEID, TYPENAME, TYPENAMENS, DESCRIBERECORD, "+
                                            "DATAPOINTER, IDPATHS, SPATIALPATHS, LASTUPDATETS , tsPaths, briefXslPattern, summaryXslPattern, dcmiXslPattern, "+
      "idExtractorType, srsPaths  , srsNs, srsNsAlias, rtXSDRefId  "+
                                             "from MDSYS.CSW_Record_Types$ where TypeNameNS = ? and TypeName = ?");
      pstmt2 = (OraclePreparedStatement)conn.prepareStatement(sql2.toString());
	  pstmt2.setString(1,rtNs);
	  pstmt2.setString(2,rtName);
      logger.finest("DB Command: "+sql2.toString());
      logger.finest("Parameter 1 : "+rtNs);
      logger.finest("Parameter 2 : "+rtName);
      opq2 = (OracleResultSet)pstmt2.executeQuery();
      recordTypeName = null;
      recordTypeNsUrl = null;
      Document recordTypeDesc = null;
      // rtId is the key into the id to record type name map
      Hashtable idRtNameMap = new Hashtable();
      // The id map is replaced here too, so after this call getRType resolves only the ids this
      // query returns.
      setRtIdRtNameMap(idRtNameMap);
      while (opq2.next())
      {
        recordTypeMetadata = new Hashtable();
        int recordTypeId = opq2.getInt(1);
        recordTypeMetadata.put(CSWConstants.RECORDTYPEID, new Integer(recordTypeId));
        if (opq2.getString(2) != null)
        {
          recordTypeName = opq2.getString(2);
          recordTypeMetadata.put(CSWConstants.RECORDTYPENAME, recordTypeName);
        }
        if (opq2.getString(3) != null)
        {
          recordTypeNsUrl = opq2.getString(3);
          recordTypeMetadata.put(CSWConstants.RECORDTYPENSURL, recordTypeNsUrl);
        }
         idRtNameMap.put(recordTypeId+"", recordTypeNsUrl+CacheConstants.NS_SEP+recordTypeName);
        if (opq2.getOPAQUE(4) != null)
        {
          xtype = XMLType.createXML(opq2.getOPAQUE(4));
          recordTypeDesc = xtype.getDocument();
          recordTypeMetadata.put(CSWConstants.DESCRIBERECORDTYPE, recordTypeDesc);
          xtype = null;
          recordTypeDesc = null;
        }
        if (opq2.getString(5) != null)
          recordTypeMetadata.put(CSWConstants.DATAPOINTER, opq2.getString(5));
        if (opq2.getObject(6)!= null)
        {
          print("Spatial col not null");
          ARRAY values = (ARRAY)opq2.getObject(6);
          values.getDescriptor();
          Datum[] colArr = values.getOracleArray();
          print("array size: "+colArr.length);
          ArrayList rtCPaths = new ArrayList();
          // case where COLPATHNS is not within the data. need to expand datapath with nsUrl info.
          if (colArr.length > 1)
          {
            for (int i = 0; i < colArr.length; i=i+2)
            {
              // id path entry
              String expPath = expandPath(((CHAR)colArr[i]).getString(),((CHAR)colArr[i+1]).getString());
              rtCPaths.add(expPath);
              print("------ID PATHS : "+((CHAR)colArr[i]).getString());
            }
          }
          else
          {
            rtCPaths.add(((CHAR)colArr[0]).getString());
          }
          recordTypeMetadata.put(CSWConstants.IDPATHS, rtCPaths);
        }
        if (opq2.getObject(7)!= null)
        {
          ARRAY values = (ARRAY)opq2.getObject(7);
          values.getDescriptor();
          Datum[] colArr = values.getOracleArray();
          print("array size: "+colArr.length);
          ArrayList vals = new ArrayList();  //list of list of Strings
          for (int i = 0; i < colArr.length; i++)
          {
            String s = ((CHAR)colArr[i]).getString();
            WSStringTokenizer st = new WSStringTokenizer(s, CSWConstants.SPATIALCOLSEP);
            ArrayList tokens = new ArrayList();
            while (st.hasMoreTokens())
            {
              // Spatial path entry
              tokens.add(st.nextToken());
            }
            vals.add(tokens);
            print("------Spatial Cols: "+((CHAR)colArr[i]).getString());
          }
          recordTypeMetadata.put(CacheConstants.SPATIALCOLS, vals);
        }
        if (opq2.getTimestamp(8) != null)
        {
          recordTypeMetadata.put(CSWConstants.LASTRECORDTYPEUPDATETS, opq2.getTimestamp(8));
        }
        // Here the tsPaths elements are kept in array order as one list under TSPATHS, without the
        // per-type split the full loader performs.
        if (opq2.getObject(9)!= null)
        {
          print("TS Path not null");
          ARRAY values = (ARRAY)opq2.getObject(9);
          values.getDescriptor();
          Datum[] colArr = values.getOracleArray();
          print("array size: "+colArr.length);
          ArrayList vals = new ArrayList();
          for (int i = 0; i < colArr.length; i++)
          {
            vals.add(((CHAR)colArr[i]).getString());
            print("------TS PATH : "+((CHAR)colArr[i]).getString());
          }
          recordTypeMetadata.put(CacheConstants.TSPATHS, vals);
        }
        if (opq2.getOPAQUE(10) != null)
        {
          xtype = XMLType.createXML(opq2.getOPAQUE(10));
          recordTypeDesc = xtype.getDocument();
          recordTypeMetadata.put(CSWConstants.BRIEFXSLPATTERN, recordTypeDesc);
          xtype = null;
          recordTypeDesc = null;
        }
        if (opq2.getOPAQUE(11) != null)
        {
          xtype = XMLType.createXML(opq2.getOPAQUE(11));
          recordTypeDesc = xtype.getDocument();
          recordTypeMetadata.put(CSWConstants.SUMMARYXSLPATTERN, recordTypeDesc);
          xtype = null;
          recordTypeDesc = null;
        }
        if (opq2.getOPAQUE(12) != null)
        {
          xtype = XMLType.createXML(opq2.getOPAQUE(12));
          recordTypeDesc = xtype.getDocument();
          recordTypeMetadata.put(CSWConstants.DCMIXSLPATTERN, recordTypeDesc);
          xtype = null;
          recordTypeDesc = null;
        }
        if (opq2.getString(13) != null)
          recordTypeMetadata.put(CSWConstants.IDEXTRACTORTYPE, opq2.getString(13));
        if (opq2.getObject(14)!= null)
        {
          ARRAY values = (ARRAY)opq2.getObject(14);
          values.getDescriptor();
          Datum[] colArr = values.getOracleArray();
          print("array size: "+colArr.length);
          ArrayList rtCPaths = new ArrayList();
          for (int i = 0; i < colArr.length; i++)
          {
            rtCPaths.add(((CHAR)colArr[i]).getString());
            print("------SRS PATH : "+((CHAR)colArr[i]).getString());
          }
          recordTypeMetadata.put(CSWConstants.SRSPATHS, rtCPaths);
        }
        if (opq2.getString(15) != null)
          recordTypeMetadata.put(CSWConstants.SRSNS, opq2.getString(15));
        
        if (opq2.getString(16) != null)
          recordTypeMetadata.put(CSWConstants.SRSNSALIAS, opq2.getString(16));
        
        if (opq2.getString(17) != null)
          recordTypeMetadata.put(CSWConstants.RTXSDREF, opq2.getString(17));

        // set recordType info back in cache.
        Hashtable rtMDHt = getTypeInfo();
        if (rtMDHt == null)
          rtMDHt = new Hashtable();
        setTypeInfo(rtMDHt);
        // Replaces the whole cached entry for this key, dropping entries that only the full loader
        // stores.
        rtMDHt.put(recordTypeNsUrl+CacheConstants.NS_SEP+recordTypeName, recordTypeMetadata);
      }
    }
    finally 
    {
      if (dolock)
        writerMDUnLock();
      if (opq2 != null)
        opq2.close();
      if (pstmt2 != null)
        pstmt2.close();
    }
  }
  
  /**
   * Reads the capabilities rows; each row with a template replaces capabilitiesInfo and each row
   * with a timestamp replaces capabilitiesUpdateTS, so the last such row wins and a null column
   * leaves the earlier value in place.
   */
  public void loadCSWCapabilitiesInfo(Connection conn) throws SQLException
  {
    OraclePreparedStatement pstmt =  null;
    OracleResultSet opq = null;
    try
    {    
      // get the capabilities template
      StringBuffer sql2 = new StringBuffer(" select LASTCAPABILITYINFOUPDTS, CAPABILITIESINFOTMPL "+
                                             "from MDSYS.CSW_CapabilitiesInfo$");
      pstmt = (OraclePreparedStatement)conn.prepareStatement(sql2.toString());
      logger.finest("DB Command: "+sql2.toString());
      opq = (OracleResultSet)pstmt.executeQuery();
      Hashtable ht = null;
      XMLType xtype = null;
      XMLDocument cInfoDoc = null;
      while (opq.next())
      {
        ht = new Hashtable();
        if (opq.getOPAQUE(2) != null)
        {
          xtype = XMLType.createXML(opq.getOPAQUE(2));
          cInfoDoc = (XMLDocument)xtype.getDocument();
          setCapabilitiesInfo(cInfoDoc);
        }
        if (opq.getTimestamp(1) != null)
          setCapabilitiesUpdateTS(opq.getTimestamp(1));
      }
    }
    finally 
    {
      if (opq != null)
        opq.close();
      if (pstmt != null)
        pstmt.close();
    }
  }
  
  /**
   * Maps a record type id to its key through the map built by loadCSWTypeInfo; an unknown id gives
   * null, and with no type load yet the map is null and the lookup throws NullPointerException.
   */
  public String getRType(int ridx)
  {
    Hashtable idRtNameMap = getRtIdRtNameMap();
    String rname = (String)idRtNameMap.get(ridx+"");
    return rname;
  }
  
  /**
   * Adds or overwrites record view mappings in the three map tables, all keyed by namespace,
   * NS_SEP and view source name. The mapping document is stored only when present, but the target
   * type name and map type are put unconditionally, so they must not be null because Hashtable
   * rejects null values.
   */
  public void loadCSWRecordMapInfo(Connection conn) throws SQLException
  {
    OraclePreparedStatement pstmt =  null;
    OracleResultSet opq = null;
    try
    {    
      // get the record view mappings
      StringBuffer sql = new StringBuffer(" select RECORDTYPENS, viewSrcName, targetTypeName, mapInfo, maptype from MDSYS.CSW_RECORDVIEWMAP$ ");
      pstmt = (OraclePreparedStatement)conn.prepareStatement(sql.toString());
      Hashtable recTypeMap = getRecordTypeMap(); // to hold map Document
      Hashtable recTypeNameMap = getRecordTypeNameMap(); // to hold typename vs rtns and name
      Hashtable mapTypeNameMap = getMapTypeNameMap(); // to hold maptype
      logger.finest("DB Command: "+sql.toString());
      opq = (OracleResultSet)pstmt.executeQuery();
      while (opq.next())
      {
        String recordTypeNs = opq.getString(1);
        String viewSrcName = opq.getString(2);
        String targetTypeName = opq.getString(3);
        recTypeNameMap.put(recordTypeNs+CacheConstants.NS_SEP+viewSrcName, targetTypeName);
        if (opq.getOPAQUE(4) != null)
        {
          XMLType xmlDoc = XMLType.createXML(opq.getOPAQUE(4));
          Document mapInfoDoc = xmlDoc.getDocument();
          recTypeMap.put(recordTypeNs+CacheConstants.NS_SEP+viewSrcName, mapInfoDoc);
        }
        String mapType = opq.getString(5);
        mapTypeNameMap.put(recordTypeNs+CacheConstants.NS_SEP+viewSrcName, mapType);
      }
    }
    finally 
    {
      if (opq != null)
        opq.close();
      if (pstmt != null)
        pstmt.close();
    }
  }  

  /**
   * Loads allowed values for every record type into domainInfo, grouping rows by the key getRType
   * gives their id; rows for one type merge into a single table from parameter name to value list.
   * loadCSWTypeInfo must have run first so the ids resolve. A row with a null value array stores
   * nothing.
   */
  public void loadCSWDomainInfo(Connection conn) throws SQLException
  {
    OraclePreparedStatement pstmt =  null;
    OracleResultSet opq = null;
    String objName = null;
    ArrayList domainValues = null;
    
    try
    {   
      // get domain values of all record types
      StringBuffer sql = new StringBuffer(" select RECORDTYPEID, PropertyName, ParameterName, pValue from MDSYS.CSW_DomainInfo$ ");
      pstmt = (OraclePreparedStatement)conn.prepareStatement(sql.toString());
      logger.finest("DB Command: "+sql.toString());
      opq = (OracleResultSet)pstmt.executeQuery();
      domainValues = null;
      int recordTypeId = -1;
      String recordType = null;
      String parameterName = null; 

      Hashtable ht = getDomainInfo(); // to hold the domain info
      if (ht == null)
        ht = new Hashtable();
      setDomainInfo(ht);
   
      while (opq.next())
      {
        recordTypeId = opq.getInt(1);
        // An id missing from the map gives a null key, which Hashtable.get rejects with
        // NullPointerException.
        recordType = getRType(recordTypeId);
        Hashtable dInfoHt = (Hashtable)ht.get(recordType);
        if (dInfoHt == null)
        {
          dInfoHt = new Hashtable();
          ht.put(recordType, dInfoHt);
        }
        if (opq.getString(2) != null)
        {
         objName = opq.getString(2);
        }
        if (opq.getString(3) != null)
        {
          parameterName = opq.getString(3);
         
        }
        if (opq.getObject(4)!= null)
        {
          ARRAY values = (ARRAY)opq.getObject(4);
          values.getDescriptor();
          Datum[] colArr = values.getOracleArray();
          print("array size: "+colArr.length);
          domainValues = new ArrayList();  //List<String>
          for (int i = 0; i < colArr.length; i++)
          {
            domainValues.add(((CHAR)colArr[i]).getString());
            print("------values : "+((CHAR)colArr[i]).getString());
          }
          // A later row with the same parameter name replaces the earlier value list for that
          // type.
          if (parameterName != null)
            dInfoHt.put(parameterName, domainValues);
        }
      }
    }
    finally 
    {
      if (opq != null)
        opq.close();
      if (pstmt != null)
        pstmt.close();
    }
  }
  
   /**
    * Same load restricted to one record type id; entries for other types stay, and this type's
    * rows merge into its table as in the full load.
    */
   public void loadCSWDomainInfo(Connection conn, int recTypeId) throws SQLException
  {
    OraclePreparedStatement pstmt =  null;
    OracleResultSet opq = null;
    String objName = null;
    ArrayList domainValues = null;
    
    try
    {   
      // get domain values of the given record type
      StringBuffer sql = new StringBuffer(" select RECORDTYPEID, PropertyName, ParameterName, pValue from MDSYS.CSW_DomainInfo$ where recordTypeId = ?");
      pstmt = (OraclePreparedStatement)conn.prepareStatement(sql.toString());
	  pstmt.setInt(1, recTypeId);
      logger.finest("DB Command: "+sql.toString());
      logger.finest("Parameter 1 : "+recTypeId);
      opq = (OracleResultSet)pstmt.executeQuery();
      domainValues = null;
      int recordTypeId = -1;
      String recordType = null;
      String parameterName = null; 

      Hashtable ht = getDomainInfo(); // to hold the domain info
      if (ht == null)
        ht = new Hashtable();
      setDomainInfo(ht);
   
      while (opq.next())
      {
        recordTypeId = opq.getInt(1);
        recordType = getRType(recordTypeId);
        Hashtable dInfoHt = (Hashtable)ht.get(recordType);
        if (dInfoHt == null)
        {
          dInfoHt = new Hashtable();
          ht.put(recordType, dInfoHt);
        }
        if (opq.getString(2) != null)
        {
         objName = opq.getString(2);
        }
        if (opq.getString(3) != null)
        {
          parameterName = opq.getString(3);
         
        }
        if (opq.getObject(4)!= null)
        {
          ARRAY values = (ARRAY)opq.getObject(4);
          values.getDescriptor();
          Datum[] colArr = values.getOracleArray();
          print("array size: "+colArr.length);
          domainValues = new ArrayList();  //List<String>
          for (int i = 0; i < colArr.length; i++)
          {
            domainValues.add(((CHAR)colArr[i]).getString());
            print("------values : "+((CHAR)colArr[i]).getString());
          }
          if (parameterName != null)
            dInfoHt.put(parameterName, domainValues);
        }
      }
    }
    finally 
    {
      if (opq != null)
        opq.close();
      if (pstmt != null)
        pstmt.close();
    }
  }
  
  /**
   * Builds the document with the template's Get and Post endpoint URLs left as they are.
   */
  public XMLDocument computeCSWCapabilities(Connection conn) throws SQLException, XSLException, IOException
  {
    return computeCSWCapabilities(conn, null, null);
  }
  /**
   * Produces a capabilities document from the first row of CSW_CapabilitiesInfo$ or from the
   * cached template, then rewrites the type name lists and the HTTP endpoints. Returns null when
   * neither source yields a document. Whenever the cached template is the source it is cloned
   * first, so the edits below never touch the cache.
   */
  public XMLDocument computeCSWCapabilities(Connection conn, String hostServerUrl, String dispatcherPath) throws SQLException, XSLException, IOException
  {
    OraclePreparedStatement pstmt =  null;
    OracleResultSet opq = null;
    
    Timestamp cacheTS = null;
    XMLDocument xmlDoc = null;
    
    try
    {
      StringBuffer sql2 = new StringBuffer(" select LASTCAPABILITYINFOUPDTS, CAPABILITIESINFOTMPL "+
                                             "from MDSYS.CSW_CapabilitiesInfo$");
      pstmt = (OraclePreparedStatement)conn.prepareStatement(sql2.toString());
      logger.finest("DB Command: "+sql2.toString());
      opq = (OracleResultSet)pstmt.executeQuery();
      XMLType xtype = null;
      // Only the first row is examined; the break at the end of the body ends the loop after one
      // pass.
      while (opq.next())
      {
        if (opq.getTimestamp(1) != null)
         cacheTS = opq.getTimestamp(1);
         // get the latest filtered xsl always if lastupdates are different.
        if (cacheTS != null && capabilitiesUpdateTS != null)
        {
          // With both timestamps known, a newer database timestamp or an empty cache selects the
          // stored template, falling back to a clone of the cache when that column is null;
          // otherwise the cache is cloned. Example: database time T2 after cached time T1 reads
          // the database copy, while equal times reuse the cache.
          if (cacheTS.after(capabilitiesUpdateTS) || capabilitiesInfo == null)
          {
            if (opq.getOPAQUE(2) != null)
            {
              xtype = XMLType.createXML(opq.getOPAQUE(2));
              xmlDoc = (XMLDocument)xtype.getDocument();
            }
            else
            {
              // make clone from cache
              xmlDoc = (XMLDocument)capabilitiesInfo.cloneNode(true);
            }
          }
          else
          {
            if (capabilitiesInfo != null)
            { 
              xmlDoc = (XMLDocument)capabilitiesInfo.cloneNode(true);
            }
          } 
        }
        else
        {
          // Without both timestamps, the database template is preferred and a clone of the cache
          // is the fallback.
          if (opq.getOPAQUE(2) != null)
          {
            xtype = XMLType.createXML(opq.getOPAQUE(2));
            xmlDoc = (XMLDocument)xtype.getDocument();
          }
          else
          {
            if (capabilitiesInfo != null)
            { 
              xmlDoc = (XMLDocument)capabilitiesInfo.cloneNode(true);
            }
          }
        }
        break;
      }
    }
    finally
    {
      if (opq != null)
        opq.close();
      if (pstmt != null)
        pstmt.close();
    }
    // construct xml for supported typenames.
    if (xmlDoc != null)
    {
      // Type keys come from typeInfo in the Hashtable's enumeration order, which fixes the index i
      // that numbers the prefixes below.
      Enumeration n = getTypeInfo().keys();
      ArrayList typeNames = new ArrayList();
      while (n.hasMoreElements())
        typeNames.add((String)n.nextElement());

      XMLElement docElem = (XMLElement)xmlDoc.getDocumentElement();
      // element carrying the csw and ows namespace declarations, used to resolve prefixes
      XMLElement nsResv = (XMLElement)new XMLDocument().createElement("cswNSResolve");
      nsResv.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:csw", CSWConstants.CSW_URL);
      nsResv.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:ows", CSWConstants.OWS_URL);
      // get List of names and add
      Node infoNode = null;
      // The template has to contain this parameter element; otherwise item(0) is null and
      // removeChildren throws.
      infoNode = (docElem.selectNodes(
              "/csw:Capabilities/ows:OperationsMetadata/ows:Operation[@name='DescribeRecord']/ows:Parameter[@name='typeName']", nsResv)).item(0);
      // delete the existing value nodes and recreate
     removeChildren(infoNode);
      for ( int i=0; i < typeNames.size(); i++)
      {
        // Keys whose namespace segment is null or the NULL marker are listed by bare name; others
        // get prefix ns followed by the index i, declared on the root element unless that prefix
        // is already set. Example: the third key, u NS_SEP R, becomes ns2:R with xmlns:ns2 bound
        // to u.
        String RS_ns = CSWProcessor.getNsUrlSegment((String)typeNames.get(i));
        String RName = CSWProcessor.getNameSegment((String)typeNames.get(i));
      
        if (RS_ns == null || RS_ns.equals(CSWConstants.NULL))
        {
          XMLElement valNode = (XMLElement)xmlDoc.createElementNS(CSWConstants.OWS_URL,"ows:Value");
          infoNode.appendChild(valNode);
          valNode.appendChild(xmlDoc.createTextNode(RName));
        }
        else
        {
          if (docElem.getAttribute("xmlns:ns"+i) == null || docElem.getAttribute("xmlns:ns"+i).equals(""))
            docElem.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:ns"+i, CSWProcessor.getNsUrlSegment((String)typeNames.get(i)));
          XMLElement valNode = (XMLElement)xmlDoc.createElementNS(CSWConstants.OWS_URL,"ows:Value");
          infoNode.appendChild(valNode);
          valNode.appendChild(xmlDoc.createTextNode("ns"+i+":"+RName));
        }
      }
      // construct xml for supported getRecords typenames.
      infoNode = (docElem.selectNodes(
              "/csw:Capabilities/ows:OperationsMetadata/ows:Operation[@name='GetRecords']/ows:Parameter[@name='TypeName']", nsResv)).item(0);
      // delete the existing value nodes and recreate
     removeChildren(infoNode);
      // Same listing for the GetRecords TypeName parameter; the same index gives the same prefix,
      // so the declarations added in the loop above are reused.
      for ( int i=0; i < typeNames.size(); i++)
      {
        String RS_ns = CSWProcessor.getNsUrlSegment((String)typeNames.get(i));
        String RName = CSWProcessor.getNameSegment((String)typeNames.get(i));
      
        if (RS_ns == null || RS_ns.equals(CSWConstants.NULL))
        {
          XMLElement valNode = (XMLElement)xmlDoc.createElementNS(CSWConstants.OWS_URL,"ows:Value");
          infoNode.appendChild(valNode);
          valNode.appendChild(xmlDoc.createTextNode(RName));
        }
        else
        {
          if (docElem.getAttribute("xmlns:ns"+i) == null || docElem.getAttribute("xmlns:ns"+i).equals(""))
            docElem.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:ns"+i, CSWProcessor.getNsUrlSegment((String)typeNames.get(i)));
          XMLElement valNode = (XMLElement)xmlDoc.createElementNS(CSWConstants.OWS_URL,"ows:Value");
          infoNode.appendChild(valNode);
          valNode.appendChild(xmlDoc.createTextNode("ns"+i+":"+RName));
        }
      }
      // change URI info for all get and post http operations listed.
      Node uriNode = null;
      // Every Get endpoint's xlink:href becomes hostServerUrl and every Post endpoint's becomes
      // dispatcherPath; a null argument leaves those attributes as the template has them.
      NodeList nodeList = (docElem.selectNodes(
              "//ows:OperationsMetadata/ows:Operation/ows:DCP/ows:HTTP/ows:Get", nsResv));
      for (int i = 0; i < nodeList.getLength(); i++)
      {
        uriNode = nodeList.item(i);
        if (hostServerUrl != null)
          ((XMLElement)uriNode).setAttributeNS("http://www.w3.org/1999/xlink", "xlink:href", hostServerUrl);
      }
      nodeList = (docElem.selectNodes(
              "//ows:OperationsMetadata/ows:Operation/ows:DCP/ows:HTTP/ows:Post", nsResv));
      for (int i = 0; i < nodeList.getLength(); i++)
      {
        uriNode = nodeList.item(i);
        if (dispatcherPath != null)
          ((XMLElement)uriNode).setAttributeNS("http://www.w3.org/1999/xlink", "xlink:href", dispatcherPath);
      }
    }
    return xmlDoc;
  }
 
  /**
   * Removes only the ows Value children, keeping whitespace, comments and other elements. Matches
   * are gathered first because getChildNodes returns a live list whose indexes shift as nodes are
   * removed.
   */
  void removeChildren(Node infoNode)
{
    // remove all previosuly added nodes
    NodeList nodeList = infoNode.getChildNodes();
    ArrayList ns = new ArrayList();
    for (int i = 0; i < nodeList.getLength(); i++)
    {
      Node testNode = nodeList.item(i);
      if (isNotWSNode(testNode))
      {
        if (testNode.getNamespaceURI().equals(CSWConstants.OWS_URL) 
            && testNode.getLocalName().equals("Value"))
        {
          ns.add(testNode);
        }
      }
    }
    for (int i = 0; i < ns.size(); i++)
      infoNode.removeChild((Node)ns.get(i));
}

  /**
   * Returns the first child that is neither a comment nor whitespace-only text, or null when there
   * is none.
   */
  Node getFirstNonWSChildNode(Node node)
  {
    NodeList nodeList = node.getChildNodes();
    for (int i = 0; i < nodeList.getLength(); i++)
    {
      Node testNode = nodeList.item(i);
      if (isNotWSNode(testNode))
      {
        return testNode;
      }
    }
    return null;
  }

  /**
   * Whitespace-only or empty text nodes and comments count as whitespace; every other node,
   * including CDATA sections and processing instructions, counts as content.
   */
  boolean isNotWSNode(Node testNode)
  {
    if ((testNode.getNodeName().equals("#text")) && 
        (testNode.getNodeValue() == null  || 
         testNode.getNodeValue().trim().equals("")))
      return false;
    if (testNode.getNodeType() == Node.COMMENT_NODE)
      return false;
      return true;
    }
    
  /**
   * This class only stores and returns the result set cache; none of its own methods use it.
   */
  public void setResultSetCache(CSWResultSetCache resultSetCache)
  {
    this.resultSetCache = resultSetCache;
  }
  public CSWResultSetCache getCSWResultSetCache()
  {
    return resultSetCache;
  }

  /**
   * Debug output to standard out, written only when debug is true.
   */
  void print(String value)
  {
    if (debug.booleanValue() == true)
    {
      System.out.println(value);
    }
  }  
     
  /**
   * Raw spatial collection paths, one list per inner array of spatialArrList, stored only by the
   * full type load.
   */
  public ArrayList getGenericSpatialCollPathList(String rtName)
  {
    return (ArrayList)(((Hashtable)typeInfo.get(rtName)).get(CacheConstants.GENERICSPATIALCOLLPATH));
  }
  
  /**
   * Normalized counterpart of getGenericSpatialCollPathList; element i of each list comes from the
   * same inner array.
   */
  public ArrayList getNormalizedSpatialCollPathList(String rtName)
  {
    return (ArrayList)(((Hashtable)typeInfo.get(rtName)).get(CacheConstants.NORMALSPATIALCOLLPATH));
  }
  
  /**
   * True only for an exact uppercase Y; unlike getRecordTypeIsIndexCreated, the comparison is
   * case-sensitive, and a missing flag counts as false.
   */
  public boolean isGML3(String rtName)
  {
    String isGML3YN = (String)((Hashtable)typeInfo.get(rtName)).get(CacheConstants.ISGML3);
    if ((isGML3YN != null) &&( isGML3YN.equals("Y")))
      return true;
      else
      return false;
   }
}
