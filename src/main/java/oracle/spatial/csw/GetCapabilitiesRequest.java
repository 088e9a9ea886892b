/*
 * Plain data holder for a GetCapabilities request: update sequence, service, accepted versions,
 * requested sections, accepted formats and namespace lists.
 */
package oracle.spatial.csw;

import java.util.ArrayList;
import java.util.Hashtable;

public class GetCapabilitiesRequest {
	String updateSequence;
	String service;
	ArrayList acceptedVersions;
	ArrayList sections;
	ArrayList acceptFormats;
	ArrayList nsList;
	Hashtable scopedNSList;

 	public void setScopedNSList(Hashtable scopedNSList) { this.scopedNSList = scopedNSList; }
	public Hashtable getScopedNSList() { return scopedNSList; }

	/**
	 * The list setters store the caller's lists by reference, and each getter returns null until
	 * its setter runs.
	 */
	public void setAcceptedVersions(ArrayList acceptedVersions) { this.acceptedVersions = acceptedVersions; }
	public ArrayList getAcceptedVersions(){ return acceptedVersions; }

	public void setSections(ArrayList sections) { this.sections = sections; }
	public ArrayList getSections(){ return sections; }

	/**
	 * Writes the acceptFormats field. The getter and setter names say "Accepted" but the field
	 * does not.
	 */
	public void setAcceptedFormats(ArrayList acceptFormats) { this.acceptFormats = acceptFormats; }
	public ArrayList getAcceptedFormats(){ return acceptFormats; }

	public void setService(String service) { this.service = service; }
	public String getService(){ return service; }

	public void setUpdateSequence(String updateSequence) { this.updateSequence = updateSequence; }
	public String getUpdateSequence(){ return updateSequence; }

	public void setNSList(ArrayList nsList) { this.nsList = nsList; }
	public ArrayList getNSList(){ return nsList; }
}
