package oracle.spatial.wfs;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import oracle.jdbc.OracleConnection;
import oracle.jdbc.driver.OracleDriver;
import oracle.spatial.ws.GeomMetaInfo;
import oracle.spatial.ws.Path;
import oracle.spatial.ws.PathElement;
import oracle.spatial.ws.PathInfo;
import oracle.xdb.XMLType;
import oracle.xml.parser.schema.XSDBuilder;
import oracle.xml.parser.schema.XSDException;

public class WFSAdmin {

	/**
	 * Command-line entry point: picks a demo feature type from the first
	 * argument, builds its path metadata, publishes it and grants access to it.
	 */
	public static void main(String[] args) {
		try {
			// Argument layout: args[0] selects the demo, args[1] is the GML schema location or
			// "xml", args[2] is the second schema or, in xml mode, the definition document, and
			// args[3] is an optional command of which only "drop" has an effect.
			String command = null;
			// Without a fourth argument command stays null, and the branches that offer dropping
			// publish instead.
			if( args.length > 3 )
				command = args[3];

			XSDBuilder builder = new XSDBuilder();
			// Registering the driver explicitly lets DriverManager resolve the jdbc:oracle:thin
			// URL even where drivers are not loaded automatically.
			DriverManager.registerDriver(new OracleDriver());

			// Every call below shares this one connection.
			OracleConnection conn = (OracleConnection) DriverManager
					.getConnection("jdbc:oracle:thin:@db-host.example:11010:rc5",
							"<username>", "<password>");
			URL gmlSchemaURL = null;
			URL soSchemaURL = null;
			XMLType gmlSchemaXT = null;
			XMLType soSchemaXT = null;
			// Schemas are loaded only when args[1] is not "xml". In "xml" mode both schema
			// XMLTypes stay null, and the branches that test isXml read the whole definition from
			// args[2] instead. args[1] is read unconditionally, so at least two arguments are
			// needed; a shorter array throws ArrayIndexOutOfBoundsException, which none of the
			// catch blocks below handles.
			if (args[1] == null || !args[1].equals("xml")) {
				gmlSchemaURL = createURL(args[1]);
				soSchemaURL = createURL(args[2]);
				// Building the GML schema first means a schema that does not parse throws
				// XSDException before any publish call. The built result is not kept.
				builder.build(gmlSchemaURL);
				gmlSchemaXT = XMLType.createXML(conn, gmlSchemaURL
						.openStream());
				soSchemaXT = XMLType.createXML(conn, soSchemaURL.openStream());
			}

			// A single GeomMetaInfo serves every branch. ArrayList.add stores the reference, so
			// each spatial list that receives it holds this same object.
			GeomMetaInfo gminfo = new GeomMetaInfo();

			gminfo.setDimName(0, "Longitude");
			gminfo.setDimName(1, "Latitude");
			// Index 0 is longitude and index 1 is latitude, with bounds -180..180 and -90..90. The
			// name, bound and tolerance setters share these indices, so renaming a dimension
			// without moving its bounds would give latitude a range of ±180.
			gminfo.setLB(0, -180);
			gminfo.setLB(1, -90);
			gminfo.setUB(0, 180);
			gminfo.setUB(1, 90);
			gminfo.setTolerance(0, 10);
			gminfo.setTolerance(1, 10);
			gminfo.setSRID(8307);

			// args[0] is matched in order: exact names for the dir_ demos, then substring tests
			// for doc_nns, Fifteen, Seven, Other, Deletes, Inserts, Updates and Complex, then
			// prefix tests for the geometry types, then substring tests for Locks and Nulls. The
			// first match wins, so a name such as "OtherLocks" runs the Other branch, and anything
			// unmatched falls through to the default ROADS setup at the end.
			if (args[0].equals("dir_doc_trg_demo")) {

				// This branch has no drop option; args[3] is ignored.
				List additionalDocIdPathInfos = new ArrayList();

				{
					// Paths are built outermost element first: this one is ROADS then PATH.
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

				List nullNamespaceNumPathInfos = new ArrayList(0);
				List nullNamespaceCompAttrPathInfos = new ArrayList();

				{
					// The compound-attribute paths here are a single element with no ROADS step.
					// The default branch lists the same names under ROADS.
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
				// Each publishing branch grants metadata access to wfs_user and then the feature
				// type, using the same namespace and name as its publish call.
				WFSAdmin.grantMDAccessToUser(conn, "wfs_user");
				WFSAdmin.grantFeatureTypeToUser(conn,
						"http://www.myserver.com/myns", "ROADS", "wfs_user");

			} else if (args[0].equals("dir_os_roads_demo")) {

				// drop removes the feature type and skips both publishing and granting.
				if (command != null && command.equals("drop")) {
					// Same namespace and name as dir_os_roads_demo_fc, so either command drops the
					// type the other published.
					WFSAdmin.dropFeatureType(conn,
							"http://www.ordnancesurvey.co.uk/xml/namespaces/osgb",
							"Road");
				} else {
					boolean isXml = false;
					if (args[1] != null && args[1].equals("xml")) {
						isXml = true;
					}
					List spatialPathInfos = new ArrayList();
					// In the dir_ branches the spatial list holds the GeomMetaInfo, while the cite
					// branches' spatial lists hold PathInfo objects and go to a different
					// argument. Raw List types mean the compiler checks neither.
					spatialPathInfos.add(gminfo);

					List additionalDocIdPathInfos = new ArrayList();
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
						// The namespace and name given here for the feature type must match the
						// pair passed to grantFeatureTypeToUser and dropFeatureType in this
						// branch.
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
						// In xml mode the feature type comes only from the document at args[2],
						// and the path lists built above feed only the other call. The stream is
						// closed once createXML returns; if createXML throws, the close is skipped
						// and the exception goes to the catch blocks at the end of main.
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
					// Drops the same Road type as dir_os_roads_demo.
					WFSAdmin.dropFeatureType(conn,
							"http://www.ordnancesurvey.co.uk/xml/namespaces/osgb",
							"Road");
				} else {
					boolean isXml = false;
					if (args[1] != null && args[1].equals("xml")) {
						isXml = true;
					}
					List spatialPathInfos = new ArrayList();
					spatialPathInfos.add(gminfo);

					List additionalDocIdPathInfos = new ArrayList();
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
						// The feature type and leading arguments are the same as in
						// dir_os_roads_demo. Only the trailing arguments differ, ending with the
						// OSGB_FeatureCollection name in the same namespace.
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
					List spatialPathInfos = new ArrayList();
					spatialPathInfos.add(gminfo);
					// gminfo is added a second time, so the list has two entries that are one
					// object.
					spatialPathInfos.add(gminfo);
					List additionalDocIdPathInfos = new ArrayList();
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
						// This is the only PathInfo in the file that sets an occurrence count.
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
					// dir_docts_demo shares the namespace and ROADS name with dir_doc_trg_demo,
					// doc-less defaults and the fallback branch, so its drop removes the type any
					// of them published.
					List doctsNamespaceSpatialPathInfos = new ArrayList();
					doctsNamespaceSpatialPathInfos.add(gminfo);

					List additionalDocIdPathInfos = new ArrayList();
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

					List doctsNamespaceCompAttrPathInfos = new ArrayList();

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

					List additionalDocTSPathInfos = new ArrayList();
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

					List additionalDocIdEqualityQueriesPathInfos = new ArrayList();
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
			} else if (args[0].equals("dir_docts_choice_demo")) {

				if (command != null && command.equals("drop")) {
					WFSAdmin.dropFeatureType(conn,
							"http://www.myserver.com/myns", "ROADS");
				} else {
					boolean isXml = false;
					if (args[1] != null && args[1].equals("xml")) {
						isXml = true;
					}
					List doctsNamespaceSpatialPathInfos = new ArrayList();
					doctsNamespaceSpatialPathInfos.add(gminfo);

					List additionalDocIdPathInfos = new ArrayList();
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
						// Apart from this PathInfo, this branch is the same as dir_docts_demo.
						// This PathInfo lists the three alternative paths and sets path-info type
						// 1.
						pathinfo.addPathInfoType(1);
						additionalDocIdPathInfos.add(pathinfo);
					}

					List doctsNamespaceCompAttrPathInfos = new ArrayList();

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

					List additionalDocTSPathInfos = new ArrayList();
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

					List additionalDocIdEqualityQueriesPathInfos = new ArrayList();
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
				// Any args[0] containing doc_nns ends here. This branch has no drop option and
				// ignores args[3].
				boolean isXml = false;
				if (args[1] != null && args[1].equals("xml")) {
					isXml = true;
				}
				List doctsNamespaceSpatialPathInfos = new ArrayList();
				doctsNamespaceSpatialPathInfos.add(gminfo);

				List additionalDocIdPathInfos = new ArrayList();
				{
					Path path = new Path();
					PathElement element = new PathElement();
					// The namespace here is the four-character string "null", not a Java null. The
					// grant call at the end of this branch uses the same string, so the two must
					// be changed together.
					element.set("null", "ROADS");
					path.add(element);
					element = new PathElement();
					element.set("null", "PATH");
					path.add(element);
					PathInfo pathinfo = new PathInfo();
					pathinfo.addPath(path);
					additionalDocIdPathInfos.add(pathinfo);
				}

				List doctsNamespaceCompAttrPathInfos = new ArrayList();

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

				List additionalDocIdEqualityQueriesPathInfos = new ArrayList();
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
					// @Attr2 is given in XPath attribute form as the name of the second step.
					element.set("null", "@Attr2");
					path.add(element);
					PathInfo pathinfo = new PathInfo();
					pathinfo.addPath(path);
					additionalDocIdEqualityQueriesPathInfos.add(pathinfo);
				}

				List additionalNumericPathInfos = new ArrayList();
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

				List multiValueNodes = new ArrayList();
				// Each multi-value entry is a three-string array. NUMBER has an empty second
				// field, while VARCHAR2 gives 4000.
				String[] c1 = { "NUMBER", "", "1" };
				multiValueNodes.add(c1);

				String[] c2 = { "VARCHAR2", "4000", "1" };
				multiValueNodes.add(c2);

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

				List spatialPathInfos = new ArrayList();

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

				List docIdPathInfos = new ArrayList();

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

				// Built from the same Fifteen/pointProperty steps as the second spatial path, then
				// turned into a string with getValue().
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

				// The trailing string is dataFeatures.xsd for the cite/data types,
				// complexFeatures.xsd for Complex and geometryFeatures.xsd for the geometry types.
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

				List spatialPathInfos = new ArrayList();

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

				List docIdPathInfos = new ArrayList();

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

				WFSAdmin.publishFeatureType(conn, gmlSchemaXT, soSchemaXT,
						new ArrayList(), primarySpatialPath, null, null,
						"http://www.opengis.net/cite/data", "Seven",
						spatialPathInfos, docIdPathInfos, new ArrayList(),
						null, null, null, "dataFeatures.xsd");
				WFSAdmin.grantMDAccessToUser(conn, "wfs_user");
				WFSAdmin.grantFeatureTypeToUser(conn,
						"http://www.opengis.net/cite/data", "Seven", "wfs_user");

			} else if (args[0].indexOf("Other") > -1) {

				List spatialPathInfos = new ArrayList();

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

				List docIdPathInfos = new ArrayList();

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
					// Other's second doc-id path is string1 in cite/data, where Fifteen and Seven
					// use gml:pointProperty.
					element.set("http://www.opengis.net/cite/data", "string1");
					path.add(element);

					PathInfo pathinfo = new PathInfo();
					pathinfo.addPath(path);
					docIdPathInfos.add(pathinfo);
				}

				// Unlike Fifteen and Seven, Other takes boundedBy as its primary spatial path.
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

				List additionalTSElements = new ArrayList();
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
					// Both cite date paths, here and in Nulls, are typed "date", while the ROADS
					// timestamp paths are typed "dateTime".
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

				List spatialPathInfos = new ArrayList();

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

				List docIdPathInfos = new ArrayList();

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
				// Only Deletes, Inserts, Updates, Locks and the geometry branches fill the fourth
				// argument. The other calls pass an empty list there. Its single entry is the
				// Deletes/id path as a string.
				List docIdPaths = new ArrayList();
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

				List spatialPathInfos = new ArrayList();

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

				List docIdPathInfos = new ArrayList();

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
				List docIdPaths = new ArrayList();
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

				List spatialPathInfos = new ArrayList();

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

				List docIdPathInfos = new ArrayList();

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
				List docIdPaths = new ArrayList();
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

				List spatialPathInfos = new ArrayList();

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

				// Complex passes no doc-id paths, no primary spatial path and an empty doc-id path
				// info list; only its two spatial paths are given.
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

				// Reached only when args[0] starts with "Points"; the prefix test keeps "MPoints"
				// out, since it contains "Points" but not at index 0.
				List spatialPathInfos = new ArrayList();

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

				List docIdPathInfos = new ArrayList();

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

				String primarySpatialPath = null;

				// primarySpatialPath stays null for the geometry types; only the doc-id path is
				// computed.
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
				List docIdPaths = new ArrayList();
				docIdPaths.add(docIdPath);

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

				List spatialPathInfos = new ArrayList();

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

				List docIdPathInfos = new ArrayList();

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
				List docIdPaths = new ArrayList();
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

				List spatialPathInfos = new ArrayList();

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

				List docIdPathInfos = new ArrayList();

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
				List docIdPaths = new ArrayList();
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

				// Names starting with "MPoints" arrive here only if no earlier substring test
				// matched, for example a name that also contains "Other" or "Complex".
				List spatialPathInfos = new ArrayList();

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

				List docIdPathInfos = new ArrayList();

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
				List docIdPaths = new ArrayList();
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

				List spatialPathInfos = new ArrayList();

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

				List docIdPathInfos = new ArrayList();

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
				List docIdPaths = new ArrayList();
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

				List spatialPathInfos = new ArrayList();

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

				List docIdPathInfos = new ArrayList();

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
				List docIdPaths = new ArrayList();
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

				List spatialPathInfos = new ArrayList();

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

				List docIdPathInfos = new ArrayList();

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
				List docIdPaths = new ArrayList();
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

				List spatialPathInfos = new ArrayList();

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

				// Nulls uses boundedBy as its primary spatial path and passes no doc-id path
				// infos.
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

				List additionalTSElements = new ArrayList();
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


				// Any args[0] not matched above lands here and publishes the ROADS type with the
				// long publish form. There is no drop option.
				boolean isXml = false;
				if (args[1] != null && args[1].equals("xml")) {
					isXml = true;
				}
				List spatialPathInfos = new ArrayList();
				spatialPathInfos.add(gminfo);

				List docIdPathInfos = new ArrayList();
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

				// ID and NUM_LANES under ROADS appear both here and in the compound-attribute list
				// below; NUM_LANES and SURF_TYPE also form the additional numeric list.
				List nullNamespaceNumPathInfos = new ArrayList();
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
				List nullNamespaceCompAttrPathInfos = new ArrayList();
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

				List nullNamespaceAdditionalNumPathInfos = new ArrayList();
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

				List multiValueNodes = new ArrayList();
				String[] c1 = { "NUMBER", "", "1" };
				multiValueNodes.add(c1);

				String[] c2 = { "VARCHAR2", "4000", "1" };
				multiValueNodes.add(c2);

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
			// All four checked exception types are only printed. main then returns normally, so
			// the process exits with status 0, and any grants after the failing call in the same
			// branch are skipped.
			e.printStackTrace(System.err);
		} catch (XSDException e) {
			e.printStackTrace(System.err);
		} catch (IOException e) {
			e.printStackTrace(System.err);
		} catch (WFSException e) {
			e.printStackTrace(System.err);
		}

	}

}
