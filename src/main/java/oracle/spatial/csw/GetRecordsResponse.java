/*
 * Collects the results of a GetRecords request: one XMLDocument per query with a list of result
 * type strings beside it, the search status and request id, record counts, the record schema and
 * element set name, and an empty output XMLDocument created with the instance. The two result
 * lists are created eagerly and each add appends in call order, so a caller that adds a document
 * and its type together keeps entry i of each list paired; nothing here enforces that pairing. The
 * record counts and nextRecord start at -1 and keep it until set; their setters accept any int.
 */
package oracle.spatial.csw;

import java.util.ArrayList;

import oracle.xml.parser.v2.XMLDocument;

public class GetRecordsResponse
{
    /**
     * Created with the instance, so the null branches in the add methods run only if code in this
     * package has set these fields to null.
     */
    ArrayList     queryResults = new ArrayList();
    ArrayList     queryResultTypes = new ArrayList();
    XMLDocument   resultDoc = new XMLDocument();
    String        searchStatus;
    String        requestId;
    int           numberOfRecordsMatched = -1;
    int           numberOfRecordsReturned = -1;
    int           nextRecord = -1; 
    String        expireTime = null;
    String        recordSchema = null;
    String        elementSetName = null;
    String        expiryTime = null;

    public String getSearchStatus() 
    {
        return searchStatus;
    }
   
    public void setSearchStatus(String status)
    {
        this.searchStatus = status;
    }
   
    public String getRequestId()
    {
        return requestId;
    }
   
    public void setRequestId(String id)
    {
        this.requestId = id;
    }
   
    /**
     * Appends in call order and keeps duplicates; a null document is stored like any other entry.
     */
    public void addQueryResults(XMLDocument queryResult)
    {
        if (queryResults == null) {
            queryResults = new ArrayList();
        }
        queryResults.add(queryResult);
    }
  
    public ArrayList getQueryResults()
    {
        return queryResults;
    }

    /**
     * Adds to a list separate from queryResults, so its length matches only if the caller adds to
     * both equally.
     */
    public void addQueryResultTypes(String resultType)
    {
        if (queryResultTypes == null) {
            queryResultTypes = new ArrayList();
        }
        queryResultTypes.add(resultType);
    }
  
    public ArrayList getQueryResultTypes()
    {
        return queryResultTypes;
    }

    public XMLDocument getXMLDocument()
    {
        return resultDoc;
    }

    public int getNumberOfRecordsMatched()
    {
        return numberOfRecordsMatched;
    }

    public void setNumberOfRecordsMatched(int count)
    {
        numberOfRecordsMatched = count;
    }
   
    public int getNumberOfRecordsReturned()
    {
        return numberOfRecordsReturned;
    }

    public void setNumberOfRecordsReturned(int count)
    {
        numberOfRecordsReturned = count;
    }

    public int getNextRecord()
    {   
        return nextRecord;
    }

    public void setNextRecord(int nextRecord)
    {    
        this.nextRecord = nextRecord;
    }

    public String getExpiryTime()
    {
        return expiryTime;
    }

    public void setExpiryTime(String time)
    {
        expiryTime = time;
    }

    public String getRecordSchema()
    {
        return recordSchema;
    }

    public void setRecordSchema(String value)
    {
        this.recordSchema = value;
    }

    public String getElementSetName()
    {    
        return elementSetName;
    }

    public void setElementSetName(String value) 
    {
        this.elementSetName = value;
    }
}
