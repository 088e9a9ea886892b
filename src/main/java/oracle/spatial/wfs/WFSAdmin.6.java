package oracle.spatial.wfs;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

import oracle.jdbc.OracleConnection;
import oracle.jdbc.OraclePreparedStatement;
import oracle.jdbc.OracleResultSet;
import oracle.spatial.ws.Path;
import oracle.spatial.ws.PathElement;
import oracle.spatial.ws.cache.CacheConstants;
import oracle.sql.ARRAY;
import oracle.sql.CHAR;
import oracle.sql.Datum;
import org.w3c.dom.Node;

/**
 * Builds and drops the XMLTABLE index on a feature type's wfs_ft_<id>$ table. Both public methods
 * commit on the given connection.
 */
public class WFSAdmin
{
  /* creates an xmltable index on the wfs_ft_n$(datacol) column */
  public static void createXMLTableIndex(OracleConnection conn, String ftNS, String ftName )
    throws SQLException 
  {
    StringBuffer sb = new StringBuffer(); 
    OraclePreparedStatement ps = null;
    OracleResultSet rs = null;

    ArrayList indexCols = null;
    ArrayList indexColTypes = null;
    String xtIdxCreated = null;
    int fetId = -1;
   
    try
    {
    
      // Fetch the list of columns to be indexed
      ps = (OraclePreparedStatement)conn.prepareStatement(
          "select idxPaths, idxPathTypes, xtidxCreated, featureTypeId " +
          " from mdsys.wfs_featureType$ " +
          "where featureTypeName = ? and namespaceUrl = ? "); 

      ps.setString(1, ftName);
      ps.setString(2, ftNS);

      rs = (OracleResultSet)ps.executeQuery();
    
      if(rs.next())
      {
        if(rs.getObject(1) != null)
        {
          print("Index col not null");
          ARRAY idxArray = (ARRAY)rs.getObject(1);
          idxArray.getDescriptor();
          Datum[] elements = idxArray.getOracleArray();
          print("array size: " + elements.length);
          indexCols = new ArrayList();
          int j;
          for(j=0; j<elements.length; j++)
          {
            indexCols.add(((CHAR)elements[j]).getString());
          }
        }
        if(rs.getObject(2) != null)
        {
          print("Index col types not null");
          ARRAY colTypeArray = (ARRAY)rs.getObject(2);
          colTypeArray.getDescriptor();
          Datum[] elements = colTypeArray.getOracleArray();
          print("array size: " + elements.length);
          indexColTypes = new ArrayList();
          int i;

          // each index column is described by 3 components:
          // type name, size and an index flag
          for(i=0; i< elements.length; i+=3)
          {
            String typeName = ((CHAR)elements[i]).getString();

            String precision = null;
            String founClgext = null;

            if(elements[i+1] != null) 
              precision = ((CHAR)elements[i+1]).getString();

            if(elements[i+2] != null) 
              founClgext = ((CHAR)elements[i+2]).getString();

            String[] typeArray = new String[3];
            typeArray[0] = typeName;
            typeArray[1] = precision;
            typeArray[2] = founClgext;

            indexColTypes.add(typeArray);

          }
        }
 
        if(rs.getString(3) != null)
          xtIdxCreated = rs.getString(3);

        fetId = rs.getInt(4);

      }
    }
    finally
    {
      if(rs != null) rs.close();
      if(ps != null) ps.close();
    }

    // The index is rebuilt only when the flag is not "Y" (in any case) and paths are configured.
    // If no feature type row matched, indexCols stays null and nothing is done.
    if(
      ((xtIdxCreated == null) || !xtIdxCreated.toUpperCase().equals("Y")) &&
       (indexCols != null))
    { 
      sb.append(" declare ");
      sb.append(" featureTypeId number ; ");
      sb.append(" dmlStr varchar2(4000); ");
      sb.append(" begin ");
      sb.append(" featureTypeId := ?; ");
               
      // drop the index if it exists
      sb.append(" begin ");
      sb.append(" dmlStr := ' drop index mdsys.wfs_ft_'||featureTypeId ||'$_idx ';");
      sb.append("execute immediate dmlStr;");
      // Errors from the drop are swallowed, so the first build, when no index exists yet, does not
      // abort the block.
      sb.append(" EXCEPTION WHEN OTHERS THEN null; END; ");

      // The index is first created with one virtual dummy column. The real columns are set by the
      // alterindexmodify call that follows, and that call needs the index to exist, so this order
      // must be kept.
      sb.append(" dmlStr := " +
                generateCreateXMLTableIndex(ftNS, ftName, 
                                            indexCols, indexColTypes)+";");
      sb.append("execute immediate dmlStr;");

      sb.append(" dmlStr := " +
                generateXMLTableIndex(ftNS, ftName, 
                                      indexCols, indexColTypes)+";");
      sb.append("execute immediate dmlStr;");

      // Column i of the $_RV table is indexcol<i>, matching the COLUMNS clause from
      // generateXMLTableIndex. idxColTypes must therefore stay index-aligned with the paths.
      for(int i=0; i<indexColTypes.size(); i++)
      {
        String[] typeArray = (String[])indexColTypes.get(i);

        // a "1" as the 3rd component of the array requests a plain index
        // on this column, a "0" a unique one
        if(typeArray[2] != null)
        {
          if(typeArray[2].equals("1"))
          {
            sb.append(" begin ");
            sb.append(" dmlStr := ' drop index mdsys.wfs_ft_'||featureTypeId ||'$_idx_n" + 
                                i + " ';");
            sb.append("execute immediate dmlStr;");
            sb.append(" EXCEPTION WHEN OTHERS THEN null; END; ");
            sb.append(" dmlStr := '  create index mdsys.wfs_ft_'||featureTypeId " +
                      "||'$_idx_n" + i + " on mdsys.wfs_ft_'||featureTypeId" +
                      "||'$_RV(indexCol"+i+") '; ");
            sb.append("execute immediate dmlStr;");
          }
          else if(typeArray[2].equals("0"))
          {
            sb.append(" begin ");
            sb.append(" dmlStr := ' drop index mdsys.wfs_ft_'||featureTypeId ||'$_idx_n" + 
                      i + " ';");
            sb.append("execute immediate dmlStr;");
            sb.append(" EXCEPTION WHEN OTHERS THEN null; END; ");
            sb.append(" dmlStr := '  create unique index " +
                      "mdsys.wfs_ft_'||featureTypeId " +
                      "||'$_idx_n" + i + " on mdsys.wfs_ft_'||featureTypeId" +
                      "||'$_RV(indexCol"+i+") '; ");
            sb.append("execute immediate dmlStr;");
          }
        }
      }

      // This runs only if every execute immediate above succeeded. A failing create raises out of
      // the block, so the flag stays unset and a later call retries.
      sb.append(" update mdsys.WFS_FeatureType$ set xtIdxCreated = ? where featureTypeId = ?;");

      sb.append(" end; ");
      try
      {
        ps = (OraclePreparedStatement)
              conn.prepareStatement(sb.toString()); 

       // Binds follow the three ? in order: the feature type id, the flag value, then the id again
       // for the update's where clause.
       ps.setInt(1, fetId);
       ps.setString(2, "Y");
       ps.setInt(3, fetId);
       print("Index stmt: ");
       print(sb.toString()); 

       ps.execute();

       conn.commit();
      }
      finally
      {
        if(ps != null) ps.close();
      }

     /*
      * grant access to this WFS__RV table to the type role, which is
      * named wfs_typerole_<ft_id>.
      */
      {
        try
        {
         // The id is looked up again by name and namespace. The grant runs after the commit above,
         // as its own statement.
         ps = (OraclePreparedStatement)
             conn.prepareStatement(
" declare ftId number; dmlStr varchar2(4000); begin select featureTypeId into ftId from mdsys.WFS_FeatureType$ where featureTypeName = ? and namespaceUrl = ?; dmlStr := ' grant all on MDSYS.WFS_FT_'||ftId||'$_RV to wfs_typerole_'|| ftId; execute immediate dmlStr; end;"
             ); 

         ps.setString(1, ftName);
         ps.setString(2, ftNS);

         ps.execute();
        }
        finally
        {
         if(ps != null) ps.close();
        }
      }

    }
  }

