package oracle.spatial.ws.cache;

import java.sql.Timestamp;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.OffsetDateTime;
import java.time.OffsetTime;
import java.time.format.DateTimeParseException;
import java.util.Date;

/**
 * Reads the XML Schema date, time and dateTime forms of filter and transaction values.
 */
public class DateUtil
{
  /**
   * Returns a Timestamp. A value with a time zone (Z or +hh:mm) is taken at that instant; one
   * without is local time. A time alone falls on 1970-01-01.
   */
  public static Date parse(String value) throws DateException
  {
    if (value == null)
      throw new DateException("null date");
    String s = value.trim();
    try
    {
      // A T after the first character marks a dateTime.
      if (s.indexOf('T') > 0)
      {
        // Zone signs are sought only after the T, so the date's own hyphens are not read as an
        // offset.
        if (hasZone(s, s.indexOf('T')))
          return Timestamp.from(OffsetDateTime.parse(s).toInstant());
        return Timestamp.valueOf(LocalDateTime.parse(s));
      }
      // A colon at index 2 marks the hh:mm:ss form.
      if (s.indexOf(':') == 2)
      {
        if (hasZone(s, 0))
          return Timestamp.from(OffsetTime.parse(s).atDate(LocalDate.of(1970, 1, 1)).toInstant());
        return Timestamp.valueOf(LocalTime.parse(s).atDate(LocalDate.of(1970, 1, 1)));
      }
      // a date, with an optional zone that the day ignores
      int zone = s.indexOf('Z') > 0 ? s.indexOf('Z') : (s.lastIndexOf('+') > 0 ? s.lastIndexOf('+') :
                 (s.lastIndexOf('-') > 7 ? s.lastIndexOf('-') : -1));
      // A date's own hyphens sit at indexes 4 and 7, so only a later hyphen starts an offset. The
      // zone is cut off before parsing.
      if (zone > 0)
        s = s.substring(0, zone);
      return Timestamp.valueOf(LocalDate.parse(s).atStartOfDay());
    }
    catch (DateTimeParseException e)
    {
      throw new DateException(value);
    }
  }

  static boolean hasZone(String s, int from)
  {
    return s.endsWith("Z") || s.indexOf('+', from) > 0 || s.indexOf('-', from + 1) > 0;
  }
}
