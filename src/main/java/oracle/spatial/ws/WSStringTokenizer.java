package oracle.spatial.ws;

/**
 * Splits a string on a delimiter that is a whole, possibly multi-character string, unlike
 * java.util.StringTokenizer, which splits on any of the delimiter's characters. Empty tokens
 * between adjacent delimiters are skipped.
 */
public class WSStringTokenizer
{
  String str;
  String delim;
  int pos = 0;

  public WSStringTokenizer(String str, String delim)
  {
    this.str = str;
    this.delim = delim;
    skipDelims();
  }

  void skipDelims()
  {
    // delim must not be empty, or this loop never ends.
    while (str.startsWith(delim, pos))
      pos += delim.length();
  }

  public boolean hasMoreTokens()
  {
    return pos < str.length();
  }

  public String nextToken()
  {
    if (!hasMoreTokens())
      throw new java.util.NoSuchElementException();
    int end = str.indexOf(delim, pos);
    if (end == -1)
      end = str.length();
    String token = str.substring(pos, end);
    // pos stops on the delimiter so skipDelims consumes it and any repeats after it. Trailing
    // delimiters leave no empty token, e.g. "a::b::" on "::" gives "a" and "b".
    pos = end;
    skipDelims();
    return token;
  }
}
