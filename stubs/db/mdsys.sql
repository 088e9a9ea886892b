-- Stand-in for the spatial database's MDSYS schema: the tables, sequences, object types,
-- dictionary views and functions that the web services' code names, for H2 in its compatibility
-- mode for the spatial database's SQL dialect. The stand-in driver (oracle.jdbc.driver.OracleDriver)
-- runs this script once, when its database has no MDSYS schema yet, and then the content script
-- named by the system property standin.db.init.
--
-- Row ids: H2 has no rowid pseudo-column. Every table here has an invisible column ROWID holding
-- a generated unique text, so the code's "rowId" / "t.rowid" references and its row pointer
-- lists work. A table that content scripts create (a feature or record table such as
-- MDSYS.WFS_FT_1$ or MDSYS.CSW_RT_1$) needs the same column, declared last:
--   ROWID VARCHAR(36) INVISIBLE DEFAULT CAST(RANDOM_UUID() AS VARCHAR(36))
-- Geometry columns are declared MDSYS.SDO_GEOMETRY and XML columns XMLTYPE (the domains below);
-- geometry values are written with the constructor functions, e.g.
--   MDSYS.SDO_GEOMETRY(2001, 4326, MDSYS.SDO_POINT_TYPE(1, 2, NULL), NULL, NULL)

CREATE SCHEMA MDSYS;

-- ---------------------------------------------------------------------------------------------
-- Object types. An object type's value (a geometry) is an oracle.sql.STRUCT stored serialised in
-- a JAVA_OBJECT domain; a collection type is an H2 array domain; the XML type is its text.

CREATE DOMAIN XMLTYPE AS CLOB;
CREATE DOMAIN MDSYS.SDO_GEOMETRY AS JAVA_OBJECT;
CREATE DOMAIN MDSYS.STRINGLIST AS VARCHAR(4000) ARRAY;
CREATE DOMAIN MDSYS.ROWPOINTERLIST AS VARCHAR(4000) ARRAY;
CREATE DOMAIN MDSYS.STRINGLISTLIST AS VARCHAR(4000) ARRAY ARRAY;

