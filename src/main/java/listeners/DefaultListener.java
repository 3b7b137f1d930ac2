/*
 * Implements Listener with no members of its own, so all of its behavior comes from whatever
 * Listener itself provides.
 */
package listeners;

import callbacks.Listener;

public class DefaultListener implements Listener {

}
