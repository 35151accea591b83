package be.tallenex.common;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Test helper: runs a main class of the test classpath in a new JVM, for code that reads its
 * -D options once per JVM, ends the JVM or needs a second process.
 */
public final class ChildJvm {

	private ChildJvm() {
	}

	/**
	 * Starts java with the test classpath, then the given options, main class and arguments.
	 */
	public static Process start( String... arguments ) throws IOException {
		List<String> command = new ArrayList<>( Arrays.asList( System.getProperty( "java.home" ) + "/bin/java",
				"-cp", System.getProperty( "java.class.path" ) ) );
		command.addAll( Arrays.asList( arguments ) );
		return new ProcessBuilder( command ).redirectErrorStream( true ).start();
	}

	/**
	 * Reads all the child printed, stdout and stderr, and waits for it to end.
	 */
	public static String output( Process process ) throws Exception {
		String output = new String( process.getInputStream().readAllBytes(), StandardCharsets.UTF_8 );
		process.waitFor();
		return output;
	}
}
