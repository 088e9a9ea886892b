-- Stand-in for the content of a spatial database where the services have published types:
-- example content for the database stand-in, run after stubs/db/mdsys.sql when the system
-- property standin.db.init names this file (the tests and the README's commands do).
-- Tables created here that the code reads by row id need the invisible ROWID column described at
-- the top of mdsys.sql; geometry columns are MDSYS.SDO_GEOMETRY, XML columns XMLTYPE.

-- CSW example
-- The record type csw:Record (namespace http://www.opengis.net/cat/csw) as publishing it would
-- have left the dictionary: its schema, its row in CSW_Record_Types$ (records in MDSYS.CSW_RT_1$,
-- identifier at csw:Record/dc:identifier, geometry of csw:Record/ows:BoundingBox in SPATIALCOL0,
-- brief and summary presentations), its domain values, the capabilities template and three
-- records. Paths are stored expanded: namespace :: name, steps joined by |.

INSERT INTO MDSYS.CSW_RTXSDINFO$ (RTXSDREFID, RTDEF) VALUES ('csw-record', '<xsd:schema xmlns:xsd="http://www.w3.org/2001/XMLSchema" xmlns:csw="http://www.opengis.net/cat/csw" xmlns:dc="http://www.purl.org/dc/elements/1.1/" xmlns:dct="http://www.purl.org/dc/terms/" xmlns:ows="http://www.opengis.net/ows" targetNamespace="http://www.opengis.net/cat/csw" elementFormDefault="qualified">
  <xsd:import namespace="http://www.purl.org/dc/elements/1.1/"/>
  <xsd:import namespace="http://www.purl.org/dc/terms/"/>
  <xsd:import namespace="http://www.opengis.net/ows"/>
  <xsd:element name="Record" type="csw:RecordType"/>
  <xsd:complexType name="RecordType">
    <xsd:sequence>
      <xsd:element ref="dc:identifier"/>
      <xsd:element ref="dc:title"/>
      <xsd:element ref="dc:type" minOccurs="0"/>
      <xsd:element ref="dc:subject" minOccurs="0" maxOccurs="unbounded"/>
      <xsd:element ref="dc:format" minOccurs="0"/>
      <xsd:element ref="dct:modified" minOccurs="0"/>
      <xsd:element ref="dct:abstract" minOccurs="0"/>
      <xsd:element ref="ows:BoundingBox" minOccurs="0"/>
    </xsd:sequence>
  </xsd:complexType>
</xsd:schema>');

INSERT INTO MDSYS.CSW_RECORD_TYPES$ (RECORDTYPEID, TYPENAME, TYPENAMENS, DESCRIBERECORD, DATAPOINTER,
  IDPATHS, SPATIALPATHS, TSPATHS, LASTUPDATETS, BRIEFXSLPATTERN, SUMMARYXSLPATTERN, DCMIXSLPATTERN,
  SRSPATHS, SRSNS, SRSNSALIAS, RTXSDREFID, NUMCOLS, IDXPATHS, IDXPATHTYPES, XTIDXCREATED,
  IDEXTRACTORTYPE, ISGML3, SPATIALARRLIST, SPGEOMPATHINFO, SPARRGEOMPATHINFO)
SELECT MDSYS.RT_SQ$.NEXTVAL, 'Record', 'http://www.opengis.net/cat/csw', RTDEF, 'MDSYS.CSW_RT_1$',
  ARRAY['http://www.opengis.net/cat/csw::Record|http://www.purl.org/dc/elements/1.1/::identifier'],
  ARRAY['http://www.opengis.net/cat/csw::Record|http://www.opengis.net/ows::BoundingBox'],
  NULL, CURRENT_TIMESTAMP,
'<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform" xmlns:csw="http://www.opengis.net/cat/csw" xmlns:dc="http://www.purl.org/dc/elements/1.1/">
  <xsl:template match="/csw:Record">
    <csw:BriefRecord>
      <xsl:copy-of select="dc:identifier | dc:title | dc:type"/>
    </csw:BriefRecord>
  </xsl:template>
</xsl:stylesheet>',
'<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform" xmlns:csw="http://www.opengis.net/cat/csw" xmlns:dc="http://www.purl.org/dc/elements/1.1/" xmlns:dct="http://www.purl.org/dc/terms/" xmlns:ows="http://www.opengis.net/ows">
  <xsl:template match="/csw:Record">
    <csw:SummaryRecord>
      <xsl:copy-of select="dc:identifier | dc:title | dc:type | dc:subject | dc:format | dct:modified | dct:abstract | ows:BoundingBox"/>
    </csw:SummaryRecord>
  </xsl:template>
</xsl:stylesheet>',
  NULL, NULL, NULL, NULL, 'csw-record', NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL
FROM MDSYS.CSW_RTXSDINFO$ WHERE RTXSDREFID = 'csw-record';

CREATE TABLE MDSYS.CSW_RT_1$ (
  RecordId VARCHAR(4000) PRIMARY KEY,
  DATACOL XMLTYPE,
  SPATIALCOL0 MDSYS.SDO_GEOMETRY,
  type VARCHAR(20),
  ROWID VARCHAR(36) INVISIBLE DEFAULT CAST(RANDOM_UUID() AS VARCHAR(36))
);
CREATE SEQUENCE MDSYS.RT_1_SQ$ START WITH 1 NOCACHE;

-- Domain values, one row per parameter (the property name column stays null).
INSERT INTO MDSYS.CSW_DOMAININFO$ (RECORDTYPEID, PROPERTYNAME, PARAMETERNAME, PVALUE) VALUES
  (1, NULL, 'GetRecords.outputFormat', ARRAY['text/xml', 'application/xml']),
  (1, NULL, 'GetRecords.resultType', ARRAY['hits', 'results', 'validate']),
  (1, NULL, 'dc:type', ARRAY['dataset', 'service']);

INSERT INTO MDSYS.CSW_CAPABILITIESINFO$ (ID, CAPABILITIESINFOTMPL, LASTCAPABILITYINFOUPDTS) VALUES (1,
'<csw:Capabilities xmlns:csw="http://www.opengis.net/cat/csw" xmlns:ows="http://www.opengis.net/ows" xmlns:ogc="http://www.opengis.net/ogc" xmlns:xlink="http://www.w3.org/1999/xlink" version="2.0.0">
  <ows:ServiceIdentification>
    <ows:ServiceType>CSW</ows:ServiceType>
    <ows:ServiceTypeVersion>2.0.0</ows:ServiceTypeVersion>
    <ows:Title>Example catalogue</ows:Title>
  </ows:ServiceIdentification>
  <ows:ServiceProvider>
    <ows:ProviderName>Example</ows:ProviderName>
  </ows:ServiceProvider>
  <ows:OperationsMetadata>
    <ows:Operation name="GetCapabilities">
      <ows:DCP><ows:HTTP><ows:Get xlink:href=""/><ows:Post xlink:href=""/></ows:HTTP></ows:DCP>
    </ows:Operation>
    <ows:Operation name="DescribeRecord">
      <ows:DCP><ows:HTTP><ows:Post xlink:href=""/></ows:HTTP></ows:DCP>
      <ows:Parameter name="typeName"/>
      <ows:Parameter name="outputFormat"><ows:Value>text/xml</ows:Value></ows:Parameter>
    </ows:Operation>
    <ows:Operation name="GetDomain">
      <ows:DCP><ows:HTTP><ows:Post xlink:href=""/></ows:HTTP></ows:DCP>
    </ows:Operation>
    <ows:Operation name="GetRecords">
      <ows:DCP><ows:HTTP><ows:Post xlink:href=""/></ows:HTTP></ows:DCP>
      <ows:Parameter name="TypeName"/>
      <ows:Parameter name="resultType"><ows:Value>hits</ows:Value><ows:Value>results</ows:Value><ows:Value>validate</ows:Value></ows:Parameter>
      <ows:Parameter name="ElementSetName"><ows:Value>brief</ows:Value><ows:Value>summary</ows:Value><ows:Value>full</ows:Value></ows:Parameter>
    </ows:Operation>
    <ows:Operation name="GetRecordById">
      <ows:DCP><ows:HTTP><ows:Post xlink:href=""/></ows:HTTP></ows:DCP>
    </ows:Operation>
    <ows:Operation name="Transaction">
      <ows:DCP><ows:HTTP><ows:Post xlink:href=""/></ows:HTTP></ows:DCP>
    </ows:Operation>
    <ows:Operation name="Harvest">
      <ows:DCP><ows:HTTP><ows:Post xlink:href=""/></ows:HTTP></ows:DCP>
    </ows:Operation>
  </ows:OperationsMetadata>
  <ogc:Filter_Capabilities>
    <ogc:Spatial_Capabilities><ogc:Spatial_Operators><ogc:BBOX/><ogc:Intersects/><ogc:Within/><ogc:DWithin/></ogc:Spatial_Operators></ogc:Spatial_Capabilities>
    <ogc:Scalar_Capabilities><ogc:Logical_Operators/><ogc:Comparison_Operators><ogc:Simple_Comparisons/><ogc:Like/><ogc:Between/><ogc:NullCheck/></ogc:Comparison_Operators></ogc:Scalar_Capabilities>
  </ogc:Filter_Capabilities>
</csw:Capabilities>', CURRENT_TIMESTAMP);

INSERT INTO MDSYS.CSW_RT_1$ (RecordId, DATACOL, SPATIALCOL0) VALUES
('urn:example:rec-1',
'<csw:Record xmlns:csw="http://www.opengis.net/cat/csw" xmlns:dc="http://www.purl.org/dc/elements/1.1/" xmlns:dct="http://www.purl.org/dc/terms/" xmlns:ows="http://www.opengis.net/ows">
  <dc:identifier>urn:example:rec-1</dc:identifier>
  <dc:title>Rivers of France</dc:title>
  <dc:type>dataset</dc:type>
  <dc:subject>hydrography</dc:subject>
  <dc:format>application/xml</dc:format>
  <dct:modified>2025-06-01</dct:modified>
  <dct:abstract>River lines of metropolitan France.</dct:abstract>
  <ows:BoundingBox crs="EPSG:4326"><ows:LowerCorner>-5 42</ows:LowerCorner><ows:UpperCorner>8 51</ows:UpperCorner></ows:BoundingBox>
</csw:Record>',
 MDSYS.SDO_GEOMETRY(2003, 4326, NULL, MDSYS.SDO_ELEM_INFO_ARRAY(1, 1003, 3), MDSYS.SDO_ORDINATE_ARRAY(-5, 42, 8, 51))),
('urn:example:rec-2',
'<csw:Record xmlns:csw="http://www.opengis.net/cat/csw" xmlns:dc="http://www.purl.org/dc/elements/1.1/" xmlns:dct="http://www.purl.org/dc/terms/" xmlns:ows="http://www.opengis.net/ows">
  <dc:identifier>urn:example:rec-2</dc:identifier>
  <dc:title>Roads of Germany</dc:title>
  <dc:type>dataset</dc:type>
  <dc:subject>transportation</dc:subject>
  <dc:format>application/xml</dc:format>
  <dct:modified>2025-09-12</dct:modified>
  <dct:abstract>Motorways and main roads of Germany.</dct:abstract>
  <ows:BoundingBox crs="EPSG:4326"><ows:LowerCorner>5.8 47.2</ows:LowerCorner><ows:UpperCorner>15 55</ows:UpperCorner></ows:BoundingBox>
</csw:Record>',
 MDSYS.SDO_GEOMETRY(2003, 4326, NULL, MDSYS.SDO_ELEM_INFO_ARRAY(1, 1003, 3), MDSYS.SDO_ORDINATE_ARRAY(5.8, 47.2, 15, 55))),
('urn:example:rec-3',
'<csw:Record xmlns:csw="http://www.opengis.net/cat/csw" xmlns:dc="http://www.purl.org/dc/elements/1.1/" xmlns:dct="http://www.purl.org/dc/terms/" xmlns:ows="http://www.opengis.net/ows">
  <dc:identifier>urn:example:rec-3</dc:identifier>
  <dc:title>Rivers of Brazil</dc:title>
  <dc:type>dataset</dc:type>
  <dc:subject>hydrography</dc:subject>
  <dc:format>application/xml</dc:format>
  <dct:modified>2024-03-20</dct:modified>
  <dct:abstract>River lines of Brazil.</dct:abstract>
  <ows:BoundingBox crs="EPSG:4326"><ows:LowerCorner>-74 -34</ows:LowerCorner><ows:UpperCorner>-34 5</ows:UpperCorner></ows:BoundingBox>
</csw:Record>',
 MDSYS.SDO_GEOMETRY(2003, 4326, NULL, MDSYS.SDO_ELEM_INFO_ARRAY(1, 1003, 3), MDSYS.SDO_ORDINATE_ARRAY(-74, -34, -34, 5)));

-- WFS example
-- The relational feature type myns:Roads (namespace http://www.example.com/myns) over the table
-- WFS_USER.ROADS, as publishing it would have left the dictionary: its row in WFS_FeatureType$
-- (read by position, in the order of the publishing INSERT: the key column ROAD_ID, the table,
-- 'N' for not document based, the primary spatial column GEOM at position 18, no feature member
-- element at 19 and no srs namespace at 20 and 21, so srsNames read EPSG:4326), its feature
-- type description (whose wfs:Name a DescribeFeatureType without type names reads), its feature
-- type schema (what DescribeFeatureType returns; one element per column, named as the column),
-- the capabilities template, and four roads. The property descriptions of the type are read off
-- that schema and the table's columns in all_tab_columns.

CREATE SCHEMA WFS_USER;
CREATE TABLE WFS_USER.ROADS (
  ROAD_ID NUMBER PRIMARY KEY,
  NAME VARCHAR2(100),
  NUM_LANES NUMBER,
  GEOM MDSYS.SDO_GEOMETRY,
  ROWID VARCHAR(36) INVISIBLE DEFAULT CAST(RANDOM_UUID() AS VARCHAR(36))
);

INSERT INTO WFS_USER.ROADS (ROAD_ID, NAME, NUM_LANES, GEOM) VALUES
  (1, 'Main Street', 2,
   MDSYS.SDO_GEOMETRY(2002, 4326, NULL, MDSYS.SDO_ELEM_INFO_ARRAY(1, 2, 1), MDSYS.SDO_ORDINATE_ARRAY(10, 10, 20, 10, 30, 15))),
  (2, 'Harbour Road', 4,
   MDSYS.SDO_GEOMETRY(2002, 4326, NULL, MDSYS.SDO_ELEM_INFO_ARRAY(1, 2, 1), MDSYS.SDO_ORDINATE_ARRAY(5, 40, 25, 45))),
  (3, 'Ring Road', 6,
   MDSYS.SDO_GEOMETRY(2002, 4326, NULL, MDSYS.SDO_ELEM_INFO_ARRAY(1, 2, 1), MDSYS.SDO_ORDINATE_ARRAY(50, 50, 60, 50, 60, 60, 50, 60, 50, 50))),
  (4, 'Mill Lane', 1,
   MDSYS.SDO_GEOMETRY(2001, 4326, MDSYS.SDO_POINT_TYPE(12, 34, NULL), NULL, NULL));

INSERT INTO MDSYS.WFS_FEATURETYPE$ VALUES (MDSYS.FT_SQ$.NEXTVAL, 'Roads',
'<wfs:FeatureType xmlns:wfs="http://www.opengis.net/wfs" xmlns:myns="http://www.example.com/myns"><wfs:Name>myns:Roads</wfs:Name><wfs:Title>Roads</wfs:Title><wfs:SRS>EPSG:4326</wfs:SRS></wfs:FeatureType>',
'<xsd:schema xmlns:xsd="http://www.w3.org/2001/XMLSchema" xmlns:gml="http://www.opengis.net/gml" xmlns:myns="http://www.example.com/myns" targetNamespace="http://www.example.com/myns" elementFormDefault="qualified" version="1.0.0">
  <xsd:import namespace="http://www.opengis.net/gml" schemaLocation="http://schemas.opengis.net/gml/2.1.2/feature.xsd"/>
  <xsd:element name="Roads" type="myns:RoadsType" substitutionGroup="gml:_Feature"/>
  <xsd:complexType name="RoadsType">
    <xsd:complexContent>
      <xsd:extension base="gml:AbstractFeatureType">
        <xsd:sequence>
          <xsd:element name="ROAD_ID" type="xsd:integer"/>
          <xsd:element name="NAME" type="xsd:string" minOccurs="0"/>
          <xsd:element name="NUM_LANES" type="xsd:integer" minOccurs="0"/>
          <xsd:element name="GEOM" type="gml:GeometryPropertyType" minOccurs="0"/>
        </xsd:sequence>
      </xsd:extension>
    </xsd:complexContent>
  </xsd:complexType>
</xsd:schema>',
  CURRENT_TIMESTAMP, CURRENT_TIMESTAMP, NULL, 'http://www.example.com/myns', NULL, 'ROAD_ID',
  'WFS_USER.ROADS', 'N', NULL, NULL, NULL, NULL, NULL, 'GEOM', NULL,
  NULL, NULL, NULL, NULL, NULL, NULL, NULL,
  NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL);

INSERT INTO MDSYS.WFS_CAPABILITIESINFO$ (CAPABILITIESINFOTMPL, LASTCAPABILITYINFOUPDTS) VALUES (
'<WFS_Capabilities xmlns="http://www.opengis.net/wfs" xmlns:ogc="http://www.opengis.net/ogc" version="1.0.0">
  <Service>
    <Name>WFS</Name>
    <Title>Example feature service</Title>
    <OnlineResource>http://localhost/wfs</OnlineResource>
  </Service>
  <Capability>
    <Request>
      <GetCapabilities><DCPType><HTTP><Get onlineResource=""/></HTTP></DCPType><DCPType><HTTP><Post onlineResource=""/></HTTP></DCPType></GetCapabilities>
      <DescribeFeatureType><SchemaDescriptionLanguage><XMLSCHEMA/></SchemaDescriptionLanguage><DCPType><HTTP><Get onlineResource=""/></HTTP></DCPType><DCPType><HTTP><Post onlineResource=""/></HTTP></DCPType></DescribeFeatureType>
      <Transaction><DCPType><HTTP><Post onlineResource=""/></HTTP></DCPType></Transaction>
      <GetFeature><ResultFormat><GML2/></ResultFormat><DCPType><HTTP><Get onlineResource=""/></HTTP></DCPType><DCPType><HTTP><Post onlineResource=""/></HTTP></DCPType></GetFeature>
      <GetFeatureWithLock><ResultFormat><GML2/></ResultFormat><DCPType><HTTP><Post onlineResource=""/></HTTP></DCPType></GetFeatureWithLock>
      <LockFeature><DCPType><HTTP><Post onlineResource=""/></HTTP></DCPType></LockFeature>
    </Request>
  </Capability>
  <FeatureTypeList>
    <Operations><Query/><Insert/><Update/><Delete/><Lock/></Operations>
  </FeatureTypeList>
  <ogc:Filter_Capabilities>
    <ogc:Spatial_Capabilities><ogc:Spatial_Operators><ogc:BBOX/><ogc:Intersects/><ogc:Within/><ogc:DWithin/></ogc:Spatial_Operators></ogc:Spatial_Capabilities>
    <ogc:Scalar_Capabilities><ogc:Logical_Operators/><ogc:Comparison_Operators><ogc:Simple_Comparisons/><ogc:Like/><ogc:Between/><ogc:NullCheck/></ogc:Comparison_Operators></ogc:Scalar_Capabilities>
  </ogc:Filter_Capabilities>
</WFS_Capabilities>', CURRENT_TIMESTAMP);