  public static void dropXMLTableIndex(OracleConnection conn, 
                                       String ftNS, String ftName)
    throws SQLException 
  {
    StringBuffer sb = new StringBuffer("");

    sb.append(" declare ");
    sb.append(" l_featureTypeId number ; ");
    sb.append(" dmlStr varchar2(4000); ");
    sb.append(" begin ");
    // SELECT INTO raises an error when no feature type matches, so nothing is dropped or reset for
    // an unknown type.
    sb.append(" select featureTypeId into l_featureTypeId " + 
                    "from mdsys.wfs_featureType$  " + 
                    "where featureTypeName = ? and namespaceUrl = ?;");

    sb.append(" begin ");
    sb.append(" dmlStr := ' drop index mdsys.wfs_ft_'||l_featureTypeId ||'$_idx ';");
    sb.append(" execute immediate dmlStr;");
    sb.append(" EXCEPTION WHEN OTHERS THEN null; END; ");

    // Clearing the flag lets the next createXMLTableIndex rebuild the index.
    sb.append(" update  mdsys.wfs_featureType$ set  " +
              "xtIdxCreated = null where featureTypeId =  l_featureTypeId;");

    sb.append(" end;");
    
    OraclePreparedStatement ps = null;
    try
    {
      ps = (OraclePreparedStatement)conn.prepareStatement(sb.toString());
      ps.setString(1, ftName);
      ps.setString(2, ftNS);
      print("drop index Str : "+sb.toString());
      ps.execute();
      conn.commit();
    }
    finally
    {
      if(ps != null) ps.close();
    }
  }
  
