package oracle.spatial.ws;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

/**
 * <p/>
 * The Logger class offers a way to print textual info on servers and web app in
 * a more manageable way than with simple System.out.println() commands.<BR>
 * <p/>
 * Every logger has a name, and displays log info according to its log level
 * and flags. The default name is "global", the default level is INFO, and the
 * default flags do not contain any optional information.<BR>
 * Every logger created through getLogger() is registered by its name.
 * The setGlobal*() / addGlobal*() calls without a prefix apply to all
 * registered loggers; the variants taking a prefix apply only to the loggers
 * whose name begins with that prefix.<BR>
 * You can create several loggers for specific components of your application,
 * for instance loggers called :<BR>
 * - data_connection<BR>
 * - data_connection.errorLogger<BR>
 * - algorithms.regression<BR>
 * ...<BR>
 * This way, you will be able to indicate quickly which part application
 * produces which log. You will then later be able to alter it's output by
 * setting<BR>
 * - output (which output stream we are using for writing),<BR> 
 * - level (what level of info to display),<BR>
 * - flags (what optional information to show).<BR>
 * <p/>
 * <p/>
 * The log levels are 6, from the most information to the least:<BR>
 * - FINEST<BR>
 * - DEBUG<BR>
 * - INFO<BR>
 * - WARN<BR>
 * - ERROR<BR>
 * - FATAL<BR>
 * <p/>
 * You can add optional information to your logs, such as the time or the
 * name of the thread producing the log.<BR>
 * Flags are bit values which can be combined with bitwise or.<BR>
 * <p/>
 * Here is a list of allowed flags so far:<BR>
 * - LOG_TIME<BR>
 * - LOG_THREAD_NAME<BR>
 * 
 */
public class Logger
{
  /*********************************************************************
   * *** LEVEL CONSTANTS *** (the lowest is the finest detailed)
   *********************************************************************/

  /**
   * Log level indicating critical failure of the application/server.
   */
  public static final int LEVEL_FATAL = 9;

  /**
   * Log level indicating the application encountered an error.
   */
  public static final int LEVEL_ERROR = 7;

  /**
   * Log level indicating the application encountered minor problems.
   */
  public static final int LEVEL_WARN = 5;

  /**
   * Log level for normal application running info.
   */
  public static final int LEVEL_INFO = 4;

  /**
   * Log level for debugging details.
   */
  public static final int LEVEL_DEBUG = 3;

  /**
   * The most detailed level.
   */
  public static final int LEVEL_FINEST = 0;

  /*********************************************************************
   * *** FLAG CONSTANTS ***
   *********************************************************************/

  /**
   * Flag indicating that we want to log the thread name.
   */
  public static final int LOG_THREAD_NAME = 0x1;

  /**
   * Flag indicating that we want to show the time while logging.
   */
  public static final int LOG_TIME = 0x2;
  
  /*********************************************************************
   * *** VARIABLES ***
   *********************************************************************/

  //static vars

  /** All created loggers, by name. */
  static Hashtable globalLoggers = new Hashtable(37);

  /**
   * Global logger default level, which applies by default when creating loggers.
   */
  static int globalLevel = LEVEL_INFO;

  /**
   * Flags used by default when creating loggers.
   */
  static int globalFlags = 0;

  /** Global output streams. */
  static PrintStream globalHandlers[] = new PrintStream[]
      {
        System.out
      };


  //instance vars

  /** Log level, this one is used to set how much info is shown (one logger). */
  int mLevel = globalLevel;

  /** Log flags, used to set which info is shown (one logger). */
  int mFlags = globalFlags;


  /** Output streams. */
  PrintStream mHandlers[] = new PrintStream[]
      {
        System.out
      };
  /** Name of the logger, displayed on log messages. Defaults to "global". */
  String mName = "global";

  /*********************************************************************
   * *** FUNCTIONS ***
   *********************************************************************/

  /** Use getLogger() to create loggers. */
  protected Logger()
  {
  }



