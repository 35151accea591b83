/*
 * Checks that tasks added to the default queue and to a named queue run on worker threads named
 * after their queue, that a throwing task does not stop later tasks, and that clear ends all
 * workers.
 */
package be.tallenex.common.queue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class QueueTest {

	@Test
	public void tasksRunOnNamedWorkersPastFailuresUntilCleared() throws Exception {
		Set<Thread> workers = ConcurrentHashMap.newKeySet();
		CountDownLatch done = new CountDownLatch( 5 );
		Task task = () -> {
			workers.add( Thread.currentThread() );
			done.countDown();
		};

		Queue defaultQueue = QueueFactory.getDefaultQueue();
		assertSame( defaultQueue, QueueFactory.getQueue( "DEFAULT" ) );
		// The throwing task comes first so the next task proves the single default worker keeps
		// running.
		defaultQueue.add( () -> {
			throw new IllegalStateException( "task failure, logged by the worker" );
		} );
		defaultQueue.add( task );

		QueueFactory.initQueue( "TEST", 2, 10 );
		for ( int i = 0; i < 4; i++ ) {
			QueueFactory.getQueue( "TEST" ).add( task );
		}
		assertTrue( done.await( 10, TimeUnit.SECONDS ) );
		for ( Thread worker : workers ) {
			// Names are the queue name, "QueueWorker-" and an index; TEST was set up with 2 and
			// may use either worker.
			assertTrue( worker.getName(), worker.getName().matches( "DEFAULTQueueWorker-1|TESTQueueWorker-[12]" ) );
		}

		QueueFactory.clear();
		for ( Thread worker : workers ) {
			worker.join( 5000 );
			// join waits at most 5 seconds, so a worker that never stops fails here rather than
			// hanging.
			assertFalse( worker.getName(), worker.isAlive() );
		}
	}

	@Test
	public void unknownQueueThrows() {
		assertEquals( "Queue with name NONE doesn't exist!!",
				assertThrows( RuntimeException.class, () -> QueueFactory.getQueue( "NONE" ) ).getMessage() );
	}
}
