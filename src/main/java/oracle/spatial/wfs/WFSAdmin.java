/*
 * Publishes, grants, versions, indexes and drops WFS feature types in an Oracle database by
 * building PL/SQL anonymous blocks as strings, binding their ? placeholders by position and
 * running them over an OracleConnection. A feature type comes in either as explicit lists of
 * PathInfo, GeomMetaInfo and index settings, or as an sdows metadata document that
 * publishFeatureType(conn, featureTypeMd) parses into those lists. Every publishFeatureType
 * overload ends in the 27-argument one, which inserts the MDSYS.WFS_FeatureType$ row and creates
 * the WFS_FT_<id>$ table, its sequence, geometry metadata, indexes, collection tables, role and
 * grants. Later helpers find the feature type id again by name and namespace URL, so publishing
 * has to come first. main publishes demonstration feature types chosen by its command-line
 * arguments.
 */
package oracle.spatial.wfs;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.sql.SQLException;
import java.util.ArrayList;
import oracle.jdbc.OraclePreparedStatement;
import oracle.xdb.XMLType;
import oracle.xml.parser.schema.XMLSchema;
import oracle.xml.parser.schema.XMLSchemaNode;
import oracle.xml.parser.schema.XSDBuilder;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;
import java.io.IOException;
import java.io.InputStream;
import java.sql.DriverManager;
import oracle.jdbc.OracleConnection;
import oracle.jdbc.driver.OracleDriver;
import oracle.spatial.ws.GeomMetaInfo;
import oracle.spatial.ws.Path;
import oracle.spatial.ws.PathElement;
import oracle.spatial.ws.PathInfo;
import oracle.xml.parser.schema.XSDException;
import oracle.spatial.ws.CollectionPathInfo;
import oracle.spatial.ws.cache.CacheConstants;
import java.util.Hashtable;
import oracle.jdbc.OracleResultSet;
import oracle.xml.parser.v2.XSLException;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import java.util.Enumeration;
import java.util.StringTokenizer;
import oracle.sql.ARRAY;
import oracle.sql.CHAR;
import oracle.sql.Datum;
import javax.xml.XMLConstants;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;

/**
 * Static helpers for binding statement parameters, building wrapper XML schemas and turning file
 * names into URLs.
 * Publishes WFS feature types by generating and running PL/SQL against MDSYS tables.
 * Builds and drops the XMLTABLE index on a feature type's wfs_ft_<id>$ table. Both public methods
 * commit on the given connection.
 * Administrative entry point that reads a feature type metadata document in the sdows namespace
 * and publishes the feature type it describes.
 */
public class WFSAdmin
{
  /**
   * When true, print writes to standard output and the catch blocks in publishFeatureType,
   * extractNSHt and the metadata parser print stack traces. It starts false and no code in this
   * class assigns it.
   */
  static boolean debug = false;

  /**
   * These are the codes kept in the third slot of each index-type entry. processIdxPathTypes turns
   * the word BTREE into "1" and UNIQUE into "0". The index builders create a plain index on
   * indexCol<i> for "1" and a unique one for "0". Any other value, including null, creates no
   * per-column index.
   */
  public static final String BTREE = "1";
  public static final String UNIQUE = "0";

  /**
   * Binds each list entry to the placeholder at its 1-based position, so entry 0 fills the first
   * ?. Callers build the list in the same order as the ? marks appear in the statement text, and
   * bound statements must rely on that order. Entries must be non-null, because getClass is called
   * on each one.
   */
  private static void bindInputParams(OraclePreparedStatement stmt, ArrayList params) throws SQLException
  {
    // A null or empty list binds nothing, which suits statements with no placeholders.
    if ((params == null) || (params.size() == 0))
      return;
    for (int i = 0; i < params.size(); i++) {
      // The type is chosen by exact class name, so only String, Integer and XMLType values are
      // bound. An entry of any other class is passed over and its placeholder stays unbound.
      if (params.get(i).getClass().getName().equals("java.lang.String"))
        stmt.setString(i + 1, (String)params.get(i));
      else if (params.get(i).getClass().getName().equals("java.lang.Integer"))
        stmt.setInt(i + 1, ((Integer)params.get(i)).intValue());
      else if (params.get(i).getClass().getName().equals("oracle.xdb.XMLType"))
        stmt.setObject(i + 1, (XMLType)params.get(i));
    }
  }

  /**
   * Builds a wrapper schema declaring a complex type that references the given
   * element of the registered schema (included or imported depending on its
   * target namespace).
   */
  public static XMLDocument registerXMLTypeColumn(XMLSchema xmlSchemaDoc, String xmlColumn, String targetNameSpace, String tableName, String xmlTypeId, String registeredSchemaURI)
    throws Exception
  {
    XMLDocument wrapSchema = null;

    new XSDBuilder();
    XMLElement schemaElem = null;
    XMLElement includeElem = null;
    XMLElement complexTypeElem = null;
    XMLElement sequenceElem = null;
    XMLElement refElem = null;

    // The target namespace of the registered schema selects one of the three layouts below: no
    // namespace, the same namespace as targetNameSpace, or a different one.
    String srcNS = xmlSchemaDoc.getSchemaTargetNS();
    if ((srcNS == null) || (srcNS.equals("")))
      print("srcNSUrl is nill: ");
    else
      print("srcNSUrl is NOT nill: ");
    print("srcNSUrl : " + srcNS);

    XMLSchemaNode schemaNode = null;
    schemaNode = xmlSchemaDoc.getSchemaByTargetNS(srcNS);
    if (schemaNode == null)
      print("schemaNode is nill: ");
    else {
      print("schemaNode is NOT nill: ");
    }

    // With no source namespace, xsd:include pulls in the registered schema. Under XML Schema
    // rules, an included schema without a namespace takes on the including schema's
    // targetNamespace. The ref stays unprefixed because the default xmlns is set to
    // targetNameSpace. Example: tableName ROADS and xmlColumn Road give a complexType named
    // ROADSTYPE whose sequence references Road.
    if ((srcNS == null) || (srcNS.equals(""))) {
      wrapSchema = new XMLDocument();

      schemaElem = (XMLElement)wrapSchema.createElementNS("http://www.w3.org/2001/XMLSchema", "xsd:schema");

      schemaElem.setAttribute("targetNamespace", targetNameSpace);
      schemaElem.setAttribute("xmlns", targetNameSpace);
      schemaElem.setAttribute("elementFormDefault", "qualified");
      schemaElem.setAttribute("version", "1.0.0");

      includeElem = (XMLElement)wrapSchema.createElement("xsd:include");
      includeElem.setAttribute("namespace", targetNameSpace);
      // The schema location is the registered schema URI with the xmlTypeId added as a query
      // parameter. Example: URI u and id 7 give u?xmlTypeId=7. The same form is used in all three
      // branches.
      includeElem.setAttribute("schemaLocation", registeredSchemaURI + "?xmlTypeId=" + xmlTypeId);
      schemaElem.appendChild(includeElem);

      complexTypeElem = (XMLElement)wrapSchema.createElement("xsd:complexType");
      complexTypeElem.setAttribute("name", tableName + "TYPE");
      schemaElem.appendChild(complexTypeElem);

      sequenceElem = (XMLElement)wrapSchema.createElement("xsd:sequence");
      complexTypeElem.appendChild(sequenceElem);

      refElem = (XMLElement)wrapSchema.createElement("xsd:element");
      refElem.setAttribute("ref", xmlColumn);
      sequenceElem.appendChild(refElem);

      // The schema element is appended to the document only after all its children are attached,
      // and every branch finishes this way.
      wrapSchema.appendChild(schemaElem);
    }
    else if (srcNS.equals(targetNameSpace))
    {
      // When both namespaces are the same, the schema is still pulled in with xsd:include, but the
      // reference goes through an explicit ns1 prefix bound to targetNameSpace.
      wrapSchema = new XMLDocument();

      schemaElem = (XMLElement)wrapSchema.createElementNS("http://www.w3.org/2001/XMLSchema", "xsd:schema");

      schemaElem.setAttribute("targetNamespace", targetNameSpace);
      schemaElem.setAttribute("xmlns", targetNameSpace);
      schemaElem.setAttribute("elementFormDefault", "qualified");
      schemaElem.setAttribute("version", "1.0.0");
      // Setting the attribute in the xmlns namespace makes ns1 a real namespace declaration, so
      // ns1:xmlColumn in the ref resolves to targetNameSpace.
      schemaElem.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:ns1", targetNameSpace);

      includeElem = (XMLElement)wrapSchema.createElement("xsd:include");
      includeElem.setAttribute("namespace", targetNameSpace);
      includeElem.setAttribute("schemaLocation", registeredSchemaURI + "?xmlTypeId=" + xmlTypeId);
      schemaElem.appendChild(includeElem);

      complexTypeElem = (XMLElement)wrapSchema.createElement("xsd:complexType");
      complexTypeElem.setAttribute("name", tableName + "TYPE");
      schemaElem.appendChild(complexTypeElem);

      sequenceElem = (XMLElement)wrapSchema.createElement("xsd:sequence");
      complexTypeElem.appendChild(sequenceElem);

      refElem = (XMLElement)wrapSchema.createElement("xsd:element");
      refElem.setAttribute("ref", "ns1:" + xmlColumn);
      sequenceElem.appendChild(refElem);

      wrapSchema.appendChild(schemaElem);
    }
    else
    {
      // When the namespaces differ, xsd:import is needed, because include only accepts a schema
      // whose namespace matches or is absent. ns2 is bound to the source namespace and the ref
      // points to ns2:xmlColumn, while ns1 still maps targetNameSpace.
      wrapSchema = new XMLDocument();

      schemaElem = (XMLElement)wrapSchema.createElementNS("http://www.w3.org/2001/XMLSchema", "xsd:schema");

      schemaElem.setAttribute("targetNamespace", targetNameSpace);
      schemaElem.setAttribute("xmlns", targetNameSpace);
      schemaElem.setAttribute("elementFormDefault", "qualified");
      schemaElem.setAttribute("version", "1.0.0");

      schemaElem.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:ns1", targetNameSpace);
      schemaElem.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:ns2", srcNS);

      // In this branch the variable includeElem holds an xsd:import element. Its namespace
      // attribute is the source namespace, not targetNameSpace.
      includeElem = (XMLElement)wrapSchema.createElement("xsd:import");
      includeElem.setAttribute("namespace", srcNS);

      includeElem.setAttribute("schemaLocation", registeredSchemaURI + "?xmlTypeId=" + xmlTypeId);
      schemaElem.appendChild(includeElem);

      complexTypeElem = (XMLElement)wrapSchema.createElement("xsd:complexType");
      complexTypeElem.setAttribute("name", tableName + "TYPE");
      schemaElem.appendChild(complexTypeElem);

      sequenceElem = (XMLElement)wrapSchema.createElement("xsd:sequence");
      complexTypeElem.appendChild(sequenceElem);

      refElem = (XMLElement)wrapSchema.createElement("xsd:element");
      refElem.setAttribute("ref", "ns2:" + xmlColumn);
      sequenceElem.appendChild(refElem);

      wrapSchema.appendChild(schemaElem);
    }

    // Returns a new document that has not been registered anywhere. What happens to it is up to
    // the caller.
    return wrapSchema;
  }

  /**
   * Returns filename as a URL when it already parses as one. Otherwise it treats filename as a
   * local path and builds a file URL from the absolute path. If that also fails, the JVM exits
   * with status 0 and the method never returns.
   */
  private static URL createURL(String filename)
  {
    URL url = null;

    try
    {
      url = new URL(filename);
    }
    catch (MalformedURLException ex)
    {
      // In the fallback the name is resolved against the working directory, so relative file names
      // work.
      File file = new File(filename);
      try {
        String path = file.getAbsolutePath();
        String fSep = System.getProperty("file.separator");

        if (fSep.length() == 1) {
          char sep = fSep.charAt(0);

          if (sep != '/') {
            path = path.replace(sep, '/');
          }

          if (path.charAt(0) != '/') {
            path = '/' + path;
          }
        }

        path = "file://" + path;
        url = new URL(path);
      } catch (MalformedURLException e) {
        // The message goes through print and so stays silent unless debug is set. The exit that
        // follows ends the whole process.
        print("Cannot create url for: " + filename);
        System.exit(0);
      }
    }

    return url;
  }

  /**
   * Writes msg to standard output only while debug is true. All tracing in this class goes through
   * this method, so with debug off the print calls cost only the string building.
   */
  private static void print(String msg)
  {
    if (debug)
      System.out.println(msg);
  }