  //------------------------------------------------
  //------- Logger instances managment  ------------
  //------------------------------------------------

  /**
   * Returns a new instance given the logger name (with default log level and
   * the global output streams), and adds it to the list of registered loggers.
   */
  public static Logger getLogger(String name)
  {
    // A second call with the same name replaces the registered logger, so later global changes
    // reach only the newest instance.
    Logger logger = new Logger();
    logger.mName = name;

    // set the message handlers
    logger.mHandlers = new PrintStream[globalHandlers.length];
    for (int i = 0; i < globalHandlers.length; ++i)
    {
      // Copies the current global streams, so streams added later with addGlobalOutputStream reach
      // this logger through that call and not through this array.
      logger.mHandlers[i] = globalHandlers[i];
    }

    // adds the newly created logger ot the list and returns it
    globalLoggers.put(name, logger);
    return logger;
  }

  /**
   * Returns a new Logger instance given the logger name and log level, and
   * adds it to the list of registered loggers.
   */
  public static Logger getLogger(String name, int level)
  {
    // creates a new instance of the logger
    Logger logger = new Logger();
    // sets name and level
    logger.mName = name;
    // Like the one-argument variant, mHandlers is copied from the current globalHandlers.
    logger.mHandlers = globalHandlers.clone();
    logger.mLevel = level;
    // add the logger to the list and returns
    globalLoggers.put(name, logger);
    return logger;
  }



  //-----------------------------------------
  //------- Log level methods  ------------
  //-----------------------------------------

  /**
   * Set globally the level of every logger.
   */
  public static void setGlobalLevel(int level)
  {
    // Stored as the default, but mLevel is initialised from globalLevel only when the Logger
    // instance itself is created.
    globalLevel = level;

    // get all loggers and changes their log level as requested
    Logger[] matchingLoggers = getAllLoggers();

    for (int iCount = 0; iCount < matchingLoggers.length; ++iCount)
    {
      // Levels are thresholds: a logger prints a message when mLevel is at most that message's
      // level, so level 0 (FINEST) prints everything and 9 prints only FATAL.
      matchingLoggers[iCount].mLevel = level;
    }
  }

  /**
   * This function can change level only for some specific Loggers. Logger we want
   * to act on is given by the prefix of its name.
   *
   * @param level Log level to set logger to (one of the constants).
   * @param entry Entry indicating which Loggers should change.
   */
  public static void setGlobalLevel(int level, String entry)
  {
    // we get an array containing only loggers matching the request
    Logger[] matchingLoggers = getAllLoggers(entry);

    // modifies log level of all loggers corresponding
    for (int iCount = 0; iCount < matchingLoggers.length; ++iCount)
    {
      // Changes only existing loggers and not the global default, so loggers created later with a
      // matching name do not inherit it.
      matchingLoggers[iCount].mLevel = level;
    }
  }

  public static int getGlobalLevel()
  {
    return globalLevel;
  }



  //-----------------------------------------
  //------- Log flags txt methods  ------------
  //-----------------------------------------

  /** Sets the default flags and the flags of every logger. */
  public static void setGlobalFlags(int p_globalFlags)
  {
    // The new flags apply to existing loggers and become the default for later ones.
    globalFlags = p_globalFlags;

    // applies all the flags over all the loggers
    Logger[] loggers = getAllLoggers();
    for (int iCount = 0; iCount < loggers.length; ++iCount)
    {
      loggers[iCount].mFlags = p_globalFlags;
    }
  }

  /**
   * This function can change flags only for some specific Loggers. Logger we want
   * to act on is given by the prefix of its name.
   */
  public static void setGlobalFlags(int flags, String entry)
  {
    // we get an array containing only loggers matching the request
    Logger[] matchingLoggers = getAllLoggers(entry);

    // modifies log flags of all loggers corresponding
    for (int iCount = 0; iCount < matchingLoggers.length; ++iCount)
    {
      matchingLoggers[iCount].mFlags = flags;
    }
  }

