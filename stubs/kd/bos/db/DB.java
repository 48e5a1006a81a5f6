/*
 * Stand-in for the host platform's DB: hands out increasing ids.
 */
package kd.bos.db;

import java.util.concurrent.atomic.AtomicLong;

public class DB {

    private static final AtomicLong LAST_ID = new AtomicLong(System.currentTimeMillis());

    public static long genLongId(String tableName) {
        return LAST_ID.incrementAndGet();
    }
}
