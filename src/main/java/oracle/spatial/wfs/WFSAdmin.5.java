package oracle.spatial.wfs;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Hashtable;

import oracle.jdbc.OracleConnection;
import oracle.jdbc.OraclePreparedStatement;
import oracle.jdbc.OracleResultSet;
import oracle.spatial.ws.GeomMetaInfo;
import oracle.spatial.ws.Path;
import oracle.spatial.ws.PathInfo;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;
import oracle.xml.parser.v2.XSLException;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class WFSAdmin  {
    
    private static void populatePathsNode(Node paths, PathInfo pd,
    ArrayList nsUrls, Hashtable nsToPrefixMap)
    throws WFSException {
        NodeList nodeList = paths.getChildNodes();
        for (int i=0; i <nodeList.getLength(); i++) {
            Node child = nodeList.item(i);
            if (!WFSProcessor.canIgnoreNode(child)) {
                String pathVal = getNodeValue(child);
                print("pathVal:"+pathVal);
                if (pathVal !=null) {
                    Path p = expandNSPath(pathVal,nsUrls, nsToPrefixMap,child);
                    print("pathContent:"+p.getValue());
                    pd.addPath(p);
                }
            }
        }
    }
    
    private static String getTextNodeValue(XMLDocument resultDoc, String inquiry, XMLElement elem) throws XSLException {
        
        String result = null;
        XMLElement xtractElem = (XMLElement) resultDoc.getDocumentElement();
        NodeList nlist = xtractElem.selectNodes(inquiry, elem);
        if (nlist != null ) {
            for (int i=0; i<nlist.getLength(); i++) {
                Node theNode = nlist.item(i);
                result = theNode.getNodeValue();
            }
        }
        return result;
    }
    
    private static boolean getBooleanNodeValue(XMLDocument resultDoc, String inquiry, XMLElement elem) throws XSLException {
        
        String result = getTextNodeValue(resultDoc, inquiry, elem);
        if (result == null) return true;
        if (result.toUpperCase().equals("TRUE")) {
            return true;
        }
        return false;
    }
    
    private static String[] processIdxPathTypes(Node element) {
        
        String[] pathInfo = new String[3];
        
        pathInfo[0] = null;
        pathInfo[1] = "";
        pathInfo[2] = null;
        
        NodeList nodeList = element.getChildNodes();
        if (nodeList != null) {
            for (int i=0; i<nodeList.getLength(); i++){
                if (!WFSProcessor.canIgnoreNode(nodeList.item(i))) {
                    Node node = nodeList.item(i);
                    
                    if ( node.getLocalName().equals("pathTypeName") ) {
                        pathInfo[0] = getNodeValue(node);
                    } else if ( node.getLocalName().equals("pathTypeFormat") ) {
                        pathInfo[1] = getNodeValue(node);
                    } else if ( node.getLocalName().equals("indexType") ) {
                        pathInfo[2] = getNodeValue(node);
                        if (pathInfo[2] != null && pathInfo[2].equals("BTREE")) {
                            /**
                             * 0 - UNIQUE
                             * 1 - BTREE
                             */
                            pathInfo[2]="1";
                        } else if (pathInfo[2] != null && pathInfo[2].equals("UNIQUE")) {
                            pathInfo[2]="0";
                        }
                    }
                }
            }
        }
        
        return pathInfo;
    }
    
    private static String getNodeValue(Node ptype) {
        NodeList nodeList = ptype.getChildNodes();
        String retVal = null;
        if (nodeList != null) {
            for (int i=0; i<nodeList.getLength(); i++) {
                if (!WFSProcessor.canIgnoreNode(nodeList.item(i))) {
                    Node child = nodeList.item(i);
                    retVal = child.getNodeValue();
                }
            }
        }
        return retVal;
    }
    
    private static void printGeomInfo(GeomMetaInfo geomInfo) {
        for (int i=0; i<geomInfo.getNumOfDimensions();i++) {
            print("dimName["+i+"]="+geomInfo.getDimName(i));
            print("lb["+i+"]="+geomInfo.getLB(i));
            print("ub["+i+"]="+geomInfo.getUB(i));
            print("tolerance["+i+"]="+geomInfo.getTolerance(i));
        }
        print("srID : "+ geomInfo.getSRID());
    }
    
    private static String [] processPathSeparator(Node ptype, ArrayList nsUrls, Hashtable nsToPrefixMap)
    throws WFSException {
        String[] pathInfo =  new String[3];
        NodeList nodeList = ptype.getChildNodes();
        if (nodeList != null) {
            for (int i=0; i<nodeList.getLength(); i++) {
                if (!WFSProcessor.canIgnoreNode(nodeList.item(i))) {
                    Node node = nodeList.item(i);
                    if ( node.getLocalName().equals("startArrayIndex") ) {
                        pathInfo[0] = getNodeValue(node);
                    } else if ( node.getLocalName().equals("nextArrayIndex") ) {
                        pathInfo[1] = getNodeValue(node);
                    } else if ( node.getLocalName().equals("separatorPath") ) {
                        pathInfo[2] = expandNSPathAsStr(getNodeValue(node),nsUrls, nsToPrefixMap, node);
                    }
                }
            }
        }
        return pathInfo;
    }
    
    public static void dropFeatureType(OracleConnection conn, String ftNsUrl, String ftName) throws SQLException {
        StringBuffer sb = new StringBuffer();
        sb.append("declare l_table_name varchar2(30); ");
        sb.append(" l_dataPointer varchar2(60); ");
        sb.append("dmlStr varchar2(4000); ");
        sb.append("l_spatialArrList mdsys.StringListList; ");
        sb.append("l_featureTypeId number; ");
        sb.append(" begin ");
        sb.append(" select dataPointer, featureTypeId, spatialArrList  into l_dataPointer, l_featureTypeId, l_spatialArrList from mdsys.wfs_featureType$ where featureTypeName = ? and namespaceUrl = ?; ");
        sb.append(" l_table_name := upper(substr(l_dataPointer, 7)); ");
        sb.append(" delete from mdsys.wfs_featureType$ where featureTypeId = l_featureTypeId; ");
        sb.append(" delete from mdsys.sdo_geom_metadata_table where sdo_owner = 'MDSYS' and sdo_table_name = l_table_name; ");
        sb.append(" delete from mdsys.sdo_geom_metadata_table where sdo_owner = 'MDSYS' and sdo_table_name like 'WFS_FT_'||l_featureTypeId||'_CL%$'; ");
        
        sb.append(" begin ");
        sb.append(" dmlStr := 'drop view mdsys.wfs_ft_'||l_featureTypeId||'$_sview$'; ");
        sb.append(" execute immediate dmlStr; ");
        sb.append(" exception when others then null; ");
        sb.append(" end; ");
        
        sb.append(" begin ");
        sb.append(" if(l_spatialArrList is not null) then ");
        sb.append(" for i in l_spatialArrList.first..l_spatialArrList.last loop ");
        sb.append(" dmlStr := 'drop table mdsys.wfs_ft_'||l_featureTypeId||'_cl'||i||'$'; ");
        sb.append(" execute immediate dmlStr; ");
        sb.append(" end loop; ");
        sb.append(" end if; ");
        sb.append(" exception when others then null; ");
        sb.append(" end; ");
        
        sb.append(" begin ");
        sb.append(" dmlStr := 'drop table mdsys.wfs_ft_'||l_featureTypeId||'$'; ");
        sb.append(" execute immediate dmlStr; ");
        sb.append(" exception when others then null; ");
        sb.append(" end; ");
        sb.append(" begin ");
        sb.append(" dmlStr := 'drop sequence mdsys.ft_'||l_featureTypeId||'_sq$'; ");
        sb.append(" execute immediate dmlStr; ");
        sb.append(" exception when others then null; ");
        sb.append(" end; ");
        sb.append(" begin ");
        sb.append(" dmlStr := 'drop role wfs_typerole_'||l_featureTypeId; ");
        sb.append(" execute immediate dmlStr; ");
        sb.append(" exception when others then null; ");
        sb.append(" end; ");
        sb.append(" begin ");
        sb.append(" dmlStr := 'drop package mdsys.wfs_ft_'||l_featureTypeId ||'_proc'; ");
        sb.append(" execute immediate dmlStr; ");
        sb.append(" exception when others then null; ");
        sb.append(" end; ");
        sb.append(" end; ");
        
        
        OraclePreparedStatement st = null;
        try {
            st = (OraclePreparedStatement)conn.prepareStatement(sb.toString());
            print(sb.toString());
            print(ftNsUrl);
            print(ftName);
            st.setString(1, ftName);
            st.setString(2, ftNsUrl);
            st.executeUpdate();
        } finally {
            if (st != null) st.close();
        }
        conn.commit();
    }
    
    public static void enableVersioning(OracleConnection conn, String ftNsUrl, String ftName) throws SQLException {
        StringBuffer sb = new StringBuffer();
        sb.append("declare  ");
        sb.append(" l_dataPointer varchar2(61); ");
        sb.append("dmlStr varchar2(4000); ");
        sb.append(" begin ");
        sb.append(" select dataPointer into l_dataPointer from mdsys.wfs_featureType$ where featureTypeName = ? and namespaceUrl = ?; ");
        sb.append(" dmlStr := 'begin dbms_wm.enableVersioning('''||l_dataPointer||'''); end;';");
        sb.append(" execute immediate dmlStr; ");
        sb.append(" end; ");
        
        OraclePreparedStatement st = null;
        try {
            st = (OraclePreparedStatement)conn.prepareStatement(sb.toString());
            st.setString(1, ftName);
            st.setString(2, ftNsUrl);
            st.executeUpdate();
        } finally {
            if (st != null) st.close();
        }
    }
    
    public static void disableVersioning(OracleConnection conn, String ftNsUrl, String ftName) throws SQLException {
        StringBuffer sb = new StringBuffer();
        sb.append("declare  ");
        sb.append(" l_dataPointer varchar2(61); ");
        sb.append("dmlStr varchar2(4000); ");
        sb.append(" begin ");
        sb.append(" select dataPointer into l_dataPointer from mdsys.wfs_featureType$ where featureTypeName = ? and namespaceUrl = ?; ");
        sb.append(" dmlStr := 'begin dbms_wm.disableVersioning('''||l_dataPointer||'''); end;';");
        sb.append(" execute immediate dmlStr; ");
        sb.append(" end; ");
        
        OraclePreparedStatement st = null;
        try {
            st = (OraclePreparedStatement)conn.prepareStatement(sb.toString());
            st.setString(1, ftName);
            st.setString(2, ftNsUrl);
            st.executeUpdate();
        } finally {
            if (st != null) st.close();
        }
    }
    
    public static void setXMLTableIndexInfo(OracleConnection conn, String ftNsUrl, String ftName, ArrayList<PathInfo> idxPaths, ArrayList<String[]> pathTypes, boolean dbIdx )
    throws SQLException, WFSException {
        try {
            print("ftNsUrl : "+ ftNsUrl+"\n");
            print("ftName  : "+ ftName);
            if (getIsXMLTableIndexCreated(conn, ftNsUrl, ftName) && !dbIdx) {
                WFSProcessor.throwWFSException("","WFS-1043",null);
            }
            StringBuffer sb = new StringBuffer("");
            ArrayList bindParams = new ArrayList();
            sb.append("declare ");
            sb.append("idxCols mdsys.StringList:= mdsys.StringList();");
            sb.append("idxColTypes mdsys.StringList:= mdsys.StringList();");
            sb.append("l_featureTypeId number ;");
            sb.append("featureTypeId number ;");
            sb.append("dmlStr varchar2(4000);");
            sb.append(" begin ");
            sb.append(" select featureTypeId into l_featureTypeId from mdsys.wfs_featureType$ where featureTypeName = ? and namespaceUrl = ? ;");
            sb.append(" featureTypeId := l_featureTypeId;");
            bindParams.add(ftName);
            bindParams.add(ftNsUrl);
            
            int counter = 1;
            if (idxPaths != null && idxPaths.size() != 0) {
                for (int i=0; i < idxPaths.size(); i++) {
                    PathInfo pi = idxPaths.get(i);
                    sb.append("idxCols.EXTEND;");
                    sb.append("idxCols(?) := ?;");
                    bindParams.add(new Integer(counter++));
                    bindParams.add(pi.getPathContent());
                }
                counter = 1;
                for (int i=0; i <pathTypes.size();i++) {
                    String[] pi = pathTypes.get(i);
                    sb.append("idxColTypes.EXTEND;");
                    sb.append("idxColTypes(?) := ?;");
                    
                    sb.append("idxColTypes.EXTEND;");
                    if (pi[1] != null && !pi[1].equals("")) {
                        print("pi[1] is not NULL");
                        sb.append("idxColTypes(?) := ?;");
                    } else {
                        print("pi[1] is NULL");
                        sb.append("idxColTypes(?) := null;");
                    }
                    
                    sb.append("idxColTypes.EXTEND;");
                    sb.append("idxColTypes(?) := ?;");
                    bindParams.add(new Integer(counter++));
                    bindParams.add(pi[0]);
                    bindParams.add(new Integer(counter++));
                    if (pi[1] != null && !pi[1].equals("")) {
                        bindParams.add(pi[1]);
                    }
                    bindParams.add(new Integer(counter++));
                    bindParams.add(pi[2]);
                }
            } else {
                sb.append(" idxCols := null; ");
                sb.append(" idxColTypes := null; ");
            }
            if (dbIdx) {
                sb.append(" update  MDSYS.WFS_FeatureType$ set idxPaths = idxCols, idxPathTypes = idxColTypes, xtIdxCreated = ? where featureTypeId = l_featureTypeId ;");
                bindParams.add("Y");
            } else {
                sb.append(" update  MDSYS.WFS_FeatureType$ set idxPaths = idxCols, idxPathTypes = idxColTypes, xtIdxCreated = null where featureTypeId = l_featureTypeId ;");
            }
            
            if (idxPaths != null && dbIdx) {
                ArrayList pathInfos = new ArrayList();
                for (int i=0; i<idxPaths.size(); i++) {
                    pathInfos.add(idxPaths.get(i).getPathContent());
                }
                sb.append(" begin ");
                sb.append(" dmlStr := ' drop index mdsys.wfs_ft_'||l_featureTypeId ||'$_idx ';");
                sb.append("execute immediate dmlStr;");
                sb.append(" EXCEPTION WHEN OTHERS THEN null; END; ");
                sb.append(" dmlStr := "+generateCreateXMLTableIndex(ftNsUrl, ftName, pathInfos, pathTypes) +";");
                sb.append("execute immediate dmlStr;");
                
                sb.append(" dmlStr := "+generateXMLTableIndex(ftNsUrl, ftName, pathInfos, pathTypes) +";");
                sb.append("execute immediate dmlStr;");
                
                for (int i=0; i < pathTypes.size(); i++) {
                    String[] shInfo = pathTypes.get(i);
                    if (shInfo[2] != null) {
                        if (shInfo[2].equals("1")) {
                            sb.append(" begin ");
                            sb.append(" dmlStr := ' drop index mdsys.wfs_ft_'||l_featureTypeId ||'$_idx_n"+i+" ';");
                            sb.append("execute immediate dmlStr;");
                            sb.append(" EXCEPTION WHEN OTHERS THEN null; END; ");
                            sb.append(" dmlStr := '  create index mdsys.wfs_ft_'||l_featureTypeId ||'$_idx_n"+i+
                            " on mdsys.wfs_ft_'||l_featureTypeId||'$_RV(indexCol"+i+") '; ");
                            sb.append("execute immediate dmlStr;");
                        } else if (shInfo[2].equals("0")) {
                            sb.append(" begin ");
                            sb.append(" dmlStr := ' drop index mdsys.wfs_ft_'||l_featureTypeId ||'$_idx_n"+i+" ';");
                            sb.append("execute immediate dmlStr;");
                            sb.append(" EXCEPTION WHEN OTHERS THEN null; END; ");
                            sb.append(" dmlStr := '  create unique index mdsys.wfs_ft_'||l_featureTypeId ||'$_idx_n"+i+
                            " on mdsys.wfs_ft_'||l_featureTypeId||'$_RV(indexCol"+i+") '; ");
                            sb.append("execute immediate dmlStr;");
                        }
                    }
                }
            }
            sb.append("end;");
            
            OraclePreparedStatement st = null;
            try {
                st = (OraclePreparedStatement)conn.prepareStatement(sb.toString());
                bindInputParams(st, bindParams);
                print(" dbStr : "+sb.toString());
                st.executeUpdate();
            } finally {
                if (st != null) st.close();
            }
            conn.commit();
            
            if (dbIdx) {
                try {
                    st = (OraclePreparedStatement)conn.prepareStatement(" declare ftId number; dmlStr varchar2(4000); begin select featureTypeId into ftId from mdsys.WFS_FeatureType$ where featureTypeName = ? and namespaceUrl = ?; dmlStr := ' grant all on MDSYS.WFS_FT_'||ftId||'$_RV to wfs_typerole_'|| ftId; execute immediate dmlStr; end;");
                    st.setString(1, ftName);
                    st.setString(2, ftNsUrl);
                    st.execute();
                } finally {
                    if (st != null) st.close();
                }
            }
        } catch (SQLException se) {
			throw se;
		}
    }
    
    public static boolean getIsXMLTableIndexCreated(OracleConnection conn, String ftNsUrl, String ftName)
    throws SQLException{
        OraclePreparedStatement st = null;
        OracleResultSet rs = null;
        try {
            st = (OraclePreparedStatement)conn.prepareStatement("select xtIdxCreated from mdsys.wfs_featureType$ where featureTypeName = ? and namespaceUrl = ?");
            st.setString(1, ftName);
            st.setString(2, ftNsUrl);
            rs = (OracleResultSet)st.executeQuery();
            if (rs.next() && rs.getString(1) != null && rs.getString(1).toUpperCase().equals("Y")){
                return true;
            } else {
                return false;
            }
        } finally {
            if (rs != null) rs.close();
            if (st != null) st.close();
        }
    }
    
}
