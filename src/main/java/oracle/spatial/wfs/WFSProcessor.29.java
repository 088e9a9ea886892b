package oracle.spatial.wfs;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

import oracle.jdbc.OracleCallableStatement;
import oracle.spatial.geometry.DataException;
import oracle.spatial.ws.Logger;
import oracle.spatial.ws.WSStringTokenizer;
import oracle.spatial.ws.cache.CacheConstants;
import oracle.spatial.ws.cache.CacheException;
import oracle.sql.ARRAY;
import oracle.sql.ArrayDescriptor;
import oracle.sql.CHAR;
import oracle.sql.Datum;
import org.w3c.dom.Node;

public class WFSProcessor
{
  static Logger logger=Logger.getLogger("oracle.spatial.wfs.WFSProcessor");

  /**
   * Locks the feature type's rows in each of its view tables under one lock token. It then
   * records, per table, which row pointers were locked and which are still pending. The first
   * table's call puts the token into tokens[0], and later tables pass that token back. If
   * releaseTokenForNullPointer is false, tokens[0] must already hold a token. If getToke is false,
   * temp must already hold the row pointers at [0] and the key column names at [1].
   */
  static void lockRowsByIdMTableInternal(boolean initial,Node node,Connection conn,WFSRequest wfsRequest, boolean releaseTokenForNullPointer,
    String featureType, ArrayList srids,int numOfRowstobeLocked,ArrayList lockedIds, ArrayList notlockedIds,Query query,
    Lock lock, UpdateRequest updateReq, DeleteRequest delReq, String [] tokens, int lockLimit, String lockAll, 
    ArrayList rowIds, boolean getToke, ARRAY [] temp) throws SQLException,DataException,CacheException,WFSException
  {
    boolean needsTokenGen = releaseTokenForNullPointer;
    int counter = 0;
    ArrayList whereClauses = new ArrayList();
    ArrayList orderClauses = new ArrayList();    
    String tableAlias="t";
    ArrayList params=new ArrayList();
    String whereClause = wfsRequest.getCacheManager().generateWhereClause(conn, node,featureType, tableAlias,
                                                                           srids,
                                                                           params,
                                                                           wfsRequest.getScopedNSList());
    String orderClause = null;
    if (query != null) 
    {
	orderClause = wfsRequest.getCacheManager().generateOrderClause(conn, query, featureType, tableAlias,
                                                                 srids, params, wfsRequest.getScopedNSList(), query.getIndexViewJoin(),
                                                                 query.getIndexInfo());
    }
    ARRAY idArray2 = null;
    // al is passed only to getIdsToBeLocked. When getToke is false, al stays empty, so a failed
    // lock adds nothing from it to notlockedIds.
    ArrayList al = new ArrayList();
    print("before getIdsToBeLocked");
    ARRAY [] ids = null;
    if (getToke)
    {
      ids=getIdsToBeLocked(initial, node, conn, wfsRequest, featureType, srids, false, null,query,rowIds,al,true, null);    
    }
    else
    {
      ids = temp; 
    }
    print("after getIdsToBeLocked");
    // ids[0] holds the row pointers, each a PK_SEPARATOR_VAL-joined string of key values. ids[1]
    // holds the key column names in the same order as those values, as getKeyValParams reads them.
    ARRAY idArray1= ids[0];
    ARRAY rowPointerIdArray=ids[1];
    ArrayList allTables = wfsRequest.getCacheManager().getViewTables(featureType);
    String dVTable = wfsRequest.getCacheManager().getFeatureTableName(featureType);
    ArrayList globalKeys = wfsRequest.getCacheManager().getPrimaryKeyCols(featureType);

    Hashtable tableWiseRowPointers = new Hashtable();
    Hashtable pendingRowPointersTableWise = new Hashtable();
    for (int tt=0; tt<allTables.size(); tt++) 
    {
	  // Use the view table's own keys when it has them, else the primary key columns
		String viewTable = (String)allTables.get(tt);
		ArrayList keysToBeUsed = wfsRequest.getCacheManager().getViewTableKeys(featureType,viewTable);
		if (keysToBeUsed == null) {
			keysToBeUsed = globalKeys;
		}
                ArrayList allKeys = wfsRequest.getCacheManager().getTableKeys(featureType, viewTable);
		  String str1 = generateViewTableWhereClause(whereClause,dVTable,keysToBeUsed,allKeys);
		  
		  ARRAY idArray=null;
		  if (wfsRequest.getCacheManager().isFormattedFTPKCols(featureType)) 
		  {
		      ArrayList formattedFtKeys = new ArrayList();
		      formattedFtKeys = wfsRequest.getCacheManager().getFormattedViewTablekeys(featureType, viewTable);
		      idArray = convertArrayListToStringList(formattedFtKeys,conn);         
		  }
		  else
		  {
		      idArray = getSQLParams(allKeys,conn);
	          }
		  
		  print("before getKeyValParams");
		  // Each row pointer is rewritten in this table's own key columns, so the lock call gets
		  // values it can match against the view table.
		  ARRAY rowPointerArray=getKeyValParams(keysToBeUsed,allKeys,rowPointerIdArray,idArray1,conn);
		  print("before getKeyValParams");

		  // View table names must be owner-qualified, because a name without a dot makes substring
		  // throw.
		  String ownerName=viewTable.substring(0,viewTable.indexOf("."));
		  String tempViewTable=viewTable.substring((viewTable.indexOf(".")+1));
	    // Only the first table takes this branch. Its call creates the token, and needsTokenGen is
	    // cleared once it succeeds.
	    if(needsTokenGen)
	    {
				OracleCallableStatement stmt = null;
		ArrayList rowPointerArrayList = null;
		ArrayList pendingListArrayList = null;
		boolean error = false;
		try {
	      // This is the function form: the token it returns is read from parameter 1 into
	      // tokens[0].
	      stmt=(OracleCallableStatement)conn.prepareCall(" begin ? := MDSYS.SDO_WFS_LOCK.lockRowsById(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, null, null, ?) ; end;");
	      stmt.registerOutParameter(1, Types.VARCHAR);
	      stmt.setString(2, ownerName);
	      stmt.setString(3, tempViewTable);
	      stmt.setString(4, tableAlias);
	      stmt.setInt(5, lockLimit);
	      stmt.registerOutParameter(6, Types.ARRAY,"MDSYS.ROWPOINTERLIST");
	      stmt.registerOutParameter(7, Types.ARRAY,"MDSYS.ROWPOINTERLIST");
	      stmt.setString(8, lockAll);
	      print(" lockAll : "+lockAll);
	      stmt.setARRAY(9, idArray);
	      stmt.setString(10,"N");
	      stmt.setARRAY(11, rowPointerArray);
	      stmt.setInt(12, -1);
	      
				print(" numOfRowsToBeLocked: "+numOfRowstobeLocked);
	      
	      stmt.setQueryTimeout(WFSConstants.QUERYTIMEOUT);

              logger.finest(
                 "DB Command :  begin ? := MDSYS.SDO_WFS_LOCK.lockRowsById(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, null, null, ?) ; end;");
              logger.finest("Parameter 1: OUT OracleTypes.VARCHAR");
              logger.finest("Parameter 2: "+ownerName);
              logger.finest("Parameter 3: "+tempViewTable);
              logger.finest("Parameter 4: "+tableAlias);
              logger.finest("Parameter 5: "+lockLimit);
              logger.finest("Parameter 6:  OUT MDSYS.ROWPOINTERLIST");
              logger.finest("Parameter 7:  OUT MDSYS.ROWPOINTERLIST");
              logger.finest("Parameter 8: "+lockAll);
              if(idArray==null)
              {
                logger.finest("Parameter 9 : null");
              }
             else
             {
                logger.finest("Parameter 9(length):  "+idArray.length());
                logger.finest("Parameter 9 Content (BEGIN)");
                Datum[] dat =idArray.getOracleArray();
                for(int ii=0;ii<idArray.length();ii++)
                {
                  logger.finest(dat[ii].stringValue());
                }
                logger.finest("Parameter 9 Content (END)");
             }
              logger.finest("Parameter 10: N");
              if(rowPointerArray==null)
              {
                logger.finest("Parameter 11 : null");
              }
             else 
             {
              logger.finest("Parameter 11(length):  "+rowPointerArray.length());
              logger.finest("Parameter 11 Content (BEGIN)");
              Datum[] dat =rowPointerArray.getOracleArray();
              for(int ii=0;ii<rowPointerArray.length();ii++)
              {
                logger.finest(dat[ii].stringValue());
              }
              logger.finest("Parameter 11 Content (END)");
             } 
              logger.finest("Parameter 12: -1");
	    
	    stmt.execute();
	    (tokens)[0] = stmt.getString(1);
	      if(stmt.getARRAY(6)!=null)
	    {
                ARRAY  array1 = (stmt.getARRAY(6));
	        ArrayDescriptor d = array1.getDescriptor();
	        Datum[] dat =array1.getOracleArray();
        	rowPointerArrayList = new ArrayList();
                for (int ii=0;ii<dat.length; ii++)
                {
                  rowPointerArrayList.add(((CHAR)dat[ii]).getString());
                }
              
	    }
	      if(stmt.getARRAY(7)!=null)
	    {
                ARRAY  array1 = (stmt.getARRAY(7));
	        ArrayDescriptor d = array1.getDescriptor();
	        Datum[] dat =array1.getOracleArray();
        	pendingListArrayList = new ArrayList();
                for (int ii=0;ii<dat.length; ii++)
                {
                  pendingListArrayList.add(((CHAR)dat[ii]).getString());
                }
              
	    }
		} catch (SQLException e){
			// When lockAll is "N", a failed lock still leaves the caller a usable token. Every id
			// in al is reported as not locked before the exception is rethrown.
			if ((lockAll != null) && (lockAll.equals("N"))){
				if (stmt != null){
					stmt.close();
					stmt = null;
					error = true;
				}
				// the lock failed, so hand out a fresh token instead
				try {
					stmt = (OracleCallableStatement)conn.prepareCall("begin ? := MDSYS.SDO_WFS_LOCK.generateTokenId; end;");
					stmt.registerOutParameter(1,Types.VARCHAR);
					stmt.execute();
					tokens[0] = stmt.getString(1);
				} finally {
					if (stmt != null){
						stmt.close();
						stmt = null;
					}
				}
				for (int zz=0; zz<al.size(); zz++) {
                                          notlockedIds.add((String)al.get(zz));
				}
			} 
			throw e;
		} finally {
			if ((stmt != null) && (!error)){
				stmt.close();
				stmt=null;
			}
		}
		needsTokenGen = false;
		tableWiseRowPointers.put(viewTable,rowPointerArrayList);
		pendingRowPointersTableWise.put(viewTable,pendingListArrayList);
	    }
	    else
	    {
              // Later tables reuse the token from the first call, so all their rows are held under
              // one lock. This procedure form takes the token as parameter 1.
              String token = tokens[0];
              ARRAY rowPointerArrayTemp = null;
              ARRAY pendingListArray =null;
              ArrayList rowPointerArrayList = null;
              ArrayList pendingListArrayList = null;
              OracleCallableStatement stmt =null;
            try
            {
              stmt=(OracleCallableStatement)conn.prepareCall(" begin  MDSYS.SDO_WFS_LOCK.lockRowsById(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, null, null, ?) ; end;");
              stmt.setString(1, token);         
              stmt.setString(2, ownerName);
              stmt.setString(3, tempViewTable);
              stmt.setString(4, tableAlias);
              stmt.setInt(5, lockLimit);
              stmt.registerOutParameter(6, Types.ARRAY,"MDSYS.ROWPOINTERLIST");
              stmt.registerOutParameter(7, Types.ARRAY,"MDSYS.ROWPOINTERLIST");
              
              stmt.setString(8, lockAll);
              print(" lockAll : "+lockAll);
              stmt.setARRAY(9, idArray);
              stmt.setString(10,"N");
              stmt.setARRAY(11, rowPointerArray);
              stmt.setInt(12, -1);
              
              print(" numOfRowsToBeLocked: "+numOfRowstobeLocked);
              
              stmt.setQueryTimeout(WFSConstants.QUERYTIMEOUT);

              logger.finest(
                "DB Command :  begin ? := MDSYS.SDO_WFS_LOCK.lockRowsById(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, null, null, ?) ; end;");
              logger.finest("Parameter 1: OUT OracleTypes.VARCHAR");
              logger.finest("Parameter 2: "+ownerName);
              logger.finest("Parameter 3: "+tempViewTable);
              logger.finest("Parameter 4: "+tableAlias);
              logger.finest("Parameter 5: "+lockLimit);
              logger.finest("Parameter 6:  OUT MDSYS.ROWPOINTERLIST");
              logger.finest("Parameter 7:  OUT MDSYS.ROWPOINTERLIST");
              logger.finest("Parameter 8: "+lockAll);
              if(idArray==null)
              {
                logger.finest("Parameter 9 : null");
              }
             else
             {
                logger.finest("Parameter 9(length):  "+idArray.length());
                logger.finest("Parameter 9 Content (BEGIN)");
                Datum[] dat =idArray.getOracleArray();
                for(int ii=0;ii<idArray.length();ii++)
                {
                  logger.finest(dat[ii].stringValue());
                }
                logger.finest("Parameter 9 Content (END)");
             }
              logger.finest("Parameter 10: N");
              if(rowPointerArray==null)
              {
                logger.finest("Parameter 11 : null");
              }
             else
             {
	              logger.finest("Parameter 11(length):  "+rowPointerArray.length());
	              logger.finest("Parameter 11 Content (BEGIN)");
              		Datum[] dat =rowPointerArray.getOracleArray();
	              for(int ii=0;ii<rowPointerArray.length();ii++)
	              {
	                logger.finest(dat[ii].stringValue());
	              }
	              logger.finest("Parameter 11 Content (END)");
             }
              logger.finest("Parameter 12: -1");
	  stmt.execute();
	      if(stmt.getARRAY(6)!=null)
	    {
	     ARRAY  array1 = (stmt.getARRAY(6));
	     ArrayDescriptor d = array1.getDescriptor();
	     Datum[] dat =array1.getOracleArray();
             rowPointerArrayList = new ArrayList();
	      for (int ii=0;ii<dat.length; ii++)
	      {
		rowPointerArrayList.add(((CHAR)dat[ii]).getString());
	      }
	    }
	      if(stmt.getARRAY(7)!=null)
	    {
	     ARRAY  array1 = (stmt.getARRAY(7));
	     ArrayDescriptor d = array1.getDescriptor();
	     Datum[] dat =array1.getOracleArray();
	     pendingListArrayList = new ArrayList();
	      for (int ii=0;ii<dat.length; ii++)
	      {
		      pendingListArrayList.add(((CHAR)dat[ii]).getString());
	      }
	    } 
            }
            catch (SQLException sqle)
            {
	      // Unlike the first table's failure path, no new token is generated here, since tokens[0]
	      // already holds one.
	      if ((lockAll != null) && (lockAll.equals("N")))
	      {
		      for (int zz=0; zz<al.size(); zz++) {
                                      notlockedIds.add((String)al.get(zz));
		      }
	      }           
		     throw sqle;
            }
            finally
            {
              if (stmt!=null) stmt.close();stmt=null;
            }
		tableWiseRowPointers.put(viewTable,rowPointerArrayList);
		pendingRowPointersTableWise.put(viewTable,pendingListArrayList);
	    }
	}
        // A negative count means no limit and skips both the trimming and the shortfall check.
        if(numOfRowstobeLocked >-1)
	{
		idArray1.getOracleArray();
		ArrayList lockedIdsArrayList = new ArrayList();

                // A row counts as locked for the feature only if it is locked in every view table.
                // The intersection keeps the first table's order.
                for(int ii=0;ii<allTables.size();ii++)
		{
		  String viewTable = (String)allTables.get(ii);
		  if(ii==0)
		  {
		    lockedIdsArrayList = (ArrayList)tableWiseRowPointers.get(viewTable);
		  }
		  else lockedIdsArrayList = findIntersection(lockedIdsArrayList, 
	                           (ArrayList)tableWiseRowPointers.get(viewTable));	
		}
		
		if (numOfRowstobeLocked <lockedIdsArrayList.size())
		{
		  // keep only the requested number of rows locked and release the rest
		  ArrayDescriptor idDescriptor = ArrayDescriptor.createDescriptor ("MDSYS.ROWPOINTERLIST", conn);
		  // For example, with 3 rows requested and 5 locked in all tables, the first 3 of the
		  // intersection are kept and the other 2 are released in each table.
		  CHAR[] sqlParamArray1 = new CHAR[numOfRowstobeLocked];
		  for (int i=0;i<numOfRowstobeLocked; i++)
		  {
		  	String rid = (String)lockedIdsArrayList.get(i);
		  	sqlParamArray1[i] = new CHAR(rid,
		  	CHAR.DEFAULT_CHARSET);
		  }
		  ARRAY rowPointerIdArray1 = new ARRAY (idDescriptor, conn, sqlParamArray1);
		  Hashtable hash1 = new Hashtable();
		  for(int ii=0;ii<allTables.size();ii++)
		  {
                        String viewTable = (String)allTables.get(ii);
			ArrayList keysToBeUsed = wfsRequest.getCacheManager().getViewTableKeys(featureType,viewTable);
			if (keysToBeUsed == null) {
				keysToBeUsed = globalKeys;
			}
                        ArrayList allKeys = wfsRequest.getCacheManager().getTableKeys(featureType, viewTable);
		        ARRAY idArray=getSQLParams(allKeys,conn);
		        // The kept row pointers are mapped onto this table's keys. tableWiseRowPointers
		        // then holds only those, and hash1 gets whatever this table locked beyond them.
		        ARRAY rowPointerArray2=getKeyValParams(keysToBeUsed,allKeys,rowPointerIdArray,rowPointerIdArray1,conn);
		        ARRAY rowPointerArray2Temp=getKeyValuesTobeUnLocked((ArrayList)tableWiseRowPointers.get(viewTable),rowPointerArray2,conn);
			tableWiseRowPointers.put(viewTable,getArray(rowPointerArray2));
			hash1.put(viewTable,getArray(rowPointerArray2Temp));

		
		        String ownerName=viewTable.substring(0,viewTable.indexOf("."));
		        String tempViewTable=viewTable.substring((viewTable.indexOf(".")+1));
		  }
		 
		  // The surplus rows are released under the same token, table by table.
		  unLockRows(conn,wfsRequest,tokens[0] ,featureType,hash1);
		} 
		else if(numOfRowstobeLocked >lockedIdsArrayList.size())
		{
		  Enumeration e = (Enumeration)pendingRowPointersTableWise.keys();

	          boolean shouldUnlockBecauseError = false;
	          while(e.hasMoreElements())
	          {
		        String elem = (String)e.nextElement();
		        ArrayList temp1 = (ArrayList)pendingRowPointersTableWise.get(elem);
		        // An empty pending list means that table has no rows left waiting. A null or
		        // non-empty list turns the shortfall into an error: everything locked is released
		        // before WFS-1027 is raised.
		        if(temp1!=null &&(temp1.size()<=0))
		        {}
		        else { shouldUnlockBecauseError = true; }
	          }
	          if(shouldUnlockBecauseError)
	          {
		      unLockRows(conn,wfsRequest,tokens[0],featureType,tableWiseRowPointers);
		      throwWFSException(wfsRequest, "WFS-1027", null);
	          }
		}
	}

    for(int ii=0;ii<allTables.size();ii++)
    {
        String viewTable = (String)allTables.get(ii);
        ArrayList allKeys = wfsRequest.getCacheManager().getTableKeys(featureType, viewTable);
        ArrayList al1 = (ArrayList)tableWiseRowPointers.get(viewTable);
        ArrayList pel = (ArrayList)pendingRowPointersTableWise.get(viewTable);
        // lockedIds and notlockedIds are filled from the first table whose key count matches the
        // feature's primary key. Those ids are therefore in feature-key form. Every other table is
        // skipped.
        if(globalKeys.size()!=allKeys.size()) continue; 
        else
        {
          for (int zz=0; zz<al1.size(); zz++) {
	        lockedIds.add((String)al1.get(zz));
          }
          for (int dd=0; dd<pel.size(); dd++) {
                notlockedIds.add((String)pel.get(dd));
          }
        break;
        }
    }
    // rowIds is cut down in place to the entries whose ids were locked, in lockedIds order, so the
    // caller's list object is kept. Each locked id is found by its position in al, so rowIds must
    // line up with al.
    if ((rowIds != null) && (rowIds.size() >0) && ((notlockedIds.size() >0) || (numOfRowstobeLocked > -1))) {
        ArrayList modifiedRowIds = new ArrayList();
        for (int zz=0; zz<lockedIds.size(); zz++) {
              int index = getIndex((String)lockedIds.get(zz),al);
              modifiedRowIds.add((Hashtable)rowIds.get(index));
        }
        rowIds.clear();
	for (int zz=0; zz<modifiedRowIds.size(); zz++) {
		rowIds.add((Hashtable)modifiedRowIds.get(zz));
	}
    }
        // Each request that is present gets the per-table map of locked row pointers. The delete
        // request also gets the locked ids.
        if (query != null)
            query.setTableLockInfo(tableWiseRowPointers);
        if (lock != null)
            lock.setTableLockInfo(tableWiseRowPointers);
        if (updateReq != null)
            updateReq.setTableLockInfo(tableWiseRowPointers);
        if (delReq != null)
        {
            delReq.setTableLockInfo(tableWiseRowPointers);
            delReq.setDeleteCacheRows(lockedIds);
        }
        
   }
/**
 * Returns the entries of al1 that also appear in al2, in al1 order. Duplicates in al1 are kept.
 */
static ArrayList findIntersection(ArrayList al1, ArrayList al2)
{
	ArrayList insecRowPointers = new ArrayList();
	for (int dd=0; dd<al1.size(); dd++) {
		int some = getIndex((String)al1.get(dd),al2);
		if (some <0) continue;
		else {
			insecRowPointers.add((String)al1.get(dd));
		}
	}
	return insecRowPointers;
}
 /**
   * Returns the row pointers of the locked list that are not in the given array.
   **/