-- H2 keeps no attributes or element types of named types, so these two dictionary tables hold
-- them (the code reads both, and the driver's ArrayDescriptor reads ALL_COLL_TYPES). A content
-- script that declares its own object or collection types adds rows here.
CREATE TABLE ALL_TYPE_ATTRS (
  OWNER VARCHAR(128) NOT NULL,
  TYPE_NAME VARCHAR(128) NOT NULL,
  ATTR_NAME VARCHAR(128) NOT NULL,
  ATTR_TYPE_OWNER VARCHAR(128),
  ATTR_TYPE_NAME VARCHAR(128) NOT NULL,
  ATTR_NO NUMBER NOT NULL
);

CREATE TABLE ALL_COLL_TYPES (
  OWNER VARCHAR(128) NOT NULL,
  TYPE_NAME VARCHAR(128) NOT NULL,
  ELEM_TYPE_OWNER VARCHAR(128),
  ELEM_TYPE_NAME VARCHAR(128) NOT NULL
);
INSERT INTO ALL_COLL_TYPES VALUES
  ('MDSYS', 'STRINGLIST', NULL, 'VARCHAR2'),
  ('MDSYS', 'ROWPOINTERLIST', NULL, 'VARCHAR2'),
  ('MDSYS', 'STRINGLISTLIST', 'MDSYS', 'STRINGLIST'),
  ('MDSYS', 'SDO_ELEM_INFO_ARRAY', NULL, 'NUMBER'),
  ('MDSYS', 'SDO_ORDINATE_ARRAY', NULL, 'NUMBER');

-- ---------------------------------------------------------------------------------------------
-- Dictionary views, over H2's INFORMATION_SCHEMA.

-- A column of a domain is of the domain's type, owned by the domain's schema (the XML type by
-- SYS); H2's own types are named as the spatial database names them. The invisible ROWID columns
-- are left out.
CREATE VIEW ALL_TAB_COLUMNS AS
SELECT C.TABLE_SCHEMA AS OWNER,
       C.TABLE_NAME,
       C.COLUMN_NAME,
       CASE
         WHEN C.DOMAIN_NAME IS NOT NULL THEN C.DOMAIN_NAME
         WHEN C.DATA_TYPE = 'CHARACTER VARYING' THEN 'VARCHAR2'
         WHEN C.DATA_TYPE = 'CHARACTER' THEN 'CHAR'
         WHEN C.DATA_TYPE = 'CHARACTER LARGE OBJECT' THEN 'CLOB'
         WHEN C.DATA_TYPE = 'BINARY LARGE OBJECT' THEN 'BLOB'
         WHEN C.DATA_TYPE IN ('NUMERIC', 'DECFLOAT', 'INTEGER', 'BIGINT', 'SMALLINT', 'TINYINT')
           THEN 'NUMBER'
         WHEN C.DATA_TYPE IN ('DOUBLE PRECISION', 'REAL') THEN 'FLOAT'
         WHEN C.DATA_TYPE = 'TIMESTAMP' AND C.DATETIME_PRECISION = 0 THEN 'DATE'
         WHEN C.DATA_TYPE = 'TIMESTAMP' THEN 'TIMESTAMP(' || C.DATETIME_PRECISION || ')'
         WHEN C.DATA_TYPE = 'TIMESTAMP WITH TIME ZONE'
           THEN 'TIMESTAMP(' || C.DATETIME_PRECISION || ') WITH TIME ZONE'
         ELSE C.DATA_TYPE
       END AS DATA_TYPE,
       CASE
         WHEN C.DOMAIN_NAME = 'XMLTYPE' THEN 'SYS'
         ELSE C.DOMAIN_SCHEMA
       END AS DATA_TYPE_OWNER,
       C.ORDINAL_POSITION AS COLUMN_ID
  FROM INFORMATION_SCHEMA.COLUMNS C
 WHERE C.IS_VISIBLE;

-- All users share one database user that may do anything, so every table grants every privilege.
CREATE VIEW ALL_TAB_PRIVS AS
SELECT T.TABLE_SCHEMA, T.TABLE_NAME, P.PRIVILEGE
  FROM INFORMATION_SCHEMA.TABLES T
 CROSS JOIN (VALUES 'SELECT', 'INSERT', 'UPDATE', 'DELETE') AS P(PRIVILEGE);

-- ---------------------------------------------------------------------------------------------
-- Functions: the geometry type constructors (with and without the MDSYS prefix) and the row list
-- tests of the service packages that the code's queries call (sdo_wfs_process.isRowIdIn(t.rowId,
-- ?) = 1, mdsys.sdo_wfs_process.notInArray(?, ?) = 1; the three-part form resolves while the
-- database is named mdsys, as the default standin.db.url names it).

CREATE ALIAS MDSYS.SDO_GEOMETRY FOR 'oracle.jdbc.driver.SqlFunctions.sdoGeometry';
CREATE ALIAS MDSYS.SDO_POINT_TYPE FOR 'oracle.jdbc.driver.SqlFunctions.sdoPointType';
CREATE ALIAS MDSYS.SDO_ELEM_INFO_ARRAY FOR 'oracle.jdbc.driver.SqlFunctions.sdoElemInfoArray';
CREATE ALIAS MDSYS.SDO_ORDINATE_ARRAY FOR 'oracle.jdbc.driver.SqlFunctions.sdoOrdinateArray';
CREATE ALIAS SDO_GEOMETRY FOR 'oracle.jdbc.driver.SqlFunctions.sdoGeometry';
CREATE ALIAS SDO_POINT_TYPE FOR 'oracle.jdbc.driver.SqlFunctions.sdoPointType';
CREATE ALIAS SDO_ELEM_INFO_ARRAY FOR 'oracle.jdbc.driver.SqlFunctions.sdoElemInfoArray';
CREATE ALIAS SDO_ORDINATE_ARRAY FOR 'oracle.jdbc.driver.SqlFunctions.sdoOrdinateArray';

-- extractValue(document, xpath, namespaces), which the driver also calls for the XMLType member
-- form document.extract(xpath, namespaces).getStringVal().
CREATE ALIAS EXTRACTVALUE FOR 'oracle.jdbc.driver.SqlFunctions.extractValue';

CREATE SCHEMA SDO_WFS_PROCESS;
CREATE SCHEMA SDO_CSW_PROCESS;
CREATE ALIAS SDO_WFS_PROCESS.ISROWIDIN FOR 'oracle.jdbc.driver.SqlFunctions.isRowIdIn';
CREATE ALIAS SDO_WFS_PROCESS.NOTINARRAY FOR 'oracle.jdbc.driver.SqlFunctions.notInArray';
CREATE ALIAS SDO_CSW_PROCESS.ISROWIDIN FOR 'oracle.jdbc.driver.SqlFunctions.isRowIdIn';

