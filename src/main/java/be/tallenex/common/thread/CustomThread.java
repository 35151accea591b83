/*
 * Plain Thread subclass with no added state or behaviour.
 */
package be.tallenex.common.thread;

public class CustomThread extends Thread {
}
