/*
 * Turns each log record into one line of text using a String.format pattern, chosen once at
 * construction. format fills nine positional arguments: timestamp, full source, short class name,
 * method, thread name, thread id, localized level, formatted message and any stack trace.
 */
package nz.co.quavalor.logging;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;
import java.util.logging.Formatter;
import java.util.logging.LogManager;
import java.util.logging.LogRecord;

/**
 * Class for simple logging
 */
public class QuavalorSimpleFormatter extends Formatter {
	private static final String propertyName = "nz.co.quavalor.logging.QuavalorSimpleFormatter.format";
	private final String format;
	/**
	 * This one Date is reset for every record, so sharing it across threads depends on format
	 * being synchronized.
	 */
	private final Date date;
	
	public QuavalorSimpleFormatter() {
		this.format = getSimpleFormat();
	    this.date = new Date();
	}
	
	@Override
	public synchronized String format(LogRecord logRecord) {
		this.date.setTime(logRecord.getMillis());
	    String source;
	    if (logRecord.getSourceClassName() != null) {
	      source = logRecord.getSourceClassName();
	    } else {
	      source = logRecord.getLoggerName();
	    }
	    if (source == null) {
	      source = "";
	    }
	    // With no dot, lastIndexOf gives -1 and substring(0) keeps the whole name; "a.b.Foo"
	    // yields "Foo".
	    int lastIndex = source.lastIndexOf('.');
	    String sourceClass = source.substring(lastIndex + 1);
	    String sourceMethod = "";
	    if (logRecord.getSourceMethodName() != null) {
	      sourceMethod = logRecord.getSourceMethodName();
	    }
	    String message = formatMessage(logRecord);
	    String throwable = "";
	    if (logRecord.getThrown() != null) {
	      StringWriter sw = new StringWriter();
	      PrintWriter pw = new PrintWriter(sw);
	      // The leading newline starts the stack trace on its own line after the message.
	      pw.println();
	      logRecord.getThrown().printStackTrace(pw);
	      pw.close();
	      throwable = sw.toString();
	    }
	    // Arguments map to %1$ through %9$; the fallback pattern uses only 1, 3, 5, 7, 8 and 9.
	    return String.format(this.format, this.date, source, sourceClass, sourceMethod, Thread.currentThread().getName(), Thread.currentThread().getId(), logRecord.getLevel().getLocalizedName(), message, throwable);
	  }
	
	// The system property takes precedence over the LogManager property; otherwise a fallback format is used.
	private static String getSimpleFormat() {
	    String simpleFormat = System.getProperty(propertyName);
	    String LogMgrFormat = LogManager.getLogManager().getProperty(
	    		propertyName);
	    if (simpleFormat != null) {
	      return simpleFormat;
	    }
	    if (LogMgrFormat != null) {
	      return LogMgrFormat;
	    }
	    return "%1$tY-%1$tm-%1$td %1$tH:%1$tM:%1$tS,%1$tL [quavalor-fallback-format] %7$s {%5$.16s} %3$10.30s %8$s%9$s%n";
	  }
}
