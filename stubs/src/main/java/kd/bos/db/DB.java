/* Stand-in for the platform's database access: a new global id, from the host's store. */
package kd.bos.db;

import kd.bos.standin.Store;

public final class DB {

    private DB() {
    }

    public static long genGlobalLongId() {
        return Store.get().nextId();
    }
}
