/*
 * Runs submitted tasks on a fixed pool of background threads that all take from one bounded
 * blocking buffer. The constructor creates the buffer, wraps a factory that returns workers bound
 * to it inside a naming thread factory, and starts poolSize workers at once. add hands each task
 * to whichever worker takes next, and clear flags and interrupts every worker the constructor
 * started.
 */
package be.tallenex.common.queue;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadFactory;

import org.apache.commons.lang3.concurrent.BasicThreadFactory;
import org.apache.log4j.Logger;

public class Queue {

    private final static Logger logger = Logger.getLogger(Queue.class);

    private final String name;
    private BlockingQueue<Task> queue;
    private List<QueueWorker> workers;

    private BasicThreadFactory queueWorkerThreadFactory;

    public Queue(String name, int poolSize, int maxQueueSize) {
        this.name = name;
        this.queue = new ArrayBlockingQueue<>(maxQueueSize);
        this.workers = new ArrayList<>();

        // The inner factory ignores its Runnable, which is why newThread(null) works; the outer
        // one names the workers, e.g. DEFAULTQueueWorker-1 for the first worker of a queue named
        // DEFAULT.
        this.queueWorkerThreadFactory = new BasicThreadFactory.Builder().namingPattern(name + "QueueWorker-%d").wrappedFactory(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                return new QueueWorker(queue);
            }
        }).build();
        for (int i = 0; i < poolSize; i++) {
            QueueWorker worker = (QueueWorker) queueWorkerThreadFactory.newThread(null);
            workers.add(worker);
            worker.start();
        }
    }

    public void add(Task task) {
        try {
            // Blocks while the queue is full; if interrupted, the task is dropped, logged and the
            // interrupt is kept so that the caller can see it.
            queue.put(task);
        } catch (InterruptedException ie) {
            logger.error(ie, ie);
            Thread.currentThread().interrupt();
        }
    }

    public void clear() {
        for(QueueWorker worker : workers) {
            worker.stopWorker();
            worker.interrupt();
        }
    }

}