	/**
	 * Command-line entry point: picks a demo feature type from the first
	 * argument, builds its path metadata, publishes it and grants access to it.
	 */
	public static void main(String[] args) {
		// args[0] picks the branch. args[1] is the first schema location or the word xml. args[2]
		// is the second schema, or with xml the metadata document. args[3], if present, may be
		// drop. Only SQLException, XSDException, IOException and WFSException are caught here and
		// printed; other runtime exceptions end the program.
		try {
			String command = null;
			// command stays null with three or fewer arguments, so drop is honoured only as the
			// fourth argument.
			if( args.length > 3 )
				command = args[3];

			XSDBuilder builder = new XSDBuilder();
			// The Oracle driver is registered before DriverManager resolves the thin connection
			// string. The single connection then serves every call in the chosen branch.
			DriverManager.registerDriver(new OracleDriver());

			OracleConnection conn = (OracleConnection) DriverManager
					.getConnection("jdbc:oracle:thin:@db-host.example:11010:rc5",
							"<username>", "<password>");
			URL gmlSchemaURL = null;
			URL soSchemaURL = null;
			XMLType gmlSchemaXT = null;
			XMLType soSchemaXT = null;
			// With xml as args[1], no schemas are loaded and both XMLType values stay null. The
			// branches that check isXml then publish from the metadata document. Branches that do
			// not check it pass the nulls on.
			if (args[1] == null || !args[1].equals("xml")) {
				gmlSchemaURL = createURL(args[1]);
				soSchemaURL = createURL(args[2]);
				// Parsing the first schema with XSDBuilder makes a malformed schema fail here with
				// XSDException, before anything reaches the database.
				builder.build(gmlSchemaURL);
				// These XMLType values are what gets stored. By position, the first becomes the
				// feature type's schema and the second its definition in the full
				// publishFeatureType overload.
				gmlSchemaXT = XMLType.createXML(conn, gmlSchemaURL
						.openStream());
				soSchemaXT = XMLType.createXML(conn, soSchemaURL.openStream());
			}

			// One geometry description is shared by the dir_ branches, the doc_nns branch and the
			// final fallback. It has two named dimensions with bounds -180..180 and -90..90,
			// tolerance 10 each, and SRID 8307. Because that SRID is not 0, publishFeatureType
			// passes it to the geometry metadata call for the matching SPATIALCOL column.
			GeomMetaInfo gminfo = new GeomMetaInfo();

			gminfo.setDimName(0, "Longitude");
			gminfo.setDimName(1, "Latitude");
			gminfo.setLB(0, -180);
			gminfo.setLB(1, -90);
			gminfo.setUB(0, 180);
			gminfo.setUB(1, 90);
			gminfo.setTolerance(0, 10);
			gminfo.setTolerance(1, 10);
			gminfo.setSRID(8307);

			// Exact names are tested first, then substring or prefix tests, and the first match
			// wins. A name containing several keys, for example both doc_nns and Seven, takes the
			// earlier branch.
			if (args[0].equals("dir_doc_trg_demo")) {

				// This branch has no drop option and no xml mode. It uses the 15-argument
				// overload, which forwards by position. additionalDocIdPathInfos becomes
				// spatialPaths, nullNamespaceCompAttrPathInfos becomes mandatoryPaths and
				// nullNamespaceNumPathInfos becomes tsPaths. Geometry metadata is null, so no
				// metadata rows or spatial indexes are created.
				ArrayList additionalDocIdPathInfos = new ArrayList();

				{
					Path path = new Path();
					PathElement element = new PathElement();
					element.set("http://www.myserver.com/myns", "ROADS");
					path.add(element);
					element = new PathElement();
					element.set("http://www.myserver.com/myns", "PATH");
					path.add(element);
					PathInfo pathinfo = new PathInfo();
					pathinfo.addPath(path);
					additionalDocIdPathInfos.add(pathinfo);
				}

				// This list is created empty and stays empty, so tsCols is inserted as an empty
				// collection rather than null.
				ArrayList nullNamespaceNumPathInfos = new ArrayList(0);
				ArrayList nullNamespaceCompAttrPathInfos = new ArrayList();

				{
					Path path = new Path();
					PathElement element = new PathElement();
					element.set("http://www.myserver.com/myns", "ID");
					path.add(element);
					PathInfo pathinfo = new PathInfo();
					pathinfo.addPath(path);
					nullNamespaceCompAttrPathInfos.add(pathinfo);
				}
				{
					Path path = new Path();
					PathElement element = new PathElement();
					element.set("http://www.myserver.com/myns", "NUM_LANES");
					path.add(element);
					PathInfo pathinfo = new PathInfo();
					pathinfo.addPath(path);
					nullNamespaceCompAttrPathInfos.add(pathinfo);
				}
				{
					Path path = new Path();
					PathElement element = new PathElement();
					element.set("http://www.myserver.com/myns", "SURF_TYPE");
					path.add(element);
					PathInfo pathinfo = new PathInfo();
					pathinfo.addPath(path);
					nullNamespaceCompAttrPathInfos.add(pathinfo);
				}
				{
					Path path = new Path();
					PathElement element = new PathElement();
					element.set("http://www.myserver.com/myns", "PATH");
					path.add(element);
					PathInfo pathinfo = new PathInfo();
					pathinfo.addPath(path);
					nullNamespaceCompAttrPathInfos.add(pathinfo);
				}
				{
					Path path = new Path();
					PathElement element = new PathElement();
					element.set("http://www.myserver.com/myns", "COMPATTR");
					path.add(element);
					PathInfo pathinfo = new PathInfo();
					pathinfo.addPath(path);
					nullNamespaceCompAttrPathInfos.add(pathinfo);
				}

				WFSAdmin.publishFeatureType(conn, gmlSchemaXT, soSchemaXT,
						new ArrayList(), null, null, null,
						"http://www.myserver.com/myns", "ROADS",
						additionalDocIdPathInfos, nullNamespaceCompAttrPathInfos,
						nullNamespaceNumPathInfos, null, null, null);
				// Publishing has to come before this grant. grantFeatureTypeToUser looks up the
				// new feature type id and grants the role wfs_typerole_<id>, which
				// publishFeatureType creates.
				WFSAdmin.grantMDAccessToUser(conn, "wfs_user");
				WFSAdmin.grantFeatureTypeToUser(conn,
						"http://www.myserver.com/myns", "ROADS", "wfs_user");

			} else if (args[0].equals("dir_os_roads_demo")) {

				// With drop as the fourth argument, the Road feature type and everything
				// dropFeatureType cleans up are removed, and nothing is published.
				if (command != null && command.equals("drop")) {
					WFSAdmin.dropFeatureType(conn,
							"http://www.ordnancesurvey.co.uk/xml/namespaces/osgb",
							"Road");
				} else {
					// isXml switches between the explicit-list overloads and
					// publishFeatureType(conn, sysdef), which reads every setting from the
					// metadata document named by args[2].
					boolean isXml = false;
					if (args[1] != null && args[1].equals("xml")) {
						isXml = true;
					}
					ArrayList spatialPathInfos = new ArrayList();
					// In the dir_ branches the spatial list holds the GeomMetaInfo, while the cite
					// branches' spatial lists hold PathInfo objects and go to a different
					// argument. Raw ArrayList types mean the compiler checks neither.
					spatialPathInfos.add(gminfo);

					ArrayList additionalDocIdPathInfos = new ArrayList();
					{
						Path path = new Path();
						PathElement element = new PathElement();
						element.set(
								"http://www.ordnancesurvey.co.uk/xml/namespaces/osgb",
								"Road");
						path.add(element);
						element = new PathElement();
						element.set(
								"http://www.ordnancesurvey.co.uk/xml/namespaces/osgb",
								"boundedBy");
						path.add(element);
						PathInfo pathinfo = new PathInfo();
						pathinfo.addPath(path);
						additionalDocIdPathInfos.add(pathinfo);
					}
					if (!isXml) {
						// The call has 15 arguments. By position, the empty list becomes docIds,
						// null becomes srsName, and the first namespace and name pair becomes
						// nsPrefix and nsLocal. additionalDocIdPathInfos becomes spatialPaths and
						// spatialPathInfos becomes the geometry metadata. The last two strings
						// land in ftTitle and ftAbstract.
						WFSAdmin
								.publishFeatureType(
										conn,
										gmlSchemaXT,
										soSchemaXT,
										new ArrayList(),
										null,
										"http://www.ordnancesurvey.co.uk/xml/namespaces/osgb",
										"roadMember",
										"http://www.ordnancesurvey.co.uk/xml/namespaces/osgb",
										"Road", additionalDocIdPathInfos,
										new ArrayList(), new ArrayList(),
										spatialPathInfos,
										"http://www.ordnancesurvey.co.uk/xml/namespaces/osgb",
										"myns");
					} else {
						// The metadata document is loaded onto the connection as an XMLType and
						// its stream is closed before publishing. args[2] goes through createURL,
						// so a plain file path works as well as a URL.
						InputStream in = createURL(args[2]).openStream();
						XMLType sysdef = XMLType.createXML(conn, in);
						in.close();

						WFSAdmin.publishFeatureType(conn, sysdef);
					}

					WFSAdmin.grantMDAccessToUser(conn, "wfs_user");
					WFSAdmin
							.grantFeatureTypeToUser(
									conn,
									"http://www.ordnancesurvey.co.uk/xml/namespaces/osgb",
									"Road", "wfs_user");
				}
			} else if (args[0].equals("dir_os_roads_demo_fc")) {

				if (command != null && command.equals("drop")) {
					WFSAdmin.dropFeatureType(conn,
							"http://www.ordnancesurvey.co.uk/xml/namespaces/osgb",
							"Road");
				} else {
					boolean isXml = false;
					if (args[1] != null && args[1].equals("xml")) {
						isXml = true;
					}
					ArrayList spatialPathInfos = new ArrayList();
					spatialPathInfos.add(gminfo);

					ArrayList additionalDocIdPathInfos = new ArrayList();
					{
						Path path = new Path();
						PathElement element = new PathElement();
						element.set(
								"http://www.ordnancesurvey.co.uk/xml/namespaces/osgb",
								"Road");
						path.add(element);
						element = new PathElement();
						element.set(
								"http://www.ordnancesurvey.co.uk/xml/namespaces/osgb",
								"boundedBy");
						path.add(element);
						PathInfo pathinfo = new PathInfo();
						pathinfo.addPath(path);
						additionalDocIdPathInfos.add(pathinfo);
					}
					// The call has 25 arguments, so it reaches the overload whose last three
					// values become altNsPrefix, altNsLocal and isSearchable. The namespace and
					// collection name are therefore stored as the alternate prefixed name, and
					// isSearchable is false.
					if (!isXml) {
						WFSAdmin
								.publishFeatureType(
										conn,
										gmlSchemaXT,
										soSchemaXT,
										new ArrayList(),
										null,
										"http://www.ordnancesurvey.co.uk/xml/namespaces/osgb",
										"roadMember",
										"http://www.ordnancesurvey.co.uk/xml/namespaces/osgb",
										"Road", additionalDocIdPathInfos,
										new ArrayList(), new ArrayList(),
										spatialPathInfos,
										"http://www.ordnancesurvey.co.uk/xml/namespaces/osgb",
										"myns", null, true, true, null, null,
										null, false,
										"http://www.ordnancesurvey.co.uk/xml/namespaces/osgb",
										"OSGB_FeatureCollection", false);
					} else {
						InputStream in = createURL(args[2]).openStream();
						XMLType sysdef = XMLType.createXML(conn, in);
						in.close();

						WFSAdmin.publishFeatureType(conn, sysdef);
					}

					WFSAdmin.grantMDAccessToUser(conn, "wfs_user");
					WFSAdmin
							.grantFeatureTypeToUser(
									conn,
									"http://www.ordnancesurvey.co.uk/xml/namespaces/osgb",
									"Road", "wfs_user");
				}
			} else if (args[0].equals("dir_os_roads_pr_demo")) {

				if (command != null && command.equals("drop")) {
					WFSAdmin
							.dropFeatureType(conn,
									"http://www.ordnancesurvey.co.uk/xml/namespaces/osgb",
									"RoadPartialRouteInformation");
				} else {
					boolean isXml = false;
					if (args[1] != null && args[1].equals("xml")) {
						isXml = true;
					}
					ArrayList spatialPathInfos = new ArrayList();
					spatialPathInfos.add(gminfo);
					// Two geometry descriptions for two spatial columns. The single path below has
					// two occurrences, so publishFeatureType writes its content twice into
					// spatialCols and creates SPATIALCOL0 and SPATIALCOL1. Metadata entry i is
					// paired with column i.
					spatialPathInfos.add(gminfo);
					ArrayList additionalDocIdPathInfos = new ArrayList();
					{
						Path path = new Path();
						PathElement element = new PathElement();
						element.set(
								"http://www.ordnancesurvey.co.uk/xml/namespaces/osgb",
								"RoadPartialRouteInformation");
						path.add(element);
						element = new PathElement();
						element.set(
								"http://www.ordnancesurvey.co.uk/xml/namespaces/osgb",
								"subsectionPoint");
						path.add(element);
						PathInfo pathinfo = new PathInfo();
						pathinfo.addPath(path);
						// A count of two sends this PathInfo through the multi-occurrence branch
						// of the spatial loop. No separator info is set, so nothing is added to
						// spatialPathArrSep.
						pathinfo.setNumOfOccurrences(2);
						additionalDocIdPathInfos.add(pathinfo);
					}
					if (!isXml) {
						WFSAdmin
								.publishFeatureType(
										conn,
										gmlSchemaXT,
										soSchemaXT,
										new ArrayList(),
										null,
										"http://www.ordnancesurvey.co.uk/xml/namespaces/osgb",
										"roadInformationMember",
										"http://www.ordnancesurvey.co.uk/xml/namespaces/osgb",
										"RoadPartialRouteInformation",
										additionalDocIdPathInfos,
										new ArrayList(), new ArrayList(),
										spatialPathInfos,
										"http://www.ordnancesurvey.co.uk/xml/namespaces/osgb",
										"osgb");
					} else {
						InputStream in = createURL(args[2]).openStream();
						XMLType sysdef = XMLType.createXML(conn, in);
						in.close();

						WFSAdmin.publishFeatureType(conn, sysdef);
					}

					WFSAdmin.grantMDAccessToUser(conn, "wfs_user");
					WFSAdmin
							.grantFeatureTypeToUser(
									conn,
									"http://www.ordnancesurvey.co.uk/xml/namespaces/osgb",
									"RoadPartialRouteInformation", "wfs_user");
				}
			} else if (args[0].equals("dir_docts_demo")) {

				if (command != null && command.equals("drop")) {
					WFSAdmin.dropFeatureType(conn,
							"http://www.myserver.com/myns", "ROADS");
				} else {
					boolean isXml = false;
					if (args[1] != null && args[1].equals("xml")) {
						isXml = true;
					}
					// This branch uses the 22-argument overload. By position,
					// additionalDocTSPathInfos becomes the timestamp paths,
					// additionalDocIdEqualityQueriesPathInfos becomes the numeric paths and
					// doctsNamespaceSpatialPathInfos becomes the geometry metadata. No index paths
					// are given and no XMLTABLE index is requested.
					ArrayList doctsNamespaceSpatialPathInfos = new ArrayList();
					doctsNamespaceSpatialPathInfos.add(gminfo);

					ArrayList additionalDocIdPathInfos = new ArrayList();
					{
						Path path = new Path();
						PathElement element = new PathElement();
						element.set("http://www.myserver.com/myns", "ROADS");
						path.add(element);
						element = new PathElement();
						element.set("http://www.myserver.com/myns", "PATH");
						path.add(element);
						PathInfo pathinfo = new PathInfo();
						pathinfo.addPath(path);
						additionalDocIdPathInfos.add(pathinfo);
					}

					ArrayList doctsNamespaceCompAttrPathInfos = new ArrayList();

					{
						Path path = new Path();
						PathElement element = new PathElement();
						element.set("http://www.myserver.com/myns", "ID");
						path.add(element);
						PathInfo pathinfo = new PathInfo();
						pathinfo.addPath(path);
						doctsNamespaceCompAttrPathInfos.add(pathinfo);
					}
					{
						Path path = new Path();
						PathElement element = new PathElement();
						element.set("http://www.myserver.com/myns", "NUM_LANES");
						path.add(element);
						PathInfo pathinfo = new PathInfo();
						pathinfo.addPath(path);
						doctsNamespaceCompAttrPathInfos.add(pathinfo);
					}
					{
						Path path = new Path();
						PathElement element = new PathElement();
						element.set("http://www.myserver.com/myns", "SURF_TYPE");
						path.add(element);
						PathInfo pathinfo = new PathInfo();
						pathinfo.addPath(path);
						doctsNamespaceCompAttrPathInfos.add(pathinfo);
					}
					{
						Path path = new Path();
						PathElement element = new PathElement();
						element.set("http://www.myserver.com/myns", "PATH");
						path.add(element);
						PathInfo pathinfo = new PathInfo();
						pathinfo.addPath(path);
						doctsNamespaceCompAttrPathInfos.add(pathinfo);
					}
					{
						Path path = new Path();
						PathElement element = new PathElement();
						element.set("http://www.myserver.com/myns", "COMPATTR");
						path.add(element);
						PathInfo pathinfo = new PathInfo();
						pathinfo.addPath(path);
						doctsNamespaceCompAttrPathInfos.add(pathinfo);
					}

					ArrayList additionalDocTSPathInfos = new ArrayList();
					{
						Path path = new Path();
						PathElement element = new PathElement();
						element.set("http://www.myserver.com/myns", "ROADS");
						path.add(element);
						element = new PathElement();
						element.set("http://www.myserver.com/myns", "T_DATE");
						path.add(element);
						PathInfo pathinfo = new PathInfo();
						pathinfo.addPath(path);
						// Each timestamp path carries its type. publishFeatureType stores path and
						// type as two consecutive tsCols entries, so these two PathInfo objects
						// give four entries.
						pathinfo.addPathType("dateTime");
						additionalDocTSPathInfos.add(pathinfo);
					}

					{
						Path path = new Path();
						PathElement element = new PathElement();
						element.set("http://www.myserver.com/myns", "ROADS");
						path.add(element);
						element = new PathElement();
						element.set("http://www.myserver.com/myns", "T_TS");
						path.add(element);
						PathInfo pathinfo = new PathInfo();
						pathinfo.addPath(path);
						pathinfo.addPathType("dateTime");
						additionalDocTSPathInfos.add(pathinfo);
					}

					ArrayList additionalDocIdEqualityQueriesPathInfos = new ArrayList();
					{
						Path path = new Path();
						PathElement element = new PathElement();
						element.set("http://www.myserver.com/myns", "ROADS");
						path.add(element);
						element = new PathElement();
						element.set("http://www.myserver.com/myns", "ID");
						path.add(element);
						PathInfo pathinfo = new PathInfo();
						pathinfo.addPath(path);
						additionalDocIdEqualityQueriesPathInfos.add(pathinfo);
					}
					{
						Path path = new Path();
						PathElement element = new PathElement();
						element.set("http://www.myserver.com/myns", "ROADS");
						path.add(element);
						element = new PathElement();
						element.set("http://www.myserver.com/myns", "NUM_LANES");
						path.add(element);
						PathInfo pathinfo = new PathInfo();
						pathinfo.addPath(path);
						additionalDocIdEqualityQueriesPathInfos.add(pathinfo);
					}
					// The three trailing nulls and false leave idxPaths, idxColParams and
					// createXmlIndex unset, so no XMLTABLE index or $_RV grant is produced for
					// this branch.
					if (!isXml) {
						WFSAdmin
								.publishFeatureType(
										conn,
										gmlSchemaXT,
										soSchemaXT,
										new ArrayList(),
										null,
										null,
										null,
										"http://www.myserver.com/myns",
										"ROADS",
										additionalDocIdPathInfos,
										doctsNamespaceCompAttrPathInfos,
										additionalDocTSPathInfos,
										doctsNamespaceSpatialPathInfos,
										null,
										null,
										null,
										true,
										true,
										additionalDocIdEqualityQueriesPathInfos,
										null, null, false);
					} else {
						InputStream in = createURL(args[2]).openStream();
						XMLType sysdef = XMLType.createXML(conn, in);
						in.close();

						WFSAdmin.publishFeatureType(conn, sysdef);
					}

					WFSAdmin.grantMDAccessToUser(conn, "wfs_user");
					WFSAdmin.grantFeatureTypeToUser(conn,
							"http://www.myserver.com/myns", "ROADS", "wfs_user");
				}
			} else if (args[0].equals("dir_docts_choice_demo")) {

				if (command != null && command.equals("drop")) {
					WFSAdmin.dropFeatureType(conn,
							"http://www.myserver.com/myns", "ROADS");
				} else {
					boolean isXml = false;
					if (args[1] != null && args[1].equals("xml")) {
						isXml = true;
					}
					ArrayList doctsNamespaceSpatialPathInfos = new ArrayList();
					doctsNamespaceSpatialPathInfos.add(gminfo);

					ArrayList additionalDocIdPathInfos = new ArrayList();
					{
						// one PathInfo holding the alternative paths below ROADS/PATH
						Path path = new Path();
						PathElement element = new PathElement();
						element.set("http://www.myserver.com/myns", "ROADS");
						path.add(element);
						element = new PathElement();
						element.set("http://www.myserver.com/myns", "PATH");
						path.add(element);
						element = new PathElement();
						element.set("http://www.myserver.com/myns", "PATH1");
						path.add(element);
						PathInfo pathinfo = new PathInfo();
						pathinfo.addPath(path);

						path = new Path();
						element = new PathElement();
						element.set("http://www.myserver.com/myns", "ROADS");
						path.add(element);
						element = new PathElement();
						element.set("http://www.myserver.com/myns", "PATH");
						path.add(element);
						element = new PathElement();
						element.set("http://www.myserver.com/myns", "PATH2");
						path.add(element);
						pathinfo.addPath(path);

						path = new Path();
						element = new PathElement();
						element.set("http://www.myserver.com/myns", "ROADS");
						path.add(element);
						element = new PathElement();
						element.set("http://www.myserver.com/myns", "PATH");
						path.add(element);
						pathinfo.addPath(path);
						// Type 1 marks the three alternative paths held in this one PathInfo as a
						// choice. The metadata parser adds the same code when a pathInfoType
						// element reads CHOICE.
						pathinfo.addPathInfoType(1);
						additionalDocIdPathInfos.add(pathinfo);
					}

					ArrayList doctsNamespaceCompAttrPathInfos = new ArrayList();

					{
						Path path = new Path();
						PathElement element = new PathElement();
						element.set("http://www.myserver.com/myns", "ID");
						path.add(element);
						PathInfo pathinfo = new PathInfo();
						pathinfo.addPath(path);
						doctsNamespaceCompAttrPathInfos.add(pathinfo);
					}
					{
						Path path = new Path();
						PathElement element = new PathElement();
						element.set("http://www.myserver.com/myns", "NUM_LANES");
						path.add(element);
						PathInfo pathinfo = new PathInfo();
						pathinfo.addPath(path);
						doctsNamespaceCompAttrPathInfos.add(pathinfo);
					}
					{
						Path path = new Path();
						PathElement element = new PathElement();
						element.set("http://www.myserver.com/myns", "SURF_TYPE");
						path.add(element);
						PathInfo pathinfo = new PathInfo();
						pathinfo.addPath(path);
						doctsNamespaceCompAttrPathInfos.add(pathinfo);
					}
					{
						Path path = new Path();
						PathElement element = new PathElement();
						element.set("http://www.myserver.com/myns", "PATH");
						path.add(element);
						PathInfo pathinfo = new PathInfo();
						pathinfo.addPath(path);
						doctsNamespaceCompAttrPathInfos.add(pathinfo);
					}
					{
						Path path = new Path();
						PathElement element = new PathElement();
						element.set("http://www.myserver.com/myns", "COMPATTR");
						path.add(element);
						PathInfo pathinfo = new PathInfo();
						pathinfo.addPath(path);
						doctsNamespaceCompAttrPathInfos.add(pathinfo);
					}

					ArrayList additionalDocTSPathInfos = new ArrayList();
					{
						Path path = new Path();
						PathElement element = new PathElement();
						element.set("http://www.myserver.com/myns", "ROADS");
						path.add(element);
						element = new PathElement();
						element.set("http://www.myserver.com/myns", "T_DATE");
						path.add(element);
						PathInfo pathinfo = new PathInfo();
						pathinfo.addPath(path);
						pathinfo.addPathType("dateTime");
						additionalDocTSPathInfos.add(pathinfo);
					}

					{
						Path path = new Path();
						PathElement element = new PathElement();
						element.set("http://www.myserver.com/myns", "ROADS");
						path.add(element);
						element = new PathElement();
						element.set("http://www.myserver.com/myns", "T_TS");
						path.add(element);
						PathInfo pathinfo = new PathInfo();
						pathinfo.addPath(path);
						pathinfo.addPathType("dateTime");
						additionalDocTSPathInfos.add(pathinfo);
					}

					ArrayList additionalDocIdEqualityQueriesPathInfos = new ArrayList();
					{
						Path path = new Path();
						PathElement element = new PathElement();
						element.set("http://www.myserver.com/myns", "ROADS");
						path.add(element);
						element = new PathElement();
						element.set("http://www.myserver.com/myns", "ID");
						path.add(element);
						PathInfo pathinfo = new PathInfo();
						pathinfo.addPath(path);
						additionalDocIdEqualityQueriesPathInfos.add(pathinfo);
					}
					{
						Path path = new Path();
						PathElement element = new PathElement();
						element.set("http://www.myserver.com/myns", "ROADS");
						path.add(element);
						element = new PathElement();
						element.set("http://www.myserver.com/myns", "NUM_LANES");
						path.add(element);
						PathInfo pathinfo = new PathInfo();
						pathinfo.addPath(path);
						additionalDocIdEqualityQueriesPathInfos.add(pathinfo);
					}

					if (!isXml) {
						WFSAdmin
								.publishFeatureType(
										conn,
										gmlSchemaXT,
										soSchemaXT,
										new ArrayList(),
										null,
										null,
										null,
										"http://www.myserver.com/myns",
										"ROADS",
										additionalDocIdPathInfos,
										doctsNamespaceCompAttrPathInfos,
										additionalDocTSPathInfos,
										doctsNamespaceSpatialPathInfos,
										null,
										null,
										null,
										true,
										true,
										additionalDocIdEqualityQueriesPathInfos,
										null, null, false);
					} else {
						InputStream in = createURL(args[2]).openStream();
						XMLType sysdef = XMLType.createXML(conn, in);
						in.close();

						WFSAdmin.publishFeatureType(conn, sysdef);
					}

					WFSAdmin.grantMDAccessToUser(conn, "wfs_user");
					WFSAdmin.grantFeatureTypeToUser(conn,
							"http://www.myserver.com/myns", "ROADS", "wfs_user");
				}
			} else if (args[0].indexOf("doc_nns") > -1) {
				boolean isXml = false;
				if (args[1] != null && args[1].equals("xml")) {
					isXml = true;
				}
				ArrayList doctsNamespaceSpatialPathInfos = new ArrayList();
				doctsNamespaceSpatialPathInfos.add(gminfo);

				ArrayList additionalDocIdPathInfos = new ArrayList();
				{
					Path path = new Path();
					PathElement element = new PathElement();
					element.set("null", "ROADS");
					path.add(element);
					element = new PathElement();
					element.set("null", "PATH");
					path.add(element);
					PathInfo pathinfo = new PathInfo();
					pathinfo.addPath(path);
					additionalDocIdPathInfos.add(pathinfo);
				}

				ArrayList doctsNamespaceCompAttrPathInfos = new ArrayList();

				{
					Path path = new Path();
					PathElement element = new PathElement();
					element.set("null", "ID");
					path.add(element);
					PathInfo pathinfo = new PathInfo();
					pathinfo.addPath(path);
					doctsNamespaceCompAttrPathInfos.add(pathinfo);
				}
				{
					Path path = new Path();
					PathElement element = new PathElement();
					element.set("null", "NUM_LANES");
					path.add(element);
					PathInfo pathinfo = new PathInfo();
					pathinfo.addPath(path);
					doctsNamespaceCompAttrPathInfos.add(pathinfo);
				}
				{
					Path path = new Path();
					PathElement element = new PathElement();
					element.set("null", "SURF_TYPE");
					path.add(element);
					PathInfo pathinfo = new PathInfo();
					pathinfo.addPath(path);
					doctsNamespaceCompAttrPathInfos.add(pathinfo);
				}
				{
					Path path = new Path();
					PathElement element = new PathElement();
					element.set("null", "PATH");
					path.add(element);
					PathInfo pathinfo = new PathInfo();
					pathinfo.addPath(path);
					doctsNamespaceCompAttrPathInfos.add(pathinfo);
				}
				{
					Path path = new Path();
					PathElement element = new PathElement();
					element.set("null", "COMPATTR");
					path.add(element);
					PathInfo pathinfo = new PathInfo();
					pathinfo.addPath(path);
					doctsNamespaceCompAttrPathInfos.add(pathinfo);
				}

				ArrayList additionalDocIdEqualityQueriesPathInfos = new ArrayList();
				{
					Path path = new Path();
					PathElement element = new PathElement();
					element.set("null", "ROADS");
					path.add(element);
					element = new PathElement();
					element.set("null", "ID");
					path.add(element);
					PathInfo pathinfo = new PathInfo();
					pathinfo.addPath(path);
					additionalDocIdEqualityQueriesPathInfos.add(pathinfo);
				}
				{
					Path path = new Path();
					PathElement element = new PathElement();
					element.set("null", "ROADS");
					path.add(element);
					element = new PathElement();
					element.set("null", "NUM_LANES");
					path.add(element);
					PathInfo pathinfo = new PathInfo();
					pathinfo.addPath(path);
					additionalDocIdEqualityQueriesPathInfos.add(pathinfo);
				}
				{
					Path path = new Path();
					PathElement element = new PathElement();
					element.set("null", "ROADS");
					path.add(element);
					element = new PathElement();
					element.set("null", "@Attr2");
					path.add(element);
					PathInfo pathinfo = new PathInfo();
					pathinfo.addPath(path);
					additionalDocIdEqualityQueriesPathInfos.add(pathinfo);
				}

				// By position these become idxPaths, paired index for index with multiValueNodes
				// below. The XMLTABLE index gets one column indexcol<i> per path.
				ArrayList additionalNumericPathInfos = new ArrayList();
				{
					Path path = new Path();
					PathElement element = new PathElement();
					element.set(WFSConstants.NULL, "ROADS");
					path.add(element);
					element = new PathElement();
					element.set(WFSConstants.NULL, "NUM_LANES");
					path.add(element);
					PathInfo pathinfo = new PathInfo();
					pathinfo.addPath(path);
					additionalNumericPathInfos.add(pathinfo);
				}

				{
					Path path = new Path();
					PathElement element = new PathElement();
					element.set(WFSConstants.NULL, "ROADS");
					path.add(element);
					element = new PathElement();
					element.set(WFSConstants.NULL, "SURF_TYPE");
					path.add(element);
					PathInfo pathinfo = new PathInfo();
					pathinfo.addPath(path);
					additionalNumericPathInfos.add(pathinfo);
				}

				// Each entry is {type, size, index flag}, and entry i describes indexCol i, so the
				// count must match the index paths. NUMBER with an empty size gives an unsized
				// column. VARCHAR2 with 4000 gives varchar2(4000). Flag "1" requests a plain index
				// on that column of the _RV table.
				ArrayList multiValueNodes = new ArrayList();
				String[] c1 = { "NUMBER", "", "1" };
				multiValueNodes.add(c1);

				String[] c2 = { "VARCHAR2", "4000", "1" };
				multiValueNodes.add(c2);

				// In both calls the last argument true sets createXmlIndex. The index is then
				// built inside the publish block, and the $_RV table is granted to the role.
				if (!isXml) {
					WFSAdmin.publishFeatureType(conn, gmlSchemaXT, soSchemaXT,
							new ArrayList(), null, null, null, "null", "ROADS",
							additionalDocIdPathInfos,
							doctsNamespaceCompAttrPathInfos, new ArrayList(),
							doctsNamespaceSpatialPathInfos, null, null, null,
							true, true, additionalDocIdEqualityQueriesPathInfos,
							additionalNumericPathInfos, multiValueNodes, true);
				} else {
					InputStream in = createURL(args[2]).openStream();
					XMLType sysdef = XMLType.createXML(conn, in);
					in.close();

					WFSAdmin.publishFeatureType(conn, sysdef);
				}

				WFSAdmin.grantMDAccessToUser(conn, "wfs_user");
				WFSAdmin.grantFeatureTypeToUser(conn, "null", "ROADS",
						"wfs_user");

			} else if (args[0].indexOf("Fifteen") > -1) {

				// The branches keyed on Fifteen, Seven, Other, Deletes, Inserts, Updates, Complex,
				// Locks and Nulls ignore isXml and args[3], and always publish from the loaded
				// schemas.
				ArrayList spatialPathInfos = new ArrayList();

				{
					Path path = new Path();

					PathElement element = new PathElement();
					element.set("http://www.opengis.net/cite/data", "Fifteen");
					path.add(element);

					element = new PathElement();
					element.set("http://www.opengis.net/gml", "boundedBy");
					path.add(element);

					PathInfo pathinfo = new PathInfo();
					pathinfo.addPath(path);
					spatialPathInfos.add(pathinfo);
				}
				{
					// http://www.opengis.net/cite/data:Fifteen/
					// http://www.opengis.net/gml:pointProperty
					Path path = new Path();

					PathElement element = new PathElement();
					element.set("http://www.opengis.net/cite/data", "Fifteen");
					path.add(element);

					element = new PathElement();
					element.set("http://www.opengis.net/gml", "pointProperty");
					path.add(element);

					PathInfo pathinfo = new PathInfo();
					pathinfo.addPath(path);
					spatialPathInfos.add(pathinfo);
				}

				ArrayList docIdPathInfos = new ArrayList();

				{
					Path path = new Path();

					PathElement element = new PathElement();
					element.set("http://www.opengis.net/gml", "boundedBy");
					path.add(element);

					PathInfo pathinfo = new PathInfo();
					pathinfo.addPath(path);
					docIdPathInfos.add(pathinfo);
				}

				{
					Path path = new Path();

					PathElement element = new PathElement();
					element.set("http://www.opengis.net/gml", "pointProperty");
					path.add(element);

					PathInfo pathinfo = new PathInfo();
					pathinfo.addPath(path);
					docIdPathInfos.add(pathinfo);
				}

				// primarySpatialPath is passed fifth, which the full overload receives as srsName
				// and writes into the feature type row.
				String primarySpatialPath = null;

				{
					Path path = new Path();

					PathElement element = new PathElement();
					element.set("http://www.opengis.net/cite/data", "Fifteen");
					path.add(element);

					element = new PathElement();
					element.set("http://www.opengis.net/gml", "pointProperty");
					path.add(element);
					print("before primarySpatialPath : ");
					primarySpatialPath = path.getValue();
					print("primarySpatialPath : " + primarySpatialPath);
				}

				// The 16-argument overload makes spatialPathInfos the spatial paths,
				// docIdPathInfos the mandatory paths and dataFeatures.xsd the ftXsdRefId. With a
				// ref id set, the first schema is saved in WFS_ftXSDInfo$ under that key and
				// replaces any earlier row. Every branch passing dataFeatures.xsd therefore shares
				// one stored schema.
				WFSAdmin.publishFeatureType(conn, gmlSchemaXT, soSchemaXT,
						new ArrayList(), primarySpatialPath, null, null,
						"http://www.opengis.net/cite/data", "Fifteen",
						spatialPathInfos, docIdPathInfos, new ArrayList(),
						null, null, null, "dataFeatures.xsd");
				WFSAdmin.grantMDAccessToUser(conn, "wfs_user");
				WFSAdmin.grantFeatureTypeToUser(conn,
						"http://www.opengis.net/cite/data", "Fifteen",
						"wfs_user");

			} else if (args[0].indexOf("Seven") > -1) {

				ArrayList spatialPathInfos = new ArrayList();

				{
					Path path = new Path();

					PathElement element = new PathElement();
					element.set("http://www.opengis.net/cite/data", "Seven");
					path.add(element);

					element = new PathElement();
					element.set("http://www.opengis.net/gml", "boundedBy");
					path.add(element);

					PathInfo pathinfo = new PathInfo();
					pathinfo.addPath(path);
					spatialPathInfos.add(pathinfo);
				}
				{
					Path path = new Path();

					PathElement element = new PathElement();
					element.set("http://www.opengis.net/cite/data", "Seven");
					path.add(element);

					element = new PathElement();
					element.set("http://www.opengis.net/gml", "pointProperty");
					path.add(element);

					PathInfo pathinfo = new PathInfo();
					pathinfo.addPath(path);
					spatialPathInfos.add(pathinfo);
				}

				ArrayList docIdPathInfos = new ArrayList();

				{
					Path path = new Path();

					PathElement element = new PathElement();
					element.set("http://www.opengis.net/gml", "boundedBy");
					path.add(element);

					PathInfo pathinfo = new PathInfo();
					pathinfo.addPath(path);
					docIdPathInfos.add(pathinfo);
				}

				{
					Path path = new Path();

					PathElement element = new PathElement();
					element.set("http://www.opengis.net/gml", "pointProperty");
					path.add(element);

					PathInfo pathinfo = new PathInfo();
					pathinfo.addPath(path);
					docIdPathInfos.add(pathinfo);
				}

				String primarySpatialPath = null;

				{
					Path path = new Path();

					PathElement element = new PathElement();
					element.set("http://www.opengis.net/cite/data", "Seven");
					path.add(element);

					element = new PathElement();
					element.set("http://www.opengis.net/gml", "pointProperty");
					path.add(element);
					print("before primarySpatialPath : ");
					primarySpatialPath = path.getValue();
					print("primarySpatialPath : " + primarySpatialPath);
				}

				// Seven differs from Fifteen only in its feature type name. Both publish with
				// pointProperty as primary path and the same shared schema key.
				WFSAdmin.publishFeatureType(conn, gmlSchemaXT, soSchemaXT,
						new ArrayList(), primarySpatialPath, null, null,
						"http://www.opengis.net/cite/data", "Seven",
						spatialPathInfos, docIdPathInfos, new ArrayList(),
						null, null, null, "dataFeatures.xsd");
				WFSAdmin.grantMDAccessToUser(conn, "wfs_user");
				WFSAdmin.grantFeatureTypeToUser(conn,
						"http://www.opengis.net/cite/data", "Seven", "wfs_user");

			} else if (args[0].indexOf("Other") > -1) {

				ArrayList spatialPathInfos = new ArrayList();

				{
					Path path = new Path();

					PathElement element = new PathElement();
					element.set("http://www.opengis.net/cite/data", "Other");
					path.add(element);

					element = new PathElement();
					element.set("http://www.opengis.net/gml", "boundedBy");
					path.add(element);

					PathInfo pathinfo = new PathInfo();
					pathinfo.addPath(path);
					spatialPathInfos.add(pathinfo);
				}
				{
					Path path = new Path();

					PathElement element = new PathElement();
					element.set("http://www.opengis.net/cite/data", "Other");
					path.add(element);

					element = new PathElement();
					element.set("http://www.opengis.net/gml", "pointProperty");
					path.add(element);

					PathInfo pathinfo = new PathInfo();
					pathinfo.addPath(path);
					spatialPathInfos.add(pathinfo);
				}

				ArrayList docIdPathInfos = new ArrayList();

				{
					Path path = new Path();

					PathElement element = new PathElement();
					element.set("http://www.opengis.net/gml", "boundedBy");
					path.add(element);

					PathInfo pathinfo = new PathInfo();
					pathinfo.addPath(path);
					docIdPathInfos.add(pathinfo);
				}

				{
					Path path = new Path();

					PathElement element = new PathElement();
					element.set("http://www.opengis.net/cite/data", "string1");
					path.add(element);

					PathInfo pathinfo = new PathInfo();
					pathinfo.addPath(path);
					docIdPathInfos.add(pathinfo);
				}

				String primarySpatialPath = null;

				{
					Path path = new Path();

					PathElement element = new PathElement();
					element.set("http://www.opengis.net/cite/data", "Other");
					path.add(element);

					element = new PathElement();
					element.set("http://www.opengis.net/gml", "boundedBy");
					path.add(element);
					print("before primarySpatialPath : ");
					primarySpatialPath = path.getValue();
					print("primarySpatialPath : " + primarySpatialPath);
				}

				// The date-typed path is the third list and lands in tsPaths. Other therefore gets
				// one timestamp entry pair: the path content followed by date.
				ArrayList additionalTSElements = new ArrayList();
				{
					Path path = new Path();
					PathElement element = new PathElement();
					element.set("http://www.opengis.net/cite/data", "Other");
					path.add(element);
					element = new PathElement();
					element.set("http://www.opengis.net/cite/data", "dates");
					path.add(element);
					PathInfo pathinfo = new PathInfo();
					pathinfo.addPath(path);
					pathinfo.addPathType("date");
					additionalTSElements.add(pathinfo);
				}

				WFSAdmin.publishFeatureType(conn, gmlSchemaXT, soSchemaXT,
						new ArrayList(), primarySpatialPath, null, null,
						"http://www.opengis.net/cite/data", "Other",
						spatialPathInfos, docIdPathInfos, additionalTSElements,
						null, null, null, "dataFeatures.xsd");
				WFSAdmin.grantMDAccessToUser(conn, "wfs_user");
				WFSAdmin.grantFeatureTypeToUser(conn,
						"http://www.opengis.net/cite/data", "Other", "wfs_user");

			} else if (args[0].indexOf("Deletes") > -1) {

				ArrayList spatialPathInfos = new ArrayList();

				{
					Path path = new Path();

					PathElement element = new PathElement();
					element.set("http://www.opengis.net/cite/data", "Deletes");
					path.add(element);

					element = new PathElement();
					element.set("http://www.opengis.net/gml", "boundedBy");
					path.add(element);

					PathInfo pathinfo = new PathInfo();
					pathinfo.addPath(path);
					spatialPathInfos.add(pathinfo);
				}
				{
					Path path = new Path();

					PathElement element = new PathElement();
					element.set("http://www.opengis.net/cite/data", "Deletes");
					path.add(element);

					element = new PathElement();
					element.set("http://www.opengis.net/gml", "pointProperty");
					path.add(element);

					PathInfo pathinfo = new PathInfo();
					pathinfo.addPath(path);
					spatialPathInfos.add(pathinfo);
				}

				ArrayList docIdPathInfos = new ArrayList();

				{
					Path path = new Path();

					PathElement element = new PathElement();
					element.set("http://www.opengis.net/gml", "boundedBy");
					path.add(element);

					PathInfo pathinfo = new PathInfo();
					pathinfo.addPath(path);
					docIdPathInfos.add(pathinfo);
				}

				{
					Path path = new Path();

					PathElement element = new PathElement();
					element.set("http://www.opengis.net/cite/data", "id");
					path.add(element);

					PathInfo pathinfo = new PathInfo();
					pathinfo.addPath(path);
					docIdPathInfos.add(pathinfo);
				}

				{
					Path path = new Path();

					PathElement element = new PathElement();
					element.set("http://www.opengis.net/cite/data",
							"pointProperty");
					path.add(element);

					PathInfo pathinfo = new PathInfo();
					pathinfo.addPath(path);
					docIdPathInfos.add(pathinfo);
				}

				String primarySpatialPath = null;

				{
					Path path = new Path();

					PathElement element = new PathElement();
					element.set("http://www.opengis.net/cite/data", "Deletes");
					path.add(element);

					element = new PathElement();
					element.set("http://www.opengis.net/gml", "pointProperty");
					path.add(element);
					print("before primarySpatialPath : ");
					primarySpatialPath = path.getValue();
					print("primarySpatialPath : " + primarySpatialPath);
				}
				// docIdPath is the value of the Deletes/id path. Wrapped in a list, it is the
				// fourth argument, which the full overload writes into the docIds collection.
				// Branches that pass an empty list instead get docIds := null.
				String docIdPath = null;

				{
					Path path = new Path();

					PathElement element = new PathElement();
					element.set("http://www.opengis.net/cite/data", "Deletes");
					path.add(element);

					element = new PathElement();
					element.set("http://www.opengis.net/cite/data", "id");
					path.add(element);
					print("before docIdPaths: ");
					docIdPath = path.getValue();
				}
				// Exactly one document id path is given. The PL/SQL fills docIds(1) with it.
				ArrayList docIdPaths = new ArrayList();
				docIdPaths.add(docIdPath);

				WFSAdmin.publishFeatureType(conn, gmlSchemaXT, soSchemaXT,
						docIdPaths, primarySpatialPath, null, null,
						"http://www.opengis.net/cite/data", "Deletes",
						spatialPathInfos, docIdPathInfos, new ArrayList(),
						null, null, null, "dataFeatures.xsd");
				WFSAdmin.grantMDAccessToUser(conn, "wfs_user");
				WFSAdmin.grantFeatureTypeToUser(conn,
						"http://www.opengis.net/cite/data", "Deletes",
						"wfs_user");

			} else if (args[0].indexOf("Inserts") > -1) {

				ArrayList spatialPathInfos = new ArrayList();

				{
					Path path = new Path();

					PathElement element = new PathElement();
					element.set("http://www.opengis.net/cite/data", "Inserts");
					path.add(element);

					element = new PathElement();
					element.set("http://www.opengis.net/gml", "boundedBy");
					path.add(element);

					PathInfo pathinfo = new PathInfo();
					pathinfo.addPath(path);
					spatialPathInfos.add(pathinfo);
				}
				{
					Path path = new Path();

					PathElement element = new PathElement();
					element.set("http://www.opengis.net/cite/data", "Inserts");
					path.add(element);

					element = new PathElement();
					element.set("http://www.opengis.net/gml", "pointProperty");
					path.add(element);

					PathInfo pathinfo = new PathInfo();
					pathinfo.addPath(path);
					spatialPathInfos.add(pathinfo);
				}

				ArrayList docIdPathInfos = new ArrayList();

				{
					Path path = new Path();

					PathElement element = new PathElement();
					element.set("http://www.opengis.net/gml", "boundedBy");
					path.add(element);

					PathInfo pathinfo = new PathInfo();
					pathinfo.addPath(path);
					docIdPathInfos.add(pathinfo);
				}

				{
					Path path = new Path();

					PathElement element = new PathElement();
					element.set("http://www.opengis.net/cite/data", "id");
					path.add(element);

					PathInfo pathinfo = new PathInfo();
					pathinfo.addPath(path);
					docIdPathInfos.add(pathinfo);
				}

				{
					Path path = new Path();

					PathElement element = new PathElement();
					element.set("http://www.opengis.net/cite/data",
							"pointProperty");
					path.add(element);

					PathInfo pathinfo = new PathInfo();
					pathinfo.addPath(path);
					docIdPathInfos.add(pathinfo);
				}

				String primarySpatialPath = null;

				{
					Path path = new Path();

					PathElement element = new PathElement();
					element.set("http://www.opengis.net/cite/data", "Inserts");
					path.add(element);

					element = new PathElement();
					element.set("http://www.opengis.net/gml", "pointProperty");
					path.add(element);
					print("before primarySpatialPath : ");
					primarySpatialPath = path.getValue();
					print("primarySpatialPath : " + primarySpatialPath);
				}
				String docIdPath = null;

				{
					Path path = new Path();

					PathElement element = new PathElement();
					element.set("http://www.opengis.net/cite/data", "Inserts");
					path.add(element);

					element = new PathElement();
					element.set("http://www.opengis.net/cite/data", "id");
					path.add(element);
					print("before docIdPaths: ");
					docIdPath = path.getValue();
				}
				ArrayList docIdPaths = new ArrayList();
				docIdPaths.add(docIdPath);
				WFSAdmin.publishFeatureType(conn, gmlSchemaXT, soSchemaXT,
						docIdPaths, primarySpatialPath, null, null,
						"http://www.opengis.net/cite/data", "Inserts",
						spatialPathInfos, docIdPathInfos, new ArrayList(),
						null, null, null, "dataFeatures.xsd");
				WFSAdmin.grantMDAccessToUser(conn, "wfs_user");
				WFSAdmin.grantFeatureTypeToUser(conn,
						"http://www.opengis.net/cite/data", "Inserts",
						"wfs_user");

			} else if (args[0].indexOf("Updates") > -1) {

				ArrayList spatialPathInfos = new ArrayList();

				{
					Path path = new Path();

					PathElement element = new PathElement();
					element.set("http://www.opengis.net/cite/data", "Updates");
					path.add(element);

					element = new PathElement();
					element.set("http://www.opengis.net/gml", "boundedBy");
					path.add(element);

					PathInfo pathinfo = new PathInfo();
					pathinfo.addPath(path);
					spatialPathInfos.add(pathinfo);
				}
				{
					Path path = new Path();

					PathElement element = new PathElement();
					element.set("http://www.opengis.net/cite/data", "Updates");
					path.add(element);

					element = new PathElement();
					element.set("http://www.opengis.net/gml", "pointProperty");
					path.add(element);

					PathInfo pathinfo = new PathInfo();
					pathinfo.addPath(path);
					spatialPathInfos.add(pathinfo);
				}

				ArrayList docIdPathInfos = new ArrayList();

				{
					Path path = new Path();

					PathElement element = new PathElement();
					element.set("http://www.opengis.net/gml", "boundedBy");
					path.add(element);

					PathInfo pathinfo = new PathInfo();
					pathinfo.addPath(path);
					docIdPathInfos.add(pathinfo);
				}

				{
					Path path = new Path();

					PathElement element = new PathElement();
					element.set("http://www.opengis.net/cite/data", "id");
					path.add(element);

					PathInfo pathinfo = new PathInfo();
					pathinfo.addPath(path);
					docIdPathInfos.add(pathinfo);
				}

				{
					Path path = new Path();

					PathElement element = new PathElement();
					element.set("http://www.opengis.net/cite/data",
							"pointProperty");
					path.add(element);

					PathInfo pathinfo = new PathInfo();
					pathinfo.addPath(path);
					docIdPathInfos.add(pathinfo);
				}

				String primarySpatialPath = null;

				{
					Path path = new Path();

					PathElement element = new PathElement();
					element.set("http://www.opengis.net/cite/data", "Updates");
					path.add(element);

					element = new PathElement();
					element.set("http://www.opengis.net/gml", "pointProperty");
					path.add(element);
					print("before primarySpatialPath : ");
					primarySpatialPath = path.getValue();
					print("primarySpatialPath : " + primarySpatialPath);
				}
				String docIdPath = null;

				{
					Path path = new Path();

					PathElement element = new PathElement();
					element.set("http://www.opengis.net/cite/data", "Updates");
					path.add(element);

					element = new PathElement();
					element.set("http://www.opengis.net/cite/data", "id");
					path.add(element);
					print("before docIdPaths: ");
					docIdPath = path.getValue();
				}
				ArrayList docIdPaths = new ArrayList();
				docIdPaths.add(docIdPath);

				WFSAdmin.publishFeatureType(conn, gmlSchemaXT, soSchemaXT,
						docIdPaths, primarySpatialPath, null, null,
						"http://www.opengis.net/cite/data", "Updates",
						spatialPathInfos, docIdPathInfos, new ArrayList(),
						null, null, null, "dataFeatures.xsd");
				WFSAdmin.grantMDAccessToUser(conn, "wfs_user");
				WFSAdmin.grantFeatureTypeToUser(conn,
						"http://www.opengis.net/cite/data", "Updates",
						"wfs_user");
			} else if (args[0].indexOf("Complex") > -1) {

				// Complex passes no mandatory paths and no primary spatial path, and stores its
				// schema under complexFeatures.xsd.
				ArrayList spatialPathInfos = new ArrayList();

				{
					Path path = new Path();

					PathElement element = new PathElement();
					element.set("http://www.opengis.net/cite/complex",
							"Complex");
					path.add(element);

					element = new PathElement();
					element.set("http://www.opengis.net/gml", "boundedBy");
					path.add(element);

					PathInfo pathinfo = new PathInfo();
					pathinfo.addPath(path);
					spatialPathInfos.add(pathinfo);
				}
				{
					Path path = new Path();

					PathElement element = new PathElement();
					element.set("http://www.opengis.net/cite/complex",
							"Complex");
					path.add(element);

					element = new PathElement();
					element.set("http://www.opengis.net/gml", "pointProperty");
					path.add(element);

					PathInfo pathinfo = new PathInfo();
					pathinfo.addPath(path);
					spatialPathInfos.add(pathinfo);
				}

				WFSAdmin.publishFeatureType(conn, gmlSchemaXT, soSchemaXT,
						new ArrayList(), null, null, null,
						"http://www.opengis.net/cite/complex", "Complex",
						spatialPathInfos, new ArrayList(), new ArrayList(),
						null, null, null, "complexFeatures.xsd");
				WFSAdmin.grantMDAccessToUser(conn, "wfs_user");
				WFSAdmin.grantFeatureTypeToUser(conn,
						"http://www.opengis.net/cite/complex", "Complex",
						"wfs_user");
			} else if (args[0].indexOf("Points") == 0) {

				// indexOf(...) == 0 tests for a prefix. MPoints contains Points at index 1, so it
				// skips this branch and reaches its own below; Lines/MLines and Polygons/MPolygons
				// are separated the same way.
				ArrayList spatialPathInfos = new ArrayList();

				{
					Path path = new Path();

					PathElement element = new PathElement();
					element.set("http://www.opengis.net/cite/geometry",
							"Points");
					path.add(element);

					element = new PathElement();
					element.set("http://www.opengis.net/gml", "pointProperty");
					path.add(element);

					PathInfo pathinfo = new PathInfo();
					pathinfo.addPath(path);
					spatialPathInfos.add(pathinfo);
				}

				ArrayList docIdPathInfos = new ArrayList();

				{
					Path path = new Path();

					PathElement element = new PathElement();
					element.set("http://www.opengis.net/gml", "pointProperty");
					path.add(element);

					PathInfo pathinfo = new PathInfo();
					pathinfo.addPath(path);
					docIdPathInfos.add(pathinfo);
				}

				{
					Path path = new Path();

					PathElement element = new PathElement();
					element.set("http://www.opengis.net/cite/geometry", "id");
					path.add(element);

					PathInfo pathinfo = new PathInfo();
					pathinfo.addPath(path);
					docIdPathInfos.add(pathinfo);
				}

				// primarySpatialPath stays null in the geometry branches, so the srsName slot of
				// the row is written as null.
				String primarySpatialPath = null;

				String docIdPath = null;

				{
					Path path = new Path();

					PathElement element = new PathElement();
					element.set("http://www.opengis.net/cite/geometry",
							"Points");
					path.add(element);

					element = new PathElement();
					element.set("http://www.opengis.net/cite/geometry", "id");
					path.add(element);
					print("before docIdPaths: ");
					docIdPath = path.getValue();
				}
				ArrayList docIdPaths = new ArrayList();
				docIdPaths.add(docIdPath);

				// geometryFeatures.xsd is the shared ref id for the six geometry branches. Each
				// publish replaces the schema stored under it.
				WFSAdmin.publishFeatureType(conn, gmlSchemaXT, soSchemaXT,
						docIdPaths, primarySpatialPath, null, null,
						"http://www.opengis.net/cite/geometry", "Points",
						spatialPathInfos, docIdPathInfos, new ArrayList(),
						null, null, null, "geometryFeatures.xsd");
				WFSAdmin.grantMDAccessToUser(conn, "wfs_user");
				WFSAdmin.grantFeatureTypeToUser(conn,
						"http://www.opengis.net/cite/geometry", "Points",
						"wfs_user");
			} else if (args[0].indexOf("Lines") == 0) {

				ArrayList spatialPathInfos = new ArrayList();

				{
					Path path = new Path();

					PathElement element = new PathElement();
					element.set("http://www.opengis.net/cite/geometry", "Lines");
					path.add(element);

					element = new PathElement();
					element.set("http://www.opengis.net/gml",
							"lineStringProperty");
					path.add(element);

					PathInfo pathinfo = new PathInfo();
					pathinfo.addPath(path);
					spatialPathInfos.add(pathinfo);
				}

				ArrayList docIdPathInfos = new ArrayList();

				{
					Path path = new Path();

					PathElement element = new PathElement();
					element.set("http://www.opengis.net/gml",
							"lineStringProperty");
					path.add(element);

					PathInfo pathinfo = new PathInfo();
					pathinfo.addPath(path);
					docIdPathInfos.add(pathinfo);
				}

				{
					Path path = new Path();

					PathElement element = new PathElement();
					element.set("http://www.opengis.net/cite/geometry", "id");
					path.add(element);

					PathInfo pathinfo = new PathInfo();
					pathinfo.addPath(path);
					docIdPathInfos.add(pathinfo);
				}

				String primarySpatialPath = null;

				String docIdPath = null;

				{
					Path path = new Path();

					PathElement element = new PathElement();
					element.set("http://www.opengis.net/cite/geometry", "Lines");
					path.add(element);

					element = new PathElement();
					element.set("http://www.opengis.net/cite/geometry", "id");
					path.add(element);
					print("before docIdPaths: ");
					docIdPath = path.getValue();
				}
				ArrayList docIdPaths = new ArrayList();
				docIdPaths.add(docIdPath);

				WFSAdmin.publishFeatureType(conn, gmlSchemaXT, soSchemaXT,
						docIdPaths, primarySpatialPath, null, null,
						"http://www.opengis.net/cite/geometry", "Lines",
						spatialPathInfos, docIdPathInfos, new ArrayList(),
						null, null, null, "geometryFeatures.xsd");
				WFSAdmin.grantMDAccessToUser(conn, "wfs_user");
				WFSAdmin.grantFeatureTypeToUser(conn,
						"http://www.opengis.net/cite/geometry", "Lines",
						"wfs_user");
			} else if (args[0].indexOf("Polygons") == 0) {

				ArrayList spatialPathInfos = new ArrayList();

				{
					Path path = new Path();

					PathElement element = new PathElement();
					element.set("http://www.opengis.net/cite/geometry",
							"Polygons");
					path.add(element);

					element = new PathElement();
					element.set("http://www.opengis.net/gml",
							"polygonProperty");
					path.add(element);

					PathInfo pathinfo = new PathInfo();
					pathinfo.addPath(path);
					spatialPathInfos.add(pathinfo);
				}

				ArrayList docIdPathInfos = new ArrayList();

				{
					Path path = new Path();

					PathElement element = new PathElement();
					element.set("http://www.opengis.net/gml",
							"polygonProperty");
					path.add(element);

					PathInfo pathinfo = new PathInfo();
					pathinfo.addPath(path);
					docIdPathInfos.add(pathinfo);
				}

				{
					Path path = new Path();

					PathElement element = new PathElement();
					element.set("http://www.opengis.net/cite/geometry", "id");
					path.add(element);

					PathInfo pathinfo = new PathInfo();
					pathinfo.addPath(path);
					docIdPathInfos.add(pathinfo);
				}

				String primarySpatialPath = null;

				String docIdPath = null;

				{
					Path path = new Path();

					PathElement element = new PathElement();
					element.set("http://www.opengis.net/cite/geometry",
							"Polygons");
					path.add(element);

					element = new PathElement();
					element.set("http://www.opengis.net/cite/geometry", "id");
					path.add(element);
					print("before docIdPaths: ");
					docIdPath = path.getValue();
				}
				ArrayList docIdPaths = new ArrayList();
				docIdPaths.add(docIdPath);

				WFSAdmin.publishFeatureType(conn, gmlSchemaXT, soSchemaXT,
						docIdPaths, primarySpatialPath, null, null,
						"http://www.opengis.net/cite/geometry", "Polygons",
						spatialPathInfos, docIdPathInfos, new ArrayList(),
						null, null, null, "geometryFeatures.xsd");
				WFSAdmin.grantMDAccessToUser(conn, "wfs_user");
				WFSAdmin.grantFeatureTypeToUser(conn,
						"http://www.opengis.net/cite/geometry", "Polygons",
						"wfs_user");
			} else if (args[0].indexOf("MPoints") == 0) {

				ArrayList spatialPathInfos = new ArrayList();

				{
					Path path = new Path();

					PathElement element = new PathElement();
					element.set("http://www.opengis.net/cite/geometry",
							"MPoints");
					path.add(element);

					element = new PathElement();
					element.set("http://www.opengis.net/gml",
							"multiPointProperty");
					path.add(element);

					PathInfo pathinfo = new PathInfo();
					pathinfo.addPath(path);
					spatialPathInfos.add(pathinfo);
				}

				ArrayList docIdPathInfos = new ArrayList();

				{
					Path path = new Path();

					PathElement element = new PathElement();
					element.set("http://www.opengis.net/gml",
							"multiPointProperty");
					path.add(element);

					PathInfo pathinfo = new PathInfo();
					pathinfo.addPath(path);
					docIdPathInfos.add(pathinfo);
				}

				{
					Path path = new Path();

					PathElement element = new PathElement();
					element.set("http://www.opengis.net/cite/geometry", "id");
					path.add(element);

					PathInfo pathinfo = new PathInfo();
					pathinfo.addPath(path);
					docIdPathInfos.add(pathinfo);
				}

				String primarySpatialPath = null;

				String docIdPath = null;

				{
					Path path = new Path();

					PathElement element = new PathElement();
					element.set("http://www.opengis.net/cite/geometry",
							"MPoints");
					path.add(element);

					element = new PathElement();
					element.set("http://www.opengis.net/cite/geometry", "id");
					path.add(element);
					print("before docIdPaths: ");
					docIdPath = path.getValue();
				}
				ArrayList docIdPaths = new ArrayList();
				docIdPaths.add(docIdPath);

				WFSAdmin.publishFeatureType(conn, gmlSchemaXT, soSchemaXT,
						docIdPaths, primarySpatialPath, null, null,
						"http://www.opengis.net/cite/geometry", "MPoints",
						spatialPathInfos, docIdPathInfos, new ArrayList(),
						null, null, null, "geometryFeatures.xsd");
				WFSAdmin.grantMDAccessToUser(conn, "wfs_user");
				WFSAdmin.grantFeatureTypeToUser(conn,
						"http://www.opengis.net/cite/geometry", "MPoints",
						"wfs_user");
			} else if (args[0].indexOf("MLines") == 0) {

				ArrayList spatialPathInfos = new ArrayList();

				{
					Path path = new Path();

					PathElement element = new PathElement();
					element.set("http://www.opengis.net/cite/geometry",
							"MLines");
					path.add(element);

					element = new PathElement();
					element.set("http://www.opengis.net/gml",
							"multiLineStringProperty");
					path.add(element);

					PathInfo pathinfo = new PathInfo();
					pathinfo.addPath(path);
					spatialPathInfos.add(pathinfo);
				}

				ArrayList docIdPathInfos = new ArrayList();

				{
					Path path = new Path();

					PathElement element = new PathElement();
					element.set("http://www.opengis.net/gml",
							"multiLineStringProperty");
					path.add(element);

					PathInfo pathinfo = new PathInfo();
					pathinfo.addPath(path);
					docIdPathInfos.add(pathinfo);
				}

				{
					Path path = new Path();

					PathElement element = new PathElement();
					element.set("http://www.opengis.net/cite/geometry", "id");
					path.add(element);

					PathInfo pathinfo = new PathInfo();
					pathinfo.addPath(path);
					docIdPathInfos.add(pathinfo);
				}

				String primarySpatialPath = null;

				String docIdPath = null;

				{
					Path path = new Path();

					PathElement element = new PathElement();
					element.set("http://www.opengis.net/cite/geometry",
							"MLines");
					path.add(element);

					element = new PathElement();
					element.set("http://www.opengis.net/cite/geometry", "id");
					path.add(element);
					print("before docIdPaths: ");
					docIdPath = path.getValue();
				}
				ArrayList docIdPaths = new ArrayList();
				docIdPaths.add(docIdPath);

				WFSAdmin.publishFeatureType(conn, gmlSchemaXT, soSchemaXT,
						docIdPaths, primarySpatialPath, null, null,
						"http://www.opengis.net/cite/geometry", "MLines",
						spatialPathInfos, docIdPathInfos, new ArrayList(),
						null, null, null, "geometryFeatures.xsd");
				WFSAdmin.grantMDAccessToUser(conn, "wfs_user");
				WFSAdmin.grantFeatureTypeToUser(conn,
						"http://www.opengis.net/cite/geometry", "MLines",
						"wfs_user");
			} else if (args[0].indexOf("MPolygons") == 0) {

				ArrayList spatialPathInfos = new ArrayList();

				{
					Path path = new Path();

					PathElement element = new PathElement();
					element.set("http://www.opengis.net/cite/geometry",
							"MPolygons");
					path.add(element);

					element = new PathElement();
					element.set("http://www.opengis.net/gml",
							"multiPolygonProperty");
					path.add(element);

					PathInfo pathinfo = new PathInfo();
					pathinfo.addPath(path);
					spatialPathInfos.add(pathinfo);
				}

				ArrayList docIdPathInfos = new ArrayList();

				{
					Path path = new Path();

					PathElement element = new PathElement();
					element.set("http://www.opengis.net/gml",
							"multiPolygonProperty");
					path.add(element);

					PathInfo pathinfo = new PathInfo();
					pathinfo.addPath(path);
					docIdPathInfos.add(pathinfo);
				}

				{
					Path path = new Path();

					PathElement element = new PathElement();
					element.set("http://www.opengis.net/cite/geometry", "id");
					path.add(element);

					PathInfo pathinfo = new PathInfo();
					pathinfo.addPath(path);
					docIdPathInfos.add(pathinfo);
				}

				String primarySpatialPath = null;

				String docIdPath = null;

				{
					Path path = new Path();

					PathElement element = new PathElement();
					element.set("http://www.opengis.net/cite/geometry",
							"MPolygons");
					path.add(element);

					element = new PathElement();
					element.set("http://www.opengis.net/cite/geometry", "id");
					path.add(element);
					print("before docIdPaths: ");
					docIdPath = path.getValue();
				}
				ArrayList docIdPaths = new ArrayList();
				docIdPaths.add(docIdPath);

				WFSAdmin.publishFeatureType(conn, gmlSchemaXT, soSchemaXT,
						docIdPaths, primarySpatialPath, null, null,
						"http://www.opengis.net/cite/geometry", "MPolygons",
						spatialPathInfos, docIdPathInfos, new ArrayList(),
						null, null, null, "geometryFeatures.xsd");
				WFSAdmin.grantMDAccessToUser(conn, "wfs_user");
				WFSAdmin.grantFeatureTypeToUser(conn,
						"http://www.opengis.net/cite/geometry", "MPolygons",
						"wfs_user");

			} else if (args[0].indexOf("Locks") > -1) {

				// Like every branch calling the 15- or 16-argument overloads, Locks is published
				// with createSpatialIdx and registerLock true. Its table is therefore registered
				// through sdo_wfs_lock.registerFeatureTable.
				ArrayList spatialPathInfos = new ArrayList();

				{
					Path path = new Path();

					PathElement element = new PathElement();
					element.set("http://www.opengis.net/cite/data", "Locks");
					path.add(element);

					element = new PathElement();
					element.set("http://www.opengis.net/gml", "boundedBy");
					path.add(element);

					PathInfo pathinfo = new PathInfo();
					pathinfo.addPath(path);
					spatialPathInfos.add(pathinfo);
				}
				{
					Path path = new Path();

					PathElement element = new PathElement();
					element.set("http://www.opengis.net/cite/data", "Locks");
					path.add(element);

					element = new PathElement();
					element.set("http://www.opengis.net/gml", "pointProperty");
					path.add(element);

					PathInfo pathinfo = new PathInfo();
					pathinfo.addPath(path);
					spatialPathInfos.add(pathinfo);
				}

				ArrayList docIdPathInfos = new ArrayList();

				{
					Path path = new Path();

					PathElement element = new PathElement();
					element.set("http://www.opengis.net/gml", "boundedBy");
					path.add(element);

					PathInfo pathinfo = new PathInfo();
					pathinfo.addPath(path);
					docIdPathInfos.add(pathinfo);
				}

				{
					Path path = new Path();

					PathElement element = new PathElement();
					element.set("http://www.opengis.net/cite/data", "id");
					path.add(element);

					PathInfo pathinfo = new PathInfo();
					pathinfo.addPath(path);
					docIdPathInfos.add(pathinfo);
				}

				{
					Path path = new Path();

					PathElement element = new PathElement();
					element.set("http://www.opengis.net/gml", "pointProperty");
					path.add(element);

					PathInfo pathinfo = new PathInfo();
					pathinfo.addPath(path);
					docIdPathInfos.add(pathinfo);
				}

				String primarySpatialPath = null;
				{
					Path path = new Path();

					PathElement element = new PathElement();
					element.set("http://www.opengis.net/cite/data", "Locks");
					path.add(element);

					element = new PathElement();
					element.set("http://www.opengis.net/gml", "pointProperty");
					path.add(element);
					print("before primarySpatialPath : ");
					primarySpatialPath = path.getValue();
					print("primarySpatialPath : " + primarySpatialPath);
				}

				String docIdPath = null;
				{
					Path path = new Path();

					PathElement element = new PathElement();
					element.set("http://www.opengis.net/cite/data", "Locks");
					path.add(element);

					element = new PathElement();
					element.set("http://www.opengis.net/cite/data", "id");
					path.add(element);
					print("before docIdPaths: ");
					docIdPath = path.getValue();
				}
				ArrayList docIdPaths = new ArrayList();
				docIdPaths.add(docIdPath);

				WFSAdmin.publishFeatureType(conn, gmlSchemaXT, soSchemaXT,
						docIdPaths, primarySpatialPath, null, null,
						"http://www.opengis.net/cite/data", "Locks",
						spatialPathInfos, docIdPathInfos, new ArrayList(),
						null, null, null, "dataFeatures.xsd");
				WFSAdmin.grantMDAccessToUser(conn, "wfs_user");
				WFSAdmin.grantFeatureTypeToUser(conn,
						"http://www.opengis.net/cite/data", "Locks", "wfs_user");

			} else if (args[0].indexOf("Nulls") > -1) {

				ArrayList spatialPathInfos = new ArrayList();

				{
					Path path = new Path();

					PathElement element = new PathElement();
					element.set("http://www.opengis.net/cite/data", "Nulls");
					path.add(element);

					element = new PathElement();
					element.set("http://www.opengis.net/gml", "boundedBy");
					path.add(element);

					PathInfo pathinfo = new PathInfo();
					pathinfo.addPath(path);
					spatialPathInfos.add(pathinfo);
				}
				{
					Path path = new Path();

					PathElement element = new PathElement();
					element.set("http://www.opengis.net/cite/data", "Nulls");
					path.add(element);

					element = new PathElement();
					element.set("http://www.opengis.net/gml", "pointProperty");
					path.add(element);

					PathInfo pathinfo = new PathInfo();
					pathinfo.addPath(path);
					spatialPathInfos.add(pathinfo);
				}

				// Nulls uses boundedBy as its primary spatial path. It passes no mandatory paths
				// and only the date path as a timestamp entry.
				String primarySpatialPath = null;
				{
					Path path = new Path();

					PathElement element = new PathElement();
					element.set("http://www.opengis.net/cite/data", "Nulls");
					path.add(element);

					element = new PathElement();
					element.set("http://www.opengis.net/gml", "boundedBy");
					path.add(element);
					print("before primarySpatialPath : ");
					primarySpatialPath = path.getValue();
					print("primarySpatialPath : " + primarySpatialPath);
				}

				ArrayList additionalTSElements = new ArrayList();
				{
					Path path = new Path();
					PathElement element = new PathElement();
					element.set("http://www.opengis.net/cite/data", "Nulls");
					path.add(element);
					element = new PathElement();
					element.set("http://www.opengis.net/cite/data", "dates");
					path.add(element);
					PathInfo pathinfo = new PathInfo();
					pathinfo.addPath(path);
					pathinfo.addPathType("date");
					additionalTSElements.add(pathinfo);
				}

				WFSAdmin.publishFeatureType(conn, gmlSchemaXT, soSchemaXT,
						new ArrayList(), primarySpatialPath, null, null,
						"http://www.opengis.net/cite/data", "Nulls",
						spatialPathInfos, new ArrayList(), additionalTSElements,
						null, null, null, "dataFeatures.xsd");
				WFSAdmin.grantMDAccessToUser(conn, "wfs_user");
				WFSAdmin.grantFeatureTypeToUser(conn,
						"http://www.opengis.net/cite/data", "Nulls", "wfs_user");
			} else {


				// Any other first argument publishes the ROADS type with numeric paths and an
				// XMLTABLE index. Unlike the dir_ branches, it has no drop option.
				boolean isXml = false;
				if (args[1] != null && args[1].equals("xml")) {
					isXml = true;
				}
				ArrayList spatialPathInfos = new ArrayList();
				spatialPathInfos.add(gminfo);

				ArrayList docIdPathInfos = new ArrayList();
				{
					Path path = new Path();
					PathElement element = new PathElement();
					element.set("http://www.myserver.com/myns", "ROADS");
					path.add(element);
					element = new PathElement();
					element.set("http://www.myserver.com/myns", "PATH");
					path.add(element);
					PathInfo pathinfo = new PathInfo();
					pathinfo.addPath(path);
					docIdPathInfos.add(pathinfo);
				}

				ArrayList nullNamespaceNumPathInfos = new ArrayList();
				{
					Path path = new Path();
					PathElement element = new PathElement();
					element.set("http://www.myserver.com/myns", "ROADS");
					path.add(element);
					element = new PathElement();
					element.set("http://www.myserver.com/myns", "ID");
					path.add(element);
					PathInfo pathinfo = new PathInfo();
					pathinfo.addPath(path);
					nullNamespaceNumPathInfos.add(pathinfo);
				}

				{
					Path path = new Path();
					PathElement element = new PathElement();
					element.set("http://www.myserver.com/myns", "ROADS");
					path.add(element);
					element = new PathElement();
					element.set("http://www.myserver.com/myns", "NUM_LANES");
					path.add(element);
					PathInfo pathinfo = new PathInfo();
					pathinfo.addPath(path);
					nullNamespaceNumPathInfos.add(pathinfo);
				}
				ArrayList nullNamespaceCompAttrPathInfos = new ArrayList();
				{
					Path path = new Path();
					PathElement element = new PathElement();
					element.set("http://www.myserver.com/myns", "ROADS");
					path.add(element);
					element = new PathElement();
					element.set("http://www.myserver.com/myns", "ID");
					path.add(element);
					PathInfo pathinfo = new PathInfo();
					pathinfo.addPath(path);
					nullNamespaceCompAttrPathInfos.add(pathinfo);
				}

				{
					Path path = new Path();
					PathElement element = new PathElement();
					element.set("http://www.myserver.com/myns", "ROADS");
					path.add(element);
					element = new PathElement();
					element.set("http://www.myserver.com/myns", "NUM_LANES");
					path.add(element);
					PathInfo pathinfo = new PathInfo();
					pathinfo.addPath(path);
					nullNamespaceCompAttrPathInfos.add(pathinfo);
				}

				{
					Path path = new Path();
					PathElement element = new PathElement();
					element.set("http://www.myserver.com/myns", "ROADS");
					path.add(element);
					element = new PathElement();
					element.set("http://www.myserver.com/myns", "SURF_TYPE");
					path.add(element);
					PathInfo pathinfo = new PathInfo();
					pathinfo.addPath(path);
					nullNamespaceCompAttrPathInfos.add(pathinfo);
				}

				{
					Path path = new Path();
					PathElement element = new PathElement();
					element.set("http://www.myserver.com/myns", "ROADS");
					path.add(element);
					element = new PathElement();
					element.set("http://www.myserver.com/myns", "PATH");
					path.add(element);
					PathInfo pathinfo = new PathInfo();
					pathinfo.addPath(path);
					nullNamespaceCompAttrPathInfos.add(pathinfo);
				}

				{
					Path path = new Path();
					PathElement element = new PathElement();
					element.set("http://www.myserver.com/myns", "ROADS");
					path.add(element);
					element = new PathElement();
					element.set("http://www.myserver.com/myns", "COMPATTR");
					path.add(element);
					PathInfo pathinfo = new PathInfo();
					pathinfo.addPath(path);
					nullNamespaceCompAttrPathInfos.add(pathinfo);
				}

				ArrayList nullNamespaceAdditionalNumPathInfos = new ArrayList();
				{
					Path path = new Path();
					PathElement element = new PathElement();
					element.set("http://www.myserver.com/myns", "ROADS");
					path.add(element);
					element = new PathElement();
					element.set("http://www.myserver.com/myns", "NUM_LANES");
					path.add(element);
					PathInfo pathinfo = new PathInfo();
					pathinfo.addPath(path);
					nullNamespaceAdditionalNumPathInfos.add(pathinfo);
				}

				{
					Path path = new Path();
					PathElement element = new PathElement();
					element.set("http://www.myserver.com/myns", "ROADS");
					path.add(element);
					element = new PathElement();
					element.set("http://www.myserver.com/myns", "SURF_TYPE");
					path.add(element);
					PathInfo pathinfo = new PathInfo();
					pathinfo.addPath(path);
					nullNamespaceAdditionalNumPathInfos.add(pathinfo);
				}

				ArrayList multiValueNodes = new ArrayList();
				String[] c1 = { "NUMBER", "", "1" };
				multiValueNodes.add(c1);

				String[] c2 = { "VARCHAR2", "4000", "1" };
				multiValueNodes.add(c2);

				// By position, nullNamespaceNumPathInfos becomes numPaths and
				// nullNamespaceAdditionalNumPathInfos becomes idxPaths, with multiValueNodes as
				// their types. The final true asks for the XMLTABLE index and the per-column
				// indexes with flag 1.
				if (!isXml) {
					WFSAdmin.publishFeatureType(conn, gmlSchemaXT, soSchemaXT,
							new ArrayList(), null, null, null,
							"http://www.myserver.com/myns", "ROADS",
							docIdPathInfos,
							nullNamespaceCompAttrPathInfos, new ArrayList(),
							spatialPathInfos, null, null, null, true, true,
							nullNamespaceNumPathInfos,
							nullNamespaceAdditionalNumPathInfos,
							multiValueNodes, true);
				} else {
					InputStream in = createURL(args[2]).openStream();
					XMLType sysdef = XMLType.createXML(conn, in);
					in.close();

					WFSAdmin.publishFeatureType(conn, sysdef);
				}
				WFSAdmin.grantMDAccessToUser(conn, "wfs_user");
				WFSAdmin.grantFeatureTypeToUser(conn,
						"http://www.myserver.com/myns", "ROADS", "wfs_user");

			}
		} catch (SQLException e) {
			// Failures are printed to standard error and main returns normally. A publish that
			// failed has already removed its partial work through dropFeatureType before the
			// exception reached here.
			e.printStackTrace(System.err);
		} catch (XSDException e) {
			e.printStackTrace(System.err);
		} catch (IOException e) {
			e.printStackTrace(System.err);
		} catch (WFSException e) {
			e.printStackTrace(System.err);
		}

	}