  private static ArrayList getAliasedColList(Hashtable nsToPrefix, ArrayList paths)
  {
    ArrayList aliasedList = new ArrayList();
    if(paths != null)
    {
      for(int i=0; i<paths.size(); i++)
      {
        String curPath = (String)paths.get(i); 
        StringTokenizer pathToks = new StringTokenizer(curPath, 
                                         CacheConstants.SPATIALPATHELEMSEP);
        boolean isFirstElem = true;
        String outPath = "";
        // The first pass only clears the flag and does not consume a token, so the root element is
        // converted as well. removeRoot drops it later.
        while(pathToks.hasMoreElements())
        {
          if(isFirstElem)
          {
            isFirstElem = false;
            continue;
          }
          // If both steps map to xtns0, a namespaced path Road then @id becomes
          // "xtns0:Road/@xtns0:id". Any '[' predicate is cut off by getNameSegment.
          String curElem =  (String)pathToks.nextElement();
          String nsUrl = getNsUrlSegment(curElem);
          String nameSeg = getNameSegment(curElem);
          if((nsUrl != null) && (!nsUrl.equals(WFSConstants.NULL)))
          {
            // When called from generateXMLTableIndex, every non-NULL namespace URL in these paths
            // has already been given a prefix, so this lookup finds one.
            String nsPrefix = (String)nsToPrefix.get(nsUrl);

            if(nameSeg.indexOf("@") == 0)
              outPath = outPath + "@" + nsPrefix+ ":" +  nameSeg.substring(1);
            else
              outPath = outPath + nsPrefix+ ":" + nameSeg;

            if(pathToks.hasMoreElements())
              outPath = outPath + "/";
          }
          else
          {
            outPath = outPath + nameSeg;

            if(pathToks.hasMoreElements())
              outPath = outPath + "/";
          }
        }
        aliasedList.add(outPath); 
      }
      return aliasedList;
    }
    else
      return null;
  }