  /**
   * This function get flags used by Loggers by default. This function
   * does not return instance log flags.
   */
  public static int getGlobalFlags()
  {
    return globalFlags;
  }

  /**
   * Sets the global level and flags from the following properties:<BR>
   * - log_level (FATAL, ERROR, WARN, INFO, DEBUG or FINEST; INFO otherwise)<BR>
   * - log_thread or log_thread_name ("true" to log the thread name)<BR>
   * - log_time ("true" to log the time)<BR>
   * The settings are applied to all registered loggers.
   */
  public static void readGlobalConfig(Properties p_ConfigProperties)
  {
    // Level names match case-insensitively; a missing or unknown value resets the level to INFO
    // instead of keeping the current one.
    String sProp = null;

    // get the values of the configuration
    sProp = p_ConfigProperties.getProperty("log_level");
    int logLevel = LEVEL_INFO;
    if (sProp != null)
    {
      // seeks for the requested log level
      if (sProp.equalsIgnoreCase("FATAL"))
      {
        logLevel = LEVEL_FATAL;
      } 
      else if (sProp.equalsIgnoreCase("ERROR"))
      {
        logLevel = LEVEL_ERROR;
      } 
      else if (sProp.equalsIgnoreCase("WARN"))
      {
        logLevel = LEVEL_WARN;
      } 
      else if (sProp.equalsIgnoreCase("INFO"))
      {
        logLevel = LEVEL_INFO;
      } 
      else if (sProp.equalsIgnoreCase("DEBUG"))
      {
        logLevel = LEVEL_DEBUG;
      } 
      else if (sProp.equalsIgnoreCase("FINEST"))
      {
        logLevel = LEVEL_FINEST;
      } 
      else
      {
        // makes INFO by default (case where the value is unknown)
        logLevel = LEVEL_INFO;
      }
    }

    // seeks for the thread name property
    sProp = p_ConfigProperties.getProperty("log_thread");
    // log_thread takes precedence; log_thread_name is read only when log_thread is absent.
    if (sProp == null)
    {
      sProp = p_ConfigProperties.getProperty("log_thread_name");
    }
    String sLogThreadName = sProp; // may be null

    sProp = p_ConfigProperties.getProperty("log_time");
    String sLogTime = sProp; // may be null

    // setting flags
    int logFlags = 0;
    // Any value other than "true", ignoring case, leaves the flag off. For example, both set gives
    // 0x1 | 0x2 = 3.
    if ((sLogThreadName != null) && (sLogThreadName.equalsIgnoreCase("true")))
    {
      logFlags = logFlags | LOG_THREAD_NAME;
    }
    if ((sLogTime != null) && (sLogTime.equalsIgnoreCase("true")))
    {
      logFlags = logFlags | LOG_TIME;
    }

    // setting level and flags matching the configuration
    setGlobalLevel(logLevel);
    // Level and flags are applied to all registered loggers, overriding any per-logger or prefix
    // settings.
    setGlobalFlags(logFlags);
  }



  //-----------------------------------------
  //------- Log output streams methods  --------------
  //-----------------------------------------

  /**
   * Set globally the output stream of every logger.
   */
  public static void setGlobalOutputStream(PrintStream handler)
  {
    // Replaces all global streams with this single one, dropping any added earlier.
    globalHandlers = new PrintStream[1];
    globalHandlers[0] = handler;

    // applies all the handler over all the loggers
    Logger[] loggers = getAllLoggers();
    for (int iCount = 0; iCount < loggers.length; ++iCount)
    {
      // A null handler leaves every logger with no output stream, as setOutputStream handles null
      // that way.
      loggers[iCount].setOutputStream(handler);
    }
  }