-- ---------------------------------------------------------------------------------------------
-- Sequences of the feature type and record type ids.

CREATE SEQUENCE MDSYS.FT_SQ$ START WITH 1 NOCACHE;
CREATE SEQUENCE MDSYS.RT_SQ$ START WITH 1 NOCACHE;

-- ---------------------------------------------------------------------------------------------
-- WFS metadata.

-- One row per published feature type: the 37 values of the publishing INSERT, in its order.
-- Columns that the publishing code always leaves null and no code reads are named COLn.
CREATE TABLE MDSYS.WFS_FEATURETYPE$ (
  FEATURETYPEID NUMBER NOT NULL PRIMARY KEY,
  FEATURETYPENAME VARCHAR(4000) NOT NULL,
  FEATUREDESC XMLTYPE,                      -- the feature type definition
  DESCRIBEFEATURETYPE XMLTYPE,              -- its XML schema, unless in WFS_FTXSDINFO$
  CREATIONTS TIMESTAMP,
  LASTUPDATETS TIMESTAMP,
  COL7 VARCHAR(4000),
  NAMESPACEURL VARCHAR(4000),
  COL9 VARCHAR(4000),
  KEYCOLNAME VARCHAR(128),                  -- key column of the data table ('PKCOL')
  DATAPOINTER VARCHAR(256),                 -- OWNER.TABLE of the data, e.g. MDSYS.WFS_FT_1$
  DOCBASED VARCHAR(1),                      -- 'Y' for document based feature types
  SPATIALPATHS MDSYS.STRINGLIST,
  MANDATORYPATHS MDSYS.STRINGLIST,
  TSPATHS MDSYS.STRINGLIST,
  IDPATHS MDSYS.STRINGLIST,
  SPATIALPATHARRSEP MDSYS.STRINGLIST,
  PRIMARYSPATIALPATH VARCHAR(4000),
  FEATUREMEMBER VARCHAR(4000),              -- namespace NS_SEP name of the member element
  SRSNS VARCHAR(4000),
  SRSNSALIAS VARCHAR(4000),
  FTXSDREFID VARCHAR(4000),                 -- key of the schema in WFS_FTXSDINFO$
  COL23 VARCHAR(4000),
  COL24 VARCHAR(4000),
  COL25 VARCHAR(4000),
  COL26 VARCHAR(4000),
  NUMCOLS MDSYS.STRINGLIST,
  IDXPATHS MDSYS.STRINGLIST,
  IDXPATHTYPES MDSYS.STRINGLIST,
  XTIDXCREATED VARCHAR(1),
  FEATURECOLLECTION VARCHAR(4000),          -- namespace NS_SEP name of the collection element
  COL32 VARCHAR(4000),
  COL33 VARCHAR(4000),
  ISGML3 VARCHAR(1),
  SPATIALARRLIST MDSYS.STRINGLISTLIST,      -- collection path info
  SPGEOMPATHINFO MDSYS.STRINGLISTLIST,
  SPARRGEOMPATHINFO MDSYS.STRINGLISTLIST,
  ROWID VARCHAR(36) INVISIBLE DEFAULT CAST(RANDOM_UUID() AS VARCHAR(36))
);

CREATE TABLE MDSYS.WFS_FTXSDINFO$ (
  FTXSDREFID VARCHAR(4000) NOT NULL,
  FTDEF XMLTYPE,
  ROWID VARCHAR(36) INVISIBLE DEFAULT CAST(RANDOM_UUID() AS VARCHAR(36))
);

CREATE TABLE MDSYS.WFS_FEATURETYPEXMLCOLINFO$ (
  ID NUMBER NOT NULL,
  FEATURETYPEID NUMBER NOT NULL,
  COLUMNNAME VARCHAR(128) NOT NULL,
  OBJPATHINFO MDSYS.STRINGLIST,
  ROWID VARCHAR(36) INVISIBLE DEFAULT CAST(RANDOM_UUID() AS VARCHAR(36))
);

CREATE TABLE MDSYS.WFS_CAPABILITIESINFO$ (
  CAPABILITIESINFOTMPL XMLTYPE,
  LASTCAPABILITYINFOUPDTS TIMESTAMP,
  ROWID VARCHAR(36) INVISIBLE DEFAULT CAST(RANDOM_UUID() AS VARCHAR(36))
);

