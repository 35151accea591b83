/*
 * Loads CONFIG_FILE into Properties and prints typed reads through PropertiesAccessor, then runs
 * three tasks on the default queue, appends a line to a temp file while holding its lock, and
 * clears the queues. The queue and lock steps run only after the configuration has been read.
 */
package be.tallenex.common.example;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.util.Arrays;
import java.util.Properties;
import java.util.concurrent.CountDownLatch;

import be.tallenex.common.config.ConfigurationUtil;
import be.tallenex.common.map.PropertiesAccessor;
import be.tallenex.common.queue.Queue;
import be.tallenex.common.queue.QueueFactory;
import be.tallenex.common.util.FileLocker;

/**
 * Example of the library: run with -Dconfig.dir=config (see README.md).
 */
public class Example {

	public static void main( String[] args ) throws Exception {
		Properties properties = new Properties();
		try ( FileInputStream in = new FileInputStream( ConfigurationUtil.CONFIG_FILE ) ) {
			properties.load( in );
		}
		PropertiesAccessor config = new PropertiesAccessor( properties );
		System.out.println( "app.name    = " + config.getRequiredStringProperty( "app.name" ) );
		System.out.println( "app.port    = " + config.getRequiredIntProperty( "app.port" ) );
		System.out.println( "app.ratio   = " + config.getRequiredDoubleProperty( "app.ratio" ) );
		// The separator is a regular expression, so the pipe must be escaped.
		System.out.println( "app.hosts   = " + Arrays.toString( config.getRequiredStringArrayProperty( "app.hosts", "\\|" ) ) );
		System.out.println( "app.verbose = " + config.getOptionalBooleanProperty( "app.verbose", false ) );
		// The label is printed whether or not app.retries is set; 3 appears only when it is
		// absent.
		System.out.println( "app.retries = " + config.getOptionalIntegerProperty( "app.retries", 3 ) + " (default)" );
		System.out.println( "check groups = " + config.getConfigGroups( "check" ) );

		Queue queue = QueueFactory.getDefaultQueue();
		// main blocks until all three tasks have counted down, so the file work and clearing never
		// overlap them.
		CountDownLatch done = new CountDownLatch( 3 );
		for ( int i = 1; i <= 3; i++ ) {
			final int number = i;
			queue.add( () -> {
				System.out.println( "task " + number + " ran on " + Thread.currentThread().getName() );
				done.countDown();
			} );
		}
		done.await();

		File data = new File( System.getProperty( "java.io.tmpdir" ), "example-data.txt" );
		FileLocker locker = new FileLocker( data );
		try {
			locker.obtainLock();
			try ( FileWriter writer = new FileWriter( data, true ) ) {
				writer.write( "written under lock\n" );
			}
			System.out.println( "wrote " + data.getPath() + " while holding " + data.getPath() + ".lock" );
		} finally {
			// The static release sits in finally so the lock file goes even when writing fails.
			FileLocker.releaseLock( locker );
		}
		// clear ends the queues' worker threads, as QueueTest checks by joining them.
		QueueFactory.clear();
		System.out.println( "queues cleared, done" );
	}
}
