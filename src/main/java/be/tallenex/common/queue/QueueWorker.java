/*
 * Thread that repeatedly takes the next task from the shared buffer, waiting while it is empty,
 * and executes it. A task's exception or error, or an interrupt while waiting, is logged and the
 * loop goes on; it ends only once stopWorker has cleared the flag, which it checks before each
 * take.
 */
package be.tallenex.common.queue;

import java.util.concurrent.BlockingQueue;

import org.apache.log4j.Logger;

public class QueueWorker extends Thread {

    private final static Logger logger = Logger.getLogger(QueueWorker.class);

    private final BlockingQueue<Task> queue;

    private boolean keepAlive;

    public QueueWorker(BlockingQueue<Task> queue) {
        this.queue = queue;
        this.keepAlive = true;
    }

    public void run() {
        while (keepAlive) {

            try {
                Task task = queue.take();

                task.execute();

            } catch (InterruptedException ie) {
                logger.error(ie, ie);
            } catch (Throwable th) {
                logger.error(th, th);
            }
        }

        if (keepAlive) {
            //keepAlive not false so unexpected
            logger.error("Worker is stopped unexpectedly!");
        } else {
            logger.info("run - worker is stopped!");
        }
    }

    public void stopWorker() {
        this.keepAlive = false;
    }

}
