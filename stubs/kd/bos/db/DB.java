/* Stand-in for the host platform (kd.bos): written from the module's callers, not the real platform. */
package kd.bos.db;

import java.util.concurrent.atomic.AtomicLong;

public class DB {
    private static final AtomicLong NEXT_ID = new AtomicLong(100000L);

    /** A new id, unique across the tables. */
    public static long genLongId(String table) {
        return NEXT_ID.incrementAndGet();
    }
}