  static ARRAY getKeyValuesTobeUnLocked(ArrayList locked, ARRAY rwParams1, Connection conn) 
	throws SQLException
  {
        // locked must not be null. rwParams1 may be null, and then every locked entry is returned.
        // An empty result still produces a zero-length ARRAY rather than null.
        ArrayList list1 = new ArrayList();
        if(rwParams1!=null)
        {
          Datum[] dat =rwParams1.getOracleArray();
          for (int ii=0;ii<dat.length; ii++)
          {
            list1.add(((CHAR)dat[ii]).getString());
          }
        }
        ArrayList unlockList = new ArrayList();
        for (int zz=0; zz<locked.size(); zz++) {
                String rowPointerId = (String)locked.get(zz);
                if (getIndex(rowPointerId,list1) == -1) {
                        unlockList.add(rowPointerId);
                }
        }

        ArrayDescriptor d = ArrayDescriptor.createDescriptor("MDSYS.ROWPOINTERLIST", conn);

        CHAR[] sqlParamArray = new CHAR[unlockList.size()];
        for(int i=0;i<unlockList.size();i++)
        {

                sqlParamArray[i] = new CHAR((String)unlockList.get(i),
                                                                CHAR. DEFAULT_CHARSET);
        }

	ARRAY  array = new ARRAY (d, conn, sqlParamArray);
        return array;	
  
  }
     /**
      * A null ARRAY gives an empty list, never null.
      */
     static ArrayList getArray(ARRAY array) throws SQLException {
                ArrayList rowPointerArrayList = new ArrayList();
            if(array!=null)
            {
                Datum[] dat =array.getOracleArray();
              for (int ii=0;ii<dat.length; ii++)
              {
                rowPointerArrayList.add(((CHAR)dat[ii]).getString());
              }
            }
                return rowPointerArrayList;
    }