  /**
   * This function can change the output of only some specific Loggers. Logger we
   * want to act on is given by the prefix of its name.
   *
   * @param handler OutputStream to use as a log destination
   * @param entry   Entry indicating which Loggers should change.
   */
  public static void setGlobalOutputStream(PrintStream handler, String entry)
  {
    // we get an array containing only loggers matching the request
    Logger[] matchingLoggers = getAllLoggers(entry);

    // modifies log output stream of all loggers corresponding
    for (int iCount = 0; iCount < matchingLoggers.length; ++iCount)
    {
      // Global defaults stay unchanged; only the matching existing loggers are affected.
      matchingLoggers[iCount].setOutputStream(handler);
    }
  }

  /**
   * Adds an output stream to the global output streams and to every logger.
   *
   * @return the number of global output streams.
   */
  public static int addGlobalOutputStream(PrintStream handler)
  {
    // creates a temp storage to store handlers
    PrintStream[] tempGlobalOutput = globalHandlers;

    // new instance of the globalHandlers
    globalHandlers = new PrintStream[tempGlobalOutput.length + 1];

    // add the old content to the new array
    System.arraycopy(tempGlobalOutput, 0, globalHandlers, 0, tempGlobalOutput.length);
    // Appended last, so the existing streams keep their order and receive output first.
    globalHandlers[tempGlobalOutput.length] = handler;

    // get all loggers and applies the increase of the output stream size
    Logger[] allLoggers = getAllLoggers();
    for (int iCount = 0; iCount < allLoggers.length; ++iCount)
    {
      // Every registered logger gets the stream appended even if it already has it, in which case
      // it writes each message there twice.
      allLoggers[iCount].addOutputStream(handler);
    }

    return globalHandlers.length;
  }

  /**
   * This function can add an additional output stream to only some specific
   * Loggers, those whose name begins with the entry.
   *
   * @param handler OutputStream to use as a log supplementary destination
   * @param entry   Entry indicating which Loggers should change.
   * @return the number of global output streams.
   */
  public static int addGlobalOutputStream(PrintStream handler, String entry)
  {
    // we get an array containing only loggers matching the request
    Logger[] matchingLoggers = getAllLoggers(entry);

    // modifies log output stream of all loggers corresponding
    for (int iCount = 0; iCount < matchingLoggers.length; ++iCount)
    {
      matchingLoggers[iCount].addOutputStream(handler);
    }

    // Returns the global count, which this variant does not change, not the number of streams of
    // the matching loggers.
    return globalHandlers.length;
  }



  //---------------------------------------------------
  //------- Log functions (to output stream(s))------------
  //---------------------------------------------------
  /**
   * Display a log message of level level. Log will be flagged with the name of
   * the corresponding logger and written to it's output stream(s)
   * (System.out by default).
   *
   * @param msg String to write in the log file
   */
  public void fatal(String msg)
  {
    // checks if the logger log this level of info
    if(mLevel > LEVEL_FATAL)
    {
      // Nothing is printed only when mLevel exceeds 9; with the defined constants FATAL is always
      // printed.
      return;
    }

    // The message is written to every non-null stream of this logger and flushed after each one.
    print("FATAL", msg);
  }

  /**
   * Display a log message of level level. Log will be flagged with the name of
   * the corresponding logger and written to it's output stream(s)
   * (System.out by default)
   *
   * @param exception Exception described in the log file
   */
  public void fatal(Exception exception)
  {
    // checks if the logger log this level of info
    if(mLevel > LEVEL_FATAL)
    {
      return;
    }

    // The full stack trace becomes the message text.
    print("FATAL", dumpException(exception));
  }

  /**
   * Display logger log messages of level level. Log will be flagged with the
   * origin and method, it will contain the corresponding message, and it
   * will be written to it's output stream(s) (System.out by default).
   *
   * @param origin  Strings indicating calling class/object/whatever name
   * @param method  Strings indicating calling method name
   * @param message String describing error/exception
   */
  public void fatal(String message, String origin, String method)
  {
    // checks if the logger log this level of info
    if(mLevel > LEVEL_FATAL)
    {
      return;
    }

    // write to log file using specific method
    print("FATAL", message, origin, method);
  }

