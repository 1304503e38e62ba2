import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Logs a few records; example/logging.properties puts QuavalorSimpleFormatter on the console.
 */
public class Example {
	private static final Logger LOG = Logger.getLogger(Example.class.getName());

	public static void main(String[] args) {
		LOG.info("Starting");
		// The formatter fills {0} from the parameter, so this prints "Hello, world".
		LOG.log(Level.INFO, "Hello, {0}", "world");
		LOG.log(Level.SEVERE, "Something failed", new IllegalStateException("boom"));
	}
}