  /**
   * Grants the role wfs_typerole_<id> of the named feature type to userName. The id is found by
   * name and namespace URL with SELECT INTO, so a missing feature type raises NO_DATA_FOUND as an
   * SQLException. sys.dbms_assert.simple_sql_name rejects a user name that is not a simple SQL
   * name before it is joined into the GRANT text. No explicit commit is made; a GRANT is DDL and
   * commits on its own.
   */
  public static void grantFeatureTypeToUser 
    (OracleConnection con,
     String nsURL, 
     String featureTypeName, 
     String userName)
    throws SQLException 
  {
    OraclePreparedStatement stmt = null;
    try {
      // The role and user names are concatenated into dmlStr rather than bound, because DDL run
      // through execute immediate cannot take bind variables for object names.
      String sStmt = 
        " declare ftId number; dmlStr varchar2(4000); " +
        "begin " +
        "select featureTypeId into ftId from mdsys.WFS_FeatureType$ where featureTypeName = ? and NAMESPACEURL = ?; " +
        "dmlStr := ' grant wfs_typerole_'||ftId||' to ' || sys.dbms_assert.simple_sql_name(?); " +
        "execute immediate dmlStr; end;";
      stmt = (OraclePreparedStatement)con.prepareStatement(sStmt);
      stmt.setString(1, featureTypeName);
      stmt.setString(2, nsURL);
      stmt.setString(3, userName);
      stmt.execute();
    }finally {
      if (stmt!= null)
      {
        stmt.close();
      }
    }
  }

