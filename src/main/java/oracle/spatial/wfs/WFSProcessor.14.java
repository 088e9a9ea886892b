package oracle.spatial.wfs;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Hashtable;
import oracle.jdbc.OraclePreparedStatement;
import oracle.jdbc.OracleResultSet;
import oracle.spatial.geometry.DataException;
import oracle.spatial.ws.Logger;
import oracle.spatial.ws.WSProperties;
import oracle.spatial.ws.cache.CacheConstants;
import oracle.spatial.ws.cache.CacheException;
import oracle.spatial.ws.cache.CacheItem;
import oracle.sql.ARRAY;
import oracle.sql.ArrayDescriptor;
import oracle.sql.CHAR;
import oracle.sql.Datum;
import oracle.xdb.XMLType;
import oracle.xml.parser.v2.XMLDocument;
import org.w3c.dom.Node;

/**
 * This class handles the processing and database interaction of the WFS requests.
 **/
public class WFSProcessor
{
	static Logger logger = Logger.getLogger("oracle.spatial.wfs.WFSProcessor");


	/** Debug flag */
	static boolean debug = false;

	/**
	 * Returns true when any entry of spatialColList occurs anywhere inside colName, as a plain
	 * substring match. For example, "/a/b/id" matches "/b/id". A null list gives false. nsList is
	 * not consulted.
	 */
	static boolean isIdColSubset(String colName, ArrayList spatialColList, ArrayList nsList)
	{
		print("in isSpatialColSubset : "+colName);

		if(spatialColList != null)
		{
			for (int i=0; i<spatialColList.size(); i++)
			{
				String spatialColPath = (String)spatialColList.get(i);
				print("in isSpatialColSubset item: "+spatialColPath);
				if (colName.indexOf(spatialColPath) > -1)
				{
					return true;
				}
			}
		}

		return false;
	}