  private static boolean isAttributeExtendedPath(String path)
  {
    StringTokenizer elems = new StringTokenizer(path, CacheConstants.SPATIALPATHELEMSEP);

    while(elems.hasMoreElements())
    {
      String pathElem = (String)elems.nextElement();
      if(elems.hasMoreElements())
        continue; // not a leaf elem
      else
        if(pathElem.indexOf(CacheConstants.NS_SEP) >= 0)
        {
          String nameSeg = pathElem.substring(pathElem.indexOf(CacheConstants.NS_SEP)+1);
          if(nameSeg.indexOf("@") == 0)
            return true;
        }
        else
        {
          if(pathElem.indexOf("@") ==0)
            return true;
        }
    }

    return false;
  }

  /**
   * True when the last "/" step starts with "@". An empty path gives false.
   */
  private static boolean isAttributeAliasedPath(String path)
  {
    StringTokenizer elems = new StringTokenizer(path, "/");

    while(elems.hasMoreElements())
    {
      String pathElem = (String)elems.nextElement();
      if(elems.hasMoreElements())
        continue; // not a leaf elem
      else
        if(pathElem.indexOf("@") ==0)
          return true;
    }

    return false;
  }

  
  /**
   * True if any key is a real namespace URL rather than WFSConstants.NULL. An empty table gives
   * false.
   */
  private static boolean isNotNullNSHt(Hashtable nsToPrefixHt)
  {
    boolean out = false;

    Enumeration htKeys = nsToPrefixHt.keys();
    while(htKeys.hasMoreElements())
    {
      String key = (String)htKeys.nextElement();
      if(!key.equals(WFSConstants.NULL))
      {
         
        out = true;
      }
    }
    

    return out;
  }

  private static String generateCreateXMLTableIndex(String ftNS, String ftName, 
                        ArrayList idxCols, ArrayList idxColTypes)
  {

    StringBuffer sb = new StringBuffer(
           "' create index mdsys.wfs_ft_' || featureTypeId || '$_idx on mdsys.wfs_ft_'|| featureTypeId ||'$ p (p.datacol) indextype is sys.xmltableindex parameters (''"); 

    sb.append(" xmltable wfs_ft_'|| featureTypeId ||'$_RV ''''.'''' "); 

    sb.append("columns dummy xmltype path ''''.'''' virtual '')'"); 

    return sb.toString(); 
  }