-- Rows changed by the last update (row ids of the changed feature rows, column R).
CREATE TABLE MDSYS.WFS_TRG_TABLE_TEMP$ (
  R VARCHAR(36),
  ROWID VARCHAR(36) INVISIBLE DEFAULT CAST(RANDOM_UUID() AS VARCHAR(36))
);

-- Change logs read by the cache sync thread.
CREATE TABLE MDSYS.WFS_FEATURETABLEUPDATED$ (
  FEATURETYPENSURL VARCHAR(4000),
  FEATURETYPENAME VARCHAR(4000),
  UPDATETS TIMESTAMP,
  ROWLIST MDSYS.ROWPOINTERLIST,
  ROWID VARCHAR(36) INVISIBLE DEFAULT CAST(RANDOM_UUID() AS VARCHAR(36))
);

CREATE TABLE MDSYS.WFS_FEATURETABLEMDUPDATED$ (
  FEATURETYPENSURL VARCHAR(4000),
  FEATURETYPENAME VARCHAR(4000),
  UPDATETS TIMESTAMP,
  ROWID VARCHAR(36) INVISIBLE DEFAULT CAST(RANDOM_UUID() AS VARCHAR(36))
);

-- ---------------------------------------------------------------------------------------------
-- CSW metadata.

-- One row per published record type: the 25 values of the publishing INSERT, in its order.
CREATE TABLE MDSYS.CSW_RECORD_TYPES$ (
  RECORDTYPEID NUMBER NOT NULL PRIMARY KEY,
  TYPENAME VARCHAR(4000) NOT NULL,
  TYPENAMENS VARCHAR(4000),
  DESCRIBERECORD XMLTYPE,
  DATAPOINTER VARCHAR(256),                 -- OWNER.TABLE of the records, e.g. MDSYS.CSW_RT_1$
  IDPATHS MDSYS.STRINGLIST,
  SPATIALPATHS MDSYS.STRINGLIST,
  TSPATHS MDSYS.STRINGLIST,
  LASTUPDATETS TIMESTAMP,
  BRIEFXSLPATTERN XMLTYPE,
  SUMMARYXSLPATTERN XMLTYPE,
  DCMIXSLPATTERN XMLTYPE,
  SRSPATHS MDSYS.STRINGLIST,
  SRSNS VARCHAR(4000),
  SRSNSALIAS VARCHAR(4000),
  RTXSDREFID VARCHAR(4000),                 -- key of the schema in CSW_RTXSDINFO$
  NUMCOLS MDSYS.STRINGLIST,
  IDXPATHS MDSYS.STRINGLIST,
  IDXPATHTYPES MDSYS.STRINGLIST,
  XTIDXCREATED VARCHAR(1),
  IDEXTRACTORTYPE VARCHAR(4000),
  ISGML3 VARCHAR(1),
  SPATIALARRLIST MDSYS.STRINGLISTLIST,      -- collection path info
  SPGEOMPATHINFO MDSYS.STRINGLISTLIST,
  SPARRGEOMPATHINFO MDSYS.STRINGLISTLIST,
  ROWID VARCHAR(36) INVISIBLE DEFAULT CAST(RANDOM_UUID() AS VARCHAR(36))
);

CREATE TABLE MDSYS.CSW_RTXSDINFO$ (
  RTXSDREFID VARCHAR(4000) NOT NULL,
  RTDEF XMLTYPE,
  ROWID VARCHAR(36) INVISIBLE DEFAULT CAST(RANDOM_UUID() AS VARCHAR(36))
);

CREATE TABLE MDSYS.CSW_CAPABILITIESINFO$ (
  ID NUMBER,
  CAPABILITIESINFOTMPL XMLTYPE,
  LASTCAPABILITYINFOUPDTS TIMESTAMP,
  ROWID VARCHAR(36) INVISIBLE DEFAULT CAST(RANDOM_UUID() AS VARCHAR(36))
);

CREATE TABLE MDSYS.CSW_RECORDVIEWMAP$ (
  RECORDTYPENS VARCHAR(4000),
  VIEWSRCNAME VARCHAR(4000),
  TARGETTYPENAME VARCHAR(4000),
  MAPINFO XMLTYPE,
  MAPTYPE VARCHAR(4000),
  ROWID VARCHAR(36) INVISIBLE DEFAULT CAST(RANDOM_UUID() AS VARCHAR(36))
);

