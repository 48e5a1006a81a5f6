/*
 * Stand-in for the host platform's TXHandle: the host's database owns transactions, so nothing is
 * undone in memory.
 */
package kd.bos.db.tx;

public class TXHandle {

    public void markRollback() {
    }

    public void close() {
    }
}