  private static String generateXMLTableIndex(String ftNS, String ftName,
                                              ArrayList idxCols, 
                                              ArrayList idxColTypes)
  {
    // Generate a map of namespace to prefix for each index spec that is 
    // provided in the featureTypeMetadata for this featureType.
    Hashtable nsToPrefixHt = new Hashtable();
    int validPrefixCount = 0;
    if(idxCols != null)
    {
      for(int i=0; i<idxCols.size(); i++)
      {
        
        // Get the column path and do the NS to prefix
        // translations here.
        String curCol = (String)idxCols.get(i);
        StringTokenizer toks = new StringTokenizer(curCol, 
                                       CacheConstants.SPATIALPATHELEMSEP);
        
        while(toks.hasMoreElements())
        {
          String tok = (String)toks.nextElement();
         
          String nsUrl = getNsUrlSegment(tok);
          getNameSegment(tok);
          
          if((nsUrl != null) && (!nsUrl.equals(WFSConstants.NULL)))
          {
            // Prefixes are xtns0, xtns1 and so on, in first-seen order across all paths. Each
            // distinct URL gets exactly one, and NULL or missing namespaces get none.
            if(nsToPrefixHt.get(nsUrl) == null)
            {                                                      
              nsToPrefixHt.put(nsUrl, "xtns" + validPrefixCount);
              validPrefixCount++;
            }
          }
        }

      }
    } 

    ArrayList aliasedColList = getAliasedColList(nsToPrefixHt, idxCols);


      StringBuffer sb = new StringBuffer(
       "' begin dbms_xmltableindex.alterindexmodify(''MDSYS'', ''WFS_FT_' "+
       "|| featureTypeId || '$_IDX'', ''DEFAULT_GROUP''," +
       " ''WFS_FT_' || featureTypeId || '$'', ''DATACOL'', " +
       "'' xmltable wfs_ft_'|| featureTypeId ||'$_RV ");

    // generate one NS prefix per NS.
    // Write the namespace prefixes to the table now
    if((nsToPrefixHt.size() >0) && isNotNullNSHt(nsToPrefixHt))
    {
      sb.append(" XMLNamespaces (");
      Enumeration prefixedNSs = nsToPrefixHt.keys();
      while(prefixedNSs.hasMoreElements())
      {
        String curNs = (String) prefixedNSs.nextElement();
        String prefix = (String)nsToPrefixHt.get(curNs);
        if(!curNs.equals(WFSConstants.NULL))
        {
          sb.append("''''" + escapeQuotes(curNs, 3) + "''''" + 
                    " as " + "\"" + prefix + "\" ");
          // NULL keys are never stored, so the comma only separates real entries. Hashtable order
          // is unspecified, but each prefix is bound to its own URL, so the order does not matter.
          if(prefixedNSs.hasMoreElements())
            sb.append(",");
        }
      }
      sb.append("), ");
    }
    
    // Need to build the table def
    
    if(!ftNS.equals(WFSConstants.NULL))
    {
      String prefix = (String)nsToPrefixHt.get(ftNS);
      sb.append("''''" + prefix + ":" + escapeQuotes(ftName, 3) + "''''" + " COLUMNS ");
    }
    else
    {
      sb.append("''''" + escapeQuotes(ftName, 3) + "''''" + " COLUMNS ");
    }


      /* The first path element should be removed from each path in order to
       * compute all the column paths relative to the instance template.
       */
      for(int i=0; i<aliasedColList.size(); i++)
      {
        // Paths sit inside three literal levels (dmlStr, the alterindexmodify parameter and the
        // XMLTABLE path literal), so they need level 3. Types and sizes sit outside the path
        // literal, so they need level 2.
        String colPath = escapeQuotes(removeRoot((String)aliasedColList.get(i)), 3);
        String colType = escapeQuotes(((String[])idxColTypes.get(i))[0], 2);
        String colSize = escapeQuotes(((String[])idxColTypes.get(i))[1], 2);

        if(isTypeVarChar(colType))
        {
          // A varchar2 or char column with no size defaults to length 1.
          if((colSize == null) ||
             (colSize.equals("")))
          {
            colSize = "1";
          }
          sb.append("indexcol"+i + " varchar2(" + colSize + ") PATH ");
          // Attribute steps are selected directly, while element steps take their text() value.
          if(isAttributeAliasedPath(colPath))
            sb.append("''''" + colPath + "''''");
          else
            sb.append("''''" + colPath + "/text()''''");
          // A comma goes only between columns, never after the last one.
          if(i < aliasedColList.size()-1)
            sb.append(",");
        }
        else if(isTypeChar(colType))
        {
          if((colSize == null) ||
             (colSize.equals("")))
          {
            colSize = "1";
          }
          sb.append("indexcol"+i + " char(" + colSize + ") PATH ");
          if(isAttributeAliasedPath(colPath))
            sb.append("''''" + colPath + "''''");
          else
            sb.append("''''" + colPath + "/text()''''");
          if(i < aliasedColList.size()-1)
            sb.append(",");
        }
        else if(isTypeTs(colType))
        {
          // ignore precision for this column
          sb.append("indexcol"+i + " timestamp(6) PATH ");
          if(isAttributeAliasedPath(colPath))
            sb.append("''''" + colPath + "''''");
          else
            sb.append("''''" + colPath + "/text()''''");
          if(i < aliasedColList.size()-1)
            sb.append(",");
        }
        else if(isTypeTsTz(colType))
        {
          // ignore precision for this column
          sb.append("indexcol"+i + "  timestamp with time zone PATH ");
          if(isAttributeAliasedPath(colPath))
            sb.append("''''" + colPath + "''''");
          else
            sb.append("''''" + colPath + "/text()''''");
          if(i < aliasedColList.size()-1)
            sb.append(",");
        }
        else if(isTypeDate(colType))
        {
          // ignore precision for this column
          sb.append("indexcol"+i + " DATE PATH ");
          if(isAttributeAliasedPath(colPath))
            sb.append("''''" + colPath + "''''");
          else
            sb.append("''''" + colPath + "/text()''''");
          if(i < aliasedColList.size()-1)
            sb.append(",");
        }
        else
        {
          // other types: append the size only when one is given
          if((colSize != null) && (!colSize.equals("")))
          {
            sb.append("indexcol"+i + " "+ colType+
                       "(" + colSize  + ")" + "  PATH ");
          }
          else
          {
            sb.append("indexcol"+i + " "+ colType + "  PATH ");
          }
          if(isAttributeAliasedPath(colPath))
            sb.append("''''" + colPath + "''''");
          else
            sb.append("''''" + colPath + "/text()''''");
          if(i < aliasedColList.size()-1)
            sb.append(",");
        }
      }
      sb.append("''); end; '");

    return sb.toString();
  }


