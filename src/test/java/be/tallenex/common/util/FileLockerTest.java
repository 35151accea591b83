/*
 * Checks that a second FileLocker on the same file waits while the first holds its lock, both from
 * another thread and from a child JVM running main, and proceeds once the lock is released.
 */
package be.tallenex.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import be.tallenex.common.ChildJvm;

public class FileLockerTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Run in a child JVM: locks the file named by the argument, then releases it.
	 */
	public static void main( String[] args ) throws Exception {
		FileLocker locker = new FileLocker( new File( args[0] ) );
		System.out.println( "locking" );
		locker.obtainLock();
		System.out.println( "locked" );
		// The child exits with 0 only after it has obtained and released the lock.
		locker.releaseLock();
	}

	@Test
	public void secondLockerInThisJvmWaitsForRelease() throws Exception {
		File file = new File( folder.getRoot(), "data.csv" );
		FileLocker first = new FileLocker( file );
		first.obtainLock();
		// The lock is a file named after the data file with ".lock" appended.
		assertTrue( new File( folder.getRoot(), "data.csv.lock" ).isFile() );

		CountDownLatch obtained = new CountDownLatch( 1 );
		Thread second = new Thread( () -> {
			FileLocker locker = new FileLocker( file );
			try {
				locker.obtainLock();
				obtained.countDown();
			} catch ( Exception e ) {
				e.printStackTrace();
			} finally {
				// The static release runs in finally, so it also covers the case where obtainLock
				// threw.
				FileLocker.releaseLock( locker );
			}
		} );
		second.start();
		// Not reaching the latch within 1200 ms shows the second locker is still waiting.
		assertFalse( obtained.await( 1200, TimeUnit.MILLISECONDS ) );
		first.releaseLock();
		assertTrue( obtained.await( 5, TimeUnit.SECONDS ) );
		// The static release accepts null without throwing.
		FileLocker.releaseLock( null );
	}

	@Test
	public void lockerInAnotherProcessWaitsForRelease() throws Exception {
		File file = new File( folder.getRoot(), "data.csv" );
		FileLocker first = new FileLocker( file );
		first.obtainLock();
		Process child = ChildJvm.start( FileLockerTest.class.getName(), file.getPath() );
		BufferedReader reader = new BufferedReader( new InputStreamReader( child.getInputStream() ) );
		assertEquals( "locking", reader.readLine() );
		// "locking" printed and the child still running after 1500 ms shows it is blocked on the
		// lock held here.
		assertFalse( child.waitFor( 1500, TimeUnit.MILLISECONDS ) );
		first.releaseLock();
		assertEquals( "locked", reader.readLine() );
		assertTrue( child.waitFor( 10, TimeUnit.SECONDS ) );
		assertEquals( 0, child.exitValue() );
	}
}
