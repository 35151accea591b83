/*
 * Resolves configuration locations once, when the class is initialized, from JVM system
 * properties. It finds the root directory first, then the main config file, then the system config
 * file (created empty if absent), then the log4j XML file, which also sets up logging. Last, it
 * loads the system config file into Properties. The static initializers run in declaration order,
 * so every later field relies on CONFIG_DIRECTORY already being set, and SYSPROP_FILE relies on
 * SYSCONFIG_FILE. Each failure prints to standard error and ends the JVM with a status code, so
 * the first use of this class can terminate the process.
 */
package be.tallenex.common.config;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.xml.DOMConfigurator;

public final class ConfigurationUtil {
	/**
	 * System property naming the root config directory; when it is empty, user.home is used
	 * instead.
	 */
	public final static String ROOT_DIR_PROPERTY = "config.dir";
	
	/**
	 * This and the next two properties hold a path appended straight to the root directory with no
	 * separator, so the value must begin with one: root /etc/app plus /main.properties gives
	 * /etc/app/main.properties.
	 */
	private final static String CFG_FILE_PROPERTY = "config.cfgfile";
	
	private final static String SYSCFG_FILE_PROPERTY = "config.syscfgfile";	
	
	private final static String LOG_FILE_PROPERTY = "config.logfile";	

	public final static String PF = "";
	
	/**
	 * Indent prefix for paths printed to the console.
	 */
	public final static String TB = "--> ";

	/**
	 * Assigned as a side effect while CONFIG_DIRECTORY is resolved.
	 */
	private static String configDirPath;

	/*
	 * Locate the root config directory
	 */
	public final static String CONFIG_DIRECTORY = new Object() {
		// Exits with status 1 when the chosen directory is missing or is not a directory. The
		// returned path is the property value as given, not made absolute.
		public String getConfigDirectory() {
			ConfigurationUtil.configDirPath = ApplicationUtil.getSystemProperty(ROOT_DIR_PROPERTY);
			if ( StringUtils.isEmpty( ConfigurationUtil.configDirPath ) ) {
				String defaultConfigDirPath = System.getProperty( "user.home" );
				System.out.println( "getConfigDirectory - JVM parameter -D" + ROOT_DIR_PROPERTY + " is not provided, using user.home as '" + defaultConfigDirPath + "'!" );
				File defaultConfigDir = new File( defaultConfigDirPath );
				if (!defaultConfigDir.exists() || !defaultConfigDir.isDirectory()) {
					System.err.println( "The path to the configuration location is missing. Add following java option:" );
					System.err.println( TB + "'-D" + ROOT_DIR_PROPERTY +"=$CONFIG_ROOTDIR'" );
					System.exit( 1 );
				}
				return defaultConfigDirPath;
			} else {
				File configDir = new File( ConfigurationUtil.configDirPath );
				if (!configDir.exists() || !configDir.isDirectory()) {
					System.err.println( "The config dir '" + ConfigurationUtil.configDirPath + "' doesn't exist. "
							+ "Unable to locate its path:" );
					System.err.println( TB + "'" + configDir.getAbsolutePath() + "'" );
					System.exit( 1 );
				}
				System.out.println( "Application root configuration dir located at:" );
				System.out.println( TB + "'" + configDir.getAbsolutePath() + "'." );
				return ConfigurationUtil.configDirPath;				
			}
		}
	}.getConfigDirectory();
	
	/*
	 * Locate the entry point config file (it is the root config directory with
	 * a subpath)
	 */
	public final static String CONFIG_FILE = new Object() {
		public String getConfigFilePath() {
			String configFilePath = null;
			String configFileProperty = ApplicationUtil.getSystemProperty( CFG_FILE_PROPERTY );
			if ( null!=configFileProperty && configFileProperty.length()>0 ) {
				configFilePath = CONFIG_DIRECTORY + configFileProperty;
			} else {
				configFilePath = CONFIG_DIRECTORY + "/" + "config.properties";
			}
			File configFile = new File( configFilePath );
			// Status 2 is used for every config file that cannot be found. The path is returned in
			// absolute form, so it does not depend on the working directory.
			if ( !configFile.exists() || !configFile.isFile() ) {
				System.err.println( "The config file doesn't exist. Unable to locate its path:" );
				System.err.println( TB + "'" + configFile.getAbsolutePath()
						+ "'" );
				System.exit( 2 );
			}
			System.out.println( "Application config file located at:" );
			System.out.println( TB + "'" + configFile.getAbsolutePath() + "'." );
			return configFile.getAbsolutePath();
		}
	}.getConfigFilePath();
	