  /* doubles each single quote once per enclosing string literal level */
  private static String escapeQuotes(String value, int level)
  {
    if(value == null) return null;
    StringBuffer quotes = new StringBuffer("'");
    // Each pass doubles the run of quotes, so level n gives 2^n quotes: level 2 gives 4 and level
    // 3 gives 8. For example, a'b at level 3 becomes a''''''''b.
    for(int i=0; i<level; i++)
      quotes.append(quotes.toString());
    return value.replace("'", quotes.toString());
  }

  private static String removeRoot(String pathStr)
  {
    String tmpPathStr = pathStr;
    if(pathStr == null)
    {
      return null;
    }
    
    if(pathStr.indexOf("/") == 0)
    {
      tmpPathStr = pathStr.substring(1);
    }

    // Drops the first step, so "/xtns0:Road/xtns0:name" becomes "xtns0:name". A path with no
    // further slash is returned whole, because indexOf gives -1 and substring(0) keeps everything.
    return tmpPathStr.substring(tmpPathStr.indexOf("/")+1);
  }
 
  private static String getNsUrlSegment(String pathSeg)
  {
    // Returns the text before NS_SEP, or null when there is no separator or the segment starts
    // with it.
    int nSep = pathSeg.indexOf(CacheConstants.NS_SEP);

    if(nSep ==-1) // no namespace
      return null;
    
    if(nSep == 0)
      return null;

    String nsSegment = pathSeg.substring(0, nSep);
    
    
    if(nsSegment.equals(WFSConstants.NULL))
      return WFSConstants.NULL;
    
    return nsSegment;
  }

  private static String getNameSegment(String pathSeg)
  {
    int nSep = pathSeg.indexOf(CacheConstants.NS_SEP);
    // The name runs from after NS_SEP up to a '[' predicate. For example, "<url><NS_SEP>Road[2]"
    // yields "Road", and a bare "Road" yields "Road".
    int nNameSeg = pathSeg.indexOf('[');

    if(nNameSeg == -1) // no predicate
      if(nSep == -1) // no namespace
            return pathSeg;
      else
        return pathSeg.substring(nSep + CacheConstants.NS_SEP.length());


    else
      if(nSep == -1) // no namespace
        return pathSeg.substring(0, nNameSeg);
      else
        return pathSeg.substring(nSep+CacheConstants.NS_SEP.length(), nNameSeg);
  }
  