CREATE TABLE MDSYS.CSW_DOMAININFO$ (
  RECORDTYPEID NUMBER,
  PROPERTYNAME VARCHAR(4000),
  PARAMETERNAME VARCHAR(4000),
  PVALUE MDSYS.STRINGLIST,
  ROWID VARCHAR(36) INVISIBLE DEFAULT CAST(RANDOM_UUID() AS VARCHAR(36))
);

CREATE TABLE MDSYS.CSW_PLUGIN_MAP$ (
  TYPENS VARCHAR(4000),
  TYPENAME VARCHAR(4000),
  RESOURCEPATH VARCHAR(4000),
  ROWID VARCHAR(36) INVISIBLE DEFAULT CAST(RANDOM_UUID() AS VARCHAR(36))
);

-- Change logs read by the cache sync thread.
CREATE TABLE MDSYS.CSW_RECORDTABLEUPDATED$ (
  RECORDTYPENSURL VARCHAR(4000),
  RECORDTYPENAME VARCHAR(4000),
  UPDATETS TIMESTAMP,
  ROWLIST MDSYS.ROWPOINTERLIST,
  ROWID VARCHAR(36) INVISIBLE DEFAULT CAST(RANDOM_UUID() AS VARCHAR(36))
);

CREATE TABLE MDSYS.CSW_RECORDTABLEMDUPDATED$ (
  RECORDTYPENSURL VARCHAR(4000),
  RECORDTYPENAME VARCHAR(4000),
  UPDATETS TIMESTAMP,
  ROWID VARCHAR(36) INVISIBLE DEFAULT CAST(RANDOM_UUID() AS VARCHAR(36))
);

CREATE TABLE MDSYS.CSW_RECORDDOMAINUPDATED$ (
  RECORDTYPEID NUMBER,
  UPDATETS TIMESTAMP,
  ROWID VARCHAR(36) INVISIBLE DEFAULT CAST(RANDOM_UUID() AS VARCHAR(36))
);

-- ---------------------------------------------------------------------------------------------
-- Spatial reference data.

CREATE TABLE MDSYS.SDO_GEOM_METADATA_TABLE (
  SDO_OWNER VARCHAR(128) NOT NULL,
  SDO_TABLE_NAME VARCHAR(128) NOT NULL,
  ROWID VARCHAR(36) INVISIBLE DEFAULT CAST(RANDOM_UUID() AS VARCHAR(36))
);

-- Coordinate systems: only the columns the code reads. IS_LEGACY is 'TRUE' or 'FALSE'; an SRID
-- without a row counts as legacy.
CREATE TABLE MDSYS.SDO_COORD_REF_SYS (
  SRID NUMBER NOT NULL PRIMARY KEY,
  IS_LEGACY VARCHAR(5) NOT NULL,
  ROWID VARCHAR(36) INVISIBLE DEFAULT CAST(RANDOM_UUID() AS VARCHAR(36))
);
INSERT INTO MDSYS.SDO_COORD_REF_SYS (SRID, IS_LEGACY) VALUES (4326, 'FALSE'), (8307, 'TRUE');

-- srsName of an SRID in an SRS namespace.
CREATE TABLE MDSYS.SRSNAMESPACE_TABLE (
  SRSNAMESPACE VARCHAR(4000) NOT NULL,
  SRSNAME VARCHAR(4000) NOT NULL,
  SDO_SRID NUMBER NOT NULL,
  ROWID VARCHAR(36) INVISIBLE DEFAULT CAST(RANDOM_UUID() AS VARCHAR(36))
);

-- Spatial operators of the filters (CacheManager's SQL generation): SDO_FILTER(geometry, window),
-- SDO_RELATE(geometry, window, 'mask=...') and SDO_WITHIN_DISTANCE(geometry, window,
-- 'distance=...') answer 'TRUE' or 'FALSE', deciding on bounding boxes (stand-in class
-- oracle.spatial.geometry.SdoOperators in stubs/).
CREATE ALIAS SDO_FILTER FOR 'oracle.spatial.geometry.SdoOperators.filter';
CREATE ALIAS SDO_RELATE FOR 'oracle.spatial.geometry.SdoOperators.relate';
CREATE ALIAS SDO_WITHIN_DISTANCE FOR 'oracle.spatial.geometry.SdoOperators.withinDistance';

-- The coordinate transform mdsys.sdo_cs.transform(geometry, srid): no coordinate system engine,
-- so a geometry already in srid comes back as it is and any other fails with an error naming both.
CREATE SCHEMA SDO_CS;
CREATE ALIAS SDO_CS.TRANSFORM FOR 'oracle.spatial.geometry.SdoOperators.transform';
