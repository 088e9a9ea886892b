<?xml version="1.0" encoding="UTF-8"?>
<!-- Full to brief map of the Dataset record type: identifier and title only. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform"
    xmlns:ds="http://www.example.com/dataset">
  <xsl:template match="ds:Dataset">
    <ds:Dataset><xsl:copy-of select="ds:identifier|ds:title"/></ds:Dataset>
  </xsl:template>
</xsl:stylesheet>