  private static ArrayList copyList(ArrayList inputList)
  {
    if(inputList == null) return null;
    ArrayList outputList = new ArrayList();
    for(int i=0; i<inputList.size(); i++)
    {
      outputList.add(inputList.get(i));
    }
    return outputList;
  }

  /**
   * Collapses runs of whitespace to single spaces and trims, so "timestamp   with time  zone"
   * matches isTypeTsTz. An all-blank string yields "".
   */
  private static String adjustWS(String expn)
  {
    if(expn == null) return null;

    String modifiedExpn = "";
    boolean firstToken = true;

    StringTokenizer wsToks = new StringTokenizer(expn);
    
    while(wsToks.hasMoreTokens())
    {
      if(!firstToken)
        modifiedExpn = modifiedExpn + " " + wsToks.nextToken();
      else
      {
        modifiedExpn = wsToks.nextToken();
        firstToken = false;
      }
    }

    return modifiedExpn;

  }

  private static boolean isTypeNumber(String expn)
  {
    expn = adjustWS(expn);
    if(expn.toUpperCase().equals("NUMBER") ||
              expn.toUpperCase().equals("NUMERIC") ||
              expn.toUpperCase().equals("FLOAT") ||
              expn.toUpperCase().equals("DOUBLE PRECISION") ||
              expn.toUpperCase().equals("INTEGER") ||
              expn.toUpperCase().equals("INT") ||
              expn.toUpperCase().equals("DECIMAL") ||
              expn.toUpperCase().equals("DEC") ||
              expn.toUpperCase().equals("REAL") ||
              expn.toUpperCase().equals("SMALLINT"))
      return true;
    else return false;
  }


  private static boolean isTypeTsTz(String expn)
  {
    expn = adjustWS(expn);
    if(expn.toUpperCase().equals("TIMESTAMP WITH TIME ZONE"))
      return true;
    else return false;
  }

  private static boolean isTypeTs(String expn)
  {
    expn = adjustWS(expn);
    if(expn.toUpperCase().equals("TIMESTAMP"))
      return true;
    else return false;
  }

  private static boolean isTypeDate(String expn)
  {
    expn = adjustWS(expn);
    if(expn.toUpperCase().equals("DATE"))
      return true;
    else return false;
  }

  private static boolean isTypeChar(String expn)
  {
    expn = adjustWS(expn);
    if(expn.toUpperCase().equals("CHAR"))
      return true;
    else return false;
  }

  private static boolean isTypeVarChar(String expn)
  {
    expn = adjustWS(expn);
    if(expn.toUpperCase().equals("VARCHAR2"))
      return true;
    else return false;
  }