  /**
   * Works like grantFeatureTypeToUser, with the same lookup and the same name check, but issues
   * REVOKE ... FROM.
   */
  public static void revokeFeatureTypeFromUser 
    (OracleConnection con,
     String nsURL, 
     String featureTypeName, 
     String userName)
    throws SQLException 
  {
    OraclePreparedStatement stmt = null;
    try {
      String sStmt = 
        " declare ftId number; dmlStr varchar2(4000); " +
        "begin " +
        "select featureTypeId into ftId from mdsys.WFS_FeatureType$ where featureTypeName = ? and NAMESPACEURL = ?; " +
        "dmlStr := ' revoke wfs_typerole_'||ftId||' from ' || sys.dbms_assert.simple_sql_name(?); " +
        "execute immediate dmlStr; end;";
      stmt = (OraclePreparedStatement)con.prepareStatement(sStmt);
      stmt.setString(1, featureTypeName);
      stmt.setString(2, nsURL);
      stmt.setString(3, userName);
      stmt.execute();
    }finally {
      if (stmt!= null)
      {
        stmt.close();
      }
    }
  }


  /**
   * Delegates to mdsys.sdo_wfs_process.grantMDAccessToUser with the user name as the only bind
   * value.
   */
  public static void grantMDAccessToUser 
    ( OracleConnection con, 
      String userName)
    throws SQLException 
  {
    OraclePreparedStatement stmt = null;
    try {
      String sStmt = " begin mdsys.sdo_wfs_process.grantMDAccessToUser(?); end; ";
      stmt = (OraclePreparedStatement)con.prepareStatement(sStmt);
      stmt.setString(1, userName);
      stmt.execute();
    }finally {
      if (stmt!= null)
      {
        stmt.close();
      }
    }
  }

