/*
 * Each test copies config/config.properties and config/logconfig.xml from the working directory
 * into a fresh temporary folder under chosen names, starts main in a child JVM with -D options,
 * then checks the child's exit code and its printed lines. main prints every path
 * ConfigurationUtil derived, the class of the root logger's "console" appender and the system
 * property listing, so one run shows the whole bootstrap. The expected text joins lines with "\n"
 * and must appear as one contiguous block of the child's output.
 */
package be.tallenex.common.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.apache.log4j.Logger;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import be.tallenex.common.ChildJvm;

/**
 * ConfigurationUtil reads its -D options once per JVM and ends the JVM on a failure, so each case
 * runs main below in a child JVM.
 */
public class ConfigurationUtilTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	public static void main( String[] args ) {
		System.out.println( "dir=" + ConfigurationUtil.CONFIG_DIRECTORY );
		System.out.println( "raw=" + ConfigurationUtil.getConfigDirPath() );
		System.out.println( "cfg=" + ConfigurationUtil.CONFIG_FILE );
		System.out.println( "sys=" + ConfigurationUtil.SYSCONFIG_FILE );
		System.out.println( "log=" + ConfigurationUtil.LOG_FILE );
		System.out.println( "props=" + ConfigurationUtil.SYSPROP_FILE );
		// The log config the child loaded must define an appender named "console"; the bootstrap
		// test expects it to be a ConsoleAppender.
		System.out.println( "appender=" + Logger.getRootLogger().getAppender( "console" ).getClass().getSimpleName() );
		ConfigurationUtil.showSystemProperties();
	}

	/**
	 * Passing null for either name leaves that file out, which is how the failure test builds a
	 * directory missing one file.
	 */
	private File configDir( String configName, String logName ) throws Exception {
		File dir = folder.newFolder();
		if ( configName != null ) {
			Files.copy( Paths.get( "config/config.properties" ), new File( dir, configName ).toPath() );
		}
		if ( logName != null ) {
			Files.copy( Paths.get( "config/logconfig.xml" ), new File( dir, logName ).toPath() );
		}
		return dir;
	}

	/**
	 * The main class name goes after the options because java reads everything after the class
	 * name as program arguments.
	 */
	private String run( int expectedExit, String... options ) throws Exception {
		String[] arguments = new String[options.length + 1];
		System.arraycopy( options, 0, arguments, 0, options.length );
		arguments[options.length] = ConfigurationUtilTest.class.getName();
		Process child = ChildJvm.start( arguments );
		String output = ChildJvm.output( child );
		// Output is the assertion message so a wrong exit code shows what the child printed;
		// exitValue is safe here because output has already waited for the child.
		assertEquals( output, expectedExit, child.exitValue() );
		return output;
	}

	@Test
	public void bootstrapFindsFilesCreatesSystemConfigAndAppliesLogConfig() throws Exception {
		File dir = configDir( "config.properties", "logconfig.xml" );
		String output = run( 0, "-Dconfig.dir=" + dir );
		File sysConfig = new File( dir, "systemconfig.properties" );
		assertTrue( sysConfig.isFile() );
		// A missing systemconfig.properties is expected to be created empty, which is why props
		// prints as {}.
		assertEquals( 0, sysConfig.length() );
		assertTrue( output, output.contains( "dir=" + dir + "\nraw=" + dir + "\ncfg=" + new File( dir, "config.properties" )
				+ "\nsys=" + sysConfig + "\nlog=" + new File( dir, "logconfig.xml" ) + "\nprops={}\nappender=ConsoleAppender\n" ) );
	}

	@Test
	public void fileNamesFromOptionsAndSystemConfigSettings() throws Exception {
		File dir = configDir( "app.properties", "log.xml" );
		Files.write( new File( dir, "sys.properties" ).toPath(), "mode=test\n".getBytes() );
		// The file options carry a leading slash, and the expected paths are those names placed
		// under dir.
		String output = run( 0, "-Dconfig.dir=" + dir, "-Dconfig.cfgfile=/app.properties", "-Dconfig.syscfgfile=/sys.properties",
				"-Dconfig.logfile=/log.xml" );
		assertTrue( output, output.contains( "cfg=" + new File( dir, "app.properties" ) + "\nsys=" + new File( dir, "sys.properties" )
				+ "\nlog=" + new File( dir, "log.xml" ) + "\nprops={mode=test}\n" ) );
	}

	@Test
	public void userHomeFallbackAndSystemPropertiesListing() throws Exception {
		File home = configDir( "config.properties", "logconfig.xml" );
		String output = run( 0, "-Duser.home=" + home );
		// With only user.home set, the directory falls back to home while getConfigDirPath still
		// returns null.
		assertTrue( output, output.contains( "dir=" + home + "\nraw=null\n" ) );
		assertTrue( output, output.contains( "K: 'user.home' - V: '" + home + "'.\n" ) );
	}

	@Test
	public void missingDirectoryOrFileEndsTheJvm() throws Exception {
		// Exit code 1 means the directory is missing; 2 means the directory exists but one of the
		// two files does not.
		run( 1, "-Dconfig.dir=" + new File( folder.getRoot(), "missing" ) );
		run( 2, "-Dconfig.dir=" + configDir( null, "logconfig.xml" ) );
		run( 2, "-Dconfig.dir=" + configDir( "config.properties", null ) );
	}
}