  public void error(String msg)
  {
    // checks if the logger log this level of info
    if(mLevel > LEVEL_ERROR)
    {
      return;
    }

    print("ERROR", msg);
  }

  public void error(String msg, String origin, String method)
  {
    // checks if the logger log this level of info
    if(mLevel > LEVEL_ERROR)
    {
      return;
    }

    print("ERROR", msg, origin, method);
  }

  public void error(Exception exception)
  {
    // checks if the logger log this level of info
    if(mLevel > LEVEL_ERROR)
    {
      return;
    }

    print("ERROR", dumpException(exception));
  }

  public void warn(String msg)
  {
    // checks if the logger log this level of info
    if(mLevel > LEVEL_WARN)
    {
      return;
    }

    print("WARN", msg);
  }

  public void warn(String msg, String origin, String method)
  {
    // checks if the logger log this level of info
    if(mLevel > LEVEL_WARN)
    {
      return;
    }

    print("WARN", msg, origin, method);
  }

  public void warn(Exception exception)
  {
    // checks if the logger log this level of info
    if(mLevel > LEVEL_WARN)
    {
      return;
    }

    print("WARN", dumpException(exception));
  }

  public void info(String msg)
  {
    // checks if the logger log this level of info
    if(mLevel > LEVEL_INFO)
    {
      return;
    }

    print("INFO", msg);
  }

  public void info(String msg, String origin, String method)
  {
    // checks if the logger log this level of info
    if(mLevel > LEVEL_INFO)
    {
      return;
    }

    print("INFO", msg, origin, method);
  }

  public void info(Exception exception)
  {
    // checks if the logger log this level of info
    if(mLevel > LEVEL_INFO)
    {
      return;
    }

    print("INFO", dumpException(exception));
  }

  public void debug(String msg)
  {
    // checks if the logger log this level of info
    if(mLevel > LEVEL_DEBUG)
    {
      return;
    }

    print("DEBUG", msg);
  }

  public void debug(String msg, String origin, String method)
  {
    // checks if the logger log this level of info
    if(mLevel > LEVEL_DEBUG)
    {
      return;
    }

    print("DEBUG", msg, origin, method);
  }

  public void debug(Exception exception)
  {
    // checks if the logger log this level of info
    if(mLevel > LEVEL_DEBUG)
    {
      return;
    }

    print("DEBUG", dumpException(exception));
  }

  public void finest(String msg)
  {
    // checks if the logger log this level of info
    if(mLevel > LEVEL_FINEST)
    {
      return;
    }

    print("FINEST", msg);
  }

  public void finest(String msg, String origin, String method)
  {
    // checks if the logger log this level of info
    if(mLevel > LEVEL_FINEST)
    {
      return;
    }

    print("FINEST", msg, origin, method);
  }

  public void finest(Exception e)
  {
    // checks if the logger log this level of info
    if(mLevel > LEVEL_FINEST)
    {
      return;
    }

    print("FINEST", dumpException(e));
  }



  //-----------------------------------------
  //------- Log level methods  ------
  //-----------------------------------------

  /**
   * Set log level for a specific logger.
   *
   * @param logLevelToSet one of Logger constants. They indicates what information
   *                      levels the logger will write to registered handlers.
   */
  public void setLevel(int logLevelToSet)
  {
    // Any int is accepted; values between the constants work as thresholds too, for example 6
    // shows ERROR and FATAL but not WARN.
    mLevel = logLevelToSet;
  }

  /**
   * Get log level of the logger.
   */
  public int getLevel()
  {
    return mLevel;
  }



  //-----------------------------------------
  //------- Log flags methods  ------------
  //-----------------------------------------

  /**
   * Set log flags for the current Logger. This method is not a default settings
   * modifier and apply only to the current Logger.
   *
   * @param loggerFlagsToSet one of the Logger flags. They indicates what
   *                         optional stuff is logged.
   */
  public void setFlags(int loggerFlagsToSet)
  {
    // Only bits 0x1 and 0x2 affect output; other set bits make the header empty of both options
    // but still differ from zero.
    mFlags = loggerFlagsToSet;
  }