	/**
	 * Builds one UPDATE whose SET uses updateXML with one (path, value) pair per requested
	 * property, then binds everything from cacheItemList in order. The list must follow the
	 * placeholder order: each property's path and value, then the namespace aliases, then the
	 * spatial map, then any row ids that processWhereClause adds for the where part.
	 */
	static void processUpdateDocBased(Connection conn, String whereClause, UpdateRequest request,
	                                  WFSRequest wfsRequest, TransactionResponse wfsResponse, int count,
	                                  String ftNSUrl, String ftName, String tableName)
	                                  throws WFSException
	{
		TransactionRequest tRequest = (TransactionRequest)wfsRequest.getRequest();

		OraclePreparedStatement pstmt  = null;
		OracleResultSet rset = null;

		ArrayList rids = new ArrayList();
		String rowIdClause = "";
		ArrayList rootAttrs   = ((TransactionRequest)wfsRequest.getRequest()).getRootAttrs();
		ArrayList nsList = ((TransactionRequest)wfsRequest.getRequest()).getNSList();
		ArrayList spatialColNameList = wfsRequest.getCacheManager().getFeatureTypeSpatialColList(ftNSUrl+CacheConstants.NS_SEP+ftName);
		String virColNameStr = "";
		ArrayList genColList = new ArrayList();
		ArrayList idPathList = wfsRequest.getCacheManager().getFeatureTypeIdPathList(ftNSUrl+CacheConstants.NS_SEP+ftName);

		try
		{
            CacheItem item = null;
			int hasSpatialCol = 0;
			int spatialColFlag  = 0;
			int idColFlag = 0;

			String xupdateStr = " t.dataCol = updateXML(t.dataCol ";

			// Only root attributes whose value is the feature type namespace are kept.
			// attrArray[0] is the alias and attrArray[1] the URI.
			Hashtable nsAliasList = new Hashtable();
			for (int i=0; i<rootAttrs.size(); i++)
			{
				String[] attrArray = (String[])rootAttrs.get(i);
				if ( attrArray[1].equals(ftNSUrl))
					nsAliasList.put(attrArray[0],attrArray[1]);
			}

			ArrayList cacheItemList = new ArrayList();

			print(" Begin processUpdate ");
			print(" ftNSUrl: "+ ftNSUrl+ " ftName: " + ftName );
			print(" tableName : "+ tableName);
			ArrayList updatePropertiesList = (ArrayList)request.getProperties();
            String spatialMap = null;

            // spatialMap holds one '0' per generic spatial collection path of the feature type. A
            // '1' marks each collection touched by this update, and the map is bound to
            // spatialArrUpdMap.
            if (wfsRequest.getCacheManager().getGenericSpatialCollPathList(ftNSUrl+CacheConstants.NS_SEP+ftName) != null)
			{
                ArrayList collPathList = wfsRequest.getCacheManager().getGenericSpatialCollPathList(ftNSUrl+CacheConstants.NS_SEP+ftName);
                spatialMap = "";
                for (int i=0; i<collPathList.size(); i++)
                {
                    spatialMap = spatialMap + "0";
                }
			}

            for(int i=0; i<updatePropertiesList.size(); i++)
            {
                Object[] property = (Object[])updatePropertiesList.get(i);
                Node updatePropertyNode = request.getPropertyNode(i);
                print("item[0] : "+property[0]);

                if(property[1] != null)
                print("item[1] : "+getFirstNonWSChildNode((Node)property[1]).getNodeValue());

                String propertyName = (String)property[0];
                accumulateNsAliasList(propertyName, rootAttrs, nsAliasList);

                Node valueNode = null;
                if(property[1] != null)
			       valueNode = getFirstNonWSChildNode((Node)property[1]);

                String valStr     = null;
                XMLType xmlTypeProp  = null;
                boolean lastNodeText = false;


                // An element value, one that is neither a text node nor an attribute, is
                // serialized and bound as XMLType. Any other value is bound as a string.
                if((valueNode != null && valueNode.getNodeType() != Node.TEXT_NODE) && (valueNode != null && valueNode.getNodeType() != Node.ATTRIBUTE_NODE))
                {
                    String expandedName = expandNSPath(propertyName,"",nsList,wfsRequest.getCacheManager(),wfsRequest.getScopedNSList(), updatePropertyNode);

                    // Paths given without a leading "/" are made absolute before being bound.
                    if (propertyName.indexOf("/") != 0)
                        propertyName = "/"+propertyName;

                    // Spatial and id detection runs on the namespace-expanded path, so prefixes in
                    // the request do not affect the match.
                    if (isSpatialCollectionProperty(getFirstNonWSChildNode(updatePropertyNode),wfsRequest.getCacheManager(), rootAttrs,
                                                    wfsRequest.getScopedNSList(),
                                                    ftNSUrl+CacheConstants.NS_SEP+ftName))
                    {
                        hasSpatialCol = 1;
                        String expandPropertyName = getNormalizedPath(wfsRequest.getCacheManager(), expandedName);

                        int collIdx = getCollectionIndex(wfsRequest.getCacheManager(), ftNSUrl+CacheConstants.NS_SEP+ftName, expandPropertyName);
                        print("getCollectionIndex   ..... : " + collIdx);

                        spatialMap = modifyUpdMap(spatialMap,collIdx);
                    }

                    if (isSpatialColSubset(expandedName,  spatialColNameList, nsList))
					{
						hasSpatialCol = 1;
						spatialColFlag = 1;
					}

                    if (isIdColSubset(expandedName, idPathList, nsList))
					{
						hasSpatialCol = 1;
						idColFlag = 1;
					}

					// the new value is an element: pass it as XMLType
					XMLDocument propDoc = new XMLDocument();
					Node importNode = propDoc.importNode(valueNode, true);
			        propDoc.appendChild(importNode);

					StringWriter sw = new StringWriter();
			        PrintWriter pw = new PrintWriter(sw);
			        propDoc.print(pw);

					String propertyValueStr = sw.toString();
					xmlTypeProp=new XMLType( conn, propertyValueStr );
				}
				else
				{
					if (valueNode != null)
					{
						valStr = (String)(valueNode.getNodeValue());
					}
					else
					{
						lastNodeText = true;
					}
					if(valStr == null || valStr.equals(""))
					{
						lastNodeText = true;
					}


					String expandedName = expandNSPath(propertyName,"",nsList,wfsRequest.getCacheManager(),wfsRequest.getScopedNSList(), updatePropertyNode);


                    if (isSpatialCollectionProperty(getFirstNonWSChildNode(updatePropertyNode),wfsRequest.getCacheManager(), rootAttrs,
                                                    wfsRequest.getScopedNSList(),
                                                    ftNSUrl+CacheConstants.NS_SEP+ftName))
                    {
                        hasSpatialCol = 1;
                        String expandPropertyName = getNormalizedPath(wfsRequest.getCacheManager(), expandedName);

                        int collIdx = getCollectionIndex(wfsRequest.getCacheManager(), ftNSUrl+CacheConstants.NS_SEP+ftName, expandPropertyName);
                        spatialMap = modifyUpdMap(spatialMap,collIdx);
                    }

                    if (isSpatialColSubset(expandedName,  spatialColNameList, nsList))
					{
						hasSpatialCol = 1;
						spatialColFlag = 1;
					}

					if (isIdColSubset(expandedName,idPathList, nsList))
					{
						hasSpatialCol = 1;
						idColFlag = 1;
					}

					if(!lastNodeText)
					{
						if (propertyName.indexOf("/") != 0)
							propertyName = "/"+propertyName+ "/text()";
						else
							propertyName = propertyName+ "/text()";
					}
					else
					{
						if (propertyName.indexOf("/") != 0)
							propertyName = "/"+propertyName;
					}
				}


				// An empty or missing value binds only the path and passes SQL null as the value.
				// A non-empty text value binds both, with the path ending in "/text()" so that
				// only the text content is replaced.
				if (lastNodeText)
					xupdateStr    = xupdateStr + ", ?, null";
				else
					xupdateStr    = xupdateStr + ", ?, ?";

				item = new CacheItem();
				item.setType(Types.VARCHAR);
				print("propertyPath : "+propertyName);
				item.setContent(propertyName);
				cacheItemList.add(item);

				if (!lastNodeText)
				{
					if (valStr == null)
					{
						item = new CacheItem();
						item.setType(CacheConstants.XML_TYPE);
						item.setContent(xmlTypeProp);
						cacheItemList.add(item);
					}
					else
					{
						item = new CacheItem();
						item.setType(Types.VARCHAR);
						item.setContent((String)valStr);
						print("valStr : "+valStr);
						cacheItemList.add(item);
					}

				}
			}
            // The final placeholder is the namespace alias string for updateXML, bound after all
            // property pairs.
            xupdateStr = xupdateStr + ", ?) ";
            item = new CacheItem();
            item.setType(Types.VARCHAR);
            String nsAliasStr = getNSAliasStr(nsAliasList);
            item.setContent(nsAliasStr);
            print("nsAlias: "+nsAliasStr);
            cacheItemList.add(item);

			// The map is bound only when a spatial item was touched and the feature type has
			// collection paths.
			if(hasSpatialCol == 1 && spatialMap != null && !spatialMap.equals(""))
            {
                item = new CacheItem();
                item.setType(Types.VARCHAR);
                item.setContent(spatialMap);
                cacheItemList.add(item);

                xupdateStr = xupdateStr + " ,  spatialArrUpdMap = ? ";
            }

			if(!virColNameStr.equals(""))
			{
				xupdateStr = xupdateStr + ", "+ virColNameStr;
				for (int i=0; i<genColList.size();i++)
				{
					cacheItemList.add((CacheItem)genColList.get(i));
				}
			}

			ArrayList args = new ArrayList();

			String finalQueryPart = wfsRequest.getCacheManager().generateWhereClause(conn,request.getFilter(),
			                                                                         ftNSUrl + CacheConstants.NS_SEP + ftName,"t", rootAttrs,args,
			                                                                         wfsRequest.getScopedNSList(),
			                                                                         request.getIndexViewJoin(),
			                                                                         request.getIndexInfo(),
			                                                                         request.getSpatialCollInfo());

			// The filter is applied in two steps. First the distinct row ids it matches are
			// selected with the filter binds in args, then the update is restricted to those row
			// ids. This keeps the filter binds out of cacheItemList.
			if(finalQueryPart != null && !finalQueryPart.equals(""))
			{
                String queryStr = null;
                if(hasSpatialCol == 1)
				{
					if (! request.getIndexViewJoin())
					{
                        // The spatial collection FROM segment and the index view ("v") are joined
                        // only when the request carries them, so the filter can refer to their
                        // aliases.
                        if (request.getSpatialCollInfo(ftNSUrl + CacheConstants.NS_SEP + ftName) == null)
                            queryStr = "select distinct(t.rowId) from " + tableName + "  t where " + finalQueryPart;
                        else
                            queryStr = " select distinct(t.rowId) from " + tableName + "  t,  "+
                                     request.getSpatialCollInfo(ftNSUrl + CacheConstants.NS_SEP + ftName).generateFromClauseSegment()+
                                    " where " + finalQueryPart;

                        finalQueryPart = processWhereClause(queryStr, conn, args, wfsRequest, cacheItemList);
					}
					else
					{
                        if (request.getSpatialCollInfo(ftNSUrl + CacheConstants.NS_SEP + ftName) == null)

                            queryStr = " select distinct(t.rowId) from " + tableName + "  t,  " + wfsRequest.getCacheManager().generateXMLTableClause(
                                                                ftNSUrl + CacheConstants.NS_SEP + ftName, request.getIndexInfo()) + " v where "
                                  + finalQueryPart;

                        else
                            queryStr = " select distinct(t.rowId) from " + tableName + "  t,  "+
                                    wfsRequest.getCacheManager().generateXMLTableClause(ftNSUrl + CacheConstants.NS_SEP + ftName, request.getIndexInfo())+ " v, "+
                                    request.getSpatialCollInfo(ftNSUrl + CacheConstants.NS_SEP + ftName).generateFromClauseSegment()+
                                  " where " + finalQueryPart;

                        finalQueryPart = processWhereClause(queryStr, conn, args, wfsRequest, cacheItemList);

					}

					// If any spatial collection, spatial column or id path is changed, the update
					// goes through the "_sview$" view of the table. computeSp and computeId are
					// set to 1 only for the kinds that were touched.
					if(spatialColFlag == 1 && idColFlag == 1)
						xupdateStr = "UPDATE " + tableName + "_sview$ t SET computeSp =1, computeId =1, " + xupdateStr + " " + finalQueryPart;
					else if (spatialColFlag == 1 && idColFlag == 0)
						xupdateStr = "UPDATE " + tableName + "_sview$ t SET computeSp =1, computeId =0, " + xupdateStr + " " + finalQueryPart;
					else if (spatialColFlag == 0 && idColFlag == 1)
						xupdateStr = "UPDATE " + tableName + "_sview$ t SET computeSp =0, computeId =1, " + xupdateStr + " " + finalQueryPart;
					else
						xupdateStr = "UPDATE " + tableName + "_sview$ t SET computeSp =0, computeId =0, " + xupdateStr + " " + finalQueryPart;
				}
				else
				{
					if (! request.getIndexViewJoin())
					{
                        if (request.getSpatialCollInfo(ftNSUrl + CacheConstants.NS_SEP + ftName) == null)
                            queryStr =  " select distinct(t.rowId) from " + tableName + "  t where " + finalQueryPart;
                        else
                            queryStr = " select distinct(t.rowId) from " + tableName + "  t, "+
                                    request.getSpatialCollInfo(ftNSUrl + CacheConstants.NS_SEP + ftName).generateFromClauseSegment()+
                                " where " + finalQueryPart;

                        finalQueryPart = processWhereClause(queryStr, conn, args, wfsRequest, cacheItemList);
					}
					else
					{
                        if (request.getSpatialCollInfo(ftNSUrl + CacheConstants.NS_SEP + ftName) == null)

                            queryStr = " select distinct(t.rowId) from " + tableName + "  t, " + wfsRequest.getCacheManager().generateXMLTableClause(
                                                    ftNSUrl + CacheConstants.NS_SEP + ftName, request.getIndexInfo())+
                                " v where " + finalQueryPart;
                        else
                            queryStr = " select distinct(t.rowId) from " + tableName + "  t, "+
                                wfsRequest.getCacheManager().generateXMLTableClause(ftNSUrl + CacheConstants.NS_SEP + ftName,
                                                                                    request.getIndexInfo())+ " v, "+
                                request.getSpatialCollInfo(ftNSUrl + CacheConstants.NS_SEP + ftName).generateFromClauseSegment()+
                                " where " + finalQueryPart;

                        finalQueryPart = processWhereClause(queryStr, conn, args, wfsRequest, cacheItemList);
					}

					xupdateStr = "UPDATE " + tableName + " t SET " + xupdateStr + " " + finalQueryPart;
				}
			}
			else
			{
				if(hasSpatialCol == 1)
				{
					if(spatialColFlag == 1 && idColFlag == 1)
						xupdateStr = "UPDATE " + tableName + "_sview$ t SET computeSp =1, computeId =1, " + xupdateStr;
					else if (spatialColFlag == 1 && idColFlag == 0)
						xupdateStr = "UPDATE " + tableName + "_sview$ t SET computeSp =1, computeId =0, " + xupdateStr;
					else if (spatialColFlag == 0 && idColFlag == 1)
						xupdateStr = "UPDATE " + tableName + "_sview$ t SET computeSp =0, computeId =1, " + xupdateStr;
					else if (spatialColFlag == 0 && idColFlag == 0)
						xupdateStr = "UPDATE " + tableName + "_sview$ t SET computeSp =0, computeId =0, " + xupdateStr;
				}
				else
				{
					xupdateStr = "UPDATE " + tableName + " t SET " + xupdateStr;
				}
			}

			print(" dbUpdateCommand : "+xupdateStr);

			int updateCount = 0;


			// This block is skipped only when finalQueryPart is "", which processWhereClause
			// returns when the filter matched no rows. A null where part still runs the update
			// with no row restriction.
			if(finalQueryPart == null || !finalQueryPart.equals(""))
			{

				try
				{
					pstmt = (OraclePreparedStatement)conn.prepareStatement( xupdateStr );
					wfsRequest.getCacheManager().bindInputParams( conn, pstmt, cacheItemList );
                    logger.finest("DB Command :"+xupdateStr);
                    WSProperties.logBindParams(logger, cacheItemList);

					updateCount = pstmt.executeUpdate();
					print(" updateCount : " + updateCount);
					pstmt.execute();
				}
				finally
				{
					if ( pstmt != null ) pstmt.close();
				}


				// The update leaves affected row ids in mdsys.wfs_trg_table_temp$. They are
				// collected here as ROWID binds, together with a matching "t.rowid = ? or t.rowid
				// = ?" clause.
				try
	            {
					// get the rowId list from the temp table
		            String tmpQueryStr = "select r from mdsys.wfs_trg_table_temp$ ";
	                pstmt = (OraclePreparedStatement)conn.prepareStatement(tmpQueryStr);
                    logger.finest("DB Command : "+tmpQueryStr);

		            rset = (OracleResultSet)pstmt.executeQuery();

		            while ( rset.next())
		            {
						if(rset.getROWID(1) != null)
						{
							print("ROWID :" + rset.getROWID(1).stringValue());
							rset.getROWID(1).stringValue();

			                item = new CacheItem();
			                item.setType(Types.ROWID);
			                item.setContent(rset.getROWID(1));
			                rids.add(item);
							if(rowIdClause.equals(""))
							{
								 rowIdClause = rowIdClause + " t.rowid = ?";
							}
							else
							{
								 rowIdClause = rowIdClause + " or t.rowid = ?";
							}
						}
		            }
				}
				finally
				{
					if (rset  != null ) rset.close();
					if (pstmt != null ) pstmt.close();
				}



                // The temp table is emptied afterwards so that ids from this update are not read
                // again by a later one.
                try
                {
	                String tmp_delStr = "delete from mdsys.wfs_trg_table_temp$ ";
	                pstmt = (OraclePreparedStatement)conn.prepareStatement(tmp_delStr);
                    logger.finest("DB Command : "+tmp_delStr);
	                updateCount = pstmt.executeUpdate();
                }
                finally
                {
                    if(pstmt != null) pstmt.close();
                }

			}
            wfsResponse.setStatusSuccess(true);
            wfsResponse.setHandle(tRequest.getHandle());
		}
		catch(SQLException e)
		{
			wfsResponse.setStatusSuccess(false);
			wfsResponse.setErrorLocator(request.getHandle());
			wfsResponse.setMessage(e.getMessage());
			wfsResponse.setHandle(tRequest.getHandle());

			if(debug)
				e.printStackTrace(System.out);
			throwWFSException(wfsRequest, "WFS-1013", e);
		}
		catch(DataException e)
		{
			wfsResponse.setStatusSuccess(false);
			wfsResponse.setErrorLocator(request.getHandle());
			wfsResponse.setMessage(e.getMessage());
			wfsResponse.setHandle(tRequest.getHandle());

			if(debug)
				e.printStackTrace(System.out);
			throwWFSException(wfsRequest, "WFS-1014", e);
		}
		catch(CacheException e)
		{
			wfsResponse.setStatusSuccess(false);
			wfsResponse.setErrorLocator(request.getHandle());
			wfsResponse.setMessage(e.getMessage());
			wfsResponse.setHandle(tRequest.getHandle());

			if(debug)
				e.printStackTrace(System.out);
			throwWFSException(wfsRequest, "WFS-1018", e);
		}
		catch(IOException e)
		{
			wfsResponse.setStatusSuccess(false);
			wfsResponse.setErrorLocator(request.getHandle());
			wfsResponse.setMessage(e.getMessage());
			wfsResponse.setHandle(tRequest.getHandle());

			if(debug)
				e.printStackTrace(System.out);
			throwWFSException(wfsRequest, "WFS-1022", e);
		}
	}

