/*
 * Unit of work that a queue worker runs by calling execute once.
 */
package be.tallenex.common.queue;

public interface Task {

    void execute();

}
