/*
 * Plain data holder for a delete operation: the target type name, handle, filter node and its
 * constraint version, an index-view-join flag and index information. Spatial collection
 * information is kept per type name.
 */
package oracle.spatial.csw;

import java.util.ArrayList;
import java.util.Hashtable;

import oracle.spatial.ws.WSSpatialCollectionInfo;

import org.w3c.dom.Node;

public class DeleteRequest { 
	String typeName=null;
	String handle=null;
	String constraintVersion=null;
	Node filter=null;
  /**
   * False unless set.
   */
  boolean indexViewJoin;
	ArrayList indexInfo=null;

	/**
	 * Created up front and never replaced, so the two accessors below do not see it null.
	 */
	Hashtable<String, WSSpatialCollectionInfo> spatialCollInfo = new Hashtable();

	public void setHandle(String handle){ this.handle=handle; }
	public String getHandle(){ return handle; }

	public void setTypeName(String typeName){ this.typeName=typeName; }
	public String getTypeName(){ return typeName; }

	public void setConstraintVersion(String constraintVersion){ this.constraintVersion=constraintVersion; }
	public String getConstraintVersion(){ return constraintVersion; }

	public void setFilter(Node filter){ this.filter=filter; }
	public Node getFilter(){ return filter; }

	public void setIndexViewJoin(boolean indexViewJoin){ this.indexViewJoin=indexViewJoin; }
	public boolean getIndexViewJoin(){ return indexViewJoin; }

	public void setIndexInfo(ArrayList indexInfo){ this.indexInfo=indexInfo; }
	public ArrayList getIndexInfo(){ return indexInfo; }

	/**
	 * Replaces any earlier entry for the same type name. A null key or value makes Hashtable throw
	 * NullPointerException.
	 */
	public void setSpatialCollInfo(String typeName, WSSpatialCollectionInfo spatialCollInfo){ 
		if (this.spatialCollInfo==null)
			this.spatialCollInfo = new Hashtable<String, WSSpatialCollectionInfo>();
		this.spatialCollInfo.put(typeName, spatialCollInfo); 
	}
	/**
	 * Returns null when nothing was stored for that type name.
	 */
	public WSSpatialCollectionInfo getSpatialCollInfo(String typeName){ 
		if (spatialCollInfo==null)
			return null;
		return spatialCollInfo.get(typeName); 
	}
	/**
	 * Returns the live map, so changes made by the caller affect this request.
	 */
	public Hashtable<String, WSSpatialCollectionInfo> getSpatialCollInfo(){ return spatialCollInfo; }
}