	/**
	 * Runs stmt, whose first column must be a ROWID, with the filter binds in args. It returns a
	 * where clause that selects those rows by row id and appends the matching binds to
	 * cacheItemList. It returns "" when no row matches.
	 */
	static String processWhereClause(String stmt, Connection conn, ArrayList args,
	                                 WFSRequest wfsRequest, ArrayList cacheItemList) throws SQLException
	{
		ArrayList res = genRowIds(stmt, conn, args, wfsRequest);

		String newStmt = "";

		if(res == null || res.size() == 0)
		{
			return newStmt;
		}

		String queryPart = " where  ";


		// Below CacheConstants.MAX_ROWS, each row id gets its own "?" in an IN list. Example: 3
		// rows give " t.rowId in ( ?, ?, ?)".
		if (res.size() < CacheConstants.MAX_ROWS)
		{
			queryPart = queryPart + " t.rowId in (";

			for (int i=0; i<res.size(); i++)
			{
				cacheItemList.add((CacheItem)res.get(i));
				if (i==0)
					queryPart = queryPart + " ?";
				else
					queryPart = queryPart + ", ?";
			}

			queryPart = queryPart+")";

			newStmt = queryPart;
		}
		else
		{
			// too many row ids for an IN list: bind them as one collection
			queryPart = queryPart + " mdsys.sdo_wfs_process.isRowIdIn(t.rowId, ?) = 1 ";

			// At or above the limit, the ids are sent as their string values in one
			// MDSYS.ROWPOINTERLIST array, so the statement has a single placeholder however many
			// rows match.
			ArrayDescriptor ad=ArrayDescriptor.createDescriptor("MDSYS.ROWPOINTERLIST",conn);
			Datum[] datumarray = new Datum[res.size()];
			for (int i=0; i< res.size(); i++)
			{
				CacheItem item = (CacheItem)res.get(i);
		    	datumarray[i] = new CHAR(item.strVal(),
		        	                        CHAR.DEFAULT_CHARSET);
			}

			ARRAY a = new ARRAY(ad, conn, datumarray);
			CacheItem item = new CacheItem();
	        item.setType(Types.ARRAY);
	        item.setContent(a);
			cacheItemList.add(item);
			newStmt = queryPart;
		}
		return newStmt;
	}

