/*
 * Lets an object expose its countdown timer and receive pool-entry events.
 */
package CGX.engine;

public interface Listener {
   CountdownTimer getTimer();

   void onEvent(PoolEntry entry);
}
