/*
 * Carries the outcome of a GetRecordById request: the raw query result document and its type
 * string, plus an output XMLDocument created empty with each instance and a root element that
 * setRoot only stores and does not attach to that document.
 */
package oracle.spatial.csw;

import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;

public class GetRecordByIdResponse
{
    XMLDocument   resultDoc = new XMLDocument();
    XMLElement    root = null;
    XMLDocument   queryResult = null;
    String        type = null;


    public void setQueryResult(XMLDocument queryResult)
    {
        this.queryResult = queryResult;
    }

    public XMLDocument getQueryResult()
    {
        return queryResult;
    }

    public void setQueryResultType(String type)
    {
        this.type = type;
    }

    public String getQueryResultType()
    {
        return type;
    }

    public XMLDocument getXMLDocument()
    {
        return resultDoc;
    }

    public void setRoot(XMLElement elem)
    {
        root = elem;
    }

    public XMLElement getRoot()
    {
        return root;
    }
}
