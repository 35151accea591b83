/*
 * Keeps one Queue per name in a static map shared by the whole process. getDefaultQueue creates
 * DEFAULT on first use with one worker and room for 50 tasks; initQueue puts a new queue under a
 * name, replacing any earlier entry; getQueue(name) only looks up and throws for unknown names.
 */
package be.tallenex.common.queue;

import java.util.HashMap;
import java.util.Map;

public class QueueFactory {

    private static Map<String, Queue> queues = new HashMap<String, Queue>();

    public static Queue getDefaultQueue() {
        return getQueue("DEFAULT", 1, 50);
    }

    private synchronized static Queue getQueue(String name, int poolSize, int maxQueueSize) {
        if(!queues.containsKey(name)) {
            initQueue(name, poolSize, maxQueueSize);
        }
        return queues.get(name);
    }

    public synchronized static void initQueue(String name, int poolSize, int maxQueueSize) {
        queues.put(name, new Queue(name, poolSize, maxQueueSize));
    }

    public static Queue getQueue(String name) {
        if(queues.containsKey(name)) {
            return queues.get(name);
        } else {
            throw new RuntimeException("Queue with name " + name + " doesn't exist!!");
        }
    }

    public static void clear() {
        for(Queue queue : queues.values()) {
            queue.clear();
        }
    }

}
