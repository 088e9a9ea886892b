package oracle.spatial.wfs;
import java.sql.SQLException;
import java.util.ArrayList;

import oracle.jdbc.OracleConnection;
import oracle.jdbc.OraclePreparedStatement;
import oracle.spatial.ws.CollectionPathInfo;
import oracle.spatial.ws.GeomMetaInfo;
import oracle.spatial.ws.PathInfo;
import oracle.spatial.ws.cache.CacheConstants;
import oracle.xdb.XMLType;

/**
 * Publishes WFS feature types by generating and running PL/SQL against MDSYS tables.
 */
public class WFSAdmin {

	/**
	 * Only controls whether the catch in publishFeatureType prints a stack trace.
	 */
	static boolean debug = false;

	/**
	 * Registers one feature type. This covers a row in WFS_FeatureType$, its data table and
	 * sequence, geometry metadata and indexes, optional collection tables, a role with grants, and
	 * the record processing logic. Most null list arguments are treated like empty ones.
	 */
	public static void publishFeatureType(OracleConnection conn,
			XMLType ftXsdInfo,
			XMLType ftDefinition,
			ArrayList<String> docIds,
			String srsName, String nsPrefix, String nsLocal,			
			String ftNsUrl, String ftName,
			ArrayList<PathInfo> spatialPaths,
			ArrayList<PathInfo> mandatoryPaths,
			ArrayList<PathInfo> tsPaths,
			ArrayList<GeomMetaInfo> geomMetaInfos,
			String ftTitle, String ftAbstract,
			String ftXsdRefId,
			boolean createSpatialIdx,
			boolean registerLock,
			ArrayList<PathInfo> numPaths,
			ArrayList<PathInfo> idxPaths,
			ArrayList<String[]> idxColParams,
			boolean createXmlIndex,
			String altNsPrefix, String altNsLocal,
			boolean isSearchable,
			CollectionPathInfo collPathInfo,
			boolean capturesGeomMeta) throws SQLException{
		try{
			// Replace any previous ftXSDinfo
			if (ftXsdRefId != null && ftXsdInfo != null) {
				OraclePreparedStatement pstmSaveFtXsdInfo = null;				
				try {
					StringBuffer saveFtXsdInfoSql = new StringBuffer("");
					saveFtXsdInfoSql.append("begin ");
					saveFtXsdInfoSql.append("delete from mdsys.WFS_ftXSDInfo$ where ftXSDRefId = ?; ");
					saveFtXsdInfoSql.append("insert into mdsys.WFS_ftXSDInfo$ values(?,?); ");
					saveFtXsdInfoSql.append("exception when others then null; ");
					saveFtXsdInfoSql.append("end; ");
				
					pstmSaveFtXsdInfo = (OraclePreparedStatement) conn.prepareStatement(saveFtXsdInfoSql.toString());				
					pstmSaveFtXsdInfo.setString(1, ftXsdRefId);
					pstmSaveFtXsdInfo.setString(2, ftXsdRefId);
					pstmSaveFtXsdInfo.setObject(3, ftXsdInfo);
					pstmSaveFtXsdInfo.execute();
				}finally{
					if(pstmSaveFtXsdInfo != null)
						pstmSaveFtXsdInfo.close();
				}
			}

			print("ftNsUrl : "+ftNsUrl+"\n");
			print("ftName  : "+ftName);

			StringBuffer dbStr = new StringBuffer("");
			// Holds one entry per ? marker in dbStr, in the order the markers are appended. Each
			// "coll(?) := ?" adds an Integer index and then the value, while a slot assigned a
			// literal null adds only its index, so the two must stay in step.
			ArrayList bindMap = new ArrayList();

			dbStr.append("declare ");			
			dbStr.append("mandatoryCols mdsys.StringList := mdsys.StringList();");
			dbStr.append("spatialCols mdsys.StringList:= mdsys.StringList();");
			dbStr.append("numPaths mdsys.StringList:= mdsys.StringList();");
			dbStr.append("idxCols mdsys.StringList:= mdsys.StringList();");
			dbStr.append("idxColTypes mdsys.StringList:= mdsys.StringList();");
			dbStr.append("docIds      mdsys.StringList:= mdsys.StringList();");
			dbStr.append("tsCols      mdsys.StringList:= mdsys.StringList();");
			dbStr.append("collPathInfo mdsys.StringListList:= mdsys.StringListList();");
			dbStr.append("collPathInfoItem mdsys.StringList;");
			dbStr.append("spGeomPInfo mdsys.StringListList:= mdsys.StringListList();");
			dbStr.append("spGeomPInfoItem mdsys.StringList;");
			dbStr.append("spArrGeomPInfo mdsys.StringListList:= mdsys.StringListList();");
			dbStr.append("spArrGeomPInfoItem mdsys.StringList;");
			dbStr.append("spatialPathArrSep      mdsys.StringList:= mdsys.StringList();");
			dbStr.append("featureTypeId number ;");
			dbStr.append("dmlStr varchar2(4000);");
			dbStr.append(" begin ");

			// Get the sequence number for feature type
			dbStr.append(" select mdsys.ft_sq$.nextval into featureTypeId from dual;");

			// Setup geometry columns
			int spatialCtr = 1;
			int sepCtr = 1;
			PathInfo pi;
			String[] pit;
			if(spatialPaths != null){
				for(int i=0; i< spatialPaths.size(); i++){
					pi = spatialPaths.get(i);

					// Every occurrence gets its own spatial column with the same path content; a
					// path with zero occurrences adds none.
					if(pi.getNumOfOccurrences() == 1){
						dbStr.append("spatialCols.EXTEND;");
						dbStr.append("spatialCols(?) := ?;");
						bindMap.add(new Integer(spatialCtr++));
						bindMap.add(pi.getPathContent());
					}else{
						// Has more than one occurrence.
						// Add each occ to spatial Cols.
						// For each spatial occ, add the separator info.

						for(int oc=0; oc<pi.getNumOfOccurrences(); oc++){
							dbStr.append("spatialCols.EXTEND;");
							dbStr.append("spatialCols(?) := ?;");
							bindMap.add(new Integer(spatialCtr++));
							bindMap.add(pi.getPathContent());
						}

						// Now add separator info for this.
						if(pi.getPathSepInfo() != null && pi.getPathSepInfo().size() > 0){
							// Each separator adds four entries, the path content followed by the
							// three separator fields. Every pit must hold at least three strings,
							// and sepCtr grows by 4 per separator.
							for(int s=0; s<pi.getPathSepInfo().size(); s++){
								pit = (String[])pi.getPathSepInfo().get(s);

								dbStr.append("spatialPathArrSep.EXTEND;");
								dbStr.append("spatialPathArrSep(?) := ?;");
								// Path content does not have the occ no.
								bindMap.add(new Integer(sepCtr++));
								bindMap.add(pi.getPathContent());

								dbStr.append("spatialPathArrSep.EXTEND;");
								dbStr.append("spatialPathArrSep(?) := ?;");
								bindMap.add(new Integer(sepCtr++));
								bindMap.add(pit[0]);

								dbStr.append("spatialPathArrSep.EXTEND;");
								dbStr.append("spatialPathArrSep(?) := ?;");
								bindMap.add(new Integer(sepCtr++));
								bindMap.add(pit[1]);

								dbStr.append("spatialPathArrSep.EXTEND;");
								dbStr.append("spatialPathArrSep(?) := ?;");
								bindMap.add(new Integer(sepCtr++));
								bindMap.add(pit[2]);
							}
						}
					}
				}
			}

			// Setup Timestamp Columns.
			int tsColSeq = 1;
			if(tsPaths != null){				
				for(int i=0; i<tsPaths.size(); i++){
					pi = (PathInfo) tsPaths.get(i);
					// Two entries per timestamp path, content then type, so two paths give tsCols
					// a length of four.
					dbStr.append("tsCols.EXTEND;");
					dbStr.append("tsCols(?) := ?;");
					bindMap.add(new Integer(tsColSeq++));
					bindMap.add(pi.getPathContent());
					
					dbStr.append("tsCols.EXTEND;");
					dbStr.append("tsCols(?) := ?;");
					bindMap.add(new Integer(tsColSeq++));
					bindMap.add(pi.getPathType());
				}
			}

			// Setup mandatory columns.
			int mandatoryCtr = 1;
			if(mandatoryPaths != null){
				for(int i=0; i< mandatoryPaths.size(); i++){
					pi = mandatoryPaths.get(i);

					dbStr.append("mandatoryCols.EXTEND;");
					dbStr.append("mandatoryCols(?) := ?;");
					bindMap.add(new Integer(mandatoryCtr++));
					bindMap.add(pi.getPathContent());

				}
			}


			// Setup document ids.
			if(docIds != null && docIds.size() != 0){
				for(int i=0; i<docIds.size(); i++){
					dbStr.append("docIds.EXTEND;");
					dbStr.append("docIds(?) := ?;");
					bindMap.add(new Integer(i+1));
					bindMap.add(docIds.get(i));
				}
			}else{
				// An empty or missing list becomes a PL/SQL null rather than an empty collection.
				dbStr.append(" docIds := null; ");
			}

			// Setup numeric search columns
			int numColSeq = 1;
			if( (numPaths != null) && (numPaths.size() != 0)){				
				for(int i=0; i<numPaths.size(); i++){
					pi = (PathInfo) numPaths.get(i);
					dbStr.append("numPaths.EXTEND;");
					dbStr.append("numPaths(?) := ?;");
					bindMap.add(new Integer(numColSeq++));
					bindMap.add(pi.getPathContent());
				}
			}else{
				dbStr.append(" numPaths := null; ");
			}

			// Setup XMLIndex Parameters.
			int idxColSeq = 1;
			if( (idxPaths != null) && (idxPaths.size() != 0) ){				
				for(int i=0; i<idxPaths.size(); i++){
					pi = (PathInfo) idxPaths.get(i);
					dbStr.append("idxCols.EXTEND;");
					dbStr.append("idxCols(?) := ?;");
					bindMap.add(new Integer(idxColSeq++));
					bindMap.add(pi.getPathContent());
				}

				String[] pi1;
				int idxColTypeSeq = 1;
				// Reached only with a non-empty idxPaths, and then idxColParams must be non-null.
				// Each entry is path, index type and unique flag, taking three slots. The type
				// slot is set to null when the type is null or empty. All three assignments are
				// appended before their binds, and the binds follow in the same order.
				for(int i=0; i<idxColParams.size(); i++){

					pi1 = (String[]) idxColParams.get(i);
					dbStr.append("idxColTypes.EXTEND;");
					dbStr.append("idxColTypes(?) := ?;");					

					dbStr.append("idxColTypes.EXTEND;");
					if(pi1[1] != null && !pi1[1].equals("")){
						print("pi[1] is not NULL");
						dbStr.append("idxColTypes(?) := ?;");
					}else{
						print("pi[1] is NULL");
						dbStr.append("idxColTypes(?) := null;");
					}

					dbStr.append("idxColTypes.EXTEND;");
					dbStr.append("idxColTypes(?) := ?;");

					bindMap.add(new Integer(idxColTypeSeq++));
					bindMap.add(pi1[0]);	// The index path

					bindMap.add(new Integer(idxColTypeSeq++));
					if(pi1[1] != null && !pi1[1].equals("")){
						bindMap.add(pi1[1]);	// index type
					}

					bindMap.add(new Integer(idxColTypeSeq++));
					bindMap.add(pi1[2]);	// Unique or not.
				}
			}else{
				dbStr.append(" idxCols := null; ");
				dbStr.append(" idxColTypes := null; ");
			}

			// Add the collection path info.
			if(collPathInfo != null && collPathInfo.getPathInfos().size() != 0){								

				for(int i=0; i<collPathInfo.getPathInfos().size(); i++){
					dbStr.append("collPathInfo.EXTEND;");
					// Each collection item is a fresh list, so its indexes restart at 1.
					dbStr.append("collPathInfoItem := MDSYS.STRINGLIST();");
					pi = collPathInfo.getPathInfo(i);
					for(int k=0; k<pi.getCollectionPathContentSize(); k++){
						dbStr.append("collPathInfoItem.EXTEND;");
						dbStr.append("collPathInfoItem(?) := ?;");
						bindMap.add(new Integer(k+1));
						bindMap.add(pi.getCollectionPathContent(k));
					}
					dbStr.append("collPathInfo(?):= collPathInfoItem;");
					bindMap.add(new Integer(i+1));

				}
			}else{
				dbStr.append(" collPathInfo := null; ");
			}
			
			// Setup the Geometry metadata info array
			if(capturesGeomMeta){

				if(geomMetaInfos != null){
					for(int i=0; i<geomMetaInfos.size(); i++){
						dbStr.append("spGeomPInfo.EXTEND;");
						dbStr.append("spGeomPInfoItem := MDSYS.STRINGLIST();");
						GeomMetaInfo gmi = geomMetaInfos.get(i);
						// Each item always has two slots, SRS namespace then its alias. A null
						// value stays SQL null and binds only its index.
						dbStr.append("spGeomPInfoItem.EXTEND;");
						if(gmi.getSRSNS() != null){
							dbStr.append("spGeomPInfoItem(?) := ?;");
							bindMap.add(new Integer(1));
							bindMap.add(gmi.getSRSNS());
						}else{
							dbStr.append("spGeomPInfoItem(?) := null;");
							bindMap.add(new Integer(1));
						}

						dbStr.append("spGeomPInfoItem.EXTEND;");
						if(gmi.getSRSNSAlias() != null){
							dbStr.append("spGeomPInfoItem(?) := ?;");
							bindMap.add(new Integer(2));
							bindMap.add(gmi.getSRSNSAlias());
						}else{
							dbStr.append("spGeomPInfoItem(?) := null;");
							bindMap.add(new Integer(2));
						}					

						dbStr.append("spGeomPInfo(?):= spGeomPInfoItem;");
						bindMap.add(new Integer(i+1));
					}
				}
				
				if(collPathInfo != null){
					for(int i=0; i<collPathInfo.getPathInfos().size(); i++){
						// Reads one metadata entry per collection path, and each entry must be
						// non-null.
						GeomMetaInfo gmi = collPathInfo.getGeomMetaInfo(i);
						dbStr.append("spArrGeomPInfo.EXTEND;");
						dbStr.append("spArrGeomPInfoItem := MDSYS.STRINGLIST();");
						
						dbStr.append("spArrGeomPInfoItem.EXTEND;");
						if(gmi.getSRSNS() != null){
							dbStr.append("spArrGeomPInfoItem(?) := ?;");
							bindMap.add(new Integer(1));
							bindMap.add(gmi.getSRSNS());
						}else{
							dbStr.append("spArrGeomPInfoItem(?) := null;");
							bindMap.add(new Integer(1));
						}

						dbStr.append("spArrGeomPInfoItem.EXTEND;");
						if(gmi.getSRSNSAlias() != null){
							dbStr.append("spArrGeomPInfoItem(?) := ?;");
							bindMap.add(new Integer(2));
							bindMap.add(gmi.getSRSNSAlias());
						}else{
							dbStr.append("spArrGeomPInfoItem(?) := null;");
							bindMap.add(new Integer(2));
						}					

						dbStr.append("spArrGeomPInfo(?):= spArrGeomPInfoItem;");
						bindMap.add(new Integer(i+1));
					}
				}
			}else{
				dbStr.append(" spGeomPInfo := null; ");				
				dbStr.append(" spArrGeomPInfo := null; ");
			}
			
			String ftXsdString = null;
			// With a ref id the XSD was saved in WFS_ftXSDInfo$ above, so this column gets null
			// and the ref id goes into a later column. Without one the XSD itself is bound here.
			if(ftXsdRefId == null){
				ftXsdString = "?";
			}else{
				ftXsdString = "null";
			}
			// Perform the insert into the WFS_FeatureType$
			dbStr.append(" insert into MDSYS.WFS_FeatureType$ values(featureTypeId,?, ?, "+ftXsdString+
					", sysdate, sysdate, null, ?, null,  ?, 'MDSYS.WFS_FT_'"+
					"||featureTypeId||'$', ?, spatialCols, mandatoryCols, tsCols, docIds, spatialPathArrSep ");

			bindMap.add(ftName);
			bindMap.add(ftDefinition);
			if(ftXsdRefId == null)
				bindMap.add(ftXsdInfo);

			bindMap.add(ftNsUrl);
			bindMap.add("PKCOL");
			bindMap.add("Y");

			if(srsName != null){
				dbStr.append(" , ? ");
				bindMap.add(srsName);
			}else{
				dbStr.append(" , null ");
			}

			if(nsLocal != null){
				dbStr.append(" , ? ");
				bindMap.add(nsPrefix + CacheConstants.NS_SEP + nsLocal);
			}else{
				dbStr.append(" , null");
			}

			if(ftTitle != null){
				dbStr.append(" , ? ");
				bindMap.add(ftTitle);
			}else{
				dbStr.append(" , null");
			}

			if(ftAbstract != null){
				dbStr.append(" , ? ");
				bindMap.add(ftAbstract);
			}else{
				dbStr.append(" , null");
			}

			if(ftXsdRefId != null){
				dbStr.append(" , ?, null, null, null, null ");
				bindMap.add(ftXsdRefId);
			}else{
				dbStr.append(" , null, null, null, null, null");
			}

			// Set up the numeric search paths
			if(numPaths != null){
				dbStr.append(" , numPaths  ");
			}else{
				dbStr.append("  , null ");
			}

			// Set up the xmlindex paths
			if(idxPaths != null){
				dbStr.append("  ,idxCols, idxColTypes ");
			}else{
				dbStr.append("  , null, null ");
			}

			if(createXmlIndex){
				dbStr.append("  ,? ");
				bindMap.add("Y");
			}else{
				dbStr.append("  , null ");
			}

			if(altNsLocal != null){
				dbStr.append(" , ?");
				bindMap.add(altNsPrefix + CacheConstants.NS_SEP + altNsLocal);
			}else{
				dbStr.append(" , null");
			}

			dbStr.append(" , null, null");

			// Enter the isSearchable flag.
			if(isSearchable){
				dbStr.append(" , ?");
				bindMap.add("Y");
			}else{
				dbStr.append(" , null");
			}
			
			// Enter the collection path and geometry metadata information

			dbStr.append(" , collPathInfo, spGeomPInfo, spArrGeomPInfo);");

			// Generate Geometry table creation depending on
			// total number of geometry columns.
			dbStr.append(" dmlStr := 'create table MDSYS.WFS_FT_'||featureTypeId "+
					"||  '$(PKCOL varchar2(4000) primary key, DATACOL XMLTYPE, ';");
			// The base string already ends in "DATACOL XMLTYPE, ", so only the first geometry
			// column goes without a leading comma.
			boolean spatialFlag = true;
			int geomCtr = 0;
			// spatialCtr started at 1 and went up once per occurrence, so spatialCtr-1 is the
			// number of geometry columns. For example one path with one occurrence and one with
			// three leave spatialCtr at 5, giving SPATIALCOL0 to SPATIALCOL3.
			for(int i=0; i<spatialCtr-1; i++){
				geomCtr = i;
				if(!spatialFlag){
					dbStr.append("dmlStr := dmlStr || ', SPATIALCOL"+geomCtr+" MDSYS.SDO_GEOMETRY'; ");
				}else{
					dbStr.append(" dmlStr:= dmlStr || ' SPATIALCOL"+geomCtr+" MDSYS.SDO_GEOMETRY '; ");
					spatialFlag = false;
				}
			}
			dbStr.append(" dmlStr := dmlStr || ')';");
			dbStr.append("execute immediate dmlStr;");
			
			// The drop sits in its own block that swallows errors, so a missing sequence does not
			// abort the whole statement. The new sequence starts at 1.
			dbStr.append(" begin ");
			dbStr.append(" dmlStr := ' drop sequence mdsys.ft_'||"
					+ "featureTypeId ||'_sq$ ';");
			dbStr.append("execute immediate dmlStr;");
			dbStr.append(" EXCEPTION WHEN OTHERS THEN null; END; ");
			dbStr.append(" dmlStr := ' create  sequence mdsys.ft_'||"
					+ "featureTypeId ||'_sq$ START WITH 1 NOCACHE';");
			dbStr.append("execute immediate dmlStr;");

			// Setup the sdo meta tables.
			if(geomMetaInfos != null){
				GeomMetaInfo gi;

				// Entry i configures SPATIALCOL i, so geomMetaInfos must follow the same order as
				// the geometry columns built above.
				for(int i=0; i<geomMetaInfos.size(); i++){

					gi = (GeomMetaInfo)geomMetaInfos.get(i);

					// An SRID of 0 is written as a null SRID in the metadata.
					if(gi.getSRID() != 0){

						dbStr.append(" dmlStr := 'begin mdsys.sdo_meta.change_all_sdo_geom_metadata("+
								"''MDSYS'', ''WFS_FT_'||featureTypeId "+
								"||  '$'', ''SPATIALCOL"+i+"'', MDSYS.SDO_DIM_ARRAY(");

						for(int k =0; k<gi.getNumOfDimensions(); k++){
							dbStr.append(" MDSYS.SDO_DIM_ELEMENT(''"+quoteDimName(gi.getDimName(k))
									+"''," +gi.getLB(k)+","+gi.getUB(k)+","+gi.getTolerance(k)+") ");
							if(k < gi.getNumOfDimensions()-1){
								dbStr.append(" , ");
							}
						}
						dbStr.append("  )," +gi.getSRID()+"); end;'; ");					
					}else{					
						dbStr.append(" dmlStr := 'begin mdsys.sdo_meta.change_all_sdo_geom_metadata("+
								"''MDSYS'', ''WFS_FT_'||featureTypeId "+
								"||  '$'', ''SPATIALCOL"+i+"'', MDSYS.SDO_DIM_ARRAY(");

						for(int k =0; k<gi.getNumOfDimensions(); k++){
							dbStr.append(" MDSYS.SDO_DIM_ELEMENT(''"+quoteDimName(gi.getDimName(k))
									+"''," +gi.getLB(k)+","+gi.getUB(k)+","+gi.getTolerance(k)+") ");
							if(k < gi.getNumOfDimensions()-1){
								dbStr.append(" , ");
							}
						}
						dbStr.append(" ),null); end;'; ");
					}

					dbStr.append("execute immediate dmlStr;");

					// Setup the spatial index.
					if(createSpatialIdx){

						dbStr.append(" begin ");
						dbStr.append(" dmlStr := ' drop index mdsys.wfs_ft_'||featureTypeId "+
								"||'$_spatialCol"+i+" ';");
						dbStr.append("execute immediate dmlStr;");
						dbStr.append(" EXCEPTION WHEN OTHERS THEN null; END; ");
						dbStr.append(" dmlStr := '  create index mdsys.wfs_ft_'||featureTypeId "+
								"||'$_spatialCol"+i+
								" on mdsys.wfs_ft_'||featureTypeId||'$(spatialCol"+i+
								") indextype is mdsys.spatial_index "+
								"parameters (''sdo_indx_dims="+gi.getSpatialIndexDimension()+"'')'; ");					

						dbStr.append("execute immediate dmlStr;");
					}
				}
			}				

			// Create the XMLTable and XMLIndex.
			if(idxPaths != null && createXmlIndex){
				// Generate xmlindex sql
				ArrayList idxColsArr = new ArrayList();
				for(int i=0; i<idxPaths.size(); i++){
					pi=idxPaths.get(i);
					idxColsArr.add(pi.getPathContent());
				}

				dbStr.append(" begin ");
				dbStr.append(" dmlStr := ' drop index mdsys.wfs_ft_'||featureTypeId "+
						"||'$_idx ';");
				dbStr.append("execute immediate dmlStr;");
				dbStr.append(" EXCEPTION WHEN OTHERS THEN null; END; ");
				dbStr.append(" dmlStr := "+
						generateCreateXMLTableIndex(ftNsUrl,
								ftName,
								idxColsArr,
								idxColParams) + ";");
				dbStr.append("execute immediate dmlStr;");

				dbStr.append(" dmlStr := "+
						generateXMLTableIndex(ftNsUrl,
								ftName,
								idxColsArr,
								idxColParams) + ";");
				dbStr.append("execute immediate dmlStr;");

				// Create indexes on the index columns.

				String[] idxai = null;
				for(int i=0; i<idxColParams.size(); i++){
					idxai = (String[]) idxColParams.get(i);
					// The third field picks the index: "1" gives a nonunique index, "0" a unique
					// one, and any other value or null none. The index goes on indexCol i of the
					// $_RV object.
					if(idxai[2] != null){
						if(idxai[2].equals("1")){
							// Nonunique index.

							dbStr.append(" begin ");
							dbStr.append(" dmlStr := ' drop index mdsys.wfs_ft_'||featureTypeId "+
									"||'$_idx_n"+i+" ';");
							dbStr.append("execute immediate dmlStr;");
							dbStr.append(" EXCEPTION WHEN OTHERS THEN null; END; ");
							dbStr.append(" dmlStr := '  create index mdsys.wfs_ft_'||featureTypeId "+
									"||'$_idx_n"+i+
									" on mdsys.wfs_ft_'||featureTypeId||'$_RV(indexCol"+
									i+ ") '; ");					

							dbStr.append("execute immediate dmlStr;");	
						}else if(idxai[2].equals("0")){
							// unique index.

							dbStr.append(" begin ");
							dbStr.append(" dmlStr := ' drop index mdsys.wfs_ft_'||featureTypeId "+
									"||'$_idx_n"+i+" ';");
							dbStr.append("execute immediate dmlStr;");
							dbStr.append(" EXCEPTION WHEN OTHERS THEN null; END; ");
							dbStr.append(" dmlStr := '  create unique index "+
									"mdsys.wfs_ft_'||featureTypeId "+
									"||'$_idx_n"+i+
									" on mdsys.wfs_ft_'||featureTypeId||"+
									"'$_RV(indexCol"+
									i+ ") '; ");					

							dbStr.append("execute immediate dmlStr;");
						}
					}
				}				
			}

			// Register table for locking.
			if (registerLock == true) {				
				dbStr.append(" dmlStr := ' begin mdsys.sdo_wfs_lock.registerFeatureTable(''mdsys'', ''WFS_FT_'"+
						"||featureTypeId ||'$''); end; ';");
				dbStr.append("execute immediate dmlStr;");
			}

			
			dbStr.append("end;");

			OraclePreparedStatement pstmInsert = null;
			try{
				// The whole block runs as one statement. It executes DDL through execute
				// immediate, which in Oracle commits implicitly, so a failure partway cannot be
				// rolled back. The catch below drops the feature type instead.
				pstmInsert = (OraclePreparedStatement) conn.prepareStatement(dbStr.toString());
				bindInputParams(pstmInsert, bindMap);
				print(" dbStr : "+ dbStr.toString());
				pstmInsert.executeUpdate();									
			}finally{
				if(pstmInsert != null)
					pstmInsert.close();
			}

			// Code to create the separate lookup tables
			dbStr = new StringBuffer("");
			// The generated feature type id stays inside the PL/SQL block, so each later statement
			// looks it up again by name and namespace. A select into that finds no row or several
			// rows raises an error.
			if(collPathInfo != null){

				ArrayList xpis = collPathInfo.getPathInfos();
				for(int i=0; i<xpis.size(); i++){
					try{
						dbStr = new StringBuffer("");
						int k=i+1;
						// Collection table k (1-based) is WFS_FT_<id>_cl<k>$. Its PKCOL references
						// the main table's PKCOL with on delete cascade, so removing a feature row
						// also removes its collection rows.
						pstmInsert = (OraclePreparedStatement) conn.prepareStatement("declare "+
								"ftId number; dmlStr varchar2(4000); "+
								"begin "+
								"select featureTypeId into ftId from mdsys.WFS_FeatureType$ "+
								"where featureTypeName = ? and namespaceUrl= ?; "+
								"dmlStr := ' create table mdsys.wfs_ft_'|| ftId"+
								"||'_cl"+k+"$("+
								" PKCOL varchar2(4000) references "+
								"mdsys.wfs_ft_'|| ftId ||'$(PKCOL) on delete cascade , "+
								"collection_path varchar2(4000), "+
								"collection_item SDO_GEOMETRY)' ; "+
								"execute immediate dmlStr; end;");				
						pstmInsert.setString(1, ftName);
						pstmInsert.setString(2, ftNsUrl);
						pstmInsert.execute();
						pstmInsert.close();

						GeomMetaInfo gmi = collPathInfo.getGeomMetaInfo(i);
						if(gmi.getSRID() != 0){

							dbStr.append("declare "+
									"ftId number; dmlStr varchar2(4000); "+
									"begin "+
									"select featureTypeId into ftId from mdsys.WFS_FeatureType$ "+
									"where featureTypeName = ? and namespaceUrl= ?;  "+
									"dmlStr := 'begin mdsys.sdo_meta.change_all_sdo_geom_metadata("+
									"''MDSYS'', ''WFS_FT_'||ftId||  '_cl"+k+"$'', ''collection_item'', "+
									"MDSYS.SDO_DIM_ARRAY(");

							for(int kk =0; kk<gmi.getNumOfDimensions(); kk++){
								dbStr.append(" MDSYS.SDO_DIM_ELEMENT(''"+quoteDimName(gmi.getDimName(kk))
										+"''," +gmi.getLB(kk)+","+gmi.getUB(kk)+","+gmi.getTolerance(kk)+") ");
								if(kk < gmi.getNumOfDimensions()-1){
									dbStr.append(" , ");
								}
							}
							dbStr.append("  )," +gmi.getSRID()+"); end;'; ");					
						}else{
							dbStr.append("declare "+
									"ftId number; dmlStr varchar2(4000); "+
									"begin "+
									"select featureTypeId into ftId from mdsys.WFS_FeatureType$ "+
									"where featureTypeName = ? and namespaceUrl= ?; "+
									"dmlStr := 'begin mdsys.sdo_meta.change_all_sdo_geom_metadata("+
									"''MDSYS'', ''WFS_FT_'||ftId||  '_cl"+k+"$'', ''collection_item'', "+
									"MDSYS.SDO_DIM_ARRAY(");
							for(int kk =0; kk<gmi.getNumOfDimensions(); kk++){
								dbStr.append(" MDSYS.SDO_DIM_ELEMENT(''"+quoteDimName(gmi.getDimName(kk))
										+"''," +gmi.getLB(kk)+","+gmi.getUB(kk)+","+gmi.getTolerance(kk)+") ");
								if(kk < gmi.getNumOfDimensions()-1){
									dbStr.append(" , ");
								}
							}
							dbStr.append(" ),null); end;'; ");
						}

						dbStr.append("execute immediate dmlStr;");				

						if(createSpatialIdx == true) {
							dbStr.append(" begin ");
							dbStr.append(" dmlStr := ' drop index mdsys.wfs_ft_'||ftId"+
									"||'_cl"+k+"$_spatialCol ';");
							dbStr.append("execute immediate dmlStr;");
							dbStr.append(" EXCEPTION WHEN OTHERS THEN null; END; ");
							dbStr.append(" dmlStr := '  create index mdsys.wfs_ft_'||ftId||'_cl"+k+
									"$_spatialCol on mdsys.wfs_ft_'||ftId||'_cl"+k+
									"$(collection_item) indextype is mdsys.spatial_index  "+
									"parameters (''sdo_indx_dims="+
									gmi.getSpatialIndexDimension()+"'')'; ");

							dbStr.append("execute immediate dmlStr;");  
						}
						dbStr.append("end;");				

						pstmInsert = (OraclePreparedStatement) conn.prepareStatement(dbStr.toString());
						pstmInsert.setString(1, ftName);
						pstmInsert.setString(2, ftNsUrl);
						print("coll command: "+dbStr.toString());
						pstmInsert.execute();
					}finally{
						if(pstmInsert != null)
							pstmInsert.close();
					}
					conn.commit();

				}						

			}

			// Add the roles.
			try{
				// Role wfs_typerole_<id> receives the grants below: on the main table, on its
				// sequence, on each collection table, and on the $_RV object when createXmlIndex
				// is set.
				pstmInsert = (OraclePreparedStatement) conn.prepareStatement(
						"declare "+
						"ftId number; "+
						"dmlStr varchar2(4000); "+
						"begin "+
						"select featureTypeId into ftId from mdsys.WFS_FeatureType$ "+
						"where featureTypeName = ? and namespaceUrl= ?; "+
						"dmlStr := ' create role wfs_typerole_'|| ftId;"+
						" execute immediate dmlStr; end;");
				pstmInsert.setString(1, ftName);
				pstmInsert.setString(2, ftNsUrl);
				pstmInsert.execute();				

			}finally{
				if(pstmInsert != null)
					pstmInsert.close();
			}
			conn.commit();
			
			try{
				pstmInsert = (OraclePreparedStatement) conn.prepareStatement(
						" declare "+
						"ftId number; "+
						"dmlStr varchar2(4000); "+
						"begin "+
						"select featureTypeId into ftId from mdsys.WFS_FeatureType$ "+
						"where featureTypeName = ? and namespaceUrl = ?; "+
						"dmlStr := ' grant all on MDSYS.WFS_FT_'||ftId||"+
						"'$ to wfs_typerole_'|| ftId;"+
						" execute immediate dmlStr; "+
						"dmlStr := ' grant all on MDSYS.ft_'||ftId||"+
						"'_sq$ to wfs_typerole_'|| ftId;"+
						" execute immediate dmlStr; "+
						"end;");

				pstmInsert.setString(1, ftName);
				pstmInsert.setString(2, ftNsUrl);
				pstmInsert.execute();

			}finally{
				if(pstmInsert != null)
					pstmInsert.close();
			}

			if(collPathInfo != null){

				ArrayList xpis = collPathInfo.getPathInfos();
				for(int i=0; i<xpis.size(); i++){
					try{
						int k=i+1;
						pstmInsert = (OraclePreparedStatement) conn.prepareStatement(
								" declare "+
								"ftId number; "+
								"dmlStr varchar2(4000); "+
								"begin "+
								"select featureTypeId into ftId from mdsys.WFS_FeatureType$ "+
								"where featureTypeName = ? and namespaceUrl = ?; "+
								"dmlStr := ' grant all on MDSYS.WFS_FT_'||ftId||"+
								"'_cl"+k+
								"$ to wfs_typerole_'|| ftId;"+
								" execute immediate dmlStr; "+
								"end;");

						pstmInsert.setString(1, ftName);
						pstmInsert.setString(2, ftNsUrl);
						pstmInsert.execute();

					}finally{
						if(pstmInsert != null)
							pstmInsert.close();
					}

				}						
			}

			if (createXmlIndex) {			
				try{
					pstmInsert = (OraclePreparedStatement) conn.prepareStatement(
							" declare "+
							"ftId number; "+
							"dmlStr varchar2(4000); "+
							"begin "+
							"select featureTypeId into ftId from mdsys.WFS_FeatureType$ "+
							"where featureTypeName = ? and namespaceUrl = ?; "+
							"dmlStr := ' grant all on MDSYS.WFS_FT_'||ftId||"+
							"'$_RV to wfs_typerole_'|| ftId;"+
							" execute immediate dmlStr; "+
							"end;");

					pstmInsert.setString(1, ftName);
					pstmInsert.setString(2, ftNsUrl);
					pstmInsert.execute();

				}finally{
					if(pstmInsert != null)
						pstmInsert.close();
				}
			}

			dbStr = new StringBuffer("");
			dbStr.append("begin mdsys.sdo_wfs_process.genRecordTypeProcessingLogic"+
				"(? , ?) ; end;");
			
			try{
				pstmInsert = (OraclePreparedStatement) conn.prepareStatement(
						dbStr.toString());
				
				// This procedure takes the namespace URL first and the name second, the reverse of
				// the lookups above.
				pstmInsert.setString(1, ftNsUrl);				
				pstmInsert.setString(2, ftName);
			
				
				pstmInsert.executeUpdate();

			}finally{
				if(pstmInsert != null)
					pstmInsert.close();
			}
		}catch(SQLException sqle){
			// On any SQL failure the partly published type is dropped and the drop is committed,
			// then the original exception is rethrown.
			if (debug )
			sqle.printStackTrace(System.out);
			dropFeatureType(conn, ftNsUrl, ftName);
			conn.commit();
			throw sqle;
		}

	}

	// A dimension name sits inside a literal of a statement that is itself
	// held in a literal, so each quote is doubled once per level.
	private static String quoteDimName(String name) {
		// For example a name O'K becomes O''''K here, O''K inside dmlStr, and O'K when that inner
		// block runs; null passes through unchanged.
		return name == null ? null : name.replace("'", "''''");
	}
	
}
