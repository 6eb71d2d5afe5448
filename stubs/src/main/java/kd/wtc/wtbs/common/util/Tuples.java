/* Replacement for the WTC base services' tuples: pairs with public items. */
package kd.wtc.wtbs.common.util;

public final class Tuples {

    private Tuples() {
    }

    public static class Tuple2<T1, T2> {

        public final T1 item1;
        public final T2 item2;

        public Tuple2(T1 item1, T2 item2) {
            this.item1 = item1;
            this.item2 = item2;
        }
    }
}
