/* Stand-in for the HR base platform's concurrent map that also holds null values. */
package kd.hr.hbp.common.util.concurrent;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class NullableConcurrentHashMap<K, V> extends ConcurrentHashMap<K, V> {

    private static final long serialVersionUID = 1L;
    /** Stands for a null value, which the base map cannot hold. */
    private static final Object NULL = new Object();

    public NullableConcurrentHashMap(int initialCapacity) {
        super(initialCapacity);
    }

    public NullableConcurrentHashMap(Map<? extends K, ? extends V> map) {
        super(Math.max(16, map.size() * 2));
        map.forEach(this::put);
    }

    @SuppressWarnings("unchecked")
    @Override
    public V put(K key, V value) {
        return unwrap(super.put(key, value == null ? (V) NULL : value));
    }

    @Override
    public V get(Object key) {
        return unwrap(super.get(key));
    }

    @Override
    public boolean containsKey(Object key) {
        return super.get(key) != null;
    }

    private static <V> V unwrap(V value) {
        return value == NULL ? null : value;
    }
}