  /**
   * Get flags of the logger.
   */
  public int getFlags()
  {
    return mFlags;
  }



  //-----------------------------------------
  //------- Output stream(s) methods  -----------
  //-----------------------------------------

  /**
   * Set output stream for the current Logger. This method is not a default settings
   * modifier and apply only to the current Logger. If null is passed to the function,
   * no output stream is registered.
   *
   * @param outputIndicatedByTheLogger one of the Logger output streams. They
   *                                   indicates where to write the logs.
   */
  public void setOutputStream(PrintStream outputIndicatedByTheLogger)
  {
    if(outputIndicatedByTheLogger == null)
    {
      // An empty array rather than null keeps the print loops working and makes them write
      // nothing.
      mHandlers = new PrintStream[0]; // restarts to zero output handler
      return;
    }

    mHandlers = new PrintStream[1];
    mHandlers[0] = outputIndicatedByTheLogger;
  }

  /**
   * Adds an output stream for the current Logger. This method is not a default
   * settings function and apply only to the current Logger.
   *
   * @param outputIndicatedByTheLogger one of the Logger output streams. They
   *                                   indicates where to write the logs.
   */
  public int addOutputStream(PrintStream outputIndicatedByTheLogger)
  {
    // creates a back up of the instance handlers
    PrintStream[] tmpStoringPrintStream = mHandlers;

    // creates a new PrintStream array (one additionnal storage place)
    mHandlers = new PrintStream[tmpStoringPrintStream.length + 1];

    // recopies old PrintStreams
    System.arraycopy(tmpStoringPrintStream, 0, mHandlers, 0, tmpStoringPrintStream.length);

    // Null may be stored here; print skips null entries.
    mHandlers[tmpStoringPrintStream.length] = outputIndicatedByTheLogger;

    // Returns the new number of streams of this logger.
    return mHandlers.length;
  }



  //-----------------------------------------------------
  //------- Log functions (arrays, long txts, ..)  ------------
  //-----------------------------------------------------

  /**
   * Writes a message with the logger name header to all output streams.
   */
  private void print(String level, String msg)
  {
    // Define the message that we will write.
    // This message is composed of the logger name (once) and log header, containing
    //- the optionnal information (such as thread name or log time)
    //- the log level
    //then the message itself (passed in the call)
    // All of this is managed by testing the flags logger field.

    String header_message = null;

    // no flags
    if(mFlags == 0)
    {
      // Header without options, for example "[oracle.spatial.ws.CacheLoader, WARN] msg".
      header_message = "[" + mName + ", " + level + "] " + msg;
    }
    // Thread Name + Log Time
    else if(((mFlags & LOG_TIME) != 0) && ((mFlags & LOG_THREAD_NAME) != 0))
    {
      // Both options: date, then the thread name after a '#'.
      header_message = "[" + mName + ", " + new Date() + "," + "#" +
          Thread.currentThread().getName() + ", " + level + "] " +
          msg;
    }
    // Thread Name only
    else if((mFlags & LOG_THREAD_NAME) != 0)
    {
      header_message = "[" + mName + ", " + "#" + Thread.currentThread().getName() +
          "," + level + "] " + msg;
    }
    // Log Time only
    else if((mFlags & LOG_TIME) != 0)
    {
      // If mFlags contains only bits other than 0x1 and 0x2, no branch matches and "null" is
      // printed.
      header_message = "[" + mName + ", " + new Date() + ", " + level + "] " +
          msg;
    }

    // Writes the writeable message to all local Logger output streams.
    for(int iCount = 0; iCount < mHandlers.length; ++iCount)
    {
      // checks if the handler is not null (meaning it is writeable)
      if(mHandlers[iCount] != null)
      {
        // Flushing after every line makes each message visible at once, at the cost of speed.
        mHandlers[iCount].println(header_message);
        mHandlers[iCount].flush();
      }
    }
  }