	/*
	 * Locate the system config file (it is the root config directory with
	 * a subpath); it is created when missing
	 */
	public final static String SYSCONFIG_FILE = new Object() {
		public String getConfigFilePath() {
			String configFilePath = null;
			String configFileProperty = ApplicationUtil.getSystemProperty( SYSCFG_FILE_PROPERTY );
			if ( null!=configFileProperty && configFileProperty.length()>0 ) {
				configFilePath = CONFIG_DIRECTORY + configFileProperty;
			} else {
				configFilePath = CONFIG_DIRECTORY + "/"
						+ "systemconfig.properties";
			}
			File configFile = new File( configFilePath );
			// A missing system config file is created empty. An IOException ends the process with
			// status 2 and prints nothing.
			if ( !configFile.exists() ) {
				try {
					configFile.createNewFile();
				} catch (IOException e) {
					System.exit( 2 );
				}
			}
			// Still reached when the path exists but is a directory.
			if ( !configFile.isFile() ) {
				System.err.println( "The config file doesn't exist. Unable to locate its path:" );
				System.err.println( TB + "'" + configFile.getAbsolutePath()
						+ "'" );
				System.exit( 2 );
			}
			System.out.println( "Application config file located at:" );
			System.out.println( TB + "'" + configFile.getAbsolutePath() + "'." );
			return configFile.getAbsolutePath();
		}
	}.getConfigFilePath();	
	
	/*
	 * Locate the logger config file
	 */
	public final static String LOG_FILE = new Object() {
		public String getLogConfigFilePath() {
			String configFilePath = null;
			String configFileProperty = ApplicationUtil.getSystemProperty( LOG_FILE_PROPERTY );
			if ( null!=configFileProperty && configFileProperty.length()>0 ) {
				configFilePath = CONFIG_DIRECTORY + configFileProperty;
			} else {
				configFilePath = CONFIG_DIRECTORY + "/"
						+ "logconfig.xml";
			}
			File configFile = new File( configFilePath );
			if ( !configFile.exists() || !configFile.isFile() ) {
				System.err.println( "The log file doesn't exist. Unable to locate its path:" );
				System.err.println( TB + "'" + configFile.getAbsolutePath()
						+ "'" );
				System.exit( 2 );
			}
			System.out.println( "Application log file located at:" );
			System.out.println( TB + "'" + configFile.getAbsolutePath() + "'." );
			try {
				// Loads the log4j configuration and starts a watcher thread that rereads the file
				// when it changes; any failure exits with status 4.
				DOMConfigurator.configureAndWatch( configFilePath );
			} catch ( Exception e ) {
				System.err.println( " Exception occured reading configuration file: " + e.getMessage() );
				e.printStackTrace( System.err );
				System.exit( 4 );
			}			
			return configFile.getAbsolutePath();
		}
	}.getLogConfigFilePath();	
	
	public final static Properties SYSPROP_FILE = new Object() {
		public Properties getPropertyFile() {
			Properties props = null;
			// Reads the system config file resolved above; any read or parse error exits with
			// status 3.
			try ( FileInputStream fis = new FileInputStream( SYSCONFIG_FILE ) ) {
				props = new Properties();
				props.load( fis );
			}
			catch ( Exception e ) {
				System.err.println( "Unable to load the properties file: " + e.getMessage() );
				System.exit( 3 );
			}	
			return props;
		}
	}.getPropertyFile();
	
	private ConfigurationUtil() {
	}

	public static void setApplicationName() {
	}

	/**
	 * Prints every JVM system property to standard output, one K/V line each.
	 */
	public static void showSystemProperties() {
		Properties startupProperies = System.getProperties();
		Iterator entriesIterator = startupProperies.entrySet().iterator();
		while ( entriesIterator.hasNext() ) {
			Map.Entry entry = (Map.Entry)entriesIterator.next();
			System.out.println( "K: '" + entry.getKey() + "' - V: '" + entry.getValue() + "'." );
		}
	}

	/**
	 * Returns the raw property value rather than CONFIG_DIRECTORY, so it is empty or null when
	 * user.home was used.
	 */
	public static String getConfigDirPath() {
		return configDirPath;
	} 
}