  /**
   * Delegates to mdsys.sdo_wfs_process.revokeMDAccessFromUser with the user name as the only bind
   * value.
   */
  public static void revokeMDAccessFromUser 
    ( OracleConnection con, 
      String userName)
    throws SQLException 
  {
    OraclePreparedStatement stmt = null;
    try {
      String sStmt = " begin mdsys.sdo_wfs_process.revokeMDAccessFromUser(?); end; ";
      stmt = (OraclePreparedStatement)con.prepareStatement(sStmt);
      stmt.setString(1, userName);
      stmt.execute();
    }finally {
      if (stmt!= null)
      {
        stmt.close();
      }
    }
  }


  /**
   * The shortest overload; arguments are forwarded by position. typeKeywords becomes docIds and
   * nsURL becomes srsName. featureTypeName and wfs_descName become the nsPrefix/nsLocal pair, and
   * descTitle and descAbstract the feature type namespace URL and name. useProps, ignoreProps and
   * collectionProps become the spatial, mandatory and timestamp paths, and geomMDs the geometry
   * metadata. defaultSRS and wfs_srsName become the title and abstract. The defaults are: no ref
   * id, spatial index and lock registration on, no numeric or index paths, no XMLTABLE index, not
   * searchable.
   */
  public static void publishFeatureType(OracleConnection con, XMLType xsXT, XMLType mdXT, ArrayList<String> typeKeywords,
  		String nsURL, String featureTypeName, String wfs_descName, String descTitle, String descAbstract, 
      ArrayList<PathInfo> useProps, ArrayList<PathInfo> ignoreProps, ArrayList<PathInfo> collectionProps, 
      ArrayList<GeomMetaInfo> geomMDs, String defaultSRS, String wfs_srsName) throws SQLException {
    publishFeatureType(con, xsXT, mdXT, typeKeywords, nsURL, featureTypeName, wfs_descName, descTitle, descAbstract,
        useProps, ignoreProps, collectionProps, geomMDs, defaultSRS, wfs_srsName, null, true, true, null, null, null, false, null, null,
        false);
  }

  /**
   * The sixteenth argument arrives in the full overload as ftXsdRefId. When it is set, the schema
   * is saved in WFS_ftXSDInfo$ under that key and the feature type row gets the key instead of the
   * inline schema.
   */
  public static void publishFeatureType(OracleConnection con, XMLType xsXT, XMLType mdXT, ArrayList<String> typeKeywords,
      String nsURL, String featureTypeName, String wfs_descName, String descTitle, String descAbstract, 
      ArrayList<PathInfo> useProps, ArrayList<PathInfo> ignoreProps, ArrayList<PathInfo> collectionProps, 
      ArrayList<GeomMetaInfo> geomMDs, String defaultSRS, String wfs_srsName, String propPrefix) throws SQLException {
    publishFeatureType(con, xsXT, mdXT, typeKeywords, nsURL, featureTypeName, wfs_descName, descTitle, descAbstract,
        useProps, ignoreProps, collectionProps, geomMDs, defaultSRS, wfs_srsName, propPrefix, true, true, null, null, null, false, null, null,
        false);
  }

  /**
   * queryable and insertable arrive as createSpatialIdx and registerLock. false skips the spatial
   * indexes or the sdo_wfs_lock registration respectively.
   */
  public static void publishFeatureType(OracleConnection con, XMLType xsXT, XMLType mdXT, ArrayList<String> typeKeywords,
      String nsURL, String featureTypeName, String wfs_descName, String descTitle, String descAbstract, 
      ArrayList<PathInfo> useProps, ArrayList<PathInfo> ignoreProps, ArrayList<PathInfo> collectionProps, 
      ArrayList<GeomMetaInfo> geomMDs, String defaultSRS, String wfs_srsName, String propPrefix, boolean queryable,
      boolean insertable) throws SQLException {
    publishFeatureType(con, xsXT, mdXT, typeKeywords, nsURL, featureTypeName, wfs_descName, descTitle, descAbstract,
        useProps, ignoreProps, collectionProps, geomMDs, defaultSRS, wfs_srsName, propPrefix, queryable, insertable, null, null, null, false, null, null,
        false);
  }

  /**
   * The next four arguments arrive as numPaths, idxPaths, idxColParams and createXmlIndex.
   * idxColParams needs one {type, size, flag} entry per idxPaths entry, because entry i types and
   * indexes indexCol i.
   */
  public static void publishFeatureType(OracleConnection con, XMLType xsXT, XMLType mdXT, ArrayList<String> typeKeywords,
      String nsURL, String featureTypeName, String wfs_descName, String descTitle, String descAbstract, 
      ArrayList<PathInfo> useProps, ArrayList<PathInfo> ignoreProps, ArrayList<PathInfo> collectionProps, 
      ArrayList<GeomMetaInfo> geomMDs, String defaultSRS, String wfs_srsName, String propPrefix, boolean queryable,
      boolean insertable, ArrayList<PathInfo> oracleGeomProps, ArrayList<PathInfo> oracleNongeomProps,
      ArrayList<String[]> colNameAndType, boolean addGeomMetadata) throws SQLException {
  
      publishFeatureType(con, xsXT, mdXT, typeKeywords, nsURL, featureTypeName, wfs_descName, descTitle,
                         descAbstract, useProps, ignoreProps, collectionProps, geomMDs, defaultSRS,
                         wfs_srsName, propPrefix, queryable, insertable, oracleGeomProps,
                         oracleNongeomProps, colNameAndType, addGeomMetadata, null, null, false);
  }

  /**
   * The three extra arguments arrive as altNsPrefix, altNsLocal and isSearchable. When altNsLocal
   * is non-null, altNsPrefix and altNsLocal are joined with CacheConstants.NS_SEP into one stored
   * value. isSearchable true writes Y.
   */
  public static void publishFeatureType(OracleConnection con, XMLType xsXT, XMLType mdXT, ArrayList<String> typeKeywords,
      String nsURL, String featureTypeName, String wfs_descName, String descTitle, String descAbstract, 
      ArrayList<PathInfo> useProps, ArrayList<PathInfo> ignoreProps, ArrayList<PathInfo> collectionProps, 
      ArrayList<GeomMetaInfo> geomMDs, String defaultSRS, String wfs_srsName, String propPrefix, boolean queryable,
      boolean insertable, ArrayList<PathInfo> oracleGeomProps, ArrayList<PathInfo> oracleNongeomProps,
      ArrayList<String[]> colNameAndType, boolean addGeomMetadata, String oracleIndexName,
      String oracleIndexType, boolean replaceIndex) throws SQLException {
    
    publishFeatureType(con, xsXT, mdXT, typeKeywords, nsURL, featureTypeName, wfs_descName, descTitle,
                       descAbstract, useProps, ignoreProps, collectionProps, geomMDs, defaultSRS,
                       wfs_srsName, propPrefix, queryable, insertable, oracleGeomProps,
                       oracleNongeomProps, colNameAndType, addGeomMetadata,oracleIndexName,
                       oracleIndexType, replaceIndex, null, false);
  }

  /**
   * Adds the collection path description. capturesGeomMeta stays false, so the SRS namespace and
   * alias lists are stored as null even when collections are given.
   */
  public static void publishFeatureType(OracleConnection con, XMLType xsXT, XMLType mdXT, ArrayList<String> typeKeywords,
      String nsURL, String featureTypeName, String wfs_descName, String descTitle, String descAbstract, 
      ArrayList<PathInfo> useProps, ArrayList<PathInfo> ignoreProps, ArrayList<PathInfo> collectionProps, 
      ArrayList<GeomMetaInfo> geomMDs, String defaultSRS, String wfs_srsName, String propPrefix, boolean queryable,
      boolean insertable, ArrayList<PathInfo> oracleGeomProps, ArrayList<PathInfo> oracleNongeomProps,
      ArrayList<String[]> colNameAndType, boolean addGeomMetadata, String oracleIndexName,
      String oracleIndexType, boolean replaceIndex, CollectionPathInfo collectPath) throws SQLException {
    
    publishFeatureType(con, xsXT, mdXT, typeKeywords, nsURL, featureTypeName, wfs_descName, descTitle,
      descAbstract, useProps, ignoreProps, collectionProps, geomMDs, defaultSRS,
      wfs_srsName, propPrefix, queryable, insertable, oracleGeomProps, oracleNongeomProps,
      colNameAndType, addGeomMetadata, oracleIndexName, oracleIndexType, replaceIndex,
      collectPath, false);
  }