  private void print(String level, String msg, String origin, String method)
  {
    // Define the message that we will write.
    // This message is composed of the origin and method and log header, containing
    //- the optionnal information (such as thread name or log time)
    //- the log level then the message itself (passed in the call)
    // All of this is managed by testing the flags logger field.

    String header_message = null;

    // no flags
    if(mFlags == 0)
    {
      // Uses origin and method in place of the logger name, for example "[Cls::run, INFO] msg".
      header_message = "[" + origin + "::" + method + ", " + level + "] " + msg;
    }
    // Origin + Method + Thread Name + Log Time
    else if(((mFlags & LOG_TIME) != 0) && ((mFlags & LOG_THREAD_NAME) != 0))
    {
      header_message = "[" + origin + "::" + method + ", " + new Date() + ", " + "#" +
          Thread.currentThread().getName() + ", " + level + "] " +
          msg;
    }
    // Origin + Method + Thread Name only
    else if((mFlags & LOG_THREAD_NAME) != 0)
    {
      header_message = "[" + origin + "::" + method + ", " + "#" + Thread.currentThread().getName() +
          ", " + level + "] " + msg;
    }
    // Origin + Method + Log Time only
    else if((mFlags & LOG_TIME) != 0)
    {
      // This variant puts no space between "]" and the message.
      header_message = "[" + origin + "::" + method + ", " + new Date() + ", " + level + "]" +
          msg;
    }

    // Writes the writeable message to all local Logger output streams.
    for(int iCount = 0; iCount < mHandlers.length; ++iCount)
    {
      // checks if the handler is not null (meaning it is writeable)
      if(mHandlers[iCount] != null)
      {
        mHandlers[iCount].println(header_message);
        mHandlers[iCount].flush();
      }
    }
  }

  /**
   * Returns all registered loggers.
   */
  private static Logger[] getAllLoggers()
  {
    // creates the resulting array to get the values
    Logger[] allLoggersReturned = new Logger[0];

    // get all values of the loggers
    // toArray(new Logger[0]) allocates an array of the right size
    allLoggersReturned = (Logger[]) globalLoggers.values().toArray(new Logger[0]);

    // Taken as a snapshot, so loggers registered during an update are not included.
    return allLoggersReturned;
  }

  /**
   * Returns the registered loggers whose name begins with the entry.
   *
   * @param entry Entry to locate Loggers we want to return.
   */
  private static Logger[] getAllLoggers(String entry)
  {
    // creates the resulting array to get the values
    Logger[] allLoggersReturned = new Logger[0];

    // creates the list of Loggers that we will return
    ArrayList entryLoggerVector = new ArrayList(10);

    // tests each element of the hashtable
    Enumeration allRegisteredNames = globalLoggers.keys();
    // indexOf(entry) == 0 is a prefix test, so "data" matches both "data_connection" and
    // "database"; an empty entry matches every name.
    while(allRegisteredNames.hasMoreElements())
    {
      // gets the current element of the Enumeration
      String currentName = (String) allRegisteredNames.nextElement();
      // checks if the name of the Logger begins with the name given by the user
      // if yes, adds the Logger instance to the list.
      if((currentName != null) && (currentName.indexOf(entry) == 0))
      {
        entryLoggerVector.add(globalLoggers.get(currentName));
      }
    }

    // transforms the list to an array and fills the return array
    allLoggersReturned = (Logger[]) entryLoggerVector.toArray(new Logger[0]);

    return allLoggersReturned;
  }
 
  /**
   * Get stack trace of an exception.
   *
   * @param e Exception instance to dump
   */
  private static String dumpException(Exception e)
  {
    StringWriter sw = new StringWriter();
    PrintWriter pw = new PrintWriter(sw);
    // Prints the exception with its causes into the buffer; closing the writer releases nothing
    // external.
    e.printStackTrace(pw);
    pw.close();
    return sw.toString();
  }
}
