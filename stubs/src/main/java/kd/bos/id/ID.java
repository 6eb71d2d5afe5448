/* Stand-in for the platform's id generator: new ids from the host's store. */
package kd.bos.id;

import kd.bos.standin.Store;

public final class ID {

    private ID() {
    }

    public static long[] genLongIds(int count) {
        long[] ids = new long[count];
        for (int i = 0; i < count; i++) {
            ids[i] = Store.get().nextId();
        }
        return ids;
    }
}
