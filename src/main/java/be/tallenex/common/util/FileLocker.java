/*
 * Guards a file with an exclusive lock on a companion file whose path is the file's path plus
 * ".lock". obtainLock opens that companion in "rw" mode, creating it if absent, and takes the
 * lock; releaseLock must follow to free the lock and close the channel, and the static overload
 * accepts a null locker. channel.lock() itself waits for locks held by other processes, so the
 * retry loop only handles an overlapping lock already held within this JVM.
 */
package be.tallenex.common.util;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.util.Date;

import org.apache.log4j.Logger;

public class FileLocker {

    private static final Logger logger = Logger.getLogger(FileLocker.class);

    private File file;
    private File lockFile = null;
    private FileChannel channel = null;
    private FileLock lock = null;

    public FileLocker(File file) {
        this.file = file;
    }

    public void obtainLock() throws IOException {

        lockFile = new File(file.getPath() + ".lock");

        channel = new RandomAccessFile(lockFile, "rw").getChannel();

        long start = new Date().getTime();
        int timeoutSecs = 60;
        // Retries every 500 ms while the overlap lasts; once more than 60000 ms have passed since
        // start it gives up with a RuntimeException naming the lock file.
        for (; ; ) {
            try {

                lock = channel.lock();
                return;

            } catch (OverlappingFileLockException e) {

                long now = new Date().getTime();
                if ((now - start) > (timeoutSecs * 1000)) {
                    throw new RuntimeException("Timeout occurred after " + timeoutSecs + " seconds trying to obtain lock on file " + lockFile.getName() + ". " + e.getMessage());
                }

                try {
                    Thread.sleep(500);
                } catch (InterruptedException e1) {
                    Thread.interrupted();
                }

            }
        }
    }

    public void releaseLock() {
        if (lock != null) {
            logger.debug("releaseLock - releasing lock...");
            try {
                lock.release();
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
        if (channel != null) {
            logger.debug("releaseLock - releasing channel...");
            try {
                channel.close();
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
    }

    public static void releaseLock(FileLocker locker) {
        if (locker != null) {
            locker.releaseLock();
        }
    }


}
