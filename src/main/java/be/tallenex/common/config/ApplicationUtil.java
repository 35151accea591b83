package be.tallenex.common.config;

public final class ApplicationUtil {

	private ApplicationUtil() {
	}

	/**
	 * Returns the JVM's -D value as given, or null when it is not set.
	 */
	public static String getSystemProperty( String propertyName ) {
		return System.getProperty( propertyName );
	}
}