  private static String expandNSPathAsStr(String expn, ArrayList nsContext, 
                       Hashtable prop, Node caller) throws WFSException
  {
    if (expn == null)
       return null;	

    StringTokenizer pathToks = new StringTokenizer(expn, "/");

    boolean isFirstToken = true;
    String iElement;
    String expandedXPath = "";
    String lname = ""; // no node test anyway
    int maxOccrs = 0;
    while(pathToks.hasMoreTokens())
    {
      boolean isAttribute = false;
      String nsval = null;
      String iElementNSPrefix;

      iElement = pathToks.nextToken();
      
      if(((iElement == null)&&(iElement.equals(""))) || 
         (iElement.indexOf(":") <=-1))
      {
        if(iElement.indexOf("@") == 0)
        {
          isAttribute = true;
        }

          iElementNSPrefix = WFSConstants.NULL;
          nsval = iElementNSPrefix + CacheConstants.NS_SEP +
                  iElement;

        if(isFirstToken)
        {
          expandedXPath = expandedXPath + nsval;
          isFirstToken = false;
        }
        else
        {
          expandedXPath = expandedXPath + CacheConstants.SPATIALPATHELEMSEP + nsval;
        }
        continue;

      }
      else if(iElement.indexOf("@") == 0)
      {
 
        isAttribute = true;
      }
      
      // For an attribute, the prefix text still carries the leading "@", which is stripped below.
      iElementNSPrefix = iElement.substring(0,iElement.indexOf(":"));
      
      if(isAttribute)
         iElementNSPrefix = iElementNSPrefix.substring(1);

      lname = iElement.substring(iElement.indexOf(":")+1);

      if(nsval == null)
      {
        nsval = WFSProcessor.resolveNSValue(prop, caller, "xmlns:" + iElementNSPrefix);
      }            
      
      /* Assume simple xpaths for the time being. WFSException is thrown if
       * the name-space prefix is not properly defined.
       */ 
      if(nsval == null)
        WFSProcessor.throwWFSException("", "WFS-1044", null);
      
      if(isFirstToken)
      {
        if(!isAttribute)
          expandedXPath = expandedXPath + nsval + CacheConstants.NS_SEP + lname;
        else
          expandedXPath = expandedXPath + nsval + 
                          CacheConstants.NS_SEP + "@" +lname;
        isFirstToken = false;
      }
      else
      {
        if(!isAttribute)
          expandedXPath = expandedXPath + CacheConstants.SPATIALPATHELEMSEP + nsval + CacheConstants.NS_SEP + lname;
        else
          expandedXPath = expandedXPath + CacheConstants.SPATIALPATHELEMSEP + nsval + 
                          CacheConstants.NS_SEP + "@"+ lname;
          
      }
    }

    return expandedXPath;
  }

  /**
   * Uses the same parsing as expandNSPathAsStr but builds a Path of PathElement entries.
   * Unprefixed steps get WFSConstants.NULL as namespace.
   */
  private static Path expandNSPath(String expn, ArrayList nsContext, 
                       Hashtable prop, Node caller) throws WFSException
  {
    if (expn == null)
       return null;	

    StringTokenizer pathToks = new StringTokenizer(expn, "/");

    boolean isFirstToken = true;
    String iElement;
    String expandedXPath = "";
    String lname = ""; // no node test anyway
    int maxOccrs = 0;
    Path iPath = new Path();
    PathElement elem = null;
    while(pathToks.hasMoreTokens())
    {
      boolean isAttribute = false;
      String nsval = null;
      String iElementNSPrefix;
      elem = null;

      iElement = pathToks.nextToken();
      
      if(((iElement == null)&&(iElement.equals(""))) || 
         (iElement.indexOf(":") <=-1))
      {
        if(iElement.indexOf("@") == 0)
        {
          isAttribute = true;
        }

          elem = new PathElement();
          elem.set(WFSConstants.NULL, iElement);
          iPath.add(elem);
        continue;

      }
      else if(iElement.indexOf("@") == 0)
      {
 
        isAttribute = true;
      }
      
      iElementNSPrefix = iElement.substring(0,iElement.indexOf(":"));
      
      // For an attribute, the leading "@" is removed from the prefix before it is resolved.
      if(isAttribute)
         iElementNSPrefix = iElementNSPrefix.substring(1);

      lname = iElement.substring(iElement.indexOf(":")+1);

      if(nsval == null)
      {
        nsval = WFSProcessor.resolveNSValue(prop, caller, "xmlns:" + iElementNSPrefix);
      }            
      
      /* Assume simple xpaths for the time being. WFSException is thrown if
       * the name-space prefix is not properly defined.
       */ 

      if(nsval == null)
        WFSProcessor.throwWFSException("", "WFS-1044", null);
      
      elem = new PathElement();

      if(!isAttribute)
        elem.set(nsval, lname);
      else
        elem.set(nsval, "@" +lname);

      iPath.add(elem);

    }

    return iPath;
  }

}