	/**
	 * Builds one PL/SQL block and runs it. The block takes the next mdsys.ft_sq$ value as the id,
	 * fills StringList collections from the arguments and inserts the WFS_FeatureType$ row. It
	 * then creates WFS_FT_<id>$ with one SDO_GEOMETRY column per spatial entry, the per-type
	 * sequence, geometry metadata, spatial and XMLTABLE indexes, and the lock registration.
	 * Separate statements then create collection tables, the role and grants, and call
	 * genRecordTypeProcessingLogic. Any SQLException drops what exists of the feature type,
	 * commits and rethrows.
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
					// Delete and insert run in one block keyed by ftXsdRefId. The handler swallows
					// every error, so a failed save is silent and publishing continues.
					StringBuffer saveFtXsdInfoSql = new StringBuffer("");
					saveFtXsdInfoSql.append("begin ");
					saveFtXsdInfoSql.append("delete from mdsys.WFS_ftXSDInfo$ where ftXSDRefId = ?; ");
					saveFtXsdInfoSql.append("insert into mdsys.WFS_ftXSDInfo$ values(?,?); ");
					saveFtXsdInfoSql.append("exception when others then null; ");
					saveFtXsdInfoSql.append("end; ");
				
					pstmSaveFtXsdInfo = (OraclePreparedStatement) conn.prepareStatement(saveFtXsdInfoSql.toString());				
					// Two of the three placeholders take the ref id: one as the delete key and one
					// as the first inserted value. The schema fills the third.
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

			// dbStr accumulates the whole block and bindMap its bind values. bindInputParams binds
			// entry n to the n-th ?, so bindMap must list values in exactly the order their ?
			// marks appear in dbStr.
			StringBuffer dbStr = new StringBuffer("");
			ArrayList bindMap = new ArrayList();

			// Each collection starts as an empty constructor call. Entries are added with EXTEND
			// followed by an indexed assignment. Collections that get no entries are either set to
			// null explicitly below or inserted empty.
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
			// spatialCtr is one more than the number of spatialCols entries written so far; after
			// the loop, spatialCtr-1 SPATIALCOL columns are created. sepCtr numbers the
			// spatialPathArrSep entries on its own.
			int sepCtr = 1;
			PathInfo pi;
			String[] pit;
			if(spatialPaths != null){
				for(int i=0; i< spatialPaths.size(); i++){
					pi = spatialPaths.get(i);

					// A path with one occurrence gives one spatialCols entry. Example: PathInfo A
					// with one occurrence and B with two give spatialCols [A, B, B]. spatialCtr
					// then ends at 4, and columns SPATIALCOL0 to SPATIALCOL2 are created.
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
							// Each separator tuple from processPathSeparator adds four entries:
							// the path content, the start index, the next index and the separator
							// path. Two tuples for one path add eight entries, numbered by sepCtr
							// across all paths.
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
			// tsCols alternates path and type, so two paths give [p1, t1, p2, t2]. A null tsPaths
			// leaves tsCols as an empty list, unlike docIds and numPaths, which become null when
			// empty.
			if(tsPaths != null){				
				for(int i=0; i<tsPaths.size(); i++){
					pi = tsPaths.get(i);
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
			// Mandatory paths map one to one onto mandatoryCols. A null list leaves the collection
			// empty.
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
				// Document id paths are already strings and are bound as they are. A null or empty
				// docIds list stores null rather than an empty collection.
				for(int i=0; i<docIds.size(); i++){
					dbStr.append("docIds.EXTEND;");
					dbStr.append("docIds(?) := ?;");
					bindMap.add(new Integer(i+1));
					bindMap.add(docIds.get(i));
				}
			}else{
				dbStr.append(" docIds := null; ");
			}

			// Setup numeric search columns
			int numColSeq = 1;
			// Numeric search paths fill numPaths with their path contents. A null or empty list
			// sets the PL/SQL variable to null.
			if( (numPaths != null) && (numPaths.size() != 0)){				
				for(int i=0; i<numPaths.size(); i++){
					pi = numPaths.get(i);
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
			// Index paths fill idxCols, one per path. The type loop below runs over idxColParams,
			// which must then be non-null and have one entry per path.
			if( (idxPaths != null) && (idxPaths.size() != 0) ){				
				for(int i=0; i<idxPaths.size(); i++){
					pi = idxPaths.get(i);
					dbStr.append("idxCols.EXTEND;");
					dbStr.append("idxCols(?) := ?;");
					bindMap.add(new Integer(idxColSeq++));
					bindMap.add(pi.getPathContent());
				}

				String[] pi1;
				int idxColTypeSeq = 1;
				// Reached only with a non-empty idxPaths, and then idxColParams must be non-null.
				// Each entry is path, index type and unique flag, taking three slots. The type
				// slot is set to null when the type is null or empty, the flag slot when the flag
				// is null. All three assignments are appended before their binds, and the binds
				// follow in the same order.
				for(int i=0; i<idxColParams.size(); i++){

					pi1 = idxColParams.get(i);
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
					if(pi1[2] != null){
						dbStr.append("idxColTypes(?) := ?;");
					}else{
						dbStr.append("idxColTypes(?) := null;");
					}

					// Example: entry {"VARCHAR2","4000","1"} as the first one fills
					// idxColTypes(1..3) and binds 1, VARCHAR2, 2, 4000, 3, 1. Entry
					// {"NUMBER","",null} as the second writes null into slots 5 and 6, so it binds
					// only 4, NUMBER, 5, 6.
					bindMap.add(new Integer(idxColTypeSeq++));
					bindMap.add(pi1[0]);	// The index path

					bindMap.add(new Integer(idxColTypeSeq++));
					if(pi1[1] != null && !pi1[1].equals("")){
						bindMap.add(pi1[1]);	// index type
					}

					bindMap.add(new Integer(idxColTypeSeq++));
					if(pi1[2] != null){
						bindMap.add(pi1[2]);	// Unique or not.
					}
				}
			}else{
				// Without index paths both index collections are stored as null.
				dbStr.append(" idxCols := null; ");
				dbStr.append(" idxColTypes := null; ");
			}

			// Add the collection path info.
			if(collPathInfo != null && collPathInfo.getPathInfos().size() != 0){								

				// Each collection item becomes one inner StringList holding its collection path
				// contents, indexed from 1 within the item. The item is then stored at position
				// i+1 of collPathInfo. An item with two path contents adds the binds 1, c1, 2, c2
				// and then i+1.
				for(int i=0; i<collPathInfo.getPathInfos().size(); i++){
					dbStr.append("collPathInfo.EXTEND;");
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

				// Only with capturesGeomMeta is the SRS namespace and alias of each geometry
				// description recorded, as a two-entry list per description. A null value is
				// written as an SQL null but still takes its index bind, so the bind count does
				// not change.
				if(geomMetaInfos != null){
					for(int i=0; i<geomMetaInfos.size(); i++){
						dbStr.append("spGeomPInfo.EXTEND;");
						dbStr.append("spGeomPInfoItem := MDSYS.STRINGLIST();");
						GeomMetaInfo gmi = geomMetaInfos.get(i);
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
				
				// Collection geometry descriptions are recorded in the same two-entry form, one
				// list per collection item, in spArrGeomPInfo, in the same order as the items.
				if(collPathInfo != null){
					for(int i=0; i<collPathInfo.getPathInfos().size(); i++){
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
			
			// The schema is stored inline only when no ref id is given. With a ref id, this column
			// gets null and the ref id is written further on in the row, pointing to the
			// WFS_ftXSDInfo$ row saved above.
			String ftXsdString = null;
			if(ftXsdRefId == null){
				ftXsdString = "?";
			}else{
				ftXsdString = "null";
			}
			// Perform the insert into the WFS_FeatureType$
			dbStr.append(" insert into MDSYS.WFS_FeatureType$ values(featureTypeId,?, ?, "+ftXsdString+
					", sysdate, sysdate, null, ?, null,  ?, 'MDSYS.WFS_FT_'"+
					"||featureTypeId||'$', ?, spatialCols, mandatoryCols, tsCols, docIds, spatialPathArrSep ");

			// These fill the first placeholders of the insert in order: name, definition, the
			// inline schema when present, namespace URL, the key column name PKCOL, and then Y for
			// the placeholder after the data pointer. The data pointer is stored as
			// MDSYS.WFS_FT_<id>$, a form dropFeatureType relies on.
			bindMap.add(ftName);
			bindMap.add(ftDefinition);
			if(ftXsdRefId == null)
				bindMap.add(ftXsdInfo);

			bindMap.add(ftNsUrl);
			bindMap.add("PKCOL");
			bindMap.add("Y");

			// The remaining columns are appended one by one, each as a ? with a bind or as a
			// literal null. The VALUES list therefore keeps a fixed count whatever the arguments;
			// a new column needs its fragment at the same position in both branches.
			if(srsName != null){
				dbStr.append(" , ? ");
				bindMap.add(srsName);
			}else{
				dbStr.append(" , null ");
			}

			// nsPrefix and nsLocal are stored as one value joined by CacheConstants.NS_SEP, and
			// only when nsLocal is non-null. A null nsPrefix with a non-null nsLocal becomes the
			// text null followed by the separator.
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

			// With a ref id, the id fills one column followed by four nulls. Without one, all five
			// are null.
			if(ftXsdRefId != null){
				dbStr.append(" , ?, null, null, null, null ");
				bindMap.add(ftXsdRefId);
			}else{
				dbStr.append(" , null, null, null, null, null");
			}

			// Set up the numeric search paths
			if(numPaths != null){
				// These tests look at the Java lists, not their sizes. A non-null empty list
				// inserts the PL/SQL collection, which the code above has already set to null.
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
			// spatialFlag marks the first geometry column, which needs no leading comma because
			// the base text already ends with one after DATACOL. Example with spatialCtr 3: create
			// table MDSYS.WFS_FT_<id>$(PKCOL varchar2(4000) primary key, DATACOL XMLTYPE,
			// SPATIALCOL0 MDSYS.SDO_GEOMETRY , SPATIALCOL1 MDSYS.SDO_GEOMETRY).
			boolean spatialFlag = true;
			int geomCtr = 0;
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
			
			// The per-type sequence is first dropped in a nested block whose handler ignores
			// errors. A leftover sequence with this id is replaced, and a missing one causes no
			// failure; the new one starts at 1 with no cache.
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
				// Geometry description i is applied to SPATIALCOL<i>, so geomMetaInfos must be
				// ordered like the spatial entries. An SRID of 0 stands for no SRID and is passed
				// as null.
				GeomMetaInfo gi;

				for(int i=0; i<geomMetaInfos.size(); i++){

					gi = geomMetaInfos.get(i);

					if(gi.getSRID() != 0){

						// The metadata call is itself a string run by execute immediate, so its
						// quotes are doubled. ''MDSYS'' in the Java text reaches the inner call as
						// 'MDSYS'. Dimension names go through quoteDimName for the same reason.
						dbStr.append(" dmlStr := 'begin mdsys.sdo_meta.change_all_sdo_geom_metadata("+
								"''MDSYS'', ''WFS_FT_'||featureTypeId "+
								"||  '$'', ''SPATIALCOL"+i+"'', MDSYS.SDO_DIM_ARRAY(");

						// Dimension elements are separated by commas, with none after the last.
						// For example, two dimensions give two SDO_DIM_ELEMENT calls joined by one
						// comma.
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

						// Creates the spatial index wfs_ft_<id>$_spatialCol<i> on SPATIALCOL<i>.
						// An existing index with that name is dropped first, ignoring errors.
						// sdo_indx_dims comes from the description; processGeomMetaInfo sets 2
						// when the document gives no sdoIndexDimension.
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
				// idxColsArr carries the raw path contents. generateXMLTableIndex splits them into
				// namespace and name to build prefixed XPath columns.
				for(int i=0; i<idxPaths.size(); i++){
					pi=idxPaths.get(i);
					idxColsArr.add(pi.getPathContent());
				}

				dbStr.append(" begin ");
				dbStr.append(" dmlStr := ' drop index mdsys.wfs_ft_'||featureTypeId "+
						"||'$_idx ';");
				dbStr.append("execute immediate dmlStr;");
				dbStr.append(" EXCEPTION WHEN OTHERS THEN null; END; ");
				// This is the first of two steps. The first statement creates the XMLTABLE index
				// with a single virtual dummy column. The second, produced by
				// generateXMLTableIndex, runs dbms_xmltableindex.alterindexmodify to define
				// indexcol0..n in the $_RV table, which the per-column indexes below use.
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
				// Entry i with flag 1 indexes indexCol<i> of wfs_ft_<id>$_RV as
				// wfs_ft_<id>$_idx_n<i>; flag 0 makes the same index unique. Any other flag, or
				// null, leaves the column without an index. An existing index with the name is
				// dropped first.
				for(int i=0; i<idxColParams.size(); i++){
					idxai = idxColParams.get(i);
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
				// The table owner and table name are passed as separate literals to
				// sdo_wfs_lock.registerFeatureTable, run as an inner block.
				dbStr.append(" dmlStr := ' begin mdsys.sdo_wfs_lock.registerFeatureTable(''mdsys'', ''WFS_FT_'"+
						"||featureTypeId ||'$''); end; ';");
				dbStr.append("execute immediate dmlStr;");
			}

			
			// The block ends here. Nothing built so far has run yet; it all executes as one call
			// below.
			dbStr.append("end;");

			OraclePreparedStatement pstmInsert = null;
			try{
				// Everything above executes in one round trip. DDL inside it commits on its own,
				// so a failure part way through leaves earlier objects in place, and the catch
				// block removes them through dropFeatureType.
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
			// Collection tables are created after the main block because they reference
			// WFS_FT_<id>$(PKCOL); each statement reads the id back by name and namespace URL.
			// Item i gets table wfs_ft_<id>_cl<i+1>$. Its rows are removed together with their
			// feature through on delete cascade.
			if(collPathInfo != null){

				ArrayList xpis = collPathInfo.getPathInfos();
				for(int i=0; i<xpis.size(); i++){
					try{
						dbStr = new StringBuffer("");
						int k=i+1;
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
						// Same SRID rule as for the main columns: 0 means no SRID and is passed as
						// null. The metadata row names the collection_item column of the cl table.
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

						// The collection spatial index name ends in _spatialCol with no number,
						// because each cl table has a single geometry column.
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
					// Each collection item is committed on its own, before the role is created.
					conn.commit();

				}						

			}

			// Add the roles.
			try{
				// The role wfs_typerole_<id> carries all access. The grants below give it all
				// privileges on the feature table, its sequence, each collection table and, with
				// an XMLTABLE index, the $_RV table. grantFeatureTypeToUser then gives the role to
				// users.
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

			// The $_RV table comes from the XMLTABLE index created in the main block, so it is
			// granted only when createXmlIndex is set.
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
			// This is the last step. genRecordTypeProcessingLogic takes the namespace URL first
			// and the name second, the reverse of the lookups above, which bind the name first.
			dbStr.append("begin mdsys.sdo_wfs_process.genRecordTypeProcessingLogic"+
				"(? , ?) ; end;");
			
			try{
				pstmInsert = (OraclePreparedStatement) conn.prepareStatement(
						dbStr.toString());
				
				pstmInsert.setString(1, ftNsUrl);				
				pstmInsert.setString(2, ftName);
			
				
				pstmInsert.executeUpdate();

			}finally{
				if(pstmInsert != null)
					pstmInsert.close();
			}
		}catch(SQLException sqle){
			// Any SQLException from the steps above, including those from the schema save and the
			// grants, triggers dropFeatureType for this name and namespace and a commit, and then
			// the original exception is rethrown.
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
		// Example: O'Neil becomes O''''Neil in the Java text. The outer literal reduces it to
		// O''Neil inside dmlStr, and execute immediate reads that as O'Neil. A null name passes
		// through and is concatenated as the text null.
		return name == null ? null : name.replace("'", "''''");
	}
	
    
    /**
     * Each child of a paths element that is not ignorable adds one path. Its value is expanded
     * from prefix form into namespace-qualified steps and appended to pd in document order.
     * Children without a value are skipped. A prefix that cannot be resolved raises WFS-1044 from
     * expandNSPath.
     */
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
    
    /**
     * Evaluates inquiry against the document with elem as the namespace resolver, so the sdows
     * prefix works in the XPath. When several nodes match, the value of the last one is returned;
     * no match gives null.
     */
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
    
    /**
     * A missing element counts as true, so genSpatialIndex and lockEnable default to on. Otherwise
     * only TRUE in any letter case is true, and values such as false, 1 or yes give false. Callers
     * that want false as the default test for the element first, as done for genXMLIndex, isGML3
     * and hasMultipleSRSNS.
     */
    private static boolean getBooleanNodeValue(XMLDocument resultDoc, String inquiry, XMLElement elem) throws XSLException {
        
        String result = getTextNodeValue(resultDoc, inquiry, elem);
        if (result == null) return true;
        if (result.toUpperCase().equals("TRUE")) {
            return true;
        }
        return false;
    }
    
    /**
     * Returns {type name, format, index flag}. The defaults are null, an empty string and null, so
     * a missing pathTypeFormat becomes an SQL null size and a missing indexType requests no
     * per-column index. Any indexType other than BTREE or UNIQUE is kept as written and then
     * matches neither code.
     */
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
    
    /**
     * Returns the value of the last child that is not ignorable. For an element holding text, that
     * is the text. An element child yields null under DOM rules, and so does an element with no
     * children.
     */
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
    
    /**
     * Debug dump of each dimension's name, bounds and tolerance, followed by the SRID. Output
     * appears only with debug on.
     */
    private static void printGeomInfo(GeomMetaInfo geomInfo) {
        for (int i=0; i<geomInfo.getNumOfDimensions();i++) {
            print("dimName["+i+"]="+geomInfo.getDimName(i));
            print("lb["+i+"]="+geomInfo.getLB(i));
            print("ub["+i+"]="+geomInfo.getUB(i));
            print("tolerance["+i+"]="+geomInfo.getTolerance(i));
        }
        print("srID : "+ geomInfo.getSRID());
    }
    
    /**
     * Reads one pathSeparator element into {startArrayIndex, nextArrayIndex, separatorPath}, with
     * the separator path's prefixes expanded to namespace form. A missing child leaves its slot
     * null. The publisher writes these after the path content as four spatialPathArrSep entries.
     */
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
    
