/*
 * Holds the parsed settings of a GetRecords request as mutable fields filled by setters: version,
 * service, handle, request id, result type, output format and schema, paging values, response
 * handlers, namespace lists and a single Query. Most values are stored as given, by reference;
 * only startPosition and maxRecords are converted, from text to int. Both start at -1 and keep it
 * until their setter runs. print dumps some of the fields and then the query, so it needs setQuery
 * to have been called first.
 */
package oracle.spatial.csw;

import java.util.ArrayList;
import java.util.Hashtable;

public class GetRecordsRequest
{
    Query         query = null;
    String        distributedSearch;
    ArrayList     responseHandler;
    String        version = null;
    String        handle = null;
    String        service = null;
    String        requestId = null;
    String        resultType = null;
    String        outputFormat = null;
    String        outputSchema = null;
    /**
     * Stays -1 unless setStartPosition is called; a parsed "-1" looks the same as no value at all.
     */
    int           startPosition = -1; 
    int           maxRecords = -1; 
    ArrayList     rootAttrs;
   
    ArrayList     nsList;
    Hashtable     scopedNSList;

    public void setScopedNSList(Hashtable ht)
    {
        scopedNSList = ht;
    }

    public Hashtable getScopedNSList()
    {
        return scopedNSList;
    }

    public void setDistributedSearch(String distributedSearch)
    {
        this.distributedSearch = distributedSearch;
    }

    public String getDistributedSearch()
    {
        return distributedSearch;
    }

    public void setResponseHandler(ArrayList responseHandler)
    {
        this.responseHandler = responseHandler;
    }

    public ArrayList getResponseHandler()
    {
        return responseHandler;
    }
    public void setHandle(String handle)
    {
        this.handle = handle;
    }

    public String getHandle()
    {
        return handle;
    }
    
    public void setService(String service)
    {
        this.service = service;
    }
    
    public String getService()
    {
        return service;
    }


    public void setVersion(String version)
    {
        this.version = version;
    }
   
    public String getVersion()
    {
        return version;
    }

    public void setRequestId(String id)
    {
        this.requestId = id;
    }
   
    public String getRequestId()
    {
        return requestId;
    }


    public void setResultType(String resultType)
    {
        this.resultType = resultType;
    }
   
    public String getResultType()
    {
        return resultType;
    }


    public void setOutputFormat(String outputFormat) 
    {
        this.outputFormat = outputFormat;
    }

    public String getOutputFormat()
    {
        return outputFormat;
    }

    public void setOutputSchema(String outputSchema)
    {
        this.outputSchema = outputSchema;
    }
    
    public String getOutputSchema()
    {
        return outputSchema;
    }
   
    /**
     * Parses the text as a decimal int through new Integer(String), so "11" gives 11; null or
     * non-numeric text such as "1a" throws NumberFormatException before startPosition is assigned,
     * leaving the old value.
     */
    public void setStartPosition(String value)
    {
        startPosition = (new Integer(value)).intValue();
    }

    public int getStartPosition()
    {
        return startPosition;
    }

    /**
     * Same parsing as setStartPosition: "25" gives 25, and bad text throws before maxRecords
     * changes, so it stays -1 if never set successfully.
     */
    public void setMaxRecords(String value)
    {
        maxRecords = (new Integer(value)).intValue();
    }

    public int getMaxRecords()
    {
        return maxRecords;
    }

    public void setQuery(Query query)
    {
        this.query = query;
    }

    public Query getQuery()
    {
        return query;
    }

    public void setNSList(ArrayList list)
    {
        nsList = list;
    }

    public ArrayList getNSList()
    {
        return nsList;
    }

    public void setRootAttrs(ArrayList list)
    {
        rootAttrs = list;
    }

    public ArrayList getRootAttrs()
    {
        return rootAttrs;
    }

    /**
     * Writes five lines to standard output and then calls query.print(), so a request with no
     * Query set throws NullPointerException after those lines.
     */
    public void print()
    {
        System.out.println(" version : " + version);
        System.out.println(" handle  : " + handle);
        System.out.println(" service : " + service);
        System.out.println(" outputFormat : " + outputFormat);
        System.out.println(" maxRecords: " + maxRecords);
        query.print();
    }
}
