/*
 * Checked exception for CSW processing that carries an optional exception code and locator, plus a
 * wrapped cause kept in its own field. The printing and toString overrides report that wrapped
 * cause.
 */
package oracle.spatial.csw;

import java.io.PrintStream;
import java.io.PrintWriter;

/**Class CSWException represents exception information being returned
 *
 */
public class CSWException extends Exception {

		
  /**
   * code and locator start as empty strings. Only the four-argument constructor sets them.
   */
  public String code = "";
  public String locator = "";

  /**
   * Kept outside Throwable's own cause mechanism, so getCause() stays null unless initCause is
   * called.
   */
  public Throwable origException = null;


	public CSWException() {
	}

	public CSWException(Throwable orig) {
		origException = orig;
	}

 
	public CSWException(String pMessage) {
		super(pMessage);
	}

	public CSWException(String pMessage, Throwable orig) {
		super(pMessage);
		origException = orig;
	}

  public CSWException(String code, String locator, String message, Throwable orig) {
    super(message);
      this.code = code;
      this.locator = locator;
      this.origException = orig;
  }

  public String getCode() { return code; }
  public String getLocator() { return locator; }


	public void printStackTrace() {
		printStackTrace(System.err);
	}

	/**
	 * With a wrapped exception, prints this exception's toString and then the wrapped stack trace
	 * in place of its own. Locking the writer keeps both parts together when other threads also
	 * lock it.
	 */
	public void printStackTrace(PrintWriter p) {
		if (origException == null)
			super.printStackTrace(p);
		else {
			synchronized(p) {
				p.println(this);
				origException.printStackTrace(p);
			}
		}
	}

	public void printStackTrace(PrintStream s) {
		if (origException == null)
			super.printStackTrace(s);
		else {
			synchronized(s) {
				s.println(this);
				origException.printStackTrace(s);
			}
		}
	}



	/**
	 * Leaves out the class name. For example, message "bad" with a wrapped cause gives
	 * "Message:bad", a newline, "Original exception :", a newline, then the cause's toString.
	 */
	public String toString() {
		String ret = "Message:" + getMessage() + "\n";
		if (origException != null) {
			ret += "Original exception :\n" + origException.toString();
		}
		return ret;
	}
}