  /**
   * Maps each row pointer's key values onto the table's key columns, without duplicates.
   **/

  static ARRAY getKeyValParams(ArrayList columnNames,ArrayList columnNamesFeatureTable,
    ARRAY rwParams1,ARRAY rwParams2,Connection conn)
	throws SQLException
  {
	// list1 holds the key column names in the order their values appear in each row pointer.
	// columnNames and columnNamesFeatureTable are parallel: a match at index k in one names the
	// output column at k in the other.
	ArrayList list1 = new ArrayList();
	if(rwParams1!=null)
	{
	  Datum[] dat =rwParams1.getOracleArray();
	  for (int ii=0;ii<dat.length; ii++)
	  {
	    list1.add(((CHAR)dat[ii]).getString());
	  }
	}
	ArrayList list2 = new ArrayList();
	Hashtable ht = new Hashtable();
	if(rwParams2!=null)
	{
	  Datum[] dat2 =rwParams2.getOracleArray();
	  for (int i=0;i<dat2.length; i++)
	  {
	    String rowPtrs = ((CHAR)dat2[i]).getString();
	    WSStringTokenizer vat = 
		new WSStringTokenizer(rowPtrs, CacheConstants.PK_SEPARATOR_VAL);
	    ArrayList temp = new ArrayList();
	    int index = 0;
            Hashtable ht2 = new Hashtable();
	    while(vat.hasMoreTokens())
	    {
	      	// A token whose column is not in columnNames is read and dropped, so the token
	      	// position stays in step with list1.
	      	int k = getIndex(((String)(list1.get(index))), columnNames); 
	      	if(k < 0) 
			{vat.nextToken();}
	      	else
			{ 
				String vObj = ((String)(vat.nextToken()));
				String kObj = ((String)(columnNamesFeatureTable.get(k)));
				ht2.put(kObj,vObj);
			}
		index++;
	    }
	 
            // With list1 [A,B,C], columnNames [A,C], columnNamesFeatureTable [X,Z] and sep
            // standing for PK_SEPARATOR_VAL, the row pointer 1 sep 2 sep 3 becomes 1 sep 3. It is
            // rebuilt in columnNamesFeatureTable order.
            String rowId1="";
	    for(int xx = 0; xx<columnNamesFeatureTable.size(); xx++)
	    {
		String q1 = (String)ht2.get((String)columnNamesFeatureTable.get(xx));
                if (xx ==0) {
                        rowId1=q1;
                }
                else {
                        rowId1 = rowId1+CacheConstants.PK_SEPARATOR_VAL+q1;
                }
	    }  
	    // Several row pointers can reduce to the same key values. Only the first is kept, and
	    // list2 keeps first-seen order.
	    if (ht.get(rowId1)==null) {
		ht.put(rowId1,1); 
	    	list2.add(rowId1);
	    }

	  }
	}

        // An empty list2 still produces a zero-length ROWPOINTERLIST rather than null.
        ArrayDescriptor d = ArrayDescriptor.createDescriptor("MDSYS.ROWPOINTERLIST", conn);

        CHAR[] sqlParamArray = new CHAR[list2.size()];
        for(int i=0;i<list2.size();i++)
        {

                sqlParamArray[i] = new CHAR((String)list2.get(i),CHAR. DEFAULT_CHARSET);
        }

	ARRAY  array = new ARRAY (d, conn, sqlParamArray);
	return array;
  }

} // WFSProcessor