    /**
     * Removes a feature type found by name and namespace URL. It reads the data pointer, id and
     * stored list, deletes the WFS_FeatureType$ row and its geometry metadata, then drops view,
     * collection tables, feature table, sequence, role and generated package. Each drop is in its
     * own block that ignores errors, so a missing object does not stop the rest. If no row
     * matches, SELECT INTO raises NO_DATA_FOUND and nothing is removed. Commits at the end.
     */
    public static void dropFeatureType(OracleConnection conn, String ftNsUrl, String ftName) throws SQLException {
        StringBuffer sb = new StringBuffer();
        sb.append("declare l_table_name varchar2(30); ");
        sb.append(" l_dataPointer varchar2(60); ");
        sb.append("dmlStr varchar2(4000); ");
        sb.append("l_spatialArrList mdsys.StringListList; ");
        sb.append("l_featureTypeId number; ");
        sb.append(" begin ");
        sb.append(" select dataPointer, featureTypeId, spatialArrList  into l_dataPointer, l_featureTypeId, l_spatialArrList from mdsys.wfs_featureType$ where featureTypeName = ? and namespaceUrl = ?; ");
        // The data pointer is stored as MDSYS.WFS_FT_<id>$. substr from position 7 drops the
        // six-character owner prefix, e.g. MDSYS.WFS_FT_12$ gives WFS_FT_12$, the name used in the
        // geometry metadata table.
        sb.append(" l_table_name := upper(substr(l_dataPointer, 7)); ");
        sb.append(" delete from mdsys.wfs_featureType$ where featureTypeId = l_featureTypeId; ");
        sb.append(" delete from mdsys.sdo_geom_metadata_table where sdo_owner = 'MDSYS' and sdo_table_name = l_table_name; ");
        // Collection tables are matched by pattern, so WFS_FT_12_CL%$ covers WFS_FT_12_CL1$,
        // WFS_FT_12_CL2$ and so on. In LIKE an underscore also matches any single character.
        sb.append(" delete from mdsys.sdo_geom_metadata_table where sdo_owner = 'MDSYS' and sdo_table_name like 'WFS_FT_'||l_featureTypeId||'_CL%$'; ");
        
        sb.append(" begin ");
        sb.append(" dmlStr := 'drop view mdsys.wfs_ft_'||l_featureTypeId||'$_sview$'; ");
        sb.append(" execute immediate dmlStr; ");
        sb.append(" exception when others then null; ");
        sb.append(" end; ");
        
        sb.append(" begin ");
        // Collection tables are numbered by the index range of the stored list, matching the cl<k>
        // names that publishFeatureType creates starting at 1. A null list skips the loop.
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
    
    /**
     * Calls dbms_wm.enableVersioning on the table named by the stored data pointer, such as
     * MDSYS.WFS_FT_12$. The tripled quotes put the pointer inside a literal within the nested
     * call. No commit is made here.
     */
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
    
    /**
     * Counterpart of enableVersioning: calls dbms_wm.disableVersioning on the same table, with the
     * same lookup and quoting.
     */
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
    
    /**
     * Stores index paths and types for an existing feature type. With dbIdx it also builds the
     * XMLTABLE index and the per-column indexes at once. Without dbIdx only the definitions are
     * saved and the created flag is cleared, so createXMLTableIndex can build them later. If the
     * index already exists and dbIdx is false, WFS-1043 is raised instead. When paths are given,
     * pathTypes needs one entry per path.
     */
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
            // Name and namespace are the first two binds, for the id lookup. Every later ? follows
            // them in bindParams.
            sb.append(" select featureTypeId into l_featureTypeId from mdsys.wfs_featureType$ where featureTypeName = ? and namespaceUrl = ? ;");
            // The generated index statements refer to a variable named featureTypeId, so the
            // looked-up id is copied into it.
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
                // The counter restarts for idxColTypes, which is filled three slots per entry
                // exactly as in publishFeatureType. Null or empty values are written as null and
                // take only their index bind.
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
                    if (pi[2] != null) {
                        sb.append("idxColTypes(?) := ?;");
                    } else {
                        sb.append("idxColTypes(?) := null;");
                    }
                    bindParams.add(new Integer(counter++));
                    bindParams.add(pi[0]);
                    bindParams.add(new Integer(counter++));
                    if (pi[1] != null && !pi[1].equals("")) {
                        bindParams.add(pi[1]);
                    }
                    bindParams.add(new Integer(counter++));
                    if (pi[2] != null) {
                        bindParams.add(pi[2]);
                    }
                }
            } else {
                sb.append(" idxCols := null; ");
                sb.append(" idxColTypes := null; ");
            }
            // With dbIdx the flag is set to Y in the same update that stores the definitions, so
            // it is committed together with the indexes built below.
            if (dbIdx) {
                sb.append(" update  MDSYS.WFS_FeatureType$ set idxPaths = idxCols, idxPathTypes = idxColTypes, xtIdxCreated = ? where featureTypeId = l_featureTypeId ;");
                bindParams.add("Y");
            } else {
                sb.append(" update  MDSYS.WFS_FeatureType$ set idxPaths = idxCols, idxPathTypes = idxColTypes, xtIdxCreated = null where featureTypeId = l_featureTypeId ;");
            }
            
            // Index construction uses the same drop-then-create sequence as publishFeatureType.
            // The idx_n<i> names follow the entry order of pathTypes.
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
            
            // The $_RV table exists only when the index was built here, so only then is it granted
            // to the feature type role.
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
    
    /**
     * Returns true only when a row exists and its xtIdxCreated is Y in any letter case. A missing
     * feature type and a null flag both give false.
     */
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
   
    // Reads the definitions saved by publishFeatureType or setXMLTableIndexInfo. If no row
    // matches, indexCols stays null and the method returns without doing any work and without an
    // error.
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
          // idxPaths comes back as an Oracle collection of CHAR values, which are converted to
          // Java strings in stored order.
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
            // The triples are rebuilt from flat storage: elements 0-2 describe column 0, elements
            // 3-5 column 1. A size or flag stored as null stays null here; a null VARCHAR2 size
            // later becomes size 1 in generateXMLTableIndex.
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

    // The index is built only when the flag is not Y and paths exist. A second call therefore sees
    // Y and does nothing.
    if(
      ((xtIdxCreated == null) || !xtIdxCreated.toUpperCase().equals("Y")) &&
       (indexCols != null))
    { 
      sb.append(" declare ");
      sb.append(" featureTypeId number ; ");
      sb.append(" dmlStr varchar2(4000); ");
      sb.append(" begin ");
      // The id is bound here rather than looked up, because it was read together with the paths
      // above.
      sb.append(" featureTypeId := ?; ");
               
      // drop the index if it exists
      sb.append(" begin ");
      sb.append(" dmlStr := ' drop index mdsys.wfs_ft_'||featureTypeId ||'$_idx ';");
      sb.append("execute immediate dmlStr;");
      sb.append(" EXCEPTION WHEN OTHERS THEN null; END; ");

      sb.append(" dmlStr := " +
                generateCreateXMLTableIndex(ftNS, ftName, 
                                            indexCols, indexColTypes)+";");
      sb.append("execute immediate dmlStr;");

      sb.append(" dmlStr := " +
                generateXMLTableIndex(ftNS, ftName, 
                                      indexCols, indexColTypes)+";");
      sb.append("execute immediate dmlStr;");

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

      // The flag is set in the same block that creates the indexes, so it becomes Y only when
      // every index statement before it succeeded.
      sb.append(" update mdsys.WFS_FeatureType$ set xtIdxCreated = ? where featureTypeId = ?;");

      sb.append(" end; ");
      try
      {
        ps = (OraclePreparedStatement)
              conn.prepareStatement(sb.toString()); 

       // The bind order follows the text: the id for featureTypeId, then Y and the id for the
       // update.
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

  /**
   * Drops the XMLTABLE index if it exists and clears xtIdxCreated, so createXMLTableIndex or
   * setXMLTableIndexInfo can build it again from the stored paths and types, which stay in place.
   * Commits at the end.
   */
  public static void dropXMLTableIndex(OracleConnection conn, 
                                       String ftNS, String ftName)
    throws SQLException 
  {
    StringBuffer sb = new StringBuffer("");

    sb.append(" declare ");
    sb.append(" l_featureTypeId number ; ");
    sb.append(" dmlStr varchar2(4000); ");
    sb.append(" begin ");
    sb.append(" select featureTypeId into l_featureTypeId " + 
                    "from mdsys.wfs_featureType$  " + 
                    "where featureTypeName = ? and namespaceUrl = ?;");

    sb.append(" begin ");
    sb.append(" dmlStr := ' drop index mdsys.wfs_ft_'||l_featureTypeId ||'$_idx ';");
    sb.append(" execute immediate dmlStr;");
    sb.append(" EXCEPTION WHEN OTHERS THEN null; END; ");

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
        while(pathToks.hasMoreElements())
        {
          if(isFirstElem)
          {
            isFirstElem = false;
            continue;
          }
          String curElem =  (String)pathToks.nextElement();
          String nsUrl = getNsUrlSegment(curElem);
          String nameSeg = getNameSegment(curElem);
          if((nsUrl != null) && (!nsUrl.equals(WFSConstants.NULL)))
          {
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

  /**
   * Returns true when the last segment of a stored path, after its namespace part, starts with @.
   */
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
   * The same test on the /-separated prefix form. generateXMLTableIndex uses it to leave /text()
   * off attribute columns.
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
   * Returns true when at least one key is a real namespace rather than WFSConstants.NULL. An empty
   * table gives false.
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

  /**
   * Returns a PL/SQL string expression, not a statement. Evaluated inside the block, it inserts
   * featureTypeId into a CREATE INDEX of type sys.xmltableindex over wfs_ft_<id>$.datacol with a
   * single virtual column named dummy. The arguments do not change the text; generateXMLTableIndex
   * adds the real columns.
   */
  private static String generateCreateXMLTableIndex(String ftNS, String ftName, 
                        ArrayList idxCols, ArrayList idxColTypes)
  {

    StringBuffer sb = new StringBuffer(
           "' create index mdsys.wfs_ft_' || featureTypeId || '$_idx on mdsys.wfs_ft_'|| featureTypeId ||'$ p (p.datacol) indextype is sys.xmltableindex parameters (''"); 

    // Quote levels: '''' here stands for one quote inside the parameters string, inside the DDL,
    // inside the PL/SQL literal. The row pattern and dummy path therefore each end up as '.'.
    sb.append(" xmltable wfs_ft_'|| featureTypeId ||'$_RV ''''.'''' "); 

    sb.append("columns dummy xmltype path ''''.'''' virtual '')'"); 

    return sb.toString(); 
  }

  /**
   * Returns a PL/SQL string expression that, evaluated with featureTypeId in scope, yields an
   * anonymous block calling dbms_xmltableindex.alterindexmodify on the $_IDX index. That call
   * defines the $_RV table with an XMLNamespaces clause for the namespaces found in the paths, the
   * feature type as row pattern, and one column indexcol<i> per path typed from idxColTypes entry
   * i.
   */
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
            if(nsToPrefixHt.get(nsUrl) == null)
            {                                                      
              // Prefixes are assigned in first-seen order across all paths: the first new
              // namespace gets xtns0 and the next xtns1. Two paths in the same namespace share one
              // prefix.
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
      // The XMLNamespaces clause is written only when a real namespace occurs. Key order decides
      // the clause order, which does not matter because each URL is bound to its own prefix.
      // Namespace URLs sit three literal levels deep, so they are escaped at level 3.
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
          if(prefixedNSs.hasMoreElements())
            sb.append(",");
        }
      }
      sb.append("), ");
    }
    
    // Need to build the table def
    
    if(!ftNS.equals(WFSConstants.NULL))
    {
      // The row pattern is prefix:ftName, or the bare name when the feature type namespace is
      // WFSConstants.NULL. Example: a namespace mapped to xtns0 and the name ROADS give
      // xtns0:ROADS. The prefix comes from the map built from the index paths.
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
        // removeRoot makes column paths relative to the row, e.g. xtns0:ROADS/xtns0:NUM_LANES
        // becomes xtns0:NUM_LANES. Types and sizes are escaped at level 2, one below paths,
        // because they stand directly in the parameters string rather than inside a quoted path.
        // Entry i of idxColTypes must exist and have a non-null type.
        String colPath = escapeQuotes(removeRoot((String)aliasedColList.get(i)), 3);
        String colType = escapeQuotes(((String[])idxColTypes.get(i))[0], 2);
        String colSize = escapeQuotes(((String[])idxColTypes.get(i))[1], 2);

        // VARCHAR2 and CHAR need a size, so a missing size becomes 1. Element columns read their
        // text node through /text(); attribute columns read the attribute itself. Example:
        // VARCHAR2 with 4000 at i=1 gives indexcol1 varchar2(4000) PATH followed by the quoted
        // path.
        if(isTypeVarChar(colType))
        {
          if((colSize == null) ||
             (colSize.equals("")))
          {
            colSize = "1";
          }
          sb.append("indexcol"+i + " varchar2(" + colSize + ") PATH ");
          if(isAttributeAliasedPath(colPath))
            sb.append("''''" + colPath + "''''");
          else
            sb.append("''''" + colPath + "/text()''''");
          // Every column is followed by a comma except the last.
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
            // Example: {"NUMBER", "", "1"} at position 0 reaches this branch and gives indexcol0
            // NUMBER  PATH followed by the quoted path ending in /text(). The type is written as
            // given, without upper-casing.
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
      // Closes the parameters literal, the procedure call and the inner block text, in that order.
      sb.append("''); end; '");

    return sb.toString();
  }


  /* doubles each single quote once per enclosing string literal level */
  private static String escapeQuotes(String value, int level)
  {
    // Worked numbers: the pattern starts as one quote and doubles on each pass, so level 2
    // replaces each ' with four quotes and level 3 with eight. A null value stays null.
    if(value == null) return null;
    StringBuffer quotes = new StringBuffer("'");
    for(int i=0; i<level; i++)
      quotes.append(quotes.toString());
    return value.replace("'", quotes.toString());
  }

  /**
   * Drops a leading / and then everything up to and including the first remaining /. /a/b/c gives
   * b/c, and a/b gives b. A path without / is returned whole, because indexOf gives -1 and
   * substring(0) keeps everything.
   */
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

    return tmpPathStr.substring(tmpPathStr.indexOf("/")+1);
  }
 
  /**
   * Returns the text before CacheConstants.NS_SEP, or null when the separator is missing or at
   * position 0. Callers compare the result with WFSConstants.NULL so that marker counts as no
   * namespace.
   */
  private static String getNsUrlSegment(String pathSeg)
  {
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

  /**
   * Returns the local part after CacheConstants.NS_SEP, cut before any [ predicate, so a segment
   * name[2] in some namespace yields name. A segment with neither separator nor predicate is
   * returned unchanged.
   */
  private static String getNameSegment(String pathSeg)
  {
    int nSep = pathSeg.indexOf(CacheConstants.NS_SEP);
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
  
  /**
   * Makes a shallow copy: a new list holding the same element references. Null gives null.
   */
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
   * Collapses every run of whitespace into one space and trims both ends, so type names compare
   * whatever their spacing. For example, "timestamp   with time zone " becomes "timestamp with
   * time zone". Input of only whitespace gives the empty string, and null gives null.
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

  /**
   * Accepts the listed numeric type spellings after whitespace is normalised, ignoring letter
   * case. expn must not be null.
   */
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


  /**
   * Only the exact phrase TIMESTAMP WITH TIME ZONE matches, so TIMESTAMP(3) WITH TIME ZONE falls
   * to the generic type branch and keeps its own text.
   */
  private static boolean isTypeTsTz(String expn)
  {
    expn = adjustWS(expn);
    if(expn.toUpperCase().equals("TIMESTAMP WITH TIME ZONE"))
      return true;
    else return false;
  }

  /**
   * Matches TIMESTAMP only without a precision. TIMESTAMP(3) is treated as a generic type and
   * written as given.
   */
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

  /**
   * Matches VARCHAR2 only. VARCHAR or NVARCHAR2 go to the generic branch, where a missing size
   * leaves them unsized.
   */
  private static boolean isTypeVarChar(String expn)
  {
    expn = adjustWS(expn);
    if(expn.toUpperCase().equals("VARCHAR2"))
      return true;
    else return false;
  }

  /**
   * Turns a /-separated prefixed path into the stored string form. Each step becomes namespace
   * URL, CacheConstants.NS_SEP and local name, and the steps are joined by
   * CacheConstants.SPATIALPATHELEMSEP. Steps without a colon get WFSConstants.NULL as namespace.
   * Prefixes are resolved by WFSProcessor.resolveNSValue against the declarations and the caller
   * node; a prefix that cannot be resolved raises WFS-1044.
   */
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
      
      // For an attribute, the prefix text starts with @, which is removed before the lookup.
      // @gml:id gives the prefix gml and the local name id, and the output step is the URL for
      // gml, the separator and @id.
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
   * Parses the same way as expandNSPathAsStr, but returns a Path with one PathElement per step,
   * each set to namespace URL and name. A step without a colon gets WFSConstants.NULL as
   * namespace.
   */
  private static Path expandNSPath(String expn, ArrayList nsContext, 
                       Hashtable prop, Node caller) throws WFSException
  {
    if (expn == null)
       return null;	

    StringTokenizer pathToks = new StringTokenizer(expn, "/");

    String iElement;
    String lname = ""; // no node test anyway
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



  /**
   * <p>
   * Private method to get the NS attributes in the root.
   * </p>
   */
  private static ArrayList extractNSRoot(XMLElement root)
  {
    // The root element's namespace declarations, as collected by WFSProcessor, are what the path
    // expanders receive as their namespace list.
    ArrayList nsList =
      WFSProcessor.populateNameSpaceDefnList(
        WFSProcessor.processRootAttrs(root));
    return nsList;
  }


  /**
  * <p>
  * Private method to extract NameSpace Declarations.
  * </p>
  */
  private static void extractNSHt(Node node,
                                  Hashtable nsHt) throws WFSException
  {
    // Walks the element tree depth first and records every xmlns and xmlns:prefix attribute. Each
    // is keyed by a two-slot array holding the declaring node and the name from
    // WFSProcessor.getPathQualifiedName, with the namespace URL as value. Java arrays hash by
    // identity, so every declaration gets its own entry. Any exception during the walk is reported
    // as WFS-1045.
    try {
    NamedNodeMap attrs = node.getAttributes();
    for (int i=0;i<attrs.getLength();i++)
        {
          Node attrNode = attrs.item(i);
          print("attrNode Name : " + attrNode.getNodeName());
          print("attrNode Value : " + attrNode.getNodeValue());
          if ((attrNode.getNodeName().trim()).startsWith("xmlns:"))
            {
              Object[] nsObj = new Object[2];
              nsObj[0] = node;
              nsObj[1] = WFSProcessor.getPathQualifiedName(node,attrNode);
              Object nsUrlObj = attrNode.getNodeValue();
              nsHt.put(nsObj,nsUrlObj);
            }
          else if ((attrNode.getNodeName()).equals("xmlns"))
            {
              Object[] nsObj = new Object[2];
              nsObj[0] = node;
              nsObj[1] = WFSProcessor.getPathQualifiedName(node,attrNode);
              Object nsUrlObj = attrNode.getNodeValue();
              nsHt.put(nsObj,nsUrlObj);
            }
        }
    // Only element children are visited; other child nodes such as text cannot carry declarations.
    Node currNode = node.getFirstChild();
    while (currNode != null)
      {
        if (currNode instanceof Element)
          {
            extractNSHt(currNode,nsHt);
          }
        currNode = currNode.getNextSibling();
      }
    } catch (Exception e)
    {
      if (debug)
        e.printStackTrace(System.out);
      WFSProcessor.throwWFSException("","WFS-1045",null);
    }
  }


  /**
   * Reads an sdows featureTypeMd document and turns its elements into the lists the full overload
   * expects. It then loads the schema and feature description from the URLs the document names,
   * and publishes. Any exception while reading, including a WFSException from prefix expansion or
   * an IOException from the URLs, is reported as WFS-1045 with the cause attached.
   */
  public static void publishFeatureType(OracleConnection conn,XMLType featureTypeMd)
    throws SQLException, WFSException
    {
      XMLType xsdType = null;
      XMLType featureDescType = null;
      ArrayList docIdPaths = null;
      String primarySpatialPath = null;
      String featureMemberNS = null;
      String featureMemberName = null;
      String ftNSUrl = null;
      String ftName = null;
      ArrayList spatialPaths = null;
      ArrayList mandatoryPaths = null;
      ArrayList tsPaths = null;
      ArrayList sdoMetaInfo = null;
      String srsNs = null;
      String srsNsAlias = null;
      String ftXsdRefId = null;
      boolean genSpatialIdx = true;
      boolean lockEnable = true;
      ArrayList numPaths = null;
      ArrayList idxPaths = null;
      ArrayList idxPathTypes = null;
      boolean genXmlIdx = false;
      String featureCollectionNS = null;
      String featureCollectionName = null;
      boolean isGML3 = false;
      CollectionPathInfo collectionPathInfo = null;
      boolean hasMultipleSrs = false;


      oracle.xml.parser.v2.XMLDocument doc = (oracle.xml.parser.v2.XMLDocument)featureTypeMd.getDocument();

      try {
        // A detached element declaring the sdows prefix serves as the namespace resolver for every
        // XPath below. The document's own choice of prefix therefore does not matter, since the
        // queries match elements by namespace.
        XMLElement baseElem = (XMLElement)(new oracle.xml.parser.v2.XMLDocument().createElement("wfsNSResolve"));
        baseElem.setAttributeNS(XMLConstants.XMLNS_ATTRIBUTE_NS_URI, "xmlns:sdows", "http://sdo.oracle.com/sdows");

        // Both namespace collections come from the document, so prefixes inside path texts are
        // resolved against the document's own declarations, not against the resolver element.
        ArrayList defattrs = extractNSRoot((XMLElement)doc.getDocumentElement());
        Hashtable defNSHt = new Hashtable();
        extractNSHt(doc.getDocumentElement(),defNSHt);

        NodeList nl = ((XMLElement)doc.getDocumentElement()).selectNodes("/sdows:featureTypeMd/sdows:docIdPaths/sdows:path/text()",baseElem);
        if (nl != null)
          {
            for (int i=0;i<nl.getLength();i++)
              {
                Node pathNode = nl.item(i);
                // Each docIdPaths/path text is stored in expanded string form. docIdPaths stays
                // null when the document has none, and the full overload then writes docIds as
                // null.
                String docIdPath = expandNSPathAsStr(pathNode.getNodeValue(),defattrs,defNSHt,pathNode.getParentNode());
                print("docIdPath :" + docIdPath);
                if (docIdPaths == null)
                  docIdPaths = new ArrayList();
                docIdPaths.add(docIdPath);
              }
          }

        // primarySpatialPath is passed fifth, so the full overload stores it in its srsName slot.
        // featureMemberNS and featureMemberName go to the nsPrefix/nsLocal pair.
        primarySpatialPath = getTextNodeValue(doc,"/sdows:featureTypeMd/sdows:primarySpatialPath/text()",baseElem);

        print("primarySpatialPath:" + primarySpatialPath);


        featureMemberNS = getTextNodeValue(doc,"/sdows:featureTypeMd/sdows:featureMemberNS/text()",baseElem);

        print("featureMemberNS:" +featureMemberNS);

        featureMemberName = getTextNodeValue(doc,"/sdows:featureTypeMd/sdows:featureMemberName/text()",baseElem);

        print("featureMemberName:" + featureMemberName);

        ftNSUrl = getTextNodeValue(doc,"/sdows:featureTypeMd/sdows:ftNSUrl/text()",baseElem);
        // A missing ftNSUrl becomes WFSConstants.NULL, so the name and namespace lookups in the
        // publish steps have a value to match.
        if (ftNSUrl == null)
          ftNSUrl = WFSConstants.NULL;

        print("ftNSUrl:" + ftNSUrl);

        ftName = getTextNodeValue(doc,"/sdows:featureTypeMd/sdows:ftName/text()",baseElem);

        print("ftName:" + ftName);


        nl = ((XMLElement)doc.getDocumentElement()).selectNodes("/sdows:featureTypeMd/sdows:spatialPaths/sdows:pathInfo",baseElem);

        print("spatialPaths:-");

        if (nl != null)
          {
            for (int i=0;i<nl.getLength();i++)
              {
                // Each spatial pathInfo starts with one occurrence and type 0. Child elements may
                // add the CHOICE type 1, change the occurrence count or attach separators. Only
                // the paths, pathInfoType, numOfOccurence and pathSeparatorArr children are read.
                PathInfo currPathInfo = new PathInfo();
                currPathInfo.setNumOfOccurrences(1);
                currPathInfo.addPathInfoType(0);
                NodeList pathInfoEntities = nl.item(i).getChildNodes();
                for (int j=0;j<pathInfoEntities.getLength();j++)
                  {
                    Node npathinfo = pathInfoEntities.item(j);

                    if (! (WFSProcessor.canIgnoreNode(npathinfo)))
                      {
                        if (npathinfo.getLocalName().equals("paths"))
                          {
                            populatePathsNode(npathinfo,currPathInfo,defattrs,defNSHt);
                          }
                        else if (npathinfo.getLocalName().equals("pathInfoType"))
                          {
                            String pathInfoTypeVal = getNodeValue(npathinfo);
                            if ((pathInfoTypeVal != null) &&
                                 (pathInfoTypeVal.toUpperCase().equals("CHOICE")))
                                  currPathInfo.addPathInfoType(1);
                            print("pathInfoType:" + pathInfoTypeVal);
                          }
                        else if (npathinfo.getLocalName().equals("numOfOccurence"))
                          {
                            int numOfOccurences = 1;
                            if (getNodeValue(npathinfo) != null)
                              {
                                // The count is parsed as a decimal integer; non-numeric text
                                // raises NumberFormatException, reported as WFS-1045. A count
                                // other than 1 makes the publisher write the path that many times.
                                numOfOccurences = new Integer(getNodeValue(npathinfo)).intValue();
                              }
                            currPathInfo.setNumOfOccurrences(numOfOccurences);
                            print("numOfOccurence:" + numOfOccurences);
                          }
                        else if (npathinfo.getLocalName().equals("pathSeparatorArr"))
                          {
                            NodeList sepInfoEntities = npathinfo.getChildNodes();
                            ArrayList pathSepArrList = null;
                            String[] pathSepInfo = null;
                            // Each pathSeparator child yields one {start, next, separator path}
                            // tuple, collected in document order. The list is attached only when
                            // at least one tuple was found.
                            for (int k=0;k<sepInfoEntities.getLength();k++)
                              {
                                if (! WFSProcessor.canIgnoreNode(sepInfoEntities.item(k)))
                                  {
                                    npathinfo = sepInfoEntities.item(k);
                                    if (npathinfo.getLocalName().equals("pathSeparator"))
                                      {
                                        pathSepInfo =  processPathSeparator(npathinfo,defattrs ,defNSHt);
                                        print("pathSepInfo: Str[0] : " + pathSepInfo[0]);
                                        print("pathSepInfo: Str[1] : " + pathSepInfo[1]);
                                        print("pathSepInfo: Str[2] : " + pathSepInfo[2]);
                                      }
                                  }
                                if (pathSepInfo != null)
                                  {
                                    if (pathSepArrList == null)
                                      pathSepArrList = new ArrayList();
                                    pathSepArrList.add(pathSepInfo);
                                    pathSepInfo = null;
                                  }
                              }
                            if (pathSepArrList != null)
                              currPathInfo.setPathSepInfo(pathSepArrList);
                          }
                        }
                    }
                    if (spatialPaths == null)
                      spatialPaths = new ArrayList();
                    spatialPaths.add(currPathInfo);
                }
            }
          // The mandatory, numeric and index path lists use the same PathInfo form but read only
          // the paths child; other children are ignored.
          nl = ((XMLElement)doc.getDocumentElement()).selectNodes("/sdows:featureTypeMd/sdows:mandatoryPaths/sdows:pathInfo",baseElem);

            print("mandatoryPaths:-");

            if (nl != null)
              {
                for (int i=0;i<nl.getLength();i++)
                  {
                    PathInfo currPathInfo = new PathInfo();
                    currPathInfo.setNumOfOccurrences(1);
                    currPathInfo.addPathInfoType(0);
                    NodeList pathInfoEntities = nl.item(i).getChildNodes();
                    for (int j=0;j<pathInfoEntities.getLength();j++)
                      {
                        Node npathinfo = pathInfoEntities.item(j);

                        if (! (WFSProcessor.canIgnoreNode(npathinfo)))
                          {
                            if (npathinfo.getLocalName().equals("paths"))
                              {
                               populatePathsNode(npathinfo,currPathInfo,defattrs,defNSHt);
                              }
                          }
                      }
                    if (mandatoryPaths == null)
                      mandatoryPaths = new ArrayList();
                    mandatoryPaths.add(currPathInfo);
                  }
              }

            // Timestamp entries also read pathType, which the publisher stores after the path
            // content in tsCols.
            nl = ((XMLElement)doc.getDocumentElement()).selectNodes("/sdows:featureTypeMd/sdows:tsPaths/sdows:pathInfo",baseElem);

            print("tsPaths:-");

            if (nl != null)
              {
                for (int i=0;i<nl.getLength();i++)
                  {
                    PathInfo currPathInfo = new PathInfo();
                    currPathInfo.setNumOfOccurrences(1);
                    currPathInfo.addPathInfoType(0);
                    NodeList pathInfoEntities = nl.item(i).getChildNodes();
                    for (int j=0;j<pathInfoEntities.getLength();j++)
                      {
                        Node npathinfo = pathInfoEntities.item(j);

                        if (! (WFSProcessor.canIgnoreNode(npathinfo)))
                          {
                            if (npathinfo.getLocalName().equals("paths"))
                              {
                                populatePathsNode(npathinfo,currPathInfo,defattrs,defNSHt);
                              }
                            else if (npathinfo.getLocalName().equals("pathType"))
                              {
                                String pathType = getNodeValue(npathinfo);
                                print("pathType : " + pathType);
                                if (pathType != null)
                                  currPathInfo.addPathType(pathType);
                              }
                          }
                    }
                    if (tsPaths == null)
                      tsPaths = new ArrayList();
                    tsPaths.add(currPathInfo);
                  }
              }

            // Each metaInfo element becomes one GeomMetaInfo. Their order decides which SPATIALCOL
            // column each one describes.
            nl = ((XMLElement)doc.getDocumentElement()).selectNodes("/sdows:featureTypeMd/sdows:sdoMetaInfo/sdows:metaInfo",baseElem);

            print("sdoMetaInfo:-");

            if (nl != null)
              {
                for (int i=0;i<nl.getLength();i++)
                {
                  GeomMetaInfo mInfo = processGeomMetaInfo(nl.item(i));
                  printGeomInfo(mInfo);
                  if (sdoMetaInfo == null)
                    sdoMetaInfo = new ArrayList();
                  sdoMetaInfo.add(mInfo);
                }
              }
            // srsNS and srsNSAlias are passed in the title and abstract positions of the full
            // overload.
            srsNs = getTextNodeValue(doc,"/sdows:featureTypeMd/sdows:srsNS/text()",baseElem);
            print("srsNS : " + srsNs);

            srsNsAlias = getTextNodeValue(doc,"/sdows:featureTypeMd/sdows:srsNSAlias/text()",baseElem);
            print("srsNSAlias : " + srsNsAlias);

            ftXsdRefId = getTextNodeValue(doc,"/sdows:featureTypeMd/sdows:ftXSDRefId/text()",baseElem);
            print("ftXSDRefId: " + ftXsdRefId);

            // genSpatialIndex and lockEnable are read without an existence check, so they default
            // to true.
            genSpatialIdx = getBooleanNodeValue(doc, "/sdows:featureTypeMd/sdows:genSpatialIndex/text()",baseElem);

            if (genSpatialIdx)
              print("genSpatialIndex: true");
            else
              print("genSpatialIndex: false");

            lockEnable = getBooleanNodeValue(doc, "/sdows:featureTypeMd/sdows:lockEnable/text()",baseElem);

            if (lockEnable)
              print("lockEnable: true");
            else
              print("lockEnable : false");


            nl = ((XMLElement)doc.getDocumentElement()).selectNodes("/sdows:featureTypeMd/sdows:numPaths/sdows:pathInfo",baseElem);

            print("numPaths:-");

            if (nl != null)
              {
                for (int i=0;i<nl.getLength();i++)
                  {
                    PathInfo currPathInfo = new PathInfo();
                    currPathInfo.setNumOfOccurrences(1);
                    currPathInfo.addPathInfoType(0);
                    NodeList pathInfoEntities = nl.item(i).getChildNodes();
                    for (int j=0;j<pathInfoEntities.getLength();j++)
                      {
                        Node npathinfo = pathInfoEntities.item(j);

                        if (! (WFSProcessor.canIgnoreNode(npathinfo)))
                          {
                            if (npathinfo.getLocalName().equals("paths"))
                              {
                               populatePathsNode(npathinfo,currPathInfo,defattrs,defNSHt);
                              }
                          }
                      }
                    if (numPaths == null)
                      numPaths = new ArrayList();
                    numPaths.add(currPathInfo);
                  }
              }


            nl = ((XMLElement)doc.getDocumentElement()).selectNodes("/sdows:featureTypeMd/sdows:idxPaths/sdows:pathInfo",baseElem);

            print("idxPaths:-");

            if (nl != null)
              {
                for (int i=0;i<nl.getLength();i++)
                  {
                    PathInfo currPathInfo = new PathInfo();
                    currPathInfo.setNumOfOccurrences(1);
                    currPathInfo.addPathInfoType(0);
                    NodeList pathInfoEntities = nl.item(i).getChildNodes();
                    for (int j=0;j<pathInfoEntities.getLength();j++)
                      {
                        Node npathinfo = pathInfoEntities.item(j);

                        if (! (WFSProcessor.canIgnoreNode(npathinfo)))
                          {
                            if (npathinfo.getLocalName().equals("paths"))
                              {
                               populatePathsNode(npathinfo,currPathInfo,defattrs,defNSHt);
                              }
                          }
                      }
                    if (idxPaths == null)
                      idxPaths = new ArrayList();
                    idxPaths.add(currPathInfo);
                  }
              }


            // idxPathType entries pair with idxPaths entries by position. Each becomes {type,
            // format, flag}, with BTREE and UNIQUE already turned into their codes.
            nl = ((XMLElement)doc.getDocumentElement()).selectNodes("/sdows:featureTypeMd/sdows:idxPathTypes/sdows:idxPathType",baseElem);

            print("idxPathTypes:-");

            if (nl != null)
              {
                for (int i=0;i<nl.getLength();i++)
                {
                  String[] idxPathType = processIdxPathTypes(nl.item(i));
                  print("dataType: " + idxPathType[0]);
                  print("dataTypeFormat: " + idxPathType[1]);
                  print("indexType : " + idxPathType[2]);

                  if (idxPathTypes == null)
                    idxPathTypes = new ArrayList();
                  idxPathTypes.add(idxPathType);
                }
              }

            // genXMLIndex defaults to false, because getBooleanNodeValue is called only when the
            // element exists.
            nl = ((XMLElement)doc.getDocumentElement()).selectNodes("/sdows:featureTypeMd/sdows:genXMLIndex/text()",baseElem);

            if ((nl != null) && (nl.getLength() > 0))
              {
                genXmlIdx = getBooleanNodeValue(doc, "/sdows:featureTypeMd/sdows:genXMLIndex/text()",baseElem);
              }

            if (genXmlIdx)
              print("genXMLIndex :  true");
            else
              print("genXMLIndex :  false");

            // The feature collection namespace and name go to the altNsPrefix/altNsLocal pair, and
            // isGML3 below becomes the isSearchable flag.
            featureCollectionNS = getTextNodeValue(doc,"/sdows:featureTypeMd/sdows:featureCollectionNS/text()",baseElem);
            print("featureCollectionNS :  " +  featureCollectionNS);

            featureCollectionName = getTextNodeValue(doc,"/sdows:featureTypeMd/sdows:featureCollectionName/text()",baseElem);
            print("featureCollectionName :  " +  featureCollectionName);


            nl = ((XMLElement)doc.getDocumentElement()).selectNodes("/sdows:featureTypeMd/sdows:isGML3/text()",baseElem);

            if ((nl != null) && (nl.getLength() > 0))
              {
                isGML3 = getBooleanNodeValue(doc, "/sdows:featureTypeMd/sdows:isGML3/text()",baseElem);
              }

            if (isGML3)
              print("isGML3 :  true");
            else
              print("isGML3 :  false");


            nl = ((XMLElement)doc.getDocumentElement()).selectNodes("/sdows:featureTypeMd/sdows:collectionPathInfo/sdows:collectionPathInfoItem",baseElem);

            print("collectionPaths:-");

            if (nl != null)
              {
                // A CollectionPathInfo is created whenever the query returns a list, even an empty
                // one. The publisher treats zero items the same as no collection.
                collectionPathInfo = new CollectionPathInfo();
                for (int i=0;i<nl.getLength();i++)
                  {
                    PathInfo currPathInfo = new PathInfo();
                    // Collection items are PathInfo type 2. An item joins the collection only when
                    // its sdoMetaInfoItem child is reached, paired with the geometry description
                    // read from that same element.
                    currPathInfo.addPathInfoType(2);
                    NodeList pathInfoEntities = nl.item(i).getChildNodes();
                    for (int j=0;j<pathInfoEntities.getLength();j++)
                      {
                        Node npathinfo = pathInfoEntities.item(j);

                        if (! (WFSProcessor.canIgnoreNode(npathinfo)))
                          {
                            if (npathinfo.getLocalName().equals("pathInfoItem"))
                              {
                                populateCollectionPathInfoNode(npathinfo,currPathInfo,defattrs,defNSHt);
                              }
                            else if (npathinfo.getLocalName().equals("sdoMetaInfoItem"))
                              {
                                collectionPathInfo.addPathInfo(currPathInfo,processGeomMetaInfo(npathinfo));
                              }
                          }
                      }
                  }
              }

            // hasMultipleSRSNS arrives as capturesGeomMeta, so true makes the publisher store the
            // SRS namespace and alias of every geometry description.
            nl = ((XMLElement)doc.getDocumentElement()).selectNodes("/sdows:featureTypeMd/sdows:hasMultipleSRSNS/text()",baseElem);

            if ((nl != null) && (nl.getLength() > 0))
              {
                hasMultipleSrs = getBooleanNodeValue(doc, "/sdows:featureTypeMd/sdows:hasMultipleSRSNS/text()",baseElem);
              }

            if (hasMultipleSrs)
              print("hasMultipleSRSNS :  true");
            else
              print("hasMultipleSRSNS :  false");

            String xsdUrl = null;

            nl = ((XMLElement)doc.getDocumentElement()).selectNodes("/sdows:featureTypeMd/sdows:schemaUrl/text()",baseElem);
            if ((nl != null) && (nl.getLength() > 0))
              xsdUrl = getTextNodeValue(doc,"/sdows:featureTypeMd/sdows:schemaUrl/text()",baseElem);


            // schemaUrl and featureDescUrl go through createURL and are loaded over the connection
            // as XMLType values, and the streams are closed before publishing. A missing or
            // unreadable value ends in WFS-1045.
            InputStream xsdStream = (createURL(xsdUrl)).openStream();
            xsdType = XMLType.createXML(conn,xsdStream);
            xsdStream.close();

            String featureDescUrl = null;
            nl = ((XMLElement)doc.getDocumentElement()).selectNodes("/sdows:featureTypeMd/sdows:featureDescUrl/text()",baseElem);
            if ((nl != null) && (nl.getLength() > 0))
              featureDescUrl = getTextNodeValue(doc,"/sdows:featureTypeMd/sdows:featureDescUrl/text()",baseElem);

            InputStream featureDescStream = (createURL(featureDescUrl)).openStream();
            featureDescType = XMLType.createXML(conn,
                                                    featureDescStream);
            featureDescStream.close();

      } catch (Exception e)
      {
        if (debug)
          e.printStackTrace(System.out);
        WFSProcessor.throwWFSException("","WFS-1045",e);
      }


      // Positional mapping onto the full overload: the two loaded documents become the stored
      // schema and definition, and the remaining values fill docIds through capturesGeomMeta in
      // order.
      publishFeatureType(conn,xsdType,
        featureDescType,
        docIdPaths,
        primarySpatialPath,
        featureMemberNS,
        featureMemberName,
        ftNSUrl,
        ftName,
        spatialPaths,
        mandatoryPaths,
        tsPaths,
        sdoMetaInfo,
        srsNs,
        srsNsAlias,
        ftXsdRefId,
        genSpatialIdx,
        lockEnable,
        numPaths,
        idxPaths,
        idxPathTypes,
        genXmlIdx,
        featureCollectionNS,
        featureCollectionName,
        isGML3,
        collectionPathInfo,
        hasMultipleSrs);
    }


    /**
     * Reads a metaInfo element in two passes. The first counts dimElem children and reads srId,
     * sdoIndexDimension, srsNs and srsNsAlias, so GeomMetaInfo can be sized. The second fills
     * name, bounds and tolerance for each dimension by position. A missing srId leaves -1, and a
     * missing sdoIndexDimension leaves 2. A non-numeric value raises NumberFormatException.
     */
    static GeomMetaInfo processGeomMetaInfo(Node metaInfNode)
    {
      GeomMetaInfo resultSet = null;
      int srid = -1;
      NodeList nl = metaInfNode.getChildNodes();
      int numDim = 0;
      String srsNs = null;
      String srsNsAlias = null;
      int indexDimension = 2;   //default value

      if (nl != null)
        {
          for (int i=0;i<nl.getLength();i++)
          {
            if (!WFSProcessor.canIgnoreNode(nl.item(i)))
              {
                metaInfNode = nl.item(i);
                if (metaInfNode.getLocalName().equals("srId"))
                  {
                    srid = (new Integer(getNodeValue(metaInfNode))).intValue();
                  }
                else if (metaInfNode.getLocalName().equals("dimElem"))
                  {
                    numDim++;
                  }
                else if (metaInfNode.getLocalName().equals("sdoIndexDimension"))
                  {
                    indexDimension = (new Integer(getNodeValue(metaInfNode))).intValue();
                  }
                else if (metaInfNode.getLocalName().equals("srsNs"))
                  {
                    srsNs = getNodeValue(metaInfNode);
                  }
                else if (metaInfNode.getLocalName().equals("srsNsAlias"))
                  {
                    srsNsAlias = getNodeValue(metaInfNode);
                  }
              }
          }
        }
      // currDim starts at -1 and is raised before each dimElem is read, so the first dimElem fills
      // index 0 and two dimElem children fill indexes 0 and 1.
      int currDim = -1;
      resultSet = new GeomMetaInfo(numDim);
      resultSet.setSRID(srid);
      resultSet.setSpatialIndexDimension(indexDimension);
      resultSet.setSRSNS(srsNs);
      resultSet.setSRSNSAlias(srsNsAlias);
    if (nl != null)
      {
        for (int i=0;i<nl.getLength();i++)
          {
            if (!WFSProcessor.canIgnoreNode(nl.item(i)))
              {
                metaInfNode = nl.item(i);
                if (metaInfNode.getLocalName().equals("dimElem"))
                  {
                    currDim++;
                    NodeList metaInfDimEntities = metaInfNode.getChildNodes();
                    for (int j=0;j<metaInfDimEntities.getLength();j++)
                      {
                        if (!WFSProcessor.canIgnoreNode(metaInfDimEntities.item(j)))
                          {
                            metaInfNode = metaInfDimEntities.item(j);
                            if (metaInfNode.getLocalName().equals("dimName"))
                              {
                                resultSet.setDimName(currDim,getNodeValue(metaInfNode));
                              }
                            else if (metaInfNode.getLocalName().equals("lowerBound"))
                              {
                                resultSet.setLB(currDim,new Double(getNodeValue(metaInfNode)).doubleValue());
                              }
                            else if (metaInfNode.getLocalName().equals("upperBound"))
                              {
                                resultSet.setUB(currDim,new Double(getNodeValue(metaInfNode)).doubleValue());
                              }
                            else if (metaInfNode.getLocalName().equals("tolerance"))
                              {
                                resultSet.setTolerance(currDim,new Double(getNodeValue(metaInfNode)).doubleValue());
                              }
                          }
                      }
                  }
              }
          }
    }
    return resultSet;
}


    /**
     * Reads a pathInfoItem element. Each path child under its paths child is expanded into a Path
     * and added to currPathInfo. Only children named path count, and a path without a value is
     * skipped.
     */
    static void populateCollectionPathInfoNode(Node pathInfoNode,PathInfo currPathInfo,ArrayList defattrs,Hashtable defNSUrlHt) throws WFSException
      {
        NodeList pathInfoEntities = pathInfoNode.getChildNodes();
        for (int j=0;j<pathInfoEntities.getLength();j++)
          {
            Node npathinfo = pathInfoEntities.item(j);
            if (! (WFSProcessor.canIgnoreNode(npathinfo)))
              {
                if (npathinfo.getLocalName().equals("paths"))
                  {
                    NodeList pathNodes = npathinfo.getChildNodes();
                    for (int k=0;k<pathNodes.getLength();k++)
                      {
                        Node p = pathNodes.item(k);
                        if (! (WFSProcessor.canIgnoreNode(p)))
                          {
                            if (p.getLocalName().equals("path"))
                              {
                                String pathVal = getNodeValue(p);
                                print("pathVal:" + pathVal);
                                if (pathVal != null)
                                  {
                                    Path nPath = expandNSPath(pathVal,defattrs,defNSUrlHt,p);
                                    print("pathContent:" + nPath.getValue());
                                    currPathInfo.addPath(nPath);
                                  }
                              }
                          }
                      }
                  }
              }
          }
      }


    /**
     * Returns the geometry description from the first metaInfo child of the given node, printing
     * it in debug mode, or null when there is none.
     */
    static GeomMetaInfo processCollectionGeomMetaInfo(Node pathInfoNode)
    {
      NodeList pathInfoEntities = pathInfoNode.getChildNodes();
      for (int j=0;j<pathInfoEntities.getLength();j++)
        {
          Node npathinfo = pathInfoEntities.item(j);

          if (! (WFSProcessor.canIgnoreNode(npathinfo)))
            {
              if (npathinfo.getLocalName().equals("metaInfo"))
                {
                  GeomMetaInfo mInfo = processGeomMetaInfo(npathinfo);
                  printGeomInfo(mInfo);
                  return mInfo;
                }
            }
        }
      return null;
    }


}
