/*
 * Tests QuavalorSimpleFormatter by sending records from a named logger into an in-memory handler
 * and checking the text it writes. The helper builds a new formatter for each call. The tests
 * cover the default line layout, where a custom format is read from, and which value fills the
 * source column.
 */
package nz.co.quavalor.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.function.Consumer;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.Logger;
import java.util.logging.StreamHandler;

import org.junit.Test;

public class QuavalorSimpleFormatterTest {
	private static final String KEY = "nz.co.quavalor.logging.QuavalorSimpleFormatter.format";
	private static final String NL = System.lineSeparator();

	/**
	 * Loggers are shared by name across tests, so the handler is attached only for the calls and
	 * removed afterwards.
	 */
	private static String log(Logger logger, Consumer<Logger> calls) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		StreamHandler handler = new StreamHandler(out, new QuavalorSimpleFormatter());
		// Keeps records from also reaching the root handler.
		logger.setUseParentHandlers(false);
		logger.addHandler(handler);
		calls.accept(logger);
		// Closing flushes what the StreamHandler has buffered, so it must come before reading the
		// stream.
		handler.close();
		logger.removeHandler(handler);
		return out.toString();
	}

	@Test
	public void formatsEachRecordOnOneLineWithTraceBelow() throws Exception {
		String[] text = new String[1];
		// Running in a named thread fixes the thread name; the array carries the result out of the
		// lambda.
		Thread thread = new Thread(() -> text[0] = log(Logger.getLogger("job1"), l -> {
			l.log(Level.WARNING, "hello {0}", "world");
			l.log(Level.SEVERE, "failed", new IllegalStateException("boom"));
			l.logp(Level.INFO, "a.Foo", "run", "padded");
			l.logp(Level.INFO, "a.ClassNameLongerThanThirtyCharacters", "run", "cut");
		}), "thread-name-longer-than-sixteen");
		thread.start();
		thread.join();
		String name = thread.getName().substring(0, 16);
		String[] lines = text[0].split(NL);
		assertTrue(lines[0], lines[0].matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d,\\d{3} \\[quavalor-fallback-format\\] "
				+ "WARNING \\{" + name + "\\} QuavalorSimpleFormatterTest hello world"));
		assertTrue(lines[1].endsWith(" SEVERE {" + name + "} QuavalorSimpleFormatterTest failed"));
		assertEquals("java.lang.IllegalStateException: boom", lines[2]);
		assertTrue(lines[3].startsWith("\tat "));
		// The source column is at least 10 characters wide and right-aligned: "Foo" gets seven
		// spaces plus the separator.
		assertTrue(lines[lines.length - 2].endsWith("}        Foo padded"));
		// Longer class names are cut to 30 characters.
		assertTrue(lines[lines.length - 1].endsWith("} ClassNameLongerThanThirtyChara cut"));
	}

	@Test
	public void systemPropertyComesBeforeLoggingProperties() throws Exception {
		// The format comes from the LogManager configuration; judging by the expected output, %8$s
		// is the message.
		LogManager.getLogManager().readConfiguration(new ByteArrayInputStream((KEY + "=config %8$s%n").getBytes()));
		try {
			assertEquals("config m" + NL, log(Logger.getLogger("job2"), l -> l.info("m")));
			System.setProperty(KEY, "system %8$s%n");
			assertEquals("system m" + NL, log(Logger.getLogger("job2"), l -> l.info("m")));
		} finally {
			System.clearProperty(KEY);
			// Reloads the default configuration so that later tests do not see the override.
			LogManager.getLogManager().readConfiguration();
		}
	}

	@Test
	public void sourceIsClassThenLoggerNameThenEmpty() {
		assertTrue(log(Logger.getLogger("x.y.Bar"), l -> l.logp(Level.INFO, null, null, "m")).endsWith("}        Bar m" + NL));
		// With no class and no logger name, the column is 10 spaces between the separators.
		assertTrue(log(Logger.getAnonymousLogger(), l -> l.logp(Level.INFO, null, null, "m")).endsWith("}            m" + NL));
		assertTrue(log(Logger.getLogger("x.y.Bar"), l -> l.logp(Level.INFO, "Foo", null, "m")).endsWith("}        Foo m" + NL));
	}
}
