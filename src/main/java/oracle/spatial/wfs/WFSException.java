/*
 * Checked exception for WFS errors that can carry a code, a locator and a wrapped original
 * throwable. When an original is set, toString and the printStackTrace overrides print this
 * exception's message followed by the original's trace, in place of this exception's own stack.
 */
package oracle.spatial.wfs;

import java.io.PrintStream;
import java.io.PrintWriter;

public class WFSException extends Exception
{
  public String code = "";
  public String locator = "";
  /**
   * Kept in this field rather than passed to super, so getCause() stays null and only the
   * overrides below show it.
   */
  public Throwable origException = null;

  public WFSException()
  {
    super();
  }

  public WFSException(Throwable origException)
  {
    super();
    this.origException = origException;
  }

  public WFSException( String s )
  {
    super( s );
  }

  public WFSException( String s, Throwable t )
  {
    super(s);
    this.origException = t;
  }

  public WFSException( String code, String locator, String s, Throwable t )
  {
    super(s);
    this.code = code;
    this.locator = locator;
    this.origException = t;
  }

  public String getCode()
  {
    return code;
  }

  public String getLocator()
  {
    return locator;
  }

  public void printStackTrace()
  {
    printStackTrace(System.err);
  }

  public void printStackTrace(PrintWriter ps)
  {
    if ( origException == null )
    {
      super.printStackTrace(ps);
    }
    else
    {
      synchronized(ps)
      {
        ps.println(this);
        origException.printStackTrace(ps);
      }
    }
  }

  public void printStackTrace(PrintStream ps)
  {
    if ( origException == null )
    {
      super.printStackTrace(ps);
    }
    else
    {
      synchronized(ps)
      {
        ps.println(this);
        origException.printStackTrace(ps);
      }
    }
  }

  public String toString()
  {
    // For new WFSException(e), the result is "Message:null", a newline, "Original exception :",
    // another newline, then e.toString().
    String buf =  new String();

    buf += "Message:" + getMessage() + "\n";
    if ( origException != null )
      buf +=  "Original exception :\n" + origException.toString();
    return buf;
  }
}