	/**
	 * Executes the row id query with args bound and returns one ROWID CacheItem per result row. It
	 * returns an empty list when nothing matches. The statement and result set are closed even on
	 * failure.
	 */
	static ArrayList genRowIds(String finalQueryPart, Connection conn, ArrayList args,
	                           WFSRequest wfsRequest) throws SQLException
	{
		ArrayList res = new ArrayList();
		OraclePreparedStatement pstmt = null;
		OracleResultSet rset = null;
		try
		{
			pstmt = (OraclePreparedStatement)conn.prepareStatement(finalQueryPart);
			wfsRequest.getCacheManager().bindInputParams( conn, pstmt, args );
            logger.finest("DB Command :"+finalQueryPart);
			rset = (OracleResultSet)pstmt.executeQuery();
			while (rset.next())
			{
				CacheItem item = new CacheItem();
				item.setType(Types.ROWID);
				item.setContent(rset.getROWID(1));
				res.add(item);
			}
		}
		finally
		{
			if (rset != null)
			{
				rset.close();
			}
			if ( pstmt != null )
			{
				pstmt.close();
			}
		}
		return res;
	}

	/**
	 * Returns a copy of the map with position height set to '1'. Other positions keep '0', and any
	 * other character becomes '1'. Example: ("000", 1) gives "010". A height outside 0..length-1
	 * leaves every flag as it was. spatialArrUpdMap must not be null.
	 */
	static String modifyUpdMap(String spatialArrUpdMap, int height)
	{
	    String newUpdMap = "";

	    for (int i=0; i< spatialArrUpdMap.length(); i++)
	    {
	        if (i == height)
	            newUpdMap = newUpdMap+"1";
	        else
	        {
	            if (spatialArrUpdMap.charAt(i) == '0')
	                newUpdMap = newUpdMap+ "0";
	            else
	                newUpdMap = newUpdMap+"1";
	        }
	    }

	    return newUpdMap;
	}


}
